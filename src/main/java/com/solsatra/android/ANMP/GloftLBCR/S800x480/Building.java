/*
 * Models one building on the city grid as a widget driven by a numbered state machine. setState
 * enters a state and sets its sprites, timer and map footprint. onExit measures elapsed time from
 * startTime and moves timed states on, while onTouch, tick and closePopup change state in answer
 * to the player. onEnter paints the body for the current state; paint then layers bars, status and
 * popup sprites, stars and text on top and records what it drew for the hit tests. Size, level cap
 * and timer lengths come from CityBuildMap's table row typeIndex, while currency, clock, camera
 * and sound live in GameState, and paint draws nothing until loadSprites or onLoad has given the
 * building an image or parent sprite.
 */
package com.solsatra.android.ANMP.GloftLBCR.S800x480;

public final class Building extends Widget {

    /**
     * Shared by every building: counts low-memory loads in loadSprites and is reset to 0 each time
     * it reaches 3 and a collection is forced.
     */
    private static int gcCounter = 0;
    /**
     * Z-order last chosen by updateStatusIcon: 1 for id 300, 3 when focused, 2 otherwise.
     */
    private int iconType;
    /**
     * Set to 1 at the start of each loadSprites call and lowered to 0 when free memory is below
     * 2,000,000 bytes; only the clipped branch passes it on, to createSprite.
     */
    private int cacheMode;
    /**
     * Cache behind getResourceType; in state 1 that method returns it unchanged, so a building
     * entering state 1 keeps reporting the type of the state it left.
     */
    private int resourceType;
    private CityBuildMap cityMap;
    /**
     * Sprite 194, made by loadSprites or ensureMainSprite for every category except 5, and played
     * above the site while in state 2.
     */
    private Sprite mainSprite;
    /**
     * Sprite 197 made in the constructor; setState picks its sequence per state and drawPopup
     * paints it as the status icon.
     */
    private Sprite statusSprite;
    /**
     * Sprite 198, made on first use by showPopup or paint; its sequence is derived from popupId.
     */
    private Sprite popupSprite;
    /**
     * Sprite 197 made in the constructor; drawLevelStars takes the star frame from its frame
     * source and onButtonClick plays sequences on it.
     */
    private Sprite levelSprite;
    /**
     * Kept only for categories 0 and 1; drawPopup shows sequence 12 on it when interaction is off
     * and 14 when the building is inactive.
     */
    private Sprite auxSprite;
    /**
     * Row in CityBuildMap's data table, category * 50 + subType; for id 203 that is 2 * 50 + 3 =
     * 103.
     */
    int typeIndex;
    /**
     * Slot of this building in cityMap.buildings, passed to every placeFootprint call and nulled
     * by dispose.
     */
    int slotIndex;
    /**
     * Result of GameState.getGraphicIndex; used both as the sprite id loadSprites loads and as the
     * index into cityMap.typeCounts.
     */
    int gridIndex;
    /**
     * Always category * 100 + subType, so id 124 is category 1, subtype 24.
     */
    int buildingId;
    int subType;
    /**
     * The constructor stores its category argument minus 2 (argument 4 gives 2); initFromId then
     * recomputes the same value as buildingId / 100.
     */
    int category;
    /**
     * True only for categories 0 and 1; such buildings get the level stars, the aux sprite and
     * CityBuildMap.updateBuildingLevel after each collection.
     */
    private boolean isResidential;
    /**
     * Decoded from data column 25; construction completes when upgradeStep reaches it.
     */
    int maxLevel;
    /**
     * Decoded from data column 24; the drawing code uses size * 96 / 2 as the footprint's
     * horizontal midpoint, 96 for size 2.
     */
    int buildingSize;
    /**
     * Bit set read only when drawing id 300: bits 0 to 7 pick pieces, bits 16 to 25 add joins and
     * extras.
     */
    int layoutFlags;
    /**
     * Index into CityBuildMap.levelTable for the bonus, and the star count minus one.
     */
    int level;
    /**
     * Kept between data columns 13 and 14 by onDrag; refreshLevel recomputes it from level.
     */
    int storedValue;
    /**
     * Construction steps done so far; reset on entering state 1 and returned by getLevel.
     */
    int upgradeStep;
    int currentState;
    /**
     * Set by setState to the state being left; drawBuilding reads it to choose the special icon.
     */
    int previousState;
    /**
     * State restored when state 17 ends, either through tick or through a touch that pays for it.
     */
    int savedState;
    /**
     * Data column 21 in milliseconds divided by the speed factor; in state 8 the building moves to
     * state 9 once elapsed plus overtime passes it.
     */
    private int duration;
    /**
     * Milliseconds since startTime, recomputed by onExit and compared with totalDuration, duration
     * or a fixed 1000 or 5000 ms limit depending on state.
     */
    int elapsed;
    /**
     * Game minute (gameTime / 60000) at which state 3 ran out and state 13 began.
     */
    int startMinute;
    /**
     * When false, taps outside state 2 are ignored and drawPopup shows the inactive sequence.
     */
    boolean isActive;
    /**
     * Cleared by hide; when false, a tap outside state 2 shows a message instead of acting, and
     * drawTimer draws no bar.
     */
    boolean canInteract;
    boolean pendingReset;
    /**
     * Cleared when a category 6 building collects in state 14; while false, a category 6 building
     * in state 3 draws its status icon, and ids 600 to 604 open their dialog on a tap.
     */
    boolean inProgress;
    /**
     * Set by drawPopup when it drew the status sprite and cleared at the start of paint, so it
     * describes only the latest frame; isPointOnStatus and onExit read it.
     */
    boolean hasActiveSprite;
    /**
     * Set by drawTimer and cleared at the start of paint; isPointOnStatus, startBoost and the
     * state 3 label read it.
     */
    boolean timerRunning;
    /**
     * Category 2 rows whose column 9 is 1; their state 3 timer never turns into state 13.
     */
    boolean isSpecial;
    /**
     * Category 6; state 14 pays these through GameState.addBonus instead of coins.
     */
    boolean isBonusType;
    /**
     * Set by startBoost; while set, drawTimer paints straight to the screen and adds an hh:mm:ss
     * countdown, and onExit clears it once more than 4 whole seconds have passed since
     * boostStartSec.
     */
    boolean boosted;
    private int boostStartSec;
    /**
     * While set, paint draws a state label; setState clears it, startShowTimer starts it, and
     * onExit clears it after more than 4 whole seconds.
     */
    boolean showTimer;
    private int showTimerStartSec;
    /**
     * Game time in milliseconds from which elapsed is measured; states 6, 8, 10, 11, 14 and 19 and
     * the invest taps reset it.
     */
    long startTime;
    /**
     * Amount by which elapsed passed totalDuration when state 7 ended, carried into the state 8
     * check because entering state 8 restarts elapsed at 0.
     */
    long overtime;
    /**
     * Length of the current timer in milliseconds; drawTimer fills its bar against the total it is
     * given.
     */
    int totalDuration;
    boolean hitDisabled;
    /**
     * True from showPopup until a tap, closePopup or the end of the popup animation.
     */
    boolean popupShown;
    /**
     * True while the popup sprite still has to play; paint clears it together with popupShown when
     * the sprite finishes.
     */
    boolean popupPending;
    /**
     * Selects popup sequences: showPopup plays id * 2 or id * 2 + 1, closePopup those plus 32;
     * onTouch copies it into ElementPanel.mapIndex.
     */
    int popupId;
    /**
     * Type 7 selects the odd sequences and makes closePopup call startAlert instead of tick.
     */
    int popupType;
    /**
     * Any value but 0 keeps the popup from being drawn, advanced or answered by a tap.
     */
    int popupFlag;
    /**
     * Whether paint drew the popup overlay on the latest frame; isPointOnPopup tests only while it
     * is set.
     */
    boolean hasOverlay;
    /**
     * Game time after which the focused flag may flip again; it starts at 0.
     */
    long nextToggleTime;
    /**
     * When set, paint writes bonusPercent plus extraBonus as a percentage under the building.
     */
    boolean showBonus;
    int bonusPercent;
    int extraBonus;
    int levelPoints;
    int loadedSavedState;
    int loadedState;
    int originalId;
    int sortOrder;
    boolean popupVisible;
    boolean hasProgressFlag;
    boolean dirty;

    static {
        int[] colors = {16773523, 16765528, 16762932, 16754688, 16750080, 15764736, 15761920, 15759104, 15756032, 14836992,
                14836992};
    }

    /**
     * Builds a building from a category argument and a stats pair, where stats[0] is the subtype
     * and stats[1] the image index. cityMap must be set before initFromId, which updates
     * cityMap.typeCounts and snaps the position to the map.
     */
    private Building(CityBuildMap map, int x, int y, int category, int[] stats) {
        this.frameIndex = 0;
        this.cityMap = map;
        this.category = category - 2;
        this.subType = stats[0];
        // A negative subtype is logged and replaced by 0 before buildingId is formed.
        if (this.subType < 0) {
            GLLib.debugLog("XXXX m_nBuildingSubID");
            this.subType = 0;
        }
        this.imageId = stats[1];
        // Category argument 3 with subtype 24 gives 1 * 100 + 24 = 124; initFromId splits it back
        // into the same category and subtype.
        this.buildingId = this.category * 100 + this.subType;
        this.statusSprite = GameState.createSprite(197);
        this.levelSprite = GameState.createSprite(197);
        this.zOrder = 2;
        this.initFromId(this.buildingId, x, y);
    }

    /**
     * Every building is registered with the map; only pooled ones, those placed or moved, are also
     * tracked and join the widgets drawn (the loaders hand theirs to GameState.addBuilding).
     */
    public static Building create(CityBuildMap map, int x, int y, int category, int[] stats, boolean pooled) {
        Building building = new Building(map, x, y, category, stats);
        map.registerBuilding(building);
        if (pooled) {
            map.addToSorted(building);
            GameState.addBuilding(building, false);
        }
        return building;
    }

    /**
     * Shifts n right by bit and checks the lowest bit: for n = 5 (binary 101) bit 2 is set and bit
     * 1 is not.
     */
    static boolean isBitSet(int n, int bit) {
        return (n >> bit & 1) == 1;
    }

    /**
     * Position-and-size rectangle test with edges included: with rx 10 and w 20, px 10 through 30
     * all pass.
     */
    private static boolean isInsideRect(int px, int py, int rx, int ry, int w, int h) {
        return px >= rx && px <= rx + w && py >= ry && py <= h + ry;
    }

    /**
     * Pays the reward row GameState.getActionRewards gives for this action: entry 0 as coins, 1 as
     * experience, 2 as a reward, and entry 3 as premium only for instant actions whose row has a
     * fourth entry. Zero or negative entries are skipped.
     */
    private void runActions(boolean instant, int type) {
        int[] actions = GameState.getActionRewards(instant, type);
        if (actions[0] > 0) {
            GameState.addCoins(actions[0], this);
        }
        if (actions[1] > 0) {
            GameState.addExperience(actions[1], this);
        }
        if (actions[2] > 0) {
            GameState.addReward(actions[2], this);
        }
        if (instant && actions.length > 3 && actions[3] > 0) {
            GameState.addPremium(actions[3], this);
        }
    }

    /**
     * Same test as isInsideRect but with two corners, both inclusive; the callers pass the four
     * values getFrameBounds fills in.
     */
    private static boolean isInsideBox(int px, int py, int x1, int y1, int x2, int y2) {
        return px >= x1 && px <= x2 && py >= y1 && py <= y2;
    }

