/*
 * Static state and helpers for menu and list screens: draw routines, touch hit-testing and item
 * sprite paging. Each screen is a short[][] of commands whose element 0 is an opcode. drawItems
 * and drawOverlay run through the commands in order and pass each one to a sprite, image, text or
 * panel helper. hitTestItems and processHit run through the same arrays in reverse, so the
 * last-drawn entry is tested first. With stateFlag set they also act on a hit: sounds, coin
 * deductions and state changes. listOffset, listShiftX and battleMode are shared between drawing
 * and hit-testing, while currentPage and firstColumn pick which sprites preloadPage loads.
 */
package com.solsatra.android.ANMP.GloftLBCR.S480x320;

import java.lang.reflect.Array;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

// Draws and hit-tests menu entry lists, and pages item sprites in and out.
public final class SceneRenderer implements DeviceFlags, LayoutOffsets {
    /**
     * Only itemIds2 and itemCounts are read here: itemCounts[currentPage] bounds preloadPage's
     * scan, and itemIds2[currentPage][i] supplies the id it looks up.
     */
    private static short[][] itemTable;
    private static short[][] itemIds2;
    private static int itemTableSize;
    private static short[] itemCounts;
    private static short[] itemOffsets;
    public static boolean[] dirtyFlags;
    static int refX;
    static int lastSelection;
    static int previousSelection;
    private static long lastChangeTime;
    static long elapsedTime;
    private static int menuCursor;
    private static int menuTop;
    public static int menuResult;
    private static int menuLeft;
    private static int menuWidth;
    private static int menuHeight;
    private static int menuRowHeight;
    private static int menuScroll;
    private static int menuScrollMax;
    static boolean altLayout;
    private static int pendingMenu;
    private static boolean isBusy;
    private static boolean menuBusy;
    public static int fadeAlpha;
    private static short[][][] commandTable = null;
    /**
     * preloadPage treats a null spriteCache[j][0] as a slot that still needs loading; item sprites
     * start at slot 53.
     */
    private static SoundLayer[][] spriteCache = null;
    private static short[] commandIndex = null;
    private static short[] commandData = null;
    private static String currentCaption = null;
    private static int[] clipRect = new int[4];
    private static boolean actionFlag = false;
    private static int pressedX = -1;
    private static int pressedY = -1;
    private static int releasedX = -1;
    private static int releasedY = -1;
    private static short[] activeEntry = null;
    private static Vector eventQueue = null;
    private static Vector pendingEvents = null;
    private static boolean flickerState = true;
    public static boolean isSoundOn = false;
    public static int soundVolume = 0;
    public static int[] currentState = new int[2];
    private static int animTimer = 0;
    private static int scrollStep = 0;
    private static int scrollTarget = 0;
    /**
     * currentPage is the row of itemCounts and itemIds2 that preloadPage scans, starting at column
     * firstColumn.
     */
    static int currentPage = 0;
    private static int firstColumn = 0;
    private static int firstRow = 0;
    private static int visibleRows = 0;
    public static int selectedIndex = -1;
    /**
     * Held in the encoded form that Game.encodeValue produces, like the coin counter that
     * processHit updates, so it must pass through the matching decode call before any arithmetic.
     */
    public static int goldCount = Game.encodeValue(0);
    public static int highlightedIndex = -1;
    static boolean autoFlicker = false;
    private static int previousIndex = -1;
    private static boolean firstPass = true;
    private static int dragIndex = -1;
    private static int dropIndex = -1;
    private static int pageOffset = 0;
    private static int heldKey = 0;
    public static int confirmedIndex = -1;
    private static int currentValue = 0;
    private static boolean[] flipped = new boolean[16];
    private static boolean flipPending = false;
    private static int flipX = 0;
    private static int flipY = 0;
    private static int flipWidth = 0;
    private static int flipHeight = 0;
    private static int flipIndex = -1;
    private static int[] flipOrder = null;
    private static int flipTarget = -1;
    public static int currentLevel = -1;
    public static boolean levelChanged = false;
    private static short[] levelEntries = new short[15];
    private static short[] rewardEntries = new short[18];
    private static short[] statEntries = new short[25];
    /**
     * battleMode decides which buttons in processHit respond: modes 0 to 3 turn off the opcode 27
     * close button and gate buttons 0, 2, 3 and 4, and modes 4 to 7 lead to startGame.
     */
    public static int battleMode = -1;
    private static int battleTurn = -1;
    public static boolean isMusicOn = true;
    public static boolean isSfxOn = true;
    public static int optionIndex = 0;
    public static boolean backgroundDrawn = false;
    private static int[] pageLayout = {2, 1};
    public static final int[] upgradeCosts = {708, 213, 7, 7, 7, 523, 370, 50};
    public static final int[] upgradeSteps = {7, 7, 7, 7, 7, 7, 7, 100};
    public static final int[] slotX = new int[4];
    public static final int[] slotY = new int[4];
    private static int comboCount = 0;
    private static int comboTarget = -1;
    private static int comboTimer = 0;
    private static int[][] rowPositions;
    private static int itemCount;
    private static byte[] saveBuffer;
    static int saveOffset;
    static int tabCount;
    private static boolean saveLoaded;
    public static final int[] rowOffsets;
    public static int[] screenOrder;
    private static short[][][] menuLayouts;
    private static short[] menuButtonTemplate;
    private static short[][][] menuIcons;
    private static short[] menuIconTemplate;
    public static boolean menuVisible;
    static boolean menuDirty;
    static int menuPage;
    private static int[] menuPoint;
    private static int menuSelection;
    private static int[] menuStack;
    private static SoundLayer[] popupSprites;
    private static int[] spriteFrames;
    private static int[] spriteTimers;
    private static int baseSpeed;
    /**
     * Added to each row's slot number in drawOverlay to get the list row actually shown; a result
     * of 15 or more is not drawn, so 15 is the row count.
     */
    private static int listOffset;
    /**
     * Horizontal shift applied only to scrolling list content in drawOverlay; the fixed case 27
     * panels of type 12 and 38 are drawn at the plain x.
     */
    private static int listShiftX;
    static int currentItem;
    private static int touchTimer;
    private static boolean touchHeld;
    private static int touchCount;
    public static int maxScroll;
    private static boolean exitRequested;
    private static int[] buttonRect;
    static boolean dialogOpen;
    static int dialogType;
    static int dialogResult;
    private static boolean dialogClosing;
    static int dialogTimer;
    public static boolean tutorialActive;
    public static int autoPlayDelay;
    private static String hudTitle;
    public static boolean hudVisible;
    public static int helpPage;
    private static int hudGold;
    private static int hudReward;
    private static int hudId;
    private static int hudNameId;
    private static int hudInfo;
    private static int hudType;
    private static int hudRewards;
    private static int hudState;
    private static int hudLevelIndex;
    private static String hudSubtitle;
    private static int[] cursorState;
    private static int[] cellOffsets;
    private static int cellIndex;
    private static int[][] cellBounds;
    private static boolean dragging;
    private static boolean dragMoved;
    private static int dragStartX;
    private static int dragStartY;
    private static int currentPhase;

