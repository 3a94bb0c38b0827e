/*
 * Runs one city-map building as a numeric state machine held in state3. Touch input
 * (onTouchAction), the per-frame tick (onExit) and scripted steps (update, chooseNextState) all
 * move the building between states through setState. setState records prevState, clears the timer
 * label and does the setup for the new state: it restarts timers, picks sprite sequences,
 * refreshes the world tile and sets the cache mode, and states 6 and 19 pass straight on to
 * another state. onExit turns GameState.gameTime into elapsed, moves timed states on once elapsed
 * passes duration, and pays rewards through GameState. onEnter draws the building art and
 * drawOverlay draws bars, markers and labels; the hit tests read the same frames and sprites.
 */
package com.solsatra.android.ANMP.GloftLBCR.S320x240;

/**
 * A building on the city map with its state machine, timers, animations
 * and reward handling.
 */
public final class CityBuilding extends Widget {

    /**
     * Shared by all buildings; loadSprites copies it into imageIndex each time it takes a frame
     * from the cache.
     */
    public static int cacheSlot;
    /**
     * Counts loads made while free memory was low; loadSprites calls GLLib.cx() on every third one
     * and then sets it back to 0.
     */
    private static int gcCounter;

    // world reference
    private BitField world;

    // identity
    int group;          // building type group
    int subId;          // sub-type within group
    /**
     * configure splits it back with /100 and %100, so group and subId only survive the round trip
     * while subId stays below 100.
     */
    int buildingId;     // full building id (group*100 + subId)
    /**
     * Row index into BitField.cityData and getAttribute. For example, group 2 with subId 3 gives
     * typeId 103 and buildingId 203. Values only stay distinct between groups while subId is below
     * 50.
     */
    int typeId;         // type for data lookup (group*50 + subId)

    // lifecycle states
    private boolean isSpecial;       // group 0 or 1 (has star/level sprites)
    boolean isReady;
    boolean isBuilt;
    boolean isAccelerated;
    /**
     * Set by drawProgressBar and cleared at the start of every drawOverlay, so hitsMainSprite and
     * the state-3 label only see a bar drawn in the current frame.
     */
    private boolean isCharging;      // progress bar drawn this frame
    /**
     * Set by drawMarker and cleared at the start of every drawOverlay; onExit advances mainSprite
     * only while it is true.
     */
    boolean isAnimating;             // main sprite drawn this frame
    boolean isTrader;
    boolean isTower;                 // group 6
    boolean isPurchasing;
    boolean disabled;
    boolean busy;

    // cached overlay values
    boolean showTimer;               // timer display enabled
    boolean hasMarker;
    boolean showMarker;
    /**
     * Recomputed on every drawOverlay; hitsDragSprite returns false while it is false.
     */
    boolean hasDragTarget;           // has interactive marker sprite

    // timing
    long startTime;
    /**
     * Amount by which state 7 ran past its duration; state 8 adds it to elapsed before comparing
     * with totalTime.
     */
    long overtime;
    private int timerStartSec;       // seconds when timer display was enabled
    private int accelStartSec;       // seconds when acceleration was enabled
    int elapsed;                     // elapsed time
    int duration;                    // current state duration (ms)
    /**
     * Attribute 21 is multiplied by 1000 and divided by the time factor. For example, 60 with a
     * factor of 2 gives 30000 ms.
     */
    private int totalTime;           // base production time (ms)
    /**
     * Each time gameTime passes this value, onExit flips enabled and moves it between 5000 and
     * 7000 ms further on.
     */
    long nextCheckTime;              // periodic enable/disable check time

    // construction data
    int size;           // building size (tiles)
    /**
     * Build steps needed; advanceBuild finishes construction once progress reaches this count.
     */
    int capacity;       // build steps needed
    /**
     * Also picks the construction frame in tileImageC, at index (size - 2) * 5 + progress.
     */
    int progress;       // build steps done

    // storage
    int storageIndex;                // allocated storage slot
    /**
     * Last value updateCacheMode passed to setState2: 1, 2 or 3.
     */
    private int cacheFlag;
    /**
     * 1 for a normal load, or 0 when loadSprites finds less than 2,000,000 bytes of free memory.
     */
    private int spriteCacheMode;
    /**
     * Position in world.buildingSlots, which releaseResources clears; it is also passed to every
     * refreshTile call.
     */
    int slotIndex;

    // state machine
    int state3;          // current state (main state field)
    /**
     * Cached by getDrawLayer; state 1 returns whatever value is already stored here.
     */
    private int drawLayer;
    /**
     * Written by every setState call, including chained ones. drawLayers and the state-17 entry
     * read it.
     */
    int prevState;
    int returnState;     // state to return to after event/popup
    int startMinute;

    // level/rank
    int level;
    int rank;
    /**
     * Kept between attributes 13 and 14 by adjustFill and set from rank by recalcFill.
     */
    int fillLevel;
    int tierIndex;
    int extraLevel;
    int extraCount;
    int pendingCount;

    // marker/event
    int markerId;
    int markerType;
    /**
     * 0 means the marker is live: drawOverlay draws it and onTouchAction opens the marker dialog
     * instead of acting on the building.
     */
    int markerMode;

    // sprites
    private Sprite mainSprite;           // main animated sprite (seq by state)
    private Sprite progressSprite;       // build progress sprite (194)
    private Sprite markerSprite;         // marker indicator (198)
    private Sprite starSprite;           // star rating (197)
    private Sprite levelSprite;          // level sprite (197, for special)

    // city multipliers
    int bonusPercent;
    int extraBonus;
    /**
     * Bit flags read by testBit when building 300 is drawn as joined pieces. Bits 0–7 select
     * edges, 18–21 corners, and 16, 17 and 22–25 extra pieces.
     */
    int adjacencyMask;
    boolean showBonus;      // show bonus text

    static {
        int[] colors = {16773523, 16765528, 16762932, 16754688, 16750080, 15764736, 15761920, 15759104, 15756032,
                14836992, 14836992};
        gcCounter = 0;
    }

    /**
     * Builds from a map position, a tier and a data pair: tier minus 2 is the group, data[0] is
     * subId and data[1] is the starting frame index. A negative subId is replaced by 0. The
     * inherited Widget state is set to 2 and is separate from state3. configure then recomputes
     * group and subId from buildingId, so both always agree with it.
     */
    private CityBuilding(BitField world, int mapX, int mapY, int tier, int[] data) {
        anchorY = 0;
        this.world = world;
        this.group = tier - 2;
        this.subId = data[0];
        if (subId < 0) {
            GLLib.an("XXXX m_nBuildingSubID");
            subId = 0;
        }
        imageIndex = data[1];
        // Computed here because configure takes the id as an argument and derives the rest of the
        // identity from it.
        this.buildingId = group * 100 + subId;
        mainSprite = GameState.loadSprite(197);
        starSprite = GameState.loadSprite(197);
        state = 2;
        configure(buildingId, mapX, mapY);
    }

    /**
     * Registers the new building with the world before placing it; when place is false the
     * building is registered but not placed.
     */
    public static CityBuilding create(BitField world, int mapX, int mapY, int tier, int[] data, boolean place) {
        CityBuilding b = new CityBuilding(world, mapX, mapY, tier, data);
        world.registerBuilding(b);
        if (place) {
            world.placeBuilding(b);
        }
        return b;
    }

    /**
     * Resets the per-state flags and derives the building's identity and its data-table values
     * from buildingId. It also returns occupancy held by the previous image, allocates a storage
     * slot and sets the position. The constructor calls it, and so do states 10 and 11 when they
     * turn the building into building 500.
     */
    private void configure(int buildingId, int mapX, int mapY) {
        isAnimating = false;
        isCharging = false;
        isAccelerated = false;
        showTimer = false;
        disabled = false;
        hasMarker = false;
        showMarker = false;
        isBuilt = true;
        isReady = true;
        busy = false;
        showBonus = false;

        this.buildingId = buildingId;
        group = buildingId / 100;
        // For example, 203 gives group 2 and subId 3.
        subId = buildingId % 100;

        if (group == 0 || group == 1) {
            isSpecial = true;
        } else {
            isSpecial = false;
        }

        // Rebuilds the tier (group + 2) so allocateSlot gets the same pair the constructor
        // received.
        int s = group + 2;
        int f = subId;
        typeId = group * 50 + subId;

        // A trader never leaves state 3 for state 13 in onExit, even after its duration has run
        // out.
        isTrader = (group == 2) && (BitField.getAttribute(typeId, 9) == 1);
        isTower = (group == 6);
        // Multiplies before dividing so whole seconds are not truncated before the time factor is
        // applied.
        totalTime = (BitField.getAttribute(typeId, 21) * 1000) / GameState.getTimeFactor();

        // Attribute 2 sets both visible and enabled; loadSprites uses visible to choose an
        // animated stored sprite over a cached still frame.
        boolean visible2 = (BitField.getAttribute(typeId, 2) == 1);
        visible = visible2;
        enabled = visible2;

        // Only groups 0 and 1 get levelSprite, which drawMarker uses for its not-built and
        // not-ready icons; for other groups any existing one is released.
        if (group == 0 || group == 1) {
            if (levelSprite == null) {
                levelSprite = GameState.loadSprite(197);
            }
        } else {
            if (levelSprite != null) {
                GameState.releaseSprite(levelSprite);
            }
        }

        // A null cityData row leaves capacity and size unchanged, so a new building keeps them at
        // 0.
        if (BitField.cityData[typeId] != null) {
            GameState.scaleByLevel(BitField.cityData[typeId][GameState.levelBase + 10]);
            capacity = GameState.scaleByLevel(BitField.cityData[typeId][25]);
            size = GameState.scaleByLevel(BitField.cityData[typeId][24]);
        }

        // When the building is configured again, the old image's frame slot gives back size * size
        // occupancy before the frame is released. size here is the value just read above.
        if (image != null) {
            int slot = GameState.findFrameSlot(image);
            world.occupancy[slot] -= size * size;
            GameState.releaseFrame(image);
        }

        // Building 500 always draws frame 2 of the shared tileImageD instead of a loaded frame.
        if (this.buildingId == 500) {
            image = BitField.tileImageD;
            imageIndex = 2;
        }

        storageIndex = GameState.allocateSlot(s, f);
        int miscSlot = storageIndex;
        // Hidden buildings other than 300 and 500 add one to their slot's occupancy count; visible
        // ones and these two set the slot to the fixed value 268435455 instead.
        if (!visible && this.buildingId != 300 && this.buildingId != 500) {
            world.occupancy[miscSlot]++;
        } else {
            world.occupancy[miscSlot] = 268435455;
        }

        // position from map coordinates
        int tx = world.toTileX(mapX + 22, mapY);
        int ty = world.toTileY(mapX + 22, mapY);
        int drawW = size;
        int drawH = size;
        setPosition(tx, ty);
    }