    /**
     * Draws an 88-pixel progress bar above the footprint, plus an hh:mm:ss countdown when boosted.
     * timerRunning is set before the early return, so paint and the hit tests treat a timer as
     * shown even when total is 0 or interaction is off and nothing is drawn.
     */
    private void drawTimer(int offsetX, int offsetY, int size, int elapsed, int total) {
        this.timerRunning = true;
        int camX = GameState.cameraX;
        int camY = GameState.cameraY;
        // Footprint midpoint, 48 per cell across and 24 per cell down, raised by the image height;
        // size 2 gives 96 across and 48 minus the height down.
        int centerX = size * 96 / 2;
        int centerY = size * 48 / 2 - this.getHeightOffset();
        int screenX = offsetX - 3;
        // Id 124 sits 60 above its base instead of 30, and ids 600, 603 and 604 are moved down by
        // getYOffset.
        int screenY = this.buildingId == 124 ? this.getYOffset() - 60 + offsetY : this.getYOffset() - 30 + offsetY;
        // The bar runs 200 ms ahead of elapsed; the same 200 is taken back off before the
        // countdown is computed.
        int remaining = elapsed + 200;
        if (total == 0 || !this.canInteract) {
            return;
        }
        int drawX = screenX + centerX;
        int drawY = screenY + centerY;
        // Filled width on an 88-pixel scale, capped at full: elapsed 800 of 2000 gives (800 + 200)
        // * 88 / 2000 = 44 pixels.
        int barLen = remaining * 88 / total;
        if (barLen > 88) {
            barLen = 88;
        }
        SpriteFrame sprite = CityBuildMap.mapHelper.getFrameSource();
        // Unboosted bars go through paintFrameInLayer in world coordinates; boosted ones are
        // painted directly to GLLib.graphics at screen coordinates minus the camera.
        if (!this.boosted) {
            Sprite.paintFrameInLayer(0, sprite, 31, drawX, drawY, 0);
        } else {
            sprite.paintFrame(GLLib.graphics, 31, GameState.toScreen(drawX) - camX, GameState.toScreen(drawY) - camY, 0);
        }
        // Frame 31 is the backing, then one frame per pixel: 32 for the first, 34 for the last and
        // 33 between. The first pixel is checked first, so a 1-pixel bar draws only frame 32 and a
        // 0-pixel bar only the backing.
        for (int i = 0; i < barLen; ++i) {
            if (i == 0) {
                if (!this.boosted) {
                    Sprite.paintFrameInLayer(0, sprite, 32, drawX, drawY, 0);
                } else {
                    sprite.paintFrame(GLLib.graphics, 32, GameState.toScreen(drawX) - camX, GameState.toScreen(drawY) - camY, 0);
                }
                continue;
            }
            if (i == barLen - 1) {
                if (!this.boosted) {
                    Sprite.paintFrameInLayer(0, sprite, 34, drawX + i, drawY, 0);
                } else {
                    sprite.paintFrame(GLLib.graphics, 34, GameState.toScreen(drawX) + i - camX, GameState.toScreen(drawY) - camY, 0);
                }
                continue;
            }
            if (!this.boosted) {
                Sprite.paintFrameInLayer(0, sprite, 33, drawX + i, drawY, 0);
                continue;
            }
            sprite.paintFrame(GLLib.graphics, 33, GameState.toScreen(drawX) + i - camX, GameState.toScreen(drawY) - camY, 0);
        }
        remaining -= 200;
        if (this.boosted) {
            // The countdown uses the building's own position, which matches the offsets every
            // caller in this class passes.
            int baseX = this.x;
            int baseY = this.y;
            int cx = GameState.cameraX;
            int cy = GameState.cameraY;
            int w = this.buildingSize * 96 / 2;
            int h = this.buildingSize * 48 / 2 - this.getHeightOffset();
            int ny = this.buildingId == 124 ? baseY + (this.getYOffset() + 3 - 60) : baseY + (this.getYOffset() + 3 - 30);
            int x3 = GameState.toScreen(baseX);
            int y3 = GameState.toScreen(ny);
            int w3 = GameState.toScreen(w);
            int h3 = GameState.toScreen(h);
            // Seconds left with 300 ms of slack: total 60000 and elapsed 15000 give 45300 / 1000 =
            // 45, shown as 00:00:45.
            int totalSec = (total + 300 - remaining) / 1000;
            GLLib.setColor(65280);
            int hh = totalSec / 3600;
            int mm = totalSec / 60 % 60;
            int ss = totalSec % 60;
            // Hours, minutes and seconds are each split into two digits so single values get a
            // leading zero: 7 minutes becomes 0 and 7.
            int[] timeParts = new int[]{hh / 10, hh % 10, mm / 10, mm % 10, ss / 10, ss % 10};
            StringBuffer sb = new StringBuffer();
            sb.append(timeParts[0]).append(timeParts[1]).append(":").append(timeParts[2]).append(timeParts[3]).append(":").append(timeParts[4]).append(timeParts[5]);
            String timeStr = sb.toString();
            GameState.fonts[2].setPalette(3);
            GameState.fonts[2].drawString(GLLib.graphics, timeStr, x3 + (w3 - cx + 1), h3 - cy - 1 + y3, 3);
        }
    }

    /**
     * Adds one construction step. It stops at tutorial step 13 or when checkAndUseResource(1, 3)
     * cannot pay; otherwise it redraws, starts the label window and, once upgradeStep reaches
     * maxLevel, completes the building through state 6. With maxLevel 5 the call that raises
     * upgradeStep from 4 to 5 completes it.
     */
    private void incrementLevel() {
        GLLib.debugLog("incBuildingLevel");
        if (GameState.tutorialActive && GameState.getTutorialStep() == 13) {
            return;
        }
        if (!this.checkAndUseResource(1, 3)) {
            return;
        }
        ++this.upgradeStep;
        // Invalidates the construction frame for the new step while still in state 2.
        this.draw();
        this.startShowTimer();
        if (this.upgradeStep >= this.maxLevel) {
            GameState.addExperience(1, this);
            // State 6 restarts the timer and passes on to the category's working state; the draws
            // before and after cover the construction frame and then the finished image.
            this.setState(6);
            this.draw();
            GameState.onBuildingCompleted(this);
            this.cityMap.refreshPlacementGrid();
            this.cityMap.refreshAffordability();
            // Categories 4 and 6 play sound 22 on completion, all others sound 13.
            switch (this.category) {
                case 4:
                case 6: {
                    GameState.playSound(22, 1);
                    break;
                }
                default: {
                    GameState.playSound(13, 1);
                }
            }
        } else {
            // Stopping sound 12 first lets the step sound start again on every step, while
            // mainSprite replays sequence 0.
            GameState.stopSound(12);
            GameState.addExperience(1, this);
            this.mainSprite.setSequence(0, 1);
            GameState.playSound(12, 1);
        }
        // Rewrites the map footprint with the current resource type: 4 while still in state 2, or
        // the new state's type after completion.
        this.cityMap.placeFootprint(this.x, this.y, this.getResourceType(), this.slotIndex, this.buildingSize);
    }

    private void maybeStartAlert() {
        // This acts only on a friend's map, only when GLLib.random(0, 10) returns 3, and never
        // on a building already in state 17.
        if (GameState.friendVisit && GLLib.random(0, 10) == 3 && this.currentState != 17) {
            this.setState(17);
        }
    }

    /**
     * Starts a timer part-way: elapsed becomes a tenth of getDuration times GLLib.random(0, 10),
     * e.g. 6000 * 4 = 24000 for a 60000 ms duration, and totalDuration the full length.
     */
    private void randomizeTimer() {
        this.elapsed = this.getDuration() / 10 * GLLib.random(0, 10);
        this.totalDuration = this.getDuration();
    }

    /**
     * Draws level + 1 stars 21 units apart, centred on the footprint midpoint and 40 below it; the
     * levelSprite animation is drawn first while it is still running.
     */
    private void drawLevelStars() {
        int x = this.x;
        int y = this.y;
        int size = this.buildingSize;
        int centerX = size * 96 / 2;
        int centerY = size * 48 / 2;
        // The row is (level + 1) * 21 wide, so it starts half that left of the midpoint; the extra
        // 21 is added back by the pre-increment in the loop. Size 2 at level 2 gives 96 - 31 - 21
        // = 44, and the stars land at 65, 86 and 107.
        centerX -= (this.level + 1) * 21 / 2;
        centerX -= 21;
        centerY -= this.getHeightOffset();
        centerY += 40;
        int sx = x + centerX;
        int sy = y + centerY;
        if (!this.levelSprite.isFinished()) {
            this.placeSprite(this.levelSprite, sx, sy);
            // Primary offset -1 is forced before painting, as drawPopup also does for the status
            // sprite.
            if (this.levelSprite.getPrimaryOffset() != -1) {
                this.levelSprite.setPrimaryOffset(-1);
            }
            this.levelSprite.paint();
        }
        for (int i = 0; i < this.level + 1; ++i) {
            Sprite.paintFrameInLayer(0, this.levelSprite.getFrameSource(), 30, sx += 21, sy, 0);
        }
    }

    /**
     * Vertical shift for the bar, popup and label: 50 for ids 600 and 604, 20 for 603, 0 for every
     * other id.
     */
    private int getYOffset() {
        int yOffset = 0;
        switch (this.buildingId) {
            case 600: 
            case 604: {
                yOffset = 50;
                return yOffset;
            }
            case 603: {
                yOffset = 20;
                return yOffset;
            }
            case 601: 
            case 602: {
                return yOffset;
            }
        }
        return yOffset;
    }

    /**
     * Only the first call in a window records the start second, so repeated calls do not stretch
     * it. onExit ends it after more than 4 whole seconds: a start at 10.9 s records 10 and ends
     * once the second count reaches 15.
     */
    private void startShowTimer() {
        if (!this.showTimer) {
            this.showTimer = true;
            this.showTimerStartSec = (int) (GameState.gameTime / 1000L);
        }
    }

    /**
     * Timer length from data column dataColumnOffset + 18, times 1000 and divided by the speed
     * factor, then cut down to whole hours if at least an hour, else to whole minutes if at least
     * a minute. At speed factor 1, 5400 gives 3600000, 150 gives 120000 and 45 stays 45000.
     */
    private int getDuration() {
        int baseTime = CityBuildMap.getDataValue(this.typeIndex, GameState.dataColumnOffset + 18) * 1000 / GameState.getSpeedFactor();
        int h = baseTime / 3600000;
        if (h > 0) {
            baseTime = h * 3600000;
        } else {
            int m = baseTime / 60000;
            if (m > 0) {
                baseTime = m * 60000;
            }
        }
        return baseTime;
    }

    /**
     * Only ids above 500 whose data column 33 is 1 draw frame 1 of tileImageA; any other value
     * draws nothing.
     */
    private void drawSpecialIcon() {
        if (this.buildingId > 500) {
            switch (CityBuildMap.getDataValue(this.typeIndex, 33)) {
                case 1: {
                    this.drawImageAt(CityBuildMap.tileImageA, 1, this.x, this.y, 0);
                }
            }
        }
    }

    /**
     * Height of frame 0 from the parent sprite's frames while focused, otherwise from image;
     * drawing code subtracts it to lift overlays above the building.
     */
    private int getHeightOffset() {
        return this.focused ? this.parent.getFrameSource().getFrameHeight(0) : this.image.getFrameHeight(0);
    }

