/*
 * Parses one purchase item from a JSON object. It checks the required keys item, quantity and
 * replaced_quantity, collects the category strings, and builds one ApPair per billing method,
 * loading its primary list from "price" and its secondary list from "replaced_price". Results go
 * into categories and prices.items, and the return code reports a missing required key or no
 * billing methods.
 */
package com.solsatra.android.ANMP.GloftLBCR.S480x320;

import java.util.Vector;

public final class PurchaseItem {
  private int categoryCount;
  private Vector categories = new Vector();
  private ItemList prices = new ItemList();

  // Returns 0, or -2147483646 when a required entry is missing.
  public final int parseItem(JsonObject object) {
    int ret = 0;

    if ((object.opt("item")) == null) {
      ret = -2147483646;
    } else if ((object.opt("quantity")) == null) {
      ret = -2147483646;
    } else {
      try {
        object.getInt("quantity");
      } catch (Exception e) {
      }

      if ((object.opt("replaced_quantity")) == null) {
        ret = -2147483646;
      } else {
        try {
          object.getInt("replaced_quantity");
        } catch (Exception e) {
        }

        Object tempArray = null;

        tempArray = object.opt("category");
        if (tempArray != null) {
          // Categories are taken only when the value is an array, with each element cast to
          // String; categories is not cleared here, so parsing again appends.
          if (tempArray.getClass().isArray()) {
            Object[] buffer = (Object[]) tempArray;
            categoryCount = buffer.length;
            for (int i = 0; i < categoryCount; i++) {
              categories.addElement((String) buffer[i]);
            }
          }
        }
        tempArray = object.opt("billing_methods");
        if (tempArray != null) {
          if (tempArray.getClass().isArray()) {
            JsonObject[] buffer2 = null;
            Object[] buffer = (Object[]) tempArray;
            buffer2 = new JsonObject[buffer.length];
            for (int i = 0; i < buffer.length; i++) {
              buffer2[i] = (JsonObject) buffer[i];
            }
            ApPair newPair = null;
            // Billing methods are replaced on each parse that finds a billing_methods array.
            prices.items.removeAllElements();
            for (int i = 0; i < buffer2.length; i++) {
              newPair = new ApPair();
              // A missing type, name or price clears the pair's buffers, but the pair is still
              // added.
              if ((buffer2[i].opt("type")) == null) {
                newPair.clearBuffers();
              }

              if ((buffer2[i].opt("name")) == null) {
                newPair.clearBuffers();
              }

              Object priceTemp = buffer2[i].opt("price");
              if (priceTemp != null) {
                if (priceTemp.getClass().isArray()) {
                  JsonObject[] priceBuff = null;
                  Object[] priceTemp2 = (Object[]) priceTemp;

                  priceBuff = new JsonObject[priceTemp2.length];
                  for (int j = 0; j < priceBuff.length; j++) {
                    priceBuff[j] = (JsonObject) priceTemp2[j];
                  }
                  newPair.primary.load(priceBuff);
                }
              } else {
                newPair.clearBuffers();
              }
              // The replaced price is loaded only when the primary price list received at least
              // one entry.
              if (newPair.primary.entries.size() > 0) {
                priceTemp = buffer2[i].opt("replaced_price");
                if (priceTemp != null) {
                  if (priceTemp.getClass().isArray()) {
                    JsonObject[] priceBuff = null;
                    Object[] priceTemp2 = (Object[]) priceTemp;

                    priceBuff = new JsonObject[priceTemp2.length];
                    for (int j = 0; j < priceBuff.length; j++) {
                      priceBuff[j] = (JsonObject) priceTemp2[j];
                    }
                    newPair.secondary.load(priceBuff);
                  }
                }
              }
              prices.items.addElement(newPair);
            }
          }
          // An error is returned when prices.items ends up empty.
          if (prices.items.size() <= 0) {
            ret = -2147483646;
          }
        }
      }
    }
    return ret;
  }

}
