/*
 * Builds SpannableStrings that color the first case-insensitive occurrence of a text inside a
 * title. The two Context overloads resolve the title and the app's colorPrimary, then delegate to
 * the three-argument method. That method finds the match in lowercased copies and sets a color
 * span over that range of the original title. With no match, or on an exception, the title comes
 * back uncolored.
 */
package com.dalnobex.event.utils;

import android.content.Context;
import android.support.annotation.ColorInt;
import android.support.annotation.StringRes;
import android.support.v4.content.ContextCompat;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;

import com.dalnobex.event.R;

/**
 * Colors the first case-insensitive match of a text inside another text.
 */

public class TextColorUtil {

    private static TextColorUtil ourInstance = new TextColorUtil();

    public static TextColorUtil getInstance() {
        return ourInstance;
    }

    private TextColorUtil() {
    }

    public SpannableString getSpanText(Context context, @StringRes int titleRes, String text) {
        // The title resource is formatted with text as its argument, so it needs a placeholder
        // such as %1$s for a match to exist.
        return getSpanText(context.getString(titleRes,text),
        text, ContextCompat.getColor(context, R.color.colorPrimary));
    }

    public SpannableString getSpanText(Context context, String title, String text) {
        return getSpanText(title,text, ContextCompat.getColor(context, R.color.colorPrimary));
    }

    public SpannableString getSpanText(String title, String text, @ColorInt int color) {
        SpannableString spanned;
        try {
            if (title.toLowerCase().contains(text.toLowerCase())) {
                // Indices found in the lowercased title are applied to the original; e.g. "Welcome
                // John" with "john" colors positions 8 to 12.
                int matchStart = title.toLowerCase().indexOf(text.toLowerCase());
                int matchEnd = text.length() + matchStart;
                spanned = new SpannableString(title);
                // With EXCLUSIVE_EXCLUSIVE, text later inserted at either edge of the span is not
                // colored.
                spanned.setSpan(new ForegroundColorSpan(color), matchStart,
                        matchEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                return spanned;
            }
        } catch (Exception e) {
            // e.g. a null text throws here and falls through to an uncolored title.
            e.printStackTrace();
        }
        return new SpannableString(title);
    }
}
