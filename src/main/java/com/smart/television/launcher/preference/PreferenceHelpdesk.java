/*
 * Shows the help and support page of the settings. The outer fragment builds an inner preference
 * fragment from pre_helpdesk, rooted at a sub-screen key when a nested screen is opened. A back
 * press navigates to preference_settings with help_support_key under preference_key. The inner
 * fragment loads AppSettings on creation and passes every click to the default handling.
 */
package com.smart.television.launcher.preference;

import android.os.Bundle;

import androidx.leanback.preference.LeanbackPreferenceFragmentCompat;
import androidx.leanback.preference.LeanbackSettingsFragmentCompat;
import androidx.navigation.Navigation;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceScreen;

import com.smart.television.launcher.R;
import com.smart.television.launcher.toolbox.AppSettings;

public class PreferenceHelpdesk extends LeanbackSettingsFragmentCompat {

	@Override
	public void onPreferenceStartInitialScreen() {
		PreferenceFragmentCompat frag = buildPreferenceFragment(R.xml.pre_helpdesk, null);
		startPreferenceFragment(frag);
	}

	@Override
	public boolean onPreferenceStartFragment(PreferenceFragmentCompat caller, Preference pref) {
		return false;
	}

	@Override	
	public boolean onPreferenceStartScreen(PreferenceFragmentCompat caller, PreferenceScreen pref) {
		// Opening a nested screen creates a new inner fragment rooted at that screen's key instead
		// of reusing the current one.
		PreferenceFragmentCompat frag = buildPreferenceFragment(R.xml.pre_helpdesk, pref.getKey());
		startPreferenceFragment(frag);
		return true;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Enabled from creation and bound to this fragment's lifecycle, so it is removed when the
		// fragment is destroyed.
		androidx.activity.OnBackPressedCallback callback = new androidx.activity.OnBackPressedCallback(true) {
			@Override
			public void handleOnBackPressed() {
				final Bundle bundle = new Bundle();
				bundle.putString("preference_key", "help_support_key");
				if (PreferenceHelpdesk.this.getActivity() != null) {
					Navigation.findNavController(PreferenceHelpdesk.this.getActivity(), R.id.nav_host_fragment).navigate(R.id.preference_settings, bundle);
				}
			}
		};
		requireActivity().getOnBackPressedDispatcher().addCallback(this, callback);
	}

	/**
	 * A null root is stored as is, and the inner fragment's onCreatePreferences then loads the
	 * whole resource.
	 */
	public PreferenceFragmentCompat buildPreferenceFragment(int preferenceResId, String root) {
		PreferenceFragmentCompat fragment = new PreferenceHelpdeskCompat();
		Bundle args = new Bundle();
		args.putInt("preferenceResource", preferenceResId);
		args.putString("preferenceRoot", root);
		fragment.setArguments(args);
		return fragment;
	}

	public static class PreferenceHelpdeskCompat extends LeanbackPreferenceFragmentCompat {

		private AppSettings settings;

		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			this.settings = AppSettings.getSettings(getActivity());
			this.settings.load();

		}

		@Override
		public void onCreatePreferences(Bundle bundle, String rootKey) {
			// With no arguments, for example when the fragment is built outside
			// buildPreferenceFragment, the screen stays empty.
			if (getArguments() != null) {
				String root = getArguments().getString("preferenceRoot", null);
				int prefResId = getArguments().getInt("preferenceResource");
				if (root == null) {
					addPreferencesFromResource(prefResId);
				} else {
					setPreferencesFromResource(prefResId, root);
				}
			}
		}

		@Override
		public boolean onPreferenceTreeClick(Preference preference) {

			// No row gets special handling here; the superclass alone decides, for example whether
			// to open a nested screen.
			return super.onPreferenceTreeClick(preference);
		}
	}
}
