/*
 * Keeps a product's raw JSON and its productId; the other fields are read but discarded.
 */
package com.solsatra.android2d.iap.billing2;

import org.json.JSONException;
import org.json.JSONObject;

public final class SkuDetails
{
  private String json;
  String productId;

  public SkuDetails(String itemType, String jsonSkuDetails)
    throws JSONException
  {
    this.json = jsonSkuDetails;
    // Malformed JSON throws JSONException from the constructor, while a missing productId becomes
    // an empty string.
    JSONObject o = new JSONObject(this.json);
    this.productId = o.optString("productId");
    o.optString("type");
    o.optString("price");
    o.optString("title");
    o.optString("description");
  }

  public final String toString()
  {
    return "SkuDetails:" + this.json;
  }
}
