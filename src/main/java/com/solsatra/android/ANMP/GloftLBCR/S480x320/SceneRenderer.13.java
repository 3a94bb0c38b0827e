/*
 * Routes touches on the shop page and its confirmation dialog, and draws the numeric labels of
 * that page. handleShopTouch offers each touch first to the dialog while modalOpen is set, then to
 * drag scrolling, then to the page's elements from last to first. It stops at the first element
 * that consumes the touch; handleDialogTouch and handleLevelButton follow the same pattern for
 * their own elements. The static fields carry state between touch handling and drawing:
 * currentPage and firstColumn pick the visible items, selectedIndex marks the opened card, and
 * goldCount holds the encoded price awaiting confirmation. Most handlers take an apply flag, so a
 * caller can ask whether a touch would be consumed without running the element's action.
 */
package com.solsatra.android.ANMP.GloftLBCR.S480x320;

import javax.microedition.lcdui.ad;

/** 界面逻辑：处理商店页面与确认对话框的触摸事件，并绘制页面上的数值标签 */
public final class SceneRenderer implements DeviceFlags, LayoutOffsets {
    /**
     * Slots 0 and 1 are added to the X and Y of the level label in drawShopLabel case 4. Six
     * entries from slot 2 onward are passed to GLLib.a together with slot 5 of scratchEntity.
     */
    private static short[] bossData = null;
    /**
     * Indexed by lastScreen; set to true after a confirmed purchase.
     */
    public static boolean[] dirtyFlags = null;
    /**
     * Nonzero while a scroll is in progress. Paging buttons then ignore touches, and a touchType 2
     * is returned unconsumed until the value is back to 0.
     */
    public static int scrollState = 0;
    /**
     * Compared with dragThreshold. When a touchType 3 arrives in touch mode and this is larger,
     * cards call isButtonTouched with false as the last argument instead of true.
     */
    private static int scrollPos = 0;
    private static int dragThreshold = 0;
    /**
     * One paging step for scrollBy. On screens wider than 1024 pixels a page button moves six
     * times this value.
     */
    private static int scrollStep2 = 0;
    /**
     * Item count of each page, indexed by currentPage; every card index firstColumn + column must
     * stay below it.
     */
    private static short[] itemCounts = null;
    private static short[][][] commandTable = null;
    /**
     * Indexed by sprite number 0 to 190; slot 0 holds the loaded sprite, and getSliderPercent
     * reads it without loading it.
     */
    private static SoundLayer[][] spriteCache = null;
    private static short[][] itemIds2 = null;
    /**
     * Raised by getSprite only on the call that fills an empty cache slot.
     */
    private static short[] spriteRefCounts = null;
    /**
     * Cleared at the start of each handleDialogTouch and set by checkTouchElement on a touchType 3
     * whose GLLib.d result is true.
     */
    private static boolean actionFlag = false;
    public static int[] currentState = new int[2];
    /**
     * Index into itemCounts, itemIds2 and groupIds; changed only by the tab buttons in
     * handleShopTouch.
     */
    static int currentPage = 0;
    /**
     * Index of the first visible item. A card's absolute index is firstColumn plus its column in
     * item[16] (touch) or item[13] (labels).
     */
    private static int firstColumn = 0;
    /**
     * Added to touch X when testing cards and to X when drawing card labels, so hit tests and
     * labels follow the scrolled content.
     */
    private static int offsetY = 0;
    /**
     * Index of the opened card, or -1 when none. A touchType 3 and every tab or page change reset
     * it.
     */
    public static int selectedIndex = -1;
    public static int[] groupIds = null;
    /**
     * Price of the pending purchase, kept encoded like Game.gold. It must be decoded with
     * Game.decodeValue before any comparison or arithmetic.
     */
    public static int goldCount = Game.encodeValue(0);
    /**
     * Index into dirtyFlags marked after a purchase; while it is still -1 that write would throw.
     */
    public static int lastScreen = -1;
    /**
     * True only when the tab just opened equals lastWorld.
     */
    static boolean autoFlicker = false;
    /**
     * Button number taken from item[16] when a level button is applied; -1 until then.
     */
    public static int currentLevel = -1;
    public static boolean isMuted = false;
    /**
     * Shared 15-slot buffer written by label cases 3 and 4, so drawing never changes the element's
     * own array. Its contents are only valid for the label being drawn.
     */
    private static short[] scratchEntity = new short[15];
    static boolean gridMode = false;
    static int bottomBound = 0;
    /**
     * Reset to -10000 on every tab change.
     */
    private static int hiddenMarker;
    static int lastWorld = 0;
    /**
     * Passed to Game.buyItem with the current group on a confirmed purchase, then set to -1.
     */
    static int nextTab;
    /**
     * While true, handleShopTouch sends every touch to the dialog and consumes it, whatever the
     * dialog returns.
     */
    public static boolean modalOpen = false;
    /**
     * Selects the dialog's button set: 0 makes handleDialogTouch ignore all touches, 1 enables
     * only button kind 4, and any other value enables kinds 2 and 3.
     */
    public static int autoPlayDelay = 0;

