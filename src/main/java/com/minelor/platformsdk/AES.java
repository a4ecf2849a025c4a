/*
 * Encrypts and decrypts bytes with AES-CBC, using keys derived by PBKDF2 from passphrases. Data
 * goes out either as Base64 text or as a binary blob with a 20-byte header. The header holds five
 * little-endian 32-bit ints: a magic code, a type, two values and a version that picks the
 * passphrase from KEYS when decrypting. Every encrypt and decrypt derives its key again from a
 * passphrase and the fixed salt, using the factory made in the constructor, so the constructor
 * must succeed first. Crypto failures are logged and give null instead of an exception.
 */
package com.minelor.platformsdk;

import android.util.Log;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

public class AES
{
    /**
     * Built from four ASCII characters in the constructor and read back little-endian. Bytes 0 to
     * 3 of a header are therefore those characters in order.
     */
    private final int HEADER_MAGIC_CODE;
    private final int HEADER_TYPE = 0;
    private final int HEADER_VALUE1 = 0;
    private final int HEADER_VALUE2 = 0;
    /**
     * Five 4-byte ints, at offsets 0, 4, 8, 12 and 16.
     */
    private final int HEADER_LENGTH = 20;
    /**
     * Always written as 0, which selects KEYS[0] when decrypting.
     */
    private final int HEADER_VERSION = 0;

    /**
     * Indexed by the header version. Adding an entry extends the range of versions that
     * decryptHeaderData accepts.
     */
    private final String[] KEYS = new String[]{ "YOUR_AES_PASSPHRASE" };
    private final String KEY_GENERATION_ALG = "PBKDF2WithHmacSHA1";
    private final int HASH_ITERATIONS = 100;
    /**
     * Each derivation runs 100 PBKDF2 rounds and yields 256 bits, a 32-byte AES-256 key.
     */
    private final int KEY_LENGTH = 256;
    private char[] humanPassphrase = "YOUR_AES_PASSPHRASE".toCharArray();

    private byte [] salt   =  "YOUR_PBKDF2_SALT".getBytes();


    private PBEKeySpec myKeyspec = new PBEKeySpec(humanPassphrase, salt, HASH_ITERATIONS, KEY_LENGTH);
    private final String CIPHERMODEPADDING = "AES/CBC/PKCS7Padding";
    private SecretKeyFactory keyfactory = null;
    private SecretKey sk = null;
    private SecretKeySpec skforAES = null;
    private byte [] iv = { (byte)0xa, (byte)1, (byte)0xb, (byte)5, (byte)4, (byte)0xF, (byte)7, (byte)9, (byte)0x17, (byte)3, (byte)1, (byte)6, (byte)8, (byte)0xC,  (byte)0xD, (byte)91 };
    /**
     * A single IV object shared by every encrypt and decrypt call.
     */
    private IvParameterSpec IV;

    public AES()
    {
        HEADER_MAGIC_CODE = rw_int32AtOffset(new byte[] {'S', 'T', 'G', 'T' }, 0);

        try {
            // Every later encrypt and decrypt derives its key through this factory.
            keyfactory = SecretKeyFactory.getInstance(KEY_GENERATION_ALG);
            sk = keyfactory.generateSecret(myKeyspec);
        } catch (java.security.NoSuchAlgorithmException e) {
            Log.e("AESdemo", "no key factory support for PBEWITHSHAANDTWOFISH-CBC");
        }
        catch (InvalidKeySpecException e) {
            Log.e("AESdemo", "invalid key spec for PBEWITHSHAANDTWOFISH-CBC");
        }

        byte [] skAsByteArray = sk.getEncoded();
        skforAES = new SecretKeySpec(skAsByteArray,"AES");
        IV = new IvParameterSpec(iv);

    }

    /**
     * PKCS7 padding rounds the length up to the next multiple of 16 and always adds at least one
     * byte. A 5-byte message gives 16 bytes of ciphertext, and a 16-byte message gives 32.
     */
    public String encrypt(byte[] msg)
    {
        byte[] ciphertext = encrypt(CIPHERMODEPADDING, KEYS[0], IV, msg);


        return Base64Encoder.encode(ciphertext);

    }

