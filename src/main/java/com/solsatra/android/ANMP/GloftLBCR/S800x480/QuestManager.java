/*
 * Tracks quest progress: quest definitions are read from a resource table into the shared quests
 * array, and each quest moves through the numeric states 0, 1, 2, 4, 5 and 6 kept in its slot [1].
 * Event hooks such as onBuild, onHarvest or onVisitFriend scan quests in state 4 and raise
 * matching sub-quest counters through advanceSubQuest. A finished sub-quest goes to checkPreClear
 * and, once all sub-quests are done, the quest goes to finishPreClear. With no quest dialog open,
 * updateQuests moves quests between three slot lists after delays measured on a 24-bit clock.
 * setState switches the quest dialog, and onStartOk and onEndOk apply the start and end
 * confirmations. initQuests or loadQuests must run first, because both allocate the arrays that
 * every other method indexes.
 */
package com.solsatra.android.ANMP.GloftLBCR.S800x480;

import java.lang.reflect.Array;

public final class QuestManager implements DeviceFlags {
    /**
     * Set by setState when dialog state 5 is entered: true when it comes from another dialog
     * (reward icons prepared), false when it comes straight from state 0.
     */
    private static boolean checkPending;
    // per quest: [0] id, [1] state, [2..4] sub-quest state, [5..7] sub-quest progress, [8] timestamp,
    // [9] sub-quest count, [10..11] activation rule, [12..14] sub-quest type, [15..17] target amount,
    // [21..23] target id, [24..26] target level, [27..28] rewards, [29] visited friends bitmask
    static int[][] quests;
    /**
     * Number of filled rows in quests, set by loadQuestTable; hooks loop only up to it, while
     * saveQuests still writes all 516 rows.
     */
    static int questCount;
    /**
     * Quest index that getQuestText, prepareRewards, onStartOk and onEndOk work on; it is set by
     * showQuest, selectQuest and updateQuests.
     */
    static int currentQuest;
    /**
     * One hundred slots of quest indices waiting in state 1; -1 marks a free slot, and
     * updateQuests serves only the first filled slot per call.
     */
    private static int[] preActivatedQuests;
    /**
     * Compact list whose first preClearedCount entries hold quests in state 2 or 4; addPreCleared
     * caps it at ten and finishPreClear shifts entries to close gaps.
     */
    private static int[] preClearedQuests;
    /**
     * Ten slots of quests in state 5 waiting for their clear dialog; -1 marks a free slot.
     */
    private static int[] clearingQuests;
    static int preClearedCount;
    /**
     * Becomes true once every quest reaches state 6; it is saved as the record's last byte so the
     * end sequence plays only once.
     */
    private static boolean questsFinished;
    /**
     * Sprite ids of the current quest's sub-quest icons filled by prepareRewards, with -1 meaning
     * none; setState releases these in low-memory mode.
     */
    static int[] rewardTypes = new int[3];
    /**
     * Per-sub-quest argument paired with rewardTypes; it is 0 except for item sub-quests, where it
     * comes from FloatingItem.itemCoords.
     */
    static int[] rewardArgs = new int[3];

    /**
     * Moves a quest from state 0 to 1 and queues it; a quest in any other state is left as it is,
     * so repeated triggers have no effect.
     */
    static void preActivateQuest(int quest_idx, String from) {
        GLLib.debugLog("PreActivateQuest " + from + ":" + quest_idx);
        if(quests[quest_idx][1] == 0) {
            quests[quest_idx][1] = 1;
            // Only the low 24 bits of the clock are kept, matching the masked differences that
            // updateQuests takes against this stamp.
            quests[quest_idx][8] = (int) (GameState.currentTime & 0xffffffL);
            addToList(preActivatedQuests, quest_idx);
            return;
        }
    }

    /**
     * Closes the quest dialog; passing isClose true skips the sound that setState plays when it
     * returns to state 0.
     */
    static void onCheckOk(boolean isClose) {
        GLLib.debugLog("OnCheckOk");
        if(checkPending) {
        }
        setState(0, isClose);
    }

    /**
     * Sub-quest i is skipped once its state slot holds 5 (cleared); otherwise its progress goes up
     * by one and is compared with its target amount. The building and tag arguments serve only as
     * the log label passed on to checkPreClear.
     */
    private static void advanceSubQuest(int q, int i, Building b, String type) {
        if(quests[q][i + 2] != 5) {
            quests[q][i + 5]++;
            if(quests[q][i + 5] >= quests[q][i + 15]) {
                checkPreClear(q, i, type);
            }
        }
    }

    /**
     * Matches type-19 sub-quests against the building's own id; the bid argument is only logged.
     */
    static void onMiniGamePlayed(Building b, int bid) {
        int q = 0;
        int bid_ = b.buildingId;
        GLLib.debugLog("Quest.PlayMiniGame " + bid + " bldgId" + bid_);
        for(; q < questCount; q++) {
            if(quests[q][1] == 4) {
                int qc = quests[q][9];
                for(int i = 0; i < qc; i++) {
                    switch(quests[q][i + 12]) {
                        case 19:
                            if(quests[q][i + 21] == bid_) {
                                advanceSubQuest(q, i, b, "PlayMiniGame");
                            }
                            break;
                    }
                }
            }
        }
    }

    /**
     * The reset must come before the table load, because loadQuestTable writes into the arrays
     * that resetQuests allocates.
     */
    static void initQuests() {
        GLLib.debugLog("Quest Init");
        resetQuests();
        loadQuestTable();
    }

