package com.solsatra.android.ANMP.GloftLBCR.S800x480;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

import android.content.Context;
import android.os.Vibrator;

import com.solsatra.android.ANMP.GloftLBCR.AdManager;
import com.solsatra.android.ANMP.GloftLBCR.RewardsCallback;
import com.solsatra.android.wrapper.DeviceInfo;
import com.solsatra.android.wrapper.WrapperConfig;
import com.solsatra.android2d.bridge.NativeBridge;
import com.solsatra.android2d.iap.IapController;
import com.solsatra.android2d.keyboard.SoftKeyboard;
import javax.microedition.c.e;
import javax.microedition.lcdui.Graphics;

/**
 * The game's main class: the canvas the runtime drives, one update and one paint a frame; the
 * loop (update, draw, input), the state machine, the camera, the city map and its widgets, time,
 * sprites and packs, sound, the tutorial hints; menus, the HUD, texts; the economy, the shop and
 * in-app purchase, save and load, the network, profile and tracking hooks.
 *
 * Data it reads (packs as GLLib reads them): pack "/8" entry 0 is the default city, entry 1 the
 * ground header (short columns, short rows), entry 2 the ground tiles (a byte a cell, also the
 * terrain grid), entry 3 the ground tile sprite. Sprite id n is entry n % 50 of pack "/s" + n / 50.
 * Sounds are entries 0 .. SOUND_COUNT - 1 of pack "/snd". The GUI layouts are pack "/9". The
 * fonts are sprites 0 .. 2 (sprites with characters).
 */
public final class GameState extends GLLib
{
    // ---- state machine / screens ----

    /** The main state: 0 while loading, 25 in the city, 27 a menu (the shop), 36 the quests, 18 paused ... */
    public static int currentState = -1;
    public static int previousState = 25;
    public static int returnState = 25;
    public static boolean returnStateFlag;
    public static int savedState = 25;
    public static int savedReturnState = 25;
    public static boolean returnPending;
    public static int returnTarget = 25;
    public static int returnAction;
    public static boolean returnToPrevious;
    public static int tempState;
    /** A state asked for by setNextState, entered at the start of the next frame; -1 for none. */
    static int pendingState = -1;
    static boolean pendingTransition;
    /** Frames spent in the current state. */
    public static int stateFrameCount;
    /** Frames the fade into the current state still lasts. */
    static int transitionFrames;
    public static int screenMode;
    public static int currentScreen;
    public static int activeScreen;
    public static int screenId;
    public static int nextScreen;
    public static boolean nextScreenFromMap;
    public static boolean screenChangePending;
    public static int previousScreen;
    /** The scene the page after the player's form (group 10) closes to: the city. */
    public static int returnScene = 25;
    public static boolean inGame;
    public static boolean inGameplay;
    public static boolean gameplayStarted;
    public static int currentStage;
    public static boolean overlayMode;
    public static int gameMode;
    public static int gamePhase;
    /** The world shown: 10000 is the player's own city. */
    public static int displayMode = 10000;
    /** The way the screen is shown (1 on the devices that need it, else 0). */
    static int displayStyle;
    public static int currentMode;
    public static int playMode;
    public static boolean flowActive;
    public static int flowStep;
    public static boolean lazyInitDone;
    public static boolean reloadPending;
    public static boolean secondaryMode;
    public static boolean pauseLocked;
    public static boolean resumeBlocked;
    public static boolean resumePending;
    /** Loading steps done; the city opens once all are. */
    public static int loadStage;
    static final int LOAD_STAGES = 7;

    // ---- GUI groups of the state, drawn under the open menus (menuStack) ----

    static int[] stateGroups = new int[0];

    // ---- input / touch ----

    public static int touchState;
    public static boolean touchActive;
    /** Whether the touch going on was taken by the GUI rather than by the map. */
    static boolean touchOnGui;
    public static int touchCount;
    public static int touchReleaseState;
    public static int pressState;
    public static boolean forcedPress;
    public static int focusIndex = -1;
    public static short[][] focusList = new short[0][];
    public static boolean backEnabled = true;
    public static boolean backPending;
    public static boolean canGoBack = true;
    public static boolean isDragging;
    public static boolean dragging;
    public static int dragStartY;
    public static boolean selectionHeld;
    public static boolean altControls;
    public static boolean altTouchMode;
    public static boolean inputUnlocked;
    public static long lastTouchTime;

    // ---- camera / coordinates ----

    public static int cameraX;
    public static int cameraY;
    /** The map's scale in percent. */
    public static float zoomPercent = 100.0f;
    public static int mapOffsetX;
    public static int mapOffsetY;
    public static int worldWidth;
    public static int worldHeight;
    public static int slotX;
    public static int slotY;
    public static int slotOffsetY;
    public static int pageOffset;
    public static int scrollTick;
    public static int scrollState;
    static int scrollSpeed;
    public static int scrollY;
    public static int scrollLimit;
    public static int labelOffsetX;
    public static int labelOffsetY;

    // ---- city map / buildings / world ----

    public static int maxBuildings = 400;
    public static CityBuildMap cityMap;
    /** The widgets of the city, drawn in sortKey order; widgetCount of them are in use. */
    public static Widget[] widgets = new Widget[maxBuildings];
    public static int widgetCount;
    public static boolean friendVisit;
    public static boolean loadingMap;
    public static int pickIndex = -1;
    public static boolean pickTracking;
    public static boolean pickFromWidgets;
    public static boolean pickLocked;
    public static Building selectedBuilding;
    /** Added to the column of the building data table: the column set in use. */
    public static int dataColumnOffset;
    public static boolean boostMode;
    public static boolean decayBlocked;
    public static boolean doubleSpeed;
    public static boolean sellEnabled = true;
    public static boolean cropsClean;
    public static int expandCount;
    public static int expansionCount;
    public static byte[] terrainMap = new byte[0];
    public static int terrainWidth;
    public static byte[] terrainLevel;
    public static int terrainColumns;
    public static int missionProgress;
    public static boolean mapVisible = true;
    public static int cycleDays;
    public static long cycleMillis;
    static int speedFactor = 1;
    static int[] mapStats = new int[16];
    static int[] mapBests = new int[16];
    /** The conditions of GUI rows met, by the 12-bit id of the condition word. */
    static boolean[] conditions = new boolean[4096];
    /** The group (top nibble of a condition word) whose rows without a condition id show. */
    static int conditionGroup;
    /** When the wait of each list item ends (the game clock); it is available after. */
    static long[] statusEnds = new long[64];
    static boolean upgradePending;

    // ---- time / timers ----

    /** The wall clock, once a frame. */
    public static long currentTime;
    /** The game clock the building timers run on, in milliseconds: the wall clock, as currentTime. */
    public static long gameTime;
    public static long playTimeMillis;
    public static long elapsedMillis;
    public static int elapsedSeconds;
    public static int countdownTicks;
    public static long timerStart;
    public static boolean timerPending;
    public static long elapsedTime;
    public static long menuOpenTime;
    public static long sidePanelTime;
    static int[] counters = new int[32];
    public static int firstCounter;
    public static int secondCounter;
    public static int counterValue;
    public static int elapsedCount;
    public static int firstCount;
    public static int firstLimit;
    public static int secondCount;
    public static int secondLimit;
    public static int mainCounterFrom;
    public static long mainCounterStart;
    public static int sideCounterFrom;
    public static long sideCounterStart;
    public static int extraCounter;
    public static int extraCounterFrom;
    public static long extraCounterStart;

    // ---- resources / sprites / packs ----

    /** The sprites loaded, by id; spriteRefs counts the users of each. */
    public static SpriteFrame[] sprites = new SpriteFrame[400];
    static int[] spriteRefs = new int[400];
    static final int SPRITE_PACK_SIZE = 50;
    /** The pack opened last through openPack. */
    static String openedPack;
    public static boolean autoLoadSprites = true;
    public static int spriteLoadIndex;
    /** The icon frame of an item or building id, at [id / 100][id % 100]; -1 until resolved. */
    public static int[][] buildingIconCache = new int[16][100];
    public static int[][] packContents = new int[16][0];
    public static int alpha = 100;
    public static boolean animate;
    public static Integer effectColor = Integer.valueOf(0xFFFFFF);
    public static boolean redrawSuspended;
    static boolean lowMemory;

    // ---- sound / vibration ----

    static final int SOUND_COUNT = 40;
    public static boolean audioEnabled = true;
    public static int musicVolume = 100;
    public static int soundVolume = 100;
    public static boolean musicOn = true;
    public static boolean soundOn = true;
    public static boolean soundEnabled = true;
    public static boolean musicDisabled;
    public static int currentMusic;
    public static int currentTrack;
    static int[] trackTypes = new int[SOUND_COUNT];

    // ---- tutorial / hints / quests ----

    /** Hint arrow: [8] button shown, [11] kind (1/2/4 screen, 3 world), [12] x, [13] y, [14] text. */
    public static int[] hintParams = { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, -1 };
    public static boolean tutorialActive;
    public static boolean tutorialPaused;
    public static int tutorialStep;
    public static int hintId;
    public static int hintStep;
    public static int hintTarget = -1;
    public static boolean hintShowing;
    public static boolean hintShown;
    public static boolean hintHighlight;
    public static boolean hintBlinking;
    public static boolean hintVisible;
    public static boolean showBadge;
    public static boolean showLabel;
    public static int questDialogState;
    public static int clearedQuestId = -1;

    static
    {
        for (int i = 0; i < buildingIconCache.length; i++)
            fillArray(buildingIconCache[i], -1);
    }

    // ======================================================================================
    // The loop

    protected void update()
    {
        currentTime = getCurrentTime();
        gameTime = currentTime;
        playTimeMillis += frameTime;
        elapsedMillis += frameTime;
        stateFrameCount++;
        if (transitionFrames > 0)
            transitionFrames--;
        if (countdownTicks > 0)
            countdownTicks--;
        if (scrollSpeed > 0)
        {
            scrollTick++;
            scrollSpeed--;
        }
        if (scrollLimit > 0 && ++scrollY > scrollLimit)
            scrollY = 0;
        if (pendingState != -1)
        {
            int state = pendingState;
            pendingState = -1;
            setState(state, pendingTransition);
        }
        if (screenChangePending)
        {
            screenChangePending = false;
            openScreen(nextScreen);
        }
        if (currentState == -1)
            setState(0, false);
        if (currentState == 0)
        {
            loadNext();
            return;
        }
        PeriodicTask.tick();
        updateProfile();
        RequestQueue.processQueue(frameTime);
        updateStore();
        if (paused)
            return;
        updateRatePrompt();
        if (cityMap != null)
        {
            cityMap.update();
            PersonSprite.updateAll();
            FloatingItem.updateAll();
            QuestManager.updateQuests();
            refreshWidgets();
        }
        for (int i = 0; i < stateGroups.length; i++)
            ElementPanel.updateLayer(stateGroups[i]);
        for (int i = 0; i < menuCount; i++)
            ElementPanel.updateLayer(menuStack[i]);
    }

