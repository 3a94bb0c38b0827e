/*
 * Keeps a 66x66 isometric grid of building cells for one map and drives how buildings are picked,
 * dragged, checked, placed, removed, saved and loaded. Each cell of cellGrid holds a packed int:
 * the building slot in the high 16 bits, the footprint part in bits 8-15 and the cell type in the
 * low byte. placeFootprint and clearFootprintAt write these codes, and the blocking, neighbour and
 * bonus checks read them. Touch input runs beginTouch, then updateTouch for each move, then
 * endTouchAt, and each of them branches on uiState. Each frame, update and paintLayer scroll the
 * camera and draw the pulsing footprint outline. Static fields such as placementBlocked, the store
 * lists, slotIds, footprintGrid and buildingData are shared by every instance and by the rest of
 * the game.
 */
package com.solsatra.android.ANMP.GloftLBCR.S800x480;

import javax.microedition.lcdui.Graphics;

public final class CityBuildMap {
	/**
	 * Counts update calls; drawGhostMarker divides it by 5 to step the outline pulse.
	 */
	private static int frameCounter;
	/**
	 * Result of the latest placement test. While it is true, paintLayer draws the outline in the
	 * blocked style and a tap in uiState 1 cancels the move instead of confirming it.
	 */
	public static boolean placementBlocked;
	/**
	 * Rows indexed by category * 50 + sub-id, each holding values stored through
	 * GameState.encodeValue, so every read must go through decodeValue.
	 */
	public static int[][] buildingData;
	static SpriteFrame tileImageA;
	static Sprite mapHelper;
	private static SpriteFrame tileImageB;
	static SpriteFrame tileImageC;
	public static ArgTypeTable levelTable;
	public static byte[] saveHeader;
	/**
	 * Serialized building lists for worlds other than 10000, indexed by world id; saveBuildings
	 * fills an entry and loadBuildings reads it back.
	 */
	public static byte[][] saveBuffers;
	/**
	 * Where a category-5 building stood before tryRelocate moved it onto a lot; -1 in both means
	 * there is no such position.
	 */
	private static int relocateFromX;
	private static int relocateFromY;
	/**
	 * Capacity of storeIds and storeFlags, set to 50 in the static block.
	 */
	private static int maxStores;
	private static int storeCount;
	/**
	 * Ids of stored buildings, kept in insertion order in the first storeCount entries.
	 */
	private static int[] storeIds;
	static byte[] storeFlags;
	static int pendingCount;
	/**
	 * Palette selectors for drawGhostMarker: 0 normal, 1 blocked, 2 move target.
	 */
	private static int ghostNormal;
	private static int ghostBlocked;
	private static int ghostTarget;
	/**
	 * Bit flags tested by drawSelectionOutline: the top flag draws the two upper edges of the
	 * diamond, the bottom flag the two lower ones, and edgeMask draws both.
	 */
	private static int edgeTopFlag;
	private static int edgeBottomFlag;
	private static int edgeMask;
	/**
	 * Alternates on taps that land on the hovered cell in uiState 1. While it is true such a tap
	 * only clears it, so the next qualifying tap confirms or cancels; a drag also clears it.
	 */
	public static boolean selectToggle;
	/**
	 * Multiplies a building size into cursorScale, so a size-3 footprint is drawn with scale 6.
	 */
	private static int cellScale;
	/**
	 * 4x4 byte grid saved as "extensionsave" records. resetFootprintGrid sets its centre 2x2 to 1,
	 * and hasFreeExtension looks for any other value.
	 */
	static byte[][] footprintGrid;
	static boolean dirtyFlag;
	static boolean reservedFlag;
	private static boolean sortEnabled;
	/**
	 * slotIds holds the building slots already credited during one source building's claimSlot
	 * pass; -1 marks a free entry.
	 */
	private static int maxSlots;
	private static int[] slotIds;
	/**
	 * Position and slot of the id-500 building that findNearestLot found closest.
	 */
	private int bestX;
	private int bestY;
	private int bestIndex;
	private long lastTouchTime;
	/**
	 * Item id of the building being placed; finishPlacement and placeAtNearestFreeCell reuse it to
	 * start the next placement of the same item.
	 */
	private int pendingType;
	/**
	 * searchMode 1 targets the last building whose id equals searchBuildingType, and mode 2
	 * targets the building covering the cell at searchX/searchY. With any other mode,
	 * checkSearchHit rejects touches that are not on the hovered cell.
	 */
	private int searchMode;
	private int searchX;
	private int searchY;
	/**
	 * Snapped target position and footprint size for move mode. The selected building counts as
	 * placed only when its x and y equal moveX and moveY exactly.
	 */
	private int moveX;
	private int moveY;
	private int moveScale;
	int playerLevel;
	/**
	 * Spiral search state. The start cell is pinned on the first call and the last result becomes
	 * the reference for the next call; -1 resets each one.
	 */
	int pathStartIndex;
	private int pathCurrentIndex;
	boolean dragMoved;
	/**
	 * Position of the temporary id-300 footprint that updatePlacement must clear before placing
	 * again; -1 means there is none.
	 */
	private int lastDropX;
	private int lastDropY;
	/**
	 * Bounding box of pointer positions since beginTouch; a span of 15 pixels or more on either
	 * axis sets dragMoved.
	 */
	private int touchMinX;
	private int touchMaxX;
	private int touchMinY;
	private int touchMaxY;
	private int cursorX;
	private int cursorY;
	/**
	 * Snapped cell anchor under the finger at touch-down; a release on the same anchor counts as a
	 * tap on that cell.
	 */
	private int hoverKeyX;
	private int hoverKeyY;
	/**
	 * World cells under the previous and current pointer samples. hasMovedCell compares them, so
	 * states 2 and 5 reposition a building only once per cell change.
	 */
	private int prevCellX;
	private int prevCellY;
	private int curCellX;
	private int curCellY;
	/**
	 * Edge-scroll directions: 1 left and 2 right for x, 4 up and 8 down for y, 0 for none.
	 */
	private int edgeScrollX;
	private int edgeScrollY;
	/**
	 * Current interaction mode; setState changes it, and the touch, update and paint methods
	 * branch on it.
	 */
	int uiState;
	/**
	 * Position of the building before a move began. cancelMove and cancelPlacement restore it, and
	 * saveBuildings writes it for a building in state 4.
	 */
	private int savedX;
	private int savedY;
	/**
	 * True when the touch began on the selected building, so that pointer moves drag the building
	 * instead of scrolling the camera.
	 */
	private boolean hasSelection;
	private int cursorScale;
	/**
	 * Position computed by computeDragPosition and read right after each call.
	 */
	private int outX;
	private int outY;
	/**
	 * Edge-scroll timers and speeds; a speed rises by 5 every 300 ms while the building stays near
	 * an edge.
	 */
	private long scrollTimeX;
	private long scrollTimeY;
	private int scrollSpeedX;
	private int scrollSpeedY;
	/**
	 * Camera velocity applied by update, which halves it before each scroll so that a fling
	 * decays.
	 */
	private int camOffsetX;
	private int camOffsetY;
	Building pendingBuilding;
	public Building selectedBuilding;
	/**
	 * Lot or building that a category-5 building is being placed onto; finishPlacement unloads it
	 * when the new building takes its place.
	 */
	private Building placedTarget;
	/**
	 * Buildings by slot. A building's slotIndex is its index here, and the same index sits in the
	 * high 16 bits of its grid cells.
	 */
	Building[] buildings;
	/**
	 * Draw and load order; each building's sortOrder is its index here.
	 */
	Building[] sortedBuildings;
	/**
	 * Indexed by a building's gridIndex; sortBuildingsByPriority moves buildings with higher
	 * counts to the front.
	 */
	public int[] typeCounts;
	public boolean pendingConfirm;
	private int[] touchXs;
	private int[] touchYs;
	boolean searchActive;
	int searchBuildingType;
	private boolean moveMode;
	public boolean canPlaceHint;
	/**
	 * One flag per side pair of the neighbour array, true when both cells of the pair hold a
	 * building.
	 */
	private boolean[] quadrantFree;
	/**
	 * Up to 20 id-300 buildings around one anchor cell, in the fixed order that loadNeighborsOf
	 * uses; neighborIndexes holds the footprint part found at each matching cell.
	 */
	private Building[] neighbors;
	private int[] neighborIndexes;
	private int worldId;
	private int mapWidth;
	private int mapHeight;
	/**
	 * Pixel position that grid cell (0, 0) is measured from; every conversion between pixels and
	 * cells subtracts or adds it.
	 */
	private int originX;
	private int originY;
	/**
	 * 66 rows of 66 packed cell codes, where 0 means an empty cell.
	 */
	private int[][] cellGrid;

	/**
	 * Builds an empty map for world n. World 10000 puts its origin 240 pixels down, other worlds
	 * put it 48 pixels up, and only world 10000 gets terrain marks from GameState.terrainMap. With
	 * b true the extension grid is loaded from the current save slot and
	 * GameState.onExtensionLoaded runs after it. The four shared sprites are created only by the
	 * first instance that finds them null.
	 */
	public CityBuildMap(final int n, final boolean b) {
		this.buildings = new Building[GameState.maxBuildings];
		this.sortedBuildings = new Building[GameState.maxBuildings];
		this.typeCounts = new int[346];
		this.pendingConfirm = false;
		this.touchXs = new int[1];
		this.touchYs = new int[1];
		this.searchActive = false;
		this.searchBuildingType = -1;
		this.moveMode = false;
		this.canPlaceHint = false;
		this.quadrantFree = new boolean[4];
		this.neighbors = new Building[20];
		this.neighborIndexes = new int[20];

		this.worldId = n;
		this.mapWidth = Sprite.getLayerColumns(0);
		this.mapHeight = Sprite.getLayerRows(0);
		if (n == 10000) {
			// Example: with 20 layer columns, originX is 20 * 96 / 2 = 960, the horizontal middle
			// of the tile layer.
			this.originX = this.mapWidth * 96 / 2;
			this.originY = 240;
		} else {
			this.originX = this.mapWidth * 96 / 2;
			this.originY = -48;
		}
		this.cellGrid = new int[66][66];
		if (b) {
			loadExtensionSave(GameState.saveSlot);
			GameState.onExtensionLoaded();
		}
		if (this.worldId == 10000) {
			this.applyTerrainGrid(GameState.terrainWidth, GameState.terrainMap);
		}
		this.clearTypeCounts();
		if (CityBuildMap.tileImageA == null) {
			CityBuildMap.tileImageA = GameState.loadSpriteFrame(340);
		}
		if (CityBuildMap.mapHelper == null) {
			CityBuildMap.mapHelper = GameState.createSprite(197);
		}
		if (CityBuildMap.tileImageB == null) {
			CityBuildMap.tileImageB = GameState.loadSpriteFrame(244);
		}
		if (CityBuildMap.tileImageC == null) {
			CityBuildMap.tileImageC = GameState.loadSpriteFrame(212);
		}
		this.setState(0);
	}

	/**
	 * Sets the placement focus to the centre of the building's footprint in screen pixels at the
	 * current zoom. Example: zoom 150 and a size-2 building at x 100 give 150 - cameraX +
	 * (int)(192 * 1.5) / 2, which is 294 - cameraX.
	 */
	private static void centerOnBuilding(final Building building) {
		final int x = building.x;
		final int y = building.y;
		final int n = building.buildingSize * 96;
		final int n2 = building.buildingSize * 48;
		final float n3 = GameState.zoomPercent / 100.0f;
		int n4 = (int)(y * n3) - GameState.cameraY;
		int n5 = (int)(n2 * n3) / 2 + n4;
		GameState.setPlacementFocus((int)(x * n3) - GameState.cameraX + (int)(n * n3) / 2, n5);
	}

	/**
	 * Credits bonus n3 to the category-0 or category-1 building whose footprint covers neighbour
	 * n2 of cell n, unless its slot is already in slotIds; this way a building that touches
	 * several cells of one source is paid once. Returns false when the cell is empty or off the
	 * grid, when the building is of another category or already credited, or when all 16 entries
	 * are used.
	 */
	private boolean claimSlot(final int n, final int n2, final int n3) {
		final int cellBuildingSlot = this.cellBuildingSlot(neighborIndex(n, n2));
		if (cellBuildingSlot != -1) {
			final Building building = this.buildings[cellBuildingSlot];
			if (building.category == 0 || building.category == 1) {
				for (int i = 0; i < CityBuildMap.maxSlots; ++i) {
					if (CityBuildMap.slotIds[i] == building.slotIndex) {
						return false;
					}
				}
				for (int j = 0; j < CityBuildMap.maxSlots; ++j) {
					if (CityBuildMap.slotIds[j] == -1) {
						CityBuildMap.slotIds[j] = building.slotIndex;
						building.bonusPercent += n3;
						return true;
					}
				}
			}
		}
		return false;
	}

	/**
	 * Snaps (n, n2) to a cell anchor and shifts it by footprint size n3 into outX and outY: size 1
	 * stays, size 2 moves 48 left and 24 up, size 3 moves 96 left, and size 4 moves 144 left and
	 * 24 up. Sizes outside 1-4 return false and leave outX and outY untouched.
	 */
	private boolean computeDragPosition(final int n, final int n2, final int n3) {
		int n4 = 0;
		final int snapX = this.snapToCellX(n, n2);
		final int snapY = this.snapToCellY(n, n2);
		switch (n3) {
		case 1: {
			break;
		}
		case 2: {
			n4 = 2;
			break;
		}
		case 3: {
			n4 = 4;
			break;
		}
		case 4: {
			n4 = 8;
			break;
		}
		default: {
			return n4 != 0;
		}
		}
		this.outX = snapX;
		this.outY = snapY;
		switch (n4) {
		case 2: {
			this.outX -= 48;
			this.outY -= 24;
			break;
		}
		case 4: {
			this.outX -= 96;
			break;
		}
		case 8: {
			this.outX -= 144;
			this.outY -= 24;
			break;
		}
		// Reached for size 1, where n4 stays 0.
		default: {
			this.outX = snapX;
			this.outY = snapY;
			break;
		}
		}
		return true;
	}

	/**
	 * Scrolls the camera so that a footprint of size n3 at world (n, n2) stays on screen. Below
	 * screen x 96 it scrolls by x - (n3 + 1) * 96, and past screenWidth - (n3 + 1) * 96 it scrolls
	 * by the overshoot; y works the same way with 48 and (n3 + 1) * 48. Example: size 2 on an
	 * 800-pixel screen has a limit of 512, so screen x 600 moves the camera 88 right.
	 */
	private static void clampCameraTo(final int n, final int n2, final int n3) {
		final int n4 = (n3 + 1) * 96;
		final int n5 = (n3 + 1) * 48;
		final int n6 = Screen.screenWidth - n4;
		final int n7 = Screen.screenHeight - n5;
		final int n8 = GameState.toScreen(n) - GameState.cameraX;
		final int n9 = GameState.toScreen(n2) - GameState.cameraY;
		int n10;
		// Example: size 2 at screen x 50 scrolls by 50 - 288 = -238.
		if (n8 < 96) {
			n10 = n8 - n4;
		}
		else if (n8 > n6) {
			n10 = n8 - n6;
		}
		else {
			n10 = 0;
		}
		int n11;
		if (n9 < 48) {
			n11 = n9 - n5;
		}
		else if (n9 > n7) {
			n11 = n9 - n7;
		}
		else {
			n11 = 0;
		}
		GameState.scrollCamera(n10, n11);
	}

	/**
	 * Returns the building under world point (n, n2), testing widgets from the end of the list
	 * back. For each building it tests the status icon, the popup, then the body and the bounds,
	 * in that order. Mode 1 skips buildings in state 2. When no widget hits, id-300 buildings are
	 * tested by bounds in slot order. While GameState.pickTracking is set, a hit is recorded in
	 * pickFromWidgets and pickIndex; a miss clears pickTracking and sets pickIndex to -1.
	 */
	private Building findBuildingAt(final int n, final int n2, final int n3) {
		for (int i = GameState.widgetCount - 1; i >= 0; --i) {
			// Only widgets with frameIndex 0 are treated as buildings.
			if (GameState.widgets[i] != null && ((Widget)GameState.widgets[i]).frameIndex == 0) {
				final Building building = (Building)GameState.widgets[i];
				if (n3 != 1 || building.currentState != 2) {
					if (building.hasActiveSprite && building.isPointOnStatus(n, n2)) {
						if (GameState.pickTracking) {
							GameState.pickFromWidgets = true;
							GameState.pickIndex = i;
						}
						return building;
					}
					if (building.hasOverlay && building.isPointOnPopup(n, n2)) {
						if (GameState.pickTracking) {
							GameState.pickFromWidgets = true;
							GameState.pickIndex = i;
						}
						return building;
					}
					if (building.isPointOnBuilding(n, n2) || building.isPointInBounds(n, n2)) {
						if (GameState.pickTracking) {
							GameState.pickFromWidgets = true;
							GameState.pickIndex = i;
						}
						return building;
					}
				}
			}
		}
		for (int j = 0; j < GameState.maxBuildings; ++j) {
			if (this.buildings[j] != null && this.buildings[j].buildingId == 300 && this.buildings[j].isPointInBounds(n, n2)) {
				if (GameState.pickTracking) {
					GameState.pickFromWidgets = false;
					GameState.pickIndex = j;
				}
				return this.buildings[j];
			}
		}
		GameState.pickTracking = false;
		GameState.pickIndex = -1;
		return null;
	}

	/**
	 * Turns the first 12 neighbour entries into a layout mask. Bits 0x1 to 0x800 stand for the
	 * present neighbours, one bit each. Each of the four side pairs (0-1, 2-3, 4-5, 6-7) is either
	 * full, which sets its quadrantFree flag, or half full, which sets one of 0x40000, 0x80000,
	 * 0x100000 or 0x200000. The combination of full pairs then adds the bits chosen below.
	 */
	private int buildNeighborMask(final Building[] array) {
		int n = 0;
		for (int i = 0; i < 4; ++i) {
			this.quadrantFree[i] = false;
		}
		if (array[0] != null && array[1] != null) {
			this.quadrantFree[0] = true;
		}
		else if (array[0] != null || array[1] != null) {
			n |= 0x40000;
		}
		if (array[2] != null && array[3] != null) {
			this.quadrantFree[1] = true;
		}
		else if (array[2] != null || array[3] != null) {
			n |= 0x80000;
		}
		if (array[4] != null && array[5] != null) {
			this.quadrantFree[2] = true;
		}
		else if (array[4] != null || array[5] != null) {
			n |= 0x100000;
		}
		if (array[6] != null && array[7] != null) {
			this.quadrantFree[3] = true;
		}
		else if (array[6] != null || array[7] != null) {
			n |= 0x200000;
		}
		// At most one branch applies, and none adds anything when no pair is full. Example: with
		// only neighbours 0 and 1 present the mask is 0x80000000 | 0x10000 | 0x1 | 0x2 =
		// 0x80010003, which is a negative int.
		if (this.quadrantFree[0] && this.quadrantFree[1] && !this.quadrantFree[2] && !this.quadrantFree[3]) {
			n |= 0x10000;
		}
		else if (!this.quadrantFree[0] && !this.quadrantFree[1] && this.quadrantFree[2] && this.quadrantFree[3]) {
			n |= 0x20000;
		}
		else if (this.quadrantFree[0] && !this.quadrantFree[1] && this.quadrantFree[2] && !this.quadrantFree[3]) {
			n |= 0x400000;
		}
		else if (this.quadrantFree[0] && !this.quadrantFree[1] && !this.quadrantFree[2] && this.quadrantFree[3]) {
			n |= 0x2000000;
		}
		else if (!this.quadrantFree[0] && this.quadrantFree[1] && this.quadrantFree[2] && !this.quadrantFree[3]) {
			n |= 0x1000000;
		}
		else if (!this.quadrantFree[0] && this.quadrantFree[1] && !this.quadrantFree[2] && this.quadrantFree[3]) {
			n |= 0x800000;
		}
		else if (this.quadrantFree[0] && this.quadrantFree[1] && this.quadrantFree[2] && this.quadrantFree[3]) {
			n |= 0x4000000;
			n |= 0x40000;
			n |= 0x80000;
			n |= 0x100000;
			n |= 0x200000;
		}
		else if (this.quadrantFree[0] && !this.quadrantFree[1] && this.quadrantFree[2] && this.quadrantFree[3]) {
			n |= 0x40000;
			n |= 0x20000;
			n |= 0x8000000;
		}
		else if (!this.quadrantFree[0] && this.quadrantFree[1] && this.quadrantFree[2] && this.quadrantFree[3]) {
			n |= 0x80000;
			n |= 0x20000;
			n |= 0x10000000;
		}
		else if (this.quadrantFree[0] && this.quadrantFree[1] && !this.quadrantFree[2] && this.quadrantFree[3]) {
			n |= 0x200000;
			n |= 0x10000;
			n |= 0x40000000;
		}
		else if (this.quadrantFree[0] && this.quadrantFree[1] && this.quadrantFree[2] && !this.quadrantFree[3]) {
			n |= 0x100000;
			n |= 0x10000;
			n |= 0x20000000;
		}
		else if (this.quadrantFree[0] && !this.quadrantFree[1] && !this.quadrantFree[2] && !this.quadrantFree[3]) {
			n |= 0x80000000;
			n |= 0x10000;
		}
		else if (!this.quadrantFree[0] && this.quadrantFree[1] && !this.quadrantFree[2] && !this.quadrantFree[3]) {
			n |= 0x80000000;
			n |= 0x10000;
		}
		else if (!this.quadrantFree[0] && !this.quadrantFree[1] && this.quadrantFree[2] && !this.quadrantFree[3]) {
			n |= 0x80000000;
			n |= 0x20000;
		}
		else if (!this.quadrantFree[0] && !this.quadrantFree[1] && !this.quadrantFree[2] && this.quadrantFree[3]) {
			n |= 0x80000000;
			n |= 0x20000;
		}
		if (array[4] != null) {
			n |= 0x10;
		}
		if (array[5] != null) {
			n |= 0x20;
		}
		if (array[6] != null) {
			n |= 0x40;
		}
		if (array[7] != null) {
			n |= 0x80;
		}
		if (array[0] != null) {
			n |= 0x1;
		}
		if (array[1] != null) {
			n |= 0x2;
		}
		if (array[2] != null) {
			n |= 0x4;
		}
		if (array[3] != null) {
			n |= 0x8;
		}
		if (array[8] != null) {
			n |= 0x100;
		}
		if (array[9] != null) {
			n |= 0x200;
		}
		if (array[10] != null) {
			n |= 0x400;
		}
		if (array[11] != null) {
			n |= 0x800;
		}
		return n;
	}

