/*
 * Static state and helpers for a menu screen. They build per-row item tables from eight group keys
 * and work out which items are unlocked. They hit-test touch events against a layer's items and
 * animate a scrolling list. They also paint a layer together with twenty falling effect sprites.
 * buildItemTables must run first: it allocates elementIds, elementCounts, elementBases and
 * itemPurchased, which the unlock and sprite methods index. runActions changes the scroll range in
 * rewardBuffer, and updateScroll moves rewardBuffer[0] toward its target or with a decaying speed
 * while actionLock is 3 or 4.
 */
package com.solsatra.android.ANMP.GloftLBCR.S320x240;

import java.util.Vector;
import javax.microedition.lcdui.ad;

public final class MenuScreen implements ScreenFlags, LayoutConstants {

	/**
	 * One row per non-empty group, each with room for 50 entries; buildItemTables fills them in
	 * group order.
	 */
	private static short[][] elementIds, animTable;
	private static int itemRowCount;
	/**
	 * elementCounts holds the number of filled entries per row; elementBases holds each row's
	 * first index in the flat itemPurchased array.
	 */
	private static short[] elementCounts, elementBases;
	public static boolean[] itemPurchased;
	private static int pendingAction;
	/**
	 * 3 eases rewardBuffer[0] toward repeatCount, 4 flings it with repeatCount as a decaying
	 * speed, and 0 is idle. While it is nonzero, runActions ignores event type 2 and the list
	 * buttons.
	 */
	public static int actionLock;
	private static int scrollPos, itemsPerPage, scrollLimit, itemStep, repeatCount;
	static boolean liteMode;
	private static boolean dialogAllowsBack, dialogAllowsSkip;
	private static short[][][] frameData = (short[][][]) null;
	private static Sprite[][] sprites = (Sprite[][]) null;
	private static Vector attachments = (Vector) null;
	private static boolean firstFrame = true;
	public static int[] cursorOffset = new int[2];
	static int currentCategory = 0;
	static boolean animated = false;
	private static int dragIndex = -1, animFrame = 0, bindValue = 0;
	private static boolean[] itemChecked = new boolean[16];
	private static boolean dialogOpen = false;
	private static int dialogTimer = 0, cursorX = 0, cursorY = 0;
	private static int itemCount = 0, itemIds[] = (int[]) null;
	private static int activeHit = -1, hudTimer = 0, hoverIndex = -1, hoverCount = 0;
	private static int itemTotal;
	private static boolean bonusPending;
	public static int groupKeys[];
	static boolean extraMode;
	static int maxScroll;
	private static int effectCount;
	private static int[] cellStates;
	/**
	 * Twenty falling sprites: effectTimers holds their x, effectValues their y, and maxEffects is
	 * the y step added per drawLayer call.
	 */
	private static Sprite effectQueue[];
	private static int effectTimers[];
	private static int effectValues[];
	private static int maxEffects;
	private static int levelOffset;
	private static boolean exitRequested;
	public static boolean overlayActive;
	public static int overlayMode;
	private static String dialogText;
	public static boolean menuActive;
	public static int menuType;
	private static int menuRow0, menuRow1, button3TextId;
	private static int button4TextId, button5TextId, iconIndex;
	private static int layoutX, layoutY, layoutWidth;
	private static String menuLabel;
	private static int barMetrics[];
	/**
	 * Index 0 is the current scroll offset, index 1 its maximum; the offset is kept in the range 0
	 * to that maximum.
	 */
	private static int rewardBuffer[];
	private static boolean confirmOpen;
	private static boolean cancelPending;
	private static int lastChoice, lastAction;

