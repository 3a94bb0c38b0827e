/*
 * Draws and handles touch input for menu screens built from arrays of short[] elements, where slot
 * 0 holds a type code (21 to 28) and slot 13 or 16 holds a sub-kind that picks the painter or
 * action. Each handler walks one element array and hit-tests entries. With execute false, most hit
 * cases return true at once with no side effects, so a caller can probe for a hit before acting.
 * Dialog state lives in static fields: setupDialog fills helpPage, hudSlot0 to hudSlot5 and
 * hoverText, and drawOverlayItems reads them to decide which element shows which string.
 * initScrollList fills the scroll geometry, and the drag fields control the one-time label rewrite
 * in drawLayoutItems.
 */
package com.solsatra.android.ANMP.GloftLBCR.S480x320;

import com.solsatra.android.wrapper.DeviceInfo;
import javax.microedition.lcdui.Graphics;

/**
 * Everything here is static, so every screen shares one copy of this state. Implementing
 * DeviceFlags lets the code read constants such as DeviceFlags.CONFIRM_SOUND directly.
 */
public final class SceneRenderer implements DeviceFlags, LayoutOffsets {

    /**
     * Players indexed by an element's slots 5 and 6 in drawAnimatedElement; it must be filled
     * before any animated element is drawn.
     */
    private static SoundLayer[][] spriteCache = null;
    private static int layoutMode;
    private static int menuCursor;
    private static int scrollPos;
    private static int itemsPerRow;
    private static int dragThreshold;
    private static int scrollStep2;
    private static int scrollLimit;
    /**
     * Indexed as [group][index][slot]; setCommandPair writes slots 1 and 2, and setCommandValue
     * writes only entry [1][12][2].
     */
    private static short[][][] commandTable = null;
    /**
     * Reset to 0 by initScrollList.
     */
    public static int scrollState;
    /**
     * Set true by key 66 and cleared by key 22 in handleMenuAction2, along with the message each
     * of them shows.
     */
    static boolean confirmPending2;
    /**
     * Set true just before screen 10 is opened from handleActionTriggers; while true,
     * drawPanelItems draws only element 0 and skips the full-screen fill.
     */
    public static boolean modalOpen;
    /**
     * Set true by setupDialog; while false, drawOverlayItems draws nothing at all.
     */
    public static boolean bonusActive;
    /**
     * Picks which dialog buttons drawOverlayItems shows: page 1 shows the kind-5 button, page 2
     * the kind-3 and kind-4 buttons, and page 3 the kind-6 and kind-7 rects.
     */
    public static int helpPage;
    /**
     * String id for overlay element 3; values of 0 or below fall back to the element's own text,
     * and 13504 draws nothing.
     */
    private static int hudSlot0;
    /**
     * String id for overlay element 4, which hoverText or GameState.customMessage can replace.
     */
    private static int hudSlot1;
    /**
     * String ids for the kind-3, kind-4 and kind-5 overlay buttons, each drawn only when positive
     * and on the matching helpPage.
     */
    private static int hudSlot2;
    private static int hudSlot3;
    private static int hudSlot4;
    /**
     * Frame index for overlay element 1; a negative value paints the element normally instead.
     */
    private static int hudSlot5;
    private static int extraValueA;
    private static int extraValueB;
    private static int extraValueC;
    /**
     * When non-null, shown in overlay element 4 in place of the hudSlot1 string, unless the custom
     * message takes precedence.
     */
    private static String hoverText;
    /**
     * Four slots written by initScrollList; the array must already be allocated, because
     * initScrollList writes into it and does not create it.
     */
    private static int[] cursorState;
    /**
     * Slot 0 is set to 0, and slot 1 receives the scroll offset computed in initScrollList.
     */
    private static int[] cellOffsets;
    /**
     * initScrollList resets the first two entries to (-1, -1) through setPoint.
     */
    private static int[][] gridCells;
    /**
     * Gates drawLayoutItems completely; while false, that method draws nothing.
     */
    private static boolean dragActive;
    /**
     * Marks that drawLayoutItems has already copied dragStartX and dragStartY into the label
     * elements, so the copy happens once.
     */
    private static boolean dragPending;
    /**
     * String ids copied into slot 11 of labels 1 and 2; a negative value leaves that label's text
     * as it is.
     */
    private static int dragStartX;
    private static int dragStartY;

