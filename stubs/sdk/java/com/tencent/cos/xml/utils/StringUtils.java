/*
 * Stand-in for the Tencent COS SDK's StringUtils: isEmpty is true for null or a zero-length text.
 */
package com.tencent.cos.xml.utils;

public class StringUtils {
    private StringUtils() {
    }

    public static boolean isEmpty(CharSequence text) {
        return text == null || text.length() == 0;
    }
}
