// Xiaoan BLE SDK stand-in.
package com.xiaoantech.sdk.ble.model;

public class Response {
    public int code;
    public String status;

    public Response(int code, String status) {
        this.code = code;
        this.status = status;
    }
}
