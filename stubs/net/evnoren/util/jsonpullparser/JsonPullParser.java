/*
 * Stand-in for the parser of this JSON library, missing from the first commit: a thin wrapper
 * that hands the work on to net.vvakame jsonpullparser-core 1.6.2, which has the same API.
 */
package net.evnoren.util.jsonpullparser;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;

/**
 * JSONのプルパーサです。
 */
public class JsonPullParser {

    public static final Charset DEFAULT_CHARSET = net.vvakame.util.jsonpullparser.JsonPullParser.DEFAULT_CHARSET;

    /**
     * パーサの状態です。vvakame の State と同じ名前で対応します。
     */
    public enum State {
        ORIGIN, KEY, VALUE_STRING, VALUE_LONG, VALUE_DOUBLE, VALUE_BOOLEAN, VALUE_NULL,
        START_HASH, END_HASH, START_ARRAY, END_ARRAY
    }

    private final net.vvakame.util.jsonpullparser.JsonPullParser parser;

    private JsonPullParser(net.vvakame.util.jsonpullparser.JsonPullParser parser) {
        this.parser = parser;
    }

    public static JsonPullParser newParser(String json) {
        return new JsonPullParser(net.vvakame.util.jsonpullparser.JsonPullParser.newParser(json));
    }

    public static JsonPullParser newParser(InputStream is) {
        return new JsonPullParser(net.vvakame.util.jsonpullparser.JsonPullParser.newParser(is));
    }

    public State getEventType() throws IOException, JsonFormatException {
        try {
            return State.valueOf(parser.getEventType().name());
        } catch (net.vvakame.util.jsonpullparser.JsonFormatException e) {
            throw new JsonFormatException(e);
        }
    }

    public State lookAhead() throws IOException, JsonFormatException {
        try {
            return State.valueOf(parser.lookAhead().name());
        } catch (net.vvakame.util.jsonpullparser.JsonFormatException e) {
            throw new JsonFormatException(e);
        }
    }

    public void discardValue() throws IOException, JsonFormatException {
        try {
            parser.discardValue();
        } catch (net.vvakame.util.jsonpullparser.JsonFormatException e) {
            throw new JsonFormatException(e);
        }
    }

    public String getValueString() {
        return parser.getValueString();
    }

    public long getValueLong() {
        return parser.getValueLong();
    }

    public boolean getValueBoolean() {
        return parser.getValueBoolean();
    }
}
