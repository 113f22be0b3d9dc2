/*
 * Keeps, for each video render, one key video unit plus at most one content unit (camera preview,
 * a user's video or a screen share), creating them through VideoSessionMgr or ShareSessionMgr and
 * destroying them on request. Each create call first makes or reuses the render's key unit, then
 * fills one content slot of that render's SDKVideoViewUnitsInfo. Callers then forward size, idle,
 * resolution, camera and zoom events, which are passed to whichever units the render holds. An SDK
 * listener, registered when the singleton is built, reacts to session events: on join it swaps
 * previews for attendee units, on leave it destroys every unit and releases each render, and
 * share-size and video-status events become per-unit updates.
 */
package us.zoom.internal.video;

import androidx.annotation.Nullable;

import com.belrozo.nydus.VideoSize;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import us.zoom.core.helper.ZMLog;
import us.zoom.internal.JNIMappingHelper;
import us.zoom.internal.SimpleZoomVideoSDKDelegate;
import us.zoom.internal.ZoomVideoSDKUserImpl;
import us.zoom.internal.share.ShareSessionMgr;
import us.zoom.sdk.ZoomVideoSDK;
import us.zoom.sdk.ZoomVideoSDKUser;
import us.zoom.sdk.ZoomVideoSDKVideoHelper;
import us.zoom.sdk.ZoomVideoSDKVideoResolution;
import us.zoom.sdk.ZoomVideoSDKVideoView;
import us.zoom.sdk.ZoomVideoSDKVirtualBackgroundDataType;
import us.zoom.sdk.ZoomVideoSDKVirtualBackgroundHelper;
import us.zoom.sdk.ZoomVideoSDKVirtualBackgroundItem;

public class SDKVideoUnitMgr {
    private static final String TAG = SDKVideoUnitMgr.class.getSimpleName();
    /**
     * Count of pending GL run tasks. It is read and changed only through the static synchronized
     * methods below, so every access holds the class lock. Reset puts it back to zero no matter
     * how many increments and decrements are outstanding.
     */
    private static int needWaitGLRunTaskCount = 0;
    /**
     * Lazily created singleton, built under the class lock by getInstance.
     */
    private static SDKVideoUnitMgr instance = null;
    /**
     * Key：SDKVideoRender。
     * Value：该render上的一组renderUnit。
     */
    private Map<SDKVideoRender, SDKVideoViewUnitsInfo> mVideoUnitHashMap = new ConcurrentHashMap<>();

    /**
     * Unit set for one render. The public create methods refuse to run while any content slot
     * (preview, user video or share) is filled, so at most one of those three is set beside
     * mKeyVideoUnit.
     */
    public class SDKVideoViewUnitsInfo {
        SDKVideoUnit mKeyVideoUnit;
        SDKVideoUnit mUnitPreview;
        SDKVideoUnit mUnitUserVideo;
        SDKShareUnit mUnitShareVideo;
    }

    public static synchronized void decrementGLRunTaskCount() {
        needWaitGLRunTaskCount--;
    }

    /**
     * Creating the instance also registers sdkDelegateJNI with ZoomVideoSDK, so the first call
     * must happen once the SDK instance is available.
     */
    public static synchronized SDKVideoUnitMgr getInstance() {
        if (null == instance) {
            instance = new SDKVideoUnitMgr();
        }
        return instance;
    }

    public static synchronized int getWaitGLRunTaskCount() {
        return needWaitGLRunTaskCount;
    }

    public static synchronized void incrementGLRunTaskCount() {
        needWaitGLRunTaskCount++;
    }

    public static synchronized void resetWaitGLRunTaskCount() {
        needWaitGLRunTaskCount = 0;
    }

    private SDKVideoUnitMgr() {
        // Field initializers run before the constructor body, so sdkDelegateJNI is already
        // assigned when it is registered here.
        ZoomVideoSDK.getInstance().addListener(sdkDelegateJNI);
    }

    private SimpleZoomVideoSDKDelegate sdkDelegateJNI = new SimpleZoomVideoSDKDelegate() {

        @Override
        public boolean enableCache() {
            return true;
        }

        @Override
        public void onSessionJoin() {
            // Session join converts every preview unit into a video unit bound to the local user
            // id.
            onMyselfJoinConf(JNIMappingHelper.getMyself());
             
        }

        @Override
        public void onSessionLeave() {
            // Session leave destroys all units, releases every render and empties the map.
            destroyAllUnits();
        }
        
        @Override
        public void onShareDataSizeChanged(int share_source_id) {
            SDKVideoUnitMgr.this.onShareDataSizeChanged(share_source_id);
        }
 

        @Override
        public void onUserVideoStatusChanged(ZoomVideoSDKVideoHelper helper, List<ZoomVideoSDKUser> list){
            List<Integer> userIdList = new ArrayList<>();
            for(ZoomVideoSDKUser user : list)
            {
                // Each user must be a ZoomVideoSDKUserImpl, or this cast throws
                // ClassCastException. The native handle is mapped to the internal integer id that
                // the unit lookups compare against.
                ZoomVideoSDKUserImpl impl = (ZoomVideoSDKUserImpl) user;
                userIdList.add(JNIMappingHelper.getInternalUserID(impl.getNativeHandle()));
            }
            SDKVideoUnitMgr.this.onUserVideoStatusChanged(userIdList);
        }

    };

