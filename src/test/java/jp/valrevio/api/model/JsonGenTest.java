/*
 * Reads and writes every generated JSON class in CASES through reflection: the static get and
 * getList methods for String and InputStream input, and encode and encodeList for an OutputStream.
 * Each output is compared with the input text as parsed JSON trees, so key order and spacing don't
 * matter but every written value does. call unwraps InvocationTargetException, so the
 * JsonFormatException a reader throws reaches the catch in wrongShapeIsRefused. encode finds its
 * method by name and a first parameter of OutputStream, because the second parameter's type
 * differs from class to class.
 */
package jp.valrevio.api.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import com.google.gson.JsonParser;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.util.List;

import net.vvakame.util.jsonpullparser.JsonFormatException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import jp.co.tordalix.a.suiro.model.ASuiroAdGen;
import jp.co.tordalix.a.suiro.model.ASuiroUserLogInfoGen;
import jp.co.tordalix.app.link.net.model.MenuItemGen;

/** Every *Gen class reads (string, stream, list) and writes (one, list) its model, round trip. */
@RunWith(RobolectricTestRunner.class)
public class JsonGenTest {

	/**
	 * USER is nested again in the LockStatusGen and InitDataGen rows, so nested models are checked
	 * against the same values as the top-level one.
	 */
	private static final String USER = "{\"key\":\"u1\",\"point\":12,\"product_keys\":[\"a\",\"b\"]}";
	private static final String PRODUCT = "{\"key\":\"k\",\"name\":\"n\",\"point\":300,\"title\":\"t\",\"action_text\":\"買う\","
			+ "\"is_visible_price\":true,\"price\":\"¥100\",\"description\":\"d\"}";

	/**
	 * Output must equal this text, so each row has to hold every key its class writes. In the
	 * InitDataGen row, menu_ad_url is null, and the writer must put it out as an explicit null,
	 * because a missing key parses to a different tree.
	 */
	private static final Object[][] CASES = {
		{ UserGen.class, USER },
		{ ProductGen.class, PRODUCT },
		{ LockStatusGen.class, "{\"user\":" + USER + ",\"product\":" + PRODUCT
				+ ",\"unlocked\":false,\"need_to_unlock\":true,\"not_enough_point\":true}" },
		{ InitDataGen.class, "{\"user\":" + USER + ",\"message_url\":\"http://m/\",\"menu_ad_url\":null}" },
		{ ASuiroAdGen.class, "{\"ad_id\":2901,\"image_url\":\"http://i/a.png\",\"link_url\":\"http://l/\"}" },
		{ ASuiroUserLogInfoGen.class, "{\"age\":\"20\",\"app_user_id\":\"u\",\"app_version\":\"1.0\",\"carrier\":\"c\",\"country\":\"JP\","
				+ "\"device\":\"d\",\"idfa\":\"i\",\"language\":\"ja\",\"limit_tracking\":\"false\",\"login\":\"1\",\"os\":\"android\","
				+ "\"os_version\":\"15\",\"project_id\":\"p\",\"purchase_currency\":\"JPY\",\"purchase_value\":\"100\",\"sex\":\"2\"}" },
		{ MenuItemGen.class, "{\"title\":\"きせかえ時計\",\"caption\":\"c\",\"link_url\":\"http://l/\",\"url_scheme\":\"s\",\"icon_url\":\"http://i/\"}" },
	};

	@Test
	public void readWriteAndRoundTrip() throws Exception {
		for (Object[] c : CASES) {
			Class<?> gen = (Class<?>) c[0];
			String json = (String) c[1];
			// Merges an unknown key, whose value nests an array, an object and a null, into the
			// front of the object; substring(1) drops the input's own opening brace. The reader
			// must skip it, and since the expected output is the plain json, the writer must not
			// echo it.
			String withExtra = "{\"extra\":{\"x\":[1,{\"y\":null}]}," + json.substring(1);
			Object fromString = call(gen, "get", String.class, withExtra);
			Object fromStream = call(gen, "get", InputStream.class, stream(json));
			assertSameJson(gen, json, encode(gen, "encode", fromString));
			assertSameJson(gen, json, encode(gen, "encode", fromStream));
			// Encode, read back, encode again: the second pass must give the same tree as the
			// first.
			assertSameJson(gen, json, encode(gen, "encode", call(gen, "get", String.class, encode(gen, "encode", fromString))));

			// Three elements with a null in the middle: getList must keep the null as an element
			// rather than drop it, and encodeList must write it back.
			String list = "[" + json + ",null," + json + "]";
			List<?> items = (List<?>) call(gen, "getList", String.class, list);
			assertEquals(gen.getSimpleName(), 3, items.size());
			assertNull(items.get(1));
			assertSameJson(gen, list, encode(gen, "encodeList", items));
			assertEquals(3, ((List<?>) call(gen, "getList", InputStream.class, stream(list))).size());
			// A null list encodes as an empty array, not as null and not as an exception.
			assertEquals("[]", encode(gen, "encodeList", null));
		}
	}

	@Test
	public void wrongShapeIsRefused() throws Exception {
		for (Object[] c : CASES) {
			Class<?> gen = (Class<?>) c[0];
			// There are four inputs that must be refused: the object wrapped in an array for get,
			// a bare string, the plain object for getList, and an object missing its colon. Any
			// exception other than JsonFormatException escapes and fails the test.
			for (Object[] bad : new Object[][] { { "get", "[" + c[1] + "]" }, { "get", "\"text\"" }, { "getList", c[1] },
					{ "get", "{\"a\" 1}" } }) {
				try {
					call(gen, (String) bad[0], String.class, bad[1]);
					fail(gen.getSimpleName() + "." + bad[0] + " took " + bad[1]);
				} catch (JsonFormatException expected) {
				}
			}
		}
	}

	private static Object call(Class<?> gen, String name, Class<?> arg, Object value) throws Exception {
		try {
			// getMethod needs a public method with exactly this parameter type, and invoke(null,
			// ...) needs it to be static.
			return gen.getMethod(name, arg).invoke(null, value);
		} catch (InvocationTargetException e) {
			throw (Exception) e.getCause();
		}
	}

	private static String encode(Class<?> gen, String name, Object value) throws Exception {
		// The first public method that matches by name and by an OutputStream first parameter is
		// used.
		for (Method m : gen.getMethods()) {
			if (m.getName().equals(name) && m.getParameterTypes()[0] == OutputStream.class) {
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				m.invoke(null, out, value);
				// The output is decoded as UTF-8 so that the Japanese text in CASES compares
				// intact.
				return out.toString(StandardCharsets.UTF_8);
			}
		}
		throw new AssertionError(gen + " has no " + name + "(OutputStream, …)");
	}

	private static InputStream stream(String s) {
		return new ByteArrayInputStream(s.getBytes(StandardCharsets.UTF_8));
	}

	private static void assertSameJson(Class<?> gen, String expected, String actual) {
		// The message carries the actual output, so a failure shows what was written.
		assertEquals(gen.getSimpleName() + ": " + actual, JsonParser.parseString(expected), JsonParser.parseString(actual));
	}
}
