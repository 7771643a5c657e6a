package com.brinovel.libuser;

import android.content.Context;

/**
 * Size conversions for views built in code.
 */
public class TinCommonUtils {

    public static int dp2px(Context context, int dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
