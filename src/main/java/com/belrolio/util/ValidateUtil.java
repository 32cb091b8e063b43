package com.belrolio.util;

import android.content.Context;
import android.text.TextUtils;
import android.util.Patterns;

/**
 * Input checks run before a request is sent. errorMsg is the text to toast when bValid is false,
 * null otherwise.
 */
public class ValidateUtil {

    private ValidateUtil() {}

    public static class ValidateInfo {
        public final boolean bValid;
        public final String errorMsg;

        public ValidateInfo(boolean bValid, String errorMsg) {
            this.bValid = bValid;
            this.errorMsg = errorMsg;
        }
    }

    /**
     * Refuses an empty address and one that is not of the form name@domain.tld.
     */
    public static ValidateInfo validateEmail(String email, Context context) {
        if (TextUtils.isEmpty(email)) {
            return invalid("auth_error_empty_email", context);
        }
        if (!Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
            return invalid("auth_error_invalid_email_format", context);
        }
        return new ValidateInfo(true, null);
    }

    /**
     * Refuses an empty code and the user's own code (case ignored): a user cannot refer himself.
     */
    public static ValidateInfo validateReferrerCode(String referrerCode, String myReferrerCode, Context context) {
        if (TextUtils.isEmpty(referrerCode)) {
            return invalid("auth_error_empty_referrer_code", context);
        }
        if (referrerCode.equalsIgnoreCase(myReferrerCode)) {
            return invalid("auth_error_own_referrer_code", context);
        }
        return new ValidateInfo(true, null);
    }

    private static ValidateInfo invalid(String stringName, Context context) {
        return new ValidateInfo(false, LocStringUtil.getLocString(ResourceUtil.getStringIdFromString(stringName, context), context));
    }
}
