/*
 * Lists nearby and paired Bluetooth devices on a Leanback settings page and lets the user pair or
 * unpair them. The outer fragment builds the inner one from pre_bluetooth and sends back presses
 * to preference_settings. The inner fragment registers a broadcast receiver in onCreate and
 * unregisters it in onDestroy. Discovery events feed devices into deviceSet and add one row per
 * device, keyed by its hardware address. A click on the no_device_key row starts discovery, and a
 * click on a device row opens a connect or disconnect dialog; connecting hands off to
 * ActivityPairing, while disconnecting calls removeBond by reflection.
 */
package com.smart.television.launcher.preference;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.UiModeManager;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothClass;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;
import androidx.leanback.preference.LeanbackPreferenceFragmentCompat;
import androidx.leanback.preference.LeanbackSettingsFragmentCompat;
import androidx.navigation.Navigation;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceScreen;

import com.smart.television.launcher.R;
import com.smart.television.launcher.activities.ActivityPairing;
import com.smart.television.launcher.toolbox.AppSettings;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashSet;
import java.util.Set;

public class PreferenceBluetooth extends LeanbackSettingsFragmentCompat {

	@Override
	public void onPreferenceStartInitialScreen() {
		PreferenceFragmentCompat frag = buildPreferenceFragment(R.xml.pre_bluetooth, null);
		startPreferenceFragment(frag);
	}

	@Override
	public boolean onPreferenceStartFragment(PreferenceFragmentCompat caller, Preference pref) {
		return false;
	}

	@Override	
	public boolean onPreferenceStartScreen(PreferenceFragmentCompat caller, PreferenceScreen pref) {
		// A nested screen opens as a new inner fragment rooted at that screen's key, so it runs
		// its own onCreate, with its own receiver and device set.
		PreferenceFragmentCompat frag = buildPreferenceFragment(R.xml.pre_bluetooth, pref.getKey());
		startPreferenceFragment(frag);
		return true;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Back goes to preference_settings with blue_settings_key under preference_key instead of
		// popping this fragment.
		androidx.activity.OnBackPressedCallback callback = new androidx.activity.OnBackPressedCallback(true) {
			@Override
			public void handleOnBackPressed() {
				final Bundle bundle = new Bundle();
				bundle.putString("preference_key", "blue_settings_key");
				if (PreferenceBluetooth.this.getActivity() != null) {
					Navigation.findNavController(PreferenceBluetooth.this.getActivity(), R.id.nav_host_fragment).navigate(R.id.preference_settings, bundle);
				}
			}
		};
		requireActivity().getOnBackPressedDispatcher().addCallback(this, callback);
	}

	public PreferenceFragmentCompat buildPreferenceFragment(int preferenceResId, String root) {
		PreferenceFragmentCompat fragment = new PreferenceBluetoothCompat();
		Bundle args = new Bundle();
		args.putInt("preferenceResource", preferenceResId);
		args.putString("preferenceRoot", root);
		fragment.setArguments(args);
		return fragment;
	}

	public static class PreferenceBluetoothCompat extends LeanbackPreferenceFragmentCompat {

		/**
		 * Root screen that device rows are appended to and that the no_device_key row is removed
		 * from.
		 */
		private PreferenceScreen bluePreference;
		private BluetoothAdapter mBluetoothAdapter;
		private BroadcastReceiver BluetoothFoundReceiver;

		/**
		 * Devices already shown. BluetoothDevice equality is by address, so a device reported
		 * twice gets only one row; the set also maps a clicked row key back to its device.
		 */
		private Set<BluetoothDevice> deviceSet = new HashSet<>();
		private AppSettings settings;

		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			this.settings = AppSettings.getSettings(getActivity());
			this.settings.load();

