/*
 * Help menu. Buttons open the FAQ, terms and privacy pages through ContainerActivity, a rate
 * button sends the user to the app's store page, and a version line and a debug block are filled
 * in. The click listeners are static nested classes that reach the host activity through
 * getHostActivity. Three of them are thin subclasses of HelpPageClickListener that only fix which
 * page type to start.
 */
package com.cynerix.app.ui.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cynerix.app.R;
import com.cynerix.app.util.MyUtil;
import com.cynerix.app.ui.other.ContainerActivity;

public class HelpMainFragment extends Fragment {
    private Activity hostActivity;
    public static Activity getHostActivity(HelpMainFragment fragment) {
        return fragment.hostActivity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_help_main, container, false);
        // Stored so the static listeners can launch from the activity that held this view when it
        // was created.
        hostActivity = getActivity();

        final Button faqBtn = (Button)root.findViewById(R.id.faq_btn);
        final Button rateBtn = (Button)root.findViewById(R.id.rate_btn);
        final Button termBtn = (Button)root.findViewById(R.id.term_btn);
        final Button privacyBtn = (Button)root.findViewById(R.id.privacy_btn);
        final Button debugBtn = (Button)root.findViewById(R.id.debug_btn);
        // The debug button is hidden on every creation, while the debug container below is still
        // filled.
        debugBtn.setVisibility(View.GONE);

        faqBtn.setOnClickListener(new HelpFaqClickListener(this));
        rateBtn.setOnClickListener(new HelpRateClickListener(this));
        termBtn.setOnClickListener(new HelpTermsClickListener(this));
        privacyBtn.setOnClickListener(new HelpPrivacyClickListener(this));

        //version
        TextView text = (TextView)root.findViewById(R.id.setting_version_value);
        // Layouts without this text view return null here and simply skip the version line.
        if (text != null) {
            // Shows the word "version" followed by the client version from MyUtil.
            text.setText("version " + MyUtil.getClientVersion(getActivity()));
        }

        //debug info
        RelativeLayout debugContainer = (RelativeLayout)root.findViewById(R.id.debug_container);
        // Each of these MyUtil calls is given a view id inside debugContainer to fill; the
        // container is filled even though the debug button stays hidden.
        MyUtil.initDisplayScreenDimDP(R.id.dimen_debug,debugContainer,getActivity());
        MyUtil.initDisplayDpi(R.id.dpi_debug,debugContainer,getActivity());
        MyUtil.initDisplayVersion(R.id.version_debug,debugContainer, getActivity());
        MyUtil.initDisplayLastUpdated(R.id.last_updated_debug,debugContainer, getActivity());
        MyUtil.initServerUrlApp(R.id.app_url_server_debug,debugContainer);
        return root;
    }

    /** Opens one help page in ContainerActivity. */
    private static class HelpPageClickListener implements View.OnClickListener {
        private final HelpMainFragment fragment;
        /**
         * The page to open, fixed by each subclass's constructor.
         */
        private final ContainerActivity.FragType page;

        HelpPageClickListener(HelpMainFragment fragment, ContainerActivity.FragType page) {
            this.fragment = fragment;
            this.page = page;
        }

        @Override
        public void onClick(View v) {
            // startFrag receives the stored host activity to launch from.
            ContainerActivity.startFrag(page, getHostActivity(fragment));
        }
    }

    private static class HelpFaqClickListener extends HelpPageClickListener {
        HelpFaqClickListener(HelpMainFragment fragment) {
            super(fragment, ContainerActivity.FragType.FAQ);
        }
    }

    private static class HelpPrivacyClickListener extends HelpPageClickListener {
        HelpPrivacyClickListener(HelpMainFragment fragment) {
            super(fragment, ContainerActivity.FragType.PRIVACY);
        }
    }

    private static class HelpTermsClickListener extends HelpPageClickListener {
        HelpTermsClickListener(HelpMainFragment fragment) {
            super(fragment, ContainerActivity.FragType.TERMS);
        }
    }

    /** Rate us: the app's store page. */
    private static class HelpRateClickListener implements View.OnClickListener {
        private final HelpMainFragment fragment;

        HelpRateClickListener(HelpMainFragment fragment) { this.fragment = fragment; }

        @Override
        public void onClick(View v) {
            Activity activity = getHostActivity(fragment);
            // The package name is taken from the running activity rather than from a constant.
            MyUtil.directToPlayStore(activity.getPackageName(), activity);
        }
    }
}
