/*
 * Small working replacement for androidx.leanback.preference, which the registry does not serve:
 * the two classes that the settings screens extend, built on the served androidx.preference
 * fragments, with only the members that the screens use.
 */
package androidx.leanback.preference;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;
import androidx.preference.PreferenceFragmentCompat;

/**
 * Hosts one preference fragment at a time in a child container. The hosted fragments name this
 * fragment as their callback, so it decides what a preference screen or fragment opens.
 */
public abstract class LeanbackSettingsFragmentCompat extends Fragment
        implements PreferenceFragmentCompat.OnPreferenceStartFragmentCallback,
        PreferenceFragmentCompat.OnPreferenceStartScreenCallback {
    private final int containerId = View.generateViewId();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FrameLayout frame = new FrameLayout(inflater.getContext());
        frame.setId(containerId);
        return frame;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (savedInstanceState == null) {
            onPreferenceStartInitialScreen();
        }
    }

    /** Called once the view exists: the subclass starts its first preference fragment here. */
    public abstract void onPreferenceStartInitialScreen();

    /** Shows the fragment; a later one can be left with back. */
    public void startPreferenceFragment(Fragment fragment) {
        boolean first = getChildFragmentManager().findFragmentById(containerId) == null;
        androidx.fragment.app.FragmentTransaction transaction = getChildFragmentManager()
                .beginTransaction().replace(containerId, fragment);
        if (!first) {
            transaction.addToBackStack(null);
        }
        transaction.commit();
    }
}
