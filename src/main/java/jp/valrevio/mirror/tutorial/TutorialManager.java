/*
 * Persists tutorial progress in default SharedPreferences as the id of the next step to show,
 * through a lazily created shared instance.
 */
package jp.valrevio.mirror.tutorial;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class TutorialManager {
	private static TutorialManager sharedInstance;
	private static final String TUTORIAL_KEY = "tutorial";
	private Context context;
	
	public TutorialManager(Context context) {
		this.context = context;
	}
	
	public static TutorialManager getInstance(Context context) {
		if (sharedInstance == null) {
			sharedInstance = new TutorialManager(context);
		}
		return sharedInstance;
	}
	
	public Tutorial getTutorial() {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		// Defaults to ONE when nothing is stored; an unknown stored id yields null.
		return Tutorial.idOf(prefs.getInt(TUTORIAL_KEY, Tutorial.ONE.getId()));
	}
	
	public void finishTutorial(Tutorial tutorial) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = prefs.edit();
		// Stores the step after the given one: finishing ONE saves 1 (TWO), and finishing FINISH
		// saves 2 again.
		editor.putInt(TUTORIAL_KEY, tutorial.next().getId());
		editor.commit();
	}
}
