// Stand-in for the survey card SDK's survey screen (the SDK is not served by any registry): a plain
// WebView on a chosen survey's entry link, under the toolbar the app configured, laid out edge to
// edge by the SDK's own ui.EdgeToEdgeHelper.
package com.fennoren.fusionsdkandroid

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.ViewGroup
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.LinearLayout
import android.widget.Toolbar
import com.fennoren.fusionsdkandroid.ui.EdgeToEdgeHelper
import com.fennoren.fusionsdkandroid.ui.FusionCardConfiguration

class FusionSurveyActivity : Activity() {
    companion object {
        private const val EXTRA_LINK = "entry_link"
        private const val EXTRA_TITLE = "toolbar_title"
        private const val EXTRA_COLOR = "toolbar_color"
        private const val EXTRA_TITLE_COLOR = "toolbar_title_color"

        fun intent(context: Context, entryLink: String, config: FusionCardConfiguration): Intent =
            Intent(context, FusionSurveyActivity::class.java)
                .putExtra(EXTRA_LINK, entryLink)
                .putExtra(EXTRA_TITLE, config.webViewToolbarTitle)
                .putExtra(EXTRA_COLOR, config.webViewToolbarColor)
                .putExtra(EXTRA_TITLE_COLOR, config.webViewToolbarTitleColor)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val toolbar = Toolbar(this).apply {
            title = intent.getStringExtra(EXTRA_TITLE)
            setTitleTextColor(intent.getIntExtra(EXTRA_TITLE_COLOR, 0))
        }
        val web = WebView(this).apply {
            settings.javaScriptEnabled = true
            webViewClient = WebViewClient() // the survey's pages open here, not in a browser
            loadUrl(intent.getStringExtra(EXTRA_LINK)!!)
        }
        val root = LinearLayout(this).apply {
            orientation = LinearLayout.VERTICAL
            setBackgroundColor(intent.getIntExtra(EXTRA_COLOR, 0)) // the toolbar's colour, also behind the system bars
            addView(toolbar)
            addView(web, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f))
        }
        setContentView(root)
        EdgeToEdgeHelper.setup(this, root)
    }
}
