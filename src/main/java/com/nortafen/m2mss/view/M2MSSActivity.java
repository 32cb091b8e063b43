/*
 * Full-screen barcode scanner for one product at one store. It reads the store and product JSON
 * from the launching intent, shows the product, and decodes barcodes continuously through
 * CaptureManager. On a decoded code, capture pauses. The code is matched against the product's UPC
 * patterns and the user's distance to the store is checked, giving status 1 (accepted), -1 (wrong
 * product) or -2 (too far). The status and a JPEG snapshot go out in an SSProductScanRequest, and
 * results reach the listener manager. finish reports onScanSenseDismissed only on its first call.
 */
package com.nortafen.m2mss.view;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.YuvImage;
import android.net.Uri;
import android.os.BaseBundle;
import android.os.Bundle;
import android.os.Handler;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.zxing.ResultPoint;
import com.nortafen.m2m.M2MBeaconMonitor;
import com.nortafen.m2m.M2MListener;
import com.nortafen.m2m.internal.M2MListenerManager;
import com.nortafen.m2m.internal.data.M2MError;
import com.nortafen.m2m.internal.data.UserLocation;
import com.nortafen.m2m.internal.geofence.LocationManagerState;
import com.nortafen.m2m.internal.log.Log;
import com.nortafen.m2m.internal.util.ExecutorUtil;
import com.nortafen.m2m.internal.util.LocationUtil;
import com.nortafen.m2mss.barcodeScanner.BarcodeCallback;
import com.nortafen.m2mss.barcodeScanner.BarcodeResult;
import com.nortafen.m2mss.barcodeScanner.CaptureManager;
import com.nortafen.m2mss.barcodeScanner.DecoratedBarcodeView;
import com.nortafen.m2mss.barcodeScanner.SourceData;
import com.nortafen.m2mss.barcodeScanner.ViewfinderView;
import com.nortafen.m2mss.data.M2MScanState;
import com.nortafen.m2mss.data.models.M2MProduct;
import com.nortafen.m2mss.data.models.M2MScanLocation;
import com.nortafen.m2mss.manager.M2MSSImageManager;
import com.nortafen.m2mss.manager.M2MScanManager;
import com.nortafen.m2mss.network.ScanSense.SSProductScanRequest;
import com.nortafen.m2msssdk.R;

