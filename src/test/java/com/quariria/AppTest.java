/*
 * Robolectric tests that launch the app through its splash screen into MainActivity, then call
 * ExtensionModule and BleManager directly. No JavaScript runs: each event sent to JS becomes a
 * ReactNativeJS log line that events() collects and clears, and XiaoanBleApiClient answers
 * commands at once. The callback and the promise both write answer[0], which each test reads
 * straight after the call.
 */
package com.quariria;

import static android.bluetooth.BluetoothAdapter.*;
import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.bluetooth.*;
import android.bluetooth.le.ScanResult;
import android.content.*;
import android.graphics.Insets;
import android.view.*;

import com.facebook.react.ReactApplication;
import com.facebook.react.ReactRootView;
import com.facebook.react.bridge.*;
import com.quariria.bluetooth.BleManager;
import com.quariria.modules.ExtensionModule;
import com.quariria.preload.RNRootViewPreLoader;
import com.quariria.update.DownloadService;
import com.sun.net.httpserver.HttpServer;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.*;
import org.robolectric.util.ReflectionHelpers;

import java.net.*;
import java.nio.file.*;
import java.time.Duration;
import java.util.Map;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class AppTest {
    /**
     * XiaoanBleApiClient reads it back with %012X, 73596058572 → 001122AABBCC, and then adds the
     * colons.
     */
    private static final String IMEI = "000073596058572"; // 00:11:22:AA:BB:CC
    /**
     * One bleStateChanged event as logged; the keys print sorted because WritableMap is a TreeMap.
     */
    private static final String READY = "emit bleStateChanged {data={imei=" + IMEI + ", name=bike}, type=2}";
    private static final String ON = "emit bleStateChanged {data=true, type=1}";
    private final Application app = RuntimeEnvironment.getApplication();
    private final BluetoothAdapter adapter = getDefaultAdapter();
    private final BluetoothDevice bike = adapter.getRemoteDevice("00:11:22:AA:BB:CC");
    /**
     * It starts non-null, so a later assertNull shows that a promise was settled with null.
     */
    private final Object[] answer = {""};
    private final Callback callback = args -> answer[0] = args[0];
    private final Promise promise = new Promise() {
        @Override public void resolve(Object value) { answer[0] = value; }
        @Override public void reject(String message) { answer[0] = message; }
    };
    private SplashActivity splash;
    private ReactRootView preloaded;
    private ActivityController<MainActivity> main;
    private ExtensionModule extension;
    private BleManager ble;

    /** Starts the app from its launcher intent, as a new process would. */
    @Before
    public void launch() {
        ((Map<?, ?>) ReflectionHelpers.getStaticField(RNRootViewPreLoader.class, "CACHE")).clear();
        // The cache was just emptied, so this launch really preloads; the launcher entry must be
        // SplashActivity.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(SplashActivity.class.getName(), launch.getComponent().getClassName());
        splash = Robolectric.buildActivity(SplashActivity.class, launch).create().get();
        // Focus comes twice with the view read in between; the first test checks that MainActivity
        // shows this same object.
        splash.onWindowFocusChanged(true);
        preloaded = RNRootViewPreLoader.getReactRootView("ebike");
        splash.onWindowFocusChanged(true);
        // Nothing has started by 1999 ms and MainActivity starts at 2000 ms, which pins the splash
        // delay.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(1999));
        assertNull(shadowOf(splash).peekNextStartedActivity());
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(1));
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // setup resumes the activity, and ReactActivity's onResume makes it the current activity.
        main = Robolectric.buildActivity(MainActivity.class, next).setup();
        ReactContext context = ((ReactApplication) app).getReactNativeHost().getReactInstanceManager().getCurrentReactContext();
        extension = context.getNativeModule(ExtensionModule.class);
        ble = context.getNativeModule(BleManager.class);
        shadowOf(adapter).setEnabled(true);
        shadowOf(bike).setName("bike");
        ble.init();
    }

    /**
     * Idles the main looper first so that posted work, such as a delayed drop, gets logged, then
     * returns and clears all ReactNativeJS lines.
     */
    private static String events() {
        shadowOf(getMainLooper()).idle();
        String events = ShadowLog.getLogsForTag("ReactNativeJS").stream().map(log -> log.msg).collect(Collectors.joining("\n"));
        ShadowLog.clear();
        return events;
    }

    private void broadcast(int state) {
        app.sendBroadcast(new Intent(ACTION_STATE_CHANGED).putExtra(EXTRA_STATE, state));
    }

    @Test
    public void splashOpensMainActivityAfter2000msWithTheRootViewItPreloadedOnce() {
        assertTrue(splash.isFinishing());
        // The content frame's first child is the very object that was preloaded, so MainActivity
        // reused it.
        assertSame(preloaded, ((ViewGroup) main.get().findViewById(android.R.id.content)).getChildAt(0));
    }

    @Test
    public void bleScanConnectsOnlyToDevicesStrongerThanMinus50() {
        ShadowBluetoothLeScanner scanner = shadowOf(adapter.getBluetoothLeScanner());
        scanner.addScanResult(new ScanResult(adapter.getRemoteDevice("00:11:22:33:DD:EE"), null, -70, 0));
        scanner.addScanResult(new ScanResult(bike, null, -40, 0));
        events();
        ble.starScan(promise);
        // The promise settled with null, and a single READY line shows that only the bike
        // connected.
        assertNull(answer[0]);
        assertEquals(READY, events());
        ble.stopScan();
        assertTrue(scanner.getActiveScans().isEmpty());
    }

    @Test
    public void bleCommandsWorkWhileConnectedAndOnlyADropReconnects() {
        ble.connectToIMEI(IMEI);
        ble.setDefend(true, promise);
        assertEquals(true, answer[0]);
        ble.getStatus(promise);
        // The client prints its sorted state map, which holds only states set while connected;
        // backWheel is set after this read.
        assertEquals("{defend=true}", answer[0]);
        ble.setBackWheel(true, promise);
        assertEquals(true, answer[0]);
        events();
        ble.disConnect();
        // events() lets the posted drop arrive; a type 3 line with no READY means a disconnect
        // that was asked for does not reconnect.
        assertEquals(READY.replace("type=2", "type=3"), events());
        ble.setAcc(true, promise);
        // With no device the client answers code 1, which gives false.
        assertEquals(false, answer[0]);
        ble.connectToIMEI(IMEI);
        events();
        // A direct onDisConnect acts as a drop nobody asked for; a type 3 line and then READY show
        // that BleManager reconnected to the same IMEI.
        ble.onDisConnect(bike);
        assertEquals(READY.replace("type=2", "type=3") + "\n" + READY, events());
    }

    @Test
    public void bleAdapterStateAndErrorsReachJsAndEnablingAsksTheUser() {
        ble.enableBluetooth(promise);
        assertEquals(true, answer[0]);
        shadowOf(adapter).setEnabled(false);
        ble.init();
        broadcast(STATE_TURNING_ON);
        broadcast(STATE_ON);
        assertEquals(ON + "\n" + ON.replace("true", "false") + "\n" + ON, events());
        ble.connectToIMEI(IMEI);
        // With the adapter off, the client's error code 1 reaches JS as type 4 carrying that code.
        assertEquals("emit bleStateChanged {data=1, type=4}", events());
        answer[0] = null;
        ble.enableBluetooth(promise);
        // The adapter is off, so enabling asks the user from the current activity with request
        // code 539.
        ShadowActivity.IntentForResult request = shadowOf(main.get()).getNextStartedActivityForResult();
        assertEquals(ACTION_REQUEST_ENABLE + 539, request.intent.getAction() + request.requestCode);
        // The adapter is turned on before the result arrives, because the client reads
        // adapter.getState() at that point; the result reaches it through
        // ReactContext.onActivityResult.
        shadowOf(adapter).setEnabled(true);
        shadowOf(main.get()).receiveResult(request.intent, Activity.RESULT_OK, null);
        assertEquals(ON, events());
        assertEquals(true, answer[0]);
    }

    @Test
    public void destroyingMainActivityReleasesTheBleClient() {
        // Destroy runs onHostDestroy, which clears the current activity and tells the lifecycle
        // listeners; after that, the OFF broadcast gives no event.
        main.pause().stop().destroy();
        events();
        broadcast(STATE_OFF);
        assertEquals("", events());
        shadowOf(adapter).setEnabled(false);
        ble.enableBluetooth(promise);
        // There is no current activity, so the enable request is rejected with this message.
        assertEquals("Current activity not available", answer[0]);
    }

    @Test
    public void hasNotchScreenTellsTheCurrentActivitysDisplay() {
        extension.hasNotchScreen(callback);
        assertEquals(false, answer[0]);
        // An 80 px top inset makes getCutout non-null; this needs API 29 or later.
        shadowOf(main.get().getWindowManager().getDefaultDisplay())
                .setDisplayCutout(new DisplayCutout(Insets.of(0, 80, 0, 0), null, null, null, null));
        extension.hasNotchScreen(callback);
        assertEquals(true, answer[0]);
        // With no current activity the answer falls back to false.
        main.pause().stop().destroy();
        extension.hasNotchScreen(callback);
        assertEquals(false, answer[0]);
    }

    /**
     * Runs any download service that updateApp started, on this thread, then returns the next
     * started activity, or null.
     */
    private Intent update(String url, boolean force) {
        extension.updateApp(url, force);
        Intent download = shadowOf(app).getNextStartedService();
        if (download != null) Robolectric.buildIntentService(DownloadService.class, download).handleIntent();
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void updateAppOpensTheStoreUnlessNoneOrForcedAndDownloadsThenInstalls() throws Exception {
        byte[] apk = new byte[40000];
        // Serves 40000 zero bytes at /a.apk on a free local port; other paths get 404.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/a.apk", exchange -> {
            exchange.sendResponseHeaders(HttpURLConnection.HTTP_OK, apk.length);
            exchange.getResponseBody().write(apk);
            exchange.close();
        });
        server.start();
        String url = "http://127.0.0.1:" + server.getAddress().getPort();
        // No store is installed yet, so the app downloads; the 404 is only logged and no installer
        // starts.
        assertNull(update(url + "/missing.apk", false));
        ComponentName store = new ComponentName("store", "store.Main");
        ShadowPackageManager packageManager = shadowOf(app.getPackageManager());
        packageManager.addActivityIfNotPresent(store);
        IntentFilter market = new IntentFilter(Intent.ACTION_VIEW);
        market.addCategory(Intent.CATEGORY_DEFAULT);
        market.addDataScheme("market");
        packageManager.addIntentFilterForActivity(store, market);
        assertEquals("market://details?id=com.quickto.www", update(url, false).getDataString());
        // force skips the store that now exists, and the installer points at the saved file.
        Intent install = update(url + "/a.apk", true);
        server.stop(0);
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertArrayEquals(apk, Files.readAllBytes(Paths.get(install.getData().getPath())));
        // sendProgress arrives as a broadcast with action com.quariria.apk.download and an int
        // progress extra; the last one is 100.
        Intent last = shadowOf(app).getBroadcastIntents().get(shadowOf(app).getBroadcastIntents().size() - 1);
        assertEquals("com.quariria.apk.download" + 100, last.getAction() + last.getIntExtra("progress", 0));
    }
}
