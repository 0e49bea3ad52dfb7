/*
 * Sets up the home screen window, paints the saved wallpaper, starts the background app scan and
 * wires the pager and the three buttons. The wallpaper comes from AppSettings, which onCreate
 * reads and onResume reads again so that changes saved by other screens are seen. applyWallpaper()
 * reads the loaded settings, so load() must come first. A failed wallpaper load writes back to the
 * same preferences file, and the inputs button asks the TV input service for its inputs on each
 * press.
 */
package com.smart.television.launcher.activities;

import android.app.UiModeManager;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.media.tv.TvInputInfo;
import android.media.tv.TvInputManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.transition.Transition;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.smart.television.launcher.MyExecutorService;
import com.smart.television.launcher.R;
import com.smart.television.launcher.adapters.AdapterInputList;
import com.smart.television.launcher.adapters.AdapterViewPager;
import com.smart.television.launcher.toolbox.AppSettings;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The home screen and the app's start. The first scan stores the launchable apps in the database,
 * the pager shows FragmentApplication with the app sections, and the buttons open the TV inputs,
 * the search and the settings.
 */
public class ActivityLauncher extends FragmentActivity {

    private AppSettings settings;
    private FrameLayout layout;

    /**
     * Decides the window setup in onCreate; a missing UI mode service counts as not a television.
     */
    private boolean isTelevision() {
        UiModeManager uiModeManager = (UiModeManager) getSystemService(UI_MODE_SERVICE);
        return uiModeManager != null && uiModeManager.getCurrentModeType() == Configuration.UI_MODE_TYPE_TELEVISION;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (isTelevision()) {
            // On a TV the layout is drawn behind the system bars, and the stable and fullscreen
            // flags keep the content in place as the bars change.
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS, WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
            getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        } else {
            // Must come before setContentView, or the window feature request throws.
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        // Transparent bars let the wallpaper show through in both branches.
        getWindow().setNavigationBarColor(Color.TRANSPARENT);
        getWindow().setStatusBarColor(Color.TRANSPARENT);
        setContentView(R.layout.activity_launcher);

        // Settings are loaded before applyWallpaper(), which reads the wallpaper path and the
        // gallery flag from them.
        settings = AppSettings.getSettings(this);
        settings.load();
        layout = findViewById(R.id.layout);
        applyWallpaper();

        // The scan broadcasts "updated" when it is done, and FragmentApplication reloads on it.
        new MyExecutorService(this, this, true).execute();

        ViewPager2 viewPager = findViewById(R.id.view_pager);
        viewPager.setAdapter(new AdapterViewPager(this));

        findViewById(R.id.img_btn_inputs).setOnClickListener(v -> showInputs());
        findViewById(R.id.img_btn_search).setOnClickListener(v ->
                startActivity(new Intent(this, ActivitySearch.class)));
        findViewById(R.id.img_btn_settings).setOnClickListener(v ->
                startActivity(new Intent(this, ActivitySettings.class)));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The wallpaper screen sets this flag when it changes the wallpaper.
        settings.load();
        if (settings.isRefreshApps()) {
            // The flag is cleared and saved before repainting, so the wallpaper is reapplied only
            // once per change.
            settings.setRefreshApps(false);
            settings.save();
            applyWallpaper();
        }
    }

    /**
     * The saved wallpaper, a gallery file or a remote URL, or the bundled one when none is saved.
     * A wallpaper that fails to load is cleared from the settings.
     */
    private void applyWallpaper() {
        String path = settings.getWallpaperPath();
        if (path == null || path.isEmpty()) {
            layout.setBackgroundResource(R.drawable.wallpaper);
            return;
        }
        // A gallery image is a local path turned into a file Uri; any other saved value goes to
        // Glide as a URL string.
        Object wallpaper = settings.isGalleryImage() ? Uri.fromFile(new File(path)) : path;
        // The application context ties the request to the app's lifecycle rather than to this
        // activity's.
        Glide.with(getApplicationContext())
                .load(wallpaper)
                .apply(new RequestOptions().centerCrop().diskCacheStrategy(DiskCacheStrategy.ALL)
                        .format(DecodeFormat.PREFER_ARGB_8888).override(Target.SIZE_ORIGINAL))
                .into(new CustomTarget<Drawable>(100, 100) {
                    @Override
                    public void onResourceReady(Drawable resource, Transition<? super Drawable> transition) {
                        layout.setBackground(resource);
                    }

                    @Override
                    public void onLoadCleared(Drawable placeholder) {
                    }

                    @Override
                    public void onLoadFailed(Drawable errorDrawable) {
                        // Clearing the path sends the next applyWallpaper() call to the
                        // bundled-wallpaper branch instead of retrying the failed one.
                        settings.setWallpaperPath("");
                        settings.setGalleryImage(false);
                        settings.save();
                        layout.setBackgroundColor(Color.TRANSPARENT);
                        Toast.makeText(getApplicationContext(), "Wallpaper Not Available", Toast.LENGTH_LONG).show();
                    }
                });
    }

    /**
     * Lists the TV inputs in a sheet; tapping one opens its channels.
     */
    private void showInputs() {
        TvInputManager tvInputManager = (TvInputManager) getSystemService(TV_INPUT_SERVICE);
        // Without the TV input service the sheet still opens, listing nothing.
        List<TvInputInfo> inputs = tvInputManager != null ? tvInputManager.getTvInputList() : new ArrayList<>();
        BottomSheetDialog dialog = new BottomSheetDialog(this);
        dialog.setContentView(R.layout.bottom_sheet_inputs);
        // The recycler view can only be found after setContentView has put the sheet layout in
        // place.
        RecyclerView recyclerView = dialog.findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(new AdapterInputList(this, inputs));
        dialog.show();
    }
}
