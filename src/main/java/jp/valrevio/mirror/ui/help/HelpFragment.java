/*
 * Shows a help page in a WebView, loading the URL from the help_url string resource with
 * JavaScript enabled and the cache cleared each time the view is created. Links starting with
 * "mailto" are not loaded. Instead they become an ACTION_SENDTO intent whose body carries the app
 * version, OS release, device brand, model and the DataManager user id. The back key and the home
 * action first step back through the WebView history, and leave the screen only when there is
 * none. popView pops the top back stack entry and re-enables the navigation drawer only when that
 * entry was the last one.
 */
package jp.valrevio.mirror.ui.help;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import jp.valrevio.mirror.R;
import jp.valrevio.mirror.component.ZeroMirrorFragment;
import jp.valrevio.mirror.config.Config;
import jp.valrevio.mirror.utils.DataManager;

public class HelpFragment extends ZeroMirrorFragment {
    private static final String TAG = "HelpFragment";

    private WebView mWebView;

    /***
     *  The method to call to create this fragment.
     */
    public static HelpFragment newInstance() {
        return new HelpFragment();
    }

    public HelpFragment() {}

    @Override
    @SuppressLint("SetJavaScriptEnabled")
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(
                R.layout.fragment_help, container, false);

        //このFragmentのレイアウトにあるUI部品を取得
        mWebView = (WebView) rootView.findViewById(R.id.detail_view);

        WebSettings webSettings = mWebView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        // Passing true also deletes the disk cache, so every new view fetches the help page again
        // rather than showing a stored copy.
        mWebView.clearCache(true);

        mWebView.setWebChromeClient(new WebChromeClient());
        mWebView.setWebViewClient(new WebViewClient(){
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                boolean rc;

                // Returning true below tells the WebView not to load the mailto URL itself; the
                // intent takes over instead.
                if (url.startsWith("mailto")) {
                    // Stays "unknown" when the package lookup throws NameNotFoundException, which
                    // is caught and ignored.
                    String versionName = "unknown";
                    try {
                        PackageManager packageManager = getActivity().getPackageManager();
                        PackageInfo packageInfo = packageManager.getPackageInfo(
                                getActivity().getPackageName(), PackageManager.GET_ACTIVITIES);
                        versionName = packageInfo.versionName;
                    } catch (PackageManager.NameNotFoundException e) {
                    }

                    String userId = DataManager.sharedManager().userId();

                    Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse(url));
                    intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.help_mail_title));
                    // The help_mail_body format receives five arguments in this order: version
                    // name, OS release, brand, model and user id.
                    intent.putExtra(Intent.EXTRA_TEXT,
                            String.format(getString(R.string.help_mail_body),
                                    versionName, Build.VERSION.RELEASE, Build.BRAND, Build.MODEL, userId));
                    try {
                        startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        // Reached when no installed app can handle ACTION_SENDTO for this URI.
                        Toast.makeText(getActivity(), getString(R.string.help_mail_error), Toast.LENGTH_LONG).show();
                    }
                    rc = true;
                } else {
                    // The default WebViewClient returns false here, so the WebView loads every
                    // non-mailto link itself.
                    rc = super.shouldOverrideUrlLoading(view, url);
                }

                return rc;
            }
        });

        String helpUrl = getString(R.string.help_url);
        mWebView.loadUrl(helpUrl);

        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // 画面名送信
        Config.sendScreenName("ヘルプ");

        // ActionBarの表示
        activity.showActionBar();
        activity.setTitle(R.string.settings_title_help);

        // NavigationDrawer を無効化
        activity.setNavigationDrawerEnabled(false);
        activity.setNavigationDrawerSwipeEnabled(false);
    }

    @Override
    protected int optionsMenuId() {
        return R.menu.option_menu_help;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean rc = true;

        switch (item.getItemId()) {
            case R.id.option_menu_close:
                // 閉じる
                popView();
                break;
            case android.R.id.home:
                // The home action behaves like onBackPressed: it goes back in page history first,
                // and leaves the screen only at the first page.
                if (mWebView.canGoBack()) {
                    mWebView.goBack();
                } else {
                    popView();
                }
                break;
            default:
                rc = super.onOptionsItemSelected(item);
                break;
        }

        return rc;
    }

    @Override
    public void onBackPressed() {
        if (mWebView.canGoBack()) {
            mWebView.goBack();
        } else {
            popView();
        }
    }

    @Override
    protected String beforeView() {
        return null;
    }

    public static String getFragmentTag() {
        return TAG;
    }

    @Override
    public void popView() {
        FragmentManager fm = getFragmentManager();
        // Read before popping: true when the stack holds at most one entry, meaning the screen
        // underneath is the root. For example, a count of 1 gives true, and a count of 3 gives
        // false, so the drawer stays disabled.
        boolean isNavigationDrawerEnabled = fm.getBackStackEntryCount() <= 1;

        int beforeCnt = fm.getBackStackEntryCount() - 1;
        // Takes the id of the topmost entry; POP_BACK_STACK_INCLUSIVE pops that entry itself. This
        // needs at least one entry on the stack.
        fm.popBackStack(fm.getBackStackEntryAt(beforeCnt).getId(), FragmentManager.POP_BACK_STACK_INCLUSIVE);

        activity.setNavigationDrawerEnabled(isNavigationDrawerEnabled);
        activity.setNavigationDrawerSwipeEnabled(isNavigationDrawerEnabled);
    }
}
