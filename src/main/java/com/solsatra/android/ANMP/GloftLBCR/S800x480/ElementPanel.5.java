package com.solsatra.android.ANMP.GloftLBCR.S800x480;

import com.solsatra.android.wrapper.DeviceInfo;
import javax.microedition.lcdui.ad;

/**
 * All state is static. Layout entries are short arrays in which field 0 selects the element type,
 * and the paint and touch methods read further fields per type, such as 13 for text actions and 16
 * for control codes.
 */
public final class ElementPanel implements DeviceFlags, LayoutCoordinates {
    private static short[][][] layouts = null;
    private static Sprite[][] cells = null;
    static boolean cameraFollow;
    public static boolean menuActive;
    public static boolean hasMessage;
    public static int menuIndex;
    private static int lastOpenSlot;
    private static int lastHoverSlot;
    private static int lastPressSlot;
    private static int lastReleaseSlot;
    private static int lastDragSlot;
    private static int lastDropSlot;
    private static int lastSelectSlot;
    private static int lastCancelSlot;
    private static int lastConfirmSlot;
    private static String lastLabel;
    private static int[] lastCounts;
    private static int[] rewardCounts;
    private static int[][] rewardGrid;
    private static boolean bonusActive;
    private static boolean bonusInitialized;
    private static int bonusFrameA;
    private static int bonusFrameB;
    private static int listMode;
    private static int listStep;
    public static int listPosition;
    private static int listItemCount;
    private static int listColumns;
    private static int listVisibleCount;
    private static int listRowHeight;
    private static int listScroll;
    /**
     * Hit-tests and acts in one pass. With outputFlag false, a tap on the audio toggle or on
     * control 5 only reports true and changes nothing. The volume sliders never return early and
     * always apply.
     */
    private static boolean processTriggers(int xOffset, int yOffset, int bias, short[][] baseList, int arrayIndex, boolean outputFlag) {
        if (baseList == null) {
            return false;
        } else {
            int type;
            // Walks the list from last to first, so where two controls overlap the later one is
            // hit first. With outputFlag false the method stops at that first hit.
            for (int iterator = baseList.length - 1; iterator >= 0; iterator--) {
                short[] element = baseList[iterator];
                type = baseList[iterator][0];
                switch (type) {
                    case 28:
                        type = element[16];
                        switch (type) {
                            case 0:
                                if (touchObjectAt(xOffset, yOffset, bias, element, arrayIndex, true)) {
                                    if (!outputFlag) {
                                        return true;
                                    }

                                    // The flag flips before applyAudioSettings so the settings see
                                    // the new state. Sounds are stopped either way, and the
                                    // confirmation plays only when audio was just turned on.
                                    GameState.audioEnabled = !GameState.audioEnabled;
                                    GameState.applyAudioSettings();
                                    GameState.stopSounds(0);
                                    if (GameState.audioEnabled) {
                                        GameState.playSfx(35, 1);
                                    }
                                }
                                break;
                        }
                        break;
                    case 27:
                        type = element[16];
                        int oldValue;
                        switch (type) {
                            case 1:
                                if (GameState.audioEnabled) {
                                    processSlot(xOffset, yOffset, bias, element, arrayIndex, true, true);
                                    oldValue = GameState.musicVolume;
                                    // The new volume is read back from the slider and musicOn
                                    // follows it. Dragging to 0 turns music off, and any value
                                    // above 0 turns it on.
                                    GameState.musicOn = (GameState.musicVolume = getProgressPercent(element, GameState.musicVolume)) > 0;
                                    // Music is restarted or stopped only when the value actually
                                    // changed, so holding the slider still does not restart the
                                    // track every frame.
                                    if (GameState.musicVolume != oldValue) {
                                        if (GameState.musicOn) {
                                            GameState.playMusic(8, 1, false);
                                        } else {
                                            GameState.stopSounds(0);
                                        }
                                    }
                                }
                                break;
                            case 2:
                                if (GameState.audioEnabled) {
                                    touchObjectAt(xOffset, yOffset, bias, element, arrayIndex, true);
                                    oldValue = GameState.soundVolume;
                                    GameState.soundOn = (GameState.soundVolume = getProgressPercent(element, GameState.soundVolume)) > 0;
                                    // The sample sound plays only on a change, giving feedback at
                                    // the new level.
                                    if (GameState.soundVolume != oldValue) {
                                        GameState.playSound(35, 1, false);
                                    }
                                }
                                break;
                            case 5:
                                if (touchObjectAt(xOffset, yOffset, bias, element, arrayIndex, true)) {
                                    if (!outputFlag) {
                                        return true;
                                    }

                                    GameState.changeState(21, true);
                                    GameState.stopSounds(0);
                                    GameState.playSfx(16, 1);
                                }
                        }
                }
            }

            return false;
        }
    }

