/*
 * Converts MenuItem objects to and from JSON with a streaming pull parser. Each get and getList
 * overload wraps a String or InputStream in a parser and ends in the parser-based version. getList
 * expects an array and calls get for each element. get expects an object, hands each key to
 * parseValue, which fills one of five string fields, and skips keys it does not know. An optional
 * OnJsonObjectAddListener hears about each object once it is complete, including nulls. The encode
 * methods go through a NullToBlank step, where null becomes [] or {}, then a NullToNull step,
 * where null becomes the literal null, and encodeValue writes the five fields in a fixed order.
 */
package jp.co.tordalix.app.link.net.model;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.List;

import net.vvakame.util.jsonpullparser.JsonFormatException;
import net.vvakame.util.jsonpullparser.JsonPullParser;
import net.vvakame.util.jsonpullparser.util.JsonUtil;
import net.vvakame.util.jsonpullparser.util.OnJsonObjectAddListener;

public class MenuItemGen {
	public MenuItemGen() {
	}

	public static List<MenuItem> getList(final String json) throws IOException, JsonFormatException {
		return getList(JsonPullParser.newParser(json), null);
	}

	public static List<MenuItem> getList(final String json, final OnJsonObjectAddListener listener) throws IOException,
			JsonFormatException {
		JsonPullParser parser = JsonPullParser.newParser(json);
		return getList(parser, listener);
	}

	public static List<MenuItem> getList(final InputStream is) throws IOException, JsonFormatException {
		return getList(JsonPullParser.newParser(is), null);
	}

	public static List<MenuItem> getList(final InputStream is, final OnJsonObjectAddListener listener)
			throws IOException,
			JsonFormatException {
		JsonPullParser parser = JsonPullParser.newParser(is);
		return getList(parser, listener);
	}

	public static List<MenuItem> getList(final JsonPullParser parser) throws IOException, JsonFormatException {
		return getList(parser, null);
	}

	public static List<MenuItem> getList(final JsonPullParser parser, final OnJsonObjectAddListener listener)
			throws IOException, JsonFormatException {
		List<MenuItem> list = new ArrayList<MenuItem>();

		// getEventType advances the parser, so this consumes the opening token.
		JsonPullParser.State state = parser.getEventType();

		// A JSON null gives a null list, not an empty one.
		if (state == JsonPullParser.State.VALUE_NULL) {
			if (listener != null) {
				listener.onAdd(null);
			}
			list = null;
		} else if (state == JsonPullParser.State.START_ARRAY) {

			// lookAhead peeks without consuming, so get still reads each element's opening brace.
			while (parser.lookAhead() != JsonPullParser.State.END_ARRAY) {
				MenuItem tmp = get(parser, listener);
				list.add(tmp);
			}
			// Consumes the closing bracket; for example "[{},{}]" yields two items and "[]" yields
			// an empty list.
			state = parser.getEventType();

		} else if (state == JsonPullParser.State.START_HASH) {
			throw new JsonFormatException("not started '('!, Do you want the json hash?");
		} else {
			throw new JsonFormatException("not started '('!");
		}

		return list;
	}

	public static MenuItem get(final String json) throws IOException, JsonFormatException {
		return get(JsonPullParser.newParser(json), null);
	}

	public static MenuItem get(final String json, final OnJsonObjectAddListener listener) throws IOException,
			JsonFormatException {
		JsonPullParser parser = JsonPullParser.newParser(json);
		return get(parser, listener);
	}

	public static MenuItem get(final InputStream is) throws IOException, JsonFormatException {
		return get(JsonPullParser.newParser(is), null);
	}

	public static MenuItem get(final InputStream is, final OnJsonObjectAddListener listener) throws IOException,
			JsonFormatException {
		JsonPullParser parser = JsonPullParser.newParser(is);
		return get(parser, listener);
	}

	public static MenuItem get(final JsonPullParser parser) throws IOException, JsonFormatException {
		return get(parser, null);
	}

	public static MenuItem get(final JsonPullParser parser, final OnJsonObjectAddListener listener) throws IOException, IllegalStateException,
			JsonFormatException {
		MenuItem obj = new MenuItem();
		JsonPullParser.State state = parser.getEventType();

		if (state == JsonPullParser.State.VALUE_NULL) {
			if (listener != null) {
				listener.onAdd(null);
			}
			// Inside an array, a null element becomes a null entry in the list.
			return null;
		} else if (state == JsonPullParser.State.START_HASH) {
			// no-op
		} else if (state == JsonPullParser.State.START_ARRAY) {
			throw new JsonFormatException("not started '{'! Do you want the json array?");
		} else {
			throw new JsonFormatException("not started '{'!");
		}

		while (true) {
			// Each pass consumes either a key or the closing brace.
			state = parser.getEventType();

			if (state == JsonPullParser.State.END_HASH) {
				break;
			} else if (state == JsonPullParser.State.KEY) {
				String key = parser.getValueString();
				// When parseValue returns true it has already consumed the value; otherwise the
				// value is still unread and is discarded below.
				if (parseValue(parser, listener, key, obj)) {
					continue;
				}
			} else {
				throw new JsonFormatException("expect KEY. we got unexpected value. " + state);
			}

			// unknown key: skip its value
			parser.discardValue();
		}

		// Called only after every field is read, so the listener sees the finished object.
		if (listener != null) {
			listener.onAdd(obj);
		}

		return obj;
	}

