package jp.co.tordalix.a.suiro.model;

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

/**
 * JSON reader and writer for ASuiroAd, built on JsonPullParser; all members are static.
 */
public class ASuiroAdGen {

	// ///////////////////////////////
	// List<ASuiroAd> (パーサ)
	// ///////////////////////////////

	/**
	 * 配列な文字列をパースして <code>List&lt;ASuiroAd&gt;</code> を得ます.
	 * 
	 * @param jsonArray
	 *            パース対象の配列な文字列
	 * @return パースした <code>List&lt;ASuiroAd&gt;</code> 。nullの場合がある
	 * @throws IOException
	 *             配列な文字列の構文が正しくなかった場合など
	 * @throws JsonFormatException
	 *             配列な文字列の構文が正しくなかった場合など
	 * @see JsonPullParser#discardValue()
	 */
	public static List<ASuiroAd> getList(final String jsonArray)
			throws IOException, JsonFormatException {
		return getList(JsonPullParser.newParser(jsonArray), null);
	}

	/**
	 * 配列な文字列をパースして <code>List&lt;ASuiroAd&gt;</code> を得ます.
	 * 
	 * @param jsonArray
	 *            パース対象の配列な文字列
	 * @param listener
	 *            可視化やログ出力などの励行を受け取るリスナ.配列がnullのときonAddが1度だけnullを引数に呼び出され、それ以外の場合は個数分だけonAddが呼び出されます。
	 * @return パースした <code>List&lt;ASuiroAd&gt;</code> 。nullの場合がある
	 * @throws IOException
	 *             配列な文字列の構文が正しくなかった場合など
	 * @throws JsonFormatException
	 *             配列な文字列の構文が正しくなかった場合など
	 * @see JsonPullParser#discardValue()
	 */
	public static List<ASuiroAd> getList(final String jsonArray,
			final OnJsonObjectAddListener listener) throws IOException,
			JsonFormatException {

		final JsonPullParser parser = JsonPullParser.newParser(jsonArray);

		return getList(parser, listener);
	}

	/**
	 * 配列な文字列をパースして <code>List&lt;ASuiroAd&gt;</code> を得ます.
	 * 
	 * @param jsonArrayStream
	 *            パース対象の配列な文字列が流れ込んでくるストリーム
	 * @return パースした <code>List&lt;ASuiroAd&gt;</code> 。nullの場合がある
	 * @throws IOException
	 *             配列な文字列の構文が正しくなかった場合など
	 * @throws JsonFormatException
	 *             配列な文字列の構文が正しくなかった場合など
	 * @see JsonPullParser#discardValue()
	 */
	public static List<ASuiroAd> getList(final InputStream jsonArrayStream)
			throws IOException, JsonFormatException {
		return getList(JsonPullParser.newParser(jsonArrayStream), null);
	}

	/**
	 * 配列な文字列をパースして <code>List&lt;ASuiroAd&gt;</code> を得ます.
	 * 
	 * @param jsonArrayStream
	 *            パース対象の配列な文字列が流れ込んでくるストリーム
	 * @param listener
	 *            可視化やログ出力などの励行を受け取るリスナ.配列がnullのときonAddが1度だけnullを引数に呼び出され、それ以外の場合は個数分だけonAddが呼び出されます。
	 * @return パースした <code>List&lt;ASuiroAd&gt;</code> 。nullの場合がある
	 * @throws IOException
	 *             配列な文字列の構文が正しくなかった場合など
	 * @throws JsonFormatException
	 *             配列な文字列の構文が正しくなかった場合など
	 * @see JsonPullParser#discardValue()
	 */
	public static List<ASuiroAd> getList(final InputStream jsonArrayStream,
			final OnJsonObjectAddListener listener) throws IOException,
			JsonFormatException {

		final JsonPullParser parser = JsonPullParser
				.newParser(jsonArrayStream);

		return getList(parser, listener);
	}

