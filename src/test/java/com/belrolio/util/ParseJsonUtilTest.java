/*
 * Exercises ParseJsonUtil's typed readers on one parsed fixture, through both a raw
 * org.json.simple JSONObject and the MyJson.MyJsonObject wrapper. The first test shows that absent
 * keys, null values and values of the wrong JSON type yield the caller's default or null rather
 * than a conversion, and that parseStringToJSON returns null for anything but a well-formed
 * object. The second test shows how present values of the matching type are read.
 */
package com.belrolio.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.belrolio.model.MyJson;

import java.util.Arrays;

import org.json.simple.JSONObject;
import org.junit.Test;

public class ParseJsonUtilTest {

    /**
     * Parsed once for the class, with each key holding a different JSON type. big is 4294967297,
     * above Integer.MAX_VALUE, so it needs extractLong.
     */
    private static final JSONObject JSON = ParseJsonUtil.parseStringToJSON(
            "{\"n\":7,\"d\":3.9,\"big\":4294967297,\"s\":\"x\",\"b\":true,\"num_str\":\"5\",\"nul\":null,"
                    + "\"arr\":[\"a\",1,\"b\"],\"obj\":{\"k\":\"v\"}}");

    @Test
    public void missingOrMistypedKeysGiveTheDefault() {
        MyJson.MyJsonObject wrapped = new MyJson.MyJsonObject(JSON);
        assertEquals(-1, ParseJsonUtil.extractInt("missing", -1, JSON));
        // A number written as a string is not converted: "5" gives the default.
        assertEquals(-1, ParseJsonUtil.extractInt("num_str", -1, wrapped));
        assertEquals(2.5, ParseJsonUtil.extractDouble("s", 2.5, JSON), 0);
        // extractString returns null for a number rather than its text.
        assertNull(ParseJsonUtil.extractString("n", JSON));
        assertNull(ParseJsonUtil.extractString("nul", wrapped));
        assertEquals("dflt", ParseJsonUtil.extractString("missing", "dflt", JSON));
        // A mistyped key returns the given default, here true; without a default, as on the next
        // line, the result is false.
        assertTrue(ParseJsonUtil.extractBoolean("s", true, JSON));
        assertFalse(ParseJsonUtil.extractBoolean("missing", JSON));
        assertNull(ParseJsonUtil.extractObjectBoolean("n", JSON));
        assertNull(ParseJsonUtil.extractRawBoolean("missing", wrapped));
        // An object under the key does not count as an array. A missing key on the wrapper gives
        // an empty array rather than null.
        assertNull(ParseJsonUtil.getJsonArray("obj", JSON));
        assertEquals(0, ParseJsonUtil.getJsonArray("missing", wrapped).getLength());
        // An array under the key gives a wrapper whose inner object is null, not a null wrapper.
        assertNull(ParseJsonUtil.getMyJsonObject("arr", JSON).simpleJsonObject);
        // A string where an array is expected gives an empty list.
        assertTrue(ParseJsonUtil.extractStringArray("s", JSON).isEmpty());
        // a null object reads like an empty one
        assertEquals(3, ParseJsonUtil.extractInt("n", 3, (JSONObject) null));
        // Only a top-level JSON object parses; an array or malformed text gives null.
        assertNull(ParseJsonUtil.parseStringToJSON("[1,2]"));
        assertNull(ParseJsonUtil.parseStringToJSON("{bad"));
    }

    @Test
    public void presentValuesAreReadThroughTheirJsonType() {
        assertEquals(7, ParseJsonUtil.extractInt("n", 0, JSON));
        // 3.9 read as an int is truncated to 3.
        assertEquals(3, ParseJsonUtil.extractInt("d", 0, JSON));
        assertEquals(4294967297L, ParseJsonUtil.extractLong("big", 0, JSON));
        assertEquals(7.0, ParseJsonUtil.extractDouble("n", 0, JSON), 0);
        assertEquals("x", ParseJsonUtil.extractString("s", "dflt", JSON));
        assertTrue(ParseJsonUtil.extractRawBoolean("b", new MyJson.MyJsonObject(JSON)));
        // Non-string elements are skipped, so 1 drops out of ["a",1,"b"].
        assertEquals(Arrays.asList("a", "b"), ParseJsonUtil.extractStringArray("arr", JSON));
        // Once wrapped, a nested object is read through the same extractors.
        assertEquals("v", ParseJsonUtil.extractString("k", ParseJsonUtil.getMyJsonObject("obj", JSON)));
    }
}
