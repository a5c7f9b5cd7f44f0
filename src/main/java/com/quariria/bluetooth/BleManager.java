/*
 * Bridges an e-bike Bluetooth SDK client to React Native, so that JavaScript can scan, connect,
 * and send vehicle commands. JavaScript calls init first to build the client; later calls go
 * through that single client. Every state change reaches JavaScript as one event name, told apart
 * by a "type" field: "1" is the adapter on/off state, "2" is a device that is ready, "3" is a
 * disconnect, and "4" is an error code. userDisConnect and retryCount are shared between
 * disConnect, onDeviceReady and onDisConnect to decide automatic reconnects. enablePromise carries
 * the Bluetooth-enable dialog from enableBluetooth to onActivityResult.
 */
package com.quariria.bluetooth;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Build;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.util.Log;

import com.quariria.utils.RssiUtil;
import com.facebook.react.bridge.ActivityEventListener;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.LifecycleEventListener;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.xiaoantech.sdk.XiaoanBleApiClient;
import com.xiaoantech.sdk.ble.model.Response;
import com.xiaoantech.sdk.ble.scanner.ScanResult;
import com.xiaoantech.sdk.listeners.BleCallback;
import com.xiaoantech.sdk.listeners.BleStateChangeListener;
import com.xiaoantech.sdk.listeners.ScanResultCallback;
import com.xiaoantech.sdk.utils.Util;

