/*
 * Shows fortune-telling web content in a WebView, handing the current theme's category type to the
 * shared content client before loading its start URL. A ProgressDialog created on attach is
 * toggled as pages start and dismissed when they finish. Navigation goes through
 * shouldOverrideUrlLoading, which turns custom-scheme links into a native screen or a share
 * chooser and loads every other link in the same view. Once the activity exists, the action bar
 * title is set to today's month, day and weekday.
 */
package jp.valrevio.mirror.ui.divination;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import java.util.Calendar;

import jp.valrevio.contents.ZACWebViewClient;
import jp.valrevio.contents.ZeroContentsClient;
import jp.valrevio.mirror.R;
import jp.valrevio.mirror.component.ZeroMirrorFragment;
import jp.valrevio.mirror.config.Config;
import jp.valrevio.mirror.model.KisekaeTheme;
import jp.valrevio.mirror.theme.ThemeManager;

public class DivinationFragment extends ZeroMirrorFragment {
	private static final String TAG = "DivinationFragment";
	
	private WebView mWebView;
	private ProgressDialog dialog;
	
	/**
	 * Indexed directly by Calendar.DAY_OF_WEEK, which runs from 1 (Sunday) to 7 (Saturday), so
	 * slot 0 is an unused placeholder.
	 */
	private static final String[] DAY_OF_WEEK = {"", "(日)", "(月)", "(火)", "(水)", "(木)", "(金)", "(土)"};
	
	public static DivinationFragment newInstance() {
		return new DivinationFragment();
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Created on attach so that it exists before onCreateView passes it to the WebView client.
		dialog = new ProgressDialog(activity);
		dialog.setMessage("Loading...");
		dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
	}

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_divination, container, false);
		mWebView = (WebView)rootView.findViewById(R.id.divination_webview);
		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.setWebViewClient(new ZACWebViewClient(dialog) {
			// Cleared on the first intercepted link; from then on onPageStarted leaves the dialog
			// alone and only onPageFinished dismisses it.
			private boolean shouldShowLoadingDialog = true;

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				shouldShowLoadingDialog = false;
				// These custom schemes are handled natively. stopLoading and returning true keep the
				// WebView from trying to open them.
				if (url.startsWith("zero-contents-fortunetelling-to-input-user-info")) {
					view.stopLoading();
					activity.setView(InputUserInfoFragment.getFragmentTag(), InputUserInfoFragment.newInstance());
				} else if (url.startsWith("zero-contents-fortunetelling-to-share")) {
					view.stopLoading();
					activity.startActivity(Intent.createChooser(createShareIntent(url), ""));
				} else if (url.startsWith("scheme-for-back-to-root")) {
					// The back-to-root link reloads the start URL instead of being followed.
					view.loadUrl(ZeroContentsClient.getSharedClient().getFortunetellingUrl());
				} else {
					// Any other link loads inside this WebView rather than in an outside browser.
					view.loadUrl(url);
				}
				return true;
			}

			@Override
			public void onPageStarted(WebView view, String url,
					Bitmap favicon) {
				if (shouldShowLoadingDialog) {
					if (dialog != null) {
						// Toggles rather than always showing, so a dialog that is already up gets
						// dismissed.
						if (dialog.isShowing()) {
							dialog.dismiss();
						} else {
							dialog.show();
						}
					}
				}
			}
			@Override
			public void onPageFinished(WebView view, String url) {
				if (dialog != null) {
					dialog.dismiss();
				}
			}
		});
		mWebView.setWebChromeClient(new WebChromeClient());
		
		ZeroContentsClient sharedClient = ZeroContentsClient.getSharedClient();
		ThemeManager themeManager = ThemeManager.getInstance(getActivity());
		KisekaeTheme theme = themeManager.getCurrentSettingTheme();
		// The category type, room or nature, is handed to the shared client before the start URL
		// is requested and loaded.
		sharedClient.setCurrentDesignType(themeManager.getCategoryTypeFromThemeId(theme.getId()));
		mWebView.loadUrl(sharedClient.getFortunetellingUrl());
		return rootView;
	}
	
	private void setActionbarTitle() {
		Calendar cal = Calendar.getInstance();
		// Calendar months are zero-based, so January reads 0 and is shown as 1.
		int month = cal.get(Calendar.MONTH) + 1;
		int day = cal.get(Calendar.DATE);
		// On a Tuesday, Calendar returns 3, which selects element 3 of the table.
		String week = DAY_OF_WEEK[cal.get(Calendar.DAY_OF_WEEK)];
		String title = getString(R.string.fortunetelling_title, month, day, week);
		activity.setTitle(title);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		Config.sendScreenName("占い");
		activity.showActionBar();
		setActionbarTitle();
		activity.setNavigationDrawerEnabled(true);
		activity.setNavigationDrawerSwipeEnabled(true);
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Dismissing here keeps the dialog from outliving the fragment's view.
		dialog.dismiss();
	}

	@Override
	public void onBackPressed() {
		// Back finishes the whole activity instead of going back in the WebView's history.
		activity.finish();
	}

	@Override
	protected String beforeView() {
		return null;
	}
	
	public static String getFragmentTag() {
		return TAG;
	}
}
