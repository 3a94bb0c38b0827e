package com.solsatra.android.ANMP.GloftLBCR.S800x480;

import javax.microedition.lcdui.ad;

public final class ElementPanel implements DeviceFlags, LayoutCoordinates {
	static boolean paused;
	static int gameOverFlag;
	private static int lastSelected = -1;
	private static int offsetX = 0;
	private static int pageFlag = 0;
	private static short[][] itemIds2;
	private static short[] groupSizes;
	private static short[] groupOffsets;
	public static boolean menuActive;
	private static int currentSlot2 = -1;
	private static int[] dragPath = null;
	private static int dragY = 0;
	static boolean blinkEnabled = false;
	private static boolean blinkOn = false;
	private static int blinkTicks = 0;
	private static boolean blinkAnimating = true;
	private static int rankIndex;
	private static int[] comboMultipliers;
	private static MediaSequencer[] effectSprites;
	private static int[] effectTimers;
	private static int[] effectX;
	private static int effectCount;
	private static short[][][] actionTable = (short[][][]) null;
	private static MediaSequencer[][] cells = (MediaSequencer[][]) null;
	static int currentMenu = 0;
	private static int cursorRow2;
	private static int animTicks;
	private static int scrollStep;
	public static int[] cursorPos = new int[2];
	private static int scrollOffset = 0;
	public static int currentLevel = -1;
	private static boolean[] keyHeld = new boolean[16];
	public static int inputLocked;
	private static int menuStartTick = 0;

	// returns the x/y pair of each slot element (ids 1 to 9) on screen 30
	public static int[] collectSlotPositions() {
		// Returns null while screen 30 has no element table, so callers must handle a missing
		// table.
		if (actionTable[30] == null) {
			return null;
		}
		// Holds nine slot ids times an x and a y. Slot id k goes to indices 2(k-1) and 2(k-1)+1,
		// so id 3 fills 4 and 5. An id with no element keeps 0, 0.
		int sz = 18; 
		int[] res = new int[sz];
		for (int i = 0; i < actionTable[30].length; i++) {
			short t = actionTable[30][i][0];
			// Only sprite elements (type 27) whose field 16 is a slot id from 1 to 9 are
			// collected.
			if (t == 27 && actionTable[30][i][16] > 0 && actionTable[30][i][16] <= 9) {
				short id = actionTable[30][i][16];
				res[(id - 1) << 1] = actionTable[30][i][1];
				res[((id - 1) << 1) + 1] = actionTable[30][i][2];
			}
		}	
		return res;
	}

	public static boolean isStoreOpen() {
		return Game.currentState == 25 && cursorPos[0] == 3;
	}

	private static void drawPlainSprite(ad gr, int itemGroup, int n2, int n3, short[] array) {
		if (array == null) {
			return;
		}
		if (isBlocked(1, itemGroup, array)) {
			return;
		}
		GLLib.setColor(array[7], array[8], array[9]);
		GLLib.fillRect((float) (array[1] + n2), (float) (array[2] + n3), (float) array[5], (float) array[6]);
	}

	public static void updateFooterScroll() {
		int n = 88;
		// With four or fewer entries everything fits, so no scrolling is set up.
		if (LevelSelect.entryCount <= 4) {
			return;
		}
		if (Screen.screenWidth > 1024) {
			initScroller(16, LayoutCoordinates.footerY, 124, 352, 0, 1, LevelSelect.entryCount, 1, 4, 88);
		} else {
			initScroller(10, LayoutCoordinates.titleY, 95, 260, 0, 1, LevelSelect.entryCount, 1, 4, 65);
			n = 65;
		}
		// n is the row height passed to initScroller. With 10 entries and gameOverFlag 0 this
		// scrolls 6 * 88 = 528, which brings the last four rows into view.
		scrollBy((LevelSelect.entryCount - gameOverFlag - 4) * n);
	}

	public static boolean assignNextGroupSlot() {
		// Loads at most one sprite per call. false means every item of the current group already
		// has a cached sprite.
		boolean n = false;
		for (int i = 0; i < groupSizes[currentMenu]; ++i) {
			final int imgOffs = itemIndex(itemIds2[currentMenu][i]) + 53;
			if (cells[imgOffs][0] == null) {
				getCachedSprite(imgOffs, 1);
				n = true;
				break;
			}
		}
		return n;
	}

