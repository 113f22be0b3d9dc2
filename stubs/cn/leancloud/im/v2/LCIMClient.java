// Stand-in for the LeanCloud realtime (IM) SDK's LCIMClient, which Maven Central does not serve. It talks
// to the LeanCloud stand-in server's IM relay (see LCIMRelay): open/close mark presence, a background
// long poll receives the messages and hands each to the default message handler on the main looper.
package cn.leancloud.im.v2;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import cn.leancloud.im.v2.callback.LCIMClientCallback;
import cn.leancloud.im.v2.callback.LCIMClientStatusCallback;
import cn.leancloud.im.v2.callback.LCIMConversationCreatedCallback;
import cn.leancloud.im.v2.messages.LCIMTextMessage;

public class LCIMClient {
    public enum LCIMClientStatus { LCIMClientStatusNone, LCIMClientStatusOpened, LCIMClientStatusPaused }

    private static final int POLL_WAIT_MS = 20000;
    private static final Map<String, LCIMClient> clients = new ConcurrentHashMap<>();
    private static volatile LCIMClientEventHandler clientEventHandler;

    private final String clientId;
    private final String tag;
    private final String session = UUID.randomUUID().toString();
    private final Map<String, LCIMConversation> conversations = new ConcurrentHashMap<>();
    private volatile LCIMClientStatus status = LCIMClientStatus.LCIMClientStatusNone;
    private volatile Thread poller;
    private volatile long lastSeq = 0;

    private LCIMClient(String clientId, String tag) {
        this.clientId = clientId;
        this.tag = tag;
    }

    public static LCIMClient getInstance(String clientId) {
        return getInstance(clientId, null);
    }

    public static LCIMClient getInstance(String clientId, String tag) {
        return clients.computeIfAbsent(clientId, id -> new LCIMClient(id, tag));
    }

    public static void setClientEventHandler(LCIMClientEventHandler handler) {
        clientEventHandler = handler;
    }

    public String getClientId() { return clientId; }

    public String getTag() { return tag; }

    public void getClientStatus(LCIMClientStatusCallback callback) {
        LCIMClientStatus s = status;
        LCIMRelay.onMain(() -> callback.done(s));
    }

    LCIMClientStatus currentStatus() { return status; }

    public void open(LCIMClientCallback callback) {
        LCIMRelay.executor.execute(() -> {
            LCIMException error = null;
            try {
                if (status != LCIMClientStatus.LCIMClientStatusOpened) {
                    JsonObject body = new JsonObject();
                    body.addProperty("client", clientId);
                    body.addProperty("tag", tag);
                    body.addProperty("session", session);
                    JsonObject r = LCIMRelay.post("open", body);
                    if (r.has("seq")) lastSeq = Math.max(lastSeq, r.get("seq").getAsLong());
                    clients.put(clientId, this);
                    status = LCIMClientStatus.LCIMClientStatusOpened;
                    startPolling();
                }
            } catch (Exception e) {
                error = LCIMRelay.error(e);
            }
            LCIMException e = error;
            if (callback != null) LCIMRelay.onMain(() -> callback.done(this, e));
        });
    }

    public void close(LCIMClientCallback callback) {
        status = LCIMClientStatus.LCIMClientStatusNone;
        Thread t = poller;
        poller = null;
        if (t != null) t.interrupt();
        clients.remove(clientId, this);
        LCIMRelay.executor.execute(() -> {
            LCIMException error = null;
            try {
                JsonObject body = new JsonObject();
                body.addProperty("client", clientId);
                body.addProperty("session", session);
                LCIMRelay.post("close", body);
            } catch (Exception e) {
                error = LCIMRelay.error(e);
            }
            LCIMException e = error;
            if (callback != null) LCIMRelay.onMain(() -> callback.done(this, e));
        });
    }

    public void createConversation(List<String> members, String name, Map<String, Object> attributes,
                                   boolean isTransient, boolean isUnique, LCIMConversationCreatedCallback callback) {
        LCIMRelay.executor.execute(() -> {
            LCIMConversation conversation = null;
            LCIMException error = null;
            try {
                LinkedHashSet<String> all = new LinkedHashSet<>();
                all.add(clientId);
                if (members != null) all.addAll(members);
                JsonObject body = new JsonObject();
                body.addProperty("client", clientId);
                body.add("members", LCIMRelay.toArray(new ArrayList<>(all)));
                body.addProperty("name", name);
                body.addProperty("unique", isUnique);
                body.addProperty("transient", isTransient);
                if (attributes != null) body.add("attrs", LCIMRelay.gson.toJsonTree(attributes));
                JsonObject r = LCIMRelay.post("conversation", body);
                // The relay may answer with the id alone: the rest is what was asked for.
                for (String key : new String[]{"members", "name", "transient", "attrs"}) {
                    if (!r.has(key) && body.has(key)) r.add(key, body.get(key));
                }
                conversation = conversationFromJson(r);
            } catch (Exception e) {
                error = LCIMRelay.error(e);
            }
            LCIMConversation c = conversation;
            LCIMException e = error;
            LCIMRelay.onMain(() -> callback.done(c, e));
        });
    }

