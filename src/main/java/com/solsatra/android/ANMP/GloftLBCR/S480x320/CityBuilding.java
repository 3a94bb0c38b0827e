/*
 * Runs one building on the city map as a state machine in the integer field state, and draws it,
 * its timers, badges and labels. setState is the single entry for moving between states; it sets
 * up animations and timers and updates the map cells. onExit runs once per frame: it advances
 * elapsedMs from startTime and moves the building on when a timer passes its duration. onTap,
 * updateState and confirmBadge handle player actions, and checkCost decides whether each action is
 * paid for. onEnter draws the base sprite and drawOverlay draws the parts on top. drawOverlay also
 * records what it drew, in idleIconShown, timerShown and badgeDrawn, so the hit tests can check
 * the same shapes. Instances come only from create, which registers them with the CityMap; release
 * frees every animation and clears the map slot.
 */
package com.solsatra.android.ANMP.GloftLBCR.S480x320;

public final class CityBuilding extends Widget {
    /**
     * loadSprites copies this into frameIndex right after each GameState.loadSprite call. It is
     * static and shared by all buildings, so that read must follow the load directly, with no
     * other load in between.
     */
    public static int cachedIndex;
    /**
     * Counts loads made while free memory is low in loadSprites; on the third such load GLLib.cx()
     * is called and the count goes back to 0.
     */
    private static int gcCounter;
    /**
     * When true, hitTestSprite, hitTestFrame and hitTestGrid all return false, so the building
     * cannot be tapped.
     */
    boolean disabled;
    /**
     * Time in currentTime units after which onExit may flip enabled again; each flip sets it 5000
     * ms ahead plus the value of GLLib.u(0, 2000).
     */
    long nextCheckTime;
    /**
     * basePercent scales the coin bonus in getBonusAmount; the bonus text in drawOverlay shows the
     * sum of both percents, e.g. 10 and 5 show as 15.
     */
    int basePercent;
    int extraPercent;
    boolean showBonusText;
    /**
     * Bitmask read with hasBit when building 300 draws its pieces: bits 0 to 7 pick edge pieces,
     * bits 18 to 21 allow the joined corner pieces, and bits 16, 17 and 22 to 25 add extra pieces.
     */
    int decorFlags;
    /**
     * Index of this building in cityMap.buildings; release nulls that entry, and it is passed to
     * every markBuildingCells call.
     */
    int slotIndex;
    int auxCounter;
    /**
     * Value last computed by getStatusCode; in state 1 getStatusCode returns it unchanged, so it
     * keeps whatever the last other state set.
     */
    private int statusCode;
    /**
     * Current state code. setState is the only place that writes it, and it also records the old
     * value in previousState.
     */
    int state;
    int auxState;
    /**
     * State before the latest setState call; drawLayers reads it to choose between the base frame
     * and the alternate icon.
     */
    int previousState;
    boolean badgeVisible;
    int badgeId;
    int badgeType;
    int badgeArg;
    int auxBadgeValue;
    int cacheKey;
    /**
     * State to return to when leaving state 17. setState(17) fills it from previousState unless
     * that was 4, and onTap and updateState restore it.
     */
    int savedState;
    int auxLevel;
    boolean pendingFlag;
    boolean idleIconShown;
    /**
     * Set by drawTimer during this frame's drawOverlay and reset at the start of the next one;
     * hitTestSprite, activateBoost and the state 3 label all read it.
     */
    private boolean timerShown;
    boolean boosted;
    /**
     * Whole second at which activateBoost set boosted; onExit clears boosted once more than 4
     * seconds have passed.
     */
    private int boostStartSec;
    boolean showTimer;
    /**
     * Whole second recorded by the first markTimerStarted call; onExit clears showTimer once more
     * than 4 seconds have passed.
     */
    private int timerStartSec;
    /**
     * True only if drawOverlay painted the badge animation this frame; hitTestOverlay reports no
     * hit without it.
     */
    boolean badgeDrawn;
    /**
     * Kept between the values of building attributes 13 and 14 by adjustProgress; recalcProgress
     * sets it from tier.
     */
    int progress;
    private int shortcutType;
    /**
     * Set to 1 at the start of loadSprites, or 0 when free memory is low, and passed to
     * GameState.loadAnimatedSprite.
     */
    private int loadMode;
    /**
     * Row index into CityMap building data, category * 50 + subId; buildingId 105 gives 1 * 50 + 5
     * = 55.
     */
    int typeKey;
    /**
     * Construction stage, raised by upgradeStep; reaching maxStage completes the building.
     */
    int stage;
    int maxStage;
    /**
     * Footprint in tiles along each side; drawing offsets use size * 56 / 2 across and size * 28 /
     * 2 down, and the stage overlay frame is (size - 2) * 5 + stage.
     */
    int size;
    /**
     * Time in ms that a category 5 building stays in state 8 before onExit moves it to state 9,
     * from attribute 21 divided by the speed factor.
     */
    private int buildTimeMs;
    /**
     * Index into CityMap.buildingInfo.tierStats for the bonus; drawStackIcons draws tier + 1
     * icons, and recalcProgress scales progress by tier / 4.
     */
    int tier;
    int auxTier;
    int lastCheckMin;
    /**
     * True for categories 0 and 1; only these get idleAnim, stack icons and
     * CityMap.updateBuildingLevel on collection.
     */
    private boolean isResidential;
    /**
     * startTime, elapsedMs and durationMs form the running timer: onExit sets elapsedMs to
     * currentTime minus startTime, and states compare it with durationMs or with fixed limits of
     * 1000 and 5000 ms.
     */
    long startTime;
    int durationMs;
    int elapsedMs;
    /**
     * Overrun carried from state 7 into state 8, so the state 8 wait counts from the moment state
     * 7's timer passed its duration.
     */
    long extraTime;
    /**
     * Category 2 building whose attribute 9 is 1; onExit never moves it from state 3 to 13 when
     * its timer runs out.
     */
    boolean isSpecial;
    boolean isCivic;
    /**
     * isEnabled false makes the idle icon show animation 12 and onTap shows a message; isActive
     * false shows animation 14. Both must be true for the timer, the badge and most taps.
     */
    boolean isEnabled;
    boolean isActive;
    boolean skipIntro;
    boolean hasBadge;
    /**
     * Created only for categories other than 5 in loadSprites; painted and advanced only in state
     * 2.
     */
    private SoundLayer progressBar;
    /**
     * Badge animation, set 198, obtained lazily by showBadge or drawOverlay.
     */
    private SoundLayer overlayAnim;
    /**
     * Obtained in init only for categories 0 and 1, and released again if init later moves the
     * building to another category.
     */
    private SoundLayer idleAnim;
    private CityMap cityMap;
    int category;
    int subId;
    int buildingId;
    /**
     * mainAnim holds the state icon (idle, ready, repair and so on) and stackAnim the icons under
     * residential buildings; both are obtained in the constructor.
     */
    private SoundLayer mainAnim;
    private SoundLayer stackAnim;
    
    static {
        final int[] palette = { 16773523, 16765528, 16762932, 16754688, 16750080, 15764736, 15761920, 15759104, 15756032, 14836992, 14836992 };
        CityBuilding.gcCounter = 0;
    }
    
    /**
     * Turns the sprite type into a category by subtracting 2 and builds buildingId as category *
     * 100 + subId; type 3 with subId 5 gives category 1 and buildingId 105. init splits buildingId
     * again into the same category and subId. A negative subId is set to 0.
     */
    private CityBuilding(final CityMap cityMap, final int x, final int y, final int type, final int[] params) {
        this.flags = 0;
        this.cityMap = cityMap;
        this.category = type - 2;
        this.subId = params[0];
        if (this.subId < 0) {
            GLLib.an("XXXX m_nBuildingSubID");
            this.subId = 0;
        }
        this.frameIndex = params[1];
        this.buildingId = this.category * 100 + this.subId;
        this.mainAnim = GameState.obtainAnim(197);
        this.stackAnim = GameState.obtainAnim(197);
        this.align = 2;
        this.init(this.buildingId, x, y);
    }
    
    /**
     * The constructor is private, so this is the only way to make a building; it always registers
     * it with the map, and adds it to the sorted list only when sorted is true, which release
     * later undoes through removeSortedBuilding.
     */
    public static CityBuilding create(final CityMap cityMap, final int x, final int y, final int type, final int[] params, final boolean sorted) {
        final CityBuilding cityBuilding = new CityBuilding(cityMap, x, y, type, params);
        cityMap.addBuilding(cityBuilding);
        if (sorted) {
            cityMap.addSortedBuilding(cityBuilding);
        }
        return cityBuilding;
    }
    
    /**
     * Shifts the bit down and masks it, so any bit from 0 to 31 works for negative values too;
     * value 10 (binary 1010) gives true for bit 1 and false for bit 0.
     */
    static boolean hasBit(final int value, final int bit) {
        return (value >> bit & 0x1) == 1;
    }
    
    /**
     * Rectangle given as left, top, width and height; both edges count as inside.
     */
    private static boolean containsPoint(final int px, final int py, final int left, final int top, final int width, final int height) {
        return px >= left && px <= left + width && py >= top && py <= top + height;
    }
    
    /**
     * Reward array slots 0 to 2 pay coins, XP and items when positive; slot 3 pays a bonus only
     * while visiting and only if the array has more than three entries.
     */
    private void applyEffects(final boolean visiting, final int type) {
        final int[] rewards = GameState.getEffectRewards(visiting, type);
        if (rewards[0] > 0) {
            GameState.rewardCoins(rewards[0], this);
        }
        if (rewards[1] > 0) {
            GameState.rewardXp(rewards[1], this);
        }
        if (rewards[2] > 0) {
            GameState.rewardItems(rewards[2], this);
        }
        if (visiting && rewards.length > 3 && rewards[3] > 0) {
            GameState.rewardBonus(rewards[3], this);
        }
    }
    
    /**
     * Same test as containsPoint, but with the right and bottom edges given directly instead of a
     * width and height.
     */
    private static boolean isWithinBounds(final int px, final int py, final int left, final int top, final int right, final int bottom) {
        return px >= left && px <= right && py >= top && py <= bottom;
    }
    
