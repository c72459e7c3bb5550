/*
 * Keeps a single activity in a static field, set by init.
 */
package cn.miverix.mlecture.shapes;

import android.app.Activity;

public class ActivityHelper {

    private static Activity activity;

    public static void init(Activity activity) {
        ActivityHelper.activity = activity;
    }
}
