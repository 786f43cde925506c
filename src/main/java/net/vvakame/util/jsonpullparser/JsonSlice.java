/*
 * Holds one token from JSON pull parsing: a parser state and, for value states, the value it
 * carries. Each constructor accepts only the states that fit its value type and throws
 * UnsupportedOperationException for any other. So a slice built with a String is always KEY or
 * VALUE_STRING. Fields for the other types keep their Java defaults (null, 0, 0.0, false). The
 * getters return these without checking the state, so a caller should read the getter that matches
 * getState.
 */
package net.vvakame.util.jsonpullparser;

/**
 * JSONの一部を表すクラスです。
 */
public class JsonSlice {

    JsonPullParser.State state;
    String valueStr;
    long valueLong;
    double valueDouble;
    boolean valueBoolean;

    /**
     * コンストラクタです。
     * 
     * @param state state
     */
    public JsonSlice(JsonPullParser.State state) {
        // Structural tokens and null carry no value, so every value field stays at its default.
        switch (state) {
            case START_ARRAY:
            case START_HASH:
            case END_ARRAY:
            case END_HASH:
            case VALUE_NULL:
                this.state = state;
                break;
            default:
                throw new UnsupportedOperationException(state + " is not found.");
        }
    }

    /**
     * コンストラクタです。
     * 
     * @param state state
     * @param value value
     */
    public JsonSlice(JsonPullParser.State state, String value) {
        switch (state) {
            case KEY:
            case VALUE_STRING:
                this.state = state;
                this.valueStr = value;
                break;
            // For example, new JsonSlice(VALUE_LONG, "1") lands here and throws with the message
            // "VALUE_LONG is not found."
            default:
                throw new UnsupportedOperationException(state + " is not found.");
        }
    }

    /**
     * コンストラクタです。
     * 
     * @param state state
     * @param value value
     */
    public JsonSlice(JsonPullParser.State state, long value) {
        // Only integral numbers use this constructor. A fractional number needs the double
        // constructor with VALUE_DOUBLE.
        switch (state) {
            case VALUE_LONG:
                this.state = state;
                this.valueLong = value;
                break;
            default:
                throw new UnsupportedOperationException(state + " is not found.");
        }
    }

    /**
     * コンストラクタです。
     * 
     * @param state state
     * @param value value
     */
    public JsonSlice(JsonPullParser.State state, double value) {
        switch (state) {
            case VALUE_DOUBLE:
                this.state = state;
                this.valueDouble = value;
                break;
            default:
                throw new UnsupportedOperationException(state + " is not found.");
        }
    }

    /**
     * コンストラクタです。
     * 
     * @param state state
     * @param value value
     */
    public JsonSlice(JsonPullParser.State state, boolean value) {
        switch (state) {
            case VALUE_BOOLEAN:
                this.state = state;
                this.valueBoolean = value;
                break;
            default:
                throw new UnsupportedOperationException(state + " is not found.");
        }
    }

    /**
     * stateを返します。
     * 
     * @return state
     */
    public JsonPullParser.State getState() {
        return state;
    }

    /**
     * valueStrを返します。
     * 
     * @return valueStr
     */
    public String getValueStr() {
        // Set only for KEY or VALUE_STRING, and null for every other state.
        return valueStr;
    }

    /**
     * valueLongを返します。
     * 
     * @return valueLong
     */
    public long getValueLong() {
        // Zero for any state other than VALUE_LONG, so a zero alone does not show that the token
        // was a number.
        return valueLong;
    }

    /**
     * ValueDoubleを返します。
     * 
     * @return ValueDouble
     */
    public double getValueDouble() {
        return valueDouble;
    }

    /**
     * ValueBooleanを返します。
     * 
     * @return ValueBoolean
     */
    public boolean getValueBoolean() {
        return valueBoolean;
    }
}
