/*
 * Keeps the isometric city map: a 66 by 66 grid of packed cells, the buildings that occupy it, and
 * the touch handling that picks, drags, snaps, tests and places them. Pointer handlers turn screen
 * points into world points and tiles, snap the selected building with setRotatedOffset, and set
 * the shared placementBlocked flag from a footprint test, a road-shape test or a store snap.
 * Confirming or buying writes the footprint into the grid with markBuildingCells, then recomputes
 * road links and decoration bonuses, which read the grid back. The state field picks how touches
 * behave, and paint and update follow it. Buildings, stored buildings and the extension unlock
 * grid are saved as byte records, and the building table must be loaded before any attribute
 * lookup.
 */
package com.solsatra.android.ANMP.GloftLBCR.S480x320;

import javax.microedition.lcdui.Graphics;

// Grid cells pack the building slot in the high 16 bits, the footprint part in bits 8-15
// and the cell type in the low byte (8 marks terrain that cannot be built on).
public final class CityMap
{
    /**
     * Counts update() calls; drawPlacementGlow divides it by 5 to step the pulse of the placement
     * outline, so the outline changes size every fifth frame.
     */
    private static int animTick;
    /**
     * Result of the latest footprint, road or store test, shared by every map because it is
     * static. paint draws the outline in the bad colour while it is set, and the release handlers
     * cancel instead of confirm.
     */
    public static boolean placementBlocked;
    /**
     * Building table rows, indexed by category*50 + sub-id, each value stored encoded by
     * loadBuildingTable and read back through GameState.decodeValue.
     */
    public static int[][] buildingData;
    static AnimationSet selectionImage;
    static SoundLayer cursorImage;
    private static AnimationSet markerImage;
    static AnimationSet overlayImage;
    public static BinaryDataTable buildingInfo;
    public static byte[] slotFlags = new byte[16];
    /**
     * Saved-building byte streams for worlds other than 10000, indexed by world id; loadBuildings
     * and saveBuildings use them in place of records for those worlds.
     */
    public static byte[][] savedBuildings = new byte[16][];
    /**
     * Position an extension preview had before snapToNearbyStore moved it onto a store.
     * purchaseSelected reuses it for the next preview; -1 means unset.
     */
    private static int restoreX = -1;
    private static int restoreY = -1;
    /**
     * storeCapacity sizes storeIds and storeFlags; storeCount is how many leading entries hold
     * stored buildings.
     */
    private static int storeCapacity = 50;
    private static int storeCount = 0;
    private static int[] storeIds = new int[storeCapacity];
    static byte[] storeFlags = new byte[storeCapacity];
    static int frameCounter = 0;
    /**
     * Colour modes for drawPlacementGlow: flagNone (0) normal, colorBad for a blocked footprint,
     * colorWarn for the move target outline.
     */
    private static int flagNone = 0;
    private static int colorBad = 1;
    private static int colorWarn = 2;
    /**
     * Side bits for drawSelectionBox: sideLeft draws the two upper edges of the diamond, sideRight
     * the two lower ones, and borderFlags draws both.
     */
    private static int sideLeft = 1;
    private static int sideRight = 2;
    private static int borderFlags = sideLeft | sideRight;
    /**
     * Two-tap confirmation in state 1: the first tap on the pressed tile clears it, and the next
     * tap confirms or cancels the move and sets it again. A drag also clears it, so the next tap
     * after a drag confirms at once.
     */
    public static boolean canTap = true;
    /**
     * Multiplied by building size into depthFactor, so that drawSelectionBox's depth*28/2 equals
     * size*28, half of the footprint width.
     */
    private static int glowScale = 2;
    /**
     * Unlock grid of map extensions, one byte per cell, where 1 means unlocked; saved and loaded
     * as 16 bytes in row order under "extensionsave" plus the slot number.
     */
    static byte[][] extensionGrid = new byte[4][4];
    static boolean isLoading = false;
    static boolean isSaving = false;
    private static boolean extensionPending = false;
    /**
     * Houses that already got the current decoration's bonus; updateBonuses fills it with -1
     * before each decoration, so each house gains a given decoration's bonus at most once.
     */
    private static int maxSlots = 16;
    private static int[] reservedSlots = new int[16];
    /**
     * Result of findNearestStore: position and slot of the closest store found.
     */
    private int nearestX;
    private int nearestY;
    private int nearestIndex;
    /**
     * Time of the last touch sample; recordTouchPoint keeps at most one sample per 50 ms.
     */
    private long lastTouchTime;
    /**
     * Building id passed to the last setHighlight or beginPlacingBuilding; purchaseSelected and
     * centerViewOnBuilding use it to open the next preview of the same kind.
     */
    private int pendingType;
    /**
     * highlightMode 1 targets a building id and 2 a grid cell; canDropAt limits touches to that
     * target while highlightActive is set.
     */
    private int highlightMode;
    private int highlightCellX;
    private int highlightCellY;
    /**
     * Tile corner the selected building must reach while isMoveMode is set; moveScale is that
     * building's size in tiles, read from column 24 of the building table.
     */
    private int moveTargetX;
    private int moveTargetY;
    private int moveScale;
    /**
     * Extra byte kept in saves of worlds other than 10000, written and read right after the
     * header.
     */
    int saveExtra;
    /**
     * Spiral search state: searchOrigin is the start cell of the current search and pathCurrent
     * the last cell it returned. Both are reset to -1 when the dragged building changes tile.
     */
    int searchOrigin;
    private int pathCurrent;
    /**
     * Set once the pointer has spanned 15 pixels on either axis since the press; a dragged gesture
     * scrolls or moves instead of counting as a tap.
     */
    private boolean hasDragged;
    /**
     * Anchor where the road being placed was last marked on the grid, -1 when none;
     * tryPlaceBuilding clears that footprint before it tests a new position.
     */
    private int lastRoadX;
    private int lastRoadY;
    /**
     * Bounding box of every pointer position since the press, used to detect a drag.
     */
    private int touchMinX;
    private int touchMaxX;
    private int touchMinY;
    private int touchMaxY;
    /**
     * Position and depthFactor that drawCursor passes to drawPlacementGlow for the outline under
     * the selected building.
     */
    private int tileScreenX;
    private int tileScreenY;
    /**
     * Tile corner under the press; a release on the same tile counts as a tap on it.
     */
    private int hoverCellX;
    private int hoverCellY;
    /**
     * Tile under the pointer now and at the previous event, so drags in states 2 and 5 resnap only
     * when the tile changes.
     */
    private int prevCellX;
    private int prevCellY;
    private int cellX;
    private int cellY;
    /**
     * Edge auto-scroll state: the direction codes from updateScroll, the time of the last speed
     * step, the accumulated speed, and the offsets that update() halves and applies;
     * setScrollOffset also sets the offsets for flings.
     */
    private int scrollDirX;
    private int scrollDirY;
    /**
     * Interaction mode: 0 idle, 1 moving an existing building, 2 and 5 placing a new one, 3 and 4
     * picking a building to sell or to store.
     */
    int state;
    /**
     * Position of the moved building when it was picked up; cancel and revert put it back there,
     * and saveBuildings writes it for a building still being moved.
     */
    private int savedX;
    private int savedY;
    /**
     * True when the press landed on the selected building, so drags move it instead of scrolling
     * the view.
     */
    private boolean isDraggingBuilding;
    private int depthFactor;
    /**
     * Output of setRotatedOffset: the draw position of a building snapped to a tile.
     */
    private int snapX;
    private int snapY;
    private long scrollTimeX;
    private long scrollTimeY;
    private int scrollAccumX;
    private int scrollAccumY;
    private int scrollOffsetX;
    private int scrollOffsetY;
    /**
     * copiedBuilding, when set, makes the next extension preview sit on it and be bought at once;
     * targetBuilding is the store that an extension purchase destroys and replaces.
     */
    CityBuilding copiedBuilding;
    public CityBuilding selectedBuilding;
    private CityBuilding targetBuilding;
    /**
     * Buildings by slot; each building's slotIndex equals its index here, and the high 16 bits of
     * its grid cells point back to it.
     */
    CityBuilding[] buildings = new CityBuilding[GameState.maxBuildings];
    /**
     * The same buildings in draw order, sorted by sortPriority of their cacheKey.
     */
    CityBuilding[] sortedBuildings = new CityBuilding[GameState.maxBuildings];
    public int[] sortPriority = new int[346];
    /**
     * Set once an extension preview has been moved onto a store, so later previews keep the
     * position they were given.
     */
    public boolean placedFromStore = false;
    /**
     * One-entry touch sample buffers, -1 when empty; getTouchX and getTouchY read them for flings.
     */
    private int[] touchXs = new int[1];
    private int[] touchYs = new int[1];
    boolean highlightActive = false;
    int highlightId = -1;
    private boolean isMoveMode = false;
    public boolean touchHitsBuilding = false;
    /**
     * For the four sides of a road (slot pairs 0-1, 2-3, 4-5, 6-7), whether both neighbour cells
     * on that side hold roads; filled by computeNeighbourMask.
     */
    private boolean[] quadrantFull = new boolean[4];
    /**
     * Roads around the anchor of the road being placed, in the 20 positions loadNeighbours
     * defines; neighbourIndices holds each one's footprint part from bits 8-15 of its cell.
     */
    private CityBuilding[] neighbours = new CityBuilding[20];
    private int[] neighbourIndices = new int[20];
    /**
     * World id; 10000 selects the map with terrain, a different isometric origin and record-based
     * saves.
     */
    private int worldId;
    private int mapCols;
    private int mapRows;
    /**
     * Screen position of the reference corner of tile (0,0), used by every tile and screen
     * conversion here.
     */
    private int isoOriginX;
    private int isoOriginY;
    /**
     * 66 by 66 packed cells indexed [row][col]; a flat index is row*66 + col, from 0 to 4355.
     */
    private int[][] cellGrid;

    /**
     * Builds an empty grid for world n; when b is set it first loads and applies the current
     * slot's extension grid. The static images load only for the first map created and are then
     * shared. isoOriginX centres the diamond over the layer width: with 66 columns it is 66*56/2 =
     * 1848.
     */
    public CityMap(final int n, final boolean b) {
        this.worldId = n;
        this.mapCols = SoundLayer.getTileWidth(0);
        this.mapRows = SoundLayer.getTileHeight(0);
        if (n == 10000) {
            this.isoOriginX = this.mapCols * 56 / 2;
            this.isoOriginY = 140;
        }
        else {
            this.isoOriginX = this.mapCols * 56 / 2;
            this.isoOriginY = -28;
        }
        this.cellGrid = new int[66][66];
        if (b) {
            loadExtensionGrid(GameState.currentSlot);
            GameState.applyExtensionGrid();
        }
        if (this.worldId == 10000) {
            final int terrainWidth = GameState.terrainWidth;
            final int terrainHeight = GameState.terrainHeight;
            // Only world 10000 applies the terrain mask, which marks unbuildable cells with type 8
            // before any building is placed.
            this.applyTerrainMask(terrainWidth, GameState.terrainMask);
        }
        this.clearInterest();
        if (CityMap.selectionImage == null) {
            CityMap.selectionImage = GameState.loadAnimation(340);
        }
        if (CityMap.cursorImage == null) {
            CityMap.cursorImage = GameState.loadLayer(197);
        }
        if (CityMap.markerImage == null) {
            CityMap.markerImage = GameState.loadAnimation(244);
        }
        if (CityMap.overlayImage == null) {
            CityMap.overlayImage = GameState.loadAnimation(212);
        }
        // setState(0) also clears selectedBuilding and the shared touch state.
        this.setState(0);
    }

    /**
     * Scales the building's position and footprint by zoomPercent and anchors the marker at the
     * footprint centre on screen. Example: x 200, size 2, zoom 50 gives 100 + (112*0.5)/2 = 128,
     * minus cameraX.
     */
    private static void anchorPlacementMarker(final CityBuilding cityBuilding){
        int aInt = cityBuilding.x;
        int aInt1 = cityBuilding.y;
        int aInt2 = cityBuilding.size * 56;
        int aInt3 = cityBuilding.size * 28;
        float n=GameState.zoomPercent/100.0f;
        aInt = (int) (aInt*n);
        aInt1 = (int) (aInt1*n);
        aInt2 = (int) (aInt2*n);
        aInt3 = (int) (aInt3*n);
        GameState.setPlacementAnchor(aInt - GameState.cameraX + aInt2 / 2, aInt1 - GameState.cameraY + aInt3 / 2);
    }

    // Adds the bonus once to the house at the given neighbour cell.
    private boolean reserveSlot(int n, int n2, int n3){
        boolean b = false;
        // getAdjacentIndex gives -1 off the grid, and getGridBuildingIndex then gives -1, so cells
        // past the edge award nothing.
        int gridBuildingIndex = this.getGridBuildingIndex(getAdjacentIndex(n, n2));
        if (gridBuildingIndex == -1) {
            return b;
        }
        CityBuilding cityBuilding = this.buildings[gridBuildingIndex];
        // Only categories 0 and 1 take decoration bonuses.
        if (cityBuilding.category != 0 && cityBuilding.category != 1) {
            return b;
        }
        for (int i = 0; i < CityMap.maxSlots; ++i) {
            if (CityMap.reservedSlots[i] == cityBuilding.slotIndex) {
                return b;
            }
        }
        // If all 16 entries are taken, this house gets no bonus and false is returned.
        for (int j = 0; j < CityMap.maxSlots; ++j) {
            if (CityMap.reservedSlots[j] == -1) {
                CityMap.reservedSlots[j] = cityBuilding.slotIndex;
                cityBuilding.basePercent += n3;
                return true;
            }
        }
        return b;
    }

    /**
     * Snaps the point to the corner of the tile under it, then shifts left by (size-1)*28, and up
     * by 14 for sizes 2 and 4, so a larger sprite lines up with its footprint. Example: size 3
     * with corner (500, 300) gives snap (444, 300). Sizes outside 1 to 4 return false and leave
     * snapX and snapY as they were.
     */
    private boolean setRotatedOffset(final int x, final int y, final int angle) {
        final int offsetX = this.isoToScreenXInline(x, y);
        final int offsetY = this.isoToScreenYInline(x, y);
        int angle2 = 0;
        switch (angle) {
            case 1: {
                break;
            }
            case 2: {
                angle2 = 2;
                break;
            }
            case 3: {
                angle2 = 4;
                break;
            }
            case 4: {
                angle2 = 8;
                break;
            }
            default: {
                return angle2 != 0;
            }
        }
        this.snapX = offsetX;
        this.snapY = offsetY;
        switch (angle2) {
            case 2: {
                this.snapX -= 28;
                this.snapY -= 14;
                break;
            }
            case 4: {
                this.snapX -= 56;
                break;
            }
            case 8: {
                this.snapX -= 84;
                this.snapY -= 14;
                break;
            }
            default: {
                this.snapX = offsetX;
                this.snapY = offsetY;
                break;
            }
        }
        return true;
    }

    /**
     * Scrolls so that a building of the given size sits inside a margin of (size+1) tiles from the
     * screen edges. Example: size 2 gives margins 168 and 84; a building 20 px from the left
     * scrolls by 20 - 168 = -148. The y test compares with 28 but corrects by the full vertical
     * margin.
     */
    private static void scrollViewTo(final int x, final int y, final int size) {
        int n7 = 0;
        final int n3 = (size + 1) * 56;
        final int n4 = (size + 1) * 28;
        final int n5 = GameConfig.screenWidth - n3;
        final int n8 = GameConfig.screenHeight - n4;
        final int dx = GameState.toScreen(x) - GameState.cameraX;
        final int dx2 = GameState.toScreen(y) - GameState.cameraY;
        int n6;
        if (dx < 56) {
            n6 = dx - n3;
        }
        else if (dx > n5) {
            n6 = dx - n5;
        }
        else {
            n6 = 0;
        }
        if (dx2 < 28) {
            n7 = dx2 - n4;
        }
        else if (dx2 > n8) {
            n7 = dx2 - n8;
        }
        GameState.scrollBy(n6, n7);
    }

    /**
     * Returns the building under the world point, or null; with GameState.pickingActive it also
     * records what was hit in pickedWidget and pickedIndex.
     */
    private CityBuilding findBuildingAt(final int screenX, final int screenY, final int blockType) {
        // Walks scene widgets from last to first so the one drawn on top wins; only widgets whose
        // flags are 0 are treated as buildings.
        for (int i = GameState.widgetCount - 1; i >= 0; --i) {
            if (GameState.widgets[i] != null && ((Widget)GameState.widgets[i]).flags == 0) {
                final CityBuilding cityBuilding = (CityBuilding)GameState.widgets[i];
                // blockType 1 skips buildings in state 2; blockType 2 tests all of them.
                if (blockType != 1 || cityBuilding.state5 != 2) {
                    if (cityBuilding.spriteHitEnabled && cityBuilding.hitTestSprite(screenX, screenY)) {
                        if (GameState.pickingActive) {
                            GameState.pickedWidget = true;
                            GameState.pickedIndex = i;
                        }
                        return cityBuilding;
                    }
                    if (cityBuilding.hitRegionActive && cityBuilding.hitTestOverlay(screenX, screenY)) {
                        if (GameState.pickingActive) {
                            GameState.pickedWidget = true;
                            GameState.pickedIndex = i;
                        }
                        return cityBuilding;
                    }
                    // Sprite, overlay, frame and grid hit tests run in that order, and the first
                    // that passes decides.
                    if (cityBuilding.hitTestFrame(screenX, screenY) || cityBuilding.hitTestGrid(screenX, screenY)) {
                        if (GameState.pickingActive) {
                            GameState.pickedWidget = true;
                            GameState.pickedIndex = i;
                        }
                        return cityBuilding;
                    }
                }
            }
        }
        int n;
        // Roads (id 300) are found only by their grid area through the building array, so for them
        // pickedIndex holds a building slot and pickedWidget is false.
        for (n = 0; n < GameState.maxBuildings; ++n) {
            if (this.buildings[n] != null && this.buildings[n].buildingId == 300 && this.buildings[n].hitTestGrid(screenX, screenY)) {
                if (GameState.pickingActive) {
                    GameState.pickedWidget = false;
                    GameState.pickedIndex = n;
                }
                return this.buildings[n];
            }
        }
        // No hit ends picking and clears the picked index.
        GameState.pickingActive = false;
        GameState.pickedIndex = -1;
        return null;
    }

    /**
     * Builds a road's shape flags from its neighbour slots. Bits 0-11 mark slots 0-11 that hold a
     * road; 0x40000 to 0x200000 mark a side with only one of its two cells; higher bits mark
     * combinations of full sides. 0x80000000 is the sign bit, so a single full side gives a
     * negative value. Example: only slots 0 and 1 set: 0x1 | 0x2 | 0x10000 | 0x80000000.
     */
    private int computeNeighbourMask(final CityBuilding[] array) {
        for (int i = 0; i < 4; ++i) {
            this.quadrantFull[i] = false;
        }
        int decorFlags;
        // decorFlags starts at 0 here on both branches, so earlier bits never carry over between
        // calls.
        if (array[0] != null && array[1] != null) {
            decorFlags = 0;
            this.quadrantFull[0] = true;
        }
        else {
            decorFlags = 0;
            if (array[0] != null || array[1] != null) {
                decorFlags = 262144;
            }
        }
        if (array[2] != null && array[3] != null) {
            this.quadrantFull[1] = true;
        }
        else if (array[2] != null || array[3] != null) {
            decorFlags |= 0x80000;
        }
        if (array[4] != null && array[5] != null) {
            this.quadrantFull[2] = true;
        }
        else if (array[4] != null || array[5] != null) {
            decorFlags |= 0x100000;
        }
        if (array[6] != null && array[7] != null) {
            this.quadrantFull[3] = true;
        }
        else if (array[6] != null || array[7] != null) {
            decorFlags |= 0x200000;
        }
        // Combinations are tested in this order and only the first match adds its bits.
        if (this.quadrantFull[0] && this.quadrantFull[1] && !this.quadrantFull[2] && !this.quadrantFull[3]) {
            decorFlags |= 0x10000;
        }
        else if (!this.quadrantFull[0] && !this.quadrantFull[1] && this.quadrantFull[2] && this.quadrantFull[3]) {
            decorFlags |= 0x20000;
        }
        else if (this.quadrantFull[0] && !this.quadrantFull[1] && this.quadrantFull[2] && !this.quadrantFull[3]) {
            decorFlags |= 0x400000;
        }
        else if (this.quadrantFull[0] && !this.quadrantFull[1] && !this.quadrantFull[2] && this.quadrantFull[3]) {
            decorFlags |= 0x2000000;
        }
        else if (!this.quadrantFull[0] && this.quadrantFull[1] && this.quadrantFull[2] && !this.quadrantFull[3]) {
            decorFlags |= 0x1000000;
        }
        else if (!this.quadrantFull[0] && this.quadrantFull[1] && !this.quadrantFull[2] && this.quadrantFull[3]) {
            decorFlags |= 0x800000;
        }
        else if (this.quadrantFull[0] && this.quadrantFull[1] && this.quadrantFull[2] && this.quadrantFull[3]) {
            decorFlags = decorFlags | 0x4000000 | 0x40000 | 0x80000 | 0x100000 | 0x200000;
        }
        else if (this.quadrantFull[0] && !this.quadrantFull[1] && this.quadrantFull[2] && this.quadrantFull[3]) {
            decorFlags = decorFlags | 0x40000 | 0x20000 | 0x8000000;
        }
        else if (!this.quadrantFull[0] && this.quadrantFull[1] && this.quadrantFull[2] && this.quadrantFull[3]) {
            decorFlags = decorFlags | 0x80000 | 0x20000 | 0x10000000;
        }
        else if (this.quadrantFull[0] && this.quadrantFull[1] && !this.quadrantFull[2] && this.quadrantFull[3]) {
            decorFlags = decorFlags | 0x200000 | 0x10000 | 0x40000000;
        }
        else if (this.quadrantFull[0] && this.quadrantFull[1] && this.quadrantFull[2] && !this.quadrantFull[3]) {
            decorFlags = decorFlags | 0x100000 | 0x10000 | 0x20000000;
        }
        else if (this.quadrantFull[0] && !this.quadrantFull[1] && !this.quadrantFull[2] && !this.quadrantFull[3]) {
            decorFlags = decorFlags | 0x80000000 | 0x10000;
        }
        else if (!this.quadrantFull[0] && this.quadrantFull[1] && !this.quadrantFull[2] && !this.quadrantFull[3]) {
            decorFlags = decorFlags | 0x80000000 | 0x10000;
        }
        else if (!this.quadrantFull[0] && !this.quadrantFull[1] && this.quadrantFull[2] && !this.quadrantFull[3]) {
            decorFlags = decorFlags | 0x80000000 | 0x20000;
        }
        else if (!this.quadrantFull[0] && !this.quadrantFull[1] && !this.quadrantFull[2] && this.quadrantFull[3]) {
            decorFlags = decorFlags | 0x80000000 | 0x20000;
        }
        if (array[4] != null) {
            decorFlags |= 0x10;
        }
        if (array[5] != null) {
            decorFlags |= 0x20;
        }
        if (array[6] != null) {
            decorFlags |= 0x40;
        }
        if (array[7] != null) {
            decorFlags |= 0x80;
        }
        if (array[0] != null) {
            decorFlags |= 0x1;
        }
        if (array[1] != null) {
            decorFlags |= 0x2;
        }
        if (array[2] != null) {
            decorFlags |= 0x4;
        }
        if (array[3] != null) {
            decorFlags |= 0x8;
        }
        if (array[8] != null) {
            decorFlags |= 0x100;
        }
        if (array[9] != null) {
            decorFlags |= 0x200;
        }
        if (array[10] != null) {
            decorFlags |= 0x400;
        }
        if (array[11] != null) {
            decorFlags |= 0x800;
        }
        return decorFlags;
    }

