/*
 * Declares two GET endpoints as suspending Retrofit calls, both authenticated by an access-token
 * header. They return the raw Response, so callers can check the HTTP status before reading the
 * decoded body.
 */
package com.fennoren.fusionsdkandroid.api

import com.fennoren.fusionsdkandroid.model.ApiResponse
import com.fennoren.fusionsdkandroid.model.CurrencyResponse
import retrofit2.Response
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.Query
import retrofit2.http.QueryMap

interface ApiService {
    /**
     * A null memberId or hashedId is left out of the query. With encoded = true, profileData
     * entries are appended as given, without percent-encoding.
     */
    @GET("surveys/fusionMatch")
    suspend fun getData(
        @Header("access-token") token: String,
        @Query("respondentId") respondentId: String,
        @Query("respondentLocalization") respondentLocalization: String,
        @Query("surveyScoreValue") surveyScoreValue: Boolean,
        @Query("starCount") starCount: Boolean,
        @Query("memberId") memberId: String?,
        @Query("hashed_id") hashedId: String?,
        @Query("isSdk") isSdk: Boolean,
        @QueryMap(encoded = true) profileData: Map<String, String> = emptyMap()
    ): Response<ApiResponse>

    @GET("sdkSettings")
    suspend fun getCurrencyInfo(
        @Header("access-token") token: String
    ): Response<CurrencyResponse>
}
