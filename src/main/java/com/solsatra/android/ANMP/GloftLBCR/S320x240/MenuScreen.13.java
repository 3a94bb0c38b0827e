/*
 * Routes pointer events on the menu's item layers to per-item actions and draws the live text
 * shown inside items. handleItemGroup is the main entry point. While an overlay is active it
 * defers to getTouchAction on layer 36 and consumes the event. Otherwise it walks a layer's items
 * from last to first and dispatches on item type, kind and role. The handlers share static state:
 * currentCategory, baseIndex and selectedIndex describe the visible list, and cash and cost are
 * kept encoded and decoded through GameState. Passing apply as false runs the same hit tests with
 * no side effects, so a caller can probe whether a point would be handled.
 */
package com.solsatra.android.ANMP.GloftLBCR.S320x240;

import javax.microedition.lcdui.ad;

// Menu screen: item hit testing, touch handling, action dispatch and item drawing.
public final class MenuScreen implements ScreenFlags, LayoutOffsets {
	/**
	 * Item ids for each category, indexed as animTable[category][row]; rows are compared against
	 * ids such as 300, 700, 701 and 703.
	 */
	private static short[][] animTable;
	/**
	 * Number of valid rows per category; a row index j is only acted on or drawn when j <
	 * elementCounts[currentCategory].
	 */
	private static short[] elementCounts;
	public static boolean[] itemPurchased;
	public static int actionLock;
	private static int scrollPos;
	private static int scrollLimit;
	private static int itemStep;
	private static short[][][] frameData = null;
	/**
	 * Indexed by an item's field 5; computeProgress reads module positions from the first entry's
	 * sequence.
	 */
	private static SoundManager[][] sprites = null;
	private static boolean firstActivation = false;
	public static int[] cursorOffset = new int[2];
	static int currentCategory = 0;
	private static int baseIndex = 0;
	private static int listOffsetY = 0;
	/**
	 * Absolute row index (baseIndex plus the row's slot) of the selected list row, or -1 when no
	 * row is selected.
	 */
	public static int selectedIndex = -1;
	/**
	 * Stored in encoded form, like GameState cash, and decoded before any comparison or
	 * subtraction.
	 */
	public static int costValue = GameState.encodeValue(0);
	public static int pendingLevel = -1;
	static boolean animated = false;
	public static int focusedButton = -1;
	public static boolean blockedFlag = false;
	/**
	 * Scratch copy of an item, so that draw-time tweaks such as alignment or offsets never change
	 * the layout data itself.
	 */
	private static short[] drawState = new short[15];
	public static int[] groupKeys;
	private static short[] offsetBase;
	static boolean extraMode;
	static int maxScroll;
	private static int labelOffset;
	static int homeCategory;
	static int pendingId;
	public static boolean overlayActive;
	public static int overlayMode;

	/**
	 * Hit tests only items whose field 10 is 1 and which isEntryBlocked does not reject. On event
	 * 3 a hit only sets firstActivation and the method still returns false. On event 0 the hit
	 * counts only when touchInputMode is nonzero.
	 */
	private static boolean hitTestItem(int layer, int x, int y, short[] item, int event) {
		if (item == null) {
			return false;
		}
		if (!isEntryBlocked(2, layer, item)) {
			boolean bool = false;
			if (item[10] == 1) {
				boolean hit = GLLib.isPointerInRect(item[1] + x, item[2] + y, item[5], item[6]);
				if (event == 3) {
					if ((!firstActivation) && (hit)) {
						firstActivation = true;
					}
				} else if ((event != 0) || (GameState.touchInputMode != 0)) {
					bool = hit;
				}
			}
			return bool;
		}
		return false;
	}

