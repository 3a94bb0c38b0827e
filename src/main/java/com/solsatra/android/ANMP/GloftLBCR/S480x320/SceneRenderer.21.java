/*
 * Drives table-described screens: each screen is an array of short[] entries whose element 0 picks
 * a kind, and routines either paint entries in array order or walk them from last to first to test
 * a pointer event, returning true once an entry handles it. Sprite layers are built ahead of
 * drawing by loadSprites, which reads commandTable and fills spriteCache, with spriteRefCounts and
 * playerSpriteCounts tracking use and slot assignment per sprite id. Hit routines change GameState
 * only when apply is true, so the same call can probe for a hit without side effects. Shared
 * statics such as cursorIndex, modalOpen, currentLevel and baseY carry menu state between painting
 * and input handling.
 */
package com.solsatra.android.ANMP.GloftLBCR.S480x320;

import javax.microedition.lcdui.Graphics;

public final class SceneRenderer
  implements DeviceFlags, LayoutOffsets
{
  /**
   * Set when an entry with action 1000 is hit with apply on in handleSpriteEvents; once set it
   * suppresses the empty-tap callback there.
   */
  private static boolean exitRequested;
  /**
   * Page position read by paintMenuItems2: 0 is the header page with clipped content, and each
   * higher value moves text ids two apart.
   */
  static int cursorIndex;
  /**
   * While true, handleSpriteTouch sends every event to list 36 and reports it handled, ignoring
   * the screen's own entries.
   */
  public static boolean modalOpen;
  /**
   * Set to 4 around one text-block draw in paintMenuItems2 for three purchase states, then put
   * back to 0.
   */
  private static int baseY;
  /**
   * Sprite layers indexed by sprite id, then slot; slot 0 holds the shared layer and the slots
   * handed out from playerSpriteCounts hold per-entry layers.
   */
  private static SoundLayer[][] spriteCache = null;
  /**
   * -1 until handleMenuSelect stores the action (0 or 2) of a chosen entry; handleSpriteTouch acts
   * on the value 6 when its dialog returns 3.
   */
  public static int currentLevel = -1;
  /**
   * Per sprite id, how many entries refer to it; loadSprites bumps it for every kind-27/28 entry
   * with id below 53, including entries that reuse a layer or exceed the slot limit.
   */
  private static short[] spriteRefCounts = null;
  /**
   * Next free per-entry slot for each sprite id, capped at 20 by loadSprites; the value handed out
   * becomes the entry's slot in element 6.
   */
  private static short[] playerSpriteCounts = null;
  /**
   * Per-screen entry lists; loadSprites reads element 5 as sprite id, 8 as animation (negative
   * means use the shared slot), 7 as a flag for applying that animation, and writes the chosen
   * slot into element 6.
   */
  private static short[][][] commandTable = null;

  /**
   * Creates missing sprite layers for one screen, either all at once (startIndex -1) or in batches
   * from startIndex, returning true only when the loop reaches the table's end; a screen with no
   * table counts as done. Example: startIndex 0 with 25 layers to build stops after the tenth and
   * stores the next index in GameState.spriteLoadIndex, so passing that back builds ten more, and
   * the third call finishes and resets the index to 0.
   */
  public static boolean loadSprites(int screen, int variant, int startIndex)
  {
    boolean done = false;
    if (commandTable[screen] == null)
      return true;
    int j = startIndex == -1 ? 0 : startIndex;
    int created = 0;
    GLLib.resetLoadTimer();
    for (; j < commandTable[screen].length; j++)
    {
      switch (commandTable[screen][j][0])
      {
      default:
        break;
      case 27:
        // Sprite ids of 53 and above are skipped entirely, neither loaded nor counted.
        if (commandTable[screen][j][5] < 53)
        {
          // A negative animation in element 8 means the entry shares slot 0 of its sprite, which
          // is created only once.
          if (commandTable[screen][j][8] < 0)
          {
            commandTable[screen][j][6] = 0;
            if (spriteCache[commandTable[screen][j][5]][0] == null)
            {
              spriteCache[commandTable[screen][j][5]][0] = GameState.createLayer(commandTable[screen][j][0], commandTable[screen][j][5], variant);
              created++;
            }
          }
          else if (playerSpriteCounts[commandTable[screen][j][5]] < 20)
          {
            // Hands out the next slot, so two entries for the same sprite on a fresh count get
            // slots 0 and 1; a layer already in that slot from an earlier load is reused.
            commandTable[screen][j][6] = playerSpriteCounts[commandTable[screen][j][5]]++;
            if (spriteCache[commandTable[screen][j][5]][commandTable[screen][j][6]] == null)
            {
              spriteCache[commandTable[screen][j][5]][commandTable[screen][j][6]] = GameState.createLayer(commandTable[screen][j][0], commandTable[screen][j][5], variant);
              // The entry's animation is applied at creation only when element 7 is negative.
              if (commandTable[screen][j][7] < 0)
                spriteCache[commandTable[screen][j][5]][commandTable[screen][j][6]].setAnimationIndex(commandTable[screen][j][8], -1);
              created++;
            }
          }
          else
          {
            // Past 20 slots the entry gets no layer and its element 6 keeps its old value; the
            // reference count below is still bumped.
            GLLib.debugLog(new StringBuffer("s_playerCreatedCnt[").append(commandTable[screen][j][5]).append("] is over MAX_PLAYER_EACH_SPRITE(20").toString());
          }
          spriteRefCounts[commandTable[screen][j][5]]++;
        }
        break;
      case 28:
        if (commandTable[screen][j][5] < 53)
        {
          if (commandTable[screen][j][8] < 0)
          {
            commandTable[screen][j][6] = 0;
            if (spriteCache[commandTable[screen][j][5]][0] == null)
            {
              // Unlike case 27, this kind builds its layer with a fixed kind of 27 instead of the
              // entry's own kind.
              spriteCache[commandTable[screen][j][5]][0] = GameState.createLayer(27, commandTable[screen][j][5], variant);
              created++;
            }
          }
          else if (playerSpriteCounts[commandTable[screen][j][5]] < 20)
          {
            commandTable[screen][j][6] = playerSpriteCounts[commandTable[screen][j][5]]++;
            if (spriteCache[commandTable[screen][j][5]][commandTable[screen][j][6]] == null)
            {
              spriteCache[commandTable[screen][j][5]][commandTable[screen][j][6]] = GameState.createLayer(27, commandTable[screen][j][5], variant);
              if (commandTable[screen][j][7] < 0)
                spriteCache[commandTable[screen][j][5]][commandTable[screen][j][6]].setAnimationIndex(commandTable[screen][j][8], -1);
              created++;
            }
          }
          else
          {
            GLLib.debugLog(new StringBuffer("s_playerCreatedCnt[").append(commandTable[screen][j][5]).append("] is over MAX_PLAYER_EACH_SPRITE(20").toString());
          }
          spriteRefCounts[commandTable[screen][j][5]]++;
        }
        break;
      }
      // when resuming an incremental load, stop after 10 new sprites and remember where to continue
      if ((startIndex != -1) && (created >= 10))
      {
        GameState.spriteLoadIndex = j + 1;
        break;
      }
    }
    // j equals the length only when the loop ran out rather than breaking on the batch limit; a
    // break on the last entry leaves j one short, so that call returns false and the next call,
    // starting at the length, returns true.
    if (j == commandTable[screen].length)
    {
      GameState.spriteLoadIndex = 0;
      done = true;
    }
    return done;
  }

  /**
   * Tests an event against kind-27/28 entries from last to first, so later entries win. Entries
   * flagged 1 in element 17 outside secondary mode act on a hit: confirm for 3000 or 3002, return
   * to the previous state for 3001. Other entries act only on action 1000, setting exitRequested;
   * a hit with another action, under apply, falls through to earlier entries. When nothing
   * returns, GameState.onEmptyTap may fire.
   */
  private static boolean handleSpriteEvents(int menuId, int x, int y, short[][] items, int eventType, boolean apply)
  {
    if (items == null)
      return false;
    for (int i = -1 + items.length; i >= 0; i--)
    {
      switch (items[i][0])
      {
      default:
        break;
      case 27:
      case 28:
      {
        short visibility = items[i][17];
        short action = items[i][16];
        // In secondary mode, entries flagged 1 are handled by the general path below like any
        // other entry.
        if ((visibility == 1) && (!GameState.secondaryMode))
        {
          if (checkEntityHit(menuId, x, y, items[i], eventType, true))
          {
            if (apply)
            {
              if ((action == 3000) || (action == 3002))
              {
                GameState.handleConfirm();
              }
              else if (action == 3001)
              {
                GameState.prepareTransition();
                GameState.setTransitionType(28);
                GameState.changeState(GameState.previousState, false);
              }
            }
            return true;
          }
          break;
        }
        if (checkEntityHit(menuId, x, y, items[i], eventType, true))
        {
          if (!apply)
            return true;
          if (action == 1000)
          {
            exitRequested = true;
            if (GameState.secondaryMode)
              shutdownAudio(true);
            return true;
          }
        }
        break;
      }
      }
    }
    // Reached only when no entry returned; the callback needs event type 0, game mode 2, screen
    // mode 0 or 2, touch state 1, and no exit requested.
    if ((GameState.gameMode == 2) && (!exitRequested) && ((GameState.screenMode == 0) || (GameState.screenMode == 2)) && (eventType == 0) && (GameState.touchState == 1))
      GameState.onEmptyTap();
    return false;
  }

  /**
   * Forwards to setupLabel with -1 for both trailing numeric arguments and null for the last.
   */
  public static void paintFrame(int id, int x, int y)
  {
    setupLabel(id, x, y, -1, -1, null);
  }

  /**
   * Paints entries in array order, so later ones draw over earlier ones; kinds 21 to 24 and 27
   * each map to one draw routine, and other kinds, 28 included, are not drawn.
   */
  private static void paintSprites2(Graphics graphics, int menuId, int x, int y, short[][] items)
  {
    if (items == null)
      return;
    for (int i = 0; i < items.length; i++)
    {
      switch (items[i][0])
      {
      default:
        break;
      case 21:
        drawSprite(graphics, menuId, x, y, items[i]);
        break;
      case 22:
        paintSprite(graphics, menuId, x, y, items[i]);
        break;
      case 23:
        paintImage(graphics, menuId, x, y, items[i]);
        break;
      case 24:
        drawGuiText(graphics, menuId, x, y, items[i], null);
        break;
      case 27:
        paintPanel(graphics, menuId, x, y, items[i]);
        break;
      }
    }
  }

  /**
   * Checks kind-27/28 entries from last to first without any empty-tap fallback; with apply off
   * the first hit returns true at once. With apply on, action 1000 and flagged-1 entries outside
   * secondary mode act and then fall through to earlier entries, while in secondary mode any other
   * hit returns true, storing actions 10 to 14 as slots 0 to 4.
   */
  private static boolean checkSpriteHit(int menuId, int x, int y, short[][] items, int eventType, boolean apply)
  {
    if (items == null)
      return false;
    for (int i = -1 + items.length; i >= 0; i--)
    {
      switch (items[i][0])
      {
      default:
        break;
      case 27:
      case 28:
        if (checkEntityHit(menuId, x, y, items[i], eventType, true))
        {
          if (!apply)
            return true;
          if (items[i][16] == 1000)
          {
            if (GameState.secondaryMode)
              shutdownAudio(true);
            break;
          }
          if ((items[i][17] == 1) && (!GameState.secondaryMode))
          {
            if (!apply)
              return true;
            if ((items[i][16] == 3000) || (items[i][16] == 3002))
            {
              GameState.handleConfirm();
              break;
            }
            if (items[i][16] == 3001)
            {
              GameState.prepareTransition();
              GameState.setTransitionType(28);
              GameState.changeState(GameState.previousState, false);
            }
            break;
          }
          if ((GameState.secondaryMode) && (items[i][17] != 1))
          {
            if (!apply)
              return true;
            switch (items[i][16])
            {
            case 10:
            case 11:
            case 12:
            case 13:
            case 14:
              // Example: action 12 selects slot 2.
              GameState.selectedSlot = (items[i][16] - 10);
              return true;
            default:
              return true;
            }
          }
        }
        break;
      }
    }
    return false;
  }

  /**
   * Paints in array order like paintSprites2, but each kind reads a mode flag (element 11, 12, 14
   * or 17 by kind): 1 hides the entry in secondary mode, 2 hides it outside it, and any other
   * value always draws.
   */
  private static void paintVisibleSprites(Graphics graphics, int menuId, int x, int y, short[][] items)
  {
    if (items == null)
      return;
    for (int i = 0; i < items.length; i++)
    {
      switch (items[i][0])
      {
      default:
        break;
      case 21:
        if (((items[i][11] == 1) && (GameState.secondaryMode)) || ((items[i][11] == 2) && (!GameState.secondaryMode)))
          break;
        drawSprite(graphics, menuId, x, y, items[i]);
        break;
      case 22:
        if (((items[i][12] == 1) && (GameState.secondaryMode)) || ((items[i][12] == 2) && (!GameState.secondaryMode)))
          break;
        paintSprite(graphics, menuId, x, y, items[i]);
        break;
      case 23:
        if (((items[i][12] == 1) && (GameState.secondaryMode)) || ((items[i][12] == 2) && (!GameState.secondaryMode)))
          break;
        paintImage(graphics, menuId, x, y, items[i]);
        break;
      case 24:
        if (((items[i][14] == 1) && (GameState.secondaryMode)) || ((items[i][14] == 2) && (!GameState.secondaryMode)))
          break;
        switch (items[i][13])
        {
        default:
          drawGuiText(graphics, menuId, x, y, items[i], null);
          break;
        case 0:
          // Style 0 is a banner drawn only while the banner is up, shifted by the banner offsets,
          // with string 12301 except in screen mode 1, where the entry's own string id is used.
          if (GameState.bannerVisible)
          {
            String str = GameState.getString(1 == GameState.screenMode ? (int)items[i][11] : 12301);
            drawGuiText(graphics, menuId, offsetX(x + GameState.bannerOffsetX), y + GameState.bannerOffsetY, items[i], str);
          }
          break;
        }
        break;
      case 25:
      {
        if (((items[i][14] == 1) && (GameState.secondaryMode)) || ((items[i][14] == 2) && (!GameState.secondaryMode)))
          break;
        // The label is formatNumber's result for the collected count, a slash and 85; e.g. if
        // formatNumber returns "07" the text reads "07/85".
        StringBuffer buffer = new StringBuffer().append(GameState.formatNumber(GameState.collectedCount, 2)).append(new StringBuffer("/").append(String.valueOf(85)).toString());
        drawGuiText(graphics, menuId, x, y, items[i], buffer.toString());
        break;
      }
      case 27:
        // Besides the mode flag, an entry with action 1000 is drawn only in secondary mode.
        if (((items[i][17] == 1) && (GameState.secondaryMode)) || ((items[i][17] == 2) && (!GameState.secondaryMode)) || ((items[i][16] == 1000) && (!GameState.secondaryMode)))
          break;
        paintPanel(graphics, menuId, x, y, items[i]);
        break;
      case 28:
        if (((items[i][17] == 1) && (GameState.secondaryMode)) || ((items[i][17] == 2) && (!GameState.secondaryMode)))
          break;
        paintRect(graphics, menuId, x, y, items[i]);
        break;
      }
    }
  }

  /**
   * Sends the event to per-kind touch tests from last entry to first and returns true on the first
   * hit; apply changes nothing for kinds 20, 22, 23 and 24. Kind 27 with sprite 53 or 1 responds
   * only when element 7 is 5; other kind-27 entries respond only in secondary mode and select an
   * item for element 7 values 26 to 30. Kind 28 handles confirm and back for flagged-1 entries
   * outside secondary mode.
   */
  private static boolean checkSpriteCollision(int menuId, int x, int y, short[][] items, int eventType, boolean apply)
  {
    if (items == null)
      return false;
    for (int i = -1 + items.length; i >= 0; i--)
    {
      switch (items[i][0])
      {
      default:
        break;
      case 20:
        if (checkTouch(menuId, x, y, items[i], eventType))
        {
          if (!apply)
            return true;
          return true;
        }
        break;
      case 22:
        if (touchSprite(menuId, x, y, items[i], eventType))
        {
          if (!apply)
            return true;
          return true;
        }
        break;
      case 23:
        if (touchImage(menuId, x, y, items[i], eventType))
        {
          if (!apply)
            return true;
          return true;
        }
        break;
      case 24:
        if (handleTouchEntity(menuId, x, y, items[i], eventType))
        {
          if (!apply)
            return true;
          return true;
        }
        break;
      case 27:
        if ((items[i][5] == 53) || (items[i][5] == 1))
        {
          if ((items[i][7] == 5) && (checkEntityHit(menuId, x, y, items[i], eventType, true)))
          {
            if (!apply)
              return true;
            if (GameState.secondaryMode)
              shutdownAudio(true);
            return true;
          }
        }
        else if ((GameState.secondaryMode) && (checkEntityHit(menuId, x, y, items[i], eventType, true)))
        {
          if (!apply)
            return true;
          switch (items[i][7])
          {
          default:
            break;
          case 26:
          case 27:
          case 28:
          case 29:
          case 30:
            GameState.selectItem(items[i][16]);
            break;
          }
          return true;
        }
        break;
      case 28:
        if ((items[i][17] == 1) && (!GameState.secondaryMode) && (checkEntityHit(menuId, x, y, items[i], eventType, true)))
        {
          if (!apply)
            return true;
          if ((items[i][16] == 3000) || (items[i][16] == 3002))
          {
            GameState.handleConfirm();
            return true;
          }
          if (items[i][16] == 3001)
          {
            GameState.prepareTransition();
            GameState.setTransitionType(28);
            GameState.changeState(GameState.previousState, false);
          }
          return true;
        }
        break;
      }
    }
    return false;
  }

  /**
   * Paints kinds 23, 24, 27 and 28 in array order; kind 24 draws only for style values 0 to 6, and
   * an exception from that draw is caught so later entries still paint.
   */
  private static void paintSpecialSprites(Graphics graphics, int menuId, int x, int y, short[][] items)
  {
    if (items == null)
      return;
    for (int i = 0; i < items.length; i++)
    {
      switch (items[i][0])
      {
      default:
        break;
      case 23:
        paintImage(graphics, menuId, x, y, items[i]);
        break;
      case 24:
      {
        short[] entry = items[i];
        if (entry != null)
        {
          try
          {
            switch (entry[13])
            {
            default:
              break;
            case 0:
              drawGuiText(graphics, menuId, x, y, entry, null);
              break;
            case 1:
              drawGuiText(graphics, menuId, x, y, entry, null);
              break;
            case 2:
              drawGuiText(graphics, menuId, x, y, entry, null);
              break;
            case 3:
              drawGuiText(graphics, menuId, x, y, entry, null);
              break;
            case 4:
              drawGuiText(graphics, menuId, x, y, entry, null);
              break;
            case 5:
              drawGuiText(graphics, menuId, x, y, entry, null);
              break;
            case 6:
              drawGuiText(graphics, menuId, x, y, entry, null);
              break;
            }
          }
          catch (Exception ignored)
          {
            // a failed text draw is skipped
          }
        }
        break;
      }
      case 27:
        paintPanel(graphics, menuId, x, y, items[i]);
        break;
      case 28:
      {
        short action = items[i][16];
        // Action 7 is hidden while the feature is disabled or locked and action 8 while the option
        // is unavailable; every other action draws.
        if (action == 7 ? !GameState.featureEnabled || GameState.featureLocked : action == 8 && !GameState.optionAvailable)
          break;
        paintRect(graphics, menuId, x, y, items[i]);
        break;
      }
      }
    }
  }

  /**
   * While modalOpen, every event goes to list 36 and counts as handled, whatever the entries hold.
   * Otherwise entries are tested from last to first, with kinds 27 and 28 going through
   * activateItem, which receives apply itself.
   */
  private static boolean handleSpriteTouch(int menuId, int x, int y, short[][] items, int eventType, boolean apply)
  {
    if (items == null)
      return false;
    if (modalOpen)
    {
      switch (applyListAction(36, x, y, eventType, apply))
      {
      default:
        break;
      // Result 3 does work only when currentLevel is 6; result 4 just hides the dialog.
      case 3:
        switch (currentLevel)
        {
        default:
          break;
        case 6:
          GameState.dialogVisible = false;
          if ((GameState.currentScreen == 28) && (null != GameState.session))
          {
            // The score loses the penalty percent in integer math: 1000 points at 15 percent lose
            // 150, leaving 850.
            GameState.session.score -= GameState.session.score * GameState.getPenaltyPercent() / 100;
            GameState.session.scoreChanged = true;
          }
          GameState.applyRetries(GameState.retryCount);
          GameState.resetLevel();
          GloftLBCR.restartRequested = true;
          // Saving comes after the penalty, retries and reset, so the save records their result.
          GameState.saveProgress();
          GLLib.resetKeys();
          GameState.changeState(-1, true);
          break;
        }
        break;
      case 4:
        GameState.dialogVisible = false;
        break;
      }
      return true;
    }
    for (int j = -1 + items.length; j >= 0; j--)
    {
      switch (items[j][0])
      {
      default:
        break;
      case 23:
        if (touchImage(menuId, x, y, items[j], eventType))
        {
          if (!apply)
            return true;
          return true;
        }
        break;
      case 24:
        if (handleTouchEntity(menuId, x, y, items[j], eventType))
        {
          if (!apply)
            return true;
          return true;
        }
        break;
      case 27:
      case 28:
        if (activateItem(menuId, x, y, items[j], eventType, apply))
          return true;
        break;
      }
    }
    return false;
  }

  /**
   * Paints a paged menu in array order; entry 10 is the header whose rectangle (elements 1, 2, 5,
   * 6) clips page-0 content, so the array needs at least 11 entries. Content flagged 1 shows only
   * on page 0, shifted down by findCacheValue(header), and the clip is then reset to the full
   * screen.
   */
  private static void paintMenuItems2(Graphics graphics, int menuId, int x, int y, short[][] items)
  {
    if (items == null)
      return;
    short[] header = items[10];
    for (int i = 0; i < items.length; i++)
    {
      switch (items[i][0])
      {
      default:
        break;
      case 21:
        drawSprite(graphics, menuId, x, y, items[i]);
        break;
      case 22:
        paintSprite(graphics, menuId, x, y, items[i]);
        break;
      case 23:
        paintImage(graphics, menuId, x, y, items[i]);
        break;
      case 24:
      {
        // Fetched for each kind-24 entry, though only style 3 shows it.
        int pageCount = getPageCount();
        if (items[i][14] == 1)
        {
          if (cursorIndex == 0)
          {
            GLLib.setClip(header[1], header[2], header[5], header[6]);
            drawGuiText(graphics, menuId, x, y + findCacheValue(header), items[i], null);
            GLLib.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
          }
          break;
        }
        switch (items[i][13])
        {
        default:
          drawGuiText(graphics, menuId, x, y, items[i], null);
          break;
        case 1:
        {
          // Page 0 uses 44 plus element 11, other pages use element 11 plus twice (cursorIndex -
          // 1); e.g. element 11 of 500 on page 3 gives 504.
          int textId = cursorIndex == 0 ? 2 + (42 + items[i][11]) : items[i][11] + (cursorIndex - 1 << 1);
          // The id is written into a copy, so the table entry keeps its own string id.
          short[] copy = new short[items[i].length];
          System.arraycopy(items[i], 0, copy, 0, copy.length);
          copy[11] = (short)textId;
          drawGuiText(graphics, menuId, x, y, copy, null);
          break;
        }
        case 2:
        {
          // Page 0 passes -1 as the text id.
          int textId = -1;
          if (cursorIndex != 0)
          {
            textId = items[i][11] + (cursorIndex - 1 << 1);
            if (cursorIndex == 21)
            {
              // the store entry text depends on the shop the build targets
              textId = GloftLBCR.config.getProperty("GAME-SHOP").equals("googleplay") ? GameState.premiumOwned ? 17463 : 17460 : GameState.premiumOwned ? 17451 : 17449;
            }
          }
          short[] copy = new short[items[i].length];
          System.arraycopy(items[i], 0, copy, 0, copy.length);
          copy[11] = (short)textId;
          if (items[i][13] == 2)
          {
            if ((GameState.purchaseState == 15) || (GameState.purchaseState == 17) || (GameState.purchaseState == 16))
              baseY = 4;
            drawGuiTextBlock(graphics, menuId, x, y, copy, null, items[i], 100, false);
            baseY = 0;
            break;
          }
          drawGuiText(graphics, menuId, x, y, copy, null);
          break;
        }
        case 3:
          // Shows the 1-based page, e.g. cursorIndex 2 of 5 pages reads "3/5".
          drawGuiText(graphics, menuId, x, y, items[i], new StringBuffer().append(1 + cursorIndex).append("/").append(pageCount).toString());
          break;
        }
        break;
      }
      case 27:
        if (items[i][17] == 1)
        {
          if (cursorIndex == 0)
          {
            GLLib.setClip(header[1], header[2], header[5], header[6]);
            paintPanel(graphics, menuId, x, findCacheValue(header) + y, items[i]);
            GLLib.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
          }
          break;
        }
        // Entries flagged 2 are hidden on page 0, and action 10 is hidden while online is
        // unavailable.
        if (((items[i][17] == 2) && (cursorIndex == 0)) || ((!GameState.onlineAvailable) && (items[i][16] == 10)))
          break;
        // The array position, not the kind, picks these cases: entry 6 is not painted alone but
        // passed with entry 5 to drawGuiSlider along with the header's cached range and value, and
        // with no cached entry neither is drawn.
        switch (i)
        {
        default:
          paintPanel(graphics, menuId, x, y, items[i]);
          break;
        case 6:
          break;
        case 5:
          CacheEntry entry = (CacheEntry)findEntityWrapper(header);
          if (entry != null)
            drawGuiSlider(graphics, menuId, x, y, items[i], items[6], 38, 81, entry.rangeStart, entry.rangeEnd, entry.value);
          break;
        }
        break;
      }
    }
  }

  /**
   * Tracks dragging before any hit test, even with no entries: event 1 starts a drag at the
   * pointer's y, event 0 with touch state 0 ends it, and event 3 sets scroll speed to one sixth of
   * the distance moved up, capped at 15. Example: start 200, pointer 80 gives 20, clamped to 15;
   * moving down gives a negative speed, left unbounded. Hit entries with action 0 or 2 store it in
   * currentLevel and switch to state 18 when apply is set; other hits only report true.
   */
  private static boolean handleMenuSelect(int menuId, int x, int y, short[][] items, int eventType, boolean apply)
  {
    int maxSpeed = 15;
    if (eventType == 1)
    {
      GameState.dragging = true;
      GameState.dragStartY = GLLib.pointerY;
    }
    if ((eventType == 0) && (GameState.touchState == 0))
      GameState.dragging = false;
    if (eventType == 3)
    {
      int speed = (GameState.dragStartY - GLLib.pointerY) / 6;
      GameState.setScrollSpeed(15 >= speed ? speed : maxSpeed);
    }
    if (items == null)
      return false;
    for (int i = -1 + items.length; i >= 0; i--)
    {
      switch (items[i][0])
      {
      default:
        break;
      case 27:
      case 28:
      {
        short[] entry = items[i];
        boolean hit = false;
        if (entry != null)
        {
          switch (entry[16])
          {
          case 0:
          case 2:
            if (checkEntityHit(menuId, x, y, entry, eventType, true))
            {
              hit = true;
              if (apply)
              {
                currentLevel = entry[16];
                GameState.changeState(18, true);
                GameState.setSelection(0);
                GameState.setSetting(16, 1);
              }
            }
            break;
          default:
            if (checkEntityHit(menuId, x, y, entry, eventType, true))
              hit = true;
            break;
          }
        }
        if (hit)
          return true;
        break;
      }
      }
    }
    return false;
  }

  /**
   * Paints HUD entries in array order: kind 27 with action 4 shows only while retries remain, and
   * kind 28 only for action 0.
   */
  private static void paintHudSprites(Graphics graphics, int menuId, int x, int y, short[][] items)
  {
    if (items == null)
      return;
    for (int i = 0; i < items.length; i++)
    {
      switch (items[i][0])
      {
      default:
        break;
      case 21:
        drawSprite(graphics, menuId, x, y, items[i]);
        break;
      case 22:
        paintSprite(graphics, menuId, x, y, items[i]);
        break;
      case 23:
        paintImage(graphics, menuId, x, y, items[i]);
        break;
      case 27:
        if ((4 != items[i][16]) || (GameState.retryCount > 0))
          paintPanel(graphics, menuId, x, y, items[i]);
        break;
      case 28:
        if (items[i][16] == 0)
          paintRect(graphics, menuId, x, y, items[i]);
        break;
      case 24:
        switch (items[i][13])
        {
        default:
          drawGuiText(graphics, menuId, x, y, items[i], null);
          break;
        case 1:
          // Style 1 is a scrolled text area clipped to the entry's rectangle; its y moves up by
          // scrollOffset and down by the entry's height, and formatString inserts displayValue
          // into its string.
          GLLib.setClip(items[i][1], items[i][2], items[i][5], items[i][6]);
          int textY = y - GameState.scrollOffset + items[i][6];
          String text = GameState.getString(items[i][11]);
          String valueText = String.valueOf(GameState.displayValue);
          String label = GLLib.formatString(text, valueText);
          drawGuiText(graphics, menuId, x, textY, items[i], label);
          // measure the scrollable text height once
          if (GameState.lineHeight == -1)
          {
            AnimationSet animationSet = GameState.animationSets[items[i][7]];
            GameState.lineHeight = AnimationSet.frameSizes[0];
            // Integer math: with entry height 40, lineHeight 10 and set height 7 this gives 40 + 3
            // * 70 / 2 = 145.
            GameState.contentHeight = (items[i][6] + 3 * (GameState.lineHeight * animationSet.getHeight()) / 2);
          }
          GLLib.setGraphicsClip(GLLib.currentGraphics, 0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
          break;
        }
        break;
      }
    }
  }
}
