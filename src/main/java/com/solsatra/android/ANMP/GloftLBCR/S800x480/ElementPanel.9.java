package com.solsatra.android.ANMP.GloftLBCR.S800x480;

import com.solsatra.android.wrapper.DeviceInfo;
import com.solsatra.android2d.iap.IapController;

public final class ElementPanel implements DeviceFlags, LayoutCoordinates
{
	static int hoverIndex;
	static int lastRefY;
	static int lastRefId;

	/**
	 * Per-screen slot arrays, indexed by screen number 0 to 67.
	 */
	private static short[][][] actionTable = null;
	private static Sprite[][] cells = null;
	/**
	 * Four values written by drawFrame, used as the slot's hit rectangle.
	 */
	private static int[] measureBuf = new int[4];
	private static boolean actionFired = false;

	public static int[] cursorPos = new int[2];
	private static int scrollStart = 0;
	private static int pendingCount = 0;
	private static int scrollSteps = 0;

	public static int lastSelectedType = -1;
	public static int menuState = -1;
	private static int countValue = -1;

	private static int[] defaultStages = {2, 1};

	private static int comboCount = 0;
	private static int bestCombo = -1;

	private static int bonusTimer = 0;
	private static int[][] filterTable;
	private static boolean flushRequested;
	private static boolean menuPending;

	static boolean cameraFollow;

	public static boolean menuActive;
	private static boolean bonusActive;
	private static int bonusFrameA;
	private static int bonusFrameB;

