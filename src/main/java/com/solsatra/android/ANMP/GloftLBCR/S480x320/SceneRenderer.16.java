/*
 * Draws and handles touch input for a scrolling menu built from tables of short arrays, where
 * element 0 of each entry picks its kind (23, 24, 27 or 28) and later elements pick a sub-case.
 * drawEntries2 paints the entries in order, shifted by accentX/accentY and bounded by GameState's
 * entry list. processPointer walks the same kind of table in reverse for hit tests, after first
 * passing the event through handleDrag. handleDrag and startFling share drag and fling state
 * through scrollState, scrollLimit, cellOffsets and gridCells. Per-item flags in dirtyFlags are
 * located through the group tables and stored as one byte per item.
 */
package com.solsatra.android.ANMP.GloftLBCR.S480x320;

import java.util.Vector;
import javax.microedition.lcdui.Graphics;

public final class SceneRenderer implements DeviceFlags, LayoutOffsets {
  /**
   * Indexed by command id; handleHint reads slot 36 as a list of entries, using elements 0, 1, 2,
   * 5 and 7.
   */
  private static short[][][] commandTable = null;
  
  /**
   * handleHint takes the animation of spriteCache[entry[5]][0] to measure a button frame.
   */
  private static SoundLayer[][] spriteCache = null;
  
  /**
   * Created lazily by findCacheValue; its CacheEntry elements are matched by array identity.
   */
  private static Vector cacheList = null;
  
  /**
   * Per group, the item ids; only the first itemCounts[i] of row i are searched.
   */
  private static short[][] itemIds;
  
  /**
   * groupBases[i] is where group i starts in dirtyFlags; itemCounts[i] is how many items group i
   * has.
   */
  private static short[] groupBases, itemCounts;
  
  /**
   * pageOffset is added to an entry's row index to get a slot, heldKey is added to msgId,
   * itemCount is the number of flags saved and loaded, menuDepth sums the drag travel, scrollLimit
   * holds the fling speed or snap target, and menuCursor chooses the fling mode.
   */
  private static int pageOffset = 0, heldKey = 0, itemCount, menuDepth, scrollLimit, accentX = 0, accentY = 0, menuCursor;
  
  /**
   * prevFocus keeps a fling state (3 or 4) to resume on release; layoutMode 0 scrolls on Y, any
   * other value on X.
   */
  private static int prevFocus, layoutMode;
  
  /**
   * Two pointer samples, where [0] is the older and [1] the newer; -1 marks an unset point.
   */
  private static int[][] gridCells;
  
  /**
   * x, y, width and height of the area a press must land in to arm dragging.
   */
  private static int[] cursorState;
  
  /**
   * [0] is the current scroll offset and [1] its maximum; every write clamps [0] into 0..[1].
   */
  private static int[] cellOffsets;
  
  /**
   * A press arms dragging only when scrollPos exceeds dragThreshold.
   */
  private static int dragThreshold, scrollPos;
  
  /**
   * One scroll step; scrollBy moves by it, and handleDrag uses it shifted right by 6 as its move
   * unit.
   */
  private static int scrollStep2;
  
  private static byte[] saveBuffer;
  
  /**
   * Matched against an item id divided by 100.
   */
  public static int[] groupIds;
  
  /**
   * While set, processPointer sends every event to action 36 and handleHint may press buttons.
   */
  public static boolean modalOpen;
  
  /**
   * One flag per item, addressed by findItemIndex.
   */
  public static boolean[] dirtyFlags;
  
  public static int sel_item_id_special = -1;
  
  /**
   * 0 means not scrolling, 1 armed by a press, 2 dragging, and 3 or 4 the two fling modes set by
   * startFling.
   */
  public static int scrollState;
  
  /**
   * 0 blocks handleHint; 1 allows only hint id 2; 2 allows only ids 3 and 4; other values allow
   * all three.
   */
  public static int autoPlayDelay;
  
