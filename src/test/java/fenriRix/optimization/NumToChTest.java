/*
 * Checks how NumToCh spells the digit runs inside text and how numberOrCh classifies line names.
 */
package fenriRix.optimization;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class NumToChTest {

    @Test
    public void spellsNumberInText() {
        assertEquals("#一百零一号", NumToCh.numberToChinese("#101号"));
    }

    @Test
    public void readingRules() {
        assertEquals("三点一四米", NumToCh.numberToChinese("3.14米"));
        // Leading zeros make the run read digit by digit, as in 007 and 010.
        assertEquals("零零七号", NumToCh.numberToChinese("007号"));
        // 10 is spelled "一十", with the leading one kept.
        assertEquals("一十号", NumToCh.numberToChinese("10号"));
        assertEquals("一百号", NumToCh.numberToChinese("100号"));
        assertEquals("零一零号", NumToCh.numberToChinese("010号"));
        // With nothing after the digits, "#12" stays as it is, unlike "#101号".
        assertEquals("#12", NumToCh.numberToChinese("#12"));
        assertEquals("一十二万三千四百五十六号", NumToCh.numberToChinese("123456号"));
        assertEquals("一千零五", NumToCh.ToCH(1005L));
    }

    @Test
    public void lineNamePattern() {
        // "地A1线" is accepted, but "A1线", which lacks the leading character, is not.
        assertTrue(NumToCh.numberOrCh("地A1线"));
        assertFalse(NumToCh.numberOrCh("A1线"));
    }
}
