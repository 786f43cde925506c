/*
 * Shows a camera mirror on a GL surface view under a theme image that is slid open frame by frame.
 * A seek bar whose max equals the theme's frame count picks the frame, and mostly horizontal
 * scrolls move it. At the max value the background turns transparent and the brightness slider and
 * pause/flip buttons appear. Brightness passes through SeekBarAdapter, which offsets the bar by 20
 * so the window brightness stays between 0.2 and 1.0. Both bar positions are saved to default
 * shared preferences on pause and restored when the view is created. When the activity is created,
 * the fragment may show tutorial, info and review popups. Finishing tutorial one animates the
 * theme bar, and finishing tutorial two opens and then closes the slide menu.
 */
package jp.valrevio.mirror.ui.mirror;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.ToggleButton;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.util.List;

import jp.valrevio.mirror.MainActivity;
import jp.valrevio.mirror.R;
import jp.valrevio.mirror.component.ZeroMirrorFragment;
import jp.valrevio.mirror.config.Config;
import jp.valrevio.mirror.model.Mirror;
import jp.valrevio.mirror.model.MirrorImplWithCamera;
import jp.valrevio.mirror.theme.ThemeManager;
import jp.valrevio.mirror.tutorial.Tutorial;
import jp.valrevio.mirror.tutorial.TutorialManager;
import jp.valrevio.mirror.ui.popup.info.InfoPopupFragment;
import jp.valrevio.mirror.ui.popup.review.ReviewPopupFragment;
import jp.valrevio.mirror.ui.popup.tutorial.OnClickTutorialDialogListener;
import jp.valrevio.mirror.ui.popup.tutorial.TutorialOneDialogFragment;
import jp.valrevio.mirror.ui.popup.tutorial.TutorialTwoDialogFragment;
import jp.valrevio.mirror.widget.MirrorBalloonView;
import jp.valrevio.mirror.widget.MirrorGLSurfaceView;

/***
 *  The fragment represents a mirror; the user can move in to mirror.
 */
public class MirrorFragment extends ZeroMirrorFragment implements OnClickTutorialDialogListener {
    private static final String TAG = "MirrorFragment";

    /**
     * These are logical brightness values, divided by 100 when applied to the window.
     */
    private static final int BRIGHTNESS_SEEKBAR_LOWER = 20;     // 0.2
    private static final int BRIGHTNESS_SEEKBAR_UPPER = 100;    // 1.0

    private GestureDetector mGestureDetector;
    private MirrorBalloonView mMirrorBalloonView;
    private Mirror mMirror;
    private MirrorGLSurfaceView mMirrorView;
    private SeekBar mBgAnimSeekBar;
    private ImageView mThemeView;
    /**
     * Theme frame drawable ids in display order; the theme seek bar progress is used directly as
     * the index.
     */
    private List<Integer> mBgImageResIdList;
    private ImageButton mSlideMenuButton;
    private ViewGroup mCharacterContainer;
    private ToggleButton mPauseButton;
    private ViewGroup mBrightnessContainer;
    private ViewGroup mButtonContainer;
    private SeekBarAdapter mBrightnessAdapter;
    private ToggleButton mFlipHorizontalButton;
    private AdView adView;

    /***
     *  The method to call to create this fragment.
     */
    public static MirrorFragment newInstance() {
        return new MirrorFragment();
    }

    /***
     *  The constructor.
     */
    public MirrorFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        //レイアウトファイルのリソースを読み込んでViewをインスタンス化
        View rootView = inflater.inflate(
                R.layout.fragment_mirror, container, false);

        //鏡
        mMirror = new MirrorImplWithCamera(getActivity());

        //テーママネージャーからデータを取得
        Context appContext = getActivity().getApplicationContext();
        ThemeManager manager = ThemeManager.getInstance(appContext);
        // The list must hold at least one frame, because get(0) is read below.
        mBgImageResIdList = manager.getCurrentSettingTheme().getFrames(appContext);

        mCharacterContainer = (ViewGroup)rootView.findViewById(R.id.character_container);
        mCharacterContainer.setOnClickListener(characterClickListener);

        //吹き出しViewの初期化
        mMirrorBalloonView = (MirrorBalloonView)rootView.findViewById(R.id.balloon_view);

        //背景画像を設定(一番目のやつを追加)
        int firstThemeResourcesId = mBgImageResIdList.get(0);
        mThemeView = (ImageView)rootView.findViewById(R.id.background_view);
        mThemeView.setBackgroundResource(firstThemeResourcesId);

        mSlideMenuButton = (ImageButton)rootView.findViewById(R.id.slidemenu_open_button);
        mSlideMenuButton.setOnClickListener(slideMenuClickListener);

