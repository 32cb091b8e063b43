/*
 * Shows FAQ topics and articles in one list, where each FaqRowView is either a header or an
 * article. Every row inflates the same caller-given layout, which holds both a topic block and an
 * article block, and getView shows one of them based on isHeader. Tapping an article row builds a
 * FaqArticleFragment from that row's title and body and puts it into the hosting activity's
 * page_fragment_container. The context must be an Activity, both for inflation and for that
 * fragment transaction.
 */
package com.cynerix.app.ui.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.os.Bundle;

import com.cynerix.app.R;
import com.cynerix.app.model.FaqRowView;
import com.cynerix.app.ui.fragment.FaqArticleFragment;

import java.util.ArrayList;

public class FaqMainAdapter extends ArrayAdapter<FaqRowView> {

    public Context context;
    ArrayList<FaqRowView> rows = null;
    /**
     * This layout is supplied by the caller and must contain the faq_main_topic and
     * faq_main_article views looked up in getView.
     */
    int layoutResId;

    public FaqMainAdapter(Context context, int layoutResourceId,
                          ArrayList<FaqRowView> rows) {
        super(context, layoutResourceId, rows);

        this.layoutResId = layoutResourceId;
        this.context = context;
        this.rows = rows;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        FaqMainViewHolder holder;
        if (row == null) {
            LayoutInflater inflater = ((Activity) context).getLayoutInflater();
            row = inflater.inflate(layoutResId, parent, false);
            holder = new FaqMainViewHolder();
            holder.topicLayout = (RelativeLayout) row.findViewById(R.id.faq_main_topic);
            holder.articleLayout = (RelativeLayout) row.findViewById(R.id.faq_main_article);
            holder.topicTitle = (TextView) row.findViewById(R.id.faq_main_topic_title);
            holder.articleTitle = (TextView) row.findViewById(R.id.faq_main_article_title);
            row.setTag(holder);
        } else {
            holder = (FaqMainViewHolder) row.getTag();
        }

        FaqRowView rowView = rows.get(position);
        // Both branches set both visibilities because a recycled row may have shown the other
        // kind. INVISIBLE leaves the hidden block's space in the row.
        if (rowView.isHeader()) {
            holder.topicLayout.setVisibility(View.VISIBLE);
            holder.articleLayout.setVisibility(View.INVISIBLE);
            holder.topicTitle.setText(rowView.getTitle());
        } else {
            holder.topicLayout.setVisibility(View.INVISIBLE);
            holder.articleLayout.setVisibility(View.VISIBLE);
            holder.articleTitle.setText(rowView.getTitle());
            // A new listener is attached on each bind, replacing the one from the row's earlier
            // article so a tap opens the article now shown.
            holder.articleLayout.setOnClickListener(new FaqRowClickListener(this, rowView));
        }

        return row;
    }

    static final class FaqMainViewHolder {
        RelativeLayout topicLayout;
        RelativeLayout articleLayout;
        TextView topicTitle;
        TextView articleTitle;
    }

    /** Opens the article in the same page container, with Back returning to the list. */
    private static class FaqRowClickListener implements View.OnClickListener {
        /**
         * The adapter is held to reach its context at click time; that context must be the
         * Activity whose layout has page_fragment_container.
         */
        private final FaqMainAdapter adapter;
        private final FaqRowView rowView;

        FaqRowClickListener(FaqMainAdapter adapter, FaqRowView rowView) {
            this.adapter = adapter;
            this.rowView = rowView;
        }

        @Override
        public void onClick(View v) {
            // Title and body travel as fragment arguments under faq_article_subject and
            // faq_article_body, and arguments survive fragment recreation.
            Bundle args = new Bundle();
            args.putString("faq_article_subject", rowView.getTitle());
            args.putString("faq_article_body", rowView.getBody());
            FaqArticleFragment article = new FaqArticleFragment();
            article.setArguments(args);
            ((Activity) adapter.context).getFragmentManager().beginTransaction()
                    .replace(R.id.page_fragment_container, article)
                    .addToBackStack(null)
                    .commit();
        }
    }
}
