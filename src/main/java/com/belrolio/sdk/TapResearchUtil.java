/*
 * Wraps the TapResearch SDK: initialization, availability checks and showing of the survey-wall,
 * sales and auto-home placements, with SDK events only logged. initializeSdk stores the activity
 * whose Application later hosts shown content. The SDK's ready or error callback then sets the
 * static inited flag that TapResearchNativeUtil polls. tryShowAutoHomePlacement rate-limits the
 * auto-home placement with a timestamp in shared preferences and can keep retrying on the static
 * timerLoop until the placement becomes available.
 */
package com.belrolio.sdk;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.util.Log;

import com.belrolio.core.LibResource;
import com.belrolio.localcache.LibSharedPrefBool;
import com.belrolio.localcache.LibSharedPrefLong;
import com.belrolio.localcache.LibSharedPrefTimeStamp;
import com.belrolio.model.UserLibInfo;
import com.belrolio.util.PopupHandler;
import com.belrolio.util.TimeUtil;
import com.belrolio.widget.TimerLoop;
import com.tapresearch.tapsdk.TapResearch;
import com.tapresearch.tapsdk.callback.TRContentCallback;
import com.tapresearch.tapsdk.callback.TRErrorCallback;
import com.tapresearch.tapsdk.callback.TRQQDataCallback;
import com.tapresearch.tapsdk.callback.TRRewardCallback;
import com.tapresearch.tapsdk.callback.TRSdkReadyCallback;
import com.tapresearch.tapsdk.models.QQPayload;
import com.tapresearch.tapsdk.models.TRError;

import java.util.HashMap;
import java.util.List;

public class TapResearchUtil {
	public static final String TAG = TapResearchUtil.class.getSimpleName();
	/**
	 * Equal to TAG, so each log line carries the class name both as its tag and at the start of
	 * its text.
	 */
	public static final String logPrefix = TAG;
	public static final boolean ENABLE_DEBUG = false;
	/**
	 * Null until initializeSdk runs. getApplication dereferences it, so every method that shows
	 * content needs initialization first.
	 */
	public static Activity currentActivity = null;

	/**
	 * Null when no retry is pending. tryShowAutoHomePlacement creates it, and the retry callback
	 * sets it back to null.
	 */
	public static TimerLoop timerLoop;

	public static boolean inited = false;
	
	/**
	 * Called only when showSurvey cannot show content. With no SDK message, both text arguments
	 * are "Survey not available".
	 */
	public interface IShowTapResearchResponse {
		void onShow(String errorCode, String errorCodeNumber, String errorMsg);
	}
	
	public static class TapResearchApiKey {
  		public String apiKey;
  		public TapResearchApiKey(String apiKey_) {
  			apiKey = apiKey_;
  		}
  	}
	  
	public static TapResearchApiKey createApiKey() {
		return new TapResearchApiKey("YOUR_TAPRESEARCH_API_TOKEN");

	}

	public static String getUserId(UserLibInfo libInfo) {
		return libInfo.clientUserId;
	}
	
	public static Application getApplication() {
		return currentActivity.getApplication();
	}
	
	public static TRContentCallback createContentCallback() {
		return new TRContentCallback() {
			@Override
			public void onTapResearchContentDismissed(String trEventData) {
				Log.d(TAG, logPrefix + " onTapResearchContentDismissed");
			}

			@Override
			public void onTapResearchContentShown(String placementId) {
				Log.d(TAG, logPrefix + " onTapResearchContentShown");
			}
		};
	}
	
	/**
	 * Returns a new logging callback on each call, exactly as createErrorCallback does.
	 */
	public static TRErrorCallback getErrorCallback() {
		return TapResearchUtil.createErrorCallback();
				
	}
	
	public static TRErrorCallback createErrorCallback() {
		return new TRErrorCallback() {
			@Override
			public void onTapResearchDidError(TRError trError) {
				Log.d(TAG, logPrefix + " onTapResearchDidError " + trError.toString());
			}
		};
	}
	
	public static boolean checkHasCurrencySale(Context context) {
		boolean result = false;
		
		// Asks the SDK on each call whether the sales placement can show content, and returns that
		// answer.
		TapResearch tapResearch = TapResearch.INSTANCE;
		
		boolean hasCurrencySale = tapResearch.canShowContentForPlacement(
				"plc-survey-wall-sales", 
				getErrorCallback());
		
		if (hasCurrencySale) {
			result = true;
		}
		
		if (!result) {
			String errorMessage = null;
			String formatted = formatSurveyMessage(errorMessage);
		}
		
		return result;
	}
	