    /**
     * Only type 27 entries are drawn here; all others are skipped.
     */
    private static void paintSpriteLayer(ad graphics, int xOffset, int yOffset, int bias, short[][] baseList) {
        if (baseList != null) {
            for (int iterator = 0; iterator < baseList.length; iterator++) {
                int type = baseList[iterator][0];
                switch (type) {
                    case 27:
                        drawDecor(graphics, xOffset, yOffset, bias, baseList[iterator]);
                    default:
                }
            }
        }
    }

    /**
     * Same probe rule as processTriggers: with debug false, the first hit returns true with no
     * side effect. Type 24 entries act on field 13 and type 28 entries on field 16.
     */
    private static boolean checkButtonPress(int xOffset, int yOffset, int bias, short[][] baseList, int arrayIndex, boolean debug) {
        if (baseList == null) {
            return false;
        } else {
            for (int iterator = 0; iterator < baseList.length; iterator++) {
                int type = baseList[iterator][0];
                switch (type) {
                    case 24:
                        if (touchObject(xOffset, yOffset, bias, baseList[iterator], arrayIndex)) {
                            if (!debug) {
                                return true;
                            }

                            String clip = null;
                            type = baseList[iterator][13];
                            String message;
                            switch (type) {
                                case 4:
                                    GLLib.showTextInput();
                                    return true;
                                case 8:
                                    clip = DeviceInfo.getSupportLink(GameState.getLanguage());

                                    try {
                                        // The link is opened only when it is not null, "0" or a
                                        // single space. Any exception is dropped, and the tap
                                        // still counts as handled.
                                        if (clip != null && !clip.equals("0") && !clip.equals(" ")) {
                                            GloftLBCR.platform.openUrl(clip);
                                        }
                                    } catch (Exception ignored) {
                                    }
                                    return true;
                                case 9:
                                    try {
                                        message = DeviceInfo.getInfoLink(GameState.getLanguage());
                                        GloftLBCR.platform.openUrl(message);
                                    } catch (Exception ignored) {
                                    }
                                    return true;
                                case 10:
                                    clip = DeviceInfo.getExtraLink(GameState.getLanguage());

                                    try {
                                        if (clip != null && !clip.equals("0") && !clip.equals(" ")) {
                                            GloftLBCR.platform.openUrl(clip);
                                        }
                                    } catch (Exception ignored) {
                                    }
                                    return true;
                            }
                        }
                        break;
                    case 28:
                        if (touchObjectAt(xOffset, yOffset, bias, baseList[iterator], arrayIndex, true)) {
                            if (!debug) {
                                return true;
                            }

                            type = baseList[iterator][16];
                            switch (type) {
                                case 5:
                                case 6:
                                    GameState.playSfx(23, 1);
                                    // Code 5 selects option 0 and code 6 selects option 1. Tapping
                                    // the option that is already selected clears it to -1.
                                    if (GameState.selectedOption != type - 5) {
                                        GameState.selectedOption = (short) (type - 5);
                                    } else {
                                        GameState.selectedOption = -1;
                                    }
                                    return true;
                                case 23:
                                    // The entry is submitted only with a positive amount and a
                                    // chosen option. The menu below opens whether or not anything
                                    // was submitted.
                                    if (GameState.enteredAmount > 0 && GameState.selectedOption != -1) {
                                        GameState.submitEntry(GameState.enteredAmount, GameState.selectedOption);
                                        DeviceInfo.setOptionCode(GameState.getOptionCode(GameState.selectedOption));
                                        DeviceInfo.setAmountCode(GameState.getAmountCode(GameState.enteredAmount));
                                    }

                                    GameState.playSfx(23, 1);
                                    menuActive = true;
                                    GameState.openMenu(10);
                                    return true;
                            }
                        }
                        break;
                }
            }

            return false;
        }
    }

