/*
 * Shows an alert dialog as a child fragment, with an optional title, an optional message and up to
 * two buttons. show() dismisses any dialog already under the "alert_dialog" tag and stores the
 * parameters in the arguments Bundle. onActivityCreated reads them back and hides every empty
 * part. A click reports the button and the caller's tag to the parent fragment's listener, then
 * closes the dialog.
 */
package jp.valrevio.mirror.ui.popup.alertdialog;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import jp.valrevio.mirror.R;
import jp.valrevio.mirror.component.ZeroMirrorDialogFragment;
import jp.valrevio.mirror.component.ZeroMirrorFragment;

public class AlertDialogFragment extends ZeroMirrorDialogFragment {

    /**
     * These keys are shared by show and onActivityCreated. Every value stored under them is a
     * string except the int tag.
     */
    private static final String KEY_TAG      = "tag";
    private static final String KEY_TITLE    = "title_id";
    private static final String KEY_MESSAGE  = "message_id";
    private static final String KEY_POSITIVE = "positive_id";
    private static final String KEY_NEGATIVE = "negative_id";

    /**
     * Passed to OnClickAlertDialogListener.onClick as which.
     */
    public static final int BUTTON_POSITIVE = 1;
    public static final int BUTTON_NEGATIVE = 2;

    public static void show(FragmentManager childFragmentManager, AlertDialogParams param) {
        AlertDialogFragment alertDialog = (AlertDialogFragment)childFragmentManager.findFragmentByTag("alert_dialog");
        // Keeps at most one alert under this tag by closing the old one first.
        if (alertDialog != null) alertDialog.dismiss();
        
        Bundle args = new Bundle();
        args.putString(KEY_TITLE, param.getTitle());
		args.putString(KEY_MESSAGE, param.getMessage());
		args.putString(KEY_POSITIVE, param.getPositive());
		args.putString(KEY_NEGATIVE, param.getNegative());
        // Returned with every click so one parent can tell its dialogs apart.
        args.putInt(KEY_TAG, param.getTag());
        
        AlertDialogFragment fragment = new AlertDialogFragment();
        fragment.setArguments(args);
        // Any exception from show is ignored, so the dialog simply does not appear.
        try {
        	fragment.show(childFragmentManager, "alert_dialog");
        } catch (Exception e) {}
    }
    
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		TextView   title       = (TextView)findViewById(R.id.title);
		TextView   message     = (TextView)findViewById(R.id.message);
		View       lineMessage = findViewById(R.id.line_message);
		LinearLayout btnLayout    = (LinearLayout)findViewById(R.id.button_layout);
		View       lineButton  = findViewById(R.id.line_button);
		Button     positive    = (Button)findViewById(R.id.btn_positive);
		Button     negative    = (Button)findViewById(R.id.btn_negative);
		
		Bundle     args        = getArguments();
		String     strTitle    = args.getString(KEY_TITLE);
		String     strMessage  = args.getString(KEY_MESSAGE);
		String     strPositive = args.getString(KEY_POSITIVE);
		String     strNegative = args.getString(KEY_NEGATIVE);

		// A null or empty string hides the view instead of showing blank text.
		if (TextUtils.isEmpty(strTitle))
			title.setVisibility(View.GONE);
		else
			title.setText(strTitle);
			
		if (TextUtils.isEmpty(strMessage))
			message.setVisibility(View.GONE);
		else
			message.setText(strMessage);
		
		// The divider under the message appears only when both the title and the message are
		// present.
		if (TextUtils.isEmpty(strTitle) || TextUtils.isEmpty(strMessage))
			lineMessage.setVisibility(View.GONE);
			
		if (TextUtils.isEmpty(strPositive) && TextUtils.isEmpty(strNegative)) {
			btnLayout.setVisibility(View.GONE);
		} else {
			if (TextUtils.isEmpty(strPositive))
				positive.setVisibility(View.GONE);
			else {
				positive.setText(strPositive);
				positive.setOnClickListener(onClickButton);
			}
			if (TextUtils.isEmpty(strNegative))
				negative.setVisibility(View.GONE);
			else {
				negative.setText(strNegative);
				negative.setOnClickListener(onClickButton);
			}
			// Two buttons get the left and right backgrounds. A single button gets the full
			// background and its divider is hidden.
			if (!TextUtils.isEmpty(strPositive) && !TextUtils.isEmpty(strNegative)) {
				positive.setBackgroundResource(R.drawable.alert_dialog_button_left);
				negative.setBackgroundResource(R.drawable.alert_dialog_button_right);
			} else if (!TextUtils.isEmpty(strPositive)) {
				positive.setBackgroundResource(R.drawable.alert_dialog_button);
				lineButton.setVisibility(View.GONE);
			} else {
				negative.setBackgroundResource(R.drawable.alert_dialog_button);
				lineButton.setVisibility(View.GONE);
			}
		}
	}
	
	@Override
	protected int getLayoutId() {
		return R.layout.activity_main_fragment_popup_alert;
	}
	
	@Override
	protected View.OnClickListener onClickButton() {
		return new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Precondition: the dialog must be shown from the child fragment manager of a
				// ZeroMirrorFragment, or this cast fails.
				ZeroMirrorFragment parent = (ZeroMirrorFragment)getParentFragment();
				OnClickAlertDialogListener l = parent.onClickAlertDialogListener();
				int tag = getArguments().getInt(KEY_TAG);
				if (l != null) {
					switch (v.getId()) {
					case R.id.btn_positive:
						l.onClick(BUTTON_POSITIVE, tag);
						break;
					case R.id.btn_negative:
						l.onClick(BUTTON_NEGATIVE, tag);
						break;
					}
				}
				// Dismisses after any click, whether or not a listener exists.
				dismiss();
			}
			
		};
	}
	
}
