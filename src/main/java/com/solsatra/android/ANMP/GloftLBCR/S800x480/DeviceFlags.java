/*
 * highDetail is true when Screen.maxRetries exceeds one, read once when the interface initializes.
 */
package com.solsatra.android.ANMP.GloftLBCR.S800x480;

interface DeviceFlags
{
    public static final boolean highDetail = Screen.maxRetries > 1;
}
