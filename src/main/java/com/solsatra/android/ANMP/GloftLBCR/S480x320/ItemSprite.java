/*
 * Manages collectible drops in the city world, held in a static table of 30 sprites that updateAll
 * steps each frame through onExit and renderAll draws through onEnter. A drop drifts sideways,
 * settles, blinks, and then either is picked up by a pointer hit on its frame, which sends it
 * flying toward a HUD or reward-panel target, or times out. In both cases remove credits its
 * reward by type, and type 8 drops add to a 15 by 4 grid of collection counts that consume spends
 * and save/load persist. resetCache must run before any drop is created, and initTable before the
 * id-mapping helpers.
 */
package com.solsatra.android.ANMP.GloftLBCR.S480x320;

public final class ItemSprite extends Widget
{

	private static final int STATE_IDLE = 0;
	private static final int STATE_FALLING = 1;
	private static final int STATE_WAITING = 2;
	private static final int STATE_PICKED_UP = 3;
	/**
	 * Spawn offsets are cycled by rotation: the xoff entry becomes the drop's initial horizontal
	 * velocity and the yoff entry is added to its start y. rotation wraps on xoff.length but also
	 * indexes yoff, so both arrays need the same length.
	 */
	private static int[] xoff = { -700, -550, -400, -250, -100, 100, 250, 500, 550, 700 };
	private static int[] yoff = { 20, 30, 40, 50, 55, 55, 50, 40, 30, 20 };
	private static int[] localBounds = new int[4];
	/**
	 * Becomes true once one drop's hit test succeeds during a pass, so later drops in the same
	 * updateAll skip the test and a single touch picks up at most one drop per frame.
	 */
	private static boolean stateChecked = false;
	private static int rotation = 0;
	private static ItemSprite[] items;
	static BinaryDataTable itemTable;
	private static int maxRewardItems = 0;
	private static int maxUpgradeItems = 0;
	private static int maxWorkerItems = 0;
	private static long lastExpansionTime;
	private int type;
	private int slotId;
	private int column;
	private int row;
	private int state4;
	private long spawnTime;
	private long lastIdleTime;
	private long lastWaitTime;
	/**
	 * Indexed [column][row], 15 by 4; each value is stored through GameState.encodeValue and must
	 * be read through decodeValue.
	 */
	static short[][] itemCounts;

	/**
	 * When selectNext is set, the next drop placed into the table becomes pendingItem, and
	 * removing that drop fires event 13.
	 */
	static ItemSprite pendingItem = null;
	static boolean selectNext = false;
	/**
	 * Column of the type 8 drop whose panel scene renderAll is showing, or -1 when none is shown.
	 */
	static int activeSlot = -1;
	/**
	 * Shared result array for getSlotCoords that each call overwrites, so callers must copy it
	 * before calling again.
	 */
	private static int[] slotResult = new int[2];

	/**
	 * World positions are fixed-point with 7 fractional bits, so a startX of 100 gives x = 12800.
	 * The inherited width and height fields are reused as per-frame velocity.
	 */
	private ItemSprite(int startX, int startY, int type, int column, int row, int slotId)
	{
		this.type = type;
		this.slotId = slotId;
		this.column = column;
		this.row = row;
		if (type == 8)
		{
			// Type 8 drops get an animation chosen by column and play the animation chosen by row;
			// every other type shares one resource and picks its animation by type.
			parent = GameState.createAnimation(column + 24, 1);
		} else
		{
			parent = GameState.createAnimation(196, 1);
		}
		this.x = startX << 7;
		this.y = (yoff[rotation] + startY) << 7;
		visible = true;
		// Successive drops fan out: the first moves at -700 units per frame (about -5.5 pixels),
		// the next at -550, and so on, wrapping after ten.
		super.width = xoff[rotation];
		rotation++;
		if (rotation >= xoff.length)
		{
			rotation = 0;
		}
		switch (type)
		{
			case 0:
				parent.setAnimation(3, 1);
				break;
			case 1:
				parent.setAnimation(0, 1);
				break;
			case 2:
				parent.setAnimation(1, 1);
				break;
			case 3:
				parent.setAnimation(6, 1);
				break;
			case 4:
				parent.setAnimation(7, 1);
				break;
			case 5:
				parent.setAnimation(2, 1);
				break;
			case 6:
				parent.setAnimation(4, 1);
				break;
			case 7:
				parent.setAnimation(5, 1);
				break;
			case 8:
				parent.setAnimation(row, 1);
				break;
		}
		state4 = 0;
		spawnTime = GameState.currentTime;
	}

