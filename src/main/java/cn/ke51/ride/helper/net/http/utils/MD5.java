/*
 * Computes the MD5 hex digest of a string, optionally cut to its middle 16 hex characters and
 * upper-cased; if no MD5 digest is available the result is null.
 */
package cn.ke51.ride.helper.net.http.utils;

import android.text.TextUtils;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5加密
 */
public class MD5 {

    private static final String TAG = MD5.class.getName();

    /**
     *
     * @param originCharset        原文
     * @param is16                 是否返回16位md5
     * @param isUpper              大小写
     */
    public static String getMD5(String originCharset, boolean is16, boolean isUpper) {
        String resultString = null;

        try {
            StringBuffer sb = new StringBuffer();
            MessageDigest md = MessageDigest.getInstance("MD5");
            // getBytes() uses the platform default charset, so non-ASCII input is hashed in that
            // encoding.
            byte[] bts = md.digest(originCharset.getBytes());

            for (byte b : bts) {
                int tmp = b & 0xFF;
                // Bytes below 0x10 get a leading zero so each byte yields exactly two hex digits,
                // e.g. 0x0A becomes "0a", which keeps the full result at 32 characters.
                if (tmp < 16)
                    sb.append(0);
                sb.append(Integer.toHexString(tmp));
            }
            resultString = sb.toString();
            if (is16 && !TextUtils.isEmpty(resultString) && resultString.length() > 24) {
                // Keeps characters 8 through 23, the 16-character form; for a 32-character digest
                // the length check always passes.
                resultString = resultString.substring(8, 24);
            }

            if (isUpper && !TextUtils.isEmpty(resultString)) {
                resultString = resultString.toUpperCase();
            }

        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }

        return resultString;
    }

}