	public static String formatSurveyMessage(String errorMessage) {
		// Non-null input gets "(TR)" appended with no space, so "timeout" gives "timeout(TR)".
		// Null input gives "Survey not available".
		String result = "";
		if (errorMessage != null) {
			result += errorMessage;
			result += "(TR)";
		} else {
			result += "";
			result += "Survey not available";
		}
		return result;
	}

	public static void handleError(TRError reason, Context context) {
		logError(reason, context);
	}

	public static void logError(TRError reason, Context context) {
  		Log.d(TAG, logPrefix + reason.getDescription());
 	}
	
	/**
	 * Initializes only for the "cynerix" app.
	 */
	public static void initialize(UserLibInfo libInfo, Activity activity) {
		if (LibResource.getAppName(activity).equals("cynerix")) {
			initializeSdk(libInfo, activity);
        }
	}
	
	public static void initializeSdk(UserLibInfo libInfo, final Activity activity) {
		// Set before the SDK call, so the show methods can reach the Application even while
		// initialization is still pending.
		currentActivity = activity;
		TapResearchApiKey apiKey = createApiKey();
		TapResearch.INSTANCE.initialize(apiKey.apiKey, getUserId(libInfo), activity,
    			new TRRewardCallback() {
    				@Override
    				public void onTapResearchDidReceiveRewards(List list) {
    					Log.d(TAG, logPrefix + " onTapResearchDidReceiveRewards");
    				}
    			},
    			new TRErrorCallback() {
    				@Override
    				public void onTapResearchDidError(TRError reason) {
    					// An error also marks the SDK as inited. Code waiting on getIsInited, such
    					// as the native survey poll, therefore stops waiting after a failed
    					// initialization too.
    					setInited(true);
    					
    					Log.d(TAG, logPrefix + " onTapResearchDidError" + reason.getDescription());
    					
    					handleError(reason, activity);
    				}
    			},
    			new TRSdkReadyCallback() {
    				@Override
    				public void onTapResearchSdkReady() {
    					setInited(true);
    					Log.d(TAG, logPrefix + " onTapResearchSdkReady");
    				}
    			},
    			new TRQQDataCallback() {
    				@Override
    				public void onQuickQuestionDataReceived(QQPayload qqPayload) {
    					Log.d(TAG, logPrefix + " onQuickQuestionDataReceived");
    				}
    			},
    			null
    		);
	}
  	
  	public static void showSurvey(UserLibInfo libInfo, 
  			Context applicationContext, boolean isShowSurveySale,
  			final IShowTapResearchResponse callback) {
  		// The sales flag picks the placement and adds cust_is_currency_sale="true";
  		// cust_placement_id is sent in both cases.
  		String placementId;
  		String isCurrency = null;
  		if (isShowSurveySale) {
  			placementId = "plc-survey-wall-sales";
  			isCurrency = "true"; 
  	  	} else {
  	  		placementId = "plc-survey-wall-1"; 
  	  	}
  		
  		TapResearch tapResearch = TapResearch.INSTANCE;
  		
  		// The user identifier is set before the availability check, so both the check and the show
  		// use the current user.
  		tapResearch.setUserIdentifier(getUserId(libInfo));
  		
  		boolean canShowContentForMyPlacement = tapResearch.canShowContentForPlacement(
  				placementId, 
  				createErrorCallback());
  		
  		// When content can show, callback is not called at all; only the failure branch uses it.
  		if (canShowContentForMyPlacement) {
  			HashMap<String, Object> customVariables = new HashMap<String, Object>();
  			customVariables.put("cust_placement_id", placementId);
  			if (isCurrency != null) {
  				customVariables.put("cust_is_currency_sale", isCurrency);
  			}
  			tapResearch.showContentForPlacement(placementId,
  				getApplication(),
  				createContentCallback(),
  				customVariables,
            	createErrorCallback());
  		} else {
  			// errorMessage is null here, so both message arguments become "Survey not available".
  			String errorMessage = null;
  			String formatted = formatSurveyMessage(errorMessage);
  			callback.onShow("error_cannot_show", formatted, formatted);
  		}
  	}
  	
  	public static void showHomeBanner(UserLibInfo libInfo, final Context context) {
 		// Shows the auto-home placement without checking availability or the banner timestamp;
 		// tryShowAutoHomePlacement makes those checks before calling here.
 		String placementId = "plc-auto-home-wall-1";
		TapResearch tapResearch = TapResearch.INSTANCE;
  		tapResearch.setUserIdentifier(getUserId(libInfo));
		HashMap<String, Object> customVariables = new HashMap<String, Object>();
			customVariables.put("cust_placement_id", placementId);
			tapResearch.showContentForPlacement(placementId,
				getApplication(),
				createContentCallback(),
				customVariables,
				createErrorCallback());
 	}
  	
