// Stand-in for the survey card SDK's result type (the SDK is not served by any registry): the
// survey whose card was chosen; survey.entryLink is where it starts.
package com.fennoren.fusionsdkandroid

import com.fennoren.fusionsdkandroid.model.Survey

data class FusionResult(val survey: Survey)