    private static void paintLayers(ad graphics, int xOffset, int yOffset, int bias, short[][] baseList) {
        if (baseList != null) {
            for (int iterator = 0; iterator < baseList.length; iterator++) {
                int type = baseList[iterator][0];
                switch (type) {
                    case 23:
                        drawBanner(graphics, xOffset, yOffset, bias, baseList[iterator]);
                        break;
                    case 24:
                        drawTextItem(graphics, xOffset, yOffset, bias, baseList[iterator], null);
                        break;
                    case 27:
                        type = baseList[iterator][16];
                        float percent;
                        switch (type) {
                            // Bars use volume / 100, so a volume of 40 draws at 0.4. They are
                            // drawn in their disabled form while audio is off.
                            case 3:
                                percent = GameState.musicVolume / 100.0F;
                                drawRepeatedBar(graphics, xOffset, baseList[iterator], yOffset, bias, percent, !GameState.audioEnabled);
                                break;
                            case 4:
                                percent = GameState.soundVolume / 100.0F;
                                drawRepeatedBar(graphics, xOffset, baseList[iterator], yOffset, bias, percent, !GameState.audioEnabled);
                                break;
                            default:
                                drawDecor(graphics, xOffset, yOffset, bias, baseList[iterator]);
                        }
                        break;
                    case 28:
                        // With audio off, the toggle is drawn as a named sprite with a text label
                        // instead of its plate.
                        if (baseList[iterator][16] == 0 && !GameState.audioEnabled) {
                            drawSpriteNamed(graphics, xOffset, yOffset, bias, baseList[iterator], -1, -1, -1, GameState.getText(13431));
                        } else {
                            drawPlate(graphics, xOffset, yOffset, bias, baseList[iterator]);
                        }
                }
            }
        }
    }

    /**
     * Same probe rule as processTriggers: with bIsOverOK false, any hit returns true with no
     * action.
     */
    private static boolean handleMenuAction(int xOffset, int yOffset, int bias, short[][] baseList, int arrayIndex, boolean bIsOverOK) {
        if (baseList == null) {
            return false;
        } else {
            for (int iterator = 0; iterator < baseList.length; iterator++) {
                int type = baseList[iterator][0];
                switch (type) {
                    case 27:
                    case 28:
                        if (touchObjectAt(xOffset, yOffset, bias, baseList[iterator], arrayIndex, true)) {
                            if (!bIsOverOK) {
                                return true;
                            }

                            short code = baseList[iterator][16];

                            // These codes go straight to typeCharacter. paintText draws 10 to 19
                            // as the digits 0 to 9 and 69 to 94 as the letters A to Z, so such a
                            // key types the same code its label is drawn from.
                            switch (code) {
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
                                    GameState.playSfx(23, 1);
                                    GameState.typeCharacter(code);
                                    return true;
                                case 22:
                                    GameState state = GloftLBCR.gameState;
                                    // The alert text depends on the build variant and build mode.
                                    if (GLLib.getBuildVariant().equals("sms_2d") && GLLib.getBuildMode() == 7) {
                                        showAlert(2, GameState.getText(16436), true);
                                    } else {
                                        showAlert(2, GameState.getText(13388), true);
                                    }

                                    cameraFollow = false;
                                    if (DeviceFlags.highDetail) {
                                        GameState.playSfx(23, 1);
                                    }
                                    return true;
                                case 23:
                                    GameState.playSfx(23, 1);
                                    // Codes shorter than 5 characters are not submitted; a message
                                    // is shown instead.
                                    if (GameState.inputCode.length() < 5) {
                                        showStageText(1, 16428, true);
                                    } else {
                                        GameState.submitCode(true);
                                    }
                                    return true;
                                case 66:
                                    cameraFollow = true;
                                    showAlert(2, GameState.getText(16437), true);
                                    if (DeviceFlags.highDetail) {
                                        GameState.playSfx(23, 1);
                                    }
                                    return true;
                                case 68:
                                    GameState.playSfx(16, 1);
                                    GameState.setScreen(GameState.previousScreen);
                                    // Return state 8 re-enters the stage and switches mode instead
                                    // of making a plain state change.
                                    if (GameState.returnState == 8) {
                                        enterStage(-1, -1, false);
                                        GameState.setMode(1);
                                    } else {
                                        GameState.changeState(GameState.returnState, false);
                                    }
                                    return true;
                            }
                        }
                }
            }

            return false;
        }
    }