	/**
	 * Returns true when an item of as takes the event l2. i, j and l are passed through to the hit
	 * tests. With flag false it only reports the first hit; with flag true it also runs that
	 * item's action.
	 */
	private static boolean runActions(int i, int j, int l, short as[][], int l2,
			boolean flag) {
		if (as == null)
			return false;
		// handleTouchEvent sees every event first; for event type 0 a true result ends the search.
		boolean flag1 = handleTouchEvent(l2);
		switch (l2) {
		case 0: // '\0'
			if (flag1)
				return true;
			break;

		case 2: // '\002'
			if (actionLock != 0)
				return false;
			break;
		}
		// Walks from the last item to the first, so the item drawn last by drawLayer wins an
		// overlapping hit.
		for (int k2 = as.length - 1; k2 >= 0; k2--)
			switch (as[k2][0]) {
			case 23: // '\027'
				if (checkPointer(i, j, l, as[k2], l2)) {
					if (!flag)
						return true;
					return true;
				}
				break;

			case 24: // '\030'
				if (checkHit2(i, j, l, as[k2], l2)) {
					if (!flag)
						return true;
					return true;
				}
				break;

			case 27: // '\033'
				boolean flag2 = false;
				short as1[] = as[k2];
				if (as1 == null)
					break;
				// Index 5 picks the widget kind and index 7 its role within that kind.
				switch (as1[5]) {
				case 5: // '\005'
					switch (as1[7]) {
					default:
						if (checkHitFull(i, j, l, as1, l2, true)) {
							flag2 = true;
							if (!flag)
								return true;
						}
						break;

					case 13: // '\r'
					case 15: // '\017'
						if (actionLock != 0)
							break;
						if (checkHitFull(i, j, l, as1, l2, false)) {
							flag2 = true;
							if (!flag)
								return true;
							GameState.playSound(24, 1);
						}
						break;

					// Scrolls back one step while cursorX is above 0; at the first entry,
					// processSlotEntry handles the press instead.
					case 14: // '\016'
						if (actionLock != 0)
							break;
						if (cursorX > 0) {
							if (checkHitFull(i, j, l, as1, l2, true)) {
								flag2 = true;
								if (!flag)
									return true;
								scrollBy(-itemStep);
								GameState.playSound(23, 1);
							}
						} else if (processSlotEntry(i, j, l, as1, l2, true,
								false)) {
							flag2 = true;
							if (!flag)
								return true;
							GameState.playSound(24, 1);
						}
						break;

					case 16: // '\020'
						if (actionLock != 0)
							break;
						// Scrolls forward only while three more entries follow, e.g. with 5
						// entries cursorX 1 scrolls (4 < 5) but cursorX 2 goes to
						// processSlotEntry.
						if (cursorX + 3 < GameState.sizeOf(GameState.entryList)) {
							if (checkHitFull(i, j, l, as1, l2, true)) {
								flag2 = true;
								if (!flag)
									return true;
								scrollBy(itemStep);
								GameState.playSound(23, 1);
							}
						} else if (processSlotEntry(i, j, l, as1, l2, true,
								false)) {
							flag2 = true;
							if (!flag)
								return true;
							GameState.playSound(24, 1);
						}
						break;
					}
					break;

				case 38: // '&'
					switch (as1[7]) {
					default:
						if (checkHitFull(i, j, l, as1, l2, true)) {
							flag2 = true;
							if (!flag)
								return true;
						}
						break;

					// This role restarts through resetLevel(false) instead of a plain hit.
					case 7: // '\007'
						if (checkHitFull(i, j, l, as1, l2, true)) {
							flag2 = true;
							if (!flag)
								return true;
							resetLevel(false);
							GameState.playSound(16, 1);
						}
						break;
					}
					break;

				default:
					break;
				}
				if (flag2)
					return true;
				break;

			// List rows are type 28 items with role 22; as2[16] is the row offset added to
			// cursorX, and rows past the end of the list take no hits.
			case 28: // '\034'
				short as2[] = as[k2];
				if (as2[7] != 22)
					break;
				int i1 = cursorX + as2[16];
				if (i1 >= GameState.sizeOf(GameState.entryList))
					break;
				boolean flag3 = false;
				// Row hits are offset by cursorY; for event 3 on a list longer than scrollLimit
				// the hit test gets false as its last argument.
				if (l2 == 3 && scrollPos > scrollLimit)
					flag3 = checkHitFull(i, j, l + cursorY, as2, l2, false);
				else
					flag3 = checkHitFull(i, j, l + cursorY, as2, l2, true);
				if (flag3) {
					if (!flag)
						return true;
					// remove the chosen entry and clamp the scroll range to what is left
					GameState.deleteEntry(i1);
					if (GameState.sizeOf(GameState.entryList) > 0) {
						// Example: 7 entries, itemsPerPage 3, scrollLimit 6, itemStep 40 gives (3
						// pages − 2) × 40 = 40. Because 7 > 6, it then adds 80 and subtracts
						// barMetrics[3] or [2], chosen by pendingAction.
						scrollPos = GameState.sizeOf(GameState.entryList);
						rewardBuffer[1] = GLLib
								.max(
										(scrollPos / itemsPerPage
												+ (scrollPos % itemsPerPage != 0 ? 1 : 0) - scrollLimit
												/ itemsPerPage)
												* itemStep, 0);
						if (scrollPos > scrollLimit)
							rewardBuffer[1] += (scrollLimit / itemsPerPage)
									* itemStep
									- (pendingAction == 0 ? barMetrics[3]
											: barMetrics[2]);
						// The old offset and any eased target are clamped into the new, smaller
						// range so the list does not show past its end.
						rewardBuffer[0] = GLLib.min(GLLib.max(0, rewardBuffer[0]),
								rewardBuffer[1]);
						if (actionLock == 3)
							repeatCount = GLLib
									.min(GLLib.max(0, repeatCount), rewardBuffer[1]);
					} else {
						// Deleting the last entry resets the level instead.
						resetLevel(false);
					}
					GameState.playSound(23, 1);
					return true;
				}
				break;
			}

		return false;
	}