  /**
   * Paints entries in table order, so later entries are drawn over earlier ones. A list row draws
   * only when accentX plus its row index (element 16, or 13 for kind 24) is below the entry list
   * size, and it is shifted down by accentY; with accentX 3, index 2 and a list of 5, slot 5 is
   * skipped.
   */
  private static void drawEntries2(Graphics g, int animId, int msgId, int subId, short[][] entries) {
    if (entries != null)
      for (int idx = 0; idx < entries.length; idx++) {
        short[] entry;
        int slot;
        switch (entries[idx][0]) {
          default:
            break;
          case 23:
            paintImage(g, animId, msgId, subId, entries[idx]);
            break;
          case 24:
            if (accentX + entries[idx][13] < GameState.sizeOf(GameState.entryList))
              drawGuiText(g, animId, msgId, subId + accentY, entries[idx], null);
            break;
          case 27:
            entry = entries[idx];
            if (entry != null) {
              switch (entry[5]) {
                default:
                  paintPanel(g, animId, msgId, subId, entry);
                  break;
                case 38:
                  switch (entry[7]) {
                    default:
                      paintPanel(g, animId, msgId, subId, entry);
                      break;
                    case 56:
                      // Row 0 clips to the list area before the rows draw; the clip stays until a
                      // kind-28 entry with index 3 restores the full screen.
                      if (entry[16] == 0)
                        GLLib.setClip(g, LayoutOffsets.listX,
                            LayoutOffsets.listY, 279, 198);
                      if (accentX + entry[16] < GameState.sizeOf(GameState.entryList))
                        paintPanel(g, animId, msgId, subId + accentY, entry);
                      break;
                  } 
                  break;
                case 6:
                  // The frame drawn is the one stored in entryInfo[slot][0].
                  slot = accentX + entry[16];
                  if (slot < GameState.sizeOf(GameState.entryList))
                    drawFrameAt(g, animId, msgId, subId + accentY, entry, GameState.entryInfo[slot][0]);
                  break;
                case 21:
                case 22:
                case 23:
                case 24:
                case 25:
                case 26:
                case 27:
                case 28:
                case 29:
                case 30:
                case 31:
                case 32:
                case 33:
                case 34:
                case 35:
                  // All fifteen sub-cases share this code: the sprite frame is 21 plus
                  // entryInfo[slot][1], and entryInfo[slot][2] is passed on.
                  slot = accentX + entry[16];
                  if (slot < GameState.sizeOf(GameState.entryList))
                    drawGuiSprite(g, animId, msgId, subId + accentY, entry,
                        21 + GameState.entryInfo[slot][1], GameState.entryInfo[slot][2], -1);
                  break;
                case 5:
                  switch (entry[7]) {
                    default:
                      paintPanel(g, animId, msgId, subId, entry);
                      break;
                    case 5:
                      if (accentX + entry[16] < GameState.sizeOf(GameState.entryList))
                        paintPanel(g, animId, msgId, subId + accentY, entry);
                      break;
                    case 14:
                      // At the first position an alternate frame 13 is shown instead of the panel.
                      if (accentX <= 0) {
                        drawFrameAt(g, animId, msgId, subId, entry, 13);
                      } else {
                        paintPanel(g, animId, msgId, subId, entry);
                      } 
                      break;
                    case 16:
                      // Near the end an alternate frame 15 is shown; with a list of 5 and accentX
                      // 2, 2 + 3 >= 5 picks it.
                      if (accentX + 3 >= GameState.sizeOf(GameState.entryList)) {
                        drawFrameAt(g, animId, msgId, subId, entry, 15);
                      } else {
                        paintPanel(g, animId, msgId, subId, entry);
                      } 
                      break;
                    case 11:
                    case 12:
                      if (accentX + entry[16] < GameState.sizeOf(GameState.entryList))
                        paintPanel(g, animId, msgId, subId + accentY, entry);
                      break;
                  } 
                  break;
              } 
            } 
            break;
          case 28:
            if (22 == entries[idx][7]) {
              if (accentX + entries[idx][16] < GameState.sizeOf(GameState.entryList))
                paintRect(g, animId, msgId, subId + accentY, entries[idx]);
              if ((int)entries[idx][16] == 3)
                GLLib.setClip(g, 0, 0, GameConfig.screenWidth,
                    GameConfig.screenHeight);
            } 
            break;
        } 
      }  
  }
  
