/*
 * Registers a package-change receiver from a WorkManager worker instead of a service. doWork
 * builds a receiver for package added, changed and replaced events on the package scheme and
 * registers it on the constructor's context. It then reports success at once, and the receiver
 * stays registered until onStopped unregisters it. On each event the receiver resolves a label,
 * shows a toast, calls AppLoader.load for added packages and sends the matching installed, updated
 * or replaced launcher broadcast.
 */
package com.smart.television.launcher.services;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.util.Log;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.work.ListenableWorker;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import util.AppLoader;

public class MyIntentWorker extends Worker {

    private BroadcastReceiver appReceiver;
    private IntentFilter packageFilter;
    /**
     * Kept from the constructor so registration, sending and unregistration all use the same
     * context.
     */
    private Context context;

    public MyIntentWorker(
            Context context,
            WorkerParameters params
    ) {
        super(context, params);
        this.context = context;
    }

    /**
     * Same fallback order as MyIntentService.getAppLabel, ending in Unknown when the package is
     * not found.
     */
    private String getAppLabel(String packageName) {
        String appName = "Unknown";
        try {
            PackageManager packageManager = getApplicationContext()
                    .getPackageManager();
            ApplicationInfo applicationInfo = packageManager
                    .getApplicationInfo(
                            packageName,
                            PackageManager.GET_META_DATA
                    );

            appName = packageManager.getApplicationLabel(
                    applicationInfo
            ).toString();
            if (appName == null || appName.isEmpty()) {
                appName = applicationInfo.name;
            }
            if (appName == null || appName.isEmpty()) {
                int labelRes = applicationInfo.labelRes;
                if (labelRes == 0) {
                    appName = applicationInfo.nonLocalizedLabel.toString();
                } else {
                    appName = getApplicationContext()
                            .getString(labelRes);
                }
            }
        } catch (
                PackageManager.NameNotFoundException
                        exception) {
            exception.printStackTrace();
        }
        return appName;
    }

    @NonNull
    @Override
    public ListenableWorker.Result doWork() {

        appReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(
                    Context context,
                    Intent intent
            ) {
                Uri data = intent.getData();
                String packageName = null;
                if (data != null) {
                    // Strips the package: scheme, leaving just the package name; it stays null if
                    // the intent has no data.
                    packageName = data.getSchemeSpecificPart();
                }
                String appLabel = getAppLabel(packageName);

                Intent i = new Intent();

                switch (intent.getAction()) {
                    // Unlike the service, the installed broadcast is sent straight from this
                    // receiver after load returns, not from a background task.
                    case Intent.ACTION_PACKAGE_ADDED:

                        // for install the new app
                        new AppLoader(
                                getApplicationContext(),
                                false
                        ).load();

                        // for show toast message
                        Toast.makeText(
                                context,
                                appLabel + " App Added",
                                Toast.LENGTH_LONG
                        ).show();
                        Log.d("AppReceiver", "App Added : " + packageName);

                        i.setAction("com.smart.television.launcher.installed");

                        break;

                    case Intent.ACTION_PACKAGE_CHANGED:

                        // for show toast message
                        Toast.makeText(
                                context,
                                appLabel + " App Updated",
                                Toast.LENGTH_LONG
                        ).show();
                        Log.d("AppReceiver", "App Updated : " + packageName);

                        i.setAction("com.smart.television.launcher.updated");
                        break;

                    case Intent.ACTION_PACKAGE_REPLACED:

                        // for show toast message
                        Toast.makeText(
                                context,
                                appLabel + " App Replaced",
                                Toast.LENGTH_LONG
                        ).show();
                        Log.d("AppReceiver", "App Replaced : " + packageName);

                        i.setAction("com.smart.television.launcher.replaced");
                        break;

                    default:
                        // Actions the filter does not list send nothing.
                        return;
                }

                // Broadcast the matching launcher event
                MyIntentWorker.this.context.sendBroadcast(i);

            }
        };

        packageFilter = new IntentFilter();
        packageFilter.addAction(Intent.ACTION_PACKAGE_ADDED);
        packageFilter.addAction(Intent.ACTION_PACKAGE_CHANGED);
        packageFilter.addAction(Intent.ACTION_PACKAGE_REPLACED);
        // The package scheme is needed for the filter to match package broadcasts at all.
        packageFilter.addDataScheme("package");
        context.registerReceiver(appReceiver, packageFilter);
        // Success is returned right after registering, so the work itself ends while the receiver
        // keeps listening.
        return ListenableWorker.Result.success();
    }

    @Override
    public void onStopped() {
        super.onStopped();
        // Skipped when doWork never ran, since appReceiver is then still null.
        if (appReceiver != null) {
            context.unregisterReceiver(appReceiver);
        }
    }
}
