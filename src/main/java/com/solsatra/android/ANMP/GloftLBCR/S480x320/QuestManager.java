/*
 * Keeps a table of up to 516 quests, loaded from a data resource; each row holds a state, up to
 * three steps with condition type, target, goal and progress, unlock rules and encoded cash and
 * experience rewards. Game-event hooks such as build, harvest, upgrade, collect, visit and zoom
 * scan quests in state 4 and add progress to steps whose type and target match. A step is marked 5
 * when its progress reaches its goal, and a quest whose steps are all marked is queued for
 * clearing. Unlock hooks move state-0 quests to state 1 and queue them; update, acting only while
 * questViewMode is 0, promotes at most one queued quest and opens at most one clear view per call
 * after a delay. The start and end confirmations set states 4 and 6, setViewMode releases the
 * sprites of the view it leaves, and all state is static, so init or load must run before any
 * hook.
 */
package com.solsatra.android.ANMP.GloftLBCR.S480x320;

import java.lang.reflect.Array;

/*
 * Quest rows: [0] id, [1] state, [2..4] step state, [5..7] step progress, [8] timestamp,
 * [9] step count, [10] unlock type, [11] unlock value, [12..14] step condition type,
 * [15..17] step goal, [21..23] step target, [24..26] step extra value,
 * [27..28] encoded rewards, [29] visited friend bits.
 */
public final class QuestManager implements DeviceFlags {
    /**
     * Set by setViewMode when view 5 is entered from a non-zero mode (true) or from mode 0
     * (false); onCheckOk reads it before switching back to mode 0.
     */
    private static boolean pendingStart;
    /**
     * One row of 33 ints per quest, allocated 516 by 33 in resetState; only the first questCount
     * rows hold table data. Column 1 is 0 until an unlock hook runs, then 1 while queued, 2 once
     * listed, 4 after onStartOk, 5 while queued to clear and 6 after onEndOk.
     */
    static int[][] quests;
    static int questCount;
    /**
     * Row index read by getQuestText, loadHelpIcons, onStartOk and onEndOk; showQuest,
     * openActiveQuest and update set it before opening a view.
     */
    static int currentQuest;
    /**
     * Up to 100 quest indexes waiting to move from state 1 to 2; free slots hold -1, and update
     * only looks at the first occupied slot.
     */
    private static int[] preActivate;
    /**
     * Ordered list of up to 10 quest indexes in state 2 or 4; entries 0 to recentCount-1 are
     * valid, and preClearQuest closes gaps by shifting.
     */
    private static int[] recentQuests;
    /**
     * Up to 10 quest indexes in state 5 waiting for the clear view, with -1 marking a free slot.
     */
    private static int[] preClear;
    static int recentCount;
    /**
     * Set once update sees every quest in state 6; it is saved as the last record byte, so after
     * load the completion event is not raised again.
     */
    private static boolean finished;
    /**
     * Sprite ids, one per step (three, matching the three step columns), filled by loadHelpIcons
     * and released and reset to -1 when view 5 closes, if GameState.iconsCached is set.
     */
    static int[] helpIcons = new int[3];
    /**
     * Second value from ItemSlots.getSlotCoords for type-17 steps, 0 for other steps; kept at the
     * same index as helpIcons.
     */
    static int[] helpIconOffsets = new int[3];

    /**
     * Only a quest in state 0 is taken: it moves to state 1, gets a time stamp and is queued in
     * preActivate, so repeated unlock events for the same quest have no effect. If all 100 slots
     * are taken, the quest still enters state 1 but is not queued.
     */
    static void preActivateQuest(int i, String str) {
        GLLib.debugLog(new StringBuffer("PreActivateQuest ").append(str).append(":").append(i).toString());
        if (quests[i][1] == 0) {
            quests[i][1] = 1;
            // Masking keeps the low 24 bits, so the stamp is never negative, and update's > 0 test
            // passes for every stamp except 0 and the -1 set by loadQuestTable.
            quests[i][8] = (int) (GameState.currentTime & 0xffffffL);
            addSlot(preActivate, i);
        }
    }

    /**
     * Returns to mode 0; passing z as true keeps setViewMode from raising event 25.
     */
    static void onCheckOk(boolean z) {
        GLLib.debugLog("OnCheckOk");
        boolean wasStarted = pendingStart;
        setViewMode(0, z);
    }

    /**
     * Adds one to step i2's progress (column i2+5) unless the step is already marked 5, and hands
     * the step to preClearCheck once progress reaches the goal in column i2+15. Because marked
     * steps are skipped, progress stops at the goal: with goal 3 it reaches 3 on the third call,
     * and later calls change nothing.
     */
    private static void incrementProgress(int i, int i2, CityBuilding buildingInstance, String str) {
        if (quests[i][i2 + 2] != 5) {
            quests[i][i2 + 5] = quests[i][i2 + 5] + 1;
            if (quests[i][i2 + 5] >= quests[i][i2 + 15]) {
                preClearCheck(i, i2, str);
            }
        }
    }

    /**
     * For every started quest, each type-19 step whose target equals the building id gains one
     * progress; i is only logged.
     */
    static void onPlayMiniGame(CityBuilding cityBuilding, int i) {
        int i2 = cityBuilding.buildingId;
        GLLib.debugLog(new StringBuffer("Quest.PlayMiniGame ").append(i).append(" bldgId").append(i2).toString());
        for (int i3 = 0; i3 < questCount; i3++) {
            if (quests[i3][1] == 4) {
                int i5 = quests[i3][9];
                for (int i4 = 0; i4 < i5; i4++) {
                    switch (quests[i3][i4 + 12]) {
                        case 19:
                            if (quests[i3][i4 + 21] == i2) {
                                incrementProgress(i3, i4, cityBuilding, "PlayMiniGame");
                            }
                            break;
                        default:
                            break;
                    }
                }
            }
        }
    }

    /**
     * resetState must run first because it allocates the rows and slot arrays that loadQuestTable
     * fills.
     */
    static void init() {
        GLLib.debugLog("Quest Init");
        resetState();
        loadQuestTable();
    }

