package net.vvakame.util.jsonpullparser.builder;

import java.io.IOException;
import java.io.Writer;

import net.vvakame.util.jsonpullparser.JsonFormatException;
import net.vvakame.util.jsonpullparser.JsonPullParser;

/**
 * Get方式でProperty要素を出力することをサポートします。
 * 
 * @param <T> 属性の型
 */
public abstract class JsonPropertyCoder<T> {

    /**
     * エンコードの実装です。
     * 
     * @param writer StringWriter
     * @param value 値のオブジェクト
     * @throws IOException 入出力例外
     */
    public abstract void encode(Writer writer, T value) throws IOException;

    /**
     * This field is package-private, so subclasses outside this package can neither read nor
     * assign it.
     */
    String name;

    /**
     * デコードの実装です。
     * 
     * @param parser JsonPullParser
     * @param target デコードした結果のオブジェクト
     * @throws IOException 入出力例外
     * @throws JsonFormatException 構文エラー
     */
    public abstract void decode(JsonPullParser parser, T target) throws IOException,
            JsonFormatException;
}
