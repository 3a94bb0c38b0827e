/*
 * Final subclass of PushNotificationBase that adds no members of its own.
 */
package com.solsatra.android2d.notification;

import com.solsatra.android.ANMP.GloftLBCR.PushNotification.PushNotificationBase;

public final class NotificationBase extends PushNotificationBase {}
