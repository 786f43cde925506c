/*
 * Empty callback whose argument-free onSuccess does nothing unless a subclass overrides it.
 */
package jp.valrevio.contents.listener;

public class OnCreateUserListener extends ZeroAPIListener {
	public void onSuccess() {}
}
