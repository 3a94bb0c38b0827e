/*
 * Draws screens described as tables of short rows and routes touches to them; each table lives in
 * screenData with one row per element, column 0 picks the kind of element, and later columns hold
 * position, visibility and action codes. Each draw method walks its rows from first to last and
 * passes each visible row to a per-kind drawing helper, reading shared GameState fields such as
 * overlayActive, frameCounter and the slot and score values to decide what appears. Each touch
 * handler walks the same rows from last to first, so the row drawn on top is tested first. Each
 * handler takes an execute flag: with false it only reports whether some element was hit, and with
 * true it also runs that element's action through GameState. createScreenPlayers fills
 * spritePlayers for a screen's sprite and button rows and writes the slot it chose back into
 * column 6 of each row.
 */
package com.solsatra.android.ANMP.GloftLBCR.S320x240;

import javax.microedition.lcdui.ad;

public final class MenuScreen implements ScreenFlags, LayoutOffsets {
    /**
     * Screen tables indexed as [screen][element row][column], with the row kind in column 0. Rows
     * are edited in place: createScreenPlayers writes the chosen player slot into column 6, and
     * offsetElementY adds to column 2 of rows in screen 1.
     */
    private static short[][][] screenData = null;
    /**
     * Players indexed as [sprite id from column 5][slot]. Slot 0 is shared by every row whose
     * column 8 is negative; other rows get their own slot, up to the cap of 20 that
     * createScreenPlayers checks.
     */
    private static SoundManager[][] spritePlayers = null;
    /**
     * Per sprite id, how many rows have registered through createScreenPlayers. It rises for each
     * sprite or button row whose id is below 53, whether or not a new player was created.
     */
    private static short[] spriteUseCount = null;
    /**
     * Per sprite id, the next private slot in spritePlayers. createScreenPlayers hands it out with
     * a post-increment and stops handing out slots at 20.
     */
    private static short[] playerCreatedCnt = null;
    /**
     * Set when a row with action 1000 is executed in handleMatchTouch. While it stays true, the
     * automatic advance at the end of that method does not run.
     */
    private static boolean panelClosed;
    /**
     * When true, handleGameHudTouch forwards every touch to handleScreenTouch for screen 36 and
     * reports the touch as handled, without looking at its own rows.
     */
    public static boolean redirectTouch;

