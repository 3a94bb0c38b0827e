package com.solsatra.android.ANMP.GloftLBCR.S800x480;

public final class ElementPanel implements DeviceFlags, LayoutCoordinates {
	/**
	 * While nonzero, the quest panel ignores its scroll arrows, and in orientation 2 the whole
	 * panel ignores touches.
	 */
	public static int inputLocked = 0;
		private static int animTicks;
		private static int scrollStart = 0;
		private static int pendingCount = 0;
		private static int pageOffsetY = 0;
		private static int[] dragPath = null;
		/**
		 * These are divisors for scroll step counts. Index 0 is used for the left menu and index 1
		 * for the right menu.
		 */
		private static int[] DefaultStages = {2, 1};
		static int gameOverFlag;
		static boolean active;
		private static int currentSlot2 = -1;
	// 横向偏移，由类的静态初始化赋值
	public static final int[] hitOffsets;

	public static boolean autoToggle = false;
	public static int autoTimer = 0;
	public static int [] cursorPos = new int[2];
		private static int cursorRow2;
		private static int scrollStep;
		private static int scrollEnd = 0;
		private static int scrollSteps = 0;
		private static int scrollOffset = 0;
		public static int currentLevel = -1;
		public static boolean hintsEnabled = true;
		private static short[][][] actionTable = null;
		/**
		 * This buffer is filled by measureElement, and entries 2 and 3 are read as scroll
		 * distances.
		 */
		private static int[] measureBuf = new int[4];
		private static boolean actionFired = false;
	/**
	 * 处理界面的触屏操作，命中控件时返回 true。
	 * visible 为 false 时只检测命中，不执行动作。
	 */
	public static boolean handleAction(int action, int x, int y, int orientation, boolean visible) {
		// Precondition: actionTable is loaded and action is a valid index. Every row of a non-null
		// table must also be non-null, because each loop reads row[0] before any per-row null
		// check.
		if (actionTable[action] == null)
			return false;
		actionFired = false;
		switch (action) {

			case 0x0:
			case 0x32:
			case 0x33:
				if (actionTable[action] != null) {
					int line = actionTable[action].length;
					// Rows are scanned from last to first. Where controls overlap, the later row
					// wins, and the first hit ends the scan.
					while(--line >= 0){
						switch(actionTable[action][line][0]){
							case 0x14:
								if (checkHit(action, x, y, actionTable[action][line], orientation))
									return !visible ? true : true;
								break;
							case 0x16:
								if (isTriggered(action, x, y, actionTable[action][line], orientation))
									return !visible ? true : true;
								break;

							case 0x17:
								if (checkTouch(action, x, y, actionTable[action][line], orientation))
									return !visible ? true : true;
								break;
							case 0x18:
								if (touchObject(action, x, y, actionTable[action][line], orientation))
									return !visible ? true : true;
								break;
							case 0x1b: {
								short[] element = actionTable[action][line];
								boolean hit = (element != null);
								if (hit)
								{
									switch (element[7])
									{
										case 0x0:
											hit = touchObjectAt(action, x, y, element, orientation, false);
											break;
										default:
											hit = false;
											break;
									}
								}
								if (hit){
									if (!visible) {
										return true;
									}
									// A skip needs more than 500 GLLib.getTime units since
									// GameState.lastTouchTime. A quicker tap still counts as a hit
									// but does not skip.
									long elapsed = GLLib.getTime() - GameState.lastTouchTime;
									if (GameState.isSkippable() && elapsed > 500L)
									{
										GameState.skipCurrent();
									}
									return true;
								}
								continue;
							}
						}
						continue;
					}
				}
				return false;
			case 0x1:
			case 0x35:
				if (actionTable[action] != null){
					int line = actionTable[action].length;
					while(--line >= 0){
						switch(actionTable[action][line][0]){
							case 0x14:
								if (checkHit(action, x, y, actionTable[action][line], orientation))
									return !visible ? true : true;
								break;
							case 0x17:
								if (checkTouch(action, x, y, actionTable[action][line], orientation))
									return !visible ? true : true;
								break;
							case 0x18:
								if (touchObject(action, x, y, actionTable[action][line], orientation))
									return !visible ? true : true;
								break;
							case 0x1b: {
								short[] element = actionTable[action][line];
								if (element == null)
									continue;
								switch (element[7])
								{
									case 0x0:
									case 0x21:
										// The auto toggle works only in state 25.
										if (GameState.currentState == 25 && touchObjectAt(action, x, y, element, orientation, true)) {
											if (!visible) {
												return true;
											}
											// The timer is reset to 10000 only when auto is
											// switched on. Switching it off leaves autoTimer as it
											// was.
											autoToggle = !autoToggle;
											if (autoToggle) {
												autoTimer = 10000;
											}
											GameState.playSound(23, 1);
											return true;
										}
										break;
									case 0x1:
									case 0x2:
										break;
									case 0x4:
									case 0x20:
										// These rows take touches in every state except 26.
										if (GameState.currentState != 26 && touchObjectAt(action, x, y, element, orientation, true))
											return !visible ? true : true;
										continue;
									case 0x5:
										if (touchObjectAt(action, x, y, element, orientation, true)) {
											if (!visible) {
												return true;
											}
											pauseGame(true);
											return true;
										}
										continue;
									case 0xa:
									case 0xb:
										// These rows take touches in every state except 25.
										if (GameState.currentState != 25 && touchObjectAt(action, x, y, element, orientation, false))
											return !visible ? true : true;
										continue;
									case 0x18:
										// This button is skipped in state 26, and also while the
										// panel is active with more than 4 pre-cleared quests.
										if (((QuestManager.preClearedCount > 4) && active)
											|| !touchObjectAt(action, x, y, element, orientation, true)
											|| GameState.currentState == 26)
											continue;
										if (!visible) {
											return true;
										}
										if (GameState.canOpenMenu()) {
											GameState.changeState(36, true);
										}
										return true;
									case 0x1c:
										if (!GameState.overlayActive && touchObjectAt(action, x, y, element, orientation, true)) {
											if (!visible) {
												return true;
											}
											// Offers open only when allowed and connected. The
											// service is started only if it is not already
											// running. A hit counts as handled even when neither
											// happens.
											if (GameState.canShowOffers() && Connectivity.isConnected()) {
												GameState.openOffers();
												if (!android.support.v4.a.a_2.isRunning()) {
													GameState.startOfferService();
												}
											}
											return true;
										}
										continue;
									case 0x1e:
										// This button responds only once the map is ready and
										// displayMode is 10000. Without altLayout, x is moved left
										// by frame 31 of sprite 4. If that sprite is not cached,
										// it is loaded from a temporary sequencer and released
										// afterwards.
										if (GameState.getMap().isReady() && GameState.displayMode == 10000) {
											int floatX0;
											if (!GameState.altLayout) {
												AnimatedSprite floatSprite0 = GameState.sprites[4];
												MediaSequencer completedSequencer = null;
												if (floatSprite0 == null) {
													completedSequencer = GameState.loadSequencer(4);
													floatSprite0 = completedSequencer.getSprite();
												}
												floatX0 = x - floatSprite0.getFrameWidth(31);
												if (completedSequencer != null) {
													GameState.releaseSequencer(completedSequencer);
												}
											} else {
												floatX0 = x;
											}
											if (touchObjectAt(action, floatX0, y, element, orientation, true)) {
												if (!visible) {
													return true;
												}
												// The shop opens only when it is unlocked and the
												// game is not a trial. Otherwise message 13475 is
												// queued.
												if (!GameState.shopLocked && !GloftLBCR.instance.isTrial()) {
													GameState.menuPage = 5;
													GameState.returnState = GameState.currentState;
													selectMenu(7, 0);
												} else {
													GameState.messagePending = true;
													showStringById(2, 13475, true, true);
												}
												return true;
											}
										}
										continue;
									case 0x1f:
										if (GameState.altLayout && touchObjectAt(action, x, y, element, orientation, true)) {
											if (!visible) {
												return true;
											}
											GLLib.debugLog("Press Watering Can");
											return true;
										}
										continue;
									default:
										if (touchObjectAt(action, x, y, element, orientation, true))
											return !visible ? true : true;
										continue;
								}
								// Only element[7] values 1 and 2 reach this point, because their
								// cases break out of the switch. Every other value returns or
								// continues inside it.
								if (!GameState.isInputRestricted()) {
									if (element[7] == 1) {
										// On a narrow layout the touch x is shifted by
										// hitOffsets[0] before the test. On a wide layout it is
										// used unchanged.
										if (touchObjectAt(action, x + (!GameState.wideLayout ? hitOffsets[0] : 0), y, element, orientation, true)) {
											if (!visible) {
												return true;
											}
											// savedState is recorded only when side buttons are
											// enabled. It is set before openSidePanel runs.
											if (GameState.sideButtonsEnabled)
												GameState.savedState = GameState.currentState;
											GameState.playSound(23, 1);
											GameState.openSidePanel(true, GameState.currentState);
											return true;
										}
									} else if (element[7] == 2 && GameState.sideButtonsEnabled
										&& touchObjectAt(action, x + (!GameState.wideLayout ? hitOffsets[1] : 0), y, element, orientation, true)) {
										if (!visible) {
											return true;
										}
										GameState.sidePanelTime = GLLib.getTime();
										GameState.sidePanelOpening = true;
										GameState.playSound(23, 1);
										GameState.openSidePanel(false, GameState.currentState);
										return true;
									}
								}
								continue;
							}
						}
						continue;
					}
				}
				return false;
			case 0x2:
			case 0x38:
				if (actionTable[action] != null){
					int line = actionTable[action].length;
					while(--line >= 0){
						// Rows 14 to 17 of this table never take touches here.
						if (line == 0xf || line == 0xe || line == 0x10 || line == 0x11)
							continue;
						switch(actionTable[action][line][0]){
							case 0x17:
								if (checkTouch(action, x, y, actionTable[action][line], orientation))
									return !visible ? true : true;
								break;
							case 0x18:
								if (touchObject(action, x, y, actionTable[action][line], orientation))
									return !visible ? true : true;
								break;
							case 0x1b: {
								short[] element = actionTable[action][line];
								if (element == null)
									continue;
								// element[5] selects the group. Group 2 rows only report hits,
								// while group 0xc rows act. Left-side controls need cursorPos[0]
								// == 3 and right-side ones need cursorPos[1] == 3, so they respond
								// only while their menu is fully open.
								if (element[5] == 0x2)
								{
									switch (element[7])
									{
										case 0x0:
										case 0x4:
											if (GameState.currentState != 26 && cursorPos[0] == 3
												&& touchObjectAt(action, x, y, element, orientation, false))
												return !visible ? true : true;
											continue;
										case 0x1:
										case 0x5:
											if (GameState.currentState != 26 && cursorPos[1] == 3
												&& touchObjectAt(action, x, y, element, orientation, false))
												return !visible ? true : true;
											continue;
										default:
											continue;
									}
								}
								else if (element[5] == 0xc)
								{
									switch (element[7])
									{
										case 0x0:
										case 0x9:
											if (GameState.currentState != 26 && cursorPos[0] == 3
												&& touchObjectAt(action, x, y, element, orientation, true)) {
												if (!visible) {
													return true;
												}
												if (GameState.currentState == 0x10) {
													GameState.onTutorialTap(action, element[0], element[17]);
												}
												enterStage(-1, -1, true);
												GameState.playSound(23, 1);
												return true;
											}
											continue;
										case 0x1:
										case 0xa:
											if (GameState.currentState != 26 && cursorPos[0] == 3
												&& touchObjectAt(action, x, y, element, orientation, true)) {
												if (!visible) {
													return true;
												}
												FloatingItem.clearAll();
												GameState.menuOpenTime = GLLib.getTime();
												GameState.menuOpening = true;
												GameState.menuSource = 1;
												GameState.playSound(23, 1);
												return true;
											}
											continue;
										case 0x2:
										case 0xb:
											if (GameState.currentState != 26 && cursorPos[0] == 3
												&& touchObjectAt(action, x, y, element, orientation, true)) {
												if (!visible) {
													return true;
												}
												// Both menu cursors are reset to 0 before the state
												// change, so neither side menu stays open behind
												// state 15.
												cursorPos[0] = 0;
												cursorPos[1] = 0;
												hintsEnabled = true;
												// The scroller is sized for the extra items plus 10.
												// With 3 extra items it gets 13.
												pendingCount = GameState.extraItemCount + 10;
												GameState.getMap();
												dragPath = CityBuildMap.getStoreIds();
												currentSlot2 = -1;
												scrollOffset = 0;
												initScroller(scoreX, scoreY, 640, 474, 1, 1, pendingCount, 2, 8, 160);
												currentLevel = -1;
												GameState.changeState(15, true);
												GameState.playSound(23, 1);
												return true;
											}
											continue;
										case 0x3:
										case 0xc:
											if (GameState.currentState != 26 && cursorPos[0] == 3
												&& touchObjectAt(action, x, y, element, orientation, true)) {
												if (!visible) {
													return true;
												}
												openHelp();
												GameState.playSound(23, 1);
												return true;
											}
											continue;
										case 0x4:
										case 0xd:
											if (GameState.currentState != 26 && cursorPos[1] == 3
												&& touchObjectAt(action, x, y, element, orientation, true)) {
												if (!visible) {
													return true;
												}
												cursorPos[0] = 0;
												cursorPos[1] = 0;
												GameState.getMap().setState(3);
												showStringById(1, 13341, true, true);
												if (highDetail)
													GameState.playSound(23, 1);
												return true;
											}
											continue;
										case 0x5:
										case 0xe:
											if (GameState.currentState != 26 && cursorPos[1] == 3
												&& touchObjectAt(action, x, y, element, orientation, true)) {
												if (!visible) {
													return true;
												}
												cursorPos[0] = 0;
												cursorPos[1] = 0;
												GameState.getMap().setState(1);
												showStringById(1, 13340, true, true);
												if (highDetail) {
													GameState.playSound(23, 1);
												}
												return true;
											}
											continue;
										case 0x6:
										case 0xf:
											if (GameState.currentState != 26 && cursorPos[1] == 3
												&& touchObjectAt(action, x, y, element, orientation, true)) {
												if (!visible) {
													return true;
												}
												GameState.openSettings();
												GameState.playSound(23, 1);
												return true;
											}
											continue;
										case 0x7:
										case 0x10:
											if (GameState.currentState != 26 && cursorPos[0] == 3
												&& touchObjectAt(action, x, y, element, orientation, true)) {
												if (!visible) {
													return true;
												}
												if (cursorPos[1] == 0) {
													cursorPos[1] = 2;

													// measureElement takes mode 5 on screens wider than
													// 1024 pixels and mode 1 otherwise. Only
													// measureBuf[2] is read afterwards.
													if(GameConfig.screenWidth > 1024){
														measureElement(x, y, element, element[5], 5, measureBuf, true);
													}else{
														measureElement(x, y, element, element[5], 1, measureBuf, true);
													}

													scrollStart = measureBuf[2];
													scrollEnd = 0;
													// cursorPos[1] runs 0, then 2, then 3, then 1. A tap
													// at 0 starts opening and a tap at 3 starts closing.
													// Taps while the value is 1 or 2 still return true
													// but do nothing. The step count truncates toward
													// zero: with measureBuf[2] = -301 and a divisor of
													// 1, that is 301 steps.
													scrollSteps = (0 - scrollStart) / DefaultStages[1];
													GameState.playSound(23, 1);
												} else if (cursorPos[1] == 3) {
													cursorPos[1] = 1;

													if(GameConfig.screenWidth > 1024){
														measureElement(x, y, element, element[5], 5, measureBuf, true);
													}else{
														measureElement(x, y, element, element[5], 1, measureBuf, true);
													}

													scrollStart = 0;
													scrollEnd = measureBuf[2];
													scrollSteps = (scrollEnd - scrollStart) / DefaultStages[1];
													GameState.playSound(23, 1);
												}
												return true;
											}
											continue;
										default:
											continue;
									}
								}
								continue;
							}
							case 0x1c: {
								short[] element = actionTable[action][line];
								if (element == null)
									continue;
								switch (element[7])
								{
									case 0x2:
									case 0x6:
										if ((GameState.currentState != 26) && (GameState.getMap().mode == 0))
										{
											// With input restricted, the button is not activated.
											// A hit then plays sound 24 and counts as handled.
											if (!GameState.isInputRestricted())
											{
												if (touchObjectAt(action, x, y, element, orientation, true)) {
													if (!visible) {
														return true;
													}
													if (cursorPos[0] == 0) {
														if (cursorPos[0] == 0) {
															short[][] menuTable = actionTable[tableIndex(2)];
															if (menuTable != null) {
																short[] menuElement = menuTable[11];
																if (menuElement != null) {
																	cursorPos[0] = 2;
																	// The left menu is measured from row 11 of the
																	// action-2 table rather than from the tapped
																	// element. If that row is absent, the cursor stays
																	// at 0 and no scroll starts, but the tap still plays
																	// the sound.
																	measureElement(x, y, menuElement, menuElement[5], 0, measureBuf, true);
																	scrollStart = measureBuf[3];
																	scrollEnd = 0;
																	// The left menu uses DefaultStages[0], which is 2,
																	// so an offset of -301 gives 150 steps. Integer
																	// division drops the odd pixel.
																	scrollSteps = (0 - scrollStart) / DefaultStages[0];
																}
															}
														}
														if (GameState.currentState == 0x10) {
															GameState.onTutorialTap(action, element[0], element[17]);
														}
														GameState.playSound(23, 1);
													} else if (cursorPos[0] == 3) {
														closeLeftMenu(x, y);
														if (GameState.currentState == 0x10) {
															GameState.onTutorialTap(action, element[0], element[17]);
														}
														GameState.playSound(23, 1);
													}
													return true;
												}
												continue;
											}
											if (checkBlockedHit(action, x, y, element, orientation, true, false)) {
												if (!visible) {
													return true;
												}
												GameState.playSound(24, 1);
												return true;
											}
										}
										continue;
									case 0x3:
									case 0x7:
										if (GameState.currentState != 26)
										{
											// This cancel row acts only in map modes 3 and 4,
											// where it returns the map to state 0.
											switch (GameState.getMap().mode)
											{
												case 0x3:
												case 0x4:
													if (touchObjectAt(action, x, y, element, orientation, true)) {
														if (!visible) {
															return true;
														}
														GameState.getMap().setState(0);
														GameState.playSound(35, 1);
														return true;
													}
													break;
												default:
													break;
											}
										}
										continue;
									default:
										continue;
								}
							}
						}
						continue;
					}
				}
				return false;

			case 0x3:
				if (actionTable[action] != null){
					int line = actionTable[action].length;
					while(--line >= 0){
						switch(actionTable[action][line][0]){
							case 0x17:
								if (checkTouch(action, x, y, actionTable[action][line], orientation))
									return !visible ? true : true;
								break;
							case 0x18:
								if (touchObject(action, x, y, actionTable[action][line], orientation))
									return !visible ? true : true;
								break;
							case 0x1b: {
								short[] element = actionTable[action][line];
								if (element == null)
									continue;
								if (element[5] == 0x7)
								{
									switch (element[7])
									{
										case 0x0:
											// Group 7 rows respond only in state 26.
											if (GameState.currentState == 26 && touchObjectAt(action, x, y, element, orientation, true)) {
												if (!visible) {
													return true;
												}
												FloatingItem.clearAll();
												GameState.menuSource = 2;
												if (highDetail)
													GameState.playSound(23, 1);
												return true;
											}
											continue;
										case 0x1:
											if (GameState.currentState == 26 && touchObjectAt(action, x, y, element, orientation, true)) {
												if (!visible) {
													return true;
												}
												GameState.openSettings();
												GameState.playSound(23, 1);
												return true;
											}
											continue;
										default:
											if (GameState.currentState == 26 && touchObjectAt(action, x, y, element, orientation, false))
												return !visible ? true : true;
											continue;
									}
								}
								else if (GameState.currentState == 26 && touchObjectAt(action, x, y, element, orientation, false))
								{
									return !visible ? true : true;
								}
								continue;
							}
						}
						continue;
					}
				}
				return false;


			case 0x4:
				if (actionTable[action] != null){
					int line = actionTable[action].length;
					while(--line >= 0){
						switch(actionTable[action][line][0]){
							case 0x17:
								if (checkTouch(action, x, y, actionTable[action][line], orientation))
									return !visible ? true : true;
								break;
							case 0x18:
								if (touchObject(action, x, y, actionTable[action][line], orientation))
									return !visible ? true : true;
								break;
							case 0x1b: {
								short[] element = actionTable[action][line];
								if (element == null)
									continue;
								switch (element[7])
								{
									case 0x2b: {
										// Touch coordinates are re-centred onto an 800x480 layout.
										// On a 1280x720 screen x shifts by 240 and y by 120. An
										// odd leftover is truncated.
										int localX = x - ((ScreenMetrics.screenWidth - 800) / 2);
										int localY = y - ((ScreenMetrics.screenHeight - 480) / 2);
										if (GameState.currentState != 26)
										{
											switch (GameState.getMap().mode)
											{
												case 0x1:
													// Placement is confirmed only with a selected
													// building and placement not blocked. Otherwise a
													// hit just plays sound 24.
													if ((GameState.getMap().selectedBuilding != null) && !CityBuildMap.placementBlocked)
													{
														if (touchObjectAt(action, localX, localY, element, orientation, true)) {
															if (!visible) {
																return true;
															}
															GameState.hideTooltip();
															GameState.clearSelection();
															GameState.getMap().confirmPlacement();
															if (highDetail) {
																GameState.playSound(23, 1);
															}
															return true;
														}
														break;
													}
													if (touchObjectAt(action, localX, localY, element, orientation, false)) {
														if (!visible) {
															return true;
														}
														GameState.playSound(24, 1);
														return true;
													}
													break;
												case 0x2:
													if (!CityBuildMap.placementBlocked && !GameState.isInputRestricted())
													{
														if (touchObjectAt(action, localX, localY, element, orientation, true)) {
															if (!visible) {
																return true;
															}
															GameState.hideTooltip();
															GameState.getMap().confirmMove();
															if (GameState.currentState == 0x10) {
																GameState.onTutorialTap(action, element[0], element[17]);
															}
															if (highDetail) {
																GameState.playSound(23, 1);
															}
															return true;
														}
														break;
													}
													if (checkBlockedHit(action, localX, localY, element, orientation, true, false)) {
														if (!visible) {
															return true;
														}
														GameState.playSound(24, 1);
														return true;
													}
													break;
												case 0x5:
													if (!CityBuildMap.placementBlocked)
													{
														if (touchObjectAt(action, localX, localY, element, orientation, true)) {
															if (!visible) {
																return true;
															}
															GameState.hideTooltip();
															GameState.clearSelection();
															// The confirmed slot is currentSlot2, which the
															// store path sets to -1.
															GameState.getMap().confirmSlot(currentSlot2);
															if (highDetail) {
																GameState.playSound(23, 1);
															}
															return true;
														}
														break;
													}
													if (touchObjectAt(action, localX, localY, element, orientation, false)) {
														if (!visible) {
															return true;
														}
														GameState.playSound(24, 1);
														return true;
													}
													break;
												default:
													break;
											}
										}
										continue;
									}
									case 0x2d:
										if (GameState.currentState != 26)
										{
											int localX = x - ((ScreenMetrics.screenWidth - 800) / 2);
											int localY = y - ((ScreenMetrics.screenHeight - 480) / 2);
											switch (GameState.getMap().mode)
											{
												case 0x1:
													if (touchObjectAt(action, localX, localY, element, orientation, true)) {
														if (!visible) {
															return true;
														}
														GameState.hideTooltip();
														GameState.getMap().cancelPlacement();
														GameState.playSound(16, 1);
														return true;
													}
													break;
												case 0x2:
													if (!GameState.isInputRestricted())
													{
														if (touchObjectAt(action, localX, localY, element, orientation, true)) {
															if (!visible) {
																return true;
															}
															GameState.hideTooltip();
															GameState.getMap().cancelMove();
															GameState.playSound(16, 1);
															return true;
														}
														break;
													}
													if (touchObjectAt(action, localX, localY, element, orientation, false)) {
														if (!visible) {
															return true;
														}
														GameState.playSound(24, 1);
														return true;
													}
													break;
												case 0x5:
													if (touchObjectAt(action, localX, localY, element, orientation, true)) {
														if (!visible) {
															return true;
														}
														GameState.hideTooltip();
														GameState.getMap().cancelSlot();
														GameState.playSound(16, 1);
														return true;
													}
													break;
												default:
													break;
											}
										}
										continue;
									default:
										if (GameState.currentState == 26 && touchObjectAt(action, x, y, element, orientation, true))
											return !visible ? true : true;
										continue;
								}
							}
						}
						continue;
					}
				}
				return false;


			case 0x5:
				if (actionTable[action] != null){
					int line = actionTable[action].length;
					while(--line >= 0){
						switch(actionTable[action][line][0]){
							case 0x17:
								if (checkTouch(action, x, y, actionTable[action][line], orientation))
									return !visible ? true : true;
								break;
							case 0x18: {
								if (touchObject(action, x, y, actionTable[action][line], orientation))
									return !visible ? true : true;
								break;
							}
							case 0x1b: {
								if (touchObjectAt(action, x, y, actionTable[action][line], orientation, visible))
									return !visible ? true : true;
								break;
							}
							case 0x1c: {
								// The sell row, element[7] 6, is skipped while selling is
								// disabled. Other rows can then take the touch.
								if (((actionTable[action][line][7] == 0x6) && !GameState.sellEnabled)
									|| !touchObjectAt(action, x, y, actionTable[action][line], orientation, true))
									continue;
								if (!visible) {
									return true;
								}
								switch (actionTable[action][line][7]) {
									case 0x5:
										GameState.closeDialog();
										// Both actions need a selected building. The upgrade
										// happens only when canUpgrade allows it, but the building
										// is marked dirty and the tap is tracked either way.
										if (GameState.getMap().selectedBuilding.canUpgrade(1, GameState.getMap().selectedBuilding.getLevel()))
											GameState.getMap().selectedBuilding.upgrade(true);
										GameState.getMap().selectedBuilding.dirty = true;
										GameState.playSound(23, 1);
										GameState.trackEvent(2030, 0);
										break;
									case 0x6:
										GameState.closeDialog();
										GameState.getMap().selectedBuilding.sell();
										GameState.getMap().selectedBuilding.dirty = true;
										GameState.playSound(23, 1);
										GameState.trackEvent(2030, 7);
										break;
									default:
										break;
								}
								return true;
							}
						}
						continue;
					}
				}
				return false;
			case 0x06:
			case 0x3a:
				if (actionTable[action] != null && GameState.currentState != 26) {
					int questCount = QuestManager.preClearedCount;
					if (!GameState.overlayActive) {
						// Scroll state is updated before any hit test, and only while no overlay
						// is active. In orientation 0 an active scroll consumes the touch. In
						// orientation 2 a nonzero inputLocked rejects it.
						boolean scrolling = updateScrollState(orientation);
						switch (orientation) {
							case 0:
								if (scrolling) {
									return true;
								}
								break;
							case 2:
								if (inputLocked != 0)
									return false;
								break;
							default:
								break;
						}
					}
					int line = actionTable[action].length;
					while(--line >= 0){
						short[] element = actionTable[action][line];
						// Only row types 0x1b and 0x1c are handled here. Each row's meaning comes
						// from its fixed position in the table.
						switch(element[0]){
							case 0x1b:
							case 0x1c:
								switch(line){
									case 0x1:
									case 0x2:
									case 0x3:
									case 0x4:
									case 0x5:
										if (active) {
											short slot = element[16];
											if ((slot != questCount && (slot != 5 || questCount <= 4))
												|| !touchObjectAt(action, x, y, element, orientation, false))
												continue;
											return true;
										}
										continue;
									case 0x7:
									case 0x8:
									case 0x9:
									case 0xa:
										if (active) {
											int offsetY = 0;
											// With more than 4 quests the quest rows sit higher,
											// by 38 pixels on screens wider than 1024 and by 32
											// otherwise. The page offset is added on top.
											if (questCount > 4) {
												if (GameConfig.screenWidth > 1024) {
													offsetY = -38;
												} else {
													offsetY = -32;
												}
											}
											// In orientation 3 with no overlay, while cursorRow2
											// exceeds animTicks, the quest rows are tested with
											// the last flag false instead of true.
											if (orientation == 3 && !GameState.overlayActive && cursorRow2 > animTicks
												? touchObjectAt(action, x, offsetY + y + pageOffsetY, element, orientation, false)
												: touchObjectAt(action, x, offsetY + y + pageOffsetY, element, orientation, true)) {
												if (!visible) {
													return true;
												}
												// Quest rows 7 to 10 map to quest slots offset by
												// gameOverFlag. Row 9 with gameOverFlag 2 gives slot
												// 4. The bounds check drops rows past the last
												// quest.
												int questSlot = line - 7 + gameOverFlag;
												if (questSlot >= 0 && questSlot < questCount) {
													int questIndex = QuestManager.getQuestIndex(questSlot);
													if (questIndex >= 0) {
														// Only quests in state 2 open and only those in
														// state 4 are claimed. Any other state is logged and
														// the scan continues.
														switch (QuestManager.quests[questIndex][1]) {
															case 2:
																QuestManager.openQuest(questIndex);
																GameState.playSound(23, 1);
																return true;
															case 4:
																QuestManager.claimQuest(questIndex);
																GameState.playSound(23, 1);
																return true;
															default:
																GLLib.debugLog(new StringBuffer("quest ")
																	.append(QuestManager.quests[questIndex][1]).toString());
																break;
														}
													}
												}
											}
										}
										continue;
									case 0x0b:
									case 0x0c:
										if (active && inputLocked == 0) {
											boolean scrollUp = (line == 0x0b);
											if (questCount > 4) {
												// Scrolling is clamped so that gameOverFlag stays
												// within 0 to questCount - 4. With 7 quests the
												// upper limit is 3. A hit on an arrow already at its
												// limit plays sound 24 instead of scrolling.
												if (((scrollUp && gameOverFlag >= questCount - 4) || (!scrollUp && gameOverFlag <= 0))
													&& checkBlockedHit(action, x, y, element, orientation, true, false)) {
													if (!visible) {
														return true;
													}
													GameState.playSound(24, 1);
													return true;
												}
												if (touchObjectAt(action, x, y, element, orientation, true)) {
													if (!visible) {
														return true;
													}
													if (scrollUp) {
														if (gameOverFlag < questCount - 4) {
															scrollBy(-scrollStep);
															GameState.playSound(23, 1);
															return true;
														}
														continue;
													}
													if (gameOverFlag > 0) {
														scrollBy(scrollStep);
														GameState.playSound(23, 1);
														return true;
													}
												}
											}
										}
										continue;
									case 0x12:
										// The quest panel toggles only with at least one quest and
										// unrestricted input. Otherwise a hit plays sound 24.
										if (questCount > 0 && !GameState.isInputRestricted()) {
											if (touchObjectAt(action, x, y, element, orientation, true)) {
												if (!visible) {
													return true;
												}
												setPaused(!active);
												if (GameState.currentState == 0x10) {
													GameState.onTutorialTap(action, element[0], element[17]);
												}
												GameState.playSound(23, 1);
												return true;
											}
											continue;
										}
										if (checkBlockedHit(action, x, y, element, orientation, true, false)) {
											if (!visible) {
												return true;
											}
											GameState.playSound(24, 1);
											return true;
										}
										continue;
									default:
										continue;
								}
							default:
								break;
						}
					}
				}
				return false;
			case 0x07:
			case 0x37:
				// The remaining actions go to per-screen handlers. Actions listed together share
				// one handler.
				return touchScreen7(action, x, y, actionTable[action], orientation, visible);
			case 0x08:
				return touchScreen8(action, x, y, actionTable[action], orientation, visible);
			case 0x09:
				return touchScreen9(action, x, y, actionTable[action], orientation, visible);
			case 0x0a:
			case 0x3b:
				return touchScreen10(action, x, y, actionTable[action], orientation, visible);
			case 0x0b:
				return touchScreen11(action, x, y, actionTable[action], orientation, visible);
			case 0x0c:
				return touchScreen12(action, x, y, actionTable[action], orientation, visible);
			case 0x0d:
				return touchScreen13(action, x, y, actionTable[action], orientation, visible);
			// Actions 0x0e and 0x18 never report a hit.
			case 0x0e:
				return false;
			case 0x0f:
				return checkButtonPress(action, x, y, actionTable[action], orientation, visible);
			case 0x10:
				return touchScreen16(action, x, y, actionTable[action], orientation, visible);
			case 0x11:
				return touchScreen17(action, x, y, actionTable[action], orientation, visible);
			case 0x12:
				return touchScreen18(action, x, y, actionTable[action], orientation, visible);
			case 0x13:
				return touchScreen19(action, x, y, actionTable[action], orientation, visible);
			case 0x14:
				return touchScreen20(action, x, y, actionTable[action], orientation, visible);
			case 0x15:
				return touchScreen21(action, x, y, actionTable[action], orientation, visible);
			case 0x16:
				return touchScreen22(action, x, y, actionTable[action], orientation, visible);
			case 0x17:
			case 0x1b:
			case 0x1f:
				return touchScreen23(action, x, y, actionTable[action], orientation, visible);
			case 0x18:
				return false;
			case 0x19:
				return checkSpriteCollision(action, x, y, actionTable[action], orientation, visible);
			case 0x1d:
				return touchScreen29(action, x, y, actionTable[action], orientation, visible);
			case 0x20:
			case 0x2e:
			case 0x2f:
				return touchScreen32(action, x, y, actionTable[action], orientation, visible);
			case 0x21:
				return touchScreen33(action, x, y, actionTable[action], orientation, visible);
			case 0x22:
				return touchScreen34(action, x, y, actionTable[action], orientation, visible);
			case 0x23:
			case 0x30:
				return touchScreen35(action, x, y, actionTable[action], orientation, visible);
			case 0x26:
				return touchScreen38(action, x, y, actionTable[action], orientation, visible);
			case 0x27:
				return touchScreen39(action, x, y, actionTable[action], orientation, visible);
			case 0x28:
				return touchScreen40(action, x, y, actionTable[action], orientation, visible);
			case 0x29:
				return touchScreen41(action, x, y, actionTable[action], orientation, visible);
			case 0x2a:
				return touchScreen42(action, x, y, actionTable[action], orientation, visible);
			case 0x2b:
				return touchScreen43(action, x, y, actionTable[action], orientation, visible);
			case 0x2c:
				return touchScreen44(action, x, y, actionTable[action], orientation, visible);
			case 0x2d:
				return touchScreen45(action, x, y, actionTable[action], orientation, visible);
			case 0x36:
				return touchScreen54(action, x, y, actionTable[action], orientation, visible);
			case 0x3c:
				return touchScreen60(action, x, y, actionTable[action], orientation, visible);
			case 0x3d:
				return touchScreen61(action, x, y, actionTable[action], orientation, visible);
			case 0x3e:
				return touchScreen62(action, x, y, actionTable[action], orientation, visible);
			case 0x41:
				return touchScreen65(action, x, y, actionTable[action], orientation, visible);
			case 0x43:
				return touchScreen67(action, x, y, actionTable[action], orientation, visible);
			default:
				return false;
		}
	}
}
