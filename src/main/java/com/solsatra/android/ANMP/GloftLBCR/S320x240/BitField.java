/*
 * Holds the 66x66 footprint grid of one city, and places, moves, picks, saves and scores the
 * buildings on it. Each touch runs through beginMove, moveTouch and endTouch, which switch on the
 * mode set by setState. A picked or new building is previewed by updateDragPreview and outlined by
 * paint. It is then written into levels by confirmPlacement or commitSelected, or put back by
 * cancelPlacement. The commit, confirm, sell and store paths then call updateReadyFlags and
 * rebuildCollisions, so road access and group 3 bonuses follow the grid. The attribute table,
 * store list, extension matrix and sprites are static and shared; objects, sortedObjects and
 * levels belong to each instance.
 */
package com.solsatra.android.ANMP.GloftLBCR.S320x240;

import java.lang.reflect.Array;

public final class BitField {
    /**
     * Loaded from layer 197 by the first constructor call that finds it null, then shared by every
     * instance.
     */
    static SoundManager soundManager;
    /**
     * Loaded lazily by the constructor, like frameCursor and frameSlot. Because these sprites are
     * static, they are loaded once and later instances reuse them.
     */
    private static SpriteFrame frameHighlight;
    static SpriteFrame frameCursor;
    /**
     * Frame counter advanced by each update call. drawFootprint turns it into a pulse phase of
     * waveTimer / 5 % 4, so the outline steps every five frames. It is static, so all instances
     * share one phase.
     */
    private static int waveTimer;
    static SpriteFrame frameSlot;
    /**
     * True while the previewed position may not be taken. updateDragPreview, updateDragState,
     * tryMoveToSlot and the anchor checks in the touch handlers set it. paint reads it to pick the
     * outline style, and endTouch mode 1 reads it to choose between confirmPlacement and
     * cancelPlacement.
     */
    public static boolean placementBlocked;
    /**
     * Attribute rows stored at index category*50+sub, where category is id/100 and sub is id%100,
     * so id 312 lands at row 162. Every value passes through GameState.encodeValue when loaded, so
     * readers must decode it with GameState.decodeValue.
     */
    public static int[][] attributes;
    /**
     * Read by updateLevel. Row i holds the rules for rank i, and column 1 of rows 0 to 4 holds the
     * point thresholds for the ranks.
     */
    public static BinaryTableReader levelTable;
    public static byte[] saveSlots = new byte[16];
    /**
     * In-memory building saves indexed by city id, used for every city other than 10000.
     * saveBuildings replaces an entry with a fresh copy and loadBuildings reads it back.
     */
    public static byte[][] saveBlobs = new byte[16][];
    /**
     * Position a group 5 preview had before tryMoveToSlot moved it onto a type 500 building.
     * commitSelected reopens the next preview there. -1 in both means no position is stored.
     */
    private static int pendingX = -1;
    private static int pendingY = -1;
    /**
     * Length of storeIds and storeFlags. Only the first storeCount entries are in use, and
     * pushStore appends at index storeCount.
     */
    private static int storeCapacity = 50;
    private static int storeCount = 0;
    private static int[] storeIds = new int[BitField.storeCapacity];
    /**
     * Purchase flag per store entry. pushStore writes it, and saveStore writes it after each id.
     */
    static byte[] storeFlags = new byte[BitField.storeCapacity];
    /**
     * 0 switches paintDebugGrid off; 1, 2 and 3 choose which labels it writes in each visible
     * cell.
     */
    static int debugMode = 0;
    /**
     * Outline styles for drawFootprint. STATE_NONE is the normal gradient, STATE_BLOCKED is the
     * one-colour style paint uses while placementBlocked is set, and STATE_WARN is the style of
     * the anchor outline.
     */
    private static int STATE_NONE = 0;
    private static int STATE_BLOCKED = 1;
    private static int STATE_WARN = 2;
    /**
     * Side bits for drawDiamond: EDGE_A draws the two upper sides, EDGE_B the two lower sides, and
     * EDGE_BOTH the closed outline.
     */
    private static int EDGE_A = 1;
    private static int EDGE_B = 2;
    private static int EDGE_BOTH = BitField.EDGE_A | BitField.EDGE_B;
    /**
     * Two-tap confirm gate for endTouch mode 1. A tap on the press cell while this is true only
     * clears it; the next such tap confirms or cancels and sets it back. A drag also clears it, so
     * the first in-place tap after a drag confirms at once.
     */
    public static boolean autoAdvance = true;
    /**
     * Factor from building size to the size passed to drawDiamond. With 2, a size 2 building draws
     * at size 4. Its base half-width is 4*22>>1 = 44 and its half-height is 4*11>>1 = 22, spanning
     * the building's 88 by 44 box.
     */
    private static int slotScale = 2;
    /**
     * 4x4 grid of flags, saved per city as 16 bytes in row order by saveExtension. initSaveMatrix
     * sets its middle 2x2 to 1, and hasFreeExtension reports whether any entry differs from 1.
     */
    static byte[][] saveMatrix;
    static boolean flagOne;
    static boolean flagTwo;
    private static boolean flagThree;
    /**
     * Scratch list for rebuildCollisions: the slots of group 0/1 buildings already credited by the
     * group 3 building being processed, with -1 marking free entries. It holds 16 entries; once it
     * is full, tryAddJudge credits no one else.
     */
    private static int judgeCount;
    private static int[] judgeSlots;
    /**
     * Result of findNearestSource: the position and slot of the closest type 500 building.
     */
    private int targetX;
    private int targetY;
    private int targetIndex;
    /**
     * Frame time of the last sample taken by recordTouch. A new sample is taken only after more
     * than 50 time units have passed.
     */
    private long lastTouchTime;
    /**
     * Type last passed to shopObject or spawnPreview. commitSelected and snapToGrid reuse it to
     * open the next preview while GameState still reports stock of it.
     */
    private int pendingType;
    /**
     * Touch restriction set by hoverAt. With selectMode 1, the allowed building is the one whose
     * buildingId equals selectId. With 2, it is the one whose footprint covers the cell point
     * selectX, selectY.
     */
    private int selectMode;
    private int selectX;
    private int selectY;
    /**
     * Cell point and size set by anchorAt. While anchorSet is true, a selection is placeable only
     * when its posX and posY equal anchorX and anchorY exactly. paint outlines this spot in the
     * STATE_WARN style.
     */
    private int anchorX;
    private int anchorY;
    private int anchorSize;
    /**
     * Read from and written to the save of every city other than 10000, right after the header.
     */
    int cityLevel;
    /**
     * Start index kept by findFreeCell between calls. -1 makes the next call adopt the index it is
     * given; any other value overrides that index. moveTouch and endTouch reset it to -1 before
     * repositioning a preview.
     */
    int searchCell;
    /**
     * Last cell findFreeCell returned. When set, the next search centres its one-cell nudges on it
     * instead of on the start index.
     */
    private int startCell;
    /**
     * Type 500 building that a group 5 preview should go onto directly. shopObject consumes it and
     * commits without showing a preview.
     */
    CityBuilding pendingBuilding;
    /**
     * Set once the pointer has spread 15 or more screen units on either axis since beginMove.
     * endTouch then treats the gesture as a pan or drag rather than a tap.
     */
    private boolean dragged;
    /**
     * Position where updateDragState last wrote a type 300 preview footprint. -1 means none, so
     * the next updateDragState has no cells of its own to clear.
     */
    private int lastRoadX;
    private int lastRoadY;
    /**
     * Bounding box of the pointer since beginMove. moveTouch widens it to detect a drag.
     */
    private int touchMinX;
    private int touchMaxX;
    private int touchMinY;
    private int touchMaxY;
    /**
     * Outline position and size that paint draws, set by setDragPos. dragSize already includes
     * slotScale.
     */
    private int dragX;
    private int dragY;
    /**
     * Snapped cell point under the pointer at beginMove. endTouch and isHoverTarget compare the
     * current cell point with it to recognise a touch that stayed in place.
     */
    private int dragIndexX;
    private int dragIndexY;
    /**
     * Cells under the pointer before and after the latest updateTileCache call. tileChanged
     * compares them, so modes 2 and 5 reposition the preview only when the pointer enters another
     * cell.
     */
    private int prevTileX;
    private int prevTileY;
    private int tileX;
    private int tileY;
    /**
     * Edge directions chosen by updateScroll: 1 or 2 for left or right, 4 or 8 for up or down, and
     * 0 when the selection is clear of the margin.
     */
    private int scrollDirX;
    private int scrollDirY;
    /**
     * Interaction mode set through setState. In the touch handlers, 0 pans and taps buildings; 1
     * drags an existing building; 2 drives the preview opened by shopObject; 3 opens the info
     * dialog on a tap; 4 runs the canSell and store-count check on a tap; 5 drives the preview
     * opened by spawnPreview.
     */
    int mode;
    /**
     * Position the dragged building had when beginMove picked it. cancelPlacement and
     * restorePlacement put it back there, and saveBuildings writes this position for a building
     * still in state 4.
     */
    private int dragOriginX;
    private int dragOriginY;
    /**
     * True when the press landed on the selected building; moveTouch then moves the building
     * instead of panning. endTouch resets it.
     */
    private boolean touchingSelected;
    /**
     * Building currently picked or previewed. setState(0) drops this reference without releasing
     * the building.
     */
    public CityBuilding selected;
    /**
     * Type 500 building under a group 5 preview. commitSelected releases it when the committed
     * building is not itself type 500.
     */
    private CityBuilding selectedTarget;
    private int dragSize;
    /**
     * Output of computeCell: the snapped cell point, shifted for the building size.
     */
    private int cellX;
    private int cellY;
    /**
     * Per axis: the time of the last speed-up and the extra speed of edge scrolling. updateScroll
     * adds 5 to the step at most once per 300 time units, and zeroes both once the selection
     * leaves the margin.
     */
    private long scrollTimeX;
    private long scrollTimeY;
    private int scrollStepX;
    private int scrollStepY;
    /**
     * Pending scroll per axis. setScroll fills it after a fling and updateScroll near the edges.
     * update halves it every frame before passing it to GameState.scrollBy.
     */
    private int scrollX;
    private int scrollY;
    /**
     * Buildings by slot. Each building's slotIndex equals its index here, and footprint cells
     * store that index in their top 16 bits, so the grid and this array must change together.
     */
    CityBuilding[] objects = new CityBuilding[GameState.maxObjects];
    /**
     * The same buildings in the order produced by sortByScore; each building's drawOrder is its
     * index here.
     */
    CityBuilding[] sortedObjects = new CityBuilding[GameState.maxObjects];
    /**
     * Sort keys for sortByScore, indexed by a building's storageIndex rather than its slot.
     */
    public int[] objectScores = new int[346];
    /**
     * Set once a group 5 preview has been put on a type 500 building, either from pendingBuilding
     * or by findNearestSource. While it is set, shopObject no longer moves a new preview onto the
     * nearest source or scrolls to it.
     */
    public boolean placedFromQueue = false;
    /**
     * One-entry arrays holding the position sampled by recordTouch, with -1 meaning none.
     * setScroll turns the gap between this sample and the release point into fling speed.
     */
    private int[] touchPosX = new int[1];
    private int[] touchPosY = new int[1];
    /**
     * While true, isHoverTarget lets a touch through only if it falls on the building described by
     * selectMode, selectId, selectX and selectY.
     */
    boolean selectActive = false;
    int selectId = -1;
    private boolean anchorSet = false;
    /**
     * Set by beginMove in mode 0 when the press lands on a building that pickBuilding accepts.
     */
    public boolean hoverOnCursor = false;
    /**
     * Scratch for computeNeighborMask: one flag per side of the 2x2 block whose two bordering
     * cells both hold a type 300 building.
     */
    private boolean[] quadrant = new boolean[4];
    /**
     * Filled by loadNeighbors with the type 300 buildings around anchor cell (r,c). Entries 0 to
     * 11 form the ring around the block of rows r-1 to r and columns c to c+1; entries 12 to 19
     * lie one step further out. neighborSlots keeps the footprint part number found in each of
     * those cells.
     */
    private CityBuilding[] neighbors = new CityBuilding[20];
    private int[] neighborSlots = new int[20];
    /**
     * City 10000 saves its buildings to a storage record, while every other id saves into
     * saveBlobs and carries cityLevel. The id also selects originY and terrain loading in the
     * constructor.
     */
    private int cityId;
    /**
     * Tile counts of layer 0, taken from SoundManager. loadCells walks tileWidth columns over
     * 2*tileHeight staggered rows, and originX equals tileWidth*22.
     */
    private int tileWidth;
    private int tileHeight;
    /**
     * World point the grid is measured from: cell (0,0) has its reference point at originX-22,
     * originY+11.
     */
    private int originX;
    private int originY;
    // Footprint grid of 66x66 cells: object slot << 16 | part << 8 | cell code
    private int[][] levels;

    static {
        // Allocates the 4x4 extension matrix and the 16-entry judge list once, for all instances.
        int[] dims = {4, 4};
        saveMatrix = (byte[][]) Array.newInstance(byte.class, dims);
        flagOne = false;
        flagTwo = false;
        flagThree = false;
        judgeCount = 16;
        judgeSlots = new int[16];
    }

    /**
     * Sets up one city in this order: grid origin, an empty levels grid, optional extension flags,
     * terrain for city 10000, zeroed scores and the shared sprites, and finally mode 0. The
     * sprites and sound layer are static, so only the first instance loads them.
     */
    public BitField(int cityIdParam, boolean loadSaveParam) {
        cityId = cityIdParam;
        tileWidth = SoundManager.getTileWidth(0);
        tileHeight = SoundManager.getTileHeight(0);
        // originX is the same in both branches. City 10000 puts the grid 132 units lower (originY
        // 110 against -22).
        if(cityIdParam == 10000) {
            originX = tileWidth * 44 / 2;
            originY = 110;
        } else {
            originX = tileWidth * 44 / 2;
            originY = -22;
        }
        // All cells start at 0, meaning no object and code 0, which isCellOccupied treats as free.
        int[] dims = {66, 66};
        levels = (int[][]) Array.newInstance(int.class, dims);
        // The extension flags must be loaded before GameState.applyExtension reads them. With
        // loadSaveParam false, the matrix keeps whatever it already held.
        if(loadSaveParam) {
            loadExtension(GameState.currentCity);
            GameState.applyExtension();
        }
        // Only city 10000 marks terrain cells, from GameState.mapCells; other grids stay empty
        // until updateCellStates writes footprints.
        if(cityId == 10000) {
            int mapWidth = GameState.mapWidth;
            int mapHeight = GameState.mapHeight;
            loadCells(mapWidth, GameState.mapCells);
        }
        resetScores();
        if(frameSlot == null) {
            frameSlot = GameState.loadSprite(340);
        }
        if(soundManager == null) {
            soundManager = GameState.loadLayer(197);
        }
        if(frameHighlight == null) {
            frameHighlight = GameState.loadSprite(244);
        }
        if(frameCursor == null) {
            frameCursor = GameState.loadSprite(212);
        }
        setState(0);
    }

    /**
     * Sets the selection focus on the centre of the building's size*44 by size*22 world box,
     * scaled by the zoom percentage and shifted by the camera. Example: posX 200, size 2, zoom 150
     * and cameraX 100 give 300 - 100 + 66 = 266.
     */
    private static void focusSelection(CityBuilding building) {
        int posX = building.posX;
        int posY = building.posY;
        int width = building.size * 44;
        int height = building.size * 22;
        float zoom = GameState.zoom / 100.0F;
        GameState.setSelectionFocus((int) (posX * zoom) - GameState.cameraX + (int) (width * zoom) / 2, (int) (posY * zoom) - GameState.cameraY + (int) (height * zoom) / 2);
    }

    /**
     * Finds the building under a world point. It tests the layer objects first, from the top index
     * down, and then any type 300 building in objects by its tile. pickMode 1 skips buildings
     * whose state3 is 2. When GameState.pickTracking is set, the hit's index and which list it
     * came from are recorded.
     */
    private CityBuilding pickBuilding(int x, int y, int pickMode) {
        CityBuilding building;
        for(int i = GameState.layerCount - 1; i >= 0; i--) {
            if(GameState.layerObjects[i] != null && ((buildings) GameState.layerObjects[i]).originIndex == 0) {
                building = (CityBuilding) GameState.layerObjects[i];
                if(pickMode != 1 || building.state3 != 2) {
                    // Any of the three hit tests selects this entry, so the first entry hit,
                    // counting down from the top layer index, is returned.
                    if(building.isAnimating && building.hitsMainSprite(x, y)) {
                        if(GameState.pickTracking) {
                            GameState.pickedFromLayer = true;
                            GameState.pickedIndex = i;
                        }
                        return building;
                    }
                    if(building.hasDragTarget && building.hitsDragSprite(x, y)) {
                        if(GameState.pickTracking) {
                            GameState.pickedFromLayer = true;
                            GameState.pickedIndex = i;
                        }
                        return building;
                    }
                    if(building.hitsFrames(x, y) || building.hitsTile(x, y)) {
                        if(GameState.pickTracking) {
                            GameState.pickedFromLayer = true;
                            GameState.pickedIndex = i;
                        }
                        return building;
                    }
                }
            }
        }
        // Fallback: finds the first type 300 building in slot order whose tile contains the point.
        int i = 0;
        while(true) {
            if(i >= GameState.maxObjects) {
                // A miss also switches pickTracking off and sets pickedIndex to -1, so later calls
                // record nothing until a caller turns tracking back on.
                GameState.pickTracking = false;
                GameState.pickedIndex = -1;
                building = null;
                break;
            }
            if(objects[i] != null && objects[i].buildingId == 300 && objects[i].hitsTile(x, y)) {
                if(GameState.pickTracking) {
                    GameState.pickedFromLayer = false;
                    GameState.pickedIndex = i;
                }
                building = objects[i];
                break;
            }
            i++;
        }
        return building;
    }

    /**
     * Credits bonus to the group 0/1 building in the cell one step from cell in the given
     * direction, once per building for each rebuildCollisions pass. judgeSlots blocks a second
     * credit when one building borders several probed cells. A full list, an empty or terrain
     * cell, or an off-grid step gives false; cell may be -1, which neighborIndex turns into a
     * miss.
     */
    private boolean tryAddJudge(int cell, int direction, int bonus) {
        boolean added = false;
        int objIdx = cellObjectSlot(neighborIndex(cell, direction));
        if(objIdx != -1) {
            CityBuilding cb = objects[objIdx];
            if(cb.group == 0 || cb.group == 1) {
                for(int i = 0; i < judgeCount; i++) {
                    if(judgeSlots[i] == cb.slotIndex) {
                        return added;
                    }
                }
                for(int i = 0; i < judgeCount; i++) {
                    if(judgeSlots[i] == -1) {
                        judgeSlots[i] = cb.slotIndex;
                        cb.bonusPercent += bonus;
                        return true;
                    }
                }
                return added;
            }
        }
        return added;
    }

    /**
     * Snaps a world point to its cell's reference point, then shifts it left and up by building
     * size, storing the result in cellX/cellY. Size 2 shifts by 22 and 11, size 3 by 44 and 0, and
     * size 4 by 66 and 11. Any size outside 1 to 4 returns false and leaves cellX/cellY unchanged.
     */
    private boolean computeCell(int x, int y, int size) {
        int edge = 0;
        int screenX = toScreenX(x, y);
        int screenY = toScreenY(x, y);
        switch(size) {
        case 1:
            break;
        case 2:
            edge = 2;
            break;
        case 3:
            edge = 4;
            break;
        case 4:
            edge = 8;
            break;
        default:
            return edge != 0;
        }
        cellX = screenX;
        cellY = screenY;
        switch(edge) {
        case 2:
            cellX -= 22;
            cellY -= 11;
            break;
        case 4:
            cellX -= 44;
            break;
        case 8:
            cellX -= 66;
            cellY -= 11;
            break;
        default:
            cellX = screenX;
            cellY = screenY;
            break;
        }
        return true;
    }

