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
 * JSON reader and writer for ASuiroUserLogInfo, built on JsonPullParser; all members are static.
 */
public class ASuiroUserLogInfoGen {

	// ///////////////////////////////
	// List<ASuiroUserLogInfo> (パーサ)
	// ///////////////////////////////

	/**
	 * 配列な文字列をパースして <code>List&lt;ASuiroUserLogInfo&gt;</code> を得ます.
	 * 
	 * @param jsonArray
	 *            パース対象の配列な文字列
	 * @return パースした <code>List&lt;ASuiroUserLogInfo&gt;</code> 。nullの場合がある
	 * @throws IOException
	 *             配列な文字列の構文が正しくなかった場合など
	 * @throws JsonFormatException
	 *             配列な文字列の構文が正しくなかった場合など
	 * @see JsonPullParser#discardValue()
	 */
	public static List<ASuiroUserLogInfo> getList(final String jsonArray)
			throws IOException, JsonFormatException {
		return getList(JsonPullParser.newParser(jsonArray), null);
	}

	/**
	 * 配列な文字列をパースして <code>List&lt;ASuiroUserLogInfo&gt;</code> を得ます.
	 * 
	 * @param jsonArray
	 *            パース対象の配列な文字列
	 * @param listener
	 *            可視化やログ出力などの励行を受け取るリスナ.配列がnullのときonAddが1度だけnullを引数に呼び出され、それ以外の場合は個数分だけonAddが呼び出されます。
	 * @return パースした <code>List&lt;ASuiroUserLogInfo&gt;</code> 。nullの場合がある
	 * @throws IOException
	 *             配列な文字列の構文が正しくなかった場合など
	 * @throws JsonFormatException
	 *             配列な文字列の構文が正しくなかった場合など
	 * @see JsonPullParser#discardValue()
	 */
	public static List<ASuiroUserLogInfo> getList(final String jsonArray,
			final OnJsonObjectAddListener listener) throws IOException,
			JsonFormatException {

		final JsonPullParser parser = JsonPullParser.newParser(jsonArray);

		return getList(parser, listener);
	}

	/**
	 * 配列な文字列をパースして <code>List&lt;ASuiroUserLogInfo&gt;</code> を得ます.
	 * 
	 * @param jsonArrayStream
	 *            パース対象の配列な文字列が流れ込んでくるストリーム
	 * @return パースした <code>List&lt;ASuiroUserLogInfo&gt;</code> 。nullの場合がある
	 * @throws IOException
	 *             配列な文字列の構文が正しくなかった場合など
	 * @throws JsonFormatException
	 *             配列な文字列の構文が正しくなかった場合など
	 * @see JsonPullParser#discardValue()
	 */
	public static List<ASuiroUserLogInfo> getList(
			final InputStream jsonArrayStream) throws IOException,
			JsonFormatException {
		return getList(JsonPullParser.newParser(jsonArrayStream), null);
	}

	/**
	 * 配列な文字列をパースして <code>List&lt;ASuiroUserLogInfo&gt;</code> を得ます.
	 * 
	 * @param jsonArrayStream
	 *            パース対象の配列な文字列が流れ込んでくるストリーム
	 * @param listener
	 *            可視化やログ出力などの励行を受け取るリスナ.配列がnullのときonAddが1度だけnullを引数に呼び出され、それ以外の場合は個数分だけonAddが呼び出されます。
	 * @return パースした <code>List&lt;ASuiroUserLogInfo&gt;</code> 。nullの場合がある
	 * @throws IOException
	 *             配列な文字列の構文が正しくなかった場合など
	 * @throws JsonFormatException
	 *             配列な文字列の構文が正しくなかった場合など
	 * @see JsonPullParser#discardValue()
	 */
	public static List<ASuiroUserLogInfo> getList(
			final InputStream jsonArrayStream,
			final OnJsonObjectAddListener listener) throws IOException,
			JsonFormatException {

		final JsonPullParser parser = JsonPullParser
				.newParser(jsonArrayStream);

		return getList(parser, listener);
	}

