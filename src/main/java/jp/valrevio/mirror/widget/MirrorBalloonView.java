/*
 * A text view that shows one randomly chosen message from a JSON array of strings kept in a raw
 * resource. Construction reads the array once into a list and shows a first message. Later calls
 * to updateMessage pick again from the same list, or show a fixed string resource if reading
 * failed.
 */
package jp.valrevio.mirror.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.stream.JsonReader;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import jp.valrevio.mirror.R;

public class MirrorBalloonView extends TextView {
	private List<String> messages;
	
	public MirrorBalloonView(Context context) {
		this(context, null);
	}

	public MirrorBalloonView(Context context, AttributeSet attrs) {
		super(context, attrs);

		loadMessages();
	}
	
	private void loadMessages() {
		Gson gson = new Gson();
		messages = new ArrayList<String>();
		
		try {
			final InputStream is = this.getResources().openRawResource(R.raw.balloon_messages);
			final JsonReader jr = new JsonReader(new InputStreamReader(is, "UTF-8"));

			jr.beginArray();
			while (jr.hasNext()) {
				final String msg = gson.fromJson(jr, String.class);
				messages.add(msg);
			}
			jr.close();

		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			// Dropping the list on a read error sends updateMessage to the fallback string instead
			// of a partly filled list.
			messages = null;
		} catch (IOException e) {
			e.printStackTrace();
			messages = null;
		}
		
		updateMessage();
	}
	
	public void updateMessage() {
		String message;
		if(messages != null) {
			// A new Random, seeded with the current time, is made on each call. With three
			// messages, for example, the index is 0, 1 or 2.
			final Random random = new Random(System.currentTimeMillis());
			final int index = random.nextInt(messages.size());
			message = messages.get(index);
		} else {
			message = this.getResources().getString(R.string.dummy_balloon_message);
		}
		
		setText(message);
	}
}