    /**
     * Scrolls the view when the building at world x,y comes within 44 units horizontally or 22
     * vertically of the screen edge, moving it back to a margin of size+1 tiles. Example: size 2
     * gives margins of 132 and 66, so a screen x of 20 moves the view by 20-132 = -112. Positions
     * already inside the limits cause no scroll.
     */
    private static void scrollToCell(int x, int y, int size) {
        int offsetY = 0;
        int marginX = (size + 1) * 44;
        int marginY = (size + 1) * 22;
        int limitX = GameConfig.screenWidth - marginX;
        int limitY = GameConfig.screenHeight - marginY;
        int screenX = GameState.toScreen(x) - GameState.cameraX;
        int screenY = GameState.toScreen(y) - GameState.cameraY;
        int offsetX = screenX < 44 ? screenX - marginX : screenX > limitX ? screenX - limitX : 0;
        if(screenY < 22) {
            offsetY = screenY - marginY;
        } else if(screenY > limitY) {
            offsetY = screenY - limitY;
        }
        GameState.scrollBy(offsetX, offsetY);
    }

    /**
     * Packs the 12 inner neighbour entries into a mask. Bits 0 to 11 mark each present entry, bits
     * 18 to 21 mark a side with only one of its two cells present, and one pattern bit is chosen
     * by which sides have both cells present.
     */
    private int computeNeighborMask(CityBuilding[] around) {
        for(int i = 0; i < 4; i++) {
            quadrant[i] = false;
        }
        int mask;
        // Side 0 uses entries 0 and 1. If both are present, quadrant[0] is set and the mask starts
        // at 0; if exactly one is present, the mask starts at 0x40000. Sides 1 to 3 use entries
        // 2-3, 4-5 and 6-7, and set 0x80000, 0x100000 and 0x200000 in the same half-present case.
        if(around[0] != null && around[1] != null) {
            quadrant[0] = true;
            mask = 0;
        } else if(around[0] == null && around[1] == null) {
            mask = 0;
        } else {
            mask = 262144;
        }
        if(around[2] != null && around[3] != null) {
            quadrant[1] = true;
        } else if(around[2] != null || around[3] != null) {
            mask |= 0x80000;
        }
        if(around[4] != null && around[5] != null) {
            quadrant[2] = true;
        } else if(around[4] != null || around[5] != null) {
            mask |= 0x100000;
        }
        if(around[6] != null && around[7] != null) {
            quadrant[3] = true;
        } else if(around[6] != null || around[7] != null) {
            mask |= 0x200000;
        }
        // Exactly one pattern bit is added for each combination of full sides, and four full sides
        // also set every half bit. With no full side, nothing is added here.
        if(quadrant[0] && quadrant[1] && !quadrant[2] && !quadrant[3]) {
            mask |= 0x10000;
        } else if(!quadrant[0] && !quadrant[1] && quadrant[2] && quadrant[3]) {
            mask |= 0x20000;
        } else if(quadrant[0] && !quadrant[1] && quadrant[2] && !quadrant[3]) {
            mask |= 0x400000;
        } else if(quadrant[0] && !quadrant[1] && !quadrant[2] && quadrant[3]) {
            mask |= 0x2000000;
        } else if(!quadrant[0] && quadrant[1] && quadrant[2] && !quadrant[3]) {
            mask |= 0x1000000;
        } else if(!quadrant[0] && quadrant[1] && !quadrant[2] && quadrant[3]) {
            mask |= 0x800000;
        } else if(quadrant[0] && quadrant[1] && quadrant[2] && quadrant[3]) {
            mask = mask | 0x4000000 | 0x40000 | 0x80000 | 0x100000 | 0x200000;
        } else if(quadrant[0] && !quadrant[1] && quadrant[2] && quadrant[3]) {
            mask = mask | 0x40000 | 0x20000 | 0x8000000;
        } else if(!quadrant[0] && quadrant[1] && quadrant[2] && quadrant[3]) {
            mask = mask | 0x80000 | 0x20000 | 0x10000000;
        } else if(quadrant[0] && quadrant[1] && !quadrant[2] && quadrant[3]) {
            mask = mask | 0x200000 | 0x10000 | 0x40000000;
        } else if(quadrant[0] && quadrant[1] && quadrant[2] && !quadrant[3]) {
            mask = mask | 0x100000 | 0x10000 | 0x20000000;
        } else if(quadrant[0] && !quadrant[1] && !quadrant[2] && !quadrant[3]) {
            // 0x80000000 is the sign bit, so a mask with only one full side is negative. Example:
            // entries 0 and 1 present and the rest null give 0x80010003.
            mask = mask | 0x80000000 | 0x10000;
        } else if(!quadrant[0] && quadrant[1] && !quadrant[2] && !quadrant[3]) {
            mask = mask | 0x80000000 | 0x10000;
        } else if(!quadrant[0] && !quadrant[1] && quadrant[2] && !quadrant[3]) {
            mask = mask | 0x80000000 | 0x20000;
        } else if(!quadrant[0] && !quadrant[1] && !quadrant[2] && quadrant[3]) {
            mask = mask | 0x80000000 | 0x20000;
        }
        // The low 12 bits copy presence: entry k sets bit k, so entries 0 to 11 map to 0x1 through
        // 0x800.
        if(around[4] != null) {
            mask |= 0x10;
        }
        if(around[5] != null) {
            mask |= 0x20;
        }
        if(around[6] != null) {
            mask |= 0x40;
        }
        if(around[7] != null) {
            mask |= 0x80;
        }
        if(around[0] != null) {
            mask |= 1;
        }
        if(around[1] != null) {
            mask |= 2;
        }
        if(around[2] != null) {
            mask |= 4;
        }
        if(around[3] != null) {
            mask |= 8;
        }
        if(around[8] != null) {
            mask |= 0x100;
        }
        if(around[9] != null) {
            mask |= 0x200;
        }
        if(around[10] != null) {
            mask |= 0x400;
        }
        return around[11] != null ? mask | 0x800 : mask;
    }

    /**
     * Rewrites a diamond of 17 diagonal rows in a byte map of the given width. Even rows hold 8
     * cells and odd rows 9, each stepping one column right and one row down. Row 0 starts at
     * startX, startY; row 1 at startX-1, startY; row 2 at startX-1, startY+1. The map must cover
     * the whole diamond.
     */
    public static void markBorder(int startX, int startY, int width, byte[] cells) {
        for(int row = 0; row < 17; row++) {
            int count;
            if(row % 2 == 0) {
                count = 8;
            } else {
                count = 9;
            }
            int y = row / 2 + startY;
            int x = startX - (row + 1) / 2;
            for(int step = 0; step < count; step++) {
                // In the top row, 5 becomes 1, an existing 1 stays, and any other value becomes 0.
                // Row 16 does the same with 4, and the first and last cells of odd rows do it with
                // 2 and 3. All inner cells become 0.
                if(row == 0) {
                    if(cells[y * width + x] == 5) {
                        cells[y * width + x] = 1;
                    } else if(cells[y * width + x] != 1) {
                        cells[y * width + x] = 0;
                    }
                } else if(row == 16) {
                    if(cells[y * width + x] == 5) {
                        cells[y * width + x] = 4;
                    } else if(cells[y * width + x] != 4) {
                        cells[y * width + x] = 0;
                    }
                } else if(step == 0 && row % 2 == 1) {
                    if(cells[y * width + x] == 5) {
                        cells[y * width + x] = 2;
                    } else if(cells[y * width + x] != 2) {
                        cells[y * width + x] = 0;
                    }
                } else if(step == count - 1 && row % 2 == 1) {
                    if(cells[y * width + x] == 5) {
                        cells[y * width + x] = 3;
                    } else if(cells[y * width + x] != 3) {
                        cells[y * width + x] = 0;
                    }
                } else {
                    cells[y * width + x] = 0;
                }
                x++;
                y++;
            }
        }
    }

    /**
     * Draws the sides selected by edges of a diamond with the given size at world x,y, scaled by
     * zoom and shifted by the camera. inset moves the left point 2*inset further left, widens each
     * half by 2*inset, and moves the tips by inset. Example at zoom 100 with size 4 and inset 1:
     * half-width 46, half-height 23.
     */
    private static void drawDiamond(javax.microedition.lcdui.ad g, int x, int y, int color, int size, int inset, int edges) {
        GLLib.setColor(color);
        float zoom = GameState.zoom / 100.0F;
        int left = (int) ((x - (inset << 1)) * zoom - GameState.cameraX);
        int top = (int) (y * zoom - GameState.cameraY);
        int halfW = (int) (((size * 22 >> 1) + (inset << 1)) * zoom);
        int halfH = (int) (((size * 11 >> 1) + inset) * zoom);
        if((EDGE_A & edges) != 0) {
            GLLib.drawLine(g, (float) (left - 1), (float) top, (float) (left + halfW), (float) (top - halfH));
            GLLib.drawLine(g, (float) (left + halfW), (float) (top - halfH), (float) ((halfW << 1) + left), (float) top);
        }
        if((EDGE_B & edges) != 0) {
            GLLib.drawLine(g, (float) (left - 1), (float) top, (float) (left + halfW), (float) (top + halfH));
            GLLib.drawLine(g, (float) (left + halfW), (float) (halfH + top), (float) (left + (halfW << 1)), (float) top);
        }
    }

    /**
     * Finds the first cell holding 1 and derives a 4x4 grid of block origins, 8 cells apart, from
     * it. Example: width 64 with the first 1 at index 130 gives startX 2 and startY 2-16 = -14, so
     * block row 1, column 2 is at X 2-8+16 = 10 and Y -14+8+16 = 10. A map without any 1 starts at
     * 0, 0.
     */
    public static void computeBlockOrigins(int[][] blockX, int[][] blockY, int width, byte[] cells) {
        int index = 0;
        int startX;
        int startY;
        while(true) {
            if(index >= cells.length) {
                startY = 0;
                startX = 0;
                break;
            }
            if(cells[index] == 1) {
                startX = index % width;
                startY = index / width - 16;
                break;
            }
            index++;
        }
        for(int row = 0; row < 4; row++) {
            int rowY = startY + (row << 3);
            int rowX = startX - (row << 3);
            for(int col = 0; col < 4; col++) {
                blockY[row][col] = (col << 3) + rowY;
                blockX[row][col] = (col << 3) + rowX;
            }
        }
    }

    /**
     * True when any of the building's hit tests contains the point; false for a null building.
     */
    private static boolean hitsSelected(int x, int y, CityBuilding building) {
        return building != null && (building.hitsDragSprite(x, y) || building.hitsMainSprite(x, y) || building.hitsFrames(x, y) || building.hitsTile(x, y));
    }

    /**
     * Tests whether other's rectangle of cells overlaps source's rectangle grown by one cell on
     * every side. Other covers columns x2 to x2+size2-1 and rows y2-size2 to y2-1. Example: source
     * at column 10, row 10, size 2 tests columns 9 to 12 and rows 7 to 10, so a building at column
     * 13 fails because 13 is not below 9+4.
     */
    private boolean overlaps(CityBuilding source, CityBuilding other) {
        int x1 = toCellX(source.posX, source.posY);
        int y1 = toCellY(source.posX, source.posY);
        int size1 = source.size;
        int x2 = toCellX(other.posX, other.posY);
        int y2 = toCellY(other.posX, other.posY);
        int size2 = other.size;
        int top2 = y2 - size2;
        int left1 = x1 - 1;
        int top1 = y1 - size1 - 1;
        int range = size1 + 2;
        return top2 < range + top1 && size2 + top2 > top1 && x2 < left1 + range && x2 + size2 > left1;
    }

    /**
     * Re-evaluates a type 300 preview. It removes the footprint written at lastRoadX/Y and
     * refreshes the neighbours that touched it. With refresh true, it then loads neighbours at the
     * new spot and applies the occupancy and closed-square rules. It then either writes the
     * preview with code 1 and updates masks, or zeroes the building's mask. With refresh false,
     * only the old preview is removed.
     */
    private void updateDragState(CityBuilding building, boolean refresh) {
        int i = 0;
        // The old preview must be cleared first, or the building's own cells would count as
        // occupied at the next spot.
        if(lastRoadX != -1) {
            clearFootprint(lastRoadX, lastRoadY, building.size);
        }
        // The neighbours loaded for the old position are refreshed so their masks drop the cells
        // just cleared.
        refreshNeighbors();
        if(refresh) {
            loadNeighbors(building);
            if(refresh) {
                CityBuilding road = selected;
                CityBuilding[] around = neighbors;
                int posX = road.posX;
                int posY = road.posY;
                int size = road.size;
                int cell = cellIndex(posX, posY);
                int occupied;
                // A position whose cell index is -1 (off the grid) counts as occupied.
                if(cell < 0) {
                    occupied = 1;
                } else if(cell >= 0 && cell < 4356) {
                    // This tests the same cells that writeFootprint fills for each size, using
                    // isCellOccupied.
                    switch(size) {
                    case 1:
                        if(isCellOccupied(neighborIndex(cell, 16))) {
                            occupied = 1;
                            break;
                        }
                        occupied = 0;
                        break;
                    case 2:
                        if(!isCellOccupied(neighborIndex(cell, 16)) && !isCellOccupied(neighborIndex(cell, 0)) && !isCellOccupied(neighborIndex(cell, 3)) && !isCellOccupied(neighborIndex(cell, 14))) {
                            occupied = 0;
                            break;
                        }
                        occupied = 1;
                        break;
                    case 3: {
                        occupied = !isCellOccupied(neighborIndex(cell, 16)) && !isCellOccupied(neighborIndex(cell, 0)) && !isCellOccupied(neighborIndex(cell, 3)) && !isCellOccupied(neighborIndex(cell, 14)) ? 0 : 1;
                        int next = neighborIndex(cell, 14);
                        if(next != -1 && (isCellOccupied(neighborIndex(next, 12)) || isCellOccupied(neighborIndex(next, 15)) || isCellOccupied(neighborIndex(next, 0)) || isCellOccupied(neighborIndex(next, 3))
                                || isCellOccupied(neighborIndex(next, 14)))) {
                            occupied = 1;
                        }
                        break;
                    }
                    case 4: {
                        occupied = !isCellOccupied(neighborIndex(cell, 16)) && !isCellOccupied(neighborIndex(cell, 0)) && !isCellOccupied(neighborIndex(cell, 3)) && !isCellOccupied(neighborIndex(cell, 14))
                                && !isCellOccupied(neighborIndex(cell, 8)) && !isCellOccupied(neighborIndex(cell, 11)) ? 0 : 1;
                        int next = neighborIndex(cell, 14);
                        if(next != -1 && (isCellOccupied(neighborIndex(next, 12)) || isCellOccupied(neighborIndex(next, 15)) || isCellOccupied(neighborIndex(next, 0)) || isCellOccupied(neighborIndex(next, 3))
                                || isCellOccupied(neighborIndex(next, 14)))) {
                            occupied = 1;
                        }
                        int far = neighborIndex(next, 14);
                        if(far != -1 && (isCellOccupied(neighborIndex(far, 12)) || isCellOccupied(neighborIndex(far, 15)) || isCellOccupied(neighborIndex(far, 0)) || isCellOccupied(neighborIndex(far, 3))
                                || isCellOccupied(neighborIndex(far, 14)))) {
                            occupied = 1;
                        }
                        break;
                    }
                    default:
                        occupied = 0;
                        break;
                    }
                } else {
                    occupied = 0;
                }
                boolean blocked;
                if(occupied != 0) {
                    blocked = true;
                } else if(around != null) {
                    // pairN is 1 when both cells on one side of the block hold type 300 buildings.
                    // Side 0 is row r-2 (entries 0, 1), side 1 row r+1 (2, 3), side 2 column c-1
                    // (4, 5), side 3 column c+2 (6, 7).
                    int pair0;
                    if(around[0] != null && around[1] != null) {
                        pair0 = 1;
                    } else {
                        pair0 = 0;
                    }
                    int pair1;
                    if(around[2] != null && around[3] != null) {
                        pair1 = 1;
                    } else {
                        pair1 = 0;
                    }
                    int pair2;
                    if(around[4] != null && around[5] != null) {
                        pair2 = 1;
                    } else {
                        pair2 = 0;
                    }
                    int pair3;
                    if(around[6] != null && around[7] != null) {
                        pair3 = 1;
                    } else {
                        pair3 = 0;
                    }
                    // Roads may not close into a filled 2x2 block
                    if(pair0 != 0 && pair2 != 0 && around[8] != null) {
                        blocked = true;
                    } else if(pair0 != 0 && pair3 != 0 && around[11] != null) {
                        blocked = true;
                    } else if(pair1 != 0 && pair2 != 0 && around[10] != null) {
                        blocked = true;
                    } else if(pair1 != 0 && pair3 != 0 && around[9] != null) {
                        blocked = true;
                    } else if(pair0 != 0 && around[4] != null && around[8] != null && around[12] != null) {
                        blocked = true;
                    } else if(pair0 != 0 && around[6] != null && around[11] != null && around[18] != null) {
                        blocked = true;
                    } else if(pair1 != 0 && around[5] != null && around[10] != null && around[16] != null) {
                        blocked = true;
                    } else if(pair1 != 0 && around[7] != null && around[9] != null && around[14] != null) {
                        blocked = true;
                    } else if(pair2 != 0 && around[0] != null && around[8] != null && around[13] != null) {
                        blocked = true;
                    } else if(pair2 != 0 && around[2] != null && around[10] != null && around[17] != null) {
                        blocked = true;
                    } else if(pair3 != 0 && around[1] != null && around[11] != null && around[19] != null) {
                        blocked = true;
                    } else if(pair3 != 0 && around[3] != null && around[9] != null && around[15] != null) {
                        blocked = true;
                    } else {
                        blocked = false;
                    }
                } else {
                    blocked = false;
                }
                // The result goes into the static flag so that paint and endTouch see it.
                placementBlocked = blocked;
            }
            // When blocked, the footprint is not written, so the cells stay as cleared above and
            // lastRoadX keeps the earlier position.
            if(placementBlocked) {
                building.neighborMask = 0;
            } else {
                // On success, the preview is written with code 1 and its position remembered so
                // the next call can clear it. Neighbour masks are then refreshed and all 20 loaded
                // neighbours redrawn.
                lastRoadX = building.posX;
                lastRoadY = building.posY;
                writeFootprint(building.posX, building.posY, 1, building.slotIndex, building.size);
                refreshNeighbors();
                int mask = computeNeighborMask(neighbors);
                for(; i < 20; i++) {
                    if(neighbors[i] != null) {
                        neighbors[i].render();
                    }
                }
                building.neighborMask = mask;
            }
        }
    }

    private void drawSelection(javax.microedition.lcdui.ad g, int edges, int state) {
        drawFootprint(g, dragX, dragY, dragSize, edges, state);
    }

    /**
     * Inverse of toCellX/toCellY for a cell's reference point. Example: column 1, row 1 gives
     * originX-22, originY+33, and toCellX/toCellY of that point give back 1 and 1.
     */
    private int cellToWorldX(int col, int row) {
        int worldX = originX + (col - row) * 22 - 22;
        int baseY = originY;
        return worldX;
    }

    private int cellToWorldY(int col, int row) {
        int baseX = originX;
        return originY + (col + row) * 11 + 11;
    }

    /**
     * Returns row*66+col of the cell containing a world point, or -1 outside the grid. Java
     * integer division rounds toward zero, so points slightly beyond the top or left edge still
     * map to row or column 0.
     */
    private int cellIndex(int x, int y) {
        int col = toCellX(x, y);
        int row = toCellY(x, y);
        return col >= 0 && row >= 0 && col < 66 && row < 66 ? row * 66 + col : -1;
    }

    /**
     * Gives the same result as cellIndex, reached through the raw wrappers.
     */
    private int gridIndex(int x, int y) {
        int col = cellXRaw(x, y);
        int row = cellYRaw(x, y);
        return col >= 0 && row >= 0 && col < 66 && row < 66 ? row * 66 + col : -1;
    }

    /**
     * Raw grid value of the cell containing a world point, or -1 when the point is off the grid or
     * the cell is 0.
     */
    private int gridEntry(int x, int y) {
        int entry = -1;
        int idx = gridIndex(x, y);
        if(idx >= 0) {
            int value = levels[idx / 66][idx % 66];
            if(value != 0) {
                entry = value;
            }
        }
        return entry;
    }

