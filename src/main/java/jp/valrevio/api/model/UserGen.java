/*
 * Converts User objects to and from JSON, reading with JsonPullParser and writing with JsonUtil.
 * The overloads for String and InputStream build a parser and pass it to the parser-taking getList
 * or get. get reads the object's keys one at a time through parseValue and skips any it does not
 * know. LockStatusGen calls into this class for its nested user member using the same parser or
 * writer. The JSON key "key" is stored with setId and read back with getId.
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
import net.vvakame.util.jsonpullparser.util.JsonParseUtil;
import net.vvakame.util.jsonpullparser.util.JsonUtil;
import net.vvakame.util.jsonpullparser.util.OnJsonObjectAddListener;

public class UserGen {
	
	public static List<User> getList(String src) throws IOException, JsonFormatException {
		return getList(JsonPullParser.newParser(src), null);
	}

	public static List<User> getList(String src, OnJsonObjectAddListener listener) throws IOException, JsonFormatException {
		JsonPullParser parser = JsonPullParser.newParser(src);
		return getList(parser, listener);
	}

	public static List<User> getList(InputStream in) throws IOException, JsonFormatException {
		return getList(JsonPullParser.newParser(in), null);
	}

	public static List<User> getList(InputStream in, OnJsonObjectAddListener listener) throws IOException, JsonFormatException {
		JsonPullParser parser = JsonPullParser.newParser(in);
		return getList(parser, listener);
	}

	public static List<User> getList(JsonPullParser parser) throws IOException, JsonFormatException {
		return getList(parser, null);
	}

	/**
	 * Elements are parsed with get until lookAhead reports END_ARRAY, and that end event is then
	 * consumed by getEventType. A JSON null returns null after onAdd(null), and an object instead
	 * of an array throws.
	 */
	public static List<User> getList(JsonPullParser parser, OnJsonObjectAddListener listener) throws IOException,
			JsonFormatException {
		List<User> list = new ArrayList<User>();
		
		State state = parser.getEventType();
		if (state == State.VALUE_NULL) {
			if (listener != null) {
				listener.onAdd(null);
			}
			list = null;
		} else if (state == State.START_ARRAY) {

			while(parser.lookAhead() != State.END_ARRAY) {
				User tmp = get(parser, listener);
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

	public static User get(String src) throws IOException, JsonFormatException {
		return get(JsonPullParser.newParser(src), null);
	}

	public static User get(String src, OnJsonObjectAddListener listener) throws IOException, JsonFormatException {
		JsonPullParser parser = JsonPullParser.newParser(src);
		return get(parser, listener);
	}

	public static User get(InputStream in) throws IOException, JsonFormatException {
		return get(JsonPullParser.newParser(in), null);
	}

	public static User get(InputStream in, OnJsonObjectAddListener listener) throws IOException, JsonFormatException {
		JsonPullParser parser = JsonPullParser.newParser(in);
		return get(parser, listener);
	}

	public static User get(JsonPullParser parser) throws IOException, JsonFormatException {
		return get(parser, null);
	}

	public static User get(JsonPullParser parser, OnJsonObjectAddListener listener) throws IOException, IllegalStateException,
			JsonFormatException {
		User obj = new User();
		
		State state = parser.getEventType();
		if (state == State.VALUE_NULL) {
			if (listener != null) {
				listener.onAdd(null);
			}
			obj = null;
		} else if (state == State.START_HASH) {

			// The loop requires a KEY event on each pass. Either parseValue or discardValue
			// consumes the value, and the loop ends on END_HASH.
			while((state = parser.getEventType()) != State.END_HASH) {
				if (state != State.KEY) {
					throw new JsonFormatException("expect KEY. we got unexpected value. " + state);
				}

				String key = parser.getValueString();
				if(!parseValue(parser, listener, key, obj)){
					parser.discardValue();
				}
			}

			// Reported after all members are set. A null User was already reported as onAdd(null)
			// above.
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
	 * The scalar keys advance to their value with getEventType before reading it. For
	 * product_keys, JsonParseUtil.parserStringList reads the whole list value itself, so no event
	 * is pulled first. Returns false for unknown keys.
	 */
	public static boolean parseValue(JsonPullParser parser, OnJsonObjectAddListener listener, String key, User obj) throws IOException, JsonFormatException{
		if("key".equals(key)){
			parser.getEventType();
			obj.setId(parser.getValueString());
		}
		else if("point".equals(key)){
			parser.getEventType();
			// Narrowing keeps the low 32 bits, so 4294967297 is stored as 1.
			obj.setPoint((int)parser.getValueLong());
		}
		else if("product_keys".equals(key)){
			obj.setProductKeys(JsonParseUtil.parserStringList(parser));
		}
		else{
			return false;
		}
		return true;
	}

	public static void encodeList(OutputStream out, List<? extends User> list) throws IOException {
		// The writer is not closed, and output reaches the stream through the flushes in the
		// methods below.
		OutputStreamWriter writer = new OutputStreamWriter(out, JsonPullParser.DEFAULT_CHARSET);
		encodeListNullToBlank(writer, list);
	}

	public static void encodeList(Writer writer, List<? extends User> list) throws IOException {
		encodeListNullToBlank(writer, list);
	}

	/**
	 * A null list becomes []; a non-null list, even an empty one, is handed to
	 * encodeListNullToNull.
	 */
	public static void encodeListNullToBlank(Writer writer, List<? extends User> list) throws IOException {
		if (list == null) {
			writer.write("[]");
			writer.flush();
		} else {
			encodeListNullToNull(writer, list);
		}
		
	}

	public static void encodeListNullToNull(Writer writer, List<? extends User> list) throws IOException {
		if (list == null) {
			writer.write("null");
			writer.flush();
		} else {
			JsonUtil.startArray(writer);
			int size = list.size();
			// Separators go between elements only, so a single-element list has none. Null
			// elements are written as null.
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

	public static void encode(OutputStream out, User obj) throws IOException {
		OutputStreamWriter writer = new OutputStreamWriter(out, JsonPullParser.DEFAULT_CHARSET);
		encodeNullToBlank(writer, obj);
	}

	public static void encode(Writer writer, User obj) throws IOException {
		encodeNullToBlank(writer, obj);
	}

	/**
	 * A top-level null User is written as {}.
	 */
	public static void encodeNullToBlank(Writer writer, User obj) throws IOException {
		if (obj == null) {
			writer.write("{}");
			writer.flush();
		} else {
			encodeNullToNull(writer, obj);
		}
	}

	public static void encodeNullToNull(Writer writer, User obj) throws IOException {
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
	 * Writes key, point and product_keys in that order between braces that the caller supplies.
	 * The id goes out under the name "key" so that get can read it back. obj must not be null.
	 */
	public static void encodeValue(Writer writer, User obj) throws IOException{
		JsonUtil.putKey(writer, "key");
		JsonUtil.put(writer, obj.getId());
		JsonUtil.addSeparator(writer);
		JsonUtil.putKey(writer, "point");
		JsonUtil.put(writer, obj.getPoint());
		JsonUtil.addSeparator(writer);
		JsonUtil.putKey(writer, "product_keys");
		JsonUtil.putStringList(writer, obj.getProductKeys());
	}


}
