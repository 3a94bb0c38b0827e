/*
 * Handles touch input and drawing for menu, settings, keypad, profile-form, popup and confirmation
 * layouts. Each layout is an array of short[] entries, and element 0 of an entry selects its kind
 * (21 to 28 here). The check methods walk the entries, hit-test each against a touch event, and
 * when apply is set run the entry's action (element 16 for kinds 27 and 28, element 13 for kind
 * 24); otherwise most buttons only report the hit. The draw methods walk the same arrays and
 * choose a drawing helper for each kind. State is shared through static fields: setMenuState and
 * its wrappers fill the popup fields that drawPopup reads, and drawProfileForm parses the typed
 * number into GameState.enteredValue, which the submit button in checkButtonBounds then saves.
 */
package com.solsatra.android.ANMP.GloftLBCR.S320x240;

public final class MenuScreen implements ScreenFlags, LayoutOffsets
{
    /**
     * Picks the dimension used to size the scroll range: 0 uses the area height, any other value
     * uses the width (see initRestore).
     */
    private static int    scrollAxis;
    /**
     * Set to 1 by initRestore whenever a scroll region is set up.
     */
    private static int    scrollState;
    public static int     scrollOffset;
    private static int    itemCount;
    private static int    itemsPerRow;
    private static int    visibleCount;
    private static int    itemSize;
    private static int    scrollSpeed;
    /**
     * Entries indexed by layout and then entry; in each short[] entry, element 0 is the kind and
     * elements 1 and 2 are x and y, which setEntryPosition writes.
     */
    private static short[][][]      layouts                    = null;
    /**
     * Indexed by an entry's elements 5 and 6 in drawEntrySprite.
     */
    private static SoundManager[][] sprites                    = null;
    /**
     * Set to true by the action 66 dialog and to false by the action 22 dialog in buttonClickedOK.
     */
    static boolean                  alternateDialog;
    /**
     * Once true, drawProfileForm draws only the first entry instead of the whole form.
     */
    public static boolean           formSubmitted;
    public static boolean           popupVisible;
    /**
     * 1 shows the single button (popupSingleButtonId), 2 shows the first and second buttons, and 3
     * shows the buttons with actions 6 and 7; drawPopup reads this value.
     */
    public static int               popupType;
    private static int              popupTitleId;
    private static int              popupTextId;
    private static int              popupButtonId;
    private static int              popupSecondButtonId;
    private static int              popupSingleButtonId;
    /**
     * Frame drawn in popup entry 1; a negative value leaves that entry to the normal widget draw.
     */
    private static int              iconIndex;
    private static int              iconOffsetX;
    private static int              iconOffsetY;
    private static int              iconAnimation;
    /**
     * When non-null it replaces the text looked up from popupTextId, except in the custom-message
     * case handled in drawPopup.
     */
    private static String           popupText;
    /**
     * Left, top, width and height of the scroll region, written by initRestore; the array must
     * already be allocated.
     */
    private static int[]            scrollArea;
    /**
     * Element 0 is the lowest scroll offset (always 0 here) and element 1 is the highest, computed
     * by initRestore.
     */
    private static int[]            scrollLimits;
    /**
     * Two touch points that initRestore resets to (-1, -1).
     */
    private static int[][]          touchPoints;
    /**
     * drawConfirm draws nothing while this is false.
     */
    private static boolean          confirmOpen;
    /**
     * Becomes true after drawConfirm has copied lastChoice and lastAction into the labels, so the
     * copy runs only once until this is cleared.
     */
    private static boolean          cancelPending;
    /**
     * String id copied into the confirm text entry whose action is 1; a negative value keeps the
     * layout's own id.
     */
    private static int              lastChoice;
    /**
     * String id copied into the confirm text entry whose action is 2; a negative value keeps the
     * layout's own id.
     */
    private static int              lastAction;

