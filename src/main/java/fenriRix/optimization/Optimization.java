/*
 * Corrects speech recognition output and prepares synthesis input using word lists that are loaded
 * into shared static maps when the single instance is first built. Recognition text is normalized
 * by WordsToPinyin.format and then gets literal replacements from asr.dic. A fuzzy pass follows
 * that compares pinyin windows of the text with the pinyin keys of known words and swaps in the
 * best-scoring words. isFirst selects either the slot list alone or the slot list merged with
 * asr_piny_tzc.dic. Synthesis input only gets the literal replacements from tts.dic, and
 * removeSurplusReplaceStr settles overlaps among the SimilarityInfo candidates.
 */
package fenriRix.optimization;

import fenriRix.common.Constants;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;
import java.util.concurrent.ConcurrentHashMap;

public class Optimization {
	
	/**
	 * Each key string maps to its replacement string, and both maps are filled by initDict. The
	 * two pinyin maps below map a pinyin key to the word it came from.
	 */
	private static Map<String, String> mapASRDict = new ConcurrentHashMap<String, String>();
	private static Map<String, String> mapTTSDict = new ConcurrentHashMap<String, String>();
	
	//首次语音识别时配置的文档名称
	private static Map<String, String> mapPinYinSlotDict = new ConcurrentHashMap<String, String>();
	//非首次语音识别时使用的文档，包含了自创字词的文档
	private static Map<String, String> mapPinYinDict = new ConcurrentHashMap<String, String>();
	
	static Optimization instance = null;
	
	/**
	 * Builds the instance lazily under a class lock. The constructor loads every dictionary, so
	 * the first call pays for all the file reading.
	 */
	public static Optimization getInstance() {
		if(instance == null) {
			synchronized (Optimization.class) {
				if(instance == null) {
					instance = new Optimization();
				}
			}
		}
		return instance;
	}
	
	private Optimization() {
		// On Windows all lists come from the dictionary directory. Elsewhere each file is read
		// from /sdcard/fenriRix/dic if it exists, otherwise from the same name at the file system
		// root.
		if (System.getProperty("os.name").toLowerCase().startsWith("win")) {
			initDict(Constants.getDicPath() + File.separator + "asr.dic", mapASRDict);
			initDict(Constants.getDicPath() + File.separator + "tts.dic", mapTTSDict);
			initPinYinDict(Constants.getDicPath() + File.separator + "asr_piny.dic", mapPinYinSlotDict);
			// The merged map is loaded from both lists. Where a pinyin key repeats, the word from
			// asr_piny_tzc.dic is loaded second and overwrites the first.
			initPinYinDict(Constants.getDicPath() + File.separator + "asr_piny.dic", mapPinYinDict);
			initPinYinDict(Constants.getDicPath() + File.separator + "asr_piny_tzc.dic", mapPinYinDict);
		} else {
			String asrPath = "/sdcard/fenriRix/dic/asr.dic";
			String ttsPath = "/sdcard/fenriRix/dic/tts.dic";
			String asrPinyPath = "/sdcard/fenriRix/dic/asr_piny.dic";
			String asrPinyTzcPath = "/sdcard/fenriRix/dic/asr_piny_tzc.dic";
			File asrFile = new File(asrPath);
			File ttsFile = new File(ttsPath);
			File asrPinyFile = new File(asrPinyPath);
			File asrPinyTzcFile = new File(asrPinyTzcPath);
			if (asrFile.exists()) {
				initDict(asrPath, mapASRDict);
			} else {
				initDict("/asr.dic", mapASRDict);
			}
			if (ttsFile.exists()) {
				initDict(ttsPath, mapTTSDict);
			} else {
				initDict("/tts.dic", mapTTSDict);
			}
			if(asrPinyFile.exists()) {
				initPinYinDict(asrPinyPath, mapPinYinSlotDict);
			} else {
				initPinYinDict("/asr_piny.dic", mapPinYinSlotDict);
			}
			if(asrPinyTzcFile.exists()) {
				initPinYinDict(asrPinyFile.exists() ? asrPinyPath : "/asr_piny.dic", mapPinYinDict);
				initPinYinDict(asrPinyTzcPath, mapPinYinDict);
			} else {
				initPinYinDict(asrPinyFile.exists() ? asrPinyPath : "/asr_piny.dic", mapPinYinDict);
				initPinYinDict("/asr_piny_tzc.dic", mapPinYinDict);
			}
		}
	}
	
	
	public String optimizeAsrResult(String asrResult, boolean isFirst) {
		asrResult = WordsToPinyin.format(asrResult);
		String result = optimizeText(asrResult, mapASRDict);
		//最终语音识别结果
		String handleResult = "";
		if(isFirst) {
			handleResult = optimizeTextFromPinYin(result, mapPinYinSlotDict);
		} else {
			handleResult = optimizeTextFromPinYin(result, mapPinYinDict);
		}

		if (System.getProperty("os.name").toLowerCase().startsWith("win")) {
			// new File("") prints as an empty string, so this is the relative file asr_test.txt in
			// the working directory. It receives the normalized input paired with the final
			// result.
			String path = new File("") + "asr_test.txt";
			WordsToPinyin.writeToFile(path, "初始识别：" + asrResult + "\t最终识别：" + handleResult);
		}
		return handleResult;
	}
	
