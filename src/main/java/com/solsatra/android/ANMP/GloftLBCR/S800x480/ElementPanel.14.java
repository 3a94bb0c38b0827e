package com.solsatra.android.ANMP.GloftLBCR.S800x480;

import javax.microedition.lcdui.ad;

public final class ElementPanel implements DeviceFlags, LayoutCoordinates {
	private static Sprite[][] cells = null;

	private static int pageFlag = 0;

	private static int rowOffsetY = 0;

	private static int lastSelectedType = -1;

	public static int currentSlot2 = -1;

	public static boolean menuActive = false;

	private static boolean actionFired = false;

	/**
	 * Indexed by scrolled record row in paintEntries, so it holds one flag per row.
	 */
	private static boolean[] keyHeld = new boolean[16];

	/**
	 * Scratch copy used to draw a page icon in another state without changing the table.
	 */
	private static short[] buttonLayout = new short[25];

	private static int scrollOffset = 0;

	private static boolean musicOn = true;

	private static int actionX = -1;

	private static int actionY = -1;

	static int currentMenu = 0;

	private static short[][] itemIds2;

	static boolean blinkEnabled = false;

	private static boolean blinkOn = true;

	private static int lastSelected = -1;

	public static boolean hasMessage = false;

	private static short[] iconLayout = new short[18];

	private static int offsetXRemainder = 0;

	public static int currentLevel = -1;

	private static int offsetX = 0;

	private static short[] cursorPos2;

	public static int menuIndex = 0;

	private static int lastSelectSlot = 0;

	private static int lastCancelSlot = 0;

	private static int lastConfirmSlot = 0;

	private static short[][][] actionTable = (short[][][]) null;

	private static short[] groupSizes;

	/**
	 * Paints one layout table in order. Field 0 selects the item kind, and field 16 is the row
	 * added to offsetX when scrolling.
	 */
	private static void paintItems(ad g, int tableIdx, int prefix,
			int startY, short[][] items) {
		if (items == null) {
			return;
		}
		for (int i = 0; i < items.length; i++) {
			switch (items[i][0]) {
			case 23:
				drawEntry(g, tableIdx, prefix, startY, items[i]);
				break;
			case 24:
				drawTextItem(g, tableIdx, prefix, startY, items[i], null);
				break;
			case 28:
				if (21 == items[i][7]) {
					// Only rows whose scrolled index stays below 60 are drawn.
					if (offsetX + items[i][16] < 60) {
						drawIcon(g, tableIdx, offsetXRemainder + prefix,
								startY, items[i]);
					}
					// The clip set at row 0 is reset at row 11, so later items draw over the full
					// screen.
					if (items[i][16] == 11) {
						GLLib.setClip(g, 0, 0,
								GameConfig.screenWidth,
								GameConfig.screenHeight);
					}
				}
				break;
			case 27:
				short[] item = items[i];
				if (item == null) {
					break;
				}
				switch (item[5]) {
				case 5:
					switch (item[7]) {
					case 1:
						if (item[16] == 0) {
							GLLib.setClip(g, labelX, labelY, 640, 280);
						}
						drawElement(g, tableIdx, prefix
								+ offsetXRemainder, startY,
								item);
						break;
					case 12:
						if (offsetX + item[16] < 60) {
							drawElement(g, tableIdx, prefix
									+ offsetXRemainder, startY,
									item);
						}
						break;
					default:
						drawElement(g, tableIdx, prefix,
								startY, item);
						break;
					}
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
					// Sprite index and frame come from the row: curVal 10 gives 10 / 4 + 21 = 23
					// and frame 10 % 4 = 2. The highest row below 60, 59, gives 35, which is the
					// top of the case range above.
					int curVal = offsetX + item[16];
					if (curVal < 60) {
						drawSpriteFrame(g, tableIdx, prefix
								+ offsetXRemainder, startY, item,
								curVal / 4 + 21, curVal % 4,
								-1);
					}
					break;
				case 38:
					switch (item[7]) {
					case 10:
						if (offsetX > 0) {
							drawValueAt(g, tableIdx, prefix,
									startY, item, 8);
						} else {
							drawElement(g, tableIdx, prefix,
									startY, item);
						}
						break;
					case 11:
						// Case 10 uses the alternate drawing only once scrolled, case 11 only
						// while offsetX + 10 stays below 60.
						if (offsetX + 10 < 60) {
							drawValueAt(g, tableIdx, prefix,
									startY, item, 9);
						} else {
							drawElement(g, tableIdx, prefix,
									startY, item);
						}
						break;
					default:
						drawElement(g, tableIdx, prefix,
								startY, item);
						break;
					}
					break;
				default:
					drawElement(g, tableIdx, prefix, startY,
							item);
					break;
				}
			}
		}
	}

