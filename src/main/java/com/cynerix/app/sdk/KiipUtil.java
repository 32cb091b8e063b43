package com.cynerix.app.sdk;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import me.kiip.sdk.Kiip;
import me.kiip.sdk.KiipFragmentCompat;
import me.kiip.sdk.Poptart;

/**
 * Static helpers for the Kiip rewards SDK: a Kiip session runs while the home screen is started,
 * and the reward moment it brings is shown by the Kiip fragment of that screen.
 */
public class KiipUtil {
    private KiipUtil() {}

    private static final String TAG = "kiipkarma";
    private static final String KIIP_FRAGMENT_TAG = "kiip_fragment";

    private static KiipFragmentCompat kiipFragment;

    /**
     * Starts Kiip once per process and gives the activity its Kiip fragment (kept across a
     * re-creation of the activity).
     */
    public static void activityOnCreate(Bundle savedInstanceState, Activity activity) {
        if (Kiip.getInstance() == null) {
            Kiip.setInstance(Kiip.init(activity.getApplication(), "YOUR_KIIP_APP_KEY", "YOUR_KIIP_APP_SECRET"));
        }
        FragmentManager fragmentManager = ((FragmentActivity) activity).getSupportFragmentManager();
        kiipFragment = (KiipFragmentCompat) fragmentManager.findFragmentByTag(KIIP_FRAGMENT_TAG);
        if (kiipFragment == null) {
            kiipFragment = new KiipFragmentCompat();
            fragmentManager.beginTransaction().add(kiipFragment, KIIP_FRAGMENT_TAG).commit();
        }
    }

    public static void activityOnStart() {
        Kiip.getInstance().startSession(new Kiip.Callback() {
            @Override
            public void onFinished(Kiip kiip, Poptart poptart) {
                if (poptart != null) {
                    kiipFragment.showPoptart(poptart);
                }
            }

            @Override
            public void onFailed(Kiip kiip, Exception exception) {
                Log.d(TAG, "Kiip session not started: " + exception.getMessage());
            }
        });
    }

    public static void activityOnStop() {
        Kiip.getInstance().endSession(new Kiip.Callback() {
            @Override
            public void onFinished(Kiip kiip, Poptart poptart) {
            }

            @Override
            public void onFailed(Kiip kiip, Exception exception) {
                Log.d(TAG, "Kiip session not ended: " + exception.getMessage());
            }
        });
    }
}