	public static void stopAudioNow() {

		stopAudio(false);
	}

	/**
	 * Leaves screen 18 and opens the screen stored in activeHit; screen 28 also clears
	 * exitRequested and option 11.
	 */
	public static void returnFromScreen() {

		GameState.leaveScreen(18);
		GameState.setScreen(activeHit, false);
		if (activeHit == 28) {

			exitRequested = false;
			GameState.setOption(11, 0);
		}
		// Any exception from platformRequest is dropped, so the sound still plays.
		try {
			GloftLBCR.instance.platformRequest("MIDlet://stayAwake");
		} catch (Exception exception) {
		}
		GameState.playSound(16, 1);
	}

	public static void openScoreMenu() {

		// levelOffset is cleared before openMenu so the score menu starts at its first row.
		levelOffset = 0;
		openMenu(scoreColX, scoreRowY, 202, 158, 1, 1, 15, 3, 3, 212);
		GameState.setScreen(30, true);
	}

	public static void openPauseMenu() {

		// keepState and keepMusic are set before setScreen so the switch to screen 44 can see
		// them.
		GameState.keepState = true;
		GameState.keepMusic = true;
		GameState.setTransition(6);
		GameState.setScreen(44, true);
		if (multiSession)
			GameState.playSound(23, 1);
		return;
	}

	/**
	 * Rows are walked in the same order buildItemTables filled them, so the running index i equals
	 * elementBases[j] + l. The method only turns items on, never off.
	 */
	private static void refreshUnlocks() {

		int i = 0;
		for (int j = 0; j < itemRowCount; j++) {
			for (int l = 0; l < elementCounts[j]; l++) {
				if (!itemPurchased[i]) {
					int l1 = BitField.getParam(elementIds[j][l], 30);
					boolean flag = BitField.getParam(elementIds[j][l], 8) == 1;
					// A positive field 30 is a threshold on unlockStat. Otherwise, in game mode 2
					// with field 8 set, the item unlocks at once. In every other case rankStat
					// must reach field 29.
					if (l1 > 0) {
						if (GameState.getStat(GameState.unlockStat) >= l1)
							itemPurchased[i] = true;
					} else if (GameState.gameMode != 2 || !flag) {
						if (GameState.getStat(GameState.rankStat) >= BitField.getParam(elementIds[j][l],
								29))
							itemPurchased[i] = true;
					} else {
						itemPurchased[i] = true;
					}
				}
				i++;
			}

		}

	}

	public static boolean hasAnyFlag() {

		boolean flag = false;
		for (int i = 0; i < GameState.flagCount; i++)
			if (GameState.flags[i]) {
				flag = true;
				break;
			}

		return flag;
	}

	/**
	 * clearSelectedEntry runs before selectedEntry is set to -1, because it reads that index.
	 */
	public static void resetOverlay() {

		overlayActive = false;
		overlayMode = 0;
		dialogText = null;
		dialogAllowsBack = false;
		dialogAllowsSkip = false;
		clearSelectedEntry();
		GameState.selectedEntry = -1;
		GameState.entrySelected = false;
		GLLib.pointerX = -1;
		GLLib.pointerY = -1;
		GameState.promptVisible = false;
	}

