package com.solsatra.android.ANMP.GloftLBCR.S800x480;

import java.util.Vector;
import javax.microedition.lcdui.Graphics;

public final class ElementPanel implements DeviceFlags, LayoutCoordinates {
    static int panelX;
    static int panelY;
    static int panelMode;
    private static long lastUpdateTime;
    static long startTime;
    private static int popupX;
    private static int popupY;
    public static int popupState;
    private static int popupLeft;
    private static int popupTop;
    private static int popupWidth;
    private static int popupHeight;
    private static int popupTimer;
    private static int popupFrame;
    static boolean layoutChanged;
    private static int messageTimer;
    private static short[][] itemIds;
    private static short[][] itemIds2;
    private static short[][][] actionTable = null;
    private static Sprite[][] cells = null;
    private static short[] imageRefCounts = null;
    private static int frameCount;
    private static short[] groupSizes;
    private static short[] groupOffsets;
    private static short[] cachedImageCounts = null;
    private static String dataPath = null;
    private static int[] bounds = new int[4];
    private static boolean actionFired = false;
    private static int focusIndex = -1;
    private static int focusTarget = -1;
    private static int curPos = -1;
    private static int lastFocus = -1;
    private static short[] bannerData = null;
    private static Vector entryCache = null;
    private static Vector pendingEvents = null;
    public static boolean[] dirtyFlags;
    private static boolean blinkOn = true;
    public static boolean autoToggle = false;
    public static int autoTimer = 0;
    public static int[] cursorPos = new int[2];
    private static int scrollStart = 0;
    private static int pendingCount = 0;
    private static int scrollSteps = 0;
    static int currentMenu = 0;
    private static int scrollOffset = 0;
    private static int rowOffsetY = 0;
    private static int pageOffsetY = 0;
    public static int currentLevel = -1;
    /**
     * Stored in the same encoded form as the coin balance, so read it through decode.
     */
    public static int costValue = GameState.encode(0);
    public static int currentSlot = -1;
    static boolean blinkEnabled = false;
    private static int lastSelected = -1;
    private static boolean musicOn = true;
    private static int actionX = -1;
    private static int actionY = -1;
    private static int offsetX = 0;
    private static int offsetXRemainder = 0;
    public static int mapIndex = -1;
    private static int pageFlag = 0;
    private static boolean[] keyHeld = new boolean[16];
    private static boolean blinkAnimating = false;
    private static int blinkTicks = 0;
    private static int activeCount = 0;
    private static int dragX = 0;
    private static int dragY = 0;
    private static int currentSlot2 = -1;
    private static int[] dragPath = null;
    private static int dropTarget = -1;
    public static int lastSelectedType = -1;
    public static boolean buyPending = false;
    private static short[] drawState = new short[15];
    private static short[] iconLayout = new short[18];
    private static short[] buttonLayout = new short[25];
    public static int menuState = -1;
    private static int countValue = -1;
    public static boolean hintsEnabled = true;
    public static boolean autoSave = true;
    public static int cursor = 0;
    public static boolean cheatMode = false;
    private static int[] defaultStages = new int[]{2, 1};
    public static final int[] levelCosts = new int[]{708, 213, 7, 7, 7, 523, 370, 50};
    public static final int[] levelTimes = new int[]{7, 7, 7, 7, 7, 7, 7, 100};
    public static final int[] anchorX = new int[4];
    public static final int[] anchorY = new int[4];
    private static int comboCount = 0;
    private static int bestCombo = -1;
    private static int bonusTimer = 0;
    private static int[][] filterTable = new int[15][2];
    private static int gridSize = 300;
    private static byte[] saveBuffer = null;
    static int currentLevel2 = 0;
    /**
     * Evaluated once when the class loads: 3 with extendedStats, 2 without. Later changes to
     * extendedStats do not update it.
     */
    static int menuColumns = (7 - (GameState.extendedStats ? 0 : 1)) - 4;
    private static boolean flushRequested = false;
    public static final int[] HIT_OFFSETS = new int[]{20, 50, 83};
    /**
     * Holds each of 0 to 7 exactly once.
     */
    public static int[] groupIds = new int[]{5, 0, 1, 2, 3, 7, 6, 4};
    private static short[][][] layoutData = new short[][][]{new short[][]{new short[]{145, 3, 174, 25, (short) 1, (short) 2, (short) 1, (short) 1, (short) 8206}, new short[]{203, 29, 86, 25, (short) 1, (short) 2, (short) 1, (short) 1, (short) -1}, new short[]{145, 55, 174, 25, (short) 1, (short) 4, (short) 1, (short) 0, (short) 8205}, new short[]{145, 84, 174, 25, (short) 1, (short) 5, (short) 1, (short) 0, (short) 8207}}, new short[][]{new short[]{145, 3, 174, 25, (short) 1, (short) 2, (short) 1, (short) 1, (short) 8208}, new short[]{203, 29, 96, 25, (short) 1, (short) 2, (short) 1, (short) 1, (short) -1}, new short[]{145, 58, 174, 25, (short) 1, (short) 2, (short) 1, (short) 1, (short) 8209}, new short[]{203, 84, 86, 25, (short) 1, (short) 2, (short) 1, (short) 1, (short) -1}, new short[]{145, 113, 174, 25, (short) 1, (short) 2, (short) 1, (short) 1, (short) 8210}, new short[]{203, 139, 86, 25, (short) 1, (short) 2, (short) 1, (short) 1, (short) -1}, new short[]{145, 165, 180, 25, (short) 1, (short) 4, (short) 1, (short) 0, (short) 8205}}, new short[][]{new short[]{146, 3, 174, 25, (short) 1, (short) 2, (short) 1, (short) 1, (short) 8212}, new short[]{203, 29, 86, 25, (short) 1, (short) 2, (short) 1, (short) 1, (short) -1}, new short[]{145, 58, 174, 25, (short) 1, (short) 2, (short) 1, (short) 1, (short) 8211}, new short[]{203, 84, 86, 25, (short) 1, (short) 2, (short) 1, (short) 1, (short) -1}, new short[]{145, 110, 174, 25, (short) 1, (short) 4, (short) 1, (short) 0, (short) 8205}}, new short[][]{new short[]{145, 3, 174, 25, (short) 1, (short) 2, (short) 1, (short) 1, (short) 8213}, new short[]{203, 29, 86, 25, (short) 1, (short) 2, (short) 1, (short) 1, (short) -1}, new short[]{145, 58, 174, 25, (short) 1, (short) 2, (short) 1, (short) 1, (short) 8211}, new short[]{203, 84, 86, 25, (short) 1, (short) 2, (short) 1, (short) 1, (short) -1}, new short[]{145, 110, 174, 25, (short) 1, (short) 4, (short) 1, (short) 0, (short) 8205}}, new short[][]{new short[]{145, 29, 174, 25, (short) 1, (short) 2, (short) 1, (short) 1, (short) -1}}, new short[0][], new short[][]{new short[]{145, 3, 174, 25, (short) 1, (short) 2, (short) 1, (short) 1, (short) 8211}, new short[]{203, 29, 86, 25, (short) 1, (short) 2, (short) 1, (short) 1, (short) -1}, new short[]{145, 55, 174, 25, (short) 1, (short) 4, (short) 1, (short) 0, (short) 8205}}, new short[0][], new short[][]{new short[]{145, 3, 174, 25, (short) 1, (short) 2, (short) 1, (short) 1, (short) 8215}, new short[]{203, 29, 86, 25, (short) 1, (short) 2, (short) 1, (short) 1, (short) -1}, new short[]{145, 55, 174, 25, (short) 1, (short) 2, (short) 1, (short) 0, (short) 8216}, new short[]{145, 84, 174, 25, (short) 1, (short) 5, (short) 1, (short) 0, (short) 8223}}, new short[][]{new short[]{19, 194, 304, 25, (short) 1, (short) 5, (short) 1, (short) 1, (short) 8222}}, new short[][]{new short[]{6, 7, 150, 21, (short) 1, (short) 5, (short) 1, (short) 0, (short) -1}, new short[]{6, 79, 129, 21, (short) 1, (short) 3, (short) 1, (short) 0, (short) 8224}}};
    private static short[] menuBackground = new short[]{45, 2, 86, 25, (short) 1, (short) 2, (short) 1, (short) 1, (short) -1};
    private static short[][][] frameTable = new short[][][]{new short[][]{new short[]{175, 29, 22}}, new short[][]{new short[]{178, 29, 21}, new short[]{175, 84, 22}, new short[]{175, 139, 23}}, new short[][]{new short[]{175, 29, 23}, new short[]{175, 84, 23}}, new short[][]{new short[]{178, 29, 21}, new short[]{175, 84, 23}}, new short[0][], new short[0][], new short[][]{new short[]{173, 31, 25}}, new short[0][], new short[][]{new short[]{179, 29, 24}}};
    private static short[] cursorPos2 = new short[]{22, 6, 22};
    public static boolean initialized = false;
    static boolean active = false;
    static int gameOverFlag = 0;
    private static int[] offsetXY = new int[2];
    private static int rankIndex = -1;
    private static int[] comboMultipliers = new int[]{-1, -1, -1, -1, -1, -1};
    private static Sprite[] effectSprites = new Sprite[20];
    private static int[] effectTimers = new int[20];
    private static int[] effectX = new int[20];
    private static int effectCount = 5;
    private static int idleTimer = 0;
    private static int parallaxRemainder = 0;
    static int itemIndex = -1;
    private static int cooldownTimer = -10000;
    private static boolean menuPending = false;
    private static int lastScrollCount = 0;
    public static int bottomLimit = -10;
    private static boolean dialogOpen = false;
    private static int[] tallies = new int[4];
    static boolean cameraFollow = false;
    static int cameraX = -1;
    static int cameraY = -1;
    private static boolean cameraLocked = false;
    static int bossPhase = -1;
    public static boolean menuActive = false;
    public static int dialogType = 0;
    private static String dialogText = null;
    private static boolean dialogAllowBack;
    private static boolean dialogPausesGame;
    public static int rewardAmount;
    public static boolean hasMessage = false;
    public static int menuIndex = 0;
    private static int lastOpenSlot = -1;
    private static int lastHoverSlot = -1;
    private static int lastPressSlot = -1;
    private static int lastReleaseSlot = -1;
    private static int lastDragSlot = -1;
    private static int lastDropSlot = -1;
    private static int lastSelectSlot = -1;
    private static int lastCancelSlot = -1;
    private static int lastConfirmSlot = -1;
    private static String lastLabel = null;
    private static int[] lastCounts = new int[4];
    private static int[] rewardCounts = new int[2];
    private static int dragAccum = 0;
    private static int[][] rewardGrid = new int[2][2];
    private static boolean bonusActive = false;
    private static boolean bonusInitialized = false;
    private static int bonusFrameA = -1;
    private static int bonusFrameB = -1;
    private static int baseY = 0;