  /**
   * Returns true when the event is consumed. doAction only gates side effects, because a hit
   * reports true either way. Entries are tested from last to first, so the topmost drawn entry
   * wins.
   */
  private static boolean processPointer(int animId, int msgId, int subId, short[][] entries, int eventType, boolean doAction) {
    if (entries == null)
      return false; 
    if (modalOpen) {
      applyAction(36, msgId, subId, eventType, doAction);
      return true;
    } 
    // On screens up to 1024 wide, drag tracking runs first: event 0 is consumed when the drag
    // acted, and event 2 is dropped while a scroll is in progress.
    if (GameConfig.screenWidth <= 1024) {
      boolean dragged = handleDrag(eventType);
      switch (eventType) {
        case 0:
          if (dragged)
            return true; 
          break;
        case 2:
          if (scrollState != 0)
            return false; 
          break;
      } 
    } 
    boolean result = false;
    for (int idx = entries.length - 1; idx >= 0; idx--) {
      short[] entry;
      int slot;
      switch (entries[idx][0]) {
        default:
          break;
        case 23:
          if (checkItemHit(animId, msgId, subId, entries[idx], eventType))
            return doAction ? true : true; 
          break;
        case 24:
          if (handleTouchEntity(animId, msgId, subId, entries[idx], eventType))
            return doAction ? true : true; 
          break;
        case 27:
          entry = entries[idx];
          // On wide screens the threshold is reset to 16 on each kind-27 entry before its hit
          // test.
          if (GameConfig.screenWidth > 1024)
            dragThreshold = 16; 
          if (entry != null)
            if (entry[5] == 5) {
              switch (entry[7]) {
                default:
                  if (checkEntityHit(animId, msgId, subId, entry, eventType, true)) {
                    result = doAction ? true : true;
                    break;
                  } 
                  break;
                case 9:
                  if (checkEntityHit(animId, msgId, subId, entry, eventType, true)) {
                    if (doAction) {
                      // Opens the list only when it has entries, resetting pageOffset so the first
                      // page shows; otherwise string 10246 is shown as a label.
                      if (GameState.sizeOf(GameState.entryList) > 0) {
                        pageOffset = 0;
                        setupLayout(LayoutOffsets.listX,
                            LayoutOffsets.listY, 279, 198, 0, 1,
                            GameState.sizeOf(GameState.entryList), 1, 3, 66);
                        GameState.setState(14, true);
                        GameState.playSound(35, 1);
                      } else {
                        showStateLabel(1, 10246, true, true);
                      } 
                      result = true;
                      break;
                    } 
                    result = true;
                    break;
                  } 
                  break;
                case 10:
                  if (checkEntityHit(animId, msgId, subId, entry, eventType, true)) {
                    if (doAction) {
                      // Same pattern for the grid view, gated on availableCount and falling back
                      // to string 10245.
                      if (GameState.availableCount > 0) {
                        pageOffset = 0;
                        setupLayout(LayoutOffsets.gridX,
                            LayoutOffsets.gridY,
                            380, 168, 1, 1, 60, 2, 10, 76);
                        GameState.setState(12, true);
                        GameState.playSound(35, 1);
                      } else {
                        showStateLabel(1, 10245, true, true);
                      } 
                      result = true;
                      break;
                    } 
                    result = true;
                    break;
                  } 
                  break;
                case 2:
                  // Only slots that exist and have a positive slot state are tappable; drawLabel
                  // shows a clock for the others.
                  slot = pageOffset + entry[16];
                  if (slot < GameState.slotCount && GameState.getSlotState(slot) > 0) {
                    // while dragging, a release must not trigger the entry
                    if ((eventType == 3 && scrollPos > dragThreshold)
                        ? 
                      
                      checkEntityHit(animId, msgId + heldKey, subId, entry, eventType, 
                        false) : 
                      checkEntityHit(animId, msgId + heldKey, subId, entry, eventType, 
                        true)) {
                      if (doAction) {
                        // The slot is stored before the state change so that the next state can
                        // read it.
                        sel_item_id_special = slot;
                        GameState.setState(26, true);
                        if (clickFeedback)
                          GameState.playSound(23, 1); 
                        result = true;
                        break;
                      } 
                      result = true;
                      break;
                    } 
                  } 
                  break;
              } 
            } else if (38 == entry[5]) {
              switch (entry[7]) {
                default:
                  if (checkEntityHit(animId, msgId, subId, entry, eventType, true)) {
                    result = doAction ? true : true;
                    break;
                  } 
                  break;
                case 7:
                  if (checkEntityHit(animId, msgId, subId, entry, eventType, true)) {
                    if (doAction) {
                      GameState.selectEntry(GameState.currentEntry);
                      GameState.setState(25, true);
                      GameState.playSound(16, 1);
                      result = true;
                      break;
                    } 
                    result = true;
                    break;
                  } 
                  break;
                case 10:
                  // Arrow buttons respond only when no drag or fling is active.
                  if (scrollState == 0) {
                    // Past the first page a hit scrolls back one step; on the first page the entry
                    // is offered to selectItem instead.
                    if (pageOffset > 0) {
                      if (checkEntityHit(animId, msgId, subId, entry, eventType, true)) {
                        if (doAction) {
                          scrollBy(-scrollStep2);
                          GameState.playSound(23, 1);
                          result = true;
                          break;
                        } 
                        result = true;
                        break;
                      } 
                      break;
                    } 
                    if (selectItem(animId, msgId, subId, entry, eventType, true, false)) {
                      if (doAction) {
                        GameState.playSound(24, 1);
                        result = true;
                        break;
                      } 
                      result = true;
                      break;
                    } 
                  } 
                  break;
                case 11:
                  if (scrollState == 0) {
                    // With pageOffset 5, 15 < 16 still allows a forward scroll; with 6 the hit
                    // goes to selectItem.
                    if (pageOffset + 10 < 16) {
                      if (checkEntityHit(animId, msgId, subId, entry, eventType, true)) {
                        if (doAction) {
                          scrollBy(scrollStep2);
                          GameState.playSound(23, 1);
                          result = true;
                          break;
                        } 
                        result = true;
                        break;
                      } 
                      break;
                    } 
                    if (selectItem(animId, msgId, subId, entry, eventType, true, false)) {
                      if (doAction) {
                        GameState.playSound(24, 1);
                        result = true;
                        break;
                      } 
                      result = true;
                      break;
                    } 
                  } 
                  break;
              } 
            }  
          if (result)
            return true; 
          break;
      } 
    } 
    return false;
  }
  