    /**
     * Draws the in-game HUD rows in table order. Each kind keeps its visibility flag in its own
     * column, and a row is skipped when that flag is 1 while the overlay is active or 2 while it
     * is not; 0 or any other value draws in both cases. Text and sprite rows also carry a sub-code
     * that adds conditions or a dynamic position. Score rows format GameState.score before
     * drawing.
     */
    private static void drawGameHud(ad g, int screen, int x, int y, short[][] elements) {
        if (elements != null) {
            for (int index = 0; index < elements.length; index++) {
                // visibility flag: 1 hides the element while the overlay is active, 2 while it is not
                switch (elements[index][0]) {
                    // Images keep the visibility flag in column 11, filled and outlined rectangles
                    // in column 12, text and number rows in column 14, and sprite and button rows
                    // in column 17.
                    case 21:
                        if (elements[index][11] == 1 && GameState.overlayActive
                                || elements[index][11] == 2 && !GameState.overlayActive) {
                            break;
                        }
                        drawImageElement(g, screen, x, y, elements[index]);
                        break;
                    case 22:
                        if (elements[index][12] == 1 && GameState.overlayActive
                                || elements[index][12] == 2 && !GameState.overlayActive) {
                            break;
                        }
                        drawFillRectElement(g, screen, x, y, elements[index]);
                        break;
                    case 23:
                        if (elements[index][12] == 1 && GameState.overlayActive
                                || elements[index][12] == 2 && !GameState.overlayActive) {
                            break;
                        }
                        drawRectElement(g, screen, x, y, elements[index]);
                        break;
                    case 24:
                        if (elements[index][14] == 1 && GameState.overlayActive
                                || elements[index][14] == 2 && !GameState.overlayActive) {
                            break;
                        }
                        // Column 13 is the text sub-code. Every branch ends in continue, which
                        // moves straight to the next row, so case 24 never falls through into the
                        // score case below.
                        switch (elements[index][13]) {
                            case 0:
                                // This row shows only while the overlay is inactive, and it
                                // alternates every 8 frames. frameCounter 0 to 7 gives 0 and
                                // draws, 8 to 15 gives 1 and hides, and 16 draws again.
                                if (!GameState.overlayActive && GameState.frameCounter / 8 % 2 == 0) {
                                    drawTextElement(g, screen, x, y, elements[index], null);
                                }
                                continue;
                            case 1:
                                // Draws the same text once for each popup whose kind (entry 0) is
                                // 2, at the popup's own x and at its y plus 190, both shifted by
                                // the screen offset. Null popup entries are skipped, and a null
                                // array draws nothing.
                                if (GameState.overlayActive && GameState.scorePopups != null) {
                                    for (int popup = 0; popup < GameState.scorePopups.length; popup++) {
                                        if (GameState.scorePopups[popup] != null && GameState.scorePopups[popup][0] == 2) {
                                            // This sub-code adds the popup x directly, while
                                            // sub-code 2 below passes it through toScreenX first.
                                            drawTextElement(g, screen, GameState.scorePopups[popup][1] + x,
                                                    GameState.scorePopups[popup][2] + 190 + y, elements[index], null);
                                        }
                                    }
                                }
                                continue;
                            case 2:
                                if (GameState.overlayActive && GameState.scorePopups != null) {
                                    for (int popup = 0; popup < GameState.scorePopups.length; popup++) {
                                        if (GameState.scorePopups[popup] != null) {
                                            if (GameState.scorePopups[popup][0] == 0) {
                                                // Kind 0 popups are labelled "+2" and kind 1 popups
                                                // "-1", in place of the row's own text. Popups of
                                                // any other kind draw nothing here.
                                                drawTextElement(g, screen, toScreenX(GameState.scorePopups[popup][1] + x),
                                                        GameState.scorePopups[popup][2] + 190 + y, elements[index], "+2");
                                            } else if (GameState.scorePopups[popup][0] == 1) {
                                                drawTextElement(g, screen, toScreenX(GameState.scorePopups[popup][1] + x),
                                                        GameState.scorePopups[popup][2] + 190 + y, elements[index], "-1");
                                            }
                                        }
                                    }
                                }
                                continue;
                            default:
                                drawTextElement(g, screen, x, y, elements[index], null);
                                continue;
                        }
                    case 25:
                        {
                            if (elements[index][14] == 1 && GameState.overlayActive
                                    || elements[index][14] == 2 && !GameState.overlayActive) {
                                break;
                            }
                            // Score rows hand the result of formatNumber(score, 2) to
                            // drawNumberElement instead of drawing a text lookup.
                            StringBuffer buffer = new StringBuffer().append(GameState.formatNumber(GameState.score, 2));
                            drawNumberElement(g, screen, x, y, elements[index], buffer.toString());
                            break;
                        }
                    case 27:
                        if (elements[index][17] == 1 && GameState.overlayActive
                                || elements[index][17] == 2 && !GameState.overlayActive
                                || elements[index][16] == 1000 && !GameState.overlayActive) {
                            break;
                        }
                        // Sprite rows with action 10 to 14 are left undrawn by this method. Every
                        // other sprite goes to drawSpriteElement with the plain screen offset.
                        switch (elements[index][16]) {
                            case 10:
                            case 11:
                            case 12:
                            case 13:
                            case 14:
                                continue;
                            default:
                                drawSpriteElement(g, screen, x, y, elements[index]);
                                continue;
                        }
                    case 28:
                        if (elements[index][17] == 1 && GameState.overlayActive
                                || elements[index][17] == 2 && !GameState.overlayActive) {
                            break;
                        }
                        drawButtonElement(g, screen, x, y, elements[index]);
                        break;
                    default:
                        break;
                }
            }
        }
    }

