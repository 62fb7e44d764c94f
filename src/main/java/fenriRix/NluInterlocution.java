/*
 * Sends recognized text to a remote dialog service and returns a JSON string with type, say,
 * schema and query. dialog first normalizes the text through WordsToPinyin and Optimization.
 * Unless the previous turn was a clarify, it asks once, then re-optimizes and asks a second time
 * when the first answer is neither clarify nor an FAQ_ intent. dialogBranch carries the session
 * id, interaction id and remembered skill held in FiledName, and it reads only the first response
 * and its first action. It keeps that state only after a clarify answer, so a follow-up continues
 * the same exchange. Failure answers are appended to daily log files by saveLogs, and resetDialog
 * clears the carried state.
 */
package fenriRix;

import fenriRix.common.AuthService;
import fenriRix.common.Constants;
import fenriRix.common.FiledName;
import fenriRix.common.HttpUtil;
import fenriRix.openinteraction.SemanticUnderstandingInteraction;
import fenriRix.optimization.Optimization;
import fenriRix.optimization.WordsToPinyin;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NluInterlocution {

    //日志中一天生成一个日志文件，day为上次写日志的日期。
    private static String day = "";

    /**
     * Returns the final response JSON string and records its type in FiledName, so that the next
     * call knows whether it answers a clarify question.
     */
    public static String dialog(String asr) {
        // When the text starts with 因为, every occurrence of 因为 is replaced with 定位, not only the
        // leading one.
        if (asr.startsWith("因为")) {
            asr = asr.replace("因为", "定位");
        }
        asr = WordsToPinyin.format(asr);
        asr = Optimization.getInstance().optimizeAsrResult(asr, true);
        String str = "";
        // After the replacement a doubled comma is collapsed, e.g. "10千伏石，线路" becomes "10千伏时，，线路"
        // and then "10千伏时，线路".
        if (asr.contains("千伏石")) {
            asr = asr.replace("千伏石", "千伏时，");
            asr = asr.replace("，，", "，");
        }
        String type = "";
        // After a clarify turn only one request is made, so the answer goes into the pending
        // session without a second pass.
        if (FiledName.getLasttimeType().equals("clarify")) {
            str = dialogBranch(asr);
        } else {
            str = dialogBranch(asr);
            String nluResultIntent = new JSONObject(str).get("schema").toString();
            //第一轮意图slot。
            String intent = new JSONObject(nluResultIntent).get("intent").toString();
            type = new JSONObject(str).get("type").toString();
            // The second pass formats the text again and optimizes with false instead of true, and
            // its answer replaces the first.
            if (!(type.equals("clarify")) && !intent.startsWith("FAQ_")) {
                //第二轮，重新优化识别结果后再次请求。
                asr = WordsToPinyin.format(asr);
                asr = Optimization.getInstance().optimizeAsrResult(asr, false);
                str = dialogBranch(asr);
            }
        }
        type = new JSONObject(str).get("type").toString();
        FiledName.setLasttimeType(type);
        return str;
    }


    /**
     * Rewrites some phrases, posts the query with the carried session state, and turns the first
     * response into {type, say, schema, query}; it returns null when the reply or the flow fails
     * to parse.
     */
    private static String dialogBranch(String asr) {
        String token = AuthService.getAuth();
        String response = "";
        JSONArray responseListJsonArr;
        String responseListStr;
        String interaction_id = "";
        String session_id = "";
        String originId = "";
        String resultType = "";
        String resultSay = "";
        String refineDetailStr;
        String optionListStr;
        JSONArray optionListArr;
        JSONObject jsonObjectResult = new JSONObject();
        JSONObject jsonObjectSchema = new JSONObject();
        if (asr.contains("号杆塔")) asr = asr.replace("号杆塔", "号杆");
        if (asr.contains("可视化")) {
            // The pattern needs at least one non-space character between 可视化 and 分布. For
            // "查看可视化告警分布", s1 points at 可视化, s2 at 分布, and the substring from s1 to s2+2 is
            // "可视化告警分布", so the text becomes "查看摄像头分布".
            String pattern = "(\\S*)可视化(\\S+)分布(\\S*)";
            boolean isMatch = Pattern.matches(pattern, asr);
            if (isMatch) {
                //将“可视化…分布”替换为“摄像头分布”
                int s1 = asr.indexOf("可视化");
                int s2 = asr.indexOf("分布", s1);
                asr = asr.replace(asr.substring(s1, s2 + 2), "摄像头分布");
            } else if (asr.contains("可视化预警")) {
                asr = asr.replace("可视化预警", "摄像头预警");
            }
        } else if (asr.contains("卡片机")) {
            // The 分布 and 预警 cases are tested before the general case; otherwise 卡片机分布 would turn
            // into 通道视频专题分布.
            if (asr.contains("卡片机分布")) {
                asr = asr.replaceAll("卡片机分布", "摄像头分布");
            } else if (asr.contains("卡片机预警")) {
                asr = asr.replaceAll("卡片机预警", "摄像头预警");
            } else {
                asr = asr.replaceAll("卡片机", "通道视频专题");
            }
        }
        if (System.getProperty("os.name").toLowerCase().startsWith("win")) {
            //生成保存路径
            String path = new File("") + "asr_test.txt";
            WordsToPinyin.writeToFile(path, "speechWords：" + asr);
        }

        try {
            // Stored values are copied only when they are non-empty, so a fresh dialog sends empty
            // ids.
            if (!("").equals(FiledName.getSessionId())) {
                session_id = FiledName.getSessionId();
            }
            if (!("").equals(FiledName.getInteractionId())) {
                interaction_id = FiledName.getInteractionId();
            }
            if (!("").equals(FiledName.getSysRememberedSkills())) {
                originId = FiledName.getSysRememberedSkills();
            }
            //非Windows环境使用另一个服务id。
            String service_id = "YOUR_WINDOWS_SERVICE_ID";
            String name = System.getProperty("os.name");
            if (!name.toLowerCase().startsWith("win")) {
                service_id = "YOUR_SERVICE_ID";
            }
            // Only the query goes through JSONObject.quote, which escapes quotes inside the
            // recognized text; the other values are inserted as they are.
            String params = "{\"log_id\":\"UNITTEST_10000\",\"version\":\"2.0\",\"source\":\"ASR\"," +
                    "\"service_id\":\"" + service_id + "\",\"session_id\":\"" + session_id + "\"," +
                    "\"interaction_id\":\"" + interaction_id + "\"," +
                    "\"request\":{\"query\":" + JSONObject.quote(asr) + ",\"user_id\":\"YOUR_USER_ID\"}," +
                    "\"dialog_state\":{\"contexts\":{\"SYS_REMEMBERED_SKILLS\":[\"" + originId + "\"]}}}";
            String result = HttpUtil.post(Constants.getSecretKey("aHR8gLZ9By1lvLKkYfTdUMDnU6IeF96sM1PuKx7bSfBrjT1rrO9nSVY2tLOqJ4KmXLT="),
                    token, "application/json", params);
            // An empty reply skips parsing: resultType stays "", the state is cleared, and an
            // empty say is returned.
            if (!("").equals(result)) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    JSONObject resultJson = (JSONObject) jsonObject.get("result");
                    session_id = resultJson.getString("session_id");
                    interaction_id = resultJson.getString("interaction_id");
                    response = resultJson.get("response_list").toString();
                    responseListJsonArr = new JSONArray(response);
                    // Only element 0 of response_list and of action_list is read; any further
                    // responses or actions are ignored.
                    responseListStr = responseListJsonArr.get(0).toString();
                    JSONObject responseListObj = new JSONObject(responseListStr);
                    originId = responseListObj.get("origin").toString();
                    jsonObjectSchema = (JSONObject) responseListObj.get("schema");
                    JSONArray actionListArr = new JSONArray(responseListObj.get("action_list").toString());
                    String actionListStr = actionListArr.get(0).toString();
                    JSONObject actionListObj = new JSONObject(actionListStr);
                    resultType = actionListObj.get("type").toString();
                    resultSay = actionListObj.get("say").toString();
                    switch (resultType) {
                        // A guide answer is the say text followed by each option after a "?", e.g.
                        // say "请选择" with options A and B gives "请选择?A?B".
                        case "guide":
                            refineDetailStr = actionListObj.get("refine_detail").toString();
                            JSONObject refineDetailObj = new JSONObject(refineDetailStr);
                            optionListStr = refineDetailObj.get("option_list").toString();
                            optionListArr = new JSONArray(optionListStr);
                            result = resultSay;
                            if (optionListArr.length() > 0) {
                                for (int i = 0; i < optionListArr.length(); ++i) {
                                    String guideStr = optionListArr.get(i).toString();
                                    JSONObject guideObj = new JSONObject(guideStr);
                                    result = result + "?" + guideObj.get("option");
                                }
                            }
                            break;
                        case "satisfy":
                            result = resultSay;
                            break;
                        case "clarify":
                            result = resultSay;
                            // Saving the ids lets the next request continue this clarify exchange.
                            FiledName.setSessionId(session_id);
                            FiledName.setInteractionId(interaction_id);
                            FiledName.setSysRememberedSkills(originId);
                            break;
                        case "failure": {
                            result = resultSay;
                            break;
                        }
                        default: {
                            //TODO:faqguide字段处理。
                            result = resultSay;
                            break;
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    return null;
                }
            }
            // Any non-clarify outcome, including an empty reply, clears the carried state, so the
            // next query opens a new session.
            if (!("clarify").equals(resultType)) {
                FiledName.setSessionId("");
                FiledName.setInteractionId("");
                FiledName.setSysRememberedSkills("");
            }
            result = result.replaceAll("&nbsp", "");
            jsonObjectResult.put("type", resultType);
            jsonObjectResult.put("say", result);
            jsonObjectResult.put("schema", jsonObjectSchema);
            jsonObjectResult.put("query", asr);
            if ("failure".equals(resultType)) {
                NluInterlocution.saveLogs(asr, result);
            }
            // Each successful response is also handed to the recall, in addition to being
            // returned.
            SemanticUnderstandingInteraction.getInstance().setRecall(jsonObjectResult.toString());
            return jsonObjectResult.toString();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }

    }

    /**
     * Clears the carried session state, so the next request starts a new dialog.
     */
    public static void resetDialog() {
        FiledName.setSessionId("");
        FiledName.setInteractionId("");
        FiledName.setSysRememberedSkills("");
    }

    /**
     * Appends one tab-separated line to the logs/<yyyyMMdd>.log file of the current day.
     */
    private static void saveLogs(String speech, String answer) {
        FileWriter fileWriter = null;
        String time = new SimpleDateFormat("yyyyMMdd").format(new Date());
        StringBuffer data = new StringBuffer();
        String logDirPath = Constants.getLogPath()+ File.separator+"logs";
        File logDir = new File(logDirPath);
        if (!logDir.exists())
            logDir.mkdirs();
        String filepath;
        // While the system date is not later than day, the file of day is kept; a later date
        // switches to a new file and updates day, which holds its value only while the process
        // runs.
        if (!("").equals(day) && ((Integer.parseInt(time) <= Integer.parseInt(day)))) {
            filepath = logDirPath + File.separator + day + ".log";
        } else {
            filepath = logDirPath + File.separator + time + ".log";
            day = time;
        }
        String date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
        try {
            File file = new File(filepath);
            // A new file gets a header line, and every entry starts with "\r\n", so the file never
            // ends in a newline.
            if (!file.exists()) {
                file.createNewFile();
                data.append("time").append("\t\t").append("speech")
                        .append("\t\t\t").append("answer");
            }
            data.append("\r\n").append(date).append("\t\t")
                    .append(speech).append("\t\t\t").append(answer);
            // The writer opens the file in append mode, so entries accumulate across calls.
            fileWriter = new FileWriter(file, true);
            fileWriter.write(data.toString());
            fileWriter.flush();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (fileWriter != null)
                    fileWriter.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Runs a single dialog with a sample query.
     */
    public static void main(String[] args) {
        dialog("03333线");
    }

}