	/**
	 * Dispatches on the item's field 16, which doubles as the button id stored in focusedButton.
	 * Each case returns true as soon as checkHitFull reports a hit, even when apply is false.
	 */
	private static boolean handleItemTap(int layer, int x, int y, short[] item, int event, boolean apply) {
		if (item == null) {
			return false;
		}
		switch (item[16]) {
		case 0:
		case 1:
		case 2:
			if (checkHitFull(layer, x, y, item, event, true)) {
				if (apply) {
					focusedButton = item[16];
					// slotOccupied picks which of the two messages is shown for this button, so an
					// occupied slot and a free one get different text.
					showMessage(2, GameState.slotOccupied[focusedButton] ? 13328 : 13337, true);
					if (multiSession) {
						GameState.playSound(23, 1);
					}
				}
				return true;
			}
			break;
		case 3:
			if (checkHitFull(layer, x, y, item, event, true)) {
				if (apply) {
					if (anyFlagSet()) {
						focusedButton = item[16];
						GameState.setState(20, true);
						GameState.playSound(23, 1);
					} else {
						showMessage(1, 13335, true);
						if (multiSession) {
							GameState.playSound(23, 1);
						}
					}
				}
				return true;
			}
			break;
		case 4:
			// While blockedFlag is set, button 4 ignores taps before any hit test runs.
			if (blockedFlag) {
				return false;
			}
			if (checkHitFull(layer, x, y, item, event, true)) {
				if (apply) {
					focusedButton = item[16];
					GameState.setState(18, true);
					GameState.playSound(16, 1);
				}
				return true;
			}
			break;
		default:
			if (checkHitFull(layer, x, y, item, event, true)) {
				return true;
			}
			break;
		}
		return false;
	}

