/*
 * Shows apps as a searchable list of icon-and-name rows. A click launches the app, and a long
 * click opens a bottom sheet of actions. feedItemList is the full set given by the caller.
 * mFilteredList is what gets bound and counted; it starts as the same list and is replaced each
 * time the filter publishes. The favorite and lock actions record the package through a DBManager,
 * take the row out with removeRow, then call the RefreshListener. The AppSettings card count picks
 * the title text size.
 */
package com.smart.television.launcher.adapters;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.smart.television.launcher.R;
import com.smart.television.launcher.database.DBManager;
import com.smart.television.launcher.listeners.RefreshListener;
import com.smart.television.launcher.models.ItemAppDetails;
import com.smart.television.launcher.toolbox.AppSettings;

import java.util.ArrayList;
import java.util.List;

public class AdapterSearchList extends RecyclerView.Adapter<AdapterSearchList.ViewHolder> implements Filterable {
    private Context context;
    /**
     * Both fields start as the caller's own list object, with no copy. Until a filter publishes a
     * new list, removeRow also shrinks feedItemList and the caller's list. The empty and "All
     * Apps" searches publish feedItemList itself, which shares it again.
     */
    private ArrayList<ItemAppDetails> feedItemList, mFilteredList;
    private RefreshListener listener;
    private AppSettings settings;
    /**
     * Created on the first getFilter call and reused after that.
     */
    private Filter filter;


