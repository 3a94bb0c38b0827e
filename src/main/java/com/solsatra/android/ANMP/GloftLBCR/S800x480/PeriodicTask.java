/*
 * Drives background server work from the frame loop, one tick per call. A phase machine goes 0 → 1
 * → 2: it waits for the game to be ready, starts the initial feed load through Session, and then
 * hands that feed's tables to TableConfig once. Alongside it, refresh responses go to TableConfig,
 * and a Session refresh is sent once one is pending, either because Session reports state 0 or
 * because 30 minutes have passed since the last send. Device info goes out once after startup and
 * once after each requestDeviceInfoRefresh. All state is static, so it is shared across the
 * process and carries over between calls.
 */
package com.solsatra.android.ANMP.GloftLBCR.S800x480;

import com.solsatra.android.wrapper.DeviceUtils;
import com.solsatra.android2d.notification.NotificationBase;

public final class PeriodicTask {

    /**
     * Only moves forward: 0 becomes 1 on the first tick, 1 becomes 2 when the feed load starts,
     * and 2 is never left.
     */
    private static int phase = 0;
    private static int elapsedTicks = 0;
    private static long lastCheckTime = 0L;
    private static boolean initialFeedSent = false;
    private static boolean checkPending = false;
    private static boolean deviceInfoPending = true;

    /**
     * Adds GLLib.frameTime to elapsedTicks, then runs the refresh, feed and device-info steps.
     * Flags keep the feed load and the device-info send from repeating.
     */
    static void tick() {
        // CrmActionManager is advanced by the same GLLib.frameTime step, so both track the same
        // frame time.
        elapsedTicks += GLLib.frameTime;
        CrmActionManager.getInstance().update(GLLib.frameTime);
        
        int status = Session.getInstance().getRefreshState();
        // This only marks a refresh as wanted. The send below waits until the cloud client is
        // ready, the profile is initialized and phase is at least 2, so the flag can stay set for
        // many ticks.
        if (status == 0) {
            checkPending = true;
        }
        if (status == 1) {
            // A response is applied only when the error code is 0; a null response is skipped.
            if (Session.getErrorCode() == 0) {
                BillingRequest request = Session.getInstance().getResponse();
                if (request != null)
                    TableConfig.loadTables(request);
            } else {
                new StringBuffer("Refresh config get error:").append(Session.getInstance().getErrorCode()).toString();
            }
        }
        
        // Force a new check every 30 minutes
        if (GLLib.getCurrentTime() - lastCheckTime > 1800000L)
            checkPending = true;
        switch (phase) {
            case 0:
                // Phase 0 waits one tick, so the feed load can start on the second call at the
                // earliest.
                phase = 1;
                break;

            case 1:
                // Clearing checkPending keeps the refresh block below from firing on the same tick
                // that phase reaches 2. The ProfileManager instance is fetched and then reset
                // before the load starts.
                if (GameState.initialFeedRequested || GameState.isGameReady()) {
                    checkPending = false;
                    ProfileManager.getInstance();
                    ProfileManager.resetInstance();
                    // GameState.getLanguage must not return null here, because toLowerCase is
                    // called on it.
                    String lang = GameState.getLanguage().toLowerCase();
                    Session.getInstance().loadFeed("mylittlecity_anti_cheat", "/InitialFeed.bin", lang);
                    phase = 2;
                }
                break;

            case 2:
                // initialFeedSent makes the tables load once. A null response leaves the flag
                // false, so the next tick tries again.
                if (Session.getInstance().isFeedReady() && !initialFeedSent) {
                    BillingRequest request = Session.getInstance().getResponse();
                    if (request != null) {
                        TableConfig.loadTables(request);
                        initialFeedSent = true;
                    }
                }
                break;
        }
        if (CloudClient.isReady() && checkPending && ProfileManager.getInstance().isInitialized() && phase >= 2) {
            // lastCheckTime is stamped only when a refresh is actually sent, so the 30-minute test
            // counts from the last send, not from when the refresh became pending.
            lastCheckTime = GLLib.getCurrentTime();
            checkPending = false;
            Session.getInstance().refresh(2);
        }
        if (CloudClient.isReady() && deviceInfoPending && GameState.isGameReady()) {
            final String lang = GameState.getLanguage();
            final String store_country = GloftLBCR.midlet.getAppProperty("microedition.locale.simcountry");
            String device_model = DeviceUtils.getDeviceName();
            String monetize_id = DeviceUtils.getDeviceId();
            // The SIM country wins. When it is null or empty, the locale country property is used,
            // and the chosen value goes both to sendDeviceInfo and to the saved profile.
            String locale = (store_country == null || store_country.equals("")) ? GloftLBCR.midlet.getAppProperty("microedition.locale.country") : store_country;
            CloudClient.sendDeviceInfo(lang.toLowerCase(), monetize_id, locale, device_model, "hestiaSetDeviceInfo");
            // The profile is saved only if it is initialized at this moment. deviceInfoPending is
            // cleared either way, so a skipped save is not retried until requestDeviceInfoRefresh
            // is called.
            if (ProfileManager.getInstance().isInitialized()) {
                BillingRequest depositRequest = new BillingRequest();
                depositRequest.put("language", lang.toLowerCase());
                depositRequest.put("country", locale);
                ProfileManager.getInstance().saveProfile(depositRequest);
            }
            NotificationBase.setLanguage(lang);
            deviceInfoPending = false;
        }
    }

    /**
     * The next tick where both the cloud client and the game are ready sends device info again.
     */
    static void requestDeviceInfoRefresh() {
        deviceInfoPending = true;
    }
}
