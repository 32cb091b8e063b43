// Stand-in for the Adscend Media offer-wall SDK (not served by any registry): the wall activity
// shows nothing and closes at once. Must be declared in the app manifest.
package com.adscendmedia.sdk.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.util.Hashtable;

public class OffersActivity extends Activity {
    public static final String SUB_ID2 = "sub_id2";

    public static Intent getIntentForOfferWall(Context context, String publisherId, String adwallId,
            String subId1, Hashtable<String, String> extraParams) {
        return new Intent(context, OffersActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finish();
    }
}
