/*
 * Handles touch and key input for menu screens built from tables of short-array commands, and
 * places the cursor on buttons measured from cached sprites. handleKeyEvents sends input to an
 * open modal dialog first. Otherwise it scans the current screen's commands, hit-tests buttons,
 * and dispatches each button's action code into GameState calls. setFocusMode, addFocusEntry and
 * canFocusEntry share a list of up to 15 focus entries. commandTable and spriteCache must be
 * filled before placeMarkers, centerOnSprite or beginMapLoad run, and focusEntries must be
 * allocated before addFocusEntry stores into it.
 */
package com.solsatra.android.ANMP.GloftLBCR.S480x320;

import javax.microedition.io.ConnectionNotFoundException;

public final class SceneRenderer implements DeviceFlags, LayoutOffsets
{
	/**
	 * Indexed by screen bank (0..67 here). Each row is a command: slot 0 is its type, slots 1 and
	 * 2 are x and y, and slot 5 is a sprite bank; later slots hold flags and action codes.
	 */
	private static short[][][] commandTable = null;
	/**
	 * Only element [0] of each row is read here, to get the AnimationSet whose frame sizes are
	 * measured.
	 */
	private static SoundLayer[][] spriteCache = null;
	/**
	 * Filled by computeBounds in beginMapLoad; only element 3 is read, as the end value of the
	 * animation.
	 */
	private static int[] clipRect = new int[4];

	/**
	 * Element [0] is a phase and [1] a sub-step. beginMapLoad starts only in phase 3 and moves to
	 * phase 1, sub-step 0.
	 */
	public static int[] currentState = new int[2];
	/**
	 * beginMapLoad counts from animFrame toward animTimer in scrollStep increments.
	 */
	private static int animFrame = 0;
	private static int animTimer = 0;
	private static int scrollStep = 0;
	public static int battleMode = -1;
	private static int battleTurn = -1;
	/**
	 * Element [0] divides the range in beginMapLoad, so it must not be zero.
	 */
	private static int[] defaultCounts = {
		2, 1 
	};
	/**
	 * Focus mode from setFocusMode. 0 disables addFocusEntry; 3 accepts any id in canFocusEntry;
	 * any other value accepts only an equal id.
	 */
	private static int comboCount = 0;
	/**
	 * Only views equal to this are filtered against focusEntries; other views pass.
	 */
	private static int focusTarget = -1;
	/**
	 * Number of filled rows in focusEntries, at most 15; setFocusMode resets it.
	 */
	private static int comboTimer = 0;
	/**
	 * Rows of {command type, match id}; needs at least 15 rows of two ints.
	 */
	private static int[][] focusEntries;
	private static boolean isScrolling = false;
	
	/**
	 * Set by action 66 before its confirm dialog. The modal confirm in dialog 5 then ends the
	 * purchase instead of opening page -1. Action 22 clears it.
	 */
	static boolean confirmPending2 = false;
	/**
	 * While true, handleKeyEvents sends every input to the modal and reports it consumed.
	 */
	public static boolean modalOpen = false;
	/**
	 * ensureLoaded runs its setup only while this is false, then sets it.
	 */
	private static boolean dragActive;
	private static int dragStartX;
	private static int dragStartY;

