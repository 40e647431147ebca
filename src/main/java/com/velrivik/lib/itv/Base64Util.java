/*
 * Converts bytes to and from Base64 text through Android's Base64 with NO_WRAP, so encoded output
 * has no line breaks.
 */
package com.velrivik.lib.itv;

import android.util.Base64;

public class Base64Util {

    public static byte[] decode(String str) {
        return Base64.decode(str, Base64.NO_WRAP);
    }

    public static String encode(byte[] bytes) {
        return Base64.encodeToString(bytes, Base64.NO_WRAP);
    }
}