	/**
	 * 配列な文字列をパースして <code>List&lt;ASuiroUserLogInfo&gt;</code> を得ます.
	 * 
	 * @param parser
	 *            パース対象の配列な文字列が流れ込んでくるストリーム
	 * @return パースした <code>List&lt;ASuiroUserLogInfo&gt;</code> 。nullの場合がある
	 * @throws IOException
	 *             配列な文字列の構文が正しくなかった場合など
	 * @throws JsonFormatException
	 *             配列な文字列の構文が正しくなかった場合など
	 * @see JsonPullParser#discardValue()
	 */
	public static List<ASuiroUserLogInfo> getList(final JsonPullParser parser)
			throws IOException, JsonFormatException {
		return getList(parser, null);
	}

	/**
	 * 配列な文字列をパースして <code>List&lt;ASuiroUserLogInfo&gt;</code> を得ます.
	 * 
	 * @param parser
	 *            パース対象の配列な文字列が流れ込んでくるストリーム
	 * @param listener
	 *            可視化やログ出力などの励行を受け取るリスナ.配列がnullのときonAddが1度だけnullを引数に呼び出され、それ以外の場合は個数分だけonAddが呼び出されます。
	 * @return パースした <code>List&lt;ASuiroUserLogInfo&gt;</code> 。nullの場合がある
	 * @throws IOException
	 *             配列な文字列の構文が正しくなかった場合など
	 * @throws JsonFormatException
	 *             配列な文字列の構文が正しくなかった場合など
	 * @see JsonPullParser#discardValue()
	 */
	public static List<ASuiroUserLogInfo> getList(final JsonPullParser parser,
			final OnJsonObjectAddListener listener) throws IOException,
			JsonFormatException {

		final List<ASuiroUserLogInfo> result = new ArrayList<ASuiroUserLogInfo>();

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
			ASuiroUserLogInfo tmp = get(parser, listener);
			result.add(tmp);

		} while (true);

		state = parser.getEventType();

