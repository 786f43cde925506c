/*
 * Callback the parent fragment supplies to learn which alert button was pressed and with which
 * tag.
 */
package jp.valrevio.mirror.ui.popup.alertdialog;

public interface OnClickAlertDialogListener {
	
	public void onClick(int which, int tag);
	
}
