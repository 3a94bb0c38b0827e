/*
 * Parses one store item from a BillingRequest. It requires the keys item, quantity and
 * replaced_quantity, copies any category strings, and builds one DataPair per billing method. Each
 * pair's price list is loaded into activeList and, when that list is not empty, its replaced
 * prices into pendingList. The result is 0, or -2147483646 for a missing required key or a
 * billing_methods value that yields no methods.
 */
package com.solsatra.android.ANMP.GloftLBCR.S800x480;

import java.util.Vector;

/** Describes a StoreItem. A StoreItem contains a ListHolder of BillingMethods, which in turn contain lists of prices.
 */
public final class StoreItem
{
    /**
     * parseItem appends to this list without clearing it, so calling it again on the same item
     * adds to the earlier categories.
     */
    private Vector categories;
    private ListHolder billingList;

    /**
     * Length of the last category array that was parsed.
     */
    private int categoryCount;

    public StoreItem()
    {
        categories = new Vector();
        billingList = new ListHolder();
        categoryCount = 0;
    }

    /**
     * Parses a BillingRequest
     * @return Error code if occured
     */
    public final int parseItem(BillingRequest pItem)
    {
        int ret = 0;

        // Returns before any state changes when a required key is missing.
        if (pItem.getValue("item") == null)
        {
            return -2147483646;
        }

        if (pItem.getValue("quantity") == null)
        {
            return -2147483646;
        }

        try
        {
            // The value is read and dropped, and a parse exception is ignored, so a non-numeric
            // quantity does not fail the item.
            pItem.getInt("quantity");
        }
        catch (Exception e)
        {
        }

        if (pItem.getValue("replaced_quantity") == null)
        {
            return -2147483646;
        }

        try
        {
            pItem.getInt("replaced_quantity");
        }
        catch (Exception e)
        {
        }

        Object pTempCat = pItem.getValue("category");
        if (pTempCat != null)
        {
            // A category value that is not an array is ignored; every element is cast to String,
            // so an element of another type throws ClassCastException.
            if (pTempCat.getClass().isArray())
            {
                Object[] pcategory = (Object[])pTempCat;

                categoryCount = pcategory.length;
                for (int i = 0; i < categoryCount; i++)
                {
                    categories.addElement((String)pcategory[i]);
                }
            }
        }

        Object pTempBillingMethod = pItem.getValue("billing_methods");
        if (pTempBillingMethod != null)
        {
            if (pTempBillingMethod.getClass().isArray())
            {
                Object[] patemp = (Object[])pTempBillingMethod;
                BillingRequest[] pListBilHolTemp = new BillingRequest[patemp.length];
                for (int i = 0; i < patemp.length; i++)
                {
                    pListBilHolTemp[i] = (BillingRequest)patemp[i];
                }

                // Cleared so the list holds only the methods from this call.
                billingList.items.removeAllElements();
                for (int i = 0; i < pListBilHolTemp.length; i++)
                {
                    DataPair pMethod = new DataPair();
                    BillingRequest pRequest = pListBilHolTemp[i];

                    // A method missing type, name or price is marked invalid but still added to
                    // the list.
                    if (pRequest.getValue("type") == null)
                    {
                        pMethod.markInvalid();
                    }

                    if (pRequest.getValue("name") == null)
                    {
                        pMethod.markInvalid();
                    }

                    Object pTempPrice = pRequest.getValue("price");
                    if (pTempPrice != null)
                    {
                        if (pTempPrice.getClass().isArray())
                        {
                            Object[] pPriceTemp = (Object[])pTempPrice;
                            BillingRequest[] pPrices = new BillingRequest[pPriceTemp.length];
                            for (int j = 0; j < pPriceTemp.length; j++)
                            {
                                pPrices[j] = (BillingRequest)pPriceTemp[j];
                            }

                            pMethod.activeList.loadProducts(pPrices);
                        }
                    }
                    else
                    {
                        pMethod.markInvalid();
                    }

                    // Replaced prices are loaded only when the method has at least one active
                    // price.
                    if (pMethod.activeList.products.size() > 0)
                    {
                        Object pTempReplaced = pRequest.getValue("replaced_price");
                        if (pTempReplaced != null && pTempReplaced.getClass().isArray())
                        {
                            Object[] pReplacedTemp = (Object[])pTempReplaced;
                            BillingRequest[] pReplaced = new BillingRequest[pReplacedTemp.length];
                            for (int j = 0; j < pReplacedTemp.length; j++)
                            {
                                pReplaced[j] = (BillingRequest)pReplacedTemp[j];
                            }

                            pMethod.pendingList.loadProducts(pReplaced);
                        }
                    }

                    billingList.items.addElement(pMethod);
                }
            }

            // Only checked when billing_methods is present; without that key the item parses with
            // 0.
            if (billingList.items.size() <= 0)
            {
                return -2147483646;
            }
        }

        return ret;
    }
}
