/*
 * Hosts a navigation drawer beside a content area into which screen fragments are swapped, adding
 * a splash on first creation. DrawerAdapter builds the rows, adding divination and remotely
 * fetched app links only in the Japanese locale; selectItem routes taps either to setView, which
 * replaces the content fragment, or to linkApp, which launches or links to another app. The ad
 * under the list is a WebView page when a menu ad URL is configured and an ASuiro image otherwise,
 * and createMenuAd refreshes it on each drawer close. Resume and pause pair Config setup and
 * release and start and stop the memory log timer.
 */
package jp.valrevio.mirror;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.app.ActionBarDrawerToggle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import jp.co.tordalix.a.suiro.listener.OnGetAdListener;
import jp.co.tordalix.a.suiro.model.ASuiroAd;
import jp.co.tordalix.app.link.net.listener.OnGetMenuItemListener;
import jp.valrevio.contents.ZeroContentsClient;
import jp.valrevio.contents.listener.OnShowUserListener;
import jp.valrevio.mirror.component.ZeroMirrorFragment;
import jp.valrevio.mirror.config.Config;
import jp.valrevio.mirror.config.Define;
import jp.valrevio.mirror.ui.divination.DivinationFragment;
import jp.valrevio.mirror.ui.divination.InputUserInfoFragment;
import jp.valrevio.mirror.ui.effect.EffectFragment;
import jp.valrevio.mirror.ui.mirror.MirrorFragment;
import jp.valrevio.mirror.ui.settings.SettingsFragment;
import jp.valrevio.mirror.ui.splash.SplashFragment;
import jp.valrevio.mirror.ui.theme.ThemeCatalogFragment;
import jp.valrevio.mirror.utils.DataManager;
import jp.valrevio.mirror.utils.IABManager;
import jp.valrevio.mirror.utils.ZmASuiroClient;
import jp.valrevio.mirror.utils.ZmAppLinkNetClient;

public class MainActivity extends ActionBarActivity {

	private final static String TAG = "MainActivity";

	// ASUIROの起動
	private ZmASuiroClient mASuiroClient;
	private ZmAppLinkNetClient mAppLinkNetClient;

	/**
	 * Kept so inner listeners and anonymous classes can pass the activity itself as a Context to
	 * the ad client and to Glide.
	 */
	private MainActivity mActivity;
	private IABManager mIabManager;

	private DrawerLayout mDrawerLayout;
	private ListView mDrawerList;
	private View mDrawer;
	private ActionBarDrawerToggle mDrawerToggle;
	/**
	 * Set once in onCreate and applied by the adapter to header and menu row labels; app rows keep
	 * the font of their layout.
	 */
	private Typeface mTypeface;
	private ImageView mMenuView;
	/**
	 * Shows the configured menu ad page; it and mMenuView are toggled as a pair by
	 * setMenuAdVisibility.
	 */
	private WebView mWebView;
	private DataManager mDataMgr;
	/**
	 * Non-null after a successful ASuiro fetch; createMenuAd treats it as the sign that no further
	 * fetch is needed, and the image tap reads its link.
	 */
	private ASuiroAd mAd;
	/**
	 * Ad id as a string, set together with mAd; the impression on drawer open and the click report
	 * are sent only while it is non-null.
	 */
	private String mAdId;
	/**
	 * Decoded image for mAd, or null if the ad has no image URL or the download failed.
	 */
	private Bitmap mAdBitmap;

	/**
	 * Cleared by onReceivedError and not set back in this class, so after one load error each
	 * later page finish leaves the image view showing instead of the WebView.
	 */
	private Boolean mIsLoadWebView = true;

	/**
	 * Non-null exactly while memory logging runs; startLogTimer checks it to avoid a second timer,
	 * and stopLogTimer nulls it after cancelling.
	 */
	private Timer logTimer;
	private TimerTask logTask;

	//メニュータイプ
	private enum MenuType{
		/**
		 * HEAD rows are reported disabled by the adapter, so only BODY rows can be tapped.
		 */
		HEAD,		//ヘッダー
		BODY		//ボディ
	}

	//メニュータイプ詳細
	private enum MenuTypeDetail{
		/**
		 * Picks the row layout in getView and the action in selectItem: MENU_HEAD and APP_HEAD are
		 * the two header kinds, MENU the screen rows and APP the fetched app links. BLANK has a
		 * view builder, but no row of that type is added to the list.
		 */
		MENU_HEAD,	//メニューヘッダー
		MENU,		//メニューボディ
		APP_HEAD,	//他アプリヘッダー
		APP,			//他アプリ
		BLANK		//ブランク
	}

	// メニュー番号
	private static final int MENU_INDEX_MIRROR = 1;
	/**
	 * Positions count from the header row at 0, so mirror is 1, and these values follow the
	 * Japanese row order; outside Japan there is no divination row and every later row sits one
	 * position lower.
	 */
	private static final int MENU_INDEX_DIVINATION = 2;
	private static final int MENU_INDEX_THEME = 3;
	private static final int MENU_INDEX_EFFECT = 4;
	private static final int MENU_INDEX_SETTING = 5;