    public String decrypt(String encoded)
    {
        byte[] ciphertext = Base64Decoder.decodeToBytes(encoded);

        byte[] plaintext = decrypt(CIPHERMODEPADDING, KEYS[0], IV, ciphertext);

        // Bytes are turned into text with the platform default charset.
        return new String(plaintext);
    }

    public byte[] encryptHeaderData(byte[] unencryptedData)
    {
        byte[] encryptedData = encrypt(CIPHERMODEPADDING, KEYS[0], IV, unencryptedData);

        // For example, a 5-byte input gives 16 bytes of ciphertext and a 36-byte result.
        byte[] dataWithHeader = new byte[HEADER_LENGTH + encryptedData.length];

        rw_appendInt32(dataWithHeader, HEADER_MAGIC_CODE, 0);
        rw_appendInt32(dataWithHeader, HEADER_TYPE, 4);
        rw_appendInt32(dataWithHeader, HEADER_VALUE1, 8);
        rw_appendInt32(dataWithHeader, HEADER_VALUE2, 12);
        rw_appendInt32(dataWithHeader, HEADER_VERSION, 16);

        System.arraycopy(encryptedData, 0, dataWithHeader, HEADER_LENGTH, encryptedData.length);

        return dataWithHeader;
    }

    public byte[] decryptHeaderData(byte[] dataWithHeaders) throws Exception
    {
        int magicCode = rw_int32AtOffset(dataWithHeaders, 0);
        if (magicCode != HEADER_MAGIC_CODE)
        {
            throw new Exception("Config file of keys has no magic number!");
        }

        // Bytes 4 to 15, holding the type and the two values, are never checked.
        int version = rw_int32AtOffset(dataWithHeaders, 16);

        // versions without a known key are rejected
        if(version < 0 || version >= KEYS.length) {
            throw new Exception("Update TGTS to support new config!");
        }

        String version_key = KEYS[version];

        //remove header
        byte[] unencryptedData = new byte[dataWithHeaders.length - HEADER_LENGTH];

        System.arraycopy(dataWithHeaders, HEADER_LENGTH, unencryptedData, 0, unencryptedData.length);
        byte[] decryptedData = decrypt(CIPHERMODEPADDING, version_key, IV, unencryptedData);

        return decryptedData;
    }


    /**
     * Reads four bytes little-endian, with the byte at offset as the lowest. For example, {0x01,
     * 0x02, 0, 0} gives 0x0201, which is 513. Adding works like OR here because the shifted bytes
     * never overlap.
     */
    public int rw_int32AtOffset(byte[] data, int offset){
        int mask = 0xff;
        int result = 0;
        for (int i=0; i<4; i++){
            result += (data[i + offset]&mask)<<(i*8);
        }
        return result;
    }

    /**
     * Mirrors rw_int32AtOffset by writing the low byte first. The caller must leave at least four
     * bytes after offset.
     */
    public void rw_appendInt32(byte[] data, int value, int offset)
    {
        int mask = 0xff;
        for (int i=0; i<4; i++)
        {
            data[(offset + i)] = ((byte)((value >> (i * 8)) & mask));
        }
    }

    private byte[] addPadding(byte[] data)
    {
        final int blockSize = 16;
        //pad with paddingChar to get to a multiple of blockSize
        int paddingCount = blockSize - (data.length % blockSize);
        if (paddingCount == 0)
            paddingCount = blockSize;

        byte[] padding = new byte[data.length + paddingCount];

        for (int i = 0; i < data.length; i++)
        {
            padding[i] = data[i];
        }
        for (int i = data.length; i < data.length + paddingCount; i++)
        {
            padding[i] = (byte) paddingCount;
        }
        return padding;
    }


