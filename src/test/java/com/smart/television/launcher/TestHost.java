package com.smart.television.launcher;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.media.tv.ITvInputManager;
import android.media.tv.TvInputInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.test.core.app.ApplicationProvider;

import com.smart.television.launcher.database.DBManager;
import com.smart.television.launcher.models.ItemAppDetails;

import org.robolectric.shadows.ShadowServiceManager;

import java.lang.reflect.Constructor;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

/** Gives Robolectric's host the state of a device, and lets the tests wait for and read screens. */
public final class TestHost {
    private TestHost() {
    }

    public static Context context() {
        return ApplicationProvider.getApplicationContext();
    }

    /** An app with a launcher activity, or a leanback one with a banner; flags such as FLAG_SYSTEM. */
    public static void install(String packageName, String label, int flags, int category, boolean leanback) {
        PackageManager pm = context().getPackageManager();
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.nonLocalizedLabel = label;
        info.applicationInfo.flags = flags;
        info.applicationInfo.category = category;
        info.applicationInfo.enabled = true;
        if (leanback) {
            info.applicationInfo.banner = android.R.drawable.sym_def_app_icon;
        }
        shadowOf(pm).installPackage(info);
        ComponentName main = new ComponentName(packageName, packageName + ".Main");
        shadowOf(pm).addActivityIfNotPresent(main);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(leanback ? Intent.CATEGORY_LEANBACK_LAUNCHER : Intent.CATEGORY_LAUNCHER);
        shadowOf(pm).addIntentFilterForActivity(main, filter);
    }

    public static void install(String packageName, String label, int flags, int category) {
        install(packageName, label, flags, category, false);
    }

    /** A database row as the first scan stores it; category is INSTALL, SYSTEM, GAME or LOCKED. */
    public static void store(String packageName, String label, String category) {
        ItemAppDetails app = new ItemAppDetails();
        app.setAppName(label);
        app.setAppPackage(packageName);
        app.setInstallApp(category.equals("INSTALL") ? "TRUE" : "FALSE");
        app.setSystemApp(category.equals("SYSTEM") ? "TRUE" : "FALSE");
        app.setGameApp(category.equals("GAME") ? "TRUE" : "FALSE");
        app.setFavoriteApp("FALSE");
        app.setLockedApp(category.equals("LOCKED") ? "TRUE" : "FALSE");
        app.setBannerDrawable("FALSE");
        DBManager db = new DBManager(context()).open();
        db.insert_app(app);
        db.close();
    }

    /**
     * Gives the host a TV input service that lists these inputs, as a TV's system does. Must come
     * before anything asks for the TV input service.
     */
    public static void tvInputs(TvInputInfo... inputs) {
        List<TvInputInfo> list = Arrays.asList(inputs);
        ITvInputManager service = (ITvInputManager) Proxy.newProxyInstance(ITvInputManager.class.getClassLoader(),
                new Class<?>[]{ITvInputManager.class}, (proxy, method, args) ->
                        method.getName().equals("getTvInputList") ? list
                                : method.getReturnType() == int.class ? 0
                                : method.getReturnType() == boolean.class ? false : null);
        ShadowServiceManager.addBinderService(Context.TV_INPUT_SERVICE, ITvInputManager.class, service);
    }

    /** An input of the given type (TvInputInfo.TYPE_HDMI, TYPE_TUNER, ...) of a TV input service. */
    public static TvInputInfo tvInput(String id, String label, int type) throws ReflectiveOperationException {
        ResolveInfo service = new ResolveInfo();
        service.serviceInfo = new ServiceInfo();
        service.serviceInfo.packageName = "com.example.tuner";
        service.serviceInfo.name = "com.example.tuner.InputService";
        service.serviceInfo.applicationInfo = new ApplicationInfo();
        Constructor<?> constructor = Arrays.stream(TvInputInfo.class.getDeclaredConstructors())
                .filter(c -> c.getParameterCount() > 1).findFirst().get();
        constructor.setAccessible(true);
        return (TvInputInfo) constructor.newInstance(service, id, type, type != TvInputInfo.TYPE_TUNER, label, 0,
                null, null, null, null, false, false, 0, null, false, 0, null, null);
    }

    /** Runs the main looper, letting background work go on, until the condition holds (10 s at most). */
    public static void waitUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        do {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        } while (System.currentTimeMillis() < end);
        throw new AssertionError("timed out");
    }

    /** Clicks, and runs what the click posted (dialog buttons answer through the main looper). */
    public static void click(View view) {
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Measures and lays out the window tall enough for every row of a list to be made. */
    public static View layout(View root) {
        root.measure(View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2160, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1920, 2160);
        shadowOf(Looper.getMainLooper()).idle();
        return root;
    }

    public static View layout(Activity activity) {
        return layout(activity.getWindow().getDecorView());
    }

    /** The texts of the visible text views, in order. */
    public static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        collect(view, out);
        return out;
    }

    private static void collect(View view, List<String> out) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    /** The row of a list that holds this view. */
    public static View row(View view) {
        while (!(view.getParent() instanceof androidx.recyclerview.widget.RecyclerView)) {
            view = (View) view.getParent();
        }
        return view;
    }

    /** The first visible view showing this text. */
    public static View find(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) return null;
        if (view instanceof TextView && ((TextView) view).getText().toString().equals(text)) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }
}
