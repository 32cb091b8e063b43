/*
 * Classifies an in-progress offer by whether it names an app package and whether that package is
 * installed. It then uses that type to choose the offer's icon and to show or hide a not-installed
 * label. determineType produces the InprogOfferType that both handleDisplayInProgImg and
 * handleNotInstalledTextVisibility branch on, and a null type leaves the image and the label
 * untouched.
 */
package com.belrolio.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.belrolio.R;

public class InProgOfferUtil
{
    private InProgOfferUtil()
    {
    }

    public enum InprogOfferType
    {
        NON_APP, OFFER_ON_DEVICE_YES, OFFER_ON_DEVICE_NO;

        /**
         * Builds a new array in declaration order on each call, with the same contents as
         * values().
         */
        public static InprogOfferType[] getAll()
        {
            return new InprogOfferType[]
                    {
                            NON_APP, OFFER_ON_DEVICE_YES, OFFER_ON_DEVICE_NO
                    };
        }
    }

    /**
     * A null package name gives NON_APP. Otherwise, a null result from DeviceUtil's lookup gives
     * OFFER_ON_DEVICE_NO and any PackageInfo gives OFFER_ON_DEVICE_YES, so the result is never
     * null.
     */
    public static InProgOfferUtil.InprogOfferType determineType(String strPackageName, Context ctxt)
    {
        InprogOfferType inProgType = null;
        if (strPackageName == null)
        {
            inProgType = InprogOfferType.NON_APP;
        } else
        {
            PackageManager pm  = ctxt.getPackageManager();
            PackageInfo    pi  = DeviceUtil.findPackageOnDevice(strPackageName, pm);
            if (pi == null)
            {
                inProgType = InprogOfferType.OFFER_ON_DEVICE_NO;
            } else
            {
                inProgType = InprogOfferType.OFFER_ON_DEVICE_YES;
            }
        }
        return inProgType;
    }

    /**
     * pm and pi are read only for OFFER_ON_DEVICE_YES, where pi must be the PackageInfo found for
     * this package because its applicationInfo supplies the icon.
     */
    public static void handleDisplayInProgImg(ImageView imgView, InProgOfferUtil.InprogOfferType inProgType,
                                              String strIconUrl, PackageManager pm, PackageInfo pi, Context ctxt)
    {
        if (inProgType == InProgOfferUtil.InprogOfferType.NON_APP)
        {
            ImageUtil.displayImage1(strIconUrl, imgView, R.drawable.img_default, ctxt);
        } else if (inProgType == InProgOfferUtil.InprogOfferType.OFFER_ON_DEVICE_NO)
        {
            // Uses placeholder id 0; once the remote icon has loaded, its drawable is greyed in
            // place and set back on the view.
            ImageUtil.displayImage2(strIconUrl, imgView, 0, ctxt, new ImageUtil.IResponse()
            {
                @Override
                public void onLoadDone(String strUrl, View view)
                {
                    // onLoadDone follows only a completed load; the URL null check guards the
                    // greying step.
                    if (strUrl != null)
                    {
                        ImageView imageView = (ImageView) view;
                        Drawable  d         = imageView.getDrawable();
                        DrawableUtil.setGreyScale(d);
                        imageView.setImageDrawable(d);
                    }
                }
            });
        } else if (inProgType == InProgOfferUtil.InprogOfferType.OFFER_ON_DEVICE_YES)
        {
            // Otherwise just set the resource to overwrite the greyed out feature
            Drawable icon = pm.getApplicationIcon(pi.applicationInfo);
            imgView.setImageDrawable(icon);
        }
    }

    /**
     * The label is visible only for OFFER_ON_DEVICE_NO and hidden for the other two types; a null
     * type leaves it as it is.
     */
    public static void handleNotInstalledTextVisibility(TextView tvNotInstalled,
                                                        InProgOfferUtil.InprogOfferType inProgType)
    {
        if (inProgType == InProgOfferUtil.InprogOfferType.NON_APP || inProgType == InProgOfferUtil.InprogOfferType.OFFER_ON_DEVICE_YES)
        {
            tvNotInstalled.setVisibility(View.GONE);
        } else if (inProgType == InProgOfferUtil.InprogOfferType.OFFER_ON_DEVICE_NO)
        {
            tvNotInstalled.setVisibility(View.VISIBLE);
        }
    }
}