	/**
	 * 配列な文字列をパースして <code>List&lt;ASuiroAd&gt;</code> を得ます.
	 * 
	 * @param parser
	 *            パース対象の配列な文字列が流れ込んでくるストリーム
	 * @return パースした <code>List&lt;ASuiroAd&gt;</code> 。nullの場合がある
	 * @throws IOException
	 *             配列な文字列の構文が正しくなかった場合など
	 * @throws JsonFormatException
	 *             配列な文字列の構文が正しくなかった場合など
	 * @see JsonPullParser#discardValue()
	 */
	public static List<ASuiroAd> getList(final JsonPullParser parser)
			throws IOException, JsonFormatException {
		return getList(parser, null);
	}

	/**
	 * 配列な文字列をパースして <code>List&lt;ASuiroAd&gt;</code> を得ます.
	 * 
	 * @param parser
	 *            パース対象の配列な文字列が流れ込んでくるストリーム
	 * @param listener
	 *            可視化やログ出力などの励行を受け取るリスナ.配列がnullのときonAddが1度だけnullを引数に呼び出され、それ以外の場合は個数分だけonAddが呼び出されます。
	 * @return パースした <code>List&lt;ASuiroAd&gt;</code> 。nullの場合がある
	 * @throws IOException
	 *             配列な文字列の構文が正しくなかった場合など
	 * @throws JsonFormatException
	 *             配列な文字列の構文が正しくなかった場合など
	 * @see JsonPullParser#discardValue()
	 */
	public static List<ASuiroAd> getList(final JsonPullParser parser,
			final OnJsonObjectAddListener listener) throws IOException,
			JsonFormatException {

		final List<ASuiroAd> result = new ArrayList<ASuiroAd>();

		State state = parser.getEventType();

		// A JSON null array returns null, not an empty list, and the listener sees one
		// onAdd(null).
		if (state == State.VALUE_NULL) {
			if (listener != null) {
				listener.onAdd(null);
			}
			return null;
		} else if (state != State.START_ARRAY) {
			if (state == State.START_HASH) {
				throw new JsonFormatException(
						"not started '('!, Do you want the json hash?");
			} else {
				throw new JsonFormatException("not started '('!");
			}
		}

		// Each pass peeks without consuming; the closing bracket is consumed by the getEventType
		// call after the loop, so the parser ends just past the array.
		do {
			State stateCheck = parser.lookAhead();
			if (stateCheck == State.END_ARRAY) {
				break;
			}

			// An element that is JSON null is added to the list as null.
			ASuiroAd tmp = get(parser, listener);
			result.add(tmp);

		} while (true);

		state = parser.getEventType();

		return result;
	}

	// ///////////////////////////////
	// ASuiroAd (パーサ)
	// ///////////////////////////////

	/**
	 * JSON文字列をパースして <code>ASuiroAd</code> を得ます.
	 * 
	 * @param jsonHash
	 *            パース対象のJSON文字列
	 * @return パースした <code>ASuiroAd</code> 。nullの場合がある
	 * @throws IOException
	 *             JSON文字列の構文が正しくなかった場合など
	 * @throws JsonFormatException
	 *             JSON文字列の構文が正しくなかった場合など
	 * @see JsonPullParser#discardValue()
	 */
	public static ASuiroAd get(final String jsonHash) throws IOException,
			JsonFormatException {
		return get(JsonPullParser.newParser(jsonHash), null);
	}

	/**
	 * JSON文字列をパースして <code>ASuiroAd</code> を得ます.
	 * 
	 * @param jsonHash
	 *            パース対象のJSON文字列
	 * @param listener
	 *            可視化やログ出力などの励行を受け取るリスナ
	 * @return パースした <code>ASuiroAd</code> 。nullの場合がある
	 * @throws IOException
	 *             JSON文字列の構文が正しくなかった場合など
	 * @throws JsonFormatException
	 *             JSON文字列の構文が正しくなかった場合など
	 * @see JsonPullParser#discardValue()
	 */
	public static ASuiroAd get(final String jsonHash,
			final OnJsonObjectAddListener listener) throws IOException,
			JsonFormatException {

		final JsonPullParser parser = JsonPullParser.newParser(jsonHash);

		return get(parser, listener);
	}