    /**
     * Walks the elements from last to first. The two volume sliders apply their change whatever
     * execute is and do not return. The other cases return true on a hit when execute is false,
     * and otherwise perform the action and keep scanning. Reaching the end yields false.
     */
    private static boolean applyToggleActions(final int layer, final int offsetX, final int offsetY, final short[][] elements, final int pointer, final boolean execute) {
        if (elements == null) {
            return false;
        }
        for (int i = elements.length - 1; i >= 0; --i) {
            final short[] element = elements[i];
            switch (elements[i][0]) {
                case 27: {
                    switch (element[16]) {
                        case 2: {
                            // sound effects volume slider
                            if (GameState.soundEnabled) {
                                checkEntityHit(layer, offsetX, offsetY, element, pointer, true);
                                final int previousVolume = GameState.sfxVolume;
                                GameState.sfxVolume = advanceValue(element, GameState.sfxVolume);
                                // A volume of 0 counts as off, so dragging the slider to zero
                                // mutes effects without a separate toggle.
                                GameState.sfxOn = (GameState.sfxVolume > 0);
                                // The test sample plays and settings are saved only when the value
                                // actually moved, so holding the slider still does not save on
                                // every pass.
                                if (GameState.sfxVolume != previousVolume) {
                                    GameState.playSound(35, 1, false);
                                    GameState.saveSettings();
                                }
                            }
                            break;
                        }
                        case 1: {
                            // music volume slider
                            if (GameState.soundEnabled) {
                                selectItem(layer, offsetX, offsetY, element, pointer, true, true);
                                final int previousVolume = GameState.musicVolume;
                                GameState.musicVolume = advanceValue(element, GameState.musicVolume);
                                GameState.musicOn = (GameState.musicVolume > 0);
                                if (GameState.musicVolume != previousVolume) {
                                    // When the new volume is 0, music stops instead of restarting
                                    // track 8.
                                    if (GameState.musicOn) {
                                        GameState.playMusic(8, 1, false);
                                    } else {
                                        GameState.stopMusic(0);
                                    }
                                    GameState.saveSettings();
                                }
                            }
                            break;
                        }
                        case 5: {
                            // A hit with execute true switches to state 21, stops the music and
                            // plays effect 16.
                            if (checkEntityHit(layer, offsetX, offsetY, element, pointer, true)) {
                                if (!execute) {
                                    return true;
                                }
                                GameState.changeState(21, true);
                                GameState.stopMusic(0);
                                GameState.playSoundEffect(16, 1);
                            }
                            break;
                        }
                    }
                    break;
                }
                case 28: {
                    switch (element[16]) {
                        case 0: {
                            // sound on/off toggle
                            if (checkEntityHit(layer, offsetX, offsetY, element, pointer, true)) {
                                if (!execute) {
                                    return true;
                                }
                                // Flips the master switch and saves before stopping the music.
                                // Effect 35 plays only when sound has just been turned back on, so
                                // switching sound off makes no noise.
                                GameState.soundEnabled = !GameState.soundEnabled;
                                GameState.saveSettings();
                                GameState.stopMusic(0);
                                if (GameState.soundEnabled) {
                                    GameState.playSoundEffect(35, 1);
                                }
                            }
                            break;
                        }
                    }
                    break;
                }
            }
        }
        return false;
    }

    /**
     * Scans the elements from first to last. Type 24 uses handleTouchEntity and dispatches on slot
     * 13, while type 28 uses checkEntityHit and dispatches on slot 16. A hit whose kind has no
     * action reaches the default continue, which moves on to the next element instead of ending
     * the scan.
     */
    private static boolean handleActionTriggers(final int layer, final int offsetX, final int offsetY, final short[][] elements, final int pointer, final boolean execute) {
        if (elements == null) {
            return false;
        }
        for (int i = 0; i < elements.length; ++i) {
            switch (elements[i][0]) {
                case 24: {
                    if (handleTouchEntity(layer, offsetX, offsetY, elements[i], pointer)) {
                        if (!execute) {
                            return true;
                        }
                        switch (elements[i][13]) {
                            case 4: {
                                // Kind 4 brings up the device keyboard; drawPanelItems later reads
                                // the typed text back as the entered number.
                                GLLib.showKeyboard();
                                return true;
                            }
                            case 8: {
                                // Kinds 8 and 10 skip opening a URL that is null, "0" or a single
                                // space. In every branch the touch still counts as handled and
                                // true is returned.
                                final String url = DeviceInfo.getPrimaryUrl(GameState.getPlatformContext());
                                if (url != null) {
                                    try {
                                        if (!url.equals("0") && !url.equals(" ")) {
                                            GloftLBCR.browser.openUrl(url);
                                        }
                                        return true;
                                    } catch (Exception ex) {
                                        return true;
                                    }
                                }
                                return true;
                            }
                            case 9: {
                                // Here the URL is passed to openUrl without the null and
                                // placeholder checks; any exception is caught and true is returned
                                // anyway.
                                try {
                                    final String url = DeviceInfo.getSecondaryUrl(GameState.getPlatformContext());
                                    GloftLBCR.browser.openUrl(url);
                                    return true;
                                } catch (Exception ex) {
                                    return true;
                                }
                            }
                            case 10: {
                                final String url = DeviceInfo.getTertiaryUrl(GameState.getPlatformContext());
                                if (url != null) {
                                    try {
                                        if (!url.equals("0") && !url.equals(" ")) {
                                            GloftLBCR.browser.openUrl(url);
                                        }
                                        return true;
                                    } catch (Exception ex) {
                                        return true;
                                    }
                                }
                                return true;
                            }
                            // This continue applies to the enclosing for loop, so the scan goes on
                            // with the next element.
                            default: {
                                continue;
                            }
                        }
                    }
                    break;
                }
                case 28: {
                    if (checkEntityHit(layer, offsetX, offsetY, elements[i], pointer, true)) {
                        if (!execute) {
                            return true;
                        }
                        switch (elements[i][16]) {
                            // Kinds 6 and 5 act as a pair of radio buttons for options 1 and 0,
                            // and tapping the chosen one again clears the choice. For example,
                            // with selectedOption 0, tapping kind 5 gives -1, and tapping kind 6
                            // then gives 1.
                            case 6: {
                                GameState.playSoundEffect(23, 1);
                                if (GameState.selectedOption != 1) {
                                    GameState.selectedOption = 1;
                                    return true;
                                }
                                GameState.selectedOption = -1;
                                return true;
                            }
                            case 5: {
                                GameState.playSoundEffect(23, 1);
                                if (GameState.selectedOption != 0) {
                                    GameState.selectedOption = 0;
                                    return true;
                                }
                                GameState.selectedOption = -1;
                                return true;
                            }
                            case 23: {
                                // The selection is stored and reported only when a positive number
                                // was entered and an option is chosen. The modal screen opens in
                                // every case, and modalOpen is set first so that drawPanelItems
                                // switches to its reduced drawing.
                                if (GameState.enteredNumber > 0 && GameState.selectedOption != -1) {
                                    GameState.storeSelection(GameState.enteredNumber, GameState.selectedOption);
                                    DeviceInfo.reportOption(GameState.optionLabel(GameState.selectedOption));
                                    DeviceInfo.reportNumber(GameState.numberLabel(GameState.enteredNumber));
                                }
                                GameState.playSoundEffect(23, 1);
                                modalOpen = true;
                                GameState.openScreen(10);
                                return true;
                            }
                            default: {
                                continue;
                            }
                        }
                    }
                    break;
                }
            }
        }
        return false;
    }

