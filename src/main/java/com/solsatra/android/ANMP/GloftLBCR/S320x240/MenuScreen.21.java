/*
 * Draws and handles touch input for several menu screens whose layouts are arrays of short
 * records, where field 0 of each record names its kind (20 to 28) and other fields hold ids,
 * subtypes, text ids and flags. Each paint method walks the records in array order and hands each
 * kind to a matching draw helper, hiding some items according to GameState flags. Each input
 * method walks the records from last to first and returns true as soon as one record takes the
 * event. In the input methods the boolean argument gates side effects: hits are reported either
 * way, but state changes, sounds and saves run only when it is true. Static fields carry state
 * across calls: pendingState is the page that handleSlotNavigation cycles and paintSelection
 * reads, focusedButton records which button led to state 18 so the overlay branches can act on it,
 * and blockedFlag is set after a slot erase and read by paintStatus.
 */
package com.solsatra.android.ANMP.GloftLBCR.S320x240;

import javax.microedition.lcdui.Graphics;

/**
 * Every member is static, so all screens share one copy of these fields and no instance is needed.
 */
public final class MenuScreen implements GameFlags, LayoutConstants
{
    /**
     * Id (field 16) of the button whose tap switched to state 18; -1 means none yet.
     * handleSelectionInput stores 0 to 2 and handleSlotNavigation stores 6. The overlay branches
     * act only on 0 to 2 (status and unlock handlers) or on 6 (dispatchCommand), and any other
     * value falls through with no action.
     */
    public static int focusedButton = -1;
    /**
     * Set to true only when eraseSlot succeeds in handleUnlockCommand, and never cleared in this
     * class; while it is true, paintStatus hides items whose id is 4.
     */
    public static boolean blockedFlag = false;
    /**
     * Set to 4 just before drawItemBlock in menu modes 15, 16 and 17 and back to 0 right after, so
     * it is non-zero only for the duration of that one call.
     */
    private static int actionDelay;
    /**
     * Current page, which handleSlotNavigation keeps in 0 to k-1, where k is getRowHeight(). In
     * paintSelection page 0 is special: it shows the flagged text and widget items and picks its
     * own text ids.
     */
    static int pendingState;
    /**
     * While true, dispatchCommand, handleStatusCommand and handleUnlockCommand pass every event to
     * getTouchAction and consume it, without testing the layout records at all.
     */
    public static boolean overlayActive;

    /**
     * Tests records from last to first for a hit. Kinds 20, 22, 23 and 24 only need their helper
     * to report a hit. Kinds 27 and 28 also depend on GameState.panelOpen, so the two sets are
     * live at different times: kind 27 panel items while the panel is open, and kind 28 items with
     * field 17 equal to 1 while it is closed.
     */
    private static boolean dispatchAction(int paramInt1, int paramInt2, int paramInt3, short[][] paramArrayOfShort2, int key, boolean paramBoolean)
    {
        if (paramArrayOfShort2 == null)
            return false;

        // Walking backwards gives the record drawn last, which sits on top, the first chance at
        // the event.
        for (int i = paramArrayOfShort2.length - 1; i >= 0; --i)
            switch (paramArrayOfShort2[i][0])
            {
            case 20:
                if (checkHit(paramInt1, paramInt2, paramInt3, paramArrayOfShort2[i], key))
                {

                    return paramBoolean ? true : true;
                }
                break;

            case 22:
                if (hitTestItem(paramInt1, paramInt2, paramInt3, paramArrayOfShort2[i], key))
                {

                    return paramBoolean ? true : true;
                }
                break;

            case 23:
                if (checkPointer(paramInt1, paramInt2, paramInt3, paramArrayOfShort2[i], key))
                {

                    return paramBoolean ? true : true;
                }
                break;

            case 24:
                if (checkTextHit(paramInt1, paramInt2, paramInt3, paramArrayOfShort2[i], key))
                {

                    return paramBoolean ? true : true;
                }
                break;

            case 27:
                // Kind 27 records with field 5 equal to 53 or 1 count only when field 7 is 5,
                // whatever panelOpen is. Any other field 7 value breaks out here and never reaches
                // the panel check below.
                if (paramArrayOfShort2[i][5] == 53 || paramArrayOfShort2[i][5] == 1)
                {
                    if (paramArrayOfShort2[i][7] == 5 && checkHitFull(paramInt1, paramInt2, paramInt3, paramArrayOfShort2[i], key, true))
                    {

                        // The hit is reported even when panelOpen is false, but stopAudio runs
                        // only when the apply flag is set and the panel is open.
                        if (paramBoolean)
                        {

                            if (GameState.panelOpen)
                            {
                                stopAudio(true);
                            }
                        }
                        return true;
                    }
                    break;
                }

                // Remaining kind 27 records respond only while the panel is open. On a hit, field
                // 7 values 26 to 30 pass field 16 to selectPanelItem; any other value just
                // consumes the event.
                if (GameState.panelOpen && checkHitFull(paramInt1, paramInt2, paramInt3, paramArrayOfShort2[i], key, true))
                {

                    if (paramBoolean)
                    {
                        switch (paramArrayOfShort2[i][7])
                        {
                        case 26:
                        case 27:
                        case 28:
                        case 29:
                        case 30:
                            GameState.selectPanelItem(paramArrayOfShort2[i][16]);
                            break;

                        default:
                        }

                    }
                    return true;
                }
                break;

            case 28:
                // A kind 28 record responds only when field 17 is 1, the panel is closed and
                // checkHitFull reports a hit; if any of these fails, the loop moves on to the next
                // record.
                if (paramArrayOfShort2[i][17] != 1 || GameState.panelOpen || !checkHitFull(paramInt1, paramInt2, paramInt3, paramArrayOfShort2[i], key, true))

                    break;

                if (paramBoolean)
                {

                    // Field 16 picks the action: 3000 and 3002 share handlePanelButton, 3001
                    // switches to GameState.savedState with return state 28, and any other id
                    // consumes the event with no action.
                    if (paramArrayOfShort2[i][16] == 3000 || paramArrayOfShort2[i][16] == 3002)
                        GameState.handlePanelButton();
                    else if (paramArrayOfShort2[i][16] == 3001)
                    {
                        GameState.prepareStateChange();

                        GameState.setReturnState(28);

                        GameState.changeState(GameState.savedState, false);
                    }
                }

                return true;
            }

        return false;
    }

