/*
 * Robolectric tests of the home screen, covering how apps are sorted into sections, recently used
 * apps, TV banner mode, taps and long presses, the inputs, search and settings buttons, the clock
 * widget, wallpaper refresh and the package service. installApps registers three packages before
 * each test. start() builds the activity and waits until the asynchronous scan has drawn Notes.
 * Tests change state through AppSettings, the DBManager tables, usage stats or broadcasts, then
 * poll until the rebuilt sections show the change. TestHost helpers find a view by its text, and
 * row() walks up to the clickable card that holds it.
 */
package com.smart.television.launcher.activities;

import static com.smart.television.launcher.TestHost.click;
import static com.smart.television.launcher.TestHost.context;
import static com.smart.television.launcher.TestHost.find;
import static com.smart.television.launcher.TestHost.install;
import static com.smart.television.launcher.TestHost.layout;
import static com.smart.television.launcher.TestHost.row;
import static com.smart.television.launcher.TestHost.texts;
import static com.smart.television.launcher.TestHost.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.UiModeManager;
import android.app.usage.UsageStatsManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.res.Configuration;
import android.media.tv.TvContract;
import android.media.tv.TvInputInfo;
import android.net.Uri;
import android.text.SpannedString;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.smart.television.launcher.R;
import com.smart.television.launcher.TestHost;
import com.smart.television.launcher.database.DBManager;
import com.smart.television.launcher.services.MyPackageService;
import com.smart.television.launcher.toolbox.AppSettings;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowUsageStatsManager;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.DateFormat;
import java.util.Arrays;
import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class ActivityLauncherTest {
    /**
     * Kept so tests can pause and resume the activity; returning to the home screen triggers the
     * refreshes checked in several tests.
     */
    private ActivityController<ActivityLauncher> controller;
    private View root;

    @Before
    public void installApps() {
        install("com.example.notes", "Notes", 0, ApplicationInfo.CATEGORY_UNDEFINED);
        install("com.example.racer", "Racer", 0, ApplicationInfo.CATEGORY_GAME);
        // The system flag places TV Settings under System Apps. Notes lands in Installed Apps and
        // Racer, a game, in Gaming Apps.
        install("com.android.tvsettings", "TV Settings", ApplicationInfo.FLAG_SYSTEM, ApplicationInfo.CATEGORY_UNDEFINED, true);
    }

    private void start() {
        controller = Robolectric.buildActivity(ActivityLauncher.class).setup();
        root = controller.get().getWindow().getDecorView();
        // The scan runs off the main thread, so views are only usable once Notes has been drawn.
        waitUntil(() -> texts(layout(root)).contains("Notes"));
    }

    @Test
    public void startScansAppsIntoSectionsWithWidgetAndBanner() {
        // Usage must exist before start so the first scan already builds Recent Used.
        racerWasUsed();
        start();
        // System Apps can be drawn after Notes, so TV Settings is awaited separately.
        waitUntil(() -> texts(layout(root)).contains("TV Settings"));
        String shown = texts(root).toString();
        // Each section title is followed by its cards, in the order Recent Used, Installed,
        // Gaming, System. Racer appears twice because it is both recently used and a game.
        assertTrue(shown, shown.contains("Recent Used, Racer, Installed Apps, Notes, Gaming Apps, Racer, System Apps, TV Settings"));
        // With no saved choice, the date widget uses the FULL date format.
        assertTrue(shown, shown.contains(DateFormat.getDateInstance(DateFormat.FULL).format(new Date())));
        assertNotNull(root.findViewById(R.id.ad_view_banner));
        // A row spans the screen: five cards of a fifth of it each, less their margins.
        assertEquals(1920 / 5 - 8, row(find(root, "Notes")).getWidth());
        // All three scanned apps are stored in the database under ALL.
        assertEquals(3, new DBManager(context()).open().getApplications("ALL").size());
    }

    /**
     * Records one daily usage entry for Racer: first seen a minute ago, last used one second ago.
     */
    private void racerWasUsed() {
        UsageStatsManager usage = (UsageStatsManager) context().getSystemService(android.content.Context.USAGE_STATS_SERVICE);
        long now = System.currentTimeMillis();
        shadowOf(usage).addUsageStats(UsageStatsManager.INTERVAL_DAILY, ShadowUsageStatsManager.UsageStatsBuilder.newBuilder()
                .setPackageName("com.example.racer").setFirstTimeStamp(now - 60000).setLastTimeStamp(now - 1000).setLastTimeUsed(now - 1000).build());
    }

    @Test
    public void recentUsedFollowsUsageWhenHomeComesBack() {
        start();
        // Without usage data the Recent Used section is absent entirely.
        assertFalse(texts(root).contains("Recent Used"));
        racerWasUsed();
        // Usage added after start shows up only once the activity is paused and resumed, as when
        // the user comes back home.
        controller.pause().resume();
        waitUntil(() -> texts(layout(root)).contains("Recent Used"));
    }

    @Test
    public void onATvBannerAppsShowTheirBannerAndWidgetCanBeOff() {
        UiModeManager uiMode = (UiModeManager) context().getSystemService(android.content.Context.UI_MODE_SERVICE);
        // In television mode, cards show the app's banner instead of its icon and name.
        shadowOf(uiMode).setCurrentModeType(Configuration.UI_MODE_TYPE_TELEVISION);
        AppSettings settings = AppSettings.getSettings(context());
        settings.load();
        // With the widget turned off, the date view is not in the hierarchy at all, so
        // findViewById returns null rather than a hidden view.
        settings.setWidgetList(false);
        settings.save();
        controller = Robolectric.buildActivity(ActivityLauncher.class).setup();
        root = controller.get().getWindow().getDecorView();
        waitUntil(() -> texts(layout(root)).contains("System Apps"));
        // TV Settings is the only system app, so it is the first card under System Apps. Its name
        // is hidden and its background image is set.
        View banner = cards("System Apps").getChildAt(0);
        assertEquals(View.GONE, banner.findViewById(R.id.tv_app_name).getVisibility());
        assertNotNull(((ImageView) banner.findViewById(R.id.app_background)).getDrawable());
        // Notes still shows its icon, unlike the banner card above.
        assertEquals(View.VISIBLE, card("Installed Apps", "Notes").findViewById(R.id.app_icon).getVisibility());
        assertNull(root.findViewById(R.id.tv_date));
    }

    @Test
    public void tapOpensLeanbackOrLaunchIntentOrStore() {
        start();
        Application app = (Application) context();
        // The system app's launch intent carries the leanback launcher category. Notes is started
        // through its package's own launch intent.
        row(find(root, "TV Settings")).performClick();
        Intent tv = shadowOf(app).getNextStartedActivity();
        assertTrue(tv.hasCategory(Intent.CATEGORY_LEANBACK_LAUNCHER));
        row(find(root, "Notes")).performClick();
        assertEquals("com.example.notes", shadowOf(app).getNextStartedActivity().getComponent().getPackageName());

        // A stored app that is no longer installed has no launch intent: its store page opens.
        TestHost.store("com.example.gone", "Gone", "SYSTEM");
        // The launcher's "updated" broadcast makes the activity reload its sections from the
        // database without rescanning.
        context().sendBroadcast(new Intent("com.smart.television.launcher.updated"));
        // System Apps now has two cards: the stored-only entry at index 0, then TV Settings.
        waitUntil(() -> cards("System Apps").getChildCount() == 2);
        cards("System Apps").getChildAt(0).performClick();
        assertEquals(Uri.parse("market://details?id=com.example.gone"), shadowOf(app).getNextStartedActivity().getData());
    }

    /** The grid of cards under a section's title. */
    private ViewGroup cards(String section) {
        // A section's title and its recycler share a parent, so the grid is found through the
        // title's parent.
        return ((View) find(layout(root), section).getParent()).findViewById(R.id.recycler_view);
    }

    private View card(String section, String app) {
        return row(find(cards(section), app));
    }

    @Test
    public void longPressAddsAndRemovesFavoriteAndLocks() {
        // A second game keeps Gaming Apps non-empty after Racer is locked, so a card remains there
        // to click.
        install("com.example.speedway", "Speedway", 0, ApplicationInfo.CATEGORY_GAME);
        racerWasUsed();
        start();
        // Adding a favorite asks no confirmation. Notes was the only card under Installed Apps, so
        // moving it to Favorite Apps removes that section.
        row(find(root, "Notes")).performLongClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.layout_favorite).performClick();
        assertEquals("Added to favorites", ShadowToast.getTextOfLatestToast());
        waitUntil(() -> texts(layout(root)).contains("Favorite Apps"));
        assertFalse(texts(root).contains("Installed Apps"));

        card("Favorite Apps", "Notes").performLongClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.layout_favorite).performClick();
        // Removing a favorite, unlike adding one, first asks for confirmation in an androidx
        // dialog.
        androidx.appcompat.app.AlertDialog confirm = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
        click(confirm.getButton(android.content.DialogInterface.BUTTON_POSITIVE));
        assertEquals("Removed from favorites", ShadowToast.getTextOfLatestToast());
        waitUntil(() -> texts(layout(root)).contains("Installed Apps") && !texts(root).contains("Favorite Apps"));

        card("Gaming Apps", "Racer").performLongClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.layout_hidden).performClick();
        assertEquals("Added to locked", ShadowToast.getTextOfLatestToast());
        // The locked app is stored under LOCKED.
        assertEquals("com.example.racer", new DBManager(context()).open().getApplications("LOCKED").get(0).getAppPackage());
        // The lists are rebuilt: the locked app leaves Recent Used too, and the next card opens its own app.
        waitUntil(() -> !texts(layout(root)).contains("Recent Used"));
        // Racer no longer appears in any section.
        assertFalse(texts(root).contains("Racer"));
        card("Gaming Apps", "Speedway").performClick();
        assertEquals("com.example.speedway", shadowOf((Application) context()).getNextStartedActivity().getComponent().getPackageName());
    }

    @Test
    public void buttonsOpenInputsSearchAndSettings() throws Exception {
        // One hardware HDMI input and one tuner input. The sheet lists them in this order.
        TestHost.tvInputs(TestHost.tvInput("com.example.tuner/.InputService/HW1", "HDMI 1", TvInputInfo.TYPE_HDMI),
                TestHost.tvInput("com.example.tuner/.InputService", "Antenna", TvInputInfo.TYPE_TUNER));
        start();
        Application app = (Application) context();
        root.findViewById(R.id.img_btn_inputs).performClick();
        View sheet = layout(ShadowDialog.getLatestDialog().getWindow().getDecorView());
        assertEquals(Arrays.asList("HDMI 1", "Antenna"), texts(sheet));
        click(row(find(sheet, "HDMI 1")));
        // Nothing can handle the HDMI input's intent, so the activity shows an error toast instead
        // of crashing.
        assertEquals("Error, Try later", ShadowToast.getTextOfLatestToast());

        // Registers an activity that handles VIEW intents for content URIs, so the tuner's channel
        // intent can resolve.
        ComponentName tv = new ComponentName("com.example.tuner", "com.example.tuner.Channels");
        shadowOf(context().getPackageManager()).addActivityIfNotPresent(tv);
        IntentFilter channels = new IntentFilter(Intent.ACTION_VIEW);
        channels.addCategory(Intent.CATEGORY_DEFAULT);
        channels.addDataScheme("content");
        shadowOf(context().getPackageManager()).addIntentFilterForActivity(tv, channels);
        click(row(find(sheet, "Antenna")));
        // Choosing a tuner opens the channels URI built from that input's id.
        assertEquals(TvContract.buildChannelsUriForInput("com.example.tuner/.InputService"), shadowOf(app).getNextStartedActivity().getData());

        root.findViewById(R.id.img_btn_search).performClick();
        assertEquals(ActivitySearch.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        root.findViewById(R.id.img_btn_settings).performClick();
        assertEquals(ActivitySettings.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void widgetShowsDateInChosenFormatAndChangesClock() {
        AppSettings settings = AppSettings.getSettings(context());
        settings.load();
        // SHORT is applied to the widget's date in place of the default FULL format.
        settings.setDateTime("SHORT");
        settings.save();
        start();
        assertTrue(texts(root).contains(DateFormat.getDateInstance(DateFormat.SHORT).format(new Date())));
        // The digital clock is shown until another type is chosen.
        assertEquals(View.VISIBLE, root.findViewById(R.id.clock_digital).getVisibility());

        click(root.findViewById(R.id.layout_clocks));
        android.app.AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Change Clock", shadowOf(dialog).getTitle());
        // Item 1 is the analog clock. The positive button applies it, swaps which clock view is
        // visible and saves ANALOG in settings.
        shadowOf(dialog).clickOnItem(1);
        click(dialog.getButton(android.content.DialogInterface.BUTTON_POSITIVE));
        assertEquals(View.VISIBLE, root.findViewById(R.id.clock_analog).getVisibility());
        assertEquals(View.GONE, root.findViewById(R.id.clock_digital).getVisibility());
        settings.load();
        assertEquals("ANALOG", settings.getWidgetType());
    }

    @Test
    public void wallpaperIsAppliedAgainWhenTheWallpaperScreenAsks() throws Exception {
        start();
        View layout = root.findViewById(R.id.layout);
        assertEquals(R.drawable.wallpaper, shadowOf(layout.getBackground()).getCreatedFromResId());

        // The image goes in the app's files folder, the place the wallpaper screen would save a
        // picked image.
        File picture = new File(context().getFilesDir(), "picked.png");
        Files.copy(Paths.get("src/main/res/drawable/ic_action_wallpaper.png"), picture.toPath());
        AppSettings settings = AppSettings.getSettings(context());
        settings.load();
        settings.setWallpaperPath(picture.getPath());
        settings.setGalleryImage(true);
        // The refresh flag is what the resumed activity checks. It reapplies the wallpaper and
        // then clears the flag, as the final assert shows.
        settings.setRefreshApps(true);
        settings.save();
        controller.pause().resume();
        // The gallery image is decoded asynchronously, so the test polls until the background is
        // no longer the bundled resource.
        waitUntil(() -> shadowOf(layout.getBackground()).getCreatedFromResId() != R.drawable.wallpaper);
        assertEquals(48, layout.getBackground().getIntrinsicWidth());
        settings.load();
        assertFalse(settings.isRefreshApps());
    }

    @Test
    public void packageServiceStoresAddedAppAndHomeReloads() {
        start();
        Application app = (Application) context();
        // The activity starts MyPackageService when it is created. Robolectric only records the
        // start, so the test runs the service itself.
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(MyPackageService.class.getName(), service.getComponent().getClassName());
        // Running create and onStartCommand by hand lets the service handle the package broadcasts
        // sent below.
        Robolectric.buildService(MyPackageService.class, service).create().startCommand(0, 1);

        // An app installed while no service listened, whose name the added one extends.
        install("com.example.mus", "Mus", 0, ApplicationInfo.CATEGORY_UNDEFINED);
        install("com.example.music", "Music", 0, ApplicationInfo.CATEGORY_UNDEFINED);
        // The label is set on the package's stored info, so Music is read as its name.
        shadowOf(context().getPackageManager()).getInternalMutablePackageInfo("com.example.music").applicationInfo.nonLocalizedLabel = new SpannedString("Music");
        context().sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.music")));
        waitUntil(() -> texts(layout(root)).contains("Music"));
        // texts returns a list, so contains is an exact match and Music does not count as Mus.
        // Mus, installed with no broadcast, was never added.
        assertFalse(texts(root).contains("Mus"));
        // After storing the added app, the service sends the launcher's "installed" broadcast.
        assertTrue(shadowOf(app).getBroadcastIntents().stream().anyMatch(i -> "com.smart.television.launcher.installed".equals(i.getAction())));

        context().sendBroadcast(new Intent(Intent.ACTION_PACKAGE_REPLACED, Uri.parse("package:com.example.music")));
        // A replaced package produces the launcher's "replaced" broadcast.
        waitUntil(() -> shadowOf(app).getBroadcastIntents().stream().anyMatch(i -> "com.smart.television.launcher.replaced".equals(i.getAction())));
    }
}