    /**
     * Samples the pointer at most once per 50 time units, so setScroll measures the fling over a
     * short recent span rather than a single event.
     */
    private void recordTouch(int x, int y) {
        if(lastTouchTime + 50L < GameState.frameTime) {
            lastTouchTime = GameState.frameTime;
            touchPosX[0] = x;
            touchPosY[0] = y;
        }
    }

    /**
     * Decoded value at a flattened row index (category*50+sub, not the building id) and column.
     * Returns -1 when the row is past the array end, empty, or shorter than the column.
     */
    public static int readAttribute(int index, int column) {
        int value;
        if(index < attributes.length && attributes[index] != null && column < attributes[index].length) {
            value = GameState.decodeValue(attributes[index][column]);
        } else {
            new StringBuffer(" getAttribute  verticalIndexs data don't  exist :").append(index).toString();
            value = -1;
        }
        return value;
    }

    /**
     * The same lookup from a building id: 312 reads row 3*50+12 = 162. Returns -1 for an empty
     * row; callers must pass a column that the row has.
     */
    static int readAttributeById(int id, int column) {
        int category = id / 100;
        int sub = id % 100;
        return attributes[category * 50 + sub] != null ? GameState.decodeValue(attributes[category * 50 + sub][column]) : -1;
    }

    /**
     * True when any cell of a size 1 to 4 footprint anchored at cell is occupied or off the grid,
     * or when cell itself is outside the grid. Other sizes are never blocked. Example: size 2 at
     * row 5, column 5 checks rows 4 to 5 and columns 5 to 6.
     */
    private boolean isBlocked(int cell, int size) {
        boolean blocked = true;
        if(cell >= 0 && cell >= 0 && cell < 4356) {
            switch(size) {
            case 1:
                if(isCellOccupied(neighborIndex(cell, 16))) {
                    blocked = true;
                    break;
                }
                blocked = false;
                break;
            case 2:
                if(!isCellOccupied(neighborIndex(cell, 16)) && !isCellOccupied(neighborIndex(cell, 0)) && !isCellOccupied(neighborIndex(cell, 3)) && !isCellOccupied(neighborIndex(cell, 14))) {
                    blocked = false;
                    break;
                }
                blocked = true;
                break;
            case 3: {
                blocked = isCellOccupied(neighborIndex(cell, 16)) || isCellOccupied(neighborIndex(cell, 0)) || isCellOccupied(neighborIndex(cell, 3)) || isCellOccupied(neighborIndex(cell, 14));
                int next = neighborIndex(cell, 14);
                if(next != -1 && (isCellOccupied(neighborIndex(next, 12)) || isCellOccupied(neighborIndex(next, 15)) || isCellOccupied(neighborIndex(next, 0)) || isCellOccupied(neighborIndex(next, 3))
                        || isCellOccupied(neighborIndex(next, 14)))) {
                    blocked = true;
                }
                break;
            }
            case 4: {
                blocked = isCellOccupied(neighborIndex(cell, 16)) || isCellOccupied(neighborIndex(cell, 0)) || isCellOccupied(neighborIndex(cell, 3)) || isCellOccupied(neighborIndex(cell, 14)) || isCellOccupied(neighborIndex(cell, 8))
                        || isCellOccupied(neighborIndex(cell, 11));
                int next = neighborIndex(cell, 14);
                if(next != -1 && (isCellOccupied(neighborIndex(next, 12)) || isCellOccupied(neighborIndex(next, 15)) || isCellOccupied(neighborIndex(next, 0)) || isCellOccupied(neighborIndex(next, 3))
                        || isCellOccupied(neighborIndex(next, 14)))) {
                    blocked = true;
                }
                int far = neighborIndex(next, 14);
                if(far != -1 && (isCellOccupied(neighborIndex(far, 12)) || isCellOccupied(neighborIndex(far, 15)) || isCellOccupied(neighborIndex(far, 0)) || isCellOccupied(neighborIndex(far, 3))
                        || isCellOccupied(neighborIndex(far, 14)))) {
                    blocked = true;
                }
                break;
            }
            default:
                blocked = false;
                break;
            }
        }
        return blocked;
    }

    /**
     * Gate used by beginMove and endTouch; with selectActive false, every touch passes. With it
     * true, the target is looked up by selectMode, and a missing target rejects the touch. Before
     * an anchor exists, the touch must hit the target's sprites or tile; once an anchor exists,
     * the touch passes.
     */
    private boolean isHoverTarget(int x, int y) {
        boolean hit = false;
        if(selectActive) {
            int screenX = toScreenX(x, y);
            int screenY = toScreenY(x, y);
            // A touch on the cell point where the press began passes whenever something is
            // selected.
            if(selected != null && screenX == dragIndexX && screenY == dragIndexY) {
                return true;
            }
            CityBuilding target = null;
            if(selectMode == 1) {
                for(int i = 0; i < GameState.maxObjects; i++) {
                    if(objects[i] != null && objects[i].buildingId == selectId) {
                        target = objects[i];
                    }
                }
            } else if(selectMode == 2) {
                int entry = gridEntry(selectX, selectY);
                int objIdx;
                if(entry != -1 && entry != 8) {
                    objIdx = entry >> 16 & 0xffff;
                } else {
                    objIdx = -1;
                }
                if(objIdx == -1) {
                    return hit;
                }
                if(objects[objIdx] != null) {
                    target = objects[objIdx];
                }
            }
            if(target == null) {
                return hit;
            }
            // Before an anchor is set, the touch must land on the target itself.
            if(!anchorSet) {
                return hitsSelected(x, y, target);
            }
            if(anchorX == target.posX && anchorY == target.posY) {
                return true;
            }
        }
        return true;
    }

    // Searches outward in a square spiral for a cell where the footprint fits
    private int findFreeCell(int startIdx, int size) {
        // A remembered searchCell overrides the given start, so repeated calls resume from the
        // same origin until a caller resets it to -1.
        if(searchCell == -1) {
            searchCell = startIdx;
        } else {
            startIdx = searchCell;
        }
        boolean[] open = new boolean[4];
        int mapX = startIdx % 66;
        int mapY = startIdx / 66;
        // startCell moves the centre used by the nudges below to the previous result.
        if(startCell != -1) {
            mapX = startCell % 66;
            mapY = startCell / 66;
        }
        int loopCount = 0;
        for(int side = 0; side < 4; side++) {
            open[side] = true;
        }
        int count = 0;
        int turns = 0;
        // The walk goes +row, then -col, -row, +col, lengthening the leg after every second turn,
        // so legs run 1, 1, 2, 2, 3, 3 cells. count caps it at 1089 steps, a 33 by 33 area.
        int direction = 1;
        int stepLength = 1;
        while(count < 1089) {
            int step = 0;
            while(step < stepLength) {
                count++;
                loopCount++;
                int nextIndex = neighborIndex(startIdx, direction);
                new StringBuffer("SystemOutCnt:").append(loopCount).append(" direction:").append(direction).append(" i:").append(step)
                        .append(" nextIndex:").append(nextIndex).toString();
                // An off-grid step or a terrain cell (type 8) ends the leg early, and the spiral
                // turns from the cell where it stopped.
                if(nextIndex == -1 || cellType(nextIndex) == 8) {
                    open[direction] = false;
                    break;
                }
                int x = nextIndex % 66;
                int y = nextIndex / 66;
                int checkIndex;
                // When the candidate is one row or column from the centre, the cell one step back
                // toward the centre is preferred if free. Example: if the start cell is free, the
                // first step lands one row below it, the row nudge picks the start cell, and that
                // cell is returned.
                if(y == mapY + 1 && !isBlocked(nextIndex - 66, size)) {
                    checkIndex = nextIndex - 66;
                    y--;
                } else {
                    checkIndex = nextIndex;
                }
                if(y == mapY - 1 && !isBlocked(checkIndex + 66, size)) {
                    checkIndex += 66;
                }
                if(x == mapX - 1 && !isBlocked(checkIndex + 1, size)) {
                    checkIndex++;
                    x++;
                }
                if(x == mapX + 1 && !isBlocked(checkIndex - 1, size)) {
                    checkIndex--;
                }
                if(checkIndex != nextIndex) {
                    startCell = checkIndex;
                    return checkIndex;
                }
                if(!isBlocked(nextIndex, size)) {
                    startCell = nextIndex;
                    return nextIndex;
                }
                step++;
                startIdx = nextIndex;
            }
            switch(direction) {
            case 0:
                direction = 3;
                break;
            case 1:
                direction = 2;
                break;
            case 2:
                direction = 0;
                break;
            case 3:
                direction = 1;
                break;
            default:
                direction = -1;
                break;
            }
            turns++;
            if(turns % 2 == 0) {
                stepLength++;
            }
            int exhausted = 1;
            for(int side = 0; side < 4; side++) {
                if(open[side]) {
                    exhausted = 0;
                }
            }
            for(int side = 0; side < 4; side++) {
                open[side] = true;
            }
            if(exhausted != 0) {
                break;
            }
        }
        return -1;
    }

    /**
     * Moves the current cell into prev and recomputes it from the camera plus the given point.
     */
    private void updateTileCache(int x, int y) {
        prevTileX = tileX;
        prevTileY = tileY;
        tileX = toCellX(GameState.cameraX + x, GameState.cameraY + y);
        tileY = toCellY(GameState.cameraX + x, GameState.cameraY + y);
    }

    /**
     * Writes one grid value. An index of -1 from neighborIndex is ignored and reported as false,
     * so footprint writes at the border skip missing cells.
     */
    private boolean setCell(int index, int value) {
        boolean stored;
        if(index < 0) {
            stored = false;
        } else {
            levels[index / 66][index % 66] = value;
            stored = true;
        }
        return stored;
    }

    /**
     * Cell reached from index by one move: 0/1 one row up/down; 2/3 one column left/right; 4 to 7
     * the same by two; 8 to 11 by three; 12 to 15 the diagonals -67, +65, -65, +67; 16 the same
     * cell. Column moves check the column so they never wrap onto another row. Example: 70 (row 1,
     * column 4) with 12 gives 3.
     */
    private static int neighborIndex(int index, int direction) {
        int result = -1;
        if(index >= 0 && index < 4356) {
            int row = index / 66;
            int col = index % 66;
            switch(direction) {
            case 0:
                index -= 66;
                break;
            case 1:
                index += 66;
                break;
            case 2:
                if(col > 0) {
                    index--;
                    break;
                }
                return result;
            case 3:
                if(col < 65) {
                    index++;
                    break;
                }
                return result;
            case 4:
                index -= 132;
                break;
            case 5:
                index += 132;
                break;
            case 6:
                if(col > 1) {
                    index -= 2;
                    break;
                }
                return result;
            case 7:
                if(col < 64) {
                    index += 2;
                    break;
                }
                return result;
            case 8:
                index -= 198;
                break;
            case 9:
                index += 198;
                break;
            case 10:
                if(col > 2) {
                    index -= 3;
                    break;
                }
                return result;
            case 11:
                if(col < 63) {
                    index += 3;
                    break;
                }
                return result;
            case 12:
                if(col != 0 && row != 0) {
                    index -= 67;
                    break;
                }
                return result;
            case 13:
                if(col != 0 && row != 65) {
                    index += 65;
                    break;
                }
                return result;
            case 14:
                if(col != 65 && row != 0) {
                    index -= 65;
                    break;
                }
                return result;
            case 15:
                if(col != 65 && row != 65) {
                    index += 67;
                    break;
                }
                return result;
            case 16:
                break;
            default:
                break;
            }
            // Row moves rely on this range check; any result outside 0 to 4355, or an input index
            // outside it, gives -1.
            if(index >= 0 && index < 4356) {
                result = index;
            }
        }
        return result;
    }

    /**
     * Returns the building in grid cell index only when it is type 300, and stores that cell's
     * part number in neighborSlots[neighborIdx]. Any other content, an empty cell or index -1
     * gives null and leaves neighborSlots alone.
     */
    private CityBuilding objectAt(int index, int neighborIdx) {
        int none = -1;
        CityBuilding found;
        if(index == -1) {
            found = null;
        } else {
            int objIdx = cellObjectSlot(index);
            if(objIdx == -1) {
                found = null;
            } else {
                CityBuilding[] all = objects;
                if(objects[objIdx] != null && objects[objIdx].buildingId == 300) {
                    int[] slots = neighborSlots;
                    int entry = cellValue(index);
                    slots[neighborIdx] = entry != -1 && entry != 8 ? entry >> 8 & 0xff : none;
                    found = objects[objIdx];
                } else {
                    found = null;
                }
            }
        }
        return found;
    }

    /**
     * Finds the type 500 building nearest a world point by squared distance and stores its
     * position and slot in targetX, targetY and targetIndex. On a tie, the lower slot wins. A
     * false result leaves those fields unchanged.
     */
    private boolean findNearestSource(int x, int y) {
        boolean found = false;
        int nearest = -1;
        int minDist = 268435455;
        for(int i = 0; i < GameState.maxObjects; i++) {
            if(objects[i] != null && objects[i].buildingId == 500) {
                int dx = objects[i].posX - x;
                int dy = objects[i].posY - y;
                int dist = dx * dx + dy * dy;
                if(dist < minDist) {
                    nearest = i;
                    minDist = dist;
                }
            }
        }
        if(nearest != -1) {
            targetX = objects[nearest].posX;
            targetY = objects[nearest].posY;
            targetIndex = nearest;
            found = true;
        }
        return found;
    }

    private int cellXRaw(int x, int y) {
        return toCellX(x, y);
    }

    private int cellYRaw(int x, int y) {
        return toCellY(x, y);
    }

    /**
     * Snaps the building, for its size, to the cell under world x,y, moves the outline with it,
     * and re-evaluates placement through updateDragPreview.
     */
    private void moveSelected(CityBuilding building, int x, int y) {
        computeCell(x, y, building.size);
        building.posX = cellX;
        building.posY = cellY;
        setDragPos(building.posX, building.posY, building.size);
        updateDragPreview(building);
    }

    /**
     * Draws five nested diamonds with insets from inset-2 to inset+2 in the colours of the given
     * state; an unknown state draws nothing. inset follows waveTimer: phases 0, 1, 2, 3 give 1, 2,
     * 1, 0, each lasting five frames, so the outline pulses.
     */
    private static void drawFootprint(javax.microedition.lcdui.ad g, int x, int y, int size, int edges, int state) {
        int pulse = waveTimer / 5 % 4;
        int inset = (pulse > 1 ? 2 - pulse : pulse) + 1;
        if(state == 0) {
            drawDiamond(g, x, y, 887307, size, inset - 2, edges);
            drawDiamond(g, x, y, 3057946, size, inset - 1, edges);
            drawDiamond(g, x, y, 3982118, size, inset, edges);
            drawDiamond(g, x, y, 5300280, size, inset + 1, edges);
            drawDiamond(g, x, y, 11403167, size, inset + 2, edges);
        } else if(state == STATE_BLOCKED) {
            drawDiamond(g, x, y, 16720418, size, inset - 2, edges);
            drawDiamond(g, x, y, 16720418, size, inset - 1, edges);
            drawDiamond(g, x, y, 16720418, size, inset, edges);
            drawDiamond(g, x, y, 16720418, size, inset + 1, edges);
            drawDiamond(g, x, y, 16720418, size, inset + 2, edges);
        } else if(state == STATE_WARN) {
            drawDiamond(g, x, y, 16748544, size, inset - 2, edges);
            drawDiamond(g, x, y, 16756811, size, inset - 1, edges);
            drawDiamond(g, x, y, 16765270, size, inset, edges);
            drawDiamond(g, x, y, 16772239, size, inset + 1, edges);
            drawDiamond(g, x, y, 16777157, size, inset + 2, edges);
        }
    }

    /**
     * Reads 16 bytes in row order from the city's extension record; a missing record leaves
     * saveMatrix as it was.
     */
    private static void loadExtension(int id) {
        byte[] data = GameState.loadRecord("extensionsave" + id);
        if(data != null) {
            int index = 0;
            for(int i = 0; i < 4; i++) {
                for(int j = 0; j < 4; j++) {
                    saveMatrix[i][j] = GLLib.readByte(data, index);
                    index++;
                }
            }
        }
    }

    /**
     * Writes saveMatrix as 16 bytes in row order, the layout loadExtension expects.
     */
    public static void saveExtension(int id) {
        byte[] data = new byte[16];
        int index = 0;
        for(int i = 0; i < 4; i++) {
            for(int j = 0; j < 4; j++) {
                index = GLLib.writeByte(data, index, saveMatrix[i][j]);
            }
        }
        GameState.saveRecord("extensionsave" + id, data);
    }

    /**
     * Counts the rows of one category (50 slots) whose columns 0 and 1 both decode to 1.
     */
    static int countAvailable(int category) {
        int count = 0;
        for(int i = 0; i < 50; i++) {
            if(attributes[category * 50 + i] != null && GameState.decodeValue(attributes[category * 50 + i][0]) == 1 && GameState.decodeValue(attributes[category * 50 + i][1]) == 1) {
                count++;
            }
        }
        return count;
    }

    /**
     * Reads the record saveStore writes: a marker byte, a short count, then a short id and a flag
     * byte per entry. A missing record or a first byte of 0 leaves storeIds, storeFlags and
     * storeCount untouched. The count must not exceed storeCapacity.
     */
    public static void loadStore(int slot) {
        int i = 0;
        byte[] data = GameState.loadRecord("buildingstoresave" + slot);
        if(data != null && data[0] != 0) {
            short count = GLLib.readShort(data, 1);
            int offset = 3;
            storeCount = count;
            for(; i < count; i++) {
                storeIds[i] = GLLib.readShort(data, offset);
                offset += 2;
                storeFlags[i] = GLLib.readByte(data, offset);
                offset++;
            }
        }
    }

    /**
     * Returns -1 for an empty cell as well as for an index outside the grid, so callers cannot
     * tell them apart.
     */
    private int cellValue(int index) {
        int value = -1;
        if(index >= 0 && index < 4356) {
            int entry = levels[index / 66][index % 66];
            if(entry != 0) {
                value = entry;
            }
        }
        return value;
    }

    /**
     * The low 8 bits are the cell code, such as 8 for terrain written by loadCells.
     */
    private int cellType(int index) {
        int value = cellValue(index);
        return value != -1 ? value & 0xff : -1;
    }

    // Out-of-grid cells count as occupied
    private boolean isCellOccupied(int index) {
        // A cell is free only when its low byte is 0; slot bits alone do not make it occupied.
        boolean occupied = true;
        int value;
        if(index >= 0 && index < 4356) {
            value = levels[index / 66][index % 66];
        } else {
            value = -1;
        }
        return value != -1 && (value & 0xff) == 0 ? false : occupied;
    }

    /**
     * A value of exactly 8 (terrain with no object) gives -1; any other non-empty value gives its
     * top 16 bits, so slot 0 is a valid result.
     */
    private int cellObjectSlot(int index) {
        int value = cellValue(index);
        return value != -1 && value != 8 ? value >> 16 & 0xffff : -1;
    }

    /**
     * Folds one neighbour test into an accumulated flag: true stays true, and a neighbour cell
     * with code 1 turns it true.
     */
    private boolean chainHas(int cell, int direction, boolean found) {
        return cellType(neighborIndex(cell, direction)) == 1 ? true : found;
    }

    public static void clearStoreIds() {
        for(int i = 0; i < storeCapacity; i++) {
            storeIds[i] = -1;
        }
    }

    public static int[] getStoreIds() {
        return storeIds;
    }

    private boolean tileChanged() {
        return prevTileX != tileX || prevTileY != tileY;
    }

    /**
     * Recomputes and redraws only the first 12 loaded neighbours, the ring that
     * computeNeighborMask reads.
     */
    private void refreshNeighbors() {
        for(int i = 0; i < 12; i++) {
            if(neighbors[i] != null) {
                updateNeighbors(neighbors[i]);
                neighbors[i].render();
            }
        }
    }

