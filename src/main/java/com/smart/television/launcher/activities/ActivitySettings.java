/*
 * Hosts the settings screens in a navigation host fragment, using the same television or
 * fullscreen window setup as the other activities. Permission results come back here: a granted
 * first result navigates to the Bluetooth preference screen, any other result is logged, and both
 * cases show a toast.
 */
package com.smart.television.launcher.activities;

import android.app.UiModeManager;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;
import androidx.navigation.NavController;

import com.smart.television.launcher.R;

import androidx.navigation.Navigation;

public class ActivitySettings extends FragmentActivity {

    /**
     * Set in onCreate and used only when permission results arrive.
     */
    private NavController mNavController;

    private boolean isTelevision() {

        UiModeManager uiModeManager = (UiModeManager) getSystemService(UI_MODE_SERVICE);
        if (uiModeManager != null) {
            return uiModeManager.getCurrentModeType() == Configuration.UI_MODE_TYPE_TELEVISION;
        } else {
            return false;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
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
        setContentView(R.layout.activity_settings);
        // Looked up after setContentView, because the host fragment must be inflated first.
        mNavController = Navigation.findNavController(this, R.id.nav_host_fragment);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The default message covers every case except a grant.
        String toastMessage = "No location access";
        // Only a granted first result counts as consent. A denial, or an empty array, which means
        // the request was interrupted, only logs and shows "No location access".
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            // Goes to the Bluetooth preference screen, which the granted permission allows.
            mNavController.navigate(R.id.preference_bluetooth);
            toastMessage = "Thanks for permission";
            mNavController.getBackStackEntry(R.id.preference_settings);
        } else {
            Log.d("ActivitySettings", "onRequestPermissionsResult: Rejected");
        }
        // Shown on both paths, with whichever message the branch left.
        Toast.makeText(this, toastMessage, Toast.LENGTH_SHORT).show();
    }

}