    /**
     * Creates the key unit with a fixed 0,0,1,1 unit rectangle for the render's group index. If
     * the first createVideoUnit call returns null, the failure is logged with the group index and
     * view hash and the call is tried once more; the result of that second try is returned, even
     * if it is null. Returns null when there is no VideoSessionMgr.
     */
    private SDKVideoUnit createKeyVideoUnit(boolean bIsKeySource, int render_render_width, int render_render_height, SDKVideoRender render) {
        VideoSessionMgr sm = VideoSessionMgr.getInstance();
        if (sm == null) {
            return null;
        }
        RendererUnitInfo unitinfo = new RendererUnitInfo(0, 0, 1, 1);
        SDKVideoUnit cur_unit = sm.createVideoUnit(bIsKeySource, render_render_width, render_render_height, unitinfo, render.getGroupIndex());
        if (cur_unit == null) {
            ZMLog.d(TAG, "createKeyVideoUnit:" + render.getGroupIndex() + ":" + render.mSDKVideoView.hashCode());
            cur_unit = sm.createVideoUnit(bIsKeySource, render_render_width, render_render_height, unitinfo, render.getGroupIndex());
        }
        return cur_unit;
    }

    private boolean hasKeyVideoUnit(SDKVideoRender render) {
        SDKVideoViewUnitsInfo unit_info = mVideoUnitHashMap.get(render);
        return unit_info != null && unit_info.mKeyVideoUnit != null;
    }

    /**
     * Returns true at once when the render already has a key unit, so the create methods can call
     * this every time without making duplicates. Otherwise it creates the unit and stores it. An
     * existing map entry is reused rather than replaced, so content slots already set on it are
     * kept.
     */
    private boolean createKeyVideoUnit(int render_render_width, int render_render_height, SDKVideoRender render) {
        if (hasKeyVideoUnit(render)) {
            return true;
        }
        VideoSessionMgr sm = VideoSessionMgr.getInstance();
        if (sm == null) {
            return false;
        }
        //bIsKeySource 重要参数
        boolean bIsKeySource = true;
        //KeySource逻辑
        SDKVideoUnit cur_unit = createKeyVideoUnit(bIsKeySource, render_render_width, render_render_height, render);
        if (null != cur_unit) {
            SDKVideoViewUnitsInfo newone = new SDKVideoViewUnitsInfo();
            if (mVideoUnitHashMap.containsKey(render)) {
                if (mVideoUnitHashMap.get(render) != null) {
                    newone = mVideoUnitHashMap.get(render);
                }
            }
            newone.mKeyVideoUnit = cur_unit;
            mVideoUnitHashMap.put(render, newone);
            return true;
        }
        return false;
    }

    private SDKVideoUnit createVideoUnit(RendererUnitInfo unitinfo, int sub_render_width, int sub_render_height, SDKVideoRender render) {
        VideoSessionMgr sm = VideoSessionMgr.getInstance();
        if (sm == null) {
            return null;
        }

        // false marks this as a non-key unit, unlike the key unit created above.
        SDKVideoUnit unit = sm.createVideoUnit(false, sub_render_width, sub_render_height, unitinfo, render.getGroupIndex());

        if (unit != null) {
            // The new unit starts with the render's current SDK resolution.
            // updateUnitsResolutionByGroupIndex changes it later.
            unit.setResolution(render.getSdkVideoResolution());
        }
        return unit;
    }

    private SDKShareUnit createShareUnit(RendererUnitInfo unitinfo, int sub_render_width, int sub_render_height, SDKVideoRender render) {

        ShareSessionMgr sm = ShareSessionMgr.getInstance();
        if (sm == null) {
            return null;
        }
        SDKShareUnit unit = sm.createSDKShareUnit(sub_render_width, sub_render_height, unitinfo, render.getGroupIndex());
        return unit;
    }

    private boolean hasPreviewVideoUnit(SDKVideoRender render) {

        SDKVideoViewUnitsInfo unit_info = mVideoUnitHashMap.get(render);
        return unit_info != null && unit_info.mUnitPreview != null;
    }

