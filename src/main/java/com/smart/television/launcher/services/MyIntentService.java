/*
 * Runs a long-lived foreground service that watches package added, changed and replaced broadcasts
 * for as long as it exists. onCreate creates the notification channel, builds a receiver for those
 * three actions on the package data scheme and registers it, and onDestroy unregisters that same
 * receiver. For each event the receiver looks up a display label, replaces the single foreground
 * notification and shows a toast. An added package goes to a background task that may write one
 * AppItem row to the app database and then broadcasts the installed action. Changed and replaced
 * events are passed on at once as the launcher's updated or replaced broadcast.
 */
package com.smart.television.launcher.services;

import util.BackgroundTask;
import util.NotificationIcons;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.core.app.NotificationCompat;

import com.smart.television.launcher.activities.ActivityLauncher;

import database.AppDatabase;

import java.util.List;

import model.AppItem;

public class MyIntentService extends Service {

    /**
     * Created in onCreate and kept so onDestroy can unregister the exact instance that was
     * registered.
     */
    private BroadcastReceiver appReceiver;
    private IntentFilter packageFilter;

    @Override
    public void onCreate() {
        super.onCreate();
        Log.d("MyIntentService", "onCreate Intent");

        // for android 8.0 and higher
        createNotificationChannel();

        // Registered without a handler, so onReceive runs on the main thread, which is why
        // database work for added packages is handed to a background task instead of being done
        // here.
        appReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(
                    Context context,
                    Intent intent
            ) {
                // Package broadcasts carry a URI such as package:com.example.app, whose
                // scheme-specific part is the bare name com.example.app; with no data URI,
                // packageName stays null.
                Uri data = intent.getData();
                String packageName = null;
                if (data != null) {
                    packageName = data.getSchemeSpecificPart();
                }
                // Resolved before the switch so every branch can show it; it is Unknown when the
                // package manager cannot find the package.
                String appLabel = getAppLabel(packageName);

                // Given an action only in the changed and replaced branches, the only paths that
                // reach sendBroadcast.
                Intent i = new Intent();

                switch (intent.getAction()) {
                    // Returns rather than breaking, because the installed broadcast is sent later
                    // by the caching task's onPostExecute, not by this receiver.
                    case Intent.ACTION_PACKAGE_ADDED:

                        // for install the new app
                        cacheInstalledApps(
                                getApplicationContext(),
                                packageName,
                                appLabel
                        );

                        // Reuses notification id 1, so this text replaces whatever the foreground
                        // notification showed before.
                        showForegroundNotification(
                                "New App Installing",
                                appLabel,
                                packageName
                        );

                        // for show toast message
                        Toast.makeText(
                                context,
                                appLabel + " App Installing",
                                Toast.LENGTH_LONG
                        ).show();
                        Log.d("AppReceiver", "App Added : " + packageName);
                        return;

                    // Unlike the added branch, no database work happens here; only the
                    // notification, the toast and the updated broadcast.
                    case Intent.ACTION_PACKAGE_CHANGED:

                        showForegroundNotification(
                                "App Updated",
                                appLabel,
                                packageName
                        );

                        // for show toast message
                        Toast.makeText(
                                context,
                                appLabel + " App Updated",
                                Toast.LENGTH_LONG
                        ).show();
                        Log.d("AppReceiver", "App Updated : " + packageName);

                        i.setAction("com.smart.television.launcher.updated");
                        break;

                    // Same shape as the changed branch, ending in the launcher's replaced action.
                    case Intent.ACTION_PACKAGE_REPLACED:

                        showForegroundNotification(
                                "App Replaced",
                                appLabel,
                                packageName
                        );

                        // for show toast message
                        Toast.makeText(
                                context,
                                appLabel + " App Replaced",
                                Toast.LENGTH_LONG
                        ).show();
                        Log.d("AppReceiver", "App Replaced : " + packageName);

                        i.setAction("com.smart.television.launcher.replaced");
                        break;

                    // The filter admits only the three actions above, so this branch sends nothing
                    // for any other action that reaches the receiver.
                    default:
                        return;
                }

                // Broadcast the matching launcher event
                sendBroadcast(i);

            }
        };