  /**
   * The id must be registered, because findItemIndex returns -1 for unknown ids and the array
   * access then throws.
   */
  public static boolean isPurchased(int itemID) {
    return dirtyFlags[findItemIndex(itemID)];
  }
  
  /**
   * Converts ticks to whole seconds and shows only the largest unit, truncated: 7200 seconds gives
   * "2" followed by string 8203, and 5399 seconds gives 1 in the same unit.
   */
  private static String formatDuration(int ticks) {
    StringBuffer result = new StringBuffer();
    int total = ticks / GameState.getTicksPerSecond();
    if (total >= 86400) {
      int str_idx = total / 86400;
      result.append(String.valueOf(str_idx) + " " + GameState.getString(8204));
    } else if (total >= 3600) {
      int str_idx = total / 3600;
      result.append(String.valueOf(str_idx) + " " + GameState.getString(8203));
    } else if (total >= 60) {
      int str_idx = total / 60;
      result.append(String.valueOf(str_idx) + " " + GameState.getString(8202));
    } else {
      result.append(String.valueOf(total) + " " + GameState.getString(8201));
    } 
    return result.toString();
  }
  
  // Formats seconds as hh:mm:ss.
  private static String formatClock(int secs) {
    // For example, 3725 gives 1 hour, a remainder of 125, then 02 minutes and 05 seconds, so
    // "01:02:05".
    StringBuffer result = new StringBuffer();
    int str_idx = secs / 3600;
    int rem = secs % 3600;
    result.append(String.valueOf(GameState.padNumber(str_idx, 2)) + ":");
    result.append(String.valueOf(GameState.padNumber(rem / 60, 2)) + ":");
    result.append(GameState.padNumber(rem % 60, 2));
    return result.toString();
  }
  
  /**
   * Item ids carry their group in the hundreds, so 1203 belongs to group 12.
   */
  private static int indexOfGroup(int itemID) {
    itemID /= 100;
    for (int i = 0; i < groupIds.length; i++) {
      if (itemID == groupIds[i])
        return i; 
    } 
    return -1;
  }
  
  // Maps an item id to its flat index into dirtyFlags, or -1.
  public static int findItemIndex(int itemID) {
    // For example, id 1203 with groupIds[2] = 12, groupBases[2] = 7 and the id found at j = 1
    // gives 8.
    int group = itemID / 100;
    for (int i = 0; i < groupIds.length; i++) {
      if (group == groupIds[i])
        for (int j = 0; j < itemCounts[i]; j++) {
          if (itemID == itemIds[i][j])
            return groupBases[i] + j; 
        }  
    } 
    return -1;
  }
  