    private boolean hasUserVideoUnit(SDKVideoRender render) {
        SDKVideoViewUnitsInfo unit_info = mVideoUnitHashMap.get(render);
        return unit_info != null && unit_info.mUnitUserVideo != null;
    }

    private boolean hasShareVideoUnit(SDKVideoRender render) {
        SDKVideoViewUnitsInfo unit_info = mVideoUnitHashMap.get(render);
        return unit_info != null && unit_info.mUnitShareVideo != null;
    }

    /**
     * True if any content slot is filled; the key unit is ignored here.
     */
    private boolean hasVideoUnit(SDKVideoRender render) {
        return hasPreviewVideoUnit(render)
                || hasUserVideoUnit(render)
                || hasShareVideoUnit(render);
    }

    /**
     * 是否能创建引用，有可能创建失败。
     */
    private boolean createPreviewVideoUnit(int aspectMode, int render_render_width, int render_render_height, SDKVideoRender render) {
        // The key unit must exist first. Once this succeeds, the render has a map entry, so the
        // later mVideoUnitHashMap.get(render) cannot return null.
        if (!createKeyVideoUnit(render_render_width, render_render_height, render)) {
            return false;
        }
        VideoSessionMgr sm = VideoSessionMgr.getInstance();

        if (sm == null) {
            return false;
        }
        // If this check fails, or the unit cannot be created, the key unit made above is left in
        // place.
        if (hasVideoUnit(render)) { //预监，用户视频，分享都不存在才能创建preview
            return false;
        }
        // The preview covers the whole render from the origin. For example, a 640x480 render gives
        // a rectangle of 0,0,640,480.
        RendererUnitInfo unitinfo = new RendererUnitInfo(0, 0, render_render_width, render_render_height);
        SDKVideoUnit unit = createVideoUnit(unitinfo, render_render_width, render_render_height, render);

        if (unit != null) {
            unit.setUnitName("MyPreview" + "_" + render.getGroupIndex());
            // The aspect mode is set twice, first on the native renderer handle through the
            // session manager, then on the unit object. Preview starts only after onCreate.
            sm.setAspectMode(unit.getRendererInfo(), aspectMode);
            unit.onCreate();
            unit.setAspectMode(aspectMode);
            unit.startPreview("");
            SDKVideoViewUnitsInfo old = mVideoUnitHashMap.get(render);
            old.mUnitPreview = unit;
            // Starting a preview also re-applies any selected virtual background.
            enableVB();
            return true;
        }

        return false;
    }

    /**
     * Takes the currently selected virtual background and sets it again, unless no item is
     * selected or its type is None. If the helper is null, nothing happens.
     */
    private void enableVB() {
        ZoomVideoSDKVirtualBackgroundHelper vb_helper = ZoomVideoSDK.getInstance().getVirtualBackgroundHelper();
        if (vb_helper == null) {
            return;
        }
        ZoomVideoSDKVirtualBackgroundItem vb = vb_helper.getSelectedVirtualBackgroundItem();
        if (vb != null && vb.getType() != ZoomVideoSDKVirtualBackgroundDataType.ZoomVideoSDKVirtualBackgroundDataType_None) {
            ZoomVideoSDK.getInstance().getVirtualBackgroundHelper().setVirtualBackgroundItem(vb);
        }
    }

    /**
     * Follows the same sequence as the preview: ensure the key unit, refuse when any content unit
     * exists, then create a full-render unit. The difference is that the unit is given a type and
     * bound to userId through setUser instead of starting a preview. On failure the key unit stays
     * and false is returned.
     */
    public boolean createAttendeeVideoUnit(int aspectMode, int render_render_width, int render_render_height, SDKVideoRender render, int userId) {
        if (!createKeyVideoUnit(render_render_width, render_render_height, render)) {
            return false;
        }

        VideoSessionMgr sm = VideoSessionMgr.getInstance();
        if (sm == null) {
            return false;
        }

        if (hasVideoUnit(render)) {
            return false;
        }

        RendererUnitInfo unitinfo = new RendererUnitInfo(0, 0, render_render_width, render_render_height);
        SDKVideoUnit unit = createVideoUnit(unitinfo, render_render_width, render_render_height, render);
        if (unit != null) {
            unit.setType(1);
            // The unit name joins the group index and user id, for example Video_2_1234.
            unit.setUnitName("Video" + "_" + render.getGroupIndex() + "_" + userId);
            unit.setAspectMode(aspectMode);
            unit.onCreate();
            unit.setUser(userId);
            SDKVideoViewUnitsInfo old = mVideoUnitHashMap.get(render);
            old.mUnitUserVideo = unit;
            return true;
        }
        return false;
    }

