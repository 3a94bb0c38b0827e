/*
 * Holds the static state of a menu layer and routes one pointer event to whichever row of the
 * current screen claims it. checkAction takes a screen index, a touch position, an event kind and
 * a commit flag, and reads that screen's row table from frameData. Some screen ids pass the table
 * to a dedicated handler. The rest scan the rows from last to first and stop at the first row that
 * reports a hit. When the commit flag is false, many branches only report the hit; when it is
 * true, they also play sounds, change Game or Board state, or set the slide fields (cursorOffset,
 * bufferSlots, baseOffsetA, scrollTarget, scrollStep) that other code reads.
 */
package com.solsatra.android.ANMP.GloftLBCR.S320x240;

public final class MenuScreen implements ScreenFlags, LayoutOffsets
{
	private static int scrollPos;
	/**
	 * Row tables indexed by screen number. Each row is a short[] whose element 0 selects the row
	 * kind tested in checkAction; for kinds 27 and 28, element 7 picks the action, element 5 a
	 * group, and elements 16 and 17 are read for quest rows and tutorial notices. It starts null,
	 * so it must be filled before checkAction runs, because frameData[n] is read without a check
	 * on the outer array.
	 */
	private static short[][][] frameData = null;
	/**
	 * Four-int scratch area filled by computeBounds; checkAction reads index 2 as the width of the
	 * second slide and index 3 as the size of the first panel slide.
	 */
	private static int[] bufferSlots = new int[4];
	private static boolean firstActivation = false;
	public static int actionLock;
	public static boolean isPaused = false;
	public static int scoreCounter = 0;
	/**
	 * Two panel-side states. In group 2 and 12 rows, buttons respond only while their side is 3. A
	 * slide starts only from 0 or 3, which checkAction then replaces with 2 or 1.
	 */
	public static int[] cursorOffset = new int[2];
	private static int baseOffsetA = 0;
	private static int scrollTarget = 0;
	/**
	 * Per-step change of a slide, computed as (scrollTarget - baseOffsetA) / pairDefaults[k]; for
	 * example, a start of 60 and a target of 0 with a divisor of 1 gives -60.
	 */
	private static int scrollStep = 0;
	private static int baseIndex = 0;
	private static int pageLimitB = 0;
	/**
	 * -1 means no selection; it is reset to -1 each time the list for menu 15 is rebuilt below.
	 */
	public static int selectedIndex = -1;
	private static int itemCount = 0;
	/**
	 * Passed to Board.confirmItem in screen 4, mode 5; it is reset to -1 when the list is rebuilt.
	 */
	private static int lastHitIndex = -1;
	private static int[] itemIds = null;
	public static boolean musicOn = true;
	private static int scrollLimit;
	private static int itemStep;
	/**
	 * Step divisors: index 0 is used for the row-11 panel slide and index 1 for the id 7/16 slide.
	 * An 80-pixel panel divided by 2 moves 40 per step.
	 */
	private static int[] pairDefaults = { 2, 1 };
	/**
	 * Shifts added to the touch x for ids 1 and 2 on screens 1 and 53 when compactMode is off:
	 * index 0 for id 1 and index 1 for id 2.
	 */
	public static final int[] altOffsets = {20, 50, 83};
	static boolean extraMode;
	/**
	 * First visible quest slot of the quest list; list row l maps to slot l - 7 + maxScroll.
	 */
	static int maxScroll;
	
