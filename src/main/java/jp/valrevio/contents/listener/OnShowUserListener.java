/*
 * Callback whose onSuccess takes a ZeroContentsUser and does nothing by default.
 */
package jp.valrevio.contents.listener;

import jp.valrevio.contents.model.ZeroContentsUser;

public class OnShowUserListener extends ZeroAPIListener {
	
	public void onSuccess(ZeroContentsUser zacUser) {
	}
	
}