	// The type argument is ignored; items created here are always of type 8.
	static ItemSprite create(CityBuilding origin, int type, int column, int row)
	{
		// column and row become the itemCounts indices credited on removal; slotId is -1.
		return createAt(origin, 8, column, row, -1);
	}

	/**
	 * Nulls every table entry that holds the drop, then credits it: slotId is the amount for types
	 * 0 to 6, type 7 grants MessageBox.itemIndexBase only when it is non-negative, and type 8
	 * bumps its count and releases its animation. Other types credit nothing.
	 */
	private static void remove(ItemSprite item)
	{
		for (int i = 0; i < 30; i++)
		{
			if (items[i] == item)
			{
				items[i] = null;
			}
		}
		if (pendingItem != null && pendingItem == item)
		{
			GameState.triggerEvent(13);
			pendingItem = null;
		}
		switch (item.type)
		{
			case 0:
				GameState.addExperience(item.slotId, true);
				break;
			case 1:
				GameState.addCoins(item.slotId);
				break;
			case 2:
			case 3:
			case 4:
				GameState.addResources(item.slotId);
				break;
			case 5:
				GameState.addEnergy(item.slotId);
				break;
			case 6:
				GameState.addCash(item.slotId);
				break;
			case 7:
				if (MessageBox.itemIndexBase >= 0)
				{
					GameState.addRewardItem(MessageBox.itemIndexBase);
				}
				break;
			case 8:
				incrementCount(item.column, item.row);
				GameState.releaseAnimation(item.parent);
				break;
		}
	}

	static void initTable()
	{
		// Column 1 of rows 0, 6 and 12 gives the base item ids of three groups of six rows.
		// indexOf, getSlotCoords, getRow and getColumn all depend on these bases.
		itemTable = new BinaryDataTable().load("/10", 9);
		maxRewardItems = itemTable.values[0][1];
		maxUpgradeItems = itemTable.values[6][1];
		maxWorkerItems = itemTable.values[12][1];
	}

	/**
	 * Adds one before clamping, so a stored 99 becomes 100 and is written back as 99; quests are
	 * notified even when the count is capped.
	 */
	public static void incrementCount(int i, int j)
	{
		itemCounts[i][j] = GameState.encodeValue((short) (GameState.decodeValue(itemCounts[i][j]) + 1));
		if (GameState.decodeValue(itemCounts[i][j]) > 99)
		{
			itemCounts[i][j] = GameState.encodeValue((short) 99);
		}
		QuestManager.onCollectItem(i, j);
	}

	/**
	 * Maps a row (0 to 5, 6 to 11, anything else) and a column 0 to 3 onto an item id, four ids
	 * per row from the group base. For example, row 7 and column 2 give maxUpgradeItems + 4 + 2.
	 */
	public static int indexOf(int type, int obj)
	{
		int slot = 0;
		if (type >= 0 && type < 6)
		{
			slot = maxRewardItems + (type << 2) + obj;
		} else if (type >= 6 && type < 12)
		{
			slot = maxUpgradeItems + ((type - 6) << 2) + obj;
		} else
		{
			slot = maxWorkerItems + ((type - 12) << 2) + obj;
		}
		return slot;
	}

	/**
	 * Passes -1 for column and row; slotId is the amount that remove later credits.
	 */
	static ItemSprite createWithOffset(CityBuilding origin, int type, int slotId)
	{
		return createAt(origin, type, -1, -1, slotId);
	}