    /**
     * Draws the panel records in array order, so later records cover earlier ones. Text records of
     * subtype 0 to 6 are drawn with their own text and other subtypes are not drawn. Kinds not
     * listed here, such as 20, 21 and 22, draw nothing.
     */
    private static void paintPanelItems(Graphics paramGraphics, int paramInt1, int paramInt2, int paramInt3, short[][] paramArrayOfShort2)
    {
        if (paramArrayOfShort2 == null)
            return;

        for (int i = 0; i < paramArrayOfShort2.length; ++i)
            switch (paramArrayOfShort2[i][0])
            {
            case 24:
                short[] arrayOfShort = paramArrayOfShort2[i];

                if (arrayOfShort == null)
                    break;

                // Any exception while drawing a text record is caught, so one bad record does not
                // stop the rest of the loop from drawing.
                try
                {
                    switch (arrayOfShort[13])
                    {
                    case 0:
                        drawTextItem(paramGraphics, paramInt1, paramInt2, paramInt3, arrayOfShort, null);
                        break;

                    case 1:
                        drawTextItem(paramGraphics, paramInt1, paramInt2, paramInt3, arrayOfShort, null);
                        break;

                    case 2:
                        drawTextItem(paramGraphics, paramInt1, paramInt2, paramInt3, arrayOfShort, null);
                        break;

                    case 3:
                        drawTextItem(paramGraphics, paramInt1, paramInt2, paramInt3, arrayOfShort, null);
                        break;

                    case 4:
                        drawTextItem(paramGraphics, paramInt1, paramInt2, paramInt3, arrayOfShort, null);
                        break;

                    case 5:
                        drawTextItem(paramGraphics, paramInt1, paramInt2, paramInt3, arrayOfShort, null);
                        break;

                    case 6:
                        drawTextItem(paramGraphics, paramInt1, paramInt2, paramInt3, arrayOfShort, null);
                    }
                }
                catch (Exception localException)
                {
                }

                break;

            case 23:
                drawRect(paramGraphics, paramInt1, paramInt2, paramInt3, paramArrayOfShort2[i]);
                break;

            case 27:
                drawWidget(paramGraphics, paramInt1, paramInt2, paramInt3, paramArrayOfShort2[i]);
                break;

            case 28:
                // Sprite records always draw, except ids 7 and 8: id 8 appears only while
                // bonusButtonEnabled is set, and id 7 needs extraButtonEnabled set and
                // extraButtonHidden false.
                int j = paramArrayOfShort2[i][16];

                switch (j)
                {
                default:
                    drawSpriteItem(paramGraphics, paramInt1, paramInt2, paramInt3, paramArrayOfShort2[i]);
                    break;

                case 7:
                    if (GameState.extraButtonEnabled && !GameState.extraButtonHidden)
                    {
                        drawSpriteItem(paramGraphics, paramInt1, paramInt2, paramInt3, paramArrayOfShort2[i]);
                    }

                    break;

                case 8:
                    if (GameState.bonusButtonEnabled)
                    {
                        drawSpriteItem(paramGraphics, paramInt1, paramInt2, paramInt3, paramArrayOfShort2[i]);
                    }

                    break;
                }
            }
    }