    private static void paintOverlay(ad graphics, int xOffset, int yOffset, int depth, short[][] entries) {
        // Nothing is drawn until showOverlay has set hasMessage. Entry positions have fixed roles:
        // 1 shows the drop value, 3 the open text, 4 the hover label, and 5 a scroll panel over
        // entries 4 and 6. Entry 6 is painted by that panel, not on its own.
        if (entries != null && hasMessage) {
            for (int iterator = 0; iterator < entries.length; iterator++) {
                int type = entries[iterator][0];
                ScriptEntry entry;
                switch (type) {
                    case 23:
                        drawBanner(graphics, xOffset, yOffset, depth, entries[iterator]);
                        break;
                    case 24:
                        // Slot values above 0 select a text. The shown callers pass -1 for slots
                        // they leave unused, which draws the entry's default instead. For 13504
                        // the entry is left empty.
                        if (iterator == 3 && lastOpenSlot > 0) {
                            if (lastOpenSlot != 13504) {
                                drawTextItem(graphics, xOffset, yOffset, depth, entries[iterator], GameState.getText(lastOpenSlot));
                            }
                        } else if (iterator == 4 && (lastHoverSlot > 0 || lastLabel != null)) {
                            // lastLabel wins over the hover text unless the hover slot is 13416 or
                            // 13474 and custom text exists. In that case GameState.customText is
                            // shown.
                            if ((lastHoverSlot != 13416 && lastHoverSlot != 13474 || !GameState.hasCustomText) && lastLabel != null) {
                                drawLabel2(graphics, xOffset, yOffset, depth, entries[iterator], lastLabel);
                            } else if (lastHoverSlot != 13416 && lastHoverSlot != 13474 || !GameState.hasCustomText) {
                                drawLabel2(graphics, xOffset, yOffset, depth, entries[iterator], GameState.getText(lastHoverSlot));
                            } else {
                                drawLabel2(graphics, xOffset, yOffset, depth, entries[iterator], GameState.customText);
                            }
                        } else {
                            drawTextItem(graphics, xOffset, yOffset, depth, entries[iterator], null);
                        }
                        break;
                    case 27:
                        // A drop slot of 0 still counts as a value to show. Only negative drop
                        // slots fall through to the normal handling below.
                        if (iterator == 1 && lastDropSlot >= 0) {
                            drawValueAt(graphics, xOffset, yOffset, depth, entries[iterator], lastDropSlot);
                            break;
                        }

                        if (iterator == 5) {
                            entry = (ScriptEntry) findWrapper(entries[4]);
                            if (entry != null) {
                                drawPanel(graphics, xOffset, yOffset, depth, entries[iterator], entries[6], 38, 81, entry.scrollPos, entry.scrollRange, entry.scrollSize);
                            }
                            break;
                        }

                        if (iterator != 6) {
                            drawDecor(graphics, xOffset, yOffset, depth, entries[iterator]);
                        }
                        break;
                    case 28:
                        type = entries[iterator][16];
                        if (type == 3 && menuIndex == 2 && lastPressSlot > 0) {
                            drawSpriteNamed(graphics, xOffset, yOffset, depth, entries[iterator], -1, -1, -1, GameState.getText(lastPressSlot));
                        } else if (type == 4 && menuIndex == 2 && lastReleaseSlot > 0) {
                            if (menuIndex == 3) {
                                drawSpriteNamed(graphics, xOffset, yOffset, depth, entries[iterator], -1, 4, -1, GameState.getText(lastReleaseSlot));
                            } else {
                                drawSpriteNamed(graphics, xOffset, yOffset, depth, entries[iterator], -1, -1, -1, GameState.getText(lastReleaseSlot));
                            }
                        } else if (type == 5 && menuIndex == 1 && lastDragSlot > 0) {
                            drawSpriteNamed(graphics, xOffset, yOffset, depth, entries[iterator], -1, -1, -1, GameState.getText(lastDragSlot));
                        } else if ((type == 7 || type == 6) && menuIndex == 3) {
                            drawPlate(graphics, xOffset, yOffset, depth, entries[iterator]);
                        }
                        break;
                }
            }
        }
    }