    /**
     * 是否能创建引用，有可能创建失败。
     */
    public boolean createMyselfVideoUnit(int aspectMode, int render_render_width, int render_render_height, SDKVideoRender render) {

        ZoomVideoSDK sdkObj = ZoomVideoSDK.getInstance();
        // Inside a session with a positive local user id, the local video is shown as an attendee
        // unit. Otherwise (not in a session, or an id of 0 or less), a camera preview is created
        // instead.
        if (sdkObj.isInSession()) {
            int myuserid = JNIMappingHelper.getMyself();

            if (myuserid > 0) {
                return createAttendeeVideoUnit(aspectMode, render_render_width, render_render_height, render, myuserid);
            }
        }
        return createPreviewVideoUnit(aspectMode, render_render_width, render_render_height, render);
    }

    /**
     * 是否能创建引用，有可能创建失败。
     */
    public boolean createShareVideoUnit(int render_render_width, int render_render_height, SDKVideoRender render, int shareSourceID) {

        // Uses the same gate as the other create methods: the key unit must exist and no content
        // unit may be present.
        if (!createKeyVideoUnit(render_render_width, render_render_height, render)) {
            return false;
        }
        VideoSessionMgr sm = VideoSessionMgr.getInstance();
        if (sm == null) {
            return false;
        }

        if (hasVideoUnit(render)) {
            return false;
        }

        // Returns null only when there is no ShareSessionMgr, and then the share unit is not
        // created. The share unit itself gets the whole render rectangle.
        RendererUnitInfo unitinfo = createShareUnitInfo(render_render_width, render_render_height, shareSourceID);
        if (unitinfo == null) {
            return false;
        }
        SDKShareUnit unit = createShareUnit(new RendererUnitInfo(0, 0, render_render_width, render_render_height), render_render_width, render_render_height, render);
        if (unit != null) {
            unit.onCreate();
            // The source id is set after onCreate. onShareDataSizeChanged matches units against
            // this id.
            unit.setSourceId(shareSourceID);
            SDKVideoViewUnitsInfo old = mVideoUnitHashMap.get(render);
            old.mUnitShareVideo = unit;
            return true;
        }
        return false;
    }

    private RendererUnitInfo createShareUnitInfo(int render_width, int render_height, int shareSourceID) {
        ShareSessionMgr shareSm = ShareSessionMgr.getInstance();
        if (shareSm == null) {
            return null;
        }

        // A missing share resolution, or one of zero width or height, falls back to 16x9. Because
        // of this the overload below never receives a zero size from this path.
        VideoSize vs = shareSm.getShareDataResolution(shareSourceID);
        if (null == vs || vs.width == 0 || vs.height == 0) {
            vs = new VideoSize(16, 9);
        }

        return createShareUnitInfo(vs, render_width, render_height);
    }

    /**
     * Fits the share's aspect ratio inside the render by comparing cross products instead of
     * dividing. If the render is relatively wider, the width is narrowed and the content centred
     * horizontally; otherwise the height is reduced and the content centred vertically. Example:
     * render 1000x400 with a 4x3 share gives 1600 against 3000, so width = 400*4/3 = 533 and
     * x_offset = (1000-533)/2 = 233. Example: render 1000x1000 with a 16x9 share gives height =
     * 9000/16 = 562 and y_offset = 219.
     */
    private RendererUnitInfo createShareUnitInfo(VideoSize vs, int render_width, int render_height) {
        if (vs.width == 0 || vs.height == 0) {
            return null;
        }

        int srcRatio = vs.width * render_height;
        int dstRatio = render_width * vs.height;
        int width = render_width;
        int height = render_height;
        int x_offset = 0;
        int y_offset = 0;
        // When the two products are equal, as with 1920x1080 and 16x9, the else branch runs and
        // keeps the full height with zero offset.
        if (dstRatio > srcRatio) {
            width = (render_height * vs.width) / vs.height;
            x_offset = (render_width - width) / 2;
        } else {
            height = (render_width * vs.height) / vs.width;
            y_offset = (render_height - height) / 2;
        }

        // The offsets passed here are shifted by the render width and height.
        RendererUnitInfo unitinfo = new RendererUnitInfo(x_offset + render_width, y_offset + render_height, width, height);
        return unitinfo;
    }

    /**
     * Unbinds the user and frees the renderer resources before onDestroy, then empties the slot so
     * the render can take a new content unit. Does nothing when the render has no entry.
     */
    public void destroyAttendeeVideoUnit(SDKVideoRender render) {
        SDKVideoViewUnitsInfo old = mVideoUnitHashMap.get(render);
        if (null != old) {
            if (null != old.mUnitUserVideo) {
                old.mUnitUserVideo.removeUser();
                old.mUnitUserVideo.clearRendererRes();
                old.mUnitUserVideo.clearRenderer();
                old.mUnitUserVideo.onDestroy();
                old.mUnitUserVideo = null;
            }
        }
    }

