// Stand-in for the wrapper library's launcher, which downloads extra game data before the game
// starts; this project does not ship it. That step is not needed here: the constructor and
// collectDeviceInfo only store what they are given and do nothing else.
package com.solsatra.android.wrapper;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.view.Display;

public class GameLauncher
{
    /** The game's fixed screen size; the runtime host reads it too. */
    public static int screenWidth = 800;
    public static int screenHeight = 480;
    public static String gameName;
    public static boolean launchEnabled;

    /** Last values given to collectDeviceInfo. */
    public static PackageManager packageManager;
    public static Display display;

    public final Activity activity;
    public final float factor;
    public final String[] firstList;
    public final String[] secondList;
    public final String packageName;

    /** The meaning of factor and the two lists is not visible from the caller; they are kept as given. */
    public GameLauncher(Activity activity, float factor, String[] firstList, String[] secondList,
                        String packageName)
    {
        this.activity = activity;
        this.factor = factor;
        this.firstList = firstList;
        this.secondList = secondList;
        this.packageName = packageName;
    }

    public static void collectDeviceInfo(PackageManager manager, Display screen)
    {
        packageManager = manager;
        display = screen;
    }
}