    private static void paintText(ad graphics, int xOffset, int yOffset, int depth, short[][] entries) {
        if (entries != null) {
            for (int iterator = 0; iterator < entries.length; iterator++) {
                int type = entries[iterator][0];
                int textID;
                String text;
                short[] entry;
                switch (type) {
                    case 24:
                        textID = entries[iterator][13];
                        // Codes 10 to 19 show the digit code - 10, so 13 shows "3". Codes 26 to 30
                        // pick slot names 0 to 4.
                        if (textID >= 10 && textID <= 19) {
                            entry = entries[iterator];
                            StringBuffer buffer = new StringBuffer();
                            textID -= 10;
                            drawTextItem(graphics, xOffset, yOffset, depth, entry, buffer.append(textID).toString());
                        } else if (textID >= 26 && textID <= 30) {
                            text = GameState.getSlotName(textID - 26);
                            drawTextItem(graphics, xOffset, yOffset, depth, entries[iterator], text);
                        } else if (textID >= 69 && textID <= 94) {
                            // Codes 69 to 94 map in order to the letters A to Z, so 69 is "A" and
                            // 94 is "Z".
                            text = "";
                            switch (textID) {
                                case 69:
                                    text = "A";
                                    break;
                                case 70:
                                    text = "B";
                                    break;
                                case 71:
                                    text = "C";
                                    break;
                                case 72:
                                    text = "D";
                                    break;
                                case 73:
                                    text = "E";
                                    break;
                                case 74:
                                    text = "F";
                                    break;
                                case 75:
                                    text = "G";
                                    break;
                                case 76:
                                    text = "H";
                                    break;
                                case 77:
                                    text = "I";
                                    break;
                                case 78:
                                    text = "J";
                                    break;
                                case 79:
                                    text = "K";
                                    break;
                                case 80:
                                    text = "L";
                                    break;
                                case 81:
                                    text = "M";
                                    break;
                                case 82:
                                    text = "N";
                                    break;
                                case 83:
                                    text = "O";
                                    break;
                                case 84:
                                    text = "P";
                                    break;
                                case 85:
                                    text = "Q";
                                    break;
                                case 86:
                                    text = "R";
                                    break;
                                case 87:
                                    text = "S";
                                    break;
                                case 88:
                                    text = "T";
                                    break;
                                case 89:
                                    text = "U";
                                    break;
                                case 90:
                                    text = "V";
                                    break;
                                case 91:
                                    text = "W";
                                    break;
                                case 92:
                                    text = "X";
                                    break;
                                case 93:
                                    text = "Y";
                                    break;
                                case 94:
                                    text = "Z";
                            }

                            drawTextItem(graphics, xOffset, yOffset, depth, entries[iterator], text);
                        } else {
                            drawTextItem(graphics, xOffset, yOffset, depth, entries[iterator], null);
                        }
                        break;
                    case 27:
                        drawDecor(graphics, xOffset, yOffset, depth, entries[iterator]);
                        break;
                    case 28:
                        drawPlate(graphics, xOffset, yOffset, depth, entries[iterator]);
                        break;
                }
            }
        }
    }