        // The data scheme is needed because package broadcasts carry a package: URI, and a filter
        // with actions but no matching scheme would not match them.
        packageFilter = new IntentFilter();
        packageFilter.addAction(Intent.ACTION_PACKAGE_ADDED);
        packageFilter.addAction(Intent.ACTION_PACKAGE_CHANGED);
        packageFilter.addAction(Intent.ACTION_PACKAGE_REPLACED);
        packageFilter.addDataScheme("package");
        // On Android 8.0 and later the service goes to the foreground right away on the channel
        // made above; with empty label and package the text becomes " | ".
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            showForegroundNotification(
                    "Foreground Service Working",
                    "",
                    ""
            );
        }
        // Registered once for the service's life, and undone in onDestroy.
        registerReceiver(appReceiver, packageFilter);
    }

    /**
     * Scans every cached row and compares by content, skipping rows whose package name is null or
     * empty; a null or empty list means not stored. appCache must already be open.
     */
    private boolean isStoredApp(String packageName, AppDatabase appCache) {
        List<AppItem> list = appCache.getAllApps();
        if (list == null || list.isEmpty()) {
            return false;
        }
        for (AppItem item : list) {
            if (item.getPackageName() != null && !item.getPackageName().isEmpty() &&
                    item.getPackageName().contentEquals(packageName)
            ) {
                return true;
            }
        }
        return false;
    }

    /**
     * Same scan as isStoredApp, but only over the rows returned for the FAVORITE type.
     */
    private boolean isFavorite(String packageName, AppDatabase appCache) {
        List<AppItem> list = appCache.getAppsByType("FAVORITE");
        if (list == null || list.isEmpty()) {
            return false;
        }
        for (AppItem item : list) {
            if (item.getPackageName() != null && !item.getPackageName().isEmpty() &&
                    item.getPackageName().contentEquals(packageName)
            ) {
                return true;
            }
        }
        return false;
    }

    /**
     * Same scan as isStoredApp, but only over the rows returned for the LOCKED type.
     */
    private boolean isLocked(String packageName, AppDatabase appCache) {
        List<AppItem> list = appCache.getAppsByType("LOCKED");
        if (list == null || list.isEmpty()) {
            return false;
        }
        for (AppItem item : list) {
            if (item.getPackageName() != null && !item.getPackageName().isEmpty() &&
                    item.getPackageName().contentEquals(packageName)
            ) {
                return true;
            }
        }
        return false;
    }

    /**
     * The id must match the one passed to NotificationCompat.Builder in
     * showForegroundNotification; creating a channel whose id already exists does not add a second
     * one.
     */
    private void createNotificationChannel() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String CHANNEL_ID = "MyIntentService";
            CharSequence CHANNEL_NAME = "Launcher Foreground Service";
            NotificationChannel channel = new NotificationChannel(
                    CHANNEL_ID,
                    CHANNEL_NAME,
                    NotificationManager.IMPORTANCE_DEFAULT
            );
            NotificationManager manager = getSystemService(
                    NotificationManager.class
            );
            manager.createNotificationChannel(channel);
        }
    }

    /**
     * Tries the package manager's label first, then ApplicationInfo.name, then nonLocalizedLabel
     * or the labelRes string resource, and keeps Unknown if the package lookup throws.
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

    /**
     * Both masks count, so a preinstalled app that has been updated, with only
     * FLAG_UPDATED_SYSTEM_APP set, still returns true; an unknown package returns false.
     */
    private boolean isSystemApp(
            Context context,
            String packageName
    ) {
        try {
            int mask = ApplicationInfo.FLAG_SYSTEM |
                    ApplicationInfo.FLAG_UPDATED_SYSTEM_APP;
            PackageManager pm = context.getPackageManager();
            ApplicationInfo ai = pm.getApplicationInfo(
                    packageName,
                    0
            );
            return (ai.flags & mask) != 0;
        } catch (
                PackageManager.NameNotFoundException
                        nameNotFoundException
        ) {
            return false;
        }
    }

    /**
     * allowedPackage is the single package name from the broadcast. Only the installed package of
     * that exact name is considered. If it is null or empty, nothing is inserted, but
     * "installed" is still broadcast.
     */
    private void cacheInstalledApps(
            Context context,
            String allowedPackage,
            String appLabel
    ) {
        // Walks the whole installed list but acts only on the entry whose name equals
        // allowedPackage, so each call inserts at most one row.
        BackgroundTask appCacheThread = new BackgroundTask() {
            private AppDatabase appCache;

            @Override
            public void doInBackground() {
                PackageManager packageManager = context.getPackageManager();
                List<PackageInfo> packages = packageManager.getInstalledPackages(
                        PackageManager.GET_META_DATA | PackageManager.GET_ACTIVITIES
                                | PackageManager.GET_PERMISSIONS
                );

                for (int i = 0; i < packages.size(); i++) {
                    PackageInfo p = packages.get(i);
                    String label = p.applicationInfo.loadLabel(
                            packageManager
                    ).toString();
                    String packageName = p.applicationInfo.packageName;
                    String className = p.applicationInfo.className;

                    // Compared by content, so the broadcast string and the package manager's
                    // string need not be the same object.
                    if (allowedPackage != null &&
                            !allowedPackage.isEmpty() &&
                            allowedPackage.contentEquals(packageName)
                    ) {
                        // Only apps that can be launched
                        Intent launchIntent = packageManager.getLaunchIntentForPackage(
                                packageName
                        );
                        Intent leanbackIntent = packageManager.getLeanbackLaunchIntentForPackage(
                                packageName
                        );
                        // Packages with neither a regular nor a leanback launch intent are skipped
                        // and never cached.
                        if (launchIntent == null && leanbackIntent == null) {
                            continue;
                        }

                        // The banner is used only to set the hasBanner flag; a null result records
                        // FALSE.
                        Drawable drawable = p.applicationInfo.loadBanner(
                                packageManager
                        );
                        AppItem item = new AppItem();
                        item.setLabel(label);
                        item.setPackageName(packageName);
                        item.setClassName(className);
                        // Flags are stored as the strings TRUE and FALSE, and each branch sets all
                        // five so exactly one is TRUE. Priority is favorite, then locked, then
                        // game, then system, then regular; for example, a locked game is stored as
                        // locked.
                        if (isFavorite(packageName, appCache)) {
                            item.setFavorite("TRUE");
                            item.setRegularApp("FALSE");
                            item.setSystem("FALSE");
                            item.setGame("FALSE");
                            item.setLocked("FALSE");
                        } else if (isLocked(packageName, appCache)) {
                            item.setLocked("TRUE");
                            item.setRegularApp("FALSE");
                            item.setSystem("FALSE");
                            item.setGame("FALSE");
                            item.setFavorite("FALSE");
                        } else {
                            // A system app that is also a game is filed as a game, not as system.
                            if (isSystemApp(context, packageName)) {
                                if (isGame(context, packageName)) {
                                    item.setGame("TRUE");
                                    item.setRegularApp("FALSE");
                                    item.setSystem("FALSE");
                                    item.setLocked("FALSE");
                                    item.setFavorite("FALSE");
                                } else {
                                    item.setSystem("TRUE");
                                    item.setRegularApp("FALSE");
                                    item.setLocked("FALSE");
                                    item.setGame("FALSE");
                                    item.setFavorite("FALSE");
                                }
                            } else {
                                // A non-system app is a game if the package says so and regular
                                // otherwise; the three flags below are shared by both cases.
                                if (isGame(context, packageName)) {
                                    item.setGame("TRUE");
                                    item.setRegularApp("FALSE");
                                } else {
                                    item.setRegularApp("TRUE");
                                    item.setGame("FALSE");
                                }
                                item.setSystem("FALSE");
                                item.setLocked("FALSE");
                                item.setFavorite("FALSE");
                            }
                        }
                        if (drawable != null) {
                            item.setHasBanner("TRUE");
                        } else {
                            item.setHasBanner("FALSE");
                        }

                        // if does't stored before and is not itself package, stored
                        if (!isStoredApp(packageName, appCache) &&
                                !packageName.contentEquals(
                                        "com.smart.television.launcher"
                                )
                        ) {
                            appCache.insertApp(item);
                        }
                    }
                }
            }

            @Override
            public void onPostExecute() {
                // The database is closed before the installed broadcast goes out, and the
                // broadcast carries no package name, so receivers learn only that the cache may
                // have changed.
                appCache.close();
                Intent intent = new Intent();
                intent.setAction("com.smart.television.launcher.installed");
                sendBroadcast(intent);
            }

            @Override
            public void onPreExecute() {
                // The database is opened before doInBackground runs, and isStoredApp, isFavorite
                // and isLocked rely on it being open. Each task opens its own instance, so tasks
                // that overlap never close each other's.
                appCache = new AppDatabase(
                        getApplicationContext()
                );
                appCache.open();
            }
        };
        appCacheThread.execute();
        appCacheThread.shutdown();

    }

    /**
     * Reads the category field on Android 8.0 and later and the FLAG_IS_GAME bit below that; an
     * unknown package is not a game.
     */
    private boolean isGame(
            Context context,
            String packageName
    ) {
        try {
            PackageManager pm = context.getPackageManager();
            ApplicationInfo ai = pm.getApplicationInfo(
                    packageName,
                    0
            );
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                return ai.category == ApplicationInfo.CATEGORY_GAME;
            } else {
                return (ai.flags & ApplicationInfo.FLAG_IS_GAME) == ApplicationInfo.FLAG_IS_GAME;
            }
        } catch (
                PackageManager.NameNotFoundException
                        e
        ) {
            return false;
        }
    }

    /**
     * Each call reuses notification id 1, so the latest event replaces the previous text instead
     * of stacking. Tapping the notification opens ActivityLauncher.
     */
    private void showForegroundNotification(
            String title,
            String appLabel,
            String packageName
    ) {
        Intent intent = new Intent(getApplicationContext(), ActivityLauncher.class);
        // FLAG_IMMUTABLE is required for PendingIntents on Android 12 and later; request code 0
        // with the same intent yields the same PendingIntent on every call.
        PendingIntent pendingIntent = PendingIntent.getActivity(
                getApplicationContext(),
                0,
                intent,
                PendingIntent.FLAG_IMMUTABLE
        );
        NotificationCompat.Builder notification =
                new NotificationCompat.Builder(
                        getApplicationContext(),
                        "MyIntentService"
                )
                        .setContentTitle(title)
                        .setContentText(appLabel + " | " + packageName)
                        .setSmallIcon(NotificationIcons.smallIcon)
                        .setContentIntent(pendingIntent);

        // Calling startForeground again while already in the foreground only updates the
        // notification shown under id 1.
        startForeground(1, notification.build());
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Used only as a started service, so binding returns no binder.
        return null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Mirrors the registration made in onCreate.
        if (appReceiver != null) {
            unregisterReceiver(appReceiver);
        }
    }

    @Override
    public int onStartCommand(
            Intent intent,
            int flags,
            int startId
    ) {
        Log.d("MyIntentService", "onStartCommand");
        // Foregrounded again on each start command, with the same placeholder text as in onCreate.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            showForegroundNotification(
                    "Foreground Service Working",
                    "",
                    ""
            );
        }
        // START_STICKY asks the system to recreate the service after it is killed; the incoming
        // intent is never read, so a null one on restart is fine.
        return START_STICKY;
    }
}
