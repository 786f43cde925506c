package jp.valrevio.mirror.ui.popup.alertdialog;

import jp.valrevio.mirror.ZeroMirrorApplication;

/**
 * Texts and tag of an alert shown by AlertDialogFragment. String ids are resolved through the
 * application context when set; a text left unset stays null, which hides its part of the alert.
 */
public class AlertDialogParams {

	private String title;
	private String message;
	private String positive;
	private String negative;
	private int tag;

	public void setTitle(int resId) {
		title = getString(resId);
	}

	/**
	 * Takes the text as given, for messages built at run time; only the message has this form.
	 */
	public void setMessage(String message) {
		this.message = message;
	}

	public void setMessage(int resId) {
		message = getString(resId);
	}

	public void setPositive(int resId) {
		positive = getString(resId);
	}

	public void setNegative(int resId) {
		negative = getString(resId);
	}

	/**
	 * The tag comes back in OnClickAlertDialogListener.onClick; 0 when unset.
	 */
	public void setTag(int tag) {
		this.tag = tag;
	}

	public String getTitle() {
		return title;
	}

	public String getMessage() {
		return message;
	}

	public String getPositive() {
		return positive;
	}

	public String getNegative() {
		return negative;
	}

	public int getTag() {
		return tag;
	}

	/**
	 * Strings are resolved through the application context, so the application must exist before
	 * any setter that takes a resource id is called.
	 */
	private static String getString(int resId) {
		return ZeroMirrorApplication.getContext().getString(resId);
	}
}
