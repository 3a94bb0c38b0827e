// Stand-in for the wrapper library's launch helper, which this project does not ship.
package com.solsatra.android.wrapper;

import android.app.Activity;

public class LaunchHelper
{
    /** The activity given to the last prepare call. */
    public static Activity activity;

    public static void prepare(Activity launching)
    {
        activity = launching;
    }
}