	/**
	 * Returns true when the input is consumed. A hit with press false is consumed without acting,
	 * so buttons act only on press.
	 */
	private static boolean handleKeyEvents(int key, int touchX, int touchY, short[][] cmdSet, int touchId, boolean press)
	{
		if (modalOpen)
		{
			// Results 2 and 3 act on the current dialogState. Any other result is still swallowed
			// by the return below.
			switch (getModalAction(36, touchX, touchY, touchId, press))
			{
			case 2:
				if (GameState.dialogState == 5)
				{
					// In dialog 5, a code of five or more characters is cleared.
					if (GameState.inputCode.length() >= 5)
						GameState.inputCode = "";
				}
				else if (GameState.dialogState == 999) {
					// A pending return takes precedence over closing the menu.
					if (GameState.hasPendingReturn)
					{
						GameState.hasPendingReturn = false;
						GameState.playSound(16, 1);
						GameState.returnTo(true, GameState.pendingReturn);
					}
					else
					{
						// Dialog 5 follows the close only when the offer flag, menu 29 and
						// canUnlock all hold.
						if (GameState.unlockOffered && GameState.currentMenu == 29
								&& GloftLBCR.gameState.canUnlock())
							GameState.dialogState = 5;
						GameState.playSound(16, 1);
						GameState.closeMenu();
					}
				}
				break;

			case 3:
				// Saves the profile, time, settings (unless locked) and progress, then flushes
				// storage last, so every stored value is written.
				if (GameState.dialogState == 4) {
					GameState.saveProfile(GameState.profile);
					GameState.saveTime = GLLib.getTime();
					GameState.saveTimeText = Long.toString(GameState.saveTime);
					GameState.storeValue(GameState.saveTimeKey, GameState.saveTimeText);
					if (!GameState.settingsLocked)
						GameState.saveSettings();
					GameState.saveProgress();
					GLLib.flushStorage();
				} else if (GameState.dialogState == 2) {
					GameState.confirmQuit();
				} else if (GameState.dialogState == 1)
					GameState.openPage(GameState.currentPage);
				else if (GameState.dialogState == 5) {
					// Tells a confirmation of action 66 apart from a plain confirmation.
					if (confirmPending2)
					{
						GameState.dialogShown = false;
						confirmPending2 = false;
						GameState.purchasePending = false;
						GloftLBCR.gameState.endPurchase();
						GameState.dialogState = -1;
						GameState.refreshMenu();
					}
					else
						GameState.openPage(-1);
				}
				break;
			}
			return true;
		}
		if (cmdSet == null)
			return false;

		// Example: itemCount 10 and listStart 7 give 3. A listStart of -1, or one above itemCount,
		// gives 0.
		int viewID = GameState.itemCount - GameState.listStart;
		if (GameState.listStart == -1)
			viewID = 0;
		if (viewID < 0)
			viewID = 0;

		// Scans from last to first, so the last matching command in the table handles the input.
		for (int k = cmdSet.length - 1; k >= 0; k--)
		{
			// Only types 24, 27 and 28 are handled; every other type is skipped.
			switch (cmdSet[k][0])
			{
			case 24:
				// Type 24 uses slot 14 as its visibility flag and slot 13 as its choice code.
				int flagSet24 = cmdSet[k][13];
				if (!GameState.isFlagSet(cmdSet[k][14]))
					continue;
				if (!isTouchInside(key, touchX, touchY, cmdSet[k], touchId))
					continue;
				if (!press)
					return true;
				// the choice table is empty in this build, so no choice is stored
				if (flagSet24 >= 50 && flagSet24 <= 53 &&
						(new Object[0]).length > flagSet24 - 50)
				{
					GameState.firstChoice = flagSet24 - 50;
					return true;
				}
				if (flagSet24 >= 54 && flagSet24 <= 57 &&
						(new Object[0]).length > flagSet24 - 54) {
					GameState.secondChoice = flagSet24 - 54;
					return true;
				}
				break;
			case 28:
			case 27:
				short imageFlags = cmdSet[k][16];
				short flagSet = cmdSet[k][17];

				// Buttons whose flag is not set are skipped, and the scan moves on.
				if (!GameState.isFlagSet(flagSet))
					break;

				// In dialog 4, buttons 8 and 9 are hidden once unlocked, and button 58 stays
				// hidden until unlocked.
				if (GameState.dialogState == 4 && (imageFlags == 8 ||
						imageFlags == 9) && GameState.isUnlocked())
					break;

				if (GameState.dialogState == 4 && imageFlags == 58 &&
						!GameState.isUnlocked())
					break;

				int checkX = touchX;

				// With purchase method sms_2d or http_2d, button 41 on view 0 with scrollDir -1 is
				// tested at frame 22 centred on screen. For example, width 480 and frame width 100
				// give x 190.
				if (imageFlags == 41 &&
						(GloftLBCR.gameState.getPurchaseMethod(0).equals("sms_2d")
						|| GloftLBCR.gameState.getPurchaseMethod(0).equals("http_2d"))) {
					if (viewID == 0 && GameState.scrollDir == -1) {
						AnimationSet anim = spriteCache[cmdSet[k][5]
								][0].getAnimation();

						int xPos = (ScreenInfo.width >> 1) - anim.getFrameWidth(22
								) / 2;
						checkX = xPos;
					}
				}
				else if (imageFlags == 67 && !(GloftLBCR.gameState.getPurchaseMethod(
							0).equals("sms_2d") || GloftLBCR.gameState.getPurchaseMethod(0
								).equals("http_2d"))) {
					// For other methods, button 67 shifts the test x left by half the width of
					// frame 22.
					AnimationSet anim = spriteCache[cmdSet[k][5
						]][0].getAnimation();

					checkX -= anim.getFrameWidth(22) / 2;
				}

				if (!isTouchInsideButton(key, checkX, touchY, cmdSet[k], touchId, true))
					continue;
				if (!press)
					return true;
				switch (imageFlags)
				{
				case 41:
					if (GloftLBCR.gameState.getPurchaseMethod(0).equals("sms_2d") || GloftLBCR.gameState.getPurchaseMethod(0).equals("http_2d"))
					{
						GameState.playSound(23, 1);
						GameState.dialogState = 11;
						isScrolling = true;
					}
					return true;

				case 1:
					// Button 1 closes only when dialogState is none of 3, 6, 7, 8 or 11; otherwise
					// the scan continues.
					if (!(GameState.dialogState == 3 || GameState.dialogState == 11 || GameState.dialogState == 6
							|| GameState.dialogState == 7 || GameState.dialogState == 8))
					{
						if (GameState.hasPendingReturn)
						{
							GameState.hasPendingReturn = false;
							GameState.playSound(16, 1);
							GameState.returnTo(true, GameState.pendingReturn);
						}
						else
						{
							GameState.playSound(16, 1);
							GameState.closeMenu();
							GameState.resumePlay();
						}
						return true;
					}
					break;

				case 4:
					// Actions 4, 5, 4099, 4100, 8196 and 8197 open page viewID+0 through viewID+5.
					// An out-of-range page still consumes the input; for example, viewID 3 with
					// itemCount 6 ignores 8197.
					if (viewID >= GameState.itemCount)
						return true;
					GameState.currentPage = viewID;
					GameState.openPage(viewID);
					if (DeviceFlags.PAGE_SOUNDS)
						GameState.playSound(23, 1);
					return true;

				case 5:
					String nextData = GameState.pageLabel1;
					if (viewID + 1 >= GameState.itemCount)
						return true;
					GameState.currentPage = viewID + 1;
					GameState.openPage(GameState.currentPage);
					if (DeviceFlags.PAGE_SOUNDS)
						GameState.playSound(23, 1);
					return true;

				case 58:
				case 8:
					GameState.playSound(23, 1);
					GameState.dialogState = 5;
					return true;

				case 22:
					// The message text depends on the billing type and variant.
					if (GLLib.getBillingType().equals("sms_2d") && GLLib.getBillingVariant() == 7)
						showDialog(2, GameState.getText(16436), true, true);
					else
						showDialog(2, GameState.getText(13388), true, true);
					confirmPending2 = false;
					if (DeviceFlags.PAGE_SOUNDS)
						GameState.playSound(23, 1);
					return true;

				case 4099:
					String instanceData = GameState.pageLabel2;
					if (viewID + 2 >= GameState.itemCount)
						return true;
					GameState.currentPage = viewID + 2;
					GameState.openPage(GameState.currentPage);
					if (DeviceFlags.PAGE_SOUNDS)
						GameState.playSound(23, 1);
					return true;

				case 4100:
					String viewData = GameState.pageLabel3;
					if (viewID + 3 >= GameState.itemCount)
						return true;
					GameState.currentPage = viewID + 3;
					GameState.openPage(GameState.currentPage);
					if (DeviceFlags.PAGE_SOUNDS)
						GameState.playSound(23, 1);
					return true;
				case 8196:
					if (viewID + 4 >= GameState.itemCount)
						return true;
					GameState.currentPage = viewID + 4;
					GameState.openPage(GameState.currentPage);
					if (DeviceFlags.PAGE_SOUNDS)
						GameState.playSound(23, 1);
					return true;
				case 8197:
					String headerData = GameState.pageLabel3;
					if (viewID + 5 >= GameState.itemCount)
						return true;
					GameState.currentPage = viewID + 5;
					GameState.openPage(GameState.currentPage);
					if (DeviceFlags.PAGE_SOUNDS)
						GameState.playSound(23, 1);
					return true;
				case 9:
					if (DeviceFlags.PAGE_SOUNDS)
						GameState.playSound(23, 1);
					try {
						// Any failure of the request is ignored, and break lets the scan continue
						// with earlier commands.
						GloftLBCR.midlet.platformRequest("MIDlet://minimize");
					} catch (ConnectionNotFoundException e) {}
					break;

				case 6:
					GameState.playSound(23, 1);
					GameState.openSubMenu(4);
					return true;
				case 7:
					GameState.playSound(23, 1);
					GameState.openSubMenu(6);
					return true;

				case 4105:
					GameState.playSound(23, 1);
					GameState.openSubMenu(11);
					return true;
				case 4112:
					GameState.playSound(23, 1);
					GameState.openSubMenu(12);
					return true;

				case 4118:
					GameState.setState(36, true);
					return true;

				case 4141:
					// 4141 and 4142 keep listOffset between 0 and itemCount-3. For example,
					// itemCount 5 allows offsets 0 to 2.
					if (GameState.listOffset > 0)
						GameState.listOffset--;
					break;
				case 4142:
					if (GameState.listOffset < GameState.itemCount - 3)
						GameState.listOffset++;
					break;

				case 10:
				case 11:
				case 12:
				case 13:
				case 14:
				case 15:
				case 16:
				case 17:
				case 18:
				case 19:
				case 20:
				case 21:
				case 69:
				case 70:
				case 71:
				case 72:
				case 73:
				case 74:
				case 75:
				case 76:
				case 77:
				case 78:
				case 79:
				case 80:
				case 81:
				case 82:
				case 83:
				case 84:
				case 85:
				case 86:
				case 87:
				case 88:
				case 89:
				case 90:
				case 91:
				case 92:
				case 93:
				case 94:
					GameState.playSound(23, 1);
					// The raw action code is passed as the item id.
					GameState.selectItem(imageFlags);
					return true;

				case 23:
					GameState.playSound(23, 1);
					// Codes shorter than five characters show a dialog instead of being submitted.
					if (GameState.inputCode.length() < 5)
					{
						showDialog(1, 16428, true, true);
					}
					else
						GameState.submitCode(false);
					return true;

				case 24:
				case 25:
				case 35:
					if (GameState.hasPendingReturn)
					{
						GameState.hasPendingReturn = false;
						GameState.playSound(35, 1);
						GameState.returnTo(true, GameState.pendingReturn);
					}
					else
					{
						GameState.playSound(35, 1);
						// Action 24 closes or resumes according to parentMenu 17 or 8, 35 returns
						// to pendingReturn, and 25 closes the menu.
						if (imageFlags == 24)
						{
							if (GameState.parentMenu == 17)
								GameState.closeMenu();
							else if (GameState.parentMenu == 8)
								GameState.resumeLevel(true);
							GameState.dialogState = -1;
						}
						else if (imageFlags == 35)
							GameState.returnTo(true, GameState.pendingReturn);
						else
						{
							GameState.dialogState = -1;
							GameState.closeMenu();
						}
					}
					return true;

				case 42:
					// Without canGoBack the input is consumed but nothing changes.
					if (GameState.canGoBack)
					{
						GameState.playSound(35, 1);
						if (GameState.backToGame) {
							GameState.backToGame = false;
							GameState.dialogState = -1;
						}
						else
							GameState.dialogState = 1;
					}
					return true;

				case 49:
					// 49 and 48 act only after a choice index has been stored.
					if (GameState.secondChoice != -1)
					{
						GLLib.openSecondChoice(null);
						GameState.dialogState = 1;
					}
					return true;

				case 48:
					if (GameState.firstChoice != -1)
					{
						GLLib.openFirstChoice(null);
						GameState.dialogState = 12;
					}
					return true;
				case 67:
					// On view 0 this reports the input as not consumed.
					if (viewID == 0)
						return false;
					GameState.listStart = -1;
					GameState.scrollDir = 1;
					GameState.scrollTicks = 0;

					GameState.playSound(23, 1);
					return true;
				case 66:
					confirmPending2 = true;
					showDialog(2, GameState.getText(16437), true, true);
					if (DeviceFlags.PAGE_SOUNDS)
						GameState.playSound(23, 1);
					return true;
				}

				break;

			default:
				continue;
			}

		}

		return false;
	}

