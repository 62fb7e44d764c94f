package fenriRix;

import fenriRix.common.Constants;
import fenriRix.optimization.Optimization;
import stubs.Stubs;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.BeforeClass;
import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class VocabularyTest {

    @BeforeClass
    public static void standIns() throws Exception {
        Stubs.start();
        Main.initVocabulary();
    }

    @Test
    public void downloadFeedsOptimization() throws Exception {
        for (File file : new File(Constants.getDicPath()).listFiles()) {
            file.delete();
        }
        Main.main(new String[0]);
        for (String name : new String[]{"asr.dic", "tts.dic", "asr_piny.dic", "asr_piny_tzc.dic"}) {
            String served = String.join("\n", Files.readAllLines(Paths.get("stubs/data/dic", name), StandardCharsets.UTF_8));
            assertEquals(served, new String(Files.readAllBytes(Paths.get(Constants.getDicPath(), name)), StandardCharsets.UTF_8));
        }
        assertEquals("000-000号杆", Optimization.getInstance().optimizeAsrResult("000-000好干", false));
    }

    @Test
    public void selfMadeWordsOnlyOnLaterPasses() {
        assertEquals("打开卡片鸡", Optimization.getInstance().optimizeAsrResult("打开卡片鸡", true));
        assertEquals("打开卡片机", Optimization.getInstance().optimizeAsrResult("打开卡片鸡", false));
    }
}
