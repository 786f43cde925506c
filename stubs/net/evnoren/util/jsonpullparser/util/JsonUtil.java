/*
 * Stand-in for the JSON writer helpers of this JSON library, missing from the first commit: hands
 * the work on to net.vvakame jsonpullparser-core 1.6.2's JsonUtil.
 */
package net.evnoren.util.jsonpullparser.util;

import java.io.IOException;
import java.io.Writer;
import java.util.List;

/**
 * JSONを書き出すためのユーティリティです。
 */
public class JsonUtil {

    public static void startHash(Writer writer) throws IOException {
        net.vvakame.util.jsonpullparser.util.JsonUtil.startHash(writer);
    }

    public static void endHash(Writer writer) throws IOException {
        net.vvakame.util.jsonpullparser.util.JsonUtil.endHash(writer);
    }

    public static void startArray(Writer writer) throws IOException {
        net.vvakame.util.jsonpullparser.util.JsonUtil.startArray(writer);
    }

    public static void endArray(Writer writer) throws IOException {
        net.vvakame.util.jsonpullparser.util.JsonUtil.endArray(writer);
    }

    public static void addSeparator(Writer writer) throws IOException {
        net.vvakame.util.jsonpullparser.util.JsonUtil.addSeparator(writer);
    }

    public static void putKey(Writer writer, String key) throws IOException {
        net.vvakame.util.jsonpullparser.util.JsonUtil.putKey(writer, key);
    }

    public static void put(Writer writer, String value) throws IOException {
        net.vvakame.util.jsonpullparser.util.JsonUtil.put(writer, value);
    }

    public static void put(Writer writer, int value) throws IOException {
        net.vvakame.util.jsonpullparser.util.JsonUtil.put(writer, value);
    }

    public static void put(Writer writer, boolean value) throws IOException {
        net.vvakame.util.jsonpullparser.util.JsonUtil.put(writer, value);
    }

    public static void putStringList(Writer writer, List<String> list) throws IOException {
        net.vvakame.util.jsonpullparser.util.JsonUtil.putStringList(writer, list);
    }
}