    protected void draw(Graphics g)
    {
        int w = getScreenWidth();
        int h = getScreenHeight();
        g.setColor(0x000000);
        g.fillRect(0, 0, w, h);
        if (currentState == 0)
        {
            g.setColor(0x404040);
            g.fillRect(w / 4, h - 40, w / 2, 12);
            g.setColor(0x40C040);
            g.fillRect(w / 4, h - 40, w / 2 * loadStage / LOAD_STAGES, 12);
            return;
        }
        if (cityMap != null && mapVisible)
        {
            Sprite.setTileOffset(0, cameraX, cameraY);
            Sprite.paintLayer(g, 0);
            for (int i = 0; i < widgetCount; i++)
                widgets[i].onEnter();
            for (int i = 0; i < widgetCount; i++)
                if (widgets[i] instanceof Building)
                    ((Building) widgets[i]).paint();
            FloatingItem.drawAll();
            cityMap.paintLayer(g);
        }
        for (int i = 0; i < stateGroups.length; i++)
            ElementPanel.renderGroup(g, stateGroups[i], 0, 0);
        for (int i = menusUnderState; i < menuCount; i++)
            ElementPanel.renderGroup(g, menuStack[i], 0, 0);
        if (questDialogState >= 4 && questDialogState <= 6)
            ElementPanel.renderGroup(g, 12 + questDialogState, 0, 0);
        if (ElementPanel.menuActive)
            ElementPanel.renderGroup(g, 36, 0, 0);
        if (transitionFrames > 0)
        {
            g.setARGBColor(transitionFrames * 0x1F << 24);
            g.fillRect(0, 0, w, h);
        }
    }

    /**
     * One step of the start a frame, so the loading bar moves: the sounds, the tables, the GUI, the
     * ground, the city of saveSlot, then its people.
     */
    static void loadNext()
    {
        switch (loadStage)
        {
        case 0:
            lowMemory = Runtime.getRuntime().maxMemory() < 32L * 1024 * 1024;
            Sprite.initChannels(SOUND_COUNT);
            for (int i = 0; i < SOUND_COUNT; i++)
                Sprite.loadSound("/snd", i);
            break;
        case 1:
            CityBuildMap.loadBuildingData();
            ElementPanel.buildGroups();
            CityBuildMap.loadLevelTable();
            FloatingItem.loadTables();
            QuestManager.initQuests();
            break;
        case 2:
            for (int i = 0; i < 3; i++)
                loadSpriteFrame(i);
            ElementPanel.loadData("/9", 0, 0, false);
            for (int i = 0; i < 68; i++)
                ElementPanel.createSprites(i, 2, -1);
            break;
        case 3:
        {
            openPack("/8");
            byte[] header = readPackData(1);
            terrainMap = readPackData(2);
            SpriteFrame tiles = new SpriteFrame(readPackData(3));
            terrainWidth = readShort(header, 0);
            Sprite.init(getScreenWidth(), getScreenHeight(), 96, 48);
            Sprite.loadLayer(0, header, terrainMap, null, tiles, 0, 0, 0, 0, false);
            worldWidth = Sprite.getLayerWidth(0);
            worldHeight = Sprite.getLayerHeight(0);
            break;
        }
        case 4:
            CityBuildMap.resetFootprintGrid();
            cityMap = new CityBuildMap(10000, true);
            loadSlot(saveSlot);
            break;
        case 5:
            PersonSprite.resetAll();
            PersonSprite.refreshPool();
            RequestQueue.init();
            CloudClient.callback = ProfileManager::onResponse;
            break;
        case 6:
            inGame = true;
            // A new install shows the player's form (group 67) before the city, until it is sent.
            ElementPanel.formSubmitted = loadRecord(FORM_RECORD) != null;
            setState(ElementPanel.formSubmitted ? 25 : 67, true);
            break;
        }
        loadStage++;
    }

    /** The game has finished its start. */
    static boolean isGameReady()
    {
        return inGame;
    }

    static boolean isRunning()
    {
        return !paused && isGameReady();
    }

    /**
     * Drops the widgets whose building left the map and the walkers, takes in the walkers visible
     * now (PersonSprite.updateVisibility) and sorts them all by sortKey.
     */
    static void refreshWidgets()
    {
        int n = 0;
        for (int i = 0; i < widgetCount; i++)
            if (!(widgets[i] instanceof PersonSprite))
                widgets[n++] = widgets[i];
        widgetCount = n;
        if (PersonSprite.s_pSpriteSetBuf != null)
            for (int i = 0; i < PersonSprite.s_pSpriteSetBuf.length; i++)
                if (PersonSprite.s_pSpriteSetBuf[i] != null && PersonSprite.s_pSpriteSetBuf[i].updateVisibility())
                    addBuilding(PersonSprite.s_pSpriteSetBuf[i], false);
        n = 0;
        for (int i = 0; i < widgetCount; i++)
        {
            Widget widget = widgets[i];
            if (widget instanceof Building && cityMap.buildings[((Building) widget).slotIndex] != widget)
                continue;
            widget.updateSortKey();
            int j = n++;
            for (; j > 0 && widgets[j - 1].sortKey > widget.sortKey; j--)
                widgets[j] = widgets[j - 1];
            widgets[j] = widget;
        }
        for (int i = n; i < widgetCount; i++)
            widgets[i] = null;
        widgetCount = n;
    }

    // ======================================================================================
    // State machine

    /**
     * Enters a state; with transition the screen fades in. The city (25) shows the GUI groups of its
     * HUD, 0 to 2, and the placement's confirm, 4; a menu of ElementPanel.selectMenu (27) group 41, whose rows read the menu it
     * chose; the quests (36) their list, 6; the pause (18) the groups ElementPanel.pauseGame loads but
     * 33 and 34, which it loads for the shop it opens (22); the building shop (8) its list, 7, and once
     * a row is chosen (9: ElementPanel.setPending) the item and its Buy, 8;
     * another state the group of its own number. A state but the city entered with menus open (a menu's row,
     * ElementPanel.activateRows) shows in their place: they are hidden until Back leaves it (handleBackAction).
     */
    static void setState(int state, boolean transition)
    {
        if (currentState != state)
            previousState = currentState;
        currentState = state;
        stateFrameCount = 0;
        elapsedMillis = 0;
        transitionFrames = transition ? 8 : 0;
        menusUnderState = state == 25 ? 0 : menuCount;
        if (state == 25)
            stateGroups = new int[] { 0, 1, 2, 4 };
        else if (state == 27)
            stateGroups = new int[] { 41 };
        else if (state == 36)
            stateGroups = new int[] { 6 };
        else if (state == 18)
            stateGroups = new int[] { 32, 42, 44 };
        else if (state == 22)
            stateGroups = new int[] { 33, 34 };
        else if (state == 8)
            stateGroups = new int[] { 7 };
        else if (state == 9)
            stateGroups = new int[] { 7, 8 };
        else if (state > 0 && state < 68)
            stateGroups = new int[] { state };
        else
            stateGroups = new int[0];
    }

    static void setPreviousState(int state)
    {
        previousState = state;
    }

    static void setReturnState(int state)
    {
        returnState = state;
    }

    /** Keeps a state and its return state to come back to once a dialog closes. */
    static void pushState(int state)
    {
        savedState = state;
        savedReturnState = returnState;
        pausedUnderDialog = false;
    }

    static void setNextState(int state)
    {
        pendingState = state;
        pendingTransition = true;
    }

    static void reloadState(int state)
    {
        setState(state, false);
    }

    static void returnTo(boolean transition, int state)
    {
        returnPending = false;
        setState(state, transition);
    }

    /** Opens a screen from the current state, which it returns to. */
    static void openScreen(int screen)
    {
        currentScreen = screen;
        returnState = currentState;
        setState(screen, true);
    }

    static void setScreen(int screen)
    {
        activeScreen = screen;
        setState(screen, false);
    }

    /** A scene, as showMenu opens it: 25 is the city, with no menu open. */
    static void setScene(int scene)
    {
        showMenu(scene, false);
    }

    static void setMode(int mode)
    {
        screenMode = mode;
    }

    static void leaveScreen(boolean transition)
    {
        setState(returnState, transition);
    }

    static void leaveState(int state)
    {
        previousState = state;
        stateGroups = new int[0];
    }

    static void resetState()
    {
        previousState = 25;
        returnState = 25;
        savedState = 25;
        returnAction = 0;
    }

    /** Into the city, once it is loaded (also from the ad page's "goto:" link). */
    public static void startGame()
    {
        inGameplay = true;
        if (isGameReady())
            setState(25, true);
    }

    static void setLoadStage(int stage)
    {
        loadStage = stage;
    }

    static void startTransition(int state, int frames)
    {
        setState(state, frames > 0);
    }

    static void restartRace(boolean transition)
    {
        setState(currentState, transition);
    }

    static void exitEditMode()
    {
        if (cityMap != null)
            cityMap.setState(0);
    }

    static void setDisplayMode(int style, int param)
    {
        displayStyle = style;
    }

    static int getDisplayMode()
    {
        return displayStyle;
    }

    static void lazyInit()
    {
        lazyInitDone = true;
    }

    static void finishReload()
    {
        reloadPending = false;
        refreshWidgets();
    }

    /** Before the pause state: the touch going on ends and the game is saved. */
    static void prepareForPause()
    {
        touchState = 0;
        touchActive = false;
        if (cityMap != null)
            saveData();
    }

    /** The app leaves the screen (the Activity pauses): the game is saved. */
    public void hideNotify()
    {
        prepareForPause();
    }

    /** Set once a pausing dialog (pushState) has paused the game. */
    static boolean pausedUnderDialog;

    /**
     * Under a dialog that pauses the game (ElementPanel.paintOverlay2, each paint): the first paint
     * of each such dialog pauses it; the state stays.
     */
    static void pauseGame()
    {
        if (pauseLocked || pausedUnderDialog)
            return;
        pausedUnderDialog = true;
        prepareForPause();
    }

    static void openFeature()
    {
        resumeBlocked = false;
        setState(32, true);
    }

    static void resumeFeature()
    {
        resumePending = false;
        setState(previousState, true);
    }

    /** Ends the game: the sounds stop and the game is saved. */
    static void shutdown()
    {
        Sprite.stopAll(0);
        if (cityMap != null)
            saveData();
    }

    // ======================================================================================
    // Input

    public void pointerPressed(int x, int y)
    {
        super.pointerPressed(x, y);
        touchState = 1;
        touchActive = true;
        touchCount++;
        lastTouchTime = getCurrentTime();
        pressState = 1;
        // A floating item touched takes the touch from the map too: the next frame collects it.
        touchOnGui = touchGui(0, false) || cityMap != null && FloatingItem.hasCollision();
        if (!touchOnGui && currentState == 25 && cityMap != null)
            cityMap.beginTouch(x, y);
    }

    public void pointerDragged(int x, int y)
    {
        super.pointerDragged(x, y);
        if (touchOnGui)
            touchGui(3, true);
        else if (currentState == 25 && cityMap != null)
            cityMap.updateTouch(x, y);
    }

