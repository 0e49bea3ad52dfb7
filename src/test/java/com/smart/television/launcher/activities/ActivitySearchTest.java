/*
 * Robolectric tests of the search screen, covering listing, text filtering, category chips,
 * launching on tap and the long-press sheet. storeApps installs four packages and stores each
 * under a category, with Secret under LOCKED. The activity builds its list from the database and
 * leaves the locked app out of every listing shown. shows() polls until the visible names equal
 * the expected list exactly, in order, because filtering and reloading update the list
 * asynchronously.
 */
package com.smart.television.launcher.activities;

import static com.smart.television.launcher.TestHost.click;
import static com.smart.television.launcher.TestHost.context;
import static com.smart.television.launcher.TestHost.find;
import static com.smart.television.launcher.TestHost.install;
import static com.smart.television.launcher.TestHost.layout;
import static com.smart.television.launcher.TestHost.row;
import static com.smart.television.launcher.TestHost.store;
import static com.smart.television.launcher.TestHost.texts;
import static com.smart.television.launcher.TestHost.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.DialogInterface;
import android.content.pm.ApplicationInfo;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.chip.Chip;
import com.smart.television.launcher.R;
import com.smart.television.launcher.database.DBManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ActivitySearchTest {
    private ActivitySearch activity;
    private View root;

    @Before
    public void storeApps() {
        install("com.example.notes", "Notes", 0, ApplicationInfo.CATEGORY_UNDEFINED);
        install("com.example.racer", "Racer", 0, ApplicationInfo.CATEGORY_GAME);
        install("com.android.tvsettings", "TV Settings", ApplicationInfo.FLAG_SYSTEM, ApplicationInfo.CATEGORY_UNDEFINED);
        install("com.example.secret", "Secret", 0, ApplicationInfo.CATEGORY_UNDEFINED);
        store("com.example.notes", "Notes", "INSTALL");
        store("com.example.racer", "Racer", "GAME");
        store("com.android.tvsettings", "TV Settings", "SYSTEM");
        // Secret is stored only as locked, so it is absent from every list checked below.
        store("com.example.secret", "Secret", "LOCKED");
    }

    private void start() {
        activity = Robolectric.buildActivity(ActivitySearch.class).setup().get();
        root = layout(activity);
    }

    private RecyclerView list() {
        return root.findViewById(R.id.recycler_view);
    }

    private void shows(String... apps) {
        List<String> expected = Arrays.asList(apps);
        // List equality checks order and count, so an extra or reordered row fails.
        waitUntil(() -> texts(layout(list())).equals(expected));
    }

    @Test
    public void listsUnlockedAppsOneColumnWiderThanCardCount() {
        start();
        shows("Notes", "Racer", "TV Settings");
        // Six columns, one more than the five cards per row on the home screen.
        assertEquals(6, ((GridLayoutManager) list().getLayoutManager()).getSpanCount());
        assertEquals(View.GONE, root.findViewById(R.id.empty_view).getVisibility());
        assertEquals(R.drawable.wallpaper, shadowOf(root.findViewById(R.id.layout).getBackground()).getCreatedFromResId());

        DBManager db = new DBManager(context()).open();
        // After the table is emptied, reload() shows the empty view and hides the list.
        db.delete_all_app();
        db.close();
        activity.reload();
        assertEquals(View.VISIBLE, root.findViewById(R.id.empty_view).getVisibility());
        assertEquals(View.GONE, list().getVisibility());
    }

    @Test
    public void typedTextFiltersByNameOrPackageAndResetsChips() {
        start();
        // The Games chip narrows the list to the app stored under GAME.
        click(find(root, "Games"));
        shows("Racer");
        ((EditText) root.findViewById(R.id.edit_search)).setText("NOTES");
        // Typing NOTES matches Notes regardless of case and resets the chip selection to All.
        shows("Notes");
        assertTrue(((Chip) root.findViewById(R.id.chipALL)).isChecked());
        ((EditText) root.findViewById(R.id.edit_search)).setText("android");
        // "android" matches no name, only the package com.android.tvsettings, so packages are
        // searched too.
        shows("TV Settings");
    }

    @Test
    public void chipsFilterByCategoryAgainAfterReload() {
        start();
        click(find(root, "Systems"));
        shows("TV Settings");
        // After reload, the selected chip's filter is applied again rather than showing every app.
        activity.reload();
        shows("TV Settings");
        click(find(root, "Installed"));
        shows("Notes");
        click(find(root, "All Apps"));
        shows("Notes", "Racer", "TV Settings");
    }

    @Test
    public void tapOpensAppAndLongPressSheetChangesTheList() {
        start();
        shows("Notes", "Racer", "TV Settings");
        click(row(find(list(), "Racer")));
        assertEquals("com.example.racer", shadowOf((Application) context()).getNextStartedActivity().getComponent().getPackageName());

        row(find(list(), "Notes")).performLongClick();
        // Adding a favorite from the sheet needs no confirmation. The Favorites chip then lists
        // it.
        click(ShadowDialog.getLatestDialog().findViewById(R.id.layout_favorite));
        assertEquals("Added to favorites", ShadowToast.getTextOfLatestToast());
        click(find(root, "Favorites"));
        shows("Notes");

        click(find(root, "All Apps"));
        shows("Notes", "Racer", "TV Settings");
        row(find(list(), "Racer")).performLongClick();
        click(ShadowDialog.getLatestDialog().findViewById(R.id.layout_hidden));
        assertEquals("Added to locked", ShadowToast.getTextOfLatestToast());
        // Locking Racer removes it from the list straight away.
        shows("Notes", "TV Settings");

        // A filter that ends while the confirmation is open moves the rows; the pressed app is still the one changed.
        row(find(list(), "Notes")).performLongClick();
        click(ShadowDialog.getLatestDialog().findViewById(R.id.layout_favorite));
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        // The chip changes the rows while the confirmation is still open, so the pressed row's
        // position no longer points at Notes.
        click(find(root, "Systems"));
        shows("TV Settings");
        click(confirm.getButton(DialogInterface.BUTTON_POSITIVE));
        assertEquals("Removed from favorites", ShadowToast.getTextOfLatestToast());
        // The FAVORITE table is empty, so Notes was the app removed even though the rows had
        // moved.
        assertTrue(new DBManager(context()).open().getApplications("FAVORITE").isEmpty());
        shows("TV Settings");
    }
}
