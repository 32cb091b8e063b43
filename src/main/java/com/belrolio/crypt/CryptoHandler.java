/*
 * Encrypts and decrypts strings with AES in CBC mode with PKCS7 padding, passing ciphertext around
 * as Android Base64 text. The key and IV are static fields that the constructor fills, so every
 * instance shares them, including the lazily created one from getInstance. encrypt goes from UTF-8
 * text to Base64 ciphertext, and decrypt undoes the same steps in reverse order, so the output of
 * one is valid input to the other.
 */
package com.belrolio.crypt;

import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class CryptoHandler
{
    public static CryptoHandler instance = null;

    public CryptoHandler()
    {
        try
        {
            // The SHA-256 digest is 32 bytes long, so the key spec built from it selects AES-256.
            secretKey = sha256("KEY_PASSPHRASE");
            ivBytes = "IV_PLACEHOLDER16".getBytes("UTF8");
        }
        catch (Exception e)
        {
            // If either step throws, the static fields keep their earlier values, which are null
            // on first construction, and cipher setup in encrypt and decrypt then fails.
            e.printStackTrace();
        }

    }

    public static byte[] sha256(String s)
    {
        try
        {
            return MessageDigest.getInstance("SHA-256").digest(s.getBytes());
        }
        catch (Throwable t)
        {
            // rethrow unchanged without declaring the checked exception
            throw CryptoHandler.<RuntimeException>sneakyThrow(t);
        }
    }

    /**
     * Returns the cached instance and creates it on the first call; each construction also
     * re-derives the shared static key and IV.
     */
    static public CryptoHandler getInstance()
    {
        if(instance == null)
        {
            instance = new CryptoHandler();
        }

        return instance;
    }

    public static byte[] secretKey;
    public static byte[] ivBytes = null;


    public  String decrypt(String encryptedText) throws NoSuchAlgorithmException, NoSuchPaddingException,
            InvalidKeyException, InvalidAlgorithmParameterException, IllegalBlockSizeException, BadPaddingException, UnsupportedEncodingException
    {
        SecretKeySpec key = new SecretKeySpec(secretKey, "AES");

        IvParameterSpec ivParams = new IvParameterSpec(ivBytes);

        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS7Padding");
        cipher.init(Cipher.DECRYPT_MODE, key,ivParams);
        // The Base64 text is decoded before decryption. A wrong key, a wrong IV or altered data
        // usually shows up as a BadPaddingException from doFinal.
        byte[] s = cipher.doFinal(Base64.decode(encryptedText, Base64.DEFAULT));

        return new String(s, "UTF8");
    }

    /**
     * Encrypts the text with AES/CBC and returns it Base64-encoded.
     */
    public String encrypt(String unencryptedText) throws NoSuchAlgorithmException, NoSuchPaddingException, IllegalBlockSizeException,
            BadPaddingException, InvalidKeyException, UnsupportedEncodingException, InvalidAlgorithmParameterException
    {
        byte[] rijniTextBytes =  unencryptedText.getBytes("UTF8");

        SecretKeySpec key = new SecretKeySpec(secretKey, "AES");
        IvParameterSpec ivParams = new IvParameterSpec(ivBytes);

        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS7Padding");
        cipher.init(Cipher.ENCRYPT_MODE, key, ivParams);
        rijniTextBytes = cipher.doFinal(rijniTextBytes);

        // The DEFAULT flag inserts line breaks into longer output, so the text is not URL-safe as
        // it stands.
        return Base64.encodeToString(rijniTextBytes, Base64.DEFAULT);
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T
    {
        // The cast goes to the inferred T, which is RuntimeException at the call in sha256, so a
        // checked exception propagates unchanged without a throws clause and nothing wraps it.
        throw (T) thrown;
    }
}
