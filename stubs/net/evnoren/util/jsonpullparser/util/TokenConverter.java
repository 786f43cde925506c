/*
 * Stand-in for the converter base class of this JSON library, missing from the first commit; only
 * JsonKey names it (its MockConverter), so it has no members.
 */
package net.evnoren.util.jsonpullparser.util;

/**
 * 独自コンバータの基底クラスです。
 * 
 * @param <T> 変換する型
 */
public class TokenConverter<T> {
}
