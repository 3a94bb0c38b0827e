package com.solsatra.android.ANMP.GloftLBCR.S800x480;

import javax.microedition.lcdui.Graphics;

public final class ElementPanel implements DeviceFlags, LayoutConstants {
    private static boolean dialogAllowBack;
    private static boolean dialogPausesGame;
    private static short[][][] actionTable = null;
    private static Sprite[][] cells = null;
    private static short[] imageRefCounts = null;
    private static short[] cachedImageCounts = null;
    private static String dataPath = null;
    public static int costValue = GameState.encodeValue(0);
    public static int currentSlot = -1;
    public static int mapIndex = -1;
    private static short[] drawState = new short[15];
    public static final int[] anchorX = new int[4];
    public static final int[] anchorY = new int[4];
    public static final int[] hitOffsets;
    public static boolean initialized;
    static int cameraY;
    public static boolean menuActive;
    public static int dialogType;
    private static String dialogText;

    private static void setFrameOffset(int row, int col, short x, short y) {
        if (!(x < 0))
            actionTable[row][col][1] = x;
        if (!(x < 0))
            actionTable[row][col][2] = y;
    }

    public static void showStringById(int type, int stringId, boolean closeHud, boolean hideWindow) {
        // A negative string id opens nothing.
        if (!(stringId < 0))
            openDialog(type, GameState.getString(stringId), false, true, true);
    }

    private static void drawFrame(int baseX, int baseY, short[] entry, int idx, int frame, int[] clipRect, boolean fillRect) {
        // getFrameRect fills two corners. Subtracting turns the second corner into width and
        // height. Frames without modules take the same path.
        if (fillRect) {
            cells[idx][entry[6]].getGraphic().getFrameRect(clipRect, frame, baseX + entry[1], baseY + entry[2], 0);
            clipRect[2] -= clipRect[0];
            clipRect[3] -= clipRect[1];
        } else if (cells[idx][entry[6]].getGraphic().getFrameModuleCount(frame) <= 0) {
            cells[idx][entry[6]].getGraphic().getFrameRect(clipRect, frame, baseX + entry[1], baseY + entry[2], 0);
            clipRect[2] -= clipRect[0];
            clipRect[3] -= clipRect[1];
        } else {
            // Otherwise the first module's rect is used, moved by the base position plus the
            // entry's x and y offsets.
            cells[idx][entry[6]].getGraphic().getModuleRect(frame, 0, clipRect, 0);
            clipRect[0] += baseX + entry[1];
            clipRect[1] += baseY + entry[2];
        }
    }

    private static void showMessage(int type, String message, boolean usePercent) {
        // type and usePercent are ignored. This always opens a type-2 dialog that allows back and
        // does not pause.
        if (!(message == null))
            openDialog(2, message, true, false, false);
    }

    public static void showDialog(int type, String message, boolean closeHud, boolean hideWindow) {
        // closeHud and hideWindow are ignored. These dialogs always pause and clear the HUD.
        if (!(message == null))
            openDialog(type, message, false, true, true);
    }

    /**
     * The current state is pushed only for pausing dialogs so it can be restored. The HUD clear is
     * requested only in that case.
     */
    private static void openDialog(int type, String text, boolean allowBack, boolean pausesGame, boolean clearHud) {
        GameState.selectedIndex = -1;
        menuActive = true;
        dialogType = type;
        dialogText = text;
        dialogAllowBack = allowBack;
        dialogPausesGame = pausesGame;
        if (dialogPausesGame) {
            if (clearHud)
                GameState.hudClearRequested = true;
            GameState.pushState(GameState.currentState);
        }
        // The state changes after the dialog fields are set, so state 25 sees the new text and
        // type.
        GameState.changeState(25, 1);
    }

    public static void openScreen(int screenId, boolean clearHud, boolean fromMap) {
        GameState.switchState(3, true);
        GameState.nextScreen = screenId;
        GameState.screenChangePending = true;
        GameState.nextScreenFromMap = fromMap;
        // The number format is captured when the request is made, for use by the pending screen.
        GameState.screenNumberFormat = GameState.numberFormat;
    }

