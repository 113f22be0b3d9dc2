/*
 * Captures the device screen through a MediaProjection into an ImageReader and hands each frame to
 * ShareSessionMgr for the video SDK's share session. prepare stores the consent intent and a
 * listener and subscribes an SDK delegate. Capture starts only when that delegate sees the local
 * user's share status become Start: startShare then obtains the projection, registers desktop-mode
 * and screen-off receivers, takes a wake lock and launches a looper thread. That thread builds the
 * virtual display, and the reader, display and projection callbacks run on its handler. Frames
 * whose size no longer matches the display metrics trigger a display reload, and stopShare tears
 * everything down.
 */
package us.zoom.internal.share;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.display.VirtualDisplay;
import android.media.Image;
import android.media.ImageReader;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.PowerManager;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import androidx.annotation.NonNull;

import java.nio.ByteBuffer;

import us.zoom.core.helper.ZMLog;
import us.zoom.internal.AnnotateIPCHelper;
import us.zoom.internal.JNIMappingHelper;
import us.zoom.internal.SDKApplication;
import us.zoom.internal.SimpleZoomVideoSDKDelegate;
import us.zoom.internal.ZoomVideoSDKUserImpl;
import us.zoom.libtools.utils.ZmOsUtils;
import us.zoom.libtools.utils.ZmStringUtils;
import us.zoom.sdk.ZoomVideoSDK;
import us.zoom.sdk.ZoomVideoSDKShareAction;
import us.zoom.sdk.ZoomVideoSDKShareHelper;
import us.zoom.sdk.ZoomVideoSDKShareStatus;
import us.zoom.sdk.ZoomVideoSDKUser;