    private static void drawActionItems(final Graphics graphics, final int layer, final int offsetX, final int offsetY, final short[][] elements) {
        if (elements == null) {
            return;
        }
        for (int i = 0; i < elements.length; ++i) {
            switch (elements[i][0]) {
                case 23: {
                    paintImage(graphics, layer, offsetX, offsetY, elements[i]);
                    break;
                }
                case 24: {
                    drawGuiText(graphics, layer, offsetX, offsetY, elements[i], null);
                    break;
                }
                case 27: {
                    switch (elements[i][16]) {
                        case 3: {
                            drawRepeatedTiles(graphics, layer, elements[i], offsetX, offsetY, GameState.musicVolume / 100.0f, !GameState.soundEnabled);
                            break;
                        }
                        case 4: {
                            drawRepeatedTiles(graphics, layer, elements[i], offsetX, offsetY, GameState.sfxVolume / 100.0f, !GameState.soundEnabled);
                            break;
                        }
                        default: {
                            paintPanel(graphics, layer, offsetX, offsetY, elements[i]);
                            break;
                        }
                    }
                    break;
                }
                case 28: {
                    if (elements[i][16] == 0 && !GameState.soundEnabled) {
                        drawGuiSpriteLabel(graphics, layer, offsetX, offsetY, elements[i], -1, -1, -1, GameState.getString(13431));
                        break;
                    }
                    paintRect(graphics, layer, offsetX, offsetY, elements[i]);
                    break;
                }
            }
        }
    }

