// Stand-in for the LeanCloud realtime (IM) SDK's LCIMConversation, which Maven Central does not serve.
// Sending, joining and quitting go through the LeanCloud stand-in server's IM relay (see LCIMRelay).
package cn.leancloud.im.v2;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import cn.leancloud.im.v2.callback.LCIMConversationCallback;
import cn.leancloud.im.v2.callback.LCIMConversationMemberCountCallback;
import cn.leancloud.im.v2.messages.LCIMTextMessage;

public class LCIMConversation {
    private final LCIMClient client;
    private final String conversationId;
    volatile String name;
    volatile List<String> members = new ArrayList<>();
    volatile boolean isTransient;
    volatile Map<String, Object> attributes;

    LCIMConversation(LCIMClient client, String conversationId) {
        this.client = client;
        this.conversationId = conversationId;
    }

    public String getConversationId() { return conversationId; }

    public String getName() { return name; }

    public List<String> getMembers() { return new ArrayList<>(members); }

    public boolean isTransient() { return isTransient; }

    public Object getAttribute(String key) { return attributes == null ? null : attributes.get(key); }

    public LCIMClient getClient() { return client; }

    public void sendMessage(LCIMMessage message, LCIMConversationCallback callback) {
        sendMessage(message, null, callback);
    }

    public void sendMessage(LCIMMessage message, LCIMMessageOption option, LCIMConversationCallback callback) {
        if (client.currentStatus() != LCIMClient.LCIMClientStatus.LCIMClientStatusOpened) {
            LCIMRelay.onMain(() -> callback.done(new LCIMException(4103, "IM client is not open")));
            return;
        }
        // The message id and timestamp are made here on the device. In the LeanCloud SDK, the
        // server's acknowledgement of the send assigns both.
        message.setMessageId(UUID.randomUUID().toString().replace("-", "").substring(0, 20));
        message.setFrom(client.getClientId());
        message.setConversationId(conversationId);
        message.setTimestamp(System.currentTimeMillis());
        JsonObject m = new JsonObject();
        // Every message goes out with type -1, which is the LeanCloud SDK's text type, and only an
        // LCIMTextMessage adds its text and attrs. The SDK itself sends each message class with
        // its own type and content.
        m.addProperty("type", -1);
        if (message instanceof LCIMTextMessage) {
            LCIMTextMessage text = (LCIMTextMessage) message;
            m.addProperty("text", text.getText());
            if (text.getAttrs() != null) m.add("attrs", LCIMRelay.gson.toJsonTree(text.getAttrs()));
        }
        m.addProperty("id", message.getMessageId());
        m.addProperty("timestamp", message.getTimestamp());
        JsonObject body = new JsonObject();
        body.addProperty("from", client.getClientId());
        body.addProperty("conversation", conversationId);
        body.add("members", LCIMRelay.toArray(members));
        body.addProperty("name", name);
        body.addProperty("transient", isTransient);
        body.add("message", m);
        LCIMRelay.executor.execute(() -> {
            LCIMException error = null;
            try {
                LCIMRelay.post("send", body);
            } catch (Exception e) {
                error = LCIMRelay.error(e);
            }
            LCIMException e = error;
            if (callback != null) LCIMRelay.onMain(() -> callback.done(e));
        });
    }

    public void join(LCIMConversationCallback callback) {
        membership("conversation/join", callback);
    }

    public void quit(LCIMConversationCallback callback) {
        membership("conversation/quit", callback);
    }

    private void membership(String path, LCIMConversationCallback callback) {
        JsonObject body = new JsonObject();
        body.addProperty("id", conversationId);
        body.addProperty("client", client.getClientId());
        LCIMRelay.executor.execute(() -> {
            LCIMException error = null;
            try {
                JsonObject r = LCIMRelay.post(path, body);
                r.addProperty("id", conversationId);
                client.conversationFromJson(r);
            } catch (Exception e) {
                error = LCIMRelay.error(e);
            }
            LCIMException e = error;
            if (callback != null) LCIMRelay.onMain(() -> callback.done(e));
        });
    }

    public void getMemberCount(LCIMConversationMemberCountCallback callback) {
        LCIMRelay.executor.execute(() -> {
            Integer count = null;
            LCIMException error = null;
            try {
                JsonObject r = LCIMRelay.get("conversation?id=" + LCIMRelay.encode(conversationId), 15000);
                r.addProperty("id", conversationId);
                count = client.conversationFromJson(r).members.size();
            } catch (Exception e) {
                error = LCIMRelay.error(e);
            }
            Integer c = count;
            LCIMException e = error;
            LCIMRelay.onMain(() -> callback.done(c, e));
        });
    }
}
