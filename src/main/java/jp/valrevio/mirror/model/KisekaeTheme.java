/*
 * Describes one animated theme by id, drawable base name and frame count, and resolves its frames
 * to drawable resource ids by name at runtime.
 */
package jp.valrevio.mirror.model;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class KisekaeTheme {
	private int id;
	private String filename;
	private int frameLength;
	
	public KisekaeTheme(int id, String filename, int frameLength) {
		this.id = id;
		this.filename = filename;
		this.frameLength = frameLength;
	}
	
	public int getId() {
		return id;
	}

	public String getFileName() {
		return filename;
	}
	
	/**
	 * The first frame also serves as the thumbnail, so a theme named x uses drawable x_00000.
	 */
	public int getThumbnail(Context context) {
		return string2ResId(context, "drawable", String.format("%s_00000", filename));
	}
	
	public List<Integer> getFrames(Context context) {
		List<Integer> resIdList = new ArrayList<Integer>();
		for (int i = 0; i < frameLength; i++) {
			// Frame names are zero-padded to five digits: with filename x and frameLength 3 this
			// yields x_00000, x_00001 and x_00002.
			resIdList.add(string2ResId(context, "drawable", String.format("%s_%05d", filename, i)));
		}
		return resIdList;
	}

	private int string2ResId(Context context, String type, String str) {
		// getIdentifier returns 0 when no resource has that name, so a missing frame shows up as 0
		// in the list.
		return context.getResources().getIdentifier(str, type, context.getPackageName());
	}

}