    /**
     * Handles the on-screen letter keyboard and its command keys for element types 27 and 28,
     * keyed on slot 16. With execute false, any hit returns true, even on a key that has no action
     * below. Hits on keys with no case fall through to break, so the scan goes on.
     */
    private static boolean handleMenuAction2(final int layer, final int offsetX, final int offsetY, final short[][] elements, final int pointer, final boolean execute) {
        if (elements == null) {
            return false;
        }
        for (int i = 0; i < elements.length; ++i) {
            switch (elements[i][0]) {
                case 27:
                case 28: {
                    if (checkEntityHit(layer, offsetX, offsetY, elements[i], pointer, true)) {
                        if (!execute) {
                            return true;
                        }
                        final short key = elements[i][16];
                        // Keys 10 to 21 and 69 to 94 go straight to typeCharacter as their key
                        // code. drawLabelItems draws 10 to 19 as the digits 0 to 9 and 69 to 94 as
                        // the letters A to Z.
                        switch (key) {
                            case 10:
                            case 11:
                            case 12:
                            case 13:
                            case 14:
                            case 15:
                            case 16:
                            case 17:
                            case 18:
                            case 19:
                            case 20:
                            case 21:
                            case 69:
                            case 70:
                            case 71:
                            case 72:
                            case 73:
                            case 74:
                            case 75:
                            case 76:
                            case 77:
                            case 78:
                            case 79:
                            case 80:
                            case 81:
                            case 82:
                            case 83:
                            case 84:
                            case 85:
                            case 86:
                            case 87:
                            case 88:
                            case 89:
                            case 90:
                            case 91:
                            case 92:
                            case 93:
                            case 94: {
                                GameState.playSoundEffect(23, 1);
                                GameState.typeCharacter(key);
                                return true;
                            }
                            case 22: {
                                final GameState gameState = GloftLBCR.gameState;
                                // The message shown depends on the billing type string and carrier
                                // id; both branches clear confirmPending2.
                                if (GLLib.getBillingType().equals("sms_2d") && GLLib.getCarrierId() == 7) {
                                    showMessage(2, GameState.getString(16436), true);
                                }
                                else {
                                    showMessage(2, GameState.getString(13388), true);
                                }
                                SceneRenderer.confirmPending2 = false;
                                if (DeviceFlags.CONFIRM_SOUND) {
                                    GameState.playSoundEffect(23, 1);
                                }
                                return true;
                            }
                            case 23: {
                                GameState.playSoundEffect(23, 1);
                                // Text shorter than five characters is not submitted; openWorld(1,
                                // 16428, true) runs instead. For example, "ABC" has length 3 and
                                // takes this branch, while "ABCDE" is submitted.
                                if (GameState.typedText.length() < 5) {
                                    openWorld(1, 16428, true);
                                    return true;
                                }
                                GameState.submitText(true);
                                return true;
                            }
                            case 66: {
                                // Sets the pending confirmation before showing its message; key 22
                                // clears it again.
                                SceneRenderer.confirmPending2 = true;
                                showMessage(2, GameState.getString(16437), true);
                                if (DeviceFlags.CONFIRM_SOUND) {
                                    GameState.playSoundEffect(23, 1);
                                }
                                return true;
                            }
                            case 68: {
                                GameState.playSoundEffect(16, 1);
                                GameState.restoreMenu(GameState.savedMenu);
                                // Return state 8 restarts the level through startLevel and
                                // setPlayMode(1) instead of a plain state change; any other return
                                // state goes through changeState without its flag.
                                if (GameState.returnState == 8) {
                                    startLevel(-1, -1, false);
                                    GameState.setPlayMode(1);
                                    return true;
                                }
                                GameState.changeState(GameState.returnState, false);
                                return true;
                            }
                        }
                    }
                    break;
                }
            }
        }
        return false;
    }

    /**
     * Draws the dialog built by setupDialog, using fixed element positions. Index 3 is the title,
     * index 4 the body, index 1 an optional frame, and index 5 a slider that also reads elements 4
     * and 6. Buttons are type-28 elements keyed by slot 16 and filtered by helpPage.
     */
    private static void drawOverlayItems(final Graphics graphics, final int layer, final int offsetX, final int offsetY, final short[][] elements) {
        if (elements == null) {
            return;
        }
        if (SceneRenderer.bonusActive) {
            for (int i = 0; i < elements.length; ++i) {
                switch (elements[i][0]) {
                    case 23: {
                        paintImage(graphics, layer, offsetX, offsetY, elements[i]);
                        break;
                    }
                    case 24: {
                        // Title slot: a string id of 0 or below falls through to the element's
                        // default text below, while 13504 leaves the title blank.
                        if (i == 3 && hudSlot0 > 0) {
                            if (hudSlot0 != 13504) {
                                drawGuiText(graphics, layer, offsetX, offsetY, elements[i], GameState.getString(hudSlot0));
                            }
                            break;
                        }
                        if (i == 4 && (hudSlot1 > 0 || SceneRenderer.hoverText != null)) {
                            // Message ids 13416 and 13474 give way to the custom message when one
                            // exists. Otherwise hoverText wins over the hudSlot1 string.
                            // showDefaultDialog passes 13474, so it shows the custom message
                            // whenever one is set.
                            if ((hudSlot1 == 13416 || hudSlot1 == 13474) && GameState.hasCustomMessage) {
                                drawItemText(graphics, layer, offsetX, offsetY, elements[i], GameState.customMessage);
                                break;
                            }
                            if (SceneRenderer.hoverText != null) {
                                drawItemText(graphics, layer, offsetX, offsetY, elements[i], SceneRenderer.hoverText);
                                break;
                            }
                            drawItemText(graphics, layer, offsetX, offsetY, elements[i], GameState.getString(hudSlot1));
                            break;
                        }
                        drawGuiText(graphics, layer, offsetX, offsetY, elements[i], null);
                        break;
                    }
                    case 27: {
                        if (i == 1 && hudSlot5 >= 0) {
                            drawGuiIndex(graphics, layer, offsetX, offsetY, elements[i], hudSlot5);
                            break;
                        }
                        if (i == 5) {
                            // The slider takes its value and range from the cache entry found for
                            // element 4, and uses element 6 as its second part. Element 6 is
                            // therefore never painted on its own below, and no slider is drawn
                            // when no entry is found.
                            final CacheEntry cacheEntry = (CacheEntry) findEntityWrapper(elements[4]);
                            if (cacheEntry != null) {
                                drawGuiSlider(graphics, layer, offsetX, offsetY, elements[i], elements[6], 38, 81, cacheEntry.sliderValue, cacheEntry.sliderMin, cacheEntry.sliderMax);
                            }
                            break;
                        }
                        if (i != 6) {
                            paintPanel(graphics, layer, offsetX, offsetY, elements[i]);
                        }
                        break;
                    }
                    case 28: {
                        final short kind = elements[i][16];
                        // With a two-button dialog, for example showTwoButtonDialog, helpPage is
                        // 2, hudSlot2 is 14338 and hudSlot3 is 13425, so kinds 3 and 4 are
                        // labelled with those strings. Kind 5 stays hidden because helpPage is not
                        // 1.
                        if (kind == 3 && helpPage == 2 && hudSlot2 > 0) {
                            drawGuiSpriteLabel(graphics, layer, offsetX, offsetY, elements[i], -1, -1, -1, GameState.getString(hudSlot2));
                            break;
                        }
                        if (kind == 4 && helpPage == 2 && hudSlot3 > 0) {
                            if (helpPage == 3) {
                                drawGuiSpriteLabel(graphics, layer, offsetX, offsetY, elements[i], -1, 4, -1, GameState.getString(hudSlot3));
                                break;
                            }
                            drawGuiSpriteLabel(graphics, layer, offsetX, offsetY, elements[i], -1, -1, -1, GameState.getString(hudSlot3));
                            break;
                        }
                        // With a one-button dialog, helpPage is 1 and hudSlot4 carries the button
                        // id, so only kind 5 is labelled; hudSlot2 and hudSlot3 are -1, which
                        // skips kinds 3 and 4.
                        if (kind == 5 && helpPage == 1 && hudSlot4 > 0) {
                            drawGuiSpriteLabel(graphics, layer, offsetX, offsetY, elements[i], -1, -1, -1, GameState.getString(hudSlot4));
                            break;
                        }
                        if ((kind == 7 || kind == 6) && helpPage == 3) {
                            paintRect(graphics, layer, offsetX, offsetY, elements[i]);
                        }
                        break;
                    }
                }
            }
        }
    }

