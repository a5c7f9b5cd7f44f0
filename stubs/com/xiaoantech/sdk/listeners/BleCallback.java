// Xiaoan BLE SDK stand-in.
package com.xiaoantech.sdk.listeners;

import com.xiaoantech.sdk.ble.model.Response;

public interface BleCallback {
    void onResponse(Response response);
}
