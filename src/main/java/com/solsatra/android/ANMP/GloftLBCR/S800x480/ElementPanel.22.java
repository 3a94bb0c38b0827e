package com.solsatra.android.ANMP.GloftLBCR.S800x480;

import javax.microedition.lcdui.Graphics;

/**
 * Holds only static menu state. Paint loops walk entries in array order; entries[i][0] picks the
 * entry kind and index 16 picks the id.
 */
public final class ElementPanel
  implements DeviceFlags, LayoutConstants
{
  public static int inputLocked;
  public static int lastSelectedType = -1;
  private static int scrollStep;
  private static boolean dialogAllowBack;
  private static boolean dialogPausesGame;
  public static boolean buyPending = false;
  static int currentLevel2;
  static boolean active;
  private static int idleTimer;
  private static long lastPauseTime;
  private static int parallaxRemainder;
  public static boolean menuActive;
  static int itemIndex;
  public static int dialogType;
  private static String dialogText;

  private static boolean navigateMenu(int x, int y, int z, short[][] entries, int kind, boolean trigger)
  {
    if (entries == null)
      return false;
    // Hit tests run from the last entry to the first, the reverse of the paint loops. The entry
    // drawn on top therefore gets the touch first.
    for (int i = entries.length - 1; i >= 0; i--)
      switch (entries[i][0])
      {
      default:
        break;
      case 24:
        // The result of touchObject is ignored here, so a hit on this entry never stops the scan.
        touchObject(x, y, z, entries[i], kind);
        break;
      case 27:
        short[] entry = entries[i];
        int handled = 0;

        if (entry != null)
        {
          // getMenuY() serves as the page count for the wraparound below.
          int pageCount = getMenuY();

          switch (entry[16])
          {
          case 4:
            if (touchObjectAt(x, y, z, entry, kind, true))
            {
              // An entry counts as handled on a plain hit, before trigger is checked. A
              // non-triggering touch is still consumed, and paging or sounds only happen when
              // trigger is set.
              handled = 1;

              if (trigger)
              {
                // Steps back one page with wraparound. pageCount is added before the modulo
                // because Java's % keeps the sign of the dividend, so 0 - 1 would give -1. With 4
                // pages, page 0 goes to 3. pageCount must be above zero, or the modulo throws
                // ArithmeticException.
                currentLevel2 = ((currentLevel2 + pageCount - 1) % pageCount);
                newPendingList();
                GameState.playSound(23, 1);
              }
            }

            break;
          case 5:
            if (touchObjectAt(x, y, z, entry, kind, true))
            {
              handled = 1;

              if (trigger)
              {
                // Steps forward one page with wraparound. With 4 pages, page 3 goes to 0.
                currentLevel2 = ((currentLevel2 + 1) % pageCount);
                newPendingList();
                GameState.playSound(23, 1);
              }
            }

            break;
          case 6:
            if (touchObjectAt(x, y, z, entry, kind, true))
            {
              handled = 1;

              if (trigger)
              {
                lastSelectedType = entry[16];
                GameState.showMenu(18, true);
                GameState.playSound(16, 1);
              }
            }

            break;
          default:
            if (touchObjectAt(x, y, z, entry, kind, true))
            {
              handled = 1;
            }

            break;
          }
        }

        if (handled != 0)
          return true;
      }
    return false;
  }

  private static void paintMenuItems(Graphics g, int x, int y, int z, short[][] entries)
  {
    if (entries == null)
      return;
    for (int i = 0; i < entries.length; i++)
      switch (entries[i][0])
      {
      default:
        break;
      case 23:
        drawObject(g, x, y, z, entries[i]);
        break;
      case 24:
        drawTextItem(g, x, y, z, entries[i], null);
        break;
      case 27:
        if (entries[i][5] == 37)
        {
          drawEntry(g, x, y, z, entries[i]);
        }
        else if ((4 != entries[i][16]) || (!buyPending))
        {
          drawEntry(g, x, y, z, entries[i]);
        }

        break;
      case 28:
        switch (entries[i][16])
        {
        case 0:
        case 1:
        case 2:
          // Ids 0 to 2 index straight into packageAvailable and packagePrices, so those arrays
          // need at least three slots.
          if (GameState.packageAvailable[entries[i][16]])
          {
            drawSpriteNamed(g, x, y, z, entries[i], 41, 0, -1, GLLib.replaceParam(GameState.getString(entries[i][24]), String.valueOf(GameState.packagePrices[entries[i][16]])));
          }
          else
          {
            drawSpriteNamed(g, x, y, z, entries[i], -1, -1, -1, GameState.getString(13321));
          }
          break;
        case 4:
          if (!buyPending)
          {
            drawButton(g, x, y, z, entries[i]);
          }
          break;
        default:
          // This reduces to "not buying, or a package is already selected". The button is hidden
          // only while a purchase is pending with selectedPackage still 0.
          if ((!buyPending) || ((GameState.selectedPackage > 0) && (buyPending)))
          {
            drawButton(g, x, y, z, entries[i]);
          }
        }

        break;
      }
  }

  private static boolean checkPointerAction(int x, int y, int z, short[][] entries, int kind, boolean trigger)
  {
    if (entries == null)
      return false;
    // While a dialog is up it takes every touch and the method returns true. The entries are never
    // scanned.
    if (menuActive)
    {
      switch (resolveModeChoice(36, y, z, kind, trigger))
      {
      case 2:
        switch (lastSelectedType)
        {
        case 0:
        case 1:
        case 2:
          GameState.closeMenu(18);
          GameState.showMenu(25, true);
        }

        break;
      case 3:
        switch (lastSelectedType)
        {
        case 0:
        case 1:
        case 2:
          GameState.beginPurchase();
          GameState.closeMenu(18);

          if (GameState.packageAvailable[lastSelectedType])
          {
            // selectedPackage stores the type plus one, so 0 means nothing is selected. Type 2
            // becomes 3. Both branches set the same value; only the other branch saves before menu
            // 5 is shown.
            GameState.selectedPackage = (lastSelectedType + 1);
            GameState.showMenu(5, true);
          }
          else
          {
            GameState.selectedPackage = (lastSelectedType + 1);
            GameState.saveData();
            GameState.showMenu(5, true);
          }

          break;
        }

        break;
      }

      return true;
    }
    for (int i = entries.length - 1; i >= 0; i--)
      switch (entries[i][0])
      {
      default:
        break;
      case 23:
        if (checkTouch(x, y, z, entries[i], kind))
        {
          return true;
        }

        break;
      case 24:
        if (touchObject(x, y, z, entries[i], kind))
        {
          return true;
        }

        break;
      case 27:
        if (applyItemAction(x, y, z, entries[i], kind, trigger))
        {
          return true;
        }

        break;
      case 28:
        if (applyItemAction(x, y, z, entries[i], kind, trigger))
          return true;
      }

    return false;
  }

  private static void paintMenuLabels(Graphics g, int x, int y, int z, short[][] entries)
  {
    if (entries == null)
      return;
    for (int i = 0; i < entries.length; i++)
      switch (entries[i][0])
      {
      default:
        break;
      case 23:
        drawObject(g, x, y, z, entries[i]);
        break;
      case 24:
        // The try sits inside the loop, so an exception skips only this entry and the remaining
        // entries are still drawn.
        try
        {
          switch (entries[i][13])
          {
          case 4:
            // The string replaces the item's own text only when neither fullVersion nor
            // anyAlerted() is true.
            if ((GameState.fullVersion) || (anyAlerted()))
            {
              drawTextItem(g, x, y, z, entries[i], null);
            }
            else
            {
              drawTextItem(g, x, y, z, entries[i], GameState.getString(13324));
            }

            break;
          case 5:
            if ((GameState.fullVersion) || (anyAlerted()))
            {
              drawTextItem(g, x, y, z, entries[i], null);
            }
            else
            {
              drawTextItem(g, x, y, z, entries[i], GameState.getString(13327));
            }

          }
        }
        catch (Exception ignored)
        {
        }
        break;
      case 27:
        if (37 == entries[i][5])
        {
          drawEntry(g, x, y, z, entries[i]);
        }

        break;
      case 28:
        try
        {
          switch (entries[i][16])
          {
          case 0:
          case 1:
          case 2:
            if (GameState.packageAvailable[entries[i][16]])
            {
              drawSpriteNamed(g, x, y, z, entries[i], 41, 0, -1, GLLib.replaceParam(GameState.getString(entries[i][24]), String.valueOf(GameState.packagePrices[entries[i][16]])));
            }
            else
            {
              drawSpriteNamed(g, x, y, z, entries[i], -1, -1, -1, GameState.getString(13321));
            }
            break;
          case 3:
            if ((GameState.fullVersion) || (anyAlerted()))
              drawButton(g, x, y, z, entries[i]);

            break;
          case 4:
            if ((GameState.fullVersion) || (anyAlerted()))
            {
              drawButton(g, x, y, z, entries[i]);
            }
            else
            {
              drawSpriteNamed(g, x, y, z, entries[i], -1, -1, -1, GameState.getString(13324));
            }

            break;
          case 5:
            if ((GameState.fullVersion) || (anyAlerted()))
            {
              drawButton(g, x, y, z, entries[i]);
            }
            else
            {
              drawSpriteNamed(g, x, y, z, entries[i], -1, -1, -1, GameState.getString(13327));
            }
          }
        }
        catch (Exception ignored)
        {
        }
        break;
      }
  }

  private static boolean checkSelectionHit(int x, int y, int z, short[][] entries, int kind, boolean trigger)
  {
    if (entries == null)
      return false;
    if (menuActive)
    {
      switch (resolveModeChoice(36, y, z, kind, trigger))
      {
      case 3:
        switch (lastSelectedType)
        {
        case 0:
        case 1:
        case 2:
          if (GameState.purchasePackage(lastSelectedType + 1))
            buyPending = true;
        }

        break;
      }

      return true;
    }
    for (int i = entries.length - 1; i >= 0; i--)
      switch (entries[i][0])
      {
      default:
        break;
      case 23:
        if (checkTouch(x, y, z, entries[i], kind))
        {
          return true;
        }

        break;
      case 24:
        if (touchObject(x, y, z, entries[i], kind))
        {
          return true;
        }

        break;
      case 27:
        if (checkAction(x, y, z, entries[i], kind, trigger))
        {
          return true;
        }

        break;
      case 28:
        if (checkAction(x, y, z, entries[i], kind, trigger))
        {
          return true;
        }

        break;
      }

    return false;
  }

  private static void paintMenuSprites(Graphics g, int x, int y, int z, short[][] entries)
  {
    if (entries == null)
      return;
    for (int i = 0; i < entries.length; i++)
      switch (entries[i][0])
      {
      default:
        break;
      case 23:
        drawObject(g, x, y, z, entries[i]);
        break;
      case 24:
        drawTextItem(g, x, y, z, entries[i], null);
        break;
      case 27:
        if (entries[i][5] == 37)
        {
          drawEntry(g, x, y, z, entries[i]);
        }
        else
        {
          drawEntry(g, x, y, z, entries[i]);
        }

        break;
      case 28:
        switch (entries[i][16])
        {
        case 0:
        case 1:
          break;
        case 99:
          // Hidden while currentStage is below 13 but not 0. If no item is pending, the missing
          // break lets this case fall through and draw the normal button.
          if ((GameState.currentStage < 13) && (GameState.currentStage != 0))
            break;
          if (GameState.hasPendingItem(1))
          {
            drawSpriteNamed(g, x, y, z, entries[i], -1, -1, -1, GameState.getString(14370));
            break;
          }
        default:
          drawButton(g, x, y, z, entries[i]);
          break;
        case 7:
          // Nothing is drawn for id 7 when the option is unsupported. When it is supported but
          // off, a label replaces the button.
          if (GameState.optionSupported)
          {
            if (!GameState.optionOn)
            {
              drawSpriteNamed(g, x, y, z, entries[i], -1, 23, -1, GameState.getString(13414));
            }
            else
            {
              drawButton(g, x, y, z, entries[i]);
            }
          }

          break;
        case 8:
          drawButton(g, x, y, z, entries[i]);
        }

        break;
      }
  }

  private static boolean processActivation(int x, int y, int z, short[][] entries, int kind, boolean trigger)
  {
    // In dialog mode the result of resolveModeChoice is ignored and true is returned. entries may
    // be null here.
    if (menuActive)
    {
      resolveModeChoice(36, y, z, kind, trigger);
    }
    else
    {
      if (entries == null)
        return false;
      boolean fin = true;
      for (int i = entries.length - 1; i >= 0; i--)
        switch (entries[i][0])
        {
        default:
          break;
        case 23:
          if (checkTouch(x, y, z, entries[i], kind))
          {
            return fin;
          }

          break;
        case 24:
          if (touchObject(x, y, z, entries[i], kind))
          {
            return fin;
          }

          break;
        case 27:
        case 28:
          short[] entry = entries[i];
          int handled = 0;

          // entries 3, 8 and 99 do not stop the scan once they have been triggered
          if (entry != null)
            switch (entry[16])
            {
            case 0:
            case 1:
              break;
            case 99:
              // This uses the same stage gate as paintMenuSprites, so a hidden button cannot be
              // touched.
              if (!((GameState.currentStage < 13) && (GameState.currentStage != 0)) && (touchObjectAt(x, y, z, entry, kind, true)))
              {
                handled = 1;

                if (trigger)
                {
                  handled = 0;
                  GameState.playSound(23, 1);

                  if (!GameState.isConnected())
                  {
                    showStageText(1, 13437, true);
                    // These breaks leave only the id switch. The claim, refresh and save steps
                    // below are skipped.
                    break;
                  }

                  if (!GameState.hasPendingItem(1))
                  {
                    GameState.startItemRequest();
                    break;
                  }

                  // The pending item is claimed before refreshing and saving, so the saved items
                  // include it.
                  GameState.claimPendingItem(1);
                  GameState.refreshItems();
                  GameState.saveItems();
                }

              }

              break;
            case 2:
              if (touchObjectAt(x, y, z, entry, kind, true))
              {
                handled = 1;

                if (trigger)
                {
                  lastSelectedType = entry[16];
                  GameState.showMenu(22, true);
                  GameState.playSound(23, 1);
                }
              }
              break;
            case 3:
              if (touchObjectAt(x, y, z, entry, kind, true))
              {
                handled = 1;

                if (trigger)
                {
                  lastSelectedType = entry[16];
                  openScreen(21, true, true);
                  GameState.playSound(23, 1);
                  handled = 0;
                }
              }

              break;
            case 4:
              if (touchObjectAt(x, y, z, entry, kind, true))
              {
                handled = 1;

                if (trigger)
                {
                  lastSelectedType = entry[16];
                  GameState.showMenu(18, true);
                  GameState.setShopTab(0);
                  GameState.playSound(16, 1);
                }
              }

              break;
            case 7:
              if (GameState.optionSupported)
              {
                if (touchObjectAt(x, y, z, entry, kind, true))
                {
                  handled = 1;

                  if (trigger)
                  {
                    lastSelectedType = entry[16];
                    // The new flag is saved before setOptionOn and the pending-option handling
                    // run. optionOff always ends up as the inverse of optionOn.
                    GameState.optionOn = (!GameState.optionOn ? true : false);

                    GameState.saveData();

                    if (GameState.optionOn) {
                      GameState.setOptionOn(true);
                      GameState.optionOff = false;
                      if (GameState.optionPending) {
                        // The pending flag is cleared before applying, so a pending option is
                        // applied at most once.
                        GameState.optionPending = false;
                        GameState.applyPendingOption();
                      }
                    } else {
                      GameState.setOptionOn(false);
                      GameState.optionOff = true;
                    }

                    GameState.playSound(23, 1);
                  }

                }

              }

              break;
            case 8:
              if (touchObjectAt(x, y, z, entry, kind, true))
              {
                handled = 1;

                if (trigger)
                {
                  lastSelectedType = entry[16];
                  GameState.showMenu(38, true);
                  GameState.playSound(23, 1);
                  handled = 0;
                }
              }

              break;
            default:
              if (touchObjectAt(x, y, z, entry, kind, true))
              {
                handled = 1;
              }

            }

          if (handled != 0)
            return fin;
        }

      return false;
    }

    return true;
  }

  private static void paintOverlay2(Graphics g, int x, int y, int z, short[][] entries)
  {
    // The overlay draws only when a dialog is active with a non-zero dialogType.
    if ((entries == null) || (!menuActive) || (dialogType == 0))
      return;
    if (dialogAllowBack)
    {
      // translucent layer over the whole screen
      GLLib.setColor(1999844147);
      GLLib.fillRect(g, 0.0F, 0.0F, ScreenMetrics.screenWidth, ScreenMetrics.screenHeight);
    }

    if (dialogPausesGame)
    {
      // This runs on every paint while such a dialog is shown, not just once.
      GameState.pauseGame();
    }

    for (int i = 0; i < entries.length; i++)
      switch (entries[i][0])
      {
      default:
        break;
      case 23:
        drawObject(g, x, y, z, entries[i]);
        break;
      case 24:
        drawTextItem(g, x, y, z, entries[i], dialogText);
        break;
      case 27:
        drawEntry(g, x, y, z, entries[i]);
        break;
      case 28:
        // Here entries are told apart by index 7, not 16. Ids 2 and 3 are hidden in dialog type 1,
        // and id 4 shows only there. While a request is pending, id 2 shows a label instead of a
        // button.
        switch (entries[i][7])
        {
        case 2:
          if (1 != dialogType)
            if (GameState.requestPending)
              drawSpriteNamed(g, x, y, z, entries[i], -1, -1, -1, GameState.getString(14338));
            else
              drawButton(g, x, y, z, entries[i]);
          break;
        case 3:
          if (1 != dialogType)
          {
            drawButton(g, x, y, z, entries[i]);
          }
          break;
        case 4:
          if (1 == dialogType)
            drawButton(g, x, y, z, entries[i]);
          break;
        }
      }
  }

  public static void setPaused(boolean paused)
  {
	// Calls with an unchanged value do nothing. Any change records lastPauseTime, but onEnter runs
	// only when the flag turns true.
	if (active != paused)
	{
		active = paused;
		lastPauseTime = GameState.currentTime;

		if (paused)
		{
			onEnter();
		}
	}
  }

  private static boolean checkCommandTrigger(int x, int y, int z, short[][] entries, int kind, boolean trigger)
  {
    if (entries == null) {
      return false;
    }
    // updateScrollState runs for every kind. Only for kind 0 does its true result consume the
    // input.
    boolean skip = updateScrollState(kind);
    switch (kind)
    {
    case 0:
      if (skip) {
        return true;
      }
      break;
    case 2:
      // For kind 2, locked input returns false without scanning any entry.
      if (inputLocked != 0) {
        return false;
      }
      break;
    }
    for (int i = entries.length - 1; i >= 0; i--)
      switch (entries[i][0])
      {
      default:
        break;
      case 27:
        short objectType = entries[i][5];
        short objectAction = entries[i][7];

        if (objectType == 38) {
          if (objectAction == 7)
          {
            if (touchObjectAt(x, y, z, entries[i], kind, true))
            {
              // Without trigger, a hit is reported but nothing is done.
              if (!trigger)
                return true;
              GameState.playSound(16, 1);
              GameState.closeMenu(GameState.currentMenu);
              GameState.showMenu(25, true);
            }
          } else if (objectAction == 10) {
            if (inputLocked == 0)
            {
              // Scrolling back is allowed only while idleTimer is above 0. Otherwise the touch
              // goes to processSlot with sound 24.
              if (idleTimer > 0)
              {
                if (touchObjectAt(x, y, z, entries[i], kind, true))
                {
                  if (!trigger)
                    return true;
                  GameState.playSound(23, 1);
                  scrollBy(-scrollStep);
                  return true;
                }
              }
              else if (processSlot(x, y, z, entries[i], kind, true, false)) {
                if (!trigger)
                  return true;
                GameState.playSound(24, 1);
                return true;
              }

            }

          }
          else if ((objectAction == 11) && (inputLocked == 0))
          {
            // Scrolling forward is allowed only while idleTimer is 11 or less, so idleTimer + 3
            // stays under the 15 slots checked below.
            if (idleTimer + 3 < 15)
            {
              if (touchObjectAt(x, y, z, entries[i], kind, true))
              {
                if (!trigger)
                  return true;
                GameState.playSound(23, 1);
                scrollBy(scrollStep);
                return true;
              }
            }
            else if (processSlot(x, y, z, entries[i], kind, true, false)) {
              if (!trigger)
                return true;
              GameState.playSound(24, 1);
              return true;
            }

          }

        }
        else if ((objectType == 20) && (objectAction == 5)) {
          // The slot is the entry's offset at index 17 plus idleTimer. Offset 2 with idleTimer 4
          // gives slot 6.
          int slot = entries[i][17] + idleTimer;

          // Slots outside 0 to 14 are ignored.
          if ((slot >= 0) && (slot < 15))
          {
            if (!FloatingItem.canUse(slot)) {
              // Hit tests for slot entries shift y by parallaxRemainder.
              if (processSlot(x, y + parallaxRemainder, z, entries[i], kind, true, false))
              {
                if (!trigger)
                  return true;
                GameState.playSound(24, 1);
                return true;
              }

            }
            else if (touchObjectAt(x, y + parallaxRemainder, z, entries[i], kind, true))
            {
              if (!trigger)
                return true;
              // The item is used before itemIndex is recorded and menu 31 is shown.
              FloatingItem.useItem(slot);
              itemIndex = slot;
              GameState.showMenu(31, true);
              GameState.playSound(36, 1);
              return true;
            }

          }

        }

      }

    return false;
  }
}