    /**
     * Performs one scripted step. Construction gets one build step, states 3 and 7 lose a fifth of
     * their duration, harvest states restart their timer and go to 3, and 9→8→11 and 13→14 each
     * move one step. State 17 returns to returnState. getMarkerKind is read after the switch, so
     * the reward kind belongs to the new state; for example, 9 moves to 8 and pays kind 4.
     */
    public final void update(boolean flag) {
        switch (state3) {
            default:
                break;
            case 2:
                advanceBuild();
                break;
            case 3:
            case 7:
                // speed up by 20%
                int pct = (duration * 20) / 100;
                duration -= pct;
                break;
            case 15:
                startTime = GameState.gameTime;
                elapsed = 0;
                duration = computeDuration();
                setState(3);
                break;
            case 16:
                startTime = GameState.gameTime;
                elapsed = 0;
                duration = computeDuration();
                setState(3);
                break;
            case 9:
                setState(8);
                break;
            case 8:
                setState(11);
                break;
            case 13:
                setState(14);
                break;
            case 17:
                setState(returnState);
                break;
        }
        applyRewards(flag, getMarkerKind());
    }

    /**
     * Adds one build step if tutorial step 13 is not active and canPerformAction(1, 3) passes; in
     * edit mode that check uses up an item. When progress reaches capacity, setState(6) starts
     * production, completion is reported and event 22 fires for groups 4 and 6, or event 13 for
     * the others. Otherwise a token is granted, the progress sprite restarts and event 12 fires.
     * The tile is refreshed in both cases.
     */
    private void advanceBuild() {
        GLLib.an("incBuildingLevel");
        if (GameState.inTutorial && GameState.getTutorialStep() == 13) return;
        if (!canPerformAction(1, 3)) return;
        progress++;
        // Redraws with the new progress value before the timer label starts, so the construction
        // frame matches the new count.
        render();
        startTimerDisplay();
        if (progress >= capacity) {
            GameState.grantTokens(1, this);
            setState(6);
            render();
            GameState.completeBuilding(this);
            world.refreshCounts();
            world.refreshTotals();
            switch (group) {
                case 4:
                case 6:
                    GameState.triggerEvent(22, 1);
                    break;
                default:
                    GameState.triggerEvent(13, 1);
                    break;
            }
        } else {
            GameState.playSound(12);
            GameState.grantTokens(1, this);
            // Restarts sequence 0 of the build progress sprite for the new step; drawOverlay stops
            // drawing it once it has finished.
            progressSprite.setSequence(0, 1);
            GameState.triggerEvent(12, 1);
        }
        // Runs after any state change above, so getDrawLayer already reflects the new state.
        world.refreshTile(posX, posY, getDrawLayer(), slotIndex, size);
    }

    /**
     * Does nothing if the label is already showing, so the 4-second window in onExit counts from
     * the first request.
     */
    private void startTimerDisplay() {
        if (showTimer) return;
        showTimer = true;
        timerStartSec = (int)(GameState.gameTime / 1000L);
    }

    /**
     * Reads attribute levelBase + 18 in seconds, scales it to ms by the time factor, then
     * truncates to whole hours, or to whole minutes if shorter. For example, 5400 s gives
     * 3,600,000 and 90 s gives 60000, while 30 s stays 30000 because it is under a minute.
     */
    private int computeDuration() {
        int ms = BitField.getAttribute(typeId, GameState.levelBase + 18) * 1000
            / GameState.getTimeFactor();
        int hours = ms / 3600000;
        if (hours > 0) {
            ms = hours * 3600000;
        } else {
            int minutes = ms / 60000;
            if (minutes > 0) {
                ms = minutes * 60000;
            }
        }
        return ms;
    }

    /**
     * Only in edit mode, and only when GLLib.u(0, 10) returns 3, does this override the state just
     * chosen with the event state 17.
     */
    private void maybeTriggerEvent() {
        if (GameState.inEditMode && GLLib.u(0, 10) == 3 && state3 != 17) {
            setState(17);
        }
    }

    /**
     * Starts the timer part-way through: elapsed becomes a tenth of the duration times GLLib.u(0,
     * 10). For example, duration 60000 and a value of 4 give elapsed 24000.
     */
    private void randomizeTimer() {
        elapsed = computeDuration() / 10 * GLLib.u(0, 10);
        duration = computeDuration();
    }

    /**
     * Draws a row of rank + 1 stars centred above the building, with the star animation first if
     * it has not finished.
     */
    private void drawStars() {
        int x = posX;
        int y = posY;
        int sz = size;
        // Centres the row, then steps back one 21-unit gap because the loop adds 21 before each
        // star. For example, size 2 and rank 1 give x + 2, so the stars land at x + 23 and x + 44.
        int sx = x + sz * 44 / 2 - (rank + 1) * 21 / 2 - 21;
        int sy = y + sz * 22 / 2 - getFrameHeight() + 40;
        if (!starSprite.isFinished()) {
            placeAt(starSprite, sx, sy);
            // Sets the sprite's transition flag to -1 only when it differs.
            if (starSprite.getTransitionXFlag() != -1) {
                starSprite.setTransitionXFlag(-1);
            }
            starSprite.draw();
        }
        for (int i = 0; i < rank + 1; i++) {
            sx += 21;
            Sprite.drawLayer(0, starSprite.getSequence(), 30, sx, sy, 0);
        }
    }

    /**
     * Extra height for overlays: 24 for buildings 600 and 604, 9 for 603, and 0 for all others. It
     * is added in drawMarker, drawProgressBar and the label code.
     */
    private int getYOffset() {
        int offset = 24;
        switch (buildingId) {
            case 600: case 604:
                break;
            case 601: case 602:
                offset = 0;
                break;
            case 603:
                offset = 9;
                break;
            default:
                offset = 0;
                break;
        }
        return offset;
    }

    /**
     * Height of the drawn frame: frame 0 of the stored animated sprite when enabled, otherwise the
     * still frame at imageIndex. Overlays subtract it to sit above the building.
     */
    private int getFrameHeight() {
        return enabled ? parent.getSequence().getHeight(0) : image.getHeight(imageIndex);
    }

    /**
     * Only buildings above 500 whose attribute 33 is 1 draw frame 3 of tileImageD; in every other
     * case nothing is drawn.
     */
    private void drawBadge() {
        if (buildingId > 500) {
            switch (BitField.getAttribute(typeId, 33)) {
                case 1:
                    drawImage(BitField.tileImageD, 3, posX, posY, 0);
                    break;
            }
        }
    }

    /**
     * Draws the main sprite, then the building art, inside paired GLLib calls on 18. The pair
     * after the sprite is always closed; the outer pair is skipped for building 300. A building
     * last in state 9 or 10, or in an event entered from 9, shows its badge instead of its image.
     * Hidden building 300 is built from pieces chosen by adjacencyMask.
     */
    private void drawLayers() {
        boolean needsLayer = (buildingId != 300);
        if (mainSprite != null) {
            GLLib.bb(18);
            GLLib.bf(GameState.fillColor);
            GLLib.h(18, 2, 127);
            mainSprite.draw();
            GLLib.c(18, true);
        }
        // The opening call here and the closing call at the end test the same needsLayer flag, so
        // they always stay paired.
        if (needsLayer) {
            GLLib.bb(18);
            GLLib.h(18, 2, 127);
        }
        switch (buildingId) {
            default:
                // prevState is read because the badge belongs to the state that was left.
                if (prevState == 9 || prevState == 10 ||
                    (prevState == 17 && returnState == 9)) {
                    drawBadge();
                } else {
                    drawImage(image, imageIndex, posX, posY, 0);
                }
                break;
            case 300:
                if (!visible) {
                    int mask = adjacencyMask;
                    int x = posX;
                    int y = posY;
                    SpriteFrame img = image;
                    int a = 0;
                    // Frame 0 is the base; each edge bit 0–7 then picks a piece. A clear bit draws
                    // plain frame 1–8. A set bit whose paired neighbour bit is also set draws
                    // corner frame 9–16 or 17–24, depending on its partner, but only while corner
                    // bit 18–21 is set. Otherwise the plain frame is drawn. For example, with bits
                    // 0, 1 and 18 set, edge 0 draws frame 9 and edge 1 draws frame 10.
                    drawImageAt(img, 0, x, y, a, true);

                    // With the pairing true but corner bit 18 clear, nothing at all is drawn for
                    // edge 0; the same holds for each edge below.
                    if (!testBit(mask, 0)) {
                        drawImageAt(img, 1, x, y, a, true);
                    } else if ((testBit(mask, 0) && testBit(mask, 1)) ||
                               (testBit(mask, 0) && testBit(mask, 4))) {
                        if (testBit(mask, 18)) {
                            if (testBit(mask, 1)) {
                                drawImageAt(img, 9, x, y, a, true);
                            } else {
                                drawImageAt(img, 17, x, y, a, true);
                            }
                        }
                    } else {
                        drawImageAt(img, 1, x, y, a, true);
                    }

                    if (!testBit(mask, 1)) {
                        drawImageAt(img, 2, x, y, a, true);
                    } else if ((testBit(mask, 0) && testBit(mask, 1)) ||
                               (testBit(mask, 1) && testBit(mask, 6))) {
                        if (testBit(mask, 18)) {
                            if (testBit(mask, 0)) {
                                drawImageAt(img, 10, x, y, a, true);
                            } else {
                                drawImageAt(img, 18, x, y, a, true);
                            }
                        }
                    } else {
                        drawImageAt(img, 2, x, y, a, true);
                    }

                    if (!testBit(mask, 2)) {
                        drawImageAt(img, 3, x, y, a, true);
                    } else if ((testBit(mask, 2) && testBit(mask, 3)) ||
                               (testBit(mask, 2) && testBit(mask, 5))) {
                        if (testBit(mask, 19)) {
                            if (testBit(mask, 3)) {
                                drawImageAt(img, 11, x, y, a, true);
                            } else {
                                drawImageAt(img, 19, x, y, a, true);
                            }
                        }
                    } else {
                        drawImageAt(img, 3, x, y, a, true);
                    }

                    if (!testBit(mask, 3)) {
                        drawImageAt(img, 4, x, y, a, true);
                    } else if ((testBit(mask, 2) && testBit(mask, 3)) ||
                               (testBit(mask, 3) && testBit(mask, 7))) {
                        if (testBit(mask, 19)) {
                            if (testBit(mask, 2)) {
                                drawImageAt(img, 12, x, y, a, true);
                            } else {
                                drawImageAt(img, 20, x, y, a, true);
                            }
                        }
                    } else {
                        drawImageAt(img, 4, x, y, a, true);
                    }

                    if (!testBit(mask, 4)) {
                        drawImageAt(img, 5, x, y, a, true);
                    } else if ((testBit(mask, 5) && testBit(mask, 4)) ||
                               (testBit(mask, 4) && testBit(mask, 0))) {
                        if (testBit(mask, 20)) {
                            if (testBit(mask, 5)) {
                                drawImageAt(img, 13, x, y, a, true);
                            } else {
                                drawImageAt(img, 21, x, y, a, true);
                            }
                        }
                    } else {
                        drawImageAt(img, 5, x, y, a, true);
                    }

                    if (!testBit(mask, 5)) {
                        drawImageAt(img, 6, x, y, a, true);
                    } else if ((testBit(mask, 5) && testBit(mask, 4)) ||
                               (testBit(mask, 5) && testBit(mask, 2))) {
                        if (testBit(mask, 20)) {
                            if (testBit(mask, 4)) {
                                drawImageAt(img, 14, x, y, a, true);
                            } else {
                                drawImageAt(img, 22, x, y, a, true);
                            }
                        }
                    } else {
                        drawImageAt(img, 6, x, y, a, true);
                    }

                    if (!testBit(mask, 6)) {
                        drawImageAt(img, 7, x, y, a, true);
                    } else if ((testBit(mask, 7) && testBit(mask, 6)) ||
                               (testBit(mask, 6) && testBit(mask, 1))) {
                        if (testBit(mask, 21)) {
                            if (testBit(mask, 7)) {
                                drawImageAt(img, 15, x, y, a, true);
                            } else {
                                drawImageAt(img, 23, x, y, a, true);
                            }
                        }
                    } else {
                        drawImageAt(img, 7, x, y, a, true);
                    }

                    if (!testBit(mask, 7)) {
                        drawImageAt(img, 8, x, y, a, true);
                    } else if ((testBit(mask, 7) && testBit(mask, 6)) ||
                               (testBit(mask, 7) && testBit(mask, 3))) {
                        if (testBit(mask, 21)) {
                            if (testBit(mask, 6)) {
                                drawImageAt(img, 16, x, y, a, true);
                            } else {
                                drawImageAt(img, 24, x, y, a, true);
                            }
                        }
                    } else {
                        drawImageAt(img, 8, x, y, a, true);
                    }

                    // Bits 16 and 17 add one piece each; bits 22–25 add a pair of frames each.
                    if (testBit(mask, 16)) {
                        drawImageAt(img, 30, x, y, a, true);
                    }
                    if (testBit(mask, 17)) {
                        drawImageAt(img, 29, x, y, a, true);
                    }
                    if (testBit(mask, 23)) {
                        drawImageAt(img, 25, x, y, a, true);
                        drawImageAt(img, 32, x, y, a, true);
                    }
                    if (testBit(mask, 22)) {
                        drawImageAt(img, 26, x, y, a, true);
                        drawImageAt(img, 31, x, y, a, true);
                    }
                    if (testBit(mask, 24)) {
                        drawImageAt(img, 28, x, y, a, true);
                        drawImageAt(img, 33, x, y, a, true);
                    }
                    if (testBit(mask, 25)) {
                        drawImageAt(img, 27, x, y, a, true);
                        drawImageAt(img, 34, x, y, a, true);
                    }
                }
                break;
        }
        if (needsLayer) {
            GLLib.c(18, true);
        }
    }

