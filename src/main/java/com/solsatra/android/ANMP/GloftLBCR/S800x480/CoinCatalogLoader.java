/*
 * Rebuilds GameState.storeItems from GameState.storeCatalog, turning each row into a StoreItem2.
 * It then pauses two seconds and reports result 10 to the owning GameState through setResult.
 */
package com.solsatra.android.ANMP.GloftLBCR.S800x480;

final class CoinCatalogLoader implements Runnable {

    private final GameState owner;

    CoinCatalogLoader(GameState gamestate) {
        owner = gamestate;
    }

    @Override
	public final void run() {
        GameState.storeItems = new StoreItem2[GameState.storeCatalog.length];
        for (int i = 0; i < GameState.storeCatalog.length; i++) {
            final StoreItem2 sku_data = new StoreItem2(owner, (byte) 0);
            // Only an exact, case-sensitive "Coin" keeps that type, and anything else, even
            // "coin", becomes "Cash". Each row needs at least nine columns because column 8 is
            // read; column 7 is skipped.
            sku_data.type = GameState.storeCatalog[i][0].equals("Coin") ? "Coin" : "Cash";
            sku_data.currencySymbol = GameState.storeCatalog[i][1];
            sku_data.priceAmount = GameState.storeCatalog[i][2];
            sku_data.sku = GameState.storeCatalog[i][3];
            sku_data.descriptionText = GameState.storeCatalog[i][4];
            sku_data.priceText = new StringBuffer().append(sku_data.currencySymbol).append(sku_data.priceAmount).toString();
            sku_data.iconName = GameState.storeCatalog[i][5];
            // A non-empty column 6 gets the price amount appended, so "Save " and "1.99" give
            // "Save 1.99"; an empty column gives "".
            sku_data.bonusText = !GameState.storeCatalog[i][6].equals("") ? (new StringBuffer()).append(GameState.storeCatalog[i][6]).append(sku_data.priceAmount).toString() : "";
            sku_data.packageName = GameState.storeCatalog[i][8];
            GameState.storeItems[i] = sku_data;
        }
        
        try {
            Thread.sleep(2000L);
        } catch (Exception exception) {
        }
        owner.setResult(10);
	}
}
