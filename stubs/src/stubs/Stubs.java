/*
 * 本地替身服务的启动器，也是语音云令牌服务的替身（代替登录服务的普通替身：向任何客户端发放随机
 * 访问令牌，其余语音服务只接受它发出的令牌）。各替身监听项目配置 fenriRix.properties 中地址的
 * 端口，只在本机回环地址上。数据在 stubs/data 下，从项目根目录启动：
 *   mvn -q test-compile exec:java -Dexec.mainClass=stubs.Stubs -Dexec.classpathScope=test
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import fenriRix.common.Constants;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

public class Stubs {

    //令牌服务发出的访问令牌
    private static Set<String> tokens = ConcurrentHashMap.newKeySet();

    private static boolean started = false;

    public static void main(String[] args) throws Exception {
        start();
        System.out.println("stand-ins started");
        Thread.currentThread().join();
    }

    /**
     * Starts every stand-in once; a later call does nothing.
     */
    public static synchronized void start() throws IOException {
        if (started) {
            return;
        }
        serve("vocabulary.server", new VocabularyServer());
        serve("speech.token.url", exchange -> {
            String token = UUID.randomUUID().toString();
            // Tokens issued here are kept for the life of the process and never expire, while
            // tokens from the real token service expire.
            tokens.add(token);
            send(exchange, 200, new JSONObject().put("access_token", token));
        });
        serve("speech.asr.url", new AsrServer());
        serve("speech.tts.url", new TtsServer());
        serve("aHR3oEC4Mm0jnKBcJyTsWZFxT7ZeB40lP4ThIs1rNhQsxY1ciD7dXIJ8uHMcO8IqHSR=", new DialogServer());
        started = true;
    }

    private static void serve(String key, HttpHandler handler) throws IOException {
        HttpServer server = HttpServer.create(
                new InetSocketAddress("127.0.0.1", URI.create(Constants.getSecretKey(key)).getPort()), 0);
        server.createContext("/", handler);
        server.start();
    }

    static String body(HttpExchange exchange) throws IOException {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        try (InputStream is = exchange.getRequestBody()) {
            byte[] buffer = new byte[8192];
            int len;
            while ((len = is.read(buffer)) != -1) {
                body.write(buffer, 0, len);
            }
        }
        return body.toString("UTF-8");
    }

    static Map<String, String> query(HttpExchange exchange) throws IOException {
        Map<String, String> query = new HashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            String[] kv = pair.split("=", 2);
            query.put(URLDecoder.decode(kv[0], "UTF-8"), kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
        }
        return query;
    }

    static void send(HttpExchange exchange, int status, JSONObject json) throws IOException {
        byte[] bytes = json.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(bytes);
        }
    }

    //语音服务的错误应答
    static void sendError(HttpExchange exchange, int errNo, String errMsg) throws IOException {
        send(exchange, 200, new JSONObject().put("err_no", errNo).put("err_msg", errMsg));
    }

    /**
     * Answers an error and returns true unless the request's access_token was issued here.
     */
    static boolean refused(HttpExchange exchange) throws IOException {
        if (tokens.contains(query(exchange).getOrDefault("access_token", ""))) {
            return false;
        }
        sendError(exchange, 110, "invalid access token");
        return true;
    }
}
