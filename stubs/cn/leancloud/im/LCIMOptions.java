// Stand-in for the LeanCloud realtime (IM) SDK class of the same name, which Maven Central does not serve.
package cn.leancloud.im;

public class LCIMOptions {
    private static final LCIMOptions globalOptions = new LCIMOptions();

    private boolean unreadNotificationEnabled = false;

    public static LCIMOptions getGlobalOptions() { return globalOptions; }

    public boolean isUnreadNotificationEnabled() { return unreadNotificationEnabled; }
    public void setUnreadNotificationEnabled(boolean enabled) { this.unreadNotificationEnabled = enabled; }
}
