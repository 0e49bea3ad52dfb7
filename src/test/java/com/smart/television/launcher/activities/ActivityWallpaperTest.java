/*
 * Robolectric tests run the wallpaper screen against a local WallpaperServer. RetrofitApi.URL
 * points at that server, and external storage is redirected to a fixed folder served by a test
 * media-store provider. Each test opens the activity and waits for its progress dialog to close.
 * It then clicks results, gallery tiles and dialog buttons, and checks what AppSettings saved,
 * which files exist and what other screens draw as their background. Network calls, downloads and
 * gallery scans finish off the test thread, so waitUntil polls for their effects instead of
 * assuming an order. The server and the gallery folder are reset before every test; the storage
 * root and the Retrofit property stay for the whole run.
 */
package com.smart.television.launcher.activities;

import static com.smart.television.launcher.TestHost.click;
import static com.smart.television.launcher.TestHost.context;
import static com.smart.television.launcher.TestHost.layout;
import static com.smart.television.launcher.TestHost.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.GridView;

import androidx.recyclerview.widget.RecyclerView;

import com.smart.television.launcher.R;
import com.smart.television.launcher.TestMediaStore;
import com.smart.television.launcher.toolbox.AppSettings;
import com.smart.television.launcher.toolbox.RetrofitApi;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;

import wallpaperserver.WallpaperServer;

@RunWith(RobolectricTestRunner.class)
public class ActivityWallpaperTest {
    static {
        // Retrofit answers on the main thread on a device, which it knows by this name.
        System.setProperty("java.vm.name", "Dalvik");
    }

    /**
     * A new server is started before each test and stopped after it.
     */
    private WallpaperServer server;
    /**
     * Holds the most recent screen opened by open(); tests that reopen replace it.
     */
    private ActivityController<ActivityWallpaper> controller;
    /**
     * The laid-out window of that screen, searched by id.
     */
    private View root;
    /** External storage stays in one place for the whole run, as on a device, so FileProvider's cached root holds. */
    private static final File storage = new File("target/external-storage").getAbsoluteFile();
    /**
     * The folder the screen saves into and lists; it is emptied before every test because storage
     * outlives each one.
     */
    private final File gallery = new File(storage, "Pictures/SmartLauncherTv/Wallpapers");