    /**
     * Draws the body for states 1 and 4. The status sprite is drawn first under effect 18, and
     * every id except 300 keeps effect 18 on while its body is drawn.
     */
    private void drawBuilding() {
        boolean instance;
        if (this.buildingId != 300) {
            instance = true;
        } else {
            instance = false;
        }
        if (this.statusSprite != null) {
            GLLib.enableEffect(18);
            GLLib.setEffectColor(GameState.effectColor);
            GLLib.setEffectParam(18, 2, 127);
            this.statusSprite.paint();
            GLLib.disableEffect(18, true);
        }
        if (instance) {
            GLLib.enableEffect(18);
            GLLib.setEffectParam(18, 2, 127);
        }
        switch (this.buildingId) {
            case 300: {
                if (this.clipped) {
                    break;
                }
                // Id 300 is composed from pieces chosen by the layout flag bits
                int flags = this.layoutFlags;
                int x = this.x;
                int y = this.y;
                SpriteFrame sprite = this.image;
                Widget.drawImageRaw(sprite, 0, x, y, 0, true);
                // Each of bits 0 to 7 guards one piece, frames 1 to 8, and a clear bit draws the
                // plain piece. A set bit whose partner is also set (0 with 1 or 4, 1 with 0 or 6,
                // 2 with 3 or 5, 3 with 2 or 7, 4 with 5 or 0, and so on) draws a joined frame
                // only if its group bit 18 to 21 is set: 9 to 16 for the first partner, 17 to 24
                // for the second. A set bit with neither partner set still draws the plain piece.
                // With bits 0, 1 and 18 set, pieces 1 and 2 become frames 9 and 10.
                if (!Building.isBitSet(flags, 0)) {
                    Widget.drawImageRaw(sprite, 1, x, y, 0, true);
                } else if (Building.isBitSet(flags, 0) && Building.isBitSet(flags, 1) || Building.isBitSet(flags, 0) && Building.isBitSet(flags, 4)) {
                    if (Building.isBitSet(flags, 18)) {
                        if (Building.isBitSet(flags, 1)) {
                            Widget.drawImageRaw(sprite, 9, x, y, 0, true);
                        } else {
                            Widget.drawImageRaw(sprite, 17, x, y, 0, true);
                        }
                    }
                } else {
                    Widget.drawImageRaw(sprite, 1, x, y, 0, true);
                }
                if (!Building.isBitSet(flags, 1)) {
                    Widget.drawImageRaw(sprite, 2, x, y, 0, true);
                } else if (Building.isBitSet(flags, 0) && Building.isBitSet(flags, 1) || Building.isBitSet(flags, 1) && Building.isBitSet(flags, 6)) {
                    if (Building.isBitSet(flags, 18)) {
                        if (Building.isBitSet(flags, 0)) {
                            Widget.drawImageRaw(sprite, 10, x, y, 0, true);
                        } else {
                            Widget.drawImageRaw(sprite, 18, x, y, 0, true);
                        }
                    }
                } else {
                    Widget.drawImageRaw(sprite, 2, x, y, 0, true);
                }
                if (!Building.isBitSet(flags, 2)) {
                    Widget.drawImageRaw(sprite, 3, x, y, 0, true);
                } else if (Building.isBitSet(flags, 2) && Building.isBitSet(flags, 3) || Building.isBitSet(flags, 2) && Building.isBitSet(flags, 5)) {
                    if (Building.isBitSet(flags, 19)) {
                        if (Building.isBitSet(flags, 3)) {
                            Widget.drawImageRaw(sprite, 11, x, y, 0, true);
                        } else {
                            Widget.drawImageRaw(sprite, 19, x, y, 0, true);
                        }
                    }
                } else {
                    Widget.drawImageRaw(sprite, 3, x, y, 0, true);
                }
                if (!Building.isBitSet(flags, 3)) {
                    Widget.drawImageRaw(sprite, 4, x, y, 0, true);
                } else if (Building.isBitSet(flags, 2) && Building.isBitSet(flags, 3) || Building.isBitSet(flags, 3) && Building.isBitSet(flags, 7)) {
                    if (Building.isBitSet(flags, 19)) {
                        if (Building.isBitSet(flags, 2)) {
                            Widget.drawImageRaw(sprite, 12, x, y, 0, true);
                        } else {
                            Widget.drawImageRaw(sprite, 20, x, y, 0, true);
                        }
                    }
                } else {
                    Widget.drawImageRaw(sprite, 4, x, y, 0, true);
                }
                if (!Building.isBitSet(flags, 4)) {
                    Widget.drawImageRaw(sprite, 5, x, y, 0, true);
                } else if (Building.isBitSet(flags, 5) && Building.isBitSet(flags, 4) || Building.isBitSet(flags, 4) && Building.isBitSet(flags, 0)) {
                    if (Building.isBitSet(flags, 20)) {
                        if (Building.isBitSet(flags, 5)) {
                            Widget.drawImageRaw(sprite, 13, x, y, 0, true);
                        } else {
                            Widget.drawImageRaw(sprite, 21, x, y, 0, true);
                        }
                    }
                } else {
                    Widget.drawImageRaw(sprite, 5, x, y, 0, true);
                }
                if (!Building.isBitSet(flags, 5)) {
                    Widget.drawImageRaw(sprite, 6, x, y, 0, true);
                } else if (Building.isBitSet(flags, 5) && Building.isBitSet(flags, 4) || Building.isBitSet(flags, 5) && Building.isBitSet(flags, 2)) {
                    if (Building.isBitSet(flags, 20)) {
                        if (Building.isBitSet(flags, 4)) {
                            Widget.drawImageRaw(sprite, 14, x, y, 0, true);
                        } else {
                            Widget.drawImageRaw(sprite, 22, x, y, 0, true);
                        }
                    }
                } else {
                    Widget.drawImageRaw(sprite, 6, x, y, 0, true);
                }
                if (!Building.isBitSet(flags, 6)) {
                    Widget.drawImageRaw(sprite, 7, x, y, 0, true);
                } else if (Building.isBitSet(flags, 7) && Building.isBitSet(flags, 6) || Building.isBitSet(flags, 6) && Building.isBitSet(flags, 1)) {
                    if (Building.isBitSet(flags, 21)) {
                        if (Building.isBitSet(flags, 7)) {
                            Widget.drawImageRaw(sprite, 15, x, y, 0, true);
                        } else {
                            Widget.drawImageRaw(sprite, 23, x, y, 0, true);
                        }
                    }
                } else {
                    Widget.drawImageRaw(sprite, 7, x, y, 0, true);
                }
                if (!Building.isBitSet(flags, 7)) {
                    Widget.drawImageRaw(sprite, 8, x, y, 0, true);
                } else if (Building.isBitSet(flags, 7) && Building.isBitSet(flags, 6) || Building.isBitSet(flags, 7) && Building.isBitSet(flags, 3)) {
                    if (Building.isBitSet(flags, 21)) {
                        if (Building.isBitSet(flags, 6)) {
                            Widget.drawImageRaw(sprite, 16, x, y, 0, true);
                        } else {
                            Widget.drawImageRaw(sprite, 24, x, y, 0, true);
                        }
                    }
                } else {
                    Widget.drawImageRaw(sprite, 8, x, y, 0, true);
                }
                // Extras apart from the pieces: bit 16 adds frame 30, bit 17 frame 29, and bits 22
                // to 25 each add a pair of frames.
                if (Building.isBitSet(flags, 16)) {
                    Widget.drawImageRaw(sprite, 30, x, y, 0, true);
                }
                if (Building.isBitSet(flags, 17)) {
                    Widget.drawImageRaw(sprite, 29, x, y, 0, true);
                }
                if (Building.isBitSet(flags, 23)) {
                    Widget.drawImageRaw(sprite, 25, x, y, 0, true);
                    Widget.drawImageRaw(sprite, 32, x, y, 0, true);
                }
                if (Building.isBitSet(flags, 22)) {
                    Widget.drawImageRaw(sprite, 26, x, y, 0, true);
                    Widget.drawImageRaw(sprite, 31, x, y, 0, true);
                }
                if (Building.isBitSet(flags, 24)) {
                    Widget.drawImageRaw(sprite, 28, x, y, 0, true);
                    Widget.drawImageRaw(sprite, 33, x, y, 0, true);
                }
                if (Building.isBitSet(flags, 25)) {
                    Widget.drawImageRaw(sprite, 27, x, y, 0, true);
                    Widget.drawImageRaw(sprite, 34, x, y, 0, true);
                }
                break;
            }
            default: {
                // Coming from state 9 or 10, or from 17 entered out of 9, the body is replaced by
                // the special icon, which draws nothing for ids 500 and below.
                if (this.previousState == 9 || this.previousState == 10 || this.previousState == 17 && this.savedState == 9) {
                    this.drawSpecialIcon();
                    break;
                }
                this.drawImageAt(this.image, this.imageId, this.x, this.y, 0);
            }
        }
        if (instance) {
            GLLib.disableEffect(18, true);
        }
    }

    /**
     * Extra coins on top of the base yield in column dataColumnOffset + 15: base * bonusPercent /
     * 100 plus base times the level's table entry 3 / 100, each rounded down. Base 200,
     * bonusPercent 10 and entry 5 give 20 + 10 = 30.
     */
    private int getBonusValue() {
        return CityBuildMap.getDataValue(this.typeIndex, GameState.dataColumnOffset + 15) * this.bonusPercent / 100 + CityBuildMap.getDataValue(this.typeIndex, GameState.dataColumnOffset + 15) * CityBuildMap.levelTable.values[this.level][3] / 100;
    }

    /**
     * Resets this building to the type given by buildingId: flags, category, subtype, data row,
     * timers, graphic counts and position. onExit also calls it with 500 to turn a building into
     * id 500 at the same place.
     */
    private void initFromId(int buildingId, int x, int y) {
        this.hasActiveSprite = false;
        this.timerRunning = false;
        this.boosted = false;
        this.showTimer = false;
        this.hitDisabled = false;
        this.popupShown = false;
        this.popupPending = false;
        this.canInteract = true;
        this.isActive = true;
        this.pendingReset = false;
        this.showBonus = false;
        this.buildingId = buildingId;
        this.category = buildingId / 100;
        this.subType = buildingId % 100;
        if (this.category == 0 || this.category == 1) {
            this.isResidential = true;
        } else {
            this.isResidential = false;
        }
        int category = this.category + 2;
        int sub = this.subType;
        this.typeIndex = this.category * 50 + this.subType;
        this.isSpecial = this.category == 2 && CityBuildMap.getDataValue(this.typeIndex, 9) == 1;
        this.isBonusType = this.category == 6;
        this.duration = CityBuildMap.getDataValue(this.typeIndex, 21) * 1000 / GameState.getSpeedFactor();
        // Column 2 marks clipped types; these start focused and are loaded as animated parent
        // sprites.
        boolean clipped = CityBuildMap.getDataValue(this.typeIndex, 2) == 1;
        this.clipped = clipped;
        this.focused = clipped;
        if (this.category == 0 || this.category == 1) {
            if (this.auxSprite == null) {
                this.auxSprite = GameState.createSprite(197);
            }
        } else if (this.auxSprite != null) {
            GameState.releaseSprite(this.auxSprite);
        }
        // Size and level cap are refreshed only when the row exists; otherwise the previous values
        // stay.
        if (CityBuildMap.buildingData[this.typeIndex] != null) {
            GameState.decodeValue(CityBuildMap.buildingData[this.typeIndex][GameState.dataColumnOffset + 10]);
            this.maxLevel = GameState.decodeValue(CityBuildMap.buildingData[this.typeIndex][25]);
            this.buildingSize = GameState.decodeValue(CityBuildMap.buildingData[this.typeIndex][24]);
        }
        // On re-initialisation the old graphic's count is taken back and its sprite released
        // before the new type is counted.
        if (this.image != null) {
            int idx = GameState.getSpriteIndex(this.image);
            this.cityMap.typeCounts[idx] = this.cityMap.typeCounts[idx] - 1;
            GameState.releaseSprite(this.image);
        }
        // Id 500 uses frame 0 of the shared tileImageA, which dispose and loadSprites leave in
        // place.
        if (this.buildingId == 500) {
            this.image = CityBuildMap.tileImageA;
            this.imageId = 0;
        }
        // The category is passed with 2 added back, matching the argument the constructor
        // received.
        this.gridIndex = GameState.getGraphicIndex(category, sub);
        // Clipped types and ids 300 and 500 pin their count to a fixed constant instead of
        // counting; every other type adds one per building.
        if (this.clipped || this.buildingId == 300 || this.buildingId == 500) {
            this.cityMap.typeCounts[this.gridIndex] = 268435455;
        } else {
            int[] counts = this.cityMap.typeCounts;
            int slot = this.gridIndex;
            ++counts[slot];
        }
        // The point 48 to the right of x is snapped to a map cell, so the stored position lies on
        // the grid.
        int bx = this.cityMap.snapToCellX(x + 48, y);
        int by = this.cityMap.snapToCellY(x + 48, y);
        this.setPosition(bx, by);
    }

    /**
     * Draws the status icon at the footprint midpoint, lifted by the image height and moved by
     * getYOffset. While a map search runs, only buildings of the searched id draw it.
     */
    private void drawPopup(int ox, int oy, int size) {
        if (this.cityMap.searchActive && this.cityMap.searchBuildingType != this.buildingId) {
            return;
        }
        int x = ox;
        int y = oy;
        int w = size * 96 / 2;
        int h = size * 48 / 2;
        x += w;
        h -= this.getHeightOffset();
        int sx = x;
        int sy = y += h + this.getYOffset();
        // Interaction off wins over inactive, giving aux sequence 12, then 14; each is set only
        // when not already playing, so the animation is not restarted every frame. Otherwise the
        // status sprite is drawn and hasActiveSprite is set for the hit test.
        if (!this.canInteract) {
            if (this.auxSprite.getSequenceIndex() != 12) {
                this.auxSprite.setSequence(12, -1);
            }
            this.auxSprite.advance(GLLib.frameTime);
            this.placeSprite(this.auxSprite, sx, sy);
            this.auxSprite.paint();
        } else if (!this.isActive) {
            if (this.auxSprite.getSequenceIndex() != 14) {
                this.auxSprite.setSequence(14, -1);
            }
            this.auxSprite.advance(GLLib.frameTime);
            this.placeSprite(this.auxSprite, sx, sy);
            this.auxSprite.paint();
        } else {
            this.placeSprite(this.statusSprite, sx, sy);
            if (this.statusSprite.getPrimaryOffset() != -1) {
                this.statusSprite.setPrimaryOffset(-1);
            }
            this.hasActiveSprite = true;
            this.statusSprite.paint();
        }
    }

