/*
 * Fills GameState.storeItems from GameState.storeCatalog, reading only the first five columns of
 * each row, then waits five seconds and reports result 10 to the owning GameState.
 */
package com.solsatra.android.ANMP.GloftLBCR.S800x480;

final class ItemListLoader implements Runnable {

    private final GameState owner;

    ItemListLoader(GameState gamestate) {
        owner = gamestate;
    }

	public void run() {
        GameState.storeItems = new StoreItem2[GameState.storeCatalog.length];
        for (int i = 0; i < GameState.storeCatalog.length; i++) {
            final StoreItem2 ad_data = new StoreItem2(owner, (byte) 0);
            // The type keeps the column's own text lowercased, so "Coin" becomes "coin", unlike
            // CoinCatalogLoader's "Coin"/"Cash" mapping. iconName, bonusText and packageName keep
            // StoreItem2's empty starting values.
            ad_data.type = GameState.storeCatalog[i][0].toLowerCase();
            ad_data.currencySymbol = GameState.storeCatalog[i][1];
            ad_data.priceAmount = GameState.storeCatalog[i][2];
            ad_data.sku = GameState.storeCatalog[i][3];
            ad_data.priceText = new StringBuffer().append(ad_data.currencySymbol).append(ad_data.priceAmount).toString();
            ad_data.descriptionText = GameState.storeCatalog[i][4];
            GameState.storeItems[i] = ad_data;
        }
        
        try {
            Thread.sleep(5000L);
        } catch (Exception exception) {
        }
        owner.setResult(10);
	}
}
