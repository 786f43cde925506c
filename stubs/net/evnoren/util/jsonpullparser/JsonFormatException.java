/*
 * Stand-in for the format exception of this JSON library, missing from the first commit; it also
 * carries net.vvakame jsonpullparser-core's format exception out of JsonPullParser.
 */
package net.evnoren.util.jsonpullparser;

/**
 * JSONの構文エラーです。IOExceptionではありません。
 */
public class JsonFormatException extends Exception {

    private static final long serialVersionUID = 1L;

    public JsonFormatException(String message) {
        super(message);
    }

    JsonFormatException(Throwable cause) {
        super(cause.getMessage(), cause);
    }
}
