package com.solsatra.android.ANMP.GloftLBCR.S480x320;

public final class SceneRenderer implements DeviceFlags, LayoutOffsets {
    private static short[][][] commandTable = null;
    private static int[] clipRect = new int[4];
    private static boolean actionFlag = false;
    public static boolean isSoundOn = false;
    public static int soundVolume = 0;
    public static int[] currentState = new int[2];
    private static int animFrame = 0;
    private static int animTimer = 0;
    private static int scrollStep = 0;
    private static int firstColumn = 0;
    private static int pageLength = 0;
    public static int selectedIndex = -1;
    private static int cellCount = 0;
    private static int focusIndex2 = -1;
    private static int[] cellTypes = null;
    public static boolean isMusicOn = true;
    private static int[] defaultCounts = new int[]{2, 1};
    
    static boolean gridMode;
    static int bottomBound;
    private static int dragThreshold;
    private static int scrollStep2;
    private static int scrollPos;
    public static int scrollState;
    public static final int[] edgeOffsets = {20, 50, 83};

    // Routes a touch event to the elements of the given scene. When apply is false the hit is only
    // reported; the element's action runs only when apply is true.
    public static boolean processEvents(int sceneId, int touchX, int touchY, int eventType, boolean apply) {
        boolean consumed = false;
        if (commandTable[sceneId] == null) {
            return false;
        } else {
            actionFlag = false;
            switch(sceneId) {
            case 0:
            case 50:
            case 51:{
                short[][] cmds = commandTable[sceneId];
                if (cmds != null) {
                    for (int i = cmds.length - 1; i >= 0; --i) {
                        switch (cmds[i][0]) {
                            case 20:
                                if (checkAreaTouch(sceneId, touchX, touchY, cmds[i], eventType)) {
                                    consumed = true;
                                }
                                break;
                            case 22:
                                if (checkBoundTouch(sceneId, touchX, touchY, cmds[i], eventType)) {
                                    consumed = true;
                                }
                                break;
                            case 23:
                                if (checkListTouch(sceneId, touchX, touchY, cmds[i], eventType)) {
                                    consumed = true;
                                }
                                break;
                            case 24:
                                if (checkScrollTouch(sceneId, touchX, touchY, cmds[i], eventType)) {
                                    consumed = true;
                                }
                                break;
                            case 27:
                                boolean match2 = false;
                                if (cmds[i] != null) {
                                    switch (cmds[i][7]) {
                                        case 0:
                                            if (hitButton(sceneId, touchX, touchY, cmds[i], eventType, false)) {
                                                match2 = true;
                                                if (apply) {
                                                    long clickDuration = GLLib.getTime() - Game.pressStartTime;
                                                    if (Game.isPressHeld() && clickDuration > 500L) {
                                                        Game.onLongPress();
                                                    }
                                                }
                                            }
                                    }
                                }
                                if (match2) {
                                    consumed = true;
                                }
                        }

                        if (consumed) {
                            break;
                        }
                    }
                }
                break;
            }
            case 1:
            case 53:{
                if (Game.inputLocked || Game.inputPaused) {
                    return false;
                }

                short[][] cmds = commandTable[sceneId];
                if (cmds != null) {
                    for (int i = cmds.length - 1; i >= 0; --i) {
                        switch (cmds[i][0]) {
                            case 20:
                                if (checkAreaTouch(sceneId, touchX, touchY, cmds[i], eventType)) {
                                    consumed = true;
                                }
                                break;
                            case 23:
                                if (checkListTouch(sceneId, touchX, touchY, cmds[i], eventType)) {
                                    consumed = true;
                                }
                                break;
                            case 24:
                                if (checkScrollTouch(sceneId, touchX, touchY, cmds[i], eventType)) {
                                    consumed = true;
                                }
                                break;
                            case 27:
                                boolean match3 = false;
                                if (cmds[i] != null) {
                                    switch (cmds[i][7]) {
                                        case 0:
                                        case 33:
                                            if (Game.state == 25 && hitButton(sceneId, touchX, touchY, cmds[i], eventType, true)) {
                                                match3 = true;
                                                if (apply) {
                                                    isSoundOn = !isSoundOn;
                                                    if (isSoundOn) {
                                                        soundVolume = 10000;
                                                    }

                                                    Game.playSound(23, 1);
                                                }
                                            }
                                            break;
                                        case 1:
                                        case 2:
                                            break;
                                        case 4:
                                        case 32:
                                            if (Game.state == 26 || !hitButton(sceneId, touchX, touchY, cmds[i], eventType, true)) {
                                                break;
                                            }

                                            match3 = true;
                                            break;
                                        case 5:
                                            if (hitButton(sceneId, touchX, touchY, cmds[i], eventType, true)) {
                                                match3 = true;
                                                if (apply) {
                                                    shutdownAudio(true);
                                                }
                                            }
                                            break;
                                        case 10:
                                        case 11:
                                            if (Game.state == 25 || !hitButton(sceneId, touchX, touchY, cmds[i], eventType, false)) {
                                                break;
                                            }

                                            match3 = true;
                                            break;
                                        case 24:
                                            if ((QuestManager.recentCount <= 4 || !gridMode) && hitButton(sceneId, touchX, touchY, cmds[i], eventType, true) && Game.state != 26) {
                                                match3 = true;
                                                if (apply && Game.canOpenMenu()) {
                                                    Game.openMenu(36, true);
                                                }
                                            }
                                            break;
                                        case 28:
                                            if (Game.interactionLocked || !hitButton(sceneId, touchX, touchY, cmds[i], eventType, true)) {
                                                break;
                                            }

                                            match3 = true;
                                            if (apply && Game.offersEnabled() && Platform.isReady()) {
                                                Game.openOffers();
                                                if (!android.support.v4.a.a_2.isRunning()) {
                                                    Game.startOffers();
                                                }
                                            }
                                            break;
                                        case 30:
                                            if (!Game.getCityMap().isIdle() || Game.viewScale != 10000) {
                                                break;
                                            }

                                            int adjustedX = touchX;
                                            if (!Game.wateringMode) {
                                                Sprite sprite = Game.sprites[4];
                                                SpriteHolder holder = null;
                                                // load the sprite temporarily when it is not cached
                                                if (sprite == null) {
                                                    holder = Game.acquireSprite(4);
                                                    sprite = holder.getSprite();
                                                }
                                                adjustedX = touchX - sprite.getFrameWidth(31);
                                                if (holder != null) {
                                                    Game.releaseSprite(holder);
                                                }
                                            }
                                            if (hitButton(sceneId, adjustedX, touchY, cmds[i], eventType, true)) {
                                                if (apply) {
                                                    if (!Game.offlineMode && !GloftLBCR.service.isActive()) {
                                                        Game.nextScreen = 5;
                                                        Game.returnState = Game.state;
                                                        openScreen(7, 0);
                                                    } else {
                                                        Game.messagePending = true;
                                                        showMessage(2, 13475, true, true);
                                                    }
                                                }

                                                match3 = true;
                                            }
                                            break;
                                        case 31:
                                            if (Game.wateringMode && hitButton(sceneId, touchX, touchY, cmds[i], eventType, true)) {
                                                match3 = true;
                                                if (apply) {
                                                    GLLib.debugLog("Press Watering Can");
                                                }
                                            }
                                            break;
                                        default :
                                            if (hitButton(sceneId, touchX, touchY, cmds[i], eventType, true)) {
                                                match3 = true;
                                            }
                                    }
                                }
                                if (match3) {
                                    consumed = true;
                                    break;
                                }

                                if (Game.isRestricted()) {
                                    break;
                                }
                                
                                if (cmds[i][7] == 1) {
                                    int leftOffset = 0;
                                    if (!Game.edgeAligned) {
                                        leftOffset = edgeOffsets[0];
                                    }

                                    if (hitButton(sceneId, touchX + leftOffset, touchY, cmds[i], eventType, true)) {
                                        consumed = true;
                                        if (apply) {
                                            if (Game.sideMenuEnabled) {
                                                Game.previousState = Game.state;
                                            }

                                            Game.playSound(23, 1);
                                            Game.toggleSideMenu(true, Game.state);
                                        }
                                    }
                                } else if (cmds[i][7] == 2 && Game.sideMenuEnabled) {
                                    int rightOffset = 0;
                                    if (!Game.edgeAligned) {
                                        rightOffset = edgeOffsets[1];
                                    }

                                    if (hitButton(sceneId, touchX + rightOffset, touchY, cmds[i], eventType, true)) {
                                        consumed = true;
                                        if (apply) {
                                            Game.sideMenuTime = GLLib.getTime();
                                            Game.sideMenuOpening = true;
                                            Game.playSound(23, 1);
                                            Game.toggleSideMenu(false, Game.state);
                                        }
                                    }
                                }
                        }

                        if (consumed) {
                            break;
                        }
                    }
                }
                break;
            }
            case 2:
            case 56:{
                if (Game.inputLocked || Game.inputPaused) {
                    return false;
                }

                short[][] cmds = commandTable[sceneId];
                if (cmds != null) {
                    for (int i = cmds.length - 1; i >= 0; --i) {
                        if (i != 15 && i != 14 && i != 16 && i != 17) {
                            switch (cmds[i][0]) {
                                case 23:
                                    if (checkListTouch(sceneId, touchX, touchY, cmds[i], eventType)) {
                                        consumed = true;
                                    }
                                    break;
                                case 24:
                                    if (checkScrollTouch(sceneId, touchX, touchY, cmds[i], eventType)) {
                                        consumed = true;
                                    }
                                    break;
                                case 27:
                                    boolean match4 = false;
                                    if (cmds[i] != null) {
                                        if (cmds[i][5] == 2) {
                                            switch (cmds[i][7]) {
                                                case 0:
                                                case 4:
                                                    if (Game.state != 26 && currentState[0] == 3 && hitButton(sceneId, touchX, touchY, cmds[i], eventType, false)) {
                                                        match4 = true;
                                                    }
                                                    break;
                                                case 1:
                                                case 5:
                                                    if (Game.state != 26 && currentState[1] == 3 && hitButton(sceneId, touchX, touchY, cmds[i], eventType, false)) {
                                                        match4 = true;
                                                    }
                                            }
                                        } else if (cmds[i][5] == 12) {
                                            switch (cmds[i][7]) {
                                                case 0:
                                                case 9:
                                                    if (Game.state != 26 && currentState[0] == 3 && hitButton(sceneId, touchX, touchY, cmds[i], eventType, true)) {
                                                        match4 = true;
                                                        if (apply) {
                                                            if (Game.state == 16) {
                                                                Game.onTutorialTap(sceneId, cmds[i][0], cmds[i][17]);
                                                            }

                                                            resetSelection(-1, -1, true);
                                                            Game.playSound(23, 1);
                                                        }
                                                    }
                                                    break;
                                                case 1:
                                                case 10:
                                                    if (Game.state != 26 && currentState[0] == 3 && hitButton(sceneId, touchX, touchY, cmds[i], eventType, true)) {
                                                        match4 = true;
                                                        if (apply) {
                                                            MessageQueue.clearAll();
                                                            Game.resetTime = GLLib.getTime();
                                                            Game.resetPending = true;
                                                            Game.dialogChoice = 1;
                                                            Game.playSound(23, 1);
                                                        }
                                                    }
                                                    break;
                                                case 2:
                                                case 11:
                                                    if (Game.state != 26 && currentState[0] == 3 && hitButton(sceneId, touchX, touchY, cmds[i], eventType, true)) {
                                                        match4 = true;
                                                        if (apply) {
                                                            currentState[0] = 0;
                                                            currentState[1] = 0;
                                                            isMusicOn = true;
                                                            cellCount = Game.itemCount + 10;
                                                            Game.getCityMap();
                                                            cellTypes = CityMap.getStoreIds();
                                                            focusIndex2 = -1;
                                                            firstColumn = 0;
                                                            setupGrid(LayoutOffsets.gridX, LayoutOffsets.gridY, 384, 284, 1, 1, cellCount, 2, 8, 96);
                                                            selectedIndex = -1;
                                                            Game.openMenu(15, true);
                                                            Game.playSound(23, 1);
                                                        }
                                                    }
                                                    break;
                                                case 3:
                                                case 12:
                                                    if (Game.state != 26 && currentState[0] == 3 && hitButton(sceneId, touchX, touchY, cmds[i], eventType, true)) {
                                                        match4 = true;
                                                        if (apply) {
                                                            openStartScreen();
                                                            Game.playSound(23, 1);
                                                        }
                                                    }
                                                    break;
                                                case 4:
                                                case 13:
                                                    if (Game.state != 26 && currentState[1] == 3 && hitButton(sceneId, touchX, touchY, cmds[i], eventType, true)) {
                                                        match4 = true;
                                                        if (apply) {
                                                            currentState[0] = 0;
                                                            currentState[1] = 0;
                                                            Game.getCityMap().setState(3);
                                                            showMessage(1, 13341, true, true);
                                                            if (DeviceFlags.playClickSound) {
                                                                Game.playSound(23, 1);
                                                            }
                                                        }
                                                    }
                                                    break;
                                                case 5:
                                                case 14:
                                                    if (Game.state != 26 && currentState[1] == 3 && hitButton(sceneId, touchX, touchY, cmds[i], eventType, true)) {
                                                        match4 = true;
                                                        if (apply) {
                                                            currentState[0] = 0;
                                                            currentState[1] = 0;
                                                            Game.getCityMap().setState(1);
                                                            showMessage(1, 13340, true, true);
                                                            if (DeviceFlags.playClickSound) {
                                                                Game.playSound(23, 1);
                                                            }
                                                        }
                                                    }
                                                    break;
                                                case 6:
                                                case 15:
                                                    if (Game.state != 26 && currentState[1] == 3 && hitButton(sceneId, touchX, touchY, cmds[i], eventType, true)) {
                                                        match4 = true;
                                                        if (apply) {
                                                            Game.closeDialog();
                                                            Game.playSound(23, 1);
                                                        }
                                                    }
                                                    break;
                                                case 7:
                                                case 16:
                                                    if (Game.state != 26 && currentState[0] == 3 && hitButton(sceneId, touchX, touchY, cmds[i], eventType, true)) {
                                                        match4 = true;
                                                        if (apply) {
                                                            if (currentState[1] == 0) {
                                                                currentState[1] = 2;
                                                                if (DeviceScreen.screenWidth > 1024) {
                                                                    computeSlots(touchX, touchY, cmds[i], cmds[i][5], 5, clipRect, true);
                                                                } else {
                                                                    computeSlots(touchX, touchY, cmds[i], cmds[i][5], 1, clipRect, true);
                                                                }

                                                                animFrame = clipRect[2];
                                                                animTimer = 0;
                                                                scrollStep = (animTimer - animFrame) / defaultCounts[1];
                                                                Game.playSound(23, 1);
                                                            } else if (currentState[1] == 3) {
                                                                currentState[1] = 1;
                                                                if (DeviceScreen.screenWidth > 1024) {
                                                                    computeSlots(touchX, touchY, cmds[i], cmds[i][5], 5, clipRect, true);
                                                                } else {
                                                                    computeSlots(touchX, touchY, cmds[i], cmds[i][5], 1, clipRect, true);
                                                                }

                                                                animFrame = 0;
                                                                animTimer = clipRect[2];
                                                                scrollStep = (animTimer - animFrame) / defaultCounts[1];
                                                                Game.playSound(23, 1);
                                                            }
                                                        }
                                                    }
                                            }
                                        }
                                    }

                                    if (match4) {
                                        consumed = true;
                                    }
                                    break;
                                case 28:
                                    boolean match5 = false;
                                    if (cmds[i] != null) {
                                        switch (cmds[i][7]) {
                                            case 2:
                                            case 6:
                                                if (Game.state != 26 && Game.getCityMap().mode == 0) {
                                                    if (!Game.isRestricted()) {
                                                        if (hitButton(sceneId, touchX, touchY, cmds[i], eventType, true)) {
                                                            match5 = true;
                                                            if (apply) {
                                                                if (currentState[0] == 0) {
                                                                    if (currentState[0] == 0) {
                                                                        short[][] panelCmds = commandTable[screenIndex(2)];
                                                                        if (panelCmds != null && panelCmds[11] != null) {
                                                                            currentState[0] = 2;
                                                                            computeSlots(touchX, touchY, panelCmds[11], panelCmds[11][5], 0, clipRect, true);
                                                                            animFrame = clipRect[3];
                                                                            animTimer = 0;
                                                                            scrollStep = (animTimer - animFrame) / defaultCounts[0];
                                                                        }
                                                                    }

                                                                    if (Game.state == 16) {
                                                                        Game.onTutorialTap(sceneId, cmds[i][0], cmds[i][17]);
                                                                    }

                                                                    Game.playSound(23, 1);
                                                                } else if (currentState[0] == 3) {
                                                                    collapseMenu(touchX, touchY);
                                                                    if (Game.state == 16) {
                                                                        Game.onTutorialTap(sceneId, cmds[i][0], cmds[i][17]);
                                                                    }

                                                                    Game.playSound(23, 1);
                                                                }
                                                            }
                                                        }
                                                    } else if (hitInactiveButton(sceneId, touchX, touchY, cmds[i], eventType, true, false)) {
                                                        match5 = true;
                                                        if (apply) {
                                                            Game.playSound(24, 1);
                                                        }
                                                    }
                                                }
                                                break;
                                            case 3:
                                            case 7:
                                                if (Game.state != 26) {
                                                    switch (Game.getCityMap().mode) {
                                                        case 3:
                                                            if (hitButton(sceneId, touchX, touchY, cmds[i], eventType, true)) {
                                                                match5 = true;
                                                                if (apply) {
                                                                    Game.getCityMap().setState(0);
                                                                    Game.playSound(35, 1);
                                                                }
                                                            }
                                                            break;
                                                        case 4:
                                                            if (hitButton(sceneId, touchX, touchY, cmds[i], eventType, true)) {
                                                                match5 = true;
                                                                if (apply) {
                                                                    Game.getCityMap().setState(0);
                                                                    Game.playSound(35, 1);
                                                                }
                                                            }
                                                    }
                                                }
                                        }
                                    }

                                    if (match5) {
                                        consumed = true;
                                    }
                            }

                            if (consumed) {
                                break;
                            }
                        }
                    }
                }
                break;
            }
            case 3:{
                short[][] cmds = commandTable[sceneId];
                if (cmds != null) {
                    for (int i = cmds.length - 1; i >= 0; --i) {
                        switch (cmds[i][0]) {
                            case 23:
                                if (checkListTouch(sceneId, touchX, touchY, cmds[i], eventType)) {
                                    consumed = true;
                                }
                                break;
                            case 24:
                                if (checkScrollTouch(sceneId, touchX, touchY, cmds[i], eventType)) {
                                    consumed = true;
                                }
                                break;
                            case 27:
                                boolean match6 = false;
                                if (cmds[i] != null) {
                                    if (cmds[i][5] == 7) {
                                        switch (cmds[i][7]) {
                                            case 0:
                                                if (Game.state == 26 && hitButton(sceneId, touchX, touchY, cmds[i], eventType, true)) {
                                                    match6 = true;
                                                    if (apply) {
                                                        MessageQueue.clearAll();
                                                        Game.dialogChoice = 2;
                                                        if (DeviceFlags.playClickSound) {
                                                            Game.playSound(23, 1);
                                                        }
                                                    }
                                                }
                                                break;
                                            case 1:
                                                if (Game.state == 26 && hitButton(sceneId, touchX, touchY, cmds[i], eventType, true)) {
                                                    match6 = true;
                                                    if (apply) {
                                                        Game.closeDialog();
                                                        Game.playSound(23, 1);
                                                    }
                                                }
                                                break;
                                            default:
                                                if (Game.state == 26 && hitButton(sceneId, touchX, touchY, cmds[i], eventType, false)) {
                                                    match6 = true;
                                                }
                                        }
                                    } else if (Game.state == 26 && hitButton(sceneId, touchX, touchY, cmds[i], eventType, false)) {
                                        match6 = true;
                                    }
                                }
                                if (match6) {
                                    consumed = true;
                                }
                        }

                        if (consumed) {
                            break;
                        }
                    }
                }
                break;
            }
            case 4:{
                short[][] cmds = commandTable[sceneId];
                if (cmds != null) {
                    for (int i = cmds.length - 1; i >= 0; --i) {
                        switch (cmds[i][0]) {
                            case 23:
                                if (checkListTouch(sceneId, touchX, touchY, cmds[i], eventType)) {
                                    consumed = true;
                                }
                                break;
                            case 24:
                                if (checkScrollTouch(sceneId, touchX, touchY, cmds[i], eventType)) {
                                    consumed = true;
                                }
                                break;
                            case 27:
                                boolean match7 = false;
                                if (cmds[i] != null) {
                                    switch (cmds[i][7]) {
                                        case 43:
                                            // touch position relative to the centred 480x320 layout
                                            int localX = touchX - (MainCanvas.screenWidth - 480) / 2;
                                            int localY = touchY - (MainCanvas.screenHeight - 320) / 2;
                                            if (Game.state != 26) {
                                                switch (Game.getCityMap().mode) {
                                                    case 1:
                                                        if (Game.getCityMap().selectedBuilding != null && !CityMap.placementBlocked) {
                                                            if (hitButton(sceneId, localX, localY, cmds[i], eventType, true)) {
                                                                match7 = true;
                                                                if (apply) {
                                                                    Game.hideToolbar();
                                                                    Game.clearSelection();
                                                                    Game.getCityMap().confirmBuild();
                                                                    if (DeviceFlags.playClickSound) {
                                                                        Game.playSound(23, 1);
                                                                    }
                                                                }
                                                            }
                                                        } else if (hitButton(sceneId, localX, localY, cmds[i], eventType, false)) {
                                                            match7 = true;
                                                            if (apply) {
                                                                Game.playSound(24, 1);
                                                            }
                                                        }
                                                        break;
                                                    case 2:
                                                        if (!CityMap.placementBlocked && !Game.isRestricted()) {
                                                            if (hitButton(sceneId, localX, localY, cmds[i], eventType, true)) {
                                                                match7 = true;
                                                                if (apply) {
                                                                    Game.hideToolbar();
                                                                    Game.getCityMap().confirmMove();
                                                                    if (Game.state == 16) {
                                                                        Game.onTutorialTap(sceneId, cmds[i][0], cmds[i][17]);
                                                                    }

                                                                    if (DeviceFlags.playClickSound) {
                                                                        Game.playSound(23, 1);
                                                                    }
                                                                }
                                                            }
                                                        } else if (hitInactiveButton(sceneId, localX, localY, cmds[i], eventType, true, false)) {
                                                            match7 = true;
                                                            if (apply) {
                                                                Game.playSound(24, 1);
                                                            }
                                                        }
                                                        break;
                                                    case 5:
                                                        if (!CityMap.placementBlocked) {
                                                            if (hitButton(sceneId, localX, localY, cmds[i], eventType, true)) {
                                                                match7 = true;
                                                                if (apply) {
                                                                    Game.hideToolbar();
                                                                    Game.clearSelection();
                                                                    Game.getCityMap().sellSelectedBuilding(focusIndex2);
                                                                    if (DeviceFlags.playClickSound) {
                                                                        Game.playSound(23, 1);
                                                                    }
                                                                }
                                                            }
                                                        } else if (hitButton(sceneId, localX, localY, cmds[i], eventType, false)) {
                                                            match7 = true;
                                                            if (apply) {
                                                                Game.playSound(24, 1);
                                                            }
                                                        }
                                                }
                                            }
                                            break;
                                        case 45:
                                            if (Game.state != 26) {
                                                int panelX = touchX - (MainCanvas.screenWidth - 480) / 2;
                                                int panelY = touchY - (MainCanvas.screenHeight - 320) / 2;
                                                switch (Game.getCityMap().mode) {
                                                    case 1:
                                                        if (hitButton(sceneId, panelX, panelY, cmds[i], eventType, true)) {
                                                            match7 = true;
                                                            if (apply) {
                                                                Game.hideToolbar();
                                                                Game.getCityMap().cancelBuild();
                                                                Game.playSound(16, 1);
                                                            }
                                                        }
                                                        break;
                                                    case 2:
                                                        if (!Game.isRestricted()) {
                                                            if (hitButton(sceneId, panelX, panelY, cmds[i], eventType, true)) {
                                                                match7 = true;
                                                                if (apply) {
                                                                    Game.hideToolbar();
                                                                    Game.getCityMap().cancelMove();
                                                                    Game.playSound(16, 1);
                                                                }
                                                            }
                                                        } else if (hitButton(sceneId, panelX, panelY, cmds[i], eventType, false)) {
                                                            match7 = true;
                                                            if (apply) {
                                                                Game.playSound(24, 1);
                                                            }
                                                        }
                                                        break;
                                                    case 5:
                                                        if (hitButton(sceneId, panelX, panelY, cmds[i], eventType, true)) {
                                                            match7 = true;
                                                            if (apply) {
                                                                Game.hideToolbar();
                                                                Game.getCityMap().cancelSell();
                                                                Game.playSound(16, 1);
                                                            }
                                                        }
                                                }
                                            }
                                            break;
                                        default :
                                            if (Game.state == 26 && hitButton(sceneId, touchX, touchY, cmds[i], eventType, true)) {
                                                match7 = true;
                                            }
                                    }
                                }
                                if (match7) {
                                    consumed = true;
                                }
                        }

                        if (consumed) {
                            break;
                        }
                    }
                }
                break;
            }
            case 5:{
                short[][] cmds = commandTable[sceneId];
                if (cmds != null) {
                    for (int i = cmds.length - 1; i >= 0; --i) {
                        switch (cmds[i][0]) {
                            case 23:
                                if (checkListTouch(sceneId, touchX, touchY, cmds[i], eventType)) {
                                    consumed = true;
                                }
                                break;
                            case 24:
                                if (checkScrollTouch(sceneId, touchX, touchY, cmds[i], eventType)) {
                                    consumed = true;
                                }
                                break;
                            case 27:
                                if (hitButton(sceneId, touchX, touchY, cmds[i], eventType, apply)) {
                                    consumed = true;
                                }
                                break;
                            case 28:
                                if (cmds[i][7] != 6 || Game.skipAvailable) {
                                    if (hitButton(sceneId, touchX, touchY, cmds[i], eventType, true)) {
                                        if (apply) {
                                            switch (cmds[i][7]) {
                                                case 5:
                                                    Game.closeInfoPanel();
                                                    if (Game.getCityMap().selectedBuilding.hasStage(1, Game.getCityMap().selectedBuilding.getStage())) {
                                                        Game.getCityMap().selectedBuilding.setActive(true);
                                                    }

                                                    Game.getCityMap().selectedBuilding.needsRefresh = true;
                                                    Game.playSound(23, 1);
                                                    Game.recordAction(2030, 0);
                                                    break;
                                                case 6:
                                                    Game.closeInfoPanel();
                                                    Game.getCityMap().selectedBuilding.advanceStage();
                                                    Game.getCityMap().selectedBuilding.needsRefresh = true;
                                                    Game.playSound(23, 1);
                                                    Game.recordAction(2030, 7);
                                            }
                                        }

                                        consumed = true;
                                    }
                                }
                        }

                        if (consumed) {
                            break;
                        }
                    }
                }
                break;
            }
            case 6:
            case 58:{
                if (Game.inputLocked || Game.inputPaused) {
                    return false;
                }

                short[][] cmds = commandTable[sceneId];
                if (cmds != null && Game.state != 26) {
                    int questCount = QuestManager.recentCount;
                    if (!Game.interactionLocked) {
                        boolean dragHandled = handleQuestDrag(eventType);
                        switch (eventType) {
                            case 0:
                                if (dragHandled) {
                                    return true;
                                }
                                break;
                            case 2:
                                if (scrollState != 0) {
                                    return false;
                                }
                        }
                    }

                    for (int i = cmds.length - 1; i >= 0; --i) {
                        switch (cmds[i][0]) {
                            case 27:
                            case 28:
                                switch (i) {
                                    case 1:
                                    case 2:
                                    case 3:
                                    case 4:
                                    case 5:
                                        if (gridMode) {
                                            short requiredCount = cmds[i][16];
                                            if ((requiredCount == questCount || requiredCount == '\u0005' && questCount > 4) && hitButton(sceneId, touchX, touchY, cmds[i], eventType, false)) {
                                                consumed = true;
                                            }
                                        }
                                        break;
                                    case 7:
                                    case 8:
                                    case 9:
                                    case 10:
                                        if (gridMode) {
                                            int yOffset = 0;
                                            if (questCount > 4) {
                                                if (DeviceScreen.screenWidth > 1024) {
                                                    yOffset = -22;
                                                } else {
                                                    yOffset = -7;
                                                }
                                            }

                                            boolean hit = false;
                                            if (eventType == 3 && !Game.interactionLocked && scrollPos > dragThreshold) {
                                                hit = hitButton(sceneId, touchX, touchY + yOffset + pageLength, cmds[i], eventType, false);
                                            } else {
                                                hit = hitButton(sceneId, touchX, touchY + yOffset + pageLength, cmds[i], eventType, true);
                                            }

                                            if (hit) {
                                                if (!apply) {
                                                    consumed = true;
                                                } else {
                                                    int questSlot = i - 7 + bottomBound;
                                                    if (questSlot >= 0 && questSlot < questCount) {
                                                        questSlot = QuestManager.getRecent(questSlot);
                                                        if (questSlot >= 0) {
                                                            switch (QuestManager.quests[questSlot][1]) {
                                                                case 2:
                                                                    QuestManager.showQuest(questSlot);
                                                                    Game.playSound(23, 1);
                                                                    consumed = true;
                                                                    break;
                                                                case 4:
                                                                    QuestManager.selectQuest(questSlot);
                                                                    Game.playSound(23, 1);
                                                                    consumed = true;
                                                                    break;
                                                                default:
                                                                    GLLib.debugLog("quest " + QuestManager.quests[questSlot][1]);
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                        break;
                                    case 11:
                                    case 12:
                                        if (gridMode && scrollState == 0) {
                                            boolean isForward = i == 11;
                                            if (questCount > 4) {
                                                if ((isForward && bottomBound >= questCount - 4 || !isForward && bottomBound <= 0)
                                                        && hitInactiveButton(sceneId, touchX, touchY, cmds[i], eventType, true, false)) {
                                                    consumed = true;
                                                    if (apply) {
                                                        Game.playSound(24, 1);
                                                    }
                                                } else if (hitButton(sceneId, touchX, touchY, cmds[i], eventType, true)) {
                                                    if (!apply) {
                                                        consumed = true;
                                                    } else if (isForward) {
                                                        if (bottomBound < questCount - 4) {
                                                            scrollQuestList(-scrollStep2);
                                                            Game.playSound(23, 1);
                                                            consumed = true;
                                                        }
                                                    } else if (bottomBound > 0) {
                                                        scrollQuestList(scrollStep2);
                                                        Game.playSound(23, 1);
                                                        consumed = true;
                                                    }
                                                }
                                            }
                                        }
                                        break;
                                    case 18:
                                        if (questCount > 0 && !Game.isRestricted()) {
                                            if (hitButton(sceneId, touchX, touchY, cmds[i], eventType, true)) {
                                                consumed = true;
                                                if (apply) {
                                                    setGridMode(!gridMode);
                                                    if (Game.state == 16) {
                                                        Game.onTutorialTap(sceneId, cmds[i][0], cmds[i][17]);
                                                    }

                                                    Game.playSound(23, 1);
                                                }
                                            }
                                        } else if (hitInactiveButton(sceneId, touchX, touchY, cmds[i], eventType, true, false)) {
                                            consumed = true;
                                            if (apply) {
                                                Game.playSound(24, 1);
                                            }
                                        }
                                }
                        }

                        if (consumed) {
                            break;
                        }
                    }
                }
                break;
            }
            case 7:
            case 55:{
                consumed = handleBoundAction(sceneId, touchX, touchY, commandTable[sceneId], eventType, apply);
                break;
            }
            case 8:{
                consumed = handleScreen8Touch(sceneId, touchX, touchY, commandTable[sceneId], eventType, apply);
                break;
            }
            case 9:{
                consumed = handleScreen9Touch(sceneId, touchX, touchY, commandTable[sceneId], eventType, apply);
                break;
            }
            case 10:
            case 59:{
                consumed = handleScreen10Touch(sceneId, touchX, touchY, commandTable[sceneId], eventType, apply);
                break;
            }
            case 11:{
                consumed = handleScreen11Touch(sceneId, touchX, touchY, commandTable[sceneId], eventType, apply);
                break;
            }
            case 12:{
                consumed = handleScreen12Touch(sceneId, touchX, touchY, commandTable[sceneId], eventType, apply);
                break;
            }
            case 13:{
                consumed = handleScreen13Touch(sceneId, touchX, touchY, commandTable[sceneId], eventType, apply);
                break;
            }
            case 14:{
                consumed = false;
                break;
            }
            case 15:{
                consumed = handleScreen15Touch(sceneId, touchX, touchY, commandTable[sceneId], eventType, apply);
                break;
            }
            case 16:{
                consumed = handleScreen16Touch(sceneId, touchX, touchY, commandTable[sceneId], eventType, apply);
                break;
            }
            case 17:{
                consumed = handleScreen17Touch(sceneId, touchX, touchY, commandTable[sceneId], eventType, apply);
                break;
            }
            case 18:{
                consumed = handleScreen18Touch(sceneId, touchX, touchY, commandTable[sceneId], eventType, apply);
                break;
            }
            case 19:{
                consumed = handleScreen19Touch(sceneId, touchX, touchY, commandTable[sceneId], eventType, apply);
                break;
            }
            case 20:{
                consumed = handleScreen20Touch(sceneId, touchX, touchY, commandTable[sceneId], eventType, apply);
                break;
            }
            case 21:{
                consumed = handleScreen21Touch(sceneId, touchX, touchY, commandTable[sceneId], eventType, apply);
                break;
            }
            case 22:{
                consumed = handleScreen22Touch(sceneId, touchX, touchY, commandTable[sceneId], eventType, apply);
                break;
            }
            case 23:
            case 27:
            case 31:{
                consumed = handleScreen23Touch(sceneId, touchX, touchY, commandTable[sceneId], eventType, apply);
                break;
            }
            case 24:{
                short[][][] tables = commandTable;
                consumed = false;
                break;
            }
            case 25:{
                consumed = handleScreen25Touch(sceneId, touchX, touchY, commandTable[sceneId], eventType, apply);
                break;
            }
            case 29:{
                consumed = handleScreen29Touch(sceneId, touchX, touchY, commandTable[sceneId], eventType, apply);
                break;
            }
            case 32:
            case 46:
            case 47:{
                consumed = handleScreen32Touch(sceneId, touchX, touchY, commandTable[sceneId], eventType, apply);
                break;
            }
            case 33:{
                consumed = handleScreen33Touch(sceneId, touchX, touchY, commandTable[sceneId], eventType, apply);
                break;
            }
            case 34:{
                consumed = handleScreen34Touch(sceneId, touchX, touchY, commandTable[sceneId], eventType, apply);
                break;
            }
            case 35:
            case 48:{
                consumed = handleScreen35Touch(sceneId, touchX, touchY, commandTable[sceneId], eventType, apply);
                break;
            }
            case 38:{
                consumed = handleScreen38Touch(sceneId, touchX, touchY, commandTable[sceneId], eventType, apply);
                break;
            }
            case 39:{
                consumed = handleScreen39Touch(sceneId, touchX, touchY, commandTable[sceneId], eventType, apply);
                break;
            }
            case 40:{
                consumed = handleScreen40Touch(sceneId, touchX, touchY, commandTable[sceneId], eventType, apply);
                break;
            }
            case 41:{
                consumed = handleScreen41Touch(sceneId, touchX, touchY, commandTable[sceneId], eventType, apply);
                break;
            }
            case 42:{
                consumed = handleScreen42Touch(sceneId, touchX, touchY, commandTable[sceneId], eventType, apply);
                break;
            }
            case 43:{
                consumed = handleScreen43Touch(sceneId, touchX, touchY, commandTable[sceneId], eventType, apply);
                break;
            }
            case 44:{
                consumed = handleScreen44Touch(sceneId, touchX, touchY, commandTable[sceneId], eventType, apply);
                break;
            }
            case 45:{
                consumed = handleScreen45Touch(sceneId, touchX, touchY, commandTable[sceneId], eventType, apply);
                break;
            }
            case 54:{
                consumed = handleScreen54Touch(sceneId, touchX, touchY, commandTable[sceneId], eventType, apply);
                break;
            }
            case 60:{
                consumed = handleScreen60Touch(sceneId, touchX, touchY, commandTable[sceneId], eventType, apply);
                break;
            }
            case 61:{
                consumed = handleScreen61Touch(sceneId, touchX, touchY, commandTable[sceneId], eventType, apply);
                break;
            }
            case 62:{
                consumed = handleScreen62Touch(sceneId, touchX, touchY, commandTable[sceneId], eventType, apply);
                break;
            }
            case 65:{
                consumed = handleScreen65Touch(sceneId, touchX, touchY, commandTable[sceneId], eventType, apply);
                break;
            }
            case 67:{
                consumed = handleScreen67Touch(sceneId, touchX, touchY, commandTable[sceneId], eventType, apply);
            }
            }

            return consumed;
        }
    }

}