        // テーマアニメーションのSeekBarを初期化
        mBgAnimSeekBar = (SeekBar)rootView.findViewById(R.id.bg_anim_seekbar);
        // The max is one past the last index, and that extra step is the open, transparent state.
        // For example, with 10 frames, progress 0 to 9 shows a frame and 10 shows the mirror.
        mBgAnimSeekBar.setMax(mBgImageResIdList.size());
        mBgAnimSeekBar.setOnSeekBarChangeListener(animationSeekBarListener);

        mGestureDetector = new GestureDetector(getActivity().getApplicationContext(), mOnGestureListener);

        // タッチイベント
        rootView.setOnTouchListener(mTouchListener);

        //鏡のビューにも鏡セットする
        mMirrorView = (MirrorGLSurfaceView) rootView.findViewById(R.id.mirror_gl_preview);
        mMirrorView.setMirror(mMirror);

        mBrightnessContainer = (ViewGroup) rootView.findViewById(R.id.brightness_container);
        // Shifts the brightness slider right by half the converted display width minus 50. For
        // example, a width of 1080 gives 490.
        mBrightnessContainer.setTranslationX(getSeekBarTranslationX());
        SeekBar brightnessSeekBar = (SeekBar) rootView.findViewById(R.id.mirror_brightness);
        // mBrightnessAdapter must exist before the listener is attached, because the listener
        // reads the value through it.
        mBrightnessAdapter = new SeekBarAdapter(brightnessSeekBar, BRIGHTNESS_SEEKBAR_LOWER);
        mBrightnessAdapter.setMax(BRIGHTNESS_SEEKBAR_UPPER);
        brightnessSeekBar.setOnSeekBarChangeListener(brightnessSeekBarListener);
        // Sets the raw progress to 40, which applies 0.6 brightness through the listener.
        // loadViewStatus then overwrites it with the saved value, or 100 if none is saved.
        mBrightnessAdapter.setProgress(60);

        mButtonContainer = (ViewGroup) rootView.findViewById(R.id.mirror_button_container);
        mPauseButton = (ToggleButton) rootView.findViewById(R.id.mirror_pause);
        mPauseButton.setOnCheckedChangeListener(mPauseListener);
        mFlipHorizontalButton = (ToggleButton) rootView.findViewById(R.id.mirror_flip_horizontal);
        mFlipHorizontalButton.setOnCheckedChangeListener(mFlipHorizontalListener);

        // 広告を表示
        adView = (AdView) rootView.findViewById(R.id.ad_view);
        AdRequest adRequest = new AdRequest.Builder().build();
        // A new ad request is made every time the view is created.
        adView.loadAd(adRequest);

        // 前回の状態を復元
        loadViewStatus();

        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // 画面名送信
        Config.sendScreenName("鏡");

        // ActionBarの非表示
        activity.hideActionBar();

        // NavigationDrawer を有効化
        activity.setNavigationDrawerEnabled(true);
        activity.setNavigationDrawerSwipeEnabled(true);

        TutorialManager tutorialManager = TutorialManager.getInstance(activity);
        // Only the ONE and TWO cases show a dialog; any other value shows nothing.
        switch (tutorialManager.getTutorial()) {
            case ONE:
                TutorialOneDialogFragment tutorialOne = new TutorialOneDialogFragment();
                tutorialOne.show(getChildFragmentManager(), "TutorialOne");
                break;
            case TWO:
                TutorialTwoDialogFragment tutorialTwo = new TutorialTwoDialogFragment();
                tutorialTwo.show(getChildFragmentManager(), "TutorialTwo");
                break;
        }

        InfoPopupFragment.showIfNeed(getChildFragmentManager());

