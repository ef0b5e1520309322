/*
 * Adapter that turns an array of MenuItem into drawer rows inflated from drawer_item. Each row
 * gets the item's title in its title text and its iconId in its icon image.
 */
package com.fenrovan.navigationdrawer;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenrovan.fitnesstimer.R;

/**
 * Rows of the navigation drawer, each an icon and a title.
 */
public class DrawerAdapter extends ArrayAdapter<DrawerAdapter.MenuItem> {

    public static class MenuItem {
        public String title;
        /**
         * A drawable resource id; package-private, so only this package reads it.
         */
        int iconId;

        public MenuItem(String title, int iconId) {
            this.title = title;
            this.iconId = iconId;
        }
    }

    public DrawerAdapter(Context context, MenuItem[] items) {
        super(context, R.layout.drawer_item, items);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        // Reuses the row the list recycles and inflates only when none is given. It inflates
        // against parent without attaching, so the row gets list layout params.
        if (view == null) {
            view = LayoutInflater.from(getContext()).inflate(R.layout.drawer_item, parent, false);
        }
        MenuItem item = getItem(position);
        ((TextView) view.findViewById(R.id.title)).setText(item.title);
        ((ImageView) view.findViewById(R.id.icon)).setImageResource(item.iconId);
        return view;
    }
}
