package fenriRix;

import fenriRix.common.AuthService;
import fenriRix.common.Constants;
import fenriRix.common.DemoException;
import fenriRix.common.HttpUtil;
import fenriRix.optimization.Optimization;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Base64;

import org.json.JSONObject;

/**
 * 语音合成：把文字交给语音云的合成服务，音频写入文件。
 */
public class TtsWordsToSpeech {

    /**
     * The words first pass the tts.dic replacements. The WAV audio of the reply overwrites
     * fileName; an error reply throws DemoException and writes nothing.
     */
    public static void runToFile(String words, String fileName) throws IOException, DemoException {
        JSONObject params = new JSONObject();
        params.put("tex", Optimization.getInstance().optimizeTtsInput(words));
        params.put("aue", "wav");
        JSONObject result = new JSONObject(HttpUtil.post(Constants.getSecretKey("speech.tts.url"),
                AuthService.getAuth(), "application/json", params.toString()));
        if (result.getInt("err_no") != 0) {
            throw new DemoException(result.getString("err_msg"));
        }
        Files.write(Paths.get(fileName), Base64.getDecoder().decode(result.getString("audio")));
    }
}