    /**
     * Most types map to a string id made of a fixed base plus currentQuest; type 1 for quest 7,
     * for example, reads string 1031. Type 4 returns one '#'-separated part of string
     * 3072+currentQuest, type 5 builds a progress label, and type 7 and unknown types return null.
     */
    public static String getQuestText(int type, int step) {
        int base = 0;
        switch (type) {
            case 0:
                break;
            case 1:
                base = 1024;
                break;
            case 2:
                base = 2048;
                break;
            case 3:
                base = 4096;
                break;
            case 4:
                if (step >= 0 && step < quests[currentQuest][9]) {
                    // Step descriptions are separated by '#'
                    String text = GameState.getString(currentQuest + 3072);
                    // Step 0 takes the text before the first '#', or all of it when there is none.
                    if (step == 0) {
                        int indexOf = text.indexOf(35);
                        return indexOf < 0 ? text : text.substring(0, indexOf);
                    }
                    // Step 1 takes the middle part: "A#B#C" gives "B". With a single '#', as in
                    // "A#B", the first and last positions match and it returns "B"; with no '#' it
                    // falls through to null.
                    if (step == 1) {
                        int indexOf = text.indexOf(35);
                        int lastIndexOf = text.lastIndexOf(35);
                        if (indexOf >= 0) {
                            if (lastIndexOf >= 0 && indexOf != lastIndexOf) {
                                indexOf++;
                                return text.substring(indexOf, lastIndexOf);
                            }
                            indexOf++;
                            return text.substring(indexOf);
                        }
                    } else if (step == 2) {
                        // Step 2 takes the text after the last '#', so "A#B#C" gives "C"; only
                        // steps below the quest's step count reach here.
                        int lastIndexOf = text.lastIndexOf(35);
                        if (lastIndexOf >= 0) {
                            lastIndexOf++;
                            return text.substring(lastIndexOf);
                        }
                    }
                    return null;
                }
                return null;
            case 5:
                // A progress label is built only for an unfinished step in range. With progress 2
                // and goal 5 it reads "2/5", while language 17 puts the goal first as "5*2".
                if (step >= 0 && step < quests[currentQuest][9] && quests[currentQuest][step + 2] != 5) {
                    int goal = quests[currentQuest][step + 15];
                    int progress = quests[currentQuest][step + 5];
                    return GameState.language == 17 ? new StringBuffer().append(goal).append("*").append(progress).toString()
                            : new StringBuffer().append(progress).append("/").append(goal).toString();
                }
                return null;
            case 6:
                base = 5120;
                break;
            case 7:
                return null;
            case 8:
                base = 6144;
                break;
            default:
                GLLib.debugLog(new StringBuffer("Not set, textIdx ").append(type).append(", ").append(currentQuest).toString());
                return null;
        }
        return GameState.getString(base + currentQuest);
    }

    /**
     * Returns the step's target column only for condition types 8 and 10, the same types onBuild
     * matches against a building id; any other type yields -2.
     */
    public static int getBuildTarget(int i, int i2) {
        int target;
        switch (quests[i][i2 + 12]) {
            case 8:
            case 10:
                target = quests[i][i2 + 21];
                break;
            default:
                target = -2;
                break;
        }
        return target;
    }