    /**
     * Draws labels whose text depends on slot 13, together with plain panels and rects. Ids 10 to
     * 19 print the digit id minus 10, for example 13 gives "3". Ids 26 to 30 print save-slot names
     * 0 to 4, and ids 69 to 94 print one letter each. Any other id passes null, so the element's
     * own text is drawn.
     */
    private static void drawLabelItems(final Graphics graphics, final int layer, final int offsetX, final int offsetY, final short[][] elements) {
        if (elements == null) {
            return;
        }
        for (int i = 0; i < elements.length; ++i) {
            switch (elements[i][0]) {
                case 24: {
                    final int labelId = elements[i][13];
                    if (labelId >= 10 && labelId <= 19) {
                        drawGuiText(graphics, layer, offsetX, offsetY, elements[i], new StringBuffer().append(labelId - 10).toString());
                        break;
                    }
                    if (labelId >= 26 && labelId <= 30) {
                        drawGuiText(graphics, layer, offsetX, offsetY, elements[i], GameState.getSlotName(labelId - 26));
                        break;
                    }
                    if (labelId >= 69 && labelId <= 94) {
                        // Maps each id to the letter at offset id minus 69 in the alphabet, so 69
                        // gives "A" and 94 gives "Z"; this matches the key codes that
                        // handleMenuAction2 sends to typeCharacter.
                        String s = "";
                        switch (labelId) {
                            case 69: {
                                s = "A";
                                break;
                            }
                            case 70: {
                                s = "B";
                                break;
                            }
                            case 71: {
                                s = "C";
                                break;
                            }
                            case 72: {
                                s = "D";
                                break;
                            }
                            case 73: {
                                s = "E";
                                break;
                            }
                            case 74: {
                                s = "F";
                                break;
                            }
                            case 75: {
                                s = "G";
                                break;
                            }
                            case 76: {
                                s = "H";
                                break;
                            }
                            case 77: {
                                s = "I";
                                break;
                            }
                            case 78: {
                                s = "J";
                                break;
                            }
                            case 79: {
                                s = "K";
                                break;
                            }
                            case 80: {
                                s = "L";
                                break;
                            }
                            case 81: {
                                s = "M";
                                break;
                            }
                            case 82: {
                                s = "N";
                                break;
                            }
                            case 83: {
                                s = "O";
                                break;
                            }
                            case 84: {
                                s = "P";
                                break;
                            }
                            case 85: {
                                s = "Q";
                                break;
                            }
                            case 86: {
                                s = "R";
                                break;
                            }
                            case 87: {
                                s = "S";
                                break;
                            }
                            case 88: {
                                s = "T";
                                break;
                            }
                            case 89: {
                                s = "U";
                                break;
                            }
                            case 90: {
                                s = "V";
                                break;
                            }
                            case 91: {
                                s = "W";
                                break;
                            }
                            case 92: {
                                s = "X";
                                break;
                            }
                            case 93: {
                                s = "Y";
                                break;
                            }
                            case 94: {
                                s = "Z";
                                break;
                            }
                        }
                        drawGuiText(graphics, layer, offsetX, offsetY, elements[i], s);
                        break;
                    }
                    drawGuiText(graphics, layer, offsetX, offsetY, elements[i], null);
                    break;
                }
                case 27: {
                    paintPanel(graphics, layer, offsetX, offsetY, elements[i]);
                    break;
                }
                case 28: {
                    paintRect(graphics, layer, offsetX, offsetY, elements[i]);
                    break;
                }
            }
        }
    }

