/*
 * Styles an activity's system bars: colour and light-icon flags through standard Window and View
 * flags, vendor dark-icon modes through reflection on MIUI and Meizu window extensions, status
 * translucency, and the status bar height. The render methods choose light bars for portrait and
 * clear them otherwise. setStatusBarDarkMode picks the vendor path from RomUtils, and reflection
 * failures come back as false.
 */
package us.zoom.libtools.utils;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.ColorInt;
import androidx.annotation.ColorRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import us.zoom.video_sdk.RomUtils;

public class ZmStatusBarUtils {
    /**
     * Reads the bit constant from a hidden WindowManager.LayoutParams field, sets or clears it in
     * the meizuFlags field of the window attributes, and reapplies them. Returns false if either
     * field is absent or access fails.
     */
    private static boolean setMeizuDarkStatusBar(@NonNull Activity activity, boolean dark) {
        boolean result = false;
        Window window = activity.getWindow();
        if (window != null) {
            Field darkFlag;
            Field meizuFlags;
            try {
                darkFlag = WindowManager.LayoutParams.class
                        .getDeclaredField("MEIZU_FLAG_DARK_STATUS_BAR_ICON");
                meizuFlags = WindowManager.LayoutParams.class
                        .getDeclaredField("meizuFlags");
            } catch (NoSuchFieldException e) {
                e.printStackTrace();
                return false;
            }
            try {
                WindowManager.LayoutParams lp = window.getAttributes();
                darkFlag.setAccessible(true);
                meizuFlags.setAccessible(true);
                int bit = darkFlag.getInt(null);
                int value = meizuFlags.getInt(lp);
                if (dark) {
                    value |= bit;
                } else {
                    value &= ~bit;
                }
                meizuFlags.setInt(lp, value);
                window.setAttributes(lp);
                result = true;
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // Restores field accessibility whether or not the write succeeded.
                darkFlag.setAccessible(false);
                meizuFlags.setAccessible(false);
            }
        }
        return result;
    }

    /**
     * Calls the window's setExtraFlags(value, mask) with the MIUI dark-mode bit as mask, so only
     * that bit changes: passing the bit turns dark text on, and 0 turns it off. Any reflective
     * failure returns false.
     */
    private static boolean setMiuiDarkStatusBar(@NonNull Activity activity, boolean darkText) {
        Class<? extends Window> clazz = activity.getWindow().getClass();
        try {
            int darkModeFlag = 0;
            Class<?> layoutParams = Class.forName("android.view.MiuiWindowManager$LayoutParams");
            Field field = layoutParams.getField("EXTRA_FLAG_STATUS_BAR_DARK_MODE");
            darkModeFlag = field.getInt(null);
            Method extraFlagField = clazz.getMethod("setExtraFlags", int.class, int.class);
            extraFlagField.invoke(activity.getWindow(), darkText ? darkModeFlag : 0, darkModeFlag);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    public static void renderStatueBar(@Nullable Activity activity, boolean isPortrait, @ColorRes int statusBarColor, boolean isInPipMode) {
        if(activity == null){
            return;
        }
        // The colour resource is resolved to an int before delegating. A null activity is ignored.
        renderStatueBarByColorInt(activity, isPortrait, ContextCompat.getColor(activity, statusBarColor), isInPipMode);
    }

    public static void renderStatueBarByColorInt(@NonNull Activity activity, boolean isPortrait, @ColorInt int statusBarColor, boolean isInPipMode) {
        // Nothing changes in picture-in-picture.
        if (isInPipMode) {
            return;
        }
        Window window = activity.getWindow();
        View decorView = window.getDecorView();
        int visibility = decorView.getSystemUiVisibility();
        // Portrait sets the light status bar flag, which draws dark icons, and landscape clears
        // it. Other visibility bits are kept.
        if (isPortrait) {
            visibility |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        } else {
            visibility &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        }
        decorView.setSystemUiVisibility(visibility);
        // set status bar
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        // setStatusBarColor takes effect only with system bar backgrounds drawn and translucent
        // status off.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.setStatusBarColor(statusBarColor);
    }

    public static void renderNavigationBar(@NonNull Activity activity,
                                           boolean isPortrait,
                                           @ColorRes int color) {
        // Below Android 10 this does nothing. Otherwise it mirrors renderStatueBarByColorInt for
        // the navigation bar, taking a colour resource.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            Window window = activity.getWindow();
            View decorView = window.getDecorView();
            int visibility = decorView.getSystemUiVisibility();
            if (isPortrait) {
                visibility |= View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR;
            } else {
                visibility &= ~View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR;
            }
            decorView.setSystemUiVisibility(visibility);
            // set navigation bar
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setNavigationBarColor(ContextCompat.getColor(activity, color));
        }
    }

    public static boolean setStatusBarDarkMode(@Nullable Activity activity, boolean darkMode) {
        if(activity == null){
            return false;
        }
        // MIUI version 4 or later is checked before Meizu. Any other ROM gets false and no change.
        if (RomUtils.getMiuiVersion() >= 4) {
            return setMiuiDarkStatusBar(activity, darkMode);
        } else if (RomUtils.isMeizu()) {
            return setMeizuDarkStatusBar(activity, darkMode);
        }
        return false;
    }

    public static boolean setTranslucentStatus(@Nullable Activity activity, boolean on) {
        if (activity == null) {
            return false;
        }
        Window win = activity.getWindow();
        if (win == null) {
            return false;
        }
        // When on is true this is the reverse of renderStatueBarByColorInt: translucent status is
        // turned on and system bar backgrounds are turned off. Otherwise translucent status is
        // turned off.
        win.setFlags(
                on ? WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS : 0,
                WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        // Turning translucency off leaves the system bar background flag as it was.
        if (on) {
            win.clearFlags(
                    WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        }
        // True whenever a window exists, whatever the previous flags were.
        return true;
    }


    public static int getStatusBarHeight(@NonNull Context context) {
        try {
            Resources res = context.getResources();
            // Looks up the platform's status_bar_height dimension by name. An id of 0 means it was
            // not found.
            int resourceId = res.getIdentifier("status_bar_height", "dimen", "android");
            if (resourceId > 0) {
                return res.getDimensionPixelSize(resourceId);
            }
        } catch (Exception e) {
            ZmExceptionDumpUtils.throwThrowable(e);
        }
        // Falls back to 25dp, converted by ZmUIUtils, when the lookup fails. Exceptions are only
        // logged.
        return ZmUIUtils.dip2px(context, 25.0f);
    }
}