	// Fills the 4x4 origins from the first cell marked 1; both stay 0-based when none is marked.
	public static void computeExtensionOrigins(final int[][] array, final int[][] array2, final int n, final byte[] array3) {
		int n2 = 0;
		int n3 = 0;
		// Scans array3 as rows of width n. Example: a first marked index of 5 * n + 40 gives
		// column 40 and row 5 - 16 = -11.
		for (int i = 0; i < array3.length; ++i) {
			if (array3[i] == 1) {
				n2 = i % n;
				n3 = i / n - 16;
				break;
			}
		}
		// Each row j moves the start 8 rows down and 8 columns left, and each column k adds 8 to
		// both; array2 receives the rows and array the columns. Example: starting from row -11 and
		// column 40, array2[1][2] = 16 + (-11 + 8) = 13 and array[1][2] = 16 + (40 - 8) = 48.
		for (int j = 0; j < 4; ++j) {
			final int n4 = n3 + (j << 3);
			final int n5 = n2 - (j << 3);
			for (int k = 0; k < 4; ++k) {
				array2[j][k] = (k << 3) + n4;
				array[j][k] = (k << 3) + n5;
			}
		}
	}

	/**
	 * Draws five nested diamond outlines around a footprint, with their widths spread around a
	 * pulse value taken from frameCounter. frameCounter / 5 % 4 cycles through 0, 1, 2, 3, which
	 * maps to 1, 2, 1, 0, so the outline grows and shrinks one step every five frames. n5 picks
	 * the palette: 0 gives a five-colour gradient, ghostBlocked gives one colour for all five, and
	 * ghostTarget gives another gradient; any other value draws nothing.
	 */
	private static void drawGhostMarker(final Graphics graphics, final int n, final int n2, final int n3, final int n4, final int n5) {
		final int n6 = CityBuildMap.frameCounter / 5 % 4;
		int n7;
		if (n6 > 1) {
			n7 = 2 - n6;
		}
		else {
			n7 = n6;
		}
		final int n8 = n7 + 1;
		if (n5 == 0) {
			drawSelectionOutline(graphics, n, n2, 887307, n3, n8 - 2, n4);
			drawSelectionOutline(graphics, n, n2, 3057946, n3, n8 - 1, n4);
			drawSelectionOutline(graphics, n, n2, 3982118, n3, n8, n4);
			drawSelectionOutline(graphics, n, n2, 5300280, n3, n8 + 1, n4);
			drawSelectionOutline(graphics, n, n2, 11403167, n3, n8 + 2, n4);
		}
		else if (n5 == CityBuildMap.ghostBlocked) {
			drawSelectionOutline(graphics, n, n2, 16720418, n3, n8 - 2, n4);
			drawSelectionOutline(graphics, n, n2, 16720418, n3, n8 - 1, n4);
			drawSelectionOutline(graphics, n, n2, 16720418, n3, n8, n4);
			drawSelectionOutline(graphics, n, n2, 16720418, n3, n8 + 1, n4);
			drawSelectionOutline(graphics, n, n2, 16720418, n3, n8 + 2, n4);
		}
		else if (n5 == CityBuildMap.ghostTarget) {
			drawSelectionOutline(graphics, n, n2, 16748544, n3, n8 - 2, n4);
			drawSelectionOutline(graphics, n, n2, 16756811, n3, n8 - 1, n4);
			drawSelectionOutline(graphics, n, n2, 16765270, n3, n8, n4);
			drawSelectionOutline(graphics, n, n2, 16772239, n3, n8 + 1, n4);
			drawSelectionOutline(graphics, n, n2, 16777157, n3, n8 + 2, n4);
		}
	}

	/**
	 * Draws one diamond in colour n3 for a footprint of scale n4 at world (n, n2), pushed outward
	 * by n5. The left corner moves 2 * n5 to the left, the half width is n4 * 24 + 2 * n5 and the
	 * half height is n4 * 12 + n5, all scaled by zoom. Example: size 2 gives scale 4, so at zoom
	 * 100 with n5 0 the diamond spans 192 by 96 pixels. n6 selects the top edges, the bottom edges
	 * or both.
	 */
	private static void drawSelectionOutline(final Graphics graphics, final int n, final int n2, final int n3, final int n4, final int n5, final int n6) {
		GLLib.setColor(n3);
		final float n7 = GameState.zoomPercent / 100.0f;
		final int n8 = (int)((n - (n5 << 1)) * n7 - GameState.cameraX);
		final int n9 = (int)(n2 * n7 - GameState.cameraY);
		final int n10 = (int)(((n4 * 48 >> 1) + (n5 << 1)) * n7);
		final int n11 = (int)(((n4 * 24 >> 1) + n5) * n7);
		if ((CityBuildMap.edgeTopFlag & n6) != 0x0) {
			GLLib.drawLine(graphics, (float)(n8 - 1), (float)n9, (float)(n8 + n10), (float)(n9 - n11));
			GLLib.drawLine(graphics, (float)(n8 + n10), (float)(n9 - n11), (float)(n8 + (n10 << 1)), (float)n9);
		}
		if ((CityBuildMap.edgeBottomFlag & n6) != 0x0) {
			GLLib.drawLine(graphics, (float)(n8 - 1), (float)n9, (float)(n8 + n10), (float)(n9 + n11));
			GLLib.drawLine(graphics, (float)(n8 + n10), (float)(n9 + n11), (float)(n8 + (n10 << 1)), (float)n9);
		}
	}

	// Stamps border values 1-4 along the diamond edges and clears its interior.
	public static void markDiamondBorder(final int n, final int n2, final int n3, final byte[] array) {
		// Walks 17 diagonal rows of the row-major array of width n3, alternating 8 and 9 cells;
		// each step adds one row and one column. Row i starts at row n2 + i / 2 and column n - (i
		// + 1) / 2, so rows 1 and 2 both start one column left of n.
		for (int i = 0; i < 17; ++i) {
			int n4;
			if (i % 2 == 0) {
				n4 = 8;
			}
			else {
				n4 = 9;
			}
			int n5 = i / 2 + n2;
			int n6 = n - (i + 1) / 2;
			for (int j = 0; j < n4; ++j) {
				// On the first row, the last row and the two end cells of each 9-cell row, a 5
				// becomes that position's border value, an existing border value is kept, and
				// anything else is cleared. Every other cell becomes 0.
				if (i == 0) {
					if (array[n5 * n3 + n6] == 5) {
						array[n5 * n3 + n6] = 1;
					}
					else if (array[n5 * n3 + n6] != 1) {
						array[n5 * n3 + n6] = 0;
					}
				}
				else if (i == 16) {
					if (array[n5 * n3 + n6] == 5) {
						array[n5 * n3 + n6] = 4;
					}
					else if (array[n5 * n3 + n6] != 4) {
						array[n5 * n3 + n6] = 0;
					}
				}
				else if (j == 0 && i % 2 == 1) {
					if (array[n5 * n3 + n6] == 5) {
						array[n5 * n3 + n6] = 2;
					}
					else if (array[n5 * n3 + n6] != 2) {
						array[n5 * n3 + n6] = 0;
					}
				}
				else if (j == n4 - 1 && i % 2 == 1) {
					if (array[n5 * n3 + n6] == 5) {
						array[n5 * n3 + n6] = 3;
					}
					else if (array[n5 * n3 + n6] != 3) {
						array[n5 * n3 + n6] = 0;
					}
				}
				else {
					array[n5 * n3 + n6] = 0;
				}
				++n6;
				++n5;
			}
		}
	}

	/**
	 * Null returns false; otherwise returns true when the point hits any of the building's four
	 * hit areas.
	 */
	private static boolean pointHitsBuilding(final int n, final int n2, final Building building) {
		return building != null && (building.isPointOnPopup(n, n2) || building.isPointOnStatus(n, n2) || building.isPointOnBuilding(n, n2) || building.isPointInBounds(n, n2));
	}

	/**
	 * Tests, in grid coordinates, whether building2's footprint overlaps building's footprint
	 * grown by one cell on every side. With the terms cancelled, the test is y2 - s2 < y + 1, y2 >
	 * y - s - 1, x2 < x + s + 1 and x2 + s2 > x - 1. Example: two size-2 buildings in the same row
	 * overlap when their anchors are two columns apart, but not when they are three apart.
	 */
	private boolean overlapsBuilding(final Building building, final Building building2) {
		final int screenToCellX = this.screenToCellX(building.x, building.y);
		final int screenToCellY = this.screenToCellY(building.x, building.y);
		final int buildingSize = building.buildingSize;
		final int screenToCellX2 = this.screenToCellX(building2.x, building2.y);
		final int screenToCellY2 = this.screenToCellY(building2.x, building2.y);
		final int buildingSize2 = building2.buildingSize;
		return screenToCellY2 - buildingSize2 < screenToCellY - buildingSize - 1 + buildingSize + 2 && buildingSize2 + (screenToCellY2 - buildingSize2) > screenToCellY - buildingSize - 1 && screenToCellX2 < screenToCellX - 1 + buildingSize + 2 && screenToCellX2 + buildingSize2 > screenToCellX - 1;
	}

	/**
	 * Re-evaluates the temporary footprint of an id-300 building. It first clears the footprint
	 * left at lastDropX/lastDropY and refreshes the current neighbours; with b false that is all
	 * it does, which is how cancel and abandon remove the footprint. With b true it reloads the
	 * neighbours around building and sets placementBlocked from the selected building's footprint
	 * and neighbour pattern. When the position is free it writes a type-1 footprint, remembers it
	 * in lastDropX/lastDropY and stores the new layout mask in building.layoutFlags.
	 */
	private void updatePlacement(final Building building, final boolean b) {
		if (this.lastDropX != -1) {
			this.clearFootprintAt(this.lastDropX, this.lastDropY, building.buildingSize);
		}
		this.refreshNeighbors();
		if (b) {
			this.loadNeighborsOf(building);
			if (b) {
				final Building selectedBuilding = this.selectedBuilding;
				final Building[] neighbors = this.neighbors;
				final int x = selectedBuilding.x;
				final int y = selectedBuilding.y;
				final int buildingSize = selectedBuilding.buildingSize;
				final int cellIndex = this.cellIndex(x, y);
				boolean b3;
				// An off-grid anchor counts as blocked.
				if (cellIndex < 0) {
					b3 = true;
				}
				else if (cellIndex >= 0 && cellIndex < 4356) {
					switch (buildingSize) {
					case 1: {
						b3 = this.cellOccupied(neighborIndex(cellIndex, 16));
						break;
					}
					case 2: {
						b3 = (this.cellOccupied(neighborIndex(cellIndex, 16)) || this.cellOccupied(neighborIndex(cellIndex, 0)) || this.cellOccupied(neighborIndex(cellIndex, 3)) || this.cellOccupied(neighborIndex(cellIndex, 14)));
						break;
					}
					case 3: {
						b3 = (this.cellOccupied(neighborIndex(cellIndex, 16)) || this.cellOccupied(neighborIndex(cellIndex, 0)) || this.cellOccupied(neighborIndex(cellIndex, 3)) || this.cellOccupied(neighborIndex(cellIndex, 14)));
						final int neighborIndex = neighborIndex(cellIndex, 14);
						if (neighborIndex != -1 && (this.cellOccupied(neighborIndex(neighborIndex, 12)) || this.cellOccupied(neighborIndex(neighborIndex, 15)) || this.cellOccupied(neighborIndex(neighborIndex, 0)) || this.cellOccupied(neighborIndex(neighborIndex, 3)) || this.cellOccupied(neighborIndex(neighborIndex, 14)))) {
							b3 = true;
							break;
						}
						break;
					}
					case 4: {
						b3 = (this.cellOccupied(neighborIndex(cellIndex, 16)) || this.cellOccupied(neighborIndex(cellIndex, 0)) || this.cellOccupied(neighborIndex(cellIndex, 3)) || this.cellOccupied(neighborIndex(cellIndex, 14)) || this.cellOccupied(neighborIndex(cellIndex, 8)) || this.cellOccupied(neighborIndex(cellIndex, 11)));
						final int neighborIndex2 = neighborIndex(cellIndex, 14);
						if (neighborIndex2 != -1 && (this.cellOccupied(neighborIndex(neighborIndex2, 12)) || this.cellOccupied(neighborIndex(neighborIndex2, 15)) || this.cellOccupied(neighborIndex(neighborIndex2, 0)) || this.cellOccupied(neighborIndex(neighborIndex2, 3)) || this.cellOccupied(neighborIndex(neighborIndex2, 14)))) {
							b3 = true;
							break;
						}
						final int neighborIndex3 = neighborIndex(neighborIndex2, 14);
						if (neighborIndex3 != -1 && (this.cellOccupied(neighborIndex(neighborIndex3, 12)) || this.cellOccupied(neighborIndex(neighborIndex3, 15)) || this.cellOccupied(neighborIndex(neighborIndex3, 0)) || this.cellOccupied(neighborIndex(neighborIndex3, 3)) || this.cellOccupied(neighborIndex(neighborIndex3, 14)))) {
							b3 = true;
							break;
						}
						break;
					}
					default: {
						b3 = false;
						break;
					}
					}
				}
				else {
					b3 = false;
				}
				boolean b2;
				if (b3) {
					b2 = true;
				}
				else if (neighbors != null) {
					final boolean b4 = neighbors[0] != null && neighbors[1] != null;
					final boolean b5 = neighbors[2] != null && neighbors[3] != null;
					final boolean b6 = neighbors[4] != null && neighbors[5] != null;
					final boolean b7 = neighbors[6] != null && neighbors[7] != null;
					if (b4 && b6 && neighbors[8] != null) {
						b2 = true;
					}
					else if (b4 && b7 && neighbors[11] != null) {
						b2 = true;
					}
					else if (b5 && b6 && neighbors[10] != null) {
						b2 = true;
					}
					else if (b5 && b7 && neighbors[9] != null) {
						b2 = true;
					}
					else if (b4 && neighbors[4] != null && neighbors[8] != null && neighbors[12] != null) {
						b2 = true;
					}
					else if (b4 && neighbors[6] != null && neighbors[11] != null && neighbors[18] != null) {
						b2 = true;
					}
					else if (b5 && neighbors[5] != null && neighbors[10] != null && neighbors[16] != null) {
						b2 = true;
					}
					else if (b5 && neighbors[7] != null && neighbors[9] != null && neighbors[14] != null) {
						b2 = true;
					}
					else if (b6 && neighbors[0] != null && neighbors[8] != null && neighbors[13] != null) {
						b2 = true;
					}
					else if (b6 && neighbors[2] != null && neighbors[10] != null && neighbors[17] != null) {
						b2 = true;
					}
					else if (b7 && neighbors[1] != null && neighbors[11] != null && neighbors[19] != null) {
						b2 = true;
					}
					else if (b7 && neighbors[3] != null && neighbors[9] != null && neighbors[15] != null) {
						b2 = true;
					}
					else {
						b2 = false;
					}
				}
				else {
					b2 = false;
				}
				CityBuildMap.placementBlocked = b2;
			}
			// A blocked position leaves the grid without this building's cells and clears its
			// layout mask.
			if (CityBuildMap.placementBlocked) {
				building.layoutFlags = 0;
				return;
			}
			this.lastDropX = building.x;
			this.lastDropY = building.y;
			// The footprint is written before the second refresh, so that the neighbours' masks
			// include this building.
			this.placeFootprint(building.x, building.y, 1, building.slotIndex, building.buildingSize);
			this.refreshNeighbors();
			// The building's own mask uses the neighbour list that was loaded before its footprint
			// was written.
			final int buildNeighborMask = this.buildNeighborMask(this.neighbors);
			for (int i = 0; i < 20; ++i) {
				if (this.neighbors[i] != null) {
					this.neighbors[i].updateBounds();
				}
			}
			building.layoutFlags = buildNeighborMask;
		}
	}

	private void drawCursor(final Graphics graphics, final int n, final int n2) {
		drawGhostMarker(graphics, this.cursorX, this.cursorY, this.cursorScale, n, n2);
	}

	/**
	 * Anchor pixel x of cell (column n, row n2): each column moves 48 right and each row 48 left.
	 * Example: cell (3, 1) gives originX + 48.
	 */
	private int cellToScreenX(final int n, final int n2) {
		return this.originX + (n - n2) * 48 - 48;
	}

	/**
	 * Anchor pixel y: columns and rows both move 24 down. Example: cell (3, 1) gives originY + 4 *
	 * 24 + 24 = originY + 120.
	 */
	private int cellToScreenY(final int n, final int n2) {
		return this.originY + (n + n2) * 24 + 24;
	}

	/**
	 * Row-major index row * 66 + column of the cell under pixel (n, n2), or -1 off the grid.
	 * Example: column 4 in row 1 gives 70.
	 */
	private int cellIndex(final int n, final int n2) {
		final int screenToCellX = this.screenToCellX(n, n2);
		final int screenToCellY = this.screenToCellY(n, n2);
		if (screenToCellX >= 0 && screenToCellY >= 0 && screenToCellX < 66 && screenToCellY < 66) {
			return screenToCellY * 66 + screenToCellX;
		}
		return -1;
	}

	/**
	 * Gives the same result as cellIndex, because cellKeyX and cellKeyY only delegate to
	 * screenToCellX and screenToCellY.
	 */
	private int pixelToCellIndex(final int n, final int n2) {
		final int cellKeyX = this.cellKeyX(n, n2);
		final int cellKeyY = this.cellKeyY(n, n2);
		if (cellKeyX >= 0 && cellKeyY >= 0 && cellKeyX < 66 && cellKeyY < 66) {
			return cellKeyY * 66 + cellKeyX;
		}
		return -1;
	}

	/**
	 * Packed code of the cell under pixel (n, n2), or -1 when that cell is off the grid or holds
	 * 0.
	 */
	private int cellBuildingCode(final int n, final int n2) {
		final int pixelToCellIndex = this.pixelToCellIndex(n, n2);
		if (pixelToCellIndex >= 0) {
			final int n3 = this.cellGrid[pixelToCellIndex / 66][pixelToCellIndex % 66];
			if (n3 != 0) {
				return n3;
			}
		}
		return -1;
	}

	/**
	 * Returns the id-300 building covering cell n. As a side effect it records in
	 * neighborIndexes[n2] which footprint part of that building lies there (bits 8-15 of the
	 * code). Other buildings, empty cells and n of -1 return null and leave neighborIndexes
	 * untouched.
	 */
	private Building findNeighborBuilding(final int n, final int n2) {
		if (n == -1) {
			return null;
		}
		final int cellBuildingSlot = this.cellBuildingSlot(n);
		if (cellBuildingSlot == -1) {
			return null;
		}
		if (this.buildings[cellBuildingSlot] != null && this.buildings[cellBuildingSlot].buildingId == 300) {
			final int[] neighborIndexes = this.neighborIndexes;
			final int cellCode = this.cellCode(n);
			int n3;
			if (cellCode == -1 || cellCode == 8) {
				n3 = -1;
			}
			else {
				n3 = (cellCode >> 8 & 0xFF);
			}
			neighborIndexes[n2] = n3;
			return this.buildings[cellBuildingSlot];
		}
		return null;
	}

	/**
	 * Keeps at most one sample per 50 ms in the single-entry touch arrays, which setCameraOffset
	 * reads later. beginTouch zeroes lastTouchTime just before its own call, so the touch-down
	 * point passes the time test.
	 */
	private void recordTouch(final int n, final int n2) {
		if (this.lastTouchTime + 50L < GameState.currentTime) {
			this.lastTouchTime = GameState.currentTime;
			this.touchXs[0] = n;
			this.touchYs[0] = n2;
		}
	}

	/**
	 * Decoded value at row n, column n2 of buildingData. Callers pass the row already computed as
	 * category * 50 + sub-id, as beginSearch does. A missing row or column gives -1.
	 */
	public static int getDataValue(final int n, final int n2) {
		if (n < CityBuildMap.buildingData.length && CityBuildMap.buildingData[n] != null && n2 < CityBuildMap.buildingData[n].length) {
			return GameState.decodeValue(CityBuildMap.buildingData[n][n2]);
		}
		new StringBuffer(" getAttribute  verticalIndexs data don't  exist :").append(n).toString();
		return -1;
	}

	/**
	 * Looks up by item id instead of row: id 305 maps to row 3 * 50 + 5 = 155. A null row gives
	 * -1.
	 */
	static int getCategoryValue(final int n, final int n2) {
		final int n3 = n / 100;
		final int n4 = n % 100;
		if (CityBuildMap.buildingData[n3 * 50 + n4] != null) {
			return GameState.decodeValue(CityBuildMap.buildingData[n3 * 50 + n4][n2]);
		}
		return -1;
	}

