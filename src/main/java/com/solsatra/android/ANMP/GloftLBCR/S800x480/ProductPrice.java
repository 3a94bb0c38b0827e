/*
 * Validates one billing request's price.
 */
package com.solsatra.android.ANMP.GloftLBCR.S800x480;

public final class ProductPrice
{
    public ProductPrice()
    {
        lastPrice = 0.0D;
    }

    /**
     * Returns 0 only for a present currency and a price string that parses to a non-negative
     * double; every failure gives the same nonzero code, and a negative price is still stored in
     * lastPrice.
     */
    public final int validatePrice( BillingRequest parameter )
    {
        Object currency = parameter.getValue( "currency" );
        if ( currency == null )
        {
            return 0x80000002;
        }
        String priceString = ( String ) parameter.getValue( "price" );
        if ( priceString == null )
        {
            return 0x80000002;
        }
        try
        {
            lastPrice = Double.parseDouble( priceString );
        }
        catch ( NumberFormatException e )
        {
            return 0x80000002;
        }
        if ( lastPrice < 0.0D )
        {
            return 0x80000002;
        } else
        {
            return 0;
        }
    }

    private double lastPrice;
}
