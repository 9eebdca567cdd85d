/*
 * Converts a string to bytes with the platform default charset and passes them to a native routine
 * from the library loaded in the static block, returning that routine's string result.
 */
package com.calrerix.BigSchedules.utils;

public class AESCBCUtil {

    static {
        System.loadLibrary("keycloak_intune");
    }

    public static native String jniencrypt(byte[] decode);

    public static String encrypt(String strData) {
        byte[] decode = strData.getBytes();
        return jniencrypt(decode);
    }

}