  public static String getItemText(int itemId) {
    return lookupText(itemId, true);
  }
  
  /**
   * For example, an offset of 10 with val -30 clamps to 0, never below, and never above
   * cellOffsets[1].
   */
  private static void scrollBy(int val) {
    cellOffsets[0] = GLLib.min(GLLib.max(0, cellOffsets[0] + val),
        cellOffsets[1]);
  }
  
  /**
   * Tracks a drag across event 1 (arm), event 3 (move) and event 0 (end). Returns true when the
   * event should count as a drag rather than a tap.
   */
  private static boolean handleDrag(int evtType) {
    boolean act = false;
    switch (evtType) {
      case 0:
        if (GameState.touchMode == 0) {
          // On ending a drag, the fling speed is the older sample minus the current pointer on the
          // scroll axis, falling back to the previous pointer when no sample was stored.
          if (scrollState != 0 && scrollState != 1) {
            int val = 0;
            if (layoutMode == 0) {
              val = (gridCells[0][1] >= 0) ? 
                gridCells[0][1] : GLLib.prevPointerY;
              val -= GLLib.pointerY;
            } else {
              GLLib.debugLog("move_point[0][0] = " + 
                  gridCells[0][0] + " ,c" + 
                  GLLib.pointerX + " ,p" + 
                  GLLib.prevPointerX);
              val = (gridCells[0][0] >= 0) ? 
                gridCells[0][0] : GLLib.prevPointerX;
              val -= GLLib.pointerX;
            } 
            startFling(val);
            // A total travel of 15 or more makes the release count as a drag.
            if (menuDepth >= 15)
              act = true; 
            break;
          } 
          // A fling interrupted by a press with no drag resumes at zero speed.
          if (prevFocus == 4 || prevFocus == 3) {
            scrollState = prevFocus;
            prevFocus = 0;
            startFling(0);
            break;
          } 
          scrollState = 0;
          break;
        } 
        // In other touch modes only the travel decides, and it is reset for the next gesture.
        act = (menuDepth >= 15);
        menuDepth = 0;
        break;
      case 1:
        act = 
          GLLib.isPointerInRect(cursorState[0], cursorState[1], cursorState[2],
              cursorState[3]);
        // Arms only from idle, then clears the fling value, both samples and the travel so each
        // gesture starts fresh.
        if (act && scrollState == 0 && 
          scrollPos > dragThreshold) {
          if (scrollState == 4 || scrollState == 3)
            prevFocus = scrollState; 
          scrollState = 1;
          scrollLimit = 0;
          for (int idx = 0; idx < 2; idx++)
            setPoint(gridCells[idx], -1, -1); 
          menuDepth = 0;
        } 
        break;
      case 3:
        if (scrollState != 0) {
          scrollState = 2;
          int val;
          if (layoutMode == 0) {
            // A positive delta, from moving up or left, raises the offset.
            val = GLLib.prevPointerY - GLLib.pointerY;
          } else {
            val = GLLib.prevPointerX - GLLib.pointerX;
          } 
          int cellOffset = cellOffsets[0];
          // For example, a step of 256 gives a unit of 4, so val 5 becomes (5+3)/4 = 2 units = 8,
          // and val -5 becomes -8.
          int move_unit = scrollStep2 >> 6;
          if (move_unit == 0)
            move_unit = 1; 
          // round the move away from zero to whole units
          int steps = 0;
          if (val > 0) {
            steps = (val + move_unit - 1) / move_unit;
          } else if (val < 0) {
            steps = (val - move_unit + 1) / move_unit;
          } else {
            steps = val;
          } 
          steps *= move_unit;
          cellOffsets[0] = GLLib.min(
              GLLib.max(0, cellOffsets[0] + steps),
              cellOffsets[1]);
          menuDepth += 
            GLLib.abs(val);
          // The first move fills sample [0]; later moves shift [1] into [0] and store the current
          // point in [1], so [0] lags one sample behind for the fling speed.
          if (gridCells[0][0] < 0) {
            setPoint(gridCells[0], GLLib.pointerX,
                GLLib.pointerY);
          } else {
            if (gridCells[1][0] >= 0)
              setPoint(gridCells[0],
                  (int)gridCells[1][0],
                  (int)gridCells[1][1]); 
            setPoint(gridCells[1], GLLib.pointerX,
                GLLib.pointerY);
          } 
          // Reports a drag only if the clamped offset actually changed, so moving against a bound
          // does not count.
          if (cellOffset != cellOffsets[0])
            act = true; 
          break;
        } 
        act = false;
        break;
    } 
    return act;
  }
  
