package com.solsatra.android.ANMP.GloftLBCR.S320x240;

/**
 * Runnable that initializes the shop item catalog from the
 * static {@code itemData} array.
 *
 * <p>Creates a {@link ShopItem} for each entry, populates its
 * fields (type, pricing, IDs), adds it to the {@link GameState#items}
 * array, then sleeps 5 seconds before setting the result.</p>
 *
 * @see ShopItem
 * @see GameState#items
 */
final class ShopItemLoader implements Runnable
{
    /** Reference to the enclosing GameState instance. */
    private final GameState state;

    ShopItemLoader(GameState gameInstance)
    {
        state = gameInstance;
    }

    @Override
    public final void run()
    {
        GameState.items = new ShopItem[GameState.itemData.length];
        for (int i = 0; i < GameState.itemData.length; i++)
        {
            ShopItem item = new ShopItem(state, (byte) 0);
            // Lowercased as-is, so "Coin" becomes "coin", unlike ItemListLoader's fixed
            // "Coin"/"Cash".
            item.type = GameState.itemData[i][0].toLowerCase();
            item.idPart = GameState.itemData[i][1];
            item.suffix = GameState.itemData[i][2];
            item.price = GameState.itemData[i][3];
            item.fullId = new StringBuffer().append(item.idPart)
                .append(item.suffix).toString();
            // Rows need only five columns here. Label, productPrefix and packageName keep their ""
            // defaults.
            item.currency = GameState.itemData[i][4];
            GameState.items[i] = item;
        }
        try
        {
            Thread.sleep(5000L);
        } catch (Exception _ex)
        {
        }
        // This uses the same result code as ItemListLoader, after a longer 5 s wait.
        state.setResult(10);
    }
}
