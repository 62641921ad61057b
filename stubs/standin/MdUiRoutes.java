/*
 * Stand-in for the task-wall server of the mduisdk SDK (its MDUI_SDK_HOST, under /mdui/). Serves
 * the config and the task lists from stubs/standin/data/mduisdk and keeps, per user (cuid), the
 * market task applied for, the finished tasks and the signed sign tasks. Answers are JSON
 * {"code":1 done or 0,"msg","data"}; a report that finishes a task answers "finish":1 with the
 * common list after it.
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

final class MdUiRoutes {
    private static final String DATA = "stubs/standin/data/mduisdk/";
    /** The running market task of each user: its id and when it was applied for (epoch seconds). */
    private static final Map<String, String[]> running = new ConcurrentHashMap<>();
    /** "user/id" of finished tasks, "user/sign/id" of signed sign tasks. */
    private static final Set<String> done = ConcurrentHashMap.newKeySet();

    static void register(StandInServer server) {
        server.route("/mdui/", MdUiRoutes::handle);
    }

    private static void handle(StandInServer.Request request, HttpExchange exchange) throws IOException {
        String path = request.path.substring("/mdui/".length());
        String user = request.param("cuid");
        String id = request.param("id");
        if (path.equals("cpl")) {
            page(exchange, id);
        } else if (path.equals("init")) {
            answer(exchange, 1, "", read("init.json"));
        } else if (user == null || user.isEmpty()) {
            answer(exchange, 0, "请先登录", null);
        } else if (path.equals("list")) {
            JsonArray tasks = "2".equals(request.param("type")) ? signTasks(user) : commonTasks(user);
            int size = Integer.parseInt(request.param("size"));
            int from = (Integer.parseInt(request.param("page")) - 1) * size;
            JsonArray page = new JsonArray();
            for (int i = from; i < Math.min(from + size, tasks.size()); i++) {
                page.add(tasks.get(i));
            }
            answer(exchange, 1, "", page);
        } else if (path.equals("aso/list")) {
            answer(exchange, 1, "", marketTasks(user));
        } else if (path.startsWith("aso/")) {
            marketAction(exchange, path.substring(4), user, find(read("aso.json").getAsJsonArray(), id));
        } else if (path.equals("report")) {
            report(exchange, request, user, id);
        } else if (path.equals("sign")) {
            JsonObject task = find(signTasks(user), id);
            if (!LocalDate.now().toString().equals(task.get("date").getAsString())) {
                answer(exchange, 0, "签到时间还没到", null);
            } else if (!done.add(user + "/sign/" + id)) {
                answer(exchange, 0, "今天已经签到过了", null);
            } else {
                answer(exchange, 1, "签到成功，获得" + coins(task) + "金币", null);
            }
        } else if (path.equals("reward")) {
            boolean finished = done.contains(user + "/" + id);
            answer(exchange, finished ? 1 : 0, finished ? "恭喜获得" + coins(find(commonTasks(user), id)) + "金币" : "任务还未完成", null);
        } else if (path.equals("wechat/list")) {
            answer(exchange, 1, "", read("wechat.json"));
        } else if (path.equals("wechat/status")) {
            JsonObject task = find(read("wechat.json").getAsJsonArray(), id);
            boolean finished = task.has("status") && task.get("status").getAsInt() == 2;
            answer(exchange, finished ? 1 : 0, finished ? "任务已完成，获得" + coins(task) + "金币" : "任务还未完成", null);
        } else {
            answer(exchange, 0, "没有这个接口", null);
        }
    }

    /** Applies for, completes or cancels a market task; a user has one running at a time. */
    private static void marketAction(HttpExchange exchange, String action, String user, JsonObject task) throws IOException {
        String id = task.get("id").getAsString();
        String[] run = running.get(user);
        boolean mine = run != null && run[0].equals(id);
        long now = System.currentTimeMillis() / 1000;
        if (action.equals("apply")) {
            if (done.contains(user + "/" + id)) {
                answer(exchange, 0, "任务已完成", null);
            } else {
                running.put(user, new String[]{id, String.valueOf(now)});
                answer(exchange, 1, "任务申请成功", null);
            }
        } else if (!mine) {
            answer(exchange, 0, "任务未申请", null);
        } else if (action.equals("cancel")) {
            running.remove(user);
            answer(exchange, 1, "任务已取消", null);
        } else if (now - Long.parseLong(run[1]) > task.get("duration").getAsLong()) {
            running.remove(user);
            answer(exchange, 0, "任务已过期", null);
        } else {
            running.remove(user);
            done.add(user + "/" + id);
            answer(exchange, 1, "任务完成，获得" + coins(task) + "金币", null);
        }
    }

    /** A download of a task (not of a market app) or a market task's time reached finishes the task. */
    private static void report(HttpExchange exchange, StandInServer.Request request, String user, String id) throws IOException {
        String status = request.param("status");
        String from = request.param("from");
        if (("1".equals(status) && !"market".equals(from)) || ("aso".equals(from) && "7".equals(status))) {
            done.add(user + "/" + id);
            JsonObject answer = new JsonObject();
            answer.addProperty("code", 1);
            answer.addProperty("finish", 1);
            answer.addProperty("msg", "任务完成，获得" + coins(findAnywhere(user, id)) + "金币");
            answer.add("data", commonTasks(user));
            StandInServer.json(exchange, 200, answer.toString());
        } else {
            answer(exchange, 1, "", null);
        }
    }

    private static JsonArray commonTasks(String user) throws IOException {
        JsonArray tasks = read("list.json").getAsJsonArray();
        for (JsonElement task : tasks) {
            if (done.contains(user + "/" + task.getAsJsonObject().get("id").getAsString())) {
                task.getAsJsonObject().addProperty("status", 2);
            }
        }
        return tasks;
    }

    /** The sign tasks, each dated its day from today, signed ones done. */
    private static JsonArray signTasks(String user) throws IOException {
        JsonArray tasks = read("sign.json").getAsJsonArray();
        for (JsonElement element : tasks) {
            JsonObject task = element.getAsJsonObject();
            task.addProperty("date", LocalDate.now().plusDays(task.get("day").getAsLong()).toString());
            if (done.contains(user + "/sign/" + task.get("id").getAsString())) {
                task.addProperty("status", 2);
            }
        }
        return tasks;
    }

    /** The market tasks: the user's running one applied (status 1, since when), the others busy while one runs. */
    private static JsonArray marketTasks(String user) throws IOException {
        JsonArray tasks = read("aso.json").getAsJsonArray();
        String[] run = running.get(user);
        for (JsonElement element : tasks) {
            JsonObject task = element.getAsJsonObject();
            String id = task.get("id").getAsString();
            if (done.contains(user + "/" + id)) {
                task.addProperty("status", 2);
            } else if (run != null && run[0].equals(id)) {
                task.addProperty("status", 1);
                task.addProperty("startTime", Long.parseLong(run[1]));
            } else if (run != null) {
                task.addProperty("marketStatus", 1);
            }
        }
        return tasks;
    }

    private static JsonObject findAnywhere(String user, String id) throws IOException {
        JsonObject task = find(commonTasks(user), id);
        task = task != null ? task : find(signTasks(user), id);
        return task != null ? task : find(read("aso.json").getAsJsonArray(), id);
    }

    private static JsonObject find(JsonArray tasks, String id) {
        for (JsonElement task : tasks) {
            if (task.getAsJsonObject().get("id").getAsString().equals(id)) {
                return task.getAsJsonObject();
            }
        }
        return null;
    }

    private static String coins(JsonObject task) {
        return task.get("coins").getAsString();
    }

    /** The game page of a CPL task, with the link to its APK (which the SDK opens in the browser). */
    private static void page(HttpExchange exchange, String id) throws IOException {
        byte[] html = ("<html><body><h3>游戏任务 " + id + "</h3><a href=\"" + StandInServer.baseUrl()
                + "/files/sample.apk\">下载游戏</a></body></html>").getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
        exchange.sendResponseHeaders(200, html.length);
        exchange.getResponseBody().write(html);
    }

    private static JsonElement read(String name) throws IOException {
        return JsonParser.parseString(new String(Files.readAllBytes(Paths.get(DATA + name)), StandardCharsets.UTF_8));
    }

    private static void answer(HttpExchange exchange, int code, String msg, JsonElement data) throws IOException {
        JsonObject answer = new JsonObject();
        answer.addProperty("code", code);
        answer.addProperty("msg", msg);
        if (data != null) {
            answer.add("data", data);
        }
        StandInServer.json(exchange, 200, answer.toString());
    }
}
