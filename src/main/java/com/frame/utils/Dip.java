/*
 * Converts dp to pixels.
 */
package com.frame.utils;

import android.content.Context;

public class Dip {

    //dp转px
    public static int dip2px(Context context, double dpValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 rounds to the nearest pixel: 1.5dp at density 3 gives 4.5 + 0.5 = 5px.
        return (int) (dpValue * scale + 0.5f);
    }
}
