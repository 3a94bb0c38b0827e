package com.solsatra.android.ANMP.GloftLBCR.S800x480;

import javax.microedition.lcdui.Graphics;

// Draws one group of scene elements, picked by its layer index.
public final class ElementPanel implements DeviceFlags, LayoutCoordinates
{

	private static short[][][] actionTable = null;
	private static MediaSequencer[][] cells = null;
	
	// Measurement scratch, [x, y, width, height].
	private static int[] measureBuf = new int[4];
	public static int[] cursorPos = new int[2];
	private static int scrollStart = 0;
	static int currentMenu = 0;
	private static int scrollOffset = 0;
	private static int rowOffsetY = 0;
	private static int pageOffsetY = 0;

	private static boolean musicOn = true;
	private static short[][] itemIds2;
	private static short[] groupSizes; 
	
	private static long lastPauseTime;
	static long lastFrameTimeMs;
	static boolean active;

	static int gameOverFlag;

	private static short[] buttonLayout = new short[25];

	private static int selectedCategory = -1;
	private static int selectedItem = -1;
	public static int frameShift = -1;
	public static boolean cheatMode = false;
	public static boolean menuActive;
	public static int dialogType;
	
	public static void renderGroup(Graphics g, int groupId, int x, int y)
	{
		// actionTable must already be filled and groupId must be within it. Otherwise this throws
		// before anything is drawn.
		if (actionTable[groupId] == null)
		{
			return;
		}
		
		// The filtered list in Game.selectableItems is rebuilt only when the group differs from
		// Game.builtGroup. Redrawing the same group reuses the earlier list, so changes to
		// dialogType or Game.state have no effect on it until another group is rendered.
		if (Game.builtGroup != groupId)
		{
			Game.builtGroup = groupId;
			
			// In state 27 with exactly two selectable items, the existing list is kept untouched
			// even though builtGroup has changed.
			if (Game.state != 27 || Game.selectableItems.length != 2)
			{
				// Sized for the whole group. Rows that do not match stay null, and j counts the
				// matches.
				short[][] tempTable = new short[actionTable[groupId].length][];
				
				int j = 0;
				// An exception in the condition stops the scan before the row is stored. Rows
				// matched so far are kept, and j still equals the number of non-null slots in
				// tempTable.
				try
				{
					for (int i = 0; i < actionTable[groupId].length; i++)
					{
						// A row is selectable only if column 10 is 1 and it matches one of the
						// three type, sprite and frame patterns. In state 27, rows whose column 24
						// is 14341 or 14352 are also excluded.
						if (actionTable[groupId][i][10] == 1
								&& (actionTable[groupId][i][0] == 27 && actionTable[groupId][i][5] == 40 && actionTable[groupId][i][7] == 11
									|| actionTable[groupId][i][0] == 28 && actionTable[groupId][i][5] == 41 && actionTable[groupId][i][7] != 5
									&& actionTable[groupId][i][7] != 6 && actionTable[groupId][i][7] != 15
									|| actionTable[groupId][i][0] == 28 && actionTable[groupId][i][5] == 38 && actionTable[groupId][i][7] != 4
									&& (dialogType == 2 || Game.state == 27))
								&& (Game.state != 27 || actionTable[groupId][i][24] != 14341 && actionTable[groupId][i][24] != 14352))
						{
							tempTable[i] = actionTable[groupId][i];
							j++;
						}
					}
				}
				catch (Exception ex)
				{
				}
				
				// No matches give an empty array and selectableCount 0, never null.
				Game.selectableItems = new short[j][];
				if (j != 0)
				{
					j = 0;
					for (int l = 0; l < tempTable.length; l++)
					{
						if (tempTable[l] != null)
						{
							// For group 34, a locked row of kind 0, 1 or 2 while anyAlerted() is
							// true still advances j but leaves its slot null. The array keeps its
							// full length, so readers must allow null entries. An exception here
							// skips the row without advancing j, which leaves the last slot null
							// instead.
							if (groupId == 34)
							{
								try
								{
									short kind = tempTable[l][16];
									// && binds tighter than ||. The row is kept if its kind is
									// outside 0..2, or the kind is unlocked, or nothing is
									// alerted.
									if (kind != 0 && kind != 1 && kind != 2 || Game.itemUnlocked[kind] || !anyAlerted())
									{
										Game.selectableItems[j] = tempTable[l];
									}
									j++;
								}
								catch (Exception ex)
								{
								}
							}
							else
							{
								Game.selectableItems[j] = tempTable[l];
								j++;
							}
						}
					}
				}
				
				Game.selectableCount = Game.selectableItems.length;
				
				// The selection is reset on each rebuild unless a menu is active, in which case
				// the old index is kept even if the list got shorter.
				if (!menuActive)
				{
					Game.selectedIndex = -1;
				}
			}
		}

		if (groupId != 1
				&& groupId != 53
				&& groupId != 2
				&& groupId != 56
				&& groupId != 6
				&& groupId != 19
				&& groupId != 20)
		{
			// In state 29 the overlay is drawn only until cheatMode is set, so only once. In state
			// 27 it is drawn on every call.
			if (Game.state == 27 || (Game.state == 29 && !cheatMode))
			{
				cheatMode = true;
				// translucent dark overlay, 0x77333333
				GLLib.setColor(1999844147);
				GLLib.fillRect(g, 0.0F, 0.0F, GameCanvas.screenWidth, GameCanvas.screenHeight);
			}
		}
		
		switch (groupId)
		{
			case 0:
			case 50:
			case 51:
			{
				short[][] items = actionTable[groupId];
				if (items != null)
				{
					for (int j = 0; j < items.length; j++)
					{
						switch (items[j][0])
						{
							case 21:
								drawSpriteItem(g, groupId, x, y, items[j]);
								break;
							case 22:
								drawHitBox(g, groupId, x, y, items[j]);
								break;
							case 23:
								drawTextEntry(g, groupId, x, y, items[j]);
								break;
							case 25:
								if (Game.missionProgress != 12)
								{
								}
								break;
							case 27:
							{
								short n = items[j][16];
								// While progress is hidden, only rows with column 16 = -1 are
								// drawn. Otherwise 5 is the bar, and -1 or 4 are plain images.
								if (Game.isProgressHidden())
								{
									if (n != -1)
									{
										break;
									}
								}
								else
								{
									if (n == 5)
									{
										drawImageItem(g, groupId, x, y, items[j]);
										// progress bar: one segment per step, up to 12
										AnimatedSprite animatedSprite = cells[items[j][5]][0].getFrameSource();
										int startOffset = animatedSprite.getFrameWidth(1);
										int startX = items[j][1] + startOffset;
										int width = animatedSprite.getFrameWidth(2);
										short y1 = items[j][2];
										int deflateWidth = animatedSprite.getFrameWidth(0) - animatedSprite.getFrameWidth(1) - animatedSprite.getFrameWidth(3) - width;
										int counted = (int) ((Game.missionProgress < 12 ? Game.missionProgress + 1 : 12) / 12.0F * deflateWidth / width);
										
										for (int i = 0; i < counted; i++)
										{
											animatedSprite.paintFrame(g, 2, startX, y1, 0);
											startX += width;
										}
										
										animatedSprite.paintFrame(g, 3, startX, y1, 0);
										break;
									}
									if (n != -1 && n != 4)
									{
										break;
									}
								}
								drawImageItem(g, groupId, x, y, items[j]);
								break;
							}
							default:
								break;
						}
					}
				}
				break;
			}
			case 1:
			case 53:
			{
				short[][] items = actionTable[groupId];
				if (items != null)
				{
					for (int j = 0; j < items.length; j++)
					{
						switch (items[j][0])
						{
							case 23:
								drawTextEntry(g, groupId, x, y, items[j]);
								break;
							case 24:
							{
								// Tags 103 and 104 draw nothing when their text is null. Tag 113
								// is hidden in state 26.
								short tag = items[j][13];
								if (tag == 103)
								{
									if (Game.primaryText != null)
									{
										drawTextItem(g, groupId, x, y, items[j], Game.primaryText);
									}
									break;
								}
								if (tag == 104)
								{
									if (Game.secondaryText != null)
									{
										drawTextItem(g, groupId, x, y, items[j], Game.secondaryText);
									}
									break;
								}
								if (tag == 113)
								{
									if (Game.state != 26)
									{
										drawTextItem(g, groupId, x, y, items[j], Game.statusText);
									}
									break;
								}
								if (tag == 112)
								{
									drawTextItem(g, groupId, x, y, items[j], Game.infoText);
									break;
								}
								drawTextItem(g, groupId, x, y, items[j], null);
								break;
							}
							case 25:
								drawValues(g, groupId, x, y, items[j]);
								break;
							case 27:
							{
								short n = items[j][16];
								// Rows 100 and 101 are never drawn, and 104 only when the extra
								// option is enabled. 110 needs the panel expanded, and 111 needs
								// an active controller showing prompt 10000.
								if (n != 100 && (n != 104 || Game.isExtraEnabled()) && n != 101)
								{
									if (n == 110)
									{
										if (!Game.panelExpanded)
										{
											break;
										}
									}
									else if (n == 111)
									{
										if (!Game.getController().isActive() || Game.currentPrompt != 10000)
										{
											break;
										}
										if (!Game.panelExpanded)
										{
											AnimatedSprite animatedSprite = Game.sprites[4];
											MediaSequencer sequencer = null;
											// When sprite 4 is not resident, it is loaded only to
											// read the width of frame 31 and is released again
											// before drawing. The item is then drawn shifted left
											// by that width.
											if (animatedSprite == null)
											{
												// load the sprite temporarily just to measure it
												sequencer = Game.loadSequencer(4);
												animatedSprite = sequencer.getFrameSource();
											}
											int shiftedX = x - animatedSprite.getFrameWidth(31);
											if (sequencer != null)
											{
												Game.releaseSequencer(sequencer);
											}
											drawByType(g, groupId, shiftedX, y, items[j]);
											break;
										}
									}
									drawByType(g, groupId, x, y, items[j]);
								}
								break;
							}
							default:
								break;
						}
					}
				}
				break;
			}
			case 2:
			case 56:
			{
				short[][] items = actionTable[groupId];
				if (items != null)
				{
					for (int j = 0; j < items.length; j++)
					{
						switch (items[j][0])
						{
							case 23:
								drawTextEntry(g, groupId, x, y, items[j]);
								break;
							case 24:
								// Rows at fixed positions 14, 15, 16 and 17 of this group are
								// never drawn by this loop.
								if (j != 15)
								{
									drawTextItem(g, groupId, x, y, items[j], null);
								}
								break;
							case 27:
								if (j != 14)
								{
									short[] item = items[j];
									if (item != null)
									{
										if (item[5] == 2)
										{
											switch (item[7])
											{
												case 0:
												case 4:
													if (Game.state != 26)
													{
														// cursorPos[0] 1 or 2 draws the item clipped to its
														// measured frame and offset vertically by
														// scrollStart. 3 draws it at rest, and any other
														// value hides it.
														switch (cursorPos[0])
														{
															case 1:
															case 2:
																drawFrame(x, y, item, item[5], item[7], measureBuf, true);
																GLLib.setClip(GLLib.graphics, measureBuf[0], measureBuf[1], measureBuf[2], measureBuf[3]);
																drawImageItem(g, groupId, x, scrollStart + y, item);
																break;
															case 3:
																drawImageItem(g, groupId, x, y, item);
																break;
															default:
																break;
														}
													}
													continue;
												case 1:
												case 5:
													// Horizontal counterpart of the case above, using
													// cursorPos[1]. The clip width is reduced by 10
													// pixels.
													switch (cursorPos[1])
													{
														case 1:
														case 2:
															drawFrame(x, y, item, item[5], item[7], measureBuf, true);
															GLLib.setClip(GLLib.graphics, measureBuf[0], measureBuf[1], measureBuf[2] - 10, measureBuf[3]);
															drawImageItem(g, groupId, scrollStart + x, y, item);
															continue;
														case 3:
															drawImageItem(g, groupId, x, y, item);
															continue;
														default:
															continue;
													}
												default:
													if (Game.state != 26)
													{
														drawImageItem(g, groupId, x, y, item);
													}
													continue;
											}
										}
										if (item[5] == 12)
										{
											if (Game.state != 26)
											{
												switch (item[7])
												{
													case 0:
													case 1:
													case 2:
													case 3:
													case 7:
													case 9:
													case 10:
													case 11:
													case 12:
													case 16:
														switch (cursorPos[0])
														{
															case 1:
															case 2:
																drawImageItem(g, groupId, x, scrollStart + y, item);
																if (item[7] != 7 && item[7] != 16)
																{
																	continue;
																}
																// Only items 7 and 16 restore the full-screen clip
																// afterwards. Other rows draw under whatever clip is
																// current at that point.
																GLLib.setClip(g, 0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
																continue;
															case 3:
																if (Game.hintShowing && (Game.hintId == 8 || Game.hintId == 23) && Game.hintHighlight
																		&& (item[7] == 0 || item[7] == 9))
																{
																	continue;
																}
																drawImageItem(g, groupId, x, y, item);
																continue;
															default:
																continue;
														}
													case 4:
													case 5:
													case 6:
													case 13:
													case 14:
													case 15:
														switch (cursorPos[1])
														{
															case 1:
															case 2:
																if (item[7] != 6 && item[7] != 15)
																{
																	drawImageItem(g, groupId, scrollStart + x, y, item);
																	continue;
																}
																if (!Game.altControls)
																{
																	// Screens wider than 1024 use frame 17 instead of
																	// frame 8.
																	if (GameCanvas.screenWidth > 1024)
																	{
																		drawValueAt(g, groupId, x + scrollStart, y, item, 17);
																	}
																	else
																	{
																		drawValueAt(g, groupId, x + scrollStart, y, item, 8);
																	}
																}
																else
																{
																	drawImageItem(g, groupId, scrollStart + x, y, item);
																}
																GLLib.setClip(g, 0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
																continue;
															case 3:
																if (item[7] != 6 && item[7] != 15 || Game.altControls)
																{
																	drawImageItem(g, groupId, x, y, item);
																	continue;
																}
																if (GameCanvas.screenWidth > 1024)
																{
																	drawValueAt(g, groupId, x + scrollStart, y, item, 17);
																	continue;
																}
																drawValueAt(g, groupId, x + scrollStart, y, item, 8);
																continue;
															default:
																continue;
														}
													default:
														break;
												}
											}
											break;
										}
										if (item[5] == 47 && item[7] == 56 && Game.state != 26 && Game.showsControls() && !Game.hintShowing)
										{
											if (item[16] == 0)
											{
												if (Game.getController().uiState != 0 || cursorPos[0] == 3)
												{
													break;
												}
											}
											else
											{
												switch (cursorPos[0])
												{
													case 1:
													case 2:
														drawImageItem(g, groupId, x, scrollStart + y, item);
														continue;
													case 3:
														break;
													default:
														continue;
												}
											}
											drawImageItem(g, groupId, x, y, item);
										}
									}
								}
								break;
							case 28:
								if (j != 16 && j != 17)
								{
									short[] item = items[j];
									if (item != null)
									{
										switch (item[7])
										{
											case 2:
											case 6:
												if (Game.state != 26 && Game.getController().uiState == 0)
												{
													// On low memory the animations are loaded only for
													// this draw and released right after, so they never
													// remain in memory between frames.
													if (Game.isLowMemory())
													{
														initAnimations();
													}
													if (!Game.hintShowing || Game.hintId != 7 && Game.hintId != 22 || !Game.hintHighlight)
													{
														drawStatusItem(g, groupId, x, y, item);
													}
													if (Game.isLowMemory())
													{
														releaseAnimations();
													}
												}
												break;
											case 3:
											case 7:
												if (Game.state != 26)
												{
													if (Game.isLowMemory())
													{
														initAnimations();
													}
													if (Game.getController().uiState == 3 || Game.getController().uiState == 4)
													{
														drawStatusItem(g, groupId, x, y, item);
													}
													if (Game.isLowMemory())
													{
														releaseAnimations();
													}
												}
												break;
											default:
												if (Game.state != 26)
												{
													drawStatusItem(g, groupId, x, y, item);
												}
												break;
										}
									}
								}
								break;
							default:
								break;
						}
					}
				}
				break;
			}
			case 3:
			{
				short[][] items = actionTable[groupId];
				if (items != null)
				{
					for (int j = 0; j < items.length; j++)
					{
						switch (items[j][0])
						{
							case 23:
								drawTextEntry(g, groupId, x, y, items[j]);
								break;
							case 24:
								drawTextItem(g, groupId, x, y, items[j], null);
								break;
							case 27:
							{
								short[] item = items[j];
								if (item != null)
								{
									if (item[5] == 7)
									{
										if (Game.state == 26)
										{
											if (item[7] == 1 && !Game.altControls)
											{
												drawValueAt(g, groupId, x, y, item, 3);
												break;
											}
											drawImageItem(g, groupId, x, y, item);
										}
										break;
									}
									if (item[5] == 6 && Game.state == 26 && item[7] == 0)
									{
										drawValueAt(g, groupId, x, y, item, item[7] + frameShift);
									}
								}
								break;
							}
							default:
								break;
						}
					}
				}
				break;
			}
			case 4:
			{
				short[][] items = actionTable[groupId];
				if (items != null)
				{
					for (int j = 0; j < items.length; j++)
					{
						switch (items[j][0])
						{
							case 23:
								drawTextEntry(g, groupId, x, y, items[j]);
								break;
							case 24:
								drawTextItem(g, groupId, x, y, items[j], null);
								break;
							case 27:
								switch (items[j][7])
								{
									case 43:
										// center a layout made for 800x480
										x -= (BaseCanvas.screenWidth - 800) / 2;
										y -= (BaseCanvas.screenHeight - 480) / 2;
										switch (Game.getController().uiState)
										{
											case 1:
											case 2:
											case 5:
												if (!Inventory.blinkEnabled && !Game.isLowMemory())
												{
													drawImageItem(g, groupId, x, y, items[j]);
													continue;
												}
												if (Game.hintShowing && (Game.hintId == 13 || Game.hintId == 27) && Game.hintHighlight)
												{
													continue;
												}
												drawValueAt(g, groupId, x, y, items[j], 44);
												continue;
											default:
												continue;
										}
									case 45:
										if (Game.isLowMemory())
										{
											initAnimations();
										}
										drawImageItem(g, groupId, x, y, items[j]);
										if (Game.isLowMemory())
										{
											releaseAnimations();
										}
										continue;
									default:
										drawImageItem(g, groupId, x, y, items[j]);
										continue;
								}
							default:
								break;
						}
					}
				}
				break;
			}
			case 5:
			{
				short[][] items = actionTable[groupId];
				if (items != null)
				{
					for (int j = 0; j < items.length; j++)
					{
						switch (items[j][0])
						{
							case 23:
								drawTextEntry(g, groupId, x, y, items[j]);
								break;
							case 24:
								drawTextItem(g, groupId, x, y, items[j], null);
								break;
							case 27:
								drawImageItem(g, groupId, x, y, items[j]);
								break;
							case 28:
								if (items[j][7] == 6 && !Game.showOptional)
								{
									break;
								}
								drawStatusItem(g, groupId, x, y, items[j]);
								break;
							default:
								break;
						}
					}
				}
				break;
			}
			case 6:
			case 58:
			{
				short[][] items = actionTable[groupId];
				int mNum = QuestLog.preClearedCount;
				if (items != null)
				{
					int clipTop = LayoutCoordinates.LIST_CLIP_TOP;
					int clipH;
					if (GameCanvas.screenWidth > 1024)
					{
						clipTop = LayoutCoordinates.LIST_CLIP_TOP_LARGE;
						clipH = 352;
					}
					else
					{
						clipH = 260;
					}
					
					// slide offset of the panel: 0 when fully shown, 300 when hidden
					int animDelay;
					int mX;
					if (!active)
					{
						if (Game.currentTimeMs - lastPauseTime < 300L && (animDelay = (int) ((Game.currentTimeMs - lastPauseTime) * 1.5)) <= 300)
						{
							mX = 0;
						}
						else
						{
							animDelay = 300;
							mX = 0;
						}
					}
					else if (Game.currentTimeMs - lastPauseTime >= 300L)
					{
						mX = pageOffsetY;
						animDelay = 0;
					}
					else
					{
						animDelay = 300 - (int) ((Game.currentTimeMs - lastPauseTime) * 1.5);
						if (animDelay < 0)
						{
							animDelay = 0;
							mX = 0;
						}
						else
						{
							mX = 0;
						}
					}
					
					int mYPagePos;
					// More than four entries shift the list up by one row height (32, or 38 on
					// screens wider than 1024). With four or fewer, the clip top moves down by
					// that height instead.
					if (mNum > 4)
					{
						if (GameCanvas.screenWidth > 1024)
						{
							mYPagePos = -38;
						}
						else
						{
							mYPagePos = -32;
						}
					}
					else if (GameCanvas.screenWidth > 1024)
					{
						clipTop += 38;
						mYPagePos = 0;
					}
					else
					{
						clipTop += 32;
						mYPagePos = 0;
					}
					
					for (int j = 0; j < items.length; j++)
					{
						switch (items[j][0])
						{
							case 25:
								if (mNum > 0)
								{
									drawTextItem(g, groupId, x, y, items[j], String.valueOf(mNum));
								}
								continue;
							case 27:
								break;
							case 28:
								switch (j)
								{
									case 0:
										if (Game.currentTimeMs - lastFrameTimeMs < 3000L)
										{
											drawStatusItem(g, groupId, x, y, items[j]);
										}
										break;
									case 13:
									case 14:
									case 15:
									case 16:
									case 17:
										if (animDelay == 0)
										{
											// Rows 13..17 map to list positions gameOverFlag-1 ..
											// gameOverFlag+3, and positions outside 0..mNum-1 are
											// skipped. For example, gameOverFlag 2 and row 15 give
											// position 3. Only quests whose column 1 is 2 are
											// drawn, clipped to the list area.
											int mIndex = j - 14 + gameOverFlag;
											if (mIndex >= 0 && mIndex < mNum)
											{
												int mMIndex = QuestLog.getPreCleared(mIndex);
												if (mMIndex >= 0 && QuestLog.quests[mMIndex][1] == 2)
												{
													GLLib.setClip(g, 0, clipTop, GameCanvas.screenWidth, clipH);
													drawSpriteNamed(g, groupId, x, y + mYPagePos + mX, items[j], -1, -1, -1, null);
													GLLib.setClip(g, 0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
												}
											}
										}
										break;
									case 18:
										// The animations are loaded here when the list is empty or
										// memory is low, and released under the same condition
										// below. Both checks must stay symmetric.
										if (mNum == 0 || Game.isLowMemory())
										{
											initAnimations();
										}
										if (!Game.hintShowing || Game.hintId != 29 || !Game.hintHighlight)
										{
											drawStatusItem(g, groupId, x, y, items[j]);
										}
										if (mNum != 0 && !Game.isLowMemory())
										{
											break;
										}
										releaseAnimations();
										break;
									default:
										break;
								}
								break;
							default:
								continue;
						}
						// Rows of type 27 and 28 both reach this second switch, because the breaks
						// above leave only the outer switch. Type 25 and unknown types use
						// continue and skip it.
						short n = items[j][16];
						switch (j)
						{
							case 1:
							case 2:
							case 3:
							case 4:
							case 5:
								// Exactly one of rows 1..5 is drawn: the one whose column 16
								// equals mNum, or the one with 5 once mNum exceeds 4. It is
								// clipped to its own frame height above its anchor, so the slide
								// by animDelay reveals it gradually.
								if (animDelay != 300 && (n == mNum || n == 5 && mNum > 4))
								{
									AnimatedSprite animatedSprite = cells[items[j][5]][0].getFrameSource();
									int w = animatedSprite.getFrameWidth(items[j][7]);
									int h = animatedSprite.getFrameHeight(items[j][7]);
									GLLib.setClip(g, items[j][1], items[j][2] - h, w, h);
									drawImageItem(g, groupId, x, y + animDelay, items[j]);
									GLLib.setClip(g, 0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
								}
								break;
							case 6:
							case 7:
							case 8:
							case 9:
							case 10:
								if (animDelay != 300)
								{
									// Rows 6..10 use the same window as rows 13..17: row 7 is
									// position gameOverFlag. Each icon is clipped to
									// clipTop..clipTop+clipH and slides with animDelay.
									int mIndex = j - 7 + gameOverFlag;
									if (mIndex >= 0 && mIndex < mNum)
									{
										int mMIndex = QuestLog.getPreCleared(mIndex);
										if (mMIndex >= 0)
										{
											int mValue = QuestLog.getIconIndex(mMIndex);
											GLLib.setClip(g, 0, clipTop, GameCanvas.screenWidth, clipH);
											drawValueAt(g, groupId, x, y + animDelay + mYPagePos + mX, items[j], mValue);
											GLLib.setClip(g, 0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
										}
									}
								}
								break;
							case 11:
							case 12:
								if (animDelay != 300 && mNum > 4)
								{
									// Arrow rows show their alternate frame at the ends of the
									// list. Row 12 uses frame 10 on the first page (gameOverFlag
									// 0), and row 11 uses frame 9 when gameOverFlag is mNum-4, the
									// last four-entry page.
									if (j == 12 && gameOverFlag == 0)
									{
										drawValueAt(g, groupId, x, y + animDelay, items[j], 10);
										break;
									}
									if (j == 11 && gameOverFlag == mNum - 4)
									{
										drawValueAt(g, groupId, x, y + animDelay, items[j], 9);
										break;
									}
									drawImageItem(g, groupId, x, y + animDelay, items[j]);
								}
								break;
							case 19:
								if (mNum > 0)
								{
									drawImageItem(g, groupId, x, y, items[j]);
								}
								break;
							case 20:
								if (mNum > 0)
								{
									drawImageItem(g, groupId, x, y, items[j]);
								}
								break;
							default:
								break;
						}
					}
				}
				break;
			}
			case 7:
			case 55:
			{
				short[][] items = actionTable[groupId];
				if (items != null)
				{
					for (int j = 0; j < items.length; j++)
					{
						switch (items[j][0])
						{
							case 23:
								drawTextEntry(g, groupId, x, y, items[j]);
								break;
							case 24:
							{
								// Column 11 selects the kind of text. Below 8193 it is always
								// drawn; below 9216 it is drawn only when column 13 names
								// currentMenu. Higher values are list rows at scrollOffset +
								// column 13, and rows past groupSizes[currentMenu] are skipped.
								if (items[j][11] < 8193)
								{
									drawTextItem(g, groupId, x, y, items[j], null);
									break;
								}
								if (items[j][11] < 9216)
								{
									if (currentMenu == items[j][13])
									{
										drawTextItem(g, groupId, x, y, items[j], null);
									}
									break;
								}
								int row = scrollOffset + items[j][13];
								if (row < groupSizes[currentMenu])
								{
									String name = getItemName(itemIds2[currentMenu][row]);
									// The row for item 703 drops by a quarter of column 6 when a
									// signed-in, non-empty account name is shown and the panel is
									// collapsed. For example, column 6 = 40 gives a drop of 10.
									int rowY = itemIds2[currentMenu][row] == 703 && !Game.panelExpanded && Game.isSignedIn() && Game.accountName != null
											&& !Game.accountName.equals("") ? y + (items[j][6] >> 2) : y;
									drawTextItem(g, groupId, x + rowOffsetY, rowY, items[j], name);
								}
								break;
							}
							case 25:
								drawInfoRow(g, groupId, x, y, items[j]);
								break;
							case 27:
								drawEntry(g, groupId, x, y, items[j]);
								break;
							default:
								break;
						}
					}
				}
				break;
			}
			case 8:
			{
				short[][] items = actionTable[groupId];
				if (items != null)
				{
					// An exception anywhere stops drawing the rest of group 8 for this frame. Rows
					// already drawn stay visible.
					try
					{
						for (int j = 0; j < items.length; j++)
						{
							switch (items[j][0])
							{
								case 23:
									drawTextEntry(g, groupId, x, y, items[j]);
									break;
								case 24:
								{
									String name = getItemName(selectedItem);
									drawTextItem(g, groupId, x, y, items[j], name);
									break;
								}
								case 25:
									drawMenuItem(g, groupId, x, y, items[j]);
									break;
								case 27:
								{
									short[] item = items[j];
									if (item != null)
									{
										switch (item[5])
										{
											case 4:
												switch (item[7])
												{
													case -1:
														if (item[8] >= 0)
														{
															switch (item[8])
															{
																case 0:
																{
																	// The item's own sprite sits 53 slots after its
																	// index. If that cell is empty, the table image is
																	// drawn instead.
																	int spriteId = itemIndex(selectedItem) + 53;
																	if (cells[spriteId][0] == null)
																	{
																		drawImageItem(g, groupId, x, y, item);
																		break;
																	}
																	drawSpriteFrame(g, groupId, x, y, item, spriteId, 0, -1);
																	break;
																}
																default:
																	break;
															}
														}
														continue;
													case 21:
														drawFrames(g, groupId, x, y, item, selectedCategory, selectedItem);
														continue;
													case 26:
														if (Inventory.getItemState(selectedItem, Game.playerSlot + 6) != 0)
														{
															drawValueAt(g, groupId, x, y, item, 27);
															continue;
														}
														break;
													case 43:
														if (Inventory.getItemState(selectedItem, Game.playerSlot + 6) != 0)
														{
															drawValueAt(g, groupId, x, y, item, 44);
															continue;
														}
														break;
													default:
														drawImageItem(g, groupId, x, y, item);
														continue;
												}
												break;
											default:
												break;
										}
										drawImageItem(g, groupId, x, y, item);
									}
									break;
								}
								case 28:
									if (items[j][7] == 4)
									{
										if (musicOn)
										{
											drawStatusItem(g, groupId, x, y, items[j]);
											break;
										}
										// The row is copied into the shared buttonLayout so column
										// 24 can be replaced with 14361 without altering the row
										// in actionTable. The copy is overwritten on every call.
										GLLib.arrayCopy(items[j], 0, buttonLayout, 0, items[j].length);
										buttonLayout[24] = 14361;
										drawStatusItem(g, groupId, x, y, buttonLayout);
									}
									break;
								default:
									break;
							}
						}
					}
					catch (Exception ex)
					{
					}
				}
				break;
			}
			case 9:
			{
				short[][] items = actionTable[groupId];
				if (items != null)
				{
					for (int j = 0; j < items.length; j++)
					{
						switch (items[j][0])
						{
							case 23:
								drawTextEntry(g, groupId, x, y, items[j]);
								break;
							case 24:
								drawTextItem(g, groupId, x, y, items[j], null);
								break;
							case 27:
								if (items[j][5] == 38 && items[j][7] == 43 && !Game.optionEnabled)
								{
									drawValueAt(g, groupId, x, y, items[j], 44);
									break;
								}
								drawImageItem(g, groupId, x, y, items[j]);
								break;
							default:
								break;
						}
					}
				}
				break;
			}
			case 10:
			case 59:
			{
				short[][] items = actionTable[groupId];
				if (items != null)
				{
					for (int j = 0; j < items.length; j++)
					{
						switch (items[j][0])
						{
							case 23:
								drawTextEntry(g, groupId, x, y, items[j]);
								break;
							case 24:
								switch (items[j][13])
								{
									case 0:
										drawTextItem(g, groupId, x, y, items[j],
												GLLib.replaceParam(Game.getString(items[j][11]), String.valueOf(Game.scoreFor(Game.scoreIndex))));
										continue;
									case 1:
									{
										if (Game.remainingCount > 0)
										{
											drawTextItem(g, groupId, x, y, items[j], null);
											continue;
										}
										// When nothing remains, the text shows the remaining time
										// as a clock through parameter substitution.
										String text = GLLib.replaceParam(Game.getString(10244), formatClock(Game.getRemainingTime()));
										drawTextItem(g, groupId, x, y, items[j], text);
										continue;
									}
									default:
										drawTextItem(g, groupId, x, y, items[j], null);
										continue;
								}
							case 25:
								drawLayerObject(g, groupId, x, y, items[j]);
								break;
							case 27:
								drawOptionItem(g, groupId, x, y, items[j]);
								break;
							default:
								break;
						}
					}
				}
				break;
			}
			case 11:
				paintItems(g, groupId, x, y, actionTable[groupId]);
				break;
			case 12:
				paintEntries(g, groupId, x, y, actionTable[groupId]);
				break;
			case 13:
				drawRows(g, groupId, x, y, actionTable[groupId]);
				break;
			case 15:
				drawEntries2(g, groupId, x, y, actionTable[groupId]);
				break;
			case 16:
			case 17:
			case 18:
				drawElements(g, groupId, x, y, actionTable[groupId]);
				break;
			case 19:
				drawLayer(g, groupId, x, y, actionTable[groupId]);
				break;
			case 20:
				drawSprites(g, groupId, x, y, actionTable[groupId]);
				break;
			case 21:
				drawSprites2(g, groupId, x, y, actionTable[groupId]);
				break;
			case 22:
				drawVisibleSprites(g, groupId, x, y, actionTable[groupId]);
				break;
			case 23:
				drawSpriteList(g, groupId, x, y, actionTable[groupId]);
				break;
			case 24:
				paintMenuItems(g, groupId, x, y, actionTable[groupId]);
				break;
			case 25:
				paintMenuLabels(g, groupId, x, y, actionTable[groupId]);
				break;
			case 26:
				drawCells(g, groupId, x, y, actionTable[groupId]);
				break;
			case 27:
				applyItemEffects(g, groupId, x, y, actionTable[groupId]);
				break;
			case 28:
				drawMenuLabels(g, groupId, x, y, actionTable[groupId]);
				break;
			case 29:
				drawEntries(g, groupId, x, y, actionTable[groupId]);
				break;
			case 30:
				renderCommands(g, groupId, x, y, actionTable[groupId]);
				break;
			case 31:
				drawLayers(g, groupId, x, y, actionTable[groupId]);
				break;
			case 32:
			case 46:
			case 47:
				drawItems(g, groupId, x, y, actionTable[groupId]);
				break;
			case 33:
				paintText(g, groupId, x, y, actionTable[groupId]);
				break;
			case 34:
				paintCounter(g, groupId, x, y, actionTable[groupId]);
				break;
			case 35:
			case 48:
				paintMenuSprites(g, groupId, x, y, actionTable[groupId]);
				break;
			case 36:
				paintOverlay2(g, groupId, x, y, actionTable[groupId]);
				break;
			case 37:
				drawWidgets(g, groupId, x, y, actionTable[groupId]);
				break;
			case 38:
				drawLabeledWidgets(g, groupId, x, y, actionTable[groupId]);
				break;
			case 39:
				drawOptionList(g, groupId, x, y, actionTable[groupId]);
				break;
			case 40:
				drawDetailPanel(g, groupId, x, y, actionTable[groupId]);
				break;
			case 41:
				drawHeaderPanel(g, groupId, x, y, actionTable[groupId]);
				break;
			case 42:
				drawStageItems(g, groupId, x, y, actionTable[groupId]);
				break;
			case 43:
				drawPopup(g, groupId, x, y, actionTable[groupId]);
				break;
			case 44:
				drawHudSprites(g, groupId, x, y, actionTable[groupId]);
				break;
			case 45:
				drawConfirmPanel(g, groupId, x, y, actionTable[groupId]);
				break;
			case 49:
			case 52:
			{
				short[][] itemList = actionTable[groupId];
				if (itemList != null)
				{
					for (int j = 0; j < itemList.length; j++)
					{
						switch (itemList[j][0])
						{
							case 23:
								drawTextEntry(g, groupId, x, y, itemList[j]);
								break;
							case 27:
								drawImageItem(g, groupId, x, y, itemList[j]);
								break;
							default:
								break;
						}
					}
				}
				break;
			}
			case 54:
				drawResultPanel(g, groupId, x, y, actionTable[groupId]);
				break;
			case 60:
			{
				short[][] itemList = actionTable[groupId];
				if (itemList != null)
				{
					for (int j = 0; j < itemList.length; j++)
					{
						switch (itemList[j][0])
						{
							case 24:
								drawTextItem(g, groupId, x, y, itemList[j], null);
								break;
							case 27:
								drawImageItem(g, groupId, x, y, itemList[j]);
								break;
							case 28:
								drawStatusItem(g, groupId, x, y, itemList[j]);
								break;
							default:
								break;
						}
					}
				}
				break;
			}
			case 61:
				paintSpriteLayer(g, groupId, x, y, actionTable[groupId]);
				break;
			case 62:
				paintLayers(g, groupId, x, y, actionTable[groupId]);
				break;
			case 63:
				paintBonusLayers(g, groupId, x, y, actionTable[groupId]);
				break;
			case 64:
				paintOverlay(g, groupId, x, y, actionTable[groupId]);
				break;
			case 65:
				drawInfoPanel(g, groupId, x, y, actionTable[groupId]);
				break;
			// In state 50 only the first row is drawn, both as text and as an image. The table
			// must hold at least one row.
			case 67:
				if (Game.state == 50)
				{
					short[][] itemList = actionTable[groupId];
					if (itemList != null)
					{
						drawTextEntry(g, groupId, x, y, itemList[0]);
						drawImageItem(g, groupId, x, y, itemList[0]);
					}
					break;
				}
				drawExtraPanel(g, groupId, x, y, actionTable[groupId]);
				break;
			default:
				break;
		}
	}
}