@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class ScreenShareServer implements DesktopModeReceiver.DesktopModeListener {
   private static final String TAG = "ScreenShareServer";
   /**
    * Lazily created by getInstance and kept afterwards, so the capture state in these fields
    * carries over from one share session to the next.
    */
   private static ScreenShareServer instance;
   private DesktopModeReceiver mDesktopReceiver;
   private BroadcastReceiver mScreenBroadcastReceiver;
   private PowerManager.WakeLock mWakeLock;
   /**
    * Set by the SDK delegate on the first Start status for the local user, so repeated Start
    * callbacks do not call startShare twice; cleared by stopShare.
    */
   private boolean hasStartCaptureObj;
   /**
    * Capture size in pixels, recomputed by adjustDisplayMetrics; every frame is compared against
    * it to detect a rotation.
    */
   private int mDisplayWidth;
   private int mDisplayHeight;
   private MediaProjectionManager mProjectionManager;
   private MediaProjection mMediaProjection;
   private VirtualDisplay mVirtualDisplay;
   private int mScreenDensity;
   private ImageReader mImageReader;
   /**
    * Created only when the display width changes after mImageReader exists, so the two readers
    * cover the two orientations and each keeps its own fixed size.
    */
   private ImageReader mImageReaderRotated;
   /**
    * Bound to WorkThread's looper, so reader, virtual display and projection callbacks are
    * delivered on that thread.
    */
   private Handler mHandler;
   private VirtualDisplayCallback mVirtualDisplayCallback;
   private ImageAvailableListener mImageAvailableListener;
   byte[] mPixels;
   /**
    * Consent result intent from prepare, handed to getMediaProjection in startShare.
    */
   Intent mIntent;
   boolean mIsSharing;
   DesktopModeReceiver.DesktopModeListener mListener;
   private final int MIN_CAPTURE_RESOTION;
   /**
    * Counts logged frames so logging stops after five; stopShare resets it for the next session.
    */
   private int mLogTimes;
   @NonNull
   private ScreenShareServer.MediaProjectionCallback mMediaProjectionCallback;

   private ScreenShareServer() {
      this.MIN_CAPTURE_RESOTION = 540;
      this.hasStartCaptureObj = false;
      this.mLogTimes = 0;
      this.mMediaProjectionCallback = new ScreenShareServer.MediaProjectionCallback();
      this.mReloadingVirtualDisplay = false;
      this.mIsShared = false;
   }

   private static String getTag() {
      return TAG;
   }

   /**
    * synchronized so that two concurrent first calls cannot each create an instance.
    */
   public static synchronized ScreenShareServer getInstance() {
      if (instance == null) {
         instance = new ScreenShareServer();
      }

      return instance;
   }

   /**
    * Example: a 1080x2400 screen at density 2.75 gives min 1080 / 2 = 540, which meets the
    * threshold, so capture is 540x1200 with HDPI on. A 720x1280 screen at density 2.0 gives 360,
    * so capture stays 720x1280.
    */
   private void adjustDisplayMetrics() {
      DisplayMetrics metrics = new DisplayMetrics();
      WindowManager wm = (WindowManager)SDKApplication.getInstance().getSystemService(Context.WINDOW_SERVICE);
      if (wm == null) {
         ZMLog.d(TAG, "adjustDisplayMetrics can not get WindowManager");
      } else {
         wm.getDefaultDisplay().getRealMetrics(metrics);
         mScreenDensity = metrics.densityDpi;
         // Capture at half resolution on high-density screens that stay large enough.
         if (Math.min(metrics.widthPixels, metrics.heightPixels) / 2 >= 540 && metrics.density >= 2.0F) {
            setIsHDPI(true);
            mDisplayWidth = metrics.widthPixels / 2;
            mDisplayHeight = metrics.heightPixels / 2;
         } else {
            setIsHDPI(false);
            mDisplayWidth = metrics.widthPixels;
            mDisplayHeight = metrics.heightPixels;
         }

         if (this.mLogTimes < 5) {
            ZMLog.d(TAG, "adjustDisplayMetrics size: mDisplayWidth:" + this.mDisplayWidth + "  mDisplayHeight:" + this.mDisplayHeight, new Object[0]);
         }
      }
   }

   public MediaProjection getMediaProjection() {
      return this.mMediaProjection;
   }

   public boolean isSharing() {
      return this.mIsSharing;
   }

   @SuppressLint({"InlinedApi"})
   public void prepare(Intent intent, DesktopModeReceiver.DesktopModeListener listener) {
      ZMLog.d(TAG, "prepare begin ", new Object[0]);
      this.mIsSharing = true;
      this.mIntent = intent;
      this.mListener = listener;
      mImageAvailableListener = new ScreenShareServer.ImageAvailableListener();
      mVirtualDisplayCallback = new ScreenShareServer.VirtualDisplayCallback();
      this.mProjectionManager = (MediaProjectionManager)SDKApplication.getInstance().getSystemService(
              Context.MEDIA_PROJECTION_SERVICE);
      ZoomVideoSDK.getInstance().addListener(this.delegate);
   }

   public void setIsSharing(boolean b) {
      this.mIsSharing = b;
   }

   /**
    * Releases the virtual display before the projection that owns it, then quits the looper, whose
    * exit lets WorkThread close the image readers on its own thread. Each resource is null-checked
    * and nulled, so a second call finds nothing left to release.
    */
   public void stopShare() {
      ZMLog.d(TAG, "stopShare begin", new Object[0]);
      this.hasStartCaptureObj = false;
      this.mIsSharing = false;
      this.mLogTimes = 0;
      if (this.mVirtualDisplay != null) {
         this.mVirtualDisplay.release();
         this.mVirtualDisplay = null;
      }

      if (this.mMediaProjection != null) {
         // The callback is registered only under this same condition in createVirtualDisplay, so
         // unregistration is limited to it.
         if (ZmOsUtils.isAtLeastU()) {
            this.mMediaProjection.unregisterCallback(this.mMediaProjectionCallback);
         }

         this.mMediaProjection.stop();
         this.mMediaProjection = null;
      }

      if (this.mHandler != null) {
         // quitSafely lets messages already due, such as a pending frame, run before Looper.loop
         // returns in WorkThread.
         this.mHandler.getLooper().quitSafely();
         this.mHandler = null;
      }

      try {
         if (this.mWakeLock != null) {
            this.mWakeLock.release();
            this.mWakeLock = null;
         }
      } catch (Exception e) {
      }

      if (this.mScreenBroadcastReceiver != null) {
         try {
            SDKApplication.getInstance().unregisterReceiver(this.mScreenBroadcastReceiver);
         } catch (IllegalArgumentException e) {
            ZMLog.d(TAG, e, "unregister screen broadcast Receiver error ");
         }

         this.mScreenBroadcastReceiver = null;
      }

      // With the manager gone, a later startShare returns early until prepare runs again.
      this.mProjectionManager = null;
      ZoomVideoSDK.getInstance().removeListener(this.delegate);
      ZMLog.d(TAG, "stopShare end", new Object[0]);
   }

   @SuppressLint({"InlinedApi"})
   private void createVirtualDisplay() {
      if (this.mMediaProjection == null) {
         ZMLog.d(TAG, "createVirtualDisplay mMediaProjection is null", new Object[0]);
      } else {
         int flags = 8;
         // Newer platform levels require a registered MediaProjection callback before
         // createVirtualDisplay, so registration comes first.
         if (ZmOsUtils.isAtLeastU()) {
            this.mMediaProjection.registerCallback(this.mMediaProjectionCallback, this.mHandler);
            flags = 9;
         }

         this.createImageReader();

         int dpi = this.mScreenDensity;
         int dispalyWidth = this.mDisplayWidth;
         int dispalyHeight = this.mDisplayHeight;

         try {
            // Picks the reader whose width matches the current metrics; after a rotation this is
            // how the second reader's surface is chosen.
            if (this.mImageReader.getWidth() == dispalyWidth) {
               this.mVirtualDisplay = this.mMediaProjection.createVirtualDisplay("ScreenSharing", dispalyWidth, dispalyHeight, dpi, flags, this.mImageReader.getSurface(), this.mVirtualDisplayCallback, this.mHandler);
            } else {
               this.mVirtualDisplay = this.mMediaProjection.createVirtualDisplay("ScreenSharing", dispalyWidth, dispalyHeight, dpi, flags, this.mImageReaderRotated.getSurface(), this.mVirtualDisplayCallback, this.mHandler);
            }
         } catch (Exception e) {
            ZMLog.e(TAG, e, "createVirtualDisplay fail for exception");
            this.stopShareSession();
            if (this.isSharing()) {
               this.stopShare();
            }
         }

         ZMLog.d(TAG, "createVirtualDisplay end", new Object[0]);
      }
   }

   /**
    * Refreshes the metrics, then creates at most one reader per call. Example: the first call at
    * 540x1200 creates mImageReader; after a turn to 1200x540 the width differs, so
    * mImageReaderRotated is made. Returning to portrait matches mImageReader again and creates
    * nothing.
    */
   private void createImageReader() {
      ZMLog.d(TAG, "createImageReader begin", new Object[0]);
      this.adjustDisplayMetrics();
      if (this.mImageReader == null) {
         // maxImages is 1, so each image must be closed before the next can be acquired, which
         // onImageAvailable does in its finally block.
         this.mImageReader = ImageReader.newInstance(this.mDisplayWidth, this.mDisplayHeight, 1, 1);
         this.mImageReader.setOnImageAvailableListener(this.mImageAvailableListener, this.mHandler);
      } else if (this.mImageReader.getWidth() != this.mDisplayWidth && this.mImageReaderRotated == null) {
         this.mImageReaderRotated = ImageReader.newInstance(this.mDisplayWidth, this.mDisplayHeight, 1, 1);
         this.mImageReaderRotated.setOnImageAvailableListener(this.mImageAvailableListener, this.mHandler);
      }

      ZMLog.d(TAG, "createImageReader end", new Object[0]);
   }

   /**
    * Uses the metrics that screenRotated has just refreshed. When isAtLeastU holds, the same
    * display is resized and pointed at the reader of the new width, and createImageReader may
    * create the second reader here.
    */
   private void reloadVirtualDisplay() {
      if (ZmOsUtils.isAtLeastU()) {
         this.mVirtualDisplay.resize(this.mDisplayWidth, this.mDisplayHeight, this.mScreenDensity);
         this.createImageReader();
         if (this.mImageReader == null) {
            return;
         }

         if (this.mImageReader.getWidth() == this.mDisplayWidth) {
            this.mVirtualDisplay.setSurface(this.mImageReader.getSurface());
         } else if (this.mImageReaderRotated != null) {
            this.mVirtualDisplay.setSurface(this.mImageReaderRotated.getSurface());
         }
      } else {
         // The display is recreated in VirtualDisplayCallback.onStopped.
         this.mReloadingVirtualDisplay = true;
         this.mVirtualDisplay.release();
         this.mVirtualDisplay = null;
      }

   }

   /**
    * Refreshes the metrics as a side effect, so after a true result mDisplayWidth and
    * mDisplayHeight already hold the new size. Example: a 540x1200 frame arriving after the device
    * turns to 1200x540 returns true.
    */
   private boolean screenRotated(int w, int h) {
      this.adjustDisplayMetrics();
      return w != this.mDisplayWidth || h != this.mDisplayHeight;
   }

   /**
    * Runs on every metrics refresh, including the per-frame rotation check, and does nothing when
    * no annotate interface is available.
    */
   private void setIsHDPI(boolean isHDPI) {
      AnnotateIPCHelper.AnnotateInterface obj = AnnotateIPCHelper.getInstance().getAnnotateInterface();
      if (obj != null) {
         Message msg = new Message();
         msg.obj = isHDPI;
         msg.what = 2;
         obj.sendMessage(msg);
      }

   }

   @Override
   public void onDesktopModeChange(boolean isDesktopMode) {
      if (this.mListener != null) {
         this.mListener.onDesktopModeChange(isDesktopMode);
      }

   }

   /**
    * Returns early unless prepare has run, no projection exists yet and sharing is still flagged.
    * If getMediaProjection throws or returns null, nothing else is set up.
    */
   private void startShare() {
      if (this.mProjectionManager == null) {
         return;
      }

      if (this.mMediaProjection != null) {
         return;
      }

      if (!this.mIsSharing) {
         return;
      }

      try {
         this.mMediaProjection = this.mProjectionManager.getMediaProjection(-1, this.mIntent);
      } catch (Exception e) {
         ZMLog.e(TAG, e, "getMediaProjection fail for exception");
      }

      if (this.mMediaProjection == null) {
         ZMLog.d(TAG, "startShare can not get mMediaProjection", new Object[0]);
      } else {
         this.mIsShared = true;
         if (this.mDesktopReceiver == null) {
            this.mDesktopReceiver = new DesktopModeReceiver();
         }

         this.mDesktopReceiver.setListener(this);
         this.mDesktopReceiver.registerReceiver(SDKApplication.getInstance());
         (new ScreenShareServer.WorkThread()).start();

         try {
            // The wake lock and screen receiver are created only when absent, and stopShare
            // releases both.
            if (this.mWakeLock == null) {
               PowerManager pm = (PowerManager)SDKApplication.getInstance().getSystemService(Context.POWER_SERVICE);
               if (pm != null) {
                  this.mWakeLock = pm.newWakeLock(536870922, "ZoomScreenShare");
                  this.mWakeLock.acquire();
               }
            }
         } catch (Exception e) {
            ZMLog.d(TAG, e, "prepare PowerManager error ", new Object[0]);
         }

         if (this.mScreenBroadcastReceiver == null) {
            IntentFilter filterScreen = new IntentFilter();
            filterScreen.addAction("android.intent.action.SCREEN_OFF");
            this.mScreenBroadcastReceiver = new ScreenShareServer.ScreenBroadcastReceiver();

            try {
               SDKApplication.getInstance().registerReceiver(this.mScreenBroadcastReceiver, filterScreen);
            } catch (Exception e) {
               ZMLog.d(TAG, e, "register screen broadcast Receiver error ");
            }
         }

      }
   }

   public class VirtualDisplayCallback extends VirtualDisplay.Callback {
      private VirtualDisplayCallback() {
      }

      @Override
      public void onPaused() {
      }

      @Override
      public void onResumed() {
      }

      @Override
      public void onStopped() {
         // Only reloadVirtualDisplay sets the flag before releasing, so a display released by
         // stopShare is not recreated.
         if (ScreenShareServer.this.mReloadingVirtualDisplay) {
            ScreenShareServer.this.mReloadingVirtualDisplay = false;
            ScreenShareServer.this.createVirtualDisplay();
         }

      }
   }

   public class ScreenBroadcastReceiver extends BroadcastReceiver {
      private ScreenBroadcastReceiver() {
      }

      @Override
      public void onReceive(Context context, Intent intent) {
         // Screen off ends the SDK share first, then local capture if it is still flagged as
         // sharing.
         if (ZmStringUtils.isSameString(intent.getAction(), "android.intent.action.SCREEN_OFF")) {
            ScreenShareServer.this.stopShareSession();
            if (ScreenShareServer.this.isSharing()) {
               ScreenShareServer.this.stopShare();
            }
         }

      }
   }

   public class WorkThread extends Thread {
      @Override
      public void run() {
         // Looper.prepare must come before new Handler() so the handler binds to this thread's
         // looper.
         Looper.prepare();
         ScreenShareServer.this.mHandler = new Handler();
         ScreenShareServer.this.createVirtualDisplay();
         // Blocks until stopShare quits the looper; the readers are then closed on this thread,
         // the same one their listeners ran on.
         Looper.loop();
         if (ScreenShareServer.this.mImageReader != null) {
            ScreenShareServer.this.mImageReader.close();
            ScreenShareServer.this.mImageReader = null;
         }

         if (ScreenShareServer.this.mImageReaderRotated != null) {
            ScreenShareServer.this.mImageReaderRotated.close();
            ScreenShareServer.this.mImageReaderRotated = null;
         }

      }
   }

   public class ImageAvailableListener implements ImageReader.OnImageAvailableListener {
      private ImageAvailableListener() {
      }

      @Override
      public void onImageAvailable(ImageReader reader) {
         Image image = null;

         try {
            image = reader.acquireLatestImage();
            if (image == null) {
               ZMLog.d(TAG, "onImageAvailable can not get image data", new Object[0]);
               return;
            }

            if (ScreenShareServer.this.screenRotated(image.getWidth(), image.getHeight())) {
               ScreenShareServer.this.reloadVirtualDisplay();
               ZMLog.d(TAG, "onImageAvailable screenRotated and reloadVirtualDisplay", new Object[0]);
               return;
            }

            Image.Plane[] planes = image.getPlanes();
            if (planes[0].getBuffer() != null) {
               ByteBuffer buffer = planes[0].getBuffer();
               // Rewinding makes the consumer read from the start of the plane; the row stride is
               // passed because rows can be padded beyond the width times the pixel size.
               buffer.rewind();
               ShareSessionMgr shareSession = ShareSessionMgr.getInstance();
               if (shareSession != null) {
                  shareSession.setCaptureFrame(image.getWidth(), image.getHeight(), planes[0].getRowStride(), buffer);
                  if (ScreenShareServer.this.mLogTimes < 5) {
                     ZMLog.d(TAG, "onImageAvailable shareSession setCaptureFrame width:" + image.getWidth() + "  getHeight:" + image.getHeight(), new Object[0]);
                     ++ScreenShareServer.this.mLogTimes;
                  }
               } else {
                  ZMLog.w(TAG, "onImageAvailablecan not get ShareSessionMgr", new Object[0]);
               }

               return;
            }

            ZMLog.d(TAG, "onImageAvailable can not getBuffer from image", new Object[0]);
         } catch (Exception e) {
            ZMLog.e(TAG, e, "onImageAvailable");
            return;
         } finally {
            if (image != null) {
               image.close();
            }

         }

      }
   }

   /**
    * True when the SDK's stopShare returns 0; the callers here ignore the result.
    */
   private boolean stopShareSession() {
      int ret = ZoomVideoSDK.getInstance().getShareHelper().stopShare();
      return ret == 0;
   }

   /**
    * Registered in prepare and removed in stopShare; it starts capture only for a Start action of
    * the local user while a ShareSessionMgr exists.
    */
   private SimpleZoomVideoSDKDelegate delegate = new SimpleZoomVideoSDKDelegate() {
      @Override
      public void onUserShareStatusChanged(ZoomVideoSDKShareHelper shareHelper, ZoomVideoSDKUser user, ZoomVideoSDKShareAction shareAction) {
         if (shareAction != null) {
            if (shareAction.getShareStatus() == ZoomVideoSDKShareStatus.ZoomVideoSDKShareStatus_Start) {
               ZoomVideoSDKUserImpl u = (ZoomVideoSDKUserImpl)user;
               if (JNIMappingHelper.isMyself(u) && ShareSessionMgr.getInstance() != null && !ScreenShareServer.this.hasStartCaptureObj) {
                  ScreenShareServer.this.hasStartCaptureObj = true;
                  ScreenShareServer.this.startShare();
               }
            }
         }
      }
   };
   /**
    * Set in reloadVirtualDisplay before the display is released and cleared in onStopped, which
    * then rebuilds the display.
    */
   boolean mReloadingVirtualDisplay;
   boolean mIsShared;

   public class MediaProjectionCallback extends MediaProjection.Callback {
      private MediaProjectionCallback() {
      }

      @Override
      public void onCapturedContentResize(int width, int height) {
         super.onCapturedContentResize(width, height);
         ZMLog.d(ScreenShareServer.getTag(), "[MediaProjectionCallback] onCapturedContentResize width=%d, height=%d", width, height);
      }

      @Override
      public void onCapturedContentVisibilityChanged(boolean isVisible) {
         super.onCapturedContentVisibilityChanged(isVisible);
         ZMLog.d(ScreenShareServer.getTag(), "[MediaProjectionCallback] onCapturedContentVisibilityChanged isVisible=%b", isVisible);
      }

      @Override
      public void onStop() {
         super.onStop();
         ZMLog.d(ScreenShareServer.getTag(), "[MediaProjectionCallback] onStop is called");
         if (ScreenShareServer.this.mMediaProjection != null) {
            ScreenShareServer.this.mMediaProjection.unregisterCallback(ScreenShareServer.this.mMediaProjectionCallback);
         }

      }
   }
}
