/*
 * Forwards captured share frames and renderer commands from Java to native methods, checking
 * arguments first. The two setCaptureFrame overloads hold the public SHARE_SESSION_LOCK and refuse
 * frames once mIsConfCleaned is set. Renderers are identified by long renderInfo handles, with 0
 * treated as invalid: createSDKShareUnit creates and prepares one and wraps it in an SDKShareUnit,
 * the layout, size, picture and content methods act on it, and destroySDKShareUnit releases the
 * renderer and then its info. Picture overlays go through addPic, movePic and removePic, which
 * take a picture id on top of the handle.
 */
package us.zoom.internal.share;

import android.graphics.Bitmap;

import com.belrozo.nydus.VideoSize;

import java.nio.ByteBuffer;

import us.zoom.core.helper.ZMLog;
import us.zoom.internal.video.RendererUnitInfo;
import us.zoom.internal.video.SDKShareUnit;

public class ShareSessionMgr {
  private static final String TAG = "ShareSessionMgr";
  /**
   * Stored view size used only by the updateUnitLayout overload that takes no view size.
   */
  private int mViewWidth = 0;
  private int mViewHeight = 0;
  /**
   * When set, both setCaptureFrame overloads return false without reaching native code.
   */
  private boolean mIsConfCleaned = false;

  public void updateUnitLayout(long renderInfo, RendererUnitInfo unit) {
    if (unit == null) {
      ZMLog.w(TAG, "updateUnitLayout: unit is null.");
      return;
    }
    this.updateRendererInfo(renderInfo, mViewWidth, mViewHeight,
        unit.left, unit.top, unit.width, unit.height);
  }

  public void updateUnitLayout(long renderInfo, RendererUnitInfo unitInfo,
                               int viewWidth, int viewHeight) {

    if (unitInfo == null) {
      ZMLog.w(TAG, "updateUnitLayout: unit is null.");
      return;
    }

    this.updateRendererInfo(renderInfo,viewWidth, viewHeight,
        unitInfo.left, unitInfo.top, unitInfo.width, unitInfo.height);
  }


  /**
   * The lock serializes raw-frame hand-off with the bitmap overload and with any other holder of
   * SHARE_SESSION_LOCK.
   */
  public boolean setCaptureFrame(int flag, int size, int left, ByteBuffer buffer) {

    boolean ret;
    synchronized (SHARE_SESSION_LOCK) {
      if (mIsConfCleaned) {
        ret = false;
      } else {
        ret = setCaptureRawDataImpl(flag, size, left, buffer);
      }
    }
    return ret;
  }


  public boolean setCaptureFrame(Bitmap bitmap) {
    synchronized (SHARE_SESSION_LOCK) {
      if (!mIsConfCleaned) {
        return setCaptureBitmapDataImpl(bitmap);
      }
      ZMLog.e(TAG, "setCaptureFrame fail for conf cleaned");
    }

    return false;
  }

  private native long addPicImpl(long renderInfo, int picId, int[] pixels,
                                 int bmpWidth, int bmpHeight,
                                 int left, int top, int destLeft, int destTop,
                                 int destRight, int destBottom);
  private native void clearRendererImpl(long renderInfo);
  private native long createRendererInfo(boolean isShareRender, int userId,
                                         int viewWidth, int viewHeight,
                                         int left, int top, int width, int height);

  private native void destAreaChangedImpl(long renderInfo, int left, int top, int right, int bottom);
  private native boolean destroyRenderer(long renderInfo);
  private native boolean destroyRendererInfo(long renderInfo);
  private native long getShareDataResolutionImpl(int size);
  private native long getShareSenderUserIDImpl(int left);
  private native void glViewSizeChangedImpl(long renderInfo, int width, int height);
  private native long movePicImpl(long renderInfo, int picId, long cancelPoint,
                                  int left, int top, int width, int height,
                                  int destLeft, int destTop, int destRight, int destBottom);
  private native boolean prepareRenderer(long renderInfo);
  private native boolean removePicImpl(long renderInfo, int flag);
  private native boolean setCaptureBitmapDataImpl(Bitmap bitmap);
  private native boolean setCaptureRawDataImpl(int flag, int size, int left, ByteBuffer buffer);
  private native boolean showShareContentImpl(long renderInfo, long point, boolean isShow);
  private native boolean startShareImpl();
  private native boolean stopShareImpl();
  private native boolean stopViewShareContentImpl(long renderInfo, boolean autoClose);
  private native boolean updateRendererInfo(long renderInfo, int lParam, int size, int left,
                                            int bottom, int top, int width);

