/*
 * Converts LockStatus objects to and from JSON, reading with JsonPullParser and writing with
 * JsonUtil. Each String and InputStream overload builds a parser and passes it to the
 * parser-taking form. get walks one JSON object key by key and hands each key to parseValue, which
 * fills the matching field or reports the key unknown so its value is skipped. The user and
 * product members are read and written by UserGen and ProductGen on the same parser or writer, so
 * all three classes share one stream position.
 */
package jp.valrevio.api.model;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.List;

import net.vvakame.util.jsonpullparser.JsonFormatException;
import net.vvakame.util.jsonpullparser.JsonPullParser;
import net.vvakame.util.jsonpullparser.JsonPullParser.State;
import net.vvakame.util.jsonpullparser.util.JsonUtil;
import net.vvakame.util.jsonpullparser.util.OnJsonObjectAddListener;

public class LockStatusGen {
	
	public static List<LockStatus> getList(String src) throws IOException, JsonFormatException {
		return getList(JsonPullParser.newParser(src), null);
	}

	public static List<LockStatus> getList(String src, OnJsonObjectAddListener listener) throws IOException, JsonFormatException {
		JsonPullParser parser = JsonPullParser.newParser(src);
		return getList(parser, listener);
	}

	public static List<LockStatus> getList(InputStream in) throws IOException, JsonFormatException {
		return getList(JsonPullParser.newParser(in), null);
	}

	public static List<LockStatus> getList(InputStream in, OnJsonObjectAddListener listener) throws IOException, JsonFormatException {
		JsonPullParser parser = JsonPullParser.newParser(in);
		return getList(parser, listener);
	}

	public static List<LockStatus> getList(JsonPullParser parser) throws IOException, JsonFormatException {
		return getList(parser, null);
	}

	/**
	 * The parser must sit just before the array. lookAhead peeks without consuming, so the loop
	 * stops short of END_ARRAY and the later getEventType consumes it; input [] gives an empty
	 * list. A JSON null returns null, not an empty list, after calling onAdd(null). A null element
	 * inside the array is added to the list as null.
	 */
	public static List<LockStatus> getList(JsonPullParser parser, OnJsonObjectAddListener listener) throws IOException,
			JsonFormatException {
		List<LockStatus> list = new ArrayList<LockStatus>();
		
		State state = parser.getEventType();
		if (state == State.VALUE_NULL) {
			if (listener != null) {
				listener.onAdd(null);
			}
			list = null;
		} else if (state == State.START_ARRAY) {

			while(parser.lookAhead() != State.END_ARRAY) {
				LockStatus tmp = get(parser, listener);
				list.add(tmp);
			}

			parser.getEventType();

		} else if (state == State.START_HASH) {
			throw new JsonFormatException("not started '('!, Do you want the json hash?");
		} else {
			throw new JsonFormatException("not started '('!");
		}

		return list;
	}

	public static LockStatus get(String src) throws IOException, JsonFormatException {
		return get(JsonPullParser.newParser(src), null);
	}

	public static LockStatus get(String src, OnJsonObjectAddListener listener) throws IOException, JsonFormatException {
		JsonPullParser parser = JsonPullParser.newParser(src);
		return get(parser, listener);
	}

	public static LockStatus get(InputStream in) throws IOException, JsonFormatException {
		return get(JsonPullParser.newParser(in), null);
	}

	public static LockStatus get(InputStream in, OnJsonObjectAddListener listener) throws IOException, JsonFormatException {
		JsonPullParser parser = JsonPullParser.newParser(in);
		return get(parser, listener);
	}

	public static LockStatus get(JsonPullParser parser) throws IOException, JsonFormatException {
		return get(parser, null);
	}

	public static LockStatus get(JsonPullParser parser, OnJsonObjectAddListener listener) throws IOException, IllegalStateException,
			JsonFormatException {
		LockStatus obj = new LockStatus();
		
		State state = parser.getEventType();
		if (state == State.VALUE_NULL) {
			if (listener != null) {
				listener.onAdd(null);
			}
			obj = null;
		} else if (state == State.START_HASH) {

			// Each pass consumes one KEY event, and then parseValue or discardValue must consume
			// that key's value so the next getEventType lands on a key or on END_HASH. A repeated
			// key overwrites the field set by its earlier occurrence.
			while((state = parser.getEventType()) != State.END_HASH) {
				if (state != State.KEY) {
					throw new JsonFormatException("expect KEY. we got unexpected value. " + state);
				}

				String key = parser.getValueString();
				if(!parseValue(parser, listener, key, obj)){
					parser.discardValue();
				}
			}

			// The listener hears about this object only after all its members are read, so nested
			// User and Product objects are reported before the LockStatus that holds them.
			if (listener != null) {
				listener.onAdd(obj);
			}

		} else if (state == State.START_ARRAY) {
			throw new JsonFormatException("not started '{'! Do you want the json array?");
		} else {
			throw new JsonFormatException("not started '{'!");
		}

		return obj;
	}

