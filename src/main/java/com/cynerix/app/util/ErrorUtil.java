/*
 * Checks an email string and returns a validity flag together with a localized error message in an
 * EmailRetObject.
 */
package com.cynerix.app.util;

import android.content.Context;
import android.text.TextUtils;

import com.cynerix.app.R;

public class ErrorUtil {

	private ErrorUtil() {
	}

	public static EmailRetObject isValidEmail(String email, Context context) {
		String errorMsg = null;
		
		boolean bValid = true;
		
		// Catches both null and the empty string.
		if (TextUtils.isEmpty(email)) {
			bValid = false;
			
			errorMsg = context.getString(R.string.auth_error_empty_email);			
			return new EmailRetObject(bValid, errorMsg);
		}
		
		// The only format rule is that an @ is present, so a value such as a@ passes.
		if(!email.contains("@")) {
			bValid = false;
			
			errorMsg = context.getString(R.string.auth_error_invalid_email_format);			
			return new EmailRetObject(bValid, errorMsg);
		}

		// A valid result carries a null errorMsg.
		return new EmailRetObject(bValid, errorMsg);
	}

	public static class EmailRetObject {
		public final boolean bValid;
		public final String errorMsg;

		public EmailRetObject(boolean bValid, String errorMsg) {
			this.bValid = bValid;
			this.errorMsg = errorMsg;
		}
	}

}
