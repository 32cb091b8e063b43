/*
 * Turns a map of request parameters into an encrypted, URL-encoded payload, and turns server
 * responses back into plain text. The cipher work is left to the shared CryptoHandler instance.
 * Outgoing, buildQueryString joins the pairs and encrypts them to Base64, then encryptParam
 * URL-encodes that with UTF-8. Incoming, decryptResponse URL-decodes with UTF-8, decrypts, and
 * returns null if any step throws. convertUTF8inURL repairs text whose chars each hold one byte of
 * UTF-8.
 */
package com.cynerix.app.crypt;

import android.app.Activity;
import android.content.Context;

import com.cynerix.app.sdk.CrashUtil;
import com.cynerix.app.util.LocStringUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.Map;
import java.util.Set;

public class CryptUtil
{
  private CryptUtil() { }

  /**
   * Result of encryptParam, which fills dataEncodedStr on success or errorMsg on failure and
   * leaves the other null.
   */
  public static class EncryptObject
  {
    public String dataEncodedStr;
    public String errorMsg;

    public EncryptObject(String dataEncodedStr, String errorMsg)
    {
      this.dataEncodedStr = dataEncodedStr;
      this.errorMsg = errorMsg;
    }
  }

  /**
   * Unlike decryptResponse, this hands dataStr to decrypt without URL-decoding it, and returns
   * null if any step throws.
   */
  public static String decryptResponseTest(Activity activity, String dataStr)
  {
    String retDecryptStr = null;

    try {
      String dataStrUTF8 = convertUTF8inURL(dataStr);

      String test = URLDecoder.decode(dataStr, "iso-8859-1");

      retDecryptStr = CryptoHandler.getInstance().decrypt(dataStr);
    }
    catch (Exception e) {
      e.printStackTrace();
    }

    return retDecryptStr;
  }


  /**
   * Callers get null rather than an exception when decoding or decryption fails, so they must
   * handle a null result.
   */
  public static String decryptResponse(String dataStr)
  {
    String retDecryptStr = null;

    try {
      String dataStrUTF8 = URLDecoder.decode(dataStr, "utf-8");

      String decryptedDataStr = CryptoHandler.getInstance().decrypt(dataStrUTF8);

      retDecryptStr = decryptedDataStr;
    }
    catch (Exception e) {
      e.printStackTrace();
    }
    return retDecryptStr;
  }

  public static String decryptResponse(Context ctx, String dataStr)
  {
    String retDecryptStr = null;

    try {
      String dataStrUTF8 = URLDecoder.decode(dataStr, "utf-8");

      String decryptedDataStr = CryptoHandler.getInstance().decrypt(dataStrUTF8);

      retDecryptStr = decryptedDataStr;
    }
    catch (Exception e) {
      e.printStackTrace();
    }
    return retDecryptStr;
  }

  /**
   * Joins entries as key=value separated by '&' in the map's iteration order, with a null value
   * sent as empty. For example, {a:"1", b:null} gives "a=1&b=" when a comes first. Returns the
   * encrypted Base64 text, or null after logging the exception through CrashUtil.
   */
  private static String buildQueryString(Map<String, String> mParams)
  {
    String strPlainText = "";
    Set<String> keys = mParams.keySet();
    boolean isFirst = true;
    for (String key : mParams.keySet()) {
      String value  = mParams.get(key);
      if (value == null)
        value = "";
      if (isFirst) {
        strPlainText += key + "=" +value;
        isFirst = false;
      }
      else {
        strPlainText += "&" + key + "=" +value;
      }
    }

    // Encrypt string here:
    String strEncryptedRet = null;
    try {
      strEncryptedRet = CryptoHandler.getInstance().encrypt(strPlainText);
    } catch (Exception e) {
      CrashUtil.log(e);
    }

    return strEncryptedRet;
  }

  /**
   * A null from buildQueryString makes URLEncoder.encode throw, so encryption and encoding
   * failures both end in the catch with the getErrorAuthFailed message. Encoding is needed because
   * Base64 text can hold '+', '/', '=' and line breaks.
   */
  public static EncryptObject encryptParam(Map<String, String> mParams, Context context)
  {
    String strEncryptedRet = buildQueryString(mParams);

    String retDataStr = null;
    String errMsg = null;

    try {
      retDataStr = URLEncoder.encode(strEncryptedRet, "utf-8");
    } catch (Exception e) {
      errMsg = LocStringUtil.getErrorAuthFailed(context);
    }

    return (retDataStr == null)
        ? new EncryptObject(null, errMsg)
        : new EncryptObject(retDataStr, null);
  }

  /**
   * Returns str unchanged if any char is above 0xFF, a stray continuation byte or 0xF8–0xFF
   * appears, or no complete UTF-8 sequence is found. Otherwise the chars are re-read as ISO-8859-1
   * bytes and decoded as UTF-8, so "Ã©" (0xC3 0xA9) becomes "é".
   */
  public static String convertUTF8inURL(String str) {
    char[] arrStr = str.toCharArray();
    boolean needConvert = false;
    for (int i = 0; i < arrStr.length; ++i) {
      char cc = arrStr[i];
      if ((0xff00 & cc) != 0)
        return str;
      if (cc <= 0x7f)
        continue;
      else if (cc >= 0xc0 && cc <= 0xdf) { // 110xxxxx
        // A lead byte without enough continuation bytes after it is passed over, not rejected.
        if (i+1 < arrStr.length && (arrStr[i+1]>=0x80 && arrStr[i+1]<=0xbf)) {
          needConvert = true;
          ++i;
          continue;
        }
      }
      else if (cc >= 0xe0 && cc <= 0xef) { // 1110xxxx
        if (i+2 < arrStr.length && ((arrStr[i+1]>=0x80 && arrStr[i+1]<=0xbf) && (arrStr[i+2]>=0x80 && arrStr[i+2]<=0xbf))) {
          needConvert = true;
          i=i+2;
          continue;
        }
      }
      else if (cc >= 0xf0 && cc <= 0xf7) { // 11110xxx
        if (i+3 < arrStr.length && ((arrStr[i+1]>=0x80 && arrStr[i+1]<=0xbf) && (arrStr[i+2]>=0x80 && arrStr[i+2]<=0xbf) && (arrStr[i+3]>=0x80 && arrStr[i+3]<=0xbf))) {
          needConvert = true;
          i=i+3;
          continue;
        }
      }
      else if (cc >= 0x80 && cc <= 0xbf) { // 10xxxxxx
        return str;
      }
      else if (cc >= 0xf8 && cc <= 0xff) { // 11111xxx
        return str;
      }
    }

    if (!needConvert)
      return str;

    String ret = null;
    try {
      byte[] b = str.getBytes("ISO-8859-1");
      ret = new String(b, "UTF-8");
    } catch (UnsupportedEncodingException e) {
      return str;
    }

    return ret;
  }
}
