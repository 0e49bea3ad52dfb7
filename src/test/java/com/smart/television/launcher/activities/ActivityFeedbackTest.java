/*
 * Robolectric tests of the feedback screen, covering the order of field checks, the JSON document
 * written on submit, the toast when the write fails, the no-network dialog and the screen's
 * background. Before each test, open() points the store directory property at an empty temporary
 * folder and builds a new activity. Written documents can then be listed and parsed as plain JSON
 * files under a Feedback subfolder. fill() supplies a valid form so tests reach the submit path.
 * waitUntil polls for toasts and backgrounds that the activity sets after asynchronous work
 * finishes.
 */
package com.smart.television.launcher.activities;

import static com.smart.television.launcher.TestHost.click;
import static com.smart.television.launcher.TestHost.context;
import static com.smart.television.launcher.TestHost.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.widget.EditText;
import android.widget.Spinner;

import com.google.gson.Gson;
import com.smart.television.launcher.R;
import com.smart.television.launcher.toolbox.AppSettings;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class ActivityFeedbackTest {
    /**
     * Gives every test an empty root folder that is deleted afterwards, so document counts start
     * from zero.
     */
    @Rule
    public TemporaryFolder store = new TemporaryFolder();
    private ActivityFeedback activity;

    @Before
    public void open() {
        // Set before the activity is built. The failing-write test changes it after setup and the
        // write still follows it, so the property is read again at submit time.
        System.setProperty("firestore.dir", store.getRoot().getPath());
        // setup() runs create, start and resume, so the layout exists and findViewById works on
        // the returned activity.
        activity = Robolectric.buildActivity(ActivityFeedback.class).setup().get();
    }

    private EditText field(int id) {
        return activity.findViewById(id);
    }

    /**
     * Spinner index 2 is stored as "Suggestion/feature request", as the submit test checks. The
     * three text fields get non-empty values so every check passes.
     */
    private void fill() {
        ((Spinner) activity.findViewById(R.id.spinner_subject)).setSelection(2);
        field(R.id.name).setText("Ana");
        field(R.id.email).setText("ana@example.com");
        field(R.id.message).setText("Please add a weather widget");
    }

    @Test
    public void fieldsAreCheckedInOrder() {
        // The subject spinner offers five entries.
        assertEquals(5, ((Spinner) activity.findViewById(R.id.spinner_subject)).getAdapter().getCount());
        // With an empty form, each click reports only the first failing field. Filling that field
        // and clicking again reveals the next one, in the order name, email, message.
        click(activity.findViewById(R.id.btn_submit));
        assertEquals("Enter your name here", field(R.id.name).getError().toString());
        field(R.id.name).setText("Ana");
        click(activity.findViewById(R.id.btn_submit));
        assertEquals("Enter your email here", field(R.id.email).getError().toString());
        field(R.id.email).setText("ana@example.com");
        click(activity.findViewById(R.id.btn_submit));
        assertEquals("Enter your feedback here", field(R.id.message).getError().toString());
        // A rejected form writes nothing: not even the Feedback subfolder is created under the
        // root.
        assertEquals(0, store.getRoot().list().length);
    }

    @Test
    public void submitWritesOneDocumentAndCloses() throws Exception {
        fill();
        click(activity.findViewById(R.id.btn_submit));
        // The toast appears only after the asynchronous write completes, so the test polls for it
        // instead of asserting at once.
        waitUntil(() -> "Feedback Send".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(activity.isFinishing());
        // Each submission becomes one file in the Feedback subfolder.
        File[] documents = new File(store.getRoot(), "Feedback").listFiles();
        assertEquals(1, documents.length);
        Map<?, ?> document = new Gson().fromJson(Files.readString(documents[0].toPath()), Map.class);
        // The file name is the document's feed_uid plus ".json", so the uid also names the file.
        assertEquals(documents[0].getName(), document.get("feed_uid") + ".json");
        assertEquals("Ana", document.get("feed_name"));
        assertEquals("ana@example.com", document.get("feed_mail"));
        assertEquals("Suggestion/feature request", document.get("feed_subject"));
        assertEquals("Please add a weather widget", document.get("feed_message"));
        // Only the fixed header is compared, because the text after the Android label depends on
        // the runtime.
        assertTrue(document.get("feed_device").toString().startsWith("Device Configuration: \nVersion : 1.0(1)\nAndroid : "));
    }

    @Test
    public void aWriteThatFailsKeepsTheForm() throws Exception {
        // newFile creates a plain file. Using it as the store root makes creating the Feedback
        // folder under it fail.
        System.setProperty("firestore.dir", store.newFile("not-a-folder").getPath());
        fill();
        click(activity.findViewById(R.id.btn_submit));
        waitUntil(() -> "Error : Feedback Not Sent".equals(ShadowToast.getTextOfLatestToast()));
        // On failure the activity does not finish, so the user can retry with the same input.
        assertEquals(false, activity.isFinishing());
    }

    @Test
    public void noNetworkShowsTheDialog() {
        ConnectivityManager cm = (ConnectivityManager) context().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the activity treat the device as offline and show the dialog
        // instead of writing.
        shadowOf(cm).setActiveNetworkInfo(null);
        fill();
        click(activity.findViewById(R.id.btn_submit));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("No Internet", shadowOf(dialog).getTitle());
        // The negative button closes the screen. Because no Feedback folder was ever created,
        // list() returns null rather than an empty array.
        click(dialog.getButton(DialogInterface.BUTTON_NEGATIVE));
        assertTrue(activity.isFinishing());
        assertNull(new File(store.getRoot(), "Feedback").list());
    }

    @Test
    public void backgroundIsTheSavedWallpaperOrTheDefault() throws Exception {
        // With no saved wallpaper, the root uses the bundled wallpaper drawable.
        assertEquals(R.drawable.wallpaper, shadowOf(activity.findViewById(R.id.root).getBackground()).getCreatedFromResId());
        File picture = store.newFile("wall.png");
        // The later width check of 48 shows the background was decoded from this copied file and
        // not from the resource.
        Files.copy(Paths.get("src/main/res/drawable/ic_action_wallpaper.png"), picture.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
        // Settings are saved before the second activity is built, since the background is chosen
        // when the screen is created.
        AppSettings settings = AppSettings.getSettings(context());
        settings.load();
        settings.setWallpaperPath(picture.getPath());
        settings.setGalleryImage(true);
        settings.save();
        ActivityFeedback again = Robolectric.buildActivity(ActivityFeedback.class).setup().get();
        // The picture is loaded asynchronously, so the background stays null for a while.
        waitUntil(() -> again.findViewById(R.id.root).getBackground() != null);
        assertEquals(48, again.findViewById(R.id.root).getBackground().getIntrinsicWidth());
    }
}
