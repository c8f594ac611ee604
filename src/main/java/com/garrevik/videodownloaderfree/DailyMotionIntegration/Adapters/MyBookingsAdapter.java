/*
 * Drives a RecyclerView from a list of Users, stored as passed. onCreateViewHolder inflates
 * video_row and ViewHolder looks up its two views once; onBindViewHolder then only sets the text,
 * starts Picasso's image load and attaches a listener that starts MediaPlayerActivity with the
 * row's video id.
 */
package com.garrevik.videodownloaderfree.DailyMotionIntegration.Adapters;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.garrevik.videodownloaderfree.DailyMotionIntegration.MediaPlayerActivity;
import com.garrevik.videodownloaderfree.DailyMotionIntegration.Pojo.Users;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

import toolwallet.hdvideodownlaoder.R;

/**
 * Rows of a video's thumbnail and title; a tap opens the video in MediaPlayerActivity.
 */
public class MyBookingsAdapter extends RecyclerView.Adapter<MyBookingsAdapter.ViewHolder> {

    private final Context context;
    private final ArrayList<Users> list;

    public MyBookingsAdapter(Context context, ArrayList<Users> list) {
        this.context = context;
        this.list = list;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.video_row, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // users is final so the listener captures this row's video; setting a new listener on a
        // recycled row replaces the old one, so a tap never opens the row's previous video.
        final Users users = list.get(position);
        holder.title.setText(users.getTitle());
        // Picasso fetches the image off the main thread and puts it into the ImageView when it
        // arrives.
        Picasso.get().load(users.getThumbnail_360_url()).into(holder.thumbnail);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // DailymotionTest opens MediaPlayerActivity with the same "mid" extra.
                context.startActivity(new Intent(context, MediaPlayerActivity.class).putExtra("mid", users.getId()));
            }
        });
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    /**
     * Keeps the title and thumbnail views found when the row is inflated, so rebinding a recycled
     * row skips the view search.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView title;
        final ImageView thumbnail;

        ViewHolder(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.title);
            thumbnail = itemView.findViewById(R.id.thumbnail);
        }
    }
}
