/*
 * Stand-in for the property builder of this JSON library, missing from the first commit; only
 * JsonPropertyBuilderCreator names it, so it has no members.
 */
package net.evnoren.util.jsonpullparser.builder;

/**
 * Property要素を組み立てます。
 * 
 * @param <T> 属性の型
 */
public class JsonPropertyBuilder<T> {
}