	/**
	 * Without an origin the drop starts at the world point under the screen centre; with one it
	 * starts at the origin's position, shifted right by half of its tileset's frame 0 when it has
	 * a tileset.
	 */
	private static ItemSprite createAt(CityBuilding origin, int type, int column, int row, int slotId)
	{
		int startX;
		int startY;
		if (origin == null)
		{
			startX = GameState.screenToWorld(GameState.cameraX + GameConfig.screenWidth / 2);
			startY = GameState.screenToWorld(GameState.cameraY + GameConfig.screenHeight / 2);
		} else
		{
			if (origin.tileset != null)
			{
				int halfW = origin.tileset.getFrameWidth(0) / 2;
				startX = origin.x + halfW;
				startY = origin.y;
			} else
			{
				startX = origin.x;
				startY = origin.y;
			}
		}
		ItemSprite sprite = new ItemSprite(startX, startY, type, column, row, slotId);
		for (int i = 0; i < 30; i++)
		{
			if (items[i] == null)
			{
				items[i] = sprite;
				if (selectNext)
				{
					pendingItem = sprite;
					selectNext = false;
				}
				return sprite;
			}
		}
		// When all 30 slots are taken the drop is never tracked: remove credits its reward at
		// once, and the untracked sprite is still returned.
		GLLib.debugLog("Item delete when AddItem");
		remove(sprite);
		return sprite;
	}

	/**
	 * Succeeds only when all four rows of the column hold at least 1 (canConsume). It takes one
	 * from each row, then grants the coins, resources and experience from entries 10, 11 and 12 of
	 * that table row when they are positive. On failure nothing changes and false is returned.
	 */
	public static boolean consume(int column)
	{
		if (canConsume(column))
		{
			for (int i = 0; i < 4; i++)
			{
				itemCounts[column][i] = GameState.encodeValue((short) (GameState.decodeValue(itemCounts[column][i]) - 1));
				if (GameState.decodeValue(itemCounts[column][i]) < 0)
				{
					itemCounts[column][i] = GameState.encodeValue((short) 0);
				}
			}
			if (itemTable.values[column][10] > 0)
			{
				GameState.addCoins(itemTable.values[column][10]);
			}
			if (itemTable.values[column][11] > 0)
			{
				GameState.addResources(itemTable.values[column][11]);
			}
			if (itemTable.values[column][12] > 0)
			{
				GameState.addExperience(itemTable.values[column][12], true);
			}
			return true;
		} else
		{
			return false;
		}
	}

	static boolean canConsume(int column)
	{
		for (int i = 0; i < 4; i++)
		{
			if (GameState.decodeValue(itemCounts[column][i]) <= 0)
			{
				return false;
			}
		}
		return true;
	}

	/**
	 * Inverts indexOf, but adds 21 to the row. For example, itemId = maxUpgradeItems + 6 gives 6/4
	 * + 27 = 28 and 6%4 = 2. Ids outside the first two ranges, including those below
	 * maxRewardItems, fall into the last branch.
	 */
	public static int[] getSlotCoords(int itemId)
	{
		if (itemId >= maxRewardItems && itemId < maxUpgradeItems)
		{
			slotResult[0] = (itemId - maxRewardItems) / 4 + 21;
			slotResult[1] = (itemId - maxRewardItems) % 4;
		} else if (itemId >= maxUpgradeItems && itemId < maxWorkerItems)
		{
			slotResult[0] = (itemId - maxUpgradeItems) / 4 + 27;
			slotResult[1] = (itemId - maxUpgradeItems) % 4;
		} else
		{
			slotResult[0] = (itemId - maxWorkerItems) / 4 + 33;
			slotResult[1] = (itemId - maxWorkerItems) % 4;
		}
		return slotResult;
	}

	/**
	 * Uses the same offset of 21 that getSlotCoords applies and that arrive and renderAll use for
	 * panel sprites (activeSlot + 21).
	 */
	public static int toSlotId(int reward)
	{
		return 21 + reward;
	}