	private static boolean checkTouch(int tableIdx, int prefix,
			int startY, short[] item, int mode) {
		if (item == null || isBlocked(2, tableIdx, item)) {
			return false;
		}
		if (item[10] != 1) {
			return false;
		}
		boolean touched = GLLib.isTouchInRect(item[1] + prefix, item[2]
				+ startY, item[5], item[6]);
		if (mode == 3) {
			// mode 3 only records that a press landed on an item
			if (!actionFired && touched) {
				actionFired = true;
			}
		} else {
			if (mode == 0 && GameState.pointerState == 0) {
				return false;
			}
			return touched;
		}
		// Mode 3 also ends here, so it reports false even on a hit; callers read actionFired
		// instead.
		return false;
	}

	private static boolean checkAction(int tableIdx, int prefix,
			int startY, short[] item, int mode, boolean execute) {
		if (item == null) {
			return false;
		}
		// In cases 0 to 2, item[16] indexes GameState.slotFilled, so it must stay within that
		// array.
		switch (item[16]) {
		case 0:
		case 1:
		case 2:
			// The slot opens here when it is already filled, or when neither an alert nor the
			// tutorial is active. Otherwise the press goes to processSlot.
			if (GameState.slotFilled[item[16]]
					|| (!anyAlerted() && !GameState.tutorialActive)) {
				if (touchObjectAt(tableIdx, prefix, startY, item, mode,
						true)) {
					if (execute) {
						currentSlot2 = item[16];
						if (GameState.slotFilled[currentSlot2]) {
							showStageText(2, 13338, true);
							if (DeviceFlags.highDetail) {
								GameState.playSound(23, 1);
							}
							return true;
						} else if (GameState.tutorialActive || anyAlerted()) {
							return true;
						}
						// selectedSlot is one-based, so slot 0 is stored as 1. State 18 is queued
						// as the next state before the switch to state 5.
						GameState.selectedSlot = currentSlot2 + 1;
						GameState.resetSlotData();
						GameState.setNextState(18);
						GameState.changeState(5, true);
						if (DeviceFlags.highDetail) {
							GameState.playSound(23, 1);
						}
						return true;
					}
					return true;
				}
			} else if (processSlot(tableIdx, prefix, startY, item, mode,
					true, false)) {
				if (execute) {
					GameState.playSound(24, 1);
				}
				return true;
			}
			break;
		case 3:
			// This entry reacts only while the tutorial or an alert is active.
			if (!GameState.tutorialActive && !anyAlerted()) {
				return false;
			}
			if (touchObjectAt(tableIdx, prefix, startY, item, mode,
					true)) {
				if (execute) {
					currentSlot2 = item[16];
					GameState.changeState(19, true);
					GameState.playSound(16, 1);
				}
				return true;
			}
			break;
		default:
			if (touchObjectAt(tableIdx, prefix, startY, item, mode,
					true)) {
				return true;
			}
			break;
		}
		return false;
	}

