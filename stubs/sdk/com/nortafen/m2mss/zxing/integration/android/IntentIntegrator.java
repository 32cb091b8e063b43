// Stand-in for the in-store scan SDK's copy of the ZXing scan-intent helper: asks a scanner app
// for a scan (ZXing's SCAN intent) and reads its SCAN_RESULT. Without a scanner app the scan is
// only logged.
package com.nortafen.m2mss.zxing.integration.android;

import android.content.ActivityNotFoundException;
import android.content.Intent;

import androidx.fragment.app.Fragment;

import com.nortafen.m2m.internal.log.Log;

public class IntentIntegrator {
    public static final int REQUEST_CODE = 0x0000c0de;
    public static final String ACTION_SCAN = "com.google.zxing.client.android.SCAN";

    public final Fragment fragment;

    public IntentIntegrator(Fragment fragment) {
        this.fragment = fragment;
    }

    public static IntentIntegrator forSupportFragment(Fragment fragment) {
        return new IntentIntegrator(fragment);
    }

    public void initiateScan() {
        try {
            fragment.startActivityForResult(new Intent(ACTION_SCAN), REQUEST_CODE);
        } catch (ActivityNotFoundException e) {
            Log.w("inmarket.IntentIntegrator", "No barcode scanner app", e);
        }
    }

    public static IntentResult parseActivityResult(int requestCode, int resultCode, Intent intent) {
        if (requestCode != REQUEST_CODE) return null;
        return new IntentResult(intent == null ? null : intent.getStringExtra("SCAN_RESULT"));
    }
}