    /**
     * Draws a progress bar above the building and, while boosted, a countdown under it. It also
     * sets timerShown, so this frame's hit tests and label know a timer was drawn, even when
     * duration is 0 and nothing is painted.
     */
    private void drawTimer(final int x, final int y, final int tiles, final int elapsed, final int duration) {
        this.timerShown = true;
        final int camX = GameState.cameraX;
        final int camY = GameState.cameraY;
        final int halfWidth = tiles * 56 / 2;
        // Raises the bar by the icon height so it sits above the sprite; building 124 is placed 30
        // units higher than the others.
        final int halfHeight = tiles * 28 / 2 - this.getIconHeight();
        final int left = x - 3;
        int top;
        if (this.buildingId == 124) {
            top = this.getYOffset() - 60 + y;
        }
        else {
            top = this.getYOffset() - 30 + y;
        }
        // The 200 ms lead makes the bar show a little progress at once; it is taken off again
        // before the countdown.
        final int shifted = elapsed + 200;
        // A zero duration would divide by zero, so nothing is drawn; disabled buildings show no
        // bar either.
        if (duration != 0 && this.isEnabled) {
            final int barX = left + halfWidth;
            final int barY = top + halfHeight;
            // Segments out of 59: elapsed 800 and duration 2000 give (800 + 200) * 59 / 2000 = 29,
            // capped at 59 once the timer overruns.
            int barLength = shifted * 59 / duration;
            if (barLength > 59) {
                barLength = 59;
            }
            final AnimationSet barSprite = CityMap.cursorImage.getAnimation();
            // Frame 31 is the empty bar background. Unboosted bars go through
            // SoundLayer.drawAnimation with map coordinates; boosted ones are painted straight
            // with toScreen and the camera taken off.
            if (!this.boosted) {
                SoundLayer.drawAnimation(0, barSprite, 31, barX, barY, 0);
            }
            else {
                barSprite.paintFrame(GLLib.nL, 31, GameState.toScreen(barX) - camX, GameState.toScreen(barY) - camY, 0);
            }
            // First segment uses frame 32, last uses 34 and the middle ones 33; with a length of 1
            // only frame 32 is drawn, because the first test wins, and a length of 0 or less draws
            // no segments.
            for (int i = 0; i < barLength; ++i) {
                if (i == 0) {
                    if (!this.boosted) {
                        SoundLayer.drawAnimation(0, barSprite, 32, barX, barY, 0);
                    }
                    else {
                        barSprite.paintFrame(GLLib.nL, 32, GameState.toScreen(barX) - camX, GameState.toScreen(barY) - camY, 0);
                    }
                }
                else if (i == barLength - 1) {
                    if (!this.boosted) {
                        SoundLayer.drawAnimation(0, barSprite, 34, barX + i, barY, 0);
                    }
                    else {
                        barSprite.paintFrame(GLLib.nL, 34, GameState.toScreen(barX) + i - camX, GameState.toScreen(barY) - camY, 0);
                    }
                }
                else if (!this.boosted) {
                    SoundLayer.drawAnimation(0, barSprite, 33, barX + i, barY, 0);
                }
                else {
                    barSprite.paintFrame(GLLib.nL, 33, GameState.toScreen(barX) + i - camX, GameState.toScreen(barY) - camY, 0);
                }
            }
            final int passed = shifted - 200;
            if (this.boosted) {
                // Countdown is measured against duration plus 300 ms, so it reaches zero slightly
                // after the bar fills.
                final int total = duration + 300;
                final int posX = this.x;
                final int posY = this.y;
                final int camX2 = GameState.cameraX;
                final int camY2 = GameState.cameraY;
                final int offsetX = this.size * 56 / 2;
                final int offsetY = this.size * 28 / 2 - this.getIconHeight();
                int textY;
                if (this.buildingId == 124) {
                    textY = posY + (this.getYOffset() + 3 - 60);
                }
                else {
                    textY = posY + (this.getYOffset() + 3 - 30);
                }
                final int screenX = GameState.toScreen(posX);
                final int screenY = GameState.toScreen(textY);
                final int screenOffsetX = GameState.toScreen(offsetX);
                final int screenOffsetY = GameState.toScreen(offsetY);
                // Duration 60000 and elapsed 15000 give (60300 - 15000) / 1000 = 45 seconds, shown
                // as 00:00:45.
                final int seconds = (total - passed) / 1000;
                GLLib.aO(65280);
                // Two digits each for hours, minutes and seconds; the hours tens digit is seconds
                // / 3600 / 10, so 100 hours or more would print a tens value above 9.
                final int[] digits = { seconds / 3600 / 10, seconds / 3600 % 10, seconds / 60 % 60 / 10, seconds / 60 % 60 % 10, seconds % 60 / 10, seconds % 10 };
                final StringBuffer buffer = new StringBuffer().append(new StringBuffer().append(digits[0]).append(digits[1]).append(":").append(digits[2]).append(digits[3]).append(":").append(digits[4]).append(digits[5]).toString());
                GameState.fonts[2].setPalette(3);
                GameState.fonts[2].drawString(GLLib.nL, buffer.toString(), screenX + (screenOffsetX - camX2 + 1), screenOffsetY - camY2 - 1 + screenY, 3);
            }
        }
    }
    
    /**
     * Adds one construction stage in state 2. It does nothing during tutorial step 13 or when
     * checkCost(1, 3) cannot pay. After the stage goes up, draw stamps the new stage frame onto
     * the map before any state change.
     */
    private void upgradeStep() {
        GLLib.an("incBuildingLevel");
        if ((GameState.inTutorial && GameState.getTutorialStep() == 13) || !this.checkCost(1, 3)) {
            return;
        }
        ++this.stage;
        this.draw();
        this.markTimerStarted();
        // On the last stage, state 6 sends the building to its working state, so it is drawn again
        // in that state and the map's building states and slot occupancy are rebuilt.
        if (this.stage >= this.maxStage) {
            GameState.rewardXp(1, this);
            this.setState(6);
            this.draw();
            GameState.onBuildingCompleted(this);
            this.cityMap.updateBuildingStates();
            this.cityMap.rebuildSlotOccupancy();
            // Categories 4 and 6 add to stat 22 when finished; all other categories add to stat
            // 13.
            switch (this.category) {
                case 4:
                case 6: {
                    GameState.addStat(22, 1);
                    break;
                }
                default: {
                    GameState.addStat(13, 1);
                    break;
                }
            }
        }
        else {
            GameState.playSound(12);
            GameState.rewardXp(1, this);
            this.progressBar.setAnimationIndex(0, 1);
            GameState.addStat(12, 1);
        }
        // Runs after any state change above, so the cells get the status of the new state, 4 while
        // still building.
        this.cityMap.markBuildingCells(this.x, this.y, this.getStatusCode(), this.slotIndex, this.size);
    }
    
    private void maybeStartEvent() {
        // Only when visiting a friend, when GLLib.u(0, 10) returns 3 and when not already in state
        // 17; setState(17) then remembers the state to go back to.
        if (GameState.visitingFriend && GLLib.u(0, 10) == 3 && this.state != 17) {
            this.setState(17);
        }
    }
    
    private void initTimer() {
        // Starts the timer partway through, at a whole number of tenths of the duration: a 600000
        // ms duration gives elapsed 60000 * k, with k the value of GLLib.u(0, 10).
        this.elapsedMs = this.computeDuration() / 10 * GLLib.u(0, 10);
        this.durationMs = this.computeDuration();
    }
    
    /**
     * Draws tier + 1 icons in a row under residential buildings, 21 units apart, and plays
     * stackAnim over them while it is still running.
     */
    private void drawStackIcons() {
        final int x = this.x;
        final int y = this.y;
        final int size = this.size;
        // Start point before the loop's first += 21: size 2 and tier 1 give x + 56 - 21 - 21 = x +
        // 14, so icons land at x + 35 and x + 56.
        int x2 = x + (size * 56 / 2 - (this.tier + 1) * 21 / 2 - 21);
        int n = y + (size * 28 / 2 - this.getIconHeight() + 40);
        if (!this.stackAnim.isFinished()) {
            this.placeAt(this.stackAnim, x2, n);
            if (this.stackAnim.getOpacity() != -1) {
                this.stackAnim.setOpacity(-1);
            }
            this.stackAnim.paint();
        }
        for (int i = 0; i < this.tier + 1; ++i) {
            SoundLayer.drawAnimation(0, this.stackAnim.getAnimation(), 30, x2 += 21, n, 0);
        }
    }
    
    /**
     * Vertical offset added to icon, badge and label positions for buildings 600, 603 and 604; all
     * others, 601 and 602 included, use 0.
     */
    private int getYOffset() {
        switch (this.buildingId) {
            default: {
                return 0;
            }
            case 600:
            case 604: {
                return 30;
            }
            case 601:
            case 602: {
                return 0;
            }
            case 603: {
                return 12;
            }
        }
    }
    
    /**
     * Only the first call after showTimer was cleared records the start second, so repeated calls
     * do not push back the 4 second expiry in onExit.
     */
    private void markTimerStarted() {
        if (!this.showTimer) {
            this.showTimer = true;
            this.timerStartSec = (int)(GameState.currentTime / 1000L);
        }
    }
    
    /**
     * Attribute gives seconds, which are turned into ms and divided by the speed factor, then
     * rounded down to whole hours if at least one hour, else to whole minutes if at least one
     * minute. 5400 s at factor 1 gives 3600000, 150 s gives 120000, and 45 s stays 45000.
     */
    private int computeDuration() {
        int n = CityMap.getBuildingAttribute(this.typeKey, GameState.attributeOffset + 18) * 1000 / GameState.getSpeedFactor();
        final int hours = n / 3600000;
        if (hours > 0) {
            n = hours * 3600000;
        }
        else {
            final int minutes = n / 60000;
            if (minutes > 0) {
                n = minutes * 60000;
            }
        }
        return n;
    }
    
    private void drawAlternateIcon() {
        // Only category 5 buildings other than 500 have attribute 33 checked; a value of 1 draws
        // frame 3 of the selection image, and other values draw nothing.
        if (this.buildingId > 500) {
            switch (CityMap.getBuildingAttribute(this.typeKey, 33)) {
                case 1: {
                    this.drawImageAt(CityMap.selectionImage, 3, this.x, this.y, 0);
                    break;
                }
            }
        }
    }
    
    /**
     * Uses frame 0 of the animated sprite while enabled, otherwise the static frame in use, so
     * offsets follow whichever sprite onEnter is drawing.
     */
    private int getIconHeight() {
        return this.enabled ? this.parent.getAnimation().getFrameHeight(0) : this.tileset.getFrameHeight(this.frameIndex);
    }
    
