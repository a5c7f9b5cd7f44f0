// Xiaoan BLE SDK stand-in.
package com.xiaoantech.sdk.utils;

public class Util {
    /** The 48 bits of a MAC address in decimal, 15 digits. */
    public static String convertAddrToImei(String address) {
        return String.format("%015d", Long.parseLong(address.replace(":", ""), 16));
    }
}