    /**
     * Hit-tests the HUD's sprite and button rows, top row first, and reports whether one of them
     * took the touch. With execute true, only action 4, and action 59 when progressLevel is 0 or
     * at least 13, end the scan. Any other touched row lets the scan go on to lower rows. A scan
     * that ends without an exit returns false.
     */
    private static boolean handleGameHudTouch(int screen, int x, int y, short[][] elements, int touchType,
            boolean execute) {
        boolean handled = true;
        // In redirect mode the result of the forwarded call is not used, and this method returns
        // true.
        if (redirectTouch) {
            handleScreenTouch(36, x, y, touchType, execute);
        } else if (elements == null) {
            handled = false;
        } else {
            for (int index = elements.length - 1; index >= 0; index--) {
                switch (elements[index][0]) {
                    case 27:
                    case 28:
                        // Row 7 cannot be hit while GameState.backLocked is set, so it is neither
                        // tested nor executed then.
                        if (index == 7 && GameState.backLocked
                                || !isElementTouched(screen, x, y, elements[index], touchType, true)) {
                            break;
                        }
                        // With execute false, a touched row returns true at once, so a caller can
                        // test for a hit without running any action.
                        if (execute) {
                            short action = elements[index][7];
                            // Action 4 leaves the current state, plays sound 35 and then resumes
                            // according to GameState.resumeAction. Every branch of that switch
                            // returns true, including unknown values.
                            if (action == 4) {
                                GameState.leaveState(GameState.currentState);
                                GameState.playSound(35, 1);
                                switch (GameState.resumeAction) {
                                    case 0:
                                        {
                                            int timed;
                                            // Case 0 normally returns to the previous state. With
                                            // the timer running in a level of type 5, it first
                                            // stores the elapsed time in whole seconds (12345 ms
                                            // gives 12) and goes to state 34 instead. Both the
                                            // copy and the switch to 34 are skipped when the
                                            // previous state is 26, which then resumes directly.
                                            if (!GameState.timerStopped
                                                    && GameState.getLevelType(GameState.currentLevel) == 5) {
                                                if (GameState.previousState != 26) {
                                                    GameState.elapsedSeconds = (int) (GameState.elapsedMillis / 1000L);
                                                }
                                                timed = 1;
                                            } else {
                                                timed = 0;
                                            }
                                            if (timed != 0 && GameState.previousState != 26) {
                                                GameState.setState(34, true);
                                                return handled;
                                            }
                                            GameState.setState(GameState.previousState, false);
                                            return handled;
                                        }
                                    case 1:
                                        // Cases 1 and 2 run their action and then reset
                                        // resumeAction to 0, so the next action 4 resumes through
                                        // case 0 unless something sets it again.
                                        handleBackAction(true);
                                        GameState.resumeAction = 0;
                                        return handled;
                                    case 2:
                                        GameState.restart(true);
                                        GameState.resumeAction = 0;
                                        return handled;
                                    default:
                                        return handled;
                                }
                            }
                            // This action plays sound 23 and then takes one of three paths, each
                            // returning true. If the feature check fails, it shows popup 13437. If
                            // option 1 is not set, it opens the option dialog. Otherwise it
                            // launches the option.
                            if (action == 59 && (GameState.progressLevel >= 13 || GameState.progressLevel == 0)) {
                                GameState.playSound(23, 1);
                                if (!GameState.isFeatureAvailable()) {
                                    showPopup(1, 13437, true);
                                    return handled;
                                }
                                if (!GameState.checkOption(1)) {
                                    GameState.openOptionDialog();
                                    return handled;
                                }
                                GameState.launchOption();
                                return handled;
                            }
                            // Reached for a touched row whose action is not handled above.
                            // Breaking out of the switch continues the scan with the next lower
                            // row.
                            break;
                        }
                        return handled;
                    default:
                        break;
                }
            }
            // No row ended the scan, so the touch is reported as not handled.
            handled = false;
        }
        return handled;
    }

    /**
     * Adds delta to column 2 of the given row of screenData[1], in place, so the shift lasts for
     * every later draw of that row. The compound assignment narrows to short, so a sum outside
     * -32768 to 32767 wraps around.
     */
    private static void offsetElementY(int screen, int index, int delta) {
        screenData[1][index][2] += (short) delta;
    }

    /**
     * Draws an overlay screen: it makes two GLLib calls first, then draws every image, rectangle,
     * text and sprite row in order. It skips the visibility checks the other screens use, and it
     * does not draw number or button rows.
     */
    private static void drawOverlayScreen(ad g, int screen, int x, int y, short[][] elements) {
        GLLib.aO(0);
        GLLib.c(0.0F, 0.0F, ScreenMetrics.width, ScreenMetrics.height);
        if (elements != null) {
            for (int index = 0; index < elements.length; index++) {
                switch (elements[index][0]) {
                    case 21:
                        drawImageElement(g, screen, x, y, elements[index]);
                        break;
                    case 22:
                        drawFillRectElement(g, screen, x, y, elements[index]);
                        break;
                    case 23:
                        drawRectElement(g, screen, x, y, elements[index]);
                        break;
                    case 24:
                        drawTextElement(g, screen, x, y, elements[index], null);
                        break;
                    case 27:
                        drawSpriteElement(g, screen, x, y, elements[index]);
                        break;
                    default:
                        break;
                }
            }
        }
    }

    /**
     * Hit-tests only the overlay's button rows, top row first. With execute false, any touched
     * button returns true. With execute true, only a button whose column 5 is 38 and whose action
     * column 7 is 4 acts: it plays sound 35 and confirms the overlay. Other touched buttons let
     * the scan continue, and the scan ends in false if nothing else matches.
     */
    private static boolean handleOverlayTouch(int screen, int x, int y, short[][] elements, int touchType,
            boolean execute) {
        boolean handled = true;
        if (elements == null) {
            handled = false;
        } else {
            for (int index = elements.length - 1; index >= 0; index--) {
                switch (elements[index][0]) {
                    case 28:
                        if (isElementTouched(screen, x, y, elements[index], touchType, true)) {
                            if (execute) {
                                short sprite = elements[index][5];
                                short action = elements[index][7];
                                if (sprite == 38 && action == 4) {
                                    GameState.playSound(35, 1);
                                    GameState.confirmOverlay();
                                    return handled;
                                }
                                break;
                            }
                            return handled;
                        }
                        break;
                    default:
                        break;
                }
            }
            handled = false;
        }
        return handled;
    }

