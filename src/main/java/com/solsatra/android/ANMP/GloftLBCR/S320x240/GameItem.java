/*
 * Manages up to 30 collectible pickups and a 15 by 4 grid of collected-item counters. Items are
 * spawned beside a building or at the screen centre into a static pool. They drift out, idle,
 * blink and expire, or fly to a HUD target when tapped; remove() is the single exit point and
 * grants each kind's reward. updateAll() draws the pool and the collection panel while cancelAll()
 * runs each item's logic step; resetItems() or loadItems() must run before either, and
 * initTables() before any counter index mapping. Counters stay encoded through GameState and are
 * saved as 120 plain bytes per scheme.
 */
package com.solsatra.android.ANMP.GloftLBCR.S320x240;

import java.lang.reflect.Array;

public final class GameItem extends Widget {
    /**
     * Fixed pool of 30 live items where a null entry is a free slot; it is created by resetItems,
     * so that call must come before any method that walks it.
     */
    private static GameItem[] items;
    static BinaryTableReader levelTable;
    /**
     * Collected counts per row (15) and column (4), always written through GameState.encodeShort
     * and read through decodeShort.
     */
    static short[][] counts;
    /**
     * Time the collection panel was opened; updateAll times the panel's slide animation from here.
     */
    private static long lastSpawnTime;
    /**
     * Set once a live item has taken the current tap, so the remaining items skip their touch test
     * in the same logic pass; cancelAll clears it afterwards.
     */
    private static boolean spawnPending = false;
    /**
     * Cycles 0 to 9 through the paired offset tables so consecutive spawns scatter differently.
     */
    private static int spawnIndex = 0;
    static GameItem selectedItem = null;
    /**
     * Arms create() to make its next item the selection; remove() clears the selection and sends
     * event 13.
     */
    static boolean selectNext = false;
    /**
     * Counter row whose panel is on screen, or -1 when none is.
     */
    static int pendingSlot = -1;
    /**
     * Shared result buffer of indexToCoord; its contents change on the next call, so callers copy
     * whatever they keep.
     */
    private static int[] resultCoords = new int[2];
    /**
     * Starting horizontal speed per spawn in 1/128 units, decaying by one unit each step while the
     * item is in state 0.
     */
    private static int[] offsetsX = new int[]{-700, -550, -400, -250, -100, 100, 250, 500, 550, 700};
    /**
     * Vertical offset added to the spawn tile y before scaling, paired by index with offsetsX.
     */
    private static int[] offsetsY = new int[]{20, 30, 40, 50, 55, 55, 50, 40, 30, 20};
    private static int[] scratchRect = new int[4];
    /**
     * Reward type 0 to 8, which picks both the spawn animation and the payout in remove().
     */
    private int kind;
    /**
     * Amount credited for kinds 0 to 6; kind 8 items store -1.
     */
    private int slotId;
    /**
     * Counter row (slotIndexA) and column (slotIndexB) bumped when a kind 8 item is removed; the
     * other kinds store -1 in both.
     */
    private int slotIndexA;
    private int slotIndexB;
    /**
     * Life stage: 0 spawning and drifting, 1 idle, 2 blinking before expiry, 3 flying to its
     * target after a tap.
     */
    private int state2;
    /**
     * Spawn time; a tap in the first 500 ms does not collect the item.
     */
    private long startTime;
    private static int rowStartA;
    private static int rowStartB;
    private static int rowStartC;
    /**
     * Start of the idle stage; after 5000 ms the item starts blinking.
     */
    private long lastIdleTime;
    /**
     * Start of blinking; after 3000 ms the item is removed.
     */
    private long lastHitTime;

