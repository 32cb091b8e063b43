package com.belrolio.util;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.net.URLDecoder;
import java.net.URLEncoder;

public class StringUtil {

    private StringUtil() {}

    /**
     * URL-encodes as UTF-8. Null in, or a failure, gives null, so addParam leaves the key out.
     */
    public static String encodeString(String str) {
        String encodedStr = null;
        try {
            encodedStr = URLEncoder.encode(str, "utf-8");
        } catch (Exception e) {
            //already null, do nothing
        }
        return encodedStr;
    }

    /**
     * URL-decodes as UTF-8 ("+" becomes a space). Null in, or a failure, gives null.
     */
    public static String decodeString(String str) {
        String decodedStr = null;
        try {
            decodedStr = URLDecoder.decode(str, "utf-8");
        } catch (Exception e) {
            //already null, do nothing
        }
        return decodedStr;
    }

    /**
     * Reads the stream to its end as UTF-8 text and closes it. A read failure gives null.
     */
    public static String toString(BufferedInputStream inputStream) {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int count;
            while ((count = inputStream.read(buffer)) != -1) {
                out.write(buffer, 0, count);
            }
            inputStream.close();
            return out.toString("UTF-8");
        } catch (Exception e) {
            try {
                inputStream.close();
            } catch (Exception ignored) {
                //nothing more to do
            }
            return null;
        }
    }

    /**
     * A category title with its count, e.g. "Offers" and "5" give "Offers (5)".
     */
    public static String createResultString(String title, String countStr) {
        return title + " (" + countStr + ")";
    }
}
