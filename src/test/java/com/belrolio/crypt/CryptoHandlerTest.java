/*
 * Checks that the CryptoHandler singleton round-trips text. A short query string must encrypt to
 * one fixed value and decrypt back. A longer string must come out with a line break inside and
 * still decrypt once the breaks are stripped.
 */
package com.belrolio.crypt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The request envelope: AES/CBC with the placeholder key and IV, Base64 with Android's line breaks. */
@RunWith(RobolectricTestRunner.class)
public class CryptoHandlerTest {
    @Test
    public void encryptsToTheKnownVectorAndBack() throws Exception {
        CryptoHandler c = CryptoHandler.getInstance();
        String enc = c.encrypt("user_id=1&page=2");
        assertEquals("5/O+j/QSe6SwLT3yOrOz0C6O8OULUdQTx15AOUFppfQ=\n", enc);
        assertEquals("user_id=1&page=2", c.decrypt(enc));
        String longText = "email=a@b.example&notes=" + "x".repeat(100);
        String longEnc = c.encrypt(longText);
        // The plaintext is over 120 characters, so its Base64 runs past one line and a break falls
        // inside the text, not only at the end.
        assertNotEquals(-1, longEnc.indexOf('\n'));
        assertEquals(longText, c.decrypt(longEnc.replace("\n", "")));
    }
}