    /**
     * Draws the elements in array order, so a later entry paints over an earlier one. Each entry's
     * kind is in element 0; unknown kinds draw nothing. A null array draws nothing.
     */
    private static void drawWidgets(Graphics g, int type, int x, int y, short[][] data) {
        if (data != null) {
            // layouts of type 37 are centered on screens larger than 800x480
            if (type == 37) {
                // Worked example: on a 1280x800 screen the origin shifts by 240 left and 160 up,
                // so the 800x480 layout sits in the middle.
                x -= (ScreenMetrics.screenWidth - 800) / 2;
                y -= (ScreenMetrics.screenHeight - 480) / 2;
            }
            for (int i = 0; i < data.length; i++) {
                switch (data[i][0]) {
                    case 21:
                        drawHitBox(g, type, x, y, data[i]);
                        break;
                    case 22:
                        drawIcon(g, type, x, y, data[i]);
                        break;
                    case 23:
                        drawOverlay(g, type, x, y, data[i]);
                        break;
                    case 24:
                        // A negative index in element 13 draws the text item without a value.
                        // Otherwise the decoded count comes from the pending item's row of
                        // FloatingItem.itemCounts.
                        short statIndex = data[i][13];
                        if (statIndex < 0) {
                            drawTextItem(g, type, x, y, data[i], null);
                            break;
                        }
                        short count = GameState.decodeShort(FloatingItem.itemCounts[FloatingItem.pendingIndex][statIndex]);
                        drawTextItem(g, type, x, y, data[i], String.valueOf(count));
                        break;
                    case 27:
                        // A frame of 0 or more draws that frame from the pending item's resource.
                        // -10 draws nothing at all. Any other negative value draws the empty slot
                        // instead.
                        short frame = data[i][16];
                        if (frame >= 0) {
                            drawSpriteFrame(g, type, x, y, data[i], FloatingItem.toResourceId(FloatingItem.pendingIndex), frame, -1);
                            break;
                        } else if (frame != -10) {
                            drawEmpty(g, type, x, y, data[i]);
                            break;
                        }
                    default:
                        break;
                }
            }
        }
    }

