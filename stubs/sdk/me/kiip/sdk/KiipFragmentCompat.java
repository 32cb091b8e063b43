// Stand-in for the Kiip rewards SDK (not served by any registry): the view-less fragment that
// shows reward moments; there are none to show.
package me.kiip.sdk;

import androidx.fragment.app.Fragment;

public class KiipFragmentCompat extends Fragment {
    public void showPoptart(Poptart poptart) {}
}