    /**
     * Draws the number-entry panel with its two option buttons and link labels. While modalOpen is
     * set, only element 0 is drawn as image and panel. Otherwise the whole screen is filled with
     * one colour first and then every element is drawn on top.
     */
    private static void drawPanelItems(final Graphics graphics, final int layer, final int offsetX, final int offsetY, final short[][] elements) {
        if (elements == null) {
            return;
        }
        if (SceneRenderer.modalOpen) {
            paintImage(graphics, layer, offsetX, offsetY, elements[0]);
            paintPanel(graphics, layer, offsetX, offsetY, elements[0]);
        }
        else {
            GLLib.setFillColor(1999844147);
            GLLib.fillRect(graphics, 0.0f, 0.0f, LayoutConstants.screenWidth, LayoutConstants.screenHeight);
            for (int i = 0; i < elements.length; ++i) {
                switch (elements[i][0]) {
                    case 23: {
                        paintImage(graphics, layer, offsetX, offsetY, elements[i]);
                        break;
                    }
                    case 24: {
                        final short labelId = elements[i][13];
                        if (labelId == 4) {
                            // The keyboard text is parsed on every draw, so
                            // GameState.enteredNumber follows the typing. Empty or non-numeric
                            // text gives 0 and draws nothing, while "25" stores and shows 25.
                            // handleActionTriggers kind 23 reads this value.
                            final String typed = GLLib.getKeyboardText();
                            try {
                                GameState.enteredNumber = Integer.parseInt(typed);
                            }
                            catch (Exception ex) {
                                GameState.enteredNumber = 0;
                            }
                            if (GameState.enteredNumber > 0) {
                                drawGuiText(graphics, layer, offsetX, offsetY, elements[i], new StringBuffer().append(GameState.enteredNumber).toString());
                            }
                            break;
                        }
                        if (labelId != 8 && labelId != 9 && labelId != 10) {
                            drawGuiText(graphics, layer, offsetX, offsetY, elements[i], null);
                            break;
                        }
                        // link labels get a line drawn under their text
                        final short[] element = elements[i];
                        final String label = GameState.getString(element[11]);
                        graphics.getFont().getHeight();
                        final int labelWidth = graphics.getFont().stringWidth(label);
                        GLLib.setLineColor(1673021);
                        final int style = GameState.labelStyle;
                        GLLib.drawLine(element[1] + offsetX + (element[5] / 2 - labelWidth / 2 - 30), element[2] + offsetY + element[6], labelWidth / 2 + element[5] / 2 + 30 + (element[1] + offsetX), element[6] + (element[2] + offsetY));
                        drawGuiText(graphics, layer, offsetX, offsetY, elements[i], null);
                        break;
                    }
                    case 27: {
                        paintPanel(graphics, layer, offsetX, offsetY, elements[i]);
                        break;
                    }
                    case 28: {
                        final short kind = elements[i][16];
                        // Kind 12 is not drawn in this panel.
                        if (kind != 12) {
                            if (kind == 5 && GameState.selectedOption == 0 || kind == 6 && GameState.selectedOption == 1) {
                                // the chosen option is drawn one frame further
                                ++elements[i][7];
                                paintRect(graphics, layer, offsetX, offsetY, elements[i]);
                                --elements[i][7];
                                break;
                            }
                            paintRect(graphics, layer, offsetX, offsetY, elements[i]);
                        }
                        break;
                    }
                }
            }
        }
    }

