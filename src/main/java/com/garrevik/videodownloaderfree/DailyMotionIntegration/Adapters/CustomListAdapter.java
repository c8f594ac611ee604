/*
 * Feeds a ListView from a list of Item, one two-line row per entry. The framework asks getCount
 * for the size and getView for each visible position, handing back a scrolled-off row to refill;
 * the list is stored as passed, not copied, so the caller's later edits are what the adapter
 * reads.
 */
package com.garrevik.videodownloaderfree.DailyMotionIntegration.Adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.garrevik.videodownloaderfree.DailyMotionIntegration.model.Item;

import java.util.ArrayList;

/**
 * ListView rows of an Item's title and label.
 */
public class CustomListAdapter extends BaseAdapter {

    private final Context context;
    private final ArrayList<Item> items;

    public CustomListAdapter(Context context, ArrayList<Item> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Item getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids change when entries move.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row already has the two-text layout, so only a null convertView is inflated;
        // both texts are rewritten on every call.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_2, parent, false);
        }
        ((TextView) convertView.findViewById(android.R.id.text1)).setText(items.get(position).getTitle());
        ((TextView) convertView.findViewById(android.R.id.text2)).setText(items.get(position).getLabel());
        return convertView;
    }
}