  /**
   * Returns 0 for a zero handle, a null bitmap, or a destination rectangle whose right or bottom
   * (degree, flip) lies before its left or top (width, height); for example width=10, degree=5 is
   * rejected, while equal edges pass. x is the picture id and sx, sy the source left and top.
   */
  public long addPic(long renderInfo, int x, Bitmap bmp, int sx, int sy,
                     int width, int height, int degree, int flip) {
    if (renderInfo == 0) {
      ZMLog.e(TAG, "addPic: invalid renderInfo");
      return 0;
    }

    if (bmp == null) {
      ZMLog.e(TAG, "addPic: bmp is null");
      return 0;
    }

    if (degree < width || flip < height) {
      ZMLog.e(TAG, "addPic: invalid rect: [%d, %d, %d, %d]", width, height, degree, flip);
      return 0;
    }

    int bmpWidth = bmp.getWidth();
    int bmpHeight = bmp.getHeight();

    // Copies all pixels row by row with stride bmpWidth, so a 200x100 bitmap yields 20000 ARGB
    // ints for the native side.
    int[] pixel = new int[bmpWidth * bmpHeight];
    bmp.getPixels(pixel, 0, bmpWidth, 0, 0, bmpWidth, bmpHeight);

    return addPicImpl(renderInfo, x, pixel, bmpWidth, bmpHeight, sx, sy,
        width, height, degree, flip);
  }

  public void clearRenderer(long renderInfo) {
    ZMLog.i(TAG, "clearRenderer: renderInfo=0x%08x", renderInfo);

    if (renderInfo == 0) {
      ZMLog.e(TAG, "clearRenderer: invalid renderInfo");
      return;
    }

    clearRendererImpl(renderInfo);
  }

  /**
   * unitInfo must be non-null, since its fields are read before any check. degree is passed as the
   * user id, with isShareRender false.
   */
  public SDKShareUnit createSDKShareUnit(int viewWidth, int viewHeight,
                                         RendererUnitInfo unitInfo, int degree) {
    long create = this.createRendererInfo(false, degree, viewWidth, viewHeight,
        unitInfo.left, unitInfo.top, unitInfo.width, unitInfo.height);
    ZMLog.i(TAG, "createSDKShareUnit: renderInfo=0x%08x, viewWidth=%d, " +
            "viewHeight=%d, unitInfo=[%d, %d, %d, %d]", create, viewWidth, viewHeight,
        unitInfo.left, unitInfo.top, unitInfo.width, unitInfo.height);
    if (create != 0) {

      boolean prepareRenderer = this.prepareRenderer(create);
      if (prepareRenderer) {
        return new SDKShareUnit(create, unitInfo, viewWidth, viewHeight);
      } else {
        ZMLog.e(TAG, "prepareRenderer: createRenderer ret=%b", prepareRenderer);
        // If preparation fails the created info is destroyed so the handle is not kept, and the
        // method returns null as it does when creation returns 0.
        destroyRendererInfo(create);
      }
    }

    return null;
  }

  public void destAreaChanged(long renderInfo, int width, int left, int bottom, int top) {
    ZMLog.d(TAG, "CASView destAreaChanged: renderInfo=0x%08x, left=%d, " +
        "int top=%d, scaleWidth=%d, scaleHeight=%d", renderInfo, width, left, bottom, top);
    if (renderInfo == 0) {
      ZMLog.e(TAG, "destAreaChanged: invalid renderInfo");
      return;
    }

    // The four ints are passed in order as the native left, top, right and bottom.
    destAreaChangedImpl(renderInfo, width, left, bottom, top);
  }