    static {
        // Array.newInstance with dimensions {15, 2} builds an int[15][2] filled with zeros, the
        // same as new int[15][2].
        int[] dims = {15, 2};
        rowPositions = (int[][]) Array.newInstance(int.class, dims);
        itemCount = 300;
        saveBuffer = null;
        saveOffset = 0;
        // Works out to 2 when extendedStats is set and 1 otherwise, for example 7 - 0 - 4 = 3
        // minus nothing gives 3? No: with extendedStats, 7 - 0 - 4 = 3; without it, 7 - 1 - 4 = 2.
        tabCount = 7 - (Game.extendedStats ? 0 : 1) - 4;
        saveLoaded = false;
        rowOffsets = new int[]{20, 50, 83};
        screenOrder = new int[]{5, 0, 1, 2, 3, 7, 6, 4};
        // One array per menu page, each row holding nine shorts; the pages written as new
        // short[0][] have no rows, so any loop over them does nothing.
        menuLayouts = new short[][][]{{{87, 1, 104, 15, 1, 2, 1, 1, 8206}, {121, 17, 51, 15, 1, 2, 1, 1, -1},
                {78, 33, 120, 15, 1, 4, 1, 0, 8205}, {78, 50, 120, 15, 1, 5, 1, 0, 8207}},
                {{87, 1, 104, 15, 1, 2, 1, 1, 8208}, {120, 17, 60, 15, 1, 2, 1, 1, -1},
                {87, 34, 104, 15, 1, 2, 1, 1, 8209}, {121, 50, 51, 15, 1, 2, 1, 1, -1},
                {87, 67, 104, 15, 1, 2, 1, 1, 8210}, {121, 83, 51, 15, 1, 2, 1, 1, -1},
                {78, 99, 120, 15, 1, 4, 1, 0, 8205}},
                {{87, 1, 104, 15, 1, 2, 1, 1, 8212}, {121, 17, 51, 15, 1, 2, 1, 1, -1},
                {87, 34, 104, 15, 1, 2, 1, 1, 8211}, {121, 50, 51, 15, 1, 2, 1, 1, -1},
                {87, 66, 104, 15, 1, 4, 1, 0, 8205}},
                {{87, 1, 104, 15, 1, 2, 1, 1, 8213}, {121, 17, 51, 15, 1, 2, 1, 1, -1},
                {87, 34, 104, 15, 1, 2, 1, 1, 8211}, {121, 50, 51, 15, 1, 2, 1, 1, -1},
                {87, 66, 104, 15, 1, 4, 1, 0, 8205}}, {{87, 17, 104, 15, 1, 2, 1, 1, -1}}, new short[0][],
                {{87, 1, 104, 15, 1, 2, 1, 1, 8211}, {121, 17, 51, 15, 1, 2, 1, 1, -1},
                {87, 33, 104, 15, 1, 4, 1, 0, 8205}}, new short[0][],
                {{87, 1, 104, 15, 1, 2, 1, 1, 8215}, {121, 17, 51, 15, 1, 2, 1, 1, -1},
                {87, 33, 104, 15, 1, 2, 1, 0, 8216}, {87, 50, 104, 15, 1, 5, 1, 0, 8223}},
                {{11, 116, 182, 15, 1, 5, 1, 1, 8222}},
                {{3, 4, 90, 12, 1, 5, 1, 0, -1}, {3, 47, 77, 12, 1, 3, 1, 0, 8224}}};
        // Has the same nine-short shape as the rows of menuLayouts.
        menuButtonTemplate = new short[]{27, 1, 51, 15, 1, 2, 1, 1, -1};
        // One array per page holding rows of three shorts; it follows the same page order as
        // menuLayouts, with empty pages where that table has none to show.
        menuIcons = new short[][][]{{{105, 17, 22}}, {{106, 17, 21}, {105, 50, 22}, {105, 83, 23}},
                {{105, 17, 23}, {105, 50, 23}}, {{106, 17, 21}, {105, 50, 23}}, new short[0][], new short[0][],
                {{103, 18, 25}}, new short[0][], {{107, 17, 24}}};
        menuIconTemplate = new short[]{13, 3, 22};
        menuVisible = false;
        menuDirty = false;
        menuPage = 0;
        menuPoint = new int[2];
        menuSelection = -1;
        menuStack = new int[]{-1, -1, -1, -1, -1, -1};
        popupSprites = new SoundLayer[20];
        spriteFrames = new int[20];
        spriteTimers = new int[20];
        baseSpeed = 5;
        listOffset = 0;
        listShiftX = 0;
        currentItem = -1;
        touchTimer = -10000;
        touchHeld = false;
        touchCount = 0;
        maxScroll = -10;
        exitRequested = false;
        buttonRect = new int[4];
        dialogOpen = false;
        dialogType = -1;
        dialogResult = -1;
        dialogClosing = false;
        dialogTimer = -1;
        tutorialActive = false;
        autoPlayDelay = 0;
        hudTitle = null;
        hudVisible = false;
        helpPage = 0;
        hudGold = -1;
        hudReward = -1;
        hudId = -1;
        hudNameId = -1;
        hudInfo = -1;
        hudType = -1;
        hudRewards = -1;
        hudState = -1;
        hudLevelIndex = -1;
        hudSubtitle = null;
        cursorState = new int[4];
        cellOffsets = new int[2];
        cellIndex = 0;
        int[] cellDims = {2, 2};
        // Builds an int[2][2] of zeros, the same as new int[2][2].
        cellBounds = (int[][]) Array.newInstance(int.class, cellDims);
        dragging = false;
        dragMoved = false;
        dragStartX = -1;
        dragStartY = -1;
        currentPhase = 0;
    }

