// Stand-in for the LeanCloud Android push SDK's cn.leancloud.push.PushService, which Maven Central does
// not serve. It keeps the settings the app makes; no push channel exists on this machine.
package cn.leancloud.push;

import android.app.Activity;
import android.content.Context;

public class PushService {
    private static String defaultChannelId;
    private static int notificationIcon;
    private static Class<? extends Activity> defaultPushCallback;

    public static void setDefaultChannelId(Context context, String channelId) {
        defaultChannelId = channelId;
    }

    public static void setNotificationIcon(int icon) {
        notificationIcon = icon;
    }

    @Deprecated
    public static void setDefaultPushCallback(Context context, Class<? extends Activity> cls) {
        defaultPushCallback = cls;
    }

    public static String getDefaultChannelId() { return defaultChannelId; }

    public static int getNotificationIcon() { return notificationIcon; }

    public static Class<? extends Activity> getDefaultPushCallback() { return defaultPushCallback; }
}
