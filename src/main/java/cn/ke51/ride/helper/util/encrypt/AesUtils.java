/*
 * Encrypts and decrypts strings with AES in CBC mode with PKCS5 padding, and carries the
 * ciphertext as Base64 text. The public string methods return empty or null input unchanged and
 * hand the work to the private byte-level methods. When anything throws, they print the stack
 * trace and return null. Both directions build the key from the shared SECRET_KEY through getKey
 * and use the same IV, a zero-filled array one cipher block long, so text decrypts only under the
 * SECRET_KEY value that encrypted it.
 */
package cn.ke51.ride.helper.util.encrypt;

import android.os.Build;
import android.text.TextUtils;

import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class AesUtils {

    private static final String AES = "AES";
    private static final String CBC_PKCS5_PADDING = "AES/CBC/PKCS5Padding";
    private static final String SHA1PRNG = "SHA1PRNG";

    /**
     * Public and mutable: a new value applies to every later call, and text encrypted under the
     * old value will no longer decrypt correctly.
     */
    public static String SECRET_KEY = "YOUR_AES_KEY_HERE";//AES密钥，可通过修改此值来达到更换秘钥目的

    public static String encrypt(String cleartext) {
        if (TextUtils.isEmpty(cleartext)) {
            return cleartext;
        }
        try {
            // getBytes uses the platform default charset, the same one new String uses in decrypt,
            // so the round trip keeps the text.
            byte[] result = encrypt(SECRET_KEY, cleartext.getBytes());
            return Base64Encoder.encode(result);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    private static byte[] encrypt(String key, byte[] clear) throws Exception {
        byte[] raw = getKey(key);
        SecretKeySpec skeySpec = new SecretKeySpec(raw, AES);
        Cipher cipher = Cipher.getInstance(CBC_PKCS5_PADDING);
        // The IV must be exactly one block long, which is 16 bytes for AES; decrypt builds the
        // same IV.
        cipher.init(Cipher.ENCRYPT_MODE, skeySpec, new IvParameterSpec(new byte[cipher.getBlockSize()]));
        return cipher.doFinal(clear);
    }

    public static String decrypt(String encrypted) {
        if (TextUtils.isEmpty(encrypted)) {
            return encrypted;
        }
        try {
            byte[] enc = Base64Decoder.decodeToBytes(encrypted);
            byte[] result = decrypt(enc);
            // A wrong key or altered input usually throws during doFinal, which ends in the null
            // return below.
            return new String(result);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    private static byte[] decrypt(byte[] encrypted) throws Exception {
        byte[] raw = getKey(SECRET_KEY);
        SecretKeySpec skeySpec = new SecretKeySpec(raw, AES);
        Cipher cipher = Cipher.getInstance(CBC_PKCS5_PADDING);
        cipher.init(Cipher.DECRYPT_MODE, skeySpec, new IvParameterSpec(new byte[cipher.getBlockSize()]));
        return cipher.doFinal(encrypted);
    }

    private static byte[] getRawKey(byte[] seed) throws Exception {
        KeyGenerator kgen = KeyGenerator.getInstance(AES);
        SecureRandom sr = null;
        if (Build.VERSION.SDK_INT >= 17) {
            sr = SecureRandom.getInstance(SHA1PRNG, "");
        } else {
            sr = SecureRandom.getInstance(SHA1PRNG);
        }
        sr.setSeed(seed);
        kgen.init(128, sr);
        SecretKey skey = kgen.generateKey();
        return skey.getEncoded();
    }

    // Truncates or right-pads with '0' to a 16-byte key
    private static byte[] getKey(String rule_key) {
        String tempKey = rule_key;
        // Length is counted in chars. For example, "abc" gets 13 zeros and becomes
        // "abc0000000000000", and a 20-char key keeps its first 16. Non-ASCII chars make getBytes
        // return more than 16 bytes, which changes the key size or makes cipher init fail, and the
        // public methods then return null.
        if (rule_key.length() > 16) {
            tempKey = rule_key.substring(0, 16);
        } else if (rule_key.length() != 16) {
            int length = rule_key.length();
            String temp = "";
            String needAdd = "0";
            for (int i = 0; i < 16 - length; i++) {
                temp += needAdd;
            }
            rule_key += temp;
            tempKey = rule_key;
        }
        return tempKey.getBytes();
    }

    private static final String HEX = "0123456789ABCDEF";

    private static final AesUtils ourInstance = new AesUtils();

    /**
     * The instance holds no state; every operation is static.
     */
    public static AesUtils get() {
        return ourInstance;
    }

    private AesUtils() {
    }

}
