/*
 * Holds a respondent id and its surveys, both required when decoded.
 */
package com.fennoren.fusionsdkandroid.model

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class ApiResponse(
    val respondentId: String,
    val surveys: List<Survey>
)