    /**
     * Draws the drag layout only while dragActive is set. On its first pass it writes dragStartX
     * and dragStartY into slot 11 of labels 1 and 2 and then sets dragPending. Because this
     * changes the element arrays in place, the new texts stay until the arrays are reloaded.
     */
    private static void drawLayoutItems(final Graphics graphics, final int layer, final int offsetX, final int offsetY, final short[][] elements) {
        if (elements == null) {
            return;
        }
        if (!SceneRenderer.dragActive) {
            return;
        }
        if (!SceneRenderer.dragPending && !SceneRenderer.dragPending) {
            // replace the two label texts once
            for (int i = 0; i < elements.length; ++i) {
                final short[] element = elements[i];
                if (elements[i][0] == 24) {
                    switch (elements[i][13]) {
                        case 1: {
                            if (SceneRenderer.dragStartX >= 0) {
                                element[11] = (short)SceneRenderer.dragStartX;
                            }
                            break;
                        }
                        case 2: {
                            if (SceneRenderer.dragStartY >= 0) {
                                element[11] = (short)SceneRenderer.dragStartY;
                            }
                            break;
                        }
                    }
                }
            }
            SceneRenderer.dragPending = true;
        }
        for (int j = 0; j < elements.length; ++j) {
            switch (elements[j][0]) {
                case 21: {
                    drawSpriteList(graphics, layer, offsetX, offsetY, elements[j]);
                    break;
                }
                case 22: {
                    paintSprite(graphics, layer, offsetX, offsetY, elements[j]);
                    break;
                }
                case 23: {
                    paintImage(graphics, layer, offsetX, offsetY, elements[j]);
                    break;
                }
                case 24: {
                    // Element 6 is drawn through drawItemText instead of drawGuiText, and element
                    // 6 also supplies the cache entry for the slider at index 2.
                    if (j == 6) {
                        drawItemText(graphics, layer, offsetX, offsetY, elements[j], null);
                        break;
                    }
                    drawGuiText(graphics, layer, offsetX, offsetY, elements[j], null);
                    break;
                }
                case 27: {
                    // Index 2 draws the slider using element 3 as its second part, so element 3 is
                    // skipped as a standalone panel below. No slider is drawn when element 6 has
                    // no cache entry.
                    if (j == 2) {
                        final CacheEntry cacheEntry = (CacheEntry) findEntityWrapper(elements[6]);
                        if (cacheEntry != null) {
                            drawGuiSlider(graphics, layer, offsetX, offsetY, elements[j], elements[3], 38, 81, cacheEntry.sliderValue, cacheEntry.sliderMin, cacheEntry.sliderMax);
                        }
                        break;
                    }
                    if (j != 3) {
                        paintPanel(graphics, layer, offsetX, offsetY, elements[j]);
                    }
                    break;
                }
                case 28: {
                    paintRect(graphics, layer, offsetX, offsetY, elements[j]);
                    break;
                }
            }
        }
    }

    /**
     * All seven arguments are ignored. The dialog opens on page 2 with title 13417, message 13474,
     * buttons 14338 and 13425, no frame, and extraValueA and extraValueB both set to 35.
     */
    public static void showDefaultDialog(final int unused0, final int unused1, final int unused2, final int unused3, final int unused4, final int unused5, final int unused6) {
        setupDialog(2, 13417, 13474, 14338, 13425, -1, -1, 35, 35, -1, null);
    }

    /**
     * The parameters share names with fields, which is why each assignment goes through
     * SceneRenderer. itemsPerRow must not be zero because it divides twice. cellOffsets[1] is the
     * total row count (rounded up) minus the rows that fit in dragThreshold, times scrollStep2,
     * floored at 0. If the list is longer than dragThreshold, the visible rows' height less
     * cursor2 (layoutMode not 0) or cursor3 is added. Example: 10 items, 3 per row, threshold 6,
     * step 40, mode 0, cursor3 50: rows 4, visible 2, (4-2)*40=80, plus 2*40-50=30, giving 110.
     */
    private static void initScrollList(final int cursor0, final int cursor1, final int cursor2, final int cursor3, final int layoutMode, final int unused, final int scrollPos, final int itemsPerRow, final int dragThreshold, final int scrollStep2) {
        SceneRenderer.cursorState[0] = cursor0;
        SceneRenderer.cursorState[1] = cursor1;
        SceneRenderer.cursorState[2] = cursor2;
        SceneRenderer.cursorState[3] = cursor3;
        SceneRenderer.layoutMode = layoutMode;
        SceneRenderer.menuCursor = 1;
        SceneRenderer.scrollState = 0;
        SceneRenderer.scrollPos = scrollPos;
        SceneRenderer.itemsPerRow = itemsPerRow;
        SceneRenderer.dragThreshold = dragThreshold;
        SceneRenderer.scrollStep2 = scrollStep2;
        SceneRenderer.scrollLimit = 0;
        SceneRenderer.cellOffsets[0] = 0;
        // Reads the field just assigned above, not the parameter, although the two hold the same
        // value here.
        final int fullRows = SceneRenderer.scrollPos / SceneRenderer.itemsPerRow;
        SceneRenderer.cellOffsets[1] = GLLib.max(((SceneRenderer.scrollPos % SceneRenderer.itemsPerRow == 0 ? 0 : 1) + fullRows - SceneRenderer.dragThreshold / SceneRenderer.itemsPerRow) * SceneRenderer.scrollStep2, 0);
        if (SceneRenderer.scrollPos > SceneRenderer.dragThreshold) {
            SceneRenderer.cellOffsets[1] += SceneRenderer.dragThreshold / SceneRenderer.itemsPerRow * SceneRenderer.scrollStep2 - ((SceneRenderer.layoutMode != 0) ? cursor2 : cursor3);
        }
        for (int i = 0; i < 2; ++i) {
            setPoint(SceneRenderer.gridCells[i], -1, -1);
        }
    }