	private static boolean canFocusEntry(int id, int viewId, short[] entry)
	{
		// Returns false when the restriction is off, the id does not fit the mode, or the view is
		// 20.
		if (!GameState.focusRestricted)
			return false;
		if (comboCount != 3 && id != comboCount)
			return false;
		if (viewId == 20)
			return false;
		if (viewId != focusTarget)
			return true;
		// Each type's match id comes from one slot: 20 uses 9, 22 and 23 use 12, 24 and 25 use 14,
		// 26 uses 13, 27 and 28 use 17. A stored {27, 5} rejects a type-27 entry whose slot 17 is
		// 5.
		for (int k = 0; k < comboTimer; k++)
		{
			if (focusEntries[k][0] != entry[0])
				continue;

			switch (entry[0])
			{
			case 20:
				if (focusEntries[k][1] == entry[9])
					return false;
				break;
			case 24:
				if (focusEntries[k][1] == entry[14])
					return false;
				break;
			case 25:
				if (focusEntries[k][1] == entry[14])
					return false;
				break;
			case 22:
				if (focusEntries[k][1] == entry[12])
					return false;
				break;
			case 23:
				if (focusEntries[k][1] == entry[12])
					return false;
				break;
			case 26:
				if (focusEntries[k][1] == entry[13])
					return false;
				break;
			case 27:
				if (focusEntries[k][1] == entry[17])
					return false;
				break;
			case 28:
				if (focusEntries[k][1] == entry[17])
					return false;
				break;
			}
		}

		return true;
	}