import java.io.ByteArrayOutputStream;
import java.util.List;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class M2MSSActivity extends Activity implements SSBaseFragment.OnFragmentInteractionListener,
        BarcodeCallback {


    public static final String logTag = "inmarket.." + M2MSSActivity.class.getSimpleName();
    public CaptureManager captureManager;
    public DecoratedBarcodeView barcodeView;
    public ViewfinderView viewfinderView;
    /**
     * Static, so dismissScanner can reach whichever instance set it. It is set in onResume and
     * cleared in onPause, so it only acts while a scanner is resumed.
     */
    public static Runnable dismissCallback = null;
    public M2MScanLocation scanLocation;
    public M2MProduct product;
    public TextView productName;
    public TextView productDescription;
    public ImageView productImage;
    public M2MSSImageManager imageManager;
    /** The listener of the last accepted scan; it closes the scanner once the engagement is dismissed. */
    public M2MListenerManager dismissListener;
    /**
     * Guards finish so that onScanSenseDismissed is reported at most once per activity.
     */
    private boolean dismissReported;

    /**
     * Registered in onCreate and unregistered in onDestroy. It closes the scanner when an
     * engagement is showing or not available. The other two callbacks only log.
     */
    public M2MListener listener = new M2MListener() {
        @Override
        public void engagementDismissed() {
            super.engagementDismissed();
            Log.i(getTag(), "engagementDismissed: ");
        }

        @Override
        public void engagementNotAvailable() {
            super.engagementNotAvailable();
            Log.i(getTag(), "engagementNotAvailable: ");
            M2MSSActivity.this.finish();
        }

        @Override
        public void engagementReceived() {
            super.engagementReceived();
            Log.i(getTag(), "engagementReceived: ");
        }

        @Override
        public void engagementShowing() {
            super.engagementShowing();
            Log.i(getTag(), "engagementShowing: ");
            M2MSSActivity.this.finish();
        }
    };

    /**
     * The Handler is bound to the calling thread's Looper, so the caller must be on a Looper
     * thread. The callback clears itself before finishing, so repeated calls finish only once.
     */
    public static void dismissScanner() {
        if (dismissCallback != null) {
            new Handler().post(dismissCallback);
        }
    }

    public static String getTag() {
        return logTag;
    }

    @Override
    public void onFragmentInteraction(Uri uri) {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.m2mss_capture);
        bindViews();

        readIntentExtras();
        displayProduct();

        // Created after bindViews, because it needs the bound barcodeView.
        captureManager = new CaptureManager(this, barcodeView);
        captureManager.initializeFromIntent(getIntent(), savedInstanceState);
        // Routes every decoded barcode to barcodeResult on this activity.
        if (barcodeView != null)
            barcodeView.decodeContinuous(this);

        changeMaskColor(null);
        ImageView backArrow = findViewById(R.id.backArrow);
        backArrow.setOnClickListener((View)->onBackPressed());
        overridePendingTransition(R.anim.m2mss_slide_up, R.anim.m2mss_no_change);
        M2MBeaconMonitor.registerListener(listener);

    }

    public void changeMaskColor(View view) {
        Random rnd = new Random();
        // A fixed black mask with alpha 100 out of 255, so the camera preview stays partly visible
        // around the viewfinder.
        int color = Color.argb(100, 0, 0, 0);
        viewfinderView.setMaskColor(color);
    }

    @Override
    public void barcodeResult(BarcodeResult result) {
        Log.PUB_INFO.d("inmarket.M2M", result.getText());
        // Pausing capture stops further decodes, so a second barcode is not handled while this
        // scan's request runs.
        captureManager.onPause();
        // Starts as accepted. The distance is checked only when the code matches a pattern. Either
        // failure is reported right here, before the request is sent.
        Integer scanStatus = 1;
        String upc = result.getText();
        if (!matchesUpc(upc)) {
            scanStatus = -1;
            M2MError m2mError = new M2MError(-6001, "Invalid upc , Wrong Product");
            reportScanFailure(m2mError);
        } else {
            if (!isWithinStoreRadius(scanLocation)) {
                scanStatus = -2;
                M2MError m2mError = new M2MError(-6002, "You are too far away from the store");
                reportScanFailure(m2mError);
            }
        }
        // A snapshot is encoded for every scan, failed ones included.
        String image = encodeImage(result);
        // scanLocation and product must be non-null here. readIntentExtras leaves them null when
        // the extras are missing or fail to parse.
        SSProductScanRequest networkTask = new
                SSProductScanRequest(LocationManagerState.singleton(this).getLastUserLocation(),
                scanLocation.getIdNum(), product.getProductId(), upc, scanStatus, image);
        final Integer finalScanStatus = scanStatus;
        // Only accepted scans keep the flag that the constructor set. Failed scans clear it.
        if (finalScanStatus == 1) {
            networkTask.shouldFireEngagementNotAvailable = true;
        } else {
            networkTask.shouldFireEngagementNotAvailable = false;
        }
        // Runs for any successful response. Only status 1 is reported as a successful scan, since
        // failures were already reported above.
        networkTask.setSuccessListener(() -> {


            if (finalScanStatus == 1) {
                M2MScanState.singleton().getListenerManager().onSuccessfulScan(scanLocation.getIdNum(), product.toJSON());
            }

            // Each successful response registers a listener, in place of the last one, which closes
            // the scanner when the engagement is dismissed.
            M2MBeaconMonitor.unregisterListener(dismissListener);
            // For example, after two successful responses only the second listener stays
            // registered, and it finishes the activity when the engagement is dismissed.
            dismissListener = new M2MListenerManager() {
                @Override
                public void engagementDismissed() {
                    super.engagementDismissed();
                    M2MSSActivity.this.finish();
                }

                @Override
                public void engagementShowing() {
                    super.engagementShowing();
                }

                @Override
                public void onDetection(JSONObject details) {
                    super.onDetection(details);
                }
            };
            M2MBeaconMonitor.registerListener(dismissListener);
        });


        // The network error is reported as a failed scan only for status 1, so statuses -1 and -2
        // are not reported twice. The scanner closes on every error.
        networkTask.setErrorListener(error -> {

            if (finalScanStatus == 1)
                reportScanFailure(error);
            M2MSSActivity.this.finish();

        });

        // The request runs on the executor, so both listeners fire after barcodeResult has
        // returned.
        ExecutorUtil.executeNetworkTask(networkTask);
    }

    /**
     * Frames no larger than 640 on either side are compressed straight to JPEG at quality 50.
     * Larger frames go to full-quality JPEG, are decoded to a Bitmap, scaled so the longer side is
     * 640, and recompressed at quality 50. Base64.DEFAULT inserts line breaks into the output.
     */
    public final String encodeImage(BarcodeResult result) {
        SourceData data = result.getSourceData();
        ByteArrayOutputStream byteArrayOutputStream;
        YuvImage yuvImage = new YuvImage(data.getData(), data.getImageFormat(), data.getDataWidth(),
                data.getDataHeight(), null);
        byteArrayOutputStream = new ByteArrayOutputStream();
        if (yuvImage.getWidth() <= 640 && yuvImage.getHeight() <= 640) {
            yuvImage.compressToJpeg(new Rect(0, 0, yuvImage.getWidth(), yuvImage.getHeight()), 50, byteArrayOutputStream);
        } else {
            yuvImage.compressToJpeg(new Rect(0, 0, yuvImage.getWidth(), yuvImage.getHeight()), 100, byteArrayOutputStream);
            byte[] bytes = byteArrayOutputStream.toByteArray();
            Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
            byteArrayOutputStream = new ByteArrayOutputStream();
            bitmap = scaleBitmap(bitmap);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 50, byteArrayOutputStream);
        }
        return Base64.encodeToString(byteArrayOutputStream.toByteArray(), Base64.DEFAULT);
    }

    @Override
    public void possibleResultPoints(List<ResultPoint> resultPoints) {

    }

    @Override
    public void onResume() {
        super.onResume();
        // Clears itself before finishing, so dismissScanner can finish this instance only once.
        dismissCallback = () -> {
            dismissCallback = null;
            finish();
        };

        captureManager.onResume();
    }

    @Override
    public void finish() {
        super.finish();
        // The slide-down exit animation replaces the default transition, matching the slide-up
        // used on entry.
        overridePendingTransition(R.anim.m2mss_no_change, R.anim.m2mss_slide_down);
        // The first finish reports onScanSenseDismissed, whichever path calls it: back navigation
        // (where super.onBackPressed has finished already), the listener callbacks or the errors.
        if (!dismissReported) {
            dismissReported = true;
            M2MScanState.singleton().getListenerManager().onScanSenseDismissed();
        }
    }

    /**
     * The configured scan radius is converted with LocationUtil.convertFeetToMeters before
     * comparing. A distance equal to the radius still counts as inside. The last user location
     * must be non-null.
     */
    public final boolean isWithinStoreRadius(M2MScanLocation scanLocation) {
        double radius = LocationUtil.convertFeetToMeters(M2MScanState.singleton().getConfig().getScanRadiusFeet());
        UserLocation lastUserLoc = LocationManagerState.singleton(this).getLastUserLocation();
        double distance = LocationUtil.distance(lastUserLoc.getLatitude(), lastUserLoc.getLongitude(),
                scanLocation.getLat(), scanLocation.getLng());
        return distance <= radius;
    }


    @Override
    public void onPause() {
        super.onPause();
        // Cleared here so that dismissScanner does nothing while no scanner is in the foreground.
        dismissCallback = null;
        captureManager.onPause();

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        M2MBeaconMonitor.unregisterListener(listener);
        // dismissListener stays null if no scan request has succeeded.
        M2MBeaconMonitor.unregisterListener(dismissListener);
        captureManager.onDestroy();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        captureManager.onSaveInstanceState(outState);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The barcode view gets key events first. The default handling runs only when the view
        // does not consume the event.
        return barcodeView.onKeyDown(keyCode, event) || super.onKeyDown(keyCode, event);
    }

    /**
     * Only the START_SCANSENSE action is read. A parse failure is just printed, leaving
     * scanLocation set but product null when only the product JSON is bad.
     */
    public final void readIntentExtras() {

        Intent intent = getIntent();
        BaseBundle extras = intent.getExtras();
        if (extras == null)
            return;
        int e_action = extras.getInt("action");

        if (e_action == M2MScanManager.START_SCANSENSE) {
            String location = extras.getString("location");
            try {
                JSONObject locationJSON = new JSONObject(location);
                scanLocation = M2MScanLocation.fromJSON(locationJSON);
                String productString = extras.getString("product");
                JSONObject productJSON = new JSONObject(productString);
                product = M2MProduct.fromJSON(productJSON);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * Needs scanLocation and product to be non-null, like the network request in barcodeResult.
     */
    public final void reportScanFailure(M2MError error) {
        M2MScanState.singleton().getListenerManager().onFailedScan(scanLocation.getIdNum(), product.toJSON(), error.toJson());
    }


    /**
     * The divisor is the longer side over 640, and both sides are truncated after dividing. For
     * example, 1920x1080 gives a factor of 3 and a 640x360 bitmap.
     */
    public final Bitmap scaleBitmap(Bitmap bitmap) {


        double scaleFactor = bitmap.getWidth() > bitmap.getHeight() ? bitmap.getWidth() : bitmap.getHeight();
        scaleFactor /= 640.0;

        bitmap = Bitmap.createScaledBitmap(bitmap, (int) (bitmap.getWidth() / scaleFactor),
                (int) (bitmap.getHeight() / scaleFactor), true);
        return bitmap;
    }


    public final void bindViews() {
        productName = (TextView) findViewById(R.id.productName);
        productDescription = (TextView) findViewById(R.id.productDescription);
        productImage = (ImageView) findViewById(R.id.productImage);
        imageManager = new M2MSSImageManager(this, 200L);

        barcodeView = findViewById(R.id.zxing_barcode_scanner);
        viewfinderView = findViewById(R.id.zxing_viewfinder_view);
    }

    /**
     * Calls finish again after super.onBackPressed. The dismissReported flag keeps the dismissal
     * report to one.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    /**
     * Each view is filled only when the view, the product and that value are all present, so a
     * missing product leaves the layout's defaults.
     */
    public final void displayProduct() {
        if (productName != null && product != null && product.getName() != null)
            productName.setText(product.getName());
        if (productDescription != null && product != null && product.getDescription() != null)
            productDescription.setText(product.getDescription());
        if (productImage != null && product != null && product.getImage() != null)
            imageManager.displayImage(product.getImage(), productImage, R.drawable.m2mss_round_rect_shape);

    }

    /**
     * Each UPC entry is compiled as a regex on every call. lookingAt requires a match only at the
     * start of the code, so the pattern "0123" matches "012345678905". A null code or an empty
     * array returns false, and an invalid pattern throws PatternSyntaxException.
     */
    public final boolean matchesUpc(String upc) {
        if (upc != null) {
            String[] upcs = product.getUpcArray();
            for (String u : upcs) {
                Pattern r = Pattern.compile(u);
                Matcher m = r.matcher(upc);
                boolean matches = m.lookingAt();
                Log.v(logTag, "Pattern.compile(" + u + ").matcher(" + upc + ").lookingAt()==" + matches);
                if (matches) {
                    return true;
                }
            }
        }
        return false;
    }

}
