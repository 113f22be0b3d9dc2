// Stand-in transport for the LeanCloud realtime (IM) SDK, which Maven Central does not serve. Instead of
// the LeanCloud RTM websocket, the stand-in IM classes relay through the LeanCloud stand-in server, at the
// URL the app gave LeanCloud.initialize (the RTM endpoint), over plain HTTP with JSON:
//   POST /1.1/im/relay/open    {"client", "tag", "session"}            -> {"seq": last seq this client acknowledged}
//   POST /1.1/im/relay/close   {"client", "session"}
//   POST /1.1/im/relay/send    {"from", "conversation", "members", "name", "transient",
//                               "message": {"type": -1, "text", "attrs", "id", "timestamp"}} -> {"seq"}
//        recipients: the conversation's stored members (for a chat room: those joined) plus "members", less "from"
//   GET  /1.1/im/relay/receive?client=ID&session=S&after=SEQ&wait=MS  (long poll; "after" acknowledges)
//        -> {"messages": [{"seq", "from", "conversation", "members", "name", "transient", "message"}]}
//           or {"offline": 4111} once another session with the same tag has opened this client
//   GET  /1.1/im/relay/online?clients=a,b                              -> {"online": [ids]}
//   POST /1.1/im/relay/conversation {"client", "members", "name", "unique", "transient", "attrs"} -> conversation
//   POST /1.1/im/relay/conversation/join|quit {"id", "client"}        -> conversation
//   GET  /1.1/im/relay/conversation?id=ID                              -> conversation
//   GET  /1.1/im/relay/conversations?where={"objectId"|"name"|"tr": value}  -> {"results": [conversation]}
//   a conversation: {"id", "name", "members": [ids], "transient": bool, "attrs": {}}
package cn.leancloud.im.v2;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import cn.leancloud.core.AppRouter;
import cn.leancloud.core.LeanCloud;
import cn.leancloud.core.LeanService;

final class LCIMRelay {
    static final Gson gson = new Gson();
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());
    static final ExecutorService executor = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "LCIMRelay");
        t.setDaemon(true);
        return t;
    });

    private LCIMRelay() {}

    static void onMain(Runnable r) {
        mainHandler.post(r);
    }

    static String baseUrl() {
        String url = AppRouter.getInstance().getEndpoint(LeanCloud.getApplicationId(), LeanService.RTM).blockingFirst();
        if (url == null || url.isEmpty()) throw new IllegalStateException("LeanCloud is not initialised with a server URL");
        if (!url.startsWith("http")) url = "https://" + url;
        while (url.endsWith("/")) url = url.substring(0, url.length() - 1);
        return url + "/1.1/im/relay/";
    }

    static String encode(String s) {
        try {
            return URLEncoder.encode(s, "UTF-8");
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    static JsonObject post(String path, JsonObject body) throws IOException {
        return request("POST", path, body, 15000);
    }

    static JsonObject get(String pathAndQuery, int readTimeoutMs) throws IOException {
        return request("GET", pathAndQuery, null, readTimeoutMs);
    }

    private static JsonObject request(String method, String path, JsonObject body, int readTimeoutMs) throws IOException {
        HttpURLConnection c = (HttpURLConnection) new URL(baseUrl() + path).openConnection();
        try {
            c.setRequestMethod(method);
            c.setConnectTimeout(10000);
            c.setReadTimeout(readTimeoutMs);
            c.setRequestProperty("X-LC-Id", LeanCloud.getApplicationId());
            c.setRequestProperty("X-LC-Key", LeanCloud.getApplicationKey());
            if (body != null) {
                c.setDoOutput(true);
                c.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                try (OutputStream os = c.getOutputStream()) {
                    os.write(body.toString().getBytes(StandardCharsets.UTF_8));
                }
            }
            int code = c.getResponseCode();
            InputStream in = code < 400 ? c.getInputStream() : c.getErrorStream();
            String text = "";
            if (in != null) {
                try (InputStream is = in) {
                    ByteArrayOutputStream bos = new ByteArrayOutputStream();
                    byte[] buf = new byte[8192];
                    int n;
                    while ((n = is.read(buf)) > 0) bos.write(buf, 0, n);
                    text = bos.toString("UTF-8");
                }
            }
            if (code >= 400) throw new IOException("IM relay " + path + ": HTTP " + code + " " + text);
            JsonElement e = text.isEmpty() ? null : JsonParser.parseString(text);
            return e != null && e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
        } finally {
            c.disconnect();
        }
    }

    static JsonArray toArray(List<String> ids) {
        JsonArray a = new JsonArray();
        if (ids != null) for (String id : ids) a.add(id);
        return a;
    }

    static List<String> stringList(JsonElement e) {
        List<String> out = new ArrayList<>();
        if (e != null && e.isJsonArray()) for (JsonElement x : e.getAsJsonArray()) out.add(x.getAsString());
        return out;
    }

    static Map<String, Object> objectMap(JsonElement e) {
        if (e == null || !e.isJsonObject()) return null;
        return gson.fromJson(e, new TypeToken<LinkedHashMap<String, Object>>() {}.getType());
    }

    static String string(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    static LCIMException error(Exception e) {
        return e instanceof LCIMException ? (LCIMException) e : new LCIMException(e);
    }
}
