/*
 * Each test sends text through NluInterlocution.dialog and parses the JSON string it returns. A
 * listener registered on SemanticUnderstandingInteraction records every params string it receives,
 * so heard.size() counts the notifications one dialog call produces. The local servers and the
 * vocabulary are set up once per class. Before each test, the last reply type and the dialog are
 * reset so that no clarify session carries over.
 */
package fenriRix;

import fenriRix.common.Constants;
import fenriRix.common.FiledName;
import fenriRix.openinteraction.SemanticUnderstandingInteraction;
import stubs.Stubs;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class DialogTest {

    /**
     * Cleared at the start of every dialog() call, so it holds only that call's notifications.
     */
    private List<JSONObject> heard = new ArrayList<>();

    @BeforeClass
    public static void standIns() throws Exception {
        // Stubs.start returns at once if already started, so several test classes can call it in
        // one JVM.
        Stubs.start();
        Main.initVocabulary();
    }

    @Before
    public void listen() {
        FiledName.setLasttimeType("");
        NluInterlocution.resetDialog();
        SemanticUnderstandingInteraction.getInstance().registerListening(params -> heard.add(new JSONObject(params)));
    }

    private JSONObject dialog(String text) {
        heard.clear();
        return new JSONObject(NluInterlocution.dialog(text));
    }

    @Test
    public void answersLineQuery() {
        // A query with both trigger and line number is answered directly with satisfy and produces
        // two notifications.
        JSONObject reply = dialog("查看03333线");
        assertEquals("satisfy", reply.getString("type"));
        assertEquals("已为您打开03333线", reply.getString("say"));
        assertEquals("LINE_QUERY", reply.getJSONObject("schema").getString("intent"));
        assertEquals(2, heard.size());
    }

    @Test
    public void clarifyIsAnsweredInOnePassOfTheNextCall() {
        // Without a number the slot is missing, so the reply is clarify and only one notification
        // follows.
        JSONObject reply = dialog("查看线路");
        assertEquals("clarify", reply.getString("type"));
        assertEquals(1, heard.size());
        // The bare number fills the pending slot in a single pass: the say is complete after one
        // notification.
        reply = dialog("03333");
        assertEquals("已为您打开03333线", reply.getString("say"));
        assertEquals(1, heard.size());
    }

    @Test
    public void resetDialogDropsTheClarifySession() {
        dialog("查看线路");
        // After the reset, "03333" no longer reaches the open session and on its own matches no
        // intent.
        NluInterlocution.resetDialog();
        assertEquals("failure", dialog("03333").getString("type"));
    }

    @Test
    public void faqTakesOnePass() {
        JSONObject reply = dialog("你能做什么");
        assertEquals("FAQ_HELP", reply.getJSONObject("schema").getString("intent"));
        assertEquals("您可以让我查看线路、定位杆塔，或展示摄像头分布与预警", reply.getString("say"));
        assertEquals(1, heard.size());
    }

    @Test
    public void guideJoinsOptionsAfterPrompt() {
        JSONObject reply = dialog("查看摄像头");
        assertEquals("guide", reply.getString("type"));
        // The prompt comes first, then each option name with a "?" before it, in the order the
        // options were returned.
        assertEquals("请问您要查看哪一项？?摄像头分布?摄像头预警", reply.getString("say"));
    }

    @Test
    public void failureIsLogged() throws Exception {
        File log = new File(Constants.getLogPath() + "/logs/" + new SimpleDateFormat("yyyyMMdd").format(new Date()) + ".log");
        // Deleted first, so the checked text can only have been written during this test.
        log.delete();
        assertEquals("failure", dialog("今天天气").getString("type"));
        // The logged line has the query, two empty tab-separated fields, and then the apology.
        assertTrue(new String(Files.readAllBytes(log.toPath()), StandardCharsets.UTF_8).contains("今天天气\t\t\t抱歉"));
    }
}
