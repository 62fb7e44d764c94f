/*
 * Mutable record of one candidate pinyin replacement and whether overlap resolution dropped it.
 */
package fenriRix.optimization;

public class SimilarityInfo {
	public String replaceTarget = "";
	public String replaceStr = "";
	public double similarity = 0;
	public int pos = 0;
	public int len = 0;
	public Boolean isRemoved = false;
}