	private static boolean handleItemGroup(int layer, int x, int y, short[][] items, int event, boolean apply) {
		if (items == null) {
			return false;
		}
		int i;
		int j;
		// A modal overlay swallows every event. The method returns true whatever getTouchAction
		// reports, so items underneath never react. Result 3 confirms and result 4 cancels.
		if (overlayActive) {
			switch (getTouchAction(36, x, y, event, apply)) {
			case 3:
				// A pending popup is dismissed first. Confirming then moves to state 43 or closes
				// the screen, and no purchase happens.
				if (GameState.popupActive) {
					GameState.popupActive = false;
					if (GameState.popupHasNextState) {
						GameState.setState(43, true);
					} else {
						GameState.closeScreen(false, GameState.currentScreen);
					}
				} else if (GameState.decodeValue(GameState.cashValue) >= GameState.decodeValue(costValue)) {
					GameState.grantItem(groupKeys[currentCategory], pendingId);
					pendingId = -1;
					GameState.cashValue = GameState.encodeValue(GLLib.max(0, GameState.decodeValue(GameState.cashValue) - GameState.decodeValue(costValue)));

					itemPurchased[pendingLevel] = true;
					selectedIndex = -1;
				} else {
					GameState.insufficientFunds = true;
					GameState.requestFunds(GameState.decodeValue(costValue));
				}
				break;
			case 4:
				if (GameState.popupActive) {
					GameState.popupActive = false;
				} else if (GameState.overlaySource == 4) {
					GameState.closeOverlay();
				}
				break;
			}

			return true;
		}
		// Touch mode only: handleTouchEvent may consume a press (event 0), and a release (event 2)
		// is ignored while actionLock is nonzero.
		if (!GameState.keyNavigation) {
			boolean bool = handleTouchEvent(event);
			switch (event) {
			case 0:
				if (bool) {
					return true;
				}
				break;
			case 2:
				if (actionLock != 0) {
					return false;
				}
				break;
			}
		}
		if ((selectedIndex >= 0) && (event == 3)) {
			selectedIndex = -1;
		}
		// Walks from the last item to the first, so later items in the layer get the first claim
		// on a point. The first item that handles the event ends the walk.
		for (i = items.length - 1; i >= 0; i--) {
			switch (items[i][0]) {
			case 23:
				if (checkPointer(layer, x, y, items[i], event)) {
					return true;
				}
				break;
			case 24:
				if (checkHit2(layer, x, y, items[i], event)) {
					return true;
				}
				break;
			case 27:
				short[] entry = items[i];
				int k = 0;
				if (entry != null) {
					switch (entry[5]) {
					case 1:
						// Role 1 is always a candidate. Role 2 only counts when shopFromGame is
						// set. The closeScreen flag is true only for role 1.
						if (((entry[7] == 1) || (entry[7] == 2))
								&& ((GameState.shopFromGame) || (entry[7] != 2))
								&& (checkHitFull(layer, x, y, entry, event, true))) {
							if (apply) {
								if ((GameState.shopFromGame) && (entry[7] == 1)) {
									GameState.returnScreen = GameState.currentScreen;
								}
								GameState.closeScreen(entry[7] == 1, GameState.currentScreen);
								GameState.playSound(23, 1);
							}
							k = 1;
						}
						break;
					case 4:
						switch (entry[7]) {
						case 0:
							// j is the absolute row index. With baseIndex 3 and slot 1 the row is
							// 4, which must be below the category's row count and must not already
							// be selected.
							j = baseIndex + entry[16];
							if ((j != selectedIndex) && (j < elementCounts[currentCategory])
									&& ((event == 3) && (!GameState.keyNavigation) && (scrollPos > scrollLimit)
											? checkHitFull(layer, x + listOffsetY, y, entry, event, false)
											: checkHitFull(layer, x + listOffsetY, y, entry, event, true))) {
								if (apply) {
									if (j != selectedIndex) {
										selectedIndex = -1;
									}
									// An unpurchased row is selected only outside shopFromGame, or
									// in category 3. Any other row goes to useItemSlot.
									if ((!isPurchased(animTable[currentCategory][j])) && ((!GameState.shopFromGame) || (currentCategory == 3))) {
										selectedIndex = j;
										GameState.playSound(23, 1);
									} else {
										// Ids 700 and 701 in category 5 need store access. Without
										// it a message is shown, and the break skips setting k, so
										// the tap is not reported as handled.
										if ((currentCategory == 5) && ((animTable[currentCategory][j] == 700) || (animTable[currentCategory][j] == 701)) && (!BitUtil.hasStoreAccess())) {
											showLocalized(1, 13455, true, true);
											break;
										}
										useItemSlot(layer, entry, currentCategory, animTable[currentCategory][j]);
									}
								}
								k = 1;
							}
							break;
						case 2:
							// A row that is not the selected one gets its field 11 reset to 0.
							// Tapping the selected row clears the selection.
							if (baseIndex + entry[16] != selectedIndex) {
								entry[11] = 0;
							} else if (checkHitFull(layer, x + listOffsetY, y, entry, event, true)) {
								if (apply) {
									selectedIndex = -1;
									GameState.playSound(23, 1);
								}
								k = 1;
							}
							break;
						case 3:
							j = baseIndex + entry[16];
							if (j == selectedIndex) {
								break;
							}
							// these items cannot be selected from the list
							if (((currentCategory == 0) && (BitUtil.getAttribute(animTable[currentCategory][j], 33) == 0)) || ((currentCategory == 4) && (animTable[currentCategory][j] == 300))
									|| ((currentCategory == 5) && ((animTable[currentCategory][j] == 700) || (animTable[currentCategory][j] == 701)))) {
								break;
							}
							// Screen 16 sends row taps through processSlotEntry instead of the
							// select-or-enter logic below.
							if (j < elementCounts[currentCategory]) {
								if (GameState.currentScreen != 16) {
									if ((event == 3) && (!GameState.keyNavigation) && (scrollPos > scrollLimit)
											? checkHitFull(layer, x + listOffsetY, y, entry, event, false)
											: checkHitFull(layer, x + listOffsetY, y, entry, event, true)) {
										if (apply) {
											// A purchased row outside category 5 opens enterMode
											// and finishScroll is called. Anything else becomes
											// the selected row.
											if ((isPurchased(animTable[currentCategory][j])) && (currentCategory != 5)) {
												enterMode(true, currentCategory, animTable[currentCategory][j]);

												finishScroll();
											} else {
												selectedIndex = j;
												GameState.playSound(23, 1);
											}
										}
										k = 1;
									}
								} else if (processSlotEntry(layer, x + listOffsetY, y, entry, event, true, false)) {
									if (apply) {
										GameState.playSound(24, 1);
									}
									k = 1;
								}
							}
							break;
						case 5:
						case 6:
						case 7:
						case 8:
						case 9:
						case 10:
						case 11:
						case 12:
							// Category tabs: field 16 holds the target category. Switching
							// categories resets baseIndex and the selection, rebuilds the scroll
							// area, and sets animated only when the target is homeCategory.
							if (checkHitFull(layer, x, y, entry, event, true)) {
								if (apply) {
									if (currentCategory != entry[16]) {
										currentCategory = entry[16];
										baseIndex = 0;
										if (currentCategory != homeCategory) {
											animated = false;
										} else
											animated = true;
										// Screens wider than 1024 pixels get a larger scroll area,
										// with different column and page arguments to initScroll.
										if (GameConfig.screenWidth > 1024) {
											initScroll(wideBannerColX, wideBannerRowY, 460, 264, 1, 1, elementCounts[currentCategory], 2, 12, 76);
										} else {
											initScroll(titleColX, panelRowY, 228, 145, 1, 1, elementCounts[currentCategory], 1, 4, 76);
										}
										selectedIndex = -1;
										if (GameState.slotsShown) {
											clearSlotRange();
										}
										preparePages(true);
										if (!GameState.keyNavigation) {
											GameState.highlightMode = 1;
											GameState.highlightStart = GameState.frameCounter;
										}
										GameState.playSound(23, 1);

										labelOffset = -10000;
									}
									// On screen 16, roles 5 and 6 report the tap to onGuidedTap
									// even when the tab already matches currentCategory.
									if ((GameState.currentScreen == 16) && ((entry[7] == 5) || (entry[7] == 6))) {
										GameState.onGuidedTap(layer, entry[0], entry[17]);
									}
								}
								k = 1;
							}
							break;
						default:
							if (checkHitFull(layer, x, y, entry, event, true)) {
								k = 1;
							}
							break;
						}

						break;
					case 38:
						switch (entry[7]) {
						case 7:
							if (checkHitFull(layer, x, y, entry, event, true)) {
								if (apply) {
									exitToMenu();
									GameState.playSound(16, 1);
								}
								k = 1;
							}

							break;
						case 10:
							if (actionLock != 0) {
								break;
							}
							// The back arrow scrolls only when baseIndex is above zero. Wide
							// screens move six steps at a time. At the top, the tap goes to
							// processSlotEntry instead.
							if (baseIndex > 0) {
								if (checkHitFull(layer, x, y, entry, event, true)) {
									if (apply) {
										if (GameConfig.screenWidth > 1024) {
											scrollBy(-6 * itemStep);
										} else {
											scrollBy(-itemStep);
										}
										selectedIndex = -1;
										GameState.playSound(23, 1);
									}
									k = 1;

								} else {
									break;
								}
							} else if (processSlotEntry(layer, x, y, entry, event, true, false)) {
								if (apply) {
									GameState.playSound(24, 1);
								}
								k = 1;

							} else {
								break;
							}
							break;
						case 11:
							if (actionLock != 0) {
								break;
							}
							// m is the number of rows one page shows (3, or 12 on wide screens).
							// With 5 rows and baseIndex 2, 3 + 2 < 5 is false, so the forward
							// arrow stops scrolling.
							int m = 3;
							if (GameConfig.screenWidth > 1024) {
								m = 12;
							}
							if (m + baseIndex < elementCounts[currentCategory]) {
								if (checkHitFull(layer, x, y, entry, event, true)) {
									if (apply) {
										if (GameConfig.screenWidth > 1024) {
											scrollBy(6 * itemStep);
										} else {
											scrollBy(itemStep);
										}

										selectedIndex = -1;
										GameState.playSound(23, 1);
									}
									k = 1;

								} else {
									break;
								}
							} else if (processSlotEntry(layer, x, y, entry, event, true, false)) {
								if (apply) {
									GameState.playSound(24, 1);
								}
								k = 1;

							} else {
								break;
							}
							break;
						default:
							break;
						}
						break;
					default:
					}

				}
				// A nonzero k means this item handled the event, and the walk stops there.
				if (k != 0)
					return true;
				break;
			}
		}
		return false;
	}