	private static boolean checkActions(int tableIdx, int prefix,
			int startY, short[][] items, int mode, boolean execute) {
		if (items == null) {
			return false;
		}
		// While the menu is active it takes every touch and reports it handled, whatever
		// resolveModeChoice returns. Only result 2 pauses the tutorial and reloads the current
		// state.
		if (menuActive) {
			int actionResult = resolveModeChoice(36, prefix, startY, mode,
					execute);
			switch (actionResult) {
			case 2:
				GameState.tutorialPaused = true;
				GameState.reloadState(GameState.currentState);
				break;
			}
			return true;
		}
		// Items are scanned from last to first, the reverse of the paint order, so the item drawn
		// on top takes the touch and stops the scan.
		for (int i = items.length - 1; i >= 0; i--) {
			switch (items[i][0]) {
			case 23:
				if (!checkTouch(tableIdx, prefix, startY, items[i],
						mode)) {
					break;
				}
				return !execute ? true : true;
			case 28:
				if (items[i][7] == 4
						&& touchObjectAt(tableIdx, prefix
								+ rowOffsetY, startY, items[i], mode,
								true)) {
					if (!execute) {
						return true;
					}
					if (musicOn) {
						GameState.changeState(GameState.currentState, false);
						selectItem(tableIdx, items[i], actionX,
								actionY);
						lastSelected = -1;
						blinkEnabled = false;
					} else {
						GameState.setNextState(GameState.currentState);
						GameState.changeState(25, true);
						GameState.getStore().openItem(actionY, -1,
								-1,
								ItemData.itemFlags[lastSelectedType] == 1);
						GameState.playSound(35, 1);
					}
					return true;
				}
				break;
			case 24:
				if (!touchObject(tableIdx, prefix, startY, items[i],
						mode)) {
					break;
				}
				return !execute ? true : true;
			case 20:
				if (!checkHit(tableIdx, prefix, startY, items[i], mode)) {
					break;
				}
				return !execute ? true : true;
			case 27:
				if (items[i][5] == 38
						&& items[i][7] == 7) {
					if (!touchObjectAt(tableIdx, prefix, startY,
							items[i], mode, true)) {
						break;
					}
					if (!execute) {
						return true;
					}
					GameState.changeState(GameState.currentState, false);
					GameState.playSound(16, 1);
					return true;
				}
				if (!touchObjectAt(tableIdx, prefix, startY,
						items[i], mode, false)) {
					break;
				}
				return !execute ? true : true;
			}
		}
		return false;
	}

	// Hit-tests the dialog layout; returns 0 when nothing was hit
	public static int findAction(int tableIdx, int prefix, int startY,
			int mode, boolean execute) {
		// actionTable starts null and must be filled, with at least 65 entries, before this is
		// called.
		short[][] acts = actionTable[64];
		if (acts == null || !hasMessage
				|| menuIndex == 0) {
			return 0;
		}
		// Cleared on every call, so a mode 3 press is seen only for this pass.
		actionFired = false;
		// For kinds 23, 27 and 24 a hit ends the scan but returns 1 only when executing, so a
		// preview hit returns 0, the same as no hit. Icons of kind 28 return 1 on a preview hit.
		for (int i = acts.length - 1; i >= 0; i--) {
			switch (acts[i][0]) {
			case 23:
				if (!checkTouch(64, 0, 0, acts[i], mode)) {
					break;
				}
				return execute ? 1 : 0;
			case 27:
				if (!touchObjectAt(64, 0, 0, acts[i], mode, execute)) {
					break;
				}
				return execute ? 1 : 0;
			case 24:
				if (!touchObject(64, 0, 0, acts[i], mode)) {
					break;
				}
				return execute ? 1 : 0;
			case 28:
				int selected = 0;
				short[] icon = acts[i];
				if (icon == null) {
					break;
				}
				// menuIndex decides which icons answer. With 1, only icon 5 (result 2). With 2,
				// icons 3 and 4 (results 3 and 4). With 3, icons 6 and 7 (results 5 and 6).
				switch (icon[16]) {
				case 5:
					if (menuIndex == 1 && touchObjectAt(
							64, 0, 0, icon, mode, true)) {
						if (!execute) {
							selected = 1;
						} else {
							// A configured sound id of 0 or less falls back to the default sound.
							if (lastConfirmSlot > 0) {
								GameState.playSound(
										lastConfirmSlot, 1);
							} else {
								GameState.playSound(35, 1);
							}
							selected = 2;
						}
					}
					break;
				case 3:
					if (menuIndex == 2 && touchObjectAt(
							64, 0, 0, icon, mode, true)) {
						if (!execute) {
							selected = 1;
						} else {
							if (lastSelectSlot > 0) {
								GameState.playSound(
										lastSelectSlot, 1);
							} else {
								GameState.playSound(35, 1);
							}
							selected = 3;
						}
					}
					break;
				case 4:
					if (menuIndex == 2 && touchObjectAt(
							64, 0, 0, icon, mode, true)) {
						if (!execute) {
							selected = 1;
						} else {
							if (lastCancelSlot > 0) {
								GameState.playSound(
										lastCancelSlot, 1);
							} else {
								GameState.playSound(16, 1);
							}
							selected = 4;
						}
					}
					break;
				case 6:
					if (menuIndex == 3 && touchObjectAt(
							64, 0, 0, icon, mode, true)) {
						if (!execute) {
							selected = 1;
						} else {
							if (lastSelectSlot > 0) {
								GameState.playSound(
										lastSelectSlot, 1);
							} else {
								GameState.playSound(35, 1);
							}
							selected = 5;
						}
					}
					break;
				case 7:
					if (menuIndex == 3 && touchObjectAt(
							64, 0, 0, icon, mode, true)) {
						if (!execute) {
							selected = 1;
						} else {
							if (lastCancelSlot > 0) {
								GameState.playSound(
										lastCancelSlot, 1);
							} else {
								GameState.playSound(16, 1);
							}
							selected = 6;
						}
					}
					break;
				}
				if (selected != 0) {
					return selected;
				}
				break;
			}
		}
		return 0;
	}