	/**
	 * Returns the row in the numbering indexOf accepts: 0 to 5, 6 to 11, or 12 and up.
	 */
	public static int getRow(int id)
	{
		int row = 0;
		if (id >= maxRewardItems && id < maxUpgradeItems)
		{
			row = (id - maxRewardItems) / 4;
		} else if (id >= maxUpgradeItems && id < maxWorkerItems)
		{
			row = (id - maxUpgradeItems) / 4 + 6;
		} else
		{
			row = (id - maxWorkerItems) / 4 + 12;
		}
		return row;
	}

	public static int getColumn(int itemId)
	{
		if (itemId >= maxRewardItems && itemId < maxUpgradeItems)
		{
			return (itemId - maxRewardItems) % 4;
		} else if (itemId >= maxUpgradeItems && itemId < maxWorkerItems)
		{
			return (itemId - maxUpgradeItems) % 4;
		} else
		{
			return (itemId - maxWorkerItems) % 4;
		}
	}

	/**
	 * Writes the 60 decoded counts as shorts, in order of i then j, into 120 bytes; writeShort
	 * returns the advanced offset.
	 */
	public static void save(int slot)
	{
		GLLib.debugLog(new StringBuffer("Item.Save ").append(slot).toString());
		byte[] data = new byte[120];
		int offset = 0;
		for (int i = 0; i < 15; i++)
		{
			for (int j = 0; j < 4; j++)
			{
				offset = GLLib.writeShort(data, offset, GameState.decodeValue(itemCounts[i][j]));
			}
		}
		GameState.saveRecord(new StringBuffer("itemsave").append(slot).toString(), data);
	}

	/**
	 * Returns false when no record exists, leaving every count at zero.
	 */
	public static boolean load(int slot)
	{
		boolean loaded = false;
		GLLib.debugLog(new StringBuffer("Item.Load ").append(slot).toString());
		// Runs before the record is read, so the drop table and counts are wiped even when no save
		// exists.
		resetCache();
		byte[] data = GameState.loadRecord(new StringBuffer("itemsave").append(slot).toString());
		if (data != null)
		{
			int offset = 0;
			for (int i = 0; i < 15; i++)
			{
				for (int j = 0; j < 4; j++)
				{
					itemCounts[i][j] = GameState.encodeValue(GLLib.readShort(data, offset));
					offset += 2;
				}
			}
			loaded = true;
		}
		return loaded;
	}

	@Override
	public final void onEnter()
	{

		// World coordinates drop their 7 fractional bits, are converted to screen space and are
		// offset by the camera.
		int curX = GameState.worldToScreen(this.x >> 7) - GameState.cameraX;
		int curY = GameState.worldToScreen(this.y >> 7) - GameState.cameraY;
		parent.setPosition(curX, curY);
		switch (state4)
		{
			case STATE_IDLE:
			case STATE_FALLING:
			case STATE_PICKED_UP:
				parent.draw();
				break;
			case STATE_WAITING:
				// Blinks in 100 ms ticks and skips every third tick. For example, 250 ms gives
				// tick 2, which is drawn at half alpha, and 300 ms gives tick 3, which is not
				// drawn.
				long blinkInterval = 100L;
				long delta = (GameState.currentTime - lastWaitTime) / blinkInterval;
				if (delta % 3L != 0L)
				{
					parent.setAlpha(127);
					parent.draw();
					parent.setAlpha(-1);
				}
				break;
		}
	}

	/**
	 * Replaces the table without crediting drops still in it and sets every count to an encoded
	 * zero.
	 */
	static void resetCache()
	{
		items = new ItemSprite[30];
		stateChecked = false;
		rotation = 0;
		int[] dims = { 15, 4 };
		itemCounts = new short[dims[0]][dims[1]];
		for (int i = 0; i < 15; i++)
		{
			for (int j = 0; j < 4; j++)
			{
				itemCounts[i][j] = GameState.encodeValue((short) 0);
			}
		}
		pendingItem = null;
		selectNext = false;
	}

	/**
	 * Walks from slot 29 down, so higher slots get the first chance at this frame's single pickup.
	 * A removal during the pass only nulls an entry and never shifts the others.
	 */
	static void updateAll()
	{
		for (int i = 29; i >= 0; i--)
		{
			if (items[i] != null)
			{
				items[i].onExit();
			}
		}
		stateChecked = false;
	}

