/*
 * Keeps one shared instance that holds a single callback and relays synthesis requests.
 * registerListening replaces any earlier callback, and setRecall passes its argument to whichever
 * callback is registered at that moment, printing a notice if none is. speakToTTS fetches
 * authorization first, then writes speech for the words to the named file.
 */
package fenriRix.openinteraction;

import fenriRix.TtsWordsToSpeech;
import fenriRix.common.AuthService;

public class SemanticUnderstandingInteraction {
	
	private IListening listening;
	
	private static SemanticUnderstandingInteraction semanticUnderstandingInteraction = new SemanticUnderstandingInteraction();
	
	private SemanticUnderstandingInteraction() { }
	
	public static SemanticUnderstandingInteraction getInstance() {
		return semanticUnderstandingInteraction;
	}

	public IListening getListening() {
		return listening;
	}

	public void registerListening(IListening listening) {
		this.listening = listening;
	}

	/**
	 * onListen
	 * @param params
	 */
	public void setRecall(String params) {
		if(listening != null){
			listening.onListen(params);
		} else {
			System.out.println("IListening is not registration");
		}
	}

    /**
     * <p>
     * speak
     * write to fileName
     * </p>
     *
     * @param words
     * @param fileName
     */
	public void speakToTTS(String words, String fileName) {
		AuthService.getAuth();
		// Synthesis failures are printed and swallowed, so callers get no error signal.
		try {
			TtsWordsToSpeech.runToFile(words, fileName);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
