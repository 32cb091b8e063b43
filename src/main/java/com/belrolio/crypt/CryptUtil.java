package com.belrolio.crypt;

import android.content.Context;

import com.belrolio.util.StringUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;
import java.util.Set;

public class CryptUtil
{
    private CryptUtil()
    {

    }

    /*
    * Assembles the query string
    * key=value joined by &
    * */
    public static String toQueryString(Map data)
    {
        String entity="";

        Set<String> aKeys = data.keySet();
        boolean first = true;
        for (String akey : (Set<String>) data.keySet())
        {
            String value  = (String) data.get(akey);
            if(value == null)
            {
                value = "";
            }

            if(first)
            {
                first = false;
                entity 	+= akey + "=" + value;
            }
            else
            {
                entity 	+= "&" + akey + "=" + value;
            }
        }

        return entity;
    }

    public static String encryptQuery(Map data, Context context)
    {
        String query = toQueryString(data);
        String encryptedQuery;
        try
        {
            encryptedQuery = CryptoHandler.getInstance().encrypt(query);
        }
        catch (Exception e)
        {
            encryptedQuery = null;
        }

        return encryptedQuery;
    }

    static public String convertUTF8inURL(String inURL)
    { // convert partial UTF8 characters in input to encoded bytes to be put into the URL
        char [] inChars = inURL.toCharArray();
        boolean bDecoded = false;

        for (int i=0;i<inChars.length;i++) {
            char ch = inChars[i];
            int top8 = ch & 0xFF00;
            if (top8 != 0)
                return inURL;    // non-standard input format so it must be entirely in UTF8 already

            if (ch <= 0x007F)
                continue; // 7-bit ASCII

            boolean bDone = false;
            // check for 110yyyyy 10zzzzzz
            if (!bDone && (ch >= 0x00C0) && (ch <= 0x00DF)) { // could be beginning of 2-byte char
                if ((i+2) <= inChars.length) { // check if there's enough bytes
                    char ch1 = inChars[i+1];
                    if ((ch1 >= 0x0080) && (ch1 <= 0x00BF)) { // confirmed 2-byte char
                        bDone = true;
                        i = i+1;
                        bDecoded = true;
                    }
                }
            }

            // check for 1110xxxx 10yyyyyy 10zzzzzz
            if (!bDone && (ch >= 0x00E0) && (ch <= 0x00EF)) { // could be beginning of 3-byte char
                if ((i+3) <= inChars.length) { // check if there's enough bytes
                    char ch1 = inChars[i+1];
                    char ch2 = inChars[i+2];
                    if ((ch1 >= 0x0080) && (ch1 <= 0x00BF) && (ch2 >= 0x0080) && (ch2 <= 0x00BF)) { // confirmed 3-byte char
                        bDone = true;
                        i = i+2;
                        bDecoded = true;
                    }
                }
            }

            // check for 11110www 10xxxxxx 10yyyyyy 10zzzzzz
            if (!bDone && (ch >= 0x00F0) && (ch <= 0x00F7)) { // could be beginning of 4-byte char
                if ((i+4) <= inChars.length) { // check if there's enough bytes
                    char ch1 = inChars[i+1];
                    char ch2 = inChars[i+2];
                    char ch3 = inChars[i+3];
                    if ((ch1 >= 0x0080) && (ch1 <= 0x00BF) && (ch2 >= 0x0080) && (ch2 <= 0x00BF) && (ch3 >= 0x0080) && (ch3 <= 0x00BF)) { // confirmed 4-byte char
                        bDone = true;
                        i = i+3;
                        bDecoded = true;
                    }
                }
            }

            // check for single encoded byte
            if (!bDone)
            {
                if (((ch >= 0x0080) && (ch <= 0x00BF)) || ((ch >= 0x00F8) && (ch <= 0x00FF)))
                { // could be broken 1-byte char or invalid
                    return inURL;
                }
            }
        }

        if (bDecoded)
        {
            String outString = "";
            try
            {
                byte[] isoBytes = inURL.getBytes("ISO-8859-1");
                outString = new String(isoBytes, "UTF-8");
            }
            catch (UnsupportedEncodingException e)
            {
                return inURL;
            }
            return outString;
        }

        return inURL;
    }
    /*
    * Decode then decrypt a response
    * */
    public static String decryptResponse(String encryptedCoor)
    {
        try
        {
            encryptedCoor = StringUtil.decodeString(encryptedCoor);
            return CryptoHandler.getInstance().decrypt(encryptedCoor);
        }
        catch(Exception e)
        {
            e.printStackTrace();
            return null;
        }
    }

    static public class EncryptInfo
    {
        // returns encoded param, or error.
        public EncryptInfo(String dataEncodedStr, String errorMsg, Map<String, String> dataInput)
        {
            this.dataEncodedStr = dataEncodedStr;
            this.errorMsg = errorMsg;
            this.origDataInput = dataInput;
        }

        public String dataEncodedStr;
        public String errorMsg;
        public final Map<String, String> origDataInput;
    };

    //   returns error if encoding fails.
    public static EncryptInfo encryptParam(Map<String, String> dataInput,
                                             Context context)
    {
        String encodedStr = encryptQuery(dataInput, context);

        String errorMsg = "Encryption failed. Exception found";
        String encryptedQuery;
        try
        {
            encryptedQuery = URLEncoder.encode(encodedStr, "utf-8");
            errorMsg = null;
        }
        catch (Exception e)
        {
            encryptedQuery = null;
        }

        if(encryptedQuery == null)
        {
            return new EncryptInfo(null, errorMsg, dataInput);
        }
        return new EncryptInfo(encryptedQuery, errorMsg, dataInput);
    }

    public static String encryptString(String input)
    {
        try
        {
            return CryptoHandler.getInstance().encrypt(input);
        }
        catch (Exception e)
        {
            return null;
        }
    }
}
