package com.solsatra.android.ANMP.GloftLBCR.S800x480;

import java.util.Vector;

import javax.microedition.lcdui.ad;

public final class ElementPanel implements DeviceFlags, LayoutCoordinates
{

	private static short[][] itemIds;
	private static short[] groupSizes;
	private static short[] groupOffsets;
	
	public static boolean[]	dirtyFlags;
	
	private static int cursorCol;
	private static int cursorRow;
	public static int inputLocked;
	private static int prevScrollState;
	private static int cursorRow2;
	private static int animTicks;
	private static int scrollStep;
	private static int fadeLevel;
	private static int gridSize;
	private static byte[] saveBuffer;
	public static boolean menuActive;
	public static int dialogType;
	private static int[] lastCounts;
	private static int[] rewardCounts;
	private static int dragAccum;
	private static int[][] rewardGrid;
	
	private static short[][][] actionTable = null;

	private static MediaSequencer[][] cells = null;

	private static Vector entryCache = null;

	private static int offsetX = 0;
	private static int offsetXRemainder = 0;
	public static int mapIndex = -1;
	private static int activeCount = 0;
	private static int dragX = 0;

	public static int[]		groupIds;

	private static void drawRows(ad g, int objX, int objY, int value, short[][] rows)
	{
		if (rows == null)
			return;

		for (int n = 0; n < rows.length; n++) {
			int type = rows[n][0];

			switch (type)
			{
			case 23:
				drawMarker(g, objX, objY, value, rows[n]);
				break;
			case 24:
				// Rows that carry a slot number are drawn only while activeCount plus that slot
				// stays below the item count, so slots past the end of the list are skipped.
				if (activeCount
						+ rows[n][13] < GameState
						.getCount(GameState.itemList))
					drawTextItem(g, objX, objY, value + dragX,
							rows[n], null);
				break;
			case 28:
				switch (rows[n][7])
				{
				case 22:
					if (activeCount
							+ rows[n][16] < GameState
							.getCount(GameState.itemList))
						drawBanner(g, objX, objY, value
								+ dragX, rows[n]);
					// The clip returns to the whole screen once slot 3 has been drawn.
					if (rows[n][16] == 3)
					{
						GLLib.setClip(g, 0, 0, GameConfig.screenWidth,
								GameConfig.screenHeight);
					}
					break;
				}

				break;
			case 27:
				short[] row = rows[n];

				if (row == null)
					break;

				switch (row[5])
				{
				case 5:
					switch (row[7])
					{
					case 14:
						if (activeCount <= 0)
							drawValueAt(g, objX, objY, value, row, 13);
						else
							drawObject(g, objX, objY, value, row);
						break;
					case 16:
						if (activeCount + 3 < GameState
								.getCount(GameState.itemList))
							drawObject(g, objX, objY, value, row);
						else
							drawValueAt(g, objX, objY, value, row, 15);
						break;
					case 5:
						if (activeCount
								+ row[16] < GameState
								.getCount(GameState.itemList))
							drawObject(g, objX, objY, value
									+ dragX, row);
						break;
					case 11:
					case 12:
						if (activeCount
								+ row[16] < GameState
								.getCount(GameState.itemList))
							drawObject(g, objX, objY, value
									+ dragX, row);
						break;
					default:
						drawObject(g, objX, objY, value, row);
						break;
					}
					break;
				case 6:
				{
					int i = activeCount
							+ row[16];
					if (i < GameState.getCount(GameState.itemList))
						drawValueAt(g, objX, objY, value
								+ dragX, row,
								GameState.itemTable[i][0]);
					break;
				}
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
				{
					int i = activeCount
							+ row[16];
					if (i < GameState.getCount(GameState.itemList))
						drawSpriteFrame(g, objX, objY, value
								+ dragX, row, 21
								+ GameState.itemTable[i][1],
								GameState.itemTable[i][2], -1);
					break;
				}
				case 38:
					switch (row[7])
					{
					case 56:
						// The list clip is set before slot 0 is drawn. Later rows rely on it being
						// restored to full screen afterwards.
						if (row[16] == 0)
							GLLib.setClip(g,
									LayoutCoordinates.buttonX,
									LayoutCoordinates.buttonY, 465,
									330);

						if (activeCount
								+ row[16] < GameState
								.getCount(GameState.itemList))
							drawObject(g, objX, objY, value
									+ dragX, row);
						break;
					default:
						drawObject(g, objX, objY,
							value, row);
						break;
					}
					break;
				default:
					drawObject(g, objX, objY,
							value, row);
					break;
				}
				break;
			}
		}
	}

