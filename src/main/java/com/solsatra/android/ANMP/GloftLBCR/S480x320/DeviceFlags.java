/*
 * Exposes whether the configuration reports more than one display.
 */
package com.solsatra.android.ANMP.GloftLBCR.S480x320;

interface DeviceFlags
{

    static final boolean multiDisplay = GameConfig.displayCount > 1;
}