    // Turns the marker value 5 on the diamond border into edge codes 1-4 and clears the rest.
    public static void outlineDiamond(final int n, final int n2, final int n3, final byte[] array) {
        // Rows alternate 8 and 9 cells and each row walks diagonally (+1 row, +1 column), so 17
        // rows cover a diamond anchored at column n, row n2 in an array of row stride n3. Example:
        // row i = 3 starts at row n2 + 1, column n - 2.
        for (int i = 0; i < 17; ++i) {
            int rowLength;
            if (i % 2 == 0) {
                rowLength = 8;
            }
            else {
                rowLength = 9;
            }
            int row = i / 2 + n2;
            int col = n - (i + 1) / 2;
            for (int j = 0; j < rowLength; ++j) {
                final int index = row * n3 + col;
                // The first row becomes 1, the last row 4, the first cell of odd rows 2 and their
                // last cell 3. A cell that already holds its code keeps it, and every other cell
                // in the diamond is zeroed.
                if (i == 0) {
                    if (array[index] == 5) {
                        array[index] = 1;
                    }
                    else if (array[index] != 1) {
                        array[index] = 0;
                    }
                }
                else if (i == 16) {
                    if (array[index] == 5) {
                        array[index] = 4;
                    }
                    else if (array[index] != 4) {
                        array[index] = 0;
                    }
                }
                else if (j == 0 && i % 2 == 1) {
                    if (array[index] == 5) {
                        array[index] = 2;
                    }
                    else if (array[index] != 2) {
                        array[index] = 0;
                    }
                }
                else if (j == rowLength - 1 && i % 2 == 1) {
                    if (array[index] == 5) {
                        array[index] = 3;
                    }
                    else if (array[index] != 3) {
                        array[index] = 0;
                    }
                }
                else {
                    array[index] = 0;
                }
                ++col;
                ++row;
            }
        }
    }

    /**
     * Draws one diamond outline whose left corner is at world (n, n2), scaled by zoom. n4 is
     * depthFactor (2 × size) and n5 inflates it. Example: size 2, n5 = 1, zoom 100: half width 56
     * + 2 = 58, half height 28 + 1 = 29, left corner moved 2 px left.
     */
    private static void drawSelectionBox(final Graphics graphics, final int n, final int n2, final int n3, final int n4, final int n5, final int n6) {
        GLLib.setColor(n3);
        float n7=GameState.zoomPercent/100.0f;
        int n8 = (int) ((n - (n5 << 1)) * n7 - GameState.cameraX);
        int n9 = (int) (n2 * n7 - GameState.cameraY);
        int n10 = (int) (((n4 * 28 >> 1) + (n5 << 1)) * n7);
        int n11 = (int) (((n4 * 14 >> 1) + n5) * n7);
        if ((CityMap.sideLeft & n6) != 0x0) {
            GLLib.drawLine(graphics, (float) (n8 - 1), (float) n9, (float) (n8 + n10), (float) (n9 - n11));
            GLLib.drawLine(graphics, (float) (n8 + n10), (float) (n9 - n11), (float) ((n10 << 1) + n8), (float) n9);
        }
        if ((CityMap.sideRight & n6) != 0x0) {
            GLLib.drawLine(graphics, (float) (n8 - 1), (float) n9, (float) (n8 + n10), (float) (n9 + n11));
            GLLib.drawLine(graphics, (float) (n8 + n10), (float) (n11 + n9), (float) (n8 + (n10 << 1)), (float) n9);
        }
    }

    /**
     * Finds the first cell holding the top-edge code 1 from outlineDiamond and turns it into a
     * column and a row minus 16. It then fills a 4 by 4 grid of points 8 cells apart, with rows
     * row + 8(j+k) and columns col + 8(k-j). Example: n = 100, first 1 at index 2040: column 40,
     * row 4, so rows[1][2] = 28 and cols[1][2] = 48. With no 1 it starts from (0, 0).
     */
    public static void findDiamondCorners(final int[][] cols, final int[][] rows, final int n, final byte[] array) {
        int i = 0;
        int col;
        int row;
        while (true) {
            if (i >= array.length) {
                row = 0;
                col = 0;
                break;
            }
            if (array[i] == 1) {
                col = i % n;
                row = i / n - 16;
                break;
            }
            ++i;
        }
        for (int j = 0; j < 4; ++j) {
            final int baseRow = row + (j << 3);
            final int baseCol = col - (j << 3);
            for (int k = 0; k < 4; ++k) {
                rows[j][k] = (k << 3) + baseRow;
                cols[j][k] = (k << 3) + baseCol;
            }
        }
    }

    /**
     * False for null; otherwise true when any of the four hit tests of the building passes.
     */
    private static boolean isTouchingBuilding(final int n, final int n2, final CityBuilding cityBuilding) {
        return cityBuilding != null && (cityBuilding.hitTestOverlay(n, n2) || cityBuilding.hitTestSprite(n, n2) || cityBuilding.hitTestFrame(n, n2) || cityBuilding.hitTestGrid(n, n2));
    }

    /**
     * True when the second footprint meets the first one grown by one tile on every side, compared
     * as tile rectangles. Example: decoration size 1 at tile (10,10) reaches x 9..11 and y 8..10;
     * a size-2 house at (12,12) starts at x 12 and does not meet it.
     */
    private boolean isOverlapping(final CityBuilding cityBuilding, final CityBuilding cityBuilding2) {
        final int tileX = this.screenToTileX(cityBuilding.x, cityBuilding.y);
        final int tileY = this.screenToTileY(cityBuilding.x, cityBuilding.y);
        final int size = cityBuilding.size;
        final int tileX2 = this.screenToTileX(cityBuilding2.x, cityBuilding2.y);
        final int tileY2 = this.screenToTileY(cityBuilding2.x, cityBuilding2.y);
        final int size2 = cityBuilding2.size;
        final int top2 = tileY2 - size2;
        final int left = tileX - 1;
        final int top = tileY - size - 1;
        final int span = size + 2;
        return top2 < span + top && size2 + top2 > top && tileX2 < left + span && tileX2 + size2 > left;
    }

    /**
     * Tests and, when allowed, writes a road at cityBuilding's current position. It lifts the road
     * from its last marked cells, checks the footprint and the road-shape rules, and on success
     * marks the cells as type 1 and refreshes the neighbouring roads' shapes.
     */
    private void tryPlaceBuilding(final CityBuilding cityBuilding, final boolean b) {
        // Lifting the old marks first keeps the road from blocking itself; refreshNeighbours then
        // redraws the old neighbours without it.
        if (this.lastRoadX != -1) {
            this.clearBuildingCells(this.lastRoadX, this.lastRoadY, cityBuilding.size);
        }
        this.refreshNeighbours();
        // b false only lifts the road; cancel, revert and discard use this.
        if (!b) {
            return;
        }
        this.loadNeighbours(cityBuilding);
        boolean b3 = false;
        // The footprint test takes position and size from selectedBuilding, with the same cell
        // pattern as isCellBlocked.
        if (b) {
            final CityBuilding selectedBuilding = this.selectedBuilding;
            final CityBuilding[] neighbours = this.neighbours;
            final int x = selectedBuilding.x;
            final int y = selectedBuilding.y;
            final int size = selectedBuilding.size;
            final int worldToCellIndex = this.worldToCellIndex(x, y);
            // An anchor off the grid counts as blocked.
            if (worldToCellIndex < 0) {
                b3 = true;
            }
            else if (worldToCellIndex >= 0 && worldToCellIndex < 4356) {
                boolean b4 = false;
                switch (size) {
                    default: {
                        b4 = false;
                        break;
                    }
                    case 1: {
                        b4 = true;
                        if (!this.isGridBlocked(this.getAdjacentIndex(worldToCellIndex, 16))) {
                            b4 = false;
                            break;
                        }
                        break;
                    }
                    case 2: {
                        b4 = true;
                        if (!this.isGridBlocked(this.getAdjacentIndex(worldToCellIndex, 16)) && !this.isGridBlocked(this.getAdjacentIndex(worldToCellIndex, 0)) && !this.isGridBlocked(this.getAdjacentIndex(worldToCellIndex, 3)) && !this.isGridBlocked(this.getAdjacentIndex(worldToCellIndex, 14))) {
                            b4 = false;
                            break;
                        }
                        break;
                    }
                    case 3: {
                        b4 = true;
                        if (!this.isGridBlocked(this.getAdjacentIndex(worldToCellIndex, 16)) && !this.isGridBlocked(this.getAdjacentIndex(worldToCellIndex, 0)) && !this.isGridBlocked(this.getAdjacentIndex(worldToCellIndex, 3)) && !this.isGridBlocked(this.getAdjacentIndex(worldToCellIndex, 14))) {
                            b4 = false;
                        }
                        final int adjacentIndex = this.getAdjacentIndex(worldToCellIndex, 14);
                        if (adjacentIndex != -1 && (this.isGridBlocked(this.getAdjacentIndex(adjacentIndex, 12)) || this.isGridBlocked(this.getAdjacentIndex(adjacentIndex, 15)) || this.isGridBlocked(this.getAdjacentIndex(adjacentIndex, 0)) || this.isGridBlocked(this.getAdjacentIndex(adjacentIndex, 3)) || this.isGridBlocked(this.getAdjacentIndex(adjacentIndex, 14)))) {
                            b4 = true;
                            break;
                        }
                        break;
                    }
                    case 4: {
                        b4 = true;
                        if (!this.isGridBlocked(this.getAdjacentIndex(worldToCellIndex, 16)) && !this.isGridBlocked(this.getAdjacentIndex(worldToCellIndex, 0)) && !this.isGridBlocked(this.getAdjacentIndex(worldToCellIndex, 3)) && !this.isGridBlocked(this.getAdjacentIndex(worldToCellIndex, 14)) && !this.isGridBlocked(this.getAdjacentIndex(worldToCellIndex, 8)) && !this.isGridBlocked(this.getAdjacentIndex(worldToCellIndex, 11))) {
                            b4 = false;
                        }
                        final int adjacentIndex2 = this.getAdjacentIndex(worldToCellIndex, 14);
                        if (adjacentIndex2 != -1 && (this.isGridBlocked(this.getAdjacentIndex(adjacentIndex2, 12)) || this.isGridBlocked(this.getAdjacentIndex(adjacentIndex2, 15)) || this.isGridBlocked(this.getAdjacentIndex(adjacentIndex2, 0)) || this.isGridBlocked(this.getAdjacentIndex(adjacentIndex2, 3)) || this.isGridBlocked(this.getAdjacentIndex(adjacentIndex2, 14)))) {
                            b4 = true;
                        }
                        final int adjacentIndex3 = this.getAdjacentIndex(adjacentIndex2, 14);
                        if (adjacentIndex3 != -1 && (this.isGridBlocked(this.getAdjacentIndex(adjacentIndex3, 12)) || this.isGridBlocked(this.getAdjacentIndex(adjacentIndex3, 15)) || this.isGridBlocked(this.getAdjacentIndex(adjacentIndex3, 0)) || this.isGridBlocked(this.getAdjacentIndex(adjacentIndex3, 3)) || this.isGridBlocked(this.getAdjacentIndex(adjacentIndex3, 14)))) {
                            b4 = true;
                            break;
                        }
                        break;
                    }
                }
                b3 = b4;
            }
            if (b3) {
                placementBlocked = true;
            }
            else if (neighbours != null) {
                // Each flag means both cells on one side are roads: b5 above, b6 below, b7 left,
                // b8 right, relative to a 2 by 2 block at the anchor. Slots 8 to 11 are the corner
                // cells and 12 to 19 the cells beyond the corners.
                final boolean b5 = neighbours[0] != null && neighbours[1] != null;
                final boolean b6 = neighbours[2] != null && neighbours[3] != null;
                final boolean b7 = neighbours[4] != null && neighbours[5] != null;
                final boolean b8 = neighbours[6] != null && neighbours[7] != null;
                // This first assignment resets the flag, so only the checks below can set it
                // again.
                placementBlocked = (b5 && b7 && neighbours[8] != null);
                if (b5 && b8 && neighbours[11] != null) {
                    placementBlocked = true;
                }
                if (b6 && b7 && neighbours[10] != null) {
                    placementBlocked = true;
                }
                if (b6 && b8 && neighbours[9] != null) {
                    placementBlocked = true;
                }
                if (b5 && neighbours[4] != null && neighbours[8] != null && neighbours[12] != null) {
                    placementBlocked = true;
                }
                if (b5 && neighbours[6] != null && neighbours[11] != null && neighbours[18] != null) {
                    placementBlocked = true;
                }
                if (b6 && neighbours[5] != null && neighbours[10] != null && neighbours[16] != null) {
                    placementBlocked = true;
                }
                if (b6 && neighbours[7] != null && neighbours[9] != null && neighbours[14] != null) {
                    placementBlocked = true;
                }
                if (b7 && neighbours[0] != null && neighbours[8] != null && neighbours[13] != null) {
                    placementBlocked = true;
                }
                if (b7 && neighbours[2] != null && neighbours[10] != null && neighbours[17] != null) {
                    placementBlocked = true;
                }
                if (b8 && neighbours[1] != null && neighbours[11] != null && neighbours[19] != null) {
                    placementBlocked = true;
                }
                if (b8 && neighbours[3] != null && neighbours[9] != null && neighbours[15] != null) {
                    placementBlocked = true;
                }
            }
            else {
                placementBlocked = false;
            }
        }
        // A blocked road shows no shape; an allowed one is marked, and lastRoadX and lastRoadY
        // remember where for the next test.
        if (CityMap.placementBlocked) {
            cityBuilding.decorFlags = 0;
        }
        else {
            this.lastRoadX = cityBuilding.x;
            this.lastRoadY = cityBuilding.y;
            this.markBuildingCells(cityBuilding.x, cityBuilding.y, 1, cityBuilding.slotIndex, cityBuilding.size);
            this.refreshNeighbours();
            // The mask is computed after markBuildingCells, so the neighbours redrawn below
            // already see the new road.
            final int computeNeighbourMask = this.computeNeighbourMask(this.neighbours);
            for (int i = 0; i < 20; ++i) {
                if (this.neighbours[i] != null) {
                    this.neighbours[i].draw();
                }
            }
            cityBuilding.decorFlags = computeNeighbourMask;
        }
    }

    /**
     * Draws the pulsing outline at the stored cursor position; n selects sides and n2 the colour
     * mode.
     */
    private void drawCursor(final Graphics graphics, final int n, final int n2) {
        drawPlacementGlow(graphics, this.tileScreenX, this.tileScreenY, this.depthFactor, n, n2);
    }

    /**
     * Screen x of a tile's reference corner. Example: origin (1848, -28): tile (0,0) gives x 1820
     * and tile (2,1) gives x 1848.
     */
    private int isoToScreenX(final int n, final int n2) {
        final int n3 = this.isoOriginX + (n - n2) * 28 - 28;
        final int originY = this.isoOriginY;
        return n3;
    }

    /**
     * Screen y of a tile's reference corner. Example: origin y -28: tile (0,0) gives y -14 and
     * tile (2,1) gives y -28 + 3*14 + 14 = 28.
     */
    private int isoToScreenY(final int n, final int n2) {
        final int originX = this.isoOriginX;
        return this.isoOriginY + (n + n2) * 14 + 14;
    }

    /**
     * Flat grid index of the tile under a world point, or -1 when the tile falls outside the 66 by
     * 66 grid.
     */
    private int worldToCellIndex(final int n, final int n2) {
        final int screenToTileX = this.screenToTileX(n, n2);
        final int screenToTileY = this.screenToTileY(n, n2);
        if (screenToTileX >= 0 && screenToTileY >= 0 && screenToTileX < 66 && screenToTileY < 66) {
            return screenToTileY * 66 + screenToTileX;
        }
        return -1;
    }

    /**
     * Same result as worldToCellIndex, computed through the worldToTile wrappers.
     */
    private int gridIndexAt(final int n, final int n2) {
        final int worldToTileX = this.worldToTileX(n, n2);
        final int worldToTileY = this.worldToTileY(n, n2);
        if (worldToTileX >= 0 && worldToTileY >= 0 && worldToTileX < 66 && worldToTileY < 66) {
            return worldToTileY * 66 + worldToTileX;
        }
        return -1;
    }

    /**
     * Raw packed cell under a world point, or -1 when it is off the grid or the cell is 0.
     */
    private int getGridEntry(final int n, final int n2) {
        final int gridIndexAt = this.gridIndexAt(n, n2);
        int n3 = -1;
        if (gridIndexAt >= 0) {
            final int n4 = this.cellGrid[gridIndexAt / 66][gridIndexAt % 66];
            if (n4 != 0) {
                n3 = n4;
            }
        }
        return n3;
    }

    /**
     * Returns the road whose footprint covers cell n, or null for no cell, an empty or
     * terrain-only cell, or a building other than a road. For a road it also stores that cell's
     * footprint part (bits 8-15) in neighbourIndices[n2].
     */
    private CityBuilding getNeighbourBuilding(final int n, final int n2) {
        if (n == -1) {
            return null;
        }
        final int gridBuildingIndex = this.getGridBuildingIndex(n);
        if (gridBuildingIndex == -1) {
            return null;
        }
        final CityBuilding[] buildings = this.buildings;
        final int n3 = gridBuildingIndex;
        if (this.buildings[n3] != null && this.buildings[n3].buildingId == 300) {
            final int[] array = this.neighbourIndices;
            final int gridValue = this.getGridValue(n);
            int n4 = -1;
            if (gridValue != -1 && gridValue != 8) {
                n4 = gridValue >> 8 & 0xFF;
            }
            array[n2] = n4;
            return this.buildings[n3];
        }
        return null;
    }

    /**
     * Keeps the latest pointer position, at most one sample per 50 ms; onPointerPressed sets
     * lastTouchTime to 0 so the first sample is always taken.
     */
    private void recordTouchPoint(final int n, final int n2) {
        if (this.lastTouchTime + 50L < GameState.currentTime) {
            this.lastTouchTime = GameState.currentTime;
            this.touchXs[0] = n;
            this.touchYs[0] = n2;
        }
    }

    /**
     * Decoded value in column n2 of table row n, or -1 when the row or column is missing. n is a
     * row index (category*50 + sub), not a building id.
     */
    public static int getBuildingAttribute(final int n, final int n2) {
        if (n >= CityMap.buildingData.length || CityMap.buildingData[n] == null || n2 >= CityMap.buildingData[n].length) {
            new StringBuffer(" getAttribute  verticalIndexs data don't  exist :").append(n).toString();
            return -1;
        }
        return GameState.decodeValue(CityMap.buildingData[n][n2]);
    }

    /**
     * Same lookup keyed by building id. Example: id 305 reads row 3*50 + 5 = 155; a missing row
     * gives -1.
     */
    static int getCategoryAttribute(final int n, final int n2) {
        final int n3 = n / 100;
        final int n4 = n % 100;
        if (CityMap.buildingData[n3 * 50 + n4] != null) {
            return GameState.decodeValue(CityMap.buildingData[n3 * 50 + n4][n2]);
        }
        return -1;
    }

