/*
 * Shows a grid of apps returned by HiddenAppStore, sorted by name, over a background chosen in
 * AppPrefs, with an adaptive banner ad loaded once the ad container has been laid out. A tap
 * launches the app. A long press asks for confirmation, then restores the app through AppRestorer
 * or SystemAppRestorer, deletes its store entry and removes it from the list. The click handlers
 * look apps up by position, so that list and the adapter have to be changed together.
 */
package com.smart.television.launcher.activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.smart.television.launcher.MyGridLayoutManager;
import com.smart.television.launcher.R;

import adapters.AppAdapter;

import helpers.AppRestorer;
import helpers.HiddenAppStore;
import helpers.SystemAppRestorer;

import listeners.ItemClickListener;

import models.AppInfo;

import prefs.AppPrefs;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class ActivityHidden extends FragmentActivity {
    private RecyclerView recyclerView;
    private AppPrefs preferences;
    private LinearLayout layout;
    private HiddenAppStore hiddenAppStore;
    private FrameLayout adContainer;
    private AdView adView;
    private AppAdapter adapter;
    private ItemClickListener itemListener;
    private ArrayList<AppInfo> apps = new ArrayList<>();

    private void loadBackground() {
        // A null or empty path gives a transparent background instead of loading an image.
        if (preferences.getBackgroundPath() == null || preferences.getBackgroundPath().equals("")) {
            layout.setBackgroundColor(Color.TRANSPARENT);
            return;
        }
        // When the flag marks the path as a file, it is wrapped as a file Uri; otherwise the raw
        // string goes to Glide, which resolves it itself. Both branches set the loaded drawable as
        // the layout background.
        if (preferences.isBackgroundFile()) {
            Uri uri = Uri.fromFile(new File(preferences.getBackgroundPath()));
            // override(Integer.MIN_VALUE) is Glide's SIZE_ORIGINAL, so the image is decoded at its
            // own size rather than the 100 by 100 given to the target.
            Glide.with(getApplicationContext())
                    .load(uri)
                    .apply(new RequestOptions().centerCrop().diskCacheStrategy(DiskCacheStrategy.ALL)
                            .format(DecodeFormat.PREFER_ARGB_8888)
                            .override(Integer.MIN_VALUE))
                    .into(new CustomTarget<Drawable>(100, 100) {
                        // Empty, so when Glide clears the request the layout keeps the drawable it
                        // last received.
                        @Override
                        public void onLoadCleared(Drawable placeholder) {
                        }

                        @Override
                        public void onResourceReady(Drawable resource, Transition<? super Drawable> glideAnimation) {
                            layout.setBackground(resource);
                        }
                    });
        } else {
            Glide.with(getApplicationContext())
                    .load(preferences.getBackgroundPath())
                    .apply(new RequestOptions().centerCrop().diskCacheStrategy(DiskCacheStrategy.ALL)
                            .format(DecodeFormat.PREFER_ARGB_8888)
                            .override(Integer.MIN_VALUE))
                    .into(new CustomTarget<Drawable>(100, 100) {
                        @Override
                        public void onLoadCleared(Drawable placeholder) {
                        }

                        @Override
                        public void onResourceReady(Drawable resource, Transition<? super Drawable> glideAnimation) {
                            layout.setBackground(resource);
                        }
                    });
        }
    }

    private AdSize computeAdSize() {
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        // The width in dp is pixels divided by density. For example, 1920 px at density 2.0
        // gives 960 dp.
        float density = outMetrics.density;
        float adWidthPixels = adContainer.getWidth();
        // A width of 0 means the container has not been measured yet, so the full screen width is
        // used instead.
        if (adWidthPixels == 0) {
            adWidthPixels = outMetrics.widthPixels;
        }

        // The cast truncates, so 1000 px at density 1.5 gives 666 dp, not 667.
        int adWidth = (int) (adWidthPixels / density);
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(ActivityHidden.this, adWidth);
    }

    private void loadAd() {
        adView = new AdView(ActivityHidden.this);
        adView.setAdUnitId("YOUR_AD_UNIT_ID");

        // Each call makes a new AdView; clearing the container first leaves only the newest banner
        // in it.
        adContainer.removeAllViews();
        adContainer.addView(adView);
        AdSize adSize = computeAdSize();
        // The size is set before the request is sent, since the banner needs it to load.
        adView.setAdSize(adSize);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);

        getWindow().setNavigationBarColor(Color.BLACK);

        // Lets the window draw under the system bars; together with the transparent status bar set
        // below, the background can reach the top edge of the screen.
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,
                WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);

        getWindow()
                .getDecorView()
                .setSystemUiVisibility(
                        View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);

        getWindow().setStatusBarColor(Color.TRANSPARENT);
        setContentView(R.layout.activity_hidden);
        hiddenAppStore = new HiddenAppStore();
        // The result may be null or empty; the check further down then attaches no adapter at all.
        apps = hiddenAppStore.getHiddenApps(this);

        recyclerView = findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new MyGridLayoutManager(this, 4));

        layout = findViewById(R.id.layout);
        preferences = AppPrefs.getInstance(this);
        // Called only after layout and preferences are assigned, since it reads both.
        loadBackground();

        itemListener =
                new ItemClickListener() {
                    @Override
                    public void onItemClick(View v, int position) {
                        // Returns early on an empty list so that no index lookup runs on it.
                        if (apps == null || apps.size() == 0) return;
                        PackageManager pm = getPackageManager();
                        // Null when the package has no launchable activity or is not installed;
                        // the tap then does nothing.
                        Intent intent = pm.getLaunchIntentForPackage(apps.get(position).getPackageName());
                        if (intent != null) {
                            startActivity(intent);
                        }
                    }

                    @Override
                    public void onItemLongClick(View v, final int position) {
                        if (apps == null || apps.size() == 0) return;
                        // position is captured when the dialog opens and used again only when
                        // Restore is pressed.
                        new AlertDialog.Builder(ActivityHidden.this)
                                .setTitle("Restore App")
                                .setMessage("Are you sure you want to restore this app?")
                                .setPositiveButton(
                                        "Restore",
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                AppRestorer restorer = new AppRestorer();
                                                SystemAppRestorer systemRestorer =
                                                        new SystemAppRestorer();

                                                // Apps flagged as system apps go to
                                                // SystemAppRestorer, all others to AppRestorer.
                                                if (!apps.get(position).isSystemApp()) {
                                                    restorer.restore(ActivityHidden.this, apps.get(position));
                                                } else {
                                                    systemRestorer.restore(ActivityHidden.this, apps.get(position));
                                                }

                                                // Deleting the store entry by package name keeps the
                                                // app out of the list the next time this screen
                                                // loads it.
                                                hiddenAppStore.removeHiddenApp(ActivityHidden.this,
                                                        apps.get(position).getPackageName());

                                                Toast.makeText(ActivityHidden.this, "Removed from hidden", Toast.LENGTH_LONG)
                                                        .show();

                                                if (adapter != null) {
                                                    // Removing from apps keeps the position lookups in
                                                    // the click handlers in step with the grid.
                                                    // notifyDataSetChanged after notifyItemRemoved
                                                    // rebinds every row, so with 3 items and position 1
                                                    // removed, the row formerly at 2 is rebound as
                                                    // position 1.
                                                    apps.remove(position);
                                                    adapter.notifyItemRemoved(position);
                                                    adapter.notifyDataSetChanged();
                                                }
                                            }
                                        })
                                .setNegativeButton("Later", null)
                                .show();
                    }
                };

        // Sorted before the adapter is built; compareToIgnoreCase puts "apple" before "Banana",
        // where a case-sensitive compare would put uppercase names first.
        if (apps != null && apps.size() > 0) {
            Collections.sort(
                    apps,
                    new Comparator<AppInfo>() {
                        @Override
                        public int compare(AppInfo obj1, AppInfo obj2) {
                            return obj1.getName().compareToIgnoreCase(obj2.getName());
                        }
                    });

            adapter = new AppAdapter(this, apps, itemListener);
            recyclerView.setAdapter(adapter);
            adapter.notifyDataSetChanged();
        }

        adContainer = findViewById(R.id.ad_view_container);
        // Posting defers loadAd until after the first layout pass, so computeAdSize can read the
        // container's real width; adContainer is assigned just above because loadAd uses it.
        adContainer.post(new Runnable() {
            @Override
            public void run() {
                loadAd();
            }
        });
    }

    @Override
    public void onDestroy() {
        // adView stays null if the posted loadAd never ran, hence the check before destroying the
        // banner.
        if (adView != null) {
            adView.destroy();
        }
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Rows are rebound on every return to this screen, and the banner resumes if it exists.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }

        if (adView != null) {
            adView.resume();
        }
    }
}