    /**
     * Types 0 to 3, 6 and 8 fetch a string at a fixed offset plus currentQuest. Type 4 returns one
     * '#'-separated part of a sub-quest text, type 5 a progress string, and 7 or unknown types
     * return null.
     */
    public static String getQuestText(int type, int i) {
        String text;
        switch(type) {
            case 0:
                text = GameState.getString(0 + currentQuest);
                break;
            case 1:
                text = GameState.getString(1024 + currentQuest);
                break;
            case 2:
                text = GameState.getString(2048 + currentQuest);
                break;
            case 3:
                text = GameState.getString(4096 + currentQuest);
                break;
            case 4:
                int n;
                if(i < 0 || i >= quests[currentQuest][9]) {
                    return null;
                }
                text = GameState.getString(3072 + currentQuest);
                // For the text "A#B#C", i=0 gives "A", i=1 gives the text between the first and
                // last '#', "B", and i=2 gives "C".
                if(i == 0) {
                    n = text.indexOf('#');
                    if(n < 0) {
                        return text;
                    }
                    text = text.substring(0, n);
                } else if(i == 1) {
                    n = text.indexOf('#');
                    int n2 = text.lastIndexOf('#');
                    if(n < 0) {
                        return null;
                    }
                    // With a single '#', as in "A#B", first and last index coincide, so i=1 takes
                    // everything after it, "B", the same part that i=2 returns.
                    if(n2 >= 0 && n != n2) {
                        text = text.substring(n + 1, n2);
                    } else {
                        text = text.substring(n + 1);
                    }
                } else if(i == 2) {
                    n = text.lastIndexOf('#');
                    if(n < 0) {
                        return null;
                    }
                    text = text.substring(n + 1);
                } else {
                    return null;
                }
                break;
            case 5:
                // A cleared sub-quest (state 5) shows no counter, and neither does an index beyond
                // the quest's sub-quest count.
                if(i < 0 || i >= quests[currentQuest][9] || quests[currentQuest][i + 2] == 5) {
                    return null;
                }
                n = quests[currentQuest][i + 15];
                int n2 = quests[currentQuest][i + 5];
                // Language 17 puts the target first with '*' as separator; every other language
                // gives progress/target, for example 3 of 10 as "3/10".
                if(GameState.language == 17) {
                    text = new StringBuffer().append(n).append("*").append(n2).toString();
                } else {
                    text = new StringBuffer().append(n2).append("/").append(n).toString();
                }
                break;
            case 7:
                text = null;
                break;
            case 6:
                text = GameState.getString(5120 + currentQuest);
                break;
            case 8:
                text = GameState.getString(6144 + currentQuest);
                break;
            default:
                text = null;
                GLLib.debugLog("Not set, textIdx " + type + ", " + currentQuest);
                break;
        }
        return text;
    }

    /**
     * Only build sub-quests (types 8 and 10) expose their target id; every other type returns -2.
     */
    public static int getTargetId(int q, int i) {
        switch(quests[q][i + 12]) {
            case 8:
            case 10:
                return quests[q][i + 21];
            default:
                return -2;
        }
    }

    /**
     * Type-16 progress is recomputed from current counts rather than incremented, so it can also
     * go down; type 17 advances by one when the collected row and column match the target slot.
     */
    static void onCollectItem(int ri, int ci) {
        GLLib.debugLog("Quest.CollectItem " + ri + " " + ci);
        for(int q = 0; q < questCount; q++) {
            if(quests[q][1] == 4) {
                int qc = quests[q][9];
                for(int i = 0; i < qc; i++) {
                    switch(quests[q][i + 12]) {
                        case 16:
                            if(quests[q][i + 21] == ri) {
                                // The smallest of the four counts in row ri becomes the progress;
                                // counts 5, 2, 7, 4 give 2.
                                short min = GameState.decodeShort(FloatingItem.itemCounts[ri][0]);
                                for(int k = 1; k < 4; k++) {
                                    if(min > GameState.decodeShort(FloatingItem.itemCounts[ri][k])) {
                                        min = GameState.decodeShort(FloatingItem.itemCounts[ri][k]);
                                    }
                                }
                                quests[q][i + 5] = min;
                                if(quests[q][i + 5] >= quests[q][i + 15]) {
                                    checkPreClear(q, i, "CollectItem_Collection");
                                }
                            }
                            break;
                        case 17:
                            if(quests[q][i + 21] == FloatingItem.slotIndex(ri, ci)) {
                                advanceSubQuest(q, i, null, "CollectItem");
                            }
                            break;
                    }
                }
            }
        }
    }

    /**
     * Counts only in the player's own town, and only when both the building id and the level
     * reached match the sub-quest.
     */
    public static void onUpgrade(Building b, int lvl) {
        int bid = b.buildingId;
        GLLib.debugLog("Quest.Upgrade " + bid);
        if(!GameState.friendVisit) {
            for(int q = 0; q < questCount; q++) {
                if(quests[q][1] == 4) {
                    int qc = quests[q][9];
                    for(int i = 0; i < qc; i++) {
                        switch(quests[q][i + 12]) {
                            case 7:
                                if(quests[q][i + 21] == bid && quests[q][i + 24] == lvl) {
                                    advanceSubQuest(q, i, b, "Upgrade");
                                }
                                break;
                        }
                    }
                }
            }
        }
    }