    /**
     * Draws every command in array order, so later entries paint over earlier ones; a null array
     * draws nothing, and opcodes other than 21 to 24 and 27 are ignored.
     */
    private static void drawItems(Graphics g, int mode, int x, int y, short[][] cmds) {
        if (cmds != null) {
            // Mode 37 moves the origin back by half the amount the real screen exceeds 480x320;
            // for example, a width of 800 gives x -= (800 - 480) / 2 = 160.
            boolean centered = mode == 37;
            if (centered) {
                x -= (LayoutConstants.screenWidth - 480) / 2;
                y -= (LayoutConstants.screenHeight - 320) / 2;
            }
            for (int i = 0; i < cmds.length; i++) {
                switch (cmds[i][0]) {
                    case 21:
                        drawSprite(g, mode, x, y, cmds[i]);
                        break;
                    case 22:
                        paintSprite(g, mode, x, y, cmds[i]);
                        break;
                    case 23:
                        paintImage(g, mode, x, y, cmds[i]);
                        break;
                    case 24:
                        // Element 13 of a text command is a hero stat column; a negative value
                        // draws the command's own text, and otherwise the current hero's stat in
                        // that column is decoded and drawn as a number.
                        if (cmds[i][13] < (short) 0) {
                            drawGuiText(g, mode, x, y, cmds[i], null);
                            break;
                        } else {
                            drawGuiText(g, mode, x, y, cmds[i], String.valueOf(Game.decodeStat(HeroData.heroStats[HeroData.currentHero][cmds[i][13]])));
                            break;
                        }
                    case 27:
                        // Element 16 picks the panel form: -10 draws nothing, other negatives draw
                        // a plain panel, and zero or more is a frame of the current hero's icon
                        // sprite.
                        if (cmds[i][16] < (short) 0) {
                            if (cmds[i][16] != (short) -10) {
                                paintPanel(g, mode, x, y, cmds[i]);
                                break;
                            }
                            break;
                        }
                        drawGuiSprite(g, mode, x, y, cmds[i], HeroData.getHeroIcon(HeroData.currentHero), cmds[i][16], -1);
                        break;
                    default:
                        break;
                }
            }
        }
    }

