/*
 * Binds InMarketLocationData entries to item_activity_inmarket rows, showing each location's chain
 * icon, chain name and address. getView inflates a row only when no recycled view is given and
 * keeps its three child views in an InMarketViewHolder on the row's tag. The context must be an
 * Activity, because inflation casts it.
 */
package com.cynerix.app.ui.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.cynerix.app.R;
import com.cynerix.app.model.InMarketLocationData;
import com.cynerix.app.util.ImageUtil;

import java.util.ArrayList;

public class InMarketAdapter extends ArrayAdapter<InMarketLocationData> {

    /**
     * This is static, so the same layout ID goes to the superclass constructor and is inflated in
     * getView.
     */
    private static int layoutResId = R.layout.item_activity_inmarket;
    private Context context;
    /**
     * This is the same list given to the superclass, so the row count and the data read by
     * position come from one list.
     */
    private ArrayList<InMarketLocationData> locations;

    public InMarketAdapter(Context context, ArrayList<InMarketLocationData> locations) {
        super(context, layoutResId, locations);
        this.context = context;
        this.locations = locations;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        InMarketViewHolder viewHolder;

        if (row == null) {
            LayoutInflater inflater = ((Activity) context).getLayoutInflater();
            row = inflater.inflate(layoutResId, parent, false);
            viewHolder = new InMarketViewHolder();

            viewHolder.icon = (ImageView) row.findViewById(R.id.inmarket_icon);
            viewHolder.title = (TextView) row.findViewById(R.id.inmarket_title);
            viewHolder.subtitle = (TextView) row.findViewById(R.id.inmarket_subtitle);

            // store the holder with the view.
            row.setTag(viewHolder);
        } else {
            // we've just avoided calling findViewById() on resource everytime
            // just use the viewHolder
            viewHolder = (InMarketViewHolder) row.getTag();
        }

        InMarketLocationData location = locations.get(position);
        // All three views are set on every bind, so nothing from a recycled row's earlier location
        // remains.
        ImageUtil.displayImageWhiteIcon(location.chain_icon, viewHolder.icon, this.context);
        viewHolder.title.setText(location.chain_name);
        viewHolder.subtitle.setText(location.address);

        return row;
    }

    static final class InMarketViewHolder {
        ImageView icon;
        TextView title;
        TextView subtitle;
    }
}