    /**
     * True when a building of size n2 with anchor cell n would cover a non-empty cell or run off
     * the grid. The footprint is a square of size by size cells reaching up (lower rows) and right
     * from the anchor: size 2 checks 4 cells, 3 checks 9 and 4 checks 16, with the outer rings
     * reached through the up-right diagonal. Sizes outside 1 to 4 are never blocked.
     */
    private boolean isCellBlocked(final int n, final int n2) {
        boolean b = false;
        if (n < 0) {
            return true;
        }
        // Off-grid anchors are blocked; inside, isGridBlocked treats an off-grid footprint cell
        // (-1) as blocked too.
        if (n < 0 || n >= 4356) {
            return true;
        }
        switch (n2) {
            default: {
                return false;
            }
            case 1: {
                b = true;
                if (!this.isGridBlocked(this.getAdjacentIndex(n, 16))) {
                    b = false;
                    break;
                }
                break;
            }
            case 2: {
                b = true;
                if (!this.isGridBlocked(this.getAdjacentIndex(n, 16)) && !this.isGridBlocked(this.getAdjacentIndex(n, 0)) && !this.isGridBlocked(this.getAdjacentIndex(n, 3)) && !this.isGridBlocked(this.getAdjacentIndex(n, 14))) {
                    b = false;
                    break;
                }
                break;
            }
            case 3: {
                b = (this.isGridBlocked(this.getAdjacentIndex(n, 16)) || this.isGridBlocked(this.getAdjacentIndex(n, 0)) || this.isGridBlocked(this.getAdjacentIndex(n, 3)) || this.isGridBlocked(this.getAdjacentIndex(n, 14)));
                final int adjacentIndex = this.getAdjacentIndex(n, 14);
                if (adjacentIndex != -1 && (this.isGridBlocked(this.getAdjacentIndex(adjacentIndex, 12)) || this.isGridBlocked(this.getAdjacentIndex(adjacentIndex, 15)) || this.isGridBlocked(this.getAdjacentIndex(adjacentIndex, 0)) || this.isGridBlocked(this.getAdjacentIndex(adjacentIndex, 3)) || this.isGridBlocked(this.getAdjacentIndex(adjacentIndex, 14)))) {
                    b = true;
                    break;
                }
                break;
            }
            case 4: {
                b = (this.isGridBlocked(this.getAdjacentIndex(n, 16)) || this.isGridBlocked(this.getAdjacentIndex(n, 0)) || this.isGridBlocked(this.getAdjacentIndex(n, 3)) || this.isGridBlocked(this.getAdjacentIndex(n, 14)) || this.isGridBlocked(this.getAdjacentIndex(n, 8)) || this.isGridBlocked(this.getAdjacentIndex(n, 11)));
                final int adjacentIndex2 = this.getAdjacentIndex(n, 14);
                if (adjacentIndex2 != -1 && (this.isGridBlocked(this.getAdjacentIndex(adjacentIndex2, 12)) || this.isGridBlocked(this.getAdjacentIndex(adjacentIndex2, 15)) || this.isGridBlocked(this.getAdjacentIndex(adjacentIndex2, 0)) || this.isGridBlocked(this.getAdjacentIndex(adjacentIndex2, 3)) || this.isGridBlocked(this.getAdjacentIndex(adjacentIndex2, 14)))) {
                    b = true;
                }
                final int adjacentIndex3 = this.getAdjacentIndex(adjacentIndex2, 14);
                if (adjacentIndex3 != -1 && (this.isGridBlocked(this.getAdjacentIndex(adjacentIndex3, 12)) || this.isGridBlocked(this.getAdjacentIndex(adjacentIndex3, 15)) || this.isGridBlocked(this.getAdjacentIndex(adjacentIndex3, 0)) || this.isGridBlocked(this.getAdjacentIndex(adjacentIndex3, 3)) || this.isGridBlocked(this.getAdjacentIndex(adjacentIndex3, 14)))) {
                    b = true;
                    break;
                }
                break;
            }
        }
        return b;
    }

    /**
     * Decides whether a touch at the world point may act while a highlight is active. Without one
     * every touch passes, and a touch on the tile of the current press passes too. Otherwise the
     * target comes from highlightMode: by building id (the last match in slot order wins) or by
     * the building on the highlighted cell. A missing target refuses the touch, and outside move
     * mode the touch must hit the target. In move mode the check ends in true.
     */
    private boolean canDropAt(final int n, final int n2) {
        if (!this.highlightActive) {
            return true;
        }
        final int n3 = this.isoToScreenXInline(n, n2);
        final int n4 = this.isoToScreenYInline(n, n2);
        if (this.selectedBuilding == null || n3 != this.hoverCellX || n4 != this.hoverCellY) {
            CityBuilding cityBuilding = null;
            if (this.highlightMode == 1) {
                int i = 0;
                while (i < GameState.maxBuildings) {
                    if (this.buildings[i] != null && this.buildings[i].buildingId == this.highlightId) {
                        cityBuilding = this.buildings[i];
                    }
                    ++i;
                }
            }
            else if (this.highlightMode == 2) {
                final int entry = this.getGridEntry(this.highlightCellX, this.highlightCellY);
                int n5 = -1;
                // A cell equal to 8 is terrain with no building, so it gives no target.
                if (entry != -1 && entry != 8) {
                    n5 = (entry >> 16 & 0xFFFF);
                }
                if (n5 == -1) {
                    return false;
                }
                if (this.buildings[n5] != null) {
                    cityBuilding = this.buildings[n5];
                }
            }
            if (cityBuilding == null) {
                return false;
            }
            if (!this.isMoveMode) {
                return isTouchingBuilding(n, n2, cityBuilding);
            }
            if (this.moveTargetX == cityBuilding.x && this.moveTargetY == cityBuilding.y) {
                return true;
            }
        }
        return true;
    }

    // Walks a square spiral around the start cell looking for a cell where a building of the given size fits.
    private int findNearestFreeCell(int worldToCellIndex, final int n) {
        // The first call records the start cell; later calls of the same search ignore the given
        // cell and start from searchOrigin again.
        if (this.searchOrigin == -1) {
            this.searchOrigin = worldToCellIndex;
        }
        else {
            worldToCellIndex = this.searchOrigin;
        }
        // One flag per direction that becomes false when a step in it leaves the grid or hits
        // terrain type 8.
        final boolean[] array = new boolean[4];
        int n2 = worldToCellIndex % 66;
        int n3 = worldToCellIndex / 66;
        // After an earlier result, row and column comparisons below use that cell instead of the
        // start cell.
        if (this.pathCurrent != -1) {
            n2 = this.pathCurrent % 66;
            n3 = this.pathCurrent / 66;
        }
        int n5 = 0;
        for (int i = 0; i < 4; ++i) {
            array[i] = true;
        }
        int n4 = 0;
        // The spiral goes down, left, up, right, and its run length grows by one after every
        // second turn: 1, 1, 2, 2, 3, 3...
        int turns = 0;
        int direction = 1;
        int n6 = 1;
        // At most 1089 steps are taken, a 33 by 33 square of cells, after which -1 is returned.
        while (n4 < 1089) {
            int j = 0;
            while (j < n6) {
                ++n4;
                ++n5;
                final int adjacentIndex = this.getAdjacentIndex(worldToCellIndex, direction);
                new StringBuffer("SystemOutCnt:").append(n5).append(" direction:").append(direction).append(" i:").append(j).append(" nextIndex:").append(adjacentIndex).toString();
                // Off-grid or terrain cells end the current run early and force a turn.
                if (adjacentIndex == -1 || this.getGridType(adjacentIndex) == 8) {
                    array[direction] = false;
                    break;
                }
                int col = adjacentIndex % 66;
                int row = adjacentIndex / 66;
                int n11;
                // If the step lies next to the reference row or column and the cell one step back
                // toward it fits, that cell is returned instead, which keeps results close to the
                // reference.
                if (row == n3 + 1 && !this.isCellBlocked(adjacentIndex - 66, n)) {
                    n11 = adjacentIndex - 66;
                    --row;
                }
                else {
                    n11 = adjacentIndex;
                }
                if (row == n3 - 1 && !this.isCellBlocked(n11 + 66, n)) {
                    n11 += 66;
                }
                if (col == n2 - 1 && !this.isCellBlocked(n11 + 1, n)) {
                    ++n11;
                    ++col;
                }
                if (col == n2 + 1 && !this.isCellBlocked(n11 - 1, n)) {
                    --n11;
                }
                if (n11 != adjacentIndex) {
                    this.pathCurrent = n11;
                    return n11;
                }
                // Otherwise the step cell itself is returned when the footprint fits there;
                // pathCurrent remembers every result.
                if (!this.isCellBlocked(adjacentIndex, n)) {
                    this.pathCurrent = adjacentIndex;
                    return adjacentIndex;
                }
                ++j;
                worldToCellIndex = adjacentIndex;
            }
            switch (direction) {
                case 0: {
                    direction = 3;
                    break;
                }
                case 1: {
                    direction = 2;
                    break;
                }
                case 2: {
                    direction = 0;
                    break;
                }
                case 3: {
                    direction = 1;
                    break;
                }
                default: {
                    direction = -1;
                    break;
                }
            }
            ++turns;
            if (turns % 2 == 0) {
                ++n6;
            }
            int allBlocked = 1;
            for (int k = 0; k < 4; ++k) {
                if (array[k]) {
                    allBlocked = 0;
                }
            }
            for (int l = 0; l < 4; ++l) {
                array[l] = true;
            }
            if (allBlocked != 0) {
                break;
            }
        }
        return -1;
    }

    /**
     * Converts a pointer position plus the camera into a tile and keeps the previous tile, so
     * hasCellChanged can compare them.
     */
    private void updateCellTracking(final int n, final int n2) {
        this.prevCellX = this.cellX;
        this.prevCellY = this.cellY;
        this.cellX = this.screenToTileX(GameState.cameraX + n, GameState.cameraY + n2);
        this.cellY = this.screenToTileY(GameState.cameraX + n, GameState.cameraY + n2);
    }

    /**
     * Writes a packed cell value; a negative index, such as -1 from getAdjacentIndex, is ignored
     * and returns false.
     */
    private boolean setGridEntry(final int n, final int n2) {
        if (n < 0) {
            return false;
        }
        this.cellGrid[n / 66][n % 66] = n2;
        return true;
    }

    // Directions: 0-3 one cell up/down/left/right, 4-11 two or three cells, 12-15 diagonals, 16 the cell itself.
    private static int getAdjacentIndex(final int n, final int n2) {
        // Indices outside 0 to 4355 return -1; vertical moves rely only on the final range check,
        // because they cannot wrap into another row.
        if (n < 0 || n >= 4356) {
            return -1;
        }
        final int n3 = n / 66;
        final int n4 = n % 66;
        int n5 = n;
        switch (n2) {
            case 0: {
                n5 = n - 66;
                break;
            }
            case 1: {
                n5 = n + 66;
                break;
            }
            case 2: {
                // Horizontal and diagonal moves check the column first so they never wrap into the
                // next row. Example: index 66 (row 1, column 0) moving left returns -1, not 65.
                if (n4 <= 0) {
                    return -1;
                }
                n5 = n - 1;
                break;
            }
            case 3: {
                if (n4 >= 65) {
                    return -1;
                }
                n5 = n + 1;
                break;
            }
            case 4: {
                n5 = n - 132;
                break;
            }
            case 5: {
                n5 = n + 132;
                break;
            }
            case 6: {
                if (n4 <= 1) {
                    return -1;
                }
                n5 = n - 2;
                break;
            }
            case 7: {
                if (n4 >= 64) {
                    return -1;
                }
                n5 = n + 2;
                break;
            }
            case 8: {
                n5 = n - 198;
                break;
            }
            case 9: {
                n5 = n + 198;
                break;
            }
            case 10: {
                if (n4 <= 2) {
                    return -1;
                }
                n5 = n - 3;
                break;
            }
            case 11: {
                if (n4 >= 63) {
                    return -1;
                }
                n5 = n + 3;
                break;
            }
            case 12: {
                if (n4 == 0 || n3 == 0) {
                    return -1;
                }
                n5 = n - 67;
                break;
            }
            case 13: {
                if (n4 == 0 || n3 == 65) {
                    return -1;
                }
                n5 = n + 65;
                break;
            }
            case 14: {
                if (n4 == 65 || n3 == 0) {
                    return -1;
                }
                n5 = n - 65;
                break;
            }
            case 15: {
                if (n4 == 65 || n3 == 65) {
                    return -1;
                }
                n5 = n + 67;
                break;
            }
            case 16:
            default: {
                break;
            }
        }
        if (n5 < 0 || n5 >= 4356) {
            return -1;
        }
        return n5;
    }

    /**
     * Finds the store (id 500) closest to (n, n2) by squared distance and stores its position and
     * slot. The start value is larger than any distance expected here, ties keep the first store
     * found, and with no store it returns false.
     */
    private boolean findNearestStore(final int n, final int n2) {
        int nearest = -1;
        int n3 = 268435455;
        for (int i = 0; i < GameState.maxBuildings; ++i) {
            if (this.buildings[i] != null && this.buildings[i].buildingId == 500) {
                final int n4 = this.buildings[i].x - n;
                final int n5 = this.buildings[i].y - n2;
                final int n6 = n4 * n4 + n5 * n5;
                if (n6 < n3) {
                    nearest = i;
                    n3 = n6;
                }
            }
        }
        if (nearest != -1) {
            this.nearestX = this.buildings[nearest].x;
            this.nearestY = this.buildings[nearest].y;
            this.nearestIndex = nearest;
            return true;
        }
        return false;
    }

    /**
     * Same conversion as screenToTileX; the pair gridIndexAt and the inline snaps use these
     * wrappers.
     */
    private int worldToTileX(final int n, final int n2) {
        return this.screenToTileX(n, n2);
    }

    private int worldToTileY(final int n, final int n2) {
        return this.screenToTileY(n, n2);
    }

    /**
     * Snaps the building to the tile under (n, n2), moves the cursor there and retests placement,
     * leaving the result in placementBlocked.
     */
    private void setGridBuildingCell(final CityBuilding cityBuilding, final int n, final int n2) {
        this.setRotatedOffset(n, n2, cityBuilding.size);
        cityBuilding.x = this.snapX;
        cityBuilding.y = this.snapY;
        this.setCursorPosition(cityBuilding.x, cityBuilding.y, cityBuilding.size);
        this.updateBuildingValidity(cityBuilding);
    }

    /**
     * Draws five nested outlines inflated by n7-2 to n7+2. n7 cycles 1, 2, 1, 0 as animTick/5 % 4
     * runs through 0 to 3, which makes the outline pulse. Mode 0 and colorWarn use a colour
     * gradient, colorBad one colour, and any other mode draws nothing.
     */
    private static void drawPlacementGlow(final Graphics graphics, final int n, final int n2, final int n3, final int n4, final int n5) {
        final int phase = CityMap.animTick / 5 % 4;
        final int n7 = ((phase > 1) ? (2 - phase) : phase) + 1;
        if (n5 == 0) {
            drawSelectionBox(graphics, n, n2, 887307, n3, n7 - 2, n4);
            drawSelectionBox(graphics, n, n2, 3057946, n3, n7 - 1, n4);
            drawSelectionBox(graphics, n, n2, 3982118, n3, n7, n4);
            drawSelectionBox(graphics, n, n2, 5300280, n3, n7 + 1, n4);
            drawSelectionBox(graphics, n, n2, 11403167, n3, n7 + 2, n4);
        }
        else if (n5 == CityMap.colorBad) {
            drawSelectionBox(graphics, n, n2, 16720418, n3, n7 - 2, n4);
            drawSelectionBox(graphics, n, n2, 16720418, n3, n7 - 1, n4);
            drawSelectionBox(graphics, n, n2, 16720418, n3, n7, n4);
            drawSelectionBox(graphics, n, n2, 16720418, n3, n7 + 1, n4);
            drawSelectionBox(graphics, n, n2, 16720418, n3, n7 + 2, n4);
        }
        else if (n5 == CityMap.colorWarn) {
            drawSelectionBox(graphics, n, n2, 16748544, n3, n7 - 2, n4);
            drawSelectionBox(graphics, n, n2, 16756811, n3, n7 - 1, n4);
            drawSelectionBox(graphics, n, n2, 16765270, n3, n7, n4);
            drawSelectionBox(graphics, n, n2, 16772239, n3, n7 + 1, n4);
            drawSelectionBox(graphics, n, n2, 16777157, n3, n7 + 2, n4);
        }
    }

    /**
     * Copies 16 bytes in row order into extensionGrid when the slot's record exists; without a
     * record the grid keeps its current values.
     */
    private static void loadExtensionGrid(final int n) {
        final byte[] data = GameState.loadRecord("extensionsave" + n);
        if (data != null) {
            int n2 = 0;
            for (int i = 0; i < 4; ++i) {
                for (int j = 0; j < 4; ++j) {
                    CityMap.extensionGrid[i][j] = GLLib.readByte(data, n2);
                    ++n2;
                }
            }
        }
    }

    /**
     * Writes extensionGrid as 16 bytes in row order, the layout loadExtensionGrid reads.
     */
    public static void saveExtensionGrid(final int n) {
        final byte[] array = new byte[16];
        int n2 = 0;
        for (int i = 0; i < 4; ++i) {
            for (int j = 0; j < 4; ++j) {
                n2 = GLLib.writeByte(array, n2, CityMap.extensionGrid[i][j]);
            }
        }
        GameState.saveRecord("extensionsave" + n, array);
    }

    /**
     * Counts rows of category n whose columns 0 and 1 both decode to 1.
     */
    static int countValidCategoryEntries(final int n) {
        int n2 = 0;
        for (int i = 0; i < 50; ++i) {
            if (CityMap.buildingData[n * 50 + i] != null && GameState.decodeValue(CityMap.buildingData[n * 50 + i][0]) == 1 && GameState.decodeValue(CityMap.buildingData[n * 50 + i][1]) == 1) {
                ++n2;
            }
        }
        return n2;
    }

    /**
     * Record layout: a byte that is 0 for an empty list, a short count, then count entries of a
     * short id and a byte flag. Without a record, or with a 0 first byte, the store list stays as
     * it is.
     */
    public static void loadBuildingStores(final int n) {
        final byte[] data = GameState.loadRecord("buildingstoresave" + n);
        if (data != null && data[0] != 0) {
            final short count = GLLib.readShort(data, 1);
            int j = 3;
            CityMap.storeCount = count;
            for (int i = 0; i < count; ++i) {
                CityMap.storeIds[i] = GLLib.readShort(data, j);
                j += 2;
                CityMap.storeFlags[i] = GLLib.readByte(data, j);
                ++j;
            }
        }
    }

    /**
     * Packed cell at flat index n, or -1 when n is off the grid or the cell is 0, so empty and
     * off-grid cells look the same to callers.
     */
    private int getGridValue(final int n) {
        if (n < 0) {
            return -1;
        }
        if (n < 0 || n >= 4356) {
            return -1;
        }
        final int n2 = this.cellGrid[n / 66][n % 66];
        if (n2 == 0) {
            return -1;
        }
        return n2;
    }

    /**
     * Low byte of the cell, the cell type, or -1 for empty or off-grid cells.
     */
    private int getGridType(final int n) {
        final int gridValue = this.getGridValue(n);
        if (gridValue == -1) {
            return -1;
        }
        return gridValue & 0xFF;
    }

    /**
     * Unlike getGridValue, an empty cell is free here; blocked means off the grid or any non-zero
     * type.
     */
    private boolean isGridBlocked(final int n) {
        int gridValue;
        if (n < 0 || n >= 4356) {
            gridValue = -1;
        }
        else {
            gridValue = this.cellGrid[n / 66][n % 66];
        }
        return gridValue == -1 || (gridValue & 0xFF) != 0x0;
    }

    /**
     * High 16 bits of the cell, the building slot, or -1 for empty, off-grid or terrain-only
     * cells.
     */
    private int getGridBuildingIndex(final int n) {
        final int gridValue = this.getGridValue(n);
        if (gridValue == -1 || gridValue == 8) {
            return -1;
        }
        return gridValue >> 16 & 0xFFFF;
    }

    /**
     * True when the neighbour in direction n2 is a road (type 1) or b is already true, so nested
     * calls build an OR over many cells.
     */
    private boolean isNeighbourOfType(final int n, final int n2, final boolean b) {
        return this.getGridType(this.getAdjacentIndex(n, n2)) == 1 || b;
    }

    /**
     * Sets every store id to -1; storeCount is left unchanged.
     */
    public static void clearOccupancyCounts() {
        for (int i = 0; i < CityMap.storeCapacity; ++i) {
            CityMap.storeIds[i] = -1;
        }
    }

    /**
     * Returns the live array, so changes made by a caller change the store list.
     */
    public static int[] getStoreIds() {
        return CityMap.storeIds;
    }

    /**
     * True when the pointer moved to another tile since the previous event.
     */
    private boolean hasCellChanged() {
        return this.prevCellX != this.cellX || this.prevCellY != this.cellY;
    }

    /**
     * Recomputes shapes and redraws the first 12 cached neighbours, the side and corner cells;
     * slots 12 to 19 are not redrawn here.
     */
    private void refreshNeighbours() {
        for (int i = 0; i < 12; ++i) {
            if (this.neighbours[i] != null) {
                this.updateNeighbourCells(this.neighbours[i]);
                this.neighbours[i].draw();
            }
        }
    }

    // Scrolls the view faster while the dragged building stays near a screen edge.
    private void updateScroll() {
        final int screenWidth = GameConfig.screenWidth;
        final int screenHeight = GameConfig.screenHeight;
        // Screen size is turned into world units so it can be compared with building positions.
        final int dy = GameState.toWorld(screenWidth);
        final int dy2 = GameState.toWorld(screenHeight);
        final CityBuilding activeBuilding = this.selectedBuilding;
        // The x margin is half the footprint width and the y margin the full footprint height.
        // Example: size 2 gives 56 and 56.
        final int n = activeBuilding.size * 56 / 2;
        final int n2 = activeBuilding.size * 28;
        final int n3 = activeBuilding.size * 56;
        final int n4 = n3 / 2 + activeBuilding.x;
        final int y = activeBuilding.y;
        final int bj = GameState.cameraX;
        final int bk = GameState.cameraY;
        final int dy3 = GameState.toWorld(bj);
        final int dy4 = GameState.toWorld(bk);
        final int n5 = n4 - dy3;
        final int n6 = y - dy4;
        // Away from every edge, speed and timer reset on that axis, so the next edge scroll starts
        // slowly again.
        if (n5 < n) {
            this.scrollDirX = 1;
        }
        else if (n5 > dy - n) {
            this.scrollDirX = 2;
        }
        else {
            this.scrollAccumX = 0;
            this.scrollTimeX = 0L;
            this.scrollDirX = 0;
        }
        if (n6 < n2) {
            this.scrollDirY = 4;
        }
        else if (n6 > dy2 - n2) {
            this.scrollDirY = 8;
        }
        else {
            this.scrollAccumY = 0;
            this.scrollTimeY = 0L;
            this.scrollDirY = 0;
        }
        // Near an edge the speed grows by 5 each time 300 ms pass, and the offset is the speed
        // plus 10, negative toward the left or top. update() halves it before scrolling: a speed
        // of 10 gives offset -20 and a scroll of -10 per frame.
        switch (this.scrollDirX) {
            case 1: {
                if (this.scrollTimeX + 300L < GameState.currentTime) {
                    this.scrollTimeX = GameState.currentTime;
                    this.scrollAccumX += 5;
                }
                this.scrollOffsetX = -(this.scrollAccumX + 10);
                break;
            }
            case 2: {
                if (this.scrollTimeX + 300L < GameState.currentTime) {
                    this.scrollTimeX = GameState.currentTime;
                    this.scrollAccumX += 5;
                }
                this.scrollOffsetX = this.scrollAccumX + 10;
                break;
            }
        }
        switch (this.scrollDirY) {
            case 4: {
                if (this.scrollTimeY + 300L < GameState.currentTime) {
                    this.scrollTimeY = GameState.currentTime;
                    this.scrollAccumY += 5;
                }
                this.scrollOffsetY = -(this.scrollAccumY + 10);
                break;
            }
            case 8: {
                if (this.scrollTimeY + 300L < GameState.currentTime) {
                    this.scrollTimeY = GameState.currentTime;
                    this.scrollAccumY += 5;
                }
                this.scrollOffsetY = this.scrollAccumY + 10;
                break;
            }
        }
    }

