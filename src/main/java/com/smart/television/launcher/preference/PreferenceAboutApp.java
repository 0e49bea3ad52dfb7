/*
 * Shows an about screen on a Leanback settings page. The outer fragment builds an inner preference
 * fragment from the pre_about_app resource, and the inner fragment writes the version name and
 * code from the package manager into two rows. A back press does not pop the stack but navigates
 * to the preference_settings destination with this entry's key. A click on the power_by_key row
 * opens a web page in whatever app handles a view intent.
 */
package com.smart.television.launcher.preference;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import androidx.leanback.preference.LeanbackPreferenceFragmentCompat;
import androidx.leanback.preference.LeanbackSettingsFragmentCompat;
import androidx.navigation.Navigation;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceScreen;

import com.smart.television.launcher.R;
import com.smart.television.launcher.toolbox.AppSettings;

public class PreferenceAboutApp extends LeanbackSettingsFragmentCompat {

	@Override
	public void onPreferenceStartInitialScreen() {
		// A null root makes the inner fragment load the whole resource rather than a sub-screen.
		PreferenceFragmentCompat frag = buildPreferenceFragment(R.xml.pre_about_app, null);
		startPreferenceFragment(frag);
	}

	@Override
	public boolean onPreferenceStartFragment(PreferenceFragmentCompat caller, Preference pref) {
		// Returning false leaves fragment-type preferences unhandled by this host.
		return false;
	}

	@Override	
	public boolean onPreferenceStartScreen(PreferenceFragmentCompat caller, PreferenceScreen pref) {
		PreferenceFragmentCompat frag = buildPreferenceFragment(R.xml.pre_about_app, pref.getKey());
		startPreferenceFragment(frag);
		return true;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Enabled from creation and tied to this fragment's lifecycle by addCallback, so it stops
		// intercepting back once the fragment is destroyed.
		androidx.activity.OnBackPressedCallback callback = new androidx.activity.OnBackPressedCallback(true) {
			@Override
			public void handleOnBackPressed() {
				final Bundle bundle = new Bundle();
				bundle.putString("preference_key", "about_version_key");
				if (PreferenceAboutApp.this.getActivity() != null) {
					Navigation.findNavController(PreferenceAboutApp.this.getActivity(), R.id.nav_host_fragment).navigate(R.id.preference_settings, bundle);
				}
			}
		};
		requireActivity().getOnBackPressedDispatcher().addCallback(this, callback);
	}

	/**
	 * Packs the resource id and optional sub-screen key into the arguments that the inner
	 * fragment's onCreatePreferences reads; a null root means the full hierarchy.
	 */
	public PreferenceFragmentCompat buildPreferenceFragment(int preferenceResId, String root) {
		PreferenceFragmentCompat fragment = new PreferenceAboutAppCompat();
		Bundle args = new Bundle();
		args.putInt("preferenceResource", preferenceResId);
		args.putString("preferenceRoot", root);
		fragment.setArguments(args);
		return fragment;
	}

	public static class PreferenceAboutAppCompat extends LeanbackPreferenceFragmentCompat {

		private AppSettings settings;

		@Override
		public void onCreate(Bundle savedInstanceState) {
			// super.onCreate runs onCreatePreferences, so the rows looked up below exist only
			// after this call.
			super.onCreate(savedInstanceState);
			this.settings = AppSettings.getSettings(getActivity());
			this.settings.load();

			Preference versionNamePreference;
			Preference versionCodePreference;
			PackageManager pm = getActivity().getPackageManager();
			String packageName = getActivity().getPackageName();

			String versionName = "not available";
			int versionCode = 0;

			// If the package lookup fails, the summaries keep their defaults: "not available" and
			// 0.
			try {
				versionName = pm.getPackageInfo(packageName, 0).versionName;
				versionCode = pm.getPackageInfo(packageName, 0).versionCode;
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}

			String versionCodeStr = String.valueOf(versionCode);

			// Both keys must be in the loaded hierarchy, because findPreference returns null
			// otherwise and setSummary would then throw.
			versionNamePreference = findPreference("version_name_key");
			versionCodePreference = findPreference("version_code_key");

			versionNamePreference.setSummary(versionName);
			versionCodePreference.setSummary(versionCodeStr);
		}

		@Override
		public void onCreatePreferences(Bundle bundle, String rootKey) {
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
			// Every clicked row needs a key, since getKey() is dereferenced; other keys fall
			// through to the default handling.
			if (preference.getKey().contentEquals("power_by_key")) {
				Uri uriUrl = Uri.parse("https://www.launcher-vendor.example");
				Intent launchBrowser = new Intent(Intent.ACTION_VIEW, uriUrl);
				// Without an app to open it, the failure is only logged and the click still
				// reaches the superclass.
				try {
					startActivity(launchBrowser);
				} catch (ActivityNotFoundException e) {
					Log.e("PreferenceAboutApp", "No app opens " + uriUrl);
				}
			}
			return super.onPreferenceTreeClick(preference);
		}
	}
}