    private byte[] dropPadding(byte[] data)
    {
        //drop the padding chars from the end of a buffer
        byte count = data[data.length - 1];
        byte[] cut = new byte[data.length - count];

        for (int i = 0; i < cut.length; i++)
        {
            cut[i] = data[i];
            data[i] = 0;
        }
        return cut;
    }


    /**
     * The key is derived on every call from the given passphrase, which costs one full PBKDF2 run
     * per message.
     */
    private byte[] encrypt(String paddingAndCipherMode, String key, IvParameterSpec initializationVector, byte[] msg)
    {
        SecretKey mykey = null;
        try
        {
            // The same salt is used for every passphrase, so one passphrase always maps to the
            // same key.
            PBEKeySpec keyspec = new PBEKeySpec(key.toCharArray(), salt, HASH_ITERATIONS, KEY_LENGTH);
            mykey = keyfactory.generateSecret(keyspec);
            byte[] aesKey = mykey.getEncoded();

            SecretKeySpec skeySpec = new SecretKeySpec(aesKey, "AES");
            Cipher cipher = Cipher.getInstance(paddingAndCipherMode);

            cipher.init(Cipher.ENCRYPT_MODE, skeySpec, initializationVector);
            return cipher.doFinal(msg);

        }
        catch (NoSuchAlgorithmException e)
        {
            Log.e("AESdemo", "no cipher getinstance support for " + paddingAndCipherMode);
        }
        catch (InvalidKeySpecException e)
        {
            Log.e("AESdemo", "invalid key spec for PBEWITHSHAANDTWOFISH-CBC");
        }
        catch (NoSuchPaddingException e)
        {
            Log.e("AESdemo", "no cipher getinstance support for padding " + paddingAndCipherMode);
        }
        catch (InvalidKeyException e)
        {
            Log.e("AESdemo", "invalid key exception");
        }
        catch (InvalidAlgorithmParameterException e)
        {
            Log.e("AESdemo", "invalid algorithm parameter exception");
        }
        catch (IllegalBlockSizeException e)
        {
            Log.e("AESdemo", "illegal block size exception");
        }
        catch (BadPaddingException e)
        {
            Log.e("AESdemo", "bad padding exception");
        }

        return null;
    }

    /**
     * A wrong key or corrupted data usually shows up as BadPaddingException. It is logged here and
     * gives null.
     */
    private byte[] decrypt(String paddingAndCipherMode, String key, IvParameterSpec initializationVector, byte[] ciphertext)
    {
        SecretKey mykey = null;
        try
        {
            PBEKeySpec keyspec = new PBEKeySpec(key.toCharArray(), salt, HASH_ITERATIONS, KEY_LENGTH);

            mykey = keyfactory.generateSecret(keyspec);
            byte[] aesKey = mykey.getEncoded();

            SecretKeySpec skeySpec = new SecretKeySpec(aesKey, "AES");
            Cipher cipher = Cipher.getInstance(paddingAndCipherMode);

            cipher.init(Cipher.DECRYPT_MODE, skeySpec, initializationVector);
            return cipher.doFinal(ciphertext);
        }
        catch (NoSuchAlgorithmException e)
        {
            Log.e("AESdemo", "no cipher getinstance support for " + paddingAndCipherMode);
        }
        catch (InvalidKeySpecException e)
        {
            Log.e("AESdemo", "invalid key spec for PBEWITHSHAANDTWOFISH-CBC");
        }
        catch (NoSuchPaddingException e)
        {
            Log.e("AESdemo", "no cipher getinstance support for padding " + paddingAndCipherMode);
        }
        catch (InvalidKeyException e)
        {
            Log.e("AESdemo", "invalid key exception");
        }
        catch (InvalidAlgorithmParameterException e)
        {
            Log.e("AESdemo", "invalid algorithm parameter exception");
        }
        catch (IllegalBlockSizeException e)
        {
            Log.e("AESdemo", "illegal block size exception");
        }
        catch (BadPaddingException e)
        {
            Log.e("AESdemo", "bad padding exception");
            e.printStackTrace();
        }
        return null;
    }
}
