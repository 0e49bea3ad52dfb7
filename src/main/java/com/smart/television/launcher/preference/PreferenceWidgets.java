/*
 * Shows a Leanback settings screen for the launcher widget: an on/off switch, a widget type list
 * and a date/time format list, each read from and written back to AppSettings. The outer fragment
 * builds PreferenceWidgetsCompat instances and passes them an XML resource id and an optional root
 * key through arguments. Each inner fragment inflates that XML, loads the stored settings, sets
 * each preference's shown state from them, and attaches listeners that save every change and offer
 * a restart. A back-press callback sends the user to another navigation destination instead.
 */
package com.smart.television.launcher.preference;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;
import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceScreen;
import androidx.preference.SwitchPreference;

import com.smart.television.launcher.R;
import com.smart.television.launcher.activities.ActivityLauncher;
import com.smart.television.launcher.toolbox.AppSettings;

import androidx.leanback.preference.LeanbackPreferenceFragmentCompat;
import androidx.leanback.preference.LeanbackSettingsFragmentCompat;
import androidx.navigation.Navigation;

public class PreferenceWidgets extends LeanbackSettingsFragmentCompat {

    /**
     * Returns false, so preferences that name a fragment are not opened by this class.
     */
    @Override
    public boolean onPreferenceStartFragment(PreferenceFragmentCompat caller, Preference pref) {
        return false;
    }

    @Override
    public void onPreferenceStartInitialScreen() {
        // A null root sends onCreatePreferences down its addPreferencesFromResource branch, which
        // inflates the whole XML.
        final PreferenceFragmentCompat fragment = this.buildPreferenceFragment(R.xml.pre_widgets, null);
        this.startPreferenceFragment(fragment);
    }

    @Override
    public boolean onPreferenceStartScreen(PreferenceFragmentCompat caller, PreferenceScreen pref) {
        // Nested screens reuse the same XML resource, rooted at the value pref.getKey() returns.
        final PreferenceFragmentCompat fragment = this.buildPreferenceFragment(R.xml.pre_widgets, pref.getKey());
        this.startPreferenceFragment(fragment);
        // Returning true tells the framework this nested screen was handled here.
        return true;
    }

    /**
     * The argument keys "preferenceResource" and "preferenceRoot" must match the keys
     * onCreatePreferences reads back.
     */
    public PreferenceFragmentCompat buildPreferenceFragment(int preferenceResId, String root) {
        PreferenceFragmentCompat fragment = new PreferenceWidgetsCompat();
        Bundle args = new Bundle();
        args.putInt("preferenceResource", preferenceResId);
        args.putString("preferenceRoot", root);
        fragment.setArguments(args);
        return fragment;
    }

    public static class PreferenceWidgetsCompat extends LeanbackPreferenceFragmentCompat {
        /**
         * Loaded once in onCreate and shared by all three change listeners, which mutate it and
         * save it.
         */
        private AppSettings settings;
        private SwitchPreference statusPreference;
        private ListPreference typePreference, datetimePreference;

        @Override
        public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
            // Without arguments nothing is inflated, and the findPreference calls in onCreate then
            // find nothing.
            if (getArguments() != null) {
                String root = getArguments().getString("preferenceRoot", null);
                int prefResId = getArguments().getInt("preferenceResource");
                if (root == null) {
                    addPreferencesFromResource(prefResId);
                } else {
                    // setPreferencesFromResource inflates only the subtree under the key root and
                    // makes it this fragment's screen.
                    setPreferencesFromResource(prefResId, root);
                }
            }
        }

        @Override
        public void onCreate(Bundle bundle) {
            // super.onCreate is what runs onCreatePreferences, so the hierarchy must be inflated
            // here before the findPreference calls below.
            super.onCreate(bundle);
            settings = AppSettings.getSettings(getActivity());
            // Loading comes before the update methods because they read the stored flag, type and
            // format.
            settings.load();

            // These keys must exist in the inflated XML with these types. A missing key gives
            // null, and the update methods below then throw.
            statusPreference = findPreference("widget_list_key");
            typePreference = findPreference("widget_type_key");
            datetimePreference = findPreference("date_time_key");

            updateWidgetSwitch();
            updateWidgetType();
            updateDateTime();
        }

