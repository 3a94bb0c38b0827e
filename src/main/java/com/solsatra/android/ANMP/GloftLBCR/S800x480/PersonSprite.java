/*
 * Keeps a fixed pool of moving sprites, walking persons and rail vehicles, that wander the map.
 * resetAll sizes the pool (20 slots on screens wider than 1024, else 8), refreshPool sets how many
 * slots are active from the current rating and clears them, and updateAll moves each live sprite
 * through onExit and spawns or reuses one after a time gap. Positions are kept scaled by 128
 * (shift 7) and advanced by per-update deltas that setDirection sets. Walkers turn when the cell
 * ahead is not of type 1; rail vehicles choose turns from layout flag bits once they have spent 20
 * updates on a tile. A direction of 0 marks a sprite as idle and reusable.
 */
package com.solsatra.android.ANMP.GloftLBCR.S800x480;

public final class PersonSprite extends Widget {

	/**
	 * Counts sprites created since the last reset or refresh; spawnPerson also uses it as the slot
	 * index for a new sprite.
	 */
	private static int maxPersons = 0;
	/**
	 * numTrains counts types 7 and 8 and numMaglev counts type 9; pickPersonType stops picking
	 * either kind once its count reaches 3, and only resetAll sets them back to zero.
	 */
	private static int numTrains = 0;
	private static int numMaglev = 0;

	// true while the person is on walkable ground or the train is on a rail tile
	private boolean mState = false;

	private static final int TRACK_DIRECTION_NORTH = 1;
	private static final int TRACK_DIRECTION_WEST = 2;
	private static final int TRACK_DIRECTION_SOUTH = 3;
	private static final int TRACK_DIRECTION_EAST = 4;
	/**
	 * 0 means idle; 1 to 4 are the TRACK_DIRECTION values.
	 */
	private int direction;
	/**
	 * Position in 1/128 pixel units; onExit turns it into pixels with a shift of 7.
	 */
	private int fixedX;
	private int fixedY;
	/**
	 * speedy is half of speed, so each step moves two units across for one unit down or up: speed
	 * 250 gives dx 250 and dy 125, about 1.95 px and 0.98 px per update.
	 */
	private int speed;
	private int speedy;
	private int dx;
	private int dy;

	private boolean mOnTrain = false;

	/**
	 * Order in which a blocked walker tries directions, starting from a random offset.
	 */
	private static int[] trackDirections = {
		TRACK_DIRECTION_NORTH,
		TRACK_DIRECTION_SOUTH,
		TRACK_DIRECTION_EAST,
		TRACK_DIRECTION_WEST};

	/**
	 * Updates spent on the current tile; turn records that a direction was chosen on it.
	 */
	private int turnCount;
	private boolean turn = false;
	private Building previousTile;
	static PersonSprite[] s_pSpriteSetBuf;
	private static long lastTrainSpawn = 0;
	/**
	 * On small screens this picks which half of the sprite ids 200 to 210 is loaded and which
	 * person types may spawn.
	 */
	private static boolean l_UseSpecial = false;