	private static boolean runTrigger(int triggerId, int x, int y,
	                                  short[] txtSlot, int fontId,
	                                  boolean isPaused)
	{
		// The result reports only whether the trigger was hit. Its action runs only when isPaused
		// is true, so a hit with isPaused false returns true and does nothing.
		boolean acted = true;
		if (txtSlot != null)
		{
			// txtSlot[16] selects the action. Codes not listed, such as 7 and 9, are hit-tested
			// only.
			switch (txtSlot[16])
			{
			case 0:
				if (touchObjectAt(triggerId, x, y, txtSlot, fontId, true))
				{
					if (isPaused)
					{
						lastSelectedType = txtSlot[16];
						resumeGame();
					}
					break;
				}
				acted = false;
				break;
			case 1:
				if (touchObjectAt(triggerId, x, y, txtSlot, fontId, true))
				{
					if (isPaused)
					{
						lastSelectedType = txtSlot[16];

						if (!GameState.musicDisabled && GameState.currentMusic > 0)
						{
							GameState.stopMusic(GameState.currentMusic);
						}
						GameState.changeState(19, true);
						GameState.playSound(23, 1);
					}
					break;
				}
				acted = false;
				break;
			case 2:
				if (touchObjectAt(triggerId, x, y, txtSlot, fontId, true))
				{
					if (isPaused)
					{
						// The flag is set before lazyInit runs, so a nested call cannot start it
						// again.
						if (false == GameState.lazyInitDone)
						{
							GameState.lazyInitDone = true;
							GameState.lazyInit();
						}
						lastSelectedType = txtSlot[16];
						GameState.secondaryMode = false;

						GameState.changeState(32, true);
						GameState.playSound(23, 1);
					}
					break;
				}
				acted = false;
				break;
			case 3:
				if (touchObjectAt(triggerId, x, y, txtSlot, fontId, true))
				{
					if (isPaused)
					{
						lastSelectedType = txtSlot[16];
						GameState.secondaryMode = true;

						GameState.changeState(32, true);
						GameState.playSound(23, 1);
					}
					break;
				}
				acted = false;
				break;
			case 4:
				if (touchObjectAt(triggerId, x, y, txtSlot, fontId, true))
				{
					if (isPaused)
					{
						lastSelectedType = txtSlot[16];
						GameState.changeState(21, true);
						GameState.playSound(23, 1);
					}
					break;
				}
				acted = false;
				break;
			case 5:
				if (touchObjectAt(triggerId, x, y, txtSlot, fontId, true))
				{
					if (isPaused)
					{
						lastSelectedType = txtSlot[16];
						GameState.changeState(23, true);

						// The device name is checked for null before comparison. Only the listed
						// names use display mode 1.
						if (GameState.getDeviceName() != null
								&& (GameState.getDeviceName().equals("SHW-M340K") ||
										GameState.getDeviceName().equals("PantechP9070") ||
										GameState.getDeviceName().equals("VS910 4G"))
						)
							GameState.setDisplayMode(1, 0);
						else
							GameState.setDisplayMode(0, 0);

						GameState.playSound(23, 1);
					}
					break;
				}
				acted = false;
				break;
			case 6:
				if (touchObjectAt(triggerId, x, y, txtSlot, fontId, true))
				{
					if (isPaused)
					{
						lastSelectedType = txtSlot[16];

						showStageText(2, 13336, true);
					}
					break;
				}
				acted = false;
				break;
			case 8:
				// When the link is disabled, the touch is not tested and the trigger reports no
				// hit.
				if (GameState.linkEnabled && touchObjectAt(triggerId, x, y, txtSlot, fontId, true))
				{
					if (isPaused)
					{
						try
						{
							// The sound plays before the request, so feedback is given even if
							// platformRequest throws and the exception is swallowed.
							GameState.playSound(23, 1);
							GloftLBCR.midlet.platformRequest(GameState.getLinkUrl(false));
						}
						catch(Exception e)
						{
						}
					}
					break;
				}
				acted = false;
				break;
			case 10:
				if (true == touchObjectAt(triggerId, x, y, txtSlot, fontId, true))
				{
					if (isPaused)
					{
						GameState.playSound(23, 1);
						String url = DeviceInfo.getPrimaryUrl(GameState.getUrlParam());

						if (url != null)
						{
							try
							{
								// The values "0" and " " are treated as having no URL.
								if (!url.equals("0") && !url.equals(" "))
									GloftLBCR.midlet.platformRequest(url);
							}
							catch(Exception e)
							{
							}
						}

					}
					break;
				}
				acted = false;
				break;
			case 11:
				if (touchObjectAt(triggerId, x, y, txtSlot, fontId, true))
				{
					if (isPaused)
					{
						IapController.checkLimit();
						lastSelectedType = txtSlot[16];
						GameState.changeState(22, true);
						GameState.playSound(23, 1);
					}
					break;
				}
				acted = false;
				break;
			case 12:
				if (touchObjectAt(triggerId, x, y, txtSlot, fontId, true))
				{
					if (isPaused)
					{
						lastSelectedType = txtSlot[16];

						try
						{
                            String str = DeviceInfo.getSecondaryUrl( GameState.getUrlParam() );
						GloftLBCR.midlet.platformRequest( str );
						}
						catch(Exception e)
						{
						}
						GameState.playSound(23, 1);
					}
					break;
				}
				acted = false;
				break;
			case 13:
				if (touchObjectAt(triggerId, x, y, txtSlot, fontId, true))
				{
					if (isPaused)
					{
						lastSelectedType = txtSlot[16];

						try
						{
                            String str = DeviceInfo.getTertiaryUrl(GameState.getUrlParam());
						GloftLBCR.midlet.platformRequest( str );
						}
						catch(Exception e)
						{
						}
						GameState.playSound(23, 1);
					}
					break;
				}
				acted = false;
				break;
			default:
				if( touchObjectAt(triggerId, x, y, txtSlot, fontId, true))
				{
					break;
				}
				acted = false;
				break;
			}
		}
		else
		{
			acted = false;
		}
		return acted;
	}