    /**
     * Walks every started quest. Type-16 steps whose target equals i have their progress replaced
     * by the smallest decoded count among the four columns of that item row, so progress follows
     * complete sets rather than single pickups. Type-17 steps gain one when their target equals
     * the id ItemSlots gives for (i, i2).
     */
    static void onCollectItem(int i, int i2) {
        GLLib.debugLog(new StringBuffer("Quest.CollectItem ").append(i).append(" ").append(i2).toString());
        for (int i3 = 0; i3 < questCount; i3++) {
            if (quests[i3][1] == 4) {
                int i5 = quests[i3][9];
                for (int i4 = 0; i4 < i5; i4++) {
                    switch (quests[i3][i4 + 12]) {
                        case 16:
                            if (quests[i3][i4 + 21] == i) {
                                // Example: decoded counts of 3, 1, 4 and 2 leave count at 1, so a
                                // goal of 2 is not met yet.
                                short count = GameState.decodeShort(ItemSlots.itemCounts[i][0]);
                                for (int i6 = 1; i6 < 4; i6++) {
                                    if (count > GameState.decodeShort(ItemSlots.itemCounts[i][i6])) {
                                        count = GameState.decodeShort(ItemSlots.itemCounts[i][i6]);
                                    }
                                }
                                quests[i3][i4 + 5] = count;
                                if (quests[i3][i4 + 5] >= quests[i3][i4 + 15]) {
                                    preClearCheck(i3, i4, "CollectItem_Collection");
                                }
                            }
                            break;
                        case 17: {
                            int itemId = ItemSlots.getItemId(i, i2);
                            if (quests[i3][i4 + 21] == itemId) {
                                incrementProgress(i3, i4, null, "CollectItem");
                            }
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
     * Marks step i2 done (5). When every step of the quest is done and the quest is still in state
     * 4, it records tracking event 2023 and queues the quest through preClearQuest. A one-step
     * quest is marked through column 2 directly. While steps remain, the scene's elapsed time is
     * reset instead. The sound plays on every call, including repeat calls for a step already
     * done.
     */
    private static void preClearCheck(int i, int i2, String str) {
        GLLib.debugLog(new StringBuffer("Preclear check ").append(str).append(":").append(i).append(",sub ").append(i2).toString());
        boolean z = false;
        int i3 = quests[i][9];
        GLLib.debugLog(new StringBuffer("Q cnt").append(i3).toString());
        GameState.playSound(37, 1);
        if (i3 != 1) {
            quests[i][i2 + 2] = 5;
            boolean z2 = true;
            // Checking all steps, not just i2, lets steps finish in any order: if steps 0 and 2 of
            // a three-step quest are done, finishing step 1 completes it.
            for (int i4 = 0; i4 < i3; i4++) {
                if (quests[i][i4 + 2] != 5) {
                    z2 = false;
                }
            }
            z = z2;
        } else {
            quests[i][2] = 5;
            z = true;
        }
        if (z) {
            // A completed quest not in state 4 is only logged, so onStartOk must set state 4
            // before it checks for goals already met.
            if (quests[i][1] != 4) {
                GLLib.debugLog("Preclear check not active");
            } else {
                GLLib.debugLog("Precleard All!");
                GameState.trackedQuestId = i;
                GameState.trackEvent(2023, 0);
                preClearQuest(i);
            }
        } else {
            SceneRenderer.elapsedTime = GameState.currentTime;
            GLLib.debugLog("progress animation");
        }
    }

    /**
     * Ignored while visiting a friend. A type-7 step needs both the building id in its target
     * column and the value i in its extra column; target 305 with extra 3 matches only building
     * 305 called with i equal to 3.
     */
    public static void onUpgrade(CityBuilding instance, int i) {
        int i2 = instance.buildingId;
        GLLib.debugLog(new StringBuffer("Quest.Upgrade ").append(i2).toString());
        if (!GameState.visitingFriend) {
            for (int i3 = 0; i3 < questCount; i3++) {
                if (quests[i3][1] == 4) {
                    int i5 = quests[i3][9];
                    for (int i4 = 0; i4 < i5; i4++) {
                        switch (quests[i3][i4 + 12]) {
                            case 7:
                                if (quests[i3][i4 + 21] == i2 && quests[i3][i4 + 24] == i) {
                                    incrementProgress(i3, i4, instance, "Upgrade");
                                }
                                break;
                            default:
                                break;
                        }
                    }
                }
            }
        }
    }

    /**
     * Does nothing while a quest view is open (mode not 0). Per call it may raise the
     * all-quests-ended event, show at most one clear view and promote at most one queued quest,
     * each gated by the time since its stamp.
     */
    static void update() {
        if (GameState.questViewMode != 0) {
            return;
        }
        // The finish check runs only until finished is set and only when no quest is listed. With
        // questCount 0 the loop is empty, so it reports finished at once.
        if (!finished && recentCount == 0) {
            boolean allCleared = true;
            for (int i = 0; i < questCount; i++) {
                if (quests[i][1] != 6) {
                    allCleared = false;
                    break;
                }
            }
            if (allCleared) {
                // Returning here skips both queues for this call, and finished keeps the block
                // from running again.
                finished = true;
                SceneRenderer.altLayout = true;
                GameState.triggerEvent(24, true);
                GameState.playSound(36, 1);
                return;
            }
        }
        // Only the first occupied slot is considered, so a later entry waits even if the first
        // fails its checks. The clear view opens only for a quest in state 5, with no popup, more
        // than 5 idle frames and more than 1000 time units since preClearQuest stamped it.
        int cleared = firstSlot(preClear);
        if (cleared != -1 && quests[cleared][1] == 5 && GameState.popupState == 0 && GameState.idleFrames > 5 && quests[cleared][8] > 0
                && ((int) (GameState.currentTime & 0xffffffL)) - quests[cleared][8] > 1000) {
            GLLib.debugLog("Clear Quest!!!!!");
            GameState.menuOpen = false;
            currentQuest = cleared;
            setViewMode(6, false);
            GameState.playSound(36, 1);
            removeSlot(preClear, cleared);
            GLLib.debugLog(new StringBuffer("ShowClearQuest. remove preCleared ").append(cleared).toString());
        }
        // Promotion waits more than 500 units after the stamp and needs room in the 10-entry
        // recent list. When addRecentQuest fails, the entry stays queued and is retried on a later
        // call.
        int activated = firstSlot(preActivate);
        if (activated != -1 && quests[activated][1] == 1 && quests[activated][8] > 0
                && ((int) (GameState.currentTime & 0xffffffL)) - quests[activated][8] > 500 && addRecentQuest(activated)) {
            removeSlot(preActivate, activated);
            // The quest is stamped again, so its stamp now holds the time it entered state 2.
            quests[activated][8] = (int) (GameState.currentTime & 0xffffffL);
            quests[activated][1] = 2;
            SceneRenderer.updateBottomBound();
            GameState.playSoundEffect(38, 1, false);
        }
    }

    /**
     * Fills every slot with -1, the free marker that firstSlot, addSlot and removeSlot rely on.
     */
    private static void clearSlots(int[] slots, int i) {
        for (int i2 = 0; i2 < slots.length; i2++) {
            slots[i2] = -1;
        }
    }

    /**
     * Packs table resource "/10" into quests. Rows whose first column is 0 are skipped, and a
     * quest with n steps takes its first step from its own columns 4 to 8 and the other steps from
     * the next n-1 rows. At most 516 quests are stored, and questCount ends as the number stored.
     */
    private static void loadQuestTable() {
        DataTable table = new DataTable().load("/10", 1);
        int i2 = 0;
        for (int i = 0; i < table.rowCount && i2 < 516; i++) {
            int id = table.rows[i][0];
            if (id != 0) {
                int steps = table.rows[i][1];
                quests[i2][0] = id;
                quests[i2][1] = 0;
                quests[i2][2] = 0;
                quests[i2][3] = 0;
                quests[i2][4] = 0;
                quests[i2][5] = 0;
                quests[i2][6] = 0;
                quests[i2][7] = 0;
                // -1 means no time stamp yet; update's > 0 tests treat it as not ready.
                quests[i2][8] = -1;
                quests[i2][9] = steps;
                quests[i2][10] = table.rows[i][2];
                quests[i2][11] = table.rows[i][3];
                quests[i2][12] = table.rows[i][4];
                quests[i2][15] = table.rows[i][5];
                quests[i2][18] = table.rows[i][6];
                quests[i2][21] = table.rows[i][7];
                quests[i2][24] = table.rows[i][8];
                // Rewards are kept in GameState's encoded form and decoded in onEndOk.
                quests[i2][27] = GameState.encodeValue(table.rows[i][9]);
                quests[i2][28] = GameState.encodeValue(table.rows[i][10]);
                quests[i2][29] = 0;
                quests[i2][30] = table.rows[i][12];
                quests[i2][31] = table.rows[i][13];
                quests[i2][32] = table.rows[i][14];
                if (steps > 1) {
                    // Further steps of a quest follow on the next rows
                    for (int i3 = 1; i3 < steps; i3++) {
                        quests[i2][i3 + 12] = table.rows[i + i3][4];
                        quests[i2][i3 + 15] = table.rows[i + i3][5];
                        quests[i2][i3 + 18] = table.rows[i + i3][6];
                        quests[i2][i3 + 21] = table.rows[i + i3][7];
                        quests[i2][i3 + 24] = table.rows[i + i3][8];
                    }
                    // Example: a three-step quest at row 10 uses rows 11 and 12; i moves to 12,
                    // and the loop increment starts the next quest at row 13.
                    i += steps - 1;
                }
                i2++;
            }
        }
        questCount = i2;
    }

    /**
     * Returns the value in the lowest occupied slot, or -1 when every slot is free.
     */
    private static int firstSlot(int[] slots) {
        for (int i = 0; i < slots.length; i++) {
            if (slots[i] != -1) {
                return slots[i];
            }
        }
        return -1;
    }

    /**
     * Releases what the outgoing mode loaded (sprite levels 16, 17 or 18, plus the help icons for
     * mode 5) before storing the new mode, then starts the new one; the old mode must be read
     * before it is overwritten. Mode 4 is entered by showQuest, mode 5 by onStartOk and
     * openActiveQuest, and mode 6 by update.
     */
    private static void setViewMode(int i, boolean z) {
        int i2 = GameState.questViewMode;
        switch (i2) {
            case 4:
                SceneRenderer.releaseLevelSprites(16);
                break;
            case 5:
                SceneRenderer.releaseLevelSprites(17);
                // Icons are released only when GameState.iconsCached is set; otherwise the
                // helpIcons entries keep their ids.
                if (GameState.iconsCached) {
                    for (int i3 = 0; i3 < helpIcons.length; i3++) {
                        if (helpIcons[i3] != -1) {
                            SceneRenderer.releaseSprite(helpIcons[i3]);
                            helpIcons[i3] = -1;
                        }
                    }
                }
                break;
            case 6:
                SceneRenderer.releaseLevelSprites(18);
                break;
            default:
                break;
        }
        GameState.questViewMode = i;
        switch (i) {
            case 0:
                if (!z) {
                    GameState.triggerEvent(25, true);
                }
                break;
            case 4:
                GameState.triggerEvent(17, true);
                break;
            case 5:
                // Entering mode 5 from mode 0 raises event 17. Coming from another quest view, as
                // onStartOk does after mode 4, it checks sprite level 17 and loads the step icons
                // at once.
                if (i2 == 0) {
                    GameState.triggerEvent(17, true);
                    pendingStart = false;
                } else {
                    SceneRenderer.checkState(17, 2);
                    loadHelpIcons();
                    pendingStart = true;
                }
                break;
            case 6:
                // Input is unlocked every time the clear view opens.
                GameState.inputLocked = false;
                if (i2 == 0) {
                    GameState.triggerEvent(17, true);
                } else {
                    SceneRenderer.checkState(18, 2);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Step types 8 and 10 both gain one for each build of the building whose id is in the target
     * column; getBuildTarget reads the same target.
     */
    static void onBuild(CityBuilding instance) {
        int i = instance.buildingId;
        GLLib.debugLog(new StringBuffer("Quest.Build ").append(i).toString());
        for (int i2 = 0; i2 < questCount; i2++) {
            if (quests[i2][1] == 4) {
                int i4 = quests[i2][9];
                for (int i3 = 0; i3 < i4; i3++) {
                    switch (quests[i2][i3 + 12]) {
                        case 8:
                        case 10:
                            if (quests[i2][i3 + 21] == i) {
                                incrementProgress(i2, i3, instance, "Build");
                            }
                            break;
                        default:
                            break;
                    }
                }
            }
        }
    }

    /**
     * Stores i in the lowest free (-1) slot and returns true, or returns false when all slots are
     * taken. It does not look for an existing copy of i, so adding the same index twice fills two
     * slots.
     */
    private static boolean addSlot(int[] slots, int i) {
        boolean z = false;
        for (int i2 = 0; i2 < slots.length; i2++) {
            if (slots[i2] == -1 && slots[i2] != i) {
                slots[i2] = i;
                z = true;
                break;
            }
        }
        return z;
    }

    /**
     * onStartOk runs this right after resetting progress, so step goals already met at that moment
     * finish at once instead of waiting for a new event. Each type reads current game state: the
     * crop flag, the expansion level against the goal, item counts, or the population against the
     * target column.
     */
    private static void checkAlreadyClear(int i) {
        GLLib.debugLog(new StringBuffer("CheckAlreadyClear ").append(i).toString());
        int i3 = quests[i][9];
        for (int i2 = 0; i2 < i3; i2++) {
            switch (quests[i][i2 + 12]) {
                case 12:
                    if (GameState.cropCleaned) {
                        preClearCheck(i, i2, "Clean Crop - already");
                    }
                    break;
                case 15:
                    // Example: with goal 3, expansion level 4 finishes the step, while at level 2
                    // it waits for onExpand.
                    if (quests[i][i2 + 15] <= GameState.expansionLevel) {
                        preClearCheck(i, i2, "Expand - already");
                    }
                    break;
                case 16: {
                    int item = quests[i][i2 + 21];
                    short count = GameState.decodeShort(ItemSlots.itemCounts[item][0]);
                    for (int i6 = 1; i6 < 4; i6++) {
                        if (count > GameState.decodeShort(ItemSlots.itemCounts[item][i6])) {
                            count = GameState.decodeShort(ItemSlots.itemCounts[item][i6]);
                        }
                    }
                    quests[i][i2 + 5] = count;
                    if (quests[i][i2 + 5] >= quests[i][i2 + 15]) {
                        preClearCheck(i, i2, "CollectItem_Collection - already");
                    }
                    break;
                }
                case 17: {
                    int item = quests[i][i2 + 21];
                    int row = ItemSlots.getRow(item);
                    int column = ItemSlots.getColumn(item);
                    // Unlike case 16, this case writes no progress; onStartOk has already seeded
                    // it from the same count.
                    if (quests[i][i2 + 15] <= GameState.decodeShort(ItemSlots.itemCounts[row][column])) {
                        preClearCheck(i, i2, "CollectItem - already");
                    }
                    break;
                }
                case 26:
                    // Population steps compare against the target column, not the goal column, as
                    // onReachPopulation also does.
                    if (quests[i][i2 + 21] <= GameState.decodeValue(GameState.population)) {
                        preClearCheck(i, i2, "Population - already");
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Returns the i-th listed quest index, or -1 when i is at or past recentCount.
     */
    static int getRecentQuest(int i) {
        if (i >= recentCount) {
            return -1;
        }
        return recentQuests[i];
    }

    /**
     * Appends i unless the list already holds 10 entries or already contains i, and returns
     * whether it was added; update relies on the false result to keep the quest queued.
     */
    private static boolean addRecentQuest(int i) {
        boolean z = false;
        if (recentCount >= 10) {
            return false;
        }
        for (int i2 = 0; i2 < recentCount; i2++) {
            if (recentQuests[i2] == i) {
                return z;
            }
        }
        recentQuests[recentCount] = i;
        recentCount++;
        if (SceneRenderer.isReady()) {
            SceneRenderer.addRowSpacing();
        }
        return true;
    }

    /**
     * Takes the same route as a completed quest but records tracking event 2024 and skips the step
     * and state checks.
     */
    static void preClearQuestDebug(int i) {
        GLLib.debugLog(new StringBuffer("PreClearQuestDebug").append(i).toString());
        GameState.trackedQuestId = i;
        GameState.trackEvent(2024, 0);
        preClearQuest(i);
    }

    /**
     * Queues quest i for the clear view and removes it from the recent list. If all 10 preClear
     * slots are taken, its state and stamp stay unchanged, yet the quest still leaves the list.
     */
    private static void preClearQuest(int i) {
        if (addSlot(preClear, i)) {
            quests[i][1] = 5;
            quests[i][8] = (int) (GameState.currentTime & 0xffffffL);
        }
        int i2 = -1;
        // The loop keeps the last matching position; addRecentQuest never stores duplicates, so
        // there is at most one match.
        for (int i3 = 0; i3 < recentCount; i3++) {
            if (recentQuests[i3] == i) {
                i2 = i3;
            }
        }
        boolean z = false;
        if (i2 >= 0) {
            // Later entries shift left by one: removing 9 from [4, 9, 2] gives [4, 2] and a
            // recentCount of 2.
            for (int i4 = i2 + 1; i4 < recentCount; i4++) {
                recentQuests[i4 - 1] = recentQuests[i4];
            }
            recentCount--;
            if (SceneRenderer.isReady()) {
                SceneRenderer.addRowSpacing();
            }
            z = true;
        }
        if (z) {
            // The bottom bound drops by one along with the list length, clamped at 0.
            SceneRenderer.bottomBound--;
            if (SceneRenderer.bottomBound < 0) {
                SceneRenderer.bottomBound = 0;
            }
        }
    }

    /**
     * currentQuest is set before setViewMode so the new view reads the right row.
     */
    static void showQuest(int i) {
        GLLib.debugLog("Show Quest!!!!!");
        currentQuest = i;
        setViewMode(4, false);
        SceneRenderer.newQuestShown = true;
    }

    /**
     * Only a quest in state 4 opens view 5; for any other state currentQuest still changes but the
     * view stays as it is.
     */
    public static void openActiveQuest(int i) {
        currentQuest = i;
        if (quests[currentQuest][1] == 4) {
            setViewMode(5, false);
        }
    }

    /**
     * Picks an icon from the first step only (type column 12, target column 21). Targets 200 to
     * 202 with types 3, 4, 5, 7, 8, 10, 11 or 12 share icon 16. Otherwise types 4, 5, 7 and 8 pick
     * by target/100: type 4 with target 305 gives category 3 and icon 14. Category 5 and
     * categories above 6 give 0, and an unknown type gives -1.
     */
    public static int getQuestIconIndex(int i) {
        int target = quests[i][21];
        int category = target / 100;
        int type = quests[i][12];
        if ((type == 12 || type == 3 || type == 4 || type == 5 || type == 7 || type == 8 || type == 10 || type == 11)
                && (target == 200 || target == 201 || target == 202)) {
            return 16;
        }
        switch (type) {
            case 3:
                return 5;
            case 4:
                switch (category) {
                    case 0:
                        return 6;
                    case 1:
                        return 10;
                    case 2:
                        return 35;
                    case 3:
                        return 14;
                    case 4:
                        return 31;
                    case 6:
                        return 33;
                    default:
                        return 0;
                }
            case 5:
                switch (category) {
                    case 0:
                        return 8;
                    case 1:
                        return 9;
                    case 2:
                        return 8;
                    case 3:
                        return 14;
                    case 4:
                        return 8;
                    case 6:
                        return 8;
                    default:
                        return 0;
                }
            case 7:
                switch (category) {
                    case 0:
                        return 7;
                    case 1:
                        return 11;
                    case 2:
                        return 7;
                    case 3:
                        return 14;
                    case 4:
                        return 7;
                    case 6:
                        return 7;
                    default:
                        return 0;
                }
            case 8:
                switch (category) {
                    case 0:
                        return 3;
                    case 1:
                        return 12;
                    case 2:
                        return 13;
                    case 3:
                        return 14;
                    case 4:
                        return 30;
                    case 6:
                        return 17;
                    default:
                        return 0;
                }
            case 10:
                return 0;
            case 11:
                return 1;
            case 12:
                return 2;
            case 15:
                return 15;
            case 16:
                return 28;
            case 17:
                return 27;
            case 18:
                return 18;
            case 19:
                return 29;
            case 26:
                return 4;
            case 27:
                return 19;
            case 28:
                return 24;
            case 29:
                return 22;
            case 30:
                return 20;
            case 31:
                return 25;
            case 32:
                return 23;
            case 33:
                return 26;
            case 34:
                return 34;
            default:
                return -1;
        }
    }

    /**
     * Unlocks state-0 quests with unlock type 1 whose value equals level i exactly, so each level
     * needs its own call, as load makes when it replays levels.
     */
    public static void onSetLevel(int i) {
        for (int i2 = 0; i2 < questCount; i2++) {
            if (quests[i2][1] == 0) {
                switch (quests[i2][10]) {
                    case 1:
                        if (quests[i2][11] == i) {
                            preActivateQuest(i2, "SetLevel");
                        }
                        break;
                    default:
                        break;
                }
            }
        }
    }

    /**
     * Sums over all started quests; a type-18 step gains one only the first time friend bit i is
     * seen in column 29. onStartOk clears these bits for quests with a type-18 step.
     */
    public static void onVisitFriend(int i) {
        GLLib.debugLog("VisitFriend");
        for (int i2 = 0; i2 < questCount; i2++) {
            if (quests[i2][1] == 4) {
                int i4 = quests[i2][9];
                for (int i3 = 0; i3 < i4; i3++) {
                    switch (quests[i2][i3 + 12]) {
                        case 18:
                            // Each friend counts once per quest
                            if ((quests[i2][29] >> i & 1) == 0) {
                                quests[i2][29] = quests[i2][29] | 1 << i;
                                incrementProgress(i2, i3, null, "VisitFriend");
                            }
                            break;
                        default:
                            break;
                    }
                }
            }
        }
    }

    /**
     * Type-34 steps gain one for each call with i below 75; calls with 75 or more are ignored.
     */
    static void onZoom(int i) {
        for (int i2 = 0; i2 < questCount; i2++) {
            if (quests[i2][1] == 4) {
                int i4 = quests[i2][9];
                for (int i3 = 0; i3 < i4; i3++) {
                    switch (quests[i2][i3 + 12]) {
                        case 34:
                            if (i < 75) {
                                incrementProgress(i2, i3, null, "Zoom");
                            }
                            break;
                        default:
                            break;
                    }
                }
            }
        }
    }

    /**
     * Writes questCount, then 11 bytes for each of the 516 rows (state, three step states and
     * three progress values as one byte each, plus the friend bits as an int), then the finished
     * flag: 4 + 516 times 11 + 1 gives 5681 bytes. The byte cast keeps only the low 8 bits of each
     * value, rows past questCount are written from the zeroed array, and table columns are left
     * for load to rebuild.
     */
    public static void save(int i) {
        GLLib.debugLog(new StringBuffer("Quest.Save ").append(i).toString());
        byte[] data = new byte[5681];
        int offset = GLLib.writeInt(data, 0, questCount);
        for (int i2 = 0; i2 < 516; i2++) {
            offset = GLLib.writeByte(data, offset, (byte) quests[i2][1]);
            offset = GLLib.writeByte(data, offset, (byte) quests[i2][2]);
            offset = GLLib.writeByte(data, offset, (byte) quests[i2][3]);
            offset = GLLib.writeByte(data, offset, (byte) quests[i2][4]);
            offset = GLLib.writeByte(data, offset, (byte) quests[i2][5]);
            offset = GLLib.writeByte(data, offset, (byte) quests[i2][6]);
            offset = GLLib.writeByte(data, offset, (byte) quests[i2][7]);
            offset = GLLib.writeInt(data, offset, quests[i2][29]);
        }
        GLLib.writeByte(data, offset, (byte) (!finished ? 0 : 1));
        GameState.saveRecord(new StringBuffer("questsave").append(i).toString(), data);
    }

    /**
     * Rebuilds the table first, then overlays saved state by position on the first min(questCount,
     * savedCount) rows, so saved rows must follow table order. Without a record it returns false,
     * leaving the fresh table with every quest in state 0.
     */
    public static boolean load(int i) {
        GLLib.debugLog(new StringBuffer("Quest.Load ").append(i).toString());
        resetState();
        loadQuestTable();
        byte[] data = GameState.loadRecord(new StringBuffer("questsave").append(i).toString());
        boolean loaded;
        if (data == null) {
            loaded = false;
        } else {
            int savedCount = GLLib.readInt(data, 0);
            int offset = 4;
            int count = questCount;
            if (questCount > savedCount) {
                count = savedCount;
            }
            for (int i2 = 0; i2 < count; i2++) {
                quests[i2][1] = GLLib.readByte(data, offset++);
                quests[i2][2] = GLLib.readByte(data, offset++);
                quests[i2][3] = GLLib.readByte(data, offset++);
                quests[i2][4] = GLLib.readByte(data, offset++);
                quests[i2][5] = GLLib.readByte(data, offset++);
                quests[i2][6] = GLLib.readByte(data, offset++);
                quests[i2][7] = GLLib.readByte(data, offset++);
                quests[i2][29] = GLLib.readInt(data, offset);
                offset += 4;
                // Queues are not saved, so they are rebuilt from states: states 2 and 4 go back on
                // the recent list, and states 1 and 5 rejoin their queues with a new stamp, so
                // update's delays count again from load.
                if (quests[i2][1] != 2 && quests[i2][1] != 4) {
                    if (quests[i2][1] == 1) {
                        addSlot(preActivate, i2);
                        quests[i2][8] = (int) (GLLib.currentTimeMillis() & 0xffffffL);
                    } else if (quests[i2][1] == 5) {
                        addSlot(preClear, i2);
                        quests[i2][8] = (int) (GLLib.currentTimeMillis() & 0xffffffL);
                    }
                } else {
                    addRecentQuest(i2);
                }
            }
            // The flag is the last byte, written after all 516 rows
            finished = GLLib.readByte(data, data.length - 1) == 1;
            // When the table size differs from the saved count, onSetLevel is replayed for each
            // level from 50 up to the player's level. preActivateQuest only takes state-0 quests,
            // so quests already unlocked are not queued twice.
            if (questCount != savedCount) {
                int level = GameState.decodeValue(GameState.playerLevel);
                for (int i2 = 50; i2 <= level; i2++) {
                    onSetLevel(i2);
                }
            }
            loaded = true;
        }
        return loaded;
    }

    /**
     * Frees the first slot holding i and returns whether one was found.
     */
    private static boolean removeSlot(int[] slots, int i) {
        boolean z = false;
        for (int i2 = 0; i2 < slots.length; i2++) {
            if (slots[i2] == i) {
                slots[i2] = -1;
                z = true;
                break;
            }
        }
        return z;
    }

    /**
     * In the player's own city, types 4 and 11 count harvests of the target building; while
     * visiting, type 30 counts harvests of any building whose category is 5.
     */
    public static void onHarvest(CityBuilding instance) {
        int category = instance.category;
        int i = instance.buildingId;
        GLLib.debugLog(new StringBuffer("Quest.Harvest ").append(i).toString());
        for (int i2 = 0; i2 < questCount; i2++) {
            if (quests[i2][1] == 4) {
                int i4 = quests[i2][9];
                for (int i3 = 0; i3 < i4; i3++) {
                    switch (quests[i2][i3 + 12]) {
                        case 4:
                        case 11:
                            if (!GameState.visitingFriend && quests[i2][i3 + 21] == i) {
                                incrementProgress(i2, i3, instance, "Harvest");
                            }
                            break;
                        case 30:
                            if (GameState.visitingFriend && category == 5) {
                                incrementProgress(i2, i3, instance, "Harvest Help harvest");
                            }
                            break;
                        default:
                            break;
                    }
                }
            }
        }
    }

    /**
     * Type-3 steps count moves of the building whose id is in the target column.
     */
    static void onMove(CityBuilding instance) {
        int i = instance.buildingId;
        GLLib.debugLog(new StringBuffer("Quest.Move ").append(i).toString());
        for (int i2 = 0; i2 < questCount; i2++) {
            if (quests[i2][1] == 4) {
                int i4 = quests[i2][9];
                for (int i3 = 0; i3 < i4; i3++) {
                    switch (quests[i2][i3 + 12]) {
                        case 3:
                            if (quests[i2][i3 + 21] == i) {
                                incrementProgress(i2, i3, instance, "Move");
                            }
                            break;
                        default:
                            break;
                    }
                }
            }
        }
    }

    /**
     * Type 12 counts cleaning in the player's own city and type 29 counts it while visiting;
     * neither checks the target column.
     */
    public static void onCleanCrop(CityBuilding instance) {
        int i = instance.buildingId;
        GLLib.debugLog(new StringBuffer("Quest.CleanCrop").append(i).toString());
        for (int i2 = 0; i2 < questCount; i2++) {
            if (quests[i2][1] == 4) {
                int i4 = quests[i2][9];
                for (int i3 = 0; i3 < i4; i3++) {
                    switch (quests[i2][i3 + 12]) {
                        case 12:
                            if (!GameState.visitingFriend) {
                                incrementProgress(i2, i3, instance, "Clean Crop");
                            }
                            break;
                        case 29:
                            if (GameState.visitingFriend) {
                                incrementProgress(i2, i3, instance, "Clean Crop _ helpCleanCrop");
                            }
                            break;
                        default:
                            break;
                    }
                }
            }
        }
    }

    /**
     * Allocates a zeroed 516 by 33 row array and fresh slot arrays (100 pre-activate, 10 recent,
     * 10 pre-clear), each filled with -1; questCount is left for loadQuestTable to set.
     */
    private static void resetState() {
        int[] dimensions = {516, 33};
        quests = (int[][]) Array.newInstance(int.class, dimensions);
        recentCount = 0;
        currentQuest = 0;
        finished = false;
        clearSlots(preActivate = new int[100], -1);
        clearSlots(recentQuests = new int[10], -1);
        clearSlots(preClear = new int[10], -1);
    }

    /**
     * Skipped while visiting; type-5 steps count investments in the target building.
     */
    static void onInvest(CityBuilding instance) {
        if (!GameState.visitingFriend) {
            int i = instance.buildingId;
            GLLib.debugLog(new StringBuffer("Quest.Invest ").append(i).toString());
            for (int i2 = 0; i2 < questCount; i2++) {
                if (quests[i2][1] == 4) {
                    int i4 = quests[i2][9];
                    for (int i3 = 0; i3 < i4; i3++) {
                        switch (quests[i2][i3 + 12]) {
                            case 5:
                                if (quests[i2][i3 + 21] == i) {
                                    incrementProgress(i2, i3, instance, "Invest");
                                }
                                break;
                            default:
                                break;
                        }
                    }
                }
            }
        }
    }

    /**
     * While GameState.cropCleaned is set, every type-12 step of a started quest is marked done
     * through preClearCheck, bypassing the progress count.
     */
    static void checkCleanCrop() {
        for (int i = 0; i < questCount; i++) {
            if (quests[i][1] == 4) {
                int i3 = quests[i][9];
                for (int i2 = 0; i2 < i3; i2++) {
                    if (quests[i][i2 + 12] == 12 && GameState.cropCleaned) {
                        preClearCheck(i, i2, "Clean Crop - already");
                    }
                }
            }
        }
    }

    /**
     * Starts currentQuest in this order: state 4 and zero progress, then per-type seeding, then
     * checkAlreadyClear, then view 5. State 4 must come before the check, because preClearCheck
     * only queues quests in state 4.
     */
    static void onStartOk() {
        GLLib.debugLog("OnStartOk");
        int i = currentQuest;
        GLLib.debugLog(new StringBuffer("ActivateQuest ").append(i).toString());
        quests[i][1] = 4;
        quests[i][5] = 0;
        quests[i][6] = 0;
        quests[i][7] = 0;
        int i2 = quests[i][9];
        for (int i3 = 0; i3 < i2; i3++) {
            switch (quests[i][i3 + 12]) {
                case 15:
                    // Expansion progress starts at the current level, so the goal is an absolute
                    // level: at level 2 with goal 4, two onExpand calls finish the step.
                    quests[i][i3 + 5] = GameState.expansionLevel;
                    break;
                case 17: {
                    int item = quests[i][i3 + 21];
                    int row = ItemSlots.getRow(item);
                    int column = ItemSlots.getColumn(item);
                    // Type-17 progress starts from the current item count, and each later matching
                    // collect adds one.
                    quests[i][i3 + 5] = GameState.decodeShort(ItemSlots.itemCounts[row][column]);
                    break;
                }
                case 18:
                    quests[i][29] = 0;
                    break;
                default:
                    break;
            }
        }
        checkAlreadyClear(currentQuest);
        setViewMode(5, false);
    }

    /**
     * Closes the view first (raising event 25), ends currentQuest with state 6, unlocks follow-up
     * quests, then pays rewards.
     */
    static void onEndOk() {
        GLLib.debugLog("OnEndOk");
        setViewMode(0, false);
        quests[currentQuest][1] = 6;
        for (int i = 0; i < questCount; i++) {
            // Unlock type 13 stores a 1-based quest index: a value of 8 unlocks the quest when the
            // quest at row 7 ends.
            if (quests[i][1] == 0 && quests[i][10] == 13 && quests[i][11] - 1 == currentQuest) {
                preActivateQuest(i, "ClearQuest");
            }
        }
        int i2 = currentQuest;
        // Each reward is decoded and paid only when positive; zero or negative values are skipped.
        if (GameState.decodeValue(quests[i2][27]) > 0) {
            GameState.addCash(GameState.decodeValue(quests[i2][27]), null);
        }
        if (GameState.decodeValue(quests[i2][28]) > 0) {
            GameState.addExperience(GameState.decodeValue(quests[i2][28]), null);
        }
    }

    /**
     * Chooses and loads a sprite for each step of currentQuest. Type 17 takes icon and offset from
     * ItemSlots.getSlotCoords, type 16 uses ItemSlots.toSlotId, and other types use fixed ids or a
     * cached building icon. A step that yields -1 leaves its helpIcons entry untouched and loads
     * nothing.
     */
    public static void loadHelpIcons() {
        int i2 = quests[currentQuest][9];
        for (int i = 0; i < i2; i++) {
            int type = quests[currentQuest][i + 12];
            int icon;
            int offset;
            if (type == 17) {
                int[] slotCoords = ItemSlots.getSlotCoords(quests[currentQuest][i + 21]);
                icon = slotCoords[0];
                offset = slotCoords[1];
            } else {
                if (type == 16) {
                    icon = ItemSlots.toSlotId(quests[currentQuest][i + 21]);
                } else {
                    int quest = currentQuest;
                    switch (quests[quest][i + 12]) {
                        case 3:
                        case 4:
                        case 5:
                        case 7:
                        case 8:
                        case 10:
                        case 11: {
                            // The target encodes row and column as target/100 and target%100, so
                            // 305 gives iconCache[3][5]; an entry of -1 is filled from
                            // findItemIndex plus 53 and reused on later calls.
                            int target = quests[quest][i + 21];
                            int row = target / 100;
                            int column = target % 100;
                            icon = GameState.iconCache[row][column];
                            if (icon == -1) {
                                icon = SceneRenderer.findItemIndex(target) + 53;
                                GameState.iconCache[row][column] = icon;
                            }
                            break;
                        }
                        case 12:
                            icon = 53;
                            break;
                        case 15:
                            icon = 177;
                            break;
                        case 16:
                        case 17:
                            icon = -1;
                            break;
                        case 18:
                        case 27:
                        case 28:
                        case 29:
                        case 30:
                        case 31:
                        case 32:
                        case 33:
                            icon = 188;
                            break;
                        case 19:
                            icon = 189;
                            break;
                        case 26:
                            icon = 64;
                            break;
                        case 34:
                            icon = 190;
                            break;
                        default:
                            icon = -1;
                            break;
                    }
                }
                offset = 0;
            }
            if (icon != -1) {
                helpIcons[i] = icon;
                helpIconOffsets[i] = offset;
                SceneRenderer.loadSprite(icon, 1);
            }
        }
    }

    /**
     * Serves both uses of population. Unlock type 2 queues a state-0 quest once the population
     * reaches the value in column 11. Type-26 steps of started quests finish when the population
     * reaches their target, going straight to preClearCheck without counting progress.
     */
    public static void onReachPopulation() {
        GLLib.debugLog("Reach Pop.");
        for (int i = 0; i < questCount; i++) {
            if (quests[i][1] == 0) {
                if (quests[i][10] == 2 && quests[i][11] <= GameState.decodeValue(GameState.population)) {
                    preActivateQuest(i, "ReachPopulation");
                }
            } else if (quests[i][1] == 4) {
                int i3 = quests[i][9];
                for (int i2 = 0; i2 < i3; i2++) {
                    switch (quests[i][i2 + 12]) {
                        case 26:
                            if (quests[i][i2 + 21] <= GameState.decodeValue(GameState.population)) {
                                preClearCheck(i, i2, "Population");
                            }
                            break;
                        default:
                            break;
                    }
                }
            }
        }
    }

    /**
     * Every type-15 step of a started quest gains one per expansion, regardless of its target.
     */
    static void onExpand() {
        GLLib.debugLog("Quest.Expand");
        for (int i = 0; i < questCount; i++) {
            if (quests[i][1] == 4) {
                int i3 = quests[i][9];
                for (int i2 = 0; i2 < i3; i2++) {
                    switch (quests[i][i2 + 12]) {
                        case 15:
                            incrementProgress(i, i2, null, "Expand");
                            break;
                        default:
                            break;
                    }
                }
            }
        }
    }

    /**
     * Counts only while visiting: type 27 counts any help, type 28 only buildings of category 1
     * and type 32 only buildings of category 0.
     */
    static void onHelpFriend(CityBuilding instance) {
        if (GameState.visitingFriend) {
            int i = instance.buildingId;
            int category = instance.category;
            GLLib.debugLog(new StringBuffer("Quest.HelpFriend").append(i).toString());
            for (int i2 = 0; i2 < questCount; i2++) {
                if (quests[i2][1] == 4) {
                    int i4 = quests[i2][9];
                    for (int i3 = 0; i3 < i4; i3++) {
                        switch (quests[i2][i3 + 12]) {
                            case 27:
                                incrementProgress(i2, i3, instance, "Help action");
                                break;
                            case 28:
                                if (category == 1) {
                                    incrementProgress(i2, i3, instance, "Help business");
                                }
                                break;
                            case 32:
                                if (category == 0) {
                                    incrementProgress(i2, i3, instance, "Help house");
                                }
                                break;
                            default:
                                break;
                        }
                    }
                }
            }
        }
    }

    /**
     * Type-33 steps gain one per call, with no target check.
     */
    static void onDump(CityBuilding instance) {
        int i = instance.buildingId;
        GLLib.debugLog(new StringBuffer("Dump ").append(i).toString());
        for (int i2 = 0; i2 < questCount; i2++) {
            if (quests[i2][1] == 4) {
                int i4 = quests[i2][9];
                for (int i3 = 0; i3 < i4; i3++) {
                    switch (quests[i2][i3 + 12]) {
                        case 33:
                            incrementProgress(i2, i3, instance, "Upgrade");
                            break;
                        default:
                            break;
                    }
                }
            }
        }
    }

    /**
     * Type-31 steps gain one per call, with no target check.
     */
    public static void onCleanDump(CityBuilding instance) {
        int i = instance.buildingId;
        GLLib.debugLog(new StringBuffer("CleanDump ").append(i).toString());
        for (int i2 = 0; i2 < questCount; i2++) {
            if (quests[i2][1] == 4) {
                int i4 = quests[i2][9];
                for (int i3 = 0; i3 < i4; i3++) {
                    switch (quests[i2][i3 + 12]) {
                        case 31:
                            incrementProgress(i2, i3, instance, "CleanDump");
                            break;
                        default:
                            break;
                    }
                }
            }
        }
    }
}