	/**
	 * Set on every selectItem call, app rows included; onBackPressed compares it with
	 * MENU_INDEX_DIVINATION.
	 */
	private int selectedDrawerIndex = MENU_INDEX_MIRROR;

	/**
	 * Order matters here: Config, DataManager and IABManager are initialized before mDataMgr is
	 * read, and the ASuiro client needs the user id from DataManager. The DrawerAdapter
	 * constructor may call fetchMenuItem, which uses mAppLinkNetClient, and its rows use
	 * mTypeface, so both are set before the adapter is built.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		mActivity = this;

		// 起動（永続的とはいえ取得）
		startLogTimer();
		Config.initialize(this);
		DataManager.initialize(this);
		IABManager.initialize(this);
		mDataMgr = DataManager.sharedManager();
		mIabManager = IABManager.initialize(this);

		// 他アプリリンク用serverのセットアップ
		mAppLinkNetClient = ZmAppLinkNetClient.sharedClient();

		// ASUIROの起動
		mASuiroClient = ZmASuiroClient.sharedClient();
		mASuiroClient.setup(this, "9", mDataMgr.userId());

		// 通知からの起動Check
		String from = getIntent().getType();
		// The launch intent's type field serves as a marker; only the exact value "notification"
		// records a launch-from-local-push event.
		if( from != null && from.equals("notification") ){
			Config.sendEvent("ローカルプッシュ経由", "起動", "");
		}

		// フォント
		mTypeface = Config.getZeroTypeFace();

		// メニュー
		mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
		mDrawerList = (ListView) findViewById(R.id.slide_menu_list);			//ドロワーのリスト

		DrawerAdapter da = new DrawerAdapter(this);								//ドワーメニューの一覧作成
		mDrawerList.setAdapter(da);
		mDrawerList.setOnItemClickListener(new DrawerItemClickListener());
		mDrawerList.setScrollingCacheEnabled(false);
		// Position 0 is the menu header, so checking position 1 marks the mirror row as the
		// starting screen.
		mDrawerList.setItemChecked(MENU_INDEX_MIRROR, true);

		mDrawer = findViewById(R.id.left_drawer);

		// ActionBarDrawerToggle:インスタンス化
		mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout, R.string.drawer_open, R.string.drawer_close) {

			/** ドロワーが閉じられた際の処理 */
			@Override
			public void onDrawerClosed(View drawerView) {
				// Runs on every close. With no menu ad URL it retries the ASuiro fetch until an ad
				// is held; with a URL it loads the page only if nothing has been loaded yet.
				createMenuAd();
			}

