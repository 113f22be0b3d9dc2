/*
 * Wraps native audio calls as static methods that take an audio helper handle first. Session-wide
 * calls use only that handle. Per-user mute and unmute take a second user handle. Device lists
 * come back as lists of Long handles, and device selection passes both an id and a display name.
 */
package us.zoom.internal;

import java.util.List;

public class IZoomVideoSDKAudioHelper {

    private static native int subscribeImpl(long handle);
    public static int subscribe(long longHandle) {
        return subscribeImpl(longHandle);
    }

    private static native int unSubscribeImpl(long handle);
    public static int unSubscribe(long longHandle) {
        return unSubscribeImpl(longHandle);
    }

    private static native int startAudioImpl(long handle);
    public static int startAudio(long longHandle) {
        return startAudioImpl(longHandle);
    }

    private static native int stopAudioImpl(long handle);
    public static int stopAudio(long longHandle) {
        return stopAudioImpl(longHandle);
    }

    /**
     * Arguments keep their order: the helper handle first, then the user handle, even though the
     * native parameter names read otherwise.
     */
    private static native int muteAudioImpl(long handle, long longHandle);
    public static int muteAudio(long longHandle, long userHandle) {
        return muteAudioImpl(longHandle, userHandle);
    }

    /**
     * Acts on everyone at once, so no user handle is needed.
     */
    private static native int unmuteAllAudioImpl(long handle);
    public static int unmuteAllAudio(long longHandle) {
        return unmuteAllAudioImpl(longHandle);
    }

    /**
     * The boolean, named allow, is forwarded unchanged alongside the helper handle.
     */
    private static native int muteAllAudioImpl(long handle, boolean allow);
    public static int muteAllAudio(long longHandle, boolean allow) {
        return muteAllAudioImpl(longHandle, allow);
    }

    private static native int allowAudioUnmutedBySelfImpl(long handle, boolean allow);
    public static int allowAudioUnmutedBySelf(long longHandle, boolean allow) {
        return allowAudioUnmutedBySelfImpl(longHandle, allow);
    }

    private static native int unMuteAudioImpl(long handle, long longHandle);
    /**
     * Mirrors muteAudio, with the helper handle first and the user handle second.
     */
    public static int unMuteAudio(long longHandle, long userHandle) {
        return unMuteAudioImpl(longHandle, userHandle);
    }

    private static native List<Long> getSpeakerListImpl(long handle);
    /**
     * Each element is a Long handle, not a device object; callers resolve details from these
     * handles.
     */
    public static List<Long> getSpeakerList(long longHandle) {
        return getSpeakerListImpl(longHandle);
    }
    private static native List<Long> getMicListImpl(long handle);
    public static List<Long> getMicList(long longHandle) {
        return getMicListImpl(longHandle);
    }

    private static native int selectSpeakerImpl(long handle,String deviceId, String deviceName);
    /**
     * Both the id and the name are forwarded as given; neither is validated or derived from the
     * other here.
     */
    public static int selectSpeaker(long longHandle,String deviceId, String deviceName) {
        return selectSpeakerImpl(longHandle, deviceId, deviceName);
    }
    private static native int selectMicImpl(long handle, String deviceId, String deviceName);
    public static int selectMic(long longHandle,String deviceId, String deviceName) {
        return selectMicImpl(longHandle, deviceId, deviceName);
    }

}
