// Stand-in for the wrapper library's static configuration, which this project does not ship.
// The launch activity (Start) writes these before the runtime starts; the host may read them.
package com.solsatra.android.wrapper;

public class WrapperConfig
{
    // screen
    public static String screenOrientation;
    public static boolean fullScreen;
    public static boolean showStatusBar;
    public static boolean showNavigationBar;
    public static boolean allowRotation;
    public static boolean singleAxisAutoAlign;
    public static boolean multipleAxisAutoAlign;
    public static boolean kitKatOrLater;

    // input and output
    public static boolean useAlternateKeys;
    public static boolean soundEnabled;
    public static boolean vibrationEnabled;

    // logging and services
    public static boolean debugLogs;
    public static boolean verboseLogs;
    public static boolean trackingEnabled;
    public static boolean crashReporting;
    public static boolean analyticsEnabled;
    public static boolean adsEnabled;
    public static boolean pushEnabled;
    public static boolean useTestServer;
    public static boolean useOfflineMode;
    public static boolean useCloudSave;
    public static boolean useDemoMode;

    // identity of the build
    public static String distributionCode;
    public static String gameCode;
    public static String gameCodeAlt;
    public static String gameVersion;
    public static String extraParams;
    public static int buildType;
    public static int startMode;

    // launch
    public static boolean restartRequired;
    public static String launchArgs;
    public static String launchReferrer;
    public static boolean launchHandled;
}
