/*
 * Parses the prices array of a JSON node into a list of BillingItem objects, clearing any earlier
 * list first.
 */
package com.solsatra.android.ANMP.GloftLBCR.S320x240;

import java.util.Vector;

public final class PriceList2
{
    private Vector items = new Vector();

    public final int parseItems(JsonNode prices)
    {
        int iReturnCode = 0;
        this.items.removeAllElements();   // clear the list before adding
        Object val = prices.get("prices");
        // Only a missing prices key returns the negative code. If getNodeArray throws, the list
        // stays empty and 0 is returned.
        if (val == null)
            iReturnCode = -2147483646;
        else
        {
            // get all the prices from the prices array
            JsonNode[] thePrices = null;
            try {
                thePrices = prices.getNodeArray("prices");
            } catch (Exception e) {}
            if (thePrices != null)
            {
                for (int iIndex = 0; iIndex < thePrices.length; iIndex++)
                {
                    BillingItem item = new BillingItem();
                    // Every element is added, whatever parseItem returns.
                    item.parseItem(thePrices[iIndex]);
                    this.items.addElement(item);
                }
            }
        }
        return iReturnCode;
    }
}
