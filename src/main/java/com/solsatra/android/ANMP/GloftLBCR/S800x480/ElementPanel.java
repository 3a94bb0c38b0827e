package com.solsatra.android.ANMP.GloftLBCR.S800x480;

import com.solsatra.android.wrapper.DeviceInfo;
import com.solsatra.android2d.iap.IapController;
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
    /**
     * Item ids per group; row i belongs to groupIds[i], and only its first groupSizes[i] entries
     * are searched.
     */
    private static short[][] itemIds;
    private static short[][] itemIds2;
    /**
     * Row tables are indexed [panel][row][field]. Field 0 is the entry type, field 5 the sprite
     * index (loaded only below 53), and field 6 the instance slot filled in by createSprites.
     */
    private static short[][][] actionTable = null;
    /**
     * Sprite instances by [sprite index][slot]; createSprites hands out up to 20 slots per sprite
     * index.
     */
    private static Sprite[][] cells = null;
    /**
     * Number of loaded rows that reference each sprite index.
     */
    private static short[] imageRefCounts = null;
    private static int frameCount;
    /**
     * Next free instance slot per sprite index, capped at 20.
     */
    private static short[] cachedImageCounts = null;
    private static String dataPath = null;
    private static int[] bounds = new int[4];
    private static boolean actionFired = false;
    /**
     * focusIndex and focusTarget hold the pointer X and Y of the last press on a type 24 element;
     * -1 means none.
     */
    private static int focusIndex = -1;
    private static int focusTarget = -1;
    private static int curPos = -1;
    private static int lastFocus = -1;
    private static short[] bannerData = null;
    private static Vector entryCache = null;
    private static Vector pendingEvents = null;
    public static boolean[] dirtyFlags;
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
    /**
     * -1 means no row is highlighted. Otherwise this is a list index, not a visible slot.
     */
    public static int currentLevel = -1;
    /**
     * Stored in the same encoded form as the coin balance, so read it through decode.
     */
    public static int costValue = GameState.encodeValue(0);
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
	/**
	 * Indexed by scrolled record row in paintEntries, so it holds one flag per row.
	 */
    private static boolean[] keyHeld = new boolean[16];
    private static boolean blinkAnimating = false;
    private static int blinkTicks = 0;
    private static int activeCount = 0;
    private static int dragX = 0;
    private static int dragY = 0;
    private static int[] dragPath = null;
    private static int dropTarget = -1;
    public static int lastSelectedType = -1;
    public static boolean buyPending = false;
    private static short[] drawState = new short[15];
    /**
     * Shared scratch copy of an element. It is overwritten on every frame-table pass, so
     * drawFrames is not reentrant.
     */
    private static short[] iconLayout = new short[18];
	/**
	 * Scratch copy used to draw a page icon in another state without changing the table.
	 */
    private static short[] buttonLayout = new short[25];
    public static int menuState = -1;
    private static int countValue = -1;
    public static boolean hintsEnabled = true;
    public static boolean autoSave = true;
    public static int cursor = 0;
    public static boolean cheatMode = false;
		/**
		 * These are divisors for scroll step counts. Index 0 is used for the left menu and index 1
		 * for the right menu.
		 */
    private static int[] defaultStages = new int[]{2, 1};
    public static final int[] levelCosts = new int[]{708, 213, 7, 7, 7, 523, 370, 50};
    public static final int[] levelTimes = new int[]{7, 7, 7, 7, 7, 7, 7, 100};
    public static final int[] anchorX = new int[4];
    public static final int[] anchorY = new int[4];
    private static int[][] filterTable = new int[15][2];
    private static int gridSize = 300;
    private static byte[] saveBuffer = null;
    /**
     * Evaluated once when the class loads: 3 with extendedStats, 2 without. Later changes to
     * extendedStats do not update it.
     */
    static int menuColumns = (7 - (GameState.extendedStats ? 0 : 1)) - 4;
    private static boolean flushRequested = false;
	// 横向偏移，由类的静态初始化赋值
    public static final int[] hitOffsets = new int[]{20, 50, 83};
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
    /** Flag do menu */
    public static boolean menuActive = false;
    /** Set once the player's form (group 67) is sent; saved, so the form shows until then. */
    public static boolean formSubmitted;
    public static int dialogType = 0;
    private static String dialogText = null;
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
    private static int[] scrollPositions = new int[2];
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
                        drawPlainSprite(g, type, x, y, data[i]);
                        break;
                    case 23:
                        drawOutlineRect(g, type, x, y, data[i]);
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
                            drawSpriteItem(g, type, x, y, data[i]);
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
                        GameState.trackEvent(2031, 0);
                        GameState.setReturnState(GameState.savedReturnState);
                        GameState.setState(GameState.savedState, false);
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
        if (Screen.screenWidth > 1024) {
            i = scrollOffset + GLLib.min(groupSizes[currentMenu], 12);
        } else {
            i = scrollOffset + GLLib.min(groupSizes[currentMenu], 4);
        }
        for (int index = scrollOffset; index < i; index++) {
            // Sprite slots for these items start 53 entries into cells.
            int imageId = (itemIndex(itemIds2[currentMenu][index]) + 53);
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
                        drawPlainSprite(g, type, x, y, data[i]);
                        break;
                    case 23:
                        drawOutlineRect(g, type, x, y, data[i]);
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
                                int first = FloatingItem.itemTable.values[row][10];
                                int second = FloatingItem.itemTable.values[row][11];
                                int third = FloatingItem.itemTable.values[row][12];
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
                                text = GameState.getString(row + 15360);
                            }
                            // Stat 6 is only shown when extendedStats is on.
                            if (GameState.extendedStats || statIndex != 6) {
                                drawLabel(g, type, x + parallaxRemainder, y, data[i], text);
                            }
                        }
                        if (statIndex == 3 && data[i][14] == 5) {
                            GLLib.setClip(g, 0, 0, Screen.screenWidth, Screen.screenHeight);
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
                                drawSpriteItem(g, type, x, y, data[i]);
                                break;
                            case 38:
                                switch (style) {
                                    case 10:
                                        // Style 10 draws value 8 only once idleTimer has moved
                                        // past 0.
                                        if (idleTimer == 0) {
                                            drawSpriteItem(g, type, x, y, data[i]);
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
                                            drawSpriteItem(g, type, x, y, data[i]);
                                            break;
                                        }
                                    default:
                                        drawSpriteItem(g, type, x, y, data[i]);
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
                                    drawSpriteItem(g, type, parallaxRemainder + x, y, data[i]);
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
        GameState.setState(11, transition);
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
                                        GameState.setState(25, false);
                                    } else {
                                        GameState.setState(GameState.savedState, false);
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
                                        && GameState.isStoreAvailable() && GameState.isConnected()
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
                                        GameState.setState(GameState.savedState, false);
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
                                                    GameState.trackEvent(157430, 157431);
                                                } else if (GameState.selectedPack == 1) {
                                                    GameState.trackEvent(157430, 157432);
                                                } else if (GameState.selectedPack == 2) {
                                                    GameState.trackEvent(157430, 157433);
                                                } else if (GameState.selectedPack == 3) {
                                                    GameState.trackEvent(157430, 157434);
                                                }
                                                GameState.playSound(35, 1);
                                                // Coins are stored encoded: decode, subtract, clamp
                                                // at zero, re-encode. With 30 coins and a price of
                                                // 50, the balance becomes 0.
                                                GameState.coins = GameState.encodeValue(GLLib.max(0, GameState.decodeValue(GameState.coins) - GameState.packPrice(GameState.selectedPack)));
                                                GameState.grantPack(GameState.packContents[GameState.selectedPack]);
                                                GameState.dataChanged = true;
                                                GameState.trackEvent(2032, 0);
                                                // With no pending action, the purchase just returns
                                                // to the saved state.
                                                if (GameState.pendingAction < 0) {
                                                    GameState.setReturnState(GameState.savedReturnState);
                                                    GameState.setState(GameState.savedState, false);
                                                    break;
                                                } else if (!GameState.inGameplay) {
                                                    GameState.setState(8, false);
                                                    if (GameState.isActionReady(GameState.pendingAction)) {
                                                        GameState.performAction(GameState.pendingAction, GameState.pendingActionArg);
                                                        if (GameState.pendingActionArg != 5) {
                                                            GameState.setReturnState(8);
                                                            GameState.setState(25, true);
                                                        }
                                                        GameState.pendingAction = -1;
                                                        GameState.pendingActionArg = -1;
                                                    }
                                                    break;
                                                }
                                                // During gameplay the purchase only flags a resume
                                                // and enters state 25.
                                                GameState.resumePending = true;
                                                GameState.setState(25, true);
                                                break;
                                            case 2:
                                                // The energy refill costs 10 coins. Without them,
                                                // the menu switches to state 1 and plays sound 25
                                                // instead.
                                                if (GameState.decodeValue(GameState.coins) >= 10) {
                                                    GameState.trackEvent(156800, 156801);
                                                    GameState.playSound(35, 1);
                                                    GameState.coins = GameState.encodeValue(GLLib.max(0, GameState.decodeValue(GameState.coins) - 10));
                                                    // maxEnergy is indexed by decoded level minus one,
                                                    // so level 1 reads entry 0.
                                                    GameState.energy = GameState.encodeValue(GameState.maxEnergy[GameState.decodeValue(GameState.encodedLevel) - 1]);
                                                    GameState.setReturnState(GameState.savedReturnState);
                                                    GameState.setState(GameState.savedState, false);
                                                    break;
                                                }
                                                menuState = 1;
                                                GameState.playSound(25, 1);
                                                break;
                                            case 3:
                                                GameState.playSound(35, 1);
                                                // Deducts 10 coins clamped at zero and adds a time
                                                // bonus of 750.
                                                GameState.coins = GameState.encodeValue(GLLib.max(0, GameState.decodeValue(GameState.coins) - 10));
                                                GameState.addTimeBonus(750);
                                                GameState.setReturnState(GameState.savedReturnState);
                                                GameState.setState(GameState.savedState, false);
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
                                        GameState.setState(GameState.savedState, false);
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


    public static boolean pendingBuyPrompt   = false;

    private static boolean pendingDialogDismiss = false;

    /**
     * Draws the rows from first to last, so later rows paint over earlier ones. A null list draws
     * nothing, and kinds other than 21 to 25, 27 and 28 are skipped.
     */
    private static void loadBindPose(javax.microedition.lcdui.Graphics g, int flag, int base, int arg3, short[][] list) {
        if (list == null) return;
        for (int i = 0; i < list.length; i++) {
            switch (list[i][0]) {
                case 21:
                    drawHitBox(g, flag, base, arg3, list[i]);
                    break;
                case 22:
                    drawPlainSprite(g, flag, base, arg3, list[i]);
                    break;
                case 23:
                    drawOutlineRect(g, flag, base, arg3, list[i]);
                    break;
                case 24:
                    drawTextItem(g, flag, base, arg3, list[i], null);
                    break;
                case 25: {
                    // When column 13 is zero, the row shows the reward amounts of item row
                    // itemIndex. Otherwise it shows that item's own string.
                    if (list[i][13] == 0) {
                        // Columns 0x0a to 0x0c of the item row are the three reward amounts.
                        // itemIndex must be a valid row of the item table.
                        int v0 = FloatingItem.itemTable.values[itemIndex][0x0a];
                        int v1 = FloatingItem.itemTable.values[itemIndex][0x0b];
                        int v2 = FloatingItem.itemTable.values[itemIndex][0x0c];
                        // The third amount is treated as zero unless the extra reward is enabled,
                        // which hides its slot.
                        if (!GameState.extraRewardEnabled) v2 = 0;
                        int cnt = 0;
                        int[] val = new int[3];
                        // Only positive amounts are packed into val, in column order, so
                        // val[0..cnt-1] holds what is shown. If all three are zero or less, cnt
                        // stays 0 and nothing is drawn.
                        if (v0 > 0) {
                            val[cnt] = v0;
                            cnt++;
                        }
                        if (v1 > 0) {
                            val[cnt] = v1;
                            cnt++;
                        }
                        if (v2 > 0) {
                            val[cnt] = v2;
                            cnt++;
                        }
                        // entries are spread around the center depending on how many are shown
                        if (cnt == 1) {
                            drawLabel(g, flag, base, arg3, list[i], "+ " + val[0]);
                        } else if (cnt == 2) {
                            drawLabel(g, flag, base - 50, arg3, list[i], "+ " + val[0]);
                            drawLabel(g, flag, base + 50, arg3, list[i], "+ " + val[1]);
                        } else if (cnt == 3) {
                            drawLabel(g, flag, base - 100, arg3, list[i], "+ " + val[0]);
                            drawLabel(g, flag, base, arg3, list[i], "+ " + val[1]);
                            drawLabel(g, flag, base + 100, arg3, list[i], "+ " + val[2]);
                        }
                    } else {
                        // Item strings start at id 0x3c00, one per item index. For example, item 3
                        // reads id 0x3c03.
                        String num = GameState.getString(0x3c00 + itemIndex);
                        drawLabel(g, flag, base, arg3, list[i], num);
                    }
                    break;
                }
                case 27: {
                    // Icons are chosen with the same filter and order as the amounts in kind 25.
                    // Icon n lands at the same x offset as amount n, so each icon sits above or
                    // beside its number.
                    if (list[i][5] == 38 && list[i][7] == 46) {
                        int v0 = FloatingItem.itemTable.values[itemIndex][0x0a];
                        int v1 = FloatingItem.itemTable.values[itemIndex][0x0b];
                        int v2 = FloatingItem.itemTable.values[itemIndex][0x0c];
                        if (!GameState.extraRewardEnabled) v2 = 0;
                        int cnt = 0;
                        int[] anim = new int[3];
                        if (v0 > 0) {
                            anim[cnt] = 48;
                            cnt++;
                        }
                        if (v1 > 0) {
                            anim[cnt] = 46;
                            cnt++;
                        }
                        if (v2 > 0) {
                            anim[cnt] = 47;
                            cnt++;
                        }
                        if (cnt == 1) {
                            drawValueAt(g, flag, base, arg3, list[i], anim[0]);
                        } else if (cnt == 2) {
                            drawValueAt(g, flag, base - 50, arg3, list[i], anim[0]);
                            drawValueAt(g, flag, base + 50, arg3, list[i], anim[1]);
                        } else if (cnt == 3) {
                            drawValueAt(g, flag, base - 100, arg3, list[i], anim[0]);
                            drawValueAt(g, flag, base, arg3, list[i], anim[1]);
                            drawValueAt(g, flag, base + 100, arg3, list[i], anim[2]);
                        }
                    } else if (list[i][5] == 38 && list[i][7] == 25) {
                        int v0 = FloatingItem.itemTable.values[itemIndex][0x0a];
                        int v1 = FloatingItem.itemTable.values[itemIndex][0x0b];
                        int v2 = FloatingItem.itemTable.values[itemIndex][0x0c];
                        if (!GameState.extraRewardEnabled) v2 = 0;
                        int cnt = 0;
                        int[] anim = new int[3];
                        if (v0 > 0) {
                            anim[cnt] = 48;
                            cnt++;
                        }
                        if (v1 > 0) {
                            anim[cnt] = 46;
                            cnt++;
                        }
                        if (v2 > 0) {
                            anim[cnt] = 47;
                            cnt++;
                        }
                        if (cnt == 1) {
                            drawSpriteFrame(g, flag, base, arg3, list[i], 38, 25, -1);
                        } else if (cnt == 2) {
                            drawSpriteFrame(g, flag, base - 50, arg3, list[i], 38, 25, -1);
                            drawSpriteFrame(g, flag, base + 50, arg3, list[i], 38, 25, -1);
                        } else if (cnt == 3) {
                            drawSpriteFrame(g, flag, base - 100, arg3, list[i], 38, 25, -1);
                            drawSpriteFrame(g, flag, base, arg3, list[i], 38, 25, -1);
                            drawSpriteFrame(g, flag, base + 100, arg3, list[i], 38, 25, -1);
                        }
                    } else {
                        drawSpriteItem(g, flag, base, arg3, list[i]);
                    }
                    break;
                }
                case 28:
                    drawSpriteLabel(g, flag, base, arg3, list[i]);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Does nothing while pause is locked. Otherwise it silences channels 0 to 4 inclusive and
     * moves to state 18.
     */
    public static void pauseGame(boolean showPrompt) {
        if (GameState.pauseLocked) return;
        GameState.prepareForPause();
        for (int ch = 0; ch <= 4; ch++) {
            GLLib.debugLog("Stop Chanel " + ch);
            GameState.stopChannel(ch);
        }
        if (showPrompt) {
            // The pause sound is played after the channels are stopped, so it is not cut off by
            // the loop above.
            GameState.playSound(0x17, 1);
        }
        // A failure to allow sleep is ignored so that pausing still completes.
        try {
            GloftLBCR.midlet.platformRequest("MIDlet://allowSleep");
        } catch (Exception e) {
        }
        // Only variants 0, 1 and 2 have their own slot checked. Any other variant skips straight
        // to the common slots.
        switch (GameState.activeVariant) {
            case 0:
                checkSlot(0x20, 1);
                break;
            case 1:
                checkSlot(0x2e, 1);
                break;
            case 2:
                checkSlot(0x2f, 1);
                break;
        }
        checkSlot(0x21, 1);
        checkSlot(0x22, 1);
        checkSlot(0x2c, 1);
        checkSlot(0x2a, 1);
        // The current state is saved before changeState(18) is called, so previousScreen holds the
        // state being left, which resumeGame returns to.
        previousScreen = GameState.currentState;
        pendingBuyPrompt = false;
        GameState.setState(18, true);
    }

    /**
     * Hit-tests rows from last to first, so the row drawn on top gets the touch first. With
     * enabled false, a hit on kind 27 or 28 returns true without acting, which makes it a plain
     * hit test.
     */
    private static boolean handleTouch(int flag, int base, int direction, short[][] list, int arg3, boolean enabled) {
        if (list == null) return false;
        for (int i = list.length - 1; i >= 0; i--) {
            switch (list[i][0]) {
                case 27:
                    if (touchObjectAt(flag, base, direction, list[i], arg3, true)) {
                        if (!enabled) return true;
                        switch (list[i][16]) {
                            case 0:
                            case 1:
                            case 2:
                            case 3:
                            case 4:
                            case 5:
                            case 10:
                            case 11:
                            case 12:
                            case 15:
                            case 16:
                            case 17:
                            case 20:
                                // The selection sound plays only with high detail, or when
                                // returning to state 21.
                                if (DeviceFlags.highDetail || GameState.returnState == 21) {
                                    GameState.playSound(0x23, 1);
                                }
                                if (list[i][16] != GameState.currentSelection) {
                                    // When returning to state 21, the choice is only stored in
                                    // bossPhase and nothing is applied yet.
                                    if (GameState.returnState == 21) {
                                        bossPhase = list[i][16];
                                    } else {
                                        GLLib.resetInput();
                                        GameState.applySelection(list[i][16]);
                                        // 0x3f clears the low six flag bits.
                                        GameState.resetFlags(0x3fL);
                                        if (GameState.reloadPending) {
                                            // Selection 17 uses pack "/12" and every other
                                            // selection uses "/9".
                                            GameState.openPack(GameState.currentSelection != 17 ? "/9" : "/12");
                                            // Frame sets 0 to 67 are reloaded so that none still
                                            // refers to the previous pack.
                                            for (int j = 0; j < 68; j++) {
                                                loadFrameSet(j, false, false, 0);
                                            }
                                            // initialized is false only while the HUD is rebuilt.
                                            // It is set back to true before the reload is
                                            // finished.
                                            initialized = false;
                                            buildHud();
                                            initialized = true;
                                            GameState.finishReload();
                                            releaseLayerImages(6);
                                            createSprites(6, 2, -1);
                                            // The pending flag is cleared last, so a failure above
                                            // leaves the reload still pending.
                                            GameState.reloadPending = false;
                                        }
                                    }
                                } else {
                                    // Picking the already active selection only reapplies it when
                                    // returning to state 5. In every case the flow then goes back
                                    // to returnState.
                                    if (GameState.returnState == 5) {
                                        GameState.reapplySelection();
                                    }
                                }
                                GameState.setPreviousState(GameState.currentState);
                                GameState.setState(GameState.returnState, GameState.returnStateFlag);
                                break;
                            // Action 100 is the back button. It is ignored while back is disabled,
                            // and it resets bossPhase to -1 so that no choice is kept.
                            case 100:
                                if (GameState.backEnabled) {
                                    bossPhase = -1;
                                    GameState.setPreviousState(GameState.currentState);
                                    GameState.setState(GameState.returnState, GameState.returnStateFlag);
                                    GameState.playSound(0x10, 1);
                                }
                                break;
                        }
                        return true;
                    }
                    break;
                case 28:
                    if (touchObjectAt(flag, base, direction, list[i], arg3, true)) {
                        if (!enabled) return true;
                        switch (list[i][16]) {
                            case 100:
                                if (GameState.backEnabled) {
                                    GameState.setPreviousState(GameState.currentState);
                                    GameState.setState(GameState.returnState, GameState.returnStateFlag);
                                    GameState.playSound(0x10, 1);
                                }
                                break;
                        }
                    }
                    break;
            }
        }
        return false;
    }

    /**
     * Draws the text, numbers and buttons of the profile or score screen. What appears depends on
     * onlineMode, menuState and which player data is present.
     */
    private static void drawItemText(javax.microedition.lcdui.Graphics g, int flag, int base, int arg3, short[][] list) {
        if (list == null) return;
        for (int i = 0; i < list.length; i++) {
            switch (list[i][0]) {
                case 23:
                    drawOutlineRect(g, flag, base, arg3, list[i]);
                    break;
                case 24: {
                    if (GameState.onlineMode) {
                        // In online mode, only the row with text id 0x4021 is drawn.
                        if (list[i][11] == 0x4021) {
                            String name;
                            if (GameState.accountType != -1) {
                                name = GLLib.getText(GameState.getTextPack(), GameState.getTextIndex());
                            } else {
                                name = GameState.accountName;
                            }
                            String dmg;
                            // With one name, the primary name is used and the secondary one only
                            // when the primary is null. With more names, both are joined as
                            // "primary/secondary".
                            if (GameState.getNameCount() == 1) {
                                dmg = GameState.primaryName != null ? GameState.primaryName : GameState.secondaryName;
                            } else {
                                dmg = GameState.primaryName + "/" + GameState.secondaryName;
                            }
                            String ICE = GameState.extraInfo;
                            String formatted;
                            if (ICE != null) {
                                // If the account text is null or empty, the row's own string is
                                // used as the format.
                                if (name == null || name.equals("")) {
                                    name = GameState.getString(list[i][11]);
                                }
                                formatted = GLLib.replaceParams(name, new String[]{dmg, ICE});
                            } else {
                                if (name == null || name.equals("")) {
                                    name = GameState.getString(list[i][11]);
                                }
                                formatted = GLLib.replaceParams(name, new String[]{dmg, ""});
                            }
                            drawTextItem(g, flag, base, arg3, list[i], formatted);
                        }
                    } else {
                        String text;
                        // While the mode is locked, menu state 1 replaces rows with column 13 set
                        // to 1 by the locked text.
                        if (!GameState.modeUnlocked && menuState == 1 && list[i][13] == 1) {
                            text = GameState.getString(0x401e);
                        } else if (list[i][11] == 0x4018) {
                            // States that share a string are paired here. Any other state falls
                            // back to id plus menuState, for example 0x4018 + 1.
                            if (menuState == 4 || menuState == 2) {
                                text = GameState.getString(0x3486);
                            } else if (menuState == 5 || menuState == 3) {
                                text = GameState.getString(0x3489);
                            } else if (menuState == 6 || menuState == 0) {
                                text = GameState.getString(0x348c);
                            } else if (menuState == 7) {
                                text = GameState.getString(0x34a0);
                            } else {
                                text = GameState.getString(list[i][11] + menuState);
                            }
                        } else if (list[i][11] == 0x401b) {
                            if (menuState == 2 || menuState == 4) {
                                text = GameState.getString(0x3488);
                            } else if (menuState == 3 || menuState == 5) {
                                text = GameState.getString(0x348b);
                            } else if (menuState == 7) {
                                text = GameState.getString(0x349d);
                            } else if (menuState == 0 || menuState == 6) {
                                text = GameState.getString(0x348e);
                            } else {
                                text = GameState.getString(list[i][11] + menuState);
                            }
                        } else if (list[i][11] == 0x347d) {
                            // This row is hidden and pendingDialogDismiss is set when connected
                            // with a profile, or in states 0, 2 and 3.
                            if ((GameState.isConnected() && GameState.hasProfile()) || menuState == 0 || menuState == 3 || menuState == 2) {
                                pendingDialogDismiss = true;
                                text = "";
                            } else if (!GameState.isConnected()) {
                                text = GameState.getString(0x3483);
                            } else {
                                text = GameState.getString(0x34af);
                            }
                        } else if (list[i][11] == 0x4021) {
                            text = "";
                        } else if (countValue > 0) {
                            text = GLLib.replaceParam(GameState.getString(list[i][11] + menuState), String.valueOf(countValue));
                        } else {
                            text = GameState.getString(list[i][11] + menuState);
                        }
                        drawTextItem(g, flag, base, arg3, list[i], text);
                    }
                    break;
                }
                case 25: {
                    if (!GameState.onlineMode) {
                        boolean recordShown = false;
                        if (!GameState.hasPlayerData(0)) {
                            if (list[i][11] == 0) {
                                if (menuState == 2) {
                                    // State 2 always shows the fixed value 10.
                                    drawTextItem(g, flag, base, arg3, list[i], String.valueOf(10));
                                } else if (menuState == 0) {
                                    drawTextItem(g, flag, base, arg3, list[i], String.valueOf(GameState.getStoredValue(GameState.currentSlot)));
                                } else if (GameState.hasProfile()) {
                                    if (menuState == 6) {
                                        drawTextItem(g, flag, base, arg3, list[i], GameState.typeThreeIndex < 0 ? ""
                                                : String.valueOf(GameState.decodeValue(GameState.typeThreeValues[GameState.typeThreeIndex])));
                                    } else if (menuState == 4) {
                                        // The decoded level is 1-based: level 1 reads
                                        // levelValues[0]. It must be at least 1.
                                        int level = GameState.levelValues[GameState.decodeValue(GameState.encodedLevel) - 1];
                                        drawTextItem(g, flag, base, arg3, list[i], String.valueOf(level));
                                    } else if (menuState == 5) {
                                        // A negative type index shows an empty string instead of a
                                        // value.
                                        drawTextItem(g, flag, base, arg3, list[i], GameState.typeOneIndex < 0 ? ""
                                                : String.valueOf(GameState.decodeValue(GameState.typeOneValues[GameState.typeOneIndex])));
                                    }
                                }
                            }
                        } else if (list[i][11] == 1) {
                            String name = GameState.getScoreText(0, true);
                            drawTextItem(g, flag, base, arg3, list[i], name);
                            // The score text must be a plain integer, or parseInt throws
                            // NumberFormatException and the rest of the drawing is cut short.
                            int value = Integer.parseInt(name);
                            drawCounterAligned(g, value, name, list[i], true, 51);
                        } else if (list[i][11] == 2) {
                            String energy = GameState.getScoreText(0, false);
                            drawTextItem(g, flag, base, arg3, list[i], energy);
                        } else if (list[i][11] == 6) {
                            String bal = GameState.getRankText(0);
                            drawTextItem(g, flag, base, arg3, list[i], bal);
                        } else if (list[i][11] == 7 && GameState.isConnected() && GameState.recordValue > 0L) {
                            drawTextItem(g, flag, base, arg3, list[i], GameState.recordText);
                            // recordShown stops the record from being drawn a second time by the
                            // player-1 branch below.
                            recordShown = true;
                        }
                        if (GameState.hasPlayerData(1) && GameState.isConnected()) {
                            if (list[i][11] == 3) {
                                String name = GameState.getScoreText(1, true);
                                drawLabel(g, flag, base, arg3, list[i], name, true);
                                drawCounterAligned(g, 0, name, list[i], true, 22);
                            } else if (list[i][11] == 4) {
                                String energy = GameState.getScoreText(1, false);
                                drawLabel(g, flag, base, arg3, list[i], energy, true);
                            } else if (list[i][11] == 5) {
                                String bal = GameState.getRankText(1);
                                drawTextItem(g, flag, base, arg3, list[i], bal);
                            } else if (list[i][11] == 7 && !recordShown && GameState.recordValue > 0L) {
                                drawTextItem(g, flag, base, arg3, list[i], GameState.recordText);
                            }
                        } else {
                            // Set on every kind 25 row whenever the second player's data is
                            // missing or the connection is down.
                            cooldownTimer = -10000;
                        }
                        break;
                    }
                    // nothing further is drawn in online mode
                    return;
                }
                case 28: {
                    if (list[i] != null) {
                        // Any exception inside is swallowed and the row is skipped. An
                        // out-of-range name index is one such case.
                        try {
                            switch (list[i][16]) {
                                case 0:
                                    if (!GameState.onlineMode && (menuState == 4 || menuState == 5 || menuState == 6 || menuState == 7)) {
                                        if (GameState.isConnected() && GameState.hasProfile()) {
                                            String txt = "";
                                            if (!GameState.hasPlayerData(1)) {
                                                switch (GameState.accountType) {
                                                    case 0:
                                                        txt = GameState.typeZeroName;
                                                        break;
                                                    case 1:
                                                        // typeOneIndex and typeThreeIndex are used without a
                                                        // sign check here. A negative index throws and is
                                                        // caught below.
                                                        txt = GameState.typeOneNames[GameState.typeOneIndex];
                                                        break;
                                                    case 3:
                                                        txt = GameState.typeThreeNames[GameState.typeThreeIndex];
                                                        break;
                                                    case 4:
                                                        txt = GameState.typeFourName;
                                                        break;
                                                    case 5:
                                                        txt = GameState.typeFiveName;
                                                        break;
                                                }
                                            }
                                            drawSpriteNamed(g, flag, base, arg3, list[i], -1, -1, -1, txt);
                                        } else {
                                            // Sprite 9 has param 2 set to 64 only while the empty
                                            // placeholder is drawn. The begin and end calls must
                                            // stay paired.
                                            GLLib.enableEffect(9);
                                            GLLib.setEffectParam(9, 2, 64);
                                            drawSpriteNamed(g, flag, base, arg3, list[i], 38, -1, -1, "");
                                            GLLib.disableEffect(9);
                                        }
                                    }
                                    break;
                                case 1:
                                    // Action 1 draws nothing. It only refreshes the status on
                                    // every draw.
                                    GameState.updateStatus();
                                    break;
                                case 2:
                                    if (!GameState.onlineMode && menuState == 1 && !GameState.modeUnlocked) {
                                        drawSpriteLabel(g, flag, base, arg3, list[i]);
                                    }
                                    break;
                                case 3:
                                    if (!GameState.onlineMode && (menuState == 2 || menuState == 3 || menuState == 0)) {
                                        drawSpriteLabel(g, flag, base, arg3, list[i]);
                                    }
                                    break;
                                case 4:
                                    if (!GameState.onlineMode && (menuState == 2 || menuState == 3 || menuState == 0)) {
                                        drawSpriteLabel(g, flag, base, arg3, list[i]);
                                    }
                                    break;
                                case 5:
                                    if (GameState.onlineMode) {
                                        drawSpriteLabel(g, flag, base, arg3, list[i]);
                                    }
                                    break;
                                default:
                                    if (!GameState.onlineMode) {
                                        // Offline, the default rows are hidden in states 4, 5 and
                                        // 7.
                                        if (menuState == 4 || menuState == 5 || menuState == 7) break;
                                        drawSpriteLabel(g, flag, base, arg3, list[i]);
                                    }
                                    break;
                            }
                        } catch (Exception e) {
                        }
                    }
                    break;
                }
                case 27: {
                    short[] entry = list[i];
                    if (entry == null) break;
                    // Column 5 selects the sprite group and column 7 the frame. Together they
                    // decide in which mode and state the row shows.
                    switch (entry[5]) {
                        case 36:
                            if (!GameState.onlineMode && entry[7] == 0) {
                                if (menuState == 2 || menuState == 3 || menuState == 0) {
                                    drawSpriteItem(g, flag, base, arg3, entry);
                                } else if (menuState == 4 && GameState.hasProfile()) {
                                    drawSpriteFrame(g, flag, base, arg3, entry, 38, 47, -1);
                                } else if (menuState == 5 && GameState.hasProfile()) {
                                    drawSpriteFrame(g, flag, base, arg3, entry, 38, 50, -1);
                                } else if (menuState == 6 && GameState.hasProfile()) {
                                    drawSpriteFrame(g, flag, base, arg3, entry, 38, 48, -1);
                                }
                            }
                            break;
                        case 38:
                            if (!GameState.onlineMode) {
                                if (entry[7] == 7) {
                                    if (menuState == 4 || menuState == 5 || menuState == 6 || menuState == 7) {
                                        drawSpriteItem(g, flag, base, arg3, entry);
                                    }
                                } else if (entry[7] == 87) {
                                    // Frame 87 needs a connection and data for at least one
                                    // player.
                                    if (GameState.isConnected() && (GameState.hasPlayerData(1) || GameState.hasPlayerData(0))) {
                                        drawSpriteItem(g, flag, base, arg3, entry);
                                    }
                                } else {
                                    drawSpriteItem(g, flag, base, arg3, entry);
                                }
                            }
                            break;
                        case 37:
                            if (GameState.onlineMode) {
                                drawSpriteItem(g, flag, base, arg3, entry);
                            }
                            break;
                        case 47:
                            if (entry[7] == 54) {
                                // Column 16 picks the other player: 0 needs player 1 data and 1
                                // needs player 0 data.
                                if (GameState.isConnected() && ((entry[16] == 0 && GameState.hasPlayerData(1)) || (entry[16] == 1 && GameState.hasPlayerData(0)))) {
                                    drawSpriteItem(g, flag, base, arg3, entry);
                                }
                            }
                            break;
                        default:
                            if (!GameState.onlineMode) {
                                drawSpriteItem(g, flag, base, arg3, entry);
                            }
                            break;
                    }
                    break;
                }
            }
        }
    }

    /**
     * Handles the rate prompt buttons and checks rows from first to last. true is returned only
     * for a hit while enabled is false. A handled hit lets the loop go on and still returns false.
     */
    private static boolean handleInputEvent(int flag, int base, int direction, short[][] list, int arg3, boolean enabled) {
        if (list == null) return false;
        for (int i = 0; i < list.length; i++) {
            switch (list[i][0]) {
                case 27:
                case 28:
                    if (touchObjectAt(flag, base, direction, list[i], arg3, true)) {
                        if (!enabled) return true;
                        switch (list[i][16]) {
                            case 0:
                                GameState.ratePromptDone = true;
                                GameState.ratePromptVisible = false;
                                GameState.setPromptActive(false);
                                GameState.setPreviousState(GameState.currentState);
                                // The state changes to 25 before the store link opens, so a failed
                                // open still closes the prompt.
                                GameState.setState(25, false);
                                try {
                                    String url = com.solsatra.android.wrapper.DeviceInfo.getStoreUrl();
                                    String devClass = System.getProperty("microedition.device");
                                    // On devices reporting this model string, the default store
                                    // link is replaced with a fixed one.
                                    if (devClass.equals("B1-A71")) {
                                        url = "market://details?id=com.solsatra.android.ANMP.GloftLBCR";
                                    }
                                    GloftLBCR.midlet.platformRequest(url);
                                } catch (Exception e) {
                                }
                                break;
                            case 1:
                                GameState.ratePromptVisible = false;
                                GameState.setPromptActive(false);
                                GameState.setPreviousState(GameState.currentState);
                                GameState.setState(25, false);
                                // Play time is stored in whole seconds. For example, 125400 ms
                                // becomes 125.
                                GameState.ratePromptTime = (int)(GameState.playTimeMillis / 1000);
                                GameState.ratePromptArmed = false;
                                break;
                            case 2:
                                GameState.ratePromptVisible = false;
                                GameState.ratePromptPending = false;
                                GameState.setPreviousState(GameState.currentState);
                                GameState.setState(25, false);
                                // Choosing "never" marks the prompt done and clears the pending
                                // flag, so it is not raised again.
                                GameState.ratePromptDone = true;
                                break;
                        }
                    }
                    break;
            }
        }
        return false;
    }

    /**
     * Draws the rows of a plain menu.
     */
    private static void drawMenuEntries(javax.microedition.lcdui.Graphics g, int flag, int base, int arg3, short[][] list) {
        if (list == null) return;
        for (int i = 0; i < list.length; i++) {
            // menu 12 only shows its first and third entries
            if (GameState.currentMenu == 12 && i != 0 && i != 2) continue;
            switch (list[i][0]) {
                case 21:
                    drawHitBox(g, flag, base, arg3, list[i]);
                    break;
                case 22:
                    drawPlainSprite(g, flag, base, arg3, list[i]);
                    break;
                case 23:
                    drawOutlineRect(g, flag, base, arg3, list[i]);
                    break;
                case 24:
                    // Kind 24 text is hidden in menu mode 2.
                    if (GameState.menuMode != 2) {
                        drawTextItem(g, flag, base, arg3, list[i], null);
                    }
                    break;
                case 27:
                    // The back button (action 100) is hidden while back is disabled, matching the
                    // touch handler, which ignores it then.
                    if (list[i][16] == 100 && !GameState.backEnabled) break;
                    drawSpriteItem(g, flag, base, arg3, list[i]);
                    break;
                case 28:
                    if (list[i][16] == 100 && !GameState.backEnabled) break;
                    drawSpriteLabel(g, flag, base, arg3, list[i]);
                    break;
            }
        }
    }


// Reward panel elements: drawing and touch handling of their commands.


	/**
	 * Index of the first of the two pending rewards on screen; the second is at gaElapsedSlot+1.
	 * Element 15 keeps it at most getRewardCount()-2, so with 5 rewards it stops at 3, showing
	 * rewards 3 and 4.
	 */
	static public int gaElapsedSlot = 0;
	
	// Touch handling for the reward panel commands
	static private boolean triggerBackward(int m0w, int m0h, int m2w, short actionCmds[][], int nTouchType, boolean bTreatCommands)
	{
		if(actionCmds == null)
			return false;

		// Elements 0 to 2 are checked whether or not the popup is shown.
		for(int cmdIndex = actionCmds.length-1; cmdIndex >= 0; cmdIndex--)
		{
			// Elements from 16 on belong to the popup, elements 3 to 15 to the list behind it
			if(((cmdIndex >= 16) && !GameState.popupShown)
			   ||
			   ((cmdIndex < 16) && (cmdIndex >= 3) && GameState.popupShown))
				   continue;
						
			switch(actionCmds[cmdIndex][0])
			{
			case 24:
				touchObject(m0w, m0h, m2w, actionCmds[cmdIndex], nTouchType);
				break;
			case 27:
				if(touchObjectAt(m0w, m0h, m2w, actionCmds[cmdIndex], nTouchType, true))
				{
					if(bTreatCommands)
					{
						switch(cmdIndex)
						{
						case 3:
							GameState.setState(25, true);
							break;
						case 14:
							if(gaElapsedSlot > 0)
								gaElapsedSlot--;
							break;
						case 15:
							// The last step shows the final two rewards, so the slot stops at
							// count-2.
							if(gaElapsedSlot >= 0 && gaElapsedSlot < (GameState.getRewardCount()-2))
								gaElapsedSlot++;
							break;
						}
					}
					return true;
				}
				break;
			case 28:
				if(touchObjectAt(m0w, m0h, m2w, actionCmds[cmdIndex], nTouchType, true))
				{	
					// A hit test only, so nothing is claimed.
					if(!bTreatCommands)
						return true;

					switch(cmdIndex)
					{
					case 8:
						if(GameState.canClaimReward())
						{
							// Every field of the reward is read before removeReward below, since
							// that call changes what this slot holds.
							if(((ProductEntry) GameState.getReward(gaElapsedSlot)).category.equals("cash"))
							{
								GameState.lastRewardId = ((ProductEntry) GameState.getReward(gaElapsedSlot)).productId;

								GameState.trackCurrencyEvent(121280,true,
										GameState.decodeValue( ((ProductEntry) GameState.getReward(gaElapsedSlot)).productType ));
								
								GLLib.debugLog("--------- Increase cash1 = "
										+ GameState.decodeValue( ((ProductEntry) GameState.getReward(gaElapsedSlot)).productType )
											 + " ---------");
								int tempCash = GameState.decodeValue(GameState.cash);
								
								// The total never drops below zero
								if((tempCash + GameState.decodeValue( ((ProductEntry) GameState.getReward(gaElapsedSlot)).productType)) > 0)
									GameState.cash =GameState.encodeValue(GameState.decodeValue(GameState.cash) + GameState.decodeValue(((ProductEntry) GameState.getReward(gaElapsedSlot)).productType));
								else
									GameState.cash = GameState.encodeValue(0);
								
								// The running total gets the full amount, even when the balance
								// above was clamped to zero.
								GameState.addCashTotal(GameState.decodeValue(((ProductEntry) GameState.getReward(gaElapsedSlot)).productType));
							}
							else
								if(((ProductEntry) GameState.getReward(gaElapsedSlot)).category.equals("coin"))
								{
									GameState.lastRewardId = ((ProductEntry) GameState.getReward(gaElapsedSlot)).productId;
									
									GameState.trackCurrencyEvent(121280,false,
											GameState.decodeValue( ((ProductEntry) GameState.getReward(gaElapsedSlot)).productType));
									GLLib.debugLog("--------- Increase s_coin1 = " +
											GameState.decodeValue( ((ProductEntry) GameState.getReward(gaElapsedSlot)).productType) + " ---------");
									int tempCoin = GameState.decodeValue(GameState.coins);
									if((tempCoin+ GameState.decodeValue( ((ProductEntry) GameState.getReward(gaElapsedSlot)).productType)) > 0)
										GameState.coins = GameState.encodeValue(GameState.decodeValue(GameState.coins)+GameState.decodeValue( ((ProductEntry) GameState.getReward(gaElapsedSlot)).productType));
									else
										GameState.coins = GameState.encodeValue(0);
									
									GameState.addCoinTotal(GameState.decodeValue( ((ProductEntry) GameState.getReward(gaElapsedSlot)).productType));
								}
							
							// The reward is removed, then the list is updated, saved and redrawn,
							// in that order.
							GameState.removeReward(gaElapsedSlot);
							GameState.updateRewards();
							GameState.saveData(false);
							
							GameState.refreshRewardScreen();
						}
						break;
					case 13:
						
						// The second reward exists only when there are at least two, matching when
						// button 13 is drawn.
						if(GameState.getRewardCount() >1)
						{
							if(((ProductEntry) GameState.getReward(gaElapsedSlot +1)).category.equals("cash"))
							{
								
								GLLib.debugLog("--------- Increase s_coin2 = "
										+ GameState.decodeValue( ((ProductEntry) GameState.getReward(gaElapsedSlot +1)).productType )
											 + " ---------");
								int tempCash = GameState.decodeValue(GameState.cash);
								if((tempCash + GameState.decodeValue( ((ProductEntry) GameState.getReward(gaElapsedSlot +1)).productType)) > 0)
									GameState.cash = GameState.encodeValue(GameState.decodeValue(GameState.cash) + GameState.decodeValue(((ProductEntry) GameState.getReward(gaElapsedSlot +1)).productType));
								else
									GameState.cash = GameState.encodeValue(0);
								
								GameState.addCashTotal(GameState.decodeValue(((ProductEntry) GameState.getReward(gaElapsedSlot + 1)).productType));
								
							}
							else
								if(((ProductEntry) GameState.getReward(gaElapsedSlot + 1)).category.equals("coin"))
								{
									GLLib.debugLog("--------- Increase s_coin2 = " +
											GameState.decodeValue( ((ProductEntry) GameState.getReward(gaElapsedSlot+1)).productType) + " ---------");
									int tempCoin = GameState.decodeValue(GameState.coins);
									if((tempCoin+GameState.decodeValue( ((ProductEntry) GameState.getReward(gaElapsedSlot +1)).productType)) > 0)
										GameState.coins = GameState.encodeValue(GameState.decodeValue(GameState.coins)+ GameState.decodeValue( ((ProductEntry) GameState.getReward(gaElapsedSlot+1)).productType));
									else
										GameState.coins = GameState.encodeValue(0);
									
									GameState.addCoinTotal(GameState.decodeValue( ((ProductEntry) GameState.getReward(gaElapsedSlot+1)).productType));
								}

							// The second shown reward is removed here, not the one at
							// gaElapsedSlot.
							GameState.removeReward(gaElapsedSlot+1);
							GameState.updateRewards();
							GameState.saveData(false);
							GameState.refreshRewardScreen();								
						}
						
						break;
					default:
						break;
					case 21:
						GameState.setState(25, true);
						GameState.popupShown = false;
						break;
					}
				}
				break;
			}
		}
		return false;
	}
	
	/**
	 * Draws in ascending order, so later elements end on top; triggerBackward checks touches in
	 * the reverse order to match. The same popup filter applies.
	 */
	static private void renderCommands(Graphics g, int m0w, int m0h, int m2w, short actionCmds[][])
	{	
		if(actionCmds == null)
			return;
		for(int i = 0; i < actionCmds.length; i++)
		{
			if(((i >= 16) && !GameState.popupShown)
			   ||
			   ((i < 16) && (i >= 3) && GameState.popupShown))
				   continue;
			
			switch(actionCmds[i][0])
			{
			case 21:
				drawHitBox(g, m0w, m0h, m2w, actionCmds[i]);
				break;					
			case 22:
				drawPlainSprite(g, m0w, m0h, m2w, actionCmds[i]);
				break;
			case 23:
				drawOutlineRect(g, m0w, m0h, m2w, actionCmds[i]);
				break;	
			case 27:
				// Elements 4, 6 and 8 need one pending reward, 9, 11 and 13 need two
				if(((i == 9 || i == 11 || i == 13) && GameState.getRewardCount() > 1) || ((i == 4 || i == 6 || i == 8) && GameState.getRewardCount() > 0) || ( i!= 9 && i!=11 && i!=13 && i!=4 && i!=6 && i!=8))
				{
					switch(i)
					{
					case 18:
						// Column 7 is written in the static table row picked by m0w before the
						// toggle is drawn.
						ElementPanel.actionTable[m0w][i][7] = (short)(GameState.soundEnabled ? 0 : 1);
						break;
					case 14:
						// 13 greys out the previous arrow at the first slot.
						if(gaElapsedSlot <= 0)
							ElementPanel.actionTable[m0w][i][7] = 13; //grey
						else
							ElementPanel.actionTable[m0w][i][7] = 1;
						break;
					case 15:
						if(gaElapsedSlot >= (GameState.getRewardCount()-2))
							ElementPanel.actionTable[m0w][i][7] = 13; //grey out
						else
							ElementPanel.actionTable[m0w][i][7] = 2;
						break;
					case 11:
						// toUpperCase makes the match ignore case: 0 for cash, 1 for anything
						// else.
						ElementPanel.actionTable[m0w][i][7] = (short)(((ProductEntry) GameState.getReward(gaElapsedSlot+1)).category.toUpperCase().equals("CASH")?0:1);
						break;
					case 6:
						ElementPanel.actionTable[m0w][i][7] = (short)(((ProductEntry) GameState.getReward(gaElapsedSlot)).category.toUpperCase().equals("CASH")?0:1);
						break;
					}
					drawSpriteItem(g, m0w, m0h, m2w, actionCmds[i]);
				}
				break;	
			case 28:
				// Claim buttons are drawn only when their reward exists: 8 needs one, 13 needs
				// two.
				if((i != 13 || GameState.getRewardCount() >1) && ( i!= 8 ||  GameState.getRewardCount() > 0) )
				{
					drawSpriteLabel(g, m0w, m0h, m2w, actionCmds[i]);
				}
				break;
			case 24:
				// When no reward text is drawn, the element's own text is drawn with null.
				boolean bDisplayText = false; 
				
				switch(i)
				{
					case 5:

						if(GameState.getRewardCount()>0)
						{
							bDisplayText = true;
							
							drawTextItem(g, m0w, m0h, m2w, actionCmds[i],
									 (GameState.decodeValue(((ProductEntry) GameState.getReward(gaElapsedSlot)).productType)) + "");
						}
						
						break;
					case 7:
						
						if(GameState.getRewardCount()>0)
						{
							bDisplayText = true;

										String label = ((ProductEntry) GameState.getReward(gaElapsedSlot)).displayTitle;
										drawLabelWithOptions(g, m0w, m0h, m2w, actionCmds[i], label , true);
						}
						
						break;
					case 10:
						if(GameState.getRewardCount()>=2)
						{
							bDisplayText = true; 
							drawTextItem(g, m0w, m0h, m2w, actionCmds[i],
									 (GameState.decodeValue(((ProductEntry) GameState.getReward(gaElapsedSlot+1)).productType)) + "");
						}
						break;
					case 12:
						if(GameState.getRewardCount()>=2)
						{
							bDisplayText = true; 
							
									drawLabelWithOptions(g, m0w, m0h, m2w, actionCmds[i],
											 ((ProductEntry) GameState.getReward(gaElapsedSlot +1)).displayTitle  , true);
										
						}
						
						break;
					case 19:
						// The element's own text is drawn as well afterwards
						drawTextItem(g, m0w, m0h, m2w, actionCmds[i],
								(GameState.elapsedCount)+"");
						break;
				}
				
				if(!bDisplayText)
					drawTextItem(g, m0w, m0h, m2w, actionCmds[i],null);
				
				break;
			}
			
		}
	}
	
	/**
	 * Walks from the last element down and returns on the first hit. It has no popup filter. A
	 * button's column 7 sets its action: 2 answers yes and 3 answers no. Both reload the current
	 * slot and go to state 3, while other values only report the hit.
	 */
	static private boolean hitTestCommands(int m0w, int m0h, int m2w, short actionCmds[][], int nTouchType, boolean bTreatCommands)
	{
		boolean tbxn_result = false;
		
		if(actionCmds == null)
			return false;
				
		for(int i = actionCmds.length-1; i >= 0; i--)
		{			
			switch(actionCmds[i][0])
			{

			case 28:
				boolean bButtonTouchHandled = false;
				if(actionCmds[i] != null)
				{
					switch(actionCmds[i][7])
					{
					case 2:
						if(touchObjectAt(m0w, m0h, m2w, actionCmds[i], nTouchType, true))
						{
							bButtonTouchHandled = true;
							if(bTreatCommands)
							{
								GameState.answerYes = true;
								GameState.answerYesSaved = true;
								GameState.resetMenu();
								GameState.loadSlot(GameState.currentSlot);
								GameState.setState(3, true);
							}
						}
						break;
					case 3:
						if(touchObjectAt(m0w, m0h, m2w, actionCmds[i], nTouchType, true))
						{
							bButtonTouchHandled = true;
							if(bTreatCommands)
							{
								GameState.answerYes = false;
								GameState.answerYesSaved = false;
								GameState.resetMenu();
								GameState.loadSlot(GameState.currentSlot);
								GameState.setState(3, true);
							}
						}
						break;
					default:
						if(touchObjectAt(m0w, m0h, m2w, actionCmds[i], nTouchType, true))
						{
							bButtonTouchHandled = true;
						}
						break;					
					}
				}
				if(bButtonTouchHandled)
				{
					tbxn_result = true;
					
					return true;
				}
				
				break;
			case 24:
				if(touchObject(m0w, m0h, m2w, actionCmds[i], nTouchType))
				{
					tbxn_result = true;
					return true;
				}
				break;
			case 23:
				if(checkTouch(m0w, m0h, m2w, actionCmds[i], nTouchType))
				{
					tbxn_result = true;
					return true;
				}
				break;
			}

		}
		
		
		return tbxn_result;
	}

	/**
	 * Draws every element in array order, with no popup filter. Types 21 and 22 are not drawn
	 * here.
	 */
	static private void drawLayers(Graphics g, int m0w, int m0h, int m2w, short layoutElements[][])
	{		
		if(layoutElements == null)
			return;
 
		for(int i = 0; i < layoutElements.length; i++)
		{
			switch(layoutElements[i][0])
			{
			
			case 23:
				drawOutlineRect(g, m0w, m0h, m2w, layoutElements[i]);
				break;	
			case 27:
				drawSpriteItem(g, m0w, m0h, m2w, layoutElements[i]);
				break;	
			case 28:
				drawSpriteLabel(g, m0w, m0h, m2w, layoutElements[i]);
				break;
			case 24:
				drawTextItem(g, m0w, m0h, m2w, layoutElements[i], null);
                break;
			}
		}
	}

	/**
	 * Only toggles at rows 0 and 1 respond, scrolling back and forward. Other rows and types never
	 * count as a hit.
	 */
	static private boolean hitTestButtons(int m0w, int m0h, int m2w, short layoutElements[][], int nTouchType, boolean bTreatCommands)
	{
		boolean tbxn_result = false;
		
		if(layoutElements == null)
			return false;

		for(int i = layoutElements.length-1; i >= 0; i--)
		{
			switch(layoutElements[i][0])
			{
			case 27:
				switch(i)
				{
				case 0: 
					if(touchObjectAt(m0w, m0h, m2w, layoutElements[i], nTouchType, true))
					{
						if(bTreatCommands)
						{
							GameState.getScroller().scrollPrevious();
						}
						return true; 
					}
					break; 
				case 1: 
					if(touchObjectAt(m0w, m0h, m2w, layoutElements[i], nTouchType, true))
					{
						if(bTreatCommands)
						{
							GameState.getScroller().scrollNext();
						}
						return true; 
					}
					break; 
                }
			}
		}		
		return tbxn_result;
	}



    /**
     * Walks every row of as in order and draws the ones whose kind and condition allow it. i, j
     * and k are passed through to the draw helpers unchanged, except where a branch shifts one of
     * them. A null table draws nothing. Rows where isTabAt is true are skipped, and so are unknown
     * kinds.
     */
    private static void drawItems(Graphics graphics, int i, int j, int k, short[][] as) {
        if (as == null) {
            return;
        }
        // l is the index of the first visible list entry: listLength - listMarker, or 0 when there
        // is no marker (-1). A negative result is clamped to 0. For example, listLength 10 and
        // listMarker 4 give l = 6. Rows for the six visible slots read indexes l to l + 5, so the
        // slot arrays must be at least that long.
        int l = GameState.listMarker != -1 ? GameState.listLength - GameState.listMarker : 0;
        if (l < 0) {
            l = 0;
        }
        for (int i1 = 0; i1 < as.length; i1++) {
            if (!isTabAt(i1)) {
                switch (as[i1][0]) {
                    case 21: // '\025'
                        // Each kind keeps its condition in a different column: 11 for kind 21, 12
                        // for kinds 22 and 23, 14 for kinds 24 and 25, and 17 for kinds 27 and 28.
                        if (GameState.isConditionMet(as[i1][11])) {
                            drawHitBox(graphics, i, j, k, as[i1]);
                        }
                        break;

                    case 22: // '\026'
                        if (GameState.isConditionMet(as[i1][12])) {
                            drawPlainSprite(graphics, i, j, k, as[i1]);
                        }
                        break;

                    case 23: // '\027'
                        if (GameState.isConditionMet(as[i1][12])) {
                            drawOutlineRect(graphics, i, j, k, as[i1]);
                        }
                        break;

                    case 24: { // '\030'
                        // The condition word is split into a 12-bit id (low bits) and a 4-bit
                        // group (top nibble). A row is still drawn when its condition fails, as
                        // long as the id bits are zero and the group equals getConditionGroup().
                        // So 0x2000 with current group 0x2000 is drawn, but 0x2005 is not.
                        int i2 = as[i1][14] & ~0xf000;
                        int j2 = as[i1][14] & 0xf000;
                        if (!GameState.isConditionMet(as[i1][14]) && (i2 != 0 || j2 != GameState.getConditionGroup())) {
                            break;
                        }
                        // Column 13 holds the content id that selects what text this row shows.
                        short word0 = as[i1][13];
                        // 44 and 45 draw their text and then go on to the generic draw at the end
                        if (word0 == 44) {
                            // This writes -1 into column 11 of the shared row, not into a copy, so
                            // the value stays in the table after this frame.
                            as[i1][11] = -1;
                            // Price text: the formatted amount, a newline, then string 16386.
                            // Languages 12 and 10 replace the second line with a fixed word
                            // instead of the string-table entry.
                            String s = "" + GLLib.formatNumber(1400L, GameState.language) + '\n' + GameState.getString(16386);
                            if (GameState.language == 12) {
                                s = "" + GLLib.formatNumber(1400L, GameState.language) + '\n' + "monet";
                            }
                            if (GameState.language == 10) {
                                s = "" + GLLib.formatNumber(1400L, GameState.language) + '\n' + "\u043C\u043E\u043D\u0435\u0442";
                            }
                            drawTextItem(graphics, i, j, k, as[i1], "" + s);
                        }
                        if (word0 == 45) {
                            as[i1][11] = -1;
                            String s = "" + GLLib.formatNumber(8400L, GameState.language) + '\n' + GameState.getString(16386);
                            if (GameState.language == 12) {
                                s = "" + GLLib.formatNumber(8400L, GameState.language) + '\n' + "monet";
                            }
                            if (GameState.language == 10) {
                                s = "" + GLLib.formatNumber(8400L, GameState.language) + '\n' + "\u043C\u043E\u043D\u0435\u0442";
                            }
                            drawTextItem(graphics, i, j, k, as[i1], "" + s);
                        }
                        // Unlike 44 and 45, ids 4113 and 4114 stop after their own text and skip
                        // the generic draw.
                        if (word0 == 4113) {
                            as[i1][11] = -1;
                            String s2 = "" + GLLib.formatNumber(16800L, GameState.language) + '\n' + GameState.getString(16386);
                            if (GameState.language == 12) {
                                s2 = "" + GLLib.formatNumber(16800L, GameState.language) + '\n' + "monet";
                            }
                            if (GameState.language == 10) {
                                s2 = "" + GLLib.formatNumber(16800L, GameState.language) + '\n' + "\u043C\u043E\u043D\u0435\u0442";
                            }
                            drawTextItem(graphics, i, j, k, as[i1], "" + s2);
                            break;
                        }
                        if (word0 == 4114) {
                            as[i1][11] = -1;
                            String s3 = "" + GLLib.formatNumber(28000L, GameState.language) + '\n' + GameState.getString(16386);
                            if (GameState.language == 12) {
                                s3 = "" + GLLib.formatNumber(28000L, GameState.language) + '\n' + "monet";
                            }
                            if (GameState.language == 10) {
                                s3 = "" + GLLib.formatNumber(28000L, GameState.language) + '\n' + "\u043C\u043E\u043D\u0435\u0442";
                            }
                            drawTextItem(graphics, i, j, k, as[i1], "" + s3);
                            break;
                        }
                        // Ids 38, 39, 4101, 4102, 8198 and 8199 show visible slots l to l + 5, but
                        // only once listReady is set. A slot whose base value is 0 shows nothing.
                        // Otherwise the current value is drawn after two spaces.
                        if (word0 == 38 && GameState.listReady) {
                            as[i1][11] = -1;
                            int[] values = GameState.currentValues;
                            int offset = GameState.listOffset;
                            if (GameState.baseValues[l] != 0) {
                                drawTextItem(graphics, i, j, k, as[i1], "  " + GameState.currentValues[l]);
                            }
                            // The elapsed time is recorded only once: the flag is cleared right
                            // after. It is divided by 1000 first, so 65432 is recorded as 65. This
                            // runs whenever slot l is drawn with the list ready, even when its
                            // base value is 0.
                            if (GameState.timerPending) {
                                GameState.elapsedTime = GLLib.getCurrentTime() - GameState.timerStart;
                                GameState.trackEvent(108494, GameState.toStatValue(GameState.elapsedTime / 1000L));
                                GameState.timerPending = false;
                            }
                            break;
                        }
                        if (word0 == 39 && GameState.listReady) {
                            as[i1][11] = -1;
                            int[] values = GameState.currentValues;
                            int offset = GameState.listOffset;
                            if (GameState.baseValues[l + 1] != 0) {
                                drawTextItem(graphics, i, j, k, as[i1], "  " + GameState.currentValues[l + 1]);
                            }
                            break;
                        }
                        if (word0 == 4101 && GameState.listReady) {
                            as[i1][11] = -1;
                            int[] values = GameState.currentValues;
                            int offset = GameState.listOffset;
                            if (GameState.getDisplayMode() == 1) {
                                String label = GameState.secondaryLabel;
                            }
                            if (GameState.baseValues[l + 2] != 0) {
                                drawTextItem(graphics, i, j, k, as[i1], "  " + GameState.currentValues[l + 2]);
                            }
                            break;
                        }
                        if (word0 == 4102 && GameState.listReady) {
                            as[i1][11] = -1;
                            int[] values = GameState.currentValues;
                            int offset = GameState.listOffset;
                            if (GameState.baseValues[l + 3] != 0) {
                                drawTextItem(graphics, i, j, k, as[i1], "  " + GameState.currentValues[l + 3]);
                            }
                            break;
                        }
                        if (word0 == 8198 && GameState.listReady) {
                            as[i1][11] = -1;
                            int[] values = GameState.currentValues;
                            int offset = GameState.listOffset;
                            if (GameState.baseValues[l + 4] != 0) {
                                drawTextItem(graphics, i, j, k, as[i1], "  " + GameState.currentValues[l + 4]);
                            }
                            break;
                        }
                        if (word0 == 8199 && GameState.listReady) {
                            as[i1][11] = -1;
                            if (GameState.baseValues[l + 5] != 0) {
                                drawTextItem(graphics, i, j, k, as[i1], "  " + GameState.currentValues[l + 5]);
                            }
                            break;
                        }
                        // Ids 8224 to 8229 do not wait for listReady. A nonzero base value is
                        // drawn as text. A positive base value also gets a counter. A zero base
                        // value falls back to the current value after two spaces.
                        if (word0 == 8224) {
                            if (GameState.baseValues[l] != 0) {
                                String s7 = "" + GameState.baseValues[l];
                                drawTextItem(graphics, i, j, k, as[i1], s7);
                                if (GameState.baseValues[l] > 0) {
                                    drawCounter(graphics, GameState.baseValues[l], s7, as[i1], false);
                                }
                            } else {
                                drawTextItem(graphics, i, j, k, as[i1], "  " + GameState.currentValues[l]);
                            }
                            break;
                        }
                        if (word0 == 8225) {
                            if (GameState.baseValues[l + 1] != 0) {
                                String s8 = "" + GameState.baseValues[l + 1];
                                drawTextItem(graphics, i, j, k, as[i1], "" + s8);
                                if (GameState.baseValues[l + 1] > 0) {
                                    drawCounter(graphics, GameState.baseValues[l + 1], s8, as[i1], false);
                                }
                            } else {
                                drawTextItem(graphics, i, j, k, as[i1], "  " + GameState.currentValues[l + 1]);
                            }
                            break;
                        }
                        if (word0 == 8226) {
                            if (GameState.baseValues[l + 2] != 0) {
                                String s9 = "" + GameState.baseValues[l + 2];
                                drawTextItem(graphics, i, j, k, as[i1], "" + s9);
                                if (GameState.baseValues[l + 2] > 0) {
                                    drawCounter(graphics, GameState.baseValues[l + 2], s9, as[i1], false);
                                }
                            } else {
                                drawTextItem(graphics, i, j, k, as[i1], "  " + GameState.currentValues[l + 2]);
                            }
                            break;
                        }
                        if (word0 == 8227) {
                            if (GameState.baseValues[l + 3] != 0) {
                                String s10 = "" + GameState.baseValues[l + 3];
                                drawTextItem(graphics, i, j, k, as[i1], "" + s10);
                                if (GameState.baseValues[l + 3] > 0) {
                                    drawCounter(graphics, GameState.baseValues[l + 3], s10, as[i1], false);
                                }
                            } else {
                                drawTextItem(graphics, i, j, k, as[i1], "  " + GameState.currentValues[l + 3]);
                            }
                            break;
                        }
                        if (word0 == 8228) {
                            if (GameState.baseValues[l + 4] != 0) {
                                String s11 = "" + GameState.baseValues[l + 4];
                                drawTextItem(graphics, i, j, k, as[i1], "" + s11);
                                if (GameState.baseValues[l + 4] > 0) {
                                    drawCounter(graphics, GameState.baseValues[l + 4], s11, as[i1], false);
                                }
                            } else {
                                drawTextItem(graphics, i, j, k, as[i1], "  " + GameState.currentValues[l + 4]);
                            }
                            break;
                        }
                        if (word0 == 8229) {
                            if (GameState.baseValues[l + 5] != 0) {
                                String s12 = "" + GameState.baseValues[l + 5];
                                drawTextItem(graphics, i, j, k, as[i1], "" + s12);
                                if (GameState.baseValues[l + 5] > 0) {
                                    drawCounter(graphics, GameState.baseValues[l + 5], s12, as[i1], false);
                                }
                            } else {
                                drawTextItem(graphics, i, j, k, as[i1], "  " + GameState.currentValues[l + 5]);
                            }
                            break;
                        }
                        // Ids 46, 47, 4115 and 4116 show getAmount of 4, 6, 11 and 12 followed by
                        // string 16385. Languages 12 and 10 use a fixed word instead.
                        if (word0 == 46) {
                            as[i1][11] = -1;
                            String s = "" + GameState.getAmount(4) + " " + GameState.getString(16385);
                            if (GameState.language == 12) {
                                s = "" + GameState.getAmount(4) + " got\u00f3wki";
                            }
                            if (GameState.language == 10) {
                                s = "" + GameState.getAmount(4) + " \u0431\u0430\u043D\u043A\u043D\u043E\u0442";
                            }
                            drawTextItem(graphics, i, j, k, as[i1], "" + s);
                            break;
                        }
                        if (word0 == 47) {
                            as[i1][11] = -1;
                            String s = "" + GameState.getAmount(6) + " " + GameState.getString(16385);
                            if (GameState.language == 12) {
                                s = "" + GameState.getAmount(6) + " got\u00f3wki";
                            }
                            if (GameState.language == 10) {
                                s = "" + GameState.getAmount(6) + " \u0431\u0430\u043D\u043A\u043D\u043E\u0442";
                            }
                            drawTextItem(graphics, i, j, k, as[i1], "" + s);
                            break;
                        }
                        if (word0 == 4115) {
                            as[i1][11] = -1;
                            String s2 = "" + GameState.getAmount(11) + " " + GameState.getString(16385);
                            if (GameState.language == 12) {
                                s2 = "" + GameState.getAmount(11) + " got\u00f3wki";
                            }
                            if (GameState.language == 10) {
                                s2 = "" + GameState.getAmount(11) + " \u0431\u0430\u043D\u043A\u043D\u043E\u0442";
                            }
                            drawTextItem(graphics, i, j, k, as[i1], "" + s2);
                            break;
                        }
                        if (word0 == 4116) {
                            as[i1][11] = -1;
                            String s5 = "" + GameState.getAmount(12) + " " + GameState.getString(16385);
                            if (GameState.language == 12) {
                                s5 = "" + GameState.getAmount(12) + " got\u00f3wki";
                            }
                            if (GameState.language == 10) {
                                s5 = "" + GameState.getAmount(12) + " \u0431\u0430\u043D\u043A\u043D\u043E\u0442";
                            }
                            drawTextItem(graphics, i, j, k, as[i1], "" + s5);
                            break;
                        }
                        // The title at slot l + n decides whether a name is shown. The name itself
                        // is read at listOffset + l + n, so slotNames must cover the offset range.
                        // Only ids 36 and 37 wait for listReady; 4103 to 4104 and 8200 to 8201
                        // read the arrays at once.
                        if (word0 == 36) {
                            if (GameState.listReady) {
                                String s13 = GameState.slotTitles[l] != null && !GameState.slotTitles[l].equals("")
                                        ? GameState.slotNames[GameState.listOffset + l] : "";
                                drawTextItem(graphics, i, j, k, as[i1], s13);
                            }
                            break;
                        }
                        if (word0 == 37) {
                            if (GameState.listReady) {
                                String s14 = GameState.slotTitles[l + 1] != null && !GameState.slotTitles[l + 1].equals("")
                                        ? GameState.slotNames[l + 1 + GameState.listOffset] : "";
                                drawTextItem(graphics, i, j, k, as[i1], s14);
                            }
                            break;
                        }
                        if (word0 == 4103) {
                            String s15 = GameState.slotTitles[l + 2] != null && !GameState.slotTitles[l + 2].equals("")
                                    ? GameState.slotNames[l + 2 + GameState.listOffset] : "";
                            drawTextItem(graphics, i, j, k, as[i1], s15);
                            break;
                        }
                        if (word0 == 4104) {
                            String s16 = GameState.slotTitles[l + 3] != null && !GameState.slotTitles[l + 3].equals("")
                                    ? GameState.slotNames[l + 3 + GameState.listOffset] : "";
                            drawTextItem(graphics, i, j, k, as[i1], s16);
                            break;
                        }
                        if (word0 == 8200) {
                            String s17 = GameState.slotTitles[l + 4] != null && !GameState.slotTitles[l + 4].equals("")
                                    ? GameState.slotNames[l + 4 + GameState.listOffset] : "";
                            drawTextItem(graphics, i, j, k, as[i1], s17);
                            break;
                        }
                        if (word0 == 8201) {
                            String s18 = GameState.slotTitles[l + 5] != null && !GameState.slotTitles[l + 5].equals("")
                                    ? GameState.slotNames[l + 5 + GameState.listOffset] : "";
                            drawTextItem(graphics, i, j, k, as[i1], s18);
                            break;
                        }
                        if (word0 == 34) {
                            drawTextItem(graphics, i, j, k, as[i1], GLLib.formatNumber(GameState.currentAmount, GameState.language));
                            break;
                        }
                        // One " + name" is appended per item of the selected slot. For example,
                        // two items give " + A + B". No selected slot (-1), or no item array,
                        // leaves the list empty. String 16431 receives the amount and this list as
                        // its two parameters.
                        if (word0 == 31) {
                            String s19 = "";
                            int i3 = GameState.getSelectedSlot();
                            if (i3 != -1 && GameState.slotItems != null && GameState.slotItems[i3] != null) {
                                for (int k1 = 0; k1 < GameState.slotItems[i3].length; k1++) {
                                    s19 = s19 + " + " + getItemName(GameState.lookupId(GameState.slotItems[i3][k1]));
                                }
                            }
                            drawTextItem(graphics, i, j, k, as[i1], GLLib.replaceParams(GameState.getString(16431), new String[]{
                                GLLib.formatNumber(GameState.currentAmount, GameState.language), s19
                            }));
                            break;
                        }
                        if (word0 == 8209) {
                            int j3 = GameState.getSelectedSlot();
                            if (j3 != -1 && GameState.slotItems != null && GameState.slotItems[j3] != null) {
                                // Passing null as the text makes drawTextItem work from the row's
                                // own data.
                                drawTextItem(graphics, i, j, k, as[i1], null);
                            }
                            break;
                        }
                        // Ids 10 to 19 draw the single digit word0 - 10, so 13 draws "3".
                        if (word0 >= 10 && word0 <= 19) {
                            drawTextItem(graphics, i, j, k, as[i1], "" + (word0 - 10));
                            break;
                        }
                        // Ids 26 to 30 draw option texts 0 to 4.
                        if (word0 >= 26 && word0 <= 30) {
                            drawTextItem(graphics, i, j, k, as[i1], GameState.getOptionText(word0 - 26));
                            break;
                        }
                        // The letter drawn is word0 - 69 counted from 'A', so 69 draws "A" and 94
                        // draws "Z". The character comments on the cases show the id's own
                        // character value, not the letter that is drawn.
                        if (word0 >= 69 && word0 <= 94) {
                            String s20 = "";
                            switch (word0) {
                                case 69: // 'E'
                                    s20 = "A";
                                    break;

                                case 70: // 'F'
                                    s20 = "B";
                                    break;

                                case 71: // 'G'
                                    s20 = "C";
                                    break;

                                case 72: // 'H'
                                    s20 = "D";
                                    break;

                                case 73: // 'I'
                                    s20 = "E";
                                    break;

                                case 74: // 'J'
                                    s20 = "F";
                                    break;

                                case 75: // 'K'
                                    s20 = "G";
                                    break;

                                case 76: // 'L'
                                    s20 = "H";
                                    break;

                                case 77: // 'M'
                                    s20 = "I";
                                    break;

                                case 78: // 'N'
                                    s20 = "J";
                                    break;

                                case 79: // 'O'
                                    s20 = "K";
                                    break;

                                case 80: // 'P'
                                    s20 = "L";
                                    break;

                                case 81: // 'Q'
                                    s20 = "M";
                                    break;

                                case 82: // 'R'
                                    s20 = "N";
                                    break;

                                case 83: // 'S'
                                    s20 = "O";
                                    break;

                                case 84: // 'T'
                                    s20 = "P";
                                    break;

                                case 85: // 'U'
                                    s20 = "Q";
                                    break;

                                case 86: // 'V'
                                    s20 = "R";
                                    break;

                                case 87: // 'W'
                                    s20 = "S";
                                    break;

                                case 88: // 'X'
                                    s20 = "T";
                                    break;

                                case 89: // 'Y'
                                    s20 = "U";
                                    break;

                                case 90: // 'Z'
                                    s20 = "V";
                                    break;

                                case 91: // '['
                                    s20 = "W";
                                    break;

                                case 92: // '\\'
                                    s20 = "X";
                                    break;

                                case 93: // ']'
                                    s20 = "Y";
                                    break;

                                case 94: // '^'
                                    s20 = "Z";
                                    break;

                                default:
                                    break;
                            }
                            drawTextItem(graphics, i, j, k, as[i1], s20);
                            break;
                        }
                        // resultCode is mapped to a string id. 30 and 40 share one message. Any
                        // code not listed falls back to the same message as -1.
                        if (word0 == 40) {
                            int l3;
                            switch (GameState.resultCode) {
                                case 30: // '\036'
                                case 40: // '('
                                    l3 = 16424;
                                    break;

                                case 7: // '\007'
                                    l3 = 16422;
                                    break;

                                case 8: // '\b'
                                    l3 = 16423;
                                    break;

                                case -14:
                                    l3 = 13523;
                                    break;

                                case -10:
                                    l3 = 13501;
                                    break;

                                case -9:
                                    l3 = 13500;
                                    break;

                                case -7:
                                    l3 = 13499;
                                    break;

                                case -6:
                                    l3 = 13498;
                                    break;

                                case -5:
                                    l3 = 13497;
                                    break;

                                case -4:
                                    l3 = 13496;
                                    break;

                                case -2:
                                    l3 = 13495;
                                    break;

                                case -1:
                                    l3 = 13494;
                                    break;

                                case -99999:
                                    l3 = 16425;
                                    break;

                                default:
                                    l3 = 13494;
                                    break;
                            }
                            drawTextItem(graphics, i, j, k, as[i1], GameState.getString(l3));
                            break;
                        }
                        if (word0 == 43) {
                            if (GameState.currentAmount > 0) {
                                int amount = GameState.currentAmount;
                            }
                            String s21;
                            // Display mode 1 shows only the primary label, or the secondary label
                            // when the primary is null. Other modes join the two as
                            // "primary/secondary". The extra label is passed as a second format
                            // parameter only when it is present.
                            if (GameState.getDisplayMode() == 1) {
                                s21 = GameState.primaryLabel;
                                if (s21 == null) {
                                    s21 = GameState.secondaryLabel;
                                }
                            } else {
                                String s22 = GameState.primaryLabel;
                                s21 = s22 + "/" + GameState.secondaryLabel;
                            }
                            String s23 = GameState.extraLabel;
                            if (s23 != null) {
                                GameState state = GloftLBCR.gameState;
                                drawTextItem(graphics, i, j, k, as[i1], GLLib.replaceParams(GameState.getLabelFormat(), new String[]{s21, s23}));
                            } else {
                                GameState state = GloftLBCR.gameState;
                                drawTextItem(graphics, i, j, k, as[i1], GLLib.replaceParams(GameState.getLabelFormat(), new String[]{s21}));
                            }
                            break;
                        }
                        if (word0 >= 50 && word0 <= 53) {
                            if ((new Object[0]).length > word0 - 50) {
                                boolean selected = GameState.firstSelection == word0 - 50;
                                short savedF2 = as[i1][8];
                                if (selected) {
                                    as[i1][8] = 3;
                                }
                                drawTextItem(graphics, i, j, k, as[i1], (selected ? ">> " : "") + (String) null);
                                if (selected) {
                                    as[i1][8] = savedF2;
                                }
                            }
                            break;
                        }
                        if (word0 >= 54 && word0 <= 57) {
                            if ((new Object[0]).length > word0 - 54) {
                                boolean selected2 = GameState.secondSelection == word0 - 54;
                                short savedF3 = as[i1][8];
                                if (selected2) {
                                    as[i1][8] = 3;
                                }
                                drawTextItem(graphics, i, j, k, as[i1], (selected2 ? ">> " : "") + (String) null);
                                if (selected2) {
                                    as[i1][8] = savedF3;
                                }
                            }
                            break;
                        }
                        // Change of the current value against the base value, in percent
                        if (word0 == 8256 || word0 == 8257 || word0 == 8258 || word0 == 8259 || word0 == 8260 || word0 == 8261) {
                            int statIdx = word0 - 8256;
                            if (GameState.baseValues[l + statIdx] > 0) {
                                String delta;
                                // Language 17 puts "%" before a localized number and adds "+"
                                // after it when positive. Language 11 uses "%25", or "- %25" when
                                // negative, and prefixes "+" when positive, giving "+%25". Every
                                // other language gives "25%" with "+" prefixed when positive.
                                if (GameState.language == 17) {
                                    delta = "%" + GameState.formatNumber(GameState.currentValues[l + statIdx] * 100 / GameState.baseValues[l + statIdx] - 100);
                                    if (GameState.currentValues[l + statIdx] * 100 / GameState.baseValues[l + statIdx] - 100 > 0) {
                                        delta += "+";
                                    }
                                } else {
                                    if (GameState.language == 11) {
                                        int pctRatio = GameState.currentValues[l + statIdx] * 100 / GameState.baseValues[l + statIdx] - 100;
                                        if (pctRatio < 0) {
                                            delta = "- %" + GLLib.abs(pctRatio);
                                        } else {
                                            delta = "%" + pctRatio;
                                        }
                                    } else {
                                        delta = (GameState.currentValues[l + statIdx] * 100 / GameState.baseValues[l + statIdx] - 100) + "%";
                                    }
                                    if (GameState.currentValues[l + statIdx] * 100 / GameState.baseValues[l + statIdx] - 100 > 0) {
                                        delta = "+" + delta;
                                    }
                                }
                                drawTextItem(graphics, i, j, k, as[i1], delta);
                                // Clearing autoSave hides any later 4143 control row in this pass,
                                // since that row needs autoSave to be true. Nothing in this method
                                // sets it back to true.
                                autoSave = false;
                            }
                            break;
                        }
                        // A slot with a title shows the title followed by an aligned counter.
                        // Without a title, it shows the name shifted by 15 in k and no counter.
                        if (word0 == 8240 || word0 == 8241 || word0 == 8242 || word0 == 8243 || word0 == 8244 || word0 == 8245) {
                            int finBase = word0 - 8240;
                            String finLabel;
                            boolean hasFin = GameState.slotTitles[l + finBase] != null && !GameState.slotTitles[l + finBase].equals("");
                            if (hasFin) {
                                finLabel = GameState.slotTitles[l + finBase];
                            } else {
                                finLabel = GameState.slotNames[l + finBase];
                            }
                            drawTextItem(graphics, i, j, (hasFin ? k : k - 15), as[i1], finLabel);
                            if (hasFin) {
                                drawCounterAligned(graphics, 0, (hasFin ? GameState.slotTitles[l + finBase] : GameState.slotNames[l + finBase]), as[i1], false, 22);
                            }
                            break;
                        }
                        // Drawn only when the slot has an item array. Like the percent rows, this
                        // clears autoSave.
                        if (word0 == 8202 || word0 == 8203 || word0 == 8204 || word0 == 8205 || word0 == 8206 || word0 == 8207) {
                            int k2 = word0 - 8202;
                            if (GameState.slotItems != null && GameState.slotItems[l + k2] != null) {
                                drawTextItem(graphics, i, j, k, as[i1], null);
                                autoSave = false;
                            }
                            break;
                        }
                        // When screenMode is not 1, ids 8210 and 8211 do not stop here. They go on
                        // to the generic draw at the end. The same applies to id 60 outside mode 4
                        // or with the feature off.
                        if (word0 == 8210 && 1 == GameState.screenMode) {
                            if (GameState.isAltLayout()) {
                                drawTextItem(graphics, i, j, k, as[i1], GameState.detailText);
                            }
                            break;
                        }
                        if (word0 == 8211 && 1 == GameState.screenMode) {
                            if (GameState.noteText != null && !GameState.noteText.equals("")) {
                                drawTextItem(graphics, i, j, k, as[i1], GameState.noteText);
                            }
                            break;
                        }
                        if (word0 == 60 && GameState.screenMode == 4 && GameState.isFeatureEnabled()) {
                            drawTextItem(graphics, i, j, k, as[i1], GameState.getString(16439));
                            break;
                        }
                        // The discount index is word0 + l - 61 + 1. For example, 61 with l = 0
                        // asks for index 1, and 65 with l = 2 asks for index 7. Nothing is drawn
                        // in alt mode or when buildDiscountText returns null.
                        if (word0 == 61 || word0 == 62 || word0 == 63 || word0 == 64 || word0 == 65) {
                            if (!GameState.isAltLayout() && buildDiscountText((word0 + l) - 61 + 1) != null) {
                                String s24 = buildDiscountText((word0 + l) - 61 + 1);
                                drawTextItem(graphics, i, j, k, as[i1], s24);
                            }
                            break;
                        }
                        // Id 4118 is never drawn as text.
                        if (word0 == 4118) {
                            break;
                        }
                        // Shows slotPercents directly, using the same per-language formatting as
                        // the percent-change rows. Only slots with a non-empty title are shown,
                        // and each one drawn clears autoSave.
                        if (word0 == 4144 || word0 == 4145 || word0 == 4146 || word0 == 4147 || word0 == 4148 || word0 == 4149) {
                            int l1 = word0 - 4144;
                            if (GameState.slotTitles[l1 + l] != null && !GameState.slotTitles[l1 + l].equals("")) {
                                String s25 = "";
                                if (GameState.language == 17) {
                                    s25 = "%" + GameState.formatNumber(GameState.slotPercents[l1 + l]);
                                } else if (GameState.language == 11) {
                                    int pct = GameState.slotPercents[l1 + l];
                                    if (pct < 0) {
                                        s25 = "- %" + GLLib.abs(pct);
                                    } else {
                                        s25 = "%" + pct;
                                    }
                                } else {
                                    s25 = GameState.slotPercents[l1 + l] + "%";
                                }
                                drawTextItem(graphics, i, j, k, as[i1], s25);
                                autoSave = false;
                            }
                            break;
                        }
                        if (word0 == 4150 || word0 == 4151 || word0 == 4152 || word0 == 4153 || word0 == 4154 || word0 == 4155) {
                            int slot = word0 - 4150;
                            if (GameState.slotTitles[slot + l] != null && !GameState.slotTitles[slot + l].equals("")) {
                                drawTextItem(graphics, i, j, k, as[i1], null);
                            }
                            break;
                        }
                        if (word0 == 8262 || word0 == 8263 || word0 == 8264 || word0 == 8265 || word0 == 8266 || word0 == 8267) {
                            int statSlot = word0 - 8262;
                            if (GameState.baseValues[statSlot + l] > 0) {
                                drawTextItem(graphics, i, j, k, as[i1], null);
                            }
                            break;
                        }
                        // Id 4160 is hidden in screen modes 2 and 7. Id 4161 is shown only in
                        // those modes. Both are drawn 33 lower in k. Screen mode 11 hides every
                        // row that reaches this point.
                        if (word0 == 4160 && (GameState.screenMode == 2 || GameState.screenMode == 7)) {
                            break;
                        }
                        if (word0 == 4161 && (GameState.screenMode != 2 && GameState.screenMode != 7)) {
                            break;
                        }
                        if (GameState.screenMode == 11) {
                            break;
                        }
                        TextStyle txtStyle = GameState.textStyle;
                        if (word0 == 4161 || word0 == 4160) {
                            drawTextItem(graphics, i, j, k - 33, as[i1], null);
                        } else {
                            drawTextItem(graphics, i, j, k, as[i1], null);

                        }
                        break;
                    }

                    // Counter rows skip the group fallback: a failed condition always hides them.
                    // They are also hidden in screen mode 11.
                    case 25: // '\031'
                        if (!GameState.isConditionMet(as[i1][14]) || GameState.screenMode == 11) {
                            break;
                        }
                        short word0 = as[i1][13];
                        if (word0 == 33) {
                            int j1 = GameState.getCounterValue(GameState.firstCounter);
                            // The first counter is capped at 7 digits (9999999) and the second,
                            // below, at 6 digits (999999).
                            if (j1 > 9999999) {
                                j1 = 9999999;
                            }
                            TextStyle txtStyle1 = GameState.textStyle;
                            drawTextItem(graphics, i, j, k, as[i1], "" + GLLib.formatNumber(j1, GameState.language));
                            break;
                        }
                        if (word0 == 32) {
                            int k1 = GameState.getCounterValue(GameState.secondCounter);
                            if (k1 > 999999) {
                                k1 = 999999;
                            }
                            drawTextItem(graphics, i, j, k, as[i1], "" + GLLib.formatNumber(k1, GameState.language));
                        }
                        break;

                    case 27: { // '\033'
                        // Control rows keep their id in column 16. Id 4142 is hidden once
                        // listOffset >= listLength - 3; for example, listLength 10 hides it from
                        // offset 7 on. Id 4117 is never drawn. Id 4141 is hidden at offset 0.
                        if (as[i1][16] == 4142 && GameState.listOffset >= GameState.listLength - 3) {
                            break;
                        }
                        TextStyle txtStyle = GameState.textStyle;
                        if (as[i1][16] != 4117 && (as[i1][16] != 4141 || GameState.listOffset != 0)) {
                            // Id 8210 needs screen mode 1 and alt mode. Id 8213 needs alt mode. Id
                            // 8211 is hidden while noteText is null.
                            if (as[i1][16] == 8210
                                    ? 1 != GameState.screenMode || !GameState.isAltLayout()
                                    : as[i1][16] == 8213 ? !GameState.isAltLayout() : as[i1][16] == 8211 && GameState.noteText == null) {
                                break;
                            }
                            // Id 1 is hidden in screen modes 3, 6, 7 and 8.
                            if (as[i1][16] == 1
                                    && (GameState.screenMode == 3
                                    || GameState.screenMode == 6
                                    || GameState.screenMode == 7
                                    || GameState.screenMode == 8)) {
                                break;
                            }
                            if (as[i1][16] == 4117) {
                                if (GameState.screenMode == 11 || GameState.screenMode == 14 || GameState.screenMode == 3) {
                                    as[i1][12] = 0;
                                    as[i1][13] = 3;
                                    dialogOpen = true;
                                } else {
                                    as[i1][12] = 2;
                                    as[i1][13] = 4;
                                }
                            }
                            if (as[i1][16] == 61
                                    || as[i1][16] == 62
                                    || as[i1][16] == 63
                                    || as[i1][16] == 64
                                    || as[i1][16] == 65) {
                                // In screen mode 1, ids 61 to 65 follow the same visibility rule
                                // as their text rows. They are hidden in alt mode or when they
                                // have no discount text.
                                if (GameState.screenMode == 1
                                        && (GameState.isAltLayout() || buildDiscountText((as[i1][16] + l) - 61 + 1) == null)) {
                                    break;
                                }
                            }
                            // Same id/group test as the text rows, but read from column 17.
                            int i2 = as[i1][17] & ~0xf000;
                            int j2 = as[i1][17] & 0xf000;
                            if (!GameState.isConditionMet(as[i1][17]) && (i2 != 0 || j2 != GameState.getConditionGroup())) {
                                break;
                            }
                            if ((as[i1][16] == 4141 || as[i1][16] == 4142) && GameState.screenMode != 1) {
                                break;
                            }
                            if (as[i1][16] == 4143) {
                                // Id 4143 is shown only in mode 1, while autoSave is still true,
                                // and with exactly 6 list entries. It then sets action code 14 in
                                // column 7 of the matching actionTable row. actionTable[i] must
                                // therefore have a row for every index of as.
                                if (GameState.screenMode != 1 || autoSave == false || GameState.listLength != 6) {
                                    break;
                                }
                                actionTable[i][i1][7] = 14;
                            } else if (as[i1][16] == 8256
                                    || as[i1][16] == 8257
                                    || as[i1][16] == 8258
                                    || as[i1][16] == 8259
                                    || as[i1][16] == 8260
                                    || as[i1][16] == 8261) {
                                // Ids 8256 to 8261 are shown only in mode 1, and only for a slot
                                // whose base value is positive.
                                if (GameState.screenMode != 1) {
                                    break;
                                }
                                int k2 = as[i1][16] - 8256;
                                if (GameState.baseValues[k2 + l] <= 0) {
                                    break;
                                }
                            } else if (as[i1][16] == 4144
                                    || as[i1][16] == 4145
                                    || as[i1][16] == 4146
                                    || as[i1][16] == 4147
                                    || as[i1][16] == 4148
                                    || as[i1][16] == 4149) {
                                if (GameState.screenMode != 1) {
                                    break;
                                }
                                int slot = as[i1][16] - 4144;
                                if (GameState.slotTitles[slot + l] == null || GameState.slotTitles[slot + l].equals("")) {
                                    break;
                                }
                            } else if (as[i1][16] == 12288
                                    || as[i1][16] == 12289
                                    || as[i1][16] == 12290
                                    || as[i1][16] == 12291
                                    || as[i1][16] == 12292
                                    || as[i1][16] == 12293) {
                                // Slot types 1 to 6 and their paired values 9010 to 9020 (in steps
                                // of 2) set action codes 4, 8, 9, 10, 11 and 12. Any other type
                                // leaves column 7 as it was.
                                int j4 = (as[i1][16] + l) - 12288;
                                switch (GameState.slotTypes[j4]) {
                                    case 1: // '\001'
                                    case 9010:
                                        actionTable[i][i1][7] = 4;
                                        break;
                                    case 2: // '\002'
                                    case 9012:
                                        actionTable[i][i1][7] = 8;
                                        break;
                                    case 3: // '\003'
                                    case 9014:
                                        actionTable[i][i1][7] = 9;
                                        break;
                                    case 4: // '\004'
                                    case 9016:
                                        actionTable[i][i1][7] = 10;
                                        break;
                                    case 5: // '\005'
                                    case 9018:
                                        actionTable[i][i1][7] = 11;
                                        break;
                                    case 6: // '\006'
                                    case 9020:
                                        actionTable[i][i1][7] = 12;
                                        break;
                                    default:
                                        break;
                                }
                            }
                            // In mode 6 with an item list, the control is moved back 60 per item
                            // from j. Each icon then advances by its frame width plus 20. For
                            // example, 3 items with j = 400 start the control at 220, and the
                            // first icon, 40 wide, is placed at column 1 + 280.
                            if (as[i1][16] == 8208 && GameState.screenMode == 6) {
                                GameState state = GloftLBCR.gameState;
                                if (GameState.getItemList() != null) {
                                    GameState state1 = GloftLBCR.gameState;
                                    String[] as1 = GameState.getItemList();
                                    int i3 = j;
                                    for (int k4 = 0; k4 < as1.length; k4++) {
                                        i3 -= 60;
                                    }

                                    drawSpriteItem(graphics, i, i3, k, as[i1]);
                                    for (int k4 = 0; k4 < as1.length; k4++) {

                                        int l4 = 53;
                                        // Icon sprites start at cell 53, offset by the item's
                                        // index.
                                        l4 += itemIndex(GameState.lookupId(as1[k4]));
                                        // A missing cell array or frame source returns from the
                                        // whole method, so later rows are not drawn this frame.
                                        if (cells[l4] == null) {
                                            GLLib.debugLog("GUI sprite1 null draw_spriteid " + l4);
                                            return;
                                        }
                                        if (cells[l4][0] == null) {
                                            GLLib.debugLog("GUI sprite2 null draw_spriteid " + l4);
                                            // An empty cell 0 is loaded on demand before it is
                                            // read again on the next line.
                                            getCachedSprite(l4, 1);
                                        }
                                        SpriteFrame sprite = cells[l4][0].getFrameSource();
                                        if (sprite == null) {
                                            GLLib.debugLog("GUI sprite3 null draw_spriteid " + l4);
                                            return;
                                        }

                                        // Column 7 holds the frame index. The icon is centred
                                        // vertically by adding half its frame height.
                                        short word2 = as[i1][7];
                                        int i5 = sprite.getFrameWidth(word2);
                                        i3 += i5 + 20;

                                        int drawRX = as[i1][1] + i3;
                                        int drawRY = as[i1][2] + k + (sprite.getFrameHeight(word2) >> 1);
                                        sprite.paintFrame(graphics, word2, drawRX, drawRY, 0);

                                    }

                                    break;
                                }
                                drawSpriteItem(graphics, i, j, k, as[i1]);
                                break;
                            }
                            if (as[i1][16] == 8202
                                    || as[i1][16] == 8203
                                    || as[i1][16] == 8204
                                    || as[i1][16] == 8205
                                    || as[i1][16] == 8206
                                    || as[i1][16] == 8207) {
                                int l2 = as[i1][16] - 8202;
                                // Slot-item controls are drawn only when the item array exists and
                                // holds an entry for this slot.
                                if (GameState.slotItems != null && GameState.slotItems[l2 + l] != null) {
                                    drawSpriteItem(graphics, i, j, k, as[i1]);
                                }
                                break;
                            }
                            TextStyle txtStyle1 = GameState.textStyle;
                            if (i1 == 3) {
                                drawSpriteItem(graphics, i, j, k, as[i1]);
                                break;
                            }
                            drawSpriteItem(graphics, i, j, k, as[i1]);
                            break;
                        }
                        break;
                    }

                    case 28: // '\034'
                        // Ids 4097 and 4098 are never drawn as buttons.
                        if (as[i1][16] == 4097 || as[i1][16] == 4098) {
                            break;
                        }
                        // Id 41 is hidden, with column 10 set to 0, when config value 0 is set to
                        // anything but the two 2d names. Every other row gets column 10 set to 1
                        // before its checks.
                        if (as[i1][16] == 41 && GameState.getPurchaseType() != null && !GameState.getPurchaseType().equals("sms_2d") && !GameState.getPurchaseType().equals("http_2d")) {
                            as[i1][10] = 0;
                            break;
                        }
                        as[i1][10] = 1;
                        // Id 67 adjusts columns 7, 10 and 14 in the table itself, from l and
                        // activeEntry. With l = 0 and no active entry it is hidden. With l > 0 and
                        // an active entry the columns are left as they were.
                        if (as[i1][16] == 67) {
                            if (l == 0 && GameState.activeEntry == -1) {
                                as[i1][10] = 0;
                                break;
                            }
                            if (l == 0 && GameState.activeEntry != -1) {
                                as[i1][7] = 21;
                                as[i1][10] = 0;
                                as[i1][14] = 0;
                            } else if (l > 0 && GameState.activeEntry == -1) {
                                as[i1][7] = 2;
                                as[i1][10] = 1;
                                as[i1][14] = 2;
                            }
                        }
                        // In screen mode 4, ids 8 and 9 are hidden while the feature is on, and id
                        // 58 while it is off.
                        if (GameState.screenMode == 4
                                && (as[i1][16] == 9 || as[i1][16] == 8)
                                && GameState.isFeatureEnabled()
                                || GameState.screenMode == 4
                                && as[i1][16] == 58
                                && !GameState.isFeatureEnabled()) {
                            break;
                        }
                        int i2 = as[i1][17] & ~0xf000;
                        int j2 = as[i1][17] & 0xf000;

                        if (!GameState.isConditionMet(as[i1][17]) && (i2 != 0 || j2 != GameState.getConditionGroup())) {
                            break;
                        }
                        // With one of the two 2d names, id 41 shows the stored "Cash" entry and
                        // draws nothing when that entry is null or empty. At l = 0 with no active
                        // entry it moves down by half the width of frame 2 of the sprite in column
                        // 5.
                        if (as[i1][16] == 41 && (GameState.getPurchaseType().equals("sms_2d") || GameState.getPurchaseType().equals("http_2d"))) {
                            String s = GameState.readEntry(0, "Cash", "", 0);
                            if (s == null || s == "") {
                                break;
                            }
                            int rankY = j;
                            if (l == 0 && GameState.activeEntry == -1) {
                                rankY += cells[as[i1][5]][0].getFrameSource().getFrameWidth(2) / 2;
                            }
                            drawSpriteNamed(graphics, i, rankY, k, as[i1], -1, -1, -1, GameState.toDisplayText(s));
                            break;
                        }
                        if (as[i1][16] == 8212) {
                            // Id 8212 shows the pending count, substituted into string 16440, only
                            // while the count is above zero.
                            if (GameState.pendingCount > 0) {
                                drawSpriteNamed(graphics, i, j, k, as[i1], -1, -1, -1, GLLib.replaceParam(GameState.getString(16440), String.valueOf(GameState.pendingCount)));
                            }
                        } else {
                            boolean isMpHeader = as[i1][16] == 67;
                            boolean hideIconText = isMpHeader && (GameState.getPurchaseType().equals("sms_2d") || GameState.getPurchaseType().equals("http_2d"));
                            int btnX = i;
                            int btnY = j;
                            int btnZ = k;
                            // Id 67 without the 2d names moves up by half the width of frame 2 of
                            // its sprite, mirroring the downward shift used for id 41.
                            if (isMpHeader && !hideIconText) {
                                btnY -= cells[as[i1][5]][0].getFrameSource().getFrameWidth(2) / 2;
                            }
                            if (hideIconText) {
                                drawSpriteLabel(graphics, btnX, btnY, btnZ, as[i1]);
                            } else {
                                drawSpriteLabel(graphics, btnX, btnY, btnZ, as[i1]);
                            }
                        }
                        break;

                    default:
                        break;
                }
            }
        }
    }

    private static int listMode;
    private static int listStep;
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
    private static boolean handleAudioOptionsTouch(int xOffset, int yOffset, int bias, short[][] baseList, int arrayIndex, boolean outputFlag) {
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
                                        GameState.playSound(35, 1);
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
                                    GameState.musicOn = (GameState.musicVolume = getSliderPercent(element, GameState.musicVolume)) > 0;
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
                                    GameState.soundOn = (GameState.soundVolume = getSliderPercent(element, GameState.soundVolume)) > 0;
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

                                    GameState.setState(21, true);
                                    GameState.stopSounds(0);
                                    GameState.playSound(16, 1);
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
    private static void paintSpriteLayer(Graphics graphics, int xOffset, int yOffset, int bias, short[][] baseList) {
        if (baseList != null) {
            for (int iterator = 0; iterator < baseList.length; iterator++) {
                int type = baseList[iterator][0];
                switch (type) {
                    case 27:
                        drawSpriteItem(graphics, xOffset, yOffset, bias, baseList[iterator]);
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
                                            GloftLBCR.midlet.platformRequest(clip);
                                        }
                                    } catch (Exception ignored) {
                                    }
                                    return true;
                                case 9:
                                    try {
                                        message = DeviceInfo.getInfoLink(GameState.getLanguage());
                                        GloftLBCR.midlet.platformRequest(message);
                                    } catch (Exception ignored) {
                                    }
                                    return true;
                                case 10:
                                    clip = DeviceInfo.getExtraLink(GameState.getLanguage());

                                    try {
                                        if (clip != null && !clip.equals("0") && !clip.equals(" ")) {
                                            GloftLBCR.midlet.platformRequest(clip);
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
                                    GameState.playSound(23, 1);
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

                                    GameState.playSound(23, 1);
                                    formSubmitted = true;
                                    GameState.saveValue(GameState.FORM_RECORD, "1");
                                    // Screen 10's list: 16 items, 10 in view, as its arrows count them.
                                    initScroller(LayoutCoordinates.iconX, LayoutCoordinates.iconY, 640, 280, 1, 1, 16, 2, 10, 128);
                                    GameState.showMenu(10, true);
                                    return true;
                            }
                        }
                        break;
                }
            }

            return false;
        }
    }

    private static void paintLayers(Graphics graphics, int xOffset, int yOffset, int bias, short[][] baseList) {
        if (baseList != null) {
            for (int iterator = 0; iterator < baseList.length; iterator++) {
                int type = baseList[iterator][0];
                switch (type) {
                    case 23:
                        drawOutlineRect(graphics, xOffset, yOffset, bias, baseList[iterator]);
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
                                drawSpriteItem(graphics, xOffset, yOffset, bias, baseList[iterator]);
                        }
                        break;
                    case 28:
                        // With audio off, the toggle is drawn as a named sprite with a text label
                        // instead of its plate.
                        if (baseList[iterator][16] == 0 && !GameState.audioEnabled) {
                            drawSpriteNamed(graphics, xOffset, yOffset, bias, baseList[iterator], -1, -1, -1, GameState.getString(13431));
                        } else {
                            drawSpriteLabel(graphics, xOffset, yOffset, bias, baseList[iterator]);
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
                                    GameState.playSound(23, 1);
                                    GameState.typeCharacter(code);
                                    return true;
                                case 22:
                                    GameState state = GloftLBCR.gameState;
                                    // The alert text depends on the build variant and build mode.
                                    if (GameState.getPurchaseType().equals("sms_2d") && GameState.getPurchaseStep() == 7) {
                                        showMessage(2, GameState.getString(16436), true);
                                    } else {
                                        showMessage(2, GameState.getString(13388), true);
                                    }

                                    cameraFollow = false;
                                    if (DeviceFlags.highDetail) {
                                        GameState.playSound(23, 1);
                                    }
                                    return true;
                                case 23:
                                    GameState.playSound(23, 1);
                                    // Codes shorter than 5 characters are not submitted; a message
                                    // is shown instead.
                                    if (GameState.inputText.length() < 5) {
                                        showMessage(1, 16428, true);
                                    } else {
                                        GameState.submitCode(true);
                                    }
                                    return true;
                                case 66:
                                    cameraFollow = true;
                                    showMessage(2, GameState.getString(16437), true);
                                    if (DeviceFlags.highDetail) {
                                        GameState.playSound(23, 1);
                                    }
                                    return true;
                                case 68:
                                    GameState.playSound(16, 1);
                                    GameState.setScreen(GameState.previousScreen);
                                    // Return state 8 re-enters the stage and switches mode instead
                                    // of making a plain state change.
                                    if (GameState.returnState == 8) {
                                        enterStage(-1, -1, false);
                                        GameState.setMode(1);
                                    } else {
                                        GameState.setState(GameState.returnState, false);
                                    }
                                    return true;
                            }
                        }
                }
            }

            return false;
        }
    }

    private static void paintOverlay(Graphics graphics, int xOffset, int yOffset, int depth, short[][] entries) {
        // Nothing is drawn until showOverlay has set hasMessage. Entry positions have fixed roles:
        // 1 shows the drop value, 3 the open text, 4 the hover label, and 5 a scroll panel over
        // entries 4 and 6. Entry 6 is painted by that panel, not on its own.
        if (entries != null && hasMessage) {
            for (int iterator = 0; iterator < entries.length; iterator++) {
                int type = entries[iterator][0];
                ScriptEntry entry;
                switch (type) {
                    case 23:
                        drawOutlineRect(graphics, xOffset, yOffset, depth, entries[iterator]);
                        break;
                    case 24:
                        // Slot values above 0 select a text. The shown callers pass -1 for slots
                        // they leave unused, which draws the entry's default instead. For 13504
                        // the entry is left empty.
                        if (iterator == 3 && lastOpenSlot > 0) {
                            if (lastOpenSlot != 13504) {
                                drawTextItem(graphics, xOffset, yOffset, depth, entries[iterator], GameState.getString(lastOpenSlot));
                            }
                        } else if (iterator == 4 && (lastHoverSlot > 0 || lastLabel != null)) {
                            // lastLabel wins over the hover text unless the hover slot is 13416 or
                            // 13474 and custom text exists. In that case GameState.customText is
                            // shown.
                            if ((lastHoverSlot != 13416 && lastHoverSlot != 13474 || !GameState.hasCustomText) && lastLabel != null) {
                                drawLabel2(graphics, xOffset, yOffset, depth, entries[iterator], lastLabel);
                            } else if (lastHoverSlot != 13416 && lastHoverSlot != 13474 || !GameState.hasCustomText) {
                                drawLabel2(graphics, xOffset, yOffset, depth, entries[iterator], GameState.getString(lastHoverSlot));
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
                                drawPanel(graphics, xOffset, yOffset, depth, entries[iterator], entries[6], 38, 81, entry.scrollPos, entry.scrollRange, entry.offset);
                            }
                            break;
                        }

                        if (iterator != 6) {
                            drawSpriteItem(graphics, xOffset, yOffset, depth, entries[iterator]);
                        }
                        break;
                    case 28:
                        type = entries[iterator][16];
                        if (type == 3 && menuIndex == 2 && lastPressSlot > 0) {
                            drawSpriteNamed(graphics, xOffset, yOffset, depth, entries[iterator], -1, -1, -1, GameState.getString(lastPressSlot));
                        } else if (type == 4 && menuIndex == 2 && lastReleaseSlot > 0) {
                            if (menuIndex == 3) {
                                drawSpriteNamed(graphics, xOffset, yOffset, depth, entries[iterator], -1, 4, -1, GameState.getString(lastReleaseSlot));
                            } else {
                                drawSpriteNamed(graphics, xOffset, yOffset, depth, entries[iterator], -1, -1, -1, GameState.getString(lastReleaseSlot));
                            }
                        } else if (type == 5 && menuIndex == 1 && lastDragSlot > 0) {
                            drawSpriteNamed(graphics, xOffset, yOffset, depth, entries[iterator], -1, -1, -1, GameState.getString(lastDragSlot));
                        } else if ((type == 7 || type == 6) && menuIndex == 3) {
                            drawSpriteLabel(graphics, xOffset, yOffset, depth, entries[iterator]);
                        }
                        break;
                }
            }
        }
    }

    private static void paintText(Graphics graphics, int xOffset, int yOffset, int depth, short[][] entries) {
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
                            text = GameState.getOptionText(textID - 26);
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
                        drawSpriteItem(graphics, xOffset, yOffset, depth, entries[iterator]);
                        break;
                    case 28:
                        drawSpriteLabel(graphics, xOffset, yOffset, depth, entries[iterator]);
                        break;
                }
            }
        }
    }

    private static void paintCounter(Graphics graphics, int xOffset, int yOffset, int depth, short[][] entries) {
        if (entries != null) {
            // Once the form is submitted, only entry 0 is drawn, as banner and decor, and the
            // full-screen fill is skipped.
            if (formSubmitted) {
                drawOutlineRect(graphics, xOffset, yOffset, depth, entries[0]);
                drawSpriteItem(graphics, xOffset, yOffset, depth, entries[0]);
            } else {
                GLLib.setARGBColor(1999844147);
                GLLib.fillRect(graphics, 0.0F, 0.0F, ScreenMetrics.screenWidth, ScreenMetrics.screenHeight);

                for (int iterator = 0; iterator < entries.length; iterator++) {
                    int type = entries[iterator][0];
                    short mode;
                    switch (type) {
                        case 23:
                            drawOutlineRect(graphics, xOffset, yOffset, depth, entries[iterator]);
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
                                String text = GameState.getString(textElement[11]);
                                graphics.getFont().getHeight();
                                int textWidth = graphics.getFont().stringWidth(text);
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
                            drawSpriteItem(graphics, xOffset, yOffset, depth, entries[iterator]);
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
                                    drawSpriteLabel(graphics, xOffset, yOffset, depth, entries[iterator]);
                                    entries[iterator][7] = (short) (entries[iterator][7] - 1);
                                } else {
                                    drawSpriteLabel(graphics, xOffset, yOffset, depth, entries[iterator]);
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
    private static void paintBonusLayers(Graphics graphics, int xOffset, int yOffset, int depth, short[][] entries) {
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
                        drawPlainSprite(graphics, xOffset, yOffset, depth, entries[i]);
                        break;
                    case 23:
                        drawOutlineRect(graphics, xOffset, yOffset, depth, entries[i]);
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
                                drawPanel(graphics, xOffset, yOffset, depth, entries[i], entries[3], 38, 81, wrapperEntry.scrollPos, wrapperEntry.scrollRange, wrapperEntry.offset);
                            }
                        } else if (i != 3) {
                            drawSpriteItem(graphics, xOffset, yOffset, depth, entries[i]);
                        }
                        break;
                    case 28:
                        drawSpriteLabel(graphics, xOffset, yOffset, depth, entries[i]);
                }
            }
        }
    }

    public static void showDialog(int x, int y, int width, int height, int textId, int posX, int posY) {
        // Opens menu 2 with fixed texts and no custom label.
        showOverlay(2, 13417, 13474, 14338, 13425, -1, -1, 35, 35, -1, null);
    }

    /**
     * Precondition: lastCounts needs at least 4 slots, scrollPositions 2 and rewardGrid 2 rows, all
     * allocated before the first call. Each call resets position, step and scroll.
     */
    private static void initScroller(int titleId, int textId, int listHeight, int pageHeight, int mode, int style, int itemCount, int columns, int visibleCount, int rowHeight) {
        lastCounts[0] = titleId;
        lastCounts[1] = textId;
        lastCounts[2] = listHeight;
        lastCounts[3] = pageHeight;
        listMode = mode;
        listStep = 1;
        scrollMotion = 0;
        listItemCount = itemCount;
        listColumns = columns;
        listVisibleCount = visibleCount;
        listRowHeight = rowHeight;
        listScroll = 0;
        scrollPositions[0] = 0;
        // maximum scroll offset: rows beyond the visible ones, never below zero
        int rows = listItemCount / listColumns;
        // Worked example: 10 items, 3 columns, 6 visible and row height 40 give 3 full rows plus 1
        // partial row, so 4 rows. Subtracting 2 visible rows and multiplying by 40 gives 80.
        // listColumns must not be zero.
        scrollPositions[1] = GLLib.max(((listItemCount % listColumns == 0 ? 0 : 1) + rows - listVisibleCount / listColumns) * listRowHeight, 0);
        if (listItemCount > listVisibleCount) {
            // Continuing the example, 10 > 6 adds 2 * 40 = 80 minus pageHeight for mode 0, or
            // minus listHeight for any other mode. With pageHeight 100 the limit becomes 60.
            scrollPositions[1] += listVisibleCount / listColumns * listRowHeight - (listMode != 0 ? listHeight : pageHeight);
        }
        for (int i = 0; i < 2; i++) {
            setPair(rewardGrid[i], -1, -1);
        }
    }

    private static void showOverlay(int menuId, int openSlot, int hoverSlot, int pressSlot, int releaseSlot, int dragSlot, int dropSlot, int cancelSlot, int selectSlot, int confirmSlot, String msg) {
        // resetOverlay runs first, so every field set below overrides whatever it resets.
        resetMenuState();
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
            SpriteFrame frameSource = sprite.getFrameSource();
            frameSource.setPalette(0);
            short frame = entry[9];
            if (frame >= 0 && frame < frameSource.getPaletteCount()) {
                frameSource.setPalette(frame);
            }

            // Field 1 is shifted by the yOffset parameter and field 2 by bias, the same pairing
            // paintCounter uses for its underline.
            sprite.setPosition(entry[1] + yOffset, entry[2] + bias);
            sprite.paint();
            frameSource.setPalette(0);
        }
    }

    public static void setSceneTile(int row, int col, short value) {
        // Changes one field of layout 1 in place, so later paints and hit tests of that layout see
        // the new value.
        actionTable[1][26][2] = value;
    }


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
            cells[idx][entry[6]].getFrameSource().getFrameBounds(clipRect, frame, baseX + entry[1], baseY + entry[2], 0);
            clipRect[2] -= clipRect[0];
            clipRect[3] -= clipRect[1];
        } else if (cells[idx][entry[6]].getFrameSource().getFrameModuleCount(frame) <= 0) {
            cells[idx][entry[6]].getFrameSource().getFrameBounds(clipRect, frame, baseX + entry[1], baseY + entry[2], 0);
            clipRect[2] -= clipRect[0];
            clipRect[3] -= clipRect[1];
        } else {
            // Otherwise the first module's rect is used, moved by the base position plus the
            // entry's x and y offsets.
            cells[idx][entry[6]].getFrameSource().getModuleRect(frame, 0, clipRect, 0);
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
        // Counter 25 is set after the dialog fields are set; the state stays, so the screen that
        // opened the dialog takes its answer.
        GameState.setCounter(25, 1);
    }

    public static void openScreen(int screenId, boolean clearHud, boolean fromMap) {
        GameState.setState(3, true);
        GameState.nextScreen = screenId;
        GameState.screenChangePending = true;
        GameState.nextScreenFromMap = fromMap;
        // The number format is captured when the request is made, for use by the pending screen.
        GameState.screenNumberFormat = GameState.language;
    }

    public static void loadFrameSet(int idx, boolean keepCachedImages, boolean reloadCached, int unused) {
        int size = 0;
        int dataPtr = 0;
        int scanPtr = 0;
        byte[] packedData;
        // An already loaded set is cleared before it is replaced.
        if (actionTable[idx] != null)
            releaseLayerRows(idx, false);
        packedData = GLLib.readPackData(idx);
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
                    GameState.setState(25, true);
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
            costValue = GameState.encodeValue((CityBuildMap.getCategoryValue(idleActionID, 29) - GameState.decodeValue(GameState.encodedLevel)) << 3);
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
        GameState.openPack(dataPath);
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
                        drawLabel(g, x, y, digits, data, String.valueOf(GameState.decodeValue(GameState.encodedLevel)));
                        break;
                    case 1:
                        drawLabel(g, x, y, digits, data, GLLib.formatNumber(GameState.decodeValue(GameState.goalValue), GameState.language));
                        break;
                    case 2:
                        if (GameState.decodeValue(GameState.firstCount) > GameState.decodeValue(GameState.firstLimit)) {
                            // Over-limit values are drawn from a copy in drawState with style
                            // index 8 changed, so the shared entry in data keeps its own style.
                            // drawState holds 15 shorts, so data must not be longer.
                            GLLib.arraycopy(data, 0, drawState, 0, data.length);
                            drawState[8] = 5;
                            drawLabel(g, x, y, digits, drawState, GLLib.formatNumber(GameState.decodeValue(GameState.firstCount), GameState.language));
                        } else
                        drawLabel(g, x, y, digits, data, GLLib.formatNumber(GameState.decodeValue(GameState.firstCount), GameState.language));
                        break;
                    case 3:
                        if (GameState.decodeValue(GameState.firstCount) > GameState.decodeValue(GameState.firstLimit)) {
                            GLLib.arraycopy(data, 0, drawState, 0, data.length);
                            drawState[8] = 5;
                            drawLabel(g, x, y, digits, drawState, GLLib.formatNumber(GameState.decodeValue(GameState.firstLimit), GameState.language));
                        } else
                        drawLabel(g, x, y, digits, data, GLLib.formatNumber(GameState.decodeValue(GameState.firstLimit), GameState.language));
                        break;
                    case 4:
                        if (GameState.decodeValue(GameState.secondCount) > GameState.decodeValue(GameState.secondLimit)) {
                            GLLib.arraycopy(data, 0, drawState, 0, data.length);
                            drawState[8] = 5;
                            drawLabel(g, x, y, digits, drawState, GLLib.formatNumber(GameState.decodeValue(GameState.secondCount), GameState.language));
                        } else
                        drawLabel(g, x, y, digits, data, GLLib.formatNumber(GameState.decodeValue(GameState.secondCount), GameState.language));
                        break;
                    case 5:
                        if (GameState.decodeValue(GameState.secondCount) > GameState.decodeValue(GameState.secondLimit)) {
                            GLLib.arraycopy(data, 0, drawState, 0, data.length);
                            drawState[8] = 5;
                            drawLabel(g, x, y, digits, drawState, GLLib.formatNumber(GameState.decodeValue(GameState.secondLimit), GameState.language));
                        } else
                        drawLabel(g, x, y, digits, data, GLLib.formatNumber(GameState.decodeValue(GameState.secondLimit), GameState.language));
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
                                scroller = GameState.mainCounterFrom + (int) ((GameState.decodeValue(GameState.coins) - GameState.mainCounterFrom) * (GameState.currentTime - GameState.mainCounterStart) / 1000L);
                            } else {
                                scroller = GameState.decodeValue(GameState.coins);
                                GameState.mainCounterStart = 0L;
                            }
                            // Capped at 9999999 so the label never exceeds seven digits.
                            scroller = (scroller > 9999999 ? 9999999 : scroller);
                            drawLabel(g, x, y + (!GameState.inGame ? hitOffsets[0] : 0), digits, data, GLLib.formatNumber(scroller, GameState.language));
                        } else {
                            int value = GameState.decodeValue(GameState.coins);
                            drawLabel(g, x, y + (!GameState.inGame ? hitOffsets[0] : 0), digits, data, GLLib.formatNumber((value > 9999999 ? 9999999 : value), GameState.language));
                        }
                        break;
                    case 7:
                        if (!(GameState.sideCounterStart == 0L)) {
                            int scroller;
                            // Same count-up as the main counter, but over 100 ms and capped at six
                            // digits.
                            if (GameState.currentTime - GameState.sideCounterStart < 100L) {
                                scroller = GameState.sideCounterFrom + (int) ((GameState.decodeValue(GameState.cash) - GameState.sideCounterFrom) * (GameState.currentTime - GameState.sideCounterStart) / 100L);
                            } else {
                                scroller = GameState.decodeValue(GameState.cash);
                                GameState.sideCounterStart = 0L;
                            }
                            scroller = (scroller > 999999 ? 999999 : scroller);
                            drawLabel(g, x, y + (!GameState.inGame ? hitOffsets[1] : 0), digits, data, GLLib.formatNumber(scroller, GameState.language));
                        } else {
                            int value = GameState.decodeValue(GameState.cash);
                            drawLabel(g, x, y + (!GameState.inGame ? hitOffsets[1] : 0), digits, data, GLLib.formatNumber((value > 999999 ? 999999 : value), GameState.language));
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
                            drawLabel(g, x, y + (!GameState.inGame ? hitOffsets[2] : 0), digits, data, GLLib.formatNumber(scroller, GameState.language));
                        } else {
                            int value = GameState.decodeValue(GameState.extraCounter);
                            drawLabel(g, x, y + (!GameState.inGame ? hitOffsets[2] : 0), digits, data, GLLib.formatNumber(value, GameState.language));
                        }
                        break;
                    case 9:
                        if (GameState.inGame && !(GameState.currentState == 26)) {
                            int value = GameState.decodeValue(GameState.movesValue);
                            // moveLimits is indexed by level - 1, so the decoded level must be at
                            // least 1.
                            if (value > GameState.moveLimits[(GameState.decodeValue(GameState.encodedLevel) - 1)]) {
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

private static int rw_detect_skip;
private static int rect_width_extra = 0;
/**
 * Shared scratch row for drawLayoutRows. It is overwritten for every row, so it holds no state
 * between calls.
 */
private static short[] panel_data_buf = new short[15];
private static boolean rw_row_store;
public static int rw_detect_min;
private static boolean rw_ud_draw_show_hover;




/**
 * Draws the text rows of one info panel. Every row rebuilds the shared panel_data_buf from
 * pdata_source, adds the row's x/y offsets (row[0], row[1]) to buf[1]/buf[2], and copies row[2..7]
 * into buf[5..10]. Without the recopy, offsets would pile up from row to row. Row[8] is the string
 * id. Kinds not listed here draw nothing.
 */
private static void drawLayoutRows(Graphics g, int order, int posXoffset, int posYoffset, short[] pdata_source, int kind, int dataIndex) {
	int i;
	try {
		switch(kind) {

		case 0: // 玩家
			for (i = 0; i < actionTable[kind].length; i++) {
				//==3== 初始化数据
				GLLib.arraycopy(pdata_source, 0, panel_data_buf, 0, pdata_source.length);
				panel_data_buf[1] += actionTable[kind][i][0] + 0;
				panel_data_buf[2] += actionTable[kind][i][1];
				// 更新字体颜色等
				GLLib.arraycopy(actionTable[kind][i], 2, panel_data_buf, 5, 6);
				//==4== 显示数据
				switch (i) {
				case 0: // username (name+lv)
					String info = GameState.getString(actionTable[kind][i][8]);
					drawLabel(g, order, posXoffset, posYoffset, panel_data_buf, info);
					break;
				case 1: // VIP
					int viplevel = CityBuildMap.getCategoryValue(dataIndex, 31);
					drawLabel(g, order, posXoffset, posYoffset, panel_data_buf, GLLib.formatNumber(viplevel, GameState.language));
					break;
				case 2: // 斗志
					info = GameState.getString(actionTable[kind][i][8]) + " " + formatDuration(CityBuildMap.getCategoryValue(dataIndex, GameState.dataColumnOffset + 18));
					drawLabel(g, order, posXoffset, posYoffset, panel_data_buf, info);
					break;
				case 3: // 元素活力
					info = GameState.getString(actionTable[kind][i][8]) + " " + formatDuration(CityBuildMap.getCategoryValue(dataIndex, 21));
					drawLabel(g, order, posXoffset, posYoffset, panel_data_buf, info);
					break;
				}
			}
		break;
		case 1: // HERO
			for (i = 0; i < actionTable[kind].length; i++) {
				//==3== 初始化数据
				GLLib.arraycopy(pdata_source, 0, panel_data_buf, 0, pdata_source.length);
				panel_data_buf[1] += actionTable[kind][i][0] + 0;
				panel_data_buf[2] += actionTable[kind][i][1];
				// 更新字体颜色等
				GLLib.arraycopy(actionTable[kind][i], 2, panel_data_buf, 5, 6);
				//==4== 显示数据
				switch (i) {
				case 0: // name
					String info = GameState.getString(actionTable[kind][i][8]);
					drawLabel(g, order, posXoffset, posYoffset, panel_data_buf, info);
					break;
				case 1: // 生命
					int curHP = CityBuildMap.getCategoryValue(dataIndex, 13);
					int maxHP = CityBuildMap.getCategoryValue(dataIndex, 14);
					drawLabel(g, order, posXoffset, posYoffset, panel_data_buf, GLLib.formatNumber(curHP, GameState.language) + "~" + GLLib.formatNumber(maxHP, GameState.language));
					break;
				case 2: // 战力名
					info = GameState.getString(actionTable[kind][i][8]);
					drawLabel(g, order, posXoffset, posYoffset, panel_data_buf, info);
					break;
				case 3: // 战力
					int pwr = CityBuildMap.getCategoryValue(dataIndex, 22);
					drawLabel(g, order, posXoffset, posYoffset, panel_data_buf, GLLib.formatNumber(pwr, GameState.language));
					break;
				case 4: // 类型名
					info = GameState.getString(actionTable[kind][i][8]);
					drawLabel(g, order, posXoffset, posYoffset, panel_data_buf, info);
					break;
				case 5: // 类型
					int heroKind = CityBuildMap.getCategoryValue(dataIndex, GameState.dataColumnOffset + 15);
					drawLabel(g, order, posXoffset, posYoffset, panel_data_buf, GLLib.formatNumber(heroKind, GameState.language));
					break;
				case 6: // 斗志
					info = GameState.getString(actionTable[kind][i][8]) + " " +formatDuration(CityBuildMap.getCategoryValue(dataIndex, GameState.dataColumnOffset + 18));
					drawLabel(g, order, posXoffset, posYoffset, panel_data_buf, info);
					break;
				}
			}
		break;
		case 2: // 技能 敌兵
			for (i = 0; i < actionTable[kind].length; i++) {
				//==3== 初始化数据
				GLLib.arraycopy(pdata_source, 0, panel_data_buf, 0, pdata_source.length);
				panel_data_buf[1] += actionTable[kind][i][0] + 0;
				panel_data_buf[2] += actionTable[kind][i][1];
				// 更新字体颜色等
				GLLib.arraycopy(actionTable[kind][i], 2, panel_data_buf, 5, 6);
				//==4== 显示数据
				switch (i) {
				case 0: // name
					String info = GameState.getString(actionTable[kind][i][8]);
					drawLabel(g, order, posXoffset, posYoffset, panel_data_buf, info);
					break;
				case 1: // 战力
					int pwr = CityBuildMap.getCategoryValue(dataIndex, 23);
					drawLabel(g, order, posXoffset, posYoffset, panel_data_buf, GLLib.formatNumber(pwr, GameState.language));
					break;
				case 2: // 类型名
					info = GameState.getString(actionTable[kind][i][8]);
					drawLabel(g, order, posXoffset, posYoffset, panel_data_buf, info);
					break;
				case 3: // 类型
					int heroKind = CityBuildMap.getCategoryValue(dataIndex, GameState.dataColumnOffset + 15);
					drawLabel(g, order, posXoffset, posYoffset, panel_data_buf, GLLib.formatNumber(heroKind, GameState.language));
					break;
				case 4: // 斗志
					info = GameState.getString(actionTable[kind][i][8]) + " " +formatDuration(CityBuildMap.getCategoryValue(dataIndex, GameState.dataColumnOffset + 18));
					drawLabel(g, order, posXoffset, posYoffset, panel_data_buf, info);
					break;
				}
			}
		break;
		case 3: // 装备 宝物
			switch(CityBuildMap.getCategoryValue(dataIndex, 9)) {
			case 3: //武器
			case 6: //防御
				for (i = 0; i < actionTable[kind].length; i++) {
					//==3== 初始化数据
					GLLib.arraycopy(pdata_source, 0, panel_data_buf, 0, pdata_source.length);
					panel_data_buf[1] += actionTable[kind][i][0] + 0;
					panel_data_buf[2] += actionTable[kind][i][1];
					// 更新字体颜色等
					GLLib.arraycopy(actionTable[kind][i], 2, panel_data_buf, 5, 6);
					//==4== 显示数据
					switch (i) {
					case 0: // name (red)
						String info = GameState.getString(actionTable[kind][i][8]);
						drawLabel(g, order, posXoffset, posYoffset, panel_data_buf, info);
						break;
					case 1: // 印加属性
						int prop = CityBuildMap.getCategoryValue(dataIndex, 27);
						drawLabel(g, order, posXoffset, posYoffset, panel_data_buf, "+ " +GLLib.formatNumber(prop, GameState.language));
						break;
					case 2: // 品级名
						info = GameState.getString(actionTable[kind][i][8]);
						drawLabel(g, order, posXoffset, posYoffset, panel_data_buf, info);
						break;
					case 3: // 品级
						int grade = CityBuildMap.getCategoryValue(dataIndex, GameState.dataColumnOffset + 15);
						drawLabel(g, order, posXoffset, posYoffset, panel_data_buf, GLLib.formatNumber(grade, GameState.language));
						break;
					case 4: // 斗志
						info = GameState.getString(actionTable[kind][i][8]) + " " +formatDuration(CityBuildMap.getCategoryValue(dataIndex, GameState.dataColumnOffset + 18));
						drawLabel(g, order, posXoffset, posYoffset, panel_data_buf, info);
						break;
					}
				}
				break;
			case 1: // 坐骑
				// Mounts take their row layout from actionTable[8], not from
				// actionTable[kind]. Only field values 3, 6 and 1 draw anything.
				for (i = 0; i < actionTable[8].length; i++) {
					//==3== 初始化数据
					GLLib.arraycopy(pdata_source, 0, panel_data_buf, 0, pdata_source.length);
					panel_data_buf[1] += actionTable[8][i][0] + 0;
					panel_data_buf[2] += actionTable[8][i][1];
					// 更新字体颜色等
					GLLib.arraycopy(actionTable[8][i], 2, panel_data_buf, 5, 6);
					//==4== 显示数据
					switch (i) {
					case 0: // name
						String info = GameState.getString(actionTable[8][i][8]);
						drawLabel(g, order, posXoffset, posYoffset, panel_data_buf, info);
						break;
					case 1: // 战力
						int prop = CityBuildMap.getCategoryValue(dataIndex, 26);
						drawLabel(g, order, posXoffset, posYoffset, panel_data_buf, GLLib.formatNumber(prop, GameState.language));
						break;
					case 2: // 斗志
						info = GameState.getString(actionTable[8][i][8]);
						drawLabel(g, order, posXoffset, posYoffset, panel_data_buf, info);
						break;
					case 3: // name
						info = GameState.getString(actionTable[8][i][8]);
						drawLabel(g, order, posXoffset, posYoffset, panel_data_buf, info);
						break;
					}
				}
				break;
			}
		break;
		case 4: { // HERO_NUM
			// Single-row kind: only row 0 of the layout is used.
			GLLib.arraycopy(pdata_source, 0, panel_data_buf, 0, pdata_source.length);
			panel_data_buf[1] += actionTable[kind][0][0] + 0;
			panel_data_buf[2] += actionTable[kind][0][1];
			// 更新字体颜色等
			GLLib.arraycopy(actionTable[kind][0], 2, panel_data_buf, 5, 6);
			int value = CityBuildMap.getCategoryValue(dataIndex, GameState.dataColumnOffset + 34);
			String info = GLLib.replaceParam(GameState.getString(8214), String.valueOf(value));
			drawLabel(g, order, posXoffset, posYoffset, panel_data_buf, info);
			break;
		}
		case 6: // WISH_HERO
			for (i = 0; i < actionTable[kind].length; i++) {
				//==3== 初始化数据
				GLLib.arraycopy(pdata_source, 0, panel_data_buf, 0, pdata_source.length);
				panel_data_buf[1] += actionTable[kind][i][0] + 0;
				panel_data_buf[2] += actionTable[kind][i][1];
				// 更新字体颜色等
				GLLib.arraycopy(actionTable[kind][i], 2, panel_data_buf, 5, 6);
				//==4== 显示数据
				switch (i) {
				case 0: // name
					String info = GameState.getString(actionTable[kind][i][8]);
					drawLabel(g, order, posXoffset, posYoffset, panel_data_buf, info);
					break;
				case 1: // 类型
					int heroKind = CityBuildMap.getCategoryValue(dataIndex, GameState.dataColumnOffset + 15);
					drawLabel(g, order, posXoffset, posYoffset, panel_data_buf, GLLib.formatNumber(heroKind, GameState.language));
					break;
				case 2: // 斗志
					info = GameState.getString(actionTable[kind][i][8]) + " " +formatDuration(CityBuildMap.getCategoryValue(dataIndex, GameState.dataColumnOffset + 18));
					drawLabel(g, order, posXoffset, posYoffset, panel_data_buf, info);
					break;
				}
			}
			break;
		case 9: { // BAOXIANG
			GLLib.arraycopy(pdata_source, 0, panel_data_buf, 0, pdata_source.length);
			panel_data_buf[1] += actionTable[kind][0][0] + 0;
			panel_data_buf[2] += actionTable[kind][0][1];
			// 更新字体颜色等
			GLLib.arraycopy(actionTable[kind][0], 2, panel_data_buf, 5, 6);
			//==4== 显示数据
			String info = GameState.getString(actionTable[kind][0][8]);
			drawLabel(g, order, posXoffset, posYoffset, panel_data_buf, info);
			break;
		}
		case 10: // QUANFU_DETAIL
			for (i = 0; i < actionTable[kind].length; i++) {
				//==3== 初始化数据
				GLLib.arraycopy(pdata_source, 0, panel_data_buf, 0, pdata_source.length);
				// Only this kind shifts x by rect_width_extra.
				panel_data_buf[1] += rect_width_extra + actionTable[kind][i][0];
				panel_data_buf[2] += actionTable[kind][i][1];
				// 更新字体颜色等
				GLLib.arraycopy(actionTable[kind][i], 2, panel_data_buf, 5, 6);
				//==4== 显示数据
				switch (i) {
				case 0: // 围观信息
					int num = CityBuildMap.getCategoryValue(dataIndex, 30);
					String info;
					if (num>0) {
						info = GLLib.formatNumber(num, GameState.language);
						drawLabel(g, order, posXoffset, posYoffset, panel_data_buf, GLLib.replaceParam(GameState.getString(8218), info));
					} else {
						// With no count, item 703 shows the global counterValue instead of field
						// 29.
						if (dataIndex==703) {
							info = GLLib.replaceParam(GameState.getString(13458), String.valueOf(GameState.counterValue));
							drawLabel(g, order, posXoffset, posYoffset, panel_data_buf, info);
						} else {
							info = String.valueOf(CityBuildMap.getCategoryValue(dataIndex, 29));
							drawLabel(g, order, posXoffset, posYoffset, panel_data_buf, GLLib.replaceParam(GameState.getString(8217), info));
						}
					}
					break;
				}
			}
		}
	} catch (Exception e) {
		// 布局数据不完整时跳过剩余的行
	}

}

/** 绘制单个的精灵图片 */
private static void drawSpriteFrame(Graphics g, int order, int posXoffset, int posYoffset, short[] pdata, int spid, int frameid_1, int frameid_2) {
	if (pdata == null || isBlocked(1, order, pdata)) { return; }
	// 绘制帧
	if (pdata[7] < 0 && pdata[8] >= 0 && frameid_1 < 0) {
		drawSprite(order, posXoffset, posYoffset, pdata);
	} else {
		int spIndex1 = pdata[5];
		short spIndex2 = pdata[6];
		if (spid >= 0) {
			// 指定了精灵时使用它的第一个子精灵
			spIndex1 = spid;
			spIndex2 = (short) 0;
		}
		int frameid = pdata[7];
		// In flip mode 2 the alternate frame pdata[13] is used, or frameid_2 when an override is
		// given. In every other mode frameid_1 overrides pdata[7].
		if (frameid_1 < 0 ) { // 正常顺序绘制
			if (pdata[11] == 1 && 2 == pdata[12]) {
				frameid = pdata[13];
			}
		} else { // 使用指定的帧ID
			if (pdata[11] == 1 && 2 == pdata[12]) {
				if( frameid_2>=0 ) frameid = frameid_2;
			} else {
				if( frameid_1>=0 ) frameid = frameid_1;
			}
		}

		short actionid = pdata[9];
		if (cells[spIndex1] == null) {
			GLLib.debugLog("GUI sprite1 null");
			return ;
		}
		if ( cells[spIndex1][spIndex2] == null) {
			GLLib.debugLog("GUI sprite2 null ========================");
			return ;
		}
		SpriteFrame sprite = cells[spIndex1][spIndex2].getFrameSource();
		if (sprite == null) {
			GLLib.debugLog("GUI sprite3 null");
			return ;
		}
		// 设置调色板
		if (actionid >= 0 && actionid < sprite.getPaletteCount()) {
			sprite.setPalette(actionid);
		}
		// 翻转方式为1时改用对应的调色板
		if (pdata[11] == 1 && 1 == pdata[12]) {
			// Palette mode 1: the palette index comes from frameid_2 when an override is given,
			// else from pdata[13]. Out-of-range values keep the action palette.
			int sid = frameid_1 >= 0 ? frameid_2 : pdata[13];
			if( sid>=0 && sid<sprite.getPaletteCount())  sprite.setPalette(sid);
		}
		if (pdata[11] == 0) {
			// 未滚动且位置和元素都与当前悬停项一致时，按悬停方式绘制
			if( GameState.scrollState==0 && pdata[1]==hoverIndex && pdata[2]==lastRefY  && pdata[0]==lastRefId  && ! rw_ud_draw_show_hover) {
				if (pdata[14]==2) { //采用对齐方式的时候
					int[] anchors = {posXoffset, posYoffset};
					short anchor = pdata[15];
					// The anchor is swapped in place for the hover draw and must be restored
					// afterwards. Otherwise the layout data keeps the hover anchor for later
					// frames.
					pdata[15] = 80;
					alignPosition(anchors, pdata, spIndex1, frameid);
					sprite.paintFrameAnchored(g, frameid, pdata[1] + anchors[0], pdata[2] + anchors[1], 0, pdata[15]);
					pdata[15] = anchor;
				} else {
					sprite.paintFrame(g, frameid, pdata[1] + posXoffset, pdata[2] + posYoffset, 0);
				}
			} else {
				sprite.paintFrame(g, frameid, pdata[1] + posXoffset,  pdata[2] + posYoffset, 0);
			}
		} else {
			// ---------定位方式 x,y通过坐标点确定的位置
			switch (pdata[14]) {
			// ----左上方
			case 0:
				sprite.paintFrame(g, frameid, pdata[1] + posXoffset, pdata[2] + posYoffset, 0);
				break;
			case 1:
				sprite.paintFrame(g, frameid, pdata[1] + posXoffset, pdata[2] + posYoffset, 0);
				break;
			case 2: { // 对齐方式
				int[] anchors = {posXoffset, posYoffset};
				alignPosition(anchors, pdata, spIndex1, frameid);
				sprite.paintFrameAnchored(g, frameid, pdata[1] + anchors[0], pdata[2] + anchors[1], 0, pdata[15]);
				break;
			}
			}
		}

		// The hover suppression flag lasts for one drawn frame only. The palette is reset because
		// sprites are shared, and the next user would otherwise inherit this tint.
		rw_ud_draw_show_hover = false;
		sprite.setPalette(0);
	}
}

/**
 * 用于物品刻字
 * @param g
 * @param posXoffset
 * @param posYoffset
 * @param pdata
 * @param spid
 * @param frameid_1
 * @param frameid_2
 * @param str
 */
private static void drawSpriteNamed(Graphics g, int order, int posXoffset, int posYoffset, short[] pdata, 
				int spid, int frameid_1, int frameid_2, String str){
	if (pdata==null || isBlocked(1, order, pdata)) {
		return ;
	}
	// 绘制帧
	if (pdata[7] < 0 && pdata[8] >= 0 && frameid_1 < 0) {
		drawSprite(order, posXoffset, posYoffset, pdata);
		// The label uses the frame index stored in the element's own sprite, not an override
		// frame.
		drawSlotLabel(g, posXoffset, posYoffset, pdata, cells[pdata[5]][pdata[6]].getFrameIndex(), cells[pdata[5]][pdata[6]].getFrameSource(), true, str);
	}else {
		int spIndex1 = pdata[5];
		short spIndex2 = pdata[6];
		if (spid >= 0) {
			// 指定了精灵时使用它的第一个子精灵
			spIndex1 = spid;
			spIndex2 = (short) 0;
		}
		int frameid = pdata[7];
		if (frameid_1 < 0 ) { // 正常顺序绘制
			if (pdata[11] == 1 && 2 == pdata[12]) {
				frameid = pdata[13];
			}
		} else if (!(pdata[11] == 1 && 2 == pdata[12])) { // 未翻转时使用指定的帧ID
			if( frameid_1>=0 ) frameid = frameid_1;
		}
		short actionid = pdata[9];
		if (cells[spIndex1] == null) { 
			GLLib.debugLog("GUI sprite1 null"); 
			return ; 
		} 
		if ( cells[spIndex1][spIndex2] == null) { 
			GLLib.debugLog("GUI sprite2 null");
			// For this one sprite in menu 26 a missing sub-sprite triggers a load and drawing
			// continues. Any other missing sub-sprite skips the draw.
			if (spIndex1==38 && spIndex2==0 && GameState.currentMenu==26) {
				createSprites(5, 2, -1);
				GLLib.debugLog(" draw_spriteid==38 && draw_sprite_subid== 0 : NULL ***************************** CMNR: ");
				GLLib.debugLog(" Gui.LoadLayer_Sprites(DATA.GUI_FRIEND_HELP_MENU, Game.k_RGB_CACHE); ");
			}else {
				return ;
			}
		}
		SpriteFrame sprite = cells[spIndex1][spIndex2].getFrameSource();
		if (sprite == null) { 
			GLLib.debugLog("GUI sprite3 null"); 
			return ; 
		} 
		// 设置调色板
		if (actionid >= 0 && actionid < sprite.getPaletteCount() ) {
			sprite.setPalette(actionid);
		}
		// 翻转方式为1时改用对应的调色板
		if (pdata[11] == 1 && 1 == pdata[12]) {
			// Palette mode 1 applies only when no frame override is given.
			int sid = frameid_1 < 0 ? pdata[13] : -1;
			if( sid>=0 && sid<sprite.getPaletteCount()) { 
				sprite.setPalette(sid);
			}
		}
		// 设置是否是悬停状态
		if (pdata[11] == 0) {
			// 未滚动且位置和元素都与当前悬停项一致时，按悬停方式绘制
			if( GameState.scrollState==0 && pdata[1]==hoverIndex && pdata[2]==lastRefY  && pdata[0]==lastRefId  ) {
				if (pdata[14]==2) { //采用对齐方式的时候
					int[] anchors = {posXoffset, posYoffset};
					short anchor = pdata[15];
					// The hover anchor depends on pdata[22]. The original anchor is restored right
					// after the draw.
					pdata[15] = (short) (pdata[22]==0 ? 96 : 84);
					alignPosition(anchors, pdata, spIndex1, frameid);
					sprite.paintFrameAnchored(g, frameid, pdata[1] + anchors[0],  pdata[2] + anchors[1], 0, pdata[15]);
					pdata[15] = anchor;
				} else {
					// begin/endEffect must stay paired, or effect 14 would remain active for later
					// draws.
					GLLib.enableEffect(14);
					GLLib.setEffectParam(14, 0, -1);
					sprite.paintFrame(g, frameid, pdata[1] + posXoffset, pdata[2] + posYoffset, 0);
					GLLib.disableEffect(14);
				}
			} else {
				sprite.paintFrame(g, frameid, pdata[1] + posXoffset, pdata[2] + posYoffset, 0);
			}
		} else {
			// ---------定位方式 x,y通过坐标点确定的位置
			switch (pdata[14]) {
			// ----左上方
			case 0:
				sprite.paintFrame(g, frameid, pdata[1]+posXoffset, pdata[2]+posYoffset, 0);
				break;
			case 1:
				sprite.paintFrame(g, frameid, pdata[1]+posXoffset, pdata[2]+posYoffset, 0);
				break;
			case 2: { // 对齐方式
				int[] anchors = {posXoffset, posYoffset};
				short oldAnchor = pdata[15];
				// When pdata[22] is 0 the anchor is temporarily forced to 98 for this draw, then
				// restored.
				pdata[15] = pdata[22] == 0 ? (short) 98 : pdata[15];
				alignPosition(anchors, pdata, spIndex1, frameid);
				sprite.paintFrameAnchored(g, frameid, pdata[1] + anchors[0], pdata[2] + anchors[1], 0, pdata[15]);
				pdata[15] = oldAnchor;
				break;
			}
			}
		}
		// The palette is reset before the label, so the label is drawn with the sprite on palette
		// 0.
		sprite.setPalette(0);
		drawSlotLabel(g, posXoffset, posYoffset, pdata, frameid, sprite, false, str);
	}
}

/** 文字--一个text item   */
private static void drawTextItem(Graphics g, int order, int posXoffset, int posYoffset, short[] pdata, String text) {
	if (pdata==null || isBlocked(1, order, pdata)) {
		return ;
	}
	String str = null;
	int anchor = 0;
	int ox = posXoffset;
	int oy = posYoffset;
	// 配置字体
	SpriteFrame lbt = GameState.fonts[pdata[7]];
	lbt.setPalette(0);
	if( pdata[8]>=0 && pdata[8]<lbt.getPaletteCount())	lbt.setPalette(pdata[8]);
	// 配置锚
	switch ( pdata[9]) {
		case 0: // 左
			anchor = 4;
			break;
		case 1: // 水平居中
			anchor = 1;
			// Centre and right alignment move the origin into the box. For example, a width of 120
			// adds 60 for centre and 120 for right.
			ox += (pdata[5] >> 1);
			break;
		case 2: // 右
			anchor = 8;
			ox += pdata[5];
			break;
		}

	switch ( pdata[10]) {
		case 0: // 上
				anchor |= 0x10;
				break;
		case 1: // 垂直居中
			anchor |= 2;
			oy += (pdata[6] >> 1);
			break;
		case 2: // 下
			anchor |= 0x20;
			oy += pdata[6];
			break;
		}
	// An explicit text wins. Otherwise a negative string id pdata[11] draws nothing.
	if (text != null) {
		str = text;
	} else if (pdata[11]>=0) {
		str = GameState.getString( pdata[11]);
	}
	// 判断是否是走马灯的样式
	if ( str!= null) {
		// 如果是走马灯的样式
		if (pdata[0]==24 &&  pdata[15]==0 ) {
			// 如果有长文本，采用横向移动
			lbt.measureString(str);
			if(SpriteFrame.textWidth>pdata[5]) { // 长文本
				// pdata[16] is the marquee offset, kept in the layout data itself. It advances 2
				// px per call. On wrap, or when rw_row_store requests a restart, it resets to
				// minus the box width. For a 100 px box and 250 px text it runs from -100 to 250,
				// which is about 175 calls per pass.
				pdata[16] += 2; // 每次移动2个像素
				if(pdata[16]>SpriteFrame.textWidth || rw_row_store) {
					rw_row_store = false;
					pdata[16] = (short) -pdata[5];
				}
				// Clip to the box column for the full screen height, then restore the full-screen
				// clip. Otherwise later drawing would be cut off.
				GLLib.setClip(pdata[1] + ox, 0, pdata[5], GLLib.getScreenHeight());
				// Language 17 scrolls in the opposite direction.
				if(GameState.language==17){
					lbt.drawString(g, str , pdata[1]+ ox+pdata[16], pdata[2]+oy, anchor);
				}else{
					lbt.drawString(g, str , pdata[1]+ ox-pdata[16], pdata[2]+oy, anchor);
				}
				GLLib.setClip(0, 0, GLLib.getScreenWidth(), GLLib.getScreenHeight());
			} else { // 短文本
				lbt.drawString(g, str , pdata[1]+ ox, pdata[2]+oy, anchor);
			}
			lbt.setPalette(0);
			return ;
		}
		// 按方框大小换行
		short[] rectAll = lbt.wrapText(str, pdata[5],pdata[6]);
		// 如果是滚屏字段
		if (pdata[0]==24 &&  pdata[15]==1) {

			int fontHeight = lbt.getLineHeight();
			// 文字所占高度
			int colHeight = fontHeight *rectAll[0] + lbt.getLineSpacing() * (rectAll[0] - 1) + pdata[6];
			// 文字显示的方框
			short boxHeight = pdata[6];
			short maxHeight = rectAll[0];
			int col_detect_width = lbt.getCharHeight() *maxHeight+ lbt.getLineSpacing()*(maxHeight-1);
			// Scrolling only happens when the wrapped lines, measured by char height, exceed the
			// box height.
			boolean enableScroll =   ( col_detect_width>boxHeight) ;
			if( enableScroll ){
				// (anchor | 2) is never zero, so the vertical-centre bit is always cleared here.
				int scrollAnchor = (anchor | 2) != 0 ? anchor & ~2 : anchor;
				GLLib.setClip(pdata[1], pdata[2], pdata[5] , pdata[6]);
				if( rw_row_store ) rw_row_store = false;
				// The text starts at the bottom edge of the box and moves up by rw_detect_min.
				// That value is a static shared by all scrolling text, so only one such block
				// scrolls independently at a time.
				lbt.drawPage(g, str, rectAll,pdata[1]+ ox, pdata[2]+pdata[6]-rw_detect_min, 0, 999,scrollAnchor);
				// 循环读取
				if( rw_detect_min>=colHeight) { rw_detect_min=fontHeight;    rw_detect_skip=0;}
				// 停留一段时间后才开始滚动
				if( rw_detect_skip>20){
					rw_detect_min+=2; // 行字符的循环
				}else{
					rw_detect_skip++;
				}
				GLLib.setClip(0, 0, GLLib.getScreenWidth(), GLLib.getScreenHeight());
			} else {
				lbt.drawPage(g, str, rectAll,pdata[1]+ ox, pdata[2]+oy, 0, -1,  anchor);
			}
			lbt.setPalette(0);
			return ;
		}
		// 其他的默认采用自动换行的策略
		lbt.drawPage(g, str,  rectAll,pdata[1]+ ox, pdata[2]+oy, 0, -1,  anchor);
	}
	lbt.setPalette(0);
}


// Drawing helpers for UI elements (labels, text blocks, panels, counters and bars),
// plus the scroll state and hit tests that go with them.
	/**
	 * Four values written by drawFrame, used as the slot's hit rectangle.
	 */
	// Measurement scratch, [x, y, width, height].
		/**
		 * This buffer is filled by measureElement, and entries 2 and 3 are read as scroll
		 * distances.
		 */
    private static int[] measureBuf = new int[4];

    private static void drawLabel(javax.microedition.lcdui.Graphics gfx, int layer, int offX, int offY, short[] data, String txt, boolean autoScroll) {
        if (data != null && txt != null && !isBlocked(1, layer, data)) {
            SpriteFrame font = GameState.sprites[data[7]];
            font.setPalette(0);
            if (data[8] >= 0 && data[8] < font.getPaletteCount()) {
                font.setPalette(data[8]);
            }
            offX += data[1];
            offY += data[2];
            int anchor = 0;
            if (!autoScroll) {
                // Alignment codes 0, 1 and 2 are left, center and right. The anchor bits match the
                // MIDP Graphics anchors, and the x offset moves to the matching edge of the box.
                switch (data[9]) {
                    case 0:
                        anchor = 4;
                        break;
                    case 1:
                        anchor = 1;
                        offX += data[5] >> 1;
                        break;
                    case 2:
                        anchor = 8;
                        offX += data[5];
                        break;
                }
            }
            switch (data[10]) {
                case 0:
                    anchor |= 16;
                    break;
                case 1:
                    anchor |= 2;
                    offY += data[6] >> 1;
                    break;
                case 2:
                    anchor |= 32;
                    offY += data[6];
                    break;
            }
            if (txt != null) {
                if (!autoScroll) {
                    font.drawPage(gfx, txt, font.wrapText(txt, data[5], data[6]), offX, offY, 0, 999, anchor);
                } else {
                    font.measureString(txt);
                    // In auto-scroll mode the horizontal alignment is applied only here, because
                    // the first switch was skipped. Text that overflows ignores data[9].
                    if (SpriteFrame.textWidth <= data[5]) {
                        switch (data[9]) {
                            case 0:
                                anchor |= 4;
                                break;
                            case 1:
                                anchor |= 1;
                                offX += data[5] >> 1;
                                break;
                            case 2:
                                anchor |= 8;
                                offX += data[5];
                                break;
                        }
                        font.drawString(gfx, txt, offX, offY, anchor);
                    } else {
                        // text wider than its box: scroll it inside a clip
                        if (GameState.platformId == 17) {
                            anchor |= 8;
                        } else {
                            anchor |= 4;
                        }
                        // cooldownTimer and lastScrollCount are static, so every auto-scrolling
                        // label drawn shares one scroll position. -10000 marks it as not started.
                        // It then restarts at minus the box width, so the text enters from just
                        // outside the box.
                        if (cooldownTimer == -10000) {
                            cooldownTimer = -data[5];
                        } else {
                            // The position advances 2 px only when scrollTick has grown since the
                            // last draw. If the tick goes backwards, the stored count is reset to
                            // 0 so the next increase is seen again.
                            if (GameState.scrollTick > lastScrollCount) {
                                cooldownTimer += 2;
                                lastScrollCount = GameState.scrollTick;
                            } else if (GameState.scrollTick < lastScrollCount) {
                                lastScrollCount = 0;
                            }
                            // Wraps once the text has fully left the box. Example: box 100, text
                            // 250 wide: the timer runs from -100 to 251, about 176 ticks per
                            // cycle.
                            if (cooldownTimer > SpriteFrame.textWidth) {
                                cooldownTimer = -data[5];
                            }
                        }
                        GLLib.setClip(offX, 0, data[5], GLLib.getScreenHeight());
                        // Platform 17 anchors on the right and moves from offX + width + timer.
                        // Other platforms anchor on the left and draw at offX - timer, so the two
                        // scroll in opposite directions.
                        if (GameState.platformId == 17) {
                            font.drawString(gfx, txt, offX + data[5] + cooldownTimer, offY, anchor);
                        } else {
                            font.drawString(gfx, txt, offX - cooldownTimer, offY, anchor);
                        }
                        GLLib.setClip(0, 0, GLLib.getScreenWidth(), GLLib.getScreenHeight());
                    }
                    font.setPalette(0);
                }
            }
            font.setPalette(0);
        }
    }

    private static void drawTextBlock(javax.microedition.lcdui.Graphics g, int id, int xx, int yy, short[] area, String overrideText, short[] styleData, int scrollOfsOverride, boolean forced) {
        int n;
        String txt = null;
        int align = 0;
        if (area == null || isBlocked(1, id, area)) {
            return;
        }
        if (overrideText == null) {
            // A negative table index means the element has no text, and nothing is drawn.
            int tableIndex = area[11];
            if (tableIndex >= 0) {
                txt = GameState.getString(tableIndex);
            }
        } else {
            txt = overrideText;
        }
        if (txt == null) {
            return;
        }
        short tb = area[5];
        short xxc = area[6];
        GLLib.setClip(area[1] + xx, area[2] + yy, tb, xxc);
        // styleData, when given, replaces area as the key for the cached text and the scroll
        // state.
        short[] sd = styleData != null ? styleData : area;
        if (forced && GameState.hasString(txt)) {
            Object objectRef;
            TextBlock tbo = null;
            // TextBlocks are keyed by the identity of sd. A block found here is reused as is; its
            // lines are not rebuilt for a different txt.
            if (pendingEvents != null && sd != null) {
                objectRef = null;
                for (int i = 0; i < pendingEvents.size(); i++) {
                    if (((TextBlock)pendingEvents.elementAt(i)).data == sd) {
                        objectRef = pendingEvents.elementAt(i);
                        break;
                    }
                }
            } else {
                objectRef = null;
            }
            tbo = (TextBlock)objectRef;
            if (tbo == null) {
                if (pendingEvents == null) {
                    pendingEvents = new Vector();
                }
                if (sd != null) {
                    objectRef = null;
                    for (int i = 0; i < pendingEvents.size(); ++i) {
                        if (((TextBlock)pendingEvents.elementAt(i)).data != sd) continue;
                        ((TextBlock)pendingEvents.elementAt(i)).reload(g, txt);
                        objectRef = pendingEvents.elementAt(i);
                        break;
                    }
                    if (objectRef == null) {
                        TextBlock block = new TextBlock(g, sd, txt);
                        pendingEvents.addElement(block);
                        objectRef = pendingEvents.elementAt(pendingEvents.size() - 1);
                    }
                } else {
                    objectRef = null;
                }
                tbo = (TextBlock)objectRef;
            }
            if (tbo != null && tbo.lines != null) {
                switch (area[9]) {
                    case 0: {
                        align = 20;
                        break;
                    }
                    case 1: {
                        align = 17;
                        xx += area[5] >> 1;
                        break;
                    }
                    case 2: {
                        align = 24;
                        xx += area[5];
                        break;
                    }
                    default: {
                        align = 16;
                        break;
                    }
                }
                Vector lines = tbo.lines;
                n = lines.size();
                // Overflow height: each line plus a 2 px gap above every line and below the last,
                // minus the box height. Example: 5 lines of 20 px in a 100 px box: 100 + 12 - 100
                // = 12 px to scroll.
                int dh = n * g.getFont().getHeight() + ((n + 1) * 2 - xxc);
                boolean needsScroll = dh > 0;
                int contentOffsetY = 0;
                if (needsScroll) {
                    // The drag offset is applied only to the element whose data is held in
                    // bannerData, compared by identity.
                    if (bannerData != null && (bannerData == area || bannerData == styleData)) {
                        updateDragOffset(bannerData, -dh, 0);
                    }
                    ScriptEntry w = (ScriptEntry)findWrapper(sd);
                    if (w == null) {
                        addScrollEntry(sd, 0, -dh, 0);
                    } else {
                        contentOffsetY = w.offset;
                    }
                } else {
                    // Here dh is zero or negative. Centering subtracts half of it, and bottom
                    // alignment subtracts all of it, which moves the lines down into the spare
                    // space.
                    switch (area[10]) {
                        case 1: {
                            yy += -dh / 2;
                            break;
                        }
                        case 2: {
                            yy -= dh;
                        }
                    }
                }
                int yIncrease = 2;
                for (int i = 0; i < n; ++i) {
                    String st = (String)lines.elementAt(i);
                    GLLib.drawString(st, area[1] + xx, area[2] + yy + yIncrease + contentOffsetY, align);
                    yIncrease += g.getFont().getHeight() + 2;
                }
            }
        } else {
            switch (area[9]) {
                case 0: {
                    align = 4;
                    break;
                }
                case 1: {
                    xx += area[5] >> 1;
                    align = 1;
                    break;
                }
                case 2: {
                    xx += area[5];
                    align = 8;
                }
            }
            switch (area[10]) {
                case 0: {
                    align |= 16;
                    break;
                }
                case 1: {
                    yy += area[6] >> 1;
                    align |= 2;
                    break;
                }
                case 2: {
                    yy += area[6];
                    align |= 32;
                }
            }
            SpriteFrame ad = GameState.sprites[area[7]];
            int lineHeight = ad.getAscent() + ad.getDescent();
            ad.setPalette(0);
            if (area[8] >= 0 && area[8] < ad.getPaletteCount()) {
                ad.setPalette(area[8]);
            }
            short[] data = ad.wrapText(txt, area[5], area[6]);
            // measure returns the line count in data[0]. Any height beyond area[6] becomes the
            // scroll range.
            int dh = data[0] * lineHeight - area[6];
            int ctYOffset = 0;
            if (dh > 0) {
                if (bannerData != null && (bannerData == area || bannerData == styleData)) {
                    updateDragOffset(bannerData, -dh, 0);
                }
                ScriptEntry w = (ScriptEntry)findWrapper(sd);
                if (w == null) {
                    addScrollEntry(sd, 0, -dh, 0);
                } else {
                    ctYOffset = w.offset;
                }
            }
            n = area[1] + xx;
            int yyt = ctYOffset + (area[2] + yy);
            ad.drawPage(g, txt, data, n, baseY + yyt, 0, -1, align);
            ad.setPalette(0);
        }
        GLLib.setClip(0, 0, GLLib.getScreenWidth(), GLLib.getScreenHeight());
    }

    private static void drawPanel(javax.microedition.lcdui.Graphics g, int id, int xx, int yy, short[] area1, short[] area2, int z, int value, int barx, int barPaddingY, int barWidth) {
        if (area1 == null || area2 == null) {
            return;
        }
        SpriteFrame ad = cells[area1[5]][0].getFrameSource();
        int seq = area1[7];
        int topHeight = ad.getFrameHeight(seq);
        int bodyHeight = ad.getFrameHeight(seq + 1);
        int bottomHeight = ad.getFrameHeight(seq + 2);
        int xf = area1[1];
        int yf = topHeight + area1[2];
        int midwid = ad.getFrameWidth(seq + 1);
        int span = area2[2] - yf;
        // The body height is rounded down to whole tiles. Example: span 95, tile 20 gives n = 80.
        int n = span / bodyHeight * bodyHeight;
        int bodyAreaHeight = topHeight + n + bottomHeight;
        drawSpriteItem(g, id, xx, yy, area1);
        for (int i = yf; i < yf + n; i += bodyHeight) {
            ad.paintFrame(g, seq + 1, xx + xf, yy + i, 0);
        }
        // The bottom edge is moved up by the rounding remainder (span - n) so it meets the last
        // body tile.
        drawSpriteItem(g, id, xx, yy + n - span, area2);

        // scrollbar: top cap, repeated middle piece, bottom cap
        SpriteFrame barDrawer = cells[38][0].getFrameSource();

        int barSeq = 81;

        int barY = barDrawer.getFrameHeight(barSeq);
        int barFrame1H = barDrawer.getFrameHeight(barSeq + 1);
        int barFrame2H = barDrawer.getFrameHeight(barSeq + 2);

        xf += (midwid - barDrawer.getFrameWidth(barSeq)) / 2;

        int range = barPaddingY - barx;
        int barAreaHeight = bodyAreaHeight - range - 4;
        int barTotalHeight;
        int barMask;

        // With no room for a sized thumb, only the caps are drawn. Their position is the fraction
        // of range not yet covered by barWidth - barx, scaled to the body height n.
        if (barAreaHeight < 0) {
            barTotalHeight = 0;
            barMask = (int) ((1.0F - (float) (barWidth - barx) / range) * n);
        } else {
            // The space between the caps is rounded down to whole middle pieces. Example: free 50,
            // piece 12 gives 48.
            int free = barAreaHeight - barY - barFrame2H;
            barTotalHeight = free / barFrame1H * barFrame1H;
            barMask = range - (barWidth - barx);
            // At the start position the 2 px rounding remainder is added so the thumb reaches the
            // end of the track.
            if (barMask == range) {
                barMask += free - barTotalHeight;
            }
        }

        int y = barMask + area1[2] + 2;

        barDrawer.paintFrame(g, barSeq, xx + xf, yy + y, 0);
        int midY;
        for (midY = y + barY; midY < y + barY + barTotalHeight; midY += barFrame1H) {
            barDrawer.paintFrame(g, barSeq + 1, xx + xf, yy + midY, 0);
        }
        barDrawer.paintFrame(g, barSeq + 2, xx + xf, yy + midY, 0);
    }

    private static void drawSlotLabel(javax.microedition.lcdui.Graphics g, int xx, int yy, short[] area, int id, SpriteFrame ad, boolean forced, String overrideText) {
        int w;
        int h;
        String txt;
        if (GameState.screenId == 12) {
            return;
        }
        SpriteFrame font = GameState.sprites[area[20]];
        font.setPalette(0);
        if (area[21] >= 0 && area[21] < font.getPaletteCount()) {
            font.setPalette(area[21]);
        }
        int fx = 0;
        int fy = 0;
        // In forced mode the size comes from fillInfo, and the offset comes from the current
        // sequence frame of the matching cell.
        if (forced) {
            ad.getFrameBounds(tallies, id, 0, 0, 0);
            w = tallies[2];
            h = tallies[3];
            Sprite seq = cells[area[5]][area[6]];
            fx = ad.getOffsetX(seq.getSequenceIndex(), seq.getFrameIndex());
            fy = ad.getOffsetY(seq.getSequenceIndex(), seq.getFrameIndex());
        } else {
            w = ad.getFrameWidth(id);
            h = ad.getFrameHeight(id);
        }
        
        int as = 0;
        switch (area[22]) {
            case 0: {
                as = 4;
                xx += area[18];
                break;
            }
            case 1: {
                as = 1;
                xx += w >> 1;
                break;
            }
            case 2: {
                as = 8;
                xx += w;
                xx -= area[18];
            }
        }
        int yOffset = 0;
        switch (area[23]) {
            case 0: {
                as |= 16;
                // The area[19] padding is applied only for top alignment.
                yOffset = area[19];
                break;
            }
            case 1: {
                as |= 2;
                yy += h >> 1;
                break;
            }
            case 2: {
                as |= 32;
                yy += h;
            }
        }
        // area[11] only gates the text. The string itself comes from area[24].
        if (overrideText == null) {
            int tableIndex = area[11];
            if (tableIndex >= 0) {
                tableIndex = area[24];
                txt = GameState.getString(tableIndex);
            } else {
                txt = null;
            }
        } else {
            txt = overrideText;
        }
        if (txt != null) {
            // A padding of 10 or less is taken from both sides. Larger padding is taken once plus
            // 5 px. Example: w 120 with padding 8 gives 104; with padding 12 it gives 103.
            short[] data = area[18] <= 10 ? font.wrapText(txt, w - (area[18] << 1), h) : font.wrapText(txt, w - (area[18] + 5), h);
            if (area[24] == 14366) {
                xx += 25;
            }
            if ((area[24] == 13413 || area[24] == 13414) && GameState.platformId == 1) {
                xx -= 5;
            }
            if (area[11] == 0) {
                if (10 == area[16] && (GameState.platformId == 2 || GameState.platformId == 16)) {
                    font.drawPage(g, txt, data, area[1] + xx + fx, fy + (area[2] + yy + yOffset) - 29, 0, 999, as);
                } else {
                    font.drawPage(g, txt, data, area[1] + xx + fx, area[2] + yy + yOffset + fy, 0, 999, as);
                }
            } else {
                // When area[11] is not 0, area[14] values other than 0, 1 and 2 draw no text. Case
                // 1 never applies the 29 px raise.
                switch (area[14]) {
                    case 0: {
                        if (10 == area[16] && (GameState.platformId == 2 || GameState.platformId == 16)) {
                            font.drawPage(g, txt, data, area[1] + xx + fx, fy + (area[2] + yy + yOffset) - 29, 0, 999, as);
                            break;
                        }
                        font.drawPage(g, txt, data, area[1] + xx + fx, area[2] + yy + yOffset + fy, 0, 999, as);
                        break;
                    }
                    case 1: {
                        font.drawPage(g, txt, data, area[1] + xx + fx, area[2] + yy + yOffset + fy, 0, 999, as);
                        break;
                    }
                    case 2: {
                        if (10 == area[16] && (GameState.platformId == 2 || GameState.platformId == 16)) {
                            font.drawPage(g, txt, data, area[1] + xx + fx, fy + (area[2] + yy + yOffset) - 29, 0, 999, as);
                            break;
                        }
                        font.drawPage(g, txt, data, area[1] + xx + fx, area[2] + yy + yOffset + fy, 0, 999, as);
                    }
                }
            }
        }
        font.setPalette(0);
    }

    private static void drawCounter(javax.microedition.lcdui.Graphics g, int id, String prefix, short[] area, boolean forced) {
        // forced is not passed on. The call always uses false and frame 34.
        ElementPanel.drawCounterAligned(g, id, prefix, area, false, 34);
    }

    private static void drawCounterAligned(javax.microedition.lcdui.Graphics g, int id, String prefix, short[] area, boolean forced, int fontId) {
        float x;
        float y;
        int platformID = GameState.platformId;
        SpriteFrame font = GameState.sprites[area[7]];
        // setText leaves its result in the static textWidth. Each width must be read right after
        // its own setText call.
        font.measureString(new StringBuffer().append(id).toString());
        int w1 = SpriteFrame.textWidth;
        font.measureString(prefix);
        int w2 = SpriteFrame.textWidth;
        if (fontId == 34) {
            y = area[2] + (area[6] >> 1);
            // Right-aligns frame fontId against the prefix. The number width is taken off in full
            // for -9..9, halved for 10..99, and an eighth for the rest. Only the frame is drawn;
            // the texts only position it.
            x = id / 10 < 10 && id / 10 > 0 ? (forced ? (float)(area[1] + area[5] - w2 - (w1 >> 1)) : (float)(area[1] + area[5] - w2 - (w1 >> 1))) : (id / 10 == 0 ? (forced ? (float)(area[1] + area[5] - w2 - w1) : (float)(area[1] + area[5] - w2 - w1)) : (forced ? (float)(area[1] + area[5] - w2 - (w1 >> 3)) : (float)(area[1] + area[5] - w2 - (w1 >> 3))));
        } else if (fontId == 22) {
            y = area[2] + (area[6] >> 1);
            if (forced) {
                int w = GameState.fonts[49].getFrameWidth(22) - w2;
                x = area[1] + (area[5] - w2 >> 1) - (w >> 1);
            } else {
                x = area[1];
            }
        } else {
            y = area[2] + (area[6] >> 1);
            if (forced) {
                int w = GameState.fonts[49].getFrameWidth(51) - w2;
                x = area[1] + area[5] - w2 - (w >> 1);
            } else {
                x = area[1] + (area[5] - w2 >> 2);
            }
        }
        GameState.fonts[49].paintFrame(g, (int)fontId, (float)x, (float)y, 0);
    }

    private static void drawRepeatedBar(javax.microedition.lcdui.Graphics g, int id, short[] area, int xx, int yy, float percent, boolean idPatch) {
        if (area == null) {
            return;
        }
        if (idPatch) {
            ElementPanel.initAnimations();
        }
        ElementPanel.drawSpriteItem(g, id, xx, yy, area);
        SpriteFrame ad = cells[area[5]][0].getFrameSource();
        int seq = area[7] - 1;
        int frame0 = seq + 1;
        int frame1 = seq + 2;
        int frame2 = seq + 3;
        int frame3 = seq + 4;
        int x = ad.getFrameWidth(frame0) + area[1];
        int y = area[2];
        int bodyW = ad.getFrameWidth(seq);
        int endW = ad.getFrameWidth(frame0);
        int fillW = ad.getFrameWidth(frame1);
        int padW = ad.getFrameWidth(frame3);
        int gap = ad.getFrameOffsetX(frame3);
        int available = bodyW - endW - fillW - padW - gap;
        // percent is a fraction of the free track, truncated to whole fill pieces. Example: free
        // 100, piece 10, percent 0.55 gives 5 pieces. Values above 1 draw past the track.
        int fillCount = (int)((float)available * percent / fillW);
        for (int i = 0; i < fillCount; ++i) {
            ad.paintFrame(g, frame1, x, y, 0);
            x += fillW;
        }
        // Both end frames are drawn at the same x, right after the last fill piece.
        ad.paintFrame(g, frame2, x, y, 0);
        ad.paintFrame(g, frame3, x, y, 0);
        if (idPatch) {
            GLLib.disableEffect(9);
        }
    }

    private static void alignPosition(int[] pos, short[] area, int frameId, int flags) {
        // The true flag makes drawFrame write the frame size into measureBuf, which is shared.
        // Indices 2 and 3 must be read before anything else uses the buffer.
        ElementPanel.drawFrame(pos[0], pos[1], area, frameId, flags, measureBuf, true);
        int w = measureBuf[2];
        int h = measureBuf[3];
        // shift the position by half the size change caused by the scale in area[15] (percent)
        switch (area[3]) {
            case 0: 
            case 1: 
            case 2: 
            case 9: {
                // The minus binds before the shift, so this is (area[15]*w/100 - w) >> 1, half the
                // size change. Example: scale 150, w 40 gives (60 - 40) >> 1 = 10. When shrinking,
                // the arithmetic shift rounds down: scale 50, w 41 gives -21 >> 1 = -11.
                pos[0] -= area[15] * w / 100 - w >> 1;
                pos[1] -= area[15] * h / 100 - h >> 1;
                break;
            }
            case 3: {
                pos[0] -= area[15] * w / 100 - w >> 1;
                break;
            }
            case 4: 
            case 11: {
                pos[0] -= area[15] * w / 100 - w >> 1;
                pos[1] += area[15] * h / 100 - h >> 1;
                break;
            }
            case 5: 
            case 6: {
                pos[0] += area[15] * w / 100 - w >> 1;
                pos[1] -= area[15] * h / 100 - h >> 1;
                break;
            }
            case 7: {
                pos[0] += area[15] * w / 100 - w >> 1;
                break;
            }
            case 8: {
                pos[0] += area[15] * w / 100 - w >> 1;
                pos[1] += area[15] * h / 100 - h >> 1;
                break;
            }
            case 10: {
                pos[1] -= area[15] * h / 100 - h >> 1;
                break;
            }
            case 12: {
                pos[1] += area[15] * h / 100 - h >> 1;
                break;
            }
        }
    }

    private static void updateDragOffset(short[] scriptData, int offset, int flags) {
        if (scriptData == null || bannerData == null || bannerData != scriptData) {
            return;
        }
        // The first drag after a reset is measured from focusTarget. After that it is measured
        // from the previous curPos. lastFocus is updated even when the delta is 0.
        int n = lastFocus == -1 ? curPos - focusTarget : curPos - lastFocus;
        lastFocus = curPos;
        if (n == 0) {
            return;
        }
        // The accumulated offset is clamped to [offset, 0]; offset is the negative overflow.
        // Example: cached -5, delta -10, limit -12 gives -15, which is clamped to -12.
        if ((n += ElementPanel.getCachedValue(scriptData)) < offset) {
            n = offset;
        }
        if (n > 0) {
            n = 0;
        }
        ElementPanel.addScrollEntry(scriptData, n, offset, 0);
    }

    private static void addScrollEntry(short[] scriptData, int wrapValue, int offset, int flags) {
        if (scriptData == null) {
            return;
        }
        if (entryCache == null) {
            entryCache = new Vector();
        }
        // Every entry with this data is updated; a new entry is appended only when none exists.
        int s = entryCache.size();
        boolean found = false;
        for (int i = 0; i < s; ++i) {
            ScriptEntry w = (ScriptEntry)entryCache.elementAt(i);
            if (w.data != scriptData) continue;
            w.update(wrapValue);
            found = true;
        }
        if (!found) {
            ScriptEntry wrapper = new ScriptEntry(scriptData, offset, flags, wrapValue);
            entryCache.addElement(wrapper);
        }
    }

    private static boolean checkHit(int id, int x, int y, short[] data, int touchMode) {
        boolean hit = false;
        // Only elements whose data[7] is 1 can be hit.
        if (data == null || isBlocked(2, id, data) || data[7] != 1) {
            return false;
        }
        boolean regionHit = GLLib.isPointerInRect(data[1] + x, data[2] + y, data[5], data[6]);
        // Mode 3 only latches actionFired and always reports no hit. Mode 0 reports hits only
        // while inputMode is non-zero.
        if (touchMode == 3) {
            if (!actionFired && regionHit) {
                actionFired = true;
            }
        } else if (touchMode != 0 || GameState.inputMode != 0) {
            hit = regionHit;
        }
        return hit;
    }

	static int hoverIndex;
	static int lastRefY;
	static int lastRefId;









	private static boolean runTrigger(int triggerId, int x, int y,
	                                  short[] txtSlot, int fontId,
	                                  boolean isPaused)
	{
		// The result reports only whether the trigger was hit. Its action runs only when isPaused
		// is true, so a hit with isPaused false returns true and does nothing.
		boolean acted = true;
		if (txtSlot != null)
		{
			// txtSlot[16] selects the action. Codes not listed, such as 7 and 9, are hit-tested
			// only.
			switch (txtSlot[16])
			{
			case 0:
				if (touchObjectAt(triggerId, x, y, txtSlot, fontId, true))
				{
					if (isPaused)
					{
						lastSelectedType = txtSlot[16];
						resumeGame();
					}
					break;
				}
				acted = false;
				break;
			case 1:
				if (touchObjectAt(triggerId, x, y, txtSlot, fontId, true))
				{
					if (isPaused)
					{
						lastSelectedType = txtSlot[16];

						if (!GameState.musicDisabled && GameState.currentMusic > 0)
						{
							GameState.stopMusic(GameState.currentMusic);
						}
						GameState.setState(19, true);
						GameState.playSound(23, 1);
					}
					break;
				}
				acted = false;
				break;
			case 2:
				if (touchObjectAt(triggerId, x, y, txtSlot, fontId, true))
				{
					if (isPaused)
					{
						// The flag is set before lazyInit runs, so a nested call cannot start it
						// again.
						if (false == GameState.lazyInitDone)
						{
							GameState.lazyInitDone = true;
							GameState.lazyInit();
						}
						lastSelectedType = txtSlot[16];
						GameState.secondaryMode = false;

						GameState.setState(32, true);
						GameState.playSound(23, 1);
					}
					break;
				}
				acted = false;
				break;
			case 3:
				if (touchObjectAt(triggerId, x, y, txtSlot, fontId, true))
				{
					if (isPaused)
					{
						lastSelectedType = txtSlot[16];
						GameState.secondaryMode = true;

						GameState.setState(32, true);
						GameState.playSound(23, 1);
					}
					break;
				}
				acted = false;
				break;
			case 4:
				if (touchObjectAt(triggerId, x, y, txtSlot, fontId, true))
				{
					if (isPaused)
					{
						lastSelectedType = txtSlot[16];
						GameState.setState(21, true);
						GameState.playSound(23, 1);
					}
					break;
				}
				acted = false;
				break;
			case 5:
				if (touchObjectAt(triggerId, x, y, txtSlot, fontId, true))
				{
					if (isPaused)
					{
						lastSelectedType = txtSlot[16];
						GameState.setState(23, true);

						// The device name is checked for null before comparison. Only the listed
						// names use display mode 1.
						if (GameState.getDeviceName() != null
								&& (GameState.getDeviceName().equals("SHW-M340K") ||
										GameState.getDeviceName().equals("PantechP9070") ||
										GameState.getDeviceName().equals("VS910 4G"))
						)
							GameState.setDisplayMode(1, 0);
						else
							GameState.setDisplayMode(0, 0);

						GameState.playSound(23, 1);
					}
					break;
				}
				acted = false;
				break;
			case 6:
				if (touchObjectAt(triggerId, x, y, txtSlot, fontId, true))
				{
					if (isPaused)
					{
						lastSelectedType = txtSlot[16];

						showMessage(2, 13336, true);
					}
					break;
				}
				acted = false;
				break;
			case 8:
				// When the link is disabled, the touch is not tested and the trigger reports no
				// hit.
				if (GameState.linkEnabled && touchObjectAt(triggerId, x, y, txtSlot, fontId, true))
				{
					if (isPaused)
					{
						try
						{
							// The sound plays before the request, so feedback is given even if
							// platformRequest throws and the exception is swallowed.
							GameState.playSound(23, 1);
							GloftLBCR.midlet.platformRequest(GameState.getLinkUrl(false));
						}
						catch(Exception e)
						{
						}
					}
					break;
				}
				acted = false;
				break;
			case 10:
				if (true == touchObjectAt(triggerId, x, y, txtSlot, fontId, true))
				{
					if (isPaused)
					{
						GameState.playSound(23, 1);
						String url = DeviceInfo.getPrimaryUrl(GameState.getLanguage());

						if (url != null)
						{
							try
							{
								// The values "0" and " " are treated as having no URL.
								if (!url.equals("0") && !url.equals(" "))
									GloftLBCR.midlet.platformRequest(url);
							}
							catch(Exception e)
							{
							}
						}

					}
					break;
				}
				acted = false;
				break;
			case 11:
				if (touchObjectAt(triggerId, x, y, txtSlot, fontId, true))
				{
					if (isPaused)
					{
						IapController.checkLimit();
						lastSelectedType = txtSlot[16];
						GameState.setState(22, true);
						GameState.playSound(23, 1);
					}
					break;
				}
				acted = false;
				break;
			case 12:
				if (touchObjectAt(triggerId, x, y, txtSlot, fontId, true))
				{
					if (isPaused)
					{
						lastSelectedType = txtSlot[16];

						try
						{
                            String str = DeviceInfo.getSecondaryUrl( GameState.getLanguage() );
						GloftLBCR.midlet.platformRequest( str );
						}
						catch(Exception e)
						{
						}
						GameState.playSound(23, 1);
					}
					break;
				}
				acted = false;
				break;
			case 13:
				if (touchObjectAt(triggerId, x, y, txtSlot, fontId, true))
				{
					if (isPaused)
					{
						lastSelectedType = txtSlot[16];

						try
						{
                            String str = DeviceInfo.getTertiaryUrl(GameState.getLanguage());
						GloftLBCR.midlet.platformRequest( str );
						}
						catch(Exception e)
						{
						}
						GameState.playSound(23, 1);
					}
					break;
				}
				acted = false;
				break;
			default:
				if( touchObjectAt(triggerId, x, y, txtSlot, fontId, true))
				{
					break;
				}
				acted = false;
				break;
			}
		}
		else
		{
			acted = false;
		}
		return acted;
	}

	private static boolean processSlot(int slotId, int col, int row,
	                                   short[] slot, int eventType,
	                                   boolean touched, boolean imageDone)
	{
		boolean result;
		if (slot != null)
		{
			// The slot id is passed as the filter flags.
			if (isBlocked(2, slotId, slot))
			{
				result = false;
			}
			else if (slot[10] == 1 && cells[slot[5]] != null)
			{
				drawFrame(col, row, slot, slot[5], slot[7], measureBuf, false);
				boolean inside = GLLib.isPointerInRect(measureBuf[0], measureBuf[1], measureBuf[2], measureBuf[3]);
				short previous;
				// In key-focus mode, when neither key 5 nor key 11 is held, the focused slot is
				// treated as hovered (event 3) and every other slot as untouched. When either key
				// is held, the focused slot is treated as pressed.
				if (GameState.focusList.length > 0 && GameState.focusIndex >= 0 && GLLib.inputMode == 0)
				{
					if (!GLLib.isKeyDown(5) && !GLLib.isKeyDown(11))
					{
						if (GameState.focusList[GameState.focusIndex] == slot)
						{
							eventType = 3;
							inside = true;
						}
						else
						{
							touched = false;
						}
					}
					else if (GameState.focusList[GameState.focusIndex] == slot)
					{
						eventType = 0;
						GameState.pressState = 1;
						inside = true;
					}
				}

				// Slot 38, frame 7 is pressed whenever forcedPress is set, regardless of the
				// pointer.
				if (GameState.forcedPress && 38 == slot[5] && 7 == slot[7])
				{
					eventType = 0;
					GameState.pressState = 1;
					inside = true;
				}

				if (touched)
				{
					switch (eventType)
					{
					case 0:
						previous = slot[11];
						// With no press active the highlight is cleared. Only a slot whose
						// highlight actually changed records its reference fields.
						if (GameState.pressState == 0)
						{
							slot[11] = 0;
							if (previous != slot[11])
							{
								hoverIndex = slot[1];
								lastRefY = slot[2];
								lastRefId = slot[0];
							}
							return false;
						}

						int pressValue = GameState.pressState;
						if (flushRequested)
						{
							return false;
						}
						break;
					case 1:
						if (inside)
						{
							// A release inside the slot sets its highlight from imageDone and
							// lifts the flush block that case 0 checks.
							slot[11] = (short) (imageDone ? 1 : 0);
							flushRequested = false;
						}
						break;
					case 2:
						break;
					case 3:
						// Once actionFired is set, later slots in event 3 have their highlight
						// cleared instead of set.
						if (!actionFired && inside)
						{
							actionFired = true;
							slot[11] = (short) (imageDone ? 1 : 0);
						}
						else
						{
							slot[11] = 0;
						}
						return false;
					}
				}
				else
				{
					slot[11] = 0;
					if (eventType == 3)
					{
						return false;
					}
				}

				result = inside;
			}
			else
			{
				result = false;
			}
		}
		else
		{
			result = false;
		}
		return result;
	}

	private static boolean handleInput(int layer, int col, int row,
	                                   short[][] slots, int cursorIsSet, boolean isPressed)
	{
		String label;
		// While the menu is active, the slots are never scanned, and every choice consumes the
		// input.
		if (menuActive)
		{
			int choice = resolveModeChoice(36, col, row, cursorIsSet, isPressed);
			switch (choice)
			{
			case 1:
				return true;
			case 2:
				if (GameState.popupState == 5)
				{
					if (GameState.inputText.length() < 5)
					{
						return true;
					}
					GameState.inputText = "";
					return true;
				}

				if (GameState.popupState == 999)
				{
					if (GameState.returnPending)
					{
						GameState.returnPending = false;
						GameState.playSound(16, 1);
						GameState.returnTo(true, GameState.returnTarget);
					}
					else
					{
						if (GameState.flowActive && GameState.flowStep == 29 && GloftLBCR.gameState.isReady())
						{
							GameState.popupState = 5;
						}

						GameState.playSound(16, 1);
						GameState.closePopup();
					}
					return true;
				}
				return true;

			case 3:
				if (GameState.popupState == 4)
				{
					// The time is stored and unsaved data is written before shutdown and exit.
					GameState.stopMusic(GameState.currentMusic);
					GameState.timeText = Long.toString(GameState.timeValue = GLLib.getCurrentTime());
					GameState.saveValue(GameState.timeKey, GameState.timeText);
					if (!GameState.dataSaved)
					{
						GameState.saveData();
					}
					GameState.shutdown();
					GLLib.exitApp();
					return true;
				}
				else if (GameState.popupState == 2)
				{
					GameState.cancelPopup();
					return true;
				}
				else if (GameState.popupState == 1)
				{
					GameState.selectSlot(GameState.selectedSlot);
				}
				else if (GameState.popupState == 5)
				{
					if (cameraFollow)
					{
						GameState.popupShown = false;
						cameraFollow = false;
						GameState.popupBusy = false;
						GloftLBCR.gameState.cancelPending();
						GameState.popupState = -1;
						GameState.refreshMenu();
						return true;
					}
					GameState.selectSlot(-1);
					return true;
				}
				return true;
			default:
				return true;
			}
		}

		if (slots == null)
		{
			return false;
		}

		// This is the slot index shown in the first list position. With slotCount 10 and listStart
		// 4 it is 6, and with listStart 12 it is -2, which is clamped to 0. A listStart of -1
		// means 0.
		int firstVisible;
		if (GameState.listStart != -1)
		{
			firstVisible = GameState.slotCount - GameState.listStart;
		}
		else
		{
			firstVisible = 0;
		}

		if (firstVisible < 0)
		{
			firstVisible = 0;
		}

		// Entries are tested from last to first, so when several overlap, the one latest in the
		// array takes the touch.
		for (int index = slots.length - 1; index >= 0; --index)
		{
			switch (slots[index][0])
			{
			case 24:
				int itemId = slots[index][13];
				if (!GameState.isConditionMet(slots[index][14])
						|| !touchObject(layer, col, row, slots[index], cursorIsSet))
				{
					break;
				}

				// A hover without a press consumes the touch but runs no action.
				if (!isPressed)
				{
					return true;
				}

				if (itemId >= 50 && itemId <= 53)
				{
					int[] firstList = {};

					if (firstList.length > itemId - 50)
					{
						GameState.firstChoice = itemId - 50;
						return true;
					}
				}
				else if (itemId >= 54 && itemId <= 57)
				{
					int[] secondList = {};

					if (secondList.length > itemId - 54)
					{
						GameState.secondChoice = itemId - 54;
						return true;
					}
				}
				break;
			case 27:
			case 28:
				short type = slots[index][0];
				short slotAction = slots[index][16];
				short typeCopy = slots[index][0];
				if (GameState.isConditionMet(slots[index][17]))
				{
					// In popupState 4, actions 8 and 9 respond only while not unlocked and action
					// 58 only while unlocked. In every other popup state all actions respond.
					if (GameState.popupState != 4 ||
							(slotAction != 8 && slotAction != 9 || !GameState.isUnlocked()) &&
									(slotAction != 58 || GameState.isUnlocked()))
					{
						// Some buttons are shifted by half a frame width depending on the purchase type
						int targetX = col;
						if (slotAction == 41)
						{
							if (GameState.getPurchaseType().equals("sms_2d") ||
									GameState.getPurchaseType().equals("http_2d"))
							{
								if (firstVisible == 0 && GameState.listMode == -1)
								{
									// For example, a frame-2 width of 80 moves the hit area 40
									// pixels right.
									targetX = col + cells[slots[index][5]][0]
											.getFrameSource()
											.getFrameWidth(2) / 2;
								}
								else
								{
									targetX = col;
								}
							}
						}
						else if (slotAction == 67)
						{
							if (GameState.getPurchaseType().equals("sms_2d") ||
									GameState.getPurchaseType().equals("http_2d"))
							{
								targetX = col;
							}
							else
							{
								targetX = col - cells[slots[index][5]][0]
										.getFrameSource()
										.getFrameWidth(2) / 2;
							}
						}

						if (touchObjectAt(layer, targetX, row, slots[index], cursorIsSet, true))
						{
							if (!isPressed)
							{
								return true;
							}

							switch (slotAction)
							{
							case 1:
								// In these popup states action 1 is ignored and scanning
								// continues.
								if (GameState.popupState != 3 &&
										GameState.popupState != 11 &&
										GameState.popupState != 6 &&
										GameState.popupState != 7 &&
										GameState.popupState != 8)
								{
									if (GameState.returnPending)
									{
										GameState.returnPending = false;
										GameState.playSound(16, 1);
										GameState.returnTo(true, GameState.returnTarget);
										return true;
									}

									GameState.playSound(16, 1);
									GameState.closePopup();
									GameState.afterPopupClosed();

									return true;
								}
								break;
							case 4:
								// Actions 4, 5, 4099, 4100, 8196 and 8197 select firstVisible plus
								// 0 to 5. An index at or past slotCount consumes the touch without
								// selecting; with firstVisible 6 and slotCount 8, action 5 picks 7
								// and 4099 does nothing.
								if (firstVisible >= GameState.slotCount)
								{
									return true;
								}

								GameState.selectedSlot = firstVisible;
								GameState.selectSlot(firstVisible);
								if (highDetail)
								{
									GameState.playSound(23, 1);
								}

								return true;
							case 5:
								label = GameState.firstSlotLabel;
								if (firstVisible + 1 >= GameState.slotCount)
								{
									return true;
								}

								GameState.selectedSlot = firstVisible + 1;
								GameState.selectSlot(GameState.selectedSlot);
								if (highDetail)
								{
									GameState.playSound(23, 1);
								}

								return true;
							case 6:
								GameState.playSound(23, 1);
								GameState.openScreen(4);
								return true;
							case 7:
								GameState.playSound(23, 1);
								GameState.openScreen(6);
								return true;
							case 8:
							case 58:
								GameState.playSound(23, 1);
								GameState.popupState = 5;
								return true;
							case 9:
								if (highDetail)
								{
									GameState.playSound(23, 1);
								}

								try
								{
									GloftLBCR.midlet.platformRequest("MIDlet://minimize");
								}
								catch (javax.microedition.io.ConnectionNotFoundException e)
								{
									;
								}
								// This breaks instead of returning, so scanning goes on to earlier
								// entries, as it also does for 4141, 4142 and unlisted actions.
								break;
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
								GameState.typeCharacter(slotAction);
								return true;
							case 22:
							{
								GameState game = GloftLBCR.gameState;
								if (GameState.getPurchaseType().equals("sms_2d") &&
										GameState.getPurchaseStep() == 7)
								{
									showStringById(2, GameState.remapTextId(16436), true, true);
								}
								else
								{
									showStringById(2, GameState.remapTextId(13388), true, true);
								}
								cameraFollow = false;
								if (highDetail)
								{
									GameState.playSound(23, 1);
								}

								return true;
							}
							case 23:
								GameState.playSound(23, 1);
								if (GameState.inputText.length() < 5)
								{
									showStringById(1, 16428, true, true);
								}
								else
								{
									GameState.submitCode(false);
								}

								return true;
							case 24:
							case 25:
							case 35:
								if (GameState.returnPending)
								{
									GameState.returnPending = false;
									GameState.playSound(35, 1);
									GameState.returnTo(true,
											GameState.returnTarget);
								}
								else
								{
									GameState.playSound(35, 1);
									if (slotAction == 24)
									{
										if (GameState.currentScreen == 17)
										{
											GameState.closePopup();
										}
										else if (GameState.currentScreen == 8)
										{
											GameState.leaveScreen(true);
										}

										GameState.popupState = -1;
									}
									else if (slotAction == 35)
									{
										GameState.returnTo(true, GameState.returnTarget);
									}
									else
									{
										GameState.popupState = -1;
										GameState.closePopup();
									}
								}
								return true;
							case 41:
								if (GameState.getPurchaseType().equals("sms_2d") ||
										GameState.getPurchaseType().equals("http_2d"))
								{
									GameState.playSound(23, 1);
									GameState.popupState = 11;
									menuPending = true;
								}
								return true;
							case 42:
								if (GameState.canGoBack)
								{
									GameState.playSound(35, 1);
									if (GameState.backPending)
									{
										GameState.backPending = false;
										GameState.popupState = -1;
									}
									else
									{
										GameState.popupState = 1;
									}
								}
								return true;
							case 48:
								if (GameState.firstChoice != -1)
								{
									GameState game = GloftLBCR.gameState;
									int chosen = GameState.firstChoice;
									GameState.openFirstLink(null);
									GameState.popupState = 12;
								}
								return true;
							case 49:
								if (GameState.secondChoice != -1)
								{
									GameState game = GloftLBCR.gameState;
									int chosen = GameState.secondChoice;
									GameState.openSecondLink(null);
									GameState.popupState = 1;
								}
								return true;
							case 66:
								cameraFollow = true;
								showStringById(2, GameState.remapTextId(16437), true, true);
								if (highDetail)
								{
									GameState.playSound(23, 1);
								}

								return true;
							case 67:
								// On the first page the touch is not consumed, and false is
								// returned so the caller can handle it.
								if (firstVisible == 0)
								{
									return false;
								}

								// Setting listStart to -1 makes firstVisible 0 on the next pass.
								GameState.listStart = -1;
								GameState.listMode = 1;
								GameState.listScroll = 0;
								GameState.playSound(23, 1);
								return true;
							case 4099:
								label = GameState.secondSlotLabel;
								if (firstVisible + 2 >= GameState.slotCount)
								{
									return true;
								}

								GameState.selectedSlot = firstVisible + 2;
								GameState.selectSlot(GameState.selectedSlot);
								if (highDetail)
								{
									GameState.playSound(23, 1);
								}

								return true;
							case 4100:
								label = GameState.thirdSlotLabel;
								if (firstVisible + 3 >= GameState.slotCount)
								{
									return true;
								}

								GameState.selectedSlot = firstVisible + 3;
								GameState.selectSlot(GameState.selectedSlot);
								if (highDetail)
								{
									GameState.playSound(23, 1);
								}

								return true;
							case 4105:
								GameState.playSound(23, 1);
								GameState.openScreen(11);
								return true;
							case 4112:
								GameState.playSound(23, 1);
								GameState.openScreen(12);
								return true;
							case 4118:
								GameState.setState(36, true);
								return true;
							case 4141:
								if (GameState.pageOffset > 0)
								{
									--GameState.pageOffset;
								}
								break;
							case 4142:
								// This keeps pageOffset between 0 and slotCount - 3; with
								// slotCount 5 the largest offset is 2.
								if (GameState.pageOffset < GameState.slotCount - 3)
								{
									++GameState.pageOffset;
								}
								break;
							case 8196:
								if (firstVisible + 4 >= GameState.slotCount)
								{
									return true;
								}

								GameState.selectedSlot = firstVisible + 4;
								GameState.selectSlot(GameState.selectedSlot);
								if (highDetail)
								{
									GameState.playSound(23, 1);
								}

								return true;
							case 8197:
								label = GameState.thirdSlotLabel;
								if (firstVisible + 5 >= GameState.slotCount)
								{
									return true;
								}

								GameState.selectedSlot = firstVisible + 5;
								GameState.selectSlot(GameState.selectedSlot);
								if (highDetail)
								{
									GameState.playSound(23, 1);
								}

								return true;
							default:
								break;
							}
						}
					}
				}
				break;
			default:
				break;
			}
		}
		return false;
	}

	private static boolean isBlocked(int eventType, int flags, short[] slot)
	{
		boolean blocked = false;
		// The filter applies to every event type when comboCount is 3, or otherwise only to the
		// event type equal to comboCount. Slots whose flags are 20 always pass, and any flags
		// other than bestCombo are blocked.
		if (GameState.filterEnabled && (comboCount == 3 || eventType == comboCount))
		{
			if (flags == 20)
			{
				return blocked;
			}

			if (flags != bestCombo)
			{
				return true;
			}

			// Entries listed in the filter table stay allowed
			for (int entryIndex = 0; entryIndex < bonusTimer; entryIndex++)
			{
				if (filterTable[entryIndex][0] == slot[0])
				{
					switch (slot[0])
					{
					case 20:
						if (filterTable[entryIndex][1] == slot[9])
						{
							return blocked;
						}
						break;
					case 22:
						if (filterTable[entryIndex][1] == slot[12])
						{
							return blocked;
						}
						break;
					case 23:
						if (filterTable[entryIndex][1] == slot[12])
						{
							return blocked;
						}
						break;
					case 24:
						if (filterTable[entryIndex][1] == slot[14])
						{
							return blocked;
						}
						break;
					case 25:
						if (filterTable[entryIndex][1] == slot[14])
						{
							return blocked;
						}
						break;
					case 26:
						if (filterTable[entryIndex][1] == slot[13])
						{
							return blocked;
						}
						break;
					case 27:
						if (filterTable[entryIndex][1] == slot[17])
						{
							return blocked;
						}
						break;
					case 28:
						if (filterTable[entryIndex][1] == slot[17])
						{
							return blocked;
						}
						break;
					default:
						break;
					}
				}
			}

			return true;
		}
		return blocked;
	}

	public static boolean checkSlot(int row, int context)
	{
		return createSprites(row, context, -1);
	}

	public static void setFilter(int stageCount, int filterId)
	{
		// A stage count of 0 leaves the current filter in place. Any other value replaces it and
		// empties the entry table.
		if (stageCount != 0)
		{
			comboCount = stageCount;
			bestCombo = filterId;
			bonusTimer = 0;
		}
	}

	public static void addFilterEntry(int key, int value)
	{
		// The table holds at most 15 entries, and further entries are dropped. Entries are ignored
		// until setFilter has set a non-zero stage count.
		if (comboCount != 0 && bonusTimer < 15)
		{
			filterTable[bonusTimer][0] = key;
			filterTable[bonusTimer][1] = value;
			++bonusTimer;
		}
	}

	public static void beginTransition(int menuStage, int limit)
	{
		// This only acts while cursorPos[0] is 3, and it sets cursorPos[0] to 1, so a transition
		// starts at most once per entry into state 3.
		if (cursorPos[0] == 3)
		{
			short[][] entries = actionTable[remapForWideScreen(2)];
			if (entries != null)
			{
				short[] entry = entries[11];
				if (entry != null)
				{
					cursorPos[0] = 1;
					cursorPos[1] = 0;
					drawFrame(menuStage, limit, entry, entry[5], 0, measureBuf, true);
					scrollStart = 0;
					// The scroll distance is the fourth value drawFrame wrote into measureBuf,
					// split into defaultStages[0] steps from scrollStart 0; for example, 120 gives
					// scrollEnd 120 and scrollSteps 60.
					scrollSteps = ((scrollEnd = measureBuf[3]) - scrollStart) / defaultStages[0];
				}
			}
		}
	}

	public static void openEntry(int x, int y)
	{
		openEntryAt(x, y, true);
	}

	/**
	 * Opens the left menu from cursor state 0: the opposite of beginTransition, and the same steps
	 * the touch handler takes when the menu button is tapped in state 0. Row 11 of table 2 is
	 * measured at (x, y) and the scroll runs from its height back to 0 in defaultStages[0] steps.
	 * animate is passed by openEntry only and changes nothing here.
	 */
	private static void openEntryAt(int x, int y, boolean animate)
	{
		if (cursorPos[0] == 0)
		{
			short[][] entries = actionTable[remapForWideScreen(2)];
			if (entries != null && entries[11] != null)
			{
				short[] entry = entries[11];
				cursorPos[0] = 2;
				drawFrame(x, y, entry, entry[5], 0, measureBuf, true);
				scrollStart = measureBuf[3];
				scrollEnd = 0;
				scrollSteps = (0 - scrollStart) / defaultStages[0];
			}
		}
	}

	public static void selectMenu(int menuTypeA, int paramA)
	{
		menuState = menuTypeA;
		countValue = paramA;
		menuPending = true;
		GameState.setState(27, true);
		GameState.playSound(25, 1);
		// The pending row and column are kept only for menu states 0 and 6.
		if (menuState != 6 && menuState != 0)
		{
			GameState.pendingRow = -1;
			GameState.pendingColumn = -1;
		}
	}

	public static void initOnce(int x, int y)
	{
		// Setup runs only once while bonusActive stays set, and resetTap runs before the bonus
		// frames are assigned.
		if (!bonusActive)
		{
			resetTap();
			bonusActive = true;
			bonusFrameA = 11287;
			bonusFrameB = 11290;
			createSprites(63, 1, -1);
		}
	}

	public static void placeActionMarker(int startAt, int action)
	{
		// Screens are numbered 0 to 67. An action of -1 is rejected because entries without an
		// action code also yield -1.
		if (startAt >= 0 && startAt < 68 && action != -1)
		{
			short[][] entries = actionTable[startAt];
			if (entries != null)
			{
				// Every matching entry calls pointTo. Because the scan runs backwards, the lowest
				// matching index is the last one applied.
				for (int index = entries.length - 1; index >= 0; index--)
				{
					short[] entry = entries[index];
					short entryAction;
					if (entry != null)
					{
						switch (entry[0])
						{
						case 27:
							entryAction = entry[16];
							break;
						case 28:
							entryAction = entry[16];
							break;
						default:
							entryAction = -1;
							break;
						}
					}
					else
					{
						entryAction = -1;
					}
					if (action == entryAction)
					{
						int target = getTargetId(entry);
						int frameIndex = getSlot(entry);
						if (target != -1 && frameIndex != -1)
						{
							SpriteFrame frames = cells[target][0].getFrameSource();
							int width = frames.getFrameWidth(frameIndex);
							int height = frames.getFrameHeight(frameIndex);
							// The marker goes at the frame centre; an entry at x 100 with width 60
							// gives 130.
							int centerX = entry[1] + width / 2;
							short top = entry[2];
							GameState.pointTo(centerX, height / 2 + top);
						}
					}
				}
			}
		}
	}

	public static void placeBannerMarker(int startAt, int menu)
	{
		if (startAt >= 0 && startAt < 68)
		{
			short[][] entries = actionTable[startAt];
			// The banner is entry 13, so the screen needs at least 14 entries.
			if (entries != null && 13 < entries.length)
			{
				short[] entry = entries[13];
				int target = getTargetId(entry);
				int frameIndex = getSlot(entry);
				if (target != -1 && frameIndex != -1)
				{
					SpriteFrame frames = cells[target][0].getFrameSource();
					int width = frames.getFrameWidth(frameIndex);
					int height = frames.getFrameHeight(frameIndex);
					GameState.pointTo(entry[1] + width / 2, entry[2] + height / 2);
				}
			}
		}
	}

// Draws one group of scene elements, picked by its layer index.

	

	
	private static long lastPauseTime;
	static long lastFrameTimeMs;



	static int selectedCategory = -1;
	public static int frameShift = -1;
	
	public static void renderGroup(Graphics g, int groupId, int x, int y)
	{
		// actionTable must already be filled and groupId must be within it. Otherwise this throws
		// before anything is drawn.
		if (actionTable[groupId] == null)
		{
			return;
		}
		
		// The filtered list in GameState.selectableItems is rebuilt only when the group differs from
		// GameState.builtGroup. Redrawing the same group reuses the earlier list, so changes to
		// dialogType or GameState.currentState have no effect on it until another group is rendered.
		if (GameState.builtGroup != groupId)
		{
			GameState.builtGroup = groupId;
			
			// In state 27 with exactly two selectable items, the existing list is kept untouched
			// even though builtGroup has changed.
			if (GameState.currentState != 27 || GameState.selectableItems.length != 2)
			{
				// Sized for the whole group. Rows that do not match stay null, and j counts the
				// matches.
				short[][] tempTable = new short[actionTable[groupId].length][];
				
				int j = 0;
				// An exception in the condition stops the scan before the row is stored. Rows
				// matched so far are kept, and j still equals the number of non-null slots in
				// tempTable.
				try
				{
					for (int i = 0; i < actionTable[groupId].length; i++)
					{
						// A row is selectable only if column 10 is 1 and it matches one of the
						// three type, sprite and frame patterns. In state 27, rows whose column 24
						// is 14341 or 14352 are also excluded.
						if (actionTable[groupId][i][10] == 1
								&& (actionTable[groupId][i][0] == 27 && actionTable[groupId][i][5] == 40 && actionTable[groupId][i][7] == 11
									|| actionTable[groupId][i][0] == 28 && actionTable[groupId][i][5] == 41 && actionTable[groupId][i][7] != 5
									&& actionTable[groupId][i][7] != 6 && actionTable[groupId][i][7] != 15
									|| actionTable[groupId][i][0] == 28 && actionTable[groupId][i][5] == 38 && actionTable[groupId][i][7] != 4
									&& (dialogType == 2 || GameState.currentState == 27))
								&& (GameState.currentState != 27 || actionTable[groupId][i][24] != 14341 && actionTable[groupId][i][24] != 14352))
						{
							tempTable[i] = actionTable[groupId][i];
							j++;
						}
					}
				}
				catch (Exception ex)
				{
				}
				
				// No matches give an empty array and selectableCount 0, never null.
				GameState.selectableItems = new short[j][];
				if (j != 0)
				{
					j = 0;
					for (int l = 0; l < tempTable.length; l++)
					{
						if (tempTable[l] != null)
						{
							// For group 34, a locked row of kind 0, 1 or 2 while anyAlerted() is
							// true still advances j but leaves its slot null. The array keeps its
							// full length, so readers must allow null entries. An exception here
							// skips the row without advancing j, which leaves the last slot null
							// instead.
							if (groupId == 34)
							{
								try
								{
									short kind = tempTable[l][16];
									// && binds tighter than ||. The row is kept if its kind is
									// outside 0..2, or the kind is unlocked, or nothing is
									// alerted.
									if (kind != 0 && kind != 1 && kind != 2 || GameState.itemUnlocked[kind] || !anyAlerted())
									{
										GameState.selectableItems[j] = tempTable[l];
									}
									j++;
								}
								catch (Exception ex)
								{
								}
							}
							else
							{
								GameState.selectableItems[j] = tempTable[l];
								j++;
							}
						}
					}
				}
				
				GameState.selectableCount = GameState.selectableItems.length;
				
				// The selection is reset on each rebuild unless a menu is active, in which case
				// the old index is kept even if the list got shorter.
				if (!menuActive)
				{
					GameState.selectedIndex = -1;
				}
			}
		}

		if (groupId != 1
				&& groupId != 53
				&& groupId != 2
				&& groupId != 56
				&& groupId != 6
				&& groupId != 58
				&& groupId != 19
				&& groupId != 20)
		{
			// In state 29 the overlay is drawn only until cheatMode is set, so only once. In state
			// 27 it is drawn on every call.
			if (GameState.currentState == 27 || (GameState.currentState == 29 && !cheatMode))
			{
				cheatMode = true;
				// translucent dark overlay, 0x77333333
				GLLib.setColor(1999844147);
				GLLib.fillRect(g, 0.0F, 0.0F, Screen.screenWidth, Screen.screenHeight);
			}
		}
		
		switch (groupId)
		{
			case 0:
			case 50:
			case 51:
			{
				short[][] items = actionTable[groupId];
				if (items != null)
				{
					for (int j = 0; j < items.length; j++)
					{
						switch (items[j][0])
						{
							case 21:
								drawHitBox(g, groupId, x, y, items[j]);
								break;
							case 22:
								drawPlainSprite(g, groupId, x, y, items[j]);
								break;
							case 23:
								drawOutlineRect(g, groupId, x, y, items[j]);
								break;
							case 25:
								if (GameState.missionProgress != 12)
								{
								}
								break;
							case 27:
							{
								short n = items[j][16];
								// While progress is hidden, only rows with column 16 = -1 are
								// drawn. Otherwise 5 is the bar, and -1 or 4 are plain images.
								if (GameState.isProgressHidden())
								{
									if (n != -1)
									{
										break;
									}
								}
								else
								{
									if (n == 5)
									{
										drawSpriteItem(g, groupId, x, y, items[j]);
										// progress bar: one segment per step, up to 12
										SpriteFrame animatedSprite = cells[items[j][5]][0].getFrameSource();
										int startOffset = animatedSprite.getFrameWidth(1);
										int startX = items[j][1] + startOffset;
										int width = animatedSprite.getFrameWidth(2);
										short y1 = items[j][2];
										int deflateWidth = animatedSprite.getFrameWidth(0) - animatedSprite.getFrameWidth(1) - animatedSprite.getFrameWidth(3) - width;
										int counted = (int) ((GameState.missionProgress < 12 ? GameState.missionProgress + 1 : 12) / 12.0F * deflateWidth / width);
										
										for (int i = 0; i < counted; i++)
										{
											animatedSprite.paintFrame(g, 2, startX, y1, 0);
											startX += width;
										}
										
										animatedSprite.paintFrame(g, 3, startX, y1, 0);
										break;
									}
									if (n != -1 && n != 4)
									{
										break;
									}
								}
								drawSpriteItem(g, groupId, x, y, items[j]);
								break;
							}
							default:
								break;
						}
					}
				}
				break;
			}
			case 1:
			case 53:
			{
				short[][] items = actionTable[groupId];
				if (items != null)
				{
					for (int j = 0; j < items.length; j++)
					{
						switch (items[j][0])
						{
							case 23:
								drawOutlineRect(g, groupId, x, y, items[j]);
								break;
							case 24:
							{
								// Tags 103 and 104 draw nothing when their text is null. Tag 113
								// is hidden in state 26.
								short tag = items[j][13];
								if (tag == 103)
								{
									if (GameState.primaryText != null)
									{
										drawTextItem(g, groupId, x, y, items[j], GameState.primaryText);
									}
									break;
								}
								if (tag == 104)
								{
									if (GameState.secondaryText != null)
									{
										drawTextItem(g, groupId, x, y, items[j], GameState.secondaryText);
									}
									break;
								}
								if (tag == 113)
								{
									if (GameState.currentState != 26)
									{
										drawTextItem(g, groupId, x, y, items[j], GameState.statusText);
									}
									break;
								}
								if (tag == 112)
								{
									drawTextItem(g, groupId, x, y, items[j], GameState.infoText);
									break;
								}
								drawTextItem(g, groupId, x, y, items[j], null);
								break;
							}
							case 25:
								drawTypedValue(g, groupId, x, y, items[j]);
								break;
							case 27:
							{
								short n = items[j][16];
								// Rows 100 and 101 are never drawn, and 104 only when the extra
								// option is enabled. 110 needs the panel expanded, and 111 needs
								// an active controller showing prompt 10000.
								if (n != 100 && (n != 104 || GameState.isExtraEnabled()) && n != 101)
								{
									if (n == 110)
									{
										if (!GameState.panelExpanded)
										{
											break;
										}
									}
									else if (n == 111)
									{
										if (!GameState.getMap().isIdleState() || GameState.currentPrompt != 10000)
										{
											break;
										}
										if (!GameState.panelExpanded)
										{
											SpriteFrame animatedSprite = GameState.sprites[4];
											Sprite sequencer = null;
											// When sprite 4 is not resident, it is loaded only to
											// read the width of frame 31 and is released again
											// before drawing. The item is then drawn shifted left
											// by that width.
											if (animatedSprite == null)
											{
												// load the sprite temporarily just to measure it
												sequencer = GameState.createSprite(4);
												animatedSprite = sequencer.getFrameSource();
											}
											int shiftedX = x - animatedSprite.getFrameWidth(31);
											if (sequencer != null)
											{
												GameState.releaseSprite(sequencer);
											}
											drawByType(g, groupId, shiftedX, y, items[j]);
											break;
										}
									}
									drawByType(g, groupId, x, y, items[j]);
								}
								break;
							}
							default:
								break;
						}
					}
				}
				break;
			}
			case 2:
			case 56:
			{
				short[][] items = actionTable[groupId];
				if (items != null)
				{
					for (int j = 0; j < items.length; j++)
					{
						switch (items[j][0])
						{
							case 23:
								drawOutlineRect(g, groupId, x, y, items[j]);
								break;
							case 24:
								// Rows at fixed positions 14, 15, 16 and 17 of this group are
								// never drawn by this loop.
								if (j != 15)
								{
									drawTextItem(g, groupId, x, y, items[j], null);
								}
								break;
							case 27:
								if (j != 14)
								{
									short[] item = items[j];
									if (item != null)
									{
										if (item[5] == 2)
										{
											switch (item[7])
											{
												case 0:
												case 4:
													if (GameState.currentState != 26)
													{
														// cursorPos[0] 1 or 2 draws the item clipped to its
														// measured frame and offset vertically by
														// scrollStart. 3 draws it at rest, and any other
														// value hides it.
														switch (cursorPos[0])
														{
															case 1:
															case 2:
																drawFrame(x, y, item, item[5], item[7], measureBuf, true);
																GLLib.setClip(GLLib.graphics, measureBuf[0], measureBuf[1], measureBuf[2], measureBuf[3]);
																drawSpriteItem(g, groupId, x, scrollStart + y, item);
																break;
															case 3:
																drawSpriteItem(g, groupId, x, y, item);
																break;
															default:
																break;
														}
													}
													continue;
												case 1:
												case 5:
													// Horizontal counterpart of the case above, using
													// cursorPos[1]. The clip width is reduced by 10
													// pixels.
													switch (cursorPos[1])
													{
														case 1:
														case 2:
															drawFrame(x, y, item, item[5], item[7], measureBuf, true);
															GLLib.setClip(GLLib.graphics, measureBuf[0], measureBuf[1], measureBuf[2] - 10, measureBuf[3]);
															drawSpriteItem(g, groupId, scrollStart + x, y, item);
															continue;
														case 3:
															drawSpriteItem(g, groupId, x, y, item);
															continue;
														default:
															continue;
													}
												default:
													if (GameState.currentState != 26)
													{
														drawSpriteItem(g, groupId, x, y, item);
													}
													continue;
											}
										}
										if (item[5] == 12)
										{
											if (GameState.currentState != 26)
											{
												switch (item[7])
												{
													case 0:
													case 1:
													case 2:
													case 3:
													case 7:
													case 9:
													case 10:
													case 11:
													case 12:
													case 16:
														switch (cursorPos[0])
														{
															case 1:
															case 2:
																drawSpriteItem(g, groupId, x, scrollStart + y, item);
																if (item[7] != 7 && item[7] != 16)
																{
																	continue;
																}
																// Only items 7 and 16 restore the full-screen clip
																// afterwards. Other rows draw under whatever clip is
																// current at that point.
																GLLib.setClip(g, 0, 0, Screen.screenWidth, Screen.screenHeight);
																continue;
															case 3:
																if (GameState.hintShowing && (GameState.hintId == 8 || GameState.hintId == 23) && GameState.hintHighlight
																		&& (item[7] == 0 || item[7] == 9))
																{
																	continue;
																}
																drawSpriteItem(g, groupId, x, y, item);
																continue;
															default:
																continue;
														}
													case 4:
													case 5:
													case 6:
													case 13:
													case 14:
													case 15:
													case 18:
														switch (cursorPos[1])
														{
															case 1:
															case 2:
																if (item[7] != 6 && item[7] != 15)
																{
																	drawSpriteItem(g, groupId, scrollStart + x, y, item);
																	continue;
																}
																if (!GameState.altControls)
																{
																	// Screens wider than 1024 use frame 17 instead of
																	// frame 8.
																	if (Screen.screenWidth > 1024)
																	{
																		drawValueAt(g, groupId, x + scrollStart, y, item, 17);
																	}
																	else
																	{
																		drawValueAt(g, groupId, x + scrollStart, y, item, 8);
																	}
																}
																else
																{
																	drawSpriteItem(g, groupId, scrollStart + x, y, item);
																}
																GLLib.setClip(g, 0, 0, Screen.screenWidth, Screen.screenHeight);
																continue;
															case 3:
																if (item[7] != 6 && item[7] != 15 || GameState.altControls)
																{
																	drawSpriteItem(g, groupId, x, y, item);
																	continue;
																}
																if (Screen.screenWidth > 1024)
																{
																	drawValueAt(g, groupId, x + scrollStart, y, item, 17);
																	continue;
																}
																drawValueAt(g, groupId, x + scrollStart, y, item, 8);
																continue;
															default:
																continue;
														}
													default:
														break;
												}
											}
											break;
										}
										if (item[5] == 47 && item[7] == 56 && GameState.currentState != 26 && GameState.showsControls() && !GameState.hintShowing)
										{
											if (item[16] == 0)
											{
												if (GameState.getMap().uiState != 0 || cursorPos[0] == 3)
												{
													break;
												}
											}
											else
											{
												switch (cursorPos[0])
												{
													case 1:
													case 2:
														drawSpriteItem(g, groupId, x, scrollStart + y, item);
														continue;
													case 3:
														break;
													default:
														continue;
												}
											}
											drawSpriteItem(g, groupId, x, y, item);
										}
									}
								}
								break;
							case 28:
								if (j != 16 && j != 17)
								{
									short[] item = items[j];
									if (item != null)
									{
										switch (item[7])
										{
											case 2:
											case 6:
												if (GameState.currentState != 26 && GameState.getMap().uiState == 0)
												{
													// On low memory the animations are loaded only for
													// this draw and released right after, so they never
													// remain in memory between frames.
													if (GameState.isLowMemory())
													{
														initAnimations();
													}
													if (!GameState.hintShowing || GameState.hintId != 7 && GameState.hintId != 22 || !GameState.hintHighlight)
													{
														// The banner (2) names the first quest listed, offered or going on.
														int quest = QuestManager.getPreCleared(0);
														drawSpriteNamed(g, groupId, x, y, item, -1, -1, -1, item[7] == 2 && quest >= 0 ? GameState.getString(quest) : null);
													}
													if (GameState.isLowMemory())
													{
														releaseAnimations();
													}
												}
												break;
											case 3:
											case 7:
												if (GameState.currentState != 26)
												{
													if (GameState.isLowMemory())
													{
														initAnimations();
													}
													if (GameState.getMap().uiState == 3 || GameState.getMap().uiState == 4)
													{
														drawSpriteLabel(g, groupId, x, y, item);
													}
													if (GameState.isLowMemory())
													{
														releaseAnimations();
													}
												}
												break;
											default:
												if (GameState.currentState != 26)
												{
													drawSpriteLabel(g, groupId, x, y, item);
												}
												break;
										}
									}
								}
								break;
							default:
								break;
						}
					}
				}
				break;
			}
			case 3:
			{
				short[][] items = actionTable[groupId];
				if (items != null)
				{
					for (int j = 0; j < items.length; j++)
					{
						switch (items[j][0])
						{
							case 23:
								drawOutlineRect(g, groupId, x, y, items[j]);
								break;
							case 24:
								drawTextItem(g, groupId, x, y, items[j], null);
								break;
							case 27:
							{
								short[] item = items[j];
								if (item != null)
								{
									if (item[5] == 7)
									{
										if (GameState.currentState == 26)
										{
											if (item[7] == 1 && !GameState.altControls)
											{
												drawValueAt(g, groupId, x, y, item, 3);
												break;
											}
											drawSpriteItem(g, groupId, x, y, item);
										}
										break;
									}
									if (item[5] == 6 && GameState.currentState == 26 && item[7] == 0)
									{
										drawValueAt(g, groupId, x, y, item, item[7] + frameShift);
									}
								}
								break;
							}
							default:
								break;
						}
					}
				}
				break;
			}
			case 4:
			{
				short[][] items = actionTable[groupId];
				if (items != null)
				{
					for (int j = 0; j < items.length; j++)
					{
						switch (items[j][0])
						{
							case 23:
								drawOutlineRect(g, groupId, x, y, items[j]);
								break;
							case 24:
								drawTextItem(g, groupId, x, y, items[j], null);
								break;
							case 27:
								switch (items[j][7])
								{
									case 43:
										// center a layout made for 800x480
										x -= (Screen.screenWidth - 800) / 2;
										y -= (Screen.screenHeight - 480) / 2;
										switch (GameState.getMap().uiState)
										{
											case 1:
											case 2:
											case 5:
												if (!ElementPanel.blinkEnabled && !GameState.isLowMemory())
												{
													drawSpriteItem(g, groupId, x, y, items[j]);
													continue;
												}
												if (GameState.hintShowing && (GameState.hintId == 13 || GameState.hintId == 27) && GameState.hintHighlight)
												{
													continue;
												}
												drawValueAt(g, groupId, x, y, items[j], 44);
												continue;
											default:
												continue;
										}
									case 45:
										// The cancel shows while it acts: a building placed or moved.
										if (GameState.getMap().uiState != 1 && GameState.getMap().uiState != 2 && GameState.getMap().uiState != 5)
										{
											continue;
										}
										if (GameState.isLowMemory())
										{
											initAnimations();
										}
										drawSpriteItem(g, groupId, x, y, items[j]);
										if (GameState.isLowMemory())
										{
											releaseAnimations();
										}
										continue;
									default:
										drawSpriteItem(g, groupId, x, y, items[j]);
										continue;
								}
							default:
								break;
						}
					}
				}
				break;
			}
			case 5:
			{
				short[][] items = actionTable[groupId];
				if (items != null)
				{
					for (int j = 0; j < items.length; j++)
					{
						switch (items[j][0])
						{
							case 23:
								drawOutlineRect(g, groupId, x, y, items[j]);
								break;
							case 24:
								drawTextItem(g, groupId, x, y, items[j], null);
								break;
							case 27:
								drawSpriteItem(g, groupId, x, y, items[j]);
								break;
							case 28:
								if (items[j][7] == 6 && !GameState.showOptional)
								{
									break;
								}
								drawSpriteLabel(g, groupId, x, y, items[j]);
								break;
							default:
								break;
						}
					}
				}
				break;
			}
			case 6:
			case 58:
			{
				short[][] items = actionTable[groupId];
				int mNum = QuestManager.preClearedCount;
				if (items != null)
				{
					int clipTop = LayoutCoordinates.LIST_CLIP_TOP;
					int clipH;
					if (Screen.screenWidth > 1024)
					{
						clipTop = LayoutCoordinates.LIST_CLIP_TOP_LARGE;
						clipH = 352;
					}
					else
					{
						clipH = 260;
					}
					
					// slide offset of the panel: 0 when fully shown, 300 when hidden
					int animDelay;
					int mX;
					if (!active)
					{
						if (GameState.currentTime - lastPauseTime < 300L && (animDelay = (int) ((GameState.currentTime - lastPauseTime) * 1.5)) <= 300)
						{
							mX = 0;
						}
						else
						{
							animDelay = 300;
							mX = 0;
						}
					}
					else if (GameState.currentTime - lastPauseTime >= 300L)
					{
						mX = pageOffsetY;
						animDelay = 0;
					}
					else
					{
						animDelay = 300 - (int) ((GameState.currentTime - lastPauseTime) * 1.5);
						if (animDelay < 0)
						{
							animDelay = 0;
							mX = 0;
						}
						else
						{
							mX = 0;
						}
					}
					
					int mYPagePos;
					// More than four entries shift the list up by one row height (32, or 38 on
					// screens wider than 1024). With four or fewer, the clip top moves down by
					// that height instead.
					if (mNum > 4)
					{
						if (Screen.screenWidth > 1024)
						{
							mYPagePos = -38;
						}
						else
						{
							mYPagePos = -32;
						}
					}
					else if (Screen.screenWidth > 1024)
					{
						clipTop += 38;
						mYPagePos = 0;
					}
					else
					{
						clipTop += 32;
						mYPagePos = 0;
					}
					
					for (int j = 0; j < items.length; j++)
					{
						switch (items[j][0])
						{
							case 25:
								if (mNum > 0)
								{
									drawTextItem(g, groupId, x, y, items[j], String.valueOf(mNum));
								}
								continue;
							case 27:
								break;
							case 28:
								switch (j)
								{
									case 0:
										if (GameState.currentTime - lastFrameTimeMs < 3000L)
										{
											drawSpriteLabel(g, groupId, x, y, items[j]);
										}
										break;
									case 13:
									case 14:
									case 15:
									case 16:
									case 17:
										if (animDelay == 0)
										{
											// Rows 13..17 map to list positions gameOverFlag-1 ..
											// gameOverFlag+3, and positions outside 0..mNum-1 are
											// skipped. For example, gameOverFlag 2 and row 15 give
											// position 3. Only quests whose column 1 is 2 are
											// drawn, clipped to the list area.
											int mIndex = j - 14 + gameOverFlag;
											if (mIndex >= 0 && mIndex < mNum)
											{
												int mMIndex = QuestManager.getPreCleared(mIndex);
												if (mMIndex >= 0 && QuestManager.quests[mMIndex][1] == 2)
												{
													GLLib.setClip(g, 0, clipTop, Screen.screenWidth, clipH);
													drawSpriteNamed(g, groupId, x, y + mYPagePos + mX, items[j], -1, -1, -1, null);
													GLLib.setClip(g, 0, 0, Screen.screenWidth, Screen.screenHeight);
												}
											}
										}
										break;
									case 18:
										// The animations are loaded here when the list is empty or
										// memory is low, and released under the same condition
										// below. Both checks must stay symmetric.
										if (mNum == 0 || GameState.isLowMemory())
										{
											initAnimations();
										}
										if (!GameState.hintShowing || GameState.hintId != 29 || !GameState.hintHighlight)
										{
											drawSpriteLabel(g, groupId, x, y, items[j]);
										}
										if (mNum != 0 && !GameState.isLowMemory())
										{
											break;
										}
										releaseAnimations();
										break;
									default:
										break;
								}
								break;
							default:
								continue;
						}
						// Rows of type 27 and 28 both reach this second switch, because the breaks
						// above leave only the outer switch. Type 25 and unknown types use
						// continue and skip it.
						short n = items[j][16];
						switch (j)
						{
							case 1:
							case 2:
							case 3:
							case 4:
							case 5:
								// Exactly one of rows 1..5 is drawn: the one whose column 16
								// equals mNum, or the one with 5 once mNum exceeds 4. It is
								// clipped to its own frame height above its anchor, so the slide
								// by animDelay reveals it gradually.
								if (animDelay != 300 && (n == mNum || n == 5 && mNum > 4))
								{
									SpriteFrame animatedSprite = cells[items[j][5]][0].getFrameSource();
									int w = animatedSprite.getFrameWidth(items[j][7]);
									int h = animatedSprite.getFrameHeight(items[j][7]);
									GLLib.setClip(g, items[j][1], items[j][2] - h, w, h);
									drawSpriteItem(g, groupId, x, y + animDelay, items[j]);
									GLLib.setClip(g, 0, 0, Screen.screenWidth, Screen.screenHeight);
								}
								break;
							case 6:
							case 7:
							case 8:
							case 9:
							case 10:
								if (animDelay != 300)
								{
									// Rows 6..10 use the same window as rows 13..17: row 7 is
									// position gameOverFlag. Each icon is clipped to
									// clipTop..clipTop+clipH and slides with animDelay.
									int mIndex = j - 7 + gameOverFlag;
									if (mIndex >= 0 && mIndex < mNum)
									{
										int mMIndex = QuestManager.getPreCleared(mIndex);
										if (mMIndex >= 0)
										{
											int mValue = QuestManager.getIconIndex(mMIndex);
											GLLib.setClip(g, 0, clipTop, Screen.screenWidth, clipH);
											drawValueAt(g, groupId, x, y + animDelay + mYPagePos + mX, items[j], mValue);
											GLLib.setClip(g, 0, 0, Screen.screenWidth, Screen.screenHeight);
										}
									}
								}
								break;
							case 11:
							case 12:
								if (animDelay != 300 && mNum > 4)
								{
									// Arrow rows show their alternate frame at the ends of the
									// list. Row 12 uses frame 10 on the first page (gameOverFlag
									// 0), and row 11 uses frame 9 when gameOverFlag is mNum-4, the
									// last four-entry page.
									if (j == 12 && gameOverFlag == 0)
									{
										drawValueAt(g, groupId, x, y + animDelay, items[j], 10);
										break;
									}
									if (j == 11 && gameOverFlag == mNum - 4)
									{
										drawValueAt(g, groupId, x, y + animDelay, items[j], 9);
										break;
									}
									drawSpriteItem(g, groupId, x, y + animDelay, items[j]);
								}
								break;
							case 19:
								if (mNum > 0)
								{
									drawSpriteItem(g, groupId, x, y, items[j]);
								}
								break;
							case 20:
								if (mNum > 0)
								{
									drawSpriteItem(g, groupId, x, y, items[j]);
								}
								break;
							default:
								break;
						}
					}
				}
				break;
			}
			case 7:
			case 55:
			{
				short[][] items = actionTable[groupId];
				if (items != null)
				{
					for (int j = 0; j < items.length; j++)
					{
						switch (items[j][0])
						{
							case 23:
								drawOutlineRect(g, groupId, x, y, items[j]);
								break;
							case 24:
							{
								// Column 11 selects the kind of text. Below 8193 it is always
								// drawn; below 9216 it is drawn only when column 13 names
								// currentMenu. Higher values are list rows at scrollOffset +
								// column 13, and rows past groupSizes[currentMenu] are skipped.
								if (items[j][11] < 8193)
								{
									drawTextItem(g, groupId, x, y, items[j], null);
									break;
								}
								if (items[j][11] < 9216)
								{
									if (currentMenu == items[j][13])
									{
										drawTextItem(g, groupId, x, y, items[j], null);
									}
									break;
								}
								int row = scrollOffset + items[j][13];
								if (row < groupSizes[currentMenu])
								{
									String name = getItemName(itemIds2[currentMenu][row]);
									// The row for item 703 drops by a quarter of column 6 when a
									// signed-in, non-empty account name is shown and the panel is
									// collapsed. For example, column 6 = 40 gives a drop of 10.
									int rowY = itemIds2[currentMenu][row] == 703 && !GameState.panelExpanded && GameState.isSignedIn() && GameState.accountName != null
											&& !GameState.accountName.equals("") ? y + (items[j][6] >> 2) : y;
									drawTextItem(g, groupId, x + rowOffsetY, rowY, items[j], name);
								}
								break;
							}
							case 25:
								drawInfoRow(g, groupId, x, y, items[j]);
								break;
							case 27:
								drawSpriteItem(g, groupId, x, y, items[j]);
								break;
							default:
								break;
						}
					}
				}
				break;
			}
			case 8:
			{
				short[][] items = actionTable[groupId];
				if (items != null)
				{
					// An exception anywhere stops drawing the rest of group 8 for this frame. Rows
					// already drawn stay visible.
					try
					{
						for (int j = 0; j < items.length; j++)
						{
							switch (items[j][0])
							{
								case 23:
									drawOutlineRect(g, groupId, x, y, items[j]);
									break;
								case 24:
								{
									String name = getItemName(actionY);
									drawTextItem(g, groupId, x, y, items[j], name);
									break;
								}
								case 25:
									drawMenuItem(g, groupId, x, y, items[j]);
									break;
								case 27:
								{
									short[] item = items[j];
									if (item != null)
									{
										switch (item[5])
										{
											case 4:
												switch (item[7])
												{
													case -1:
														if (item[8] >= 0)
														{
															switch (item[8])
															{
																case 0:
																{
																	// The item's own sprite sits 53 slots after its
																	// index. If that cell is empty, the table image is
																	// drawn instead.
																	int spriteId = itemIndex(actionY) + 53;
																	if (cells[spriteId][0] == null)
																	{
																		drawSpriteItem(g, groupId, x, y, item);
																		break;
																	}
																	drawSpriteFrame(g, groupId, x, y, item, spriteId, 0, -1);
																	break;
																}
																default:
																	break;
															}
														}
														continue;
													case 21:
														drawFrames(g, groupId, x, y, item, selectedCategory, actionY);
														continue;
													case 26:
														if (CityBuildMap.getCategoryValue(actionY, GameState.dataColumnOffset + 6) != 0)
														{
															drawValueAt(g, groupId, x, y, item, 27);
															continue;
														}
														break;
													case 43:
														if (CityBuildMap.getCategoryValue(actionY, GameState.dataColumnOffset + 6) != 0)
														{
															drawValueAt(g, groupId, x, y, item, 44);
															continue;
														}
														break;
													default:
														drawSpriteItem(g, groupId, x, y, item);
														continue;
												}
												break;
											default:
												break;
										}
										drawSpriteItem(g, groupId, x, y, item);
									}
									break;
								}
								case 28:
									if (items[j][7] == 4)
									{
										if (musicOn)
										{
											drawSpriteLabel(g, groupId, x, y, items[j]);
											break;
										}
										// The row is copied into the shared buttonLayout so column
										// 24 can be replaced with 14361 without altering the row
										// in actionTable. The copy is overwritten on every call.
										GLLib.arraycopy(items[j], 0, buttonLayout, 0, items[j].length);
										buttonLayout[24] = 14361;
										drawSpriteLabel(g, groupId, x, y, buttonLayout);
									}
									break;
								default:
									break;
							}
						}
					}
					catch (Exception ex)
					{
					}
				}
				break;
			}
			case 9:
			{
				short[][] items = actionTable[groupId];
				if (items != null)
				{
					for (int j = 0; j < items.length; j++)
					{
						switch (items[j][0])
						{
							case 23:
								drawOutlineRect(g, groupId, x, y, items[j]);
								break;
							case 24:
								drawTextItem(g, groupId, x, y, items[j], null);
								break;
							case 27:
								if (items[j][5] == 38 && items[j][7] == 43 && !GameState.optionEnabled)
								{
									drawValueAt(g, groupId, x, y, items[j], 44);
									break;
								}
								drawSpriteItem(g, groupId, x, y, items[j]);
								break;
							default:
								break;
						}
					}
				}
				break;
			}
			case 10:
			case 59:
			{
				short[][] items = actionTable[groupId];
				if (items != null)
				{
					for (int j = 0; j < items.length; j++)
					{
						switch (items[j][0])
						{
							case 23:
								drawOutlineRect(g, groupId, x, y, items[j]);
								break;
							case 24:
								switch (items[j][13])
								{
									case 0:
										drawTextItem(g, groupId, x, y, items[j],
												GLLib.replaceParam(GameState.getString(items[j][11]), String.valueOf(GameState.getRecord(GameState.scoreIndex))));
										continue;
									case 1:
									{
										if (GameState.remainingCount > 0)
										{
											drawTextItem(g, groupId, x, y, items[j], null);
											continue;
										}
										// When nothing remains, the text shows the remaining time
										// as a clock through parameter substitution.
										String text = GLLib.replaceParam(GameState.getString(10244), formatClock(GameState.getRemainingTime()));
										drawTextItem(g, groupId, x, y, items[j], text);
										continue;
									}
									default:
										drawTextItem(g, groupId, x, y, items[j], null);
										continue;
								}
							case 25:
								drawLayerObject(g, groupId, x, y, items[j]);
								break;
							case 27:
								drawSpriteItem(g, groupId, x, y, items[j]);
								break;
							default:
								break;
						}
					}
				}
				break;
			}
			case 11:
				paintItems(g, groupId, x, y, actionTable[groupId]);
				break;
			case 12:
				paintEntries(g, groupId, x, y, actionTable[groupId]);
				break;
			case 13:
				drawRows(g, groupId, x, y, actionTable[groupId]);
				break;
			case 15:
				drawItemList(g, groupId, x, y, actionTable[groupId]);
				break;
			case 16:
			case 17:
			case 18:
				drawElements(g, groupId, x, y, actionTable[groupId]);
				break;
			case 19:
				drawLayer(g, groupId, x, y, actionTable[groupId]);
				break;
			case 20:
				drawSprites(g, groupId, x, y, actionTable[groupId]);
				break;
			case 21:
				drawPauseAwareList(g, groupId, x, y, actionTable[groupId]);
				break;
			case 22:
				drawStatusItems(g, groupId, x, y, actionTable[groupId]);
				break;
			case 23:
				drawVisibleItems(g, groupId, x, y, actionTable[groupId]);
				break;
			case 24:
				paintPanelEntries(g, groupId, x, y, actionTable[groupId]);
				break;
			case 25:
				paintGamePanel(g, groupId, x, y, actionTable[groupId]);
				break;
			case 26:
				drawAllEntries(g, groupId, x, y, actionTable[groupId]);
				break;
			case 27:
				drawStateEntries(g, groupId, x, y, actionTable[groupId]);
				break;
			case 28:
				drawBasicEntries(g, groupId, x, y, actionTable[groupId]);
				break;
			case 29:
				drawFlaggedEntries(g, groupId, x, y, actionTable[groupId]);
				break;
			case 30:
				renderCommands(g, groupId, x, y, actionTable[groupId]);
				break;
			case 31:
				drawLayers(g, groupId, x, y, actionTable[groupId]);
				break;
			case 32:
			case 46:
			case 47:
				paintDialogPanel(g, groupId, x, y, actionTable[groupId]);
				break;
			case 33:
				paintMenuItems(g, groupId, x, y, actionTable[groupId]);
				break;
			case 34:
				paintMenuLabels(g, groupId, x, y, actionTable[groupId]);
				break;
			case 35:
			case 48:
				paintMenuSprites(g, groupId, x, y, actionTable[groupId]);
				break;
			case 36:
				paintOverlay2(g, groupId, x, y, actionTable[groupId]);
				break;
			case 37:
				drawWidgets(g, groupId, x, y, actionTable[groupId]);
				break;
			case 38:
				drawLabeledWidgets(g, groupId, x, y, actionTable[groupId]);
				break;
			case 39:
				loadBindPose(g, groupId, x, y, actionTable[groupId]);
				break;
			case 40:
				drawItems(g, groupId, x, y, actionTable[groupId]);
				break;
			case 41:
				drawItemText(g, groupId, x, y, actionTable[groupId]);
				break;
			case 42:
				paintListPanel(g, groupId, x, y, actionTable[groupId]);
				break;
			case 43:
				drawPopupEntries(g, groupId, x, y, actionTable[groupId]);
				break;
			case 44:
				paintScrollTextPanel(g, groupId, x, y, actionTable[groupId]);
				break;
			case 45:
				drawMenuEntries(g, groupId, x, y, actionTable[groupId]);
				break;
			case 49:
			case 52:
			{
				short[][] itemList = actionTable[groupId];
				if (itemList != null)
				{
					for (int j = 0; j < itemList.length; j++)
					{
						switch (itemList[j][0])
						{
							case 23:
								drawOutlineRect(g, groupId, x, y, itemList[j]);
								break;
							case 27:
								drawSpriteItem(g, groupId, x, y, itemList[j]);
								break;
							default:
								break;
						}
					}
				}
				break;
			}
			case 54:
				drawAllItems(g, groupId, x, y, actionTable[groupId]);
				break;
			case 60:
			{
				short[][] itemList = actionTable[groupId];
				if (itemList != null)
				{
					for (int j = 0; j < itemList.length; j++)
					{
						switch (itemList[j][0])
						{
							case 24:
								drawTextItem(g, groupId, x, y, itemList[j], null);
								break;
							case 27:
								drawSpriteItem(g, groupId, x, y, itemList[j]);
								break;
							case 28:
								drawSpriteLabel(g, groupId, x, y, itemList[j]);
								break;
							default:
								break;
						}
					}
				}
				break;
			}
			case 61:
				paintSpriteLayer(g, groupId, x, y, actionTable[groupId]);
				break;
			case 62:
				paintLayers(g, groupId, x, y, actionTable[groupId]);
				break;
			case 63:
				paintBonusLayers(g, groupId, x, y, actionTable[groupId]);
				break;
			case 64:
				paintOverlay(g, groupId, x, y, actionTable[groupId]);
				break;
			case 65:
				paintText(g, groupId, x, y, actionTable[groupId]);
				break;
			// In state 50 only the first row is drawn, both as text and as an image. The table
			// must hold at least one row.
			case 67:
				if (GameState.currentState == 50)
				{
					short[][] itemList = actionTable[groupId];
					if (itemList != null)
					{
						drawOutlineRect(g, groupId, x, y, itemList[0]);
						drawSpriteItem(g, groupId, x, y, itemList[0]);
					}
					break;
				}
				paintCounter(g, groupId, x, y, actionTable[groupId]);
				break;
			default:
				break;
		}
	}

    /**
     * Scratch bounds (x, y, width, height) that are overwritten by each bar drawn.
     */
    private static int[] appReference = new int[4];

    private static void drawByType(final Graphics g, final int screen, final int x, final int y, final short[] element) {
        switch (element[7]) {
            case 5: {
                // The same test guards endLayer(9) after the draw. Keep both tests identical so
                // the layer calls stay paired.
                if (GameState.animate) {
                    initAnimations();
                }
                drawSpriteItem(g, screen, x, y, element);
                if (GameState.animate) {
                    GLLib.disableEffect(9);
                }
                return;
            }
            case 2:
            case 1: {
                if (GameState.hasAnimation()) {
                    initAnimations();
                }
                if (element[7] == 1) {
                    // In compact mode the hit offsets are not applied.
                    drawSpriteItem(g, screen, x + (GameState.compact ? 0 : ElementPanel.hitOffsets[0]), y, element);
                } else if (element[7] == 2) {
                    if (GameState.altLayout) {
                        drawSpriteItem(g, screen, x + (GameState.compact ? 0 : ElementPanel.hitOffsets[1]), y, element);
                    } else {
                        drawValueAt(g, screen, x + (GameState.compact ? 0 : ElementPanel.hitOffsets[1]), y, element, 12);
                    }
                }
                if (GameState.hasAnimation()) {
                    GLLib.disableEffect(9);
                }
                return;
            }
            case 3: {
                drawSpriteItem(g, screen, x + (GameState.compact ? 0 : ElementPanel.hitOffsets[2]), y, element);
                return;
            }
            case 4:
            case 32: {
                // A break here falls through to the shared drawObject at the end. In every other
                // scene this type draws nothing.
                if (GameState.compact && GameState.currentState != 26) {
                    break;
                }
                return;
            }
            case 8: {
                if (GameState.compact && GameState.currentState != 26 && GameState.decodeValue(GameState.slotC) > 0) {
                    // drawFrame fills appReference with x, y, width and height, in the order
                    // setClip reads them below.
                    drawFrame(x, y, element, element[5], element[7], ElementPanel.appReference, true);
                    // clip the bar to the filled fraction (fixed point, 128 = full)
                    final int ratio = (GameState.decodeValue(GameState.slotC) << 7) / GameState.maxEnergy[GameState.decodeValue(GameState.slotB) - 1];
                    // The min keeps the width at most full when the level exceeds the scale. For
                    // example, level 3 on scale 12 gives ratio 3*128/12 = 32, and a 200 px bar is
                    // clipped to 32*200>>7 = 50 px. Level 24 gives ratio 256, which would be 400
                    // px, so it stays at 200.
                    ElementPanel.appReference[2] = GLLib.min(ratio * ElementPanel.appReference[2] >> 7, ElementPanel.appReference[2]);
                    GLLib.setClip(GLLib.graphics, ElementPanel.appReference[0], ElementPanel.appReference[1], ElementPanel.appReference[2], ElementPanel.appReference[3]);
                    drawSpriteItem(g, screen, x, y, element);
                    // Restore a full-screen clip before drawing the value. Otherwise everything
                    // drawn afterwards stays cut to the bar.
                    GLLib.setClip(g, 0, 0, Screen.screenWidth, Screen.screenHeight);
                    // appReference[2] now holds the clipped width, so the value is drawn at the
                    // end of the filled part, not at the end of the bar.
                    drawValueAt(g, screen, x + ElementPanel.appReference[2], y, element, 9);
                }
                return;
            }
            case 6: {
                if (GameState.decodeValue(GameState.slotA) > 0) {
                    drawFrame(x, y, element, element[5], element[7], ElementPanel.appReference, true);
                    // clip the bar to the filled fraction (fixed point, 128 = full)
                    final int ratio = (GameState.decodeValue(GameState.slotA) << 7) / GameState.levelValues[GameState.decodeValue(GameState.slotB) - 1];
                    ElementPanel.appReference[2] = GLLib.min(ratio * ElementPanel.appReference[2] >> 7, ElementPanel.appReference[2]);
                    GLLib.setClip(GLLib.graphics, ElementPanel.appReference[0], ElementPanel.appReference[1], ElementPanel.appReference[2], ElementPanel.appReference[3]);
                    drawSpriteItem(g, screen, x, y, element);
                    GLLib.setClip(g, 0, 0, Screen.screenWidth, Screen.screenHeight);
                    drawValueAt(g, screen, x + ElementPanel.appReference[2], y, element, 7);
                }
                return;
            }
            case 10:
            case 11: {
                // Types 10 and 11 are drawn only in scene 26.
                if (GameState.currentState == 26) {
                    break;
                }
                return;
            }
            case 24: {
                if (GameState.currentState != 26 && GameState.isRunning()) {
                    // Cycles frames 24 to 27, each shown for two ticks. For example, tick 5 gives
                    // 5/2 = 2, and 2%4 = 2, so frame 26. A negative tick gives a negative
                    // remainder, which reaches default and draws nothing.
                    switch (GLLib.frameCounter / 2 % 4) {
                        case 0: {
                            drawValueAt(g, screen, x, y, element, 24);
                            return;
                        }
                        case 1: {
                            drawValueAt(g, screen, x, y, element, 25);
                            return;
                        }
                        case 2: {
                            drawValueAt(g, screen, x, y, element, 26);
                            return;
                        }
                        case 3: {
                            drawValueAt(g, screen, x, y, element, 27);
                            return;
                        }
                        default: {
                            return;
                        }
                    }
                }
                return;
            }
            default: {
                break;
            }
        }
        drawSpriteItem(g, screen, x, y, element);
    }

    private static void drawFrames(final Graphics g, final int screen, final int x, final int y, final short[] element, final int frameSet, final int itemId) {
        // For frame set 7, table 1 is used for every category except 5 (table 2) and 6 (table 3).
        int tableIndex = 1;
        // An exception thrown while drawing is swallowed and ends the remaining frames. Frames
        // already drawn stay on screen.
        try {
            switch (frameSet) {
                case 7: {
                    switch (CityBuildMap.getCategoryValue(itemId, 9)) {
                        case 5: {
                            tableIndex = 2;
                            break;
                        }
                        case 6: {
                            tableIndex = 3;
                            break;
                        }
                        default: {
                            break;
                        }
                    }
                    for (int i = 0; i < ElementPanel.frameTable[tableIndex].length; ++i) {
                        // Copy the element into iconLayout again on every pass, so each table
                        // offset is applied to the element's own position and offsets never add
                        // up. The element must not be longer than the 18 shorts of iconLayout.
                        GLLib.arraycopy(element, 0, ElementPanel.iconLayout, 0, element.length);
                        ElementPanel.iconLayout[1] += ElementPanel.frameTable[tableIndex][i][0];
                        ElementPanel.iconLayout[2] += ElementPanel.frameTable[tableIndex][i][1];
                        // Each table row is x offset, y offset and the draw type that replaces
                        // element[7].
                        ElementPanel.iconLayout[7] = ElementPanel.frameTable[tableIndex][i][2];
                        drawSpriteItem(g, screen, x, y, ElementPanel.iconLayout);
                    }
                    break;
                }
                case 3: {
                    final int categoryValue = CityBuildMap.getCategoryValue(itemId, 9);
                    if (categoryValue == 3) {
                        for (int j = 0; j < ElementPanel.frameTable[frameSet].length; ++j) {
                            GLLib.arraycopy(element, 0, ElementPanel.iconLayout, 0, element.length);
                            ElementPanel.iconLayout[1] += ElementPanel.frameTable[frameSet][j][0];
                            ElementPanel.iconLayout[2] += ElementPanel.frameTable[frameSet][j][1];
                            ElementPanel.iconLayout[7] = ElementPanel.frameTable[frameSet][j][2];
                            drawSpriteItem(g, screen, x, y, ElementPanel.iconLayout);
                        }
                    } else if (categoryValue == 1) {
                        // Category 1 uses table 8. Any category other than 1 or 3 draws nothing
                        // for frame set 3.
                        for (int k = 0; k < ElementPanel.frameTable[8].length; ++k) {
                            GLLib.arraycopy(element, 0, ElementPanel.iconLayout, 0, element.length);
                            ElementPanel.iconLayout[1] += ElementPanel.frameTable[8][k][0];
                            ElementPanel.iconLayout[2] += ElementPanel.frameTable[8][k][1];
                            ElementPanel.iconLayout[7] = ElementPanel.frameTable[8][k][2];
                            drawSpriteItem(g, screen, x, y, ElementPanel.iconLayout);
                        }
                    }
                    break;
                }
                default: {
                    for (int l = 0; l < ElementPanel.frameTable[frameSet].length; ++l) {
                        GLLib.arraycopy(element, 0, ElementPanel.iconLayout, 0, element.length);
                        ElementPanel.iconLayout[1] += ElementPanel.frameTable[frameSet][l][0];
                        ElementPanel.iconLayout[2] += ElementPanel.frameTable[frameSet][l][1];
                        ElementPanel.iconLayout[7] = ElementPanel.frameTable[frameSet][l][2];
                        drawSpriteItem(g, screen, x, y, ElementPanel.iconLayout);
                    }
                    break;
                }
            }
        }
        catch (Exception ex) {}
    }

    private static void drawLabel(final Graphics g, final int screen, final int x, final int y, final short[] element, final String text) {
        drawLabel(g, screen, x, y, element, text, false);
    }

    private static void drawLabelWithOptions(final Graphics g, final int screen, final int x, final int y, final short[] element, final String text, final boolean flag) {
        drawTextBlock(g, screen, x, y, element, text, null, 100, true);
    }

    private static void drawElements(final Graphics g, final int screen, final int x, final int y, final short[][] elements) {
        if (elements != null) {
            for (int i = 0; i < elements.length; ++i) {
                // Column 0 of each element selects how it is drawn. Kinds other than 24 to 28 are
                // ignored.
                switch (elements[i][0]) {
                    case 24: {
                        // Element 26 on screen 17 is shown only while quest field 31 is positive
                        // and field 1 is not 5, and it shows field 31's value.
                        if (screen != 17 || i != 26) {
                            drawTextItem(g, screen, x, y, elements[i], null);
                            break;
                        }
                        if (QuestManager.quests[QuestManager.currentQuest][31] > 0 && QuestManager.quests[QuestManager.currentQuest][1] != 5) {
                            drawTextItem(g, screen, x, y, elements[i], String.valueOf(QuestManager.quests[QuestManager.currentQuest][31]));
                            break;
                        }
                        break;
                    }
                    case 25: {
                        if (screen == 18 && elements[i][13] == -1) {
                            final int level = GameState.decodeValue(QuestManager.quests[QuestManager.currentQuest][27]);
                            final int level2 = GameState.decodeValue(QuestManager.quests[QuestManager.currentQuest][28]);
                            // Only positive levels are collected, in slot order (field 27, then
                            // 28). So count is 0, 1 or 2.
                            int count = 0;
                            final int[] values = new int[3];
                            if (level > 0) {
                                values[count++] = level;
                            }
                            if (level2 > 0) {
                                values[count++] = level2;
                            }
                            if (count == 1) {
                                // With numberBase 17 the plus sign follows the number instead of
                                // leading it.
                                if (GameState.language != 17) {
                                    drawTextItem(g, screen, x, y, elements[i], "+ " + GLLib.formatNumber(values[0], GameState.language));
                                    break;
                                }
                                drawTextItem(g, screen, x, y, elements[i], GLLib.formatNumber(values[0], GameState.language) + " +");
                                break;
                            }
                            else if (count == 2) {
                                if (GameState.language != 17) {
                                    // Two values are placed 70 px left and right of x. This
                                    // matches the two icons drawn for type 38/46 in case 27.
                                    drawTextItem(g, screen, x - 70, y, elements[i], "+ " + GLLib.formatNumber(values[0], GameState.language));
                                    drawTextItem(g, screen, x + 70, y, elements[i], "+ " + GLLib.formatNumber(values[1], GameState.language));
                                    break;
                                }
                                drawTextItem(g, screen, x - 70, y, elements[i], GLLib.formatNumber(values[0], GameState.language) + " +");
                                drawTextItem(g, screen, x + 70, y, elements[i], GLLib.formatNumber(values[1], GameState.language) + " +");
                                break;
                            }
                            else {
                                break;
                            }
                        }
                        else {
                            break;
                        }
                    }
                    case 26: {
                        final short[] item = elements[i];
                        if (item == null) {
                            break;
                        }
                        final String questText = QuestManager.getQuestText(item[7], item[12]);
                        if (questText != null && !isBlocked(1, screen, item)) {
                            final SpriteFrame animatedSprite = GameState.sprites[item[8]];
                            // The sprite is shared. Its current frame is saved here and restored
                            // after the text is drawn.
                            final int frame = animatedSprite.getPalette();
                            // Reset to frame 0 first, so an item[9] outside the sprite's frame
                            // range falls back to frame 0.
                            animatedSprite.setPalette(0);
                            if (item[9] >= 0 && item[9] < animatedSprite.getPaletteCount()) {
                                animatedSprite.setPalette(item[9]);
                            }
                            // build anchor flags and text position from the horizontal and vertical alignment
                            int anchor;
                            // The flags are the MIDP Graphics anchors: 4 LEFT, 1 HCENTER, 8 RIGHT,
                            // 0x10 TOP, 2 VCENTER, 0x20 BOTTOM. With width item[5] = 200, centered
                            // text gets textX = x + 100.
                            int textX;
                            switch (item[10]) {
                                case 0: {
                                    anchor = 4;
                                    textX = x;
                                    break;
                                }
                                case 1: {
                                    anchor = 1;
                                    textX = (item[5] >> 1) + x;
                                    break;
                                }
                                case 2: {
                                    anchor = 8;
                                    textX = item[5] + x;
                                    break;
                                }
                                default: {
                                    anchor = 0;
                                    textX = x;
                                    break;
                                }
                            }
                            int textY;
                            switch (item[11]) {
                                case 0: {
                                    anchor |= 0x10;
                                    textY = y;
                                    break;
                                }
                                case 1: {
                                    anchor |= 2;
                                    textY = (item[6] >> 1) + y;
                                    break;
                                }
                                case 2: {
                                    anchor |= 0x20;
                                    textY = item[6] + y;
                                    break;
                                }
                                default: {
                                    // An unknown vertical alignment adds no vertical anchor flag.
                                    textY = y;
                                    break;
                                }
                            }
                            // item[1] and item[2] are extra offsets added on top of the aligned
                            // position.
                            animatedSprite.drawPage(g, questText, animatedSprite.wrapText(questText, item[5], item[6]), item[1] + textX, textY + item[2], 0, 999, anchor);
                            animatedSprite.setPalette(frame);
                            break;
                        }
                        break;
                    }
                    case 27: {
                        final short[] item = elements[i];
                        if (screen == 16) {
                            if (item[5] == 11 && item[7] == 0) {
                                drawValueAt(g, screen, x, y, item, QuestManager.quests[QuestManager.currentQuest][30]);
                                break;
                            }
                            drawSpriteItem(g, screen, x, y, item);
                            break;
                        }
                        else if (screen == 17) {
                            final int targetIndex = item[16];
                            final short type = item[5];
                            final short variant = item[7];
                            // Targets at or beyond the quest's target count (field 9) are skipped.
                            // A negative targetIndex skips this test.
                            if (targetIndex >= 0 && QuestManager.quests[QuestManager.currentQuest][9] <= targetIndex) {
                                break;
                            }
                            if (type == 8 && variant == 2) {
                                // A variant-2 marker is drawn only when the target's field (index
                                // targetIndex + 2) equals 5.
                                if (targetIndex >= 0 && QuestManager.quests[QuestManager.currentQuest][targetIndex + 2] == 5) {
                                    drawSpriteItem(g, screen, x, y, item);
                                    break;
                                }
                                break;
                            }
                            else if (type == 8 && variant == 1 && QuestManager.getTargetId(QuestManager.currentQuest, targetIndex) == -2) {
                                break;
                            }
                            else if (type == 53) {
                                // A negative targetIndex has no reward to draw.
                                final int rewardType = targetIndex >= 0 ? QuestManager.rewardTypes[targetIndex] : -1;
                                final int rewardArg = targetIndex >= 0 ? QuestManager.rewardArgs[targetIndex] : 0;
                                // A reward type of -1 means there is nothing to draw.
                                if (rewardType != -1) {
                                    drawSpriteFrame(g, screen, x, y, item, rewardType, rewardArg, -1);
                                    break;
                                }
                                break;
                            }
                            else {
                                drawSpriteItem(g, screen, x, y, item);
                                break;
                            }
                        }
                        else {
                            if (screen != 18) {
                                break;
                            }
                            if (item[5] == 11 && item[7] == 0) {
                                drawValueAt(g, screen, x, y, item, QuestManager.quests[QuestManager.currentQuest][30]);
                                break;
                            }
                            if (item[5] == 38 && item[7] == 46) {
                                final int level3 = GameState.decodeValue(QuestManager.quests[QuestManager.currentQuest][27]);
                                final int level4 = GameState.decodeValue(QuestManager.quests[QuestManager.currentQuest][28]);
                                int count = 0;
                                final int[] frames = new int[3];
                                if (level3 > 0) {
                                    // The frames are collected in the same order as the values in
                                    // case 25, so each icon lines up with its number at the same
                                    // offset of x minus or plus 70.
                                    frames[count++] = 48;
                                }
                                if (level4 > 0) {
                                    frames[count++] = 46;
                                }
                                if (count == 1) {
                                    drawValueAt(g, screen, x, y, item, frames[0]);
                                    break;
                                }
                                if (count == 2) {
                                    drawValueAt(g, screen, x - 70, y, item, frames[0]);
                                    drawValueAt(g, screen, x + 70, y, item, frames[1]);
                                    break;
                                }
                                break;
                            }
                            else {
                                drawSpriteItem(g, screen, x, y, item);
                                break;
                            }
                        }
                    }
                    case 28: {
                        // Element 10 on screen 18 is drawn inside layer 9 with an effect while
                        // showBadge is set. The begin and end calls use the same test and must
                        // stay paired.
                        if (screen == 18 && i == 10 && GameState.showBadge) {
                            GLLib.enableEffect(9);
                            GLLib.setEffectParam(9, 2, 64);
                        }
                        if (elements[i][5] == 38 && elements[i][7] == 37) {
                            if (QuestManager.quests[QuestManager.currentQuest][31] > 0 && QuestManager.quests[QuestManager.currentQuest][1] != 5) {
                                drawSpriteLabel(g, screen, x, y, elements[i]);
                            }
                        }
                        else if (GameState.menuIndex <= 0 || GameState.menuIndex >= 13 || i != 10) {
                            drawSpriteLabel(g, screen, x, y, elements[i]);
                        }
                        if (screen == 18 && i == 10 && GameState.showBadge) {
                            GLLib.disableEffect(9);
                        }
                        break;
                    }
                    default: {
                        break;
                    }
                }
            }
        }
    }

    private static void setPending(final boolean enabled, final int state, final int screenRef) {
        ElementPanel.musicOn = enabled;
        ElementPanel.actionX = state;
        ElementPanel.actionY = screenRef;
        // The pending values must be stored before state 9 is set, so they are in place when that
        // state is acted on.
        GameState.setState(9, true);
        GameState.setCounter(25, 1);
        if (DeviceFlags.highDetail) {
            // Counter 23 is set only on high-detail devices.
            GameState.setCounter(23, 1);
        }
    }

    private static void refreshCell(final short[] element) {
        // cells must be allocated before this is called. element[5] and element[6] select the row
        // and column of the cell.
        if (element != null && ElementPanel.cells[element[5]][element[6]] != null) {
            ElementPanel.cells[element[5]][element[6]].advance(GLLib.frameTime);
        }
    }


		private static int scrollEnd = 0;
	/**
	 * 处理界面的触屏操作，命中控件时返回 true。
	 * visible 为 false 时只检测命中，不执行动作。
	 */
	public static boolean handleAction(int action, int x, int y, int orientation, boolean visible) {
		// Precondition: actionTable is loaded and action is a valid index. Every row of a non-null
		// table must also be non-null, because each loop reads row[0] before any per-row null
		// check.
		if (actionTable[action] == null)
			return false;
		actionFired = false;
		switch (action) {

			case 0x0:
			case 0x32:
			case 0x33:
				if (actionTable[action] != null) {
					int line = actionTable[action].length;
					// Rows are scanned from last to first. Where controls overlap, the later row
					// wins, and the first hit ends the scan.
					while(--line >= 0){
						switch(actionTable[action][line][0]){
							case 0x14:
								if (checkHit(action, x, y, actionTable[action][line], orientation))
									return !visible ? true : true;
								break;
							case 0x16:
								if (isTriggered(action, x, y, actionTable[action][line], orientation))
									return !visible ? true : true;
								break;

							case 0x17:
								if (checkTouch(action, x, y, actionTable[action][line], orientation))
									return !visible ? true : true;
								break;
							case 0x18:
								if (touchObject(action, x, y, actionTable[action][line], orientation))
									return !visible ? true : true;
								break;
							case 0x1b: {
								short[] element = actionTable[action][line];
								boolean hit = (element != null);
								if (hit)
								{
									switch (element[7])
									{
										case 0x0:
											hit = touchObjectAt(action, x, y, element, orientation, false);
											break;
										default:
											hit = false;
											break;
									}
								}
								if (hit){
									if (!visible) {
										return true;
									}
									// A skip needs more than 500 GLLib.getTime units since
									// GameState.lastTouchTime. A quicker tap still counts as a hit
									// but does not skip.
									long elapsed = GLLib.getCurrentTime() - GameState.lastTouchTime;
									if (GameState.isSkippable() && elapsed > 500L)
									{
										GameState.skipCurrent();
									}
									return true;
								}
								continue;
							}
						}
						continue;
					}
				}
				return false;
			case 0x1:
			case 0x35:
				if (actionTable[action] != null){
					int line = actionTable[action].length;
					while(--line >= 0){
						switch(actionTable[action][line][0]){
							case 0x14:
								if (checkHit(action, x, y, actionTable[action][line], orientation))
									return !visible ? true : true;
								break;
							case 0x17:
								if (checkTouch(action, x, y, actionTable[action][line], orientation))
									return !visible ? true : true;
								break;
							case 0x18:
								if (touchObject(action, x, y, actionTable[action][line], orientation))
									return !visible ? true : true;
								break;
							case 0x1b: {
								short[] element = actionTable[action][line];
								if (element == null)
									continue;
								switch (element[7])
								{
									case 0x0:
									case 0x21:
										// The auto toggle works only in state 25.
										if (GameState.currentState == 25 && touchObjectAt(action, x, y, element, orientation, true)) {
											if (!visible) {
												return true;
											}
											// The timer is reset to 10000 only when auto is
											// switched on. Switching it off leaves autoTimer as it
											// was.
											autoToggle = !autoToggle;
											if (autoToggle) {
												autoTimer = 10000;
											}
											GameState.playSound(23, 1);
											return true;
										}
										break;
									case 0x1:
									case 0x2:
										break;
									case 0x4:
									case 0x20:
										// These rows take touches in every state except 26.
										if (GameState.currentState != 26 && touchObjectAt(action, x, y, element, orientation, true))
											return !visible ? true : true;
										continue;
									case 0x5:
										if (touchObjectAt(action, x, y, element, orientation, true)) {
											if (!visible) {
												return true;
											}
											pauseGame(true);
											return true;
										}
										continue;
									case 0xa:
									case 0xb:
										// These rows take touches in every state except 25.
										if (GameState.currentState != 25 && touchObjectAt(action, x, y, element, orientation, false))
											return !visible ? true : true;
										continue;
									case 0x18:
										// This button is skipped in state 26, and also while the
										// panel is active with more than 4 pre-cleared quests.
										if (((QuestManager.preClearedCount > 4) && active)
											|| !touchObjectAt(action, x, y, element, orientation, true)
											|| GameState.currentState == 26)
											continue;
										if (!visible) {
											return true;
										}
										if (GameState.canOpenMenu()) {
											GameState.setState(36, true);
										}
										return true;
									case 0x1c:
										if (!GameState.overlayActive && touchObjectAt(action, x, y, element, orientation, true)) {
											if (!visible) {
												return true;
											}
											// Offers open only when allowed and connected. The
											// service is started only if it is not already
											// running. A hit counts as handled even when neither
											// happens.
											if (GameState.canShowOffers() && GameState.isConnected()) {
												GameState.openOffers();
												if (!android.support.v4.a.a_2.isRunning()) {
													GameState.startOfferService();
												}
											}
											return true;
										}
										continue;
									case 0x1e:
										// This button responds only once the map is ready and
										// displayMode is 10000. Without altLayout, x is moved left
										// by frame 31 of sprite 4. If that sprite is not cached,
										// it is loaded from a temporary sequencer and released
										// afterwards.
										if (GameState.getMap().isIdleState() && GameState.displayMode == 10000) {
											int floatX0;
											if (!GameState.altLayout) {
												SpriteFrame floatSprite0 = GameState.sprites[4];
												Sprite completedSequencer = null;
												if (floatSprite0 == null) {
													completedSequencer = GameState.createSprite(4);
													floatSprite0 = completedSequencer.getFrameSource();
												}
												floatX0 = x - floatSprite0.getFrameWidth(31);
												if (completedSequencer != null) {
													GameState.releaseSprite(completedSequencer);
												}
											} else {
												floatX0 = x;
											}
											if (touchObjectAt(action, floatX0, y, element, orientation, true)) {
												if (!visible) {
													return true;
												}
												// The shop opens only when it is unlocked and the
												// game is not a trial. Otherwise message 13475 is
												// queued.
												if (!GameState.shopLocked && !Screen.trialMode) {
													GameState.menuPage = 5;
													GameState.returnState = GameState.currentState;
													selectMenu(7, 0);
												} else {
													GameState.messagePending = true;
													showStringById(2, 13475, true, true);
												}
												return true;
											}
										}
										continue;
									case 0x1f:
										if (GameState.altLayout && touchObjectAt(action, x, y, element, orientation, true)) {
											if (!visible) {
												return true;
											}
											GLLib.debugLog("Press Watering Can");
											return true;
										}
										continue;
									default:
										if (touchObjectAt(action, x, y, element, orientation, true))
											return !visible ? true : true;
										continue;
								}
								// Only element[7] values 1 and 2 reach this point, because their
								// cases break out of the switch. Every other value returns or
								// continues inside it.
								if (!GameState.isInputRestricted()) {
									if (element[7] == 1) {
										// On a narrow layout the touch x is shifted by
										// hitOffsets[0] before the test. On a wide layout it is
										// used unchanged.
										if (touchObjectAt(action, x + (!GameState.wideLayout ? hitOffsets[0] : 0), y, element, orientation, true)) {
											if (!visible) {
												return true;
											}
											// savedState is recorded only when side buttons are
											// enabled. It is set before openSidePanel runs.
											if (GameState.sideButtonsEnabled)
												GameState.savedState = GameState.currentState;
											GameState.playSound(23, 1);
											GameState.openSidePanel(true, GameState.currentState);
											return true;
										}
									} else if (element[7] == 2 && GameState.sideButtonsEnabled
										&& touchObjectAt(action, x + (!GameState.wideLayout ? hitOffsets[1] : 0), y, element, orientation, true)) {
										if (!visible) {
											return true;
										}
										GameState.sidePanelTime = GLLib.getCurrentTime();
										GameState.sidePanelOpening = true;
										GameState.playSound(23, 1);
										GameState.openSidePanel(false, GameState.currentState);
										return true;
									}
								}
								continue;
							}
						}
						continue;
					}
				}
				return false;
			case 0x2:
			case 0x38:
				if (actionTable[action] != null){
					int line = actionTable[action].length;
					while(--line >= 0){
						// Rows 14 to 17 of this table never take touches here.
						if (line == 0xf || line == 0xe || line == 0x10 || line == 0x11)
							continue;
						switch(actionTable[action][line][0]){
							case 0x17:
								if (checkTouch(action, x, y, actionTable[action][line], orientation))
									return !visible ? true : true;
								break;
							case 0x18:
								if (touchObject(action, x, y, actionTable[action][line], orientation))
									return !visible ? true : true;
								break;
							case 0x1b: {
								short[] element = actionTable[action][line];
								if (element == null)
									continue;
								// element[5] selects the group. Group 2 rows only report hits,
								// while group 0xc rows act. Left-side controls need cursorPos[0]
								// == 3 and right-side ones need cursorPos[1] == 3, so they respond
								// only while their menu is fully open.
								if (element[5] == 0x2)
								{
									switch (element[7])
									{
										case 0x0:
										case 0x4:
											if (GameState.currentState != 26 && cursorPos[0] == 3
												&& touchObjectAt(action, x, y, element, orientation, false))
												return !visible ? true : true;
											continue;
										case 0x1:
										case 0x5:
											if (GameState.currentState != 26 && cursorPos[1] == 3
												&& touchObjectAt(action, x, y, element, orientation, false))
												return !visible ? true : true;
											continue;
										default:
											continue;
									}
								}
								else if (element[5] == 0xc)
								{
									switch (element[7])
									{
										case 0x0:
										case 0x9:
											if (GameState.currentState != 26 && cursorPos[0] == 3
												&& touchObjectAt(action, x, y, element, orientation, true)) {
												if (!visible) {
													return true;
												}
												if (GameState.currentState == 0x10) {
													GameState.onTutorialTap(action, element[0], element[17]);
												}
												enterStage(-1, -1, true);
												GameState.playSound(23, 1);
												return true;
											}
											continue;
										case 0x1:
										case 0xa:
											if (GameState.currentState != 26 && cursorPos[0] == 3
												&& touchObjectAt(action, x, y, element, orientation, true)) {
												if (!visible) {
													return true;
												}
												FloatingItem.clearAll();
												GameState.menuOpenTime = GLLib.getCurrentTime();
												GameState.menuOpening = true;
												GameState.menuSource = 1;
												GameState.playSound(23, 1);
												return true;
											}
											continue;
										case 0x2:
										case 0xb:
											if (GameState.currentState != 26 && cursorPos[0] == 3
												&& touchObjectAt(action, x, y, element, orientation, true)) {
												if (!visible) {
													return true;
												}
												// Both menu cursors are reset to 0 before the state
												// change, so neither side menu stays open behind
												// state 15.
												cursorPos[0] = 0;
												cursorPos[1] = 0;
												hintsEnabled = true;
												// The scroller is sized for the extra items plus 10.
												// With 3 extra items it gets 13.
												dragY = GameState.extraItemCount + 10;
												GameState.getMap();
												dragPath = CityBuildMap.getStoreIds();
												currentSlot2 = -1;
												scrollOffset = 0;
												initScroller(scoreX, scoreY, 640, 474, 1, 1, dragY, 2, 8, 160);
												currentLevel = -1;
												GameState.setState(15, true);
												GameState.playSound(23, 1);
												return true;
											}
											continue;
										case 0x3:
										case 0xc:
											if (GameState.currentState != 26 && cursorPos[0] == 3
												&& touchObjectAt(action, x, y, element, orientation, true)) {
												if (!visible) {
													return true;
												}
												startIntro();
												GameState.playSound(23, 1);
												return true;
											}
											continue;
										case 0x4:
										case 0xd:
											if (GameState.currentState != 26 && cursorPos[1] == 3
												&& touchObjectAt(action, x, y, element, orientation, true)) {
												if (!visible) {
													return true;
												}
												cursorPos[0] = 0;
												cursorPos[1] = 0;
												GameState.getMap().setState(3);
												showStringById(1, 13341, true, true);
												if (highDetail)
													GameState.playSound(23, 1);
												return true;
											}
											continue;
										case 0x5:
										case 0xe:
											if (GameState.currentState != 26 && cursorPos[1] == 3
												&& touchObjectAt(action, x, y, element, orientation, true)) {
												if (!visible) {
													return true;
												}
												cursorPos[0] = 0;
												cursorPos[1] = 0;
												// The move's first tap on a building picks it up.
												CityBuildMap.selectToggle = true;
												GameState.getMap().setState(1);
												showStringById(1, 13340, true, true);
												if (highDetail) {
													GameState.playSound(23, 1);
												}
												return true;
											}
											continue;
										case 0x12:
											// Store: the map's store mode, in which a tapped building is asked
											// to go into storage (CityBuildMap.showCannotPlaceMessage).
											if (GameState.currentState != 26 && cursorPos[1] == 3
												&& touchObjectAt(action, x, y, element, orientation, true)) {
												if (!visible) {
													return true;
												}
												cursorPos[0] = 0;
												cursorPos[1] = 0;
												GameState.getMap().setState(4);
												showStringById(1, 13346, true, true);
												if (highDetail)
													GameState.playSound(23, 1);
												return true;
											}
											continue;
										case 0x6:
										case 0xf:
											if (GameState.currentState != 26 && cursorPos[1] == 3
												&& touchObjectAt(action, x, y, element, orientation, true)) {
												if (!visible) {
													return true;
												}
												GameState.openSettings();
												GameState.playSound(23, 1);
												return true;
											}
											continue;
										case 0x7:
										case 0x10:
											if (GameState.currentState != 26 && cursorPos[0] == 3
												&& touchObjectAt(action, x, y, element, orientation, true)) {
												if (!visible) {
													return true;
												}
												if (cursorPos[1] == 0) {
													cursorPos[1] = 2;

													// measureElement takes mode 5 on screens wider than
													// 1024 pixels and mode 1 otherwise. Only
													// measureBuf[2] is read afterwards.
													if(Screen.screenWidth > 1024){
														drawFrame(x, y, element, element[5], 5, measureBuf, true);
													}else{
														drawFrame(x, y, element, element[5], 1, measureBuf, true);
													}

													scrollStart = measureBuf[2];
													scrollEnd = 0;
													// cursorPos[1] runs 0, then 2, then 3, then 1. A tap
													// at 0 starts opening and a tap at 3 starts closing.
													// Taps while the value is 1 or 2 still return true
													// but do nothing. The step count truncates toward
													// zero: with measureBuf[2] = -301 and a divisor of
													// 1, that is 301 steps.
													scrollSteps = (0 - scrollStart) / defaultStages[1];
													GameState.playSound(23, 1);
												} else if (cursorPos[1] == 3) {
													cursorPos[1] = 1;

													if(Screen.screenWidth > 1024){
														drawFrame(x, y, element, element[5], 5, measureBuf, true);
													}else{
														drawFrame(x, y, element, element[5], 1, measureBuf, true);
													}

													scrollStart = 0;
													scrollEnd = measureBuf[2];
													scrollSteps = (scrollEnd - scrollStart) / defaultStages[1];
													GameState.playSound(23, 1);
												}
												return true;
											}
											continue;
										default:
											continue;
									}
								}
								continue;
							}
							case 0x1c: {
								short[] element = actionTable[action][line];
								if (element == null)
									continue;
								switch (element[7])
								{
									case 0x2:
									case 0x6:
										if ((GameState.currentState != 26) && (GameState.getMap().uiState == 0))
										{
											// With input restricted, the button is not activated.
											// A hit then plays sound 24 and counts as handled.
											if (!GameState.isInputRestricted())
											{
												if (touchObjectAt(action, x, y, element, orientation, true)) {
													if (!visible) {
														return true;
													}
													if (cursorPos[0] == 0) {
														if (cursorPos[0] == 0) {
															short[][] menuTable = actionTable[remapForWideScreen(2)];
															if (menuTable != null) {
																short[] menuElement = menuTable[11];
																if (menuElement != null) {
																	cursorPos[0] = 2;
																	// The left menu is measured from row 11 of the
																	// action-2 table rather than from the tapped
																	// element. If that row is absent, the cursor stays
																	// at 0 and no scroll starts, but the tap still plays
																	// the sound.
																	drawFrame(x, y, menuElement, menuElement[5], 0, measureBuf, true);
																	scrollStart = measureBuf[3];
																	scrollEnd = 0;
																	// The left menu uses defaultStages[0], which is 2,
																	// so an offset of -301 gives 150 steps. Integer
																	// division drops the odd pixel.
																	scrollSteps = (0 - scrollStart) / defaultStages[0];
																}
															}
														}
														if (GameState.currentState == 0x10) {
															GameState.onTutorialTap(action, element[0], element[17]);
														}
														GameState.playSound(23, 1);
													} else if (cursorPos[0] == 3) {
														beginTransition(x, y);
														if (GameState.currentState == 0x10) {
															GameState.onTutorialTap(action, element[0], element[17]);
														}
														GameState.playSound(23, 1);
													}
													return true;
												}
												continue;
											}
											if (processSlot(action, x, y, element, orientation, true, false)) {
												if (!visible) {
													return true;
												}
												GameState.playSound(24, 1);
												return true;
											}
										}
										continue;
									case 0x3:
									case 0x7:
										if (GameState.currentState != 26)
										{
											// This cancel row acts only in map modes 3 and 4,
											// where it returns the map to state 0.
											switch (GameState.getMap().uiState)
											{
												case 0x3:
												case 0x4:
													if (touchObjectAt(action, x, y, element, orientation, true)) {
														if (!visible) {
															return true;
														}
														GameState.getMap().setState(0);
														GameState.playSound(35, 1);
														return true;
													}
													break;
												default:
													break;
											}
										}
										continue;
									default:
										continue;
								}
							}
						}
						continue;
					}
				}
				return false;

			case 0x3:
				if (actionTable[action] != null){
					int line = actionTable[action].length;
					while(--line >= 0){
						switch(actionTable[action][line][0]){
							case 0x17:
								if (checkTouch(action, x, y, actionTable[action][line], orientation))
									return !visible ? true : true;
								break;
							case 0x18:
								if (touchObject(action, x, y, actionTable[action][line], orientation))
									return !visible ? true : true;
								break;
							case 0x1b: {
								short[] element = actionTable[action][line];
								if (element == null)
									continue;
								if (element[5] == 0x7)
								{
									switch (element[7])
									{
										case 0x0:
											// Group 7 rows respond only in state 26.
											if (GameState.currentState == 26 && touchObjectAt(action, x, y, element, orientation, true)) {
												if (!visible) {
													return true;
												}
												FloatingItem.clearAll();
												GameState.menuSource = 2;
												if (highDetail)
													GameState.playSound(23, 1);
												return true;
											}
											continue;
										case 0x1:
											if (GameState.currentState == 26 && touchObjectAt(action, x, y, element, orientation, true)) {
												if (!visible) {
													return true;
												}
												GameState.openSettings();
												GameState.playSound(23, 1);
												return true;
											}
											continue;
										default:
											if (GameState.currentState == 26 && touchObjectAt(action, x, y, element, orientation, false))
												return !visible ? true : true;
											continue;
									}
								}
								else if (GameState.currentState == 26 && touchObjectAt(action, x, y, element, orientation, false))
								{
									return !visible ? true : true;
								}
								continue;
							}
						}
						continue;
					}
				}
				return false;


			case 0x4:
				if (actionTable[action] != null){
					int line = actionTable[action].length;
					while(--line >= 0){
						switch(actionTable[action][line][0]){
							case 0x17:
								if (checkTouch(action, x, y, actionTable[action][line], orientation))
									return !visible ? true : true;
								break;
							case 0x18:
								if (touchObject(action, x, y, actionTable[action][line], orientation))
									return !visible ? true : true;
								break;
							case 0x1b: {
								short[] element = actionTable[action][line];
								if (element == null)
									continue;
								switch (element[7])
								{
									case 0x2b: {
										// Touch coordinates are re-centred onto an 800x480 layout.
										// On a 1280x720 screen x shifts by 240 and y by 120. An
										// odd leftover is truncated.
										int localX = x - ((ScreenMetrics.screenWidth - 800) / 2);
										int localY = y - ((ScreenMetrics.screenHeight - 480) / 2);
										if (GameState.currentState != 26)
										{
											switch (GameState.getMap().uiState)
											{
												case 0x1:
													// Placement is confirmed only with a selected
													// building and placement not blocked. Otherwise a
													// hit just plays sound 24.
													if ((GameState.getMap().selectedBuilding != null) && !CityBuildMap.placementBlocked)
													{
														if (touchObjectAt(action, localX, localY, element, orientation, true)) {
															if (!visible) {
																return true;
															}
															GameState.hideTooltip();
															clearSelection();
															GameState.getMap().confirmPlacement();
															if (highDetail) {
																GameState.playSound(23, 1);
															}
															return true;
														}
														break;
													}
													if (touchObjectAt(action, localX, localY, element, orientation, false)) {
														if (!visible) {
															return true;
														}
														GameState.playSound(24, 1);
														return true;
													}
													break;
												case 0x2:
													if (!CityBuildMap.placementBlocked && !GameState.isInputRestricted())
													{
														if (touchObjectAt(action, localX, localY, element, orientation, true)) {
															if (!visible) {
																return true;
															}
															GameState.hideTooltip();
															GameState.getMap().finishPlacement();
															if (GameState.currentState == 0x10) {
																GameState.onTutorialTap(action, element[0], element[17]);
															}
															if (highDetail) {
																GameState.playSound(23, 1);
															}
															return true;
														}
														break;
													}
													if (processSlot(action, localX, localY, element, orientation, true, false)) {
														if (!visible) {
															return true;
														}
														GameState.playSound(24, 1);
														return true;
													}
													break;
												case 0x5:
													if (!CityBuildMap.placementBlocked)
													{
														if (touchObjectAt(action, localX, localY, element, orientation, true)) {
															if (!visible) {
																return true;
															}
															GameState.hideTooltip();
															clearSelection();
															// The confirmed slot is currentSlot2, which the
															// store path sets to -1.
															GameState.getMap().removeStore(currentSlot2);
															if (highDetail) {
																GameState.playSound(23, 1);
															}
															return true;
														}
														break;
													}
													if (touchObjectAt(action, localX, localY, element, orientation, false)) {
														if (!visible) {
															return true;
														}
														GameState.playSound(24, 1);
														return true;
													}
													break;
												default:
													break;
											}
										}
										continue;
									}
									case 0x2d:
										if (GameState.currentState != 26)
										{
											int localX = x - ((ScreenMetrics.screenWidth - 800) / 2);
											int localY = y - ((ScreenMetrics.screenHeight - 480) / 2);
											switch (GameState.getMap().uiState)
											{
												case 0x1:
													if (touchObjectAt(action, localX, localY, element, orientation, true)) {
														if (!visible) {
															return true;
														}
														GameState.hideTooltip();
														GameState.getMap().cancelMove();
														GameState.playSound(16, 1);
														return true;
													}
													break;
												case 0x2:
													if (!GameState.isInputRestricted())
													{
														if (touchObjectAt(action, localX, localY, element, orientation, true)) {
															if (!visible) {
																return true;
															}
															GameState.hideTooltip();
															GameState.getMap().abandonPlacement();
															GameState.playSound(16, 1);
															return true;
														}
														break;
													}
													if (touchObjectAt(action, localX, localY, element, orientation, false)) {
														if (!visible) {
															return true;
														}
														GameState.playSound(24, 1);
														return true;
													}
													break;
												case 0x5:
													if (touchObjectAt(action, localX, localY, element, orientation, true)) {
														if (!visible) {
															return true;
														}
														GameState.hideTooltip();
														GameState.getMap().discardSelected();
														GameState.playSound(16, 1);
														return true;
													}
													break;
												default:
													break;
											}
										}
										continue;
									default:
										if (GameState.currentState == 26 && touchObjectAt(action, x, y, element, orientation, true))
											return !visible ? true : true;
										continue;
								}
							}
						}
						continue;
					}
				}
				return false;


			case 0x5:
				if (actionTable[action] != null){
					int line = actionTable[action].length;
					while(--line >= 0){
						switch(actionTable[action][line][0]){
							case 0x17:
								if (checkTouch(action, x, y, actionTable[action][line], orientation))
									return !visible ? true : true;
								break;
							case 0x18: {
								if (touchObject(action, x, y, actionTable[action][line], orientation))
									return !visible ? true : true;
								break;
							}
							case 0x1b: {
								if (touchObjectAt(action, x, y, actionTable[action][line], orientation, visible))
									return !visible ? true : true;
								break;
							}
							case 0x1c: {
								// The sell row, element[7] 6, is skipped while selling is
								// disabled. Other rows can then take the touch.
								if (((actionTable[action][line][7] == 0x6) && !GameState.sellEnabled)
									|| !touchObjectAt(action, x, y, actionTable[action][line], orientation, true))
									continue;
								if (!visible) {
									return true;
								}
								switch (actionTable[action][line][7]) {
									case 0x5:
										GameState.closeDialog();
										// Both actions need a selected building. The upgrade
										// happens only when canUpgrade allows it, but the building
										// is marked dirty and the tap is tracked either way.
										if (GameState.getMap().selectedBuilding.canUpgrade(1, GameState.getMap().selectedBuilding.getLevel()))
											GameState.getMap().selectedBuilding.upgrade(true);
										GameState.getMap().selectedBuilding.dirty = true;
										GameState.playSound(23, 1);
										GameState.trackEvent(2030, 0);
										break;
									case 0x6:
										GameState.closeDialog();
										GameState.getMap().selectedBuilding.sell();
										GameState.getMap().selectedBuilding.dirty = true;
										GameState.playSound(23, 1);
										GameState.trackEvent(2030, 7);
										break;
									default:
										break;
								}
								return true;
							}
						}
						continue;
					}
				}
				return false;
			case 0x06:
			case 0x3a:
				if (actionTable[action] != null && GameState.currentState != 26) {
					int questCount = QuestManager.preClearedCount;
					if (!GameState.overlayActive) {
						// Scroll state is updated before any hit test, and only while no overlay
						// is active. In orientation 0 an active scroll consumes the touch. In
						// orientation 2 a nonzero scrollMotion rejects it.
						boolean scrolling = updateScrollState(orientation);
						switch (orientation) {
							case 0:
								if (scrolling) {
									return true;
								}
								break;
							case 2:
								if (scrollMotion != 0)
									return false;
								break;
							default:
								break;
						}
					}
					int line = actionTable[action].length;
					while(--line >= 0){
						short[] element = actionTable[action][line];
						// Only row types 0x1b and 0x1c are handled here. Each row's meaning comes
						// from its fixed position in the table.
						switch(element[0]){
							case 0x1b:
							case 0x1c:
								switch(line){
									case 0x1:
									case 0x2:
									case 0x3:
									case 0x4:
									case 0x5:
										if (active) {
											short slot = element[16];
											if ((slot != questCount && (slot != 5 || questCount <= 4))
												|| !touchObjectAt(action, x, y, element, orientation, false))
												continue;
											return true;
										}
										continue;
									case 0x7:
									case 0x8:
									case 0x9:
									case 0xa:
										if (active) {
											int offsetY = 0;
											// With more than 4 quests the quest rows sit higher,
											// by 38 pixels on screens wider than 1024 and by 32
											// otherwise. The page offset is added on top.
											if (questCount > 4) {
												if (Screen.screenWidth > 1024) {
													offsetY = -38;
												} else {
													offsetY = -32;
												}
											}
											// In orientation 3 with no overlay, while listItemCount
											// exceeds listVisibleCount, the quest rows are tested with
											// the last flag false instead of true.
											if (orientation == 3 && !GameState.overlayActive && listItemCount > listVisibleCount
												? touchObjectAt(action, x, offsetY + y + pageOffsetY, element, orientation, false)
												: touchObjectAt(action, x, offsetY + y + pageOffsetY, element, orientation, true)) {
												if (!visible) {
													return true;
												}
												// Quest rows 7 to 10 map to quest slots offset by
												// gameOverFlag. Row 9 with gameOverFlag 2 gives slot
												// 4. The bounds check drops rows past the last
												// quest.
												int questSlot = line - 7 + gameOverFlag;
												if (questSlot >= 0 && questSlot < questCount) {
													int questIndex = QuestManager.getPreCleared(questSlot);
													if (questIndex >= 0) {
														// Only quests in state 2 open and only those in
														// state 4 are claimed. Any other state is logged and
														// the scan continues.
														switch (QuestManager.quests[questIndex][1]) {
															case 2:
																QuestManager.showQuest(questIndex);
																GameState.playSound(23, 1);
																return true;
															case 4:
																QuestManager.selectQuest(questIndex);
																GameState.playSound(23, 1);
																return true;
															default:
																GLLib.debugLog(new StringBuffer("quest ")
																	.append(QuestManager.quests[questIndex][1]).toString());
																break;
														}
													}
												}
											}
										}
										continue;
									case 0x0b:
									case 0x0c:
										if (active && scrollMotion == 0) {
											boolean scrollUp = (line == 0x0b);
											if (questCount > 4) {
												// Scrolling is clamped so that gameOverFlag stays
												// within 0 to questCount - 4. With 7 quests the
												// upper limit is 3. A hit on an arrow already at its
												// limit plays sound 24 instead of scrolling.
												if (((scrollUp && gameOverFlag >= questCount - 4) || (!scrollUp && gameOverFlag <= 0))
													&& processSlot(action, x, y, element, orientation, true, false)) {
													if (!visible) {
														return true;
													}
													GameState.playSound(24, 1);
													return true;
												}
												if (touchObjectAt(action, x, y, element, orientation, true)) {
													if (!visible) {
														return true;
													}
													if (scrollUp) {
														if (gameOverFlag < questCount - 4) {
															scrollBy(-listRowHeight);
															GameState.playSound(23, 1);
															return true;
														}
														continue;
													}
													if (gameOverFlag > 0) {
														scrollBy(listRowHeight);
														GameState.playSound(23, 1);
														return true;
													}
												}
											}
										}
										continue;
									case 0x12:
										// The quest panel toggles only with at least one quest and
										// unrestricted input. Otherwise a hit plays sound 24.
										if (questCount > 0 && !GameState.isInputRestricted()) {
											if (touchObjectAt(action, x, y, element, orientation, true)) {
												if (!visible) {
													return true;
												}
												setPaused(!active);
												if (GameState.currentState == 0x10) {
													GameState.onTutorialTap(action, element[0], element[17]);
												}
												GameState.playSound(23, 1);
												return true;
											}
											continue;
										}
										if (processSlot(action, x, y, element, orientation, true, false)) {
											if (!visible) {
												return true;
											}
											GameState.playSound(24, 1);
											return true;
										}
										continue;
									default:
										continue;
								}
							default:
								break;
						}
					}
				}
				return false;
			case 0x07:
			case 0x37:
				// The remaining actions go to per-screen handlers. Actions listed together share
				// one handler.
				return applyActionList(action, x, y, actionTable[action], orientation, visible);
			case 0x08:
				return checkActions(action, x, y, actionTable[action], orientation, visible);
			case 0x09:
				return touchObjectList(action, x, y, actionTable[action], orientation, visible);
			case 0x0a:
			case 0x3b:
				return activateRows(action, x, y, actionTable[action], orientation, visible);
			case 0x0b:
				return touchScrollList(action, x, y, actionTable[action], orientation, visible);
			case 0x0c:
				return checkEntries(action, x, y, actionTable[action], orientation, visible);
			case 0x0d:
				return checkCollision(action, x, y, actionTable[action], orientation, visible);
			// Actions 0x0e and 0x18 never report a hit.
			case 0x0e:
				return false;
			case 0x0f:
				return checkSlotActions(action, x, y, actionTable[action], orientation, visible);
			case 0x10:
				return checkPanelActions(action, x, y, actionTable[action], orientation, visible);
			case 0x11:
				return checkMenuActions(action, x, y, actionTable[action], orientation, visible);
			case 0x12:
				return processTriggers(action, x, y, actionTable[action], orientation, visible);
			case 0x13:
				return checkTypedHit(action, x, y, actionTable[action], orientation, visible);
			case 0x14:
				return checkBasicTouch(action, x, y, actionTable[action], orientation, visible);
			case 0x15:
				return processExitTriggers(action, x, y, actionTable[action], orientation, visible);
			case 0x16:
				return checkSpecialTrigger(action, x, y, actionTable[action], orientation, visible);
			case 0x17:
			case 0x1b:
			case 0x1f:
				return touchSpecialPanel(action, x, y, actionTable[action], orientation, visible);
			case 0x18:
				return false;
			case 0x19:
				return touchGamePanel(action, x, y, actionTable[action], orientation, visible);
			case 0x1d:
				return touchLayerPanel(action, x, y, actionTable[action], orientation, visible);
			case 0x20:
			case 0x2e:
			case 0x2f:
				return touchDialogPanel(action, x, y, actionTable[action], orientation, visible);
			case 0x21:
				return checkPointerAction(action, x, y, actionTable[action], orientation, visible);
			case 0x22:
				return checkSelectionHit(action, x, y, actionTable[action], orientation, visible);
			case 0x23:
			case 0x30:
				return processActivation(action, x, y, actionTable[action], orientation, visible);
			case 0x26:
				return checkCommandTrigger(action, x, y, actionTable[action], orientation, visible);
			case 0x27:
				return triggerWidgetAt(action, x, y, actionTable[action], orientation, visible);
			case 0x28:
				return handleInput(action, x, y, actionTable[action], orientation, visible);
			case 0x29:
				return handleWidgetActions(action, x, y, actionTable[action], orientation, visible);
			case 0x2a:
				return navigateMenu(action, x, y, actionTable[action], orientation, visible);
			case 0x2b:
				return hitTestCommands(action, x, y, actionTable[action], orientation, visible);
			case 0x2c:
				return touchListPanel(action, x, y, actionTable[action], orientation, visible);
			case 0x2d:
				return handleTouch(action, x, y, actionTable[action], orientation, visible);
			case 0x1e:
			case 0x36:
				return triggerBackward(action, x, y, actionTable[action], orientation, visible);
			case 0x3c:
				return handleInputEvent(action, x, y, actionTable[action], orientation, visible);
			case 0x3d:
				return hitTestButtons(action, x, y, actionTable[action], orientation, visible);
			case 0x3e:
				return handleAudioOptionsTouch(action, x, y, actionTable[action], orientation, visible);
			case 0x41:
				return handleMenuAction(action, x, y, actionTable[action], orientation, visible);
			case 0x43:
				return checkButtonPress(action, x, y, actionTable[action], orientation, visible);
			default:
				return false;
		}
	}


    /**
     * Hits only on enabled elements (ele[10] == 1) that are not blocked. Event 3 only latches
     * actionFired and always returns false. Event 0 counts only while touchReleaseState is
     * nonzero.
     */
    private static boolean isTriggered(int menuId, int eventX, int eventY, short[] ele, int event) {
        boolean triggered = false;
        if (ele != null && !isBlocked(2, menuId, ele) && ele[10] == 1) {
            boolean hit = GLLib.isPointerInRect(ele[1] + eventX, ele[2] + eventY, ele[5], ele[6]);
            if (event == 3) {
                if (!actionFired && hit) {
                    actionFired = true;
                }
            } else if (event != 0 || GameState.touchReleaseState != 0) {
                triggered = hit;
            }
        }
        return triggered;
    }

    /**
     * The handler is chosen by ele[16]. With exec false a hit still returns true but changes
     * nothing. Returns false on null or on a miss.
     */
    private static boolean applyItemAction(int menuId, int eventX, int eventY, short[] ele, int event, boolean exec) {
        boolean handled = true;
        if (ele == null) {
            handled = false;
        } else {
            switch (ele[16]) {
                case 0:
                case 1:
                case 2:
                    if (touchObjectAt(menuId, eventX, eventY, ele, event, true)) {
                        if (exec) {
                            lastSelectedType = ele[16];
                            // Types 0 to 2 show a different message depending on whether that item
                            // type is already owned.
                            showMessage(2, GameState.itemOwned[lastSelectedType] ? 13328 : 13337, true);
                            if (DeviceFlags.highDetail) {
                                GameState.playSound(23, 1);
                                return handled;
                            }
                        }
                        return handled;
                    }
                    break;
                case 3:
                    if (touchObjectAt(menuId, eventX, eventY, ele, event, true)) {
                        if (exec) {
                            // Type 3 opens state 20 only when something is alerted. Otherwise it
                            // shows a message.
                            if (anyAlerted()) {
                                lastSelectedType = ele[16];
                                GameState.setState(20, true);
                                GameState.playSound(23, 1);
                                return handled;
                            }
                            showMessage(1, 13335, true);
                            if (DeviceFlags.highDetail) {
                                GameState.playSound(23, 1);
                                return handled;
                            }
                        }
                        return handled;
                    }
                    break;
                case 4:
                    // Type 4 ignores all input while a purchase is pending.
                    if (buyPending) {
                        return false;
                    }
                    if (touchObjectAt(menuId, eventX, eventY, ele, event, true)) {
                        if (exec) {
                            lastSelectedType = ele[16];
                            GameState.setState(18, true);
                            GameState.playSound(16, 1);
                        }
                        return handled;
                    }
                    break;
                default:
                    if (touchObjectAt(menuId, eventX, eventY, ele, event, true)) {
                        return handled;
                    }
                    break;
            }
            handled = false;
        }
        return handled;
    }

    /**
     * Routes one pointer event through a menu's action list. Returns true when an element, the
     * scroll handler or the modal dialog consumed it.
     */
    private static boolean applyActionList(int menuId, int eventX, int eventY, short[][] actions, int event, boolean exec) {
        boolean handled;
        if (actions == null) {
            handled = false;
        } else if (menuActive) {
            // A modal choice dialog is open: only its buttons react
            switch (resolveModeChoice(36, eventX, eventY, event, exec)) {
                case 3:
                    {
                        if (GameState.returnPending) {
                            GameState.returnPending = false;
                            if (GameState.returnToPrevious) {
                                GameState.setState(43, true);
                                break;
                            }
                            GameState.setState(GameState.menuState, false);
                            break;
                        }
                        // The purchase goes through only when decoded money covers decoded cost.
                        // Otherwise the insufficient-funds flag is set and a recharge is offered
                        // for the full cost.
                        if (GameState.decodeValue(GameState.cash) >= GameState.decodeValue(costValue)) {
                            // cameraY is passed to the purchase and then cleared to -1, so a
                            // second confirm cannot reuse it.
                            GameState.purchaseItem(groupIds[currentMenu], cameraY);
                            cameraY = -1;
                            // Money and cost are kept encoded, so both are decoded, subtracted,
                            // floored at 0 and re-encoded. For example, money 500 and cost 300
                            // stores the encoded 200.
                            GameState.cash = GameState.encodeValue(GLLib.max(0, GameState.decodeValue(GameState.cash) - GameState.decodeValue(costValue)));
                            // currentSlot must be a valid index into dirtyFlags by the time a
                            // purchase is confirmed.
                            dirtyFlags[currentSlot] = true;
                            currentLevel = -1;
                            break;
                        }
                        GameState.insufficientFunds = true;
                        GameState.showRecharge(GameState.decodeValue(costValue));
                        break;
                    }
                case 4:
                    if (GameState.returnPending) {
                        GameState.returnPending = false;
                        break;
                    }
                    if (GameState.subMenuState == 4) {
                        GameState.closeSubMenu();
                    }
                    break;
                default:
                    break;
            }
            // While the modal dialog is open, every event is reported as handled, even a miss, so
            // nothing behind the dialog reacts.
            handled = true;
        } else {
            if (!GameState.overlayMode) {
                boolean scrolled = updateScrollState(event);
                switch (event) {
                    case 0:
                        // A press that the scroll handler consumed is not passed on to the
                        // buttons.
                        if (scrolled) {
                            return true;
                        }
                        break;
                    case 2:
                        // Event 2 is dropped entirely while input is locked.
                        if (scrollMotion != 0) {
                            return false;
                        }
                        break;
                    default:
                        break;
                }
            }
            boolean previousBlink = blinkEnabled;
            // Any event 3 first clears the selected row. A hit later in this pass may set it
            // again.
            if (event == 3 && currentLevel >= 0) {
                currentLevel = -1;
            }
            // Elements are tested from last to first, and the first hit returns. Elements later in
            // the list therefore win where rectangles overlap.
            for (int i = actions.length - 1; i >= 0; i--) {
                switch (actions[i][0]) {
                    case 23:
                        // Element types 23 and 24 return true on a hit whether or not exec is set.
                        if (checkTouch(menuId, eventX, eventY, actions[i], event)) {
                            return !exec ? true : true;
                        }
                        break;
                    case 24:
                        if (touchObject(menuId, eventX, eventY, actions[i], event)) {
                            return !exec ? true : true;
                        }
                        break;
                    case 27:
                        {
                            short[] ele = actions[i];
                            int result;
                            done: {
                                if (ele != null) {
                                    miss: switch (ele[5]) {
                                        case 1:
                                            // Type 1 buttons act only when ele[7] is 1 or 2, and
                                            // value 2 additionally requires lockRLOK.
                                            if (ele[7] != 1 && ele[7] != 2 || !GameState.lockRLOK && ele[7] == 2
                                                    || !touchObjectAt(menuId, eventX, eventY, ele, event, true)) {
                                                break;
                                            }
                                            if (!exec) {
                                                result = 1;
                                                break done;
                                            }
                                            // With lockRLOK set, the current menu state is saved
                                            // in tempState before leaving, but only for ele[7] ==
                                            // 1.
                                            if (GameState.lockRLOK && ele[7] == 1) {
                                                GameState.tempState = GameState.menuState;
                                            }
                                            GameState.setState(GameState.menuState, ele[7] == 1);
                                            GameState.playSound(23, 1);
                                            result = 1;
                                            break done;
                                        case 4:
                                            switch (ele[7]) {
                                                case 0:
                                                    {
                                                        // Row index = scroll offset + the element's row
                                                        // slot. For example, offset 4 and slot 2 give list
                                                        // index 6. Indexes at or past the group size are
                                                        // ignored.
                                                        int index = scrollOffset + ele[16];
                                                        // a release after a long drag uses the loose hit test
                                                        if (index != currentLevel && index < groupSizes[currentMenu] && (event == 3 && !GameState.overlayMode && listItemCount > listVisibleCount
                                                                ? touchObjectAt(menuId, eventX + rowOffsetY, eventY, ele, event, false)
                                                                : touchObjectAt(menuId, eventX + rowOffsetY, eventY, ele, event, true))) {
                                                            if (!exec) {
                                                                result = 1;
                                                                break;
                                                            }
                                                            if (index != currentLevel) {
                                                                currentLevel = -1;
                                                            }
                                                            // A locked item is only highlighted (currentLevel =
                                                            // index), never selected, unless lockRLOK is set and
                                                            // the group is not 3.
                                                            if (!isUnlocked(itemIds2[currentMenu][index]) && (!GameState.lockRLOK || currentMenu == 3)) {
                                                                currentLevel = index;
                                                                GameState.playSound(23, 1);
                                                            } else {
                                                                // Items 700 and 701 in group 5 cannot be selected
                                                                // until the store is ready. The message is shown and
                                                                // the pass continues as a miss.
                                                                if (currentMenu == 5 && (itemIds2[currentMenu][index] == 700 || itemIds2[currentMenu][index] == 701)
                                                                        && !CityBuildMap.isStoreReady()) {
                                                                    showStringById(1, 13455, true, true);
                                                                    break miss;
                                                                }
                                                                selectItem(menuId, ele, currentMenu, itemIds2[currentMenu][index]);
                                                            }
                                                            result = 1;
                                                            break;
                                                        }
                                                        break miss;
                                                    }
                                                case 2:
                                                    // These elements belong only to the highlighted row.
                                                    // On any other row their ele[11] is reset to 0 and
                                                    // they never hit.
                                                    if (scrollOffset + ele[16] != currentLevel) {
                                                        ele[11] = 0;
                                                        break miss;
                                                    }
                                                    if (touchObjectAt(menuId, eventX + rowOffsetY, eventY, ele, event, true)) {
                                                        if (!exec) {
                                                            result = 1;
                                                            break;
                                                        }
                                                        // Tapping the highlighted row's element again clears
                                                        // the highlight.
                                                        currentLevel = -1;
                                                        GameState.playSound(23, 1);
                                                        result = 1;
                                                        break;
                                                    }
                                                    break miss;
                                                case 3:
                                                    {
                                                        int index = scrollOffset + ele[16];
                                                        if (index != currentLevel) {
                                                            // Rows that are excluded here report no hit and stop
                                                            // the search, so elements earlier in the list are
                                                            // not tried: group 0 items with column 33 equal to
                                                            // 0, item 300 in group 4, and items 700 and 701 in
                                                            // group 5.
                                                            if (currentMenu == 0 && CityBuildMap.getCategoryValue(itemIds2[currentMenu][index], 33) == 0
                                                                    || currentMenu == 4 && itemIds2[currentMenu][index] == 300 || currentMenu == 5
                                                                    && (itemIds2[currentMenu][index] == 700 || itemIds2[currentMenu][index] == 701)) {
                                                                result = 0;
                                                                break;
                                                            }
                                                            if (index < groupSizes[currentMenu]) {
                                                                // Menu state 16 uses processSlot for these rows
                                                                // instead of the equip/highlight logic.
                                                                if (GameState.menuState != 16) {
                                                                    if (event == 3 && !GameState.overlayMode && listItemCount > listVisibleCount
                                                                            ? touchObjectAt(menuId, eventX + rowOffsetY, eventY, ele, event, false)
                                                                            : touchObjectAt(menuId, eventX + rowOffsetY, eventY, ele, event, true)) {
                                                                        if (!exec) {
                                                                            result = 1;
                                                                            break;
                                                                        }
                                                                        // Unlocked items outside group 5 are equipped
                                                                        // immediately. Locked items, and every group 5 item,
                                                                        // are highlighted instead.
                                                                        if (isUnlocked(itemIds2[currentMenu][index]) && currentMenu != 5) {
                                                                            setPending(true, currentMenu, itemIds2[currentMenu][index]);
                                                                            settleScroll();
                                                                        } else {
                                                                            currentLevel = index;
                                                                            GameState.playSound(23, 1);
                                                                        }
                                                                        result = 1;
                                                                        break;
                                                                    }
                                                                } else if (processSlot(menuId, eventX + rowOffsetY, eventY, ele, event, true, false)) {
                                                                    if (!exec) {
                                                                        result = 1;
                                                                        break;
                                                                    }
                                                                    GameState.playSound(24, 1);
                                                                    result = 1;
                                                                    break;
                                                                }
                                                            }
                                                        }
                                                        break miss;
                                                    }
                                                case 5:
                                                case 6:
                                                case 7:
                                                case 8:
                                                case 9:
                                                case 10:
                                                case 11:
                                                case 12:
                                                    // tab buttons: switch to another item group
                                                    if (touchObjectAt(menuId, eventX, eventY, ele, event, true)) {
                                                        if (!exec) {
                                                            result = 1;
                                                            break;
                                                        }
                                                        // Switching groups resets the scroll offset and
                                                        // selection and rebuilds the grid. Re-tapping the
                                                        // current tab skips all of this.
                                                        if (currentMenu != ele[16]) {
                                                            currentMenu = ele[16];
                                                            scrollOffset = 0;
                                                            // The blink is enabled only when the chosen group
                                                            // equals cameraX.
                                                            if (currentMenu != cameraX) {
                                                                blinkEnabled = false;
                                                            } else {
                                                                blinkEnabled = true;
                                                            }
                                                            // Screens wider than 1024 use a 12-item grid, others
                                                            // a 4-item grid. These must match the page sizes
                                                            // used by the scroll buttons below.
                                                            if (Screen.screenWidth > 1024) {
                                                                initScroller(LayoutCoordinates.GRID_X_LARGE, LayoutCoordinates.GRID_Y_LARGE, 960, 550, 1, 1, groupSizes[currentMenu], 2, 12, 160);
                                                            } else {
                                                                initScroller(LayoutCoordinates.GRID_X_SMALL, LayoutCoordinates.GRID_Y_SMALL, 640, 275, 1, 1, groupSizes[currentMenu], 1, 4, 160);
                                                            }
                                                            currentLevel = -1;
                                                            if (GameState.hintVisible) {
                                                                refreshAllGroupSprites();
                                                            }
                                                            preloadPages(true);
                                                            if (!GameState.overlayMode) {
                                                                GameState.listScrollState = 1;
                                                                GameState.listScrollY = GameState.listScrollTopY;
                                                            }
                                                            GameState.playSound(23, 1);
                                                            // Setting cooldownTimer to -10000 is tied to the
                                                            // group switch.
                                                            cooldownTimer = -10000;
                                                        }
                                                        // In menu state 16, tabs with ele[7] 5 or 6 notify
                                                        // GameState even when the tab was already current.
                                                        if (GameState.menuState == 16 && (ele[7] == 5 || ele[7] == 6)) {
                                                            GameState.onTutorialTap(menuId, ele[0], ele[17]);
                                                        }
                                                        result = 1;
                                                        break;
                                                    }
                                                    break miss;
                                                default:
                                                    if (touchObjectAt(menuId, eventX, eventY, ele, event, true)) {
                                                        result = !exec ? 1 : 1;
                                                        break;
                                                    }
                                                    break miss;
                                            }
                                            break done;
                                        case 38:
                                            switch (ele[7]) {
                                                case 7:
                                                    if (touchObjectAt(menuId, eventX, eventY, ele, event, true)) {
                                                        if (!exec) {
                                                            result = 1;
                                                            break;
                                                        }
                                                        resetSelection();
                                                        GameState.playSound(16, 1);
                                                        result = 1;
                                                        break;
                                                    }
                                                    break miss;
                                                case 10:
                                                    // scroll back one page
                                                    if (scrollMotion == 0) {
                                                        // Paging back is offered only when not at the top.
                                                        // At offset 0 the element falls through to
                                                        // processSlot instead.
                                                        if (scrollOffset > 0) {
                                                            if (touchObjectAt(menuId, eventX, eventY, ele, event, true)) {
                                                                if (!exec) {
                                                                    result = 1;
                                                                    break;
                                                                }
                                                                if (Screen.screenWidth > 1024) {
                                                                    // On large screens one page is 6 scroll steps,
                                                                    // otherwise a single step.
                                                                    scrollBy(listRowHeight * -6);
                                                                } else {
                                                                    scrollBy(-listRowHeight);
                                                                }
                                                                currentLevel = -1;
                                                                GameState.playSound(23, 1);
                                                                result = 1;
                                                                break;
                                                            }
                                                        } else if (processSlot(menuId, eventX, eventY, ele, event, true, false)) {
                                                            if (!exec) {
                                                                result = 1;
                                                                break;
                                                            }
                                                            GameState.playSound(24, 1);
                                                            result = 1;
                                                            break;
                                                        }
                                                    }
                                                    break miss;
                                                case 11:
                                                    // scroll forward one page
                                                    if (scrollMotion == 0) {
                                                        int pageSize = 4;
                                                        if (Screen.screenWidth > 1024) {
                                                            pageSize = 12;
                                                        }
                                                        // Paging forward needs items beyond the visible
                                                        // page. With 10 items, offset 4 and page size 4, 8 <
                                                        // 10 allows another page. With offset 6 it does not.
                                                        if (pageSize + scrollOffset < groupSizes[currentMenu]) {
                                                            if (touchObjectAt(menuId, eventX, eventY, ele, event, true)) {
                                                                if (!exec) {
                                                                    result = 1;
                                                                    break;
                                                                }
                                                                if (Screen.screenWidth > 1024) {
                                                                    scrollBy(listRowHeight * 6);
                                                                } else {
                                                                    scrollBy(listRowHeight);
                                                                }
                                                                currentLevel = -1;
                                                                GameState.playSound(23, 1);
                                                                result = 1;
                                                                break;
                                                            }
                                                        } else if (processSlot(menuId, eventX, eventY, ele, event, true, false)) {
                                                            if (!exec) {
                                                                result = 1;
                                                                break;
                                                            }
                                                            GameState.playSound(24, 1);
                                                            result = 1;
                                                            break;
                                                        }
                                                    }
                                                    break miss;
                                                default:
                                                    break miss;
                                            }
                                            break done;
                                        default:
                                            break;
                                    }
                                }
                                result = 0;
                            }
                            if (result != 0) {
                                return true;
                            }
                            break;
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
     * Loads sprite cells lazily; only column 0 is used, and variant is ignored. The reference
     * count rises once per index, on first load only. Indexes outside 0..190 return null.
     */
    public static Sprite getCachedSprite(int index, int variant) {
        Sprite sprite;
        if (index >= 0 && index < 191) {
            if (cells[index][0] == null) {
                cells[index][0] = GameState.createSprite(27, index, 1);
                imageRefCounts[index]++;
            }
            sprite = cells[index][0];
        } else {
            sprite = null;
        }
        return sprite;
    }

    /**
     * Only the cursor, current group and the active and game-over flags are reset. Scroll offset,
     * selection and cached sprites are kept.
     */
    public static void resetState() {
        cursorPos[0] = 0;
        cursorPos[1] = 0;
        currentMenu = 0;
        active = false;
        gameOverFlag = 0;
    }

    // Returns 0 when nothing was hit, 1 for a hit without executing, else the chosen dialog option
    public static int resolveModeChoice(int menuId, int eventX, int eventY, int event, boolean exec) {
        // The dialog always reads action list 36. It responds only while menuActive is set and
        // dialogType is nonzero.
        short[][] actions = actionTable[36];
        if (actions != null && menuActive && dialogType != 0) {
            // Clears the release latch so a stale event-3 touch cannot carry into the dialog.
            actionFired = false;
            for (int i = actions.length - 1; i >= 0; i--) {
                switch (actions[i][0]) {
                    case 23:
                        if (checkTouch(36, eventX, eventY, actions[i], event)) {
                            return !exec ? 1 : 1;
                        }
                        break;
                    case 24:
                        if (touchObject(36, eventX, eventY, actions[i], event)) {
                            return !exec ? 1 : 1;
                        }
                        break;
                    case 27:
                        if (touchObjectAt(36, eventX, eventY, actions[i], event, exec)) {
                            return !exec ? 1 : 1;
                        }
                        break;
                    case 28:
                        {
                            short[] ele = actions[i];
                            int result;
                            if (ele != null) {
                                switch (ele[7]) {
                                    case 2:
                                        // Confirm (ele[7] 2) and cancel (ele[7] 3) exist only for
                                        // two-button dialogs (dialogType != 1). OK (ele[7] 4)
                                        // exists only for dialogType 1.
                                        if (1 != dialogType && touchObjectAt(36, eventX, eventY, ele, event, true)) {
                                            if (!exec) {
                                                result = 1;
                                                break;
                                            }
                                            resetScroll();
                                            GameState.playSound(35, 1);
                                            result = 3;
                                            break;
                                        }
                                        result = 0;
                                        break;
                                    case 3:
                                        if (1 != dialogType && touchObjectAt(36, eventX, eventY, ele, event, true)) {
                                            if (!exec) {
                                                result = 1;
                                                break;
                                            }
                                            resetScroll();
                                            GameState.playSound(16, 1);
                                            result = 4;
                                            break;
                                        }
                                        result = 0;
                                        break;
                                    case 4:
                                        if (1 == dialogType && touchObjectAt(36, eventX, eventY, ele, event, true)) {
                                            if (!exec) {
                                                result = 1;
                                                break;
                                            }
                                            resetScroll();
                                            GameState.playSound(35, 1);
                                            result = 2;
                                            break;
                                        }
                                        result = 0;
                                        break;
                                    default:
                                        result = 0;
                                        break;
                                }
                            } else {
                                result = 0;
                            }
                            if (result != 0) {
                                return result;
                            }
                            break;
                        }
                    default:
                        break;
                }
            }
        }
        return 0;
    }

    /**
     * Types 27 and 28 keep their target id in ele[5]. Any other type, or null, gives -1.
     */
    private static int getTargetId(short[] ele) {
        short targetId = -1;
        if (ele != null) {
            switch (ele[0]) {
                case 27:
                    targetId = ele[5];
                    break;
                case 28:
                    targetId = ele[5];
                    break;
                default:
                    break;
            }
        }
        return targetId;
    }

    // Pointer position along a slider track, as a percentage clamped to 0..100
    private static int getSliderPercent(short[] ele, int percent) {
        int maxPercent = 100;
        int clamped = 0;
        // With ele[11] == 0 or a null element, the caller's percent is returned unchanged.
        if (ele != null && ele[11] != 0) {
            SpriteFrame frames = cells[ele[5]][0].getFrameSource();
            short base = ele[7];
            int leftIndex = base + 1;
            int rightIndex = base + 4;
            int trackStart = frames.getFrameWidth(leftIndex) + ele[1];
            int middle = frames.getFrameWidth(base + 2);
            int right = frames.getFrameWidth(rightIndex);
            // The track length is the full frame extent minus the left cap, middle, right cap and
            // right extent.
            int trackLength = frames.getFrameWidth(base) - frames.getFrameWidth(leftIndex) - middle - right - frames.getFrameOffsetX(rightIndex);
            // For example, a pointer 50 px past the track start on a 200 px track gives 25.
            // Results below 0 become 0, and above 100 become 100.
            int value = (int) ((float) (GLLib.pointerX - trackStart) / trackLength * 100.0F);
            if (value >= 0) {
                clamped = value;
            }
            percent = clamped <= 100 ? clamped : maxPercent;
        }
        return percent;
    }

    public static void showNotice(int msgId, int btnYes, int btnNo, int listId, int msgColor) {
        showTextOverlayAt(13433, 13434, 14338, 14350, 4, -1, -1, null);
    }

    /**
     * ele[11] selects which value is drawn for this element.
     */
    private static void drawMenuItem(javax.microedition.lcdui.Graphics g, int menuId, int offsetX, int offsetY, short[] ele) {
        if (ele != null) {
            try {
                switch (ele[11]) {
                    case 0:
                        {
                            int coins = GameState.decodeValue(GameState.coins);
                            // Coins are capped at 9999999 and money at 999999 for display.
                            drawLabel(g, menuId, offsetX, offsetY, ele, GLLib.formatNumber(coins > 9999999 ? 9999999 : coins, GameState.language));
                            break;
                        }
                    case 1:
                        {
                            int money = GameState.decodeValue(GameState.cash);
                            drawLabel(g, menuId, offsetX, offsetY, ele, GLLib.formatNumber(money > 999999 ? 999999 : money, GameState.language));
                            break;
                        }
                    case 2:
                        drawLabel(g, menuId, offsetX, offsetY, ele, GLLib.formatNumber(GameState.decodeValue(GameState.gold), GameState.language));
                        break;
                    case 3:
                        {
                            int scroll = scrollOffset;
                            int index = ele[13] + scroll;
                            if (index < groupSizes[currentMenu]) {
                                // Price and flag columns are offset by GameState.dataColumnOffset: the
                                // price is at +10, the flag at +6.
                                int price = CityBuildMap.getCategoryValue(itemIds2[currentMenu][index], GameState.dataColumnOffset + 10);
                                if (CityBuildMap.getCategoryValue(itemIds2[currentMenu][index], GameState.dataColumnOffset + 6) == 0) {
                                    // With a zero flag the plain price is shown, except group 5,
                                    // which shows the primary store price and only once the store
                                    // is ready.
                                    if (currentMenu != 5) {
                                        drawLabel(g, menuId, offsetX + rowOffsetY, offsetY, ele, GLLib.formatNumber(price, GameState.language));
                                        break;
                                    }
                                    if (CityBuildMap.isStoreReady()) {
                                        int storePrice = GameState.decodeValue(TableConfig.thresholdsLarge[GameState.expansionCount]);
                                        drawLabel(g, menuId, offsetX + rowOffsetY, offsetY, ele, GLLib.formatNumber(storePrice, GameState.language));
                                    }
                                    break;
                                }
                                if (itemIds2[currentMenu][index] == 701 && !CityBuildMap.isStoreReady()) {
                                    break;
                                }
                                // drawState holds 15 entries, so ele must not be longer than that.
                                // The copy lets style slot 8 be overridden without changing ele.
                                GLLib.arraycopy(ele, 0, drawState, 0, ele.length);
                                drawState[8] = 3;
                                // Item 703 shows no price, and item 701 shows the secondary store
                                // price.
                                if (itemIds2[currentMenu][index] != 703) {
                                    int shownPrice = itemIds2[currentMenu][index] == 701 ? GameState.decodeValue(TableConfig.thresholdsSmall[GameState.expansionCount]) : price;
                                    drawLabel(g, menuId, offsetX + rowOffsetY, offsetY, drawState, GLLib.formatNumber(shownPrice, GameState.language));
                                }
                            }
                            break;
                        }
                    case 4:
                        {
                            int index = scrollOffset + ele[13];
                            // The count badge is drawn only in group 0, on unlocked items whose
                            // column 33 is nonzero and which are not the highlighted row.
                            if (index != currentLevel && currentMenu == 0 && CityBuildMap.getCategoryValue(itemIds2[currentMenu][index], 33) != 0 && isUnlocked(itemIds2[currentMenu][index]) && index < groupSizes[currentMenu]) {
                                GLLib.arraycopy(ele, 0, drawState, 0, ele.length);
                                drawState[1] += rowOffsetY + menuBackground[0];
                                drawState[2] += menuBackground[1];
                                // Copies menuBackground[2..7] over drawState[5..10], after the
                                // badge offset from menuBackground[0..1] is added to the position.
                                GLLib.arraycopy(menuBackground, 2, drawState, 5, 6);
                                int count = CityBuildMap.getCategoryValue(itemIds2[currentMenu][index], 31);
                                drawLabel(g, menuId, offsetX, offsetY, drawState, GLLib.formatNumber(count, GameState.language));
                            }
                            break;
                        }
                    case 5:
                        {
                            int index = scrollOffset + ele[13];
                            // The overlay is drawn only on the highlighted row, and never for
                            // items 700 and 701 in group 5.
                            if (index == currentLevel && index < groupSizes[currentMenu] && (5 != currentMenu || itemIds2[currentMenu][index] != 700 && itemIds2[currentMenu][index] != 701)) {
                                switch (currentMenu) {
                                    case 0:
                                        if (CityBuildMap.getCategoryValue(itemIds2[currentMenu][index], 33) != 0 && !isUnlocked(itemIds2[currentMenu][index])) {
                                            drawLayoutRows(g, menuId, offsetX, offsetY, ele, 10, itemIds2[currentMenu][index]);
                                        }
                                        break;
                                    case 4:
                                        if (itemIds2[currentMenu][index] != 300 && !isUnlocked(itemIds2[currentMenu][index])) {
                                            drawLayoutRows(g, menuId, offsetX, offsetY, ele, 10, itemIds2[currentMenu][index]);
                                        }
                                        break;
                                    case 5:
                                        drawLayoutRows(g, menuId, offsetX, offsetY, ele, 10, itemIds2[currentMenu][index]);
                                        break;
                                    default:
                                        if (!isUnlocked(itemIds2[currentMenu][index])) {
                                            drawLayoutRows(g, menuId, offsetX, offsetY, ele, 10, itemIds2[currentMenu][index]);
                                        }
                                        break;
                                }
                            }
                            break;
                        }
                    case 6:
                        {
                            int index = scrollOffset + ele[13];
                            if (itemIds2[currentMenu][index] == 703 && !GameState.offlineMode) {
                                // The profile id is shown only when the profile is ready and the
                                // id is non-empty. Otherwise a placeholder text or the unlock name
                                // is used.
                                if (GameState.isProfileReady() && GameState.unlockID != null && !GameState.unlockID.equals("")) {
                                    String profileId = GameState.unlockID;
                                    drawLabel(g, menuId, offsetX, offsetY, ele, profileId, true);
                                    drawCounterAligned(g, 0, profileId, ele, true, 22);
                                    break;
                                }
                                drawLabel(g, menuId, offsetX, offsetY, ele,
                                        !GameState.isProfileReady() ? GameState.getString(13443) : GameState.unlockName != null && !GameState.unlockName.equals("") ? GameState.unlockName : GameState.getString(13487),
                                        true);
                            }
                            break;
                        }
                    case 7:
                    case 9:
                    case 10:
                        {
                            int index = scrollOffset + ele[13];
                            // These fields appear only for item 703 while online, with a ready
                            // profile and a non-empty unlock id.
                            if (itemIds2[currentMenu][index] == 703 && !GameState.offlineMode && GameState.isProfileReady() && GameState.unlockID != null && !GameState.unlockID.equals("")) {
                                if (ele[11] == 7) {
                                    drawLabel(g, menuId, offsetX, offsetY, ele, GameState.unlockName, true);
                                    break;
                                }
                                if (ele[11] == 10) {
                                    drawLabel(g, menuId, offsetX, offsetY, ele, GameState.accuUnlock);
                                    break;
                                }
                                // the percent sign's position depends on the language
                                drawLabel(g, menuId, offsetX, offsetY, ele,
                                        GameState.language == 17 ? new StringBuffer("%").append(GameState.formatNumber(GameState.unlockPercent)).toString()
                                        : GameState.language == 11 ? GameState.formatNumber(GameState.unlockPercent)
                                        : new StringBuffer().append(GameState.unlockPercent).append("%").toString());
                            }
                            break;
                        }
                    default:
                        break;
                }
            } catch (Exception e) {}
        }
    }

    private static void drawLabel2(javax.microedition.lcdui.Graphics g, int menuId, int offsetX, int offsetY, short[] ele, String text) {
        drawTextBlock(g, menuId, offsetX, offsetY, ele, text, null, 100, false);
    }





	public static int currentSlot2 = -1;


























	/**
	 * Paints one layout table in order. Field 0 selects the item kind, and field 16 is the row
	 * added to offsetX when scrolling.
	 */
	private static void paintItems(Graphics g, int tableIdx, int prefix,
			int startY, short[][] items) {
		if (items == null) {
			return;
		}
		for (int i = 0; i < items.length; i++) {
			switch (items[i][0]) {
			case 23:
				drawOutlineRect(g, tableIdx, prefix, startY, items[i]);
				break;
			case 24:
				drawTextItem(g, tableIdx, prefix, startY, items[i], null);
				break;
			case 28:
				if (21 == items[i][7]) {
					// Only rows whose scrolled index stays below 60 are drawn.
					if (offsetX + items[i][16] < 60) {
						drawSpriteLabel(g, tableIdx, offsetXRemainder + prefix,
								startY, items[i]);
					}
					// The clip set at row 0 is reset at row 11, so later items draw over the full
					// screen.
					if (items[i][16] == 11) {
						GLLib.setClip(g, 0, 0,
								Screen.screenWidth,
								Screen.screenHeight);
					}
				}
				break;
			case 27:
				short[] item = items[i];
				if (item == null) {
					break;
				}
				switch (item[5]) {
				case 5:
					switch (item[7]) {
					case 1:
						if (item[16] == 0) {
							GLLib.setClip(g, labelX, labelY, 640, 280);
						}
						drawSpriteItem(g, tableIdx, prefix
								+ offsetXRemainder, startY,
								item);
						break;
					case 12:
						if (offsetX + item[16] < 60) {
							drawSpriteItem(g, tableIdx, prefix
									+ offsetXRemainder, startY,
									item);
						}
						break;
					default:
						drawSpriteItem(g, tableIdx, prefix,
								startY, item);
						break;
					}
					break;
				case 21:
				case 22:
				case 23:
				case 24:
				case 25:
				case 26:
				case 27:
				case 28:
				case 29:
				case 30:
				case 31:
				case 32:
				case 33:
				case 34:
				case 35:
					// Sprite index and frame come from the row: curVal 10 gives 10 / 4 + 21 = 23
					// and frame 10 % 4 = 2. The highest row below 60, 59, gives 35, which is the
					// top of the case range above.
					int curVal = offsetX + item[16];
					if (curVal < 60) {
						drawSpriteFrame(g, tableIdx, prefix
								+ offsetXRemainder, startY, item,
								curVal / 4 + 21, curVal % 4,
								-1);
					}
					break;
				case 38:
					switch (item[7]) {
					case 10:
						if (offsetX > 0) {
							drawValueAt(g, tableIdx, prefix,
									startY, item, 8);
						} else {
							drawSpriteItem(g, tableIdx, prefix,
									startY, item);
						}
						break;
					case 11:
						// Case 10 uses the alternate drawing only once scrolled, case 11 only
						// while offsetX + 10 stays below 60.
						if (offsetX + 10 < 60) {
							drawValueAt(g, tableIdx, prefix,
									startY, item, 9);
						} else {
							drawSpriteItem(g, tableIdx, prefix,
									startY, item);
						}
						break;
					default:
						drawSpriteItem(g, tableIdx, prefix,
								startY, item);
						break;
					}
					break;
				default:
					drawSpriteItem(g, tableIdx, prefix, startY,
							item);
					break;
				}
			}
		}
	}

	private static boolean checkTouch(int tableIdx, int prefix,
			int startY, short[] item, int mode) {
		if (item == null || isBlocked(2, tableIdx, item)) {
			return false;
		}
		if (item[10] != 1) {
			return false;
		}
		boolean touched = GLLib.isPointerInRect(item[1] + prefix, item[2]
				+ startY, item[5], item[6]);
		if (mode == 3) {
			// mode 3 only records that a press landed on an item
			if (!actionFired && touched) {
				actionFired = true;
			}
		} else {
			if (mode == 0 && GameState.inputMode == 0) {
				return false;
			}
			return touched;
		}
		// Mode 3 also ends here, so it reports false even on a hit; callers read actionFired
		// instead.
		return false;
	}

	private static boolean checkAction(int tableIdx, int prefix,
			int startY, short[] item, int mode, boolean execute) {
		if (item == null) {
			return false;
		}
		// In cases 0 to 2, item[16] indexes GameState.slotFilled, so it must stay within that
		// array.
		switch (item[16]) {
		case 0:
		case 1:
		case 2:
			// The slot opens here when it is already filled, or when neither an alert nor the
			// tutorial is active. Otherwise the press goes to processSlot.
			if (GameState.slotFilled[item[16]]
					|| (!anyAlerted() && !GameState.tutorialActive)) {
				if (touchObjectAt(tableIdx, prefix, startY, item, mode,
						true)) {
					if (execute) {
						currentSlot2 = item[16];
						if (GameState.slotFilled[currentSlot2]) {
							showMessage(2, 13338, true);
							if (DeviceFlags.highDetail) {
								GameState.playSound(23, 1);
							}
							return true;
						} else if (GameState.tutorialActive || anyAlerted()) {
							return true;
						}
						// selectedSlot is one-based, so slot 0 is stored as 1. State 18 is queued
						// as the next state before the switch to state 5.
						GameState.selectedSlot = currentSlot2 + 1;
						GameState.resetSlotData();
						GameState.setNextState(18);
						GameState.setState(5, true);
						if (DeviceFlags.highDetail) {
							GameState.playSound(23, 1);
						}
						return true;
					}
					return true;
				}
			} else if (processSlot(tableIdx, prefix, startY, item, mode,
					true, false)) {
				if (execute) {
					GameState.playSound(24, 1);
				}
				return true;
			}
			break;
		case 3:
			// This entry reacts only while the tutorial or an alert is active.
			if (!GameState.tutorialActive && !anyAlerted()) {
				return false;
			}
			if (touchObjectAt(tableIdx, prefix, startY, item, mode,
					true)) {
				if (execute) {
					currentSlot2 = item[16];
					GameState.setState(19, true);
					GameState.playSound(16, 1);
				}
				return true;
			}
			break;
		default:
			if (touchObjectAt(tableIdx, prefix, startY, item, mode,
					true)) {
				return true;
			}
			break;
		}
		return false;
	}

	private static boolean checkActions(int tableIdx, int prefix,
			int startY, short[][] items, int mode, boolean execute) {
		if (items == null) {
			return false;
		}
		// While the menu is active it takes every touch and reports it handled, whatever
		// resolveModeChoice returns. Only result 2 pauses the tutorial and reloads the current
		// state.
		if (menuActive) {
			int actionResult = resolveModeChoice(36, prefix, startY, mode,
					execute);
			switch (actionResult) {
			case 2:
				GameState.tutorialPaused = true;
				GameState.reloadState(GameState.currentState);
				break;
			}
			return true;
		}
		// Items are scanned from last to first, the reverse of the paint order, so the item drawn
		// on top takes the touch and stops the scan.
		for (int i = items.length - 1; i >= 0; i--) {
			switch (items[i][0]) {
			case 23:
				if (!checkTouch(tableIdx, prefix, startY, items[i],
						mode)) {
					break;
				}
				return !execute ? true : true;
			case 28:
				if (items[i][7] == 4
						&& touchObjectAt(tableIdx, prefix
								+ rowOffsetY, startY, items[i], mode,
								true)) {
					if (!execute) {
						return true;
					}
					if (musicOn) {
						GameState.setState(GameState.currentState, false);
						selectItem(tableIdx, items[i], actionX,
								actionY);
						lastSelected = -1;
						blinkEnabled = false;
					} else {
						GameState.setNextState(GameState.currentState);
						GameState.setState(25, true);
						GameState.getMap().beginPlacement(actionY, -1,
								-1,
								CityBuildMap.storeFlags[currentSlot2] == 1);
						GameState.playSound(35, 1);
					}
					return true;
				}
				break;
			case 24:
				if (!touchObject(tableIdx, prefix, startY, items[i],
						mode)) {
					break;
				}
				return !execute ? true : true;
			case 20:
				if (!checkHit(tableIdx, prefix, startY, items[i], mode)) {
					break;
				}
				return !execute ? true : true;
			case 27:
				if (items[i][5] == 38
						&& items[i][7] == 7) {
					if (!touchObjectAt(tableIdx, prefix, startY,
							items[i], mode, true)) {
						break;
					}
					if (!execute) {
						return true;
					}
					GameState.setState(GameState.currentState, false);
					GameState.playSound(16, 1);
					return true;
				}
				if (!touchObjectAt(tableIdx, prefix, startY,
						items[i], mode, false)) {
					break;
				}
				return !execute ? true : true;
			}
		}
		return false;
	}

	// Hit-tests the dialog layout; returns 0 when nothing was hit
	public static int findAction(int tableIdx, int prefix, int startY,
			int mode, boolean execute) {
		// actionTable starts null and must be filled, with at least 65 entries, before this is
		// called.
		short[][] acts = actionTable[64];
		if (acts == null || !hasMessage
				|| menuIndex == 0) {
			return 0;
		}
		// Cleared on every call, so a mode 3 press is seen only for this pass.
		actionFired = false;
		// For kinds 23, 27 and 24 a hit ends the scan but returns 1 only when executing, so a
		// preview hit returns 0, the same as no hit. Icons of kind 28 return 1 on a preview hit.
		for (int i = acts.length - 1; i >= 0; i--) {
			switch (acts[i][0]) {
			case 23:
				if (!checkTouch(64, 0, 0, acts[i], mode)) {
					break;
				}
				return execute ? 1 : 0;
			case 27:
				if (!touchObjectAt(64, 0, 0, acts[i], mode, execute)) {
					break;
				}
				return execute ? 1 : 0;
			case 24:
				if (!touchObject(64, 0, 0, acts[i], mode)) {
					break;
				}
				return execute ? 1 : 0;
			case 28:
				int selected = 0;
				short[] icon = acts[i];
				if (icon == null) {
					break;
				}
				// menuIndex decides which icons answer. With 1, only icon 5 (result 2). With 2,
				// icons 3 and 4 (results 3 and 4). With 3, icons 6 and 7 (results 5 and 6).
				switch (icon[16]) {
				case 5:
					if (menuIndex == 1 && touchObjectAt(
							64, 0, 0, icon, mode, true)) {
						if (!execute) {
							selected = 1;
						} else {
							// A configured sound id of 0 or less falls back to the default sound.
							if (lastConfirmSlot > 0) {
								GameState.playSound(
										lastConfirmSlot, 1);
							} else {
								GameState.playSound(35, 1);
							}
							selected = 2;
						}
					}
					break;
				case 3:
					if (menuIndex == 2 && touchObjectAt(
							64, 0, 0, icon, mode, true)) {
						if (!execute) {
							selected = 1;
						} else {
							if (lastSelectSlot > 0) {
								GameState.playSound(
										lastSelectSlot, 1);
							} else {
								GameState.playSound(35, 1);
							}
							selected = 3;
						}
					}
					break;
				case 4:
					if (menuIndex == 2 && touchObjectAt(
							64, 0, 0, icon, mode, true)) {
						if (!execute) {
							selected = 1;
						} else {
							if (lastCancelSlot > 0) {
								GameState.playSound(
										lastCancelSlot, 1);
							} else {
								GameState.playSound(16, 1);
							}
							selected = 4;
						}
					}
					break;
				case 6:
					if (menuIndex == 3 && touchObjectAt(
							64, 0, 0, icon, mode, true)) {
						if (!execute) {
							selected = 1;
						} else {
							if (lastSelectSlot > 0) {
								GameState.playSound(
										lastSelectSlot, 1);
							} else {
								GameState.playSound(35, 1);
							}
							selected = 5;
						}
					}
					break;
				case 7:
					if (menuIndex == 3 && touchObjectAt(
							64, 0, 0, icon, mode, true)) {
						if (!execute) {
							selected = 1;
						} else {
							if (lastCancelSlot > 0) {
								GameState.playSound(
										lastCancelSlot, 1);
							} else {
								GameState.playSound(16, 1);
							}
							selected = 6;
						}
					}
					break;
				}
				if (selected != 0) {
					return selected;
				}
				break;
			}
		}
		return 0;
	}

	/**
	 * Returns item[7] for kinds 27 and 28, and -1 for a null item or any other kind.
	 */
	private static int getSlot(short[] item) {
		int slot = -1;
		if (item == null) {
			return slot;
		}
		switch (item[0]) {
		case 28:
			slot = item[7];
			break;
		case 27:
			slot = item[7];
			break;
		}
		return slot;
	}

	private static void paintEntry(Graphics g, int tableIdx, int prefix,
			int startY, short[] item) {
		if (item == null) {
			return;
		}
		switch (item[5]) {
		case 1:
			if (item[7] == 29 && !GameState.isOptionAvailable()) {
				return;
			}
			if (!GameState.fullVersion && item[7] == 2) {
				drawValueAt(g, tableIdx, prefix, startY, item, 12);
			} else {
				drawSpriteItem(g, tableIdx, prefix, startY, item);
			}
			return;
		// Every branch of the inner switch on item[7] returns, so kind 4 never falls through into
		// kind 38 below.
		case 4:
			switch (item[7]) {
			case -1:
				if (item[8] >= 0) {
					switch (item[8]) {
					case 0:
						int curVal = scrollOffset + item[16];
						// The row is drawn only while its scrolled index is inside the current
						// group. The sprite comes from cells at itemIndex + 53 when loaded,
						// otherwise the plain element is drawn.
						if (curVal < groupSizes[currentMenu]) {
							int spriteIdx = itemIndex(
									itemIds2[currentMenu][curVal]) + 53;
							if (cells[spriteIdx][0] == null) {
								drawSpriteItem(g, tableIdx, rowOffsetY + prefix,
										startY, item);
							} else {
								drawSpriteFrame(g, tableIdx, prefix
										+ rowOffsetY, startY, item, spriteIdx, 0,
										-1);
							}
						}
						break;
					}
				}
				return;
			case 0: {
				if (item[16] == 0) {
					// Row 0 opens a larger clip on screens wider than 1024 px.
					if (Screen.screenWidth > 1024) {
						GLLib.setClip(g, LayoutCoordinates.panelX, LayoutCoordinates.panelY, 960, 550);
					} else {
						GLLib.setClip(g, titleX, subtitleY, 640, 275);
					}
				}
				int curVal = scrollOffset + item[16];
				if (curVal < groupSizes[currentMenu]) {
					if (CityBuildMap.getCategoryValue(
							itemIds2[currentMenu][curVal],
							GameState.dataColumnOffset + 6) != 0) {
						drawSpriteFrame(g, tableIdx, prefix
								+ rowOffsetY, startY, item, -1, 28, 1);
					} else {
						drawSpriteItem(g, tableIdx, rowOffsetY + prefix,
								startY, item);
					}
				}
				return;
			}
			case 2: {
				int curVal = scrollOffset + item[16];
				if (curVal == currentLevel) {
					drawSpriteItem(g, tableIdx, rowOffsetY + prefix,
							startY, item);
				}
				return;
			}
			case 3: {
				int curVal = scrollOffset + item[16];
				if (!(currentMenu == 0 && CityBuildMap.getCategoryValue(
						itemIds2[currentMenu][curVal], 33) == 0)) {
					if (!(currentMenu == 4 && itemIds2[currentMenu][curVal] == 300)) {
						if (!(currentMenu == 5 && (itemIds2[currentMenu][curVal] == 700 || itemIds2[currentMenu][curVal] == 701))) {
							if (curVal >= groupSizes[currentMenu] || curVal == currentLevel) {
								return;
							}
							if (GameState.activeScreen == 16) {
								initAnimations();
							}
							drawSpriteItem(g, tableIdx, rowOffsetY + prefix,
									startY, item);
							if (GameState.activeScreen == 16) {
								releaseAnimations();
							}
						}
					}
				}
				return;
			}
			case 5:
			case 6:
			case 7:
			case 8:
			case 9:
			case 10:
			case 11:
			case 12:
				// The tab matching currentMenu is drawn with drawValueAt, 15 px higher, using
				// item[7] + 8.
				if (currentMenu == item[16]) {
					drawValueAt(g, tableIdx, prefix, startY - 15, item, item[7] + 8);
					if (item[7] == 10 && anyAlerted() && !GameState.tutorialActive) {
						getCachedSprite(47, 0).getFrameSource().paintFrame(g, 56, item[1], item[2], 0);
					}
				} else {
					// While the tutorial is paused, step 9 hides tab 6 and step 24 hides tab 5.
					if (GameState.tutorialActive && GameState.tutorialPaused
							&& ((GameState.tutorialStep == 9 && item[7] == 6)
									|| (GameState.tutorialStep == 24 && item[7] == 5))) {
						return;
					}
					drawSpriteItem(g, tableIdx, prefix, startY, item);
					if (item[7] == 10 && anyAlerted()
							&& !GameState.tutorialActive) {
						getCachedSprite(47, 0).getFrameSource().paintFrame(g, 56, item[1], item[2]
								+ 15, 0);
					}
				}
				return;
			case 21:
				return;
			case 22:
				// Any exception in this block skips only this entry's drawing.
				try {
					int curVal3 = scrollOffset + item[16];
					if (curVal3 == currentLevel || currentMenu != 0) {
						return;
					}
					if (CityBuildMap.getCategoryValue(
							itemIds2[currentMenu][curVal3], 33) == 0) {
						return;
					}
					if (!isUnlocked(itemIds2[currentMenu][curVal3])) {
						return;
					}
					// The item is copied into the shared buffer so the layout table keeps its own
					// position. The item must fit in its 18 entries.
					GLLib.arraycopy(item, 0, iconLayout, 0,
							item.length);
					iconLayout[1] += rowOffsetY
							+ cursorPos2[0];
					iconLayout[2] += cursorPos2[1];
					iconLayout[7] = cursorPos2[2];
					drawSpriteItem(g, tableIdx, prefix, startY,
							iconLayout);
				} catch (Exception e2) {
				}
				return;
			case 26: {
				int curVal3 = scrollOffset + item[16];
				if (itemIds2[currentMenu][curVal3] == 703) {
					return;
				}
				if (curVal3 >= groupSizes[currentMenu]) {
					return;
				}
				if (currentMenu != 5
						|| (CityBuildMap.isStoreReady()
								|| (itemIds2[currentMenu][curVal3] != 700 && itemIds2[currentMenu][curVal3] != 701))
						&& (itemIds2[currentMenu][curVal3] != 703 || !GameState.offerClaimed)) {
					if (CityBuildMap.getCategoryValue(itemIds2[currentMenu][curVal3],
							GameState.dataColumnOffset + 6) != 0) {
						drawValueAt(g, tableIdx, prefix + rowOffsetY, startY,
								item, 27);
					} else {
						drawSpriteItem(g, tableIdx, rowOffsetY + prefix, startY, item);
					}
				}
				return;
			}
			case 41: {
				int curVal3 = scrollOffset + item[16];
				if (blinkEnabled && blinkVisible
						&& curVal3 == lastSelected) {
					drawSpriteItem(g, tableIdx, prefix, startY, item);
				}
				return;
			}
			case 42:
				try {
					int curVal3 = scrollOffset + item[16];
					if (currentLevel != curVal3 && curVal3 < groupSizes[currentMenu]) {
						if (!isUnlocked(itemIds2[currentMenu][curVal3])) {
							if (GameState.fullVersion && currentMenu != 3) {
								drawSpriteItem(g, tableIdx, rowOffsetY + prefix, startY,
										item);
							} else {
								drawValueAt(g, tableIdx, prefix + rowOffsetY,
										startY, item, 31);
							}
						}
					}
					// Wide screens (over 1024 px) reset the clip at row 13, others at row 4.
					int slotIdx = Screen.screenWidth > 1024 ? 13 : 4;
					if (item[16] == slotIdx) {
						GLLib.setClip(g, 0, 0, Screen.screenWidth,
								Screen.screenHeight);
					}
				} catch (Exception e) {
				}
				return;
			default:
				drawSpriteItem(g, tableIdx, prefix, startY, item);
				return;
			}
		case 38:
			switch (item[7]) {
			case 10:
				if (scrollOffset > 0) {
					drawValueAt(g, tableIdx, prefix, startY, item, 8);
					return;
				}
				break;
			case 11:
				// With scrollOffset 10 on a wide screen and a group of 20 entries, 10 + 12 < 20
				// fails, so the plain element is drawn.
				int slotIdx = Screen.screenWidth > 1024 ? 12 : 4;
				if (scrollOffset + slotIdx < groupSizes[currentMenu]) {
					drawValueAt(g, tableIdx, prefix, startY, item, 9);
					return;
				}
				break;
			case 87:
				int curVal2 = scrollOffset + item[16];
				// This entry falls through to the plain draw only for item 703 with an unclaimed,
				// available offer, a positive offerTime and non-empty offer text.
				if (itemIds2[currentMenu][curVal2] != 703 || GameState.offerClaimed || !GameState.isOfferAvailable()
						|| GameState.offerTime <= 0L || GameState.offerText == null
						|| GameState.offerText.equals(""))
					return;
				break;
			default:
				drawSpriteItem(g, tableIdx, prefix, startY, item);
				return;
			}
			break;
		case 47:
			if (item[7] == 54) {
				int curVal = scrollOffset + item[16];
				// Drawn only for item 703 with an unclaimed, available offer and non-empty offer
				// text. Unlike kind 38, offerTime is not checked.
				if (itemIds2[currentMenu][curVal] != 703 || GameState.offerClaimed || !GameState.isOfferAvailable()
						|| GameState.offerText == null || GameState.offerText.equals(""))
					return;
				break;
			}
			return;
		default:
			break;
		}
		drawSpriteItem(g, tableIdx, prefix, startY, item);
	}

	private static void paintEntries(Graphics g, int tableIdx,
			int prefix, int startY, short[][] items) {
		if (items == null) {
			return;
		}
		for (int i = 0; i < items.length; i++) {
			switch (items[i][0]) {
			case 23:
				drawOutlineRect(g, tableIdx, prefix, startY, items[i]);
				break;
			case 24:
				// Items whose field 13 is 2 show only while blinkVisible is set, with pageFlag
				// formatted into their string.
				if (2 == items[i][13]) {
					if (blinkVisible) {
						drawTextItem(g, tableIdx, prefix, startY,
								items[i], GLLib.replaceParam(
										GameState.getString(items[i][11]),
										String.valueOf(pageFlag)));
					}
				} else {
					drawTextItem(g, tableIdx, prefix, startY,
							items[i], null);
				}
				break;
			case 28:
				try {
					if (items[i][7] == 19) {
						if (pageFlag == GameState.selectedPage) {
							drawSpriteLabel(g, tableIdx, prefix, startY,
									items[i]);
						} else {
							// Other pages are drawn from a copy with fields 7 and 21 replaced,
							// leaving the layout table unchanged. The item must fit in
							// buttonLayout's 25 entries.
							GLLib.arraycopy(items[i], 0, buttonLayout,
									0, items[i].length);
							buttonLayout[7] = 20;
							buttonLayout[21] = 2;
							drawSpriteLabel(g, tableIdx, prefix, startY,
									buttonLayout);
						}
					}
				} catch (Exception e) {
				}
				break;
			case 25:
				// Field 13 holds the row for this kind. It is drawn only while the scrolled row is
				// below recordCount.
				int curVal = offsetX + items[i][13];
				if (curVal < GameState.recordCount) {
					drawLabel(g, tableIdx, prefix
							+ offsetXRemainder,
							startY,
							items[i],
							GameState.padNumber(
									GameState.getRecord(curVal), 3));
				}
				// The clip opened at row 0 is reset after row 11, so items painted later are not
				// cut off.
				if (items[i][13] == 11) {
					GLLib.setClip(g, 0, 0,
							Screen.screenWidth,
							Screen.screenHeight);
				}
				break;
			case 27:
				short[] item = items[i];
				if (item == null) {
					break;
				}
				switch (item[5]) {
				case 6: {
					int curVal2 = offsetX + item[16];
					if (curVal2 < GameState.recordCount) {
						drawValueAt(g, tableIdx, prefix
								+ offsetXRemainder, startY,
								item, curVal2);
					}
					break;
				}
				case 5:
					switch (item[7]) {
					case 18: {
						int curVal2 = offsetX + item[16];
						if (curVal2 < GameState.recordCount) {
							// keyHeld has 16 entries, so recordCount must not exceed 16 here.
							if (keyHeld[curVal2]) {
								drawSpriteItem(g, tableIdx, prefix
										+ offsetXRemainder,
										startY, item);
							}
						}
						break;
					}
					case 2: {
						int curVal2 = offsetX + item[16];
						if (curVal2 < GameState.recordCount) {
							drawSpriteItem(g, tableIdx, prefix
									+ offsetXRemainder,
									startY, item);
						} else {
							drawValueAt(g, tableIdx,
									prefix + offsetXRemainder,
									startY, item, 4);
						}
						break;
					}
					case 1:
						if (item[16] == 0) {
							GLLib.setClip(g, valueX, valueY,
									640, 287);
						}
						drawSpriteItem(g, tableIdx, prefix
								+ offsetXRemainder, startY,
								item);
						break;
					case 6:
					case 7:
						drawSpriteItem(g, tableIdx, prefix
								+ offsetXRemainder, startY,
								item);
						break;
					default:
						drawSpriteItem(g, tableIdx, prefix,
								startY, item);
						break;
					}
					break;
				case 38:
					switch (item[7]) {
					case 10:
						if (offsetX > 0) {
							drawValueAt(g, tableIdx, prefix,
									startY, item, 8);
						} else {
							drawSpriteItem(g, tableIdx, prefix,
									startY, item);
						}
						break;
					case 11:
						// The record view has 16 rows, the size of keyHeld. The alternate form is
						// drawn while offsetX + 10 < 16, that is offsetX 0 to 5.
						if (offsetX + 10 < 16) {
							drawValueAt(g, tableIdx, prefix,
									startY, item, 9);
						} else {
							drawSpriteItem(g, tableIdx, prefix,
									startY, item);
						}
						break;
					default:
						drawSpriteItem(g, tableIdx, prefix,
								startY, item);
						break;
					}
					break;
				default:
					drawSpriteItem(g, tableIdx, prefix, startY,
							item);
					break;
				}
				break;
			}
		}
	}

	private static void setPair(int[] result, int a, int b) {
		result[0] = a;
		result[1] = b;
	}


// Touch hit-testing, layer layout, per-frame layer updates, discount text and layer element drawing.

    private static boolean blinkVisible = true;
    private static int listScrollRemainder = 0;
    private static int rowOffset = 0;
    private static int rowOffsetRemainder = 0;
    private static int columnOffset = 0;
    private static int columnOffsetRemainder = 0;
    static int dragState;
    static int pageIndex;
    static boolean listScrollEnabled;
    static int listScrollRows;
    private static int tabOffset;
    private static int tabOffsetRemainder;

    /**
     * Hit test for one element, using its rectangle shifted by dx and dy. Blocked entries, and
     * entries whose [12] is not 1, never hit. Mode 1 records the pointer and entry on a press
     * inside. Mode 3 records on a drag but always returns false. Mode 0 clears the tracked press
     * and returns whether the pointer is inside. With no touches counted, mode 0 returns false and
     * keeps the state.
     */
    private static boolean touchObject(int layer, int dx, int dy, short[] entry, int mode) {
        boolean hit = false;

        if (entry != null && !isBlocked(2, layer, entry) && entry[12] == 1) {
            boolean inside = GLLib.isPointerInRect(entry[1] + dx, entry[2] + dy, entry[5], entry[6]);
            if (mode == 1) {
                if (inside) {
                    actionFired = true;
                    focusIndex = GLLib.pointerX;
                    focusTarget = GLLib.pointerY;
                    int startX = focusIndex;
                    curPos = focusTarget;
                    bannerData = entry;
                }
            } else {
                // a drag over the element is tracked but never reported as a hit
                if (mode == 3) {
                    if (inside) {
                        actionFired = true;
                        curPos = GLLib.pointerY;
                        bannerData = entry;
                    }
                    return hit;
                }
                if (mode == 0) {
                    if (GameState.touchCount == 0) {
                        return hit;
                    }
                    actionFired = false;
                    focusIndex = -1;
                    focusTarget = -1;
                    curPos = -1;
                    lastFocus = -1;
                    bannerData = null;
                }
            }
            hit = inside;
        }
        return hit;
    }

    private static boolean touchObjectAt(int layer, int dx, int dy, short[] entry, int mode, boolean isTouch) {
        return processSlot(layer, dx, dy, entry, mode, isTouch, true);
    }

    private static boolean touchObjectList(int layer, int dx, int dy, short[][] list, int mode, boolean isTouch) {
        boolean hit = true;

        if (list == null) {
            hit = false;
        } else if (menuActive) {
            int action = resolveModeChoice(36, dx, dy, mode, isTouch);
            // Choice 3 applies the expansion. The terrain grid is applied before building flags
            // are refreshed and the tile cache is reset. The tracked event uses the expansion
            // count before it is incremented.
            if (action == 3) {
                GameState.prepareExpand();
                GameState.cityMap.applyTerrainGrid(GameState.terrainColumns, GameState.terrainLevel);
                GameState.cityMap.updateBuildingFlags();
                Sprite.resetTextureCache(0);
                GameState.trackEvent(156330, 156331 + GameState.expansionCount);
                // The cost at costIndex is charged in whichever currency is selected.
                if (GameState.useSecondCurrency) {
                    GameState.spendSecondCurrency(GameState.getCost(GameState.costIndex));
                } else {
                    GameState.spendCurrency(GameState.getCost(GameState.costIndex));
                }
                GameState.expansionCount = GameState.expansionCount + 1;
                GameState.closeMenu(GameState.baseLayer);
                GameState.closeMenu(GameState.overlayLayer);
                GameState.showMenu(25, true);
                QuestManager.onExpand();
                GameState.playSound(20, 1);
            }
        } else {
            // Scans from last to first, so a later entry wins over an earlier one it overlaps. The
            // first hit ends the scan.
            for (int i = list.length - 1; i >= 0; i--) {
                switch (list[i][0]) {
                    case 23:
                        if (checkTouch(layer, dx, dy, list[i], mode)) {
                            return true;
                        }
                        break;

                    case 24:
                        if (touchObject(layer, dx, dy, list[i], mode)) {
                            return true;
                        }
                        break;

                    case 27: {
                        short[] entry = list[i];
                        boolean found = false;
                        if (entry != null && entry[5] == 38) {
                            if (entry[7] == 43) {
                                if (GameState.altTouchMode) {
                                    if (touchObjectAt(layer, dx, dy, entry, mode, true)) {
                                        found = true;
                                        // A hit is reported even when isTouch is false. The side
                                        // effects run only for an actual touch.
                                        if (isTouch) {
                                            showStringById(2, 13339, true, true);
                                        }
                                    }
                                } else if (processSlot(layer, dx, dy, entry, mode, true, false)) {
                                    found = true;
                                    if (isTouch) {
                                        GameState.playSound(24, 1);
                                    }
                                }
                            } else if (entry[7] == 7 && touchObjectAt(layer, dx, dy, entry, mode, true)) {
                                found = true;
                                if (isTouch) {
                                    GameState.prepareUpgrade();
                                    GameState.closeMenu(GameState.overlayLayer);
                                    GameState.showMenu(8, false);
                                    GameState.playSound(16, 1);
                                }
                            }
                        }
                        if (found) {
                            return true;
                        }
                        break;
                    }

                    default:
                        break;
                }
            }
            hit = false;
        }
        return hit;
    }

    /**
     * Anchors a layer laid out for 800x480 to the bottom-right corner. On an 854x480 screen x
     * moves by 54 and y by -1. Each call adds the offset again, so it must run once per loaded
     * layer.
     */
    private static void shiftLayerFull(int layer) {
        for (int j = 0; j < actionTable[layer].length; j++) {
            actionTable[layer][j][1] += (short) (Screen.screenWidth - 800);
            actionTable[layer][j][2] += (short) (Screen.screenHeight - 480 - 1);
        }
    }

    /**
     * Anchors to the bottom edge only and leaves x as laid out. On an 800x600 screen y moves by
     * 119. Repeated calls accumulate.
     */
    private static void shiftLayerY(int layer_id) {
        for (int j = 0; j < actionTable[layer_id].length; j++) {
            actionTable[layer_id][j][1] = actionTable[layer_id][j][1];
            actionTable[layer_id][j][2] += (short) (Screen.screenHeight - 480 - 1);
        }
    }

    /**
     * Centres an 800x480 layout. The halves truncate, so an 855x481 screen moves entries by 27 and
     * 0. Repeated calls accumulate.
     */
    private static void centerLayer(int layer_id) {
        for (int j = 0; j < actionTable[layer_id].length; j++) {
            actionTable[layer_id][j][1] += (short) ((Screen.screenWidth - 800) / 2);
            actionTable[layer_id][j][2] += (short) ((Screen.screenHeight - 480) / 2);
        }
    }

    /**
     * Releases the images used by a layer's type 27 and 28 entries. Slot [5][6] holds a per-entry
     * sprite, freed only when entry[8] is at least 0. Slot [5][0] is shared and freed when its
     * group count reaches zero. Groups from 53 up are skipped; collectVisibleObjects assigns item
     * frames from 53 upward.
     */
    public static void releaseLayerImages(int layer_no) {
        if (actionTable[layer_no] != null) {
            for (int i = 0; i < actionTable[layer_no].length; i++) {
                switch (actionTable[layer_no][i][0]) {
                    case 27:
                    case 28:
                        if (actionTable[layer_no][i][5] < 53 && cells[actionTable[layer_no][i][5]][actionTable[layer_no][i][6]] != null) {
                            if (actionTable[layer_no][i][8] >= 0) {
                                GameState.releaseSprite(cells[actionTable[layer_no][i][5]][actionTable[layer_no][i][6]]);
                                cells[actionTable[layer_no][i][5]][actionTable[layer_no][i][6]] = null;
                                cachedImageCounts[actionTable[layer_no][i][5]]--;
                            }
                            imageRefCounts[actionTable[layer_no][i][5]]--;
                            if (imageRefCounts[actionTable[layer_no][i][5]] <= 0) {
                                GameState.releaseSprite(cells[actionTable[layer_no][i][5]][0]);
                                cells[actionTable[layer_no][i][5]][0] = null;
                            }
                        }
                        break;
                    default:
                        break;
                }
            }

            // Garbage collection runs once, after all releases for a non-null layer.
            GLLib.collectGarbage();
        }
    }

    /**
     * Only indexes 0 to 190 are handled; others are ignored. The count drops only while the shared
     * sprite is loaded, so calls after its release do nothing.
     */
    public static void releaseImage(int img_no) {
        if (img_no < 0 || img_no >= 191) {
            return;
        }
        if (cells[img_no][0] != null) {
            imageRefCounts[img_no]--;
            if (imageRefCounts[img_no] <= 0) {
                GameState.releaseSprite(cells[img_no][0]);
                cells[img_no][0] = null;
            }
        }
    }

    /**
     * Collects visible, not yet unlocked items whose attribute 29 equals typeValue into
     * comboMultipliers, loading each frame. The match count goes to rankIndex, and
     * comboMultipliers needs room for every match.
     */
    public static void collectVisibleObjects(int typeValue) {
        int count = 0;
        for (int outer = 0; outer < frameCount; outer++) {
            for (int inner = 0; inner < groupSizes[outer]; inner++) {
                int category2 = CityBuildMap.getCategoryValue(itemIds[outer][inner], 29);
                int hideFlag = CityBuildMap.getCategoryValue(itemIds[outer][inner], 30);
                if (hideFlag != 0) {
                    continue;
                }
                short itemId = itemIds[outer][inner];
                if (category2 != typeValue) {
                    continue;
                }
                if (isUnlocked(itemId)) {
                    continue;
                }
                // Item ids pack a row and a column in base 100: id 1207 is row 12, column 7.
                int row = itemId / 100;
                int col = itemId % 100;
                int mapping = GameState.buildingIconCache[row][col];
                // -1 marks a frame not yet assigned. The new value, item index plus 53, is written
                // back so later calls reuse it.
                if (mapping == -1) {
                    mapping = itemIndex(itemId) + 53;
                    GameState.buildingIconCache[row][col] = mapping;
                }
                if (mapping != -1) {
                    getCachedSprite(mapping, 1);
                    comboMultipliers[count] = mapping;
                }
                count++;
            }

        }

        rankIndex = count;
    }

    // Per-frame update of the given layer: blinking, slide animations and scroll offsets.
    static void updateLayer(int layer) {
        if (actionTable[layer] != null) {
            switch (layer) {
                case 0:
                case 50:
                case 51:
                    // Toggling every 8 frames shows the element for 8 frames and hides it for 8.
                    if (actionTable[layer] != null && GameState.frameCounter % 8 == 0) {
                        blinkVisible = !blinkVisible;
                    }
                    break;
                case 2:
                case 56: {
                    short[][] list = actionTable[layer];
                    if (list != null) {
                        for (int i = 0; i < list.length; i++) {
                            if (list[i][0] == 27 && (list[i][5] == 56 || list[i][5] == 2)) {
                                // Entries with [7] below 0 and [8] at least 0 are refreshed each
                                // update instead of sliding.
                                if (list[i][7] < 0 && list[i][8] >= 0) {
                                    refreshCell(list[i]);
                                } else {
                                    switch (list[i][7]) {
                                        case 0:
                                        case 4:
                                            if (cursorPos[0] == 1 || cursorPos[0] == 2) {
                                                scrollStart += scrollSteps;
                                                // Stops once the remaining distance is below one
                                                // step. With speed 10 toward 100 it finishes at 100,
                                                // since at 90 the distance of 10 is not below 10.
                                                if (GLLib.abs(scrollEnd - scrollStart) < GLLib.abs(scrollSteps)) {
                                                    // Arrival turns state 1 into 0 and state 2 into 3.
                                                    // Both slides share scrollStart, scrollEnd and
                                                    // scrollSteps. Every matching entry adds a step, so
                                                    // two such entries move the slide twice per frame.
                                                    cursorPos[0] = cursorPos[0] == 1 ? 0 : 3;
                                                    scrollStart = 0;
                                                    scrollEnd = 0;
                                                }
                                            }
                                            break;
                                        case 1:
                                        case 5:
                                            if (cursorPos[1] != 1 && cursorPos[1] != 2) {
                                                break;
                                            }
                                            scrollStart += scrollSteps;
                                            if (GLLib.abs(scrollEnd - scrollStart) < GLLib.abs(scrollSteps)) {
                                                cursorPos[1] = cursorPos[1] == 1 ? 0 : 3;
                                                scrollStart = 0;
                                                scrollEnd = 0;
                                            }
                                            break;
                                        default:
                                            break;
                                    }
                                }
                            }
                        }
                    }
                    break;
                }
                case 6:
                case 58: {
                    short[][] list = actionTable[layer];
                    if (list != null) {
                        for (int i = 0; i < list.length; i++) {
                            if ((list[i][0] == 27 || list[i][0] == 28) && list[i][7] < 0 && list[i][8] >= 0) {
                                refreshCell(list[i]);
                            }
                        }
                        if (listScrollEnabled && QuestManager.preClearedCount > 4) {
                            stepScroll();
                            if (listRowHeight != 0) {
                                // Row span between the two scroll positions, each truncated to
                                // whole units. Positions 400 and 120 with unit 40 give 10 - 3 = 7.
                                // The remainder is negated, and Java's % keeps the position's
                                // sign.
                                listScrollRows = scrollPositions[1] / listRowHeight - scrollPositions[0] / listRowHeight;
                                listScrollRemainder = -(scrollPositions[0] % listRowHeight);
                            }
                        }
                    }
                    break;
                }
                case 7:
                case 55: {
                    short[][] list = actionTable[layer];
                    if (list != null) {
                        for (int i = 0; i < list.length; i++) {
                            if (list[i][0] == 27 && list[i][7] < 0 && list[i][8] >= 0
                                    && cells[list[i][5]][list[i][6]] != null) {
                                refreshCell(list[i]);
                            }
                        }
                        stepScroll();
                        if (Screen.screenWidth > 1024) {
                            // Division binds before the shift, so this is (position / listRowHeight)
                            // * 2, and the doubling applies only on screens wider than 1024.
                            // Scroll unit 40 and position 130 give 3 * 2 = 6, with a remainder of
                            // -10.
                            offsetX = scrollPositions[0] / listRowHeight << 1;
                        } else {
                            offsetX = scrollPositions[0] / listRowHeight;
                        }
                        offsetXRemainder = -(scrollPositions[0] % listRowHeight);
                        if (blinkEnabled && GameState.frameCounter % 8 == 0) {
                            blinkVisible = !blinkVisible;
                        }
                    }
                    break;
                }
                case 8: {
                    short[][] list = actionTable[layer];
                    if (list != null) {
                        for (int i = 0; i < list.length; i++) {
                            if (list[i][0] == 27 && list[i][7] < 0 && list[i][8] >= 0
                                    && cells[list[i][5]][list[i][6]] != null) {
                                refreshCell(list[i]);
                            }
                        }
                    }
                    break;
                }
                case 10:
                case 59:
                    if (actionTable[layer] != null) {
                        stepScroll();
                        // Same pattern with a doubled row index. There is no zero check here, so
                        // listRowHeight must be nonzero before this layer updates.
                        rowOffset = scrollPositions[0] / listRowHeight << 1;
                        rowOffsetRemainder = -(scrollPositions[0] % listRowHeight);
                    }
                    break;
                case 11:
                    if (actionTable[layer] != null) {
                        stepScroll();
                        rowOffset = scrollPositions[0] / listRowHeight << 1;
                        rowOffsetRemainder = -(scrollPositions[0] % listRowHeight);
                    }
                    break;
                case 12:
                    if (actionTable[layer] != null) {
                        stepScroll();
                        if (blinkAnimating) {
                            // The blink lasts 40 ticks and toggles at ticks 8, 16, 24 and 32. It
                            // then forces visibility on, so it never ends hidden.
                            if (++blinkTicks < 40) {
                                if (blinkTicks % 8 == 0) {
                                    blinkVisible = !blinkVisible;
                                }
                            } else {
                                blinkAnimating = false;
                                blinkTicks = 0;
                                blinkVisible = true;
                            }
                        }
                        rowOffset = scrollPositions[0] / listRowHeight << 1;
                        rowOffsetRemainder = -(scrollPositions[0] % listRowHeight);
                    }
                    break;
                case 13:
                    if (actionTable[layer] != null) {
                        stepScroll();
                        // One column per scroll unit, not doubled as rows are.
                        columnOffset = scrollPositions[0] / listRowHeight;
                        columnOffsetRemainder = -(scrollPositions[0] % listRowHeight);
                    }
                    break;
                case 15:
                    if (actionTable[layer] != null) {
                        stepScroll();
                        offsetX = scrollPositions[0] / listRowHeight << 1;
                        offsetXRemainder = -(scrollPositions[0] % listRowHeight);
                        // The stored items' icons, one a frame.
                        assignNextFreeSlot();
                    }
                    break;
                case 20: {
                    short[][] list = actionTable[layer];
                    if (list != null) {
                        for (int i = 0; i < list.length; i++) {
                            if (list[i][0] == 27 && list[i][7] < 0 && list[i][8] >= 0
                                    && GameState.featureEnabled && GameState.featureFlags[11] != 0) {
                                refreshCell(list[i]);
                            }
                        }
                        // A repaint is requested on every update while this layer exists, whether
                        // or not a cell was refreshed.
                        GLLib.requestRepaint();
                    }
                    break;
                }
                case 21: {
                    short[][] list = actionTable[layer];
                    if (list != null) {
                        for (int i = 0; i < list.length; i++) {
                            if (list[i][0] == 27 && list[i][7] < 0 && list[i][8] >= 0) {
                                refreshCell(list[i]);
                            }
                        }
                    }
                    break;
                }
                case 25: {
                    short[][] list = actionTable[layer];
                    if (list != null) {
                        for (int i = 0; i < list.length; i++) {
                            if (list[i][0] == 27 && list[i][7] < 0 && list[i][8] >= 0) {
                                refreshCell(list[i]);
                            }
                        }
                    }
                    break;
                }
                case 32:
                case 46:
                case 47: {
                    short[][] list = actionTable[layer];
                    if (list != null && GameState.hudVisible && !GameState.hudBusy) {
                        for (int i = 0; i < list.length; i++) {
                            if (list[i][0] == 28 && list[i][7] < 0 && list[i][8] >= 0
                                    && cells[list[i][5]][list[i][6]] != null) {
                                refreshCell(list[i]);
                            }
                        }
                    }
                    break;
                }
                case 38:
                    if (actionTable[layer] != null) {
                        stepScroll();
                        // Three per scroll unit: position 130 with unit 40 gives 9 and a remainder
                        // of -10.
                        tabOffset = scrollPositions[0] / listRowHeight * 3;
                        tabOffsetRemainder = -(scrollPositions[0] % listRowHeight);
                    }
                    break;
                case 42: {
                    short[][] list = actionTable[layer];
                    if (list != null && dragState == 0) {
                        // Requires the layer to hold at least 11 entries. While dragState is
                        // nonzero the wrapper is not moved. Otherwise page 2 places it at x offset
                        // -160.
                        short[] entry = list[10];
                        ScriptEntry wrapper = (ScriptEntry) findWrapper(entry);
                        int pageOffset = -pageIndex * 80;
                        if (wrapper == null) {
                            addScrollEntry(entry, 0, pageOffset, 0);
                        } else {
                            updateDragOffset(entry, pageOffset, 0);
                        }
                    }
                    break;
                }
                case 67: {
                    short[][] list = actionTable[layer];
                    if (list != null) {
                        for (int i = 0; i < list.length; i++) {
                            if (list[i][0] == 27 && list[i][7] < 0 && list[i][8] >= 0) {
                                refreshCell(list[i]);
                            }
                        }
                    }
                    break;
                }
                default:
                    break;
            }
        }
    }

    private static String buildDiscountText(int i) {
        String text = null;
        if (i < GameState.prices.length) {
            float base = GameState.getItemAmount(GameState.baseItemIndex);
            float diff = GameState.getItemAmount(i);
            int temp = GameState.prices[GameState.baseItemIndex];
            // Percent by which this offer's price exceeds the base item's price scaled to this
            // amount. Base 100 units at price 2 against 550 units at price 12 gives 12 / 11 * 100
            // - 100, about 9.09, shown as 9.
            float discount_float = GameState.prices[i] / (diff / base * temp) * 100F - 100F;
            GLLib.debugLog(new StringBuffer("+=========== :: discount_float ").append(discount_float).toString());

            int discount_int = (int) discount_float;
            // Rounds half up. Only positive results are shown, so how negatives round does not
            // matter.
            if (discount_float - discount_int >= 0.5F) {
                discount_int++;
            }
            // Results of zero or below, and indexes past the price table, return null and no text
            // is shown.
            if (discount_int > 0) {
                // Languages 11 and 17 place the sign differently, and 17 also formats the number.
                if (GameState.language == 11) {
                    text = new StringBuffer("+ %").append(discount_int).append(" ").append(GameState.getString(13491)).toString();
                } else if (GameState.language == 17) {
                    text = new StringBuffer("+%").append(GameState.formatNumber(discount_int)).append(" ").append(GameState.getString(13491)).toString();
                } else {
                    text = new StringBuffer("+").append(discount_int).append("% ").append(GameState.getString(13491)).toString();
                }
            }
        }
        return text;
    }

    public static void refreshLayer(int layer) {
        selectMenu(layer, 0);
    }

    /**
     * Touch handling for layer 63, active only while bonusActive; actionFired is reset first. With
     * hold set, a hit on a type 23 or 24 entry returns 1. A type 28 entry whose [16] is 6 queues
     * event 35 and returns 2. Without hold, a hit only ends the scan and 0 is returned. arg3 is
     * passed on as the touch mode.
     */
    public static int checkSpecialLayerTouch(int mode, int state, int lastKey, int arg3, boolean hold) {
        short object2D[][] = actionTable[63];

        if (object2D != null && bonusActive) {
            actionFired = false;
            scan:
            for (int i = object2D.length - 1; i >= 0; i--) {
                switch (object2D[i][0]) {
                    case 23:
                        if (checkTouch(63, 0, 0, object2D[i], arg3)) {
                            if (hold) {
                                return 1;
                            }
                            break scan;
                        }
                        break;

                    case 24:
                        if (touchObject(63, 0, 0, object2D[i], arg3)) {
                            if (!hold) {
                                break scan;
                            }
                            return 1;
                        }
                        break;

                    case 28:
                        if (object2D[i][16] == 6 && touchObjectAt(63, 0, 0, object2D[i], arg3, true)) {
                            if (hold) {
                                GameState.playSound(35, 1);
                                return 2;
                            }
                            break scan;
                        }
                        break;

                    default:
                        break;
                }
            }
        }

        return 0;
    }

    /**
     * Matches by array identity, not contents, so only the same entry array finds its wrapper. A
     * call with a non-null entry when no cache exists creates the cache and returns null.
     */
    private static Object findWrapper(short o[]) {
        Object obj = null;
        if (o == null) {
            return obj;
        }
        if (entryCache != null) {
            for (int i = 0; i < entryCache.size(); i++) {
                if (((ScriptEntry) entryCache.elementAt(i)).data == o) {
                    return entryCache.elementAt(i);
                }
            }

            return obj;
        } else {
            entryCache = new Vector();
            return obj;
        }
    }

    /**
     * Draws the info element chosen by obj[11] for the item in actionY. Any exception silently
     * ends drawing of this object.
     */
    private static void drawLayerObject(javax.microedition.lcdui.Graphics graphics, int x, int y, int off, short[] obj) {
        int type = 3;
        if (obj == null) {
            return;
        }
        try {
            switch (obj[11]) {
                default:
                    break;

                case 0:
                    int categoryId = CityBuildMap.getCategoryValue(actionY, GameState.dataColumnOffset + 10);
                    int hide = CityBuildMap.getCategoryValue(actionY, GameState.dataColumnOffset + 6);
                    if (hide == 0) {
                        drawLabel(graphics, x, y, off, obj, GLLib.getString(categoryId, GameState.language));
                    } else {
                        // The hidden variant is drawn from a copy with [8] set to 3, leaving the
                        // layout entry unchanged. drawState holds 15 values, so a longer entry
                        // throws and is swallowed by the catch.
                        GLLib.arraycopy(obj, 0, drawState, 0, obj.length);
                        drawState[8] = 3;
                        drawLabel(graphics, x, y, off, drawState, GLLib.getString(categoryId, GameState.language));
                    }
                    break;

                case 1:
                    switch (actionX) {
                        default:
                            drawLayoutRows(graphics, x, y, off, obj, actionX, actionY);
                            // A category flag of 1 draws a second set of rows of type 9 over the
                            // first.
                            if (CityBuildMap.getCategoryValue(actionY, GameState.dataColumnOffset + 6) == 1) {
                                drawLayoutRows(graphics, x, y, off, obj, 9, actionY);
                            }
                            break;

                        // Category value 9 chooses the row type: 5 gives 2, 6 keeps the default 3,
                        // and 4 or anything else gives 1.
                        case 7:
                            switch (CityBuildMap.getCategoryValue(actionY, 9)) {
                                case 4:
                                    type = 1;
                                    break;

                                case 5:
                                    type = 2;
                                    break;

                                case 6:
                                    break;

                                default:
                                    type = 1;
                                    break;
                            }
                            drawLayoutRows(graphics, x, y, off, obj, type, actionY);
                            if (CityBuildMap.getCategoryValue(actionY, GameState.dataColumnOffset + 6) == 1) {
                                drawLayoutRows(graphics, x, y, off, obj, 9, actionY);
                            }
                            break;
                    }
                    break;
            }
        } catch (Exception _ex) {
            // drawing errors are ignored
        }
    }



	
	
	private static int prevScrollState;
	





	private static void drawRows(Graphics g, int objX, int objY, int value, short[][] rows)
	{
		if (rows == null)
			return;

		for (int n = 0; n < rows.length; n++) {
			int type = rows[n][0];

			switch (type)
			{
			case 23:
				drawOutlineRect(g, objX, objY, value, rows[n]);
				break;
			case 24:
				// Rows that carry a slot number are drawn only while activeCount plus that slot
				// stays below the item count, so slots past the end of the list are skipped.
				if (activeCount
						+ rows[n][13] < GameState
						.getListSize(GameState.itemTable))
					drawTextItem(g, objX, objY, value + dragX,
							rows[n], null);
				break;
			case 28:
				switch (rows[n][7])
				{
				case 22:
					if (activeCount
							+ rows[n][16] < GameState
							.getListSize(GameState.itemTable))
						drawSpriteLabel(g, objX, objY, value
								+ dragX, rows[n]);
					// The clip returns to the whole screen once slot 3 has been drawn.
					if (rows[n][16] == 3)
					{
						GLLib.setClip(g, 0, 0, Screen.screenWidth,
								Screen.screenHeight);
					}
					break;
				}

				break;
			case 27:
				short[] row = rows[n];

				if (row == null)
					break;

				switch (row[5])
				{
				case 5:
					switch (row[7])
					{
					case 14:
						if (activeCount <= 0)
							drawValueAt(g, objX, objY, value, row, 13);
						else
							drawSpriteItem(g, objX, objY, value, row);
						break;
					case 16:
						if (activeCount + 3 < GameState
								.getListSize(GameState.itemTable))
							drawSpriteItem(g, objX, objY, value, row);
						else
							drawValueAt(g, objX, objY, value, row, 15);
						break;
					case 5:
						if (activeCount
								+ row[16] < GameState
								.getListSize(GameState.itemTable))
							drawSpriteItem(g, objX, objY, value
									+ dragX, row);
						break;
					case 11:
					case 12:
						if (activeCount
								+ row[16] < GameState
								.getListSize(GameState.itemTable))
							drawSpriteItem(g, objX, objY, value
									+ dragX, row);
						break;
					default:
						drawSpriteItem(g, objX, objY, value, row);
						break;
					}
					break;
				case 6:
				{
					int i = activeCount
							+ row[16];
					if (i < GameState.getListSize(GameState.itemTable))
						drawValueAt(g, objX, objY, value
								+ dragX, row,
								GameState.itemTable[i][0]);
					break;
				}
				case 21:
				case 22:
				case 23:
				case 24:
				case 25:
				case 26:
				case 27:
				case 28:
				case 29:
				case 30:
				case 31:
				case 32:
				case 33:
				case 34:
				case 35:
				{
					int i = activeCount
							+ row[16];
					if (i < GameState.getListSize(GameState.itemTable))
						drawSpriteFrame(g, objX, objY, value
								+ dragX, row, 21
								+ GameState.itemTable[i][1],
								GameState.itemTable[i][2], -1);
					break;
				}
				case 38:
					switch (row[7])
					{
					case 56:
						// The list clip is set before slot 0 is drawn. Later rows rely on it being
						// restored to full screen afterwards.
						if (row[16] == 0)
							GLLib.setClip(g,
									LayoutCoordinates.buttonX,
									LayoutCoordinates.buttonY, 465,
									330);

						if (activeCount
								+ row[16] < GameState
								.getListSize(GameState.itemTable))
							drawSpriteItem(g, objX, objY, value
									+ dragX, row);
						break;
					default:
						drawSpriteItem(g, objX, objY,
							value, row);
						break;
					}
					break;
				default:
					drawSpriteItem(g, objX, objY,
							value, row);
					break;
				}
				break;
			}
		}
	}

	private static boolean activateRows(int x, int y, int colorIndex, short[][] rows, int eventType, boolean acted)
	{
		byte found = 0;
		short[] rTmp;
		if (rows == null)
			found = 0;
		else if (menuActive) {
			resolveModeChoice(36, y, colorIndex, eventType, acted);
			found = 1;
		} else {
			// On screens up to 1024 wide, drag scrolling runs before the hit tests. A release that
			// ended a drag consumes the event, and event 2 is ignored while a drag is active.
			if (Screen.screenWidth <= 1024) {
				boolean bool = updateScrollState(eventType);
				switch (eventType) {
				case 0:
					if (bool) {
						return true;
					}
					break;
				case 2:
					if (scrollMotion != 0)
						return false;
					break;
				}
			}
			// Rows are tested last to first, so a row drawn later by drawRows, and therefore on
			// top, gets the touch first.
			for (int n = rows.length - 1; n >= 0; n--)
			switch (rows[n][0])
			{
			case 23:
				if (checkTouch(x, y, colorIndex, rows[n], eventType))
					return true;
				break;
			case 24:
				if (touchObject(x, y, colorIndex, rows[n], eventType))
					return true;
				break;
			case 27:
				rTmp = rows[n];

				// Screens wider than 1024 use 16 as the listVisibleCount threshold, which decides what
				// touchObjectAt gets on move events.
				if (Screen.screenWidth > 1024)
					listVisibleCount = 16;
				boolean bool;
				if (rTmp == null)
					bool = false;
				else if (rTmp[5] == 5)
				{
					switch (rTmp[7])
					{
					case 2:
						int num = offsetX
								+ rTmp[16];
						if (num >= GameState.totalItems)
							bool = false;
						else if (GameState.getStatus(num) <= 0)
							bool = false;
						else {
							if (eventType == 3)
								if (listItemCount > listVisibleCount) {
									if (!touchObjectAt(
											x, offsetXRemainder
											+ y, colorIndex, rTmp,
											eventType, false))
									{
										bool = false;
										break;
									}
								} else {
									if (!touchObjectAt(
											x, offsetXRemainder
											+ y, colorIndex, rTmp,
											eventType, true))
									{
										bool = false;
										break;
									}
								}
							else if (!touchObjectAt(
									x, offsetXRemainder
									+ y, colorIndex, rTmp,
									eventType, true)) {
								bool = false;
								break;
							}
							// When acted is false, the hit is reported but no action or sound
							// happens.
							if (!acted) {
								bool = true;
								break;
							}

							// mapIndex stores the absolute item index, that is the scroll offset
							// plus the slot number in row[16].
							mapIndex = num;

							GameState.openScreen(26);
							if (DeviceFlags.highDetail)
								GameState.playSound(23, 1);
							bool = true;
						}
						break;
					case 9:
						if (!touchObjectAt(x, y, colorIndex, rTmp,
								eventType, true))
						{
							bool = false;
							break;
						}

						if (!acted) {
							bool = true;
							break;
						}

						// When the list is empty, a message is shown instead of opening the
						// scroller, and the scroll offset restarts at 0.
						if (GameState
								.getListSize(GameState.itemTable) > 0) {
							offsetX = 0;
							initScroller(LayoutCoordinates.buttonX, LayoutCoordinates.buttonY, 465, 330, 0, 1,
									GameState.getListSize(GameState.itemTable), 1, 3, 110);
							GameState.openScreen(14);
							GameState.playSound(35,
									1);
						} else {
							showStringById(1, 10246,
									true, true);
						}
						bool = true;
						break;
					case 10:
						if (!touchObjectAt(x, y, colorIndex, rTmp,
								eventType, true))
						{
							bool = false;
							break;
						}

						if (!acted) {
							bool = true;
							break;
						}

						if (GameState.gold > 0) {
							offsetX = 0;
							initScroller(LayoutCoordinates.panelX, LayoutCoordinates.panelY, 640, 280, 1,
									1, 60, 2, 10, 128);
							GameState.openScreen(12);
							GameState.playSound(35,
									1);
						} else {
							showStringById(1, 10245,
									true, true);
						}
						bool = true;
						break;
					default:
						if (touchObjectAt(x, y, colorIndex, rTmp,
								eventType, true)) {
							if (!acted) {
								bool = true;
								break;
							}
							bool = true;
						} else
						{
							bool = false;
						}
					}
				} else
					if (38 == rTmp[5])
						{
						switch (rTmp[7])
						{
						case 7:
							if (!touchObjectAt(x, y, colorIndex, rTmp, eventType, true)) {
								bool = false;
								break;
							}

							if (!acted) {
								bool = true;
								break;
							}

							GameState.setScene(GameState.returnScene);
							GameState.setState(25, true);
							GameState.playSound(16, 1);
							bool = true;
							break;
						case 10:
						// The arrow buttons respond only while no drag is active. At either end of
						// the range they fall back to processSlot instead of scrolling.
						if (scrollMotion == 0) {
							if (offsetX <= 0) {
								if (!processSlot(x, y, colorIndex, rTmp, eventType, true, false)) {
									bool = false;
									break;
								}

								if (acted) {
									GameState.playSound(24, 1);
								}

								bool = true;
								break;
							}

							if (!touchObjectAt(x, y, colorIndex, rTmp, eventType, true)) {
								bool = false;
								break;
							}

							if (!acted) {
								bool = true;
								break;
							}
							scrollBy(-listRowHeight);
							GameState.playSound(23, 1);
							bool = true;
							break;
						}
						bool = false;
						break;
						case 11:
						if (scrollMotion == 0) {
							if (offsetX + 10 >= 16) {
								if (!processSlot(x, y, colorIndex, rTmp, eventType, true, false)) {
									bool = false;
									break;
								}

								if (acted) {
									GameState.playSound(24, 1);
								}

								bool = true;
								break;
							}

							if (!touchObjectAt(x, y, colorIndex, rTmp, eventType, true)) {
								bool = false;
								break;
							}

							if (!acted) {
								bool = true;
								break;
							}
							scrollBy(listRowHeight);
							GameState.playSound(23, 1);
							bool = true;
							break;
						}
						bool = false;
						break;
						default:
							if (touchObjectAt(x, y, colorIndex, rTmp,
									eventType, true)) {
								if (!acted) {
									bool = true;
									break;
								}
								bool = true;
							} else
							{
								bool = false;
							}
							break;
						}
					} else
						bool = false;
				if (bool)
					return true;
				break;
			}
		}
		return found != 0;
	}

	/**
	 * The id must be listed, because -1 from itemIndex would index outside dirtyFlags.
	 */
	private static boolean isUnlocked(int paramInt)
	{
		return dirtyFlags[itemIndex(paramInt)];
	}

	private static String formatDuration(int paramInt)
	{
		StringBuffer localStringBuffer = new StringBuffer();
		// This keeps only the largest whole unit and drops the rest. For example, 7199 becomes 1
		// with text 8203, and 59 stays 59 with text 8201.
		paramInt /= GameState.getSpeedFactor();
		if (paramInt >= 86400)
		{
			paramInt /= 86400;
			localStringBuffer.append(paramInt + " "
					+ GameState.getString(8204));
		} else if (paramInt >= 3600)
		{
			paramInt /= 3600;
			localStringBuffer.append(paramInt + " "
					+ GameState.getString(8203));
		} else if (paramInt >= 60)
		{
			paramInt /= 60;
			localStringBuffer.append(paramInt + " "
					+ GameState.getString(8202));
		} else
			localStringBuffer.append(paramInt + " "
					+ GameState.getString(8201));
		return localStringBuffer.toString();
	}

	private static String formatClock(int paramInt)
	{
		StringBuffer localStringBuffer = new StringBuffer();

		// Hours are not wrapped, so 3725 gives the parts 1, 2 and 5, and 100 hours prints as 100.
		localStringBuffer.append(GameState.padNumber(paramInt / 3600, 2) + ":");

		paramInt %= 3600;
		localStringBuffer.append(GameState.padNumber(paramInt / 60, 2) + ":");

		localStringBuffer.append(GameState.padNumber(paramInt % 60, 2));
		return localStringBuffer.toString();
	}

	private static int indexOfGroup(int paramInt)
	{
		int i = paramInt / 100;
		int j;
		for (j = 0; j < groupIds.length; j++)
			if (i == groupIds[j])
				return j;
		return -1;
	}

	/**
	 * An id's group is id / 100, so 305 falls in group 3. The result is the group's offset plus
	 * the id's position in that group, or -1 if the id is not listed.
	 */
	public static int itemIndex(int paramInt) {
		int j = paramInt / 100;

		for (int i = 0; i < groupIds.length; i++) {
			if (j == groupIds[i]) {
				for (int k = 0; k < groupSizes[i]; k++)
					if (paramInt == itemIds[i][k])
						return groupOffsets[i] + k;
			}
		}
		return -1;
	}

	public static String getItemName(int paramInt)
	{
		return getItemName(paramInt, true);
	}

	/**
	 * The offset is clamped to the range 0 to scrollPositions[1].
	 */
	private static void scrollBy(int paramInt) {
		scrollPositions[0] = GLLib
				.min(GLLib.max(0, scrollPositions[0] + paramInt), scrollPositions[1]);
	}

	private static boolean updateScrollState(int action) {
		boolean bool = false;

		switch (action)
		{
		case 3:
			if (scrollMotion != 0) {
				scrollMotion = 2;
				int i;
				if (listMode == 0) {
					i = GLLib.pointerPrevY - GLLib.pointerY;
				}
				else {
					i = GLLib.pointerPrevX - GLLib.pointerX;
				}
				int j = scrollPositions[0];
				// The step unit is listRowHeight / 64 and is raised to at least 1, so the rounding
				// below never divides by zero.
				int k = listRowHeight >> 6;
				if (k == 0) {
					k = 1;
				}
				// round the drag away from zero to a multiple of k
				int step = i;
				if (i > 0) {
					// Java division truncates toward zero, so with k = 2 a drag of 5 becomes 2 *
					// ((5 + 1) / 2) = 6 and a drag of -5 becomes 2 * ((-5 - 1) / 2) = -6.
					step = k * ((i + k - 1) / k);
				} else if (i < 0) {
					step = k * ((i - k + 1) / k);
				}
				// The offset always stays within 0 to scrollPositions[1], whatever the drag size.
				scrollPositions[0] = GLLib.min(GLLib.max(0, step + scrollPositions[0]), scrollPositions[1]);
				int l = dragAccum;
				// dragAccum adds up the absolute drag distance of the whole gesture. On release,
				// 15 or more counts as a scroll rather than a tap.
				dragAccum = (GLLib.abs(i) + l);
				// rewardGrid keeps the last two pointer positions, with [0] older and [1] newer. A
				// negative x means the slot is unset.
				if (rewardGrid[0][0] < 0) {
					setPair(rewardGrid[0], GLLib.pointerX, GLLib.pointerY);
				} else {
					if (rewardGrid[1][0] >= 0) {
						setPair(rewardGrid[0], rewardGrid[1][0], rewardGrid[1][1]);
					}
					setPair(rewardGrid[1], GLLib.pointerX, GLLib.pointerY);
				}
				// A move returns true only when the offset actually changed.
				if (j != scrollPositions[0]) {
					bool = true;
				}
			}
			break;
		case 0:
			if (GameState.gameMode == 0) {
				if ((scrollMotion != 0) && (scrollMotion != 1)) {
					int i;
					if (listMode == 0) {
						// The release delta is measured from the older recorded point, or from the
						// previous pointer position when no point was recorded.
						i = (rewardGrid[0][1] >= 0 ? rewardGrid[0][1] : GLLib.pointerPrevY) - GLLib.pointerY;
					} else {
						GLLib.debugLog("move_point[0][0] = " + rewardGrid[0][0] + " ,c" + GLLib.pointerX + " ,p" + GLLib.pointerPrevX);
						i = (rewardGrid[0][0] >= 0 ? rewardGrid[0][0] : GLLib.pointerPrevX) - GLLib.pointerX;
					}
					releaseScroll(i);

					if (dragAccum >= 15) {
						bool = true;
					}
				} else {
					// A tap that interrupted a settle (state 3) or fling (state 4) resumes it with
					// no extra movement.
					if ((prevScrollState == 4) || (prevScrollState == 3)) {
						scrollMotion = prevScrollState;
						prevScrollState = 0;

						releaseScroll(0);
					} else {
						scrollMotion = 0;
					}
				}
			} else {
				bool = dragAccum >= 15;

				dragAccum = 0;
			}
			break;
		case 1:
			bool = GLLib.isPointerInRect(lastCounts[0],
					lastCounts[1], lastCounts[2],
					lastCounts[3]);
			// A press starts a drag (state 1) only inside the rectangle in lastCounts and only
			// while idle. It clears both recorded points and the drag total.
			if ((bool) && (scrollMotion == 0) && (listItemCount > listVisibleCount))
			{
				if ((scrollMotion == 4) || (scrollMotion == 3)) {
					prevScrollState = scrollMotion;
				}

				scrollMotion = 1;
				listScroll = 0;
				for (int j = 0; j < 2; j++) {
					setPair(rewardGrid[j], -1, -1);
				}
				dragAccum = 0;
			}
			break;
		}

		return bool;
	}

	private static void releaseScroll(int k)
	{
		if (listStep == 0)
		{
			GLLib.debugLog("action type is release action scroll");
			scrollMotion = 4;
			// The fling amount is limited to the range -200 to 200.
			listScroll = GLLib.min(GLLib.max(-200, k), 200);
		} else
		{
			GLLib.debugLog("action type is NOT release action scroll, param = " + k);

			scrollMotion = 3;
			// This snaps to a whole listRowHeight, rounding forward when k >= 0. For example, offset
			// 300 with step 128 gives 256, plus 128 for the remainder, so 384, which is then
			// clamped to the maximum. listRowHeight must be non-zero here.
			listScroll = (scrollPositions[0] / listRowHeight * listRowHeight);
			if ((k >= 0) && (scrollPositions[0] % listRowHeight != 0)) {
				listScroll += listRowHeight;
			}
			listScroll = GLLib.min(GLLib.max(0, listScroll), scrollPositions[1]);
		}
	}

	/**
	 * Each flag is stored as one byte, 1 or 0, under "shopsave" followed by the slot number.
	 */
	public static void saveUnlocks(int slotId)
	{
		saveBuffer = new byte[gridSize];
		int i = 0;
		for (int j = 0; j < gridSize; j++) {
			i = GLLib.writeByte(saveBuffer, i, (byte) (dirtyFlags[j] ? 1 : 0));
		}
		GameState.saveRecord(new StringBuffer("shopsave").append(slotId).toString(), saveBuffer);
		saveBuffer = null;
	}

	public static void loadUnlocks(int slotId)
	{
		// A missing record falls back to refreshUnlocks. The stored data must hold at least
		// gridSize bytes, and any byte other than 1 reads as false.
		if ((saveBuffer = GameState.loadRecord(new StringBuffer("shopsave").append(slotId).toString())) != null) {
			int i = 0;
			for (int j = 0; j < gridSize; j++)
			{
				dirtyFlags[j] = (GLLib.readByte(saveBuffer, i) == 1);
				i++;
			}
			saveBuffer = null;
		} else {
			refreshUnlocks();
		}
	}

	private static boolean isTabAt(int y)
	{
		for (int tab = 1; tab < 6; tab++) {
			// A tabOverride of -1 means the current tab is used. For tab 3 the accepted range of y
			// is 68 to 121.
			if (tab == (GameState.tabOverride != -1 ? GameState.tabOverride : GameState.currentTab)
					&& y >= tab * 18 + 14 && y <= 121) {
				return true;
			}
		}
		return false;
	}

	private static int toLocalX(int paramInt)
	{
		// This maps screen x into the centred 800-wide layout. A 1024-wide screen subtracts 112.
		return paramInt - (ScreenMetrics.screenWidth - 800) / 2;
	}

	private static int toLocalY(int paramInt) {
		return paramInt - (ScreenMetrics.screenHeight - 480) / 2;
	}

	public static boolean handleMenuKey(int paramInt)
	{
		if ((!menuActive)
		|| (dialogType == 0) || ((dialogType == 1) && (paramInt != 2)) || ((dialogType == 2) && (paramInt != 3) && (paramInt != 4)) || (actionTable[36] == null))
		{
			return false;
		}
		short[][] rows = actionTable[36];
		for (int j = 0; j < rows.length; j++) {
			if (rows[j][0] != 28) {
				continue;
			}
			switch (rows[j][7])
			{
			case 2:
				if (paramInt == 3)
				{
					SpriteFrame frames = cells[rows[j][5]][0].getFrameSource();
					int w = frames.getFrameWidth(rows[j][7]);
					int h = frames.getFrameHeight(rows[j][7]);

					// The cursor moves to the button's centre. A 100 by 40 frame at (200, 300)
					// gives (250, 320).
					GameState.setCursorPos(w / 2 + rows[j][1], rows[j][2] + h / 2);

					return true;
				}
				break;
			case 3:
				if (paramInt == 4)
				{
					SpriteFrame frames = cells[rows[j][5]][0].getFrameSource();
					int w = frames.getFrameWidth(rows[j][7]);
					int h = frames.getFrameHeight(rows[j][7]);

					GameState.setCursorPos(w / 2 + rows[j][1], rows[j][2] + h / 2);

					return true;
				}
				break;
			case 4:
				if (paramInt == 2)
				{
					SpriteFrame frames = cells[rows[j][5]][0].getFrameSource();
					int w = frames.getFrameWidth(rows[j][7]);
					int h = frames.getFrameHeight(rows[j][7]);

					GameState.setCursorPos(w / 2 + rows[j][1], rows[j][2] + h / 2);

					return true;
				}
				break;
			}
		}
		return false;
	}

	public static int remapForWideScreen(int paramInt) {
		switch (paramInt)
		{
		case 1:
			if (Screen.screenWidth > 1024) {
				paramInt = 53;
			}
			break;
		case 10:
			if (Screen.screenWidth > 1024) {
				paramInt = 59;
			}
			break;
		case 2:
			if (Screen.screenWidth > 1024) {
				paramInt = 56;
			}
			break;
		case 6:
			if (Screen.screenWidth > 1024) {
				paramInt = 58;
			}
			break;
		case 7:
			if (Screen.screenWidth > 1024) {
				paramInt = 55;
			}
			break;
		case 49:
			// Id 49 also remaps at exactly 1024, while the others need more than 1024.
			if (Screen.screenWidth >= 1024) {
				paramInt = 52;
			}
			break;
		}

		return paramInt;
	}

	/**
	 * Returns 0 for a null row or an empty cache, and the first call creates the cache. Rows are
	 * matched by reference, not by contents.
	 */
	private static int getCachedValue(short[] paramArrayOfShort) {
		if (paramArrayOfShort == null) {
			return 0;
		}
		if (entryCache == null) {
			entryCache = new Vector();
			return 0;
		}
		int i = entryCache.size();
		if (i == 0) {
			return 0;
		}
		for (int j = 0; j < i; j++) {
			ScriptEntry localScriptEntry = (ScriptEntry) entryCache.elementAt(j);
			if (localScriptEntry.data == paramArrayOfShort) {
				return localScriptEntry.offset;
			}
		}
		return 0;
	}

	private static void drawInfoRow(Graphics paramad, int paramInt1, int paramInt2, int paramInt3, short[] paramArrayOfShort) {
		if (paramArrayOfShort == null)
			return;
		int i;
		switch (paramArrayOfShort[11])
		{
		case 0:
			i = offsetX + paramArrayOfShort[13];
			if (i >= GameState.totalItems)
				break;
			if (GameState.getStatus(i) <= 0)
			{
				String str = formatClock(GameState.getTimeLeft(i));

				drawLabel(paramad, paramInt1, paramInt2 + offsetXRemainder, paramInt3, paramArrayOfShort, str);
			}
			break;
		case 1:
			i = offsetX + paramArrayOfShort[13];
			if (i >= GameState.totalItems) break;
			drawLabel(paramad, paramInt1, paramInt2 + offsetXRemainder, paramInt3, paramArrayOfShort, GameState.padNumber(GameState.getPrice(i), 3));
			break;
		case 2:
			i = offsetX + paramArrayOfShort[13];
			if (i >= GameState.totalItems)
			{
				// For an index at or past the item total, 6 is subtracted and (i + 1) * 5 is
				// shown, so i = 7 displays 10.
				i -= 6;

				String str = GLLib.replaceParam(GameState.getString(10257), String.valueOf((i + 1) * 5));

				drawLabel(paramad, paramInt1, paramInt2 + offsetXRemainder, paramInt3, paramArrayOfShort, str);
			}
			if (paramArrayOfShort[13] == 11)
				GLLib.setClip(paramad, 0, 0, Screen.screenWidth, Screen.screenHeight);
			break;
		default:
			break;
		}
	}

	/**
	 * While nonzero, the quest panel ignores its scroll arrows, and in orientation 2 the whole
	 * panel ignores touches.
	 */
    public static int scrollMotion;
    private static boolean selectionEnabled = true;
    private static int listOffset = 0;
    private static int listScrollX = 0;
    static boolean hasSelection = false;
    private static int selectedIndex = -1;
    private static int gridOffset = 0;
    private static int gridScrollX = 0;
    private static int remainingPicks = 0;
    /**
     * Sized to match the 16-slot limit used by the grid arrows in checkEntries.
     */
    private static boolean[] pickedSlots = new boolean[16];
    private static boolean showPickLimit = false;
    private static int pickLimitTimer = 0;
    private static int lastTouchPos;

    /**
     * Draws the item list. Each row element carries its row number in [13] or [16], and the item
     * shown is listOffset plus that row. Only row content is shifted by listScrollX; the fixed
     * chrome is not.
     */
    private static void drawItemList(Graphics graphics, int layer, int x, int y, short[][] elements) {
        if (elements != null) {
            for (int index = 0; index < elements.length; index++) {
                switch (elements[index][0]) {
                    case 23:
                        drawOutlineRect(graphics, layer, x, y, elements[index]);
                        break;

                    case 24: {
                        // Plain labels keep their own text; the others show the name of a listed item
                        if (elements[index][11] < 9216) {
                            drawTextItem(graphics, layer, x, y, elements[index], null);
                            break;
                        }
                        // Row 3 with scrollOffset 5 shows item 8. Rows past dragY or holding
                        // -1 draw nothing.
                        int itemIndex = scrollOffset + elements[index][13];
                        if (dragPath[itemIndex] != -1 && itemIndex < dragY) {
                            String text = getItemName(dragPath[itemIndex], true);
                            drawTextItem(graphics, layer, x + listScrollX, y, elements[index], text);
                        }
                        break;
                    }

                    case 27: {
                        short[] element = elements[index];
                        if (element != null) {
                            switch (element[5]) {
                                case 4:
                                    switch (element[7]) {
                                        case 2:
                                            // The selection marker appears only on the row whose
                                            // absolute index equals currentLevel.
                                            if (scrollOffset + element[16] == currentLevel) {
                                                drawSpriteItem(graphics, layer, listScrollX + x, y, element);
                                            }
                                            break;

                                        case 3: {
                                            int itemIndex = scrollOffset + element[16];
                                            // Non-selected rows get this marker when the building
                                            // type is non-zero or category value 33 is set. The
                                            // one exception is building type 4 with item 300.
                                            if (itemIndex < dragY && itemIndex != currentLevel
                                                    && dragPath[itemIndex] != -1) {
                                                int building = indexOfGroup(dragPath[itemIndex]);
                                                if ((building != 0 || CityBuildMap.getCategoryValue(dragPath[itemIndex], 33) != 0)
                                                        && (building != 4 || dragPath[itemIndex] != 300)) {
                                                    drawSpriteItem(graphics, layer, listScrollX + x, y, element);
                                                }
                                            }
                                            break;
                                        }

                                        case 21: {
                                            int itemIndex = scrollOffset + element[16];
                                            if (itemIndex == currentLevel && dragPath[itemIndex] != -1
                                                    && itemIndex < dragY) {
                                                int building = indexOfGroup(dragPath[itemIndex]);
                                                // Only the selected row draws frames, and never for
                                                // building types 0 or 4.
                                                if (building != 0 && building != 4) {
                                                    drawFrames(graphics, layer, x, y, element, building, dragPath[itemIndex]);
                                                }
                                            }
                                            break;
                                        }

                                        case 29:
                                            // The row-0 element sets the clip to the 640x474 info
                                            // area, so the rows after it in the array are clipped
                                            // to that area. Element order in the array therefore
                                            // matters.
                                            if (element[16] == 0) {
                                                GLLib.setClip(graphics, LayoutCoordinates.infoClipX, LayoutCoordinates.infoClipY, 640, 474);
                                            }
                                            drawSpriteItem(graphics, layer, listScrollX + x, y, element);
                                            break;

                                        case 40: {
                                            int itemIndex = scrollOffset + element[16];
                                            if (dragPath[itemIndex] != -1 && itemIndex < dragY) {
                                                // Frame index is the building icon plus 53, so icon
                                                // 2 draws frame 55. Empty or out-of-range rows fall
                                                // back to the plain marker.
                                                int buildingIdx = itemIndex(dragPath[itemIndex]) + 53;
                                                drawSpriteFrame(graphics, layer, x + listScrollX, y, element, buildingIdx, 0, -1);
                                            } else {
                                                drawSpriteItem(graphics, layer, listScrollX + x, y, element);
                                            }
                                            break;
                                        }

                                        default:
                                            drawSpriteItem(graphics, layer, x, y, element);
                                            break;
                                    }
                                    break;

                                case 38:
                                    switch (element[7]) {
                                        case 10:
                                            // Frame 8 marks the up arrow as active only when there
                                            // are rows above.
                                            if (scrollOffset > 0) {
                                                drawValueAt(graphics, layer, x, y, element, 8);
                                            } else {
                                                drawSpriteItem(graphics, layer, x, y, element);
                                            }
                                            break;

                                        case 11:
                                            // Eight rows are visible. With 10 items and scrollOffset
                                            // 2, 2 + 8 is not below 10, so the down arrow shows as
                                            // inactive.
                                            if (scrollOffset + 8 < dragY) {
                                                drawValueAt(graphics, layer, x, y, element, 9);
                                            } else {
                                                drawSpriteItem(graphics, layer, x, y, element);
                                            }
                                            break;

                                        default:
                                            drawSpriteItem(graphics, layer, x, y, element);
                                            break;
                                    }
                                    break;

                                default:
                                    drawSpriteItem(graphics, layer, x, y, element);
                                    break;
                            }
                        }
                        // The element with sub-type 3 and row 9 restores the full-screen clip set
                        // up by row 0. Nothing drawn after it is clipped to the info area.
                        if (elements[index][7] == 3 && elements[index][16] == 9) {
                            GLLib.setClip(graphics, 0, 0, Screen.screenWidth, Screen.screenHeight);
                        }
                        break;
                    }

                    default:
                        break;
                }
            }
        }
    }

    /**
     * Touch handler for the list panel. When apply is false it only reports whether something
     * would take the event, with no side effects, sounds or selection changes.
     */
    private static boolean touchScrollList(int layer, int x, int y, short[][] elements, int event, boolean apply) {
        if (elements == null) {
            return false;
        }
        // The scroll state is updated before any hit test, so a touch that scrolls is never also
        // taken as a tap.
        boolean scrolled = updateScrollState(event);
        switch (event) {
            case 0:
                if (scrolled) {
                    return true;
                }
                break;

            case 2:
                // While the list is still moving, event 2 is not routed to any element.
                if (scrollMotion != 0) {
                    return false;
                }
                break;

            default:
                break;
        }
        // Walks back to front, so the element drawn last, which sits on top, gets the touch first.
        for (int index = elements.length - 1; index >= 0; index--) {
            switch (elements[index][0]) {
                case 23:
                    if (checkTouch(layer, x, y, elements[index], event)) {
                        return true;
                    }
                    break;

                case 24:
                    if (touchObject(layer, x, y, elements[index], event)) {
                        return true;
                    }
                    break;

                case 27: {
                    short[] element = elements[index];
                    boolean handled = false;
                    if (element != null) {
                        if (element[5] == 5) {
                            switch (element[7]) {
                                case 12:
                                    // Only the first 60 grid entries respond. Once a drag exceeds
                                    // listVisibleCount, the hit test is made with the last flag
                                    // false.
                                    if (gridOffset + element[16] < 60 && (event == 3 && listItemCount > listVisibleCount
                                            ? touchObjectAt(layer, x + gridScrollX, y, element, event, false)
                                            : touchObjectAt(layer, x + gridScrollX, y, element, event, true))) {
                                        if (apply) {
                                            resetSelection();
                                            GameState.playSound(23, 1);
                                        }
                                        handled = true;
                                    }
                                    break;

                                default:
                                    handled = touchObjectAt(layer, x, y, element, event, true);
                                    break;
                            }
                        } else if (element[5] == 38) {
                            switch (element[7]) {
                                case 7:
                                    if (touchObjectAt(layer, x, y, element, event, true)) {
                                        if (apply) {
                                            savePosition(false);
                                            GameState.playSound(16, 1);
                                        }
                                        handled = true;
                                    }
                                    break;

                                case 10:
                                    // Arrows ignore touches while the list is moving. At the top
                                    // limit, the disabled path plays sound 24 instead of
                                    // scrolling.
                                    if (scrollMotion == 0) {
                                        if (gridOffset > 0) {
                                            if (touchObjectAt(layer, x, y, element, event, true)) {
                                                if (apply) {
                                                    scrollBy(-listRowHeight);
                                                    GameState.playSound(23, 1);
                                                }
                                                handled = true;
                                            }
                                        } else if (processSlot(layer, x, y, element, event, true, false)) {
                                            if (apply) {
                                                GameState.playSound(24, 1);
                                            }
                                            handled = true;
                                        }
                                    }
                                    break;

                                case 11:
                                    if (scrollMotion == 0) {
                                        // Down is allowed while a further 10 entries fit below 60.
                                        // For example, gridOffset 50 disables it.
                                        if (gridOffset + 10 < 60) {
                                            if (touchObjectAt(layer, x, y, element, event, true)) {
                                                if (apply) {
                                                    scrollBy(listRowHeight);
                                                    GameState.playSound(23, 1);
                                                }
                                                handled = true;
                                            }
                                        } else if (processSlot(layer, x, y, element, event, true, false)) {
                                            if (apply) {
                                                GameState.playSound(24, 1);
                                            }
                                            handled = true;
                                        }
                                    }
                                    break;

                                default:
                                    handled = touchObjectAt(layer, x, y, element, event, true);
                                    break;
                            }
                        }
                    }
                    if (handled) {
                        return true;
                    }
                    break;
                }

                case 28:
                    if (elements[index][7] == 21) {
                        int itemIndex = gridOffset + elements[index][16];
                        // Outside a long drag, only entries from gridOffset to gridOffset+9
                        // respond. With gridOffset 20, entry 32 is ignored.
                        if (itemIndex < 60 && (event == 3 && listItemCount > listVisibleCount
                                ? touchObjectAt(layer, x + gridScrollX, y, elements[index], event, false)
                                : itemIndex >= gridOffset + 10 ? false
                                        : touchObjectAt(layer, x + gridScrollX, y, elements[index], event, true))) {
                            if (!apply) {
                                return true;
                            }
                            resetSelection();
                            GameState.playSound(23, 1);
                            return true;
                        }
                    }
                    break;

                default:
                    break;
            }
        }
        return false;
    }

    /**
     * Opens the panel on the category whose id is categoryId, optionally scrolled to and selecting
     * itemId. An unknown or negative categoryId keeps the group shown last.
     */
    public static void enterStage(int categoryId, int itemId, boolean flag) {
        // Unlocks are refreshed first so the counts used by initScroller are current.
        updateUnlocks();
        cursorPos[0] = 0;
        cursorPos[1] = 0;
        if (categoryId >= 0) {
            for (int j = 0; j < groupIds.length; j++) {
                if (categoryId == groupIds[j]) {
                    currentMenu = j;
                    break;
                }
            }
        }
        // The list always starts at the top; the item search below may scroll it.
        listOffset = 0;
        if (Screen.screenWidth > 1024) {
            initScroller(LayoutCoordinates.largeListX, LayoutCoordinates.largeListY, 960, 550, 1, 1,
                    groupSizes[currentMenu], 2, 12, 160);
        } else {
            initScroller(LayoutCoordinates.listX, LayoutCoordinates.listY, 640, 275, 1, 1,
                    groupSizes[currentMenu], 1, 4, 160);
        }
        actionY = -1;
        if (itemId >= 0) {
            // If itemId is not in the category, nothing is selected and the list stays at the top.
            for (int k = 0; k < groupSizes[currentMenu]; k++) {
                if (itemIds[currentMenu][k] == itemId) {
                    // The large layout shows two items per row
                    if (Screen.screenWidth > 1024) {
                        // Item 5 sits on row 2, so the list scrolls by 2 steps. The small layout
                        // scrolls 5 steps.
                        scrollBy(k / 2 * listRowHeight);
                    } else {
                        scrollBy(listRowHeight * k);
                    }
                    // listOffset is recomputed from the scroller position, so any clamping done by
                    // scrollBy is respected.
                    listOffset = scrollPositions[0] / listRowHeight;
                    hasSelection = true;
                    selectionEnabled = true;
                    selectedIndex = k;
                    selectedCategory = currentMenu;
                    GameState.showSelectionHint = false;
                    break;
                }
            }
        }
        // Any pending placement (uiState 2) or move (uiState 1) on the city map is cancelled
        // before the state switch.
        if (GameState.getMap().uiState == 2) {
            GameState.exitEditMode();
            GameState.getMap().abandonPlacement();
        } else if (GameState.getMap().uiState == 1) {
            GameState.exitEditMode();
            GameState.getMap().cancelMove();
        }
        GameState.getMap().pathStartIndex = -1;
        GameState.setState(8, flag);
        // Reset to a value far outside the screen.
        lastTouchPos = -10000;
    }

    /**
     * Draws one element of the slot grid. Grid content is shifted by gridScrollX, and slot numbers
     * are gridOffset plus the element's row in [16].
     */
    private static void drawEntry(Graphics graphics, int layer, int x, int y, short[] entry) {
        if (entry != null) {
            switch (entry[5]) {
                case 5:
                    switch (entry[7]) {
                        case 1:
                            // The row-0 element sets the detail-area clip, with its size chosen by
                            // screen width.
                            if (entry[16] == 0) {
                                if (Screen.screenWidth > 1024) {
                                    GLLib.setClip(graphics, LayoutCoordinates.largeDetailClipX, LayoutCoordinates.largeDetailClipY, 774, 280);
                                } else {
                                    GLLib.setClip(graphics, LayoutCoordinates.detailClipX, LayoutCoordinates.detailClipY, 640, 280);
                                }
                            }
                            drawSpriteItem(graphics, layer, gridScrollX + x, y, entry);
                            break;

                        case 2:
                            // Slots beyond GameState.slotCount are drawn with frame 4 instead of the
                            // normal marker.
                            if (gridOffset + entry[16] < GameState.slotCount) {
                                drawSpriteItem(graphics, layer, gridScrollX + x, y, entry);
                            } else {
                                drawValueAt(graphics, layer, x + gridScrollX, y, entry, 4);
                            }
                            break;

                        case 6:
                        case 7:
                            drawSpriteItem(graphics, layer, gridScrollX + x, y, entry);
                            break;

                        case 8: {
                            int slot = gridOffset + entry[16];
                            // Drawn only for existing slots that hold a positive value.
                            if (slot < GameState.slotCount && GameState.getSlotValue(slot) > 0) {
                                drawSpriteItem(graphics, layer, gridScrollX + x, y, entry);
                            }
                            break;
                        }

                        default:
                            drawSpriteItem(graphics, layer, x, y, entry);
                            break;
                    }
                    break;

                case 6: {
                    int slot = gridOffset + entry[16];
                    if (slot < GameState.slotCount) {
                        // The frame index is the slot number itself, so slot 7 draws frame 7.
                        drawValueAt(graphics, layer, x + gridScrollX, y, entry, slot);
                    }
                    break;
                }

                case 38:
                    switch (entry[7]) {
                        case 10:
                            if (gridOffset > 0) {
                                drawValueAt(graphics, layer, x, y, entry, 8);
                            } else {
                                drawSpriteItem(graphics, layer, x, y, entry);
                            }
                            break;

                        case 11:
                            // The grid has 16 slots with 10 visible. gridOffset 6 or more shows
                            // the down arrow as inactive.
                            if (gridOffset + 10 < 16) {
                                drawValueAt(graphics, layer, x, y, entry, 9);
                            } else {
                                drawSpriteItem(graphics, layer, x, y, entry);
                            }
                            break;

                        default:
                            drawSpriteItem(graphics, layer, x, y, entry);
                            break;
                    }
                    break;

                default:
                    drawSpriteItem(graphics, layer, x, y, entry);
                    break;
            }
        }
    }

    /**
     * Draws a static layer. Text ids in [11] are relative to GameState.textOffsets[1].
     */
    private static void drawLayer(Graphics graphics, int layer, int x, int y, short[][] elements) {
        if (elements != null) {
            for (int index = 0; index < elements.length; index++) {
                switch (elements[index][0]) {
                    case 23:
                        drawOutlineRect(graphics, layer, x, y, elements[index]);
                        break;

                    case 24: {
                        String text = GameState.getString(elements[index][11] + GameState.textOffsets[1]);
                        drawTextItem(graphics, layer, x, y, elements[index], text);
                        break;
                    }

                    case 27:
                        drawSpriteItem(graphics, layer, x, y, elements[index]);
                        break;

                    case 28:
                        drawSpriteLabel(graphics, layer, x, y, elements[index]);
                        break;

                    default:
                        break;
                }
            }
        }
    }

    /**
     * Touch handler for the slot grid, following the same rules as touchScrollList. It adds slot
     * picking and a confirm button.
     */
    private static boolean checkEntries(int layer, int x, int y, short[][] elements, int event, boolean apply) {
        if (elements == null) {
            return false;
        }
        boolean scrolled = updateScrollState(event);
        switch (event) {
            case 0:
                if (scrolled) {
                    return true;
                }
                break;

            case 2:
                if (scrollMotion != 0) {
                    return false;
                }
                break;

            default:
                break;
        }
        for (int index = elements.length - 1; index >= 0; index--) {
            switch (elements[index][0]) {
                case 23:
                    if (checkTouch(layer, x, y, elements[index], event)) {
                        return true;
                    }
                    break;

                case 24:
                    if (touchObject(layer, x, y, elements[index], event)) {
                        return true;
                    }
                    break;

                case 27: {
                    short[] element = elements[index];
                    boolean handled = false;
                    if (element != null) {
                        if (element[5] == 5) {
                            switch (element[7]) {
                                case 2: {
                                    int slot = gridOffset + element[16];
                                    // Only existing slots can be picked. A long drag uses the
                                    // non-default hit test, as in the list.
                                    if (slot < GameState.slotCount && (event == 3 && listItemCount > listVisibleCount
                                            ? touchObjectAt(layer, x + gridScrollX, y, element, event, false)
                                            : touchObjectAt(layer, x + gridScrollX, y, element, event, true))) {
                                        if (apply) {
                                            // Toggle the slot while picks remain, else show the limit notice
                                            if (!pickedSlots[slot]) {
                                                if (remainingPicks > 0) {
                                                    pickedSlots[slot] = true;
                                                    remainingPicks = GLLib.max(remainingPicks - 1, 0);
                                                } else {
                                                    showPickLimit = true;
                                                    pickLimitTimer = 0;
                                                    // Selection stays disabled while the limit notice is
                                                    // shown. The timer restarts on every refused pick.
                                                    selectionEnabled = false;
                                                }
                                            } else {
                                                pickedSlots[slot] = false;
                                                remainingPicks = GLLib.min(remainingPicks + 1, 5);
                                            }
                                            GameState.playSound(23, 1);
                                        }
                                        handled = true;
                                    }
                                    break;
                                }

                                default:
                                    handled = touchObjectAt(layer, x, y, element, event, true);
                                    break;
                            }
                        } else if (element[5] == 38) {
                            switch (element[7]) {
                                case 7:
                                    if (touchObjectAt(layer, x, y, element, event, true)) {
                                        if (apply) {
                                            savePosition(false);
                                            GameState.playSound(16, 1);
                                        }
                                        handled = true;
                                    }
                                    break;

                                case 10:
                                    if (scrollMotion == 0) {
                                        if (gridOffset > 0) {
                                            if (touchObjectAt(layer, x, y, element, event, true)) {
                                                if (apply) {
                                                    scrollBy(-listRowHeight);
                                                    GameState.playSound(23, 1);
                                                }
                                                handled = true;
                                            }
                                        } else if (processSlot(layer, x, y, element, event, true, false)) {
                                            if (apply) {
                                                GameState.playSound(24, 1);
                                            }
                                            handled = true;
                                        }
                                    }
                                    break;

                                case 11:
                                    if (scrollMotion == 0) {
                                        if (gridOffset + 10 < 16) {
                                            if (touchObjectAt(layer, x, y, element, event, true)) {
                                                if (apply) {
                                                    scrollBy(listRowHeight);
                                                    GameState.playSound(23, 1);
                                                }
                                                handled = true;
                                            }
                                        } else if (processSlot(layer, x, y, element, event, true, false)) {
                                            if (apply) {
                                                GameState.playSound(24, 1);
                                            }
                                            handled = true;
                                        }
                                    }
                                    break;

                                default:
                                    handled = touchObjectAt(layer, x, y, element, event, true);
                                    break;
                            }
                        }
                    }
                    if (handled) {
                        return true;
                    }
                    break;
                }

                case 28:
                    if (elements[index][7] == 19) {
                        // The confirm button is active only after picks have changed
                        // remainingPicks from GameState.freeSlots. Otherwise it takes the touch as
                        // disabled and plays sound 24.
                        if (remainingPicks != GameState.freeSlots) {
                            if (touchObjectAt(layer, x, y, elements[index], event, true)) {
                                if (!apply) {
                                    return true;
                                }
                                if (remainingPicks != GameState.freeSlots) {
                                    // Each picked slot is cleared to 0 and unmarked before free
                                    // slots are set to the remaining count. The pick state is
                                    // therefore empty when the layout resets.
                                    for (int slot = 0; slot < pickedSlots.length; slot++) {
                                        if (pickedSlots[slot]) {
                                            GameState.setSlotValue(slot, 0);
                                            pickedSlots[slot] = false;
                                        }
                                    }
                                    GameState.setFreeSlots(remainingPicks);
                                    savePosition(false);
                                    GameState.playSound(35, 1);
                                }
                                return true;
                            }
                        } else if (processSlot(layer, x, y, elements[index], event, true, false)) {
                            if (!apply) {
                                return true;
                            }
                            GameState.playSound(24, 1);
                            return true;
                        }
                    }
                    break;

                default:
                    break;
            }
        }
        return false;
    }

    public static void showMessage(int iIndex, int j, boolean flag) {
        // A negative text id opens no dialog.
        if (j >= 0) {
            openDialog(iIndex, GameState.getString(j), true, false, false);
        }
    }

    /**
     * Outlines an entry at its offset position, with width in [5], height in [6] and colour in
     * [7..9]. The opposite corner is passed as coordinates, not as a size. Nothing is drawn when
     * the entry is blocked on this layer.
     */
    private static void drawHitBox(Graphics graphics, int layer, int x, int y, short[] entry) {
        if (entry != null && !isBlocked(1, layer, entry)) {
            GLLib.setColor(entry[7], entry[8], entry[9]);
            GLLib.drawBox(entry[1] + x, entry[2] + y, entry[1] + entry[5] + x, entry[2] + entry[6] + y);
        }
    }

    /**
     * Per-group offsets added to the base string index in getItemName.
     */
    private static short[] groupSizes, groupOffsets;
    private static boolean dialogAllowBack, dialogPausesGame;
    private static int previousScreen = -1;
    private static int comboCount = 0, bestCombo = -1, bonusTimer = 0;
    private static boolean bonusTriggered;

    private static void drawSprites(javax.microedition.lcdui.Graphics ad, int n, int n2, int n3, short[][] rawArray) {
        if (rawArray != null) {
            for (int n14 = 0; n14 < rawArray.length; ++n14) {
                // These depend only on shared state, so every element in the array gets the same
                // offset.
                int iu = GameState.hintStep;
                int anInt = GameState.hintParams[11];
                // Half the extra size over the 800x480 layout; on a 1024x600 screen this gives 112
                // and 60.
                int screenWidth = (Screen.screenWidth - 800) / 2;
                int screenHeight = (Screen.screenHeight - 480) / 2;
                // Some hint steps are anchored to a screen edge and need the extra screen margin
                if (anInt == 1) {
                    switch (iu) {
                        default:
                            offsetXY[0] = 0;
                            offsetXY[1] = 0;
                            break;
                        case 15:
                            offsetXY[0] = -screenWidth;
                            offsetXY[1] = -screenHeight;
                            break;
                    }
                } else if (anInt == 2) {
                    switch (iu) {
                        default:
                            offsetXY[0] = 0;
                            offsetXY[1] = 0;
                            break;
                        case 7:
                        case 8:
                        case 22:
                        case 23:
                            offsetXY[0] = screenWidth;
                            offsetXY[1] = screenHeight;
                            break;
                        case 13:
                        case 27:
                            offsetXY[0] = -screenWidth;
                            offsetXY[1] = -screenHeight;
                            break;
                    }
                } else if (anInt == 3) {
                    switch (iu) {
                        default:
                            offsetXY[0] = 0;
                            offsetXY[1] = 0;
                            break;
                        case 5:
                        case 12:
                        case 14:
                        case 16:
                        case 18:
                        case 20:
                        case 26:
                        case 27:
                            offsetXY[0] = -screenWidth;
                            offsetXY[1] = -screenHeight;
                            break;
                        case 28:
                        case 29:
                            offsetXY[0] = -screenWidth;
                            offsetXY[1] = screenHeight;
                            break;
                    }
                }

                // offsetXY is static. For hint kinds other than 1 to 3, none of the branches above
                // write it, so drawing uses the value left by an earlier element or call.
                switch (rawArray[n14][0]) {
                    default:
                        break;
                    case 23:
                        drawOutlineRect(ad, n, n2, n3, rawArray[n14]);
                        break;
                    case 24:
                        switch (rawArray[n14][13]) {
                            default:
                                // Any other slot value draws the element's own text only when it
                                // equals the current hint kind.
                                if (rawArray[n14][13] == GameState.hintParams[11]) {
                                    drawTextItem(ad, n, n2, n3, rawArray[n14], null);
                                }
                                break;
                            case 0:
                                // Slot 0 text shows only for hint kind 2 with hintParams[14] at 0
                                // or more. The string id is field 11 plus hintParams[14].
                                if (GameState.hintParams[11] == 2 && GameState.hintParams[14] >= 0) {
                                    String cd = GameState.getString(rawArray[n14][11] + GameState.hintParams[14]);
                                    if (GameState.currentState == 11) {
                                        drawTextItem(ad, n, GameState.hintParams[12] + n2 + GameState.mapOffsetX + offsetXY[0],
                                                offsetXY[1] + n3 + GameState.hintParams[13] + GameState.mapOffsetY, rawArray[n14], cd);
                                        break;
                                    }
                                    drawTextItem(ad, n, GameState.hintParams[12] + n2 + offsetXY[0],
                                            offsetXY[1] + n3 + GameState.hintParams[13], rawArray[n14], cd);
                                }
                                break;
                            case 1:
                                if (GameState.hintParams[11] == 3 && GameState.hintParams[14] >= 0) {
                                    String cd = GameState.getString(rawArray[n14][11] + GameState.hintParams[14]);
                                    // Kind 3 text is camera-relative except in state 18, where it
                                    // is drawn screen-fixed.
                                    if (18 == GameState.currentState) {
                                        drawTextItem(ad, n, GameState.hintParams[12] + n2 + offsetXY[0],
                                                offsetXY[1] + n3 + GameState.hintParams[13], rawArray[n14], cd);
                                        break;
                                    }
                                    drawTextItem(ad, n, GameState.hintParams[12] + n2 - GameState.cameraX + offsetXY[0],
                                            offsetXY[1] + n3 + GameState.hintParams[13] - GameState.cameraY, rawArray[n14], cd);
                                }
                                break;
                        }
                        break;
                    case 27:
                        // Hint buttons have field 7 below 0 and field 8 at 0 or above, and they
                        // draw only while a hint is visible. Any other button draws only when
                        // hintParams[8] is 1.
                        if (rawArray[n14][7] < 0 && rawArray[n14][8] >= 0) {
                            if (GameState.hintVisible) {
                                switch (rawArray[n14][8]) {
                                    default:
                                        break;
                                    case 0:
                                        // On screens wider than 1024 px, hints anchored at these spots are moved
                                        if (Screen.screenWidth > 1024) {
                                            // These writes change GameState.hintParams itself. Each
                                            // rule matches exact coordinates that its own result
                                            // no longer matches, so a hint is shifted once, not
                                            // once per frame; for example 180,141 becomes 180,-9
                                            // and stays there until the hint is set again.
                                            if (GameState.hintParams[12] == 180 && GameState.hintParams[13] == 141) {
                                                GameState.hintParams[13] -= 150;
                                            }
                                            if (GameState.hintParams[12] == 326 && GameState.hintParams[13] == 223) {
                                                GameState.hintParams[12] -= 345;
                                                GameState.hintParams[13] += 222;
                                            }
                                            if (GameState.hintParams[12] == 87 && GameState.hintParams[13] == 141) {
                                                GameState.hintParams[13] -= 150;
                                            }
                                        }
                                        if (Screen.screenWidth > 1024) {
                                            if (GameState.hintParams[12] == 738 && GameState.hintParams[13] == 454) {
                                                GameState.hintParams[12] -= 20;
                                                GameState.hintParams[13] -= 5;
                                            }
                                            if (GameState.hintParams[12] == 737 && GameState.hintParams[13] == 120) {
                                                GameState.hintParams[12] -= 5;
                                                GameState.hintParams[13] -= 95;
                                            }
                                        }
                                        if (Screen.screenWidth > 1024 && GameState.hintParams[12] == 59 && GameState.hintParams[13] == 454) {
                                            GameState.hintParams[12] += 15;
                                            GameState.hintParams[13] -= 5;
                                        }
                                        // continue moves on to the next element. Kind 3 outside
                                        // state 18 draws camera-relative. Kind 3 in state 18 and
                                        // kind 4 fall through to the screen-fixed draw below, and
                                        // any other kind draws nothing.
                                        switch (GameState.hintParams[11]) {
                                            case 1:
                                                if (GameState.currentState == 13 && FloatingItem.pendingItem != null) {
                                                    // Actor coordinates are scaled down by 128 with >>7,
                                                    // so an actor x of 25600 adds 200 before the camera
                                                    // is subtracted.
                                                    drawSpriteItem(ad, n, GameState.hintParams[12] + n2 + (FloatingItem.pendingItem.x >> 7) - GameState.cameraX + offsetXY[0],
                                                            offsetXY[1] + n3 + GameState.hintParams[13] + (FloatingItem.pendingItem.y >> 7) - GameState.cameraY, rawArray[n14]);
                                                    continue;
                                                }
                                                drawSpriteItem(ad, n, GameState.hintParams[12] + n2 + offsetXY[0],
                                                        offsetXY[1] + n3 + GameState.hintParams[13], rawArray[n14]);
                                                continue;
                                            case 2:
                                                if (GameState.currentState == 11) {
                                                    drawSpriteItem(ad, n, GameState.hintParams[12] + n2 + GameState.mapOffsetX + offsetXY[0],
                                                            offsetXY[1] + n3 + GameState.hintParams[13] + GameState.mapOffsetY, rawArray[n14]);
                                                    continue;
                                                }
                                                drawSpriteItem(ad, n, GameState.hintParams[12] + n2 + offsetXY[0],
                                                        offsetXY[1] + n3 + GameState.hintParams[13], rawArray[n14]);
                                                continue;
                                            case 3:
                                                if (GameState.currentState != 18) {
                                                    drawSpriteItem(ad, n, GameState.hintParams[12] + n2 - GameState.cameraX + offsetXY[0],
                                                            offsetXY[1] + n3 + GameState.hintParams[13] - GameState.cameraY, rawArray[n14]);
                                                    continue;
                                                }
                                                break;
                                            case 4:
                                                break;
                                            default:
                                                continue;
                                        }
                                        drawSpriteItem(ad, n, GameState.hintParams[12] + n2 + offsetXY[0],
                                                offsetXY[1] + n3 + GameState.hintParams[13], rawArray[n14]);
                                        break;
                                    case 1:
                                        if (GameState.hintParams[11] == 5) {
                                            drawSpriteItem(ad, n, GameState.hintParams[12] + n2, GameState.hintParams[13] + n3, rawArray[n14]);
                                        }
                                        break;
                                    case 2:
                                        if (GameState.hintParams[11] == 6) {
                                            drawSpriteItem(ad, n, GameState.hintParams[12] + n2, GameState.hintParams[13] + n3, rawArray[n14]);
                                        }
                                        break;
                                }
                            }
                        } else if (GameState.hintParams[8] == 1) {
                            drawSpriteItem(ad, n, n2, n3, rawArray[n14]);
                        }
                        break;
                }
            }
        }
    }

    // Returns true when an element took the touch; with b set, the element's action is also run
    private static boolean checkCollision(int n, int n2, int n3, short[][] rawArray, int n4, final boolean b) {
        if (rawArray != null) {
            // updateScrollState runs for every event kind, before any element is tested.
            final boolean scrolling = updateScrollState(n4);
            switch (n4) {
                case 0:
                    // For event kind 0, an ongoing scroll takes the touch and no element sees it.
                    if (scrolling) {
                        return true;
                    }
                    break;
                case 2:
                    // Event kind 2 reaches no element while any scroll state is set.
                    if (scrollMotion != 0) {
                        return false;
                    }
                    break;
                default:
                    break;
            }
            // Walks from last to first. drawSprites paints in array order, so the topmost element
            // is tested first and wins an overlapping touch.
            for (int i = rawArray.length - 1; i >= 0; --i) {
                switch (rawArray[i][0]) {
                    default:
                        break;
                    case 23:
                        if (checkTouch(n, n2, n3, rawArray[i], n4)) {
                            return true;
                        }
                        break;
                    case 24:
                        if (touchObject(n, n2, n3, rawArray[i], n4)) {
                            return true;
                        }
                        break;
                    case 27: {
                        final short[] array = rawArray[i];
                        boolean b2;
                        if (array != null) {
                            if (array[5] == 5) {
                                switch (array[7]) {
                                    default:
                                        b2 = touchObjectAt(n, n2, n3, array, n4, true);
                                        break;
                                    case 16:
                                        b2 = false;
                                        if (scrollMotion == 0) {
                                            // Forward scrolling is offered only while entries
                                            // remain beyond activeCount + 3. After that, the same
                                            // button goes through processSlot and plays sound 24
                                            // instead of 23.
                                            if (activeCount + 3 < GameState.getListSize(GameState.inventoryList)) {
                                                if (touchObjectAt(n, n2, n3, array, n4, true)) {
                                                    // With b false the call only reports a hit; the
                                                    // scroll and the sound happen only when b is set.
                                                    if (b) {
                                                        scrollBy(listRowHeight);
                                                        GameState.playSound(23, 1);
                                                    }
                                                    b2 = true;
                                                }
                                            } else if (processSlot(n, n2, n3, array, n4, true, false)) {
                                                if (b) {
                                                    GameState.playSound(24, 1);
                                                }
                                                b2 = true;
                                            }
                                        }
                                        break;
                                    case 14:
                                        b2 = false;
                                        if (scrollMotion == 0) {
                                            // The backward button scrolls only while activeCount
                                            // is above 0; otherwise it goes through processSlot.
                                            if (activeCount > 0) {
                                                if (touchObjectAt(n, n2, n3, array, n4, true)) {
                                                    if (b) {
                                                        scrollBy(-listRowHeight);
                                                        GameState.playSound(23, 1);
                                                    }
                                                    b2 = true;
                                                }
                                            } else if (processSlot(n, n2, n3, array, n4, true, false)) {
                                                if (b) {
                                                    GameState.playSound(24, 1);
                                                }
                                                b2 = true;
                                            }
                                        }
                                        break;
                                    case 13:
                                    case 15:
                                        b2 = false;
                                        if (scrollMotion == 0 && touchObjectAt(n, n2, n3, array, n4, false)) {
                                            if (b) {
                                                GameState.playSound(24, 1);
                                            }
                                            b2 = true;
                                        }
                                        break;
                                }
                            } else if (array[5] == 38) {
                                switch (array[7]) {
                                    default:
                                        b2 = touchObjectAt(n, n2, n3, array, n4, true);
                                        break;
                                    case 7:
                                        b2 = touchObjectAt(n, n2, n3, array, n4, true);
                                        if (b2 && b) {
                                            savePosition(false);
                                            GameState.playSound(16, 1);
                                        }
                                        break;
                                }
                            } else {
                                b2 = false;
                            }
                        } else {
                            b2 = false;
                        }
                        if (b2) {
                            return true;
                        }
                        break;
                    }
                    case 28: {
                        if (rawArray[i][7] == 22) {
                            // Field 16 is added to activeCount to get the inventory index passed
                            // to useItem.
                            final int n5 = activeCount + rawArray[i][16];
                            // The hit test is shifted by dragX. For event kind 3 on a list longer
                            // than listVisibleCount, touchObjectAt gets false as its last argument
                            // instead of true.
                            if (n5 < GameState.getListSize(GameState.inventoryList)
                                    && (n4 == 3 && listItemCount > listVisibleCount
                                            ? touchObjectAt(n, n2, n3 + dragX, rawArray[i], n4, false)
                                            : touchObjectAt(n, n2, n3 + dragX, rawArray[i], n4, true))) {
                                // Without b a hit is reported but the item is not used.
                                if (!b) {
                                    return true;
                                }
                                GameState.useItem(n5);
                                if (GameState.getListSize(GameState.inventoryList) > 0) {
                                    // Recompute the scroll range from the remaining rows
                                    listItemCount = GameState.getListSize(GameState.inventoryList);
                                    // The scrollable length is the number of row groups beyond
                                    // what fits, times listRowHeight, and never below 0. With 10
                                    // entries, listColumns 3, listVisibleCount 6 and listRowHeight 100:
                                    // ceil(10/3) = 4, minus 6/3 = 2, gives 200.
                                    scrollPositions[1] = GLLib.max((listItemCount / listColumns + ((listItemCount % listColumns == 0) ? 0 : 1) - listVisibleCount / listColumns) * listRowHeight, 0);
                                    if (listItemCount > listVisibleCount) {
                                        // When the list overflows, the visible part's height is
                                        // added back and the lastCounts margin is taken off. With
                                        // lastCounts at 150 this gives 200 + 100*2 - 150 = 250.
                                        scrollPositions[1] += listRowHeight * (listVisibleCount / listColumns) - ((listMode == 0) ? lastCounts[3] : lastCounts[2]);
                                    }
                                    // Keeps the current position inside the new range after an
                                    // entry was removed.
                                    scrollPositions[0] = GLLib.min(GLLib.max(0, scrollPositions[0]), scrollPositions[1]);
                                    if (scrollMotion == 3) {
                                        // An easing target set before the removal could lie past
                                        // the new end, so it is clamped too.
                                        listScroll = GLLib.min(GLLib.max(0, listScroll), scrollPositions[1]);
                                    }
                                } else {
                                    // Once the list is empty, the layout is reset instead of
                                    // computing a range for zero rows.
                                    savePosition(false);
                                }
                                GameState.playSound(23, 1);
                                return true;
                            }
                        }
                        break;
                    }
                }
            }
        }
        return false;
    }

    public static void restartStage() {
        pauseGame(false);
    }

    public static void resumeGame() {
        GameState.closeMenu(18);
        GameState.setState(previousScreen, false);
        // Returning to screen 28 also clears the bonus trigger and option 11.
        if (previousScreen == 28) {
            bonusTriggered = false;
            GameState.setOption(11, 0);
        }
        // A failure of the platform request is ignored, so resuming still finishes and plays its
        // sound.
        try {
            GloftLBCR.midlet.platformRequest("MIDlet://stayAwake");
        }
        catch (Exception ex) {}
        GameState.playSound(16, 1);
    }

    public static void startIntro() {
        idleTimer = 0;
        initScroller(LayoutCoordinates.bonusX, LayoutCoordinates.bonusY, 442, 331, 1, 1, 15, 3, 3, 442);
        GameState.setState(30, true);
    }

    public static void startGameplay() {
        GameState.gameplayStarted = true;
        GameState.hudEnabled = true;
        GameState.setLoadStage(6);
        GameState.setState(44, true);
        if (DeviceFlags.highDetail) {
            GameState.playSound(23, 1);
        }
    }

    private static void updateUnlocks() {
        int n = 0;
        for (int i = 0; i < frameCount; ++i) {
            // n is the flat index across all groups, in the same order as groupOffsets.
            for (int j = 0; j < groupSizes[i]; ++j, ++n) {
                // Flags are only ever set here; refreshUnlocks clears them first so the result is
                // computed from scratch.
                if (!dirtyFlags[n]) {
                    final int categoryValue = CityBuildMap.getCategoryValue(itemIds[i][j], 30);
                    final int n2 = (CityBuildMap.getCategoryValue(itemIds[i][j], 8) == 1) ? 1 : 0;
                    // An item with a category 30 threshold unlocks on the primary stat. Otherwise
                    // it unlocks in game mode 2 when category 8 is 1, or once the secondary stat
                    // reaches its category 29 value.
                    if ((categoryValue > 0) ? (GameState.getStat(GameState.primaryStat) >= categoryValue)
                            : (GameState.gameMode == 2 && n2 != 0 || GameState.getStat(GameState.secondaryStat) >= CityBuildMap.getCategoryValue(itemIds[i][j], 29))) {
                        dirtyFlags[n] = true;
                    }
                }
            }
        }
    }

    public static boolean anyAlerted() {
        boolean b = false;
        for (int i = 0; i < GameState.alertCount; ++i) {
            if (GameState.alertFlags[i]) {
                b = true;
                break;
            }
        }
        return b;
    }

    public static void resetScroll() {
        menuActive = false;
        dialogType = 0;
        dialogText = null;
        dialogAllowBack = false;
        dialogPausesGame = false;
        // clearSelection reads GameState.selectedRow, so it must run before the row is set to -1.
        clearSelection();
        GameState.selectedRow = -1;
        GameState.selectionHeld = false;
        GLLib.pressedX = -1;
        GLLib.pressedY = -1;
        GameState.dragging = false;
    }

    public static void loadBackground() {
        showOverlay(3, 13438, 13439, 13440, 13441, -1, 0, 35, 35, -1, null);
    }

    public static void resetMenuState() {
        hasMessage = false;
        menuIndex = 0;
        lastOpenSlot = -1;
        lastHoverSlot = -1;
        lastPressSlot = -1;
        lastReleaseSlot = -1;
        lastDragSlot = -1;
        lastDropSlot = -1;
        lastSelectSlot = -1;
        lastCancelSlot = -1;
        lastConfirmSlot = -1;
        lastLabel = null;
    }

    private static void settleScroll() {
        if (scrollMotion == 3) {
            scrollPositions[0] = listScroll;
            // Jumps an easing scroll straight to its target; a coasting scroll in state 4 keeps
            // running.
            scrollMotion = 0;
            listScroll = 0;
        }
    }

    // State 3 eases toward the target position, state 4 coasts with friction
    private static boolean stepScroll() {
        // Returns true on every tick an animation ran, including the tick on which it finished.
        boolean b = true;
        if (scrollMotion == 3) {
            // The shift applies to the whole difference, because subtraction binds tighter than
            // >>, so each tick covers half the remaining gap. Easing from 0 toward 100 gives 50,
            // 75, 87, 93, 96, 98, and the remaining gap of 2 then snaps it to 100.
            scrollPositions[0] += listScroll - scrollPositions[0] >> 1;
            if (GLLib.abs(listScroll - scrollPositions[0]) <= 2) {
                scrollPositions[0] = listScroll;
                scrollMotion = 0;
                listScroll = 0;
            }
        }
        else if (scrollMotion == 4) {
            scrollPositions[0] = GLLib.min(GLLib.max(0, scrollPositions[0] + listScroll), scrollPositions[1]);
            // Here listScroll is a velocity that keeps 90% each tick in integer maths, so 40
            // becomes 36, 32, 28, 25 and so on. The coast ends at either end of the range or once
            // the speed is 2 or less.
            listScroll = listScroll * 90 / 100;
            if (scrollPositions[0] == 0 || scrollPositions[1] == scrollPositions[0] || GLLib.abs(listScroll) <= 2) {
                scrollMotion = 0;
                listScroll = 0;
            }
        }
        else {
            b = false;
        }
        return b;
    }

    public static void refreshUnlocks() {
        for (int i = 0; i < gridSize; ++i) {
            dirtyFlags[i] = false;
        }
        updateUnlocks();
    }

    public static void clearSelection() {
        // Skips the write when nothing is selected or the index lies past listRows.
        if (GameState.selectedRow >= 0 && GameState.listRows != null && GameState.listRows.length > GameState.selectedRow) {
            GameState.listRows[GameState.selectedRow][11] = 0;
        }
    }

    public static void onIdle() {
    }

    public static boolean isReady() {
        return true;
    }

    public static int mapStageKind() {
        int n = 0;
        // Types 4 and 20 share a kind, every other listed type maps to itself, and unknown types
        // give 0.
        switch (GameState.stageType) {
            case 1: {
                n = 1;
                break;
            }
            case 2: {
                n = 2;
                break;
            }
            case 3: {
                n = 3;
                break;
            }
            case 4:
            case 20: {
                n = 4;
                break;
            }
            case 5: {
                n = 5;
                break;
            }
            case 10: {
                n = 10;
                break;
            }
            case 11: {
                n = 11;
                break;
            }
            case 12: {
                n = 12;
                break;
            }
            case 15: {
                n = 15;
                break;
            }
            case 16: {
                n = 16;
                break;
            }
            case 17: {
                n = 17;
                break;
            }
        }
        return n;
    }

    public static int mapStageIndex() {
        int n = 0;
        // Covers the same stage types as mapStageKind but numbers them differently: 1 and 2 swap,
        // 10 becomes 7 and 11 becomes 6. Types 4 and 20 share 4, and unknown types give 0.
        switch (GameState.stageType) {
            case 1: {
                n = 2;
                break;
            }
            case 2: {
                n = 1;
                break;
            }
            case 3: {
                n = 3;
                break;
            }
            case 4:
            case 20: {
                n = 4;
                break;
            }
            case 5: {
                n = 5;
                break;
            }
            case 10: {
                n = 7;
                break;
            }
            case 11: {
                n = 6;
                break;
            }
            case 12: {
                n = 8;
                break;
            }
            case 15: {
                n = 9;
                break;
            }
            case 16: {
                n = 10;
                break;
            }
            case 17: {
                n = 11;
                break;
            }
        }
        return n;
    }

    private static void resetTap() {
        bonusActive = false;
        bonusInitialized = false;
        bonusFrameA = -1;
        bonusFrameB = -1;
    }

    public static void resetTapState() {
        resetTap();
        releaseLayerImages(63);
    }

    public static boolean isBossStage() {
        return GameState.currentMenu == 25 && (GameState.getMap().uiState == 3 || GameState.getMap().uiState == 1 || GameState.getMap().uiState == 4);
    }

    public static void requestFlush() {
        flushRequested = true;
    }

    private static void initAnimations() {
        GLLib.enableEffect(9);
        GLLib.setEffectParam(9, 2, 64);
    }

    private static void releaseAnimations() {
        GLLib.disableEffect(9);
    }

    public static void newPendingList() {
        // Replacing the Vector drops every entry queued before.
        entryCache = null;
        entryCache = new Vector<Object>();
    }

    private static int getPageCount() {
        return GameState.largeFont ? 22 : 17;
    }

    static void buildHud() {
        // Right-side frames are placed from the current width, not the 800 px base.
        setFrameOffset(1, 18, (short)(Screen.screenWidth - 50), (short)3);
        setFrameOffset(53, 18, (short)(Screen.screenWidth - 72), (short)5);
        // Frame 26 gets a y of 55 in the alternate layout and -55 otherwise.
        if (GameState.isAltLayout()) {
            setFrameOffset(1, 26, (short)(Screen.screenWidth - 50), (short)55);
        }
        else {
            setFrameOffset(1, 26, (short)(Screen.screenWidth - 50), (short)(-55));
        }
        // Frames 27 to 29 move down by the extra height over 480, which is 120 on a 600-pixel-high
        // screen.
        moveEntry(1, 27, (short)(Screen.screenHeight - 480));
        moveEntry(1, 28, (short)(Screen.screenHeight - 480));
        moveEntry(1, 29, (short)(Screen.screenHeight - 480));
        shiftLayerY(6);
        shiftLayerY(58);
        shiftLayerFull(56);
        shiftLayerFull(2);
        centerLayer(18);
        centerLayer(17);
        centerLayer(16);
        centerLayer(60);
        centerLayer(7);
        centerLayer(55);
        centerLayer(10);
        centerLayer(59);
        centerLayer(14);
        centerLayer(15);
        centerLayer(38);
        centerLayer(46);
        centerLayer(32);
        centerLayer(47);
        centerLayer(35);
        centerLayer(34);
        centerLayer(48);
        centerLayer(45);
        centerLayer(41);
        centerLayer(25);
        centerLayer(24);
        centerLayer(27);
        centerLayer(26);
        centerLayer(29);
        centerLayer(28);
        centerLayer(31);
        centerLayer(30);
        centerLayer(23);
        centerLayer(22);
        centerLayer(21);
        centerLayer(39);
        centerLayer(37);
        centerLayer(36);
        centerLayer(42);
        centerLayer(44);
        centerLayer(13);
        centerLayer(12);
        centerLayer(11);
        centerLayer(9);
        centerLayer(8);
        centerLayer(5);
        centerLayer(4);
        centerLayer(0);
        centerLayer(50);
        centerLayer(51);
        centerLayer(40);
        centerLayer(49);
        centerLayer(52);
        centerLayer(33);
        centerLayer(19);
        centerLayer(20);
        centerLayer(54);
        centerLayer(62);
        centerLayer(63);
        centerLayer(64);
        centerLayer(67);
        centerLayer(65);
    }

    // Collects the completed entries of each non-empty group and their running start offsets
    public static void buildGroups() {
        for (int i = 0; i < 8; ++i) {
            if (CityBuildMap.countCompletedCategory(groupIds[i]) > 0) {
                // frameCount is added to, not set, so this expects it to be 0 on entry.
                ++frameCount;
            }
        }
        if (frameCount > 0) {
            itemIds = new short[frameCount][50];
            itemIds2 = new short[frameCount][50];
            groupSizes = new short[frameCount];
            int n = 0;
            for (int i = 0; i < 8; ++i) {
                final int countCompletedCategory = CityBuildMap.countCompletedCategory(groupIds[i]);
                if (countCompletedCategory > 0 && n < frameCount) {
                    int j = 0;
                    short n2 = 0;
                    // Scans entries until as many completed ones are found as
                    // countCompletedCategory reported; at most 50 fit per group.
                    do {
                        if (CityBuildMap.getDataValueFor(groupIds[i], j, 1) == 1 && CityBuildMap.getDataValueFor(groupIds[i], j, 0) == 1) {
                            itemIds[n][n2] = (short)CityBuildMap.getDataValueFor(groupIds[i], j, 4);
                            itemIds2[n][n2] = (short)CityBuildMap.getDataValueFor(groupIds[i], j, 5);
                            ++n2;
                        }
                        ++j;
                    } while (n2 < countCompletedCategory);
                    groupSizes[n] = n2;
                    ++n;
                }
            }
            groupOffsets = new short[frameCount];
            short n3 = 0;
            // Running start offsets: group sizes 3, 5, 2 give 0, 3, 8, the same order as the flat
            // index in updateUnlocks.
            for (int k = 0; k < frameCount; ++k) {
                if (k == 0) {
                    groupOffsets[k] = 0;
                }
                else {
                    groupOffsets[k] = n3;
                }
                n3 += groupSizes[k];
            }
        }
        // Allocated even when no group has entries. updateUnlocks indexes it by the running total
        // of groupSizes, so gridSize must be at least that sum.
        dirtyFlags = new boolean[gridSize];
    }

    public static int getScreenWidthDelta() {
        return Screen.screenWidth - 800;
    }

    public static int getScreenHeightDelta() {
        return Screen.screenHeight - 480;
    }

    public static void resetCursor() {
        comboCount = 0;
        bestCombo = -1;
        bonusTimer = 0;
    }

    public static boolean isTicketStage() {
        return GameState.currentMenu == 25 && active;
    }

    public static void clampScrollLimit() {
        // For example, preClearedCount 7 gives 3, and any count below 4 gives 0.
        if ((gameOverFlag = QuestManager.preClearedCount - 4) < 0) {
            gameOverFlag = 0;
        }
    }

    public static void flushPending() {
        for (int i = 0; i < comboMultipliers.length; ++i) {
            // -1 marks an empty slot. Released slots are set back to -1, so a second call releases
            // nothing.
            if (comboMultipliers[i] != -1) {
                releaseImage(comboMultipliers[i]);
                comboMultipliers[i] = -1;
            }
        }
    }

    public static void initEffects() {
        for (int i = 0; i < 20; ++i) {
            effectSprites[i] = GameState.createSprite(40);
            // Sequence i%4 and start frame i%6 stagger the 20 sprites so they do not animate in
            // step. The three effect arrays must hold at least 20 entries.
            effectSprites[i].setSequence(i % 4, -1);
            effectSprites[i].seekFrame(i % 6);
            effectTimers[i] = GLLib.random(0, Screen.screenWidth);
            // Spawn points cover the full width but only the top third of the height.
            effectX[i] = GLLib.random(0, Screen.screenHeight / 3);
        }
    }

    public static void releaseEffects() {
        for (int i = 0; i < 20; ++i) {
            // Empty slots are skipped and released ones are nulled, so a repeat call releases
            // nothing.
            if (effectSprites[i] != null) {
                GameState.releaseSprite(effectSprites[i]);
                effectSprites[i] = null;
            }
        }
    }

	static boolean paused;
	private static long menuStartTick = 0;

	// returns the x/y pair of each slot element (ids 1 to 9) on screen 30
	public static int[] collectSlotPositions() {
		// Returns null while screen 30 has no element table, so callers must handle a missing
		// table.
		if (actionTable[30] == null) {
			return null;
		}
		// Holds nine slot ids times an x and a y. Slot id k goes to indices 2(k-1) and 2(k-1)+1,
		// so id 3 fills 4 and 5. An id with no element keeps 0, 0.
		int sz = 18; 
		int[] res = new int[sz];
		for (int i = 0; i < actionTable[30].length; i++) {
			short t = actionTable[30][i][0];
			// Only sprite elements (type 27) whose field 16 is a slot id from 1 to 9 are
			// collected.
			if (t == 27 && actionTable[30][i][16] > 0 && actionTable[30][i][16] <= 9) {
				short id = actionTable[30][i][16];
				res[(id - 1) << 1] = actionTable[30][i][1];
				res[((id - 1) << 1) + 1] = actionTable[30][i][2];
			}
		}	
		return res;
	}

	public static boolean isStoreOpen() {
		return GameState.currentState == 25 && cursorPos[0] == 3;
	}

	private static void drawPlainSprite(Graphics gr, int itemGroup, int n2, int n3, short[] array) {
		if (array == null) {
			return;
		}
		if (isBlocked(1, itemGroup, array)) {
			return;
		}
		GLLib.setColor(array[7], array[8], array[9]);
		GLLib.fillRect((float) (array[1] + n2), (float) (array[2] + n3), (float) array[5], (float) array[6]);
	}

	public static void updateFooterScroll() {
		int n = 88;
		// With four or fewer entries everything fits, so no scrolling is set up.
		if (QuestManager.preClearedCount <= 4) {
			return;
		}
		if (Screen.screenWidth > 1024) {
			initScroller(16, LayoutCoordinates.footerY, 124, 352, 0, 1, QuestManager.preClearedCount, 1, 4, 88);
		} else {
			initScroller(10, LayoutCoordinates.titleY, 95, 260, 0, 1, QuestManager.preClearedCount, 1, 4, 65);
			n = 65;
		}
		// n is the row height passed to initScroller. With 10 entries and gameOverFlag 0 this
		// scrolls 6 * 88 = 528, which brings the last four rows into view.
		scrollBy((QuestManager.preClearedCount - gameOverFlag - 4) * n);
	}

	public static boolean assignNextGroupSlot() {
		// Loads at most one sprite per call. false means every item of the current group already
		// has a cached sprite.
		boolean n = false;
		for (int i = 0; i < groupSizes[currentMenu]; ++i) {
			final int imgOffs = itemIndex(itemIds2[currentMenu][i]) + 53;
			if (cells[imgOffs][0] == null) {
				getCachedSprite(imgOffs, 1);
				n = true;
				break;
			}
		}
		return n;
	}

	private static void drawSpriteItem(Graphics gr, int itemId, int x, int y, short[] itemData) {
		drawSpriteFrame(gr, itemId, x, y, itemData, -1, -1, -1);
	}

	private static void drawPauseAwareList(Graphics gr, int itemId, int x, int y, short[][] aaData) {
		if (aaData == null) {
			return;
		}
		for (int i = 0; i < aaData.length; ++i) {
			switch (aaData[i][0]) {
			case 24: {
				// While paused, only texts 14 and 15 are drawn, and the pause-only texts are
				// skipped otherwise.
				if (paused) {
					if (i == 14 || i == 15) {
						drawTextItem(gr, itemId, x, y, aaData[i], null);
					}
				} else if (i != 14 && i != 15) {
					if (i == 11) {
						GameState.getString(GameState.getStat(GameState.levelStat) + 18432 - 1);
						String text = GameState.getString(aaData[i][11]);
						drawTextItem(gr, itemId, x, y, aaData[i], text);
					} else if (i == 8) {
						if (rankIndex > 0) {
							drawTextItem(gr, itemId, x, y, aaData[i], null);
						}
					} else {
						drawTextItem(gr, itemId, x, y, aaData[i], null);
					}
				}
				break;
			}

			case 27: {
				if (paused) {
					if (i == 12 || i == 13) {
						continue;
					}
					drawSpriteItem(gr, itemId, x, y, aaData[i]);
				} else if (i == 12 || i == 13) {
					if (aaData[i][5] == 38) {
						// Centres the rank icons 120 apart. rankIndex 3 gives offsets -120, 0 and
						// 120. rankIndex 1 gives a single icon at 0.
						int rankOffsetX = -(rankIndex - 1) * 60 * 100 / 100;
						for (int j = 0; j < rankIndex; ++j) {
							drawSpriteItem(gr, itemId, x + rankOffsetX, y, aaData[i]);
							rankOffsetX += 120;
						}
					} else {
						int rankOffsetX = -(rankIndex - 1) * 60 * 100 / 100;
						for (int j = 0; j < rankIndex; ++j) {
							drawSpriteFrame(gr, itemId, x + rankOffsetX, y, aaData[i], comboMultipliers[j], 0, -1);
							rankOffsetX += 120;
						}
					}
				} else {
					drawSpriteItem(gr, itemId, x, y, aaData[i]);
				}
				break;
			}
			case 25: {
				if (!paused) {
					if (i == 10) {
						// The level stat selects one string from a block starting at 18432. Stat 1
						// maps to 18432 and stat 2 to 18433.
						String text = GameState.getString(GameState.getStat(GameState.levelStat) + 18432 - 1);
						drawTextItem(gr, itemId, x, y, aaData[i], text);
					} else if (i == 9) {
						String value = String.valueOf(GameState.getStat(GameState.levelStat));
						String text = GameState.getString(13320);
						drawTextItem(gr, itemId, x, y, aaData[i], GLLib.replaceParam(text, String.valueOf(value)));
					}
				}
				break;
			}
			case 28: {
				if (i == 7) {
					if (GameState.layerEffects) {
						GLLib.enableEffect(9);
						GLLib.setEffectParam(9, 2, 64);
					}
					// Element 7 is drawn only when progressStep is 0 or at least 13. When layer
					// effects are on it is wrapped in layer 9.
					if (GameState.progressStep >= 13 || GameState.progressStep == 0) {
						drawSpriteLabel(gr, itemId, x, y, aaData[i]);
					}
					if (GameState.layerEffects) {
						GLLib.disableEffect(9);
					}
				} else {
					drawSpriteLabel(gr, itemId, x, y, aaData[i]);
				}
				break;
			}
			}
		}

				// move the background effect sprites and wrap them around the screen
				for (int i = 0; i < 20; ++i) {
					// effectX moves along the vertical axis and is compared to the screen height.
					// On wrap, the horizontal position effectTimers shifts by 100 modulo the
					// width.
					effectX[i] += effectCount;
					if (effectX[i] > Screen.screenHeight) {
						effectTimers[i] = (effectTimers[i] + 100) % Screen.screenWidth;
						effectX[i] = 0;
					}
					if (effectSprites[i] != null) {
						effectSprites[i].advance(GLLib.frameTime);
						effectSprites[i].setPosition(effectTimers[i], effectX[i]);
					}
				}
				// Clips to an 800x480 area centred on the screen, from screenWidth/2 - 400 and
				// screenHeight/2 - 240. The next clip call restores the full screen so later
				// drawing is not cut.
				GLLib.setClip(GLLib.graphics, Screen.screenWidth / 2 - 320 - 80, Screen.screenHeight / 2 - 240, 800,
						480);
				for (int i = 0; i < 20; ++i) {
					if (effectSprites[i] != null) {
						effectSprites[i].paint();
					}
				}
				GLLib.setClip(GLLib.graphics, 0, 0, Screen.screenWidth, Screen.screenHeight);
	}

	/**
	 * Outlines an entry given by position [1], [2] and size [5], [6] in colour [7..9]: the drawer of
	 * element kind 23. Kind 21 (drawHitBox) is given by its corners instead, and kind 22
	 * (drawPlainSprite) is filled.
	 */
	private static void drawOutlineRect(Graphics gr, int itemId, int x, int y, short[] s) {
		if (s == null) {
			return;
		}
		if (isBlocked(1, itemId, s)) {
			return;
		}
		GLLib.setColor(s[7], s[8], s[9]);
		GLLib.drawRect(gr, x + s[1], y + s[2], s[5], s[6]);
	}

	static void resetSelection() {
		GameState.getMap().clearPendingBuilding();
		// The current state is recorded before switching to state 25.
		GameState.setPreviousState(GameState.currentState);
		GameState.setState(25, true);
		blinkEnabled = false;
		lastSelected = -1;
	}

	public static void refreshAllGroupSprites() {
		for (int i = 0; i < frameCount; ++i) {
			int first = groupOffsets[i] + 53;
			int last = groupOffsets[i] + 53 + groupSizes[i] - 1;
			// A group is refreshed only if its whole cell range, offset by 53, lies inside 0..190.
			// Otherwise it is skipped entirely.
			if (first >= 0 && last < 191) {
				for (; first <= last; ++first) {
					releaseImage(first);
				}
			}
		}
	}

	private static void enterScrollMenu() {
		pageFlag = 0;
		initScroller(LayoutCoordinates.valueX, LayoutCoordinates.valueY, 640, 287, 1, 1, 16, 2, 10, 128);
		menuStartTick = GameState.gameTime;
		// Clears held keys and blink state so nothing from the previous screen carries into state
		// 13.
		for (int i = 0; i < keyHeld.length; ++i) {
			keyHeld[i] = false;
		}
		blinkVisible = false;
		blinkTicks = 0;
		blinkAnimating = true;
		GameState.setState(13, true);
	}

	public static boolean assignNextFreeSlot() {
		boolean n = false;
		// Scans only the first dragY entries and skips empty (-1) ones. It loads at most one
		// missing sprite per call.
		for (int i = 0; i < dragY; ++i) {
			if (dragPath[i] != -1) {
				final int imgOffs = itemIndex(dragPath[i]) + 53;
				if (cells[imgOffs][0] == null) {
					getCachedSprite(imgOffs, 1);
					n = true;
					break;
				}
			}
		}
		return n;
	}

	private static boolean checkSlotActions(int slot, int x, int y, short[][] items, int type, boolean execute) {
		if (items == null) {
			return false;
		}
		// An open mode choice takes every touch and reports it as handled.
		if (menuActive) {
			resolveModeChoice(36, x, y, type, execute);
			return true;
		}
		if (GameState.touchActive == false) {
			final boolean b = updateScrollState(type);
			switch (type) {
			case 2: {
				// A type 2 event is refused while input is locked. A type 0 event is consumed when
				// the scroll state reports it.
				if (scrollMotion != 0) {
					return false;
				}
				break;
			}
			case 0: {
				if (b) {
					return true;
				}
				break;
			}
			}
		}
		if (type == 3 && currentLevel >= 0) {
			currentLevel = -1;
		}
		boolean done = false;
		// Items are drawn in array order, so walking backwards tests the topmost element first.
		for (int i = items.length - 1; i >= 0; --i) {
			switch (items[i][0]) {
			case 23:
				if (checkTouch(slot, x, y, items[i], type)) {
					return true;
				}
				break;

			case 24:
				if (touchObject(slot, x, y, items[i], type)) {
					return true;
				}
				break;

			case 27:
				done = false;
				final short n3 = items[i][5];
				switch (n3) {
				case 4: {
					switch (items[i][7]) {
					case 2: {
						// Only the row equal to currentLevel reacts. Other rows get field 11
						// cleared.
						if (scrollOffset + items[i][16] != currentLevel) {
							items[i][11] = 0;
							break;
						}
						done = touchObjectAt(slot, x + offsetX, y, items[i], type, true);
						if (done) {
							if (execute) {
								currentLevel = -1;
								GameState.playSound(23, 1);
							}
						}
						break;
					}
					case 3: {
						// k is the absolute list row: the scroll offset plus the element's visible
						// row index.
						int k = scrollOffset + items[i][16];
						if (k != currentLevel && dragPath[k] != -1 && k < dragY) {
							int itemGroup = indexOfGroup(dragPath[k]);
							// Group 0 items with category value 33 equal to 0, and item 300 in
							// group 4, cannot be picked.
							if (itemGroup == 0 && CityBuildMap.getCategoryValue(dragPath[k], 33) == 0) {
								break;
							}
							if ((itemGroup == 4) && (dragPath[k] == 300)) {
								break;
							}
							done = (!(type == 3 && listItemCount > listVisibleCount)) ? touchObjectAt(slot, x + offsetX, y,
									items[i], type, true) : touchObjectAt(slot, x + offsetX, y, items[i], type, false);
							if (!done) {
								break;
							}
							if (execute && dragPath[k] != -1) {
								currentSlot2 = k;
								setPending(false, itemGroup, dragPath[k]);
								settleScroll();
							}
						}
						break;
					}
					case 29: {
						int k = scrollOffset + items[i][16];
						if (k != currentLevel && k < dragY) {
							done = (!(type == 3 && listItemCount > listVisibleCount)) ? touchObjectAt(slot, x + offsetX, y,
									items[i], type, true) : touchObjectAt(slot, x + offsetX, y, items[i], type, false);
							if (!done) {
								break;
							}
							if (execute && dragPath[k] != -1) {
								if (k != currentLevel) {
									currentLevel = -1;
								}
								currentSlot2 = k;
								GameState.setPreviousState(GameState.currentState);
								GameState.setState(25, true);
								// The last argument is true when storeFlags for this row is 1.
								GameState.getMap().beginMove(dragPath[k], -1, -1, CityBuildMap.storeFlags[k] == 1);
								GameState.playSound(23, 1);
							}
						}
						break;
					}
					default: {
						done = !touchObjectAt(
								slot,
								x,
								y,
								items[i],
								type,
								true) ? false
								: true;
					}
					}
					break;
				}
				case 38: {
					switch (items[i][7]) {
					case 7:
						done = touchObjectAt(slot, x, y,
								items[i], type, true) ? true : false;
						if (done) {
							if (execute) {
								GameState.setPreviousState(GameState.currentState);
								GameState.setState(25, true);
								GameState.playSound(16, 1);
							}
						}
						break;
					case 11:
						if (scrollMotion == 0) {
							// Scrolling forward by listRowHeight is allowed only while scrollOffset +
							// 8 < dragY. At the end, the press goes to processSlot and plays sound
							// 24 instead.
							if (scrollOffset + 8 < dragY) {
								done = touchObjectAt(slot, x, y,
										items[i], type, true) ? true : false;
								if (done) {
									if (execute) {
										scrollBy(listRowHeight);
										currentLevel = -1;
										GameState.playSound(23, 1);
									}
								}
							} else {
								done = processSlot(
										slot, x, y, items[i],
										type, true, false) ? true
												: false;
								if (done) {
									if (execute) {
										GameState.playSound(24, 1);
									}
								}
							}
						}
						break;
					case 10:
						if (scrollMotion == 0) {
							// At offset 0 the back button cannot scroll, so it takes the same
							// end-of-list path.
							if (scrollOffset > 0) {
								done = touchObjectAt(slot, x, y,
										items[i], type, true) ? true : false;
								if (done) {
									if (execute) {
										scrollBy(-listRowHeight);
										currentLevel = -1;
										GameState.playSound(23, 1);
									}
								}
							} else {
								done = processSlot(
										slot, x, y, items[i],
										type, true, false) ? true
												: false;
								if (done) {
									if (execute) {
										GameState.playSound(24, 1);
									}
								}
							}
						}
						break;
					}
					break;
				}
				}
				if (done) {
					return true;
				}
				break;
			}
		}
		return false;
	}

	private static void drawStatusItems(Graphics gr, int itemId, int x, int y, short[][] aaData) {
		if (aaData == null) {
			return;
		}
		for (int i = 0; i < aaData.length; ++i) {
			switch (aaData[i][0]) {
			case 23:
				drawOutlineRect(gr, itemId, x, y, aaData[i]);
				break;

			case 24:
				if (aaData[i][11] == 12303) {
					drawTextItem(gr, itemId, x, y, aaData[i], GameState.statusText);
				} else if (aaData[i][11] == 12310) {
					int count = GameState.getPendingCount();
					if (count == 0) {
						drawTextItem(gr, itemId, x, y, aaData[i], GameState.getString(12311));
					} else {
						String text = GameState.getString(12310);
						drawTextItem(gr, itemId, x, y, aaData[i], GLLib.replaceParam(text, String.valueOf(count)));
					}
				} else {
					drawTextItem(gr, itemId, x, y, aaData[i], null);
				}
				break;

			case 27:
				drawSpriteItem(gr, itemId, x, y, aaData[i]);
				break;

			case 28:
				drawSpriteLabel(gr, itemId, x, y, aaData[i]);
				break;
			}
		}
	}

	private static void drawVisibleItems(Graphics gr, int itemId, int x, int y, short[][] aaData) {
		if (aaData == null) {
			return;
		}
		for (int i = 0; i < aaData.length; ++i) {
			switch (aaData[i][0]) {
			case 23:
				// Field 12 set to 1 hides the element in the alternate layout, and 2 hides it in
				// the normal layout. Fields 14 and 17 follow the same rule for texts and sprites.
				if (aaData[i][12] == 1 && GameState.altLayout || aaData[i][12] == 2 && GameState.altLayout == false) {
					break;
				}
				drawOutlineRect(gr, itemId, x, y, aaData[i]);
				break;

			case 24:
				if (aaData[i][14] == 1 && GameState.altLayout || aaData[i][14] == 2 && GameState.altLayout == false) {
					break;
				}
				// blinking text, hidden on alternate frames
				if (aaData[i][11] == 12298 && (GameState.altLayout || GLLib.frameCounter / 8 % 2 == 0)) {
					break;
				}
				if (aaData[i][11] == 12302) {
					drawTextItem(gr, itemId, x, y, aaData[i], String.valueOf(GameState.displayValue));
				} else {
					drawTextItem(gr, itemId, x, y, aaData[i], null);
				}
				break;

			case 27:
				if (aaData[i][17] == 1 && GameState.altLayout || aaData[i][17] == 2 && GameState.altLayout == false) {
					break;
				}
				// Sprites with id 1000 appear only in the alternate layout.
				if (aaData[i][16] == 1000 && GameState.altLayout == false)
					break;
				drawSpriteItem(gr, itemId, x, y, aaData[i]);
				break;

			case 28:
				if (aaData[i][17] == 1 && GameState.altLayout || aaData[i][17] == 2 && GameState.altLayout == false) {
					break;
				}
				drawSpriteLabel(gr, itemId, x, y, aaData[i]);
				break;
			}
		}
	}

	private static boolean checkPanelActions(int slot, int x, int y, short[][] items, int type, boolean execute) {
		if (items == null)
			return false;
		for (int i = items.length - 1; i >= 0; --i) {
			switch (items[i][0]) {
			case 27:
			case 28:
				// Any touched sprite or label closes the popup, but only action 4 confirms the
				// level select.
				if (!touchObjectAt(slot, x, y, items[i], type, true)) {
					break;
				}

				if (execute) {
					if (items[i][7] == 4) {
						QuestManager.onStartOk();
						GameState.playSound(35, 1);
					}
					GameState.popupVisible = false;
				}

				return true;
			}
		}
		return false;
	}

	public static void moveElement(int menuId, int itemIndex, int newX, int newY) {
		GLLib.debugLog((new StringBuilder()).append("-------------------------GUI_MoveElementPos beforeX = ")
				.append(actionTable[menuId][itemIndex][1]).toString());
		GLLib.debugLog((new StringBuilder()).append("-------------------------GUI_MoveElementPos beforeY = ")
				.append(actionTable[menuId][itemIndex][2]).toString());
		// The arguments are added to the stored position, not assigned. Passing 0, 0 leaves the
		// element in place.
		actionTable[menuId][itemIndex][1] += newX;
		actionTable[menuId][itemIndex][2] += newY;
		GLLib.debugLog((new StringBuilder()).append("-------------------------GUI_MoveElementPos afterX = ").append(
				actionTable[menuId][itemIndex][1]).toString());
		GLLib.debugLog((new StringBuilder()).append("-------------------------GUI_MoveElementPos afterY = ").append(
				actionTable[menuId][itemIndex][2]).toString());
	}

	public static void showTextAt(int x, int y, int w, int h) {
		showTextOverlayAt(x, y, w, h, -1, -1, -1, null);
	}

	public static void showLabelAt(int n, int n2, int n3, int n4) {
		showTextOverlay(n, n2, n3, 0, -1, null);
	}

	private static void drawSpriteLabel(Graphics gr, int n, int n2, int n3, short[] array) {
		drawSpriteNamed(gr, n, n2, n3, array, -1, -1, -1, null);
	}

	private static boolean checkMenuActions(int slot, int x, int y, short[][] items, int type, boolean execute) {
		if (items == null) {
			return false;
		}
		if (menuActive) {
			int n3 = resolveModeChoice(36, x, y, type, execute);
			// Choice 3 in the modal dialog performs the unlock and purchase.
			if (n3 == 3) {
				QuestManager.debugPreClear(QuestManager.currentQuest);
				GameState.spendCurrency(QuestManager.quests[QuestManager.currentQuest][31]);
				QuestManager.setState(0, false);
			}
			return true;
		}
		boolean done = false;
		for (int i = items.length - 1; i >= 0; --i) {
			switch (items[i][0]) {
			case 20:
				done = !checkHit(slot, x, y, items[i], type) ? false : true;
				if (done) {
					if (!execute) {
						return true;
					}
				}
				break;

			case 27:
			case 28:
				done = false;
				short type0 = items[i][7];
				short type1 = items[i][5];
				if (type1 == 8) {
					if (type0 == 0 || type0 == 1) {
						short id = items[i][16];
						final int group = QuestManager.getTargetId(QuestManager.currentQuest, id);
						// findStage returns -2 for stages that cannot be entered. Those elements
						// ignore touches.
						if (group != -2) {
							done = !touchObjectAt(slot, x, y, items[i], type, true) ? false : true;
							if (true == done) {
								if (execute) {
									// Ids at or beyond field 9 of the entry are not entered, and
									// the tap is reported as unhandled.
									if (QuestManager.quests[QuestManager.currentQuest][9] <= id) {
										return false;
									}
									if (group >= 0) {
										QuestManager.setState(0, true);
										GameState.playSound(23, 1);
										// group encodes the stage in its hundreds, so 305 enters
										// stage 3. For -1, Java division truncates -1/100 to 0.
										int n8 = group / 100;
										enterStage(n8, group, true);
										GameState.mapVisible = false;
									} else if (group == -1) {
										QuestManager.setState(0, true);
										GameState.playSound(23, 1);
										int i2 = group / 100;
										enterStage(i2, -1, true);
										GameState.mapVisible = false;
									}
								}
							}
						}
					}
				} else if (type1 == 38) {
					// the buy button is inactive when the entry has no price or is locked
					if (type0 == 37 && (QuestManager.quests[QuestManager.currentQuest][31] <= 0
							|| QuestManager.quests[QuestManager.currentQuest][1] == 5)) {
						break;
					}
					done = !touchObjectAt(slot, x, y, items[i], type, true) ? false : true;
					if (done) {
						if (execute) {
							if (type0 == 7) {
								QuestManager.setState(0, false);
								GameState.playSound(16, 1);
							} else if (type0 == 37) {
								// With enough money the entry is unlocked and the screen is left.
								// Otherwise only purchase is called and the screen stays open.
								if (GameState.getStat(GameState.moneyStat) >= QuestManager.quests[QuestManager.currentQuest][31]) {
									QuestManager.debugPreClear(QuestManager.currentQuest);
									GameState.spendCurrency(QuestManager.quests[QuestManager.currentQuest][31]);
									QuestManager.setState(0, false);
									if (DeviceFlags.highDetail) {
										GameState.playSound(23, 1);
									}
								} else {
									GameState.spendCurrency(QuestManager.quests[QuestManager.currentQuest][31]);
									if (DeviceFlags.highDetail) {
										GameState.playSound(23, 1);
									}
								}
							}
						}
					}
				}
				if (done) {
					return true;
				}
				break;
			}
		}
		return false;
	}

	private static void drawAllItems(Graphics gr, int itemId, int x, int y, short[][] aaData) {
		if (aaData == null) {
			return;
		}
		for (int i = 0; i < aaData.length; ++i) {
			switch (aaData[i][0]) {
			case 21:
				drawHitBox(gr, itemId, x, y, aaData[i]);
				break;

			case 24:
				drawTextItem(gr, itemId, x, y, aaData[i], null);
				break;

			case 27:
				drawSpriteItem(gr, itemId, x, y, aaData[i]);
				break;

			case 23:
				drawOutlineRect(gr, itemId, x, y, aaData[i]);
				break;

			case 22:
				drawPlainSprite(gr, itemId, x, y, aaData[i]);
				break;
			}
		}
	}











    
    
    /** Desenha um vetor de elementos de menu */
    private static void drawBasicEntries(javax.microedition.lcdui.Graphics g, int layerMode, int toggle, int selectedIdx, short[][] elements)
    {
        // A null list draws nothing; unlike drawAllEntries, the render mode and clip are left as
        // they are.
        if(elements == null)
            return;
        
        for(int i = 0; i < elements.length; i++)
        {
            // Types: 24 text, 22 image, 23 bar, 27 icon, 21 hit box; any other type is skipped.
            switch(elements[i][0])
            {
                case 24:
                    drawTextItem(g, layerMode, toggle, selectedIdx, elements[i], null);
                    break;

                case 22:
                    drawPlainSprite(g, layerMode, toggle, selectedIdx, elements[i]);
                    break;

                case 23:
                    drawOutlineRect(g, layerMode, toggle, selectedIdx, elements[i]);
                    break;

                

                case 27:
                    drawSpriteItem(g, layerMode, toggle, selectedIdx, elements[i]);
                    break;

                case 21:
                    drawHitBox(g, layerMode, toggle, selectedIdx, elements[i]);
                    break;
            }
        }
    }

    private static void drawAllEntries(javax.microedition.lcdui.Graphics g, int layerMode, int toggle, int selectedIdx, short[][] elements)
    {
       // Render mode and clip are reset to the full screen before the null check, so they are
       // reset even when there is nothing to draw.
       GLLib.setRenderMode(0);
        GLLib.setClip(0.0f, 0.0f, Screen.screenWidth, Screen.screenHeight);
        
        if(elements == null)
            return;
        
    
        
        
    	
        for(int i = 0; i < elements.length; i++)
        {
            switch(elements[i][0])
            {
                
                // Texto
                case 24:
                    drawTextItem(g, layerMode, toggle, selectedIdx, elements[i], null);
                    break;

                // Imagem
                case 22:
                    drawPlainSprite(g, layerMode, toggle, selectedIdx, elements[i]);
                    break;

                // Barra de progresso
                case 23:
                    drawOutlineRect(g, layerMode, toggle, selectedIdx, elements[i]);
                    break;   

                case 27:
                    drawSpriteItem(g, layerMode, toggle, selectedIdx, elements[i]);
                    break;

                case 21:
                    drawHitBox(g, layerMode, toggle, selectedIdx, elements[i]);
                    break;
            }
        }
    }

    /** Desenha um vetor de elementos de menu com os textos de pontos */
    private static void drawPopupEntries(javax.microedition.lcdui.Graphics g, int layerMode, int toggle, int selectedIdx, short[][] elementArray)
    {
        if(elementArray == null)
            return;

        for(int i = 0; i < elementArray.length; i++)
        {
            switch(elementArray[i][0])
            {
                case 21:
                    // Visibility flag: 1 hides the element in score mode, 2 hides it outside score
                    // mode, any other value always draws it; the flag column differs by type (11,
                    // 12, 14 or 17).
                    if(elementArray[i][11] == 1 && GameState.scoreMode ||
                       elementArray[i][11] == 2 && !GameState.scoreMode)
                        break;

                    drawHitBox(g, layerMode, toggle, selectedIdx, elementArray[i]);
                    break;

                case 22:
                    if(elementArray[i][12] == 1 && GameState.scoreMode ||
                       elementArray[i][12] == 2 && !GameState.scoreMode)
                        break;

                    drawPlainSprite(g, layerMode, toggle, selectedIdx, elementArray[i]);
                    break;

                case 23:
                    if(elementArray[i][12] == 1 && GameState.scoreMode ||
                       elementArray[i][12] == 2 && !GameState.scoreMode)
                        break;

                    drawOutlineRect(g, layerMode, toggle, selectedIdx, elementArray[i]);
                    break;

                case 24:
                    if(elementArray[i][14] == 1 && GameState.scoreMode ||
                       elementArray[i][14] == 2 && !GameState.scoreMode)
                        break;

                    // Field 13 selects how the text is shown; kinds not listed here are drawn
                    // every frame.
                    switch(elementArray[i][13])
                    {
                        case 0:
                            // The division by 8 makes the text blink, shown for 8 frames and
                            // hidden for the next 8, e.g. frames 0 to 7 drawn, 8 to 15 not.
                            if(!GameState.scoreMode)
                                if((GameState.frameCounter / 8 % 2) == 0)
                                    drawTextItem(g, layerMode, toggle, selectedIdx, elementArray[i], null);
                            break;

                        case 10:
                            // Each popup row holds kind, slot and y offset; only kind 1 popups are
                            // drawn by this text entry, and null rows are skipped.
                            if(GameState.scoreMode && GameState.scorePopups != null)
                            {
                                for(int j = 0; j < GameState.scorePopups.length; j++)
                                {
                                    if(GameState.scorePopups[j] != null && GameState.scorePopups[j][0] == 1)
                                    {
                                        int[] pos = GameState.getSlotPosition(GameState.scorePopups[j][1], true);
                                        // toggle is added to the x and selectedIdx to the y, so
                                        // the popup follows the same offset as the rest of the
                                        // layer.
                                        drawTextItem(g, layerMode, toLocalX(pos[0] + toggle),
                                                     pos[1] + GameState.scorePopups[j][2] + selectedIdx, elementArray[i], null);
                                    }
                                }
                            }
                            break;

                        case 11:
                            if(GameState.scoreMode && GameState.scorePopups != null)
                            {
                                for(int j = 0; j < GameState.scorePopups.length; j++)
                                {
                                    if(GameState.scorePopups[j] != null && GameState.scorePopups[j][0] == 2)
                                    {
                                        int[] pos = GameState.getSlotPosition(GameState.scorePopups[j][1], false);
                                        drawTextItem(g, layerMode, toLocalX(pos[0] + toggle),
                                                     toLocalY(pos[1] + GameState.scorePopups[j][2] + selectedIdx), elementArray[i], null);
                                    }
                                }
                            }
                            break;

                        case 12:
                            // Kind 12 blinks like kind 0, but only in score mode.
                            if(GameState.scoreMode)
                                if((GameState.frameCounter / 8 % 2) == 0)
                                    drawTextItem(g, layerMode, toggle, selectedIdx, elementArray[i], null);
                            break;

                        case 13:
                            if(GameState.scoreMode && GameState.scorePopups != null)
                            {
                                for(int j = 0; j < GameState.scorePopups.length; j++)
                                {
                                    if(GameState.scorePopups[j] != null && GameState.scorePopups[j][0] == 3)
                                    {
                                        int[] pos = GameState.getSlotPosition(GameState.scorePopups[j][1], false);
                                        drawTextItem(g, layerMode, toLocalX(pos[0] + toggle),
                                                     toLocalY(pos[1] + GameState.scorePopups[j][2] + selectedIdx), elementArray[i],
                                                     new StringBuffer().append(GameState.getString(elementArray[i][11])).append(" -1").toString());
                                    }
                                }
                            }
                            break;

                        default:
                            drawTextItem(g, layerMode, toggle, selectedIdx, elementArray[i], null);
                            break;
                    }
                    break;

                case 25:
                    if(elementArray[i][14] == 1 && GameState.scoreMode ||
                       elementArray[i][14] == 2 && !GameState.scoreMode)
                        break;

                    drawLabel(g, layerMode, toggle, selectedIdx, elementArray[i], new StringBuffer().append(GameState.scoreValue).toString());
                    break;

                case 27:
                    if(elementArray[i][17] == 1 && GameState.scoreMode ||
                       elementArray[i][17] == 2 && !GameState.scoreMode ||
                       elementArray[i][16] == 1000 && !GameState.scoreMode)
                        break;

                    drawSpriteItem(g, layerMode, toggle, selectedIdx, elementArray[i]);
                    break;

                case 28:
                    if(elementArray[i][17] == 1 && GameState.scoreMode ||
                       elementArray[i][17] == 2 && !GameState.scoreMode)
                        break;

                    drawSpriteLabel(g, layerMode, toggle, selectedIdx, elementArray[i]);
                    break;
            }
        }
    }

    /** Desenha um vetor de elementos de menu ignorando alguns estados */
    private static void drawFlaggedEntries(javax.microedition.lcdui.Graphics g, int layerMode, int toggle, int selectedIdx, short[][] elementArray)
    {
        if(elementArray == null)
            return;
        
        for(int i = 0; i < elementArray.length; i++)
        {
          
                switch(elementArray[i][0])
                {
                    case 23:
                        if(elementArray[i][12] == 1 && GameState.scoreMode)
                            break;
                        
                        if(elementArray[i][12] == 2 && !GameState.scoreMode)
                            break;

                        drawOutlineRect(g, layerMode, toggle, selectedIdx, elementArray[i]);
                        break;

                    case 27:
                        if(elementArray[i][17] == 1 && GameState.scoreMode)
                            break;

                        else if(elementArray[i][17] == 2 && !GameState.scoreMode)
                            break;

                        else if(elementArray[i][16] == 1000 && !GameState.scoreMode)
                            break;
                        else
                        {
                            // Icons 10 to 14 are left out of this view; every other icon passes on
                            // to drawIcon.
                            switch(elementArray[i][16])
                            {
                                // Nao desenha os icones 10 a 14
                                case 10:
                                    break;

                                case 11:
                                    break;

                                case 12:
                                    break;

                                case 13:
                                    break;

                                case 14:
                                    break;

                                default:
                                    drawSpriteItem(g, layerMode, toggle, selectedIdx, elementArray[i]);
                                    break;
                            }
                        }
                        break;

                    case 21:
                        if(elementArray[i][11] == 1 && GameState.scoreMode ||
                           elementArray[i][11] == 2 && !GameState.scoreMode)
                            break;

                        drawHitBox(g, layerMode, toggle, selectedIdx, elementArray[i]);
                        break;

                 
                    case 22:
                        if(elementArray[i][12] == 1 && GameState.scoreMode ||
                           elementArray[i][12] == 2 && !GameState.scoreMode)
                            break;

                        drawPlainSprite(g, layerMode, toggle, selectedIdx, elementArray[i]);
                        break;

                    case 24:
                        if(elementArray[i][14] == 1 && GameState.scoreMode ||
                           elementArray[i][14] == 2 && !GameState.scoreMode)
                            break;

                        switch(elementArray[i][13])
                        {
                            case 0:
                                if(!GameState.scoreMode)
                                    if((GameState.frameCounter / 8 % 2) == 0)
                                        drawTextItem(g, layerMode, toggle, selectedIdx, elementArray[i], null);
                                break;

                            case 1:
                                if(GameState.scoreMode)
                                {
                                    if(GameState.scorePopups != null)
                                    {
                                        for(int j = 0; j < GameState.scorePopups.length; j++)
                                        {
                                            if(GameState.scorePopups[j] != null)
                                                if(GameState.scorePopups[j][0] == 2)
                                                    drawTextItem(g, layerMode, GameState.scorePopups[j][1] + toggle,
                                                                 GameState.scorePopups[j][2] + 330 + selectedIdx, elementArray[i], null);
                                        }
                                    }
                                }
                                break;

                            case 2:
                                if(GameState.scoreMode)
                                {
                                    if(GameState.scorePopups != null)
                                    {
                                        for(int j = 0; j < GameState.scorePopups.length; j++)
                                        {
                                            if(GameState.scorePopups[j] != null)
                                            {
                                                // Kind 0 popups read "+2" and kind 1 read "-1";
                                                // other kinds draw nothing.
                                                if(GameState.scorePopups[j][0] == 0)
                                                    drawTextItem(g, layerMode, toLocalX(GameState.scorePopups[j][1] + toggle),
                                                                 GameState.scorePopups[j][2] + 330 + selectedIdx, elementArray[i], "+2");
                                                else if(GameState.scorePopups[j][0] == 1)
                                                    drawTextItem(g, layerMode, toLocalX(GameState.scorePopups[j][1] + toggle),
                                                                 GameState.scorePopups[j][2] + 330 + selectedIdx, elementArray[i], "-1");
                                            }
                                        }
                                    }
                                }
                                break;

                            default:
                                drawTextItem(g, layerMode, toggle, selectedIdx, elementArray[i], null);
                                break;
                        }

                        break;

                    case 25:
                        if(elementArray[i][14] == 1 && GameState.scoreMode ||
                           elementArray[i][14] == 2 && !GameState.scoreMode)
                            break;

                        // The score is formatted through formatNumber with 2 as its second
                        // argument before it is drawn.
                        StringBuffer gainText = new StringBuffer().append(GameState.formatNumber(GameState.scoreValue, 2));
                        drawLabel(g, layerMode, toggle, selectedIdx, elementArray[i], gainText.toString());
                        
                        break;

                case 28:
                    if(elementArray[i][17] == 1 && GameState.scoreMode ||
                       elementArray[i][17] == 2 && !GameState.scoreMode)
                        break;

                    drawSpriteLabel(g, layerMode, toggle, selectedIdx, elementArray[i]);
                    break;
            }
        }
    }


    /** Verifica se o usuario tocou em algum elemento */
    private static boolean processTriggers(int layerMode, int param1, int param2, short[][] elementArray, int pressType, boolean CanModify)
    {
        // While the menu is active the touch goes to resolveModeChoice and the method reports it
        // handled, without looking at the elements.
        if(menuActive)
            resolveModeChoice(36, param1, param2, pressType, CanModify);
        else if(elementArray == null)
            return false;
        else
        {
            // Hit testing runs from the last element to the first, the reverse of drawing, so the
            // element painted on top gets the touch first.
            for(int i = elementArray.length - 1; i >= 0; i--)
            {
                switch(elementArray[i][0])
                {
                    case 27:

                    case 28:
                        

                        // In this loop the element at index 10 is skipped while hideExtraOption is
                        // set, so it can be neither hit nor block the touch from reaching lower
                        // elements.
                        if(i == 10 && GameState.hideExtraOption)
                            continue;

                        if(touchObjectAt(layerMode, param1, param2, elementArray[i], pressType, true))
                        {
                            
                            // With CanModify false a hit is still reported as handled but has no
                            // side effects, so callers can test for a hit without acting on it.
                            if(CanModify) 
                            {
                                
                                if(elementArray[i][7] == 4)
                                {
                                    QuestManager.onEndOk();
                                    GameState.playSound(35, 1);
                                }

                                // Action 59 works only at level 0 or from level 13 up; at other
                                // levels the hit is still consumed with no effect.
                                if(elementArray[i][7] == 59 &&
                                    (GameState.currentLevel >= 13 || GameState.currentLevel == 0))
                                {
                                    GameState.playSound(23, 1);
                                    // When the feature is not available, the stage text is shown
                                    // and the method returns before the unlock check runs.
                                    if(!GameState.isFeatureAvailable())
                                    {
                                        showMessage(1, 13437, true);
                                        return true; 
                                    }

                                    if(!GameState.isUnlocked(1))
                                        GameState.showUnlockPrompt();
                                    else
                                        GameState.openFeature();
                                }
                            }
                            
                            // Any hit on type 27 or 28 ends the scan, even when its action is not
                            // one of those handled above.
                            return true;
                        }
                        break;

                }
            }

            return false;
        }

        return true;
    }

    /** Verifica se o usuario tocou em algum elemento e trata a saida do menu */
    private static boolean processExitTriggers(int layerMode, int param1, int param2, short[][] elementArray, int pressType, boolean CanModify)
    {
        // Same routing as processTriggers, but action 4 also closes the state and runs the pending
        // return action.
        if(menuActive)
            resolveModeChoice(36, param1, param2, pressType, CanModify);
        else if(elementArray == null)
            return false;
        else
        {
            for(int i = elementArray.length - 1; i >= 0; i--)
            {
                switch(elementArray[i][0])
                {
                    case 27:

                    case 28:
                        // Here the hidden option sits at index 7, not 10 as in processTriggers, so
                        // the two menus must keep their element order in step with these indexes.
                        if(i == 7 && GameState.hideExtraOption)
                            continue;

                        if(touchObjectAt(layerMode, param1, param2, elementArray[i], pressType, true))
                        {
                            if(!CanModify)
                                return true;

                            short clickType = elementArray[i][7];

                            if(clickType == 4)
                            {
                                // The current state is left before any return action runs, so
                                // every branch below starts from a state that has already been
                                // closed.
                                GameState.leaveState(GameState.currentState);
                                GameState.playSound(35, 1);

                                switch(GameState.returnAction)
                                {
                                    case 0:
                                        boolean resume;
                                        // Resuming needs both resume not blocked and track type 5;
                                        // elapsed time is truncated to whole seconds, e.g. 12345
                                        // ms becomes 12.
                                        if(!GameState.resumeBlocked && GameState.getTrackType(GameState.currentTrack) == 5)
                                        {
                                            if(GameState.previousState != 26)
                                                GameState.elapsedSeconds = (int) (GameState.elapsedMillis / 1000L);
                                            resume = true;
                                        }
                                        else
                                            resume = false;

                                        // When the previous state is 26 the resume state 34 is
                                        // skipped and play returns straight to state 26, even if
                                        // resume was true.
                                        if(resume && GameState.previousState != 26)
                                        {
                                            GameState.setState(34, true);
                                            return true;
                                        }

                                        GameState.setState(GameState.previousState, false);
                                        return true;

                                    // Modes 1 and 2 set returnAction back to 0 after acting, so
                                    // the next exit takes the normal path unless something sets it
                                    // again.
                                    case 1:
                                        savePosition(true);
                                        GameState.returnAction = 0;
                                        return true;

                                    case 2:
                                        GameState.restartRace(true);
                                        GameState.returnAction = 0;
                                        return true;

                                    default:
                                        return true;
                                }
                            }

                            if(clickType == 59 &&
                                (GameState.currentLevel >= 13 || GameState.currentLevel == 0))
                            {
                                GameState.playSound(23, 1);
                                if(!GameState.isFeatureAvailable())
                                {
                                    showMessage(1, 13437, true);
                                    return true;
                                }

                                if(!GameState.isUnlocked(1))
                                    GameState.showUnlockPrompt();
                                else
                                    GameState.resumeFeature();

                                return true;
                            }

                            // Outros cliques seguem para os proximos elementos
                        }
                        break;
                }
            }

            return false;
        }

        return true;
    }

    /** Verifica se o usuario tocou em algum elemento */
    private static boolean checkTypedHit(int layerMode, int param1, int param2, short[][] elementArray, int pressType, boolean CanModify)
    {
        if(elementArray == null)
            return false;

        for(int i = elementArray.length - 1; i >= 0; i--)
        {
            switch(elementArray[i][0])
            {
                case 28:
                    if(touchObjectAt(layerMode, param1, param2, elementArray[i], pressType, true))
                    {
                        if(CanModify)
                            if(elementArray[i][7] == 4)
                            {
                                // The selection callback gets the layer, the element type and
                                // field 17 of the element.
                                GameState.onTutorialTap(layerMode, elementArray[i][0], elementArray[i][17]);
                                GameState.playSound(35, 1);
                            }
                        return true;
                    }

                    break;

                case 27:
                    if(touchObjectAt(layerMode, param1, param2, elementArray[i], pressType, true))
                        return true;

                    break;

                case 24:
                    // Text elements use touchObject and bars use checkTouch, unlike icons and
                    // panels, which go through touchObjectAt.
                    if(touchObject(layerMode, param1, param2, elementArray[i], pressType))
                        return true;

                    break;

                case 23:
                    if(checkTouch(layerMode, param1, param2, elementArray[i], pressType))
                        return true;

                    break;
            }
        }

        return false;
    }

    private static boolean checkBasicTouch(int layerMode, int param1, int param2, short[][] elementArray, int pressType, boolean CanModify)
    {
        if(elementArray == null)
            return false;

        for(int i = elementArray.length - 1; i >= 0; i--)
        {
            switch(elementArray[i][0])
            {
               

                case 27:
                    // Type 27 elements can be hit only while setting 8 equals 1; otherwise touches
                    // pass through them.
                    if(GameState.settings[8] != 1)
                        break;

                    if(touchObjectAt(layerMode, param1, param2, elementArray[i], pressType, true))
                        return true;

                    break;

                case 24:
                    if(touchObject(layerMode, param1, param2, elementArray[i], pressType))
                        return true;

                    break;

                case 23:
                    if(checkTouch(layerMode, param1, param2, elementArray[i], pressType))
                        return true;

                    break;
            }
        }

        return false;
    }

    /** Devolve o texto de um item pelo seu id, procurando no grupo id / 100 */
    public static String getItemName(int itemId, boolean flag)
    {
        // The group is the id divided by 100, e.g. item 1203 is looked up in group 12.
        int group = itemId / 100;

        // groupIds, groupSizes, groupOffsets and itemIds are parallel arrays indexed by group;
        // groupIds must be loaded before this is called.
        for(int i = 0; i < groupIds.length; i++)
        {
            if(group == groupIds[i])
            {
                for(int j = 0; j < groupSizes[i]; j++)
                {
                    // The string index is offset plus position, e.g. a group offset of 5 and
                    // position 3 give index 9224; with repeated group ids the first match wins.
                    if(itemId == itemIds[i][j])
                        return GameState.getString(groupOffsets[i] + 9216 + j, flag);
                }
            }
        }

        // An id in no group, or in a group without that id, falls back to the string at index
        // 9216.
        return GameState.getString(9216, flag);
    }

    /** Desenha um vetor de elementos mostrando o estato do jogo */
    private static void drawStateEntries(javax.microedition.lcdui.Graphics g, int layerMode, int toggle, int selectedIdx, short[][] elementArray)
    {
        if(elementArray == null)
            return;
        
        for(int i = 0; i < elementArray.length; i++)
        {
            switch(elementArray[i][0])
            {
                case 23:
                    if(elementArray[i][12] == 1 && GameState.scoreMode)
                        break;
                    
                    if(elementArray[i][12] == 2 && !GameState.scoreMode)
                        break;

                    drawOutlineRect(g, layerMode, toggle, selectedIdx, elementArray[i]);
                    break;

                case 27:
                    if(elementArray[i][17] == 1 && GameState.scoreMode)
                        break;

                    else if(elementArray[i][17] == 2 && !GameState.scoreMode)
                        break;

                    else if(elementArray[i][16] == 1000 && !GameState.scoreMode)
                        break;

                    else
                    {
                        switch(elementArray[i][16])
                        {
                            // Icon kinds 2, 3 and 4 pick slot types 6, 8 and 7, in that order; the
                            // icon is drawn once for each matching slot.
                            case 2:
                                for(int j = 0; j < GameState.slotTypes.length; j++)
                                {
                                    if(GameState.slotTypes[j] == 6)
                                        drawSpriteItem(g, layerMode, toLocalX(GameState.slotX + j * 134 + toggle),
                                                 toLocalY(GameState.slotY + GameState.slotOffsetY + 35 + selectedIdx), elementArray[i]);
                                }
                                break;

                            case 3:
                                for(int j = 0; j < GameState.slotTypes.length; j++)
                                {
                                    if(GameState.slotTypes[j] == 8)
                                        drawSpriteItem(g, layerMode, toLocalX(GameState.slotX + j * 134 + toggle),
                                                 toLocalY(GameState.slotY + GameState.slotOffsetY + 35 + selectedIdx), elementArray[i]);
                                }
                                break;

                            case 4:
                                for(int j = 0; j < GameState.slotTypes.length; j++)
                                {
                                    if(GameState.slotTypes[j] == 7)
                                        drawSpriteItem(g, layerMode, toLocalX(GameState.slotX + j * 134 + toggle),
                                                 toLocalY(GameState.slotY + GameState.slotOffsetY + 35 + selectedIdx), elementArray[i]);
                                }
                                break;

                            default:
                                drawSpriteItem(g, layerMode, toggle, selectedIdx, elementArray[i]);
                                break;
                        }
                    }
                    break;

                case 21:
                    if(elementArray[i][11] == 1 && GameState.scoreMode ||
                       elementArray[i][11] == 2 && !GameState.scoreMode)
                        break;

                    drawHitBox(g, layerMode, toggle, selectedIdx, elementArray[i]);
                    break;

                
                case 22:
                    if(elementArray[i][12] == 1 && GameState.scoreMode ||
                       elementArray[i][12] == 2 && !GameState.scoreMode)
                        break;

                    drawPlainSprite(g, layerMode, toggle, selectedIdx, elementArray[i]);
                    break;

                case 24:
                    if(elementArray[i][14] == 1 && GameState.scoreMode ||
                       elementArray[i][14] == 2 && !GameState.scoreMode)
                        break;

                    switch(elementArray[i][13])
                    {
                        case 0:
                        	
                            if(!GameState.showFinalScore)
                                if((GameState.frameCounter / 8 % 2) == 0)
                                    drawTextItem(g, layerMode, toggle, selectedIdx, elementArray[i], null);
                            break;

                        case 1:
                            // The final score is drawn as left score, " : ", then right score,
                            // e.g. "3 : 1".
                            if(GameState.showFinalScore)
                            {
                                StringBuffer buffer = new StringBuffer();
                                buffer = buffer.append(GameState.leftScore).append(" : ").append(GameState.rightScore);
                                drawTextItem(g, layerMode, toggle, selectedIdx, elementArray[i], buffer.toString());
                            }

                            break;

                        case 2:
                            for(int j = 0; j < GameState.slotTypes.length; j++)
                            {	
                            
                                if(GameState.slotTypes[j] == 6)
                                    drawTextItem(g, layerMode, toLocalX(GameState.slotX + j * 134 + toggle),
                                                 toLocalY(GameState.slotY + GameState.slotOffsetY + 35 + selectedIdx), elementArray[i], null);
                            }
                            break;

                        case 3:
                            for(int j = 0; j < GameState.slotTypes.length; j++)
                            {
                                if(GameState.slotTypes[j] == 8)
                                    drawTextItem(g, layerMode, toLocalX(GameState.slotX + j * 134 + toggle),
                                                 toLocalY(GameState.slotY + GameState.slotOffsetY + 35 + selectedIdx), elementArray[i], null);
                            }
                            break;

                        case 4:
                            for(int j = 0; j < GameState.slotTypes.length; j++)
                            {
                                if(GameState.slotTypes[j] == 7)
                                    drawTextItem(g, layerMode, toLocalX(GameState.slotX + j * 134 + toggle),
                                                 toLocalY(GameState.slotY + GameState.slotOffsetY + 35 + selectedIdx), elementArray[i], null);
                            }
                            break;

                        case 6:

                        case 7:

                        case 8:
                            // Texts 6, 7 and 8 are drawn only in game phase 2, and only the one
                            // whose kind equals selectedSlot.
                            if(GameState.gamePhase == 2)
                                if(elementArray[i][13] == GameState.selectedSlot)
                                    drawTextItem(g, layerMode, toggle, selectedIdx, elementArray[i], null);

                            break;

                        case 9:
                            if(GameState.gamePhase == 2)
                                if((GameState.frameCounter / 8 % 2) == 0)
                                    drawTextItem(g, layerMode, toggle, selectedIdx, elementArray[i], null);

                            break;

                        case 10:
                            // Ticks are shown as whole units of 20, e.g. 45 ticks shows "2"; at 10
                            // ticks or fewer nothing is drawn, and 11 to 19 show "0".
                            if(GameState.countdownTicks > 10)
                            {
                                StringBuffer buffer = new StringBuffer().append(GameState.countdownTicks / 20);
                                drawTextItem(g, layerMode, toggle, selectedIdx, elementArray[i], buffer.toString());
                            }
                            break;

                        default:
                            // Other texts are drawn while the final score shows, or always when
                            // their flag is 1, which by the check above means outside score mode.
                            if(!GameState.showFinalScore && elementArray[i][14] != 1)
                                break;

                            drawTextItem(g, layerMode, toggle, selectedIdx, elementArray[i], null);
                            break;
                    }
                    break;

                case 28:
                    if(elementArray[i][17] == 1 && GameState.scoreMode ||
                       elementArray[i][17] == 2 && !GameState.scoreMode)
                        break;

                    drawSpriteLabel(g, layerMode, toggle, selectedIdx, elementArray[i]);
                    break;
            }
        }
    }

    private static boolean checkSpecialTrigger(int layerMode, int param1, int param2, short[][] elementArray, int pressType, boolean CanModify)
    {
        if(elementArray == null)
            return false;

        for(int i = elementArray.length - 1; i >= 0; i--)
        {
            switch(elementArray[i][0])
            {
                case 28:
                    if(touchObjectAt(layerMode, param1, param2, elementArray[i], pressType, true))
                    {

                        if(CanModify)
                        {

                            short frameType = elementArray[i][5];
                            short clickType = elementArray[i][7];

                            // Only a type 28 element with frame 38 and action 4 turns the help
                            // page; any other hit with CanModify set breaks out and lets lower
                            // elements be tested.
                            if(frameType == 38 && clickType == 4)
                            {

                                GameState.playSound(35, 1);

                                GameState.nextHelpPage();
                                return true;
                            }

                            // Outros cliques seguem para os proximos elementos
                            break;
                        }

                        // Without CanModify any hit is reported as handled.
                        return true;
                    }
                    break;
            }
        }

        return false;
    }

    /** Desloca na vertical um elemento da camada 1 */
    private static void moveEntry(int layerMode, int index, int delta)
    {
        // This always changes layer 1, whatever layerMode is; field 2 is shifted by delta, and the
        // short sum wraps, e.g. 32767 plus 1 gives -32768.
        actionTable[1][index][2] += (short) delta;
    }

    /** Libera todos os elementos de um menu e suas respectivas imagens */
    public static void releaseLayerRows(int layerMode, boolean CanModify)
    {
        // Images are released only when CanModify is set, and before the rows are dropped.
        if(CanModify)
            releaseLayerImages(layerMode);

        for(int i = 0; i < actionTable[layerMode].length; i++)
        {
            if(actionTable[layerMode][i] != null)
                actionTable[layerMode][i] = null;

            actionTable[layerMode][i] = null;
        }

        // Afterwards the layer is null, so the layer must be built again before it is drawn or
        // hit-tested.
        actionTable[layerMode] = null;
    }


    private static boolean specialTouched;
    public static boolean popupActive;
    private static int textPadding;

    // Creates the sprites of a panel; with a start row other than -1 at most 10 are created per call
    public static boolean createSprites(int panelId, int spriteParam, int startRow) {
        boolean ok = false;
        // A panel without a row table has nothing to load and counts as finished.
        if (actionTable[panelId] == null) {
            return true;
        }
        int row = (startRow == -1) ? 0 : startRow;
        int created = 0;
        int S_MAX_CREATED_TIME_EACH_FRAME = 10;
        GLLib.prepareLoading();
        while (row < actionTable[panelId].length) {
            switch (actionTable[panelId][row][0]) {
                case 27:
                    if (actionTable[panelId][row][5] < 53) {
                    	// A negative field 8 puts the row on instance 0 of its sprite index, and
                    	// no animation is set here.
                    	if(actionTable[panelId][row][8] < 0){
                    		actionTable[panelId][row][6] = 0;
                    		if (cells[actionTable[panelId][row][5]][0] == null) {
                                cells[actionTable[panelId][row][5]][0] = GameState.createSprite(actionTable[panelId][row][0], actionTable[panelId][row][5], spriteParam);
                                created++;
                            }
                    	}else if (cachedImageCounts[actionTable[panelId][row][5]] < 20) {
                    		// A row with a non-negative field 8 takes the next free instance slot
                    		// of its sprite index and keeps it in field 6. There are at most 20
                    		// slots per sprite index, counted across every call.
                    		actionTable[panelId][row][6] = cachedImageCounts[actionTable[panelId][row][5]]++;
                    		if (cells[actionTable[panelId][row][5]][actionTable[panelId][row][6]] == null) {
                                cells[actionTable[panelId][row][5]][actionTable[panelId][row][6]] = GameState.createSprite(actionTable[panelId][row][0], actionTable[panelId][row][5], spriteParam);
                                // A negative field 7 starts the animation given by field 8 on the
                                // new sprite.
                                if (actionTable[panelId][row][7] < 0) {
                                    cells[actionTable[panelId][row][5]][actionTable[panelId][row][6]].setSequence(actionTable[panelId][row][8], -1);
                                }
                                created++;
                            }
                        } else {
                            GLLib.debugLog(new StringBuffer("s_playerCreatedCnt[").append(actionTable[panelId][row][5]).append("] is over MAX_PLAYER_EACH_SPRITE(20").toString());
                        }
                    	// Counted even when the 20-slot cap was hit and no slot was assigned.
                    	imageRefCounts[actionTable[panelId][row][5]]++;
                    }
                    break;
                case 28:
                	if(actionTable[panelId][row][5] < 53) {
                		if(actionTable[panelId][row][8] < 0){
                			actionTable[panelId][row][6] = 0;
                			if(cells[actionTable[panelId][row][5]][0] == null){
                				// Type 28 rows are built as type 27, so both kinds share the same
                				// cells and counters.
                				cells[actionTable[panelId][row][5]][0] = GameState.createSprite(27, actionTable[panelId][row][5], spriteParam);
                				created++;
                			}
                		}else if(cachedImageCounts[actionTable[panelId][row][5]] < 20) {
                            actionTable[panelId][row][6] = cachedImageCounts[actionTable[panelId][row][5]]++;
                            if(cells[actionTable[panelId][row][5]][actionTable[panelId][row][6]] == null) {
                                 cells[actionTable[panelId][row][5]][actionTable[panelId][row][6]] = GameState.createSprite(27, actionTable[panelId][row][5], spriteParam);
                                 if(actionTable[panelId][row][7] < 0) {
                                	 cells[actionTable[panelId][row][5]][actionTable[panelId][row][6]].setSequence(actionTable[panelId][row][8], -1);
                                 }
                                 created++;
                            }
                        } else{
                            GLLib.debugLog(new StringBuffer("s_playerCreatedCnt[").append(actionTable[panelId][row][5]).append("] is over MAX_PLAYER_EACH_SPRITE(20").toString());
                        }
                		imageRefCounts[actionTable[panelId][row][5]]++;
                	}
                	break;
                default:
                    break;
            }
            // A full load (startRow -1) never stops early. Each row creates at most one sprite, so
            // an incremental call stops right after the tenth creation and returns false.
            if ((startRow == -1) || (created < S_MAX_CREATED_TIME_EACH_FRAME)) {
                row++;
            } else {
                // Resume from the next row, since this row is already done; the caller passes
                // spriteLoadIndex back as startRow. If the budget runs out on the last row, the
                // index equals the row count, and the next call only finishes up and returns true.
                GameState.spriteLoadIndex = row + 1;
                break;
            }
        }

        // Only a pass that reached the end resets spriteLoadIndex and reports completion.
        if (row == actionTable[panelId].length) {
            GameState.spriteLoadIndex = 0;
            ok = true;
        }
        
        return ok;
    }

    private static boolean touchSpecialPanel(int panelId, int x, int y, short[][] entries, int event, boolean apply) {
        boolean handled = true;
        if (entries == null) {
            handled = false;
        } else {
            // Walk back to front so the topmost entry is tested first.
            for (int i = entries.length - 1; i >= 0; i--) {
                switch (entries[i][0]) {
                    case 27:
                    case 28: {
                        short visibility = entries[i][17];
                        short action = entries[i][16];
                        // Visibility-1 entries on the normal layer act as navigation. Actions 3000
                        // and 3002 go back, 3001 leaves the menu for menu 28 and returns to the
                        // saved state, and any other action just consumes the touch.
                        if (visibility == 1 && !GameState.isSpecialLayer) {
                            if (touchObjectAt(panelId, x, y, entries[i], event, true)) {
                                if (apply) {
                                    if (action != 3000 && action != 3002) {
                                        if (action == 3001) {
                                            GameState.leaveMenu();
                                            GameState.showMenu(28, true);
                                            GameState.setState(GameState.returnState, false);
                                        }
                                        return handled;
                                    }
                                    GameState.handleBackAction();
                                }
                                return handled;
                            }
                            break;
                        }
                        // Outside the visibility-1 case, only action 1000 ends an applied touch.
                        // With apply set, a hit on any other action keeps the search going to
                        // entries below. Without apply, any hit is reported.
                        if (touchObjectAt(panelId, x, y, entries[i], event, true)) {
                            if (apply) {
                                if (action == 1000) {
                                    specialTouched = true;
                                    if (GameState.isSpecialLayer) {
                                        pauseGame(true);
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
            // Nothing was hit
            if (GameState.playMode == 2 && !specialTouched && (GameState.menuType == 0 || GameState.menuType == 2) && event == 0 && GameState.touchState == 1) {
                GameState.onEmptyTouch();
            }
            handled = false;
        }
        return handled;
    }

    public static void openPanel(int panelId, int x, int y) {
        showTextOverlay(panelId, x, y, -1, -1, null);
    }

    private static void paintPanelEntries(Graphics g, int panelId, int slotWidth, int slotHeight, short[][] entries) {
        if (entries != null) {
            for (int i = 0; i < entries.length; i++) {
                switch (entries[i][0]) {
                    case 21:
                        drawHitBox(g, panelId, slotWidth, slotHeight, entries[i]);
                        break;
                    case 22:
                        drawPlainSprite(g, panelId, slotWidth, slotHeight, entries[i]);
                        break;
                    case 23:
                        drawOutlineRect(g, panelId, slotWidth, slotHeight, entries[i]);
                        break;
                    case 24:
                        drawTextItem(g, panelId, slotWidth, slotHeight, entries[i], null);
                        break;
                    case 27:
                        paintEntry(g, panelId, slotWidth, slotHeight, entries[i]);
                        break;
                    default:
                        break;
                }
            }
        }
    }

    private static boolean touchLayerPanel(int panelId, int x, int y, short[][] entries, int event, boolean apply) {
        boolean handled = true;
        if (entries == null) {
            handled = false;
        } else {
            for (int i = entries.length - 1; i >= 0; i--) {
                switch (entries[i][0]) {
                    case 27:
                    case 28:
                        // Only hits that reach a return end the search. With apply set, action
                        // 1000 and the visibility-1 navigation actions run and then let lower
                        // entries be tested. If nothing returns, the result is false.
                        if (touchObjectAt(panelId, x, y, entries[i], event, true)) {
                            if (apply) {
                                if (entries[i][16] == 1000) {
                                    if (GameState.isSpecialLayer) {
                                        pauseGame(true);
                                    }
                                    break;
                                }
                                if (entries[i][17] == 1 && !GameState.isSpecialLayer) {
                                    if (apply) {
                                        if (entries[i][16] != 3000 && entries[i][16] != 3002) {
                                            if (entries[i][16] == 3001) {
                                                GameState.leaveMenu();
                                                GameState.showMenu(28, true);
                                                GameState.setState(GameState.returnState, false);
                                            }
                                            break;
                                        }
                                        GameState.handleBackAction();
                                        break;
                                    }
                                    return handled;
                                }
                                // On the special layer, actions 10 to 14 pick a slot; for example,
                                // action 12 selects slot 2. Any other action still consumes the
                                // touch.
                                if (GameState.isSpecialLayer && entries[i][17] != 1) {
                                    if (apply) {
                                        switch (entries[i][16]) {
                                            case 10:
                                            case 11:
                                            case 12:
                                            case 13:
                                            case 14:
                                                GameState.selectedSlot = entries[i][16] - 10;
                                                return handled;
                                            default:
                                                return handled;
                                        }
                                    }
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

    private static void paintGamePanel(Graphics g, int panelId, int x, int y, short[][] entries) {
        if (entries != null) {
            for (int i = 0; i < entries.length; i++) {
                // Each entry type keeps its visibility flag in a different field: 11 for type 21,
                // 12 for types 22 and 23, 14 for types 24 and 25, and 17 for types 27 and 28.
                switch (entries[i][0]) {
                    case 21:
                        // Visibility 1: normal layer only, 2: special layer only
                        if (entries[i][11] == 1 && GameState.isSpecialLayer || entries[i][11] == 2 && !GameState.isSpecialLayer) {
                            break;
                        }
                        drawHitBox(g, panelId, x, y, entries[i]);
                        break;
                    case 22:
                        if (entries[i][12] == 1 && GameState.isSpecialLayer || entries[i][12] == 2 && !GameState.isSpecialLayer) {
                            break;
                        }
                        drawPlainSprite(g, panelId, x, y, entries[i]);
                        break;
                    case 23:
                        if (entries[i][12] == 1 && GameState.isSpecialLayer || entries[i][12] == 2 && !GameState.isSpecialLayer) {
                            break;
                        }
                        drawOutlineRect(g, panelId, x, y, entries[i]);
                        break;
                    case 24:
                        if (entries[i][14] == 1 && GameState.isSpecialLayer || entries[i][14] == 2 && !GameState.isSpecialLayer) {
                            break;
                        }
                        switch (entries[i][13]) {
                            case 0:
                                if (GameState.showLabel) {
                                    // Menu type 1 shows the entry's own text id; all other menu
                                    // types use the fixed label text.
                                    String text = GameState.getString(1 == GameState.menuType ? (int) entries[i][11] : 12301);
                                    drawTextItem(g, panelId, toLocalX(GameState.labelOffsetX + x), y + GameState.labelOffsetY, entries[i], text);
                                }
                                continue;
                            default:
                                drawTextItem(g, panelId, x, y, entries[i], null);
                                continue;
                        }
                    case 25: {
                        if (entries[i][14] == 1 && GameState.isSpecialLayer || entries[i][14] == 2 && !GameState.isSpecialLayer) {
                            break;
                        }
                        // Shows the collected count, padded through padNumber with width 2,
                        // against a fixed total of 85.
                        StringBuffer buffer = new StringBuffer().append(GameState.padNumber(GameState.collectedCount, 2))
                                .append(new StringBuffer("/").append(String.valueOf(85)).toString());
                        drawTextItem(g, panelId, x, y, entries[i], buffer.toString());
                        break;
                    }
                    case 27:
                        // Action 1000 entries are also hidden outside the special layer, the only
                        // layer where touching them applies the special action.
                        if (entries[i][17] == 1 && GameState.isSpecialLayer || entries[i][17] == 2 && !GameState.isSpecialLayer || entries[i][16] == 1000 && !GameState.isSpecialLayer) {
                            break;
                        }
                        paintEntry(g, panelId, x, y, entries[i]);
                        break;
                    case 28:
                        if (entries[i][17] == 1 && GameState.isSpecialLayer || entries[i][17] == 2 && !GameState.isSpecialLayer) {
                            break;
                        }
                        drawSpriteLabel(g, panelId, x, y, entries[i]);
                        break;
                    default:
                        break;
                }
            }
        }
    }

    private static boolean touchGamePanel(int panelId, int x, int y, short[][] entries, int event, boolean apply) {
        boolean handled;
        if (entries == null) {
            handled = false;
        } else {
            for (int i = entries.length - 1; i >= 0; i--) {
                switch (entries[i][0]) {
                    case 20:
                        if (checkHit(panelId, x, y, entries[i], event)) {
                            // Area, box and text entries swallow any touch inside them, whether or
                            // not it is applied, and do nothing else.
                            return !apply ? true : true;
                        }
                        break;
                    case 22:
                        if (isTriggered(panelId, x, y, entries[i], event)) {
                            return !apply ? true : true;
                        }
                        break;
                    case 23:
                        if (checkTouch(panelId, x, y, entries[i], event)) {
                            return !apply ? true : true;
                        }
                        break;
                    case 24:
                        if (touchObject(panelId, x, y, entries[i], event)) {
                            return !apply ? true : true;
                        }
                        break;
                    case 27:
                        // Type 27 entries other than sprite indices 53 and 1 react only on the
                        // special layer and are not hit-tested at all otherwise. Only kinds 26 to
                        // 30 in field 7 select the item named by field 16.
                        if (entries[i][5] != 53 && entries[i][5] != 1) {
                            if (GameState.isSpecialLayer && touchObjectAt(panelId, x, y, entries[i], event, true)) {
                                if (!apply) {
                                    return true;
                                }
                                switch (entries[i][7]) {
                                    case 26:
                                    case 27:
                                    case 28:
                                    case 29:
                                    case 30:
                                        GameState.setSelection(entries[i][16]);
                                        break;
                                    default:
                                        break;
                                }
                                return true;
                            }
                            break;
                        }
                        // Sprite indices 53 and 1 respond only when field 7 equals 5, and apply
                        // the special action only on the special layer.
                        if (entries[i][7] == 5 && touchObjectAt(panelId, x, y, entries[i], event, true)) {
                            if (!apply) {
                                return true;
                            }
                            if (GameState.isSpecialLayer) {
                                pauseGame(true);
                            }
                            return true;
                        }
                        break;
                    case 28:
                        // Type 28 buttons respond only when marked visible on the normal layer.
                        if (entries[i][17] == 1 && !GameState.isSpecialLayer && touchObjectAt(panelId, x, y, entries[i], event, true)) {
                            if (!apply) {
                                return true;
                            }
                            if (entries[i][16] != 3000 && entries[i][16] != 3002) {
                                if (entries[i][16] == 3001) {
                                    GameState.leaveMenu();
                                    GameState.showMenu(28, true);
                                    GameState.setState(GameState.returnState, false);
                                }
                            } else {
                                GameState.handleBackAction();
                            }
                            return true;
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

    private static void paintDialogPanel(Graphics g, int panelId, int x, int y, short[][] entries) {
        if (entries != null) {
            for (int i = 0; i < entries.length; i++) {
                switch (entries[i][0]) {
                    case 23:
                        drawOutlineRect(g, panelId, x, y, entries[i]);
                        break;
                    case 24: {
                        short[] entry = entries[i];
                        if (entry != null) {
                            // Only text kinds 0 to 6 are drawn. Any exception thrown while drawing
                            // one is discarded, so the rest of the panel still paints.
                            try {
                                switch (entry[13]) {
                                    case 0:
                                        drawTextItem(g, panelId, x, y, entry, null);
                                        break;
                                    case 1:
                                        drawTextItem(g, panelId, x, y, entry, null);
                                        break;
                                    case 2:
                                        drawTextItem(g, panelId, x, y, entry, null);
                                        break;
                                    case 3:
                                        drawTextItem(g, panelId, x, y, entry, null);
                                        break;
                                    case 4:
                                        drawTextItem(g, panelId, x, y, entry, null);
                                        break;
                                    case 5:
                                        drawTextItem(g, panelId, x, y, entry, null);
                                        break;
                                    case 6:
                                        drawTextItem(g, panelId, x, y, entry, null);
                                        break;
                                    default:
                                        break;
                                }
                            } catch (Exception ignored) {}
                        }
                        break;
                    }
                    case 27:
                        paintEntry(g, panelId, x, y, entries[i]);
                        break;
                    case 28: {
                        short action = entries[i][16];
                        // Action 7 is hidden when continue is unavailable or blocked, and action 8
                        // when no restore is available.
                        if (action == 7 ? !GameState.continueAvailable || GameState.continueBlocked : action == 8 && !GameState.restoreAvailable) {
                            break;
                        }
                        drawSpriteLabel(g, panelId, x, y, entries[i]);
                        break;
                    }
                    default:
                        break;
                }
            }
        }
    }

    private static boolean touchDialogPanel(int panelId, int x, int y, short[][] entries, int event, boolean apply) {
        boolean handled;
        if (entries == null) {
            handled = false;
        } else if (popupActive) {
            switch (resolveModeChoice(36, x, y, event, apply)) {
                case 3:
                    switch (lastSelectedType) {
                        // Option 6 restarts the current level; in mode 28 the score penalty is
                        // applied first.
                        case 6:
                            GameState.popupShown = false;
                            if (GameState.currentMode == 28 && GameState.player != null) {
                                // Integer penalty, truncated toward zero: a score of 999 at 15
                                // percent loses 149 and keeps 850.
                                GameState.player.score -= GameState.player.score * GameState.getPenaltyPercent() / 100;
                                GameState.player.scoreChanged = true;
                            }
                            GameState.loadLevel(GameState.currentLevel);
                            GameState.resetState();
                            GloftLBCR.stateChanged = true;
                            GameState.startGame();
                            GLLib.resetInput();
                            GameState.setState(-1, true);
                            break;
                        default:
                            break;
                    }
                    break;
                case 4:
                    // Result 4 only clears popupShown; popupActive is not changed here.
                    GameState.popupShown = false;
                    break;
                default:
                    break;
            }
            handled = true;
        } else {
            for (int i = entries.length - 1; i >= 0; i--) {
                switch (entries[i][0]) {
                    case 23:
                        if (checkTouch(panelId, x, y, entries[i], event)) {
                            return !apply ? true : true;
                        }
                        break;
                    case 24:
                        if (touchObject(panelId, x, y, entries[i], event)) {
                            return !apply ? true : true;
                        }
                        break;
                    case 27:
                    case 28:
                        if (runTrigger(panelId, x, y, entries[i], event, apply)) {
                            return true;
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

    private static void paintListPanel(Graphics g, int panelId, int x, int y, short[][] entries) {
        if (entries != null) {
            // Entry 10 must exist. Its fields 1, 2, 5 and 6 give the clip rectangle and it keys
            // the scroll state, so a list panel needs at least 11 entries.
            short[] listArea = entries[10];
            for (int i = 0; i < entries.length; i++) {
                switch (entries[i][0]) {
                    case 21:
                        drawHitBox(g, panelId, x, y, entries[i]);
                        break;
                    case 22:
                        drawPlainSprite(g, panelId, x, y, entries[i]);
                        break;
                    case 23:
                        drawOutlineRect(g, panelId, x, y, entries[i]);
                        break;
                    case 24: {
                        int pageCount = getPageCount();
                        if (entries[i][14] == 1) {
                            // Scrolled content, clipped to the list area, on the first page only
                            if (pageIndex == 0) {
                                GLLib.setClip(listArea[1], listArea[2], listArea[5], listArea[6]);
                                drawTextItem(g, panelId, x, y + getCachedValue(listArea), entries[i], null);
                                // The clip goes back to full screen so later entries are not cut
                                // to the list area.
                                GLLib.setClip(0, 0, Screen.screenWidth, Screen.screenHeight);
                            }
                            break;
                        }
                        switch (entries[i][13]) {
                            case 1: {
                                // Page 0 uses field 11 plus 44, and later pages step by two. For
                                // example, field 11 = 100 gives 144 on page 0 and 104 on page 3.
                                // Shift binds looser than minus, so this is (page - 1) * 2.
                                int textId = pageIndex == 0 ? entries[i][11] + 42 + 2 : (pageIndex - 1 << 1) + entries[i][11];
                                // A copy is patched so the shared table keeps its base text id for
                                // the next frame.
                                short[] copy = new short[entries[i].length];
                                System.arraycopy(entries[i], 0, copy, 0, copy.length);
                                copy[11] = (short) textId;
                                drawTextItem(g, panelId, x, y, copy, null);
                                continue;
                            }
                            case 2: {
                                int textId = -1;
                                // Page 0 has no text for this kind (id -1). Page 21 picks its text
                                // from the GAME-SHOP property and promoActive.
                                if (pageIndex != 0) {
                                    textId = (pageIndex - 1 << 1) + entries[i][11];
                                    if (pageIndex == 21) {
                                        textId = GloftLBCR.midlet.getAppProperty("GAME-SHOP").equals("googleplay")
                                                ? GameState.promoActive ? 17463 : 17460 : GameState.promoActive ? 17451 : 17449;
                                    }
                                }
                                short[] copy = new short[entries[i].length];
                                System.arraycopy(entries[i], 0, copy, 0, copy.length);
                                copy[11] = (short) textId;
                                if (entries[i][13] == 2) {
                                    if (GameState.shopCategory == 15 || GameState.shopCategory == 17 || GameState.shopCategory == 16) {
                                        // Padding is set only around the next draw and cleared
                                        // right after, so no other text sees it.
                                        textPadding = 4;
                                    }
                                    drawTextBlock(g, panelId, x, y, copy, null, entries[i], 100, false);
                                    textPadding = 0;
                                    continue;
                                }
                                drawTextItem(g, panelId, x, y, copy, null);
                                continue;
                            }
                            case 3:
                                drawTextItem(g, panelId, x, y, entries[i],
                                        new StringBuffer().append(pageIndex + 1).append("/").append(pageCount).toString());
                                continue;
                            default:
                                drawTextItem(g, panelId, x, y, entries[i], null);
                                continue;
                        }
                    }
                    case 27:
                        // Field 17 = 1 entries scroll with the list and are painted only on page
                        // 0. A value of 2 hides the entry on page 0, and action 10 needs
                        // bonusUnlocked.
                        if (entries[i][17] == 1) {
                            if (pageIndex == 0) {
                                GLLib.setClip(listArea[1], listArea[2], listArea[5], listArea[6]);
                                paintEntry(g, panelId, x, getCachedValue(listArea) + y, entries[i]);
                                GLLib.setClip(0, 0, Screen.screenWidth, Screen.screenHeight);
                            }
                            break;
                        }
                        if (entries[i][17] == 2 && pageIndex == 0 || !GameState.bonusUnlocked && entries[i][16] == 10) {
                            break;
                        }
                        // Array positions matter here. Entry 5 is drawn paired with entry 6 using
                        // the list's scroll state, so reordering the table changes what is drawn.
                        // Nothing is drawn for the pair if no ScriptEntry is found.
                        switch (i) {
                            case 5: {
                                ScriptEntry info = (ScriptEntry) findWrapper(listArea);
                                if (info != null) {
                                    drawPanel(g, panelId, x, y, entries[i], entries[6], 38, 81, info.scrollPos, info.scrollRange, info.offset);
                                }
                                continue;
                            }
                            case 6:
                                // Drawn together with entry 5
                                continue;
                            default:
                                paintEntry(g, panelId, x, y, entries[i]);
                                continue;
                        }
                    default:
                        break;
                }
            }
        }
    }

    private static boolean touchListPanel(int panelId, int x, int y, short[][] entries, int event, boolean apply) {
        int maxSpeed = 15;
        boolean handled = true;
        // Drag tracking runs before the null check, so it updates even for a panel without
        // entries.
        if (event == 1) {
            GameState.isDragging = true;
            GameState.dragStartY = GLLib.pointerY;
        }
        if (event == 0 && GameState.touchState == 0) {
            GameState.isDragging = false;
        }
        if (event == 3) {
            // Every 6 px of upward drag count as one speed unit, capped at 15 from above only: a
            // drag of 60 px gives 10, and 120 px gives 15.
            int speed = (GameState.dragStartY - GLLib.pointerY) / 6;
            GameState.setScrollSpeed(15 >= speed ? speed : maxSpeed);
        }
        if (entries == null) {
            handled = false;
        } else {
            for (int i = entries.length - 1; i >= 0; i--) {
                switch (entries[i][0]) {
                    case 27:
                    case 28: {
                        short[] entry = entries[i];
                        int hit;
                        if (entry != null) {
                            switch (entry[16]) {
                                case 0:
                                case 1:
                                case 2:
                                    if (touchObjectAt(panelId, x, y, entry, event, true)) {
                                        if (!apply) {
                                            hit = 1;
                                            break;
                                        }
                                        // Actions 0 to 2 remember their value, then switch to
                                        // state 18 with selection 0 and start transition 16. Any
                                        // other hit just consumes the touch.
                                        lastSelectedType = entry[16];
                                        GameState.setState(18, true);
                                        GameState.setSelection(0);
                                        GameState.startTransition(16, 1);
                                        hit = 1;
                                        break;
                                    }
                                    hit = 0;
                                    break;
                                default:
                                    if (touchObjectAt(panelId, x, y, entry, event, true)) {
                                        hit = !apply ? 1 : 1;
                                        break;
                                    }
                                    hit = 0;
                                    break;
                            }
                        } else {
                            hit = 0;
                        }
                        if (hit != 0) {
                            return handled;
                        }
                        break;
                    }
                    default:
                        break;
                }
            }
            handled = false;
        }
        return handled;
    }

    private static void paintScrollTextPanel(Graphics g, int panelId, int x, int y, short[][] entries) {
        if (entries != null) {
            for (int i = 0; i < entries.length; i++) {
                switch (entries[i][0]) {
                    case 21:
                        drawHitBox(g, panelId, x, y, entries[i]);
                        break;
                    case 22:
                        drawPlainSprite(g, panelId, x, y, entries[i]);
                        break;
                    case 23:
                        drawOutlineRect(g, panelId, x, y, entries[i]);
                        break;
                    case 24:
                        switch (entries[i][13]) {
                            case 1: {
                                GLLib.setClip(entries[i][1], entries[i][2], entries[i][5], entries[i][6]);
                                String text = GameState.getString(entries[i][11]);
                                // Text starts one box height below the box top and moves up as
                                // scrollY grows; the score is substituted into it.
                                drawTextItem(g, panelId, x, entries[i][6] + y - GameState.scrollY, entries[i], GLLib.replaceParam(text, String.valueOf(GameState.scoreValue)));
                                // Scroll limit is computed once from the font
                                if (GameState.lineHeight == -1) {
                                    SpriteFrame font = GameState.sprites[entries[i][7]];
                                    GameState.lineHeight = SpriteFrame.lineMetrics[0];
                                    // The limit is the line count times 1.5 line heights plus the
                                    // box height. For example, 20 lines of height 16 in a 200-high
                                    // box give 480 + 200 = 680. A lineHeight of -1 marks the limit
                                    // as not yet computed.
                                    GameState.scrollLimit = font.getLineCount() * GameState.lineHeight * 3 / 2 + entries[i][6];
                                }
                                GLLib.setClip(GLLib.graphics, 0, 0, Screen.screenWidth, Screen.screenHeight);
                                continue;
                            }
                            default:
                                drawTextItem(g, panelId, x, y, entries[i], null);
                                continue;
                        }
                    case 27:
                        // The action-4 entry stays hidden until the current level is above 0.
                        if (4 == entries[i][16] && GameState.currentLevel <= 0) {
                            break;
                        }
                        paintEntry(g, panelId, x, y, entries[i]);
                        break;
                    case 28:
                        // Only the action-0 button is drawn on this panel.
                        if (entries[i][16] == 0) {
                            drawSpriteLabel(g, panelId, x, y, entries[i]);
                        }
                        break;
                    default:
                        break;
                }
            }
        }
    }


  private static boolean navigateMenu(int x, int y, int z, short[][] entries, int kind, boolean trigger)
  {
    if (entries == null)
      return false;
    // Hit tests run from the last entry to the first, the reverse of the paint loops. The entry
    // drawn on top therefore gets the touch first.
    for (int i = entries.length - 1; i >= 0; i--)
      switch (entries[i][0])
      {
      default:
        break;
      case 24:
        // The result of touchObject is ignored here, so a hit on this entry never stops the scan.
        touchObject(x, y, z, entries[i], kind);
        break;
      case 27:
        short[] entry = entries[i];
        int handled = 0;

        if (entry != null)
        {
          // getPageCount() serves as the page count for the wraparound below.
          int pageCount = getPageCount();

          switch (entry[16])
          {
          case 4:
            if (touchObjectAt(x, y, z, entry, kind, true))
            {
              // An entry counts as handled on a plain hit, before trigger is checked. A
              // non-triggering touch is still consumed, and paging or sounds only happen when
              // trigger is set.
              handled = 1;

              if (trigger)
              {
                // Steps back one page with wraparound. pageCount is added before the modulo
                // because Java's % keeps the sign of the dividend, so 0 - 1 would give -1. With 4
                // pages, page 0 goes to 3. pageCount must be above zero, or the modulo throws
                // ArithmeticException.
                pageIndex = ((pageIndex + pageCount - 1) % pageCount);
                newPendingList();
                GameState.playSound(23, 1);
              }
            }

            break;
          case 5:
            if (touchObjectAt(x, y, z, entry, kind, true))
            {
              handled = 1;

              if (trigger)
              {
                // Steps forward one page with wraparound. With 4 pages, page 3 goes to 0.
                pageIndex = ((pageIndex + 1) % pageCount);
                newPendingList();
                GameState.playSound(23, 1);
              }
            }

            break;
          case 6:
            if (touchObjectAt(x, y, z, entry, kind, true))
            {
              handled = 1;

              if (trigger)
              {
                lastSelectedType = entry[16];
                GameState.showMenu(18, true);
                GameState.playSound(16, 1);
              }
            }

            break;
          default:
            if (touchObjectAt(x, y, z, entry, kind, true))
            {
              handled = 1;
            }

            break;
          }
        }

        if (handled != 0)
          return true;
      }
    return false;
  }

  private static void paintMenuItems(Graphics g, int x, int y, int z, short[][] entries)
  {
    if (entries == null)
      return;
    for (int i = 0; i < entries.length; i++)
      switch (entries[i][0])
      {
      default:
        break;
      case 23:
        drawOutlineRect(g, x, y, z, entries[i]);
        break;
      case 24:
        drawTextItem(g, x, y, z, entries[i], null);
        break;
      case 27:
        if (entries[i][5] == 37)
        {
          drawSpriteItem(g, x, y, z, entries[i]);
        }
        else if ((4 != entries[i][16]) || (!buyPending))
        {
          drawSpriteItem(g, x, y, z, entries[i]);
        }

        break;
      case 28:
        switch (entries[i][16])
        {
        case 0:
        case 1:
        case 2:
          // Ids 0 to 2 index straight into packageAvailable and packagePrices, so those arrays
          // need at least three slots.
          if (GameState.packageAvailable[entries[i][16]])
          {
            drawSpriteNamed(g, x, y, z, entries[i], 41, 0, -1, GLLib.replaceParam(GameState.getString(entries[i][24]), String.valueOf(GameState.packagePrices[entries[i][16]])));
          }
          else
          {
            drawSpriteNamed(g, x, y, z, entries[i], -1, -1, -1, GameState.getString(13321));
          }
          break;
        case 4:
          if (!buyPending)
          {
            drawSpriteLabel(g, x, y, z, entries[i]);
          }
          break;
        default:
          // This reduces to "not buying, or a package is already selected". The button is hidden
          // only while a purchase is pending with selectedPackage still 0.
          if ((!buyPending) || ((GameState.selectedPackage > 0) && (buyPending)))
          {
            drawSpriteLabel(g, x, y, z, entries[i]);
          }
        }

        break;
      }
  }

  private static boolean checkPointerAction(int x, int y, int z, short[][] entries, int kind, boolean trigger)
  {
    if (entries == null)
      return false;
    // While a dialog is up it takes every touch and the method returns true. The entries are never
    // scanned.
    if (menuActive)
    {
      switch (resolveModeChoice(36, y, z, kind, trigger))
      {
      case 2:
        switch (lastSelectedType)
        {
        case 0:
        case 1:
        case 2:
          GameState.closeMenu(18);
          GameState.showMenu(25, true);
        }

        break;
      case 3:
        switch (lastSelectedType)
        {
        case 0:
        case 1:
        case 2:
          GameState.beginPurchase();
          GameState.closeMenu(18);

          if (GameState.packageAvailable[lastSelectedType])
          {
            // selectedPackage stores the type plus one, so 0 means nothing is selected. Type 2
            // becomes 3. Both branches set the same value; only the other branch saves before menu
            // 5 is shown.
            GameState.selectedPackage = (lastSelectedType + 1);
            GameState.showMenu(5, true);
          }
          else
          {
            GameState.selectedPackage = (lastSelectedType + 1);
            GameState.saveData();
            GameState.showMenu(5, true);
          }

          break;
        }

        break;
      }

      return true;
    }
    for (int i = entries.length - 1; i >= 0; i--)
      switch (entries[i][0])
      {
      default:
        break;
      case 23:
        if (checkTouch(x, y, z, entries[i], kind))
        {
          return true;
        }

        break;
      case 24:
        if (touchObject(x, y, z, entries[i], kind))
        {
          return true;
        }

        break;
      case 27:
        if (applyItemAction(x, y, z, entries[i], kind, trigger))
        {
          return true;
        }

        break;
      case 28:
        if (applyItemAction(x, y, z, entries[i], kind, trigger))
          return true;
      }

    return false;
  }

  private static void paintMenuLabels(Graphics g, int x, int y, int z, short[][] entries)
  {
    if (entries == null)
      return;
    for (int i = 0; i < entries.length; i++)
      switch (entries[i][0])
      {
      default:
        break;
      case 23:
        drawOutlineRect(g, x, y, z, entries[i]);
        break;
      case 24:
        // The try sits inside the loop, so an exception skips only this entry and the remaining
        // entries are still drawn.
        try
        {
          switch (entries[i][13])
          {
          case 4:
            // The string replaces the item's own text only when neither fullVersion nor
            // anyAlerted() is true.
            if ((GameState.fullVersion) || (anyAlerted()))
            {
              drawTextItem(g, x, y, z, entries[i], null);
            }
            else
            {
              drawTextItem(g, x, y, z, entries[i], GameState.getString(13324));
            }

            break;
          case 5:
            if ((GameState.fullVersion) || (anyAlerted()))
            {
              drawTextItem(g, x, y, z, entries[i], null);
            }
            else
            {
              drawTextItem(g, x, y, z, entries[i], GameState.getString(13327));
            }

          }
        }
        catch (Exception ignored)
        {
        }
        break;
      case 27:
        if (37 == entries[i][5])
        {
          drawSpriteItem(g, x, y, z, entries[i]);
        }

        break;
      case 28:
        try
        {
          switch (entries[i][16])
          {
          case 0:
          case 1:
          case 2:
            if (GameState.packageAvailable[entries[i][16]])
            {
              drawSpriteNamed(g, x, y, z, entries[i], 41, 0, -1, GLLib.replaceParam(GameState.getString(entries[i][24]), String.valueOf(GameState.packagePrices[entries[i][16]])));
            }
            else
            {
              drawSpriteNamed(g, x, y, z, entries[i], -1, -1, -1, GameState.getString(13321));
            }
            break;
          case 3:
            if ((GameState.fullVersion) || (anyAlerted()))
              drawSpriteLabel(g, x, y, z, entries[i]);

            break;
          case 4:
            if ((GameState.fullVersion) || (anyAlerted()))
            {
              drawSpriteLabel(g, x, y, z, entries[i]);
            }
            else
            {
              drawSpriteNamed(g, x, y, z, entries[i], -1, -1, -1, GameState.getString(13324));
            }

            break;
          case 5:
            if ((GameState.fullVersion) || (anyAlerted()))
            {
              drawSpriteLabel(g, x, y, z, entries[i]);
            }
            else
            {
              drawSpriteNamed(g, x, y, z, entries[i], -1, -1, -1, GameState.getString(13327));
            }
          }
        }
        catch (Exception ignored)
        {
        }
        break;
      }
  }

  private static boolean checkSelectionHit(int x, int y, int z, short[][] entries, int kind, boolean trigger)
  {
    if (entries == null)
      return false;
    if (menuActive)
    {
      switch (resolveModeChoice(36, y, z, kind, trigger))
      {
      case 3:
        switch (lastSelectedType)
        {
        case 0:
        case 1:
        case 2:
          if (GameState.purchasePackage(lastSelectedType + 1))
            buyPending = true;
        }

        break;
      }

      return true;
    }
    for (int i = entries.length - 1; i >= 0; i--)
      switch (entries[i][0])
      {
      default:
        break;
      case 23:
        if (checkTouch(x, y, z, entries[i], kind))
        {
          return true;
        }

        break;
      case 24:
        if (touchObject(x, y, z, entries[i], kind))
        {
          return true;
        }

        break;
      case 27:
        if (checkAction(x, y, z, entries[i], kind, trigger))
        {
          return true;
        }

        break;
      case 28:
        if (checkAction(x, y, z, entries[i], kind, trigger))
        {
          return true;
        }

        break;
      }

    return false;
  }

  private static void paintMenuSprites(Graphics g, int x, int y, int z, short[][] entries)
  {
    if (entries == null)
      return;
    for (int i = 0; i < entries.length; i++)
      switch (entries[i][0])
      {
      default:
        break;
      case 23:
        drawOutlineRect(g, x, y, z, entries[i]);
        break;
      case 24:
        drawTextItem(g, x, y, z, entries[i], null);
        break;
      case 27:
        if (entries[i][5] == 37)
        {
          drawSpriteItem(g, x, y, z, entries[i]);
        }
        else
        {
          drawSpriteItem(g, x, y, z, entries[i]);
        }

        break;
      case 28:
        switch (entries[i][16])
        {
        case 0:
        case 1:
          break;
        case 99:
          // Hidden while currentStage is below 13 but not 0. If no item is pending, the missing
          // break lets this case fall through and draw the normal button.
          if ((GameState.currentStage < 13) && (GameState.currentStage != 0))
            break;
          if (GameState.hasPendingItem(1))
          {
            drawSpriteNamed(g, x, y, z, entries[i], -1, -1, -1, GameState.getString(14370));
            break;
          }
        default:
          drawSpriteLabel(g, x, y, z, entries[i]);
          break;
        case 7:
          // Nothing is drawn for id 7 when the option is unsupported. When it is supported but
          // off, a label replaces the button.
          if (GameState.optionSupported)
          {
            if (!GameState.optionOn)
            {
              drawSpriteNamed(g, x, y, z, entries[i], -1, 23, -1, GameState.getString(13414));
            }
            else
            {
              drawSpriteLabel(g, x, y, z, entries[i]);
            }
          }

          break;
        case 8:
          drawSpriteLabel(g, x, y, z, entries[i]);
        }

        break;
      }
  }

  private static boolean processActivation(int x, int y, int z, short[][] entries, int kind, boolean trigger)
  {
    // In dialog mode the result of resolveModeChoice is ignored and true is returned. entries may
    // be null here.
    if (menuActive)
    {
      resolveModeChoice(36, y, z, kind, trigger);
    }
    else
    {
      if (entries == null)
        return false;
      boolean fin = true;
      for (int i = entries.length - 1; i >= 0; i--)
        switch (entries[i][0])
        {
        default:
          break;
        case 23:
          if (checkTouch(x, y, z, entries[i], kind))
          {
            return fin;
          }

          break;
        case 24:
          if (touchObject(x, y, z, entries[i], kind))
          {
            return fin;
          }

          break;
        case 27:
        case 28:
          short[] entry = entries[i];
          int handled = 0;

          // entries 3, 8 and 99 do not stop the scan once they have been triggered
          if (entry != null)
            switch (entry[16])
            {
            case 0:
            case 1:
              break;
            case 99:
              // This uses the same stage gate as paintMenuSprites, so a hidden button cannot be
              // touched.
              if (!((GameState.currentStage < 13) && (GameState.currentStage != 0)) && (touchObjectAt(x, y, z, entry, kind, true)))
              {
                handled = 1;

                if (trigger)
                {
                  handled = 0;
                  GameState.playSound(23, 1);

                  if (!GameState.isConnected())
                  {
                    showMessage(1, 13437, true);
                    // These breaks leave only the id switch. The claim, refresh and save steps
                    // below are skipped.
                    break;
                  }

                  if (!GameState.hasPendingItem(1))
                  {
                    GameState.startItemRequest();
                    break;
                  }

                  // The pending item is claimed before refreshing and saving, so the saved items
                  // include it.
                  GameState.claimPendingItem(1);
                  GameState.refreshItems();
                  GameState.saveItems();
                }

              }

              break;
            case 2:
              if (touchObjectAt(x, y, z, entry, kind, true))
              {
                handled = 1;

                if (trigger)
                {
                  lastSelectedType = entry[16];
                  GameState.showMenu(22, true);
                  GameState.playSound(23, 1);
                }
              }
              break;
            case 3:
              if (touchObjectAt(x, y, z, entry, kind, true))
              {
                handled = 1;

                if (trigger)
                {
                  lastSelectedType = entry[16];
                  openScreen(21, true, true);
                  GameState.playSound(23, 1);
                  handled = 0;
                }
              }

              break;
            case 4:
              if (touchObjectAt(x, y, z, entry, kind, true))
              {
                handled = 1;

                if (trigger)
                {
                  lastSelectedType = entry[16];
                  GameState.showMenu(18, true);
                  GameState.setShopTab(0);
                  GameState.playSound(16, 1);
                }
              }

              break;
            case 7:
              if (GameState.optionSupported)
              {
                if (touchObjectAt(x, y, z, entry, kind, true))
                {
                  handled = 1;

                  if (trigger)
                  {
                    lastSelectedType = entry[16];
                    // The new flag is saved before setOptionOn and the pending-option handling
                    // run. optionOff always ends up as the inverse of optionOn.
                    GameState.optionOn = (!GameState.optionOn ? true : false);

                    GameState.saveData();

                    if (GameState.optionOn) {
                      GameState.setOptionOn(true);
                      GameState.optionOff = false;
                      if (GameState.optionPending) {
                        // The pending flag is cleared before applying, so a pending option is
                        // applied at most once.
                        GameState.optionPending = false;
                        GameState.applyPendingOption();
                      }
                    } else {
                      GameState.setOptionOn(false);
                      GameState.optionOff = true;
                    }

                    GameState.playSound(23, 1);
                  }

                }

              }

              break;
            case 8:
              if (touchObjectAt(x, y, z, entry, kind, true))
              {
                handled = 1;

                if (trigger)
                {
                  lastSelectedType = entry[16];
                  GameState.showMenu(38, true);
                  GameState.playSound(23, 1);
                  handled = 0;
                }
              }

              break;
            default:
              if (touchObjectAt(x, y, z, entry, kind, true))
              {
                handled = 1;
              }

            }

          if (handled != 0)
            return fin;
        }

      return false;
    }

    return true;
  }

  private static void paintOverlay2(Graphics g, int x, int y, int z, short[][] entries)
  {
    // The overlay draws only when a dialog is active with a non-zero dialogType.
    if ((entries == null) || (!menuActive) || (dialogType == 0))
      return;
    if (dialogAllowBack)
    {
      // translucent layer over the whole screen
      GLLib.setColor(1999844147);
      GLLib.fillRect(g, 0.0F, 0.0F, ScreenMetrics.screenWidth, ScreenMetrics.screenHeight);
    }

    if (dialogPausesGame)
    {
      // This runs on every paint while such a dialog is shown, not just once.
      GameState.pauseGame();
    }

    for (int i = 0; i < entries.length; i++)
      switch (entries[i][0])
      {
      default:
        break;
      case 23:
        drawOutlineRect(g, x, y, z, entries[i]);
        break;
      case 24:
        drawTextItem(g, x, y, z, entries[i], dialogText);
        break;
      case 27:
        drawSpriteItem(g, x, y, z, entries[i]);
        break;
      case 28:
        // Here entries are told apart by index 7, not 16. Ids 2 and 3 are hidden in dialog type 1,
        // and id 4 shows only there. While a request is pending, id 2 shows a label instead of a
        // button.
        switch (entries[i][7])
        {
        case 2:
          if (1 != dialogType)
            if (GameState.requestPending)
              drawSpriteNamed(g, x, y, z, entries[i], -1, -1, -1, GameState.getString(14338));
            else
              drawSpriteLabel(g, x, y, z, entries[i]);
          break;
        case 3:
          if (1 != dialogType)
          {
            drawSpriteLabel(g, x, y, z, entries[i]);
          }
          break;
        case 4:
          if (1 == dialogType)
            drawSpriteLabel(g, x, y, z, entries[i]);
          break;
        }
      }
  }

  public static void setPaused(boolean paused)
  {
	// Calls with an unchanged value do nothing. Any change records lastPauseTime, but onEnter runs
	// only when the flag turns true.
	if (active != paused)
	{
		active = paused;
		lastPauseTime = GameState.currentTime;

		if (paused)
		{
			updateFooterScroll();
		}
	}
  }

  private static boolean checkCommandTrigger(int x, int y, int z, short[][] entries, int kind, boolean trigger)
  {
    if (entries == null) {
      return false;
    }
    // updateScrollState runs for every kind. Only for kind 0 does its true result consume the
    // input.
    boolean skip = updateScrollState(kind);
    switch (kind)
    {
    case 0:
      if (skip) {
        return true;
      }
      break;
    case 2:
      // For kind 2, locked input returns false without scanning any entry.
      if (scrollMotion != 0) {
        return false;
      }
      break;
    }
    for (int i = entries.length - 1; i >= 0; i--)
      switch (entries[i][0])
      {
      default:
        break;
      case 27:
        short objectType = entries[i][5];
        short objectAction = entries[i][7];

        if (objectType == 38) {
          if (objectAction == 7)
          {
            if (touchObjectAt(x, y, z, entries[i], kind, true))
            {
              // Without trigger, a hit is reported but nothing is done.
              if (!trigger)
                return true;
              GameState.playSound(16, 1);
              GameState.closeMenu(GameState.currentMenu);
              GameState.showMenu(25, true);
            }
          } else if (objectAction == 10) {
            if (scrollMotion == 0)
            {
              // Scrolling back is allowed only while idleTimer is above 0. Otherwise the touch
              // goes to processSlot with sound 24.
              if (idleTimer > 0)
              {
                if (touchObjectAt(x, y, z, entries[i], kind, true))
                {
                  if (!trigger)
                    return true;
                  GameState.playSound(23, 1);
                  scrollBy(-listRowHeight);
                  return true;
                }
              }
              else if (processSlot(x, y, z, entries[i], kind, true, false)) {
                if (!trigger)
                  return true;
                GameState.playSound(24, 1);
                return true;
              }

            }

          }
          else if ((objectAction == 11) && (scrollMotion == 0))
          {
            // Scrolling forward is allowed only while idleTimer is 11 or less, so idleTimer + 3
            // stays under the 15 slots checked below.
            if (idleTimer + 3 < 15)
            {
              if (touchObjectAt(x, y, z, entries[i], kind, true))
              {
                if (!trigger)
                  return true;
                GameState.playSound(23, 1);
                scrollBy(listRowHeight);
                return true;
              }
            }
            else if (processSlot(x, y, z, entries[i], kind, true, false)) {
              if (!trigger)
                return true;
              GameState.playSound(24, 1);
              return true;
            }

          }

        }
        else if ((objectType == 20) && (objectAction == 5)) {
          // The slot is the entry's offset at index 17 plus idleTimer. Offset 2 with idleTimer 4
          // gives slot 6.
          int slot = entries[i][17] + idleTimer;

          // Slots outside 0 to 14 are ignored.
          if ((slot >= 0) && (slot < 15))
          {
            if (!FloatingItem.canUse(slot)) {
              // Hit tests for slot entries shift y by parallaxRemainder.
              if (processSlot(x, y + parallaxRemainder, z, entries[i], kind, true, false))
              {
                if (!trigger)
                  return true;
                GameState.playSound(24, 1);
                return true;
              }

            }
            else if (touchObjectAt(x, y + parallaxRemainder, z, entries[i], kind, true))
            {
              if (!trigger)
                return true;
              // The item is used before itemIndex is recorded and menu 31 is shown.
              FloatingItem.useItem(slot);
              itemIndex = slot;
              GameState.showMenu(31, true);
              GameState.playSound(36, 1);
              return true;
            }

          }

        }

      }

    return false;
  }
}
