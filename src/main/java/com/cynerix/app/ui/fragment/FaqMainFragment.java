/*
 * Loads FAQ topics from the server and shows them as one flat grid. onCreateView prepares the
 * progress dialog and starts FaqFetchHelper at once, and FaqFetchListener shows and hides progress
 * around the request. On success the row list is replaced, each topic adds a header row and then
 * its article rows through addTopicRows, and a new FaqMainAdapter is bound to the grid. Errors go
 * to ServiceUtil.handleError and leave the grid as it was.
 */
package com.cynerix.app.ui.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import com.cynerix.app.R;
import com.cynerix.app.http_request.FaqFetchHelper;
import com.cynerix.app.model.FaqRowView;
import com.cynerix.app.model.FaqTopic;
import com.cynerix.app.ui.adapter.FaqMainAdapter;
import com.cynerix.app.util.ViewUtil;
import com.cynerix.app.util.ServiceUtil;

import java.util.ArrayList;

public class FaqMainFragment extends Fragment {
    private Activity hostActivity;

    private ProgressDialog progressDialog;
    private FaqFetchHelper fetchHelper;
    private GridView faqGrid;

    /**
     * Flat list read by the adapter: header rows (third constructor argument true) and article
     * rows (false) interleaved in topic order; it is null until the first successful fetch.
     */
    private ArrayList<FaqRowView> rows;
    private FaqMainAdapter adapter;
    public static Activity getHostActivity(FaqMainFragment fragment) {
        return fragment.hostActivity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_faq_main, container, false);
        hostActivity = getActivity();

        faqGrid = (GridView) root.findViewById(R.id.faq_main_list);

        //init progress dialog.. key: hostActivity
        progressDialog = ViewUtil.initProgressDialog(hostActivity);
        // The dialog is shown by onStartService and dismissed by onFinally, whatever the outcome.
        progressDialog.setMessage(getString(R.string.process_loading));

        //init fetching
        fetchHelper = new FaqFetchHelper(hostActivity, new FaqFetchListener(this));
        // The fetch starts on every view creation, so a recreated view fetches again.
        fetchHelper.initStartTask();

        return root;
    }

    public void hideProgress() {
        // The null check covers calls made before onCreateView has created the dialog.
        if (progressDialog != null) progressDialog.dismiss();
    }
    public void showProgress() {
        if (progressDialog != null) progressDialog.show();
    }

    /**
     * Adds one header row for the topic, then one row per article. For example, a topic with 2
     * articles adds 3 rows. Topics with no articles (none fetched, or an empty list) or no name
     * add nothing.
     */
    public static void addTopicRows(FaqMainFragment fragment, FaqTopic info) {
        if (info.articleInfos == null || info.articleInfos.size() <= 0 || info.name == null) {
            return;
        }
        // The header row has no body, only the topic name.
        if (info.name != null) fragment.rows.add(new FaqRowView(info.name, null, true));
        for (int i = 0; i < info.articleInfos.size(); i++) {
            FaqTopic.ArticleInfo inf = info.articleInfos.get(i);
            // Article rows keep both subject and body, in the order the topic lists them.
            fragment.rows.add(new FaqRowView(inf.subject, inf.body, false));
        }
    }

    /**
     * Replaces the list outright and returns it, so the caller can chain the call.
     */
    public static ArrayList setRows(FaqMainFragment fragment, ArrayList list) {
        fragment.rows = list;
        return fragment.rows;
    }

    public static ArrayList getRows(FaqMainFragment fragment) {
        return fragment.rows;
    }

    public static FaqMainAdapter setAdapter(FaqMainFragment fragment, FaqMainAdapter adapter) {
        fragment.adapter = adapter;
        return fragment.adapter;
    }

    public static FaqMainAdapter getAdapter(FaqMainFragment fragment) {
        return fragment.adapter;
    }

    public static GridView getFaqGrid(FaqMainFragment fragment) {
        return fragment.faqGrid;
    }

    /** One header row per topic, then its articles, into the grid. */
    private static class FaqFetchListener implements FaqFetchHelper.IFaqResponse {
        private final FaqMainFragment fragment;

        FaqFetchListener(FaqMainFragment fragment) { this.fragment = fragment; }

        @Override
        public void onStartService() { fragment.showProgress(); }

        @Override
        public void onSuccess(ArrayList<FaqTopic> topics) {
            // A fresh list on each success keeps rows from an earlier fetch from piling up.
            setRows(fragment, new ArrayList<FaqRowView>());
            // Server order of topics becomes the row order; example: topics A with 2 articles and
            // B with 1 give 5 rows, A, a1, a2, B, b1.
            for (FaqTopic topic : topics) {
                addTopicRows(fragment, topic);
            }
            // A new adapter wraps the list on each success instead of updating the previous one.
            setAdapter(fragment, new FaqMainAdapter(getHostActivity(fragment), R.layout.item_faq_main_row, getRows(fragment)));
            getFaqGrid(fragment).setAdapter(getAdapter(fragment));
        }

        @Override
        public void onError(ServiceUtil.ErrorObject errorObj) { ServiceUtil.handleError(errorObj, getHostActivity(fragment)); }

        @Override
        public void onFinally() { fragment.hideProgress(); }
    }
}
