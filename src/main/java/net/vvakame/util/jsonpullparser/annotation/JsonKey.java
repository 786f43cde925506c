package net.vvakame.util.jsonpullparser.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import net.vvakame.util.jsonpullparser.util.TokenConverter;

/**
 * 注釈対象の項目についての詳細な情報を指定します。
 * 入力専用のフィールドや出力専用のフィールドを作れます。
 */
@Retention(RetentionPolicy.SOURCE)
@Target(ElementType.FIELD)
public @interface JsonKey {

    /**
     * JSON上での属性名をカスタマイズできます。
     * 
     * @return 属性名
     */
    String value() default "";

    /**
     * JSON上同じ属性名だが、インポート時は無視したい場合にfalseを指定します。
     * 
     * @return インポート時の有効性
     */
    boolean in() default true;

    /**
     * JSON上同じ属性名だが、エクスポート時は無視したい場合にfalseを指定します。
     * 
     * @return エクスポート時の有効性
     */
    boolean out() default true;

    /**
     * 独自コンバータを使用したい場合はコンバータを差し込みます。
     * 
     * @return コンバータクラス
     */
    Class<? extends TokenConverter<?>> converter() default MockConverter.class;

    /**
     * アノテーション処理プロセッサ内部で使用するための擬似的なコンバータクラスです。<br>
     * このクラスが指定されているままの場合は適切なコンバータが選択されるようになります。<br>
     * if you use this class, dummy impl occurs exception.
     */
    static class MockConverter extends TokenConverter<Void> {

        /**
         * 
         * @return dummy impl
         */
        public static MockConverter getInstance() {
            // MockConverter only marks that no converter was given; calling this always throws.
            throw new UnsupportedOperationException("if you use this method. override it.");
        }
    }

    /**
     * Field-level form of the JsonModel option of the same name.
     */
    boolean decamelize() default false;
}