    /**
     * Draws the building in its construction-icon states (1 and 4). mainAnim is painted between
     * GLLib.bb(18) and GLLib.c(18, true) with GameState.layerColor, then the base sprite is drawn
     * inside a second such pair unless the building is 300.
     */
    private void drawLayers() {
        final boolean blended = this.buildingId != 300;
        if (this.mainAnim != null) {
            GLLib.bb(18);
            GLLib.bf(GameState.layerColor);
            GLLib.h(18, 2, 127);
            this.mainAnim.paint();
            GLLib.c(18, true);
        }
        if (blended) {
            GLLib.bb(18);
            GLLib.h(18, 2, 127);
        }
        switch (this.buildingId) {
            case 300: {
                // Building 300 draws its pieces only when not animated. Piece 0 is the base, and
                // each edge bit 0 to 7 picks piece bit + 1 when clear.
                if (!this.visible) {
                    final int decorFlags = this.decorFlags;
                    final int x = this.x;
                    final int y = this.y;
                    final AnimationSet set = this.tileset;
                    drawImage(set, 0, x, y, 0, true);
                    if (!hasBit(decorFlags, 0)) {
                        drawImage(set, 1, x, y, 0, true);
                    }
                    else if (hasBit(decorFlags, 0) && hasBit(decorFlags, 1) || hasBit(decorFlags, 0) && hasBit(decorFlags, 4)) {
                        if (hasBit(decorFlags, 18)) {
                            if (hasBit(decorFlags, 1)) {
                                drawImage(set, 9, x, y, 0, true);
                            }
                            else {
                                drawImage(set, 17, x, y, 0, true);
                            }
                        }
                    }
                    else {
                        drawImage(set, 1, x, y, 0, true);
                    }
                    if (!hasBit(decorFlags, 1)) {
                        drawImage(set, 2, x, y, 0, true);
                    }
                    else if (hasBit(decorFlags, 0) && hasBit(decorFlags, 1) || hasBit(decorFlags, 1) && hasBit(decorFlags, 6)) {
                        if (hasBit(decorFlags, 18)) {
                            if (hasBit(decorFlags, 0)) {
                                drawImage(set, 10, x, y, 0, true);
                            }
                            else {
                                drawImage(set, 18, x, y, 0, true);
                            }
                        }
                    }
                    else {
                        drawImage(set, 2, x, y, 0, true);
                    }
                    if (!hasBit(decorFlags, 2)) {
                        drawImage(set, 3, x, y, 0, true);
                    }
                    else if (hasBit(decorFlags, 2) && hasBit(decorFlags, 3) || hasBit(decorFlags, 2) && hasBit(decorFlags, 5)) {
                        if (hasBit(decorFlags, 19)) {
                            if (hasBit(decorFlags, 3)) {
                                drawImage(set, 11, x, y, 0, true);
                            }
                            else {
                                drawImage(set, 19, x, y, 0, true);
                            }
                        }
                    }
                    else {
                        drawImage(set, 3, x, y, 0, true);
                    }
                    if (!hasBit(decorFlags, 3)) {
                        drawImage(set, 4, x, y, 0, true);
                    }
                    else if (hasBit(decorFlags, 2) && hasBit(decorFlags, 3) || hasBit(decorFlags, 3) && hasBit(decorFlags, 7)) {
                        if (hasBit(decorFlags, 19)) {
                            if (hasBit(decorFlags, 2)) {
                                drawImage(set, 12, x, y, 0, true);
                            }
                            else {
                                drawImage(set, 20, x, y, 0, true);
                            }
                        }
                    }
                    else {
                        drawImage(set, 4, x, y, 0, true);
                    }
                    if (!hasBit(decorFlags, 4)) {
                        drawImage(set, 5, x, y, 0, true);
                    }
                    else if (hasBit(decorFlags, 5) && hasBit(decorFlags, 4) || hasBit(decorFlags, 4) && hasBit(decorFlags, 0)) {
                        if (hasBit(decorFlags, 20)) {
                            if (hasBit(decorFlags, 5)) {
                                drawImage(set, 13, x, y, 0, true);
                            }
                            else {
                                drawImage(set, 21, x, y, 0, true);
                            }
                        }
                    }
                    else {
                        drawImage(set, 5, x, y, 0, true);
                    }
                    if (!hasBit(decorFlags, 5)) {
                        drawImage(set, 6, x, y, 0, true);
                    }
                    else if (hasBit(decorFlags, 5) && hasBit(decorFlags, 4) || hasBit(decorFlags, 5) && hasBit(decorFlags, 2)) {
                        if (hasBit(decorFlags, 20)) {
                            if (hasBit(decorFlags, 4)) {
                                drawImage(set, 14, x, y, 0, true);
                            }
                            else {
                                drawImage(set, 22, x, y, 0, true);
                            }
                        }
                    }
                    else {
                        drawImage(set, 6, x, y, 0, true);
                    }
                    if (!hasBit(decorFlags, 6)) {
                        drawImage(set, 7, x, y, 0, true);
                    }
                    else if (hasBit(decorFlags, 7) && hasBit(decorFlags, 6) || hasBit(decorFlags, 6) && hasBit(decorFlags, 1)) {
                        if (hasBit(decorFlags, 21)) {
                            if (hasBit(decorFlags, 7)) {
                                drawImage(set, 15, x, y, 0, true);
                            }
                            else {
                                drawImage(set, 23, x, y, 0, true);
                            }
                        }
                    }
                    else {
                        drawImage(set, 7, x, y, 0, true);
                    }
                    if (!hasBit(decorFlags, 7)) {
                        drawImage(set, 8, x, y, 0, true);
                    }
                    else if (hasBit(decorFlags, 7) && hasBit(decorFlags, 6) || hasBit(decorFlags, 7) && hasBit(decorFlags, 3)) {
                        if (hasBit(decorFlags, 21)) {
                            if (hasBit(decorFlags, 6)) {
                                drawImage(set, 16, x, y, 0, true);
                            }
                            else {
                                drawImage(set, 24, x, y, 0, true);
                            }
                        }
                    }
                    else {
                        drawImage(set, 8, x, y, 0, true);
                    }
                    // Extra pieces come from bits outside the edge range: bit 16 gives 30, bit 17
                    // gives 29, and bits 22 to 25 each add two pieces.
                    if (hasBit(decorFlags, 16)) {
                        drawImage(set, 30, x, y, 0, true);
                    }
                    if (hasBit(decorFlags, 17)) {
                        drawImage(set, 29, x, y, 0, true);
                    }
                    if (hasBit(decorFlags, 23)) {
                        drawImage(set, 25, x, y, 0, true);
                        drawImage(set, 32, x, y, 0, true);
                    }
                    if (hasBit(decorFlags, 22)) {
                        drawImage(set, 26, x, y, 0, true);
                        drawImage(set, 31, x, y, 0, true);
                    }
                    if (hasBit(decorFlags, 24)) {
                        drawImage(set, 28, x, y, 0, true);
                        drawImage(set, 33, x, y, 0, true);
                    }
                    if (hasBit(decorFlags, 25)) {
                        drawImage(set, 27, x, y, 0, true);
                        drawImage(set, 34, x, y, 0, true);
                    }
                }
                break;
            }
            default: {
                // Category 5 leftovers in states 9 or 10, or in repair state 17 entered from 9,
                // show the alternate icon instead of the normal frame.
                if (this.previousState != 9 && this.previousState != 10 && (this.previousState != 17 || this.savedState != 9)) {
                    this.drawImageAt(this.tileset, this.frameIndex, this.x, this.y, 0);
                    break;
                }
                this.drawAlternateIcon();
                break;
            }
        }
        if (blended) {
            GLLib.c(18, true);
        }
    }
    
    /**
     * Each term is divided by 100 separately: base 200, basePercent 10 and a tier value of 5 give
     * 20 + 10 = 30 extra coins.
     */
    private int getBonusAmount() {
        return CityMap.getBuildingAttribute(this.typeKey, GameState.attributeOffset + 15) * this.basePercent / 100 + CityMap.getBuildingAttribute(this.typeKey, GameState.attributeOffset + 15) * CityMap.buildingInfo.tierStats[this.tier][3] / 100;
    }
    
    /**
     * Sets up or rebuilds the building for a buildingId; onExit calls it again with 500 when a
     * category 5 building is cleared or collected. It clears the display flags, works out
     * category, typeKey and timing from the building data, swaps sprites and sets the screen
     * position.
     */
    private void init(final int buildingId, final int x, final int y) {
        boolean animated = false;
        this.idleIconShown = false;
        this.timerShown = false;
        this.boosted = false;
        this.showTimer = false;
        this.disabled = false;
        this.hasBadge = false;
        this.badgeVisible = false;
        this.isEnabled = true;
        this.isActive = true;
        this.pendingFlag = false;
        this.showBonusText = false;
        this.buildingId = buildingId;
        this.category = buildingId / 100;
        this.subId = buildingId % 100;
        if (this.category != 0 && this.category != 1) {
            this.isResidential = false;
        }
        else {
            this.isResidential = true;
        }
        final int spriteCategory = this.category + 2;
        final int spriteSubId = this.subId;
        this.typeKey = this.category * 50 + this.subId;
        // attribute 2 equal to 1 marks an animated building, which sets both visible (an animated
        // sprite is used) and enabled (onEnter paints the animated sprite).
        this.isSpecial = (this.category == 2 && CityMap.getBuildingAttribute(this.typeKey, 9) == 1);
        this.isCivic = (this.category == 6);
        this.buildTimeMs = CityMap.getBuildingAttribute(this.typeKey, 21) * 1000 / GameState.getSpeedFactor();
        if (CityMap.getBuildingAttribute(this.typeKey, 2) == 1) {
            animated = true;
        }
        this.visible = animated;
        this.enabled = animated;
        if (this.category != 0 && this.category != 1) {
            if (this.idleAnim != null) {
                GameState.releaseAnim(this.idleAnim);
            }
        }
        else if (this.idleAnim == null) {
            this.idleAnim = GameState.obtainAnim(197);
        }
        // The data row may be missing; size and maxStage then keep their earlier values.
        if (CityMap.buildingData[this.typeKey] != null) {
            GameState.parseValue(CityMap.buildingData[this.typeKey][GameState.attributeOffset + 10]);
            this.maxStage = GameState.parseValue(CityMap.buildingData[this.typeKey][25]);
            this.size = GameState.parseValue(CityMap.buildingData[this.typeKey][24]);
        }
        // On re-init the old sprite's priority is lowered by size squared, using the size just
        // read, before the sprite is released.
        if (this.tileset != null) {
            this.cityMap.sortPriority[GameState.getSpriteSlot(this.tileset)] -= this.size * this.size;
            GameState.releaseSprite(this.tileset);
        }
        // Building 500 uses a shared selection image, which is why release never frees its
        // tileset.
        if (this.buildingId == 500) {
            this.tileset = CityMap.selectionImage;
            this.frameIndex = 2;
        }
        this.cacheKey = GameState.getSpriteKey(spriteCategory, spriteSubId);
        // Static sprites of ordinary buildings add one to their sort priority; animated ones and
        // buildings 300 and 500 are pinned to a fixed large value.
        if (!this.visible && this.buildingId != 300 && this.buildingId != 500) {
            this.cityMap.sortPriority[this.cacheKey]++;
        }
        else {
            this.cityMap.sortPriority[this.cacheKey] = 268435455;
        }
        // The 28-unit shift is half a tile width, applied before converting the iso position to
        // screen space.
        final int screenX = this.cityMap.isoToScreenX(x + 28, y);
        final int screenY = this.cityMap.isoToScreenY(x + 28, y);
        this.setTilePosition(screenX, screenY);
    }
    
    private void drawIdle(final int n, final int n2, final int n3) {
        // While the map highlights a building, only that building's icon is drawn.
        if (!this.cityMap.highlightActive || this.cityMap.highlightId == this.buildingId) {
            final int x = n3 * 56 / 2 + n;
            final int y = n3 * 28 / 2 + n2 - this.getIconHeight() + this.getYOffset();
            // Disabled buildings show idle animation 12 and inactive ones 14; only working
            // buildings show mainAnim and set idleIconShown, which hitTestSprite needs.
            if (!this.isEnabled) {
                if (this.idleAnim.getAnimIndex() != 12) {
                    this.idleAnim.setAnimationIndex(12, -1);
                }
                this.idleAnim.advance(GLLib.nY);
                this.placeAt(this.idleAnim, x, y);
                this.idleAnim.paint();
            }
            else if (!this.isActive) {
                if (this.idleAnim.getAnimIndex() != 14) {
                    this.idleAnim.setAnimationIndex(14, -1);
                }
                this.idleAnim.advance(GLLib.nY);
                this.placeAt(this.idleAnim, x, y);
                this.idleAnim.paint();
            }
            else {
                this.placeAt(this.mainAnim, x, y);
                if (this.mainAnim.getOpacity() != -1) {
                    this.mainAnim.setOpacity(-1);
                }
                this.idleIconShown = true;
                this.mainAnim.paint();
            }
        }
    }
    
    /**
     * Applies a badge action, then pays the effects for the panel type of the new state, because
     * getPanelType is read after the switch: state 9 becomes 8, so panel type 4 is paid.
     */
    public final void updateState(final boolean b) {
        switch (this.state) {
            case 7:
            case 3: {
                // Cuts the remaining duration by a fifth: 60000 ms becomes 48000.
                this.durationMs -= this.durationMs * 20 / 100;
                break;
            }
            case 2: {
                this.upgradeStep();
                break;
            }
            case 17: {
                this.setState(this.savedState);
                break;
            }
            case 13: {
                this.setState(14);
                break;
            }
            case 16: {
                // States 15 and 16 restart the timer from now and go into the working state 3.
                this.startTime = GameState.currentTime;
                this.elapsedMs = 0;
                this.durationMs = this.computeDuration();
                this.setState(3);
                break;
            }
            case 15: {
                this.startTime = GameState.currentTime;
                this.elapsedMs = 0;
                this.durationMs = this.computeDuration();
                this.setState(3);
                break;
            }
            case 9: {
                this.setState(8);
                break;
            }
            case 8: {
                this.setState(11);
                break;
            }
        }
        this.applyEffects(b, this.getPanelType());
    }
    