    /**
     * Runs only while no quest dialog is shown. Each call can finish the whole quest line, open at
     * most one clear dialog and promote at most one pre-activated quest.
     */
    static void updateQuests() {
        if(GameState.questDialogState == 0) {
            // The all-ended check runs only while the pre-cleared list is empty; with questCount 0
            // the loop never clears bAllEnded, so the end sequence fires as well.
            if(!questsFinished && preClearedCount == 0) {
                boolean bAllEnded = true;
                for(int k = 0; k < questCount; k++) {
                    if(quests[k][1] != 6) {
                        bAllEnded = false;
                        break;
                    }
                }
                if(bAllEnded) {
                    questsFinished = true;
                    ElementPanel.paused = true;
                    GameState.playSound(24, true);
                    GameState.playSound(36, 1);
                    return;
                }
            }
            int i;
            // The head of clearingQuests must still be in state 5, no popup may be shown and the
            // current state must have run for more than five frames.
            if((i = getFirstIndex(clearingQuests)) != -1 && quests[i][1] == 5 && GameState.activePopup == null && GameState.stateFrameCount > 5) {
                // Differences are masked to 24 bits so clock wraparound still gives a positive
                // delay: a stamp of 0xFFFF00 and a clock of 0x000500 give 0x600, which is 1536,
                // above 1000.
                if(quests[i][8] > 0 && ((((int) (GameState.currentTime & 0xffffffL)) - quests[i][8]) & 0xffffff) > 1000) {
                    GLLib.debugLog("Clear Quest!!!!!");
                    GameState.promptVisible = false;
                    currentQuest = i;
                    setState(6, false);
                    GameState.playSound(36, 1);
                    removeFromList(clearingQuests, i);
                    GLLib.debugLog("ShowClearQuest. remove preCleared " + i);
                }
            }
            // A pre-activated quest waits more than 500 clock units; a stamp of -1 or 0 fails the
            // > 0 test and holds it in place.
            if((i = getFirstIndex(preActivatedQuests)) != -1 && quests[i][1] == 1 && quests[i][8] > 0 && ((((int) (GameState.currentTime & 0xffffffL)) - quests[i][8]) & 0xffffff) > 500) {
                // If the pre-cleared list is full or already holds the quest, the quest stays at
                // the head of the pre-activated slots and is retried on the next call.
                if(addPreCleared(i)) {
                    removeFromList(preActivatedQuests, i);
                    quests[i][8] = (int) (GameState.currentTime & 0xffffffL);
                    quests[i][1] = 2;
                    ElementPanel.clampScrollLimit();
                    GameState.playSound(38, 1, false);
                }
            }
        }
    }

    /**
     * Marks sub-quest i as cleared and plays the progress sound. When all sub-quests are cleared
     * and the quest is in state 4, the quest is recorded as cleared and passed to finishPreClear.
     */
    private static void checkPreClear(int q, int i, String from) {
        GLLib.debugLog("Preclear check " + from + ":" + q + ",sub " + i);
        boolean bAllClear = true;
        int qc = quests[q][9];
        GLLib.debugLog("Q cnt" + qc);
        GameState.playSound(37, 1);
        // The loop reuses i, so the sub-quest is marked before i is overwritten; with qc 0 the
        // loop never runs and the quest counts as all clear.
        if(qc != 1) {
            quests[q][i + 2] = 5;
            for(i = 0; i < qc; i++) {
                if(quests[q][i + 2] != 5) {
                    bAllClear = false;
                    break;
                }
            }
        } else {
            quests[q][2] = 5;
        }
        // A quest whose state is not 4 gets its sub-quest mark but no further step, so loaded or
        // ended quests never re-enter the clearing list from here.
        if(bAllClear) {
            if(quests[q][1] != 4) {
                GLLib.debugLog("Preclear check not active");
            } else {
                GLLib.debugLog("Precleard All!");
                GameState.clearedQuestId = q;
                GameState.trackEvent(2023, 0);
                finishPreClear(q);
            }
            return;
        }
        // A partial clear only stamps the panel's frame time, which the log ties to a progress
        // animation.
        ElementPanel.lastFrameTimeMs = GameState.currentTime;
        GLLib.debugLog("progress animation");
    }

    /**
     * Writes -1 into every slot whatever value is passed; -1 is the empty marker that addToList,
     * removeFromList and getFirstIndex test for.
     */
    private static void fillArray(int[] data, int value) {
        for(int i = 0; i < data.length; i++) {
            data[i] = -1;
        }
    }

    /**
     * A quest with qc sub-quests takes qc consecutive table rows. The first row supplies the quest
     * fields and sub-quest 0, and the following rows supply columns 4 to 8 for sub-quests 1
     * onward.
     */
    private static void loadQuestTable() {
        ArgTypeTable table = new ArgTypeTable().load("/10", 1);
        int questIdx = 0;
        // Rows stop being read once 516 quests are filled, which is the row count of the quests
        // array.
        for(int i = 0; i < table.rowCount && questIdx < 516; i++) {
            // Rows whose first column is 0 are skipped and take no quest slot.
            if(table.values[i][0] != 0) {
                int qc = table.values[i][1];
                quests[questIdx][0] = table.values[i][0];
                quests[questIdx][1] = 0;
                quests[questIdx][2] = 0;
                quests[questIdx][3] = 0;
                quests[questIdx][4] = 0;
                quests[questIdx][5] = 0;
                quests[questIdx][6] = 0;
                quests[questIdx][7] = 0;
                quests[questIdx][8] = -1;
                quests[questIdx][9] = qc;
                quests[questIdx][10] = table.values[i][2];
                quests[questIdx][11] = table.values[i][3];
                quests[questIdx][12] = table.values[i][4];
                quests[questIdx][15] = table.values[i][5];
                // Columns 6 and 12 to 14 fill slots [18..20] and [30..32]; no method here reads
                // those slots.
                quests[questIdx][18] = table.values[i][6];
                quests[questIdx][21] = table.values[i][7];
                quests[questIdx][24] = table.values[i][8];
                // Rewards are stored through encodeValue, and onEndOk decodes them with
                // decodeValue before granting coins and experience.
                quests[questIdx][27] = GameState.encodeValue(table.values[i][9]);
                quests[questIdx][28] = GameState.encodeValue(table.values[i][10]);
                quests[questIdx][29] = 0;
                quests[questIdx][30] = table.values[i][12];
                quests[questIdx][31] = table.values[i][13];
                quests[questIdx][32] = table.values[i][14];
                if(qc > 1) {
                    for(int k = 1; k < qc; k++) {
                        quests[questIdx][k + 12] = table.values[i + k][4];
                        quests[questIdx][k + 15] = table.values[i + k][5];
                        quests[questIdx][k + 18] = table.values[i + k][6];
                        quests[questIdx][k + 21] = table.values[i + k][7];
                        quests[questIdx][k + 24] = table.values[i + k][8];
                    }
                    // Skips the rows already consumed; with qc 3 at row i, rows i+1 and i+2 are
                    // read, i becomes i+2 and the loop increment moves to row i+3.
                    i += qc - 1;
                }
                questIdx++;
            }
        }
        questCount = questIdx;
    }