	private static void drawSpriteItem(ad gr, int itemId, int x, int y, short[] itemData) {
		drawSpriteFrame(gr, itemId, x, y, itemData, -1, -1, -1);
	}

	private static void drawItemList(ad gr, int itemId, int x, int y, short[][] aaData) {
		if (aaData == null) {
			return;
		}
		for (int i = 0; i < aaData.length; ++i) {
			switch (aaData[i][0]) {
			case 24: {
				// While paused, only texts 14 and 15 are drawn, and the pause-only texts are
				// skipped otherwise.
				if (paused) {
					if (i == 14 || i == 15) {
						drawTextItem(gr, itemId, x, y, aaData[i], null);
					}
				} else if (i != 14 && i != 15) {
					if (i == 11) {
						Game.getString(Game.getStat(Game.levelStat) + 18432 - 1);
						String text = Game.getString(aaData[i][11]);
						drawTextItem(gr, itemId, x, y, aaData[i], text);
					} else if (i == 8) {
						if (rankIndex > 0) {
							drawTextItem(gr, itemId, x, y, aaData[i], null);
						}
					} else {
						drawTextItem(gr, itemId, x, y, aaData[i], null);
					}
				}
				break;
			}

			case 27: {
				if (paused) {
					if (i == 12 || i == 13) {
						continue;
					}
					drawSpriteItem(gr, itemId, x, y, aaData[i]);
				} else if (i == 12 || i == 13) {
					if (aaData[i][5] == 38) {
						// Centres the rank icons 120 apart. rankIndex 3 gives offsets -120, 0 and
						// 120. rankIndex 1 gives a single icon at 0.
						int rankOffsetX = -(rankIndex - 1) * 60 * 100 / 100;
						for (int j = 0; j < rankIndex; ++j) {
							drawSpriteItem(gr, itemId, x + rankOffsetX, y, aaData[i]);
							rankOffsetX += 120;
						}
					} else {
						int rankOffsetX = -(rankIndex - 1) * 60 * 100 / 100;
						for (int j = 0; j < rankIndex; ++j) {
							drawSpriteFrame(gr, itemId, x + rankOffsetX, y, aaData[i], comboMultipliers[j], 0, -1);
							rankOffsetX += 120;
						}
					}
				} else {
					drawSpriteItem(gr, itemId, x, y, aaData[i]);
				}
				break;
			}
			case 25: {
				if (!paused) {
					if (i == 10) {
						// The level stat selects one string from a block starting at 18432. Stat 1
						// maps to 18432 and stat 2 to 18433.
						String text = Game.getString(Game.getStat(Game.levelStat) + 18432 - 1);
						drawTextItem(gr, itemId, x, y, aaData[i], text);
					} else if (i == 9) {
						String value = String.valueOf(Game.getStat(Game.levelStat));
						String text = Game.getString(13320);
						drawTextItem(gr, itemId, x, y, aaData[i], GLLib.replaceParam(text, String.valueOf(value)));
					}
				}
				break;
			}
			case 28: {
				if (i == 7) {
					if (Game.layerEffects) {
						GLLib.beginLayer(9);
						GLLib.setLayerMode(9, 2, 64);
					}
					// Element 7 is drawn only when progressStep is 0 or at least 13. When layer
					// effects are on it is wrapped in layer 9.
					if (Game.progressStep >= 13 || Game.progressStep == 0) {
						drawSpriteLabel(gr, itemId, x, y, aaData[i]);
					}
					if (Game.layerEffects) {
						GLLib.endLayer(9);
					}
				} else {
					drawSpriteLabel(gr, itemId, x, y, aaData[i]);
				}
				break;
			}
			}
		}

				// move the background effect sprites and wrap them around the screen
				for (int i = 0; i < 20; ++i) {
					// effectX moves along the vertical axis and is compared to the screen height.
					// On wrap, the horizontal position effectTimers shifts by 100 modulo the
					// width.
					effectX[i] += effectCount;
					if (effectX[i] > Screen.screenHeight) {
						effectTimers[i] = (effectTimers[i] + 100) % Screen.screenWidth;
						effectX[i] = 0;
					}
					if (effectSprites[i] != null) {
						effectSprites[i].advance(GLLib.frameTime);
						effectSprites[i].setPosition(effectTimers[i], effectX[i]);
					}
				}
				// Clips to an 800x480 area centred on the screen, from screenWidth/2 - 400 and
				// screenHeight/2 - 240. The next clip call restores the full screen so later
				// drawing is not cut.
				GLLib.setClip(GLLib.graphics, Screen.screenWidth / 2 - 320 - 80, Screen.screenHeight / 2 - 240, 800,
						480);
				for (int i = 0; i < 20; ++i) {
					if (effectSprites[i] != null) {
						effectSprites[i].paint();
					}
				}
				GLLib.setClip(GLLib.graphics, 0, 0, Screen.screenWidth, Screen.screenHeight);
	}

