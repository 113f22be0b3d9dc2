/*
 * Provides a do-nothing annotation factory. Every lifecycle, view and drawing hook is empty, and
 * both binding checks and both state queries return false. getNewInstance yields null, and
 * disabling viewer annotation changes no state but returns a fixed nonzero code.
 */
package us.zoom.internal;

import android.graphics.Canvas;

import androidx.annotation.NonNull;

import us.zoom.internal.video.SDKVideoRender;
import us.zoom.sdk.ZoomVideoSDKAnnotationHelper;
import us.zoom.sdk.ZoomVideoSDKVideoView;

public class DefaultZoomVideoSDKAnnotationHelperFactory implements IZoomVideoSDKAnnotationHelperFactory {

    @Override
    public void init() {

    }

    @Override
    public void updateVideoViewInfo(@NonNull ZoomVideoSDKVideoView zoomVideoSDKVideoView, long shareActionHandle, SDKVideoRender sdkVideoRender) {

    }

    @Override
    public void drawAnnotationToCanvas(Canvas reuseBitmapCanvas) {

    }

    /**
     * Neither overload ever matches, so no helper counts as bound to any share handle or view.
     */
    @Override
    public boolean isBindingInstance(ZoomVideoSDKAnnotationHelper helper, long shareActionHandle) {
        return false;
    }

    @Override
    public boolean isBindingInstance(ZoomVideoSDKAnnotationHelper helper, ZoomVideoSDKVideoView videoView) {
        return false;
    }

    @Override
    public int disableViewerAnnotation(boolean disable) {
        // annotation is not implemented in the default factory
        return 2001;
    }

    /**
     * Stays false even after disableViewerAnnotation(true), because that call records nothing.
     */
    @Override
    public boolean isViewerAnnotationDisabled() {
        return false;
    }

    @Override
    public boolean isAnnotationEnabled() {
        return false;
    }

    @Override
    public void destroyAnnotationView() {

    }

    @Override
    public void setIsHDPI(boolean isHDPI) {

    }

    /**
     * Callers always receive null here and must cope with having no helper.
     */
    @Override
    public ZoomVideoSDKAnnotationHelper getNewInstance(ZoomVideoSDKVideoView videoView) {
        return null;
    }

    @Override
    public void resetAnnotationWhenStopShare() {

    }

}
