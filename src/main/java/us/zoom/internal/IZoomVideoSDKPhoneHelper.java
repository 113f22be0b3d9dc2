/*
 * Wraps native phone-invite calls as static pass-throughs keyed by a phone helper handle. Inviting
 * can use separate country name, code and number strings or an invite-info object. Status comes
 * back as an int, and country and dial-in data come back as lists of Long handles.
 */
package us.zoom.internal;

import java.util.List;

import us.zoom.sdk.ZoomVideoSDKInvitePhoneUserInfo;

public class IZoomVideoSDKPhoneHelper {

    private static native boolean isSupportPhoneFeatureImpl(long handle);
    public static boolean isSupportPhoneFeature(long longHandle) {
        return isSupportPhoneFeatureImpl(longHandle);
    }

    private static native int cancelInviteByPhoneImpl(long handle);
    public static int cancelInviteByPhone(long longHandle) {
        return cancelInviteByPhoneImpl(longHandle);
    }

    private static native int inviteByPhoneImpl(long handle, String countryName, String code, String phone);
    /**
     * The three strings are forwarded in the order country name, code, phone, with no formatting
     * or checks here.
     */
    public static int inviteByPhone(long longHandle, String countryName, String code, String phone) {
        return inviteByPhoneImpl(longHandle, countryName, code, phone);
    }

    private static native int getInviteByPhoneStatusImpl(long handle);
    public static int getInviteByPhoneStatus(long longHandle) {
        return getInviteByPhoneStatusImpl(longHandle);
    }

    private static native List<Long> getSupportCountryInfoImpl(long handle);
    /**
     * Returns handles, not country objects; each Long must be resolved before its fields can be
     * read.
     */
    public static List<Long> getSupportCountryInfo(long longHandle) {
        return getSupportCountryInfoImpl(longHandle);
    }

    private static native List<Long> getSessionDialInNumbersImpl(long handle);
    /**
     * Returns handles rather than number strings, like getSupportCountryInfo.
     */
    public static List<Long> getSessionDialInNumbers(long longHandle) {
        return getSessionDialInNumbersImpl(longHandle);
    }

    private static native int invitePhoneUserImpl(long handle, ZoomVideoSDKInvitePhoneUserInfo userInfo);
    /**
     * Passes the ZoomVideoSDKInvitePhoneUserInfo object itself to the native side instead of
     * unpacking its fields.
     */
    public static int invitePhoneUser(long longHandle, ZoomVideoSDKInvitePhoneUserInfo userInfo) {
        return invitePhoneUserImpl(longHandle, userInfo);
    }
}
