/*
 * Runs as a foreground service that listens for package add, change and replace broadcasts while
 * it is alive and reacts to each one. onCreate posts the ongoing notification, then builds the
 * receiver and registers it with a filter on the package data scheme; onDestroy unregisters it.
 * For an added package, loadApplication opens a DBManager and runs a background task that finds
 * that package among the installed ones. It classifies the package as favorite, locked, game,
 * system or installed from database lists and PackageManager flags, and stores it if it is not
 * already there. The task then closes the database and broadcasts a refresh action. Change and
 * replace events only show a notification and a toast and send their own refresh broadcast.
 */
package com.smart.television.launcher.services;

import android.app.Notification;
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

import androidx.core.app.NotificationCompat;

import com.smart.television.launcher.MyExecutorTasks;
import com.smart.television.launcher.R;
import com.smart.television.launcher.activities.ActivityLauncher;
import com.smart.television.launcher.database.DBManager;
import com.smart.television.launcher.models.ItemAppDetails;

import java.util.List;

public class MyPackageService extends Service {

    private static final String TAG = "MyPackageService";

    /**
     * Created and registered in onCreate; set back to null after unregistering so a second pass
     * through onDestroy skips the unregister call.
     */
    private BroadcastReceiver receiver;
    private IntentFilter intentFilter;

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means clients cannot bind; the service runs only through start requests.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        Log.d(TAG, "onCreate Service");

        // Posted before the receiver is registered so the service is in the foreground right after
        // creation; later calls reuse notification id 101 and replace this one.
        showNotification("Foreground Service Working", "", "");

        // Create a new receiver that handles receiving broadcasts
        receiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                // Get package name of app
                Uri mUri = intent.getData();
                // Package broadcasts carry a package: URI whose scheme-specific part is the
                // package name, e.g. package:com.example.app gives com.example.app; with no data
                // the name stays null.
                String packageName = (mUri != null) ? mUri.getSchemeSpecificPart() : null;
                // Resolved once before the switch so every branch shows the same label; a package
                // that cannot be looked up shows "Unknown".
                String applicationName = getApplicationName(packageName);

                // Create a new local intent that handles sending broadcasts
                Intent broadcast = new Intent();