	public static void showConfirmDialog() {

		setConfirm(3, 13438, 13439, 13440, 13441, -1, 0, 35, 35, -1,
				(String) null);
	}

	public static void resetMenuState() {

		menuActive = false;
		menuType = 0;
		menuRow0 = -1;
		menuRow1 = -1;
		button3TextId = -1;
		button4TextId = -1;
		button5TextId = -1;
		iconIndex = -1;
		layoutX = -1;
		layoutY = -1;
		layoutWidth = -1;
		menuLabel = null;
	}

	/**
	 * Ends an eased scroll at once by jumping straight to its target.
	 */
	private static void finishScroll() {

		if (actionLock == 3) {
			rewardBuffer[0] = repeatCount;
			actionLock = 0;
			repeatCount = 0;
		}
	}

	/**
	 * Called each frame; returns false when no scroll animation runs, and true otherwise,
	 * including on the call that ends it.
	 */
	private static boolean updateScroll() {

		if (actionLock == 3) {
			// Moves half the remaining distance, e.g. from 0 to target 40: 20, 30, 35, 37, 38, and
			// then snaps to 40 once within 2.
			rewardBuffer[0] += repeatCount - rewardBuffer[0] >> 1;
			if (GLLib.abs(repeatCount - rewardBuffer[0]) <= 2) {
				rewardBuffer[0] = repeatCount;
				actionLock = 0;
				repeatCount = 0;
			}
		} else if (actionLock == 4) {
			rewardBuffer[0] = GLLib.min(GLLib.max(0, rewardBuffer[0]
					+ repeatCount), rewardBuffer[1]);
			// Speed shrinks to 90% with integer rounding, e.g. 10, 9, 8, 7, 6, 5, 4, 3, 2; the
			// fling stops at 2 or when either end is reached.
			repeatCount = repeatCount * 90 / 100;
			if (rewardBuffer[0] == 0 || rewardBuffer[1] == rewardBuffer[0]
					|| GLLib.abs(repeatCount) <= 2) {
				actionLock = 0;
				repeatCount = 0;
			}
		} else {
			return false;
		}
		return true;
	}

	/**
	 * Clears every flag first because refreshUnlocks only sets them.
	 */
	public static void recomputeUnlocks() {

		for (int j = 0; j < itemTotal; j++)
			itemPurchased[j] = false;

		refreshUnlocks();
	}

	public static void clearSelectedEntry() {

		if (GameState.selectedEntry < 0 || GameState.entries == null
				|| GameState.entries.length < GameState.selectedEntry)
			return;
		GameState.entries[GameState.selectedEntry][11] = 0;
	}

	public static void idle() {
	}

	public static boolean canProceed() {

		return true;
	}

	/**
	 * Listed game types map to themselves, type 20 shares category 4, and any other type gives 0.
	 */
	public static int getModeCategory() {

		int i = 0;
		switch (GameState.gameType) {
		case 10: // '\n'
			i = 10;
			break;

		case 11: // '\013'
			i = 11;
			break;

		case 15: // '\017'
			i = 15;
			break;

		case 16: // '\020'
			i = 16;
			break;

		case 12: // '\f'
			i = 12;
			break;

		case 17: // '\021'
			i = 17;
			break;

		case 4: // '\004'
		case 20: // '\024'
			i = 4;
			break;

		case 1: // '\001'
			i = 1;
			break;

		case 3: // '\003'
			i = 3;
			break;

		case 5: // '\005'
			i = 5;
			break;

		case 2: // '\002'
			i = 2;
			break;

		default:
			return 0;
		}
		return i;
	}

	/**
	 * Maps each listed game type to a menu index, with types 4 and 20 sharing index 4; unlisted
	 * types give 0.
	 */
	public static int getModeIndex() {

		int i = 0;
		switch (GameState.gameType) {
		case 10: // '\n'
			i = 7;
			break;

		case 11: // '\013'
			i = 6;
			break;

		case 15: // '\017'
			i = 9;
			break;

		case 16: // '\020'
			i = 10;
			break;

		case 12: // '\f'
			i = 8;
			break;

		case 17: // '\021'
			i = 11;
			break;

		case 4: // '\004'
		case 20: // '\024'
			i = 4;
			break;

		case 1: // '\001'
			i = 2;
			break;

		case 3: // '\003'
			i = 3;
			break;

		case 5: // '\005'
			i = 5;
			break;

		case 2: // '\002'
			i = 1;
			break;

		default:
			return 0;
		}
		return i;
	}

