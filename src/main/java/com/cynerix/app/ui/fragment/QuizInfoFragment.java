/*
 * Shows a fixed help article in a WebView: onCreateView inflates the shared WebView layout,
 * attaches a client derived from ViewUtil.InPageWebViewClient and loads the address held in
 * KC_FAQ_URL.
 */
package com.cynerix.app.ui.fragment;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.cynerix.app.R;
import com.cynerix.app.util.ViewUtil;

public class QuizInfoFragment extends Fragment {

    private WebView webView;
    /**
     * Fixed address of the page; onCreateView is the only place that reads it.
     */
    private static final String KC_FAQ_URL = "http://helpdesk.example/customer/portal/articles/1541273-what-is-karma-quiz-";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_webview_default, container , false);
        webView = (WebView) view.findViewById(R.id.default_wv);

        // Attached before loadUrl, so the client handles the first load as well as every link
        // followed from it.
        webView.setWebViewClient(new QuizInfoWebViewClient(this));
        webView.loadUrl(KC_FAQ_URL);

        return view;
    }

    /**
     * Keeps the links of the page inside this WebView.
     */
    private static class QuizInfoWebViewClient extends ViewUtil.InPageWebViewClient {
        QuizInfoWebViewClient(QuizInfoFragment fragment) {
        }
    }
}
