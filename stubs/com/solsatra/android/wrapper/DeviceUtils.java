// Stand-in for the wrapper library's device helper, which this project does not ship. Its two
// members are the same as DeviceInfo's.
package com.solsatra.android.wrapper;

public class DeviceUtils
{
    public static String getDeviceName()
    {
        return DeviceInfo.getDeviceName();
    }

    public static String getDeviceId()
    {
        return DeviceInfo.getDeviceId();
    }
}