    private void destroyPreviewVideoUnit(SDKVideoRender render) {
        SDKVideoViewUnitsInfo old = mVideoUnitHashMap.get(render);
        if (null != old) {
            if (null != old.mUnitPreview) {
                old.mUnitPreview.removeUser();
                old.mUnitPreview.clearRendererRes();
                old.mUnitPreview.clearRenderer();
                old.mUnitPreview.onDestroy();
                old.mUnitPreview = null;
            }
        }
    }

    /**
     * The key unit is destroyed through the session manager rather than on the unit itself.
     * Without a VideoSessionMgr it returns early and the slot stays set.
     */
    private void destroyKeyVideoUnit(SDKVideoRender render) {
        SDKVideoViewUnitsInfo old = mVideoUnitHashMap.get(render);
        if (null != old) {
            if (null != old.mKeyVideoUnit) {
                VideoSessionMgr sm = VideoSessionMgr.getInstance();
                if (sm == null) {
                    return;
                }
                SDKVideoUnit cur_unit = old.mKeyVideoUnit;
                if (cur_unit != null) {
                    sm.destroyVideoUnit(cur_unit);
                    old.mKeyVideoUnit = null;
                }
            }
        }
    }

    /**
     * A share unit is only unbound and destroyed here; unlike the video units, it gets no
     * renderer-clearing calls.
     */
    private void destroyShareVideoUnit(SDKVideoRender render) {
        SDKVideoViewUnitsInfo old = mVideoUnitHashMap.get(render);
        if (null != old) {
            if (null != old.mUnitShareVideo) {
                old.mUnitShareVideo.removeUser();
                old.mUnitShareVideo.onDestroy();
                old.mUnitShareVideo = null;
            }
        }
    }

    /**
     * Empties the content slots but keeps the key unit and the map entry, so a later create call
     * can reuse the key unit.
     */
    public void destroyUnitsWithoutKeyByGroupIndex(SDKVideoRender render) {
        SDKVideoViewUnitsInfo old = mVideoUnitHashMap.get(render);
        if (old != null) {
            destroyPreviewVideoUnit(render);
            destroyAttendeeVideoUnit(render);
            destroyShareVideoUnit(render);
        }
    }

    /**
     * Content units are destroyed before the key unit. The entry is then removed even when none
     * existed.
     */
    public void destroyUnitsByGroupIndex(SDKVideoRender render) {
        SDKVideoViewUnitsInfo old = mVideoUnitHashMap.get(render);
        if (old != null) {
            destroyPreviewVideoUnit(render);
            destroyAttendeeVideoUnit(render);
            destroyShareVideoUnit(render);
            destroyKeyVideoUnit(render);
        }
        mVideoUnitHashMap.remove(render);
    }

    /**
     * Only the key unit is destroyed here; the content slots receive no destroy calls. The map
     * entry is removed in every case.
     */
    public void destroyKeyUnitsByGroupIndex(SDKVideoRender render) {
        SDKVideoViewUnitsInfo old = mVideoUnitHashMap.get(render);
        if (old != null) {
            if (old.mKeyVideoUnit != null) {
                destroyKeyVideoUnit(render);
            }
        }
        mVideoUnitHashMap.remove(render);
    }

    private void destroyAllUnits() {
        // Iterating a ConcurrentHashMap while its entries are changed does not throw. Each render
        // is released after its units, and the map is cleared only once every render has been
        // handled.
        for (Map.Entry<SDKVideoRender, SDKVideoViewUnitsInfo> entry : mVideoUnitHashMap.entrySet()) {
            SDKVideoRender key = entry.getKey();
            SDKVideoViewUnitsInfo old = mVideoUnitHashMap.get(key);
            if (null != old) {
                destroyPreviewVideoUnit(key);
                destroyAttendeeVideoUnit(key);
                destroyShareVideoUnit(key);
                destroyKeyVideoUnit(key);
            }
            key.release();
        }
        mVideoUnitHashMap.clear();
    }

    private void updateShareVideoUnit(int render_render_width, int render_render_height, SDKVideoRender render) {
        SDKVideoViewUnitsInfo unit_info = mVideoUnitHashMap.get(render);
        if (unit_info != null) {
            if (null != unit_info.mUnitShareVideo) {
                // The share unit recomputes its own layout through updateUnit.
                unit_info.mUnitShareVideo.updateUnit();
            }
        }
    }

