/*
 * Lists TV inputs from TvInputInfo objects, showing each input's label and icon and opening its
 * channel view on tap. The tap builds a TvContract URI for the input and starts an activity only
 * after checking that one resolves it; otherwise it shows a toast.
 */
package com.smart.television.launcher.adapters;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.media.tv.TvContract;
import android.media.tv.TvInputInfo;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.smart.television.launcher.R;

import java.util.List;

public class AdapterInputList extends RecyclerView.Adapter<AdapterInputList.InputViewHolder> {

    public class InputViewHolder extends RecyclerView.ViewHolder {
        ImageView imageIcon;
        TextView textLabel;

        public InputViewHolder(View view) {
            super(view);

            imageIcon = view.findViewById(R.id.img_icon);
            textLabel = view.findViewById(R.id.txt_label);
        }
    }

    @Override
    public int getItemViewType(int position) {
        return super.getItemViewType(position);
    }

    @Override
    public long getItemId(int position) {
        return super.getItemId(position);
    }

    private List<TvInputInfo> infos;
    private Context mContext;

    /**
     * The raw List is stored unchecked and onBindViewHolder reads each element as a TvInputInfo,
     * so it must hold only those, or the bind throws ClassCastException.
     */
    public AdapterInputList(Context context, List infos) {
        this.mContext = context;
        this.infos = infos;
    }

    /**
     * True when at least one activity matches the intent under MATCH_DEFAULT_ONLY, meaning it
     * accepts implicit intents in the default category.
     */
    public static boolean canPerformIntent(Context context, Intent intent) {
        PackageManager pm = context.getPackageManager();
        List<ResolveInfo> activities = pm.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        return activities.size() > 0;
    }

    @Override
    public InputViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_input_list, parent, false);
        return new InputViewHolder(view);
    }

    @Override
    public void onBindViewHolder(InputViewHolder holder, final int position) {
        final TvInputInfo tvInfo = infos.get(position);
        holder.textLabel.setText(tvInfo.loadLabel(mContext));

        // Placeholder and error both use the input-method drawable, so an input whose icon cannot
        // be loaded still shows one.
        Glide.with(mContext)
                .load(tvInfo.loadIcon(mContext))
                .centerCrop()
                .placeholder(R.drawable.ic_action_input_method)
                .error(R.drawable.ic_action_input_method)
                .into(holder.imageIcon);

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A passthrough input, such as a physical port, has a single channel URI; any
                // other input gets the URI covering all of its channels.
                Uri uri = tvInfo.isPassthroughInput() ?
                        TvContract.buildChannelUriForPassthroughInput(tvInfo.getId()) :
                        TvContract.buildChannelsUriForInput(tvInfo.getId());
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    // Resolving first handles the usual no-handler case with a toast; the catch
                    // still covers an activity that cannot be started despite the check.
                    if(intent.resolveActivity(mContext.getPackageManager()) != null) {
                        mContext.startActivity(intent);
                    }else{
                        Toast.makeText(mContext, "Error, Try later", Toast.LENGTH_SHORT).show();
                    }
                } catch (android.content.ActivityNotFoundException anfe) {
                    Toast.makeText(mContext, "Something went wrong..", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // Zero for a null list, otherwise its size.
        return (null != infos && infos.size() != 0 ? infos.size() : 0);
    }

}
