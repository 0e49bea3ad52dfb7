/*
 * Base contract for launching an activity and reading its result: a subclass turns an input into a
 * launch Intent and turns the returned code and Intent into an output. getSynchronousResult can
 * answer without a launch; the default returns null, which means the launch is needed.
 */
package contract;

import android.content.Context;
import android.content.Intent;

import kotlin.jvm.internal.Intrinsics;

public abstract class ActivityResultContract {

    public SynchronousResult getSynchronousResult(Context context, Object input) {
        Intrinsics.checkNotNullParameter(context, "context");
        return null;
    }

    public abstract Intent createIntent(Context context, Object input);

    public abstract Object parseResult(int resultCode, Intent intent);

    /**
     * Wraps a result that is ready without launching anything; the value may be null.
     */
    public static final class SynchronousResult {

        private final Object value;

        public SynchronousResult(Object obj) {
            this.value = obj;
        }

        public final Object getValue() {
            return this.value;
        }
    }
}