	private static boolean activateRows(int x, int y, int colorIndex, short[][] rows, int eventType, boolean acted)
	{
		byte found = 0;
		short[] rTmp;
		if (rows == null)
			found = 0;
		else if (menuActive) {
			resolveModeChoice(36, y, colorIndex, eventType, acted);
			found = 1;
		} else {
			// On screens up to 1024 wide, drag scrolling runs before the hit tests. A release that
			// ended a drag consumes the event, and event 2 is ignored while a drag is active.
			if (GameConfig.screenWidth <= 1024) {
				boolean bool = updateScrollState(eventType);
				switch (eventType) {
				case 0:
					if (bool) {
						return true;
					}
					break;
				case 2:
					if (inputLocked != 0)
						return false;
					break;
				}
			}
			// Rows are tested last to first, so a row drawn later by drawRows, and therefore on
			// top, gets the touch first.
			for (int n = rows.length - 1; n >= 0; n--)
			switch (rows[n][0])
			{
			case 23:
				if (checkTouch(x, y, colorIndex, rows[n], eventType))
					return true;
				break;
			case 24:
				if (touchObject(x, y, colorIndex, rows[n], eventType))
					return true;
				break;
			case 27:
				rTmp = rows[n];

				// Screens wider than 1024 use 16 as the animTicks threshold, which decides what
				// touchObjectAt gets on move events.
				if (GameConfig.screenWidth > 1024)
					animTicks = 16;
				boolean bool;
				if (rTmp == null)
					bool = false;
				else if (rTmp[5] == 5)
				{
					switch (rTmp[7])
					{
					case 2:
						int num = offsetX
								+ rTmp[16];
						if (num >= GameState.totalItems)
							bool = false;
						else if (GameState.getStatus(num) <= 0)
							bool = false;
						else {
							if (eventType == 3)
								if (cursorRow2 > animTicks) {
									if (!touchObjectAt(
											x, offsetXRemainder
											+ y, colorIndex, rTmp,
											eventType, false))
									{
										bool = false;
										break;
									}
								} else {
									if (!touchObjectAt(
											x, offsetXRemainder
											+ y, colorIndex, rTmp,
											eventType, true))
									{
										bool = false;
										break;
									}
								}
							else if (!touchObjectAt(
									x, offsetXRemainder
									+ y, colorIndex, rTmp,
									eventType, true)) {
								bool = false;
								break;
							}
							// When acted is false, the hit is reported but no action or sound
							// happens.
							if (!acted) {
								bool = true;
								break;
							}

							// mapIndex stores the absolute item index, that is the scroll offset
							// plus the slot number in row[16].
							mapIndex = num;

							GameState.setFlag(26, true);
							if (DeviceFlags.highDetail)
								GameState.playSound(23, 1);
							bool = true;
						}
						break;
					case 9:
						if (!touchObjectAt(x, y, colorIndex, rTmp,
								eventType, true))
						{
							bool = false;
							break;
						}

						if (!acted) {
							bool = true;
							break;
						}

						// When the list is empty, a message is shown instead of opening the
						// scroller, and the scroll offset restarts at 0.
						if (GameState
								.getCount(GameState.itemList) > 0) {
							offsetX = 0;
							initScroller(LayoutCoordinates.buttonX, LayoutCoordinates.buttonY, 465, 330, 0, 1,
									GameState.getCount(GameState.itemList), 1, 3, 110);
							GameState.setFlag(14, true);
							GameState.playSound(35,
									1);
						} else {
							showStringById(1, 10246,
									true, true);
						}
						bool = true;
						break;
					case 10:
						if (!touchObjectAt(x, y, colorIndex, rTmp,
								eventType, true))
						{
							bool = false;
							break;
						}

						if (!acted) {
							bool = true;
							break;
						}

						if (GameState.gold > 0) {
							offsetX = 0;
							initScroller(LayoutCoordinates.panelX, LayoutCoordinates.panelY, 640, 280, 1,
									1, 60, 2, 10, 128);
							GameState.setFlag(12, true);
							GameState.playSound(35,
									1);
						} else {
							showStringById(1, 10245,
									true, true);
						}
						bool = true;
						break;
					default:
						if (touchObjectAt(x, y, colorIndex, rTmp,
								eventType, true)) {
							if (!acted) {
								bool = true;
								break;
							}
							bool = true;
						} else
						{
							bool = false;
						}
					}
				} else
					if (38 == rTmp[5])
						{
						switch (rTmp[7])
						{
						case 7:
							if (!touchObjectAt(x, y, colorIndex, rTmp, eventType, true)) {
								bool = false;
								break;
							}

							if (!acted) {
								bool = true;
								break;
							}

							GameState.setScene(GameState.returnScene);
							GameState.setFlag(25, true);
							GameState.playSound(16, 1);
							bool = true;
							break;
						case 10:
						// The arrow buttons respond only while no drag is active. At either end of
						// the range they fall back to processSlot instead of scrolling.
						if (inputLocked == 0) {
							if (offsetX <= 0) {
								if (!processSlot(x, y, colorIndex, rTmp, eventType, true, false)) {
									bool = false;
									break;
								}

								if (acted) {
									GameState.playSound(24, 1);
								}

								bool = true;
								break;
							}

							if (!touchObjectAt(x, y, colorIndex, rTmp, eventType, true)) {
								bool = false;
								break;
							}

							if (!acted) {
								bool = true;
								break;
							}
							scrollBy(-scrollStep);
							GameState.playSound(23, 1);
							bool = true;
							break;
						}
						bool = false;
						break;
						case 11:
						if (inputLocked == 0) {
							if (offsetX + 10 >= 16) {
								if (!processSlot(x, y, colorIndex, rTmp, eventType, true, false)) {
									bool = false;
									break;
								}

								if (acted) {
									GameState.playSound(24, 1);
								}

								bool = true;
								break;
							}

							if (!touchObjectAt(x, y, colorIndex, rTmp, eventType, true)) {
								bool = false;
								break;
							}

							if (!acted) {
								bool = true;
								break;
							}
							scrollBy(scrollStep);
							GameState.playSound(23, 1);
							bool = true;
							break;
						}
						bool = false;
						break;
						default:
							if (touchObjectAt(x, y, colorIndex, rTmp,
									eventType, true)) {
								if (!acted) {
									bool = true;
									break;
								}
								bool = true;
							} else
							{
								bool = false;
							}
							break;
						}
					} else
						bool = false;
				if (bool)
					return true;
				break;
			}
		}
		return found != 0;
	}