    /**
     * Draws the match screen rows in order, using the same per-kind visibility columns as the HUD.
     * Text sub-codes tie rows to the match state: the score line, labels for each slot chosen by
     * slot state, option highlights in match mode 2, and a countdown. Sprite sub-codes 2 to 4
     * repeat one sprite at every slot that is in a matching state.
     */
    private static void drawMatchScreen(ad g, int screen, int x, int y, short[][] elements) {
        if (elements != null) {
            for (int index = 0; index < elements.length; index++) {
                switch (elements[index][0]) {
                    case 21:
                        if (elements[index][11] == 1 && GameState.overlayActive
                                || elements[index][11] == 2 && !GameState.overlayActive) {
                            break;
                        }
                        drawImageElement(g, screen, x, y, elements[index]);
                        break;
                    case 22:
                        if (elements[index][12] == 1 && GameState.overlayActive
                                || elements[index][12] == 2 && !GameState.overlayActive) {
                            break;
                        }
                        drawFillRectElement(g, screen, x, y, elements[index]);
                        break;
                    case 23:
                        if (elements[index][12] == 1 && GameState.overlayActive
                                || elements[index][12] == 2 && !GameState.overlayActive) {
                            break;
                        }
                        drawRectElement(g, screen, x, y, elements[index]);
                        break;
                    case 24:
                        if (elements[index][14] == 1 && GameState.overlayActive
                                || elements[index][14] == 2 && !GameState.overlayActive) {
                            break;
                        }
                        switch (elements[index][13]) {
                            case 0:
                                // This prompt follows scoreVisible instead of the overlay. It
                                // draws only while the score is hidden, on frames where
                                // frameCounter / 8 is even, such as 0 to 7 and 16 to 23.
                                if (!GameState.scoreVisible && GameState.frameCounter / 8 % 2 == 0) {
                                    drawTextElement(g, screen, x, y, elements[index], null);
                                }
                                continue;
                            case 1:
                                if (GameState.scoreVisible) {
                                    // Builds "left : right" from the two scores, so scores 3 and 1
                                    // give "3 : 1".
                                    String text = new StringBuffer().append(GameState.scoreLeft).append(" : ")
                                            .append(GameState.scoreRight).toString();
                                    drawTextElement(g, screen, x, y, elements[index], text);
                                }
                                continue;
                            case 2:
                                // Sub-codes 2, 3 and 4 draw the row at each slot whose state is 6,
                                // 8 and 7 respectively, stepping 54 units per slot from
                                // slotOriginX.
                                for (int slot = 0; slot < GameState.slotStates.length; slot++) {
                                    if (GameState.slotStates[slot] == 6) {
                                        // odd slots are drawn on a second, shifted row
                                        if (slot % 2 == 0) {
                                            // With slotOriginX 10 and x 0, slot 2 sits at 10 + 108
                                            // = 118. Slot 3 sits at 10 + 162 - 12 = 160 and 20
                                            // units lower than the even slots.
                                            drawTextElement(g, screen, toScreenX(GameState.slotOriginX + slot * 54 + x),
                                                    toScreenY(GameState.slotOriginY + GameState.slotOffsetY + 16 + y),
                                                    elements[index], null);
                                        } else {
                                            drawTextElement(g, screen,
                                                    toScreenX(GameState.slotOriginX + slot * 54 + x - 12),
                                                    toScreenY(GameState.slotOriginY + GameState.slotOffsetY + 16 + y + 20),
                                                    elements[index], null);
                                        }
                                    }
                                }
                                continue;
                            case 3:
                                for (int slot = 0; slot < GameState.slotStates.length; slot++) {
                                    if (GameState.slotStates[slot] == 8) {
                                        if (slot % 2 == 0) {
                                            drawTextElement(g, screen, toScreenX(GameState.slotOriginX + slot * 54 + x),
                                                    toScreenY(GameState.slotOriginY + GameState.slotOffsetY + 16 + y),
                                                    elements[index], null);
                                        } else {
                                            drawTextElement(g, screen,
                                                    toScreenX(GameState.slotOriginX + slot * 54 + x - 12),
                                                    toScreenY(GameState.slotOriginY + GameState.slotOffsetY + 16 + y + 20),
                                                    elements[index], null);
                                        }
                                    }
                                }
                                continue;
                            case 4:
                                for (int slot = 0; slot < GameState.slotStates.length; slot++) {
                                    if (GameState.slotStates[slot] == 7) {
                                        if (slot % 2 == 0) {
                                            drawTextElement(g, screen, toScreenX(GameState.slotOriginX + slot * 54 + x),
                                                    toScreenY(GameState.slotOriginY + GameState.slotOffsetY + 16 + y),
                                                    elements[index], null);
                                        } else {
                                            drawTextElement(g, screen,
                                                    toScreenX(GameState.slotOriginX + slot * 54 + x - 12),
                                                    toScreenY(GameState.slotOriginY + GameState.slotOffsetY + 16 + y + 20),
                                                    elements[index], null);
                                        }
                                    }
                                }
                                continue;
                            case 6:
                            case 7:
                            case 8:
                                // Sub-codes 6, 7 and 8 are drawn only in match mode 2, and only
                                // the rows whose sub-code equals GameState.selectedOption.
                                if (GameState.matchMode == 2 && elements[index][13] == GameState.selectedOption) {
                                    drawTextElement(g, screen, x, y, elements[index], null);
                                }
                                continue;
                            case 9:
                                // In match mode 2 this row alternates every 8 frames, drawing
                                // while frameCounter / 8 is even.
                                if (GameState.matchMode == 2 && GameState.frameCounter / 8 % 2 == 0) {
                                    drawTextElement(g, screen, x, y, elements[index], null);
                                }
                                continue;
                            case 10:
                                // The countdown is shown as countdown / 20 with integer division.
                                // For example, 45 shows 2, and 11 to 19 show 0. A value of 10 or
                                // less hides the row.
                                if (GameState.countdown > 10) {
                                    drawTextElement(g, screen, x, y, elements[index],
                                            new StringBuffer().append(GameState.countdown / 20).toString());
                                }
                                continue;
                            default:
                                // Any other sub-code draws while the score is visible. While the
                                // score is hidden, only rows whose column 14 is 1 still draw, and
                                // the visibility check above has already limited those to times
                                // when the overlay is inactive.
                                if (!GameState.scoreVisible && elements[index][14] != 1) {
                                    continue;
                                }
                                drawTextElement(g, screen, x, y, elements[index], null);
                                continue;
                        }
                    case 27:
                        if (elements[index][17] == 1 && GameState.overlayActive
                                || elements[index][17] == 2 && !GameState.overlayActive
                                || elements[index][16] == 1000 && !GameState.overlayActive) {
                            break;
                        }
                        // Sprite sub-codes use the same slot states as text sub-codes 2 to 4 but
                        // place every slot on one row, without the -12 and +20 shift that odd text
                        // labels get.
                        switch (elements[index][16]) {
                            case 2:
                                for (int slot = 0; slot < GameState.slotStates.length; slot++) {
                                    if (GameState.slotStates[slot] == 6) {
                                        drawSpriteElement(g, screen, toScreenX(GameState.slotOriginX + slot * 54 + x),
                                                toScreenY(GameState.slotOriginY + GameState.slotOffsetY + 16 + y),
                                                elements[index]);
                                    }
                                }
                                continue;
                            case 3:
                                for (int slot = 0; slot < GameState.slotStates.length; slot++) {
                                    if (GameState.slotStates[slot] == 8) {
                                        drawSpriteElement(g, screen, toScreenX(GameState.slotOriginX + slot * 54 + x),
                                                toScreenY(GameState.slotOriginY + GameState.slotOffsetY + 16 + y),
                                                elements[index]);
                                    }
                                }
                                continue;
                            case 4:
                                for (int slot = 0; slot < GameState.slotStates.length; slot++) {
                                    if (GameState.slotStates[slot] == 7) {
                                        drawSpriteElement(g, screen, toScreenX(GameState.slotOriginX + slot * 54 + x),
                                                toScreenY(GameState.slotOriginY + GameState.slotOffsetY + 16 + y),
                                                elements[index]);
                                    }
                                }
                                continue;
                            default:
                                drawSpriteElement(g, screen, x, y, elements[index]);
                                continue;
                        }
                    case 28:
                        if (elements[index][17] == 1 && GameState.overlayActive
                                || elements[index][17] == 2 && !GameState.overlayActive) {
                            break;
                        }
                        drawButtonElement(g, screen, x, y, elements[index]);
                        break;
                    default:
                        break;
                }
            }
        }
    }

