/*
 * Captures a shared Android View into an off-screen ARGB bitmap on a repeating schedule and hands
 * each frame to ShareSessionMgr.setCaptureFrame. setShareView stores the view and starts
 * auto-capture, which posts a runnable on a Handler; each run draws the view into the cached
 * canvas, lets the annotation interface paint on the same canvas, submits the bitmap, and reposts
 * itself every 500 ms while running and auto-capture are both set. pauseShare only clears the
 * running flag so the chain stops after its next run, resumeShare and onRepaint post a capture at
 * once, and endShare cancels pending runs, recycles the bitmap and resets every field to its idle
 * value.
 */
package us.zoom.internal.share;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import us.zoom.core.helper.ZMLog;
import us.zoom.internal.AnnotateIPCHelper;

public class ShareServer {
  /**
   * Delay before each reposted capture, giving at most two automatic frames per second.
   */
  private static final int INTERVAL_TIME = 500; // ms

  // annotation share
  private View mShareView;
  /**
   * Track the view size read at the last check and decide when the cached bitmap must be
   * reallocated; endShare resets both to 0.
   */
  private int mCacheW = 0, mCacheH = 0;
  private Canvas mCachedCanvas;
  private Bitmap mCachedBitmap;

  /**
   * The no-argument Handler binds to the looper of the thread that constructs the singleton, so
   * every capture, and thus every View.draw, runs on that thread.
   */
  private Handler mHandler = new Handler();
  private ShareServer() {
    mShareServerRunnable = createShareServerRunnable();
  }

  private static final String TAG = "ShareServer";

  // whether frame capture is running.
  private transient boolean doRunning = false;

  //If auto processing.
  private boolean bAutoCapture = true;

  private Runnable mShareServerRunnable;
  private boolean hasStartCaptureObj = false;

  /**
   * Reallocates only when the view size differs from the bitmap; for example a 1080x1920 view
   * turning into 1920x1080 recycles the old bitmap and creates a new one with a fresh canvas.
   * Returns false for a zero size (null or not yet laid out view) or when allocation runs out of
   * memory.
   */
  private boolean checkCacheBitmap() {
    checkCachedSize();
    if (mCacheW <= 0 || mCacheH <= 0) {
      ZMLog.e(TAG, "checkCacheBitmap fail for <0 size");
      return false;
    }

    if (mCachedBitmap != null &&
        (mCachedBitmap.getWidth() != mCacheW ||
            mCachedBitmap.getHeight() != mCacheH)
    ) {
      destroyCachedBitmap();
    }
    if (mCachedBitmap == null) {
      try {
        mCachedBitmap = Bitmap.createBitmap(mCacheW, mCacheH, Bitmap.Config.ARGB_8888);
      }catch(OutOfMemoryError e) {
        ZMLog.e(TAG, "checkCacheBitmap fail for out of memory error");
        return false;
      }

      if (mCachedBitmap == null) {
        ZMLog.e(TAG, "checkCacheBitmap fail for null cacheBitmap");
        return false;
      }

      // The canvas is rebuilt only together with the bitmap, so it always wraps the current
      // bitmap.
      mCachedCanvas = new Canvas(mCachedBitmap);
    }

    return true;
  }

  /**
   * With a null view the previous width and height are left unchanged.
   */
  private void checkCachedSize() {
    if (mShareView == null) {
      ZMLog.e(TAG, "checkCachedSize fail for null shareView");
      return;
    }

    mCacheW = mShareView.getWidth();
    mCacheH = mShareView.getHeight();
  }

  private Runnable createShareServerRunnable() {
    return new Runnable() {
      @Override
      public void run() {
        ShareServer server = ShareServer.this;
        shareFrame(server);
        // Reposting depends on the running flag read after the frame is shared, so pauseShare
        // takes effect at the end of the pending run.
        if (getDoRunning(server) && getHandler(server) != null) {
          if (getAutoCapture(server)) {
            ZMLog.i(server.getTag(), "post next fram handle.");
            getHandler(server).postDelayed(getShareServerRunnable(server), INTERVAL_TIME);
          }
        }
      }
    };
  }

  /**
   * The canvas is dropped with the bitmap because it wraps the recycled pixels.
   */
  private void destroyCachedBitmap() {
    if (mCachedBitmap != null) {
      mCachedBitmap.recycle();
      mCachedBitmap = null;
    }

    mCachedCanvas = null;
  }