	public static boolean checkState(int viewMode, int col)
	{
		// Passes -1 as the third argument of queryState.
		return queryState(viewMode, col, -1);
	}

	public static void setFocusMode(int mode, int typeId)
	{
		// Mode 0 leaves the current focus settings untouched.
		if (mode != 0)
		{
			comboCount = mode;
			focusTarget = typeId;
			comboTimer = 0;
		}
	}

	public static void addFocusEntry(int viewId, int matchId)
	{
		// Entries beyond the fifteenth are dropped.
		if (comboCount != 0 && comboTimer < 15)
		{
			focusEntries[comboTimer][0] = viewId;
			focusEntries[comboTimer][1] = matchId;
			comboTimer++;
		}
	}

	public static void beginMapLoad(int fromId, int toId)
	{
		// Runs only in phase 3. A missing screen or missing command 11 leaves the state unchanged.
		if (currentState[0] == 3)
		{
			short[][] cmd = commandTable[getScreenIndex(2)];
			if (cmd == null)
				return;
			short[] set = cmd[11];
			if (set == null)
				return;
			currentState[0] = 1;
			currentState[1] = 0;
			computeBounds(fromId, toId, set, set[5], 0, clipRect, true);
			animFrame = 0;
			animTimer = clipRect[3];
			// Example: clipRect[3] of 30 with defaultCounts[0] of 2 gives scrollStep 15.
			scrollStep = (animTimer - animFrame) / defaultCounts[0];
		}
	}