    @Before
    public void startServer() throws Exception {
        // Built with port 0; the port it actually listens on is read back for the base URL.
        server = new WallpaperServer(0);
        // Static, so it keeps pointing at this test's server until the next setup replaces it.
        RetrofitApi.URL = "http://127.0.0.1:" + server.getPort() + "/api/";
        // On a device the public folders lie in external storage, and the media store lists them.
        ShadowEnvironment.setExternalStorageDirectory(storage.toPath());
        ShadowEnvironment.setExternalStoragePublicDirectory(storage.toPath());
        File[] saved = gallery.listFiles();
        // listFiles gives null when the folder does not exist yet, which the empty array covers;
        // only plain files are removed.
        for (File file : saved == null ? new File[0] : saved) file.delete();
        // Registered under the media store's authority, so image queries from the screen reach the
        // test provider.
        Robolectric.setupContentProvider(TestMediaStore.class, MediaStore.AUTHORITY);
        // Granted so the gallery may read images through the media store.
        shadowOf((Application) context()).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    private void open() {
        // setup() starts the first load, so the progress dialog is already showing when waitLoaded
        // looks for it.
        controller = Robolectric.buildActivity(ActivityWallpaper.class).setup();
        root = layout(controller.get());
        waitLoaded();
    }

    private void waitLoaded() {
        // Takes whatever dialog was shown last, so this must run right after the step that showed
        // the progress dialog; otherwise it would wait on an older one.
        Dialog progress = ShadowDialog.getLatestDialog();
        waitUntil(() -> !progress.isShowing());
    }

    private RecyclerView grid(int id) {
        // Layout runs again before the lookup, so a grid whose adapter just arrived is measured
        // and has child views.
        return layout(root).findViewById(id);
    }

    /** The screen asks for a random category, colour and page: it reloads until a page has hits. */
    private RecyclerView results() {
        RecyclerView results = grid(R.id.recycler_view_default);
        // Up to 40 reloads; a missing adapter means the last page had no hits.
        for (int i = 0; i < 40 && results.getAdapter() == null; i++) {
            click(root.findViewById(R.id.btn_reload));
            waitLoaded();
        }
        // Looked up again so the returned grid has been laid out after the final load.
        return grid(R.id.recycler_view_default);
    }

    private static AppSettings settings() {
        // load() rereads the stored values, so changes the screen saved after getSettings are
        // seen.
        AppSettings settings = AppSettings.getSettings(context());
        settings.load();
        return settings;
    }

    private static File picture(File folder, String name) throws Exception {
        // mkdirs does nothing when the folder exists; the copy fails if a file of that name is
        // already there.
        folder.mkdirs();
        File file = new File(folder, name);
        // Every test picture is a copy of the same small drawable, so all of them share one size
        // and width.
        Files.copy(Paths.get("src/main/res/drawable/ic_action_wallpaper.png"), file.toPath());
        return file;
    }

    @Test
    public void openShowsServerResultsOrNoInternetDialog() {
        open();
        RecyclerView results = results();
        // A page holds between 1 and 30 results.
        assertTrue(results.getAdapter().getItemCount() > 0 && results.getAdapter().getItemCount() <= 30);
        assertEquals(View.VISIBLE, results.getVisibility());
        // The empty-state view is hidden once results arrive.
        assertEquals(View.GONE, root.findViewById(R.id.empty_view).getVisibility());

        ConnectivityManager cm = (ConnectivityManager) context().getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, the next screen opened shows the offline dialog instead of
        // loading.
        shadowOf(cm).setActiveNetworkInfo(null);
        Activity offline = Robolectric.buildActivity(ActivityWallpaper.class).setup().get();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("No Internet", shadowOf(dialog).getTitle());
        // Negative on that dialog finishes the offline screen.
        click(dialog.getButton(DialogInterface.BUTTON_NEGATIVE));
        assertTrue(offline.isFinishing());
    }

    @Test
    public void applyingAResultSavesItsUrlAndDefaultClearsIt() {
        open();
        RecyclerView results = results();
        click(results.getChildAt(0));
        AlertDialog apply = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Apply Wallpaper", shadowOf(apply).getTitle());
        // Positive saves the image's server URL, marks it as not from the gallery, sets the
        // refresh flag and finishes.
        click(apply.getButton(DialogInterface.BUTTON_POSITIVE));
        AppSettings settings = settings();
        // The URL must have the form /images/<number>.png on the local server; on failure the
        // message shows the actual path.
        assertTrue(settings.getWallpaperPath(), settings.getWallpaperPath().matches("http://127.0.0.1:\\d+/images/\\d+\\.png"));
        assertFalse(settings.isGalleryImage());
        assertTrue(settings.isRefreshApps());
        assertTrue(controller.get().isFinishing());

        open();
        click(results().getChildAt(0));
        // Neutral restores the default: the path becomes the empty string and a toast confirms it.
        click(ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEUTRAL));
        assertEquals("", settings().getWallpaperPath());
        assertEquals("Wallpaper Default", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void downloadSavesTheImageIntoTheGallery() {
        open();
        // A long click opens the download prompt, whose message credits the image's author.
        results().getChildAt(0).performLongClick();
        AlertDialog download = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(shadowOf(download).getMessage().toString().matches("Wallpaper by \\w+, Pixabay"));
        click(download.getButton(DialogInterface.BUTTON_POSITIVE));
        // The download runs in the background, so the test polls until exactly one file appears.
        waitUntil(() -> gallery.list() != null && gallery.list().length == 1);
        assertTrue(gallery.list()[0].matches("IMG\\d+\\.jpg"));
        // The gallery grid is filled only after the saved file has been scanned.
        waitUntil(() -> grid(R.id.recycler_view_gallery).getAdapter() != null);
        assertEquals(1, grid(R.id.recycler_view_gallery).getAdapter().getItemCount());
    }

    @Test
    public void galleryAppliesAndDeletesItsImages() throws Exception {
        // Placed before any screen opens, so the first gallery scan finds it.
        File image = picture(gallery, "IMG1.jpg");
        // The home screen stays alive for the whole test so its background can be checked after
        // each change.
        ActivityController<ActivityLauncher> home = Robolectric.buildActivity(ActivityLauncher.class).setup();
        View background = home.get().findViewById(R.id.layout);
        applyGalleryImage(home, background);
        assertEquals(image.getPath(), settings().getWallpaperPath());
        assertTrue(settings().isGalleryImage());

        // "Default" on the tile brings the default back on the home screen.
        click(galleryTile());
        click(ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEUTRAL));
        // Pausing and resuming makes home read the settings again; with the path cleared, it shows
        // the default drawable.
        home.pause().resume();
        assertEquals(R.drawable.wallpaper, shadowOf(background.getBackground()).getCreatedFromResId());

        applyGalleryImage(home, background);
        galleryTile().performLongClick();
        AlertDialog details = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("IMG1.jpg", shadowOf(details).getTitle());
        // The size is given in megabytes to three places; the small test picture rounds to 0.000.
        assertEquals("File Path : " + image.getPath() + "\nFile Size : 0.000mb", shadowOf(details).getMessage().toString());
        // Positive in the details dialog deletes the file, empties the grid, and clears the saved
        // path and the gallery flag.
        click(details.getButton(DialogInterface.BUTTON_POSITIVE));
        assertEquals("Wallpaper Deleted", ShadowToast.getTextOfLatestToast());
        assertFalse(image.exists());
        assertEquals(0, grid(R.id.recycler_view_gallery).getAdapter().getItemCount());
        assertEquals("", settings().getWallpaperPath());
        assertFalse(settings().isGalleryImage());
        home.pause().resume();
        // Home falls back to the default once more after the delete.
        assertEquals(R.drawable.wallpaper, shadowOf(background.getBackground()).getCreatedFromResId());
    }

    /** Opens the screen and returns the gallery's one tile. */
    private View galleryTile() {
        // Each call opens a new screen, so the tile belongs to the newest one.
        open();
        // The gallery fills asynchronously; the wait ends when its single tile is attached.
        waitUntil(() -> grid(R.id.recycler_view_gallery).getChildCount() == 1);
        return grid(R.id.recycler_view_gallery).getChildAt(0);
    }

    /** Applies the gallery's one image, and waits until the home screen shows it. */
    private void applyGalleryImage(ActivityController<ActivityLauncher> home, View background) {
        click(galleryTile());
        // Positive applies the image and saves its file path with the gallery flag set.
        click(ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE));
        home.pause().resume();
        // Home loads the file asynchronously; a width of 48 is taken as the copied picture being
        // shown rather than the default.
        waitUntil(() -> background.getBackground().getIntrinsicWidth() == 48);
    }

