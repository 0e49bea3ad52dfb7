/*
 * Shows one row per header: each bind sets the header title and gives the row's inner RecyclerView
 * a new AdapterAppsChild over that header's app list, laid out by a MyGridLayoutManager built with
 * the card count. The same Context, AppSettings and RefreshListener go to every child adapter, so
 * actions in any row reach one listener.
 */
package com.smart.television.launcher.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.smart.television.launcher.MyGridLayoutManager;
import com.smart.television.launcher.R;
import com.smart.television.launcher.listeners.RefreshListener;
import com.smart.television.launcher.models.ItemAppDetails;
import com.smart.television.launcher.models.ItemHeader;
import com.smart.television.launcher.toolbox.AppSettings;

import java.util.ArrayList;

public class AdapterAppsHead extends RecyclerView.Adapter<AdapterAppsHead.ItemRowHolder> {

    private ArrayList<ItemHeader> dataList;
    private Context mContext;
    private AppSettings settings;
    private RefreshListener refresh;

    public class ItemRowHolder extends RecyclerView.ViewHolder {

        protected TextView itemTitle;
        protected RecyclerView recycler_view_list;

        public ItemRowHolder(View view) {
            super(view);
            this.itemTitle = view.findViewById(R.id.txt_heading);
            this.recycler_view_list = view.findViewById(R.id.recycler_view);
        }
    }

    @Override
    public ItemRowHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated against the parent, so that the row keeps the full width that item_apps_head
        // gives it and the grid inside does not shrink on every layout pass.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_apps_head, parent, false);
        return new ItemRowHolder(v);
    }

    @Override
    public void onBindViewHolder(ItemRowHolder holder, int position) {
        // Title and apps both come from the header at this position.
        final String title = dataList.get(position).getHeaderTitle();
        final ArrayList<ItemAppDetails> allAppsList = dataList.get(position).getHeaderApps();
        holder.itemTitle.setText(title);
        // A new child adapter is made per bind; its constructor calls settings.load(), so the card
        // count read on the next line is the freshly loaded one.
        RecyclerView.Adapter adapter = new AdapterAppsChild(mContext, allAppsList, refresh, settings);
        // The card count sets the column count of each row's grid.
        holder.recycler_view_list.setLayoutManager(new MyGridLayoutManager(mContext, settings.getCardCounts()));
        holder.recycler_view_list.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }

    public AdapterAppsHead(Context context, ArrayList<ItemHeader> dataList, AppSettings setting, RefreshListener refreshListener) {
        this.dataList = dataList;
        this.mContext = context;
        this.settings = setting;
        this.refresh = refreshListener;
    }

    @Override
    public int getItemCount() {
        // Zero rows when no list was given.
        return (dataList != null ? dataList.size() : 0);
    }

}
