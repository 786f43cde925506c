/*
 * Callback whose onSuccess takes one string and ignores it unless overridden.
 */
package jp.valrevio.contents.listener;

public class OnShowFortunetellingRichListener extends ZeroAPIListener {
	
	public void onSuccess(String fortunetellingRich) {
	}
	
}
