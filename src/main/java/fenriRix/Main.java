/*
 * Runs one voice round: it fetches an auth token, turns a recording into text, sends the cleaned
 * text to NluInterlocution.dialog, and synthesizes a spoken reply into an output file. start and
 * startToJson run the same pipeline. start hands the dialog JSON, tagged with a resultCode, to
 * SemanticUnderstandingInteraction. startToJson instead returns the recognized question and the
 * answer. The resultCode is 10001 when recognition yields nothing, 10002 when understanding
 * throws, and 10003 otherwise, and that code picks the reply text. initVocabulary, the only thing
 * main calls, downloads vocabulary lists and writes each one as a file under the dictionary path.
 */
package fenriRix;

import fenriRix.common.AuthService;
import fenriRix.common.Constants;
import fenriRix.common.DemoException;
import fenriRix.common.HttpUtil;
import fenriRix.openinteraction.SemanticUnderstandingInteraction;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;

import org.json.JSONArray;
import org.json.JSONObject;

public class Main {
    /**
     * Only the vocabulary files are refreshed here; the voice pipeline runs when a caller invokes
     * start or startToJson.
     */
    public static void main(String[] args) throws IOException, DemoException {
        initVocabulary();
    }

    //去掉语音识别结果特殊字符
    public static String format(String str) {
        // 清除掉所有特殊字符
        String regEx = "[`!@~^&*|{}';',\\[\\]<>?~！@……& ;*——|{}【】\"\" ‘；”“’。，、？|]";
        return str.replaceAll(regEx, "");
    }