    /**
     * Creates the sprite players that a screen's sprite and button rows need, and records which
     * slot each row uses. With startIndex -1, the whole table is handled in one call. Any other
     * value starts at that row and stops after the 10th new player, storing the next row in
     * GameState.loadProgress so a later call can resume there. Returns true once the last row is
     * handled or when the screen has no table, and false when it stopped early.
     */
    public static boolean createScreenPlayers(int screen, int playerParam, int startIndex) {
        boolean done = false;
        if (screenData[screen] != null) {
            int index = startIndex == -1 ? 0 : startIndex;
            int created = 0;
            GLLib.cx();
            for (; index < screenData[screen].length; index++) {
                switch (screenData[screen][index][0]) {
                    case 27:
                        // Rows whose sprite id in column 5 is 53 or more are skipped entirely:
                        // they get no player, no slot and no use count.
                        if (screenData[screen][index][5] < 53) {
                            // A negative column 8 means the row shares slot 0 of its sprite, which
                            // is created only if that slot is still empty.
                            if (screenData[screen][index][8] < 0) {
                                screenData[screen][index][6] = 0;
                                if (spritePlayers[screenData[screen][index][5]][0] == null) {
                                    spritePlayers[screenData[screen][index][5]][0] = GameState.createPlayer(
                                            screenData[screen][index][0], screenData[screen][index][5], playerParam);
                                    created++;
                                }
                            } else if (playerCreatedCnt[screenData[screen][index][5]] < 20) {
                                // The post-increment stores the current count as this row's slot
                                // and then advances it, so consecutive private rows of one sprite
                                // get consecutive slots, up to 19.
                                screenData[screen][index][6] = playerCreatedCnt[screenData[screen][index][5]]++;
                                // A slot that already holds a player is kept, so repeated calls do
                                // not replace players, although the count still advances.
                                if (spritePlayers[screenData[screen][index][5]][screenData[screen][index][6]] == null) {
                                    spritePlayers[screenData[screen][index][5]][screenData[screen][index][6]] = GameState
                                            .createPlayer(screenData[screen][index][0], screenData[screen][index][5],
                                                    playerParam);
                                    // For a new private player, a negative column 7 starts the
                                    // animation given by column 8 at once, through setAnim(column
                                    // 8, -1).
                                    if (screenData[screen][index][7] < 0) {
                                        spritePlayers[screenData[screen][index][5]][screenData[screen][index][6]]
                                                .setAnim(screenData[screen][index][8], -1);
                                    }
                                    created++;
                                }
                            } else {
                                GLLib.an(new StringBuffer("s_playerCreatedCnt[").append(screenData[screen][index][5])
                                        .append("] is over MAX_PLAYER_EACH_SPRITE(20").toString());
                            }
                            // The use count rises for each row with a valid sprite id, whichever
                            // branch ran, including the one that hit the cap.
                            spriteUseCount[screenData[screen][index][5]]++;
                        }
                        break;
                    case 28:
                        if (screenData[screen][index][5] < 53) {
                            if (screenData[screen][index][8] < 0) {
                                screenData[screen][index][6] = 0;
                                if (spritePlayers[screenData[screen][index][5]][0] == null) {
                                    // Button rows create their players with kind 27, the same kind
                                    // sprite rows pass.
                                    spritePlayers[screenData[screen][index][5]][0] = GameState.createPlayer(27,
                                            screenData[screen][index][5], playerParam);
                                    created++;
                                }
                            } else if (playerCreatedCnt[screenData[screen][index][5]] < 20) {
                                screenData[screen][index][6] = playerCreatedCnt[screenData[screen][index][5]]++;
                                if (spritePlayers[screenData[screen][index][5]][screenData[screen][index][6]] == null) {
                                    spritePlayers[screenData[screen][index][5]][screenData[screen][index][6]] = GameState
                                            .createPlayer(27, screenData[screen][index][5], playerParam);
                                    if (screenData[screen][index][7] < 0) {
                                        spritePlayers[screenData[screen][index][5]][screenData[screen][index][6]]
                                                .setAnim(screenData[screen][index][8], -1);
                                    }
                                    created++;
                                }
                            } else {
                                GLLib.an(new StringBuffer("s_playerCreatedCnt[").append(screenData[screen][index][5])
                                        .append("] is over MAX_PLAYER_EACH_SPRITE(20").toString());
                            }
                            spriteUseCount[screenData[screen][index][5]]++;
                        }
                        break;
                    default:
                        break;
                }
                // in step mode, stop after 10 new players and resume from the next element later
                if (startIndex != -1 && created >= 10) {
                    // Saving index + 1 keeps the row that hit the limit from being handled twice.
                    // For example, with a fresh table where each row needs a new player and
                    // startIndex 0, the first call handles rows 0 to 9, stores 10 and returns
                    // false.
                    GameState.loadProgress = index + 1;
                    break;
                }
            }
            // The loop reaches the table length only when it was not stopped early; then done is
            // set and loadProgress is cleared. If the limit is hit on the last row, the next call
            // starts at the length, loops zero times and finishes here.
            if (index == screenData[screen].length) {
                GameState.loadProgress = 0;
                done = true;
            }
            return done;
        }
        // A screen with no table needs no players and counts as done, and loadProgress is left as
        // it was.
        return true;
    }