	private static boolean processSlot(int slotId, int col, int row,
	                                   short[] slot, int eventType,
	                                   boolean touched, boolean imageDone)
	{
		boolean result;
		if (slot != null)
		{
			// The slot id is passed as the filter flags.
			if (isBlocked(2, slotId, slot))
			{
				result = false;
			}
			else if (slot[10] == 1 && cells[slot[5]] != null)
			{
				drawFrame(col, row, slot, slot[5], slot[7], measureBuf, false);
				boolean inside = GLLib.isPointerInRect(measureBuf[0], measureBuf[1], measureBuf[2], measureBuf[3]);
				short previous;
				// In key-focus mode, when neither key 5 nor key 11 is held, the focused slot is
				// treated as hovered (event 3) and every other slot as untouched. When either key
				// is held, the focused slot is treated as pressed.
				if (GameState.focusList.length > 0 && GameState.focusIndex >= 0 && GLLib.inputMode == 0)
				{
					if (!GLLib.isKeyDown(5) && !GLLib.isKeyDown(11))
					{
						if (GameState.focusList[GameState.focusIndex] == slot)
						{
							eventType = 3;
							inside = true;
						}
						else
						{
							touched = false;
						}
					}
					else if (GameState.focusList[GameState.focusIndex] == slot)
					{
						eventType = 0;
						GameState.pressState = 1;
						inside = true;
					}
				}

				// Slot 38, frame 7 is pressed whenever forcedPress is set, regardless of the
				// pointer.
				if (GameState.forcedPress && 38 == slot[5] && 7 == slot[7])
				{
					eventType = 0;
					GameState.pressState = 1;
					inside = true;
				}

				if (touched)
				{
					switch (eventType)
					{
					case 0:
						previous = slot[11];
						// With no press active the highlight is cleared. Only a slot whose
						// highlight actually changed records its reference fields.
						if (GameState.pressState == 0)
						{
							slot[11] = 0;
							if (previous != slot[11])
							{
								hoverIndex = slot[1];
								lastRefY = slot[2];
								lastRefId = slot[0];
							}
							return false;
						}

						int pressValue = GameState.pressState;
						if (flushRequested)
						{
							return false;
						}
						break;
					case 1:
						if (inside)
						{
							// A release inside the slot sets its highlight from imageDone and
							// lifts the flush block that case 0 checks.
							slot[11] = (short) (imageDone ? 1 : 0);
							flushRequested = false;
						}
						break;
					case 2:
						break;
					case 3:
						// Once actionFired is set, later slots in event 3 have their highlight
						// cleared instead of set.
						if (!actionFired && inside)
						{
							actionFired = true;
							slot[11] = (short) (imageDone ? 1 : 0);
						}
						else
						{
							slot[11] = 0;
						}
						return false;
					}
				}
				else
				{
					slot[11] = 0;
					if (eventType == 3)
					{
						return false;
					}
				}

				result = inside;
			}
			else
			{
				result = false;
			}
		}
		else
		{
			result = false;
		}
		return result;
	}

