// Stand-in for the LeanCloud realtime (IM) SDK class of the same name, which Maven Central does not serve.
package cn.leancloud.im.v2;

import java.util.List;

/** Receives membership changes of the conversations of an open client. */
public abstract class LCIMConversationEventHandler {
    public void onMemberLeft(LCIMClient client, LCIMConversation conversation, List<String> members, String kickedBy) {}

    public void onMemberJoined(LCIMClient client, LCIMConversation conversation, List<String> members, String invitedBy) {}

    public void onKicked(LCIMClient client, LCIMConversation conversation, String kickedBy) {}

    public void onInvited(LCIMClient client, LCIMConversation conversation, String operator) {}
}