	/**
	 * The id must be listed, because -1 from itemIndex would index outside dirtyFlags.
	 */
	private static boolean isUnlocked(int paramInt)
	{
		return dirtyFlags[itemIndex(paramInt)];
	}

	private static String formatDuration(int paramInt)
	{
		StringBuffer localStringBuffer = new StringBuffer();
		// This keeps only the largest whole unit and drops the rest. For example, 7199 becomes 1
		// with text 8203, and 59 stays 59 with text 8201.
		paramInt /= GameState.getTimeScale();
		if (paramInt >= 86400)
		{
			paramInt /= 86400;
			localStringBuffer.append(paramInt + " "
					+ GameState.getText(8204));
		} else if (paramInt >= 3600)
		{
			paramInt /= 3600;
			localStringBuffer.append(paramInt + " "
					+ GameState.getText(8203));
		} else if (paramInt >= 60)
		{
			paramInt /= 60;
			localStringBuffer.append(paramInt + " "
					+ GameState.getText(8202));
		} else
			localStringBuffer.append(paramInt + " "
					+ GameState.getText(8201));
		return localStringBuffer.toString();
	}

	private static String formatClock(int paramInt)
	{
		StringBuffer localStringBuffer = new StringBuffer();

		// Hours are not wrapped, so 3725 gives the parts 1, 2 and 5, and 100 hours prints as 100.
		localStringBuffer.append(GameState.padNumber(paramInt / 3600, 2) + ":");

		paramInt %= 3600;
		localStringBuffer.append(GameState.padNumber(paramInt / 60, 2) + ":");

		localStringBuffer.append(GameState.padNumber(paramInt % 60, 2));
		return localStringBuffer.toString();
	}

	private static int indexOfGroup(int paramInt)
	{
		int i = paramInt / 100;
		int j;
		for (j = 0; j < groupIds.length; j++)
			if (i == groupIds[j])
				return j;
		return -1;
	}