    /**
     * Zeroes all 346 sort priorities, indexed by building cacheKey.
     */
    private void clearInterest() {
        for (int i = 0; i < 346; ++i) {
            this.sortPriority[i] = 0;
        }
    }

    /**
     * Drops the saved building streams of every other world.
     */
    public static void clearSavedBuildings() {
        for (int i = 0; i < 16; ++i) {
            CityMap.savedBuildings[i] = null;
        }
    }

    /**
     * Latest touch sample, or -1 when none has been taken since the press; the loop runs only
     * once.
     */
    private int getTouchX() {
        int n = -1;
        for (int i = 0; i <= 0; ++i) {
            if (this.touchXs[0] != -1) {
                n = this.touchXs[0];
                break;
            }
        }
        return n;
    }

    private int getTouchY() {
        int n = -1;
        for (int i = 0; i <= 0; ++i) {
            if (this.touchYs[0] != -1) {
                n = this.touchYs[0];
                break;
            }
        }
        return n;
    }

    /**
     * Locks every extension cell, then unlocks the four centre ones.
     */
    static void resetExtensionGrid() {
        for (int i = 0; i < 4; ++i) {
            for (int j = 0; j < 4; ++j) {
                CityMap.extensionGrid[i][j] = 0;
            }
        }
        CityMap.extensionGrid[1][1] = 1;
        CityMap.extensionGrid[1][2] = 1;
        CityMap.extensionGrid[2][1] = 1;
        CityMap.extensionGrid[2][2] = 1;
    }

