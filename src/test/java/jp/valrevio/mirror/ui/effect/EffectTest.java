/*
 * Drives the effect screen reached through the drawer. The fragment's GPUImage filter is read by
 * reflection and written out with describe, and the expected text is the same description of the
 * Effect's own filter. A preset counts as applied when the two strings match. The three locked
 * presets are checked before and after the upgrade purchase, and the brightness slider is checked
 * against the window's screenBrightness.
 */
package jp.valrevio.mirror.ui.effect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.support.v4.app.FragmentManager;
import android.widget.SeekBar;

import java.lang.reflect.Field;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import jp.co.cyberagent.android.gpuimage.GPUImage;
import jp.co.cyberagent.android.gpuimage.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageFilterGroup;
import jp.valrevio.mirror.AppHost;
import jp.valrevio.mirror.MainActivity;
import jp.valrevio.mirror.R;
import jp.valrevio.mirror.ui.mirror.MirrorFragment;
import jp.valrevio.mirror.utils.DataManager;

/** Effects: the presets on the camera, the ones locked until the upgrade, brightness. */
@RunWith(RobolectricTestRunner.class)
public class EffectTest {

	private static final String EFFECT = EffectFragment.getFragmentTag();
	private MainActivity activity;
	private EffectFragment fragment;

	@Before
	public void setUp() {
		AppHost.prepare();
		AppHost.tutorialSeen();
		activity = AppHost.startTo(MirrorFragment.getFragmentTag());
		drawerRow(R.string.menu_effect, EFFECT);
	}

	/**
	 * Also re-reads the effect fragment, so later reflection reads reach the instance currently
	 * shown.
	 */
	private void drawerRow(int title, String tag) {
		AppHost.drawerRow(activity, title, tag);
		fragment = (EffectFragment) AppHost.fragment(activity, EFFECT);
	}

	/** The filter on the camera's GPUImage, written out with its settings. */
	private String shown() throws Exception {
		GPUImage gpuImage = ReflectionHelpers.getField(fragment, "mGpuImage");
		return describe(ReflectionHelpers.<GPUImageFilter>getField(gpuImage, "mFilter"));
	}

	/**
	 * Two filters count as equal here when their classes match and their float fields hold the
	 * same values. Groups are described recursively, each member in brackets, so nested settings
	 * are compared too.
	 */
	private static String describe(GPUImageFilter filter) throws Exception {
		StringBuilder s = new StringBuilder(filter.getClass().getSimpleName());
		for (Field field : filter.getClass().getDeclaredFields()) {
			if (field.getType() == float.class) {
				field.setAccessible(true);
				s.append(' ').append(field.getName()).append('=').append(field.get(filter));
			}
		}
		if (filter instanceof GPUImageFilterGroup) {
			for (GPUImageFilter f : ((GPUImageFilterGroup) filter).getFilters()) {
				s.append(" [").append(describe(f)).append(']');
			}
		}
		return s.toString();
	}

	private void tap(Effect effect) {
		activity.findViewById(effect.getResId()).performClick();
		AppHost.settle(activity);
	}

	private float brightness() {
		return activity.getWindow().getAttributes().screenBrightness;
	}

	@Test
	public void eachFreePresetSetsItsFilterOnTheCameraAndTheSliderSetsBrightness() throws Exception {
		assertNotNull(ReflectionHelpers.getField(fragment, "mCamera"));
		for (Effect effect : Effect.values()) {
			// The locked presets are left to the upgrade test; tapping them would open the buy
			// popup instead.
			if (effect == Effect.CAFE || effect == Effect.BEAUTY || effect == Effect.STYLISH) {
				continue;
			}
			tap(effect);
			assertEquals(effect.name(), describe(effect.getFilter()), shown());
		}
		// the slider runs from 20 to 100 percent
		SeekBar slider = (SeekBar) activity.findViewById(R.id.mirror_brightness);
		assertEquals(80, slider.getMax());
		slider.setProgress(30);
		// Progress 30 on the 0 to 80 slider is (30 + 20) / 100 = 0.5.
		assertEquals(0.5f, brightness(), 0.001f);
	}

	@Test
	public void brightnessStartsFullAndIsKeptWhenTheScreenComesBack() {
		assertEquals(1.0f, brightness(), 0.001f);
		((SeekBar) activity.findViewById(R.id.mirror_brightness)).setProgress(10);
		// to the mirror and back
		drawerRow(R.string.menu_mirror, MirrorFragment.getFragmentTag());
		// Overwrites the window value, so the check below can only pass if the effect screen
		// applies the kept brightness again on return: progress 10 is (10 + 20) / 100 = 0.3.
		activity.getWindow().getAttributes().screenBrightness = -1;
		drawerRow(R.string.menu_effect, EFFECT);
		assertEquals(0.3f, brightness(), 0.001f);
		assertEquals(10, ((SeekBar) activity.findViewById(R.id.mirror_brightness)).getProgress());
	}

	@Test
	public void cafeBeautyAndStylishOpenTheBuyPopupUntilTheUpgradeIsBought() throws Exception {
		tap(Effect.SEPIA);
		String sepia = shown();
		FragmentManager fm = fragment.getChildFragmentManager();
		for (Effect locked : new Effect[] { Effect.CAFE, Effect.BEAUTY, Effect.STYLISH }) {
			tap(locked);
			assertNotNull(locked.name(), fm.findFragmentByTag("upgrade_popup"));
			// A locked tap must leave the earlier sepia filter in place.
			assertEquals(sepia, shown());
			fm.findFragmentByTag("upgrade_popup").getView().findViewById(R.id.upgrade_cancel_bottom).performClick();
			AppHost.settle(activity);
			assertNull(fm.findFragmentByTag("upgrade_popup"));
		}

		// Recording the purchase of this product id unlocks all three presets.
		DataManager.sharedManager().addDidBuyProductId("mirror_upgrade");
		for (Effect unlocked : new Effect[] { Effect.CAFE, Effect.BEAUTY, Effect.STYLISH }) {
			tap(unlocked);
			assertNull(fm.findFragmentByTag("upgrade_popup"));
			assertEquals(describe(unlocked.getFilter()), shown());
		}
		// Guards against the loop passing merely because the locked presets share one filter
		// description.
		assertNotEquals(describe(Effect.CAFE.getFilter()), describe(Effect.STYLISH.getFilter()));
	}
}
