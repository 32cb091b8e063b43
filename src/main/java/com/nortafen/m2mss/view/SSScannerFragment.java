/*
 * Fragment version of the scanner. It inflates the same capture layout, binds the product views,
 * and at once starts an external barcode scan through IntentIntegrator. It then reads the store
 * and product JSON from its arguments and shows the product. The scan result comes back through
 * onActivityResult, where an accepted result is logged and the host activity is closed.
 */
package com.nortafen.m2mss.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nortafen.m2m.internal.log.Log;
import com.nortafen.m2mss.data.models.M2MProduct;
import com.nortafen.m2mss.data.models.M2MScanLocation;
import com.nortafen.m2mss.manager.M2MSSImageManager;
import com.nortafen.m2mss.manager.M2MScanManager;
import com.nortafen.m2mss.zxing.integration.android.IntentIntegrator;
import com.nortafen.m2mss.zxing.integration.android.IntentResult;
import com.nortafen.m2msssdk.R;

import org.json.JSONException;
import org.json.JSONObject;

public class SSScannerFragment extends SSBaseFragment {

    public View rootView;
    public M2MSSImageManager imageManager;
    public M2MScanLocation scanLocation;
    public M2MProduct product;
    public TextView productName;
    public TextView productDescription;
    public ImageView productImage;

    public SSScannerFragment() {
        // Required empty public constructor
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Results with other request codes, or a cancelled scan, are ignored, and the host
        // activity stays open.
        if (requestCode == IntentIntegrator.REQUEST_CODE) {
            if (resultCode == Activity.RESULT_OK) {


                IntentResult result = IntentIntegrator.parseActivityResult(requestCode, resultCode, intent);

                Log.PUB_INFO.d("inmarket.M2M", result.getContents());
                // getActivity is non-null only while the fragment is attached, so this assumes the
                // result arrives before it is detached.
                getActivity().finish();
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Inflated before bindViews, which looks up every view through rootView.
        rootView = inflater.inflate(R.layout.m2mss_capture, container, false);

        bindViews();

        IntentIntegrator integrator = IntentIntegrator.forSupportFragment(this);

        // The scan starts before the arguments are read, so it is launched even when no product is
        // supplied.
        integrator.initiateScan();


        // Reads arguments after the scan is launched, but before displayProduct needs product.
        readIntentArguments();

        displayProduct();

        return rootView;
    }

    public final void readIntentArguments() {
        // With no arguments, product stays null and displayProduct shows nothing.
        Bundle extras = getArguments();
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

    public final void bindViews() {

        productName = (TextView) rootView.findViewById(R.id.productName);
        productDescription = (TextView) rootView.findViewById(R.id.productDescription);
        productImage = (ImageView) rootView.findViewById(R.id.productImage);
        // Uses the fragment's context, which is available here because onCreateView runs while the
        // fragment is attached.
        imageManager = new M2MSSImageManager(getContext(), 200L);

    }


    /**
     * Each view is set only when the view, the product and that value are all present.
     */
    public final void displayProduct() {
        if (productName != null && product != null && product.getName() != null)
            productName.setText(product.getName());
        if (productDescription != null && product != null && product.getDescription() != null)
            productDescription.setText(product.getDescription());
        if (productImage != null && product != null && product.getImage() != null)
            imageManager.displayImage(product.getImage(), productImage, R.drawable.m2mss_round_rect_shape);

    }


}
