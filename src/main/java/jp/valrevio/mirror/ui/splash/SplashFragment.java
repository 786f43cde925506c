/*
 * Runs the launch splash. It sends startup analytics, loads or creates the user through the API,
 * reschedules an enabled reminder and sets up the contents client, then moves on to the mirror
 * screen. Every network success, every No answer on an error alert and onResume call transition.
 * transition posts transitionAfterSplash after SPLASH_TIME, but only once data is loaded and only
 * while mIsTransition is clear. onPause cancels a pending post and clears the flag, so the next
 * onResume can post it again. A failed request shows an alert tagged with that request: Yes
 * retries it, and No goes on without the data.
 */
package jp.valrevio.mirror.ui.splash;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import it.partytrack.sdk.Track;

import java.text.ParseException;

import jp.valrevio.api.listener.OnCheckLockStatusListener;
import jp.valrevio.api.listener.OnCreateUserListener;
import jp.valrevio.api.listener.OnGetInitDataListener;
import jp.valrevio.api.model.InitData;
import jp.valrevio.api.model.LockStatus;
import jp.valrevio.api.model.User;
import jp.valrevio.contents.ZeroContentsClient;
import jp.valrevio.contents.model.ZeroContentsUser;
import jp.valrevio.mirror.MainActivity;
import jp.valrevio.mirror.R;
import jp.valrevio.mirror.component.ZeroMirrorFragment;
import jp.valrevio.mirror.config.Config;
import jp.valrevio.mirror.config.Define;
import jp.valrevio.mirror.theme.ThemeManager;
import jp.valrevio.mirror.ui.mirror.MirrorFragment;
import jp.valrevio.mirror.ui.popup.alertdialog.AlertDialogFragment;
import jp.valrevio.mirror.ui.popup.alertdialog.AlertDialogParams;
import jp.valrevio.mirror.ui.popup.alertdialog.OnClickAlertDialogListener;
import jp.valrevio.mirror.utils.DataManager;
import jp.valrevio.mirror.utils.ZmApiClient;

/**
 * スプラッシュ画面
 *
 */
public class SplashFragment extends ZeroMirrorFragment {
    private final static String TAG = "SplashFragment";
    /** スプラッシュを表示する時間。 */
    private final static long SPLASH_TIME = 1000L;

    /**
     * Tags given to the error alert so onClickAlertDialog knows which failed request to retry; the
     * values only need to be different from each other.
     */
    private static final int ALERT_TAG_CREATE_USER = 1;
    private static final int ALERT_TAG_CHECK_UNLOCK = 2;
    private static final int ALERT_TAG_INIT_DATA = 3;

    /**
     * データの読み込みが完了したかどうか。
     * true -> 完了
     * false -> 未完了
     */
    private boolean mIsLoadData = false;

    /**
     * 画面遷移をしているかどうか。
     * true -> している
     * false -> していない
     */
    private boolean mIsTransition = false;

    /**
     * valrevio API.
     */
    private ZmApiClient mApiClient;

    /**
     * データマネージャ.
     */
    private DataManager mDataMgr;

    /**
     * 一定時間後に実行する処理.
     */
    private Runnable transitionAfterSplash = new Runnable() {
        @Override
        public void run() {
            // Skips the switch if this fragment is no longer visible when the delay ends.
            if (!isVisible()) {
                return; // 画面を見ていなければ実行しない
            }

            final String tag = MirrorFragment.getFragmentTag();
            // Reuses a MirrorFragment already registered under its tag, or creates one, and shows
            // it with fade-in and fade-out animations.
            Fragment fragment = findFragmentByTag(tag);
            if (fragment == null) {
                fragment = MirrorFragment.newInstance();
            }
            setView(fragment, tag, R.anim.fade_in, R.anim.fade_out);
        }
    };

