/*
 * Lists files in a RecyclerView using the platform's one-line layout, whose root view is itself
 * the TextView, so the holder keeps no child references. A tap sends the whole file list and the
 * tapped index to Video_Player.
 */
package com.garrevik.videodownloaderfree.DailyMotionIntegration.Adapters;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.garrevik.videodownloaderfree.DailyMotionIntegration.Video_Player;

import java.io.File;
import java.util.ArrayList;

/**
 * Rows of file names; a tap plays the list from that file in Video_Player.
 */
public class PhoneMediaAdapter extends RecyclerView.Adapter<PhoneMediaAdapter.ViewHolder> {

    private final Context context;
    private final ArrayList<File> list;

    public PhoneMediaAdapter(Context context, ArrayList<File> list) {
        this.context = context;
        this.list = list;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_1, parent, false));
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        ((TextView) holder.itemView).setText(list.get(position).getName());
        // The listener reads getAdapterPosition at tap time instead of the bound position, so it
        // follows the row if items move; it is RecyclerView.NO_POSITION (-1) while the row is
        // being removed.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ArrayList and File are both Serializable, which is how putExtra takes the list;
                // DownloadsTest reads it back with getSerializableExtra.
                context.startActivity(new Intent(context, Video_Player.class)
                        .putExtra("songlist", list).putExtra("pos", holder.getAdapterPosition()));
            }
        });
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        ViewHolder(View itemView) {
            super(itemView);
        }
    }
}
