/*
 * Builds a Retrofit ApiService for a given base URL, decoding response bodies with one shared
 * Moshi instance.
 */
package com.fennoren.fusionsdkandroid.api

import com.squareup.moshi.Moshi
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory
import retrofit2.Retrofit
import retrofit2.converter.moshi.MoshiConverterFactory

object ApiClient {
    private val moshi = Moshi.Builder()
        .add(KotlinJsonAdapterFactory())
        .build()

    /**
     * Each call makes a new Retrofit instance, and Retrofit rejects a baseUrl whose path does not
     * end in a slash.
     */
    fun create(baseUrl: String): ApiService {
        return Retrofit.Builder()
            .baseUrl(baseUrl)
            .addConverterFactory(MoshiConverterFactory.create(moshi))
            .build()
            .create(ApiService::class.java)
    }
}