    /**
     * Edge scrolling while dragging. The selection's horizontal centre and its posY are compared,
     * in world units, with margins of half its width and its full height from the view edges.
     * Inside the margins, the axis stops and its speed resets. Outside them, the axis scrolls at
     * 10 plus a step that grows by 5 per 300 time units.
     */
    private void updateScroll() {
        int screenW = GameConfig.screenWidth;
        int screenH = GameConfig.screenHeight;
        int worldW = GameState.toWorld(screenW);
        int worldH = GameState.toWorld(screenH);
        int marginX = selected.size * 44 / 2;
        int marginY = selected.size * 22;
        int width = selected.size * 44;
        int posX = selected.posX;
        int centerX = width / 2 + posX;
        int posY = selected.posY;
        int camX = GameState.cameraX;
        int camY = GameState.cameraY;
        int worldCamX = GameState.toWorld(camX);
        int worldCamY = GameState.toWorld(camY);
        int relX = centerX - worldCamX;
        int relY = posY - worldCamY;
        // Example: size 2 gives margins of 44 and 44. After the first speed-up near the left edge,
        // scrollX is -15, which update halves to -7.
        if(relX < marginX) {
            scrollDirX = 1;
        } else if(relX > worldW - marginX) {
            scrollDirX = 2;
        } else {
            scrollStepX = 0;
            scrollTimeX = 0L;
            scrollDirX = 0;
        }
        if(relY < marginY) {
            scrollDirY = 4;
        } else if(relY > worldH - marginY) {
            scrollDirY = 8;
        } else {
            scrollStepY = 0;
            scrollTimeY = 0L;
            scrollDirY = 0;
        }
        switch(scrollDirX) {
        case 1:
            if(scrollTimeX + 300L < GameState.frameTime) {
                scrollTimeX = GameState.frameTime;
                scrollStepX += 5;
            }
            scrollX = -(scrollStepX + 10);
            break;
        case 2:
            if(scrollTimeX + 300L < GameState.frameTime) {
                scrollTimeX = GameState.frameTime;
                scrollStepX += 5;
            }
            scrollX = scrollStepX + 10;
            break;
        default:
            break;
        }
        switch(scrollDirY) {
        case 4:
            if(scrollTimeY + 300L < GameState.frameTime) {
                scrollTimeY = GameState.frameTime;
                scrollStepY += 5;
            }
            scrollY = -(scrollStepY + 10);
            break;
        case 8:
            if(scrollTimeY + 300L < GameState.frameTime) {
                scrollTimeY = GameState.frameTime;
                scrollStepY += 5;
            }
            scrollY = scrollStepY + 10;
            break;
        default:
            break;
        }
    }

    private void resetScores() {
        for(int i = 0; i < 346; i++) {
            objectScores[i] = 0;
        }
    }

    public static void clearSaveBlobs() {
        for(int i = 0; i < 16; i++) {
            saveBlobs[i] = null;
        }
    }

    /**
     * Returns the x sampled by recordTouch, or -1 when beginMove reset it and no sample has been
     * taken since; pendingTouchY does the same for y.
     */
    private int pendingTouchX() {
        int id = -1;
        for(int i = 0; i <= 0; i++) {
            if(touchPosX[0] != -1) {
                id = touchPosX[0];
                break;
            }
        }
        return id;
    }

    private int pendingTouchY() {
        int id = -1;
        for(int i = 0; i <= 0; i++) {
            if(touchPosY[0] != -1) {
                id = touchPosY[0];
                break;
            }
        }
        return id;
    }

    /**
     * Resets the extension flags to the starting layout, with only the middle four entries set.
     */
    static void initSaveMatrix() {
        for(int i = 0; i < 4; i++) {
            for(int j = 0; j < 4; j++) {
                saveMatrix[i][j] = 0;
            }
        }
        saveMatrix[1][1] = 1;
        saveMatrix[1][2] = 1;
        saveMatrix[2][1] = 1;
        saveMatrix[2][2] = 1;
    }

    /**
     * True when any of the 16 entries is not 1; false once all of them are 1.
     */
    static boolean hasFreeExtension() {
        boolean found = true;
        for(int i = 0; i < 4; i++) {
            for(int j = 0; j < 4; j++) {
                if(saveMatrix[i][j] != 1) {
                    return found;
                }
            }
        }
        return false;
    }

    /**
     * Builds attributes once from table 0 of resource /10. Each row goes to the slot derived from
     * its column 4 id, then every value is encoded in place. Later calls do nothing while
     * attributes is non-null.
     */
    public static void loadAttributes() {
        if(attributes == null) {
            attributes = new int[400][];
            BinaryTableReader table = new BinaryTableReader().load("/10", 0);
            int[][] rows = attributes;
            for(int i = 0; i < table.rowCount; i++) {
                int id = table.values[i][4];
                int category = id / 100;
                // Ids past category 7 or sub 49 are only logged; the row is still stored at sub +
                // category*50.
                if(category >= 8) {
                    GLLib.log("*********************** ODS Data have Over categoryID");
                }
                int sub = id % 100;
                if(sub >= 50) {
                    GLLib.log("*********************** ODS data have over categorySubID");
                }
                rows[sub + category * 50] = table.values[i];
            }
            // Encoding runs after all rows are placed, so each stored row is encoded once.
            for(int i = 0; i < attributes.length; i++) {
                if(attributes[i] != null) {
                    for(int j = 0; j < attributes[i].length; j++) {
                        attributes[i][j] = GameState.encodeValue(attributes[i][j]);
                    }
                }
            }
        }
    }

    /**
     * Loads table 13 of the same resource as loadAttributes, only while levelTable is still null.
     */
    public static void loadLevelTable() {
        if(levelTable == null) {
            levelTable = new BinaryTableReader().load("/10", 13);
        }
    }

    /**
     * Copies slot order into sortedObjects so that sortByScore starts from the current set.
     */
    private void copySorted() {
        for(int i = 0; i < GameState.maxObjects; i++) {
            sortedObjects[i] = objects[i];
        }
    }

    /**
     * Bubble sort of sortedObjects by descending objectScores. A null on the left of a pair is
     * always swapped right, so nulls collect at the end while scores are not negative. Each
     * building then gets drawOrder equal to its index; buildings other than type 500 update their
     * depth, and in acceleration mode each updates its acceleration state.
     */
    private void sortByScore() {
        int i = 0;
        int count = GameState.maxObjects;
        for(int pass = 0; pass < count - 1; pass++) {
            for(int j = 1; j < count - pass; j++) {
                int score = sortedObjects[j] == null ? 0 : objectScores[sortedObjects[j].storageIndex];
                if(sortedObjects[j - 1] == null || objectScores[sortedObjects[j - 1].storageIndex] < score) {
                    CityBuilding tmp = sortedObjects[j - 1];
                    sortedObjects[j - 1] = sortedObjects[j];
                    sortedObjects[j] = tmp;
                }
            }
        }
        for(; i < GameState.maxObjects; i++) {
            if(sortedObjects[i] != null) {
                sortedObjects[i].drawOrder = i;
                if(sortedObjects[i].buildingId != 500) {
                    sortedObjects[i].updateDepth();
                }
                if(GameState.accelMode) {
                    sortedObjects[i].updateAccelState();
                }
            }
        }
    }

    /**
     * Overwrites the current city's store record with a single 0 byte, which loadStore treats as
     * empty, and empties the in-memory count.
     */
    public static void resetStore() {
        byte[] data = {0};
        GameState.saveRecord("buildingstoresave" + GameState.currentCity, data);
        storeCount = 0;
    }

    /**
     * Fling speed is the sampled point minus the release point. Example: a sample at x 100 and a
     * release at 60 give scrollX 40.
     */
    private void setScroll(int fromX, int fromY, int toX, int toY) {
        scrollX = fromX - toX;
        scrollY = fromY - toY;
    }

    /**
     * Updates a building's level points and rank from levelTable, using currentTime / 60000 as
     * whole minutes. It notifies GameState and the building when the rank changes.
     */
    public static void updateLevel(CityBuilding building) {
        int newRank = 0;
        int minutes = (int) (GameState.currentTime / 1000L / 60L);
        GLLib.log("1 obj.m_nLevelPoint:" + building.levelPoints + " lvel:" + building.rank);
        // Column 2 of the rank's row is the minute limit counted from startMinute. Within it,
        // points grow by column 4, capped at row 4 column 1; past it, they drop by column 5, but
        // not below 0.
        if(minutes - building.startMinute <= levelTable.values[building.rank][2]) {
            building.levelPoints += levelTable.values[building.rank][4];
            if(building.levelPoints > levelTable.values[4][1]) {
                building.levelPoints = levelTable.values[4][1];
            }
        } else {
            building.levelPoints -= levelTable.values[building.rank][5];
            if(building.levelPoints < 0) {
                building.levelPoints = 0;
            }
        }
        GLLib.log("2 obj.m_nLevelPoint:" + building.levelPoints + " lvel:" + building.rank + "tempLvel:0");
        // newRank is one more than the highest row whose column 1 threshold the points reach,
        // capped at 4. Example: thresholds 0, 10, 30, 60, 100 with 35 points give 3.
        for(int i = 0; i < 5; i++) {
            if(building.levelPoints >= levelTable.values[i][1]) {
                newRank = i + 1;
            }
        }
        if(newRank > 4) {
            newRank = 4;
        }
        GLLib.log("3 obj.m_nLevelPoint:" + building.levelPoints + " lvel:" + building.rank + "tempLvel:" + newRank);
        // A rise plays effect 13 and shows change 1; a fall shows change 2 without an effect.
        if(newRank > building.rank) {
            GLLib.log("4 obj.m_nLevelPoint:" + building.levelPoints + " lvel:" + building.rank + "tempLvel:" + newRank);
            GameState.onRankChanged(building, building.rank, newRank);
            building.rank = newRank;
            building.showLevelChange(1);
            GameState.playEffect(13, 1);
        } else if(newRank < building.rank) {
            GLLib.log("5 obj.m_nLevelPoint:" + building.levelPoints + " lvel:" + building.rank + "tempLvel:" + newRank);
            GameState.onRankChanged(building, building.rank, newRank);
            building.rank = newRank;
            building.showLevelChange(2);
        }
    }

    /**
     * False for group 2 buildings and for types whose attribute column eraOffset+6 is 1.
     */
    private static boolean canSell(CityBuilding building) {
        return building.group != 2 && readAttribute(building.typeId, GameState.eraOffset + 6) != 1;
    }

    /**
     * Live bonus preview while dragging. Moving a group 3 building other than type 300 resets
     * extraBonus everywhere, then gives each overlapping group 0/1 building that building's column
     * eraOffset+34 value. Moving a group 0/1 building clears its own bonus fields and sums that
     * value from every overlapping group 3 building. While placementBlocked is set, nothing counts
     * as overlapping.
     */
    private void updateBonuses(CityBuilding building) {
        int i = 0;
        if(building.group == 3 && building.buildingId != 300) {
            for(int j = 0; j < GameState.maxObjects; j++) {
                if(objects[j] != null) {
                    objects[j].extraBonus = 0;
                    if(objects[j].group == 0 || objects[j].group == 1) {
                        if(!placementBlocked && overlaps(building, objects[j])) {
                            objects[j].inBonusRange = true;
                            objects[j].extraBonus = readAttribute(building.typeId, GameState.eraOffset + 34);
                        } else {
                            objects[j].inBonusRange = false;
                        }
                    }
                }
            }
        } else if(building.group == 0 || building.group == 1) {
            building.inBonusRange = false;
            building.extraBonus = 0;
            building.bonusPercent = 0;
            for(; i < GameState.maxObjects; i++) {
                if(objects[i] != null && objects[i].group == 3 && objects[i].buildingId != 300 && !placementBlocked && overlaps(objects[i], building)) {
                    building.inBonusRange = true;
                    building.extraBonus += readAttribute(objects[i].typeId, GameState.eraOffset + 34);
                }
            }
        }
    }

    /**
     * Chooses the placement test for the selection. Group 5 snaps with tryMoveToSlot unless an
     * anchor is set, type 300 uses updateDragState, and every other type uses isBlocked at its
     * anchor cell.
     */
    private void updateDragPreview(CityBuilding building) {
        if(building.group == 5) {
            if(!anchorSet) {
                tryMoveToSlot(building);
            }
        } else if(building.buildingId == 300) {
            updateDragState(building, true);
        } else {
            placementBlocked = isBlocked(cellIndex(building.posX, building.posY), building.size);
        }
    }

    /**
     * Sets the build focus at the centre of the building's size*44 by size*22 box, converting
     * through GameState.toScreen rather than the zoom factor that focusSelection uses.
     */
    private static void centerOnBuilding(CityBuilding building) {
        int posX = building.posX;
        int posY = building.posY;
        int width = building.size * 44;
        int height = building.size * 22;
        int screenX = GameState.toScreen(posX);
        int screenY = GameState.toScreen(posY);
        int screenW = GameState.toScreen(width);
        int screenH = GameState.toScreen(height);
        GameState.setBuildFocus(screenX - GameState.cameraX + screenW / 2, screenY - GameState.cameraY + screenH / 2);
    }

    /**
     * Looks up a row by category and sub directly; returns -1 for an empty row.
     */
    static int readAttributeAt(int category, int sub, int column) {
        return attributes[category * 50 + sub] != null ? GameState.decodeValue(attributes[category * 50 + sub][column]) : -1;
    }

    /**
     * Computes a type 300 building's mask from the same 20 cells that loadNeighbors reads, without
     * touching the neighbors array; only the first 12 affect the mask. An anchor off the grid
     * leaves the mask as it was.
     */
    private void updateNeighbors(CityBuilding building) {
        int idx = cellIndex(building.posX, building.posY);
        if(idx >= 0) {
            building.neighborMask = computeNeighborMask(new CityBuilding[]{objectAt(neighborIndex(idx, 4), 0), objectAt(neighborIndex(neighborIndex(idx, 14), 0), 1), objectAt(neighborIndex(idx, 1), 2), objectAt(neighborIndex(idx, 15), 3),
                    objectAt(neighborIndex(idx, 12), 4), objectAt(neighborIndex(idx, 2), 5), objectAt(neighborIndex(neighborIndex(idx, 3), 14), 6), objectAt(neighborIndex(idx, 7), 7),
                    objectAt(neighborIndex(neighborIndex(idx, 0), 12), 8), objectAt(neighborIndex(neighborIndex(idx, 3), 15), 9), objectAt(neighborIndex(idx, 13), 10), objectAt(neighborIndex(neighborIndex(idx, 14), 14), 11),
                    objectAt(neighborIndex(neighborIndex(neighborIndex(idx, 0), 12), 0), 12), objectAt(neighborIndex(neighborIndex(neighborIndex(idx, 0), 12), 2), 13),
                    objectAt(neighborIndex(neighborIndex(neighborIndex(idx, 3), 15), 1), 14), objectAt(neighborIndex(neighborIndex(neighborIndex(idx, 3), 15), 3), 15), objectAt(neighborIndex(neighborIndex(idx, 13), 1), 16),
                    objectAt(neighborIndex(neighborIndex(idx, 13), 2), 17), objectAt(neighborIndex(neighborIndex(neighborIndex(idx, 14), 14), 0), 18), objectAt(neighborIndex(neighborIndex(neighborIndex(idx, 14), 14), 3), 19)});
        }
    }

    /**
     * Fills neighbors with the type 300 buildings in the 20 cells around the anchor and returns
     * the anchor's cell index. An anchor off the grid yields -1 and all entries null.
     */
    private int loadNeighbors(CityBuilding building) {
        int idx = cellIndex(building.posX, building.posY);
        neighbors[0] = objectAt(neighborIndex(idx, 4), 0);
        neighbors[1] = objectAt(neighborIndex(neighborIndex(idx, 14), 0), 1);
        neighbors[2] = objectAt(neighborIndex(idx, 1), 2);
        neighbors[3] = objectAt(neighborIndex(idx, 15), 3);
        neighbors[4] = objectAt(neighborIndex(idx, 12), 4);
        neighbors[5] = objectAt(neighborIndex(idx, 2), 5);
        neighbors[6] = objectAt(neighborIndex(neighborIndex(idx, 3), 14), 6);
        neighbors[7] = objectAt(neighborIndex(idx, 7), 7);
        neighbors[8] = objectAt(neighborIndex(neighborIndex(idx, 0), 12), 8);
        neighbors[9] = objectAt(neighborIndex(neighborIndex(idx, 3), 15), 9);
        neighbors[10] = objectAt(neighborIndex(idx, 13), 10);
        neighbors[11] = objectAt(neighborIndex(neighborIndex(idx, 14), 14), 11);
        neighbors[12] = objectAt(neighborIndex(neighborIndex(neighborIndex(idx, 0), 12), 0), 12);
        neighbors[13] = objectAt(neighborIndex(neighborIndex(neighborIndex(idx, 0), 12), 2), 13);
        neighbors[14] = objectAt(neighborIndex(neighborIndex(neighborIndex(idx, 3), 15), 1), 14);
        neighbors[15] = objectAt(neighborIndex(neighborIndex(neighborIndex(idx, 3), 15), 3), 15);
        neighbors[16] = objectAt(neighborIndex(neighborIndex(idx, 13), 1), 16);
        neighbors[17] = objectAt(neighborIndex(neighborIndex(idx, 13), 2), 17);
        neighbors[18] = objectAt(neighborIndex(neighborIndex(neighborIndex(idx, 14), 14), 0), 18);
        neighbors[19] = objectAt(neighborIndex(neighborIndex(neighborIndex(idx, 14), 14), 3), 19);
        return idx;
    }

    /**
     * Stores value, encoded, at the id's row and column; an empty row is skipped.
     */
    static void writeAttribute(int id, int column, int value) {
        int category = id / 100;
        int sub = id % 100;
        if(attributes[category * 50 + sub] != null) {
            attributes[category * 50 + sub][column] = GameState.encodeValue(value);
        }
    }

    /**
     * Returns 10 percent of attribute column eraOffset+10, using the type 500 row for group 5,
     * with a floor of 2. Example: 250 gives 25, while 15 gives 1 and so returns 2.
     */
    static int refundAmount(CityBuilding building) {
        int amount;
        if(building.group == 5) {
            amount = readAttributeById(500, GameState.eraOffset + 10) * 10 / 100;
        } else {
            amount = readAttributeById(building.buildingId, GameState.eraOffset + 10) * 10 / 100;
        }
        return amount <= 1 ? 2 : amount;
    }

    /**
     * Zeroes the same cells that writeFootprint fills for this size, clearing slot, part and code
     * together; other sizes touch nothing.
     */
    private void clearFootprint(int x, int y, int size) {
        int idx = gridIndex(x, y);
        if(idx >= 0) {
            switch(size) {
            case 1: {
                setCell(neighborIndex(idx, 16), 0);
                break;
            }
            case 2: {
                setCell(neighborIndex(idx, 16), 0);
                setCell(neighborIndex(idx, 0), 0);
                setCell(neighborIndex(idx, 3), 0);
                setCell(neighborIndex(idx, 14), 0);
                break;
            }
            case 3: {
                setCell(neighborIndex(idx, 16), 0);
                setCell(neighborIndex(idx, 0), 0);
                setCell(neighborIndex(idx, 3), 0);
                setCell(neighborIndex(idx, 14), 0);
                int next = neighborIndex(idx, 14);
                if(next != -1) {
                    setCell(neighborIndex(next, 12), 0);
                    setCell(neighborIndex(next, 15), 0);
                    setCell(neighborIndex(next, 0), 0);
                    setCell(neighborIndex(next, 3), 0);
                    setCell(neighborIndex(next, 14), 0);
                }
                break;
            }
            case 4: {
                setCell(neighborIndex(idx, 16), 0);
                setCell(neighborIndex(idx, 0), 0);
                setCell(neighborIndex(idx, 3), 0);
                setCell(neighborIndex(idx, 14), 0);
                setCell(neighborIndex(idx, 8), 0);
                setCell(neighborIndex(idx, 11), 0);
                int next = neighborIndex(idx, 14);
                if(next != -1) {
                    setCell(neighborIndex(next, 12), 0);
                    setCell(neighborIndex(next, 15), 0);
                    setCell(neighborIndex(next, 0), 0);
                    setCell(neighborIndex(next, 3), 0);
                    setCell(neighborIndex(next, 14), 0);
                }
                int far = neighborIndex(next, 14);
                if(far != -1) {
                    setCell(neighborIndex(far, 12), 0);
                    setCell(neighborIndex(far, 15), 0);
                    setCell(neighborIndex(far, 0), 0);
                    setCell(neighborIndex(far, 3), 0);
                    setCell(neighborIndex(far, 14), 0);
                }
                break;
            }
            default:
                break;
            }
        }
    }