    /**
     * Hit-tests the match screen's sprite and button rows, top row first, taking the action from
     * column 16 and the visibility flag from column 17. A touched row with flag 1 while the
     * overlay is inactive can restart or finish the match. Other touched rows react only to action
     * 1000. When no row takes the touch, a tap may advance the match automatically instead, and
     * the method returns false.
     */
    private static boolean handleMatchTouch(int screen, int x, int y, short[][] elements, int touchType,
            boolean execute) {
        boolean handled = true;
        if (elements == null) {
            handled = false;
        } else {
            for (int index = elements.length - 1; index >= 0; index--) {
                switch (elements[index][0]) {
                    case 27:
                    case 28:
                        {
                            short type = elements[index][0];
                            short visibility = elements[index][17];
                            short elementType = elements[index][0];
                            short action = elements[index][16];
                            // Flag-1 rows act only while the overlay is inactive. A touched one
                            // returns true even when its action is unknown or execute is false.
                            if (visibility == 1 && !GameState.overlayActive) {
                                if (isElementTouched(screen, x, y, elements[index], touchType, true)) {
                                    if (execute) {
                                        // Actions 3000 and 3002 restart the match. Action 3001
                                        // finishes it, leaves state 28 and enters
                                        // GameState.nextState.
                                        if (action != 3000 && action != 3002) {
                                            if (action == 3001) {
                                                GameState.finishMatch();
                                                GameState.leaveState(28);
                                                GameState.setState(GameState.nextState, false);
                                            }
                                            return handled;
                                        }
                                        GameState.restartMatch();
                                    }
                                    return handled;
                                }
                                break;
                            }
                            // Rows with any other flag, and flag-1 rows while the overlay is
                            // active, are tested here. With execute false, a hit returns true.
                            if (isElementTouched(screen, x, y, elements[index], touchType, true)) {
                                if (execute) {
                                    // Action 1000 marks the panel closed and closes the overlay if
                                    // it is shown. Touched rows with other actions let the scan
                                    // continue.
                                    if (action == 1000) {
                                        panelClosed = true;
                                        if (GameState.overlayActive) {
                                            handleCloseAction(true);
                                        }
                                        return handled;
                                    }
                                    break;
                                }
                                return handled;
                            }
                            break;
                        }
                    default:
                        break;
                }
            }
            // Fallback for a touch that no row took. It applies with match phase 2, the panel not
            // closed, match mode 0 or 2, touch type 0 and exactly one active player. Then the
            // match advances automatically, and the touch is still reported as not handled.
            if (GameState.matchPhase == 2 && !panelClosed && (GameState.matchMode == 0 || GameState.matchMode == 2)
                    && touchType == 0 && GameState.activePlayers == 1) {
                GameState.autoAdvance();
            }
            handled = false;
        }
        return handled;
    }

