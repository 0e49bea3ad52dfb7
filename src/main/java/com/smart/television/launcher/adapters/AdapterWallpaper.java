/*
 * Shows image search hits as RecyclerView rows. Each row loads its hit's large image through Glide
 * and shows a credit caption only while the row holds focus. Click and long click pass the row
 * view and its bound position to the caller's ClickListener. The list is kept as given and read by
 * position and by size.
 */
package com.smart.television.launcher.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.smart.television.launcher.R;
import com.smart.television.launcher.listeners.ClickListener;
import com.smart.television.launcher.models.PixabayHits;

import java.util.ArrayList;
import java.util.List;

public class AdapterWallpaper extends RecyclerView.Adapter<AdapterWallpaper.ImageViewHolder> {
    private List<PixabayHits> list;
    private Context context;
    private ClickListener clickListener;

    public AdapterWallpaper(ArrayList<PixabayHits> list, Context context, ClickListener clickListener) {
        this.list = list;
        this.context = context;
        this.clickListener = clickListener;
    }



    @NonNull
    @Override
    public ImageViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_wall_paper, parent, false);
        return new ImageViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull ImageViewHolder holder, final int position) {
        final PixabayHits photo = list.get(position);
        // The caption starts hidden on every bind, so a recycled row never shows a stale credit
        // until it gains focus.
        holder.title.setVisibility(View.GONE);
        // Clearing the old drawable first stops a recycled row from showing the previous image
        // while the new one loads.
        holder.image.setImageDrawable(null);
        Glide.with(context).load(photo.getLargeImageURL()).centerCrop().into(holder.image);

        holder.itemView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasfocus) {
                if (hasfocus) {
                    holder.title.setVisibility(View.VISIBLE);
                    // A user such as "user42" gives "By user42, Pixabay". A null or empty user
                    // gives just "By Pixabay".
                    if (photo.getUser() != null && !photo.getUser().isEmpty()) {
                        holder.title.setText("By " + photo.getUser() + ", Pixabay");
                    } else {
                        holder.title.setText("By " + "Pixabay");
                    }
                } else {
                    holder.title.setVisibility(View.GONE);
                }
            }
        });

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The position is the one captured at bind time and is passed on unchanged.
                clickListener.onClick(holder.itemView, position);
            }
        });

        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                clickListener.onLongClick(holder.itemView, position);
                // Returning true consumes the long press, so no click fires after it.
                return true;
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list counts as zero rows.
        return (list != null && list.size() != 0 ? list.size() : 0);
    }

    @Override
    public long getItemId(int position) {
        return super.getItemId(position);
    }

    @Override
    public int getItemViewType(int position) {
        return super.getItemViewType(position);
    }

    public class ImageViewHolder extends RecyclerView.ViewHolder {
        ImageView image;
        TextView title;

        public ImageViewHolder(@NonNull View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.img_wall);
            title = itemView.findViewById(R.id.txt_wall);
        }
    }
}