    /**
     * Picks a follow-up state from GLLib.u(0, 3) for the building's group. Groups 0 and 1 choose a
     * harvest state, state 3 with a partly run timer, or ready state 13. Groups 2, 4 and 6 choose
     * state 3 for two of the three values, except buildings 200–202, which stop after state 6.
     * Group 3 only enters 6. Group 5, except 500, chooses 19, 8 or 9. maybeTriggerEvent may then
     * replace the choice with 17.
     */
    public final void chooseNextState() {
        switch (group) {
            default:
                break;
            case 0:
                // State 6 restarts the timer and passes straight on by group, so the calls below
                // override the state it reaches, and prevState ends up as that state.
                setState(6);
                switch (GLLib.u(0, 3)) {
                    case 0:
                        setState(15);
                        maybeTriggerEvent();
                        break;
                    case 1:
                        randomizeTimer();
                        setState(3);
                        maybeTriggerEvent();
                        break;
                    case 2:
                        setState(13);
                        maybeTriggerEvent();
                        break;
                }
                break;
            case 1:
                setState(6);
                switch (GLLib.u(0, 3)) {
                    case 0:
                        setState(16);
                        maybeTriggerEvent();
                        break;
                    case 1:
                        randomizeTimer();
                        setState(3);
                        maybeTriggerEvent();
                        break;
                    case 2:
                        setState(13);
                        maybeTriggerEvent();
                        break;
                }
                break;
            case 2:
            case 4:
            case 6:
                setState(6);
                // Buildings 200–202 stay in whatever state 6 chained to.
                if (buildingId >= 200 && buildingId <= 202) break;
                switch (GLLib.u(0, 3)) {
                    case 0:
                    case 1:
                        randomizeTimer();
                        setState(3);
                        maybeTriggerEvent();
                        break;
                    case 2:
                        setState(13);
                        maybeTriggerEvent();
                        break;
                }
                break;
            case 3:
                setState(6);
                break;
            // Group 5 skips state 6, so its timers are set only by randomizeTimer or by the entry
            // code of the chosen state.
            case 5:
                if (buildingId != 500) {
                    switch (GLLib.u(0, 3)) {
                        case 0:
                            randomizeTimer();
                            setState(19);
                            maybeTriggerEvent();
                            break;
                        case 1:
                            randomizeTimer();
                            setState(8);
                            maybeTriggerEvent();
                            break;
                        case 2:
                            setState(9);
                            maybeTriggerEvent();
                            break;
                    }
                }
                break;
        }
    }

    /**
     * Maps state3 to a tile draw layer. Construction is 4, the 7–11 and 19 states are 6, the 12–16
     * states are 3, and state 3 is 3 except building 300 at 1, 500 at 2 and other group-5
     * buildings at 6. State 1 returns the cached value. Any other state returns -1 and leaves the
     * cache alone.
     */
    public final int getDrawLayer() {
        switch (state3) {
            case 1:
                break;
            case 2:
                drawLayer = 4;
                break;
            case 7: case 8: case 9: case 10: case 11: case 19:
                drawLayer = 6;
                break;
            case 12: case 13: case 14: case 15: case 16:
                drawLayer = 3;
                break;
            case 3:
                switch (group) {
                    default:
                        drawLayer = 3;
                        break;
                    case 3:
                        switch (buildingId) {
                            case 300:
                                drawLayer = 1;
                                break;
                            default:
                                drawLayer = 3;
                        }
                        break;
                    case 5:
                        switch (buildingId) {
                            case 500:
                                drawLayer = 2;
                                break;
                            default:
                                drawLayer = 6;
                        }
                        break;
                }
                break;
            default:
                return -1;
        }
        return drawLayer;
    }

    /**
     * Makes the marker live and chooses its sequence: markerId 3 selects sequence 6, or 7 for
     * markerType 7. The marker sprite is loaded on first use.
     */
    public final void setMarker(int markerId, int markerType, int markerMode) {
        hasMarker = true;
        showMarker = true;
        this.markerId = markerId;
        this.markerType = markerType;
        this.markerMode = markerMode;
        if (markerSprite == null) {
            markerSprite = GameState.loadSprite(198);
        }
        if (markerType != 7) {
            markerSprite.setSequence(markerId << 1, -1);
        } else {
            markerSprite.setSequence((markerId << 1) + 1, -1);
        }
    }

    public final boolean hasNoMarker() {
        return !hasMarker;
    }

    /**
     * Does nothing without a marker. Other marker types run a scripted update step, paying
     * rewards; type 7 enters the event state. The marker then plays closing sequence markerId * 2
     * + 32 (or + 33). showMarker stays true and markerMode is 0, so drawOverlay keeps drawing it
     * until the sequence finishes and then clears showMarker.
     */
    public final void clearMarker() {
        if (hasMarker) {
            hasMarker = false;
            markerMode = 0;
            if (markerType != 7) {
                update(false);
                markerSprite.setSequence((markerId << 1) + 32, 3);
            } else {
                enterEventState();
                markerSprite.setSequence((markerId << 1) + 32 + 1, 3);
            }
        }
    }

    /**
     * Reward kind for the current state: construction 3, state 8 gives 4, state 9 gives 5, state
     * 13 gives 2, harvest states 1, the event state 6, and 0 for the rest.
     */
    public final int getMarkerKind() {
        int result = 0;
        switch (state3) {
            case 2:
                result = 3;
                break;
            case 8:
                result = 4;
                break;
            case 9:
                result = 5;
                break;
            case 13:
                result = 2;
                break;
            case 15:
                result = 1;
                break;
            case 16:
                result = 1;
                break;
            case 17:
                result = 6;
                break;
        }
        return result;
    }

    /**
     * Ignored while already in state 17. In edit mode it needs canPerformAction(1, 7), which may
     * use up an item, and pays kind-7 rewards before switching. Outside edit mode returnState is
     * set to the current state first, so even state 4 is kept; setState(17) alone would skip
     * recording state 4.
     */
    public final void enterEventState() {
        if (state3 == 17) return;
        if (GameState.inEditMode) {
            if (canPerformAction(1, 7)) {
                applyRewards(true, 7);
                setState(17);
            }
        } else {
            returnState = state3;
            setState(17);
        }
    }

    public final boolean isHarvesting() {
        return state3 == 15 || state3 == 16;
    }

    /**
     * Mode 1 shows the pending hint message once before the star sequence; modes other than 1 and
     * 2 change nothing.
     */
    public final void setStarAnimation(int mode) {
        switch (mode) {
            case 1:
                if (BitField.pendingHint) {
                    MessageBox.showLocalized(1, 13351, true, true);
                    BitField.pendingHint = false;
                }
                starSprite.setSequence(15, 5);
                break;
            case 2:
                starSprite.setSequence(16, 5);
                break;
        }
    }

    public final boolean hasMarkerId(int id) {
        return hasMarker && markerId == id;
    }

    /**
     * Values 1–3 go to the inherited setState2. onExit uses the same 3/2 pair when it flips
     * enabled.
     */
    public final void updateCacheMode() {
        if (buildingId == 300) {
            cacheFlag = 1;
        } else if (enabled) {
            cacheFlag = 3;
        } else {
            cacheFlag = 2;
        }
        setState2(cacheFlag);
    }