	/**
	 * JSONが流れ込んでくるストリームをパースして <code>ASuiroAd</code> を得ます.
	 * 
	 * @param jsonHashStream
	 *            パース対象のJSONが流れ込んでくるストリーム
	 * @return パースした <code>ASuiroAd</code> 。nullの場合がある
	 * @throws IOException
	 *             JSON文字列の構文が正しくなかった場合など
	 * @throws JsonFormatException
	 *             JSON文字列の構文が正しくなかった場合など
	 * @see JsonPullParser#discardValue()
	 */
	public static ASuiroAd get(final InputStream jsonHashStream)
			throws IOException, JsonFormatException {
		return get(JsonPullParser.newParser(jsonHashStream), null);
	}

	/**
	 * JSONが流れ込んでくるストリームをパースして <code>ASuiroAd</code> を得ます.
	 * 
	 * @param jsonHashStream
	 *            パース対象のJSONが流れ込んでくるストリーム
	 * @param listener
	 *            可視化やログ出力などの励行を受け取るリスナ
	 * @return パースした <code>ASuiroAd</code> 。nullの場合がある
	 * @throws IOException
	 *             JSON文字列の構文が正しくなかった場合など
	 * @throws JsonFormatException
	 *             JSON文字列の構文が正しくなかった場合など
	 * @see JsonPullParser#discardValue()
	 */
	public static ASuiroAd get(final InputStream jsonHashStream,
			final OnJsonObjectAddListener listener) throws IOException,
			JsonFormatException {

		final JsonPullParser parser = JsonPullParser
				.newParser(jsonHashStream);

		return get(parser, listener);
	}

	/**
	 * JSONが流れ込んでくるストリームをパースして <code>ASuiroAd</code> を得ます.
	 * 
	 * @param parser
	 *            パース対象のJSONが流れ込んでくるストリーム
	 * @return パースした <code>ASuiroAd</code> 。nullの場合がある
	 * @throws IOException
	 *             JSON文字列の構文が正しくなかった場合など
	 * @throws JsonFormatException
	 *             JSON文字列の構文が正しくなかった場合など
	 * @see JsonPullParser#discardValue()
	 */
	public static ASuiroAd get(final JsonPullParser parser)
			throws IOException, JsonFormatException {
		return get(parser, null);
	}

	/**
	 * JSONが流れ込んでくるストリームをパースして <code>ASuiroAd</code> を得ます.
	 * 
	 * @param parser
	 *            パース対象の文字列が流れ込んでくるストリーム
	 * @param listener
	 *            可視化やログ出力などの励行を受け取るリスナ
	 * @return パースした <code>ASuiroAd</code> 。nullの場合がある
	 * @throws IOException
	 *             JSON文字列の構文が正しくなかった場合など
	 * @throws JsonFormatException
	 *             JSON文字列の構文が正しくなかった場合など
	 * @see JsonPullParser#discardValue()
	 */
	public static ASuiroAd get(final JsonPullParser parser,
			final OnJsonObjectAddListener listener) throws IOException,
			IllegalStateException, JsonFormatException {
		// The object is created before the null check but only returned when the value is a hash.
		final ASuiroAd obj = new ASuiroAd();

		// {}
		State state = parser.getEventType();

		if (state == State.VALUE_NULL) {
			if (listener != null) {
				listener.onAdd(null);
			}
			return null;
		} else if (state != State.START_HASH) {
			if (state == State.START_ARRAY) {
				throw new JsonFormatException(
						"not started '{'! Do you want the json array?");
			} else {
				throw new JsonFormatException("not started '{'!");
			}
		}

		State tmpState;
		do {
			// Each pass reads one key; parseValue or discardValue must consume its value so the
			// next getEventType lands on a key or the closing brace.
			tmpState = parser.getEventType();

			if (tmpState == State.END_HASH) {
				break;
			}

			if (tmpState != State.KEY) {
				throw new JsonFormatException(
						"expect KEY. we got unexpected value. " + tmpState);
			}

			final String key = parser.getValueString();

			// Unknown keys have their value skipped, so extra fields from the server do not break
			// parsing.
			if (parseValue(parser, listener, key, obj) == false) {
				parser.discardValue();
			}
		} while (true);

		// The listener sees the object only after all its fields are filled.
		if (listener != null) {
			listener.onAdd(obj);
		}

		return obj;
	}

