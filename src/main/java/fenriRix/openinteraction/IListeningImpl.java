/*
 * Sample callback that only prints a fixed message, with a main that registers it on the shared
 * SemanticUnderstandingInteraction and then asks it to synthesize a word into a file.
 */
package fenriRix.openinteraction;

public class IListeningImpl implements IListening {
	
	//speak后的回调方法
	public void onListen(String params) {
		System.out.println("listening ");
	}
	
	public static void main(String[] args) {
		//初始化IListeningImpl接口，注册回调函数
		IListeningImpl iListeningImpl = new IListeningImpl();
		SemanticUnderstandingInteraction.getInstance().registerListening(iListeningImpl);
		SemanticUnderstandingInteraction.getInstance().speakToTTS("words", "words.wav");
	}
	
}
