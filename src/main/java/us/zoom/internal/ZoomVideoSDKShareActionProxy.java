/*
 * Keeps one share action object per share source id in a static map, so looking up a new native
 * handle for a known source returns the same object rebound to that handle. The list overload maps
 * each handle through the single-handle lookup and drops zero handles. clear destroys every mapped
 * action but leaves the entries in place, while onDestroy(int) removes one entry without
 * destroying it.
 */
package us.zoom.internal;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import us.zoom.sdk.ZoomVideoSDKShareAction;
import us.zoom.sdk.ZoomVideoSDKUser;

public class ZoomVideoSDKShareActionProxy {

    /**
     * Keyed by the source id that native code reports for a handle, not by the handle itself.
     */
    private static Map<Integer, ZoomVideoSDKShareAction> shareActionMap = new HashMap<>();
    public static List<ZoomVideoSDKShareAction> getShareAction(List<Long> shareHandles, ZoomVideoSDKUser user) {
        // Null or empty input gives an empty list from Collections, not a new ArrayList.
        if(shareHandles == null || shareHandles.isEmpty()) {
            return Collections.emptyList();
        }else {
            List<ZoomVideoSDKShareAction> shareActionList = new ArrayList<>(shareHandles.size());
            for(Long shareHandle: shareHandles) {
                ZoomVideoSDKShareAction shareAction = getShareAction(shareHandle, user);
                // Zero handles produce null and are skipped, so the result can be shorter than the
                // input.
                if(shareAction != null) {
                    shareActionList.add(shareAction);
                }
            }
            return shareActionList;
        }
    }

    public static ZoomVideoSDKShareAction getShareAction(long shareHandle, ZoomVideoSDKUser user) {
        if(shareHandle == 0) {
            return null;
        }
        // Example: handles 100 and then 200 both reporting source 3 create the object on the first
        // call and rebind that same object to 200 on the second.
        int sourceId  = IZoomVideoSDKShareAction.getShareSourceId(shareHandle);
        ZoomVideoSDKShareAction shareAction = shareActionMap.get(sourceId);
        if(shareAction == null) {
            shareAction = new ZoomVideoSDKShareActionImpl(shareHandle, user);
            shareActionMap.put(sourceId, shareAction);
        }else {
            ((ZoomVideoSDKShareActionImpl)shareAction).setNativeHandle(shareHandle, user);
        }
        return shareAction;
    }

    /**
     * Entries stay in the map, so a later lookup for the same source id rebinds a destroyed action
     * through setNativeHandle.
     */
    public static void clear() {
        for (ZoomVideoSDKShareAction shareAction: shareActionMap.values()) {
            ZoomVideoSDKShareActionImpl impl = (ZoomVideoSDKShareActionImpl)shareAction;
            impl.onDestroy();
        }
    }

    /**
     * Only drops the map entry; the action itself is not destroyed here.
     */
    public static void onDestroy(int shareSource) {
        shareActionMap.remove(shareSource);
    }
}
