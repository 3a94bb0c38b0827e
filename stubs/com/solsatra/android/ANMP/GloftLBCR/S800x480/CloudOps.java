// Stand-in for the cloud service SDK's request ids, which this project does not ship: the id an
// answer is handed on with tells which kind of request it answers.
package com.solsatra.android.ANMP.GloftLBCR.S800x480;

public final class CloudOps
{
    public static final int requestGetProfile = 1;
    public static final int requestSetProfile = 2;
    public static final int requestDeleteProfile = 3;
    public static final int requestSetDeviceInfo = 4;

    private CloudOps()
    {
    }
}