	/**
	 * An id's group is id / 100, so 305 falls in group 3. The result is the group's offset plus
	 * the id's position in that group, or -1 if the id is not listed.
	 */
	public static int itemIndex(int paramInt) {
		int j = paramInt / 100;

		for (int i = 0; i < groupIds.length; i++) {
			if (j == groupIds[i]) {
				for (int k = 0; k < groupSizes[i]; k++)
					if (paramInt == itemIds[i][k])
						return groupOffsets[i] + k;
			}
		}
		return -1;
	}

	public static String getItemName(int paramInt)
	{
		return buildItemName(paramInt, true);
	}

	/**
	 * The offset is clamped to the range 0 to rewardCounts[1].
	 */
	private static void scrollBy(int paramInt) {
		rewardCounts[0] = GLLib
				.min(GLLib.max(0, rewardCounts[0] + paramInt), rewardCounts[1]);
	}

	private static boolean updateScrollState(int action) {
		boolean bool = false;

		switch (action)
		{
		case 3:
			if (inputLocked != 0) {
				inputLocked = 2;
				int i;
				if (cursorCol == 0) {
					i = GLLib.pointerPrevY - GLLib.pointerY;
				}
				else {
					i = GLLib.pointerPrevX - GLLib.pointerX;
				}
				int j = rewardCounts[0];
				// The step unit is scrollStep / 64 and is raised to at least 1, so the rounding
				// below never divides by zero.
				int k = scrollStep >> 6;
				if (k == 0) {
					k = 1;
				}
				// round the drag away from zero to a multiple of k
				int step = i;
				if (i > 0) {
					// Java division truncates toward zero, so with k = 2 a drag of 5 becomes 2 *
					// ((5 + 1) / 2) = 6 and a drag of -5 becomes 2 * ((-5 - 1) / 2) = -6.
					step = k * ((i + k - 1) / k);
				} else if (i < 0) {
					step = k * ((i - k + 1) / k);
				}
				// The offset always stays within 0 to rewardCounts[1], whatever the drag size.
				rewardCounts[0] = GLLib.min(GLLib.max(0, step + rewardCounts[0]), rewardCounts[1]);
				int l = dragAccum;
				// dragAccum adds up the absolute drag distance of the whole gesture. On release,
				// 15 or more counts as a scroll rather than a tap.
				dragAccum = (GLLib.abs(i) + l);
				// rewardGrid keeps the last two pointer positions, with [0] older and [1] newer. A
				// negative x means the slot is unset.
				if (rewardGrid[0][0] < 0) {
					setPair(rewardGrid[0], GLLib.pointerX, GLLib.pointerY);
				} else {
					if (rewardGrid[1][0] >= 0) {
						setPair(rewardGrid[0], rewardGrid[1][0], rewardGrid[1][1]);
					}
					setPair(rewardGrid[1], GLLib.pointerX, GLLib.pointerY);
				}
				// A move returns true only when the offset actually changed.
				if (j != rewardCounts[0]) {
					bool = true;
				}
			}
			break;
		case 0:
			if (GameState.gameMode == 0) {
				if ((inputLocked != 0) && (inputLocked != 1)) {
					int i;
					if (cursorCol == 0) {
						// The release delta is measured from the older recorded point, or from the
						// previous pointer position when no point was recorded.
						i = (rewardGrid[0][1] >= 0 ? rewardGrid[0][1] : GLLib.pointerPrevY) - GLLib.pointerY;
					} else {
						GLLib.debugLog("move_point[0][0] = " + rewardGrid[0][0] + " ,c" + GLLib.pointerX + " ,p" + GLLib.pointerPrevX);
						i = (rewardGrid[0][0] >= 0 ? rewardGrid[0][0] : GLLib.pointerPrevX) - GLLib.pointerX;
					}
					releaseScroll(i);

					if (dragAccum >= 15) {
						bool = true;
					}
				} else {
					// A tap that interrupted a settle (state 3) or fling (state 4) resumes it with
					// no extra movement.
					if ((prevScrollState == 4) || (prevScrollState == 3)) {
						inputLocked = prevScrollState;
						prevScrollState = 0;

						releaseScroll(0);
					} else {
						inputLocked = 0;
					}
				}
			} else {
				bool = dragAccum >= 15;

				dragAccum = 0;
			}
			break;
		case 1:
			bool = GLLib.isPointerInRect(lastCounts[0],
					lastCounts[1], lastCounts[2],
					lastCounts[3]);
			// A press starts a drag (state 1) only inside the rectangle in lastCounts and only
			// while idle. It clears both recorded points and the drag total.
			if ((bool) && (inputLocked == 0) && (cursorRow2 > animTicks))
			{
				if ((inputLocked == 4) || (inputLocked == 3)) {
					prevScrollState = inputLocked;
				}

				inputLocked = 1;
				fadeLevel = 0;
				for (int j = 0; j < 2; j++) {
					setPair(rewardGrid[j], -1, -1);
				}
				dragAccum = 0;
			}
			break;
		}

		return bool;
	}

