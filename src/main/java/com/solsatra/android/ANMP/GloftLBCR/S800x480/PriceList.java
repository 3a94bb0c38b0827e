/*
 * Rebuilds its item list from the "prices" array of a BillingRequest, parsing each entry into a
 * StoreItem.
 */
package com.solsatra.android.ANMP.GloftLBCR.S800x480;

import java.util.Vector;

/** Holds the store items parsed from the prices of a request */
public final class PriceList
{
	private Vector items;

	public PriceList()
	{
		items = new Vector();
	}

	/**
	 * The list is cleared first, so a missing "prices" value (-2147483646) or an exception from
	 * getRequestArray (still 0) leaves it empty; each StoreItem is added whatever its parseItem
	 * returns.
	 */
	public final int parseItems(BillingRequest pBillingRequest)
	{
		int rc = 0;

		items.removeAllElements();
		BillingRequest[] pResultRequests = null;

		if( pBillingRequest.getValue("prices") == null)
		{
			rc	= -2147483646;
		}
		else
		{
			try
			{
				pResultRequests = pBillingRequest.getRequestArray("prices");
			}
			catch (Exception e)
			{
			}

			if (pResultRequests != null)
			{
				for (int i = 0; i < pResultRequests.length; i++)
				{
					StoreItem newItem = new StoreItem();

					newItem.parseItem(pResultRequests[i]);
					items.addElement(newItem);
				}
			}
		}

		return rc;
	}
}