    /**
     * Frees every animation the building holds, then drops it from the sorted list and its map
     * slot. The static tileset is freed only when there is no animated parent, and never for
     * building 500, whose image is shared. The optional draw runs first while the sprites are
     * still loaded.
     */
    final void release(final boolean b) {
        if (b) {
            this.draw();
        }
        if (this.progressBar != null) {
            GameState.releaseAnim(this.progressBar);
        }
        if (this.mainAnim != null) {
            GameState.releaseAnim(this.mainAnim);
        }
        if (this.overlayAnim != null) {
            GameState.releaseAnim(this.overlayAnim);
        }
        if (this.stackAnim != null) {
            GameState.releaseAnim(this.stackAnim);
        }
        if (this.idleAnim != null) {
            GameState.releaseAnim(this.idleAnim);
        }
        if (this.parent != null) {
            GameState.releaseAnim(this.parent);
        }
        else if (this.tileset != null && this.buildingId != 500) {
            GameState.releaseSprite(this.tileset);
        }
        this.progressBar = null;
        this.mainAnim = null;
        this.overlayAnim = null;
        this.stackAnim = null;
        this.idleAnim = null;
        this.parent = null;
        this.tileset = null;
        this.cityMap.removeSortedBuilding(this);
        this.cityMap.buildings[this.slotIndex] = null;
    }
    
    public final void setActive(final boolean isActive) {
        this.isActive = isActive;
    }
    
    /**
     * Hit test on the badge: the frame rectangle is moved by the animation's frame offset and
     * tested by its corners in screen units. It only counts if the badge was painted this frame.
     */
    public final boolean hitTestOverlay(final int n, final int n2) {
        boolean hit = false;
        if (this.badgeDrawn) {
            final int dx = GameState.toScreen(n);
            final int dx2 = GameState.toScreen(n2);
            final int animIndex = this.overlayAnim.getAnimIndex();
            if (animIndex != -1) {
                final int animFrame = this.overlayAnim.getAnimFrame();
                final int spriteFrame = this.overlayAnim.getSpriteFrame();
                final int[] rect = new int[4];
                this.overlayAnim.getAnimation().getFrameRect(rect, spriteFrame, this.overlayAnim.posX, this.overlayAnim.posY, 0);
                final int offsetX = this.overlayAnim.getAnimation().getFrameOffsetX(animIndex, animFrame);
                final int offsetY = this.overlayAnim.getAnimation().getFrameOffsetY(animIndex, animFrame);
                rect[0] += offsetX;
                rect[1] += offsetY;
                rect[2] = offsetX + rect[2];
                rect[3] += offsetY;
                hit = isWithinBounds(dx, dx2, rect[0], rect[1], rect[2], rect[3]);
            }
        }
        return hit;
    }
    
    /**
     * Hit test on the icon over the building. With only a timer drawn it falls back to sprite
     * frame 0 with no offset, still placed at mainAnim's position.
     */
    public final boolean hitTestSprite(final int n, final int n2) {
        boolean hit = false;
        if (!this.disabled && (this.idleIconShown || this.timerShown)) {
            final int dx = GameState.toScreen(n);
            final int dx2 = GameState.toScreen(n2);
            int spriteFrame;
            int offsetY;
            int offsetX;
            if (this.idleIconShown) {
                spriteFrame = this.mainAnim.getSpriteFrame();
                final int animIndex = this.mainAnim.getAnimIndex();
                final int animFrame = this.mainAnim.getAnimFrame();
                offsetX = this.mainAnim.getAnimation().getFrameOffsetX(animIndex, animFrame);
                offsetY = this.mainAnim.getAnimation().getFrameOffsetY(animIndex, animFrame);
            }
            else {
                spriteFrame = 0;
                offsetY = 0;
                offsetX = 0;
            }
            final int[] rect = new int[4];
            this.mainAnim.getAnimation().getFrameRect(rect, spriteFrame, this.mainAnim.posX, this.mainAnim.posY, 0);
            rect[0] += offsetX;
            rect[1] += offsetY;
            rect[2] += offsetX;
            rect[3] += offsetY;
            hit = isWithinBounds(dx, dx2, rect[0], rect[1], rect[2], rect[3]);
        }
        return hit;
    }
    
    /**
     * Tests the tap against each module rectangle of the frame on screen, in screen units relative
     * to the camera. In state 2 it uses the same stage overlay frame that onEnter draws.
     */
    public final boolean hitTestFrame(final int n, final int n2) {
        if (this.disabled) {
            return false;
        }
        final int dx = GameState.toScreen(n);
        final int dx2 = GameState.toScreen(n2);
        final int n3 = GameState.toScreen(this.x) - GameState.cameraX;
        final int n4 = GameState.toScreen(this.y) - GameState.cameraY;
        final int[] array = new int[4];
        if (this.state == 2) {
            final int stageFrame = (this.size - 2) * 5 + this.stage;
            for (int count = CityMap.overlayImage.getModuleCount(stageFrame), i = 0; i < count; ++i) {
                CityMap.overlayImage.getModuleRect(stageFrame, i, array, 0);
                if (containsPoint(dx, dx2, array[0] = GameState.toScreen(array[0]) + n3, array[1] = GameState.toScreen(array[1]) + n4, array[2] = GameState.toScreen(array[2]), array[3] = GameState.toScreen(array[3]))) {
                    return true;
                }
            }
        }
        else {
            if (this.tileset == null) {
                this.tileset = null;
            }
            int count = this.tileset.getModuleCount(this.frameIndex);
            int i = 0;
            while (i < count) {
                this.tileset.getModuleRect(this.frameIndex, i, array, 0);
                if (containsPoint(dx, dx2, array[0] = GameState.toScreen(array[0]) + n3, array[1] = GameState.toScreen(array[1]) + n4, array[2] = GameState.toScreen(array[2]), array[3] = GameState.toScreen(array[3]))) {
                    return true;
                }
                ++i;
            }
        }
        return false;
    }
    
    /**
     * Tile-based hit test: the camera is turned back to map units and added to the tap before
     * converting to tiles. The footprint spans tileX to tileX + size - 1 and tileY - (size - 1) to
     * tileY; size 3 at tile (10, 20) covers x 10 to 12 and y 18 to 20.
     */
    public final boolean hitTestGrid(final int n, final int n2) {
        if (this.disabled) {
            return false;
        }
        final int dy = GameState.fromScreen(GameState.cameraX);
        final int dy2 = GameState.fromScreen(GameState.cameraY);
        final int screenToTileX = this.cityMap.screenToTileX(this.x, this.y);
        final int screenToTileY = this.cityMap.screenToTileY(this.x, this.y);
        final int screenToTileX2 = this.cityMap.screenToTileX(n + dy, n2 + dy2);
        final int screenToTileY2 = this.cityMap.screenToTileY(dy + n, dy2 + n2);
        final int n3 = this.size - 1;
        final int n4 = screenToTileY - n3;
        return screenToTileX2 >= screenToTileX && screenToTileX2 <= screenToTileX + n3 && screenToTileY2 >= n4 && screenToTileY2 <= n3 + n4;
    }
    