    /**
     * Applies the action confirmed through a popup to the current state, then pays the rewards for
     * the icon type of the state it led to, with load passed on as the instant flag. The icon is
     * read after the switch, so a state 9 building moves to 8 and is paid as icon type 4, not 5.
     */
    public final void tick(boolean load) {
        switch (this.currentState) {
            case 2: {
                this.incrementLevel();
                break;
            }
            case 3: 
            case 7: {
                // Cuts 20% off the timer length, rounded down: 60000 becomes 48000.
                this.totalDuration -= this.totalDuration * 20 / 100;
                break;
            }
            case 8: {
                this.setState(11);
                break;
            }
            case 9: {
                this.setState(8);
                break;
            }
            case 13: {
                this.setState(14);
                break;
            }
            case 15: {
                // States 15 and 16 both restart a full timer and enter state 3.
                this.startTime = GameState.gameTime;
                this.elapsed = 0;
                this.totalDuration = this.getDuration();
                this.setState(3);
                break;
            }
            case 16: {
                this.startTime = GameState.gameTime;
                this.elapsed = 0;
                this.totalDuration = this.getDuration();
                this.setState(3);
                break;
            }
            case 17: {
                this.setState(this.savedState);
                break;
            }
        }
        int type = this.getPopupIconType();
        this.runActions(load, type);
    }

    /**
     * Releases all sprites and removes the building from the sorted list and its map slot. With
     * removeFromWorld, draw runs first, so the area is invalidated while the image is still set.
     */
    final void dispose(boolean removeFromWorld) {
        if (removeFromWorld) {
            this.draw();
        }
        if (this.mainSprite != null) {
            GameState.releaseSprite(this.mainSprite);
        }
        if (this.statusSprite != null) {
            GameState.releaseSprite(this.statusSprite);
        }
        if (this.popupSprite != null) {
            GameState.releaseSprite(this.popupSprite);
        }
        if (this.levelSprite != null) {
            GameState.releaseSprite(this.levelSprite);
        }
        if (this.auxSprite != null) {
            GameState.releaseSprite(this.auxSprite);
        }
        // For clipped types image is the parent's frame source, so only the parent is released; id
        // 500's shared image is not released.
        if (this.parent != null) {
            GameState.releaseSprite(this.parent);
        } else if (this.image != null && this.buildingId != 500) {
            GameState.releaseSprite(this.image);
        }
        this.mainSprite = null;
        this.statusSprite = null;
        this.popupSprite = null;
        this.levelSprite = null;
        this.auxSprite = null;
        this.parent = null;
        this.image = null;
        this.cityMap.removeFromSorted(this);
        this.cityMap.buildings[this.slotIndex] = null;
    }

    public final void setActive(boolean isActive) {
        this.isActive = isActive;
    }

    /**
     * Loads this type's graphics from gridIndex, except for id 500, which keeps the shared image.
     * Clipped types get an animated parent sprite; ids other than 300 outside categories 0 and 5
     * take GameState's cached frame when one exists; every other path loads a frame directly.
     */
    final void loadSprites(boolean fullLoad) {
        if (this.buildingId != 500) {
            this.cacheMode = 1;
            if (this.clipped) {
                this.parent = GameState.createSprite(this.gridIndex, this.cacheMode);
                this.image = this.parent.getFrameSource();
            } else if (this.buildingId != 300 && this.category != 5 && this.category != 0) {
                if (GameState.isCached(this.gridIndex)) {
                    this.image = GameState.loadSpriteFrame(this.gridIndex);
                } else {
                    long freeMemory = Runtime.getRuntime().freeMemory();
                    // Low free memory disables caching; every third time a collection is forced
                    if (freeMemory < 2000000L) {
                        this.cacheMode = 0;
                        GLLib.debugLog(new StringBuffer("NO cache freemem:").append(freeMemory / 1000L).append("kb")
                                .toString());
                        if (++gcCounter == 3) {
                            GLLib.collectGarbage();
                            long freeAfterGc = Runtime.getRuntime().freeMemory();
                            GLLib.debugLog(new StringBuffer("GC :").append(freeAfterGc / 1000L).append("kb").toString());
                            gcCounter = 0;
                        }
                    }
                    this.image = GameState.loadSpriteFrame(this.gridIndex);
                }
            } else {
                this.image = GameState.loadSpriteFrame(this.gridIndex);
            }
        }
        // Category 5 never gets mainSprite; the others get it on a full load when it is missing.
        if (this.category == 5) {
            return;
        }
        if (fullLoad && this.mainSprite == null) {
            this.mainSprite = GameState.createSprite(194);
        }
    }

    /**
     * Hit test on the popup overlay drawn on the latest frame. The touch is scaled with toScreen
     * and checked against the current frame's bounds at the sprite's drawn position, moved by that
     * frame's offset. A sprite with no sequence (-1) never hits.
     */
    public final boolean isPointOnPopup(int x, int y) {
        boolean hit = false;
        if (this.hasOverlay) {
            int rawX = GameState.toScreen(x);
            int rawY = GameState.toScreen(y);
            int seqIdx = this.popupSprite.getSequenceIndex();
            if (seqIdx != -1) {
                int frameIdx = this.popupSprite.getFrameIndex();
                int flags = this.popupSprite.getFrameValue();
                int[] rect = new int[4];
                this.popupSprite.getFrameSource().getFrameBounds(rect, flags, this.popupSprite.drawX, this.popupSprite.drawY, 0);
                int ox = this.popupSprite.getFrameSource().getOffsetX(seqIdx, frameIdx);
                int oy = this.popupSprite.getFrameSource().getOffsetY(seqIdx, frameIdx);
                rect[0] += ox;
                rect[1] += oy;
                rect[2] += ox;
                rect[3] += oy;
                hit = Building.isInsideBox(rawX, rawY, rect[0], rect[1], rect[2], rect[3]);
            }
        }
        return hit;
    }

    /**
     * Hit test on the status icon, only while hits are enabled and the latest frame drew the icon
     * or a bar. With only a bar drawn, the bounds use flag 0 and no frame offset, at the status
     * sprite's last drawn position.
     */
    public final boolean isPointOnStatus(int x, int y) {
        boolean hit = false;
        if (!this.hitDisabled && (this.hasActiveSprite || this.timerRunning)) {
            int rawX = GameState.toScreen(x);
            int rawY = GameState.toScreen(y);
            int flags;
            int offY;
            int offX;
            if (this.hasActiveSprite) {
                flags = this.statusSprite.getFrameValue();
                int seqIdx = this.statusSprite.getSequenceIndex();
                int frmIdx = this.statusSprite.getFrameIndex();
                offX = this.statusSprite.getFrameSource().getOffsetX(seqIdx, frmIdx);
                offY = this.statusSprite.getFrameSource().getOffsetY(seqIdx, frmIdx);
            } else {
                flags = 0;
                offY = 0;
                offX = 0;
            }
            int[] rect = new int[4];
            this.statusSprite.getFrameSource().getFrameBounds(rect, flags, this.statusSprite.drawX, this.statusSprite.drawY, 0);
            rect[0] += offX;
            rect[1] += offY;
            rect[2] += offX;
            rect[3] += offY;
            hit = Building.isInsideBox(rawX, rawY, rect[0], rect[1], rect[2], rect[3]);
        }
        return hit;
    }

    /**
     * Hit test on the building, in screen scale, with the building's origin moved by the camera.
     * State 2 tests the construction frame's rects, so size 3 at step 2 uses frame (3 - 2) * 5 + 2
     * = 7; other states test frame 0 of image. The first rect hit returns true.
     */
    public final boolean isPointOnBuilding(int x, int y) {
        if (this.hitDisabled) {
            return false;
        }
        int tx = GameState.toScreen(x);
        int ty = GameState.toScreen(y);
        int ox = GameState.toScreen(this.x) - GameState.cameraX;
        int oy = GameState.toScreen(this.y) - GameState.cameraY;
        int[] hit = new int[4];
        int rectCount = 0;
        if (this.currentState == 2) {
            rectCount = CityBuildMap.tileImageC.getRectCount((this.buildingSize - 2) * 5 + this.upgradeStep);
            for (int i = 0; i < rectCount; ++i) {
                CityBuildMap.tileImageC.getCollisionRect((this.buildingSize - 2) * 5 + this.upgradeStep, i, hit, 0);
                hit[0] = GameState.toScreen(hit[0]);
                hit[1] = GameState.toScreen(hit[1]);
                hit[2] = GameState.toScreen(hit[2]);
                hit[3] = GameState.toScreen(hit[3]);
                // Each collision rect is read as x, y, width and height for isInsideRect.
                if (!Building.isInsideRect(tx, ty, hit[0] + ox, hit[1] + oy, hit[2], hit[3])) continue;
                return true;
            }
        } else {
            if (this.image == null) {
                this.image = null;
            }
            rectCount = this.image.getRectCount(0);
            for (int i = 0; i < rectCount; ++i) {
                this.image.getCollisionRect(0, i, hit, 0);
                hit[0] = GameState.toScreen(hit[0]);
                hit[1] = GameState.toScreen(hit[1]);
                hit[2] = GameState.toScreen(hit[2]);
                hit[3] = GameState.toScreen(hit[3]);
                if (!Building.isInsideRect(tx, ty, hit[0] + ox, hit[1] + oy, hit[2], hit[3])) continue;
                return true;
            }
        }
        return false;
    }

    /**
     * Cell-based hit test: the building position and the touch, moved by the camera in world
     * units, are both turned into cells. A size 3 building at cell (10, 20) accepts cells 10 to 12
     * across and 18 to 20 down.
     */
    public final boolean isPointInBounds(int x, int y) {
        int baseX = 0;
        int baseY = 0;
        int tx = 0;
        int ty = 0;
        int halfRange = this.buildingSize - 1;
        if (this.hitDisabled) {
            return false;
        }
        int offX = GameState.toWorld(GameState.cameraX);
        int offY = GameState.toWorld(GameState.cameraY);
        baseX = this.cityMap.screenToCellX(this.x, this.y);
        baseY = this.cityMap.screenToCellY(this.x, this.y);
        tx = this.cityMap.screenToCellX(x + offX, y + offY);
        ty = this.cityMap.screenToCellY(x + offX, y + offY);
        int minY = baseY - halfRange;
        if (tx < baseX || tx > baseX + halfRange) {
            return false;
        }
        if (ty < minY || ty > minY + halfRange) {
            return false;
        }
        return true;
    }

    public final boolean checkAndUseResource(int amount, int actionId) {
        boolean hasResource;
        // On a friend's map, the help count for ElementPanel.mapIndex is spent instead of energy,
        // and amount is not used. With no help left nothing is spent, no quest is told, and the
        // method returns false.
        if (GameState.friendVisit) {
            hasResource = GameState.getHelpCount(ElementPanel.mapIndex) > 0;
            if (hasResource) {
                GameState.useHelp(ElementPanel.mapIndex, actionId);
            } else {
                return false;
            }
            // On a friend's map, actions 0 to 4 count only as help, 5 and 6 also as crop or dump
            // cleaning, and 7 only as a dump.
            switch (actionId) {
                case 0: {
                    QuestManager.onHelpFriend(this);
                    break;
                }
                case 1: {
                    QuestManager.onHelpFriend(this);
                    break;
                }
                case 2: {
                    QuestManager.onHelpFriend(this);
                    break;
                }
                case 3: {
                    QuestManager.onHelpFriend(this);
                    break;
                }
                case 4: {
                    QuestManager.onHelpFriend(this);
                    break;
                }
                case 5: {
                    QuestManager.onCleanCrop(this);
                    QuestManager.onHelpFriend(this);
                    break;
                }
                case 6: {
                    QuestManager.onCleanDump(this);
                    QuestManager.onHelpFriend(this);
                    break;
                }
                case 7: {
                    QuestManager.onDump(this);
                    break;
                }
            }
        } else {
            // At home the given amount of energy is spent, and only action 5 is reported, and only
            // when it was paid.
            hasResource = GameState.useEnergy(amount);
            switch (actionId) {
                case 5: {
                    if (!hasResource) break;
                    QuestManager.onCleanCrop(this);
                }
            }
        }
        return hasResource;
    }

