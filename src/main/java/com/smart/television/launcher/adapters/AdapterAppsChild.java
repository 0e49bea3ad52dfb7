/*
 * Shows one grid of installed apps and acts on them. Each bind looks the package up in
 * PackageManager; in television UI mode it shows either the app's banner alone or its icon and
 * name, with text sized by the card count in AppSettings, and on other devices it shows icon and
 * name. A tap launches the app. A long press opens a bottom sheet whose actions write favorite or
 * locked state through a DBManager opened per tap. After such a change the item is removed from
 * the list passed in, the removal is announced to the RecyclerView, and the RefreshListener is
 * called, in that order.
 */
package com.smart.television.launcher.adapters;

import android.app.UiModeManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.smart.television.launcher.R;
import com.smart.television.launcher.database.DBManager;
import com.smart.television.launcher.listeners.RefreshListener;
import com.smart.television.launcher.models.ItemAppDetails;
import com.smart.television.launcher.toolbox.AppSettings;

import java.util.ArrayList;
import java.util.List;

public class AdapterAppsChild extends RecyclerView.Adapter<AdapterAppsChild.ViewHolder> {

    /**
     * Looks up the four views of item_apps_child once per holder so each bind can reuse them;
     * appBack carries the banner in TV banner mode and is cleared in the other branches.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        public TextView appTitle;
        public ImageView appIcon, appBack;
        public CardView cardView;

        public ViewHolder(View view) {
            super(view);

            appTitle = view.findViewById(R.id.tv_app_name);
            appIcon = view.findViewById(R.id.app_icon);
            appBack = view.findViewById(R.id.app_background);
            cardView = view.findViewById(R.id.cardView);
        }
    }

    /**
     * Delegates to the default, so every item uses one view type and one layout.
     */
    @Override
    public int getItemViewType(int position) {
        return super.getItemViewType(position);
    }

    /**
     * Delegates to the default, which returns RecyclerView.NO_ID, so items have no stable ids.
     */
    @Override
    public long getItemId(int position) {
        return super.getItemId(position);
    }

    /**
     * Held by reference, so removals made here change the caller's list; every position in this
     * adapter indexes it.
     */
    private ArrayList<ItemAppDetails> appsList;
    private AppSettings settings;
    private Context context;
    /**
     * Called after each removal that a bottom-sheet action causes.
     */
    private RefreshListener listener;

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_apps_child, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        // The item captured here is the one both listeners below act on, even if the list shifts
        // after this bind.
        final ItemAppDetails itemAppsInfo = appsList.get(position);
        try {
            // A missing package throws NameNotFoundException and skips all view setup below, so
            // the views keep their state from earlier binds while the listeners further down are
            // still set.
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(itemAppsInfo.getAppPackage(), PackageManager.GET_META_DATA);
            if (isTelevision()) {
                // Banner mode: the banner fills appBack while title and icon are hidden; each view
                // touched here is set back in the other branches because holders are reused.
                if (itemAppsInfo.isBannerDrawable().contentEquals("TRUE")) {
                    Drawable drawable = context.getPackageManager().getApplicationBanner(info);
                    holder.appIcon.setImageDrawable(null);
                    holder.appTitle.setVisibility(View.GONE);
                    holder.appIcon.setVisibility(View.GONE);
                    holder.appBack.setImageDrawable(drawable);
                } else {
                    // Clears any banner a reused holder may still carry and makes title and icon
                    // visible again.
                    holder.appBack.setImageDrawable(null);
                    holder.appBack.setBackground(null);
                    holder.appTitle.setVisibility(View.VISIBLE);
                    holder.appIcon.setVisibility(View.VISIBLE);
                    holder.appTitle.setText(itemAppsInfo.getAppName());
                    Drawable drawable = context.getPackageManager().getApplicationIcon(info);
                    // Text size follows the column count: 7 gives Small, 6 or 5 give Medium, and
                    // any other value gives Large, so with 4 cards the title uses Large.
                    if (settings.getCardCounts() == 7) {
                        holder.appTitle.setTextAppearance(context, android.R.style.TextAppearance_Small);
                    } else if (settings.getCardCounts() == 6) {
                        holder.appTitle.setTextAppearance(context, android.R.style.TextAppearance_Medium);
                    } else if (settings.getCardCounts() == 5) {
                        holder.appTitle.setTextAppearance(context, android.R.style.TextAppearance_Medium);
                    } else {
                        holder.appTitle.setTextAppearance(context, android.R.style.TextAppearance_Large);
                    }
                    // Glide loads the Drawable, crops it to fill the view, and shows the round
                    // launcher icon if the load fails.
                    Glide.with(context)
                            .load(drawable)
                            .centerCrop()
                            .error(R.mipmap.ic_launcher_round)
                            .into(holder.appIcon);
                }
            } else {
                // Outside TV mode the banner is never used; the card always shows icon and name.
                holder.appBack.setImageDrawable(null);
                holder.appBack.setBackground(null);
                holder.appTitle.setVisibility(View.VISIBLE);
                holder.appIcon.setVisibility(View.VISIBLE);
                holder.appTitle.setText(itemAppsInfo.getAppName());
                Drawable drawable = context.getPackageManager().getApplicationIcon(info);
                // The icon is set directly first, then Glide replaces it with a cropped load at a
                // fixed 96 by 96 size.
                holder.appIcon.setImageDrawable(drawable);
                Glide.with(context)
                        .load(drawable)
                        .centerCrop()
                        .apply(new RequestOptions().override(96, 96))
                        .error(R.mipmap.ic_launcher_round)
                        .into(holder.appIcon);
            }
        } catch (PackageManager.NameNotFoundException e) {
            // Package not installed; leave the item unchanged
        }

