/*
 * Fills a RecyclerView with installed apps from a list of ItemAppDetails. Each row is inflated
 * from item_apps_child, and its banner or icon is looked up through PackageManager when the row is
 * bound. The artwork shown depends on whether the device's UI mode is television and on the item's
 * banner flag. On a television, the title text size follows the card count from AppSettings, which
 * the constructor loads once. Taps and long presses on a row are passed to the supplied
 * ClickListener with the bound position.
 */
package com.smart.television.launcher.adapters;

import android.app.UiModeManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.smart.television.launcher.R;
import com.smart.television.launcher.listeners.ClickListener;
import com.smart.television.launcher.models.ItemAppDetails;
import com.smart.television.launcher.toolbox.AppSettings;

import java.util.List;

public class AdapterLockedList extends RecyclerView.Adapter<AdapterLockedList.ViewHolder> {

    private Context context;
    private ClickListener clickListener;
    private List<ItemAppDetails> appsList;
    /**
     * Loaded in the constructor; binding reads only getCardCounts from it.
     */
    private AppSettings settings;

    /**
     * appBack holds the banner on a television, while appIcon and appTitle show the regular icon
     * and name.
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

    @Override
    public void onBindViewHolder(final AdapterLockedList.ViewHolder holder, final int position) {
        // The position indexes appsList directly, so the list must not change size without the
        // adapter being notified.
        ItemAppDetails appDetails = appsList.get(position);

        try {
            // If the package is no longer installed, NameNotFoundException skips straight to the
            // catch. The recycled holder then keeps whatever images and visibility it had before,
            // though the click listeners below are still set.
            ApplicationInfo ai = context.getPackageManager().getApplicationInfo( appDetails.getAppPackage(), PackageManager.GET_META_DATA);
            if (isTelevision()) {
                // The flag is compared to the exact string "TRUE", so a value such as "true" takes
                // the icon branch.
                if (appDetails.isBannerDrawable().contentEquals("TRUE")) {
                    Drawable banner = context.getPackageManager().getApplicationBanner(ai);
                    // A recycled view may still show an icon and title from an earlier bind, so
                    // they are cleared and hidden to let the banner fill the card.
                    holder.appIcon.setImageDrawable(null);
                    holder.appTitle.setVisibility(View.GONE);
                    holder.appIcon.setVisibility(View.GONE);
                    holder.appBack.setImageDrawable(banner);
                } else {
                    // Undoes a possible earlier banner bind before the icon layout is shown.
                    holder.appBack.setImageDrawable(null);
                    holder.appBack.setBackground(null);
                    holder.appTitle.setVisibility(View.VISIBLE);
                    holder.appIcon.setVisibility(View.VISIBLE);
                    holder.appTitle.setText(appDetails.getAppName());
                    Drawable icon = context.getPackageManager().getApplicationIcon(ai);
                    // Fewer cards per row get larger text: 7 gives Small, 6 or 5 give Medium, and
                    // any other count, such as 4, gives Large.
                    if (settings.getCardCounts()==7) {
                        holder.appTitle.setTextAppearance(context, android.R.style.TextAppearance_Small);
                    } else if (settings.getCardCounts()==6) {
                        holder.appTitle.setTextAppearance(context, android.R.style.TextAppearance_Medium);
                    } else if (settings.getCardCounts()==5) {
                        holder.appTitle.setTextAppearance(context, android.R.style.TextAppearance_Medium);
                    } else {
                        holder.appTitle.setTextAppearance(context, android.R.style.TextAppearance_Large);
                    }
                    // Glide loads the already-resolved Drawable and shows the round launcher
                    // mipmap if loading fails.
                    Glide.with(context)
                            .load(icon)
                            .centerCrop()
                            .error(R.mipmap.ic_launcher_round)
                            .into(holder.appIcon);
                }
            } else {
                // Off television, the icon and name are always shown and no banner is used.
                holder.appBack.setImageDrawable(null);
                holder.appBack.setBackground(null);
                holder.appTitle.setVisibility(View.VISIBLE);
                holder.appIcon.setVisibility(View.VISIBLE);
                holder.appTitle.setText(appDetails.getAppName());
                Drawable icon = context.getPackageManager().getApplicationIcon(ai);
                // The icon appears right away; the Glide request then replaces it with a 96x96
                // center-cropped copy.
                holder.appIcon.setImageDrawable(icon);
                Glide.with(context)
                        .load(icon)
                        .centerCrop()
                        .apply(new RequestOptions().override(96, 96))
                        .error(R.mipmap.ic_launcher_round)
                        .into(holder.appIcon);
            }
        } catch (PackageManager.NameNotFoundException e) {
        }
        // The position is captured at bind time, and the listener receives the row's itemView with
        // it.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickListener.onClick(holder.itemView, position);
            }
        });
        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                clickListener.onLongClick(holder.itemView, position);
                // Returning true consumes the long press, so no ordinary click fires after it.
                return true;
            }
        });
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The parent supplies layout params, but attachToRoot is false because RecyclerView
        // attaches the view itself.
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_apps_child, parent, false);
        return new AdapterLockedList.ViewHolder(itemView);
    }


    public AdapterLockedList(Context context, List<ItemAppDetails> appsList, ClickListener clickListener, AppSettings settings) {
        this.context = context;
        this.appsList = appsList;
        this.clickListener = clickListener;
        this.settings = settings;
        // Loading here means getCardCounts reflects stored values before the first bind.
        settings.load();
    }

    private boolean isTelevision() {
        UiModeManager uiModeManager = (UiModeManager) context.getSystemService(Context.UI_MODE_SERVICE);
        // A missing UiModeManager counts as not a television. This check runs on every bind.
        return uiModeManager != null && uiModeManager.getCurrentModeType() == Configuration.UI_MODE_TYPE_TELEVISION;
    }

    @Override
    public int getItemCount() {
        // A null list produces zero rows instead of throwing.
        if (appsList == null || appsList.size() == 0) {
            return 0;
        }
        return appsList.size();
    }

    @Override
    public long getItemId(int position) {
        return super.getItemId(position);
    }

    @Override
    public int getItemViewType(int position) {
        return super.getItemViewType(position);
    }
}
