/*
 * Fills GameState.storeItems with one StoreItem per itemTable row, reading columns 0 to 6 and
 * column 8, then sleeps two seconds and reports result 10.
 */
package com.solsatra.android.ANMP.GloftLBCR.S480x320;

/**
 * This class populates the store inventory for GloftLBCR
 */
final class StoreItemLoader implements java.lang.Runnable
{
    private final GameState gameState;

    StoreItemLoader( GameState gameState ) {
        this.gameState = gameState;
    }

    @Override
    public final void run() {
        GameState.storeItems = new StoreItem[ GameState.itemTable.length ];
        for ( int i = 0 ; i < GameState.itemTable.length ; i++ ) {
            StoreItem item = new StoreItem( this.gameState, ( byte ) 0 );
            // Only an exact "Coin" stays "Coin"; any other value, including "coin", becomes
            // "Cash".
            item.type = GameState.itemTable[ i ][ 0 ].equals( "Coin" ) ? "Coin" : "Cash";
            item.priceCode = GameState.itemTable[ i ][ 1 ];
            item.amount = GameState.itemTable[ i ][ 2 ];
            item.label = GameState.itemTable[ i ][ 3 ];
            item.description = GameState.itemTable[ i ][ 4 ];
            item.key = new StringBuffer().append( item.priceCode ).append( item.amount ).toString();
            item.bonus = GameState.itemTable[ i ][ 5 ];
            // When column 6 is non-empty, the amount is appended to it, so "x" and "500" give
            // "x500"; otherwise bonusText stays empty.
            item.bonusText = !GameState.itemTable[ i ][ 6 ].equals( "" ) ? new StringBuffer().append( GameState.itemTable[ i ][ 6 ] ).append( item.amount ).toString() : "";
            String[][] table = GameState.itemTable;
            // Every row needs at least nine columns, or this index throws
            // ArrayIndexOutOfBoundsException.
            item.packageName = GameState.itemTable[ i ][ 8 ];
            GameState.storeItems[ i ] = item;
        }

        try {
            Thread.sleep( 2000L );
        } catch (Exception e) {

        }

        this.gameState.setResult( 10 );
    }
}