    /**
     * Handles input for a screen whose overlay, when active, can end the session and set
     * exitRequested if focusedButton is 6. Without the overlay, text and rect records consume
     * hits, and kind 27 and 28 records are passed to processEntryAction together with the apply
     * flag.
     */
    private static boolean dispatchCommand(int paramInt1, int paramInt2, int paramInt3, short[][] paramArrayOfShort2, int key, boolean paramBoolean)
    {
        if (paramArrayOfShort2 == null)
            return false;

        if (overlayActive)
        {
            // Result 3 with focusedButton 6 runs the sequence below, and result 4 clears
            // confirmPending. Every result, including unknown ones, returns true.
            switch (getTouchAction(36, paramInt2, paramInt3, key, paramBoolean))
            {
            case 3:
                switch (focusedButton)
                {
                    case 6:
                        GameState.confirmPending = false;

                        if ((GameState.currentState == 28) && (GameState.currentSession != null))
                        {
                            // The percentage is deducted only when the current state is 28 and a
                            // session exists. Integer arithmetic truncates the deduction: score
                            // 999 with penalty 10 loses 999*10/100 = 99 and becomes 900, and
                            // penalty 0 leaves it unchanged.
                            GameState.currentSession.score -= GameState.currentSession.score * GameState.getPenaltyPercent() / 100;

                            GameState.currentSession.scoreChanged = true;
                        }

                        // Saving happens after the penalty deduction and before endSession and
                        // clearSession are called.
                        GameState.saveSlot(GameState.selectedSlot);

                        GameState.endSession();

                        GloftLBCR.exitRequested = true;

                        GameState.clearSession();

                        GLLib.cc();

                        GameState.changeState(-1, true);

                        break;

                    default:
                }
                break;

            // Result 4 only lowers confirmPending; overlayActive itself is not changed here.
            case 4:
                GameState.confirmPending = false;

                break;
            }
            return true;
        }

        // Without the overlay, records are tested from the topmost down, and the first one that
        // takes the event ends the search.
        for (int j = paramArrayOfShort2.length - 1; j >= 0; --j)
            switch (paramArrayOfShort2[j][0])
            {
            case 24:
                if (!checkTextHit(paramInt1, paramInt2, paramInt3, paramArrayOfShort2[j], key))

                    break;

                return paramBoolean ? true : true;

            case 23:
                if (checkPointer(paramInt1, paramInt2, paramInt3, paramArrayOfShort2[j], key))

                    return paramBoolean ? true : true;

                break;

            case 27:
                if (processEntryAction(paramInt1, paramInt2, paramInt3, paramArrayOfShort2[j], key, paramBoolean))
                {

                    return true;
                }
                break;

            case 28:
                if (processEntryAction(paramInt1, paramInt2, paramInt3, paramArrayOfShort2[j], key, paramBoolean))
                {

                    return true;
                }
                break;
            }

        return false;
    }