        showIfNeedReviewPopup();
    }

    private void showIfNeedReviewPopup() {
        final int displayThreshold = 3;     // キリのいい回数でレビュー促進
        int themeCount = Config.getChangeThemeCount();
        // The stored count advances here only when this check passes. For example, a count of 2
        // gives 3 % 3 == 0, so the popup is offered and 3 is stored. A count of 3 gives 4 % 3 !=
        // 0, so nothing happens and the count stays 3.
        if ((themeCount + 1) % displayThreshold == 0) {
            ReviewPopupFragment.showIfNeed(getChildFragmentManager());
            Config.setChangeThemeCount(themeCount + 1);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The GL view and the ad view are resumed and paused in step with the fragment.
        mMirrorView.onResume();
        adView.resume();
    }

    @Override
    public void onPause() {
        super.onPause();

        // The bar positions are saved before the buttons are reset. Resetting unchecks any checked
        // toggle, which fires its listener and undoes the pause or flip on the GL view.
        saveViewStatus();
        resetButtonStatus();
        mMirrorView.onPause();
        adView.pause();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // A new mMirror is built in every onCreateView, so each one is released along with its
        // view.
        mMirror.destroy();
        adView.destroy();
    }

    @Override
    protected String beforeView() {
        return null;
    }

    public static String getFragmentTag() {
        return TAG;
    }

    private GestureDetector.SimpleOnGestureListener mOnGestureListener = new GestureDetector.SimpleOnGestureListener() {
        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            // Only scrolls that are more horizontal than vertical change the theme frame.
            if (Math.abs(distanceX) > Math.abs(distanceY)) {
                float screenWidth = Config.getDisplayWidth();
                int currentProgress = mBgAnimSeekBar.getProgress();
                // distanceX is the previous x minus the current x, so dragging right gives a
                // positive step. For example, distanceX -54 on a 1080-wide display with max 10
                // gives 0.5.
                float newProgress = -1 /* 逆向き */ * distanceX / screenWidth * mBgAnimSeekBar.getMax();

                // 症状を打ち消すために最小値を補正する
                if (newProgress > 0f && newProgress < 1f) {
                    newProgress = 1f;
                } else if (newProgress < 0f && newProgress > -1f) {
                    newProgress = -1f;
                }

                // The (int) cast truncates toward zero, which is why values under one were pushed
                // to ±1 above: 0.5 becomes 1, one frame. SeekBar clamps the sum to 0..max.
                mBgAnimSeekBar.setProgress((int)newProgress + currentProgress);
            }
            return super.onScroll(e1, e2, distanceX, distanceY);
        }

        @Override
        public boolean onDown(MotionEvent e) {
            // Returning true on down makes mTouchListener return true for ACTION_DOWN, so the root
            // view keeps receiving the move events that drive onScroll.
            return true;
        }
    };


    private View.OnTouchListener mTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // The listener consumes touches itself, so a click is reported explicitly when the
            // finger lifts.
            if (event.getAction() == MotionEvent.ACTION_UP) {
                v.performClick();
            }
            return mGestureDetector.onTouchEvent(event);
        };
    };

    /***
     *  Menuボタンをクリックした時のListener
     */
    private View.OnClickListener slideMenuClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Assumes the hosting activity is MainActivity; any other host fails the cast.
            MainActivity activity = (MainActivity)getActivity();
            activity.openSlideMenu();
        }
    };

    private View.OnClickListener characterClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (mMirrorBalloonView != null) {
                mMirrorBalloonView.updateMessage();
            }
        }
    };

    private int getSeekBarTranslationX() {
        int width = Config.dip2pixel(Config.getDisplayWidth());
        int margin = 50;
        // Uses a fixed margin of 50.
        return (width/2 - margin);
    }

    private CompoundButton.OnCheckedChangeListener mPauseListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // This toggles on every change and ignores isChecked. The GL view stays in step with
            // the button only because each check change fires exactly once.
            mMirrorView.togglePause();
        }
    };

    private CompoundButton.OnCheckedChangeListener mFlipHorizontalListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            mMirrorView.toggleFlipHorizontal();
        }
    };

    private SeekBar.OnSeekBarChangeListener animationSeekBarListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // Because the bar max is the list size, progress can only be a frame index or the size
            // itself. Showing a frame hides the controls and resets the toggles, undoing any pause
            // or flip.
            if (progress < mBgImageResIdList.size()) {
                // リソースを表示
                int frameId = mBgImageResIdList.get(progress);
                mThemeView.setBackgroundResource(frameId);
                resetButtonStatus();
                mBrightnessContainer.setVisibility(View.GONE);
                mButtonContainer.setVisibility(View.GONE);
            } else if(progress == mBgImageResIdList.size()) {
                // 透明を表示
                mThemeView.setBackgroundColor(Color.TRANSPARENT);
                mBrightnessContainer.setVisibility(View.VISIBLE);
                mButtonContainer.setVisibility(View.VISIBLE);
            } else {
                throw new IllegalStateException();
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {

        }
    };

    private SeekBar.OnSeekBarChangeListener brightnessSeekBarListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            Window window = getActivity().getWindow();
            WindowManager.LayoutParams lp = window.getAttributes();
            // Reads the logical value through the adapter: a raw 40 gives 60, and the brightness
            // becomes 0.6.
            lp.screenBrightness = mBrightnessAdapter.getProgress() / 100f;
            window.setAttributes(lp);
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {

        }
    };

    /**
     * Maps a logical range [mDiff, max] onto the SeekBar's raw range [0, max - mDiff]. setMax must
     * be called before setProgress so that the raw max is set first.
     */
    private class SeekBarAdapter {
        private SeekBar mSeekBar;
        int mDiff;
        SeekBarAdapter(SeekBar seekBar, int diff)
        {
            mSeekBar = seekBar;
            mDiff = diff;
        }

        public void setMax(int max) {
            mSeekBar.setMax(max - mDiff);
        }

        public void setProgress(int progress) {
            mSeekBar.setProgress(progress - mDiff);
        }

        /**
         * For example, a raw 80 with mDiff 20 returns 100.
         */
        public int getProgress() { return mSeekBar.getProgress() + mDiff; }
    }

    private void resetButtonStatus() {
        mPauseButton.setChecked(false);
        mFlipHorizontalButton.setChecked(false);
    }

    private void saveViewStatus() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity().getApplicationContext());
        SharedPreferences.Editor editor = prefs.edit();

        // Stores logical brightness (20 to 100) and the raw theme bar position; the same keys are
        // read in loadViewStatus.
        editor.putInt("mirror_blightness", mBrightnessAdapter.getProgress());
        editor.putInt("mirror_open", mBgAnimSeekBar.getProgress());

        // commit writes synchronously, so the values are on disk before onPause continues.
        editor.commit();
    }

    private void loadViewStatus() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity().getApplicationContext());

        // With no saved data, brightness starts at full (100) and the theme starts closed on frame
        // 0.
        mBrightnessAdapter.setProgress(prefs.getInt("mirror_blightness", BRIGHTNESS_SEEKBAR_UPPER));
        // If the current theme has fewer frames than the saved position, SeekBar clamps it to the
        // max, which shows the transparent state.
        mBgAnimSeekBar.setProgress(prefs.getInt("mirror_open", 0));
    }
    @Override
    public void onClickTutorial(Tutorial tutorial) {
        TutorialManager tutorialManager = TutorialManager.getInstance(activity);
        // Tutorial one is marked finished before tutorial two is shown, so it is not shown again.
        tutorialManager.finishTutorial(tutorial);
        switch (tutorial) {
            case ONE:
                TutorialTwoDialogFragment tutorialTwo = new TutorialTwoDialogFragment();
                tutorialTwo.show(getChildFragmentManager(), "TutorialTwo");
                // The tutorial two dialog and the theme bar sweep start together.
                new themeAnimationAsyncTask().execute();
                break;
            case TWO:
                new menuAnimationAsyncTask().execute();
                break;
        }
    }

    /**
     * Sweeps the theme bar from closed to fully open, waits 500 ms, then sweeps it back to closed,
     * in 70 steps each way.
     */
    private class themeAnimationAsyncTask extends AsyncTask <Void, Long, Long> {

        public themeAnimationAsyncTask() {
        }

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected void onPostExecute(Long result) {
        }

        @Override
        protected Long doInBackground(Void... params) {
            int sleep_time = 5;
            int loop_count = 70;
            try {
                for (int i = 0; i < loop_count; i++) {
                    Thread.sleep(sleep_time);
                    int seekbar_max = mBgAnimSeekBar.getMax();
                    // With max 10: i = 0 gives 10/70 = 0, i = 6 gives 70/70 = 1, and i = 69 gives
                    // 10, which is the open state. Each step sleeps 5 ms, so one sweep takes about
                    // 350 ms.
                    int progress = (i + 1) * seekbar_max / loop_count;
                    mBgAnimSeekBar.setProgress(progress);
                }
                Thread.sleep(500);
                for (int i = loop_count; i > 0; i--) {
                    Thread.sleep(sleep_time);
                    int seekbar_max = mBgAnimSeekBar.getMax();
                    // With i running from 70 down to 1, the bar steps from 69/70 of max down to 0.
                    int progress = (i - 1) * seekbar_max / loop_count;
                    mBgAnimSeekBar.setProgress(progress);
                }
            } catch (InterruptedException e) {
                // An interrupt ends the sweep, leaving the bar where it stopped.
                e.printStackTrace();
            }
            return Long.valueOf(0);
        }
    }

    private class menuAnimationAsyncTask extends AsyncTask <Void, Long, Long> {
        /**
         * new Handler() binds to the looper of the thread that builds the task. That is
         * onClickTutorial's thread, so the posted menu calls run there.
         */
        Handler handler = new Handler();

        public menuAnimationAsyncTask() {
        }

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected void onPostExecute(Long result) {
        }

        @Override
        protected Long doInBackground(Void... params) {
            try {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        ((MainActivity)getActivity()).openSlideMenu();
                    }
                });
                // The slide menu stays open for one second before the close is posted.
                Thread.sleep(1000);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        ((MainActivity)getActivity()).closeSlideMenu();
                    }
                });
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            return Long.valueOf(0);
        }
    }

}