public class BleManager extends ReactContextBaseJavaModule
        implements ActivityEventListener, LifecycleEventListener,
        BleStateChangeListener, ScanResultCallback {

    /**
     * All notifications to JavaScript use this one name, and the "type" entry in the payload
     * selects which kind it is.
     */
    private static final String BLE_STATE_CHANGED = "bleStateChanged";
    private static final double DEFAULT_DISTANCE = 105;
    private static final String TAG = "BleManager";
    /**
     * disConnect sets this flag and onDisConnect reads it, then clears it. It marks the next
     * disconnect as requested, so no reconnect follows it.
     */
    private boolean userDisConnect;
    private XiaoanBleApiClient apiClient;
    private ReactApplicationContext reactAppContext;
    /**
     * Holds the promise for the system enable dialog while that dialog is open; onActivityResult
     * resolves it and sets it back to null.
     */
    private Promise enablePromise;
    /**
     * onActivityResult matches this request code so that it only resolves enablePromise for this
     * module's own dialog.
     */
    private final static int ENABLE_REQUEST = 539;

    public BleManager(ReactApplicationContext reactContext) {
        super(reactContext);
        reactAppContext = reactContext;
        // Activity results must be registered to receive the enable-dialog answer, and lifecycle
        // events to release the client when the host is destroyed.
        reactContext.addActivityEventListener(this);
        reactContext.addLifecycleEventListener(this);
    }

    @ReactMethod
    public void init() {
        // The client is built only once, and later calls only emit the adapter state again. Both
        // branches send a type "1" event, so each init gives JavaScript the current on/off state.
        if (apiClient == null) {
            Activity activity = reactAppContext.getCurrentActivity();
            // Uses the foreground activity as the context when one exists, and falls back to the
            // application context otherwise.
            apiClient = new XiaoanBleApiClient.Builder(
                    activity == null ? reactAppContext.getApplicationContext() : activity)
                    .setReadRssiInterval(1000)
                    .setScanResultCallback(this)
                    .setBleStateChangeListener(this).build();
            WritableMap map = Arguments.createMap();
            map.putBoolean("data", apiClient.isBluetoothAdapterOn());
            map.putString("type", "1");
            sendEvent(reactAppContext, BLE_STATE_CHANGED, map);
        } else {
            WritableMap map = Arguments.createMap();
            map.putBoolean("data", apiClient.isBluetoothAdapterOn());
            map.putString("type", "1");
            sendEvent(reactAppContext, BLE_STATE_CHANGED, map);
        }
    }

    @ReactMethod
    public void starScan(Promise promise) {
        if (apiClient != null) {
            // Disconnecting first sets userDisConnect, so the disconnect callback for the old
            // device does not start a reconnect.
            disConnect();
            if (apiClient.isBluetoothAdapterOn())
                apiClient.connectToIMEI("");
        }
        // Resolves at once, even when the client is null. Scan outcomes arrive later through
        // onResult and the events, not through this promise.
        promise.resolve(null);
    }

    @ReactMethod
    public void stopScan() {
        if (apiClient != null) {
            apiClient.stopScan();
        }
    }

    @ReactMethod
    public void connectToIMEI(String imei) {
        if (apiClient != null) {
            Log.d(TAG, "connectToIMEI: ");
            apiClient.connectToIMEI(imei);
        }
    }

    @ReactMethod
    public void disConnect() {
        if (apiClient != null) {
            apiClient.disConnect();
            Log.d(TAG, "disConnect: ");
            // A manual disconnect gives the next unexpected drop a fresh budget of three reconnect
            // attempts.
            retryCount = 0;
            userDisConnect = true;
        }
    }

    @ReactMethod
    public void setDefend(boolean defend, Promise promise) {
        apiClient.setDefend(defend, new BleCallback() {
            @Override
            public void onResponse(Response response) {
                // Success needs both code 0 and the exact status string; any other response
                // resolves false, so this promise is never rejected.
                if (response.code == 0 && "成功".equals(response.status)) {
                    Log.d(TAG, "setDefend成功");
                    promise.resolve(true);
                } else {
                    Log.d(TAG, "setDefend失败");
                    promise.resolve(false);
                }
            }
        });
    }

    @ReactMethod
    public void getStatus(Promise promise) {
        if (apiClient != null) {
            // Resolves with the response's raw status field, not with a boolean.
            apiClient.getStatus(response -> promise.resolve(response.status));
        }
    }

    @ReactMethod
    public void findCar() {
        if (apiClient != null) {
            apiClient.findCar(new BleCallback() {
                @Override
                public void onResponse(Response response) {

                }
            });
        }
    }

    @ReactMethod
    public void playSound(int style) {
        apiClient.playSound(style, new BleCallback() {
            @Override
            public void onResponse(Response response) {

            }
        });
    }

    @ReactMethod
    public void restart() {
        // The reboot response is only logged, and nothing is reported back to JavaScript.
        apiClient.restart(response -> {
            Log.d("reboot: ", response.toString());
        });
    }

    @ReactMethod
    public void setAcc(boolean enable, Promise promise) {
        apiClient.setAcc(enable, new BleCallback() {
            @Override
            public void onResponse(Response response) {
                if (response.code == 0 && "成功".equals(response.status)) {
                    Log.d(TAG, "setAcc");
                    promise.resolve(true);
                } else {
                    promise.resolve(false);
                }
            }
        });
    }

    @ReactMethod
    public void setBackWheel(boolean enable, Promise promise) {
        apiClient.setBackWheel(enable, new BleCallback() {
            @Override
            public void onResponse(Response response) {
                Log.d("setBackWheel: ", response.toString());
                // Uses the same success test as setDefend and setAcc, written as a single
                // expression.
                promise.resolve(response.code == 0 && "成功".equals(response.status));
            }
        });
    }

    @ReactMethod
    public void setSaddle(boolean enable) {
        apiClient.setSaddle(enable, new BleCallback() {
            @Override
            public void onResponse(Response response) {
                Log.d("setSaddle: ", response.toString());
            }
        });
    }

    @ReactMethod
    public void shutdown() {
        apiClient.shutdown(new BleCallback() {
            @Override
            public void onResponse(Response response) {
                Log.d("shutdown: ", response.toString());
            }
        });
    }

    @ReactMethod
    public void isBluetoothAdapterOn(Promise promise) {
        promise.resolve(apiClient.isBluetoothAdapterOn());
    }

    @ReactMethod
    public void enableBluetooth(Promise promise) {
        if (apiClient != null) {
            // Resolves true when the adapter is already on or the client is not built yet. When
            // the enable dialog is launched, onActivityResult resolves the user's answer.
            if (!apiClient.isBluetoothAdapterOn()) {
                Intent intent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                // The enable dialog needs an activity to start from; when there is none, the
                // promise is rejected and enablePromise stays unchanged.
                if (getCurrentActivity() == null) {
                    promise.reject("Current activity not available");
                } else {
                    enablePromise = promise;
                    getCurrentActivity().startActivityForResult(intent, ENABLE_REQUEST);
                }
            } else {
                promise.resolve(true);
            }
        } else {
            promise.resolve(true);
        }
    }

    @Override
    public String getName() {
        return "BleManager";
    }

    /**
     * Any scanned device whose signal is stronger than -50 dBm is connected at once. For example,
     * an RSSI of -45 connects, while -60 is only logged with its estimated distance. The device
     * address is turned into an IMEI through the SDK helper before connecting.
     */
    @Override
    public void onResult(ScanResult scanResult) {
        if (scanResult != null) {
            int rssi = scanResult.getRssi();
            Log.d(TAG, "距离: " + RssiUtil.getDistance(rssi) + "强度：" + rssi);
            if (rssi > -50) {
                BluetoothDevice device = scanResult.getDevice();
                if (device != null) {
                    String imei = Util.convertAddrToImei(device.getAddress());
                    if (apiClient != null) {
                        apiClient.connectToIMEI(imei);
                    }
                }
            }
        }
    }

    @Override
    public void onConnect(BluetoothDevice bluetoothDevice) {
        Log.d(TAG, "onConnect: ");
    }

    /**
     * Counts the automatic reconnects since the last ready device or manual disconnect;
     * onDisConnect stops at 3.
     */
    private int retryCount;

    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR2)
    @Override
    public void onDeviceReady(BluetoothDevice bluetoothDevice) {
        Log.d(TAG, "onDeviceReady: ");
        // A completed connection restores the full reconnect budget.
        retryCount = 0;
        if (bluetoothDevice != null) {
            String imei = Util.convertAddrToImei(bluetoothDevice.getAddress());
            WritableMap map = Arguments.createMap();
            map.putString("imei", imei);
            map.putString("name", bluetoothDevice.getName());
            // The payload is nested as {type: "2", data: {imei, name}}; onDisConnect sends the
            // same shape with type "3".
            WritableMap data = Arguments.createMap();
            data.putMap("data", map);
            data.putString("type", "2");
            sendEvent(reactAppContext, BLE_STATE_CHANGED, data);
        }
    }

    @Override
    public void onDisConnect(BluetoothDevice bluetoothDevice) {
        Log.d(TAG, "onDisConnect: ");
        if (bluetoothDevice != null) {
            String imei = Util.convertAddrToImei(bluetoothDevice.getAddress());
            WritableMap map = Arguments.createMap();
            map.putString("imei", imei);
            map.putString("name", bluetoothDevice.getName());
            WritableMap data = Arguments.createMap();
            data.putMap("data", map);
            data.putString("type", "3");
            sendEvent(reactAppContext, BLE_STATE_CHANGED, data);
            //断线重连
            if (!userDisConnect && apiClient != null && apiClient.isBluetoothAdapterOn()) {
                if (retryCount < 3) {
                    retryCount++;
                    apiClient.connectToIMEI(imei);
                }
            }
        }
        // Cleared even when the device is null, so only the first disconnect after disConnect()
        // counts as requested.
        userDisConnect = false;
    }

    @Override
    public void onReadRemoteRssi(int rssi) {
        Log.d(TAG, "onReadRemoteRssi: ");
    }

    @Override
    public void onError(BluetoothDevice bluetoothDevice, String message, int code) {
        // Only the numeric code reaches JavaScript, and the message is only logged. Errors do not
        // change retryCount or start reconnects.
        Log.d(TAG, "onError: " + code + ";" + message + "次数：" + retryCount);
        WritableMap map = Arguments.createMap();
        map.putString("type", "4");
        map.putInt("data", code);
        sendEvent(reactAppContext, BLE_STATE_CHANGED, map);
    }

    @Override
    public void onBleAdapterStateChanged(int state) {
        Log.d(TAG, "onBleAdapterStateChanged: " + state);
        // Only the final OFF and ON states are forwarded; the turning-on and turning-off states
        // send no event.
        switch (state) {
            case BluetoothAdapter.STATE_OFF:
                WritableMap off = Arguments.createMap();
                off.putBoolean("data", false);
                off.putString("type", "1");
                sendEvent(reactAppContext, BLE_STATE_CHANGED, off);
                break;
            case BluetoothAdapter.STATE_ON:
                WritableMap on = Arguments.createMap();
                on.putBoolean("data", true);
                on.putString("type", "1");
                sendEvent(reactAppContext, BLE_STATE_CHANGED, on);
                break;
        }
    }

    @Override
    public void onNewIntent(Intent intent) {

    }

    @Override
    public void onHostResume() {

    }

    @Override
    public void onHostPause() {

    }

    @Override
    public void onHostDestroy() {
        if (apiClient != null) {
            // Releases the SDK client's resources when the React host is destroyed.
            apiClient.onDestroy();
        }
    }

    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent intent) {
        // Resolves with whether the user accepted the dialog. Clearing the field afterwards keeps
        // a later result with the same code from resolving it again.
        if (requestCode == ENABLE_REQUEST && enablePromise != null) {
            enablePromise.resolve(resultCode == Activity.RESULT_OK);
            enablePromise = null;
        }
        // Every activity result, whatever its request code, is passed to the client, but only
        // while the adapter is present and fully on.
        if (apiClient != null && isBluetoothAvailable()) {
            apiClient.onActivityResult(requestCode, resultCode, intent);
        }
    }

    /**
     * Returns false on devices without Bluetooth, where getDefaultAdapter returns null. It returns
     * true only when the adapter is both enabled and in the ON state.
     */
    public static boolean isBluetoothAvailable() {
        //获取蓝牙适配器
        BluetoothAdapter mBtAdapter = BluetoothAdapter.getDefaultAdapter();
        //未获取到，说明不可用
        return mBtAdapter != null
                && mBtAdapter.isEnabled()
                && mBtAdapter.getState() == BluetoothAdapter.STATE_ON;
    }

    /**
     * Emits through RCTDeviceEventEmitter, so JavaScript listeners subscribe using the event name
     * alone.
     */
    private void sendEvent(ReactContext reactContext,
                           String eventName,
                           @Nullable WritableMap params) {
        reactContext
                .getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                .emit(eventName, params);
    }
}
