package com.belrolio.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Paint;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.BackgroundColorSpan;
import android.text.style.TextAppearanceSpan;
import android.text.style.URLSpan;
import android.widget.TextView;

import androidx.core.text.HtmlCompat;

import com.belrolio.R;

import java.util.Locale;

public class TextViewUtil {
    private TextViewUtil() { }

    public static void addStrikethroughProperty(TextView textView) {
        textView.setPaintFlags(textView.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
    }

    /**
     * Server texts may carry simple HTML such as bold or line breaks. Null shows an empty text.
     */
    public static void setTextHtml(String htmlStr, TextView textView) {
        if (htmlStr == null) {
            textView.setText("");
            return;
        }
        textView.setText(HtmlCompat.fromHtml(htmlStr, HtmlCompat.FROM_HTML_MODE_LEGACY));
    }

    /**
     * Turns the terms-of-service and privacy-policy labels inside the text into links to their
     * pages. A label that does not occur in the text stays plain.
     */
    public static void formatForHyperLink(TextView textView, Activity activity) {
        SpannableString spannable = new SpannableString(textView.getText());

        addLink(spannable, LocStringUtil.getLocString(R.string.help_terms, activity),
                activity.getString(R.string.info_terms_url));
        addLink(spannable, LocStringUtil.getLocString(R.string.help_privacy, activity),
                activity.getString(R.string.info_privacy_url));

        textView.setText(spannable);
        textView.setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * Marks the first case-insensitive match of query in the HTML-rendered text with the colour
     * colorId as background. Returns null when there is nothing to mark, so the caller can fall
     * back to the plain text. For example "sur" in "Daily Survey" marks "Sur".
     */
    public static Spannable createHighlightedText(int colorId, String text, String query, Context context) {
        if (text == null || query == null || query.isEmpty()) {
            return null;
        }

        Spanned rendered = HtmlCompat.fromHtml(text, HtmlCompat.FROM_HTML_MODE_LEGACY);
        int start = findIgnoreCase(rendered.toString(), query);
        if (start < 0) {
            return null;
        }

        SpannableString spannable = new SpannableString(rendered);
        int color = ResourceUtil.getColor1(colorId, context);
        spannable.setSpan(new BackgroundColorSpan(color), start, start + query.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannable;
    }

    /**
     * Applies the text appearance styleId to the first occurrence of styledSubstring. Returns null
     * when either text is missing or the substring does not occur.
     */
    public static Spannable createStyledText(String fullText, String styledSubstring, int styleId, Context context) {
        if (fullText == null || styledSubstring == null || styledSubstring.isEmpty()) {
            return null;
        }

        int start = fullText.indexOf(styledSubstring);
        if (start < 0) {
            return null;
        }

        SpannableString spannable = new SpannableString(fullText);
        spannable.setSpan(new TextAppearanceSpan(context, styleId), start, start + styledSubstring.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannable;
    }

    private static void addLink(SpannableString spannable, String label, String url) {
        int start = findIgnoreCase(spannable.toString(), label);
        if (start >= 0) {
            spannable.setSpan(new URLSpan(url), start, start + label.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
    }

    private static int findIgnoreCase(String text, String part) {
        if (part == null || part.isEmpty()) {
            return -1;
        }
        return text.toLowerCase(Locale.ROOT).indexOf(part.toLowerCase(Locale.ROOT));
    }
}
