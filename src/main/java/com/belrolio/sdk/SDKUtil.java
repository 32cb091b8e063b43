/*
 * Holds shared types only: the private constructor blocks instances, and the enum and two
 * interfaces let callers report video and interstitial outcomes.
 */
package com.belrolio.sdk;

import com.belrolio.model.VideoPriority;

public class SDKUtil {
	public enum CompleteType {
		TIME_NOT_EXPIRED,
		NOT_AVAILBLE,
		SUCCESS_FINISHED_VIDEO
	}
	
	private SDKUtil() {
		
	}
	
	public interface Response {
		void notReadyShowToast(VideoPriority.VideoType cpiType, String text);
	}
	
	public interface IResponseInterstitial {
		void onComplete(CompleteType completeType);
		void onDisplay();
	}
	
}
