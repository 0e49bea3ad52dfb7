/*
 * Shows the app list read from the database as a searchable, chip-filtered grid over the user's
 * wallpaper, with a sponsor fragment and an interstitial ad shown on back. onCreate sets up the
 * window, loads settings, applies the wallpaper and calls reload. reload rebuilds the layout
 * manager and adapter from DBManager's search list, then reapplies the last checked chip's filter.
 * Typing resets the chips to the "all" chip and filters by the text. Checking a chip filters by
 * its label and stores its id in chipId for later reloads. The adapter gets a RefreshListener that
 * calls reload.
 */
package com.smart.television.launcher.activities;

import android.app.UiModeManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.target.CustomTarget;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.transition.Transition;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.material.chip.Chip;
import com.google.android.material.chip.ChipGroup;
import com.smart.television.launcher.MyGridLayoutManager;
import com.smart.television.launcher.EmptyRecyclerView;
import com.smart.television.launcher.R;
import com.smart.television.launcher.adapters.AdapterSearchList;
import com.smart.television.launcher.database.DBManager;
import com.smart.television.launcher.fragments.FragmentSponsors;
import com.smart.television.launcher.listeners.RefreshListener;
import com.smart.television.launcher.models.ItemAppDetails;
import com.smart.television.launcher.toolbox.AppSettings;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ActivitySearch extends FragmentActivity {

    private AdapterSearchList adapter;
    private AppSettings settings;
    private LinearLayout layoutRoot;
    private EditText edit_search;
    private ChipGroup chipGroup;
    private Chip  chip_all;
    /**
     * Id of the last checked chip. It starts at 0, which no generated view id uses, so a reload
     * before any chip change applies no chip filter.
     */
    private int chipId = 0;
    /**
     * Replaced with a new list on every reload.
     */
    private ArrayList<ItemAppDetails> appsList;

    /**
     * Handed to each new adapter so it can ask for a full rebuild through reload.
     */
    private RefreshListener listener;
    private EmptyRecyclerView recyclerView;
    /**
     * Non-null only between a successful load and the ad's dismissal or failure to show;
     * onBackPressed relies on that.
     */
    private InterstitialAd mInterstitialAd = null;

    /**
     * An unset or empty path falls back to the bundled wallpaper. A gallery image is loaded as a
     * file Uri; any other path is handed to Glide as a string.
     */
    private void applyWallpaper() {
        if (settings.getWallpaperPath() != null && !settings.getWallpaperPath().isEmpty()) {
            if (settings.isGalleryImage()) {
                Uri wallpaperLoc = Uri.fromFile(new File(settings.getWallpaperPath()));
                if (wallpaperLoc == null) {
                    settings.setWallpaperPath("");
                    settings.setGalleryImage(false);
                    settings.save();
                    layoutRoot.setBackgroundColor(Color.TRANSPARENT);
                    Toast.makeText(getApplicationContext(), "Wallpaper Not Available", Toast.LENGTH_LONG).show();
                    return;
                }
                // Integer.MIN_VALUE is Glide's original-size value, and the override replaces the
                // 100x100 target size, so the image decodes at full size.
                Glide.with(getApplicationContext())
                        .load(wallpaperLoc)
                        .apply(new RequestOptions().centerCrop().diskCacheStrategy(DiskCacheStrategy.ALL).format(DecodeFormat.PREFER_ARGB_8888).override(Integer.MIN_VALUE))
                        .into(new CustomTarget<Drawable>(100, 100) {
                            @Override
                            public void onResourceReady(Drawable resource, Transition<? super Drawable> transition) {
                                layoutRoot.setBackground(resource);
                            }

                            @Override
                            public void onLoadCleared(Drawable placeholder) {
                            }

                            @Override
                            public void onLoadFailed(Drawable errorDrawable) {
                                // Clears and saves the wallpaper setting. This call leaves the
                                // background transparent, and later calls fall through to the
                                // bundled wallpaper because the path is now empty.
                                settings.setWallpaperPath("");
                                settings.setGalleryImage(false);
                                settings.save();
                                layoutRoot.setBackgroundColor(Color.TRANSPARENT);
                                Toast.makeText(getApplicationContext(), "Wallpaper Not Available", Toast.LENGTH_LONG).show();
                            }
                        });
            } else {
                // Same request and failure handling as the gallery branch, but the stored path
                // itself is the model.
                Glide.with(getApplicationContext())
                        .load(settings.getWallpaperPath())
                        .apply(new RequestOptions().centerCrop().diskCacheStrategy(DiskCacheStrategy.ALL).format(DecodeFormat.PREFER_ARGB_8888).override(Integer.MIN_VALUE))
                        .into(new CustomTarget<Drawable>(100, 100) {
                            @Override
                            public void onResourceReady(Drawable resource, Transition<? super Drawable> transition) {
                                layoutRoot.setBackground(resource);
                            }

                            @Override
                            public void onLoadCleared(Drawable placeholder) {
                            }

                            @Override
                            public void onLoadFailed(Drawable errorDrawable) {
                                settings.setWallpaperPath("");
                                settings.setGalleryImage(false);
                                settings.save();
                                layoutRoot.setBackgroundColor(Color.TRANSPARENT);
                                Toast.makeText(getApplicationContext(), "Wallpaper Not Available", Toast.LENGTH_LONG).show();
                            }
                        });
            }
        } else {
            layoutRoot.setBackgroundResource(R.drawable.wallpaper);
        }
    }

    private boolean isTelevision() {

        UiModeManager uiModeManager = (UiModeManager) getSystemService(UI_MODE_SERVICE);
        if (uiModeManager != null) {
            return uiModeManager.getCurrentModeType() == Configuration.UI_MODE_TYPE_TELEVISION;
        } else {
            return false;
        }
    }
    /**
     * Loads asynchronously. The full-screen callback is attached on load so that a dismissal or a
     * failure to show clears the field and the same ad is not offered again.
     */
    private void initInterstitialAds() {
        AdRequest adRequest = new AdRequest.Builder().build();
        InterstitialAd.load(this, getString(R.string.interstitial_ad_key), adRequest,
                new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdLoaded(@NonNull InterstitialAd interstitialAd) {
                        mInterstitialAd = interstitialAd;
                        mInterstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                            @Override
                            public void onAdFailedToShowFullScreenContent(@NonNull AdError adError) {
                                mInterstitialAd = null;
                            }

                            @Override
                            public void onAdDismissedFullScreenContent() {
                                mInterstitialAd = null;
                            }
                        });
                    }

                    @Override
                    public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                        mInterstitialAd = null;
                    }
                });
    }

    @Override
    public void onBackPressed() {
        // Shows the ad only if one is ready, then finishes in either case.
        if (mInterstitialAd != null) {
            mInterstitialAd.show(ActivitySearch.this);
        }
        finish();
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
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
        // Comes after the window flags because requestWindowFeature must precede content.
        setContentView(R.layout.activity_search);

        // Settings must be loaded before applyWallpaper and reload, since both read them.
        settings = AppSettings.getSettings(this);
        settings.load();
        chipGroup = findViewById(R.id.chipGroup);
        chip_all=findViewById(R.id.chipALL);
        // Starts with the "all" chip selected.
        chip_all.setChecked(true);
        edit_search = findViewById(R.id.edit_search);
        recyclerView = findViewById(R.id.recycler_view);
        LinearLayout emptyView = findViewById(R.id.empty_view);
        recyclerView.setEmptyView(emptyView);
        layoutRoot = findViewById(R.id.layout);

        listener = new RefreshListener() {
            @Override
            public void onRefresh() {
                reload();
            }
        };
        // Needs layoutRoot, so it runs after the view lookups.
        applyWallpaper();
        reload();
        edit_search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Checking chip_all fires the chip listener, which records its id and filters by
                // its label first; the text filter is issued after that. chipId now points at the
                // "all" chip, so a later reload reapplies that label rather than the typed text.
                if (adapter != null && adapter.getFilter() != null) {
                    chipGroup.clearCheck();
                    chip_all.setChecked(true);
                    adapter.getFilter().filter(editable.toString());
                }
            }
        });
         chipGroup.setOnCheckedStateChangeListener(new ChipGroup.OnCheckedStateChangeListener() {
             @Override
             public void onCheckedChanged(ChipGroup group, List<Integer> ids) {
                 // In single selection the group reports View.NO_ID when nothing is checked. The
                 // chip lookup then returns null and no filter runs, as happens right after
                 // clearCheck.
                 chipId = chipGroup.getCheckedChipId();
                 Chip chip = chipGroup.findViewById(chipId);
                 if (chip != null) {
                     chip.setChecked(true);
                     String appType = chip.getText().toString();
                     if (adapter != null && adapter.getFilter() != null) {
                        adapter.getFilter().filter(appType);

                     }
                 }

                 }

         });
        // Puts the sponsor fragment into ad_container_search, replacing whatever it held.
        FragmentSponsors nativeFrag = new FragmentSponsors();
        getSupportFragmentManager().beginTransaction().replace(R.id.ad_container_search, nativeFrag).commit();
        initInterstitialAds();
    }
    @Override
    public void onResume() {
        super.onResume();
        // Only redraws the current items; it does not query the database again.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Builds a fresh list, adapter and layout manager. A null or empty database result leaves an
     * empty list rather than null.
     */
    public void reload() {
        appsList = new ArrayList<>();
        DBManager dbManager = new DBManager(this);
        dbManager.open();
        if (dbManager.getSearchList() != null && dbManager.getSearchList().size() > 0) {
            appsList = dbManager.getSearchList();
        }

        // One more column than the card-count setting; a setting of 4 gives 5 columns.
        recyclerView.setLayoutManager(new MyGridLayoutManager(this, settings.getCardCounts() + 1));
        adapter = new AdapterSearchList(this, appsList, listener, settings);
        recyclerView.setAdapter(adapter);
        adapter.notifyDataSetChanged();

       // Reapplies the remembered chip filter to the new adapter, so a refresh keeps the chosen
       // category.
       Chip chip = chipGroup.findViewById(chipId);
        if (chip != null) {
            chip.setChecked(true);
            String appType = chip.getText().toString();
            if (adapter != null && adapter.getFilter() != null) {
                adapter.getFilter().filter(appType);
            }
        }
        // Closed only after the list has been handed to the adapter.
        dbManager.close();
    }
}