	/**
	 * Types 1 to 6, 10 and 11 are walkers at speed 250 or 200; types 7 to 9 are rail vehicles at
	 * speed 420 and add to the train counts. Type 1 keeps sprite 200, and an unknown type is
	 * logged and gets sprite 0.
	 */
	private PersonSprite(int type, int face, int zOrder) {
		mState = false;
		direction = 0;
		frameIndex = 1;
		setPosition(0,0);
		fixedX = fixedY = 0;
		clipped = true;
		pinned = false;

		int spriteId = 200;
		if (type == 1) {
			speed = 250;
			speedy = speed >> 1;
		} else if (type == 2) {
			spriteId = 201;
			speed = 250;
			speedy = speed >> 1;
		} else if (type == 3) {
			spriteId = 202;
			speed = 250;
			speedy = speed >> 1;
		} else if (type == 4) {
			spriteId = 203;

			speed = 250;
			speedy = speed >> 1;
		} else if (type == 5) {
			speed = 200;
			speedy = speed >> 1;
			spriteId = 204;
		} else if (type == 6) {
			speed = 200;
			speedy = speed >> 1;
			spriteId = 205;
		} else if (type == 7) { //train
			spriteId = 206;

			speed = 420;
			speedy = speed >> 1;
			mOnTrain = true;
			numTrains++;
		} else if (type == 8) { //train
			spriteId = 207;

			speed = 420;
			speedy = speed >> 1;
			mOnTrain = true;
			numTrains++;
		} else if (type == 9) { //train
			spriteId = 208;

			speed = 420;
			speedy = speed >> 1;
			mOnTrain = true;
			numMaglev++;
		}
		else if (type == 10) {
			speed = 200;
			speedy = speed >> 1;
			spriteId = 209;
		} else if (type == 11) {
			speed = 200;
			speedy = speed >> 1;
			spriteId = 210;
		} else {
			GLLib.debugLog("Error: Unknown Person type:" + type);
			spriteId = 0;
		}

		parent = GameState.createSprite(spriteId);
		lastTrainSpawn = GameState.currentTime;
		this.zOrder = 3;
	}

	public static void resetAll() {
		maxPersons = 0;
		PersonSprite.numTrains = PersonSprite.numMaglev = 0;
		lastTrainSpawn = 0;
		if (Screen.screenWidth > 1024) {
			s_pSpriteSetBuf = new PersonSprite[20];
		} else {
			s_pSpriteSetBuf = new PersonSprite[8];
		}
	}

	private static int maxPersonsToSpawn = 0;

	/**
	 * Active slots = cap - (99 - rating) / 10, clamped to 1..cap, with integer division. On a
	 * small screen, rating 59 gives 8 - 4 = 4, rating 99 gives 8, and rating 0 gives 8 - 9 = -1,
	 * clamped to 1.
	 */
	public static void refreshPool() {

		if (Screen.screenWidth > 1024) {
			maxPersonsToSpawn = (20) - ((99 - GameState.getRating(GameState.currentRating)) / 10);
			if (maxPersonsToSpawn <= 0) {
				maxPersonsToSpawn = 1;
			} else if (maxPersonsToSpawn > 20) {
				maxPersonsToSpawn = 20;
			}
		} else {
			maxPersonsToSpawn = (8) - ((99 - GameState.getRating(GameState.currentRating)) / 10);
			if (maxPersonsToSpawn <= 0) {
				maxPersonsToSpawn = 1;
			} else if (maxPersonsToSpawn > 8) {
				maxPersonsToSpawn = 8;
			}
		}

		if (s_pSpriteSetBuf == null) {

			// A missing pool only gets its sprites loaded here; the array itself is created by
			// resetAll.
			loadSprites();

		} else {

			for (int i = 0; i < PersonSprite.maxPersonsToSpawn; i++) {
				if (s_pSpriteSetBuf[i] != null) {
					s_pSpriteSetBuf[i] = null;
				}
			}

			maxPersons = 0;

			boolean l_OldUseSpecial = PersonSprite.l_UseSpecial;

			// The sprite set is reloaded only when this roll changes the flag, since loadSprites
			// chooses ids by the flag.
			l_UseSpecial = (GLLib.random(0, 2)) == 0;

			if (l_OldUseSpecial != PersonSprite.l_UseSpecial) {
				loadSprites();
			}

		}
	}

	/**
	 * Calling with the current direction does nothing, so turnCount and turn keep their values. A
	 * change resets them and sets deltas: NORTH moves right and up, WEST left and up, SOUTH right
	 * and down, EAST left and down, each with its own animation sequence 0 to 3.
	 */
	private void setDirection(int direction) {
		if (this.direction == direction) {
			return;
		}

		this.direction = direction;
		turnCount = 0;
		turn = true;

		switch (this.direction) {
			case TRACK_DIRECTION_NORTH:
				dx = speed;
				dy = -speedy;
				parent.setSequence(0, -1);
				break;

			case TRACK_DIRECTION_WEST:
				dx = -speed;
				dy = -speedy;
				parent.setSequence(1, -1);
				break;

			case TRACK_DIRECTION_SOUTH:
				dx = speed;
				dy = speedy;
				parent.setSequence(2, -1);
				break;

			case TRACK_DIRECTION_EAST:
				dx = -speed;
				dy = speedy;
				parent.setSequence(3, -1);
				break;
		}
	}

