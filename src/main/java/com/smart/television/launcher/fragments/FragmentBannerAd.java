/*
 * Shows an anchored adaptive banner ad in a FrameLayout and logs any load failure. A single AdView
 * is made in onCreate, added to the container in onCreateView and removed in onDestroyView, so it
 * can move to a new view when the view is recreated. The ad loads at the first global layout, once
 * the container has a measured width that getAdSize turns into density-independent pixels. The
 * AdView is paused and resumed with the fragment and destroyed in onDestroy.
 */
package com.smart.television.launcher.fragments;

import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowMetrics;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.smart.television.launcher.R;

public class FragmentBannerAd extends Fragment {
    static final String TAG = "FragmentBannerAd";
    /**
     * Ad unit set on the AdView before each load.
     */
    private static final String AD_UNIT_ID = "YOUR_AD_UNIT_ID";
    private FrameLayout adContainerView;
    private AdView adView;
    /**
     * Never reset, so the ad loads once per fragment instance even if the view is recreated.
     */
    private boolean initialLayoutComplete = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getActivity() != null) {
            // Built from the activity rather than the inflated view so it can outlive each view.
            adView = new AdView(getActivity());
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_banner_ad, container, false);

        adContainerView = root.findViewById(R.id.ad_view_banner);
        adContainerView.addView(adView);
        // Global layout fires on every layout pass; the flag lets only the first one start a load,
        // and later passes do nothing.
        adContainerView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (!initialLayoutComplete) {
                    initialLayoutComplete = true;
                    loadBannerAd();
                }
            }
        });
        // Clicks on the container are passed on to the AdView.
        adContainerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                adView.performClick();
                adView.callOnClick();
            }
        });
        return root;
    }

    public void loadBannerAd() {
        if (getActivity() != null) {
            // Ad unit and size are set before loadAd, as the Mobile Ads SDK requires.
            adView.setAdUnitId(AD_UNIT_ID);
            AdSize adSize = getAdSize(getActivity());
            adView.setAdSize(adSize);
            AdRequest adRequest =
                    new AdRequest.Builder()
                            .build();
            adView.loadAd(adRequest);
            // Failed loads are only logged; no retry is made.
            adView.setAdListener(new AdListener() {
                @Override
                public void onAdFailedToLoad(LoadAdError loadAdError) {
                    super.onAdFailedToLoad(loadAdError);
                    Log.e(TAG, "onAdFailedToLoad: " + loadAdError.getMessage());
                }
            });
        }
    }

    /**
     * Width in pixels comes from the container, or from the window when the container reads 0, and
     * is divided by density; 1920 px at density 2.0 gives 960 dp, and the cast drops any fraction.
     */
    private AdSize getAdSize(FragmentActivity activity) {
        int adWidthPixels;
        int adWidth;
        // API 30 and later read window bounds through WindowMetrics; older versions use the
        // default display's metrics.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            WindowMetrics windowMetrics = activity.getWindowManager().getCurrentWindowMetrics();

            Rect bounds = windowMetrics.getBounds();
            adWidthPixels = adContainerView.getWidth();
            // Zero means the container has not been measured yet.
            if (adWidthPixels == 0) {
                adWidthPixels = bounds.width();
            }
            float density = getResources().getDisplayMetrics().density;
            adWidth = (int) (adWidthPixels / density);
        } else {
            Display display = activity.getWindowManager().getDefaultDisplay();
            DisplayMetrics outMetrics = new DisplayMetrics();
            display.getMetrics(outMetrics);
            adWidthPixels = adContainerView.getWidth();
            if (adWidthPixels == 0) {
                adWidthPixels = outMetrics.widthPixels;
            }
            float density = outMetrics.density;
            adWidth = (int) (adWidthPixels / density);
        }
        // Asks the SDK for the anchored adaptive size at that dp width for the current
        // orientation.
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(activity, adWidth);
    }

    @Override
    public void onPause() {
        super.onPause();
        if (adView != null) {
            adView.pause();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (adView != null) {
            adView.resume();
        }
    }

    /**
     * The AdView outlives the view, so it leaves the old container for the next onCreateView.
     */
    @Override
    public void onDestroyView() {
        adContainerView.removeView(adView);
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (adView != null) {
            // Releases the AdView once the fragment itself is gone, after its last view has
            // already dropped it.
            adView.destroy();
        }
    }
}
