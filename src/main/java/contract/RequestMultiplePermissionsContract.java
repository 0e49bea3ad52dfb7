/*
 * Contract for asking for several runtime permissions at once, with a String[] of permission names
 * as input. getSynchronousResult checks the current grants first: an empty input or an input where
 * every permission is granted yields a ready result, and otherwise null tells the caller to launch
 * the Intent built by Companion.buildRequestIntent. parseResult later pairs the permission names
 * returned in the result Intent with their grant codes to give a name-to-Boolean map. The request
 * and the parse step share the same permissions extra key.
 */
package contract;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import androidx.core.content.ContextCompat;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

import kotlin.ranges.RangesKt;

import kotlin.Pair;
import kotlin.TuplesKt;

import kotlin.collections.ArraysKt;
import kotlin.collections.CollectionsKt;
import kotlin.collections.MapsKt;

public final class RequestMultiplePermissionsContract extends ActivityResultContract {

    /**
     * Shared holder for the request Intent builder, used by buildIntent.
     */
    public static final Companion Companion = new Companion(null);

    @Override
    public Intent createIntent(Context context, Object input) {
        // input must be a String[], otherwise the cast throws ClassCastException.
        return buildIntent(context, (String[]) input);
    }

    /**
     * The input must be a String[], otherwise the cast throws ClassCastException.
     */
    @Override
    public SynchronousResult getSynchronousResult(Context context, Object input) {
        return checkPermissions(context, (String[]) input);
    }

    public Intent buildIntent(Context context, String[] input) {
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(input, "input");
        return Companion.buildRequestIntent(input);
    }

    public SynchronousResult checkPermissions(Context context, String[] input) {
        SynchronousResult synchronousResult;
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(input, "input");
        // An empty request needs no prompt, so an empty map is returned as a ready result.
        if (input.length == 0) {
            return new SynchronousResult(MapsKt.emptyMap());
        } else {
            boolean allGranted = true;
            for (String permission : input) {
                // The loop stops at the first permission that is not granted.
                if (!(ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED)) {
                    allGranted = false;
                    break;
                }
            }
            // Everything is already granted, so the result is known without asking the user.
            if (allGranted) {
                int length = input.length;
                int i = 0;
                // The map is sized at no less than 16 buckets, so three permissions still get a
                // capacity of 16.
                LinkedHashMap linkedHashMap = new LinkedHashMap(RangesKt.coerceAtLeast(MapsKt.mapCapacity(input.length), 16));
                // LinkedHashMap keeps the input order, and a permission listed twice ends up as
                // one key mapped to true.
                while (i < length) {
                    Pair pair = TuplesKt.to(input[i], Boolean.TRUE);
                    linkedHashMap.put(pair.getFirst(), pair.getSecond());
                    i++;
                }
                synchronousResult = new SynchronousResult(linkedHashMap);
            } else {
                // null means at least one permission is missing, so the caller must launch the
                // request Intent.
                synchronousResult = null;
            }
            return synchronousResult;
        }
    }

    @Override
    public Map parseResult(int resultCode, Intent intent) {
        Map<String, Boolean> result;
        // Any code other than RESULT_OK, a null Intent or missing extras all give the same
        // fallback result.
        if (resultCode != Activity.RESULT_OK) {
            result = MapsKt.emptyMap();
        } else {
            if (intent == null) {
                result = MapsKt.emptyMap();
            } else {
                // These extra keys must match the ones used by buildRequestIntent and the
                // component that fills in the result.
                String[] permissions = intent.getStringArrayExtra("androidx.activity.result.contract.extra.PERMISSIONS");
                int[] grantResults = intent.getIntArrayExtra("androidx.activity.result.contract.extra.PERMISSION_GRANT_RESULTS");
                if (grantResults == null || permissions == null) {
                    result = MapsKt.emptyMap();
                } else {
                    ArrayList arrayList = new ArrayList(grantResults.length);
                    for (int grantResult : grantResults) {
                        // Any grant result other than PERMISSION_GRANTED means denied.
                        arrayList.add(Boolean.valueOf(grantResult == PackageManager.PERMISSION_GRANTED));
                    }
                    // zip stops at the shorter list, so three names with two grant codes keep only
                    // the first two pairs; a name that appears twice keeps its last result.
                    result = MapsKt.toMap(CollectionsKt.zip(ArraysKt.asList(permissions), arrayList));
                }
            }
        }
        return result;
    }

    public static final class Companion {
        private Companion() {
        }

        /**
         * Takes a marker argument that is ignored and only delegates to the private constructor.
         */
        public Companion(DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }

        public final Intent buildRequestIntent(String[] input) {
            Intrinsics.checkNotNullParameter(input, "input");
            Intent intent = new Intent("androidx.activity.result.contract.action.REQUEST_PERMISSIONS").putExtra("androidx.activity.result.contract.extra.PERMISSIONS", input);
            // Fails fast with an exception if the Intent built above were null.
            Intrinsics.checkNotNullExpressionValue(intent, "Intent(ACTION_REQUEST_PE…EXTRA_PERMISSIONS, input)");
            return intent;
        }
    }
}
