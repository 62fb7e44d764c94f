/*
 * Runs the full voice path. Before each test, speakToTTS writes "查看03333线" as ask.wav in a fresh
 * temporary folder. Main.start or startToJson then recognizes it, answers it and writes
 * answer.wav. Tests read the answer back with AsrSpeechToWords.run and check the last listener
 * notification.
 */
package fenriRix;

import fenriRix.openinteraction.SemanticUnderstandingInteraction;
import stubs.Stubs;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import static org.junit.Assert.assertEquals;

public class VoiceTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private List<JSONObject> heard = new ArrayList<>();

    private String ask;

    private String answer;

    @BeforeClass
    public static void standIns() throws Exception {
        Stubs.start();
        Main.initVocabulary();
    }

    @Before
    public void record() {
        SemanticUnderstandingInteraction.getInstance().registerListening(params -> heard.add(new JSONObject(params)));
        ask = new File(folder.getRoot(), "ask.wav").getPath();
        answer = new File(folder.getRoot(), "answer.wav").getPath();
        // TemporaryFolder gives each test a new folder, so ask.wav must be synthesized again every
        // time.
        SemanticUnderstandingInteraction.getInstance().speakToTTS("查看03333线", ask);
    }

    @Test
    public void speakToTtsPassesTtsDictionary() throws Exception {
        SemanticUnderstandingInteraction.getInstance().speakToTTS("110kV线", answer);
        // Recognizing the synthesized file returns the text that was sent, which shows that "kV"
        // was replaced with "千伏" from tts.dic before synthesis.
        assertEquals("110千伏线", AsrSpeechToWords.run(answer));
    }

    @Test
    public void startAnswersAndSpeaks() throws Exception {
        Main.start(ask, answer);
        JSONObject last = heard.get(heard.size() - 1);
        // 10003 is the resultCode of the last notification for an answered question.
        assertEquals("10003", last.getString("resultCode"));
        assertEquals("已为您打开03333线", last.getString("say"));
        assertEquals("已为您打开03333线", AsrSpeechToWords.run(answer));
    }

    @Test
    public void startToJsonGivesAskAndAnswer() {
        JSONObject result = Main.startToJson(ask, answer);
        assertEquals("查看03333线", result.getString("ask"));
        assertEquals("已为您打开03333线", result.getString("answer"));
    }

    @Test
    public void nothingHeardGivesApology() throws Exception {
        // espeak-ng overwrites ask.wav with audio that lacks the ICMT block TtsServer adds.
        // AsrServer therefore answers error 3301, giving resultCode 10001 and a spoken apology.
        new ProcessBuilder("espeak-ng", "-v", "cmn", "-w", ask, "查看03333线").start().waitFor();
        Main.start(ask, answer);
        assertEquals("10001", heard.get(heard.size() - 1).getString("resultCode"));
        assertEquals("很抱歉，没能听清您在说什么！", AsrSpeechToWords.run(answer));
    }
}