	private static void drawHitBox(ad gr, int itemId, int x, int y, short[] s) {
		if (s == null) {
			return;
		}
		if (isBlocked(1, itemId, s)) {
			return;
		}
		GLLib.setColor(s[7], s[8], s[9]);
		GLLib.drawRect(gr, x + s[1], y + s[2], s[5], s[6]);
	}

	static void resetSelection() {
		Game.getWorld().clearPendingBuilding();
		// The current state is recorded before switching to state 25.
		Game.setPreviousState(Game.currentState);
		Game.setState(25, true);
		blinkEnabled = false;
		lastSelected = -1;
	}

	public static void refreshAllGroupSprites() {
		for (int i = 0; i < 8; ++i) {
			int first = groupOffsets[i] + 53;
			int last = groupOffsets[i] + 53 + groupSizes[i] - 1;
			// A group is refreshed only if its whole cell range, offset by 53, lies inside 0..190.
			// Otherwise it is skipped entirely.
			if (first >= 0 && last < 191) {
				for (; first <= last; ++first) {
					refreshSprite(first);
				}
			}
		}
	}

	private static void enterScrollMenu() {
		pageFlag = 0;
		initScroller(LayoutCoordinates.valueX, LayoutCoordinates.valueY, 640, 287, 1, 1, 16, 2, 10, 128);
		menuStartTick = Game.gameTime;
		// Clears held keys and blink state so nothing from the previous screen carries into state
		// 13.
		for (int i = 0; i < keyHeld.length; ++i) {
			keyHeld[i] = false;
		}
		blinkOn = false;
		blinkTicks = 0;
		blinkAnimating = true;
		Game.setState(13, true);
	}

	public static boolean assignNextFreeSlot() {
		boolean n = false;
		// Scans only the first dragY entries and skips empty (-1) ones. It loads at most one
		// missing sprite per call.
		for (int i = 0; i < dragY; ++i) {
			if (dragPath[i] != -1) {
				final int imgOffs = itemIndex(dragPath[i]) + 53;
				if (cells[imgOffs][0] == null) {
					getCachedSprite(imgOffs, 1);
					n = true;
					break;
				}
			}
		}
		return n;
	}