    public void pointerReleased(int x, int y)
    {
        super.pointerReleased(x, y);
        if (touchOnGui)
            touchGui(1, true);
        else if (currentState == 25 && cityMap != null && currentMenu == EXPAND_MENU && !cityMap.dragMoved)
            pickExpansion(x, y);
        else if (currentState == 25 && cityMap != null)
            cityMap.endTouchAt(x, y);
        touchOnGui = false;
        touchState = 0;
        touchActive = false;
        pressState = 0;
    }

    /**
     * Hands a touch event to the GUI groups shown, topmost first, until one takes it: 0 the press
     * (only tested, apply false), 3 a move, 1 the release, which runs the action touched. The
     * dialog (group 36, ElementPanel.openDialog) is modal: what the groups leave goes to it, and
     * over the city it comes before the city's groups, which leave it to itself. A quest's dialog
     * (QuestManager.setState: group 12 + questDialogState) takes every touch first.
     */
    static boolean touchGui(int event, boolean apply)
    {
        if (questDialogState >= 4 && questDialogState <= 6)
        {
            ElementPanel.handleAction(12 + questDialogState, 0, 0, event, apply);
            return true;
        }
        for (int i = menuCount - 1; i >= menusUnderState; i--)
            if (ElementPanel.handleAction(menuStack[i], 0, 0, event, apply))
                return true;
        if (!ElementPanel.menuActive || currentState != 25)
            for (int i = stateGroups.length - 1; i >= 0; i--)
                if (ElementPanel.handleAction(stateGroups[i], 0, 0, event, apply))
                    return true;
        if (!ElementPanel.menuActive)
            return false;
        // The sell question (CityBuildMap.showUpgradeInfo, rewardAmount 4) sells when confirmed (3),
        // the storage question (showCannotPlaceMessage, rewardAmount 3) takes the building off the
        // map into storage, without pay.
        int answer = ElementPanel.resolveModeChoice(36, 0, 0, event, apply);
        if (answer == 3 && ElementPanel.rewardAmount == 4)
            getMap().sellBuildingStep();
        else if (answer == 3 && ElementPanel.rewardAmount == 3)
        {
            getMap().addToStore(getMap().selectedBuilding);
            getMap().demolishBuilding();
        }
        return true;
    }

    public void keyPressed(int keyCode)
    {
        super.keyPressed(keyCode);
        if (keyCode == getBackKeyCode() && backEnabled)
            handleBackAction();
    }

    /**
     * Back: leaves the page after the form (menu 10) for the city, as its close does; closes the top
     * menu, or leaves the state for its return state, which shows the menus the state was entered from
     * again and returns to the city in turn; in the city it closes the open left panel, or asks whether
     * to leave the game (group 40 in popupState 4, ElementPanel.handleInput).
     */
    static void handleBackAction()
    {
        if (currentMenu == 10 && menuCount > menusUnderState)
            setScene(returnScene);
        else if (menuCount > menusUnderState)
            leaveMenu();
        else if (currentState != 25)
        {
            setState(returnState, true);
            returnState = 25;
            menusUnderState = 0;
        }
        else if (ElementPanel.cursorPos[0] == 3)
            ElementPanel.beginTransition(0, 0);
        else
        {
            backPending = true;
            popupState = 4;
            openScreen(40);
        }
    }

    static boolean isInputRestricted()
    {
        return currentState == 0 || loadingMap || transitionFrames > 0;
    }

    static void setCursorPos(int x, int y)
    {
        pointerX = x;
        pointerY = y;
    }

    // ======================================================================================
    // Camera and coordinates

    static int toScreen(int value)
    {
        return (int) (value * zoomPercent / 100.0f);
    }

    static int toWorld(int value)
    {
        return (int) (value * 100.0f / zoomPercent);
    }

    /** Moves the camera, kept over the ground layer. */
    static void scrollCamera(int dx, int dy)
    {
        cameraX += dx;
        cameraY += dy;
        int maxX = toScreen(worldWidth) - getScreenWidth() - 1;
        int maxY = toScreen(worldHeight) - getScreenHeight() - 1;
        if (cameraX > maxX)
            cameraX = maxX;
        if (cameraY > maxY)
            cameraY = maxY;
        if (cameraX < 0)
            cameraX = 0;
        if (cameraY < 0)
            cameraY = 0;
        for (int i = 0; i < widgetCount; i++)
            widgets[i].layoutDone = false;
    }

    /** The points the placement and boost buttons follow: the GUI data lays those buttons out, nothing reads them. */
    static void setPlacementFocus(int x, int y)
    {
    }

    static void setBoostButtonPosition(int x, int y)
    {
    }

    static void showBoostButton(int x, int y, boolean active)
    {
    }

    /** Points the hint arrow at a point of the world. */
    static void setArrowPosition(int x, int y)
    {
        hintParams[11] = 3;
        hintParams[12] = x;
        hintParams[13] = y;
    }

    /** Points the hint arrow at a point of the screen. */
    static void pointTo(int x, int y)
    {
        hintParams[11] = 4;
        hintParams[12] = x;
        hintParams[13] = y;
    }

    static int[] getSlotPosition(int slot, boolean raised)
    {
        return new int[] { slotX + slot * 134, slotY + (raised ? slotOffsetY : 0) };
    }

    static void setScrollSpeed(int speed)
    {
        scrollSpeed = speed;
    }

    // ======================================================================================
    // City map, buildings, world

    static CityBuildMap getMap()
    {
        return cityMap;
    }

    /** Adds a building (or a walker) to the widgets drawn; visible sorts it in at once. */
    static void addBuilding(Widget building, boolean visible)
    {
        for (int i = 0; i < widgetCount; i++)
            if (widgets[i] == building)
                return;
        if (widgetCount == widgets.length)
        {
            Widget[] list = new Widget[widgets.length * 2];
            arraycopy(widgets, 0, list, 0, widgetCount);
            widgets = list;
        }
        widgets[widgetCount++] = building;
        if (visible)
            building.updateSortKey();
    }

    static void hideAllInfo()
    {
        for (int i = 0; i < widgetCount; i++)
            if (widgets[i] instanceof Building)
                ((Building) widgets[i]).popupShown = false;
    }

    static int getSpeedFactor()
    {
        return speedFactor;
    }

    /** A GUI row's condition word: 0 is none; else the id in its low 12 bits must be met. */
    static boolean isConditionMet(int condition)
    {
        return condition == 0 || conditions[condition & 0xfff];
    }

    static int getConditionGroup()
    {
        return conditionGroup;
    }

    /** 1 when the list item is available, 0 while its wait runs. */
    static int getStatus(int index)
    {
        return getTimeLeft(index) > 0 ? 0 : 1;
    }

    /** Seconds left of the wait of list item index. */
    static int getTimeLeft(int index)
    {
        long left = statusEnds[index] - gameTime;
        return left > 0 ? (int) (left / 1000L) : 0;
    }

    static int getMapStat(int map)
    {
        return mapStats[map];
    }

    static int getMapBest(int map)
    {
        return mapBests[map];
    }

    /** Ends the wait of list item index. */
    static void unlockMap(int index)
    {
        statusEnds[index] = 0;
    }

    static boolean canUpgrade(int buildingId)
    {
        return !friendVisit && !upgradePending;
    }

    static void prepareUpgrade()
    {
        upgradePending = true;
    }

    /** The top corner of each of the land's 4x4 blocks on the terrain (CityBuildMap.computeExtensionOrigins). */
    static int[][] expandColumns = new int[4][4];
    static int[][] expandRows = new int[4][4];
    /** The block the expansion asks for. */
    static int expandRow;
    static int expandColumn;

    /** Opens the chosen block on the terrain grid, which is applied again once the land grows. */
    static void prepareExpand()
    {
        CityBuildMap.footprintGrid[expandRow][expandColumn] = 1;
        CityBuildMap.markDiamondBorder(expandColumns[expandRow][expandColumn], expandRows[expandRow][expandColumn], terrainWidth, terrainMap);
        expandCount++;
        terrainColumns = terrainWidth;
        terrainLevel = terrainMap;
    }

    /** Counts the extension cells bought and opens their land on the terrain as it was loaded. */
    static void onExtensionLoaded()
    {
        CityBuildMap.computeExtensionOrigins(expandColumns, expandRows, terrainWidth, terrainMap);
        expandCount = 0;
        for (int i = 0; i < CityBuildMap.footprintGrid.length; i++)
            for (int j = 0; j < CityBuildMap.footprintGrid[i].length; j++)
                if (CityBuildMap.footprintGrid[i][j] != 0)
                {
                    expandCount++;
                    CityBuildMap.markDiamondBorder(expandColumns[i][j], expandRows[i][j], terrainWidth, terrainMap);
                }
    }

    /** A tap on the map while the expansion's menu is open: a block not yet bought is asked for (ElementPanel.touchObjectList takes the answer). */
    static void pickExpansion(int x, int y)
    {
        int column = toWorld(x + cameraX) / 96;
        int row = toWorld(y + cameraY) / 48;
        for (int i = 0; i < 4; i++)
            for (int j = 0; j < 4; j++)
            {
                int depth = row - expandRows[i][j];
                if (CityBuildMap.footprintGrid[i][j] != 1 && Math.abs(column - expandColumns[i][j]) <= Math.min(depth, 16 - depth))
                {
                    expandRow = i;
                    expandColumn = j;
                    ElementPanel.showDialog(2, GLLib.replaceParam(getString(useSecondCurrency ? 20011 : 20010), String.valueOf(getCost(costIndex))), true, true);
                    return;
                }
            }
    }

    static void onBuildingCompleted(Building building)
    {
        QuestManager.onBuild(building);
        QuestManager.onUpgrade(building, building.upgradeStep);
    }

    static void onBuildingRestored(Building building)
    {
        QuestManager.onMove(building);
    }

    static void onDebrisCleared(Building building)
    {
        QuestManager.onCleanDump(building);
    }

    static void onEmptyTouch()
    {
        hideAllInfo();
    }

    // ======================================================================================
    // Time

    static void setCounter(int counter, int value)
    {
        counters[counter] = value;
    }

    static int getCounterValue(int counter)
    {
        return counters[counter];
    }

    /** Seconds the countdown still runs (it counts 20 ticks a second). */
    static int getRemainingTime()
    {
        return countdownTicks / 20;
    }

    // ======================================================================================
    // Sprites and packs

    /** Opens a pack, remembered so a sprite load in between can open it again. */
    public static void openPack(String name)
    {
        openedPack = name;
        GLLib.openPack(name);
    }

    static String getSpritePack(int id)
    {
        return "/s" + id / SPRITE_PACK_SIZE;
    }

    static int getSpriteFrameIndex(int id)
    {
        return id % SPRITE_PACK_SIZE;
    }

    /** The sprite data of an id, read once and shared; each call counts a user. */
    static SpriteFrame loadSpriteFrame(int id)
    {
        if (sprites[id] == null)
        {
            String pack = openedPack;
            GLLib.openPack(getSpritePack(id));
            sprites[id] = new SpriteFrame(readPackData(getSpriteFrameIndex(id)));
            if (pack != null)
                GLLib.openPack(pack);
        }
        spriteRefs[id]++;
        return sprites[id];
    }