	/**
	 * Scans the active slots: the first empty one gets a new sprite, or the first idle sprite is
	 * placed at its start again. The result is true when either happens. lastTrainSpawn is updated
	 * even when nothing spawns, so the next attempt waits the full gap.
	 */
	private static boolean spawnPerson(int type) {
		boolean l_result = false;

		for (int i = 0; i < PersonSprite.maxPersonsToSpawn; i++) {
			if (s_pSpriteSetBuf[i] == null) {
				PersonSprite person = new PersonSprite(type, 0, 0);

				s_pSpriteSetBuf[PersonSprite.maxPersons] = person;

				PersonSprite.maxPersons++;
				person.placeAtStart();

				lastTrainSpawn = GameState.currentTime;

				l_result = true;
				break;
			} else if (s_pSpriteSetBuf[i].direction == 0) {
				s_pSpriteSetBuf[i].placeAtStart();
				lastTrainSpawn = GameState.currentTime;

				l_result = true;
				break;
			}
		}

		lastTrainSpawn = GameState.currentTime;

		return l_result;
	}

	/**
	 * A rail vehicle goes 58 px right of the first building with id 300 that has layout bit 16,
	 * heading north; if none exists, its direction stays as it was, so a new one stays idle. A
	 * walker starts at the centre of the camera view, heading south.
	 */
	private void placeAtStart() {
		if (this.mOnTrain) {
			if (GameState.getMap() != null) {
				Building buildings[] = GameState.getMap().buildings;
				if (buildings != null) {
					for (int i = 0; i < buildings.length; i++) {
						if (buildings[i] != null && buildings[i].buildingId == 300) {
							if (Building.isBitSet(buildings[i].layoutFlags, 16)) {
								// place train near border
								this.setPosition(buildings[i].x + 48 + 10, buildings[i].y);
								this.fixedX = x << 7;
								this.fixedY = y << 7;

								setDirection(PersonSprite.TRACK_DIRECTION_NORTH);
								break;
							}
						}
					}
				}
			}
		} else {
			setPosition(
				GameState.cameraX + Screen.screenWidth / 2,
				GameState.cameraY + Screen.screenHeight/2);
			fixedX = x << 7;
			fixedY = y << 7;
			setDirection(PersonSprite.TRACK_DIRECTION_SOUTH);
		}

	}

	/**
	 * This advances every sprite, then tries one spawn once GameState.currentTime is more than 20000
	 * past the last spawn on large screens, or 30000 on small ones.
	 */
	public static void updateAll() {
		for (int i = 0; i < PersonSprite.maxPersonsToSpawn; i++) {
			if (s_pSpriteSetBuf[i] != null) {
				s_pSpriteSetBuf[i].onExit();
			}
		}

		if (Screen.screenWidth > 1024) {
			if (GameState.currentTime - lastTrainSpawn > 20000) {
				spawnPerson(pickPersonType());
			}
		} else {
			if (GameState.currentTime - lastTrainSpawn > 30000) {
				spawnPerson(pickPersonType());
			}
		}
	}

	/**
	 * On small screens only odd types pass while the flag is false, and only even types while it
	 * is true; on large screens any type passes.
	 */
	private static int pickPersonType() {
		int l_result;
		boolean l_Even;
		boolean l_Special = Screen.screenWidth <= 1024 && l_UseSpecial;

		do {
			// On large screens l_Even and l_Special are both false, so only the train caps can
			// reject a roll. On a small screen with the flag false, a roll of 4 is rejected and a
			// roll of 7 is rejected once numTrains is 3.
			l_result = GLLib.random(1, 10);
			// small screens only use every other person type
			l_Even = Screen.screenWidth <= 1024 && l_result % 2 == 0;
		} while (l_Even && !l_Special || !l_Even && l_Special
				|| (l_result == 7 || l_result == 8) && numTrains >= 3 || l_result == 9 && numMaglev >= 3);

		return l_result;
	}