	/**
	 * Returns item[7] for kinds 27 and 28, and -1 for a null item or any other kind.
	 */
	private static int getSlot(short[] item) {
		int slot = -1;
		if (item == null) {
			return slot;
		}
		switch (item[0]) {
		case 28:
			slot = item[7];
			break;
		case 27:
			slot = item[7];
			break;
		}
		return slot;
	}

	private static void paintEntry(ad g, int tableIdx, int prefix,
			int startY, short[] item) {
		if (item == null) {
			return;
		}
		switch (item[5]) {
		case 1:
			if (item[7] == 29 && !GameState.isOptionAvailable()) {
				return;
			}
			if (!GameState.fullVersion && item[7] == 2) {
				drawValueAt(g, tableIdx, prefix, startY, item, 12);
			} else {
				drawElement(g, tableIdx, prefix, startY, item);
			}
			return;
		// Every branch of the inner switch on item[7] returns, so kind 4 never falls through into
		// kind 38 below.
		case 4:
			switch (item[7]) {
			case -1:
				if (item[8] >= 0) {
					switch (item[8]) {
					case 0:
						int curVal = scrollOffset + item[16];
						// The row is drawn only while its scrolled index is inside the current
						// group. The sprite comes from cells at itemIndex + 53 when loaded,
						// otherwise the plain element is drawn.
						if (curVal < groupSizes[currentMenu]) {
							int spriteIdx = itemIndex(
									itemIds2[currentMenu][curVal]) + 53;
							if (cells[spriteIdx][0] == null) {
								drawElement(g, tableIdx, rowOffsetY + prefix,
										startY, item);
							} else {
								drawSpriteFrame(g, tableIdx, prefix
										+ rowOffsetY, startY, item, spriteIdx, 0,
										-1);
							}
						}
						break;
					}
				}
				return;
			case 0: {
				if (item[16] == 0) {
					// Row 0 opens a larger clip on screens wider than 1024 px.
					if (GameConfig.screenWidth > 1024) {
						GLLib.setClip(g, panelX, panelY, 960, 550);
					} else {
						GLLib.setClip(g, titleX, subtitleY, 640, 275);
					}
				}
				int curVal = scrollOffset + item[16];
				if (curVal < groupSizes[currentMenu]) {
					if (ItemData.getAttribute(
							itemIds2[currentMenu][curVal],
							GameState.characterIndex + 6) != 0) {
						drawSpriteFrame(g, tableIdx, prefix
								+ rowOffsetY, startY, item, -1, 28, 1);
					} else {
						drawElement(g, tableIdx, rowOffsetY + prefix,
								startY, item);
					}
				}
				return;
			}
			case 2: {
				int curVal = scrollOffset + item[16];
				if (curVal == currentLevel) {
					drawElement(g, tableIdx, rowOffsetY + prefix,
							startY, item);
				}
				return;
			}
			case 3: {
				int curVal = scrollOffset + item[16];
				if (!(currentMenu == 0 && ItemData.getAttribute(
						itemIds2[currentMenu][curVal], 33) == 0)) {
					if (!(currentMenu == 4 && itemIds2[currentMenu][curVal] == 300)) {
						if (!(currentMenu == 5 && (itemIds2[currentMenu][curVal] == 700 || itemIds2[currentMenu][curVal] == 701))) {
							if (curVal >= groupSizes[currentMenu] || curVal == currentLevel) {
								return;
							}
							if (GameState.activeScreen == 16) {
								initAnimations();
							}
							drawElement(g, tableIdx, rowOffsetY + prefix,
									startY, item);
							if (GameState.activeScreen == 16) {
								GLLib.restorePaintMode(9);
							}
						}
					}
				}
				return;
			}
			case 5:
			case 6:
			case 7:
			case 8:
			case 9:
			case 10:
			case 11:
			case 12:
				// The tab matching currentMenu is drawn with drawValueAt, 15 px higher, using
				// item[7] + 8.
				if (currentMenu == item[16]) {
					drawValueAt(g, tableIdx, prefix, startY - 15, item, item[7] + 8);
					if (item[7] == 10 && GameState.hasNotification() && !GameState.tutorialActive) {
						Sprite sprite = cells[47][0];
						(sprite == null ? GameState.loadSprite(49) : sprite)
								.getAnimSprite().paintFrame(g, 56, item[1], item[2], 0);
					}
				} else {
					// While the tutorial is paused, step 9 hides tab 6 and step 24 hides tab 5.
					if (GameState.tutorialActive && GameState.tutorialPaused
							&& ((GameState.tutorialStep == 9 && item[7] == 6)
									|| (GameState.tutorialStep == 24 && item[7] == 5))) {
						return;
					}
					drawElement(g, tableIdx, prefix, startY, item);
					if (item[7] == 10 && GameState.hasNotification()
							&& !GameState.tutorialActive) {
						Sprite sprite = cells[47][0];
						(sprite == null ? GameState.loadSprite(49) : sprite)
								.getAnimSprite().paintFrame(g, 56, item[1], item[2]
										+ 15, 0);
					}
				}
				return;
			case 21:
				return;
			case 22:
				// Any exception in this block skips only this entry's drawing.
				try {
					int curVal3 = scrollOffset + item[16];
					if (curVal3 == currentLevel || currentMenu != 0) {
						return;
					}
					if (ItemData.getAttribute(
							itemIds2[currentMenu][curVal3], 33) == 0) {
						return;
					}
					if (!isUnlocked(itemIds2[currentMenu][curVal3])) {
						return;
					}
					// The item is copied into the shared buffer so the layout table keeps its own
					// position. The item must fit in its 18 entries.
					GLLib.arrayCopy(item, 0, iconLayout, 0,
							item.length);
					iconLayout[1] += rowOffsetY
							+ cursorPos2[0];
					iconLayout[2] += cursorPos2[1];
					iconLayout[7] = cursorPos2[2];
					drawElement(g, tableIdx, prefix, startY,
							iconLayout);
				} catch (Exception e2) {
				}
				return;
			case 26: {
				int curVal3 = scrollOffset + item[16];
				if (itemIds2[currentMenu][curVal3] == 703) {
					return;
				}
				if (curVal3 >= groupSizes[currentMenu]) {
					return;
				}
				if (currentMenu != 5
						|| (ItemData.hasBonusContent()
								|| (itemIds2[currentMenu][curVal3] != 700 && itemIds2[currentMenu][curVal3] != 701))
						&& (itemIds2[currentMenu][curVal3] != 703 || !GameState.offerClaimed)) {
					if (ItemData.getAttribute(itemIds2[currentMenu][curVal3],
							GameState.characterIndex + 6) != 0) {
						drawValueAt(g, tableIdx, prefix + rowOffsetY, startY,
								item, 27);
					} else {
						drawElement(g, tableIdx, rowOffsetY + prefix, startY, item);
					}
				}
				return;
			}
			case 41: {
				int curVal3 = scrollOffset + item[16];
				if (blinkEnabled && blinkOn
						&& curVal3 == lastSelected) {
					drawElement(g, tableIdx, prefix, startY, item);
				}
				return;
			}
			case 42:
				try {
					int curVal3 = scrollOffset + item[16];
					if (currentLevel != curVal3 && curVal3 < groupSizes[currentMenu]) {
						if (!isUnlocked(itemIds2[currentMenu][curVal3])) {
							if (GameState.fullVersion && currentMenu != 3) {
								drawElement(g, tableIdx, rowOffsetY + prefix, startY,
										item);
							} else {
								drawValueAt(g, tableIdx, prefix + rowOffsetY,
										startY, item, 31);
							}
						}
					}
					// Wide screens (over 1024 px) reset the clip at row 13, others at row 4.
					int slotIdx = GameConfig.screenWidth > 1024 ? 13 : 4;
					if (item[16] == slotIdx) {
						GLLib.setClip(g, 0, 0, GameConfig.screenWidth,
								GameConfig.screenHeight);
					}
				} catch (Exception e) {
				}
				return;
			default:
				drawElement(g, tableIdx, prefix, startY, item);
				return;
			}
		case 38:
			switch (item[7]) {
			case 10:
				if (scrollOffset > 0) {
					drawValueAt(g, tableIdx, prefix, startY, item, 8);
					return;
				}
				break;
			case 11:
				// With scrollOffset 10 on a wide screen and a group of 20 entries, 10 + 12 < 20
				// fails, so the plain element is drawn.
				int slotIdx = GameConfig.screenWidth > 1024 ? 12 : 4;
				if (scrollOffset + slotIdx < groupSizes[currentMenu]) {
					drawValueAt(g, tableIdx, prefix, startY, item, 9);
					return;
				}
				break;
			case 87:
				int curVal2 = scrollOffset + item[16];
				// This entry falls through to the plain draw only for item 703 with an unclaimed,
				// available offer, a positive offerTime and non-empty offer text.
				if (itemIds2[currentMenu][curVal2] != 703 || GameState.offerClaimed || !GameState.isOfferAvailable()
						|| GameState.offerTime <= 0L || GameState.offerText == null
						|| GameState.offerText.equals(""))
					return;
				break;
			default:
				drawElement(g, tableIdx, prefix, startY, item);
				return;
			}
			break;
		case 47:
			if (item[7] == 54) {
				int curVal = scrollOffset + item[16];
				// Drawn only for item 703 with an unclaimed, available offer and non-empty offer
				// text. Unlike kind 38, offerTime is not checked.
				if (itemIds2[currentMenu][curVal] != 703 || GameState.offerClaimed || !GameState.isOfferAvailable()
						|| GameState.offerText == null || GameState.offerText.equals(""))
					return;
				break;
			}
			return;
		default:
			break;
		}
		drawElement(g, tableIdx, prefix, startY, item);
	}

