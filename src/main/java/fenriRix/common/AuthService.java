package fenriRix.common;

import java.net.URLEncoder;

import org.json.JSONObject;

/**
 * Gets the speech cloud's access token once and keeps it: the speech clients and the dialog use
 * the one kept here.
 */
public class AuthService {

    private static String accessToken = null;

    /**
     * Returns the kept token, asking the token service for one first if there is none. Returns
     * null when the token service cannot be reached.
     */
    public static synchronized String getAuth() {
        if (accessToken == null) {
            try {
                String params = "grant_type=client_credentials"
                        + "&client_id=" + URLEncoder.encode(Constants.getSecretKey("speech.client.id"), "UTF-8")
                        + "&client_secret=" + URLEncoder.encode(Constants.getSecretKey("speech.client.secret"), "UTF-8");
                String result = HttpUtil.post(Constants.getSecretKey("speech.token.url"), "",
                        "application/x-www-form-urlencoded", params);
                accessToken = new JSONObject(result).getString("access_token");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return accessToken;
    }
}
