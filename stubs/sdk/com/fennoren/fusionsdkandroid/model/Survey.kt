// Stand-in for the survey card SDK's model class (not served by any registry): the fields that
// SurveyJsonAdapter reads and writes, in its order.
package com.fennoren.fusionsdkandroid.model

import com.squareup.moshi.JsonClass

// generateAdapter makes Moshi use the given SurveyJsonAdapter.
@JsonClass(generateAdapter = true)
data class Survey(
    val surveyId: String,
    val cpi: Double,
    val score: Double,
    val ir: Int,
    val estimatedLoi: Int,
    val fullOrPartialMatch: String,
    val entryLink: String,
    val stars: Int
)