    /**
     * Resets only the page, grid and state fields; selection, scroll position, caches and dialog
     * state keep their values.
     */
    public static void initFields() {
        currentState[0] = 0;
        currentState[1] = 0;
        currentPage = 0;
        gridMode = false;
        bottomBound = 0;
    }

    /** 取得（必要时加载）指定编号的精灵，并累计其引用次数 */
    public static SoundLayer getSprite(int index, int variant) {
        // Numbers outside 0 to 190 return null before the cache is touched, so the array lookups
        // below stay in range.
        if (index < 0 || index >= 191) return null;
        SoundLayer spr;
        // A sprite loads once, on the first request; later calls return the cached object and
        // leave the reference count unchanged.
        if ((spr = spriteCache[index][0]) == null) {
            spr = Game.loadSprite(27, index, 1);
            spriteCache[index][0] = spr;
            spriteRefCounts[index]++;
        }
        return spr;
    }

    public static void showInfoDialog(int tx, int ty, int tw, int th, int unused) {
        // The touch rectangle does not affect the dialog: it always opens with the same fixed
        // string ids and dialog type 4.
        openDialog(13433, 13434, 14338, 14350, 4, -1, -1, null);
    }

    /**
     * 处理商店页面的触摸事件
     *
     * @param screenId  界面编号
     * @param touchX    触摸点X坐标
     * @param touchY    触摸点Y坐标
     * @param items     界面元素列表
     * @param touchType 触摸事件类型
     * @param apply     是否执行对应的操作
     * @return 是否消费了该事件
     */
    private static boolean handleShopTouch(int screenId, int touchX, int touchY, short[][] items, int touchType, boolean apply) {
        int i;
        // A null element list means nothing on this screen can take the touch, so it is reported
        // as not consumed.
        if (items == null) return false;
        if (modalOpen) {
            // Only results 3 and 4 trigger an action here. A result of 2 or 1 falls to default,
            // and the touch is still consumed below.
            switch (handleDialogTouch(36, touchX, touchY, touchType, apply)) {
                case 3: {
                    // A pending action takes priority over a purchase: confirming it clears the
                    // flag and leaves the state (state 43 when altReturn is set) instead of
                    // buying.
                    if (Game.pendingAction) {
                        Game.pendingAction = false;
                        if (Game.altReturn) {
                            Game.changeState(43, true);
                        } else {
                            Game.leaveState(false, Game.gameState);
                        }
                    } else {
                        // Gold and price are both stored encoded, so both are decoded before
                        // comparing. For example, 500 gold against a 300 price buys the item and
                        // stores the encoded result of GLLib.w(0, 200).
                        if (Game.decodeValue(Game.gold) >= Game.decodeValue(goldCount)) {
                            Game.buyItem(groupIds[currentPage], nextTab);
                            nextTab = -1;
                            Game.gold = Game.encodeValue(GLLib.w(0, Game.decodeValue(Game.gold) - Game.decodeValue(goldCount)));
                            dirtyFlags[lastScreen] = true;
                            selectedIndex = -1;
                        } else {
                            // With too little gold nothing is bought; the flag is raised and the
                            // decoded price is passed to requestGold.
                            Game.notEnoughGold = true;
                            Game.requestGold(Game.decodeValue(goldCount));
                        }
                    }
                    break;
                }
                case 4: {
                    // Cancelling a pending action only clears it. Otherwise the game resumes only
                    // when returnState is 4.
                    if (Game.pendingAction) {
                        Game.pendingAction = false;
                    } else {
                        if (Game.returnState == 4) {
                            Game.resumeGame();
                        }
                    }
                    break;
                }
                default:
                    break;
            }
            return true;
        }
        if (!Game.keyMode) {
            // Drag scrolling sees every touch in touch mode. A touchType 0 it consumes ends here,
            // and a touchType 2 during a scroll is left for other handlers.
            boolean scrolled = handleDragScroll(touchType);
            switch (touchType) {
                case 0:
                    if (scrolled) {
                        return true;
                    }
                    break;
                case 2:
                    if (scrollState != 0) {
                        return false;
                    }
                    break;
                default:
                    break;
            }
        }
        boolean fixBuffer = autoFlicker;
        // A touchType 3 always closes the opened card, even if no element below takes the touch.
        if (touchType == 3) {
            if (selectedIndex >= 0) {
                selectedIndex = -1;
            }
        }
        int i2 = items.length - 1;
        // Elements are tried from the end of the list to the start, so a later element wins where
        // two overlap. The loop returns at the first element that consumes the touch.
        while (i2 >= 0) {
            switch (items[i2][0]) {
                case 23: {
                    if (handleElementTouch(screenId, touchX, touchY, items[i2], touchType)) {
                        return true;
                    }
                    break;
                }
                case 24: {
                    if (handleLabelTouch(screenId, touchX, touchY, items[i2], touchType)) {
                        return true;
                    }
                    break;
                }
                case 27: {
                    short[] item2 = items[i2];
                    boolean handled = false;
                    if (item2 != null) {
                        switch (item2[5]) {
                            case 1: {
                                // Kind 1 always leaves the current state; kind 2 does so only when
                                // the shop was opened from gameplay. A kind 1 exit from gameplay
                                // also stores gameState in returnTarget first.
                                if (!(item2[7] != 1 && item2[7] != 2) && (Game.fromGameplay || item2[7] != 2) && isButtonTouched(screenId, touchX, touchY, item2, touchType, true)) {
                                    if (apply) {
                                        if (Game.fromGameplay && item2[7] == 1) {
                                            Game.returnTarget = Game.gameState;
                                        }
                                        Game.leaveState(item2[7] == 1, Game.gameState);
                                        Game.playSound(23, 1);
                                    }
                                    handled = true;
                                }
                                break;
                            }
                            case 4: {
                                switch (item2[7]) {
                                    case 0: {
                                        i = firstColumn + item2[16];
                                        // The card must differ from the selected one, lie within
                                        // the page's item count, and pass the hit test. During a
                                        // drag release past dragThreshold, the hit test uses false
                                        // as its last argument.
                                        if (!(i == selectedIndex || i >= itemCounts[currentPage] || (touchType == 3 && !Game.keyMode && scrollPos > dragThreshold ? !isButtonTouched(screenId, touchX + offsetY, touchY, item2, touchType, false) : !isButtonTouched(screenId, touchX + offsetY, touchY, item2, touchType, true)))) {
                                            if (!apply) {
                                                // Without apply the touch is only reported as
                                                // consumed. The break leaves the kind switch with
                                                // handled already true, so the loop returns true.
                                                handled = true;
                                                break;
                                            }
                                            // The guard above excludes i == selectedIndex, so this
                                            // clears any previous selection before the card is
                                            // used or opened.
                                            if (i != selectedIndex) {
                                                selectedIndex = -1;
                                            }
                                            // Owned items, and any item opened from gameplay
                                            // outside page 3, are used at once; other items only
                                            // become selected. Example: an unowned item on page 1
                                            // outside gameplay sets selectedIndex and plays sound
                                            // 23.
                                            if (isPurchased(itemIds2[currentPage][i]) || (Game.fromGameplay && currentPage != 3)) {
                                                // On page 5, items 700 and 701 cannot be used until
                                                // CityMap reports the extension grid full; a message
                                                // shows instead, and handled stays false.
                                                if (currentPage == 5 && (itemIds2[currentPage][i] == 700 || itemIds2[currentPage][i] == 701) && !CityMap.isExtensionGridFull()) {
                                                    showMessage(1, 13455, true, true);
                                                    break;
                                                }
                                                activateItem(screenId, item2, currentPage, itemIds2[currentPage][i]);
                                            } else {
                                                selectedIndex = i;
                                                Game.playSound(23, 1);
                                            }
                                            handled = true;
                                        }
                                        break;
                                    }
                                    case 2: {
                                        if (firstColumn + item2[16] == selectedIndex) {
                                            if (isButtonTouched(screenId, touchX + offsetY, touchY, item2, touchType, true)) {
                                                if (apply) {
                                                    selectedIndex = -1;
                                                    Game.playSound(23, 1);
                                                }
                                                handled = true;
                                            }
                                        } else {
                                            // A close button on a card that is not selected never
                                            // acts, and its field 11 is reset to 0.
                                            item2[11] = 0;
                                        }
                                        break;
                                    }
                                    case 3: {
                                        i = firstColumn + item2[16];
                                        // This button is skipped for the selected card, for page 0
                                        // items whose attribute 33 is 0, for item 300 on page 4,
                                        // and for items 700 and 701 on page 5.
                                        if (!(i == selectedIndex || (currentPage == 0 && CityMap.getCategoryAttribute(itemIds2[currentPage][i], 33) == 0) || ((currentPage == 4 && itemIds2[currentPage][i] == 300) || (currentPage == 5 && (itemIds2[currentPage][i] == 700 || itemIds2[currentPage][i] == 701))))) {
                                            if (i >= itemCounts[currentPage]) {
                                                break;
                                            } else if (Game.gameState != 16) {
                                                if (touchType == 3 && !Game.keyMode && scrollPos > dragThreshold ? isButtonTouched(screenId, touchX + offsetY, touchY, item2, touchType, false) : isButtonTouched(screenId, touchX + offsetY, touchY, item2, touchType, true)) {
                                                    if (apply) {
                                                        // An unowned item, or any page 5 item, opens as the
                                                        // selected card. An owned item from other pages
                                                        // calls enterMode and then settleScroll.
                                                        if (!isPurchased(itemIds2[currentPage][i]) || currentPage == 5) {
                                                            selectedIndex = i;
                                                            Game.playSound(23, 1);
                                                        } else {
                                                            enterMode(true, currentPage, itemIds2[currentPage][i]);
                                                            settleScroll();
                                                        }
                                                    }
                                                    handled = true;
                                                }
                                            } else if (isTouchedInactive(screenId, touchX + offsetY, touchY, item2, touchType, true, false)) {
                                                if (apply) {
                                                    Game.playSound(24, 1);
                                                }
                                                handled = true;
                                            }
                                        }
                                        break;
                                    }
                                    case 5:
                                    case 6:
                                    case 7:
                                    case 8:
                                    case 9:
                                    case 10:
                                    case 11:
                                    case 12: {
                                        // 页签按钮：切换到对应的商品页
                                        if (isButtonTouched(screenId, touchX, touchY, item2, touchType, true)) {
                                            if (apply) {
                                                // Touching the tab of the page already shown changes
                                                // nothing here, but the tutorial notice below can
                                                // still fire.
                                                if (currentPage != item2[16]) {
                                                    currentPage = item2[16];
                                                    firstColumn = 0;
                                                    if (currentPage != lastWorld) {
                                                        autoFlicker = false;
                                                    } else {
                                                        autoFlicker = true;
                                                    }
                                                    // Wide screens show a grid of 12 cards and narrow
                                                    // screens one of 4; the same counts decide when the
                                                    // forward page button is active.
                                                    if (GameConfig.screenWidth > 1024) {
                                                        setupLayout(LayoutOffsets.largeGridX, LayoutOffsets.largeGridY, 576, 330, 1, 1, itemCounts[currentPage], 2, 12, 96);
                                                    } else {
                                                        setupLayout(LayoutOffsets.smallGridX, LayoutOffsets.smallGridY, 384, 178, 1, 1, itemCounts[currentPage], 1, 4, 96);
                                                    }
                                                    selectedIndex = -1;
                                                    if (Game.slotMode) {
                                                        unlockSlots();
                                                    }
                                                    preloadPage(true);
                                                    if (!Game.keyMode) {
                                                        Game.focusMode = 1;
                                                        Game.focusStart = Game.currentTime;
                                                    }
                                                    Game.playSound(23, 1);
                                                    hiddenMarker = -10000;
                                                }
                                                // In tutorial state 16 only tabs of kind 5 and 6
                                                // report the touch to Game.notifyTutorial.
                                                if (Game.gameState == 16 && (item2[7] == 5 || item2[7] == 6)) {
                                                    Game.notifyTutorial(screenId, item2[0], item2[17]);
                                                }
                                            }
                                            handled = true;
                                        }
                                        break;
                                    }
                                    default: {
                                        // Any other button of this sprite consumes a touch it hits
                                        // but runs no action, so elements below it do not receive
                                        // it.
                                        if (isButtonTouched(screenId, touchX, touchY, item2, touchType, true)) {
                                            handled = true;
                                        }
                                        break;
                                    }
                                }
                                break;
                            }
                            case 38: {
                                switch (item2[7]) {
                                    case 7: {
                                        if (isButtonTouched(screenId, touchX, touchY, item2, touchType, true)) {
                                            if (apply) {
                                                resetToMainMenu();
                                                Game.playSound(16, 1);
                                            }
                                            handled = true;
                                        }
                                        break;
                                    }
                                    case 10: {
                                        // 向前翻页
                                        if (scrollState == 0) {
                                            // At firstColumn 0 there is no earlier page, so a hit
                                            // only plays sound 24.
                                            if (firstColumn > 0) {
                                                if (isButtonTouched(screenId, touchX, touchY, item2, touchType, true)) {
                                                    if (apply) {
                                                        if (GameConfig.screenWidth > 1024) {
                                                            scrollBy(scrollStep2 * -6);
                                                        } else {
                                                            scrollBy(-scrollStep2);
                                                        }
                                                        selectedIndex = -1;
                                                        Game.playSound(23, 1);
                                                    }
                                                    handled = true;
                                                }
                                            } else {
                                                if (isTouchedInactive(screenId, touchX, touchY, item2, touchType, true, false)) {
                                                    if (apply) {
                                                        Game.playSound(24, 1);
                                                    }
                                                    handled = true;
                                                }
                                            }
                                        }
                                        break;
                                    }
                                    case 11: {
                                        // 向后翻页
                                        if (scrollState == 0) {
                                            // Number of cards visible at once. Example on a narrow
                                            // screen with 10 items: firstColumn 4 gives 8 < 10, so
                                            // it scrolls; firstColumn 8 gives 12, which is not
                                            // below 10, so the button is inactive.
                                            i = GameConfig.screenWidth > 1024 ? 12 : 4;
                                            if (i + firstColumn < itemCounts[currentPage]) {
                                                if (isButtonTouched(screenId, touchX, touchY, item2, touchType, true)) {
                                                    if (apply) {
                                                        if (GameConfig.screenWidth > 1024) {
                                                            scrollBy(scrollStep2 * 6);
                                                        } else {
                                                            scrollBy(scrollStep2);
                                                        }
                                                        selectedIndex = -1;
                                                        Game.playSound(23, 1);
                                                    }
                                                    handled = true;
                                                }
                                            } else {
                                                if (isTouchedInactive(screenId, touchX, touchY, item2, touchType, true, false)) {
                                                    if (apply) {
                                                        Game.playSound(24, 1);
                                                    }
                                                    handled = true;
                                                }
                                            }
                                        }
                                        break;
                                    }
                                    default:
                                        break;
                                }
                                break;
                            }
                            default:
                                break;
                        }
                    }
                    if (handled) {
                        return true;
                    }
                    break;
                }
                default:
                    break;
            }
            i2--;
        }

        return false;
    }