	private static boolean handleInput(int layer, int col, int row,
	                                   short[][] slots, int cursorIsSet, boolean isPressed)
	{
		String label;
		// While the menu is active, the slots are never scanned, and every choice consumes the
		// input.
		if (menuActive)
		{
			int choice = resolveModeChoice(36, col, row, cursorIsSet, isPressed);
			switch (choice)
			{
			case 1:
				return true;
			case 2:
				if (GameState.popupState == 5)
				{
					if (GameState.inputText.length() < 5)
					{
						return true;
					}
					GameState.inputText = "";
					return true;
				}

				if (GameState.popupState == 999)
				{
					if (GameState.returnPending)
					{
						GameState.returnPending = false;
						GameState.playSound(16, 1);
						GameState.returnTo(true, GameState.returnTarget);
					}
					else
					{
						if (GameState.flowActive && GameState.flowStep == 29 && GloftLBCR.gameState.isReady())
						{
							GameState.popupState = 5;
						}

						GameState.playSound(16, 1);
						GameState.closePopup();
					}
					return true;
				}
				return true;

			case 3:
				if (GameState.popupState == 4)
				{
					// The time is stored and unsaved data is written before shutdown and exit.
					GameState.stopMusic(GameState.currentMusic);
					GameState.timeText = Long.toString(GameState.timeValue = GLLib.getTime());
					GameState.saveValue(GameState.timeKey, GameState.timeText);
					if (!GameState.dataSaved)
					{
						GameState.saveData();
					}
					GameState.shutdown();
					GLLib.exitApp();
					return true;
				}
				else if (GameState.popupState == 2)
				{
					GameState.cancelPopup();
					return true;
				}
				else if (GameState.popupState == 1)
				{
					GameState.selectSlot(GameState.selectedSlot);
				}
				else if (GameState.popupState == 5)
				{
					if (cameraFollow)
					{
						GameState.popupShown = false;
						cameraFollow = false;
						GameState.popupBusy = false;
						GloftLBCR.gameState.cancelPending();
						GameState.popupState = -1;
						GameState.refreshMenu();
						return true;
					}
					GameState.selectSlot(-1);
					return true;
				}
				return true;
			default:
				return true;
			}
		}

		if (slots == null)
		{
			return false;
		}

		// This is the slot index shown in the first list position. With slotCount 10 and listStart
		// 4 it is 6, and with listStart 12 it is -2, which is clamped to 0. A listStart of -1
		// means 0.
		int firstVisible;
		if (GameState.listStart != -1)
		{
			firstVisible = GameState.slotCount - GameState.listStart;
		}
		else
		{
			firstVisible = 0;
		}

		if (firstVisible < 0)
		{
			firstVisible = 0;
		}

		// Entries are tested from last to first, so when several overlap, the one latest in the
		// array takes the touch.
		for (int index = slots.length - 1; index >= 0; --index)
		{
			switch (slots[index][0])
			{
			case 24:
				int itemId = slots[index][13];
				if (!GameState.isVisible(slots[index][14])
						|| !touchObject(layer, col, row, slots[index], cursorIsSet))
				{
					break;
				}

				// A hover without a press consumes the touch but runs no action.
				if (!isPressed)
				{
					return true;
				}

				if (itemId >= 50 && itemId <= 53)
				{
					int[] firstList = null;

					if (firstList.length > itemId - 50)
					{
						GameState.firstChoice = itemId - 50;
						return true;
					}
				}
				else if (itemId >= 54 && itemId <= 57)
				{
					int[] secondList = null;

					if (secondList.length > itemId - 54)
					{
						GameState.secondChoice = itemId - 54;
						return true;
					}
				}
				break;
			case 27:
			case 28:
				short type = slots[index][0];
				short slotAction = slots[index][16];
				short typeCopy = slots[index][0];
				if (GameState.isVisible(slots[index][17]))
				{
					// In popupState 4, actions 8 and 9 respond only while not unlocked and action
					// 58 only while unlocked. In every other popup state all actions respond.
					if (GameState.popupState != 4 ||
							(slotAction != 8 && slotAction != 9 || !GameState.isUnlocked()) &&
									(slotAction != 58 || GameState.isUnlocked()))
					{
						// Some buttons are shifted by half a frame width depending on the purchase type
						int targetX = col;
						if (slotAction == 41)
						{
							if (GloftLBCR.gameState.getConfigValue(0).equals("sms_2d") ||
									GloftLBCR.gameState.getConfigValue(0).equals("http_2d"))
							{
								if (firstVisible == 0 && GameState.listMode == -1)
								{
									// For example, a frame-2 width of 80 moves the hit area 40
									// pixels right.
									targetX = col + cells[slots[index][5]][0]
											.getFrameSource()
											.getFrameWidth(2) / 2;
								}
								else
								{
									targetX = col;
								}
							}
						}
						else if (slotAction == 67)
						{
							if (GloftLBCR.gameState.getConfigValue(0).equals("sms_2d") ||
									GloftLBCR.gameState.getConfigValue(0).equals("http_2d"))
							{
								targetX = col;
							}
							else
							{
								targetX = col - cells[slots[index][5]][0]
										.getFrameSource()
										.getFrameWidth(2) / 2;
							}
						}

						if (touchObjectAt(layer, targetX, row, slots[index], cursorIsSet, true))
						{
							if (!isPressed)
							{
								return true;
							}

							switch (slotAction)
							{
							case 1:
								// In these popup states action 1 is ignored and scanning
								// continues.
								if (GameState.popupState != 3 &&
										GameState.popupState != 11 &&
										GameState.popupState != 6 &&
										GameState.popupState != 7 &&
										GameState.popupState != 8)
								{
									if (GameState.returnPending)
									{
										GameState.returnPending = false;
										GameState.playSound(16, 1);
										GameState.returnTo(true, GameState.returnTarget);
										return true;
									}

									GameState.playSound(16, 1);
									GameState.closePopup();
									GameState.afterPopupClosed();

									return true;
								}
								break;
							case 4:
								// Actions 4, 5, 4099, 4100, 8196 and 8197 select firstVisible plus
								// 0 to 5. An index at or past slotCount consumes the touch without
								// selecting; with firstVisible 6 and slotCount 8, action 5 picks 7
								// and 4099 does nothing.
								if (firstVisible >= GameState.slotCount)
								{
									return true;
								}

								GameState.selectedSlot = firstVisible;
								GameState.selectSlot(firstVisible);
								if (highDetail)
								{
									GameState.playSound(23, 1);
								}

								return true;
							case 5:
								label = GameState.firstSlotLabel;
								if (firstVisible + 1 >= GameState.slotCount)
								{
									return true;
								}

								GameState.selectedSlot = firstVisible + 1;
								GameState.selectSlot(GameState.selectedSlot);
								if (highDetail)
								{
									GameState.playSound(23, 1);
								}

								return true;
							case 6:
								GameState.playSound(23, 1);
								GameState.openScreen(4);
								return true;
							case 7:
								GameState.playSound(23, 1);
								GameState.openScreen(6);
								return true;
							case 8:
							case 58:
								GameState.playSound(23, 1);
								GameState.popupState = 5;
								return true;
							case 9:
								if (highDetail)
								{
									GameState.playSound(23, 1);
								}

								try
								{
									GloftLBCR.midlet.platformRequest("MIDlet://minimize");
								}
								catch (javax.microedition.a.b e)
								{
									;
								}
								// This breaks instead of returning, so scanning goes on to earlier
								// entries, as it also does for 4141, 4142 and unlisted actions.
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
								GameState.runAction(slotAction);
								return true;
							case 22:
							{
								GameState game = GloftLBCR.gameState;
								if (GLLib.getPurchaseType().equals("sms_2d") &&
										GLLib.getPurchaseStep() == 7)
								{
									showStringById(2, GameState.remapTextId(16436), true, true);
								}
								else
								{
									showStringById(2, GameState.remapTextId(13388), true, true);
								}
								cameraFollow = false;
								if (highDetail)
								{
									GameState.playSound(23, 1);
								}

								return true;
							}
							case 23:
								GameState.playSound(23, 1);
								if (GameState.inputText.length() < 5)
								{
									showStringById(1, 16428, true, true);
								}
								else
								{
									GameState.submitInput(false);
								}

								return true;
							case 24:
							case 25:
							case 35:
								if (GameState.returnPending)
								{
									GameState.returnPending = false;
									GameState.playSound(35, 1);
									GameState.returnTo(true,
											GameState.returnTarget);
								}
								else
								{
									GameState.playSound(35, 1);
									if (slotAction == 24)
									{
										if (GameState.currentScreen == 17)
										{
											GameState.closePopup();
										}
										else if (GameState.currentScreen == 8)
										{
											GameState.leaveScreen(true);
										}

										GameState.popupState = -1;
									}
									else if (slotAction == 35)
									{
										GameState.returnTo(true, GameState.returnTarget);
									}
									else
									{
										GameState.popupState = -1;
										GameState.closePopup();
									}
								}
								return true;
							case 41:
								if (GloftLBCR.gameState.getConfigValue(0).equals("sms_2d") ||
										GloftLBCR.gameState.getConfigValue(0).equals("http_2d"))
								{
									GameState.playSound(23, 1);
									GameState.popupState = 11;
									menuPending = true;
								}
								return true;
							case 42:
								if (GameState.canGoBack)
								{
									GameState.playSound(35, 1);
									if (GameState.backPending)
									{
										GameState.backPending = false;
										GameState.popupState = -1;
									}
									else
									{
										GameState.popupState = 1;
									}

									GameState.popupState = 1;
								}
								return true;
							case 48:
								if (GameState.firstChoice != -1)
								{
									GameState game = GloftLBCR.gameState;
									int chosen = GameState.firstChoice;
									GLLib.openFirstLink(null);
									GameState.popupState = 12;
								}
								return true;
							case 49:
								if (GameState.secondChoice != -1)
								{
									GameState game = GloftLBCR.gameState;
									int chosen = GameState.secondChoice;
									GLLib.openSecondLink(null);
									GameState.popupState = 1;
								}
								return true;
							case 66:
								cameraFollow = true;
								showStringById(2, GameState.remapTextId(16437), true, true);
								if (highDetail)
								{
									GameState.playSound(23, 1);
								}

								return true;
							case 67:
								// On the first page the touch is not consumed, and false is
								// returned so the caller can handle it.
								if (firstVisible == 0)
								{
									return false;
								}

								// Setting listStart to -1 makes firstVisible 0 on the next pass.
								GameState.listStart = -1;
								GameState.listMode = 1;
								GameState.listScroll = 0;
								GameState.playSound(23, 1);
								return true;
							case 4099:
								label = GameState.secondSlotLabel;
								if (firstVisible + 2 >= GameState.slotCount)
								{
									return true;
								}

								GameState.selectedSlot = firstVisible + 2;
								GameState.selectSlot(GameState.selectedSlot);
								if (highDetail)
								{
									GameState.playSound(23, 1);
								}

								return true;
							case 4100:
								label = GameState.thirdSlotLabel;
								if (firstVisible + 3 >= GameState.slotCount)
								{
									return true;
								}

								GameState.selectedSlot = firstVisible + 3;
								GameState.selectSlot(GameState.selectedSlot);
								if (highDetail)
								{
									GameState.playSound(23, 1);
								}

								return true;
							case 4105:
								GameState.playSound(23, 1);
								GameState.openScreen(11);
								return true;
							case 4112:
								GameState.playSound(23, 1);
								GameState.openScreen(12);
								return true;
							case 4118:
								GameState.changeState(36, true);
								return true;
							case 4141:
								if (GameState.pageOffset > 0)
								{
									--GameState.pageOffset;
								}
								break;
							case 4142:
								// This keeps pageOffset between 0 and slotCount - 3; with
								// slotCount 5 the largest offset is 2.
								if (GameState.pageOffset < GameState.slotCount - 3)
								{
									++GameState.pageOffset;
								}
								break;
							case 8196:
								if (firstVisible + 4 >= GameState.slotCount)
								{
									return true;
								}

								GameState.selectedSlot = firstVisible + 4;
								GameState.selectSlot(GameState.selectedSlot);
								if (highDetail)
								{
									GameState.playSound(23, 1);
								}

								return true;
							case 8197:
								label = GameState.thirdSlotLabel;
								if (firstVisible + 5 >= GameState.slotCount)
								{
									return true;
								}

								GameState.selectedSlot = firstVisible + 5;
								GameState.selectSlot(GameState.selectedSlot);
								if (highDetail)
								{
									GameState.playSound(23, 1);
								}

								return true;
							default:
								break;
							}
						}
					}
				}
				break;
			default:
				break;
			}
		}
		return false;
	}

