/*
 * Draws and routes pointer input for a paged item list and a paged slot list, and stores per-item
 * boolean flags in records. Layout rows are short arrays: entry 0 gives the row kind (23, 24 or
 * 27), entry 5 the object type, entry 7 its parameter, and entry 13 or 16 a row offset that is
 * added to baseIndex or animFrame. drawItemList and handleActions read the same shared statics:
 * baseIndex, itemCount, itemIds and selectedIndex for the list, and animFrame and animStep for the
 * slots. On screens no wider than 1024, handleActions first passes each event to handleTouchEvent,
 * a drag state machine kept in actionLock, pairBuffer and rewardBuffer, and only then hit-tests
 * the rows. findItemIndex and isPurchased need groupKeys, elementIds, elementCounts and
 * elementBases filled first.
 */
package com.solsatra.android.ANMP.GloftLBCR.S320x240;
import java.util.Vector;

public final class MenuScreen implements ScreenFlags, LayoutOffsets {
    /**
     * Converts a product id to its flat flag index. The id must exist in the group tables, because
     * a -1 from findItemIndex would make the array access throw.
     */
    private static boolean isPurchased(int productId) {
        return itemPurchased[findItemIndex(productId)];
    }

    /**
     * Offset added to the y of slot labels in drawItemLabel and to the pointer x before slot rows
     * are hit-tested in handleActions.
     */
    private static int animStep = 0;
    /**
     * Index of the first slot on the current slot page. It is reset to 0 before screens 14 and 12
     * are opened, and slot rows add their entry 13 or 16 to it.
     */
    private static int animFrame = 0;
    /**
     * Count of valid list positions. Rows at or past it are skipped even when itemIds holds a
     * value there.
     */
    private static int itemCount = 0;
    private static int listOffsetY = 0;
    /**
     * List position of the top visible row. A list row's offset in entry 13 or 16 is added to it
     * to get a position in itemIds.
     */
    private static int baseIndex = 0;
    /**
     * Scroll unit. Arrow taps move by one whole unit, release snapping aligns to multiples of it,
     * and drag rounding uses itemStep >> 6.
     */
    private static int itemStep;

    /**
     * Layout tables indexed by screen. Index 36 is the overlay table that handleHotspot scans.
     */
    private static short[][][] frameData = null;
    /**
     * Indexed by a row's entry 5. Only column 0 is read here, to get its SpriteFrame.
     */
    private static SoundManager[][] sprites = null;
    /**
     * Created lazily by findCachedCount and matched against a row array by reference, not by
     * contents.
     */
    private static Vector attachments = null;
    /**
     * One flag per flat item index from findItemIndex. saveShopState and loadShopState read and
     * write the first itemTotal entries.
     */
    public static boolean[] itemPurchased;
    /**
     * List position currently selected, or -1 for none. Rows with object type 4 use it to choose
     * between the highlight and the plain variant.
     */
    public static int selectedIndex = -1;
    /**
     * Set to the chosen slot just before screen 26 is opened.
     */
    public static int drawOffset = -1;
    /**
     * Item id for each list position, with -1 marking an empty position.
     */
    private static int[] itemIds = null;
    private static int itemTotal;
    /**
     * Group numbers equal to key / 100. The position of a group in this array indexes elementIds,
     * elementCounts and elementBases.
     */
    public static int[] groupKeys;
    /**
     * Index 0 holds the current scroll value and index 1 its upper bound. Every update keeps index
     * 0 between 0 and that bound.
     */
    private static int[] rewardBuffer;
    /**
     * Scratch buffer for one save or load. It is set back to null afterwards so it does not stay
     * allocated.
     */
    private static byte[] rawData;
    public static boolean overlayActive;
    /**
     * Gates handleHotspot keys. Mode 0 accepts no key, mode 1 accepts only key 2, and mode 2
     * accepts keys 3 and 4.
     */
    public static int overlayMode;

    /**
     * Item keys of each group, in cell order. A key's flat index is its group base plus its cell
     * number.
     */
    private static short[][] elementIds;
    private static short[] elementCounts;
    private static short[] elementBases;

    /**
     * Two recent pointer points as {x, y}, where -1 means not yet recorded. Index 0 holds the
     * older point.
     */
    private static int[][] pairBuffer;

    /**
     * Running sum of absolute drag distance since the last press. A total of 15 or more makes a
     * release count as a drag rather than a tap.
     */
    private static int rewardTotal;
    /**
     * Drag state: 0 idle, 1 pressed, 2 dragging, 3 snapping to an item boundary, 4 released with a
     * carried speed.
     */
    public static int actionLock;
    /**
     * Chooses the drag axis. 0 uses the y values (GLLib.qD, qF), and any other value uses the x
     * values (qC, qE).
     */
    private static int pendingAction;
    /**
     * After a release, holds either the carried speed bounded to ±200 or the snap target,
     * depending on scrollType.
     */
    private static int repeatCount;

