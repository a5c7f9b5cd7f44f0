// Xiaoan BLE SDK stand-in.
package com.xiaoantech.sdk.listeners;

import android.bluetooth.BluetoothDevice;

public interface BleStateChangeListener {
    void onConnect(BluetoothDevice device);
    void onDeviceReady(BluetoothDevice device);
    void onDisConnect(BluetoothDevice device);
    void onReadRemoteRssi(int rssi);
    void onError(BluetoothDevice device, String message, int code);
    void onBleAdapterStateChanged(int state);
}
