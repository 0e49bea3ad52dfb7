/*
 * Gives a ViewPager2 exactly one page, a new FragmentApplication. FragmentStateAdapter creates
 * that fragment and saves or restores its state through the given activity's fragment manager.
 */
package com.smart.television.launcher.adapters;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import com.smart.television.launcher.fragments.FragmentApplication;

public class AdapterViewPager extends FragmentStateAdapter {
    public AdapterViewPager(@NonNull FragmentActivity fragment) {
        super(fragment);
    }

    @NonNull
    @Override
    public Fragment createFragment(int position) {
        return new FragmentApplication();
    }

    @Override
    public int getItemCount() {
        return 1;
    }

}
