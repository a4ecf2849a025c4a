/*
 * Turns Base64 text into raw bytes with Android's Base64 and its DEFAULT flags.
 */
package com.minelor.platformsdk;

import android.util.Base64;

public class Base64Decoder
{
    public static byte[] decodeToBytes(String encoded)
    {
        return Base64.decode(encoded, Base64.DEFAULT);
    }
}