	private static boolean isBlocked(int eventType, int flags, short[] slot)
	{
		boolean blocked = false;
		// The filter applies to every event type when comboCount is 3, or otherwise only to the
		// event type equal to comboCount. Slots whose flags are 20 always pass, and any flags
		// other than bestCombo are blocked.
		if (GameState.filterEnabled && (comboCount == 3 || eventType == comboCount))
		{
			if (flags == 20)
			{
				return blocked;
			}

			if (flags != bestCombo)
			{
				return true;
			}

			// Entries listed in the filter table stay allowed
			for (int entryIndex = 0; entryIndex < bonusTimer; entryIndex++)
			{
				if (filterTable[entryIndex][0] == slot[0])
				{
					switch (slot[0])
					{
					case 20:
						if (filterTable[entryIndex][1] == slot[9])
						{
							return blocked;
						}
						break;
					case 22:
						if (filterTable[entryIndex][1] == slot[12])
						{
							return blocked;
						}
						break;
					case 23:
						if (filterTable[entryIndex][1] == slot[12])
						{
							return blocked;
						}
						break;
					case 24:
						if (filterTable[entryIndex][1] == slot[14])
						{
							return blocked;
						}
						break;
					case 25:
						if (filterTable[entryIndex][1] == slot[14])
						{
							return blocked;
						}
						break;
					case 26:
						if (filterTable[entryIndex][1] == slot[13])
						{
							return blocked;
						}
						break;
					case 27:
						if (filterTable[entryIndex][1] == slot[17])
						{
							return blocked;
						}
						break;
					case 28:
						if (filterTable[entryIndex][1] == slot[17])
						{
							return blocked;
						}
						break;
					default:
						break;
					}
				}
			}

			return true;
		}
		return blocked;
	}

