// Stand-in for the LeanCloud realtime (IM) SDK class of the same name, which Maven Central does not serve.
package cn.leancloud.im.v2;

public class LCIMMessageManager {
    private static LCIMMessageHandler defaultMessageHandler;
    private static LCIMConversationEventHandler conversationEventHandler;

    public static void registerDefaultMessageHandler(LCIMMessageHandler handler) {
        defaultMessageHandler = handler;
    }

    public static void unregisterDefaultMessageHandler(LCIMMessageHandler handler) {
        if (defaultMessageHandler == handler) defaultMessageHandler = null;
    }

    public static void setConversationEventHandler(LCIMConversationEventHandler handler) {
        conversationEventHandler = handler;
    }

    static LCIMMessageHandler getDefaultMessageHandler() { return defaultMessageHandler; }

    static LCIMConversationEventHandler getConversationEventHandler() { return conversationEventHandler; }
}