	/**
	 * Large screens load all eleven sprites. Small screens load only even ids while l_UseSpecial is
	 * false, or odd ids while it is true, and unload the rest.
	 */
	private static void loadSprites() {

		for (int i = 200; i <= 210; i++) {
			if (Screen.screenWidth > 1024) {
				GLLib.debugLog("LoadPersonSprites " + i);
				GameState.loadSpriteFrame(i);
			} else {
				if ((i % 2 == 1 && !PersonSprite.l_UseSpecial)
					|| (i % 2 == 0 && PersonSprite.l_UseSpecial)) {
					GameState.unloadSprite(i);
				} else {
					GLLib.debugLog("LoadPersonSprites " + i);
					GameState.loadSpriteFrame(i);
				}
			}
		}
	}

	@Override
	final void onEnter() {
		GLLib.enableEffect(18);
		GLLib.setEffectColor(GLLib.graphics);

		parent.paint();

		GLLib.disableEffect(18, true);
	}

	/**
	 * Each update adds the deltas, converts to pixels and advances the animation. Leaving the
	 * world bounds sets the sprite idle, so spawnPerson can reuse its slot.
	 */
	@Override
	final void onExit() {
		fixedX += dx;
		fixedY += dy;

		if (direction != 0) {
			setPosition(fixedX>>7, fixedY>>7);
			layoutDone = false;

			// check if we are outside the world
			if (x < 0 || x > GameState.worldWidth || y < 0 || y > GameState.worldHeight) {
				direction = 0;
				return;
			}

			parent.advance(GLLib.frameTime);
			placeSprite(parent, x, y);

			if (mOnTrain) {
				turnCount++;

				// No building under a rail vehicle makes it idle.
				Building tile = GameState.getMap().cellBuildingAt(x, y);
				if (tile == null) {
					// destroyed road?
					direction = 0;
					return;
				}

				// Entering a new tile restarts the count, so the turn check waits another 20
				// updates, which puts it near the tile centre.
				if (tile != previousTile) {
					turnCount = 0;
					turn = false;
				}
				previousTile = tile;

				// check turns at tile center
				if (!turn && turnCount >= 20) {

					// A tile other than rail (id 300) hides the vehicle; clearing previousTile
					// makes the next update restart the count.
					if (tile == null || tile.buildingId != 300) {
						mState = false;
						previousTile = null;
						return;
					}

					// pick the next direction from the rail layout flags
					if (!Building.isBitSet(tile.layoutFlags, 26)) {
						if (Building.isBitSet(tile.layoutFlags, 27)) {
							if (direction == TRACK_DIRECTION_EAST) {
								setDirection(TRACK_DIRECTION_SOUTH);
							} else {
								if (GLLib.random(0, 3) == 0) {
									setDirection(TRACK_DIRECTION_NORTH);
								}
							}
							turn = true;
						} else if (Building.isBitSet(tile.layoutFlags, 28)) {
							if (direction == TRACK_DIRECTION_NORTH) {
								setDirection(TRACK_DIRECTION_SOUTH);
							} else {
								if (GLLib.random(0, 3) == 0) {
									setDirection(TRACK_DIRECTION_EAST);
								}
							}
							turn = true;
						} else if (Building.isBitSet(tile.layoutFlags, 29)) {
							if (direction == TRACK_DIRECTION_SOUTH) {
								setDirection(TRACK_DIRECTION_NORTH);
							} else {
								if (GLLib.random(0, 3) == 0) {
									setDirection(TRACK_DIRECTION_WEST);
								}
							}
							turn = true;
						} else if (Building.isBitSet(tile.layoutFlags, 30)) {
							if (direction == TRACK_DIRECTION_WEST) {
								setDirection(TRACK_DIRECTION_NORTH);
							} else {
								if (GLLib.random(0, 3) == 0) {
									setDirection(TRACK_DIRECTION_SOUTH);
								}
							}
							turn = true;
						} else if (Building.isBitSet(tile.layoutFlags, 22)) {
							if (direction == TRACK_DIRECTION_SOUTH) {
								setDirection(TRACK_DIRECTION_NORTH);
							} else if (direction == TRACK_DIRECTION_EAST) {
								setDirection(TRACK_DIRECTION_WEST);
							}
						} else if (Building.isBitSet(tile.layoutFlags, 25)) {
							if (direction == TRACK_DIRECTION_EAST) {
								setDirection(TRACK_DIRECTION_SOUTH);
							} else if (direction == TRACK_DIRECTION_WEST) {
								setDirection(TRACK_DIRECTION_NORTH);
							}
						} else if (Building.isBitSet(tile.layoutFlags, 24)) {
							if (direction == TRACK_DIRECTION_SOUTH) {
								setDirection(TRACK_DIRECTION_EAST);
							} else if (direction == TRACK_DIRECTION_NORTH) {
								setDirection(TRACK_DIRECTION_WEST);
							}
						} else if (Building.isBitSet(tile.layoutFlags, 23)) {
							if (direction == TRACK_DIRECTION_NORTH) {
								setDirection(TRACK_DIRECTION_SOUTH);
							} else if (direction == TRACK_DIRECTION_WEST) {
								setDirection(TRACK_DIRECTION_EAST);
							}
						} else if (Building.isBitSet(tile.layoutFlags, 31)) {
							// change direction
							switch (direction) {
								case TRACK_DIRECTION_NORTH:
									setDirection(TRACK_DIRECTION_EAST);
									break;
								case TRACK_DIRECTION_WEST:
									setDirection(TRACK_DIRECTION_SOUTH);
									break;
								case TRACK_DIRECTION_SOUTH:
									setDirection(TRACK_DIRECTION_WEST);
									break;
								case TRACK_DIRECTION_EAST:
									setDirection(TRACK_DIRECTION_NORTH);
									break;
							}
						}
					}

					// Reached after any turn decision on a rail tile, which makes the vehicle
					// visible again.
					mState = true;
				}
			} else {
				// Layer 0 value 1 means walkable ground; any other value hides the walker but it
				// keeps moving.
				int tileLayer = GameState.getMap().cellBuildingTypeAt(0, x, y);
				if (tileLayer == 1) {
					mState = true;

					// Looks 8 updates ahead: with dx 250, dx << 3 is 2000, about 15.6 px.
					int nx = ((fixedX + (dx << 3)) >> 7);
					int ny = ((fixedY + (dy << 3)) >> 7);

					if (GameState.getMap().cellBuildingTypeAt(0, nx, ny) != 1) {
						// look for another walkable direction, starting at a random one
						int startDir = GLLib.random(0, 4);

						int n = 4;
						for (int j = 0; j < n; j++) {
							int dir = trackDirections[(j + startDir) % 4];

							int tdir = 0;
							switch (dir) {
								case TRACK_DIRECTION_NORTH:
									tdir = 3;
									break;
								case TRACK_DIRECTION_WEST:
									tdir = 1;
									break;
								case TRACK_DIRECTION_SOUTH:
									tdir = 2;
									break;
								case TRACK_DIRECTION_EAST:
									tdir = 4;
									break;
							}

							if (GameState.getMap().cellBuildingTypeAt(tdir, x, y) == 1) {
								setDirection(dir);
								break;
							}
						}
					}
				} else {
					mState = false;
				}
			}
		}
	}

	/**
	 * Idle sprites, and sprites that are off walkable ground or rail, are never drawn.
	 */
	@Override
	final boolean updateVisibility() {
		if (direction == 0 || !mState) return false;
		return super.updateVisibility();
	}

}
