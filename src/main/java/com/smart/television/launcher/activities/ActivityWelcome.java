/*
 * Runs a five-page welcome pager with NEXT/DONE controls and a row of page dots that follows the
 * selected page. onCreate prepares the window, attaches the adapter and one page callback, wires
 * the buttons, then builds the dots; the callback recolors the dots and changes the NEXT label as
 * pages change. Reaching page index 4, or pressing a done control, closes the activity. Back moves
 * one page earlier and never leaves the first page; onDestroy unregisters the callback.
 */
package com.smart.television.launcher.activities;

import android.app.UiModeManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.cardview.widget.CardView;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager2.widget.ViewPager2;

import com.smart.television.launcher.R;
import com.smart.television.launcher.adapters.WelcomePagerAdapter;

public class ActivityWelcome extends FragmentActivity {


    private CardView doneCard, nextCard;
    private Button doneButton, nextButton;
    private WelcomePagerAdapter pagerAdapter;
    private ViewPager2 viewPager;
    private ViewPager2.OnPageChangeCallback pageChangeListener;
    private LinearLayout dotsLayout;
    /**
     * Flips when scrolling between pages 3 and 4 starts or stops, so each branch in onPageScrolled
     * acts once per crossing.
     */
    boolean isBackgroundDark = true;


    // Add dots to indicate the current page
    private void addDots() {
        // The dots are added in page order, so updateDots can find the dot for page i as child i
        // of the layout.
        dotsLayout = findViewById(R.id.dots_layout);
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        );
        // Turns 5 dp into pixels with rounding; at density 2.0, 2*5+0.5 = 10.5 truncates to 10 px
        // on each side.
        int margin = (int) (getResources().getDisplayMetrics().density * 5 + 0.5f);
        // Only four dots are made for the five pages, so page index 4 has no dot of its own.
        for (int i = 0; i < 4; i++) {
            ImageView dot = new ImageView(this);
            dot.setImageResource(R.drawable.indicator_dot);
            dot.setLayoutParams(params);
            dot.setAdjustViewBounds(true);
            dot.setPadding(margin, 0, margin, 0);
            dotsLayout.addView(dot);
        }
        updateDots(0); // Set the initial active dot
    }

    // Close the welcome screen
    private void finishWelcome() {
        finish();
    }

    /**
     * Television is detected from the UI mode type; a missing service counts as not television.
     */
    private boolean isTelevision() {
        // Check if the device is a Television based on the UI mode
        UiModeManager uiModeManager = (UiModeManager) getSystemService(UI_MODE_SERVICE);
        return uiModeManager != null && uiModeManager.getCurrentModeType() == Configuration.UI_MODE_TYPE_TELEVISION;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (isTelevision()) {
            // Television mode: draw behind the system bars
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
            View decorView = getWindow().getDecorView();
            int uiOptions = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
            decorView.setSystemUiVisibility(uiOptions);
        } else {

            // Phone/tablet mode

            requestWindowFeature(Window.FEATURE_NO_TITLE);

            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);

        }

        getWindow().setNavigationBarColor(Color.TRANSPARENT);
        getWindow().setStatusBarColor(Color.TRANSPARENT);

        setContentView(R.layout.a_welcome);

        viewPager = findViewById(R.id.view_pager);
        // The last argument gives the pager five pages, indices 0 to 4.
        pagerAdapter = new WelcomePagerAdapter(getSupportFragmentManager(), getLifecycle(), 5);
        viewPager.setAdapter(pagerAdapter);

        pageChangeListener = new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageScrollStateChanged(int state) {
                super.onPageScrollStateChanged(state);
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // Handle the background color change when scrolling from position 3 to 4
                if (position == 3 && positionOffset > 0.0) {
                    if (isBackgroundDark) {
                        viewPager.setBackgroundColor(Color.TRANSPARENT);
                        isBackgroundDark = false;
                    }
                } else if (!isBackgroundDark) {
                    viewPager.setBackgroundColor(Color.TRANSPARENT);
                    isBackgroundDark = true;
                }
            }

            @Override
            public void onPageSelected(int position) {
                updateDots(position);
                // Page 3 labels the button DONE, page 4 closes the screen, and pages 0 to 2 show
                // NEXT; one more step from page 3 therefore lands on 4 and exits.
                if (position == 3) {
                    nextButton.setText("DONE");
                } else if (position >= 3) {
                    if (position == 4) {
                        finishWelcome();
                    }
                } else {
                    nextButton.setText("NEXT");
                }
            }
        };

        viewPager.registerOnPageChangeCallback(pageChangeListener);

        nextCard = findViewById(R.id.next_card);
        nextButton = findViewById(R.id.next_button);
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Jumps one page without animation; from page 3 this selects page 4, whose
                // callback finishes the activity.
                viewPager.setCurrentItem(viewPager.getCurrentItem() + 1, false);
            }
        });
        nextCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                viewPager.setCurrentItem(viewPager.getCurrentItem() + 1, false);
            }
        });

        doneCard = findViewById(R.id.done_card);
        doneButton = findViewById(R.id.done_button);
        doneCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishWelcome();
            }
        });
        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishWelcome();
            }
        });

        // Runs after the callback is registered; updateDots(0) inside it sets the first dot
        // active.
        addDots();

    }

    // Update the active dot indicator
    private void updateDots(int position) {
        // Recolors all four dots so only the one matching position is active; position 1
        // highlights the second dot, and position 4 matches none, leaving all four inactive.
        if (position < 5) {
            for (int i = 0; i < 4; i++) {
                ImageView dot = (ImageView) dotsLayout.getChildAt(i);
                int color = getResources().getColor(i == position ? R.color.dot_active : R.color.dot_inactive);
                dot.setColorFilter(color);
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Back only steps to the previous page; on page 0 nothing happens, because super is not
        // called.
        if (viewPager.getCurrentItem() > 0) {
            viewPager.setCurrentItem(viewPager.getCurrentItem() - 1);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Removes the page callback registered in onCreate, guarded in case the pager was never
        // bound.
        if (viewPager != null) {
            viewPager.unregisterOnPageChangeCallback(pageChangeListener);
        }
    }
}