  /**
   * With menuCursor 0 this is a free fling whose speed is clamped to -200..200. Otherwise it
   * snaps: the offset rounds down to a step multiple, advances one step when val >= 0 and the
   * offset is not aligned, and is then clamped. With offset 130 and step 64, val 5 gives 192 and
   * val -5 gives 128.
   */
  private static void startFling(int val) {
    if (menuCursor == 0) {
      GLLib.debugLog("action type is release action scroll");
      scrollState = 4;
      scrollLimit = GLLib.min(GLLib.max(-200, val), 200);
    } else {
      GLLib.debugLog("action type is NOT release action scroll, param = " + 
          val);
      scrollState = 3;
      scrollLimit = cellOffsets[0] / scrollStep2 * 
        scrollStep2;
      if (val >= 0 && cellOffsets[0] % scrollStep2 != 0)
        scrollLimit += scrollStep2; 
      scrollLimit = GLLib.min(GLLib.max(0, scrollLimit),
          cellOffsets[1]);
    } 
  }
  
  public static void saveShop(int slot) {
    // One byte per item, 1 or 0, stored under "shopsave" plus the slot number; the buffer is
    // dropped afterwards.
    saveBuffer = new byte[itemCount];
    int pos = 0;
    for (int idx = 0; idx < itemCount; idx++)
      pos = GLLib.writeByte(saveBuffer, pos,
          dirtyFlags[idx] ? (byte)1 : (byte)0); 
    GameState.saveRecord("shopsave" + slot, saveBuffer);
    saveBuffer = null;
  }
  
  public static void loadShop(int slot) {
    saveBuffer = GameState.loadRecord("shopsave" + slot);
    // Only a byte equal to 1 marks an item; a missing record rebuilds the flags through
    // refreshUnlocks.
    if (saveBuffer != null) {
      int pos = 0;
      for (int idx = 0; idx < itemCount; idx++) {
        dirtyFlags[idx] = (GLLib.readByte(saveBuffer, pos) == 1);
        pos++;
      } 
      saveBuffer = null;
    } else {
      refreshUnlocks();
    } 
  }
  
  /**
   * The active tab is selectedTab, or defaultTab when that is -1. It hits only for tabs 1 to 5
   * with animId between tab*18+14 and 121, so tab 2 accepts 50..121.
   */
  private static boolean isTabHit(int animId) {
    boolean result = true;
    for (int idx = 1; idx < 6; idx++) {
      if (idx == ((GameState.selectedTab != -1)
          ? GameState.selectedTab : GameState.defaultTab) && animId >= (idx * 18 + 14) && animId <= 121)
        return result; 
    } 
    result = false;
    return result;
  }
  
  private static int offsetX(int x) {
    // Removes the centring margin to give coordinates in the 480x320 layout; on an 800-wide screen
    // the margin is 160, so x 200 becomes 40.
    return x - (ScreenCanvas.screenWidth - 480) / 2;
  }
  
  private static int offsetY(int y) {
    return y - (ScreenCanvas.screenHeight - 320) / 2;
  }
  