    /**
     * Positions are fixed point with 7 fractional bits (value << 7), and the inherited sizeX and
     * sizeY serve as per-step velocity in the same units.
     */
    private GameItem(int tileX, int tileY, int itemKind, int slotIndexA, int slotIndexB, int slotId) {
        this.kind = itemKind;
        this.slotId = slotId;
        this.slotIndexA = slotIndexA;
        this.slotIndexB = slotIndexB;
        if (itemKind == 8) {
            this.parent = GameState.createAnimation(slotIndexA + 24, 1);
        } else {
            this.parent = GameState.createAnimation(196, 1);
        }
        this.posX = tileX << 7;
        // The shift binds after the addition, so this is (offsetsY[spawnIndex] + tileY) << 7; for
        // example, tileY 100 with offset 20 gives 15360.
        this.posY = offsetsY[spawnIndex] + tileY << 7;
        this.visible = true;
        this.sizeX = offsetsX[spawnIndex];
        spawnIndex++;
        if (spawnIndex >= offsetsX.length) {
            spawnIndex = 0;
        }
        // Kind 8 plays animation slotIndexB of its own resource, while the other kinds share
        // resource 196 and differ only in animation index.
        switch (itemKind) {
            case 0:
                this.parent.setAnimation(3, 1);
                break;
            case 1:
                this.parent.setAnimation(0, 1);
                break;
            case 2:
                this.parent.setAnimation(1, 1);
                break;
            case 3:
                this.parent.setAnimation(6, 1);
                break;
            case 4:
                this.parent.setAnimation(7, 1);
                break;
            case 5:
                this.parent.setAnimation(2, 1);
                break;
            case 6:
                this.parent.setAnimation(4, 1);
                break;
            case 7:
                this.parent.setAnimation(5, 1);
                break;
            case 8:
                this.parent.setAnimation(slotIndexB, 1);
                break;
        }
        this.state2 = 0;
        this.startTime = GameState.currentTime;
    }

    /**
     * Always builds a kind 8 counter item for cell (slotIndexA, slotIndexB), with no reward
     * amount.
     */
    static GameItem spawnAt(CityBuilding cityBuilding, int itemKind, int slotIndexA, int slotIndexB) {
        return create(cityBuilding, 8, slotIndexA, slotIndexB, -1);
    }

    /**
     * The spawn point is the screen centre in world coordinates when there is no building, the
     * horizontal middle of frame 0 of the building's image at its posY, or the building's raw
     * position when it has no image. The item takes the first free pool slot and becomes the
     * selection if selectNext was armed.
     */
    private static GameItem create(CityBuilding cityBuilding, int itemKind, int slotIndexA, int slotIndexB, int slotId) {
        int dx;
        int dy;
        if (cityBuilding == null) {
            dx = GameState.toWorld(GameState.cameraX + (GameConfig.screenWidth / 2));
            dy = GameState.toWorld((GameConfig.screenHeight / 2) + GameState.cameraY);
        } else if (cityBuilding.image != null) {
            dx = (cityBuilding.image.getFrameWidth(0) / 2) + cityBuilding.posX;
            dy = cityBuilding.posY;
        } else {
            dx = cityBuilding.posX;
            dy = cityBuilding.posY;
        }
        GameItem gameItem = new GameItem(dx, dy, itemKind, slotIndexA, slotIndexB, slotId);
        // dx is reused as the pool slot index from here on.
        dx = 0;
        while (dx < 30) {
            if (items[dx] == null) {
                items[dx] = gameItem;
                if (selectNext) {
                    selectedItem = gameItem;
                    selectNext = false;
                }
                return gameItem;
            }
            dx++;
        }
        // No free slot: the item is collected immediately
        GLLib.log("Item delete when AddItem");
        remove(gameItem);
        return gameItem;
    }

    /**
     * Clears every pool slot holding the item, drops the selection with event 13 if this item was
     * selected, then grants the reward for its kind. Expiry and arrival at the target both end
     * here, so an expired item still pays out.
     */
    private static void remove(GameItem gameItem) {
        int i = 0;
        while (i < 30) {
            if (items[i] == gameItem) {
                items[i] = null;
            }
            i++;
        }
        if (selectedItem != null && selectedItem == gameItem) {
            GameState.notifyEvent(13);
            selectedItem = null;
        }
        switch (gameItem.kind) {
            case 0:
                GameState.addMoney(gameItem.slotId, true);
                return;
            case 1:
                GameState.addCash(gameItem.slotId);
                return;
            case 2:
            case 3:
            case 4:
                GameState.addExperience(gameItem.slotId);
                return;
            case 5:
                GameState.addMaterials(gameItem.slotId);
                return;
            case 6:
                GameState.addEnergy(gameItem.slotId);
                return;
            case 7:
                // Kind 7 grants nothing unless MenuScreen has a slot selected.
                if (MenuScreen.selectedSlot >= 0) {
                    GameState.activateSlot(MenuScreen.selectedSlot);
                    return;
                }
                return;
            case 8:
                incrementCounter(gameItem.slotIndexA, gameItem.slotIndexB);
                GameState.releaseAnimation(gameItem.parent);
                return;
            default:
                return;
        }
    }