	private static boolean checkSlotActions(int slot, int x, int y, short[][] items, int type, boolean execute) {
		if (items == null) {
			return false;
		}
		// An open mode choice takes every touch and reports it as handled.
		if (menuActive) {
			resolveModeChoice(36, x, y, type, execute);
			return true;
		}
		if (Game.touchActive == false) {
			final boolean b = updateScrollState(type);
			switch (type) {
			case 2: {
				// A type 2 event is refused while input is locked. A type 0 event is consumed when
				// the scroll state reports it.
				if (inputLocked != 0) {
					return false;
				}
				break;
			}
			case 0: {
				if (b) {
					return true;
				}
				break;
			}
			}
		}
		if (type == 3 && currentLevel >= 0) {
			currentLevel = -1;
		}
		boolean done = false;
		// Items are drawn in array order, so walking backwards tests the topmost element first.
		for (int i = items.length - 1; i >= 0; --i) {
			switch (items[i][0]) {
			case 23:
				if (checkTouch(slot, x, y, items[i], type)) {
					return true;
				}
				break;

			case 24:
				if (touchObject(slot, x, y, items[i], type)) {
					return true;
				}
				break;

			case 27:
				done = false;
				final short n3 = items[i][5];
				switch (n3) {
				case 4: {
					switch (items[i][7]) {
					case 2: {
						// Only the row equal to currentLevel reacts. Other rows get field 11
						// cleared.
						if (scrollOffset + items[i][16] != currentLevel) {
							items[i][11] = 0;
							break;
						}
						done = touchObjectAt(slot, x + offsetX, y, items[i], type, true);
						if (done) {
							if (execute) {
								currentLevel = -1;
								Game.playSound(23, 1);
							}
						}
						break;
					}
					case 3: {
						// k is the absolute list row: the scroll offset plus the element's visible
						// row index.
						int k = scrollOffset + items[i][16];
						if (k != currentLevel && dragPath[k] != -1 && k < dragY) {
							int itemGroup = indexOfGroup(dragPath[k]);
							// Group 0 items with category value 33 equal to 0, and item 300 in
							// group 4, cannot be picked.
							if (itemGroup == 0 && ItemDatabase.getCategoryValue(dragPath[k], 33) == 0) {
								break;
							}
							if ((itemGroup == 4) && (dragPath[k] == 300)) {
								break;
							}
							done = (!(type == 3 && cursorRow2 > animTicks)) ? touchObjectAt(slot, x + offsetX, y,
									items[i], type, true) : touchObjectAt(slot, x + offsetX, y, items[i], type, false);
							if (!done) {
								break;
							}
							if (execute && dragPath[k] != -1) {
								currentSlot2 = k;
								setPending(false, itemGroup, dragPath[k]);
								settleScroll();
							}
						}
						break;
					}
					case 29: {
						int k = scrollOffset + items[i][16];
						if (k != currentLevel && k < dragY) {
							done = (!(type == 3 && cursorRow2 > animTicks)) ? touchObjectAt(slot, x + offsetX, y,
									items[i], type, true) : touchObjectAt(slot, x + offsetX, y, items[i], type, false);
							if (!done) {
								break;
							}
							if (execute && dragPath[k] != -1) {
								if (k != currentLevel) {
									currentLevel = -1;
								}
								currentSlot2 = k;
								Game.setPreviousState(Game.currentState);
								Game.setState(25, true);
								// The last argument is true when storeFlags for this row is 1.
								Game.getWorld().beginMove(dragPath[k], -1, -1, ItemDatabase.storeFlags[k] == 1);
								Game.playSound(23, 1);
							}
						}
						break;
					}
					default: {
						done = !touchObjectAt(
								slot,
								x,
								y,
								items[i],
								type,
								true) ? false
								: true;
					}
					}
					break;
				}
				case 38: {
					switch (items[i][7]) {
					case 7:
						done = touchObjectAt(slot, x, y,
								items[i], type, true) ? true : false;
						if (done) {
							if (execute) {
								Game.setPreviousState(Game.currentState);
								Game.setState(25, true);
								Game.playSound(16, 1);
							}
						}
						break;
					case 11:
						if (inputLocked == 0) {
							// Scrolling forward by scrollStep is allowed only while scrollOffset +
							// 8 < dragY. At the end, the press goes to processSlot and plays sound
							// 24 instead.
							if (scrollOffset + 8 < dragY) {
								done = touchObjectAt(slot, x, y,
										items[i], type, true) ? true : false;
								if (done) {
									if (execute) {
										scrollBy(scrollStep);
										currentLevel = -1;
										Game.playSound(23, 1);
									}
								}
							} else {
								done = processSlot(
										slot, x, y, items[i],
										type, true, false) ? true
												: false;
								if (done) {
									if (execute) {
										Game.playSound(24, 1);
									}
								}
							}
						}
						break;
					case 10:
						if (inputLocked == 0) {
							// At offset 0 the back button cannot scroll, so it takes the same
							// end-of-list path.
							if (scrollOffset > 0) {
								done = touchObjectAt(slot, x, y,
										items[i], type, true) ? true : false;
								if (done) {
									if (execute) {
										scrollBy(-scrollStep);
										currentLevel = -1;
										Game.playSound(23, 1);
									}
								}
							} else {
								done = processSlot(
										slot, x, y, items[i],
										type, true, false) ? true
												: false;
								if (done) {
									if (execute) {
										Game.playSound(24, 1);
									}
								}
							}
						}
						break;
					}
					break;
				}
				}
				if (done) {
					return true;
				}
				break;
			}
		}
		return false;
	}

	private static void drawStatusItems(ad gr, int itemId, int x, int y, short[][] aaData) {
		if (aaData == null) {
			return;
		}
		for (int i = 0; i < aaData.length; ++i) {
			switch (aaData[i][0]) {
			case 23:
				drawHitBox(gr, itemId, x, y, aaData[i]);
				break;

			case 24:
				if (aaData[i][11] == 12303) {
					drawTextItem(gr, itemId, x, y, aaData[i], Game.getStatusText());
				} else if (aaData[i][11] == 12310) {
					int count = Game.getPendingCount();
					if (count == 0) {
						drawTextItem(gr, itemId, x, y, aaData[i], Game.getString(12311));
					} else {
						String text = Game.getString(12310);
						drawTextItem(gr, itemId, x, y, aaData[i], GLLib.replaceParam(text, String.valueOf(count)));
					}
				} else {
					drawTextItem(gr, itemId, x, y, aaData[i], null);
				}
				break;

			case 27:
				drawSpriteItem(gr, itemId, x, y, aaData[i]);
				break;

			case 28:
				drawSpriteLabel(gr, itemId, x, y, aaData[i]);
				break;
			}
		}
	}

