package fenriRix;

import fenriRix.common.AuthService;
import fenriRix.common.Constants;
import fenriRix.common.DemoException;
import fenriRix.common.HttpUtil;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Base64;

import org.json.JSONObject;

/**
 * 语音识别：把录音文件交给语音云的识别服务，返回识别出的文字。
 */
public class AsrSpeechToWords {

    /**
     * Sends the WAV file base64-encoded with the kept access token. An error reply, such as audio
     * in which nothing is recognised, throws DemoException.
     */
    public static String run(String audioFile) throws IOException, DemoException {
        byte[] audio = Files.readAllBytes(Paths.get(audioFile));
        JSONObject params = new JSONObject();
        params.put("format", "wav");
        params.put("len", audio.length);
        params.put("speech", Base64.getEncoder().encodeToString(audio));
        JSONObject result = new JSONObject(HttpUtil.post(Constants.getSecretKey("speech.asr.url"),
                AuthService.getAuth(), "application/json", params.toString()));
        if (result.getInt("err_no") != 0) {
            throw new DemoException(result.getString("err_msg"));
        }
        return result.getString("result");
    }
}
