/*
 * Shows the front camera through GPUImage with a selectable colour effect, and lets the user set
 * the window brightness with a seek bar. Layout views are wired in onCreateView, and the data
 * manager is fetched in onActivityCreated. The camera is opened and the brightness is restored in
 * onResume; both are released or saved in onPause. The brightness value is stored in the default
 * SharedPreferences. It always passes through SeekBarAdapter, which offsets the bar's zero-based
 * progress into the range 20–100.
 */
package jp.valrevio.mirror.ui.effect;

import android.content.SharedPreferences;
import android.hardware.Camera;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.SeekBar;

import jp.co.cyberagent.android.gpuimage.GPUImage;
import jp.valrevio.mirror.MainActivity;
import jp.valrevio.mirror.R;
import jp.valrevio.mirror.component.ZeroMirrorFragment;
import jp.valrevio.mirror.config.Config;
import jp.valrevio.mirror.model.CameraHelper;
import jp.valrevio.mirror.ui.popup.buy.BuyProductPopupFragment;
import jp.valrevio.mirror.utils.DataManager;

public class EffectFragment extends ZeroMirrorFragment {

    public static EffectFragment newInstance(){
        return new EffectFragment();
    }

    private static final String TAG = "EffectFragment";

    private Camera mCamera;
    private GPUImage mGpuImage;

    private ViewGroup mBrightnessContainer;

    /**
     * Passed to setUpCamera as the rotation in degrees; horizontal flipping is requested
     * separately by the boolean argument true.
     */
    private static final int DEGREES_FLIP_HORIZONTAL = 270;

