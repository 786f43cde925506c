package net.vvakame.util.jsonpullparser.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * JSONパーサのJavaモデルを作る場合にこの注釈をつけるとパーサを自動生成します。
 */
@Retention(RetentionPolicy.CLASS)
@Target({
    // Allowed only on types; kept in class files but not readable through runtime reflection.
    ElementType.TYPE
})
public @interface JsonModel {

    /**
     * Javaの属性名はキャメルケース、JSONキーはスネークケースにするオプションです。
     * 
     * @return if use camelcase, true picked up.
     */
    boolean decamelize() default false;

    /**
     * 未知のキーがあった場合にクライアント側にエラーを返す場合はtrueにします。
     * 
     * @return if detect unknown key is error, true picked up.
     */
    boolean treatUnknownKeyAsError() default false;

    /**
     * Builderオブジェクトを生成するパターンのコードを生成したい場合にtrueにします。
     * 
     * @return if generate builder, true picked up.
     */
    boolean builder() default false;
}
