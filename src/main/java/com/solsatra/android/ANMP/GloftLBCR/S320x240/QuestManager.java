/*
 * Keeps every quest of the game in one shared table and moves each quest through numbered states
 * as game events arrive. Unlock hooks (onLevelSet, checkPopulation, endCurrentQuest) make quests
 * in state 0 pending. update later moves pending quests into the short preClearedQuests list, and
 * shows the clear screen for quests waiting in clearingQuests once all their steps are done. Event
 * hooks such as onBuild, onHarvest and onItemCollected scan active quests for matching step types
 * and count progress through advanceStep and checkPreClear. Screen changes and sprite cleanup go
 * through setState, and save and load persist per-quest progress under a per-slot record name;
 * init or load must run first, since only they allocate the table and slot arrays.
 */
package com.solsatra.android.ANMP.GloftLBCR.S320x240;

import java.lang.reflect.Array;

public final class QuestManager
  implements ScreenFlags
{
  /**
   * Up to 100 slots holding indices of quests in state 1 that update has yet to list; -1 marks a
   * free slot.
   */
  private static int[] activePendingQuests;
  /**
   * Set once update finds every quest in state 6; it is written as the last byte of the save
   * record and restored by load.
   */
  private static boolean allQuestsDone;
  /**
   * Up to 10 slots holding indices of quests in state 5 whose clear screen update has yet to show;
   * -1 marks a free slot.
   */
  private static int[] clearingQuests;
  /**
   * Row index into quests used by getQuestText, prepareRewards, startCurrentQuest and
   * endCurrentQuest; showQuest, selectQuest and update set it.
   */
  static int currentQuest;
  /**
   * Quantity per step, filled by prepareRewards; only type 17 steps get a non-zero value.
   */
  static int[] rewardCounts = new int[3];
  /**
   * Sprite id per step of currentQuest, filled by prepareRewards; setState releases these sprites
   * and resets the entries to -1 when it leaves screen 5 with reward sprites loaded.
   */
  static int[] rewardIds = new int[3];
  /**
   * True after screen 5 is entered from a non-zero screen, false after it is entered from screen
   * 0.
   */
  private static boolean checkPending;
  /**
   * Compact list of the quests shown in the menu bars, with entries 0 to preClearedCount-1 valid.
   * A quest joins it in state 2 and stays through its active state 4 until finishPreClear shifts
   * it out.
   */
  private static int[] preClearedQuests;
  /**
   * Number of valid entries in preClearedQuests, at most 10; update tests for all quests finished
   * only while it is zero.
   */
  static int preClearedCount;
  /**
   * One row per quest with 33 columns: 0 table id, 1 state, 2-4 per-step done flags (5 means
   * done), 5-7 per-step progress, 8 timestamp masked to 24 bits (-1 for none), 9 step count, 10-11
   * unlock trigger type and parameter, 12-14 step types, 15-17 step targets, 21-23 step object
   * ids, 24-26 extra step value such as a required level, 27-28 encoded rewards, 29 visited-friend
   * bitmask.
   */
  static int[][] quests;
  /**
   * Number of rows filled by loadQuestTable. The event loops declare a local questCount holding a
   * row's step count; it shadows this field only inside the loop body, so the outer loop bound
   * still reads this field.
   */
  static int questCount;
  
  /**
   * Logs the trigger name and forwards to markPending, which changes only quests in state 0, so a
   * repeated trigger leaves the quest as it is.
   */
  static void preActivateQuest(int itemId, String particular)
  {
    GLLib.debugLog(new StringBuffer("PreActivateQuest ").append(
    
      particular).append(":").append(itemId)
      .toString());
    markPending(itemId);
  }
  
  /**
   * Returns to screen 0; passing true suppresses the closing sound that setState otherwise plays.
   */
  static void onCheckOk(boolean availableFromSiderMenu)
  {
    GLLib.debugLog("OnCheckOk");
    boolean alreadyPending = checkPending;
    setState(0, availableFromSiderMenu);
  }
  
  /**
   * Counts one unit of progress for step j of quest slot. Steps already flagged 5 are skipped, so
   * progress stops at completion, and reaching the target in column j+15 hands off to
   * checkPreClear. Example: progress 2 with target 3 becomes 3, and checkPreClear runs.
   */
  private static void advanceStep(int slot, int j, Building building, String quest_event)
  {
    if (quests[slot][(j + 2)] != 5)
    {
      quests[slot][(j + 5)] += 1;
      if (quests[slot][(j + 5)] >= quests[slot][(j + 15)]) {
        checkPreClear(slot, j, quest_event);
      }
    }
  }
  
  /**
   * Flags step position done, then decides whether the whole quest is finished. The flag and the
   * queued sound happen even when the quest is no longer in state 4; in that case the method only
   * logs and returns.
   */
  private static void checkPreClear(int slot, int position, String s)
  {
    GLLib.debugLog(new StringBuffer("Preclear check ").append(s).append(":").append(slot).append(",sub ").append(position).toString());
    
    int questCount = quests[slot][9];
    GLLib.debugLog(new StringBuffer("Q cnt").append(questCount).toString());
    GameState.queueSound(37, 1);
    
    boolean flagAllStepsCompleted;
    // With several steps, the current one is flagged and the flags in columns 2 to 1+count are
    // scanned; the first unfinished flag stops the scan. Example: three steps flagged 5, 0, 5 are
    // not finished.
    if (questCount != 1)
    {
      quests[slot][(position + 2)] = 5;
      flagAllStepsCompleted = true;
      for (int i = 0; i < questCount; i++) {
        if (quests[slot][(i + 2)] != 5)
        {
          flagAllStepsCompleted = false;
          break;
        }
      }
    }
    else
    {
      // A single-step quest has only flag column 2, so it is finished at once.
      quests[slot][2] = 5;
      flagAllStepsCompleted = true;
    }
    if (flagAllStepsCompleted)
    {
      // Only active quests move on, so a repeat call after the quest reached state 5 stops here.
      if (quests[slot][1] != 4)
      {
        GLLib.debugLog("Preclear check not active");
        return;
      }
      GLLib.debugLog("Precleard All!");
      
      GameState.eventQuestId = slot;
      GameState.trackEvent(2023, 0);
      
      finishPreClear(slot);
      
      return;
    }
    // Not finished yet: stamping elapsedTime with the game time restarts the menu's progress
    // animation.
    MenuScreen.elapsedTime = GameState.gameTime;
    GLLib.debugLog("progress animation");
  }
  

  /**
   * Advances type 19 steps of active quests whose object id equals the building's id; minigameId
   * is only logged.
   */
  static void onMiniGame(Building building, int minigameId)
  {
    int bldId = building.buildingId;
    GLLib.debugLog(new StringBuffer("Quest.PlayMiniGame ").append(minigameId).append(" bldgId").append(bldId).toString());
    
    for (int i = 0; i < questCount; i++) {
      if (quests[i][1] == 4)
      {
        int questCount = quests[i][9];
        for (int j = 0; j < questCount; j++) {
          switch (quests[i][(j + 12)])
          {
          case 19: 
            if (quests[i][(j + 21)] == bldId) {
              advanceStep(i, j, building, "PlayMiniGame");
            }
            break;
          }
        }
      }
    }
  }
  
  /**
   * Allocates empty state, then fills the rows from the quest table; load repeats the same two
   * calls before restoring progress.
   */
  static void init()
  {
    GLLib.debugLog("Quest Init");
    reset();
    loadQuestTable();
  }
  
  /**
   * Returns text for currentQuest. Orders 0-3, 6 and 8 look up game text at currentQuest plus a
   * fixed block offset, 4 splits the step text, 5 formats progress, and 7 or any other order
   * returns null.
   */
  public static String getQuestText(int col_order, int sub_id)
  {
    switch (col_order)
    {
    case 0: 
      return GameState.getText(currentQuest + 0);
    case 1: 
      return GameState.getText(currentQuest + 1024);
    case 2: 
      return GameState.getText(currentQuest + 2048);
    case 3: 
      return GameState.getText(currentQuest + 4096);
    case 4: 
      // sub_id must name an existing step of the current quest, or null is returned.
      if ((sub_id < 0) || (sub_id >= quests[currentQuest][9])) {
        return null;
      }
      // Step texts share one string separated by '#': sub 0 takes the text before the first '#',
      // sub 1 the text between the first and last '#', sub 2 the text after the last. Example:
      // "A#B#C" gives A, B, C; "A#B" gives B for both sub 1 and sub 2; with no '#', sub 0 gives
      // the whole string and the others give null.
      String all = GameState.getText(currentQuest + 3072);
      if (sub_id == 0)
      {
        int comma = all.indexOf('#');
        if (comma < 0) {
          return all;
        }
        return all.substring(0, comma);
      }
      if (sub_id == 1)
      {
        int commaTask = all.indexOf('#');
        int commaFinal = all.lastIndexOf('#');
        if (commaTask >= 0)
        {
          if ((commaFinal < 0) || (commaTask == commaFinal)) {
            return all.substring(commaTask + 1);
          }
          return all.substring(commaTask + 1, commaFinal);
        }
        
      }
      else if (sub_id == 2)
      {
        int commaTime = all.lastIndexOf('#');
        if (commaTime >= 0) {
          return all.substring(commaTime + 1);
        }
      }
      return null;
    case 5: 
      // Finished steps return null so no counter is shown. Example: progress 2 of target 5 gives
      // "2/5", or "5*2" when languageIndex is 17.
      if ((sub_id < 0) || (sub_id >= quests[currentQuest][9]) || (quests[currentQuest][(sub_id + 2)] == 5)) {
        return null;
      }
      int max = quests[currentQuest][(sub_id + 15)];
      int current = quests[currentQuest][(sub_id + 5)];
      if (GameState.languageIndex == 17) {
        return new StringBuffer().append(max).append("*").append(current).toString();
      }
      return new StringBuffer().append(current).append("/").append(max).toString();
    case 6: 
      return GameState.getText(currentQuest + 5120);
    case 7: 
      return null;
    case 8: 
      return GameState.getText(currentQuest + 6144);
    }
    GLLib.debugLog(new StringBuffer("Not set, textIdx ").append(col_order).append(", ").append(currentQuest).toString());
    return null;
  }
  

  /**
   * Returns the step's object id only for build steps (types 8 and 10), and -2 for every other
   * step type.
   */
  public static int getTargetId(int questIndex, int ele_i)
  {
    switch (quests[questIndex][(ele_i + 12)])
    {
    case 8: 
    case 10: 
      return quests[questIndex][(ele_i + 21)];
    }
    return -2;
  }
  

  /**
   * Type 17 steps advance by one when the collected item's counter index matches the step's object
   * id; type 16 steps track a whole category instead.
   */
  static void onItemCollected(int category, int itemId)
  {
    GLLib.debugLog(new StringBuffer("Quest.CollectItem ").append(category).append(" ").append(itemId).toString());
    
    for (int i = 0; i < questCount; i++) {
      if (quests[i][1] == 4)
      {
        int questCount = quests[i][9];
        for (int j = 0; j < questCount; j++) {
          switch (quests[i][(j + 12)])
          {
          case 17: 
            int collectionIndex = GameItem.counterIndex(category, itemId);
            if (quests[i][(j + 21)] == collectionIndex) {
              advanceStep(i, j, null, "CollectItem");
            }
            break;
          case 16: 
            if (quests[i][(j + 21)] == category)
            {
              // A category counts as collected as many times as its scarcest item, so progress is
              // the minimum of the four decoded counts. Example: counts 3, 1, 4, 2 give progress
              // 1. Progress is overwritten rather than incremented, so it drops if a count drops.
              short minAmount = GameState.decodeShort(GameItem.counts[category][0]);
              for (int w = 1; w < 4; w++) {
                if (minAmount > GameState.decodeShort(GameItem.counts[category][w])) {
                  minAmount = GameState.decodeShort(GameItem.counts[category][w]);
                }
              }
              quests[i][(j + 5)] = minAmount;
              
              if (quests[i][(j + 5)] >= quests[i][(j + 15)]) {
                checkPreClear(i, j, "CollectItem_Collection");
              }
            }
            break;
          }
        }
      }
    }
  }
  
  /**
   * Only upgrades in the player's own town count; type 7 steps need both the building id (column
   * 21+j) and the exact level (column 24+j) to match.
   */
  public static void onUpgrade(Building building, int level)
  {
    int bldID = building.buildingId;
    GLLib.debugLog(new StringBuffer("Quest.Upgrade ").append(bldID).toString());
    if (!GameState.visitingFriend)
    {
      for (int i = 0; i < questCount; i++) {
        if (quests[i][1] == 4)
        {
          int questCount = quests[i][9];
          for (int j = 0; j < questCount; j++) {
            switch (quests[i][(j + 12)])
            {
            case 7: 
              if ((quests[i][(j + 21)] == bldID) && (quests[i][(j + 24)] == level)) {
                advanceStep(i, j, building, "Upgrade");
              }
              break;
            }
          }
        }
      }
    }
  }
  
  /**
   * Does nothing while any quest screen is open (questScreen non-zero). Otherwise it checks
   * whether all quests are finished, then handles at most one quest from clearingQuests and one
   * from activePendingQuests per call, each taken from the first occupied slot.
   */
  static void update()
  {
    if (GameState.questScreen != 0) {
      return;
    }
    if (!allQuestsDone)
    {
      // The scan is skipped while any quest is listed, since listed quests are in state 2 or 4,
      // never 6. With questCount zero the loop does not run and all quests count as finished.
      if (preClearedCount == 0)
      {
        boolean flagAllQuestsFinished = true;
        for (int i = 0; i < questCount; i++) {
          if (quests[i][1] != 6)
          {
            flagAllQuestsFinished = false;
            break;
          }
        }
        // Switches the menu to liteMode and plays the finale sounds; the return skips the queue
        // handling for this call.
        if (flagAllQuestsFinished)
        {
          allQuestsDone = true;
          
          MenuScreen.liteMode = true;
          
          GameState.playSound(24, true);
          
          GameState.queueSound(36, 1);
          
          return;
        }
      }
    }
    // The clear screen needs no popup, more than 5 frames in the current state, a recorded
    // timestamp, and more than 1000 time units since the quest entered state 5. Until all of these
    // hold, the same first slot is rechecked on every call and later slots wait.
    int questIndex = findFirstOccupied(clearingQuests);
    if (questIndex != -1) {
      if ((quests[questIndex][1] == 5) && (GameState.popupState == 0) && (GameState.stateFrames > 5) && (quests[questIndex][8] > 0))
      {
        // Both times are masked to 24 bits, matching how column 8 is stamped.
        int timeElapsed = (int)(GameState.gameTime & 0xFFFFFF) - quests[questIndex][8];
        if (timeElapsed > 1000)
        {
          GLLib.debugLog("Clear Quest!!!!!");
          GameState.hintVisible = false;
          
          // currentQuest is set before setState so that screen 6 shows this quest.
          currentQuest = questIndex;
          setState(6, false);
          
          GameState.queueSound(36, 1);
          
          removeFromSlots(clearingQuests, questIndex);
          GLLib.debugLog(new StringBuffer("ShowClearQuest. remove preCleared ").append(questIndex).toString());
        }
      }
    }
    // A pending quest is listed after more than 500 time units. If the list is full or already
    // holds it, addPreCleared refuses, and the quest stays pending to be retried on a later call.
    questIndex = findFirstOccupied(activePendingQuests);
    if (questIndex != -1) {
      if ((quests[questIndex][1] == 1) && (quests[questIndex][8] > 0))
      {
        int timeElapsed = (int)(GameState.gameTime & 0xFFFFFF) - quests[questIndex][8];
        if (timeElapsed > 500) {
          if (addPreCleared(questIndex))
          {
            removeFromSlots(activePendingQuests, questIndex);
            quests[questIndex][8] = ((int)(GameState.gameTime & 0xFFFFFF));
            quests[questIndex][1] = 2;
            
            MenuScreen.clampScroll();
            
            GameState.startSound(38, 1, false);
          }
        }
      }
    }
  }
  
  /**
   * Writes -1, the free-slot marker tested by findFirstOccupied, addToSlots and removeFromSlots,
   * into every slot; the second argument is not read.
   */
  private static void fillSlots(int[] slots, int index)
  {
    for (int i = 0; i < slots.length; i++) {
      slots[i] = -1;
    }
  }
  
  /**
   * Reads quest rows from the table loaded from "/10" and skips rows whose first column is 0. A
   * quest's first row holds its step count, trigger, first-step fields and rewards. A quest with n
   * steps takes steps 2 to n from columns 4 to 8 of the n-1 rows that follow. At most 516 quests
   * are kept.
   */
  private static void loadQuestTable()
  {
    BinaryTableReader btr = new BinaryTableReader().load("/10", 1);
    int count = 0;
    for (int i = 0; (i < btr.rowCount) && (count < 516); i++)
    {
      int questId = btr.values[i][0];
      if (questId != 0)
      {
        int errorCheck = btr.values[i][1];
        int adder = 0;
        
        quests[count][0] = questId;
        quests[count][1] = 0;
        quests[count][2] = 0;
        quests[count][3] = 0;
        quests[count][4] = 0;
        quests[count][5] = 0;
        quests[count][6] = 0;
        quests[count][7] = 0;
        // -1 means no timestamp; update acts only on positive stamps.
        quests[count][8] = -1;
        quests[count][9] = errorCheck;
        
        quests[count][10] = btr.values[i][2];
        quests[count][11] = btr.values[i][3];
        
        quests[count][12] = btr.values[i][4];
        quests[count][15] = btr.values[i][5];
        
        quests[count][18] = btr.values[i][6];
        quests[count][21] = btr.values[i][7];
        quests[count][24] = btr.values[i][8];
        // Rewards are stored encoded; endCurrentQuest decodes them with GameState.decodeValue.
        quests[count][27] = GameState.encodeValue(btr.values[i][9]);
        quests[count][28] = GameState.encodeValue(btr.values[i][10]);
        quests[count][29] = 0;
        quests[count][30] = btr.values[i][12];
        quests[count][31] = btr.values[i][13];
        quests[count][32] = btr.values[i][14];
        // Example: step count 3 at row i copies rows i+1 and i+2 into step slots 1 and 2, then i
        // += 2, and the loop's i++ resumes at row i+3.
        if (errorCheck > 1)
        {
          adder = 1;
          while (adder < errorCheck) {
            quests[count][(adder + 12)] = btr.values[(i + adder)][4];
            
            quests[count][(adder + 15)] = btr.values[(i + adder)][5];
            
            quests[count][(adder + 18)] = btr.values[(i + adder)][6];
            
            quests[count][(adder + 21)] = btr.values[(i + adder)][7];
            
            quests[count][(adder + 24)] = btr.values[(i + adder)][8];
            
            adder++;
          }
          i += adder - 1;
        }
        count++;
      }
    }
    questCount = count;
  }
  
  /**
   * Returns the stored quest index, not the slot position, or -1 when every slot is free.
   */
  private static int findFirstOccupied(int[] slots)
  {
    for (int i = 0; i < slots.length; i++) {
      if (slots[i] != -1) {
        return slots[i];
      }
    }
    return -1;
  }
  
  /**
   * Switches the quest screen. It first releases the sprites of the screen being left: layer 17,
   * 16 or 18, plus the per-step sprites from prepareRewards when leaving screen 5. It then stores
   * the new screen and runs that screen's entry actions.
   */
  private static void setState(int state, boolean colChoice)
  {
    int prevState = GameState.questScreen;
    int cnt;
    switch (prevState)
    {
    case 5: 
      MenuScreen.releaseLayerSprites(17);
      if (GameState.rewardSpritesLoaded) {
        for (cnt = 0; cnt < 3; cnt++) {
          if (rewardIds[cnt] != -1)
          {
            MenuScreen.releaseSprite(rewardIds[cnt]);
            rewardIds[cnt] = -1;
          }
        }
      }
      break;
    case 4: 
      MenuScreen.releaseLayerSprites(16);
      break;
    case 6: 
      MenuScreen.releaseLayerSprites(18);
    }
    GameState.questScreen = state;
    switch (state)
    {
    case 0: 
      if (colChoice) {
        break;
      }
      GameState.playSound(25, true);
      break;
    case 5: 
      // Entering screen 5 from screen 0 only plays a sound. From any other screen it also loads
      // the step sprites through prepareRewards.
      if (prevState == 0)
      {
        GameState.playSound(17, true);
        
        checkPending = false; break;
      }
      MenuScreen.isObjectHit(17, 2);
      
      prepareRewards();
      checkPending = true;
      
      break;
    case 6: 
      // The clear screen hides the menu.
      GameState.menuVisible = false;
      if (prevState == 0)
      {
        GameState.playSound(17, true);
      }
      else
      {
        MenuScreen.isObjectHit(18, 2);
      }
      break;
    case 4: 
      GameState.playSound(17, true);
    }
  }
  
  /**
   * Advances build steps (types 8 and 10) of active quests whose object id equals the building id.
   */
  static void onBuild(Building building)
  {
    int bldId = building.buildingId;
    GLLib.debugLog(new StringBuffer("Quest.Build ").append(bldId).toString());
    
    for (int i = 0; i < questCount; i++) {
      if (quests[i][1] == 4)
      {
        int questCount = quests[i][9];
        for (int j = 0; j < questCount; j++) {
          switch (quests[i][(j + 12)])
          {
          case 8: 
          case 10: 
            if (quests[i][(j + 21)] == bldId) {
              advanceStep(i, j, building, "Build");
            }
            break;
          }
        }
      }
    }
  }
  
  /**
   * Puts quest into the first free slot. A slot qualifies only when it holds -1 and quest is not
   * -1, and there is no search for an existing copy. Returns false when every slot is in use.
   */
  private static boolean addToSlots(int[] slots, int quest)
  {
    for (int i = 0; i < slots.length; i++)
    {
      if ((slots[i] == -1) && (slots[i] != quest))
      {
        slots[i] = quest;
        return true;
      }
    }
    return false;
  }
  
  /**
   * Runs right after a quest becomes active, so goals reached before it started count at once:
   * crops already cleaned, expansion level already at the target, a category already collected, or
   * item counts or population already at the target.
   */
  private static void checkAlreadyCompleted(int questIndex)
  {
    GLLib.debugLog(new StringBuffer("CheckAlreadyClear ").append(questIndex).toString());
    int questCount = quests[questIndex][9];
    for (int i = 0; i < questCount; i++) {
      switch (quests[questIndex][(i + 12)])
      {
      case 12: 
        if (GameState.cropsCleaned) {
          checkPreClear(questIndex, i, "Clean Crop - already");
        }
        break;
      case 15: 
        if (quests[questIndex][(i + 15)] <= GameState.expandLevel) {
          checkPreClear(questIndex, i, "Expand - already");
        }
        break;
      case 16: 
        int colId = quests[questIndex][(i + 21)];
        short minAmount = GameState.decodeShort(GameItem.counts[colId][0]);
        for (int w = 1; w < 4; w++) {
          if (minAmount > GameState.decodeShort(GameItem.counts[colId][w])) {
            minAmount = GameState.decodeShort(GameItem.counts[colId][w]);
          }
        }
        quests[questIndex][(i + 5)] = minAmount;
        
        if (quests[questIndex][(i + 5)] >= quests[questIndex][(i + 15)]) {
          checkPreClear(questIndex, i, "CollectItem_Collection - already");
        }
        break;
      case 17: 
        int objectId = quests[questIndex][(i + 21)];
        int cat = GameItem.rowOf(objectId);
        int col = GameItem.colOf(objectId);
        if (quests[questIndex][(i + 15)] <= GameState.decodeShort(GameItem.counts[cat][col])) {
          checkPreClear(questIndex, i, "CollectItem - already");
        }
        break;
      case 26: 
        // For population steps, the required amount sits in the object id column (21+i), not in
        // the target column.
        if (quests[questIndex][(i + 21)] <= GameState.decodeValue(GameState.population)) {
          checkPreClear(questIndex, i, "Population - already");
        }
        break;
      }
    }
  }
  
  /**
   * Only quests in state 0 become pending, so a repeated trigger neither restamps the quest nor
   * adds a second slot entry.
   */
  static void markPending(int itemId)
  {
    if (quests[itemId][1] == 0)
    {
      quests[itemId][1] = 1;
      quests[itemId][8] = ((int)(GameState.gameTime & 0xFFFFFF));
      addToSlots(activePendingQuests, itemId);
    }
  }
  

  /**
   * Returns the listed quest at this display position, or -1 past the end of the list.
   */
  static int getPreClearedQuest(int index)
  {
    if (index < preClearedCount) {
      return preClearedQuests[index];
    }
    return -1;
  }
  

  /**
   * Appends a quest to the listed quests unless 10 are already listed or it is already listed. The
   * menu bars are laid out again while the menu is selecting.
   */
  private static boolean addPreCleared(int questId)
  {
    if (preClearedCount < 10)
    {
      for (int i = 0; i < preClearedCount; i++) {
        if (preClearedQuests[i] == questId) {
          return false;
        }
      }
      preClearedQuests[preClearedCount] = questId;
      preClearedCount += 1;
      if (MenuScreen.isSelecting()) {
        MenuScreen.layoutBars();
      }
      return true;
    }
    return false;
  }
  
  /**
   * Sends a quest to the clear queue without checking its state or steps, recording event 2024
   * instead of 2023.
   */
  static void debugPreClear(int questIndex)
  {
    GLLib.debugLog(new StringBuffer("PreClearQuestDebug").append(questIndex).toString());
    GameState.eventQuestId = questIndex;
    GameState.trackEvent(2024, 0);
    finishPreClear(questIndex);
  }
  
  /**
   * Moves a finished quest from the listed quests to the clear queue. State 5 and a fresh
   * timestamp are set only when addToSlots finds a free clearing slot; the removal below runs
   * either way.
   */
  private static void finishPreClear(int questIndex)
  {
    if (addToSlots(clearingQuests, questIndex))
    {
      quests[questIndex][1] = 5;
      quests[questIndex][8] = ((int)(GameState.gameTime & 0xFFFFFF));
    }
    int thisIndex = -1;
    int i;
    // The scan keeps the last match, and the entries after it shift left to keep the list compact.
    // Example: list 4, 7, 9 with quest 7 becomes 4, 9, and the count drops to 2.
    for (i = 0; i < preClearedCount; i++) {
      if (preClearedQuests[i] == questIndex) {
        thisIndex = i;
      }
    }
    boolean workFinishClear = false;
    if (thisIndex >= 0)
    {
      for (i = thisIndex + 1; i < preClearedCount; i++) {
        preClearedQuests[(i - 1)] = preClearedQuests[i];
      }
      preClearedCount -= 1;
      workFinishClear = true;
      if (MenuScreen.isSelecting()) {
        MenuScreen.layoutBars();
      }
    }
    if (workFinishClear)
    {
      // One fewer listed quest means one fewer scroll step, clamped at 0.
      MenuScreen.maxScroll -= 1;
      if (MenuScreen.maxScroll < 0) {
        MenuScreen.maxScroll = 0;
      }
    }
  }
  
  /**
   * Opens screen 4 for the given quest and sets MenuScreen.extraMode.
   */
  static void showQuest(int questIndex)
  {
    GLLib.debugLog("Show Quest!!!!!");
    currentQuest = questIndex;
    
    setState(4, false);
    MenuScreen.extraMode = true;
  }
  
  /**
   * Screen 5 opens only for active quests (state 4); for any other state, only currentQuest
   * changes.
   */
  public static void selectQuest(int questIndex)
  {
    currentQuest = questIndex;
    if (quests[currentQuest][1] == 4) {
      setState(5, false);
    }
  }
  
  /**
   * Picks the icon for a quest's first step from its type (column 12) and from the category
   * objectId / 100 of its object id (column 21). Example: type 8 with object 105 is category 1,
   * giving icon 12; object 200, 201 or 202 with any of the listed types gives 16. A category
   * without a case leaves 0, type 10 gives 0, and a type without a case gives -1.
   */
  public static int getIconId(int questId)
  {
    int iconIndex = 0;
    int objectId = quests[questId][21];
    int category = objectId / 100;
    int questType = quests[questId][12];
    if (((questType == 12) || (questType == 3) || (questType == 4) || (questType == 5) || (questType == 7) || (questType == 8) || (questType == 10) || (questType == 11)) && (
    
      (objectId == 200) || (objectId == 201) || (objectId == 202))) {
      iconIndex = 16;
    } else
    {
      switch (questType)
      {
      case 3: 
        iconIndex = 5;
        break;
      case 8: 
        switch (category)
        {
        case 1: 
          iconIndex = 12;
          break;
        case 2: 
          iconIndex = 13;
          break;
        case 0: 
          iconIndex = 3;
          break;
        case 3: 
          iconIndex = 14;
          break;
        case 4: 
          iconIndex = 30;
          break;
        case 6: 
          iconIndex = 17;
          break;
        case 5: default: 
          break;
        }
        break;
      case 10: 
        break;
      case 7: 
        switch (category)
        {
        case 1: 
          iconIndex = 11;
          break;
        case 2: 
          iconIndex = 7;
          break;
        case 0: 
          iconIndex = 7;
          break;
        case 4: 
          iconIndex = 7;
          break;
        case 3: 
          iconIndex = 14;
          break;
        case 6: 
          iconIndex = 7;
          break;
        case 5: default: 
          break;
        }
        break;
      case 5: 
        switch (category)
        {
        case 0: 
          iconIndex = 8;
          break;
        case 2: 
          iconIndex = 8;
          break;
        case 1: 
          iconIndex = 9;
          break;
        case 4: 
          iconIndex = 8;
          break;
        case 3: 
          iconIndex = 14;
          break;
        case 6: 
          iconIndex = 8;
          break;
        case 5: default: 
          break;
        }
        break;
      case 4: 
        switch (category)
        {
        case 1: 
          iconIndex = 10;
          break;
        case 2: 
          iconIndex = 35;
          break;
        case 0: 
          iconIndex = 6;
          break;
        case 3: 
          iconIndex = 14;
          break;
        case 4: 
          iconIndex = 31;
          break;
        case 6: 
          iconIndex = 33;
          break;
        case 5: default: 
          break;
        }
        break;
      case 31: 
        iconIndex = 25;
        break;
      case 16: 
        iconIndex = 28;
        break;
      case 18: 
        iconIndex = 18;
        break;
      case 26: 
        iconIndex = 4;
        break;
      case 17: 
        iconIndex = 27;
        break;
      case 19: 
        iconIndex = 29;
        break;
      case 27: 
        iconIndex = 19;
        break;
      case 28: 
        iconIndex = 24;
        break;
      case 30: 
        iconIndex = 20;
        break;
      case 12: 
        iconIndex = 2;
        break;
      case 11: 
        iconIndex = 1;
        break;
      case 32: 
        iconIndex = 23;
        break;
      case 15: 
        iconIndex = 15;
        break;
      case 33: 
        iconIndex = 26;
        break;
      case 29: 
        iconIndex = 22;
        break;
      case 34: 
        iconIndex = 34;
        break;
      default: 
        iconIndex = -1;
        break;
      }
    }
    return iconIndex;
  }
  
  /**
   * Makes quests in state 0 pending when their trigger type is 1 and their trigger parameter
   * equals level.
   */
  public static void onLevelSet(int level)
  {
    for (int i = 0; i < questCount; i++) {
      if (quests[i][1] == 0)
      {
        switch (quests[i][10])
        {
        case 1: 
          if (quests[i][11] == level) {
            preActivateQuest(i, "SetLevel");
          }
          break;
        }
      }
    }
  }
  
  /**
   * Counts each friend once per quest: bit friendIndex of column 29 records a counted visit. The
   * mask belongs to the quest, not the step, so in a quest with two type 18 steps only the first
   * one reached in the loop counts a given friend.
   */
  public static void onVisitFriend(int friendIndex)
  {
    GLLib.debugLog("VisitFriend");
    for (int i = 0; i < questCount; i++) {
      if (quests[i][1] == 4)
      {
        int questCount = quests[i][9];
        for (int j = 0; j < questCount; j++) {
          switch (quests[i][(j + 12)])
          {
          case 18: 
            if ((quests[i][29] >> friendIndex & 0x1) == 0) {
              quests[i][29] |= 1 << friendIndex;
              advanceStep(i, j, null, "VisitFriend");
            }
            break;
          }
        }
      }
    }
  }
  

  /**
   * Type 34 steps advance by one on each call whose zoomGate is below 75.
   */
  static void onZoom(int zoomGate)
  {
    for (int i = 0; i < questCount; i++) {
      if (quests[i][1] == 4)
      {
        int questCount = quests[i][9];
        for (int q = 0; q < questCount; q++) {
          switch (quests[i][(q + 12)])
          {
          case 34: 
            if (zoomGate < 75) {
              advanceStep(i, q, null, "Zoom");
            }
            break;
          }
        }
      }
    }
  }
  

  /**
   * Writes a fixed-size record of 4 + 516 × 11 + 1 = 5681 bytes. It holds the quest count, then
   * for all 516 rows, loaded or not, columns 1 to 7 as one byte each and column 29 as a 4-byte
   * int, then the all-done flag. Each byte cast keeps only the low 8 bits of its value.
   */
  public static void save(int slot)
  {
    GLLib.debugLog(new StringBuffer("Quest.Save ").append(slot).toString());
    byte[] dataBuffer = new byte[5681];
    int i = GLLib.writeInt(dataBuffer, 0, questCount);
    for (int j = 0; j < 516; j++)
    {
      i = GLLib.writeByte(dataBuffer, i, (byte)quests[j][1]);
      i = GLLib.writeByte(dataBuffer, i, (byte)quests[j][2]);
      i = GLLib.writeByte(dataBuffer, i, (byte)quests[j][3]);
      i = GLLib.writeByte(dataBuffer, i, (byte)quests[j][4]);
      i = GLLib.writeByte(dataBuffer, i, (byte)quests[j][5]);
      i = GLLib.writeByte(dataBuffer, i, (byte)quests[j][6]);
      i = GLLib.writeByte(dataBuffer, i, (byte)quests[j][7]);
      
      i = GLLib.writeInt(dataBuffer, i, quests[j][29]);
    }
    i = GLLib.writeByte(dataBuffer, i, (byte)(!allQuestsDone ? 0 : 1));
    
    GameState.saveRecord(new StringBuffer("questsave").append(slot).toString(), dataBuffer);
  }
  

  /**
   * Rebuilds the table from the quest data, then overlays saved progress, and returns false when
   * the slot has no record. Only the first min(questCount, savedCount) rows are read, so quests
   * added to the table keep their defaults.
   */
  public static boolean load(int slot)
  {
    GLLib.debugLog(new StringBuffer("Quest.Load ").append(slot).toString());
    reset();
    loadQuestTable();
    
    byte[] dataBuffer = GameState.loadRecord(new StringBuffer("questsave").append(slot).toString());
    if (dataBuffer == null) {
      return false;
    }
    // The first 4 bytes hold the count written by save, so entries start at offset 4.
    int savedCount = GLLib.readInt(dataBuffer, 0);
    int i = 4;
    int j = questCount;
    if (questCount > savedCount) {
      j = savedCount;
    }
    for (int q = 0; q < j; q++)
    {
      quests[q][1] = GLLib.readByte(dataBuffer, i++);
      quests[q][2] = GLLib.readByte(dataBuffer, i++);
      quests[q][3] = GLLib.readByte(dataBuffer, i++);
      quests[q][4] = GLLib.readByte(dataBuffer, i++);
      quests[q][5] = GLLib.readByte(dataBuffer, i++);
      quests[q][6] = GLLib.readByte(dataBuffer, i++);
      quests[q][7] = GLLib.readByte(dataBuffer, i++);
      
      quests[q][29] = GLLib.readInt(dataBuffer, i);
      i += 4;
      // The slot lists are not saved, so they are rebuilt from each quest's state: 2 and 4 go back
      // to the listed quests, 1 to pending and 5 to the clear queue. Pending and clearing quests
      // get a fresh timestamp, so their delays in update start over.
      if ((quests[q][1] == 2) || (quests[q][1] == 4))
      {
        addPreCleared(q);
      }
      else if (quests[q][1] == 1)
      {
        addToSlots(activePendingQuests, q);
        quests[q][8] = ((int)(GLLib.getCurrentTime() & 0xFFFFFF));
      }
      else if (quests[q][1] == 5)
      {
        addToSlots(clearingQuests, q);
        quests[q][8] = ((int)(GLLib.getCurrentTime() & 0xFFFFFF));
      }
    }
    // the flag is stored after all 516 saved entries of 11 bytes each
    allQuestsDone = GLLib.readByte(dataBuffer, 4 + 516 * 11) == 1;
    // When the saved count differs from the table, level triggers from 50 up to the decoded player
    // level are replayed, so quests in state 0 whose level falls in that range become pending.
    if (questCount != savedCount)
    {
      int level = GameState.decodeValue(GameState.playerLevel);
      for (int q = 50; q <= level; q++) {
        onLevelSet(q);
      }
    }
    return true;
  }
  
  /**
   * Clears the first slot holding value and reports whether one was found.
   */
  private static boolean removeFromSlots(int[] slots, int value)
  {
    for (int i = 0; i < slots.length; i++) {
      if (slots[i] == value)
      {
        slots[i] = -1;
        return true;
      }
    }
    return false;
  }
  
  /**
   * Own-town harvests advance type 11 and type 4 steps whose object id is this building's id.
   * While visiting a friend, harvesting a building of group 5 advances type 30 steps instead.
   */
  public static void onHarvest(Building building)
  {
    int group = building.group;
    int bldID = building.buildingId;
    GLLib.debugLog(new StringBuffer("Quest.Harvest ").append(bldID).toString());
    
    for (int i = 0; i < questCount; i++) {
      if (quests[i][1] == 4)
      {
        int questCount = quests[i][9];
        for (int j = 0; j < questCount; j++) {
          switch (quests[i][(j + 12)])
          {
          case 11: 
          case 4: 
            if ((!GameState.visitingFriend) && (quests[i][(j + 21)] == bldID)) {
              advanceStep(i, j, building, "Harvest");
            }
            break;
          case 30: 
            if ((GameState.visitingFriend) && (group == 5)) {
              advanceStep(i, j, building, "Harvest Help harvest");
            }
            break;
          }
        }
      }
    }
  }
  
  /**
   * Advances type 3 steps of active quests whose object id equals the moved building's id.
   */
  static void onMove(Building building)
  {
    int bldID = building.buildingId;
    GLLib.debugLog(new StringBuffer("Quest.Move ").append(bldID).toString());
    
    for (int i = 0; i < questCount; i++) {
      if (quests[i][1] == 4)
      {
        int questCount = quests[i][9];
        for (int j = 0; j < questCount; j++) {
          switch (quests[i][(j + 12)])
          {
          case 3: 
            if (quests[i][(j + 21)] == bldID) {
              advanceStep(i, j, building, "Move");
            }
            break;
          }
        }
      }
    }
  }
  
  /**
   * Clean-crop steps ignore the building id: type 12 counts in the player's own town, and type 29
   * counts while visiting.
   */
  public static void onCleanCrop(Building building)
  {
    int bldID = building.buildingId;
    GLLib.debugLog(new StringBuffer("Quest.CleanCrop").append(bldID).toString());
    
    for (int i = 0; i < questCount; i++) {
      if (quests[i][1] == 4)
      {
        int questCount = quests[i][9];
        for (int j = 0; j < questCount; j++) {
          switch (quests[i][(j + 12)])
          {
          case 12: 
            if (!GameState.visitingFriend) {
              advanceStep(i, j, building, "Clean Crop");
            }
            break;
          case 29: 
            if (GameState.visitingFriend) {
              advanceStep(i, j, building, "Clean Crop _ helpCleanCrop");
            }
            break;
          }
        }
      }
    }
  }
  
  /**
   * Allocates a zero-filled 516 × 33 table, the same as new int[516][33], and empty slot lists of
   * 100 pending, 10 listed and 10 clearing entries. questCount is set afterwards by
   * loadQuestTable.
   */
  private static void reset()
  {
    int dimension1 = 516;int dimension2 = 33;
    quests = (int[][])Array.newInstance(Integer.TYPE, new int[] { dimension1, dimension2 });
    preClearedCount = 0;
    currentQuest = 0;
    allQuestsDone = false;
    
    activePendingQuests = new int[100];
    fillSlots(activePendingQuests, -1);
    preClearedQuests = new int[10];
    fillSlots(preClearedQuests, -1);
    clearingQuests = new int[10];
    fillSlots(clearingQuests, -1);
  }
  
  /**
   * Only the player's own town counts; type 5 steps advance when their object id matches the
   * building.
   */
  static void onInvest(Building building)
  {
    if (GameState.visitingFriend) {
      return;
    }
    int bldID = building.buildingId;
    GLLib.debugLog(new StringBuffer("Quest.Invest ").append(bldID).toString());
    
    for (int i = 0; i < questCount; i++) {
      if (quests[i][1] == 4)
      {
        int questCount = quests[i][9];
        for (int j = 0; j < questCount; j++) {
          switch (quests[i][(j + 12)])
          {
          case 5: 
            if (quests[i][(j + 21)] == bldID) {
              advanceStep(i, j, building, "Invest");
            }
            break;
          }
        }
      }
    }
  }
  
  /**
   * Finishes type 12 steps of active quests at once when GameState.cropsCleaned is set, calling
   * checkPreClear directly so progress is not incremented.
   */
  static void checkCleanCropAlready()
  {
    for (int i = 0; i < questCount; i++) {
      if (quests[i][1] == 4)
      {
        int questCount = quests[i][9];
        for (int j = 0; j < questCount; j++) {
          if ((quests[i][(j + 12)] == 12) && 
            (GameState.cropsCleaned)) {
            checkPreClear(i, j, "Clean Crop - already");
          }
        }
      }
    }
  }
  
  /**
   * Activates currentQuest: sets state 4, clears progress, and seeds steps whose counters start
   * from the current game value, so later events only add to them. Example: expandLevel 2 with
   * target 4 gives progress 2, and two onExpand calls reach 4. checkAlreadyCompleted then finishes
   * goals already met before screen 5 opens.
   */
  static void startCurrentQuest()
  {
    GLLib.debugLog("OnStartOk");
    int questIndex = currentQuest;
    GLLib.debugLog(new StringBuffer("ActivateQuest ").append(questIndex).toString());
    quests[questIndex][1] = 4;
    quests[questIndex][5] = 0;
    quests[questIndex][6] = 0;
    quests[questIndex][7] = 0;
    
    int count = quests[questIndex][9];
    for (int i = 0; i < count; i++) {
      switch (quests[questIndex][(i + 12)])
      {
      case 16: 
        // Type 16 progress is computed from the collection counts in checkAlreadyCompleted, right
        // after this loop.
        break;
      case 15: 
        quests[questIndex][(i + 5)] = GameState.expandLevel;
        break;
      case 17: 
        int objectId = quests[questIndex][(i + 21)];
        int cat = GameItem.rowOf(objectId);
        int col = GameItem.colOf(objectId);
        quests[questIndex][(i + 5)] = GameState.decodeShort(GameItem.counts[cat][col]);
        break;
      case 18: 
        // Clears the visited-friend mask so that visits made before the quest started do not
        // count.
        quests[questIndex][29] = 0;
      }
    }
    checkAlreadyCompleted(currentQuest);
    setState(5, false);
  }
  
  /**
   * Closes the screen, marks currentQuest finished (state 6), unlocks follow-up quests, and grants
   * each of the two decoded rewards that is positive.
   */
  static void endCurrentQuest()
  {
    GLLib.debugLog("OnEndOk");
    setState(0, false);
    quests[currentQuest][1] = 6;
    for (int i = 0; i < questCount; i++) {
      // Trigger type 13 stores the preceding quest 1-based: parameter 8 follows quest index 7.
      if ((quests[i][1] == 0) && (quests[i][10] == 13) && 
        (quests[i][11] - 1 == currentQuest)) {
        preActivateQuest(i, "ClearQuest");
      }
    }
    int questIndex = currentQuest;
    if (GameState.decodeValue(quests[questIndex][27]) > 0) {
      GameState.grantPrimaryReward(GameState.decodeValue(quests[questIndex][27]), null);
    }
    if (GameState.decodeValue(quests[questIndex][28]) > 0) {
      GameState.grantSecondaryReward(GameState.decodeValue(quests[questIndex][28]), null);
    }
  }
  
  /**
   * Picks and loads a sprite id for each step of currentQuest. Type 17 takes the id and quantity
   * from GameItem.indexToCoord, type 16 uses GameItem.mapIndex, building-related types use an id
   * cached in GameState.iconCache, and the remaining types use fixed ids. A step with no id leaves
   * its slot unchanged.
   */
  public static void prepareRewards()
  {
    int questCount = quests[currentQuest][9];
    for (int i = 0; i < questCount; i++)
    {
      int rewardId = -1;
      int rewardQuantity = 0;
      if (quests[currentQuest][(i + 12)] == 17)
      {
        int objectId = quests[currentQuest][(i + 21)];
        int[] rcPair = GameItem.indexToCoord(objectId);
        rewardId = rcPair[0];
        rewardQuantity = rcPair[1];
      }
      else if (quests[currentQuest][(i + 12)] == 16)
      {
        int objectId = quests[currentQuest][(i + 21)];
        rewardId = GameItem.mapIndex(objectId);
      }
      else
      {
        switch (quests[currentQuest][(i + 12)])
        {
        case 3: 
        case 4: 
        case 5: 
        case 7: 
        case 8: 
        case 10: 
        case 11: 
          // Example: object 305 uses iconCache[3][5]. On a miss (-1), the id becomes
          // MenuScreen.findItemIndex(305) + 53 and is cached for later calls.
          int objectId = quests[currentQuest][(i + 21)];
          int cat = objectId / 100;
          int col = objectId % 100;
          rewardId = GameState.iconCache[cat][col];
          if (rewardId == -1)
          {
            rewardId = MenuScreen.findItemIndex(objectId) + 53;
            GameState.iconCache[cat][col] = rewardId;
          }
          break;
        case 12: 
          rewardId = 53;
          break;
        case 15: 
          rewardId = 177;
          break;
        case 18: 
        case 27: 
        case 28: 
        case 29: 
        case 30: 
        case 31: 
        case 32: 
        case 33: 
          rewardId = 188;
          break;
        case 19: 
          rewardId = 189;
          break;
        case 34: 
          rewardId = 190;
          break;
        case 26: 
          rewardId = 64;
        }
      }
      if (rewardId != -1)
      {
        rewardIds[i] = rewardId;
        rewardCounts[i] = rewardQuantity;
        MenuScreen.getSprite(rewardId, 1);
      }
    }
  }
  
  /**
   * Quests in state 0 with trigger type 2 become pending once the decoded population reaches their
   * parameter. Active population steps (type 26) finish through checkPreClear without counting
   * progress, using column 21+j as the required population.
   */
  public static void checkPopulation()
  {
    GLLib.debugLog("Reach Pop.");
    for (int i = 0; i < questCount; i++)
    {
      if (quests[i][1] == 0)
      {
        if (quests[i][10] == 2)
        {
          if (quests[i][11] <= GameState.decodeValue(GameState.population)) {
            preActivateQuest(i, "ReachPopulation");
          }
        }
      }
      else if (quests[i][1] == 4)
      {
        int questCount = quests[i][9];
        for (int j = 0; j < questCount; j++) {
          switch (quests[i][(j + 12)])
          {
          case 26: 
            if (quests[i][(j + 21)] <= GameState.decodeValue(GameState.population)) {
              checkPreClear(i, j, "Population");
            }
            break;
          }
        }
      }
    }
  }
  
  /**
   * Each expansion advances type 15 steps by one, starting from the expandLevel seeded by
   * startCurrentQuest.
   */
  static void onExpand()
  {
    GLLib.debugLog("Quest.Expand");
    
    for (int i = 0; i < questCount; i++) {
      if (quests[i][1] == 4)
      {
        int questCount = quests[i][9];
        for (int j = 0; j < questCount; j++) {
          switch (quests[i][(j + 12)])
          {
          case 15: 
            advanceStep(i, j, null, "Expand");
            break;
          }
        }
      }
    }
  }
  
  /**
   * Counts only while visiting a friend: type 27 steps count any help, type 32 only help on group
   * 0 buildings, and type 28 only help on group 1 buildings.
   */
  static void onHelpFriend(Building building)
  {
    if (!GameState.visitingFriend) {
      return;
    }
    int bldID = building.buildingId;
    int bldCat = building.group;
    GLLib.debugLog(new StringBuffer("Quest.HelpFriend").append(bldID).toString());
    
    for (int i = 0; i < questCount; i++) {
      if (quests[i][1] == 4)
      {
        int questCount = quests[i][9];
        for (int j = 0; j < questCount; j++) {
          switch (quests[i][(j + 12)])
          {
          case 27: 
            advanceStep(i, j, building, "Help action");
            break;
          case 32: 
            if (bldCat == 0) {
              advanceStep(i, j, building, "Help house");
            }
            break;
          case 28: 
            if (bldCat == 1) {
              advanceStep(i, j, building, "Help business");
            }
            break;
          }
        }
      }
    }
  }
  
  /**
   * Type 33 steps advance by one on every call, whatever the building.
   */
  static void onDump(Building building)
  {
    int bldID = building.buildingId;
    GLLib.debugLog(new StringBuffer("Dump ").append(bldID).toString());
    
    for (int i = 0; i < questCount; i++) {
      if (quests[i][1] == 4)
      {
        int questCount = quests[i][9];
        for (int j = 0; j < questCount; j++) {
          switch (quests[i][(j + 12)])
          {
          case 33: 
            advanceStep(i, j, building, "Upgrade");
            break;
          }
        }
      }
    }
  }
  
  /**
   * Type 31 steps advance by one on every call, whatever the building.
   */
  public static void onCleanDump(Building building)
  {
    int bldID = building.buildingId;
    GLLib.debugLog(new StringBuffer("CleanDump ").append(bldID).toString());
    
    for (int i = 0; i < questCount; i++) {
      if (quests[i][1] == 4)
      {
        int questCount = quests[i][9];
        for (int j = 0; j < questCount; j++) {
          switch (quests[i][(j + 12)])
          {
          case 31: 
            advanceStep(i, j, building, "CleanDump");
            break;
          }
        }
      }
    }
  }
}
