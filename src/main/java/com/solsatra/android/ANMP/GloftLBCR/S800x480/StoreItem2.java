/*
 * Holds one store catalog row as text, with every field starting as "" so fields a loader leaves
 * unset read empty instead of null. Outside code can build it only through the (GameState, byte)
 * constructor.
 */
package com.solsatra.android.ANMP.GloftLBCR.S800x480;

final class StoreItem2 {
	String type;
	String  currencySymbol;
	String  priceAmount;
	String  sku;
	String priceText;
	String  descriptionText;
	String iconName;
	String bonusText;
	String  packageName;

	private StoreItem2(GameState gamestate) {
        type = "";
        currencySymbol = "";
        priceAmount = "";
        sku = "";
        priceText = "";
        descriptionText = "";
        iconName = "";
        bonusText = "";
        packageName = "";
	}

	StoreItem2(GameState gamestate, byte byte0) {
		this(gamestate);
	}
}