    /**
     * Draws the paged selection screen. Record 10 is read as a frame before the loop. Its fields
     * 1, 2, 5 and 6 go to GLLib.a around the page-0-only items, and getSubType of it gives the
     * offset added to paramInt3 for those items. Text ids and the page counter come from
     * pendingState.
     */
    private static void paintSelection(Graphics paramGraphics, int paramInt1, int paramInt2, int paramInt3, short[][] paramArrayOfShort2)
    {
        if (paramArrayOfShort2 == null)
            return;

        // The layout must have at least 11 records; a shorter array throws
        // ArrayIndexOutOfBoundsException here, before anything is drawn.
        short[] arrayOfShort = paramArrayOfShort2[10];

        for (int i = 0; i < paramArrayOfShort2.length; ++i)
            switch (paramArrayOfShort2[i][0])
            {
            case 24:
            {
                // getRowHeight() serves here as the page total shown in the subtype 3 counter.
                // handleSlotNavigation wraps pendingState with the same value.
                int j = getRowHeight();

                // Text records with field 14 equal to 1 appear only on page 0. Before the draw
                // they pass record 10's bounds to GLLib.a, and after it the full screen size.
                if (paramArrayOfShort2[i][14] == 1)
                {
                    if (MenuScreen.pendingState == 0)
                    {
                        GLLib.a(arrayOfShort[1], arrayOfShort[2], arrayOfShort[5], arrayOfShort[6]);

                        drawTextItem(paramGraphics, paramInt1, paramInt2, paramInt3 + getSubType(arrayOfShort), paramArrayOfShort2[i], null);

                        GLLib.a(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
                    }

                } else
                    switch (paramArrayOfShort2[i][13])
                    {
                    // Subtype 1 picks a text id from field 11 by page. Page 0 uses field 11 + 44,
                    // and later pages use field 11 + (pendingState - 1) * 2, because the shift
                    // binds looser than the subtraction. With field 11 = 100, page 0 gives 144,
                    // page 1 gives 100 and page 3 gives 104.
                    case 1:
                    {
                        int k = 0;

                        if (MenuScreen.pendingState == 0)
                        {
                            k = 42;

                            k += 2;

                            k += paramArrayOfShort2[i][11];
                        }
                        else
                        {
                            k = paramArrayOfShort2[i][11] + (MenuScreen.pendingState - 1 << 1);
                        }

                        // The record is copied before field 11 is overwritten, so the shared
                        // layout keeps its base text id and the next frame computes the same
                        // result again.
                        short[] entryCopy = new short[paramArrayOfShort2[i].length];

                        System.arraycopy(paramArrayOfShort2[i], 0, entryCopy, 0, entryCopy.length);

                        entryCopy[11] = (short) k;

                        drawTextItem(paramGraphics, paramInt1, paramInt2, paramInt3, entryCopy, null);

                        break;
                    }
                    // Subtype 2 uses the same page formula but gives -1 on page 0. Page 21 swaps
                    // in a fixed text id chosen by the GAME-SHOP property and
                    // GameState.useAltText.
                    case 2:
                    {
                        int k = -1;

                        if (MenuScreen.pendingState != 0)
                        {
                            k = paramArrayOfShort2[i][11] + (MenuScreen.pendingState - 1 << 1);

                            if (MenuScreen.pendingState == 21)
                            {
                                // The text id depends on the store the build targets
                                k = GloftLBCR.instance.getProperty("GAME-SHOP").equals("googleplay")
                                        ? GameState.useAltText ? 17463 : 17460 : GameState.useAltText ? 17451 : 17449;
                            }
                        }

                        short[] entryCopy = new short[paramArrayOfShort2[i].length];

                        System.arraycopy(paramArrayOfShort2[i], 0, entryCopy, 0, entryCopy.length);

                        entryCopy[11] = (short) k;

                        if (paramArrayOfShort2[i][13] == 2)
                        {
                            // In menu modes 15, 16 and 17 the block is drawn with actionDelay at
                            // 4; in other modes it stays 0. The copy carries the page text id, and
                            // the original record is passed alongside it.
                            if (GameState.menuMode == 15 || GameState.menuMode == 17 || GameState.menuMode == 16)
                            {
                                MenuScreen.actionDelay = 4;
                            }
                            drawItemBlock(paramGraphics, paramInt1, paramInt2, paramInt3, entryCopy, null, paramArrayOfShort2[i], 100, false);

                            MenuScreen.actionDelay = 0;
                        } else
                        {
                            drawTextItem(paramGraphics, paramInt1, paramInt2, paramInt3, entryCopy, null);
                        }

                        break;
                    }
                    // Subtype 3 shows a page counter built from pendingState + 1 and the page
                    // total j, in reverse order in menu mode 17. Page index 2 of 5 reads 3/5, or
                    // 5/3 in mode 17.
                    case 3:
                        if (GameState.menuMode == 17)
                        {
                            drawTextItem(paramGraphics, paramInt1, paramInt2, paramInt3, paramArrayOfShort2[i], new StringBuffer().append(j).append("/").append(MenuScreen.pendingState + 1).toString());
                        }
                        else
                        {
                            drawTextItem(paramGraphics, paramInt1, paramInt2, paramInt3, paramArrayOfShort2[i], new StringBuffer().append(MenuScreen.pendingState + 1).append("/").append(j).toString());
                        }

                        break;
                    default:
                        drawTextItem(paramGraphics, paramInt1, paramInt2, paramInt3, paramArrayOfShort2[i], null);
                    }

                break;
            }

            case 21:
                drawRectangle(paramGraphics, paramInt1, paramInt2, paramInt3, paramArrayOfShort2[i]);
                break;

            // Widgets with field 17 equal to 1 are page-0-only and bracketed by the same GLLib.a
            // calls as the text items. Field 17 equal to 2 hides a widget on page 0 instead, and
            // id 10 is hidden unless extraPageEnabled is set.
            case 27:
                if (paramArrayOfShort2[i][17] == 1)
                {
                    if (MenuScreen.pendingState == 0)
                    {
                        GLLib.a(arrayOfShort[1], arrayOfShort[2], arrayOfShort[5], arrayOfShort[6]);

                        drawWidget(paramGraphics, paramInt1, paramInt2, getSubType(arrayOfShort) + paramInt3, paramArrayOfShort2[i]);

                        GLLib.a(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
                    }

                    break;
                }

                if (paramArrayOfShort2[i][17] == 2 && MenuScreen.pendingState == 0)
                {
                    break;
                }

                if (!GameState.extraPageEnabled && paramArrayOfShort2[i][16] == 10)
                {
                    break;
                }

                // Here the record's position in the array matters, not its kind. Record 5 draws
                // the scroll panel together with record 6, so record 6 is never drawn on its own.
                switch (i)
                {
                case 5:
                {
                    // The scroll position and counts come from the EntryChain attached to record
                    // 10; with no attachment, the scroll panel is skipped for this frame.
                    EntryChain localEntryChain = (EntryChain)findAttachment(arrayOfShort);

                    if (localEntryChain != null)
                    {
                        drawScrollPanel(paramGraphics, paramInt1, paramInt2, paramInt3, paramArrayOfShort2[i], paramArrayOfShort2[6], 38, 81, localEntryChain.scrollPos, localEntryChain.itemCount, localEntryChain.visibleCount);
                    }

                    break;
                }
                case 6:
                    break;
                default:
                    drawWidget(paramGraphics, paramInt1, paramInt2, paramInt3, paramArrayOfShort2[i]);
                }

                break;

            case 22:
                drawFrame(paramGraphics, paramInt1, paramInt2, paramInt3, paramArrayOfShort2[i]);
                break;

            case 23:
                drawRect(paramGraphics, paramInt1, paramInt2, paramInt3, paramArrayOfShort2[i]);
            }
    }

    /**
     * Handles the scrolling selection list. Drag tracking runs first, even when the layout is
     * null: key 1 starts a drag at GLLib.qD, key 0 ends it only when scrollState is 0, and key 3
     * sets the scroll speed from the distance moved.
     */
    private static boolean handleSelectionInput(int paramInt1, int paramInt2, int paramInt3, short[][] paramArrayOfShort2, int key, boolean paramBoolean)
    {
        int j = 15;

        int i = 0;

        if (key == 1)
        {
            GameState.dragging = true;

            GameState.dragStartY = GLLib.qD;
        }

        if (key == 0 && GameState.scrollState == 0)
        {
            GameState.dragging = false;
        }

        if (key == 3)
        {
            // Speed is the distance from the drag start divided by 6, capped at 15 with no lower
            // bound. With start 200, current 110 gives 15, current 170 gives 5, and current 260
            // gives -10.
            j = (GameState.dragStartY - GLLib.qD) / 6;

            j = j > 15 ? 15 : j;

            GameState.setScrollSpeed(j);
        }

        if (paramArrayOfShort2 == null)
            return false;

        // Only kinds 27 and 28 take part in hit testing; other kinds are skipped.
        for (int k = paramArrayOfShort2.length - 1; k >= 0; --k)
            switch (paramArrayOfShort2[k][0])
            {
            case 27:
            case 28:
                short[] arrayOfShort = paramArrayOfShort2[k];

                if (arrayOfShort == null)
                    break;

                switch (arrayOfShort[16])
                {
                // Only ids 0 to 2 open state 18. focusedButton remembers which one for the
                // overlay handler. Any other hit item consumes the input with no action.
                case 0:
                case 1:
                case 2:
                    if (!checkHitFull(paramInt1, paramInt2, paramInt3, arrayOfShort, key, true))
                        break;

                    if (paramBoolean)
                    {

                        focusedButton = arrayOfShort[16];

                        GameState.changeState(18, true);

                        GameState.setCursor(0);

                        GameState.playSound(16, 1);
                    }

                    i = 1;

                    break;

                default:

                    if (!checkHitFull(paramInt1, paramInt2, paramInt3, arrayOfShort, key, true))
                        break;

                    i = 1;
                }

                // i is set only just before this check, so the first record that takes the event
                // returns true and stops the search.
                if (i != 0)
                {
                    return true;
                }

                break;
            }

        return false;
    }

    /**
     * Draws the options screen. Text subtype 1 is a scrolled block drawn at field 6 plus paramInt3
     * minus GameState.scrollOffset. Its text is the result of GLLib.o on string field 11 and
     * GameState.textParameter. Other text subtypes draw normally.
     */
    private static void paintOptions(Graphics paramGraphics, int paramInt1, int paramInt2, int paramInt3, short[][] paramArrayOfShort2)
    {
        if (paramArrayOfShort2 == null)
            return;

        for (int i = 0; i < paramArrayOfShort2.length; ++i)
            switch (paramArrayOfShort2[i][0])
            {
            case 22:
                drawFrame(paramGraphics, paramInt1, paramInt2, paramInt3, paramArrayOfShort2[i]);
                break;

            case 24:
                switch (paramArrayOfShort2[i][13])
                {
                case 1:
                    GLLib.a(paramArrayOfShort2[i][1], paramArrayOfShort2[i][2], paramArrayOfShort2[i][5], paramArrayOfShort2[i][6]);

                    String str = GameState.getString(paramArrayOfShort2[i][11]);

                    drawTextItem(paramGraphics, paramInt1, paramInt2, paramArrayOfShort2[i][6] + paramInt3 - GameState.scrollOffset, paramArrayOfShort2[i], GLLib.o(str, String.valueOf(GameState.textParameter)));

                    // Text metrics are taken once, after the first draw
                    if (GameState.lineCount == -1)
                    {
                        // lineCount starts at -1 as the unmeasured marker. Once it is measured,
                        // the block is not measured again until lineCount is set back to -1.
                        FontSprite font = GameState.fonts[paramArrayOfShort2[i][7]];
                        GameState.lineCount = FontSprite.layoutInfo[0];
                        // textHeight is one and a half line heights per line, plus field 6. Line
                        // height 12, 4 lines and field 6 = 20 give 12*4*3/2 + 20 = 92. Multiplying
                        // before dividing keeps the half line when the product is odd.
                        GameState.textHeight = font.getLineHeight() * GameState.lineCount * 3 / 2 + paramArrayOfShort2[i][6];
                    }

                    // After the block, GLLib.b is called with GLLib.nL and the full screen bounds,
                    // matching the GLLib.a call made with the record's bounds before the draw.
                    GLLib.b(GLLib.nL, 0, 0, GameConfig.screenWidth, GameConfig.screenHeight);

                    break;

                default:
                    drawTextItem(paramGraphics, paramInt1, paramInt2, paramInt3, paramArrayOfShort2[i], null);
                }

                break;

            case 23:
                drawRect(paramGraphics, paramInt1, paramInt2, paramInt3, paramArrayOfShort2[i]);
                break;

            case 21:
                drawRectangle(paramGraphics, paramInt1, paramInt2, paramInt3, paramArrayOfShort2[i]);
                break;

            case 27:
                // Widget id 4 is hidden while selectedSlot is 0 or below. Sprite records draw only
                // for id 0.
                if (4 == paramArrayOfShort2[i][16] && GameState.selectedSlot <= 0) {
                    break;
                 }

                drawWidget(paramGraphics, paramInt1, paramInt2, paramInt3, paramArrayOfShort2[i]);
                break;

            case 28:
                if (paramArrayOfShort2[i][16] != 0)
                    break;
                drawSpriteItem(paramGraphics, paramInt1, paramInt2, paramInt3, paramArrayOfShort2[i]);
            }
    }

    /**
     * Handles page stepping on the selection screen. Widget id 5 moves to the next page and id 4
     * to the previous one, both wrapping. Id 6 records focusedButton and switches to state 18, and
     * other widget ids only consume a hit. Text records are hit-tested but never take the event.
     */
    private static boolean handleSlotNavigation(int paramInt1, int paramInt2, int paramInt3, short[][] paramArrayOfShort2, int key, boolean paramBoolean)
    {
        int i = 0;

        if (paramArrayOfShort2 == null)
            return false;

        for (int j = paramArrayOfShort2.length - 1; j >= 0; --j)
            switch (paramArrayOfShort2[j][0])
            {
            case 27:
                short[] arrayOfShort = paramArrayOfShort2[j];

                if (arrayOfShort == null)
                    break;

                // k must be positive, because with 0 the modulo below throws ArithmeticException.
                int k = getRowHeight();

                switch (arrayOfShort[16])
                {
                case 5:
                    if (!checkHitFull(paramInt1, paramInt2, paramInt3, arrayOfShort, key, true))
                        break;

                    if (paramBoolean)
                    {

                        // Forward wrap: with k = 5, page 4 becomes (4 + 1) % 5 = 0. resetList runs
                        // after the page changes.
                        MenuScreen.pendingState = ((MenuScreen.pendingState + 1) % k);

                        MenuScreen.resetList();

                        GameState.playSound(23, 1);
                    }

                    i = 1;

                    break;

                case 4:
                    if (!checkHitFull(paramInt1, paramInt2, paramInt3, arrayOfShort, key, true))
                        break;

                    if (paramBoolean)
                    {

                        // Adding k before subtracting keeps the left operand non-negative, since
                        // Java's % keeps the sign of the dividend. With k = 5, page 0 becomes (0 +
                        // 5 - 1) % 5 = 4 rather than -1.
                        MenuScreen.pendingState = ((MenuScreen.pendingState + k - 1) % k);

                        MenuScreen.resetList();

                        GameState.playSound(23, 1);
                    }

                    i = 1;

                    break;

                case 6:
                    if (!checkHitFull(paramInt1, paramInt2, paramInt3, arrayOfShort, key, true))
                        break;

                    if (paramBoolean)
                    {

                        // Unlike the slot buttons in handleSelectionInput, this path does not
                        // reset the cursor before entering state 18.
                        focusedButton = arrayOfShort[16];

                        GameState.changeState(18, true);

                        GameState.playSound(16, 1);
                    }

                    i = 1;

                    break;

                default:

                    if (!checkHitFull(paramInt1, paramInt2, paramInt3, arrayOfShort, key, true))
                        break;

                    i = 1;
                }

                if (i != 0)
                    return true;

                break;

            case 24:
                // The result is ignored, so a text hit never stops the loop or returns true.
                checkTextHit(paramInt1, paramInt2, paramInt3, paramArrayOfShort2[j], key);
            }

        return false;
    }

    /**
     * Draws the slot status screen. Slot buttons 0 to 2 show either their progress or a fixed
     * empty-slot string. Widgets with field 5 equal to 37 always draw, and blockedFlag hides items
     * with id 4.
     */
    private static void paintStatus(Graphics paramGraphics, int paramInt1, int paramInt2, int paramInt3, short[][] paramArrayOfShort2)
    {
        if (paramArrayOfShort2 == null)
        {
            return;
        }

        for (int i = 0; i < paramArrayOfShort2.length; ++i)
            switch (paramArrayOfShort2[i][0])
            {
            case 23:
                drawRect(paramGraphics, paramInt1, paramInt2, paramInt3, paramArrayOfShort2[i]);
                break;

            case 24:
                drawTextItem(paramGraphics, paramInt1, paramInt2, paramInt3, paramArrayOfShort2[i], null);
                break;

            case 27:
                if (paramArrayOfShort2[i][5] == 37)
                {
                    drawWidget(paramGraphics, paramInt1, paramInt2, paramInt3, paramArrayOfShort2[i]);
                    break;
                }

                if (4 == paramArrayOfShort2[i][16] && blockedFlag) {
                    break;
                 }

                drawWidget(paramGraphics, paramInt1, paramInt2, paramInt3, paramArrayOfShort2[i]);
                break;

            case 28:
                switch (paramArrayOfShort2[i][16])
                {
                case 0:
                case 1:
                case 2:
                    // Ids 0 to 2 index slotUsed and slotProgress directly. A used slot's label is
                    // GLLib.o applied to string field 24 and its progress; an unused slot gets
                    // string 13321.
                    if (GameState.slotUsed[paramArrayOfShort2[i][16]])
                    {
                        drawSpriteLabeled(paramGraphics, paramInt1, paramInt2, paramInt3, paramArrayOfShort2[i], 41, 0, -1, GLLib.o(GameState.getString(paramArrayOfShort2[i][24]), String.valueOf(GameState.slotProgress[paramArrayOfShort2[i][16]])));
                    }
                    else
                    {
                        String str = GameState.getString(13321);

                        drawSpriteLabeled(paramGraphics, paramInt1, paramInt2, paramInt3, paramArrayOfShort2[i], -1, -1, -1, str);
                    }
                    // continue skips to the next record, so the generic drawSpriteItem after the
                    // switch is never reached for slot buttons.
                    continue;

                case 4:
                    // Sprite id 4 draws only while blockedFlag is false.
                    if (!blockedFlag) {
                        break;
                     }
                    continue;

                default:
                    // Any other sprite is skipped only when blockedFlag is set and selectedSlot is
                    // 0 or below; otherwise it goes on to drawSpriteItem.
                    if (blockedFlag && (GameState.selectedSlot <= 0 || !blockedFlag)) {
                        continue;
                     }
                    break;
                }

                drawSpriteItem(paramGraphics, paramInt1, paramInt2, paramInt3, paramArrayOfShort2[i]);
                break;
            }
    }

    /**
     * Handles the slot status screen. With the overlay active and a slot button in focusedButton,
     * result 2 switches to state 25 and result 3 switches to state 5 for that slot. Otherwise
     * records are hit-tested topmost first, and kinds 27 and 28 go to handleItemTap.
     */
    private static boolean handleStatusCommand(int paramInt1, int paramInt2, int paramInt3, short[][] paramArrayOfShort2, int key, boolean paramBoolean)
    {
        if (paramArrayOfShort2 == null)
            return false;

        if (overlayActive)
        {
            switch (getTouchAction(36, paramInt2, paramInt3, key, paramBoolean))
            {
            case 2:
                switch (focusedButton)
                {
                case 0:
                case 1:
                case 2:
                    GameState.setReturnState(18);

                    GameState.changeState(25, true);

                    break;

                default:
                }

                break;

            case 3:
                switch (focusedButton)
                {
                case 0:
                case 1:
                case 2:
                    // Slot numbers in GameState.selectedSlot start at 1, so button 0 selects slot
                    // 1. A used slot goes straight to state 5; an empty one is first set up by
                    // initNewSlot.
                    GameState.resetSession();

                    GameState.setReturnState(18);

                    if (GameState.slotUsed[focusedButton])
                    {
                        GameState.selectedSlot = (focusedButton + 1);

                        GameState.changeState(5, true);
                    }
                    else
                    {
                        GameState.selectedSlot = (focusedButton + 1);

                        GameState.initNewSlot();

                        GameState.changeState(5, true);
                    }

                    break;

                default:
                }

                break;
            }
            return true;
        }

        for (int j = paramArrayOfShort2.length - 1; j >= 0; --j)
            switch (paramArrayOfShort2[j][0])
            {
            case 24:
                if (checkTextHit(paramInt1, paramInt2, paramInt3, paramArrayOfShort2[j], key))
                {

                    return paramBoolean ? true : true;
                }
                break;

            case 23:
                if (checkPointer(paramInt1, paramInt2, paramInt3, paramArrayOfShort2[j], key))
                {

                    return paramBoolean ? true : true;
                }
                break;

            case 27:
                if (handleItemTap(paramInt1, paramInt2, paramInt3, paramArrayOfShort2[j], key, paramBoolean))
                {

                    return true;
                }
                break;

            case 28:
                if (handleItemTap(paramInt1, paramInt2, paramInt3, paramArrayOfShort2[j], key, paramBoolean))
                {

                    return true;
                }
                break;
            }

        return false;
    }

    /**
     * Draws the purchase screen. While GameState.unlocked is false and anyFlagSet() returns false,
     * text subtypes 4 and 5 and sprite ids 4 and 5 show strings 13324 and 13327, and sprite id 3
     * is hidden. Other text subtypes, widgets whose field 5 is not 37, sprite ids above 5, and
     * kinds 21 and 22 are not drawn.
     */
    private static void paintPurchase(Graphics paramGraphics, int paramInt1, int paramInt2, int paramInt3, short[][] paramArrayOfShort2)
    {
        if (paramArrayOfShort2 == null)
        {
            return;
        }

        for (int i = 0; i < paramArrayOfShort2.length; ++i)
            switch (paramArrayOfShort2[i][0])
            {
            case 23:
                drawRect(paramGraphics, paramInt1, paramInt2, paramInt3, paramArrayOfShort2[i]);
                break;

            case 24:
                // Exceptions from drawing are caught per record, so the loop carries on with the
                // next one.
                try
                {
                    switch (paramArrayOfShort2[i][13])
                    {
                    case 4:
                        if (!GameState.unlocked && !MenuScreen.anyFlagSet())
                        {
                            String str = GameState.getString(13324);

                            drawTextItem(paramGraphics, paramInt1, paramInt2, paramInt3, paramArrayOfShort2[i], str);
                        } else {
                            drawTextItem(paramGraphics, paramInt1, paramInt2, paramInt3, paramArrayOfShort2[i], null);
                        }
                        break;

                    case 5:
                        if (!GameState.unlocked && !MenuScreen.anyFlagSet())
                        {
                            String str = GameState.getString(13327);

                            drawTextItem(paramGraphics, paramInt1, paramInt2, paramInt3, paramArrayOfShort2[i], str);
                        } else {
                            drawTextItem(paramGraphics, paramInt1, paramInt2, paramInt3, paramArrayOfShort2[i], null);
                        }
                        break;

                    }

                }
                catch (Exception localException)
                {
                }

                break;

            case 27:
                if (37 == paramArrayOfShort2[i][5])
                {
                    drawWidget(paramGraphics, paramInt1, paramInt2, paramInt3, paramArrayOfShort2[i]);
                }

                break;

            case 28:
                try
                {
                    switch (paramArrayOfShort2[i][16])
                    {
                    case 0:
                    case 1:
                    case 2:
                        if (GameState.slotUsed[paramArrayOfShort2[i][16]])
                        {
                            drawSpriteLabeled(paramGraphics, paramInt1, paramInt2, paramInt3, paramArrayOfShort2[i], 41, 0, -1, GLLib.o(GameState.getString(paramArrayOfShort2[i][24]), String.valueOf(GameState.slotProgress[paramArrayOfShort2[i][16]])));
                        }
                        else
                        {
                            String str = GameState.getString(13321);

                            drawSpriteLabeled(paramGraphics, paramInt1, paramInt2, paramInt3, paramArrayOfShort2[i], -1, -1, -1, str);
                        }

                        break;

                    case 3:
                        // continue inside the try moves on to the next record, so sprite id 3
                        // draws nothing in this case.
                        if (!GameState.unlocked && !MenuScreen.anyFlagSet())
                            continue;

                        drawSpriteItem(paramGraphics, paramInt1, paramInt2, paramInt3, paramArrayOfShort2[i]);

                        break;

                    case 4:
                        if (!GameState.unlocked && !MenuScreen.anyFlagSet())
                        {
                            String str = GameState.getString(13324);

                            drawSpriteLabeled(paramGraphics, paramInt1, paramInt2, paramInt3, paramArrayOfShort2[i], -1, -1, -1, str);
                        } else {
                            drawSpriteItem(paramGraphics, paramInt1, paramInt2, paramInt3, paramArrayOfShort2[i]);
                        }
                        break;

                    case 5:
                        if (!GameState.unlocked && !MenuScreen.anyFlagSet())
                        {
                            String str = GameState.getString(13327);

                            drawSpriteLabeled(paramGraphics, paramInt1, paramInt2, paramInt3, paramArrayOfShort2[i], -1, -1, -1, str);
                        } else {
                            drawSpriteItem(paramGraphics, paramInt1, paramInt2, paramInt3, paramArrayOfShort2[i]);
                        }
                    }

                }
                catch (Exception localException)
                {
                }

            }
    }

    /**
     * Handles input for a screen whose overlay result 3, with slot button 0 to 2 in focusedButton,
     * calls eraseSlot; a successful erase sets blockedFlag. Every overlay result consumes the
     * event. Without the overlay, kinds 27 and 28 go to handleItem.
     */
    private static boolean handleUnlockCommand(int paramInt1, int paramInt2, int paramInt3, short[][] paramArrayOfShort2, int key, boolean paramBoolean)
    {
        if (paramArrayOfShort2 == null)
        {
            return false;
        }

        if (overlayActive)
        {
            switch (getTouchAction(36, paramInt2, paramInt3, key, paramBoolean))
            {
            case 3:
                switch (focusedButton)
                {
                case 0:
                case 1:
                case 2:
                    // eraseSlot receives the slot number counted from 1, matching selectedSlot in
                    // handleStatusCommand. A false result leaves blockedFlag as it was.
                    if (GameState.eraseSlot(focusedButton + 1))
                    {
                        blockedFlag = true;
                    }

                    break;

                }

            }
            return true;
        }

        // Records are tested topmost first, and text and rect records consume hits without any
        // further action.
        for (int j = paramArrayOfShort2.length - 1; j >= 0; --j)
            switch (paramArrayOfShort2[j][0])
            {
            case 24:
                if (checkTextHit(paramInt1, paramInt2, paramInt3, paramArrayOfShort2[j], key))
                {

                    return paramBoolean ? true : true;
                }
                break;

            case 23:
                if (checkPointer(paramInt1, paramInt2, paramInt3, paramArrayOfShort2[j], key))
                {

                    return paramBoolean ? true : true;
                }
                break;

            case 27:
                if (handleItem(paramInt1, paramInt2, paramInt3, paramArrayOfShort2[j], key, paramBoolean))
                {

                    return true;
                }
                break;

            case 28:
                if (handleItem(paramInt1, paramInt2, paramInt3, paramArrayOfShort2[j], key, paramBoolean))
                {

                    return true;
                }

            }

        return false;
    }

}