    /**
     * Handles the sound settings screen. Entries are scanned from last to first, so an entry later
     * in the array is tested first. The volume sliders (kind 27, actions 1 and 2) are processed
     * whatever apply is, and only while sound is enabled. The two buttons (kind 27 action 5 and
     * kind 28 action 0) return true on a hit when apply is false, so callers can use the method as
     * a hit probe. With apply true, actions are performed, the scan goes on, and the method
     * returns false.
     */
    private static boolean checkMenuButtons(int tick, int offsetX, int offsetY, short[][] items, int touchEvent, boolean apply) {
        boolean handled;
        if (items == null) {
            handled = false;
        } else {
            for (int index = items.length - 1; index >= 0; index--) {
                short[] item = items[index];
                switch (items[index][0]) {
                    case 27:
                        switch (item[16]) {
                            case 1:
                                if (GameState.soundEnabled) {
                                    // Updates the slider from the touch; computeProgress then
                                    // turns the slider position into the new volume, starting from
                                    // the old value.
                                    processSlotEntry(tick, offsetX, offsetY, item, touchEvent, true, true);
                                    int previous = GameState.musicVolume;
                                    // A volume of 0 counts as music off. For example, dragging
                                    // from 50 down to 0 makes musicOn false, so stopMusic runs
                                    // below instead of playMusic.
                                    GameState.musicOn = (GameState.musicVolume = computeProgress(item, GameState.musicVolume)) > 0;
                                    // Music is restarted or stopped and settings are saved only
                                    // when the value really changed, not on every touch that
                                    // leaves it the same.
                                    if (GameState.musicVolume != previous) {
                                        if (GameState.musicOn) {
                                            GameState.playMusic(8, 1, false);
                                        } else {
                                            GameState.stopMusic(0);
                                        }
                                        GameState.saveSettings();
                                    }
                                }
                                continue;
                            case 2:
                                if (GameState.soundEnabled) {
                                    checkHitFull(tick, offsetX, offsetY, item, touchEvent, true);
                                    int previous = GameState.sfxVolume;
                                    // Same scheme as music: a volume above 0 means sound effects
                                    // are on, and a test sound plays only when the value changed.
                                    GameState.sfxOn = (GameState.sfxVolume = computeProgress(item, GameState.sfxVolume)) > 0;
                                    if (GameState.sfxVolume != previous) {
                                        GameState.playSfx(35, 1, false);
                                        GameState.saveSettings();
                                    }
                                }
                                continue;
                            case 5:
                                if (checkHitFull(tick, offsetX, offsetY, item, touchEvent, true)) {
                                    if (!apply) {
                                        return true;
                                    }
                                    // Switches to state 21 and stops the menu music before playing
                                    // the confirmation sound.
                                    GameState.setState(21, true);
                                    GameState.stopMusic(0);
                                    GameState.playSound(16, 1);
                                }
                                continue;
                            default:
                                continue;
                        }
                    case 28:
                        switch (item[16]) {
                            case 0:
                                if (checkHitFull(tick, offsetX, offsetY, item, touchEvent, true)) {
                                    if (!apply) {
                                        return true;
                                    }
                                    // Toggles all sound and saves the setting. Music is stopped in
                                    // both cases; a sound plays only if sound was just turned on.
                                    GameState.soundEnabled = !GameState.soundEnabled;
                                    GameState.saveSettings();
                                    GameState.stopMusic(0);
                                    if (GameState.soundEnabled) {
                                        GameState.playSound(35, 1);
                                    }
                                }
                                continue;
                            default:
                                continue;
                        }
                    default:
                        break;
                }
            }
            handled = false;
        }
        return handled;
    }

    /**
     * Draws only the kind-27 widgets of a layout and ignores all other kinds.
     */
    private static void drawSpriteItems(javax.microedition.lcdui.Graphics g, int tick, int offsetX, int offsetY, short[][] items) {
        if (items != null) {
            for (int index = 0; index < items.length; index++) {
                switch (items[index][0]) {
                    case 27:
                        drawWidget(g, tick, offsetX, offsetY, items[index]);
                        break;
                    default:
                        break;
                }
            }
        }
    }

