/*
 * Converts Product objects to and from JSON, reading with JsonPullParser and writing with
 * JsonUtil. The String and InputStream overloads wrap their input in a parser and pass it to the
 * parser-taking getList or get. get consumes one object's keys in turn and passes each to
 * parseValue, which stores the scalar value in the matching field or leaves it for discardValue.
 * LockStatusGen calls get and encodeNullToNull on its own parser and writer for the nested product
 * member. Every member here is a string, an int or a boolean.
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

public class ProductGen {
	
	public static List<Product> getList(String src) throws IOException, JsonFormatException {
		return getList(JsonPullParser.newParser(src), null);
	}

	public static List<Product> getList(String src, OnJsonObjectAddListener listener) throws IOException, JsonFormatException {
		JsonPullParser parser = JsonPullParser.newParser(src);
		return getList(parser, listener);
	}

	public static List<Product> getList(InputStream in) throws IOException, JsonFormatException {
		return getList(JsonPullParser.newParser(in), null);
	}

	public static List<Product> getList(InputStream in, OnJsonObjectAddListener listener) throws IOException, JsonFormatException {
		JsonPullParser parser = JsonPullParser.newParser(in);
		return getList(parser, listener);
	}

	public static List<Product> getList(JsonPullParser parser) throws IOException, JsonFormatException {
		return getList(parser, null);
	}

	/**
	 * An array is read one Product at a time until lookAhead shows END_ARRAY, and the trailing
	 * getEventType then consumes that end event. A JSON null yields null and onAdd(null). An
	 * object where an array was expected is rejected with a hint.
	 */
	public static List<Product> getList(JsonPullParser parser, OnJsonObjectAddListener listener) throws IOException,
			JsonFormatException {
		List<Product> list = new ArrayList<Product>();
		
		State state = parser.getEventType();
		if (state == State.VALUE_NULL) {
			if (listener != null) {
				listener.onAdd(null);
			}
			list = null;
		} else if (state == State.START_ARRAY) {

			while(parser.lookAhead() != State.END_ARRAY) {
				Product tmp = get(parser, listener);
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

	public static Product get(String src) throws IOException, JsonFormatException {
		return get(JsonPullParser.newParser(src), null);
	}

	public static Product get(String src, OnJsonObjectAddListener listener) throws IOException, JsonFormatException {
		JsonPullParser parser = JsonPullParser.newParser(src);
		return get(parser, listener);
	}

	public static Product get(InputStream in) throws IOException, JsonFormatException {
		return get(JsonPullParser.newParser(in), null);
	}

	public static Product get(InputStream in, OnJsonObjectAddListener listener) throws IOException, JsonFormatException {
		JsonPullParser parser = JsonPullParser.newParser(in);
		return get(parser, listener);
	}

	public static Product get(JsonPullParser parser) throws IOException, JsonFormatException {
		return get(parser, null);
	}

	public static Product get(JsonPullParser parser, OnJsonObjectAddListener listener) throws IOException, IllegalStateException,
			JsonFormatException {
		// Allocated before the state is checked and replaced by null when the JSON value is null.
		Product obj = new Product();
		
		State state = parser.getEventType();
		if (state == State.VALUE_NULL) {
			if (listener != null) {
				listener.onAdd(null);
			}
			obj = null;
		} else if (state == State.START_HASH) {

			// Every iteration must start on a KEY event. Values of unrecognized keys are skipped
			// with discardValue so the parser stays aligned on the next key or on END_HASH.
			while((state = parser.getEventType()) != State.END_HASH) {
				if (state != State.KEY) {
					throw new JsonFormatException("expect KEY. we got unexpected value. " + state);
				}

				String key = parser.getValueString();
				if(!parseValue(parser, listener, key, obj)){
					parser.discardValue();
				}
			}

			// Called only after END_HASH, so the listener sees a fully populated Product.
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
	 * Each known key first advances to its value event with getEventType and then reads that
	 * value. Returns false without consuming anything for other keys, leaving the skip to get.
	 */
	public static boolean parseValue(JsonPullParser parser, OnJsonObjectAddListener listener, String key, Product obj) throws IOException, JsonFormatException{
		if("key".equals(key)){
			parser.getEventType();
			obj.setKey(parser.getValueString());
		}
		else if("name".equals(key)){
			parser.getEventType();
			obj.setName(parser.getValueString());
		}
		else if("point".equals(key)){
			parser.getEventType();
			// The long is narrowed to int by keeping its low 32 bits, so an out-of-range value
			// wraps: 4294967297 becomes 1.
			obj.setPoint((int)parser.getValueLong());
		}
		else if("title".equals(key)){
			parser.getEventType();
			obj.setTitle(parser.getValueString());
		}
		else if("action_text".equals(key)){
			parser.getEventType();
			obj.setActionText(parser.getValueString());
		}
		else if("is_visible_price".equals(key)){
			parser.getEventType();
			obj.setVisiblePrice(parser.getValueBoolean());
		}
		else if("price".equals(key)){
			parser.getEventType();
			// price is read as a string, not a number, and is written back the same way by
			// encodeValue.
			obj.setPrice(parser.getValueString());
		}
		else if("description".equals(key)){
			parser.getEventType();
			obj.setDescription(parser.getValueString());
		}
		else{
			return false;
		}
		return true;
	}

	public static void encodeList(OutputStream out, List<? extends Product> list) throws IOException {
		// The writer is flushed by the encode methods but not closed, so the caller still owns the
		// stream.
		OutputStreamWriter writer = new OutputStreamWriter(out, JsonPullParser.DEFAULT_CHARSET);
		encodeListNullToBlank(writer, list);
	}

	public static void encodeList(Writer writer, List<? extends Product> list) throws IOException {
		encodeListNullToBlank(writer, list);
	}

	/**
	 * Only a null list becomes []. An empty list goes through encodeListNullToNull and is also
	 * written as [].
	 */
	public static void encodeListNullToBlank(Writer writer, List<? extends Product> list) throws IOException {
		if (list == null) {
			writer.write("[]");
			writer.flush();
		} else {
			encodeListNullToNull(writer, list);
		}
		
	}

	public static void encodeListNullToNull(Writer writer, List<? extends Product> list) throws IOException {
		if (list == null) {
			writer.write("null");
			writer.flush();
		} else {
			JsonUtil.startArray(writer);
			int size = list.size();
			// A separator is written after each element except the last. Null elements are written
			// as null.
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

	public static void encode(OutputStream out, Product obj) throws IOException {
		OutputStreamWriter writer = new OutputStreamWriter(out, JsonPullParser.DEFAULT_CHARSET);
		encodeNullToBlank(writer, obj);
	}

	public static void encode(Writer writer, Product obj) throws IOException {
		encodeNullToBlank(writer, obj);
	}

	/**
	 * A null top-level Product is written as {} and flushed. Nulls nested in a list or a
	 * LockStatus go through encodeNullToNull instead.
	 */
	public static void encodeNullToBlank(Writer writer, Product obj) throws IOException {
		if (obj == null) {
			writer.write("{}");
			writer.flush();
		} else {
			encodeNullToNull(writer, obj);
		}
	}

	/**
	 * The null branch writes null without flushing; inside a list, the list's closing flush covers
	 * it.
	 */
	public static void encodeNullToNull(Writer writer, Product obj) throws IOException {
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
	 * Writes the eight members without braces, in a fixed key order, with separators only between
	 * pairs. obj must be non-null, and the caller supplies startHash and endHash.
	 */
	public static void encodeValue(Writer writer, Product obj) throws IOException{
		JsonUtil.putKey(writer, "key");
		JsonUtil.put(writer, obj.getKey());
		JsonUtil.addSeparator(writer);
		JsonUtil.putKey(writer, "name");
		JsonUtil.put(writer, obj.getName());
		JsonUtil.addSeparator(writer);
		JsonUtil.putKey(writer, "point");
		JsonUtil.put(writer, obj.getPoint());
		JsonUtil.addSeparator(writer);
		JsonUtil.putKey(writer, "title");
		JsonUtil.put(writer, obj.getTitle());
		JsonUtil.addSeparator(writer);
		JsonUtil.putKey(writer, "action_text");
		JsonUtil.put(writer, obj.getActionText());
		JsonUtil.addSeparator(writer);
		JsonUtil.putKey(writer, "is_visible_price");
		JsonUtil.put(writer, obj.isVisiblePrice());
		JsonUtil.addSeparator(writer);
		JsonUtil.putKey(writer, "price");
		JsonUtil.put(writer, obj.getPrice());
		JsonUtil.addSeparator(writer);
		JsonUtil.putKey(writer, "description");
		JsonUtil.put(writer, obj.getDescription());
	}


}