	private static void resetConfirmState() {

		confirmOpen = false;
		cancelPending = false;
		lastChoice = -1;
		lastAction = -1;
	}

	/**
	 * Resets the confirm state before releasing layer 63's sprites.
	 */
	public static void closeConfirm() {

		resetConfirmState();
		releaseLayerSprites(63);
	}

	public static boolean isRacePhaseActive() {

		return GameState.currentScreen == 25
				&& (GameState.getRace().phase == 3 || GameState.getRace().phase == 1 || GameState
						.getRace().phase == 4);
	}

	public static void setBonusPending() {

		bonusPending = true;
	}

	/**
	 * Must be paired with endDim; drawLayer uses the same effect 9 around its dimmed item.
	 */
	private static void beginDim() {

		GLLib.beginEffect(9);
		GLLib.setEffect(9, 2, 64);
	}

	private static void endDim() {

		GLLib.endEffect(9);
	}

	public static void clearAttachments() {

		attachments = null;
		attachments = new Vector();
	}

	private static int getLineHeight() {

		return GameState.largeLayout ? 22 : 17;
	}

	/**
	 * Values come from screenWidth and screenHeight minus the 320 by 240 base size, so these items
	 * follow larger screens. Mirrored layouts give item 12 of layer 1 a different x and a y of the
	 * opposite sign.
	 */
	static void adjustLayouts() {

		setFrameData(1, 10, (short) (Screen.screenWidth - 24), (short) 3);
		setFrameData(53, 18, (short) (Screen.screenWidth - 34), (short) 5);
		if (GameState.isMirrored()) {
			setFrameData(1, 12, (short) (Screen.screenWidth - 24),
					(short) 26);
		} else {
			setFrameData(1, 12, (short) (Screen.screenWidth - 21),
					(short) -26);
		}
		shiftFrame(1, 27, (short) (Screen.screenHeight - 240));
		shiftFrame(1, 28, (short) (Screen.screenHeight - 240));
		shiftFrame(1, 29, (short) (Screen.screenHeight - 240));
		recenterLayerY(6);
		recenterLayerY(58);
		recenterLayerXY(56);
		recenterLayerXY(2);
		centerLayerHalf(18);
		centerLayerHalf(17);
		centerLayerHalf(16);
		centerLayerHalf(60);
		centerLayerHalf(7);
		centerLayerHalf(55);
		centerLayerHalf(10);
		centerLayerHalf(59);
		centerLayerHalf(14);
		centerLayerHalf(15);
		centerLayerHalf(38);
		centerLayerHalf(46);
		centerLayerHalf(32);
		centerLayerHalf(47);
		centerLayerHalf(35);
		centerLayerHalf(34);
		centerLayerHalf(48);
		centerLayerHalf(45);
		centerLayerHalf(41);
		centerLayerHalf(25);
		centerLayerHalf(24);
		centerLayerHalf(27);
		centerLayerHalf(26);
		centerLayerHalf(29);
		centerLayerHalf(28);
		centerLayerHalf(31);
		centerLayerHalf(30);
		centerLayerHalf(23);
		centerLayerHalf(22);
		centerLayerHalf(21);
		centerLayerHalf(39);
		centerLayerHalf(37);
		centerLayerHalf(36);
		centerLayerHalf(42);
		centerLayerHalf(44);
		centerLayerHalf(13);
		centerLayerHalf(12);
		centerLayerHalf(11);
		centerLayerHalf(9);
		centerLayerHalf(8);
		centerLayerHalf(5);
		centerLayerHalf(4);
		centerLayerHalf(0);
		centerLayerHalf(50);
		centerLayerHalf(51);
		centerLayerHalf(40);
		centerLayerHalf(49);
		centerLayerHalf(52);
		centerLayerHalf(33);
		centerLayerHalf(19);
		centerLayerHalf(20);
		centerLayerHalf(54);
		centerLayerHalf(62);
		centerLayerHalf(63);
		centerLayerHalf(64);
		centerLayerHalf(67);
		centerLayerHalf(65);
	}

