/*
 * Hands out increasing request ids for two separate sequences, general and location, each kept in
 * a static counter. The first call per sequence seeds the counter from the "inmarket.requestid"
 * preferences, and later calls increment it and wrap back to 1.
 */
package com.nortafen.m2m.internal.network;

import android.content.Context;
import android.content.SharedPreferences;

import com.nortafen.m2m.internal.State;

public class RequestID
{
    public static final String REQUEST_ID_KEY = "request_id";
    public static final String LOCATION_REQUEST_ID_KEY = "location_request_id";


    /**
     * -1 means not yet seeded; both sequences share the class lock through the synchronized
     * getters.
     */
    public static int               nextRequestId = -1,
                                    nextLocationRequestId = -1;

    /**
     * Falls back to 1 when State has no Context or the key has never been stored.
     */
    public static int getStoredRequestId(String key)
    {
        Context context = State.singleton().getContext();
        if(null == context) return 1;

        SharedPreferences preferences = context.getSharedPreferences("inmarket.requestid", Context.MODE_PRIVATE);
        return preferences.getInt(key, 1);
    }

    /**
     * The first call returns the stored value without incrementing it. For example, a counter of
     * 999999 yields 1000000 and the next call yields 1, so values stay within 1 to 1000000.
     */
    synchronized public static int getNextLocationRequestId()
    {
        if(nextLocationRequestId < 0)
        {
            nextLocationRequestId = getStoredRequestId(LOCATION_REQUEST_ID_KEY);
        }
        else if(nextLocationRequestId > 999999)
        {
            nextLocationRequestId = 1;
        }
        else
        {
            nextLocationRequestId++;
        }

        return nextLocationRequestId;
    }

    /**
     * Works the same way as getNextLocationRequestId on its own counter: seeded from
     * REQUEST_ID_KEY on the first call, returned unchanged that time, then incremented, and reset
     * to 1 once it exceeds 999999.
     */
    synchronized public static int getNextRequestId()
    {
        if(nextRequestId < 0)
        {
            nextRequestId = getStoredRequestId(REQUEST_ID_KEY);
        }
        else if(nextRequestId > 999999)
        {
            nextRequestId = 1;
        }
        else
        {
            nextRequestId++;
        }

        return nextRequestId;
    }
}
