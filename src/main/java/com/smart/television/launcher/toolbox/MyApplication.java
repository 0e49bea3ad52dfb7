/*
 * Application subclass that runs once per process start. onCreate publishes the instance for
 * getInstance, enables analytics collection, creates and loads the shared AppSettings, gives
 * WebView a per-process data directory in secondary processes, starts the Mobile Ads SDK and
 * starts MyPackageService. Static pause/resume methods let activities record whether one of them
 * is on screen.
 */
package com.smart.television.launcher.toolbox;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;
import android.webkit.WebView;

import com.google.android.gms.ads.MobileAds;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.smart.television.launcher.services.MyPackageService;

import java.util.Map;

import com.google.android.gms.ads.initialization.AdapterStatus;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

public class MyApplication extends androidx.multidex.MultiDexApplication {
    public static final String TAG = "MyApplication";
    /**
     * Starts false and changes only through activityPaused and activityResumed; reads and writes
     * are not synchronized.
     */
    private static boolean activityVisible;
    private static MyApplication mInstance;
    public AppSettings settings;
    private FirebaseAnalytics mFirebaseAnalytics;

    public static void activityPaused() {
        activityVisible = false;
    }

    public static void activityResumed() {
        activityVisible = true;
    }

    /**
     * Returns null until onCreate has run in this process.
     */
    public static synchronized MyApplication getInstance() {
        return mInstance;
    }

    public static boolean isActivityVisible() {
        return activityVisible;
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        try {
            // A RuntimeException from the install is printed and startup continues.
            androidx.multidex.MultiDex.install(MyApplication.this);
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();

        Log.d(TAG, "onCreate: service created");
        mInstance = this;

        //Obtain the FirebaseAnalytics instance.
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        mFirebaseAnalytics.setAnalyticsCollectionEnabled(true);

        // Other code reads this field, so it must be created and loaded here before anything uses
        // it.
        settings = new AppSettings(this);
        settings.load();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            // From API 28, processes of one app cannot share a WebView data directory, so every
            // process other than the main one, named after the package, gets a suffix named after
            // its process before any WebView is used.
            if (!getPackageName().equals(getProcessName())) {
                WebView.setDataDirectorySuffix(getProcessName());
            }
        }
        // Initialize the Google Mobile Ads SDK.
        MobileAds.initialize(getApplicationContext(), new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {

                Map<String, AdapterStatus> statusMap = initializationStatus.getAdapterStatusMap();

                for (Map.Entry<String, AdapterStatus> entry : statusMap.entrySet()) {

                    AdapterStatus status = entry.getValue();
                    AdapterStatus.State state = status.getInitializationState();

                    Log.d(TAG, "onInitializationComplete : key = " + entry.getKey() + ", state = " + state.name() + ", desc = " + status.getDescription());
                }
            }
        });
        Intent serviceIntent = new Intent(getApplicationContext(), MyPackageService.class);
        // From API 26 a background start needs startForegroundService, after which the system
        // expects the service to call startForeground promptly.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            startForegroundService(serviceIntent);
        } else {
            startService(serviceIntent);
        }
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        Log.d(TAG, "onTerminate: service stopped");
    }
}
