/*
 * Initializes TheoremReach for one app with a user key built from the client id and a random
 * string, and opens its reward center when a survey is available. The availability listener only
 * logs, and the reward listener does nothing. When no survey is ready, showSurvey calls
 * initialization again instead of showing anything.
 */
package com.belrolio.sdk;

import android.app.Activity;
import android.util.Log;

import com.belrolio.core.LibResource;
import com.belrolio.model.UserLibInfo;

import theoremreach.com.theoremreach.TheoremReach;
import theoremreach.com.theoremreach.TheoremReachRewardListener;
import theoremreach.com.theoremreach.TheoremReachSurveyAvailableListener;

public class TheoremReachUtil {

    public static String getTag() {
        return getSimpleName();
    }

    public static String getSimpleName() {
        return TheoremReachUtil.class.getSimpleName();
    }
	
	public static class TheoremReachApiKey {
  		public String apiKey;
  		public TheoremReachApiKey(String apiKey_) {
  			apiKey = apiKey_;
  		}
  	}
	  
	public static TheoremReachApiKey createApiKey() {
		return new TheoremReachApiKey("YOUR_THEOREMREACH_API_KEY");
	}
	
	public static TheoremReachRewardListener createRewardListener() {
		// The reward amount is neither stored nor forwarded.
		return new TheoremReachRewardListener() {
	    	public void onReward(int rewardAmount) {
	
	    	}
		};
	}
	
	public static TheoremReachSurveyAvailableListener createSurveyAvailableListener() {
		return new TheoremReachSurveyAvailableListener() {
			@Override
			public void theoremreachSurveyAvailable(boolean isSurveyAvailable) {
				if (isSurveyAvailable) {
					Log.d(TheoremReachUtil.getTag(), "survey available");
				}
				else {
					Log.d(TheoremReachUtil.getTag(), "survey not available");
				}
			}
		};
	}
	
	/**
	 * Runs only for the "cynerix" app. The user key joins the id and random with "_x_", for
	 * example "u42" and "abc" give "u42_x_abc".
	 */
	public static void initialize(UserLibInfo libInfo, String random, final Activity activity) {
		 String appId = LibResource.getAppName(activity);
         
         if (appId.equals("cynerix")) {
        	String userId = libInfo.clientUserId;
     		TheoremReachApiKey apiKey = createApiKey();
     	    String userKey = userId + "_x_" + random;
     	    
     		// Each call attaches new listener objects to the instance returned by getInstance.
     		TheoremReach.initWithApiKeyAndUserIdAndActivityContext(apiKey.apiKey, userKey, activity);
     	    TheoremReach.getInstance().setTheoremReachSurveyAvailableListener(createSurveyAvailableListener());
     	    TheoremReach.getInstance().setTheoremReachRewardListener(createRewardListener());
        }
	}
	
	//TheoremReach
	public static boolean showSurvey(UserLibInfo libInfo, String random, 
			Activity activity) {
		// Returns true only when a survey was available and the reward center was opened.
		// Otherwise it calls initialize, which does nothing for other apps, and returns false.
		boolean result = false;
		
		TheoremReach theoremReach = TheoremReach.getInstance();
		boolean isSurveyAvailable = theoremReach.isSurveyAvailable();
		
		if (isSurveyAvailable) {
			result = true;
			theoremReach.showRewardCenter();
		} else {
			
			initialize(libInfo, random, activity);
		}
		
		return result;
	}
}
