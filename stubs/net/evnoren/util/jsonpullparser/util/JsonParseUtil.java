/*
 * Stand-in for the JSON reader helpers of this JSON library, missing from the first commit; reads
 * through JsonPullParser the way net.vvakame jsonpullparser-core 1.6.2's JsonParseUtil does.
 */
package net.evnoren.util.jsonpullparser.util;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import net.evnoren.util.jsonpullparser.JsonFormatException;
import net.evnoren.util.jsonpullparser.JsonPullParser;
import net.evnoren.util.jsonpullparser.JsonPullParser.State;

/**
 * JSONを読み込むためのユーティリティです。
 */
public class JsonParseUtil {

    /**
     * 文字列の配列を読み込みます。JSONのnullはnullを返します。
     */
    public static List<String> parserStringList(JsonPullParser parser) throws IOException,
            JsonFormatException {
        State state = parser.getEventType();
        if (state == State.VALUE_NULL) {
            return null;
        } else if (state != State.START_ARRAY) {
            throw new IllegalStateException("not started brace!");
        }
        List<String> list = new ArrayList<String>();
        while (parser.lookAhead() != State.END_ARRAY) {
            state = parser.getEventType();
            if (state == State.VALUE_NULL) {
                list.add(null);
            } else if (state == State.VALUE_STRING) {
                list.add(parser.getValueString());
            } else {
                throw new IllegalStateException("unexpected state. expected=VALUE_STRING, but get=" + state);
            }
        }
        // Consumes END_ARRAY.
        parser.getEventType();
        return list;
    }
}
