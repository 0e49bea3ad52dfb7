/*
 * Hosts the leanback settings UI, where the hub and each nested screen is a
 * PreferenceSettingsCompat built from pre_settings.xml, rooted at a key or at the whole file.
 * buildPreferenceFragment() passes the resource, the root and the incoming preference_key as
 * arguments. The inner fragment inflates from those arguments, binds the card-count list to
 * AppSettings and routes clicks on the other entries to navigation actions. The Bluetooth entry
 * first checks a runtime permission, and if it is missing only requests it.
 */
package com.smart.television.launcher.preference;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.leanback.preference.LeanbackPreferenceFragmentCompat;
import androidx.leanback.preference.LeanbackSettingsFragmentCompat;
import androidx.navigation.Navigation;
import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceScreen;

import com.smart.television.launcher.R;
import com.smart.television.launcher.toolbox.AppSettings;

/**
 * The settings hub, start of the settings graph. Its entries lead to the widget, Bluetooth, about
 * and helpdesk screens, to the wallpaper and locked-apps screens, and set the card count. The
 * screens coming back here pass the key of their entry as "preference_key", and the hub opens at
 * that entry.
 */
public class PreferenceSettings extends LeanbackSettingsFragmentCompat {

    @Override
    public void onPreferenceStartInitialScreen() {
        // A null root makes the fragment inflate the whole resource.
        PreferenceFragmentCompat frag = buildPreferenceFragment(R.xml.pre_settings, null);
        startPreferenceFragment(frag);
    }

    @Override
    public boolean onPreferenceStartFragment(PreferenceFragmentCompat caller, Preference pref) {
        // Returning false reports these entries as not handled here.
        return false;
    }

    @Override
    public boolean onPreferenceStartScreen(PreferenceFragmentCompat caller, PreferenceScreen pref) {
        // A nested screen reuses the same XML, shown from that screen's key down.
        PreferenceFragmentCompat frag = buildPreferenceFragment(R.xml.pre_settings, pref.getKey());
        startPreferenceFragment(frag);
        return true;
    }

    public PreferenceFragmentCompat buildPreferenceFragment(int preferenceResId, String root) {
        PreferenceFragmentCompat fragment = new PreferenceSettingsCompat();
        Bundle args = new Bundle();
        args.putInt("preferenceResource", preferenceResId);
        args.putString("preferenceRoot", root);
        // Copies the hub's preference_key into every screen it builds, so each screen can scroll
        // to that entry.
        if (getArguments() != null) {
            args.putString("preference_key", getArguments().getString("preference_key"));
        }
        fragment.setArguments(args);
        return fragment;
    }

    public static class PreferenceSettingsCompat extends LeanbackPreferenceFragmentCompat {
        private AppSettings settings;
        private ListPreference cardPreference;

        @Override
        public void onCreatePreferences(Bundle bundle, String rootKey) {
            if (getArguments() != null) {
                String root = getArguments().getString("preferenceRoot", null);
                int prefResId = getArguments().getInt("preferenceResource");
                // With no root the whole file is added; with one, only that key's subtree is set.
                // Without arguments nothing is inflated.
                if (root == null) {
                    addPreferencesFromResource(prefResId);
                } else {
                    setPreferencesFromResource(prefResId, root);
                }
            }
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            // PreferenceFragmentCompat.onCreate calls onCreatePreferences, so the preferences
            // exist by the time findPreference runs below.
            super.onCreate(savedInstanceState);
            settings = AppSettings.getSettings(getActivity());
            settings.load();

            cardPreference = findPreference("card_number_key");
            // The list holds strings, so the stored int is shown as its text, for example 5 as
            // "5".
            cardPreference.setValue(String.valueOf(settings.getCardCounts()));
            cardPreference.setSummary("Cards in a row : " + settings.getCardCounts());
            cardPreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    // The new value arrives as a string such as "6" and is parsed and saved before
                    // the summary is redrawn; returning true lets the list keep the new value.
                    settings.setCardCounts(Integer.parseInt(newValue.toString()));
                    settings.save();
                    cardPreference.setSummary("Cards in a row : " + settings.getCardCounts());
                    return true;
                }
            });

            String key = getArguments() != null ? getArguments().getString("preference_key") : null;
            if (key != null) {
                scrollToPreference(key);
            }
        }

        @Override
        public boolean onPreferenceTreeClick(Preference preference) {
            String key = preference.getKey();
            if (key.contentEquals("widget_settings_key")) {
                navigate(R.id.action_preference_widgets);
            } else if (key.contentEquals("blue_settings_key")) {
                // Scanning needs this permission; once it is given, ActivitySettings opens the
                // Bluetooth screen from its permission result.
                String permission = Build.VERSION.SDK_INT >= Build.VERSION_CODES.S
                        ? Manifest.permission.BLUETOOTH_SCAN : Manifest.permission.ACCESS_FINE_LOCATION;
                if (ContextCompat.checkSelfPermission(requireActivity(), permission) == PackageManager.PERMISSION_GRANTED) {
                    navigate(R.id.action_preference_bluetooth);
                } else {
                    // 1 is the request code the permission result arrives with.
                    ActivityCompat.requestPermissions(requireActivity(), new String[]{permission}, 1);
                }
            } else if (key.contentEquals("about_version_key")) {
                navigate(R.id.action_preference_about_app);
            } else if (key.contentEquals("help_support_key")) {
                navigate(R.id.action_preference_helpdesk);
            } else {
                // Keys not handled here, including card_number_key, go to the default handling.
                return super.onPreferenceTreeClick(preference);
            }
            return true;
        }

        private void navigate(int action) {
            // Looks up the controller of nav_host_fragment in the host activity, so the action
            // must exist in that graph.
            Navigation.findNavController(requireActivity(), R.id.nav_host_fragment).navigate(action);
        }
    }
}