    /* ------------------------------------
     * public Method.
     * ------------------------------------ */
    /**
     * スプラッシュ画面のインスタンスを生成します。
     * @return スプラッシュ画面のインスタンス
     */
    public static SplashFragment newInstance() {
        return new SplashFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_splash, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {

        super.onActivityCreated(savedInstanceState);
        // アクションバーを非表示
        ((MainActivity) getActivity()).hideActionBar();
        // The splash also locks the navigation drawer, including its swipe gesture.
        activity.setNavigationDrawerEnabled(false);
        activity.setNavigationDrawerSwipeEnabled(false);
        // PartyTrack の開始
        Track.start(activity, Define.PARTYTRACK_APP_ID, Define.PARTYTRACK_APP_KEY);

        // 各種パラメーターの初期化
        mDataMgr = DataManager.sharedManager();
        // Both shared instances are set here because every later step in this method uses them.
        mApiClient = ZmApiClient.sharedClient();

        // 有料版ユーザか無料ユーザか取得して、Google Analyticsイベントを出力
        if (mDataMgr.didBuy("mirror_upgrade")) {
            // Reports whether mirror_upgrade is recorded as bought, both as a launch event and as
            // the upgrade custom dimension.
            Config.sendEvent("アプリ起動情報：アップグレード", "済", "");
            Config.sendCustomDimension(Define.CUSTOM_DIMENSION_INDEX_UPGRADE, "済");
        } else {
            Config.sendEvent("アプリ起動情報：アップグレード", "未", "");
            Config.sendCustomDimension(Define.CUSTOM_DIMENSION_INDEX_UPGRADE, "未");
        }
        // 着せかえ回数を取得して、利用中のテーマをGoogle Analyticsイベントに出力
        if (Config.getChangeThemeCount() > 0) {
            // The current theme is reported only after the theme has been changed at least once.
            Context context = getActivity().getApplicationContext();
            ThemeManager manager = ThemeManager.getInstance(context);
            String file_name = manager.getCurrentSettingTheme().getFileName();
            Config.sendEvent("アプリ起動情報：きせかえ", file_name, "");
        }

        // 既存データの読み込み
        loadSaveData();
        // Schedules the reminder again on every launch while it is enabled, using the stored
        // "HH:mm" time; for example "21:00" gives 21 and 0.
        if (Config.isReminder()) {
            String[] time = Config.getReminderTime().split(":");
            Config.setReminder(Integer.parseInt(time[0]), Integer.parseInt(time[1]));
        }

        // This runs after loadSaveData, so an existing user's stored id is passed in. When a new
        // user is created, createUser's success path calls this again with the new id.
        setupZeroContentsClient();
        sendCustomDimensionOfUserInfo();
    }

    /**
     * 「性別」「生年月日」「血液型」の解析カスタムディメンジョンを入力します。
     */
    private void sendCustomDimensionOfUserInfo() {
        ZeroContentsUser user = ZeroContentsUser.getSharedUser();
        // Only registered users have sex, birthday and blood group values to report.
        if (user.isRegisteredUser()) {
            String currentSexType = user.getSex().getName();
            String currentBirthday = user.getBirthday();
            String currentBloodgroup = user.getBloodgroup().getName();
            String currentAge = "";
            try {
                // If the birthday cannot be parsed, the age stays an empty string and is still
                // sent.
                currentAge = String.valueOf(Config.convertBirthdayToAge(currentBirthday));
            } catch (ParseException e) {
            }
            Config.sendCustomDimension(Define.CUSTOM_DIMENSION_INDEX_SEX, currentSexType);
            Config.sendCustomDimension(Define.CUSTOM_DIMENSION_INDEX_AGE, currentAge);
            Config.sendCustomDimension(Define.CUSTOM_DIMENSION_INDEX_BLOOD, currentBloodgroup);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // スプラッシュ画面から画面遷移
        transition();
    }

    @Override
    public void onPause() {
        super.onPause();

        // Cancels a pending switch so it cannot fire while paused. Clearing the flag lets the
        // transition call in onResume post it again.
        if (mIsTransition) {
            mIsTransition = false;
            removeCallbacks(transitionAfterSplash);
        }
    }

    @Override
    protected String beforeView() {
        return null;
    }

    /**
     * Fragmentのタグを取得します。
     * @return タグ
     */
    public static String getFragmentTag() {
        return TAG;
    }

    /* ------------------------------------
     * private Method.
     * ------------------------------------ */
    /**
     * 既存のデータを読み込みます。
     */
    private void loadSaveData() {
        // ユーザーIDがない場合 => 新規登録
        if (TextUtils.isEmpty(mDataMgr.userId())) {
            // With no id in DataManager, createUser first tries an id saved in preferences before
            // asking the API for a new one.
            createUser();
        } else { // ある場合 => 既存ユーザ
            // For a known user, the id is reported and then the initial data is fetched.
            Config.sendCustomDimension(Define.CUSTOM_DIMENSION_INDEX_USER_ID, mDataMgr.userId());
            getInitData();
        }

    }

    /**
     * ZeroContentsClient の設定をします。
     */
    private void setupZeroContentsClient() {
        ZeroContentsClient sharedClient = ZeroContentsClient.getSharedClient();
        sharedClient.setupZeroContentsClient(
                "YOUR_ZERO_CONTENTS_API_ID",
                "YOUR_ZERO_CONTENTS_API_KEY",
                mDataMgr.userId(),
                "zero-mirror-android",
                getActivity().getApplicationContext());
    }

    /**
     * ユーザを作成します。
     */
    private void createUser() {
        final SharedPreferences preferrences = PreferenceManager.getDefaultSharedPreferences(activity);
        // An id found in the default preferences is copied into DataManager and saved. In that
        // case only the unlock status is checked, and no new user is created.
        String userId = preferrences.getString("user_id", "");
        if (!TextUtils.isEmpty(userId)) {
            mDataMgr.setUserId(userId);
            mDataMgr.writeConfig();
            checkUnlock();
            return;
        }

        mApiClient.createUser(new OnCreateUserListener() {
            @Override
            public void onSuccess(User user) {
                super.onSuccess(user);
                // The new id is saved both in DataManager and in preferences, so a later launch
                // can restore it even if DataManager has lost it.
                mDataMgr.setUserId(user.getId());
                mDataMgr.writeConfig();
                preferrences.edit().putString("user_id", user.getId()).commit();
                mIsLoadData = true;
                transition();
                // The contents client was set up before this id existed, so it is set up again
                // with the id.
                setupZeroContentsClient();
            }

            @Override
            public void onFailure(int statusCode, String body) {
                // Shows a Yes/No error alert with the status code and body; Yes calls createUser
                // again, which checks preferences first once more.
                super.onFailure(statusCode, body);
                AlertDialogParams params = new AlertDialogParams();
                params.setTitle(R.string.connection_error_title);
                params.setMessage(getString(
                        R.string.connection_error_message_create_user,
                        statusCode,
                        body));
                params.setPositive(R.string.yes);
                params.setNegative(R.string.no);
                params.setTag(ALERT_TAG_CREATE_USER);
                AlertDialogFragment.show(getChildFragmentManager(), params);
            }
        });
    }

    private void checkUnlock() {
        mApiClient.checkLockStatus(new OnCheckLockStatusListener() {
            @Override
            public void onSuccess(LockStatus status) {
                super.onSuccess(status);
                // Records the upgrade locally when the server reports it unlocked and it is not
                // already recorded.
                if (status.isUnlocked() && !mDataMgr.didBuy("mirror_upgrade")) {
                    mDataMgr.addDidBuyProductId("mirror_upgrade");
                }

                // Loading counts as done on any success, whether or not anything was recorded.
                mIsLoadData = true;
                transition();
            }

            @Override
            public void onFailure(int statusCode, String body) {
                super.onFailure(statusCode, body);
                AlertDialogParams params = new AlertDialogParams();
                params.setTitle(R.string.connection_error_title);
                params.setMessage(getString(
                        R.string.connection_error_message_create_user,
                        statusCode,
                        body));
                params.setPositive(R.string.yes);
                params.setNegative(R.string.no);
                params.setTag(ALERT_TAG_CHECK_UNLOCK);
                AlertDialogFragment.show(getChildFragmentManager(), params);
            }
        }, mDataMgr.userId(), "mirror_upgrade");
    }

    /**
     * 初期データを取得します。
     */
    private void getInitData() {
        // 広告URLを初期化
        mDataMgr.setMenuAdsUrl("");

        // The ad URL was cleared just before this request, so a response without one leaves it
        // empty instead of holding an earlier value.
        mApiClient.getInitData(new OnGetInitDataListener() {
            @Override
            public void onSuccess(InitData data) {
                super.onSuccess(data);
                // Adds mirror_upgrade when the server's product keys for this user contain it and
                // it is not yet recorded, then saves the config.
                if (!mDataMgr.didBuy("mirror_upgrade") && data.getUser().getProductKeys().contains("mirror_upgrade")) {
                    mDataMgr.addDidBuyProductId("mirror_upgrade");
                    mDataMgr.writeConfig();
                }

                // お知らせURL
                String url = data.getMessageUrl();
                // The notice URL is kept only if it is non-empty and DataManager does not list it
                // as declined.
                if (!TextUtils.isEmpty(url) && !mDataMgr.isDeclineInfoUrl(url)) {
                    mDataMgr.setInfoUrl(url);
                }

                // 広告
                String menuAdUrl = data.getMenuAdUrl();
                if (!TextUtils.isEmpty(menuAdUrl)) {
                    mDataMgr.setMenuAdsUrl(menuAdUrl);
                }

                mIsLoadData = true;
                transition();
            }

            @Override
            public void onFailure(int statusCode, String body) {
                // On failure, Yes on the alert calls getInitData again, which clears the ad URL
                // again before sending the request.
                super.onFailure(statusCode, body);
                AlertDialogParams params = new AlertDialogParams();
                params.setTitle(R.string.connection_error_title);
                params.setMessage(getString(
                        R.string.connection_error_message_create_user,
                        statusCode,
                        body));
                params.setPositive(R.string.yes);
                params.setNegative(R.string.no);
                params.setTag(ALERT_TAG_INIT_DATA);
                AlertDialogFragment.show(getChildFragmentManager(), params);
            }

        }, mDataMgr.userId());
    }

    /**
     * スプラッシュ画面を終了して、画面遷移を行います。
     */
    private void transition() {
        // The guard makes repeated calls harmless. If the callback comes before onResume, the
        // callback posts and onResume's call is ignored. If onResume comes first, nothing happens
        // until the callback sets mIsLoadData.
        if (mIsLoadData && !mIsTransition) {
            mIsTransition = true;
            postDelayed(transitionAfterSplash, SPLASH_TIME);
        }
    }

    /**
     * Routes the error alert's buttons using the tag that was set when the alert was shown.
     */
    protected OnClickAlertDialogListener onClickAlertDialog() {
        return new OnClickAlertDialogListener() {
            @Override
            public void onClick(int which, int tag) {
                switch (which) {
                case AlertDialogFragment.BUTTON_POSITIVE: // 「はい」: 失敗した処理を再試行
                    switch (tag) {
                    case ALERT_TAG_CREATE_USER:
                        createUser();
                        break;

                    case ALERT_TAG_CHECK_UNLOCK:
                        checkUnlock();
                        break;

                    case ALERT_TAG_INIT_DATA:
                        getInitData();
                        break;
                    }
                    break;

                case AlertDialogFragment.BUTTON_NEGATIVE: // 「いいえ」: そのまま画面遷移
                    // Treats loading as done so the splash moves on without the data that failed
                    // to load.
                    mIsLoadData = true;
                    transition();
                    break;
                }
            }
        };
    }
}
