/*
 * Rewrites Arabic digits inside a text as Chinese numerals and leaves every other character in
 * place. numberToChinese scans the characters and gathers each run of digits. When a run ends it
 * is read as a whole number through ToCH, or digit by digit through numToChMap if it has a leading
 * 0 or more than 10 digits, while digits after a decimal point are read one by one. ToCH builds
 * the reading by recursing on place value, using GetCH for single digits, and numberToChinese then
 * trims the trailing zeros and merges the repeated unit characters that the recursion produces.
 * numberOrCh is a separate pattern check.
 */
package fenriRix.optimization;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

public class NumToCh {

    /**
     * Keys are character codes: 46 is '.', and 48 to 57 are '0' to '9'. Lookups pass a char
     * widened to int, so any other character gives null.
     */
    public static Map<Integer, String> numToChMap = new HashMap<Integer, String>();

    static {
        numToChMap.put(46, "点");
        numToChMap.put(48, "零");
        numToChMap.put(49, "一");
        numToChMap.put(50, "二");
        numToChMap.put(51, "三");
        numToChMap.put(52, "四");
        numToChMap.put(53, "五");
        numToChMap.put(54, "六");
        numToChMap.put(55, "七");
        numToChMap.put(56, "八");
        numToChMap.put(57, "九");
    }

    public static void main(String[] args) {
        String s = "#101号";
        System.out.println(numberToChinese(s));
    }

    /**
     * Input must be non-empty. The loop never examines the last character, which is appended raw
     * at the end after any digits collected before it, so a trailing run of digits stays digits.
     * Example: "#101号" gives "#一百零一号", and "3.14米" gives "三点一四米".
     */
    public static String numberToChinese(String numberStr) {
        // chinese collects finished output, and number buffers the digits of the run in progress
        // until its last digit is seen. pointFlag stays true from the first digit after a '.' to
        // the end of that digit run.
        String chinese = "";
        String number = "";
        boolean pointFlag = false;
        for (int i = 0; i < numberStr.length(); i++) {
            boolean flag = false;
            char c = numberStr.charAt(i);
            String s = String.valueOf(c);
            // Breaking at the last index keeps the charAt(i + 1) lookahead below in range.
            if (i >= numberStr.length() - 1) {
                break;
            }
            // prevChar stays 0 at i = 0, which never equals '.', so only a digit with a real
            // preceding point starts a fraction.
            char prevChar = 0;
            if (i > 0) {
                prevChar = numberStr.charAt(i - 1);// 上一个字符
            }
            char nextChar = numberStr.charAt(i + 1);// 下一个字符
            boolean isDigit = c >= 48 && c <= 57;
            boolean isNextDigit = nextChar >= 48 && nextChar <= 57;
            if (isDigit) {// 判断是不是数字0-9
                if (i > 0 && isDigit && prevChar == 46) {// 判断是不是小数
                    pointFlag = true;// 开始小数
                }
                // Fraction digits bypass the number buffer and are emitted at once, so 14 after a
                // point becomes 一四, not 一十四.
                if (pointFlag) {
                    s = numToChMap.get((int)c);
                    flag = true;// 是制定的字符串
                }
                // The fraction ends with its digit run, so a later run, such as the 5 in "1.2 5",
                // is read as a whole number again.
                if (!isNextDigit) {
                    pointFlag = false;// 结束小数
                }
                // A run ends here because the next character is not a digit. flag is false only
                // outside a fraction, so fraction digits never reach the buffer.
                if (isDigit && !isNextDigit && !flag) {
                    number = number + c;// 数字0-9，前两个字符是数字，并且后边是字符
                    if (number.startsWith("零")) {
                        String numS = "";
                        for (int m = 0; m < number.length(); m++) {
                            char numC = number.charAt(m);
                            numS = numS + numToChMap.get(Integer.valueOf(numC));
                        }
                        s = numS;
                    } else {
                        if (number.endsWith("零")) {
                            number = number.substring(0, number.length() - 1);
                        }
                        // A leading 0 makes the run read digit by digit, e.g. "007" gives 零零七
                        // instead of collapsing to 七.
                        if (number.startsWith("0")) {
                            String numS = "";
                            for (int m = 0; m < number.length(); m++) {
                                char numC = number.charAt(m);
                                numS = numS + numToChMap.get(Integer.valueOf(numC));
                            }
                            s = numS;
                        } else {
                            // Ten digits is the longest length ToCH spells out, and it keeps
                            // Long.parseLong in range. Longer runs are read digit by digit.
                            if (number.length() <= 10) {
                                s = ToCH(Long.parseLong(number));
                            } else {
                                String numS = "";
                                for (int m = 0; m < number.length(); m++) {
                                    char numC = number.charAt(m);
                                    numS = numS + numToChMap.get(Integer.valueOf(numC));
                                }
                                s = numS;
                            }
                        }
                    }

                    // ToCH ends a round value with spare 零s, e.g. 10 gives "一十零" and 100 gives
                    // "一百零零", which are trimmed here to "一十" and "一百". Runs read digit by digit
                    // keep their zeros.
                    while (number.length() < 11 && !number.startsWith("0") && Long.parseLong(number) > 0 && s.endsWith("零")) {
                        s = s.substring(0, s.length() - 1);
                    }

                    //处理2个以上的中文'万'（因为已经调用ToCH了，所以连续2个以上的'万'字都是合法的，需要特殊处理）
                    int countWan = (s.length() - s.replace("万", "").length()) / "万".length();
                    // Only the last 万 is kept. ToCH(123456) gives 一十万二万三千四百五十六. The marker "wan"
                    // is put before the last 万, every 万 is dropped, and the marker turns back into
                    // 万, giving 一十二万三千四百五十六.
                    if (countWan > 1) {
                    	int index = s.lastIndexOf("万");
                    	s = s.substring(0, index) + "wan" + s.substring(index);
                    	s = s.replaceAll("万", "");
                    	s = s.replace("wan", "万");
                    }

                    int countYi = (s.length() - s.replace("亿", "").length()) / "亿".length();
                    // The same merge applies to 亿. 1234567890 leaves the 万 step as
                    // 一十亿二亿三千四百五十六万七千八百九十 and ends as 一十二亿三千四百五十六万七千八百九十.
                    if (countYi > 1) {
                    	int index = s.lastIndexOf("亿");
                    	s = s.substring(0, index) + "yi" + s.substring(index);
                    	s = s.replaceAll("亿", "");
                    	s = s.replace("yi", "亿");
                	}

                    // Clearing the buffer matters because whatever is left in number is appended
                    // raw after the loop. Only an unfinished trailing run should survive there.
                    number = "";
                    flag = true;
                } else if (isDigit && isNextDigit && !flag) {
                    number = number + c;// 前两个字符是数字，并且后边是数字
                }
            } else {
                // Every non-digit is copied unchanged except '.', which becomes 点 even when no
                // digit follows it.
                if (c == 46) {// 判断是不是小数点
                    s = numToChMap.get((int)c);
                    flag = true;
                } else {
                    flag = true;
                }
            }
            if (flag) {
                chinese = chinese + s;
            }

        }
        chinese = chinese + number + numberStr.substring(numberStr.length() - 1);
        return chinese;
    }

