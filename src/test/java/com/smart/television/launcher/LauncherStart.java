/*
 * Launches the app the way a TV home screen would and reports what its first screen shows. It
 * installs four fake apps, resolves the package's own leanback launcher activity and drives it to
 * the resumed state. It then waits for the list to show the system app, prints the visible texts
 * and draws the window into a PNG.
 */
package com.smart.television.launcher;

import static com.smart.television.launcher.TestHost.install;
import static com.smart.television.launcher.TestHost.layout;
import static com.smart.television.launcher.TestHost.texts;
import static com.smart.television.launcher.TestHost.waitUntil;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.io.OutputStream;

/**
 * The README's start: `mvn -B test -Dtest=LauncherStart`. Launches the app from its launcher
 * intent on a host with a few apps, prints what the home screen shows and saves a screenshot to
 * target/launcher.png. Not part of the test run.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LauncherStart {

    @Test
    public void start() throws Exception {
        install("com.example.notes", "Notes", 0, ApplicationInfo.CATEGORY_UNDEFINED);
        install("com.example.video", "Video Player", 0, ApplicationInfo.CATEGORY_UNDEFINED);
        install("com.example.racer", "Racer", 0, ApplicationInfo.CATEGORY_GAME);
        // The five-argument form installs a leanback app with a banner, flagged as a system app.
        install("com.android.tvsettings", "TV Settings", ApplicationInfo.FLAG_SYSTEM, ApplicationInfo.CATEGORY_UNDEFINED, true);

        // A TV is driven by its remote, not by touch: one view holds the focus.
        InstrumentationRegistry.getInstrumentation().setInTouchMode(false);
        // Setting the package limits resolution to this app's activity, whichever one the manifest
        // marks as the leanback launcher.
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LEANBACK_LAUNCHER)
                .setPackage(TestHost.context().getPackageName());
        ResolveInfo home = TestHost.context().getPackageManager().resolveActivity(launcher, 0);
        launcher.setClassName(home.activityInfo.packageName, home.activityInfo.name);
        @SuppressWarnings("unchecked")
        Class<? extends Activity> activityClass = (Class<? extends Activity>) Class.forName(home.activityInfo.name);
        // setup() runs create, start and resume and makes the activity visible.
        Activity activity = Robolectric.buildActivity(activityClass, launcher).setup().get();
        View root = activity.getWindow().getDecorView();
        // The app list fills only after a background scan, so the test waits until the laid-out
        // screen shows the last installed app.
        waitUntil(() -> texts(layout(root)).contains("TV Settings"));

        System.out.println("Home screen of " + home.activityInfo.name + ":");
        for (String text : texts(root)) {
            if (!text.isEmpty()) System.out.println("  " + text);
        }
        // The size is the 1920 by 2160 that layout() gave the window, and native graphics mode
        // makes draw() produce real pixels.
        Bitmap screenshot = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(screenshot));
        try (OutputStream out = new FileOutputStream("target/launcher.png")) {
            screenshot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: target/launcher.png");
    }
}
