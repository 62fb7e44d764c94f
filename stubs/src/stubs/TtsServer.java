/*
 * 语音合成服务的替身（可工作的替代实现，交给 espeak-ng 的 cmn 语音：espeak-ng -v cmn -w FILE TEXT）。
 * 返回它生成的 WAV，其中加入 LIST/INFO 块，ICMT 子块带合成的文字，这样合成结果可以当作录音交给
 * 识别替身。
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Base64;

import org.json.JSONObject;

class TtsServer implements HttpHandler {

    public void handle(HttpExchange exchange) throws IOException {
        if (Stubs.refused(exchange)) {
            return;
        }
        // The aue field is not read: the reply is always the WAV that espeak-ng writes, while the
        // real synthesis service picks the audio encoding from aue.
        String text = new JSONObject(Stubs.body(exchange)).getString("tex");
        File wav = File.createTempFile("tts", ".wav");
        try {
            Process espeak = new ProcessBuilder("espeak-ng", "-v", "cmn", "-w", wav.getPath(), text)
                    .redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.INHERIT).start();
            if (espeak.waitFor() != 0) {
                Stubs.sendError(exchange, 500, "espeak-ng failed");
                return;
            }
            byte[] audio = withComment(Files.readAllBytes(wav.toPath()), text);
            Stubs.send(exchange, 200, new JSONObject().put("err_no", 0).put("audio", Base64.getEncoder().encodeToString(audio)));
        } catch (InterruptedException e) {
            Stubs.sendError(exchange, 500, "interrupted");
        } finally {
            wav.delete();
        }
    }

    //在WAV末尾加入带文字的 LIST/INFO/ICMT 块，并改写 RIFF 长度
    static byte[] withComment(byte[] wav, String text) {
        byte[] comment = (text + "\0").getBytes(StandardCharsets.UTF_8);
        int pad = comment.length & 1;
        ByteBuffer buffer = ByteBuffer.allocate(wav.length + 20 + comment.length + pad).order(ByteOrder.LITTLE_ENDIAN);
        buffer.put(wav);
        buffer.put("LIST".getBytes(StandardCharsets.US_ASCII)).putInt(12 + comment.length + pad);
        buffer.put("INFO".getBytes(StandardCharsets.US_ASCII));
        buffer.put("ICMT".getBytes(StandardCharsets.US_ASCII)).putInt(comment.length).put(comment);
        buffer.putInt(4, buffer.capacity() - 8);
        return buffer.array();
    }
}