    static boolean isCached(int id)
    {
        return sprites[id] != null;
    }

    static int getSpriteIndex(SpriteFrame sprite)
    {
        for (int i = 0; i < sprites.length; i++)
            if (sprites[i] == sprite)
                return i;
        return -1;
    }

    /** Drops a user of the sprite data; the last one frees it. */
    static void releaseSprite(SpriteFrame sprite)
    {
        int id = getSpriteIndex(sprite);
        if (id >= 0 && --spriteRefs[id] <= 0)
            unloadSprite(id);
    }

    static void releaseSprite(Sprite sprite)
    {
        if (sprite != null)
            releaseSprite(sprite.getFrameSource());
    }

    static void unloadSprite(int id)
    {
        sprites[id] = null;
        spriteRefs[id] = 0;
    }

    /** An animation player over the sprite data of an id. */
    static Sprite createSprite(int id)
    {
        return createSprite(id, 0);
    }

    static Sprite createSprite(int id, int param)
    {
        return new Sprite(loadSpriteFrame(id), id, param);
    }

    /**
     * The player of a GUI element: kind, the sprite slot it shows, and its parameter. Slot n is
     * sprite n + 2 (ElementPanel's tab alert draws slot 47's, sprite 49).
     */
    static Sprite createSprite(int kind, int id, int param)
    {
        return createSprite(id + 2, param);
    }

    /** A frame of sprite data at a point of the world. */
    static void drawFrame(SpriteFrame sprite, int frame, int x, int y)
    {
        if (sprite != null)
            Sprite.paintFrameInLayer(0, sprite, frame, x, y, 0);
    }

    /** Draws the frame over the area of the ground it covers. */
    static void invalidateArea(SpriteFrame sprite, int frame, int x, int y)
    {
        drawFrame(sprite, frame, x, y);
    }

    static boolean isLowMemory()
    {
        return lowMemory;
    }

    static boolean hasAnimation()
    {
        return animate && !isLowMemory();
    }

    // ======================================================================================
    // Sound and vibration

    static void playSound(int id)
    {
        playSound(id, 1, false);
    }

    static void playSound(int id, int loops)
    {
        playSound(id, loops, false);
    }

    static void playSound(int id, boolean force)
    {
        playSound(id, 1, force);
    }

    /** A sound effect; force takes over a channel of the same priority. */
    static void playSound(int id, int loops, boolean force)
    {
        if (audioEnabled && soundOn && soundEnabled)
            Sprite.play(id, loops, soundVolume, 1, force);
    }

    static void playMusic(int id, int loops, boolean force)
    {
        currentMusic = id;
        currentTrack = id;
        if (audioEnabled && musicOn && !musicDisabled)
            Sprite.play(id, loops, musicVolume, 0, force);
    }

    static void stopMusic(int id)
    {
        Sprite.stopSound(id, 0);
        currentMusic = 0;
    }

    static void stopSound(int id)
    {
        Sprite.stopSound(id, 0);
    }

    static void stopSounds(int mode)
    {
        Sprite.stopAll(mode);
    }

    static void stopChannel(int channel)
    {
        stopSound(channel);
    }

    /** The volumes and switches set in the settings, put into effect. */
    static void applyAudioSettings()
    {
        if (!audioEnabled)
        {
            Sprite.stopAll(0);
            return;
        }
        if (currentMusic > 0)
            Sprite.setVolume(currentMusic, musicVolume);
    }

    static int getTrackType(int track)
    {
        return trackTypes[track];
    }

    /** Plays the sound of a GUI element effect: op, the sprite and frame it shows. */
    static void playEffect(int op, int sprite, int frame)
    {
        playSound(op, 1);
    }

    static void vibrate(int millis)
    {
        ((Vibrator) e.atW.getSystemService(Context.VIBRATOR_SERVICE)).vibrate(millis);
    }

    // ======================================================================================
    // Tutorial and hints

    static int getTutorialStep()
    {
        return tutorialStep;
    }

    /** A GUI element was tapped: the hinted one takes the tutorial a step on. */
    static void onTutorialTap(int action, int kind, int id)
    {
        if (!tutorialActive || tutorialPaused)
            return;
        if (hintTarget == -1 || hintTarget == id)
        {
            hintShown = false;
            hintBlinking = false;
            hintTarget = -1;
            tutorialStep++;
        }
    }

    static boolean isSkippable()
    {
        return hintShowing;
    }

    static void skipCurrent()
    {
        hintShowing = false;
        hintVisible = false;
        hintStep = 0;
    }

    static void nextHelpPage()
    {
        hintStep++;
    }

    // ---- open menus ----

    /** The GUI groups open, from the first opened to the top one; menuCount of them are used. */
    static int[] menuStack = new int[16];
    static int menuCount;
    /** The menus open when the state was entered (setState), hidden while it shows. */
    static int menusUnderState;
    /** The top open menu, -1 when none is open. */
    static int currentMenu = -1;
    /** The first and the top open menu, -1 when none is open. */
    static int baseLayer = -1;
    static int overlayLayer = -1;
    /** Set when a menu opens with its animation. */
    static boolean menuOpening;
    static int menuState;
    static int menuType;
    static int menuMode;
    static int menuIndex;
    static int menuPage;
    static int menuSource;
    static int subMenuState;
    static boolean messagePending;
    /** The settings group. */
    static final int SETTINGS_MENU = 62;
    /** The shop's menu (ElementPanel.selectMenu) the HUD's money buttons open. */
    static final int SHOP_MENU = 7;
    /** The land's expansion. */
    static final int EXPAND_MENU = 9;
    /** The group of a building's actions (upgrade, sell ...). */
    static final int BUILDING_MENU = 5;

    /** Opens a menu on top of the open ones; a menu already open is moved to the top. 25 is the city's state, shown with no menu open. */
    static void showMenu(int menu, boolean animate)
    {
        if (menu == 25)
        {
            menuCount = 0;
            updateMenuLayers();
            setState(25, animate);
            return;
        }
        int i = 0;
        while (i < menuCount && menuStack[i] != menu)
            i++;
        if (i < menuCount)
        {
            System.arraycopy(menuStack, i + 1, menuStack, i, menuCount - i - 1);
            menuCount--;
        }
        if (menuCount == menuStack.length)
        {
            int[] stack = new int[menuCount * 2];
            System.arraycopy(menuStack, 0, stack, 0, menuCount);
            menuStack = stack;
        }
        menuStack[menuCount++] = menu;
        menuOpening = animate;
        updateMenuLayers();
    }

    /** Closes a menu; a menu that is not open is left alone. */
    static void closeMenu(int menu)
    {
        for (int i = menuCount - 1; i >= 0; i--)
        {
            if (menuStack[i] == menu)
            {
                System.arraycopy(menuStack, i + 1, menuStack, i, menuCount - i - 1);
                menuCount--;
                break;
            }
        }
        updateMenuLayers();
    }

    private static void updateMenuLayers()
    {
        currentMenu = menuCount > 0 ? menuStack[menuCount - 1] : -1;
        overlayLayer = currentMenu;
        baseLayer = menuCount > 0 ? menuStack[0] : -1;
    }

    /** Closes the top menu. */
    static void leaveMenu()
    {
        if (currentMenu != -1)
            closeMenu(currentMenu);
    }

    static void closeSubMenu()
    {
        subMenuState = 0;
        leaveMenu();
    }

    static boolean canOpenMenu()
    {
        return !ElementPanel.menuActive && !isInputRestricted();
    }

    static void openSettings()
    {
        showMenu(SETTINGS_MENU, true);
    }

    /** The HUD's money buttons: the shop on its first (coins) or second (cash) page. */
    static void openSidePanel(boolean first, int fromState)
    {
        returnState = fromState;
        ElementPanel.selectMenu(SHOP_MENU, first ? 0 : 1);
    }

    /** Closes every menu and the dialog. */
    static void resetMenu()
    {
        menuCount = 0;
        updateMenuLayers();
        ElementPanel.resetScroll();
        popupState = -1;
        popupShown = false;
    }

    // ---- popups ----

    /** The state of the purchase popup: 1 the packs, 2 waiting, 4 leaving, 5 entering a code, 999 a message; -1 none. */
    static int popupState = -1;
    static boolean popupShown;
    static boolean popupBusy;
    static boolean popupVisible;
    static boolean promptVisible;
    static boolean confirmVisible;
    static boolean overlayActive;
    /** The building whose popup holds the touch, null when none. */
    static Building activePopup;
    static boolean answerYes;
    static boolean answerYesSaved;
    static int currentPrompt;

    /** Closes the dialog and goes back to the state it was opened from; popupState stays as set. */
    static void closePopup()
    {
        ElementPanel.resetScroll();
        setState(previousState, false);
    }

    /** Stops waiting for the purchase and closes the popup. */
    static void cancelPopup()
    {
        GameState.cancelPending();
        popupBusy = false;
        popupState = -1;
        closePopup();
    }

    static void afterPopupClosed()
    {
        selectedSlot = -1;
        listStart = -1;
        refreshMenu();
    }

    /** Shows the pack list again from its first pack. */
    static void refreshMenu()
    {
        listOffset = 0;
        listMarker = -1;
        listReady = slotNames != null && slotNames.length > 0;
    }

    static void setPromptActive(boolean active)
    {
        promptVisible = active;
    }

    /** Closes the selected building's menu. */
    static void closeDialog()
    {
        closeMenu(BUILDING_MENU);
    }

    static void hideTooltip()
    {
        confirmVisible = false;
    }

    // ---- the pack list of the purchase popup ----

    static String[] slotNames = new String[0];
    static String[] slotTitles = new String[0];
    static int[] slotTypes = new int[0];
    static int[] slotPercents = new int[0];
    /** The item ids of each pack, as the shop's list names them. */
    static String[][] slotItems;
    /** The packs listed (also the count of the pick grid). */
    static int slotCount;
    static int selectedSlot = -1;
    static boolean listReady;
    static int listOffset;
    static int listLength;
    static int listMarker = -1;
    static int listStart = -1;
    static int listMode = -1;
    static int listScroll;
    static int listScrollState;
    static int listScrollY;
    static int listScrollTopY;
    static int activeEntry = -1;
    static int pendingCount;
    static int resultCode;
    static int firstSelection = -1;
    static int secondSelection = -1;
    static int firstChoice = -1;
    static int secondChoice = -1;
    static String firstSlotLabel;
    static String secondSlotLabel;
    static String thirdSlotLabel;

    /** Picks a pack and starts its purchase; -1 closes the popup. */
    static void selectSlot(int slot)
    {
        selectedSlot = slot;
        if (slot < 0)
        {
            popupState = -1;
            closePopup();
            return;
        }
        selectedPack = slot;
        popupState = 2;
        beginPurchase();
    }

    static int getSelectedSlot()
    {
        return selectedSlot;
    }

    /** The id an item of a pack is listed under. */
    static int lookupId(String item)
    {
        return Integer.parseInt(item.trim());
    }