    /**
     * In column 1, rows 0, 6 and 12 of the table give the first flat index of the three counter
     * row groups (rows 0 to 5, 6 to 11 and 12 to 14) used by counterIndex, indexToCoord, rowOf and
     * colOf.
     */
    static void initTables() {
        levelTable = new BinaryTableReader().load("/10", 9);
        rowStartA = levelTable.values[0][1];
        rowStartB = levelTable.values[6][1];
        rowStartC = levelTable.values[12][1];
    }

    /**
     * Adds one to the encoded counter and caps it at 99, so a stored 99 becomes 100 and is written
     * back as 99. QuestManager is then told about the collected item.
     */
    public static void incrementCounter(int i, int col) {
        counts[i][col] = GameState.encodeShort((short) (GameState.decodeShort(counts[i][col]) + 1));
        if (GameState.decodeShort(counts[i][col]) > 99) {
            counts[i][col] = GameState.encodeShort((short) 99);
        }
        QuestManager.onItemCollected(i, col);
    }

    /**
     * Maps a counter cell to a flat table index with four entries per row: rows 0 to 5 count from
     * rowStartA, 6 to 11 from rowStartB, and anything else, including negative rows, from
     * rowStartC. For example, row 7, column 2 gives rowStartB + 4 + 2.
     */
    public static int counterIndex(int row, int col) {
        int base;
        if (row >= 0 && row < 6) {
            base = rowStartA + (row << 2) + col;
        } else if (row < 6 || row >= 12) {
            base = rowStartC + ((row - 12) << 2) + col;
        } else {
            base = rowStartB + ((row - 6) << 2) + col;
        }
        return base;
    }

    /**
     * Builds a reward item of the given kind whose payout amount is forFormula; it has no counter
     * cell.
     */
    static GameItem spawnWithLevel(CityBuilding building, int itemType, int forFormula) {
        return create(building, itemType, -1, -1, forFormula);
    }

    /**
     * Takes one from each of the row's four counters and grants the row's cash, experience and
     * money from table columns 10 to 12 where each is positive. It returns false and changes
     * nothing unless every counter is above zero.
     */
    public static boolean tryUse(int formulaLevel) {
        if (!canUse(formulaLevel)) {
            return false;
        }
        int col = 0;
        while (col < 4) {
            counts[formulaLevel][col] = GameState.encodeShort((short) (GameState.decodeShort(counts[formulaLevel][col]) - 1));
            if (GameState.decodeShort(counts[formulaLevel][col]) < 0) {
                counts[formulaLevel][col] = GameState.encodeShort((short) 0);
            }
            col++;
        }
        if (levelTable.values[formulaLevel][10] > 0) {
            GameState.addCash(levelTable.values[formulaLevel][10]);
        }
        if (levelTable.values[formulaLevel][11] > 0) {
            GameState.addExperience(levelTable.values[formulaLevel][11]);
        }
        if (levelTable.values[formulaLevel][12] > 0) {
            GameState.addMoney(levelTable.values[formulaLevel][12], true);
        }
        return true;
    }

    /**
     * True only when all four counters of the row are at least 1.
     */
    static boolean canUse(int formulaLevel) {
        for (int col = 0; col < 4; col++) {
            if (GameState.decodeShort(counts[formulaLevel][col]) <= 0) {
                return false;
            }
        }
        return true;
    }

    /**
     * Reverses counterIndex. The group is chosen by which start the index reaches, then the row is
     * offset/4 plus 21, 27 or 33 and the column is offset%4. For example, rowStartB + 9 gives {29,
     * 1}. The ranges assume rowStartA < rowStartB < rowStartC.
     */
    public static int[] indexToCoord(int i) {
        if (i < rowStartA || i >= rowStartB) {
            if (i < rowStartB || i >= rowStartC) {
                resultCoords[0] = ((i - rowStartC) / 4) + 33;
                resultCoords[1] = (i - rowStartC) % 4;
            } else {
                resultCoords[0] = ((i - rowStartB) / 4) + 27;
                resultCoords[1] = (i - rowStartB) % 4;
            }
        } else {
            resultCoords[0] = ((i - rowStartA) / 4) + 21;
            resultCoords[1] = (i - rowStartA) % 4;
        }
        return resultCoords;
    }

