/*
 * Robolectric tests cover the Bluetooth preference screen of the settings activity and
 * ActivityPairing, run against shadowed adapter state. Two devices are set up before each test.
 * The first is a named remote that is bonded and connected, with a peripheral class and 80 percent
 * battery; it is the adapter's only bonded device. The second is an unnamed audio-video speaker
 * that is not bonded, but whose bond request the shadow lets succeed. Tests send adapter and
 * device broadcasts, click rows and dialog buttons, and check toasts, started activities and bond
 * states.
 */
package com.smart.television.launcher.activities;

import static com.smart.television.launcher.TestHost.click;
import static com.smart.television.launcher.TestHost.context;
import static com.smart.television.launcher.TestHost.find;
import static com.smart.television.launcher.TestHost.layout;
import static com.smart.television.launcher.TestHost.row;
import static com.smart.television.launcher.TestHost.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothClass;
import android.bluetooth.BluetoothDevice;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import androidx.navigation.Navigation;

import com.smart.television.launcher.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BluetoothTest {
    private final BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
    private BluetoothDevice remote;
    private BluetoothDevice speaker;

    @Before
    public void devices() {
        // Both permissions are granted up front so the screen can scan and connect without
        // prompts.
        shadowOf((Application) context()).grantPermissions(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT);
        remote = adapter.getRemoteDevice("00:11:22:33:44:55");
        shadowOf(remote).setName("Remote");
        shadowOf(remote).setBluetoothClass(bluetoothClass(BluetoothClass.Device.Major.PERIPHERAL));
        shadowOf(remote).setBondState(BluetoothDevice.BOND_BONDED);
        // Lets a createBond call on the remote succeed; the last test sets it again before
        // re-bonding.
        shadowOf(remote).setCreatedBond(true);
        shadowOf(remote).setConnected(true);
        shadowOf(remote).setBatteryLevel(80);
        // Only the remote is bonded, so the speaker shows up only after a found broadcast.
        shadowOf(adapter).setBondedDevices(Collections.singleton(remote));
        speaker = adapter.getRemoteDevice("66:77:88:99:AA:BB");
        shadowOf(speaker).setBluetoothClass(bluetoothClass(BluetoothClass.Device.Major.AUDIO_VIDEO));
        shadowOf(speaker).setCreatedBond(true);
    }

    private static BluetoothClass bluetoothClass(int major) {
        // The class is read from a parcel whose single int is the major class, since
        // BluetoothClass has no public constructor.
        android.os.Parcel parcel = android.os.Parcel.obtain();
        parcel.writeInt(major);
        parcel.setDataPosition(0);
        return BluetoothClass.CREATOR.createFromParcel(parcel);
    }

    private ActivitySettings openBluetooth() {
        ActivitySettings activity = Robolectric.buildActivity(ActivitySettings.class).setup().get();
        // Navigating straight to the Bluetooth destination skips the hub's permission request.
        Navigation.findNavController(activity, R.id.nav_host_fragment).navigate(R.id.preference_bluetooth);
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static void broadcast(String action, BluetoothDevice device, int state, int previous) {
        // Bond-state extras are attached to every broadcast; callers pass 0 where the action
        // carries no state.
        context().sendBroadcast(new Intent(action).putExtra(BluetoothDevice.EXTRA_DEVICE, device)
                .putExtra(BluetoothDevice.EXTRA_BOND_STATE, state).putExtra(BluetoothDevice.EXTRA_PREVIOUS_BOND_STATE, previous));
        // Idling delivers the broadcast to registered receivers before the caller checks results.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static List<String> shown(ActivitySettings activity) {
        return texts(layout(activity));
    }

    @Test
    public void searchTurnsBluetoothOnAndStartsDiscovery() {
        // Bluetooth starts off, so the first click must turn it on.
        shadowOf(adapter).setEnabled(false);
        ActivitySettings activity = openBluetooth();
        // With nothing listed, the screen shows a "No Device" row, and clicking it starts the
        // search.
        click(row(find(layout(activity), "No Device")));
        assertTrue(adapter.isEnabled());
        assertTrue(adapter.isDiscovering());
        assertEquals("Please wait, Searching", ShadowToast.getTextOfLatestToast());
        // A second click while discovery runs only shows a toast.
        click(row(find(layout(activity), "No Device")));
        assertEquals("Searching in progress", ShadowToast.getTextOfLatestToast());
        // Leaving the screen ends the scan and leaves Bluetooth on.
        activity.getOnBackPressedDispatcher().onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(adapter.isDiscovering());
        assertTrue(adapter.isEnabled());
    }

    @Test
    public void discoveryListsBondedAndFoundDevicesOnce() {
        ActivitySettings activity = openBluetooth();
        // The discovery-start broadcast lists the bonded remote; the speaker is sent as found
        // twice but must appear once.
        broadcast(BluetoothAdapter.ACTION_DISCOVERY_STARTED, null, 0, 0);
        broadcast(BluetoothDevice.ACTION_FOUND, speaker, 0, 0);
        broadcast(BluetoothDevice.ACTION_FOUND, speaker, 0, 0);
        List<String> shown = shown(activity);
        assertTrue(shown.toString(), shown.containsAll(List.of("Remote", "CONNECTED | TYPE : PERIPHERAL | Battery : 80",
                "Unknown Device", "AVAILABLE | TYPE : AUDIO-VIDEO")));
        assertEquals(1, Collections.frequency(shown, "Unknown Device"));
        assertFalse(shown.contains("No Device"));
        ImageView icon = row(find(activity.getWindow().getDecorView(), "Remote")).findViewById(android.R.id.icon);
        // A peripheral gets the remote icon.
        assertEquals(R.drawable.ic_icon_remote, shadowOf(icon.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void devicesOfferConnectOrDisconnect() {
        ActivitySettings activity = openBluetooth();
        broadcast(BluetoothAdapter.ACTION_DISCOVERY_STARTED, null, 0, 0);
        broadcast(BluetoothDevice.ACTION_FOUND, speaker, 0, 0);
        click(row(find(layout(activity), "Unknown Device")));
        AlertDialog connect = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Connect Unknown Device", shadowOf(connect).getTitle());
        // Negative is the connect action: it starts ActivityPairing with the device address and
        // finishes settings.
        click(connect.getButton(DialogInterface.BUTTON_NEGATIVE));
        Intent pairing = shadowOf((Application) context()).getNextStartedActivity();
        assertEquals(ActivityPairing.class.getName(), pairing.getComponent().getClassName());
        assertEquals("66:77:88:99:AA:BB", pairing.getStringExtra("device_address"));
        assertTrue(activity.isFinishing());

        // A new screen is opened because the first one has finished.
        ActivitySettings again = openBluetooth();
        broadcast(BluetoothAdapter.ACTION_DISCOVERY_STARTED, null, 0, 0);
        click(row(find(layout(again), "Remote")));
        AlertDialog disconnect = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Disconnect Remote", shadowOf(disconnect).getTitle());
        // Negative here removes the bond, and the screen finishes again.
        click(disconnect.getButton(DialogInterface.BUTTON_NEGATIVE));
        assertEquals(BluetoothDevice.BOND_NONE, remote.getBondState());
        assertTrue(again.isFinishing());
    }

    @Test
    public void settingsTellAnUnpair() {
        openBluetooth();
        // Moving from bonded to none shows a toast with the device's name.
        broadcast(BluetoothDevice.ACTION_BOND_STATE_CHANGED, remote, BluetoothDevice.BOND_NONE, BluetoothDevice.BOND_BONDED);
        assertEquals("Disconnected : Remote", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void pairingBondsTheDeviceOrRebondsABondedOne() {
        // Without a device_address extra, the screen shows an error toast and finishes.
        ActivityPairing noAddress = Robolectric.buildActivity(ActivityPairing.class).setup().get();
        assertEquals("Error, try again", ShadowToast.getTextOfLatestToast());
        assertTrue(noAddress.isFinishing());

        Intent intent = new Intent(context(), ActivityPairing.class).putExtra("device_address", "66:77:88:99:AA:BB");
        ActivityPairing pairing = Robolectric.buildActivity(ActivityPairing.class, intent).setup().get();
        // The speaker is already bonded once setup ends, since the shadow lets its bond request
        // succeed.
        assertEquals(BluetoothDevice.BOND_BONDED, speaker.getBondState());
        broadcast(BluetoothDevice.ACTION_BOND_STATE_CHANGED, speaker, BluetoothDevice.BOND_BONDED, BluetoothDevice.BOND_BONDING);
        // The toast uses the device name; the speaker has none, so null is shown.
        assertEquals("Connected : null", ShadowToast.getTextOfLatestToast());
        assertTrue(pairing.isFinishing());

        intent.putExtra("device_address", "00:11:22:33:44:55");
        // For a device that is already bonded, opening the screen removes the bond first.
        Robolectric.buildActivity(ActivityPairing.class, intent).setup();
        assertEquals(BluetoothDevice.BOND_NONE, remote.getBondState());
        // Set again so the bond request that follows the unbond broadcast can succeed.
        shadowOf(remote).setCreatedBond(true);
        broadcast(BluetoothDevice.ACTION_BOND_STATE_CHANGED, remote, BluetoothDevice.BOND_NONE, BluetoothDevice.BOND_BONDED);
        // The unbond broadcast makes the pairing screen bond the remote again.
        assertEquals(BluetoothDevice.BOND_BONDED, remote.getBondState());
    }
}