    private static void paintCounter(ad graphics, int xOffset, int yOffset, int depth, short[][] entries) {
        if (entries != null) {
            // While menuActive is set, only entry 0 is drawn, as banner and decor, and the
            // full-screen fill is skipped.
            if (menuActive) {
                drawBanner(graphics, xOffset, yOffset, depth, entries[0]);
                drawDecor(graphics, xOffset, yOffset, depth, entries[0]);
            } else {
                GLLib.setARGBColor(1999844147);
                GLLib.fillRect(graphics, 0.0F, 0.0F, ScreenMetrics.screenWidth, ScreenMetrics.screenHeight);

                for (int iterator = 0; iterator < entries.length; iterator++) {
                    int type = entries[iterator][0];
                    short mode;
                    switch (type) {
                        case 23:
                            drawBanner(graphics, xOffset, yOffset, depth, entries[iterator]);
                            break;
                        case 24:
                            mode = entries[iterator][13];
                            if (mode == 4) {
                                // The typed text is parsed on every paint. Empty or non-numeric
                                // input sets enteredAmount to 0, and only a positive amount is
                                // drawn.
                                String message = GLLib.getInputText();

                                try {
                                    GameState.enteredAmount = Integer.parseInt(message);
                                } catch (Exception ignored) {
                                    GameState.enteredAmount = 0;
                                }

                                if (GameState.enteredAmount > 0) {
                                    drawTextItem(graphics, xOffset, yOffset, depth, entries[iterator], (new StringBuffer()).append(GameState.enteredAmount).toString());
                                }
                            } else if (mode != 8 && mode != 9 && mode != 10) {
                                drawTextItem(graphics, xOffset, yOffset, depth, entries[iterator], null);
                            } else {
                                short[] textElement = entries[iterator];
                                String text = GameState.getText(textElement[11]);
                                graphics.sf().getHeight();
                                int textWidth = graphics.sf().ek(text);
                                GLLib.setColor(1673021);
                                int color = GameState.textColor;
                                // underline centred under the text, 30 pixels wider on each side
                                float lineStartX = textElement[1] + yOffset + (textElement[5] / 2 - textWidth / 2 - 30);
                                float lineY = textElement[2] + depth + textElement[6];
                                float lineEndX = textWidth / 2 + textElement[5] / 2 + 30 + (textElement[1] + yOffset);
                                GLLib.drawLine(lineStartX, lineY, lineEndX, textElement[6] + (textElement[2] + depth));
                                drawTextItem(graphics, xOffset, yOffset, depth, entries[iterator], null);
                            }
                            break;
                        case 27:
                            drawDecor(graphics, xOffset, yOffset, depth, entries[iterator]);
                            break;
                        case 28:
                            mode = entries[iterator][16];
                            // Control 12 is never drawn here. The option plates 5 and 6 are drawn
                            // raised when they match selectedOption.
                            if (mode != 12) {
                                if (mode == 5 && GameState.selectedOption == 0 || mode == 6 && GameState.selectedOption == 1) {
                                    // The layout arrays are shared and kept between frames, so
                                    // field 7 is raised only for this one draw and lowered right
                                    // after. Without the restore it would grow by one on every
                                    // frame the option stays selected.
                                    entries[iterator][7] = (short) (entries[iterator][7] + 1);
                                    drawPlate(graphics, xOffset, yOffset, depth, entries[iterator]);
                                    entries[iterator][7] = (short) (entries[iterator][7] - 1);
                                } else {
                                    drawPlate(graphics, xOffset, yOffset, depth, entries[iterator]);
                                }
                            }
                            break;
                    }
                }
            }
        }
    }