	/**
	 * Only groups with entries get a row, and rows keep the order of groupKeys.
	 */
	public static void buildItemTables() {

		for (int i = 0; i < 8; i++)
			if (BitField.countEntries(groupKeys[i]) > 0)
				itemRowCount++;

		if (itemRowCount > 0) {
			elementIds = new short[itemRowCount][50];
			animTable = new short[itemRowCount][50];
			elementCounts = new short[itemRowCount];
			int k = 0;
			for (int j = 0; j < 8; j++) {
				int i1 = itemRowCount;
				int l1 = BitField.countEntries(groupKeys[j]);
				if (l1 > 0 && k < i1) {
					// collect the enabled entries of this group
					int k1 = 0;
					for (int l = 0;; l++) {
						// An entry is kept when fields 1 and 0 are both 1; field 4 becomes its
						// element id and field 5 its animation id. The scan stops once
						// countEntries entries are collected.
						if (BitField.getEntryValue(groupKeys[j], l, 1) == 1
								&& BitField.getEntryValue(groupKeys[j], l, 0) == 1) {
							elementIds[k][k1] = (short) BitField.getEntryValue(
									groupKeys[j], l, 4);
							animTable[k][k1] = (short) BitField.getEntryValue(
									groupKeys[j], l, 5);
							k1++;
						}
						if (k1 >= l1)
							break;
					}
					elementCounts[k] = (short) k1;
					k++;
				}
			}

			elementBases = new short[itemRowCount];
			short word0 = 0;
			// Running sums, e.g. counts 3, 5, 2 give bases 0, 3, 8.
			for (int j2 = 0; j2 < itemRowCount; j2++) {
				if (j2 == 0)
					elementBases[j2] = 0;
				else
					elementBases[j2] = word0;
				word0 += elementCounts[j2];
			}

		}
		itemPurchased = new boolean[itemTotal];
	}

	public static int getExtraWidth() {

		return Screen.screenWidth - 320;
	}

	public static int getExtraHeight() {

		return Screen.screenHeight - 240;
	}

	public static void resetHover() {

		hudTimer = 0;
		hoverIndex = -1;
		hoverCount = 0;
	}

	public static boolean isExtraModeScreen() {

		return GameState.currentScreen == 25 && extraMode;
	}

	public static void updateMaxScroll() {

		// Example: 6 quests give 2 and 3 give 0.
		maxScroll = QuestManager.preClearedCount - 4;
		if (maxScroll < 0)
			maxScroll = 0;
	}

	public static void releaseCellSprites() {

		// -1 marks an empty cell, so released cells are not freed twice.
		for (int i = 0; i < cellStates.length; i++)
			if (cellStates[i] != -1) {
				releaseSprite(cellStates[i]);
				cellStates[i] = -1;
			}

	}

	public static void createEffects() {

		// Animations cycle 0 to 3 and frames 0 to 5. Start x is random across the screen and y
		// random in its top third.
		for (int i = 0; i < 20; i++) {
			effectQueue[i] = GameState.createSprite(40);
			effectQueue[i].setAnim(i % 4, -1);
			effectQueue[i].setFrame(i % 6);
			effectTimers[i] = GLLib.random(0, Screen.screenWidth);
			effectValues[i] = GLLib.random(0, Screen.screenHeight / 3);
		}

	}

	public static void releaseEffects() {

		for (int i = 0; i < 20; i++)
			if (effectQueue[i] != null) {
				GameState.freeSprite(effectQueue[i]);
				effectQueue[i] = null;
			}

	}

	/**
	 * Type 27 items of layer 30 with index 1 to 9 write their x and y into pair (index − 1); e.g.
	 * index 3 fills slots 4 and 5. Missing indexes stay 0, and the result is null when layer 30 is
	 * not loaded.
	 */
	public static int[] getSlotPositions() {

		int ai[] = new int[18];
		if (frameData[30] == null)
			ai = null;
		else {
			for (int i = 0; i < frameData[30].length; i++)
				if (frameData[30][i][0] == 27
						&& frameData[30][i][16] > 0
						&& frameData[30][i][16] <= 9) {
					ai[(frameData[30][i][16] - 1) << 1] = frameData[30][i][1];
					ai[((frameData[30][i][16] - 1) << 1) + 1] = frameData[30][i][2];
				}

		}
		return ai;
	}