    // Snaps a market building onto an adjacent source slot if one is in reach
    private boolean tryMoveToSlot(CityBuilding building) {
        // Type 500 only tests its own cells. Other types look for a type 500 building within 46
        // units horizontally and less than 23 vertically, or directly above or below at exactly
        // 23; the last match in slot order wins. If the grid finds a building at that position,
        // the preview moves onto it, its old position goes to pendingX/Y and placement is allowed;
        // otherwise placement is blocked.
        boolean moved = false;
        switch(building.buildingId) {
        case 500:
            placementBlocked = isBlocked(cellIndex(building.posX, building.posY), building.size);
            break;
        default: {
            int px = building.posX;
            int py = building.posY;
            int idx = -1;
            for(int i = 0; i < GameState.maxObjects; i++) {
                if(objects[i] != null && objects[i].buildingId == 500) {
                    int dx = objects[i].posX - px;
                    int dy = objects[i].posY - py;
                    // Example: a preview at 100,50 matches a type 500 building at 140,60 (dx 40,
                    // dy 10) but not one at 148,50.
                    if((dx <= 46 && dx >= 0 || dx >= -46 && dx < 0)
                            && (dy < 23 && dy >= 0 || dy > -23 && dy < 0) || dx == 0 && (dy == 23 || dy == -23)) {
                        idx = i;
                    }
                }
            }
            // The target is re-read from the grid at that position, so only a building whose
            // footprint covers it counts.
            selectedTarget = idx != -1 ? buildingAt(objects[idx].posX, objects[idx].posY) : null;
            if(selectedTarget != null) {
                placementBlocked = false;
                pendingX = building.posX;
                pendingY = building.posY;
                building.posX = selectedTarget.posX;
                building.posY = selectedTarget.posY;
                setDragPos(building.posX, building.posY, building.size);
                moved = true;
                break;
            }
            placementBlocked = true;
            break;
        }
        }
        return moved;
    }

    /**
     * Reads level objects from pack /8, entry layer. Each entry is 8 + 2n bytes: a type byte, an
     * ignored short, x and y shorts, a parameter-count byte, and that many shorts. Type 1 sets the
     * camera, 2 to 7 create buildings, and 9 opens the next group. Buildings are registered with
     * GameState only for layer 0.
     */
    final void loadObjects(int layer, int firstGroup, int lastGroup) {
        GameState.loading = true;
        GameState.openPack("/8");
        byte[] data = GLLib.getPackData(layer);
        int group = 0;
        int offset = 0;
        while(offset < data.length) {
            int pos = offset + 1;
            int objectType = data[offset] & 0xff;
            GLLib.readShort(data, pos);
            int posXOffset = pos + 2;
            short posX = GLLib.readShort(data, posXOffset);
            int posYOffset = posXOffset + 2;
            short posY = GLLib.readShort(data, posYOffset);
            int countOffset = posYOffset + 2;
            offset = countOffset + 1;
            int paramCount = data[countOffset] & 0xff;
            int[] params;
            if(paramCount > 0) {
                params = new int[paramCount];
                for(int k = 0; k < params.length; k++) {
                    params[k] = GLLib.readShort(data, offset);
                    offset += 2;
                }
            } else {
                params = null;
            }
            switch(objectType) {
            case 1:
                GameState.cameraX = posX;
                GameState.cameraY = posY;
                SoundManager.setLayerOffset(0, GameState.cameraX, GameState.cameraY);
                break;
            case 2:
            case 3:
            case 4:
            case 5:
            case 6: {
                // With lastGroup set to anything but -1, only groups firstGroup to lastGroup are
                // created.
                if(lastGroup != -1 && (group < firstGroup || group > lastGroup)) {
                    break;
                }
                CityBuilding obj = CityBuilding.create(this, posX, posY, objectType, params, false);
                if(layer == 0) {
                    obj.setState(6);
                    GameState.registerObject(obj, layer == 0);
                }
                break;
            }
            case 7: {
                if(lastGroup != -1 && (group < firstGroup || group > lastGroup)) {
                    break;
                }
                CityBuilding shop = CityBuilding.create(this, posX, posY, objectType, params, false);
                shop.tierIndex = shop.buildingId;
                if(layer == 0) {
                    // For layer 0, type 7 entries get state 6 for type 500, state 8 when
                    // imageIndex is an odd value from 1 to 19, state 19 when it is 0, and no state
                    // change otherwise.
                    if(shop.buildingId == 500) {
                        shop.setState(6);
                    } else if(shop.imageIndex != 1 && shop.imageIndex != 5 && shop.imageIndex != 7 && shop.imageIndex != 9 && shop.imageIndex != 11
                            && shop.imageIndex != 13 && shop.imageIndex != 15 && shop.imageIndex != 17 && shop.imageIndex != 19) {
                        if(shop.imageIndex == 0) {
                            shop.setState(19);
                        }
                    } else {
                        shop.setState(8);
                    }
                    GameState.registerObject(shop, layer == 0);
                }
                break;
            }
            // Group markers create nothing; they only advance the counter used by the range
            // filter.
            case 9:
                group++;
                break;
            default:
                break;
            }
            // Reading stops at the first entry past lastGroup, so later groups are never parsed.
            if(lastGroup != -1 && group > lastGroup) {
                break;
            }
        }
        // Sorting runs once, after all entries, so drawOrder reflects the full set.
        copySorted();
        sortByScore();
        GameState.loading = false;
    }

    /**
     * Searches for a free cell for a building of this size, starting from its position. On
     * success, it opens a new type 500 preview at that cell and scrolls to it. Otherwise, it opens
     * a pendingType preview at the screen centre with snapping.
     */
    public final void snapToGrid(CityBuilding building) {
        int size = building.size;
        int freeIndex = findFreeCell(cellIndex(building.posX, building.posY), size);
        if(freeIndex != -1) {
            int col = freeIndex % 66;
            int row = freeIndex / 66;
            int worldX = cellToWorldX(col, row);
            int worldY = cellToWorldY(col, row);
            shopObject(500, worldX, worldY, false);
            scrollToCell(worldX, worldY, size);
        } else {
            shopObject(pendingType, -1, -1, true);
        }
    }

    /**
     * Moves the outline that paint draws; size is multiplied by slotScale here.
     */
    public final void setDragPos(int x, int y, int size) {
        dragX = x;
        dragY = y;
        dragSize = slotScale * size;
    }

    /**
     * Marks terrain in levels from a byte map of width columns. It walks tileWidth columns by
     * 2*tileHeight rows of points spaced 44 by 11, with odd rows shifted 22 to the left. Each
     * point maps to a block in cells and to a grid cell; old code 8 is cleared and code 8 is set
     * where the flag calls for it. Example: row 1, column 0 is point (-22, 11) in block (0, 0).
     */
    public final void loadCells(int width, byte[] cells) {
        int rowY = 0;
        for(int row = 0; row < tileHeight << 1; row++) {
            int rowX = -(row % 2 * 22);
            for(int col = 0; col < tileWidth; col++) {
                int blockX = rowX / 44;
                int blockY = rowY / 22;
                int cx = toCellX(rowX, rowY);
                int cy = toCellY(rowX, rowY);
                if(cx >= 0 && cy >= 0 && cx < 66 && cy < 66) {
                    byte flag = cells[blockX + blockY * width];
                    if((levels[cy][cx] & 0xff) == 8) {
                        levels[cy][cx] &= ~0xff;
                    }
                    // Flags 0 and 4 never mark. Flag 2 marks only even-row points (x a multiple of
                    // 44), flag 3 only odd-row points, and any other flag marks every point. Only
                    // the low byte is replaced, so slot and part bits survive.
                    if(flag != 0 && flag != 4 && (flag != 2 || rowX % 44 == 0) && (flag != 3 || rowX % 44 != 0)) {
                        levels[cy][cx] &= ~0xff;
                        levels[cy][cx] |= 8;
                    }
                }
                rowX += 44;
            }
            rowY += 11;
        }
    }

    /**
     * Snaps a world point to the reference y of its cell, using the cellToWorldY formula.
     */
    final int toScreenY(int x, int y) {
        int col = cellXRaw(x, y);
        int row = cellYRaw(x, y);
        int baseX = originX;
        return (col + row) * 11 + originY + 11;
    }

    /**
     * Recreates buildings from the record or saveBlobs entry written by saveBuildings and
     * registers each one with GameState. It then sorts them, restores saved states for city 10000,
     * and writes all footprints through updateCellStates. GameState.loading stays true throughout.
     */
    public final void loadBuildings(int city, int slot) {
        GameState.loading = true;
        byte state = 0;
        int offset = 0;
        int[] params = new int[3];
        byte[] data;
        if(city == 10000) {
            data = GameState.loadRecord(city + "buildingsave" + slot);
        } else {
            data = saveBlobs[city];
        }
        int length = data.length;
        long now = GLLib.currentTime();
        int versioned;
        // A leading long 400 marks the current layout. Without it, the data is read as the older
        // layout, which has no header and a 4-byte startTime.
        if(length >= 8 && GLLib.readLong(data, 0) == 400L) {
            offset = 8;
            versioned = 1;
        } else {
            versioned = 0;
        }
        // Skips the byte 1 that saveBuildings writes before cityLevel.
        if(city != 10000) {
            int pos = offset + 1;
            cityLevel = GLLib.readByte(data, pos);
            offset = pos + 1;
        }
        while(offset < length) {
            short typeCode = GLLib.readShort(data, offset);
            int pos = offset + 2;
            // Type codes split like attribute ids: 312 is group 3, subtype 12, created as object
            // type 5.
            int group = typeCode / 100;
            int subType = typeCode % 100;
            int objectType = group + 2;
            int posX = GLLib.readShort(data, pos);
            int posYOffset = pos + 2;
            int posY = GLLib.readShort(data, posYOffset);
            offset = posYOffset + 2;
            // Older-layout positions on these screen widths, or on one named device, are scaled by
            // 44/48, so x 480 becomes 440.
            if((GameConfig.screenWidth == 480 || GameConfig.screenWidth == 320 || GameState.getDeviceName().equals("C1905")) && versioned == 0) {
                posX = posX * 44 / 48;
                posY = posY * 44 / 48;
            }
            // Group 3 records have no state byte; those buildings get savedState 3.
            if(group != 3) {
                state = GLLib.readByte(data, offset);
                offset++;
            }
            params[0] = subType;
            params[1] = 0;
            CityBuilding created;
            // Group 5 records outside city 10000 also carry a tier short; their state byte is read
            // but not applied to savedState.
            if(city != 10000 && group == 5) {
                short tier = GLLib.readShort(data, offset);
                offset += 2;
                created = CityBuilding.create(this, posX, posY, objectType, params, false);
                created.tierIndex = tier;
            } else {
                created = CityBuilding.create(this, posX, posY, objectType, params, false);
                if(group != 3) {
                    created.savedState = state;
                } else {
                    created.savedState = 3;
                }
            }
            created.updateCacheMode();
            // City 10000 records add progress (state 2 only), a marker flag followed by three
            // marker bytes when it is set, and a pending count for state 17. Other cities add busy
            // and pending-count bytes instead.
            if(city == 10000) {
                if(group != 3) {
                    if(created.savedState == 2) {
                        created.progress = GLLib.readByte(data, offset);
                        offset++;
                    }
                    created.hasMarker = GLLib.readByte(data, offset) != 0;
                    offset++;
                    if(created.hasMarker) {
                        created.markerId = GLLib.readByte(data, offset);
                        offset++;
                        created.markerType = GLLib.readByte(data, offset);
                        int modeOffset = offset + 1;
                        created.markerMode = GLLib.readByte(data, modeOffset);
                        offset = modeOffset + 1;
                        created.setMarker(created.markerId, created.markerType, created.markerMode);
                    }
                    if(created.savedState == 17) {
                        created.pendingCount = GLLib.readByte(data, offset);
                        offset++;
                    }
                }
            } else if(created.group != 3) {
                created.busy = GLLib.readByte(data, offset) != 0;
                int countOffset = offset + 1;
                created.pendingCount = GLLib.readByte(data, countOffset);
                offset = countOffset + 1;
            }
            // The time block is absent for group 3 and, outside city 10000, for group 5.
            if((city == 10000 || group != 5) && group != 3) {
                int rankOffset;
                // The current layout stores startTime as a long, so elapsed, duration, startTime,
                // rank, points and minute take 23 bytes.
                if(versioned != 0) {
                    created.elapsed = GLLib.readInt(data, offset);
                    int durationOffset = offset + 4;
                    created.duration = GLLib.readInt(data, durationOffset);
                    int startOffset = durationOffset + 4;
                    created.startTime = GLLib.readLong(data, startOffset);
                    rankOffset = startOffset + 8;
                } else {
                    created.elapsed = GLLib.readInt(data, offset);
                    int durationOffset = offset + 4;
                    created.duration = GLLib.readInt(data, durationOffset);
                    int startOffset = durationOffset + 4;
                    created.startTime = GLLib.readInt(data, startOffset);
                    rankOffset = startOffset + 4;
                    // Older saves carry no absolute start time
                    created.startTime = now - created.duration;
                    created.elapsed = created.duration;
                }
                created.rank = GLLib.readByte(data, rankOffset);
                rankOffset++;
                created.levelPoints = GLLib.readShort(data, rankOffset);
                int minuteOffset = rankOffset + 2;
                created.startMinute = GLLib.readInt(data, minuteOffset);
                offset = minuteOffset + 4;
            }
            if(group == 6) {
                created.isPurchasing = GLLib.readByte(data, offset) != 0;
                offset++;
            }
            GameState.registerObject(created, true);
        }
        copySorted();
        sortByScore();
        // Saved states are applied only after every building exists and is sorted; for city 10000,
        // pendingCount is also copied into returnState.
        if(city == 10000) {
            for(int i = 0; i < GameState.maxObjects; i++) {
                if(objects[i] != null) {
                    objects[i].setState(objects[i].savedState);
                    objects[i].returnState = objects[i].pendingCount;
                }
            }
        }
        // Footprints are written after all buildings exist, because updateCellStates computes type
        // 300 masks from neighbouring cells.
        updateCellStates();
        GameState.loading = false;
    }

    /**
     * Returns the first building in slot order that passes the shared filter and the state test
     * for type, with isIdle true. The filter excludes type 500, group 3, traders, state3 1, 2 or
     * 17, and buildings not built and ready. Returns null when none matches or type has no case.
     */
    public final CityBuilding findIdle(int unused, int type) {
        for(int j = 0; j < GameState.maxObjects; j++) {
            if(objects[j] != null && objects[j].buildingId != 500 && objects[j].group != 3 && !objects[j].isTrader && objects[j].state3 != 2 && objects[j].state3 != 1
                    && objects[j].state3 != 17 && objects[j].isBuilt && objects[j].isReady) {
                switch(type) {
                case 0:
                    if(objects[j].group != 3 && objects[j].state3 == 3 && objects[j].isIdle()) {
                        return objects[j];
                    }
                    break;
                case 2:
                    if(objects[j].state3 == 13 && objects[j].isIdle()) {
                        return objects[j];
                    }
                    break;
                case 3:
                    if(objects[j].state3 == 2 && objects[j].isIdle()) {
                        return objects[j];
                    }
                    break;
                case 4:
                    if(objects[j].state3 == 8 && objects[j].isIdle()) {
                        return objects[j];
                    }
                    break;
                case 5:
                    if(objects[j].state3 == 9 && objects[j].isIdle()) {
                        return objects[j];
                    }
                    break;
                case 6:
                    if(objects[j].state3 == 17 && objects[j].isIdle()) {
                        return objects[j];
                    }
                    break;
                case 7:
                    if(objects[j].group != 3 && objects[j].state3 != 2 && objects[j].isIdle()) {
                        return objects[j];
                    }
                    break;
                default:
                    break;
                }
            }
        }
        return null;
    }

    /**
     * Starts a touch. It resets drag tracking and the fling sample and records the snapped cell
     * under the finger. If isHoverTarget allows the touch, the press is handled by mode: mode 1
     * picks and lifts a building into state 4, modes 3 and 4 pick one for later, and modes 2 and 5
     * refresh preview bonuses.
     */
    public final void beginMove(int x, int y) {
        int camX = GameState.cameraX;
        int camY = GameState.cameraY;
        dragged = false;
        touchMinX = x;
        touchMaxX = x;
        touchMinY = y;
        touchMaxY = y;
        int worldX = GameState.toWorld(x);
        int worldY = GameState.toWorld(y);
        GameState.toWorld(camX);
        GameState.toWorld(camY);
        updateTileCache(worldX, worldY);
        lastTouchTime = 0L;
        for(int i = 0; i <= 0; i++) {
            touchPosX[0] = -1;
            touchPosY[0] = -1;
        }
        recordTouch(worldX, worldY);
        dragIndexX = toScreenX(worldX, worldY);
        dragIndexY = toScreenY(worldX, worldY);
        if(isHoverTarget(worldX, worldY)) {
            switch(mode) {
            case 1:
                dragIndexX = toScreenX(worldX, worldY);
                dragIndexY = toScreenY(worldX, worldY);
                // Mode 1 picks only when nothing is selected, so a later press elsewhere does not
                // switch buildings.
                if(selected == null) {
                    CityBuilding picked = pickBuilding(worldX, worldY, 1);
                    if(picked != null) {
                        selected = picked;
                        if(selected.buildingId == 300) {
                            lastRoadX = -1;
                            loadNeighbors(selected);
                            updateDragState(selected, true);
                        }
                        setDragPos(selected.posX, selected.posY, selected.size);
                        GameState.playEffect(15, 1);
                        selected.setState(4);
                        dragOriginX = selected.posX;
                        dragOriginY = selected.posY;
                        placementBlocked = false;
                        // A type 300 building keeps its cells for now; setting lastRoadX makes the
                        // next updateDragState clear them. Other types clear their footprint at
                        // once so isBlocked does not see them. placementBlocked was reset above
                        // because updateDragState still saw the building's own cells.
                        if(selected.buildingId == 300) {
                            lastRoadX = selected.posX;
                            lastRoadY = selected.posY;
                        } else {
                            clearFootprint(selected.posX, selected.posY, selected.size);
                        }
                        setDragPos(selected.posX, selected.posY, selected.size);
                        rebuildCollisions();
                        updateBonuses(selected);
                        CityBuilding target = selected;
                        int posX = target.posX;
                        int posY = target.posY;
                        int width = target.size * 44;
                        int height = target.size * 22;
                        float zoom = GameState.zoom / 100.0F;
                        int focusX = (int) (posX * zoom) - GameState.cameraX + (int) (width * zoom) / 2;
                        int focusY = (int) (posY * zoom) - GameState.cameraY;
                        GameState.setPickupFocus(focusX, (int) (height * zoom) / 2 + focusY);
                    }
                }
                break;
            case 2:
                dragIndexX = toScreenX(worldX, worldY);
                dragIndexY = toScreenY(worldX, worldY);
                rebuildCollisions();
                updateBonuses(selected);
                break;
            case 3:
                selected = pickBuilding(worldX, worldY, 1);
                if(selected != null) {
                    loadNeighbors(selected);
                    setDragPos(selected.posX, selected.posY, selected.size);
                    placementBlocked = false;
                }
                break;
            case 4:
                selected = pickBuilding(worldX, worldY, 1);
                if(selected != null) {
                    loadNeighbors(selected);
                    setDragPos(selected.posX, selected.posY, selected.size);
                    placementBlocked = false;
                }
                break;
            case 5:
                dragIndexX = toScreenX(worldX, worldY);
                dragIndexY = toScreenY(worldX, worldY);
                rebuildCollisions();
                updateBonuses(selected);
                break;
            default:
                break;
            }
            hoverOnCursor = false;
            // hoverOnCursor is recomputed for every accepted press and is true only in mode 0 over
            // a pickable building.
            if(mode == 0 && pickBuilding(worldX, worldY, 1) != null) {
                hoverOnCursor = true;
            }
            if(hitsSelected(worldX, worldY, selected)) {
                touchingSelected = true;
            } else {
                touchingSelected = false;
            }
            // With an anchor active, the selection is placeable only at the anchor's exact
            // position.
            if(anchorSet && selected != null) {
                if(anchorX == selected.posX && anchorY == selected.posY) {
                    placementBlocked = false;
                } else {
                    placementBlocked = true;
                }
            }
        }
    }

