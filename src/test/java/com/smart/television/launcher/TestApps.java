package com.smart.television.launcher;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import androidx.test.core.app.ApplicationProvider;

import com.smart.television.launcher.database.DBManager;
import com.smart.television.launcher.models.ItemAppDetails;

/** Installs apps on Robolectric's host, the way a device holds them. */
public final class TestApps {
    private TestApps() {
    }

    public static Context context() {
        return ApplicationProvider.getApplicationContext();
    }

    /** An app with a launcher activity; flags such as ApplicationInfo.FLAG_SYSTEM, category such as CATEGORY_GAME. */
    public static void install(String packageName, String label, int flags, int category) {
        PackageManager pm = context().getPackageManager();
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.nonLocalizedLabel = label;
        info.applicationInfo.flags = flags;
        info.applicationInfo.category = category;
        info.applicationInfo.enabled = true;
        shadowOf(pm).installPackage(info);
        ComponentName main = new ComponentName(packageName, packageName + ".Main");
        shadowOf(pm).addActivityIfNotPresent(main);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(pm).addIntentFilterForActivity(main, filter);
    }

    /** A database row as the first scan stores it; category is INSTALL, SYSTEM or GAME. */
    public static void store(String packageName, String label, String category) {
        ItemAppDetails app = new ItemAppDetails();
        app.setAppName(label);
        app.setAppPackage(packageName);
        app.setInstallApp(category.equals("INSTALL") ? "TRUE" : "FALSE");
        app.setSystemApp(category.equals("SYSTEM") ? "TRUE" : "FALSE");
        app.setGameApp(category.equals("GAME") ? "TRUE" : "FALSE");
        app.setFavoriteApp("FALSE");
        app.setLockedApp("FALSE");
        app.setBannerDrawable("FALSE");
        DBManager db = new DBManager(context()).open();
        db.insert_app(app);
        db.close();
    }
}
