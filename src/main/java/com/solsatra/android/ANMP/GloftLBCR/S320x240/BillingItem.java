/*
 * Validates one JSON price entry and loads its categories and billing methods into this object.
 * parseItem checks the keys item, quantity and replaced_quantity in turn and stops at the first
 * one that is missing. It then appends the category strings and rebuilds billingMethods as one
 * DoubleList per billing method. Each DoubleList holds its price array in primaryList and its
 * replaced_price array in secondaryList. The result is either 0 or one fixed negative code,
 * returned to the caller.
 */
package com.solsatra.android.ANMP.GloftLBCR.S320x240;

import java.util.Vector;

public final class BillingItem
{
    /**
     * Length of the last category array read; categories can hold more strings than this after
     * more than one parse on the same instance.
     */
    private int categoryCount;
    private Vector categories = new Vector();
    private ItemList billingMethods = new ItemList();

    /**
     * Returns 0 on success. A missing item, quantity or replaced_quantity key returns the same
     * negative code, and so does a billing_methods key that leaves no methods in the list. An
     * absent billing_methods key is not an error.
     */
    public final int parseItem(JsonNode node)
    {
        int iRc = 0;
        // now read in the values from JSON
        Object val;

        // item
        if ((val = node.get("item")) == null)
            iRc = -2147483646;
        else
        {
            // quantity
            if ((val = node.get("quantity")) == null)
                iRc = -2147483646;
            else
            {
                try {
                    node.getInt("quantity");
                } catch (Exception e) {}

                // replaced_quantity
                if ((val = node.get("replaced_quantity")) == null)
                    iRc = -2147483646;
                else
                {
                    try {
                        node.getInt("replaced_quantity");
                    } catch (Exception e) {}

                    // category
                    val = node.get("category");  // this is an array
                    // category is optional and a non-array value is skipped. Strings are appended,
                    // not replaced, so parsing twice on one instance repeats them. An element that
                    // is not a String throws ClassCastException out of this method.
                    if (val != null && val.getClass().isArray())
                    {
                        Object[] valArray = (Object[])val;  // this is an array of strings
                        categoryCount = valArray.length;
                        for (int i = 0; i < categoryCount; i++)
                            categories.addElement(((String)valArray[i]));
                    }

                    // billing_methods
                    if ((val = node.get("billing_methods")) != null)
                    {
                        // Only an array value rebuilds the list; any other value leaves earlier
                        // methods in place for the size check below.
                        if (val.getClass().isArray())
                        {
                            Object[] valArray = (Object[])val;
                            JsonNode[] theBillingMethods = new JsonNode[valArray.length];
                            for (int i = 0; i < theBillingMethods.length; i++)
                                theBillingMethods[i] = (JsonNode)valArray[i];

                            ItemList billing_methods = this.billingMethods;
                            billing_methods.items.removeAllElements();

                            for (int i = 0; i < theBillingMethods.length; i++)
                            {
                                // Each method gets its own DoubleList. A missing type, name or
                                // price calls reset() on it, yet the list is still added at the
                                // end of the loop.
                                DoubleList twolist = new DoubleList();
                                JsonNode billingMethod = theBillingMethods[i];

                                // type
                                if ((val = billingMethod.get("type")) == null)
                                    twolist.reset();

                                // name
                                if ((val = billingMethod.get("name")) == null)
                                    twolist.reset();

                                // price (INSIDE BILLING METHOD)
                                if ((val = billingMethod.get("price")) != null)
                                {
                                    if (val.getClass().isArray())
                                    {
                                        Object[] valArray1 = (Object[])val;
                                        JsonNode[] thePrices = new JsonNode[valArray1.length];
                                        for (int j = 0; j < valArray1.length; j++)
                                            thePrices[j] = (JsonNode)valArray1[j];
                                        twolist.primaryList.addPrices(thePrices);
                                    }
                                }
                                else
                                    twolist.reset();

                                // replaced_price is read only when price produced at least one
                                // entry, so a method without prices keeps an empty secondary list.
                                if (twolist.primaryList.entries.size() > 0)
                                {
                                    // replaced_price
                                    if ((val = billingMethod.get("replaced_price")) != null)
                                    {
                                        if (val.getClass().isArray())
                                        {
                                            Object[] valArray1 = (Object[])val;
                                            JsonNode[] thePrices = new JsonNode[valArray1.length];
                                            for (int j = 0; j < valArray1.length; j++)
                                                thePrices[j] = (JsonNode)valArray1[j];
                                            twolist.secondaryList.addPrices(thePrices);
                                        }
                                    }
                                }
                                billing_methods.items.addElement(twolist);
                            }
                        }

                        // Example: billing_methods set to an empty array clears the list, adds
                        // nothing and returns the negative code.
                        if (this.billingMethods.items.size() <= 0)
                            iRc = -2147483646;
                    }
                }
            }
        }

        return iRc;
    }
}