    // Returns true while some extension cell is not yet unlocked.
    static boolean isExtensionGridFull() {
        for (int i = 0; i < 4; ++i) {
            for (int j = 0; j < 4; ++j) {
                if (CityMap.extensionGrid[i][j] != 1) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Loads the building table once. Each row's column 4 is a building id, category*100 + sub,
     * stored at row category*50 + sub; ids with category 8 or more, or sub 50 or more, are only
     * logged. Example: id 305 goes to row 155. Every value is then encoded, so reads must go
     * through decodeValue.
     */
    public static void loadBuildingTable() {
        if (CityMap.buildingData == null) {
            CityMap.buildingData = new int[400][];
            final BinaryDataTable load = new BinaryDataTable().load("/10", 0);
            final int[][] buildingData = CityMap.buildingData;
            for (int i = 0; i < load.rows; ++i) {
                final int n = load.values[i][4];
                final int n2 = n / 100;
                if (n2 >= 8) {
                    GLLib.log("*********************** ODS Data have Over categoryID");
                }
                final int n3 = n % 100;
                if (n3 >= 50) {
                    GLLib.log("*********************** ODS data have over categorySubID");
                }
                buildingData[n3 + n2 * 50] = load.values[i];
            }
            for (int j = 0; j < CityMap.buildingData.length; ++j) {
                if (CityMap.buildingData[j] != null) {
                    for (int k = 0; k < CityMap.buildingData[j].length; ++k) {
                        CityMap.buildingData[j][k] = GameState.encodeValue(CityMap.buildingData[j][k]);
                    }
                }
            }
        }
    }

    /**
     * Loads the level table from the same pack once; updateBuildingLevel reads its thresholds and
     * point rates.
     */
    public static void loadBuildingInfo() {
        if (CityMap.buildingInfo == null) {
            CityMap.buildingInfo = new BinaryDataTable().load("/10", 13);
        }
    }

    /**
     * Copies the slot array into the draw-order array before sorting.
     */
    private void updateSortedCopy() {
        for (int i = 0; i < GameState.maxBuildings; ++i) {
            this.sortedBuildings[i] = this.buildings[i];
        }
    }

    /**
     * Bubble sort by descending priority; nulls sink to the end, and equal priorities keep their
     * order because only a strictly lower earlier entry is swapped.
     */
    private void sortBuildingsByPriority() {
        final int dm = GameState.maxBuildings;
        for (int i = 0; i < dm - 1; ++i) {
            for (int j = 1; j < dm - i; ++j) {
                int n;
                if (this.sortedBuildings[j] == null) {
                    n = 0;
                }
                else {
                    n = this.sortPriority[this.sortedBuildings[j].cacheKey];
                }
                if (this.sortedBuildings[j - 1] == null || this.sortPriority[this.sortedBuildings[j - 1].cacheKey] < n) {
                    final CityBuilding cityBuilding = this.sortedBuildings[j - 1];
                    this.sortedBuildings[j - 1] = this.sortedBuildings[j];
                    this.sortedBuildings[j] = cityBuilding;
                }
            }
        }
        // Each building then learns its draw index; stores skip sprite loading, and visit mode
        // picks each building's next event.
        for (int k = 0; k < GameState.maxBuildings; ++k) {
            if (this.sortedBuildings[k] != null) {
                this.sortedBuildings[k].sortIndex = k;
                if (this.sortedBuildings[k].buildingId != 500) {
                    this.sortedBuildings[k].loadSprites();
                }
                if (GameState.visitMode) {
                    this.sortedBuildings[k].chooseNextEvent();
                }
            }
        }
    }

    /**
     * Writes a record with a single 0 byte, which loadBuildingStores reads as an empty list, and
     * empties the list in memory.
     */
    public static void clearBuildingStores() {
        final byte[] value = { (byte)0 };
        GameState.saveRecord("buildingstoresave" + GameState.currentSlot, value);
        CityMap.storeCount = 0;
    }

    /**
     * Sets a fling from the last touch sample to the release point; update() halves it every frame
     * before scrolling. Example: start 100, release 60 gives 40, then scrolls of 20, 10, 5, 2, 1.
     */
    private void setScrollOffset(final int n, final int n2, final int n3, final int n4) {
        this.scrollOffsetX = n - n3;
        this.scrollOffsetY = n2 - n4;
    }

    /**
     * Gains or loses level points depending on whether the minutes since lastCheckMin stay within
     * the tier's limit, clamps the points between 0 and row 4's threshold, and sets the level to
     * the count of thresholds reached, at most 4. A rise calls the level callback, menu action 1
     * and a sound; a fall uses menu action 2.
     */
    public static void updateBuildingLevel(final CityBuilding cityBuilding) {
        int n = 0;
        final int n2 = (int)(GameState.playTime / 1000L / 60L);
        GLLib.log("1 obj.m_nLevelPoint:" + cityBuilding.spareI + " lvel:" + cityBuilding.tier);
        if (n2 - cityBuilding.lastCheckMin <= CityMap.buildingInfo.values[cityBuilding.tier][2]) {
            cityBuilding.spareI += CityMap.buildingInfo.values[cityBuilding.tier][4];
            if (cityBuilding.spareI > CityMap.buildingInfo.values[4][1]) {
                cityBuilding.spareI = CityMap.buildingInfo.values[4][1];
            }
        }
        else {
            cityBuilding.spareI -= CityMap.buildingInfo.values[cityBuilding.tier][5];
            if (cityBuilding.spareI < 0) {
                cityBuilding.spareI = 0;
            }
        }
        GLLib.log("2 obj.m_nLevelPoint:" + cityBuilding.spareI + " lvel:" + cityBuilding.tier + "tempLvel:0");
        // Rows 0 to 4 hold rising thresholds in column 1, so n ends as one more than the last row
        // reached, and 5 is cut back to 4.
        for (int i = 0; i < 5; ++i) {
            if (cityBuilding.spareI >= CityMap.buildingInfo.values[i][1]) {
                n = i + 1;
            }
        }
        if (n > 4) {
            n = 4;
        }
        GLLib.log("3 obj.m_nLevelPoint:" + cityBuilding.spareI + " lvel:" + cityBuilding.tier + "tempLvel:" + n);
        if (n > cityBuilding.tier) {
            GLLib.log("4 obj.m_nLevelPoint:" + cityBuilding.spareI + " lvel:" + cityBuilding.tier + "tempLvel:" + n);
            GameState.onBuildingLevelChanged(cityBuilding, cityBuilding.tier, n);
            cityBuilding.tier = n;
            cityBuilding.onMenuAction(1);
            GameState.playSound(13, 1);
        }
        else if (n < cityBuilding.tier) {
            GLLib.log("5 obj.m_nLevelPoint:" + cityBuilding.spareI + " lvel:" + cityBuilding.tier + "tempLvel:" + n);
            GameState.onBuildingLevelChanged(cityBuilding, cityBuilding.tier, n);
            cityBuilding.tier = n;
            cityBuilding.onMenuAction(2);
        }
    }

    /**
     * True unless the building is category 2 or its attribute at offset 6 is 1; the store prompts
     * use it to decide whether a building may go to storage.
     */
    private static boolean canPlaceBuilding(final CityBuilding cityBuilding) {
        return cityBuilding.category != 2 && getBuildingAttribute(cityBuilding.typeKey, GameState.attributeBase + 6) != 1;
    }

    /**
     * Previews decoration bonuses while dragging. A dragged decoration sets each house within its
     * one-tile reach to the decoration's bonus at offset 34. A dragged house sums the bonus of
     * every placed decoration that reaches it. Nothing is shown while placementBlocked is set.
     */
    private void updateNeighbourCounts(final CityBuilding cityBuilding) {
        if (cityBuilding.category == 3 && cityBuilding.buildingId != 300) {
            for (int i = 0; i < GameState.maxBuildings; ++i) {
                if (this.buildings[i] != null) {
                    // Every building's extraPercent is reset, but only houses get a new value.
                    this.buildings[i].extraPercent = 0;
                    if (this.buildings[i].category == 0 || this.buildings[i].category == 1) {
                        if (!CityMap.placementBlocked && this.isOverlapping(cityBuilding, this.buildings[i])) {
                            this.buildings[i].showBonusText = true;
                            this.buildings[i].extraPercent = getBuildingAttribute(cityBuilding.typeKey, GameState.attributeBase + 34);
                        }
                        else {
                            this.buildings[i].showBonusText = false;
                        }
                    }
                }
            }
        }
        else if (cityBuilding.category == 0 || cityBuilding.category == 1) {
            cityBuilding.showBonusText = false;
            cityBuilding.extraPercent = 0;
            cityBuilding.basePercent = 0;
            for (int j = 0; j < GameState.maxBuildings; ++j) {
                if (this.buildings[j] != null && this.buildings[j].category == 3 && this.buildings[j].buildingId != 300 && !CityMap.placementBlocked && this.isOverlapping(this.buildings[j], cityBuilding)) {
                    cityBuilding.showBonusText = true;
                    cityBuilding.extraPercent += getBuildingAttribute(this.buildings[j].typeKey, GameState.attributeBase + 34);
                }
            }
        }
    }

    /**
     * Store extensions (category 5) snap to a store outside move mode; roads run the road test;
     * every other building runs the plain footprint test.
     */
    private void updateBuildingValidity(final CityBuilding cityBuilding) {
        if (cityBuilding.category == 5) {
            if (!this.isMoveMode) {
                this.snapToNearbyStore(cityBuilding);
            }
        }
        else if (cityBuilding.buildingId == 300) {
            this.tryPlaceBuilding(cityBuilding, true);
        }
        else {
            CityMap.placementBlocked = this.isCellBlocked(this.worldToCellIndex(cityBuilding.x, cityBuilding.y), cityBuilding.size);
        }
    }

    /**
     * Anchors the drag handle at the building's footprint centre in screen pixels.
     */
    private static void followBuilding(final CityBuilding cityBuilding) {
        GameState.setDragAnchor(GameState.toScreen(cityBuilding.x) - GameState.cameraX + GameState.toScreen(cityBuilding.size * 56) / 2, GameState.toScreen(cityBuilding.y) - GameState.cameraY + GameState.toScreen(cityBuilding.size * 28) / 2);
    }

    /**
     * Decoded value of column n3 for category n, sub-id n2, or -1 when the row is empty.
     */
    static int getCategoryValue(final int n, final int n2, final int n3) {
        if (CityMap.buildingData[n * 50 + n2] != null) {
            return GameState.decodeValue(CityMap.buildingData[n * 50 + n2][n3]);
        }
        return -1;
    }

    /**
     * Recomputes the road's shape flags from its 20 neighbour cells without touching the
     * neighbours array. Relative to a 2 by 2 block at the anchor, slots 0-1, 2-3, 4-5 and 6-7 are
     * the cells above, below, left and right, 8 to 11 the corners, and 12 to 19 the cells just
     * past the corners.
     */
    private void updateNeighbourCells(final CityBuilding cityBuilding) {
        final int worldToCellIndex = this.worldToCellIndex(cityBuilding.x, cityBuilding.y);
        if (worldToCellIndex < 0) {
            return;
        }
        cityBuilding.decorFlags = this.computeNeighbourMask(new CityBuilding[] { this.getNeighbourBuilding(this.getAdjacentIndex(worldToCellIndex, 4), 0), this.getNeighbourBuilding(this.getAdjacentIndex(this.getAdjacentIndex(worldToCellIndex, 14), 0), 1), this.getNeighbourBuilding(this.getAdjacentIndex(worldToCellIndex, 1), 2), this.getNeighbourBuilding(this.getAdjacentIndex(worldToCellIndex, 15), 3), this.getNeighbourBuilding(this.getAdjacentIndex(worldToCellIndex, 12), 4), this.getNeighbourBuilding(this.getAdjacentIndex(worldToCellIndex, 2), 5), this.getNeighbourBuilding(this.getAdjacentIndex(this.getAdjacentIndex(worldToCellIndex, 3), 14), 6), this.getNeighbourBuilding(this.getAdjacentIndex(worldToCellIndex, 7), 7) ,this.getNeighbourBuilding(this.getAdjacentIndex(this.getAdjacentIndex(worldToCellIndex, 0), 12), 8),this.getNeighbourBuilding(this.getAdjacentIndex(this.getAdjacentIndex(worldToCellIndex, 3), 15), 9),this.getNeighbourBuilding(this.getAdjacentIndex(worldToCellIndex, 13), 10),this.getNeighbourBuilding(this.getAdjacentIndex(this.getAdjacentIndex(worldToCellIndex, 14), 14), 11),this.getNeighbourBuilding(this.getAdjacentIndex(this.getAdjacentIndex(this.getAdjacentIndex(worldToCellIndex, 0), 12), 0), 12),this.getNeighbourBuilding(this.getAdjacentIndex(this.getAdjacentIndex(this.getAdjacentIndex(worldToCellIndex, 0), 12), 2), 13),this.getNeighbourBuilding(this.getAdjacentIndex(this.getAdjacentIndex(this.getAdjacentIndex(worldToCellIndex, 3), 15), 1), 14),this.getNeighbourBuilding(this.getAdjacentIndex(this.getAdjacentIndex(this.getAdjacentIndex(worldToCellIndex, 3), 15), 3), 15),this.getNeighbourBuilding(this.getAdjacentIndex(this.getAdjacentIndex(worldToCellIndex, 13), 1), 16),this.getNeighbourBuilding(this.getAdjacentIndex(this.getAdjacentIndex(worldToCellIndex, 13), 2), 17),this.getNeighbourBuilding(this.getAdjacentIndex(this.getAdjacentIndex(this.getAdjacentIndex(worldToCellIndex, 14), 14), 0), 18),this.getNeighbourBuilding(this.getAdjacentIndex(this.getAdjacentIndex(this.getAdjacentIndex(worldToCellIndex, 14), 14), 3), 19) });
    }

    /**
     * Fills the neighbours array with the roads in the same 20 positions as updateNeighbourCells
     * and returns the anchor index. With an off-grid anchor every lookup fails and all slots
     * become null.
     */
    private int loadNeighbours(final CityBuilding cityBuilding) {
        final int worldToCellIndex = this.worldToCellIndex(cityBuilding.x, cityBuilding.y);
        this.neighbours[0] = this.getNeighbourBuilding(this.getAdjacentIndex(worldToCellIndex, 4), 0);
        this.neighbours[1] = this.getNeighbourBuilding(this.getAdjacentIndex(this.getAdjacentIndex(worldToCellIndex, 14), 0), 1);
        this.neighbours[2] = this.getNeighbourBuilding(this.getAdjacentIndex(worldToCellIndex, 1), 2);
        this.neighbours[3] = this.getNeighbourBuilding(this.getAdjacentIndex(worldToCellIndex, 15), 3);
        this.neighbours[4] = this.getNeighbourBuilding(this.getAdjacentIndex(worldToCellIndex, 12), 4);
        this.neighbours[5] = this.getNeighbourBuilding(this.getAdjacentIndex(worldToCellIndex, 2), 5);
        this.neighbours[6] = this.getNeighbourBuilding(this.getAdjacentIndex(this.getAdjacentIndex(worldToCellIndex, 3), 14), 6);
        this.neighbours[7] = this.getNeighbourBuilding(this.getAdjacentIndex(worldToCellIndex, 7), 7);
        this.neighbours[8] = this.getNeighbourBuilding(this.getAdjacentIndex(this.getAdjacentIndex(worldToCellIndex, 0), 12), 8);
        this.neighbours[9] = this.getNeighbourBuilding(this.getAdjacentIndex(this.getAdjacentIndex(worldToCellIndex, 3), 15), 9);
        this.neighbours[10] = this.getNeighbourBuilding(this.getAdjacentIndex(worldToCellIndex, 13), 10);
        this.neighbours[11] = this.getNeighbourBuilding(this.getAdjacentIndex(this.getAdjacentIndex(worldToCellIndex, 14), 14), 11);
        this.neighbours[12] = this.getNeighbourBuilding(this.getAdjacentIndex(this.getAdjacentIndex(this.getAdjacentIndex(worldToCellIndex, 0), 12), 0), 12);
        this.neighbours[13] = this.getNeighbourBuilding(this.getAdjacentIndex(this.getAdjacentIndex(this.getAdjacentIndex(worldToCellIndex, 0), 12), 2), 13);
        this.neighbours[14] = this.getNeighbourBuilding(this.getAdjacentIndex(this.getAdjacentIndex(this.getAdjacentIndex(worldToCellIndex, 3), 15), 1), 14);
        this.neighbours[15] = this.getNeighbourBuilding(this.getAdjacentIndex(this.getAdjacentIndex(this.getAdjacentIndex(worldToCellIndex, 3), 15), 3), 15);
        this.neighbours[16] = this.getNeighbourBuilding(this.getAdjacentIndex(this.getAdjacentIndex(worldToCellIndex, 13), 1), 16);
        this.neighbours[17] = this.getNeighbourBuilding(this.getAdjacentIndex(this.getAdjacentIndex(worldToCellIndex, 13), 2), 17);
        this.neighbours[18] = this.getNeighbourBuilding(this.getAdjacentIndex(this.getAdjacentIndex(this.getAdjacentIndex(worldToCellIndex, 14), 14), 0), 18);
        this.neighbours[19] = this.getNeighbourBuilding(this.getAdjacentIndex(this.getAdjacentIndex(this.getAdjacentIndex(worldToCellIndex, 14), 14), 3), 19);
        return worldToCellIndex;
    }

    /**
     * Stores an encoded value in column n2 of building id n's row; a missing row is left alone.
     */
    static void setCategoryValue(final int n, final int n2, final int n3) {
        if (CityMap.buildingData[n / 100 * 50 + n % 100] != null) {
            CityMap.buildingData[n / 100 * 50 + n % 100][n2] = GameState.encodeValue(n3);
        }
    }

    /**
     * Sell value: a tenth of the attribute at offset 10, with 2 for anything of 1 or less.
     * Example: 150 gives 15, and 15 gives 1, which becomes 2. Stores and their extensions use the
     * store's row.
     */
    static int getBuildingCost(final CityBuilding cityBuilding) {
        int n;
        if (cityBuilding.category == 5) {
            n = getCategoryAttribute(500, GameState.attributeBase + 10) * 10 / 100;
        }
        else {
            n = getCategoryAttribute(cityBuilding.buildingId, GameState.attributeBase + 10) * 10 / 100;
        }
        int n2 = n;
        if (n <= 1) {
            n2 = 2;
        }
        return n2;
    }

    /**
     * Zeroes the same cells markBuildingCells writes for this size; for sizes 3 and 4 it stops
     * early when the diagonal cell is off the grid.
     */
    private void clearBuildingCells(final int n, final int n2, final int n3) {
        final int gridIndexAt = this.gridIndexAt(n, n2);
        if (gridIndexAt < 0) {
            return;
        }
        switch (n3) {
            default: {
                return;
            }
            case 1: {
                this.setGridEntry(this.getAdjacentIndex(gridIndexAt, 16), 0);
                break;
            }
            case 2: {
                this.setGridEntry(this.getAdjacentIndex(gridIndexAt, 16), 0);
                this.setGridEntry(this.getAdjacentIndex(gridIndexAt, 0), 0);
                this.setGridEntry(this.getAdjacentIndex(gridIndexAt, 3), 0);
                this.setGridEntry(this.getAdjacentIndex(gridIndexAt, 14), 0);
                break;
            }
            case 3: {
                this.setGridEntry(this.getAdjacentIndex(gridIndexAt, 16), 0);
                this.setGridEntry(this.getAdjacentIndex(gridIndexAt, 0), 0);
                this.setGridEntry(this.getAdjacentIndex(gridIndexAt, 3), 0);
                this.setGridEntry(this.getAdjacentIndex(gridIndexAt, 14), 0);
                final int adjacentIndex = this.getAdjacentIndex(gridIndexAt, 14);
                if (adjacentIndex == -1) {
                    return;
                }
                this.setGridEntry(this.getAdjacentIndex(adjacentIndex, 12), 0);
                this.setGridEntry(this.getAdjacentIndex(adjacentIndex, 15), 0);
                this.setGridEntry(this.getAdjacentIndex(adjacentIndex, 0), 0);
                this.setGridEntry(this.getAdjacentIndex(adjacentIndex, 3), 0);
                this.setGridEntry(this.getAdjacentIndex(adjacentIndex, 14), 0);
                break;
            }
            case 4: {
                this.setGridEntry(this.getAdjacentIndex(gridIndexAt, 16), 0);
                this.setGridEntry(this.getAdjacentIndex(gridIndexAt, 0), 0);
                this.setGridEntry(this.getAdjacentIndex(gridIndexAt, 3), 0);
                this.setGridEntry(this.getAdjacentIndex(gridIndexAt, 14), 0);
                this.setGridEntry(this.getAdjacentIndex(gridIndexAt, 8), 0);
                this.setGridEntry(this.getAdjacentIndex(gridIndexAt, 11), 0);
                final int adjacentIndex2 = this.getAdjacentIndex(gridIndexAt, 14);
                if (adjacentIndex2 == -1) {
                    return;
                }
                this.setGridEntry(this.getAdjacentIndex(adjacentIndex2, 12), 0);
                this.setGridEntry(this.getAdjacentIndex(adjacentIndex2, 15), 0);
                this.setGridEntry(this.getAdjacentIndex(adjacentIndex2, 0), 0);
                this.setGridEntry(this.getAdjacentIndex(adjacentIndex2, 3), 0);
                this.setGridEntry(this.getAdjacentIndex(adjacentIndex2, 14), 0);
                final int adjacentIndex3 = this.getAdjacentIndex(adjacentIndex2, 14);
                if (adjacentIndex3 == -1) {
                    return;
                }
                this.setGridEntry(this.getAdjacentIndex(adjacentIndex3, 12), 0);
                this.setGridEntry(this.getAdjacentIndex(adjacentIndex3, 15), 0);
                this.setGridEntry(this.getAdjacentIndex(adjacentIndex3, 0), 0);
                this.setGridEntry(this.getAdjacentIndex(adjacentIndex3, 3), 0);
                this.setGridEntry(this.getAdjacentIndex(adjacentIndex3, 14), 0);
                break;
            }
        }
    }

    // Attaches a store extension to a store next to it; a store itself just checks its footprint.
    private boolean snapToNearbyStore(final CityBuilding cityBuilding) {
        boolean b = false;
        final int buildingId = cityBuilding.buildingId;
        if (buildingId != 500) {
            final int x = cityBuilding.x;
            final int y = cityBuilding.y;
            int found = -1;
            for (int i = 0; i < GameState.maxBuildings; ++i) {
                if (this.buildings[i] != null && this.buildings[i].buildingId == 500) {
                    final int n = this.buildings[i].x - x;
                    final int n2 = this.buildings[i].y - y;
                    // A store counts as next to the extension when the x difference is at most 56
                    // and the y difference under 28, or when it is straight above or below by 28.
                    // The last store found wins.
                    if (((n <= 56 && n >= 0) || (n >= -56 && n < 0)) && ((n2 < 28 && n2 >= 0) || (n2 > -28 && n2 < 0)) || (n == 0 && (n2 == 28 || n2 == -28))) {
                        found = i;
                    }
                }
            }
            CityBuilding buildingAtGrid = null;
            if (found != -1) {
                // The target is whatever building covers the store's cell in the grid.
                buildingAtGrid = this.getBuildingAtGrid(this.buildings[found].x, this.buildings[found].y);
            }
            this.targetBuilding = buildingAtGrid;
            if (this.targetBuilding != null) {
                CityMap.placementBlocked = false;
                // The preview's own position is kept in restoreX and restoreY before it moves onto
                // the store.
                CityMap.restoreX = cityBuilding.x;
                CityMap.restoreY = cityBuilding.y;
                cityBuilding.x = this.targetBuilding.x;
                cityBuilding.y = this.targetBuilding.y;
                this.setCursorPosition(cityBuilding.x, cityBuilding.y, cityBuilding.size);
                return true;
            }
            CityMap.placementBlocked = true;
        }
        else {
            CityMap.placementBlocked = this.isCellBlocked(this.worldToCellIndex(cityBuilding.x, cityBuilding.y), cityBuilding.size);
        }
        return b;
    }

    /**
     * Builds objects from layout n of pack "/8". Each entry is a type byte, an unused short, x and
     * y shorts, a count byte, then that many shorts. Type 1 sets the camera, types 2 to 7 create
     * buildings, and type 9 starts a new section. When n2 is not -1, only sections i to n2 are
     * built and reading stops past n2. Only layout 0 gives buildings a state and adds them to the
     * scene.
     */
    final void loadLevelLayout(final int n, final int i, final int n2) {
        GameState.isLoadingMap = true;
        GameState.openPack("/8");
        final byte[] data = GLLib.loadData(n);
        int n3 = 0;
        int n4 = 0;
        while (n4 < data.length) {
            int n5 = n4 + 1;
            final int n6 = data[n4] & 0xFF;
            GLLib.readShort(data, n5);
            n5 += 2;
            final short h = GLLib.readShort(data, n5);
            n5 += 2;
            final short h2 = GLLib.readShort(data, n5);
            n5 += 2;
            n4 = n5 + 1;
            final int paramCount = data[n5] & 0xFF;
            int[] array;
            if (paramCount > 0) {
                array = new int[paramCount];
                for (int n7 = 0; n7 < array.length; ++n7) {
                    array[n7] = GLLib.readShort(data, n4);
                    n4 += 2;
                }
            }
            else {
                array = null;
            }
            switch (n6) {
                case 1: {
                    GameState.cameraX = h;
                    GameState.cameraY = h2;
                    SoundLayer.setScroll(0, GameState.cameraX, GameState.cameraY);
                    break;
                }
                case 2:
                case 3:
                case 4:
                case 5:
                case 6: {
                    if (n2 != -1 && (n3 < i || n3 > n2)) {
                        break;
                    }
                    final CityBuilding create = CityBuilding.create(this, h, h2, n6, array, false);
                    if (n == 0) {
                        create.setState(6);
                        GameState.addToScene(create, n == 0);
                    }
                    break;
                }
                case 7: {
                    if (n2 != -1 && (n3 < i || n3 > n2)) {
                        break;
                    }
                    final CityBuilding create2 = CityBuilding.create(this, h, h2, n6, array, false);
                    create2.spareE = create2.buildingId;
                    if (n == 0) {
                        // Type 7 picks its state from the building: stores get 6, odd frames from
                        // 1 to 19 (except 3) get 8, frame 0 gets 19, and the rest keep their
                        // state.
                        if (create2.buildingId == 500) {
                            create2.setState(6);
                        }
                        else if (create2.frameIndex == 1 || create2.frameIndex == 5 || create2.frameIndex == 7 || create2.frameIndex == 9 || create2.frameIndex == 11 || create2.frameIndex == 13 || create2.frameIndex == 15 || create2.frameIndex == 17 || create2.frameIndex == 19) {
                            create2.setState(8);
                        }
                        else if (create2.frameIndex == 0) {
                            create2.setState(19);
                        }
                        GameState.addToScene(create2, n == 0);
                    }
                    break;
                }
                case 9: {
                    ++n3;
                    break;
                }
                default: {
                    break;
                }
            }
            if (n2 != -1 && n3 > n2) {
                break;
            }
        }
        // Draw order is rebuilt once after every object exists.
        this.updateSortedCopy();
        this.sortBuildingsByPriority();
        GameState.isLoadingMap = false;
    }

    /**
     * Opens a new store preview (id 500) at the free cell nearest the building's anchor and
     * scrolls it into view. If the spiral finds no cell, it opens the pending type at the screen
     * centre instead.
     */
    public final void centerViewOnBuilding(final CityBuilding cityBuilding) {
        final int size = cityBuilding.size;
        final int freeCell = this.findNearestFreeCell(this.worldToCellIndex(cityBuilding.x, cityBuilding.y), size);
        if (freeCell != -1) {
            final int col = freeCell % 66;
            final int row = freeCell / 66;
            final int screenX = this.isoToScreenX(col, row);
            final int screenY = this.isoToScreenY(col, row);
            this.setHighlight(500, screenX, screenY, false);
            scrollViewTo(screenX, screenY, size);
        }
        else {
            this.setHighlight(this.pendingType, -1, -1, true);
        }
    }

    /**
     * depthFactor is size times glowScale, so the outline spans size*56 pixels across.
     */
    public final void setCursorPosition(final int tileScreenX, final int tileScreenY, final int depthFactor) {
        this.tileScreenX = tileScreenX;
        this.tileScreenY = tileScreenY;
        this.depthFactor = CityMap.glowScale * depthFactor;
    }

    /**
     * Walks a staggered lattice of screen points, 56 px across and 14 px down, shifting odd rows
     * 28 px left, and reads one mask byte per point with width n. Each point's tile first loses
     * any terrain flag and then gets type 8 when the byte is not 0 or 4; 2 blocks only unshifted
     * points and 3 only shifted ones. On shifted rows the first two points both read mask column
     * 0, since -28/56 and 28/56 truncate to 0.
     */
    public final void applyTerrainMask(final int n, final byte[] array) {
        int n2 = 0;
        for (int i = 0; i < this.mapRows << 1; ++i, n2 += 14) {
            int n3 = -(i % 2 * 28);
            for (int j = 0; j < this.mapCols; ++j, n3 += 56) {
                final int n4 = n3 / 56;
                final int n5 = n2 / 28;
                final int screenToTileX = this.screenToTileX(n3, n2);
                final int screenToTileY = this.screenToTileY(n3, n2);
                if (screenToTileX >= 0 && screenToTileY >= 0 && screenToTileX < 66 && screenToTileY < 66) {
                    final byte b = array[n4 + n5 * n];
                    if ((this.cellGrid[screenToTileY][screenToTileX] & 0xFF) == 0x8) {
                        this.cellGrid[screenToTileY][screenToTileX] &= 0xFFFFFF00;
                    }
                    if (b != 0 && b != 4 && (b != 2 || n3 % 56 == 0) && (b != 3 || n3 % 56 != 0)) {
                        this.cellGrid[screenToTileY][screenToTileX] &= 0xFFFFFF00;
                        this.cellGrid[screenToTileY][screenToTileX] |= 0x8;
                    }
                }
            }
        }
    }

    /**
     * Screen y of the corner of the tile under a world point; together with isoToScreenXInline it
     * snaps a point to its tile.
     */
    final int isoToScreenYInline(final int n, final int n2) {
        final int worldToTileX = this.worldToTileX(n, n2);
        final int worldToTileY = this.worldToTileY(n, n2);
        final int originX = this.isoOriginX;
        return (worldToTileX + worldToTileY) * 14 + this.isoOriginY + 14;
    }

    /**
     * Returns the first building passing the common filter whose state fits mode n2, or null; n is
     * not used. The filter drops stores, decorations, special, inactive or disabled buildings, and
     * states 1, 2 and 17. Mode 0 wants state 3, mode 2 state 13, mode 4 state 8, mode 5 state 9
     * and mode 7 any state but 2, each with canInteract().
     */
    public final CityBuilding findBuildingByCategory(final int n, final int n2) {
        for (int i = 0; i < GameState.maxBuildings; ++i) {
            if (this.buildings[i] != null && this.buildings[i].buildingId != 500 && this.buildings[i].category != 3 && !this.buildings[i].isSpecial && this.buildings[i].state5 != 2 && this.buildings[i].state5 != 1 && this.buildings[i].state5 != 17 && this.buildings[i].isActive && this.buildings[i].isEnabled) {
                switch (n2) {
                    case 0: {
                        if (this.buildings[i].category != 3 && this.buildings[i].state5 == 3 && this.buildings[i].canInteract()) {
                            return this.buildings[i];
                        }
                        break;
                    }
                    case 2: {
                        if (this.buildings[i].state5 == 13 && this.buildings[i].canInteract()) {
                            return this.buildings[i];
                        }
                        break;
                    }
                    case 3: {
                        if (this.buildings[i].state5 == 2 && this.buildings[i].canInteract()) {
                            return this.buildings[i];
                        }
                        break;
                    }
                    case 4: {
                        if (this.buildings[i].state5 == 8 && this.buildings[i].canInteract()) {
                            return this.buildings[i];
                        }
                        break;
                    }
                    case 5: {
                        if (this.buildings[i].state5 == 9 && this.buildings[i].canInteract()) {
                            return this.buildings[i];
                        }
                        break;
                    }
                    case 6: {
                        if (this.buildings[i].state5 == 17 && this.buildings[i].canInteract()) {
                            return this.buildings[i];
                        }
                        break;
                    }
                    case 7: {
                        if (this.buildings[i].category != 3 && this.buildings[i].state5 != 2 && this.buildings[i].canInteract()) {
                            return this.buildings[i];
                        }
                        break;
                    }
                    default: {
                        break;
                    }
                }
            }
        }
        return null;
    }

    /**
     * Building whose footprint covers the tile under the world point, or null for empty, off-grid
     * or terrain-only cells.
     */
    public final CityBuilding getBuildingAtGrid(final int n, final int n2) {
        final int entry = this.getGridEntry(n, n2);
        CityBuilding cityBuilding = null;
        if (entry != -1 && entry != 8) {
            cityBuilding = this.buildings[entry >> 16 & 0xFFFF];
        }
        return cityBuilding;
    }

    /**
     * Recreates the buildings of world n from its record (world 10000, slot n2) or from
     * savedBuildings[n]. A leading long of 400 marks the newer format, with long timestamps and no
     * coordinate scaling. Each entry starts with an id short (group*100 + sub), x and y; the
     * fields that follow depend on the world and group and mirror saveBuildings. States are
     * applied only after all buildings exist and are sorted, then the grid is rebuilt.
     */
    public final void loadBuildings(final int n, final int n2) {
        GameState.isLoadingMap = true;
        byte savedState = 0;
        int offset = 0;
        final int[] params = new int[3];
        byte[] data;
        if (n == 10000) {
            data = GameState.loadRecord(new StringBuffer().append(n).append("buildingsave").append(n2).toString());
        }
        else {
            data = CityMap.savedBuildings[n];
        }
        final int length = data.length;
        final long now = GLLib.now();
        boolean hasVersion;
        if (length >= 8 && GLLib.readLong(data, 0) == 400L) {
            offset = 8;
            hasVersion = true;
        }
        else {
            hasVersion = false;
        }
        // Other worlds store a byte, written as 1, before saveExtra, so the read skips one byte.
        if (n != 10000) {
            final int extraOffset = offset + 1;
            this.saveExtra = GLLib.readByte(data, extraOffset);
            offset = extraOffset + 1;
        }
        while (offset < length) {
            final short code = GLLib.readShort(data, offset);
            int position = offset + 2;
            final int group = code / 100;
            final int sub = code % 100;
            final int type = group + 2;
            int px = GLLib.readShort(data, position);
            position += 2;
            int py = GLLib.readShort(data, position);
            offset = position + 2;
            // Saves without a version header were written with 72-pixel tiles.
            if ((GameConfig.screenWidth == 480 || GameConfig.screenWidth == 320 || GameState.getDeviceName().equals("C1905")) && !hasVersion) {
                px = px * 56 / 72;
                py = py * 56 / 72;
            }
            // Decorations (group 3) have no state byte and always load in state 3.
            if (group != 3) {
                savedState = GLLib.readByte(data, offset);
                ++offset;
            }
            params[0] = sub;
            params[1] = 0;
            CityBuilding cityBuilding;
            if (n != 10000 && group == 5) {
                final short storeType = GLLib.readShort(data, offset);
                offset += 2;
                cityBuilding = CityBuilding.create(this, px, py, type, params, false);
                cityBuilding.spareE = storeType;
            }
            else {
                cityBuilding = CityBuilding.create(this, px, py, type, params, false);
                if (group != 3) {
                    cityBuilding.savedState = savedState;
                }
                else {
                    cityBuilding.savedState = 3;
                }
            }
            cityBuilding.refresh();
            // World 10000 adds state data for state 2, an optional task of three bytes, and
            // progress for state 17.
            if (n == 10000) {
                if (group != 3) {
                    if (cityBuilding.savedState == 2) {
                        cityBuilding.stateData = GLLib.readByte(data, offset);
                        ++offset;
                    }
                    cityBuilding.hasTask = GLLib.readByte(data, offset) != 0;
                    ++offset;
                    if (cityBuilding.hasTask) {
                        cityBuilding.taskId = GLLib.readByte(data, offset);
                        ++offset;
                        cityBuilding.taskStage = GLLib.readByte(data, offset);
                        ++offset;
                        cityBuilding.taskSlot = GLLib.readByte(data, offset);
                        ++offset;
                        cityBuilding.startTask(cityBuilding.taskId, cityBuilding.taskStage, cityBuilding.taskSlot);
                    }
                    if (cityBuilding.savedState == 17) {
                        cityBuilding.savedProgress = GLLib.readByte(data, offset);
                        ++offset;
                    }
                }
            }
            else if (cityBuilding.category != 3) {
                cityBuilding.actionUsed = GLLib.readByte(data, offset) != 0;
                ++offset;
                cityBuilding.savedProgress = GLLib.readByte(data, offset);
                ++offset;
            }
            if ((n == 10000 || group != 5) && group != 3) {
                if (hasVersion) {
                    cityBuilding.timerValue = GLLib.readInt(data, offset);
                    offset += 4;
                    cityBuilding.timerBase = GLLib.readInt(data, offset);
                    offset += 4;
                    cityBuilding.timerStamp = GLLib.readLong(data, offset);
                    offset += 8;
                }
                else {
                    cityBuilding.timerValue = GLLib.readInt(data, offset);
                    offset += 4;
                    cityBuilding.timerBase = GLLib.readInt(data, offset);
                    offset += 4;
                    cityBuilding.timerStamp = GLLib.readInt(data, offset);
                    offset += 4;
                    cityBuilding.timerStamp = now - cityBuilding.timerBase;
                    cityBuilding.timerValue = cityBuilding.timerBase;
                }
                cityBuilding.tier = GLLib.readByte(data, offset);
                ++offset;
                cityBuilding.spareI = GLLib.readShort(data, offset);
                offset += 2;
                cityBuilding.lastCheckMin = GLLib.readInt(data, offset);
                offset += 4;
            }
            if (group == 6) {
                cityBuilding.optionEnabled = GLLib.readByte(data, offset) != 0;
                ++offset;
            }
            GameState.addToScene(cityBuilding, true);
        }
        this.updateSortedCopy();
        this.sortBuildingsByPriority();
        // Saved states and progress are only applied on world 10000.
        if (n == 10000) {
            for (int i = 0; i < GameState.maxBuildings; ++i) {
                if (this.buildings[i] != null) {
                    this.buildings[i].setState(this.buildings[i].savedState);
                    this.buildings[i].progress = this.buildings[i].savedProgress;
                }
            }
        }
        this.rebuildGrid();
        GameState.isLoadingMap = false;
    }

    /**
     * Starts a gesture: resets the drag box and touch sample, remembers the tile, and acts on the
     * state if canDropAt allows the touch. In state 1 it picks up the touched building, in 3 and 4
     * it selects a target for the release, and in 2 and 5 it refreshes the bonus preview. It then
     * decides whether later drags move the selection or scroll.
     */
    public final void onPointerPressed(final int n, final int n2) {
        final int cameraX = GameState.cameraX;
        final int cameraY = GameState.cameraY;
        this.hasDragged = false;
        this.touchMinX = n;
        this.touchMaxX = n;
        this.touchMinY = n2;
        this.touchMaxY = n2;
        final int worldX = GameState.toWorld(n);
        final int worldY = GameState.toWorld(n2);
        GameState.toWorld(cameraX);
        GameState.toWorld(cameraY);
        this.updateCellTracking(worldX, worldY);
        this.lastTouchTime = 0L;
        for (int i = 0; i <= 0; ++i) {
            this.touchXs[0] = -1;
            this.touchYs[0] = -1;
        }
        this.recordTouchPoint(worldX, worldY);
        this.hoverCellX = this.isoToScreenXInline(worldX, worldY);
        this.hoverCellY = this.isoToScreenYInline(worldX, worldY);
        if (this.canDropAt(worldX, worldY)) {
            switch (this.state) {
                case 1: {
                    this.hoverCellX = this.isoToScreenXInline(worldX, worldY);
                    this.hoverCellY = this.isoToScreenYInline(worldX, worldY);
                    if (this.selectedBuilding == null) {
                        // Buildings in state 2 cannot be picked up here (blockType 1).
                        final CityBuilding touched = this.findBuildingAt(worldX, worldY, 1);
                        if (touched != null) {
                            this.selectedBuilding = touched;
                            // A road is tested at its own position so its neighbours and lastRoadX
                            // are set before it leaves.
                            if (this.selectedBuilding.buildingId == 300) {
                                this.lastRoadX = -1;
                                this.loadNeighbours(this.selectedBuilding);
                                this.tryPlaceBuilding(this.selectedBuilding, true);
                            }
                            this.setCursorPosition(this.selectedBuilding.x, this.selectedBuilding.y, this.selectedBuilding.size);
                            GameState.playSound(15, 1);
                            this.selectedBuilding.setState(4);
                            this.savedX = this.selectedBuilding.x;
                            this.savedY = this.selectedBuilding.y;
                            CityMap.placementBlocked = false;
                            if (this.selectedBuilding.buildingId == 300) {
                                this.lastRoadX = this.selectedBuilding.x;
                                this.lastRoadY = this.selectedBuilding.y;
                            }
                            else {
                                // Non-road buildings clear their own cells so the footprint test
                                // does not block on themselves; roads keep them until
                                // tryPlaceBuilding lifts them.
                                this.clearBuildingCells(this.selectedBuilding.x, this.selectedBuilding.y, this.selectedBuilding.size);
                            }
                            this.setCursorPosition(this.selectedBuilding.x, this.selectedBuilding.y, this.selectedBuilding.size);
                            this.updateBonuses();
                            this.updateNeighbourCounts(this.selectedBuilding);
                            final CityBuilding selectedBuilding = this.selectedBuilding;
                            final int x = selectedBuilding.x;
                            final int y = selectedBuilding.y;
                            final int width = selectedBuilding.size * 56;
                            final int height = selectedBuilding.size * 28;
                            final float scale = GameState.zoomPercent / 100.0F;
                            final int anchorX = (int) (x * scale) - GameState.cameraX + (int) (width * scale) / 2;
                            final int anchorY = (int) (y * scale) - GameState.cameraY;
                            GameState.setPickupAnchor(anchorX, (int) (height * scale) / 2 + anchorY);
                        }
                    }
                    break;
                }
                case 2: {
                    this.hoverCellX = this.isoToScreenXInline(worldX, worldY);
                    this.hoverCellY = this.isoToScreenYInline(worldX, worldY);
                    this.updateBonuses();
                    this.updateNeighbourCounts(this.selectedBuilding);
                    break;
                }
                case 3: {
                    this.selectedBuilding = this.findBuildingAt(worldX, worldY, 1);
                    if (this.selectedBuilding != null) {
                        this.loadNeighbours(this.selectedBuilding);
                        this.setCursorPosition(this.selectedBuilding.x, this.selectedBuilding.y, this.selectedBuilding.size);
                        CityMap.placementBlocked = false;
                    }
                    break;
                }
                case 4: {
                    this.selectedBuilding = this.findBuildingAt(worldX, worldY, 1);
                    if (this.selectedBuilding != null) {
                        this.loadNeighbours(this.selectedBuilding);
                        this.setCursorPosition(this.selectedBuilding.x, this.selectedBuilding.y, this.selectedBuilding.size);
                        CityMap.placementBlocked = false;
                    }
                    break;
                }
                case 5: {
                    this.hoverCellX = this.isoToScreenXInline(worldX, worldY);
                    this.hoverCellY = this.isoToScreenYInline(worldX, worldY);
                    this.updateBonuses();
                    this.updateNeighbourCounts(this.selectedBuilding);
                    break;
                }
                default: {
                    break;
                }
            }
            this.touchHitsBuilding = false;
            // In idle state this only notes whether a building is under the press.
            if (this.state == 0 && this.findBuildingAt(worldX, worldY, 1) != null) {
                this.touchHitsBuilding = true;
            }
            if (isTouchingBuilding(worldX, worldY, this.selectedBuilding)) {
                this.isDraggingBuilding = true;
            }
            else {
                this.isDraggingBuilding = false;
            }
            // In move mode placement stays blocked until the building sits on the move target.
            if (this.isMoveMode && this.selectedBuilding != null) {
                if (this.moveTargetX == this.selectedBuilding.x && this.moveTargetY == this.selectedBuilding.y) {
                    CityMap.placementBlocked = false;
                }
                else {
                    CityMap.placementBlocked = true;
                }
            }
        }
    }

    /**
     * Tracks the drag extent and then either scrolls the view by the pointer delta or moves the
     * selected building, depending on state and isDraggingBuilding. Moving snaps to the tile under
     * the pointer plus the camera. The move-mode check at the end overrides placementBlocked.
     */
    public final void onPointerDragged(final int n, final int n2) {
        if (n < this.touchMinX) {
            this.touchMinX = n;
        }
        if (n > this.touchMaxX) {
            this.touchMaxX = n;
        }
        if (n2 < this.touchMinY) {
            this.touchMinY = n2;
        }
        if (n2 > this.touchMaxY) {
            this.touchMaxY = n2;
        }
        // A spread of 15 px on either axis turns the gesture into a drag for the rest of it.
        if (this.touchMaxX - this.touchMinX >= 15) {
            this.hasDragged = true;
        }
        if (this.touchMaxY - this.touchMinY >= 15) {
            this.hasDragged = true;
        }
        final int cameraX = GameState.cameraX;
        final int cameraY = GameState.cameraY;
        final int worldX = GameState.toWorld(n);
        final int worldY = GameState.toWorld(n2);
        final int worldCameraX = GameState.toWorld(cameraX);
        final int worldCameraY = GameState.toWorld(cameraY);
        this.updateCellTracking(worldX, worldY);
        final int mapX = worldX + worldCameraX;
        final int mapY = worldCameraY + worldY;
        switch (this.state) {
            case 0: {
                this.recordTouchPoint(worldX, worldY);
                GameState.scrollBy(GLLib.pointerX - GLLib.prevPointerX, GLLib.pointerY - GLLib.prevPointerY);
                break;
            }
            case 1: {
                // State 1 resnaps on every event; states 2 and 5 only when the tile changes.
                if (this.isDraggingBuilding) {
                    final CityBuilding selectedBuilding = this.selectedBuilding;
                    this.setRotatedOffset(mapX, mapY, selectedBuilding.size);
                    selectedBuilding.x = this.snapX;
                    selectedBuilding.y = this.snapY;
                    this.setCursorPosition(selectedBuilding.x, selectedBuilding.y, selectedBuilding.size);
                    if (selectedBuilding.buildingId == 300) {
                        this.tryPlaceBuilding(selectedBuilding, true);
                    }
                    else {
                        CityMap.placementBlocked = this.isCellBlocked(this.worldToCellIndex(selectedBuilding.x, selectedBuilding.y), selectedBuilding.size);
                    }
                    this.updateNeighbourCounts(this.selectedBuilding);
                    break;
                }
                this.recordTouchPoint(worldX, worldY);
                GameState.scrollBy(GLLib.pointerX - GLLib.prevPointerX, GLLib.pointerY - GLLib.prevPointerY);
                break;
            }
            case 2: {
                if (this.isDraggingBuilding) {
                    // Extensions are ids in the 5xx range other than the store itself.
                    final int isExtension = this.selectedBuilding.buildingId / 100 == 5 && this.selectedBuilding.buildingId != 500 ? 1 : 0;
                    if (this.hasCellChanged()) {
                        // A new tile starts a new spiral search.
                        this.searchOrigin = -1;
                        this.pathCurrent = -1;
                        this.setGridBuildingCell(this.selectedBuilding, mapX, mapY);
                        this.updateNeighbourCounts(this.selectedBuilding);
                        if (isExtension != 0) {
                            // In move mode an extension is bought as soon as it reaches the
                            // target, and its preview is then discarded.
                            if (this.isMoveMode && this.selectedBuilding != null) {
                                int reachedTarget;
                                if (this.moveTargetX == this.selectedBuilding.x && this.moveTargetY == this.selectedBuilding.y) {
                                    this.snapToNearbyStore(this.selectedBuilding);
                                    GameState.advanceTutorial(10);
                                    reachedTarget = 1;
                                }
                                else {
                                    CityMap.placementBlocked = true;
                                    reachedTarget = 0;
                                }
                                if (!CityMap.placementBlocked) {
                                    this.purchaseSelected();
                                    if (reachedTarget != 0) {
                                        this.placedFromStore = false;
                                        this.discardSelected();
                                    }
                                }
                                break;
                            }
                            // Outside move mode it keeps buying while the selection can still snap
                            // onto a store, since purchaseSelected may replace selectedBuilding
                            // with a fresh preview.
                            do {
                                if (!CityMap.placementBlocked) {
                                    this.purchaseSelected();
                                }
                            } while (this.selectedBuilding != null && this.snapToNearbyStore(this.selectedBuilding));
                        }
                    }
                    break;
                }
                this.recordTouchPoint(worldX, worldY);
                GameState.scrollBy(GLLib.pointerX - GLLib.prevPointerX, GLLib.pointerY - GLLib.prevPointerY);
                break;
            }
            case 3: {
                this.recordTouchPoint(worldX, worldY);
                GameState.scrollBy(GLLib.pointerX - GLLib.prevPointerX, GLLib.pointerY - GLLib.prevPointerY);
                break;
            }
            case 4: {
                this.recordTouchPoint(worldX, worldY);
                GameState.scrollBy(GLLib.pointerX - GLLib.prevPointerX, GLLib.pointerY - GLLib.prevPointerY);
                break;
            }
            case 5: {
                if (this.isDraggingBuilding) {
                    if (this.hasCellChanged()) {
                        this.setGridBuildingCell(this.selectedBuilding, mapX, mapY);
                        this.updateNeighbourCounts(this.selectedBuilding);
                    }
                    break;
                }
                this.recordTouchPoint(worldX, worldY);
                GameState.scrollBy(GLLib.pointerX - GLLib.prevPointerX, GLLib.pointerY - GLLib.prevPointerY);
                break;
            }
            default: {
                break;
            }
        }
        if (this.isMoveMode && this.selectedBuilding != null) {
            if (this.moveTargetX == this.selectedBuilding.x && this.moveTargetY == this.selectedBuilding.y) {
                CityMap.placementBlocked = false;
            }
            else {
                CityMap.placementBlocked = true;
            }
        }
    }

    /**
     * Ends a gesture unless input is locked. Idle taps open a building or its visit action, state
     * 1 confirms or cancels a move on a second tap, states 2 and 5 settle placement, and states 3
     * and 4 ask to sell or store. Early returns skip the final move-mode check and keep
     * isDraggingBuilding.
     */
    public final void onPointerReleased(final int n, final int n2) {
        if (GameState.inputLock == 0) {
            final int cameraX = GameState.cameraX;
            final int cameraY = GameState.cameraY;
            final int worldX = GameState.toWorld(n);
            final int worldY = GameState.toWorld(n2);
            final int worldCameraX = GameState.toWorld(cameraX);
            final int worldCameraY = GameState.toWorld(cameraY);
            this.updateCellTracking(worldX, worldY);
            final int mapX = worldX + worldCameraX;
            final int mapY = worldCameraY + worldY;
            if (this.canDropAt(worldX, worldY)) {
                switch (this.state) {
                    case 0: {
                        // Picking starts here unless locked; findBuildingAt then records what was
                        // tapped.
                        if (!GameState.pickingLocked) {
                            GameState.pickingActive = true;
                            GameState.pickedIndex = -1;
                        }
                        // blockType 2 lets buildings in state 2 be tapped as well.
                        final CityBuilding touched = this.findBuildingAt(worldX, worldY, 2);
                        if (touched != null && touched.buildingId != 300 && 8 != touched.state5) {
                            GameState.playSound(15, 1);
                        }
                        this.setScrollOffset(this.getTouchX(), this.getTouchY(), worldX, worldY);
                        if (!this.hasDragged && touched != null) {
                            // In visit mode a tap first notifies the building. An eligible
                            // building with coins available gets the action button above it, with
                            // false for state 17; otherwise a popup tells why, or nothing happens.
                            if (GameState.visitMode) {
                                touched.onVisitTap();
                                if (touched.category != 3 && touched.buildingId != 500 && !touched.actionUsed && !touched.isSpecial && GameState.getResource(Popup.coinResource) > 0) {
                                    this.selectedBuilding = touched;
                                    if (touched.state5 != 17) {
                                        GameState.showActionButton(this.selectedBuilding.x + (this.selectedBuilding.size - 2) * 56 - GameState.cameraX, this.selectedBuilding.y - 14 - GameState.cameraY, true);
                                        break;
                                    }
                                    GameState.showActionButton(this.selectedBuilding.x + (this.selectedBuilding.size - 2) * 56 - GameState.cameraX, this.selectedBuilding.y - 14 - GameState.cameraY, false);
                                    break;
                                }
                                if (touched.category != 3 && GameState.getResource(Popup.coinResource) <= 0) {
                                    Popup.show(1, 10255, true, true);
                                    break;
                                }
                                if (touched.actionUsed) {
                                    Popup.show(1, 10254, true, true);
                                }
                                break;
                            }
                            touched.onTap();
                            break;
                        }
                        return;
                    }
                    case 1: {
                        if (!this.isDraggingBuilding) {
                            this.setScrollOffset(this.getTouchX(), this.getTouchY(), worldX, worldY);
                        }
                        if (this.hasDragged) {
                            CityMap.canTap = false;
                            return;
                        }
                        final int tileX = this.isoToScreenXInline(worldX, worldY);
                        final int tileY = this.isoToScreenYInline(worldX, worldY);
                        // Only a release on the pressed tile counts; it is the second such tap
                        // that confirms or cancels.
                        if (this.selectedBuilding != null && tileX == this.hoverCellX && tileY == this.hoverCellY) {
                            if (CityMap.canTap) {
                                CityMap.canTap = false;
                            }
                            else {
                                if (!CityMap.placementBlocked) {
                                    if (this.selectedBuilding.buildingId == 300) {
                                        this.tryPlaceBuilding(this.selectedBuilding, true);
                                    }
                                    this.confirmPlacement();
                                }
                                else {
                                    this.cancelPlacement();
                                }
                                GameState.resetTouchState();
                                CityMap.canTap = true;
                            }
                        }
                        if (this.selectedBuilding != null) {
                            this.updateNeighbourCounts(this.selectedBuilding);
                        }
                        break;
                    }
                    case 2: {
                        final int tileX = this.isoToScreenXInline(worldX, worldY);
                        final int tileY = this.isoToScreenYInline(worldX, worldY);
                        int isExtension;
                        if (this.selectedBuilding.buildingId / 100 == 5 && this.selectedBuilding.buildingId != 500) {
                            isExtension = 1;
                        }
                        else {
                            isExtension = 0;
                        }
                        // Non-extensions resnap on a tap in the pressed tile; the spiral search
                        // restarts.
                        if (this.selectedBuilding != null && tileX == this.hoverCellX && tileY == this.hoverCellY && isExtension == 0) {
                            this.searchOrigin = -1;
                            this.pathCurrent = -1;
                            this.setGridBuildingCell(this.selectedBuilding, mapX, mapY);
                        }
                        if (!this.isDraggingBuilding) {
                            this.updateNeighbourCounts(this.selectedBuilding);
                            this.setScrollOffset(this.getTouchX(), this.getTouchY(), worldX, worldY);
                            if (this.hasDragged) {
                                return;
                            }
                            if (this.isMoveMode && this.selectedBuilding != null) {
                                if (this.moveTargetX == this.selectedBuilding.x && this.moveTargetY == this.selectedBuilding.y) {
                                    CityMap.placementBlocked = false;
                                    GameState.advanceTutorial(10);
                                }
                                else {
                                    CityMap.placementBlocked = true;
                                }
                            }
                        }
                        else if (this.isMoveMode && this.selectedBuilding != null) {
                            if (this.moveTargetX == this.selectedBuilding.x && this.moveTargetY == this.selectedBuilding.y) {
                                CityMap.placementBlocked = false;
                                GameState.advanceTutorial(10);
                            }
                            else {
                                CityMap.placementBlocked = true;
                            }
                        }
                        // An extension preview ends here either way: bought if allowed and,
                        // outside move mode, only for an undragged press on it; then it is
                        // discarded and restoreX is cleared.
                        if (this.selectedBuilding != null && isExtension != 0) {
                            if (this.isMoveMode) {
                                if (!CityMap.placementBlocked) {
                                    this.purchaseSelected();
                                    this.discardSelected();
                                    this.placedFromStore = false;
                                }
                                return;
                            }
                            if (!CityMap.placementBlocked && this.isDraggingBuilding && !this.hasDragged) {
                                this.purchaseSelected();
                            }
                            CityMap.restoreX = -1;
                            CityMap.restoreY = -1;
                            this.discardSelected();
                            this.placedFromStore = false;
                            return;
                        }
                        break;
                    }
                    case 3: {
                        if (!this.hasDragged) {
                            this.askSellSelected();
                            break;
                        }
                        return;
                    }
                    case 4: {
                        if (!this.hasDragged) {
                            if (this.selectedBuilding != null) {
                                if (canPlaceBuilding(this.selectedBuilding)) {
                                    // Capacity is ten plus the storage bonus.
                                    final int capacity = GameState.storageBonus + 10;
                                    if (CityMap.storeCount <= capacity) {
                                        Popup.show(2, 13347, true, true);
                                        break;
                                    }
                                    Popup.show(1, 13349, true, true);
                                    break;
                                }
                                Popup.show(1, 13348, true, true);
                            }
                            break;
                        }
                        return;
                    }
                    case 5: {
                        final int tileX = this.isoToScreenXInline(worldX, worldY);
                        final int tileY = this.isoToScreenYInline(worldX, worldY);
                        if (this.selectedBuilding != null && tileX == this.hoverCellX && tileY == this.hoverCellY) {
                            this.setGridBuildingCell(this.selectedBuilding, mapX, mapY);
                        }
                        if (!this.isDraggingBuilding) {
                            this.updateNeighbourCounts(this.selectedBuilding);
                            this.setScrollOffset(this.getTouchX(), this.getTouchY(), worldX, worldY);
                            if (!this.hasDragged) {
                                if (this.isMoveMode && this.selectedBuilding != null) {
                                    if (this.moveTargetX == this.selectedBuilding.x && this.moveTargetY == this.selectedBuilding.y) {
                                        CityMap.placementBlocked = false;
                                        GameState.advanceTutorial(10);
                                        break;
                                    }
                                    CityMap.placementBlocked = true;
                                }
                                break;
                            }
                            return;
                        }
                        if (this.isMoveMode && this.selectedBuilding != null) {
                            if (this.moveTargetX == this.selectedBuilding.x && this.moveTargetY == this.selectedBuilding.y) {
                                CityMap.placementBlocked = false;
                                GameState.advanceTutorial(10);
                                break;
                            }
                            CityMap.placementBlocked = true;
                        }
                        break;
                    }
                    default: {
                        break;
                    }
                }
                if (this.isMoveMode && this.selectedBuilding != null) {
                    if (this.moveTargetX == this.selectedBuilding.x && this.moveTargetY == this.selectedBuilding.y) {
                        CityMap.placementBlocked = false;
                    }
                    else {
                        CityMap.placementBlocked = true;
                    }
                }
                this.isDraggingBuilding = false;
            }
        }
    }

    /**
     * Tile column of a screen point, inverting isoToScreenX and isoToScreenY; 784 is 28*28.
     * Example: with the point 28 px right and 70 px below the origin, ((29*14) + 70*28)/784 = 3.
     */
    final int screenToTileX(final int n, final int n2) {
        return ((n + 1 - this.isoOriginX) * 14 + (n2 - this.isoOriginY) * 28) / 784;
    }

    /**
     * Tile row of a screen point. Example: the same point gives (1960 - 406)/784 = 1. Division
     * truncates toward zero, so points just left of or above the origin give 0, not -1.
     */
    final int screenToTileY(final int n, final int n2) {
        final int n3 = (n + 1 - this.isoOriginX) * 14;
        return ((n2 - this.isoOriginY) * 28 - n3) / 784;
    }

    /**
     * Screen x of the corner of the tile under a world point.
     */
    final int isoToScreenXInline(final int n, final int n2) {
        final int n3 = (this.worldToTileX(n, n2) - this.worldToTileY(n, n2)) * 28 + this.isoOriginX - 28;
        final int originY = this.isoOriginY;
        return n3;
    }

    /**
     * Opens a placement preview for building id n unless the map is full. Extensions go onto
     * copiedBuilding and are bought at once, or onto the store nearest the screen centre, or to
     * the screen centre. Other buildings use (x, y) snapped when b is set, or with -1, -1 the free
     * cell nearest the screen centre. The preview is tested, shown and the map enters state 2.
     */
    public final void setHighlight(final int n, int x, int y, final boolean b) {
        int anchorMarker = 0;
        if (this.countBuildings() == GameState.maxBuildings) {
            Popup.showText(1, GLLib.replaceParam(GameState.getText(13392), String.valueOf(GameState.maxBuildings)), true, true);
            this.setState(0);
        }
        else {
            this.pendingType = n;
            final int group = n / 100;
            final int[] params = {n % 100, 0, -1};
            GLLib.resetTimer();
            this.selectedBuilding = CityBuilding.create(this, x, y, group + 2, params, true);
            placement: {
                // The labelled break after an immediate purchase skips the test and state change
                // below, since purchaseSelected has already moved on.
                if (group == 5 && n != 500) {
                    if (this.copiedBuilding != null) {
                        this.selectedBuilding.x = this.copiedBuilding.x;
                        this.selectedBuilding.y = this.copiedBuilding.y;
                        this.targetBuilding = this.copiedBuilding;
                        this.copiedBuilding = null;
                        this.placedFromStore = true;
                        this.purchaseSelected();
                        break placement;
                    }
                    if (this.findNearestStore(GameState.toWorld(GameConfig.screenWidth / 2 + GameState.cameraX), GameState.toWorld(GameConfig.screenHeight / 2 + GameState.cameraY))) {
                        // Only the first extension preview moves onto the store; later ones keep
                        // the position given by the caller.
                        if (!this.placedFromStore) {
                            this.selectedBuilding.x = this.nearestX;
                            this.selectedBuilding.y = this.nearestY;
                            this.placedFromStore = true;
                            scrollViewTo(this.nearestX, this.nearestY, this.selectedBuilding.size);
                        }
                        this.targetBuilding = this.buildings[this.nearestIndex];
                        anchorMarker = 0;
                    }
                    else {
                        this.selectedBuilding.x = GameState.toWorld(GameConfig.screenWidth / 2 + GameState.cameraX);
                        this.selectedBuilding.y = GameState.toWorld(GameConfig.screenHeight / 2 + GameState.cameraY);
                        anchorMarker = 0;
                    }
                }
                else {
                    if (x == -1 && y == -1) {
                        final int size = this.selectedBuilding.size;
                        x = GameState.toWorld(GameConfig.screenWidth / 2 + GameState.cameraX);
                        y = GameState.toWorld(GameConfig.screenHeight / 2 + GameState.cameraY);
                        final int freeCell = this.findNearestFreeCell(this.worldToCellIndex(x, y), size);
                        if (freeCell != -1) {
                            final int col = freeCell % 66;
                            final int row = freeCell / 66;
                            this.selectedBuilding.x = this.isoToScreenX(col, row);
                            this.selectedBuilding.y = this.isoToScreenY(col, row);
                            scrollViewTo(this.selectedBuilding.x, this.selectedBuilding.y, size);
                        }
                        else {
                            this.setRotatedOffset(x, y, this.selectedBuilding.size);
                            this.selectedBuilding.x = this.snapX;
                            this.selectedBuilding.y = this.snapY;
                        }
                    }
                    if (b) {
                        this.setRotatedOffset(x, y, this.selectedBuilding.size);
                        this.selectedBuilding.x = this.snapX;
                        this.selectedBuilding.y = this.snapY;
                    }
                    if (this.selectedBuilding.buildingId == 300) {
                        this.lastRoadX = -1;
                    }
                    // Only non-extension previews anchor the placement marker.
                    anchorMarker = 1;
                }
                this.updateBuildingValidity(this.selectedBuilding);
                this.setCursorPosition(this.selectedBuilding.x, this.selectedBuilding.y, this.selectedBuilding.size);
                this.selectedBuilding.setState(1);
                this.setState(2);
            }
            if (this.selectedBuilding != null && anchorMarker != 0) {
                anchorPlacementMarker(this.selectedBuilding);
            }
        }
    }

    /**
     * Writes a building's footprint: slot in the high 16 bits, type n3 in the low byte, and each
     * cell's part number in bits 8-15. Example: slot 7, type 3, size 2 gives 0x70003, 0x70103,
     * 0x70203 and 0x70403. The shape matches isCellBlocked, and cells off the grid are skipped.
     */
    public final void markBuildingCells(final int n, final int n2, final int n3, final int n4, final int n5) {
        final int gridIndexAt = this.gridIndexAt(n, n2);
        if (gridIndexAt >= 0) {
            final int value = n4 << 16 | n3;
            switch (n5) {
                case 1: {
                    this.setGridEntry(getAdjacentIndex(gridIndexAt, 16), value);
                    break;
                }
                case 2: {
                    this.setGridEntry(getAdjacentIndex(gridIndexAt, 16), value);
                    this.setGridEntry(getAdjacentIndex(gridIndexAt, 0), value | 0x100);
                    this.setGridEntry(getAdjacentIndex(gridIndexAt, 3), value | 0x200);
                    this.setGridEntry(getAdjacentIndex(gridIndexAt, 14), value | 0x400);
                    break;
                }
                case 3: {
                    this.setGridEntry(getAdjacentIndex(gridIndexAt, 16), value);
                    this.setGridEntry(getAdjacentIndex(gridIndexAt, 0), value | 0x100);
                    this.setGridEntry(getAdjacentIndex(gridIndexAt, 3), value | 0x200);
                    this.setGridEntry(getAdjacentIndex(gridIndexAt, 14), value | 0x400);
                    final int adjacentIndex = getAdjacentIndex(gridIndexAt, 14);
                    if (adjacentIndex != -1) {
                        this.setGridEntry(getAdjacentIndex(adjacentIndex, 12), value | 0x300);
                        this.setGridEntry(getAdjacentIndex(adjacentIndex, 15), value | 0x500);
                        this.setGridEntry(getAdjacentIndex(adjacentIndex, 0), value | 0x700);
                        this.setGridEntry(getAdjacentIndex(adjacentIndex, 3), value | 0x800);
                        this.setGridEntry(getAdjacentIndex(adjacentIndex, 14), value | 0xB00);
                    }
                    break;
                }
                case 4: {
                    this.setGridEntry(getAdjacentIndex(gridIndexAt, 16), value);
                    this.setGridEntry(getAdjacentIndex(gridIndexAt, 0), value | 0x100);
                    this.setGridEntry(getAdjacentIndex(gridIndexAt, 3), value | 0x200);
                    this.setGridEntry(getAdjacentIndex(gridIndexAt, 14), value | 0x400);
                    this.setGridEntry(getAdjacentIndex(gridIndexAt, 8), value | 0x600);
                    this.setGridEntry(getAdjacentIndex(gridIndexAt, 11), value | 0x900);
                    final int adjacentIndex2 = getAdjacentIndex(gridIndexAt, 14);
                    if (adjacentIndex2 != -1) {
                        this.setGridEntry(getAdjacentIndex(adjacentIndex2, 12), value | 0x300);
                        this.setGridEntry(getAdjacentIndex(adjacentIndex2, 15), value | 0x500);
                        this.setGridEntry(getAdjacentIndex(adjacentIndex2, 0), value | 0x700);
                        this.setGridEntry(getAdjacentIndex(adjacentIndex2, 3), value | 0x800);
                        this.setGridEntry(getAdjacentIndex(adjacentIndex2, 14), value | 0xB00);
                    }
                    final int adjacentIndex3 = getAdjacentIndex(adjacentIndex2, 14);
                    if (adjacentIndex3 != -1) {
                        this.setGridEntry(getAdjacentIndex(adjacentIndex3, 12), value | 0xA00);
                        this.setGridEntry(getAdjacentIndex(adjacentIndex3, 15), value | 0xC00);
                        this.setGridEntry(getAdjacentIndex(adjacentIndex3, 0), value | 0xD00);
                        this.setGridEntry(getAdjacentIndex(adjacentIndex3, 3), value | 0xE00);
                        this.setGridEntry(getAdjacentIndex(adjacentIndex3, 14), value | 0xF00);
                    }
                    break;
                }
                default: {
                    break;
                }
            }
        }
    }

    /**
     * Opens a preview of id n at the screen centre snapped to its tile, enters state 5 and sets
     * the building's option flag from b; refuses with a popup when the map is full.
     */
    public final void beginPlacingBuilding(final int n, final int n2, final int n3, final boolean b) {
        if (this.countBuildings() == GameState.maxBuildings) {
            Popup.showText(1, GLLib.replaceParam(GameState.getText(13392), String.valueOf(GameState.maxBuildings)), true, true);
            this.setState(0);
        }
        else {
            this.pendingType = n;
            final int group = n / 100;
            final int[] params = {n % 100, 0, -1};
            final int x = GameState.toWorld(GameConfig.screenWidth / 2 + GameState.cameraX);
            final int y = GameState.toWorld(GameConfig.screenHeight / 2 + GameState.cameraY);
            this.selectedBuilding = CityBuilding.create(this, x, y, group + 2, params, true);
            this.setRotatedOffset(x, y, this.selectedBuilding.size);
            this.selectedBuilding.x = this.snapX;
            this.selectedBuilding.y = this.snapY;
            this.updateBuildingValidity(this.selectedBuilding);
            this.setCursorPosition(this.selectedBuilding.x, this.selectedBuilding.y, this.selectedBuilding.size);
            this.selectedBuilding.setState(1);
            this.setState(5);
            this.selectedBuilding.optionEnabled = b;
            anchorPlacementMarker(this.selectedBuilding);
        }
    }

    /**
     * Writes every building except previews (state 1) into a buffer of 80 bytes each, with room
     * for the header when there are none. The layout is what loadBuildings reads: a version long
     * of 400, a 1 and saveExtra for other worlds, then entries. World 10000 goes to a record and
     * others to savedBuildings[world], both cut to the written length.
     */
    public final void saveBuildings(final int n) {
        int copied = 0;
        final int world = this.worldId;
        int count = 0;
        for (int i = 0; i < GameState.maxBuildings; ++i) {
            if (this.buildings[i] != null && this.buildings[i].state5 != 1) {
                ++count;
            }
        }
        final byte[] data = new byte[Math.max(count, 1) * 80];
        final int afterVersion = GLLib.writeLong(data, 0, 400L);
        int offset = world != 10000 ? GLLib.writeByte(data, GLLib.writeByte(data, afterVersion, (byte) 1), (byte) this.saveExtra) : afterVersion;
        for (int j = 0; j < GameState.maxBuildings; ++j) {
            if (this.buildings[j] != null && this.buildings[j].state5 != 1) {
                int stateValue = this.buildings[j].state5;
                final int afterId = GLLib.writeShort(data, offset, (short) this.buildings[j].buildingId);
                if (stateValue == 4) {
                    // A building being moved is saved at its original position.
                    offset = GLLib.writeShort(data, GLLib.writeShort(data, afterId, (short) this.savedX), (short) this.savedY);
                    // A building still being moved saves its rest state as well as its pick-up
                    // position.
                    stateValue = this.buildings[j].restState;
                    if (this.buildings[j].category != 3) {
                        offset = GLLib.writeByte(data, offset, (byte) stateValue);
                    }
                }
                else {
                    offset = GLLib.writeShort(data, GLLib.writeShort(data, afterId, (short) this.buildings[j].x), (short) this.buildings[j].y);
                    if (this.buildings[j].category != 3) {
                        offset = GLLib.writeByte(data, offset, (byte) stateValue);
                    }
                }
                if (world != 10000 && this.buildings[j].category == 5) {
                    offset = GLLib.writeShort(data, offset, (short) this.buildings[j].spareE);
                }
                if (world == 10000) {
                    if (this.buildings[j].category != 3) {
                        if (stateValue == 2) {
                            offset = GLLib.writeByte(data, offset, (byte) this.buildings[j].stateData);
                        }
                        offset = GLLib.writeByte(data, offset, (byte) (this.buildings[j].hasTask ? 1 : 0));
                        if (this.buildings[j].hasTask) {
                            offset = GLLib.writeByte(data, GLLib.writeByte(data, GLLib.writeByte(data, offset, (byte) this.buildings[j].taskId), (byte) this.buildings[j].taskStage), (byte) this.buildings[j].taskSlot);
                        }
                        if (stateValue == 17) {
                            offset = GLLib.writeByte(data, offset, (byte) this.buildings[j].progress);
                        }
                    }
                }
                else if (this.buildings[j].category != 3) {
                    offset = GLLib.writeByte(data, GLLib.writeByte(data, offset, (byte) (this.buildings[j].actionUsed ? 1 : 0)), (byte) this.buildings[j].progress);
                }
                // Timers, tier, level points and last check are written for non-decorations,
                // except stores and extensions on other worlds.
                if ((world == 10000 || this.buildings[j].category != 5) && this.buildings[j].category != 3) {
                    offset = GLLib.writeInt(data, GLLib.writeShort(data, GLLib.writeByte(data, GLLib.writeLong(data, GLLib.writeInt(data, GLLib.writeInt(data, offset, this.buildings[j].timerValue), this.buildings[j].timerBase), this.buildings[j].timerStamp), (byte) this.buildings[j].tier), (short) this.buildings[j].spareI), this.buildings[j].lastCheckMin);
                }
                if (this.buildings[j].hasOption) {
                    offset = GLLib.writeByte(data, offset, (byte) (this.buildings[j].optionEnabled ? 1 : 0));
                }
            }
        }
        if (world == 10000) {
            final byte[] trimmed = new byte[offset];
            for (; copied < offset; ++copied) {
                trimmed[copied] = data[copied];
            }
            GameState.saveRecord(new StringBuffer().append(this.worldId).append("buildingsave").append(n).toString(), trimmed);
        }
        else {
            CityMap.savedBuildings[world] = new byte[offset];
            for (; copied < offset; ++copied) {
                CityMap.savedBuildings[world][copied] = data[copied];
            }
        }
    }

    /**
     * Writes a flag byte of 1, the count and 3 bytes per stored building, the layout
     * loadBuildingStores reads.
     */
    public final void saveBuildingStores(final int n) {
        final int count = CityMap.storeCount;
        final byte[] data = new byte[count * 3 + 3];
        int offset = GLLib.writeShort(data, GLLib.writeByte(data, 0, (byte) 1), (short) count);
        for (int i = 0; i < count; ++i) {
            offset = GLLib.writeByte(data, GLLib.writeShort(data, offset, (short) CityMap.storeIds[i]), CityMap.storeFlags[i]);
        }
        GameState.saveRecord("buildingstoresave" + n, data);
    }

    /**
     * True when any building matches type n.
     */
    public final boolean hasBuildingOfType(final int n) {
        boolean b = false;
        for (int i = 0; i < GameState.maxBuildings; ++i) {
            if (this.buildings[i] != null && this.buildings[i].matches(n)) {
                b = true;
                break;
            }
        }
        return b;
    }

    /**
     * Completes every task with id n.
     */
    public final void completeTasks(final int n) {
        for (int i = 0; i < GameState.maxBuildings; ++i) {
            if (this.buildings[i] != null && this.buildings[i].hasTask && this.buildings[i].taskId == n) {
                this.buildings[i].completeTask();
            }
        }
    }

    /**
     * Drops task n from every building without completing it.
     */
    public final void cancelTasks(final int n) {
        for (int i = 0; i < GameState.maxBuildings; ++i) {
            if (this.buildings[i] != null && this.buildings[i].hasTask && this.buildings[i].taskId == n) {
                this.buildings[i].hasTask = false;
                this.buildings[i].taskActive = false;
            }
        }
    }

    /**
     * Takes entry n out of the store list by shifting later entries down one place and places the
     * preview on the map. Example: ids a, b, c with n = 1 become a, c, c with count 2.
     */
    public final void placeStoredBuilding(final int n) {
        if (this.selectedBuilding != null) {
            if (this.selectedBuilding.buildingId == 300) {
                this.lastRoadX = -1;
            }
            final int count = CityMap.storeCount;
            for (int i = 0; i < count; ++i) {
                if (i >= n && i + 1 < CityMap.storeCapacity) {
                    CityMap.storeIds[i] = CityMap.storeIds[i + 1];
                    CityMap.storeFlags[i] = CityMap.storeFlags[i + 1];
                }
            }
            CityMap.storeCount = count - 1;
            GameState.placeFromStore(this.selectedBuilding);
            this.selectedBuilding.setState(6);
            GameState.playSound(14, 1);
            this.setState(0);
            this.selectedBuilding = null;
            this.updateConnections();
            this.updateBonuses();
        }
    }

    /**
     * Slot n, or null past the array; n must not be negative.
     */
    public final CityBuilding getBuilding(final int n) {
        return n >= this.buildings.length ? null : this.buildings[n];
    }

    /**
     * Outlines the selected building in states 0, 1, 2 and 5, in the bad colour when blocked
     * (except in state 0), and in move mode also outlines the target with the warning colours.
     */
    public final void paint(final Graphics graphics) {
        int colorMode = 0;
        int sides;
        switch (this.state) {
            case 0: {
                if (this.selectedBuilding != null) {
                    sides = CityMap.borderFlags;
                    this.drawCursor(graphics, sides, colorMode);
                }
                break;
            }
            case 1: {
                if (this.selectedBuilding != null) {
                    this.drawCursor(graphics, CityMap.borderFlags, CityMap.placementBlocked ? CityMap.colorBad : colorMode);
                }
                break;
            }
            case 2: {
                if (this.selectedBuilding != null) {
                    this.drawCursor(graphics, CityMap.borderFlags, CityMap.placementBlocked ? CityMap.colorBad : colorMode);
                }
                break;
            }
            case 5: {
                if (this.selectedBuilding != null) {
                    sides = CityMap.borderFlags;
                    if (CityMap.placementBlocked) {
                        colorMode = CityMap.colorBad;
                    }
                    this.drawCursor(graphics, sides, colorMode);
                }
                break;
            }
            default: {
                break;
            }
        }
        if (this.isMoveMode) {
            final int targetX = this.moveTargetX;
            final int targetY = this.moveTargetY;
            final int scale = this.moveScale;
            drawPlacementGlow(graphics, targetX, targetY, CityMap.glowScale * scale, CityMap.borderFlags, CityMap.colorWarn);
        }
    }

    public final void updateBuildingFlags(final Graphics graphics) {
    }

    /**
     * Releases every building and drops the array; the map cannot hold buildings afterwards.
     */
    public final void releaseBuildings() {
        for (int i = 0; i < GameState.maxBuildings; ++i) {
            if (this.buildings[i] != null) {
                this.buildings[i].release(false);
            }
            this.buildings[i] = null;
        }
        this.buildings = null;
    }

    // Marks houses that touch a road cell (type 1).
    public final void updateConnections() {
        for (int i = 0; i < GameState.maxBuildings; ++i) {
            if (this.buildings[i] != null && (this.buildings[i].category == 0 || this.buildings[i].category == 1)) {
                final int cell = this.gridIndexAt(this.buildings[i].x, this.buildings[i].y);
                if (cell >= 0) {
                    boolean connected;
                    switch (this.buildings[i].size) {
                        case 2: {
                            // For size 2 this checks the eight cells that share an edge with the 2
                            // by 2 footprint; corner cells do not count.
                            final boolean near = this.isNeighbourOfType(cell, 4, this.isNeighbourOfType(cell, 7, this.isNeighbourOfType(cell, 15, this.isNeighbourOfType(cell, 1, this.isNeighbourOfType(cell, 12, this.isNeighbourOfType(cell, 2, false))))));
                            final int above = getAdjacentIndex(cell, 14);
                            connected = this.isNeighbourOfType(above, 3, this.isNeighbourOfType(above, 0, near));
                            break;
                        }
                        case 3: {
                            // For size 3 it checks the twelve edge cells of the 3 by 3 footprint
                            // through the anchor, the cell two up, the cell two right and the
                            // up-right corner.
                            final boolean near = this.isNeighbourOfType(cell, 15, this.isNeighbourOfType(cell, 1, this.isNeighbourOfType(cell, 12, this.isNeighbourOfType(cell, 2, false))));
                            final int up = getAdjacentIndex(cell, 4);
                            final boolean nearUp = this.isNeighbourOfType(up, 0, this.isNeighbourOfType(up, 2, near));
                            final int right = getAdjacentIndex(cell, 7);
                            final boolean nearRight = this.isNeighbourOfType(right, 1, this.isNeighbourOfType(right, 3, nearUp));
                            final int corner = getAdjacentIndex(getAdjacentIndex(cell, 14), 14);
                            connected = this.isNeighbourOfType(corner, 15, this.isNeighbourOfType(corner, 12, this.isNeighbourOfType(corner, 0, this.isNeighbourOfType(corner, 3, nearRight))));
                            break;
                        }
                        case 4: {
                            final boolean near = this.isNeighbourOfType(cell, 15, this.isNeighbourOfType(cell, 1, this.isNeighbourOfType(cell, 12, this.isNeighbourOfType(cell, 2, false))));
                            final int up = getAdjacentIndex(cell, 4);
                            final boolean nearUp = this.isNeighbourOfType(up, 0, this.isNeighbourOfType(up, 2, near));
                            final int right = getAdjacentIndex(cell, 11);
                            final boolean nearRight = this.isNeighbourOfType(right, 5, this.isNeighbourOfType(right, 7, nearUp));
                            final int corner = getAdjacentIndex(getAdjacentIndex(cell, 14), 14);
                            connected = this.isNeighbourOfType(corner, 15, this.isNeighbourOfType(corner, 12, this.isNeighbourOfType(corner, 4, this.isNeighbourOfType(corner, 7, nearRight))));
                            break;
                        }
                        default: {
                            connected = false;
                            break;
                        }
                    }
                    this.buildings[i].setConnected(connected);
                }
            }
        }
    }

    // Recomputes the bonus each decoration gives to the houses around it.
    public final void updateBonuses() {
        for (int i = 0; i < GameState.maxBuildings; ++i) {
            if (this.buildings[i] != null && (this.buildings[i].category == 0 || this.buildings[i].category == 1)) {
                // Every house starts from zero before each decoration adds its share, so bonuses
                // from several decorations add up.
                this.buildings[i].showBonusText = false;
                this.buildings[i].basePercent = 0;
                this.buildings[i].extraPercent = 0;
            }
        }
        for (int i = 0; i < GameState.maxBuildings; ++i) {
            // Only decorations in state 3 give bonuses; roads never do.
            if (this.buildings[i] != null && this.buildings[i].category == 3 && this.buildings[i].buildingId != 300 && this.buildings[i].state5 == 3) {
                // Cleared per decoration, so one decoration cannot pay the same house twice
                // through two of its edge cells.
                for (int j = 0; j < CityMap.maxSlots; ++j) {
                    CityMap.reservedSlots[j] = -1;
                }
                final int cell = this.gridIndexAt(this.buildings[i].x, this.buildings[i].y);
                if (cell >= 0) {
                    final int bonus = getBuildingAttribute(this.buildings[i].typeKey, GameState.attributeBase + 34);
                    switch (this.buildings[i].size) {
                        // A size-1 decoration reaches its eight surrounding cells; larger ones
                        // reach cells around their footprint through the anchor and the corners.
                        case 1: {
                            this.reserveSlot(cell, 2, bonus);
                            this.reserveSlot(cell, 3, bonus);
                            this.reserveSlot(cell, 0, bonus);
                            this.reserveSlot(cell, 1, bonus);
                            this.reserveSlot(cell, 13, bonus);
                            this.reserveSlot(cell, 14, bonus);
                            this.reserveSlot(cell, 12, bonus);
                            this.reserveSlot(cell, 15, bonus);
                            break;
                        }
                        case 2: {
                            this.reserveSlot(cell, 13, bonus);
                            this.reserveSlot(cell, 2, bonus);
                            this.reserveSlot(cell, 12, bonus);
                            this.reserveSlot(cell, 1, bonus);
                            this.reserveSlot(cell, 15, bonus);
                            this.reserveSlot(cell, 7, bonus);
                            this.reserveSlot(cell, 4, bonus);
                            final int above = getAdjacentIndex(cell, 14);
                            this.reserveSlot(above, 14, bonus);
                            this.reserveSlot(above, 0, bonus);
                            this.reserveSlot(above, 3, bonus);
                            final int corner = getAdjacentIndex(above, 14);
                            this.reserveSlot(corner, 10, bonus);
                            this.reserveSlot(corner, 1, bonus);
                            break;
                        }
                        case 3:
                        case 4: {
                            this.reserveSlot(cell, 13, bonus);
                            this.reserveSlot(cell, 2, bonus);
                            this.reserveSlot(cell, 12, bonus);
                            this.reserveSlot(cell, 1, bonus);
                            this.reserveSlot(cell, 15, bonus);
                            final int up = getAdjacentIndex(cell, 4);
                            this.reserveSlot(up, 12, bonus);
                            this.reserveSlot(up, 2, bonus);
                            this.reserveSlot(up, 0, bonus);
                            final int right = getAdjacentIndex(cell, 7);
                            this.reserveSlot(right, 15, bonus);
                            this.reserveSlot(right, 3, bonus);
                            this.reserveSlot(right, 1, bonus);
                            final int corner = getAdjacentIndex(getAdjacentIndex(cell, 14), 14);
                            this.reserveSlot(corner, 14, bonus);
                            this.reserveSlot(corner, 3, bonus);
                            this.reserveSlot(corner, 0, bonus);
                            this.reserveSlot(corner, 12, bonus);
                            this.reserveSlot(corner, 15, bonus);
                            break;
                        }
                        default: {
                            break;
                        }
                    }
                }
            }
        }
    }

    /**
     * Moves the selection to storage, frees its cells and, for a road, redraws its neighbours
     * without it, then recomputes road links and bonuses. Cells are cleared before the neighbours
     * are loaded so their shapes no longer see the removed road.
     */
    public final void storeSelected() {
        GameState.moveToStorage(this.selectedBuilding);
        this.clearBuildingCells(this.selectedBuilding.x, this.selectedBuilding.y, this.selectedBuilding.size);
        if (this.selectedBuilding.buildingId == 300) {
            this.loadNeighbours(this.selectedBuilding);
            this.refreshNeighbours();
        }
        this.selectedBuilding.destroy();
        this.selectedBuilding = null;
        this.updateConnections();
        this.updateBonuses();
        GameState.playSound(17, 1);
    }

    /**
     * Same as storeSelected but removes the building instead of storing it, and plays no sound.
     */
    public final void sellSelected() {
        GameState.removeBuilding(this.selectedBuilding);
        this.clearBuildingCells(this.selectedBuilding.x, this.selectedBuilding.y, this.selectedBuilding.size);
        if (this.selectedBuilding.buildingId == 300) {
            this.loadNeighbours(this.selectedBuilding);
            this.refreshNeighbours();
        }
        this.selectedBuilding.destroy();
        this.selectedBuilding = null;
        this.updateConnections();
        this.updateBonuses();
    }

    /**
     * Clears every building's visit action flag.
     */
    public final void resetActionFlags() {
        for (int i = 0; i < GameState.maxBuildings; ++i) {
            if (this.buildings[i] != null) {
                this.buildings[i].actionUsed = false;
            }
        }
    }

    /**
     * Finishes a placement: restores the rest state, marks the footprint with the building's grid
     * type, shows a five-second indicator when a reward is pending, and recomputes road links and
     * bonuses.
     */
    public final void confirmPlacement() {
        if (this.selectedBuilding != null) {
            this.lastRoadX = -1;
            PlacementEvents.onPlaced(this.selectedBuilding);
            this.selectedBuilding.setState(this.selectedBuilding.restState);
            this.markBuildingCells(this.selectedBuilding.x, this.selectedBuilding.y, this.selectedBuilding.gridType(), this.selectedBuilding.slotIndex, this.selectedBuilding.size);
            if (this.selectedBuilding.hasPendingReward()) {
                this.selectedBuilding.showIndicator = true;
                this.selectedBuilding.indicatorEndTime = GameState.playTime + 5000L;
            }
            this.selectedBuilding.refresh();
            GameState.playSound(14, 1);
            this.selectedBuilding = null;
            this.updateConnections();
            this.updateBonuses();
            GameState.setEditMode(false);
            this.setState(0);
        }
    }

    /**
     * Puts the selection back at its pick-up position and marks it again. A road first lifts its
     * trial cells, then redraws the old neighbours, its own shape and the new neighbours.
     */
    public final void cancelPlacement() {
        if (this.selectedBuilding == null) {
            this.setState(0);
        }
        else {
            this.selectedBuilding.x = this.savedX;
            this.selectedBuilding.y = this.savedY;
            this.selectedBuilding.setState(this.selectedBuilding.restState);
            if (this.selectedBuilding.buildingId == 300) {
                this.tryPlaceBuilding(this.selectedBuilding, false);
            }
            this.markBuildingCells(this.selectedBuilding.x, this.selectedBuilding.y, this.selectedBuilding.gridType(), this.selectedBuilding.slotIndex, this.selectedBuilding.size);
            if (this.selectedBuilding.buildingId == 300) {
                this.refreshNeighbours();
                this.updateNeighbourCells(this.selectedBuilding);
                this.loadNeighbours(this.selectedBuilding);
                this.refreshNeighbours();
            }
            this.selectedBuilding.refresh();
            this.setCursorPosition(this.selectedBuilding.x, this.selectedBuilding.y, this.selectedBuilding.size);
            this.selectedBuilding = null;
            this.updateBonuses();
            this.setState(0);
        }
    }

    /**
     * Same restore as cancelPlacement but leaves the map state to the caller.
     */
    public final void revertPlacement() {
        if (this.selectedBuilding != null) {
            this.selectedBuilding.x = this.savedX;
            this.selectedBuilding.y = this.savedY;
            this.selectedBuilding.setState(this.selectedBuilding.restState);
            if (this.selectedBuilding.buildingId == 300) {
                this.tryPlaceBuilding(this.selectedBuilding, false);
            }
            this.markBuildingCells(this.selectedBuilding.x, this.selectedBuilding.y, this.selectedBuilding.gridType(), this.selectedBuilding.slotIndex, this.selectedBuilding.size);
            if (this.selectedBuilding.buildingId == 300) {
                this.refreshNeighbours();
                this.updateNeighbourCells(this.selectedBuilding);
                this.loadNeighbours(this.selectedBuilding);
                this.refreshNeighbours();
            }
            this.selectedBuilding.refresh();
            this.setCursorPosition(this.selectedBuilding.x, this.selectedBuilding.y, this.selectedBuilding.size);
            this.selectedBuilding = null;
            this.updateBonuses();
        }
    }

    public final void clearCopiedBuilding() {
        this.copiedBuilding = null;
    }

    /**
     * Moves every building in state 9 back to state 8 with a fresh start time.
     */
    public final void restartProduction() {
        for (int i = 0; i < GameState.maxBuildings; ++i) {
            if (this.buildings[i] != null && this.buildings[i].state5 == 9) {
                this.buildings[i].setState(8);
                this.buildings[i].stateStartTime = 0L;
            }
        }
    }

    /**
     * True when any building is in state 9.
     */
    public final boolean hasProducers() {
        boolean b = false;
        for (int i = 0; i < GameState.maxBuildings; ++i) {
            if (this.buildings[i] != null && this.buildings[i].state5 == 9) {
                b = true;
                break;
            }
        }
        return b;
    }

    /**
     * Buys the selected preview and decides what comes next. Instant decorations are charged and
     * built at once, and roads reopen a road preview while affordable. Stores and extensions chain
     * into another preview while affordable, and an extension replaces its target store. Anything
     * with a build time starts in state 2. Road links and bonuses are recomputed afterwards.
     */
    public final void purchaseSelected() {
        if (this.selectedBuilding != null) {
            this.isMoveMode = false;
            if (this.selectedBuilding.buildTime == 0) {
                switch (this.selectedBuilding.category) {
                    case 3: {
                        this.selectedBuilding.setState(6);
                        GameState.chargeBuilding(this.selectedBuilding);
                        GameState.recordPurchase(3, this.selectedBuilding.buildingId);
                        GameState.onBuildingBought(this.selectedBuilding.buildingId);
                        GameState.playSound(14, 1);
                        if (this.selectedBuilding.buildingId == 300) {
                            // Roads keep the placement mode open while the player can still pay.
                            this.lastRoadX = -1;
                            this.selectedBuilding = null;
                            if (GameState.canAfford(this.pendingType)) {
                                this.setHighlight(this.pendingType, -1, -1, false);
                                break;
                            }
                            this.setState(0);
                            break;
                        }
                        this.setState(0);
                        break;
                    }
                    case 5: {
                        this.selectedBuilding.setState(6);
                        GameState.chargeBuilding(this.selectedBuilding);
                        GameState.recordPurchase(5, this.selectedBuilding.buildingId);
                        GameState.onBuildingBought(this.selectedBuilding.buildingId);
                        if (this.selectedBuilding.buildingId == 500) {
                            GameState.playSound(14, 1);
                        }
                        else {
                            // targetBuilding is the store the extension was snapped onto; it is
                            // destroyed and the extension takes its place in state 19.
                            this.targetBuilding.destroy();
                            this.targetBuilding = null;
                            this.selectedBuilding.draw();
                            this.selectedBuilding.setState(19);
                            GameState.playSound(14, 1);
                        }
                        if (GameState.canAfford(this.pendingType)) {
                            if (this.selectedBuilding.buildingId == 500) {
                                this.centerViewOnBuilding(this.selectedBuilding);
                                break;
                            }
                            if (this.findNearestStore(this.selectedBuilding.x, this.selectedBuilding.y)) {
                                final int x = this.selectedBuilding.x;
                                final int y = this.selectedBuilding.y;
                                final int size = this.selectedBuilding.size;
                                this.selectedBuilding = null;
                                // Later extension previews reuse the saved position; the first one
                                // scrolls to the bought extension and saves that position.
                                if (CityMap.restoreX != -1 && CityMap.restoreY != -1) {
                                    this.setHighlight(this.pendingType, CityMap.restoreX, CityMap.restoreY, false);
                                    break;
                                }
                                scrollViewTo(x, y, size);
                                CityMap.restoreX = x;
                                CityMap.restoreY = y;
                                this.setHighlight(this.pendingType, x, y, false);
                                break;
                            }
                            CityMap.restoreX = -1;
                            CityMap.restoreY = -1;
                            this.selectedBuilding = null;
                            this.setState(0);
                            break;
                        }
                        this.setState(0);
                        break;
                    }
                    default: {
                        this.selectedBuilding.setState(6);
                        GameState.onBuildingBought(this.selectedBuilding.buildingId);
                        GameState.playSound(14, 1);
                        this.selectedBuilding = null;
                        this.setState(0);
                        break;
                    }
                }
            }
            else {
                this.selectedBuilding.setState(2);
                GameState.playSound(14, 1);
                GameState.recordPurchase(this.selectedBuilding.category, this.selectedBuilding.buildingId);
                GameState.onBuildingBought(this.selectedBuilding.buildingId);
                this.selectedBuilding = null;
                this.setState(0);
            }
            this.updateConnections();
            this.updateBonuses();
        }
    }

    /**
     * Drops an unbought preview: lifts a road, clears all bonus previews, frees its slot and
     * returns to idle.
     */
    public final void discardSelected() {
        if (this.copiedBuilding != null) {
            this.copiedBuilding = null;
        }
        if (this.selectedBuilding != null) {
            if (this.selectedBuilding.buildingId == 300) {
                this.tryPlaceBuilding(this.selectedBuilding, false);
            }
            for (int i = 0; i < GameState.maxBuildings; ++i) {
                if (this.buildings[i] != null) {
                    this.buildings[i].extraPercent = 0;
                    this.buildings[i].showBonusText = false;
                }
            }
            this.buildings[this.selectedBuilding.slotIndex] = null;
            this.selectedBuilding.destroy();
            this.selectedBuilding = null;
            this.setState(0);
        }
    }

    /**
     * Like discardSelected but keeps the bonus previews and copiedBuilding.
     */
    public final void removeSelected() {
        if (this.selectedBuilding != null) {
            if (this.selectedBuilding.buildingId == 300) {
                this.tryPlaceBuilding(this.selectedBuilding, false);
            }
            this.buildings[this.selectedBuilding.slotIndex] = null;
            this.selectedBuilding.destroy();
            this.selectedBuilding = null;
            this.setState(0);
        }
    }

    final boolean isIdle() {
        return this.state == 0;
    }

    /**
     * Asks to store the selection when it may be stored and the store has room (fewer than ten
     * plus the storage bonus); pendingAction 3 tells the popup what to do.
     */
    public final void askStoreSelected() {
        if (this.selectedBuilding != null) {
            if (canPlaceBuilding(this.selectedBuilding)) {
                final int capacity = GameState.storageBonus + 10;
                if (CityMap.storeCount < capacity) {
                    Popup.pendingAction = 3;
                    Popup.show(2, 13347, true, true);
                }
                else {
                    Popup.show(1, 13349, true, true);
                }
            }
            else {
                Popup.show(1, 13348, true, true);
            }
        }
    }

    /**
     * Asks to sell when the attribute at offset 6 is 0, naming the building (an extension with the
     * store's name in front) and its value from getBuildingCost; pendingAction 4 tells the popup
     * what to do.
     */
    public final void askSellSelected() {
        if (this.selectedBuilding != null) {
            if (getCategoryAttribute(this.selectedBuilding.buildingId, GameState.attributeBase + 6) == 0) {
                final String[] texts = new String[2];
                texts[0] = Popup.buildingName(this.selectedBuilding.buildingId);
                if (5 == this.selectedBuilding.buildingId / 100 && this.selectedBuilding.buildingId != 500) {
                    texts[0] = new StringBuffer().append(Popup.buildingName(500)).append(" + ").append(texts[0]).toString();
                }
                texts[1] = GLLib.formatNumber(getBuildingCost(this.selectedBuilding), GameState.numberFormat);
                Popup.pendingAction = 4;
                Popup.showText(2, GLLib.replaceParams(GameState.getText(13342), texts), true, true);
            }
            else {
                Popup.show(1, 13343, true, true);
            }
        }
    }

    public final void clearHighlight() {
        this.highlightActive = false;
    }

    public final void clearMoveMode() {
        this.isMoveMode = false;
    }

    // Writes every building's footprint into the grid; buildings on blocked terrain are only flagged.
    final void rebuildGrid() {
        for (int i = 0; i < GameState.maxBuildings; ++i) {
            if (this.buildings[i] != null) {
                final int cell = this.gridIndexAt(this.buildings[i].x, this.buildings[i].y);
                if (cell >= 0) {
                    // The terrain check reads the anchor cell only.
                    if (8 == this.getGridType(cell)) {
                        this.buildings[i].onBlockedTerrain = true;
                    }
                    else {
                        this.buildings[i].onBlockedTerrain = false;
                        // Grid types: 4 for buildings in state 2, 2 for stores, 6 for extensions,
                        // 1 for roads, 3 for the rest.
                        if (this.buildings[i].state5 == 2) {
                            this.markBuildingCells(this.buildings[i].x, this.buildings[i].y, 4, this.buildings[i].slotIndex, this.buildings[i].size);
                        }
                        else if (this.buildings[i].category == 5) {
                            if (this.buildings[i].buildingId == 500) {
                                this.markBuildingCells(this.buildings[i].x, this.buildings[i].y, 2, this.buildings[i].slotIndex, this.buildings[i].size);
                            }
                            else {
                                this.markBuildingCells(this.buildings[i].x, this.buildings[i].y, 6, this.buildings[i].slotIndex, this.buildings[i].size);
                            }
                        }
                        else {
                            switch (this.buildings[i].buildingId) {
                                case 300: {
                                    this.markBuildingCells(this.buildings[i].x, this.buildings[i].y, 1, this.buildings[i].slotIndex, this.buildings[i].size);
                                    break;
                                }
                                default: {
                                    this.markBuildingCells(this.buildings[i].x, this.buildings[i].y, 3, this.buildings[i].slotIndex, this.buildings[i].size);
                                    break;
                                }
                            }
                        }
                    }
                }
            }
        }
        // Road shapes are computed after every footprint is written, so each road sees all of its
        // neighbours.
        for (int j = 0; j < GameState.maxBuildings; ++j) {
            if (this.buildings[j] != null && this.buildings[j].buildingId == 300) {
                this.updateNeighbourCells(this.buildings[j]);
            }
        }
    }

    /**
     * Number of occupied slots; placement is refused when it equals GameState.maxBuildings.
     */
    final int countBuildings() {
        int count = 0;
        for (int i = 0; i < GameState.maxBuildings; ++i) {
            if (this.buildings[i] != null) {
                ++count;
            }
        }
        return count;
    }

    /**
     * Starts a highlight on building n at the tile under (n2, n3). Mode 2 also reads the
     * building's size and puts the arrow above its footprint. Example: size 2 gives (n2 + 56, n3 -
     * 56).
     */
    public final void setHighlightTarget(final int n, final int n2, final int n3, final int n4) {
        this.highlightMode = n4;
        this.highlightActive = true;
        this.highlightCellX = this.isoToScreenXInline(n2, n3);
        this.highlightCellY = this.isoToScreenYInline(n2, n3);
        this.highlightId = n;
        if (2 == n4) {
            if (n >= 0) {
                this.moveScale = getBuildingAttribute(n / 100 * 50 + n % 100, 24);
            }
            GameState.setArrowPosition((this.moveScale * 56 >> 1) + n2, n3 - (this.moveScale * 28 >> 1) - 28);
        }
    }

    /**
     * Puts the building in the first free slot and records that slot; when every slot is taken the
     * building is not added.
     */
    public final void addBuilding(final CityBuilding cityBuilding) {
        int i = 0;
        while (true) {
            if (i >= GameState.maxBuildings) {
                i = -1;
                break;
            }
            if (this.buildings[i] == null) {
                break;
            }
            ++i;
        }
        if (i != -1) {
            this.buildings[i] = cityBuilding;
            cityBuilding.slotIndex = i;
        }
    }

    /**
     * Appends after the last non-null entry, ignoring priority, and loads its sprites.
     */
    public final boolean insertSorted(final CityBuilding cityBuilding) {
        int i = GameState.maxBuildings - 1;
        int position = 0;
        for (; i >= 0; --i) {
            if (this.sortedBuildings[i] != null) {
                position = i + 1;
                break;
            }
        }
        this.sortedBuildings[position] = cityBuilding;
        cityBuilding.loadSprites();
        return true;
    }

    /**
     * Shifts the draw-order entries after the building's sortIndex one place left.
     */
    public final void removeSorted(final CityBuilding cityBuilding) {
        for (int i = cityBuilding.sortIndex; i < GameState.maxBuildings - 2; ++i) {
            this.sortedBuildings[i] = this.sortedBuildings[i + 1];
        }
    }

    /**
     * Stores and extensions are stored as a plain store (500) and leave the flag untouched; others
     * keep their id and option flag.
     */
    public final void addToStore(final CityBuilding cityBuilding) {
        final int index = CityMap.storeCount;
        if (cityBuilding.category == 5) {
            CityMap.storeIds[index] = 500;
        }
        else {
            CityMap.storeIds[index] = (short) cityBuilding.buildingId;
            CityMap.storeFlags[index] = (byte) (cityBuilding.optionEnabled ? 1 : 0);
        }
        ++CityMap.storeCount;
    }

    /**
     * Every state change resets the touch state; entering state 0 drops the selection.
     */
    final void setState(final int n) {
        final int previous = this.state;
        this.state = n;
        GameState.resetTouchState();
        switch (this.state) {
            case 0: {
                this.selectedBuilding = null;
                break;
            }
            default: {
                break;
            }
        }
    }

    /**
     * Per frame: keeps anchors on the selected building, auto-scrolls while it is dragged near an
     * edge, applies and decays the scroll offset, advances the glow pulse and ticks every
     * building.
     */
    public final void update() {
        if (GameState.visitMode && this.selectedBuilding != null) {
            GameState.setInfoAnchor(GameState.toScreen(this.selectedBuilding.x + (this.selectedBuilding.size - 2) * 56) - GameState.cameraX, GameState.toScreen(this.selectedBuilding.y - 14) - GameState.cameraY);
        }
        if (this.selectedBuilding != null) {
            final CityBuilding selectedBuilding = this.selectedBuilding;
        }
        final int previousState = this.state;
        switch (this.state) {
            case 1: {
                if (this.selectedBuilding != null) {
                    followBuilding(this.selectedBuilding);
                    final CityBuilding selectedBuilding = this.selectedBuilding;
                    final int x = selectedBuilding.x;
                    final int y = selectedBuilding.y;
                    final int width = selectedBuilding.size * 56;
                    final int height = selectedBuilding.size * 28;
                    final int screenX = GameState.toScreen(x);
                    final int screenY = GameState.toScreen(y);
                    final int screenWidth = GameState.toScreen(width);
                    final int screenHeight = GameState.toScreen(height);
                    final int anchorX = screenX - GameState.cameraX + screenWidth / 2;
                    final int anchorY = screenY - GameState.cameraY;
                    GameState.setMoveAnchor(anchorX, screenHeight / 2 + anchorY);
                }
                if (this.selectedBuilding != null && this.isDraggingBuilding) {
                    this.updateScroll();
                }
                break;
            }
            case 2: {
                if (this.selectedBuilding != null) {
                    followBuilding(this.selectedBuilding);
                }
                if (this.selectedBuilding != null && this.isDraggingBuilding) {
                    this.updateScroll();
                }
                break;
            }
            case 5: {
                if (this.selectedBuilding != null) {
                    followBuilding(this.selectedBuilding);
                }
                if (this.selectedBuilding != null && this.isDraggingBuilding) {
                    this.updateScroll();
                }
                break;
            }
            default: {
                break;
            }
        }
        // Halving before the scroll makes flings and edge scrolls fade out: 40 scrolls 20, 10, 5,
        // 2, 1 and stops.
        if (this.scrollOffsetX != 0) {
            this.scrollOffsetX /= 2;
        }
        if (this.scrollOffsetY != 0) {
            this.scrollOffsetY /= 2;
        }
        GameState.scrollBy(this.scrollOffsetX, this.scrollOffsetY);
        ++CityMap.animTick;
        final int currentState = this.state;
        for (int i = 0; i < GameState.maxBuildings; ++i) {
            if (this.buildings[i] != null) {
                this.buildings[i].tick();
            }
        }
    }

    /**
     * Starts move mode toward the tile under (n, n2) and reads the building's size from its table
     * row when n3 is an id. The arrow goes to n plus half the footprint width.
     */
    public final void setMoveTarget(final int n, final int n2, final int n3) {
        this.isMoveMode = true;
        this.moveTargetX = this.isoToScreenXInline(n, n2);
        this.moveTargetY = this.isoToScreenYInline(n, n2);
        if (n3 >= 0) {
            this.moveScale = getBuildingAttribute(n3 / 100 * 50 + n3 % 100, 24);
        }
        GameState.setArrowPosition((this.moveScale * 56 >> 1) + n, n2);
    }

    /**
     * Cell type at or next to the tile under (n2, n3): n selects 0 itself, 1 left, 2 right, 3 up,
     * 4 down. Off-grid, empty or unknown directions give -1.
     */
    public final int getCellType(final int n, final int n2, final int n3) {
        int type = -1;
        final int cell = this.gridIndexAt(n2, n3);
        if (cell >= 0) {
            switch (n) {
                case 0: {
                    type = this.getGridType(getAdjacentIndex(cell, 16));
                    break;
                }
                case 1: {
                    type = this.getGridType(getAdjacentIndex(cell, 2));
                    break;
                }
                case 2: {
                    type = this.getGridType(getAdjacentIndex(cell, 3));
                    break;
                }
                case 3: {
                    type = this.getGridType(getAdjacentIndex(cell, 0));
                    break;
                }
                case 4: {
                    type = this.getGridType(getAdjacentIndex(cell, 1));
                    break;
                }
                default: {
                    break;
                }
            }
        }
        return type;
    }
}