    /**
     * Moves storedValue by a quarter of the column 13 to 14 range per unit of drag, clamps it, and
     * reports only the change that stuck. Range 0 to 100 dragged by 1 from 90 gives 115, clamped
     * to 100, so adjustTotal receives 10.
     */
    public final void onDrag(int startVal, int endVal) {
        int min = CityBuildMap.getDataValue(this.typeIndex, 13);
        int max = CityBuildMap.getDataValue(this.typeIndex, 14);
        int delta = (endVal - startVal) * (max - min) / 4;
        int oldValue = this.storedValue;
        this.storedValue += delta;
        if (this.storedValue < min) {
            this.storedValue = min;
        }
        if (this.storedValue > max) {
            this.storedValue = max;
        }
        GameState.adjustTotal(this.storedValue - oldValue);
    }

    /**
     * Draws the building body. A negative imageId draws nothing. zOrder 1, which updateStatusIcon
     * gives id 300, draws the pieces with drawImageFrame under the same bit rules as
     * drawBuilding's id 300 case, and clipped ones draw nothing here.
     */
    @Override
    final void onEnter() {
        if (this.imageId < 0) {
            return;
        }
        if (this.zOrder == 1) {
            if (this.clipped) {
                return;
            }
            int flags = this.layoutFlags;
            int x = this.x;
            int y = this.y;
            SpriteFrame sprite = this.image;
            Widget.drawImageFrame(sprite, 0, x, y, 0);
            if (!Building.isBitSet(flags, 0)) {
                Widget.drawImageFrame(sprite, 1, x, y, 0);
            } else if (Building.isBitSet(flags, 0) && Building.isBitSet(flags, 1) || Building.isBitSet(flags, 0) && Building.isBitSet(flags, 4)) {
                if (Building.isBitSet(flags, 18)) {
                    if (Building.isBitSet(flags, 1)) {
                        Widget.drawImageFrame(sprite, 9, x, y, 0);
                    } else {
                        Widget.drawImageFrame(sprite, 17, x, y, 0);
                    }
                }
            } else {
                Widget.drawImageFrame(sprite, 1, x, y, 0);
            }
            if (!Building.isBitSet(flags, 1)) {
                Widget.drawImageFrame(sprite, 2, x, y, 0);
            } else if (Building.isBitSet(flags, 0) && Building.isBitSet(flags, 1) || Building.isBitSet(flags, 1) && Building.isBitSet(flags, 6)) {
                if (Building.isBitSet(flags, 18)) {
                    if (Building.isBitSet(flags, 0)) {
                        Widget.drawImageFrame(sprite, 10, x, y, 0);
                    } else {
                        Widget.drawImageFrame(sprite, 18, x, y, 0);
                    }
                }
            } else {
                Widget.drawImageFrame(sprite, 2, x, y, 0);
            }
            if (!Building.isBitSet(flags, 2)) {
                Widget.drawImageFrame(sprite, 3, x, y, 0);
            } else if (Building.isBitSet(flags, 2) && Building.isBitSet(flags, 3) || Building.isBitSet(flags, 2) && Building.isBitSet(flags, 5)) {
                if (Building.isBitSet(flags, 19)) {
                    if (Building.isBitSet(flags, 3)) {
                        Widget.drawImageFrame(sprite, 11, x, y, 0);
                    } else {
                        Widget.drawImageFrame(sprite, 19, x, y, 0);
                    }
                }
            } else {
                Widget.drawImageFrame(sprite, 3, x, y, 0);
            }
            if (!Building.isBitSet(flags, 3)) {
                Widget.drawImageFrame(sprite, 4, x, y, 0);
            } else if (Building.isBitSet(flags, 2) && Building.isBitSet(flags, 3) || Building.isBitSet(flags, 3) && Building.isBitSet(flags, 7)) {
                if (Building.isBitSet(flags, 19)) {
                    if (Building.isBitSet(flags, 2)) {
                        Widget.drawImageFrame(sprite, 12, x, y, 0);
                    } else {
                        Widget.drawImageFrame(sprite, 20, x, y, 0);
                    }
                }
            } else {
                Widget.drawImageFrame(sprite, 4, x, y, 0);
            }
            if (!Building.isBitSet(flags, 4)) {
                Widget.drawImageFrame(sprite, 5, x, y, 0);
            } else if (Building.isBitSet(flags, 5) && Building.isBitSet(flags, 4) || Building.isBitSet(flags, 4) && Building.isBitSet(flags, 0)) {
                if (Building.isBitSet(flags, 20)) {
                    if (Building.isBitSet(flags, 5)) {
                        Widget.drawImageFrame(sprite, 13, x, y, 0);
                    } else {
                        Widget.drawImageFrame(sprite, 21, x, y, 0);
                    }
                }
            } else {
                Widget.drawImageFrame(sprite, 5, x, y, 0);
            }
            if (!Building.isBitSet(flags, 5)) {
                Widget.drawImageFrame(sprite, 6, x, y, 0);
            } else if (Building.isBitSet(flags, 5) && Building.isBitSet(flags, 4) || Building.isBitSet(flags, 5) && Building.isBitSet(flags, 2)) {
                if (Building.isBitSet(flags, 20)) {
                    if (Building.isBitSet(flags, 4)) {
                        Widget.drawImageFrame(sprite, 14, x, y, 0);
                    } else {
                        Widget.drawImageFrame(sprite, 22, x, y, 0);
                    }
                }
            } else {
                Widget.drawImageFrame(sprite, 6, x, y, 0);
            }
            if (!Building.isBitSet(flags, 6)) {
                Widget.drawImageFrame(sprite, 7, x, y, 0);
            } else if (Building.isBitSet(flags, 7) && Building.isBitSet(flags, 6) || Building.isBitSet(flags, 6) && Building.isBitSet(flags, 1)) {
                if (Building.isBitSet(flags, 21)) {
                    if (Building.isBitSet(flags, 7)) {
                        Widget.drawImageFrame(sprite, 15, x, y, 0);
                    } else {
                        Widget.drawImageFrame(sprite, 23, x, y, 0);
                    }
                }
            } else {
                Widget.drawImageFrame(sprite, 7, x, y, 0);
            }
            if (!Building.isBitSet(flags, 7)) {
                Widget.drawImageFrame(sprite, 8, x, y, 0);
            } else if (Building.isBitSet(flags, 7) && Building.isBitSet(flags, 6) || Building.isBitSet(flags, 7) && Building.isBitSet(flags, 3)) {
                if (Building.isBitSet(flags, 21)) {
                    if (Building.isBitSet(flags, 6)) {
                        Widget.drawImageFrame(sprite, 16, x, y, 0);
                    } else {
                        Widget.drawImageFrame(sprite, 24, x, y, 0);
                    }
                }
            } else {
                Widget.drawImageFrame(sprite, 8, x, y, 0);
            }
            if (Building.isBitSet(flags, 16)) {
                Widget.drawImageFrame(sprite, 30, x, y, 0);
            }
            if (Building.isBitSet(flags, 17)) {
                Widget.drawImageFrame(sprite, 29, x, y, 0);
            }
            if (Building.isBitSet(flags, 23)) {
                Widget.drawImageFrame(sprite, 25, x, y, 0);
                Widget.drawImageFrame(sprite, 32, x, y, 0);
            }
            if (Building.isBitSet(flags, 22)) {
                Widget.drawImageFrame(sprite, 26, x, y, 0);
                Widget.drawImageFrame(sprite, 31, x, y, 0);
            }
            if (Building.isBitSet(flags, 24)) {
                Widget.drawImageFrame(sprite, 28, x, y, 0);
                Widget.drawImageFrame(sprite, 33, x, y, 0);
            }
            if (Building.isBitSet(flags, 25)) {
                Widget.drawImageFrame(sprite, 27, x, y, 0);
                Widget.drawImageFrame(sprite, 34, x, y, 0);
            }
            return;
        }
        // States 1 and 4 use drawBuilding, 2 the construction frame, 3, 13 and 14 the animated
        // parent while focused, 9 and 10 the special icon, 17 the special icon only if saved from
        // 9, and the other listed states draw image. States not listed, such as 6, 12 and 19, draw
        // nothing.
        switch (this.currentState) {
            case 1: {
                this.drawBuilding();
                break;
            }
            case 2: {
                // Construction frame index is (size - 2) * 5 + step, five frames per size: size 2
                // uses 0 to 4, size 3 uses 5 to 9.
                this.drawImageAt(CityBuildMap.tileImageC, (this.buildingSize - 2) * 5 + this.upgradeStep, this.x, this.y, 0);
                break;
            }
            case 3: {
                if (this.focused) {
                    if (this.parent == null) break;
                    Widget.applyAlpha(this.parent);
                    this.placeSprite(this.parent, this.x, this.y);
                    this.parent.paint();
                    break;
                }
                this.drawImageAt(this.image, this.imageId, this.x, this.y, 0);
                break;
            }
            case 4: {
                this.drawBuilding();
                break;
            }
            case 8: {
                this.drawImageAt(this.image, this.imageId, this.x, this.y, 0);
                break;
            }
            case 7: {
                this.drawImageAt(this.image, this.imageId, this.x, this.y, 0);
                break;
            }
            case 9: 
            case 10: {
                this.drawSpecialIcon();
                break;
            }
            case 11: {
                this.drawImageAt(this.image, this.imageId, this.x, this.y, 0);
                break;
            }
            case 17: {
                if (this.savedState == 9) {
                    this.drawSpecialIcon();
                    break;
                }
                this.drawImageAt(this.image, this.imageId, this.x, this.y, 0);
                break;
            }
            case 13: {
                if (this.focused) {
                    if (this.parent == null) break;
                    Widget.applyAlpha(this.parent);
                    this.placeSprite(this.parent, this.x, this.y);
                    this.parent.paint();
                    break;
                }
                this.drawImageAt(this.image, this.imageId, this.x, this.y, 0);
                break;
            }
            case 14: {
                if (this.focused) {
                    if (this.parent == null) break;
                    Widget.applyAlpha(this.parent);
                    this.placeSprite(this.parent, this.x, this.y);
                    this.parent.paint();
                    break;
                }
                this.drawImageAt(this.image, this.imageId, this.x, this.y, 0);
                break;
            }
            case 15: {
                this.drawImageAt(this.image, this.imageId, this.x, this.y, 0);
                break;
            }
            case 16: {
                this.drawImageAt(this.image, this.imageId, this.x, this.y, 0);
                break;
            }
            case 18: {
                this.drawImageAt(this.image, this.imageId, this.x, this.y, 0);
            }
        }
    }