    private static void drawTextBlock(ad g, int screenId, int x, int y, short[] item, String str) {
        // Draws with no extra argument, a value of 100 and false for the final flag.
        drawGuiTextBlock(g, screenId, x, y, item, str, null, 100, false);
    }

    /** 按元素的标签类型绘制金钱、价格、等级及活动信息等数值 */
    private static void drawShopLabel(ad g, int screenId, int x, int y, short[] item) {
        if (item != null) {
            try {
                // Slot 11 selects which value the element shows; kinds with no case draw nothing.
                switch (item[11]) {
                    case 0: {
                        int cash = Game.decodeValue(Game.cash);
                        // Cash above 9999999 is capped at 9999999 before it is passed to GLLib.b
                        // with the language index; gold below is capped at 999999.
                        drawLabel(g, screenId, x, y, item, GLLib.b(cash > 9999999 ? 9999999 : cash, Game.languageIndex));
                        break;
                    }
                    case 1: {
                        int gold = Game.decodeValue(Game.gold);
                        drawLabel(g, screenId, x, y, item, GLLib.b(gold > 999999 ? 999999 : gold, Game.languageIndex));
                        break;
                    }
                    case 2:
                        drawLabel(g, screenId, x, y, item, GLLib.b(Game.decodeValue(Game.points), Game.languageIndex));
                        break;
                    case 3: {
                        // Index of the card this label belongs to. Labels past the page's item
                        // count draw nothing.
                        int idx = firstColumn + item[13];
                        if (idx < itemCounts[currentPage]) {
                            int price = CityMap.getCategoryAttribute(itemIds2[currentPage][idx], Game.attributeOffset + 10);
                            // When attribute offset+6 is 0, the plain price is drawn. On page 5
                            // the expansion price for expansionIndex is drawn instead, and only
                            // once the extension grid is full.
                            if (CityMap.getCategoryAttribute(itemIds2[currentPage][idx], Game.attributeOffset + 6) == 0) {
                                if (currentPage != 5) {
                                    drawLabel(g, screenId, x + offsetY, y, item, GLLib.b(price, Game.languageIndex));
                                    break;
                                }
                                if (CityMap.isExtensionGridFull()) {
                                    int cost = Game.decodeValue(BuildingConfigLoader.priceLevels[Game.expansionIndex]);
                                    drawLabel(g, screenId, x + offsetY, y, item, GLLib.b(cost, Game.languageIndex));
                                }
                                break;
                            }
                            // Item 701 shows no price until the extension grid is full.
                            if (itemIds2[currentPage][idx] == 701 && !CityMap.isExtensionGridFull()) {
                                break;
                            }
                            GLLib.a(item, 0, scratchEntity, 0, item.length);
                            // Slot 8 of the shared buffer is set to 3 before drawing. Item 703
                            // draws nothing here, and item 701 shows the upgrade cost for
                            // expansionIndex instead of its listed price.
                            scratchEntity[8] = 3;
                            if (itemIds2[currentPage][idx] != 703) {
                                int value = itemIds2[currentPage][idx] == 701 ? Game.decodeValue(BuildingConfigLoader.upgradeCosts[Game.expansionIndex]) : price;
                                drawLabel(g, screenId, x + offsetY, y, scratchEntity, GLLib.b(value, Game.languageIndex));
                            }
                        }
                        break;
                    }
                    case 4: {
                        int idx2 = firstColumn + item[13];
                        // The level is shown only for owned page 0 items with a nonzero attribute
                        // 33, and not on the opened card. The label moves by offsetY plus
                        // bossData's offsets.
                        if (idx2 != selectedIndex && currentPage == 0 && CityMap.getCategoryAttribute(itemIds2[currentPage][idx2], 33) != 0 && isPurchased(itemIds2[currentPage][idx2]) && idx2 < itemCounts[currentPage]) {
                            GLLib.a(item, 0, scratchEntity, 0, item.length);
                            scratchEntity[1] += offsetY + bossData[0];
                            scratchEntity[2] += bossData[1];
                            GLLib.a(bossData, 2, scratchEntity, 5, 6);
                            int level = CityMap.getCategoryAttribute(itemIds2[currentPage][idx2], 31);
                            drawLabel(g, screenId, x, y, scratchEntity, GLLib.b(level, Game.languageIndex));
                        }
                        break;
                    }
                    case 5: {
                        int idx3 = firstColumn + item[13];
                        // The info block belongs only to the opened card; items 700 and 701 on
                        // page 5 never show it.
                        if ((idx3 == selectedIndex && idx3 < itemCounts[currentPage]) && (5 != currentPage || (itemIds2[currentPage][idx3] != 700 && itemIds2[currentPage][idx3] != 701))) {
                            switch (currentPage) {
                                case 0:
                                    // Page 0 shows info only for unowned items with a nonzero
                                    // attribute 33. Page 4 excludes item 300, page 5 always shows
                                    // it, and the other pages need the item unowned.
                                    if (CityMap.getCategoryAttribute(itemIds2[currentPage][idx3], 33) != 0 && !isPurchased(itemIds2[currentPage][idx3])) {
                                        drawItemInfo(g, screenId, x, y, item, 10, itemIds2[currentPage][idx3]);
                                    }
                                    break;
                                case 4:
                                    if (itemIds2[currentPage][idx3] != 300 && !isPurchased(itemIds2[currentPage][idx3])) {
                                        drawItemInfo(g, screenId, x, y, item, 10, itemIds2[currentPage][idx3]);
                                    }
                                    break;
                                case 5:
                                    drawItemInfo(g, screenId, x, y, item, 10, itemIds2[currentPage][idx3]);
                                    break;
                                case 1:
                                case 2:
                                case 3:
                                default:
                                    if (!isPurchased(itemIds2[currentPage][idx3])) {
                                        drawItemInfo(g, screenId, x, y, item, 10, itemIds2[currentPage][idx3]);
                                    }
                                    break;
                            }
                        }
                        break;
                    }
                    case 6: {
                        int idx4 = firstColumn + item[13];
                        // Offer labels belong only to item 703 and are hidden while offers are
                        // disabled.
                        if (itemIds2[currentPage][idx4] != 703 || Game.offersDisabled) {
                            break;
                        }
                        // Without offer data, a fixed string is shown. With data but no offer
                        // text, the offer name is shown, or a second fixed string when the name is
                        // null or empty.
                        if (!Game.hasOfferData() || Game.offerText == null || Game.offerText.equals("")) {
                            drawGuiTextOrSprite(g, screenId, x, y, item, !Game.hasOfferData() ? Game.getString(13443) : (Game.offerName == null || Game.offerName.equals("")) ? Game.getString(13487) : Game.offerName, true);
                        } else {
                            String str = Game.offerText;
                            drawGuiTextOrSprite(g, screenId, x, y, item, str, true);
                            drawTextOverlay(g, 0, str, item, true, 22);
                        }
                        break;
                    }
                    case 7:
                    case 9:
                    case 10: {
                        int idx5 = firstColumn + item[13];
                        // Name, price and discount labels need the full offer: item 703, offers
                        // enabled, offer data present and a non-empty offer text.
                        if (itemIds2[currentPage][idx5] != 703 || Game.offersDisabled || !Game.hasOfferData() || Game.offerText == null || Game.offerText.equals("")) {
                            break;
                        }
                        if (item[11] == 7) {
                            drawGuiTextOrSprite(g, screenId, x, y, item, Game.offerName, true);
                        } else if (item[11] == 10) {
                            drawLabel(g, screenId, x, y, item, Game.offerPrice);
                        } else {
                            // The discount format depends on the language index: 17 puts the sign
                            // before the localized number, 11 uses the localized number with no
                            // sign, and any other gives for example "30%" from a discount of 30.
                            drawLabel(g, screenId, x, y, item, Game.languageIndex == 17 ? "%" + Game.localizeNumber(Game.offerDiscount) : Game.languageIndex == 11 ? Game.localizeNumber(Game.offerDiscount) : Game.offerDiscount + "%");
                        }
                        break;
                    }
                    default:
                        break;
                }
            } catch (Exception e) {
            }
        }
    }