    /**
     * Handles a pointer move. It widens the touch box, updates the cell under the pointer, and
     * then either pans the map by the pointer delta or moves the selection that the press landed
     * on. Mode 1 moves it on every call; modes 2 and 5 move it only when the pointer enters
     * another cell.
     */
    public final void moveTouch(int x, int y) {
        if(x < touchMinX) {
            touchMinX = x;
        }
        if(x > touchMaxX) {
            touchMaxX = x;
        }
        if(y < touchMinY) {
            touchMinY = y;
        }
        if(y > touchMaxY) {
            touchMaxY = y;
        }
        // A spread of 15 on either axis marks the gesture as a drag; it stays marked until the
        // next beginMove.
        if(touchMaxX - touchMinX >= 15) {
            dragged = true;
        }
        if(touchMaxY - touchMinY >= 15) {
            dragged = true;
        }
        int camX = GameState.cameraX;
        int camY = GameState.cameraY;
        int worldX = GameState.toWorld(x);
        int worldY = GameState.toWorld(y);
        int worldCamX = GameState.toWorld(camX);
        int worldCamY = GameState.toWorld(camY);
        updateTileCache(worldX, worldY);
        // mapX/mapY is the world point under the finger: the converted pointer plus the converted
        // camera.
        int mapX = worldX + worldCamX;
        int mapY = worldCamY + worldY;
        switch(mode) {
        case 0:
            recordTouch(worldX, worldY);
            GameState.scrollBy(GLLib.pointerX - GLLib.prevPointerX, GLLib.pointerY - GLLib.prevPointerY);
            break;
        case 1:
            if(touchingSelected) {
                CityBuilding target = selected;
                computeCell(mapX, mapY, target.size);
                target.posX = cellX;
                target.posY = cellY;
                setDragPos(target.posX, target.posY, target.size);
                if(target.buildingId == 300) {
                    updateDragState(target, true);
                } else {
                    placementBlocked = isBlocked(cellIndex(target.posX, target.posY), target.size);
                }
                updateBonuses(selected);
                break;
            }
            recordTouch(worldX, worldY);
            GameState.scrollBy(GLLib.pointerX - GLLib.prevPointerX, GLLib.pointerY - GLLib.prevPointerY);
            break;
        case 2:
            if(touchingSelected) {
                // A group 5 building other than type 500 is committed during the drag, as soon as
                // a position is accepted.
                int isMarket = selected.buildingId / 100 == 5 && selected.buildingId != 500 ? 1 : 0;
                if(tileChanged()) {
                    searchCell = -1;
                    startCell = -1;
                    moveSelected(selected, mapX, mapY);
                    updateBonuses(selected);
                    if(isMarket != 0) {
                        if(anchorSet && selected != null) {
                            int reached;
                            if(anchorX == selected.posX && anchorY == selected.posY) {
                                tryMoveToSlot(selected);
                                GameState.showHint(10);
                                reached = 1;
                            } else {
                                placementBlocked = true;
                                reached = 0;
                            }
                            if(!placementBlocked) {
                                commitSelected();
                                if(reached != 0) {
                                    placedFromQueue = false;
                                    dropSelected();
                                }
                            }
                            break;
                        }
                        // Without an anchor, the loop commits and, as long as commitSelected
                        // leaves a new selection that tryMoveToSlot snaps onto a type 500
                        // building, commits that one too.
                        do {
                            if(!placementBlocked) {
                                commitSelected();
                            }
                        } while(selected != null && tryMoveToSlot(selected));
                    }
                }
                break;
            }
            recordTouch(worldX, worldY);
            GameState.scrollBy(GLLib.pointerX - GLLib.prevPointerX, GLLib.pointerY - GLLib.prevPointerY);
            break;
        case 3:
            recordTouch(worldX, worldY);
            GameState.scrollBy(GLLib.pointerX - GLLib.prevPointerX, GLLib.pointerY - GLLib.prevPointerY);
            break;
        case 4:
            recordTouch(worldX, worldY);
            GameState.scrollBy(GLLib.pointerX - GLLib.prevPointerX, GLLib.pointerY - GLLib.prevPointerY);
            break;
        case 5:
            if(touchingSelected) {
                if(tileChanged()) {
                    moveSelected(selected, mapX, mapY);
                    updateBonuses(selected);
                }
                break;
            }
            recordTouch(worldX, worldY);
            GameState.scrollBy(GLLib.pointerX - GLLib.prevPointerX, GLLib.pointerY - GLLib.prevPointerY);
            break;
        default:
            break;
        }
        if(anchorSet && selected != null) {
            if(anchorX == selected.posX && anchorY == selected.posY) {
                placementBlocked = false;
            } else {
                placementBlocked = true;
            }
        }
    }

    /**
     * Handles a release when GameState.inputLock is 0 and isHoverTarget accepts it. Mode 0 picks
     * the building under the finger and, on a tap, runs its touch action or the acceleration flow.
     * Modes 1, 2 and 5 confirm, commit or reposition the selection, and modes 3 and 4 show dialogs
     * on a tap. Unless a branch returns early, the anchor rule is applied and touchingSelected
     * cleared.
     */
    public final void endTouch(int x, int y) {
        if(GameState.inputLock == 0) {
            int camX = GameState.cameraX;
            int camY = GameState.cameraY;
            int worldX = GameState.toWorld(x);
            int worldY = GameState.toWorld(y);
            int worldCamX = GameState.toWorld(camX);
            int worldCamY = GameState.toWorld(camY);
            updateTileCache(worldX, worldY);
            int mapX = worldX + worldCamX;
            int mapY = worldCamY + worldY;
            if(isHoverTarget(worldX, worldY)) {
                switch(mode) {
                case 0: {
                    // Picking is tracked unless a menu is open; pickMode 2 also accepts buildings
                    // whose state3 is 2.
                    if(!GameState.menuOpen) {
                        GameState.pickTracking = true;
                        GameState.pickedIndex = -1;
                    }
                    CityBuilding touched = pickBuilding(worldX, worldY, 2);
                    if(touched != null && touched.buildingId != 300 && 8 != touched.state3) {
                        GameState.playEffect(15, 1);
                    }
                    // The fling uses the last sampled point, so a quick swipe keeps scrolling
                    // after release.
                    setScroll(pendingTouchX(), pendingTouchY(), worldX, worldY);
                    if(!dragged && touched != null) {
                        // In acceleration mode, an eligible building becomes selected and gets the
                        // accelerate button above it, shown with a different flag for state3 17.
                        // Otherwise, a message explains the missing resource or the busy state.
                        if(GameState.accelMode) {
                            touched.startAcceleration();
                            if(touched.group != 3 && touched.buildingId != 500 && !touched.busy && !touched.isTrader && GameState.getResource(MenuScreen.accelResource) > 0) {
                                selected = touched;
                                if(touched.state3 != 17) {
                                    GameState.showAccelButton(selected.posX + (selected.size - 2) * 44 - GameState.cameraX, selected.posY - 11 - GameState.cameraY, true);
                                    break;
                                }
                                GameState.showAccelButton(selected.posX + (selected.size - 2) * 44 - GameState.cameraX, selected.posY - 11 - GameState.cameraY, false);
                                break;
                            }
                            if(touched.group != 3 && GameState.getResource(MenuScreen.accelResource) <= 0) {
                                MenuScreen.showLocalized(1, 10255, true, true);
                                break;
                            }
                            if(touched.busy) {
                                MenuScreen.showLocalized(1, 10254, true, true);
                            }
                            break;
                        }
                        touched.onTouchAction();
                        break;
                    }
                    // Reached when nothing was tapped or the touch was a drag; the handler ends
                    // without the anchor check or resetting touchingSelected.
                    return;
                }
                case 1: {
                    if(!touchingSelected) {
                        setScroll(pendingTouchX(), pendingTouchY(), worldX, worldY);
                    }
                    // A drag ends here after clearing autoAdvance, so the next in-place tap
                    // confirms.
                    if(dragged) {
                        autoAdvance = false;
                        return;
                    }
                    int screenX = toScreenX(worldX, worldY);
                    int screenY = toScreenY(worldX, worldY);
                    // A tap in place confirms or cancels only when autoAdvance is already false.
                    if(selected != null && screenX == dragIndexX && screenY == dragIndexY) {
                        if(autoAdvance) {
                            autoAdvance = false;
                        } else {
                            if(!placementBlocked) {
                                if(selected.buildingId == 300) {
                                    updateDragState(selected, true);
                                }
                                confirmPlacement();
                            } else {
                                cancelPlacement();
                            }
                            GameState.clearMenu();
                            autoAdvance = true;
                        }
                    }
                    if(selected != null) {
                        updateBonuses(selected);
                    }
                    break;
                }
                case 2: {
                    int screenX = toScreenX(worldX, worldY);
                    int screenY = toScreenY(worldX, worldY);
                    int isMarket;
                    if(selected.buildingId / 100 == 5 && selected.buildingId != 500) {
                        isMarket = 1;
                    } else {
                        isMarket = 0;
                    }
                    // A tap on the press cell moves the preview onto that cell, except for group 5
                    // types other than 500.
                    if(selected != null && screenX == dragIndexX && screenY == dragIndexY && isMarket == 0) {
                        searchCell = -1;
                        startCell = -1;
                        moveSelected(selected, mapX, mapY);
                    }
                    if(!touchingSelected) {
                        updateBonuses(selected);
                        setScroll(pendingTouchX(), pendingTouchY(), worldX, worldY);
                        if(dragged) {
                            return;
                        }
                        if(anchorSet && selected != null) {
                            if(anchorX == selected.posX && anchorY == selected.posY) {
                                placementBlocked = false;
                                GameState.showHint(10);
                            } else {
                                placementBlocked = true;
                            }
                        }
                    } else if(anchorSet && selected != null) {
                        if(anchorX == selected.posX && anchorY == selected.posY) {
                            placementBlocked = false;
                            GameState.showHint(10);
                        } else {
                            placementBlocked = true;
                        }
                    }
                    // A group 5 preview other than type 500 ends here. With an anchor, it is
                    // committed and dropped only if placeable. Without one, it is committed on a
                    // clean tap on itself, and dropSelected then discards whatever selection
                    // remains, including any follow-up preview that commitSelected opened.
                    if(selected != null && isMarket != 0) {
                        if(anchorSet) {
                            if(!placementBlocked) {
                                commitSelected();
                                dropSelected();
                                placedFromQueue = false;
                            }
                            return;
                        }
                        if(!placementBlocked && touchingSelected && !dragged) {
                            commitSelected();
                        }
                        pendingX = -1;
                        pendingY = -1;
                        dropSelected();
                        placedFromQueue = false;
                        return;
                    }
                    break;
                }
                case 3:
                    // Only a tap, not a drag, opens the info dialog; a drag returns before the
                    // anchor check.
                    if(!dragged) {
                        showInfoDialog();
                        break;
                    }
                    return;
                case 4:
                    if(!dragged) {
                        if(selected != null) {
                            if(true == canSell(selected)) {
                                // Message choice: canSell false, storeCount up to
                                // GameState.storeBonus + 10, or a count above that.
                                int limit = GameState.storeBonus + 10;
                                if(storeCount <= limit) {
                                    MenuScreen.showLocalized(2, 13347, true, true);
                                    break;
                                }
                                MenuScreen.showLocalized(1, 13349, true, true);
                                break;
                            }
                            MenuScreen.showLocalized(1, 13348, true, true);
                        }
                        break;
                    }
                    return;
                case 5: {
                    int screenX = toScreenX(worldX, worldY);
                    int screenY = toScreenY(worldX, worldY);
                    if(selected != null && screenX == dragIndexX && screenY == dragIndexY) {
                        moveSelected(selected, mapX, mapY);
                    }
                    if(!touchingSelected) {
                        updateBonuses(selected);
                        setScroll(pendingTouchX(), pendingTouchY(), worldX, worldY);
                        if(!dragged) {
                            if(anchorSet && selected != null) {
                                if(anchorX == selected.posX && anchorY == selected.posY) {
                                    placementBlocked = false;
                                    GameState.showHint(10);
                                    break;
                                }
                                placementBlocked = true;
                            }
                            break;
                        }
                        return;
                    }
                    if(anchorSet && selected != null) {
                        if(anchorX == selected.posX && anchorY == selected.posY) {
                            placementBlocked = false;
                            GameState.showHint(10);
                            break;
                        }
                        placementBlocked = true;
                    }
                    break;
                }
                default:
                    break;
                }
                // Final anchor rule for every path that did not return, before the press state is
                // cleared.
                if(anchorSet && selected != null) {
                    if(anchorX == selected.posX && anchorY == selected.posY) {
                        placementBlocked = false;
                    } else {
                        placementBlocked = true;
                    }
                }
                touchingSelected = false;
            }
        }
    }

    /**
     * Building whose footprint covers the cell at a world point, found through the slot bits of
     * the grid value; null for an empty or off-grid cell.
     */
    public final CityBuilding buildingAt(int x, int y) {
        int entry = gridEntry(x, y);
        return entry != -1 ? objects[entry >> 16 & 0xffff] : null;
    }

    /**
     * Column of the cell containing a world point. With dx = x+1-originX and dy = y-originY, it is
     * (dx+2dy)/44, rounded toward zero. Example: dx 44, dy 22 gives column 2, and toCellY gives
     * (2dy-dx)/44 = 0.
     */
    final int toCellX(int x, int y) {
        return ((x + 1 - originX) * 11 + (y - originY) * 22) / 484;
    }

    final int toCellY(int x, int y) {
        int scaledX = (x + 1 - originX) * 11;
        return ((y - originY) * 22 - scaledX) / 484;
    }

    /**
     * Snaps a world point to the reference x of its cell by going to the cell and back with the
     * cellToWorldX formula; the result is in the same world units as the input.
     */
    final int toScreenX(int x, int y) {
        int screenX = (cellXRaw(x, y) - cellYRaw(x, y)) * 22 + originX - 22;
        int baseY = originY;
        return screenX;
    }

    /**
     * Opens a placement preview of the given type. When every slot is used, it shows an alert and
     * returns to mode 0. Otherwise it creates selected, picks a position, puts the building in
     * state 1 and enters mode 2. Passing x and y both -1 asks for a free cell near the screen
     * centre.
     */
    public final void shopObject(int type, int x, int y, boolean snap) {
        int focus = 0;
        if(countObjects() == GameState.maxObjects) {
            MenuScreen.showAlert(1, GLLib.replaceParam(GameState.getString(13392), String.valueOf(GameState.maxObjects)), true, true);
            setState(0);
        } else {
            pendingType = type;
            int group = type / 100;
            int[] params = {type % 100, 0, -1};
            GLLib.resetTouch();
            selected = CityBuilding.create(this, x, y, group + 2, params, true);
            placement: {
                // Group 5 types other than 500 go onto pendingBuilding and are committed at once;
                // the labelled break then skips the preview setup.
                if(group == 5 && type != 500) {
                    if(pendingBuilding != null) {
                        selected.posX = pendingBuilding.posX;
                        selected.posY = pendingBuilding.posY;
                        selectedTarget = pendingBuilding;
                        pendingBuilding = null;
                        placedFromQueue = true;
                        commitSelected();
                        break placement;
                    }
                    // Otherwise, the nearest type 500 building to the screen centre is used, or
                    // the centre itself when there is none.
                    if(findNearestSource(GameState.toWorld(GameConfig.screenWidth / 2 + GameState.cameraX), GameState.toWorld(GameConfig.screenHeight / 2 + GameState.cameraY))) {
                        if(!placedFromQueue) {
                            selected.posX = targetX;
                            selected.posY = targetY;
                            placedFromQueue = true;
                            scrollToCell(targetX, targetY, selected.size);
                        }
                        selectedTarget = objects[targetIndex];
                        focus = 0;
                    } else {
                        selected.posX = GameState.toWorld(GameConfig.screenWidth / 2 + GameState.cameraX);
                        selected.posY = GameState.toWorld(GameConfig.screenHeight / 2 + GameState.cameraY);
                        focus = 0;
                    }
                } else {
                    // For other types, x,y of -1 become the screen centre and findFreeCell
                    // searches from there; if nothing is free, the centre is snapped instead.
                    if(x == -1 && y == -1) {
                        int size = selected.size;
                        x = GameState.toWorld(GameConfig.screenWidth / 2 + GameState.cameraX);
                        y = GameState.toWorld(GameConfig.screenHeight / 2 + GameState.cameraY);
                        int freeIndex = findFreeCell(cellIndex(x, y), size);
                        if(freeIndex != -1) {
                            int col = freeIndex % 66;
                            int row = freeIndex / 66;
                            selected.posX = cellToWorldX(col, row);
                            selected.posY = cellToWorldY(col, row);
                            scrollToCell(selected.posX, selected.posY, size);
                        } else {
                            computeCell(x, y, selected.size);
                            selected.posX = cellX;
                            selected.posY = cellY;
                        }
                    }
                    // snap recomputes the position from x,y. After the -1 branch, those hold the
                    // screen centre, so snap overrides the searched cell.
                    if(snap) {
                        computeCell(x, y, selected.size);
                        selected.posX = cellX;
                        selected.posY = cellY;
                    }
                    if(selected.buildingId == 300) {
                        lastRoadX = -1;
                    }
                    focus = 1;
                }
                updateDragPreview(selected);
                setDragPos(selected.posX, selected.posY, selected.size);
                selected.setState(1);
                setState(2);
            }
            // Only previews outside group 5 move the selection focus onto themselves.
            if(selected != null && focus != 0) {
                focusSelection(selected);
            }
        }
    }

    /**
     * Writes objIdx << 16 | code into every cell of a size 1 to 4 footprint: size rows ending at
     * the anchor row and size columns starting at its column, each with a part number in bits 8 to
     * 15. Example: code 3 and slot 5 put 0x50003 in the anchor cell and 0x50103 one row up. Other
     * sizes write nothing, and setCell skips off-grid cells.
     */
    public final void writeFootprint(int x, int y, int code, int objIdx, int size) {
        int idx = gridIndex(x, y);
        if(idx >= 0) {
            int value = objIdx << 16 | code;
            switch(size) {
            case 1: {
                setCell(neighborIndex(idx, 16), value);
                break;
            }
            case 2: {
                setCell(neighborIndex(idx, 16), value);
                setCell(neighborIndex(idx, 0), value | 0x100);
                setCell(neighborIndex(idx, 3), value | 0x200);
                setCell(neighborIndex(idx, 14), value | 0x400);
                break;
            }
            case 3: {
                setCell(neighborIndex(idx, 16), value);
                setCell(neighborIndex(idx, 0), value | 0x100);
                setCell(neighborIndex(idx, 3), value | 0x200);
                setCell(neighborIndex(idx, 14), value | 0x400);
                int next = neighborIndex(idx, 14);
                if(next != -1) {
                    setCell(neighborIndex(next, 12), value | 0x300);
                    setCell(neighborIndex(next, 15), value | 0x500);
                    setCell(neighborIndex(next, 0), value | 0x700);
                    setCell(neighborIndex(next, 3), value | 0x800);
                    setCell(neighborIndex(next, 14), value | 0xb00);
                }
                break;
            }
            case 4: {
                setCell(neighborIndex(idx, 16), value);
                setCell(neighborIndex(idx, 0), value | 0x100);
                setCell(neighborIndex(idx, 3), value | 0x200);
                setCell(neighborIndex(idx, 14), value | 0x400);
                setCell(neighborIndex(idx, 8), value | 0x600);
                setCell(neighborIndex(idx, 11), value | 0x900);
                int next = neighborIndex(idx, 14);
                if(next != -1) {
                    setCell(neighborIndex(next, 12), value | 0x300);
                    setCell(neighborIndex(next, 15), value | 0x500);
                    setCell(neighborIndex(next, 0), value | 0x700);
                    setCell(neighborIndex(next, 3), value | 0x800);
                    setCell(neighborIndex(next, 14), value | 0xb00);
                }
                int far = neighborIndex(next, 14);
                if(far != -1) {
                    setCell(neighborIndex(far, 12), value | 0xa00);
                    setCell(neighborIndex(far, 15), value | 0xc00);
                    setCell(neighborIndex(far, 0), value | 0xd00);
                    setCell(neighborIndex(far, 3), value | 0xe00);
                    setCell(neighborIndex(far, 14), value | 0xf00);
                }
                break;
            }
            default:
                break;
            }
        }
    }