        @Override
        public boolean onPreferenceTreeClick(Preference preference) {
            // Only delegates, so clicks get the default preference handling.
            return super.onPreferenceTreeClick(preference);
        }

        public void updateWidgetSwitch() {

            // The stored flag sets the switch and enables or disables the type and format lists,
            // so those two can only be changed while the widget is on.
            if (settings.isWidgetList()) {
                statusPreference.setSummary("Widget Status : Enable");
                statusPreference.setDefaultValue(true);
                statusPreference.setChecked(true);
                typePreference.setEnabled(true);
                datetimePreference.setEnabled(true);
            } else {
                statusPreference.setSummary("Widget Status : Disable");
                statusPreference.setDefaultValue(false);
                statusPreference.setChecked(false);
                typePreference.setEnabled(false);
                datetimePreference.setEnabled(false);
            }

            statusPreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {

                    // A SwitchPreference reports its new state as a Boolean, so the cast unboxes
                    // it; the dependent lists follow the new state immediately.
                    if ((boolean) newValue) {
                        statusPreference.setSummary("Widget Status : Enable");
                        typePreference.setEnabled(true);
                        datetimePreference.setEnabled(true);
                        settings.setWidgetList(true);
                    } else {
                        statusPreference.setSummary("Widget Status : Disable");
                        typePreference.setEnabled(false);
                        datetimePreference.setEnabled(false);
                        settings.setWidgetList(false);
                    }
                    // Every toggle is saved at once, before the restart prompt, so choosing
                    // "Later" still keeps the change.
                    settings.save();
                    promptRestart(getActivity());
                    // Returning true lets the switch accept and keep the new checked state.
                    return true;
                }
            });

        }

        public void updateWidgetType() {

            // The match is exact and case-sensitive; a stored value other than these three leaves
            // the list's summary and value as inflated from XML.
            if (settings.getWidgetType().contentEquals("DIGITAL")) {
                typePreference.setSummary("Widget : Digital Clock");
                typePreference.setDefaultValue("DIGITAL");
                typePreference.setValue("DIGITAL");
            } else if (settings.getWidgetType().contentEquals("ANALOG")) {
                typePreference.setSummary("Widget : Analog Clock");
                typePreference.setDefaultValue("ANALOG");
                typePreference.setValue("ANALOG");
            } else if (settings.getWidgetType().contentEquals("WEATHER")) {
                typePreference.setSummary("Widget : Weather Cloud");
                typePreference.setDefaultValue("WEATHER");
                typePreference.setValue("WEATHER");
            }

            // The list value is mapped back to the same three strings. A value outside them saves
            // nothing, yet the prompt still appears and the list keeps the new value because the
            // listener returns true.
            typePreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    if (newValue.toString().contentEquals("DIGITAL")) {
                        typePreference.setSummary("Widget : Digital Clock");
                        settings.setWidgetType("DIGITAL");
                        settings.save();
                    } else if (newValue.toString().contentEquals("ANALOG")) {
                        typePreference.setSummary("Widget : Analog Clock");
                        settings.setWidgetType("ANALOG");
                        settings.save();
                    } else if (newValue.toString().contentEquals("WEATHER")) {
                        typePreference.setSummary("Widget : Weather Cloud");
                        settings.setWidgetType("WEATHER");
                        settings.save();
                    }
                    promptRestart(getActivity());
                    return true;
                }
            });

        }

        public void updateDateTime() {
            // Same scheme as the widget type, with four format strings; an unmatched stored value
            // leaves the list as inflated.
            if (settings.getDateTime().contentEquals("SHORT")) {
                datetimePreference.setSummary("Default Format : SHORT");
                datetimePreference.setDefaultValue("SHORT");
                datetimePreference.setValue("SHORT");
            } else if (settings.getDateTime().contentEquals("MEDIUM")) {
                datetimePreference.setSummary("Default Format : MEDIUM");
                datetimePreference.setDefaultValue("MEDIUM");
                datetimePreference.setValue("MEDIUM");
            } else if (settings.getDateTime().contentEquals("LONG")) {
                datetimePreference.setSummary("Default Format : LONG");
                datetimePreference.setDefaultValue("LONG");
                datetimePreference.setValue("LONG");
            } else if (settings.getDateTime().contentEquals("FULL")) {
                datetimePreference.setSummary("Default Format : FULL");
                datetimePreference.setDefaultValue("FULL");
                datetimePreference.setValue("FULL");
            }

            // Each recognised format is stored and saved at once; for example choosing "LONG" sets
            // the summary to "Default Format : LONG" and saves "LONG".
            datetimePreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    if (newValue.toString().contentEquals("SHORT")) {
                        datetimePreference.setSummary("Default Format : SHORT");
                        settings.setDateTime("SHORT");
                        settings.save();
                    } else if (newValue.toString().contentEquals("MEDIUM")) {
                        datetimePreference.setSummary("Default Format : MEDIUM");
                        settings.setDateTime("MEDIUM");
                        settings.save();
                    } else if (newValue.toString().contentEquals("LONG")) {
                        datetimePreference.setSummary("Default Format : LONG");
                        settings.setDateTime("LONG");
                        settings.save();
                    } else if (newValue.toString().contentEquals("FULL")) {
                        datetimePreference.setSummary("Default Format : FULL");
                        settings.setDateTime("FULL");
                        settings.save();
                    }
                    // The prompt is shown after every change, whichever branch ran.
                    promptRestart(getActivity());
                    return true;
                }
            });

        }

        /**
         * Static and package-visible, so any code in this package can show the same prompt with
         * just an activity.
         */
        static void promptRestart(final FragmentActivity activity) {
            showRestartDialog(activity);
        }

        // Asks the user to relaunch the launcher so the changed widget settings take effect.
        private static void showRestartDialog(final FragmentActivity activity) {
            AlertDialog.Builder dialog = new AlertDialog.Builder(activity);
            dialog.setTitle("Need to restart !!!");
            dialog.setMessage("To apply new changes, please restart now .....");
            // "Restart" sits on the negative button and "Later" on the positive one; the null
            // listener on "Later" only closes the dialog.
            dialog.setNegativeButton("Restart", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Toast.makeText(activity, "Restarting", Toast.LENGTH_LONG).show();
                    Intent mStartActivity = new Intent(activity, ActivityLauncher.class);
                    // CLEAR_TASK together with NEW_TASK clears the existing task and starts
                    // ActivityLauncher as the root of a fresh one, so this settings screen is not
                    // left on the back stack.
                    mStartActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    activity.startActivity(mStartActivity);
                    // Finishing the current activity as well makes sure it closes even if it
                    // belongs to a different task.
                    activity.finish();
                }
            });
            dialog.setPositiveButton("Later", null);
            Dialog dialogBox = dialog.create();
            // Showing a dialog on an activity that is already finishing can fail with a window
            // error, so the prompt is skipped in that case.
            if (!activity.isFinishing()) {
                if (!dialogBox.isShowing()) {
                    dialogBox.show();
                }
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Back returns to the main settings screen, opened at the widget settings entry.
        androidx.activity.OnBackPressedCallback onBackPressedCallback = new androidx.activity.OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                Bundle bundle = new Bundle();
                bundle.putString("preference_key", "widget_settings_key");
                // The activity can be null once the fragment is detached; in that case the back
                // press is consumed and nothing happens.
                if (getActivity() != null) {
                    Navigation.findNavController(getActivity(), R.id.nav_host_fragment)
                            .navigate(R.id.preference_settings, bundle);
                }
            }
        };
        // Registering with this fragment as the lifecycle owner limits the callback to when the
        // fragment is started and removes it when the fragment is destroyed.
        this.requireActivity().getOnBackPressedDispatcher().addCallback(this, onBackPressedCallback);

    }
}
