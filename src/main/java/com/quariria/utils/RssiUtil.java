/*
 * A signal of -59 gives 1 m, and each 20 dB weaker multiplies the distance by ten, so -79 gives 10
 * m.
 */
package com.quariria.utils;

public class RssiUtil {

    private static final int RSSI_AT_ONE_METRE = -59;
    private static final double PATH_LOSS_EXPONENT = 2;

    /** The distance in metres by the log-distance path-loss model. */
    public static double getDistance(int rssi) {
        return Math.pow(10, (RSSI_AT_ONE_METRE - rssi) / (10 * PATH_LOSS_EXPONENT));
    }
}