  /**
   * Teardown runs in reverse of creation: the renderer is destroyed before its info.
   */
  public void destroySDKShareUnit(SDKShareUnit share) {
    if (share == null) {
      ZMLog.w(TAG, "destroySDKShareUnit: unit is null");
      return;
    }

    long renderInfo = share.getRendererInfo();
    ZMLog.i(TAG, "destroySDKShareUnit: renderInfo=0x%08x", renderInfo);

    // Clean up render info unit
    destroyRenderer(renderInfo);
    destroyRendererInfo(renderInfo);
  }

  /**
   * The native result packs height in bits 16 to 31 and width in bits 0 to 15; for example
   * 0x04380780 gives height 0x0438 = 1080 and width 0x0780 = 1920. Higher bits are ignored.
   */
  public VideoSize getShareDataResolution(int userId) {
    long size = getShareDataResolutionImpl(userId);
    VideoSize videoSize = new VideoSize();
    videoSize.height = (int) ((size >> 16) & 0xffff);
    videoSize.width = (int) ((size >> 0) & 0xffff);
    return videoSize;
  }

  public long getShareSenderUserID(int flag) {
    return getShareSenderUserIDImpl(flag);
  }

  /**
   * @param renderInfo renderId
   * @param width 当前窗口宽
   * @param height 当前窗口高
   */
  public void glViewSizeChanged(long renderInfo, int width, int height) {
    ZMLog.i(TAG, "glViewSizeChanged: renderInfo=0x%08x, width=%d, " +
        "height=%d", renderInfo, width, height);
    if (renderInfo == 0) {
      ZMLog.e(TAG, "glViewSizeChanged: invalid renderInfo");
      return;
    }

    glViewSizeChangedImpl(renderInfo, width, height);
  }

  /**
   * y is the data handle and must be positive; the destination rectangle is checked like in
   * addPic, rejecting dw < dx or dh < dy, and 0 is returned on any failed check.
   */
  public long movePic(long renderInfo, int x, long y, int sx, int sy,
                         int sw, int sh, int dx, int dy, int dw, int dh) {

    if (renderInfo == 0) {
      ZMLog.e(TAG, "movePic: invalid renderInfo");
      return 0;
    }

    if (y <= 0) {
      ZMLog.e(TAG, "movePic: unexpected dataHandle");
      return 0;
    }

    if (dw < dx || dh < dy) {
      ZMLog.e(TAG, "movePic: invalid rect: [%d, %d, %d, %d]", dx, dy, dw, dh);
      return 0;
    }

    return movePicImpl(renderInfo, x, y, sx, sy, sw, sh, dx, dy, dw, dh);
  }

  public boolean removePic(long renderInfo, int picId) {
    if (renderInfo == 0) {
      ZMLog.e(TAG, "removePic: invalid renderInfo");
      return false;
    }

    return removePicImpl(renderInfo, picId);
  }

  /**
   * Calls native code without the zero-handle check the other renderer methods use, then logs the
   * arguments and the result.
   */
  public boolean showShareContent(long renderInfo, int size, boolean scale) {
    boolean ret = showShareContentImpl(renderInfo, size, scale);
    ZMLog.i(TAG, "showShareContent: renderInfo=0x%08x, userId=%d," +
        " show=%b ret=%b", renderInfo, size, scale, ret);
    return ret;
  }

  public boolean startShare() {
    return startShareImpl();
  }

  public boolean stopShare() {
    return stopShareImpl();
  }

  public boolean stopViewShareContent(long renderInfo, boolean autoClose) {
    ZMLog.i(TAG, "stopViewShareContent: renderInfo=0x%08x, " +
        "bCloseAnnotation=%b", renderInfo, autoClose);

    return this.stopViewShareContentImpl(renderInfo, autoClose);
  }

  /**
   * Lazily creates the shared instance on first call.
   */
  public static ShareSessionMgr getInstance() {
    if (shareSessionMgr == null) {
      shareSessionMgr = new ShareSessionMgr();
    }
    return shareSessionMgr;
  }

  static ShareSessionMgr shareSessionMgr;
  /**
   * Public so that other code can serialize with frame submission.
   */
  public static final Object SHARE_SESSION_LOCK = new Object();
}