    @Test
    public void uploadSavesThePickedImagesAndTryAgainReloads() throws Exception {
        // A made-up picker activity is registered with a filter for image content, so the chooser
        // has one app to list.
        ComponentName picker = new ComponentName("com.example.gallery", "com.example.gallery.Pick");
        shadowOf(context().getPackageManager()).addActivityIfNotPresent(picker);
        IntentFilter images = new IntentFilter(Intent.ACTION_GET_CONTENT);
        images.addCategory(Intent.CATEGORY_DEFAULT);
        images.addDataType("image/*");
        shadowOf(context().getPackageManager()).addIntentFilterForActivity(picker, images);
        open();

        // Upload opens a chooser dialog that lists the apps matching the picker intent.
        click(root.findViewById(R.id.btn_upload));
        AlertDialog pick = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Pick Image", shadowOf(pick).getTitle());
        GridView apps = findGrid(layout(pick.getWindow().getDecorView()));
        // The shadow fills the grid's children from its adapter, so item 0 exists to click.
        shadowOf(apps).populateItems();
        apps.performItemClick(apps.getChildAt(0), 0, 0);
        // Choosing the app starts it for a result; the recorded request is reused for every reply
        // below.
        Intent request = shadowOf(controller.get()).getNextStartedActivityForResult().intent;
        assertEquals(picker, request.getComponent());

        // Each upload reloads the gallery more than once, and the reloads must not pile up.
        for (int i = 1; i <= 8; i++) {
            // Each reply carries one file URI in its data and should bring one save toast.
            upload(request, new Intent().setData(Uri.fromFile(picture(context().getFilesDir(), "holiday" + i + ".png"))), 1);
        }
        Intent several = new Intent();
        // A reply whose clip data holds two URIs should save both and bring two toasts.
        several.setClipData(ClipData.newRawUri("", Uri.fromFile(picture(context().getFilesDir(), "beach.png"))));
        several.getClipData().addItem(new ClipData.Item(Uri.fromFile(picture(context().getFilesDir(), "hills.png"))));
        upload(request, several, 2);

        Dialog progress = ShadowDialog.getLatestDialog();
        // Try again starts a fresh load, which shows a new progress dialog.
        click(root.findViewById(R.id.btn_try_again));
        assertNotSame(progress, ShadowDialog.getLatestDialog());
    }

