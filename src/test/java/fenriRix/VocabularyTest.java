/*
 * Checks that Main.main downloads the four dictionary files byte for byte and that Optimization
 * then corrects recognized text from them. The reload helper uses reflection to clear
 * Optimization's static state, so that getInstance reads the files again.
 */
package fenriRix;

import fenriRix.common.Constants;
import fenriRix.optimization.Optimization;
import stubs.Stubs;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Map;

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
        // Empties the dictionary folder so that every compared file comes from this download.
        for (File file : new File(Constants.getDicPath()).listFiles()) {
            file.delete();
        }
        Main.main(new String[0]);
        for (String name : new String[]{"asr.dic", "tts.dic", "asr_piny.dic", "asr_piny_tzc.dic"}) {
            // Lines joined by "\n" with no trailing newline, so the downloaded file must match
            // exactly this form.
            String served = String.join("\n", Files.readAllLines(Paths.get("stubs/data/dic", name), StandardCharsets.UTF_8));
            assertEquals(served, new String(Files.readAllBytes(Paths.get(Constants.getDicPath(), name)), StandardCharsets.UTF_8));
        }
        // "好干" sounds like "号杆", so the pinyin match in the later pass (false) rewrites it.
        assertEquals("000-000号杆", Optimization.getInstance().optimizeAsrResult("000-000好干", false));
    }

    @Test
    public void laterPassesReadDownloadedDictionaryWithoutTzc() throws Exception {
        // With the tzc dictionary gone, asr_piny.dic alone must still give the same correction
        // after a reload.
        new File(Constants.getDicPath(), "asr_piny_tzc.dic").delete();
        reload();
        try {
            assertEquals("000-000号杆", Optimization.getInstance().optimizeAsrResult("000-000好干", false));
        } finally {
            // Runs even if the assertion fails, restoring the files and rereading them so that
            // later tests see the full vocabulary.
            Main.initVocabulary();
            reload();
        }
    }

    //下次getInstance()重新读词表
    private static void reload() throws Exception {
        // The names must match Optimization's private fields; renaming either field makes this
        // throw NoSuchFieldException.
        Field dict = Optimization.class.getDeclaredField("mapPinYinDict");
        dict.setAccessible(true);
        ((Map<?, ?>) dict.get(null)).clear();
        Field instance = Optimization.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    @Test
    public void selfMadeWordsOnlyOnLaterPasses() {
        // On the first pass (true) the self-made words are not applied, so the text comes back
        // unchanged; only the later pass (false) turns 鸡 into 机.
        assertEquals("打开卡片鸡", Optimization.getInstance().optimizeAsrResult("打开卡片鸡", true));
        assertEquals("打开卡片机", Optimization.getInstance().optimizeAsrResult("打开卡片鸡", false));
    }
}
