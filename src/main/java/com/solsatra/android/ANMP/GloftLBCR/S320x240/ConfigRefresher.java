/*
 * Runs the remote-config work from a per-frame tick. It steps once through a start-up sequence
 * that requests the feed and loads the first feed into the store tables. After that it schedules a
 * refresh every 30 minutes, or whenever the config manager reports status 0. It also sends locale
 * and device details once the screen assets and the network are ready. All state lives in static
 * fields, so there is one sequence per process, and requestLocaleUpdate re-arms the locale send
 * for a later tick.
 */
package com.solsatra.android.ANMP.GloftLBCR.S320x240;

import com.solsatra.android.wrapper.DeviceInfo;
import com.solsatra.android2d.notification.NotificationBase;

/** Per-frame update that loads the remote config feed, refreshes it periodically and sends the device locale info. */
public final class ConfigRefresher {
    /**
     * Start-up step: 0 on the first tick, 1 while waiting for assets or network, and 2 once the
     * feed has been requested; periodic refreshes wait until it reaches 2.
     */
    private static int initStep = 0;
    private static int elapsedTicks = 0;
    private static long lastRefreshTime = 0L;
    private static boolean feedLoaded = false;
    private static boolean refreshPending = false;
    /**
     * True means the locale details still have to be sent, so the first ready tick sends them and
     * the send sets it false.
     */
    private static boolean localeSent = true;

    static void tick() {
        elapsedTicks += GLLib.frameDelta;

        CrmActionManager.getInstance().update(GLLib.frameDelta);
        int stat = ConfigManager.getInstance().getStatus();
        // Status 0 asks for a refresh; status 1 with no error loads the delivered feed into the
        // store tables on each tick that status is seen.
        if (stat == 0) {
            refreshPending = true;
        }
        if (stat == 1) {
            if (ConfigManager.getErrorCode() == 0) {
                JsonNode configRoot = ConfigManager.getInstance().getFeed();
                if (configRoot != null) {
                    StoreConfigLoader.loadTables(configRoot);
                }
            } else {
                new StringBuffer("Refresh config get error:").append(ConfigManager.getInstance().getErrorCode()).toString();
            }
        }
        // refresh again after 30 minutes
        if (GLLib.currentTimeMillis() - lastRefreshTime > 30 * 60 * 1000L) {
            refreshPending = true;
        }
        switch (initStep) {
            case 0:
                initStep = 1;
                break;
            case 1:
                // Waits only while neither assets nor network is ready; either one being ready
                // lets the request go out.
                if ((!GameState.assetsReady && !GameState.isNetworkReady())) {
                    break;
                }

                refreshPending =false;
                ProfileSync.getInstance();
                ProfileSync.resetInstance();
                String localeForRequest = GloftLBCR.localeResolver.resolveLocale(GameState.languageIndex).toLowerCase();
                ConfigManager.getInstance().requestFeed("mylittlecity_anti_cheat", "/InitialFeed.bin", localeForRequest);
                initStep = 2;
                break;
            case 2:
                // feedLoaded limits this branch to a single load; later feeds arrive through the
                // status 1 branch above.
                if (ConfigManager.getInstance().hasFeed() && !feedLoaded) {
                    JsonNode rootFeed = ConfigManager.getInstance().getFeed();
                    if (rootFeed != null) {
                        StoreConfigLoader.loadTables(rootFeed);
                        feedLoaded = true;
                    }
                }
                break;
        }
        // A refresh is scheduled only when all four conditions hold; otherwise refreshPending
        // stays set and is tried again on later ticks.
        if ((!ScreenAssets.isReady() || !refreshPending || !ProfileSync.getInstance().isInitialized() || initStep < 2)) {
        } else {
            lastRefreshTime = GLLib.currentTimeMillis();
            refreshPending = false;
            ConfigManager.getInstance().scheduleRefresh(2);
        }
        if (ScreenAssets.isReady() && localeSent && GameState.isNetworkReady()) {
            String localeCode = GloftLBCR.localeResolver.resolveLocale(GameState.languageIndex);
            String country = GloftLBCR.deviceInfo.getSystemProperty("microedition.locale.simcountry");
            String manufacturer = DeviceInfo.getDeviceName();
            String deviceMod = DeviceInfo.getDeviceVersion();
            if (country == null || country.equals("")) {
                country = GloftLBCR.deviceInfo.getSystemProperty("microedition.locale.country");
            }
            ScreenAssets.sendDeviceInfo(localeCode.toLowerCase(), deviceMod, country, manufacturer, "hestiaSetDeviceInfo");
            // With no initialized profile the profile update is skipped, and because localeSent is
            // cleared below it is not retried until requestLocaleUpdate is called.
            if (ProfileSync.getInstance().isInitialized()) {
                JsonNode profileJson = new JsonNode();
                profileJson.put("language", localeCode.toLowerCase());
                profileJson.put("country", country);
                ProfileSync.getInstance().updateProfileAsync(profileJson);
            }
            NotificationBase.onLocaleChanged(localeCode);
            localeSent = false;
        }
    }

    static void requestLocaleUpdate() {
        localeSent = true;
    }
}
