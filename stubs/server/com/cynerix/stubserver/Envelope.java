// Backend replacement (a stand-in for the real backend, which can't be had): the AES envelope of
// the app's requests and replies. Key = SHA-256(passphrase), fixed IV, base64; replies are URL-encoded.
package com.cynerix.stubserver;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public final class Envelope {
    /** The current API (com.belrolio.crypt.CryptoHandler); the constants can be set by property. */
    public static final Envelope MAIN = new Envelope(System.getProperty("stubserver.key", "KEY_PASSPHRASE"),
            System.getProperty("stubserver.iv", "IV_PLACEHOLDER16"));

    private final SecretKeySpec key;
    private final IvParameterSpec iv;

    public Envelope(String passphrase, String iv) {
        try {
            key = new SecretKeySpec(MessageDigest.getInstance("SHA-256").digest(passphrase.getBytes(StandardCharsets.UTF_8)), "AES");
            this.iv = new IvParameterSpec(iv.getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** base64 (line breaks and other non-alphabet characters skipped, as Android's decoder does) -> text */
    public String decrypt(String b64) throws Exception {
        return new String(cipher(Cipher.DECRYPT_MODE).doFinal(Base64.getMimeDecoder().decode(b64)), StandardCharsets.UTF_8);
    }

    /** text -> base64 without line breaks */
    public String encrypt(String text) throws Exception {
        return Base64.getEncoder().encodeToString(cipher(Cipher.ENCRYPT_MODE).doFinal(text.getBytes(StandardCharsets.UTF_8)));
    }

    /** A reply body: URL-encoded base64 of the encrypted text. */
    public String wire(String text) throws Exception {
        return URLEncoder.encode(encrypt(text), StandardCharsets.UTF_8);
    }

    private Cipher cipher(int mode) throws Exception {
        Cipher c = Cipher.getInstance("AES/CBC/PKCS5Padding");
        c.init(mode, key, iv);
        return c;
    }
}