    public void updateAttendeeVideoUnit(int aspectMode, int render_render_width, int render_render_height, SDKVideoRender render) {
        VideoSessionMgr sm = VideoSessionMgr.getInstance();
        if (sm == null) {
            return;
        }
        SDKVideoViewUnitsInfo unit_info = mVideoUnitHashMap.get(render);
        if (unit_info != null) {

            if (null != unit_info.mUnitUserVideo) {
                // The user video is resized to fill the new render size from the origin, then
                // given the new aspect mode.
                RendererUnitInfo unitinfo = new RendererUnitInfo(0, 0, render_render_width, render_render_height);
                unit_info.mUnitUserVideo.updateUnitInfo(render_render_width, render_render_height, unitinfo);
                unit_info.mUnitUserVideo.setAspectMode(aspectMode);
            }
        }
    }

    private void updatePreviewVideoUnit(int aspectMode, int render_render_width, int render_render_height, SDKVideoRender render) {
        VideoSessionMgr sm = VideoSessionMgr.getInstance();
        if (sm == null) {
            return;
        }
        SDKVideoViewUnitsInfo unit_info = mVideoUnitHashMap.get(render);
        if (unit_info != null) {

            if (null != unit_info.mUnitPreview) {
                // Resizes the preview in the same way as the attendee unit above.
                RendererUnitInfo unitinfo = new RendererUnitInfo(0, 0, render_render_width, render_render_height);
                unit_info.mUnitPreview.updateUnitInfo(render_render_width, render_render_height, unitinfo);
                unit_info.mUnitPreview.setAspectMode(aspectMode);
            }
        }
    }

    /**
     * Frees the key unit's GL resources through the session manager. The unit and its map entry
     * stay in place.
     */
    public void unitKeyRenderGLResource(SDKVideoRender render) {
        SDKVideoViewUnitsInfo unit_info = mVideoUnitHashMap.get(render);
        if (unit_info != null) {
            if (unit_info.mKeyVideoUnit != null) {
                VideoSessionMgr sm = VideoSessionMgr.getInstance();
                // This call is not guarded against a null VideoSessionMgr, unlike the other
                // key-unit paths.
                sm.clearVideoUnitRes(unit_info.mKeyVideoUnit);
            }
        }
    }

    /**
     * Applies the new resolution to the user video and preview units only; share and key units are
     * left unchanged.
     */
    public void updateUnitsResolutionByGroupIndex(SDKVideoRender render, ZoomVideoSDKVideoResolution videoResolution) {
        SDKVideoViewUnitsInfo unit_info = mVideoUnitHashMap.get(render);
        if (unit_info != null) {
            if (null != unit_info.mUnitUserVideo) {
                unit_info.mUnitUserVideo.setResolution(videoResolution);
            }
            if(null != unit_info.mUnitPreview) {
                unit_info.mUnitPreview.setResolution(videoResolution);
            }
        }
    }

    /**
     * Does nothing for a render with no entry. Otherwise it forwards the new size to whichever
     * content unit is present.
     */
    public void updateUnitsByGroupIndex(int aspectMode, int render_render_width, int render_render_height, SDKVideoRender render) {
        SDKVideoViewUnitsInfo old = mVideoUnitHashMap.get(render);
        if (old == null) {
            return;
        }

        updatePreviewVideoUnit(aspectMode, render_render_width, render_render_height, render);
        updateAttendeeVideoUnit(aspectMode, render_render_width, render_render_height, render);
        updateShareVideoUnit(render_render_width, render_render_height, render);
    }

    /**
     * Returns the renderer handle of the first preview whose handle is not zero, or 0 if there is
     * none. The map's iteration order is not specified, so with several previews the one returned
     * is not fixed.
     */
    public long getPreviewRenderInfo() {
        for (Map.Entry<SDKVideoRender, SDKVideoViewUnitsInfo> entry : mVideoUnitHashMap.entrySet()) {
            SDKVideoRender key = entry.getKey();
            SDKVideoViewUnitsInfo info = entry.getValue();
            if (info != null) {
                if (info.mUnitPreview != null && info.mUnitPreview.getRendererInfo() != 0) {
                    return info.mUnitPreview.getRendererInfo();
                }
            }
        }
        return 0;
    }

