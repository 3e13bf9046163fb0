package com.lanlator.restaurant.richfile.handle;

import android.os.Build;
import android.text.Html;
import android.text.Spanned;

/**
 * HTML to styled text for the rich editor, over android.text.Html.
 */
public class CustomHtml {

    /**
     * flags are Html.FROM_HTML_* (used from Android 7); imageGetter supplies the pictures of
     * img tags; tagHandler may be null.
     */
    @SuppressWarnings("deprecation")
    public static Spanned fromHtml(String source, int flags, Html.ImageGetter imageGetter, Html.TagHandler tagHandler) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return Html.fromHtml(source, flags, imageGetter, tagHandler);
        }
        return Html.fromHtml(source, imageGetter, tagHandler);
    }
}