    /**
     * Only opcodes 27 and 28 can be hit. When stateFlag is false this is a pure query that reports
     * whether the topmost such entry is under the point. When it is true, a hit also runs that
     * entry's action.
     */
    private static boolean hitTestItems(int x, int y, int mode, short[][] buffer, int value, boolean stateFlag) {
        for (int i = buffer.length - 1; i >= 0; i--) {
            switch (buffer[i][0]) {
                case 27:
                case 28:
                    if (!checkEntityHit(x, y, mode, buffer[i], value, true)) {
                        break;
                    } else if (!stateFlag) {
                        return true;
                    } else {
                        short id = buffer[i][7];
                        // An entry with type 38 and id 4 plays a sound, logs event 2031 and goes
                        // back to the previous sub state and then the previous state; setSubState
                        // is called first, before setState.
                        if (buffer[i][5] == (short) 38 && id == (short) 4) {
                            Game.playSound(35, 1);
                            Game.logEvent(2031, 0);
                            Game.setSubState(Game.previousSubState);
                            Game.setState(Game.previousState, false);
                        }
                        return true;
                    }
                default:
                    break;
            }
        }
        return false;
    }

    // With flag set every missing sprite of the page is loaded; otherwise loading stops after the first one.
    public static boolean preloadPage(boolean flag) {
        int total;
        int end;
        // Screens wider than 1024 pixels check 12 entries per pass, and smaller screens check 4.
        if (GameConfig.screenWidth > 1024) {
            total = 12;
        } else {
            total = 4;
        }
        // The scan covers min(itemCounts, total) entries starting at firstColumn; for example,
        // firstColumn 2, a page count of 10 and a width of 800 check columns 2 to 5.
        end = firstColumn + GLLib.min(itemCounts[currentPage], total);
        for (int i = firstColumn; i < end; i++) {
            // Finds the item's index through findItemIndex and shifts it by 53 to reach its slot
            // in spriteCache.
            int j = findItemIndex(itemIds2[currentPage][i]) + 53;
            if (spriteCache[j][0] == null) {
                cacheSprite(j, 1);
                // Returns true right after loading one sprite, so a caller can load one sprite per
                // frame. With flag set the scan always runs to the end and returns false, and
                // false also means nothing was missing.
                if (!flag) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Unlike drawItems there is no mode 37 centering here; list commands add listOffset to their
     * row slot and listShiftX to x, so one set of commands draws any scrolled part of the 15-row
     * list.
     */
    private static void drawOverlay(Graphics g, int mode, int x, int y, short[][] cmds) {
        if (cmds != null) {
            for (int i = 0; i < cmds.length; i++) {
                switch (cmds[i][0]) {
                    case 21:
                        drawSprite(g, mode, x, y, cmds[i]);
                        break;
                    case 22:
                        paintSprite(g, mode, x, y, cmds[i]);
                        break;
                    case 23:
                        paintImage(g, mode, x, y, cmds[i]);
                        break;
                    case 24:
                        if (cmds[i][13] < (short) 0) {
                            drawGuiText(g, mode, x, y, cmds[i], null);
                            break;
                        } else if (cmds[i][14] + listOffset < 15) {
                            drawGuiText(g, mode, x + listShiftX, y, cmds[i], null);
                            break;
                        } else {
                            break;
                        }
                    case 25:
                        // Element 13 picks the column (0 to 3 hero stats, 4 to 6 hero info fields
                        // 10 to 12, 7 a text string) and element 14 the row slot before scrolling.
                        short kind = cmds[i][13];
                        int index = cmds[i][14] + listOffset;
                        // The clip to the list area is set by the kind 7 command in slot 0 and
                        // reset to the full screen by the kind 3 command in slot 5. Everything
                        // drawn between them stays clipped, so these commands depend on their
                        // order in the array.
                        if (kind == 7 && cmds[i][14] == 0) {
                            GLLib.setClip(g, LayoutOffsets.listClipX, LayoutOffsets.listClipY, 265, 198);
                        }
                        if (index < 15) {
                            String content = null;
                            if (kind >= 0 && kind <= 3) {
                                content = String.valueOf(Game.decodeStat(HeroData.heroStats[index][kind]));
                            } else if (kind < 4 || kind > 6) {
                                if (kind == 7) {
                                    // Text ids for hero names start at 15360; for example,
                                    // listOffset 3 and slot 2 give row 5 and text 15365.
                                    content = Game.getText(index + 15360);
                                }
                            } else if (kind == 4) {
                                content = String.valueOf(HeroData.instance.heroInfo[index][10]);
                            } else if (kind == 5) {
                                content = String.valueOf(HeroData.instance.heroInfo[index][11]);
                            } else if (kind == 6) {
                                content = String.valueOf(HeroData.instance.heroInfo[index][12]);
                            }
                            // Column 6 is only shown when extendedStats is set; the other columns
                            // always draw, even when content stayed null for an unknown kind.
                            if (Game.extendedStats || kind != 6) {
                                drawLabel(g, mode, x + listShiftX, y, cmds[i], content);
                            }
                        }
                        if (kind == 3 && cmds[i][14] == 5) {
                            GLLib.setClip(g, 0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
                        }
                        break;
                    case 27:
                        short img = cmds[i][16];
                        // Element 17 is the row slot for case 27 commands, element 5 the type and
                        // element 7 the property.
                        int index2 = cmds[i][17] + listOffset;
                        short type = cmds[i][5];
                        short property = cmds[i][7];
                        switch (type) {
                            case 12:
                                paintPanel(g, mode, x, y, cmds[i]);
                                break;
                            case 38:
                                switch (property) {
                                    // Property 10 draws a plain panel when the list is at the top
                                    // and icon 8 otherwise.
                                    case 10:
                                        if (listOffset == 0) {
                                            paintPanel(g, mode, x, y, cmds[i]);
                                        } else {
                                            drawGuiIcon(g, mode, x, y, cmds[i], 8);
                                        }
                                        break;
                                    case 11:
                                        // Property 11 checks whether three more rows remain below;
                                        // for example, listOffset 12 and slot 0 give 15, which is
                                        // not below 15, so the plain panel is drawn instead of
                                        // icon 9.
                                        int index3 = index2 + 3;
                                        if (index3 >= 15) {
                                            paintPanel(g, mode, x, y, cmds[i]);
                                        } else {
                                            drawGuiIcon(g, mode, x, y, cmds[i], 9);
                                        }
                                        break;
                                    default:
                                        paintPanel(g, mode, x, y, cmds[i]);
                                        break;
                                }
                                break;
                            default:
                                if (index2 < 15) {
                                    // For property 5, a hero that is not available shows icon 6;
                                    // an available hero falls through to the shifted plain panel.
                                    if (property == 5) {
                                        if (!HeroData.isHeroAvailable(index2)) {
                                            drawGuiIcon(g, mode, x + listShiftX, y, cmds[i], 6);
                                            break;
                                        }
                                    } else {
                                        // Image values 0 to 3 are frames of sprite index2 + 21, so
                                        // each list row shows the sprite of its own hero.
                                        if (img >= 0 && img <= 3) {
                                            drawGuiSprite(g, mode, x + listShiftX, y, cmds[i], index2 + 21, img, -1);
                                            break;
                                        }
                                        // Image 6 is left out without extendedStats, matching the
                                        // column 6 rule for labels above.
                                        if (!Game.extendedStats && img == 6) {
                                            break;
                                        }
                                    }
                                    paintPanel(g, mode, listShiftX + x, y, cmds[i]);
                                }
                                break;
                        }
                        break;
                    default:
                        break;
                }
            }
        }
    }

    /**
     * Sets both currentState values and pageOffset to zero, lays out the popup at its fixed
     * position and size, and then switches to state 11, passing flag through to Game.setState.
     */
    public static void resetScreen(boolean flag) {
        currentState[0] = 0;
        currentState[1] = 0;
        pageOffset = 0;
        setupLayout(LayoutOffsets.popupX, LayoutOffsets.popupY, 380, 168, 1, 1, 16, 2, 10, 76);
        Game.setState(11, flag);
    }

    /**
     * A null buffer hits nothing. Entries are tested from last to first, and the first one that
     * accepts the point returns true. In a query pass, with stateFlag false, no action runs.
     */
    private static boolean processHit(int x, int y, int mode, short[][] buffer, int value, boolean stateFlag) {
        if (buffer == null) {
            return false;
        }
        for (int i = buffer.length - 1; i >= 0; i--) {
            switch (buffer[i][0]) {
                case 23:
                    if (checkItemHit(x, y, mode, buffer[i], value)) {
                        return true;
                    }
                    break;
                case 24:
                    if (handleTouchEntity(x, y, mode, buffer[i], value)) {
                        return true;
                    }
                    break;
                case 27:
                    // Only the opcode 27 entry with property 7 is hit-tested. In battle modes 0 to
                    // 3 this returns false for the whole buffer at once, so entries listed before
                    // it are not tested either.
                    if (buffer[i][7] != 7) {
                        break;
                    } else if (battleMode == 1 || battleMode == 0 || battleMode == 3 || battleMode == 2) {
                        return false;
                    } else {
                        if (checkEntityHit(x, y, mode, buffer[i], value, true)) {
                            if (!stateFlag) {
                                return true;
                            }
                            Game.setSubState(Game.previousSubState);
                            // Previous state 51 is not restored; it is replaced with state 25.
                            // Afterwards every pending action field is cleared, so no queued
                            // action runs after this close.
                            if (Game.previousState == 51) {
                                Game.setState(25, false);
                            } else {
                                Game.setState(Game.previousState, false);
                            }
                            Game.playSound(16, 1);
                            Game.clearPendingAction();
                            Game.pendingAction = -1;
                            Game.pendingActionArg = -1;
                            Game.pendingConfirmed = false;
                            Game.pendingSlot = -1;
                            return true;
                        } else {
                            break;
                        }
                    }
                case 28:
                    short[] entity = buffer[i];
                    if (entity != null) {
                        // Element 16 of an opcode 28 entry is its button id, and each id has its
                        // own rules below about the confirm popup and battle mode.
                        switch (entity[16]) {
                            case 0:
                                if (Game.confirmPopup) {
                                    break;
                                } else if (battleMode != 1 && battleMode != 0 && battleMode != 3) {
                                    if (!Game.isShopAvailable() || !Game.isStoreReady()) {
                                        break;
                                    } else if (checkEntityHit(x, y, mode, entity, value, true)) {
                                        if (!stateFlag) {
                                            return true;
                                        }
                                        Game.playSound(35, 1);
                                        switch (battleMode) {
                                            case 4:
                                                startGame();
                                                break;
                                            case 5:
                                                startGame();
                                                break;
                                            case 6:
                                                startGame();
                                                break;
                                            case 7:
                                                startGame();
                                                break;
                                        }
                                        return true;
                                    } else {
                                        break;
                                    }
                                } else {
                                    break;
                                }
                            case 1:
                                // Button 1 calls the store handler without a hit test and then
                                // keeps scanning, so it runs on query passes as well.
                                Game.handleStoreButton();
                                break;
                            case 2:
                                if (Game.confirmPopup) {
                                    break;
                                } else if (battleMode != 1 || Game.storeLocked) {
                                    break;
                                } else if (!checkEntityHit(x, y, mode, entity, value, true)) {
                                    break;
                                } else if (!stateFlag) {
                                    return true;
                                } else {
                                    Game.playSound(35, 1);
                                    Game.setSubState(Game.previousSubState);
                                    Game.setState(Game.previousState, false);
                                    return true;
                                }
                            case 3:
                                if (Game.confirmPopup || battleMode == 1) {
                                    break;
                                } else if (battleMode == 6 || battleMode == 4 || battleMode == 5 || battleMode == 7) {
                                    break;
                                } else if (checkEntityHit(x, y, mode, entity, value, true)) {
                                    if (!stateFlag) {
                                        return true;
                                    }
                                    switch (battleMode) {
                                        case 0:
                                            Game.statsDirty = true;
                                            // The message pair shown depends on selectedStat 0 to
                                            // 3; any other value shows no message, but the cost is
                                            // still taken.
                                            if (Game.selectedStat == 0) {
                                                Game.showMessage(157430, 157431);
                                            } else if (Game.selectedStat == 1) {
                                                Game.showMessage(157430, 157432);
                                            } else if (Game.selectedStat == 2) {
                                                Game.showMessage(157430, 157433);
                                            } else if (Game.selectedStat == 3) {
                                                Game.showMessage(157430, 157434);
                                            }
                                            Game.playSound(35, 1);
                                            // Coins are decoded, reduced by the stat's cost,
                                            // clamped at zero and encoded again; for example, 4
                                            // coins and a cost of 10 leave 0, not -6.
                                            Game.encodedCoins = Game.encodeValue(GLLib.max(0, Game.decodeValue(Game.encodedCoins) - Game.getStatCost(Game.selectedStat)));
                                            Game.applyStatBonus(Game.statBonuses[Game.selectedStat]);
                                            Game.statsDirty = true;
                                            Game.logEvent(2032, 0);
                                            // A negative pendingAction means nothing is queued, so
                                            // the screen returns to where it came from.
                                            if (Game.pendingAction < 0) {
                                                Game.setSubState(Game.previousSubState);
                                                Game.setState(Game.previousState, false);
                                                break;
                                            } else if (!Game.deferPendingAction) {
                                                Game.setState(8, false);
                                                // When canRunAction refuses, the state stays at 8
                                                // and pendingAction is kept; when it runs, state 25
                                                // follows unless the argument is 5, and both pending
                                                // fields are then cleared.
                                                if (Game.canRunAction(Game.pendingAction)) {
                                                    Game.runAction(Game.pendingAction, Game.pendingActionArg);
                                                    if (Game.pendingActionArg != 5) {
                                                        Game.setSubState(8);
                                                        Game.setState(25, true);
                                                    }
                                                    Game.pendingAction = -1;
                                                    Game.pendingActionArg = -1;
                                                    break;
                                                }
                                            } else {
                                                // When the action is deferred, resumeAfterAction is
                                                // set and state 25 is entered without running the
                                                // action here.
                                                Game.resumeAfterAction = true;
                                                Game.setState(25, true);
                                                break;
                                            }
                                            break;
                                        case 2:
                                            // With fewer than 10 coins nothing is charged;
                                            // battleMode is set to 1 and sound 25 is played
                                            // instead, which changes which buttons respond on the
                                            // next pass.
                                            if (Game.decodeValue(Game.encodedCoins) < 10) {
                                                battleMode = 1;
                                                Game.playSound(25, 1);
                                                break;
                                            } else {
                                                Game.showMessage(156800, 156801);
                                                Game.playSound(35, 1);
                                                Game.encodedCoins = Game.encodeValue(GLLib.max(0, Game.decodeValue(Game.encodedCoins) - 10));
                                                // Health is set to the table value for the current
                                                // level, read at level minus one; for example, level
                                                // 3 reads healthByLevel[2].
                                                Game.encodedHealth = Game.encodeValue(Game.healthByLevel[Game.decodeValue(Game.encodedLevel) - 1]);
                                                Game.setSubState(Game.previousSubState);
                                                Game.setState(Game.previousState, false);
                                                break;
                                            }
                                        case 3:
                                            Game.playSound(35, 1);
                                            // Mode 3 takes 10 coins without the balance check that
                                            // mode 2 uses, so the clamp can leave 0, and then
                                            // starts a boost of 750.
                                            Game.encodedCoins = Game.encodeValue(GLLib.max(0, Game.decodeValue(Game.encodedCoins) - 10));
                                            Game.startBoost(750);
                                            Game.setSubState(Game.previousSubState);
                                            Game.setState(Game.previousState, false);
                                            break;
                                        default:
                                            break;
                                    }
                                    return true;
                                } else {
                                    break;
                                }
                            case 4:
                                // Button 4 responds only in modes 0, 2 and 3 while no confirm
                                // popup is open, and closes back to the previous state with sound
                                // 16.
                                if (Game.confirmPopup || (battleMode != 2 && battleMode != 3 && battleMode != 0)) {
                                    break;
                                } else if (checkEntityHit(x, y, mode, entity, value, true)) {
                                    if (!stateFlag) {
                                        return true;
                                    }
                                    Game.setSubState(Game.previousSubState);
                                    Game.setState(Game.previousState, false);
                                    Game.playSound(16, 1);
                                    return true;
                                } else {
                                    break;
                                }
                            case 5:
                                // Button 5 is live only while the confirm popup is open; a hit
                                // closes the popup and plays sound 35.
                                if (Game.confirmPopup) {
                                    if (checkEntityHit(x, y, mode, entity, value, true)) {
                                        if (!stateFlag) {
                                            return true;
                                        }
                                        Game.confirmPopup = false;
                                        Game.playSound(35, 1);
                                        return true;
                                    }
                                    if (checkEntityHit(x, y, mode, entity, value, true)) {
                                        return true;
                                    }
                                }
                                break;
                            default:
                                // Any other button id uses up a touch inside its area without an
                                // action, so entries underneath it cannot be hit.
                                if (checkEntityHit(x, y, mode, entity, value, true)) {
                                    return true;
                                }
                                continue;
                        }
                    } else {
                        continue;
                    }
            }
        }
        return false;
    }
}
