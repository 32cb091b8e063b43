package com.fennoren.fusionsdkandroid.ui

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import androidx.core.view.ViewCompat
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat

/**
 * Helper for edge-to-edge layout:
 *  - Content draws behind status & navigation bars (setDecorFitsSystemWindows=false)
 *  - Insets are applied to the activity's root ViewGroup as PADDING.
 */
object EdgeToEdgeHelper {

    /**
     * Enables edge-to-edge and wires up an inset listener on [rootLayout].
     */
    fun setup(activity: Activity, rootLayout: ViewGroup) {
        // Turning off decor fitting lets content extend under the bars, and the listener then pads
        // it back in.
        WindowCompat.setDecorFitsSystemWindows(activity.window, false)
        ViewCompat.setOnApplyWindowInsetsListener(rootLayout) { view, windowInsets ->
            applyWindowInsets(view, windowInsets)
        }
    }

    /**
     * Pads [view] by the current system-bar + IME insets and returns [windowInsets]
     * unchanged.
     */
    private fun applyWindowInsets(view: View, windowInsets: WindowInsetsCompat): WindowInsetsCompat {
        val systemBars = windowInsets.getInsets(WindowInsetsCompat.Type.systemBars())
        val ime        = windowInsets.getInsets(WindowInsetsCompat.Type.ime())

        // bottom padding accounts for keyboard or nav bar, whichever is taller
        val bottomInset = maxOf(systemBars.bottom, ime.bottom)

        // This replaces any padding the layout declared. The bottom takes the larger inset, since
        // the keyboard inset already covers the nav bar.
        view.setPadding(
            systemBars.left,
            systemBars.top,
            systemBars.right,
            bottomInset,
        )
        // Returning the insets unconsumed lets child views receive them as well.
        return windowInsets
    }
}
