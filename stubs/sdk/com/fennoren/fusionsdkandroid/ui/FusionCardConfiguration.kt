// Stand-in for the survey card SDK's card styling (the SDK is not served by any registry): the
// settings FennoRenFusionUtil passes through its Builder.
package com.fennoren.fusionsdkandroid.ui

data class FusionCardConfiguration(
    val accentColor: Int = 0xFF00AEEF.toInt(),
    val textColor: Int = 0xFF000000.toInt(),
    val starColor: Int = 0xFFFFC107.toInt(),
    val inactiveStarColor: Int = 0xFFE0E0E0.toInt(),
    val cardBackgroundColor: Int = 0xFFFFFFFF.toInt(),
    val cardCornerRadiusDp: Float = 8f,
    val cardElevationDp: Float = 2f,
    val cpiAmountFontSizeSp: Float = 28f,
    val cpiCurrencyColor: Int = 0xFF000000.toInt(),
    val cpiCurrencyFontSizeSp: Float = 14f,
    val loiFontSizeSp: Float = 14f,
    val loiIconVisibility: Boolean = true,
    val showRatingStars: Boolean = true,
    // The three toolbar settings style the SDK's survey WebView (FusionSurveyActivity).
    val webViewToolbarColor: Int = 0xFF000000.toInt(),
    val webViewToolbarTitleColor: Int = 0xFFFFFFFF.toInt(),
    val webViewToolbarTitle: String = ""
) {
    class Builder {
        private var config = FusionCardConfiguration()

        fun accentColor(value: Int) = apply { config = config.copy(accentColor = value) }
        fun textColor(value: Int) = apply { config = config.copy(textColor = value) }
        fun starColor(value: Int) = apply { config = config.copy(starColor = value) }
        fun inactiveStarColor(value: Int) = apply { config = config.copy(inactiveStarColor = value) }
        fun cardBackgroundColor(value: Int) = apply { config = config.copy(cardBackgroundColor = value) }
        fun cardCornerRadiusDp(value: Float) = apply { config = config.copy(cardCornerRadiusDp = value) }
        fun cardElevationDp(value: Float) = apply { config = config.copy(cardElevationDp = value) }
        fun cpiAmountFontSizeSp(value: Float) = apply { config = config.copy(cpiAmountFontSizeSp = value) }
        fun cpiCurrencyColor(value: Int) = apply { config = config.copy(cpiCurrencyColor = value) }
        fun cpiCurrencyFontSizeSp(value: Float) = apply { config = config.copy(cpiCurrencyFontSizeSp = value) }
        fun loiFontSizeSp(value: Float) = apply { config = config.copy(loiFontSizeSp = value) }
        fun loiIconVisibility(value: Boolean) = apply { config = config.copy(loiIconVisibility = value) }
        fun showRatingStars(value: Boolean) = apply { config = config.copy(showRatingStars = value) }
        fun webViewToolbarColor(value: Int) = apply { config = config.copy(webViewToolbarColor = value) }
        fun webViewToolbarTitleColor(value: Int) = apply { config = config.copy(webViewToolbarTitleColor = value) }
        fun webViewToolbarTitle(value: String) = apply { config = config.copy(webViewToolbarTitle = value) }

        fun build() = config
    }
}