	public static boolean checkSlot(int row, int context)
	{
		return createSprites(row, context, -1);
	}

	public static void setFilter(int stageCount, int filterId)
	{
		// A stage count of 0 leaves the current filter in place. Any other value replaces it and
		// empties the entry table.
		if (stageCount != 0)
		{
			comboCount = stageCount;
			bestCombo = filterId;
			bonusTimer = 0;
		}
	}

	public static void addFilterEntry(int key, int value)
	{
		// The table holds at most 15 entries, and further entries are dropped. Entries are ignored
		// until setFilter has set a non-zero stage count.
		if (comboCount != 0 && bonusTimer < 15)
		{
			filterTable[bonusTimer][0] = key;
			filterTable[bonusTimer][1] = value;
			++bonusTimer;
		}
	}

	public static void beginTransition(int menuStage, int limit)
	{
		// This only acts while cursorPos[0] is 3, and it sets cursorPos[0] to 1, so a transition
		// starts at most once per entry into state 3.
		if (cursorPos[0] == 3)
		{
			short[][] entries = actionTable[remapForWideScreen(2)];
			if (entries != null)
			{
				short[] entry = entries[11];
				if (entry != null)
				{
					cursorPos[0] = 1;
					cursorPos[1] = 0;
					drawFrame(menuStage, limit, entry, entry[5], 0, measureBuf, true);
					scrollStart = 0;
					// The scroll distance is the fourth value drawFrame wrote into measureBuf,
					// split into defaultStages[0] steps from scrollStart 0; for example, 120 gives
					// pendingCount 120 and scrollSteps 60.
					scrollSteps = ((pendingCount = measureBuf[3]) - scrollStart) / defaultStages[0];
				}
			}
		}
	}

