// Stand-in for the survey card SDK's entry point (the SDK is not served by any registry): fetches
// the matching surveys through the SDK's own ApiClient/ApiService, shows one plain card per survey
// and reports them shown; a tap on a card opens its survey in FusionSurveyActivity.
package com.fennoren.fusionsdkandroid

import android.content.Context
import android.graphics.drawable.GradientDrawable
import android.os.Handler
import android.os.Looper
import android.text.SpannableString
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.util.TypedValue
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import com.fennoren.fusionsdkandroid.api.ApiClient
import com.fennoren.fusionsdkandroid.model.CurrencyResponse
import com.fennoren.fusionsdkandroid.model.Survey
import com.fennoren.fusionsdkandroid.ui.FusionCardConfiguration
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.JsonEncodingException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import retrofit2.Response
import java.io.IOException
import java.net.URLEncoder
import kotlin.math.roundToInt

object FusionSdk {
    /** The survey server; the system property points it elsewhere (e.g. a local test server). */
    const val BASE_URL_PROPERTY = "fusion.base_url"
    private const val DEFAULT_BASE_URL = "https://fusion-api.example/"
    private const val MAX_STARS = 5

    private class Failure(val error: FusionError) : Exception()

    /**
     * Loads the surveys for [respondentId] off the main thread and, on the main thread, adds their
     * cards to [container] and calls [onResult] with them (loading is done), or calls [onError]. A
     * tap on a card opens its survey.
     * [profileData] is percent-encoded here, as ApiService expects.
     */
    fun showSurveyCards(
        context: Context,
        container: ViewGroup,
        configuration: FusionCardConfiguration,
        token: String,
        respondentId: String,
        locale: String?,
        profileData: Map<String, String>,
        surveyScoreValue: Boolean,
        memberId: String?,
        hashedId: String?,
        onError: (FusionError) -> Unit,
        onResult: (FusionResult) -> Unit
    ) {
        val api = ApiClient.create(System.getProperty(BASE_URL_PROPERTY) ?: DEFAULT_BASE_URL)
        val query = profileData.entries.associate { encode(it.key) to encode(it.value) }
        val main = Handler(Looper.getMainLooper())
        CoroutineScope(Dispatchers.IO).launch {
            try {
                val surveys = api.getData(token, respondentId, locale.orEmpty(), surveyScoreValue,
                    configuration.showRatingStars, memberId, hashedId, true, query).bodyOrFail().surveys
                if (surveys.isEmpty()) {
                    throw Failure(FusionError.NoSurveysAvailable("No survey matches respondent $respondentId"))
                }
                val currency = api.getCurrencyInfo(token).bodyOrFail()
                main.post {
                    showCards(context, container, configuration, surveys, currency)
                    onResult(FusionResult(surveys))
                }
            } catch (e: Exception) {
                val error = when (e) {
                    is Failure -> e.error
                    is JsonDataException, is JsonEncodingException ->
                        FusionError.ServerError(-1, "Unreadable reply: ${e.message}")
                    is IOException -> FusionError.NetworkError(e.message ?: e.toString())
                    else -> throw e
                }
                main.post { onError(error) }
            }
        }
    }

    private fun encode(value: String) = URLEncoder.encode(value, "UTF-8")

    private fun <T> Response<T>.bodyOrFail(): T {
        val code = code()
        if (isSuccessful) {
            return body() ?: throw Failure(FusionError.ServerError(code, "Empty reply"))
        }
        val text = errorBody()?.string()?.takeIf { it.isNotBlank() } ?: message()
        throw Failure(when (code) {
            401, 403 -> FusionError.AuthenticationError(text)
            in 500..599 -> FusionError.ServerError(code, text)
            else -> FusionError.ClientError(code, text)
        })
    }

    private fun showCards(context: Context, container: ViewGroup, config: FusionCardConfiguration,
                          surveys: List<Survey>, currency: CurrencyResponse) {
        val list = LinearLayout(context).apply { orientation = LinearLayout.VERTICAL }
        val gap = dp(context, 8f).roundToInt()
        for (survey in surveys) {
            val params = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            params.setMargins(gap, gap, gap, gap)
            list.addView(card(context, config, survey, currency) {
                context.startActivity(FusionSurveyActivity.intent(context, survey.entryLink, config))
            }, params)
        }
        container.addView(ScrollView(context).apply { addView(list) },
            ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))
    }

    /** Payout (cpi in the app's currency), length of interview and, if shown, the star rating. */
    private fun card(context: Context, config: FusionCardConfiguration, survey: Survey,
                     currency: CurrencyResponse, onClick: () -> Unit): View {
        val payout = LinearLayout(context).apply {
            addView(text(context, (survey.cpi * currency.conversionValue).roundToInt().toString(),
                config.cpiAmountFontSizeSp, config.accentColor))
            addView(text(context, " " + currency.currencyName, config.cpiCurrencyFontSizeSp, config.cpiCurrencyColor))
        }
        val loi = (if (config.loiIconVisibility) "\u23F1 " else "") + "${survey.estimatedLoi} min"
        val padding = dp(context, 16f).roundToInt()
        return LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            setPadding(padding, padding, padding, padding)
            background = GradientDrawable().apply {
                setColor(config.cardBackgroundColor)
                cornerRadius = dp(context, config.cardCornerRadiusDp)
            }
            elevation = dp(context, config.cardElevationDp)
            addView(payout)
            addView(text(context, loi, config.loiFontSizeSp, config.textColor))
            if (config.showRatingStars) {
                addView(text(context, stars(survey.stars, config), config.loiFontSizeSp, config.textColor))
            }
            setOnClickListener { onClick() }
        }
    }

    private fun stars(count: Int, config: FusionCardConfiguration): CharSequence {
        val filled = count.coerceIn(0, MAX_STARS)
        return SpannableString("\u2605".repeat(MAX_STARS)).apply {
            setSpan(ForegroundColorSpan(config.starColor), 0, filled, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            setSpan(ForegroundColorSpan(config.inactiveStarColor), filled, MAX_STARS, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        }
    }

    private fun text(context: Context, value: CharSequence, sizeSp: Float, color: Int) = TextView(context).apply {
        text = value
        setTextSize(TypedValue.COMPLEX_UNIT_SP, sizeSp)
        setTextColor(color)
    }

    private fun dp(context: Context, value: Float) = value * context.resources.displayMetrics.density
}