    /**
     * This is the same +21 shift that indexToCoord applies to rows and that the panel ids use for
     * pendingSlot.
     */
    public static int mapIndex(int i) {
        return i + 21;
    }

    /**
     * Gives the counter row 0 to 14 for a flat index, using the same group ranges as indexToCoord
     * but without the 21 shift.
     */
    public static int rowOf(int i) {
        if (i < rowStartA || i >= rowStartB) {
            if (i < rowStartB || i >= rowStartC) {
                return ((i - rowStartC) / 4) + 12;
            }
            return ((i - rowStartB) / 4) + 6;
        }
        return (i - rowStartA) / 4;
    }

    /**
     * Column within the row: the offset from the group start, modulo 4.
     */
    public static int colOf(int i) {
        if (i < rowStartA || i >= rowStartB) {
            if (i < rowStartB || i >= rowStartC) {
                return (i - rowStartC) % 4;
            }
            return (i - rowStartB) % 4;
        }
        return (i - rowStartA) % 4;
    }

    /**
     * Writes 15 rows of 4 decoded values at 2 bytes each, 120 bytes in all; writeShort returns the
     * next offset.
     */
    public static void saveItems(int schemeId) {
        GLLib.log("Item.Save " + schemeId);
        byte[] data = new byte[120];
        int offset = 0;
        for (int row = 0; row < 15; row++) {
            for (int k = 0; k < 4; k++) {
                offset = GLLib.writeShort(data, offset, GameState.decodeShort(counts[row][k]));
            }
        }
        GameState.saveRecord("itemsave" + schemeId, data);
    }

    /**
     * Resets first, so a missing record leaves an empty pool and all-zero counters and returns
     * false. A record that exists must hold at least 120 bytes, read in the same row-major order
     * that saveItems writes.
     */
    public static boolean loadItems(int schemeId) {
        GLLib.log("Item.Load " + schemeId);
        resetItems();
        boolean z = false;
        byte[] data = GameState.loadRecord("itemsave" + schemeId);
        if (data != null) {
            int offset = 0;
            for (int row = 0; row < 15; row++) {
                for (int k = 0; k < 4; k++) {
                    counts[row][k] = GameState.encodeShort(GLLib.readShort(data, offset));
                    offset += 2;
                }
            }
            z = true;
        }
        return z;
    }

    /**
     * Drops every live item without paying its reward and restarts the scatter cycle.
     */
    static void resetItems() {
        items = new GameItem[30];
        spawnPending = false;
        spawnIndex = 0;
        int[] dimensions = new int[]{15, 4};
        counts = (short[][]) Array.newInstance(Short.TYPE, dimensions);
        // Zero goes through encodeShort rather than relying on the array default, because counters
        // are only read through decodeShort.
        for (int i = 0; i < 15; i++) {
            for (int k = 0; k < 4; k++) {
                counts[i][k] = GameState.encodeShort((short) 0);
            }
        }
        selectedItem = null;
        selectNext = false;
    }

    /**
     * Runs one logic step for every item, from slot 29 down. updateAll draws in rising slot order,
     * so the item drawn on top is tested first and claims the tap through spawnPending. Clearing
     * spawnPending at the end lets the next step take a new tap.
     */
    static void cancelAll() {
        int i = 29;
        while (i >= 0) {
            if (items[i] != null) {
                items[i].onExit();
            }
            i--;
        }
        spawnPending = false;
    }

    /**
     * Draws the collection panel, then every item in rising slot order.
     */
    static void updateAll() {
        if (pendingSlot != -1) {
            long timeSince = GameState.currentTime - lastSpawnTime;
            // Panel slides in, stays for three seconds, then slides out
            if (timeSince < 50) {
                // Slide-in moves x from 300 to 0 over 50 ms; at 25 ms, x is 300 - 7500/50 = 150.
                MenuScreen.drawPanel(GLLib.graphics, 37, 300 - ((int) ((300 * timeSince) / 50)), 0);
            } else if (timeSince < 3050) {
                MenuScreen.drawPanel(GLLib.graphics, 37, 0, 0);
            } else if (timeSince < 3150) {
                // Slide-out moves x from 0 back to 300 over 100 ms; at 3100 ms, x is 150.
                MenuScreen.drawPanel(GLLib.graphics, 37, (int) (((timeSince - 3050) * 300) / 100), 0);
            } else {
                MenuScreen.hidePanel(pendingSlot + 21);
                pendingSlot = -1;
            }
        }
        int i = 0;
        while (i < 30) {
            if (items[i] != null) {
                items[i].onEnter();
            }
            i++;
        }
    }