	/**
	 * Runs the panel scene for activeSlot over 3150 ms: alpha falls from 300 to 0 over 50 ms,
	 * holds at 0 until 3050 ms, rises back to 300 over 100 ms, and then the sprite is released.
	 */
	static void renderAll()
	{
		if (activeSlot != -1)
		{
			int alpha;
			long delta = GameState.currentTime - lastExpansionTime;
			if (delta < 50L)
			{
				// At delta 25 this gives 300 - 25*300/50 = 150.
				alpha = 300 - (int) ((delta * 300L) / 50L);
				MessageBox.drawScene(GLLib.graphics, 37, alpha, 0);
			} else if (delta < 3050L)
			{
				MessageBox.drawScene(GLLib.graphics, 37, 0, 0);
			} else if (delta < 3150L)
			{
				// At delta 3100 this gives (3100 - 3050) * 3 = 150.
				alpha = (int) (((delta - 50L) - 3000L) * 300L / 100L);
				MessageBox.drawScene(GLLib.graphics, 37, alpha, 0);
			} else
			{
				MessageBox.releaseSprite(activeSlot + 21);
				activeSlot = -1;
			}
		}
		for (int i = 0; i < 30; i++)
		{
			if (items[i] != null)
			{
				items[i].onEnter();
			}
		}
	}

	/**
	 * Despite its name, this is a hit test: it reports whether pointer 2 lies inside the current
	 * frame's rectangle in screen space. Without touch input, an open dialog that disallows pickup
	 * blocks it.
	 */
	private boolean isVisible()
	{
		if (!GameState.touchEnabled && GameState.currentDialog != null && !GameState.currentDialog.allowsPickup())
		{
			return false;
		} else
		{
			int dx = parent.getSprite().getFrameOffsetX(parent.getCurrentAnimation(), parent.getCurrentFrame());
			int dy = parent.getSprite().getFrameOffsetY(parent.getCurrentAnimation(), parent.getCurrentFrame());
			parent.getSprite().getFrameRect(localBounds, parent.getAbsoluteFrame(), 0, 0, 0);
			// localBounds is read as left, top, right, bottom, which is why width and height are
			// computed as differences below.
			localBounds[0] = localBounds[0] + GameState.worldToScreen(x >> 7) - GameState.cameraX + dx;
			localBounds[1] = localBounds[1] + GameState.worldToScreen(y >> 7) - GameState.cameraY + dy;
			localBounds[2] = localBounds[2] + GameState.worldToScreen(x >> 7) - GameState.cameraX + dx;
			localBounds[3] = localBounds[3] + GameState.worldToScreen(y >> 7) - GameState.cameraY + dy;
			return GLLib.isPointerInRect(2, localBounds[0], localBounds[1], localBounds[2] - localBounds[0], localBounds[3] - localBounds[1]);
		}
	}

	/**
	 * Velocity is one tenth of the screen distance to the target, shifted into fixed point. For
	 * example, a target x of 400 and a screenX of 300 give (100/10) << 7 = 1280 per frame.
	 */
	private void arrive()
	{
		state4 = STATE_PICKED_UP;
		int targetX = 0;
		int targetY = 0;
		if (type == 8)
		{
			int slot = column;
			lastExpansionTime = GameState.currentTime;
			if (activeSlot != -1)
			{
				MessageBox.releaseSprite(activeSlot + 21);
			}
			activeSlot = slot;
			MessageBox.loadSprite(slot + 21, 1);
			// Opening a new panel scene first releases the previous one and restarts the 3150 ms
			// timeline that renderAll follows.
			targetX = (MessageBox.rewardSlots[row] - parent.screenX) / 10 << 7;
			targetY = (MessageBox.rewardCounts[row] - parent.screenY) / 10 << 7;
			width = targetX;
			height = targetY;
		} else
		{
			GameState.updateHudLayout();
			int c = 0;
			if (!GameState.hudHidden)
			{
				if (type == 1)
				{
					c = MessageBox.edgeOffsets[0];
				} else if (type == 6)
				{
					c = MessageBox.edgeOffsets[1];
				} else if (type == 5)
				{
					c = MessageBox.edgeOffsets[2];
				}
			}
			targetX = (MessageBox.upgradeCosts[type] + c - parent.screenX) / 10 << 7;
			targetY = (MessageBox.upgradeLimits[type] - parent.screenY) / 10 << 7;
			width = targetX;
			height = targetY;
		}
		if (type == 1 || type == 6)
		{
			GameState.playSound(17, 1);
		} else
		{
			GameState.playSound(21, 1);
		}
	}

