// React Native stand-in.
package com.facebook.react.bridge;

import java.util.TreeMap;

/**
 * Prints keys sorted, unlike React Native.
 */
public class WritableMap extends TreeMap<String, Object> {
    public void putBoolean(String key, boolean value) { put(key, value); }
    public void putInt(String key, int value) { put(key, value); }
    public void putString(String key, String value) { put(key, value); }
    public void putMap(String key, WritableMap value) { put(key, value); }
}
