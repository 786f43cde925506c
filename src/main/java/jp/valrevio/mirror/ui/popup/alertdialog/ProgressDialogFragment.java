/*
 * Shows a progress dialog that cannot be cancelled and holds one message, taken from a string
 * resource or a plain string. Both show overloads dismiss any dialog already under TAG in the
 * activity's support fragment manager. They then store the message in the arguments under
 * "message", show a new fragment and return it so the caller can dismiss it later.
 * onActivityCreated blocks cancelling and fills in the message view.
 */
package jp.valrevio.mirror.ui.popup.alertdialog;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.TextView;

import jp.valrevio.mirror.MainActivity;
import jp.valrevio.mirror.R;
import jp.valrevio.mirror.component.ZeroMirrorDialogFragment;

/**
 * プログレスダイアログを表示するためのフラグメント。
 */
public class ProgressDialogFragment extends ZeroMirrorDialogFragment {

    /**
     * The same tag is used for lookup and show, so each new call replaces the previous progress
     * dialog.
     */
    private static final String TAG = "progress_dialog";

	/**
	 * プログレスダイアログを表示する。
	 *
	 * @param activity  {@link MainActivity}のインスタンス
	 * @param resId     メッセージのリソースID
	 * @return {@link ProgressDialogFragment}のインスタンス
	 */
	public static ProgressDialogFragment show(MainActivity activity, int resId) {
		FragmentManager fm = activity.getSupportFragmentManager();
        ProgressDialogFragment fragment = (ProgressDialogFragment)fm.findFragmentByTag(TAG);
        // Looks up the same tag that show() adds the dialog under. Change both together.
        if (fm.findFragmentByTag(TAG) != null) fragment.dismiss();
		
		Bundle args = new Bundle();
		// The resource is resolved here, so the fragment stores text rather than an id.
		args.putString("message", activity.getString(resId));
		
		ProgressDialogFragment newFragment = new ProgressDialogFragment();
		newFragment.setArguments(args);
		newFragment.show(fm, TAG);
		return newFragment;
	}
	
	
	/**
	 * プログレスダイアログを表示する。
	 *
	 * @param activity  {@link MainActivity}のインスタンス
	 * @param msg       メッセージ文字列
	 * @return {@link ProgressDialogFragment}のインスタンス
	 */
	public static ProgressDialogFragment show(MainActivity activity, String msg) {
		// Same flow as the resource overload, with the text used as given.
		FragmentManager fm = activity.getSupportFragmentManager();
        ProgressDialogFragment fragment = (ProgressDialogFragment)fm.findFragmentByTag(TAG);
        if (fm.findFragmentByTag(TAG) != null) fragment.dismiss();
		
		Bundle args = new Bundle();
		args.putString("message", msg);
		
		ProgressDialogFragment newFragment = new ProgressDialogFragment();
		newFragment.setArguments(args);
		newFragment.show(fm, TAG);
		return newFragment;
	}
	
	
	@Override
	protected int getLayoutId() {
		return R.layout.activity_main_fragment_popup_progress;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		// The back button and outside touches cannot close it, so only dismissing the returned
		// fragment removes it.
		setCancelable(false);
		TextView message = (TextView)findViewById(R.id.message);
		message.setText(getArguments().getString("message"));
	}

	@Override
	protected View.OnClickListener onClickButton() {
		// The progress layout has no buttons to wire up.
		return null;
	}

}