	/**
	 * Returns false when the key is not one of ad_id, image_url or link_url, leaving the value
	 * unread for the caller to discard.
	 */
	public static boolean parseValue(final JsonPullParser parser,
			final OnJsonObjectAddListener listener, final String key,
			final ASuiroAd obj) throws IOException, JsonFormatException {
		State tmpState;
		boolean interrupted = false;

		do {
			if ("ad_id".equals(key)) {
				tmpState = parser.getEventType();

				// The value is read as a long and cast to int, so numbers beyond int range wrap;
				// for example 4294967297 becomes 1.
				obj.setAdId((int) parser.getValueLong());
			} else if ("image_url".equals(key)) {
				tmpState = parser.getEventType();

				obj.setImageUrl(parser.getValueString());
			} else if ("link_url".equals(key)) {
				tmpState = parser.getEventType();

				obj.setLinkUrl(parser.getValueString());
			} else {
				interrupted = true;
				break;
			}
		} while (false);

		return !interrupted;
	}

	// ///////////////////////////////
	// List<ASuiroAd> (エンコーダ)
	// ///////////////////////////////

	/**
	 * <code>List&lt;ASuiroAd&gt;</code> をエンコードします.nullは空の配列な文字列に変換されます.
	 * 
	 * @param out
	 *            エンコードした <code>JSON</code> 文字列を出力するOutputStream
	 * @param objs
	 *            変換対照の <code>List&lt;ASuiroAd&gt;</code>
	 * @throws IOException
	 *             出力ストリームで異常が発生した場合
	 */
	public static void encodeList(final OutputStream out,
			final List<? extends ASuiroAd> objs)
			throws IOException {

		// The writer is neither closed nor kept; flushing in the callee is what pushes the bytes
		// to the stream.
		OutputStreamWriter writer = new OutputStreamWriter(out,
				JsonPullParser.DEFAULT_CHARSET);

		encodeListNullToBlank(writer, objs);
	}

	/**
	 * <code>List&lt;ASuiroAd&gt;</code> をエンコードします.nullは空の配列な文字列に変換されます.
	 * 
	 * @param writer
	 *            エンコードした <code>JSON</code> 文字列を出力するWriter
	 * @param objs
	 *            変換対照の <code>List&lt;ASuiroAd&gt;</code>
	 * @throws IOException
	 *             出力ストリームで異常が発生した場合
	 */
	public static void encodeList(final Writer writer,
			final List<? extends ASuiroAd> objs) throws IOException {
		encodeListNullToBlank(writer, objs);
	}

	/**
	 * nullは空の配列な文字列に変換するような、
	 * <code>List&lt;ASuiroAd&gt;</code> をエンコードします.
	 * 
	 * @param writer
	 *            エンコードした <code>JSON</code> 文字列を出力するWriter
	 * @param objs
	 *            変換対照の <code>List&lt;ASuiroAd&gt;</code>
	 * @throws IOException
	 *             出力ストリームで異常が発生した場合
	 */
	public static void encodeListNullToBlank(final Writer writer,
			final List<? extends ASuiroAd> objs) throws IOException {
		// Top-level null writes "[]", while null elements inside a list are written as JSON null.
		if (objs == null) {
			writer.write("[]");
			writer.flush();
		} else {
			encodeListNullToNull(writer, objs);
		}
	}

