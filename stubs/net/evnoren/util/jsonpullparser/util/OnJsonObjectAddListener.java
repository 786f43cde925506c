/*
 * Stand-in for the listener of this JSON library, missing from the first commit; same as
 * net.vvakame jsonpullparser-core 1.6.2's OnJsonObjectAddListener.
 */
package net.evnoren.util.jsonpullparser.util;

/**
 * JSONからオブジェクトが1つ作られるたびに呼ばれます。
 */
public interface OnJsonObjectAddListener {

    public void onAdd(Object obj);
}
