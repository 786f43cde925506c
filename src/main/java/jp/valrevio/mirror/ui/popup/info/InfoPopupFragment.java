/*
 * Shows the web page at DataManager's infoUrl in a dialog, but only while that URL is non-empty. A
 * layout listener keeps the WebView at a fixed width-to-height ratio. Only the info URL loads
 * inside the view, and other links open externally. Every dismissal clears the URL, so showIfNeed
 * returns false until it is set again. "Never show again" also saves the URL as declined.
 */
package jp.valrevio.mirror.ui.popup.info;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewTreeObserver;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

import jp.valrevio.mirror.R;
import jp.valrevio.mirror.component.ZeroMirrorDialogFragment;
import jp.valrevio.mirror.config.Config;
import jp.valrevio.mirror.utils.DataManager;

public class InfoPopupFragment extends ZeroMirrorDialogFragment {
    
    private DataManager dataMgr;
    
    /**
     * Returns true only when a popup was shown. A null or empty URL returns false, because
     * TextUtils.isEmpty accepts null.
     */
    public static boolean showIfNeed(FragmentManager fm) {
        boolean result = false;
        if (!TextUtils.isEmpty(DataManager.sharedManager().infoUrl())) {
            new InfoPopupFragment().show(fm, null);
            result = true;
        }
        return result;
    }
    
    @Override
    protected int getLayoutId() {
        return R.layout.activity_main_fragment_popup_info;
    }
    
    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        
        dataMgr = DataManager.sharedManager();
        
        final WebView infoView = (WebView) view.findViewById(R.id.info_view);
        view.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) infoView.getLayoutParams();
                // setLayoutParams triggers another layout pass. Once lp.width matches the measured
                // width, the check stops further updates. Example: width 700 gives height ceil(700
                // × 1.3571428) = ceil(949.99996) = 950.
                if (infoView.getWidth() != lp.width) {
                    lp.width = infoView.getWidth();
                    lp.height = (int) Math.ceil(infoView.getWidth() * 1.3571428f);
                    infoView.setLayoutParams(lp);
                }
            }
        });
        
        infoView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                boolean result;
                // Returning false lets the WebView load the info URL itself. For any other URL,
                // reload restores the info page and true stops the WebView from loading that URL.
                if (TextUtils.equals(url, dataMgr.infoUrl())) {
                    result = false;
                } else {
                    // Open other links outside the webview
                    InfoPopupFragment.this.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                    view.reload();
                    result = true;
                }
                return result;
            }
        });
        WebSettings setting = infoView.getSettings();
        setting.setLoadWithOverviewMode(true);
        setting.setJavaScriptEnabled(true);
        infoView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
        // Clears the cache, including disk files, so the page is fetched fresh each time the popup
        // opens.
        infoView.clearCache(true);
        infoView.loadUrl(dataMgr.infoUrl());
        
        setupButton(R.id.btn_close, 0, 0);
        setupButton(R.id.btn_never_show_again, 0, 0);
    }
    
    @Override
    protected View.OnClickListener onClickButton() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both buttons dismiss. Only "never show again" first records the current URL as
                // declined and writes the config.
                if (R.id.btn_never_show_again == v.getId()) {
                    dataMgr.addDeclineInfoUrls(dataMgr.infoUrl());
                    dataMgr.writeConfig();
                }
                dismiss();
            }
        };
    }
    
    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // Runs on every dismissal, including back or an outside touch, so the URL is used only
        // once.
        dataMgr.setInfoUrl("");
    }
    
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        Config.cleanupView(findViewById(R.id.layout_activity_main_fragment_popup_info));
    }
}
