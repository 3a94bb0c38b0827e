/*
 * Holds one store row as nine String fields, each set to a non-null value by the private
 * constructor. The package-level constructor ignores its byte argument, which only selects that
 * overload.
 */
package com.solsatra.android.ANMP.GloftLBCR.S480x320;

/**
 * Store item entry.
 */
final class StoreItem
{
	String type;
	String priceCode;
	String amount;
	String label;
	String key;
	String description;
	String bonus;
	String bonusText;
	String packageName;
	
	private StoreItem( final GameState gameState ) {
		this.type = "";
		this.priceCode = "";
		this.amount = "";
		this.label = "";
		this.key = "";
		this.description = "";
		this.bonus = "";
		this.bonusText = "";
		this.packageName = "";
	}
	
	StoreItem( final GameState gameState, final byte tag ) {
		this( gameState );
	}
}
