/*
 * Collects device identifiers and descriptors for shop requests, and falls back when telephony
 * values cannot be read. All access goes through the context held by ResourceUtils, so that
 * context must be set first.
 */
package com.solsatra.android2d.iap.utils;

import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;

/**
 * The device values the shop servers are sent.
 */
public final class DeviceInfo {
    DeviceInfo() {
    }

    /** The telephony device id where the app may read it, else the Android id. */
    @SuppressWarnings("deprecation")
    public static String getDeviceId() {
        try {
            // Without permission, getDeviceId throws SecurityException, which is a
            // RuntimeException; that case and an empty id both fall back to the Android id.
            String id = telephony().getDeviceId();
            if (id != null && id.length() > 0) {
                return id;
            }
        } catch (RuntimeException notAllowed) {
        }
        return ResourceUtils.getDeviceId();
    }

    /** "HDIDFV": an id of this device for this app. */
    public static String getId(String kind) {
        // The result is a 64-character hex hash, so the raw ids never appear in it. The same kind,
        // device and package always give the same value.
        return ResourceUtils.SHA256(kind + ResourceUtils.getDeviceId() + ResourceUtils.getContext().getPackageName());
    }

    public static String getUserAgent() {
        String agent = System.getProperty("http.agent");
        // Empty when the system has no http.agent property.
        return agent == null ? "" : agent;
    }

    /** The phone number where the app may read it, else "". */
    @SuppressWarnings("deprecation")
    public static String getSubscriberNumber() {
        try {
            String number = telephony().getLine1Number();
            // A number the telephony service cannot supply becomes "", so callers never receive
            // null.
            return number == null ? "" : number;
        } catch (RuntimeException notAllowed) {
            return "";
        }
    }

    public static String getDeviceName() {
        return Build.MANUFACTURER;
    }

    public static String getDeviceModel() {
        return Build.MODEL;
    }

    private static TelephonyManager telephony() {
        return (TelephonyManager) ResourceUtils.getContext().getSystemService(Context.TELEPHONY_SERVICE);
    }
}
