/*
 * Shows a feedback form whose subject, name, email and message are written, together with app and
 * device details, as one document in the Firestore "Feedback" collection. onCreate sets up the
 * full-screen window, loads the saved settings, binds the form and paints the background through
 * loadWallpaper. The submit handler checks the fields, then the network, and only then calls
 * submitFeedback, whose completion listener closes the screen on success. With no connection a
 * dialog instead offers Wi-Fi settings or closing the screen.
 */
package com.smart.television.launcher.activities;

import android.app.AlertDialog;
import android.app.UiModeManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.firestore.FirebaseFirestore;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import com.smart.television.launcher.R;
import com.smart.television.launcher.toolbox.AppSettings;

public class ActivityFeedback extends FragmentActivity {


    /**
     * Holds the wallpaper path and gallery flag; it is loaded in onCreate before loadWallpaper
     * reads it, and rewritten when the wallpaper cannot be loaded.
     */
    private AppSettings settings;


    private Spinner subjectSpinner;
    private EditText nameInput, emailInput, messageInput;
    private Button submitButton,closeButton;
    private LinearLayout backgroundLayout;
    /**
     * Spinner order follows this array, entry 0 is preselected, and the text of the selected entry
     * is what gets stored as the subject.
     */
    private String[] subjects = {
            "Bug/crash reporting",
            "Complain/problem reporting",
            "Suggestion/feature request",
            "Sponsorships/advertising",
            "Something else issue"
    };

