package com.gartalia.vrlauncher.view.gridpasswordview;

import android.content.Context;

/** Size helper of the password grid. */
public class Util {

    /** dp to whole pixels, rounded to nearest. */
    public static int dp2px(Context context, int dp) {
        // Adding 0.5 rounds: at density 1.33, 44 dp is 58.52 and becomes 59 px.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
