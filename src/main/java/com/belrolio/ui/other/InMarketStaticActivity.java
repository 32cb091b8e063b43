/*
 * Hosts a placeholder screen with a progress bar for an interstitial flow, coordinated through a
 * static instance and a static listener. startActivityReorder finishes any tracked instance,
 * stores the listener and launches the activity. onCreate closes at once if no listener is set;
 * otherwise it shows the layout and progress bar, marks itself ready, registers itself, and then
 * calls onSetReadyForInterstitial. The flow ends through checkExitActivity or the app bar close,
 * and both report onInMarketDone and clear the instance.
 */
package com.belrolio.ui.other;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.appbar.AppBarLayout;
import com.belrolio.R;
import com.belrolio.util.ThemeWidgetUtil;

public class InMarketStaticActivity extends AppCompatActivity {

    public interface IResponse{

        void onInMarketDone(final Activity A);
        void onSetReadyForInterstitial(final Activity A);

    }


    /**
     * Set true in onCreate and cleared by checkExitActivity; both static checks act only while it
     * is true.
     */
    public  boolean interstitialReady;
    /**
     * Holds at most one tracked screen; onCreate sets it, and the exit paths, startActivityReorder
     * and onDestroy clear it.
     */
    public  static InMarketStaticActivity instance;
    /**
     * Must be set before launch; onCreate finishes immediately when it is null.
     */
    public  static IResponse responseListener;

    /**
     * The listener is notified while the instance is still set; the instance is then finished and
     * forgotten, so a second call does nothing.
     */
    public static void checkExitActivity(){

        if (instance!=null  && instance.interstitialReady ){

            InMarketStaticActivity.responseListener.onInMarketDone(instance);

            instance.finish();
            instance.interstitialReady = false;
            instance = null;

        }
    }

    public static void checkHideInprogressBar(){

        if (instance!=null  && instance.interstitialReady ){

            instance.setProgressBarVisible(false);

        }
    }



    /**
     * Call this only after setContentView, because it looks up progress_bar_id in the current
     * content view.
     */
    public final void setProgressBarVisible(final boolean bVisible){
        View progressView = findViewById(R.id.progress_bar_id);

        if (bVisible==true){

            progressView.setVisibility(View.VISIBLE);

        } else{

            progressView.setVisibility(View.GONE);

        }

    }



    /**
     * Any tracked screen is finished before the new launch; REORDER_TO_FRONT brings an existing
     * instance of this activity in the task forward instead of stacking a new one.
     */
    public static void startActivityReorder(final Activity A, final IResponse responseListener){

        if (instance!=null){

            instance.finish();
            instance = null;

        }

        InMarketStaticActivity.responseListener = responseListener;
        Intent intent = new Intent(A, InMarketStaticActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT );
        A.startActivity(intent);
    }

    public static IResponse getResponse() {
        return responseListener;
    }

    public static InMarketStaticActivity setInstance(InMarketStaticActivity instance) {
        InMarketStaticActivity.instance = instance;
        return instance;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (responseListener == null) {
            finish();
            return;
        }
        setContentView(R.layout.static_activity);
        interstitialReady = true;
        instance = this;
        final InMarketStaticActivity activity = this;

        ThemeWidgetUtil.initStatusBarColor(activity);

        setProgressBarVisible(true);

        try{

            AppBarLayout appBarLayout = (AppBarLayout) activity.findViewById(R.id.appbar_default);
            // The close order is: finish the screen, report done to the listener, then drop the
            // static reference.
            ThemeWidgetUtil.IAppBarResponse appBarResponse = new ThemeWidgetUtil.IAppBarResponse() {
                @Override
                public void onAppBarResponse() {
                    activity.finish();
                    InMarketStaticActivity.getResponse().onInMarketDone(activity);
                    InMarketStaticActivity.setInstance(null);
                }
            };
            ThemeWidgetUtil.initAppBarDefault(appBarLayout, "InMarket Interstitial", appBarResponse,activity);


        } catch (Exception e) {

        }

        // The listener is told last, after the instance is registered and ready, so any
        // checkExitActivity or checkHideInprogressBar call it makes finds this screen.
        responseListener.onSetReadyForInterstitial(activity);


    }

    @Override
    protected void onDestroy() {
        // The reference is cleared only if it still points here, so a newer screen registered in
        // the meantime stays tracked.
        if (instance == this) {
            instance = null;
        }
        super.onDestroy();
    }
}
