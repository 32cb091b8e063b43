/*
 * Recolours a button between its enabled and disabled looks, with both colours looked up by
 * resource name through ResourceUtil.getColor2 for the given context.
 */
package com.belrolio.util;

import android.content.Context;
import android.content.res.ColorStateList;
import android.widget.Button;

import androidx.core.view.ViewCompat;

public class ButtonUtil {
    private ButtonUtil() { }

    /**
     * Changes only the look. Whether the button reacts to taps stays with the caller, which
     * toggles clickable itself.
     */
    public static void setButtonAppearance(Button button, boolean enabled, Context context) {
        int bgColor;
        int textColor;
        if (enabled) {
            bgColor = ResourceUtil.getColor2("state_enabled_bg", context);
            textColor = ResourceUtil.getColor2("state_enabled_text", context);
        } else {
            bgColor = ResourceUtil.getColor2("state_disabled_bg", context);
            textColor = ResourceUtil.getColor2("state_disabled_text", context);
        }

        // A tint list built from one colour uses it for every state, so pressed or focused states
        // keep the same shade; ViewCompat lets this work on older API levels too.
        ViewCompat.setBackgroundTintList(button, ColorStateList.valueOf(bgColor));
        button.setTextColor(textColor);
    }
}
