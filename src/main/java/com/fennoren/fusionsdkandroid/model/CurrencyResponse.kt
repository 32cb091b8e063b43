/*
 * Holds a currency name and an integer conversion value, both required when decoded.
 */
package com.fennoren.fusionsdkandroid.model

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class CurrencyResponse(
    val currencyName: String,
    val conversionValue: Int
)