    /** 处理关卡/世界按钮（元素第16项为按钮编号）的触摸 */
    private static boolean handleLevelButton(int screenId, int touchX, int touchY, short[] item, int touchType, boolean apply) {
        if (item == null) {
            return false;
        }
        // Slot 16 holds the button number; numbers 0 to 2 share one handler, and unknown numbers
        // still consume a hit.
        switch (item[16]) {
            case 0:
            case 1:
            case 2: {
                if (isButtonTouched(screenId, touchX, touchY, item, touchType, true)) {
                    if (apply) {
                        currentLevel = item[16];

                        // The dialog's string id depends on whether levelFlags is set for the
                        // chosen button.
                        openWorld(2, Game.levelFlags[currentLevel] ? 13328 : 13337, true);
                        // Sound 23 plays after the dialog only when the device flag
                        // clickAfterDialog is set.
                        if (DeviceFlags.clickAfterDialog) {
                            Game.playSound(23, 1);
                        }
                    }
                    return true;
                }
                break;
            }
            case 3:
                if (isButtonTouched(screenId, touchX, touchY, item, touchType, true)) {
                    if (apply) {
                        // Button 3 enters state 20 only when anyEffectActive reports true;
                        // otherwise it opens a dialog and leaves currentLevel unchanged.
                        if (anyEffectActive()) {
                            currentLevel = item[16];
                            Game.changeState(20, true);
                            Game.playSound(23, 1);
                        } else {
                            openWorld(1, 13335, true);
                            if (DeviceFlags.clickAfterDialog) {
                                Game.playSound(23, 1);
                            }
                        }
                    }
                    return true;
                }
                break;
            case 4:
                // While isMuted is set, button 4 reports the touch as not consumed, even over the
                // button, so later elements can take it.
                if (isMuted) {
                    return false;
                }
                if (isButtonTouched(screenId, touchX, touchY, item, touchType, true)) {
                    if (apply) {
                        currentLevel = item[16];
                        Game.changeState(18, true);
                        Game.playSound(16, 1);
                    }
                    return true;
                }
                break;
            default: {
                if (isButtonTouched(screenId, touchX, touchY, item, touchType, true)) {
                    return true;
                }
                break;
            }
        }
        return false;
    }

