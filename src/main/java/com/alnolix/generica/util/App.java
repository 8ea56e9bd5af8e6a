package com.alnolix.generica.util;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;

import com.alnolix.export.PCLIAE87;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import unnamed.AppPreferences;
import unnamed.ContainerListener;
import unnamed.ConnectionListener;
import unnamed.NameResult;
import unnamed.PermissionChecker;

/**
 * The application: binds the payment engine (PCLIAE87) when it is created, links it to the
 * terminal through the back office address in the settings, and tells every screen when the engine
 * and the terminal come and go.
 */
public class App extends Application implements ConnectionListener {

    public static final String PREFS_KEY_BACK_OFFICE_URL = "PREFS_KEY_BACK_OFFICE_URL";
    private static final int PERMISSIONS_REQUEST = 12340;
    /**
     * Set in onCreate; the static helpers that use it need the application created first.
     */
    private static App instance;

    /** The screens alive now. */
    public static final List<Activity> activities = new ArrayList<>();

    public PCLIAE87 pclService;
    private final List<ContainerListener> listeners = new ArrayList<>();
    private boolean posConnectedOnce;

    public static App getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                // Kept by the lifecycle callbacks: a screen is added on create and removed on
                // destroy.
                activities.add(activity);
            }

            public void onActivityDestroyed(Activity activity) {
                activities.remove(activity);
            }

            public void onActivityStarted(Activity activity) {
            }

            public void onActivityResumed(Activity activity) {
            }

            public void onActivityPaused(Activity activity) {
            }

            public void onActivityStopped(Activity activity) {
            }

            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }
        });
        registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Any state other than "CONNECTED" is ignored by onPosStateChanged.
                onPosStateChanged("CONNECTED".equals(intent.getStringExtra("state")));
            }
        }, new IntentFilter("com.alnolix.action.STATE_CHANGED"));
        // The binding completes later in onServiceConnected; pclService stays null until then.
        PCLIAE87.bindCore(this, this);
    }

    public void addListener(ContainerListener listener) {
        listeners.add(listener);
    }

    public void removeListener(ContainerListener listener) {
        listeners.remove(listener);
    }

    /** The engine is bound: the screens get it, and the terminal link is started. */
    @Override
    public void onServiceConnected(PCLIAE87 service) {
        pclService = service;
        // A copy, so a listener can remove itself while being told.
        for (ContainerListener listener : new ArrayList<>(listeners))
            listener.onServiceConnected();
        // The link starts as soon as the engine is bound; BluetoothFragment calls this again after
        // activating a terminal.
        connectBluetoothDevice();
    }

    @Override
    public void close() {
    }

    @Override
    public void pause() {
    }

    private void onPosStateChanged(boolean connected) {
        if (!connected)
            return;
        // The first connection since start gives onPosConnected, every later one onPosReconnected;
        // the flag is set even with no listeners.
        boolean again = posConnectedOnce;
        posConnectedOnce = true;
        for (ContainerListener listener : new ArrayList<>(listeners)) {
            if (again)
                listener.onPosReconnected();
            else
                listener.onPosConnected();
        }
    }

    /** Links the engine to the activated terminal, through the back office in the settings. */
    public void connectBluetoothDevice() {
        String url = AppPreferences.getPreferences().getString(PREFS_KEY_BACK_OFFICE_URL, "");
        // Nothing happens until both the engine is bound and an address is saved; the empty
        // default means none is saved.
        if (pclService != null && !url.isEmpty())
            pclService.storeConnectionSettings(url, "");
    }

    public void onServiceEvent(NameResult result) {
        NameResult.process(result);
    }

    private static String[] requiredPermissions() {
        List<String> permissions = new ArrayList<>();
        // Android 12 (S) and later need the Bluetooth connect and scan permissions at runtime.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            permissions.add(Manifest.permission.BLUETOOTH_CONNECT);
            permissions.add(Manifest.permission.BLUETOOTH_SCAN);
        }
        permissions.add(Manifest.permission.ACCESS_FINE_LOCATION);
        return permissions.toArray(new String[0]);
    }

    /** Asks for what is not granted yet; true when nothing is pending. */
    public static boolean requestPermissions(Activity activity) {
        List<String> missing = new ArrayList<>();
        for (String permission : requiredPermissions())
            if (PermissionChecker.check(activity, permission) != PackageManager.PERMISSION_GRANTED)
                missing.add(permission);
        // Nothing missing: true, no dialog. Otherwise the answer comes back through
        // allPermissionsGranted.
        if (missing.isEmpty())
            return true;
        activity.requestPermissions(missing.toArray(new String[0]), PERMISSIONS_REQUEST);
        return false;
    }

    public static boolean allPermissionsGranted(int requestCode, String[] permissions, int[] grantResults) {
        // Other request codes are not this check's and pass as granted.
        if (requestCode != PERMISSIONS_REQUEST)
            return true;
        // An empty grantResults also passes.
        for (int result : grantResults)
            if (result != PackageManager.PERMISSION_GRANTED)
                return false;
        return true;
    }

    public static boolean isDeviceRooted() {
        // True as soon as any one of these fixed paths exists.
        for (String path : new String[]{"/system/bin/su", "/system/xbin/su", "/sbin/su", "/system/app/Superuser.apk"})
            if (new File(path).exists())
                return true;
        return false;
    }

    public static boolean isNetworkAvailable() {
        ConnectivityManager manager = (ConnectivityManager) instance.getSystemService(Context.CONNECTIVITY_SERVICE);
        // No connectivity service or no active network both count as offline.
        NetworkInfo network = manager == null ? null : manager.getActiveNetworkInfo();
        return network != null && network.isConnected();
    }

    public static void setLanguage(Context context, String language) {
        Locale locale = new Locale(language);
        // Both the process default and this context's resources switch, so formatting and string
        // lookups agree.
        Locale.setDefault(locale);
        Configuration configuration = new Configuration(context.getResources().getConfiguration());
        configuration.setLocale(locale);
        context.getResources().updateConfiguration(configuration, context.getResources().getDisplayMetrics());
    }
}