  /**
   * Finds the button in command 36 whose element 7 matches the hint (2 for id 3, 3 for id 4, 4 for
   * id 2) and presses the centre of its frame. A button at (100, 50) with a 40x20 frame is pressed
   * at (120, 60). Returns false when nothing matches.
   */
  public static boolean handleHint(int id) {
    boolean result = false;
    if (modalOpen && 
      autoPlayDelay != 0 && 
      (autoPlayDelay != 1 || id == 2) && 
      (autoPlayDelay != 2 || id == 3 || id == 4) && 
      commandTable[36] != null) {
      short[][] arg = commandTable[36];
      for (int idx = 0; idx < arg.length; idx++) {
        if (arg[idx][0] == 28)
          switch (arg[idx][7]) {
            case 2:
              if (id == 3) {
                AnimationSet state = spriteCache[arg[idx][5]][0].getAnimation();
                int buttonWidth = state.getFrameWidth(arg[idx][7]);
                int buttonHeight = state.getFrameHeight(arg[idx][7]);
                int left = arg[idx][1];
                int top = arg[idx][2];
                GameState.pressAt((left + buttonWidth / 2),
                    (top + buttonHeight / 2));
                return true;
              } 
              continue;
            case 3:
              if (id == 4) {
                AnimationSet state = spriteCache[arg[idx][5]][0].getAnimation();
                int buttonWidth = state.getFrameWidth(arg[idx][7]);
                int buttonHeight = state.getFrameHeight(arg[idx][7]);
                int left = arg[idx][1];
                int top = arg[idx][2];
                GameState.pressAt((left + buttonWidth / 2),
                    (top + buttonHeight / 2));
                return true;
              } 
              continue;
            case 4:
              if (id == 2) {
                AnimationSet state = spriteCache[arg[idx][5]][0].getAnimation();
                int buttonWidth = state.getFrameWidth(arg[idx][7]);
                int buttonHeight = state.getFrameHeight(arg[idx][7]);
                int left = arg[idx][1];
                int top = arg[idx][2];
                GameState.pressAt((left + buttonWidth / 2),
                    (top + buttonHeight / 2));
                return true;
              } 
              continue;
          }  
      } 
    } 
    return result;
  }
  
  public static int remapIndex(int animId) {
    // Substitutes alternate ids only on wide screens. Case 1 falls into case 10 when the screen is
    // narrow, where the same test fails and the id is kept. Case 49 also remaps at exactly 1024.
    switch (animId) {
      case 1:
        if (GameConfig.screenWidth > 1024) {
          animId = 53; 
          break;
        } 
      case 10:
        if (GameConfig.screenWidth > 1024)
          animId = 59; 
        break;
      case 2:
        if (GameConfig.screenWidth > 1024)
          animId = 56; 
        break;
      case 6:
        if (GameConfig.screenWidth > 1024)
          animId = 58; 
        break;
      case 7:
        if (GameConfig.screenWidth > 1024)
          animId = 55; 
        break;
      case 49:
        if (GameConfig.screenWidth >= 1024)
          animId = 52; 
        break;
    } 
    return animId;
  }
  
  /**
   * Keys match by array reference, not by contents. A null key, a new list, an empty list or no
   * match all give 0.
   */
  private static int findCacheValue(short[] key) {
    if (key == null)
      return 0; 
    if (cacheList == null) {
      cacheList = new Vector();
      return 0;
    } 
    int size = cacheList.size();
    if (size == 0)
      return 0; 
    for (int idx = 0; idx < size; idx++) {
      CacheEntry e = (CacheEntry)cacheList.elementAt(idx);
      if (e.key == key)
        return e.value; 
    } 
    return 0;
  }
  
  private static void drawLabel(Graphics g, int arg, int str_idx, int drawType, short[] entry) {
    if (entry == null)
      return; 
    int idx;
    // Element 11 chooses the text and element 13 is the row index; every case adds pageOffset and
    // heldKey like the touch code.
    switch (entry[11]) {
      default:
        break;
      case 0:
        idx = pageOffset + entry[13];
        if (idx < GameState.slotCount && 
          GameState.getSlotState(idx) <= 0) {
          String str = formatClock(GameState.getSlotTime(idx));
          drawValueText(g, arg, str_idx + heldKey,
              drawType, entry, str);
        } 
        break;
      case 1:
        idx = pageOffset + entry[13];
        if (idx < GameState.slotCount) {
          String str = GameState.padNumber(GameState.getSlotValue(idx), 3);
          drawValueText(g, arg, str_idx + heldKey,
              drawType, entry, str);
        } 
        break;
      case 2:
        idx = pageOffset + entry[13];
        // Rows past slotCount show string 10257 with a number filled in; index 7 gives ((7 - 6) +
        // 1) * 5 = 10.
        if (idx >= GameState.slotCount) {
          String str = 
            GLLib.replaceParam(GameState.getString(10257),
              String.valueOf(((idx - 6) + 1) * 5));
          drawValueText(g, arg, str_idx + heldKey,
              drawType, entry, str);
        } 
        // The row with index 11 restores the full-screen clip after the list is drawn.
        if (entry[13] == 11)
          GLLib.setClip(g, 0, 0, GameConfig.screenWidth,
              GameConfig.screenHeight); 
        break;
    } 
  }
}