    /** The number of entries of a list (an array), 0 for none. */
    static int getListSize(Object list)
    {
        return list == null ? 0 : java.lang.reflect.Array.getLength(list);
    }

    /** The back and forward buttons of the pack list. */
    static GameState getScroller()
    {
        return GloftLBCR.gameState;
    }

    void scrollNext()
    {
        if (listOffset < listLength - 3)
            listOffset++;
    }

    void scrollPrevious()
    {
        if (listOffset > 0)
            listOffset--;
    }

    // ---- pending action, waiting for a purchase ----

    static int pendingAction = -1;
    static int pendingActionArg = -1;
    static boolean pendingActionFlag;
    static int pendingActionIndex = -1;
    static int selectedAction = -1;
    static int lastAction = -1;

    static void clearPendingAction()
    {
        pendingAction = -1;
        pendingActionArg = -1;
        pendingActionFlag = false;
        pendingActionIndex = -1;
    }

    /** The pending action (on the item pendingActionIndex) can run once the item's price can be paid. */
    static boolean isActionReady(int action)
    {
        return action >= 0 && canApply(pendingActionIndex);
    }

    static void performAction(int action, int arg)
    {
        applyAction(pendingActionIndex, action);
    }

    /** The item's price can be paid. */
    static boolean canApply(int itemId)
    {
        if (itemId == 700 || itemId == 701)
            return decodeValue(itemId == 701 ? cash : coins) >= decodeValue((itemId == 701 ? TableConfig.thresholdsSmall : TableConfig.thresholdsLarge)[expansionCount]);
        return canAfford(itemId);
    }

    /** Takes the item into the city to be placed (its price is paid as it is placed, CityBuildMap.finishPlacement), or opens the land's expansion, and remembers the action taken. */
    static void applyAction(int itemId, int action)
    {
        if (itemId == 700 || itemId == 701)
        {
            // The land (701 in cash): its menu waits over the city for the block to be tapped.
            useSecondCurrency = itemId == 701;
            costIndex = expansionCount;
            setState(25, true);
            showMenu(EXPAND_MENU, true);
        }
        else
            getMap().beginPlacement(itemId, -1, -1, false);
        lastAction = action;
        dataChanged = true;
    }

    // ---- lists and selections of the menus ----

    static int selectedOption = -1;
    static int selectedIndex = -1;
    static int selectedRow = -1;
    static int selectedPage;
    static int currentSelection;
    static int activeVariant;
    static int[][] listRows;
    static short[][] selectableItems = new short[0][];
    static int selectableCount;
    static int builtGroup = -1;
    static int currentTab;
    static int tabOverride = -1;
    static int currentLevel;
    static int progressStep;
    static int stageType;
    static int specialType;
    static boolean isSpecialLayer;
    static boolean panelExpanded;
    static boolean filterEnabled;
    static boolean sideButtonsEnabled = true;
    static boolean sidePanelOpening;
    static boolean lockRLOK;
    static boolean extendedStats;
    static boolean hideExtraOption;
    static boolean showOptional;
    static boolean showSelectionHint;
    static boolean layerEffects;
    static boolean continueAvailable;
    static boolean continueBlocked;
    static int remainingCount;
    static int displayValue;
    static int scoreIndex;
    static int costIndex;
    static int baseItemIndex;
    static int collectedCount;
    static int pendingRow = -1;
    static int pendingColumn = -1;
    /** The stats whose levels the HUD's bars show: the experience, the level and the population. */
    static int slotA = 0;
    static int slotB = 1;
    static int slotC = 2;
    /** Which of the three side slots hold something. */
    static boolean[] slotFilled = new boolean[3];
    /** Flags by id, set and cleared by the GUI. */
    static long guiFlags;

    static void resetFlags(long mask)
    {
        guiFlags &= ~mask;
    }

    /** Puts the list's cursor on an entry. */
    static void setSelection(int selection)
    {
        selectedIndex = selection;
    }

    static void applySelection(int selection)
    {
        currentSelection = selection;
        dataChanged = true;
    }

    static void reapplySelection()
    {
        applySelection(currentSelection);
    }

    static boolean isExtraEnabled()
    {
        return !hideExtraOption;
    }

    static boolean isProgressHidden()
    {
        return hudHidden;
    }

    static boolean showsControls()
    {
        return !tutorialActive;
    }

    // ---- the pick grid ----

    static int[] slotValues = new int[16];
    static int freeSlots;

    static int getSlotValue(int slot)
    {
        return slotValues[slot];
    }

    static void setSlotValue(int slot, int value)
    {
        slotValues[slot] = value;
    }

    static void setFreeSlots(int count)
    {
        freeSlots = count;
    }

    // ---- items the player holds ----

    /** The item rows that can be used now. */
    static int[] inventoryList = new int[0];

    /** Uses the items of an entry of the inventory list, then lists what can still be used. */
    static void useItem(int index)
    {
        FloatingItem.useItem(inventoryList[index]);
        refreshItems();
        dataChanged = true;
    }

    /** Lists the item rows of which one of each item is held. */
    static void refreshItems()
    {
        int count = 0;
        int[] rows = new int[FloatingItem.itemCounts.length];
        for (int row = 0; row < rows.length; row++)
        {
            if (FloatingItem.canUse(row))
                rows[count++] = row;
        }
        inventoryList = new int[count];
        System.arraycopy(rows, 0, inventoryList, 0, count);
    }

    /** The index of a building's graphics among all buildings': 50 per category from type 2. */
    static int getGraphicIndex(int type, int sub)
    {
        return (type - 2) * 50 + sub;
    }

    // ---- HUD ----

    static boolean hudEnabled;
    static boolean hudVisible;
    static boolean hudHidden;
    static boolean hudBusy;
    static boolean hudClearRequested;
    static boolean[] alertFlags = new boolean[16];
    static int alertCount = alertFlags.length;
    static String statusText;
    static String primaryText;
    static String secondaryText;
    static String infoText;
    static int[] settings = new int[16];

    static void updateHudState()
    {
        hudVisible = hudEnabled && !hudClearRequested;
        hudHidden = !hudVisible;
    }

    static void setBusy(boolean busy)
    {
        hudBusy = busy;
    }

    static void clearNotification(int alert)
    {
        alertFlags[alert] = false;
    }

    static int getPendingCount()
    {
        return pendingCount;
    }

    static void setOption(int option, int value)
    {
        settings[option] = value;
    }

    // ---- the on/off option ----

    static boolean optionOn;
    static boolean optionOff = true;
    static boolean optionPending;
    static boolean optionEnabled;

    static void setOptionOn(boolean on)
    {
        optionEnabled = on;
    }

    /** The change asked for while the option was off takes effect now. */
    static void applyPendingOption()
    {
        setOptionOn(optionOn);
    }

    // ---- the social panel ----

    static String typeZeroName;
    static String[] typeOneNames;
    static String[] typeThreeNames;
    static String typeFourName;
    static String typeFiveName;
    static int typeOneIndex = -1;
    static int typeThreeIndex = -1;
    static int[] typeOneValues;
    static int[] typeThreeValues;
    static String primaryName;
    static String secondaryName;
    static String extraInfo;
    static String recordText;
    /** For players 0 (this one) and 1 (the friend): score, energy and rank, as text. */
    static String[][] playerTexts = { { "0", "0", "" }, { "0", "0", "" } };
    /** The text id of the name of account type 0; the others follow it. */
    static final int ACCOUNT_NAMES = 16418;

    static String getScoreText(int player, boolean score)
    {
        return playerTexts[player][score ? 0 : 1];
    }

    static String getRankText(int player)
    {
        return playerTexts[player][2];
    }

    static void updateStatus()
    {
        statusText = recordText;
    }

    static int getTextPack()
    {
        return ACCOUNT_NAMES >> 12;
    }

    static int getTextIndex()
    {
        return (ACCOUNT_NAMES & 4095) + accountType;
    }

    // ---- texts ----

    /** The fonts are sprites 0 .. 2; the GUI reads sprites under both names. */
    static SpriteFrame[] fonts = sprites;
    static boolean altLayout;
    static boolean compact;
    static boolean wideLayout;
    static boolean largeFont;
    static int lineHeight = -1;
    static int textColor;
    static short[] textOffsets = new short[2];
    static TextStyle textStyle;
    /** The language the number format was taken in for a screen about to open. */
    static int screenNumberFormat;
    static String noteText;
    static String detailText;
    static String offerText;
    static String unlockName;
    static String accuUnlock;
    static String customText;
    static boolean hasCustomText;
    static String primaryLabel;
    static String secondaryLabel;
    static String extraLabel;
    static String timeText;

    /** The text with this id, in the language set. */
    static String getString(int id)
    {
        return getString(id, language);
    }

    /** The same; the flag changes nothing here: every caller passes true. */
    static String getString(int id, boolean flag)
    {
        return getString(id);
    }

    static int remapTextId(int id)
    {
        return id;
    }

    static boolean hasString(String text)
    {
        return text != null && text.length() > 0;
    }

    static String toDisplayText(String text)
    {
        return text.trim();
    }

    static boolean isAltLayout()
    {
        return altLayout;
    }

    /** The language's code, from the table the game's language index also indexes for the ads. */
    static String getLanguage()
    {
        return com.solsatra.android.ANMP.GloftLBCR.AdManager.languageCodes[language];
    }

    /** The number with the language's grouping. */
    static String formatNumber(int value)
    {
        return formatNumber((long) value, language);
    }

    /** The number with leading zeros to the given count of digits: (7, 2) gives "07". */
    static String padNumber(int value, int digits)
    {
        StringBuffer text = new StringBuffer(Integer.toString(value));
        while (text.length() < digits)
            text.insert(0, '0');
        return text.toString();
    }

    // ---- typing a code ----

    static String inputText = "";

    /** Keys 10 to 19 type the digits, 69 to 94 the letters A to Z; 20 takes the last character back and 21 clears. */
    static void typeCharacter(int key)
    {
        if (key >= 10 && key <= 19)
            inputText = inputText + (char) ('0' + key - 10);
        else if (key >= 69 && key <= 94)
            inputText = inputText + (char) ('A' + key - 69);
        else if (key == 20 && inputText.length() > 0)
            inputText = inputText.substring(0, inputText.length() - 1);
        else if (key == 21)
            inputText = "";
    }

    /** The character typed at a position, "" past the end. */
    static String getOptionText(int position)
    {
        return position < inputText.length() ? inputText.substring(position, position + 1) : "";
    }

    /** No code can be checked here (the codes are the seller's), so a code is never taken. */
    static void submitCode(boolean fromKeys)
    {
        inputText = "";
        ElementPanel.showStringById(1, 16428, true, true);
    }

    static void submitEntry(int amount, int option)
    {
        currentAmount = amount;
        selectedOption = option;
        beginPurchase();
    }

    // ---- links ----

    /** Opens the popup's first link. */
    static void openFirstLink(String language)
    {
        try
        {
            GloftLBCR.midlet.platformRequest(DeviceInfo.getPrimaryUrl(language));
        }
        catch (Exception ex)
        {
        }
    }