    public static void loadFrameSet(int idx, boolean keepCachedImages, boolean reloadCached, int unused) {
        int size = 0;
        int dataPtr = 0;
        int scanPtr = 0;
        byte[] packedData;
        // An already loaded set is cleared before it is replaced.
        if (actionTable[idx] != null)
            clearFrameSet(idx, false);
        packedData = GLLib.getResource(idx);
        // First pass: count entries (6-byte header, then a byte giving the number of 2-byte frames)
        while (scanPtr < packedData.length) {
            scanPtr += 6;
            scanPtr = ((packedData[scanPtr] & 0xff) << 1) + (scanPtr + 1);
            size++;
        }
        actionTable[idx] = new short[size][];
        for (int i = 0; i < size; i++) {
            if (packedData != null) {
                int frameCount = 0;
                if (!(actionTable[idx][i] == null))
                    actionTable[idx][i] = null;
                short spriteIdx = (short) (0xff & GLLib.readByte(packedData, dataPtr++));
                short off_x = GLLib.readShort(packedData, dataPtr);
                dataPtr += 2;
                short off_y = GLLib.readShort(packedData, dataPtr);
                dataPtr += 2;
                byte update_type = GLLib.readByte(packedData, dataPtr++);
                frameCount = 0xff & packedData[dataPtr++];
                // A row holds 5 header shorts (sprite, x, y, update type, frame count) followed by
                // the frames, so frame k sits at index 5 + k.
                actionTable[idx][i] = new short[5 + frameCount];
                actionTable[idx][i][0] = (short) spriteIdx;
                actionTable[idx][i][1] = (short) off_x;
                actionTable[idx][i][2] = (short) off_y;
                actionTable[idx][i][3] = update_type;
                actionTable[idx][i][4] = (short) frameCount;
            }
            for (int k = 0; k < actionTable[idx][i][4]; k++) {
                actionTable[idx][i][5 + k] = GLLib.readShort(packedData, dataPtr);
                dataPtr += 2;
            }
            // This applies only to frame set 37. Rows whose sprite is 27 read index 16 (frame 11)
            // as an anchor slot. Only slots 0 to 3 are stored, shifted by 15 in x and 10 in y from
            // the row offset.
            if (idx != 1 && !(idx != 37) && actionTable[idx][i][0] == 27) {
                if (actionTable[idx][i][16] >= 0 && actionTable[idx][i][16] < 4) {
                    anchorX[(actionTable[idx][i][16])] = actionTable[idx][i][1] + 15;
                    anchorY[(actionTable[idx][i][16])] = actionTable[idx][i][2] + 10;
                }
            }
        }
    }

    private static void selectItem(int op, short[] frames, int idleAction, int idleActionID) {
        if (isUnlocked(idleActionID)) {
            GameState.selectedAction = idleAction;
            GameState.lastAction = idleAction;
            if (GameState.canApply(idleActionID)) {
                GameState.applyAction(idleActionID, idleAction);
                // Action 5 is applied but plays no effect, sound or state change.
                if (!(idleAction == 5)) {
                    if (GameState.currentState == 16 && (idleAction == 0 || idleAction == 1)) {
                        // Rows with sprite 27 pass their own sprite and frame at index 17. Others
                        // fall back to 27 for both.
                        if (frames[0] == 27)
                            GameState.playEffect(op, frames[0], frames[17]);
                        else
                            GameState.playEffect(op, 27, 27);
                    }
                    GameState.playSound(8);
                    GameState.switchState(25, true);
                }
                // The pending and selected actions are cleared only after a successful apply.
                GameState.pendingAction = -1;
                GameState.selectedAction = -1;
            }
        } else
        if (GameState.storeAvailable) {
            // Values here are kept encoded and only compared or subtracted after decodeValue. The
            // cost is the difference shifted left by 3, i.e. 8 per unit: a difference of 2 gives
            // 16.
            costValue = GameState.encodeValue((BitUtil.getField(idleActionID, 29) - GameState.decodeValue(GameState.levelValue)) << 3);
            currentSlot = itemIndex(idleActionID);
            cameraY = idleActionID;
            // The decoded cost is substituted into string 13391 before the dialog opens.
            showDialog(2, GLLib.replaceParam(GameState.getString(13391), String.valueOf(GameState.decodeValue(costValue))), true, true);
        }
    }

    private static void drawValueAt(Graphics g, int x, int y, int digits, short[] data, int value) {
        drawSpriteFrame(g, x, y, digits, data, -1, value, -1);
    }