			// Valid only after super.onCreate, which has already run onCreatePreferences.
			bluePreference = this.getPreferenceScreen();
			// Null on hardware without Bluetooth; the click and destroy paths check for that.
			mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
			BluetoothFoundReceiver = new BroadcastReceiver() {
				@Override
				public void onReceive(Context context, Intent intent) {
					String action = intent.getAction();
					Preference searchingPreference = null;

					switch (action) {
						// A name change for a device already in the set is ignored, so its row
						// keeps the title it got first.
						case BluetoothDevice.ACTION_FOUND:
						case BluetoothDevice.ACTION_NAME_CHANGED:
							BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
							if (!deviceSet.contains(device)) {
								deviceSet.add(device);
								addDevicePreferences(device);
							}
							return;
						// Paired devices are added when a search starts, so they appear even if
						// the scan does not report them.
						case BluetoothAdapter.ACTION_DISCOVERY_STARTED:
							Log.d("FragmentPreference", "ACTION_DISCOVERY_STARTED");
							loadBondedDevice();
							// The placeholder row is removed only when at least one device is
							// known and the row is still present and visible; otherwise the
							// handler returns early.
							if (deviceSet.size() <= 0 || bluePreference.findPreference("no_device_key") == null) return;
							searchingPreference = bluePreference.findPreference("no_device_key");
							if (searchingPreference == null || !searchingPreference.isVisible()) return;
							break;
						// Same check as when a search starts, but paired devices are not reloaded.
						case BluetoothAdapter.ACTION_DISCOVERY_FINISHED:
							Log.d("FragmentPreference", "ACTION_DISCOVERY_FINISHED");
							if (deviceSet.size() <= 0 || bluePreference.findPreference("no_device_key") == null) return;
							searchingPreference = bluePreference.findPreference("no_device_key");
							if (searchingPreference == null || !searchingPreference.isVisible()) return;
							break;
						case BluetoothDevice.ACTION_BOND_STATE_CHANGED:
							BluetoothDevice bondDevice = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
							int bondState = intent.getIntExtra(BluetoothDevice.EXTRA_BOND_STATE, BluetoothDevice.ERROR);
							int previousState = intent.getIntExtra(BluetoothDevice.EXTRA_PREVIOUS_BOND_STATE, BluetoothDevice.ERROR);

							// Only a change from bonded to none shows a toast; every other bond
							// transition is ignored.
							if (bondState == BluetoothDevice.BOND_NONE && previousState == BluetoothDevice.BOND_BONDED) {
								Log.d("ActivityPairing", "UNPAIRED : "+ bondDevice.getAddress()+ " | NONE "+ bondDevice.getBondState());
								Toast.makeText((PreferenceBluetoothCompat.this.getActivity()), "Disconnected : "+ bondDevice.getName(), Toast.LENGTH_LONG).show();
							}
							return;
						default:
							return;
					}
					// Devices were found, so the "no device" entry is taken off the list
					bluePreference.removePreference(searchingPreference);
				}
			};
			IntentFilter filter = new IntentFilter();
			filter.addAction(BluetoothDevice.ACTION_FOUND);
			filter.addAction(BluetoothDevice.ACTION_NAME_CHANGED);
			filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_STARTED);
			filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
			filter.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
			filter.addAction(BluetoothDevice.EXTRA_PREVIOUS_BOND_STATE);
			// Registered on the activity, so it must be unregistered in onDestroy or the receiver
			// outlives this fragment.
			getActivity().registerReceiver(BluetoothFoundReceiver, filter);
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
			// Turns Bluetooth on if needed and starts a scan unless one is already running. The
			// click is consumed, so the superclass never sees it.
			if (preference.getKey().contentEquals("no_device_key")) {
				if (getActivity() != null && mBluetoothAdapter != null) {
					if (!mBluetoothAdapter.isEnabled()) { mBluetoothAdapter.enable(); }
					if (!mBluetoothAdapter.isDiscovering()) {
						mBluetoothAdapter.startDiscovery();
						Toast.makeText(getActivity(), "Please wait, Searching", Toast.LENGTH_LONG).show();
					} else {
						Toast.makeText(getActivity(), "Searching in progress", Toast.LENGTH_LONG).show();
					}
				}
				return true;
			}