    /**
     * Returns the picked images, and checks that each was saved and that the gallery then shows
     * one tile per file. Two saves in the same millisecond share a name, so files are counted.
     */
    private void upload(Intent request, Intent picked, int pictures) throws InterruptedException {
        // The toast count before the reply, so the wait can expect exactly that many more.
        int toasts = ShadowToast.shownToastCount();
        // Delivers the reply to the screen with RESULT_OK, as if the picker had returned it.
        shadowOf(controller.get()).receiveResult(request, Activity.RESULT_OK, picked);
        RecyclerView tiles = grid(R.id.recycler_view_gallery);
        // The wait accepts at least as many tiles as files, because a later reload may still be on
        // its way; the exact match is checked after the pause.
        waitUntil(() -> ShadowToast.shownToastCount() == toasts + pictures && tiles.getAdapter() != null
                && tiles.getAdapter().getItemCount() >= gallery.list().length);
        // The scans that the upload started end within this time.
        Thread.sleep(200);
        // Idling runs whatever the finished scans posted to the main thread before the counts are
        // compared.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Wallpaper Saved", ShadowToast.getTextOfLatestToast());
        assertEquals(gallery.list().length, tiles.getAdapter().getItemCount());
    }

    private static GridView findGrid(View view) {
        // Depth-first search that returns the first GridView it meets, or null when the tree has
        // none.
        if (view instanceof GridView) return (GridView) view;
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                GridView grid = findGrid(((android.view.ViewGroup) view).getChildAt(i));
                if (grid != null) return grid;
            }
        }
        return null;
    }

    @Test
    public void otherScreensShowTheSavedWallpaperAndClearOneThatFails() {
        AppSettings settings = settings();
        // A path the local server can serve; saving it before any screen opens makes the next
        // screen load it.
        settings.setWallpaperPath("http://127.0.0.1:" + server.getPort() + "/images/1000.png");
        settings.save();
        View search = Robolectric.buildActivity(ActivitySearch.class).setup().get().findViewById(R.id.layout);
        // The search screen starts on the default drawable and swaps it once the download
        // finishes.
        waitUntil(() -> shadowOf(search.getBackground()).getCreatedFromResId() != R.drawable.wallpaper);
        assertNotEquals(0, search.getBackground().getIntrinsicWidth());

        // A path the server cannot serve: the locked screen fails to load it, shows a toast and
        // clears the saved path.
        settings.setWallpaperPath("http://127.0.0.1:" + server.getPort() + "/images/missing.png");
        settings.save();
        Robolectric.buildActivity(ActivityLocked.class).setup();
        waitUntil(() -> "Wallpaper Not Available".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("", settings().getWallpaperPath());
    }
}
