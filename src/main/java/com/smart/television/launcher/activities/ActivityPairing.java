/*
 * Pairs, or re-pairs, the Bluetooth device whose address arrives in the launching intent's
 * "device_address" extra, and shows a wait dialog while it works. onCreate registers a receiver
 * for bond and ACL events before it starts anything. A device that is already bonded or bonding
 * has its bond removed first; any other device gets a bond request straight away. When the
 * receiver sees the target device go from bonded to none, it requests a new bond. The move from
 * bonding to bonded shows a toast and closes the activity. Bond calls go through reflection and
 * only log their errors, and onDestroy unregisters the receiver.
 */
package com.smart.television.launcher.activities;

import android.app.ProgressDialog;
import android.app.UiModeManager;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import java.lang.reflect.Method;

public class ActivityPairing extends FragmentActivity {

    private ProgressDialog progress;
    /**
     * Address of the target device. The receiver compares every bond event against it, so events
     * for other devices are ignored.
     */
    private String dev_address;


    /**
     * Dismisses the dialog only while it is still showing, so the dialog does not outlive the
     * finished activity.
     */
    private void closeActivity() {
        if (progress != null && progress.isShowing()) {
            progress.dismiss();
        }
        finish();
    }

    private BroadcastReceiver pairingReceiver;
    /**
     * Looks up createBond by name at run time and calls it with no arguments. Any failure is
     * logged and swallowed, so the caller never learns of it. The "finished" log only means the
     * call returned; the outcome arrives later as ACTION_BOND_STATE_CHANGED.
     */
    private void connectDevice(BluetoothDevice device) {
        try {
            Log.d("ActivityPairing", "Start Pairing...");
            Method m = device.getClass().getMethod("createBond", (Class[]) null);
            m.invoke(device, (Object[]) null);
            Log.d("ActivityPairing", "Pairing finished.");
        } catch (Exception e) {
            Log.e("ActivityPairing", "connectDevice: Error "+ e.getMessage());
        }
    }
    /**
     * A missing UiModeManager counts as "not a television".
     */
    private boolean isTelevision() {

        UiModeManager uiModeManager = (UiModeManager) getSystemService(UI_MODE_SERVICE);
        if (uiModeManager != null) {
            return uiModeManager.getCurrentModeType() == Configuration.UI_MODE_TYPE_TELEVISION;
        } else {
            return false;
        }
    }
    /**
     * Calls removeBond the same way. It returns true when the call raised no exception, not when
     * the bond is actually gone, and onCreate ignores the result.
     */
    private static boolean unpairDevice(BluetoothDevice device) {
        boolean res = false;
        try {
            Log.d("FragmentPreference", "Start Un-Pairing...");
            Method m = device.getClass().getMethod("removeBond", (Class[]) null);
            m.invoke(device, (Object[]) null);
            Log.d("FragmentPreference", "Un-Pairing finished.");
            res = true;
        } catch (Exception e) {
            Log.e("FragmentPreference", "unpairDevice: Error "+ e.getMessage());
        }
        return res;
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature must run before any content is added, which is why window setup
        // comes first here.
        if (isTelevision()) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS, WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
            getWindow().getDecorView().setSystemUiVisibility(
                    // Set the content to appear under the system bars so that the
                    // content doesn't resize when the system bars hide and show.
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                            | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        } else {
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        getWindow().setNavigationBarColor(Color.TRANSPARENT);
        getWindow().setStatusBarColor(Color.TRANSPARENT);
        Bundle extras = getIntent().getExtras();
        // Without extras, the activity toasts and finishes before the receiver exists, so
        // pairingReceiver stays null; onDestroy checks for that.
        if (extras != null) {
            dev_address = extras.getString("device_address");
            // The last two arguments make the dialog indeterminate and cancelable. Cancelling it
            // only closes the dialog, not the activity.
            progress = ProgressDialog.show(this,
                    "",
                    Html.fromHtml("<big>Please wait, Pairing ..." + "</big>"),
                    true, true);
        } else {
            Toast.makeText(getApplicationContext(), "Error, try again", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        pairingReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                switch (action) {
                    case BluetoothDevice.ACTION_BOND_STATE_CHANGED:
                        BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                        int state = intent.getIntExtra(BluetoothDevice.EXTRA_BOND_STATE, BluetoothDevice.ERROR);
                        int prevState = intent.getIntExtra(BluetoothDevice.EXTRA_PREVIOUS_BOND_STATE, BluetoothDevice.ERROR);
                        // Bond changes of other devices are not this pairing's.
                        if (!device.getAddress().equals(dev_address)) break;

                        // Only a direct bonding-to-bonded move counts as success. Example for an
                        // already paired device: unpairDevice gives bonded to none, which calls
                        // connectDevice; that leads to bonding, then bonded with previous state
                        // bonding, and then the toast and close. A bonding-to-none move matches
                        // neither branch, so the activity stays open.
                        if (state == BluetoothDevice.BOND_BONDED && prevState == BluetoothDevice.BOND_BONDING) {
                            Log.d("ActivityPairing", "PAIRED : " + device.getAddress() + " | " + "NONE " + device.getBondState());
                            Toast.makeText(ActivityPairing.this,"Connected : " + device.getName(),Toast.LENGTH_LONG).show();
                            closeActivity();
                        } else if (state == BluetoothDevice.BOND_NONE && prevState == BluetoothDevice.BOND_BONDED) {
                            Log.d("ActivityPairing", "UNPAIRED : " + device.getAddress() + " | " + "NONE " + device.getBondState());
                            connectDevice(device);
                        }
                        break;
                    // ACL events only log and toast; they do not change the pairing flow.
                    case BluetoothDevice.ACTION_ACL_CONNECTED:
                        Log.d("ActivityPairing", "ACTION_ACL_CONNECTED : " + ((BluetoothDevice) intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE)).getAddress());
                        Toast.makeText(ActivityPairing.this,"Pairing request sent ..", Toast.LENGTH_LONG).show();
                        break;
                    case BluetoothDevice.ACTION_ACL_DISCONNECTED:
                        BluetoothDevice dvc = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                        Log.d("ActivityPairing", "ACTION_ACL_DISCONNECTED : " + dvc.getAddress());
                        Toast.makeText(ActivityPairing.this,dvc.getName() + " Disconnected", Toast.LENGTH_LONG).show();
                        break;
                    // Pairing requests are received but not handled here.
                    case BluetoothDevice.ACTION_PAIRING_REQUEST:
                        break;
                }
            }
        };
        IntentFilter filter = new IntentFilter();
        filter.addAction(BluetoothDevice.ACTION_ACL_CONNECTED);
        filter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED);
        filter.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
        filter.addAction(BluetoothDevice.EXTRA_PREVIOUS_BOND_STATE);
        filter.addAction(BluetoothDevice.ACTION_PAIRING_REQUEST);
        // Registered before bonding starts, so the first bond-state change cannot be missed.
        ActivityPairing.this.registerReceiver(pairingReceiver, filter);


        BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(dev_address);
        // A bonded or bonding device is unbonded first; the receiver then re-bonds it once it sees
        // bonded go to none.
        if (device.getBondState() == BluetoothDevice.BOND_BONDED || device.getBondState() == BluetoothDevice.BOND_BONDING) {
            //Remove bond
            Log.d("ActivityPairing", "BONDED/BONDING : " + device.getName());
            unpairDevice(device);
        } else {
            //Create bond
            Log.d("ActivityPairing", "BOND_NONE : " + device.getName());
            connectDevice(device);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Null when onCreate returned early for missing extras.
        if (pairingReceiver != null) {
            ActivityPairing.this.unregisterReceiver(pairingReceiver);
        }
    }

}