	private static void paintEntries(ad g, int tableIdx,
			int prefix, int startY, short[][] items) {
		if (items == null) {
			return;
		}
		for (int i = 0; i < items.length; i++) {
			switch (items[i][0]) {
			case 23:
				drawEntry(g, tableIdx, prefix, startY, items[i]);
				break;
			case 24:
				// Items whose field 13 is 2 show only while blinkOn is set, with pageFlag
				// formatted into their string.
				if (2 == items[i][13]) {
					if (blinkOn) {
						drawTextItem(g, tableIdx, prefix, startY,
								items[i], GLLib.formatString(
										GameState.getString(items[i][11]),
										String.valueOf(pageFlag)));
					}
				} else {
					drawTextItem(g, tableIdx, prefix, startY,
							items[i], null);
				}
				break;
			case 28:
				try {
					if (items[i][7] == 19) {
						if (pageFlag == GameState.selectedPage) {
							drawIcon(g, tableIdx, prefix, startY,
									items[i]);
						} else {
							// Other pages are drawn from a copy with fields 7 and 21 replaced,
							// leaving the layout table unchanged. The item must fit in
							// buttonLayout's 25 entries.
							GLLib.arrayCopy(items[i], 0, buttonLayout,
									0, items[i].length);
							buttonLayout[7] = 20;
							buttonLayout[21] = 2;
							drawIcon(g, tableIdx, prefix, startY,
									buttonLayout);
						}
					}
				} catch (Exception e) {
				}
				break;
			case 25:
				// Field 13 holds the row for this kind. It is drawn only while the scrolled row is
				// below recordCount.
				int curVal = offsetX + items[i][13];
				if (curVal < GameState.recordCount) {
					drawLabel(g, tableIdx, prefix
							+ offsetXRemainder,
							startY,
							items[i],
							GameState.formatValue(
									GameState.getRecord(curVal), 3));
				}
				// The clip opened at row 0 is reset after row 11, so items painted later are not
				// cut off.
				if (items[i][13] == 11) {
					GLLib.setClip(g, 0, 0,
							GameConfig.screenWidth,
							GameConfig.screenHeight);
				}
				break;
			case 27:
				short[] item = items[i];
				if (item == null) {
					break;
				}
				switch (item[5]) {
				case 6: {
					int curVal2 = offsetX + item[16];
					if (curVal2 < GameState.recordCount) {
						drawValueAt(g, tableIdx, prefix
								+ offsetXRemainder, startY,
								item, curVal2);
					}
					break;
				}
				case 5:
					switch (item[7]) {
					case 18: {
						int curVal2 = offsetX + item[16];
						if (curVal2 < GameState.recordCount) {
							// keyHeld has 16 entries, so recordCount must not exceed 16 here.
							if (keyHeld[curVal2]) {
								drawElement(g, tableIdx, prefix
										+ offsetXRemainder,
										startY, item);
							}
						}
						break;
					}
					case 2: {
						int curVal2 = offsetX + item[16];
						if (curVal2 < GameState.recordCount) {
							drawElement(g, tableIdx, prefix
									+ offsetXRemainder,
									startY, item);
						} else {
							drawValueAt(g, tableIdx,
									prefix + offsetXRemainder,
									startY, item, 4);
						}
						break;
					}
					case 1:
						if (item[16] == 0) {
							GLLib.setClip(g, valueX, valueY,
									640, 287);
						}
						drawElement(g, tableIdx, prefix
								+ offsetXRemainder, startY,
								item);
						break;
					case 6:
					case 7:
						drawElement(g, tableIdx, prefix
								+ offsetXRemainder, startY,
								item);
						break;
					default:
						drawElement(g, tableIdx, prefix,
								startY, item);
						break;
					}
					break;
				case 38:
					switch (item[7]) {
					case 10:
						if (offsetX > 0) {
							drawValueAt(g, tableIdx, prefix,
									startY, item, 8);
						} else {
							drawElement(g, tableIdx, prefix,
									startY, item);
						}
						break;
					case 11:
						// The record view has 16 rows, the size of keyHeld. The alternate form is
						// drawn while offsetX + 10 < 16, that is offsetX 0 to 5.
						if (offsetX + 10 < 16) {
							drawValueAt(g, tableIdx, prefix,
									startY, item, 9);
						} else {
							drawElement(g, tableIdx, prefix,
									startY, item);
						}
						break;
					default:
						drawElement(g, tableIdx, prefix,
								startY, item);
						break;
					}
					break;
				default:
					drawElement(g, tableIdx, prefix, startY,
							item);
					break;
				}
				break;
			}
		}
	}

	private static void setPair(int[] result, int a, int b) {
		result[0] = a;
		result[1] = b;
	}

}