    /**
     * Draws the building art. Nothing is drawn for a negative imageIndex. In inherited state 1 a
     * hidden building is drawn as flat pieces from adjacencyMask, using the same piece rules as
     * drawLayers. Otherwise state3 picks the art: sprite layers for 1 and 4, the construction
     * frame for 2, the animated stored sprite when enabled for 3/13/14, the badge for 9/10, and
     * the still frame for the rest.
     */
    @Override
    final void onEnter() {
        if (imageIndex < 0) return;
        if (state == 1) {
            if (!visible) {
                int mask = adjacencyMask;
                int x = posX;
                int y = posY;
                SpriteFrame img = image;
                Widget.drawImageFlat(img, 0, x, y, 0);

                // Same edge, corner and extra-piece rules as the building-300 case in drawLayers,
                // drawn through Widget.drawImageFlat.
                if (!testBit(mask, 0)) {
                    Widget.drawImageFlat(img, 1, x, y, 0);
                } else if ((testBit(mask, 0) && testBit(mask, 1)) ||
                           (testBit(mask, 0) && testBit(mask, 4))) {
                    if (testBit(mask, 18)) {
                        if (testBit(mask, 1)) {
                            Widget.drawImageFlat(img, 9, x, y, 0);
                        } else {
                            Widget.drawImageFlat(img, 17, x, y, 0);
                        }
                    }
                } else {
                    Widget.drawImageFlat(img, 1, x, y, 0);
                }

                if (!testBit(mask, 1)) {
                    Widget.drawImageFlat(img, 2, x, y, 0);
                } else if ((testBit(mask, 0) && testBit(mask, 1)) ||
                           (testBit(mask, 1) && testBit(mask, 6))) {
                    if (testBit(mask, 18)) {
                        if (testBit(mask, 0)) {
                            Widget.drawImageFlat(img, 10, x, y, 0);
                        } else {
                            Widget.drawImageFlat(img, 18, x, y, 0);
                        }
                    }
                } else {
                    Widget.drawImageFlat(img, 2, x, y, 0);
                }

                if (!testBit(mask, 2)) {
                    Widget.drawImageFlat(img, 3, x, y, 0);
                } else if ((testBit(mask, 2) && testBit(mask, 3)) ||
                           (testBit(mask, 2) && testBit(mask, 5))) {
                    if (testBit(mask, 19)) {
                        if (testBit(mask, 3)) {
                            Widget.drawImageFlat(img, 11, x, y, 0);
                        } else {
                            Widget.drawImageFlat(img, 19, x, y, 0);
                        }
                    }
                } else {
                    Widget.drawImageFlat(img, 3, x, y, 0);
                }

                if (!testBit(mask, 3)) {
                    Widget.drawImageFlat(img, 4, x, y, 0);
                } else if ((testBit(mask, 2) && testBit(mask, 3)) ||
                           (testBit(mask, 3) && testBit(mask, 7))) {
                    if (testBit(mask, 19)) {
                        if (testBit(mask, 2)) {
                            Widget.drawImageFlat(img, 12, x, y, 0);
                        } else {
                            Widget.drawImageFlat(img, 20, x, y, 0);
                        }
                    }
                } else {
                    Widget.drawImageFlat(img, 4, x, y, 0);
                }

                if (!testBit(mask, 4)) {
                    Widget.drawImageFlat(img, 5, x, y, 0);
                } else if ((testBit(mask, 5) && testBit(mask, 4)) ||
                           (testBit(mask, 4) && testBit(mask, 0))) {
                    if (testBit(mask, 20)) {
                        if (testBit(mask, 5)) {
                            Widget.drawImageFlat(img, 13, x, y, 0);
                        } else {
                            Widget.drawImageFlat(img, 21, x, y, 0);
                        }
                    }
                } else {
                    Widget.drawImageFlat(img, 5, x, y, 0);
                }

                if (!testBit(mask, 5)) {
                    Widget.drawImageFlat(img, 6, x, y, 0);
                } else if ((testBit(mask, 5) && testBit(mask, 4)) ||
                           (testBit(mask, 5) && testBit(mask, 2))) {
                    if (testBit(mask, 20)) {
                        if (testBit(mask, 4)) {
                            Widget.drawImageFlat(img, 14, x, y, 0);
                        } else {
                            Widget.drawImageFlat(img, 22, x, y, 0);
                        }
                    }
                } else {
                    Widget.drawImageFlat(img, 6, x, y, 0);
                }

                if (!testBit(mask, 6)) {
                    Widget.drawImageFlat(img, 7, x, y, 0);
                } else if ((testBit(mask, 7) && testBit(mask, 6)) ||
                           (testBit(mask, 6) && testBit(mask, 1))) {
                    if (testBit(mask, 21)) {
                        if (testBit(mask, 7)) {
                            Widget.drawImageFlat(img, 15, x, y, 0);
                        } else {
                            Widget.drawImageFlat(img, 23, x, y, 0);
                        }
                    }
                } else {
                    Widget.drawImageFlat(img, 7, x, y, 0);
                }

                if (!testBit(mask, 7)) {
                    Widget.drawImageFlat(img, 8, x, y, 0);
                } else if ((testBit(mask, 7) && testBit(mask, 6)) ||
                           (testBit(mask, 7) && testBit(mask, 3))) {
                    if (testBit(mask, 21)) {
                        if (testBit(mask, 6)) {
                            Widget.drawImageFlat(img, 16, x, y, 0);
                        } else {
                            Widget.drawImageFlat(img, 24, x, y, 0);
                        }
                    }
                } else {
                    Widget.drawImageFlat(img, 8, x, y, 0);
                }

                if (testBit(mask, 16)) {
                    Widget.drawImageFlat(img, 30, x, y, 0);
                }
                if (testBit(mask, 17)) {
                    Widget.drawImageFlat(img, 29, x, y, 0);
                }
                if (testBit(mask, 23)) {
                    Widget.drawImageFlat(img, 25, x, y, 0);
                    Widget.drawImageFlat(img, 32, x, y, 0);
                }
                if (testBit(mask, 22)) {
                    Widget.drawImageFlat(img, 26, x, y, 0);
                    Widget.drawImageFlat(img, 31, x, y, 0);
                }
                if (testBit(mask, 24)) {
                    Widget.drawImageFlat(img, 28, x, y, 0);
                    Widget.drawImageFlat(img, 33, x, y, 0);
                }
                if (testBit(mask, 25)) {
                    Widget.drawImageFlat(img, 27, x, y, 0);
                    Widget.drawImageFlat(img, 34, x, y, 0);
                }
            }
        } else {
            switch (state3) {
                case 1:
                    drawLayers();
                    break;
                case 2: {
                    // Construction frame (size - 2) * 5 + progress; for example, size 3 with
                    // progress 2 uses frame 7.
                    SpriteFrame frames = BitField.tileImageC;
                    int base = (size - 2) * 5;
                    drawImage(frames, progress + base, posX, posY, 0);
                    break;
                }
                case 3:
                case 13:
                case 14:
                    // When enabled but with no stored sprite, nothing is drawn, because the break
                    // comes before the still-image fallback.
                    if (enabled) {
                        if (parent != null) {
                            Widget.prepareSprite(parent);
                            placeAt(parent, posX, posY);
                            parent.draw();
                        }
                        break;
                    }
                    drawImage(image, imageIndex, posX, posY, 0);
                    break;
                case 4:
                    drawLayers();
                    break;
                case 7:
                case 8:
                case 11:
                case 15:
                case 16:
                case 18:
                    drawImage(image, imageIndex, posX, posY, 0);
                    break;
                case 9:
                case 10:
                    drawBadge();
                    break;
                case 17:
                    // An event entered from state 9 keeps showing the badge.
                    if (returnState == 9) {
                        drawBadge();
                        break;
                    }
                    drawImage(image, imageIndex, posX, posY, 0);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Per-frame tick. It updates elapsed, hides the acceleration and timer label after more than 4
     * seconds, and advances the marker, main and star animations. It moves timed states on, pays
     * harvest rewards in state 14 and flips enabled on its check schedule. Order matters: elapsed
     * is updated before the state checks that compare it with duration.
     */
    @Override
    final void onExit() {
        // compute elapsed based on group
        switch (group) {
            case 0:
                // While a group-0 building is not ready, startTime is reassigned from GLLib.cs()
                // instead of elapsed being updated, so elapsed keeps its last value.
                if (!isReady) {
                    startTime = GLLib.cs();
                } else {
                    elapsed = (int)(GameState.gameTime - startTime);
                }
                break;
            case 1:
                if (isBuilt && isReady) {
                    elapsed = (int)(GameState.gameTime - startTime);
                } else {
                    startTime = GLLib.cs();
                }
                break;
            default:
                elapsed = (int)(GameState.gameTime - startTime);
                break;
        }

        // check auto-disable acceleration
        if (isAccelerated && (GameState.gameTime / 1000L - accelStartSec) > 4L) {
            isAccelerated = false;
        }
        // check auto-disable timer
        if (showTimer && (GameState.gameTime / 1000L - timerStartSec) > 4L) {
            showTimer = false;
        }

        // advance animations
        if (showMarker && markerMode == 0 && state3 != 4 && markerSprite != null) {
            markerSprite.advanceFrame(GLLib.nY);
        }
        if (isAnimating && mainSprite != null) {
            mainSprite.advanceFrame(GLLib.nY);
        }
        if (isSpecial && !starSprite.isFinished()) {
            starSprite.advanceFrame(GLLib.nY);
        }

        // state-specific updates
        switch (state3) {
            case 1:
                placeAt(mainSprite, posX, posY);
                mainSprite.advanceFrame(GLLib.nY);
                break;
            case 2:
                progressSprite.advanceFrame(GLLib.nY);
                break;
            case 3:
                switch (group) {
                    case 0: case 1: case 2: case 4: case 6:
                        // Production ends only for groups 0, 1, 2, 4 and 6 and never for traders;
                        // startMinute records the minute of gameTime when the building became
                        // ready.
                        if (elapsed > duration && !isTrader) {
                            startMinute = (int)(GameState.gameTime / 1000L / 60L);
                            setState(13);
                        }
                        break;
                    default:
                        break;
                }
                if (enabled) {
                    parent.advanceFrame(GLLib.nY);
                }
                break;
            case 4:
                placeAt(mainSprite, posX, posY);
                mainSprite.advanceFrame(GLLib.nY);
                break;
            case 7:
                // Only buildings above 500 leave state 7; the overrun is kept so the next state
                // can subtract it from its wait.
                if (buildingId > 500 && elapsed > duration) {
                    overtime = elapsed - duration;
                    render();
                    setState(8);
                    // updateVisibility is read only for event 19; the state change happens
                    // whatever it returns.
                    if (updateVisibility()) {
                        GameState.triggerEvent(19, 1);
                    }
                }
                break;
            case 8:
                // Waits for totalTime minus the state-7 overrun and holds while the tutorial or a
                // menu is open. For example, overtime 2000 and totalTime 30000 move to 9 once
                // elapsed passes 28000.
                if (elapsed + overtime > totalTime && !GameState.inTutorial && !GameState.isMenuOpen) {
                    setState(9);
                }
                break;
            case 10:
                // After 5 seconds the cleared building is reported and reconfigured as building
                // 500, then set to state 3 and redrawn.
                if (elapsed > 5000) {
                    GameState.onBuildingCleared(this);
                    configure(500, posX, posY);
                    setState(3);
                    render();
                }
                break;
            case 11:
                // After 1 second the building starts again as building 500; outside edit mode it
                // first grants a token, XP from attribute 31, and logs event 2028.
                if (elapsed > 1000) {
                    GameState.startBuilding(this);
                    if (!GameState.inEditMode) {
                        GameState.grantTokens(1, this);
                        GameState.grantXp(BitField.getAttribute(typeId, 31), this);
                        GameState.logEvent(2028, buildingId);
                    }
                    updateCacheMode();
                    render();
                    configure(500, posX, posY);
                    setState(3);
                    if (updateVisibility()) {
                        GameState.triggerEvent(20, 1);
                    }
                }
                break;
            case 13:
                if (enabled) {
                    parent.advanceFrame(GLLib.nY);
                }
                break;
            case 14:
                if (enabled) {
                    parent.advanceFrame(GLLib.nY);
                }
                // Runs after the 1000 ms set when state 14 was entered. It restarts the timer with
                // the full production duration and pays attribute levelBase + 15, unless in edit
                // mode. Towers get tower income and leave purchasing mode; other buildings get
                // coins plus computeBonus, also kept as lastReward. The next state depends on the
                // group. Groups 3 and 5 stay in 14 with the new timer.
                if (elapsed > duration) {
                    startTime = GameState.gameTime;
                    elapsed = 0;
                    duration = computeDuration();
                    if (!GameState.inEditMode) {
                        if (isTower) {
                            isPurchasing = false;
                            GameState.grantTowerIncome(
                                BitField.getAttribute(typeId, GameState.levelBase + 15), this);
                            GameState.grantTokens(1, this);
                            GameState.logEvent(2029, buildingId);
                        } else {
                            GameState.grantCoins(
                                BitField.getAttribute(typeId, GameState.levelBase + 15) + computeBonus(), this);
                            GameState.grantTokens(1, this);
                            GameState.lastReward = computeBonus();
                            GameState.logEvent(2027, buildingId);
                        }
                    }
                    GameState.startBuilding(this);
                    if (isSpecial) {
                        BitField.setTouchOffset(this);
                    }
                    switch (group) {
                        case 0:
                            setState(15);
                            break;
                        case 1:
                            setState(16);
                            break;
                        case 2: case 6:
                            setState(3);
                            break;
                    }
                    // For group 4, attribute 9 chooses the same targets state 6 uses: 4 gives 15,
                    // 5 gives 16 and 6 gives 3; any other value leaves state 14.
                    if (group == 4) {
                        switch (BitField.getAttribute(typeId, 9)) {
                            case 4:
                                setState(15);
                                break;
                            case 5:
                                setState(16);
                                break;
                            case 6:
                                setState(3);
                                break;
                        }
                    }
                }
                break;
            default:
                break;
        }

        // nextEnabled is always the opposite of enabled, so each time the check is due the
        // building toggles and schedules the next check 5000 ms plus GLLib.u(0, 2000) later. This
        // applies only to visible buildings outside states 1, 2 and 4.
        if (needsTimerUpdate() && GameState.gameTime > nextCheckTime) {
            boolean nextEnabled = enabled == false;
            if (enabled != nextEnabled) {
                enabled = nextEnabled;
                nextCheckTime = GameState.gameTime + 5000L + GLLib.u(0, 2000);
                if (nextEnabled) {
                    setState2(3);
                } else {
                    setState2(2);
                }
            }
        }
    }

    @Override
    final void updateIndex() {
        // Key is posY * 1024 + posX; states 1 and 4 add 1024 << 10, which equals the key for posY
        // + 1024. For example, posX 10 and posY 5 give 5130, or 1053706 in state 1.
        cellKey = (posY << 10) + posX;
        if (state3 == 1 || state3 == 4) {
            cellKey += 1048576;
        }
    }

    /**
     * During construction the bounds come from the tileImageC frame for the current progress.
     * image and imageIndex are swapped in only for the super call and put back afterwards, so
     * drawing still uses the building's own frame.
     */
    @Override
    final void computeBounds() {
        SpriteFrame img = image;
        int idx = imageIndex;
        if (state3 == 2) {
            image = BitField.tileImageC;
            imageIndex = (size - 2) * 5 + progress;
        }
        super.computeBounds();
        image = img;
        imageIndex = idx;
    }

    /**
     * Building 500 keeps the shared tileImageD frame set by configure. A visible building takes
     * its animated sprite from storage and uses that sprite's sequence as image. A hidden one
     * takes a cached still frame at cacheSlot, first checking free memory when no cached frame is
     * held for its slot. Every group except 5 also gets the build progress sprite.
     */
    final void loadSprites() {
        if (buildingId != 500) {
            spriteCacheMode = 1;
            if (visible) {
                parent = GameState.loadStoredSprite(storageIndex, spriteCacheMode);
                image = parent.getSequence();
            } else if (buildingId == 300 || group == 5 || group == 0) {
                // findCachedIndex returns -1 when it has no entry, and the storage slot itself is
                // then used as the cache index.
                int cachedIndex = GameState.findCachedIndex(storageIndex, imageIndex);
                if (cachedIndex == -1) {
                    cachedIndex = storageIndex;
                }
                int mode = spriteCacheMode;
                image = GameState.getCachedFrame(cachedIndex);
                imageIndex = cacheSlot;
            } else {
                if (GameState.hasCachedFrame(storageIndex)) {
                    int cachedIndex = GameState.findCachedIndex(storageIndex, imageIndex);
                    if (cachedIndex == -1) {
                        cachedIndex = storageIndex;
                    }
                    int mode = spriteCacheMode;
                    image = GameState.getCachedFrame(cachedIndex);
                    imageIndex = cacheSlot;
                } else {
                    long freeMemory = Runtime.getRuntime().freeMemory();
                    // Below 2,000,000 bytes the frame is requested with cache mode 0, and the
                    // free-memory figure in kilobytes is passed to GLLib.an.
                    if (freeMemory < 2000000L) {
                        spriteCacheMode = 0;
                        GLLib.an(new StringBuffer("NO cache freemem:").append(freeMemory / 1000L).append("kb")
                                .toString());
                        gcCounter++;
                        if (gcCounter == 3) {
                            GLLib.cx();
                            long freeMemoryAfterGc = Runtime.getRuntime().freeMemory();
                            GLLib.an(new StringBuffer("GC :").append(freeMemoryAfterGc / 1000L).append("kb")
                                    .toString());
                            gcCounter = 0;
                        }
                    }
                    int cachedIndex = GameState.findCachedIndex(storageIndex, imageIndex);
                    if (cachedIndex == -1) {
                        cachedIndex = storageIndex;
                    }
                    int mode = spriteCacheMode;
                    image = GameState.getCachedFrame(cachedIndex);
                    imageIndex = cacheSlot;
                }
            }
        }
        if (group != 5) {
            if (progressSprite == null) {
                progressSprite = GameState.loadSprite(194);
            }
        }
    }

    /**
     * Releases everything and redraws first, because the building is leaving the map.
     */
    final void onRemoved() {
        releaseResources(true);
    }

    /**
     * Releases each loaded sprite, then the stored sprite or, failing that, the frame. Building
     * 500's frame is never released because it is the shared tileImageD. All references are then
     * cleared, and the building is unregistered and removed from world.buildingSlots. With flag
     * set, the building is redrawn before anything is released.
     */
    final void releaseResources(boolean flag) {
        if (flag) {
            render();
        }
        if (progressSprite != null) {
            GameState.releaseSprite(progressSprite);
        }
        if (mainSprite != null) {
            GameState.releaseSprite(mainSprite);
        }
        if (markerSprite != null) {
            GameState.releaseSprite(markerSprite);
        }
        if (starSprite != null) {
            GameState.releaseSprite(starSprite);
        }
        if (levelSprite != null) {
            GameState.releaseSprite(levelSprite);
        }
        if (parent != null) {
            GameState.releaseSprite(parent);
        } else if (image != null && buildingId != 500) {
            GameState.releaseFrame(image);
        }
        progressSprite = null;
        mainSprite = null;
        markerSprite = null;
        starSprite = null;
        levelSprite = null;
        parent = null;
        image = null;
        world.unregisterBuilding(this);
        world.buildingSlots[slotIndex] = null;
    }

    public final void setReady(boolean flag) {
        isReady = flag;
    }

    /**
     * Tests a touch against the marker frame now on screen. The point is scaled to screen units,
     * and the frame bounds are shifted by the sequence's offset for the current frame. Edges count
     * as inside. It returns false when no marker is drawn or when the marker has no sequence.
     */
    public final boolean hitsDragSprite(int x, int y) {
        boolean hit = false;
        if (hasDragTarget) {
            int tx = GameState.scaleToScreen(x);
            int ty = GameState.scaleToScreen(y);
            int sequence = markerSprite.getSequenceIndex();
            if (sequence != -1) {
                int frame = markerSprite.getFrameIndex();
                int frameId = markerSprite.getFrameId();
                int[] bounds = new int[4];
                markerSprite.getSequence().getBounds(bounds, frameId,
                    markerSprite.offsetX, markerSprite.offsetY, 0);
                int ox = markerSprite.getSequence().getOffsetX(sequence, frame);
                int oy = markerSprite.getSequence().getOffsetY(sequence, frame);
                bounds[0] += ox;
                bounds[1] += oy;
                bounds[2] += ox;
                bounds[3] += oy;
                // In debug mode 1 the rectangle is passed to GLLib.d; drawOverlay calls the hit
                // tests with (0, 0) for this.
                if (BitField.debugMode == 1) {
                    GLLib.d((float) bounds[0], (float) bounds[1],
                        (float)(bounds[2] - bounds[0]), (float)(bounds[3] - bounds[1]));
                }
                hit = inRectCorners(tx, ty, bounds[0], bounds[1], bounds[2], bounds[3]);
            }
        }
        return hit;
    }

    /**
     * Only counts while the main sprite or a progress bar was drawn in the current frame and the
     * building is not disabled. When only the bar was drawn, frame id 0 with zero offsets is
     * tested.
     */
    public final boolean hitsMainSprite(int x, int y) {
        boolean hit = false;
        if (!disabled && (isAnimating || isCharging)) {
            int tx = GameState.scaleToScreen(x);
            int ty = GameState.scaleToScreen(y);
            int fid = 0, ox = 0, oy = 0;
            if (isAnimating) {
                fid = mainSprite.getFrameId();
                int seq = mainSprite.getSequenceIndex();
                int fi = mainSprite.getFrameIndex();
                ox = mainSprite.getSequence().getOffsetX(seq, fi);
                oy = mainSprite.getSequence().getOffsetY(seq, fi);
            }
            boolean anim = isCharging;
            int[] bounds = new int[4];
            mainSprite.getSequence().getBounds(bounds, fid, mainSprite.offsetX, mainSprite.offsetY, 0);
            bounds[0] += ox;
            bounds[1] += oy;
            bounds[2] += ox;
            bounds[3] += oy;
            if (BitField.debugMode == 1) {
                GLLib.d((float) bounds[0], (float) bounds[1],
                    (float)(bounds[2] - bounds[0]), (float)(bounds[3] - bounds[1]));
            }
            hit = inRectCorners(tx, ty, bounds[0], bounds[1], bounds[2], bounds[3]);
        }
        return hit;
    }

    /**
     * Tests each rectangle of the current frame, scaled to screen units and shifted by the
     * building's screen position minus the camera, and returns true on the first hit. During
     * construction the tileImageC frame for the current progress is used instead.
     */
    public final boolean hitsFrames(int x, int y) {
        boolean hit;
        if (disabled) {
            hit = false;
        } else {
            int tx = GameState.scaleToScreen(x);
            int ty = GameState.scaleToScreen(y);
            int offx = GameState.scaleToScreen(posX) - GameState.cameraX;
            int offy = GameState.scaleToScreen(posY) - GameState.cameraY;
            int[] rect = new int[4];
            if (state3 == 2) {
                int cnt = BitField.tileImageC.getCount((size - 2) * 5 + progress);
                for (int i = 0; i < cnt; i++) {
                    BitField.tileImageC.getRect((size - 2) * 5 + progress, i, rect, 0);
                    rect[0] = GameState.scaleToScreen(rect[0]);
                    rect[1] = GameState.scaleToScreen(rect[1]);
                    rect[2] = GameState.scaleToScreen(rect[2]);
                    rect[3] = GameState.scaleToScreen(rect[3]);
                    if (BitField.debugMode == 1) {
                        GLLib.d((float)(rect[0] + offx), (float)(rect[1] + offy),
                            (float) rect[2], (float) rect[3]);
                    }
                    if (inRect(tx, ty, rect[0] + offx, rect[1] + offy, rect[2], rect[3])) {
                        return true;
                    }
                }
            } else {
                if (image == null) {
                    image = null;
                }
                int cnt = image.getCount(imageIndex);
                for (int i = 0; i < cnt; i++) {
                    image.getRect(imageIndex, i, rect, 0);
                    rect[0] = GameState.scaleToScreen(rect[0]);
                    rect[1] = GameState.scaleToScreen(rect[1]);
                    rect[2] = GameState.scaleToScreen(rect[2]);
                    rect[3] = GameState.scaleToScreen(rect[3]);
                    if (BitField.debugMode == 1) {
                        GLLib.d((float)(rect[0] + offx), (float)(rect[1] + offy),
                            (float) rect[2], (float) rect[3]);
                    }
                    if (inRect(tx, ty, rect[0] + offx, rect[1] + offy, rect[2], rect[3])) {
                        return true;
                    }
                }
            }
            hit = false;
        }
        return hit;
    }

    /**
     * Converts both the building and the touch point, after adding the world-scaled camera, into
     * cells. The footprint spans cellX to cellX + size - 1 and cellY - (size - 1) to cellY. For
     * example, size 3 at cell (10, 20) covers x 10–12 and y 18–20.
     */
    public final boolean hitsTile(int x, int y) {
        boolean hit = false;
        if (!disabled) {
            int camX = GameState.scaleToWorld(GameState.cameraX);
            int camY = GameState.scaleToWorld(GameState.cameraY);
            int cellX = world.toCellX(posX, posY);
            int cellY = world.toCellY(posX, posY);
            int touchCellX = world.toCellX(x + camX, y + camY);
            int touchCellY = world.toCellY(camX + x, camY + y);
            int extent = size - 1;
            int top = cellY - extent;
            if (touchCellX >= cellX && touchCellX <= cellX + extent && touchCellY >= top
                    && touchCellY <= extent + top) {
                hit = true;
            }
        }
        return hit;
    }

    /**
     * True only for visible buildings outside states 1, 2 and 4; onExit checks it before flipping
     * enabled.
     */
    final boolean needsTimerUpdate() {
        return visible && state3 != 1 && state3 != 2 && state3 != 4;
    }

    /**
     * Moves the fill by a quarter of the attribute 13–14 range per step and credits the same delta
     * before clamping, so the credit can exceed the clamped change. For example, min 100, max 500
     * and steps 1 to 3 add 200.
     */
    public final void adjustFill(int from, int to) {
        int min = BitField.getAttribute(typeId, 13);
        int max = BitField.getAttribute(typeId, 14);
        int delta = (to - from) * (max - min) / 4;
        fillLevel += delta;
        GameState.addCredit(delta);
        if (fillLevel < min) {
            fillLevel = min;
        }
        if (fillLevel > max) {
            fillLevel = max;
        }
    }

    /**
     * With no live marker it acts on state3. It advances construction, asks to buy for buildings
     * 600–604, starts clearing (9) or rebuilding (8), collects (13), closes an event (17), or
     * starts a harvest (15, 16). A building that is not built shows a message instead, unless it
     * is under construction. A live marker opens its dialog instead. The other actions also need
     * the building to be built and ready, except during construction.
     */
    public final void onTouchAction() {
        if (state3 != 2 && !isBuilt) {
            MessageBox.showLocalized(1, 13370, true, true);
            GameState.triggerEvent(34, 1);
            return;
        }
        boolean allow = (state3 == 2 || (isBuilt && isReady));
        if (!allow) return;
        // Acceleration starts for any allowed touch, before the action, so its timer display is
        // shown even if the action itself fails.
        startAcceleration();
        if (hasMarker && markerMode == 0) {
            MessageBox.markerTarget = markerId;
            if (BitField.pendingHelp) {
                MessageBox.showLocalized(1, 10256, true, true);
                BitField.pendingHelp = false;
            } else {
                MessageBox.showLocalized(2, 13352, true, true);
            }
            MessageBox.focusIndex = 1;
        } else {
            hasMarker = false;
            // Harvest states keep the current selection; every other state clears it.
            if (!isHarvesting()) {
                GameState.isSelecting = false;
                GameState.isSelectingAlt = false;
                GameState.selectedId = -1;
            }
            switch (state3) {
                case 3:
                    if (buildingId == 500) {
                        MessageBox.beginTransition(5, -1);
                        world.selectedBuilding = this;
                    }
                    // The pendingKind order does not follow the ids: 600 is 0, 602 is 1, 601 is 2,
                    // 603 is 3 and 604 is 4. A tower that is purchasing ignores the touch.
                    if (buildingId == 600 && !isPurchasing) {
                        GameState.pendingKind = 0;
                        GameState.pendingBuilding = this;
                        MessageBox.focusIndex = 2;
                        MessageBox.showLocalized(2, 13350, true, true);
                    } else if (buildingId == 602 && !isPurchasing) {
                        GameState.pendingKind = 1;
                        GameState.pendingBuilding = this;
                        MessageBox.focusIndex = 2;
                        MessageBox.showLocalized(2, 13350, true, true);
                    } else if (buildingId == 601 && !isPurchasing) {
                        GameState.pendingKind = 2;
                        GameState.pendingBuilding = this;
                        MessageBox.focusIndex = 2;
                        MessageBox.showLocalized(2, 13350, true, true);
                    } else if (buildingId == 603 && !isPurchasing) {
                        GameState.pendingKind = 3;
                        GameState.pendingBuilding = this;
                        MessageBox.focusIndex = 2;
                        MessageBox.showLocalized(2, 13350, true, true);
                    } else if (buildingId == 604 && !isPurchasing) {
                        GameState.pendingKind = 4;
                        GameState.pendingBuilding = this;
                        MessageBox.focusIndex = 2;
                        MessageBox.showLocalized(2, 13350, true, true);
                    }
                    break;
                case 2:
                    if (GameState.isUnlocked(buildingId)) {
                        advanceBuild();
                    }
                    break;
                case 9:
                    if (canPerformAction(1, 5)) {
                        setState(10);
                    }
                    break;
                case 8:
                    if (canPerformAction(1, 4)) {
                        setState(11);
                    }
                    break;
                case 13:
                    if (canPerformAction(1, 2)) {
                        setState(14);
                    }
                    break;
                case 17:
                    if (canPerformAction(2, 6)) {
                        // The state is restored before the kind-6 rewards are paid.
                        setState(returnState);
                        applyRewards(false, 6);
                    }
                    break;
                case 15:
                    // The coin cost is attribute 22; harvesting is refused in edit mode and at
                    // tutorial step 0. A successful harvest restarts the production timer and
                    // enters state 3.
                    if (!GameState.inEditMode &&
                        !(GameState.inTutorial && GameState.getTutorialStep() == 0) &&
                        GameState.canSpendCoins(BitField.getAttribute(typeId, 22))) {
                        startTime = GameState.gameTime;
                        elapsed = 0;
                        duration = computeDuration();
                        GameState.logEvent(2026, buildingId);
                        ActionHelper.onInvest(this);
                        setState(3);
                        if (GameState.isSelecting) {
                            GameState.isSelecting = false;
                            GameState.isSelectingAlt = false;
                            GameState.selectedId = -1;
                        }
                    }
                    break;
                case 16:
                    // The token cost is attribute 23; unlike the coin harvest it has no tutorial
                    // check.
                    if (!GameState.inEditMode &&
                        GameState.canSpendTokens(BitField.getAttribute(typeId, 23))) {
                        startTime = GameState.gameTime;
                        elapsed = 0;
                        duration = computeDuration();
                        GameState.logEvent(2025, buildingId);
                        ActionHelper.onInvest(this);
                        setState(3);
                        if (GameState.isSelecting) {
                            GameState.isSelecting = false;
                            GameState.isSelectingAlt = false;
                            GameState.selectedId = -1;
                        }
                    }
                    break;
            }
        }
    }

    public final void disableBuilding() {
        isBuilt = false;
    }

    /**
     * In edit mode success needs at least one of the marker-target item; one is used up for
     * actionType and the matching helper hooks run. Otherwise
     * GameState.checkCondition(checkResult) decides, and a successful clear (action 5) also runs
     * onCleanCrop. Callers change state only when this returns true.
     */
    public final boolean canPerformAction(int checkResult, int actionType) {
        boolean canAct;
        if (GameState.inEditMode) {
            canAct = (GameState.getItemCount(MessageBox.markerTarget) > 0);
            if (canAct) {
                GameState.consumeItem(MessageBox.markerTarget, actionType);
                switch (actionType) {
                    case 0: ActionHelper.onHelpFriend(this); break;
                    case 1: ActionHelper.onHelpFriend(this); break;
                    case 2: ActionHelper.onHelpFriend(this); break;
                    case 3: ActionHelper.onHelpFriend(this); break;
                    case 4: ActionHelper.onHelpFriend(this); break;
                    case 5:
                        ActionHelper.onCleanCrop(this);
                        ActionHelper.onHelpFriend(this);
                        break;
                    case 6:
                        ActionHelper.onCleanDump(this);
                        ActionHelper.onHelpFriend(this);
                        break;
                    case 7:
                        ActionHelper.onDump(this);
                        break;
                }
            }
        } else {
            canAct = GameState.checkCondition(checkResult);
            if (actionType == 5) {
                if (canAct) {
                    ActionHelper.onCleanCrop(this);
                }
            }
        }
        return canAct;
    }

    /**
     * Grants each positive entry of the reward array: coins, tokens, then XP. The fourth entry is
     * paid only when bonus is set and the array has more than three entries.
     */
    private void applyRewards(boolean bonus, int kind) {
        int[] rewards = GameState.computeRewards(bonus, kind);
        if (rewards[0] > 0) {
            GameState.grantCoins(rewards[0], this);
        }
        if (rewards[1] > 0) {
            GameState.grantTokens(rewards[1], this);
        }
        if (rewards[2] > 0) {
            GameState.grantXp(rewards[2], this);
        }
        if (bonus && rewards.length > 3 && rewards[3] > 0) {
            GameState.grantBonus(rewards[3], this);
        }
    }

    /**
     * Draws the overlays for the current state after the building art: construction counter,
     * progress bars, status markers, the live marker, stars, the timer label, bonus text and debug
     * hit rectangles. It first clears isAnimating and isCharging so the flags describe only this
     * frame. Nothing is drawn without an image or stored sprite, for a negative imageIndex, or in
     * inherited state 1.
     */
    final void drawOverlay() {
        if (image != null || parent != null) {
            isAnimating = false;
            isCharging = false;
            if (imageIndex >= 0 && state != 1) {
                switch (state3) {
                    case 2: {
                        int y = posY;
                        int x = posX + size * 44 / 2;
                        // The progress sprite rises 12 units per step; for example, progress 3
                        // places it at y - 58. Once its sequence finishes, the timer label is
                        // hidden.
                        placeAt(progressSprite, x, y - 22 - progress * 12);
                        if (!progressSprite.isFinished()) {
                            progressSprite.draw();
                        } else {
                            showTimer = false;
                        }
                        int textX = GameState.scaleToScreen(posX + size * 44 / 2) - GameState.cameraX;
                        int textY = GameState.scaleToScreen(posY - 22 + 80) - GameState.cameraY;
                        GameState.fonts[2].setAlign(3);
                        // Language 17 shows the step count as capacity*progress; the others show
                        // progress/capacity, such as 2/5.
                        if (GameState.languageId == 17) {
                            GameState.fonts[2].drawString(GLLib.nL,
                                new StringBuffer().append(capacity).append("*").append(progress).toString(),
                                textX, textY, 33);
                            break;
                        }
                        GameState.fonts[2].drawString(GLLib.nL,
                            new StringBuffer().append(progress).append("/").append(capacity).toString(),
                            textX, textY, 33);
                        break;
                    }
                    case 3:
                        // A tower that is not purchasing draws its marker 32 screen units lower,
                        // scaled to world units, and its bar only while accelerated or paused.
                        if (!isPurchasing && group == 6) {
                            drawMarker(posX, posY + GameState.scaleToWorld(32), size);
                            if (!isAccelerated && !MessageBox.isPaused) {
                                break;
                            }
                            drawProgressBar(posX, posY, size, elapsed, duration);
                            break;
                        }
                        if (isBuilt && isReady) {
                            // Group 3 and building 500 never get a bar; a building that is not
                            // built or not ready shows its status icon through drawMarker instead.
                            if (group != 3 && buildingId != 500 && (isAccelerated || MessageBox.isPaused)) {
                                drawProgressBar(posX, posY, size, elapsed, duration);
                            }
                            break;
                        }
                        drawMarker(posX, posY, size);
                        break;
                    case 7:
                        if (!isAccelerated && !MessageBox.isPaused) {
                            break;
                        }
                        drawProgressBar(posX, posY, size, elapsed, duration);
                        break;
                    case 8:
                    case 9:
                    case 13:
                    case 15:
                    case 16:
                    case 17:
                        drawMarker(posX, posY, size);
                        break;
                    case 10:
                        // Bar totals match the thresholds onExit uses: 5000 ms for clearing, and
                        // 1000 ms for states 11 and 14.
                        drawProgressBar(posX, posY, size, elapsed, 5000);
                        break;
                    case 11:
                    case 14:
                        drawProgressBar(posX, posY, size, elapsed, 1000);
                        break;
                    default:
                        break;
                }
                if (showMarker && markerMode == 0 && state3 != 4 && isReady && isBuilt) {
                    hasDragTarget = true;
                    int x = posX;
                    int y = posY;
                    int sz = size;
                    if (markerSprite == null) {
                        markerSprite = GameState.loadSprite(198);
                    }
                    int markerX = sz * 44 / 2 + x;
                    int baseY = sz * 22 / 2 + y - getFrameHeight() - 40;
                    // Building 124 is lifted another 30 units; the same exception appears in the
                    // label and bar positions.
                    int markerY = buildingId == 124 ? baseY + (getYOffset() - 30) : baseY + getYOffset();
                    placeAt(markerSprite, markerX, markerY);
                    markerSprite.draw();
                    // Once the marker sequence ends, the marker is dropped, which completes a
                    // clearMarker closing animation.
                    if (markerSprite.isFinished()) {
                        hasMarker = false;
                        showMarker = false;
                    }
                } else {
                    hasDragTarget = false;
                }
                // && binds tighter than ||, so stars show either for a special building outside
                // edit mode while paused and not in states 1, 2 or 4, or whenever the star
                // animation is still running.
                if (!GameState.inEditMode && MessageBox.isPaused && isSpecial && state3 != 1 && state3 != 4
                        && state3 != 2 || !starSprite.isFinished()) {
                    drawStars();
                }
                if (showTimer) {
                    int x = posX;
                    int y = posY;
                    int camX = GameState.cameraX;
                    int camY = GameState.cameraY;
                    String label = null;
                    switch (state3) {
                        case 2:
                            label = GameState.getText(13364);
                            break;
                        case 3:
                            // only while the progress bar is shown
                            if (isCharging && group != 2 && group != 6) {
                                // Group 0 buildings and those whose attribute 9 is 4 use text
                                // 13366; the rest use 13365.
                                if (group != 0 && BitField.getAttribute(typeId, 9) != 4) {
                                    label = GameState.getText(13365);
                                    break;
                                }
                                label = GameState.getText(13366);
                            }
                            break;
                        case 10:
                            label = GameState.getText(13367);
                            break;
                        case 11:
                            label = GameState.getText(13363);
                            break;
                        case 14:
                            label = GameState.getText(13363);
                            break;
                        default:
                            break;
                    }
                    if (label != null) {
                        int w = size * 44 / 2;
                        int h = size * 22 / 2 - getFrameHeight() - 3;
                        int labelY = buildingId == 124 ? y + (getYOffset() - 60) : y + (getYOffset() - 30);
                        int sx = GameState.scaleToScreen(x);
                        int sy = GameState.scaleToScreen(labelY);
                        int sw = GameState.scaleToScreen(w);
                        int sh = GameState.scaleToScreen(h);
                        int textX = sw - camX + sx;
                        int baseTextY = sy - 15 + (sh - camY);
                        // Language 15 raises the label by 5 screen units.
                        int textY = GameState.languageId == 15 ? baseTextY - 5 : baseTextY;
                        GLLib.aO(65280);
                        GameState.fonts[2].setAlign(3);
                        GameState.fonts[2].drawString(GLLib.nL, label, textX, textY, 33);
                    }
                }
                if (showBonus) {
                    int x = posX;
                    int y = posY;
                    int camX = GameState.cameraX;
                    int camY = GameState.cameraY;
                    int w = size * 44 / 2;
                    int h = size * 22 / 2 - getFrameHeight() + 40;
                    int sx = GameState.scaleToScreen(x);
                    int sy = GameState.scaleToScreen(y);
                    int sw = GameState.scaleToScreen(w);
                    int sh = GameState.scaleToScreen(h);
                    int textX = sx + (sw - camX);
                    int textY = sy + (sh - camY);
                    StringBuffer buffer = new StringBuffer();
                    // With bonusPercent 10 and extraBonus 5, language 11 shows "+ % 15", language
                    // 17 shows "%15 +", and all others show "+ 15%".
                    if (GameState.languageId == 11) {
                        buffer.append(new StringBuffer("+ % ").append(bonusPercent + extraBonus).toString());
                    } else if (GameState.languageId == 17) {
                        buffer.append(new StringBuffer("%").append(bonusPercent + extraBonus).append(" +").toString());
                    } else {
                        buffer.append(new StringBuffer("+ ").append(bonusPercent + extraBonus).append("%").toString());
                    }
                    GameState.fonts[2].setAlign(3);
                    GameState.fonts[2].drawString(GLLib.nL, buffer.toString(), textX, textY, 33);
                }
                if (BitField.debugMode == 1) {
                    GLLib.aO(16711680);
                    hitsDragSprite(0, 0);
                    hitsMainSprite(0, 0);
                    hitsFrames(0, 0);
                }
            }
        }
    }

    /**
     * Starts only when neither a bar is showing nor acceleration is active, or when paused with a
     * bar showing and no acceleration yet. It then calls GameState.freezeTime, records the start
     * second for the 4-second timeout in onExit and shows the timer label.
     */
    public final void startAcceleration() {
        if (isCharging || isAccelerated) {
            if (!MessageBox.isPaused || !isCharging || isAccelerated) {
                return;
            }
        }
        GameState.freezeTime();
        isAccelerated = true;
        accelStartSec = (int)(GameState.gameTime / 1000L);
        startTimerDisplay();
    }

    /**
     * Places the fill a quarter of the attribute 13–14 range per rank; for example, min 100, max
     * 500 and rank 2 give 300.
     */
    public final void recalcFill() {
        int min = BitField.getAttribute(typeId, 13);
        int max = BitField.getAttribute(typeId, 14);
        if (min == 0 || max == 0) {
            fillLevel = 0;
        }
        fillLevel = min + (max - min) * rank / 4;
    }

    /**
     * Does nothing while GameState.isHidden is set. Construction draws its tile frame directly;
     * other states call the inherited render only when updateVisibility() returns true.
     */
    @Override
    public final void render() {
        if (GameState.isHidden) return;
        switch (state3) {
            case 2:
                int frame = (size - 2) * 5 + progress;
                // Capped at 14: size 4 with progress 6 would give 16 and is drawn as 14.
                if (frame > 14) {
                    frame = 14;
                }
                GameState.drawTileFrame(BitField.tileImageC, frame, posX, posY);
                break;
            default:
                if (updateVisibility()) {
                    super.render();
                }
                break;
        }
    }

    /**
     * Both parts take the base payout attribute levelBase + 15 and are truncated separately:
     * bonusPercent percent plus the rank row's column 3 percent. For example, base 200 with 15 and
     * 10 gives 30 + 20 = 50.
     */
    private int computeBonus() {
        return (BitField.getAttribute(typeId, GameState.levelBase + 15) * bonusPercent) / 100
            + (BitField.getAttribute(typeId, GameState.levelBase + 15) * BitField.buildingData.table[rank][3]) / 100;
    }

    /**
     * For example, testBit(5, 2) is true and testBit(5, 1) is false.
     */
    static boolean testBit(int value, int pos) {
        return ((value >> pos) & 1) == 1;
    }

    /**
     * Both edges count as inside, so a width w covers w + 1 positions.
     */
    private static boolean inRect(int tx, int ty, int x, int y, int w, int h) {
        return (tx >= x && tx <= x + w && ty >= y && ty <= y + h);
    }

    private static boolean inRectCorners(int tx, int ty, int l, int t, int r, int b) {
        return tx >= l && tx <= r && ty >= t && ty <= b;
    }

    /**
     * Marks a bar as drawn before any early return. It draws a background frame and up to 49
     * one-unit segments: frame 32 first, 34 last and 33 between. elapsed is padded by 200, so
     * elapsed 500 of 1000 gives 700 * 49 / 1000 = 34 segments. Accelerated bars are drawn in
     * screen coordinates with a remaining-time text; others go through Sprite.drawLayer in world
     * coordinates.
     */
    private void drawProgressBar(int x, int y, int size, int elapsed, int total) {
        isCharging = true;
        int cx = GameState.cameraX;
        int cy = GameState.cameraY;
        int drawW = size * 44 / 2;
        int drawH = size * 22 / 2 - getFrameHeight();
        int px = x - 3;
        int py = buildingId == 124 ? getYOffset() - 60 + y : getYOffset() - 30 + y;
        int progress = elapsed + 200;
        // A zero total would divide by zero below, and a building that is not built shows no bar.
        if (total == 0 || !isBuilt) return;
        int baseCx = px + drawW;
        int baseCy = py + drawH;
        int steps = (progress * 49) / total;
        if (steps > 49) steps = 49;
        SpriteFrame seq = BitField.spriteSheetA.getSequence();
        if (!isAccelerated) {
            Sprite.drawLayer(0, seq, 31, baseCx, baseCy, 0);
        } else {
            seq.drawFrame(GLLib.nL, 31,
                GameState.scaleToScreen(baseCx) - cx, GameState.scaleToScreen(baseCy) - cy, 0);
        }
        for (int i = 0; i < steps; i++) {
            if (i == 0) {
                if (!isAccelerated) {
                    Sprite.drawLayer(0, seq, 32, baseCx, baseCy, 0);
                } else {
                    seq.drawFrame(GLLib.nL, 32,
                        GameState.scaleToScreen(baseCx) - cx, GameState.scaleToScreen(baseCy) - cy, 0);
                }
            } else if (i == steps - 1) {
                if (!isAccelerated) {
                    Sprite.drawLayer(0, seq, 34, baseCx + i, baseCy, 0);
                } else {
                    seq.drawFrame(GLLib.nL, 34,
                        GameState.scaleToScreen(baseCx) + i - cx, GameState.scaleToScreen(baseCy) - cy, 0);
                }
            } else {
                if (!isAccelerated) {
                    Sprite.drawLayer(0, seq, 33, baseCx + i, baseCy, 0);
                } else {
                    seq.drawFrame(GLLib.nL, 33,
                        GameState.scaleToScreen(baseCx) + i - cx, GameState.scaleToScreen(baseCy) - cy, 0);
                }
            }
        }
        // Removes the 200 padding, so the remaining time is measured from the real elapsed value.
        progress -= 200;
        if (isAccelerated) {
            // The remaining time is total + 300 - elapsed, shown as hh:mm:ss. For example, total
            // 60000 and elapsed 15000 give 45300 ms and "00:00:45".
            total = total + 300;
            int gx = posX;
            int gy = posY;
            int camX = GameState.cameraX;
            int camY = GameState.cameraY;
            drawW = this.size * 44 / 2;
            drawH = this.size * 22 / 2 - getFrameHeight();
            int textY = buildingId == 124 ? gy + (getYOffset() + 3 - 60) : gy + (getYOffset() + 3 - 30);
            int px2 = GameState.scaleToScreen(gx);
            int py2 = GameState.scaleToScreen(textY);
            int pw = GameState.scaleToScreen(drawW);
            int ph = GameState.scaleToScreen(drawH);
            int remMs = total - progress;
            int totalSec = remMs / 1000;
            int hours = totalSec / 3600;
            int minutes = (totalSec / 60) % 60;
            int seconds = totalSec % 60;
            GLLib.aO(65280);
            int digs[] = {hours / 10, hours % 10, minutes / 10, minutes % 10, seconds / 10, seconds % 10};
            StringBuffer sb = new StringBuffer();
            sb.append(digs[0]).append(digs[1]).append(":");
            sb.append(digs[2]).append(digs[3]).append(":");
            sb.append(digs[4]).append(digs[5]);
            String timeStr = sb.toString();
            GameState.fonts[2].setAlign(3);
            GameState.fonts[2].drawString(GLLib.nL, timeStr,
                px2 + (pw - camX + 1), ph - camY - 1 + py2, 3);
        }
    }

    /**
     * Draws the status icon above the building unless the world is locked to another building id.
     * A building that is not built shows levelSprite sequence 12 and one that is not ready shows
     * sequence 14. A ready one shows the main sprite and marks it as drawn for hitsMainSprite and
     * the animation tick.
     */
    private void drawMarker(int x, int y, int size) {
        if (world.locked && world.lockedType != buildingId) return;
        int cx = x + size * 44 / 2;
        int cy = y + size * 22 / 2;
        cy -= getFrameHeight() - getYOffset();
        if (!isBuilt) {
            // The sequence is set only when it differs from the current one; the sprite is then
            // advanced here every frame it is drawn.
            if (levelSprite.getSequenceIndex() != 12) {
                levelSprite.setSequence(12, -1);
            }
            levelSprite.advanceFrame(GLLib.nY);
            placeAt(levelSprite, cx, cy);
            levelSprite.draw();
            return;
        }
        if (!isReady) {
            if (levelSprite.getSequenceIndex() != 14) {
                levelSprite.setSequence(14, -1);
            }
            levelSprite.advanceFrame(GLLib.nY);
            placeAt(levelSprite, cx, cy);
            levelSprite.draw();
        } else {
            placeAt(mainSprite, cx, cy);
            if (mainSprite.getTransitionXFlag() != -1) {
                mainSprite.setTransitionXFlag(-1);
            }
            isAnimating = true;
            mainSprite.draw();
        }
    }

    /**
     * Enters a state, ignoring a repeat of 17 so returnState is not overwritten with 17. prevState
     * and state3 are updated first and the label is hidden, then the per-state setup runs. Nested
     * calls run the setup again, so after setState(6) for group 2, prevState is 6 and state3 is 3.
     */
    public final void setState(int newState) {
        if (state3 == 17 && newState == 17) return;
        prevState = state3;
        state3 = newState;
        showTimer = false;
        switch (newState) {
            case 1:
                progress = 0;
                // The build sequence depends on size: size 2 uses sequence 7.
                mainSprite.setSequence(size + 6 - 1, -1);
                setState2(4);
                break;
            case 4:
                mainSprite.setSequence(size + 6 - 1, -1);
                setState2(4);
                break;
            // Restarts the production timer, then passes straight on by group. Group 4 picks its
            // state from attribute 9, and any other value leaves it in 6. The cache mode and tile
            // are then refreshed for the state actually reached.
            case 6:
                startTime = GameState.gameTime;
                elapsed = 0;
                duration = computeDuration();
                switch (group) {
                    case 0:
                        setState(15);
                        break;
                    case 1:
                        setState(16);
                        break;
                    case 2: case 6:
                        setState(3);
                        world.refreshTile(posX, posY, getDrawLayer(), slotIndex, size);
                        break;
                    case 3: case 5:
                        setState(3);
                        world.refreshTile(posX, posY, getDrawLayer(), slotIndex, size);
                        break;
                    case 4:
                        switch (BitField.getAttribute(typeId, 9)) {
                            case 4:
                                setState(15);
                                break;
                            case 5:
                                setState(16);
                                break;
                            case 6:
                                setState(3);
                                break;
                        }
                        break;
                }
                updateCacheMode();
                world.refreshTile(posX, posY, getDrawLayer(), slotIndex, size);
                break;
            case 2:
                startTimerDisplay();
                // Layer 4 matches what getDrawLayer returns for construction.
                world.refreshTile(posX, posY, 4, slotIndex, size);
                setState2(2);
                break;
            // Starts a full-duration timer, then continues as state 7.
            case 19:
                startTime = GameState.gameTime;
                duration = computeDuration();
                elapsed = 0;
                setState(7);
                break;
            case 7:
                world.refreshTile(posX, posY, 6, slotIndex, size);
                break;
            case 8:
                world.refreshTile(posX, posY, 6, slotIndex, size);
                mainSprite.setSequence(3, -1);
                startTime = GameState.gameTime;
                // Makes imageIndex odd: 4 becomes 5 and 5 stays 5.
                if (imageIndex % 2 == 0) {
                    imageIndex++;
                }
                elapsed = 0;
                updateCacheMode();
                render();
                break;
            case 9:
                mainSprite.setSequence(4, -1);
                updateCacheMode();
                render();
                break;
            case 13:
                switch (group) {
                    case 0: case 1: case 2: case 4:
                        mainSprite.setSequence(1, -1);
                        break;
                    case 6:
                        mainSprite.setSequence(10, -1);
                        break;
                }
                if (visible && parent != null) {
                    parent.setSequence(0, -1);
                }
                break;
            case 3:
                switch (group) {
                    // The tower sets its own sequence, then shares the timer label with the
                    // production groups through the fall-through.
                    case 6:
                        mainSprite.setSequence(11, -1);
                        // fall through
                    case 0: case 1: case 2: case 4:
                        startTimerDisplay();
                        break;
                    default:
                        break;
                }
                if (visible && parent != null) {
                    parent.setSequence(0, -1);
                }
                updateCacheMode();
                world.refreshTile(posX, posY, getDrawLayer(), slotIndex, size);
                break;
            case 14:
                startTime = GameState.gameTime;
                elapsed = 0;
                // A fixed 1 second, matching the 1000 ms bar drawOverlay shows for this state.
                duration = 1000;
                startTimerDisplay();
                if (visible && parent != null) {
                    parent.setSequence(0, -1);
                }
                break;
            case 10:
                startTime = GameState.gameTime;
                elapsed = 0;
                startTimerDisplay();
                break;
            case 11:
                startTime = GameState.gameTime;
                elapsed = 0;
                startTimerDisplay();
                updateCacheMode();
                break;
            case 17:
                // Coming from state 4, the earlier returnState is kept; enterEventState sets it
                // explicitly outside edit mode.
                if (prevState != 4) {
                    returnState = prevState;
                }
                mainSprite.setSequence(13, -1);
                render();
                updateCacheMode();
                break;
            case 15:
                mainSprite.setSequence(0, -1);
                break;
            case 16:
                mainSprite.setSequence(2, -1);
                break;
            case 100:
                setState2(0);
                break;
        }
    }
}