    /**
     * Decides whether an action is paid for. In a friend's city it uses one of the item at
     * SceneRenderer.itemIndexBase, and the quest hooks for the action n2 run whether or not it
     * paid. At home it spends n energy, and only action 5 reports to quests, and only when paid.
     */
    public final boolean checkCost(final int n, final int n2) {
        boolean b;
        if (GameState.visitingFriend) {
            b = (GameState.getItemCount(SceneRenderer.itemIndexBase) > 0);
            if (b) {
                GameState.useItem(SceneRenderer.itemIndexBase, n2);
            }
            switch (n2) {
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
        }
        else {
            b = GameState.trySpendEnergy(n);
            switch (n2) {
                case 5: {
                    if (b) {
                        QuestManager.onCleanCrop(this);
                        break;
                    }
                    break;
                }
            }
        }
        return b;
    }
    
    /**
     * Moves progress by a quarter of its range per tier step: range 100 to 500 going from tier 1
     * to 3 adds 2 * 400 / 4 = 200. The total gets the delta before the clamp.
     */
    public final void adjustProgress(final int n, final int n2) {
        final int buildingAttribute = CityMap.getBuildingAttribute(this.typeKey, 13);
        final int buildingAttribute2 = CityMap.getBuildingAttribute(this.typeKey, 14);
        final int n3 = (n2 - n) * (buildingAttribute2 - buildingAttribute) / 4;
        this.progress += n3;
        GameState.addToTotal(n3);
        if (this.progress < buildingAttribute) {
            this.progress = buildingAttribute;
        }
        if (this.progress > buildingAttribute2) {
            this.progress = buildingAttribute2;
        }
    }
    
    @Override
    final void onEnter() {
        // A negative frame means nothing is loaded to draw.
        if (this.frameIndex < 0) {
            return;
        }
        // Align 1 is set only by updateShortcut for building 300; it draws the same pieces as
        // drawLayers without flipping, and drawOverlay then skips this building.
        if (this.align == 1) {
            if (!this.visible) {
                int decorFlags = this.decorFlags;
                int x = this.x;
                int y = this.y;
                AnimationSet set = this.tileset;
                drawImageNoFlip(set, 0, x, y, 0);
                if (!hasBit(decorFlags, 0)) {
                    drawImageNoFlip(set, 1, x, y, 0);
                }
                else if (hasBit(decorFlags, 0) && hasBit(decorFlags, 1) || hasBit(decorFlags, 0) && hasBit(decorFlags, 4)) {
                    if (hasBit(decorFlags, 18)) {
                        if (hasBit(decorFlags, 1)) {
                            drawImageNoFlip(set, 9, x, y, 0);
                        }
                        else {
                            drawImageNoFlip(set, 17, x, y, 0);
                        }
                    }
                }
                else {
                    drawImageNoFlip(set, 1, x, y, 0);
                }
                if (!hasBit(decorFlags, 1)) {
                    drawImageNoFlip(set, 2, x, y, 0);
                }
                else if (hasBit(decorFlags, 0) && hasBit(decorFlags, 1) || hasBit(decorFlags, 1) && hasBit(decorFlags, 6)) {
                    if (hasBit(decorFlags, 18)) {
                        if (hasBit(decorFlags, 0)) {
                            drawImageNoFlip(set, 10, x, y, 0);
                        }
                        else {
                            drawImageNoFlip(set, 18, x, y, 0);
                        }
                    }
                }
                else {
                    drawImageNoFlip(set, 2, x, y, 0);
                }
                if (!hasBit(decorFlags, 2)) {
                    drawImageNoFlip(set, 3, x, y, 0);
                }
                else if (hasBit(decorFlags, 2) && hasBit(decorFlags, 3) || hasBit(decorFlags, 2) && hasBit(decorFlags, 5)) {
                    if (hasBit(decorFlags, 19)) {
                        if (hasBit(decorFlags, 3)) {
                            drawImageNoFlip(set, 11, x, y, 0);
                        }
                        else {
                            drawImageNoFlip(set, 19, x, y, 0);
                        }
                    }
                }
                else {
                    drawImageNoFlip(set, 3, x, y, 0);
                }
                if (!hasBit(decorFlags, 3)) {
                    drawImageNoFlip(set, 4, x, y, 0);
                }
                else if (hasBit(decorFlags, 2) && hasBit(decorFlags, 3) || hasBit(decorFlags, 3) && hasBit(decorFlags, 7)) {
                    if (hasBit(decorFlags, 19)) {
                        if (hasBit(decorFlags, 2)) {
                            drawImageNoFlip(set, 12, x, y, 0);
                        }
                        else {
                            drawImageNoFlip(set, 20, x, y, 0);
                        }
                    }
                }
                else {
                    drawImageNoFlip(set, 4, x, y, 0);
                }
                if (!hasBit(decorFlags, 4)) {
                    drawImageNoFlip(set, 5, x, y, 0);
                }
                else if (hasBit(decorFlags, 5) && hasBit(decorFlags, 4) || hasBit(decorFlags, 4) && hasBit(decorFlags, 0)) {
                    if (hasBit(decorFlags, 20)) {
                        if (hasBit(decorFlags, 5)) {
                            drawImageNoFlip(set, 13, x, y, 0);
                        }
                        else {
                            drawImageNoFlip(set, 21, x, y, 0);
                        }
                    }
                }
                else {
                    drawImageNoFlip(set, 5, x, y, 0);
                }
                if (!hasBit(decorFlags, 5)) {
                    drawImageNoFlip(set, 6, x, y, 0);
                }
                else if (hasBit(decorFlags, 5) && hasBit(decorFlags, 4) || hasBit(decorFlags, 5) && hasBit(decorFlags, 2)) {
                    if (hasBit(decorFlags, 20)) {
                        if (hasBit(decorFlags, 4)) {
                            drawImageNoFlip(set, 14, x, y, 0);
                        }
                        else {
                            drawImageNoFlip(set, 22, x, y, 0);
                        }
                    }
                }
                else {
                    drawImageNoFlip(set, 6, x, y, 0);
                }
                if (!hasBit(decorFlags, 6)) {
                    drawImageNoFlip(set, 7, x, y, 0);
                }
                else if (hasBit(decorFlags, 7) && hasBit(decorFlags, 6) || hasBit(decorFlags, 6) && hasBit(decorFlags, 1)) {
                    if (hasBit(decorFlags, 21)) {
                        if (hasBit(decorFlags, 7)) {
                            drawImageNoFlip(set, 15, x, y, 0);
                        }
                        else {
                            drawImageNoFlip(set, 23, x, y, 0);
                        }
                    }
                }
                else {
                    drawImageNoFlip(set, 7, x, y, 0);
                }
                if (!hasBit(decorFlags, 7)) {
                    drawImageNoFlip(set, 8, x, y, 0);
                }
                else if (hasBit(decorFlags, 7) && hasBit(decorFlags, 6) || hasBit(decorFlags, 7) && hasBit(decorFlags, 3)) {
                    if (hasBit(decorFlags, 21)) {
                        if (hasBit(decorFlags, 6)) {
                            drawImageNoFlip(set, 16, x, y, 0);
                        }
                        else {
                            drawImageNoFlip(set, 24, x, y, 0);
                        }
                    }
                }
                else {
                    drawImageNoFlip(set, 8, x, y, 0);
                }
                if (hasBit(decorFlags, 16)) {
                    drawImageNoFlip(set, 30, x, y, 0);
                }
                if (hasBit(decorFlags, 17)) {
                    drawImageNoFlip(set, 29, x, y, 0);
                }
                if (hasBit(decorFlags, 23)) {
                    drawImageNoFlip(set, 25, x, y, 0);
                    drawImageNoFlip(set, 32, x, y, 0);
                }
                if (hasBit(decorFlags, 22)) {
                    drawImageNoFlip(set, 26, x, y, 0);
                    drawImageNoFlip(set, 31, x, y, 0);
                }
                if (hasBit(decorFlags, 24)) {
                    drawImageNoFlip(set, 28, x, y, 0);
                    drawImageNoFlip(set, 33, x, y, 0);
                }
                if (hasBit(decorFlags, 25)) {
                    drawImageNoFlip(set, 27, x, y, 0);
                    drawImageNoFlip(set, 34, x, y, 0);
                }
            }
            return;
        }
        // Picks the base sprite by state: construction icons in 1 and 4, the stage overlay in 2,
        // the animated sprite when enabled, else the static frame, and the alternate icon for
        // category 5 states 9 and 10.
        switch (this.state) {
            case 1: {
                this.drawLayers();
                break;
            }
            case 2: {
                this.drawImageAt(CityMap.overlayImage, (this.size - 2) * 5 + this.stage, this.x, this.y, 0);
                break;
            }
            case 3: {
                if (this.enabled) {
                    if (this.parent != null) {
                        setOpacity(this.parent);
                        this.placeAt(this.parent, this.x, this.y);
                        this.parent.paint();
                    }
                    break;
                }
                this.drawImageAt(this.tileset, this.frameIndex, this.x, this.y, 0);
                break;
            }
            case 14:
            case 13: {
                if (this.enabled) {
                    if (this.parent != null) {
                        setOpacity(this.parent);
                        this.placeAt(this.parent, this.x, this.y);
                        this.parent.paint();
                    }
                    break;
                }
                this.drawImageAt(this.tileset, this.frameIndex, this.x, this.y, 0);
                break;
            }
            case 17: {
                if (this.savedState == 9) {
                    this.drawAlternateIcon();
                    break;
                }
                this.drawImageAt(this.tileset, this.frameIndex, this.x, this.y, 0);
                break;
            }
            case 16:
            case 15: {
                this.drawImageAt(this.tileset, this.frameIndex, this.x, this.y, 0);
                break;
            }
            case 18:
            case 11:
            case 8:
            case 7: {
                this.drawImageAt(this.tileset, this.frameIndex, this.x, this.y, 0);
                break;
            }
            case 10:
            case 9: {
                this.drawAlternateIcon();
                break;
            }
            case 4: {
                this.drawLayers();
                break;
            }
        }
    }
    
    /**
     * Per-frame update. It advances the timer, expires the boost and timer label, advances the
     * visible animations and runs the timed transitions for the current state. It then flips
     * enabled at intervals for animated buildings.
     */
    @Override
    final void onExit() {
        boolean toggled = true;
        // Residential buildings that are inactive, or disabled for category 1, keep moving
        // startTime to GLLib.cs() instead of updating elapsedMs, so their timer does not advance.
        switch (this.category) {
            case 0: {
                if (!this.isActive) {
                    this.startTime = GLLib.cs();
                    break;
                }
                this.elapsedMs = (int)(GameState.currentTime - this.startTime);
                break;
            }
            case 1: {
                if (this.isEnabled && this.isActive) {
                    this.elapsedMs = (int)(GameState.currentTime - this.startTime);
                    break;
                }
                this.startTime = GLLib.cs();
                break;
            }
            default: {
                this.elapsedMs = (int)(GameState.currentTime - this.startTime);
                break;
            }
        }
        // Expires after more than 4 whole seconds: boosted at second 100, it clears at second 105.
        if (this.boosted && GameState.currentTime / 1000L - this.boostStartSec > 4L) {
            this.boosted = false;
        }
        if (this.showTimer && GameState.currentTime / 1000L - this.timerStartSec > 4L) {
            this.showTimer = false;
        }
        // Badge animation is advanced only while a badge without an argument is showing outside
        // state 4, the same test drawOverlay uses before painting it.
        if (this.badgeVisible && this.badgeArg == 0 && this.state != 4 && this.overlayAnim != null) {
            this.overlayAnim.advance(GLLib.nY);
        }
        if (this.idleIconShown && this.mainAnim != null) {
            this.mainAnim.advance(GLLib.nY);
        }
        if (this.isResidential && !this.stackAnim.isFinished()) {
            this.stackAnim.advance(GLLib.nY);
        }
        switch (this.state) {
            case 1: {
                this.placeAt(this.mainAnim, this.x, this.y);
                this.mainAnim.advance(GLLib.nY);
                break;
            }
            case 2: {
                this.progressBar.advance(GLLib.nY);
                break;
            }
            case 3: {
                switch (this.category) {
                    case 0:
                    case 1:
                    case 2:
                    case 4:
                    case 6: {
                        // Production finished: the minute is recorded and the building shows its
                        // ready icon (state 13); special buildings stay in state 3.
                        if (this.elapsedMs > this.durationMs && !this.isSpecial) {
                            this.lastCheckMin = (int)(GameState.currentTime / 1000L / 60L);
                            this.setState(13);
                        }
                        break;
                    }
                    default: {
                        break;
                    }
                }
                if (this.enabled) {
                    this.parent.advance(GLLib.nY);
                }
                break;
            }
            case 4: {
                this.placeAt(this.mainAnim, this.x, this.y);
                this.mainAnim.advance(GLLib.nY);
                break;
            }
            case 7: {
                // Category 5 timer overrun goes to state 8, carrying the extra ms in extraTime.
                if (this.buildingId > 500 && this.elapsedMs > this.durationMs) {
                    this.extraTime = this.elapsedMs - this.durationMs;
                    this.draw();
                    this.setState(8);
                    if (this.needsWorker()) {
                        GameState.addStat(19, 1);
                    }
                }
                break;
            }
            case 8: {
                // The next stage is held back while a tutorial runs or events are blocked.
                if (this.elapsedMs + this.extraTime > this.buildTimeMs && !GameState.inTutorial && !GameState.eventsBlocked) {
                    this.setState(9);
                }
                break;
            }
            case 10: {
                // Clearing takes 5000 ms; the building then becomes building 500 and returns to
                // state 3.
                if (this.elapsedMs > 5000) {
                    GameState.onBuildingCleared(this);
                    this.init(500, this.x, this.y);
                    this.setState(3);
                    this.draw();
                }
                break;
            }
            case 11: {
                // Collecting takes 1000 ms. Rewards are paid only in the player's own city, and
                // then the building becomes building 500.
                if (this.elapsedMs > 1000) {
                    GameState.onBuildingCollected(this);
                    if (!GameState.visitingFriend) {
                        GameState.rewardXp(1, this);
                        GameState.rewardItems(CityMap.getBuildingAttribute(this.typeKey, 31), this);
                        GameState.logEvent(2028, this.buildingId);
                    }
                    this.updateShortcut();
                    this.draw();
                    this.init(500, this.x, this.y);
                    this.setState(3);
                    if (this.needsWorker()) {
                        GameState.addStat(20, 1);
                    }
                }
                break;
            }
            case 13: {
                if (this.enabled) {
                    this.parent.advance(GLLib.nY);
                }
                break;
            }
            case 14: {
                if (this.enabled) {
                    this.parent.advance(GLLib.nY);
                }
                // The 1000 ms set by setState(14) has passed: the timer is restarted for the next
                // cycle and the building pays out before changing state.
                if (this.elapsedMs > this.durationMs) {
                    this.startTime = GameState.currentTime;
                    this.elapsedMs = 0;
                    this.durationMs = this.computeDuration();
                    if (!GameState.visitingFriend) {
                        if (this.isCivic) {
                            this.skipIntro = false;
                            GameState.rewardCivic(CityMap.getBuildingAttribute(this.typeKey, GameState.attributeOffset + 15), this);
                            GameState.rewardXp(1, this);
                            GameState.logEvent(2029, this.buildingId);
                        }
                        else {
                            // Coins are the attribute value plus getBonusAmount; the bonus is
                            // stored in GameState.lastBonus.
                            GameState.rewardCoins(CityMap.getBuildingAttribute(this.typeKey, GameState.attributeOffset + 15) + this.getBonusAmount(), this);
                            GameState.rewardXp(1, this);
                            GameState.lastBonus = this.getBonusAmount();
                            GameState.logEvent(2027, this.buildingId);
                        }
                    }
                    GameState.onBuildingCollected(this);
                    if (this.isResidential) {
                        CityMap.updateBuildingLevel(this);
                    }
                    // Category 0 waits in 15 and category 1 in 16 for the next start; categories 2
                    // and 6 go straight back to work in 3.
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
                            break;
                        }
                        default: {
                            break;
                        }
                    }
                    // Category 4 picks by attribute 9: 4 behaves like category 0, 5 like category
                    // 1, and 6 goes straight to 3.
                    if (this.category == 4) {
                        switch (CityMap.getBuildingAttribute(this.typeKey, 9)) {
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
                                break;
                            }
                            default: {
                                break;
                            }
                        }
                    }
                }
                break;
            }
            default: {
                break;
            }
        }
        // toggled ends up as the opposite of enabled, so each check flips it: enabled buildings
        // switch to the static frame with align 2 and the others to the animation with align 3.
        if (this.needsWorkerFlag() && GameState.currentTime > this.nextCheckTime) {
            if (this.enabled) {
                toggled = false;
            }
            if (this.enabled != toggled) {
                this.enabled = toggled;
                this.nextCheckTime = GameState.currentTime + 5000L + GLLib.u(0, 2000);
                if (toggled) {
                    this.setAlign(3);
                }
                else {
                    this.setAlign(2);
                }
            }
        }
    }
    
    @Override
    final void updateSortKey() {
        // Orders by row, then column: x 30 and y 5 give 5 * 1024 + 30 = 5150. States 1 and 4 add 1
        // << 20, so they sort after buildings in the lower rows.
        this.sortKey = (this.y << 10) + this.x;
        if (this.state == 1 || this.state == 4) {
            this.sortKey += 1048576;
        }
    }
    
    @Override
    final void computeBounds() {
        // In state 2 the stage overlay frame is swapped in so the base class measures what is
        // drawn, and the real sprite and frame are put back afterwards.
        final AnimationSet tileset = this.tileset;
        final int frameIndex = this.frameIndex;
        if (this.state == 2) {
            this.tileset = CityMap.overlayImage;
            this.frameIndex = (this.size - 2) * 5 + this.stage;
        }
        super.computeBounds();
        this.tileset = tileset;
        this.frameIndex = frameIndex;
    }
    
    @Override
    public final void draw() {
        // In state 2 the stage frame is stamped onto the map, capped at 14: size 4 and stage 6
        // would give 16 and use 14. Other states draw only when needsWorker allows it.
        if (GameState.renderingPaused) {
            return;
        }
        switch (this.state) {
            case 2: {
                final int min = Math.min((this.size - 2) * 5 + this.stage, 14);
                GameState.drawToMap(CityMap.overlayImage, min, this.x, this.y);
                break;
            }
            default: {
                if (this.needsWorker()) {
                    super.draw();
                    break;
                }
                break;
            }
        }
    }
    
    public final void playResidentEffect(final int n) {
        switch (n) {
            case 1: {
                // The one-time message for CityMap.isSaving is shown once and the flag cleared;
                // effect 1 then plays stack animation 15 and effect 2 plays 16.
                if (CityMap.isSaving) {
                    SceneRenderer.showStateLabel(1, 13351, true, true);
                    CityMap.isSaving = false;
                }
                this.stackAnim.setAnimationIndex(15, 5);
                break;
            }
            case 2: {
                this.stackAnim.setAnimationIndex(16, 5);
                break;
            }
        }
    }
    
    public final boolean isShowingBadge(final int n) {
        return this.hasBadge && this.badgeId == n;
    }
    
    /**
     * Draws everything above the building: timer bars, idle icons, the badge, stack icons, the
     * timer label and bonus text. idleIconShown and timerShown are cleared first, so after this
     * call they describe only this frame.
     */
    final void drawOverlay() {
        if (this.tileset == null && this.parent == null) {
            return;
        }
        this.idleIconShown = false;
        this.timerShown = false;
        if (this.frameIndex < 0 || this.align == 1) {
            return;
        }
        switch (this.state) {
            case 2: {
                // The progress bar rises 12 units per stage above the top of the footprint.
                final int posY = this.y;
                final int barX = this.x + this.size * 56 / 2;
                this.placeAt(this.progressBar, barX, posY - 28 - this.stage * 12);
                if (!this.progressBar.isFinished()) {
                    this.progressBar.paint();
                }
                else {
                    this.showTimer = false;
                }
                final int textX = GameState.toScreen(this.x + this.size * 56 / 2) - GameState.cameraX;
                final int textY = GameState.toScreen(this.y - 28 + 80) - GameState.cameraY;
                GameState.fonts[2].setPalette(3);
                // Language 17 prints maxStage*stage, the others stage/maxStage, e.g. 2/5.
                if (GameState.language == 17) {
                    GameState.fonts[2].drawString(GLLib.nL, new StringBuffer().append(this.maxStage).append("*").append(this.stage).toString(), textX, textY, 33);
                    break;
                }
                GameState.fonts[2].drawString(GLLib.nL, new StringBuffer().append(this.stage).append("/").append(this.maxStage).toString(), textX, textY, 33);
                break;
            }
            case 3: {
                // Civic buildings still in their intro show the idle icon 40 screen units lower,
                // and also show the timer while boosted or while SceneRenderer.isSoundOn is set.
                if (!this.skipIntro && this.category == 6) {
                    this.drawIdle(this.x, this.y + GameState.fromScreen(40), this.size);
                    if (!this.boosted && !SceneRenderer.isSoundOn) {
                        break;
                    }
                    this.drawTimer(this.x, this.y, this.size, this.elapsedMs, this.durationMs);
                    break;
                }
                // Working buildings show the bar, except category 3 and building 500; stopped ones
                // show the idle icon instead.
                if (this.isEnabled && this.isActive) {
                    if (this.category != 3 && this.buildingId != 500 && (this.boosted || SceneRenderer.isSoundOn)) {
                        this.drawTimer(this.x, this.y, this.size, this.elapsedMs, this.durationMs);
                    }
                    break;
                }
                this.drawIdle(this.x, this.y, this.size);
                break;
            }
            case 7: {
                if (!this.boosted && !SceneRenderer.isSoundOn) {
                    break;
                }
                this.drawTimer(this.x, this.y, this.size, this.elapsedMs, this.durationMs);
                break;
            }
            case 8: {
                this.drawIdle(this.x, this.y, this.size);
                break;
            }
            case 9: {
                this.drawIdle(this.x, this.y, this.size);
                break;
            }
            // States 10, 11 and 14 use the fixed limits that onExit checks, so the bar fills when
            // the action finishes.
            case 10: {
                this.drawTimer(this.x, this.y, this.size, this.elapsedMs, 5000);
                break;
            }
            case 11: {
                this.drawTimer(this.x, this.y, this.size, this.elapsedMs, 1000);
                break;
            }
            case 13: {
                this.drawIdle(this.x, this.y, this.size);
                break;
            }
            case 14: {
                this.drawTimer(this.x, this.y, this.size, this.elapsedMs, 1000);
                break;
            }
            case 15: {
                this.drawIdle(this.x, this.y, this.size);
                break;
            }
            case 16: {
                this.drawIdle(this.x, this.y, this.size);
                break;
            }
            case 17: {
                this.drawIdle(this.x, this.y, this.size);
                break;
            }
            default: {
                break;
            }
        }
        // The badge shows only while a badge without an argument is up, outside state 4, on an
        // enabled and active building. Once its animation ends, the badge is cleared and taps act
        // normally again.
        if (this.badgeVisible && this.badgeArg == 0 && this.state != 4 && this.isActive && this.isEnabled) {
            this.badgeDrawn = true;
            final int posX = this.x;
            final int posY = this.y;
            final int tiles = this.size;
            if (this.overlayAnim == null) {
                this.overlayAnim = GameState.obtainAnim(198);
            }
            final int badgeX = tiles * 56 / 2 + posX;
            final int baseY = tiles * 28 / 2 + posY - this.getIconHeight() - 40;
            // Building 124 moves the badge 30 units higher, the same extra raise it gets in
            // drawTimer.
            final int badgeY = this.buildingId == 124 ? baseY + (this.getYOffset() - 30) : baseY + this.getYOffset();
            this.placeAt(this.overlayAnim, badgeX, badgeY);
            this.overlayAnim.paint();
            if (this.overlayAnim.isFinished()) {
                this.hasBadge = false;
                this.badgeVisible = false;
            }
        }
        else {
            this.badgeDrawn = false;
        }
        // The && terms group before ||, so stack icons are drawn whenever stackAnim is still
        // running. Otherwise they are drawn only at home, with SceneRenderer.isSoundOn set, for
        // residential buildings not in states 1, 2 or 4.
        if (!GameState.visitingFriend && SceneRenderer.isSoundOn && this.isResidential && this.state != 1 && this.state != 4 && this.state != 2 || !this.stackAnim.isFinished()) {
            this.drawStackIcons();
        }
        labelBlock: {
            if (this.showTimer) {
                final int posX = this.x;
                final int posY = this.y;
                final int camX = GameState.cameraX;
                final int camY = GameState.cameraY;
                String label = null;
                switch (this.state) {
                    case 2: {
                        label = GameState.getString(13364);
                        break;
                    }
                    case 3: {
                        // In state 3 the label appears only when a timer bar was drawn this frame
                        // and the category is not 2 or 6; category 0, or attribute 9 equal to 4,
                        // gets the second string.
                        if (this.timerShown && this.category != 2 && this.category != 6) {
                            if (this.category != 0 && CityMap.getBuildingAttribute(this.typeKey, 9) != 4) {
                                label = GameState.getString(13365);
                                break;
                            }
                            label = GameState.getString(13366);
                            break;
                        }
                        break labelBlock;
                    }
                    case 10: {
                        label = GameState.getString(13367);
                        break;
                    }
                    case 11: {
                        label = GameState.getString(13363);
                        break;
                    }
                    case 14: {
                        label = GameState.getString(13363);
                        break;
                    }
                    default: {
                        break;
                    }
                }
                if (label != null) {
                    final int offsetX = this.size * 56 / 2;
                    final int offsetY = this.size * 28 / 2 - this.getIconHeight() - 3;
                    final int labelY = this.buildingId == 124 ? posY + (this.getYOffset() - 60) : posY + (this.getYOffset() - 30);
                    final int screenX = GameState.toScreen(posX);
                    final int screenY = GameState.toScreen(labelY);
                    final int screenOffsetX = GameState.toScreen(offsetX);
                    final int screenOffsetY = GameState.toScreen(offsetY);
                    final int textX = screenOffsetX - camX + screenX;
                    final int textY = screenY - 15 + (screenOffsetY - camY);
                    // Language 15 raises the label by 5 screen units.
                    final int adjustedY = GameState.language == 15 ? textY - 5 : textY;
                    GLLib.aO(65280);
                    GameState.fonts[2].setPalette(3);
                    GameState.fonts[2].drawString(GLLib.nL, label, textX, adjustedY, 33);
                }
            }
        }
        if (this.showBonusText) {
            final int posX = this.x;
            final int posY = this.y;
            final int camX = GameState.cameraX;
            final int camY = GameState.cameraY;
            final int offsetX = this.size * 56 / 2;
            final int offsetY = this.size * 28 / 2 - this.getIconHeight() + 40;
            final int screenX = GameState.toScreen(posX);
            final int screenY = GameState.toScreen(posY);
            final int screenOffsetX = GameState.toScreen(offsetX);
            final int screenOffsetY = GameState.toScreen(offsetY);
            final int textX = screenX + (screenOffsetX - camX);
            final int textY = screenY + (screenOffsetY - camY);
            final StringBuffer buffer = new StringBuffer();
            // Sign and percent order depend on the language: 15 shows as "+ 15%", language 11 as
            // "+ % 15" and 17 as "%15 +".
            if (GameState.language == 11) {
                buffer.append(new StringBuffer("+ % ").append(this.basePercent + this.extraPercent).toString());
            }
            else if (GameState.language == 17) {
                buffer.append(new StringBuffer("%").append(this.basePercent + this.extraPercent).append(" +").toString());
            }
            else {
                buffer.append(new StringBuffer("+ ").append(this.basePercent + this.extraPercent).append("%").toString());
            }
            GameState.fonts[2].setPalette(3);
            GameState.fonts[2].drawString(GLLib.nL, buffer.toString(), textX, textY, 33);
        }
    }
    
    /**
     * Gives a building a starting state chosen by the value of GLLib.u(0, 3) and the category.
     * Most categories pass through state 6 first, which starts a timer and marks the cells, then
     * move on. Each pick may then be swapped for state 17 by maybeStartEvent.
     */
    public final void initRandomState() {
        switch (this.category) {
            case 0: {
                this.setState(6);
                switch (GLLib.u(0, 3)) {
                    case 0: {
                        this.setState(15);
                        this.maybeStartEvent();
                        break;
                    }
                    case 1: {
                        this.initTimer();
                        this.setState(3);
                        this.maybeStartEvent();
                        break;
                    }
                    case 2: {
                        this.setState(13);
                        this.maybeStartEvent();
                        break;
                    }
                }
                break;
            }
            case 1: {
                this.setState(6);
                switch (GLLib.u(0, 3)) {
                    case 0: {
                        this.setState(16);
                        this.maybeStartEvent();
                        break;
                    }
                    case 1: {
                        this.initTimer();
                        this.setState(3);
                        this.maybeStartEvent();
                        break;
                    }
                    case 2: {
                        this.setState(13);
                        this.maybeStartEvent();
                        break;
                    }
                }
                break;
            }
            case 2:
            case 4:
            case 6: {
                this.setState(6);
                // Buildings 200 to 202 stay in the state that state 6 routes them to.
                if (this.buildingId >= 200 && this.buildingId <= 202) {
                    break;
                }
                switch (GLLib.u(0, 3)) {
                    case 0:
                    case 1: {
                        this.initTimer();
                        this.setState(3);
                        this.maybeStartEvent();
                        break;
                    }
                    case 2: {
                        this.setState(13);
                        this.maybeStartEvent();
                        break;
                    }
                }
                break;
            }
            case 3: {
                this.setState(6);
                break;
            }
            case 5: {
                // Building 500 gets no start state. Other category 5 buildings start timing (19
                // goes on to 7), waiting in 8, or ready in 9.
                if (this.buildingId != 500) {
                    switch (GLLib.u(0, 3)) {
                        case 0: {
                            this.initTimer();
                            this.setState(19);
                            this.maybeStartEvent();
                            break;
                        }
                        case 1: {
                            this.initTimer();
                            this.setState(8);
                            this.maybeStartEvent();
                            break;
                        }
                        case 2: {
                            this.setState(9);
                            this.maybeStartEvent();
                            break;
                        }
                    }
                    break;
                }
                break;
            }
        }
    }
    
    /**
     * Map cell code for the current state: 4 while building, 6 for category 5 and its states, 3
     * for working buildings, 1 for building 300 and 2 for building 500. Unlisted states such as 4,
     * 6 and 17 return -1 and leave the stored code unchanged.
     */
    public final int getStatusCode() {
        switch (this.state) {
            case 1: {
                break;
            }
            case 2: {
                this.statusCode = 4;
                break;
            }
            case 3: {
                switch (this.category) {
                    case 0:
                    case 1:
                    case 2:
                    case 4:
                    case 6: {
                        this.statusCode = 3;
                        break;
                    }
                    case 3: {
                        switch (this.buildingId) {
                            case 300: {
                                this.statusCode = 1;
                                break;
                            }
                            default: {
                                this.statusCode = 3;
                                break;
                            }
                        }
                        break;
                    }
                    case 5: {
                        switch (this.buildingId) {
                            case 500: {
                                this.statusCode = 2;
                                break;
                            }
                            default: {
                                this.statusCode = 6;
                                break;
                            }
                        }
                        break;
                    }
                    default: {
                        this.statusCode = 3;
                        break;
                    }
                }
                break;
            }
            case 7:
            case 8:
            case 9:
            case 10:
            case 11:
            case 19: {
                this.statusCode = 6;
                break;
            }
            case 12:
            case 13:
            case 14:
            case 15:
            case 16: {
                this.statusCode = 3;
                break;
            }
            default: {
                return -1;
            }
        }
        return this.statusCode;
    }
    
    public final boolean canInteract() {
        return !this.hasBadge;
    }
    
    /**
     * Accepts the pending badge: repair badges (type 7) send the building to repair, and others
     * run updateState. hasBadge is cleared first, and the closing animation is 32 entries after
     * the opening one set by showBadge; badgeId 3 gives 38, or 39 for repair.
     */
    public final void confirmBadge() {
        if (this.hasBadge) {
            this.hasBadge = false;
            this.badgeArg = 0;
            if (this.badgeType == 7) {
                this.enterRepair();
                this.overlayAnim.setAnimationIndex((this.badgeId << 1) + 32 + 1, 3);
            }
            else {
                this.updateState(false);
                this.overlayAnim.setAnimationIndex((this.badgeId << 1) + 32, 3);
            }
        }
    }
    
    /**
     * Panel for the current state: 1 waiting to start, 2 ready, 3 building, 4 and 5 for category 5
     * states 8 and 9, 6 repair, else 0. updateState and applyEffects use it to pick rewards.
     */
    public final int getPanelType() {
        int n = 0;
        switch (this.state) {
            case 8: {
                n = 4;
                break;
            }
            case 9: {
                n = 5;
                break;
            }
            case 16:
            case 15: {
                n = 1;
                break;
            }
            case 13: {
                n = 2;
                break;
            }
            case 2: {
                n = 3;
                break;
            }
            case 17: {
                n = 6;
                break;
            }
        }
        return n;
    }
    
    /**
     * In a friend's city repair must be paid with checkCost(1, 7) and pays its effects. At home
     * the state is saved directly, which keeps it even when it is 4, the one case setState(17)
     * would not save.
     */
    public final void enterRepair() {
        if (this.state == 17) {
            return;
        }
        if (GameState.visitingFriend) {
            if (this.checkCost(1, 7)) {
                this.applyEffects(true, 7);
                this.setState(17);
            }
        }
        else {
            this.savedState = this.state;
            this.setState(17);
        }
    }
    
    public final boolean isWaitingState() {
        return this.state == 15 || this.state == 16;
    }
    
    /**
     * Building 300 always gets align 1, which makes onEnter draw its pieces and drawOverlay skip
     * it; others get 3 when enabled and 2 when not.
     */
    public final void updateShortcut() {
        if (this.buildingId == 300) {
            this.shortcutType = 1;
        }
        else if (this.enabled) {
            this.shortcutType = 3;
        }
        else {
            this.shortcutType = 2;
        }
        this.setAlign(this.shortcutType);
    }
    
    final void loadSprites() {
        if (this.buildingId != 500) {
            this.loadMode = 1;
            // Animated buildings load an animated sprite and take its static set as tileset. The
            // other branches load a variant for the current frame when one exists, else the plain
            // sprite, and take the new frame from cachedIndex.
            if (this.visible) {
                this.parent = GameState.loadAnimatedSprite(this.cacheKey, this.loadMode);
                this.tileset = this.parent.getAnimation();
            }
            else if (this.buildingId == 300 || this.category == 5 || this.category == 0) {
                final int variant = GameState.findSpriteVariant(this.cacheKey, this.frameIndex);
                int n;
                if (variant == -1) {
                    n = this.cacheKey;
                }
                else {
                    n = variant;
                }
                this.tileset = GameState.loadSprite(n);
                this.frameIndex = CityBuilding.cachedIndex;
            }
            else if (GameState.isSpriteCached(this.cacheKey)) {
                final int variant2 = GameState.findSpriteVariant(this.cacheKey, this.frameIndex);
                int n3;
                if (variant2 == -1) {
                    n3 = this.cacheKey;
                }
                else {
                    n3 = variant2;
                }
                this.tileset = GameState.loadSprite(n3);
                this.frameIndex = CityBuilding.cachedIndex;
            }
            else {
                final long freeMemory = Runtime.getRuntime().freeMemory();
                // Below 2000000 free bytes the load switches to mode 0.
                if (freeMemory < 2000000L) {
                    this.loadMode = 0;
                    GLLib.an(new StringBuffer().append("NO cache freemem:").append(freeMemory / 1000L).append("kb").toString());
                    if (++CityBuilding.gcCounter == 3) {
                        GLLib.cx();
                        final long freeMemory2 = Runtime.getRuntime().freeMemory();
                        GLLib.an(new StringBuffer().append("GC :").append(freeMemory2 / 1000L).append("kb").toString());
                        CityBuilding.gcCounter = 0;
                    }
                }
                final int variant3 = GameState.findSpriteVariant(this.cacheKey, this.frameIndex);
                int n5;
                if (variant3 == -1) {
                    n5 = this.cacheKey;
                }
                else {
                    n5 = variant3;
                }
                this.tileset = GameState.loadSprite(n5);
                this.frameIndex = CityBuilding.cachedIndex;
            }
        }
        // Every category but 5 gets a construction progress bar.
        if (this.category != 5 && this.progressBar == null) {
            this.progressBar = GameState.obtainAnim(194);
        }
    }
    
    final void unload() {
        this.release(true);
    }
    
    public final void activateBoost() {
        // Starts only when not already boosted and either no timer was drawn this frame or
        // SceneRenderer.isSoundOn is set; it also starts the 4 second label timer.
        if (!this.timerShown && !this.boosted || SceneRenderer.isSoundOn && this.timerShown && !this.boosted) {
            GameState.onBuildingSelected();
            this.boosted = true;
            this.boostStartSec = (int)(GameState.currentTime / 1000L);
            this.markTimerStarted();
        }
    }
    
    public final void disable() {
        this.isEnabled = false;
    }
    
    /**
     * Handles a tap. Disabled buildings only show a message, except in state 2. Buildings that are
     * building, or enabled and active, are boosted; then either the pending badge is opened or the
     * action for the current state runs.
     */
    public final void onTap() {
        if (this.state != 2 && !this.isEnabled) {
            SceneRenderer.showStateLabel(1, 13370, true, true);
            GameState.addStat(34, 1);
        }
        else if (this.state == 2 || this.isEnabled && this.isActive) {
            this.activateBoost();
            // A badge without an argument opens its panel with the badge id in
            // SceneRenderer.itemIndexBase; the CityMap.isLoading message is shown once instead.
            if (this.hasBadge && this.badgeArg == 0) {
                SceneRenderer.itemIndexBase = this.badgeId;
                if (CityMap.isLoading) {
                    SceneRenderer.showStateLabel(1, 10256, true, true);
                    CityMap.isLoading = false;
                }
                else {
                    SceneRenderer.showStateLabel(2, 13352, true, true);
                }
                SceneRenderer.fadeAlpha = 1;
            }
            else {
                this.hasBadge = false;
                // Taps in any state but 15 and 16 clear the tutorial hint; states 15 and 16 clear
                // it only when a start succeeds.
                if (!this.isWaitingState()) {
                    GameState.hintActive = false;
                    GameState.hintShown = false;
                    GameState.hintTarget = -1;
                }
                switch (this.state) {
                    case 2: {
                        if (GameState.canUpgrade(this.buildingId)) {
                            this.upgradeStep();
                        }
                        break;
                    }
                    case 3: {
                        // Building 500 opens screen 5 and records itself as copiedBuilding; the
                        // checks after it match only buildings 600 to 604.
                        if (this.buildingId == 500) {
                            SceneRenderer.showScreen(5, -1);
                            this.cityMap.copiedBuilding = this;
                        }
                        // Buildings 600, 602, 601, 603 and 604 set specialBuildingType 0 to 4 in
                        // that order and select this building while their intro is not skipped.
                        if (this.buildingId == 600 && !this.skipIntro) {
                            GameState.specialBuildingType = 0;
                            GameState.selectedBuilding = this;
                            SceneRenderer.fadeAlpha = 2;
                            SceneRenderer.showStateLabel(2, 13350, true, true);
                            break;
                        }
                        if (this.buildingId == 602 && !this.skipIntro) {
                            GameState.specialBuildingType = 1;
                            GameState.selectedBuilding = this;
                            SceneRenderer.fadeAlpha = 2;
                            SceneRenderer.showStateLabel(2, 13350, true, true);
                            break;
                        }
                        if (this.buildingId == 601 && !this.skipIntro) {
                            GameState.specialBuildingType = 2;
                            GameState.selectedBuilding = this;
                            SceneRenderer.fadeAlpha = 2;
                            SceneRenderer.showStateLabel(2, 13350, true, true);
                            break;
                        }
                        if (this.buildingId == 603 && !this.skipIntro) {
                            GameState.specialBuildingType = 3;
                            GameState.selectedBuilding = this;
                            SceneRenderer.fadeAlpha = 2;
                            SceneRenderer.showStateLabel(2, 13350, true, true);
                            break;
                        }
                        if (this.buildingId == 604 && !this.skipIntro) {
                            GameState.specialBuildingType = 4;
                            GameState.selectedBuilding = this;
                            SceneRenderer.fadeAlpha = 2;
                            SceneRenderer.showStateLabel(2, 13350, true, true);
                        }
                        break;
                    }
                    case 8: {
                        if (this.checkCost(1, 4)) {
                            this.setState(11);
                        }
                        break;
                    }
                    case 9: {
                        if (this.checkCost(1, 5)) {
                            this.setState(10);
                        }
                        break;
                    }
                    case 13: {
                        if (this.checkCost(1, 2)) {
                            this.setState(14);
                        }
                        break;
                    }
                    case 15: {
                        // Starting work in state 15 needs the player's own city, no tutorial at
                        // step 0 and enough of the resource in attribute 22; it then restarts the
                        // timer and goes to state 3.
                        if (!GameState.visitingFriend && (!GameState.inTutorial || GameState.getTutorialStep() != 0) && GameState.trySpendPrimary(CityMap.getBuildingAttribute(this.typeKey, 22))) {
                            this.startTime = GameState.currentTime;
                            this.elapsedMs = 0;
                            this.durationMs = this.computeDuration();
                            GameState.logEvent(2026, this.buildingId);
                            QuestManager.onPlayMiniGame(this);
                            this.setState(3);
                            if (GameState.hintActive) {
                                GameState.hintActive = false;
                                GameState.hintShown = false;
                                GameState.hintTarget = -1;
                            }
                        }
                        break;
                    }
                    case 16: {
                        if (!GameState.visitingFriend && GameState.trySpendSecondary(CityMap.getBuildingAttribute(this.typeKey, 23))) {
                            this.startTime = GameState.currentTime;
                            this.elapsedMs = 0;
                            this.durationMs = this.computeDuration();
                            GameState.logEvent(2025, this.buildingId);
                            QuestManager.onPlayMiniGame(this);
                            this.setState(3);
                            if (GameState.hintActive) {
                                GameState.hintActive = false;
                                GameState.hintShown = false;
                                GameState.hintTarget = -1;
                            }
                        }
                        break;
                    }
                    case 17: {
                        // Repair costs 2 and returns to the state saved before repair.
                        if (this.checkCost(2, 6)) {
                            this.setState(this.savedState);
                            this.applyEffects(false, 6);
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
    
    /**
     * Animated buildings outside states 1, 2 and 4; onExit flips enabled only for these.
     */
    final boolean needsWorkerFlag() {
        return this.visible && this.state != 1 && this.state != 2 && this.state != 4;
    }
    
    public final void recalcProgress() {
        final int buildingAttribute = CityMap.getBuildingAttribute(this.typeKey, 13);
        final int buildingAttribute2 = CityMap.getBuildingAttribute(this.typeKey, 14);
        // A zero bound gives no progress; otherwise tier 2 in the range 100 to 500 gives 100 + 400
        // * 2 / 4 = 300.
        if (buildingAttribute == 0 || buildingAttribute2 == 0) {
            this.progress = 0;
        }
        else {
            this.progress = buildingAttribute + (buildingAttribute2 - buildingAttribute) * this.tier / 4;
        }
    }
    
    /**
     * Shows a badge and blocks normal taps until it is accepted or its animation ends. The opening
     * animation is badgeId * 2, plus 1 for repair badges: badgeId 4 gives 8 or 9.
     */
    public final void showBadge(final int badgeId, final int badgeType, final int badgeArg) {
        this.hasBadge = true;
        this.badgeVisible = true;
        this.badgeId = badgeId;
        this.badgeType = badgeType;
        this.badgeArg = badgeArg;
        if (this.overlayAnim == null) {
            this.overlayAnim = GameState.obtainAnim(198);
        }
        if (badgeType != 7) {
            this.overlayAnim.setAnimationIndex(badgeId << 1, -1);
        }
        else {
            this.overlayAnim.setAnimationIndex((badgeId << 1) + 1, -1);
        }
    }
    
    /**
     * Single place where state changes. It records previousState, clears showTimer and then sets
     * up the new state. State 6 and state 19 call back into setState to move straight on, so
     * previousState ends up 6 or 19.
     */
    public final void setState(final int newState) {
        // Entering 17 again is ignored, so savedState is not overwritten with 17 and the building
        // can still leave repair.
        if (this.state == 17 && newState == 17) {
            return;
        }
        this.previousState = this.state;
        this.state = newState;
        this.showTimer = false;
        switch (newState) {
            case 1: {
                this.stage = 0;
                // Construction icon depends on footprint: size 2 uses animation 7.
                this.mainAnim.setAnimationIndex(this.size + 6 - 1, -1);
                this.setAlign(4);
                break;
            }
            case 2: {
                this.markTimerStarted();
                // Marks the cells with code 4, the same code getStatusCode gives for state 2.
                this.cityMap.markBuildingCells(this.x, this.y, 4, this.slotIndex, this.size);
                this.setAlign(2);
                break;
            }
            case 3: {
                switch (this.category) {
                    case 6: {
                        this.mainAnim.setAnimationIndex(11, -1);
                    }
                    // fall through: civic buildings also start the timer label
                    case 0:
                    case 1:
                    case 2:
                    case 4: {
                        this.markTimerStarted();
                        break;
                    }
                    default: {
                        break;
                    }
                }
                if (this.visible && this.parent != null) {
                    this.parent.setAnimationIndex(0, -1);
                }
                this.updateShortcut();
                this.cityMap.markBuildingCells(this.x, this.y, this.getStatusCode(), this.slotIndex, this.size);
                break;
            }
            case 4: {
                this.mainAnim.setAnimationIndex(this.size + 6 - 1, -1);
                this.setAlign(4);
                break;
            }
            // Starts a fresh timer, then moves on: category 0 waits in 15, category 1 in 16, and
            // the others start working in 3. Category 4 follows attribute 9, and if that matches
            // none of 4, 5 or 6 the building stays in 6. The cells are marked after the move, so
            // they show the final state.
            case 6: {
                this.startTime = GameState.currentTime;
                this.elapsedMs = 0;
                this.durationMs = this.computeDuration();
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
                        this.cityMap.markBuildingCells(this.x, this.y, this.getStatusCode(), this.slotIndex, this.size);
                        break;
                    }
                    case 3:
                    case 5: {
                        this.setState(3);
                        this.cityMap.markBuildingCells(this.x, this.y, this.getStatusCode(), this.slotIndex, this.size);
                        break;
                    }
                    case 4: {
                        switch (CityMap.getBuildingAttribute(this.typeKey, 9)) {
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
                                break;
                            }
                            default: {
                                break;
                            }
                        }
                        break;
                    }
                    default: {
                        break;
                    }
                }
                this.updateShortcut();
                this.cityMap.markBuildingCells(this.x, this.y, this.getStatusCode(), this.slotIndex, this.size);
                break;
            }
            case 7: {
                this.cityMap.markBuildingCells(this.x, this.y, 6, this.slotIndex, this.size);
                break;
            }
            case 8: {
                this.cityMap.markBuildingCells(this.x, this.y, 6, this.slotIndex, this.size);
                this.mainAnim.setAnimationIndex(3, -1);
                this.startTime = GameState.currentTime;
                // Even frames are moved to the next odd frame, 4 to 5; odd frames stay.
                if (this.frameIndex % 2 == 0) {
                    ++this.frameIndex;
                }
                this.elapsedMs = 0;
                this.updateShortcut();
                this.draw();
                break;
            }
            case 9: {
                this.mainAnim.setAnimationIndex(4, -1);
                this.updateShortcut();
                this.draw();
                break;
            }
            case 10: {
                this.startTime = GameState.currentTime;
                this.elapsedMs = 0;
                this.markTimerStarted();
                break;
            }
            case 11: {
                this.startTime = GameState.currentTime;
                this.elapsedMs = 0;
                this.markTimerStarted();
                this.updateShortcut();
                break;
            }
            case 13: {
                switch (this.category) {
                    case 0:
                    case 1:
                    case 2:
                    case 4: {
                        this.mainAnim.setAnimationIndex(1, -1);
                        break;
                    }
                    case 6: {
                        this.mainAnim.setAnimationIndex(10, -1);
                        break;
                    }
                    default: {
                        break;
                    }
                }
                if (this.visible && this.parent != null) {
                    this.parent.setAnimationIndex(0, -1);
                }
                break;
            }
            case 14: {
                this.startTime = GameState.currentTime;
                this.elapsedMs = 0;
                // Collecting lasts 1000 ms, after which onExit pays out.
                this.durationMs = 1000;
                this.markTimerStarted();
                if (this.visible && this.parent != null) {
                    this.parent.setAnimationIndex(0, -1);
                }
                break;
            }
            case 15: {
                this.mainAnim.setAnimationIndex(0, -1);
                break;
            }
            case 16: {
                this.mainAnim.setAnimationIndex(2, -1);
                break;
            }
            case 17: {
                // Coming from state 4 keeps the older savedState, so leaving repair skips that
                // state.
                if (this.previousState != 4) {
                    this.savedState = this.previousState;
                }
                this.mainAnim.setAnimationIndex(13, -1);
                this.draw();
                this.updateShortcut();
                break;
            }
            case 19: {
                // Starts a category 5 timer and hands over at once to state 7, which watches it in
                // onExit.
                this.startTime = GameState.currentTime;
                this.durationMs = this.computeDuration();
                this.elapsedMs = 0;
                this.setState(7);
                break;
            }
            case 100: {
                this.setAlign(0);
                break;
            }
            default: {
                break;
            }
        }
    }
    
}
