/*
 * Callback contract with one method that receives a string of parameters.
 */
package fenriRix.openinteraction;

public interface IListening {
	public void onListen(String params);
}