	/**
	 * Resets the cursor offset, the category, extraMode and maxScroll. selectedIndex, baseIndex
	 * and the pending purchase fields are left as they are.
	 */
	public static void resetMenuState() {
		cursorOffset[0] = 0;
		cursorOffset[1] = 0;
		currentCategory = 0;
		extraMode = false;
		maxScroll = 0;
	}

	/**
	 * Always reads layer 36, whatever layer is passed, and only while overlayActive is set and
	 * overlayMode is nonzero. Returns 0 for no hit, 1 for a hit with no action (always the case
	 * when apply is false), 3 for confirm, 4 for cancel and 2 for the single button used in
	 * overlay mode 1.
	 */
	public static int getTouchAction(int layer, int x, int y, int event, boolean apply) {
		short[][] items = frameData[36];
		if ((items != null) && (overlayActive) && (overlayMode != 0)) {
			firstActivation = false;
			for (int i = items.length - 1; i >= 0; i--) {
				switch (items[i][0]) {
				case 23:
					if (checkPointer(36, x, y, items[i], event)) {
						return 1;
					}
					break;
				case 24:
					if (checkHit2(36, x, y, items[i], event)) {
						return 1;
					}
					break;
				case 27:
					if (checkHitFull(36, x, y, items[i], event, apply)) {
						return 1;
					}
					break;
				case 28:
					short[] entry = items[i];

					int result = 0;
					if (entry != null)
						switch (entry[7]) {
						case 2:
							// Roles 2 and 3 respond only when overlayMode is not 1, and role 4
							// only when it is 1, so each mode shows its own buttons.
							if ((1 != overlayMode) && (checkHitFull(36, x, y, entry, event, true))) {
								if (apply) {
									resetState();
									GameState.playSound(35, 1);

									result = 3;
								} else {
									result = 1;
								}
							}
							break;
						case 3:
							if ((1 != overlayMode) && (checkHitFull(36, x, y, entry, event, true))) {
								if (apply) {
									resetState();
									GameState.playSound(16, 1);
									result = 4;
								} else {
									result = 1;
								}
							}
							break;
						case 4:
							if ((1 == overlayMode) && (checkHitFull(36, x, y, entry, event, true))) {
								if (apply) {
									resetState();
									GameState.playSound(35, 1);
									result = 2;
								} else {
									result = 1;
								}
							}
							break;
						}
					// A type-28 item that did not match lets the walk go on to earlier items.
					if (result == 0)
						continue;
					return result;
				default:
				}
			}
		}
		return 0;
	}