    /**
     * Writes the reply audio to output and passes the dialog JSON, with resultCode added, to the
     * recall; it returns nothing.
     */
    public static void start(String input, String output) {
        String resultCode = "";
        JSONObject jsonObject = new JSONObject();
        //1.获取令牌
        AuthService.getAuth();

        //2.语音识别 s1处理录音文件返回的数据
        String ourWords = null;
        boolean flagAsr = true;
        try {
            // If recognition throws, ourWords stays null and the round falls into the 10001 branch
            // below.
            ourWords = AsrSpeechToWords.run(input);
        } catch (Exception e) {
            e.printStackTrace();
        }

        //需要判断null字符串情况
        if (null == ourWords || "".equals(ourWords) || !flagAsr) {
            resultCode = "10001";
            flagAsr = false;
        }

        boolean flagDialog = true;
        //3.自然语言理解
        if (flagAsr) {
            try {
                // Any exception here, including a failure to parse the text dialog returns, marks
                // understanding as failed, so the code is 10002.
                jsonObject = new JSONObject(NluInterlocution.dialog(format(ourWords)));
            } catch (Exception e) {
                flagDialog = false;
                e.printStackTrace();
            }
            if (!flagDialog) {
                resultCode = "10002";
            }
        }

        //4.语音合成
        try {
            String say = "";
            // Only a round with neither error code reaches the else branch, which sets 10003 and
            // speaks the dialog's "say" field; a missing field throws, and the catch below skips
            // synthesis.
            if ("10001".equals(resultCode)) {
                say = "很抱歉，没能听清您在说什么！";
            } else if ("10002".equals(resultCode)) {
                say = "语义理解失败！";
            } else {
                resultCode = "10003";
                say = jsonObject.getString("say");
            }
            // On 10001 the JSON is still the empty object, so the recall then carries only
            // resultCode.
            jsonObject.put("resultCode", resultCode);
            // The "&nbsp" token is removed so it is not part of the synthesized text.
            TtsWordsToSpeech.runToFile(say.replaceAll("&nbsp", ""), output);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Runs after the try block, so the recall is updated even when synthesis failed.
        SemanticUnderstandingInteraction.getInstance().setRecall(jsonObject.toString());
    }

    /**
     * Returns {"ask": recognized text, "answer": reply text}; unlike start, it does not pass
     * anything to the recall.
     */
    public static JSONObject startToJson(String input, String output) {
        String resultCode = "";
        JSONObject jsonObject = new JSONObject();
        JSONObject jsonObjectResult = new JSONObject();
        //1.获取令牌
        AuthService.getAuth();


        //2.语音识别 s1处理录音文件返回的数据
        String ourWords = "";
        boolean flagAsr = true;
        try {
            ourWords = AsrSpeechToWords.run(input);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The question is recorded before the empty check, so a failed recognition still reports
        // what it produced.
        jsonObjectResult.put("ask", ourWords);
        //需要判断null字符串情况
        if (null == ourWords || "".equals(ourWords) || !flagAsr) {
            resultCode = "10001";
            flagAsr = false;
        }

        boolean flagDialog = true;
        //3.自然语言理解
        if (flagAsr) {
            try {
                jsonObject = new JSONObject(NluInterlocution.dialog(format(ourWords)));
            } catch (Exception e) {
                flagDialog = false;
                e.printStackTrace();
            }
            if (!flagDialog) {
                resultCode = "10002";
            }
        }

        //4.语音合成
        try {
            String say = "";
            if ("10001".equals(resultCode)) {
                say = "很抱歉，没能听清您在说什么！";
            } else if ("10002".equals(resultCode)) {
                say = "语义理解失败！";
            } else {
                resultCode = "10003";
                say = jsonObject.getString("say");
            }
            // The answer is stored before synthesis, so the caller gets it even if writing the
            // audio fails.
            jsonObjectResult.put("answer", say);
            jsonObject.put("resultCode", resultCode);
            TtsWordsToSpeech.runToFile(say.replaceAll("&nbsp", ""), output);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return jsonObjectResult;
    }

    /**
     * Logs in, trades the login reply for a token, then downloads a JSON object that maps file
     * names to arrays of lines.
     */
    public static void initVocabulary() {
        String userName = "tester";
        String passWord = "YOUR_PASSWORD";
        String server = Constants.getSecretKey("vocabulary.server");
        String tokenUrl = server + "/gunsApi/auth";
        String txtUrl = server + "/gunsApi/dataSet/downloadVocabulary";

        OutputStreamWriter osw = null;
        try {
            String json = HttpUtil.GetToken(tokenUrl, userName, passWord);
            String token = HttpUtil.parseResult(json);
            String result = HttpUtil.getDataSetContent(txtUrl, token, userName);
            JSONObject content = new JSONObject(result);
            // An empty object writes nothing and leaves the directory untouched.
            if (content.length() > 0) {
                String rootPath = Constants.getDicPath() + File.separator;
                File file = new File(rootPath);
                if (!file.exists())
                    file.mkdirs();
                File dicDir = file.getCanonicalFile();
                for (String key : content.keySet()) {
                    File target = new File(rootPath + key);
                    // Keys whose canonical path falls outside the dictionary directory, such as
                    // "../x", are skipped.
                    if (!target.getCanonicalFile().toPath().startsWith(dicDir.toPath())) {
                        continue;
                    }
                    osw = new OutputStreamWriter(new FileOutputStream(target), "UTF-8");
                    StringBuffer sb = new StringBuffer();
                    // Each value must be an array; any other type throws, which ends the loop and
                    // leaves the remaining keys unwritten.
                    JSONArray fileContent = (JSONArray) content.get(key);
                    // Lines are joined with "\n" and no trailing newline, e.g. ["a","b"] is
                    // written as "a\nb".
                    for (int i = 0; i < fileContent.length(); i++) {
                        if (sb.length() > 0)
                            sb.append("\n");
                        sb.append(fileContent.getString(i));
                    }
                    osw.write(sb.toString());
                    osw.flush();
                    // Each writer is closed per file; the finally block closes the last one again
                    // if an exception interrupted it.
                    osw.close();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (osw != null) {
                try {
                    osw.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
