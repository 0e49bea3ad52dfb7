/*
 * Robolectric tests for two activity-result contracts: one that requests several permissions and
 * one that starts an activity for a result. They check the intent built from the input and the
 * answer returned without launching anything. They also check how a result code and its data
 * become a permission map or an ActivityResult. All tests share one application context and one
 * permissions contract.
 */
package contract;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import androidx.activity.result.ActivityResult;
import androidx.test.core.app.ApplicationProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class ContractsTest {
    private static final String[] PERMISSIONS = {Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO};
    private final Context context = ApplicationProvider.getApplicationContext();
    private final RequestMultiplePermissionsContract permissions = new RequestMultiplePermissionsContract();

    @Test
    public void permissionRequestCarriesThePermissions() {
        Intent intent = permissions.createIntent(context, PERMISSIONS);
        // The action and extra key are the same strings that parseResult reads back in the result
        // test below.
        assertEquals("androidx.activity.result.contract.action.REQUEST_PERMISSIONS", intent.getAction());
        assertArrayEquals(PERMISSIONS, intent.getStringArrayExtra("androidx.activity.result.contract.extra.PERMISSIONS"));
    }

    @Test
    public void synchronousResultIsKnownOnlyWhenNothingIsToBeAsked() {
        // An empty permission array has an immediate answer, an empty map, so no request needs to
        // run.
        assertEquals(Collections.emptyMap(), permissions.getSynchronousResult(context, new String[0]).getValue());
        shadowOf((Application) context).grantPermissions(Manifest.permission.CAMERA);
        // With only CAMERA granted, RECORD_AUDIO still has to be asked, so there is no synchronous
        // result and the caller must launch the request.
        assertNull(permissions.getSynchronousResult(context, PERMISSIONS));
        shadowOf((Application) context).grantPermissions(PERMISSIONS);
        // Once both permissions are granted, each maps to true without launching.
        assertEquals(Map.of(Manifest.permission.CAMERA, true, Manifest.permission.RECORD_AUDIO, true),
                permissions.getSynchronousResult(context, PERMISSIONS).getValue());
    }

    @Test
    public void parsedResultMapsEachPermissionToItsGrant() {
        Intent result = new Intent()
                .putExtra("androidx.activity.result.contract.extra.PERMISSIONS", PERMISSIONS)
                .putExtra("androidx.activity.result.contract.extra.PERMISSION_GRANT_RESULTS",
                        new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED});
        // Grant results are paired with names by index: GRANTED at index 0 gives CAMERA true, and
        // DENIED at index 1 gives RECORD_AUDIO false.
        assertEquals(Map.of(Manifest.permission.CAMERA, true, Manifest.permission.RECORD_AUDIO, false),
                permissions.parseResult(Activity.RESULT_OK, result));
        // A cancelled result gives an empty map even though the data holds grants.
        assertEquals(Collections.emptyMap(), permissions.parseResult(Activity.RESULT_CANCELED, result));
        assertEquals(Collections.emptyMap(), permissions.parseResult(Activity.RESULT_OK, null));
        // An intent without the two extras also gives an empty map, not an error.
        assertEquals(Collections.emptyMap(), permissions.parseResult(Activity.RESULT_OK, new Intent()));
    }

    @Test
    public void activityContractPassesTheIntentAndWrapsTheResult() {
        StartActivityForResultContract contract = new StartActivityForResultContract();
        Intent intent = new Intent(Intent.ACTION_PICK);
        // createIntent returns the same input intent object, not a copy.
        assertSame(intent, contract.createIntent(context, intent));
        Intent data = new Intent();
        ActivityResult result = contract.parseResult(Activity.RESULT_OK, data);
        assertEquals(Activity.RESULT_OK, result.getResultCode());
        // The ActivityResult keeps the very data intent it was given.
        assertSame(data, result.getData());
        // This contract never answers synchronously, so the activity is always launched.
        assertNull(contract.getSynchronousResult(context, intent));
    }
}