    /** Opens the popup's second link. */
    static void openSecondLink(String language)
    {
        try
        {
            GloftLBCR.midlet.platformRequest(DeviceInfo.getSecondaryUrl(language));
        }
        catch (Exception ex)
        {
        }
    }

    // ---- value encoding ----

    /**
     * Money, levels, prices and item counts are held encoded. The encoding is a pure function,
     * because static initialisers encode values before the game exists.
     */
    private static final int VALUE_KEY = 0x5A3C96E1;
    private static final short SHORT_KEY = (short) 0x6B27;

    public static int encodeValue(int value)
    {
        return value ^ VALUE_KEY;
    }

    public static int decodeValue(int value)
    {
        return value ^ VALUE_KEY;
    }

    public static short encodeShort(short value)
    {
        return (short) (value ^ SHORT_KEY);
    }

    public static short decodeShort(short value)
    {
        return (short) (value ^ SHORT_KEY);
    }

    // ---- money and progress (all encoded) ----

    /** Soft currency, hard currency and the third currency. */
    public static int coins = encodeValue(0);
    public static int cash = encodeValue(0);
    public static int gold = encodeValue(0);
    public static int experience = encodeValue(0);
    /** The player's level, from 1. */
    public static int encodedLevel = encodeValue(1);
    public static int energy = encodeValue(0);
    public static int encodedPopulation = encodeValue(0);
    /** The city's rating, 0 to 99. */
    public static int currentRating = encodeValue(50);
    /** Currency bought or received from the reward server, over the whole game. */
    static int cashTotal;
    static int coinTotal;

    static final int START_COINS = 1000;
    static final int START_CASH = 10;
    static final int MAX_LEVEL = 50;
    static final int MAX_RATING = 99;

    /** Experience needed to leave each level (level 1 reads entry 0), and energy per level. */
    public static int[] levelValues = new int[MAX_LEVEL];
    public static int[] maxEnergy = new int[MAX_LEVEL];
    public static int[] moveLimits = new int[MAX_LEVEL];

    static
    {
        for (int i = 0; i < MAX_LEVEL; i++)
        {
            levelValues[i] = 20 * (i + 1) * (i + 1);
            maxEnergy[i] = 20 + i;
            moveLimits[i] = 10 + i;
        }
    }

    /** Stat ids for getStat. */
    public static final int levelStat = 0;
    public static final int moneyStat = 1;
    public static final int primaryStat = 0;
    public static final int secondaryStat = levelStat;

    public static int getStat(int stat)
    {
        switch (stat)
        {
            case levelStat:
                return decodeValue(encodedLevel);
            case moneyStat:
                return decodeValue(coins);
            default:
                return 0;
        }
    }

    /** Coins earned: they float out of source (the screen's centre when null) until collected. */
    public static void addCoins(int amount, Building source)
    {
        FloatingItem.spawnWithId(source, 0, amount);
    }

    /** Pays coins at once; fromItem when the floating items pay them (FloatingItem). */
    public static void addMoney(int amount, boolean fromItem)
    {
        coins = encodeValue(decodeValue(coins) + amount);
        dataSaved = false;
    }

    public static void addBonus(int amount, Building source)
    {
        addCoins(amount, source);
    }

    public static void addCash(int amount)
    {
        cash = encodeValue(decodeValue(cash) + amount);
        dataSaved = false;
    }

    public static void addPremium(int amount, Building source)
    {
        addCash(amount);
    }

    /** The collection item id floats out of source until collected (FloatingItem.incrementCount). */
    public static void addReward(int id, Building source)
    {
        FloatingItem.spawnItem(source, id, FloatingItem.itemRow(id), FloatingItem.itemColumn(id));
    }

    public static void addCashTotal(int amount)
    {
        cashTotal += amount;
    }

    public static void addCoinTotal(int amount)
    {
        coinTotal += amount;
    }

    public static void addEnergy(int amount)
    {
        int level = decodeValue(encodedLevel);
        energy = encodeValue(Math.min(maxEnergy[level - 1], decodeValue(energy) + amount));
    }

    public static void addReputation(int amount)
    {
        currentRating = encodeValue(Math.min(MAX_RATING, decodeValue(currentRating) + amount));
    }

    public static int getRating(int encodedRating)
    {
        return Math.max(0, Math.min(MAX_RATING, decodeValue(encodedRating)));
    }

    public static void adjustTotal(int delta)
    {
        encodedPopulation = encodeValue(Math.max(0, decodeValue(encodedPopulation) + delta));
        QuestManager.onReachPopulation();
    }

    /** Experience earned: it floats out of source (the screen's centre when null) until collected. */
    public static void addExperience(int amount, Building source)
    {
        FloatingItem.spawnWithId(source, 2, amount);
    }

    /**
     * Each time the experience reaches the level's value, the level goes up and the quests keyed
     * to the new level are told.
     */
    public static void addExperience(int amount)
    {
        int xp = decodeValue(experience) + amount;
        int level = decodeValue(encodedLevel);
        experience = encodeValue(xp);
        while (level < MAX_LEVEL && xp >= levelValues[level - 1])
        {
            level++;
            encodedLevel = encodeValue(level);
            energy = encodeValue(maxEnergy[level - 1]);
            QuestManager.onLevelSet(level);
        }
        dataSaved = false;
    }

    /** Price of building type id, paid in coins. */
    static int getBuildingCost(int id)
    {
        return CityBuildMap.getCategoryValue(id, dataColumnOffset + 10);
    }

    public static boolean canAfford(int id)
    {
        return decodeValue(coins) >= getBuildingCost(id);
    }

    public static void consumeCost(int id)
    {
        spendCurrency(getBuildingCost(id));
    }

    public static boolean trySpendMoney(int amount)
    {
        if (decodeValue(coins) < amount)
            return false;
        spendCurrency(amount);
        return true;
    }

    public static boolean useEnergy(int amount)
    {
        if (decodeValue(energy) < amount)
            return false;
        energy = encodeValue(decodeValue(energy) - amount);
        return true;
    }

    public static void spendCurrency(int amount)
    {
        coins = encodeValue(Math.max(0, decodeValue(coins) - amount));
        dataSaved = false;
    }

    public static void spendSecondCurrency(int amount)
    {
        cash = encodeValue(Math.max(0, decodeValue(cash) - amount));
        dataSaved = false;
    }

    /** Price of expansion index i, in cash when useSecondCurrency is set, else in coins. */
    public static int getCost(int i)
    {
        return decodeValue(useSecondCurrency ? TableConfig.thresholdsSmall[i] : TableConfig.thresholdsLarge[i]);
    }

    public static boolean useSecondCurrency;

    /**
     * Rewards {coins, experience, collection item, cash} of a building action. Only clearing an
     * alert (6) and helping a friend (7) pay; the other types come with state changes.
     */
    static final int[][] actionRewards = new int[][] { {0, 0, 0, 0}, {0, 0, 0, 0}, {0, 0, 0, 0}, {0, 0, 0, 0},
            {0, 0, 0, 0}, {0, 0, 0, 0}, {0, 1, 0, 0}, {10, 1, 0, 0} };

    public static int[] getActionRewards(boolean instant, int type)
    {
        return actionRewards[type];
    }

    /** Cost of the shop item on screen and the amount the player is short of. */
    public static int currentAmount;
    public static boolean insufficientFunds;

    /** Opens the store with the cash the player lacks for a purchase of cost. */
    public static void showRecharge(int cost)
    {
        currentAmount = cost - decodeValue(cash);
        setState(25, true);
    }

    public static int storeCapacityBonus;
    public static int lastBonus;

    /** Nothing in this build reads a time bonus. */
    public static void addTimeBonus(int time)
    {
    }

    /** Counters of item lists and score screens. */
    public static boolean scoreMode;
    public static int[][] scorePopups;
    public static int[] baseValues = new int[16];
    public static int[] currentValues = new int[16];
    public static int scoreValue;
    public static boolean showFinalScore;
    public static int leftScore;
    public static int rightScore;
    public static int movesValue = encodeValue(0);
    public static int goalValue = encodeValue(0);
    public static int enteredAmount;

    public static final class Player
    {
        int score;
        boolean scoreChanged;
    }

    public static Player player;

    public static int getPenaltyPercent()
    {
        return 15;
    }

    public static boolean hasBonus()
    {
        return lastBonus > 0;
    }

    public static int getBonus()
    {
        return lastBonus;
    }

    public static String getAmountCode(int amount)
    {
        return String.valueOf(amount);
    }

    public static int toStatValue(long value)
    {
        return (int) value;
    }

    // ---- building events ----

    public static void onBuildingBuilt(Building building)
    {
        QuestManager.onBuild(building);
        dataSaved = false;
    }

    /** The cost follows through consumeCost; the quests hear of the building in onBuildingBuilt. */
    public static void onConstructionStarted(int category, int id)
    {
        dataSaved = false;
    }

    public static void onLevelChanged(Building building, int oldLevel, int newLevel)
    {
        if (newLevel > oldLevel)
            QuestManager.onUpgrade(building, newLevel);
        dataSaved = false;
    }

    public static void onProductCollected(Building building)
    {
        QuestManager.onHarvest(building);
    }

    /** A sold building gives back its selling price. */
    public static void onBuildingSold(Building building)
    {
        addMoney(CityBuildMap.getBuildingPrice(building), false);
    }

    public static void onBuildingDemolished(Building building)
    {
        dataSaved = false;
    }

    // ---- pending server rewards ----

    static final Vector pendingRewards = new Vector();
    public static String lastRewardId;

    /** A reward the reward server sent: type "cash" or "coin". */
    public static void addPendingReward(int id, String type, int amount, String label)
    {
        pendingRewards.addElement(new ProductEntry(String.valueOf(id), amount, label, type));
    }

    public static ProductEntry getReward(int i)
    {
        return (ProductEntry) pendingRewards.elementAt(i);
    }

    public static int getRewardCount()
    {
        return pendingRewards.size();
    }

    public static void removeReward(int i)
    {
        pendingRewards.removeElementAt(i);
    }

    public static boolean canClaimReward()
    {
        return ElementPanel.gaElapsedSlot >= 0 && ElementPanel.gaElapsedSlot < getRewardCount();
    }

    /** Keeps the reward screen's first slot within the list after a claim. */
    public static void updateRewards()
    {
        if (ElementPanel.gaElapsedSlot > getRewardCount() - 2)
            ElementPanel.gaElapsedSlot = Math.max(0, getRewardCount() - 2);
    }

    /** Enters the reward screen (state 30) again after a claim. */
    public static void refreshRewardScreen()
    {
        setState(30, false);
    }

    public static String[] getItemList()
    {
        if (pendingRewards.isEmpty())
            return null;
        String[] ids = new String[pendingRewards.size()];
        for (int i = 0; i < ids.length; i++)
            ids[i] = getReward(i).productId;
        return ids;
    }

    public static boolean hasPendingItem(int count)
    {
        return getRewardCount() >= count;
    }

