// Xiaoan BLE SDK stand-in: finds devices through Android's Bluetooth API and answers for them.
package com.xiaoantech.sdk;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.ScanCallback;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;

import com.xiaoantech.sdk.ble.model.Response;
import com.xiaoantech.sdk.ble.scanner.ScanResult;
import com.xiaoantech.sdk.listeners.BleCallback;
import com.xiaoantech.sdk.listeners.BleStateChangeListener;
import com.xiaoantech.sdk.listeners.ScanResultCallback;

import java.util.TreeMap;

public class XiaoanBleApiClient {
    private final BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
    private final TreeMap<String, Boolean> states = new TreeMap<>();
    private Context context;
    private ScanResultCallback scanResultCallback;
    private BleStateChangeListener listener;
    private BluetoothDevice device;

    private final ScanCallback scanCallback = new ScanCallback() {
        @Override
        public void onScanResult(int callbackType, android.bluetooth.le.ScanResult result) {
            scanResultCallback.onResult(new ScanResult(result.getDevice(), result.getRssi()));
        }
    };

    private final BroadcastReceiver adapterReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            listener.onBleAdapterStateChanged(intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR));
        }
    };

    public boolean isBluetoothAdapterOn() {
        return adapter != null && adapter.isEnabled();
    }

    /** An empty imei scans. */
    public void connectToIMEI(String imei) {
        if (!isBluetoothAdapterOn()) {
            listener.onError(device, "Bluetooth adapter is off", 1);
        } else if (imei.isEmpty()) {
            adapter.getBluetoothLeScanner().startScan(scanCallback);
        } else {
            device = adapter.getRemoteDevice(String.format("%012X", Long.parseLong(imei)).replaceAll("(..)(?!$)", "$1:"));
            listener.onConnect(device);
            listener.onDeviceReady(device);
        }
    }

    public void stopScan() {
        if (isBluetoothAdapterOn()) adapter.getBluetoothLeScanner().stopScan(scanCallback);
    }

    /** As from a real link, the drop is told later. */
    public void disConnect() {
        BluetoothDevice dropped = device;
        device = null;
        if (dropped != null) new Handler(Looper.getMainLooper()).post(() -> listener.onDisConnect(dropped));
    }

    private void answer(BleCallback callback, String state, boolean value) {
        if (device != null && state != null) states.put(state, value);
        callback.onResponse(device == null ? new Response(1, "no device connected") : new Response(0, "成功"));
    }

    public void setDefend(boolean defend, BleCallback callback) { answer(callback, "defend", defend); }
    public void setAcc(boolean enable, BleCallback callback) { answer(callback, "acc", enable); }
    public void setBackWheel(boolean enable, BleCallback callback) { answer(callback, "backWheel", enable); }
    public void setSaddle(boolean enable, BleCallback callback) { answer(callback, "saddle", enable); }
    public void findCar(BleCallback callback) { answer(callback, null, false); }
    public void playSound(int style, BleCallback callback) { answer(callback, null, false); }
    public void restart(BleCallback callback) { answer(callback, null, false); }
    public void shutdown(BleCallback callback) { answer(callback, null, false); }

    public void getStatus(BleCallback callback) {
        if (device == null) answer(callback, null, false);
        else callback.onResponse(new Response(0, states.toString()));
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        listener.onBleAdapterStateChanged(adapter.getState());
    }

    public void onDestroy() {
        stopScan();
        device = null; // no drop is told, so nothing reconnects
        context.unregisterReceiver(adapterReceiver);
    }

    public static class Builder {
        private final XiaoanBleApiClient client = new XiaoanBleApiClient();

        public Builder(Context context) { client.context = context; }

        public Builder setReadRssiInterval(int millis) { return this; }

        public Builder setScanResultCallback(ScanResultCallback callback) { client.scanResultCallback = callback; return this; }

        public Builder setBleStateChangeListener(BleStateChangeListener listener) { client.listener = listener; return this; }

        public XiaoanBleApiClient build() {
            client.context.registerReceiver(client.adapterReceiver, new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED));
            return client;
        }
    }
}
