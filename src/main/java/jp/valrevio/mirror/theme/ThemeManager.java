/*
 * Loads the theme and category catalogs once from two raw JSON resources into a process-wide
 * singleton. It answers lookups by id and tracks the user's chosen theme in default
 * SharedPreferences. Themes are kept in file order in mThemeIdList and by id in mThemes, and
 * categories are stored the same way. mSortedThemeId joins each category's theme ids in category
 * order. Category lookups scan the categories in file order and stop at the first one that lists
 * the theme.
 */
package jp.valrevio.mirror.theme;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.SparseArray;

import com.google.gson.Gson;
import com.google.gson.stream.JsonReader;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import jp.valrevio.mirror.R;
import jp.valrevio.mirror.model.KisekaeCategory;
import jp.valrevio.mirror.model.KisekaeTheme;

public class ThemeManager {
	/**
	 * Theme id used when no choice has been saved under using_theme.
	 */
	private static final int DEFAULT_THEME_ID = 6;

	private static ThemeManager sInstance = null;
	
	private Context mContext = null;
	private List<Integer> mThemeIdList;
	private SparseArray<KisekaeTheme> mThemes;
	private List<Integer> mCategoryIdList;
	private SparseArray<KisekaeCategory> mCategories;
	private List<Integer> mSortedThemeId;
	
	public static ThemeManager getInstance(Context context) {
		// The first caller's context is stored and reused by every later call, whatever context
		// those calls pass.
		if (sInstance == null) {
			sInstance = new ThemeManager(context);
		}
		return sInstance;
	}
	
	private ThemeManager(Context context) {
		mContext = context;
		Gson gson = new Gson();

		mThemeIdList = new ArrayList<Integer>();
		mThemes = new SparseArray<KisekaeTheme>();
		mCategoryIdList = new ArrayList<Integer>();
		mCategories = new SparseArray<KisekaeCategory>();
		mSortedThemeId = new ArrayList<Integer>();
		
		try {
			InputStream is = context.getResources().openRawResource(R.raw.kisekae_themes);
			JsonReader jr = new JsonReader(new InputStreamReader(is, "UTF-8"));
			// Each resource must be a top-level JSON array; Gson binds every element directly onto
			// the model class fields by name.
			jr.beginArray();
			while (jr.hasNext()) {
				KisekaeTheme theme = gson.fromJson(jr, KisekaeTheme.class);
				mThemeIdList.add(theme.getId());
				// A duplicate id appears twice in mThemeIdList, while the later entry replaces the
				// earlier one in mThemes.
				mThemes.put(theme.getId(), theme);
			}
			jr.close();

			InputStream categoriesStream = context.getResources().openRawResource(R.raw.kisekae_categories);
			JsonReader categoriesReader = new JsonReader(new InputStreamReader(categoriesStream, "UTF-8"));
			categoriesReader.beginArray();
			while (categoriesReader.hasNext()) {
				KisekaeCategory category = gson.fromJson(categoriesReader, KisekaeCategory.class);
				mCategoryIdList.add(category.getId());
				mCategories.put(category.getId(), category);
				// A theme listed in several categories appears once per category here, and ids
				// with no loaded theme are kept unchanged.
				for (Integer id : category.getThemes()) {
					mSortedThemeId.add(id);
				}
			}
			categoriesReader.close();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	public KisekaeTheme getCurrentSettingTheme() {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mContext);
		int themeId = prefs.getInt("using_theme", DEFAULT_THEME_ID);
		
		// Returns null if the saved id has no loaded theme.
		return mThemes.get(themeId);
	}

	public void saveTheme(int themeId) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mContext);
		// commit writes synchronously, so the next getCurrentSettingTheme sees the new id.
		prefs.edit().putInt("using_theme", themeId).commit();
	}
	
	public List<Integer> getThemeIdList() {
		// These getters return the live lists, so a caller that changes one changes the manager's
		// data.
		return mThemeIdList;
	}
	
	public List<Integer> getSortedThemeIdList() {
		return mSortedThemeId;
	}
	
	public KisekaeTheme getThemeById(int id) {
		return mThemes.get(id);
	}
	
	public List<Integer> getCategoryIdList() {
		return mCategoryIdList;
	}
	
	public KisekaeCategory getCategoryById(int id) {
		return mCategories.get(id);
	}
	
	public String getCategoryName(int themeId) {
		for (Integer id : mCategoryIdList) {
			KisekaeCategory category = mCategories.get(id);
			if (category.getThemes().contains(themeId)) {
				return category.getName();
			}
		}
		// Returns an empty string when no category lists the theme.
		return "";
	}
	
	public String getCategoryTypeFromThemeId(int themeId) {
		for (Integer id : mCategoryIdList) {
			KisekaeCategory category = mCategories.get(id);
			if (category.getThemes().contains(themeId)) {
				// Only category id 1 maps to room; any other matching category maps to nature, and
				// a theme that no category lists falls back to room.
				if (category.getId() == 1) {
					return "room";
				} else {
					return "nature";
				}
			}
		}
		return "room";
	}
	
}
