/*
 * Fills GameState.storeItems with one StoreItem per itemTable row, using columns 0 to 4, then
 * sleeps five seconds and reports result 10.
 */
package com.solsatra.android.ANMP.GloftLBCR.S480x320;

/**
 * Builds the store item list from GameState's item table.
 */
final class ItemListLoader implements java.lang.Runnable
{
	private final GameState gameState;
	
	ItemListLoader( GameState gameState ) {
		this.gameState = gameState;
	}
	
	@Override
	public final void run() {
		GameState.storeItems = new StoreItem[ GameState.itemTable.length ];
		for( int i = 0; i < GameState.itemTable.length; i++ ) {
			StoreItem item = new StoreItem( this.gameState, (byte)0 );
			// Column 0 is lowercased, so "Coin" is stored as "coin".
			item.type = GameState.itemTable[ i ][ 0 ].toLowerCase();
			item.priceCode = GameState.itemTable[ i ][ 1 ];
			item.amount = GameState.itemTable[ i ][ 2 ];
			item.label = GameState.itemTable[ i ][ 3 ];
			// The key joins priceCode and amount with no separator, so "99" and "500" give
			// "99500".
			item.key = new StringBuffer().append( item.priceCode ).append( item.amount ).toString();
			item.description = GameState.itemTable[ i ][ 4 ];
			GameState.storeItems[ i ] = item;
		}
		
		try {
			Thread.sleep( 5000L );
		} catch ( Exception e ) {

		}
		
		this.gameState.setResult( 10 );
	}
}