    /**
     * Opens a mode 5 preview of the given type at the screen centre, snapped for its size, in
     * state 1. It flags the preview as purchased when fromStore is set and focuses on it. It
     * refuses with an alert when every slot is used.
     */
    public final void spawnPreview(int type, int x, int y, boolean fromStore) {
        if(countObjects() == GameState.maxObjects) {
            MenuScreen.showAlert(1, GLLib.replaceParam(GameState.getString(13392), String.valueOf(GameState.maxObjects)), true, true);
            setState(0);
        } else {
            pendingType = type;
            int group = type / 100;
            int[] params = {type % 100, 0, -1};
            int worldX = GameState.toWorld(GameConfig.screenWidth / 2 + GameState.cameraX);
            int worldY = GameState.toWorld(GameConfig.screenHeight / 2 + GameState.cameraY);
            selected = CityBuilding.create(this, worldX, worldY, group + 2, params, true);
            computeCell(worldX, worldY, selected.size);
            selected.posX = cellX;
            selected.posY = cellY;
            updateDragPreview(selected);
            setDragPos(selected.posX, selected.posY, selected.size);
            selected.setState(1);
            setState(5);
            selected.isPurchasing = fromStore;
            focusSelection(selected);
        }
    }

    /**
     * Serialises every building except those in state3 1, the state given to new previews. The
     * data is a long 400 header, then for cities other than 10000 a byte 1 and cityLevel, then one
     * record per building in the order loadBuildings reads. City 10000 is saved under cityId +
     * "buildingsave" + slot; other cities are copied into saveBlobs[city].
     */
    public final void saveBuildings(int slot) {
        int copied = 0;
        int city = cityId;
        int count = 0;
        for(int i = 0; i < GameState.maxObjects; i++) {
            if(objects[i] != null && objects[i].state3 != 1) {
                count++;
            }
        }
        // A record is at most 36 bytes and the header at most 10, so 80 bytes per counted building
        // is enough.
        byte[] data = new byte[count * 80];
        int headerEnd = GLLib.writeLong(data, 0, 400L);
        int offset = city != 10000 ? GLLib.writeByte(data, GLLib.writeByte(data, headerEnd, (byte) 1), (byte) cityLevel) : headerEnd;
        for(int i = 0; i < GameState.maxObjects; i++) {
            if(objects[i] != null && objects[i].state3 != 1) {
                int state = objects[i].state3;
                int next = GLLib.writeShort(data, offset, (short) objects[i].buildingId);
                // A building mid-move (state3 4) is saved at dragOriginX/Y with its previousState,
                // so a reload finds it where it stood before the drag.
                if(state == 4) {
                    offset = GLLib.writeShort(data, GLLib.writeShort(data, next, (short) dragOriginX), (short) dragOriginY);
                    state = objects[i].previousState;
                    if(objects[i].group != 3) {
                        offset = GLLib.writeByte(data, offset, (byte) state);
                    }
                } else {
                    offset = GLLib.writeShort(data, GLLib.writeShort(data, next, (short) objects[i].posX), (short) objects[i].posY);
                    if(objects[i].group != 3) {
                        offset = GLLib.writeByte(data, offset, (byte) state);
                    }
                }
                // The field order matches loadBuildings. Outside city 10000, group 5 records get a
                // tier. City 10000 records get progress, marker and return-state fields; other
                // cities get busy and return state. Then comes the 23-byte time and rank block,
                // except for group 3 and, outside city 10000, group 5.
                if(city != 10000 && objects[i].group == 5) {
                    offset = GLLib.writeShort(data, offset, (short) objects[i].tierIndex);
                }
                if(city == 10000) {
                    if(objects[i].group != 3) {
                        if(state == 2) {
                            offset = GLLib.writeByte(data, offset, (byte) objects[i].progress);
                        }
                        offset = GLLib.writeByte(data, offset, (byte) (objects[i].hasMarker ? 1 : 0));
                        if(objects[i].hasMarker) {
                            offset = GLLib.writeByte(data, GLLib.writeByte(data, GLLib.writeByte(data, offset, (byte) objects[i].markerId), (byte) objects[i].markerType),
                                    (byte) objects[i].markerMode);
                        }
                        if(state == 17) {
                            offset = GLLib.writeByte(data, offset, (byte) objects[i].returnState);
                        }
                    }
                } else if(objects[i].group != 3) {
                    offset = GLLib.writeByte(data, GLLib.writeByte(data, offset, (byte) (objects[i].busy ? 1 : 0)), (byte) objects[i].returnState);
                }
                if((city == 10000 || objects[i].group != 5) && objects[i].group != 3) {
                    offset = GLLib.writeInt(data,
                            GLLib.writeShort(data,
                            GLLib.writeByte(data, GLLib.writeLong(data, GLLib.writeInt(data, GLLib.writeInt(data, offset, objects[i].elapsed), objects[i].duration), objects[i].startTime),
                            (byte) objects[i].rank), (short) objects[i].levelPoints), objects[i].startMinute);
                }
                if(objects[i].storable) {
                    offset = GLLib.writeByte(data, offset, (byte) (objects[i].isPurchasing ? 1 : 0));
                }
            }
        }
        // Only the first offset bytes are copied, trimming the buffer to the data actually
        // written.
        if(city == 10000) {
            byte[] record = new byte[offset];
            for(; copied < offset; copied++) {
                record[copied] = data[copied];
            }
            GameState.saveRecord(cityId + "buildingsave" + slot, record);
        } else {
            saveBlobs[city] = new byte[offset];
            for(; copied < offset; copied++) {
                saveBlobs[city][copied] = data[copied];
            }
        }
    }

    /**
     * Writes the store list as a marker byte 1, a short count, and a short id plus a flag byte per
     * entry, 3 + 3*count bytes in all.
     */
    public final void saveStore(int slot) {
        int count = storeCount;
        byte[] data = new byte[count * 3 + 3];
        int offset = GLLib.writeShort(data, GLLib.writeByte(data, 0, (byte) 1), (short) count);
        for(int i = 0; i < count; i++) {
            offset = GLLib.writeByte(data, GLLib.writeShort(data, offset, (short) storeIds[i]), storeFlags[i]);
        }
        GameState.saveRecord("buildingstoresave" + slot, data);
    }

    /**
     * True if any building's matchesType accepts type.
     */
    public final boolean hasBuildingFor(int type) {
        boolean found = false;
        for(int i = 0; i < GameState.maxObjects; i++) {
            if(objects[i] != null && objects[i].matchesType(type)) {
                found = true;
                break;
            }
        }
        return found;
    }

    /**
     * Refreshes every building that carries a marker with this id.
     */
    public final void refreshMarkers(int markerId) {
        for(int i = 0; i < GameState.maxObjects; i++) {
            if(objects[i] != null && objects[i].hasMarker && objects[i].markerId == markerId) {
                objects[i].refreshMarker();
            }
        }
    }

    /**
     * Removes markers with this id, clearing both hasMarker and markerActive.
     */
    public final void clearMarkers(int markerId) {
        for(int i = 0; i < GameState.maxObjects; i++) {
            if(objects[i] != null && objects[i].hasMarker && objects[i].markerId == markerId) {
                objects[i].hasMarker = false;
                objects[i].markerActive = false;
            }
        }
    }

    /**
     * Returns null for an index at or past the array end.
     */
    public final CityBuilding getObject(int index) {
        return index >= objects.length ? null : objects[index];
    }

    /**
     * Finishes placing a store item. It removes entry index by shifting later entries down and
     * passes the selection to GameState.onPlacedFromStore. It then sets state 6, returns to mode
     * 0, and refreshes ready flags and bonuses. Example: ids a, b, c with index 1 become a, c with
     * storeCount 2.
     */
    public final void placeFromStore(int index) {
        if(selected != null) {
            if(selected.buildingId == 300) {
                lastRoadX = -1;
            }
            int count = storeCount;
            // Entries after index shift down one place; the guard keeps i+1 inside the arrays.
            for(int i = 0; i < count; i++) {
                if(i >= index && i + 1 < storeCapacity) {
                    storeIds[i] = storeIds[i + 1];
                    storeFlags[i] = storeFlags[i + 1];
                }
            }
            storeCount = count - 1;
            GameState.onPlacedFromStore(selected);
            selected.setState(6);
            GameState.playEffect(14, 1);
            setState(0);
            selected = null;
            updateReadyFlags();
            rebuildCollisions();
        }
    }

    /**
     * Outlines the selection at dragX/dragY in modes 0, 1, 2 and 5, using the blocked style while
     * placementBlocked is set except in mode 0. It outlines the anchor whenever anchorSet is true.
     */
    public final void paint(javax.microedition.lcdui.ad g) {
        int state = 0;
        int edges;
        switch(mode) {
        case 0:
            if(selected != null) {
                edges = EDGE_BOTH;
                drawSelection(g, edges, state);
            }
            break;
        case 1:
            if(selected != null) {
                drawSelection(g, EDGE_BOTH, placementBlocked ? STATE_BLOCKED : state);
            }
            break;
        case 2:
            if(selected != null) {
                drawSelection(g, EDGE_BOTH, placementBlocked ? STATE_BLOCKED : state);
            }
            break;
        case 5:
            if(selected != null) {
                edges = EDGE_BOTH;
                if(placementBlocked) {
                    state = STATE_BLOCKED;
                }
                drawSelection(g, edges, state);
            }
            break;
        default:
            break;
        }
        if(anchorSet) {
            int x = anchorX;
            int y = anchorY;
            int size = anchorSize;
            drawFootprint(g, x, y, slotScale * size, EDGE_BOTH, STATE_WARN);
        }
    }

    /**
     * Overlay drawn only when debugMode is nonzero. It walks all 66x66 cells from the grid origin,
     * draws the two left sides of each cell's diamond, marks non-empty cells with a coloured
     * square by code, and writes labels chosen by debugMode.
     */
    public final void paintDebugGrid(javax.microedition.lcdui.ad g) {
        if(debugMode != 0) {
            float zoom = GameState.zoom / 100.0F;
            int tileW = (int) (44.0F * zoom);
            int tileH = (int) (22.0F * zoom);
            int halfW = tileW >> 1;
            int halfH = tileH >> 1;
            g.setColor(0);
            SoundManager.getTileWidth(0);
            SoundManager.getTileHeight(0);
            int edgeW = tileW / 2;
            int edgeH = tileH / 2;
            g.setColor(16711680);
            int markerX = halfW - 5;
            int startY = originY - GameState.cameraY + halfH;
            int startX = originX - GameState.cameraX - halfW;
            int rowY0 = (int) (startY * zoom);
            int rowX0 = (int) (zoom * startX);
            GLLib.setColor(16711680);
            for(int row = 0; row < 66; row++) {
                int y = rowY0 + row * halfH;
                int x = rowX0 - row * halfW;
                for(int col = 0; col < 66; col++) {
                    // Only cells whose point lies in the -48 to 320 by -25 to 240 window are
                    // drawn; the walk still advances for the others.
                    if(x > -48 && x < 320 && y > -25 && y < 240) {
                        GLLib.drawLine(g, (float) x, (float) y, (float) (x + edgeW), (float) (y - edgeH));
                        GLLib.drawLine(g, (float) x, (float) y, (float) (x + edgeW), (float) (y + edgeH));
                        int value = levels[row][col];
                        // Code 8 is drawn 10 units higher than the other codes, and code 0 draws
                        // no square.
                        switch(value & 0xff) {
                        case 0:
                            break;
                        case 1:
                            GLLib.setColor(16711680);
                            GLLib.fillRect(x + markerX, y - 5, 10.0F, 10.0F);
                            break;
                        case 2:
                            GLLib.setColor(255);
                            GLLib.fillRect(x + markerX, y - 5, 10.0F, 10.0F);
                            break;
                        case 3:
                            GLLib.setColor(16711935);
                            GLLib.fillRect(x + markerX, y - 5, 10.0F, 10.0F);
                            break;
                        case 4:
                            GLLib.setColor(65535);
                            GLLib.fillRect(x + markerX, y - 5, 10.0F, 10.0F);
                            break;
                        case 5:
                            GLLib.setColor(65280);
                            GLLib.fillRect(x + markerX, y - 5, 10.0F, 10.0F);
                            break;
                        case 6:
                            GLLib.setColor(0);
                            GLLib.fillRect(x + markerX, y - 5, 10.0F, 10.0F);
                            break;
                        case 7:
                            GLLib.setColor(16711680);
                            GLLib.fillRect(x + markerX, y - 5, 10.0F, 10.0F);
                            break;
                        case 8:
                            GLLib.setColor(0);
                            GLLib.fillRect(x + markerX, y - 5 - 10, 10.0F, 10.0F);
                            break;
                        default:
                            GLLib.setColor(8947848);
                            GLLib.fillRect(x + markerX, y - 5, 10.0F, 10.0F);
                            break;
                        }
                        GLLib.setColor(16777215);
                        // Mode 1 labels the slot bits and cell values, mode 2 the grid index and
                        // world coordinates, and mode 3 the grid index and the column and row
                        // recomputed from the point.
                        switch(debugMode) {
                        case 1:
                            GLLib.drawString("" + (value >> 16 & 0xffff), x + 10, y + 7, 36);
                            if(!GameState.BL) {
                                GLLib.drawString("" + gridIndex(GameState.cameraX + x, GameState.cameraY + y), x + halfW,
                                        y - halfH + 7 - 3, 17);
                                GLLib.drawString("," + (value >> 8 & 0xff), x + halfW, y + 7,
                                        33);
                                GLLib.drawString("," + (value & 0xff), x + tileW - 10, y + 7,
                                        40);
                            }
                            break;
                        case 2:
                            GLLib.drawString("" + gridIndex(GameState.cameraX + x, GameState.cameraY + y), x + halfW,
                                    y - halfH + 7 - 3, 17);
                            if(!GameState.BL) {
                                GLLib.drawString("" + (GameState.cameraX + x), x + 10, y + 7, 36);
                                GLLib.drawString("," + (GameState.cameraY + y), x + tileW - 10, y + 7,
                                        40);
                            }
                            break;
                        case 3:
                            GLLib.drawString("" + gridIndex(GameState.cameraX + x, GameState.cameraY + y), x + halfW,
                                    y - halfH + 7 - 3, 17);
                            if(!GameState.BL) {
                                int cellCol = toCellX(x + halfW + GameState.cameraX, y - halfH + GameState.cameraY + 1);
                                int cellRow = toCellY(x + halfW + GameState.cameraX, y - halfH + GameState.cameraY + 1);
                                GLLib.drawString("" + cellCol, x + 10, y + 7, 36);
                                GLLib.drawString("," + cellRow, x + tileW - 10, y + 7, 40);
                            }
                            break;
                        default:
                            break;
                        }
                    }
                    y += halfH;
                    x += halfW;
                    GLLib.setColor(16711680);
                }
            }
        }
    }

    /**
     * Disposes of every building and nulls each slot, then drops the objects array itself, so
     * objects is null afterwards.
     */
    public final void release() {
        for(int i = 0; i < GameState.maxObjects; i++) {
            if(objects[i] != null) {
                objects[i].dispose(false);
            }
            objects[i] = null;
        }
        objects = null;
    }

    /**
     * Marks each group 0/1 building ready when any probed cell beside its footprint has code 1,
     * the code type 300 buildings are written with. Sizes 2, 3 and 4 each probe their own cell
     * list; any other size is set not ready. Buildings whose anchor is off the grid are left
     * unchanged.
     */
    public final void updateReadyFlags() {
        for(int objIdx = 0; objIdx < GameState.maxObjects; objIdx++) {
            if(objects[objIdx] != null && (objects[objIdx].group == 0 || objects[objIdx].group == 1)) {
                int cellIdx = gridIndex(objects[objIdx].posX, objects[objIdx].posY);
                if(cellIdx >= 0) {
                    boolean ready;
                    switch(objects[objIdx].size) {
                    case 2: {
                        // The nested chainHas calls act as an OR over the probed cells.
                        boolean near = chainHas(cellIdx, 4, chainHas(cellIdx, 7, chainHas(cellIdx, 15, chainHas(cellIdx, 1, chainHas(cellIdx, 12, chainHas(cellIdx, 2, false))))));
                        int next = neighborIndex(cellIdx, 14);
                        ready = chainHas(next, 3, chainHas(next, 0, near));
                        break;
                    }
                    case 3: {
                        boolean near = chainHas(cellIdx, 15, chainHas(cellIdx, 1, chainHas(cellIdx, 12, chainHas(cellIdx, 2, false))));
                        int north = neighborIndex(cellIdx, 4);
                        boolean withNorth = chainHas(north, 0, chainHas(north, 2, near));
                        int east = neighborIndex(cellIdx, 7);
                        boolean withEast = chainHas(east, 1, chainHas(east, 3, withNorth));
                        int far = neighborIndex(neighborIndex(cellIdx, 14), 14);
                        ready = chainHas(far, 15, chainHas(far, 12, chainHas(far, 0, chainHas(far, 3, withEast))));
                        break;
                    }
                    case 4: {
                        boolean near = chainHas(cellIdx, 15, chainHas(cellIdx, 1, chainHas(cellIdx, 12, chainHas(cellIdx, 2, false))));
                        int north = neighborIndex(cellIdx, 4);
                        boolean withNorth = chainHas(north, 0, chainHas(north, 2, near));
                        int east = neighborIndex(cellIdx, 11);
                        boolean withEast = chainHas(east, 5, chainHas(east, 7, withNorth));
                        int far = neighborIndex(neighborIndex(cellIdx, 14), 14);
                        ready = chainHas(far, 15, chainHas(far, 12, chainHas(far, 4, chainHas(far, 7, withEast))));
                        break;
                    }
                    default:
                        ready = false;
                        break;
                    }
                    objects[objIdx].setReady(ready);
                }
            }
        }
    }

