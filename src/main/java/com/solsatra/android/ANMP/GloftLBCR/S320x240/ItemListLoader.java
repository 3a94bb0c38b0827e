package com.solsatra.android.ANMP.GloftLBCR.S320x240;

/**
 * Runnable that initializes the shop item catalog from the
 * static {@code itemData} array.
 *
 * <p>Creates a {@link ShopItem} for each entry, populates its
 * metadata (type, price, currency, label, etc.) from the
 * corresponding row in {@code itemData}, adds it to the
 * {@link GameState#items} array, then sleeps 2 seconds
 * before setting the result.</p>
 *
 * @see ShopItem
 * @see GameState#items
 */
final class ItemListLoader implements Runnable
{
    /** Reference to the enclosing GameState instance. */
    private final GameState state;

    ItemListLoader(GameState gameInstance)
    {
        state = gameInstance;
    }

    @Override
    public final void run()
    {
        // The array is replaced before it is filled, so a reader during the loop sees null slots.
        GameState.items = new ShopItem[GameState.itemData.length];
        for (int i = 0; i < GameState.itemData.length; i++)
        {
            ShopItem item = new ShopItem(state, (byte) 0);
            // Only an exact, case-sensitive "Coin" stays "Coin"; every other value becomes "Cash".
            item.type = GameState.itemData[i][0].equals("Coin") ? "Coin" : "Cash";
            item.idPart = GameState.itemData[i][1];
            item.suffix = GameState.itemData[i][2];
            item.price = GameState.itemData[i][3];
            item.currency = GameState.itemData[i][4];
            item.fullId = new StringBuffer().append(item.idPart).append(item.suffix).toString();
            item.label = GameState.itemData[i][5];
            // Each row needs at least nine columns. Column 7 is never read, and an empty prefix
            // stays empty instead of becoming just the suffix.
            item.productPrefix = GameState.itemData[i][6].equals("") ? "" :
                new StringBuffer().append(GameState.itemData[i][6]).append(item.suffix).toString();
            item.packageName = GameState.itemData[i][8];
            GameState.items[i] = item;
        }
        try
        {
            // An interruption is swallowed, so setResult(10) still runs.
            Thread.sleep(2000L);
        }
        catch (Exception ex)
        {
        }
        state.setResult(10);
    }
}
