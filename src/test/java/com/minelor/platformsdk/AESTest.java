/*
 * Round-trips AES.encrypt and decrypt, then the header form, whose output begins with the four
 * ASCII bytes STGT, then AnalyticsUtils' byte form with a key string.
 */
package com.minelor.platformsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AESTest {
	@Test
	public void encryptsAndReadsItsHeader() throws Exception {
		AES aes = new AES();
		String sealed = aes.encrypt("secret text".getBytes());
		assertEquals("secret text", aes.decrypt(sealed));

		byte[] data = aes.encryptHeaderData("{\"AppsFlyer\":\"key\"}".getBytes());
		assertEquals("STGT", new String(data, 0, 4));
		assertEquals("{\"AppsFlyer\":\"key\"}", new String(aes.decryptHeaderData(data)));

		byte[] newer = data.clone();
		// Setting byte 16 to 1 makes decryptHeaderData refuse with the update message; changing
		// the first byte makes it refuse with the magic-number message.
		newer[16] = 1;
		assertRefused(aes, newer, "Update TGTS to support new config!");
		byte[] other = data.clone();
		other[0] = 'X';
		assertRefused(aes, other, "Config file of keys has no magic number!");

		byte[] sealedBytes = AnalyticsUtils.aesEncryptToBytes("secret text", "key string");
		assertEquals("secret text", AnalyticsUtils.aesDecryptByBytes(sealedBytes, "key string"));
	}

	/**
	 * Passes only if decryptHeaderData throws with exactly this message.
	 */
	private static void assertRefused(AES aes, byte[] data, String message) {
		try {
			aes.decryptHeaderData(data);
			fail();
		} catch (Exception e) {
			assertEquals(message, e.getMessage());
		}
	}
}