	public static boolean isCursorModeActive() {

		return GameState.currentScreen == 25 && cursorOffset[0] == 3;
	}

	public static void openQuestList() {

		// Only lists over four quests scroll. Rows are 42 or 31 high by screen width, and the
		// scroll is (count − maxScroll − 4) rows, e.g. 7, 1 and 31 give 62.
		if (QuestManager.preClearedCount > 4) {
			int i = 42;
			if (Screen.screenWidth > 1024)
				openMenu(16, footerRowY, 124, 168, 0, 1,
						QuestManager.preClearedCount, 1, 4, 42);
			else {
				i = 31;
				openMenu(10, titleRowY, 95, 124, 0, 1,
						QuestManager.preClearedCount, 1, 4, 31);
			}
			scrollBy((QuestManager.preClearedCount - maxScroll - 4) * i);
		}
	}

	/**
	 * Loads at most one missing sprite per call and returns true, so loading is spread over
	 * frames; it returns false once every item of the category has one.
	 */
	public static boolean loadNextCategorySprite() {

		boolean flag = false;
		for (int i = 0; i < elementCounts[currentCategory]; i++) {
			int j = 53 + findItemIndex(animTable[currentCategory][i]);
			if (sprites[j][0] != null)
				continue;
			getSprite(j, 1);
			flag = true;
			break;
		}

		return flag;
	}

	static void resumeGame() {

		GameState.getRace().resume();
		GameState.leaveScreen(GameState.currentScreen);
		GameState.setScreen(25, true);
		animated = false;
		dragIndex = -1;
	}

	public static void releaseCategorySprites() {

		// Sprite slots run from 53 plus the row base through its count, e.g. base 3 and count 5
		// release 56 to 60; rows reaching slot 191 or beyond are skipped.
		for (int i = 0; i < itemRowCount; i++) {
			int j = 53 + elementBases[i];
			int k = 53 + elementBases[i] + elementCounts[i] - 1;
			if (j >= 0 && k < 191) {
				for (; j <= k; j++)
					releaseSprite(j);

			}
		}

	}

	/**
	 * Clears the check flags and dialog timer, and sets firstFrame, before switching to screen 13.
	 */
	private static void openItemMenu() {

		animFrame = 0;
		openMenu(rightColX, rightRowY, 224, 137,
				1, 1, 16, 2, 10, 56);
		bindValue = GameState.selection;
		for (int i = 0; i < itemChecked.length; i++)
			itemChecked[i] = false;

		dialogOpen = false;
		dialogTimer = 0;
		firstFrame = true;
		GameState.setScreen(13, true);
	}

	/**
	 * Like loadNextCategorySprite but over itemIds, skipping -1 slots.
	 */
	public static boolean loadNextItemSprite() {

		boolean flag = false;
		for (int i = 0; i < itemCount; i++) {
			if (itemIds[i] == -1)
				continue;
			int j = 53 + findItemIndex(itemIds[i]);
			if (sprites[j][0] == null) {
				getSprite(j, 1);
				flag = true;
				break;
			}
		}

		return flag;
	}

	private static void fillItemRect(ad graphics, int i, int j, int k, short[] as) {

		// Position is as[1] and as[2] plus the offsets j and k, size is as[5] by as[6], and colour
		// is as[7] to as[9].
		if (as != null && !isEntryBlocked(1, i, as)) {
			GLLib.setColor(as[7], as[8], as[9]);
			GLLib.fillRect((float) (as[1] + j), (float) (as[2] + k), (float) as[5], (float) as[6]);
		}
	}