	/**
	 * nullは <code>JSON</code> のnullとして変換するような、
	 * <code>List&lt;ASuiroAd&gt;</code> をエンコードします.
	 * 
	 * @param writer
	 *            エンコードした <code>JSON</code> 文字列を出力するWriter
	 * @param objs
	 *            変換対照の <code>List&lt;ASuiroAd&gt;</code>
	 * @throws IOException
	 *             出力ストリームで異常が発生した場合
	 */
	public static void encodeListNullToNull(final Writer writer,
			final List<? extends ASuiroAd> objs) throws IOException {
		if (objs != null) {
			JsonUtil.startArray(writer);

			final int imax = objs.size();
			// A separator goes only between elements; for three items the output is a, b, c with
			// no trailing comma.
			for (int i = 0; i < imax; i++) {
				encodeNullToNull(writer, objs.get(i));
				if ((i + 1) < imax) {
					JsonUtil.addSeparator(writer);
				}
			}
			JsonUtil.endArray(writer);

			writer.flush();
		} else {
			writer.write("null");
			writer.flush();
		}
	}

	// ///////////////////////////////
	// ASuiroAd (エンコーダ)
	// ///////////////////////////////

	/**
	 * <code>ASuiroAd</code> をエンコードします.nullは空のオブジェクトに変換されます.
	 * 
	 * @param out
	 *            エンコードした <code>JSON</code> 文字列を出力するOutputStream
	 * @param obj
	 *            変換対照の <code>ASuiroAd</code>
	 * @throws IOException
	 *             出力ストリームで異常が発生した場合
	 */
	public static void encode(final OutputStream out,
			final ASuiroAd obj) throws IOException {
		OutputStreamWriter writer = new OutputStreamWriter(out,
				JsonPullParser.DEFAULT_CHARSET);

		encodeNullToBlank(writer, obj);
	}

	/**
	 * <code>ASuiroAd</code> をエンコードします.nullは空のオブジェクトに変換されます.
	 * 
	 * @param writer
	 *            エンコードした <code>JSON</code> 文字列を出力するWriter
	 * @param obj
	 *            変換対照の <code>ASuiroAd</code>
	 * @throws IOException
	 *             出力ストリームで異常が発生した場合
	 */
	public static void encode(final Writer writer,
			final ASuiroAd obj) throws IOException {
		encodeNullToBlank(writer, obj);
	}

	/**
	 * nullは空のオブジェクトに変換するような、 <code>ASuiroAd</code> をエンコードします.
	 * 
	 * @param writer
	 *            エンコードした <code>JSON</code> 文字列を出力するWriter
	 * @param obj
	 *            変換対照の <code>ASuiroAd</code>
	 * @throws IOException
	 *             出力ストリームで異常が発生した場合
	 */
	public static void encodeNullToBlank(final Writer writer,
			final ASuiroAd obj) throws IOException {
		if (obj == null) {
			writer.write("{}");
			writer.flush();
		} else {
			encodeNullToNull(writer, obj);
		}
	}

	/**
	 * nullは <code>JSON</code> のnullとして変換するような、 <code>ASuiroAd</code>
	 * をエンコードします.
	 * 
	 * @param writer
	 *            エンコードした <code>JSON</code> 文字列を出力するWriter
	 * @param obj
	 *            変換対照の <code>ASuiroAd</code>
	 * @throws IOException
	 *             出力ストリームで異常が発生した場合
	 */
	public static void encodeNullToNull(final Writer writer,
			final ASuiroAd obj) throws IOException {
		// Unlike the other branches, a null object here is not flushed, since inside a list the
		// outer call flushes at the end.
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
	 * Writes the fields without braces; the last field has no separator after it, so the caller
	 * must close the hash right away.
	 */
	public static void encodeValue(final Writer writer,
			final ASuiroAd obj) throws IOException {

		JsonUtil.putKey(writer, "ad_id");
		JsonUtil.put(writer, obj.getAdId());
		JsonUtil.addSeparator(writer);

		JsonUtil.putKey(writer, "image_url");
		JsonUtil.put(writer, obj.getImageUrl());
		JsonUtil.addSeparator(writer);

		JsonUtil.putKey(writer, "link_url");
		JsonUtil.put(writer, obj.getLinkUrl());
	}
}
