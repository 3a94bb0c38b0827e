/*
 * Rebuilds the products vector with one validated ProductPrice per billing request, in array
 * order.
 */
package com.solsatra.android.ANMP.GloftLBCR.S800x480;

import java.util.Vector;

public final class ProductList
{
    public ProductList()
    {
        products = new Vector();
    }

    public final int loadProducts( BillingRequest parameter[] )
    {
        products.removeAllElements();
        for ( int i = 0; i < parameter.length; i++ )
        {
            ProductPrice priceProduc = new ProductPrice();
            // Entries are appended whatever validatePrice returns.
            priceProduc.validatePrice( parameter[i] );
            products.addElement( priceProduc );
        }

        return 0;
    }

    Vector products;
}