    /**
     * Returns the value of the first filled slot, not its position, or -1 when every slot is free.
     */
    private static int getFirstIndex(int[] list) {
        for(int i = 0; i < list.length; i++) {
            if(list[i] != -1) {
                return list[i];
            }
        }
        return -1;
    }

    /**
     * Releases the layer images of the dialog being closed before the new dialog state is set, and
     * loads those of the dialog opened.
     */
    static void setState(int state, boolean close) {
        int oldState = GameState.questDialogState;
        int k;
        switch(oldState) {
            case 4:
                ElementPanel.releaseLayerImages(16);
                break;
            case 5:
                ElementPanel.releaseLayerImages(17);
                // Reward icons are freed only in low-memory mode; each freed slot is reset to -1
                // so it is not released twice.
                if(GameState.isLowMemory()) {
                    for(k = 0; k < 3; k++) {
                        if(rewardTypes[k] != -1) {
                            ElementPanel.releaseImage(rewardTypes[k]);
                            rewardTypes[k] = -1;
                        }
                    }
                }
                break;
            case 6:
                ElementPanel.releaseLayerImages(18);
                break;
        }
        GameState.questDialogState = state;
        switch(state) {
            // Layers 16, 17 and 18 pair with dialog states 4, 5 and 6; each is loaded here and
            // freed when its state is left.
            case 0:
                if(!close) {
                    GameState.playSound(25, true);
                    break;
                }
                break;
            case 4:
                GameState.playSound(17, true);
                ElementPanel.checkSlot(16, 2);
                break;
            case 5:
                // Coming straight from the closed state plays the open sound. The reward icons are
                // prepared only when switching from another dialog.
                if(oldState == 0) {
                    GameState.playSound(17, true);
                    ElementPanel.checkSlot(17, 2);
                    checkPending = false;
                    break;
                }
                ElementPanel.checkSlot(17, 2);
                prepareRewards();
                checkPending = true;
                break;
            case 6:
                GameState.hintVisible = false;
                ElementPanel.checkSlot(18, 2);
                if(oldState == 0) {
                    GameState.playSound(17, true);
                    break;
                }
                break;
        }
    }

    /**
     * Types 8 and 10 both count placing a building whose id equals the sub-quest's target id.
     */
    static void onBuild(Building b) {
        int bid = b.buildingId;
        GLLib.debugLog("Quest.Build " + bid);
        for(int q = 0; q < questCount; q++) {
            if(quests[q][1] == 4) {
                int qc = quests[q][9];
                for(int i = 0; i < qc; i++) {
                    switch(quests[q][i + 12]) {
                        case 8:
                        case 10:
                            if(quests[q][i + 21] == bid) {
                                advanceSubQuest(q, i, b, "Build");
                            }
                            break;
                    }
                }
            }
        }
    }

    /**
     * Puts the value into the first free slot and returns false when every slot is taken; it does
     * not check whether the value is already listed.
     */
    private static boolean addToList(int[] list, int value) {
        boolean bAdded = false;
        for(int i = 0; i < list.length; i++) {
            if(list[i] == -1 && list[i] != value) {
                list[i] = value;
                bAdded = true;
                break;
            }
        }
        return bAdded;
    }

    /**
     * Called when a quest starts, so that sub-quests already satisfied by the current town are
     * cleared at once instead of waiting for an event.
     */
    private static void checkAlreadyDone(int q) {
        GLLib.debugLog("CheckAlreadyClear " + q);
        int qc = quests[q][9];
        for(int i = 0; i < qc; i++) {
            int k;
            int v;
            switch(quests[q][i + 12]) {
                case 26:
                    // For population sub-quests the threshold sits in the target-id slot [21], not
                    // the target amount; a threshold of 500 clears once decoded population is 500
                    // or more.
                    if(quests[q][i + 21] <= GameState.decodeValue(GameState.encodedPopulation)) {
                        checkPreClear(q, i, "Population - already");
                        break;
                    }
                    break;
                case 12:
                    if(GameState.cropsClean) {
                        checkPreClear(q, i, "Clean Crop - already");
                        break;
                    }
                    break;
                case 15:
                    // The expansion target is an absolute count, which matches onStartOk starting
                    // type-15 progress at the current expandCount.
                    if(quests[q][i + 15] <= GameState.expandCount) {
                        checkPreClear(q, i, "Expand - already");
                        break;
                    }
                    break;
                case 16:
                    v = quests[q][i + 21];
                    short min = GameState.decodeShort(FloatingItem.itemCounts[v][0]);
                    for(k = 1; k < 4; k++) {
                        if(min > GameState.decodeShort(FloatingItem.itemCounts[v][k])) {
                            min = GameState.decodeShort(FloatingItem.itemCounts[v][k]);
                        }
                    }
                    quests[q][i + 5] = min;
                    if(quests[q][i + 5] >= quests[q][i + 15]) {
                        checkPreClear(q, i, "CollectItem_Collection - already");
                        break;
                    }
                    break;
                case 17:
                    v = quests[q][i + 21];
                    // The target amount is compared with the item count in the slot the target id
                    // decodes to.
                    if(quests[q][i + 15] <= GameState.decodeShort(FloatingItem.itemCounts[FloatingItem.itemRow(v)][FloatingItem.itemColumn(v)])) {
                        checkPreClear(q, i, "CollectItem - already");
                        break;
                    }
                    break;
            }
        }
    }

    /**
     * Index 0 is the oldest pending quest; indices at or past preClearedCount return -1.
     */
    static int getPreCleared(int index) {
        return index < preClearedCount ? preClearedQuests[index] : -1;
    }