	public static void showView(int targetCol, int viewId)
	{
		displayView(targetCol, viewId, true);
	}

	public static void openMenu(int menuId, int tabId)
	{
		battleMode = menuId;
		battleTurn = tabId;
		isScrolling = true;
		GameState.setState(27, true);
		GameState.playSound(25, 1);
		// The cursor is cleared except in modes 6 and 0.
		if (battleMode != 6 && battleMode != 0)
		{
			GameState.cursorX = -1;
			GameState.cursorY = -1;
		}
	}

	public static void ensureLoaded(int viewMode, int col)
	{
		if (dragActive)
			return;
		resetDrag();
		dragActive = true;
		dragStartX = 11287;
		dragStartY = 11290;
		queryState(63, 1, -1);
	}

	public static void placeMarkers(int fontBankId, int fontId)
	{
		// Bank ids outside 0..67, a fontId of -1, or an empty bank do nothing.
		if (fontBankId < 0 ||
			fontBankId >= 68 ||
			fontId == -1 ||
			commandTable[fontBankId] == null)
			return;
		short[][] cmdSet = commandTable[fontBankId];
		// Moves the cursor to the centre of each type-27 or type-28 command whose slot 16 equals
		// fontId. For example, a command at (100, 50) with a 40x20 frame gives (120, 60). With
		// several matches, the one nearest the start of the table is applied last.
		for (int k = cmdSet.length - 1; k >= 0; k--)
		{
			short imgId = -1;
			short[] cmd = cmdSet[k];
			if (cmd != null)
			{
				switch (cmd[0])
				{
				case 28:
					imgId = cmd[16];
					break;

				case 27:
					imgId = cmd[16];
					break;
				}
			}

			// Null and other-type commands keep -1 and are skipped, because fontId -1 was rejected
			// above.
			if (fontId != imgId)
				continue;

			int fontLayerId = getSpriteIndex(cmd);
			int imageLayerId = SceneRenderer.getFrameIndex(cmd);

			if (fontLayerId == -1 || imageLayerId == -1)
				continue;

			AnimationSet imageSet = spriteCache[fontLayerId][0]
					.getAnimation();
			int halfWidth = imageSet.getFrameWidth(imageLayerId) / 2;
			int halfHeight = imageSet.getFrameHeight(imageLayerId) / 2;

			GameState.moveCursor(cmd[1] + halfWidth, cmd[2] + halfHeight);
		}
	}

	public static void centerOnSprite(int fontBankId, int animBankId)
	{
		// Always centres on command 13 of the bank, so the bank needs more than 13 rows.
		if (fontBankId < 0 ||
			fontBankId >= 68 ||
			commandTable[fontBankId] == null ||
			13 >= commandTable[fontBankId].length)
			return;
		short[] cmd = commandTable[fontBankId][13];
		int fontLayerId = getSpriteIndex(cmd);
		int imageLayerId = SceneRenderer.getFrameIndex(cmd);
		if (fontLayerId == -1 || imageLayerId == -1)
			return;
		AnimationSet imageSet = spriteCache[fontLayerId][0]
				.getAnimation();
		int halfWidth = imageSet.getFrameWidth(imageLayerId) / 2;
		int halfHeight = imageSet.getFrameHeight(imageLayerId) / 2;
		GameState.moveCursor(cmd[1] + halfWidth, cmd[2] + halfHeight);
	}
}