    /**
     * Opens a screen at the given offset by calling setupScreen with -1, -1 and null for its
     * remaining parameters.
     */
    public static void openScreen(int screen, int x, int y) {
        setupScreen(screen, x, y, -1, -1, null);
    }

    /**
     * Draws a popup screen's image, rectangle, text and sprite rows in order, with no visibility
     * checks. Number and button rows are not drawn.
     */
    private static void drawPopupScreen(ad g, int screen, int x, int y, short[][] elements) {
        if (elements != null) {
            for (int index = 0; index < elements.length; index++) {
                switch (elements[index][0]) {
                    case 21:
                        drawImageElement(g, screen, x, y, elements[index]);
                        break;
                    case 22:
                        drawFillRectElement(g, screen, x, y, elements[index]);
                        break;
                    case 23:
                        drawRectElement(g, screen, x, y, elements[index]);
                        break;
                    case 24:
                        drawTextElement(g, screen, x, y, elements[index], null);
                        break;
                    case 27:
                        drawSpriteElement(g, screen, x, y, elements[index]);
                        break;
                    default:
                        break;
                }
            }
        }
    }

    /**
     * Hit-tests the popup's sprite and button rows, top row first, with the action in column 16
     * and the visibility flag in column 17. With execute false, the first touched row returns
     * true. With execute true, action 1000 closes the overlay and flag-1 rows restart or finish
     * the match as in handleMatchTouch; both let the scan go on to lower rows. Other rows on an
     * active overlay pick an index and return true.
     */
    private static boolean handlePopupTouch(int screen, int x, int y, short[][] elements, int touchType,
            boolean execute) {
        boolean handled = true;
        if (elements == null) {
            handled = false;
        } else {
            for (int index = elements.length - 1; index >= 0; index--) {
                switch (elements[index][0]) {
                    case 27:
                    case 28:
                        if (isElementTouched(screen, x, y, elements[index], touchType, true)) {
                            if (execute) {
                                // Action 1000 is checked before the visibility flag, so it closes
                                // the overlay whatever column 17 holds.
                                if (elements[index][16] == 1000) {
                                    if (GameState.overlayActive) {
                                        handleCloseAction(true);
                                    }
                                    break;
                                }
                                if (elements[index][17] == 1 && !GameState.overlayActive) {
                                    if (execute) {
                                        if (elements[index][16] != 3000 && elements[index][16] != 3002) {
                                            if (elements[index][16] == 3001) {
                                                GameState.finishMatch();
                                                GameState.leaveState(28);
                                                GameState.setState(GameState.nextState, false);
                                            }
                                            break;
                                        }
                                        GameState.restartMatch();
                                        break;
                                    }
                                    return handled;
                                }
                                if (GameState.overlayActive && elements[index][17] != 1) {
                                    if (execute) {
                                        switch (elements[index][16]) {
                                            case 10:
                                            case 11:
                                            case 12:
                                            case 13:
                                            case 14:
                                                // Actions 10 to 14 map to selectedIndex 0 to 4, so
                                                // 12 gives 2. Other actions return true without
                                                // changing the index.
                                                GameState.selectedIndex = elements[index][16] - 10;
                                                return handled;
                                            default:
                                                return handled;
                                        }
                                    }
                                    return handled;
                                }
                                // A touched row that neither has flag 1 with the overlay inactive
                                // nor sits on an active overlay does nothing, and the scan
                                // continues.
                                break;
                            }
                            return handled;
                        }
                        break;
                    default:
                        break;
                }
            }
            handled = false;
        }
        return handled;
    }

