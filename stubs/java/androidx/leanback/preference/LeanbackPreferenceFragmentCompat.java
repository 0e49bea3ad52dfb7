/*
 * Small working replacement for androidx.leanback.preference, which the registry does not serve:
 * the two classes that the settings screens extend, built on the served androidx.preference
 * fragments, with only the members that the screens use.
 */
package androidx.leanback.preference;

import androidx.fragment.app.Fragment;
import androidx.preference.PreferenceFragmentCompat;

/** A preference fragment whose screen and fragment requests go to its settings host. */
public abstract class LeanbackPreferenceFragmentCompat extends PreferenceFragmentCompat {
    @Override
    public Fragment getCallbackFragment() {
        return getParentFragment();
    }
}
