/*
 * Asks the user to review the app unless Config's review flag is already true. The positive button
 * sets the flag, closes the dialog and opens the Google Play review URL. The neutral button clears
 * the flag, so the popup can show again later. The negative button sets the flag so the popup is
 * not shown again.
 */
package jp.valrevio.mirror.ui.popup.review;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.TextView;

import jp.valrevio.mirror.R;
import jp.valrevio.mirror.component.ZeroMirrorDialogFragment;
import jp.valrevio.mirror.config.Config;

public class ReviewPopupFragment extends ZeroMirrorDialogFragment {
    
    /**
     * Returns true only when the popup was shown. It sends the analytics event just in that case.
     */
    public static boolean showIfNeed(FragmentManager fm) {
        boolean result;
        if (Config.isReviewPopup()) {
            result = false;
        } else {
            Config.sendEvent("レビューポップアップ", "ポップアップ表示", "");
            new ReviewPopupFragment().show(fm, null);
            result = true;
        }
        return result;
    }
    
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        
        TextView message = (TextView) findViewById(R.id.message);
        // The app name is formatted into the review message.
        message.setText(getString(R.string.review_message, getString(R.string.app_name)));
        
        setupButton(R.id.btn_positive, 0, 0);
        setupButton(R.id.btn_neutral, 0, 0);
        setupButton(R.id.btn_negative, 0, 0);
    }
    
    @Override
    protected int getLayoutId() {
        return R.layout.activity_main_fragment_popup_review;
    }
    
    @Override
    protected View.OnClickListener onClickButton() {
        return new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.btn_positive:
                        // 今後表示しない
                        Config.sendEvent("レビューポップアップ", "レビューを書く", "");
                        Config.setReviewPopup(true);
                        dismiss();
                        // レビューページ遷移
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(Config.googlePlayReviewUrl())));
                        // Returns early because dismiss was already called before the review page
                        // was opened, and the shared dismiss below would run it a second time.
                        return;
                    case R.id.btn_neutral:
                        // 後でレビューを書く
                        Config.sendEvent("レビューポップアップ", "後で書く", "");
                        Config.setReviewPopup(false);
                        break;
                    case R.id.btn_negative:
                        // 今後表示しない
                        Config.sendEvent("レビューポップアップ", "今後表示しない", "");
                        Config.setReviewPopup(true);
                        break;
                }
                // Reached by the neutral and negative buttons, and by any other id.
                dismiss();
            }
        };
    }
}
