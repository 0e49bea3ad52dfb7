/*
 * One Robolectric test walks the welcome pager with its next, back and done buttons. The adapter
 * has five pages, but the dots row has four children and the next button already reads DONE on
 * index 3. From there, back steps to index 2 and restores NEXT. One next click returns to index 3
 * without finishing, and the click after that finishes the activity. A second instance shows that
 * the done button finishes at once from the first page.
 */
package com.smart.television.launcher.activities;

import static com.smart.television.launcher.TestHost.click;
import static com.smart.television.launcher.TestHost.layout;
import static com.smart.television.launcher.TestHost.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.Button;
import android.widget.LinearLayout;

import androidx.viewpager2.widget.ViewPager2;

import com.smart.television.launcher.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ActivityWelcomeTest {

    @Test
    public void pagesWithDotsNextDoneAndBack() {
        ActivityWelcome activity = Robolectric.buildActivity(ActivityWelcome.class).setup().get();
        // Laid out first so the first page's texts are measured before they are read.
        layout(activity);
        ViewPager2 pager = activity.findViewById(R.id.view_pager);
        Button next = activity.findViewById(R.id.next_button);
        assertEquals(5, pager.getAdapter().getItemCount());
        assertEquals(4, ((LinearLayout) activity.findViewById(R.id.dots_layout)).getChildCount());
        assertTrue(texts(layout(activity)).contains("Welcome to Smart Launcher TV"));

        for (int page = 1; page <= 3; page++) {
            click(next);
            assertEquals(page, pager.getCurrentItem());
        }
        assertEquals("DONE", next.getText().toString());
        // On a page past the first, back steps the pager back instead of leaving.
        activity.onBackPressed();
        assertEquals(2, pager.getCurrentItem());
        assertEquals("NEXT", next.getText().toString());
        click(next);
        assertFalse(activity.isFinishing());
        click(next);
        assertTrue(activity.isFinishing());

        ActivityWelcome skipped = Robolectric.buildActivity(ActivityWelcome.class).setup().get();
        click(skipped.findViewById(R.id.done_button));
        assertTrue(skipped.isFinishing());
    }
}
