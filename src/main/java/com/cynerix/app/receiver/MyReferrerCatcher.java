/*
 * Handles a broadcast by URL-decoding its "referrer" extra and splitting the text into key=value
 * pairs separated by "&". A pair with key af_tranid marks the referral as inorganic with source
 * "appsflyer". Only then does a second pass over the same pairs copy the campaign, sub1 to sub3
 * and partner id values into a CampaignParams. A referral without that key is only logged as
 * organic. A missing extra or undecodable text ends the work early, and exceptions from parsing go
 * to CrashUtil.log instead of escaping the receiver.
 */
package com.cynerix.app.receiver;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.DialogInterface;
import android.util.Log;

import com.cynerix.app.sdk.CrashUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.Random;

public class MyReferrerCatcher extends BroadcastReceiver {
    public MyReferrerCatcher() {}

    //~ TESTING ONLY
    public static void TEST() {
        String testString = "af_tranid=com.appkarma.app_945f7c5c-ebec-47c2-86fe-e8adf0b26359&pid=test_1&c=July4-2014&af_prt=starcomm&af_siteid=57&af_sub1=subtext1&freehand-param=john_x_121&app-id=com.appkarma.app";

        // Runs the same decode-then-parse path as onReceive on a fixed sample, with no context.
        String converted = ConvertReferrerLink(testString);

        ParseReferer(converted, null);
    }
    //~ TESTING


    @Override
    public void onReceive(Context context, Intent intent) {
        Random rand = new Random();
        int randomNumber = rand.nextInt();

        Log.d("linkparse", "MYREFERRER: Random number: " + randomNumber);

        String referrer = intent.getStringExtra("referrer");
        // With no referrer extra there is nothing to parse, so the broadcast is ignored.
        if (referrer == null) {

            Log.d("linkparse", "MYREFERRER:  referrer is null.");
            return;
        }

        Log.d("linkparse", "MYREFERRER: referrer is something 1: " + referrer);

        // Decoding comes before splitting, so an escaped %26 or %3D inside the raw extra turns
        // into a real & or = and divides pairs.
        String converted = ConvertReferrerLink(referrer);

        Log.d("linkparse", "MYREFERRER: referrer is something 2: " + converted);

        // A null result means decoding failed, and parsing is then skipped.
        if (converted != null) {
            try {
                ParseReferer(converted, context);
            } catch (Exception e) {
                CrashUtil.log(e);
            }
        }
    }

    // URL-decodes the raw referrer
    public static String ConvertReferrerLink(String link) {
        // Stays null if UTF-8 were unsupported or the link holds a malformed escape.
        String converted = null;
        try {
            converted = URLDecoder.decode(link, "UTF-8");
        } catch (UnsupportedEncodingException | IllegalArgumentException e) {
            e.printStackTrace();
        }

        return converted;
    }

    // Parsing
    public static void ParseReferer (String raw_referrer, Context context) {

        // Splitting on & and then on = turns "pid=" into one piece, since split drops trailing
        // empty strings, so that pair is skipped; "a=b=c" yields three pieces.
        String itemlist[] = raw_referrer.split("&");

        ReferrerInfo refInfo = new ReferrerInfo();

        for (int i=0; i < itemlist.length; i++) {
            String[] keys = itemlist[i].split("=");
            // Only exact key=value pairs count in this first pass, so "af_tranid=x=y" does not
            // mark the source.
            if (keys.length == 2) {
                String key = keys[0];
                String value = keys[1];

                // A break inside the switch leaves only the switch, so this flag ends the loop at
                // the first af_tranid pair and later ones are ignored.
                boolean dobreak = false;

                switch (key) {
                    case "af_tranid":
                        refInfo.source = "appsflyer";
                        refInfo.transactionId = value;
                        dobreak = true; break;

                    default:
                        break;
                }

                if (dobreak) break;
            }
        }

        // Just gets inorganic tracking info here.
        if (refInfo.source != null) {
            Log.d("linkparse", "MYREFERRER sending info inorganic..: ");

            if (refInfo.source.equals("appsflyer")) {
                CampaignParams params = new CampaignParams();

                for (int i = 0; i < itemlist.length; i++) {
                    String[] keys = itemlist[i].split("=");
                    // Unlike the first pass, this one accepts three or more pieces and keeps just
                    // the second, so "c=a=b" sets campaign to "a"; a repeated key overwrites the
                    // earlier value.
                    if (keys.length < 2) continue;
                    String key = keys[0];
                    String value = keys[1];

                    switch (key) {
                        case "c":
                            params.campaign = value;
                            break;
                        case "af_sub1":
                            params.sub1 = value;
                            break;
                        case "af_sub2":
                            params.sub2 = value;
                            break;
                        case "af_sub3":
                            params.sub3 = value;
                            break;
                        case "pid":
                            params.partnerId = value;
                            break;
                        default:
                            break;
                    }
                }

                String affiliate = params.campaign + "_" + params.sub2;
            }
        } else {
            Log.d("linkparse", "MYREFERRER sending info organic..: ");
        }
    }

    /**
     * Shows a key and a value in a dialog whose two buttons both just dismiss it, using the given
     * activity for the window.
     */
    public static void showAlertDebug(String key, String value, Activity context) {
        new AlertDialog.Builder(context)
                .setTitle("key: " + key)
                .setMessage("value: " + value)
                .setPositiveButton(android.R.string.yes, new PositiveClickListener())
                .setNegativeButton(android.R.string.no, new NegativeClickListener())
                .setIcon(android.R.drawable.ic_dialog_alert)
                .show();
    }

    public static void showAlert(String key, String value) {
    }

    /**
     * Campaign fields found on an appsflyer referral; each stays null until its key is seen.
     */
    final static class CampaignParams {
        public String campaign = null;
        public String sub1 = null;
        public String sub2 = null;
        public String sub3 = null;
        public String partnerId = null;
    }

    /**
     * Result of the first pass: source and transactionId stay null when no af_tranid pair exists,
     * and a null source selects the organic branch.
     */
    final static class ReferrerInfo {
        public String source = null;
        public String transactionId = null;
    }

    /** Both buttons of the debug alert just close it. */
    private static class PositiveClickListener implements DialogInterface.OnClickListener {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            dialog.dismiss();
        }
    }

    private static class NegativeClickListener implements DialogInterface.OnClickListener {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            dialog.dismiss();
        }
    }
}