	private static void releaseScroll(int k)
	{
		if (cursorRow == 0)
		{
			GLLib.debugLog("action type is release action scroll");
			inputLocked = 4;
			// The fling amount is limited to the range -200 to 200.
			fadeLevel = GLLib.min(GLLib.max(-200, k), 200);
		} else
		{
			GLLib.debugLog("action type is NOT release action scroll, param = " + k);

			inputLocked = 3;
			// This snaps to a whole scrollStep, rounding forward when k >= 0. For example, offset
			// 300 with step 128 gives 256, plus 128 for the remainder, so 384, which is then
			// clamped to the maximum. scrollStep must be non-zero here.
			fadeLevel = (rewardCounts[0] / scrollStep * scrollStep);
			if ((k >= 0) && (rewardCounts[0] % scrollStep != 0)) {
				fadeLevel += scrollStep;
			}
			fadeLevel = GLLib.min(GLLib.max(0, fadeLevel), rewardCounts[1]);
		}
	}

	/**
	 * Each flag is stored as one byte, 1 or 0, under "shopsave" followed by the slot number.
	 */
	public static void saveUnlocks(int slotId)
	{
		saveBuffer = new byte[gridSize];
		int i = 0;
		for (int j = 0; j < gridSize; j++) {
			i = GLLib.writeByte(saveBuffer, i, (byte) (dirtyFlags[j] ? 1 : 0));
		}
		GameState.saveBytes(new StringBuffer("shopsave").append(slotId).toString(), saveBuffer);
		saveBuffer = null;
	}

	public static void loadUnlocks(int slotId)
	{
		// A missing record falls back to refreshUnlocks. The stored data must hold at least
		// gridSize bytes, and any byte other than 1 reads as false.
		if ((saveBuffer = GameState.loadBytes(new StringBuffer("shopsave").append(slotId).toString())) != null) {
			int i = 0;
			for (int j = 0; j < gridSize; j++)
			{
				dirtyFlags[j] = (GLLib.readByte(saveBuffer, i) == 1);
				i++;
			}
			saveBuffer = null;
		} else {
			refreshUnlocks();
		}
	}

	private static boolean isTabAt(int y)
	{
		for (int tab = 1; tab < 6; tab++) {
			// A tabOverride of -1 means the current tab is used. For tab 3 the accepted range of y
			// is 68 to 121.
			if (tab == (GameState.tabOverride != -1 ? GameState.tabOverride : GameState.currentTab)
					&& y >= tab * 18 + 14 && y <= 121) {
				return true;
			}
		}
		return false;
	}

	private static int toLocalX(int paramInt)
	{
		// This maps screen x into the centred 800-wide layout. A 1024-wide screen subtracts 112.
		return paramInt - (ScreenMetrics.screenWidth - 800) / 2;
	}

	private static int toLocalY(int paramInt) {
		return paramInt - (ScreenMetrics.screenHeight - 480) / 2;
	}

