/*
 * Shows media files as image thumbnails in a RecyclerView. Each ItemMediaFile path becomes a file
 * Uri, which Glide loads center-cropped into an item_wall_paper row, and the row's title is
 * hidden. Clicks and long clicks are passed to the ClickListener with the bound position.
 */
package com.smart.television.launcher.adapters;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.smart.television.launcher.R;
import com.smart.television.launcher.listeners.ClickListener;
import com.smart.television.launcher.models.ItemMediaFile;

import java.io.File;
import java.util.List;

public class AdapterMediaFile extends RecyclerView.Adapter<AdapterMediaFile.MediaViewHolder> {

    private Context mContext;
    private ClickListener clickListener;
    private List<ItemMediaFile> itemList;

    public class MediaViewHolder extends RecyclerView.ViewHolder {
        ImageView image;
        TextView title;

        public MediaViewHolder(View view) {
            super(view);
            image = view.findViewById(R.id.img_wall);
            title = view.findViewById(R.id.txt_wall);
        }
    }

    @Override
    public void onBindViewHolder(final AdapterMediaFile.MediaViewHolder holder, final int position) {
        ItemMediaFile mediaFile = itemList.get(position);
        // The stored path is wrapped in a File and turned into a file Uri for Glide to decode.
        Uri uri = Uri.fromFile(new File(mediaFile.getFilePath()));
        Glide.with(mContext)
                .load(uri)
                .centerCrop()
                .into(holder.image);
        // The title view is hidden on every bind, so only the image is visible.
        holder.title.setVisibility(View.GONE);
        // The position is captured when the row is bound and passed to the listener with the row's
        // itemView.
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
                // Returning true consumes the long press, so no ordinary click follows.
                return true;
            }
        });
    }

    @Override
    public AdapterMediaFile.MediaViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflating with a null root drops the layout_* attributes of the layout's root view, so
        // RecyclerView applies its default layout params instead.
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_wall_paper, null);
        return new MediaViewHolder(itemView);
    }

    public AdapterMediaFile(Context context, List<ItemMediaFile> itemList, ClickListener clickListener) {
        this.itemList = itemList;
        this.mContext = context;
        this.clickListener = clickListener;
    }

    @Override
    public int getItemCount() {
        // A null list is treated as empty.
        if(itemList == null || itemList.size() == 0){
            return 0;
        }
        return itemList.size();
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