    /**
     * Finds the render whose key, preview, user or share unit has the given renderer handle,
     * checking all four units. The entry is reset to null at the end of each non-matching pass, so
     * after the loop it is non-null only when a break happened on a match. Returns null when
     * nothing matches.
     */
    public SDKVideoRender getVideoRenderByHandle(long rendererhandle) {
        Iterator<Map.Entry<SDKVideoRender, SDKVideoViewUnitsInfo>> it = mVideoUnitHashMap.entrySet().iterator();
        Map.Entry<SDKVideoRender, SDKVideoViewUnitsInfo> entry = null;
        while (it.hasNext()) {
            entry = it.next();
            SDKVideoViewUnitsInfo info = entry.getValue();
            if (info.mKeyVideoUnit != null) {
                if (info.mKeyVideoUnit.getRendererInfo() == rendererhandle) {
                    break;
                }
            }
            if (info.mUnitPreview != null) {
                if (info.mUnitPreview.getRendererInfo() == rendererhandle) {
                    break;
                }
            }
            if (info.mUnitUserVideo != null) {
                if (info.mUnitUserVideo.getRendererInfo() == rendererhandle) {
                    break;
                }
            }
            if (info.mUnitShareVideo != null) {
                if (info.mUnitShareVideo.getRendererInfo() == rendererhandle) {
                    break;
                }
            }
            entry = null;
        }
        if (entry != null) {
            return entry.getKey();
        }
        return null;
    }

    private void onShareDataSizeChanged(int shareSourceId) {
        // The sender user id is only logged. Matching is done by share source id alone.
        long userId = ShareSessionMgr.getInstance().getShareSenderUserID(shareSourceId);
        ZMLog.d(TAG, "onShareDataSizeChanged share_source_id:" + shareSourceId + " userId:" + userId);
        for (Map.Entry<SDKVideoRender, SDKVideoViewUnitsInfo> entry : mVideoUnitHashMap.entrySet()) {
            SDKVideoViewUnitsInfo info = entry.getValue();
            if (info != null) {
                if (info.mUnitShareVideo != null) {
                    // Only share units bound to the changed source are told to recompute.
                    if (info.mUnitShareVideo.getSourceId() == shareSourceId) {
                        info.mUnitShareVideo.onShareDataSizeChanged(shareSourceId);
            }
        }
    }
        }
    }

    /**
     * Each id in the list is rebound through checkShowUserVideos. After that, the sub-user pass
     * always runs, even for a null or empty list.
     */
    public void onUserVideoStatusChanged(List<Integer> userIdList) {
        if (userIdList != null && userIdList.size() > 0) {
            for (Integer userId :userIdList) {
                checkShowUserVideos(userId);
            }
        }
        checkShowSubUserVideos();
    }

    /**
     * A user-video unit matches if it is showing userId, or if its render's user id equals userId.
     * The unit is refreshed and then bound to userId, so a render that wants this user takes over
     * that user's video once the status changes.
     */
    private void checkShowUserVideos(long userId) {
        for (Map.Entry<SDKVideoRender, SDKVideoViewUnitsInfo> entry : mVideoUnitHashMap.entrySet()) {
            SDKVideoViewUnitsInfo info = entry.getValue();
            if (info != null) {
                if (info.mUnitUserVideo != null) {
                    if (info.mUnitUserVideo.getUser() == userId || entry.getKey().getUserId() == userId) {
                        info.mUnitUserVideo.onUserVideoStatus();
                        info.mUnitUserVideo.setUser(userId);
                    }
                }
            }
        }
    }

    private void checkShowSubUserVideos() {
        for (Map.Entry<SDKVideoRender, SDKVideoViewUnitsInfo> entry : mVideoUnitHashMap.entrySet()) {
            SDKVideoViewUnitsInfo info = entry.getValue();
            if (info != null) {
                if (info.mUnitUserVideo != null) {
                    // A subUserId of 0 means no sub-user; every non-zero value makes the unit
                    // refresh and rebind to that id.
                    if (info.mUnitUserVideo.subUserId != 0) {
                        info.mUnitUserVideo.onUserVideoStatus();
                        info.mUnitUserVideo.setUser(info.mUnitUserVideo.subUserId);
                    }
                }
            }
        }
    }

    /**
     * Returns the share unit's renderer handle, or 0 when the render has no entry or no share
     * unit.
     */
    public long getShareRenderInfo(SDKVideoRender render) {
        SDKVideoViewUnitsInfo unit_info = mVideoUnitHashMap.get(render);
        if (null != unit_info) {
            SDKShareUnit shareInfo = unit_info.mUnitShareVideo;
            if (shareInfo != null) {
                return shareInfo.getRendererInfo();
            }
        }
        return 0;
    }