	public static boolean handleMenuKey(int paramInt)
	{
		if ((!menuActive)
		|| (dialogType == 0) || ((dialogType == 1) && (paramInt != 2)) || ((dialogType == 2) && (paramInt != 3) && (paramInt != 4)) || (actionTable[36] == null))
		{
			return false;
		}
		short[][] rows = actionTable[36];
		for (int j = 0; j < rows.length; j++) {
			if (rows[j][0] != 28) {
				continue;
			}
			switch (rows[j][7])
			{
			case 2:
				if (paramInt == 3)
				{
					FrameSource frames = cells[rows[j][5]][0].getFrameSource();
					int w = frames.getFrameWidth(rows[j][7]);
					int h = frames.getFrameHeight(rows[j][7]);

					// The cursor moves to the button's centre. A 100 by 40 frame at (200, 300)
					// gives (250, 320).
					GameState.setCursorPos(w / 2 + rows[j][1], rows[j][2] + h / 2);

					return true;
				}
				break;
			case 3:
				if (paramInt == 4)
				{
					FrameSource frames = cells[rows[j][5]][0].getFrameSource();
					int w = frames.getFrameWidth(rows[j][7]);
					int h = frames.getFrameHeight(rows[j][7]);

					GameState.setCursorPos(w / 2 + rows[j][1], rows[j][2] + h / 2);

					return true;
				}
				break;
			case 4:
				if (paramInt == 2)
				{
					FrameSource frames = cells[rows[j][5]][0].getFrameSource();
					int w = frames.getFrameWidth(rows[j][7]);
					int h = frames.getFrameHeight(rows[j][7]);

					GameState.setCursorPos(w / 2 + rows[j][1], rows[j][2] + h / 2);

					return true;
				}
				break;
			}
		}
		return false;
	}

	public static int remapForWideScreen(int paramInt) {
		switch (paramInt)
		{
		case 1:
			if (GameConfig.screenWidth > 1024) {
				paramInt = 53;
			}
			break;
		case 10:
			if (GameConfig.screenWidth > 1024) {
				paramInt = 59;
			}
			break;
		case 2:
			if (GameConfig.screenWidth > 1024) {
				paramInt = 56;
			}
			break;
		case 6:
			if (GameConfig.screenWidth > 1024) {
				paramInt = 58;
			}
			break;
		case 7:
			if (GameConfig.screenWidth > 1024) {
				paramInt = 55;
			}
			break;
		case 49:
			// Id 49 also remaps at exactly 1024, while the others need more than 1024.
			if (GameConfig.screenWidth >= 1024) {
				paramInt = 52;
			}
			break;
		}

		return paramInt;
	}

	/**
	 * Returns 0 for a null row or an empty cache, and the first call creates the cache. Rows are
	 * matched by reference, not by contents.
	 */
	private static int getCachedValue(short[] paramArrayOfShort) {
		if (paramArrayOfShort == null) {
			return 0;
		}
		if (entryCache == null) {
			entryCache = new Vector();
			return 0;
		}
		int i = entryCache.size();
		if (i == 0) {
			return 0;
		}
		for (int j = 0; j < i; j++) {
			ScriptEntry localScriptEntry = (ScriptEntry) entryCache.elementAt(j);
			if (localScriptEntry.target == paramArrayOfShort) {
				return localScriptEntry.value;
			}
		}
		return 0;
	}

	private static void drawInfoRow(ad paramad, int paramInt1, int paramInt2, int paramInt3, short[] paramArrayOfShort) {
		if (paramArrayOfShort == null)
			return;
		int i;
		switch (paramArrayOfShort[11])
		{
		case 0:
			i = offsetX + paramArrayOfShort[13];
			if (i >= GameState.totalItems)
				break;
			if (GameState.getStatus(i) <= 0)
			{
				String str = formatClock(GameState.getTimeLeft(i));

				drawLabel(paramad, paramInt1, paramInt2 + offsetXRemainder, paramInt3, paramArrayOfShort, str);
			}
			break;
		case 1:
			i = offsetX + paramArrayOfShort[13];
			if (i >= GameState.totalItems) break;
			drawLabel(paramad, paramInt1, paramInt2 + offsetXRemainder, paramInt3, paramArrayOfShort, GameState.padNumber(GameState.getPrice(i), 3));
			break;
		case 2:
			i = offsetX + paramArrayOfShort[13];
			if (i >= GameState.totalItems)
			{
				// For an index at or past the item total, 6 is subtracted and (i + 1) * 5 is
				// shown, so i = 7 displays 10.
				i -= 6;

				String str = GLLib.replaceParam(GameState.getText(10257), String.valueOf((i + 1) * 5));

				drawLabel(paramad, paramInt1, paramInt2 + offsetXRemainder, paramInt3, paramArrayOfShort, str);
			}
			if (paramArrayOfShort[13] == 11)
				GLLib.setClip(paramad, 0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
			break;
		default:
			break;
		}
	}
}