    /**
     * Scans from the last entry back, so the element drawn on top gets the touch first. Only kinds
     * 27 and 28 respond. Returns false when nothing was hit.
     */
    private static boolean triggerWidgetAt(int type, int x, int y, short[][] data, int event, boolean constrain) {
        for (int i = data.length - 1; i >= 0; i--) {
            switch (data[i][0]) {
                case 27:
                case 28:
                    if (touchObjectAt(type, x, y, data[i], event, true)) {
                        // Without the constraint, any hit counts and nothing else happens.
                        if (!constrain) {
                            return true;
                        }
                        short action = data[i][7];
                        // Only kind 38 with action 4 does more: it plays the sound, sends event
                        // 2031 and goes back to the saved state. Every other hit just reports
                        // true.
                        if (data[i][5] != 38 || action != 4) {
                            return true;
                        }
                        GameState.playSound(35, 1);
                        GameState.sendEvent(2031, 0);
                        GameState.setReturnState(GameState.savedReturnState);
                        GameState.switchState(GameState.savedState, false);
                        return true;
                    }
                    break;
                default:
                    break;
            }
        }
        return false;
    }

    /**
     * Loads the cached sprites for the current menu's visible items, starting at scrollOffset.
     * Returns true only when it has loaded a sprite and stopped early.
     */
    public static boolean preloadPages(boolean constrain) {
        int i;
        // Screens wider than 1024 show up to 12 items and smaller ones up to 4. Both are capped by
        // the group size, so a group of 3 loads 3.
        if (GameConfig.screenWidth > 1024) {
            i = scrollOffset + GLLib.min(groupSizes[currentMenu], 12);
        } else {
            i = scrollOffset + GLLib.min(groupSizes[currentMenu], 4);
        }
        for (int index = scrollOffset; index < i; index++) {
            // Sprite slots for these items start 53 entries into cells.
            int imageId = (imageIndexOf(itemIds2[currentMenu][index]) + 53);
            if (cells[imageId][0] == null) {
                getCachedSprite(imageId, 1);
                // Without the constraint, at most one missing sprite is loaded per call, so the
                // work spreads over several calls. With it, every missing sprite loads and the
                // result is false.
                if (!constrain) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Draws list rows scrolled by idleTimer. Element 14 (element 17 for kind 27) is the row's
     * offset on the page. The row actually shown is that offset plus idleTimer, and only rows
     * below 15 are drawn, with x shifted by parallaxRemainder.
     */
    private static void drawLabeledWidgets(Graphics g, int type, int x, int y, short[][] data) {
        if (data != null) {
            for (int i = 0; i < data.length; i++) {
                switch (data[i][0]) {
                    case 21:
                        drawHitBox(g, type, x, y, data[i]);
                        break;
                    case 22:
                        drawIcon(g, type, x, y, data[i]);
                        break;
                    case 23:
                        drawOverlay(g, type, x, y, data[i]);
                        break;
                    case 24: {
                        short statIndex = data[i][13];
                        // With offset 2 and idleTimer 13, the row is 15, so this item is skipped.
                        int row = (data[i][14] + idleTimer);
                        if (statIndex < 0) {
                            drawTextItem(g, type, x, y, data[i], null);
                            break;
                        } else if (row < 15) {
                            drawTextItem(g, type, x + parallaxRemainder, y, data[i], null);
                        }
                        break;
                    }
                    case 25: {
                        short statIndex = data[i][13];
                        short rowOffset = data[i][14];
                        int row = (rowOffset + idleTimer);
                        // The clip to the 442x331 bonus area starts at the stat-7 element for
                        // offset 0. It lasts until the stat-3 element for offset 5 resets it
                        // below. Everything listed between those two entries is clipped, so their
                        // order in the data must be kept.
                        if (statIndex == 7 && data[i][14] == 0) {
                            GLLib.setClip(g, LayoutCoordinates.bonusX, LayoutCoordinates.bonusY, 442, 331);
                        }
                        if (row < 15) {
                            String text = null;
                            // Stats 0 to 3 are decoded per-row counts. Stats 4 to 6 come from
                            // columns 10 to 12 of the item table. Any other index leaves the text
                            // null.
                            if (statIndex >= 0 && statIndex <= 3) {
                                text = String.valueOf(GameState.decodeShort(FloatingItem.itemCounts[row][statIndex]));
                            } else if (statIndex >= 4 && statIndex <= 6) {
                                int first = FloatingItem.itemTable.stats[row][10];
                                int second = FloatingItem.itemTable.stats[row][11];
                                int third = FloatingItem.itemTable.stats[row][12];
                                if (statIndex == 4) {
                                    text = String.valueOf(first);
                                } else if (statIndex == 5) {
                                    text = String.valueOf(second);
                                } else if (statIndex == 6) {
                                    text = String.valueOf(third);
                                }
                            } else if (statIndex == 7) {
                                // Stat 7 is a text id offset by the row, e.g. row 2 reads text
                                // 15362.
                                text = GameState.getText(row + 15360);
                            }
                            // Stat 6 is only shown when extendedStats is on.
                            if (GameState.extendedStats || statIndex != 6) {
                                drawLabel(g, type, x + parallaxRemainder, y, data[i], text);
                            }
                        }
                        if (statIndex == 3 && data[i][14] == 5) {
                            GLLib.setClip(g, 0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
                        }
                        break;
                    }
                    case 27: {
                        short frame = data[i][16];
                        int row = (data[i][17] + idleTimer);
                        short kind = data[i][5];
                        short style = data[i][7];
                        // Kind 12 always draws the empty slot. Kind 38 depends on element 7 and
                        // ignores the row limit. All other kinds draw only for rows below 15.
                        switch (kind) {
                            case 12:
                                drawEmpty(g, type, x, y, data[i]);
                                break;
                            case 38:
                                switch (style) {
                                    case 10:
                                        // Style 10 draws value 8 only once idleTimer has moved
                                        // past 0.
                                        if (idleTimer == 0) {
                                            drawEmpty(g, type, x, y, data[i]);
                                            break;
                                        } else {
                                            drawValueAt(g, type, x, y, data[i], 8);
                                            break;
                                        }
                                    case 11:
                                        // Style 11 draws value 9 while three more rows fit under
                                        // 15. Row 11 gives 14 and shows it; row 12 gives 15 and
                                        // draws the empty slot.
                                        if (row + 3 < 15) {
                                            drawValueAt(g, type, x, y, data[i], 9);
                                            break;
                                        } else {
                                            drawEmpty(g, type, x, y, data[i]);
                                            break;
                                        }
                                    default:
                                        drawEmpty(g, type, x, y, data[i]);
                                        break;
                                }
                                break;
                            default:
                                if (row < 15) {
                                    // Style 5 takes precedence over the frame checks. A row that
                                    // FloatingItem.canUse rejects draws value 6, and a usable one
                                    // falls through to the empty slot.
                                    if (style == 5) {
                                        if (!FloatingItem.canUse(row)) {
                                            drawValueAt(g, type, x + parallaxRemainder, y, data[i], 6);
                                            break;
                                        }
                                    } else if (frame >= 0 && frame <= 3) {
                                        // Frames 0 to 3 draw from resource row + 21, so row 4 uses
                                        // resource 25.
                                        drawSpriteFrame(g, type, x + parallaxRemainder, y, data[i], row + 21, frame, -1);
                                        break;
                                    } else if (!(GameState.extendedStats || frame != 6)) {
                                        break;
                                    }
                                    drawEmpty(g, type, parallaxRemainder + x, y, data[i]);
                                    break;
                                }
                                break;
                        }
                        break;
                    }
                    default:
                        break;
                }
            }
        }
    }

    public static void savePosition(boolean transition) {
        // Cursor and horizontal offset are cleared before the scroller is set up again and state
        // 11 is entered.
        cursorPos[0] = 0;
        cursorPos[1] = 0;
        offsetX = 0;
        initScroller(LayoutCoordinates.iconX, LayoutCoordinates.iconY, 640, 280, 1, 1, 16, 2, 10, 128);
        GameState.switchState(11, transition);
    }

    /**
     * Hit-tests from the last entry back. With apply false, a hit is only reported and no state,
     * sound or coins change. A null array reports no hit.
     */
    private static boolean handleWidgetActions(int type, int x, int y, short[][] data, int event, boolean apply) {
        if (data == null) {
            return false;
        }
        for (int i = data.length - 1; i >= 0; i--) {
            switch (data[i][0]) {
                case 23:
                    if (checkTouch(type, x, y, data[i], event)) {
                        // Kinds 23 and 24 report a hit whether or not apply is set.
                        return apply ? true : true;
                    }
                    break;
                case 24:
                    if (!touchObject(type, x, y, data[i], event)) {
                        break;
                    } else {
                        return apply ? true : true;
                    }
                case 27:
                    // Style 7 is disabled in menu states 0 to 3. It then returns false at once, so
                    // entries earlier in the array are not tested.
                    if (data[i][7] == 7) {
                        if (menuState != 1 && menuState != 0 && menuState != 3 && menuState != 2) {
                            if (touchObjectAt(type, x, y, data[i], event, true)) {
                                if (apply) {
                                    GameState.setReturnState(GameState.savedReturnState);
                                    // Saved state 51 is not returned to; state 25 is entered in
                                    // its place.
                                    if (GameState.savedState == 51) {
                                        GameState.switchState(25, false);
                                    } else {
                                        GameState.switchState(GameState.savedState, false);
                                    }
                                    GameState.playSound(16, 1);
                                    GameState.clearPendingAction();
                                    // All pending-action fields are cleared, so no action queued
                                    // before leaving runs afterwards.
                                    GameState.pendingAction = -1;
                                    GameState.pendingActionArg = -1;
                                    GameState.pendingActionFlag = false;
                                    GameState.pendingActionIndex = -1;
                                }
                                return true;
                            }
                            break;
                        }
                        return false;
                    }
                    break;
                case 28: {
                    short[] button = data[i];
                    boolean handled = false;
                    if (button != null) {
                        // button[16] selects what the button does
                        switch (button[16]) {
                            // Action 0 needs no confirmation showing, a menu state other than 0, 1
                            // or 3, the store available and a connection. Only menu states 4 to 7
                            // then start gameplay; other states just play the sound.
                            case 0:
                                if (!GameState.confirmVisible && menuState != 1 && menuState != 0 && menuState != 3
                                        && GameState.isStoreAvailable() && GameState.hasConnection()
                                        && touchObjectAt(type, x, y, button, event, true)) {
                                    if (apply) {
                                        GameState.playSound(35, 1);
                                        switch (menuState) {
                                            case 4:
                                                startGameplay();
                                                break;
                                            case 5:
                                                startGameplay();
                                                break;
                                            case 6:
                                                startGameplay();
                                                break;
                                            case 7:
                                                startGameplay();
                                                break;
                                            default:
                                                break;
                                        }
                                    }
                                    handled = true;
                                }
                                break;
                            case 1:
                                // Action 1 updates the store on every call, whatever the touch or
                                // apply flag. It never counts as a hit, so scanning goes on.
                                GameState.updateStore();
                                break;
                            case 2:
                                // Action 2 only works in menu state 1 and while purchases are not
                                // locked.
                                if (!GameState.confirmVisible && menuState == 1 && !GameState.purchaseLocked
                                        && touchObjectAt(type, x, y, button, event, true)) {
                                    if (apply) {
                                        GameState.playSound(35, 1);
                                        GameState.setReturnState(GameState.savedReturnState);
                                        GameState.switchState(GameState.savedState, false);
                                    }
                                    handled = true;
                                }
                                break;
                            case 3:
                                // Action 3 only acts in menu states 0, 2 and 3, plus any state
                                // outside 0 to 7.
                                if (!GameState.confirmVisible && menuState != 1
                                        && menuState != 6 && menuState != 4 && menuState != 5 && menuState != 7
                                        && touchObjectAt(type, x, y, button, event, true)) {
                                    if (apply) {
                                        switch (menuState) {
                                            case 0:
                                                GameState.dataChanged = true;
                                                // Only packs 0 to 3 are tracked. Any other selected
                                                // pack is still charged and granted.
                                                if (GameState.selectedPack == 0) {
                                                    GameState.trackPurchase(157430, 157431);
                                                } else if (GameState.selectedPack == 1) {
                                                    GameState.trackPurchase(157430, 157432);
                                                } else if (GameState.selectedPack == 2) {
                                                    GameState.trackPurchase(157430, 157433);
                                                } else if (GameState.selectedPack == 3) {
                                                    GameState.trackPurchase(157430, 157434);
                                                }
                                                GameState.playSound(35, 1);
                                                // Coins are stored encoded: decode, subtract, clamp
                                                // at zero, re-encode. With 30 coins and a price of
                                                // 50, the balance becomes 0.
                                                GameState.coins = GameState.encode(GLLib.max(0, GameState.decode(GameState.coins) - GameState.packPrice(GameState.selectedPack)));
                                                GameState.grantPack(GameState.packContents[GameState.selectedPack]);
                                                GameState.dataChanged = true;
                                                GameState.sendEvent(2032, 0);
                                                // With no pending action, the purchase just returns
                                                // to the saved state.
                                                if (GameState.pendingAction < 0) {
                                                    GameState.setReturnState(GameState.savedReturnState);
                                                    GameState.switchState(GameState.savedState, false);
                                                    break;
                                                } else if (!GameState.inGameplay) {
                                                    GameState.switchState(8, false);
                                                    if (GameState.isActionReady(GameState.pendingAction)) {
                                                        GameState.performAction(GameState.pendingAction, GameState.pendingActionArg);
                                                        if (GameState.pendingActionArg != 5) {
                                                            GameState.setReturnState(8);
                                                            GameState.switchState(25, true);
                                                        }
                                                        GameState.pendingAction = -1;
                                                        GameState.pendingActionArg = -1;
                                                    }
                                                    break;
                                                }
                                                // During gameplay the purchase only flags a resume
                                                // and enters state 25.
                                                GameState.resumePending = true;
                                                GameState.switchState(25, true);
                                                break;
                                            case 2:
                                                // The energy refill costs 10 coins. Without them,
                                                // the menu switches to state 1 and plays sound 25
                                                // instead.
                                                if (GameState.decode(GameState.coins) >= 10) {
                                                    GameState.trackPurchase(156800, 156801);
                                                    GameState.playSound(35, 1);
                                                    GameState.coins = GameState.encode(GLLib.max(0, GameState.decode(GameState.coins) - 10));
                                                    // maxEnergy is indexed by decoded level minus one,
                                                    // so level 1 reads entry 0.
                                                    GameState.energy = GameState.encode(GameState.maxEnergy[GameState.decode(GameState.playerLevel) - 1]);
                                                    GameState.setReturnState(GameState.savedReturnState);
                                                    GameState.switchState(GameState.savedState, false);
                                                    break;
                                                }
                                                menuState = 1;
                                                GameState.playSound(25, 1);
                                                break;
                                            case 3:
                                                GameState.playSound(35, 1);
                                                // Deducts 10 coins clamped at zero and adds a time
                                                // bonus of 750.
                                                GameState.coins = GameState.encode(GLLib.max(0, GameState.decode(GameState.coins) - 10));
                                                GameState.addTimeBonus(750);
                                                GameState.setReturnState(GameState.savedReturnState);
                                                GameState.switchState(GameState.savedState, false);
                                                break;
                                            default:
                                                break;
                                        }
                                    }
                                    handled = true;
                                }
                                break;
                            case 4:
                                // Action 4 closes the menu only in menu states 0, 2 and 3.
                                if (!GameState.confirmVisible && (menuState == 2 || menuState == 3 || menuState == 0)
                                        && touchObjectAt(type, x, y, button, event, true)) {
                                    if (apply) {
                                        GameState.setReturnState(GameState.savedReturnState);
                                        GameState.switchState(GameState.savedState, false);
                                        GameState.playSound(16, 1);
                                    }
                                    handled = true;
                                }
                                break;
                            case 5:
                                // Action 5 only responds while the confirmation is visible.
                                // Hitting it with apply set hides the confirmation.
                                if (GameState.confirmVisible) {
                                    if (touchObjectAt(type, x, y, button, event, true)) {
                                        if (apply) {
                                            GameState.confirmVisible = false;
                                            GameState.playSound(35, 1);
                                        }
                                        handled = true;
                                    } else {
                                        handled = touchObjectAt(type, x, y, button, event, true);
                                    }
                                }
                                break;
                            default:
                                handled = touchObjectAt(type, x, y, button, event, true);
                                break;
                        }
                    }
                    // An unhandled button lets the scan carry on to earlier entries.
                    if (handled) {
                        return true;
                    }
                    break;
                }
                default:
                    break;
            }
        }
        return false;
    }
}
