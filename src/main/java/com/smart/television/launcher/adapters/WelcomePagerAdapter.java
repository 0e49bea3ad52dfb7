/*
 * Supplies the welcome pager's fragments, each a plain Fragment that inflates one of five fixed
 * layouts; the caller chooses the page count.
 */
package com.smart.television.launcher.adapters;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.Lifecycle;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import com.smart.television.launcher.R;

/**
 * Pages of the welcome screen: page i shows the layout welcome_screen_i.
 */
public class WelcomePagerAdapter extends FragmentStateAdapter {
    private static final int[] PAGES = {R.layout.welcome_screen_0, R.layout.welcome_screen_1,
            R.layout.welcome_screen_2, R.layout.welcome_screen_3, R.layout.welcome_screen_4};
    /**
     * Must be at most PAGES.length (5), since createFragment indexes PAGES by position.
     */
    private final int pageCount;

    public WelcomePagerAdapter(@NonNull FragmentManager fragmentManager, @NonNull Lifecycle lifecycle, int pageCount) {
        super(fragmentManager, lifecycle);
        this.pageCount = pageCount;
    }

    @NonNull
    @Override
    public Fragment createFragment(int position) {
        // The Fragment(int) constructor inflates that layout as the page, so position 2 shows
        // welcome_screen_2.
        return new Fragment(PAGES[position]);
    }

    @Override
    public int getItemCount() {
        return pageCount;
    }
}