	public static void openEntry(int x, int y)
	{
		openEntryAt(x, y, true);
	}

	public static void selectMenu(int menuTypeA, int paramA)
	{
		menuState = menuTypeA;
		countValue = paramA;
		menuPending = true;
		GameState.changeState(27, true);
		GameState.playSound(25, 1);
		// The pending row and column are kept only for menu states 0 and 6.
		if (menuState != 6 && menuState != 0)
		{
			GameState.pendingRow = -1;
			GameState.pendingColumn = -1;
		}
	}

	public static void initOnce(int x, int y)
	{
		// Setup runs only once while bonusActive stays set, and resetTap runs before the bonus
		// frames are assigned.
		if (!bonusActive)
		{
			resetTap();
			bonusActive = true;
			bonusFrameA = 11287;
			bonusFrameB = 11290;
			createSprites(63, 1, -1);
		}
	}

	public static void placeActionMarker(int startAt, int action)
	{
		// Screens are numbered 0 to 67. An action of -1 is rejected because entries without an
		// action code also yield -1.
		if (startAt >= 0 && startAt < 68 && action != -1)
		{
			short[][] entries = actionTable[startAt];
			if (entries != null)
			{
				// Every matching entry calls pointTo. Because the scan runs backwards, the lowest
				// matching index is the last one applied.
				for (int index = entries.length - 1; index >= 0; index--)
				{
					short[] entry = entries[index];
					short entryAction;
					if (entry != null)
					{
						switch (entry[0])
						{
						case 27:
							entryAction = entry[16];
							break;
						case 28:
							entryAction = entry[16];
							break;
						default:
							entryAction = -1;
							break;
						}
					}
					else
					{
						entryAction = -1;
					}
					if (action == entryAction)
					{
						int target = getTargetId(entry);
						int frameIndex = getSlot(entry);
						if (target != -1 && frameIndex != -1)
						{
							AnimatedSprite frames = cells[target][0].getFrameSource();
							int width = frames.getFrameWidth(frameIndex);
							int height = frames.getFrameHeight(frameIndex);
							// The marker goes at the frame centre; an entry at x 100 with width 60
							// gives 130.
							int centerX = entry[1] + width / 2;
							short top = entry[2];
							GameState.pointTo(centerX, height / 2 + top);
						}
					}
				}
			}
		}
	}

	public static void placeBannerMarker(int startAt, int menu)
	{
		if (startAt >= 0 && startAt < 68)
		{
			short[][] entries = actionTable[startAt];
			// The banner is entry 13, so the screen needs at least 14 entries.
			if (entries != null && 13 < entries.length)
			{
				short[] entry = entries[13];
				int target = getTargetId(entry);
				int frameIndex = getSlot(entry);
				if (target != -1 && frameIndex != -1)
				{
					AnimatedSprite frames = cells[target][0].getFrameSource();
					int width = frames.getFrameWidth(frameIndex);
					int height = frames.getFrameHeight(frameIndex);
					GameState.pointTo(entry[1] + width / 2, entry[2] + height / 2);
				}
			}
		}
	}
}