	/**
	 * Returns true once a known key's value has been consumed. For user and product, the nested
	 * get pulls the value's own START_HASH or null itself, so no event is read here first, unlike
	 * the boolean branches.
	 */
	public static boolean parseValue(JsonPullParser parser, OnJsonObjectAddListener listener, String key, LockStatus obj) throws IOException, JsonFormatException{
		if("user".equals(key)){
			User tmp = UserGen.get(parser, listener);
			obj.setUser(tmp);
		}
		else if("product".equals(key)){
			Product tmp = ProductGen.get(parser, listener);
			obj.setProduct(tmp);
		}
		else if("unlocked".equals(key)){
			parser.getEventType();
			obj.setUnlocked(parser.getValueBoolean());
		}
		else if("need_to_unlock".equals(key)){
			parser.getEventType();
			obj.setNeedToUnlock(parser.getValueBoolean());
		}
		else if("not_enough_point".equals(key)){
			parser.getEventType();
			obj.setNotEnoughPoint(parser.getValueBoolean());
		}
		else{
			return false;
		}
		return true;
	}

	public static void encodeList(OutputStream out, List<? extends LockStatus> list) throws IOException {
		// Flushes happen in the methods below, but the writer is never closed, so the caller keeps
		// ownership of the stream.
		OutputStreamWriter writer = new OutputStreamWriter(out, JsonPullParser.DEFAULT_CHARSET);
		encodeListNullToBlank(writer, list);
	}

	public static void encodeList(Writer writer, List<? extends LockStatus> list) throws IOException {
		encodeListNullToBlank(writer, list);
	}

	/**
	 * A null list is written as [], while an empty list goes on to encodeListNullToNull and is
	 * also written as [].
	 */
	public static void encodeListNullToBlank(Writer writer, List<? extends LockStatus> list) throws IOException {
		if (list == null) {
			writer.write("[]");
			writer.flush();
		} else {
			encodeListNullToNull(writer, list);
		}
		
	}

	public static void encodeListNullToNull(Writer writer, List<? extends LockStatus> list) throws IOException {
		if (list == null) {
			writer.write("null");
			writer.flush();
		} else {
			JsonUtil.startArray(writer);
			int size = list.size();
			// A separator follows every element but the last: for three elements, after indices 0
			// and 1. Null elements are written as null, not {}.
			for (int i = 0; i < size; i++) {
				encodeNullToNull(writer, list.get(i));
				if (i + 1 < size) {
					JsonUtil.addSeparator(writer);
				}
			}
			JsonUtil.endArray(writer);
			writer.flush();
		}
	}

	public static void encode(OutputStream out, LockStatus obj) throws IOException {
		OutputStreamWriter writer = new OutputStreamWriter(out, JsonPullParser.DEFAULT_CHARSET);
		encodeNullToBlank(writer, obj);
	}

	public static void encode(Writer writer, LockStatus obj) throws IOException {
		encodeNullToBlank(writer, obj);
	}

	public static void encodeNullToBlank(Writer writer, LockStatus obj) throws IOException {
		if (obj == null) {
			writer.write("{}");
			writer.flush();
		} else {
			encodeNullToNull(writer, obj);
		}
	}

	public static void encodeNullToNull(Writer writer, LockStatus obj) throws IOException {
		if (obj == null) {
			writer.write("null");
		} else {
			JsonUtil.startHash(writer);
			encodeValue(writer, obj);
			JsonUtil.endHash(writer);
			writer.flush();
		}
	}
	
	/**
	 * Writes only the members, so it must run between startHash and endHash. obj must not be null.
	 * Keys come in a fixed order with a separator before each key after the first. A null user or
	 * product is written as null.
	 */
	public static void encodeValue(Writer writer, LockStatus obj) throws IOException{
		JsonUtil.putKey(writer, "user");
		UserGen.encodeNullToNull(writer, obj.getUser());
		JsonUtil.addSeparator(writer);
		JsonUtil.putKey(writer, "product");
		ProductGen.encodeNullToNull(writer, obj.getProduct());
		JsonUtil.addSeparator(writer);
		JsonUtil.putKey(writer, "unlocked");
		JsonUtil.put(writer, obj.isUnlocked());
		JsonUtil.addSeparator(writer);
		JsonUtil.putKey(writer, "need_to_unlock");
		JsonUtil.put(writer, obj.isNeedToUnlock());
		JsonUtil.addSeparator(writer);
		JsonUtil.putKey(writer, "not_enough_point");
		JsonUtil.put(writer, obj.isNotEnoughPoint());
	}


}