    /**
     * Update step: measures elapsed from startTime, ends boost and label windows, advances
     * sprites, moves timed states on and flips focus for clipped types.
     */
    @Override
    final void onExit() {
        boolean newFocused = true;
        switch (this.category) {
            // Categories 0 and 1 advance elapsed only while active (category 1 also needs
            // canInteract); otherwise elapsed is left as it was and startTime is set from
            // GLLib.getCurrentTime().
            case 0: {
                if (!this.isActive) {
                    this.startTime = GLLib.getCurrentTime();
                    break;
                }
                this.elapsed = (int) (GameState.gameTime - this.startTime);
                break;
            }
            case 1: {
                if (!(this.canInteract && this.isActive)) {
                    this.startTime = GLLib.getCurrentTime();
                    break;
                }
                this.elapsed = (int) (GameState.gameTime - this.startTime);
                break;
            }
            default: {
                this.elapsed = (int) (GameState.gameTime - this.startTime);
            }
        }
        if (this.boosted && GameState.gameTime / 1000L - this.boostStartSec > 4L) {
            this.boosted = false;
        }
        if (this.showTimer && GameState.gameTime / 1000L - this.showTimerStartSec > 4L) {
            this.showTimer = false;
        }
        // The popup sprite advances under the same conditions paint uses to draw it, without the
        // active and interactive checks.
        if (this.popupPending && this.popupFlag == 0 && this.currentState != 4 && this.popupSprite != null) {
            this.popupSprite.advance(GLLib.frameTime);
        }
        if (this.hasActiveSprite && this.statusSprite != null) {
            this.statusSprite.advance(GLLib.frameTime);
        }
        // The star animation advances for residential buildings until it finishes.
        if (this.isResidential && !this.levelSprite.isFinished()) {
            this.levelSprite.advance(GLLib.frameTime);
        }
        switch (this.currentState) {
            case 1: {
                this.placeSprite(this.statusSprite, this.x, this.y);
                this.statusSprite.advance(GLLib.frameTime);
                break;
            }
            case 2: {
                this.mainSprite.advance(GLLib.frameTime);
                break;
            }
            case 7: {
                // Only ids above 500 leave state 7, once elapsed passes totalDuration; the surplus
                // goes into overtime because state 8 restarts elapsed at 0. Total 30000 and
                // elapsed 30400 give overtime 400.
                if (this.buildingId <= 500 || this.elapsed <= this.totalDuration) break;
                this.overtime = this.elapsed - this.totalDuration;
                this.imageId = 1;
                this.draw();
                this.setState(8);
                if (!this.updateVisibility()) break;
                GameState.playSound(19, 1);
                break;
            }
            case 8: {
                // State 8 moves to 9 once elapsed plus overtime passes duration, but not during
                // the tutorial or while GameState.decayBlocked is set. Duration 60000 with
                // overtime 400 triggers after elapsed 59600.
                if (this.elapsed + this.overtime <= (long) this.duration || GameState.tutorialActive || GameState.decayBlocked) break;
                this.setState(9);
                break;
            }
            case 10: {
                // After more than 5000 ms state 10 ends: GameState is told, the building becomes
                // id 500 in place and enters state 3.
                if (this.elapsed <= 5000) break;
                GameState.onDebrisCleared(this);
                this.initFromId(500, this.x, this.y);
                this.setState(3);
                this.draw();
                break;
            }
            case 11: {
                // After more than 1000 ms the product is collected; experience and the column 31
                // reward are paid only at home, then the building becomes id 500 in state 3.
                if (this.elapsed <= 1000) break;
                GameState.onProductCollected(this);
                if (!GameState.friendVisit) {
                    GameState.addExperience(1, this);
                    GameState.addReward(CityBuildMap.getDataValue(this.typeIndex, 31), this);
                    GameState.trackEvent(2028, this.buildingId);
                }
                this.updateStatusIcon();
                this.draw();
                this.initFromId(500, this.x, this.y);
                this.setState(3);
                if (!this.updateVisibility()) break;
                GameState.playSound(20, 1);
                break;
            }
            case 14: {
                if (this.focused) {
                    this.parent.advance(GLLib.frameTime);
                }
                // State 14 lasts the 1000 ms setState gives it; then the timer restarts at full
                // length and the yield is paid at home, category 6 through addBonus and the others
                // as base coins plus getBonusValue.
                if (this.elapsed <= this.totalDuration) break;
                this.startTime = GameState.gameTime;
                this.elapsed = 0;
                this.totalDuration = this.getDuration();
                if (!GameState.friendVisit) {
                    if (this.isBonusType) {
                        this.inProgress = false;
                        GameState.addBonus(CityBuildMap.getDataValue(this.typeIndex, GameState.dataColumnOffset + 15), this);
                        GameState.addExperience(1, this);
                        GameState.trackEvent(2029, this.buildingId);
                    } else {
                        GameState.addCoins(CityBuildMap.getDataValue(this.typeIndex, GameState.dataColumnOffset + 15) + this.getBonusValue(), this);
                        GameState.addExperience(1, this);
                        GameState.lastBonus = this.getBonusValue();
                        GameState.trackEvent(2027, this.buildingId);
                    }
                }
                GameState.onProductCollected(this);
                if (this.isResidential) {
                    CityBuildMap.updateBuildingLevel(this);
                }
                // Next state by category: 0 goes to 15, 1 to 16, 2 and 6 to 3, and category 4 by
                // its column 9 value 4, 5 or 6. Any other case stays in state 14 with the fresh
                // timer.
                switch (this.category) {
                    case 0: {
                        this.setState(15);
                        break;
                    }
                    case 1: {
                        this.setState(16);
                        break;
                    }
                    case 2: 
                    case 6: {
                        this.setState(3);
                    }
                }
                if (this.category != 4) break;
                switch (CityBuildMap.getDataValue(this.typeIndex, 9)) {
                    case 4: {
                        this.setState(15);
                        break;
                    }
                    case 5: {
                        this.setState(16);
                        break;
                    }
                    case 6: {
                        this.setState(3);
                    }
                }
                break;
            }
            case 3: {
                switch (this.category) {
                    case 0: 
                    case 1: 
                    case 2: 
                    case 4: 
                    case 6: {
                        // Categories 0, 1, 2, 4 and 6 move to state 13 once the timer passes
                        // totalDuration, except isSpecial ones.
                        if (this.elapsed <= this.totalDuration || this.isSpecial) break;
                        this.startMinute = (int) (GameState.gameTime / 1000L / 60L);
                        this.setState(13);
                        break;
                    }
                }
                if (!this.focused) break;
                this.parent.advance(GLLib.frameTime);
                break;
            }
            case 4: {
                this.placeSprite(this.statusSprite, this.x, this.y);
                this.statusSprite.advance(GLLib.frameTime);
                break;
            }
            case 13: {
                if (!this.focused) break;
                this.parent.advance(GLLib.frameTime);
            }
        }
        // Toggle the focused flag after a randomized interval
        if (this.isTimerEnabled() && GameState.gameTime > this.nextToggleTime) {
            // Each flip inverts focused and sets z-order 3 when focused, 2 otherwise.
            if (this.focused) {
                newFocused = false;
            }
            if (this.focused != newFocused) {
                this.focused = newFocused;
                // The next flip comes 5000 ms plus GLLib.random(0, 2000) later. nextToggleTime
                // starts at 0, so the first flip happens on the first eligible frame.
                this.nextToggleTime = GameState.gameTime + 5000L + GLLib.random(0, 2000);
                if (newFocused) {
                    this.setZOrder(3);
                } else {
                    this.setZOrder(2);
                }
            }
        }
    }

    /**
     * Sort key with y in the high bits: y 5 and x 300 give 5 * 1024 + 300 = 5420. States 1 and 4
     * add 1048576, so while x and y stay under 1024 their key exceeds that of any building in
     * another state.
     */
    @Override
    final void updateSortKey() {
        this.sortKey = (this.y << 10) + this.x;
        if (this.currentState == 1 || this.currentState == 4) {
            this.sortKey += 1048576;
        }
    }

    /**
     * In state 2 the superclass measures the construction frame instead of the building's image;
     * the real image and index are put back afterwards so drawing is unaffected.
     */
    @Override
    final void updateBounds() {
        SpriteFrame oldImage = this.image;
        int oldImageId = this.imageId;
        if (this.currentState == 2) {
            this.image = CityBuildMap.tileImageC;
            this.imageId = (this.buildingSize - 2) * 5 + this.upgradeStep;
        }
        super.updateBounds();
        this.image = oldImage;
        this.imageId = oldImageId;
    }

    /**
     * Marks the building's area for redraw unless GameState has suspended redraws. State 2
     * invalidates the construction frame, capped at 14: size 4 at step 5 gives 15 and uses 14.
     * Other states reach Widget.draw only while updateVisibility returns true.
     */
    @Override
    public final void draw() {
        if (GameState.redrawSuspended) {
            return;
        }
        switch (this.currentState) {
            case 2: {
                int step = (this.buildingSize - 2) * 5 + this.upgradeStep;
                if (step > 14) {
                    step = 14;
                }
                GameState.invalidateArea(CityBuildMap.tileImageC, step, this.x, this.y);
                break;
            }
            default: {
                if (!this.updateVisibility()) break;
                super.draw();
            }
        }
    }

    /**
     * Button 1 shows a one-time message while CityBuildMap.reservedFlag is set, then plays star
     * sequence 15; button 2 plays 16. paint keeps drawing the stars until the sequence finishes.
     */
    public final void onButtonClick(int buttonIndex) {
        switch (buttonIndex) {
            case 1: {
                if (CityBuildMap.reservedFlag) {
                    ElementPanel.showStringById(1, 13351, true, true);
                    CityBuildMap.reservedFlag = false;
                }
                this.levelSprite.setSequence(15, 5);
                break;
            }
            case 2: {
                this.levelSprite.setSequence(16, 5);
            }
        }
    }

    /**
     * Returns the construction step count, upgradeStep, not the level field.
     */
    final int getLevel() {
        return this.upgradeStep;
    }

    /** True when GameState lets this building be upgraded and steps more construction steps fit below maxLevel from step. */
    final boolean canUpgrade(int steps, int step) {
        // maxLevel 5 at step 3 allows 2 more steps but not 3.
        return GameState.canUpgrade(this.buildingId) && step + steps <= this.maxLevel;
    }

    /**
     * Always exactly one step through incrementLevel, which charges for it itself.
     */
    final void upgrade(boolean pay) {
        this.incrementLevel();
    }

    /** Pays the selling price and takes the building off the map. */
    final void sell() {
        GameState.onBuildingSold(this);
        // The footprint is cleared while x, y and size are still valid, before onUnload disposes
        // the building and frees its slot.
        this.cityMap.clearFootprintAt(this.x, this.y, this.buildingSize);
        this.onUnload();
    }

    public final boolean isPopupFor(int id) {
        return this.popupShown && this.popupId == id;
    }