	/**
	 * Ignores stateChecked and picked-up drops, so it answers whether any other drop is under the
	 * pointer right now.
	 */
	public static boolean hasVisibleItem()
	{
		for (int i = 29; i >= 0; i--)
		{
			if (items[i] != null)
			{
				ItemSprite item = items[i];
				boolean vis;
				switch (item.state4)
				{
					case STATE_IDLE:
					case STATE_FALLING:
					case STATE_WAITING:
						vis = item.isVisible();
						break;
					default:
						vis = false;
						break;
				}
				if (vis)
				{
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Every remaining drop goes through remove, so leftovers are credited as if they had been
	 * collected.
	 */
	public static void clearAll()
	{
		GLLib.debugLog("Item.ClearRemains");
		if (items != null)
		{
			for (int i = 29; i >= 0; i--)
			{
				if (items[i] != null)
				{
					remove(items[i]);
				}
			}
		}
	}

	@Override
	public final void onExit()
	{
		boolean visible = false;
		switch (state4)
		{
			case STATE_IDLE:
				// Once stateChecked is set, visible stays false here, which blocks pickup for the
				// rest of the pass.
				if (!stateChecked)
				{
					visible = isVisible();
					stateChecked = visible;
				}
				// A hit within the first 500 ms after spawn still sets stateChecked, so no other
				// drop can be picked up in that frame.
				long elapsed = GameState.currentTime - spawnTime;
				if (visible && elapsed > 500L)
				{
					arrive();
					break;
				}
				if (parent.getCurrentFrame() == parent.getFrameCount() - 1)
				{
					state4 = STATE_FALLING;
					lastIdleTime = GameState.currentTime;
				}
				// The drift velocity decays by 1 per frame toward zero, so a start of -700 takes
				// 700 frames to stop.
				x += super.width;
				if (super.width > 0)
				{
					super.width--;
					if (super.width < 0)
					{
						super.width = 0;
					}
				}
				if (super.width < 0)
				{
					super.width++;
					if (super.width > 0)
					{
						super.width = 0;
					}
				}
				break;
			case STATE_FALLING:
				if (!stateChecked)
				{
					visible = isVisible();
					stateChecked = visible;
				}
				if (visible)
				{
					arrive();
					break;
				} else if (GameState.currentTime - lastIdleTime > 5000L)
				{
					state4 = STATE_WAITING;
					lastWaitTime = GameState.currentTime;
				}
				break;
			case STATE_WAITING:
				// After 3000 ms of blinking the drop is removed, and remove still credits its
				// reward.
				if (GameState.currentTime - lastWaitTime > 3000L)
				{
					remove(this);
					break;
				} else
				{
					if (!stateChecked)
					{
						visible = isVisible();
						stateChecked = visible;
					}
					if (visible)
					{
						arrive();
						break;
					}
				}
				break;
			case STATE_PICKED_UP:
				// Fast mode doubles each flight step.
				if (GameState.fastMode)
				{
					x += super.width << 1;
					y += super.height << 1;
				} else
				{
					x += super.width;
					y += super.height;
				}
				if (type == 8)
				{
					// Only y is compared, and removal happens once screenY is below the target
					// plus a margin of 25 pixels for type 8 drops and 50 pixels for the others.
					if (parent.screenY < MessageBox.rewardCounts[row] + 25)
					{
						remove(this);
						GLLib.debugLog("DELETE");
					}
				} else if (parent.screenY < MessageBox.upgradeLimits[type] + 50)
				{
					remove(this);
				}
				break;
		}
		parent.update(GLLib.frameDelta);
	}

}
