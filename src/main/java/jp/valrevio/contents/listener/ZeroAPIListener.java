/*
 * Base callback with empty start, finish and failure hooks that subclasses override.
 */
package jp.valrevio.contents.listener;

public class ZeroAPIListener {
	
	public void onStart() {}
	
	public void onFinish() {}
	
	public void onFailure(int statusCode, String responseString) {}
	
}