    private FirebaseFirestore firestore;
    private ArrayAdapter subjectAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // All window setup comes before setContentView, since requestWindowFeature in the phone
        // branch must be called before any content is added.
        if (isTelevision()) {
            // Television mode: draw behind the system bars
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
            View decorView = getWindow().getDecorView();
            int uiOptions = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
            decorView.setSystemUiVisibility(uiOptions);
        } else {

            // Phone/tablet mode

            requestWindowFeature(Window.FEATURE_NO_TITLE);

            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);

        }

        getWindow().setNavigationBarColor(Color.TRANSPARENT);
        getWindow().setStatusBarColor(Color.TRANSPARENT);
        setContentView(R.layout.a_feedback);


        // Must be loaded before loadWallpaper runs below, otherwise the wallpaper path and gallery
        // flag would not reflect the saved values.
        settings = AppSettings.getSettings(this);
        settings.load();

        firestore = FirebaseFirestore.getInstance();

        subjectSpinner = findViewById(R.id.spinner_subject);
        nameInput = findViewById(R.id.name);
        emailInput = findViewById(R.id.email);
        messageInput = findViewById(R.id.message);
        submitButton = findViewById(R.id.btn_submit);
        closeButton = findViewById(R.id.close);

        // The same item layout serves both the closed spinner and its drop-down rows.
        subjectAdapter = new ArrayAdapter<String>(this, R.layout.spinner_item, subjects);
        // Set Adapter Resource
        subjectAdapter.setDropDownViewResource(R.layout.spinner_item);
        // attaching data adapter to spinner
        subjectSpinner.setAdapter(subjectAdapter);

        subjectSpinner.setSelection(0);

        // Has to be bound before loadWallpaper, which sets its background, synchronously in the
        // default-wallpaper case.
        backgroundLayout = findViewById(R.id.root);

        loadWallpaper();

        // Set OnClickListener for the submit button
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Checks run in order and stop at the first empty field, so only one error shows
                // at a time; with a name but no email, the email gets the error and the message is
                // not checked. Text made of spaces counts as non-empty.
                if (nameInput.getText().toString().isEmpty()) {
                    nameInput.setError("Enter your name here");
                } else if (emailInput.getText().toString().isEmpty()) {
                    emailInput.setError("Enter your email here");
                } else if (messageInput.getText().toString().isEmpty()) {
                    messageInput.setError("Enter your feedback here");
                } else {
                    // Only the active network's connected state is checked; the Firestore write
                    // itself can still fail and is reported by submitFeedback's listener.
                    if (isNetworkAvailable()) {
                        Toast.makeText(ActivityFeedback.this, "Now, Please Wait", Toast.LENGTH_LONG).show();
                        submitFeedback();
                    } else {
                        showNoInternetDialog();
                    }
                }
            }
        });

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Goes through the overridden onBackPressed, so closing and the back key behave
                // the same.
                onBackPressed();
            }
        });

    }


    /**
     * Builds the map from the current field values and writes it under a freshly generated
     * document id, so each call, including a retry after a failure, creates a new document.
     */
    private void submitFeedback() {

        Map<String, Object> data;
        String name, email, subject, message;

        name = nameInput.getText().toString();
        email = emailInput.getText().toString();
        // Read from the adapter by position, so the stored text is exactly the subjects entry
        // shown.
        subject = (String) subjectAdapter.getItem(subjectSpinner.getSelectedItemPosition());
        message = messageInput.getText().toString();
        data = new HashMap<String, Object>();

        String release = Build.VERSION.RELEASE;
        String model = Build.MODEL;
        String brand = Build.BRAND;

        Context context = getApplicationContext();
        PackageManager packageManager = context.getPackageManager();
        String packageName = context.getPackageName();

        // Defaults stay in the record if the package lookup fails, giving "Version : not
        // available(0)".
        String versionName = "not available";
        int versionCode = 0;
        try {
            versionName = packageManager.getPackageInfo(packageName, 0).versionName;
            versionCode = packageManager.getPackageInfo(packageName, 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        // Only generates a new id locally; nothing is written until set below, and the same id is
        // stored inside the document as feed_uid.
        String uid = firestore.collection("Feedback").document().getId();

        data.put("feed_uid", uid);
        data.put("feed_name", name);
        data.put("feed_mail", email);
        data.put("feed_subject", subject);
        data.put("feed_message", message);
        // One multi-line string; with versionName 1.0 and versionCode 3 its first value line reads
        // "Version : 1.0(3)".
        data.put("feed_device", "Device Configuration: \n"
                + "Version : " + versionName + "(" + versionCode + ")"
                + "\nAndroid : " + release + "\nModel : " + model + "\nBrand : " + brand);

        // On success the screen closes; on failure it stays open with the typed text intact so
        // Submit can be pressed again.
        firestore.collection("Feedback").document(uid).set(data).addOnCompleteListener(new OnCompleteListener() {
            @Override
            public void onComplete(Task task) {
                if (task.isSuccessful()) {
                    Toast.makeText(ActivityFeedback.this, "Feedback Send", Toast.LENGTH_SHORT).show();
                    finish();
                } else {
                    Toast.makeText(ActivityFeedback.this, "Error : Feedback Not Sent", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * With no saved path the bundled wallpaper is used; a gallery path is loaded as a file Uri and
     * any other path is handed to Glide as a string. A failed load clears the saved path, so the
     * next call takes the default branch.
     */
    private void loadWallpaper() {
        if (settings.getWallpaperPath() != null && !settings.getWallpaperPath().isEmpty()) {
            RequestBuilder<Drawable> requestBuilder;
            if (settings.isGalleryImage()) {
                Uri wallpaper_uri = Uri.fromFile(new File(settings.getWallpaperPath()));

                if (wallpaper_uri == null) {
                    settings.setWallpaperPath("");
                    settings.setGalleryImage(false);
                    settings.save();
                    backgroundLayout.setBackgroundColor(Color.TRANSPARENT);
                    Toast.makeText(getApplicationContext(), "Wallpaper Not Available", Toast.LENGTH_LONG).show();
                    return;
                }

                // Both branches use the same options and differ only in what is loaded.
                requestBuilder = Glide.with(getApplicationContext()).load(wallpaper_uri)
                        .apply(new RequestOptions()
                                .centerCrop()
                                .diskCacheStrategy(DiskCacheStrategy.ALL)
                                .format(DecodeFormat.PREFER_ARGB_8888)
                                .override(Integer.MIN_VALUE));
            } else {
                requestBuilder = Glide.with(getApplicationContext()).load(settings.getWallpaperPath())
                        .apply(new RequestOptions()
                                .centerCrop()
                                .diskCacheStrategy(DiskCacheStrategy.ALL)
                                .format(DecodeFormat.PREFER_ARGB_8888)
                                .override(Integer.MIN_VALUE));
            }
            // The decoded drawable becomes the root layout's background instead of going into an
            // ImageView.
            requestBuilder.into(new CustomTarget<Drawable>(100, 100) {
                @Override
                public void onResourceReady(Drawable resource, Transition<? super Drawable> transition) {
                    setWallpaper(resource, transition);
                }

                // Nothing is done when the load is cleared, so the layout keeps whatever
                // background it last had.
                @Override
                public void onLoadCleared(Drawable placeholder) {
                }

                @Override
                public void onLoadFailed(Drawable errorDrawable) {
                    // Resetting the saved path and flag makes later loadWallpaper calls fall back
                    // to the bundled wallpaper instead of retrying the same source.
                    settings.setWallpaperPath("");
                    settings.setGalleryImage(false);
                    settings.save();

                    backgroundLayout.setBackgroundColor(Color.TRANSPARENT);
                    Toast.makeText(getApplicationContext(),
                            "Wallpaper Not Available",
                            Toast.LENGTH_LONG).show();
                }

                public void setWallpaper(Drawable wallpaper, Transition<? super Drawable> transition) {
                    backgroundLayout.setBackground(wallpaper);
                }
            });
        } else {
            // Jika tidak ada wallpaper yang dikonfigurasi, set default background
            backgroundLayout.setBackgroundResource(R.drawable.wallpaper);
        }
    }

    /**
     * True only when an active network exists and reports itself connected; a null result counts
     * as offline.
     */
    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    // Check if the device is a Television
    private boolean isTelevision() {
        // Television is detected from the current UI mode type, not from screen size; a missing
        // service counts as not television.
        UiModeManager uiModeManager = (UiModeManager) getSystemService(Context.UI_MODE_SERVICE);
        return uiModeManager != null && uiModeManager.getCurrentModeType() == Configuration.UI_MODE_TYPE_TELEVISION;
    }

    // Show a dialog when there is no internet connection
    private void showNoInternetDialog() {
        // The two buttons lead in opposite directions: one opens Wi-Fi settings with the form
        // still behind it, the other closes the feedback screen.
        AlertDialog.Builder dialog = new AlertDialog.Builder(ActivityFeedback.this);
        dialog.setTitle("No Internet");
        dialog.setMessage("Internet connection not available to submit your feedback");
        dialog.setPositiveButton("Check Settings", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // This activity stays in the back stack, so returning from settings brings back
                // the filled form for another submit.
                Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
                startActivity(intent);
            }
        });
        dialog.setNegativeButton("Later", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                finish();
            }
        });
        AlertDialog alertDialog = dialog.create();
        alertDialog.show();
    }

    @Override
    public void onBackPressed() {
        // Calling finish after super makes sure the screen closes even when super does not finish
        // it.
        super.onBackPressed();
        finish();
    }
}