	private DataManager mDataMgr;
    /**
     * Logical brightness range in percent; the bar itself runs from 0 to 80, and the adapter adds
     * 20 back.
     */
    private static final int BRIGHTNESS_SEEKBAR_LOWER = 20;
    private static final int BRIGHTNESS_SEEKBAR_UPPER = 100;
    private SeekBarAdapter mBrightnessAdapter;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_effect, container, false);

        GLSurfaceView glSurfaceView = (GLSurfaceView)rootView.findViewById(R.id.preview_effect_mirror);
        mGpuImage = new GPUImage(getActivity());
        mGpuImage.setGLSurfaceView(glSurfaceView);

        // Each Effect constant must have a Button with its id in fragment_effect, or findViewById
        // returns null and setOnClickListener throws.
        for (Effect e : Effect.values()) {
            Button button = (Button) rootView.findViewById(e.getResId());
            button.setOnClickListener(mEffectSelectListener);
        }

        ImageButton slideMenuButton = (ImageButton)rootView.findViewById(R.id.slidemenu_open_button);
        slideMenuButton.setOnClickListener(mSlideMenuListener);

        // user brightness
        mBrightnessContainer = (ViewGroup) rootView.findViewById(R.id.brightness_container);
        // 画面幅の半分だけずらしてシークバーを画面の端に寄せる
        mBrightnessContainer.setTranslationX(getSeekBarTranslationX());

        SeekBar brightnessSeekBar = (SeekBar)rootView.findViewById(R.id.mirror_brightness);
        mBrightnessAdapter = new SeekBarAdapter(brightnessSeekBar, BRIGHTNESS_SEEKBAR_LOWER);
        mBrightnessAdapter.setMax(BRIGHTNESS_SEEKBAR_UPPER);
        brightnessSeekBar.setOnSeekBarChangeListener(brightnessSeekBarListener);
        // The change listener is already attached, so this call fires it and sets the window
        // brightness to 0.6. Later, onResume replaces the value with the stored setting.
        mBrightnessAdapter.setProgress(60);

		return rootView;
	}

    @Override
    public void onActivityCreated(Bundle savedInstanceState){
        super.onActivityCreated(savedInstanceState);
        Config.sendScreenName("エフェクト");
        activity.hideActionBar();
        activity.setNavigationDrawerEnabled(true);
        activity.setNavigationDrawerSwipeEnabled(true);
		// The effect click listener calls mDataMgr, so buttons rely on this assignment having run
		// first.
		mDataMgr = DataManager.sharedManager();
    }


    @Override
    public void onResume(){
        super.onResume();
        // A camera is fetched on each resume because onPause releases it; mGpuImage must already
        // exist, which onCreateView ensures.
        mCamera = CameraHelper.getCamera(getActivity());
        mGpuImage.setUpCamera(mCamera, DEGREES_FLIP_HORIZONTAL, true, false);
        loadViewStatus();
    }


    @Override
    public void onPause(){
        super.onPause();
        // The preview callback is cleared before the preview stops, and both happen before
        // release. The field is then nulled, so onResume must obtain a new camera.
        mCamera.setPreviewCallback(null);
        mCamera.stopPreview();
        mCamera.release();
        mCamera = null;
        saveViewStatus();
    }

    private void saveViewStatus(){
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity().getApplicationContext());
        SharedPreferences.Editor editor = prefs.edit();
        // Must use the same key as loadViewStatus, or the saved value would never be read back.
        editor.putInt("mirror_blightness", mBrightnessAdapter.getProgress());
        editor.commit();
    }

    private void loadViewStatus(){
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity().getApplicationContext());
        // With no saved value the default is 100, so the first run opens at full brightness (bar
        // position 80).
        int brightness = prefs.getInt("mirror_blightness", BRIGHTNESS_SEEKBAR_UPPER);
        mBrightnessAdapter.setProgress(brightness);
    }

    @Override
    protected String beforeView(){
        return null;
    }

    public static String getFragmentTag(){ return TAG; }

    private View.OnClickListener mSlideMenuListener = new View.OnClickListener(){
        @Override
        public void onClick(View view){
            ((MainActivity) getActivity()).openSlideMenu();
        }
    };

	private View.OnClickListener mEffectSelectListener =new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			Effect effect = Effect.resIdOf(view.getId());
			switch (effect){
				// 購入が必要なエフェクト
				case CAFE:
				case BEAUTY:
				case STYLISH:
					// When the upgrade is not bought, the purchase popup is shown and the break
					// keeps the current filter. When it is bought, control deliberately falls
					// through to default and applies the effect like a free one.
					if (!mDataMgr.didBuy("mirror_upgrade")) {
						BuyProductPopupFragment.show(getChildFragmentManager(), "mirror_upgrade", TAG);
						break;
					}
				default:
					mGpuImage.setFilter(effect.getFilter());
			}
		}
	};

    private SeekBar.OnSeekBarChangeListener brightnessSeekBarListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            Window window = getActivity().getWindow();
            WindowManager.LayoutParams lp = window.getAttributes();
            // Reads the offset value from the adapter rather than the raw progress argument. For
            // example, a bar at 40 gives 40 + 20 = 60, so the brightness is 0.6. The result always
            // stays between 0.2 and 1.0.
            lp.screenBrightness = mBrightnessAdapter.getProgress() / 100.0f;
            window.setAttributes(lp);
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
        }
    };

    private int getSeekBarTranslationX(){
        int seekBarSize = 50;
        // Half of the converted display width minus a fixed 50. For example, if dip2pixel returns
        // 1080, the container shifts 540 − 50 = 490 to the right.
        return Config.dip2pixel(Config.getDisplayWidth()) / 2 - seekBarSize;
    }

    /**
     * Wraps a SeekBar, whose range starts at 0, so callers work in logical values from mDiff up.
     * setMax, setProgress and getProgress subtract or add mDiff consistently, which keeps a round
     * trip lossless within range.
     */
    private class SeekBarAdapter {
        private SeekBar mSeekBar;
        int mDiff;

        SeekBarAdapter(SeekBar seekbar, int diff) {
            mSeekBar = seekbar;
            mDiff = diff;
        }

        public void setMax(int maxVal) {
            mSeekBar.setMax(maxVal - mDiff);
        }

        public void setProgress(int progress) {
            mSeekBar.setProgress(progress - mDiff);
        }

        public int getProgress() {
            return mSeekBar.getProgress() + mDiff;
        }
    }
}
