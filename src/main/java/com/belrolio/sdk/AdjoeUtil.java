/*
 * Passes the user's record to the adjoe Playtime SDK and opens its offer wall. initialize builds
 * the SDK options from UserLibInfo (client user id, an optional gender and birth-date profile, and
 * network and channel parameters) and starts the SDK. Its listener writes the shared static
 * lastError, which is cleared on success. tryStartAdjoeOfferWall checks Playtime.isInitialized,
 * then either launches the catalog activity or sends a failure text to an optional callback. That
 * text quotes lastError when one is stored.
 */
package com.belrolio.sdk;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.belrolio.model.UserLibInfo;
import com.belrolio.util.ResourceUtil;

import io.adjoe.sdk.Playtime;
import io.adjoe.sdk.PlaytimeCatalogListener;
import io.adjoe.sdk.PlaytimeException;
import io.adjoe.sdk.PlaytimeGender;
import io.adjoe.sdk.PlaytimeInitialisationListener;
import io.adjoe.sdk.PlaytimeNotInitializedException;
import io.adjoe.sdk.PlaytimeOptions;
import io.adjoe.sdk.PlaytimeParams;
import io.adjoe.sdk.PlaytimeUserProfile;

import java.util.Calendar;
import java.util.Date;

public class AdjoeUtil {
    /**
     * Written by the init listener callbacks and read when the not-initialized failure message is
     * built; setLastError returns the value it stores.
     */
    public static String lastError = null;
    public static String setLastError(String _lastError){
        lastError = _lastError;
        return lastError;
    }
    public static final String logTag = "AdjoeUtil";
    public static String getLogTag(){
        return logTag;
    }

    public static PlaytimeParams createUaParams(UserLibInfo userInfo){
        String adjoeUaNetwork = userInfo.adjoeUaNetwork;
        String adjoeUaChannel = userInfo.adjoeUaChannel;

        PlaytimeParams.Builder builder = new PlaytimeParams.Builder();
        builder.setUaNetwork(adjoeUaNetwork);
        builder.setUaChannel(adjoeUaChannel);
        return builder.build();
    }

    public static PlaytimeUserProfile createUserProfile(UserLibInfo userInfo){
        String genderStr = userInfo.genderVal;
        int birthYear = userInfo.birthYear;
        // Both values are required: a null gender or a negative year, such as the -1 parser
        // fallback, gives a null profile.
        if ((genderStr!=null)&&(birthYear>=0)){
            PlaytimeGender gender = parseGender(genderStr);
            Date birthDate = birthYearToDate(birthYear);
            return new PlaytimeUserProfile(gender, birthDate);
        }else{
            return null;
        }
    }

    /**
     * Keeps the current time of day and moves only the date, to January 1 (month index 0) of the
     * given year in the default time zone; 1990 gives 1 Jan 1990 at the present clock time.
     */
    public static Date birthYearToDate(int birthYear){
        Calendar c = Calendar.getInstance();
        c.set(Calendar.YEAR, birthYear);
        c.set(Calendar.MONTH, 0);
        c.set(Calendar.DAY_OF_MONTH, 1);
        return c.getTime();
    }

    /**
     * The match is exact and case-sensitive, so "Male" or any other text becomes UNKNOWN;
     * createUserProfile checks for null before calling this.
     */
    public static PlaytimeGender parseGender(String genderStr){
        if (genderStr.equals("male")){
            return PlaytimeGender.MALE;
        }else if (genderStr.equals("female")){
            return PlaytimeGender.FEMALE;
        }else{
            return PlaytimeGender.UNKNOWN;
        }
    }

    /**
     * The context is not used; the answer depends only on the SDK's own initialized state.
     */
    public static boolean getAdjoeCanShow(Context context){
        return Playtime.isInitialized();
    }

    public static void initialize(UserLibInfo userInfo,Context context){
        String userId = userInfo.clientUserId;
        final PlaytimeOptions playtimeOptions = new PlaytimeOptions();
        playtimeOptions.setUserId(userId);
        playtimeOptions.setUserProfile(createUserProfile(userInfo));
        // The network and channel parameters are set before init, which receives the hash key from
        // the string resource adjoe_api_hashkey.
        Playtime.setUAParams(context, createUaParams(userInfo));
        Playtime.init(context, ResourceUtil.getResourceString("adjoe_api_hashkey",context), playtimeOptions, new PlaytimeInitialisationListener() {
            @Override
            public void onInitialisationError(Exception exception) {
                setLastError(exception.getMessage());
                Log.d(getLogTag(),"ERROR");
            }

            @Override
            public void onInitialisationFinished() {
                setLastError(null);
                Log.d(getLogTag(),"SUCCESS");
            }
        });
    }

    public static interface IResponseShowAdjoe{
        void onFailed(String errStr);
    }

    public static void tryStartAdjoeOfferWall(UserLibInfo userInfo,IResponseShowAdjoe callback,Context context)  {
        boolean canShowAdjoe = getAdjoeCanShow(context);

        if (canShowAdjoe) {
            Playtime.setCatalogListener(new PlaytimeCatalogListener() {
                @Override
                public void onCatalogOpened(String orientation) {
                    Log.d(getLogTag(), "Offerwall of type " + orientation + " was opened");
                }

                @Override
                public void onCatalogClosed(String orientation) {
                    Log.d(getLogTag(), "Offerwall of type " + orientation + " was closed");
                }
            });

            try {
                PlaytimeParams params = createUaParams(userInfo);
                // The same parameters are rebuilt for the catalog intent; failure codes (1) and
                // (2) separate the not-initialized error from other Playtime errors.
                Intent i = Playtime.getCatalogIntent(context, params);
                context.startActivity(i);

            } catch (PlaytimeNotInitializedException e) {
                if (callback!=null){
                    callback.onFailed("Offers not available (1)");
                }

                Log.d(logTag,"ERROR 1");
            } catch (PlaytimeException e) {
                if (callback!=null){
                    callback.onFailed("Offers not available (2)");
                }

                Log.d(logTag,"ERROR 2");
            }

        }else{
            // The SDK is not initialized here. If lastError is "x", the text reads "Offers not
            // available (x)"; with no stored error it reads just "Offers not available".
            String errStr = "Offers not available"+((lastError!=null)?" ("+lastError+")":"");
            if (callback!=null){ callback.onFailed(errStr); }
        }
    }
}