	/**
	 * Returns field 5 for item types 27 and 28. Returns -1 for null or any other type.
	 */
	private static int getItemKind(short[] item) {
		int i = -1;
		if (item == null) {
			return i;
		}
		switch (item[0]) {
		case 28:
		case 27:
			i = item[5];
		}

		return i;
	}

	/**
	 * Turns the pointer's x position into a 0 to 100 value along a slider track. If the item is
	 * null or its field 11 is 0, the given progress is returned unchanged.
	 */
	private static int computeProgress(short[] item, int progress) {
		int i = 0;
		if ((item == null) || (item[11] == 0)) {
			return progress;
		}

		SpriteFrame frame = sprites[item[5]][0].getSequence();
		int j = item[7] + 1;
		int k = item[7] + 4;
		int m = frame.getModuleX(j) + item[1];
		int n = frame.getModuleX(item[7] + 2);
		int endOffset = frame.getModuleX(k);

		// Track length is the distance between two module x positions, minus the widths of the
		// start and end parts. With the pointer 50 pixels past the start on a 200-pixel track, the
		// result is 25.
		int trackLength = frame.getModuleX(item[7]) - frame.getModuleX(j) - n - endOffset - frame.getModuleWidth(k);

		int percent = (int) ((float) (GLLib.getPointerX() - m) / trackLength * 100.0F);
		if (percent >= 0) {
			i = percent;
		}
		// Negative values become 0 and values over 100 become 100.
		progress = i > 100 ? 100 : i;

		return progress;
	}