	/**
	 * Items are drawn by type in index order. liteMode draws only items 14 and 15 of type 24,
	 * skips type 25, and skips items 12 and 13 of type 27.
	 */
	private static void drawLayer(ad graphics, int i, int j, int k, short[][] as) {

		if (as != null) {
			for (int i1 = 0; i1 < as.length; i1++)
				switch (as[i1][0]) {
				case 24: // '\030'
					if (liteMode) {
						if (i1 == 14 || i1 == 15)
							drawTextItem(graphics, i, j, k, as[i1],
									(String) null);
					} else if (i1 != 14 && i1 != 15) {
						if (i1 == 11) {
							GameState.getString(GameState.getStat(GameState.rankStat)
									+ 18432 - 1);
							String s3 = GameState.getString(as[i1][11]);
							// Item 11 is drawn 5 pixels lower with its own string id, and item 8
							// only while effectCount is positive.
							drawTextItem(graphics, i, j, k + 5, as[i1], s3);
						} else if (i1 == 8) {
							if (effectCount > 0)
								drawTextItem(graphics, i, j, k, as[i1],
										(String) null);
						} else {
							drawTextItem(graphics, i, j, k, as[i1],
									(String) null);
						}
					}
					break;

				case 25: // '\031'
					if (liteMode)
						continue;
					if (i1 == 10) {
						String s1 = GameState
								.getString(GameState.getStat(GameState.rankStat) + 18432 - 1);
						drawTextItem(graphics, i, j, k, as[i1], s1);
					} else if (i1 == 9) {
						// Item 9 shows the rank number formatted into string 13320.
						String s2 = String.valueOf(GameState.getStat(GameState.rankStat));
						String s4 = GameState.getString(13320);
						drawTextItem(graphics, i, j, k, as[i1],
								GLLib.formatString(s4, String.valueOf(s2)));
					}
					break;

				case 27: // '\033'
					if (liteMode) {
						if (i1 == 12 || i1 == 13)
							continue;
						drawWidget(graphics, i, j, k, as[i1]);
						break;
					}
					if (i1 == 12 || i1 == 13) {
						if (as[i1][5] == 38) {
							// Copies are spaced 57 apart from a centred start, e.g. effectCount 3
							// gives −57, 0 and 57.
							int j1 = -((effectCount - 1) * 60 * 48) / 100;
							for (int k2 = 0; k2 < effectCount; k2++) {
								drawWidget(graphics, i, j + j1, k, as[i1]);
								j1 += 57;
							}

						} else {
							int k1 = -((effectCount - 1) * 60 * 48) / 100;
							for (int l2 = 0; l2 < effectCount; l2++) {
								drawSprite(graphics, i, j + k1, k, as[i1],
										cellStates[l2], 0, -1);
								k1 += 57;
							}

						}
						continue;
					}
					drawWidget(graphics, i, j, k, as[i1]);
					break;

				case 28: // '\034'
					if (i1 != 7) {
						drawSprite2(graphics, i, j, k, as[i1]);
						break;
					}
					// Item 7 shows only when tutorialStep is 0 or at least 13, and is dimmed while
					// dimEnabled is set.
					if (GameState.dimEnabled) {
						GLLib.beginEffect(9);
						GLLib.setEffect(9, 2, 64);
					}
					if (GameState.tutorialStep >= 13
							|| GameState.tutorialStep == 0)
						drawSprite2(graphics, i, j, k, as[i1]);
					if (GameState.dimEnabled)
						GLLib.endEffect(9);
					break;
				}

			// falling effect particles wrap around when they leave the screen
			for (int j1 = 0; j1 < 20; j1++) {
				effectValues[j1] += maxEffects;
				if (effectValues[j1] > Screen.screenHeight) {
					// Example: at width 320, a particle at x 250 wraps to x 30.
					effectTimers[j1] = (effectTimers[j1] + 100)
							% Screen.screenWidth;
					effectValues[j1] = 0;
				}
				if (effectQueue[j1] != null) {
					effectQueue[j1].update(GLLib.frameTime);
					effectQueue[j1].setPosition(effectTimers[j1], effectValues[j1]);
				}
			}

			// Particles paint only inside the centred 320 by 240 area, and the full-screen clip is
			// restored afterwards.
			GLLib.setClip(GLLib.graphics, Screen.screenWidth / 2 - 160,
					Screen.screenHeight / 2 - 120, 320, 240);
			for (int j1 = 0; j1 < 20; j1++)
				if (effectQueue[j1] != null)
					effectQueue[j1].paint();

			GLLib.setClip(GLLib.graphics, 0, 0, Screen.screenWidth, Screen.screenHeight);
		}
	}
}