    /**
     * Appends the quest unless it is already listed or ten entries exist, and refreshes the footer
     * scroll when the panel is on the ticket stage.
     */
    private static boolean addPreCleared(int q) {
        boolean bAdded = false;
        if(preClearedCount < 10) {
            for(int i = 0; i < preClearedCount; i++) {
                if(preClearedQuests[i] == q) {
                    return bAdded;
                }
            }
            preClearedQuests[preClearedCount] = q;
            preClearedCount++;
            if(ElementPanel.isTicketStage()) {
                ElementPanel.updateFooterScroll();
            }
            bAdded = true;
        }
        return bAdded;
    }

    /**
     * Sends a quest to finishPreClear without checking its sub-quests or its state, logging event
     * 2024 instead of 2023.
     */
    static void debugPreClear(int q) {
        GLLib.debugLog("PreClearQuestDebug" + q);
        GameState.clearedQuestId = q;
        GameState.trackEvent(2024, 0);
        finishPreClear(q);
    }

    /**
     * Queues the quest for its clear dialog, removes it from the pre-cleared list and lowers
     * ElementPanel.gameOverFlag. Only when a free clearing slot is found does the quest move to
     * state 5 with a fresh stamp, from which updateQuests measures its 1000-unit wait.
     */
    private static void finishPreClear(int q) {
        if(addToList(clearingQuests, q)) {
            quests[q][1] = 5;
            quests[q][8] = (int) (GameState.currentTime & 0xffffffL);
        }
        int preClearedIdx = -1;
        // The loop keeps the last matching position, although addPreCleared lets a quest appear
        // only once.
        for(int i2 = 0; i2 < preClearedCount; i2++) {
            if(preClearedQuests[i2] == q) {
                preClearedIdx = i2;
            }
        }
        boolean bReProgress = false;
        if(preClearedIdx >= 0) {
            // Shifting closes the gap: removing 7 from [3, 7, 9] leaves [3, 9] with a count of 2.
            for(int n = preClearedIdx + 1; n < preClearedCount; n++) {
                preClearedQuests[n - 1] = preClearedQuests[n];
            }
            preClearedCount--;
            if(ElementPanel.isTicketStage()) {
                ElementPanel.updateFooterScroll();
            }
            bReProgress = true;
        }
        // The flag is lowered only when the quest was really in the list, and it never drops below
        // zero.
        if(bReProgress && --ElementPanel.gameOverFlag < 0) {
            ElementPanel.gameOverFlag = 0;
        }
    }

    /**
     * Opens dialog state 4 for quest q and sets the panel active.
     */
    static void showQuest(int q) {
        GLLib.debugLog("Show Quest!!!!!");
        currentQuest = q;
        setState(4, false);
        ElementPanel.active = true;
    }

    /**
     * Only an active quest (state 4) opens the progress dialog; for other states only currentQuest
     * changes.
     */
    public static void selectQuest(int q) {
        currentQuest = q;
        if(quests[currentQuest][1] == 4) {
            setState(5, false);
        }
    }