    /**
     * Hit-tests text entries (kind 24, action in element 13) and buttons (kind 28, action in
     * element 16) in array order. Any hit with apply false returns true at once. With apply true,
     * a known action runs and returns true; an unknown action goes on to the next entry. Returns
     * false when nothing was hit or items is null.
     */
    private static boolean checkButtonBounds(int tick, int offsetX, int offsetY, short[][] items, int touchEvent, boolean apply) {
        boolean handled = true;
        if (items == null) {
            handled = false;
        } else {
            for (int index = 0; index < items.length; index++) {
                switch (items[index][0]) {
                    case 24:
                        if (checkHit(tick, offsetX, offsetY, items[index], touchEvent)) {
                            if (apply) {
                                switch (items[index][13]) {
                                    case 4:
                                        // Action 4 opens the browser through GLLib and counts as
                                        // handled.
                                        GLLib.launchBrowser();
                                        return handled;
                                    case 8:
                                        {
                                            // The link address depends on the current language; a
                                            // null result opens nothing but still counts as
                                            // handled.
                                            String url = com.solsatra.android.wrapper.DeviceInfo.getFirstLinkUrl(GameState.getLanguage());
                                            if (url != null) {
                                                try {
                                                    // "0" and " " mean no link is configured
                                                    if (!url.equals("0") && !url.equals(" ")) {
                                                        GloftLBCR.midlet.openUrl(url);
                                                    }
                                                    return handled;
                                                } catch (Exception e1) {
                                                    return handled;
                                                }
                                            }
                                            return handled;
                                        }
                                    case 9:
                                        try {
                                            // Second link entry: any exception from the lookup or
                                            // from opening the link is caught, and the tap still
                                            // reports as handled.
                                            String url = com.solsatra.android.wrapper.DeviceInfo.getSecondLinkUrl(GameState.getLanguage());
                                            GloftLBCR.midlet.openUrl(url);
                                            return handled;
                                        } catch (Exception e1) {
                                            return handled;
                                        }
                                    case 10:
                                        {
                                            // Third link entry, guarded the same way as the first:
                                            // null, "0" and " " open nothing.
                                            String url = com.solsatra.android.wrapper.DeviceInfo.getThirdLinkUrl(GameState.getLanguage());
                                            if (url != null) {
                                                try {
                                                    if (!url.equals("0") && !url.equals(" ")) {
                                                        GloftLBCR.midlet.openUrl(url);
                                                    }
                                                    return handled;
                                                } catch (Exception e1) {
                                                    return handled;
                                                }
                                            }
                                            return handled;
                                        }
                                    default:
                                        continue;
                                }
                            }
                            return handled;
                        }
                        break;
                    case 28:
                        if (checkHitFull(tick, offsetX, offsetY, items[index], touchEvent, true)) {
                            if (apply) {
                                switch (items[index][16]) {
                                    // Option buttons work as a radio pair that can be cleared.
                                    // Tapping option 0 selects it (selectedOption = 0); tapping it
                                    // again while selected sets -1, meaning no choice. Option 1
                                    // (action 6) works the same way with value 1.
                                    case 5:
                                        GameState.playSound(23, 1);
                                        if (GameState.selectedOption != 0) {
                                            GameState.selectedOption = 0;
                                            return handled;
                                        }
                                        GameState.selectedOption = -1;
                                        return handled;
                                    case 6:
                                        GameState.playSound(23, 1);
                                        if (GameState.selectedOption != 1) {
                                            GameState.selectedOption = 1;
                                            return handled;
                                        }
                                        GameState.selectedOption = -1;
                                        return handled;
                                    case 23:
                                        // The profile is saved and passed to DeviceInfo only when
                                        // a positive number was entered and an option is selected.
                                        // In every case the form is marked submitted and the
                                        // screen changes to 10, so an incomplete form is closed
                                        // without saving.
                                        if (GameState.enteredValue > 0 && GameState.selectedOption != -1) {
                                            GameState.saveProfile(GameState.enteredValue, GameState.selectedOption);
                                            com.solsatra.android.wrapper.DeviceInfo.setOption(GameState.formatOption(GameState.selectedOption));
                                            com.solsatra.android.wrapper.DeviceInfo.setValue(GameState.formatValue(GameState.enteredValue));
                                        }
                                        GameState.playSound(23, 1);
                                        formSubmitted = true;
                                        GameState.goToScreen(10);
                                        return handled;
                                    default:
                                        continue;
                                }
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
     * Draws the sound settings screen. Kind-27 entries with actions 3 and 4 become volume bars,
     * and the kind-28 sound toggle shows a text label while sound is disabled.
     */
    private static void drawMenuSprites(javax.microedition.lcdui.Graphics g, int tick, int offsetX, int offsetY, short[][] items) {
        if (items != null) {
            for (int index = 0; index < items.length; index++) {
                switch (items[index][0]) {
                    case 23:
                        drawRect(g, tick, offsetX, offsetY, items[index]);
                        break;
                    case 24:
                        drawTextField(g, tick, offsetX, offsetY, items[index], null);
                        break;
                    case 27:
                        switch (items[index][16]) {
                            case 3:
                                {
                                    // Volume is held as 0 to 100 and the bar takes a fraction, so
                                    // a volume of 75 draws as 0.75. The last argument is true
                                    // while sound is disabled.
                                    float progress = GameState.musicVolume / 100.0F;
                                    drawProgressBar(g, tick, items[index], offsetX, offsetY, progress, !GameState.soundEnabled);
                                    continue;
                                }
                            case 4:
                                {
                                    float progress = GameState.sfxVolume / 100.0F;
                                    drawProgressBar(g, tick, items[index], offsetX, offsetY, progress, !GameState.soundEnabled);
                                    continue;
                                }
                            default:
                                drawWidget(g, tick, offsetX, offsetY, items[index]);
                                continue;
                        }
                    case 28:
                        // While sound is off, the toggle is drawn with string 13431 as its label
                        // instead of as its normal sprite.
                        if (items[index][16] == 0 && !GameState.soundEnabled) {
                            drawSpriteLabeled(g, tick, offsetX, offsetY, items[index], -1, -1, -1, GameState.getString(13431));
                            break;
                        }
                        drawSprite2(g, tick, offsetX, offsetY, items[index]);
                        break;
                    default:
                        break;
                }
            }
        }
    }

    /**
     * Handles the keypad and input screens. Kinds 27 and 28 are hit-tested the same way, and with
     * apply false any hit returns true, even one whose action is not handled below. With apply
     * true, an unknown action lets the scan go on, and the method returns false if no handled
     * action was hit.
     */
    private static boolean buttonClickedOK(int tick, int offsetX, int offsetY, short[][] items, int touchEvent, boolean apply) {
        boolean handled;
        if (items == null) {
            handled = false;
        } else {
            for (int index = 0; index < items.length; index++) {
                switch (items[index][0]) {
                    case 27:
                    case 28:
                        if (checkHitFull(tick, offsetX, offsetY, items[index], touchEvent, true)) {
                            if (!apply) {
                                return true;
                            }
                            short action = items[index][16];
                            switch (action) {
                                // Actions 10 to 19 are the digit keys and 69 to 94 the letter
                                // keys, matching the labels drawMenuItems draws. Each of them, and
                                // also 20 and 21, is passed unchanged to GameState.inputKey after
                                // a click sound.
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
                                case 94:
                                    GameState.playSound(23, 1);
                                    GameState.inputKey(action);
                                    return true;
                                case 22:
                                    {
                                        GameState game = GloftLBCR.game;
                                        // The dialog text depends on the payment type and operator
                                        // id reported by GLLib. alternateDialog is cleared after
                                        // the dialog opens, while action 66 sets it before opening
                                        // its own dialog.
                                        if (GLLib.getPaymentType().equals("sms_2d") && GLLib.getOperatorId() == 7) {
                                            showDialog(2, GameState.getString(16436), true);
                                        } else {
                                            showDialog(2, GameState.getString(13388), true);
                                        }
                                        alternateDialog = false;
                                        if (ScreenFlags.PLAY_CLICK_SOUND) {
                                            GameState.playSound(23, 1);
                                        }
                                        return true;
                                    }
                                case 23:
                                    GameState.playSound(23, 1);
                                    // Input shorter than 5 characters shows message 16428 instead
                                    // of being submitted. For example, "1234" shows the message
                                    // and "12345" is submitted.
                                    if (GameState.inputText.length() < 5) {
                                        showDialogById(1, 16428, true);
                                    } else {
                                        GameState.submitInput(true);
                                    }
                                    return true;
                                case 66:
                                    alternateDialog = true;
                                    showDialog(2, GameState.getString(16437), true);
                                    if (ScreenFlags.PLAY_CLICK_SOUND) {
                                        GameState.playSound(23, 1);
                                    }
                                    return true;
                                case 68:
                                    GameState.playSound(16, 1);
                                    // Goes back to the saved screen. Saved state 8 is rebuilt
                                    // through restoreMenu and submenu 1; any other state is
                                    // restored through setState with false.
                                    GameState.setScreen(GameState.savedScreen);
                                    if (GameState.savedState == 8) {
                                        restoreMenu(-1, -1, false);
                                        GameState.setSubMenu(1);
                                    } else {
                                        GameState.setState(GameState.savedState, false);
                                    }
                                    return true;
                                default:
                                    break;
                            }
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
     * Draws the popup set up by setMenuState, and only while popupVisible is true. Entries are
     * recognised by their index: 1 is the icon, 3 the title, 4 the body text, 5 the scroll bar and
     * 6 its track. Buttons are drawn only when popupType and the stored button ids call for them.
     */
    private static void drawPopup(javax.microedition.lcdui.Graphics g, int tick, int offsetX, int offsetY, short[][] items) {
        if (items != null && popupVisible) {
            for (int index = 0; index < items.length; index++) {
                switch (items[index][0]) {
                    case 23:
                        drawRect(g, tick, offsetX, offsetY, items[index]);
                        break;
                    case 24:
                        if (index == 3 && popupTitleId > 0) {
                            // A title id of 13504 draws no title at all, not even the layout's
                            // default text.
                            if (popupTitleId != 13504) {
                                drawTextField(g, tick, offsetX, offsetY, items[index], GameState.getString(popupTitleId));
                            }
                            break;
                        }
                        if (index == 4 && (popupTextId > 0 || popupText != null)) {
                            // For text ids 13416 and 13474, when GameState.hasCustomMessage is
                            // set, GameState.customMessage replaces both popupText and the
                            // looked-up string. In all other cases popupText, if set, wins over
                            // popupTextId.
                            if (popupTextId != 13416 && popupTextId != 13474 || !GameState.hasCustomMessage) {
                                if (popupText != null) {
                                    drawTextBlock(g, tick, offsetX, offsetY, items[index], popupText);
                                    break;
                                }
                                drawTextBlock(g, tick, offsetX, offsetY, items[index], GameState.getString(popupTextId));
                                break;
                            }
                            drawTextBlock(g, tick, offsetX, offsetY, items[index], GameState.customMessage);
                            break;
                        }
                        drawTextField(g, tick, offsetX, offsetY, items[index], null);
                        break;
                    case 27:
                        if (index == 1 && iconIndex >= 0) {
                            drawSpriteFrame(g, tick, offsetX, offsetY, items[index], iconIndex);
                            break;
                        }
                        if (index == 5) {
                            // The scroll position, total and visible amount come from the data
                            // attached to the body text entry (index 4). Entry 6 is passed as the
                            // track and is not drawn on its own; nothing is drawn while that data
                            // is null.
                            ScrollInfo scroll = (ScrollInfo) getEntryData(items[4]);
                            if (scroll != null) {
                                drawScrollBar(g, tick, offsetX, offsetY, items[index], items[6], 38, 81, scroll.position, scroll.total, scroll.visible);
                            }
                            break;
                        }
                        if (index != 6) {
                            drawWidget(g, tick, offsetX, offsetY, items[index]);
                        }
                        break;
                    case 28:
                        {
                            short action = items[index][16];
                            // Buttons are labelled with the stored string ids. A kind-28 button
                            // that matches none of these cases is not drawn, so a popup type shows
                            // only its own buttons.
                            if (action == 3 && popupType == 2 && popupButtonId > 0) {
                                drawSpriteLabeled(g, tick, offsetX, offsetY, items[index], -1, -1, -1, GameState.getString(popupButtonId));
                                break;
                            }
                            if (action == 4 && popupType == 2 && popupSecondButtonId > 0) {
                                if (popupType == 3) {
                                    drawSpriteLabeled(g, tick, offsetX, offsetY, items[index], -1, 4, -1, GameState.getString(popupSecondButtonId));
                                    break;
                                }
                                drawSpriteLabeled(g, tick, offsetX, offsetY, items[index], -1, -1, -1, GameState.getString(popupSecondButtonId));
                                break;
                            }
                            if (action == 5 && popupType == 1 && popupSingleButtonId > 0) {
                                drawSpriteLabeled(g, tick, offsetX, offsetY, items[index], -1, -1, -1, GameState.getString(popupSingleButtonId));
                                break;
                            }
                            // Actions 6 and 7 are drawn as plain sprites only for popup type 3.
                            if (action != 7 && action != 6 || popupType != 3) {
                                break;
                            }
                            drawSprite2(g, tick, offsetX, offsetY, items[index]);
                            break;
                        }
                    default:
                        break;
                }
            }
        }
    }

    /**
     * Draws a keypad. Text entries take their label from the action in element 13: 10 to 19 become
     * digits, 26 to 30 slot labels and 69 to 94 letters. Any other action keeps the layout's own
     * text.
     */
    private static void drawMenuItems(javax.microedition.lcdui.Graphics g, int tick, int offsetX, int offsetY, short[][] items) {
        if (items != null) {
            for (int index = 0; index < items.length; index++) {
                switch (items[index][0]) {
                    case 24:
                        {
                            int action = items[index][13];
                            // digit keys
                            if (action >= 10 && action <= 19) {
                                short[] item = items[index];
                                StringBuffer buffer = new StringBuffer();
                                // Turns the key action into its digit. For example, action 13
                                // becomes 3 and is drawn as "3".
                                action -= 10;
                                drawTextField(g, tick, offsetX, offsetY, item, buffer.append(action).toString());
                                break;
                            }
                            if (action >= 26 && action <= 30) {
                                // Actions 26 to 30 map to slot indexes 0 to 4 for
                                // GameState.getSlotLabel.
                                action -= 26;
                                String label = GameState.getSlotLabel(action);
                                drawTextField(g, tick, offsetX, offsetY, items[index], label);
                                break;
                            }
                            // letter keys
                            if (action >= 69 && action <= 94) {
                                String label = "";
                                switch (action) {
                                    case 69:
                                        label = "A";
                                        break;
                                    case 70:
                                        label = "B";
                                        break;
                                    case 71:
                                        label = "C";
                                        break;
                                    case 72:
                                        label = "D";
                                        break;
                                    case 73:
                                        label = "E";
                                        break;
                                    case 74:
                                        label = "F";
                                        break;
                                    case 75:
                                        label = "G";
                                        break;
                                    case 76:
                                        label = "H";
                                        break;
                                    case 77:
                                        label = "I";
                                        break;
                                    case 78:
                                        label = "J";
                                        break;
                                    case 79:
                                        label = "K";
                                        break;
                                    case 80:
                                        label = "L";
                                        break;
                                    case 81:
                                        label = "M";
                                        break;
                                    case 82:
                                        label = "N";
                                        break;
                                    case 83:
                                        label = "O";
                                        break;
                                    case 84:
                                        label = "P";
                                        break;
                                    case 85:
                                        label = "Q";
                                        break;
                                    case 86:
                                        label = "R";
                                        break;
                                    case 87:
                                        label = "S";
                                        break;
                                    case 88:
                                        label = "T";
                                        break;
                                    case 89:
                                        label = "U";
                                        break;
                                    case 90:
                                        label = "V";
                                        break;
                                    case 91:
                                        label = "W";
                                        break;
                                    case 92:
                                        label = "X";
                                        break;
                                    case 93:
                                        label = "Y";
                                        break;
                                    case 94:
                                        label = "Z";
                                        break;
                                    default:
                                        break;
                                }
                                drawTextField(g, tick, offsetX, offsetY, items[index], label);
                                break;
                            }
                            drawTextField(g, tick, offsetX, offsetY, items[index], null);
                            break;
                        }
                    case 27:
                        drawWidget(g, tick, offsetX, offsetY, items[index]);
                        break;
                    case 28:
                        drawSprite2(g, tick, offsetX, offsetY, items[index]);
                        break;
                    default:
                        break;
                }
            }
        }
    }

    /**
     * Draws the profile form. Drawing it also refreshes GameState.enteredValue from the text typed
     * through GLLib, so the value that checkButtonBounds later saves is the one parsed on the
     * latest draw. Once the form is submitted, only the first entry is drawn.
     */
    private static void drawProfileForm(javax.microedition.lcdui.Graphics g, int tick, int offsetX, int offsetY, short[][] items) {
        if (items != null) {
            if (formSubmitted) {
                drawRect(g, tick, offsetX, offsetY, items[0]);
                drawWidget(g, tick, offsetX, offsetY, items[0]);
            } else {
                // dim the whole screen behind the form
                GLLib.setArgbColor(1999844147);
                GLLib.fillRect(g, 0.0F, 0.0F, ScreenSize.width, ScreenSize.height);
                for (int index = 0; index < items.length; index++) {
                    switch (items[index][0]) {
                        case 23:
                            drawRect(g, tick, offsetX, offsetY, items[index]);
                            break;
                        case 24:
                            {
                                short action = items[index][13];
                                if (action == 4) {
                                    // The typed text is parsed again on every draw. Empty or
                                    // non-numeric input throws, and enteredValue falls back to 0.
                                    // The number is shown only when it is above 0, so "abc" or "0"
                                    // leaves the field blank.
                                    String input = GLLib.getInputText();
                                    try {
                                        GameState.enteredValue = Integer.parseInt(input);
                                    } catch (Exception e1) {
                                        GameState.enteredValue = 0;
                                    }
                                    if (GameState.enteredValue > 0) {
                                        drawTextField(g, tick, offsetX, offsetY, items[index], new StringBuffer().append(GameState.enteredValue).toString());
                                    }
                                    break;
                                }
                                if (action != 8 && action != 9 && action != 10) {
                                    drawTextField(g, tick, offsetX, offsetY, items[index], null);
                                    break;
                                }
                                // link entries get an underline below their text
                                short[] item = items[index];
                                String text = GameState.getString(item[11]);
                                g.getFont().getHeight();
                                int textWidth = g.getFont().stringWidth(text);
                                GLLib.setColor(1673021);
                                int color = GameState.menuColor;
                                // The underline is centred on the entry and reaches 30 pixels past
                                // each side of the text, at the entry's bottom edge (y plus
                                // element 6). For example, with x 20, offset 0, width 200 and text
                                // width 60, the line runs from x 60 to x 180.
                                float lineX1 = item[1] + offsetX + (item[5] / 2 - textWidth / 2 - 30);
                                float lineY = item[2] + offsetY + item[6];
                                int left = item[1] + offsetX;
                                int halfWidth = item[5] / 2;
                                float lineX2 = textWidth / 2 + halfWidth + 30 + left;
                                int top = item[2] + offsetY;
                                GLLib.drawLine(lineX1, lineY, lineX2, item[6] + top);
                                drawTextField(g, tick, offsetX, offsetY, items[index], null);
                                break;
                            }
                        case 27:
                            drawWidget(g, tick, offsetX, offsetY, items[index]);
                            break;
                        case 28:
                            {
                                short action = items[index][16];
                                // The button with action 12 is not drawn on this form.
                                if (action != 12) {
                                    // the selected option is drawn with the next frame
                                    if (action == 5 && GameState.selectedOption == 0 || action == 6 && GameState.selectedOption == 1) {
                                        // Element 7 is raised only for this one draw and lowered
                                        // right after, so the shared layout data keeps its
                                        // original frame for the next draw.
                                        items[index][7] = (short) (items[index][7] + 1);
                                        drawSprite2(g, tick, offsetX, offsetY, items[index]);
                                        items[index][7] = (short) (items[index][7] - 1);
                                        break;
                                    }
                                    drawSprite2(g, tick, offsetX, offsetY, items[index]);
                                }
                                break;
                            }
                        default:
                            break;
                    }
                }
            }
        }
    }

    /**
     * Draws only the layout's first entry, as a rectangle and as a widget; items must hold at
     * least one entry.
     */
    private static void drawFirstEntry(javax.microedition.lcdui.Graphics g, int tick, int offsetX, int offsetY, short[][] items) {
        if (items != null) {
            drawRect(g, tick, offsetX, offsetY, items[0]);
            drawWidget(g, tick, offsetX, offsetY, items[0]);
        }
    }

    /**
     * Draws the confirmation layout while confirmOpen is true. On the first draw it writes
     * lastChoice and lastAction into the string id field (element 11) of the text entries with
     * actions 1 and 2. The layout arrays are changed in place, so the new ids stay until they are
     * written again.
     */
    private static void drawConfirm(javax.microedition.lcdui.Graphics g, int tick, int offsetX, int offsetY, short[][] items) {
        if (items != null && confirmOpen) {
            if (!cancelPending && !cancelPending) {
                // set the label texts once
                for (int index = 0; index < items.length; index++) {
                    short[] item = items[index];
                    if (items[index][0] == 24) {
                        switch (items[index][13]) {
                            case 1:
                                if (lastChoice >= 0) {
                                    item[11] = (short) lastChoice;
                                }
                                break;
                            case 2:
                                if (lastAction >= 0) {
                                    item[11] = (short) lastAction;
                                }
                                break;
                            default:
                                break;
                        }
                    }
                }
                cancelPending = true;
            }
            // Entries are recognised by their index: 6 is the scrolling text, 2 the scroll bar and
            // 3 its track, which is not drawn on its own.
            for (int index = 0; index < items.length; index++) {
                switch (items[index][0]) {
                    case 21:
                        drawPanel(g, tick, offsetX, offsetY, items[index]);
                        break;
                    case 22:
                        drawFrame(g, tick, offsetX, offsetY, items[index]);
                        break;
                    case 23:
                        drawRect(g, tick, offsetX, offsetY, items[index]);
                        break;
                    case 24:
                        if (index == 6) {
                            drawTextBlock(g, tick, offsetX, offsetY, items[index], null);
                            break;
                        }
                        drawTextField(g, tick, offsetX, offsetY, items[index], null);
                        break;
                    case 27:
                        if (index == 2) {
                            ScrollInfo scroll = (ScrollInfo) getEntryData(items[6]);
                            if (scroll != null) {
                                drawScrollBar(g, tick, offsetX, offsetY, items[index], items[3], 38, 81, scroll.position, scroll.total, scroll.visible);
                            }
                            break;
                        }
                        if (index != 3) {
                            drawWidget(g, tick, offsetX, offsetY, items[index]);
                        }
                        break;
                    case 28:
                        drawSprite2(g, tick, offsetX, offsetY, items[index]);
                        break;
                    default:
                        break;
                }
            }
        }
    }

    /**
     * Opens a two-button popup with the fixed title 13417, text 13474, buttons 14338 and 13425, no
     * icon, and icon offsets 35 and 35.
     */
    public static void setIntValues(int type, int titleId, int textId, int buttonId, int secondButtonId, int singleButtonId, int icon) {
        setMenuState(2, 13417, 13474, 14338, 13425, -1, -1, 35, 35, -1, null);
    }

    /**
     * Sets up a scroll region and computes the largest offset from the item count, items per row,
     * visible count and item size; itemsPerRow must not be 0. Example: 10 items, 3 per row, 6
     * visible, size 40, axis 0, height 100. That gives 3 full rows plus 1 partial, so 4 rows; 6
     * visible items fill 2 rows, giving (4 - 2) * 40 = 80. Because 10 > 6, it then adds 2 * 40 -
     * 100, so the largest offset is 60.
     */
    private static void initRestore(int left, int top, int width, int height, int axis, int unused, int count, int perRow, int visible, int size) {
        scrollArea[0] = left;
        scrollArea[1] = top;
        scrollArea[2] = width;
        scrollArea[3] = height;
        scrollAxis = axis;
        scrollState = 1;
        scrollOffset = 0;
        itemCount = count;
        itemsPerRow = perRow;
        visibleCount = visible;
        itemSize = size;
        scrollSpeed = 0;
        scrollLimits[0] = 0;
        int[] limits = scrollLimits;
        int rows = itemCount / itemsPerRow;
        // GLLib.max keeps the value at 0 or above when every item fits in the visible rows.
        limits[1] = GLLib.max(((itemCount % itemsPerRow == 0 ? 0 : 1) + rows - visibleCount / itemsPerRow) * itemSize, 0);
        if (itemCount > visibleCount) {
            // Only when there are more items than fit is the range corrected by the gap between
            // the visible rows and the real area size, using the width when scrollAxis is nonzero
            // and the height otherwise.
            scrollLimits[1] += visibleCount / itemsPerRow * itemSize - (scrollAxis != 0 ? width : height);
        }
        for (int index = 0; index < 2; index++) {
            setPoint(touchPoints[index], -1, -1);
        }
    }

    /**
     * Resets panels first and then overwrites every popup field. Nothing from an earlier popup
     * stays: a null text clears popupText, and -1 ids turn off their parts in drawPopup.
     */
    private static void setMenuState(int type, int titleId, int textId, int buttonId, int secondButtonId, int singleButtonId, int icon, int iconX, int iconY, int iconAnim, String text) {
        resetPanels();
        popupVisible = true;
        popupType = type;
        popupTitleId = titleId;
        popupTextId = textId;
        popupButtonId = buttonId;
        popupSecondButtonId = secondButtonId;
        popupSingleButtonId = singleButtonId;
        iconIndex = icon;
        iconOffsetX = iconX;
        iconOffsetY = iconY;
        iconAnimation = iconAnim;
        popupText = text;
    }

    /**
     * Two-button popup (type 2) with no single button and the icon offsets and animation set to
     * -1.
     */
    private static void showPrompt(int titleId, int textId, int buttonId, int secondButtonId, int icon, int unused, int unusedSecond, String text) {
        setMenuState(2, titleId, textId, buttonId, secondButtonId, -1, icon, -1, -1, -1, text);
    }

    /**
     * Single-button popup (type 1): the given button becomes popupSingleButtonId, and the
     * two-button ids are set to -1.
     */
    private static void showText(int titleId, int textId, int buttonId, int icon, int unused, String text) {
        setMenuState(1, titleId, textId, -1, -1, buttonId, icon, -1, -1, -1, text);
    }

    /**
     * Two-button prompt with fixed title 13417, buttons 14338 and 13425, and no icon; only textId
     * and text are passed on.
     */
    public static void setDropShadow(int type, int textId, int buttonId, int secondButtonId, String text) {
        showPrompt(13417, textId, 14338, 13425, -1, -1, -1, text);
    }

    /**
     * Single-button popup with fixed title 13444 and button 14338; only textId and text are passed
     * on.
     */
    public static void setIntValuesUp(int type, int textId, int buttonId, String text) {
        showText(13444, textId, 14338, -1, -1, text);
    }

    /**
     * Draws one sprite entry unless isEntryBlocked reports it blocked. Element 9 chooses the
     * frame, and an out-of-range value draws frame 0. The animation is set back to frame 0
     * afterwards, so other users of the same sprite start from a known frame.
     */
    private static void drawEntrySprite(int tick, int offsetX, int offsetY, short[] item) {
        if (item != null && !isEntryBlocked(1, tick, item)) {
            SoundManager sprite = sprites[item[5]][item[6]];
            SpriteFrame animation = sprite.getAnimation();
            animation.setFrame(0);
            short frame = item[9];
            if (frame >= 0 && frame < animation.getFrameCount()) {
                animation.setFrame(frame);
            }
            sprite.setPosition(item[1] + offsetX, item[2] + offsetY);
            sprite.draw();
            animation.setFrame(0);
        }
    }

    public static void setEntryValue(int layout, int entry, short value) {
        // Writes the value into element 2 (the y field) of entry 12 in layout 1.
        layouts[1][12][2] = value;
    }

    /**
     * A negative coordinate leaves that axis unchanged. For example, (-1, 50) moves only y, to 50.
     */
    private static void setEntryPosition(int layout, int entry, short x, short y) {
        if (x >= 0) {
            layouts[layout][entry][1] = x;
        }
        if (y >= 0) {
            layouts[layout][entry][2] = y;
        }
    }

    /**
     * A negative text id opens nothing. Otherwise the string is looked up and handed to openDialog
     * with the fixed flags false, true and true.
     */
    public static void openMessage(int type, int textId, boolean unused, boolean unusedSecond) {
        if (textId >= 0) {
            openDialog(type, GameState.getString(textId), false, true, true);
        }
    }
}
