// Stand-in for the LeanCloud realtime (IM) SDK class of the same name, which Maven Central does not serve.
package cn.leancloud.im.v2;

/** Receives the messages of every conversation of an open client (registered as the default handler). */
public class LCIMMessageHandler {
    public void onMessage(LCIMMessage message, LCIMConversation conversation, LCIMClient client) {}

    public void onMessageReceipt(LCIMMessage message, LCIMConversation conversation, LCIMClient client) {}
}