    /**
     * Tests the pointer against the current frame's rectangle in screen space: the frame rect plus
     * the item position (converted from fixed point with >> 7, then to screen) minus the camera,
     * plus the frame offset. It returns false while a popup that blocks touch is open, unless
     * touchOverride is set.
     */
    private boolean checkCollision() {
        if (!GameState.touchOverride && GameState.currentPopup != null && !GameState.currentPopup.allowsTouch()) {
            return false;
        }
        int ox = this.parent.getSprite().getFrameOffsetX(this.parent.getAnimation(), this.parent.getFrame());
        int oy = this.parent.getSprite().getFrameOffsetY(this.parent.getAnimation(), this.parent.getFrame());
        this.parent.getSprite().getFrameRect(scratchRect, this.parent.getAnimFrame(), 0, 0, 0);
        scratchRect[0] = (scratchRect[0] + GameState.toScreen(this.posX >> 7)) - GameState.cameraX;
        scratchRect[0] = scratchRect[0] + ox;
        scratchRect[1] = (scratchRect[1] + GameState.toScreen(this.posY >> 7)) - GameState.cameraY;
        scratchRect[1] = scratchRect[1] + oy;
        scratchRect[2] = (scratchRect[2] + GameState.toScreen(this.posX >> 7)) - GameState.cameraX;
        scratchRect[2] = scratchRect[2] + ox;
        scratchRect[3] = (scratchRect[3] + GameState.toScreen(this.posY >> 7)) - GameState.cameraY;
        scratchRect[3] = scratchRect[3] + oy;
        // The rectangle's right and bottom edges become width and height here.
        return GLLib.isPointerInRect(2, scratchRect[0], scratchRect[1], scratchRect[2] - scratchRect[0], scratchRect[3] - scratchRect[1]);
    }

    /**
     * Switches to the flying state and sets the velocity to a tenth of the screen distance to the
     * target per step, scaled to fixed point. For example, a target 200 px right of drawX gives 20
     * << 7 = 2560. Kind 8 aims at its counter's panel entry, opens that row's panel and restarts
     * the panel timer. Other kinds aim at their HUD position, which is shifted for kinds 1, 6 and
     * 5 when the HUD is not minimized.
     */
    private void activate() {
        this.state2 = 3;
        if (this.kind == 8) {
            int slot = this.slotIndexA;
            lastSpawnTime = GameState.currentTime;
            // Only one panel is shown at a time, so any previous panel is hidden first.
            if (pendingSlot != -1) {
                MenuScreen.hidePanel(pendingSlot + 21);
            }
            pendingSlot = slot;
            MenuScreen.showPanel(slot + 21, 1);
            this.sizeX = (MenuScreen.ownedCounts[this.slotIndexB] - this.parent.drawX) / 10;
            this.sizeX <<= 7;
            this.sizeY = (MenuScreen.slotY[this.slotIndexB] - this.parent.drawY) / 10;
            this.sizeY <<= 7;
        } else {
            int altOffset = 0;
            GameState.refreshHud();
            if (!GameState.hudMinimized) {
                if (this.kind == 1) {
                    altOffset = MenuScreen.altOffsets[0];
                } else if (this.kind == 6) {
                    altOffset = MenuScreen.altOffsets[1];
                } else if (this.kind == 5) {
                    altOffset = MenuScreen.altOffsets[2];
                }
            }
            this.sizeX = ((MenuScreen.priceTable[this.kind] + altOffset) - this.parent.drawX) / 10;
            this.sizeX <<= 7;
            this.sizeY = (MenuScreen.costTable[this.kind] - this.parent.drawY) / 10;
            this.sizeY <<= 7;
        }
        if (this.kind == 1 || this.kind == 6) {
            GameState.playSound(17, 1);
        } else {
            GameState.playSound(21, 1);
        }
    }

    /**
     * True when the pointer is over any item that can still be tapped; flying items in state 3 are
     * skipped. Unlike onExit, this does not set spawnPending.
     */
    public static boolean anyCollision() {
        int i = 29;
        while (i >= 0) {
            if (items[i] != null) {
                switch (items[i].state2) {
                    case 0:
                    case 1:
                    case 2:
                        if (items[i].checkCollision()) {
                            return true;
                        }
                        break;
                }
            }
            i--;
        }
        return false;
    }

