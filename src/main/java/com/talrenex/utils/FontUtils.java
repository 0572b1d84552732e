package com.talrenex.utils;

import android.content.Context;
import android.widget.TextView;

import com.talrenex.font.textview.Typefaces;

/**
 * The Class FontUtils provides the basic fonts needed for the application
 */
public class FontUtils {

    /**
     * Sets the title font
     * 
     * @param txtHeader
     *            the text view which needs to set the font
     * @param ctx
     *            - Activity context
     */
    public static void setFontTitle(TextView txtHeader, Context ctx) {
        // Titles use Typefaces entry 1 and body text uses entry 2. The context is passed straight
        // to Typefaces.get.
        txtHeader.setTypeface(Typefaces.get(ctx, 1));
    }

    /**
     * Sets the text font
     * 
     * @param txtCommon
     *            the text view which needs to set the font
     * @param ctx
     *            - Activity context
     */
    public static void setFontText(TextView txtCommon, Context ctx) {
        txtCommon.setTypeface(Typefaces.get(ctx, 2));
    }

}