    /**
     * Recomputes bonuses from scratch. It clears inBonusRange, bonusPercent and extraBonus on
     * every group 0/1 building. Then each qualifying group 3 building adds its attribute column
     * eraOffset+34 to bordering group 0/1 buildings through tryAddJudge. judgeSlots is reset per
     * group 3 building, so one building can collect from several of them, once each.
     */
    public final void rebuildCollisions() {
        for(int i = 0; i < GameState.maxObjects; i++) {
            if(objects[i] != null && (objects[i].group == 0 || objects[i].group == 1)) {
                objects[i].inBonusRange = false;
                objects[i].bonusPercent = 0;
                objects[i].extraBonus = 0;
            }
        }
        for(int i = 0; i < GameState.maxObjects; i++) {
            // Only group 3 buildings in state3 3, other than type 300, hand out bonuses.
            if(objects[i] != null && objects[i].group == 3 && objects[i].buildingId != 300 && objects[i].state3 == 3) {
                for(int j = 0; j < judgeCount; j++) {
                    judgeSlots[j] = -1;
                }
                int idx = gridIndex(objects[i].posX, objects[i].posY);
                if(idx >= 0) {
                    int bonus = readAttribute(objects[i].typeId, GameState.eraOffset + 34);
                    switch(objects[i].size) {
                    case 1: {
                        tryAddJudge(idx, 2, bonus);
                        tryAddJudge(idx, 3, bonus);
                        tryAddJudge(idx, 0, bonus);
                        tryAddJudge(idx, 1, bonus);
                        tryAddJudge(idx, 13, bonus);
                        tryAddJudge(idx, 14, bonus);
                        tryAddJudge(idx, 12, bonus);
                        tryAddJudge(idx, 15, bonus);
                        break;
                    }
                    // Repeated probes are harmless, because tryAddJudge ignores a building already
                    // credited in this pass; sizes 3 and 4 share one probe list.
                    case 2: {
                        tryAddJudge(idx, 13, bonus);
                        tryAddJudge(idx, 2, bonus);
                        tryAddJudge(idx, 12, bonus);
                        tryAddJudge(idx, 1, bonus);
                        tryAddJudge(idx, 15, bonus);
                        tryAddJudge(idx, 7, bonus);
                        tryAddJudge(idx, 4, bonus);
                        int next = neighborIndex(idx, 14);
                        tryAddJudge(next, 14, bonus);
                        tryAddJudge(next, 0, bonus);
                        tryAddJudge(next, 3, bonus);
                        int far = neighborIndex(next, 14);
                        tryAddJudge(far, 10, bonus);
                        tryAddJudge(far, 1, bonus);
                        break;
                    }
                    case 3:
                    case 4: {
                        tryAddJudge(idx, 13, bonus);
                        tryAddJudge(idx, 2, bonus);
                        tryAddJudge(idx, 12, bonus);
                        tryAddJudge(idx, 1, bonus);
                        tryAddJudge(idx, 15, bonus);
                        int north = neighborIndex(idx, 4);
                        tryAddJudge(north, 12, bonus);
                        tryAddJudge(north, 2, bonus);
                        tryAddJudge(north, 0, bonus);
                        int east = neighborIndex(idx, 7);
                        tryAddJudge(east, 15, bonus);
                        tryAddJudge(east, 3, bonus);
                        tryAddJudge(east, 1, bonus);
                        int far = neighborIndex(neighborIndex(idx, 14), 14);
                        tryAddJudge(far, 14, bonus);
                        tryAddJudge(far, 3, bonus);
                        tryAddJudge(far, 0, bonus);
                        tryAddJudge(far, 12, bonus);
                        tryAddJudge(far, 15, bonus);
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
     * Removes the selection from the city. It notifies GameState, zeroes the footprint, and lets
     * neighbouring type 300 buildings recompute their masks without it. It then releases the
     * building and refreshes ready flags and bonuses. The footprint is cleared before
     * loadNeighbors so the neighbours' masks no longer see it.
     */
    public final void sellBuilding() {
        GameState.onSold(selected);
        clearFootprint(selected.posX, selected.posY, selected.size);
        if(selected.buildingId == 300) {
            loadNeighbors(selected);
            refreshNeighbors();
        }
        selected.release();
        selected = null;
        updateReadyFlags();
        rebuildCollisions();
        GameState.playEffect(17, 1);
    }

    /**
     * Performs the same removal as sellBuilding, but calls GameState.onStored and plays no sound
     * effect.
     */
    public final void storeBuilding() {
        GameState.onStored(selected);
        clearFootprint(selected.posX, selected.posY, selected.size);
        if(selected.buildingId == 300) {
            loadNeighbors(selected);
            refreshNeighbors();
        }
        selected.release();
        selected = null;
        updateReadyFlags();
        rebuildCollisions();
    }

    public final void clearBusy() {
        for(int i = 0; i < GameState.maxObjects; i++) {
            if(objects[i] != null) {
                objects[i].busy = false;
            }
        }
    }

    /**
     * Finishes a mode 1 move. It restores the previous state, writes the footprint with the
     * building's own code, and may start a timer ending 5000 units after GameState.currentTime. It
     * then refreshes flags and bonuses and returns to mode 0. lastRoadX is cleared first so no
     * later updateDragState erases this footprint.
     */
    public final void confirmPlacement() {
        if(selected != null) {
            lastRoadX = -1;
            BuildingEvents.onPlaced(selected);
            selected.setState(selected.previousState);
            writeFootprint(selected.posX, selected.posY, selected.footprintCode(), selected.slotIndex, selected.size);
            if(selected.startsTimer()) {
                selected.timerActive = true;
                selected.timerEnd = GameState.currentTime + 5000L;
            }
            selected.updateCacheMode();
            GameState.playEffect(14, 1);
            selected = null;
            updateReadyFlags();
            rebuildCollisions();
            GameState.showBuildMenu(false);
            setState(0);
        }
    }

    /**
     * Puts a dragged building back at dragOriginX/Y with its previous state, rewrites its
     * footprint there, and returns to mode 0. With nothing selected, it only resets the mode.
     */
    public final void cancelPlacement() {
        if(selected == null) {
            setState(0);
        } else {
            selected.posX = dragOriginX;
            selected.posY = dragOriginY;
            selected.setState(selected.previousState);
            // Type 300 preview cells are removed before the footprint is rewritten at the origin.
            if(selected.buildingId == 300) {
                updateDragState(selected, false);
            }
            writeFootprint(selected.posX, selected.posY, selected.footprintCode(), selected.slotIndex, selected.size);
            // After rewriting, the old neighbours, the building itself and the neighbours at the
            // origin are refreshed, so every mask matches the restored grid.
            if(selected.buildingId == 300) {
                refreshNeighbors();
                updateNeighbors(selected);
                loadNeighbors(selected);
                refreshNeighbors();
            }
            selected.updateCacheMode();
            setDragPos(selected.posX, selected.posY, selected.size);
            selected = null;
            rebuildCollisions();
            setState(0);
        }
    }

    /**
     * Performs the same restoration as cancelPlacement, but leaves the mode unchanged and does
     * nothing when nothing is selected.
     */
    public final void restorePlacement() {
        if(selected != null) {
            selected.posX = dragOriginX;
            selected.posY = dragOriginY;
            selected.setState(selected.previousState);
            if(selected.buildingId == 300) {
                updateDragState(selected, false);
            }
            writeFootprint(selected.posX, selected.posY, selected.footprintCode(), selected.slotIndex, selected.size);
            if(selected.buildingId == 300) {
                refreshNeighbors();
                updateNeighbors(selected);
                loadNeighbors(selected);
                refreshNeighbors();
            }
            selected.updateCacheMode();
            setDragPos(selected.posX, selected.posY, selected.size);
            selected = null;
            rebuildCollisions();
        }
    }

    public final void clearPendingBuilding() {
        pendingBuilding = null;
    }

    /**
     * Moves every building in state3 9 to state 8 and zeroes its overtime.
     */
    public final void finishAnimations() {
        for(int i = 0; i < GameState.maxObjects; i++) {
            if(objects[i] != null && objects[i].state3 == 9) {
                objects[i].setState(8);
                objects[i].overtime = 0L;
            }
        }
    }

    public final boolean hasAnimating() {
        boolean found = false;
        for(int i = 0; i < GameState.maxObjects; i++) {
            if(objects[i] != null && objects[i].state3 == 9) {
                found = true;
                break;
            }
        }
        return found;
    }

    /**
     * Places the previewed building for good and, while stock of pendingType remains, may open the
     * next preview. Buildings with capacity 0 go to state 6 with per-group handling; others go to
     * state 2. Every path clears anchorSet first and ends with updateReadyFlags and
     * rebuildCollisions.
     */
    public final void commitSelected() {
        if(selected != null) {
            anchorSet = false;
            if(selected.capacity == 0) {
                switch(selected.group) {
                case 3:
                    selected.setState(6);
                    GameState.onBuilt(selected);
                    GameState.recordBuild(3, selected.buildingId);
                    GameState.decrementStock(selected.buildingId);
                    GameState.playEffect(14, 1);
                    // After a type 300 commit, another preview of pendingType opens while stock
                    // remains, so several can be laid in a row; otherwise the mode returns to 0.
                    if(selected.buildingId == 300) {
                        lastRoadX = -1;
                        selected = null;
                        if(GameState.hasStock(pendingType)) {
                            shopObject(pendingType, -1, -1, false);
                            break;
                        }
                        setState(0);
                        break;
                    }
                    setState(0);
                    break;
                case 5:
                    selected.setState(6);
                    GameState.onBuilt(selected);
                    GameState.recordBuild(5, selected.buildingId);
                    GameState.decrementStock(selected.buildingId);
                    // A type 500 building stays as placed. Any other group 5 building replaces the
                    // type 500 building under it, which is released.
                    if(selected.buildingId == 500) {
                        GameState.playEffect(14, 1);
                    } else {
                        selectedTarget.release();
                        selectedTarget = null;
                        selected.render();
                        selected.setState(19);
                        GameState.playEffect(14, 1);
                    }
                    // With stock left, a type 500 commit lets snapToGrid pick the next cell. Other
                    // group 5 types look for a type 500 building from this position and reopen at
                    // pendingX/Y if set, or else at the committed position after scrolling to it.
                    if(GameState.hasStock(pendingType)) {
                        if(selected.buildingId == 500) {
                            snapToGrid(selected);
                            break;
                        }
                        if(findNearestSource(selected.posX, selected.posY)) {
                            int savedPosX = selected.posX;
                            int savedPosY = selected.posY;
                            int savedSize = selected.size;
                            selected = null;
                            if(pendingX != -1 && pendingY != -1) {
                                shopObject(pendingType, pendingX, pendingY, false);
                                break;
                            }
                            scrollToCell(savedPosX, savedPosY, savedSize);
                            pendingX = savedPosX;
                            pendingY = savedPosY;
                            shopObject(pendingType, savedPosX, savedPosY, false);
                            break;
                        }
                        pendingX = -1;
                        pendingY = -1;
                        selected = null;
                        setState(0);
                        break;
                    }
                    setState(0);
                    break;
                default:
                    selected.setState(6);
                    GameState.decrementStock(selected.buildingId);
                    GameState.playEffect(14, 1);
                    selected = null;
                    setState(0);
                    break;
                }
            } else {
                // Buildings with a nonzero capacity go to state 2 and never open a follow-up
                // preview.
                selected.setState(2);
                GameState.playEffect(14, 1);
                GameState.recordBuild(selected.group, selected.buildingId);
                GameState.decrementStock(selected.buildingId);
                selected = null;
                setState(0);
            }
            updateReadyFlags();
            rebuildCollisions();
        }
    }

    /**
     * Discards the selection without placing it. It drops pendingBuilding, clears any type 300
     * preview cells, resets the bonus preview on every building, empties the selection's slot in
     * objects, releases it, and returns to mode 0.
     */
    public final void dropSelected() {
        if(pendingBuilding != null) {
            pendingBuilding = null;
        }
        if(selected != null) {
            if(selected.buildingId == 300) {
                updateDragState(selected, false);
            }
            for(int i = 0; i < GameState.maxObjects; i++) {
                if(objects[i] != null) {
                    objects[i].extraBonus = 0;
                    objects[i].inBonusRange = false;
                }
            }
            objects[selected.slotIndex] = null;
            selected.release();
            selected = null;
            setState(0);
        }
    }

    /**
     * Works like dropSelected, but keeps pendingBuilding and the bonus preview fields.
     */
    public final void removeSelected() {
        if(selected != null) {
            if(selected.buildingId == 300) {
                updateDragState(selected, false);
            }
            objects[selected.slotIndex] = null;
            selected.release();
            selected = null;
            setState(0);
        }
    }

    final boolean isModeNone() {
        return mode == 0;
    }

    final void printDebug() {
        for(int i = 0; i < GameState.maxObjects; i++) {
            CityBuilding building = sortedObjects[i];
            if(building != null) {
                int storage = building.storageIndex;
                int score = objectScores[building.storageIndex];
                short[] flags = GameState.storageFlags;
                int storageCopy = building.storageIndex;
                boolean banked = GameState.isBanked(building.storageIndex);
                int objIndex = sortedObjects[i].slotIndex;
                GLLib.log("i:" + i + " objIndex:" + objIndex + " buildingID:" + building.buildingId + " " + score + " " + building.drawOrder + " " + banked);
            }
        }
    }

    public final void showInfo() {
        if(selected != null) {
            if(canSell(selected)) {
                int limit = GameState.storeBonus + 10;
                if(storeCount < limit) {
                    MenuScreen.dialogAction = 3;
                    MenuScreen.showLocalized(2, 13347, true, true);
                } else {
                    MenuScreen.showLocalized(1, 13349, true, true);
                }
            } else {
                MenuScreen.showLocalized(1, 13348, true, true);
            }
        }
    }

    public final void showInfoDialog() {
        if(selected != null) {
            if(readAttributeById(selected.buildingId, GameState.eraOffset + 6) == 0) {
                String[] params = new String[2];
                params[0] = MenuScreen.getNameById(selected.buildingId);
                if(5 == selected.buildingId / 100 && selected.buildingId != 500) {
                    params[0] = MenuScreen.getNameById(500) + " + " + params[0];
                }
                params[1] = GLLib.formatNumber(refundAmount(selected), GameState.numberSeparator);
                MenuScreen.dialogAction = 4;
                MenuScreen.showAlert(2, GLLib.formatParams(GameState.getString(13342), params), true, true);
            } else {
                MenuScreen.showLocalized(1, 13343, true, true);
            }
        }
    }

    public final void clearSelectActive() {
        selectActive = false;
    }

    public final void clearAnchor() {
        anchorSet = false;
    }

    final void updateCellStates() {
        int i = 0;
        for(int j = 0; j < GameState.maxObjects; j++) {
            if(objects[j] != null) {
                int idx = gridIndex(objects[j].posX, objects[j].posY);
                if(idx >= 0) {
                    if(8 == cellType(idx)) {
                        objects[j].disabled = true;
                    } else {
                        objects[j].disabled = false;
                        if(objects[j].state3 == 2) {
                            writeFootprint(objects[j].posX, objects[j].posY, 4, objects[j].slotIndex, objects[j].size);
                        } else if(objects[j].group == 5) {
                            if(objects[j].buildingId == 500) {
                                writeFootprint(objects[j].posX, objects[j].posY, 2, objects[j].slotIndex, objects[j].size);
                            } else {
                                writeFootprint(objects[j].posX, objects[j].posY, 6, objects[j].slotIndex, objects[j].size);
                            }
                        } else {
                            switch(objects[j].buildingId) {
                            case 300:
                                writeFootprint(objects[j].posX, objects[j].posY, 1, objects[j].slotIndex, objects[j].size);
                                break;
                            default:
                                writeFootprint(objects[j].posX, objects[j].posY, 3, objects[j].slotIndex, objects[j].size);
                                break;
                            }
                        }
                    }
                }
            }
        }
        for(; i < GameState.maxObjects; i++) {
            if(objects[i] != null && objects[i].buildingId == 300) {
                updateNeighbors(objects[i]);
            }
        }
    }

    final void printObjectCount() {
        int count = 0;
        for(int i = 0; i < GameState.maxObjects; i++) {
            if(objects[i] != null) {
                count++;
            }
        }
        GLLib.log(" dbgPrintObjCnt :" + count);
        GLLib.log(" cityLevel:" + cityLevel);
    }

    final int countObjects() {
        int count = 0;
        for(int i = 0; i < GameState.maxObjects; i++) {
            if(objects[i] != null) {
                count++;
            }
        }
        return count;
    }

    public final void hoverAt(int id, int x, int y, int selectType) {
        selectMode = selectType;
        selectActive = true;
        selectX = toScreenX(x, y);
        selectY = toScreenY(x, y);
        selectId = id;
        if(2 == selectType) {
            if(id >= 0) {
                anchorSize = readAttribute(id / 100 * 50 + id % 100, 24);
            }
            GameState.setAnchorFocus((anchorSize * 44 >> 1) + x, y - (anchorSize * 22 >> 1) - 22);
        }
    }

    public final void addObject(CityBuilding building) {
        int i = 0;
        while(true) {
            if(i >= GameState.maxObjects) {
                i = -1;
                break;
            }
            if(objects[i] == null) {
                break;
            }
            i++;
        }
        if(i != -1) {
            objects[i] = building;
            building.slotIndex = i;
        }
    }

    public final boolean insertSorted(CityBuilding building) {
        int i = GameState.maxObjects - 1;
        int slot = 0;
        for(; i >= 0; i--) {
            if(sortedObjects[i] != null) {
                slot = i + 1;
                break;
            }
        }
        sortedObjects[slot] = building;
        building.updateDepth();
        return true;
    }

    public final void removeSorted(CityBuilding building) {
        for(int i = building.drawOrder; i < GameState.maxObjects - 2; i++) {
            sortedObjects[i] = sortedObjects[i + 1];
        }
    }

    public final void pushStore(CityBuilding building) {
        int index = storeCount;
        if(building.group == 5) {
            storeIds[index] = 500;
        } else {
            storeIds[index] = (short) building.buildingId;
            storeFlags[index] = (byte) (building.isPurchasing ? 1 : 0);
        }
        storeCount++;
    }

    final void setState(int newMode) {
        int oldMode = mode;
        mode = newMode;
        GameState.clearMenu();
        switch(mode) {
        case 0:
            selected = null;
            break;
        default:
            break;
        }
    }

    public final void update() {
        if(GameState.accelMode && selected != null) {
            GameState.setAccelFocus(GameState.toScreen(selected.posX + (selected.size - 2) * 44) - GameState.cameraX, GameState.toScreen(selected.posY - 11) - GameState.cameraY);
        }
        if(selected != null) {
            CityBuilding current = selected;
        }
        int currentMode = mode;
        switch(mode) {
        case 1:
            if(selected != null) {
                centerOnBuilding(selected);
                CityBuilding target = selected;
                int posX = target.posX;
                int posY = target.posY;
                int width = target.size * 44;
                int height = target.size * 22;
                int screenX = GameState.toScreen(posX);
                int screenY = GameState.toScreen(posY);
                int screenW = GameState.toScreen(width);
                int screenH = GameState.toScreen(height);
                int focusX = screenX - GameState.cameraX + screenW / 2;
                int focusY = screenY - GameState.cameraY;
                GameState.setMoveFocus(focusX, screenH / 2 + focusY);
            }
            if(selected != null && touchingSelected) {
                updateScroll();
            }
            break;
        case 2:
            if(selected != null) {
                centerOnBuilding(selected);
            }
            if(selected != null && touchingSelected) {
                updateScroll();
            }
            break;
        case 5:
            if(selected != null) {
                centerOnBuilding(selected);
            }
            if(selected != null && touchingSelected) {
                updateScroll();
            }
            break;
        default:
            break;
        }
        if(scrollX != 0) {
            scrollX /= 2;
        }
        if(scrollY != 0) {
            scrollY /= 2;
        }
        GameState.scrollBy(scrollX, scrollY);
        waveTimer++;
        int modeAfter = mode;
        for(int i = 0; i < GameState.maxObjects; i++) {
            if(objects[i] != null) {
                objects[i].tick();
            }
        }
    }

    public final void anchorAt(int x, int y, int type) {
        anchorSet = true;
        anchorX = toScreenX(x, y);
        anchorY = toScreenY(x, y);
        if(type >= 0) {
            anchorSize = readAttribute(type / 100 * 50 + type % 100, 24);
        }
        GameState.setAnchorFocus((anchorSize * 44 >> 1) + x, y);
    }

    public final int cellTypeAt(int direction, int x, int y) {
        int type = -1;
        int idx = gridIndex(x, y);
        if(idx >= 0) {
            switch(direction) {
            case 0:
                type = cellType(neighborIndex(idx, 16));
                break;
            case 1:
                type = cellType(neighborIndex(idx, 2));
                break;
            case 2:
                type = cellType(neighborIndex(idx, 3));
                break;
            case 3:
                type = cellType(neighborIndex(idx, 0));
                break;
            case 4:
                type = cellType(neighborIndex(idx, 1));
                break;
            default:
                break;
            }
        }
        return type;
    }
}