        // Prefers the leanback launch intent, then the normal launcher intent; if the package has
        // neither, it opens the store page through a market URI and falls back to the web page
        // when no app handles market links.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With a null or empty list, or a null context, a tap does nothing.
                if (appsList != null && appsList.size() != 0) {
                    if (context != null) {
                        Intent appIntent = context.getPackageManager().getLaunchIntentForPackage(itemAppsInfo.getAppPackage());
                        Intent intent = context.getPackageManager().getLeanbackLaunchIntentForPackage(itemAppsInfo.getAppPackage());
                        if (intent != null) {
                            context.startActivity(intent);
                        } else if (appIntent != null) {
                            context.startActivity(appIntent);
                        } else {
                            try {
                                context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + itemAppsInfo.getAppPackage())));
                            } catch (android.content.ActivityNotFoundException anfe) {
                                context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + itemAppsInfo.getAppPackage())));
                            }
                        }
                    }
                }
            }
        });

        // Returning true consumes the long press, so no click follows it. The click acts on the
        // bound item, and the sheet gets the card's position at the time of the press. If that no
        // longer indexes the list, the whole list is rebound.
        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                if (appsList != null && appsList.size() > 0) {
                    try {
                        showBottomSheet(itemAppsInfo, holder.getBindingAdapterPosition());
                    } catch (NullPointerException | IndexOutOfBoundsException e) {
                        notifyDataSetChanged();
                        e.printStackTrace();
                    }
                }
                return true;
            }
        });
    }

    /**
     * load() runs here, before any bind, so getCardCounts in onBindViewHolder reads the stored
     * value; a null setting throws at this call.
     */
    public AdapterAppsChild(Context context, ArrayList<ItemAppDetails> appsList, RefreshListener refreshListener, AppSettings setting) {
        this.context = context;
        this.appsList = appsList;
        this.listener = refreshListener;
        this.settings = setting;
        settings.load();
    }

    /**
     * Linear scan of the FAVORITE rows: entries with a null or empty package are skipped and the
     * first exact match returns true, while a null or empty result gives false.
     */
    private boolean checkFavoritesItem(String app_package, DBManager db) {
        List<ItemAppDetails> data = db.getApplications("FAVORITE");
        if (data != null && !data.isEmpty()) {
            for (ItemAppDetails item : data) {
                if (item.getAppPackage() != null && !item.getAppPackage().isEmpty()) {
                    if (item.getAppPackage().contentEquals(app_package)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Same scan as checkFavoritesItem, over the LOCKED rows.
     */
    private boolean checkLockedItem(String app_package, DBManager db) {
        List<ItemAppDetails> data = db.getApplications("LOCKED");
        if (data != null && !data.isEmpty()) {
            for (ItemAppDetails item : data) {
                if (item.getAppPackage() != null && !item.getAppPackage().isEmpty()) {
                    if (item.getAppPackage().contentEquals(app_package)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * True for preinstalled apps, including ones that have since been updated; a package that is
     * not found counts as non-system.
     */
    private boolean isSystemPackage(String APP_PACKAGE) {
        boolean isSystem = false;
        try {
            final PackageManager pm = context.getPackageManager();
            final ApplicationInfo appInfo = pm.getApplicationInfo(APP_PACKAGE, 0);
            isSystem = (appInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0 || (appInfo.flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) != 0;
        } catch (final PackageManager.NameNotFoundException ignored) {
            isSystem = false;
        }
        return isSystem;
    }

    /**
     * Checked on every bind, so a change of UI mode shows up the next time cards are bound.
     */
    private boolean isTelevision() {
        UiModeManager uiModeManager = (UiModeManager) context.getSystemService(Context.UI_MODE_SERVICE);
        return uiModeManager != null && uiModeManager.getCurrentModeType() == Configuration.UI_MODE_TYPE_TELEVISION;
    }

    /**
     * From API 26 the category field decides, and earlier releases read the FLAG_IS_GAME bit; an
     * unknown package is not a game.
     */
    private boolean packageIsGame(final String packageName) {
        try {
            final ApplicationInfo info = context.getPackageManager().getApplicationInfo(packageName, 0);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                return info.category == ApplicationInfo.CATEGORY_GAME;
            } else {
                return (info.flags & ApplicationInfo.FLAG_IS_GAME) == ApplicationInfo.FLAG_IS_GAME;
            }
        } catch (final PackageManager.NameNotFoundException ignored) {
            return false;
        }
    }

    /**
     * position is used as given for the removal calls below, so it must still index appsList when
     * an action runs.
     */
    private void showBottomSheet(final ItemAppDetails itemAppInfo, final int position) {
        BottomSheetDialog dialog = new BottomSheetDialog(context);
        dialog.setContentView(R.layout.bottom_sheet_dialog);
        BottomSheetBehavior<FrameLayout> bottomSheetBehavior = BottomSheetBehavior.from((FrameLayout) dialog.findViewById(R.id.design_bottom_sheet));
        // Expanded state with a zero peek height opens the whole sheet at once instead of a
        // partial peek.
        bottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
        bottomSheetBehavior.setPeekHeight(0);

        LinearLayout layoutFavorites = dialog.findViewById(R.id.layout_favorite);
        LinearLayout layoutLocked = dialog.findViewById(R.id.layout_hidden);
        LinearLayout layoutDetails = dialog.findViewById(R.id.layout_details);
        LinearLayout layoutPlayStore = dialog.findViewById(R.id.layout_play_store);

        layoutFavorites.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new DBManager is opened per tap. In the add branch it is closed here. In the
                // remove branch it stays open until the confirmation closes, whatever the answer.
                DBManager dbManager = new DBManager(context);
                dbManager.open();

                // Not yet a favorite: store it, drop the card from this grid and refresh, and
                // close the database before dismissing.
                if (!checkFavoritesItem(itemAppInfo.getAppPackage(), dbManager)) {
                    dbManager.add_favorite(itemAppInfo.getAppPackage());
                    Toast.makeText(context, "Added to favorites", Toast.LENGTH_LONG).show();

                    // The list removal comes before notifyItemRemoved so the item count already
                    // matches when RecyclerView asks for it.
                    appsList.remove(position);
                    notifyItemRemoved(position);
                    listener.onRefresh();

                    dbManager.close();
                    dialog.dismiss();
                } else {
                    dialog.dismiss();
                    // Already a favorite: the sheet closes first and removal waits for
                    // confirmation.
                    new AlertDialog.Builder(context)
                            .setTitle("Remove Favorite")
                            .setMessage("Are you sure you want to remove this app?")
                            .setPositiveButton("Remove", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    String APP_PACKAGE = itemAppInfo.getAppPackage();
                                    // The three flags depend on the kind of package: a non-system
                                    // non-game passes TRUE, FALSE, FALSE, a system non-game passes
                                    // FALSE, TRUE, FALSE, and any game passes FALSE, FALSE, TRUE.
                                    if (isSystemPackage(APP_PACKAGE)) {
                                        if (!packageIsGame(APP_PACKAGE)) {
                                            dbManager.remove_favorite(APP_PACKAGE, "FALSE", "TRUE", "FALSE");
                                        } else {
                                            dbManager.remove_favorite(APP_PACKAGE, "FALSE", "FALSE", "TRUE");
                                        }
                                    } else {
                                        if (!packageIsGame(APP_PACKAGE)) {
                                            dbManager.remove_favorite(APP_PACKAGE, "TRUE", "FALSE", "FALSE");
                                        } else {
                                            dbManager.remove_favorite(APP_PACKAGE, "FALSE", "FALSE", "TRUE");
                                        }
                                    }
                                    Toast.makeText(context, "Removed from favorites", Toast.LENGTH_LONG).show();
                                    dbManager.close();
                                    // The card leaves this grid only after the database call, and
                                    // the refresh follows it.
                                    appsList.remove(position);
                                    notifyItemRemoved(position);
                                    listener.onRefresh();
                                }
                            })
                            .setNegativeButton("Later", null)
                            .setOnDismissListener(new DialogInterface.OnDismissListener() {
                                @Override
                                public void onDismiss(DialogInterface dialog) {
                                    dbManager.close();
                                }
                            })
                            .show();
                }
            }
        });

        layoutLocked.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DBManager dbManager = new DBManager(context);
                dbManager.open();

                // Locking also removes the card here; tapping an app that is already locked only
                // shows a toast and keeps it.
                if (!checkLockedItem(itemAppInfo.getAppPackage(), dbManager)) {
                    dbManager.add_locker(itemAppInfo.getAppPackage());
                    Toast.makeText(context, "Added to locked", Toast.LENGTH_LONG).show();
                    appsList.remove(position);
                    notifyItemRemoved(position);
                    listener.onRefresh();
                } else {
                    Toast.makeText(context, "Already added in locked", Toast.LENGTH_LONG).show();
                }
                // Closing and dismissing run in both branches.
                dbManager.close();
                dialog.dismiss();
            }
        });

        layoutDetails.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the system app-info screen; the package-scheme URI names the app.
                Intent i = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                i.setData(Uri.fromParts("package", itemAppInfo.getAppPackage(), null));
                context.startActivity(i);
                dialog.dismiss();
            }
        });

        layoutPlayStore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Same store fallback as the tap handler, but here the store page opens even
                    // when the app could be launched.
                    context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + itemAppInfo.getAppPackage())));
                } catch (android.content.ActivityNotFoundException anfe) {
                    context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + itemAppInfo.getAppPackage())));
                }
                dialog.dismiss();
            }
        });

        // All four actions are wired before the sheet is shown.
        dialog.show();
    }

    @Override
    public int getItemCount() {
        // Zero for a null list, otherwise the list size.
        return (null != appsList && appsList.size() != 0 ? appsList.size() : 0);
    }

}
