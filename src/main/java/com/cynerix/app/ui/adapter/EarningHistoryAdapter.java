/*
 * Binds EarningHistoryEntryData entries to rows of item_earning_history. getView inflates a row
 * only when no recycled view is offered and keeps its five child views in an
 * EarningHistoryViewHolder stored as the row's tag. It then fills those views from the entry at
 * that position, showing the value and subtitle only when they are non-null. The context must be
 * an Activity, because inflation casts it.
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
import com.cynerix.app.model.EarningHistoryEntryData;
import com.cynerix.app.util.ImageUtil;

import java.util.ArrayList;

public class EarningHistoryAdapter extends ArrayAdapter<EarningHistoryEntryData> {

    Context context;
    /**
     * This is the same list passed to the superclass, so the row count and the entry read in
     * getView come from one list.
     */
    ArrayList<EarningHistoryEntryData> entries = null;

    public EarningHistoryAdapter(Context context, ArrayList<EarningHistoryEntryData> entries) {
        super(context, R.layout.item_earning_history, entries);

        this.context = context;
        this.entries = entries;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        EarningHistoryViewHolder holder;
        // A null convertView means a new row is needed; otherwise the holder from its tag is
        // reused, which skips findViewById.
        if (row == null) {
            LayoutInflater inflater = ((Activity) context).getLayoutInflater();
            row = inflater.inflate(R.layout.item_earning_history, parent, false);
            holder = new EarningHistoryViewHolder();
            holder.icon = (ImageView) row.findViewById(R.id.item_point_feed_icon);
            holder.title = (TextView) row.findViewById(R.id.item_point_feed_title);
            holder.subtitle = (TextView) row.findViewById(R.id.item_point_feed_subtitle);
            holder.value = (TextView) row.findViewById(R.id.item_point_feed_value);
            holder.date = (TextView) row.findViewById(R.id.item_point_feed_date);
            row.setTag(holder);
        } else {
            holder = (EarningHistoryViewHolder) row.getTag();
        }

        EarningHistoryEntryData entry = entries.get(position);

        //hide View value if there's no data set
        String entryValue = entry.valueTxt;
        int valueColor = entry.valueTextColor;
        // Visibility is set on both branches because a recycled row keeps whatever state the
        // previous entry left. INVISIBLE keeps the view's layout space, so hiding the value
        // doesn't shift the rest of the row.
        if (entryValue != null) {
            holder.value.setVisibility(View.VISIBLE);
            holder.value.setText(entry.valueTxt);
            holder.value.setTextColor(valueColor);
        } else {
            holder.value.setVisibility(View.INVISIBLE);
        }


        //there is always a title
        holder.title.setText(entry.titleTxt);
        //but the subtitle is optional - hide it when there is none
        if (entry.subtitleTxt != null) {
            holder.subtitle.setVisibility(View.VISIBLE);
            holder.subtitle.setText(entry.subtitleTxt);
        } else {
            holder.subtitle.setVisibility(View.INVISIBLE);
        }

        // The icon is set on every bind, so a recycled row never keeps the previous entry's image
        // request target unchanged.
        ImageUtil.displayImageWhiteIcon(entry.feedIconURL, holder.icon, this.context);

        holder.date.setText(entry.dateTxt);



        return row;
    }

    static final class EarningHistoryViewHolder {
        ImageView icon;
        TextView title;
        TextView subtitle;
        TextView value;
        TextView date;
    }
}
