// Stand-in for the LeanCloud realtime (IM) SDK's LCIMConversationsQuery, which Maven Central does not
// serve. The conditions go to the LeanCloud stand-in server's IM relay (see LCIMRelay).
package cn.leancloud.im.v2;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

import cn.leancloud.im.v2.callback.LCIMConversationQueryCallback;

public class LCIMConversationsQuery {
    private final LCIMClient client;
    private final JsonObject where = new JsonObject();

    LCIMConversationsQuery(LCIMClient client, boolean chatRooms) {
        this.client = client;
        if (chatRooms) where.addProperty("tr", true);
    }

    public LCIMConversationsQuery whereEqualTo(String key, Object value) {
        where.add(key, LCIMRelay.gson.toJsonTree(value));
        return this;
    }

    public void findInBackground(LCIMConversationQueryCallback callback) {
        String query = "conversations?where=" + LCIMRelay.encode(where.toString());
        LCIMRelay.executor.execute(() -> {
            List<LCIMConversation> results = null;
            LCIMException error = null;
            try {
                JsonObject r = LCIMRelay.get(query, 15000);
                results = new ArrayList<>();
                if (r.has("results")) {
                    for (JsonElement e : r.getAsJsonArray("results")) results.add(client.conversationFromJson(e.getAsJsonObject()));
                }
            } catch (Exception e) {
                error = LCIMRelay.error(e);
            }
            List<LCIMConversation> list = results;
            LCIMException e = error;
            LCIMRelay.onMain(() -> callback.done(list, e));
        });
    }
}