    public void createChatRoom(String name, Map<String, Object> attributes, LCIMConversationCreatedCallback callback) {
        createConversation(null, name, attributes, true, false, callback);
    }

    public LCIMConversationsQuery getChatRoomQuery() {
        return new LCIMConversationsQuery(this, true);
    }

    public LCIMConversationsQuery getConversationsQuery() {
        return new LCIMConversationsQuery(this, false);
    }

    /** The conversation with the id in o, made or refreshed from the fields o holds. */
    LCIMConversation conversationFromJson(JsonObject o) throws LCIMException {
        String id = LCIMRelay.string(o, "id");
        if (id == null) id = LCIMRelay.string(o, "conversation");
        if (id == null) throw new LCIMException(4301, "IM relay answered without a conversation id");
        LCIMConversation c = conversations.computeIfAbsent(id, k -> new LCIMConversation(this, k));
        if (o.has("name") && !o.get("name").isJsonNull()) c.name = o.get("name").getAsString();
        if (o.has("members") && o.get("members").isJsonArray()) c.members = LCIMRelay.stringList(o.get("members"));
        if (o.has("transient") && !o.get("transient").isJsonNull()) c.isTransient = o.get("transient").getAsBoolean();
        if (o.has("attrs") && o.get("attrs").isJsonObject()) c.attributes = LCIMRelay.objectMap(o.get("attrs"));
        return c;
    }

    private void startPolling() {
        Thread t = new Thread(this::pollLoop, "LCIMClient-" + clientId);
        t.setDaemon(true);
        poller = t;
        t.start();
    }

    /**
     * The LeanCloud SDK receives messages over a WebSocket to its realtime service. Here, each
     * wait is an HTTP request to the relay lasting up to POLL_WAIT_MS, retried 2 s after a
     * failure.
     */
    private void pollLoop() {
        Thread self = Thread.currentThread();
        while (poller == self) {
            try {
                JsonObject r = LCIMRelay.get("receive?client=" + LCIMRelay.encode(clientId) + "&session=" + LCIMRelay.encode(session)
                        + "&after=" + lastSeq + "&wait=" + POLL_WAIT_MS, POLL_WAIT_MS + 15000);
                if (poller != self) return;
                if (status == LCIMClientStatus.LCIMClientStatusPaused) {
                    status = LCIMClientStatus.LCIMClientStatusOpened;
                    LCIMClientEventHandler h = clientEventHandler;
                    if (h != null) LCIMRelay.onMain(() -> h.onConnectionResume(this));
                }
                if (r.has("offline")) {
                    int code = r.get("offline").getAsInt();
                    poller = null;
                    status = LCIMClientStatus.LCIMClientStatusNone;
                    clients.remove(clientId, this);
                    LCIMClientEventHandler h = clientEventHandler;
                    if (h != null) LCIMRelay.onMain(() -> h.onClientOffline(this, code));
                    return;
                }
                if (r.has("messages")) {
                    for (JsonElement e : r.getAsJsonArray("messages")) deliver(e.getAsJsonObject());
                }
            } catch (IOException | RuntimeException e) {
                if (poller != self) return;
                if (status == LCIMClientStatus.LCIMClientStatusOpened) {
                    status = LCIMClientStatus.LCIMClientStatusPaused;
                    LCIMClientEventHandler h = clientEventHandler;
                    if (h != null) LCIMRelay.onMain(() -> h.onConnectionPaused(this));
                }
                try {
                    Thread.sleep(2000);
                } catch (InterruptedException ie) {
                    return;
                }
            }
        }
    }

    private void deliver(JsonObject entry) {
        if (entry.has("seq")) lastSeq = Math.max(lastSeq, entry.get("seq").getAsLong());
        String from = LCIMRelay.string(entry, "from");
        if (clientId.equals(from)) return;
        LCIMConversation conversation;
        try {
            conversation = conversationFromJson(entry);
        } catch (LCIMException e) {
            return; // an entry without a conversation
        }
        JsonObject m = entry.has("message") && entry.get("message").isJsonObject() ? entry.getAsJsonObject("message") : new JsonObject();
        LCIMTextMessage message = new LCIMTextMessage();
        message.setText(LCIMRelay.string(m, "text"));
        message.setAttrs(LCIMRelay.objectMap(m.get("attrs")));
        message.setMessageId(LCIMRelay.string(m, "id"));
        message.setTimestamp(m.has("timestamp") ? m.get("timestamp").getAsLong() : System.currentTimeMillis());
        message.setFrom(from);
        message.setConversationId(conversation.getConversationId());
        LCIMRelay.onMain(() -> {
            LCIMMessageHandler handler = LCIMMessageManager.getDefaultMessageHandler();
            if (handler != null) handler.onMessage(message, conversation, this);
        });
    }
}