	private static void drawVisibleItems(ad gr, int itemId, int x, int y, short[][] aaData) {
		if (aaData == null) {
			return;
		}
		for (int i = 0; i < aaData.length; ++i) {
			switch (aaData[i][0]) {
			case 23:
				// Field 12 set to 1 hides the element in the alternate layout, and 2 hides it in
				// the normal layout. Fields 14 and 17 follow the same rule for texts and sprites.
				if (aaData[i][12] == 1 && Game.altLayout || aaData[i][12] == 2 && Game.altLayout == false) {
					break;
				}
				drawHitBox(gr, itemId, x, y, aaData[i]);
				break;

			case 24:
				if (aaData[i][14] == 1 && Game.altLayout || aaData[i][14] == 2 && Game.altLayout == false) {
					break;
				}
				// blinking text, hidden on alternate frames
				if (aaData[i][11] == 12298 && (Game.altLayout || Game.frameCounter / 8 % 2 == 0)) {
					break;
				}
				if (aaData[i][11] == 12302) {
					drawTextItem(gr, itemId, x, y, aaData[i], String.valueOf(Game.displayValue));
				} else {
					drawTextItem(gr, itemId, x, y, aaData[i], null);
				}
				break;

			case 27:
				if (aaData[i][17] == 1 && Game.altLayout || aaData[i][17] == 2 && Game.altLayout == false) {
					break;
				}
				// Sprites with id 1000 appear only in the alternate layout.
				if (aaData[i][16] == 1000 && Game.altLayout == false)
					break;
				drawSpriteItem(gr, itemId, x, y, aaData[i]);
				break;

			case 28:
				if (aaData[i][17] == 1 && Game.altLayout || aaData[i][17] == 2 && Game.altLayout == false) {
					break;
				}
				drawSpriteLabel(gr, itemId, x, y, aaData[i]);
				break;
			}
		}
	}

	private static boolean checkPanelActions(int slot, int x, int y, short[][] items, int type, boolean execute) {
		if (items == null)
			return false;
		for (int i = items.length - 1; i >= 0; --i) {
			switch (items[i][0]) {
			case 27:
			case 28:
				// Any touched sprite or label closes the popup, but only action 4 confirms the
				// level select.
				if (!touchObjectAt(slot, x, y, items[i], type, true)) {
					break;
				}

				if (execute) {
					if (items[i][7] == 4) {
						LevelSelect.confirm();
						Game.playSound(35, 1);
					}
					Game.popupVisible = false;
				}

				return true;
			}
		}
		return false;
	}

	public static void moveElement(int menuId, int itemIndex, int newX, int newY) {
		GLLib.debugLog((new StringBuilder()).append("-------------------------GUI_MoveElementPos beforeX = ")
				.append(actionTable[menuId][itemIndex][1]).toString());
		GLLib.debugLog((new StringBuilder()).append("-------------------------GUI_MoveElementPos beforeY = ")
				.append(actionTable[menuId][itemIndex][2]).toString());
		// The arguments are added to the stored position, not assigned. Passing 0, 0 leaves the
		// element in place.
		actionTable[menuId][itemIndex][1] += newX;
		actionTable[menuId][itemIndex][2] += newY;
		GLLib.debugLog((new StringBuilder()).append("-------------------------GUI_MoveElementPos afterX = ").append(
				actionTable[menuId][itemIndex][1]).toString());
		GLLib.debugLog((new StringBuilder()).append("-------------------------GUI_MoveElementPos afterY = ").append(
				actionTable[menuId][itemIndex][2]).toString());
	}

	public static void showTextAt(int x, int y, int w, int h) {
		showTextOverlayAt(x, y, w, h, -1, -1, -1, null);
	}

	public static void showLabelAt(int n, int n2, int n3, int n4) {
		showTextOverlay(n, n2, n3, 0, -1, null);
	}

