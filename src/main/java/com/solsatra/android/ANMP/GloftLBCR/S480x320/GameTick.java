/*
 * Runs remote config, profile sync and device-info reporting from the static update() method,
 * which adds GLLib.frameDelta to a counter and ticks the popup manager on every call. A state
 * field moves from 0 to 1 on the first call. In step 1 it waits for GameState, resets the profile
 * and requests the feed; in step 2 it applies the feed config once. Apart from that, syncNeeded
 * collects triggers that fire refresh(2), and device info is sent once until
 * resetDeviceInfoPending re-arms it.
 */
package com.solsatra.android.ANMP.GloftLBCR.S480x320;

import com.solsatra.android.wrapper.DeviceInfo;
import com.solsatra.android2d.notification.NotificationBase;

/**
 * Per-frame update of the remote config feed, profile sync and device info reporting.
 */
public final class GameTick
{
  /**
   * Only 0, 1 and 2 are ever assigned; any other value falls into the empty default case.
   */
  private static int                   state;
  private static int                   elapsedTicks;
  private static long                  lastSyncTime;
  /**
   * Set only after a non-null feed config has been applied, so a null config is tried again on the
   * next frame.
   */
  private static boolean               feedLoaded;
  private static boolean               syncNeeded;
  private static boolean               deviceInfoPending;

	static {
		GameTick.state = 0;
		GameTick.elapsedTicks = 0;
		GameTick.lastSyncTime = 0L;
		GameTick.feedLoaded = false;
		GameTick.syncNeeded = false;
		GameTick.deviceInfoPending = true;
	}

  static void update() {
    elapsedTicks += GLLib.frameDelta;
    CrmPopupManager.getInstance().tick(GLLib.frameDelta);

    int refreshState = RemoteConfigManager.getInstance().getRefreshState();
    // Refresh state 0 requests a sync. Refresh state 1 with error code 0 applies the refreshed
    // config again.
    if (refreshState == 0) {
      syncNeeded = true;
    }
    if (refreshState == 1) {
      if (RemoteConfigManager.getErrorCode() == 0) {
        JsonObject config = RemoteConfigManager.getInstance().getConfig();
        if (config != null) {
           BuildingConfigLoader.loadConfig(config);
        }
      } else {
        StringBuffer sb = new StringBuffer("Refresh config get error:");
        RemoteConfigManager.getInstance();
        sb.append(RemoteConfigManager.getErrorCode()).toString();
      }
    }

    // resync every 30 minutes
    if (GLLib.getCurrentTime() - lastSyncTime > 1800000L) {
      syncNeeded = true;
    }

    switch (state) {
      case 0:
        state = 1;
        break;

      case 1:
        // Proceeds when either GameState.ready or isActive() is true, and waits only while both
        // are false.
        if ( (!GameState.ready) && (!GameState.isActive()))
          break;
        // Clears any trigger raised earlier, because a refresh cannot run until state reaches 2.
        syncNeeded = false;
        ProfileManager.getInstance();
        ProfileManager.reset();

        String locale = GloftLBCR.localization.getLanguageCode(GameState.localeKey).toLowerCase();
        RemoteConfigManager.getInstance().requestFeed("mylittlecity_anti_cheat", "/InitialFeed.bin", locale);
        state = 2;
        break;

      case 2:
        if ((RemoteConfigManager.getInstance().isFeedLoaded()) && (!feedLoaded)) {
          JsonObject config = RemoteConfigManager.getInstance().getConfig();
          if (config != null) {
            BuildingConfigLoader.loadConfig(config);
            feedLoaded = true;
          }
        }
        break;

      default:
        break;
    }


    // Fires once per trigger: lastSyncTime restarts the 30-minute window and syncNeeded is
    // cleared.
    if ((DeviceInfoSender.isReady()) && (syncNeeded) && (ProfileManager.getInstance().isLoaded()) && (state >= 2)) {
      lastSyncTime = GLLib.getCurrentTime();
      syncNeeded = false;
      RemoteConfigManager.getInstance().refresh(2);
    }

    if ((DeviceInfoSender.isReady()) && (deviceInfoPending) && (GameState.isActive())) {
      String locale = GloftLBCR.localization.getLanguageCode(GameState.localeKey);
      String country = GloftLBCR.appProperties.getProperty("microedition.locale.simcountry");
      String deviceName = DeviceInfo.getDeviceName();
      String deviceId = DeviceInfo.getDeviceId();
      // Falls back to the general country property when the SIM country is null or empty.
      if ((country == null) || (country.equals(""))) {
        country = GloftLBCR.appProperties.getProperty("microedition.locale.country");
      }
      DeviceInfoSender.sendDeviceInfo(locale.toLowerCase(), deviceId, country, deviceName, "hestiaSetDeviceInfo");
      // If the profile is not loaded yet, this update is skipped rather than deferred, because the
      // pending flag below is cleared either way.
      if (ProfileManager.getInstance().isLoaded()) {
        JsonObject info = new JsonObject();
        info.put("language", locale.toLowerCase());
        info.put("country", country);
        ProfileManager.getInstance().requestUpdate(info);
      }
      NotificationBase.setLocale(locale);
      deviceInfoPending = false;
    }
  }

	static void resetDeviceInfoPending() {
		deviceInfoPending = true;
	}
}
