package com.belrolio.utils_dialog;

import android.app.Activity;
import android.text.TextUtils;

import java.util.ArrayList;

/**
 * Lists the VIP benefits from the invite page response: the description, one bullet per benefit,
 * then the disclaimer. Missing parts are left out.
 */
public class VipBenefitsDialogUtil {

    private VipBenefitsDialogUtil() {
    }

    public static void showVipBenefits(ArrayList<String> benefitList, String disclaimer, String desc, Activity activity) {
        ArrayList<String> parts = new ArrayList<>();
        if (desc != null) {
            parts.add(desc);
        }
        if (benefitList != null && !benefitList.isEmpty()) {
            parts.add("\u2022 " + TextUtils.join("\n\u2022 ", benefitList));
        }
        if (disclaimer != null) {
            parts.add(disclaimer);
        }
        DialogUtil.showGenericAlertDialog1(null, TextUtils.join("\n\n", parts), activity, null);
    }
}
