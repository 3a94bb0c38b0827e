/*
 * Keeps one lazily created instance that takes a purchase request as JSON text, stores the object
 * under its "iap" key, and signals through the return value whether that key was present.
 */
package com.solsatra.android.ANMP.GloftLBCR.S480x320;

public final class IapManager {

  private static IapManager instance = null;

  public static IapManager getInstance() {
    if (instance == null) {
      instance = new IapManager();
    }
    return instance;
  }

  private boolean requested = false;
  private JsonObject billingRequest = null;

  public final int requestPurchase(final String requestJson) {
    requested = true;
    JsonObject root = new JsonObject(requestJson);
    billingRequest = (JsonObject) root.get("iap");
    return billingRequest == null ? -2147483622 : 0;
  }

  public final void onPurchaseStatus(int status) {
  }
}