			/** ドロワーが開かれた際の処理 */
			@Override
			public void onDrawerOpened(View drawerView) {
				final String CATEGORY = "スライドメニュー情報";
				final String EVENT = "開ききった時";
				Config.sendEvent(CATEGORY, EVENT, "");

				// ドワーメニューが開いたことの通知
				if (mASuiroClient != null && mAdId != null) {
					// While no ASuiro ad has been fetched, for example when the WebView ad is in
					// use, mAdId is null and no impression is sent.
					mASuiroClient.sendAdImp(mActivity, mAdId, "29");
				}
			}
		};
		mDrawerToggle.setDrawerIndicatorEnabled(true);
		mDrawerLayout.setDrawerListener(mDrawerToggle);

		mWebView = (WebView) findViewById(R.id.detail_view);
		mMenuView = (ImageView) findViewById(R.id.menu_view);
		mMenuView.setOnClickListener(new DrawerMenuAdsImageClickListener());
		setMenuAdVisibility(View.GONE, View.VISIBLE);


		// メニュー広告setup
		mWebView = (WebView) findViewById(R.id.detail_view);
		mMenuView = (ImageView) findViewById(R.id.menu_view);
		mMenuView.setOnClickListener(onClickMenuAdsImage);
		// Starts with the image view shown and the WebView hidden; createMenuAd swaps them when a
		// menu ad URL is configured.
		setMenuAdVisibility(View.GONE, View.VISIBLE);

		// メニュー広告
		createMenuAd();

		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setDisplayShowHomeEnabled(false);

		// Skipped on re-creation, where the fragment manager restores the fragments that were
		// already showing.
		if (savedInstanceState == null) {
			// スプラッシュビューの表示
			showSplash();
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Config.setup here is paired with Config.release in onPause, so it runs again on every
		// return to the foreground.
		Config.setup(this);
		startLogTimer();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// The timer stops on every pause and restarts in onResume, so memory is logged only while
		// the activity is in the foreground.
		stopLogTimer();
		Config.release();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// mIabManager is nulled after release so the null check in onActivityResult skips billing
		// handling from then on.
		mIabManager.onDestory();
		mIabManager = null;
		stopLogTimer();
	}

	@Override
	public void onLowMemory() {
		super.onLowMemory();
		// Drops Glide's in-memory image cache, which includes the app icons loaded into the
		// drawer.
		Glide.get(this).clearMemory();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Always call the superclass so it can save the view hierarchy state
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		// Always call the superclass so it can restore the view hierarchy
		super.onRestoreInstanceState(savedInstanceState);
	}

	@Override
	protected void onActivityResult( int requestCode, int resultCode, Intent data ){
		super.onActivityResult( requestCode, resultCode, data );
		// Every result goes to the billing manager first; its boolean return has no effect here.
		if( mIabManager != null && mIabManager.onBillingResult(requestCode, resultCode, data) ){
		}
	}

	@Override
	public void onBackPressed() {
		// Divination screens are found by tag, not through the back stack. Whichever of the two
		// divination fragments is present handles the key. If neither is present, the key does
		// nothing. Outside Japan position 2 is the theme row, which takes the other branch.
		if( selectedDrawerIndex == MENU_INDEX_DIVINATION && Locale.JAPAN.equals(Locale.getDefault()) ){

			//占い（基本）のバックキー処理
			FragmentManager fm = getSupportFragmentManager();
			String tag = DivinationFragment.getFragmentTag();
			ZeroMirrorFragment f = (ZeroMirrorFragment)fm.findFragmentByTag( tag );
			if( f != null ){
				f.onBackPressed();
			}else{
				//占い（ユーザ登録）のバックキー処理
				InputUserInfoFragment f2 = (InputUserInfoFragment)fm.findFragmentByTag(InputUserInfoFragment.getFragmentTag());
				if( f2 != null ){
					f2.onBackPressed();
				}
			}
		}else{
			// currentFragment reads the top back-stack entry, so with an empty back stack the key
			// finishes the activity.
			ZeroMirrorFragment currentFragment = currentFragment();
			if( currentFragment == null ){
				finish();
			}else{
				currentFragment.onBackPressed();
			}
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		// ActionBarDrawerToggleの状態同期
		mDrawerToggle.syncState();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// ActionBarDrawerToggleの構成変更
		mDrawerToggle.onConfigurationChanged(newConfig);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// ActionBarDrawerToggleのクリック反応
		if (mDrawerToggle.onOptionsItemSelected(item)) {
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * ナビゲーションドロワーの有効化.
	 * 
	 * @param enable
	 *            true/false
	 */
	public void setNavigationDrawerEnabled(boolean enable) {
		// ActionBarDrawerToggleの有効化
		mDrawerToggle.setDrawerIndicatorEnabled(enable);
	}
	
	/**
	 * スワイプ時のドロワーの有効化.
	 * 
	 * @param enable
	 *            true/false
	 */
	public void setNavigationDrawerSwipeEnabled(boolean enable) {
		// DrawerLayoutの有効化
		mDrawerLayout.setDrawerLockMode(enable ? DrawerLayout.LOCK_MODE_UNLOCKED : DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
	}
	

	/**
	 * ナビゲーションドロワーが有効かどうか.
	 * 
	 * @return 有効:true 無効:false
	 */
	public boolean navigationDrawerEnabled() {
		// ActionBarDrawerToggleの有効かどうか
		return mDrawerToggle.isDrawerIndicatorEnabled();
	}

	/**
	 * ドロワーメニュー開閉
	 */
	public void changeDrawerState() {
		// isDrawerVisible is true while the drawer is even partly shown, so a half-open drawer is
		// closed rather than opened.
		if (mDrawerLayout.isDrawerVisible(Gravity.START)) {
			mDrawerLayout.closeDrawer(Gravity.START);
		} else {
			mDrawerLayout.openDrawer(Gravity.START);
		}
	}

	/**
	 * ドロワーメニューオープン
	 */
	public void openSlideMenu() {
		mDrawerLayout.openDrawer(Gravity.START);
	}

	/**
	 * ドロワーメニュークローズ
	 */
	public void closeSlideMenu() {
		mDrawerLayout.closeDrawer(Gravity.START);
	}

	/**
	 * ドロワーメニュー選択ステータスリセット
	 */
	public void resetSelectStatus() {
		// Re-checks the mirror row at position 1 without changing the shown fragment or
		// selectedDrawerIndex.
		mDrawerList.setItemChecked(MENU_INDEX_MIRROR, true);
	}

	/**
	 * ActionBar非表示
	 */
	public void hideActionBar() {
		getSupportActionBar().hide();
	}

	/**
	 * ActionBar表示
	 */
	public void showActionBar() {
		getSupportActionBar().show();
	}

	// スプラッシュ画面を表示
	private void showSplash() {
		FragmentManager fm = getSupportFragmentManager();
		String tag = SplashFragment.getFragmentTag();
		Fragment fragment = fm.findFragmentByTag(tag);
		if (fragment == null) {
			fragment = SplashFragment.newInstance();
		}
		FragmentTransaction ft = fm.beginTransaction();
		// Uses add, not replace, so the splash is placed in content_view; the replace in setView
		// later removes it along with anything else there.
		ft.add(R.id.content_view, fragment, tag);
		ft.commit();
	}

	// Drawerにクリックリスナーを設定
	private class DrawerItemClickListener implements ListView.OnItemClickListener {

		/** ListViewアイテムのクリック毎の処理 */
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,	long id) {
			// Position is the raw adapter row index, headers included.
			selectItem(position);
		}
	}

	// Drawer選択時の処理
	private void selectItem(int position) {
		mDrawerList.setItemChecked(position, true);
		mDrawerLayout.closeDrawer(mDrawer);

		final DrawerAdapter adp = (DrawerAdapter)mDrawerList.getAdapter();
		// The detail type, not the position, decides between opening a screen and launching an
		// app.
		MenuTypeDetail menu_type_detail =  adp.getMenuTypeDetail( position );

		// Stored before the switch, so tapping an app row also changes what onBackPressed sees.
		selectedDrawerIndex = position;

		// Positions follow the Japanese row order. Outside Japan each row after the mirror row is
		// one lower, so each case's else branch opens the screen actually shown at that position:
		// for example, tapping Settings at position 4 reaches MENU_INDEX_EFFECT and opens
		// SettingsFragment.
		switch( menu_type_detail ){
		case MENU :
			switch (position) {
			case MENU_INDEX_MIRROR: {
				final String CATEGORY = "スライドメニュータップ情報";
				final String EVENT = "鏡";
				Config.sendEvent(CATEGORY, EVENT, "");
				// 鏡
				setView(MirrorFragment.getFragmentTag(),
						MirrorFragment.newInstance());
			}
				break;

			case MENU_INDEX_DIVINATION: {
				final String CATEGORY = "スライドメニュータップ情報";
				final String EVENT = "占い";
				Config.sendEvent(CATEGORY, EVENT, "");
				// 占い
				if (Locale.JAPAN.equals(Locale.getDefault())) {
					//占い
					ZeroContentsClient.getSharedClient().showUser(new OnShowUserListener() {

						@Override
						public void onFinish() {
							// Runs from the showUser callback, so in Japan the divination screen
							// appears only after that call reports it has finished.
							setView(DivinationFragment.getFragmentTag(),
									DivinationFragment.newInstance());
						}
					}, DataManager.sharedManager().userId());

				} else {
					// きせかえ
					setView(ThemeCatalogFragment.getFragmentTag(),
							ThemeCatalogFragment.newInstance());
				}
			}
				break;

			case MENU_INDEX_THEME: {
				final String CATEGORY = "スライドメニュータップ情報";
				final String EVENT = "きせかえ";
				Config.sendEvent(CATEGORY, EVENT, "");
				if (Locale.JAPAN.equals(Locale.getDefault())) {
					// きせかえ
					setView(ThemeCatalogFragment.getFragmentTag(),
							ThemeCatalogFragment.newInstance());
				} else {
					// エフェクト
					setView(EffectFragment.getFragmentTag(),
							EffectFragment.newInstance());
				}
			}
				break;

			case MENU_INDEX_EFFECT: {
				final String CATEGORY = "スライドメニュータップ情報";
				final String EVENT = "エフェクト";
				Config.sendEvent(CATEGORY, EVENT, "");
				if (Locale.JAPAN.equals(Locale.getDefault())) {
					// エフェクト
					setView(EffectFragment.getFragmentTag(),
							EffectFragment.newInstance());
				} else {
					// 設定
					setView(SettingsFragment.getFragmentTag(),
							SettingsFragment.newInstance());
				}
			}
				break;

			// Reached only in Japan, where settings is at position 5; outside Japan the list ends
			// at position 4.
			case MENU_INDEX_SETTING: {
				final String CATEGORY = "スライドメニュータップ情報";
				final String EVENT = "設定";
				Config.sendEvent(CATEGORY, EVENT, "");
				// 設定
				setView(SettingsFragment.getFragmentTag(),
						SettingsFragment.newInstance());
			}
				break;

			default:
				break;
			}
			break;

		case APP :
			// App rows carry a link URL and a package name taken from the fetched menu item.
			linkApp( adp.getLinkUrl( position ), adp.getUrlScheme( position ) );
			// An app row opens another app and no screen here, so the check moves back to the
			// mirror row and the list scrolls to its top.
			mDrawerList.setItemChecked(MENU_INDEX_MIRROR, true);
			mDrawerList.setSelection( 0 );
			break;
		default :
			// Only the header and BLANK types reach this point; headers are disabled by isEnabled,
			// so their clicks are not normally delivered.
			throw new IllegalStateException();
		}

	}

	//別アプリリンク処理
	private void linkApp( String LinkUrl, String UrlScheme ){

		//アプリがインストールされているかチェック
		PackageManager packageManager = getPackageManager();
		// UrlScheme is compared with installed package names, so it has to hold a package name to
		// match.
		List<ApplicationInfo> applicationInfo = packageManager
		        .getInstalledApplications(PackageManager.GET_META_DATA);
		for (ApplicationInfo info : applicationInfo ) {

			if(UrlScheme.equals( String.valueOf( info.packageName ))){

				final String CATEGORY = "スライドメニュータップ情報";
				final String EVENT = "アプリ起動";
				Config.sendEvent(CATEGORY, UrlScheme, EVENT);

				//MarketからでなくアプリのCallerのActivityを起動
				Intent intent = packageManager.getLaunchIntentForPackage( UrlScheme );
				startActivity(intent);
				return;
			}
		}
		{
			final String CATEGORY = "スライドメニュータップ情報";
			final String EVENT = "ストア起動";
			Config.sendEvent(CATEGORY, UrlScheme, EVENT);
		}
		// Reached only when no installed package matched; the link URL is opened with ACTION_VIEW,
		// and the event above records this as a store launch.
		Uri uri = Uri.parse(LinkUrl);
		Intent myIntent = new Intent(Intent.ACTION_VIEW,uri);
		startActivity(myIntent);

	}

	/**
	 * A fragment already registered under the tag is used in place of newInstance, which is then
	 * discarded.
	 */
	public void setView(String tag, ZeroMirrorFragment newInstance) {
		FragmentManager fm = getSupportFragmentManager();
		Fragment fragment = fm.findFragmentByTag(tag);
		if (fragment == null) {
			fragment = newInstance;
		}
		setView(fragment, tag);
	}

	/**
	 * Takes View visibility constants for the WebView and the image view, in that order; callers
	 * pass opposite values so that one ad view shows at a time.
	 */
	private void setMenuAdVisibility( int visibleWebView, int visibleImageView ){
		mWebView.setVisibility(visibleWebView);
		mMenuView.setVisibility(visibleImageView);
	}

	@SuppressLint("SetJavaScriptEnabled")
	private void createMenuAd(){
		// An empty menu ad URL selects the ASuiro image ad; when mAd is already set, one ad has
		// been fetched and nothing more happens.
		if(TextUtils.isEmpty(mDataMgr.menuAdsUrl())) {
			if( mAd == null ) {
				aSuiroAdvertisements();
			}
		}else{
			setMenuAdVisibility(View.VISIBLE, View.GONE);
			// getUrl stays empty until a load has started, so the setup below runs once and later
			// drawer closes do not reload the page.
			if( TextUtils.isEmpty( mWebView.getUrl() ) ) {
				mWebView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
					public void onGlobalLayout() {
						// The cast requires the WebView's parent to be a RelativeLayout. This
						// listener is not removed and runs on every layout pass.
						android.widget.RelativeLayout.LayoutParams lp = (android.widget.RelativeLayout.LayoutParams) mWebView.getLayoutParams();
						// Resizes only when the measured width differs from the stored width;
						// after one resize the two match, which stops further changes. Height is
						// 0.6 of the width rounded up, plus 3: for example, a width of 481 gives
						// ceil(288.6) + 3 = 292.
						if (mWebView.getWidth() != lp.width) {
							lp.width = mWebView.getWidth();
							lp.height = (int) Math.ceil((mWebView.getWidth() * 0.6F)) + 3;
							mWebView.setLayoutParams(lp);
						}
					}
					});

				mWebView.setWebViewClient(new WebViewClient() {
					@Override
					public boolean shouldOverrideUrlLoading(WebView view, String url) {
						// Only the exact configured ad URL loads inside the WebView. Any other
						// URL, redirects included, opens externally, and the reload restores the
						// ad page; returning true keeps the WebView from navigating.
						if ( TextUtils.equals(url, mDataMgr.menuAdsUrl())) {
							return false;
						} else {
							Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
							startActivity(intent);
							view.reload();
							return true;
						}
					}

					@Override
					public void onPageStarted(WebView webview, String url, Bitmap icon) {
						super.onPageStarted(webview, url, icon);
					}

					@Override
					public void onPageFinished(WebView webview, String url) {
						super.onPageFinished(webview, url);

						// onReceivedError clears mIsLoadWebView, which makes this swap to the
						// image view instead of the WebView.
						if (mIsLoadWebView) {
							setMenuAdVisibility(View.VISIBLE, View.GONE);
						} else {
							setMenuAdVisibility(View.GONE, View.VISIBLE);
						}
					}

					@Override
					public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
						super.onReceivedError(view, errorCode, description, failingUrl);
						mIsLoadWebView = false;
					}

				});
				WebSettings setting = mWebView.getSettings();
				setting.setLoadWithOverviewMode(true);
				setting.setJavaScriptEnabled(true);
				mWebView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
				// Clearing the cache, disk files included, makes the ad page come from the network
				// rather than from an earlier copy.
				mWebView.clearCache(true);

				mWebView.loadUrl(mDataMgr.menuAdsUrl());
			}
		}
	}

	// suiro広告表示
	private void aSuiroAdvertisements(){
		// Created on the calling thread, so the bitmap is later applied on that thread's looper;
		// the callers here run on the main thread.
		final Handler handler = new Handler();

		if (mASuiroClient != null) {
			mASuiroClient.getAdvertisement(new OnGetAdListener() {

				@Override
				public void onSuccess(ASuiroAd ad) {
					super.onSuccess(ad);
					// A null ad leaves mAd as it was, so a later drawer close retries only if no
					// ad has been held yet.
					if (ad != null) {
						mAd = ad;
						// 成功時にbitmapも取得しておく
						mAdId = String.valueOf(ad.getAdId());
						// Reset first so that, if the image cannot be loaded, the runnable below
						// leaves the image view as it was.
						mAdBitmap = null;
						try {
							// The image is downloaded and decoded inside the callback; an
							// IOException is printed and leaves mAdBitmap null.
							if( !TextUtils.isEmpty(mAd.getImageUrl()) ) {
								URL url = new URL(mAd.getImageUrl());
								InputStream istream = url.openStream();
								mAdBitmap = BitmapFactory.decodeStream(istream);
								istream.close();
							}
						} catch (IOException e) {
							e.printStackTrace();
						}

						// bitmapの表示
						handler.post(new Runnable() {
							// Applied through the handler so the ImageView is changed on the
							// handler's thread.
							@Override
							public void run() {
								if (mAdBitmap != null) {
									mMenuView.setImageBitmap(mAdBitmap);
								}
							}
						});

					}
				}

				// On failure mAd stays null, so the next drawer close asks again.
				@Override
				public void onFailure(int statusCode, String body) {
					super.onFailure(statusCode, body);
					// 失敗時
					// 広告なし
				}

			}, this, "29");

			// Runs right after the request is sent, not when it completes, so the image view is
			// shown while the fetch is still pending.
			setMenuAdVisibility(View.GONE, View.VISIBLE);
		}
	}

	// メニュー広告タップ
	private class DrawerMenuAdsImageClickListener implements View.OnClickListener{
		@Override
		public void onClick(View view) {
			switch(view.getId()){
			case R.id.menu_view:

				break;
			}
		}
	}
	/**
	 * Opens the ad's link only when an ASuiro ad with a non-empty link is held. Any exception from
	 * starting the activity is swallowed, and in that case the click report is not sent.
	 */
	private View.OnClickListener onClickMenuAdsImage = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if( mAd != null && !TextUtils.isEmpty(mAd.getLinkUrl()) ) {
				try {
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(mAd.getLinkUrl()));
					startActivity(intent);

					if (mASuiroClient != null && mAdId != null) {
						mASuiroClient.sendAdClick(mActivity, mAdId, "29");	//ASUIRO
					}
				} catch (Exception e) { }
			}
		}
	};


	// 選択されたFragmentビューを表示
	public void setView(Fragment fragment, String tag) {
		// replace removes every fragment in content_view, the splash included, and the transaction
		// is not added to the back stack. The drawer indicator is switched back on for each new
		// screen.
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		ft.replace(R.id.content_view, fragment, tag);
		ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
		ft.commit();

		setNavigationDrawerEnabled(true);
	}

	// カレントのFragmentを取得
	private ZeroMirrorFragment currentFragment() {
		FragmentManager fm = getSupportFragmentManager();
		// An empty back stack yields null, which onBackPressed takes as a reason to finish.
		if (fm.getBackStackEntryCount() <= 0) {
			return null;
		} else {
			FragmentManager.BackStackEntry backStack = fm.getBackStackEntryAt(fm
					.getBackStackEntryCount() - 1);
			// The top entry's name is used as the fragment tag, so entries must be pushed with the
			// tag as their name, and the fragment must be a ZeroMirrorFragment for the cast to
			// succeed.
			return( (ZeroMirrorFragment)fm.findFragmentByTag( backStack.getName() ) );
		}
	}

	// メニューアダプタ
	private class DrawerAdapter extends BaseAdapter {

		/**
		 * Row order defines the positions used by selectItem: fixed rows come first and fetched
		 * app rows are appended at the end.
		 */
		ArrayList<DrawerListData> data = new ArrayList<DrawerListData>();
		LayoutInflater mInflater;

		/*
		 * コンストラクタ
		 *
		 * @param context
		 */
		public DrawerAdapter(Context context) {
			// In Japan the rows are header 0, mirror 1, divination 2, theme 3, effect 4, settings
			// 5 and the recommended-apps header 6. Elsewhere theme, effect and settings sit at 2
			// to 4, and no app rows are fetched.
			data.add(new DrawerListData(0, 0, R.string.title_menu, MenuType.HEAD, MenuTypeDetail.MENU_HEAD));
			data.add(new DrawerListData(R.drawable.icon_mirror, 0, R.string.menu_mirror, MenuType.BODY, MenuTypeDetail.MENU));
			if (Locale.JAPAN.equals(Locale.getDefault())) {
				data.add(new DrawerListData(R.drawable.icon_fortunetelling, 0, R.string.menu_divination, MenuType.BODY, MenuTypeDetail.MENU));
			}
			data.add(new DrawerListData(R.drawable.icon_kisekae, 0, R.string.menu_kisekae, MenuType.BODY, MenuTypeDetail.MENU));
			data.add(new DrawerListData(R.drawable.icon_effect, 0, R.string.menu_effect, MenuType.BODY, MenuTypeDetail.MENU));
			data.add(new DrawerListData(R.drawable.icon_settings, 0, R.string.menu_settings, MenuType.BODY, MenuTypeDetail.MENU));

			if( Locale.JAPAN.equals(Locale.getDefault()) ){
				data.add(new DrawerListData(0, 0, R.string.caption_recommend, MenuType.HEAD, MenuTypeDetail.APP_HEAD));
			}

			mInflater = LayoutInflater.from(context);

			// Fetched rows arrive later and are appended after the recommended-apps header, from
			// position 7 on.
			if( Locale.JAPAN.equals(Locale.getDefault()) ){
				fetchMenuItem();
			}
		}

		// 追加データクラス
		class DrawerListData {

			//Menuデータ
			public int resId;					// リソースID
			public int titleResId;				// タイトル
			public int captionResId;				// 説明

			//追加AppLinkデータ用
			public String iconUrl;
			/**
			 * App-row strings; the resource constructor sets them to empty strings rather than
			 * null.
			 */
			public String title;
			public String caption;
			public String linkUrl;
			public String urlScheme;

			public MenuType menuType;			// メニュータイプ
			public MenuTypeDetail menuTypeDetail;	// メニュータイプ詳細

			public DrawerListData(int resId, int titleResId, int captionResId,
					MenuType menuType, MenuTypeDetail menuTypeDetail) {

				this.resId = resId;
				this.titleResId = titleResId;
				this.captionResId = captionResId;

				// Empty strings keep getLinkUrl and getUrlScheme non-null for resource rows and
				// make the isEmpty check on iconUrl in the app row builder work.
				this.iconUrl = "";
				this.title = "";
				this.caption = "";
				this.linkUrl = "";
				this.urlScheme = "";

				this.menuType = menuType;
				this.menuTypeDetail = menuTypeDetail;
			}

			/**
			 * 追加アプリ用
			 */
			public DrawerListData(String title, String caption, String iconUrl, String linkUrl, String urlScheme,
					MenuType menuType, MenuTypeDetail menuTypeDetail) {

				// App rows have no resource ids; their text and icon come from the strings.
				this.resId = 0;
				this.titleResId = 0;
				this.captionResId = 0;
				this.iconUrl = iconUrl;
				this.title = title;
				this.caption = caption;
				this.linkUrl = linkUrl;
				this.urlScheme = urlScheme;

				this.menuType = menuType;
				this.menuTypeDetail = menuTypeDetail;
			}
		}

		/**
		 * Position is a raw index into data, so an out-of-range value throws.
		 */
		public MenuTypeDetail getMenuTypeDetail( int position ){
			return data.get(position).menuTypeDetail ;
		}

		public String getLinkUrl( int position ){
			return data.get(position).linkUrl ;
		}

		public String getUrlScheme( int position ){
			return data.get(position).urlScheme ;
		}

		@Override
		public int getCount() {
			return data.size();
		}

		@Override
		public Object getItem(int position) {
			return data.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			DrawerListData item = (DrawerListData) this.getItem(position);
			this.isEnabled( position );

			// Each detail type has its own layout and builder, which inflates a new view when
			// convertView cannot be reused.
			switch (item.menuTypeDetail) {
			case MENU_HEAD:
				convertView = createViewDrawerHeadTop(convertView, parent, item);
				break;
			case MENU:
				convertView = createViewDrawerRow(convertView, parent, item);
				break;
			case APP_HEAD:
				convertView = createViewDrawerHead(convertView, parent, item);
				break;
			case APP:
				convertView = createViewDrawerRowApp(convertView, parent, item);
				break;
			default:
				break;
			}
			return convertView;
		}
		//選択不可項目の処理
	    @Override
	    public boolean isEnabled(int position){
			// Headers report false, which keeps ListView from passing their clicks to
			// DrawerItemClickListener.
			DrawerListData item = (DrawerListData) this.getItem(position);
			boolean rc = true;
			switch ( item.menuType ) {
			case HEAD:
				rc = false;
				break;
			case BODY:
			default :
				break;
			}
	        return rc;
	    }

		// ヘッダー（上）
		private View createViewDrawerHeadTop(View convertView,
				ViewGroup container, DrawerListData item) {

			// convertView may hold another row type's layout, so it is reused only when its tag
			// equals MENU_HEAD; otherwise a fresh header is inflated.
			if (convertView == null || !convertView.getTag().equals( MenuTypeDetail.MENU_HEAD)) {
				convertView = mInflater.inflate(
						R.layout.drawer_header_top, container, false);
				convertView.setTag(MenuTypeDetail.MENU_HEAD);
			}

			TextView tv = (TextView) convertView
					.findViewById(android.R.id.text1);
			tv.setText( item.captionResId );
			tv.setTypeface(mTypeface);

			return convertView;
		}

		// ヘッダー（下）
		private View createViewDrawerHead(View convertView,
				ViewGroup container, DrawerListData item) {

			if (convertView == null || !convertView.getTag().toString().equals( MenuTypeDetail.APP_HEAD )) {
				convertView = mInflater.inflate(R.layout.drawer_header, container, false);
				convertView.setTag(  MenuTypeDetail.APP_HEAD );
			}

			TextView tv = (TextView) convertView
					.findViewById(android.R.id.text1);
			tv.setText( item.captionResId );
			tv.setTypeface(mTypeface);

			return convertView;
		}

		// ボディ
		private View createViewDrawerRow(View convertView, ViewGroup container,
				DrawerListData item) {

			if (convertView == null || !convertView.getTag().toString().equals( MenuTypeDetail.MENU )) {
				convertView = mInflater.inflate(R.layout.drawer_row, container, false);
				convertView.setTag( MenuTypeDetail.MENU );
			}
			TextView tv = (TextView) convertView.findViewById(android.R.id.text1);
			tv.setText( item.captionResId );
			tv.setTypeface(mTypeface);

			ImageView iv = (ImageView) convertView.findViewById(R.id.icon);
			iv.setImageResource( item.resId );

			return convertView;
		}

		// 他アプリ
		private View createViewDrawerRowApp(View convertView, ViewGroup container,
				DrawerListData item) {

			// Reused only when it is already tagged APP; a view from any other row type is
			// replaced by a newly inflated app row.
			if (convertView == null || !convertView.getTag().equals( MenuTypeDetail.APP)) {
				convertView = mInflater.inflate(R.layout.drawer_row_app, container, false);
				convertView.setTag( MenuTypeDetail.APP );
			}

			TextView tv = (TextView) convertView
					.findViewById(android.R.id.text1);
			tv.setText( item.caption );

			//メニュー内の他アプリタイトル
			TextView tv2 = (TextView) convertView
					.findViewById(android.R.id.text2);
			tv2.setText( item.title );

			// Glide loads the icon in the background, tied to the activity's lifecycle; with an
			// empty iconUrl no load is started.
			if (!item.iconUrl.isEmpty()) {
				ImageView iv = (ImageView) convertView
						.findViewById(R.id.icon);
				Glide.with( mActivity ).load(item.iconUrl)
                .into(iv);
			}

			return convertView;
		}

		@SuppressWarnings("unused")
		private View createViewDrawerBlank(View convertView,
				ViewGroup container, DrawerListData item) {

			if (convertView == null || !convertView.getTag().toString().equals( MenuTypeDetail.BLANK)) {
				convertView = mInflater.inflate(
						R.layout.drawer_row_blank, container, false);
				convertView.setTag( MenuTypeDetail.BLANK );
			}

			return convertView;
		}

		private void fetchMenuItem(){

			// The request is keyed by the app_id string resource; on failure no app rows are added
			// and the recommended-apps header stands alone.
			mAppLinkNetClient.getMenuItem(new OnGetMenuItemListener() {
				@Override
				public void onSuccess( List<jp.co.tordalix.app.link.net.model.MenuItem> menuItems ) {
					for( jp.co.tordalix.app.link.net.model.MenuItem menu_item: menuItems ){

					final String title = menu_item.getTitle();
					final String caption = menu_item.getCaption();
					final String icon_url = menu_item.getIconUrl();
					final String link_url = menu_item.getLinkUrl();
					final String url_scheme = menu_item.getUrlScheme();

						// Each item is added through its own posted Runnable, so rows appear one
						// at a time and data changes only on the looper of the thread that runs
						// onSuccess.
						final Handler handler = new Handler();
						handler.post( new Runnable() {
							@Override
							public void run() {
								data.add(new DrawerListData(
										title,
										caption,
										icon_url,
										link_url,
										url_scheme,
										MenuType.BODY,
										MenuTypeDetail.APP ));
								// Needed after each add so the ListView picks up the new count.
								notifyDataSetChanged();
							}
						});
					}
				}

				@Override
				public void onFailure(int statusCode, String body) {
					super.onFailure(statusCode, body);
				}

			}, getString( R.string.app_id ));

		}
	}

	private void startLogTimer(){
		// Called from both onCreate and onResume, so a running timer is kept.
		if (!Define.LOG_MEMORY_FLG || logTimer != null) {
			return;
		}
		logTimer = new Timer();
		logTask = new MemoryLogTask(this, new Handler());
		// The first log runs immediately and then every 1000 ms on the Timer's own thread;
		// MemoryLogTask hands each run to the Handler made here on the main thread.
		logTimer.schedule(logTask, 0, 1000);
	}

	private void stopLogTimer(){
		if (logTimer != null) {
			// A cancelled Timer cannot be scheduled again, so it is dropped and startLogTimer
			// builds a new one next time.
			logTimer.cancel();
			logTimer = null;
			logTask = null;
		}
	}
}