	/**
	 * Returns true when a row of screen n claims the touch at (n2, n3) for event kind n4, and
	 * performs that row's action only when b is true. Rows are tested from the highest index down,
	 * so later rows win over earlier ones that overlap them.
	 */
	public static boolean checkAction(final int n, final int n2, final int n3, final int n4, final boolean b) {
		// A screen with no row table consumes nothing.
		if (frameData[n] == null) {
			return false;
		}
		// Cleared on every call that gets past the null check, whether or not a row is hit.
		MenuScreen.firstActivation = false;
		// Screen ids with a dedicated handler receive the same arguments plus the whole row table;
		// the rest are decided inline below.
		switch (n) {
			case 5: {
				if (frameData[n] != null) {
					for (int i = frameData[n].length - 1; i >= 0; --i) {
						switch (frameData[n][i][0]) {
							case 23: {
								if (hitTestArea(n, n2, n3, frameData[n][i], n4)) {
									return true;
								}
								break;
							}
							case 24: {
								if (checkHit2(n, n2, n3, frameData[n][i], n4)) {
									return true;
								}
								break;
							}
							case 28: {
								// Id 6 is skipped when Game.secondOptionEnabled is false, so the
								// touch falls through to lower rows.
								if ((frameData[n][i][7] == 6 && !Game.secondOptionEnabled) || !checkHitFull(n, n2, n3, frameData[n][i], n4, true)) {
									break;
								}
								// With b false, a hit on any kind-28 row is reported without
								// running the action, so callers can test a touch before
								// committing it.
								if (!b) {
									return true;
								}
								switch (frameData[n][i][7]) {
									// Id 5 hides the popup, sets the highlight only if hasLevel(1,
									// current level) holds, marks the selection dirty and sets
									// stat 2030 to 0. Id 6 instead resets the selection and sets
									// stat 2030 to 7.
									case 5: {
										Game.hidePopup();
										if (Game.getBoard().selection.hasLevel(1, Game.getBoard().selection.getLevel())) {
											Game.getBoard().selection.setHighlighted(true);
										}
										Game.getBoard().selection.dirty = true;
										Game.playSound(23, 1);
										Game.setStat(2030, 0);
										break;
									}
									case 6: {
										Game.hidePopup();
										Game.getBoard().selection.reset();
										Game.getBoard().selection.dirty = true;
										Game.playSound(23, 1);
										Game.setStat(2030, 7);
										break;
									}
								}
								// Any id that passed the hit test is reported as consumed, even
								// without a matching action.
								return true;
							}
							case 27: {
								if (checkHitFull(n, n2, n3, frameData[n][i], n4, b)) {
									return true;
								}
								break;
							}
						}
					}
				}
				break;
			}
			case 13: {
				return runActions(n, n2, n3, frameData[n], n4, b);
			}
			case 17: {
				return checkTouch(n, n2, n3, frameData[n], n4, b);
			}
			case 67: {
				return handleClick(n, n2, n3, frameData[n], n4, b);
			}
			case 16: {
				return handleOptionInput(n, n2, n3, frameData[n], n4, b);
			}
			case 21: {
				return triggerActions(n, n2, n3, frameData[n], n4, b);
			}
			case 12: {
				return checkSwitches(n, n2, n3, frameData[n], n4, b);
			}
			// Screens 14 and 24 consume no input.
			case 14: {
				return false;
			}
			case 15: {
				return handlePageInput(n, n2, n3, frameData[n], n4, b);
			}
			case 18: {
				return checkKeyEvent(n, n2, n3, frameData[n], n4, b);
			}
			case 35: {
				return runActions2(n, n2, n3, frameData[n], n4, b);
			}
			case 9: {
				return checkTriggers(n, n2, n3, frameData[n], n4, b);
			}
			case 40: {
				return processButtonList(n, n2, n3, frameData[n], n4, b);
			}
			case 8: {
				return handleItems(n, n2, n3, frameData[n], n4, b);
			}
			case 41: {
				return checkInteraction(n, n2, n3, frameData[n], n4, b);
			}
			case 62: {
				return handleToggles(n, n2, n3, frameData[n], n4, b);
			}
			case 44: {
				return handleSelectionInput(n, n2, n3, frameData[n], n4, b);
			}
			case 38: {
				return checkActions(n, n2, n3, frameData[n], n4, b);
			}
			case 48: {
				return runActions2(n, n2, n3, frameData[n], n4, b);
			}
			// Several screen ids share one handler.
			case 10:
			case 59: {
				return handleActions(n, n2, n3, frameData[n], n4, b);
			}
			case 7:
			case 55: {
				return handleItemGroup(n, n2, n3, frameData[n], n4, b);
			}
			case 42: {
				return handleSlotNavigation(n, n2, n3, frameData[n], n4, b);
			}
			case 20: {
				return checkItem(n, n2, n3, frameData[n], n4, b);
			}
			case 39: {
				return handleCollisions(n, n2, n3, frameData[n], n4, b);
			}
			case 65: {
				return handleSelect2(n, n2, n3, frameData[n], n4, b);
			}
			case 60: {
				return handleSelect(n, n2, n3, frameData[n], n4, b);
			}
			case 61: {
				return runCommand(n, n2, n3, frameData[n], n4, b);
			}
			case 32:
			case 46:
			case 47: {
				return dispatchCommand(n, n2, n3, frameData[n], n4, b);
			}
			case 34: {
				return handleUnlockCommand(n, n2, n3, frameData[n], n4, b);
			}
			case 29: {
				return checkMenuTrigger(n, n2, n3, frameData[n], n4, b);
			}
			case 45: {
				return handleTouch(n, n2, n3, frameData[n], n4, b);
			}
			case 22: {
				return checkHelpTrigger(n, n2, n3, frameData[n], n4, b);
			}
			case 19: {
				return checkPointer(n, n2, n3, frameData[n], n4, b);
			}
			case 31:
			case 23:
			case 27: {
				return checkSpecialEvent(n, n2, n3, frameData[n], n4, b);
			}
			case 24: {
				return false;
			}
			case 43: {
				return triggerMenuAction(n, n2, n3, frameData[n], n4, b);
			}
			case 33: {
				return handleStatusCommand(n, n2, n3, frameData[n], n4, b);
			}
			case 54: {
				return useSelected(n, n2, n3, frameData[n], n4, b);
			}
			case 25: {
				return dispatchAction(n, n2, n3, frameData[n], n4, b);
			}
			case 11: {
				return checkEvents(n, n2, n3, frameData[n], n4, b);
			}
			// Screens 0, 50 and 51 test the common row kinds and give only id 0 of kind 27 an
			// action.
			case 0:
			case 50:
			case 51: {
				if (frameData[n] != null) {
					for (int length = frameData[n].length, j = length - 1; j >= 0; --j) {
						switch (frameData[n][j][0]) {
							case 20: {
								if (checkHit(n, n2, n3, frameData[n][j], n4)) {
									return true;
								}
								continue;
							}
							case 22: {
								if (hitTestItem(n, n2, n3, frameData[n][j], n4)) {
									return true;
								}
								continue;
							}
							case 23: {
								if (hitTestArea(n, n2, n3, frameData[n][j], n4)) {
									return true;
								}
								continue;
							}
							case 24: {
								if (checkHit2(n, n2, n3, frameData[n][j], n4)) {
									return true;
								}
								continue;
							}
							case 27: {
								final short[] array = frameData[n][j];
								boolean b2 = false;
								if (array != null) {
									switch (array[7]) {
										case 0: {
											if (checkHitFull(n, n2, n3, array, n4, false)) {
												b2 = true;
												if (b) {
													// Skipping needs more than 500 ms since
													// Game.lastActionTime; a tap 300 ms after the last
													// action is still consumed but does not skip.
													final long n5 = GLLib.getCurrentTime() - Game.lastActionTime;
													if (Game.isSkippable() && n5 > 500L) {
														Game.skip();
													}
												}
											}
											break;
										}
									}
								}
								if (b2) {
									return true;
								}
								continue;
							}
						}
					}
				}
				return false;
			}
			case 1:
			case 53: {
				// Screens 1 and 53 consume nothing while a transition or popup is active, so rows
				// underneath are not triggered.
				if (Game.transitionActive || Game.popupActive) {
					return false;
				}
				if (frameData[n] != null) {
					for (int length2 = frameData[n].length, k = length2 - 1; k >= 0; --k) {
						switch (frameData[n][k][0]) {
							case 20: {
								if (checkHit(n, n2, n3, frameData[n][k], n4)) {
									return true;
								}
								continue;
							}
							case 23: {
								if (hitTestArea(n, n2, n3, frameData[n][k], n4)) {
									return true;
								}
								continue;
							}
							case 24: {
								if (checkHit2(n, n2, n3, frameData[n][k], n4)) {
									return true;
								}
								continue;
							}
							case 27: {
								final short[] array2 = frameData[n][k];
								if (array2 == null) {
									continue;
								}
								switch (array2[7]) {
									case 0:
									case 33: {
										// Ids 0 and 33 respond only in state 25. On commit they
										// flip isPaused, and scoreCounter is set to 10000 only
										// when the new value is true.
										if (25 == Game.state && checkHitFull(n, n2, n3, array2, n4, true)) {
											if (b) {
												boolean ab17;
												if (!MenuScreen.isPaused) {
													ab17 = true;
												}
												else {
													ab17 = false;
												}
												// The assignment stores the flipped flag and the
												// condition then tests the stored value.
												if ((MenuScreen.isPaused = ab17)) {
													MenuScreen.scoreCounter = 10000;
												}
												Game.playSound(23, 1);
											}
											return true;
										}
										break;
									}
									// Ids 1 and 2 leave the switch with break, and this is the
									// only way to reach the block after it that handles them.
									case 1:
									case 2: {
										break;
									}
									// Ids 4 and 32 swallow the touch outside state 26 with no
									// action of their own.
									case 4:
									case 32: {
										if (Game.state != 26 && checkHitFull(n, n2, n3, array2, n4, true)) {
											return true;
										}
										continue;
									}
									case 5: {
										if (checkHitFull(n, n2, n3, array2, n4, true)) {
											if (b) {
												toggleOverlay(true);
											}
											return true;
										}
										continue;
									}
									case 10:
									case 11: {
										// Ids 10 and 11 claim the touch outside state 25, passing
										// false as the last hit-test argument.
										if (25 != Game.state && checkHitFull(n, n2, n3, array2, n4, false)) {
											return true;
										}
										continue;
									}
									case 24: {
										// Id 24 is passed over when more than 4 quests exist while
										// extraMode is set, when it is not hit, or in state 26;
										// otherwise the commit opens menu 36 if canOpenMenu allows
										// it.
										if ((QuestManager.questCount > 4 && extraMode) || !checkHitFull(n, n2, n3, array2, n4, true) || Game.state == 26) {
											continue;
										}
										if (b) {
											if (Game.canOpenMenu()) {
												Game.openMenu(36, true);
											}
										}
										return true;
									}
									case 28: {
										if (!Game.tutorialActive && checkHitFull(n, n2, n3, array2, n4, true)) {
											if (b) {
												// Launching is prepared only when both checks pass,
												// and Game.launch follows only when the running
												// check returns false. The touch is consumed either
												// way.
												if (Game.canLaunch() && Platform.isReady()) {
													Game.prepareLaunch();
													if (!android.support.v4.a.a_2.isRunning()) {
														Game.launch();
													}
												}
											}
											return true;
										}
										continue;
									}
									case 30: {
										// Id 30 is considered only once the board is ready and
										// Game.countdown equals 10000.
										if (!Game.getBoard().isReady() || Game.countdown != 10000) {
											continue;
										}
										// without the expanded hud the button sits further left by the sprite's offset
										int n5 = n2;
										if (!Game.hudExpanded) {
											// When sprite 4 is not cached, it is borrowed just to
											// read offset 31 and released afterwards, so each
											// acquire is matched by a release.
											SpriteFrame sequence = Game.sprites[4];
											SoundManager o = null;
											if (sequence == null) {
												o = Game.acquireSprite(4);
												sequence = o.getSequence();
											}
											n5 -= sequence.getOffset(31);
											if (o != null) {
												Game.releaseSprite(o);
											}
										}
										// The hit test uses the shifted x, not n2.
										if (!checkHitFull(n, n5, n3, array2, n4, true)) {
											continue;
										}
										if (b) {
											// An allowed press records tab 5 and the current state
											// before requesting screen 7. Otherwise message 13475
											// is shown and messageShown is set.
											if (!Game.restricted && !GloftLBCR.instance.isBlocked()) {
												Game.pendingTab = 5;
												Game.previousState = Game.state;
												requestScreen(7, 0);
											}
											else {
												Game.messageShown = true;
												showLocalized(2, 13475, true, true);
											}
										}
										return true;
									}
									case 31: {
										if (Game.hudExpanded && checkHitFull(n, n2, n3, array2, n4, true)) {
											if (b) {
												// This press only writes a log line.
												GLLib.debugLog("Press Watering Can");
											}
											return true;
										}
										continue;
									}
									default: {
										// Any other kind-27 id consumes a touch that hits it, with
										// no action.
										if (checkHitFull(n, n2, n3, array2, n4, true)) {
											return true;
										}
										continue;
									}
								}
								// Ids 1 and 2 are handled only while input is not locked. Without
								// compactMode, the touch x is shifted before the test; for
								// example, x 100 is tested as 120 for id 1 and as 150 for id 2.
								if (!Game.isInputLocked()) {
									if (array2[7] == 1) {
										if (checkHitFull(n, n2 + (!Game.compactMode ? altOffsets[0] : 0), n3, array2, n4, true)) {
											if (b) {
												// The state to return to is stored only when
												// secondaryEnabled is set.
												if (Game.secondaryEnabled) {
													Game.returnState = Game.state;
												}
												Game.playSound(23, 1);
												Game.switchView(true, Game.state);
											}
											return true;
										}
									}
									else if (array2[7] == 2 && Game.secondaryEnabled && checkHitFull(n, n2 + (!Game.compactMode ? altOffsets[1] : 0), n3, array2, n4, true)) {
										if (b) {
											// Id 2 also requires secondaryEnabled and records the
											// press time and flag before switching with false.
											Game.pressTime = GLLib.getCurrentTime();
											Game.pressed = true;
											Game.playSound(23, 1);
											Game.switchView(false, Game.state);
										}
										return true;
									}
								}
								continue;
							}
						}
					}
				}
				return false;
			}
			case 2:
			case 56: {
				// Screens 2 and 56 use the same transition and popup guard as screens 1 and 53.
				if (Game.transitionActive || Game.popupActive) {
					return false;
				}
				if (frameData[n] != null) {
					for (int row = frameData[n].length - 1; row >= 0; --row) {
						// rows 14 to 17 take no touch input on this screen
						if (row == 15 || row == 14 || row == 16 || row == 17) {
							continue;
						}
						switch (frameData[n][row][0]) {
							case 23: {
								if (hitTestArea(n, n2, n3, frameData[n][row], n4)) {
									return true;
								}
								continue;
							}
							case 24: {
								if (checkHit2(n, n2, n3, frameData[n][row], n4)) {
									return true;
								}
								continue;
							}
							case 27: {
								final short[] array3 = frameData[n][row];
								if (array3 == null) {
									continue;
								}
								// Group 2 rows only claim the touch, with no action: ids 0 and 4
								// need cursorOffset[0] to be 3, and ids 1 and 5 need
								// cursorOffset[1] to be 3.
								if (array3[5] == 2) {
									switch (array3[7]) {
										case 0:
										case 4: {
											if (Game.state != 26 && cursorOffset[0] == 3 && checkHitFull(n, n2, n3, array3, n4, false)) {
												return true;
											}
											continue;
										}
										case 1:
										case 5: {
											if (Game.state != 26 && cursorOffset[1] == 3 && checkHitFull(n, n2, n3, array3, n4, false)) {
												return true;
											}
											continue;
										}
										default: {
											continue;
										}
									}
								}
								// Group 12 rows pair two ids per action, such as 0 with 9 and 1
								// with 10. Outside state 26, ids 0–3 and 7/16 need cursorOffset[0]
								// to be 3, and ids 4–6 and 13–15 need cursorOffset[1] to be 3.
								if (array3[5] == 12) {
									switch (array3[7]) {
										case 0:
										case 9: {
											if (Game.state != 26 && cursorOffset[0] == 3 && checkHitFull(n, n2, n3, array3, n4, true)) {
												if (b) {
													if (Game.state == 16) {
														Game.notifyTutorial(n, array3[0], array3[17]);
													}
													setFocus(-1, -1, true);
													Game.playSound(23, 1);
												}
												return true;
											}
											continue;
										}
										case 1:
										case 10: {
											if (Game.state != 26 && cursorOffset[0] == 3 && checkHitFull(n, n2, n3, array3, n4, true)) {
												if (b) {
													// Ids 1 and 10 dismiss the overlay and leave
													// pendingAction 1 together with a click timestamp
													// for other code to act on.
													Overlay.dismiss();
													Game.clickTime = GLLib.getCurrentTime();
													Game.clicked = true;
													Game.pendingAction = 1;
													Game.playSound(23, 1);
												}
												return true;
											}
											continue;
										}
										case 2:
										case 11: {
											if (Game.state != 26 && cursorOffset[0] == 3 && checkHitFull(n, n2, n3, array3, n4, true)) {
												if (b) {
													// Ids 2 and 11 close both sides and rebuild the list
													// for menu 15 before opening it. itemCount is set
													// before initList because it is passed in; for
													// example, 5 unlocked entries give 15 items.
													// selectedIndex is cleared after initList.
													cursorOffset[0] = 0;
													cursorOffset[1] = 0;
													musicOn = true;
													itemCount = Game.unlockedCount + 10;
													Game.getBoard();
													itemIds = Board.getItemIds();
													lastHitIndex = -1;
													baseIndex = 0;
													initList(LayoutOffsets.LIST_X, LayoutOffsets.LIST_Y, 219, 227, 1, 1, itemCount, 2, 8, 76);
													selectedIndex = -1;
													Game.openMenu(15, true);
													Game.playSound(23, 1);
												}
												return true;
											}
											continue;
										}
										case 3:
										case 12: {
											if (Game.state != 26 && cursorOffset[0] == 3 && checkHitFull(n, n2, n3, array3, n4, true)) {
												if (b) {
													showOptions();
													Game.playSound(23, 1);
												}
												return true;
											}
											continue;
										}
										case 4:
										case 13: {
											if (Game.state != 26 && cursorOffset[1] == 3 && checkHitFull(n, n2, n3, array3, n4, true)) {
												if (b) {
													// Ids 4/13 and 5/14 close both sides, put the board
													// in state 3 or 1, and show message 13341 or 13340.
													// Their click sound plays only when PLAY_CLICK_SOUND
													// is set.
													cursorOffset[0] = 0;
													cursorOffset[1] = 0;
													Game.getBoard().setState(3);
													showLocalized(1, 13341, true, true);
													if (ScreenFlags.PLAY_CLICK_SOUND) {
														Game.playSound(23, 1);
													}
												}
												return true;
											}
											continue;
										}
										case 5:
										case 14: {
											if (Game.state != 26 && cursorOffset[1] == 3 && checkHitFull(n, n2, n3, array3, n4, true)) {
												if (b) {
													cursorOffset[0] = 0;
													cursorOffset[1] = 0;
													Game.getBoard().setState(1);
													showLocalized(1, 13340, true, true);
													if (ScreenFlags.PLAY_CLICK_SOUND) {
														Game.playSound(23, 1);
													}
												}
												return true;
											}
											continue;
										}
										case 6:
										case 15: {
											if (Game.state != 26 && cursorOffset[1] == 3 && checkHitFull(n, n2, n3, array3, n4, true)) {
												if (b) {
													Game.closeMenu();
													Game.playSound(23, 1);
												}
												return true;
											}
											continue;
										}
										case 7:
										case 16: {
											if (Game.state != 26 && cursorOffset[0] == 3 && checkHitFull(n, n2, n3, array3, n4, true)) {
												if (b) {
													// From 0, the second side becomes 2 and slides from
													// bufferSlots[2] down to 0. From 3, it becomes 1 and
													// slides from 0 up to bufferSlots[2]. Other values
													// change nothing but still consume the touch.
													if (cursorOffset[1] == 0) {
														cursorOffset[1] = 2;
														if (GameConfig.screenWidth > 1024) {
															// Screens wider than 1024 pass 5 instead of 1 to
															// computeBounds, which fills bufferSlots before
															// index 2 is read.
															computeBounds(n2, n3, array3, array3[5], 5, bufferSlots, true);
														}
														else {
															computeBounds(n2, n3, array3, array3[5], 1, bufferSlots, true);
														}
														baseOffsetA = bufferSlots[2];
														scrollTarget = 0;
														// With pairDefaults[1] equal to 1, the whole
														// distance is one step: a width of 60 gives a step
														// of -60 here and +60 on the opening path.
														scrollStep = (0 - baseOffsetA) / pairDefaults[1];
														Game.playSound(23, 1);
													}
													else if (cursorOffset[1] == 3) {
														cursorOffset[1] = 1;
														if (GameConfig.screenWidth > 1024) {
															computeBounds(n2, n3, array3, array3[5], 5, bufferSlots, true);
														}
														else {
															computeBounds(n2, n3, array3, array3[5], 1, bufferSlots, true);
														}
														baseOffsetA = 0;
														// The nested assignment sets scrollTarget before the
														// difference is taken.
														scrollStep = ((scrollTarget = bufferSlots[2]) - baseOffsetA) / pairDefaults[1];
														Game.playSound(23, 1);
													}
												}
												return true;
											}
											continue;
										}
										default: {
											continue;
										}
									}
								}
								continue;
							}
							case 28: {
								final short[] array4 = frameData[n][row];
								if (array4 == null) {
									continue;
								}
								switch (array4[7]) {
									case 2:
									case 6: {
										// Ids 2 and 6 respond only on board mode 0 and outside
										// state 26. When input is locked, the touch goes to
										// processSlotEntry instead, which plays sound 24 on
										// commit.
										if (Game.state != 26 && Game.getBoard().mode == 0) {
											if (!Game.isInputLocked()) {
												if (checkHitFull(n, n2, n3, array4, n4, true)) {
													if (b) {
														if (cursorOffset[0] == 0) {
															if (cursorOffset[0] == 0) {
																// Row 11 of the table for screenSlot(2) is measured.
																// If that table or row is missing, no slide starts,
																// but the sound still plays and the touch is
																// consumed.
																final short[][] rows = frameData[screenSlot(2)];
																if (rows != null) {
																	final short[] panel = rows[11];
																	if (panel != null) {
																		cursorOffset[0] = 2;
																		computeBounds(n2, n3, panel, panel[5], 0, bufferSlots, true);
																		// For example, if bufferSlots[3] is 80, the slide
																		// starts at 80 with a step of (0 - 80) / 2 = -40.
																		baseOffsetA = bufferSlots[3];
																		scrollTarget = 0;
																		scrollStep = (0 - baseOffsetA) / pairDefaults[0];
																	}
																}
															}
															if (Game.state == 16) {
																Game.notifyTutorial(n, array4[0], array4[17]);
															}
															Game.playSound(23, 1);
														}
														else if (cursorOffset[0] == 3) {
															// A side at 3 is collapsed. Values other than 0 and
															// 3 do nothing but still consume the touch.
															collapseMenu(n2, n3);
															if (Game.state == 16) {
																Game.notifyTutorial(n, array4[0], array4[17]);
															}
															Game.playSound(23, 1);
														}
													}
													return true;
												}
												continue;
											}
											if (processSlotEntry(n, n2, n3, array4, n4, true, false)) {
												if (b) {
													Game.playSound(24, 1);
												}
												return true;
											}
										}
										continue;
									}
									case 3:
									case 7: {
										if (Game.state != 26) {
											// Ids 3 and 7 act alike in board modes 3 and 4: they
											// return the board to state 0 with sound 35.
											switch (Game.getBoard().mode) {
												case 3: {
													if (checkHitFull(n, n2, n3, array4, n4, true)) {
														if (b) {
															Game.getBoard().setState(0);
															Game.playSound(35, 1);
														}
														return true;
													}
													break;
												}
												case 4: {
													if (checkHitFull(n, n2, n3, array4, n4, true)) {
														if (b) {
															Game.getBoard().setState(0);
															Game.playSound(35, 1);
														}
														return true;
													}
													break;
												}
											}
										}
										continue;
									}
									default: {
										continue;
									}
								}
							}
						}
					}
				}
				return false;
			}
			// Screen 3 gives kind-27 rows effect only in state 26. Group 7 id 0 dismisses the
			// overlay and sets pendingAction 2, and id 1 closes the menu; other rows only claim
			// the touch.
			case 3: {
				if (frameData[n] != null) {
					for (int row = frameData[n].length - 1; row >= 0; --row) {
						switch (frameData[n][row][0]) {
							case 23: {
								if (hitTestArea(n, n2, n3, frameData[n][row], n4)) {
									return true;
								}
								continue;
							}
							case 24: {
								if (checkHit2(n, n2, n3, frameData[n][row], n4)) {
									return true;
								}
								continue;
							}
							case 27: {
								final short[] array5 = frameData[n][row];
								if (array5 == null) {
									continue;
								}
								if (array5[5] == 7) {
									switch (array5[7]) {
										case 0: {
											if (Game.state == 26 && checkHitFull(n, n2, n3, array5, n4, true)) {
												if (b) {
													Overlay.dismiss();
													Game.pendingAction = 2;
													if (ScreenFlags.PLAY_CLICK_SOUND) {
														Game.playSound(23, 1);
													}
												}
												return true;
											}
											continue;
										}
										case 1: {
											if (Game.state == 26 && checkHitFull(n, n2, n3, array5, n4, true)) {
												if (b) {
													Game.closeMenu();
													Game.playSound(23, 1);
												}
												return true;
											}
											continue;
										}
										default: {
											if (Game.state == 26 && checkHitFull(n, n2, n3, array5, n4, false)) {
												return true;
											}
											continue;
										}
									}
								}
								if (Game.state == 26 && checkHitFull(n, n2, n3, array5, n4, false)) {
									return true;
								}
								continue;
							}
						}
					}
				}
				return false;
			}
			case 4: {
				if (frameData[n] != null) {
					for (int row = frameData[n].length - 1; row >= 0; --row) {
						switch (frameData[n][row][0]) {
							case 23: {
								if (hitTestArea(n, n2, n3, frameData[n][row], n4)) {
									return true;
								}
								continue;
							}
							case 24: {
								if (checkHit2(n, n2, n3, frameData[n][row], n4)) {
									return true;
								}
								continue;
							}
							case 27: {
								final short[] array6 = frameData[n][row];
								if (array6 == null) {
									continue;
								}
								switch (array6[7]) {
									case 43: {
										// the 320x240 layout is centred on larger screens
										final int n9 = n2 - (Screen.width - 320) / 2;
										// For example, on a 480x320 screen the touch is shifted
										// left 80 and up 40 before testing.
										final int n10 = n3 - (Screen.height - 240) / 2;
										if (Game.state != 26) {
											// Id 43 confirms according to the board mode: mode 1
											// confirms, mode 2 confirms the selection, and mode 5
											// confirms item lastHitIndex. When the board is busy
											// (modes 1 and 5) or input is locked (mode 2), a hit
											// plays sound 24 and does nothing else.
											switch (Game.getBoard().mode) {
												case 1: {
													// Mode 1 also needs a non-null selection to confirm.
													if (Game.getBoard().selection != null && !Board.busy) {
														if (checkHitFull(n, n9, n10, array6, n4, true)) {
															if (b) {
																Game.resetInput();
																Game.clearSelection();
																Game.getBoard().confirm();
																if (ScreenFlags.PLAY_CLICK_SOUND) {
																	Game.playSound(23, 1);
																}
															}
															return true;
														}
														break;
													}
													if (checkHitFull(n, n9, n10, array6, n4, false)) {
														if (b) {
															Game.playSound(24, 1);
														}
														return true;
													}
													break;
												}
												case 2: {
													if (!Board.busy && !Game.isInputLocked()) {
														if (checkHitFull(n, n9, n10, array6, n4, true)) {
															if (b) {
																Game.resetInput();
																Game.getBoard().confirmSelection();
																if (Game.state == 16) {
																	Game.notifyTutorial(n, array6[0], array6[17]);
																}
																if (ScreenFlags.PLAY_CLICK_SOUND) {
																	Game.playSound(23, 1);
																}
															}
															return true;
														}
														break;
													}
													if (processSlotEntry(n, n9, n10, array6, n4, true, false)) {
														if (b) {
															Game.playSound(24, 1);
														}
														return true;
													}
													break;
												}
												case 5: {
													if (!Board.busy) {
														if (checkHitFull(n, n9, n10, array6, n4, true)) {
															if (b) {
																Game.resetInput();
																Game.clearSelection();
																Game.getBoard().confirmItem(lastHitIndex);
																if (ScreenFlags.PLAY_CLICK_SOUND) {
																	Game.playSound(23, 1);
																}
															}
															return true;
														}
														break;
													}
													if (checkHitFull(n, n9, n10, array6, n4, false)) {
														if (b) {
															Game.playSound(24, 1);
														}
														return true;
													}
													break;
												}
											}
										}
										continue;
									}
									case 45: {
										// Id 45 is the cancel counterpart of id 43, with sound 16;
										// in mode 2 with input locked, a hit plays sound 24 only.
										if (Game.state != 26) {
											final int n9 = n2 - (Screen.width - 320) / 2;
											final int n10 = n3 - (Screen.height - 240) / 2;
											switch (Game.getBoard().mode) {
												case 1: {
													if (checkHitFull(n, n9, n10, array6, n4, true)) {
														if (b) {
															Game.resetInput();
															Game.getBoard().cancel();
															Game.playSound(16, 1);
														}
														return true;
													}
													break;
												}
												case 2: {
													if (!Game.isInputLocked()) {
														if (checkHitFull(n, n9, n10, array6, n4, true)) {
															if (b) {
																Game.resetInput();
																Game.getBoard().cancelSelection();
																Game.playSound(16, 1);
															}
															return true;
														}
														break;
													}
													if (checkHitFull(n, n9, n10, array6, n4, false)) {
														if (b) {
															Game.playSound(24, 1);
														}
														return true;
													}
													break;
												}
												case 5: {
													if (checkHitFull(n, n9, n10, array6, n4, true)) {
														if (b) {
															Game.resetInput();
															Game.getBoard().cancelItem();
															Game.playSound(16, 1);
														}
														return true;
													}
													break;
												}
											}
										}
										continue;
									}
									default: {
										// Other ids claim the touch only in state 26 and are
										// tested with unshifted coordinates.
										if (Game.state == 26 && checkHitFull(n, n2, n3, array6, n4, true)) {
											return true;
										}
										continue;
									}
								}
							}
						}
					}
				}
				return false;
			}
			case 6:
			case 58: {
				// Screens 6 and 58 also consume nothing in state 26.
				if (Game.transitionActive || Game.popupActive) {
					return false;
				}
				if (frameData[n] == null || Game.state == 26) {
					return false;
				}
				// The quest count gives the length of the quest list scrolled below.
				final int n6 = QuestManager.questCount;
				if (!Game.tutorialActive) {
					// Outside the tutorial, handleTouchEvent runs before the row scan. Its result
					// ends the call only for event kind 0, and for kind 2 a nonzero actionLock
					// blocks every row; other kinds continue to the scan.
					final boolean handleTouchEvent = handleTouchEvent(n4);
					switch (n4) {
						case 0: {
							if (handleTouchEvent) {
								return true;
							}
							break;
						}
						case 2: {
							if (MenuScreen.actionLock != 0) {
								return false;
							}
							break;
						}
					}
				}
				for (int l = frameData[n].length - 1; l >= 0; --l) {
					switch (frameData[n][l][0]) {
						case 27:
						case 28: {
							// Rows here are chosen by their index l, not by element 7.
							switch (l) {
								case 1:
								case 2:
								case 3:
								case 4:
								case 5: {
									if (extraMode) {
										final short s1 = frameData[n][l][16];
										// Rows 1–5 claim the touch when element 16 equals the
										// quest count, or when it is 5 and there are more than 4
										// quests; for example, with 7 quests only a row holding 5
										// matches.
										if ((s1 != n6 && (s1 != 5 || n6 <= 4)) || !checkHitFull(n, n2, n3, frameData[n][l], n4, false)) {
											continue;
										}
										return true;
									}
									continue;
								}
								case 7:
								case 8:
								case 9:
								case 10: {
									if (extraMode) {
										int n7 = 0;
										// With more than 4 quests the list rows move up by 9, or
										// by 18 on screens wider than 1024; pageLimitB is added to
										// the y as well.
										if (n6 > 4) {
											if (GameConfig.screenWidth > 1024) {
												n7 = -18;
											}
											else {
												n7 = -9;
											}
										}
										// For event kind 3 outside the tutorial, once scrollPos
										// passes scrollLimit, false is passed as the last hit-test
										// argument instead of true.
										if (n4 == 3 && !Game.tutorialActive && MenuScreen.scrollPos > MenuScreen.scrollLimit
												? checkHitFull(n, n2, n7 + n3 + pageLimitB, frameData[n][l], n4, false)
												: checkHitFull(n, n2, n7 + n3 + pageLimitB, frameData[n][l], n4, true)) {
											if (!b) {
												return true;
											}
											// Rows 7–10 show slots maxScroll to maxScroll + 3; for
											// example, with maxScroll at 2, row 9 is slot 4, and
											// only slots below the quest count go further.
											final int n8 = l - 7 + maxScroll;
											if (n8 >= 0 && n8 < n6) {
												final int preClearedQuest = QuestManager.getPreClearedQuest(n8);
												if (preClearedQuest >= 0) {
													// Quest type 2 is shown and type 4 is selected.
													// Other types are logged without returning, so the
													// scan goes on to lower rows.
													switch (QuestManager.quests[preClearedQuest][1]) {
														case 2: {
															QuestManager.showQuest(preClearedQuest);
															Game.playSound(23, 1);
															return true;
														}
														case 4: {
															QuestManager.selectQuest(preClearedQuest);
															Game.playSound(23, 1);
															return true;
														}
														default: {
															GLLib.debugLog(new StringBuffer("quest ").append(QuestManager.quests[preClearedQuest][1]).toString());
															break;
														}
													}
												}
											}
										}
									}
									continue;
								}
								case 11:
								case 12: {
									// Rows 11 and 12 are the scroll arrows and work only in
									// extraMode with actionLock at 0 and more than 4 quests. Row
									// 11 moves forward by passing -itemStep, and row 12 moves
									// back.
									if (extraMode && MenuScreen.actionLock == 0) {
										int n7;
										if (l == 11) {
											n7 = 1;
										}
										else {
											n7 = 0;
										}
										if (n6 > 4) {
											// An arrow already at its end goes to processSlotEntry
											// instead; for example, with 7 quests, row 11 scrolls
											// only while maxScroll is below 3.
											if (((n7 != 0 && maxScroll >= n6 - 4) || (n7 == 0 && maxScroll <= 0)) && processSlotEntry(n, n2, n3, frameData[n][l], n4, true, false)) {
												if (b) {
													Game.playSound(24, 1);
												}
												return true;
											}
											if (checkHitFull(n, n2, n3, frameData[n][l], n4, true)) {
												if (!b) {
													return true;
												}
												if (n7 != 0) {
													if (maxScroll < n6 - 4) {
														scrollBy(-MenuScreen.itemStep);
														Game.playSound(23, 1);
														return true;
													}
													continue;
												}
												if (maxScroll > 0) {
													scrollBy(MenuScreen.itemStep);
													Game.playSound(23, 1);
													return true;
												}
											}
										}
									}
									continue;
								}
								case 18: {
									// Row 18 needs at least one quest and unlocked input. It
									// passes the inverse of extraMode to setPaused; otherwise the
									// touch goes to processSlotEntry.
									if (n6 > 0 && !Game.isInputLocked()) {
										if (checkHitFull(n, n2, n3, frameData[n][l], n4, true)) {
											if (!b) {
												return true;
											}
											setPaused(!extraMode);
											if (Game.state == 16) {
												Game.notifyTutorial(n, frameData[n][l][0], frameData[n][l][17]);
											}
											Game.playSound(23, 1);
											return true;
										}
										continue;
									}
									if (processSlotEntry(n, n2, n3, frameData[n][l], n4, true, false)) {
										if (b) {
											Game.playSound(24, 1);
										}
										return true;
									}
									continue;
								}
								default: {
									continue;
								}
							}
						}
					}
				}
				return false;
			}
			// Screen ids not listed consume nothing.
			default: {
				return false;
			}
		}
		// Reached when screen 5's scan finds no row that claims the touch.
		return false;
	}
	
	
}
