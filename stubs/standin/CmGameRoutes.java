/*
 * Stand-in for the mini-game SDK's server (com.cmcm.cmgame): the catalogue files and the H5 game
 * page from data/cmgame (GET /cmgame/<app id>/<file>, "{host}" in them becomes this server), the
 * user session token (POST /cmgame/token/user, signed) and the channel game token (POST
 * /cmgame/token/game). Tokens live in memory while the server runs.
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

final class CmGameRoutes {
    private static final File DATA = new File("stubs/standin/data/cmgame");
    private static final Map<String, Long> uidByToken = new ConcurrentHashMap<>();
    private static final AtomicLong lastUid = new AtomicLong(100000);

    static void register(StandInServer server) {
        server.route("/cmgame/token/user", CmGameRoutes::userToken);
        server.route("/cmgame/token/game", CmGameRoutes::gameToken);
        server.route("/cmgame/", CmGameRoutes::file);
    }

    /** Body {"common":{…}} signed with X-Md5-Secret; answers resp_common and the user beside it. */
    private static void userToken(StandInServer.Request request, HttpExchange exchange) throws IOException {
        JsonObject common = JsonParser.parseString(request.body).getAsJsonObject().getAsJsonObject("common");
        String accessKey = request.header("X-Access-Key");
        JsonObject answer = new JsonObject();
        JsonObject resp = new JsonObject();
        answer.add("resp_common", resp);
        resp.addProperty("request_id", UUID.randomUUID().toString());
        resp.addProperty("retry_ms", "0");
        resp.addProperty("echo_token", common.get("echo_token").getAsString());
        if (!md5(request.body).equals(request.header("X-Md5-Secret"))) {
            resp.addProperty("ret", 1);
            resp.addProperty("msg", "X-Md5-Secret does not match the body");
        } else if (accessKey == null || !accessKey.split(":")[0].equals(string(common.get("app_id")))) {
            resp.addProperty("ret", 1);
            resp.addProperty("msg", "X-Access-Key does not match app_id");
        } else {
            String oldToken = string(common.get("token"));
            Long uid = oldToken == null ? null : uidByToken.get(oldToken);
            boolean newUser = uid == null;
            if (newUser) {
                uid = lastUid.incrementAndGet();
            }
            String token = UUID.randomUUID().toString().replace("-", "");
            uidByToken.put(token, uid);
            resp.addProperty("ret", 0);
            resp.addProperty("msg", "");
            answer.addProperty("uid", uid);
            answer.addProperty("token", token);
            answer.addProperty("username", "游客" + uid);
            answer.addProperty("is_new_user", newUser ? 1 : 0);
            answer.addProperty("is_tourist", 1);
        }
        StandInServer.json(exchange, 200, answer.toString());
    }

    /** Body {"token":…,"channel_id":[…],"app_id":…}: a game token per channel for a known session token. */
    private static void gameToken(StandInServer.Request request, HttpExchange exchange) throws IOException {
        JsonObject body = JsonParser.parseString(request.body).getAsJsonObject();
        JsonObject answer = new JsonObject();
        String token = string(body.get("token"));
        if (token == null || !uidByToken.containsKey(token)) {
            answer.addProperty("ret", 1);
            answer.addProperty("msg", "unknown token");
        } else {
            JsonObject data = new JsonObject();
            JsonArray channels = body.getAsJsonArray("channel_id");
            for (JsonElement channel : channels) {
                JsonObject gameToken = new JsonObject();
                gameToken.addProperty("game_token", UUID.randomUUID().toString().replace("-", ""));
                gameToken.addProperty("expire_time", System.currentTimeMillis() / 1000 + 7 * 24 * 3600);
                data.add(channel.getAsString(), gameToken);
            }
            answer.addProperty("ret", 0);
            answer.addProperty("msg", "");
            answer.add("data", data);
        }
        StandInServer.json(exchange, 200, answer.toString());
    }

    private static void file(StandInServer.Request request, HttpExchange exchange) throws IOException {
        File file = new File(DATA, request.path.substring(request.path.lastIndexOf('/') + 1));
        if (!file.isFile()) {
            StandInServer.json(exchange, 404, "{\"code\":404}");
            return;
        }
        byte[] bytes = Files.readAllBytes(file.toPath());
        String name = file.getName();
        String type = name.endsWith(".png") ? "image/png" : name.endsWith(".html") ? "text/html" : "application/json";
        if (!name.endsWith(".png")) {
            bytes = new String(bytes, StandardCharsets.UTF_8).replace("{host}", "http://" + request.header("Host"))
                    .getBytes(StandardCharsets.UTF_8);
            type += "; charset=utf-8";
        }
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static String string(JsonElement element) {
        return element == null || element.isJsonNull() ? null : element.getAsString();
    }

    private static String md5(String text) {
        try {
            byte[] sum = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            return String.format("%032x", new BigInteger(1, sum));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