    /**
     * 处理确认对话框（界面36）的触摸
     *
     * @return 0 未处理；1 已命中；2、3、4 为被按下的对话框按钮
     */
    public static int handleDialogTouch(int screenId, int touchX, int touchY, int touchType, boolean apply) {
        short[][] shortEvents = commandTable[36];
        // A missing element table, a closed dialog or an autoPlayDelay of 0 gives 0, so the caller
        // sees no hit.
        if (shortEvents == null || !modalOpen || autoPlayDelay == 0) {
            return 0;
        }
        actionFlag = false;
        // Like the shop handler, elements are tried from last to first. Any hit returns at once,
        // and plain buttons (type 27) return 1 without an action.
        for (int i2 = shortEvents.length - 1; i2 >= 0; i2--) {
            switch (shortEvents[i2][0]) {
                case 23:
                    if (handleElementTouch(36, touchX, touchY, shortEvents[i2], touchType)) {
                        return 1;
                    }
                    break;
                case 24:
                    if (handleLabelTouch(36, touchX, touchY, shortEvents[i2], touchType)) {
                        return 1;
                    }
                    break;
                case 27:
                    if (isButtonTouched(36, touchX, touchY, shortEvents[i2], touchType, apply)) {
                        return 1;
                    }
                    break;
                case 28: {
                    short[] item = shortEvents[i2];
                    if (item != null) {
                        switch (item[7]) {
                            case 2:
                                // Kinds 2 and 3 respond only when autoPlayDelay is not 1, and kind
                                // 4 only when it is 1. Example: with autoPlayDelay 1, only kind 4
                                // can produce a non-1 result.
                                if (1 != autoPlayDelay && isButtonTouched(36, touchX, touchY, item, touchType, true)) {
                                    // Without apply a hit is only reported as 1, and the dialog
                                    // keeps its state.
                                    if (!apply) {
                                        return 1;
                                    }
                                    // resetState runs before the button's result is returned, so
                                    // the caller acts after the dialog's reset.
                                    resetState();
                                    Game.playSound(35, 1);
                                    return 3;
                                }
                                break;
                            case 3:
                                if (1 != autoPlayDelay && isButtonTouched(36, touchX, touchY, item, touchType, true)) {
                                    if (!apply) {
                                        return 1;
                                    }
                                    resetState();
                                    Game.playSound(16, 1);
                                    return 4;
                                }
                                break;
                            case 4:
                                if (1 == autoPlayDelay && isButtonTouched(36, touchX, touchY, item, touchType, true)) {
                                    if (!apply) {
                                        return 1;
                                    }
                                    resetState();
                                    Game.playSound(35, 1);
                                    return 2;
                                }
                                break;
                            default:
                                break;
                        }
                    }
                    break;
                }
                default:
                    break;
            }
        }
        return 0;
    }