	/**
	 * Tells whether a footprint of size n2 anchored at cell n hits an occupied or off-grid cell.
	 * The footprint grows toward lower rows and higher columns: size s covers rows r - s + 1 to r
	 * and columns c to c + s - 1, so size 3 checks 9 cells and size 4 checks 16. An anchor index
	 * outside the grid counts as blocked, and sizes other than 1-4 are never blocked.
	 */
	private boolean isBlocked(final int n, final int n2) {
		boolean b = true;
		if (n >= 0 && n >= 0 && n < 4356) {
			switch (n2) {
			case 1: {
				b = this.cellOccupied(neighborIndex(n, 16));
				break;
			}
			case 2: {
				b = (this.cellOccupied(neighborIndex(n, 16)) || this.cellOccupied(neighborIndex(n, 0)) || this.cellOccupied(neighborIndex(n, 3)) || this.cellOccupied(neighborIndex(n, 14)));
				break;
			}
			case 3: {
				// From the cell at (r-1, c+1), directions 12, 15, 0, 3 and 14 reach (r-2, c), (r,
				// c+2), (r-2, c+1), (r-1, c+2) and (r-2, c+2), which completes the 3x3 block.
				b = (this.cellOccupied(neighborIndex(n, 16)) || this.cellOccupied(neighborIndex(n, 0)) || this.cellOccupied(neighborIndex(n, 3)) || this.cellOccupied(neighborIndex(n, 14)));
				final int neighborIndex = neighborIndex(n, 14);
				if (neighborIndex != -1 && (this.cellOccupied(neighborIndex(neighborIndex, 12)) || this.cellOccupied(neighborIndex(neighborIndex, 15)) || this.cellOccupied(neighborIndex(neighborIndex, 0)) || this.cellOccupied(neighborIndex(neighborIndex, 3)) || this.cellOccupied(neighborIndex(neighborIndex, 14)))) {
					b = true;
					break;
				}
				break;
			}
			case 4: {
				// Size 4 adds (r-3, c) and (r, c+3), then repeats the five-cell step from (r-1,
				// c+1) and again from (r-2, c+2).
				b = (this.cellOccupied(neighborIndex(n, 16)) || this.cellOccupied(neighborIndex(n, 0)) || this.cellOccupied(neighborIndex(n, 3)) || this.cellOccupied(neighborIndex(n, 14)) || this.cellOccupied(neighborIndex(n, 8)) || this.cellOccupied(neighborIndex(n, 11)));
				final int neighborIndex2 = neighborIndex(n, 14);
				if (neighborIndex2 != -1 && (this.cellOccupied(neighborIndex(neighborIndex2, 12)) || this.cellOccupied(neighborIndex(neighborIndex2, 15)) || this.cellOccupied(neighborIndex(neighborIndex2, 0)) || this.cellOccupied(neighborIndex(neighborIndex2, 3)) || this.cellOccupied(neighborIndex(neighborIndex2, 14)))) {
					b = true;
				}
				final int neighborIndex3 = neighborIndex(neighborIndex2, 14);
				if (neighborIndex3 != -1 && (this.cellOccupied(neighborIndex(neighborIndex3, 12)) || this.cellOccupied(neighborIndex(neighborIndex3, 15)) || this.cellOccupied(neighborIndex(neighborIndex3, 0)) || this.cellOccupied(neighborIndex(neighborIndex3, 3)) || this.cellOccupied(neighborIndex(neighborIndex3, 14)))) {
					b = true;
				}
				break;
			}
			default: {
				b = false;
				break;
			}
			}
		}
		return b;
	}

	/**
	 * Filters touches while a search is active; with no search active every touch passes. A touch
	 * on the cell hovered at touch-down passes when a building is selected. Otherwise it finds the
	 * target by id (mode 1) or by the cell at searchX/searchY (mode 2), and returns false when
	 * there is no target. Outside move mode the touch must then hit that target; in move mode it
	 * passes.
	 */
	private boolean checkSearchHit(final int n, final int n2) {
		if (this.searchActive) {
			final int snapX = this.snapToCellX(n, n2);
			final int snapY = this.snapToCellY(n, n2);
			if (this.selectedBuilding != null && snapX == this.hoverKeyX && snapY == this.hoverKeyY) {
				return true;
			}
			Building building = null;
			if (this.searchMode == 1) {
				// Keeps the last match in slot order.
				for (int i = 0; i < GameState.maxBuildings; ++i) {
					if (this.buildings[i] != null && this.buildings[i].buildingId == this.searchBuildingType) {
						building = this.buildings[i];
					}
				}
			}
			else if (this.searchMode == 2) {
				final int cellBuildingCode = this.cellBuildingCode(this.searchX, this.searchY);
				int assetIndex = -1;
				if (cellBuildingCode != -1 && cellBuildingCode != 8) {
					assetIndex = (cellBuildingCode >> 16 & 0xFFFF);
				}
				if (assetIndex == -1) {
					return false;
				}
				if (this.buildings[assetIndex] != null) {
					building = this.buildings[assetIndex];
				}
			}
			if (building == null) {
				return false;
			}
			if (!this.moveMode) {
				return pointHitsBuilding(n, n2, building);
			}
			if (this.moveX == building.x && this.moveY == building.y) {
				return true;
			}
		}
		return true;
	}

	// Spiral search outward from the start cell for a spot where a building of the given size fits.
	private int findFreeCell(int n, final int n2) {
		// The start cell is pinned on the first call after pathStartIndex is reset, so repeated
		// calls keep searching from it. When there is a previous result, it becomes the reference
		// cell (n3, n4).
		if (this.pathStartIndex == -1) {
			this.pathStartIndex = n;
		}
		else {
			n = this.pathStartIndex;
		}
		final boolean[] array = new boolean[4];
		int n3 = n % 66;
		int n4 = n / 66;
		if (this.pathCurrentIndex != -1) {
			n3 = this.pathCurrentIndex % 66;
			n4 = this.pathCurrentIndex / 66;
		}
		int n5 = 0;
		for (int i = 0; i < 4; ++i) {
			array[i] = true;
		}
		int n6 = 0;
		int n7 = 0;
		int n8 = 1;
		int n9 = 1;
		// Each leg walks 1, 1, 2, 2, 3, 3 ... cells, turning through directions 1, 2, 0, 3 (next
		// row, column - 1, previous row, column + 1). The search stops after 1089 steps (33 * 33)
		// and then returns -1.
		while (n6 < 1089) {
			int j = 0;
			while (j < n9) {
				++n6;
				++n5;
				final int neighborIndex = neighborIndex(n, n8);
				new StringBuffer("SystemOutCnt:").append(n5).append(" direction:").append(n8).append(" i:").append(j).append(" nextIndex:").append(neighborIndex).toString();
				// Leaving the grid or reaching a terrain cell of type 8 ends the current leg
				// early.
				if (neighborIndex == -1 || this.cellTypeIndex(neighborIndex) == 8) {
					array[n8] = false;
					break;
				}
				int n10 = neighborIndex % 66;
				int n11 = neighborIndex / 66;
				// Before it tests the stepped cell itself, the search tries pulling that cell one
				// row or one column back toward the reference cell. If a footprint of size n2 fits
				// at the pulled cell, that cell is returned.
				int neighborIndex2;
				if (n11 == n4 + 1 && !this.isBlocked(neighborIndex - 66, n2)) {
					neighborIndex2 = neighborIndex - 66;
					--n11;
				}
				else {
					neighborIndex2 = neighborIndex;
				}
				if (n11 == n4 - 1 && !this.isBlocked(neighborIndex2 + 66, n2)) {
					neighborIndex2 += 66;
				}
				if (n10 == n3 - 1 && !this.isBlocked(neighborIndex2 + 1, n2)) {
					++neighborIndex2;
					++n10;
				}
				if (n10 == n3 + 1 && !this.isBlocked(neighborIndex2 - 1, n2)) {
					--neighborIndex2;
				}
				if (neighborIndex2 != neighborIndex) {
					this.pathCurrentIndex = neighborIndex2;
					return neighborIndex2;
				}
				if (!this.isBlocked(neighborIndex, n2)) {
					this.pathCurrentIndex = neighborIndex;
					return neighborIndex;
				}
				++j;
				// The walk continues from the stepped cell whether or not the footprint fit there.
				n = neighborIndex;
			}
			// Turn order is 1 to 2, 2 to 0, 0 to 3 and 3 back to 1.
			switch (n8) {
			case 0: {
				n8 = 3;
				break;
			}
			case 1: {
				n8 = 2;
				break;
			}
			case 2: {
				n8 = 0;
				break;
			}
			case 3: {
				n8 = 1;
				break;
			}
			default: {
				n8 = -1;
				break;
			}
			}
			// The leg length grows after every second turn.
			++n7;
			if (n7 % 2 == 0) {
				++n9;
			}
			boolean b = true;
			for (int k = 0; k < 4; ++k) {
				if (array[k]) {
					b = false;
				}
			}
			for (int l = 0; l < 4; ++l) {
				array[l] = true;
			}
			if (b) {
				break;
			}
		}
		return -1;
	}

	/**
	 * Moves the current grid cell into the previous one, then computes the new current cell from
	 * the touch point plus the camera position.
	 */
	private void updateTouchCells(final int x, final int y) {
		this.prevCellX = this.curCellX;
		this.prevCellY = this.curCellY;
		this.curCellX = this.screenToCellX(GameState.cameraX + x, GameState.cameraY + y);
		this.curCellY = this.screenToCellY(GameState.cameraX + x, GameState.cameraY + y);
	}

	private boolean setCellValue(final int n, final int n2) {
		if (n >= 0) {
			this.cellGrid[n / 66][n % 66] = n2;
			return true;
		}
		return false;
	}

	/**
	 * Index of the cell reached from cell n in direction n2, or -1 when n or the result is off the
	 * grid. Directions 0 and 1 go to the previous and next row (-66 and +66), and 2 and 3 to
	 * column - 1 and column + 1. Directions 4-11 make the same moves two or three cells away, 12
	 * goes to (r-1, c-1), 13 to (r+1, c-1), 14 to (r-1, c+1), 15 to (r+1, c+1), and 16 or any
	 * unlisted direction keeps n. Column moves check the column so they cannot wrap into the next
	 * row. Example: n 70 (row 1, column 4) gives 3 for direction 12 and 5 for direction 14.
	 */
	private static int neighborIndex(int n, final int n2) {
		if (n >= 0 && n < 4356) {
			final int n3 = n / 66;
			final int n4 = n % 66;
			switch (n2) {
			case 0: {
				n -= 66;
				break;
			}
			case 1: {
				n += 66;
				break;
			}
			case 2: {
				if (n4 > 0) {
					n -= 1;
					break;
				}
				return -1;
			}
			case 3: {
				if (n4 < 65) {
					n += 1;
					break;
				}
				return -1;
			}
			case 4: {
				n -= 132;
				break;
			}
			case 5: {
				n += 132;
				break;
			}
			case 6: {
				if (n4 > 1) {
					n -= 2;
					break;
				}
				return -1;
			}
			case 7: {
				if (n4 < 64) {
					n += 2;
					break;
				}
				return -1;
			}
			case 8: {
				n -= 198;
				break;
			}
			case 9: {
				n += 198;
				break;
			}
			case 10: {
				if (n4 > 2) {
					n -= 3;
					break;
				}
				return -1;
			}
			case 11: {
				if (n4 < 63) {
					n += 3;
					break;
				}
				return -1;
			}
			case 12: {
				if (n4 != 0 && n3 != 0) {
					n -= 67;
					break;
				}
				return -1;
			}
			case 13: {
				if (n4 != 0 && n3 != 65) {
					n += 65;
					break;
				}
				return -1;
			}
			case 14: {
				if (n4 != 65 && n3 != 0) {
					n -= 65;
					break;
				}
				return -1;
			}
			case 15: {
				if (n4 != 65 && n3 != 65) {
					n += 67;
					break;
				}
				return -1;
			}
			case 16: {
				break;
			}
			}
			if (n < 0 || n >= 4356) {
				return -1;
			}
			return n;
		}
		else {
			return -1;
		}
	}

	/**
	 * Finds the id-500 building closest to (n, n2) by squared pixel distance and stores its
	 * position and slot in bestX, bestY and bestIndex; on a tie the lower slot wins. Returns
	 * false, leaving those fields unchanged, when there is no such building.
	 */
	private boolean findNearestLot(final int n, final int n2) {
		int n3 = -1;
		int n4 = 268435455;
		for (int i = 0; i < GameState.maxBuildings; ++i) {
			if (this.buildings[i] != null && this.buildings[i].buildingId == 500) {
				final int n5 = this.buildings[i].x - n;
				final int n6 = this.buildings[i].y - n2;
				final int n7 = n5 * n5 + n6 * n6;
				if (n7 < n4) {
					n3 = i;
					n4 = n7;
				}
			}
		}
		if (n3 != -1) {
			this.bestX = this.buildings[n3].x;
			this.bestY = this.buildings[n3].y;
			this.bestIndex = n3;
			return true;
		}
		return false;
	}

	private int cellKeyX(final int n, final int n2) {
		return this.screenToCellX(n, n2);
	}

	private int cellKeyY(final int n, final int n2) {
		return this.screenToCellY(n, n2);
	}

	/**
	 * Snaps the building under (n, n2), moves the cursor to it, and re-runs the validity test that
	 * fits its kind.
	 */
	private void moveBuilding(final Building building, final int n, final int n2) {
		this.computeDragPosition(n, n2, building.buildingSize);
		building.x = this.outX;
		building.y = this.outY;
		this.setDragCell(building.x, building.y, building.buildingSize);
		this.updatePlacementValidity(building);
	}

	/**
	 * Reads 16 bytes row by row into footprintGrid; when there is no record, the grid keeps its
	 * current values.
	 */
	private static void loadExtensionSave(final int n) {
		final byte[] record = GameState.loadRecord(new StringBuffer("extensionsave").append(n).toString());
		if (record != null) {
			int n2 = 0;
			for (int i = 0; i < 4; ++i) {
				for (int j = 0; j < 4; ++j) {
					CityBuildMap.footprintGrid[i][j] = GLLib.readByte(record, n2);
					++n2;
				}
			}
		}
	}

	/**
	 * Writes the 16 cells in the same row order that loadExtensionSave reads.
	 */
	public static void saveExtensionSave(final int n) {
		final byte[] array = new byte[16];
		int n2 = 0;
		for (int i = 0; i < 4; ++i) {
			for (int j = 0; j < 4; ++j) {
				n2 = GLLib.writeByte(array, n2, CityBuildMap.footprintGrid[i][j]);
			}
		}
		GameState.saveRecord(new StringBuffer("extensionsave").append(n).toString(), array);
	}

	/**
	 * Counts the rows of category n, at most 50, whose first two columns both decode to 1.
	 */
	static int countCompletedCategory(final int n) {
		int n2 = 0;
		for (int i = 0; i < 50; ++i) {
			if (CityBuildMap.buildingData[n * 50 + i] != null && GameState.decodeValue(CityBuildMap.buildingData[n * 50 + i][0]) == 1 && GameState.decodeValue(CityBuildMap.buildingData[n * 50 + i][1]) == 1) {
				++n2;
			}
		}
		return n2;
	}

	/**
	 * Record layout is a flag byte (0 means nothing is stored), a short count, then 3 bytes per
	 * entry (a short id and a flag byte), matching saveBuildingStores. Example: 2 stores take 3 +
	 * 2 * 3 = 9 bytes. With no record or a zero flag, storeCount and the lists keep their current
	 * values.
	 */
	public static void loadBuildingStores(final int n) {
		final byte[] record = GameState.loadRecord(new StringBuffer("buildingstoresave").append(n).toString());
		if (record != null && record[0] != 0) {
			final short h = GLLib.readShort(record, 1);
			int n2 = 3;
			CityBuildMap.storeCount = h;
			for (int i = 0; i < h; ++i) {
				CityBuildMap.storeIds[i] = GLLib.readShort(record, n2);
				n2 += 2;
				CityBuildMap.storeFlags[i] = GLLib.readByte(record, n2);
				++n2;
			}
		}
	}

	// Cell codes hold the building slot in the high 16 bits, the footprint part in bits 8-15 and the cell type in the low byte.
	private int cellCode(final int n) {
		if (n >= 0 && n < 4356) {
			final int n2 = this.cellGrid[n / 66][n % 66];
			// A code of 0 is reported as -1, so callers cannot tell an empty cell from an off-grid
			// one.
			if (n2 != 0) {
				return n2;
			}
			return -1;
		}
		else {
			return -1;
		}
	}

	private int cellTypeIndex(final int n) {
		final int cellCode = this.cellCode(n);
		if (cellCode != -1) {
			return cellCode & 0xFF;
		}
		return -1;
	}

	/**
	 * True for off-grid indexes and for any cell whose type byte is nonzero, including terrain
	 * cells of type 8.
	 */
	private boolean cellOccupied(final int n) {
		int cellCode;
		if (n >= 0 && n < 4356) {
			cellCode = this.cellGrid[n / 66][n % 66];
		}
		else {
			cellCode = -1;
		}
		return cellCode == -1 || (cellCode & 0xFF) != 0x0;
	}

	/**
	 * Building slot taken from the high 16 bits, or -1 for an empty or off-grid cell. A code of
	 * exactly 8 also gives -1; that is the mark applyTerrainGrid writes on a cell that has no
	 * slot.
	 */
	private int cellBuildingSlot(final int n) {
		final int cellCode = this.cellCode(n);
		int n2;
		if (cellCode == -1 || cellCode == 8) {
			n2 = -1;
		}
		else {
			n2 = (cellCode >> 16 & 0xFFFF);
		}
		return n2;
	}

	/**
	 * Works as an accumulator: returns true once b is true or once neighbour n2 of cell n has type
	 * 1, so refreshPlacementGrid can chain the calls.
	 */
	private boolean cellHasType1(final int n, final int n2, final boolean b) {
		return this.cellTypeIndex(neighborIndex(n, n2)) == 1 || b;
	}

	public static void clearStoreSave() {
		for (int i = 0; i < CityBuildMap.maxStores; ++i) {
			CityBuildMap.storeIds[i] = -1;
		}
	}

	public static int[] getStoreIds() {
		return CityBuildMap.storeIds;
	}

	private boolean hasMovedCell() {
		return this.prevCellX != this.curCellX || this.prevCellY != this.curCellY;
	}

	/**
	 * Recomputes the layout mask and bounds of each of the first 12 neighbours after the grid
	 * around them has changed.
	 */
	private void refreshNeighbors() {
		for (int i = 0; i < 12; ++i) {
			if (this.neighbors[i] != null) {
				this.refreshNeighborBuildings(this.neighbors[i]);
				this.neighbors[i].updateBounds();
			}
		}
	}

	/**
	 * Sets camOffsetX/Y while the selected building is within a margin of a screen edge, measured
	 * in world pixels relative to the camera. The horizontal margin is half the footprint width
	 * and the vertical margin is size * 48. The speed starts at 10 and rises by 5 every 300 ms;
	 * leaving the margin resets the speed and timer. Example: size 2 gives 96-pixel margins, and
	 * because update halves the offset before scrolling, the first frame scrolls 5 pixels.
	 */
	private void updateEdgeScroll() {
		final int screenWidth = Screen.screenWidth;
		final int screenHeight = Screen.screenHeight;
		final int dy = GameState.toWorld(screenWidth);
		final int dy2 = GameState.toWorld(screenHeight);
		final int n = this.selectedBuilding.buildingSize * 96 / 2;
		final int n2 = this.selectedBuilding.buildingSize * 48;
		final int n3 = this.selectedBuilding.buildingSize * 96;
		final int x = this.selectedBuilding.x;
		final int n4 = n3 / 2;
		final int y = this.selectedBuilding.y;
		final int cameraX = GameState.cameraX;
		final int cameraY = GameState.cameraY;
		final int dy3 = GameState.toWorld(cameraX);
		final int dy4 = GameState.toWorld(cameraY);
		// The horizontal test uses the footprint centre and the vertical test uses the anchor y.
		final int n5 = x + n4 - dy3;
		final int n6 = y - dy4;
		if (n5 < n) {
			this.edgeScrollX = 1;
		}
		else if (n5 > dy - n) {
			this.edgeScrollX = 2;
		}
		else {
			this.scrollSpeedX = 0;
			this.scrollTimeX = 0L;
			this.edgeScrollX = 0;
		}
		if (n6 < n2) {
			this.edgeScrollY = 4;
		}
		else if (n6 > dy2 - n2) {
			this.edgeScrollY = 8;
		}
		else {
			this.scrollSpeedY = 0;
			this.scrollTimeY = 0L;
			this.edgeScrollY = 0;
		}
		// When no edge is near, the offset is left for update to decay.
		switch (this.edgeScrollX) {
		case 1: {
			if (this.scrollTimeX + 300L < GameState.currentTime) {
				this.scrollTimeX = GameState.currentTime;
				this.scrollSpeedX += 5;
			}
			this.camOffsetX = -(this.scrollSpeedX + 10);
			break;
		}
		case 2: {
			if (this.scrollTimeX + 300L < GameState.currentTime) {
				this.scrollTimeX = GameState.currentTime;
				this.scrollSpeedX += 5;
			}
			this.camOffsetX = this.scrollSpeedX + 10;
			break;
		}
		}
		switch (this.edgeScrollY) {
		case 4: {
			if (this.scrollTimeY + 300L < GameState.currentTime) {
				this.scrollTimeY = GameState.currentTime;
				this.scrollSpeedY += 5;
			}
			this.camOffsetY = -(this.scrollSpeedY + 10);
			break;
		}
		case 8: {
			if (this.scrollTimeY + 300L < GameState.currentTime) {
				this.scrollTimeY = GameState.currentTime;
				this.scrollSpeedY += 5;
			}
			this.camOffsetY = this.scrollSpeedY + 10;
			break;
		}
		}
	}

	private void clearTypeCounts() {
		for (int i = 0; i < 346; ++i) {
			this.typeCounts[i] = 0;
		}
	}

	/**
	 * Drops all 16 per-world buffers.
	 */
	public static void clearSaveBuffers() {
		for (int i = 0; i < 16; ++i) {
			CityBuildMap.saveBuffers[i] = null;
		}
	}

	/**
	 * Returns the single recorded sample, or -1 when beginTouch cleared it and nothing has been
	 * recorded since.
	 */
	private int getTouchX() {
		for (int i = 0; i <= 0; ++i) {
			if (this.touchXs[0] != -1) {
				return this.touchXs[0];
			}
		}
		return -1;
	}

	private int getTouchY() {
		for (int i = 0; i <= 0; ++i) {
			if (this.touchYs[0] != -1) {
				return this.touchYs[0];
			}
		}
		return -1;
	}

	/**
	 * Clears the grid and marks only its centre 2x2 cells as 1.
	 */
	static void resetFootprintGrid() {
		for (int i = 0; i < 4; ++i) {
			for (int j = 0; j < 4; ++j) {
				CityBuildMap.footprintGrid[i][j] = 0;
			}
		}
		CityBuildMap.footprintGrid[1][1] = 1;
		CityBuildMap.footprintGrid[1][2] = 1;
		CityBuildMap.footprintGrid[2][1] = 1;
		CityBuildMap.footprintGrid[2][2] = 1;
	}