  	public static void showHomeWall(UserLibInfo libInfo, Context context) {
 		showHomeBanner(libInfo, context);
 	}

	public static boolean getIsInited() {
		return TapResearchUtil.inited;
	}

	public static boolean setInited(boolean inited) {
		TapResearchUtil.inited = inited;

		return inited;
	}

	/**
	 * All three placements are queried before the results are combined, so every check runs, and
	 * the result is true when any one of them can show.
	 */
	public static boolean checkCanShow() {
		TapResearch tapResearch = TapResearch.INSTANCE;

		boolean canShowSurveyWall = tapResearch.canShowContentForPlacement(
				"plc-survey-wall-1",
				createErrorCallback());
		boolean canShowSalesWall = tapResearch.canShowContentForPlacement(
				"plc-survey-wall-sales",
				createErrorCallback());
		boolean canShowHomeWall = tapResearch.canShowContentForPlacement(
				"plc-auto-home-wall-1",
				createErrorCallback());

		return (canShowSurveyWall || canShowSalesWall || canShowHomeWall);
	}

	public static TimerLoop getTimerLoop() {
		return timerLoop;
	}

	public static TimerLoop setTimerLoop(TimerLoop timerLoop) {
		TapResearchUtil.timerLoop = timerLoop;

		return timerLoop;
	}

	public static void tryShowAutoHomePlacement(UserLibInfo libInfo, boolean enableResample, Context context) {
		boolean enableShow = LibSharedPrefBool.getBooleanFlag1(LibSharedPrefBool.BoolKey.ENABLE_TAPRESEARCH_AUTO_PLACEMENT, context);

		if (!enableShow) {
			return;
		}

		boolean isDialogShowing = PopupHandler.isDialogShowing();

		// Defaults to 40000 when no value is stored.
		long showBannerWaitDuration = LibSharedPrefLong.getLongWithDefault(
				LibSharedPrefLong.LongKey.SHOW_BANNER_WAIT_DURATION,
				40000L, context);


		boolean isTimeOut = LibSharedPrefTimeStamp.timeStampIsOutdated1b(
				LibSharedPrefTimeStamp.TimeStampKey.TAPRESEARH_HOME_BANNER_TS,
				showBannerWaitDuration,
				context);

		// While a dialog is showing, or before the waiting period has passed, nothing is shown and
		// no retry is scheduled.
		if ((isTimeOut) && (!isDialogShowing)) {
			boolean canShow = TapResearch.INSTANCE.canShowContentForPlacement("plc-auto-home-wall-1",
					createErrorCallback());
			if (canShow) {
				long currentTime = TimeUtil.getCurrentTimeMs();

				// The timestamp is stored before showing, so the next call waits a full period
				// even if showing does not succeed.
				LibSharedPrefTimeStamp.setLongTimeValue1(LibSharedPrefTimeStamp.TimeStampKey.TAPRESEARH_HOME_BANNER_TS,
						currentTime, context);

				showHomeBanner(libInfo, context);
			} else {
				if (enableResample) {
					// Reuses a pending loop instead of creating a second one.
					if (TapResearchUtil.timerLoop == null) {
						TapResearchUtil.timerLoop = new TimerLoop();
					}

					// Keep checking until the placement becomes available or the tick limit is reached
					timerLoop.startTimerLoop(1000, new TimerLoop.IResponseTimer() {
						@Override
						public void onTimerResponse(int tick) {
							// Retries check only availability; dialog state and the timestamp are
							// not checked again here.
							boolean canShow = TapResearch.INSTANCE.canShowContentForPlacement(
									"plc-auto-home-wall-1",
									getErrorCallback());

							if (canShow) {
								long currentTime = TimeUtil.getCurrentTimeMs();

								LibSharedPrefTimeStamp.setLongTimeValue1(
										LibSharedPrefTimeStamp.TimeStampKey.TAPRESEARH_HOME_BANNER_TS,
										currentTime, context);

								TapResearchUtil.showHomeWall(libInfo, context);

								timerLoop.disableTimerLoop();
								// Clearing the static field lets the next tryShowAutoHomePlacement
								// create a fresh loop.
								TapResearchUtil.setTimerLoop(null);
							} else {
								// Evaluates to 15000. The loop stops once the tick value from
								// TimerLoop reaches it, leaving the placement unshown.
								long tickTotal = 1500 * 10;


								if (tick >= tickTotal) {
									timerLoop.disableTimerLoop();
									TapResearchUtil.setTimerLoop(null);
								}

							}
						}
					});
				}
			}
		}
	}
}
