package net.vvakame.util.jsonpullparser.builder;

/**
 * {@link net.vvakame.util.jsonpullparser.annotation.JsonElement} として指定したクラスがこのインターフェースを実装していた場合に{@link JsonPropertyBuilder}の製造を委譲します。
 */
public interface JsonPropertyBuilderCreator {

    /**
     * {@link JsonPropertyBuilder}の実装を返します。
     * 
     * @param <T> 要素の型
     * @return オブジェクトを返します。
     */
    public <T> JsonPropertyBuilder<T> get();
}