    /**
     * Four values passed to GLLib.d to test whether a press starts a drag.
     */
    private static int[] barMetrics;
    private static int scrollPos;
    /**
     * 0 makes a release carry the drag speed (state 4); any other value snaps to an item boundary
     * (state 3).
     */
    private static int scrollType;
    private static int scrollLimit;
    /**
     * Keeps a snapping or carried-speed state (3 or 4) so that it can be resumed on a later
     * release.
     */
    private static int prevScrollState;

    /**
     * Draws the rows in array order, so later rows paint over earlier ones. List-bound content is
     * shifted down by listOffsetY and indexed from baseIndex, and a null table draws nothing.
     */
    private static void drawItemList(javax.microedition.lcdui.ad gfx, int bx, int by, int m, short[][] dat) {
        if (dat != null) {
            int i, j;
            short objType, oParam;
            int slot;
            for (int i2 = 0; i2 < dat.length; i2++) {
                switch (dat[i2][0]) {
                    case 23:
                        drawRect(gfx, bx, by, m, dat[i2]);
                        break;
                    case 24:
                        // Text rows whose entry 11 is at least 9216 are bound to a list position.
                        // They show that item's element text and are skipped for empty or
                        // out-of-range positions.
                        if (dat[i2][11] >= 9216) {
                            slot = baseIndex + dat[i2][13];
                            if (itemIds[slot] != -1 && slot < itemCount) {
                                drawTextItem(gfx, bx, by + listOffsetY, m, dat[i2], getElementText(itemIds[slot], true));
                                break;
                            }
                        } else {
                            // Text rows below 9216 are static, so the text argument is null.
                            drawTextItem(gfx, bx, by, m, dat[i2], null);
                            break;
                        }
                        break;
                    case 27:
                        if (dat[i2] == null) {
                            objType = -1;
                            oParam = -1;
                        } else {
                            objType = dat[i2][5];
                            oParam = dat[i2][7];
                        }
                        boolean drawed = false;
                        int wRefIndex;
                        // When an object type or parameter is not matched, drawed stays false and
                        // the fallback below draws the plain widget. This covers an arrow whose
                        // condition failed, which is still drawn in its plain form.
                        switch (objType) {
                            case 4:
                                switch (oParam) {
                                    case 2:
                                        // Highlight shown only behind the row that is currently
                                        // selected.
                                        if (baseIndex + dat[i2][16] == selectedIndex) {
                                            drawWidget(gfx, bx, listOffsetY + by, m, dat[i2]);
                                            drawed = true;
                                            break;
                                        }
                                        break;
                                    case 40:
                                        wRefIndex = baseIndex + dat[i2][16];
                                        if (itemIds[wRefIndex] != -1 && wRefIndex < itemCount) {
                                            // Icon frame equals the flat item index plus 53 (36 +
                                            // 17). For example, flat index 4 draws frame 57, and
                                            // empty positions draw the plain widget.
                                            drawSprite(gfx, bx, by + listOffsetY, m, dat[i2], findItemIndex(itemIds[wRefIndex]) + 36 + 17, 0, -1);
                                        } else {
                                            drawWidget(gfx, bx, listOffsetY + by, m, dat[i2]);
                                        }
                                        drawed = true;
                                        break;
                                    case 21:
                                        slot = baseIndex + dat[i2][16];
                                        if (slot == selectedIndex && itemIds[slot] != -1 && slot < itemCount) {
                                            // A group index of 0 or 4 suppresses the frames for
                                            // the selected item, but drawed is still set, so no
                                            // plain widget replaces them.
                                            j = findGroupIndex((int) itemIds[slot]);
                                            if (j != 0 && j != 4) {
                                                drawFrames(gfx, bx, by, m, dat[i2], j, itemIds[slot]);
                                            }
                                            drawed = true;
                                            break;
                                        }
                                        break;
                                    case 3:
                                        slot = baseIndex + dat[i2][16];
                                        if (slot < itemCount && slot != selectedIndex && itemIds[slot] != -1) {
                                            i = findGroupIndex((int) itemIds[slot]);
                                            // Unselected rows get the widget unless the item is in
                                            // group 0 with attribute 33 equal to 0, or is id 300
                                            // in group 4.
                                            if ((i != 0 || (i == 0 && ItemData.getAttribute(itemIds[slot], 33) != 0))
                                                    && (i != 4 || itemIds[slot] != 300)) {
                                                drawWidget(gfx, bx, listOffsetY + by, m, dat[i2]);
                                                drawed = true;
                                                break;
                                            }
                                        }
                                        break;
                                    case 29:
                                        // Only row offset 0 also calls GLLib.b with the fixed
                                        // rectangle values before the widget is drawn.
                                        if (dat[i2][16] == 0) {
                                            GLLib.b(gfx, 55, LayoutOffsets.labelRowY, (int) 219, 227);
                                        }
                                        drawWidget(gfx, bx, listOffsetY + by, m, dat[i2]);
                                        drawed = true;
                                        break;
                                    default:
                                        drawWidget(gfx, bx, by, m, dat[i2]);
                                        drawed = true;
                                        break;
                                }
                                // list entries never fall back to the plain widget
                                drawed = true;
                                break;
                            case 38:
                                switch (oParam) {
                                    case 10:
                                        // The up arrow gets value 8 only when rows exist above the
                                        // page.
                                        if (baseIndex > 0) {
                                            drawItemValue(gfx, bx, by, m, dat[i2], 8);
                                            drawed = true;
                                            break;
                                        }
                                        break;
                                    case 11:
                                        // Pages hold 8 rows, so the down arrow needs a row past
                                        // baseIndex + 7. For example, itemCount 12 with baseIndex
                                        // 4 gives 12 < 12, so the plain widget is used.
                                        if (baseIndex + 8 < itemCount) {
                                            drawItemValue(gfx, bx, by, m, dat[i2], 9);
                                            drawed = true;
                                            break;
                                        }
                                        break;
                                    default:
                                        drawWidget(gfx, bx, by, m, dat[i2]);
                                        drawed = true;
                                        break;
                                }
                                break;
                        }
                        if (!drawed && dat[i2] != null) {
                            drawWidget(gfx, bx, by, m, dat[i2]);
                        }
                        // After the row with parameter 3 and offset 9, GLLib.b is called over the
                        // whole screen.
                        if (dat[i2][7] == 3 && dat[i2][16] == 9) {
                            GLLib.b(gfx, 0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
                            break;
                        }
                        break;
                }
            }
        }
    }

    /**
     * Resolves a pointer event against the rows and returns true when something takes it. With
     * commit false it only reports a hit; with commit true it also performs the row's action.
     */
    private static boolean handleActions(int screen, int a2, int a3, short[][] dat, int action, boolean commit) {
        if (dat == null) {
            return false;
        }
        int i;
        boolean next;
        // While the overlay is up, every event goes to table 36 and is reported as handled, so
        // rows underneath never see it.
        if (overlayActive) {
            getTouchAction(36, a2, a3, action, commit);
            return true;
        } else {
            if (GameConfig.screenWidth <= 1024) {
                // A release (0) that ended a drag of 15 or more is taken here, so it does not also
                // tap a row. Action 2 is refused while any drag state is active.
                boolean handled = handleTouchEvent(action);
                switch (action) {
                    case 0:
                        if (handled) {
                            return true;
                        }
                        break;
                    case 2:
                        if (actionLock != 0) {
                            return false;
                        }
                        break;
                }
            }

            // Walks the rows from last to first, so the row drawn on top is tested first, and the
            // first hit ends the search.
            for (int i2 = dat.length - 1; i2 >= 0; i2--) {
                next = false;
                switch (dat[i2][0]) {
                    case 23:
                        if (checkPointer(screen, a2, a3, dat[i2], action)) {
                            if (!commit) {
                                return true;
                            }
                            return true;
                        }
                        break;
                    case 24:
                        if (checkHit2(screen, a2, a3, dat[i2], action)) {
                            if (!commit) {
                                return true;
                            }
                            return true;
                        }
                        break;
                    case 27:
                        short[] wSet = dat[i2];
                        // On screens wider than 1024 the threshold becomes 16 each time a widget
                        // row is tested.
                        if (GameConfig.screenWidth > 1024) {
                            scrollLimit = 16;
                        }
                        int keyDetection;
                        if (wSet != null) {
                            short objType = wSet[5];
                            short oParam = wSet[7];
                            if (5 == objType) {
                                switch (oParam) {
                                    case 2:
                                        // Slot rows react only for a slot index below slotCount
                                        // whose getSlotReady value is positive.
                                        int validEntry = animFrame + wSet[16];
                                        if (validEntry < GameState.slotCount && GameState.getSlotReady(validEntry) > 0) {
                                            // During action 3 with scrollPos past scrollLimit, the
                                            // last checkHitFull argument is false. Otherwise it is
                                            // true.
                                            if (action == 3 && scrollPos > scrollLimit) {
                                                keyDetection = checkHitFull(screen, a2 + animStep, a3, wSet, action, false) ? 1 : 0;
                                            } else {
                                                keyDetection = checkHitFull(screen, a2 + animStep, a3, wSet, action, true) ? 1 : 0;
                                            }
                                            if (keyDetection != 0) {
                                                if (commit) {
                                                    drawOffset = validEntry;
                                                    GameState.setScreen(26, true);

                                                    if (ScreenFlags.multiSession) {
                                                        GameState.playSound(23, 1);
                                                    }

                                                    keyDetection = 1;
                                                    break;
                                                }
                                                keyDetection = 1;
                                                break;
                                            }
                                            keyDetection = 0;
                                            break;
                                        }
                                        keyDetection = 0;
                                        break;
                                    case 9:
                                        if (checkHitFull(screen, a2, a3, wSet, action, true)) {
                                            if (commit) {
                                                // Opens the amount picker with an upper bound equal
                                                // to the held count of the selected item. With none
                                                // held, message 10246 is shown instead.
                                                if (GameState.getItemCount(GameState.selectedItemId) > 0) {
                                                    animFrame = 0;
                                                    showLocalizedScroll(LayoutOffsets.iconColX, LayoutOffsets.iconRowY, 223, 146, 0, 1, GameState.getItemCount(GameState.selectedItemId), 1, 3, 52);
                                                    GameState.setScreen(14, true);
                                                    GameState.playSound(35, 1);
                                                    keyDetection = 1;
                                                    break;
                                                }
                                                showLocalized(1, 10246, true, true);
                                                keyDetection = 1;
                                                break;
                                            }
                                            keyDetection = 1;
                                            break;
                                        }
                                        keyDetection = 0;
                                        break;
                                    case 10:
                                        if (checkHitFull(screen, a2, a3, wSet, action, true)) {
                                            if (commit) {
                                                // Opens screen 12 only when itemStock is positive.
                                                // Otherwise message 10245 is shown.
                                                if (GameState.itemStock > 0) {
                                                    animFrame = 0;
                                                    showLocalizedScroll(LayoutOffsets.leftColX, LayoutOffsets.leftRowY, 224, 134, 1, 1, 60, 2, 10, 56);
                                                    GameState.setScreen(12, true);
                                                    GameState.playSound(35, 1);
                                                    keyDetection = 1;
                                                    break;
                                                }
                                                showLocalized(1, 10245, true, true);
                                                keyDetection = 1;
                                                break;
                                            }
                                            keyDetection = 1;
                                            break;
                                        }
                                        keyDetection = 0;
                                        break;
                                    default:
                                        if (checkHitFull(screen, a2, a3, wSet, action, true)) {
                                            if (commit) {
                                                keyDetection = 1;
                                                break;
                                            }
                                            keyDetection = 1;
                                            break;
                                        }
                                        keyDetection = 0;
                                        break;
                                }
                            } else if (38 == objType) {
                                int upLimit;
                                switch (oParam) {
                                    case 7:
                                        if (checkHitFull(screen, a2, a3, wSet, action, true)) {
                                            if (!commit) {
                                                keyDetection = 1;
                                                break;
                                            }
                                            GameState.applySelection(GameState.selectedSlot);
                                            GameState.setScreen(25, true);
                                            GameState.playSound(16, 1);
                                            keyDetection = 1;
                                            break;
                                        }
                                        keyDetection = 0;
                                        break;
                                    case 10:
                                        // The up arrow works only while no drag is active. Once
                                        // the page is at the first slot, the tap goes to
                                        // processSlotEntry instead of scrolling.
                                        if (actionLock == 0) {
                                            if (animFrame > 0) {
                                                if (checkHitFull(screen, a2, a3, wSet, action, true)) {
                                                    if (!commit) {
                                                        keyDetection = 1;
                                                        break;
                                                    }
                                                    scrollBy(-itemStep);
                                                    GameState.playSound(23, 1);
                                                    keyDetection = 1;
                                                    break;
                                                }
                                                keyDetection = 0;
                                                break;
                                            }
                                            // The loop runs processSlotEntry once at most, and
                                            // next records whether it hit.
                                            for (i = 0; i < 1 && !(next = processSlotEntry(screen, a2, a3, wSet, action, true, false)); i++) {
                                            }
                                            if (next) {
                                                if (!commit) {
                                                    keyDetection = 1;
                                                    break;
                                                }
                                                GameState.playSound(24, 1);
                                                keyDetection = 1;
                                                break;
                                            }
                                            keyDetection = 0;
                                            break;
                                        }
                                        keyDetection = 0;
                                        break;
                                    case 11:
                                        if (actionLock == 0) {
                                            // The down arrow scrolls while animFrame + 8 is below
                                            // 16, that is for animFrame up to 7. At 8 the tap goes
                                            // to processSlotEntry instead.
                                            upLimit = animFrame + 10 - 2;
                                            if (upLimit < 16) {
                                                if (checkHitFull(screen, a2, a3, wSet, action, true)) {
                                                    if (!commit) {
                                                        keyDetection = 1;
                                                        break;
                                                    }
                                                    scrollBy(itemStep);
                                                    GameState.playSound(23, 1);
                                                    keyDetection = 1;
                                                    break;
                                                }
                                                keyDetection = 0;
                                                break;
                                            }
                                            for (i = 0; i < 1 && !(next = processSlotEntry(screen, a2, a3, wSet, action, true, false)); i++) {
                                            }
                                            if (next) {
                                                if (!commit) {
                                                    keyDetection = 1;
                                                    break;
                                                }
                                                GameState.playSound(24, 1);
                                                keyDetection = 1;
                                                break;
                                            }
                                            keyDetection = 0;
                                            break;
                                        }
                                        keyDetection = 0;
                                        break;
                                    default:
                                        if (checkHitFull(screen, a2, a3, wSet, action, true)) {
                                            if (commit) {
                                                keyDetection = 1;
                                                break;
                                            }
                                            keyDetection = 1;
                                            break;
                                        }
                                        keyDetection = 0;
                                        break;
                                }
                            } else {
                                keyDetection = 0;
                            }
                        } else {
                            keyDetection = 0;
                        }
                        if (keyDetection != 0) {
                            return true;
                        }
                        break;
                }
            }

            return false;
        }
    }

    /**
     * Updates drag scrolling of the list for the given touch event type.
     */
    private static boolean handleTouchEvent(int eventType) {
        // Event 1 is a press, 3 is a move and 0 is a release. The return value tells the caller
        // whether the event counts as a drag.
        switch (eventType) {
            case 0:
                // On release with touchState 0, states 2 to 4 take the distance from the stored
                // older point to the current one, using the current value when nothing was stored.
                // That distance then drives the release scroll.
                if (GameState.touchState == 0) {
                    if (actionLock != 1 && actionLock != 0) {
                        int i_delta;
                        if (pendingAction == 0) {
                            i_delta = (pairBuffer[0][1] < 0 ? GLLib.qF : pairBuffer[0][1]) - GLLib.qD;
                        } else {
                            GLLib.an("move_point[0][0] = " + pairBuffer[0][0] + " ,c" + GLLib.qC + " ,p" + GLLib.qE);
                            i_delta = (pairBuffer[0][0] < 0 ? GLLib.qE : pairBuffer[0][0]) - GLLib.qC;
                        }
                        startReleaseScroll(i_delta);
                        return rewardTotal >= 15;
                    } else {
                        // From state 0 or 1, a paused snapping or carried-speed state is resumed,
                        // restarting the snap with zero distance. Otherwise the state returns to
                        // idle.
                        if (prevScrollState == 4 || prevScrollState == 3) {
                            actionLock = prevScrollState;
                            prevScrollState = 0;
                            startReleaseScroll(0);
                        } else {
                            actionLock = 0;
                        }
                    }
                } else {
                    // With touchState nonzero, only the drag total is reported, and it is cleared
                    // for the next gesture.
                    boolean is_valid = rewardTotal >= 15;
                    rewardTotal = 0;
                    return is_valid;
                }
                break;

            case 1:
                // A press starts a drag only when it falls inside barMetrics, the list is idle and
                // scrollPos exceeds scrollLimit. The hit result is returned either way.
                boolean t1_hit = GLLib.d(barMetrics[0], barMetrics[1], barMetrics[2], barMetrics[3]);
                if (t1_hit && actionLock == 0 && scrollPos > scrollLimit) {
                    if (actionLock == 4 || actionLock == 3) {
                        prevScrollState = actionLock;
                    }
                    actionLock = 1;
                    repeatCount = 0;
                    // Both stored points go back to -1 so the first move records a fresh start
                    // point.
                    for (int i = 0; i < 2; i++) {
                        setPoint(pairBuffer[i], -1, -1);
                    }
                    rewardTotal = 0;
                }
                return t1_hit;

            case 3:
                // A move matters only once a press has left actionLock nonzero, and any such move
                // switches the state to 2.
                if (actionLock != 0) {
                    actionLock = 2;
                    int i_delta2;
                    if (pendingAction == 0) {
                        i_delta2 = (GLLib.qF - GLLib.qD);
                    } else {
                        i_delta2 = (GLLib.qE - GLLib.qC);
                    }
                    int mapped = rewardBuffer[0];
                    // The rounding unit is itemStep >> 6, with a minimum of 1. It is kept so that
                    // small deltas still move the scroll.
                    int itemStepFX = itemStep >> 6;
                    if (itemStepFX == 0) {
                        itemStepFX = 1;
                    }
                    // round the drag away from zero to a whole step
                    int stepped = i_delta2;
                    // With a unit of 10, a delta of 13 becomes (13 + 9) / 10 * 10 = 20, and -13
                    // becomes (-13 - 9) / 10 * 10 = -20, because Java division truncates toward
                    // zero.
                    if (i_delta2 > 0) {
                        stepped = ((((i_delta2 + itemStepFX) - 1) / itemStepFX) * itemStepFX);
                    } else if (i_delta2 < 0) {
                        stepped = ((((i_delta2 - itemStepFX) + 1) / itemStepFX) * itemStepFX);
                    }
                    rewardBuffer[0] = GLLib.x(GLLib.w(0, stepped + rewardBuffer[0]), rewardBuffer[1]);
                    rewardTotal = rewardTotal + GLLib.aE(i_delta2);
                    // The first move stores the current point in slot 0. Later moves shift slot 1
                    // into slot 0 and store the current point in slot 1, so slot 0 always trails
                    // by one move.
                    if (pairBuffer[0][0] < 0) {
                        setPoint(pairBuffer[0], GLLib.qC, GLLib.qD);
                    } else {
                        if (pairBuffer[1][0] >= 0) {
                            setPoint(pairBuffer[0], pairBuffer[1][0], pairBuffer[1][1]);
                        }
                        setPoint(pairBuffer[1], GLLib.qC, GLLib.qD);
                    }
                    // Reports a move only when the scroll value actually changed, so moves at
                    // either bound return false.
                    return mapped != rewardBuffer[0];
                }
                return false;
        }
        return false;
    }

    /**
     * Ends a drag. In carried-speed mode the distance is kept, bounded to ±200. In snap mode the
     * target is the item boundary at or below the scroll value, or the next one up.
     */
    private static void startReleaseScroll(int i_delta2) {
        if (scrollType == 0) {
            GLLib.an("action type is release action scroll");
            actionLock = 4;
            repeatCount = GLLib.x(GLLib.w(-200, i_delta2), 200);
            return;
        }
        GLLib.an("action type is NOT release action scroll, param = " + i_delta2);
        actionLock = 3;
        // For example, with itemStep 40 and value 95, the floor is 80. A distance of 0 or more
        // moves the target to 120, a negative distance keeps 80, and a value of exactly 80 stays
        // 80.
        int i_newCenter = ((rewardBuffer[0] / itemStep) * itemStep);
        if (i_delta2 >= 0 && rewardBuffer[0] % itemStep != 0) {
            i_newCenter = i_newCenter + itemStep;
        }
        // The target is then passed through GLLib.w with 0 and GLLib.x with the upper bound, the
        // same pattern that bounds the carried speed.
        int i_newCenter2 = GLLib.w(0, i_newCenter);
        repeatCount = GLLib.x(i_newCenter2, rewardBuffer[1]);
    }

    /**
     * Shows only the largest whole unit and drops the remainder. For example, 5400 seconds gives 1
     * with text 8203, not 1.5.
     */
    private static String formatDuration(int time) {
        StringBuffer localStringBuffer = new StringBuffer();
        // The input is in ticks and is divided by getTicksPerSecond, unlike formatClock, which
        // takes seconds.
        int tmpVal = time / GameState.getTicksPerSecond();
        if (tmpVal >= 86400) {
            int day = tmpVal / 86400;
            localStringBuffer.append(day + " " + GameState.getText(8204));
        } else if (tmpVal >= 3600) {
            int hour = tmpVal / 3600;
            localStringBuffer.append(hour + " " + GameState.getText(8203));
        } else if (tmpVal >= 60) {
            int min = tmpVal / 60;
            localStringBuffer.append(min + " " + GameState.getText(8202));
        } else {
            localStringBuffer.append(tmpVal + " " + GameState.getText(8201));
        }

        return localStringBuffer.toString();
    }

    /**
     * Builds three fields: whole hours, minutes within the hour and seconds within the minute,
     * each passed to padNumber with width 2. For example, 3725 gives 1, 2 and 5, and hours are not
     * wrapped at 24.
     */
    private static String formatClock(int time) {
        StringBuffer localStringBuffer = new StringBuffer();
        int tmpVal = time / 3600;
        localStringBuffer.append(GameState.padNumber(tmpVal, 2) + ":");
        tmpVal = time % 3600;
        tmpVal /= 60;
        localStringBuffer.append(GameState.padNumber(tmpVal, 2) + ":");
        tmpVal = time % 3600;
        tmpVal %= 60;
        localStringBuffer.append(GameState.padNumber(tmpVal, 2));
        return localStringBuffer.toString();
    }

    /**
     * Returns the position of key / 100 in groupKeys, or -1. For example, keys 300 to 399 all fall
     * in group 3.
     */
    private static int findGroupIndex(int key) {
        int group = key / 100;

        for (int i_index = 0; i_index < groupKeys.length; i_index++) {
            if (group == groupKeys[i_index]) {
                return i_index;
            }
        }

        return -1;
    }

    /**
     * Finds an item index based on a key.
     */
    public static int findItemIndex(int key) {
        // Finds the group first, then the key's cell within it. For example, key 1203 in group 12
        // at position 2, with cells {1201, 1203} and base 10, gives 11.
        int i_group = key / 100;
        for (int i_index = 0; i_index < groupKeys.length; i_index++) {
            // The scan continues past a matching group whose cells lack the key, so a group listed
            // twice is searched in each entry. Returns -1 when nothing matches.
            if (i_group == groupKeys[i_index]) {
                for (int i_cell = 0; i_cell < elementCounts[i_index]; i_cell++) {
                    if (key == elementIds[i_index][i_cell]) {
                        return elementBases[i_index] + i_cell;
                    }
                }
            }
        }

        return -1;
    }

    public static String getDescription(int productId) {
        return getElementText(productId, true);
    }

    private static void scrollBy(int i_delta) {
        // Moves the scroll by a signed amount, passing the result through GLLib.w with 0 and
        // GLLib.x with the upper bound, so a tap at either end leaves it unchanged.
        rewardBuffer[0] = GLLib.x(GLLib.w(0, rewardBuffer[0] + i_delta), rewardBuffer[1]);
    }

    public static void saveShopState(int slot) {
        // Writes one byte per item, 1 for true and 0 for false, in flat index order. GLLib.a
        // returns the next write position.
        rawData = new byte[itemTotal];
        int bufPos = 0;
        for (int i_crtItem = 0; i_crtItem < itemTotal; i_crtItem++) {
            bufPos = GLLib.a(rawData, bufPos, (byte) (itemPurchased[i_crtItem] ? 1 : 0));
        }
        GameState.saveRecord("shopsave" + slot, rawData);
        rawData = null;
    }

    public static void loadShopState(int slot) {
        rawData = GameState.loadRecord("shopsave" + slot);
        // Expects at least itemTotal bytes. Only a byte of exactly 1 reads as true, and a missing
        // record falls back to resetUnlockFlags.
        if (rawData != null) {
            int bufPos = 0;
            for (int i_crtItem = 0; i_crtItem < itemTotal; i_crtItem++) {
                itemPurchased[i_crtItem] = GLLib.g(rawData, bufPos) == 1;
                bufPos++;
            }
            rawData = null;
        } else {
            resetUnlockFlags();
        }
    }

    /**
     * Only the current tab matters, with a pending tab taking precedence. The loop just confirms
     * it is between 1 and 5, and then checks x against 14 + tab * 18 up to 121. For example, tab 3
     * accepts 68 to 121.
     */
    private static boolean isTabHit(int x) {
        for (int tab = 1; tab < 6; tab++) {
            int currentTab = GameState.pendingTab != -1 ? GameState.pendingTab : GameState.currentTab;
            if (tab == currentTab && x >= 14 + tab * 18 && x <= 121) {
                return true;
            }
        }
        return false;
    }

    private static int toLogicalX(int root_x) {
        // Removes half the extra width over the 320 base, so with layoutWidth 480, x 200 becomes
        // 120. toLogicalY does the same with 240.
        return root_x - ((ScreenAndKeys.layoutWidth - 320) / 2);
    }

    private static int toLogicalY(int root_y) {
        return root_y - ((ScreenAndKeys.layoutHeight - 240) / 2);
    }

    /**
     * Presses the centre of the overlay button that matches the given key.
     */
    public static boolean handleHotspot(int key) {
        // Any mode other than 0, 1 or 2 lets every key through to the search.
        if (!overlayActive || overlayMode == 0 || (overlayMode == 1 && key != 2) || (overlayMode == 2 && key != 3 && key != 4)) {
            return false;
        }

        // Looks only at kind-28 entries of overlay table 36. Parameter 2 answers key 3, parameter
        // 3 answers key 4, and parameter 4 answers key 2.
        if (frameData[36] != null) {
            short[][] frames = frameData[36];
            for (int i_index = 0; i_index < frames.length; i_index++) {
                if (28 == frames[i_index][0]) {
                    switch (frames[i_index][7]) {
                        case 2:
                            if (key == 3) {
                                // The tap point is the entry's position plus half the size of the
                                // frame named by its parameter. For example, x 100 with width 40
                                // presses x 120.
                                SpriteFrame fm_frame = sprites[frames[i_index][5]][0].getSpriteFrame();
                                int frame_width = fm_frame.getFrameWidth(frames[i_index][7]);
                                int frame_height = fm_frame.getFrameHeight(frames[i_index][7]);
                                int start_x = frames[i_index][1];
                                int start_y = frames[i_index][2];
                                GameState.pressAt(start_x + (frame_width / 2), start_y + (frame_height / 2));
                                return true;
                            }
                            break;

                        case 3:
                            if (key == 4) {
                                SpriteFrame fm_frame = sprites[frames[i_index][5]][0].getSpriteFrame();
                                int frame_width = fm_frame.getFrameWidth(frames[i_index][7]);
                                int frame_height = fm_frame.getFrameHeight(frames[i_index][7]);
                                int start_x = frames[i_index][1];
                                int start_y = frames[i_index][2];
                                GameState.pressAt(start_x + (frame_width / 2), start_y + (frame_height / 2));
                                return true;
                            }

                            break;

                        case 4:
                            if (key == 2) {
                                SpriteFrame fm_frame = sprites[frames[i_index][5]][0].getSpriteFrame();
                                int frame_width = fm_frame.getFrameWidth(frames[i_index][7]);
                                int frame_height = fm_frame.getFrameHeight(frames[i_index][7]);
                                int start_x = frames[i_index][1];
                                int start_y = frames[i_index][2];
                                GameState.pressAt(start_x + (frame_width / 2), start_y + (frame_height / 2));
                                return true;
                            }
                            break;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Maps an id to its wide-screen variant when the screen is wider than 1024
     * (id 49 already at 1024).
     */
    public static int adjustForWideScreen(int coord) {
        // Every mapping uses screenWidth > 1024, except id 49, which switches at exactly 1024.
        // Unlisted ids come back unchanged.
        switch (coord) {
            case 2:
                if (GameConfig.screenWidth > 1024) {
                    return 56;
                }
                break;
            case 6:
                if (GameConfig.screenWidth > 1024) {
                    return 58;
                }
                break;
            case 7:
                if (GameConfig.screenWidth > 1024) {
                    return 55;
                }
                break;
            case 49:
                if (GameConfig.screenWidth >= 1024) {
                    return 52;
                }
                break;
            case 1:
                if (GameConfig.screenWidth > 1024) {
                    return 53;
                }
                break;
            case 10:
                if (GameConfig.screenWidth > 1024) {
                    return 59;
                }
                break;
        }

        return coord;
    }

    /**
     * Returns the count stored for this exact array object, and 0 when there is none. The first
     * call only creates the Vector.
     */
    private static int findCachedCount(short[] disp) {
        if (disp == null) {
            return 0;
        }
        if (attachments == null) {
            attachments = new Vector();
            return 0;
        }
        int size = attachments.size();
        if (size == 0) {
            return 0;
        }
        for (int i = 0; i < size; i++) {
            CacheEntry entry = (CacheEntry) attachments.elementAt(i);
            if (entry.data == disp) {
                return entry.count;
            }
        }
        return 0;
    }

    private static void drawItemLabel(javax.microedition.lcdui.ad gfx, int bx, int by, int m, short[] disp) {
        if (disp == null) {
            return;
        }
        int slot;
        String wLabel;
        // Entry 11 selects the label type and entry 13 the slot offset from animFrame. Labels are
        // shifted down by animStep.
        switch (disp[11]) {
            case 0:
                slot = animFrame + disp[13];
                // The clock shows the time left only for slots that are not ready, meaning
                // getSlotReady is 0 or less.
                if (slot < GameState.slotCount && GameState.getSlotReady(slot) <= 0) {
                    drawText(gfx, bx, by + animStep, m, disp, formatClock(GameState.getSlotTimeLeft(slot))); // clock
                }
                break;
            case 1:
                slot = animFrame + disp[13];
                if (slot < GameState.slotCount) {
                    drawText(gfx, bx, by + animStep, m, disp, GameState.padNumber(GameState.getSlotValue(slot), 3));
                    break;
                }
                break;
            case 2:
                slot = animFrame + disp[13];
                // Positions past slotCount show a value derived from slot - 6. For example, slot 8
                // gives 2, and text 10257 receives (2 + 1) * 5 = 15.
                if (slot >= GameState.slotCount) {
                    slot -= 6;
                    wLabel = GLLib.o(GameState.getText(10257), String.valueOf((slot + 1) * 5));
                    drawText(gfx, bx, by + animStep, m, disp, wLabel);
                }

                // After the label at row offset 11, GLLib.b is called over the whole screen.
                if (disp[13] == 11) {
                    GLLib.b(gfx, 0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
                }
                break;
        }
    }
}