		return result;
	}

	// ///////////////////////////////
	// ASuiroUserLogInfo (パーサ)
	// ///////////////////////////////

	/**
	 * JSON文字列をパースして <code>ASuiroUserLogInfo</code> を得ます.
	 * 
	 * @param jsonHash
	 *            パース対象のJSON文字列
	 * @return パースした <code>ASuiroUserLogInfo</code> 。nullの場合がある
	 * @throws IOException
	 *             JSON文字列の構文が正しくなかった場合など
	 * @throws JsonFormatException
	 *             JSON文字列の構文が正しくなかった場合など
	 * @see JsonPullParser#discardValue()
	 */
	public static ASuiroUserLogInfo get(final String jsonHash)
			throws IOException, JsonFormatException {
		return get(JsonPullParser.newParser(jsonHash), null);
	}

	/**
	 * JSON文字列をパースして <code>ASuiroUserLogInfo</code> を得ます.
	 * 
	 * @param jsonHash
	 *            パース対象のJSON文字列
	 * @param listener
	 *            可視化やログ出力などの励行を受け取るリスナ
	 * @return パースした <code>ASuiroUserLogInfo</code> 。nullの場合がある
	 * @throws IOException
	 *             JSON文字列の構文が正しくなかった場合など
	 * @throws JsonFormatException
	 *             JSON文字列の構文が正しくなかった場合など
	 * @see JsonPullParser#discardValue()
	 */
	public static ASuiroUserLogInfo get(final String jsonHash,
			final OnJsonObjectAddListener listener) throws IOException,
			JsonFormatException {

		final JsonPullParser parser = JsonPullParser.newParser(jsonHash);

		return get(parser, listener);
	}

	/**
	 * JSONが流れ込んでくるストリームをパースして <code>ASuiroUserLogInfo</code> を得ます.
	 * 
	 * @param jsonHashStream
	 *            パース対象のJSONが流れ込んでくるストリーム
	 * @return パースした <code>ASuiroUserLogInfo</code> 。nullの場合がある
	 * @throws IOException
	 *             JSON文字列の構文が正しくなかった場合など
	 * @throws JsonFormatException
	 *             JSON文字列の構文が正しくなかった場合など
	 * @see JsonPullParser#discardValue()
	 */
	public static ASuiroUserLogInfo get(final InputStream jsonHashStream)
			throws IOException, JsonFormatException {
		return get(JsonPullParser.newParser(jsonHashStream), null);
	}

	/**
	 * JSONが流れ込んでくるストリームをパースして <code>ASuiroUserLogInfo</code> を得ます.
	 * 
	 * @param jsonHashStream
	 *            パース対象のJSONが流れ込んでくるストリーム
	 * @param listener
	 *            可視化やログ出力などの励行を受け取るリスナ
	 * @return パースした <code>ASuiroUserLogInfo</code> 。nullの場合がある
	 * @throws IOException
	 *             JSON文字列の構文が正しくなかった場合など
	 * @throws JsonFormatException
	 *             JSON文字列の構文が正しくなかった場合など
	 * @see JsonPullParser#discardValue()
	 */
	public static ASuiroUserLogInfo get(final InputStream jsonHashStream,
			final OnJsonObjectAddListener listener) throws IOException,
			JsonFormatException {

		final JsonPullParser parser = JsonPullParser
				.newParser(jsonHashStream);

		return get(parser, listener);
	}

	/**
	 * JSONが流れ込んでくるストリームをパースして <code>ASuiroUserLogInfo</code> を得ます.
	 * 
	 * @param parser
	 *            パース対象のJSONが流れ込んでくるストリーム
	 * @return パースした <code>ASuiroUserLogInfo</code> 。nullの場合がある
	 * @throws IOException
	 *             JSON文字列の構文が正しくなかった場合など
	 * @throws JsonFormatException
	 *             JSON文字列の構文が正しくなかった場合など
	 * @see JsonPullParser#discardValue()
	 */
	public static ASuiroUserLogInfo get(final JsonPullParser parser)
			throws IOException, JsonFormatException {
		return get(parser, null);
	}

	/**
	 * JSONが流れ込んでくるストリームをパースして <code>ASuiroUserLogInfo</code> を得ます.
	 * 
	 * @param parser
	 *            パース対象の文字列が流れ込んでくるストリーム
	 * @param listener
	 *            可視化やログ出力などの励行を受け取るリスナ
	 * @return パースした <code>ASuiroUserLogInfo</code> 。nullの場合がある
	 * @throws IOException
	 *             JSON文字列の構文が正しくなかった場合など
	 * @throws JsonFormatException
	 *             JSON文字列の構文が正しくなかった場合など
	 * @see JsonPullParser#discardValue()
	 */
	public static ASuiroUserLogInfo get(final JsonPullParser parser,
			final OnJsonObjectAddListener listener) throws IOException,
			IllegalStateException, JsonFormatException {
		// The object is created before the null check but only returned when the value is a hash.
		final ASuiroUserLogInfo obj = new ASuiroUserLogInfo();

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
	 * Every known field, including age, purchase_value and limit_tracking, is read as a string;
	 * returns false for any other key so the caller discards its value.
	 */
	public static boolean parseValue(final JsonPullParser parser,
			final OnJsonObjectAddListener listener, final String key,
			final ASuiroUserLogInfo obj) throws IOException,
			JsonFormatException {
		State tmpState;
		boolean interrupted = false;

		do {
			if ("age".equals(key)) {
				tmpState = parser.getEventType();

				obj.setAge(parser.getValueString());
			} else if ("app_user_id".equals(key)) {
				tmpState = parser.getEventType();

				obj.setAppUserId(parser.getValueString());
			} else if ("app_version".equals(key)) {
				tmpState = parser.getEventType();

				obj.setAppVersion(parser.getValueString());
			} else if ("carrier".equals(key)) {
				tmpState = parser.getEventType();

				obj.setCarrier(parser.getValueString());
			} else if ("country".equals(key)) {
				tmpState = parser.getEventType();

				obj.setCountry(parser.getValueString());
			} else if ("device".equals(key)) {
				tmpState = parser.getEventType();

				obj.setDevice(parser.getValueString());
			} else if ("idfa".equals(key)) {
				tmpState = parser.getEventType();

				obj.setIdfa(parser.getValueString());
			} else if ("language".equals(key)) {
				tmpState = parser.getEventType();

				obj.setLanguage(parser.getValueString());
			} else if ("limit_tracking".equals(key)) {
				tmpState = parser.getEventType();

				obj.setLimitTracking(parser.getValueString());
			} else if ("login".equals(key)) {
				tmpState = parser.getEventType();

				obj.setLogin(parser.getValueString());
			} else if ("os".equals(key)) {
				tmpState = parser.getEventType();

				obj.setOs(parser.getValueString());
			} else if ("os_version".equals(key)) {
				tmpState = parser.getEventType();

				obj.setOsVersion(parser.getValueString());
			} else if ("project_id".equals(key)) {
				tmpState = parser.getEventType();

				obj.setProjectId(parser.getValueString());
			} else if ("purchase_currency".equals(key)) {
				tmpState = parser.getEventType();

				obj.setPurchaseCurrency(parser.getValueString());
			} else if ("purchase_value".equals(key)) {
				tmpState = parser.getEventType();

				obj.setPurchaseValue(parser.getValueString());
			} else if ("sex".equals(key)) {
				tmpState = parser.getEventType();

				obj.setSex(parser.getValueString());
			} else {
				interrupted = true;
				break;
			}
		} while (false);

		return !interrupted;
	}

	// ///////////////////////////////
	// List<ASuiroUserLogInfo> (エンコーダ)
	// ///////////////////////////////

	/**
	 * <code>List&lt;ASuiroUserLogInfo&gt;</code> をエンコードします.nullは空の配列な文字列に変換されます.
	 * 
	 * @param out
	 *            エンコードした <code>JSON</code> 文字列を出力するOutputStream
	 * @param objs
	 *            変換対照の <code>List&lt;ASuiroUserLogInfo&gt;</code>
	 * @throws IOException
	 *             出力ストリームで異常が発生した場合
	 */
	public static void encodeList(final OutputStream out,
			final List<? extends ASuiroUserLogInfo> objs)
			throws IOException {

		// The writer is neither closed nor kept; flushing in the callee is what pushes the bytes
		// to the stream.
		OutputStreamWriter writer = new OutputStreamWriter(out,
				JsonPullParser.DEFAULT_CHARSET);

		encodeListNullToBlank(writer, objs);
	}

	/**
	 * <code>List&lt;ASuiroUserLogInfo&gt;</code> をエンコードします.nullは空の配列な文字列に変換されます.
	 * 
	 * @param writer
	 *            エンコードした <code>JSON</code> 文字列を出力するWriter
	 * @param objs
	 *            変換対照の <code>List&lt;ASuiroUserLogInfo&gt;</code>
	 * @throws IOException
	 *             出力ストリームで異常が発生した場合
	 */
	public static void encodeList(final Writer writer,
			final List<? extends ASuiroUserLogInfo> objs) throws IOException {
		encodeListNullToBlank(writer, objs);
	}

	/**
	 * nullは空の配列な文字列に変換するような、
	 * <code>List&lt;ASuiroUserLogInfo&gt;</code> をエンコードします.
	 * 
	 * @param writer
	 *            エンコードした <code>JSON</code> 文字列を出力するWriter
	 * @param objs
	 *            変換対照の <code>List&lt;ASuiroUserLogInfo&gt;</code>
	 * @throws IOException
	 *             出力ストリームで異常が発生した場合
	 */
	public static void encodeListNullToBlank(final Writer writer,
			final List<? extends ASuiroUserLogInfo> objs) throws IOException {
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
	 * <code>List&lt;ASuiroUserLogInfo&gt;</code> をエンコードします.
	 * 
	 * @param writer
	 *            エンコードした <code>JSON</code> 文字列を出力するWriter
	 * @param objs
	 *            変換対照の <code>List&lt;ASuiroUserLogInfo&gt;</code>
	 * @throws IOException
	 *             出力ストリームで異常が発生した場合
	 */
	public static void encodeListNullToNull(final Writer writer,
			final List<? extends ASuiroUserLogInfo> objs) throws IOException {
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
	// ASuiroUserLogInfo (エンコーダ)
	// ///////////////////////////////

	/**
	 * <code>ASuiroUserLogInfo</code> をエンコードします.nullは空のオブジェクトに変換されます.
	 * 
	 * @param out
	 *            エンコードした <code>JSON</code> 文字列を出力するOutputStream
	 * @param obj
	 *            変換対照の <code>ASuiroUserLogInfo</code>
	 * @throws IOException
	 *             出力ストリームで異常が発生した場合
	 */
	public static void encode(final OutputStream out,
			final ASuiroUserLogInfo obj) throws IOException {
		OutputStreamWriter writer = new OutputStreamWriter(out,
				JsonPullParser.DEFAULT_CHARSET);

		encodeNullToBlank(writer, obj);
	}

	/**
	 * <code>ASuiroUserLogInfo</code> をエンコードします.nullは空のオブジェクトに変換されます.
	 * 
	 * @param writer
	 *            エンコードした <code>JSON</code> 文字列を出力するWriter
	 * @param obj
	 *            変換対照の <code>ASuiroUserLogInfo</code>
	 * @throws IOException
	 *             出力ストリームで異常が発生した場合
	 */
	public static void encode(final Writer writer,
			final ASuiroUserLogInfo obj) throws IOException {
		encodeNullToBlank(writer, obj);
	}

	/**
	 * nullは空のオブジェクトに変換するような、 <code>ASuiroUserLogInfo</code>
	 * をエンコードします.
	 * 
	 * @param writer
	 *            エンコードした <code>JSON</code> 文字列を出力するWriter
	 * @param obj
	 *            変換対照の <code>ASuiroUserLogInfo</code>
	 * @throws IOException
	 *             出力ストリームで異常が発生した場合
	 */
	public static void encodeNullToBlank(final Writer writer,
			final ASuiroUserLogInfo obj) throws IOException {
		if (obj == null) {
			writer.write("{}");
			writer.flush();
		} else {
			encodeNullToNull(writer, obj);
		}
	}

	/**
	 * nullは <code>JSON</code> のnullとして変換するような、
	 * <code>ASuiroUserLogInfo</code> をエンコードします.
	 * 
	 * @param writer
	 *            エンコードした <code>JSON</code> 文字列を出力するWriter
	 * @param obj
	 *            変換対照の <code>ASuiroUserLogInfo</code>
	 * @throws IOException
	 *             出力ストリームで異常が発生した場合
	 */
	public static void encodeNullToNull(final Writer writer,
			final ASuiroUserLogInfo obj) throws IOException {
		// Unlike the other branch, a null object here is not flushed, since inside a list the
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
	 * Writes all sixteen fields in a fixed order without braces; every field but sex is followed
	 * by a separator, so a new field added last needs a separator before it.
	 */
	public static void encodeValue(final Writer writer,
			final ASuiroUserLogInfo obj) throws IOException {

		// Fields are written even when null, so every key is always present in the output.
		JsonUtil.putKey(writer, "age");
		JsonUtil.put(writer, obj.getAge());
		JsonUtil.addSeparator(writer);

		JsonUtil.putKey(writer, "app_user_id");
		JsonUtil.put(writer, obj.getAppUserId());
		JsonUtil.addSeparator(writer);

		JsonUtil.putKey(writer, "app_version");
		JsonUtil.put(writer, obj.getAppVersion());
		JsonUtil.addSeparator(writer);

		JsonUtil.putKey(writer, "carrier");
		JsonUtil.put(writer, obj.getCarrier());
		JsonUtil.addSeparator(writer);

		JsonUtil.putKey(writer, "country");
		JsonUtil.put(writer, obj.getCountry());
		JsonUtil.addSeparator(writer);

		JsonUtil.putKey(writer, "device");
		JsonUtil.put(writer, obj.getDevice());
		JsonUtil.addSeparator(writer);

		JsonUtil.putKey(writer, "idfa");
		JsonUtil.put(writer, obj.getIdfa());
		JsonUtil.addSeparator(writer);

		JsonUtil.putKey(writer, "language");
		JsonUtil.put(writer, obj.getLanguage());
		JsonUtil.addSeparator(writer);

		JsonUtil.putKey(writer, "limit_tracking");
		JsonUtil.put(writer, obj.getLimitTracking());
		JsonUtil.addSeparator(writer);

		JsonUtil.putKey(writer, "login");
		JsonUtil.put(writer, obj.getLogin());
		JsonUtil.addSeparator(writer);

		JsonUtil.putKey(writer, "os");
		JsonUtil.put(writer, obj.getOs());
		JsonUtil.addSeparator(writer);

		JsonUtil.putKey(writer, "os_version");
		JsonUtil.put(writer, obj.getOsVersion());
		JsonUtil.addSeparator(writer);

		JsonUtil.putKey(writer, "project_id");
		JsonUtil.put(writer, obj.getProjectId());
		JsonUtil.addSeparator(writer);

		JsonUtil.putKey(writer, "purchase_currency");
		JsonUtil.put(writer, obj.getPurchaseCurrency());
		JsonUtil.addSeparator(writer);

		JsonUtil.putKey(writer, "purchase_value");
		JsonUtil.put(writer, obj.getPurchaseValue());
		JsonUtil.addSeparator(writer);

		JsonUtil.putKey(writer, "sex");
		JsonUtil.put(writer, obj.getSex());
	}
}
