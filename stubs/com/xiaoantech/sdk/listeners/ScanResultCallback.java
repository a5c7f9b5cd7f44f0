// Xiaoan BLE SDK stand-in.
package com.xiaoantech.sdk.listeners;

import com.xiaoantech.sdk.ble.scanner.ScanResult;

public interface ScanResultCallback {
    void onResult(ScanResult scanResult);
}