	/**
	 * True when any of the 16 cells holds a value other than 1.
	 */
	static boolean hasFreeExtension() {
		for (int i = 0; i < 4; ++i) {
			for (int j = 0; j < 4; ++j) {
				if (CityBuildMap.footprintGrid[i][j] != 1) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Loads table 0 of resource "/10" once and files each row under the id in its column 4. Id 305
	 * goes to row 3 * 50 + 5 = 155, which gives 400 rows for categories 0-7 with sub-ids 0-49.
	 * Every value is then replaced by its encoded form, so all reads and writes must go through
	 * decodeValue and encodeValue.
	 */
	public static void loadBuildingData() {
		if (CityBuildMap.buildingData == null) {
			CityBuildMap.buildingData = new int[400][];
			final ArgTypeTable table = new ArgTypeTable().load("/10", 0);
			final int[][] buildingData = CityBuildMap.buildingData;
			for (int i = 0; i < table.columnCount; ++i) {
				final int n = table.values[i][4];
				final int n2 = n / 100;
				if (n2 >= 8) {
					GLLib.debugLog("*********************** ODS Data have Over categoryID");
				}
				final int n3 = n % 100;
				if (n3 >= 50) {
					GLLib.debugLog("*********************** ODS data have over categorySubID");
				}
				buildingData[n3 + n2 * 50] = table.values[i];
			}
			for (int j = 0; j < CityBuildMap.buildingData.length; ++j) {
				if (CityBuildMap.buildingData[j] != null) {
					for (int k = 0; k < CityBuildMap.buildingData[j].length; ++k) {
						CityBuildMap.buildingData[j][k] = GameState.encodeValue(CityBuildMap.buildingData[j][k]);
					}
				}
			}
		}
	}

	public static void loadLevelTable() {
		if (CityBuildMap.levelTable == null) {
			CityBuildMap.levelTable = new ArgTypeTable().load("/10", 13);
		}
	}

	/**
	 * Starts the sorted order from slot order; sortBuildingsByPriority then reorders it.
	 */
	private void copyBuildingsToSorted() {
		for (int i = 0; i < GameState.maxBuildings; ++i) {
			this.sortedBuildings[i] = this.buildings[i];
		}
	}

	/**
	 * Orders sortedBuildings by descending typeCounts of each building's gridIndex, with nulls
	 * last, using a stable bubble sort, then gives each building its index as sortOrder. With
	 * sortEnabled, it also loads sprites grouped by pack from a reordered copy, which leaves
	 * sortedBuildings as it is. Without sortEnabled, each building other than id 500 loads itself
	 * in onLoad.
	 */
	private void sortBuildingsByPriority() {
		final int dm = GameState.maxBuildings;
		for (int i = 0; i < dm - 1; ++i) {
			for (int j = 1; j < dm - i; ++j) {
				final int n = (this.sortedBuildings[j] == null) ? 0 : this.typeCounts[this.sortedBuildings[j].gridIndex];
				// A null on the left always swaps, which moves nulls to the end; equal counts
				// never swap.
				if (this.sortedBuildings[j - 1] == null || this.typeCounts[this.sortedBuildings[j - 1].gridIndex] < n) {
					final Building building = this.sortedBuildings[j - 1];
					this.sortedBuildings[j - 1] = this.sortedBuildings[j];
					this.sortedBuildings[j] = building;
				}
			}
		}
		if (CityBuildMap.sortEnabled) {
			try {
				// The copy stops at the first null, so only the leading run of non-null buildings
				// is considered.
				final Building[] array = new Building[GameState.maxBuildings];
				for (int k = 0; k < dm && this.sortedBuildings[k] != null; ++k) {
					array[k] = this.sortedBuildings[k];
				}
				// Group buildings that share a sprite pack so each pack is loaded once.
				for (int l = 1; l < dm - 1 && array[l] != null; ++l) {
					final String pack = GameState.getSpritePack(array[l - 1].gridIndex);
					if (!pack.equals(GameState.getSpritePack(array[l].gridIndex))) {
						for (int n2 = l + 1; n2 < dm && array[n2] != null; ++n2) {
							if (pack.equals(GameState.getSpritePack(array[n2].gridIndex))) {
								final Building building2 = array[l];
								array[l] = array[n2];
								array[n2] = building2;
								break;
							}
						}
					}
				}
				// Automatic sprite loading stays off while packs are opened by hand, and it is
				// switched back on at the end and after any exception.
				GameState.autoLoadSprites = false;
				int n3 = 0;
				String s = "";
				String s2 = "";
				boolean b2 = false;
				int n4 = 0;
				// Scans runs of buildings that share a sprite pack, with s holding the current
				// run's pack and s2 the next one. When the pack changes or a null ends the list,
				// the run [n4, n3) is sorted by ascending sprite frame index and its pack is
				// opened. Each member of the run except id 500 then loads its sprites.
				for (int n5 = 0; n5 < dm; ++n5) {
					boolean b = false;
					String s3;
					if (array[n5] == null) {
						if (n4 < n5) {
							b = true;
							n3 = n5;
						}
						s3 = s;
						b2 = true;
					}
					else {
						s3 = GameState.getSpritePack(array[n5].gridIndex);
						if (s.equals("")) {
							n4 = n5;
							s2 = s3;
						}
						else if (!s3.equals(s)) {
							b = true;
							s2 = s3;
							s3 = s;
							n3 = n5;
						}
						else {
							s2 = s3;
							s3 = s;
						}
					}
					if (b) {
						// Selection sort: n9 ends at the position of the smallest frame index
						// after n7, which is then swapped into n7.
						for (int n7 = n4; n7 < n3 - 1; ++n7) {
							int n6 = GameState.getSpriteFrameIndex(array[n7].gridIndex);
							int n8 = n7 + 1;
							int n9 = n7;
							while (n8 < n3) {
								int fc = GameState.getSpriteFrameIndex(array[n8].gridIndex);
								if (fc < n6) {
									n9 = n8;
								}
								else {
									fc = n6;
								}
								++n8;
								n6 = fc;
							}
							if (n9 != n7) {
								final Building building3 = array[n7];
								array[n7] = array[n9];
								array[n9] = building3;
							}
						}
						GameState.openPack(s3);
						for (; n4 < n3; ++n4) {
							if (array[n4].buildingId != 500) {
								array[n4].loadSprites(false);
							}
						}
						n4 = n3;
						s = s2;
					}
					else {
						s = s3;
					}
					if (b2) {
						break;
					}
				}
				// Finally opens the pack of item 194 and makes sure every building has its main
				// sprite.
				GameState.openPack(GameState.getSpritePack(194));
				for (int n10 = 0; n10 < dm && array[n10] != null; ++n10) {
					array[n10].ensureMainSprite();
				}
				GameState.autoLoadSprites = true;
			}
			catch (Exception ex) {
				GLLib.debugLog("===> Exception while optimizing loading");
				GameState.autoLoadSprites = true;
			}
		}
		// sortOrder follows sortedBuildings, not the loading order.
		for (int n11 = 0; n11 < GameState.maxBuildings; ++n11) {
			if (this.sortedBuildings[n11] != null) {
				this.sortedBuildings[n11].sortOrder = n11;
				if (!CityBuildMap.sortEnabled && this.sortedBuildings[n11].buildingId != 500) {
					this.sortedBuildings[n11].onLoad();
				}
				if (GameState.boostMode) {
					this.sortedBuildings[n11].chooseRandomState();
				}
			}
		}
	}

	/**
	 * Writes a single 0 byte, which loadBuildingStores reads as an empty store.
	 */
	public static void clearStoreSaveSlot() {
		final byte[] array = {0};
		GameState.saveRecord(new StringBuffer("buildingstoresave").append(GameState.saveSlot).toString(), array);
		CityBuildMap.storeCount = 0;
	}

	/**
	 * Sets a fling velocity from the recorded touch sample to the release point. Example: a sample
	 * at x 200 and a release at x 150 give 50. update halves that before each scroll, so the
	 * camera moves 25, 12, 6, 3 and 1, 47 pixels in all.
	 */
	private void setCameraOffset(final int n, final int n2, final int n3, final int n4) {
		this.camOffsetX = n - n3;
		this.camOffsetY = n2 - n4;
	}

	/**
	 * If the game minutes since startMinute are at most column 2 of the building's level row, it
	 * gains column 4 points, capped at row 4 column 1; otherwise it loses column 5 points, floored
	 * at 0. The new level is one more than the last of rows 0-4 whose column 1 threshold the
	 * points reach, capped at 4. A rise calls onButtonClick(1) and plays sound 13, and a fall
	 * calls onButtonClick(2).
	 */
	public static void updateBuildingLevel(final Building building) {
		final int n = (int)(GameState.gameTime / 1000L / 60L);
		GLLib.debugLog(new StringBuffer("1 obj.m_nLevelPoint:").append(building.levelPoints).append(" lvel:").append(building.level).toString());
		if (n - building.startMinute <= CityBuildMap.levelTable.values[building.level][2]) {
			building.levelPoints += CityBuildMap.levelTable.values[building.level][4];
			if (building.levelPoints > CityBuildMap.levelTable.values[4][1]) {
				building.levelPoints = CityBuildMap.levelTable.values[4][1];
			}
		}
		else {
			building.levelPoints -= CityBuildMap.levelTable.values[building.level][5];
			if (building.levelPoints < 0) {
				building.levelPoints = 0;
			}
		}
		GLLib.debugLog(new StringBuffer("2 obj.m_nLevelPoint:").append(building.levelPoints).append(" lvel:").append(building.level).append("tempLvel:0").toString());
		int i = 0;
		int n2 = 0;
		// Example: points that reach the thresholds of rows 0, 1 and 2 but not row 3 give level 3,
		// and points that reach none give level 0.
		while (i < 5) {
			if (building.levelPoints >= CityBuildMap.levelTable.values[i][1]) {
				n2 = i + 1;
			}
			++i;
		}
		if (n2 > 4) {
			n2 = 4;
		}
		GLLib.debugLog(new StringBuffer("3 obj.m_nLevelPoint:").append(building.levelPoints).append(" lvel:").append(building.level).append("tempLvel:").append(n2).toString());
		if (n2 > building.level) {
			GLLib.debugLog(new StringBuffer("4 obj.m_nLevelPoint:").append(building.levelPoints).append(" lvel:").append(building.level).append("tempLvel:").append(n2).toString());
			GameState.onLevelChanged(building, building.level, n2);
			building.level = n2;
			building.onButtonClick(1);
			GameState.playSound(13, 1);
		}
		else if (n2 < building.level) {
			GLLib.debugLog(new StringBuffer("5 obj.m_nLevelPoint:").append(building.levelPoints).append(" lvel:").append(building.level).append("tempLvel:").append(n2).toString());
			GameState.onLevelChanged(building, building.level, n2);
			building.level = n2;
			building.onButtonClick(2);
		}
	}

	/**
	 * Category 2 never qualifies; any other building qualifies unless column dataColumnOffset + 6
	 * decodes to 1.
	 */
	private static boolean canUpgrade(final Building building) {
		return building.category != 2 && getDataValue(building.typeIndex, GameState.dataColumnOffset + 6) != 1;
	}

	/**
	 * Updates the bonus preview while a building moves. A category-3 source other than id 300
	 * clears extraBonus on every building, then gives each category-0 or category-1 building that
	 * overlaps its one-cell margin showBonus and the source's column 34 value. A category-0 or
	 * category-1 building instead sums column 34 over every category-3 source (other than id 300)
	 * whose margin it overlaps. Nothing is granted while placementBlocked is set.
	 */
	private void updateAffordability(final Building building) {
		if (building.category == 3 && building.buildingId != 300) {
			for (int i = 0; i < GameState.maxBuildings; ++i) {
				if (this.buildings[i] != null) {
					this.buildings[i].extraBonus = 0;
					if (this.buildings[i].category == 0 || this.buildings[i].category == 1) {
						if (!CityBuildMap.placementBlocked && this.overlapsBuilding(building, this.buildings[i])) {
							this.buildings[i].showBonus = true;
							this.buildings[i].extraBonus = getDataValue(building.typeIndex, GameState.dataColumnOffset + 34);
						}
						else {
							this.buildings[i].showBonus = false;
						}
					}
				}
			}
		}
		else if (building.category == 0 || building.category == 1) {
			building.showBonus = false;
			building.extraBonus = 0;
			building.bonusPercent = 0;
			for (int j = 0; j < GameState.maxBuildings; ++j) {
				if (this.buildings[j] != null && this.buildings[j].category == 3 && this.buildings[j].buildingId != 300 && !CityBuildMap.placementBlocked && this.overlapsBuilding(this.buildings[j], building)) {
					building.showBonus = true;
					building.extraBonus += getDataValue(this.buildings[j].typeIndex, GameState.dataColumnOffset + 34);
				}
			}
		}
	}

	/**
	 * Chooses the validity test by kind. Category 5 snaps onto a nearby lot through tryRelocate,
	 * except in move mode. Id 300 uses updatePlacement with its neighbour rules, and every other
	 * building uses isBlocked on its anchor cell.
	 */
	private void updatePlacementValidity(final Building building) {
		if (building.category == 5) {
			if (!this.moveMode) {
				this.tryRelocate(building);
			}
		}
		else if (building.buildingId == 300) {
			this.updatePlacement(building, true);
		}
		else {
			final int cellIndex = this.cellIndex(building.x, building.y);
			CityBuildMap.placementBlocked = this.isBlocked(cellIndex, building.buildingSize);
		}
	}

	/**
	 * Gives the same focus point as centerOnBuilding but converts with GameState.toScreen instead
	 * of multiplying by the zoom.
	 */
	private static void centerViewOn(final Building building) {
		final int x = building.x;
		final int y = building.y;
		final int n = building.buildingSize * 96;
		final int n2 = building.buildingSize * 48;
		final int dx = GameState.toScreen(x);
		final int dx2 = GameState.toScreen(y);
		final int n3 = GameState.toScreen(n);
		final int n4 = GameState.toScreen(n2);
		GameState.setPlacementFocus(dx - GameState.cameraX + n3 / 2, dx2 - GameState.cameraY + n4 / 2);
	}

	/**
	 * Row n * 50 + n2, chosen by category and sub-id; a null row gives -1.
	 */
	static int getDataValueFor(final int n, final int n2, final int n3) {
		if (CityBuildMap.buildingData[n * 50 + n2] != null) {
			return GameState.decodeValue(CityBuildMap.buildingData[n * 50 + n2][n3]);
		}
		return -1;
	}

	/**
	 * Recomputes the layout mask of an id-300 building from the same 20 cells that loadNeighborsOf
	 * reads. It uses a fresh array, so this.neighbors is kept, but neighborIndexes is still
	 * overwritten.
	 */
	private void refreshNeighborBuildings(final Building building) {
		final int cellIndex = this.cellIndex(building.x, building.y);
		if (cellIndex >= 0) {
			building.layoutFlags = this.buildNeighborMask(new Building[] { this.findNeighborBuilding(neighborIndex(cellIndex, 4), 0), this.findNeighborBuilding(neighborIndex(neighborIndex(cellIndex, 14), 0), 1), this.findNeighborBuilding(neighborIndex(cellIndex, 1), 2), this.findNeighborBuilding(neighborIndex(cellIndex, 15), 3), this.findNeighborBuilding(neighborIndex(cellIndex, 12), 4), this.findNeighborBuilding(neighborIndex(cellIndex, 2), 5), this.findNeighborBuilding(neighborIndex(neighborIndex(cellIndex, 3), 14), 6), this.findNeighborBuilding(neighborIndex(cellIndex, 7), 7), this.findNeighborBuilding(neighborIndex(neighborIndex(cellIndex, 0), 12), 8), this.findNeighborBuilding(neighborIndex(neighborIndex(cellIndex, 3), 15), 9), this.findNeighborBuilding(neighborIndex(cellIndex, 13), 10), this.findNeighborBuilding(neighborIndex(neighborIndex(cellIndex, 14), 14), 11), this.findNeighborBuilding(neighborIndex(neighborIndex(neighborIndex(cellIndex, 0), 12), 0), 12), this.findNeighborBuilding(neighborIndex(neighborIndex(neighborIndex(cellIndex, 0), 12), 2), 13), this.findNeighborBuilding(neighborIndex(neighborIndex(neighborIndex(cellIndex, 3), 15), 1), 14), this.findNeighborBuilding(neighborIndex(neighborIndex(neighborIndex(cellIndex, 3), 15), 3), 15), this.findNeighborBuilding(neighborIndex(neighborIndex(cellIndex, 13), 1), 16), this.findNeighborBuilding(neighborIndex(neighborIndex(cellIndex, 13), 2), 17), this.findNeighborBuilding(neighborIndex(neighborIndex(neighborIndex(cellIndex, 14), 14), 0), 18), this.findNeighborBuilding(neighborIndex(neighborIndex(neighborIndex(cellIndex, 14), 14), 3), 19) });
		}
	}

	/**
	 * Loads the id-300 buildings around the anchor cell (r, c) into neighbors and returns the cell
	 * index. Taking the footprint as rows r-1..r and columns c..c+1, entries 0-1 are the cells in
	 * row r-2, 2-3 in row r+1, 4-5 in column c-1 and 6-7 in column c+2. Entries 8-11 are the
	 * corners (r-2, c-1), (r+1, c+2), (r+1, c-1) and (r-2, c+2), and entries 12-19 lie one step
	 * further out. An off-grid anchor fills all 20 entries with null.
	 */
	private int loadNeighborsOf(final Building building) {
		final int cellIndex = this.cellIndex(building.x, building.y);
		this.neighbors[0] = this.findNeighborBuilding(neighborIndex(cellIndex, 4), 0);
		this.neighbors[1] = this.findNeighborBuilding(neighborIndex(neighborIndex(cellIndex, 14), 0), 1);
		this.neighbors[2] = this.findNeighborBuilding(neighborIndex(cellIndex, 1), 2);
		this.neighbors[3] = this.findNeighborBuilding(neighborIndex(cellIndex, 15), 3);
		this.neighbors[4] = this.findNeighborBuilding(neighborIndex(cellIndex, 12), 4);
		this.neighbors[5] = this.findNeighborBuilding(neighborIndex(cellIndex, 2), 5);
		this.neighbors[6] = this.findNeighborBuilding(neighborIndex(neighborIndex(cellIndex, 3), 14), 6);
		this.neighbors[7] = this.findNeighborBuilding(neighborIndex(cellIndex, 7), 7);
		this.neighbors[8] = this.findNeighborBuilding(neighborIndex(neighborIndex(cellIndex, 0), 12), 8);
		this.neighbors[9] = this.findNeighborBuilding(neighborIndex(neighborIndex(cellIndex, 3), 15), 9);
		this.neighbors[10] = this.findNeighborBuilding(neighborIndex(cellIndex, 13), 10);
		this.neighbors[11] = this.findNeighborBuilding(neighborIndex(neighborIndex(cellIndex, 14), 14), 11);
		this.neighbors[12] = this.findNeighborBuilding(neighborIndex(neighborIndex(neighborIndex(cellIndex, 0), 12), 0), 12);
		this.neighbors[13] = this.findNeighborBuilding(neighborIndex(neighborIndex(neighborIndex(cellIndex, 0), 12), 2), 13);
		this.neighbors[14] = this.findNeighborBuilding(neighborIndex(neighborIndex(neighborIndex(cellIndex, 3), 15), 1), 14);
		this.neighbors[15] = this.findNeighborBuilding(neighborIndex(neighborIndex(neighborIndex(cellIndex, 3), 15), 3), 15);
		this.neighbors[16] = this.findNeighborBuilding(neighborIndex(neighborIndex(cellIndex, 13), 1), 16);
		this.neighbors[17] = this.findNeighborBuilding(neighborIndex(neighborIndex(cellIndex, 13), 2), 17);
		this.neighbors[18] = this.findNeighborBuilding(neighborIndex(neighborIndex(neighborIndex(cellIndex, 14), 14), 0), 18);
		this.neighbors[19] = this.findNeighborBuilding(neighborIndex(neighborIndex(neighborIndex(cellIndex, 14), 14), 3), 19);
		return cellIndex;
	}

	/**
	 * Encodes n3 into column n2 of item n's row (id 305 goes to row 155); a missing row is
	 * skipped.
	 */
	static void setDataValue(final int n, final int n2, final int n3) {
		final int n4 = n / 100;
		final int n5 = n % 100;
		if (CityBuildMap.buildingData[n4 * 50 + n5] != null) {
			CityBuildMap.buildingData[n4 * 50 + n5][n2] = GameState.encodeValue(n3);
		}
	}

	/**
	 * Price is 10% of column dataColumnOffset + 10, and never below 2; category 5 is priced by
	 * item 500. Example: 150 gives 15, while 15 gives 1, which is raised to 2.
	 */
	static int getBuildingPrice(final Building building) {
		int n;
		if (building.category == 5) {
			n = getCategoryValue(500, GameState.dataColumnOffset + 10) * 10 / 100;
		}
		else {
			n = getCategoryValue(building.buildingId, GameState.dataColumnOffset + 10) * 10 / 100;
		}
		if (n <= 1) {
			n = 2;
		}
		return n;
	}

	/**
	 * Writes 0 to every cell that placeFootprint would cover for size n3 anchored under pixel (n,
	 * n2), which erases slot, part and type alike. An off-grid anchor does nothing, and parts that
	 * fall off the grid are skipped.
	 */
	void clearFootprintAt(final int n, final int n2, final int n3) {
		final int pixelToCellIndex = this.pixelToCellIndex(n, n2);
		if (pixelToCellIndex < 0) {
			return;
		}
		switch (n3) {
		case 1: {
			this.setCellValue(neighborIndex(pixelToCellIndex, 16), 0);
			break;
		}
		case 2: {
			this.setCellValue(neighborIndex(pixelToCellIndex, 16), 0);
			this.setCellValue(neighborIndex(pixelToCellIndex, 0), 0);
			this.setCellValue(neighborIndex(pixelToCellIndex, 3), 0);
			this.setCellValue(neighborIndex(pixelToCellIndex, 14), 0);
			break;
		}
		case 3: {
			this.setCellValue(neighborIndex(pixelToCellIndex, 16), 0);
			this.setCellValue(neighborIndex(pixelToCellIndex, 0), 0);
			this.setCellValue(neighborIndex(pixelToCellIndex, 3), 0);
			this.setCellValue(neighborIndex(pixelToCellIndex, 14), 0);
			final int neighborIndex = neighborIndex(pixelToCellIndex, 14);
			if (neighborIndex != -1) {
				this.setCellValue(neighborIndex(neighborIndex, 12), 0);
				this.setCellValue(neighborIndex(neighborIndex, 15), 0);
				this.setCellValue(neighborIndex(neighborIndex, 0), 0);
				this.setCellValue(neighborIndex(neighborIndex, 3), 0);
				this.setCellValue(neighborIndex(neighborIndex, 14), 0);
			}
			break;
		}
		case 4: {
			this.setCellValue(neighborIndex(pixelToCellIndex, 16), 0);
			this.setCellValue(neighborIndex(pixelToCellIndex, 0), 0);
			this.setCellValue(neighborIndex(pixelToCellIndex, 3), 0);
			this.setCellValue(neighborIndex(pixelToCellIndex, 14), 0);
			this.setCellValue(neighborIndex(pixelToCellIndex, 8), 0);
			this.setCellValue(neighborIndex(pixelToCellIndex, 11), 0);
			final int neighborIndex2 = neighborIndex(pixelToCellIndex, 14);
			if (neighborIndex2 != -1) {
				this.setCellValue(neighborIndex(neighborIndex2, 12), 0);
				this.setCellValue(neighborIndex(neighborIndex2, 15), 0);
				this.setCellValue(neighborIndex(neighborIndex2, 0), 0);
				this.setCellValue(neighborIndex(neighborIndex2, 3), 0);
				this.setCellValue(neighborIndex(neighborIndex2, 14), 0);
			}
			final int neighborIndex3 = neighborIndex(neighborIndex2, 14);
			if (neighborIndex3 != -1) {
				this.setCellValue(neighborIndex(neighborIndex3, 12), 0);
				this.setCellValue(neighborIndex(neighborIndex3, 15), 0);
				this.setCellValue(neighborIndex(neighborIndex3, 0), 0);
				this.setCellValue(neighborIndex(neighborIndex3, 3), 0);
				this.setCellValue(neighborIndex(neighborIndex3, 14), 0);
			}
			break;
		}
		}
	}

	/**
	 * Category-5 buildings other than id 500 must sit on an id-500 lot. The search looks for a lot
	 * within 96 pixels horizontally and under 48 vertically, or exactly 48 above or below, and
	 * keeps the last match in slot order. The building covering that lot's position becomes
	 * placedTarget, the building jumps there, and its old position is kept in relocateFromX/Y.
	 * Without a target, placement is blocked. Returns true only when the building jumps. Example:
	 * a building at (400, 300) and a lot at (448, 324) give dx 48 and dy 24, which matches.
	 */
	private boolean tryRelocate(final Building building) {
		boolean relocated = false;
		switch (building.buildingId) {
		case 500: {
			final int cellIndex = this.cellIndex(building.x, building.y);
			CityBuildMap.placementBlocked = this.isBlocked(cellIndex, building.buildingSize);
			break;
		}
		default: {
			final int x = building.x;
			final int y = building.y;
			int lot = -1;
			for (int i = 0; i < GameState.maxBuildings; ++i) {
				if (this.buildings[i] != null && this.buildings[i].buildingId == 500) {
					final int dx = this.buildings[i].x - x;
					final int dy = this.buildings[i].y - y;
					if (((dx <= 96 && dx >= 0) || (dx >= -96 && dx < 0)) && ((dy < 48 && dy >= 0) || (dy > -48 && dy < 0))) {
						lot = i;
					}
					else if (dx == 0 && (dy == 48 || dy == -48)) {
						lot = i;
					}
				}
			}
			if (lot != -1) {
				this.placedTarget = this.cellBuildingAt(this.buildings[lot].x, this.buildings[lot].y);
			}
			else {
				this.placedTarget = null;
			}
			if (this.placedTarget != null) {
				CityBuildMap.placementBlocked = false;
				CityBuildMap.relocateFromX = building.x;
				CityBuildMap.relocateFromY = building.y;
				building.x = this.placedTarget.x;
				building.y = this.placedTarget.y;
				this.setDragCell(building.x, building.y, building.buildingSize);
				relocated = true;
				break;
			}
			CityBuildMap.placementBlocked = true;
			break;
		}
		}
		return relocated;
	}

	/**
	 * Reads map objects from entry n of pack "/8". Each record is a type byte, a short that is
	 * skipped, x and y shorts, a parameter count byte and that many shorts, so k parameters take 8
	 * + 2 * k bytes. Type 1 sets the camera, types 2-7 create buildings (which only entry 0
	 * registers), and type 9 advances the group counter. When n3 is not -1, only groups n2 to n3
	 * are built, and reading stops once the counter passes n3.
	 */
	final void loadMapObjects(final int n, final int n2, final int n3) {
		GameState.loadingMap = true;
		GameState.openPack("/8");
		final byte[] data = GLLib.readPackData(n);
		int n4 = 0;
		int i = 0;
		while (i < data.length) {
			final int n5 = data[i++] & 0xFF;
			GLLib.readShort(data, i);
			i += 2;
			final short h = GLLib.readShort(data, i);
			i += 2;
			final short h2 = GLLib.readShort(data, i);
			i += 2;
			final int n6 = data[i++] & 0xFF;
			int[] parameters = null;
			if (n6 > 0) {
				parameters = new int[n6];
				for (int j = 0; j < parameters.length; ++j) {
					parameters[j] = GLLib.readShort(data, i);
					i += 2;
				}
			}
			switch (n5) {
			case 1: {
				GameState.cameraX = h;
				GameState.cameraY = h2;
				Sprite.setTileOffset(0, GameState.cameraX, GameState.cameraY);
				break;
			}
			case 2:
			case 3:
			case 4:
			case 5:
			case 6: {
				// The group filter is tested before the counter moves, so objects before the first
				// type-9 record belong to group 0.
				if (n3 != -1 && (n4 < n2 || n4 > n3)) {
					break;
				}
				final Building create = Building.create(this, h, h2, n5, parameters, false);
				if (n == 0) {
					create.setState(6);
					GameState.addBuilding(create, n == 0);
				}
				break;
			}
			case 7: {
				if (n3 != -1 && (n4 < n2 || n4 > n3)) {
					break;
				}
				final Building create2 = Building.create(this, h, h2, n5, parameters, false);
				create2.originalId = create2.buildingId;
				if (n == 0) {
					if (create2.buildingId == 500) {
						create2.setState(6);
					}
					else if (create2.imageId == 1) {
						create2.setState(8);
					}
					else if (create2.imageId == 0) {
						create2.setState(19);
					}
					GameState.addBuilding(create2, n == 0);
				}
				break;
			}
			case 9: {
				++n4;
				break;
			}
			}
			if (n3 != -1 && n4 > n3) {
				break;
			}
		}
		// Sorting and sprite loading run once, after every object has been added.
		this.copyBuildingsToSorted();
		this.sortBuildingsByPriority();
		GameState.loadingMap = false;
	}

	/**
	 * Puts a new id-500 lot on the free cell the spiral search finds nearest the building's cell
	 * and scrolls it into view. With no free cell, it restarts placement of pendingType at the
	 * snapped screen centre.
	 */
	public final void placeAtNearestFreeCell(final Building building) {
		final int buildingSize = building.buildingSize;
		final int freeCell = this.findFreeCell(this.cellIndex(building.x, building.y), buildingSize);
		if (freeCell != -1) {
			final int n = freeCell % 66;
			final int n2 = freeCell / 66;
			final int cellToScreenX = this.cellToScreenX(n, n2);
			final int cellToScreenY = this.cellToScreenY(n, n2);
			this.beginPlacement(500, cellToScreenX, cellToScreenY, false);
			clampCameraTo(cellToScreenX, cellToScreenY, buildingSize);
		}
		else {
			this.beginPlacement(this.pendingType, -1, -1, true);
		}
	}

	/**
	 * Feeds drawCursor, which draws at this position with scale cellScale * size.
	 */
	public final void setDragCell(final int cursorX, final int cursorY, final int n) {
		this.cursorX = cursorX;
		this.cursorY = cursorY;
		this.cursorScale = CityBuildMap.cellScale * n;
	}

	/**
	 * Marks terrain cells with type 8 from a terrain byte array holding n bytes per row. It walks
	 * mapHeight * 2 half-rows of tiles that are 96 wide and 24 apart, with odd half-rows shifted
	 * 48 left, and reads the byte at column x / 96, row y / 48. Existing type-8 marks are cleared
	 * first, and the high 24 bits of each code are kept. Bytes 0 and 4 never mark a cell, byte 2
	 * marks only on even half-rows and byte 3 only on odd ones. Example: half-row 1 starts at x
	 * -48, where -48 / 96 is 0 and -48 % 96 is -48, so a byte of 2 is skipped there.
	 */
	public final void applyTerrainGrid(final int n, final byte[] array) {
		int n2 = 0;
		for (int i = 0; i < this.mapHeight << 1; ++i) {
			int n3 = -(i % 2 * 48);
			for (int j = 0; j < this.mapWidth; ++j) {
				final int n4 = n3 / 96;
				final int n5 = n2 / 48;
				final int screenToCellX = this.screenToCellX(n3, n2);
				final int screenToCellY = this.screenToCellY(n3, n2);
				if (screenToCellX >= 0 && screenToCellY >= 0 && screenToCellX < 66 && screenToCellY < 66) {
					final byte b = array[n4 + n5 * n];
					if ((this.cellGrid[screenToCellY][screenToCellX] & 0xFF) == 0x8) {
						this.cellGrid[screenToCellY][screenToCellX] &= 0xFFFFFF00;
					}
					if (b != 0 && b != 4 && (b != 2 || n3 % 96 == 0) && (b != 3 || n3 % 96 != 0)) {
						this.cellGrid[screenToCellY][screenToCellX] &= 0xFFFFFF00;
						this.cellGrid[screenToCellY][screenToCellX] |= 0x8;
					}
				}
				n3 += 96;
			}
			n2 += 24;
		}
	}

	/**
	 * Anchor y of the cell under (n, n2), the same value cellToScreenY gives for that cell.
	 * Example: column 2, row 3 gives originY + 5 * 24 + 24 = originY + 144.
	 */
	final int snapToCellY(final int n, final int n2) {
		final int cellKeyX = this.cellKeyX(n, n2);
		final int cellKeyY = this.cellKeyY(n, n2);
		return (cellKeyX + cellKeyY) * 24 + this.originY + 24;
	}

	/**
	 * Returns the first building in slot order that passes the shared filter, matches mode n2 and
	 * has its popup hidden. The filter excludes id 500, category 3, special buildings, states 1, 2
	 * and 17, and buildings that are inactive or not interactive. Mode 0 takes state 3, 2 takes
	 * state 13, 4 takes state 8, 5 takes state 9, and 7 takes any remaining state. Returns null
	 * when nothing matches.
	 */
	public final Building findBuildingOfType(final int n, final int n2) {
		for (int i = 0; i < GameState.maxBuildings; ++i) {
			if (this.buildings[i] != null && this.buildings[i].buildingId != 500 && this.buildings[i].category != 3 && !this.buildings[i].isSpecial && this.buildings[i].currentState != 2 && this.buildings[i].currentState != 1 && this.buildings[i].currentState != 17 && this.buildings[i].isActive && this.buildings[i].canInteract) {
				switch (n2) {
				case 0: {
					if (this.buildings[i].category != 3 && this.buildings[i].currentState == 3 && this.buildings[i].isPopupHidden()) {
						return this.buildings[i];
					}
					break;
				}
				case 2: {
					if (this.buildings[i].currentState == 13 && this.buildings[i].isPopupHidden()) {
						return this.buildings[i];
					}
					break;
				}
				case 3: {
					if (this.buildings[i].currentState == 2 && this.buildings[i].isPopupHidden()) {
						return this.buildings[i];
					}
					break;
				}
				case 4: {
					if (this.buildings[i].currentState == 8 && this.buildings[i].isPopupHidden()) {
						return this.buildings[i];
					}
					break;
				}
				case 5: {
					if (this.buildings[i].currentState == 9 && this.buildings[i].isPopupHidden()) {
						return this.buildings[i];
					}
					break;
				}
				case 6: {
					if (this.buildings[i].currentState == 17 && this.buildings[i].isPopupHidden()) {
						return this.buildings[i];
					}
					break;
				}
				case 7: {
					if (this.buildings[i].category != 3 && this.buildings[i].currentState != 2 && this.buildings[i].isPopupHidden()) {
						return this.buildings[i];
					}
					break;
				}
				}
			}
		}
		return null;
	}

	/**
	 * The slot in the high 16 bits indexes buildings directly; code 8 is terrain alone.
	 */
	public final Building cellBuildingAt(final int x, final int y) {
		final int cellBuildingCode = this.cellBuildingCode(x, y);
		if (cellBuildingCode != -1 && cellBuildingCode != 8) {
			return this.buildings[cellBuildingCode >> 16 & 0xFFFF];
		}
		return null;
	}

	/**
	 * Rebuilds buildings from a serialized list in the layout that saveBuildings writes: the
	 * "<n>buildingsave<n2>" record for world 10000, or saveBuffers[n] for other worlds. A leading
	 * long of 400 marks the current layout. Without it, start times are reset, and positions are
	 * scaled by 96 / 72 on 480- or 320-wide screens and on one named device. Other worlds skip a
	 * byte and then read playerLevel. After sorting, only world 10000 applies the saved states,
	 * and updateBuildingFlags writes every footprint.
	 */
	public final void loadBuildings(final int n, final int n2) {
		GameState.loadingMap = true;
		byte b = 0;
		int n3 = 0;
		final int[] array = new int[3];
		byte[] array2;
		if (n == 10000) {
			array2 = GameState.loadRecord(new StringBuffer().append(n).append("buildingsave").append(n2).toString());
		}
		else {
			array2 = CityBuildMap.saveBuffers[n];
		}
		final int length = array2.length;
		final long cs = GLLib.getCurrentTime();
		boolean b2;
		if (length >= 8 && GLLib.readLong(array2, 0) == 400L) {
			n3 = 8;
			b2 = true;
		}
		else {
			b2 = false;
		}
		if (n != 10000) {
			final int n4 = n3 + 1;
			this.playerLevel = GLLib.readByte(array2, n4);
			n3 = n4 + 1;
		}
		while (n3 < length) {
			// Ids are category * 100 + sub-id, and the asset index passed to Building.create is
			// category + 2, as in beginPlacement.
			final short h = GLLib.readShort(array2, n3);
			n3 += 2;
			final int n5 = h / 100;
			final int n6 = h % 100;
			final int assetIndex = n5 + 2;
			int n7 = GLLib.readShort(array2, n3);
			n3 += 2;
			int n8 = GLLib.readShort(array2, n3);
			n3 += 2;
			if ((Screen.screenWidth == 480 || Screen.screenWidth == 320 || GameState.getDeviceName().equals("C1905")) && !b2) {
				// Example: an old-layout x of 72 becomes 96.
				n7 = n7 * 96 / 72;
				n8 = n8 * 96 / 72;
			}
			// Category-3 entries carry no state byte and load in state 3.
			if (n5 != 3) {
				b = GLLib.readByte(array2, n3);
				++n3;
			}
			array[0] = n6;
			array[1] = 0;
			Building building;
			if (n != 10000 && n5 == 5) {
				final short h3 = GLLib.readShort(array2, n3);
				n3 += 2;
				building = Building.create(this, n7, n8, assetIndex, array, false);
				building.originalId = h3;
			}
			else {
				building = Building.create(this, n7, n8, assetIndex, array, false);
				if (n5 != 3) {
					building.loadedState = b;
				}
				else {
					building.loadedState = 3;
				}
			}
			building.updateStatusIcon();
			if (n == 10000) {
				if (n5 != 3) {
					if (building.loadedState == 2) {
						building.upgradeStep = GLLib.readByte(array2, n3);
						++n3;
					}
					building.popupShown = (GLLib.readByte(array2, n3) != 0);
					++n3;
					if (building.popupShown) {
						building.popupId = GLLib.readByte(array2, n3);
						++n3;
						building.popupType = GLLib.readByte(array2, n3);
						++n3;
						building.popupFlag = GLLib.readByte(array2, n3);
						++n3;
						building.showPopup(building.popupId, building.popupType, building.popupFlag);
					}
					if (building.loadedState == 17) {
						building.loadedSavedState = GLLib.readByte(array2, n3);
						++n3;
					}
				}
			}
			else if (building.category != 3) {
				building.pendingReset = (GLLib.readByte(array2, n3) != 0);
				++n3;
				building.loadedSavedState = GLLib.readByte(array2, n3);
				++n3;
			}
			// The timer block is an int elapsed time and an int total duration, then the start
			// time (a long in the current layout, an int in the old one), then a level byte, a
			// level-point short and a start-minute int.
			if ((n == 10000 || n5 != 5) && n5 != 3) {
				if (b2) {
					building.elapsed = GLLib.readInt(array2, n3);
					n3 += 4;
					building.totalDuration = GLLib.readInt(array2, n3);
					n3 += 4;
					building.startTime = GLLib.readLong(array2, n3);
					n3 += 8;
				}
				else {
					// Older saves stored the start time as an int; restart the timer from now.
					building.elapsed = GLLib.readInt(array2, n3);
					n3 += 4;
					building.totalDuration = GLLib.readInt(array2, n3);
					n3 += 4;
					building.startTime = GLLib.readInt(array2, n3);
					n3 += 4;
					building.startTime = cs - building.totalDuration;
					building.elapsed = building.totalDuration;
				}
				building.level = GLLib.readByte(array2, n3);
				++n3;
				building.levelPoints = GLLib.readShort(array2, n3);
				n3 += 2;
				building.startMinute = GLLib.readInt(array2, n3);
				n3 += 4;
			}
			// Only category 6 carries the progress byte. saveBuildings writes it when
			// hasProgressFlag is set, so later records line up only while that flag matches
			// category 6.
			if (n5 == 6) {
				building.inProgress = (GLLib.readByte(array2, n3) != 0);
				++n3;
			}
			GameState.addBuilding(building, true);
		}
		this.copyBuildingsToSorted();
		this.sortBuildingsByPriority();
		if (n == 10000) {
			for (int i = 0; i < GameState.maxBuildings; ++i) {
				if (this.buildings[i] != null) {
					this.buildings[i].setState(this.buildings[i].loadedState);
					this.buildings[i].savedState = this.buildings[i].loadedSavedState;
				}
			}
		}
		this.updateBuildingFlags();
		GameState.loadingMap = false;
	}

	/**
	 * Starts a touch: resets drag detection, records the touch cells, the touch sample and the
	 * hovered anchor, then acts on uiState unless an active search rejects the point. In state 1
	 * it lifts the touched building into state 4, saving its position for a cancel and removing
	 * its footprint. An id-300 building instead keeps its footprint as the temporary drop, so
	 * updatePlacement can clear it later. States 2 and 5 refresh the bonus preview, and states 3
	 * and 4 only select. Finally it sets canPlaceHint for an idle touch on a building and
	 * hasSelection for a touch on the selected one.
	 */
	public final void beginTouch(final int n, final int n2) {
		final int cameraX = GameState.cameraX;
		final int cameraY = GameState.cameraY;
		this.dragMoved = false;
		this.touchMinX = n;
		this.touchMaxX = n;
		this.touchMinY = n2;
		this.touchMaxY = n2;
		final int worldX = GameState.toWorld(n);
		final int worldY = GameState.toWorld(n2);
		GameState.toWorld(cameraX);
		GameState.toWorld(cameraY);
		this.updateTouchCells(worldX, worldY);
		this.lastTouchTime = 0L;
		// Clear the touch array
		for (int i = 0; i <= 0; ++i) {
			this.touchXs[0] = -1;
			this.touchYs[0] = -1;
		}
		this.recordTouch(worldX, worldY);
		this.hoverKeyX = this.snapToCellX(worldX, worldY);
		this.hoverKeyY = this.snapToCellY(worldX, worldY);
		if (!this.checkSearchHit(worldX, worldY)) {
			return;
		}
		switch (this.uiState) {
		case 1: {
			this.hoverKeyX = this.snapToCellX(worldX, worldY);
			this.hoverKeyY = this.snapToCellY(worldX, worldY);
			if (this.selectedBuilding == null) {
				final Building building = this.findBuildingAt(worldX, worldY, 1);
				if (building != null) {
					this.selectedBuilding = building;
					// With lastDropX at -1, updatePlacement clears nothing before it writes the
					// footprint again at the building's current position.
					if (this.selectedBuilding.buildingId == 300) {
						this.lastDropX = -1;
						this.loadNeighborsOf(this.selectedBuilding);
						this.updatePlacement(this.selectedBuilding, true);
					}
					this.setDragCell(this.selectedBuilding.x, this.selectedBuilding.y, this.selectedBuilding.buildingSize);
					GameState.playSound(15, 1);
					this.selectedBuilding.setState(4);
					this.savedX = this.selectedBuilding.x;
					this.savedY = this.selectedBuilding.y;
					CityBuildMap.placementBlocked = false;
					if (this.selectedBuilding.buildingId == 300) {
						this.lastDropX = this.selectedBuilding.x;
						this.lastDropY = this.selectedBuilding.y;
					}
					else {
						this.clearFootprintAt(this.selectedBuilding.x, this.selectedBuilding.y, this.selectedBuilding.buildingSize);
					}
					this.setDragCell(this.selectedBuilding.x, this.selectedBuilding.y, this.selectedBuilding.buildingSize);
					this.refreshAffordability();
					this.updateAffordability(this.selectedBuilding);
					final Building selectedBuilding = this.selectedBuilding;
					final int x = selectedBuilding.x;
					final int y = selectedBuilding.y;
					final int n3 = selectedBuilding.buildingSize * 96;
					final int n4 = selectedBuilding.buildingSize * 48;
					final float n5 = GameState.zoomPercent / 100.0f;
					final int n6 = (int)(x * n5) - GameState.cameraX + (int)(n3 * n5) / 2;
					final int n7 = (int)(y * n5) - GameState.cameraY;
					GameState.setPlacementFocus(n6, (int)(n4 * n5) / 2 + n7);
				}
			}
			break;
		}
		case 2: {
			this.hoverKeyX = this.snapToCellX(worldX, worldY);
			this.hoverKeyY = this.snapToCellY(worldX, worldY);
			this.refreshAffordability();
			this.updateAffordability(this.selectedBuilding);
			break;
		}
		case 3: {
			this.selectedBuilding = this.findBuildingAt(worldX, worldY, 1);
			if (this.selectedBuilding != null) {
				this.loadNeighborsOf(this.selectedBuilding);
				this.setDragCell(this.selectedBuilding.x, this.selectedBuilding.y, this.selectedBuilding.buildingSize);
				CityBuildMap.placementBlocked = false;
			}
			break;
		}
		case 4: {
			this.selectedBuilding = this.findBuildingAt(worldX, worldY, 1);
			if (this.selectedBuilding != null) {
				this.loadNeighborsOf(this.selectedBuilding);
				this.setDragCell(this.selectedBuilding.x, this.selectedBuilding.y, this.selectedBuilding.buildingSize);
				CityBuildMap.placementBlocked = false;
			}
			break;
		}
		case 5: {
			this.hoverKeyX = this.snapToCellX(worldX, worldY);
			this.hoverKeyY = this.snapToCellY(worldX, worldY);
			this.refreshAffordability();
			this.updateAffordability(this.selectedBuilding);
			break;
		}
		}
		this.canPlaceHint = false;
		if (this.uiState == 0 && this.findBuildingAt(worldX, worldY, 1) != null) {
			this.canPlaceHint = true;
		}
		if (pointHitsBuilding(worldX, worldY, this.selectedBuilding)) {
			this.hasSelection = true;
		}
		else {
			this.hasSelection = false;
		}
		// In move mode, placement is allowed only while the building sits exactly on the target
		// position; the same rule is applied again after every touch step.
		if (this.moveMode && this.selectedBuilding != null) {
			if (this.moveX == this.selectedBuilding.x && this.moveY == this.selectedBuilding.y) {
				CityBuildMap.placementBlocked = false;
			}
			else {
				CityBuildMap.placementBlocked = true;
			}
		}
	}

	/**
	 * Handles pointer movement. Widening the touch box to 15 pixels on either axis marks the touch
	 * as a drag, and n7, n8 are the world point with the camera included. Without a grabbed
	 * building the camera scrolls by the pointer delta. With one, state 1 drags it on every
	 * sample, while states 2 and 5 move it only when the pointer enters a new cell.
	 */
	public final void updateTouch(final int n, final int n2) {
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
		if (this.touchMaxX - this.touchMinX >= 15) {
			this.dragMoved = true;
		}
		if (this.touchMaxY - this.touchMinY >= 15) {
			this.dragMoved = true;
		}
		final int cameraX = GameState.cameraX;
		final int cameraY = GameState.cameraY;
		final int worldX = GameState.toWorld(n);
		final int worldY = GameState.toWorld(n2);
		final int worldCameraX = GameState.toWorld(cameraX);
		final int worldCameraY = GameState.toWorld(cameraY);
		this.updateTouchCells(worldX, worldY);
		final int n7 = worldX + worldCameraX;
		final int n8 = worldCameraY + worldY;
		switch (this.uiState) {
		case 0: {
			this.recordTouch(worldX, worldY);
			GameState.scrollCamera(GLLib.pointerPrevX - GLLib.pointerX, GLLib.pointerPrevY - GLLib.pointerY);
			break;
		}
		case 1: {
			if (this.hasSelection) {
				final Building selectedBuilding = this.selectedBuilding;
				this.computeDragPosition(n7, n8, selectedBuilding.buildingSize);
				selectedBuilding.x = this.outX;
				selectedBuilding.y = this.outY;
				this.setDragCell(selectedBuilding.x, selectedBuilding.y, selectedBuilding.buildingSize);
				if (selectedBuilding.buildingId == 300) {
					this.updatePlacement(selectedBuilding, true);
				}
				else {
					final int cellIndex = this.cellIndex(selectedBuilding.x, selectedBuilding.y);
					CityBuildMap.placementBlocked = this.isBlocked(cellIndex, selectedBuilding.buildingSize);
				}
				this.updateAffordability(this.selectedBuilding);
				break;
			}
			this.recordTouch(worldX, worldY);
			GameState.scrollCamera(GLLib.pointerPrevX - GLLib.pointerX, GLLib.pointerPrevY - GLLib.pointerY);
			break;
		}
		case 2: {
			if (this.hasSelection) {
				// Category-5 items other than id 500 are placed as soon as they can snap onto a
				// lot.
				final boolean b = this.selectedBuilding.buildingId / 100 == 5 && this.selectedBuilding.buildingId != 500;
				if (this.hasMovedCell()) {
					this.pathStartIndex = -1;
					this.pathCurrentIndex = -1;
					this.moveBuilding(this.selectedBuilding, n7, n8);
					this.updateAffordability(this.selectedBuilding);
					if (b) {
						if (this.moveMode && this.selectedBuilding != null) {
							boolean reachedTarget;
							if (this.moveX == this.selectedBuilding.x && this.moveY == this.selectedBuilding.y) {
								this.tryRelocate(this.selectedBuilding);
								GameState.vibrate(10);
								reachedTarget = true;
							}
							else {
								CityBuildMap.placementBlocked = true;
								reachedTarget = false;
							}
							if (!CityBuildMap.placementBlocked) {
								this.finishPlacement();
								if (reachedTarget) {
									this.pendingConfirm = false;
									this.abandonPlacement();
								}
							}
							break;
						}
						// Outside move mode, each successful placement may start a new one through
						// finishPlacement, which is then snapped with tryRelocate; the loop
						// repeats while snapping succeeds.
						do {
							if (!CityBuildMap.placementBlocked) {
								this.finishPlacement();
							}
						} while (this.selectedBuilding != null && this.tryRelocate(this.selectedBuilding));
					}
				}
				break;
			}
			this.recordTouch(worldX, worldY);
			GameState.scrollCamera(GLLib.pointerPrevX - GLLib.pointerX, GLLib.pointerPrevY - GLLib.pointerY);
			break;
		}
		case 3: {
			this.recordTouch(worldX, worldY);
			GameState.scrollCamera(GLLib.pointerPrevX - GLLib.pointerX, GLLib.pointerPrevY - GLLib.pointerY);
			break;
		}
		case 4: {
			this.recordTouch(worldX, worldY);
			GameState.scrollCamera(GLLib.pointerPrevX - GLLib.pointerX, GLLib.pointerPrevY - GLLib.pointerY);
			break;
		}
		case 5: {
			if (this.hasSelection) {
				if (this.hasMovedCell()) {
					this.moveBuilding(this.selectedBuilding, n7, n8);
					this.updateAffordability(this.selectedBuilding);
				}
				break;
			}
			this.recordTouch(worldX, worldY);
			GameState.scrollCamera(GLLib.pointerPrevX - GLLib.pointerX, GLLib.pointerPrevY - GLLib.pointerY);
			break;
		}
		}
		if (this.moveMode && this.selectedBuilding != null) {
			if (this.moveX == this.selectedBuilding.x && this.moveY == this.selectedBuilding.y) {
				CityBuildMap.placementBlocked = false;
			}
			else {
				CityBuildMap.placementBlocked = true;
			}
		}
	}

	/**
	 * Ends a touch, and does nothing while a menu is open or an active search rejects the point.
	 * State 0 handles taps on buildings (boost actions in boost mode, onTouch otherwise) and turns
	 * a drag into a fling. State 1 confirms or cancels the lifted building on a tap at the
	 * touch-down cell, and state 2 finishes or drops placements of lot-bound items. States 3 and 4
	 * show messages, and state 5 moves the building on a tap. Paths that reach the end clear
	 * hasSelection.
	 */
	public final void endTouchAt(final int n, final int n2) {
		if (GameState.menuState != 0) {
			return;
		}
		final int cameraX = GameState.cameraX;
		final int cameraY = GameState.cameraY;
		final int worldX = GameState.toWorld(n);
		final int worldY = GameState.toWorld(n2);
		final int worldCameraX = GameState.toWorld(cameraX);
		final int worldCameraY = GameState.toWorld(cameraY);
		this.updateTouchCells(worldX, worldY);
		final int n7 = worldX + worldCameraX;
		final int n8 = worldCameraY + worldY;
		if (!this.checkSearchHit(worldX, worldY)) {
			return;
		}
		switch (this.uiState) {
		case 0: {
			if (!GameState.pickLocked) {
				GameState.pickTracking = true;
				GameState.pickIndex = -1;
			}
			// Mode 2 also accepts buildings in state 2, which mode 1 skips.
			final Building building = this.findBuildingAt(worldX, worldY, 2);
			if (building != null && building.buildingId != 300 && 8 != building.currentState) {
				GameState.playSound(15, 1);
			}
			this.setCameraOffset(this.getTouchX(), this.getTouchY(), worldX, worldY);
			if (this.dragMoved || building == null) {
				return;
			}
			if (GameState.boostMode) {
				building.startBoost();
				if (building.category != 3 && building.buildingId != 500 && !building.pendingReset && !building.isSpecial && GameState.getAmount(ElementPanel.mapIndex) > 0) {
					this.selectedBuilding = building;
					if (building.currentState != 17) {
						// The boost button is placed at x + (size - 2) * 96, 24 pixels above the
						// anchor; its last argument is false for buildings in state 17.
						GameState.showBoostButton(this.selectedBuilding.x + (this.selectedBuilding.buildingSize - 2) * 96 - GameState.cameraX, this.selectedBuilding.y - 24 - GameState.cameraY, true);
						break;
					}
					GameState.showBoostButton(this.selectedBuilding.x + (this.selectedBuilding.buildingSize - 2) * 96 - GameState.cameraX, this.selectedBuilding.y - 24 - GameState.cameraY, false);
					break;
				}
				if (building.category != 3 && GameState.getAmount(ElementPanel.mapIndex) <= 0) {
					ElementPanel.showStringById(1, 10255, true, true);
					break;
				}
				if (building.pendingReset) {
					ElementPanel.showStringById(1, 10254, true, true);
				}
				break;
			}
			building.onTouch();
			break;
		}
		case 1: {
			if (!this.hasSelection) {
				this.setCameraOffset(this.getTouchX(), this.getTouchY(), worldX, worldY);
			}
			if (this.dragMoved) {
				CityBuildMap.selectToggle = false;
				return;
			}
			final int snapX = this.snapToCellX(worldX, worldY);
			final int snapY = this.snapToCellY(worldX, worldY);
			// A tap here is a release on the same anchor as the touch-down, and selectToggle
			// decides whether this tap acts.
			if (this.selectedBuilding != null && snapX == this.hoverKeyX && snapY == this.hoverKeyY) {
				if (CityBuildMap.selectToggle) {
					CityBuildMap.selectToggle = false;
				}
				else {
					if (!CityBuildMap.placementBlocked) {
						if (this.selectedBuilding.buildingId == 300) {
							this.updatePlacement(this.selectedBuilding, true);
						}
						this.confirmPlacement();
					}
					else {
						this.cancelMove();
					}
					GameState.resetInput();
					CityBuildMap.selectToggle = true;
				}
			}
			if (this.selectedBuilding != null) {
				this.updateAffordability(this.selectedBuilding);
			}
			break;
		}
		case 2: {
			final int snapX3 = this.snapToCellX(worldX, worldY);
			final int snapY3 = this.snapToCellY(worldX, worldY);
			final boolean b = this.selectedBuilding.buildingId / 100 == 5 && this.selectedBuilding.buildingId != 500;
			if (this.selectedBuilding != null && snapX3 == this.hoverKeyX && snapY3 == this.hoverKeyY && !b) {
				this.pathStartIndex = -1;
				this.pathCurrentIndex = -1;
				this.moveBuilding(this.selectedBuilding, n7, n8);
			}
			if (!this.hasSelection) {
				this.updateAffordability(this.selectedBuilding);
				this.setCameraOffset(this.getTouchX(), this.getTouchY(), worldX, worldY);
				if (this.dragMoved) {
					return;
				}
				if (this.moveMode && this.selectedBuilding != null) {
					if (this.moveX == this.selectedBuilding.x && this.moveY == this.selectedBuilding.y) {
						CityBuildMap.placementBlocked = false;
						GameState.vibrate(10);
					}
					else {
						CityBuildMap.placementBlocked = true;
					}
				}
			}
			else if (this.moveMode && this.selectedBuilding != null) {
				if (this.moveX == this.selectedBuilding.x && this.moveY == this.selectedBuilding.y) {
					CityBuildMap.placementBlocked = false;
					GameState.vibrate(10);
				}
				else {
					CityBuildMap.placementBlocked = true;
				}
			}
			if (this.selectedBuilding != null && b) {
				if (this.moveMode) {
					if (!CityBuildMap.placementBlocked) {
						this.finishPlacement();
						this.abandonPlacement();
						this.pendingConfirm = false;
					}
					return;
				}
				// Outside move mode, the placement is made only for a tap that began on the
				// building and did not drag. abandonPlacement then removes whatever building is
				// still selected, including one that finishPlacement may have just started.
				if (!CityBuildMap.placementBlocked && this.hasSelection && !this.dragMoved) {
					this.finishPlacement();
				}
				CityBuildMap.relocateFromX = -1;
				CityBuildMap.relocateFromY = -1;
				this.abandonPlacement();
				this.pendingConfirm = false;
				return;
			}
			break;
		}
		case 3: {
			if (!this.dragMoved) {
				this.showUpgradeInfo();
				break;
			}
			return;
		}
		case 4: {
			if (!this.dragMoved) {
				this.showCannotPlaceMessage();
				break;
			}
			return;
		}
		case 5: {
			final int snapX2 = this.snapToCellX(worldX, worldY);
			final int snapY2 = this.snapToCellY(worldX, worldY);
			if (this.selectedBuilding != null && snapX2 == this.hoverKeyX && snapY2 == this.hoverKeyY) {
				this.moveBuilding(this.selectedBuilding, n7, n8);
			}
			if (!this.hasSelection) {
				this.updateAffordability(this.selectedBuilding);
				this.setCameraOffset(this.getTouchX(), this.getTouchY(), worldX, worldY);
				if (this.dragMoved) {
					return;
				}
				if (this.moveMode && this.selectedBuilding != null) {
					if (this.moveX == this.selectedBuilding.x && this.moveY == this.selectedBuilding.y) {
						CityBuildMap.placementBlocked = false;
						GameState.vibrate(10);
						break;
					}
					CityBuildMap.placementBlocked = true;
				}
				break;
			}
			if (this.moveMode && this.selectedBuilding != null) {
				if (this.moveX == this.selectedBuilding.x && this.moveY == this.selectedBuilding.y) {
					CityBuildMap.placementBlocked = false;
					GameState.vibrate(10);
					break;
				}
				CityBuildMap.placementBlocked = true;
			}
			break;
		}
		}
		if (this.moveMode && this.selectedBuilding != null) {
			if (this.moveX == this.selectedBuilding.x && this.moveY == this.selectedBuilding.y) {
				CityBuildMap.placementBlocked = false;
			}
			else {
				CityBuildMap.placementBlocked = true;
			}
		}
		this.hasSelection = false;
	}

	/**
	 * Converts a pixel to its grid column by undoing the 48 by 24 isometric projection; 2304 is 48
	 * * 48. Java division truncates toward zero, so points just outside the low edges still land
	 * in column or row 0. Example: with the origin at (0, 0), pixel (96, 72) gives (97 * 24 + 72 *
	 * 48) / 2304 = 2.
	 */
	final int screenToCellX(final int n, final int n2) {
		return ((n + 1 - this.originX) * 24 + (n2 - this.originY) * 48) / 2304;
	}

	/**
	 * Example: the same pixel gives (3456 - 2328) / 2304 = 0, so it lies in cell (2, 0), whose
	 * anchor is (48, 72).
	 */
	final int screenToCellY(final int n, final int n2) {
		return ((n2 - this.originY) * 48 - (n + 1 - this.originX) * 24) / 2304;
	}

	/**
	 * Anchor x of the cell under (n, n2), the same value cellToScreenX gives for that cell.
	 */
	final int snapToCellX(final int n, final int n2) {
		return (this.cellKeyX(n, n2) - this.cellKeyY(n, n2)) * 48 + this.originX - 48;
	}

	/**
	 * Type byte of the cell under pixel (n2, n3) or of one of its neighbours: n 0 is the cell
	 * itself, 1 column - 1, 2 column + 1, 3 the previous row and 4 the next row. Returns -1 when
	 * that cell is off the grid or empty.
	 */
	public final int cellBuildingTypeAt(final int n, final int n2, final int n3) {
		final int pixelToCellIndex = this.pixelToCellIndex(n2, n3);
		int n4 = -1;
		if (pixelToCellIndex >= 0) {
			switch (n) {
			case 0: {
				n4 = this.cellTypeIndex(neighborIndex(pixelToCellIndex, 16));
				break;
			}
			case 1: {
				n4 = this.cellTypeIndex(neighborIndex(pixelToCellIndex, 2));
				break;
			}
			case 2: {
				n4 = this.cellTypeIndex(neighborIndex(pixelToCellIndex, 3));
				break;
			}
			case 3: {
				n4 = this.cellTypeIndex(neighborIndex(pixelToCellIndex, 0));
				break;
			}
			case 4: {
				n4 = this.cellTypeIndex(neighborIndex(pixelToCellIndex, 1));
				break;
			}
			}
		}
		return n4;
	}

	/**
	 * Starts filtering touches toward a target: n is the item id, (n2, n3) is the pixel whose cell
	 * is the target in mode 2, and n4 is the mode. In mode 2 the guide arrow goes above the centre
	 * of the target footprint, using the footprint size from column 24 of the item's row. A
	 * negative id keeps the previous size.
	 */
	public final void beginSearch(final int n, final int n2, final int n3, final int n4) {
		this.searchMode = n4;
		this.searchActive = true;
		this.searchX = this.snapToCellX(n2, n3);
		this.searchY = this.snapToCellY(n2, n3);
		this.searchBuildingType = n;
		if (2 == n4) {
			if (n >= 0) {
				this.moveScale = getDataValue(n / 100 * 50 + n % 100, 24);
			}
			GameState.setArrowPosition((this.moveScale * 96 >> 1) + n2, n3 - (this.moveScale * 48 >> 1) - 48);
		}
	}

	/**
	 * Enters move mode with the snapped target anchor, and places the guide arrow over the middle
	 * of the target footprint's width.
	 */
	public final void enableMoveMode(final int n, final int n2, final int n3) {
		this.moveMode = true;
		this.moveX = this.snapToCellX(n, n2);
		this.moveY = this.snapToCellY(n, n2);
		if (n3 >= 0) {
			this.moveScale = getDataValue(n3 / 100 * 50 + n3 % 100, 24);
		}
		GameState.setArrowPosition((this.moveScale * 96 >> 1) + n, n2);
	}

	/**
	 * Draws the selected building's footprint outline. In state 0 the outline uses the normal
	 * palette, while in states 1, 2 and 5 it uses the blocked palette whenever placementBlocked is
	 * set; states 3 and 4 draw no outline. In move mode the target footprint is also drawn, in the
	 * target palette.
	 */
	public final void paintLayer(final Graphics graphics) {
		int n = 0;
		switch (this.uiState) {
		case 0: {
			if (this.selectedBuilding == null) {
				break;
			}
			this.drawCursor(graphics, CityBuildMap.edgeMask, n);
			break;
		}
		case 1: {
			if (this.selectedBuilding == null) {
				break;
			}
			this.drawCursor(graphics, CityBuildMap.edgeMask, CityBuildMap.placementBlocked ? CityBuildMap.ghostBlocked : n);
			break;
		}
		case 2: {
			if (this.selectedBuilding == null) {
				break;
			}
			this.drawCursor(graphics, CityBuildMap.edgeMask, CityBuildMap.placementBlocked ? CityBuildMap.ghostBlocked : n);
			break;
		}
		case 5: {
			if (this.selectedBuilding == null) {
				break;
			}
			final int edgeMask3 = CityBuildMap.edgeMask;
			if (CityBuildMap.placementBlocked) {
				n = CityBuildMap.ghostBlocked;
			}
			this.drawCursor(graphics, edgeMask3, n);
			break;
		}
		}
		if (this.moveMode) {
			drawGhostMarker(graphics, this.moveX, this.moveY, CityBuildMap.cellScale * this.moveScale, CityBuildMap.edgeMask, CityBuildMap.ghostTarget);
		}
	}

	public final void paintEmpty(final Graphics graphics) {
	}

	/**
	 * Disposes every building and sets buildings to null, so no method that reads the array may
	 * run on this map afterwards.
	 */
	public final void releaseBuildings() {
		for (int i = 0; i < GameState.maxBuildings; ++i) {
			if (this.buildings[i] != null) {
				this.buildings[i].dispose(false);
			}
			this.buildings[i] = null;
		}
		this.buildings = null;
	}

	/**
	 * Marks each category-0 or category-1 building active when a cell bordering its footprint has
	 * type 1, the type that id-300 footprints write. Sizes 1 and above 4 are set inactive, and
	 * buildings with an off-grid anchor are left unchanged.
	 */
	public final void refreshPlacementGrid() {
		for (int i = 0; i < GameState.maxBuildings; ++i) {
			if (this.buildings[i] != null && (this.buildings[i].category == 0 || this.buildings[i].category == 1)) {
				final int pixelToCellIndex = this.pixelToCellIndex(this.buildings[i].x, this.buildings[i].y);
				if (pixelToCellIndex >= 0) {
					boolean hasRoad;
					switch (this.buildings[i].buildingSize) {
					case 2: {
						final boolean cellHasType1 = this.cellHasType1(pixelToCellIndex, 4, this.cellHasType1(pixelToCellIndex, 7, this.cellHasType1(pixelToCellIndex, 15, this.cellHasType1(pixelToCellIndex, 1, this.cellHasType1(pixelToCellIndex, 12, this.cellHasType1(pixelToCellIndex, 2, false))))));
						final int neighborIndex = neighborIndex(pixelToCellIndex, 14);
						hasRoad = this.cellHasType1(neighborIndex, 3, this.cellHasType1(neighborIndex, 0, cellHasType1));
						break;
					}
					case 3: {
						final boolean cellHasType11 = this.cellHasType1(pixelToCellIndex, 15, this.cellHasType1(pixelToCellIndex, 1, this.cellHasType1(pixelToCellIndex, 12, this.cellHasType1(pixelToCellIndex, 2, false))));
						final int neighborIndex2 = neighborIndex(pixelToCellIndex, 4);
						final boolean cellHasType12 = this.cellHasType1(neighborIndex2, 0, this.cellHasType1(neighborIndex2, 2, cellHasType11));
						final int neighborIndex3 = neighborIndex(pixelToCellIndex, 7);
						final boolean cellHasType13 = this.cellHasType1(neighborIndex3, 1, this.cellHasType1(neighborIndex3, 3, cellHasType12));
						final int neighborIndex4 = neighborIndex(neighborIndex(pixelToCellIndex, 14), 14);
						hasRoad = this.cellHasType1(neighborIndex4, 15, this.cellHasType1(neighborIndex4, 12, this.cellHasType1(neighborIndex4, 0, this.cellHasType1(neighborIndex4, 3, cellHasType13))));
						break;
					}
					case 4: {
						final boolean cellHasType17 = this.cellHasType1(pixelToCellIndex, 15, this.cellHasType1(pixelToCellIndex, 1, this.cellHasType1(pixelToCellIndex, 12, this.cellHasType1(pixelToCellIndex, 2, false))));
						final int neighborIndex5 = neighborIndex(pixelToCellIndex, 4);
						final boolean cellHasType18 = this.cellHasType1(neighborIndex5, 0, this.cellHasType1(neighborIndex5, 2, cellHasType17));
						final int neighborIndex6 = neighborIndex(pixelToCellIndex, 11);
						final boolean cellHasType19 = this.cellHasType1(neighborIndex6, 5, this.cellHasType1(neighborIndex6, 7, cellHasType18));
						final int neighborIndex7 = neighborIndex(neighborIndex(pixelToCellIndex, 14), 14);
						hasRoad = this.cellHasType1(neighborIndex7, 15, this.cellHasType1(neighborIndex7, 12, this.cellHasType1(neighborIndex7, 4, this.cellHasType1(neighborIndex7, 7, cellHasType19))));
						break;
					}
					default: {
						hasRoad = false;
						break;
					}
					}
					this.buildings[i].setActive(hasRoad);
				}
			}
		}
	}

	/**
	 * Recomputes the bonuses from scratch. It first clears them on every category-0 or category-1
	 * building. Then each category-3 source other than id 300 in state 3 credits its column 34
	 * value through claimSlot to each such building touching its footprint border, once per
	 * source. Example: a building that borders two sources ends up with the sum of both values.
	 */
	public final void refreshAffordability() {
		for (int i = 0; i < GameState.maxBuildings; ++i) {
			if (this.buildings[i] != null && (this.buildings[i].category == 0 || this.buildings[i].category == 1)) {
				this.buildings[i].showBonus = false;
				this.buildings[i].bonusPercent = 0;
				this.buildings[i].extraBonus = 0;
			}
		}
		for (int j = 0; j < GameState.maxBuildings; ++j) {
			if (this.buildings[j] != null && this.buildings[j].category == 3 && this.buildings[j].buildingId != 300 && this.buildings[j].currentState == 3) {
				for (int k = 0; k < CityBuildMap.maxSlots; ++k) {
					CityBuildMap.slotIds[k] = -1;
				}
				final int pixelToCellIndex = this.pixelToCellIndex(this.buildings[j].x, this.buildings[j].y);
				if (pixelToCellIndex >= 0) {
					final int dataValue = getDataValue(this.buildings[j].typeIndex, GameState.dataColumnOffset + 34);
					switch (this.buildings[j].buildingSize) {
					case 1: {
						this.claimSlot(pixelToCellIndex, 2, dataValue);
						this.claimSlot(pixelToCellIndex, 3, dataValue);
						this.claimSlot(pixelToCellIndex, 0, dataValue);
						this.claimSlot(pixelToCellIndex, 1, dataValue);
						this.claimSlot(pixelToCellIndex, 13, dataValue);
						this.claimSlot(pixelToCellIndex, 14, dataValue);
						this.claimSlot(pixelToCellIndex, 12, dataValue);
						this.claimSlot(pixelToCellIndex, 15, dataValue);
						break;
					}
					case 2: {
						this.claimSlot(pixelToCellIndex, 13, dataValue);
						this.claimSlot(pixelToCellIndex, 2, dataValue);
						this.claimSlot(pixelToCellIndex, 12, dataValue);
						this.claimSlot(pixelToCellIndex, 1, dataValue);
						this.claimSlot(pixelToCellIndex, 15, dataValue);
						this.claimSlot(pixelToCellIndex, 7, dataValue);
						this.claimSlot(pixelToCellIndex, 4, dataValue);
						final int neighborIndex = neighborIndex(pixelToCellIndex, 14);
						this.claimSlot(neighborIndex, 14, dataValue);
						this.claimSlot(neighborIndex, 0, dataValue);
						this.claimSlot(neighborIndex, 3, dataValue);
						final int neighborIndex2 = neighborIndex(neighborIndex, 14);
						this.claimSlot(neighborIndex2, 10, dataValue);
						this.claimSlot(neighborIndex2, 1, dataValue);
						break;
					}
					case 3:
					case 4: {
						this.claimSlot(pixelToCellIndex, 13, dataValue);
						this.claimSlot(pixelToCellIndex, 2, dataValue);
						this.claimSlot(pixelToCellIndex, 12, dataValue);
						this.claimSlot(pixelToCellIndex, 1, dataValue);
						this.claimSlot(pixelToCellIndex, 15, dataValue);
						final int neighborIndex3 = neighborIndex(pixelToCellIndex, 4);
						this.claimSlot(neighborIndex3, 12, dataValue);
						this.claimSlot(neighborIndex3, 2, dataValue);
						this.claimSlot(neighborIndex3, 0, dataValue);
						final int neighborIndex4 = neighborIndex(pixelToCellIndex, 7);
						this.claimSlot(neighborIndex4, 15, dataValue);
						this.claimSlot(neighborIndex4, 3, dataValue);
						this.claimSlot(neighborIndex4, 1, dataValue);
						final int neighborIndex5 = neighborIndex(neighborIndex(pixelToCellIndex, 14), 14);
						this.claimSlot(neighborIndex5, 14, dataValue);
						this.claimSlot(neighborIndex5, 3, dataValue);
						this.claimSlot(neighborIndex5, 0, dataValue);
						this.claimSlot(neighborIndex5, 12, dataValue);
						this.claimSlot(neighborIndex5, 15, dataValue);
						break;
					}
					}
				}
			}
		}
	}

	/**
	 * Removes the selected building from the grid and unloads it; for id 300 the neighbouring
	 * id-300 buildings are refreshed so that their layouts no longer include it. Active flags and
	 * bonuses are recomputed last, because they read the grid.
	 */
	public final void sellBuildingStep() {
		GameState.onBuildingSold(this.selectedBuilding);
		this.clearFootprintAt(this.selectedBuilding.x, this.selectedBuilding.y, this.selectedBuilding.buildingSize);
		if (this.selectedBuilding.buildingId == 300) {
			this.loadNeighborsOf(this.selectedBuilding);
			this.refreshNeighbors();
		}
		this.selectedBuilding.onUnload();
		this.selectedBuilding = null;
		this.refreshPlacementGrid();
		this.refreshAffordability();
		GameState.playSound(17, 1);
	}

	/**
	 * Performs the same removal as sellBuildingStep, with a different callback and no sound.
	 */
	public final void demolishBuilding() {
		GameState.onBuildingDemolished(this.selectedBuilding);
		this.clearFootprintAt(this.selectedBuilding.x, this.selectedBuilding.y, this.selectedBuilding.buildingSize);
		if (this.selectedBuilding.buildingId == 300) {
			this.loadNeighborsOf(this.selectedBuilding);
			this.refreshNeighbors();
		}
		this.selectedBuilding.onUnload();
		this.selectedBuilding = null;
		this.refreshPlacementGrid();
		this.refreshAffordability();
	}

	public final void clearInfoFlags() {
		for (int i = 0; i < GameState.maxBuildings; ++i) {
			if (this.buildings[i] != null) {
				this.buildings[i].pendingReset = false;
			}
		}
	}

	/**
	 * Drops the lifted building at its current position. It restores the previous state, writes
	 * the footprint with the resource type as the cell type, and sets a running timer to toggle
	 * 5000 ms of game time later. Active flags and bonuses are then recomputed and the map returns
	 * to state 0.
	 */
	public final void confirmPlacement() {
		if (this.selectedBuilding == null) {
			return;
		}
		this.lastDropX = -1;
		QuestManager.onMove(this.selectedBuilding);
		this.selectedBuilding.setState(this.selectedBuilding.previousState);
		this.placeFootprint(this.selectedBuilding.x, this.selectedBuilding.y, this.selectedBuilding.getResourceType(), this.selectedBuilding.slotIndex, this.selectedBuilding.buildingSize);
		if (this.selectedBuilding.isTimerEnabled()) {
			this.selectedBuilding.timerRunning = true;
			this.selectedBuilding.nextToggleTime = GameState.gameTime + 5000L;
		}
		this.selectedBuilding.updateStatusIcon();
		GameState.playSound(14, 1);
		this.selectedBuilding = null;
		this.refreshPlacementGrid();
		this.refreshAffordability();
		GameState.setBusy(false);
		this.setState(0);
	}

	/**
	 * Puts the lifted building back at savedX/savedY in its previous state. For id 300 the
	 * temporary footprint is cleared first, and once the footprint is written again the neighbours
	 * are refreshed both before and after they are reloaded. Unlike cancelPlacement, it also
	 * returns to state 0, even when nothing is selected.
	 */
	public final void cancelMove() {
		if (this.selectedBuilding == null) {
			this.setState(0);
			return;
		}
		this.selectedBuilding.x = this.savedX;
		this.selectedBuilding.y = this.savedY;
		this.selectedBuilding.setState(this.selectedBuilding.previousState);
		if (this.selectedBuilding.buildingId == 300) {
			this.updatePlacement(this.selectedBuilding, false);
		}
		this.placeFootprint(this.selectedBuilding.x, this.selectedBuilding.y, this.selectedBuilding.getResourceType(), this.selectedBuilding.slotIndex, this.selectedBuilding.buildingSize);
		if (this.selectedBuilding.buildingId == 300) {
			this.refreshNeighbors();
			this.refreshNeighborBuildings(this.selectedBuilding);
			this.loadNeighborsOf(this.selectedBuilding);
			this.refreshNeighbors();
		}
		this.selectedBuilding.updateStatusIcon();
		this.setDragCell(this.selectedBuilding.x, this.selectedBuilding.y, this.selectedBuilding.buildingSize);
		this.selectedBuilding = null;
		this.refreshAffordability();
		this.setState(0);
	}

	public final void cancelPlacement() {
		if (this.selectedBuilding != null) {
			this.selectedBuilding.x = this.savedX;
			this.selectedBuilding.y = this.savedY;
			this.selectedBuilding.setState(this.selectedBuilding.previousState);
			if (this.selectedBuilding.buildingId == 300) {
				this.updatePlacement(this.selectedBuilding, false);
			}
			this.placeFootprint(this.selectedBuilding.x, this.selectedBuilding.y, this.selectedBuilding.getResourceType(), this.selectedBuilding.slotIndex, this.selectedBuilding.buildingSize);
			if (this.selectedBuilding.buildingId == 300) {
				this.refreshNeighbors();
				this.refreshNeighborBuildings(this.selectedBuilding);
				this.loadNeighborsOf(this.selectedBuilding);
				this.refreshNeighbors();
			}
			this.selectedBuilding.updateStatusIcon();
			this.setDragCell(this.selectedBuilding.x, this.selectedBuilding.y, this.selectedBuilding.buildingSize);
			this.selectedBuilding = null;
			this.refreshAffordability();
		}
	}

	public final void clearPendingBuilding() {
		this.pendingBuilding = null;
	}

	/**
	 * Moves every building in state 9 to state 8 and clears its overtime.
	 */
	public final void wakeUpBuildings() {
		for (int i = 0; i < GameState.maxBuildings; ++i) {
			if (this.buildings[i] != null && this.buildings[i].currentState == 9) {
				this.buildings[i].setState(8);
				this.buildings[i].overtime = 0L;
			}
		}
	}

	public final boolean hasBuildingType9() {
		for (int i = 0; i < GameState.maxBuildings; ++i) {
			if (this.buildings[i] != null && this.buildings[i].currentState == 9) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Commits the selected placement. With maxLevel 0 the building is finished at once in state 6
	 * and its cost is taken. Id 300 then chains a new placement of the same item while it stays
	 * affordable, id 500 chains a lot at the nearest free cell, and other category-5 items replace
	 * placedTarget and chain onto the nearest lot, starting from the relocation origin when there
	 * is one. Otherwise the building enters state 2 and construction starts. Active flags and
	 * bonuses are recomputed last.
	 */
	public final void finishPlacement() {
		if (this.selectedBuilding == null) {
			return;
		}
		this.moveMode = false;
		if (this.selectedBuilding.maxLevel == 0) {
			switch (this.selectedBuilding.category) {
			case 3: {
				this.selectedBuilding.setState(6);
				GameState.onBuildingBuilt(this.selectedBuilding);
				GameState.onConstructionStarted(3, this.selectedBuilding.buildingId);
				GameState.consumeCost(this.selectedBuilding.buildingId);
				GameState.playSound(14, 1);
				if (this.selectedBuilding.buildingId == 300) {
					this.lastDropX = -1;
					this.selectedBuilding = null;
					if (GameState.canAfford(this.pendingType)) {
						this.beginPlacement(this.pendingType, -1, -1, false);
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
				GameState.onBuildingBuilt(this.selectedBuilding);
				GameState.onConstructionStarted(5, this.selectedBuilding.buildingId);
				GameState.consumeCost(this.selectedBuilding.buildingId);
				if (this.selectedBuilding.buildingId == 500) {
					GameState.playSound(14, 1);
				}
				else {
					// The lot or building under the new item is unloaded; tryRelocate or
					// beginPlacement sets placedTarget before this runs.
					this.placedTarget.onUnload();
					this.placedTarget = null;
					this.selectedBuilding.updateBounds();
					this.selectedBuilding.setState(19);
					GameState.playSound(14, 1);
				}
				if (GameState.canAfford(this.pendingType)) {
					if (this.selectedBuilding.buildingId == 500) {
						this.placeAtNearestFreeCell(this.selectedBuilding);
						break;
					}
					if (this.findNearestLot(this.selectedBuilding.x, this.selectedBuilding.y)) {
						final int x = this.selectedBuilding.x;
						final int y = this.selectedBuilding.y;
						final int buildingSize = this.selectedBuilding.buildingSize;
						this.selectedBuilding = null;
						if (CityBuildMap.relocateFromX != -1 && CityBuildMap.relocateFromY != -1) {
							this.beginPlacement(this.pendingType, CityBuildMap.relocateFromX, CityBuildMap.relocateFromY, false);
							break;
						}
						clampCameraTo(x, y, buildingSize);
						CityBuildMap.relocateFromX = x;
						CityBuildMap.relocateFromY = y;
						this.beginPlacement(this.pendingType, x, y, false);
						break;
					}
					CityBuildMap.relocateFromX = -1;
					CityBuildMap.relocateFromY = -1;
					this.selectedBuilding = null;
					this.setState(0);
					break;
				}
				this.setState(0);
				break;
			}
			default: {
				this.selectedBuilding.setState(6);
				GameState.consumeCost(this.selectedBuilding.buildingId);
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
			GameState.onConstructionStarted(this.selectedBuilding.category, this.selectedBuilding.buildingId);
			GameState.consumeCost(this.selectedBuilding.buildingId);
			this.selectedBuilding = null;
			this.setState(0);
		}
		this.refreshPlacementGrid();
		this.refreshAffordability();
	}

	/**
	 * Removes the unplaced selected building from its slot and clears every bonus preview; for id
	 * 300 its temporary footprint is cleared first.
	 */
	public final void abandonPlacement() {
		if (this.pendingBuilding != null) {
			this.pendingBuilding = null;
		}
		if (this.selectedBuilding != null) {
			if (this.selectedBuilding.buildingId == 300) {
				this.updatePlacement(this.selectedBuilding, false);
			}
			for (int i = 0; i < GameState.maxBuildings; ++i) {
				if (this.buildings[i] != null) {
					this.buildings[i].extraBonus = 0;
					this.buildings[i].showBonus = false;
				}
			}
			this.buildings[this.selectedBuilding.slotIndex] = null;
			this.selectedBuilding.onUnload();
			this.selectedBuilding = null;
			this.setState(0);
		}
	}

	/**
	 * Performs the same removal as abandonPlacement but leaves the bonus previews as they are.
	 */
	public final void discardSelected() {
		if (this.selectedBuilding != null) {
			if (this.selectedBuilding.buildingId == 300) {
				this.updatePlacement(this.selectedBuilding, false);
			}
			this.buildings[this.selectedBuilding.slotIndex] = null;
			this.selectedBuilding.onUnload();
			this.selectedBuilding = null;
			this.setState(0);
		}
	}

	final boolean isIdleState() {
		return this.uiState == 0;
	}

	/**
	 * For items that canUpgrade accepts, shows prompt 13347 with rewardAmount 3 while storeCount
	 * is under storeCapacityBonus + 10, and message 13349 otherwise. Other items get message
	 * 13348.
	 */
	public final void showCannotPlaceMessage() {
		if (this.selectedBuilding != null) {
			if (canUpgrade(this.selectedBuilding)) {
				final int n = GameState.storeCapacityBonus + 10;
				if (CityBuildMap.storeCount < n) {
					ElementPanel.rewardAmount = 3;
					ElementPanel.showStringById(2, 13347, true, true);
				}
				else {
					ElementPanel.showStringById(1, 13349, true, true);
				}
			}
			else {
				ElementPanel.showStringById(1, 13348, true, true);
			}
		}
	}

	/**
	 * When column dataColumnOffset + 6 decodes to 0, shows text 13342 filled with the item name
	 * and its price; category-5 ids other than 500 are named as item 500 plus their own name.
	 * Otherwise shows message 13343.
	 */
	public final void showUpgradeInfo() {
		if (this.selectedBuilding != null) {
			if (getCategoryValue(this.selectedBuilding.buildingId, GameState.dataColumnOffset + 6) == 0) {
				final String[] array = new String[2];
				array[0] = ElementPanel.getItemName(this.selectedBuilding.buildingId);
				if (5 == this.selectedBuilding.buildingId / 100 && this.selectedBuilding.buildingId != 500) {
					array[0] = ElementPanel.getItemName(500) + " + " + array[0];
				}
				array[1] = GLLib.formatNumber(getBuildingPrice(this.selectedBuilding), GameState.language);
				ElementPanel.rewardAmount = 4;
				ElementPanel.showDialog(2, GLLib.replaceParams(GameState.getString(13342), array), true, true);
			}
			else {
				ElementPanel.showStringById(1, 13343, true, true);
			}
		}
	}

	public final void disableSearch() {
		this.searchActive = false;
	}

	public final void disableMoveMode() {
		this.moveMode = false;
	}

	/**
	 * Writes every building's footprint by state and kind: state 2 uses type 4, id 500 type 2,
	 * other category-5 buildings type 6, id 300 type 1, and the rest type 3. Buildings standing on
	 * terrain cells get hitDisabled and no footprint. Id-300 layouts are computed in a second
	 * pass, after all footprints are in.
	 */
	final void updateBuildingFlags() {
		for (int i = 0; i < GameState.maxBuildings; ++i) {
			if (this.buildings[i] != null) {
				final int pixelToCellIndex = this.pixelToCellIndex(this.buildings[i].x, this.buildings[i].y);
				if (pixelToCellIndex >= 0) {
					if (8 == this.cellTypeIndex(pixelToCellIndex)) {
						this.buildings[i].hitDisabled = true;
					}
					else {
						this.buildings[i].hitDisabled = false;
						if (this.buildings[i].currentState == 2) {
							this.placeFootprint(this.buildings[i].x, this.buildings[i].y, 4, this.buildings[i].slotIndex, this.buildings[i].buildingSize);
						}
						else if (this.buildings[i].category == 5) {
							if (this.buildings[i].buildingId == 500) {
								this.placeFootprint(this.buildings[i].x, this.buildings[i].y, 2, this.buildings[i].slotIndex, this.buildings[i].buildingSize);
							}
							else {
								this.placeFootprint(this.buildings[i].x, this.buildings[i].y, 6, this.buildings[i].slotIndex, this.buildings[i].buildingSize);
							}
						}
						else {
							switch (this.buildings[i].buildingId) {
							case 300: {
								this.placeFootprint(this.buildings[i].x, this.buildings[i].y, 1, this.buildings[i].slotIndex, this.buildings[i].buildingSize);
								break;
							}
							default: {
								this.placeFootprint(this.buildings[i].x, this.buildings[i].y, 3, this.buildings[i].slotIndex, this.buildings[i].buildingSize);
								break;
							}
							}
						}
					}
				}
			}
		}
		for (int j = 0; j < GameState.maxBuildings; ++j) {
			if (this.buildings[j] != null && this.buildings[j].buildingId == 300) {
				this.refreshNeighborBuildings(this.buildings[j]);
			}
		}
	}

	final int countBuildings() {
		int n = 0;
		for (int i = 0; i < GameState.maxBuildings; ++i) {
			if (this.buildings[i] != null) {
				++n;
			}
		}
		return n;
	}

	/**
	 * Starts placing a new item n (category n / 100, sub-id n % 100) unless every slot is in use.
	 * Category-5 items other than 500 go straight to finishPlacement over pendingBuilding when one
	 * is set; otherwise they start on the lot nearest the screen centre. Other items given (-1,
	 * -1) start on the free cell nearest the screen centre, and b re-snaps the start point with
	 * computeDragPosition. The building then gets its validity test, state 1 and uiState 2.
	 */
	public final void beginPlacement(final int n, int n2, int n3, final boolean b) {
		boolean centerAfter = false;
		if (this.countBuildings() == GameState.maxBuildings) {
			ElementPanel.showDialog(1, GLLib.replaceParam(GameState.getString(13392), String.valueOf(GameState.maxBuildings)), true, true);
			this.setState(0);
			return;
		}
		this.pendingType = n;
		final int n4 = n / 100;
		final int[] array = { n % 100, 0, -1 };
		GLLib.collectGarbage();
		this.selectedBuilding = Building.create(this, n2, n3, n4 + 2, array, true);
		if (n4 == 5 && n != 500) {
			if (this.pendingBuilding != null) {
				this.selectedBuilding.x = this.pendingBuilding.x;
				this.selectedBuilding.y = this.pendingBuilding.y;
				this.placedTarget = this.pendingBuilding;
				this.pendingBuilding = null;
				this.pendingConfirm = true;
				this.finishPlacement();
				return;
			}
			if (this.findNearestLot(GameState.toWorld(Screen.screenWidth / 2 + GameState.cameraX), GameState.toWorld(Screen.screenHeight / 2 + GameState.cameraY))) {
				// An earlier chosen position is kept while pendingConfirm is set; only the lot
				// reference is updated.
				if (!this.pendingConfirm) {
					this.selectedBuilding.x = this.bestX;
					this.selectedBuilding.y = this.bestY;
					this.pendingConfirm = true;
					clampCameraTo(this.bestX, this.bestY, this.selectedBuilding.buildingSize);
				}
				this.placedTarget = this.buildings[this.bestIndex];
			}
			else {
				this.selectedBuilding.x = GameState.toWorld(Screen.screenWidth / 2 + GameState.cameraX);
				this.selectedBuilding.y = GameState.toWorld(Screen.screenHeight / 2 + GameState.cameraY);
			}
		}
		else {
			if (n2 == -1 && n3 == -1) {
				final int buildingSize = this.selectedBuilding.buildingSize;
				n2 = GameState.toWorld(Screen.screenWidth / 2 + GameState.cameraX);
				n3 = GameState.toWorld(Screen.screenHeight / 2 + GameState.cameraY);
				final int freeCell = this.findFreeCell(this.cellIndex(n2, n3), buildingSize);
				if (freeCell != -1) {
					final int n5 = freeCell % 66;
					final int n6 = freeCell / 66;
					this.selectedBuilding.x = this.cellToScreenX(n5, n6);
					this.selectedBuilding.y = this.cellToScreenY(n5, n6);
					clampCameraTo(this.selectedBuilding.x, this.selectedBuilding.y, buildingSize);
				}
				else {
					this.computeDragPosition(n2, n3, this.selectedBuilding.buildingSize);
					this.selectedBuilding.x = this.outX;
					this.selectedBuilding.y = this.outY;
				}
			}
			if (b) {
				this.computeDragPosition(n2, n3, this.selectedBuilding.buildingSize);
				this.selectedBuilding.x = this.outX;
				this.selectedBuilding.y = this.outY;
			}
			if (this.selectedBuilding.buildingId == 300) {
				this.lastDropX = -1;
			}
			centerAfter = true;
		}
		this.updatePlacementValidity(this.selectedBuilding);
		this.setDragCell(this.selectedBuilding.x, this.selectedBuilding.y, this.selectedBuilding.buildingSize);
		this.selectedBuilding.setState(1);
		this.setState(2);
		if (this.selectedBuilding != null && centerAfter) {
			centerOnBuilding(this.selectedBuilding);
		}
	}

	/**
	 * Writes the footprint of a size-n5 building in slot n4 with cell type n3 under pixel (n, n2),
	 * covering the same cells isBlocked checks and numbering the part of each cell. Example: slot
	 * 5 with type 3 gives the anchor 0x50003 and the cell one row back 0x50103. Cells off the grid
	 * are skipped.
	 */
	public final void placeFootprint(final int n, final int n2, final int n3, final int n4, final int n5) {
		final int pixelToCellIndex = this.pixelToCellIndex(n, n2);
		if (pixelToCellIndex < 0) {
			return;
		}
		// Slot in the high 16 bits, footprint part in bits 8-15, cell type in the low byte.
		final int n6 = n4 << 16 | n3;
		switch (n5) {
		case 1: {
			this.setCellValue(neighborIndex(pixelToCellIndex, 16), n6);
			break;
		}
		case 2: {
			this.setCellValue(neighborIndex(pixelToCellIndex, 16), n6);
			this.setCellValue(neighborIndex(pixelToCellIndex, 0), n6 | 0x100);
			this.setCellValue(neighborIndex(pixelToCellIndex, 3), n6 | 0x200);
			this.setCellValue(neighborIndex(pixelToCellIndex, 14), n6 | 0x400);
			break;
		}
		case 3: {
			this.setCellValue(neighborIndex(pixelToCellIndex, 16), n6);
			this.setCellValue(neighborIndex(pixelToCellIndex, 0), n6 | 0x100);
			this.setCellValue(neighborIndex(pixelToCellIndex, 3), n6 | 0x200);
			this.setCellValue(neighborIndex(pixelToCellIndex, 14), n6 | 0x400);
			final int neighborIndex = neighborIndex(pixelToCellIndex, 14);
			if (neighborIndex != -1) {
				this.setCellValue(neighborIndex(neighborIndex, 12), n6 | 0x300);
				this.setCellValue(neighborIndex(neighborIndex, 15), n6 | 0x500);
				this.setCellValue(neighborIndex(neighborIndex, 0), n6 | 0x700);
				this.setCellValue(neighborIndex(neighborIndex, 3), n6 | 0x800);
				this.setCellValue(neighborIndex(neighborIndex, 14), n6 | 0xB00);
			}
			break;
		}
		case 4: {
			this.setCellValue(neighborIndex(pixelToCellIndex, 16), n6);
			this.setCellValue(neighborIndex(pixelToCellIndex, 0), n6 | 0x100);
			this.setCellValue(neighborIndex(pixelToCellIndex, 3), n6 | 0x200);
			this.setCellValue(neighborIndex(pixelToCellIndex, 14), n6 | 0x400);
			this.setCellValue(neighborIndex(pixelToCellIndex, 8), n6 | 0x600);
			this.setCellValue(neighborIndex(pixelToCellIndex, 11), n6 | 0x900);
			final int neighborIndex2 = neighborIndex(pixelToCellIndex, 14);
			if (neighborIndex2 != -1) {
				this.setCellValue(neighborIndex(neighborIndex2, 12), n6 | 0x300);
				this.setCellValue(neighborIndex(neighborIndex2, 15), n6 | 0x500);
				this.setCellValue(neighborIndex(neighborIndex2, 0), n6 | 0x700);
				this.setCellValue(neighborIndex(neighborIndex2, 3), n6 | 0x800);
				this.setCellValue(neighborIndex(neighborIndex2, 14), n6 | 0xB00);
			}
			final int neighborIndex3 = neighborIndex(neighborIndex2, 14);
			if (neighborIndex3 != -1) {
				this.setCellValue(neighborIndex(neighborIndex3, 12), n6 | 0xA00);
				this.setCellValue(neighborIndex(neighborIndex3, 15), n6 | 0xC00);
				this.setCellValue(neighborIndex(neighborIndex3, 0), n6 | 0xD00);
				this.setCellValue(neighborIndex(neighborIndex3, 3), n6 | 0xE00);
				this.setCellValue(neighborIndex(neighborIndex3, 14), n6 | 0xF00);
			}
			break;
		}
		}
	}

	/**
	 * Starts moving a newly created item n in uiState 5. It begins at the snapped screen centre
	 * without a spiral search, and b is stored as its inProgress flag.
	 */
	public final void beginMove(final int n, final int n2, final int n3, final boolean b) {
		if (this.countBuildings() == GameState.maxBuildings) {
			ElementPanel.showDialog(1, GLLib.replaceParam(GameState.getString(13392), String.valueOf(GameState.maxBuildings)), true, true);
			this.setState(0);
			return;
		}
		this.pendingType = n;
		final int n4 = n / 100;
		final int[] array = { n % 100, 0, -1 };
		final int worldX = GameState.toWorld(Screen.screenWidth / 2 + GameState.cameraX);
		final int worldY = GameState.toWorld(Screen.screenHeight / 2 + GameState.cameraY);
		this.selectedBuilding = Building.create(this, worldX, worldY, n4 + 2, array, true);
		this.computeDragPosition(worldX, worldY, this.selectedBuilding.buildingSize);
		this.selectedBuilding.x = this.outX;
		this.selectedBuilding.y = this.outY;
		this.updatePlacementValidity(this.selectedBuilding);
		this.setDragCell(this.selectedBuilding.x, this.selectedBuilding.y, this.selectedBuilding.buildingSize);
		this.selectedBuilding.setState(1);
		this.setState(5);
		this.selectedBuilding.inProgress = b;
		centerOnBuilding(this.selectedBuilding);
	}

	/**
	 * An index at or past the array length gives null.
	 */
	public final Building getBuilding(final int n) {
		if (n >= this.buildings.length) {
			return null;
		}
		return this.buildings[n];
	}

	/**
	 * Serializes every building except those in state 1, in the layout that loadBuildings reads.
	 * The stream holds a long 400, then for other worlds a 1 byte and playerLevel. Each building
	 * then adds id, x and y shorts, a state byte unless it is category 3, and the optional blocks
	 * below. World 10000 is saved to a record, and other worlds to saveBuffers[worldId].
	 */
	public final void saveBuildings(final int n) {
		final int worldId = this.worldId;
		int n2 = 0;
		for (int i = 0; i < GameState.maxBuildings; ++i) {
			if (this.buildings[i] != null && this.buildings[i].currentState != 1) {
				++n2;
			}
		}
		// The budget is 80 bytes per building, and 80 for the header alone when none is written.
		// The largest record written here is 36 bytes (world 10000 with popup data, timers and the
		// progress flag), and the result is trimmed to n4 bytes below.
		final byte[] array = new byte[Math.max(n2, 1) * 80];
		final int n3 = GLLib.writeLong(array, 0, 400L);
		int n4 = (worldId != 10000) ? GLLib.writeByte(array, GLLib.writeByte(array, n3, (byte)1), (byte)this.playerLevel) : n3;
		for (int j = 0; j < GameState.maxBuildings; ++j) {
			if (this.buildings[j] != null && this.buildings[j].currentState != 1) {
				int n5 = this.buildings[j].currentState;
				final int n6 = GLLib.writeShort(array, n4, (short)this.buildings[j].buildingId);
				if (n5 == 4) {
					// A building being moved is saved at its original position.
					n4 = GLLib.writeShort(array, GLLib.writeShort(array, n6, (short)this.savedX), (short)this.savedY);
					n5 = this.buildings[j].previousState;
					if (this.buildings[j].category != 3) {
						n4 = GLLib.writeByte(array, n4, (byte)n5);
					}
				}
				else {
					n4 = GLLib.writeShort(array, GLLib.writeShort(array, n6, (short)this.buildings[j].x), (short)this.buildings[j].y);
					if (this.buildings[j].category != 3) {
						n4 = GLLib.writeByte(array, n4, (byte)n5);
					}
				}
				if (worldId != 10000 && this.buildings[j].category == 5) {
					n4 = GLLib.writeShort(array, n4, (short)this.buildings[j].originalId);
				}
				if (worldId == 10000) {
					if (this.buildings[j].category != 3) {
						if (n5 == 2) {
							n4 = GLLib.writeByte(array, n4, (byte)this.buildings[j].upgradeStep);
						}
						n4 = GLLib.writeByte(array, n4, (byte)(this.buildings[j].popupShown ? 1 : 0));
						if (this.buildings[j].popupShown) {
							n4 = GLLib.writeByte(array, GLLib.writeByte(array, GLLib.writeByte(array, n4, (byte)this.buildings[j].popupId), (byte)this.buildings[j].popupType), (byte)this.buildings[j].popupFlag);
						}
						if (n5 == 17) {
							n4 = GLLib.writeByte(array, n4, (byte)this.buildings[j].savedState);
						}
					}
				}
				else if (this.buildings[j].category != 3) {
					n4 = GLLib.writeByte(array, GLLib.writeByte(array, n4, (byte)(this.buildings[j].pendingReset ? 1 : 0)), (byte)this.buildings[j].savedState);
				}
				if ((worldId == 10000 || this.buildings[j].category != 5) && this.buildings[j].category != 3) {
					n4 = GLLib.writeInt(array, GLLib.writeShort(array, GLLib.writeByte(array, GLLib.writeLong(array, GLLib.writeInt(array, GLLib.writeInt(array, n4, this.buildings[j].elapsed), this.buildings[j].totalDuration), this.buildings[j].startTime), (byte)this.buildings[j].level), (short)this.buildings[j].levelPoints), this.buildings[j].startMinute);
				}
				if (this.buildings[j].hasProgressFlag) {
					n4 = GLLib.writeByte(array, n4, (byte)(this.buildings[j].inProgress ? 1 : 0));
				}
			}
		}
		if (worldId == 10000) {
			final byte[] array2 = new byte[n4];
			for (int k = 0; k < n4; ++k) {
				array2[k] = array[k];
			}
			GameState.saveRecord(new StringBuffer().append(this.worldId).append("buildingsave").append(n).toString(), array2);
		}
		else {
			CityBuildMap.saveBuffers[worldId] = new byte[n4];
			for (int l = 0; l < n4; ++l) {
				CityBuildMap.saveBuffers[worldId][l] = array[l];
			}
		}
	}

	/**
	 * Writes the layout that loadBuildingStores reads: flag 1, the count, then an id short and a
	 * flag byte per store. Example: 4 stores take 3 + 4 * 3 = 15 bytes.
	 */
	public final void saveBuildingStores(final int n) {
		final int storeCount = CityBuildMap.storeCount;
		final byte[] array = new byte[storeCount * 3 + 3];
		int a = GLLib.writeShort(array, GLLib.writeByte(array, 0, (byte)1), (short)storeCount);
		for (int i = 0; i < storeCount; ++i) {
			a = GLLib.writeByte(array, GLLib.writeShort(array, a, (short)CityBuildMap.storeIds[i]), CityBuildMap.storeFlags[i]);
		}
		GameState.saveRecord(new StringBuffer("buildingstoresave").append(n).toString(), array);
	}

	/** A land expansion (items 700 and 701) has a price left to be bought at. */
	static boolean isStoreReady() {
		return GameState.expansionCount < TableConfig.thresholdsLarge.length;
	}

	public final boolean hasBuildingWithId(final int n) {
		for (int i = 0; i < GameState.maxBuildings; ++i) {
			if (this.buildings[i] != null && this.buildings[i].buildingId == n) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Closes popup n on every building that is showing it.
	 */
	public final void notifyBuildingReady(final int n) {
		for (int i = 0; i < GameState.maxBuildings; ++i) {
			if (this.buildings[i] != null && this.buildings[i].popupShown && this.buildings[i].popupId == n) {
				this.buildings[i].closePopup();
			}
		}
	}

	/**
	 * Hides popup n on every building by clearing its flags directly instead of calling
	 * closePopup.
	 */
	public final void clearBuildingFlags(final int n) {
		for (int i = 0; i < GameState.maxBuildings; ++i) {
			if (this.buildings[i] != null && this.buildings[i].popupShown && this.buildings[i].popupId == n) {
				this.buildings[i].popupShown = false;
				this.buildings[i].popupVisible = false;
			}
		}
	}

	/**
	 * Deletes store entry n by shifting the later entries down one, then puts the selected
	 * building into state 6. Example: ids [A, B, C] with n 1 become [A, C, C] with storeCount 2,
	 * so only the first two are read.
	 */
	public final void removeStore(final int n) {
		if (this.selectedBuilding == null) {
			return;
		}
		if (this.selectedBuilding.buildingId == 300) {
			this.lastDropX = -1;
		}
		final int n2 = CityBuildMap.storeCount;
		for (int i = 0; i < n2; ++i) {
			if (i >= n && i + 1 < CityBuildMap.maxStores) {
				CityBuildMap.storeIds[i] = CityBuildMap.storeIds[i + 1];
				CityBuildMap.storeFlags[i] = CityBuildMap.storeFlags[i + 1];
			}
		}
		CityBuildMap.storeCount = n2 - 1;
		GameState.onBuildingRestored(this.selectedBuilding);
		this.selectedBuilding.setState(6);
		GameState.playSound(14, 1);
		this.setState(0);
		this.selectedBuilding = null;
		this.refreshPlacementGrid();
		this.refreshAffordability();
	}

	/**
	 * Puts the building into the first empty slot and sets its slotIndex; when every slot is used,
	 * the building is left out.
	 */
	public final void registerBuilding(final Building building) {
		int n = -1;
		for (int i = 0; i < GameState.maxBuildings; ++i) {
			if (this.buildings[i] == null) {
				n = i;
				break;
			}
		}
		if (n != -1) {
			this.buildings[n] = building;
			building.slotIndex = n;
		}
	}

	/**
	 * Appends the building after the last non-null entry, so gaps left earlier are not filled; the
	 * building then loads itself.
	 */
	public final boolean addToSorted(final Building building) {
		int slot = 0;
		for (int i = GameState.maxBuildings - 1; i >= 0; --i) {
			if (this.sortedBuildings[i] != null) {
				slot = i + 1;
				break;
			}
		}
		this.sortedBuildings[slot] = building;
		building.sortOrder = slot;
		building.onLoad();
		return true;
	}

	/**
	 * Shifts the later entries down one and renumbers their sortOrder, which keeps the array free
	 * of gaps.
	 */
	public final void removeFromSorted(final Building building) {
		for (int i = building.sortOrder; i < GameState.maxBuildings - 1; ++i) {
			this.sortedBuildings[i] = this.sortedBuildings[i + 1];
			if (this.sortedBuildings[i] != null) {
				this.sortedBuildings[i].sortOrder = i;
			}
		}
		this.sortedBuildings[GameState.maxBuildings - 1] = null;
	}

	/**
	 * Category-5 buildings are stored as id 500 and leave the flag at that index unchanged; other
	 * buildings store their id and inProgress.
	 */
	public final void addToStore(final Building building) {
		final int storeCount = CityBuildMap.storeCount;
		if (building.category == 5) {
			CityBuildMap.storeIds[storeCount] = 500;
		}
		else {
			CityBuildMap.storeIds[storeCount] = (short)building.buildingId;
			CityBuildMap.storeFlags[storeCount] = (byte)(building.inProgress ? 1 : 0);
		}
		++CityBuildMap.storeCount;
	}

	/**
	 * Every state change resets input, and state 0 also drops the selection.
	 */
	final void setState(final int n) {
		this.uiState = n;
		GameState.resetInput();
		switch (this.uiState) {
		case 0: {
			this.selectedBuilding = null;
			break;
		}
		}
	}

	/**
	 * Runs once per frame. It keeps the boost button on the selected building, keeps the placement
	 * focus and edge scrolling going in states 1, 2 and 5, halves and applies the camera offset,
	 * advances the outline pulse, and calls each building's onExit.
	 */
	public final void update() {
		if (GameState.boostMode && this.selectedBuilding != null) {
			GameState.setBoostButtonPosition(GameState.toScreen(this.selectedBuilding.x + (this.selectedBuilding.buildingSize - 2) * 96) - GameState.cameraX, GameState.toScreen(this.selectedBuilding.y - 24) - GameState.cameraY);
		}
		switch (this.uiState) {
		case 1: {
			if (this.selectedBuilding != null) {
				centerViewOn(this.selectedBuilding);
				final Building selectedBuilding = this.selectedBuilding;
				final int x2 = selectedBuilding.x;
				final int y2 = selectedBuilding.y;
				final int n2 = selectedBuilding.buildingSize * 96;
				final int n3 = selectedBuilding.buildingSize * 48;
				final int dx = GameState.toScreen(x2);
				final int dx2 = GameState.toScreen(y2);
				final int dx3 = GameState.toScreen(n2);
				final int dx4 = GameState.toScreen(n3);
				final int n4 = dx - GameState.cameraX + dx3 / 2;
				final int n5 = dx2 - GameState.cameraY;
				GameState.setPlacementFocus(n4, dx4 / 2 + n5);
			}
			if (this.selectedBuilding != null && this.hasSelection) {
				this.updateEdgeScroll();
			}
			break;
		}
		case 2: {
			if (this.selectedBuilding != null) {
				centerViewOn(this.selectedBuilding);
			}
			if (this.selectedBuilding != null && this.hasSelection) {
				this.updateEdgeScroll();
			}
			break;
		}
		case 5: {
			if (this.selectedBuilding != null) {
				centerViewOn(this.selectedBuilding);
			}
			if (this.selectedBuilding != null && this.hasSelection) {
				this.updateEdgeScroll();
			}
			break;
		}
		}
		// Halving before each scroll makes a fling decay: an offset of 50 scrolls 25, 12, 6, 3 and
		// 1.
		if (this.camOffsetX != 0) {
			this.camOffsetX /= 2;
		}
		if (this.camOffsetY != 0) {
			this.camOffsetY /= 2;
		}
		GameState.scrollCamera(this.camOffsetX, this.camOffsetY);
		++CityBuildMap.frameCounter;
		for (int i = 0; i < GameState.maxBuildings; ++i) {
			if (this.buildings[i] != null) {
				this.buildings[i].onExit();
			}
		}
	}

	static {
		// The store arrays are sized from maxStores (50), but slotIds uses a literal 16 that must
		// match maxSlots, so changing either count means resizing that array too.
		CityBuildMap.saveHeader = new byte[16];
		CityBuildMap.saveBuffers = new byte[16][];
		CityBuildMap.relocateFromX = -1;
		CityBuildMap.relocateFromY = -1;
		CityBuildMap.maxStores = 50;
		CityBuildMap.storeCount = 0;
		CityBuildMap.storeIds = new int[CityBuildMap.maxStores];
		CityBuildMap.storeFlags = new byte[CityBuildMap.maxStores];
		CityBuildMap.pendingCount = 0;
		CityBuildMap.ghostNormal = 0;
		CityBuildMap.ghostBlocked = 1;
		CityBuildMap.ghostTarget = 2;
		CityBuildMap.edgeTopFlag = 1;
		CityBuildMap.edgeBottomFlag = 2;
		CityBuildMap.edgeMask = (CityBuildMap.edgeTopFlag | CityBuildMap.edgeBottomFlag);
		CityBuildMap.selectToggle = true;
		CityBuildMap.cellScale = 2;
		CityBuildMap.footprintGrid = new byte[4][4];
		CityBuildMap.dirtyFlag = false;
		CityBuildMap.reservedFlag = false;
		CityBuildMap.sortEnabled = true;
		CityBuildMap.maxSlots = 16;
		CityBuildMap.slotIds = new int[16];
	}
}
