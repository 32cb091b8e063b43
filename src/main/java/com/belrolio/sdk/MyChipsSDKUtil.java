/*
 * Sets up the offerwall SDK with a placement id, the client user id and the stored advertising id,
 * and opens the wall for an ad unit read from resources.
 */
package com.belrolio.sdk;

import android.content.Context;

import com.belrolio.localcache.LibSharedPrefString;
import com.belrolio.model.UserLibInfo;
import com.belrolio.util.ResourceUtil;

import io.mychips.offerwall.MCOfferwallSDK;
import io.mychips.offerwall.controller.MCOfferwallController;

public class MyChipsSDKUtil {

    public static String getClientUserId(UserLibInfo userInfo){
        return userInfo.clientUserId;
    }

    /**
     * Init runs before the user id and advertising id are applied; a null userInfo throws only
     * after Init has already run.
     */
    public static void initialize(UserLibInfo userInfo, Context context){
        String placementID = "YOUR_MYCHIPS_PLACEMENT_ID";
        MCOfferwallSDK.Init(context, placementID);
        //mc set userid immediately after SDK initialization
        MCOfferwallSDK.SetUserId(getClientUserId(userInfo));
        String curAdvertisingId = LibSharedPrefString.getPrefString(LibSharedPrefString.StringKey.CURRENT_GOOGLE_ADVID, context);
        MCOfferwallSDK.SetAdvertisingId(curAdvertisingId);
    }
    public static void showWall(Context context){
        String adUnitId = ResourceUtil.getResourceString("mychips_adunit_id", context);
        // A new controller is created on every call.
        MCOfferwallController controller = new MCOfferwallController(context);
        controller.Show(adUnitId);
    }
}
