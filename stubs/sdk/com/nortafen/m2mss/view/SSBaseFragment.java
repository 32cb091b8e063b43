// Stand-in for the in-store scan SDK's base for its scanner fragments, and the interaction
// listener their host implements.
package com.nortafen.m2mss.view;

import android.net.Uri;

import androidx.fragment.app.Fragment;

public class SSBaseFragment extends Fragment {

    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }
}
