/*
 * Draws and hit-tests the menu's element lists, where each element is a short array: field 0 picks
 * its kind (such as 23, 24, 27 or 28), field 5 a group, field 7 an id and field 16 its row. The
 * draw methods walk a list front to back and dispatch on those fields, while handleItems and
 * findTouchedSlot walk back to front, so the element drawn last is tested first. Both sides read
 * shared static state: baseIndex and listOffsetY place list rows, animFrame and animStep place
 * animated rows, and currentCategory picks the row of animTable. Row 0 of some lists opens a clip
 * that a later row resets to full screen, so drawing order matters.
 */
package com.solsatra.android.ANMP.GloftLBCR.S320x240;

import javax.microedition.lcdui.Graphics;

public final class MenuScreen implements ScreenFlags, LayoutConstants {
	/**
	 * Entry ids per category; a list row's entry is animTable[currentCategory][baseIndex + field
	 * 16].
	 */
	private static short[][] animTable;
	/**
	 * Number of valid entries per category, used as the upper bound for baseIndex + row.
	 */
	private static short[] elementCounts;
	/**
	 * Element lists indexed by layer id; findTouchedSlot reads layer 64.
	 */
	private static short[][][] frameData = null;
	/**
	 * Sprites indexed by number; only slot 0 of each inner array is read here, and a null there
	 * makes callers fall back to a plain widget.
	 */
	private static Sprite[][] sprites = null;
	/**
	 * Set when checkPointer or checkPressArea sees an n4 of 3 inside an element, or checkPressArea
	 * sees an n4 of 1 inside one; findTouchedSlot and an n4 of 0 in checkPressArea reset it.
	 */
	private static boolean firstActivation = false;
	/**
	 * Pointer position recorded by checkPressArea on an n4 of 1, and reset to -1 on an n4 of 0.
	 */
	private static int hitX = -1;
	private static int hitY = -1;
	/**
	 * Latest pointer y while pressing or dragging inside a press area.
	 */
	private static int curPos = -1;
	private static int hitIndex = -1;
	/**
	 * The element last pressed or dragged inside, held by reference rather than copied.
	 */
	private static short[] activeTiles = null;
	private static boolean firstFrame = true;
	static int currentCategory = 0;
	/**
	 * First list entry shown; row r shows entry baseIndex + r, so with baseIndex 6 row 2 is entry
	 * 8.
	 */
	private static int baseIndex = 0;
	/**
	 * Offset added to the n2 argument for list rows, both when drawing and in the kind-28 id-4 hit
	 * test.
	 */
	private static int listOffsetY = 0;
	public static int selectedIndex = -1;
	static boolean animated = false;
	private static int dragIndex = -1;
	private static boolean savedFlag = true;
	private static int actionX = -1;
	private static int actionY = -1;
	private static int animFrame = 0;
	private static int animStep = 0;
	private static int bindValue = 0;
	/**
	 * One flag per entry index; drawEntryItems draws a group-5 id-18 widget only where its entry's
	 * flag is set.
	 */
	private static boolean[] itemChecked = new boolean[16];
	private static int lastHitIndex = -1;
	public static int focusedButton = -1;
	/**
	 * Scratch copy for group-4 id-22 elements, so the offsets applied for drawing never change the
	 * stored element.
	 */
	private static short[] scratchSprite = new short[18];
	/**
	 * Scratch copy for id-19 elements, so fields 7 and 21 can be overridden without touching
	 * frameData.
	 */
	private static short[] itemSlots = new short[25];
	private static boolean bonusActive;
	private static short[] baseRect;
	public static boolean overlayActive;
	public static boolean menuActive;
	public static int menuType;
	private static int layoutX;
	private static int layoutY;
	private static int layoutWidth;

