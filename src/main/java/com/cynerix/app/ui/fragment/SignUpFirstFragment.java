package com.cynerix.app.ui.fragment;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cynerix.app.R;
import com.cynerix.app.util.MyUtil;

/**
 * Shown by UpdateMainActivity in place of a page that needs an account: it says so, and its
 * button opens sign-up.
 */
public class SignUpFirstFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_signup_first, container, false);
        view.findViewById(R.id.signup_first_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MyUtil.startSignupActivity(getActivity());
            }
        });
        return view;
    }
}
