/*
 * 语音识别服务的替身（普通替身：普通话识别需要的模型没有可用的软件包）。返回 WAV 文件 RIFF 中
 * LIST/INFO 块的 ICMT 子块所带的文字；没有该子块的音频视为未识别，返回错误应答。
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

import org.json.JSONObject;

class AsrServer implements HttpHandler {

    public void handle(HttpExchange exchange) throws IOException {
        if (Stubs.refused(exchange)) {
            return;
        }
        // Only the speech field is read here; format and len are ignored, so a wrong length or
        // format still gets a result, while the real recognition service checks these fields.
        byte[] wav = Base64.getDecoder().decode(new JSONObject(Stubs.body(exchange)).getString("speech"));
        String text = comment(wav);
        if (text == null || text.isEmpty()) {
            Stubs.sendError(exchange, 3301, "speech not recognised");
        } else {
            Stubs.send(exchange, 200, new JSONObject().put("err_no", 0).put("result", text));
        }
    }

    //取 LIST/INFO 块中 ICMT 子块的文字，没有时返回null
    static String comment(byte[] wav) {
        ByteBuffer buffer = ByteBuffer.wrap(wav).order(ByteOrder.LITTLE_ENDIAN);
        if (wav.length < 12 || !"RIFF".equals(id(wav, 0))) {
            return null;
        }
        for (int pos = 12; pos + 8 <= wav.length; ) {
            int size = buffer.getInt(pos + 4);
            if (size < 0 || pos + 8 + size > wav.length) {
                return null;
            }
            if ("LIST".equals(id(wav, pos)) && size >= 4 && "INFO".equals(id(wav, pos + 8))) {
                for (int sub = pos + 12; sub + 8 <= pos + 8 + size; ) {
                    int subSize = buffer.getInt(sub + 4);
                    if (subSize < 0 || sub + 8 + subSize > pos + 8 + size) {
                        return null;
                    }
                    if ("ICMT".equals(id(wav, sub))) {
                        return new String(wav, sub + 8, subSize, StandardCharsets.UTF_8).replace("\0", "");
                    }
                    sub += 8 + subSize + (subSize & 1);
                }
            }
            pos += 8 + size + (size & 1);
        }
        return null;
    }

    private static String id(byte[] wav, int pos) {
        return new String(wav, pos, 4, StandardCharsets.US_ASCII);
    }
}