    /**
     * Draws the result screen rows in order, using the same visibility columns as the HUD. Text
     * sub-code 0 shows a message at GameState.messageX and messageY while messageVisible is set.
     * Score rows show the score against 85. Sprites and buttons follow the same hiding rules as on
     * the match screen.
     */
    private static void drawResultScreen(ad g, int screen, int x, int y, short[][] elements) {
        if (elements != null) {
            for (int index = 0; index < elements.length; index++) {
                switch (elements[index][0]) {
                    case 21:
                        if (elements[index][11] == 1 && GameState.overlayActive
                                || elements[index][11] == 2 && !GameState.overlayActive) {
                            break;
                        }
                        drawImageElement(g, screen, x, y, elements[index]);
                        break;
                    case 22:
                        if (elements[index][12] == 1 && GameState.overlayActive
                                || elements[index][12] == 2 && !GameState.overlayActive) {
                            break;
                        }
                        drawFillRectElement(g, screen, x, y, elements[index]);
                        break;
                    case 23:
                        if (elements[index][12] == 1 && GameState.overlayActive
                                || elements[index][12] == 2 && !GameState.overlayActive) {
                            break;
                        }
                        drawRectElement(g, screen, x, y, elements[index]);
                        break;
                    case 24:
                        if (elements[index][14] == 1 && GameState.overlayActive
                                || elements[index][14] == 2 && !GameState.overlayActive) {
                            break;
                        }
                        switch (elements[index][13]) {
                            case 0:
                                if (GameState.messageVisible) {
                                    String text = GameState.getText(
                                            1 == GameState.matchMode ? (int) elements[index][11] : 12301);
                                    // The message x goes through toScreenX, while its y is added
                                    // to the offset directly.
                                    drawTextElement(g, screen, toScreenX(GameState.messageX + x), y + GameState.messageY,
                                            elements[index], text);
                                }
                                continue;
                            default:
                                drawTextElement(g, screen, x, y, elements[index], null);
                                continue;
                        }
                    case 25:
                        {
                            if (elements[index][14] == 1 && GameState.overlayActive
                                    || elements[index][14] == 2 && !GameState.overlayActive) {
                                break;
                            }
                            // The score row shows the result of formatNumber(score, 2) followed by
                            // "/85". It is drawn with drawTextElement, not with drawNumberElement
                            // as in the HUD.
                            StringBuffer buffer = new StringBuffer().append(GameState.formatNumber(GameState.score, 2))
                                    .append(new StringBuffer("/").append(String.valueOf(85)).toString());
                            drawTextElement(g, screen, x, y, elements[index], buffer.toString());
                            break;
                        }
                    // Sprites with action 1000 are hidden while the overlay is inactive, as on the
                    // other screens, and sprites here have no sub-codes.
                    case 27:
                        if (elements[index][17] == 1 && GameState.overlayActive
                                || elements[index][17] == 2 && !GameState.overlayActive
                                || elements[index][16] == 1000 && !GameState.overlayActive) {
                            break;
                        }
                        drawSpriteElement(g, screen, x, y, elements[index]);
                        break;
                    case 28:
                        if (elements[index][17] == 1 && GameState.overlayActive
                                || elements[index][17] == 2 && !GameState.overlayActive) {
                            break;
                        }
                        drawButtonElement(g, screen, x, y, elements[index]);
                        break;
                    default:
                        break;
                }
            }
        }
    }
}