                // Only the three actions added to the filter reach here; any other action matches
                // no case and does nothing.
                switch (intent.getAction()) {
                    case Intent.ACTION_PACKAGE_ADDED:
                        // Install (Add) Package
                        loadApplication(getApplicationContext(), packageName, applicationName);
                        showNotification("New App Installing", applicationName, packageName);
                        Toast.makeText(context, applicationName + " App Installing", Toast.LENGTH_LONG).show();
                        Log.d("AppReceiver", "App Added : " + packageName);
                        break;
                    case Intent.ACTION_PACKAGE_CHANGED:
                        // Update Package
                        showNotification("App Updated", applicationName, packageName);
                        Toast.makeText(context, applicationName + " App Updated", Toast.LENGTH_LONG).show();
                        Log.d("AppReceiver", "App Updated : " + packageName);
                        broadcast.setAction("com.smart.television.launcher.updated");
                        sendBroadcast(broadcast);
                        break;
                    case Intent.ACTION_PACKAGE_REPLACED:
                        // Replace Package
                        showNotification("App Replaced", applicationName, packageName);
                        Toast.makeText(context, applicationName + " App Replaced", Toast.LENGTH_LONG).show();
                        Log.d("AppReceiver", "App Replaced : " + packageName);
                        broadcast.setAction("com.smart.television.launcher.replaced");
                        sendBroadcast(broadcast);
                        break;
                }
            }
        };

        intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_PACKAGE_ADDED);
        intentFilter.addAction(Intent.ACTION_PACKAGE_CHANGED);
        intentFilter.addAction(Intent.ACTION_PACKAGE_REPLACED);
        // The data scheme is needed because package broadcasts carry a package: URI, and a filter
        // with these actions but no scheme would not match them.
        intentFilter.addDataScheme("package");

        // Register the BroadcastReceiver
        registerReceiver(receiver, intentFilter);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // unregisterReceiver throws IllegalArgumentException for a receiver that is not
        // registered; it is caught and printed so that destruction continues.
        try {
            if (receiver != null) {
                // Unregister the BroadcastReceiver
                unregisterReceiver(receiver);
                receiver = null;
            }
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.d(TAG, "onStart Service");

        // Each start request reposts the foreground notification with an empty name and package,
        // so its text reads " | ".
        showNotification("Foreground Service Working", "", "");

        // START_STICKY asks the system to recreate the service after it is killed, which runs
        // onCreate again and registers a new receiver.
        return START_STICKY;
    }

    private void createNotificationChannel() {
        // Notification channels exist only from Android O; on older versions the builder's channel
        // id is ignored.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // The id matches the one given to NotificationCompat.Builder in showNotification;
            // creating a channel that already exists changes nothing, so this can run before every
            // notification.
            NotificationChannel notificationChannel =
                    new NotificationChannel("MyPackageService", "Launcher Foreground Service",
                            NotificationManager.IMPORTANCE_DEFAULT);
            NotificationManager notificationManager = getSystemService(NotificationManager.class);
            notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
            notificationManager.createNotificationChannel(notificationChannel);
        }
    }

    /**
     * Tries the PackageManager label first, then applicationInfo.name, then either the
     * non-localized label or the label resource resolved with this app's context; a package that
     * is not found keeps the default "Unknown".
     */
    private String getApplicationName(String packageName) {
        String appName = "Unknown";
        try {
            Context context = getApplicationContext();
            PackageManager packageManager = context.getPackageManager();
            ApplicationInfo applicationInfo = packageManager.getApplicationInfo(packageName, PackageManager.GET_META_DATA);
            appName = packageManager.getApplicationLabel(applicationInfo).toString();
            if (appName == null || appName.isEmpty()) {
                appName = applicationInfo.name;
            }
            if (appName != null && !appName.isEmpty()) {
                return appName;
            } else {
                if (applicationInfo.labelRes == 0) {
                    return applicationInfo.nonLocalizedLabel.toString();
                } else {
                    return context.getString(applicationInfo.labelRes);
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return appName;
    }

    /**
     * Linear scan over every stored application comparing package names exactly; entries with a
     * null or empty package are skipped, and a null or empty list gives false.
     */
    private boolean checkDatabaseItem(final String packageName, final DBManager dbManager) {
        // Loads all Application items from database
        final List<ItemAppDetails> applicationList = dbManager.loadApplications();
        if (applicationList != null && !applicationList.isEmpty()) {
            for (final ItemAppDetails item : applicationList) {
                if (item.getAppPackage() != null && !item.getAppPackage().isEmpty() &&
                        item.getAppPackage().contentEquals(packageName)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Same exact-match scan as checkDatabaseItem, limited to the list DBManager returns for the
     * FAVORITE key.
     */
    private boolean checkFavoritesItem(final String packageName, final DBManager dbManager) {
        // Loads favorite Application items from database
        final List<ItemAppDetails> applicationList = dbManager.getApplications("FAVORITE");
        if (applicationList != null && !applicationList.isEmpty()) {
            for (final ItemAppDetails item : applicationList) {
                if (item.getAppPackage() != null && !item.getAppPackage().isEmpty() &&
                        item.getAppPackage().contentEquals(packageName)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Same exact-match scan as checkDatabaseItem, limited to the list DBManager returns for the
     * LOCKED key.
     */
    private boolean checkLockedItem(final String packageName, final DBManager dbManager) {
        // Loads locked Application items from database
        final List<ItemAppDetails> applicationList = dbManager.getApplications("LOCKED");
        if (applicationList != null && !applicationList.isEmpty()) {
            for (final ItemAppDetails item : applicationList) {
                if (item.getAppPackage() != null && !item.getAppPackage().isEmpty() &&
                        item.getAppPackage().contentEquals(packageName)) {
                    return true;
                }
            }
        }
        return false;
    }

    private boolean isSystemPackage(final Context context, String packageName) {
        try {
            final PackageManager packageManager = context.getPackageManager();
            ApplicationInfo appInfo = packageManager.getApplicationInfo(packageName, 0);
            // Counts both preinstalled apps and updated preinstalled apps as system; e.g. flags
            // with only FLAG_UPDATED_SYSTEM_APP set still give true.
            return (appInfo.flags & (ApplicationInfo.FLAG_SYSTEM | ApplicationInfo.FLAG_UPDATED_SYSTEM_APP)) != 0;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Presence is decided only by whether getPackageInfo throws NameNotFoundException.
     */
    private boolean isPackageInstalled(String packageName, PackageManager packageManager) {
        try {
            packageManager.getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    private void loadApplication(final Context context, final String pkgName, final String nameApp) {
        // Created here, opened in onPreExecute, used in doInBackground and closed in
        // onPostExecute, so all database work for one added package goes through one instance.
        final DBManager dbManager = new DBManager(getApplicationContext());

        new MyExecutorTasks() {
            @Override
            public void onPreExecute() {
                // Open DB
                dbManager.open();
            }

            @Override
            public void doInBackground() {
                final PackageManager packageManager = context.getPackageManager();
                // Every installed package is fetched and the loop filters them, so only the entry
                // whose name equals pkgName is classified and stored.
                final List<PackageInfo> pkgAppsList = packageManager.getInstalledPackages(
                        PackageManager.GET_ACTIVITIES | PackageManager.GET_META_DATA | PackageManager.GET_PERMISSIONS);
                for (int i = 0; i < pkgAppsList.size(); i++) {
                    final PackageInfo packageInfo = pkgAppsList.get(i);
                    final String applicationName = packageInfo.applicationInfo.loadLabel(packageManager).toString();
                    final String packageName = packageInfo.applicationInfo.packageName;
                    final String activityName = packageInfo.applicationInfo.className;
                    // Only the affected package, and only if it can be launched
                    if (pkgName != null && !pkgName.isEmpty() && pkgName.contentEquals(packageName)
                            && (packageManager.getLaunchIntentForPackage(packageName) != null
                            || packageManager.getLeanbackLaunchIntentForPackage(packageName) != null)) {
                        final Drawable banner = packageInfo.applicationInfo.loadBanner(packageManager);
                        final ItemAppDetails itemApp = new ItemAppDetails();
                        itemApp.setAppName(applicationName);
                        itemApp.setAppPackage(packageName);
                        itemApp.setAppActivity(activityName);
                        // Precedence is favorite, then locked, then system (split into game or
                        // system), then game or installed for user apps, and each path sets
                        // exactly one category to TRUE; e.g. a user-installed game in neither list
                        // gets gameApp TRUE and installApp, systemApp, lockedApp and favoriteApp
                        // FALSE.
                        if (checkFavoritesItem(packageName, dbManager)) {
                            itemApp.setFavoriteApp("TRUE");
                            itemApp.setInstallApp("FALSE");
                            itemApp.setSystemApp("FALSE");
                            itemApp.setGameApp("FALSE");
                            itemApp.setLockedApp("FALSE");
                        } else {
                            if (checkLockedItem(packageName, dbManager)) {
                                itemApp.setLockedApp("TRUE");
                                itemApp.setInstallApp("FALSE");
                                itemApp.setSystemApp("FALSE");
                                itemApp.setGameApp("FALSE");
                            } else if (isSystemPackage(context, packageName)) {
                                if (packageIsGame(context, packageName)) {
                                    itemApp.setGameApp("TRUE");
                                    itemApp.setInstallApp("FALSE");
                                    itemApp.setSystemApp("FALSE");
                                    itemApp.setLockedApp("FALSE");
                                } else {
                                    itemApp.setSystemApp("TRUE");
                                    itemApp.setInstallApp("FALSE");
                                    itemApp.setLockedApp("FALSE");
                                    itemApp.setGameApp("FALSE");
                                }
                            } else {
                                if (packageIsGame(context, packageName)) {
                                    itemApp.setGameApp("TRUE");
                                    itemApp.setInstallApp("FALSE");
                                } else {
                                    itemApp.setInstallApp("TRUE");
                                    itemApp.setGameApp("FALSE");
                                }
                                itemApp.setSystemApp("FALSE");
                                itemApp.setLockedApp("FALSE");
                            }
                            itemApp.setFavoriteApp("FALSE");
                        }
                        // Only whether a banner exists is recorded, as the string TRUE or FALSE;
                        // the Drawable itself is not passed to the item.
                        if (banner != null) {
                            itemApp.setBannerDrawable("TRUE");
                        } else {
                            itemApp.setBannerDrawable("FALSE");
                        }
                        // Insert to DB
                        if (!checkDatabaseItem(packageName, dbManager) && !packageName.contentEquals("com.smart.television.launcher")) {
                            dbManager.insert_app(itemApp);
                        }
                    }
                }
            }

            @Override
            public void onPostExecute() {
                // Close DB
                dbManager.close();
                // Notify Intent
                Intent refreshIntent = new Intent();
                // Sent after the database is closed, so screens that reload on this action read
                // the row doInBackground just inserted.
                refreshIntent.setAction("com.smart.television.launcher.installed");
                sendBroadcast(refreshIntent);
                // Stop Thread
                shutdown();
            }
        }.execute();
    }

    private boolean packageIsGame(final Context context, final String packageName) {
        try {
            ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(packageName, 0);
            // From Android O the category field decides; before that the FLAG_IS_GAME bit is
            // tested. A package that is not found counts as not a game.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                return appInfo.category == ApplicationInfo.CATEGORY_GAME;
            } else {
                return (appInfo.flags & ApplicationInfo.FLAG_IS_GAME) == ApplicationInfo.FLAG_IS_GAME;
            }
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    private void showNotification(final String title, final String applicationName, final String packageName) {
        // Every call builds a new notification and posts it through startForeground under the same
        // id 101, so each event replaces the previous text instead of adding a new entry; the text
        // is "name | package".
        createNotificationChannel();
        Intent notificationIntent = new Intent(getApplicationContext(), ActivityLauncher.class);
        // Tapping the notification opens ActivityLauncher; the PendingIntent is immutable, since
        // newer Android versions require a mutability flag.
        PendingIntent pendingIntent = PendingIntent.getActivity(getApplicationContext(),
                0, notificationIntent, PendingIntent.FLAG_IMMUTABLE);
        Notification notification = new NotificationCompat.Builder(getApplicationContext(), "MyPackageService")
                .setContentTitle(title)
                .setContentText(applicationName + " | " + packageName)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentIntent(pendingIntent)
                .build();
        startForeground(101, notification);
    }
}