    /**
     * Nothing is drawn unless bonusActive is set.
     */
    private static void paintBonusLayers(ad graphics, int xOffset, int yOffset, int depth, short[][] entries) {
        if (entries != null && bonusActive) {
            if (!bonusInitialized && !bonusInitialized) {
                short[] data;
                // This writes text ids into the layout data in place. bonusInitialized makes it
                // run once, so later frames paint the patched entries without rewriting them. A
                // negative frame value leaves the entry's own id.
                for (int index = 0; index < entries.length; ++index) {
                    data = entries[index];
                    if (entries[index][0] == 24) {
                        switch (entries[index][13]) {
                            case 1:
                                if (bonusFrameA >= 0) {
                                    data[11] = (short) bonusFrameA;
                                }
                                break;
                            case 2:
                                if (bonusFrameB >= 0) {
                                    data[11] = (short) bonusFrameB;
                                }
                        }
                    }
                }

                bonusInitialized = true;
            }

            ScriptEntry wrapperEntry;
            for (int i = 0; i < entries.length; ++i) {
                switch (entries[i][0]) {
                    case 21:
                        drawHitBox(graphics, xOffset, yOffset, depth, entries[i]);
                        break;
                    case 22:
                        drawIcon(graphics, xOffset, yOffset, depth, entries[i]);
                        break;
                    case 23:
                        drawBanner(graphics, xOffset, yOffset, depth, entries[i]);
                        break;
                    case 24:
                        // Entry 6 is drawn as a label, and entry 2 is a scroll panel that takes
                        // its scroll state from entry 6. Its content is entry 3, so entry 3 is not
                        // drawn on its own.
                        if (i == 6) {
                            drawLabel2(graphics, xOffset, yOffset, depth, entries[i], null);
                        } else {
                            drawTextItem(graphics, xOffset, yOffset, depth, entries[i], null);
                        }
                        break;
                    case 27:
                        if (i == 2) {
                            wrapperEntry = (ScriptEntry) findWrapper(entries[6]);
                            if (wrapperEntry != null) {
                                drawPanel(graphics, xOffset, yOffset, depth, entries[i], entries[3], 38, 81, wrapperEntry.scrollPos, wrapperEntry.scrollRange, wrapperEntry.scrollSize);
                            }
                        } else if (i != 3) {
                            drawDecor(graphics, xOffset, yOffset, depth, entries[i]);
                        }
                        break;
                    case 28:
                        drawPlate(graphics, xOffset, yOffset, depth, entries[i]);
                }
            }
        }
    }

    public static void showDialog(int x, int y, int width, int height, int textId, int posX, int posY) {
        // Opens menu 2 with fixed texts and no custom label.
        showOverlay(2, 13417, 13474, 14338, 13425, -1, -1, 35, 35, -1, null);
    }

    /**
     * Precondition: lastCounts needs at least 4 slots, rewardCounts 2 and rewardGrid 2 rows, all
     * allocated before the first call. Each call resets position, step and scroll.
     */
    private static void initScroller(int titleId, int textId, int listHeight, int pageHeight, int mode, int style, int itemCount, int columns, int visibleCount, int rowHeight) {
        lastCounts[0] = titleId;
        lastCounts[1] = textId;
        lastCounts[2] = listHeight;
        lastCounts[3] = pageHeight;
        listMode = mode;
        listStep = 1;
        listPosition = 0;
        listItemCount = itemCount;
        listColumns = columns;
        listVisibleCount = visibleCount;
        listRowHeight = rowHeight;
        listScroll = 0;
        rewardCounts[0] = 0;
        // maximum scroll offset: rows beyond the visible ones, never below zero
        int rows = listItemCount / listColumns;
        // Worked example: 10 items, 3 columns, 6 visible and row height 40 give 3 full rows plus 1
        // partial row, so 4 rows. Subtracting 2 visible rows and multiplying by 40 gives 80.
        // listColumns must not be zero.
        rewardCounts[1] = GLLib.max(((listItemCount % listColumns == 0 ? 0 : 1) + rows - listVisibleCount / listColumns) * listRowHeight, 0);
        if (listItemCount > listVisibleCount) {
            // Continuing the example, 10 > 6 adds 2 * 40 = 80 minus pageHeight for mode 0, or
            // minus listHeight for any other mode. With pageHeight 100 the limit becomes 60.
            rewardCounts[1] += listVisibleCount / listColumns * listRowHeight - (listMode != 0 ? listHeight : pageHeight);
        }
        for (int i = 0; i < 2; i++) {
            resetArray(rewardGrid[i], -1, -1);
        }
    }