    public AdapterSearchList(Context context, ArrayList<ItemAppDetails> feedItemList, RefreshListener refreshListener, AppSettings settings) {
        this.context = context;
        this.feedItemList = feedItemList;
        this.mFilteredList = feedItemList;
        this.listener = refreshListener;
        this.settings = settings;
        // Settings load once here; each bind then reads getCardCounts from this object.
        settings.load();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_search_list, parent, false);
        return new ViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // Position indexes the currently shown mFilteredList, not the full list.
        ItemAppDetails appInfo = mFilteredList.get(position);
        try {
            // If the package is not installed, NameNotFoundException jumps to the empty catch. The
            // title and icon views then keep whatever they held, but the click listeners below are
            // still attached.
            ApplicationInfo ai = context.getPackageManager().getApplicationInfo(appInfo.getAppPackage(), PackageManager.GET_META_DATA);

            holder.appTitle.setVisibility(View.VISIBLE);
            holder.appIcon.setVisibility(View.VISIBLE);
            holder.appTitle.setText(appInfo.getAppName());
            // A count of 7 gives small text and 4 gives large; any other value, such as 5, falls
            // through to medium.
            if (settings.getCardCounts() == 7) {
                holder.appTitle.setTextAppearance(context, android.R.style.TextAppearance_Small);

            } else if (settings.getCardCounts() == 4) {
                holder.appTitle.setTextAppearance(context, android.R.style.TextAppearance_Large);
            } else {
                holder.appTitle.setTextAppearance(context, android.R.style.TextAppearance_Medium);
            }
            final Drawable icon = context.getPackageManager().getApplicationIcon(ai);
            // The icon loads through Glide center-cropped, and the round launcher icon is shown if
            // loading fails.
            Glide.with(context).load(icon).centerCrop().error(R.mipmap.ic_launcher_round).into(holder.appIcon);

        } catch (PackageManager.NameNotFoundException e) {
        }

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = context.getPackageManager().getLaunchIntentForPackage(appInfo.getAppPackage());
                Intent intent = context.getPackageManager().getLeanbackLaunchIntentForPackage(appInfo.getAppPackage());
                // The TV (leanback) launch intent is tried first, then the normal launcher intent.
                // If the package has neither, its store page is opened instead.
                if (intent != null) {
                    context.startActivity(intent);
                } else if (i != null) {
                    context.startActivity(i);
                } else {
                    try {
                        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appInfo.getAppPackage())));
                    } catch (ActivityNotFoundException e) {
                        // Used only when no activity handles the market: scheme; this second start
                        // is not guarded.
                        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appInfo.getAppPackage())));
                    }
                }
            }
        });

        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // The sheet's removal actions look this item up in mFilteredList when they run.
                showBottomSheet(appInfo);
                return true;
            }
        });

    }

    /**
     * Scans every stored "FAVORITE" entry for an exact package match. A null or empty result gives
     * false, and entries with a null or empty package are skipped.
     */
    private boolean checkFavoritesItem(String packagename, DBManager dbManager) {
        List<ItemAppDetails> allItems = dbManager.getApplications("FAVORITE");
        if (allItems == null || allItems.isEmpty())
            return false;
        for (ItemAppDetails info : allItems) {
            if (info.getAppPackage() != null && !info.getAppPackage().isEmpty() && info.getAppPackage().contentEquals(packagename)) {
                return true;
            }
        }
        return false;
    }

    /**
     * The same exact-match scan as checkFavoritesItem, but over the "LOCKED" entries.
     */
    private boolean checkLockedItem(String packagename, DBManager dbManager) {
        List<ItemAppDetails> allItems = dbManager.getApplications("LOCKED");
        if (allItems == null || allItems.isEmpty())
            return false;
        for (ItemAppDetails info : allItems) {
            if (info.getAppPackage() != null && !info.getAppPackage().isEmpty() && info.getAppPackage().contentEquals(packagename)) {
                return true;
            }
        }
        return false;
    }

    /**
     * True for preinstalled apps, including ones updated since. An uninstalled package lands in
     * the catch and gives false.
     */
    private boolean isSystemPackage(String packagename, DBManager manager) {
        try {
            ApplicationInfo applicationInfo = context.getPackageManager().getApplicationInfo(packagename, 0);
            return (applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0 || (applicationInfo.flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) != 0;
        } catch (PackageManager.NameNotFoundException e) {
        }
        return false;
    }

    /**
     * From API 26 the category field is compared with CATEGORY_GAME; older releases test the
     * FLAG_IS_GAME bit instead. An uninstalled package gives false.
     */
    private boolean packageIsGame(String name) {
        try {
            ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(name, 0);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                return appInfo.category == ApplicationInfo.CATEGORY_GAME;
            } else {
                return (appInfo.flags & ApplicationInfo.FLAG_IS_GAME) == ApplicationInfo.FLAG_IS_GAME;
            }
        } catch (PackageManager.NameNotFoundException e) {
        }
        return false;
    }

    private void showBottomSheet(ItemAppDetails appInfo) {
        final BottomSheetDialog bottomSheetDialog = new BottomSheetDialog(context);
        bottomSheetDialog.setContentView(R.layout.bottom_sheet_dialog);
        // design_bottom_sheet is the Material container inside BottomSheetDialog, which
        // BottomSheetBehavior.from needs. Setting it expanded with a peek height of 0 opens the
        // sheet fully rather than half way.
        FrameLayout bottomSheet = bottomSheetDialog.findViewById(R.id.design_bottom_sheet);
        BottomSheetBehavior behavior = BottomSheetBehavior.from(bottomSheet);
        behavior.setState(BottomSheetBehavior.STATE_EXPANDED);
        behavior.setPeekHeight(0);

        LinearLayout favorite = bottomSheetDialog.findViewById(R.id.layout_favorite);
        LinearLayout hidden = bottomSheetDialog.findViewById(R.id.layout_hidden);
        LinearLayout details = bottomSheetDialog.findViewById(R.id.layout_details);
        LinearLayout playStore = bottomSheetDialog.findViewById(R.id.layout_play_store);

        // Each tap opens its own DBManager. On the "already a favorite" path it stays open behind
        // the confirmation dialog until the dialog closes, whatever the answer.
        favorite.setOnClickListener(v -> {
            DBManager dbManager = new DBManager(context);
            dbManager.open();
            // A package not yet in favorites is added straight away. One that is already there
            // triggers a removal, but only after the sheet closes and the user confirms.
            if (!checkFavoritesItem(appInfo.getAppPackage(), dbManager)) {
                dbManager.add_favorite(appInfo.getAppPackage());
                Toast.makeText(context, "Added to favorites", Toast.LENGTH_LONG).show();
                removeRow(appInfo);
                listener.onRefresh();
                dbManager.close();
                bottomSheetDialog.dismiss();
            } else {
                bottomSheetDialog.dismiss();
                new AlertDialog.Builder(context)
                        .setTitle("Remove Favorite")
                        .setMessage("Are you sure you want to remove this app?")
                        .setPositiveButton("Remove", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                // Exactly one of the three flags is "TRUE". A game always gets the
                                // third, whether it is a system app or not. Otherwise a system app
                                // gets the second and a user app the first; for example, a
                                // preinstalled non-game app passes "FALSE", "TRUE", "FALSE".
                                String pkg = appInfo.getAppPackage();
                                if (isSystemPackage(pkg, dbManager)) {
                                    if (!packageIsGame(pkg)) {
                                        dbManager.remove_favorite(pkg, "FALSE", "TRUE", "FALSE");
                                    } else {
                                        dbManager.remove_favorite(pkg, "FALSE", "FALSE", "TRUE");
                                    }
                                } else {
                                    if (!packageIsGame(pkg)) {
                                        dbManager.remove_favorite(pkg, "TRUE", "FALSE", "FALSE");
                                    } else {
                                        dbManager.remove_favorite(pkg, "FALSE", "FALSE", "TRUE");
                                    }
                                }

                                Toast.makeText(context, "Removed from favorites", Toast.LENGTH_LONG).show();
                                removeRow(appInfo);
                                dbManager.close();
                                listener.onRefresh();
                            }
                        })
                        .setNegativeButton("Later", null)
                        .setOnDismissListener(dialogInterface -> dbManager.close()).show();

            }

        });

        hidden.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DBManager locker = new DBManager(context);
                locker.open();
                // An already-locked package only gets a toast: no row is removed and no refresh is
                // sent. In both branches the DBManager is closed and the sheet dismissed.
                if (!checkLockedItem(appInfo.getAppPackage(), locker)) {
                    locker.add_locker(appInfo.getAppPackage());
                    Toast.makeText(context, "Added to locked", Toast.LENGTH_LONG).show();
                    removeRow(appInfo);
                    listener.onRefresh();
                } else {
                    Toast.makeText(context, "Already added in locked", Toast.LENGTH_LONG).show();
                }
                locker.close();
                bottomSheetDialog.dismiss();
            }
        });

        details.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A package: URI points the system settings App info screen at this app.
                final Intent details = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                details.setData(Uri.fromParts("package", appInfo.getAppPackage(), null));
                context.startActivity(details);
                bottomSheetDialog.dismiss();
            }
        });

        playStore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appInfo.getAppPackage())));
                } catch (ActivityNotFoundException e) {
                    context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appInfo.getAppPackage())));
                }
                bottomSheetDialog.dismiss();
            }
        });

        bottomSheetDialog.show();
    }


    /**
     * Takes the app's row out of the shown list. The list may have been filtered again since the
     * row was bound, and a row that is no longer shown is left alone.
     */
    private void removeRow(ItemAppDetails app) {
        // indexOf matches with ItemAppDetails.equals. Removing by the found index rather than the
        // bound position keeps the list and the RecyclerView notification in step after a
        // re-filter.
        int at = mFilteredList.indexOf(app);
        if (at >= 0) {
            mFilteredList.remove(at);
            notifyItemRemoved(at);
        }
    }

    /**
     * One filter serves every search, so a later search always publishes after an earlier one.
     */
    @Override
    public Filter getFilter() {
        if (filter == null) filter = new Filter() {

            @Override
            protected FilterResults performFiltering(CharSequence charSequence) {
                // The query is trimmed, and preset names match exactly and case-sensitively. For
                // example, " Games " picks the games preset, while "games" becomes a text search
                // for names or packages containing "games".
                String charString = "" + charSequence.toString().trim();
                // Category names pick a preset filter; any other text matches app name or package
                ArrayList<ItemAppDetails> filteredList = new ArrayList<ItemAppDetails>();
                if (charString.isEmpty()) {
                    // No copy is made here; the full list object itself is published.
                    filteredList = feedItemList;
                } else if (charString.contentEquals("All Apps")) {
                    filteredList = feedItemList;
                } else if (charString.contentEquals("Installed")) {
                    for (ItemAppDetails itemAppDetails : feedItemList) {
                        // The app flags are strings, and a row counts only when its flag is
                        // exactly "TRUE".
                        if (itemAppDetails.isInstallApp().contentEquals("TRUE")) {
                            filteredList.add(itemAppDetails);
                        }
                    }
                } else if (charString.contentEquals("Systems")) {
                    for (ItemAppDetails itemAppDetails : feedItemList) {
                        if (itemAppDetails.isSystemApp().contentEquals("TRUE")) {
                            filteredList.add(itemAppDetails);
                        }
                    }
                } else if (charString.contentEquals("Games")) {
                    for (ItemAppDetails itemAppDetails : feedItemList) {
                        if (itemAppDetails.isGameApp().contentEquals("TRUE")) {
                            filteredList.add(itemAppDetails);
                        }
                    }
                } else if (charString.contentEquals("Favorites")) {
                    for (ItemAppDetails itemAppDetails : feedItemList) {
                        if (itemAppDetails.isFavoriteApp().contentEquals("TRUE")) {
                            filteredList.add(itemAppDetails);
                        }
                    }
                } else {
                    for (ItemAppDetails itemAppDetails : feedItemList) {
                        String query = charString.toLowerCase();
                        // The match is a case-insensitive substring of either the name or the
                        // package. For example, "tube" matches a name "YouTube" and also a package
                        // such as "com.example.tube".
                        if (itemAppDetails.getAppName().toLowerCase().contains(query) || itemAppDetails.getAppPackage().toLowerCase().contains(query)) {
                            filteredList.add(itemAppDetails);
                        }
                    }
                }
                // Only publishResults assigns mFilteredList, on the main thread, so the bound rows
                // and the count change together.
                FilterResults filterResults = new FilterResults();
                filterResults.values = filteredList;
                return filterResults;
            }

            @Override
            protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
                // The cast holds because performFiltering always stores an ArrayList in values.
                mFilteredList = (ArrayList<ItemAppDetails>) filterResults.values;
                // A full refresh is used because a new result can add, drop or reorder any rows.
                notifyDataSetChanged();
            }
        };
        return filter;
    }

    @Override
    public int getItemCount() {
        // A null list counts as zero rows.
        return (mFilteredList != null && mFilteredList.size() != 0 ? mFilteredList.size() : 0);
    }


    @Override
    public long getItemId(int position) {
        // Falls back to RecyclerView's default, so items carry no stable IDs.
        return super.getItemId(position);
    }

    @Override
    public int getItemViewType(int position) {
        // Every row uses the single default view type, so one layout serves all rows.
        return super.getItemViewType(position);
    }

    /**
     * Looks up the name and icon views once per inflated row, so rebinding does not search the
     * layout again.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        public ImageView appIcon;
        public TextView appTitle;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            appTitle = itemView.findViewById(R.id.tv_app_name);
            appIcon = itemView.findViewById(R.id.app_icon);
        }
    }
}