    public static void loadData(String path, int goalScore, int pages, boolean useGlow) {
        // 68 frame sets and 191 image slots of 20 cells each. Every slot starts with no references
        // and a cached count of 1.
        actionTable = new short[68][][];
        cells = new Sprite[191][];
        imageRefCounts = new short[191];
        cachedImageCounts = new short[191];
        dataPath = path;
        for (int i = 0; i < 191; i++) {
            cells[i] = new Sprite[20];
            imageRefCounts[i] = 0;
            cachedImageCounts[i] = 1;
            for (int j = 0; j < 20; j++)
                cells[i][j] = null;
        }
        // Frame sets are read only after the package at dataPath has been loaded.
        GameState.loadPackage(dataPath);
        for (int i = 0; i < 68; i++)
            loadFrameSet(i, false, false, 0);
        // buildHud runs only on the first load, because initialized stays set across calls.
        if (!initialized) {
            buildHud();
            initialized = true;
        }
    }

    private static void drawTypedValue(Graphics g, int x, int y, int digits, short[] data) {
        try {
            if (data != null)
                switch (data[11]) {
                    case 0:
                        drawLabel(g, x, y, digits, data, String.valueOf(GameState.decodeValue(GameState.levelValue)));
                        break;
                    case 1:
                        drawLabel(g, x, y, digits, data, GLLib.formatNumber(GameState.decodeValue(GameState.goalValue), GameState.numberFormat));
                        break;
                    case 2:
                        if (GameState.decodeValue(GameState.firstCount) > GameState.decodeValue(GameState.firstLimit)) {
                            // Over-limit values are drawn from a copy in drawState with style
                            // index 8 changed, so the shared entry in data keeps its own style.
                            // drawState holds 15 shorts, so data must not be longer.
                            GLLib.arraycopy(data, 0, drawState, 0, data.length);
                            drawState[8] = 5;
                            drawLabel(g, x, y, digits, drawState, GLLib.formatNumber(GameState.decodeValue(GameState.firstCount), GameState.numberFormat));
                        } else
                        drawLabel(g, x, y, digits, data, GLLib.formatNumber(GameState.decodeValue(GameState.firstCount), GameState.numberFormat));
                        break;
                    case 3:
                        if (GameState.decodeValue(GameState.firstCount) > GameState.decodeValue(GameState.firstLimit)) {
                            GLLib.arraycopy(data, 0, drawState, 0, data.length);
                            drawState[8] = 5;
                            drawLabel(g, x, y, digits, drawState, GLLib.formatNumber(GameState.decodeValue(GameState.firstLimit), GameState.numberFormat));
                        } else
                        drawLabel(g, x, y, digits, data, GLLib.formatNumber(GameState.decodeValue(GameState.firstLimit), GameState.numberFormat));
                        break;
                    case 4:
                        if (GameState.decodeValue(GameState.secondCount) > GameState.decodeValue(GameState.secondLimit)) {
                            GLLib.arraycopy(data, 0, drawState, 0, data.length);
                            drawState[8] = 5;
                            drawLabel(g, x, y, digits, drawState, GLLib.formatNumber(GameState.decodeValue(GameState.secondCount), GameState.numberFormat));
                        } else
                        drawLabel(g, x, y, digits, data, GLLib.formatNumber(GameState.decodeValue(GameState.secondCount), GameState.numberFormat));
                        break;
                    case 5:
                        if (GameState.decodeValue(GameState.secondCount) > GameState.decodeValue(GameState.secondLimit)) {
                            GLLib.arraycopy(data, 0, drawState, 0, data.length);
                            drawState[8] = 5;
                            drawLabel(g, x, y, digits, drawState, GLLib.formatNumber(GameState.decodeValue(GameState.secondLimit), GameState.numberFormat));
                        } else
                        drawLabel(g, x, y, digits, data, GLLib.formatNumber(GameState.decodeValue(GameState.secondLimit), GameState.numberFormat));
                        break;
                    case 6:
                        // Counts up towards the current value over one second after a change
                        if (!(GameState.mainCounterStart == 0L)) {
                            int scroller;
                            if (GameState.currentTime - GameState.mainCounterStart < 1000L) {
                                // The displayed value moves linearly from the start value to the
                                // current one over 1000 ms. From 100 to 600, after 500 ms it shows
                                // 100 + 500*500/1000 = 350. Once the time is up, the start time is
                                // reset to 0, so later frames take the plain branch.
                                scroller = GameState.mainCounterFrom + (int) ((GameState.decodeValue(GameState.mainCounter) - GameState.mainCounterFrom) * (GameState.currentTime - GameState.mainCounterStart) / 1000L);
                            } else {
                                scroller = GameState.decodeValue(GameState.mainCounter);
                                GameState.mainCounterStart = 0L;
                            }
                            // Capped at 9999999 so the label never exceeds seven digits.
                            scroller = (scroller > 9999999 ? 9999999 : scroller);
                            drawLabel(g, x, y + (!GameState.inGame ? hitOffsets[0] : 0), digits, data, GLLib.formatNumber(scroller, GameState.numberFormat));
                        } else {
                            int value = GameState.decodeValue(GameState.mainCounter);
                            drawLabel(g, x, y + (!GameState.inGame ? hitOffsets[0] : 0), digits, data, GLLib.formatNumber((value > 9999999 ? 9999999 : value), GameState.numberFormat));
                        }
                        break;
                    case 7:
                        if (!(GameState.sideCounterStart == 0L)) {
                            int scroller;
                            // Same count-up as the main counter, but over 100 ms and capped at six
                            // digits.
                            if (GameState.currentTime - GameState.sideCounterStart < 100L) {
                                scroller = GameState.sideCounterFrom + (int) ((GameState.decodeValue(GameState.sideCounter) - GameState.sideCounterFrom) * (GameState.currentTime - GameState.sideCounterStart) / 100L);
                            } else {
                                scroller = GameState.decodeValue(GameState.sideCounter);
                                GameState.sideCounterStart = 0L;
                            }
                            scroller = (scroller > 999999 ? 999999 : scroller);
                            drawLabel(g, x, y + (!GameState.inGame ? hitOffsets[1] : 0), digits, data, GLLib.formatNumber(scroller, GameState.numberFormat));
                        } else {
                            int value = GameState.decodeValue(GameState.sideCounter);
                            drawLabel(g, x, y + (!GameState.inGame ? hitOffsets[1] : 0), digits, data, GLLib.formatNumber((value > 999999 ? 999999 : value), GameState.numberFormat));
                        }
                        break;
                    case 8:
                        // The extra counter counts up over 1000 ms like the main one but is never
                        // capped.
                        if (!(GameState.extraCounterStart == 0L)) {
                            int scroller;
                            if (GameState.currentTime - GameState.extraCounterStart < 1000L) {
                                scroller = GameState.extraCounterFrom + (int) ((GameState.decodeValue(GameState.extraCounter) - GameState.extraCounterFrom) * (GameState.currentTime - GameState.extraCounterStart) / 1000L);
                            } else {
                                scroller = GameState.decodeValue(GameState.extraCounter);
                                GameState.extraCounterStart = 0L;
                            }
                            drawLabel(g, x, y + (!GameState.inGame ? hitOffsets[2] : 0), digits, data, GLLib.formatNumber(scroller, GameState.numberFormat));
                        } else {
                            int value = GameState.decodeValue(GameState.extraCounter);
                            drawLabel(g, x, y + (!GameState.inGame ? hitOffsets[2] : 0), digits, data, GLLib.formatNumber(value, GameState.numberFormat));
                        }
                        break;
                    case 9:
                        if (GameState.inGame && !(GameState.currentState == 26)) {
                            int value = GameState.decodeValue(GameState.movesValue);
                            // moveLimits is indexed by level - 1, so the decoded level must be at
                            // least 1.
                            if (value > GameState.moveLimits[(GameState.decodeValue(GameState.levelValue) - 1)]) {
                                GLLib.arraycopy(data, 0, drawState, 0, data.length);
                                drawState[8] = 3;
                                drawLabel(g, x, y, digits, drawState, String.valueOf(value));
                            } else
                                drawLabel(g, x, y, digits, data, String.valueOf(value));
                        }
                        break;
                    case 10:
                        if (GameState.currentState == 26)
                            drawLabel(g, x, y, digits, data, String.valueOf(GameState.getMapStat(mapIndex)));
                        break;
                    case 11:
                        if (GameState.currentState == 26)
                            drawLabel(g, x, y, digits, data, String.valueOf(GameState.getMapBest(mapIndex)));
                        break;
                    case 12:
                        if (!(GameState.currentState == 26) && GameState.hasBonus())
                            drawLabel(g, x, y, digits, data, String.valueOf(GameState.getBonus()));
                        break;
                    default:
                        break;
                }
        } catch (Exception exe) {
        }
    }
}