    /**
     * clearHud runs first so no old dialog value survives, and bonusActive then enables
     * drawOverlayItems. The first argument is stored in helpPage and the second in hudSlot0. The
     * wrappers pass page 1 or 2 first and the title id second, matching this order.
     */
    private static void setupDialog(final int hudSlot0, final int helpPage, final int hudSlot1, final int hudSlot2, final int hudSlot3, final int hudSlot4, final int hudSlot5, final int extraValueA, final int extraValueB, final int extraValueC, final String hoverText) {
        clearHud();
        SceneRenderer.bonusActive = true;
        SceneRenderer.helpPage = hudSlot0;
        SceneRenderer.hudSlot0 = helpPage;
        SceneRenderer.hudSlot1 = hudSlot1;
        SceneRenderer.hudSlot2 = hudSlot2;
        SceneRenderer.hudSlot3 = hudSlot3;
        SceneRenderer.hudSlot4 = hudSlot4;
        SceneRenderer.hudSlot5 = hudSlot5;
        SceneRenderer.extraValueA = extraValueA;
        SceneRenderer.extraValueB = extraValueB;
        SceneRenderer.extraValueC = extraValueC;
        SceneRenderer.hoverText = hoverText;
    }

    /**
     * Opens a page-2 dialog: the title goes to hudSlot0, the message to hudSlot1, the two button
     * ids to hudSlot2 and hudSlot3, and the icon to hudSlot5. The two unused arguments are not
     * read.
     */
    private static void setupTwoButtonDialog(final int titleId, final int messageId, final int firstButtonId, final int secondButtonId, final int iconIndex, final int unused5, final int unused6, final String message) {
        setupDialog(2, titleId, messageId, firstButtonId, secondButtonId, -1, iconIndex, -1, -1, -1, message);
    }

    /**
     * Opens a page-1 dialog whose single button id goes to hudSlot4; hudSlot2 and hudSlot3 are set
     * to -1 so the page-2 buttons stay unlabelled.
     */
    private static void setupOneButtonDialog(final int titleId, final int messageId, final int buttonId, final int iconIndex, final int unused4, final String message) {
        setupDialog(1, titleId, messageId, -1, -1, buttonId, iconIndex, -1, -1, -1, message);
    }

    /**
     * Only messageId and message are read; the title, both buttons and the empty icon (-1) are
     * fixed.
     */
    public static void showTwoButtonDialog(final int unused0, final int messageId, final int unused2, final int unused3, final String message) {
        setupTwoButtonDialog(13417, messageId, 14338, 13425, -1, -1, -1, message);
    }

    /**
     * Only messageId and message are read; the title is 13444 and the button is 14338.
     */
    public static void showOneButtonDialog(final int unused0, final int messageId, final int unused2, final String message) {
        setupOneButtonDialog(13444, messageId, 14338, -1, -1, message);
    }

    /**
     * Draws one frame of the cached player chosen by slots 5 and 6, at the element position plus
     * the offset. The frame comes from slot 9 when it lies inside the frame count; otherwise frame
     * 0 is used. The frame is reset to 0 afterwards, so other users of the same shared animation
     * start from a known frame.
     */
    private static void drawAnimatedElement(final int layer, final int offsetX, final int offsetY, final short[] element) {
        if (element != null && !isElementHidden(1, layer, element)) {
            final SoundLayer player = spriteCache[element[5]][element[6]];
            final Animation animation = player.getAnimation();
            animation.setFrame(0);
            final short frame = element[9];
            if (frame >= 0 && frame < animation.getFrameCount()) {
                animation.setFrame(frame);
            }
            player.setPosition(element[1] + offsetX, element[2] + offsetY);
            player.render();
            animation.setFrame(0);
        }
    }

    /**
     * Both index arguments are ignored; only the value is stored, always into
     * commandTable[1][12][2].
     */
    public static void setCommandValue(final int unusedGroup, final int unusedIndex, final short value) {
        SceneRenderer.commandTable[1][12][2] = value;
    }

    /**
     * Both slots are written only when first is non-negative; a negative first leaves the entry
     * unchanged, whatever second is.
     */
    private static void setCommandPair(final int group, final int index, final short first, final short second) {
        if (first >= 0) {
            SceneRenderer.commandTable[group][index][1] = first;
        }
        if (first >= 0) {
            SceneRenderer.commandTable[group][index][2] = second;
        }
    }

    /**
     * A negative textId shows nothing. Otherwise the string is looked up and shown with fixed
     * flags, and the two boolean parameters are not read.
     */
    public static void showTextMessage(final int type, final int textId, final boolean unused2, final boolean unused3) {
        if (textId >= 0) {
            showMessageWithOptions(type, GameState.getString(textId), false, true, true);
        }
    }
}
