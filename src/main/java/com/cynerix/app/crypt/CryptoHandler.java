/*
 * Lazily created singleton that encrypts and decrypts strings with AES in CBC mode with PKCS7
 * padding, carried as Base64 text. It uses one key and IV held in static fields. The constructor
 * fills those fields before either method can run. If it throws, the fields not yet set stay null,
 * and later encrypt or decrypt calls throw when building the key or IV spec.
 */
package com.cynerix.app.crypt;

import android.util.Base64;

import roboguice.util.Ln;
import com.cynerix.app.util.MyUtil;

import java.io.UnsupportedEncodingException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class CryptoHandler
{
  private static CryptoHandler instance = null;

  private static byte[] secretKey;
  private static byte[] initVector;

  protected CryptoHandler()
  {
    try {
      // The key is MyUtil.SHA256 of a fixed passphrase; AES accepts only 16, 24 or 32 key bytes.
      secretKey = MyUtil.SHA256("KEY_PASSPHRASE_PLACEHOLDER");
      // CBC needs an IV of exactly one 16-byte AES block.
      initVector = "IV_PLACEHOLDER16".getBytes("UTF8"); // 16 bytes IV
      Ln.d("KEY: " + secretKey.toString());
      Ln.d("IVX: " + initVector.toString());
    }
    catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * Creates the instance on the first call and returns that same one afterwards.
   */
  public static CryptoHandler getInstance()
  {
    if (instance == null) {
      instance = new CryptoHandler();
    }
    return instance;
  }

  public String encrypt(String value)
    throws NoSuchAlgorithmException, NoSuchPaddingException, IllegalBlockSizeException, BadPaddingException,
        InvalidKeyException, UnsupportedEncodingException, InvalidAlgorithmParameterException
  {
    byte[] valueBytes = value.getBytes("UTF8");

    SecretKeySpec skeySpec = new SecretKeySpec(secretKey, "AES");

    IvParameterSpec vector = new IvParameterSpec(initVector);

    Cipher cipher = Cipher.getInstance("AES/CBC/PKCS7Padding");
    cipher.init(Cipher.ENCRYPT_MODE, skeySpec, vector);
    byte[] encrypted = cipher.doFinal(valueBytes);

    // Base64.DEFAULT inserts line breaks into long output.
    return Base64.encodeToString(encrypted, Base64.DEFAULT);
  }

  public String decrypt(String encrypted)
    throws NoSuchAlgorithmException, NoSuchPaddingException, InvalidKeyException, InvalidAlgorithmParameterException,
        IllegalBlockSizeException, BadPaddingException, UnsupportedEncodingException
  {
    SecretKeySpec skeySpec = new SecretKeySpec(secretKey, "AES");

    IvParameterSpec iv = new IvParameterSpec(initVector);

    Cipher cipher = Cipher.getInstance("AES/CBC/PKCS7Padding");
    cipher.init(Cipher.DECRYPT_MODE, skeySpec, iv);

    byte[] byteArray = Base64.decode(encrypted, Base64.DEFAULT);
    // Throws BadPaddingException when the key or IV does not match or the data is damaged.
    byte[] original = cipher.doFinal(byteArray);

    return new String(original, "UTF8");
  }
}
