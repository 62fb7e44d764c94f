/*
 * 对话服务的替身（可工作的替代实现，由 stubs/data/skills.json 驱动）。每个意图有触发词、回复，
 * 可带一个词槽（slot 为取值的正则）及缺槽时的追问 ask。规则：查询中没有触发词→failure；找到的
 * 最长触发词决定意图；多个意图并列→guide，以它们的 name 为选项；缺槽→clarify，并保留会话，
 * 带该 session_id 的下一次请求补上词槽→satisfy（意图的 type 可另定此类型）。FAQ 意图以 FAQ_ 开头。
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

class DialogServer implements HttpHandler {

    private JSONArray skills;

    //等待补槽的会话：session_id → 意图
    private Map<String, JSONObject> pending = new ConcurrentHashMap<>();

    DialogServer() throws IOException {
        skills = new JSONArray(new String(Files.readAllBytes(Paths.get("stubs/data/skills.json")), StandardCharsets.UTF_8));
    }

    public void handle(HttpExchange exchange) throws IOException {
        if (Stubs.refused(exchange)) {
            return;
        }
        JSONObject request = new JSONObject(Stubs.body(exchange));
        String query = request.getJSONObject("request").getString("query");
        String sessionId = request.optString("session_id");
        JSONObject skill = pending.remove(sessionId);
        String value = skill == null ? null : slot(skill, query);
        if (value == null) {
            sessionId = UUID.randomUUID().toString();
            List<JSONObject> found = match(query);
            if (found.isEmpty()) {
                reply(exchange, sessionId, "", "failure", "抱歉，我没有理解您的意思", null);
                return;
            }
            if (found.size() > 1) {
                JSONArray options = new JSONArray();
                for (JSONObject option : found) {
                    options.put(new JSONObject().put("option", option.getString("name")));
                }
                reply(exchange, sessionId, "", "guide", "请问您要查看哪一项？", options);
                return;
            }
            skill = found.get(0);
            value = skill.has("slot") ? slot(skill, query) : "";
        }
        if (value == null) {
            pending.put(sessionId, skill);
            reply(exchange, sessionId, skill.getString("intent"), "clarify", skill.getString("ask"), null);
        } else {
            reply(exchange, sessionId, skill.getString("intent"), skill.optString("type", "satisfy"), skill.getString("say").replace("{slot}", value), null);
        }
    }

    //取词槽的值，查询中没有时返回null
    private static String slot(JSONObject skill, String query) {
        Matcher matcher = Pattern.compile(skill.getString("slot")).matcher(query);
        return matcher.find() ? matcher.group() : null;
    }

    //查询中所含触发词最长的意图
    private List<JSONObject> match(String query) {
        List<JSONObject> found = new ArrayList<>();
        int longest = 0;
        for (int i = 0; i < skills.length(); i++) {
            JSONObject skill = skills.getJSONObject(i);
            int length = 0;
            for (Object trigger : skill.getJSONArray("triggers")) {
                if (query.contains((String) trigger)) {
                    length = Math.max(length, ((String) trigger).length());
                }
            }
            if (length > longest) {
                found.clear();
                longest = length;
            }
            if (length > 0 && length == longest) {
                found.add(skill);
            }
        }
        return found;
    }

    private static void reply(HttpExchange exchange, String sessionId, String intent, String type, String say,
                              JSONArray options) throws IOException {
        JSONObject action = new JSONObject().put("type", type).put("say", say);
        if (options != null) {
            action.put("refine_detail", new JSONObject().put("option_list", options));
        }
        JSONObject response = new JSONObject().put("origin", intent)
                .put("schema", new JSONObject().put("intent", intent))
                .put("action_list", new JSONArray().put(action));
        JSONObject result = new JSONObject().put("session_id", sessionId)
                .put("interaction_id", UUID.randomUUID().toString())
                .put("response_list", new JSONArray().put(response));
        Stubs.send(exchange, 200, new JSONObject().put("err_no", 0).put("result", result));
    }
}