    /** Pays out and removes the first count pending rewards. */
    public static void claimPendingItem(int count)
    {
        for (int i = 0; i < count && !pendingRewards.isEmpty(); i++)
        {
            ProductEntry reward = getReward(0);
            int amount = decodeValue(reward.productType);
            if (reward.category.equals("cash"))
            {
                addCash(amount);
                addCashTotal(amount);
            }
            else
            {
                addMoney(amount, false);
                addCoinTotal(amount);
            }
            trackCurrencyEvent(121280, reward.category.equals("cash"), amount);
            lastRewardId = reward.productId;
            removeReward(0);
        }
    }

    /** Asks the reward server for the rewards earned; they come back through ScreenController. */
    public static void startItemRequest()
    {
        requestPending = true;
        AdManager.fetchRewards(language, WrapperConfig.gameCode, new RewardsCallback());
    }

    /** The fetch's thread: the game's loop opens the reward screen. */
    public static void onRewardsReceived()
    {
        requestPending = false;
        if (getRewardCount() > 0)
            setNextState(30);
    }

    public static void onRewardsFailed(int status, String message)
    {
        requestPending = false;
        debugLog("rewards: " + status + " " + message);
    }

    // ---- shop, offers and in-app purchase ----

    /** Price list rows: type, currency, price, sku, description, icon, bonus prefix, -, package. */
    public static String[][] storeCatalog = new String[0][];
    public static StoreItem2[] storeItems = new StoreItem2[0];
    static boolean catalogRequested;
    static boolean catalogBuilt;
    /** Why the last purchase was not paid (IapController.getErrorCode), 0 for none. */
    public static int purchaseError;
    public static boolean storeAvailable;
    static boolean iapReady;
    public long silentReadyTime;

    /** Currency amount of each pack and the packs on offer. */
    public static int[] prices = new int[0];
    public static int totalItems;
    public static boolean[] packageAvailable = new boolean[3];
    public static String[] packagePrices = new String[3];
    public static int selectedPackage;
    public static int selectedPack;
    public static int[][] itemTable = new int[0][3];
    public static boolean[] itemOwned = new boolean[32];
    public static boolean fullVersion;
    public static boolean purchaseLocked;
    public static boolean shopLocked;
    public static int shopCategory;
    public static boolean promoActive;
    public static boolean bonusUnlocked;
    public static boolean extraRewardEnabled;
    public static int extraItemCount;
    public static boolean featureEnabled;
    public static int[] featureFlags = new int[16];
    public static boolean optionSupported;
    public static String unlockID;
    public static int unlockPercent;
    public static boolean offerClaimed;
    public static long offerTime;
    public static boolean modeUnlocked;
    /** Shop groups 0 to 2 bought open. */
    public static boolean[] itemUnlocked = new boolean[3];

    /**
     * Once a frame: asks the purchase service for its catalogue once (state 0); when it has come
     * (10) builds the price list from it once, then loads it in the background; a catalogue that
     * failed (11: offline, empty) leaves the shop without packs; a purchase answered (7 paid, 3 not)
     * ends.
     */
    public static void updateStore()
    {
        switch (IapController.getState())
        {
        case 0:
            if (!catalogRequested)
                IapController.startPurchaseFlow();
            catalogRequested = true;
            return;
        case 11:
            IapController.advanceState();
            return;
        case 3:
        case 7:
            purchaseError = IapController.getErrorCode();
            endPurchase(IapController.advanceState() == 7);
            return;
        case 10:
            if (!catalogBuilt)
                break;
        default:
            return;
        }
        catalogBuilt = true;
        String[] types = { "coin", "cash" };
        Vector rows = new Vector();
        for (int t = 0; t < types.length; t++)
        {
            for (int i = 0; i < IapController.getItemCountFor(types[t]); i++)
            {
                // The name, such as "550 Cash", gives the pack's amount (setResult).
                String name = IapController.getItemName(i, types[t]);
                if (name == null)
                    continue;
                rows.addElement(new String[] { t == 0 ? "Coin" : "Cash", IapController.getCurrencyCode(),
                        String.valueOf(IapController.getItemPriceValue(i, types[t])), IapController.getItemSku(i, types[t]),
                        name, "", "", "", IapController.getItemId(i, types[t]) });
            }
        }
        storeCatalog = new String[rows.size()][];
        rows.copyInto(storeCatalog);
        new Thread(new CoinCatalogLoader(GloftLBCR.gameState)).start();
        new Thread(new IapSilentReadyTask(GloftLBCR.gameState)).start();
    }

    /** 10: the price list is loaded; 12: the purchase service is ready. */
    public void setResult(int result)
    {
        if (result == 10)
        {
            totalItems = storeItems.length;
            prices = new int[totalItems];
            for (int i = 0; i < totalItems; i++)
            {
                String text = storeItems[i].descriptionText;
                int n = 0;
                while (n < text.length() && Character.isDigit(text.charAt(n)))
                    n++;
                prices[i] = n > 0 ? Integer.parseInt(text.substring(0, n)) : 0;
                if (i < packageAvailable.length)
                {
                    packageAvailable[i] = true;
                    packagePrices[i] = storeItems[i].priceText;
                }
            }
            storeAvailable = totalItems > 0;
            platformId = IapController.getBillingType();
        }
        else if (result == 12)
        {
            iapReady = true;
        }
    }

    public boolean isReady()
    {
        return iapReady;
    }

    public static boolean isStoreAvailable()
    {
        return storeAvailable;
    }

    public static boolean isFeatureEnabled()
    {
        return featureEnabled;
    }

    public static boolean isFeatureAvailable()
    {
        return storeAvailable && isConnected();
    }

    public static boolean isOptionAvailable()
    {
        return optionSupported;
    }

    public static boolean isOfferAvailable()
    {
        return !offerClaimed && offerTime > getCurrentTime();
    }

    public static boolean canShowOffers()
    {
        return !shopLocked;
    }

    /**
     * Offers: fetches the rewards the player earned from the ad server; rewards not yet claimed
     * show at once, without asking the server.
     */
    public static void openOffers()
    {
        if (hasPendingItem(1))
            setState(30, true);
        else
            startItemRequest();
    }

    public static void startOfferService()
    {
        AdManager.showInterstitial(DeviceInfo.getActivity(), language, WrapperConfig.gameCode);
    }

    public static boolean isUnlocked()
    {
        return fullVersion;
    }

    public static boolean isUnlocked(int item)
    {
        return fullVersion || itemOwned[item];
    }

    public static void showUnlockPrompt()
    {
        showMenu(18, true);
    }

    public static void setShopTab(int tab)
    {
        shopCategory = tab;
    }

    /** Amount of currency in pack i and its price. */
    public static int getAmount(int i)
    {
        return i < prices.length ? prices[i] : 0;
    }

    public static float getItemAmount(int i)
    {
        return i < storeItems.length ? Float.parseFloat(storeItems[i].priceAmount) : 0F;
    }

    public static int getPrice(int i)
    {
        return getAmount(i);
    }

    /** Coins a pack of packContents costs: 10 for the first, as the refills cost. */
    public static int packPrice(int pack)
    {
        return 10 * (pack + 1);
    }

    /** Contents of a pack, as far as given: coins, cash, experience, energy. */
    public static void grantPack(int[] contents)
    {
        for (int i = 0; i < contents.length; i++)
        {
            switch (i)
            {
                case 0:
                    addMoney(contents[i], false);
                    break;
                case 1:
                    addCash(contents[i]);
                    break;
                case 2:
                    addExperience(contents[i]);
                    break;
                case 3:
                    addEnergy(contents[i]);
                    break;
            }
        }
    }

    public static void purchaseItem(int group, int item)
    {
        itemOwned[item] = true;
        dataSaved = false;
    }

    public static void beginPurchase()
    {
        selectedPackage = 0;
        requestPending = false;
    }

    /** Starts the purchase of pack number pack (from 1); false when it is not on offer. */
    public static boolean purchasePackage(int pack)
    {
        if (!packageAvailable[pack - 1])
            return false;
        // The purchase service counts the packs of each type apart.
        int index = 0;
        for (int i = 0; i < pack - 1; i++)
        {
            if (storeItems[i].type.equals(storeItems[pack - 1].type))
                index++;
        }
        requestPending = true;
        selectedPackage = pack;
        IapController.beginPurchase(index, storeItems[pack - 1].type, 0L);
        return true;
    }

    /**
     * The purchase service answered: the shop's buttons come back; a paid pack is paid out, an
     * unpaid one is dropped, with the service's message when it gives one (the spending limit).
     */
    static void endPurchase(boolean paid)
    {
        ElementPanel.buyPending = false;
        if (paid)
        {
            resumeAfterPurchase();
            return;
        }
        requestPending = false;
        selectedPackage = 0;
        // -1: the purchase server refused it (the spending limit) and says why; the message stays
        // in IapController after that, so only this answer shows it.
        if (purchaseError == -1 && IapController.getErrorMessage().length() > 0)
            ElementPanel.showDialog(1, IapController.getErrorMessage(), false, false);
    }

    public static void suspendForPurchase()
    {
        requestPending = true;
    }

    /** The bought pack is paid out in its currency and the game is saved. */
    public static void resumeAfterPurchase()
    {
        requestPending = false;
        if (selectedPackage > 0 && selectedPackage <= storeItems.length)
        {
            int amount = getAmount(selectedPackage - 1);
            if (storeItems[selectedPackage - 1].type.equals("Coin"))
                addMoney(amount, false);
            else
                addCash(amount);
            selectedPackage = 0;
            saveData(false);
        }
    }

    public static void cancelPending()
    {
        requestPending = false;
        IapController.clearPending();
    }

    /** Billing type of the store: "sms_2d", "http_2d" ... */
    public static String getPurchaseType()
    {
        return IapController.getActiveBilling();
    }

    public static int getPurchaseStep()
    {
        return IapController.getState();
    }

    public static String readEntry(int section, String key, String defaultValue, int flags)
    {
        String value = IapController.getJadValue(key);
        return value == null ? defaultValue : value;
    }

    public static String getOptionCode(int option)
    {
        return String.valueOf(option);
    }

    public static void trackCurrencyEvent(int event, boolean isCash, int amount)
    {
        if (NativeBridge.getInstance() != null)
            NativeBridge.sendEvent(event, new String[] { isCash ? "cash" : "coin", String.valueOf(amount) });
    }

    // ---- text input ----

    public static String getInitialText()
    {
        return enteredAmount > 0 ? String.valueOf(enteredAmount) : "";
    }

    /** A key of the soft keyboard: Enter takes the typed amount, Back drops it. */
    public static void onInputKey(int keyCode)
    {
        if (keyCode == 66)
        {
            try
            {
                enteredAmount = Integer.parseInt(SoftKeyboard.getCurrentText());
            }
            catch (Exception e)
            {
                enteredAmount = 0;
            }
        }
        else if (keyCode == 4)
        {
            enteredAmount = 0;
        }
    }

    // ---- save and load ----

    public static int saveSlot;
    public static int currentSlot;
    public static boolean dataChanged;
    public static boolean dataSaved;
    public static long recordValue;
    public static boolean restoreAvailable;
    public static int recordCount;
    static int[] records = new int[16];
    public static String timeKey = "lastplaytime";
    /** Saved once the player's form is sent (ElementPanel.checkButtonPress). */
    static final String FORM_RECORD = "formsent";
    public static long timeValue;
    static final int SAVE_VERSION = 2;

