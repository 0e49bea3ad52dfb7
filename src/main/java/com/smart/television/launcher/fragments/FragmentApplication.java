/*
 * Shows the launcher's apps as a vertical RecyclerView of titled sections built from the database,
 * with a banner-ad child fragment and, when the widget-list setting is on, a widget child
 * fragment. onCreate must run first: it loads settings, creates the child fragments and builds the
 * refresh callback and broadcast receiver that later methods use. Each onResume, and each
 * broadcast carrying one of four launcher actions while resumed, empties the shown sections and
 * calls loadApplications. That rebuild takes a usage-stats snapshot, matches its package names
 * against the database search list to form Recent Used, then adds the category sections and binds
 * a new adapter. The adapter receives the same refresh callback.
 */
package com.smart.television.launcher.fragments;

import android.app.AppOpsManager;
import android.app.usage.UsageStats;
import android.app.usage.UsageStatsManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.smart.television.launcher.MyBroadcastReceiver;
import com.smart.television.launcher.R;
import com.smart.television.launcher.adapters.AdapterAppsHead;
import com.smart.television.launcher.database.DBManager;
import com.smart.television.launcher.listeners.RefreshListener;
import com.smart.television.launcher.models.ItemAppDetails;
import com.smart.television.launcher.models.ItemHeader;
import com.smart.television.launcher.toolbox.AppSettings;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class FragmentApplication extends Fragment {

    /**
     * Scratch list reassigned for each section as it is built; each header keeps the list it was
     * given.
     */
    private ArrayList<ItemAppDetails> appsList;
    /**
     * The list the current adapter holds, so clearing it and notifying empties the screen before a
     * rebuild swaps in a new list.
     */
    private ArrayList<ItemHeader> sections;
    private RecyclerView mRecyclerView;
    private AdapterAppsHead adapter;
    private RefreshListener listener;

    private UsageStatsManager usageStatsManager;
    /**
     * Latest usage snapshot, sorted newest first, replaced on every loadRecentApps call.
     */
    private List<UsageStats> queryUsageStats;

    /**
     * Created once per fragment instance and placed again each time the view is created.
     */
    private FragmentWidgets F_Widget_Set;
    private FragmentBannerAd F_Banner_Ads;
    private AppSettings settings;

    private IntentFilter filter;
    private BroadcastReceiver myReceiver;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Loaded here because onCreateView reads isWidgetList before any other setup.
        settings = AppSettings.getSettings(getActivity());
        settings.load();

        F_Widget_Set = new FragmentWidgets();
        F_Banner_Ads = new FragmentBannerAd();

        // Shared by the broadcast receiver and the adapter, so both paths clear then rebuild in
        // the same way.
        listener = new RefreshListener() {
            @Override
            public void onRefresh() {
                // On the first refresh no adapter exists yet, so there is nothing to clear.
                if (adapter != null && sections != null && sections.size() > 0) {
                    sections.clear();
                    adapter.notifyDataSetChanged();
                }
                loadApplications();
            }
        };

        // Only broadcasts with these four actions reach the receiver.
        filter = new IntentFilter();
        filter.addAction("com.smart.television.launcher.installed");
        filter.addAction("com.smart.television.launcher.updated");
        filter.addAction("com.smart.television.launcher.replaced");
        filter.addAction("com.smart.television.launcher.removed");
        myReceiver = new MyBroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // The superclass handling runs before the list is rebuilt.
                super.onReceive(context, intent);
                listener.onRefresh();
            }
        };
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_application, container, false);

        mRecyclerView = root.findViewById(R.id.recycler_view);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), RecyclerView.VERTICAL, false));
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        // replace swaps out any fragment already in the container, so a recreated view does not
        // stack a second copy.
        if (settings.isWidgetList()) {
            getChildFragmentManager().beginTransaction()
                    .replace(R.id.widget_container, F_Widget_Set)
                    .replace(R.id.admob_container, F_Banner_Ads)
                    .commit();
        } else {
            getChildFragmentManager().beginTransaction()
                    .replace(R.id.admob_container, F_Banner_Ads)
                    .commit();
        }
        return root;
    }

    /**
     * Returns true only for MODE_ALLOWED; checkOpNoThrow reports a denied or default state as a
     * mode value instead of throwing, and each of those yields false.
     */
    private boolean checkForPermission(Context context) {
        AppOpsManager appOps = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
        int mode = appOps.checkOpNoThrow(AppOpsManager.OPSTR_GET_USAGE_STATS, android.os.Process.myUid(), context.getPackageName());
        return (mode == AppOpsManager.MODE_ALLOWED);
    }

    /**
     * Tries the package label first, then ApplicationInfo.name, then the non-localized label or
     * the label resource; a package that is not installed yields "Unknown".
     */
    private String getApplicationName(String packageName) {
        String name = "Unknown";
        try {
            PackageManager manager = getActivity().getPackageManager();
            ApplicationInfo mInfo = manager.getApplicationInfo(packageName, PackageManager.GET_META_DATA);
            name = manager.getApplicationLabel(mInfo).toString();
            if (name == null || name.isEmpty()) {
                name = mInfo.name;
            }
            if (name == null || name.isEmpty()) {
                int labelRes = mInfo.labelRes;
                // A labelRes of 0 means no label resource, so the non-localized label is used.
                name = (labelRes == 0) ? mInfo.nonLocalizedLabel.toString() : getActivity().getString(labelRes);
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return name;
    }

    private void loadRecentApps() {
        // A detached fragment has no activity to get the system service from, so the snapshot is
        // skipped and the old one stays.
        if (getActivity() == null) return;
        usageStatsManager = (UsageStatsManager) getActivity().getSystemService(Context.USAGE_STATS_SERVICE);

        Calendar calendar = Calendar.getInstance();
        // The query window starts five minutes before now; with INTERVAL_DAILY the entries are
        // aggregated by day.
        calendar.add(Calendar.MINUTE, -5);
        if (queryUsageStats != null && queryUsageStats.size() > 0) {
            queryUsageStats.clear();
        }
        // If this returns an empty list, loadApplications leaves the Recent section out.
        queryUsageStats = usageStatsManager.queryUsageStats(UsageStatsManager.INTERVAL_DAILY, calendar.getTimeInMillis(), System.currentTimeMillis());
        // Newest first, so the Recent section follows order of last use.
        Collections.sort(queryUsageStats, new LastTimeLaunchedComparatorDesc());
    }

    /**
     * Builds the sections in a fixed order: Recent, Favorite, Installed, Gaming, System. A section
     * is added only if it holds at least one app. A new usage snapshot is taken first, so Recent
     * Used shows the apps used since the last rebuild. The database is opened here and closed at
     * the end.
     */
    public void loadApplications() {
        // The snapshot has to be refreshed before the Recent block reads queryUsageStats.
        loadRecentApps();
        // Rebuild the sections shown in the RecyclerView
        sections = new ArrayList<>();

        // Opened for this rebuild only and closed after the adapter is bound.
        DBManager DB = new DBManager(getActivity());
        DB.open();

        // Recent Apps
        if (queryUsageStats != null && queryUsageStats.size() > 0) {
            ItemHeader headerItem = new ItemHeader();
            headerItem.setHeaderTitle("Recent Used");
            headerItem.setHeaderCode("RECENT");

            appsList = new ArrayList<>();
            List<ItemAppDetails> searchList = new ArrayList<>();
            // With no search list the empty default stays, so the loop below matches nothing.
            if (DB.getSearchList() != null && DB.getSearchList().size() > 0) {
                searchList = DB.getSearchList();
            }
            // For each usage entry, every search-list item with the same package is added, so
            // order follows usage; with usage [B, A] and search list [A, B, C], Recent becomes [B,
            // A], and a package seen twice in either list appears twice.
            for (int x = 0; x < queryUsageStats.size(); x++) {
                UsageStats stats = queryUsageStats.get(x);
                String app_pkg = stats.getPackageName();
                if (searchList != null && !searchList.isEmpty() && app_pkg != null && !app_pkg.isEmpty()) {
                    if (!app_pkg.contentEquals("com.smart.television.launcher")) { // skip this launcher itself
                        for (ItemAppDetails items : searchList) {
                            if (items.getAppPackage() != null && !items.getAppPackage().isEmpty()) {
                                if (items.getAppPackage().contentEquals(app_pkg)) {
                                    appsList.add(items);
                                }
                            }
                        }
                    }
                }
            }
            // The Recent header is kept only if at least one package matched.
            if (appsList != null && appsList.size() > 0) {
                headerItem.setHeaderApps(appsList);
                sections.add(headerItem);
            }
        }
        // Favorite Apps
        if (DB.getApplications("FAVORITE") != null && DB.getApplications("FAVORITE").size() > 0) {
            ItemHeader headerItem = new ItemHeader();
            headerItem.setHeaderTitle("Favorite Apps");
            headerItem.setHeaderCode("FAVORITE");

            appsList = new ArrayList<>();
            appsList = DB.getApplications("FAVORITE");
            if (appsList != null && appsList.size() > 0) {
                headerItem.setHeaderApps(appsList);
                sections.add(headerItem);
            }
        }
        // Installed Apps
        if (DB.getApplications("INSTALL") != null && DB.getApplications("INSTALL").size() > 0) {
            ItemHeader headerItem = new ItemHeader();
            headerItem.setHeaderTitle("Installed Apps");
            headerItem.setHeaderCode("INSTALL");

            appsList = new ArrayList<>();
            appsList = DB.getApplications("INSTALL");
            if (appsList != null && appsList.size() > 0) {
                headerItem.setHeaderApps(appsList);
                sections.add(headerItem);
            }
        }
        // Gaming Apps
        if (DB.getApplications("GAME") != null && DB.getApplications("GAME").size() > 0) {
            ItemHeader headerItem = new ItemHeader();
            headerItem.setHeaderTitle("Gaming Apps");
            headerItem.setHeaderCode("GAME");

            appsList = new ArrayList<>();
            appsList = DB.getApplications("GAME");
            if (appsList != null && appsList.size() > 0) {
                headerItem.setHeaderApps(appsList);
                sections.add(headerItem);
            }
        }
        // System Apps
        if (DB.getApplications("SYSTEM") != null && DB.getApplications("SYSTEM").size() > 0) {
            ItemHeader headerItem = new ItemHeader();
            headerItem.setHeaderTitle("System Apps");
            headerItem.setHeaderCode("SYSTEM");

            appsList = new ArrayList<>();
            appsList = DB.getApplications("SYSTEM");
            if (appsList != null && appsList.size() > 0) {
                headerItem.setHeaderApps(appsList);
                sections.add(headerItem);
            }
        }
        //populate RecyclerView
        if (sections != null && sections.size() > 0) {
            // A new adapter is bound to the new sections list on every rebuild.
            adapter = new AdapterAppsHead(getActivity(), sections, settings, listener);
            mRecyclerView.setAdapter(adapter);
            adapter.notifyDataSetChanged();
        }
        DB.close();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (getActivity() != null) {
            // Pairs with the registration in onResume, so refresh broadcasts are handled only
            // while resumed.
            if (myReceiver != null) getActivity().unregisterReceiver(myReceiver);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (getActivity() != null) getActivity().registerReceiver(myReceiver, filter);
        // Empties the current list first so the rebuild below starts from a blank screen.
        if (adapter != null && sections != null && sections.size() > 0) {
            sections.clear();
            adapter.notifyDataSetChanged();
        }
        loadApplications();
    }

    /**
     * Sorts by last use, newest first: with left used at 200 and right at 100, Long.compare(100,
     * 200) is negative, so left comes first.
     */
    private static class LastTimeLaunchedComparatorDesc implements Comparator<UsageStats> {
        @Override
        public int compare(UsageStats left, UsageStats right) {
            return Long.compare(right.getLastTimeUsed(), left.getLastTimeUsed());
        }
    }
}