	public String optimizeTtsInput(String ttsInput) {
		return optimizeText(ttsInput, mapTTSDict);
	}
	
	//加载建议词表
	private void initDict(String dictPath, Map<String, String> mapDict) {

		InputStream is = null;
		BufferedReader reader = null;
		try {
			is = new FileInputStream(dictPath);
			reader = new BufferedReader(new InputStreamReader(is, "utf-8"));

			// In the file format, a plain line sets the current replacement, and each following
			// line starting with # names a string to be replaced by it. A # line before any plain
			// line, or after a blank one, maps to an empty string and so deletes its key.
			String line = "";
			String value = "";
			String key = "";
			while((line = reader.readLine()) != null) {
				line = line.trim();
				if(line.startsWith("#")) {
					key = line.replaceFirst("#", "");
					mapDict.put(key, value);
				} else {
					value = line;
				}
			}
			reader.close();
		} catch(IOException e) {
			// Read errors, including a missing file, are only printed, and the map keeps whatever
			// entries were read before the error.
			e.printStackTrace();
		} finally {
			if(is != null) {
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if(reader != null) {
				try {
					reader.close();
				} catch(IOException e) {
					
				}
			}
		}
	}

	//加载建议词表
	private void initPinYinDict(String dictPath, Map<String, String> mapDict) {

		InputStream is = null;
		BufferedReader reader = null;
		try {
			is = new FileInputStream(dictPath);
			reader = new BufferedReader(new InputStreamReader(is, "utf-8"));

			String line = "";
			while((line = reader.readLine()) != null) {
				line = line.trim();
				// Each trimmed line becomes a value keyed by its pinyin. Words that share a pinyin
				// overwrite one another, so the last one read wins.
				mapDict.put(WordsToPinyin.ToPinyin(line), line);
			}
			reader.close();
		} catch(IOException e) {
			e.printStackTrace();
		} finally {
			if(is != null) {
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if(reader != null) {
				try {
					reader.close();
				} catch(IOException e) {

				}
			}
		}
	}
	
	
	/**
	 * Applies every entry as a plain, non-regex replacement of all occurrences, in the map's
	 * iteration order. When one key contains another, or a value contains a key, the outcome
	 * depends on that order.
	 */
	private String optimizeText(String text, Map<String, String> mapDict) {
		String optimizeResult = text;
		Iterator<Entry<String, String>> entries = mapDict.entrySet().iterator();
		while(entries.hasNext()) {
			Entry<String, String> entry = entries.next();
			String key = entry.getKey();
			String value = entry.getValue();
			optimizeResult = optimizeResult.replace(key, value);
		}
		return optimizeResult;
	} 
	
	/**
	 * At each syllable position i, every key is compared with the same number of syllables
	 * starting at i and scored by edit distance. The best accepted candidate per position is kept
	 * in mapSimilarity. The syllable index i is also used as a character offset into result, which
	 * lines up only when each character of text yields one syllable.
	 */
	private String optimizeTextFromPinYin(String text, Map<String, String> mapDict) {
		String result = text;
		String pinyin = WordsToPinyin.ToPinyin(text);
		String[] pinyinArr = pinyin.split(" ");
		Map<Integer, SimilarityInfo> mapSimilarity = new HashMap<Integer, SimilarityInfo>();  
		for(int i = 0; i < pinyinArr.length; i++) {
			double maxSimilarity = 0;
			String lastKey = "";
			Iterator<Entry<String, String>> entries = mapDict.entrySet().iterator();
			while(entries.hasNext()) {
				Entry<String, String> entry = entries.next();
				String key = entry.getKey();
				String value = entry.getValue();
				String []keyArr = key.split(" ");
				String src = "";
				// src holds as many syllables as the key (fewer near the end), each followed by a
				// space. split drops the trailing empty piece, so srcArr.length is the syllable
				// count.
				for(int j = i; j < keyArr.length + i && j < pinyinArr.length; j++) {
					src += pinyinArr[j] + " ";
				}
				String[] srcArr = src.split(" ");
				//首2个拼音的首字母有一个相同才进行比对，减少无用词匹配概率
				if(srcArr.length < 2){
					continue;
				}
				if(srcArr[0].substring(0, 1).equals(keyArr[0].substring(0, 1)) || srcArr[1].substring(0, 1).equals(keyArr[1].substring(0, 1))){
					
				} else {
					continue;
				}
				
				// Scores compare pinyin text: "shan" against "san" has distance 1 over length 4,
				// giving 0.75, just above the 0.7 cut.
				double similarity = similarity(src.trim(), key);
				if(similarity < 0.7) {
					continue;
				}
				//当前相似度不高于已保存的最大相似度，但两者都大于0.85时，若匹配长度更长也进行替换
				boolean bIsLonger = false;
				// A maxSimilarity above 0.85 means a candidate is already stored at i, so the
				// lookup below finds one. Its stored character length is compared with this
				// window's syllable count.
				if(similarity <= maxSimilarity && similarity > 0.85 && maxSimilarity > 0.85){
					SimilarityInfo similarityInfo = mapSimilarity.get(i);
					if(similarityInfo.len < srcArr.length){  //当前匹配到的长度比之前保存的匹配长度要长时则设置为true
						bIsLonger = true;
					}
				}
				// A candidate is accepted in any of these cases: a strictly better score with a
				// replacement at least as long as the last kept one; a score 0.1 higher with at
				// most 2 fewer characters; a longer window at a near-equal high score; any gain
				// over 0.2; or an equal score where both first letters match.
				if(similarity > maxSimilarity && value.length() >= lastKey.length() 
						|| similarity > maxSimilarity + 0.1 && value.length() >= lastKey.length() - 2
						|| bIsLonger
						|| similarity > maxSimilarity + 0.2
						|| similarity == maxSimilarity && srcArr.length >= 2 && srcArr[0].substring(0, 1).equals(keyArr[0].substring(0, 1)) && srcArr[1].substring(0, 1).equals(keyArr[1].substring(0, 1))) {	//相似度相等且首两个拼音的首字母都相同时也认为有效
					String target = result.substring(i, srcArr.length + i);
					if(srcArr[srcArr.length - 2].equals("xian") && keyArr[keyArr.length - 1].equals("xian")) {
						target = result.substring(i, srcArr.length - 1 + i);
					}
					//源串以数字开头，而替换串不以数字开头且不以'线'结尾时不替换
					boolean skipReplace = (value.charAt(value.length() - 1) != '线' && Character.isDigit(target.charAt(0)) && !Character.isDigit(value.charAt(0)));
					if(!skipReplace) {
						// maxSimilarity and lastKey change only when a candidate is stored, so a
						// skipped candidate does not raise the bar.
						maxSimilarity = similarity;
						SimilarityInfo similarityInfo = null;
						if(null != mapSimilarity.get(i)) {
							similarityInfo = mapSimilarity.get(i);
						} else {
							similarityInfo = new SimilarityInfo();
							mapSimilarity.put(i, similarityInfo);
						}
						similarityInfo.replaceTarget = target;
						similarityInfo.replaceStr = value;
						similarityInfo.similarity = maxSimilarity;
						similarityInfo.pos = i;
						similarityInfo.len = target.length();
						lastKey = value;
						System.out.println("target text:" + target + ", value text:" + value + ", similarity:" + similarity);
					}
					
				}
			}
		}
		Iterator<Entry<Integer, SimilarityInfo>> entries = mapSimilarity.entrySet().iterator();
		while(entries.hasNext()) {
			Entry<Integer, SimilarityInfo> curEntry = entries.next();
			SimilarityInfo curValue = curEntry.getValue();
			removeSurplusReplaceStr(mapSimilarity, curValue);
		}
		entries = mapSimilarity.entrySet().iterator();
		while(entries.hasNext()) {
			Entry<Integer, SimilarityInfo> curEntry = entries.next();
			SimilarityInfo curValue = curEntry.getValue();
			if(!curValue.isRemoved) {
				// replace works on text, so every occurrence of the target changes, not only the
				// one at pos. Surviving entries are applied in HashMap order.
				result = result.replace(curValue.replaceTarget, curValue.replaceStr);
			}
		}
		return result;
	}
	
	//将与给定匹配项位置重叠的多余替换项标记为已移除
	static void removeSurplusReplaceStr(Map<Integer, SimilarityInfo> mapSimilarity, SimilarityInfo similarityInfo) {
		// The span is fixed from the entry passed in, and only entries starting inside it compete
		// with the current winner. When both score above 0.75 and differ by at most 0.0618, the
		// longer replacement wins; otherwise the higher score wins. Ties go to the other entry,
		// and the loser is marked removed. For example, an entry at pos 2, len 3, scoring 0.90
		// loses to one at pos 3 scoring 0.86 with a longer replacement, since 0.04 is within
		// 0.0618.
		int startPos = similarityInfo.pos;
		int endPos = similarityInfo.pos + similarityInfo.len - 1;
		Iterator<Entry<Integer, SimilarityInfo>> entries = mapSimilarity.entrySet().iterator();
		while(entries.hasNext()) {
			Entry<Integer, SimilarityInfo> curEntry = entries.next();
			SimilarityInfo curValue = curEntry.getValue();
			if(similarityInfo != curValue && !curValue.isRemoved) {
				if(curValue.pos >= startPos && curValue.pos <= endPos) {
					if(similarityInfo.similarity > 0.75 && curValue.similarity > 0.75 && Math.abs(similarityInfo.similarity - curValue.similarity) <= 0.0618) {
						if(curValue.replaceStr.length() >= similarityInfo.replaceStr.length()) {
							similarityInfo.isRemoved = true;
							similarityInfo = curValue;
						} else {
							curValue.isRemoved = true;
						}
					} else if(similarityInfo.similarity > curValue.similarity) {
						curValue.isRemoved = true;
					} else if(similarityInfo.similarity == curValue.similarity) {
						if(curValue.replaceStr.length() >= similarityInfo.replaceStr.length()) {
							similarityInfo.isRemoved = true;
							similarityInfo = curValue;
						} else {
							curValue.isRemoved = true;
						}
					} else {
						similarityInfo.isRemoved = true;
						similarityInfo = curValue;
					}
				}
			}
		}
	}
	
    /** 
     * Compute Levenshtein Distance 
     * 计算两个字符串的编辑距离，如果是空串则返回另一个字符串的长度
     * 否则算出d最小值，最终结果返回d[sLen][tLen]即为总的最小值
     */  
    private int ld(String s, String t) {  
        int sLen = s.length();  
        int tLen = t.length();  
        
        if(0 == sLen) {
        	return tLen;
        }
        if(0 == tLen) {
        	return sLen;
        }
   
        int[][] d = new int[sLen+1][tLen+1];  
        int si = 0;
        for(; si <= sLen; ++si) {
        	d[si][0] = si;
        }
        int ti = 0;
        for(; ti <= tLen; ++ti) {
        	d[0][ti] =ti;
        }
   
        char ch1;
        char ch2;
        int cost;
        for (si = 1; si <= sLen; ++si) { 
        	ch1 = s.charAt(si - 1);  
            for (ti = 1; ti <= tLen; ++ti) {  
            	ch2 = t.charAt(ti - 1);  
                if (ch1 == ch2) {  
                    cost = 0;  
                }  else {
                	cost = 1;
                }
                
                // Each cell takes the cheapest of a deletion, an insertion, or a substitution that
                // costs nothing when the characters match.
                d[si][ti] = Math.min(Math.min(d[si - 1][ti] + 1, d[si][ti - 1] + 1), d[si - 1][ti - 1] + cost);  
            }  
        } 
        //返回两串的最小距离  
        return d[sLen][tLen];  
    }  
       
    /** 
     * 获取相似度 
     * @param  src 
     * @param  tar 
     */  
    private double similarity(String src, String tar) {
        // Dividing by the longer length keeps non-empty results between 0 and 1, with identical
        // strings scoring 1.
        int ld = ld(src, tar);  
        //计算它们的相似度  
        return 1 - (double) ld/Math.max(src.length(), tar.length());  
    }  
    
    public static void main(String[] args) {
    	System.out.println(Optimization.getInstance().optimizeAsrResult("000-000好干", false));
	}

}
