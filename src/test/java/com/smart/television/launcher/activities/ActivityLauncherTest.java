package com.smart.television.launcher.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.ApplicationInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.smart.television.launcher.R;
import com.smart.television.launcher.TestApps;
import com.smart.television.launcher.toolbox.MyApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ActivityLauncherTest {

    private static List<String> texts(View view, List<String> out) {
        if (view instanceof TextView && view.getVisibility() == View.VISIBLE) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), out);
            }
        }
        return out;
    }

    @Test
    public void startScansAppsAndShowsSections() throws Exception {
        TestApps.install("com.example.notes", "Notes", 0, ApplicationInfo.CATEGORY_UNDEFINED);
        TestApps.install("com.example.racer", "Racer", 0, ApplicationInfo.CATEGORY_GAME);
        TestApps.install("com.android.tvsettings", "TV Settings", ApplicationInfo.FLAG_SYSTEM, ApplicationInfo.CATEGORY_UNDEFINED);
        assertNotNull(MyApplication.getInstance());

        ActivityController<ActivityLauncher> controller = Robolectric.buildActivity(ActivityLauncher.class).setup();
        for (int i = 0; i < 50; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        View root = controller.get().findViewById(android.R.id.content);
        root.measure(View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1920, 1080);
        shadowOf(Looper.getMainLooper()).idle();
        List<String> shown = texts(root, new ArrayList<>());
        System.out.println(shown);
        assertTrue(shown.toString(), shown.contains("Installed Apps"));
        assertTrue(shown.contains("Gaming Apps"));
        assertTrue(shown.contains("System Apps"));
        assertTrue(shown.contains("Notes"));
    }
}
