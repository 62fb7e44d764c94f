/*
 * All four public calls go through request(). They differ only in where the token travels: the
 * vocabulary server receives it raw in an Authorization header, while the speech calls put it
 * URL-encoded into an access_token query parameter. Request and reply bodies are UTF-8. A login is
 * followed by parseResult and then getDataSetContent, which sends the extracted token.
 */
package fenriRix.common;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import org.json.JSONObject;

/**
 * HTTP calls to the vocabulary server and the speech cloud. Each returns the reply body; a reply
 * with an error status throws IOException.
 */
public class HttpUtil {

    //登录词库服务
    public static String GetToken(String url, String userName, String passWord) throws IOException {
        JSONObject login = new JSONObject();
        login.put("userName", userName);
        login.put("passWord", passWord);
        // A null token means no Authorization header is sent, because the login itself is what
        // produces the token.
        return request(url, null, "application/json", login.toString());
    }

    //取出登录应答中的令牌
    public static String parseResult(String json) {
        // Throws JSONException when the reply has no "token" key, for example an error body.
        return new JSONObject(json).getString("token");
    }

    //下载该用户的词库数据集，令牌放在Authorization头中
    public static String getDataSetContent(String url, String token, String userName) throws IOException {
        // The null body makes request() send a GET; the user name is URL-encoded so characters
        // such as spaces or Chinese survive in the query.
        return request(url + "?userName=" + URLEncoder.encode(userName, "UTF-8"), token, null, null);
    }

    //请求语音云服务，令牌放在access_token参数中
    public static String post(String url, String token, String contentType, String params) throws IOException {
        // AuthService passes "" when fetching the token, giving an empty access_token parameter. A
        // null token, which getAuth returns when the token service fails, makes URLEncoder throw
        // NullPointerException instead of IOException.
        return request(url + "?access_token=" + URLEncoder.encode(token, "UTF-8"), null, contentType, params);
    }

    // A null body sends a GET, otherwise a POST of body.
    private static String request(String url, String token, String contentType, String body) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        if (token != null) {
            conn.setRequestProperty("Authorization", token);
        }
        // Without a body the connection stays on its default GET, and contentType is ignored.
        if (body != null) {
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Content-Type", contentType);
            conn.setDoOutput(true);
            try (OutputStream os = conn.getOutputStream()) {
                os.write(body.getBytes("UTF-8"));
            }
        }
        // HttpURLConnection.getInputStream throws IOException for a 4xx or 5xx status, which is
        // where the error-status exception comes from; the loop reads until end of stream.
        try (InputStream is = conn.getInputStream()) {
            ByteArrayOutputStream result = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int len;
            while ((len = is.read(buffer)) != -1) {
                result.write(buffer, 0, len);
            }
            return result.toString("UTF-8");
        } finally {
            // Runs on success and on failure, so no connection is left open.
            conn.disconnect();
        }
    }
}
