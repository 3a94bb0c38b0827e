/*
 * Indexes the shop catalogue that StoreData builds. add files each item in the flat list, in its
 * category's position table and in itemIndexMap under "category_position", and the lookup methods
 * read those tables back. Positions within a category run 0, 1, 2 in the order items are added,
 * and getItems relies on this to list them in order.
 */
package com.solsatra.android2d.iap.utils;

import com.solsatra.android.ANMP.GloftLBCR.R;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

/**
 * The shop's catalogue: its items by category (lower case) and position, each item's index in the
 * game under "category_position", its texts and its servers.
 */
public final class StoreCatalog {
    public final List<PurchaseInfo> items = new ArrayList<PurchaseInfo>();
    public final Hashtable<String, Hashtable<Integer, PurchaseInfo>> categories = new Hashtable<String, Hashtable<Integer, PurchaseInfo>>();
    public final Hashtable<String, Integer> itemIndexMap = new Hashtable<String, Integer>();
    final Hashtable<String, String> texts = new Hashtable<String, String>();
    /** 16 or 17: the kind of confirmation the shop asks for; 0 when none. */
    public int billingType;
    public String validationUrl;
    public String supportUrl;
    public String supportNumber;
    public String storeKey;

    /** Adds an item at the next position of its category. */
    void add(PurchaseInfo info, int gameIndex) {
        // info.getType() is already lower case, so categories are keyed in lower case.
        Hashtable<Integer, PurchaseInfo> category = categories.get(info.getType());
        if (category == null) {
            category = new Hashtable<Integer, PurchaseInfo>();
            categories.put(info.getType(), category);
        }
        // The size before insertion is the new item's position; for example, the third item of
        // category "gold" is mapped as "gold_2".
        itemIndexMap.put(info.getType() + "_" + category.size(), Integer.valueOf(gameIndex));
        category.put(Integer.valueOf(category.size()), info);
        items.add(info);
    }

    /** The items of a category in their order; empty for an unknown one. */
    public List<PurchaseInfo> getItems(String type) {
        List<PurchaseInfo> list = new ArrayList<PurchaseInfo>();
        Hashtable<Integer, PurchaseInfo> category = categories.get(type);
        // Relies on the keys running from 0 to size-1; a null category ends the loop at once.
        for (int i = 0; category != null && i < category.size(); i++) {
            list.add(category.get(Integer.valueOf(i)));
        }
        return list;
    }

    /** The item sold under that SKU, null when none is. */
    public PurchaseInfo getItem(String sku) {
        for (PurchaseInfo info : items) {
            // When SKUs repeat, the first match in adding order wins; a null sku never matches,
            // since it is passed as the argument to equals.
            if (info.getSku().equals(sku)) {
                return info;
            }
        }
        return null;
    }

    public PurchaseInfo findCategory(String sku) {
        return getItem(sku);
    }

    public boolean hasCategory(String type) {
        // Lower-cases the query so it matches the stored keys.
        return categories.containsKey(type.toLowerCase());
    }

    public int getCashItemIndex(int position) {
        // The category name comes from a string resource and is lower-cased like the stored types;
        // the result is -1 when that category has no item at the position.
        return gameIndex(ResourceUtils.getString(R.string.k_ItemCash).toLowerCase(), position);
    }

    public int getCoinItemIndex(int position) {
        return gameIndex(ResourceUtils.getString(R.string.k_ItemCoin).toLowerCase(), position);
    }

    private int gameIndex(String type, int position) {
        Integer index = itemIndexMap.get(type + "_" + position);
        return index == null ? -1 : index.intValue();
    }

    public String getText(String key) {
        return texts.get(key);
    }
}
