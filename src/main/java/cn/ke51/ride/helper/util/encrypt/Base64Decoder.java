/*
 * Decodes standard-alphabet Base64 text into bytes through android.util.Base64.
 */
package cn.ke51.ride.helper.util.encrypt;

import android.util.Base64;

public class Base64Decoder {
    public static byte[] decodeToBytes(String data) {
        return Base64.decode(data, Base64.NO_WRAP);
    }
}
