/*
 * Converts InitData to and from JSON with a pull parser, with one overload family for single
 * objects and one for arrays. The String and InputStream overloads only create a parser and
 * delegate to the parser overload. That overload checks the first event, then reads keys in a loop
 * and hands each to parseValue, skipping unknown keys. Encoding runs the other way: the encode and
 * encodeList entry points choose how a null at the top level is written, then encodeNullToNull
 * wraps encodeValue in braces. Nested User values go through UserGen in both directions, and an
 * optional listener is told of each object once it is finished.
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

public class InitDataGen {

    /**
     * The convenience overloads only build a parser over the input and delegate, with the listener
     * defaulting to null.
     */
    public static List<InitData> getList(String jsonrawstr) throws IOException, JsonFormatException {
        return getList(JsonPullParser.newParser(jsonrawstr), null);
    }

    public static List<InitData> getList(String jsonrawstr, OnJsonObjectAddListener listener) throws IOException, JsonFormatException {
        JsonPullParser parser;
        parser = JsonPullParser.newParser(jsonrawstr);
        return getList(parser, listener);
    }

    public static List<InitData> getList(InputStream jsonrawin) throws IOException, JsonFormatException {
        return getList(JsonPullParser.newParser(jsonrawin), null);
    }

    public static List<InitData> getList(InputStream jsonrawin, OnJsonObjectAddListener listener) throws IOException, JsonFormatException {
        JsonPullParser parser;
        parser = JsonPullParser.newParser(jsonrawin);
        return getList(parser, listener);
    }

    public static List<InitData> getList(JsonPullParser parser) throws IOException, JsonFormatException {
        return getList(parser, null);
    }

    /**
     * Returns an empty list for [] and null for a JSON null. It throws for any other first event,
     * including the start of a single object.
     */
    public static List<InitData> getList(JsonPullParser parser, OnJsonObjectAddListener listener) throws IOException, JsonFormatException {
        InitData tmp;

        List<InitData> list = new ArrayList<InitData>();

        State type = parser.getEventType();
        if (type == State.VALUE_NULL) {
            if(listener != null) {
                listener.onAdd(null);
            }
            // A JSON null yields null rather than an empty list, and the listener hears null, the
            // same as it does from get.
            list = null;
        } else if (type == State.START_ARRAY) {
            while (true) {
                // lookAhead peeks without consuming, so the closing bracket is still there for the
                // getEventType call after the loop; each element is consumed by get.
                if (parser.lookAhead() == State.END_ARRAY) {
                    break;
                }

                tmp = get(parser, listener);
                list.add(tmp);
            }

            // Consumes the END_ARRAY that stopped the loop, leaving the parser positioned after
            // the array.
            parser.getEventType();
        } else if (type == State.START_HASH) {
            // A leading { gets its own message, pointing callers to get for a single object.
            throw new JsonFormatException( "not started '('!, Do you want the json hash?" );
        } else {
            throw new JsonFormatException( "not started '('!" );
        }
        return list;
    }

    /**
     * The single-object overloads mirror getList: each builds a parser and delegates to
     * get(parser, listener).
     */
    public static InitData get(String jsonrawstr) throws IOException, JsonFormatException {
        return get(JsonPullParser.newParser(jsonrawstr), null);
    }

    public static InitData get(String jsonrawstr, OnJsonObjectAddListener listener) throws IOException, JsonFormatException {
        JsonPullParser parser;
        parser = JsonPullParser.newParser(jsonrawstr);
        return get(parser, listener);
    }

    public static InitData get(InputStream jsonrawin) throws IOException, JsonFormatException {
        return get(JsonPullParser.newParser(jsonrawin), null);
    }

    public static InitData get(InputStream jsonrawin, OnJsonObjectAddListener listener) throws IOException, JsonFormatException {
        JsonPullParser parser;
        parser = JsonPullParser.newParser(jsonrawin);
        return get(parser, listener);
    }

    public static InitData get(JsonPullParser parser) throws IOException, JsonFormatException {
        return get(parser, null);
    }

    /**
     * Reads KEY events until END_HASH. For {"message_url":"a","x":1}, the first key sets
     * messageUrl; the second is unmatched and its value is discarded, so user and menuAdUrl stay
     * null.
     */
    public static InitData get(JsonPullParser parser, OnJsonObjectAddListener listener) throws IOException, IllegalStateException, JsonFormatException {
        final InitData obj = new InitData();
        String key;

        boolean matched = false;
        // This call consumes the opening event, so the loop below starts at the first key or at
        // the closing brace of an empty object.
        State type = parser.getEventType();
        if (type == State.VALUE_NULL) {
            if(listener != null) {
                listener.onAdd(null);
            }
            return null;
        } else if (type == State.START_HASH) {
            // hash start!
        } else if (type == State.START_ARRAY) {
            throw new JsonFormatException( "not started '{'! Do you want the json array?" );
        } else {
            throw new JsonFormatException( "not started '{'!" );
        }

        while (true) {
            type = parser.getEventType();
            if (type == JsonPullParser.State.END_HASH) {
                //  hash end!
                break;
            } else if (type != JsonPullParser.State.KEY) {
                // Any event other than a key or the closing brace is rejected here.
                throw new JsonFormatException( "expect KEY. we got unexpected value. " + type);
            }

            key = parser.getValueString();
            // For a matched key, parseValue must consume the whole value; otherwise the next
            // getEventType would not land on a KEY.
            matched = parseValue(parser, listener, key, obj);

            if (!matched) {
                // Skipping the value of an unknown key keeps the parser aligned on the next key,
                // so extra fields are ignored rather than rejected.
                parser.discardValue();
            }
        }

        // The listener is called only after every key has been read, so it receives a fully
        // populated object.
        if(listener != null) {
            listener.onAdd(obj);
        }

        return obj;
    }

    /**
     * Returns true only when it has consumed the value for the key. The accepted keys are the
     * snake_case forms of the InitData field names.
     */
    public static boolean parseValue(final JsonPullParser parser, final OnJsonObjectAddListener listener, final String key, final InitData obj) throws IOException, JsonFormatException {
        User tmp;
        if ("user".equals(key)) {
            // The nested object is parsed by UserGen from the current parser position, with the
            // same listener passed along.
            tmp = UserGen.get(parser, listener);
            obj.setUser(tmp);
            return true;
        } else if ("message_url".equals(key)) {
            // Advances onto the value event so that getValueString returns that value's string.
            parser.getEventType();
            obj.setMessageUrl(parser.getValueString());
            return true;
        } else if ("menu_ad_url".equals(key)) {
            parser.getEventType();
            obj.setMenuAdUrl(parser.getValueString());
            return true;
        }
        return false;
    }

    public static void encodeList(final OutputStream out, final List<? extends InitData> objList) throws IOException {
        // The writer uses the parser's default charset. It is flushed on every path below but
        // never closed, so the stream stays open.
        final Writer writer = new OutputStreamWriter(out, JsonPullParser.DEFAULT_CHARSET);
        encodeListNullToBlank(writer, objList);
    }

    public static void encodeList(final Writer writer, final List<? extends InitData> objList) throws IOException {
        encodeListNullToBlank(writer, objList);
    }

    /**
     * 指定したリストを JSON で出力します。<br />
     * <br />
     * objList が null の場合は [] を出力します。<br />
     */
    public static void encodeListNullToBlank(final Writer writer, final List<? extends InitData> objList) throws IOException {
        if(objList == null) {
            writer.write("[]");
            writer.flush();
        } else {
            encodeListNullToNull(writer, objList);
        }
    }

    /**
     * 指定したリストを JSON で出力します。<br />
     * <br />
     * null のフィールドも null として出力します。<br />
     * objList が null の場合は null を出力します。<br />
     */
    public static void encodeListNullToNull(final Writer writer, final List<? extends InitData> objList) throws IOException {
        if(objList == null) {
            writer.write("null");
            writer.flush();
        } else {
            // For a list of two objects this writes [, the first object, a separator, the second
            // object, then ]; a null element is written as null.
            JsonUtil.startArray(writer);

            final int length = objList.size();
            for (int cnt = 0; cnt < length; cnt++) {
                final InitData obj = objList.get(cnt);

                encodeNullToNull(writer, obj);

                // The separator goes only between elements, so a one-element list has none and an
                // empty list yields [].
                if (cnt + 1 < length) {
                    JsonUtil.addSeparator(writer);
                }
            }

            JsonUtil.endArray(writer);
            writer.flush();
        }
    }

    /**
     * Both encode overloads go through the blank variant, so a null object produces {} rather than
     * null.
     */
    public static void encode(final OutputStream out, final InitData obj) throws IOException {
        final Writer writer = new OutputStreamWriter(out, JsonPullParser.DEFAULT_CHARSET);
        encodeNullToBlank(writer, obj);
    }

    public static void encode(final Writer writer, final InitData obj) throws IOException {
        encodeNullToBlank(writer, obj);
    }

    /**
     * 指定したオブジェクトを JSON で出力します。<br />
     * <br />
     * obj が null の場合は {} を出力します。<br />
     */
    public static void encodeNullToBlank(final Writer writer, final InitData obj) throws IOException {
        if(obj == null) {
            writer.write("{}");
            writer.flush();
        } else {
            encodeNullToNull(writer, obj);
        }
    }

    /**
     * 指定したオブジェクトを JSON で出力します。<br />
     * <br />
     * null のフィールドも null として出力します。<br />
     * obj が null の場合は null を出力します。<br />
     */
    public static void encodeNullToNull(final Writer writer, final InitData obj) throws IOException {
        if(obj == null){
            // This branch does not flush; when it runs for a list element, encodeListNullToNull
            // flushes after the closing bracket.
            writer.write("null");
        } else{
            JsonUtil.startHash(writer);

            encodeValue(writer, obj);

            JsonUtil.endHash(writer);
            writer.flush();
        }
    }

    /**
     * Writes the fields without surrounding braces so encodeNullToNull can wrap them. All three
     * keys are written every time, in the same order, with separators only between them.
     */
    public static void encodeValue(final Writer writer, final InitData obj) throws IOException {
        JsonUtil.putKey(writer, "user");
        // The nested user is delegated to UserGen, whose output sits between this key and the next
        // separator.
        UserGen.encodeNullToNull(writer, obj.getUser());

        JsonUtil.addSeparator(writer);

        JsonUtil.putKey(writer, "message_url");
        JsonUtil.put(writer, obj.getMessageUrl());

        JsonUtil.addSeparator(writer);

        JsonUtil.putKey(writer, "menu_ad_url");
        JsonUtil.put(writer, obj.getMenuAdUrl());

    }

}
