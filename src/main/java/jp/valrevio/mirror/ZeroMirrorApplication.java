/*
 * Application subclass that serves itself as a static Context and, in onCreate, builds an
 * analytics tracker from an XML config with advertising-id collection turned on. Its constructor
 * overwrites the static field, so once the system has created the application, getContext returns
 * that instance.
 */
package jp.valrevio.mirror;

import android.app.Application;
import android.content.Context;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

public class ZeroMirrorApplication extends Application {

	private static ZeroMirrorApplication instance = new ZeroMirrorApplication();
	
	private Tracker tracker;
	
	public static Context getContext() {
		return instance;
	}
	
	public ZeroMirrorApplication() {
		instance = this;
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		initGoogleAnalytics();
	}
	
	private void initGoogleAnalytics() {
		tracker = GoogleAnalytics.getInstance(this).newTracker(R.xml.app_tracker);
		tracker.enableAdvertisingIdCollection(true);
	}
	
	public Tracker getTracker() {
		return tracker;
	}
}