    /**
     * Removes every live item through remove(), so each one still credits its reward; a null pool,
     * before resetItems has run, is skipped.
     */
    public static void clearRemains() {
        GLLib.log("Item.ClearRemains");
        if (items != null) {
            int i = 29;
            while (i >= 0) {
                if (items[i] != null) {
                    remove(items[i]);
                }
                i--;
            }
        }
    }

    /**
     * Draws the item at its screen position. In state 2 it draws at half alpha on two of every
     * three 100 ms periods and not at all on the third, then restores the alpha.
     */
    @Override
    public final void onEnter() {
        this.parent.setPosition((GameState.toScreen(this.posX >> 7) - GameState.cameraX) + 0, (GameState.toScreen(this.posY >> 7) - GameState.cameraY) + 0);
        switch (this.state2) {
            case 0:
            case 1:
            case 3:
                this.parent.draw();
                return;
            case 2:
                // Blink before disappearing
                if (((GameState.currentTime - this.lastHitTime) / 100) % 3 != 0) {
                    this.parent.setAlpha(127);
                    this.parent.draw();
                    this.parent.setAlpha(-1);
                    return;
                }
                return;
            default:
                return;
        }
    }

    /**
     * Advances the item's life stage once per logic step, then steps its animation by the frame
     * time in every state. Each touch test is skipped once spawnPending is set, so one tap
     * collects at most one item per pass.
     */
    @Override
    public final void onExit() {
        boolean collision;
        switch (this.state2) {
            case 0:
                collision = false;
                if (!spawnPending) {
                    collision = checkCollision();
                    spawnPending = collision;
                }
                long timeSinceStart = GameState.currentTime - this.startTime;
                // A tap in the first 500 ms still sets spawnPending, so the tap is used up without
                // collecting this item.
                if (collision && timeSinceStart > 500) {
                    activate();
                    break;
                }
                // When the spawn animation ends, the item moves to idle and its 5 s idle timer
                // starts.
                if (this.parent.getFrame() == this.parent.getFrameCount() - 1) {
                    this.state2 = 1;
                    this.lastIdleTime = GameState.currentTime;
                }
                // Drift: the speed shrinks by one unit per step toward zero, so a -700 start moves
                // 700 units left, then 699, and so on.
                this.posX += this.sizeX;
                if (this.sizeX > 0) {
                    this.sizeX--;
                    if (this.sizeX < 0) {
                        this.sizeX = 0;
                    }
                } else if (this.sizeX < 0) {
                    this.sizeX++;
                    if (this.sizeX > 0) {
                        this.sizeX = 0;
                    }
                }
                break;
            case 1:
                collision = false;
                if (!spawnPending) {
                    collision = checkCollision();
                    spawnPending = collision;
                }
                if (collision) {
                    activate();
                    break;
                } else if (GameState.currentTime - this.lastIdleTime > 5000) {
                    this.state2 = 2;
                    this.lastHitTime = GameState.currentTime;
                    break;
                }
                break;
            case 2:
                // A tap still collects the item during the 3 s blink; once that time has passed,
                // the item is removed.
                if (GameState.currentTime - this.lastHitTime > 3000) {
                    remove(this);
                    break;
                }
                collision = false;
                if (!spawnPending) {
                    collision = checkCollision();
                    spawnPending = collision;
                }
                if (collision) {
                    activate();
                }
                break;
            case 3:
                // fastMode doubles the step, halving the flight time.
                if (GameState.fastMode) {
                    this.posX += this.sizeX << 1;
                    this.posY += this.sizeY << 1;
                } else {
                    this.posX += this.sizeX;
                    this.posY += this.sizeY;
                }
                // Arrival is judged on the last drawn screen y: the item is removed once it is
                // above the target y plus 50 (other kinds) or plus 25 (kind 8).
                if (this.kind != 8) {
                    if (this.parent.drawY < MenuScreen.costTable[this.kind] + 50) {
                        remove(this);
                        break;
                    }
                } else if (this.parent.drawY >= MenuScreen.slotY[this.slotIndexB] + 25) {
                    break;
                } else {
                    remove(this);
                    GLLib.log("DELETE");
                    break;
                }
                break;
        }
        this.parent.update(GLLib.frameTime);
    }
}