    /**
     * Draws overlays on top of the body: bars, status or popup sprites, stars, label and bonus
     * text. Resetting hasActiveSprite and timerRunning first makes them describe only this frame.
     * A negative imageId or z-order 1 draws no overlays.
     */
    final void paint() {
        if (this.image == null && this.parent == null) {
            return;
        }
        this.hasActiveSprite = false;
        this.timerRunning = false;
        if (this.imageId < 0 || this.zOrder == 1) {
            return;
        }
        switch (this.currentState) {
            case 3: {
                // A category 6 building not yet in progress shows its status icon 67 units lower,
                // plus the bar while boosted or while ElementPanel.autoToggle is on.
                if (!this.inProgress && this.category == 6) {
                    this.drawPopup(this.x, this.y + GameState.toWorld(67), this.buildingSize);
                    if (this.boosted || ElementPanel.autoToggle) {
                        this.drawTimer(this.x, this.y, this.buildingSize, this.elapsed, this.totalDuration);
                    }
                    break;
                }
                // An interactive, active building shows only the bar, and never for category 3 or
                // id 500; any other building shows drawPopup's aux sequence instead.
                if (this.canInteract && this.isActive) {
                    if (this.category != 3 && this.buildingId != 500 && (this.boosted || ElementPanel.autoToggle)) {
                        this.drawTimer(this.x, this.y, this.buildingSize, this.elapsed, this.totalDuration);
                    }
                    break;
                }
                this.drawPopup(this.x, this.y, this.buildingSize);
                break;
            }
            case 2: {
                int baseY = this.y;
                int cx = this.x + this.buildingSize * 96 / 2;
                // The animation rises 12 units per step above the site: step 3 puts it 48 + 36 =
                // 84 above y.
                int sy = baseY - 48 - this.upgradeStep * 12;
                this.placeSprite(this.mainSprite, cx, sy);
                if (!this.mainSprite.isFinished()) {
                    this.mainSprite.paint();
                } else {
                    this.showTimer = false;
                }
                int tx = GameState.toScreen(this.x + this.buildingSize * 96 / 2) - GameState.cameraX;
                int ty = GameState.toScreen(this.y - 48 + 80) - GameState.cameraY;
                GameState.fonts[2].setPalette(3);
                // The step counter reads "step/max", such as 2/5, or "max*step" for language 17.
                if (GameState.language == 17) {
                    GameState.fonts[2].drawString(GLLib.graphics, new StringBuffer().append(this.maxLevel).append("*").append(this.upgradeStep).toString(), tx, ty, 33);
                    break;
                }
                GameState.fonts[2].drawString(GLLib.graphics, new StringBuffer().append(this.upgradeStep).append("/").append(this.maxLevel).toString(), tx, ty, 33);
                break;
            }
            case 7: {
                if (!this.boosted && !ElementPanel.autoToggle) break;
                this.drawTimer(this.x, this.y, this.buildingSize, this.elapsed, this.totalDuration);
                break;
            }
            case 13: 
            case 15: 
            case 16: {
                this.drawPopup(this.x, this.y, this.buildingSize);
                break;
            }
            case 8: {
                this.drawPopup(this.x, this.y, this.buildingSize);
                break;
            }
            case 9: {
                this.drawPopup(this.x, this.y, this.buildingSize);
                break;
            }
            case 10: {
                // States 10, 11 and 14 use the fixed limits onExit waits for, 5000 ms and 1000 ms.
                this.drawTimer(this.x, this.y, this.buildingSize, this.elapsed, 5000);
                break;
            }
            case 11: 
            case 14: {
                this.drawTimer(this.x, this.y, this.buildingSize, this.elapsed, 1000);
                break;
            }
            case 17: {
                this.drawPopup(this.x, this.y, this.buildingSize);
            }
        }
        // The popup overlay plays while pending, unflagged, outside state 4 and on an interactive,
        // active building; when it finishes, popupShown and popupPending are both cleared.
        if (this.popupPending && this.popupFlag == 0 && this.currentState != 4 && this.isActive && this.canInteract) {
            this.hasOverlay = true;
            int size = this.buildingSize;
            if (this.popupSprite == null) {
                this.popupSprite = GameState.createSprite(198);
            }
            int px = size * 96 / 2 + this.x;
            int py = size * 48 / 2 + this.y - this.getHeightOffset() - 40;
            // Id 124's popup sits 30 higher; other ids follow getYOffset.
            int drawY = this.buildingId == 124 ? py + (this.getYOffset() - 30) : py + this.getYOffset();
            this.placeSprite(this.popupSprite, px, drawY);
            this.popupSprite.paint();
            if (this.popupSprite.isFinished()) {
                this.popupShown = false;
                this.popupPending = false;
            }
        } else {
            this.hasOverlay = false;
        }
        // The && chain binds first: stars show on the home map with autoToggle for residential
        // buildings outside states 1, 2 and 4, and always while a star animation is still running.
        if (!GameState.friendVisit && ElementPanel.autoToggle && this.isResidential && this.currentState != 1 && this.currentState != 4 && this.currentState != 2 || !this.levelSprite.isFinished()) {
            this.drawLevelStars();
        }
        if (this.showTimer) {
            int baseX = this.x;
            int baseY = this.y;
            int camX = GameState.cameraX;
            int camY = GameState.cameraY;
            String str = null;
            // Label string by state; in state 3 only when a bar was drawn this frame and not for
            // categories 2 and 6, with category 0 or column 9 value 4 taking the other string.
            switch (this.currentState) {
                case 10: {
                    str = GameState.getString(13367);
                    break;
                }
                case 11: 
                case 14: {
                    str = GameState.getString(13363);
                    break;
                }
                case 2: {
                    str = GameState.getString(13364);
                    break;
                }
                case 3: {
                    if (!this.timerRunning || this.category == 2 || this.category == 6) break;
                    if (this.category == 0 || CityBuildMap.getDataValue(this.typeIndex, 9) == 4) {
                        str = GameState.getString(13366);
                        break;
                    }
                    str = GameState.getString(13365);
                }
            }
            if (str != null) {
                int ow = this.buildingSize * 96 / 2;
                int oh = this.buildingSize * 48 / 2 - this.getHeightOffset() - 3;
                int textY = this.buildingId == 124 ? baseY + (this.getYOffset() - 60) : baseY + (this.getYOffset() - 30);
                int ox = GameState.toScreen(baseX);
                int oy = GameState.toScreen(textY);
                ow = GameState.toScreen(ow);
                oh = GameState.toScreen(oh);
                int px = ow - camX + ox;
                int py = oy - 15 + (oh - camY);
                // Language 15 moves the label 5 pixels up.
                if (GameState.language == 15) {
                    py -= 5;
                }
                GLLib.setColor(65280);
                GameState.fonts[2].setPalette(3);
                GameState.fonts[2].drawString(GLLib.graphics, str, px, py, 33);
            }
        }
        if (this.showBonus) {
            int baseX = this.x;
            int baseY = this.y;
            int camX = GameState.cameraX;
            int camY = GameState.cameraY;
            int ow = this.buildingSize * 96 / 2;
            int oh = this.buildingSize * 48 / 2 - this.getHeightOffset() + 40;
            int ox = GameState.toScreen(baseX);
            int oy = GameState.toScreen(baseY);
            ow = GameState.toScreen(ow);
            oh = GameState.toScreen(oh);
            int px = ox + (ow - camX);
            int py = oy + (oh - camY);
            StringBuffer str = new StringBuffer();
            // Bonus text per language for bonusPercent 10 and extraBonus 5: language 11 writes "+
            // % 15", 17 writes "%15 +", and others "+ 15%".
            if (GameState.language == 11) {
                str.append(new StringBuffer().append("+ % ").append(this.bonusPercent + this.extraBonus).toString());
            } else if (GameState.language == 17) {
                str.append(new StringBuffer().append("%").append(this.bonusPercent + this.extraBonus).append(" +").toString());
            } else {
                str.append(new StringBuffer().append("+ ").append(this.bonusPercent + this.extraBonus).append("%").toString());
            }
            GameState.fonts[2].setPalette(3);
            GameState.fonts[2].drawString(GLLib.graphics, str.toString(), px, py, 33);
        }
    }

    /**
     * Gives a building a random state from GLLib.random(0, 3), each outcome followed by
     * maybeStartAlert. Category 3 only goes through state 6; category 5 other than id 500 picks
     * state 19, 8 or 9; categories 0 and 1 first take state 6, then pick their waiting state,
     * state 3 with a part-run timer, or 13.
     */
    public final void chooseRandomState() {
        switch (this.category) {
            case 3: {
                this.setState(6);
                break;
            }
            case 5: {
                if (this.buildingId == 500) {
                    return;
                }
                switch (GLLib.random(0, 3)) {
                    case 0: {
                        this.randomizeTimer();
                        this.setState(19);
                        this.maybeStartAlert();
                        break;
                    }
                    case 1: {
                        this.randomizeTimer();
                        this.setState(8);
                        this.maybeStartAlert();
                        break;
                    }
                    case 2: {
                        this.setState(9);
                        this.maybeStartAlert();
                    }
                }
                break;
            }
            case 0: {
                this.setState(6);
                switch (GLLib.random(0, 3)) {
                    case 0: {
                        this.setState(15);
                        this.maybeStartAlert();
                        break;
                    }
                    case 1: {
                        this.randomizeTimer();
                        this.setState(3);
                        this.maybeStartAlert();
                        break;
                    }
                    case 2: {
                        this.setState(13);
                        this.maybeStartAlert();
                    }
                }
                break;
            }
            case 1: {
                this.setState(6);
                switch (GLLib.random(0, 3)) {
                    case 0: {
                        this.setState(16);
                        this.maybeStartAlert();
                        break;
                    }
                    case 1: {
                        this.randomizeTimer();
                        this.setState(3);
                        this.maybeStartAlert();
                        break;
                    }
                    case 2: {
                        this.setState(13);
                        this.maybeStartAlert();
                    }
                }
                break;
            }
            case 2: 
            case 4: 
            case 6: {
                this.setState(6);
                // Ids 200 to 202 stay in the state that state 6 routed them to.
                if (this.buildingId >= 200 && this.buildingId <= 202) break;
                switch (GLLib.random(0, 3)) {
                    case 0: 
                    case 1: {
                        this.randomizeTimer();
                        this.setState(3);
                        this.maybeStartAlert();
                        break;
                    }
                    case 2: {
                        this.setState(13);
                        this.maybeStartAlert();
                    }
                }
                break;
            }
        }
    }

    /**
     * Map footprint type for the current state: 3 for working and waiting states, 6 for states 7
     * to 11 and 19, 4 for construction, and in state 3 by category and id (300 gives 1, 500 gives
     * 2, other category 5 ids 6). Unlisted states return -1 without touching the cache, and state
     * 1 returns the cached value.
     */
    public final int getResourceType() {
        switch (this.currentState) {
            case 15: 
            case 16: 
            case 12: 
            case 13: 
            case 14: {
                this.resourceType = 3;
                break;
            }
            case 7: 
            case 8: 
            case 9: 
            case 10: 
            case 11: 
            case 19: {
                this.resourceType = 6;
                break;
            }
            case 2: {
                this.resourceType = 4;
                break;
            }
            case 1: {
                break;
            }
            case 3: {
                switch (this.category) {
                    case 0: 
                    case 1: 
                    case 2: 
                    case 4: 
                    case 6: {
                        this.resourceType = 3;
                        break;
                    }
                    case 3: {
                        switch (this.buildingId) {
                            case 300: {
                                this.resourceType = 1;
                                break;
                            }
                            default: {
                                this.resourceType = 3;
                            }
                        }
                        break;
                    }
                    case 5: {
                        switch (this.buildingId) {
                            case 500: {
                                this.resourceType = 2;
                                break;
                            }
                            default: {
                                this.resourceType = 6;
                            }
                        }
                        break;
                    }
                    default: {
                        this.resourceType = 3;
                    }
                }
                break;
            }
            default: {
                return -1;
            }
        }
        return this.resourceType;
    }

    public final boolean isPopupHidden() {
        return !this.popupShown;
    }

    /**
     * Finishes an open popup: a normal one applies its action through tick(false), type 7 starts
     * an alert, and both then play the closing sequence 32 past the opening one, so id 2 plays 36
     * or 37.
     */
    public final void closePopup() {
        if (!this.popupShown) {
            return;
        }
        this.popupShown = false;
        this.popupFlag = 0;
        if (this.popupType != 7) {
            this.tick(false);
            this.popupSprite.setSequence((this.popupId << 1) + 32, 3);
        } else {
            this.startAlert();
            this.popupSprite.setSequence((this.popupId << 1) + 32 + 1, 3);
        }
    }

    /**
     * Icon type per state: 1 for 15 and 16, 2 for 13, 3 for 2, 4 for 8, 5 for 9, 6 for 17,
     * otherwise 0.
     */
    public final int getPopupIconType() {
        int iconType = 0;
        switch (this.currentState) {
            case 1: {
                break;
            }
            case 15: 
            case 16: {
                iconType = 1;
                break;
            }
            case 13: {
                iconType = 2;
                break;
            }
            case 2: {
                iconType = 3;
                break;
            }
            case 8: {
                iconType = 4;
                break;
            }
            case 9: {
                iconType = 5;
                break;
            }
            case 17: {
                iconType = 6;
                break;
            }
            default: {
                return 0;
            }
        }
        return iconType;
    }

    /**
     * Enters state 17 unless already there. On a friend's map help is spent first through action 7
     * and its rewards are paid at once; with no help left nothing happens.
     */
    public final void startAlert() {
        if (this.currentState == 17) {
            return;
        }
        if (GameState.friendVisit) {
            if (this.checkAndUseResource(1, 7)) {
                this.runActions(true, 7);
                this.setState(17);
            }
        } else {
            // Set before setState because setState keeps the older savedState when the previous
            // state is 4; this way a building in state 4 returns to 4.
            this.savedState = this.currentState;
            this.setState(17);
        }
    }

    public final boolean isInWaitState() {
        return this.currentState == 15 || this.currentState == 16;
    }

    /**
     * Id 300 gets z-order 1, which makes onEnter draw its pieces and paint skip overlays;
     * otherwise 3 while focused and 2 if not.
     */
    public final void updateStatusIcon() {
        if (this.buildingId == 300) {
            this.iconType = 1;
        } else if (this.focused) {
            this.iconType = 3;
        } else {
            this.iconType = 2;
        }
        this.setZOrder(this.iconType);
    }

    final void onLoad() {
        this.loadSprites(true);
    }

    final void onUnload() {
        this.dispose(true);
    }

    /**
     * Starts a boost when not already boosted and either no bar was drawn on the latest frame or
     * autoToggle is on; other info is hidden and a fresh label window starts.
     */
    public final void startBoost() {
        if (!this.timerRunning && !this.boosted || ElementPanel.autoToggle && this.timerRunning && !this.boosted) {
            GameState.hideAllInfo();
            this.boosted = true;
            this.boostStartSec = (int) (GameState.gameTime / 1000L);
            this.startShowTimer();
        }
    }

    public final void hide() {
        this.canInteract = false;
    }