	public static boolean parseValue(final JsonPullParser parser, final OnJsonObjectAddListener listener, final String key, MenuItem obj)
			throws IOException, JsonFormatException {
		// Matching is exact and case-sensitive; for each matched key getEventType consumes the
		// value token and its string is stored, so a repeated key keeps its last value.
		if ("title".equals(key)) {
			parser.getEventType();
			obj.setTitle(parser.getValueString());
			return true;
		} else if ("caption".equals(key)) {
			parser.getEventType();
			obj.setCaption(parser.getValueString());
			return true;
		} else if ("link_url".equals(key)) {
			parser.getEventType();
			obj.setLinkUrl(parser.getValueString());
			return true;
		} else if ("url_scheme".equals(key)) {
			parser.getEventType();
			obj.setUrlScheme(parser.getValueString());
			return true;
		} else if ("icon_url".equals(key)) {
			parser.getEventType();
			obj.setIconUrl(parser.getValueString());
			return true;
		}

		// False tells get to discard the value of this unknown key.
		return false;
	}

	public static void encodeList(final OutputStream out, final List<? extends MenuItem> list) throws IOException {
		// The writer is only flushed, not closed, so the caller still owns the stream.
		Writer writer = new OutputStreamWriter(out, JsonPullParser.DEFAULT_CHARSET);

		encodeListNullToBlank(writer, list);
	}

	public static void encodeList(final Writer writer, final List<? extends MenuItem> list) throws IOException {
		encodeListNullToBlank(writer, list);
	}

	public static void encodeListNullToBlank(final Writer writer, final List<? extends MenuItem> list) throws IOException {
		if (list == null) {
			writer.write("[]");
			writer.flush();
			return;
		} else {
			encodeListNullToNull(writer, list);
		}
	}

	public static void encodeListNullToNull(final Writer writer, final List<? extends MenuItem> list) throws IOException {
		if (list == null) {
			writer.write("null");
			writer.flush();
			return;
		}

		// Separators go only between elements: for three items, after the first and the second.
		JsonUtil.startArray(writer);

		int size = list.size();
		for (int i = 0; i < size; i++) {
			// A null element is written as null, not as {}.
			encodeNullToNull(writer, list.get(i));
			if (i + 1 < size) {
				JsonUtil.addSeparator(writer);
			}
		}

		JsonUtil.endArray(writer);

		writer.flush();
	}

	public static void encode(final OutputStream out, final MenuItem obj) throws IOException {
		Writer writer = new OutputStreamWriter(out, JsonPullParser.DEFAULT_CHARSET);

		encodeNullToBlank(writer, obj);
	}

	public static void encode(final Writer writer, final MenuItem obj) throws IOException {
		encodeNullToBlank(writer, obj);
	}

	public static void encodeNullToBlank(final Writer writer, final MenuItem obj) throws IOException {
		if (obj == null) {
			writer.write("{}");
			writer.flush();
			return;
		} else {
			encodeNullToNull(writer, obj);
		}
	}

	public static void encodeNullToNull(final Writer writer, final MenuItem obj) throws IOException {
		if (obj == null) {
			writer.write("null");
			return;
		}

		JsonUtil.startHash(writer);

		encodeValue(writer, obj);

		JsonUtil.endHash(writer);

		writer.flush();
	}

	/**
	 * Writes only the key/value pairs; callers add the braces. All five keys are written even when
	 * a value is null, with separators between pairs and none after icon_url.
	 */
	public static void encodeValue(final Writer writer, final MenuItem obj) throws IOException {
		JsonUtil.putKey(writer, "title");
		JsonUtil.put(writer, obj.getTitle());
		JsonUtil.addSeparator(writer);

		JsonUtil.putKey(writer, "caption");
		JsonUtil.put(writer, obj.getCaption());
		JsonUtil.addSeparator(writer);

		JsonUtil.putKey(writer, "link_url");
		JsonUtil.put(writer, obj.getLinkUrl());
		JsonUtil.addSeparator(writer);

		JsonUtil.putKey(writer, "url_scheme");
		JsonUtil.put(writer, obj.getUrlScheme());
		JsonUtil.addSeparator(writer);

		JsonUtil.putKey(writer, "icon_url");
		JsonUtil.put(writer, obj.getIconUrl());
	}
}