    /**
     * Chooses the list icon from sub-quest 0 only. For building types the hundreds of the target
     * id select the category, so id 412 with type 8 gives category 4 and icon 30. Category 3 falls
     * through to icon 14, other categories give 0, and unknown types give -1.
     */
    public static int getIconIndex(int q) {
        int i = 14;
        int id = quests[q][21];
        int bt = id / 100;
        int extype = quests[q][12];
        // Building-related sub-quests that target id 200, 201 or 202 always get icon 16, before
        // any per-type choice.
        if((extype == 12 || extype == 3 || extype == 4 || extype == 5 || extype == 7 || extype == 8 || extype == 10 || extype == 11) && (id == 200 || id == 201 || id == 202)) {
            return 16;
        }
        switch(extype) {
            case 3:
                return 5;
            case 4:
                switch(bt) {
                    case 0:
                        return 6;
                    case 1:
                        return 10;
                    case 2:
                        return 35;
                    case 3:
                        break;
                    case 4:
                        return 31;
                    case 6:
                        return 33;
                    default:
                        return 0;
                }
                return i;
            case 5:
                switch(bt) {
                    case 0:
                        return 8;
                    case 1:
                        return 9;
                    case 2:
                        return 8;
                    case 3:
                        break;
                    case 4:
                        return 8;
                    case 6:
                        return 8;
                    default:
                        return 0;
                }
                return i;
            case 7:
                switch(bt) {
                    case 0:
                        return 7;
                    case 1:
                        return 11;
                    case 2:
                        return 7;
                    case 3:
                        break;
                    case 4:
                        return 7;
                    case 6:
                        return 7;
                    default:
                        return 0;
                }
                return i;
            case 8:
                switch(bt) {
                    case 0:
                        return 3;
                    case 1:
                        return 12;
                    case 2:
                        return 13;
                    case 3:
                        break;
                    case 4:
                        return 30;
                    case 6:
                        return 17;
                    default:
                        return 0;
                }
                return i;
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
     * Activation rule 1 requires an exact level match, so skipping a level misses its quests
     * unless each level is replayed, as loadQuests does.
     */
    public static void onLevelSet(int level) {
        for(int i = 0; i < questCount; i++) {
            if(quests[i][1] == 0) {
                switch(quests[i][10]) {
                    case 1:
                        if(quests[i][11] == level) {
                            preActivateQuest(i, "SetLevel");
                        }
                        break;
                    default:
                        break;
                }
            }
        }
    }

    /**
     * Each friend counts once per quest, because bit friendID of slot [29] records the visit; Java
     * uses only the low five bits of the shift count, so ids 0 to 31 map to distinct bits.
     */
    public static void onVisitFriend(int friendID) {
        int q = 0;
        GLLib.debugLog("VisitFriend");
        for(; q < questCount; q++) {
            if(quests[q][1] == 4) {
                int qc = quests[q][9];
                for(int i = 0; i < qc; i++) {
                    switch(quests[q][i + 12]) {
                        case 18:
                            if(((quests[q][29] >> friendID) & 1) == 0) {
                                quests[q][29] = quests[q][29] | (1 << friendID);
                                advanceSubQuest(q, i, null, "VisitFriend");
                            }
                            break;
                    }
                }
            }
        }
    }

    /**
     * A zoom sub-quest advances on each call with a zoom level below 75.
     */
    static void onZoom(int zoomlevel) {
        for(int q = 0; q < questCount; q++) {
            if(quests[q][1] == 4) {
                int qc = quests[q][9];
                for(int i = 0; i < qc; i++) {
                    switch(quests[q][i + 12]) {
                        case 34:
                            if(zoomlevel < 75) {
                                advanceSubQuest(q, i, null, "Zoom");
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
     * Writes a fixed-size record named questsave plus the slot: the quest count, then 11 bytes for
     * each of the 516 rows, then the finished flag.
     */
    public static void saveQuests(int slot) {
        int i;
        GLLib.debugLog("Quest.Save " + slot);
        // 4 bytes of count + 516 × (7 state and progress bytes + 4-byte bitmask) + 1 flag byte =
        // 5681.
        byte[] DataQuest = new byte[5681];
        int pivot = GLLib.writeInt(DataQuest, 0, questCount);
        for(i = 0; i < 516; i++) {
            // The byte casts keep only the low eight bits of each state and progress value.
            pivot = GLLib.writeByte(DataQuest, pivot, (byte) quests[i][1]);
            pivot = GLLib.writeByte(DataQuest, pivot, (byte) quests[i][2]);
            pivot = GLLib.writeByte(DataQuest, pivot, (byte) quests[i][3]);
            pivot = GLLib.writeByte(DataQuest, pivot, (byte) quests[i][4]);
            pivot = GLLib.writeByte(DataQuest, pivot, (byte) quests[i][5]);
            pivot = GLLib.writeByte(DataQuest, pivot, (byte) quests[i][6]);
            pivot = GLLib.writeByte(DataQuest, pivot, (byte) quests[i][7]);
            pivot = GLLib.writeInt(DataQuest, pivot, quests[i][29]);
        }
        GLLib.writeByte(DataQuest, pivot, (byte) (questsFinished ? 1 : 0));
        GameState.saveRecord(new StringBuffer("questsave").append(slot).toString(), DataQuest);
    }

    /**
     * Rebuilds quests from the table, then overlays saved states and progress. It returns false
     * when no record exists, which leaves the quests fresh from the table.
     */
    public static boolean loadQuests(int slot) {
        GLLib.debugLog("Quest.Load " + slot);
        resetQuests();
        loadQuestTable();
        byte[] data = GameState.loadRecord(new StringBuffer("questsave").append(slot).toString());
        if(data == null) {
            return false;
        }
        int count = GLLib.readInt(data, 0);
        int pivot = 4;
        // Only rows present both in the record and in the table are restored, the smaller of the
        // two counts.
        int loadCount = questCount;
        if(questCount > count) {
            loadCount = count;
        }
        for(int i = 0; i < loadCount; i++) {
            // Each row reads seven single bytes into slots [1..7], advancing the offset one byte
            // per read, then a 4-byte bitmask, 11 bytes in all.
            int[] iArr = quests[i];
            int pivot2 = pivot + 1;
            iArr[1] = GLLib.readByte(data, pivot);
            iArr = quests[i];
            pivot = pivot2 + 1;
            iArr[2] = GLLib.readByte(data, pivot2);
            iArr = quests[i];
            pivot2 = pivot + 1;
            iArr[3] = GLLib.readByte(data, pivot);
            iArr = quests[i];
            pivot = pivot2 + 1;
            iArr[4] = GLLib.readByte(data, pivot2);
            iArr = quests[i];
            pivot2 = pivot + 1;
            iArr[5] = GLLib.readByte(data, pivot);
            iArr = quests[i];
            pivot = pivot2 + 1;
            iArr[6] = GLLib.readByte(data, pivot2);
            iArr = quests[i];
            pivot2 = pivot + 1;
            iArr[7] = GLLib.readByte(data, pivot);
            quests[i][29] = GLLib.readInt(data, pivot2);
            pivot = pivot2 + 4;
            // Lists are rebuilt from the loaded state. States 1 and 5 get a fresh stamp so their
            // delays in updateQuests restart from the load time.
            if(quests[i][1] == 2 || quests[i][1] == 4) {
                addPreCleared(i);
            } else if(quests[i][1] == 1) {
                addToList(preActivatedQuests, i);
                quests[i][8] = (int) (GLLib.getCurrentTime() & 0xffffffL);
            } else if(quests[i][1] == 5) {
                addToList(clearingQuests, i);
                quests[i][8] = (int) (GLLib.getCurrentTime() & 0xffffffL);
            }
        }
        // The flag is read at its fixed offset 4 + 516 × 11 = 5680, independent of the stored
        // count.
        questsFinished = GLLib.readByte(data, 4 + 516 * 11) == 1;
        // When the table's quest count differs from the saved one, onLevelSet is replayed for
        // every level from 50 up to the player's level, so that level-activated quests are
        // offered.
        if(questCount != count) {
            int plv = GameState.decodeValue(GameState.encodedLevel);
            for(int i2 = 50; i2 <= plv; i2++) {
                onLevelSet(i2);
            }
        }
        return true;
    }

    /**
     * Clears only the first slot equal to value and reports whether one was found.
     */
    private static boolean removeFromList(int[] list, int value) {
        boolean done = false;
        for(int i = 0; i < list.length; i++) {
            if(list[i] == value) {
                list[i] = -1;
                done = true;
                break;
            }
        }
        return done;
    }

    /**
     * Types 4 and 11 count harvesting the target building in the player's own town; type 30 counts
     * harvesting a category-5 building while visiting a friend.
     */
    public static void onHarvest(Building b) {
        int bt = b.category;
        int bid = b.buildingId;
        GLLib.debugLog("Quest.Harvest " + bid);
        for(int q = 0; q < questCount; q++) {
            if(quests[q][1] == 4) {
                int qc = quests[q][9];
                for(int i = 0; i < qc; i++) {
                    switch(quests[q][i + 12]) {
                        case 4:
                        case 11:
                            if(!GameState.friendVisit && quests[q][i + 21] == bid) {
                                advanceSubQuest(q, i, b, "Harvest");
                            }
                            break;
                        case 30:
                            if(GameState.friendVisit && bt == 5) {
                                advanceSubQuest(q, i, b, "Harvest Help harvest");
                            }
                            break;
                    }
                }
            }
        }
    }

    /**
     * A move counts when the moved building's id equals the type-3 sub-quest's target id.
     */
    static void onMove(Building b) {
        int bid = b.buildingId;
        GLLib.debugLog("Quest.Move " + bid);
        for(int q = 0; q < questCount; q++) {
            if(quests[q][1] == 4) {
                int qc = quests[q][9];
                for(int i = 0; i < qc; i++) {
                    switch(quests[q][i + 12]) {
                        case 3:
                            if(quests[q][i + 21] == bid) {
                                advanceSubQuest(q, i, b, "Move");
                                break;
                            }
                            break;
                    }
                }
            }
        }
    }

    /**
     * Type 29 counts cleaning crops while visiting a friend, type 12 while in the player's own
     * town.
     */
    public static void onCleanCrop(Building b) {
        int bid = b.buildingId;
        GLLib.debugLog("Quest.CleanCrop" + bid);
        for(int q = 0; q < questCount; q++) {
            if(quests[q][1] == 4) {
                int qc = quests[q][9];
                for(int i = 0; i < qc; i++) {
                    switch(quests[q][i + 12]) {
                        case 29:
                            if(GameState.friendVisit) {
                                advanceSubQuest(q, i, b, "Clean Crop _ helpCleanCrop");
                                break;
                            }
                            break;
                        case 12:
                            if(!GameState.friendVisit) {
                                advanceSubQuest(q, i, b, "Clean Crop");
                                break;
                            }
                            break;
                    }
                }
            }
        }
    }

    /**
     * Allocates a zeroed 516 × 33 table and empties the three slot lists; the list sizes 100, 10
     * and 10 cap how many quests each stage can hold at once.
     */
    private static void resetQuests() {
        quests = (int[][]) Array.newInstance(Integer.TYPE, 516, 33);
        preClearedCount = 0;
        currentQuest = 0;
        questsFinished = false;
        preActivatedQuests = new int[100];
        fillArray(preActivatedQuests, -1);
        preClearedQuests = new int[10];
        fillArray(preClearedQuests, -1);
        clearingQuests = new int[10];
        fillArray(clearingQuests, -1);
    }

    /**
     * Investing counts only in the player's own town, for the type-5 sub-quest whose target id
     * matches the building.
     */
    static void onInvest(Building b) {
        if(!GameState.friendVisit) {
            int bid = b.buildingId;
            GLLib.debugLog("Quest.Invest " + bid);
            for(int q = 0; q < questCount; q++) {
                if(quests[q][1] == 4) {
                    int qc = quests[q][9];
                    for(int i = 0; i < qc; i++) {
                        switch(quests[q][i + 12]) {
                            case 5:
                                if(quests[q][i + 21] == bid) {
                                    advanceSubQuest(q, i, b, "Invest");
                                    break;
                                }
                                break;
                        }
                    }
                }
            }
        }
    }

    /**
     * Lets an external change of the crop flag clear type-12 sub-quests of quests already active.
     */
    static void checkCropsAlreadyClean() {
        for(int q = 0; q < questCount; q++) {
            if(quests[q][1] == 4) {
                int qc = quests[q][9];
                for(int i = 0; i < qc; i++) {
                    switch(quests[q][i + 12]) {
                        case 12:
                            if(GameState.cropsClean) {
                                checkPreClear(q, i, "Clean Crop - already");
                                break;
                            }
                            break;
                    }
                }
            }
        }
    }

    /**
     * Activates currentQuest: state 4, progress zeroed, then per-type starting values, then the
     * already-done check and the progress dialog.
     */
    static void onStartOk() {
        GLLib.debugLog("OnStartOk");
        int q = currentQuest;
        GLLib.debugLog("ActivateQuest " + q);
        quests[q][1] = 4;
        quests[q][5] = 0;
        quests[q][6] = 0;
        quests[q][7] = 0;
        int qc = quests[q][9];
        for(int i = 0; i < qc; i++) {
            switch(quests[q][i + 12]) {
                // Expansion and item progress start from the current totals because their targets
                // are absolute counts; a friend-visit sub-quest starts with no friends marked.
                case 15:
                    quests[q][i + 5] = GameState.expandCount;
                    break;
                case 17:
                    int id = quests[q][i + 21];
                    quests[q][i + 5] = GameState.decodeShort(FloatingItem.itemCounts[FloatingItem.itemRow(id)][FloatingItem.itemColumn(id)]);
                    break;
                case 18:
                    quests[q][29] = 0;
                    break;
            }
        }
        // This may call finishPreClear and set state 5 before the dialog opens, which is why it
        // runs after the starting values are set.
        checkAlreadyDone(currentQuest);
        setState(5, false);
    }

    /**
     * Closes the dialog, marks currentQuest as ended, queues its follow-up quests and then grants
     * the encoded coin and experience rewards.
     */
    static void onEndOk() {
        int q;
        GLLib.debugLog("OnEndOk");
        setState(0, false);
        quests[currentQuest][1] = 6;
        for(q = 0; q < questCount; q++) {
            // Rule 13 stores a one-based predecessor index: a rule value of 8 follows quest index
            // 7.
            if(quests[q][1] == 0 && quests[q][10] == 13 && quests[q][11] - 1 == currentQuest) {
                preActivateQuest(q, "ClearQuest");
            }
        }
        q = currentQuest;
        if(GameState.decodeValue(quests[q][27]) > 0) {
            GameState.addCoins(GameState.decodeValue(quests[q][27]), null);
        }
        if(GameState.decodeValue(quests[q][28]) > 0) {
            GameState.addExperience(GameState.decodeValue(quests[q][28]), null);
        }
    }

    /**
     * Picks an icon sprite and argument for each sub-quest of currentQuest and loads it into the
     * sprite cache; a sub-quest with no icon leaves its slot's previous value.
     */
    public static void prepareRewards() {
        int qc = quests[currentQuest][9];
        for(int i = 0; i < qc; i++) {
            int obj;
            int type = quests[currentQuest][i + 12];
            // Item sub-quests get both sprite and argument from itemCoords, resource sub-quests
            // map their row through toResourceId, and all others use argument 0.
            if(type == 17) {
                int[] coord = FloatingItem.itemCoords(quests[currentQuest][i + 21]);
                obj = coord[0];
                type = coord[1];
            } else if(type == 16) {
                obj = FloatingItem.toResourceId(quests[currentQuest][i + 21]);
                type = 0;
            } else {
                type = 0;
                switch(quests[currentQuest][i + 12]) {
                    case 3:
                    case 4:
                    case 5:
                    case 7:
                    case 8:
                    case 10:
                    case 11:
                        int bt = quests[currentQuest][i + 21] / 100;
                        int bi = quests[currentQuest][i + 21] % 100;
                        // Building icons are computed once per category and index and then cached:
                        // target id 412 uses cache[4][12], filled with itemIndex(412) + 53.
                        if(GameState.buildingIconCache[bt][bi] == -1) {
                            GameState.buildingIconCache[bt][bi] = (ElementPanel.itemIndex(quests[currentQuest][i + 21]) + 53);
                        }
                        obj = GameState.buildingIconCache[bt][bi];
                        break;
                    case 12:
                        obj = 53;
                        break;
                    case 15:
                        obj = 177;
                        break;
                    case 16:
                    case 17:
                        obj = -1;
                        break;
                    case 19:
                        obj = 189;
                        break;
                    case 26:
                        obj = 64;
                        break;
                    case 34:
                        obj = 190;
                        break;
                    case 18:
                    case 27:
                    case 28:
                    case 29:
                    case 30:
                    case 31:
                    case 32:
                    case 33:
                        obj = 188;
                        break;
                    default:
                        obj = -1;
                        break;
                }
            }
            if(obj != -1) {
                rewardTypes[i] = obj;
                rewardArgs[i] = type;
                ElementPanel.getCachedSprite(obj, 1);
            }
        }
    }

    /**
     * Handles both ways population matters: state-0 quests with rule 2 activate at or above
     * threshold [11], and active type-26 sub-quests clear at or above threshold [21].
     */
    public static void onReachPopulation() {
        int q = 0;
        GLLib.debugLog("Reach Pop.");
        for(; q < questCount; q++) {
            if(quests[q][1] == 0) {
                if(quests[q][10] == 2 && quests[q][11] <= GameState.decodeValue(GameState.encodedPopulation)) {
                    preActivateQuest(q, "ReachPopulation");
                }
            } else if(quests[q][1] == 4) {
                int qc = quests[q][9];
                for(int i = 0; i < qc; i++) {
                    switch(quests[q][i + 12]) {
                        case 26:
                            if(quests[q][i + 21] <= GameState.decodeValue(GameState.encodedPopulation)) {
                                checkPreClear(q, i, "Population");
                                break;
                            }
                            break;
                    }
                }
            }
        }
    }

    /**
     * Each expansion adds one to type-15 progress, which onStartOk started at the current
     * expansion count.
     */
    static void onExpand() {
        GLLib.debugLog("Quest.Expand");
        for(int q = 0; q < questCount; q++) {
            if(quests[q][1] == 4) {
                int qc = quests[q][9];
                for(int i = 0; i < qc; i++) {
                    switch(quests[q][i + 12]) {
                        case 15:
                            advanceSubQuest(q, i, null, "Expand");
                            break;
                    }
                }
            }
        }
    }

    /**
     * Counts only while visiting a friend: type 27 for any help, type 28 for category-1 buildings
     * and type 32 for category-0 buildings.
     */
    static void onHelpFriend(Building b) {
        if(GameState.friendVisit) {
            int bid = b.buildingId;
            int bt = b.category;
            GLLib.debugLog("Quest.HelpFriend" + bid);
            for(int q = 0; q < questCount; q++) {
                if(quests[q][1] == 4) {
                    int qc = quests[q][9];
                    for(int i = 0; i < qc; i++) {
                        switch(quests[q][i + 12]) {
                            case 27:
                                advanceSubQuest(q, i, b, "Help action");
                                break;
                            case 28:
                                if(bt == 1) {
                                    advanceSubQuest(q, i, b, "Help business");
                                    break;
                                }
                                break;
                            case 32:
                                if(bt == 0) {
                                    advanceSubQuest(q, i, b, "Help house");
                                    break;
                                }
                                break;
                        }
                    }
                }
            }
        }
    }

    /**
     * Every dump event advances type-33 sub-quests, whatever the building.
     */
    static void onDump(Building b) {
        int bid = b.buildingId;
        GLLib.debugLog("Dump " + bid);
        for(int q = 0; q < questCount; q++) {
            if(quests[q][1] == 4) {
                int qc = quests[q][9];
                for(int i = 0; i < qc; i++) {
                    switch(quests[q][i + 12]) {
                        case 33:
                            advanceSubQuest(q, i, b, "Upgrade");
                            break;
                    }
                }
            }
        }
    }

    /**
     * Every cleaned dump advances type-31 sub-quests, whatever the building.
     */
    public static void onCleanDump(Building b) {
        int bid = b.buildingId;
        GLLib.debugLog("CleanDump " + bid);
        for(int q = 0; q < questCount; q++) {
            if(quests[q][1] == 4) {
                int qc = quests[q][9];
                for(int i = 0; i < qc; i++) {
                    switch(quests[q][i + 12]) {
                        case 31:
                            advanceSubQuest(q, i, b, "CleanDump");
                            break;
                    }
                }
            }
        }
    }
}