    private static void showOverlay(int menuId, int openSlot, int hoverSlot, int pressSlot, int releaseSlot, int dragSlot, int dropSlot, int cancelSlot, int selectSlot, int confirmSlot, String msg) {
        // resetOverlay runs first, so every field set below overrides whatever it resets.
        resetOverlay();
        hasMessage = true;
        menuIndex = menuId;
        lastOpenSlot = openSlot;
        lastHoverSlot = hoverSlot;
        lastPressSlot = pressSlot;
        lastReleaseSlot = releaseSlot;
        lastDragSlot = dragSlot;
        lastDropSlot = dropSlot;
        lastCancelSlot = cancelSlot;
        lastSelectSlot = selectSlot;
        lastConfirmSlot = confirmSlot;
        lastLabel = msg;
    }

    private static void showTextOverlayAt(int hoverSlot, int releaseSlot, int dragSlot, int cancelSlot, int confirmSlot, int dz, int msgType, String msg) {
        // Arguments shift by one slot under menu 2. hoverSlot becomes the open text, releaseSlot
        // the hover text, dragSlot the press text and cancelSlot the release text. confirmSlot
        // becomes the drop value.
        showOverlay(2, hoverSlot, releaseSlot, dragSlot, cancelSlot, -1, confirmSlot, -1, -1, -1, msg);
    }

    private static void showTextOverlay(int openSlot, int hoverSlot, int menuId, int cancelSlot, int confirmSlot, String msg) {
        // Under menu 1, menuId lands in the drag slot, which paintOverlay draws on control 5 in
        // menu 1. cancelSlot lands in the drop slot.
        showOverlay(1, openSlot, hoverSlot, -1, -1, menuId, cancelSlot, -1, -1, -1, msg);
    }

    public static void showCenteredText(int hoverSlot, int releaseSlot, int dragSlot, int cancelSlot, String msg) {
        // Only releaseSlot and msg come from the caller; the other texts are fixed.
        showTextOverlayAt(13417, releaseSlot, 14338, 13425, -1, -1, -1, msg);
    }

    public static void showMessage(int hoverSlot, int releaseSlot, int dragSlot, String msg) {
        // Only releaseSlot and msg come from the caller; the other texts are fixed.
        showTextOverlay(13444, releaseSlot, 14338, -1, -1, msg);
    }

    private static void drawSprite(int xOffset, int yOffset, int bias, short[] entry) {
        // isBlocked gates drawing. The frame is set to 0 before and after painting, so the shared
        // sprite never keeps a frame set by another entry. An out-of-range frame in entry[9] draws
        // frame 0.
        if (entry != null && !isBlocked(1, xOffset, entry)) {
            Sprite sprite = cells[entry[5]][entry[6]];
            AnimatedSprite frameSource = sprite.getFrameSource();
            frameSource.setFrame(0);
            short frame = entry[9];
            if (frame >= 0 && frame < frameSource.getFrameCount()) {
                frameSource.setFrame(frame);
            }

            // Field 1 is shifted by the yOffset parameter and field 2 by bias, the same pairing
            // paintCounter uses for its underline.
            sprite.setPosition(entry[1] + yOffset, entry[2] + bias);
            sprite.paint();
            frameSource.setFrame(0);
        }
    }

    public static void setSceneTile(int row, int col, short value) {
        // Changes one field of layout 1 in place, so later paints and hit tests of that layout see
        // the new value.
        layouts[1][26][2] = value;
    }
}
