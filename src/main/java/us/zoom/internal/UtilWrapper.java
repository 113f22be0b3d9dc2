/*
 * Gathers logging, file, display, device, OS version, string and collection helpers from the
 * us.zoom libraries behind one class of static methods. Almost every method is a single delegation
 * with its arguments passed straight through. The exceptions are getDeviceModelRank, which
 * converts between two rank enums, and isNeedCheckGpuInfo, which builds on getGPUVersion. No state
 * is held.
 */
package us.zoom.internal;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.Collection;
import java.util.List;

import us.zoom.core.data.DeviceModelRank;
import us.zoom.core.helper.ZMLog;
import us.zoom.libtools.utils.ZmAppUtils;
import us.zoom.libtools.utils.ZmCollectionsUtils;
import us.zoom.libtools.utils.ZmDeviceUtils;
import us.zoom.libtools.utils.ZmOsUtils;
import us.zoom.libtools.utils.ZmStringUtils;
import us.zoom.video_sdk.DisplayUtils;
import us.zoom.video_sdk.FileUtils;
import us.zoom.video_sdk.GpuUtils;

public class UtilWrapper {

  /**
   * The log methods pass the tag, an optional throwable, the format message and the varargs
   * unchanged to ZMLog at the matching level (e, w and d here, i further down).
   */
  public static void e(String TAG, String message, Object... args) {
    ZMLog.e(TAG, message, args);
  }

  public static void w(String TAG, String message, Object... args) {
    ZMLog.w(TAG, message, args);
  }

  public static void e(String TAG, Throwable throwable, String message, Object... args) {
    ZMLog.e(TAG, throwable, message, args);
  }

  public static void w(String TAG, Throwable throwable, String message, Object... args) {
    ZMLog.w(TAG, throwable, message, args);
  }

  public static void d(String TAG, String message, Object... args) {
    ZMLog.d(TAG, message, args);
  }

  public static boolean deleteFile(@Nullable String filePath) {
      return FileUtils.deleteFile(filePath);
  }

  public static int dip2px(Context context, float dpValue) {
      return DisplayUtils.dip2px(context, dpValue);
  }

  public static int getCPUKernalNumbers() {
    return ZmDeviceUtils.getCPUKernalNumbers();
  }

  /**
   * Maps the rank enum returned by ZmDeviceUtils onto us.zoom.core.data.DeviceModelRank by
   * constant name; for example, Medium becomes DeviceModelRank.Medium.
   */
  public static DeviceModelRank getDeviceModelRank() {
    switch (ZmDeviceUtils.getDeviceModelRank()) {
      case High:
        return DeviceModelRank.High;
      case Medium:
        return DeviceModelRank.Medium;
      case Low:
        return DeviceModelRank.Low;
    }
    // Reached only when the source value matches none of High, Medium or Low, so any such value is
    // reported as the lowest rank.
    return DeviceModelRank.Low;
  }

  public static int getDisplayRealHeight(@NonNull Context context) {
    return DisplayUtils.getDisplayRealHeight(context);
  }

  public static int getDisplayRealWidth(@NonNull Context context) {
    return DisplayUtils.getDisplayRealWidth(context);
  }

  public static int getFirstNumberInString(@Nullable String str) {
    return ZmStringUtils.getFirstNumberInString(str);
  }

  public static String getGPUVersion() {
    return GpuUtils.getGPUVersion();
  }

  public static int getMaxDisplayRealSize(@NonNull Context context) {
    return DisplayUtils.getMaxDisplayRealSize(context);
  }

  /**
   * Passes null as the third argument of FileUtils.getPathFromUri.
   */
  public static String getPathFromUri(Context context, Uri uri){
    return FileUtils.getPathFromUri(context, uri, null);
  };

  /**
   * The two boolean flags are fixed at false and true for every caller of this wrapper.
   */
  public static String getTempPath(Context context) {
    return FileUtils.getTempPath(context, false, true);
  }

  public static int getTotalMemorySizeInKB() {
    return ZmDeviceUtils.getTotalMemorySizeInKB();
  }

  public static void i(String TAG, String message, Object... args) {
    ZMLog.i(TAG, message, args);
  }

  public static boolean isAtLeastN() {
    return ZmOsUtils.isAtLeastN();
  }

  public static boolean isAtLeastO() {
    return ZmOsUtils.isAtLeastO();
  }

  public static boolean isAtLeastQ() {
    return ZmOsUtils.isAtLeastQ();
  }

  public static <T> boolean isCollectionEmpty(Collection<T> collection) {
    return ZmCollectionsUtils.isCollectionEmpty(collection);
  }

  public static boolean isEmptyOrNull(@Nullable String str) {
    return ZmStringUtils.isEmptyOrNull(str);
  }

  public static <T> boolean isListEmpty(@Nullable List<T> list) {
    return ZmCollectionsUtils.isListEmpty(list);
  }

  /**
   * TextUtils.isEmpty is true for both null and an empty string, so this returns true whenever
   * getGPUVersion yields no version text.
   */
  public static boolean isNeedCheckGpuInfo() {
    return TextUtils.isEmpty(getGPUVersion());
  }

  public static boolean isSameString(String first, String second) {
    return ZmStringUtils.isSameString(first, second);
  }

  public static void printFunctionCallStack(@NonNull String tag) {
    ZmAppUtils.printFunctionCallStack(tag);
  }

  public static String safeString(String str) {
    return ZmStringUtils.safeString(str);
  }

  public static int sp2px(Context context, float spValue) {
    return DisplayUtils.sp2px(context, spValue);
  }
}
