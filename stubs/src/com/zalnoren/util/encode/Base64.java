/*
 * Stand-in for the maker's utility library (com.zalnoren.util.encode): Base64 decoding, handed on
 * to java.util.Base64.
 */
package com.zalnoren.util.encode;

public class Base64 {

    public static byte[] decode(byte[] data) {
        return java.util.Base64.getDecoder().decode(data);
    }
}
