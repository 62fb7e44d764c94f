/*
 * 词库服务的替身（可工作的替代实现）。登录：按 stubs/data/accounts.properties 核对用户名与密码，
 * 发放随机令牌；下载：对该用户及其令牌，返回 stubs/data/dic 下各词库文件组成的 JSON 对象
 * {文件名: [各行]}。密码或令牌不对时拒绝（401）。
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;
import java.util.Properties;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

class VocabularyServer implements HttpHandler {

    //令牌 → 用户名
    private Map<String, String> tokens = new ConcurrentHashMap<>();

    public void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        if (path.endsWith("/auth")) {
            JSONObject login = new JSONObject(Stubs.body(exchange));
            Properties accounts = new Properties();
            try (Reader reader = new InputStreamReader(new FileInputStream("stubs/data/accounts.properties"), StandardCharsets.UTF_8)) {
                accounts.load(reader);
            }
            String userName = login.optString("userName");
            if (!login.optString("passWord").equals(accounts.getProperty(userName))) {
                Stubs.send(exchange, 401, new JSONObject().put("msg", "wrong user name or password"));
                return;
            }
            String token = UUID.randomUUID().toString();
            tokens.put(token, userName);
            Stubs.send(exchange, 200, new JSONObject().put("token", token));
        } else if (path.endsWith("/dataSet/downloadVocabulary")) {
            String token = exchange.getRequestHeaders().getFirst("Authorization");
            if (token == null || !tokens.containsKey(token) || !tokens.get(token).equals(Stubs.query(exchange).get("userName"))) {
                Stubs.send(exchange, 401, new JSONObject().put("msg", "invalid token"));
                return;
            }
            JSONObject content = new JSONObject();
            for (File file : new File("stubs/data/dic").listFiles()) {
                content.put(file.getName(), Files.readAllLines(file.toPath(), StandardCharsets.UTF_8));
            }
            Stubs.send(exchange, 200, content);
        } else {
            Stubs.send(exchange, 404, new JSONObject().put("msg", "not found"));
        }
    }
}