    /**
     * Handles a tap. Outside construction, a building with interaction off shows message 13370
     * with sound 34, and an inactive one ignores the tap.
     */
    public final void onTouch() {
        if (this.currentState != 2 && !this.canInteract) {
            ElementPanel.showStringById(1, 13370, true, true);
            GameState.playSound(34, 1);
            return;
        }
        if (this.currentState != 2 && (!this.canInteract || !this.isActive)) {
            return;
        }
        this.startBoost();
        // An open, unflagged popup takes the tap: its id becomes ElementPanel.mapIndex, against
        // which checkAndUseResource spends help on a friend's map, and a dialog opens.
        if (this.popupShown && this.popupFlag == 0) {
            ElementPanel.mapIndex = this.popupId;
            if (CityBuildMap.dirtyFlag) {
                ElementPanel.showStringById(1, 10256, true, true);
                CityBuildMap.dirtyFlag = false;
            } else {
                ElementPanel.showStringById(2, 13352, true, true);
            }
            ElementPanel.rewardAmount = 1;
            return;
        }
        this.popupShown = false;
        // Hints are cleared unless the building is in state 15 or 16.
        if (!isInWaitState()) {
            GameState.hintShown = false;
            GameState.hintBlinking = false;
            GameState.hintTarget = -1;
        }
        switch (this.currentState) {
            // Each action is paid first and changes state only when paid: at home state 9 costs 1
            // (action 5), 17 costs 2 (action 6) and restores the saved state, and 8 and 13 cost 1.
            case 9: {
                if (!this.checkAndUseResource(1, 5)) break;
                this.setState(10);
                break;
            }
            case 17: {
                if (!this.checkAndUseResource(2, 6)) break;
                this.setState(this.savedState);
                this.runActions(false, 6);
                break;
            }
            case 8: {
                if (!this.checkAndUseResource(1, 4)) break;
                this.setState(11);
                break;
            }
            case 13: {
                if (!this.checkAndUseResource(1, 2)) break;
                this.setState(14);
                break;
            }
            case 3: {
                // Id 500 opens stage 5 and is stored as cityMap.pendingBuilding; ids 600 to 604
                // not in progress open the same dialog with specialType 0, 2, 1, 3 and 4 for 600,
                // 601, 602, 603 and 604.
                if (this.buildingId == 500) {
                    ElementPanel.enterStage(5, -1, true);
                    this.cityMap.pendingBuilding = this;
                }
                if (this.buildingId == 600 && !this.inProgress) {
                    GameState.specialType = 0;
                    GameState.selectedBuilding = this;
                    ElementPanel.rewardAmount = 2;
                    ElementPanel.showStringById(2, 13350, true, true);
                    break;
                }
                if (this.buildingId == 602 && !this.inProgress) {
                    GameState.specialType = 1;
                    GameState.selectedBuilding = this;
                    ElementPanel.rewardAmount = 2;
                    ElementPanel.showStringById(2, 13350, true, true);
                    break;
                }
                if (this.buildingId == 601 && !this.inProgress) {
                    GameState.specialType = 2;
                    GameState.selectedBuilding = this;
                    ElementPanel.rewardAmount = 2;
                    ElementPanel.showStringById(2, 13350, true, true);
                    break;
                }
                if (this.buildingId == 603 && !this.inProgress) {
                    GameState.specialType = 3;
                    GameState.selectedBuilding = this;
                    ElementPanel.rewardAmount = 2;
                    ElementPanel.showStringById(2, 13350, true, true);
                    break;
                }
                if (this.buildingId == 604 && !this.inProgress) {
                    GameState.specialType = 4;
                    GameState.selectedBuilding = this;
                    ElementPanel.rewardAmount = 2;
                    ElementPanel.showStringById(2, 13350, true, true);
                    break;
                }
                break;
            }
            case 2: {
                if (GameState.canUpgrade(this.buildingId)) {
                    this.incrementLevel();
                    break;
                }
                break;
            }
            case 15: {
                // State 15 pays column 22 in money, not on a friend's map and not at tutorial step
                // 0; state 16 pays column 23 in energy, not on a friend's map. Both restart a full
                // timer, enter state 3 and clear a shown hint.
                if (GameState.friendVisit || true == GameState.tutorialActive && GameState.getTutorialStep() == 0 || !GameState.trySpendMoney(CityBuildMap.getDataValue(this.typeIndex, 22))) break;
                this.startTime = GameState.gameTime;
                this.elapsed = 0;
                this.totalDuration = this.getDuration();
                GameState.trackEvent(2026, this.buildingId);
                QuestManager.onInvest(this);
                this.setState(3);
                if (!GameState.hintShown) break;
                GameState.hintShown = false;
                GameState.hintBlinking = false;
                GameState.hintTarget = -1;
                break;
            }
            case 16: {
                if (GameState.friendVisit || !GameState.useEnergy(CityBuildMap.getDataValue(this.typeIndex, 23))) break;
                this.startTime = GameState.gameTime;
                this.elapsed = 0;
                this.totalDuration = this.getDuration();
                GameState.trackEvent(2025, this.buildingId);
                QuestManager.onInvest(this);
                this.setState(3);
                if (!GameState.hintShown) break;
                GameState.hintShown = false;
                GameState.hintBlinking = false;
                GameState.hintTarget = -1;
            }
        }
    }

    /**
     * True only for clipped types outside states 1, 2 and 4; onExit flips their focus only then.
     */
    final boolean isTimerEnabled() {
        if (!this.clipped || this.currentState == 1 || this.currentState == 2 || this.currentState == 4) {
            return false;
        }
        return true;
    }

    public final void refreshLevel() {
        int min = CityBuildMap.getDataValue(this.typeIndex, 13);
        int max = CityBuildMap.getDataValue(this.typeIndex, 14);
        if (min == 0 || max == 0) {
            this.storedValue = 0;
        }
        // min 10 and max 50 at level 2 give 10 + 40 * 2 / 4 = 30, and level 4 reaches max.
        this.storedValue = min + (max - min) * this.level / 4;
    }

    final void ensureMainSprite() {
        if (this.category == 5) {
            return;
        }
        if (this.mainSprite == null) {
            this.mainSprite = GameState.createSprite(194);
        }
    }

    /**
     * Opens a popup and plays its opening sequence: id 3 plays 6, or 7 for type 7.
     */
    public final void showPopup(int id, int type, int flag) {
        this.popupShown = true;
        this.popupPending = true;
        this.popupId = id;
        this.popupType = type;
        this.popupFlag = flag;
        if (this.popupSprite == null) {
            this.popupSprite = GameState.createSprite(198);
        }
        if (type != 7) {
            this.popupSprite.setSequence(id << 1, -1);
        } else {
            this.popupSprite.setSequence((id << 1) + 1, -1);
        }
    }

    /**
     * Enters a state and sets up its sprites, timer and footprint. Entering 17 from 17 is ignored
     * so savedState is not overwritten. Every call records previousState and clears the label
     * window, which states 2, 3, 10, 11 and 14 start again.
     */
    public final void setState(int newState) {
        if (this.currentState == 17 && newState == 17) {
            return;
        }
        this.previousState = this.currentState;
        this.currentState = newState;
        this.showTimer = false;
        switch (newState) {
            case 1: {
                this.upgradeStep = 0;
                // The status sequence depends on size: size 2 gives 7.
                this.statusSprite.setSequence(this.buildingSize + 6 - 1, -1);
                this.setZOrder(4);
                break;
            }
            case 2: {
                this.startShowTimer();
                this.cityMap.placeFootprint(this.x, this.y, 4, this.slotIndex, this.buildingSize);
                this.setZOrder(2);
                break;
            }
            case 6: {
                // State 6 restarts the full timer and passes straight on to the category's working
                // state, so the nested setState makes previousState 6. Categories 3 and 5 go to 3
                // like 2 and 6, and category 4 follows column 9.
                this.startTime = GameState.gameTime;
                this.elapsed = 0;
                this.totalDuration = this.getDuration();
                switch (this.category) {
                    case 0: {
                        this.setState(15);
                        break;
                    }
                    case 1: {
                        this.setState(16);
                        break;
                    }
                    case 2: 
                    case 6: {
                        this.setState(3);
                        this.cityMap.placeFootprint(this.x, this.y, this.getResourceType(), this.slotIndex, this.buildingSize);
                        break;
                    }
                    case 3: 
                    case 5: {
                        this.setState(3);
                        this.cityMap.placeFootprint(this.x, this.y, this.getResourceType(), this.slotIndex, this.buildingSize);
                        break;
                    }
                    case 4: {
                        switch (CityBuildMap.getDataValue(this.typeIndex, 9)) {
                            case 4: {
                                this.setState(15);
                                break;
                            }
                            case 5: {
                                this.setState(16);
                                break;
                            }
                            case 6: {
                                this.setState(3);
                            }
                        }
                    }
                }
                // The footprint is written again with the type of the state just entered.
                this.updateStatusIcon();
                this.cityMap.placeFootprint(this.x, this.y, this.getResourceType(), this.slotIndex, this.buildingSize);
                break;
            }
            case 4: {
                this.statusSprite.setSequence(this.buildingSize + 6 - 1, -1);
                this.setZOrder(4);
                break;
            }
            case 7: {
                this.cityMap.placeFootprint(this.x, this.y, 6, this.slotIndex, this.buildingSize);
                break;
            }
            case 13: {
                // Categories 0, 1, 2 and 4 show status sequence 1 and category 6 sequence 10;
                // clipped ones restart the parent at sequence 0.
                switch (this.category) {
                    case 2: 
                    case 4: {
                        this.statusSprite.setSequence(1, -1);
                        break;
                    }
                    case 0: {
                        this.statusSprite.setSequence(1, -1);
                        break;
                    }
                    case 1: {
                        this.statusSprite.setSequence(1, -1);
                        break;
                    }
                    case 6: {
                        this.statusSprite.setSequence(10, -1);
                    }
                }
                if (this.clipped && this.parent != null) {
                    this.parent.setSequence(0, -1);
                }
                break;
            }
            case 8: {
                // Footprint type 6, status sequence 3, a new timer and image 1.
                this.cityMap.placeFootprint(this.x, this.y, 6, this.slotIndex, this.buildingSize);
                this.statusSprite.setSequence(3, -1);
                this.startTime = GameState.gameTime;
                this.imageId = 1;
                this.elapsed = 0;
                this.updateStatusIcon();
                this.draw();
                break;
            }
            case 9: {
                this.statusSprite.setSequence(4, -1);
                this.updateStatusIcon();
                this.draw();
                break;
            }
            case 15: {
                this.statusSprite.setSequence(0, -1);
                break;
            }
            case 16: {
                this.statusSprite.setSequence(2, -1);
                break;
            }
            case 10: {
                this.startTime = GameState.gameTime;
                this.elapsed = 0;
                this.startShowTimer();
                break;
            }
            case 11: {
                this.startTime = GameState.gameTime;
                this.elapsed = 0;
                this.startShowTimer();
                this.updateStatusIcon();
                break;
            }
            case 3: {
                // Categories 0, 1, 2, 4 and 6 start the label window, and category 6 also shows
                // status sequence 11.
                switch (this.category) {
                    case 2: 
                    case 4: {
                        this.startShowTimer();
                        break;
                    }
                    case 0: {
                        this.startShowTimer();
                        break;
                    }
                    case 1: {
                        this.startShowTimer();
                        break;
                    }
                    case 6: {
                        this.statusSprite.setSequence(11, -1);
                        this.startShowTimer();
                    }
                }
                if (this.clipped && this.parent != null) {
                    this.parent.setSequence(0, -1);
                }
                this.updateStatusIcon();
                this.cityMap.placeFootprint(this.x, this.y, this.getResourceType(), this.slotIndex, this.buildingSize);
                break;
            }
            case 14: {
                this.startTime = GameState.gameTime;
                this.elapsed = 0;
                // State 14 always lasts 1000 ms before onExit pays out.
                this.totalDuration = 1000;
                this.startShowTimer();
                if (this.clipped && this.parent != null) {
                    this.parent.setSequence(0, -1);
                }
                break;
            }
            case 17: {
                // Entering from 4 keeps the older savedState, which startAlert has already set to
                // 4 at home.
                if (this.previousState != 4) {
                    this.savedState = this.previousState;
                }
                this.statusSprite.setSequence(13, -1);
                this.draw();
                this.updateStatusIcon();
                break;
            }
            case 19: {
                // State 19 sets a full timer and passes on to 7 at once, so the building ends in 7
                // with previousState 19.
                this.startTime = GameState.gameTime;
                this.totalDuration = this.getDuration();
                this.elapsed = 0;
                this.setState(7);
                break;
            }
            case 100: {
                this.setZOrder(0);
            }
        }
    }
}
