package jp.valrevio.mirror;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ConfigurationInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.hardware.Camera;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.util.ReflectionHelpers;

import jp.valrevio.contents.model.ZeroContentsUser;
import jp.valrevio.mirror.theme.ThemeManager;
import jp.valrevio.mirror.tutorial.TutorialManager;
import jp.valrevio.mirror.utils.DataManager;
import jp.valrevio.mirror.utils.IABManager;
import jp.valrevio.mirror.utils.ZmASuiroClient;
import jp.valrevio.mirror.utils.ZmApiClient;
import jp.valrevio.mirror.utils.ZmAppLinkNetClient;

import com.android.vending.billing.InAppBillingService;

import standin.StandInServer;

/**
 * The host's part: what a phone has and Robolectric lacks (a front camera, OpenGL ES 2.0), the
 * stand-in servers of stubs/, and waiting on the main looper while the app talks to them.
 */
public final class AppHost {

	private AppHost() {
	}

	/** Starts the stand-in servers and the device; call before the app's classes talk to a server. */
	public static StandInServer prepare() {
		// The server is started first, then the singletons are dropped, so every client the app
		// builds afterwards is new for this test.
		StandInServer server = StandInServer.start();
		newProcess();
		InAppBillingService.deliverNextPurchase(null);
		// The camera list is cleared first, so repeated prepare calls still leave exactly one
		// camera, the front one at index 0.
		ShadowCamera.clearCameraInfo();
		Camera.CameraInfo info = new Camera.CameraInfo();
		info.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
		ShadowCamera.addCameraInfo(0, info);
		ConfigurationInfo gl = new ConfigurationInfo();
		// 0x20000 is OpenGL ES 2.0: the major version sits in the upper 16 bits and the minor
		// version in the lower 16.
		gl.reqGlEsVersion = 0x20000;
		ActivityManager am = (ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE);
		shadowOf(am).setDeviceConfigurationInfo(gl);
		return server;
	}

	/**
	 * Drops the app's singletons, as a new process starts without them; what they saved stays.
	 * Robolectric keeps static fields from one test to the next.
	 */
	public static void newProcess() {
		// DataManager and IABManager keep their instance in sharedManager and the clients keep
		// theirs in sharedClient. A renamed field makes setStaticField fail.
		for (Class<?> c : new Class<?>[] { DataManager.class, IABManager.class, ZmApiClient.class, ZmASuiroClient.class, ZmAppLinkNetClient.class }) {
			ReflectionHelpers.setStaticField(c, c == DataManager.class || c == IABManager.class ? "sharedManager" : "sharedClient", null);
		}
		ReflectionHelpers.setStaticField(TutorialManager.class, "sharedInstance", null);
		ReflectionHelpers.setStaticField(ThemeManager.class, "sInstance", null);
		ReflectionHelpers.setStaticField(ZeroContentsUser.class, "sharedUser", null);
	}

	/** Launches MainActivity, the manifest's launcher, as a phone does. */
	public static ActivityController<MainActivity> launch() {
		return Robolectric.buildActivity(MainActivity.class).setup();
	}

	/** Runs the main looper (and its clock) until the condition holds; false when it never does. */
	public static boolean waitFor(BooleanSupplier condition) {
		// Each of the 300 rounds advances the looper clock by 100 ms, up to 30 s of app time, plus
		// a real 20 ms sleep.
		for (int i = 0; i < 300; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			if (condition.getAsBoolean()) {
				return true;
			}
			try {
				// Idling the looper does not run worker threads. The real sleep gives them time to
				// deliver their results.
				Thread.sleep(20);
			} catch (InterruptedException e) {
				// an app's background task may interrupt the main thread; the wait goes on
			}
		}
		return false;
	}

	/**
	 * Lets the next second run as a phone's screen does: the drawer moves only while its window is
	 * drawn, so each step draws a frame; a view that a finished fade has removed is dropped, as its
	 * animation would have ended on a phone by then.
	 */
	public static void settle(Activity activity) {
		View root = activity.getWindow().getDecorView();
		// Before layout the size can be 0, and a bitmap needs at least 1×1.
		Bitmap frame = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
		// Ten steps of 100 ms make up the one second.
		for (int i = 0; i < 10; i++) {
			root.draw(new Canvas(frame));
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		}
		clearFades(root);
	}

	private static void clearFades(View view) {
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			// This drops the children kept only for a disappearing animation.
			group.clearDisappearingChildren();
			for (int i = 0; i < group.getChildCount(); i++) {
				clearFades(group.getChildAt(i));
			}
		}
	}

	/** Launches the app and waits until the splash has handed over to the given screen. */
	public static MainActivity startTo(String tag) {
		final MainActivity activity = launch().get();
		if (!waitFor(() -> shown(activity, tag))) {
			throw new AssertionError("screen " + tag + " not reached");
		}
		return activity;
	}

	/** Marks the tutorial popups as seen, where TutorialManager keeps it (Tutorial.FINISH). */
	public static void tutorialSeen() {
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putInt("tutorial", 2).commit();
	}

	/** Opens the drawer and taps the row with the given title, as a user does, until the screen shows. */
	public static void drawerRow(MainActivity activity, int title, String tag) {
		activity.openSlideMenu();
		settle(activity);
		ListView list = (ListView) activity.findViewById(R.id.slide_menu_list);
		// Rows are matched by their visible text, so only rows currently laid out can be found.
		for (int i = 0; i < list.getChildCount(); i++) {
			TextView text = (TextView) list.getChildAt(i).findViewById(android.R.id.text1);
			if (text != null && activity.getString(title).contentEquals(text.getText())) {
				list.performItemClick(list.getChildAt(i), i, i);
			}
		}
		if (!waitFor(() -> shown(activity, tag))) {
			throw new AssertionError("screen " + tag + " not reached");
		}
		settle(activity);
	}

	public static Fragment fragment(MainActivity activity, String tag) {
		return activity.getSupportFragmentManager().findFragmentByTag(tag);
	}

	public static boolean shown(MainActivity activity, String tag) {
		Fragment f = fragment(activity, tag);
		// A fragment that has been added but not yet resumed does not count as shown.
		return f != null && f.isResumed();
	}

	/** Draws the activity's window into a PNG file. */
	public static void screenshot(Activity activity, File file) throws Exception {
		View root = activity.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		// The target directory may not exist before the first screenshot.
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			// PNG is lossless, so the quality value 100 has no effect.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}
}