    public static int getRecord(int i)
    {
        return records[i];
    }

    public static void saveValue(String key, String value)
    {
        saveRecord(key, value.getBytes());
    }

    /** The level held in a slot's save, 0 when the slot is empty. */
    public static int getStoredValue(int slot)
    {
        byte[] data = loadRecord("gamesave" + slot);
        if (data == null)
            return 0;
        try
        {
            DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));
            in.readInt();
            for (int i = 0; i < 4; i++)
                in.readInt();
            return in.readInt();
        }
        catch (IOException e)
        {
            return 0;
        }
    }

    /** The values of a new game. */
    public static void resetSlotData()
    {
        coins = encodeValue(START_COINS);
        cash = encodeValue(START_CASH);
        gold = encodeValue(0);
        experience = encodeValue(0);
        encodedLevel = encodeValue(1);
        energy = encodeValue(maxEnergy[0]);
        encodedPopulation = encodeValue(0);
        currentRating = encodeValue(50);
        cashTotal = 0;
        coinTotal = 0;
        recordValue = 0L;
        pendingRewards.removeAllElements();
        for (int i = 0; i < itemOwned.length; i++)
            itemOwned[i] = false;
    }

    /**
     * Loads slot into the map that was created for it, or builds a new city from pack "/8" and
     * saves it when the slot holds no game.
     */
    public static void loadSlot(int slot)
    {
        saveSlot = slot;
        currentSlot = slot;
        byte[] data = loadRecord("gamesave" + slot);
        boolean newGame = data == null || !readGameRecord(data);
        if (newGame)
        {
            resetSlotData();
            CityBuildMap.clearStoreSaveSlot();
            getMap().loadMapObjects(0, -1, -1);
            getMap().updateBuildingFlags();
        }
        else
        {
            // the camera of the city's record (sections 1 to 0: none of its buildings)
            getMap().loadMapObjects(0, 1, 0);
            getMap().loadBuildings(10000, slot);
        }
        CityBuildMap.clearStoreSave();
        CityBuildMap.loadBuildingStores(slot);
        FloatingItem.loadItems(slot);
        QuestManager.loadQuests(slot);
        if (newGame)
            QuestManager.onLevelSet(decodeValue(encodedLevel));
        ElementPanel.loadUnlocks(slot);
        if (newGame)
            saveData(true);
        else
            dataSaved = true;
    }

    private static boolean readGameRecord(byte[] data)
    {
        try
        {
            DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));
            if (in.readInt() != SAVE_VERSION)
                return false;
            coins = encodeValue(in.readInt());
            cash = encodeValue(in.readInt());
            gold = encodeValue(in.readInt());
            experience = encodeValue(in.readInt());
            encodedLevel = encodeValue(in.readInt());
            energy = encodeValue(in.readInt());
            encodedPopulation = encodeValue(in.readInt());
            currentRating = encodeValue(in.readInt());
            cashTotal = in.readInt();
            coinTotal = in.readInt();
            expansionCount = in.readInt();
            in.readLong(); // the game clock when saved: gameTime runs on the wall clock
            timeValue = in.readLong();
            recordValue = in.readLong();
            playTimeMillis = in.readLong();
            ratePromptTime = in.readInt();
            ratePromptDone = in.readBoolean();
            musicVolume = in.readInt();
            soundVolume = in.readInt();
            audioEnabled = in.readBoolean();
            fullVersion = in.readBoolean();
            selectedPackage = in.readInt();
            for (int i = 0; i < itemOwned.length; i++)
                itemOwned[i] = in.readBoolean();
            pendingRewards.removeAllElements();
            int count = in.readInt();
            for (int i = 0; i < count; i++)
            {
                String id = in.readUTF();
                String type = in.readUTF();
                int amount = in.readInt();
                pendingRewards.addElement(new ProductEntry(id, amount, in.readUTF(), type));
            }
            return true;
        }
        catch (IOException e)
        {
            return false;
        }
    }

    private static byte[] writeGameRecord() throws IOException
    {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.writeInt(SAVE_VERSION);
        out.writeInt(decodeValue(coins));
        out.writeInt(decodeValue(cash));
        out.writeInt(decodeValue(gold));
        out.writeInt(decodeValue(experience));
        out.writeInt(decodeValue(encodedLevel));
        out.writeInt(decodeValue(energy));
        out.writeInt(decodeValue(encodedPopulation));
        out.writeInt(decodeValue(currentRating));
        out.writeInt(cashTotal);
        out.writeInt(coinTotal);
        out.writeInt(expansionCount);
        out.writeLong(gameTime);
        out.writeLong(timeValue);
        out.writeLong(recordValue);
        out.writeLong(playTimeMillis);
        out.writeInt(ratePromptTime);
        out.writeBoolean(ratePromptDone);
        out.writeInt(musicVolume);
        out.writeInt(soundVolume);
        out.writeBoolean(audioEnabled);
        out.writeBoolean(fullVersion);
        out.writeInt(selectedPackage);
        for (int i = 0; i < itemOwned.length; i++)
            out.writeBoolean(itemOwned[i]);
        out.writeInt(pendingRewards.size());
        for (int i = 0; i < pendingRewards.size(); i++)
        {
            ProductEntry reward = getReward(i);
            out.writeUTF(reward.productId);
            out.writeUTF(reward.category);
            out.writeInt(decodeValue(reward.productType));
            out.writeUTF(reward.displayTitle);
        }
        return bytes.toByteArray();
    }

    public static void saveData()
    {
        saveData(true);
    }

    /**
     * Saves GameState's own record; with all, also the city, its stores, expansion, items, quests
     * and shop unlocks. A friend's city is not saved.
     */
    public static void saveData(boolean all)
    {
        try
        {
            recordValue = getCurrentTime();
            saveRecord("gamesave" + saveSlot, writeGameRecord());
        }
        catch (IOException e)
        {
            return;
        }
        if (all && !friendVisit && getMap() != null)
        {
            getMap().saveBuildings(saveSlot);
            getMap().saveBuildingStores(saveSlot);
            CityBuildMap.saveExtensionSave(saveSlot);
            FloatingItem.saveItems(saveSlot);
            QuestManager.saveQuests(saveSlot);
            ElementPanel.saveUnlocks(saveSlot);
        }
        dataSaved = true;
        dataChanged = false;
    }

    public static void saveItems()
    {
        FloatingItem.saveItems(saveSlot);
    }

    /** Starts the current slot again from its save. */
    public static void loadLevel(int level)
    {
        loadSlot(saveSlot);
    }

    // ---- network, profile, social and tracking ----

    public static boolean onlineMode;
    public static boolean offlineMode;
    public static int platformId;
    public static String accountName;
    public static int accountType = -1;
    public static boolean initialFeedRequested;
    public static boolean linkEnabled = true;
    public static boolean requestPending;
    public static boolean ratePromptVisible;
    public static boolean ratePromptDone;
    public static boolean ratePromptArmed;
    public static boolean ratePromptPending = true;
    public static int ratePromptTime;
    /** Seconds of play before the rating prompt opens, and again after "later". */
    static final int RATE_PROMPT_DELAY = 600;

    /**
     * Each frame (update): in the city, the rating prompt (state 60) opens once the player has
     * played RATE_PROMPT_DELAY seconds since ratePromptTime, until it is answered or refused.
     */
    static void updateRatePrompt()
    {
        if (ratePromptDone || !ratePromptPending || ratePromptVisible || currentState != 25)
            return;
        if (playTimeMillis / 1000 - ratePromptTime < RATE_PROMPT_DELAY)
            return;
        ratePromptVisible = true;
        ratePromptArmed = true;
        setPromptActive(true);
        setState(60, true);
    }

    /** Helps left on each friend's city. */
    static final int HELPS_PER_VISIT = 5;
    static int[] helpCounts = new int[32];

    static
    {
        for (int i = 0; i < helpCounts.length; i++)
            helpCounts[i] = HELPS_PER_VISIT;
    }

    public static boolean isConnected()
    {
        return DeviceInfo.isNetworkAvailable();
    }

    public static boolean hasProfile()
    {
        return ProfileManager.getInstance() != null && ProfileManager.getInstance().isInitialized();
    }

    public static boolean isProfileReady()
    {
        return hasProfile() && !ProfileManager.busy;
    }

    public static boolean isSignedIn()
    {
        return CloudClient.isLoggedIn();
    }

    /** The cloud profile's steps once it is read: 0 read, 1 saved, 2 read back; 3 when all are done. */
    static int profileStep;

    /**
     * Called each frame after PeriodicTask.tick, whose phase 1 starts a new ProfileManager: once the
     * cloud login has answered, the profile is read with the login's id and key (ProfileManager
     * creates it with the playtime), then PeriodicTask's device-info step saves the language and
     * country into it, and it is read back. Each step waits for the one before to end.
     */
    static void updateProfile()
    {
        ProfileManager profile = ProfileManager.getInstance();
        if (profile == null || ProfileManager.busy || !CloudClient.isLoggedIn())
            return;
        if (!profile.isInitialized())
        {
            profileStep = 0;
            profile.init(DeviceInfo.getDeviceId(), Session.getInstance().getKey());
            return;
        }
        if (profileStep > 2)
            return;
        BillingRequest stored = new BillingRequest();
        profile.loadProfile(stored);
        switch (profileStep++)
        {
        case 0:
            debugLog("Cloud profile read: " + stored);
            PeriodicTask.requestDeviceInfoRefresh();
            break;
        case 1:
            debugLog("Cloud profile saved: " + stored);
            profile.refreshAsync();
            break;
        case 2:
            debugLog("Cloud profile read back: " + stored);
            break;
        }
    }

    /** 0: a save on this device; 1: a cloud profile. */
    public static boolean hasPlayerData(int source)
    {
        return source == 0 ? loadRecord("gamesave" + saveSlot) != null : hasProfile();
    }

    public static int getNameCount()
    {
        return (primaryName != null ? 1 : 0) + (secondaryName != null ? 1 : 0);
    }

    public static String getDeviceName()
    {
        return DeviceInfo.getDeviceName();
    }

    public static String getLinkUrl(boolean secondary)
    {
        return secondary ? DeviceInfo.getSecondaryUrl(getLanguage()) : DeviceInfo.getPrimaryUrl(getLanguage());
    }

    public static int getHelpCount(int friend)
    {
        return helpCounts[friend];
    }

    public static void useHelp(int friend, int action)
    {
        helpCounts[friend]--;
    }

    public static void trackEvent(int event, int value)
    {
        if (NativeBridge.getInstance() != null)
            NativeBridge.sendEvent(event, new String[] { String.valueOf(value) });
    }

    /** The form a name and its detail are drawn in, as replaceParams fills it. */
    static String getLabelFormat()
    {
        return extraLabel != null ? "{0} ({1})" : "{0}";
    }

    /** A CRM action was logged; the game keeps no state of its own for it. */
    static void onCrmAction()
    {
    }
}