	/**
	 * All five parameters are ignored, and the same fixed prompt is always shown.
	 */
	public static void showNotice(int x, int y, int w, int h, int anchor) {
		showPrompt(13433, 13434, 14338, 14350, 4, -1, -1, null);
	}

	/**
	 * Field 11 of the item selects what to draw, and field 13 gives the row slot relative to
	 * baseIndex. Any exception, such as a row index past the id table, is caught and only that
	 * item's text is skipped.
	 */
	private static void drawItemContent(ad g, int x, int y, int z, short[] item) {
		if (item != null) {
			try {
				switch (item[11]) {
				case 0:
					int i = GameState.decodeValue(GameState.scoreValue);
					// The score display is capped at 9999999 and the cash display at 999999, so
					// the number never grows past the field's digit count.
					drawValueText(g, x, y, z, item, GLLib.formatNumber(i > 9999999 ? 9999999 : i, GameState.languageIndex), true);
					break;
				case 1:
					int j = GameState.decodeValue(GameState.cashValue);
					drawValueText(g, x, y, z, item, GLLib.formatNumber(j > 999999 ? 999999 : j, GameState.languageIndex), true);
					break;
				case 2:
					drawValueText(g, x, y, z, item, GLLib.formatNumber(GameState.decodeValue(GameState.bonusValue), GameState.languageIndex), true);
					break;
				case 3:
					int k = baseIndex;
					k += item[13];
					if (k < elementCounts[currentCategory]) {
						int m = BitUtil.getAttribute(animTable[currentCategory][k], GameState.statColumn + 10);
						// When attribute statColumn + 6 is 0, the row shows attribute statColumn +
						// 10 directly. Category 5 instead shows the long duration, and only with
						// store access.
						if (BitUtil.getAttribute(animTable[currentCategory][k], GameState.statColumn + 6) == 0) {
							if (currentCategory != 5) {
								drawText(g, x, y + listOffsetY, z, item, GLLib.formatNumber(m, GameState.languageIndex));
							} else if (BitUtil.hasStoreAccess()) {
								int n = GameState.decodeValue(StoreConfigLoader.longDurations[GameState.priceTier]);
								drawText(g, x, y + listOffsetY, z, item, GLLib.formatNumber(n, GameState.languageIndex));
							}
						} else if ((animTable[currentCategory][k] != 701) || (BitUtil.hasStoreAccess())) {
							GLLib.arrayCopy(item, 0, drawState, 0, item.length);

							// Otherwise the value is drawn from the scratch copy with field 8
							// forced to 3. Id 703 draws nothing, and id 701 shows the short
							// duration instead.
							drawState[8] = 3;
							if (animTable[currentCategory][k] != 703) {
								if (animTable[currentCategory][k] == 701) {
									m = GameState.decodeValue(StoreConfigLoader.shortDurations[GameState.priceTier]);
								}

								drawText(g, x, y + listOffsetY, z, drawState, GLLib.formatNumber(m, GameState.languageIndex));
							}
						}
					}
					break;
				case 4:
					k = baseIndex + item[13];
					// Draws attribute 31 for purchased, unselected category-0 rows whose attribute
					// 33 is nonzero. The row is moved by listOffsetY and offsetBase, and six
					// values are copied from offsetBase into fields 5 to 10.
					if ((k != selectedIndex) && (currentCategory == 0) && (BitUtil.getAttribute(animTable[currentCategory][k], 33) != 0) && (isPurchased(animTable[currentCategory][k])) && (k < elementCounts[currentCategory])) {
						GLLib.arrayCopy(item, 0, drawState, 0, item.length);
						drawState[1] += listOffsetY + offsetBase[0];
						drawState[2] += offsetBase[1];
						GLLib.arrayCopy(offsetBase, 2, drawState, 5, 6);

						int value = BitUtil.getAttribute(animTable[currentCategory][k], 31);
						drawText(g, x, y, z, drawState, GLLib.formatNumber(value, GameState.languageIndex));
					}
					break;
				case 5:
					k = baseIndex + item[13];
					// Draws a group of 10 slots for the selected row only. Each category has its
					// own rule, and categories 5 and the default case are drawn 3 pixels higher.
					if (k == selectedIndex) {
						if ((k >= elementCounts[currentCategory]) || ((5 == currentCategory) && ((animTable[currentCategory][k] == 700) || (animTable[currentCategory][k] == 701)))) {
							break;
						}
						switch (currentCategory) {
						case 0:
							if ((BitUtil.getAttribute(animTable[currentCategory][k], 33) != 0) && (!isPurchased(animTable[currentCategory][k]))) {
								drawSlotGroup(g, x, y, z, item, 10, animTable[currentCategory][k]);
							}
							break;
						case 4:
							if (animTable[currentCategory][k] != 300) {
								if (isPurchased(animTable[currentCategory][k])) {
									break;
								}
								drawSlotGroup(g, x, y, z, item, 10, animTable[currentCategory][k]);
							}
							break;
						case 5:
							drawSlotGroup(g, x, y - 3, z, item, 10, animTable[currentCategory][k]);
							break;
						case 1:
						case 2:
						case 3:
						default:
							if (!isPurchased(animTable[currentCategory][k])) {
								drawSlotGroup(g, x, y - 3, z, item, 10, animTable[currentCategory][k]);
							}
						}

					}

					break;
				case 6:
					k = baseIndex + item[13];
					// Profile text is shown only on row id 703 while online features are enabled.
					if ((animTable[currentCategory][k] != 703) || (GameState.onlineDisabled)) {
						break;
					}
					if ((!GameState.isLoggedIn()) || (GameState.profileName == null) || (GameState.profileName.equals(""))) {
						// Without a login a fixed string is shown. Logged in with no profile name,
						// the title is shown, or a fallback string if the title is empty too.
						drawValueText(g, x, y, z, item, !GameState.isLoggedIn() ? GameState.getString(13443)
								: ((GameState.profileTitle != null) && (!GameState.profileTitle.equals(""))) ? GameState.profileTitle : GameState.getString(13487),
								true);
					} else {
						String str = GameState.profileName;

						drawValueText(g, x, y, z, item, str, true);
						drawTextAligned(g, 0, str, item, true, 22);
					}
					break;
				case 7:
				case 9:
				case 10:
					k = baseIndex + item[13];
					if ((animTable[currentCategory][k] != 703) || (GameState.onlineDisabled) || (!GameState.isLoggedIn()) || (GameState.profileName == null)
							|| (GameState.profileName.equals(""))) {
						break;
					}
					// Field 11 value 7 draws the title, 10 the rank and 9 the percentage. Language
					// 17 puts the sign before the number, language 11 uses formatPercent alone,
					// and all others append it.
					if (item[11] == 7)
						drawValueText(g, x, y, z, item, GameState.profileTitle, true);
					else if (item[11] == 10) {
						drawText(g, x, y, z, item, GameState.profileRank);
					} else
						drawText(g, x, y, z, item,
								GameState.languageIndex == 17 ? new StringBuffer("%").append(GameState.formatPercent(GameState.profilePercent)).toString()
										: GameState.languageIndex == 11 ? GameState.formatPercent(GameState.profilePercent)
												: new StringBuffer().append(GameState.profilePercent).append("%").toString());
				case 8:
				default:
				}

			} catch (Exception e) {
			}
		}
	}


	/**
	 * Draws text into the item's block, passing null, 100 and false as the remaining arguments to
	 * drawItemBlock.
	 */
	private static void drawItemText(ad g, int x, int y, int z, short[] item, String text) {
		drawItemBlock(g, x, y, z, item, text, null, 100, false);
	}

}
