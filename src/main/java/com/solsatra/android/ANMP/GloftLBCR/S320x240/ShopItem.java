package com.solsatra.android.ANMP.GloftLBCR.S320x240;

/**
 * Data class representing a shop item.
 *
 * <p>Each field is filled from a column of the static
 * {@code itemData} array. The full ID is
 * {@code idPart + suffix}.</p>
 *
 * @see GameState#items
 */
final class ShopItem {

    /** Item type category. */
    String type = "";
    /**
     * ID parts, price, full ID, currency, label and product prefix. */
    String idPart = "", suffix = "", price = "", fullId = "", currency = "", label = "", productPrefix = "";
    /** Package name of the item. */
    String packageName = "";

    /**
     * The argument is ignored. Every field starts as "", so unfilled columns read as empty, not
     * null.
     */
    private ShopItem(GameState gameInstance) { }

    /**
     * The byte parameter only selects this overload; its value is unused.
     */
    ShopItem(GameState gameInstance, byte ignored) {
        this(gameInstance);
    }
}
