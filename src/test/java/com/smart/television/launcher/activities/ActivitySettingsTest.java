/*
 * Robolectric tests drive the settings activity's preference hub and its sub-screens through the
 * activity's NavController. They check which screen or activity each entry opens, that choices
 * land in AppSettings, and where back navigation leads. Each test gets a freshly built activity
 * from open(). Helpers idle the main looper before reading or clicking, so navigation and fragment
 * work queued by the previous click has run. Started activities are read one at a time from the
 * shadow application, so each check consumes the intent it inspects.
 */
package com.smart.television.launcher.activities;

import static com.smart.television.launcher.TestHost.click;
import static com.smart.television.launcher.TestHost.context;
import static com.smart.television.launcher.TestHost.find;
import static com.smart.television.launcher.TestHost.layout;
import static com.smart.television.launcher.TestHost.row;
import static com.smart.television.launcher.TestHost.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import androidx.navigation.NavController;
import androidx.navigation.Navigation;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.smart.television.launcher.R;
import com.smart.television.launcher.toolbox.AppSettings;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ActivitySettingsTest {
    /**
     * Rebuilt before every test; both fields refer to the same activity.
     */
    private ActivitySettings activity;
    private NavController nav;

    @Before
    public void open() {
        // setup() takes the activity through create, start and resume, so the nav host has its
        // first destination before the controller is fetched.
        activity = Robolectric.buildActivity(ActivitySettings.class).setup().get();
        nav = Navigation.findNavController(activity, R.id.nav_host_fragment);
    }

    /**
     * Idling first lets queued navigation finish; the texts are then read from the freshly
     * laid-out window of the current screen.
     */
    private List<String> shown() {
        shadowOf(Looper.getMainLooper()).idle();
        return texts(layout(activity));
    }

    private void choose(String entry) {
        // Called only for its side effect: the current screen must be drawn before its entry can
        // be found.
        shown();
        // The search covers the whole decor view, and the click goes to the row that holds the
        // matching text rather than to the text view itself.
        click(row(find(activity.getWindow().getDecorView(), entry)));
    }

    /** Picks an item of the list dialog that a ListPreference opens. */
    private static void pick(int item) {
        // The latest dialog is taken to be the appcompat dialog of the preference just chosen; the
        // item index is passed as both position and id.
        ListView list = ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        list.performItemClick(list.getChildAt(item), item, item);
        // Idling lets the new value be saved and the summary refreshed before the caller reads it.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String startedClass() {
        // Each call removes the intent it reads, so two calls in a row check two separate starts.
        return shadowOf((Application) context()).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void hubListsEntriesOpensScreensAndAsksBluetoothPermission() {
        // All seven hub entries must be present; their order is not checked.
        assertTrue(shown().containsAll(List.of("Widget Settings", "Bluetooth", "Wallpaper", "Locked Apps", "Card Count", "About", "Helpdesk")));
        choose("Wallpaper");
        assertEquals(ActivityWallpaper.class.getName(), startedClass());
        choose("Locked Apps");
        assertEquals(ActivityLocked.class.getName(), startedClass());

        // Bluetooth does not navigate at once: the hub stays current and asks for BLUETOOTH_SCAN.
        choose("Bluetooth");
        assertEquals(R.id.preference_settings, nav.getCurrentDestination().getId());
        assertEquals(Manifest.permission.BLUETOOTH_SCAN, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        // Request code 1 with a denial gives a toast and leaves the hub current.
        activity.onRequestPermissionsResult(1, new String[]{Manifest.permission.BLUETOOTH_SCAN}, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("No location access", ShadowToast.getTextOfLatestToast());
        shown();
        assertEquals(R.id.preference_settings, nav.getCurrentDestination().getId());
        // The same code with a grant gives a toast, and after idling the Bluetooth screen is
        // current.
        activity.onRequestPermissionsResult(1, new String[]{Manifest.permission.BLUETOOTH_SCAN}, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals("Thanks for permission", ShadowToast.getTextOfLatestToast());
        shown();
        assertEquals(R.id.preference_bluetooth, nav.getCurrentDestination().getId());
    }

    @Test
    public void cardCountIsSavedAndUsedByTheGrids() {
        choose("Card Count");
        // Item 3, the fourth entry, is the one that yields a count of 7.
        pick(3);
        assertTrue(shown().contains("Cards in a row : 7"));
        AppSettings settings = AppSettings.getSettings(context());
        settings.load();
        assertEquals(7, settings.getCardCounts());
        RecyclerView grid = Robolectric.buildActivity(ActivitySearch.class).setup().get().findViewById(R.id.recycler_view);
        // The search grid uses one column more than the saved count: 7 cards saved gives a span of
        // 8.
        assertEquals(8, ((GridLayoutManager) grid.getLayoutManager()).getSpanCount());
    }

    @Test
    public void widgetSettingsSaveEachChangeAndOfferRestart() {
        choose("Widget Settings");
        assertTrue(shown().containsAll(List.of("Widget Status : Enable", "Widget : Digital Clock", "Default Format : FULL")));
        // Clicking the switch flips the status to Disable, saves it, disables Date Format and
        // opens a restart prompt.
        choose("Widget");
        assertTrue(shown().contains("Widget Status : Disable"));
        AppSettings settings = AppSettings.getSettings(context());
        settings.load();
        assertFalse(settings.isWidgetList());
        assertFalse(find(activity.getWindow().getDecorView(), "Date Format").isEnabled());
        AlertDialog restart = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Need to restart !!!", shadowOf(restart).getTitle());
        // Positive only closes the prompt here; the same activity is used afterwards.
        click(restart.getButton(DialogInterface.BUTTON_POSITIVE));

        // Toggled back on so that Date Format can be chosen again; the prompt that follows is
        // closed the same way.
        choose("Widget");
        click(ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE));
        choose("Date Format");
        // Item 2 gives LONG, which is saved as that exact string.
        pick(2);
        assertTrue(shown().contains("Default Format : LONG"));
        settings.load();
        assertEquals("LONG", settings.getDateTime());
        // Negative on the restart prompt starts the launcher with CLEAR_TASK set and finishes
        // settings.
        click(ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE));
        Intent restarted = shadowOf((Application) context()).getNextStartedActivity();
        assertEquals(ActivityLauncher.class.getName(), restarted.getComponent().getClassName());
        assertTrue((restarted.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aboutShowsVersionAndOpensItsLink() {
        choose("About");
        assertTrue(shown().containsAll(List.of("Version Name", "1.0", "Version Code", "1")));
        // With activity checking on, nothing resolves the view intent, so the click leaves the
        // About screen in place.
        shadowOf((Application) context()).checkActivities(true);
        choose("Powered By");
        assertTrue(shown().contains("Powered By"));
        // With checking off, the start is recorded and its intent can be read back.
        shadowOf((Application) context()).checkActivities(false);
        choose("Powered By");
        Intent link = shadowOf((Application) context()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertEquals(Uri.parse("https://www.launcher-vendor.example"), link.getData());
    }

    @Test
    public void helpdeskOpensFeedback() {
        choose("Helpdesk");
        choose("Feedback");
        assertEquals(ActivityFeedback.class.getName(), startedClass());
    }

    @Test
    public void backFromEachScreenReturnsToItsEntryOfTheHubAndThenCloses() {
        // Each pair holds an entry's title and the preference_key the hub should carry after
        // returning from that entry.
        String[][] screens = {{"Widget Settings", "widget_settings_key"}, {"About", "about_version_key"}, {"Helpdesk", "help_support_key"}};
        for (String[] screen : screens) {
            choose(screen[0]);
            back();
            assertEquals(R.id.preference_settings, nav.getCurrentDestination().getId());
            assertEquals(screen[1], nav.getCurrentBackStackEntry().getArguments().getString("preference_key"));
            // The hub took the old one's place: no screen lies under it.
            assertNull(nav.getPreviousBackStackEntry());
        }
        // The granted result takes the activity straight to the Bluetooth screen, as in the hub
        // test.
        activity.onRequestPermissionsResult(1, new String[]{Manifest.permission.BLUETOOTH_SCAN}, new int[]{PackageManager.PERMISSION_GRANTED});
        shown();
        back();
        assertEquals("blue_settings_key", nav.getCurrentBackStackEntry().getArguments().getString("preference_key"));
        // With the hub as the only entry left, back finishes the activity.
        back();
        assertTrue(activity.isFinishing());
    }

    private void back() {
        // Routed through the dispatcher so the navigation host's callback handles it; shown() then
        // idles.
        activity.getOnBackPressedDispatcher().onBackPressed();
        shown();
    }
}