    /**
     * Finds the render by identity comparison with its video view, in a linear scan over the map.
     * Returns 0 for a null view or when no render matches.
     */
    public long getShareRenderInfo(@Nullable ZoomVideoSDKVideoView videoView) {
        if (videoView == null) {
            return 0;
        }

        SDKVideoRender videoRender = null;
        Iterator<Map.Entry<SDKVideoRender, SDKVideoViewUnitsInfo>> it = mVideoUnitHashMap.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<SDKVideoRender, SDKVideoViewUnitsInfo> entry = it.next();
            SDKVideoRender render = entry.getKey();
            if (render.getSDKVideoView() == videoView) {
                videoRender = render;
                break;
            }
        }

        return videoRender != null ? getShareRenderInfo(videoRender) : 0;
    }


    /**
     * The new view size is passed to every unit the render holds, the key unit included.
     */
    public void onGLViewSizeChanged(int viewWidth, int viewHeight, SDKVideoRender render) {
        SDKVideoViewUnitsInfo unit_info = mVideoUnitHashMap.get(render);
        if (unit_info != null) {
            if (unit_info.mKeyVideoUnit != null) {
                unit_info.mKeyVideoUnit.onGLViewSizeChanged(viewWidth, viewHeight);
            }
            if (unit_info.mUnitPreview != null) {
                unit_info.mUnitPreview.onGLViewSizeChanged(viewWidth, viewHeight);
            }
            if (unit_info.mUnitUserVideo != null) {
                unit_info.mUnitUserVideo.onGLViewSizeChanged(viewWidth, viewHeight);
            }
            if (unit_info.mUnitShareVideo != null) {
                unit_info.mUnitShareVideo.onGLViewSizeChanged(viewWidth, viewHeight);
            }
        }
    }

    /**
     * Only user-video and share units receive the idle call.
     */
    public void onIdle(SDKVideoRender render) {

        SDKVideoViewUnitsInfo unit_info = mVideoUnitHashMap.get(render);
        if (unit_info != null) {
            if (unit_info.mUnitUserVideo != null) {
                unit_info.mUnitUserVideo.onIdle();
            }
            if (unit_info.mUnitShareVideo != null) {
                unit_info.mUnitShareVideo.onIdle();
            }
        }
    }

    /**
     * Stops every user-video unit showing the local user before a camera switch. afterSwitchCamera
     * restarts these same units, so the two calls must be made as a pair.
     */
    public void beforeSwitchCamera() {
        for (Map.Entry<SDKVideoRender, SDKVideoViewUnitsInfo> entry : mVideoUnitHashMap.entrySet()) {
            SDKVideoViewUnitsInfo info = entry.getValue();
            if (info != null) {
                if (info.mUnitUserVideo != null) {
                    if (info.mUnitUserVideo.getUser() == JNIMappingHelper.getMyself()) {
                        info.mUnitUserVideo.stopVideo(false);
                    }
                }
            }
        }
    }

    public void afterSwitchCamera() {
        for (Map.Entry<SDKVideoRender, SDKVideoViewUnitsInfo> entry : mVideoUnitHashMap.entrySet()) {
            SDKVideoViewUnitsInfo info = entry.getValue();
            if (info != null) {
                if (info.mUnitUserVideo != null) {
                    if (info.mUnitUserVideo.getUser() == JNIMappingHelper.getMyself()) {
                        info.mUnitUserVideo.startVideo();
                    }
                }
            }
        }
    }

    /**
     * For each render that has a preview, it saves the preview's aspect mode and size, destroys
     * the preview, and rebuilds the unit as an attendee unit for myuserid. The destroy must come
     * first, because createAttendeeVideoUnit refuses while any content unit exists; the key unit
     * is kept and reused.
     */
    public void onMyselfJoinConf(int myuserid) {
        for (Map.Entry<SDKVideoRender, SDKVideoViewUnitsInfo> entry : mVideoUnitHashMap.entrySet()) {
            SDKVideoViewUnitsInfo info = entry.getValue();
            if (info != null) {
                if (info.mUnitPreview != null) {
                    int aspectMode = info.mUnitPreview.getAspectMode();
                    int render_width = info.mUnitPreview.getWidth();
                    int render_height = info.mUnitPreview.getHeight();
                    destroyPreviewVideoUnit(entry.getKey());
                    createAttendeeVideoUnit(aspectMode, render_width, render_height, entry.getKey(), myuserid);
                }
            }
        }
    }

    /**
     * The zoom level and centre point are forwarded to every share unit across all renders.
     */
    public void switchToLevel(float zoomFactor, float centerX, float centerY) {
        for (Map.Entry<SDKVideoRender, SDKVideoViewUnitsInfo> entry : mVideoUnitHashMap.entrySet()) {
            SDKVideoViewUnitsInfo info = entry.getValue();
            if (info != null) {
                if (info.mUnitShareVideo != null) {
                    info.mUnitShareVideo.switchToLevel(zoomFactor, centerX, centerY);
                }
            }
        }
    }
}
