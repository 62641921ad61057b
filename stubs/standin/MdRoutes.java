/*
 * Stand-in for the task-wall server of the mdsdk SDK (com.drabevia.sdk.mdsdk): routes in the form
 * /md/index.php?s=/api/..., task lists from stubs/standin/data/mdsdk, each app's (cid) task state
 * (apply, complete, cancel) and reward records, and the reports, whose sign it decodes (Base64 of UTF-8).
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public final class MdRoutes {
    private static final String DATA = "stubs/standin/data/mdsdk/";
    /** cid/task id: the time of the apply in Unix seconds, or -1 once completed. */
    private static final Map<String, Long> applied = new ConcurrentHashMap<>();
    private static final Set<String> rewarded = ConcurrentHashMap.newKeySet();

    static void register(StandInServer server) {
        server.route("/md/", (request, exchange) -> StandInServer.json(exchange, 200, answer(request)));
    }

    private static String answer(StandInServer.Request request) throws IOException {
        String api = String.valueOf(request.param("s"));
        switch (api) {
            case "/api/sdk/init":
                JsonObject init = read("init.json").getAsJsonObject();
                init.addProperty("token", "tk" + Integer.toHexString((request.param("appid") + "/" + request.param("reserved")).hashCode()));
                return answer(1, "", init);
            case "/api/ads/list":
                return page(request, "1".equals(request.param("classify")) ? "sign.json" : "ads.json");
            case "/api/aso/list":
                return answer(1, "", marketTasks(request.param("cid")));
            case "/api/wechat/list":
                return answer(1, "", read("wechat.json"));
            case "/api/aso/apply":
            case "/api/aso/complete":
            case "/api/aso/cancel":
                return taskAction(api.substring(9), request);
            case "/api/ads/addrecord":
                Map<String, String> sign = sign(request);
                boolean first = rewarded.add(sign.get("cid") + "/" + sign.get("applinkid") + "/" + sign.get("package"));
                return first ? answer(1, "", null) : answer(0, "该任务奖励已领取", null);
            case "/api/ads/monitor":
            case "/api/aso/monitor":
                return answer(1, "", null);
            default:
                return answer(0, "no such api: " + api, null);
        }
    }

    /** page from 1 and size; a page before the first is refused, one past the last is empty. */
    private static String page(StandInServer.Request request, String file) throws IOException {
        int page = Integer.parseInt(request.param("page"));
        int size = Integer.parseInt(request.param("size"));
        if (page < 1 || size < 1) {
            return answer(0, "参数错误", null);
        }
        JsonArray all = read(file).getAsJsonArray();
        JsonArray found = new JsonArray();
        for (int i = (page - 1) * size; i < Math.min(all.size(), page * size); i++) {
            found.add(all.get(i));
        }
        return answer(1, "", found);
    }

    /** The market tasks with this app's state: status 1 and lastapplytime once applied, 2 once completed. */
    private static JsonArray marketTasks(String cid) throws IOException {
        JsonArray tasks = read("market.json").getAsJsonArray();
        for (JsonElement task : tasks) {
            Long time = applied.get(cid + "/" + task.getAsJsonObject().get("id").getAsString());
            task.getAsJsonObject().addProperty("status", time == null ? 0 : time < 0 ? 2 : 1);
            task.getAsJsonObject().addProperty("lastapplytime", time == null || time < 0 ? 0 : time);
        }
        return tasks;
    }

    private static String taskAction(String action, StandInServer.Request request) throws IOException {
        String id = request.param("id");
        String key = request.param("cid") + "/" + id;
        boolean known = false;
        for (JsonElement task : read("market.json").getAsJsonArray()) {
            known |= task.getAsJsonObject().get("id").getAsString().equals(id);
        }
        if (!known) {
            return answer(0, "任务不存在", null);
        }
        if (action.equals("apply")) {
            applied.put(key, System.currentTimeMillis() / 1000);
        } else if (!applied.containsKey(key)) {
            return answer(0, "任务未申请", null);
        } else if (action.equals("complete")) {
            applied.put(key, -1L);
        } else {
            applied.remove(key);
        }
        return answer(1, "", null);
    }

    /** The fields of a report's sign: cid, applinkid, status, time, package, from, msg, is_qiandao, extra. */
    public static Map<String, String> sign(StandInServer.Request request) {
        String plain = new String(Base64.getDecoder().decode(request.param("sign")), StandardCharsets.UTF_8);
        int extra = plain.indexOf("&extra=");
        Map<String, String> fields = new LinkedHashMap<>();
        for (String pair : plain.substring(0, extra).split("&")) {
            fields.put(pair.substring(0, pair.indexOf('=')), pair.substring(pair.indexOf('=') + 1));
        }
        fields.put("extra", plain.substring(extra + 7));
        return fields;
    }

    private static JsonElement read(String file) throws IOException {
        return JsonParser.parseString(new String(Files.readAllBytes(Paths.get(DATA + file)), StandardCharsets.UTF_8));
    }

    private static String answer(int code, String msg, JsonElement data) {
        JsonObject body = new JsonObject();
        body.addProperty("code", code);
        body.addProperty("msg", msg);
        if (data != null) {
            body.add("data", data);
        }
        return body.toString();
    }
}
