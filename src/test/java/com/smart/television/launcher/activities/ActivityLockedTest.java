/*
 * Robolectric tests of the locked-apps screen, covering password creation on the first visit, the
 * password prompt on later visits, recovery of a forgotten password, and the grid of locked apps.
 * Whether AppSettings already holds a password decides which sheet the activity opens, so
 * savePassword stores a full set before the activity is built. type and submit drive that sheet:
 * digits go one per box of the OTP view, then the submit card is clicked. Results come back as
 * toasts, field errors or the sheet closing.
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
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.pm.ApplicationInfo;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.smart.television.launcher.MyOtpview;
import com.smart.television.launcher.R;
import com.smart.television.launcher.database.DBManager;
import com.smart.television.launcher.toolbox.AppSettings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class ActivityLockedTest {

    /**
     * Stores a password, hint and recovery mail. Must run before the activity is built, because
     * the first-visit or password sheet is chosen at creation.
     */
    private static void savePassword() {
        AppSettings settings = AppSettings.getSettings(context());
        settings.load();
        settings.setLockerPass("1234");
        settings.setLockerHint("my year");
        settings.setRecoveryMail("me@example.com");
        settings.save();
    }

    /**
     * Puts one character into each box of the OTP view and clears every box past the string's end.
     * "12" therefore leaves the last boxes empty even after an earlier longer entry.
     */
    private static void type(Dialog sheet, String digits) {
        MyOtpview otp = sheet.findViewById(R.id.edit_pass_word);
        for (int i = 0; i < otp.getChildCount(); i++) {
            ((EditText) otp.getChildAt(i)).setText(i < digits.length() ? digits.substring(i, i + 1) : "");
        }
    }

    private static void submit(Dialog sheet) {
        click(sheet.findViewById(R.id.card_submit));
    }

    @Test
    public void firstVisitChecksFieldsInOrderAndSavesPassword() {
        Robolectric.buildActivity(ActivityLocked.class).setup();
        Dialog sheet = ShadowDialog.getLatestDialog();
        EditText hint = sheet.findViewById(R.id.edit_pass_hint);
        EditText mail = sheet.findViewById(R.id.edit_pass_mail);
        // Checks run in the order password, hint, mail. Each click reports only the first problem.
        submit(sheet);
        assertEquals("Enter Password", ShadowToast.getTextOfLatestToast());
        type(sheet, "12");
        submit(sheet);
        // Two digits fail with a different message than an empty code, so a code that fills every
        // box is required.
        assertEquals("Enter Valid Password", ShadowToast.getTextOfLatestToast());
        type(sheet, "1234");
        submit(sheet);
        assertEquals("Enter Password Hint", hint.getError().toString());
        hint.setText("my year");
        submit(sheet);
        assertEquals("Enter Recovery Email", mail.getError().toString());
        mail.setText("me@example.com");
        submit(sheet);
        assertEquals("Password Saved", ShadowToast.getTextOfLatestToast());
        // Once all fields are valid the sheet closes and all three values are saved together.
        assertFalse(sheet.isShowing());
        AppSettings settings = AppSettings.getSettings(context());
        settings.load();
        assertEquals(Arrays.asList("1234", "my year", "me@example.com"),
                Arrays.asList(settings.getLockerPass(), settings.getLockerHint(), settings.getRecoveryMail()));
    }

    @Test
    public void laterVisitAsksForThePassword() {
        savePassword();
        ActivityLocked activity = Robolectric.buildActivity(ActivityLocked.class).setup().get();
        Dialog sheet = ShadowDialog.getLatestDialog();
        type(sheet, "9999");
        submit(sheet);
        // A wrong code shows a toast and keeps the sheet open for another try.
        assertEquals("Password not matched, Try Again", ShadowToast.getTextOfLatestToast());
        assertTrue(sheet.isShowing());
        type(sheet, "1234");
        submit(sheet);
        assertFalse(sheet.isShowing());
        // The right code closes the sheet but leaves the activity open, showing the grid.
        assertFalse(activity.isFinishing());

        ActivityLocked later = Robolectric.buildActivity(ActivityLocked.class).setup().get();
        // The "later" card closes the screen without asking for the code.
        click(ShadowDialog.getLatestDialog().findViewById(R.id.card_later));
        assertTrue(later.isFinishing());
    }

    @Test
    public void forgottenPasswordShowsHintThenPasswordForTheRightMail() {
        savePassword();
        Robolectric.buildActivity(ActivityLocked.class).setup();
        // The forgot button opens a second dialog that shows the saved hint.
        click(ShadowDialog.getLatestDialog().findViewById(R.id.btn_forget_pass));
        Dialog forget = ShadowDialog.getLatestDialog();
        assertEquals("Password Hint : my year", ((TextView) forget.findViewById(R.id.txt_pass_hint)).getText().toString());
        EditText mail = forget.findViewById(R.id.edit_pass_mail);
        mail.setText("other@example.com");
        submit(forget);
        // A mail that does not match sets an error on the field and keeps the dialog open.
        assertEquals("Recovery mail address not matching", mail.getError().toString());
        // The mail is matched ignoring surrounding spaces and letter case. This padded,
        // capitalised entry still reveals the password.
        mail.setText(" ME@example.com ");
        submit(forget);
        assertEquals("Password is : 1234", ShadowToast.getTextOfLatestToast());
        assertFalse(forget.isShowing());
    }

    @Test
    public void gridOpensLockedAppsAndRestoresThemToTheirCategory() {
        savePassword();
        install("com.example.secret", "Secret", 0, ApplicationInfo.CATEGORY_UNDEFINED);
        install("com.example.duel", "Duel", 0, ApplicationInfo.CATEGORY_GAME);
        // Both apps are installed, so launch intents exist, and both are stored only under LOCKED,
        // which is the list the grid shows.
        store("com.example.secret", "Secret", "LOCKED");
        store("com.example.duel", "Duel", "LOCKED");
        ActivityLocked activity = Robolectric.buildActivity(ActivityLocked.class).setup().get();
        RecyclerView grid = layout(activity).findViewById(R.id.recycler_view);
        // The grid uses four columns.
        assertEquals(4, ((GridLayoutManager) grid.getLayoutManager()).getSpanCount());
        // Duel is shown before Secret, although it was stored after it.
        assertEquals(Arrays.asList("Duel", "Secret"), texts(grid));

        click(row(find(grid, "Secret")));
        assertEquals("com.example.secret", shadowOf((Application) context()).getNextStartedActivity().getComponent().getPackageName());

        row(find(grid, "Duel")).performLongClick();
        AlertDialog restore = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Restore App", shadowOf(restore).getTitle());
        // Confirming the restore moves Duel out of LOCKED and into GAME, which matches its
        // installed category.
        click(restore.getButton(DialogInterface.BUTTON_POSITIVE));
        assertEquals("Removed from locked", ShadowToast.getTextOfLatestToast());
        // The grid drops the restored app at once, leaving only Secret.
        assertEquals(Arrays.asList("Secret"), texts(layout(grid)));
        assertEquals("com.example.duel", new DBManager(context()).open().getApplications("GAME").get(0).getAppPackage());
    }
}