    /**
     * 功能：正则表达式：验证输入是否为"汉字+字母数字+线"的形式
     *
     * @return
     */
    public static boolean numberOrCh(String words) {
        // The whole string must match: one CJK ideograph, at least one ASCII letter or digit, then
        // 线. For example, "一A12线" matches and "A12线" does not.
        String pattern = "[\\u4e00-\\u9fa5][A-Za-z0-9]+线";
        return Pattern.matches(pattern, words);
    }

    /**
     * Emits the leading digit with its unit, then a 零 when the remainder has fewer digits than the
     * next place (a gap), then recurses on the remainder, so 1005 gives 一千 + 零 + 五. A zero
     * remainder still recurses to ToCH(0), which yields 零, so round values end in 零s that
     * numberToChinese trims. Values of more than 10 digits match no branch and return an empty
     * string.
     */
    public static String ToCH(Long intInput) {
        String si = String.valueOf(intInput);
        String sd = "";
        if (si.length() == 1)// 个
        {
            sd = sd + GetCH(Integer.parseInt(intInput + ""));
            return sd;
        } else if (si.length() == 2)// 十
        {
            if (si.substring(0, 1).equals("1")) {
                sd = sd + "一十";
            } else {
                sd = sd + GetCH((int) (intInput / 10)) + "十";
            }
            sd = sd + ToCH(intInput % 10);
        } else if (si.length() == 3)// 百
        {
            sd = sd + GetCH((int) (intInput / 100)) + "百";
            if (String.valueOf(intInput % 100).length() < 2) {
                sd = sd + "零";
            }
            sd = sd + ToCH(intInput % 100);
        } else if (si.length() == 4)// 千
        {
            sd = sd + GetCH((int) (intInput / 1000)) + "千";
            if (String.valueOf(intInput % 1000).length() < 3) {
                sd = sd + "零";
            }
            sd = sd + ToCH(intInput % 1000);
        } else if (si.length() == 5)// 万
        {
            sd = sd + GetCH((int) (intInput / 10000)) + "万";
            if (String.valueOf(intInput % 10000).length() < 4) {
                sd = sd + "零";
            }
            sd = sd + ToCH(intInput % 10000);
        } else if (si.length() == 6)// 十
        {
            sd = sd + GetCH((int) (intInput / 100000)) + "十万";
            if (String.valueOf(intInput % 100000).length() < 5) {
                sd = sd + "零";
            }
            sd = sd + ToCH(intInput % 100000);
        } else if (si.length() == 7)// 百
        {
            sd = sd + GetCH((int) (intInput / 1000000)) + "百万";
            if (String.valueOf(intInput % 1000000).length() < 6) {
                sd = sd + "零";
            }
            sd = sd + ToCH(intInput % 1000000);
        } else if (si.length() == 8)// 千
        {
            sd = sd + GetCH((int) (intInput / 10000000)) + "千万";
            if (String.valueOf(intInput % 10000000).length() < 7) {
                sd = sd + "零";
            }
            sd = sd + ToCH(intInput % 10000000);
        } else if (si.length() == 9)// 亿
        {
            sd = sd + GetCH((int) (intInput / 100000000)) + "亿";
            if (String.valueOf(intInput % 100000000).length() < 8) {
                sd = sd + "零";
            }
            sd = sd + ToCH(intInput % 100000000);
        } else if (si.length() == 10)// 十
        {
            sd = sd + GetCH((int) (intInput / 1000000000)) + "十亿";
            if (String.valueOf(intInput % 1000000000).length() < 9) {
                sd = sd + "零";
            }
            sd = sd + ToCH(intInput % 1000000000);
        }
        return sd;
    }

    /**
     * Maps 0 to 9 to their numerals. Any other value gives an empty string.
     */
    private static String GetCH(int input) {
        String sd = "";
        switch (input) {
            case 1:
                sd = "一";
                break;
            case 2:
                sd = "二";
                break;
            case 3:
                sd = "三";
                break;
            case 4:
                sd = "四";
                break;
            case 5:
                sd = "五";
                break;
            case 6:
                sd = "六";
                break;
            case 7:
                sd = "七";
                break;
            case 8:
                sd = "八";
                break;
            case 9:
                sd = "九";
                break;
            case 0:
                sd = "零";
                break;
        }
        return sd;
    }
}
