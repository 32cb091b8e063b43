/*
 * Parses strings of the form text_x_number into a ParserObject holding the text and the integer.
 * parseInfo splits on "_x_". When that split does not give exactly two parts, it reads the input
 * as a JSON array of strings and recovers the value only when every element is identical. Failures
 * are logged through CrashUtil, and the method returns null instead of throwing.
 */
package com.cynerix.app.util;

import com.cynerix.app.sdk.CrashUtil;

import org.json.simple.JSONArray;
import org.json.simple.parser.JSONParser;

public class ParserUtil {
    private ParserUtil() {

    }

    /**
     * A repeated value such as ["a","a"] gives "a". Mixed values, an empty array, non-string
     * elements or non-JSON input give null.
     */
    private static String parseDuplicate(String info) {
        String result = null;
        try {
            JSONParser parser=new JSONParser();
            JSONArray array = (JSONArray)parser.parse(info);

            boolean found = false;
            String first = (String)array.get(0);
            for (int i = 1; i < array.size(); i++) {
                String obj = (String)array.get(i);
                if (!first.equals(obj)) {
                    found = true;
                    break;
                }
            }

            if (!found) {
                result = (String)array.get(0);
            }
        }
        catch (Exception ex) {CrashUtil.logAppend("parseduplicate fail: " + info, ex);}

        return result;
    }
    /**
     * "abc_x_12" gives ("abc", 12). ["abc_x_12","abc_x_12"] splits into three parts, and
     * parseDuplicate yields "abc_x_12", which then splits cleanly. A null info or a non-integer
     * number gives null.
     */
    public static ParserObject parseInfo(String info) {
        ParserObject obj = null;
        try {
            if (info.contains("_x_")) {
                String[] splitStrArray = info.split("_x_");

                if (splitStrArray.length == 2)
                    obj = new ParserObject(splitStrArray[0], Integer.parseInt(splitStrArray[1]));
                else {

                    String duplicateRemovedInfo = parseDuplicate(info);
                    if (duplicateRemovedInfo == null) {
                        CrashUtil.log(new Exception("Recovery fail: Expected length 2:" + info));
                    }
                    else {
                        String[] splitStrArrayAlt = duplicateRemovedInfo.split("_x_");
                        if (splitStrArrayAlt.length == 2)
                            obj = new ParserObject(splitStrArrayAlt[0], Integer.parseInt(splitStrArrayAlt[1]));
                        else
                            CrashUtil.log(new Exception("Recovery fail again?" + info));
                    }
                }
            }
            else {
                CrashUtil.log(new Exception("No separator:" + info));
            }
        }
        catch (Exception ex) {CrashUtil.logAppend("ParseError" + info, ex);}
        return obj;
    }

    public static class ParserObject {
        public String valStr;
        public int valInt;
        public ParserObject(String valStr, int valInt) {
            this.valStr = valStr;
            this.valInt = valInt;
        }
    }
}