    /** 根据当前触摸位置计算滑条的百分比（0-100）；元素无效时返回传入的默认值 */
    private static int getSliderPercent(short[] item, int fallback) {
        // Elements with slot 11 equal to 0 are treated as inactive and give back the fallback
        // unchanged. Slot 5 must name a sprite already in spriteCache.
        if (item != null && item[11] != 0) {
            AnimationSet anim = spriteCache[item[5]][0].getAnimationSet();
            short base = item[7];
            int startIndex = base + 1;
            int endIndex = base + 4;
            int startX = anim.valueAt(startIndex) + item[1];
            int leftPad = anim.valueAt(base + 2);
            int rightPad = anim.valueAt(endIndex);
            // Track length is the span between the two animation values, minus both pads and the
            // extent of the end entry.
            int trackLength = anim.valueAt(base) - anim.valueAt(startIndex) - leftPad - rightPad - anim.extentAt(endIndex);
            // Example: startX 100, track 200 and GLLib.cS() 150 give 25. A value of 350 gives 125,
            // clamped to 100, and 50 gives -25, raised to 0. The division is done in float, so a
            // zero track length does not throw.
            int percent = Math.max((int) ((float) (GLLib.cS() - startX) / trackLength * 100.0F), 0);
            return percent <= 100 ? percent : 100;
        }
        return fallback;
    }

    private static int getSpriteId(short[] data) {
        if (data != null) {
            // Element types 27 and 28 keep their sprite number in slot 5; every other type, and
            // null, gives -1.
            switch (data[0]) {
                case 27:
                    return data[5];
                case 28:
                    return data[5];
            }
        }
        return -1;
    }

    private static boolean checkTouchElement(int screenId, int touchX, int touchY, short[] item, int touchType) {
        boolean z = false;
        // Only elements not blocked by focus and with slot 10 equal to 1 can respond; all others
        // give false.
        if (item != null && !isBlockedByFocus(2, screenId, item) && item[10] == 1) {
            boolean inside = GLLib.d(touchX + item[1], touchY + item[2], item[5], item[6]);
            // A touchType 3 only sets actionFlag when GLLib.d is true and always returns false.
            // Other types return the GLLib.d result, except a touchType 0 while Game.touchCount is
            // 0.
            if (touchType == 3) {
                if (!actionFlag && inside) {
                    actionFlag = true;
                }
            } else if (touchType != 0 || Game.touchCount != 0) {
                z = inside;
            }
        }
        return z;
    }

}