	/**
	 * Draws an animated list in order, shifting rows by animStep and showing only rows whose index
	 * animFrame + field 16 is below 60.
	 */
	private static void drawAnimatedItems(final Graphics g, final int n,
			final int n2, final int n3, final short[][] array) {
		if (array != null) {
			for (int i = 0; i < array.length; ++i) {
				switch (array[i][0]) {
				case 23:
					drawRect(g, n, n2, n3, array[i]);
					break;
				case 24:
					drawTextItem(g, n, n2, n3, array[i], null);
					break;
				case 27: {
					final short[] array2 = array[i];
					if (array2 != null) {
						// Every group-5 branch ends in continue, so only groups 38 and other
						// values reach the plain drawWidget call after this switch.
						switch (array2[5]) {
						case 5: {
							switch (array2[7]) {
							case 1: {
								if (array2[16] == 0) {
									// Row 0 narrows the clip to the list area; a kind-28 element
									// with field 16 equal to 11 resets it further down the list.
									GLLib.setClip(g, 50, LayoutConstants.leftRowY, 221,
											134);
								}
								drawWidget(g, n, MenuScreen.animStep
										+ n2, n3, array2);
								continue;
							}
							case 12: {
								if (MenuScreen.animFrame + array2[16] < 60) {
									drawWidget(g, n, MenuScreen.animStep
											+ n2, n3, array2);
								}
								continue;
							}
							default: {
								drawWidget(g, n, n2, n3, array2);
								continue;
							}
							}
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
						case 35: {
							// The animated index picks both arguments: n4 / 4 + 21 and n4 % 4, so
							// n4 = 10 passes 23 and 2.
							final int n4 = MenuScreen.animFrame
									+ array2[16];
							if (n4 < 60) {
								drawSprite(g, n, n2
										+ MenuScreen.animStep, n3, array2,
										(n4 / 4) + 21, n4 % 4, -1);
							}
							continue;
						}
						case 38: {
							switch (array2[7]) {
							case 10: {
								// When animFrame is 0 this breaks out to the plain drawWidget call
								// instead of the form-8 value.
								if (MenuScreen.animFrame > 0) {
									drawItemValue(g, n, n2, n3, array2, 8);
									continue;
								}
								break;
							}
							case 11: {
								// The form-9 value is shown only while animFrame + 8 is below 60,
								// that is animFrame below 52; otherwise the element is drawn as a
								// plain widget.
								if (MenuScreen.animFrame + 10 - 2 < 60) {
									drawItemValue(g, n, n2, n3, array2, 9);
									continue;
								}
								break;
							}
							default: {
								drawWidget(g, n, n2, n3, array2);
								continue;
							}
							}
							break;
						}
						default:
							break;
						}
						drawWidget(g, n, n2, n3, array2);
					}
					break;
				}
				case 28:
					if (21 == array[i][7]) {
						if (MenuScreen.animFrame + array[i][16] < 60) {
							drawElement(g, n, MenuScreen.animStep
									+ n2, n3, array[i]);
						}
						// Restores the full-screen clip opened by row 0 above, whether or not this
						// row was drawn.
						if (array[i][16] == 11) {
							GLLib.setClip(g, 0, 0, GameConfig.screenWidth,
									GameConfig.screenHeight);
						}
					}
					break;
				default:
					break;
				}
			}
		}
	}

	/**
	 * Hit-tests an element enabled by field 10 == 1. An n4 of 3 only marks firstActivation and
	 * always returns false; an n4 of 0 returns the hit only when touchMode is nonzero; other n4
	 * values return the hit directly.
	 */
	private static boolean checkPointer(final int n, final int n2,
			final int n3, final short[] array, final int n4) {
		boolean b = false;
		if (array != null && !isEntryBlocked(2, n, array)
				&& array[10] == 1) {
			final boolean d = GLLib.isPointerInRect(array[1] + n2,
					array[2] + n3, array[5],
					array[6]);
			if (n4 == 3) {
				if (!MenuScreen.firstActivation && d) {
					MenuScreen.firstActivation = true;
				}
			} else if (n4 != 0 || GameState.touchMode != 0) {
				b = d;
			}
		}
		return b;
	}

	/**
	 * Handles a touch on slot buttons (field 16 from 0 to 3); returns true when the touch was
	 * consumed. With b set, it also acts on the touch.
	 */
	private static boolean handleItem(final int n, final int n2,
			final int n3, final short[] array, final int n4,
			final boolean b) {
		boolean b2 = true;
		if (array == null) {
			b2 = false;
		} else {
			switch (array[16]) {
			case 0:
			case 1:
			case 2: {
				// While any flag or guided mode is active, an unflagged slot uses checkHit with
				// its last argument false and only plays sound 24; it never opens the slot.
				if (!GameState.slotFlags[array[16]]
						&& (anyFlagSet() || GameState.guidedMode)) {
					if (checkHit(n, n2, n3, array, n4, true, false)) {
						if (b) {
							GameState.playSound(24, 1);
						}
						return b2;
					}
					break;
				}
				if (checkHitFull(n, n2, n3, array, n4,
						true)) {
					if (b) {
						focusedButton = array[16];
						// A flagged slot shows message 13338 and still consumes the touch.
						if (GameState.slotFlags[focusedButton]) {
							showMessage(2, 13338, true);
							if (multiSession) {
								GameState.playSound(23, 1);
							}
							return b2;
						}
						if (!GameState.guidedMode
								&& !anyFlagSet()) {
							// Slot rows 0 to 2 become selectedSlot 1 to 3 before state 5 is
							// entered with return state 18.
							GameState.selectedSlot = focusedButton + 1;
							GameState.prepareSlot();
							GameState.setReturnState(18);
							GameState.switchState(5, true);
							if (multiSession) {
								GameState.playSound(23, 1);
							}
							return b2;
						}
					}
					return b2;
				}
				break;
			}
			case 3: {
				// Row 3 reacts only while guided mode or some flag is set; otherwise it is ignored
				// without a hit test.
				if (!GameState.guidedMode && !anyFlagSet()) {
					return false;
				}
				if (checkHitFull(n, n2, n3, array, n4,
						true)) {
					if (b) {
						focusedButton = array[16];
						GameState.switchState(19, true);
						GameState.playSound(16, 1);
					}
					return b2;
				}
				break;
			}
			default: {
				if (checkHitFull(n, n2, n3, array, n4,
						true)) {
					return b2;
				}
				break;
			}
			}
			b2 = false;
		}
		return b2;
	}

	/**
	 * Routes a touch to the topmost matching element and returns true once one consumes it. While
	 * overlayActive is set, every touch is consumed and only touch action 2 on id 36 acts,
	 * confirming the overlay and reloading the current state.
	 */
	private static boolean handleItems(final int n, final int n2,
			final int n3, final short[][] array, final int n4,
			final boolean b) {
		if (array == null) {
			return false;
		}
		if (overlayActive) {
			switch (getTouchAction(36, n2, n3, n4, b)) {
			case 2: {
				GameState.overlayConfirmed = true;
				GameState.reloadState(GameState.currentState);
				break;
			}
			default:
				break;
			}
			return true;
		}
		// Back-to-front order gives elements drawn later, which lie on top, first claim on the
		// touch.
		for (int i = array.length - 1; i >= 0; --i) {
			switch (array[i][0]) {
			case 20: {
				if (checkTouchArea(n, n2, n3, array[i], n4)) {
					return true;
				}
				break;
			}
			case 23: {
				if (checkPointer(n, n2, n3, array[i], n4)) {
					return true;
				}
				break;
			}
			case 24: {
				if (checkPressArea(n, n2, n3, array[i], n4)) {
					return true;
				}
				break;
			}
			case 27: {
				// The group-38 id-7 widget re-enters the current state on activation; without b it
				// only reports the hit.
				if (array[i][5] == 38 && array[i][7] == 7) {
					if (checkHitFull(n, n2, n3, array[i],
							n4, true)) {
						if (!b) {
							return true;
						}
						GameState.switchState(GameState.currentState, false);
						GameState.playSound(16, 1);
						return true;
					}
					break;
				}
				if (checkHitFull(n, n2, n3, array[i],
						n4, false)) {
					return true;
				}
				break;
			}
			case 28: {
				// Kind-28 id-4 rows are hit-tested with the list offset, matching where
				// drawShopItem draws them.
				if (array[i][7] == 4
						&& checkHitFull(n, n2 + MenuScreen.listOffsetY,
								n3, array[i], n4,
								true)) {
					if (!b) {
						return true;
					}
					// With savedFlag set the slot is used at once and drag state is cleared;
					// otherwise popup state 25 opens, returning to the current state, with
					// storeFlags[lastHitIndex] as its last argument.
					if (savedFlag) {
						GameState.switchState(GameState.currentState, false);
						useItemSlot(n, array[i], MenuScreen.actionX,
								MenuScreen.actionY);
						MenuScreen.animated = false;
						MenuScreen.dragIndex = -1;
					} else {
						GameState.setReturnState(GameState.currentState);
						GameState.switchState(25, true);
						GameState.getPopup().show(MenuScreen.actionY,
								-1, -1, BitUtil.storeFlags[lastHitIndex] == 1);
						GameState.playSound(35, 1);
					}
					return true;
				}
				break;
			}
			default:
				break;
			}
		}
		return false;
	}

	// Returns 0 when nothing was hit, 1 for a hit without activation,
	// otherwise the code of the activated button.
	public static int findTouchedSlot(final int n, final int n2, final int n3,
			final int n4, final boolean b) {
		final short[][] array = MenuScreen.frameData[64];
		if (array == null || !menuActive || menuType == 0) {
			return 0;
		}
		firstActivation = false;
		// With b false, a hit on a kind 23, 24 or 27 element sets i to -1, which ends the scan, so
		// the method returns 0 and lower elements are not tested.
		for (int i = array.length - 1; i >= 0; --i) {
			switch (array[i][0]) {
			case 23: {
				if (checkPointer(64, 0, 0, array[i], n4)) {
					if (b) {
						return 1;
					}
					i = -1;
				}
				break;
			}
			case 24: {
				if (checkPressArea(64, 0, 0, array[i], n4)) {
					if (b) {
						return 1;
					}
					i = -1;
				}
				break;
			}
			case 27: {
				if (checkHitFull(64, 0, 0, array[i], n4, b)) {
					if (b) {
						return 1;
					}
					i = -1;
				}
				break;
			}
			case 28: {
				final short[] array2 = array[i];
				int n6 = 0;
				if (array2 != null) {
					switch (array2[16]) {
					case 3: {
						// Each button row answers only in one menuType: rows 3 and 4 in type 2
						// give 3 and 4, row 5 in type 1 gives 2, and rows 6 and 7 in type 3 give 5
						// and 6.
						if (menuType == 2) {
							if (checkHitFull(64, 0, 0, array2,
									n4, true)) {
								if (!b) {
									n6 = 1;
								} else {
									// A positive layoutX is played as the sound id; otherwise the
									// default sound 35 plays. layoutY and layoutWidth serve the
									// same role for other rows below.
									if (layoutX > 0) {
										GameState.playSound(layoutX, 1);
									} else {
										GameState.playSound(35, 1);
									}
									n6 = 3;
								}
							}
							break;
						}
						break;
					}
					case 4: {
						if (menuType == 2) {
							if (checkHitFull(64, 0, 0, array2,
									n4, true)) {
								if (!b) {
									n6 = 1;
								} else {
									if (layoutY > 0) {
										GameState.playSound(layoutY, 1);
									} else {
										GameState.playSound(16, 1);
									}
									n6 = 4;
								}
							}
							break;
						}
						break;
					}
					case 5: {
						if (menuType == 1) {
							if (checkHitFull(64, 0, 0, array2,
									n4, true)) {
								if (!b) {
									n6 = 1;
								} else {
									if (layoutWidth > 0) {
										GameState.playSound(layoutWidth, 1);
									} else {
										GameState.playSound(35, 1);
									}
									n6 = 2;
								}
							}
							break;
						}
						break;
					}
					case 6: {
						if (menuType == 3) {
							if (checkHitFull(64, 0, 0, array2,
									n4, true)) {
								if (!b) {
									n6 = 1;
								} else {
									if (layoutX > 0) {
										GameState.playSound(layoutX, 1);
									} else {
										GameState.playSound(35, 1);
									}
									n6 = 5;
								}
							}
							break;
						}
						break;
					}
					case 7: {
						if (menuType == 3) {
							if (checkHitFull(64, 0, 0, array2,
									n4, true)) {
								if (!b) {
									n6 = 1;
								} else {
									if (layoutY > 0) {
										GameState.playSound(layoutY, 1);
									} else {
										GameState.playSound(16, 1);
									}
									n6 = 6;
								}
							}
							break;
						}
						break;
					}
					}
				}
				if (n6 != 0) {
					return n6;
				}
				break;
			}
			}
		}
		return 0;
	}

	/**
	 * Returns field 7 for kinds 27 and 28, and -1 for null or any other kind.
	 */
	private static int getSubType(final short[] array) {
		int n = -1;
		if (array != null) {
			switch (array[0]) {
			case 27: {
				n = array[7];
				break;
			}
			case 28: {
				n = array[7];
				break;
			}
			}
		}
		return n;
	}

	/**
	 * Draws one shop element by field 5 group and field 7 id. Conditions that fail break to the
	 * plain drawWidget call at the end, while a return skips drawing.
	 */
	private static void drawShopItem(final Graphics g, final int n,
			final int n2, final int n3, final short[] array) {
		if (array != null) {
			switch (array[5]) {
			case 1: {
				if (array[7] == 29
						&& !GameState.isOptionAvailable()) {
					return;
				}
				if (!GameState.fullVersion && 2 == array[7]) {
					drawItemValue(g, n, n2, n3, array, 12);
					return;
				}
				drawWidget(g, n, n2, n3, array);
				return;
			}
			case 4: {
				switch (array[7]) {
				case -1: {
					if (array[8] >= 0) {
						switch (array[8]) {
						case 0: {
							final int n4 = MenuScreen.baseIndex
									+ array[16];
							if (n4 < MenuScreen.elementCounts[MenuScreen.currentCategory]) {
								// The sprite number is the entry's item kind plus 53; if that
								// sprite is not loaded the row is drawn as a plain widget.
								final int n5 = getItemKind(MenuScreen.animTable[MenuScreen.currentCategory][n4]) + 53;
								if (MenuScreen.sprites[n5][0] == null) {
									drawWidget(g, n, MenuScreen.listOffsetY + n2, n3, array);
									return;
								}
								drawSprite(g, n, n2 + MenuScreen.listOffsetY, n3, array, n5, 0, -1);
							}
							return;
						}
						default:
							return;
						}
					}
					return;
				}
				case 0: {
					if (array[16] == 0) {
						// Row 0 opens the list clip, wider on screens over 1024 pixels; only the
						// narrow case sets bonusActive. Row 13 or 4 of id 42 resets it.
						if (GameConfig.screenWidth > 1024) {
							GLLib.setClip(g, LayoutConstants.wideBannerColX, LayoutConstants.wideBannerRowY, 460, 264);
						} else {
							GLLib.setClip(g, 50, LayoutConstants.panelRowY, 222, 145);
							MenuScreen.bonusActive = true;
						}
					}
					final int n4 = MenuScreen.baseIndex + array[16];
					if (n4 < MenuScreen.elementCounts[MenuScreen.currentCategory]) {
						// Item flag at profileIndex + 6 decides between a plain widget (flag 0)
						// and the sprite form.
						if (BitUtil.getItemFlag(MenuScreen.animTable[MenuScreen.currentCategory][n4], GameState.profileIndex + 6) == 0) {
							drawWidget(g, n, MenuScreen.listOffsetY + n2, n3, array);
							return;
						}
						drawSprite(g, n, n2 + MenuScreen.listOffsetY, n3, array, -1, 28, 1);
					}
					return;
				}
				case 2: {
					if (MenuScreen.baseIndex + array[16] == MenuScreen.selectedIndex) {
						drawWidget(g, n, MenuScreen.listOffsetY + n2, n3, array);
					}
					return;
				}
				case 3: {
					final int n4 = MenuScreen.baseIndex
							+ array[16];
					// Hidden for unflagged category-0 entries, entry 300 in category 4, entries
					// 700 and 701 in category 5, rows past the entry count and the selected row.
					if (MenuScreen.currentCategory == 0
							&& BitUtil.getItemFlag(MenuScreen.animTable[MenuScreen.currentCategory][n4], 33) == 0
							|| MenuScreen.currentCategory == 4
							&& MenuScreen.animTable[MenuScreen.currentCategory][n4] == 300
							|| MenuScreen.currentCategory == 5
							&& (MenuScreen.animTable[MenuScreen.currentCategory][n4] == 700
									|| MenuScreen.animTable[MenuScreen.currentCategory][n4] == 701)
							|| n4 >= MenuScreen.elementCounts[MenuScreen.currentCategory]
							|| n4 == MenuScreen.selectedIndex) {
						return;
					}
					// When the previous state is 16, this draw is wrapped in beginFrame and
					// restoreRenderMode(9).
					if (GameState.previousState == 16) {
						beginFrame();
					}
					drawWidget(g, n, MenuScreen.listOffsetY
							+ n2, n3, array);
					if (GameState.previousState == 16) {
						GLLib.restoreRenderMode(9);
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
				case 12: {
					// Tabs: field 16 holds the tab's category. The active tab draws form field 7 +
					// 8 (id 5 gives 13) at n3 - 5, and its badge sits 5 lower than an inactive
					// tab's to match.
					if (MenuScreen.currentCategory == array[16]) {
						drawItemValue(g, n, n2, n3 - 5, array, array[7] + 8);
						if (array[7] == 10 && GameState.hasNewContent() && !GameState.guidedMode) {
							final Sprite sprite = MenuScreen.sprites[47][0];
							(sprite == null ? GameState.getSprite(49) : sprite).getFrameSprite().paintFrame(g, 56, array[1], array[2], 0);
						}
						return;
					}
					// In guided mode after the overlay is confirmed, tab 6 is hidden at step 9 and
					// tab 5 at step 24.
					if (GameState.guidedMode && GameState.overlayConfirmed
							&& (GameState.guidedStep == 9 && array[7] == 6
									|| GameState.guidedStep == 24 && array[7] == 5)) {
						return;
					}
					drawWidget(g, n, n2, n3, array);
					if (array[7] == 10 && GameState.hasNewContent() && !GameState.guidedMode) {
						final Sprite sprite = MenuScreen.sprites[47][0];
						(sprite == null ? GameState.getSprite(49) : sprite).getFrameSprite().paintFrame(g, 56, array[1], array[2] + 5, 0);
					}
					return;
				}
				case 21: {
					return;
				}
				case 22: {
					// Any exception while building or drawing this copy ends drawing of the
					// element silently.
					try {
						final int n4 = MenuScreen.baseIndex
								+ array[16];
						if (n4 != MenuScreen.selectedIndex
								&& MenuScreen.currentCategory == 0
								&& BitUtil.getItemFlag(MenuScreen.animTable[MenuScreen.currentCategory][n4], 33) != 0
								&& isPurchased(MenuScreen.animTable[MenuScreen.currentCategory][n4])) {
							GLLib.copyArray(array, 0, MenuScreen.scratchSprite,
									0, array.length);
							// The copy is shifted by listOffsetY plus baseRect[0], moved by
							// baseRect[1] and takes baseRect[2] as its id.
							MenuScreen.scratchSprite[1] += MenuScreen.listOffsetY + MenuScreen.baseRect[0];
							MenuScreen.scratchSprite[2] += MenuScreen.baseRect[1];
							MenuScreen.scratchSprite[7] = MenuScreen.baseRect[2];
							drawWidget(g, n, n2, n3, MenuScreen.scratchSprite);
						}
						return;
					} catch (Exception ex) {
						return;
					}
				}
				case 26: {
					final int n4 = MenuScreen.baseIndex
							+ array[16];
					// Shown for entries in range other than 703; in category 5, entries 700 and
					// 701 also need isExtensionFull. The flag at profileIndex + 6 then picks
					// widget or form 27.
					if (MenuScreen.animTable[MenuScreen.currentCategory][n4] != 703
							&& n4 < MenuScreen.elementCounts[MenuScreen.currentCategory]
							&& (MenuScreen.currentCategory != 5
									|| (BitUtil.isExtensionFull()
											|| MenuScreen.animTable[MenuScreen.currentCategory][n4] != 700
											&& MenuScreen.animTable[MenuScreen.currentCategory][n4] != 701)
									&& (MenuScreen.animTable[MenuScreen.currentCategory][n4] != 703
											|| !GameState.offerClaimed))) {
						if (BitUtil.getItemFlag(MenuScreen.animTable[MenuScreen.currentCategory][n4], GameState.profileIndex + 6) == 0) {
							drawWidget(g, n, MenuScreen.listOffsetY + n2, n3, array);
							return;
						}
						drawItemValue(g, n, n2 + MenuScreen.listOffsetY, n3, array, 27);
					}
					return;
				}
				case 41: {
					final int n4 = MenuScreen.baseIndex
							+ array[16];
					// Drawn only during a drag, on the dragged entry's row, and without
					// listOffsetY.
					if (MenuScreen.animated
							&& MenuScreen.firstFrame
							&& n4 == MenuScreen.dragIndex) {
						drawWidget(g, n, n2, n3, array);
					}
					return;
				}
				case 42: {
					try {
						final int n4 = MenuScreen.baseIndex + array[16];
						if (MenuScreen.selectedIndex != n4
								&& n4 < MenuScreen.elementCounts[MenuScreen.currentCategory]
								&& !isPurchased(MenuScreen.animTable[MenuScreen.currentCategory][n4])) {
							// Unpurchased entries show a plain widget in the full version outside
							// category 3, and form 31 otherwise.
							if (GameState.fullVersion
									&& MenuScreen.currentCategory != 3) {
								drawWidget(g, n, MenuScreen.listOffsetY + n2, n3, array);
							} else {
								drawItemValue(g, n, n2 + MenuScreen.listOffsetY, n3, array, 31);
							}
						}
						// The last row, 13 on screens over 1024 pixels and 4 otherwise, resets the
						// clip opened by row 0 of id 0.
						final int j = GameConfig.screenWidth > 1024 ? 13 : 4;
						if (array[16] == j) {
							GLLib.setClip(g, 0, 0, GameConfig.screenWidth,
									GameConfig.screenHeight);
						}
						return;
					} catch (Exception ex) {
						return;
					}
				}
				default: {
					drawWidget(g, n, n2, n3, array);
					return;
				}
				}
			}
			case 38: {
				switch (array[7]) {
				case 10: {
					// Form 8 is used only when the list is scrolled past its start; at baseIndex 0
					// the element falls through to a plain widget.
					if (MenuScreen.baseIndex > 0) {
						drawItemValue(g, n, n2, n3, array, 8);
						return;
					}
					break;
				}
				case 11: {
					// Form 9 is used while entries remain below the window: with baseIndex 2 and 6
					// entries on a narrow screen, 3 + 2 = 5 < 6, so it shows.
					if ((GameConfig.screenWidth > 1024 ? 12 : 3) + MenuScreen.baseIndex
							< MenuScreen.elementCounts[MenuScreen.currentCategory]) {
						drawItemValue(g, n, n2, n3, array, 9);
						return;
					}
					break;
				}
				case 87: {
					final int n4 = MenuScreen.baseIndex
							+ array[16];
					// Entry 703 is drawn only while its offer is unclaimed, available, has a
					// positive timestamp and a non-null, non-empty code; otherwise nothing is
					// drawn.
					if (MenuScreen.animTable[MenuScreen.currentCategory][n4] == 703
							&& !GameState.offerClaimed
							&& GameState.isOfferAvailable()
							&& GameState.offerTimestamp > 0L
							&& GameState.offerCode != null
							&& !GameState.offerCode.equals("")) {
						break;
					}
					return;
				}
				default: {
					drawWidget(g, n, n2, n3, array);
					return;
				}
				}
				break;
			}
			case 47: {
				// Group 47 draws only id 54, under the same offer test as id 87 but without the
				// timestamp check.
				if (array[7] == 54) {
					final int n4 = MenuScreen.baseIndex
							+ array[16];
					if (MenuScreen.animTable[MenuScreen.currentCategory][n4] == 703
							&& !GameState.offerClaimed
							&& GameState.isOfferAvailable()
							&& GameState.offerCode != null
							&& !GameState.offerCode.equals("")) {
						break;
					}
				}
				return;
			}
			default: {
				break;
			}
			}
			drawWidget(g, n, n2, n3, array);
		}
	}

	/**
	 * Draws an entry list such as a score table, where animFrame is the first entry shown and
	 * GameState.entryCount bounds the rows.
	 */
	private static void drawEntryItems(final Graphics g, final int n,
			final int n2, final int n3, final short[][] array) {
		if (array != null) {
			for (int i = 0; i < array.length; ++i) {
				switch (array[i][0]) {
				case 23: {
					drawRect(g, n, n2, n3, array[i]);
					break;
				}
				case 24: {
					// Text with field 13 equal to 2 is formatted with bindValue and drawn only
					// while firstFrame is set.
					if (2 == array[i][13]) {
						if (MenuScreen.firstFrame) {
							drawTextItem(g, n, n2, n3, array[i], GLLib.formatString(
									GameState.getString(array[i][11]),
									String.valueOf(MenuScreen.bindValue)));
						}
						break;
					}
					drawTextItem(g, n, n2, n3, array[i], null);
					break;
				}
				case 25: {
					final int n4 = MenuScreen.animFrame
							+ array[i][13];
					if (n4 < GameState.entryCount) {
						drawText(g, n, n2 + MenuScreen.animStep, n3, array[i],
								GameState.formatValue(GameState.getEntryValue(n4), 3));
					}
					// Row 11 resets the clip that row 0 of group 5 id 1 opened.
					if (array[i][13] == 11) {
						GLLib.setClip(g, 0, 0,
								GameConfig.screenWidth,
								GameConfig.screenHeight);
					}
					break;
				}
				case 27: {
					final short[] array2 = array[i];
					if (array2 != null) {
						switch (array2[5]) {
						case 5: {
							switch (array2[7]) {
							case 1: {
								if (array2[16] == 0) {
									GLLib.setClip(g, 50,
											LayoutConstants.rightRowY, 222, 137);
								}
								drawWidget(g, n, MenuScreen.animStep
										+ n2, n3, array2);
								continue;
							}
							case 2: {
								// Rows past the last entry draw form 4 in place of the widget.
								if (MenuScreen.animFrame + array2[16] < GameState.entryCount) {
									drawWidget(g, n, MenuScreen.animStep
											+ n2, n3, array2);
									continue;
								}
								drawItemValue(g, n, n2
										+ MenuScreen.animStep, n3, array2, 4);
								continue;
							}
							case 6:
							case 7: {
								drawWidget(g, n, MenuScreen.animStep
										+ n2, n3, array2);
								continue;
							}
							case 18: {
								final int n4 = MenuScreen.animFrame
										+ array2[16];
								if (n4 < GameState.entryCount
										&& itemChecked[n4]) {
									drawWidget(g, n, MenuScreen.animStep + n2, n3, array2);
								}
								continue;
							}
							default: {
								drawWidget(g, n, n2, n3, array2);
								continue;
							}
							}
						}
						case 6: {
							final int n4 = MenuScreen.animFrame
									+ array2[16];
							// The entry index itself is passed as the form, so each row shows its
							// own entry's value.
							if (n4 < GameState.entryCount) {
								drawItemValue(g, n, n2
										+ MenuScreen.animStep, n3, array2, n4);
							}
							continue;
						}
						case 38: {
							switch (array2[7]) {
							case 10: {
								if (MenuScreen.animFrame > 0) {
									drawItemValue(g, n, n2, n3, array2, 8);
									continue;
								}
								break;
							}
							case 11: {
								// Form 9 appears only while animFrame + 8 is below 16, that is
								// animFrame below 8.
								if (MenuScreen.animFrame + 10 - 2 < 16) {
									drawItemValue(g, n, n2, n3, array2, 9);
									continue;
								}
								break;
							}
							default: {
								drawWidget(g, n, n2, n3, array2);
								continue;
							}
							}
							break;
						}
						default:
							break;
						}
						drawWidget(g, n, n2, n3, array2);
					}
					break;
				}
				case 28: {
					try {
						if (array[i][7] == 19) {
							// Drawn as stored when bindValue matches targetValue; otherwise a copy
							// with id 20 and field 21 set to 2 is drawn.
							if (MenuScreen.bindValue == GameState.targetValue) {
								drawElement(g, n, n2, n3, array[i]);
								break;
							}
							GLLib.copyArray(array[i], 0,
									MenuScreen.itemSlots, 0, array[i].length);
							MenuScreen.itemSlots[7] = 20;
							MenuScreen.itemSlots[21] = 2;
							drawElement(g, n, n2, n3, MenuScreen.itemSlots);
						}
						break;
					} catch (Exception ex) {
						break;
					}
				}
				default: {
					break;
				}
				}
			}
		}
	}

	/**
	 * Writes n and n2 into the first two slots of array.
	 */
	private static void setPoint(final int[] array, final int n, final int n2) {
		array[0] = n;
		array[1] = n2;
	}

	/**
	 * Hit-tests an element enabled by field 12 == 1 and tracks a press. An n4 of 1 inside records
	 * the pointer, an n4 of 3 inside updates curPos and always returns false, and an n4 of 0
	 * clears all tracking when touchMode is nonzero. Any other n4 just returns the hit.
	 */
	private static boolean checkPressArea(final int n, final int n2,
			final int n3, final short[] array, final int n4) {
		boolean b = false;
		if (array != null && !isEntryBlocked(2, n, array)
				&& array[12] == 1) {
			final boolean d = GLLib.isPointerInRect(array[1] + n2,
					array[2] + n3, array[5],
					array[6]);
			if (n4 == 1) {
				if (d) {
					MenuScreen.firstActivation = true;
					MenuScreen.hitX = GLLib.getPointerX();
					MenuScreen.hitY = GLLib.getPointerY();
					MenuScreen.curPos = MenuScreen.hitY;
					MenuScreen.activeTiles = array;
				}
			} else {
				if (n4 == 3) {
					if (d) {
						MenuScreen.firstActivation = true;
						GLLib.getPointerX();
						MenuScreen.curPos = GLLib.getPointerY();
						MenuScreen.activeTiles = array;
					}
					return b;
				}
				// The reset runs whether or not the pointer is inside this element.
				if (n4 == 0) {
					if (GameState.touchMode == 0) {
						return b;
					}
					MenuScreen.firstActivation = false;
					MenuScreen.hitX = -1;
					MenuScreen.hitY = -1;
					MenuScreen.curPos = -1;
					MenuScreen.hitIndex = -1;
					MenuScreen.activeTiles = null;
				}
			}
			b = d;
		}
		return b;
	}

	/**
	 * Calls checkHit with its last argument true; handleItem's gated slot branch is the only shown
	 * caller that passes false.
	 */
	private static boolean checkHitFull(final int n, final int n2,
			final int n3, final short[] array, final int n4,
			final boolean b) {
		return checkHit(n, n2, n3, array, n4, b, true);
	}
}