			// Device rows are keyed by hardware address, so the click is matched against each
			// known device's address, and the dialog is chosen by the device's current connection
			// state.
			if (deviceSet != null && deviceSet.size() > 0) {
				for (BluetoothDevice device : deviceSet) {
					if (preference.getKey().contentEquals(device.getAddress())) {
						if (isConnected(device)) {
							showDisconnectDialog(preference, device);
						} else {
							showConnectionDialog(preference, device);
						}
					}
				}
			}
			return super.onPreferenceTreeClick(preference);
		}

		/**
		 * Builds one row. The title is the device name, or "Unknown Device" when the name is null
		 * or empty, and the summary joins state, class and, when known, battery. For example, a
		 * connected audio device reporting 80 reads "CONNECTED | TYPE : AUDIO-VIDEO | Battery :
		 * 80", and an unconnected phone reads "AVAILABLE | TYPE : SMART-PHONE".
		 */
		private void addDevicePreferences(BluetoothDevice deviceItem) {
			String deviceState;
			Preference deviceInfoPreference = new Preference(bluePreference.getContext());
			String deviceName = "Unknown Device";

			if (deviceItem.getName() != null && !deviceItem.getName().isEmpty()) {
				deviceName = deviceItem.getName();
			}

			deviceInfoPreference.setTitle(deviceName);
			deviceInfoPreference.setKey(deviceItem.getAddress());
			if (isConnected(deviceItem)) {
				// -1 means the level could not be read, so the battery part is left out.
				if (getBatteryLevel(deviceItem) != (-1)) {
					deviceState = "CONNECTED | TYPE : " + getDeviceClass(deviceItem.getBluetoothClass().getMajorDeviceClass()) + " | Battery : " + getBatteryLevel(deviceItem);
				} else {
					deviceState = "CONNECTED | TYPE : " + getDeviceClass(deviceItem.getBluetoothClass().getMajorDeviceClass());
				}
			} else {
				deviceState = "AVAILABLE | TYPE : " + getDeviceClass(deviceItem.getBluetoothClass().getMajorDeviceClass());
			}
			deviceInfoPreference.setSummary(deviceState);
			deviceInfoPreference.setIcon(getDeviceDrawable(deviceItem.getBluetoothClass().getMajorDeviceClass()));
			bluePreference.addPreference(deviceInfoPreference);
		}

		/**
		 * Calls createBond by reflection. True means the call returned without throwing, not that
		 * pairing completed; the outcome arrives later as a bond-state broadcast.
		 */
		private static boolean connectDevice(BluetoothDevice device) {
			boolean invoked = false;
			try {
				Log.d("FragmentPreference", "Start Pairing...");
				Method m = device.getClass().getMethod("createBond", (Class[]) null);
				m.invoke(device, (Object[]) null);
				Log.d("FragmentPreference", "Pairing finished.");
				invoked = true;
			} catch (Exception e) {
				Log.e("FragmentPreference", "connectDevice: Error "+ e.getMessage());
			}
			return invoked;
		}

		/**
		 * Same pattern for removeBond; a completed unbond shows up in the receiver's
		 * BOND_STATE_CHANGED branch.
		 */
		private static boolean unpairDevice(BluetoothDevice device) {
			boolean invoked = false;
			try {
				Log.d("FragmentPreference", "Start Un-Pairing...");
				Method m = device.getClass().getMethod("removeBond", (Class[]) null);
				m.invoke(device, (Object[]) null);
				Log.d("FragmentPreference", "Un-Pairing finished.");
				invoked = true;
			} catch (Exception e) {
				Log.e("FragmentPreference", "unpairDevice: Error "+ e.getMessage());
			}
			return invoked;
		}

		@Override
		public void onDestroy() {
			super.onDestroy();
			// A scan still running is stopped before the receiver that listens for its results is
			// removed.
			if (mBluetoothAdapter != null && mBluetoothAdapter.isEnabled() && mBluetoothAdapter.isDiscovering()) {
				mBluetoothAdapter.cancelDiscovery();
			}
			if (getActivity() != null) {
				getActivity().unregisterReceiver(BluetoothFoundReceiver);
			}
		}

		/**
		 * Calls the isConnected method by reflection; any of the three caught failures yields
		 * false.
		 */
		public static boolean isConnected(BluetoothDevice device) {
			Method m;
			boolean connected = false;
			try {
				m = device.getClass().getMethod("isConnected", (Class[]) null);
				return (Boolean)m.invoke(device, (Object[]) null);
			} catch (InvocationTargetException | NoSuchMethodException | IllegalAccessException e) {
				Log.e("FragmentPreference", "isConnected: Error "+ e.getMessage());
			}
			return connected;
		}

		/**
		 * Calls getBatteryLevel by reflection. Returns -1 when the lookup or call throws, and
		 * otherwise whatever value the device reports.
		 */
		public static int getBatteryLevel(BluetoothDevice device) {
			Method m;
			int level = -1;
			try {
				m = device.getClass().getMethod("getBatteryLevel");
				level = (Integer) m.invoke(device);
			} catch (Exception e) {
				Log.e("FragmentPreference", "getBatteryLevel: Error "+ e.getMessage());
			}
			return level;
		}

		/**
		 * Maps a major device class to an icon; UNCATEGORIZED and any unlisted class share the
		 * generic connected icon.
		 */
		private static int getDeviceDrawable(int category) {
			switch (category) {
				case BluetoothClass.Device.Major.AUDIO_VIDEO:
					return R.drawable.ic_icon_headset;
				case BluetoothClass.Device.Major.COMPUTER:
					return R.drawable.ic_icon_computer;
				case BluetoothClass.Device.Major.HEALTH:
					return R.drawable.ic_icon_health;
				case BluetoothClass.Device.Major.PHONE:
					return R.drawable.ic_icon_mobile;
				case BluetoothClass.Device.Major.TOY:
					return R.drawable.ic_icon_gaming;
				case BluetoothClass.Device.Major.NETWORKING:
					return R.drawable.ic_icon_network;
				case BluetoothClass.Device.Major.PERIPHERAL:
					return R.drawable.ic_icon_remote;
				case BluetoothClass.Device.Major.IMAGING:
					return R.drawable.ic_icon_printer;
				case BluetoothClass.Device.Major.MISC:
					return R.drawable.ic_icon_miscellaneous;
				case BluetoothClass.Device.Major.WEARABLE:
					return R.drawable.ic_icon_wearable;
				case BluetoothClass.Device.Major.UNCATEGORIZED:
					return R.drawable.ic_icon_connected;
			}
			return R.drawable.ic_icon_connected;
		}

		/**
		 * Label used in row summaries. Unlisted classes read "UNKNOWN", while UNCATEGORIZED keeps
		 * its own label.
		 */
		private static String getDeviceClass(int type) {
			switch (type) {
				case BluetoothClass.Device.Major.AUDIO_VIDEO:
					return "AUDIO-VIDEO";
				case BluetoothClass.Device.Major.COMPUTER:
					return "COMPUTER";
				case BluetoothClass.Device.Major.HEALTH:
					return "HEALTH";
				case BluetoothClass.Device.Major.PHONE:
					return "SMART-PHONE";
				case BluetoothClass.Device.Major.TOY:
					return "GAMING";
				case BluetoothClass.Device.Major.NETWORKING:
					return "NETWORKING";
				case BluetoothClass.Device.Major.PERIPHERAL:
					return "PERIPHERAL";
				case BluetoothClass.Device.Major.IMAGING:
					return "PRINTING";
				case BluetoothClass.Device.Major.MISC:
					return "MISCELLANEOUS";
				case BluetoothClass.Device.Major.WEARABLE:
					return "WEARABLE";
				case BluetoothClass.Device.Major.UNCATEGORIZED:
					return "UNCATEGORIZED";
				default:
					return "UNKNOWN";
			}
		}

		/**
		 * True only when the UI mode service exists and reports television mode.
		 */
		private static boolean isTelevision(FragmentActivity activity) {
			UiModeManager uiModeManager = (UiModeManager)activity.getSystemService(Context.UI_MODE_SERVICE);
			return uiModeManager != null && uiModeManager.getCurrentModeType() == Configuration.UI_MODE_TYPE_TELEVISION;
		}

		private void loadBondedDevice() {
			// Called from the DISCOVERY_STARTED branch, which fires only on a device that has an
			// adapter.
			Set<BluetoothDevice> bondedDevices = mBluetoothAdapter.getBondedDevices();
			if (bondedDevices.size() > 0) {
				for (BluetoothDevice device : bondedDevices) {
					// Only devices without a row yet get one, as in the found branch.
					if (deviceSet.add(device)) {
						addDevicePreferences(device);
					}
				}
			}
		}

		/**
		 * The Connect action sits on the negative button and Later on the positive one, which only
		 * closes the dialog. Connect passes the row key, which is the device address, to
		 * ActivityPairing under device_address and then finishes this activity.
		 */
		private void showConnectionDialog(Preference connectionPreference, BluetoothDevice device) {
			AlertDialog.Builder ConnectAlert = new AlertDialog.Builder(getActivity());
			ConnectAlert.setTitle("Connect "+ connectionPreference.getTitle());
			ConnectAlert.setMessage("Are you sure, want to connect this bluetooth device ... ??");

			ConnectAlert.setNegativeButton("Connect", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {

					if (getActivity() == null || getActivity().isFinishing()) { return; }

					Intent intent = new Intent(getActivity(), ActivityPairing.class);
					intent.putExtra("device_address", connectionPreference.getKey());
					getActivity().startActivity(intent);
					dialog.dismiss();
					getActivity().finish();
				}
			});
			ConnectAlert.setPositiveButton("Later", null);

			Dialog alertDialog = ConnectAlert.create();
			// The dialog is not shown once the activity is finishing.
			if (!getActivity().isFinishing() && !alertDialog.isShowing()) alertDialog.show();
		}

		/**
		 * On Disconnect, a removeBond call that returns without error finishes the activity; a
		 * failed call only shows a retry toast.
		 */
		private void showDisconnectDialog(Preference connectionPreference, BluetoothDevice device) {
			AlertDialog.Builder DisconnectAlert = new AlertDialog.Builder(getActivity());
			DisconnectAlert.setTitle("Disconnect "+ connectionPreference.getTitle());
			DisconnectAlert.setMessage("Are you sure, want to disconnect this bluetooth device ... ??");

			DisconnectAlert.setNegativeButton("Disconnect", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {

					if (getActivity() == null || getActivity().isFinishing()) { return; }

					Toast.makeText(getActivity(), "Please wait, Disconnecting", Toast.LENGTH_LONG).show();
					if (unpairDevice(device)) {
						dialog.dismiss();
						getActivity().finish();
					} else {
						Toast.makeText(getActivity(), "Failed, try later", Toast.LENGTH_SHORT).show();
					}
				}
			});
			DisconnectAlert.setPositiveButton("Later", null);

			Dialog alertDialog = DisconnectAlert.create();
			if (!getActivity().isFinishing() && !alertDialog.isShowing()) alertDialog.show();
		}
	}

}