  private boolean doShareFrame() {
    Bitmap targetBitmap = null;

    if (mShareView != null) {
      targetBitmap = getCacheDrawingView();
    }

    boolean ret = false;
    if (targetBitmap != null) {
      ret = translateBitmap(targetBitmap);
    }
    return ret;
  }

  /**
   * Sends the cache canvas with what=1 so annotations draw over the view pixels; it must follow
   * the view draw, and it does nothing when no annotation interface is registered.
   */
  private void drawAnnotationToCanvas() {
    AnnotateIPCHelper.AnnotateInterface annotateInterface = AnnotateIPCHelper.getInstance().getAnnotateInterface();
    if (annotateInterface == null) {
      return;
    }

    Message msg = new Message();
    msg.obj = mCachedCanvas;
    msg.what = 1;
    annotateInterface.sendMessage(msg);
  }

  public static void shareFrame(ShareServer server) {
    server.doShareFrame();
  }

  /**
   * Lazily created under the class lock, so concurrent first calls get one instance.
   */
  public static synchronized ShareServer getInstance() {
    if (gInstance == null) {
      gInstance = new ShareServer();
    }
    return gInstance;
  }

  private Bitmap getCacheDrawingView() {
    if (!checkCacheBitmap()) {
      return null;
    }

    if (mCachedCanvas != null) {
      mShareView.draw(mCachedCanvas);
      drawAnnotationToCanvas();
    }

    return mCachedBitmap;
  }

  private void startShare(boolean bAutoCapture) {
    ZMLog.i(ShareServer.TAG, "startShare");
    this.bAutoCapture = bAutoCapture;
    startShareServer();
  }

  /**
   * Removing before posting keeps repeated starts from queuing two capture chains; the runnable is
   * rebuilt here because endShare nulls it.
   */
  private void startShareServer() {
    doRunning = true;
    if (mShareServerRunnable == null) {
      mShareServerRunnable = createShareServerRunnable();
    }

    mHandler.removeCallbacks(mShareServerRunnable);
    mHandler.post(mShareServerRunnable);
  }

  private boolean translateBitmap(Bitmap sourceBitmap) {
    ShareSessionMgr sessMgr = ShareSessionMgr.getInstance();
    if (sessMgr == null) {
      ZMLog.e(TAG, "translateBitmap fail for null share session");
      return false;
    }
    return sessMgr.setCaptureFrame(sourceBitmap);
  }

  /**
   * Cancelling callbacks before recycling keeps a queued run from drawing into a recycled bitmap.
   */
  public void endShare() {
    ZMLog.i(ShareServer.TAG, "endShare");
    if (mShareServerRunnable != null) {
      mHandler.removeCallbacks(mShareServerRunnable);
    }

    destroyCachedBitmap();

    doRunning = false;
    mShareServerRunnable = null;
    mShareView = null;
    hasStartCaptureObj = false;
    mCacheW = 0;
    mCacheH = 0;
  }

  public boolean isShared() {
    return doRunning;
  }

  private static ShareServer gInstance;

  /**
   * Triggers an immediate capture only while sharing, replacing any delayed one, so the 500 ms
   * cadence restarts from now.
   */
  public void onRepaint() {
    if (doRunning) {
      if (mShareServerRunnable == null) {
        mShareServerRunnable = createShareServerRunnable();
      }
      mHandler.removeCallbacks(mShareServerRunnable);
      mHandler.post(mShareServerRunnable);
    }
  }

  /**
   * A run already queued still fires once, captures one frame, and then does not repost.
   */
  public void pauseShare() {
    ZMLog.i(ShareServer.TAG, "pauseShare");
    doRunning = false;
  }

  public void resumeShare() {
    ZMLog.i(ShareServer.TAG, "resumeShare");
    startShareServer();
  }

  /**
   * A null view is ignored, leaving any current share untouched; the parameter shadows the field.
   */
  public void setShareView(View mShareView) {
    if (mShareView != null) {
      this.mShareView = mShareView;
      startShare(true);
    }
  }

  /**
   * Static accessors used by the capture runnable to read this instance's state.
   */
  public static boolean getAutoCapture(ShareServer server) {
    return server.bAutoCapture;
  }

  public static boolean getDoRunning(ShareServer server) {
    return server.doRunning;
  }

  public static Handler getHandler(ShareServer server) {
    return server.mHandler;
  }

  public static Runnable getShareServerRunnable(ShareServer server) {
    return server.mShareServerRunnable;
  }

  public static String getTag() {
    return TAG;
  }
}