	private static void drawSpriteLabel(ad gr, int n, int n2, int n3, short[] array) {
		drawSpriteNamed(gr, n, n2, n3, array, -1, -1, -1, null);
	}

	private static boolean checkMenuActions(int slot, int x, int y, short[][] items, int type, boolean execute) {
		if (items == null) {
			return false;
		}
		if (menuActive) {
			int n3 = resolveModeChoice(36, x, y, type, execute);
			// Choice 3 in the modal dialog performs the unlock and purchase.
			if (n3 == 3) {
				LevelSelect.unlock(LevelSelect.selectedIndex);
				Game.purchase(LevelSelect.entries[LevelSelect.selectedIndex][31]);
				LevelSelect.leave(false);
			}
			return true;
		}
		boolean done = false;
		for (int i = items.length - 1; i >= 0; --i) {
			switch (items[i][0]) {
			case 20:
				done = !checkHit(slot, x, y, items[i], type) ? false : true;
				if (done) {
					if (!execute) {
						return true;
					}
				}
				break;

			case 27:
			case 28:
				done = false;
				short type0 = items[i][7];
				short type1 = items[i][5];
				if (type1 == 8) {
					if (type0 == 0 || type0 == 1) {
						short id = items[i][16];
						final int group = LevelSelect.findStage(LevelSelect.selectedIndex, id);
						// findStage returns -2 for stages that cannot be entered. Those elements
						// ignore touches.
						if (group != -2) {
							done = !touchObjectAt(slot, x, y, items[i], type, true) ? false : true;
							if (true == done) {
								if (execute) {
									// Ids at or beyond field 9 of the entry are not entered, and
									// the tap is reported as unhandled.
									if (LevelSelect.entries[LevelSelect.selectedIndex][9] <= id) {
										return false;
									}
									if (group >= 0) {
										LevelSelect.leave(true);
										Game.playSound(23, 1);
										// group encodes the stage in its hundreds, so 305 enters
										// stage 3. For -1, Java division truncates -1/100 to 0.
										int n8 = group / 100;
										enterStage(n8, group, true);
										Game.mapVisible = false;
									} else if (group == -1) {
										LevelSelect.leave(true);
										Game.playSound(23, 1);
										int i2 = group / 100;
										enterStage(i2, -1, true);
										Game.mapVisible = false;
									}
								}
							}
						}
					}
				} else if (type1 == 38) {
					// the buy button is inactive when the entry has no price or is locked
					if (type0 == 37 && (LevelSelect.entries[LevelSelect.selectedIndex][31] <= 0
							|| LevelSelect.entries[LevelSelect.selectedIndex][1] == 5)) {
						break;
					}
					done = !touchObjectAt(slot, x, y, items[i], type, true) ? false : true;
					if (done) {
						if (execute) {
							if (type0 == 7) {
								LevelSelect.leave(false);
								Game.playSound(16, 1);
							} else if (type0 == 37) {
								// With enough money the entry is unlocked and the screen is left.
								// Otherwise only purchase is called and the screen stays open.
								if (Game.getStat(Game.moneyStat) >= LevelSelect.entries[LevelSelect.selectedIndex][31]) {
									LevelSelect.unlock(LevelSelect.selectedIndex);
									Game.purchase(LevelSelect.entries[LevelSelect.selectedIndex][31]);
									LevelSelect.leave(false);
									if (DeviceFlags.highDetail) {
										Game.playSound(23, 1);
									}
								} else {
									Game.purchase(LevelSelect.entries[LevelSelect.selectedIndex][31]);
									if (DeviceFlags.highDetail) {
										Game.playSound(23, 1);
									}
								}
							}
						}
					}
				}
				if (done) {
					return true;
				}
				break;
			}
		}
		return false;
	}

	private static void drawAllItems(ad gr, int itemId, int x, int y, short[][] aaData) {
		if (aaData == null) {
			return;
		}
		for (int i = 0; i < aaData.length; ++i) {
			switch (aaData[i][0]) {
			case 21:
				drawImageItem(gr, itemId, x, y, aaData[i]);
				break;

			case 24:
				drawTextItem(gr, itemId, x, y, aaData[i], null);
				break;

			case 27:
				drawSpriteItem(gr, itemId, x, y, aaData[i]);
				break;

			case 23:
				drawHitBox(gr, itemId, x, y, aaData[i]);
				break;

			case 22:
				drawPlainSprite(gr, itemId, x, y, aaData[i]);
				break;
			}
		}
	}
}
