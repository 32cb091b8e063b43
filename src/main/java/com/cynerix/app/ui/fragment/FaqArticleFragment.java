/*
 * Shows one FAQ article by wrapping the body string from the fragment's arguments in a minimal
 * HTML document and loading it into a WebView.
 */
package com.cynerix.app.ui.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.cynerix.app.R;

public class FaqArticleFragment extends Fragment {
    private Activity hostActivity;
    private WebView articleView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_faq_article, container, false);
        hostActivity = getActivity();
        Bundle args = getArguments();
        // Requires arguments set by the caller; if no arguments were set, args is null and this
        // line throws, and a missing body concatenates as the text "null".
        String body = args.getString("faq_article_body");
        String subject = args.getString("faq_article_subject");

        articleView = (WebView)root.findViewById(R.id.faq_article_detail_wv);
        // The body is inserted into the markup as given, without escaping, and decoded as UTF-8.
        articleView.loadData("<HTML><HEAD></HEAD><body>" + body + "</body></HTML>", "text/html", "utf-8");
        return root;
    }
}
