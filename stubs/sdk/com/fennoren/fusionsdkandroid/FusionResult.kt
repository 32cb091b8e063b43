// Stand-in for the survey card SDK's result type (the SDK is not served by any registry): the
// surveys whose cards are shown; each survey.entryLink is where it starts.
package com.fennoren.fusionsdkandroid

import com.fennoren.fusionsdkandroid.model.Survey

data class FusionResult(val surveys: List<Survey>)
