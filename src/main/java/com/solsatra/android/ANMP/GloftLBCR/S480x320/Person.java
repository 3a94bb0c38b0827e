package com.solsatra.android.ANMP.GloftLBCR.S480x320;

/**
 * A city inhabitant walking along the roads.
 * Types 1-11 use the sprites 200-210.
 */
public final class Person extends Widget {
  private int direction;   // Which of the four directions we're travelling in; 0 means stopped.
  private boolean onPath;  // If true, we're on a road and may be drawn.
  private boolean usesTileMap; // Types 7-9 follow the road tiles and their turn flags.
  private int stepX;       // Per-frame step in fixed point
  private int stepY;       // Per-frame step in fixed point
  private boolean justTurned; // We just turned, so ignore tile properties until the next tile.
  private int stepCounter; // Steps since the last turn or tile change.
  private CityBuilding lastTile; // The last tile we were on.

  // We keep an array of persons as we create them, so they can be looked up later.
  private static int maxPersons;
  private static int personIndex = 0;
  static Person[] persons;

  private static long lastSpawnTime = 0;  // Time of the last spawn, to limit how often we add new persons
  private static boolean useOddSprites = false;
  private static int typeSevenEightCount;
  private static int typeNineCount;

  // Position in fixed point with 7 fractional bits.
  private int fixedX;      // x in fixed point
  private int fixedY;      // y in fixed point
  private int speed;       // The speed along x
  private int halfSpeed;   // The speed along y (half speed)

  private static int[] turnOrder = { 1, 3, 4, 2};  // Directions tried, from a random start, when the road ends

  /**
   * Resets stepCounter and sets justTurned only when the direction actually changes, so repeated
   * calls with the same value keep the counters. Directions move diagonally, with y at half the x
   * speed: 1 is +x/-y, 2 is -x/-y, 3 is +x/+y and 4 is -x/+y. Any other value, 0 included, stores
   * the direction but leaves stepX and stepY as they were.
   */
  private void setDirection( int newDirection ) {
    if (direction != newDirection) {
      direction = newDirection;
      stepCounter = 0;
      justTurned = true;
      switch( direction ) {
      case 1: stepX = speed; stepY = -halfSpeed; parent.setAnim(0,-1); break;
      case 2: stepX = -speed; stepY = -halfSpeed; parent.setAnim(1,-1); break;
      case 3: stepX = speed; stepY = halfSpeed; parent.setAnim(2,-1); break;
      case 4: stepX = -speed; stepY = halfSpeed; parent.setAnim(3,-1); break;
      }
    }
  }

  // Reset is called to clear out the existing Person array and places us
  // in the starting state for the map.
  public static void reset() {
    personIndex = 0;
    typeSevenEightCount = 0;
    typeNineCount = 0;
    lastSpawnTime = 0;

    // The array has 20 slots on screens wider than 1024 and 8 otherwise. refresh clamps maxPersons
    // to the same limit, so slot indexes stay in range.
    if (GameConfig.screenWidth > 1024) {
      persons = new Person[20];
    } else {
      persons = new Person[8];
    }
  }

  // Recomputes how many persons may walk around and drops the existing ones.
  public static void refresh() {
    if (GameConfig.screenWidth > 1024) {
      // Each 10 points the stat is below 99 removes one person, with the division rounding toward
      // zero. Stat 99 gives 20, stat 49 gives 15 and stat 0 gives 11. The result is then clamped
      // to 1..20.
      maxPersons = 20 - (( 99 - Game.getStatValue(Game.statIndex)) / 10);
      if (maxPersons <= 0) {
        maxPersons = 1;
      } else if (maxPersons > 20) {
        maxPersons = 20;
      }
    } else {
      // This is the same rule with a base of 8. Stat 0 gives 8 - 9 = -1, which is clamped up to 1.
      maxPersons = 8 - (( 99 - Game.getStatValue(Game.statIndex)) / 10);
      if (maxPersons <= 0) {
        maxPersons = 1;
      } else if (maxPersons > 8) {
        maxPersons = 8;
      }
    }

    if (persons == null) {
      // No persons yet, so only load the sprites.
      loadSprites();
    } else {
      // Drop all existing inhabitants.
      int i;
      // Only the first maxPersons slots are cleared, using the maxPersons just recomputed above.
      for (i = 0; i < maxPersons; i++) {
        if (persons[i] != null) {
          persons[i] = null;
        }
      }
      personIndex = 0; // We're going to start populating the array again from the beginning
      boolean oldOddSprites = useOddSprites;
      // The sprites are reloaded only when useOddSprites flips, since loadSprites swaps which half
      // is loaded.
      useOddSprites = (GLLib.u(0, 2) == 0);
      if (oldOddSprites != useOddSprites) {
        loadSprites(); // Reload sprites if different
      }
    }
  }

  // @param type The person type 1-11, which chooses the sprite
  private Person(int type, int xpos, int ypos) {
    int sprite;

    flags = 1;
    // The position stays at 0,0 until resetToStart places the person.
    setPosition(0, 0);

    fixedX = 0;
    fixedY = 0;

    visible = true;
    focused = false;
    usesTileMap = false;
    onPath = false; // Assume false until first frame
    justTurned = false;

    // Choose the proper sprite number to use, based on the type of inhabitant.
    switch( type ) {
    case 1:
      sprite = 200;
      speed = 250;
      halfSpeed = speed >> 1;
      break;
    case 2:
      sprite = 201;
      speed = 250;
      halfSpeed = speed >> 1;
      break;
    case 3:
      sprite = 202;
      speed = 250;
      halfSpeed = speed >> 1;
      break;
    case 4:
      sprite = 203;
      speed = 250;
      halfSpeed = speed >> 1;
      break;
    case 5:
      speed = 200;
      halfSpeed = speed >> 1;
      sprite = 204;
      break;
    case 6:
      speed = 200;
      halfSpeed = speed >> 1;
      sprite = 205;
      break;
    case 7:
      sprite = 206;
      speed = 420;
      halfSpeed = speed >> 1;
      usesTileMap = true;
      typeSevenEightCount ++;
      break;
    case 8:
      sprite = 207;
      speed = 420;
      halfSpeed = speed >> 1;
      usesTileMap = true;
      typeSevenEightCount ++;
      break;
    case 9:
      sprite = 208;
      speed = 420;
      halfSpeed = speed >> 1;
      usesTileMap = true;
      typeNineCount ++;
      break;
    case 10:
      speed = 200;
      halfSpeed = speed >> 1;
      sprite = 209;
      break;
    case 11:
      speed = 200;
      halfSpeed = speed >> 1;
      sprite = 210;
      break;
    default:
      sprite = 0;
      GLLib.an((new StringBuffer()).append("Error: Unknown Person type:").append(type).toString());
      break;
    }
    parent = Game.loadSprite(sprite);

    lastSpawnTime = Game.currentTime;
    align = 3;
  }

  // Spawn a person of the given type, reusing a stopped one if possible.
  private static boolean spawnPerson(int type) {
    int i;
    Person person;

    // This scans the first maxPersons slots. The first empty slot gets a new person. A stopped
    // person (direction 0) found before it is reused instead, and keeps its original type.
    i = 0;
    while (i < maxPersons) {
      if (persons[i] == null) {
        // Make an entirely new Person
        person = new Person(type, 0, 0);

        // Store the new person at the next free index.
        persons[personIndex] = person;
        // The new person goes to slot personIndex, not i. The two match while slots are filled
        // from 0 upward, as reset and refresh arrange.
        personIndex ++;
        person.resetToStart();
        lastSpawnTime = Game.currentTime;
        return true;
      } else if (persons[i].direction == 0) {
        // A stopped person can be used again right now.
        persons[i].resetToStart();
        lastSpawnTime = Game.currentTime;
        return true;
      }
      i ++;
    }
    // The spawn time is updated even when every slot is busy, so the next attempt waits a full
    // interval.
    lastSpawnTime = Game.currentTime;
    return false;
  }

  private void resetToStart() {
    int i;
    // Tile-walking types start at the first building with id 300 whose decor bit 16 is set, at x +
    // 38, heading in direction 1. With no city map, no buildings or no such building, position and
    // direction are unchanged, so a new person stays stopped and unseen.
    if (usesTileMap) {
      if (Game.getCityMap() == null) {
        return;
      }
      CityBuilding[] buildings = Game.getCityMap().buildings;
      if (buildings == null) {
        return;
      }
      for (i = 0; i < buildings.length; i ++) {
        if (buildings[i] == null) {
          continue;
        }
        if (buildings[i].buildingId != 300) {
          continue;
        }
        if (CityBuilding.hasBit(buildings[i].decorFlags, 16)) {
          // We found the spot we want to spawn this person at.
          setPosition(buildings[i].x + 28 + 10, buildings[i].y);
          // The fixed-point position must be synced after setPosition, because onExit derives x
          // and y from it. For example, x = 100 gives 12800.
          fixedX = x << 7;
          fixedY = y << 7;
          setDirection(1);
          return;
        }
      }
    } else {
      // Other types start at the centre of the current view, in map coordinates, heading in
      // direction 3.
      setPosition(Game.cameraX + (GameConfig.screenWidth / 2), Game.cameraY + (GameConfig.screenHeight / 2));
      fixedX = x << 7;
      fixedY = y << 7;
      setDirection(3);
    }
  }

  // Update the existing persons and spawn a new one on a timer.
  public static void updateAll() {
    int i;

    // onExit moves every existing person before any spawn is tried.
    for (i = 0; i < maxPersons; i ++) {
      if (persons[i] != null) {
        persons[i].onExit();
      }
    }

    // A new person is tried once Game.currentTime is more than 20000 past the last spawn attempt
    // on wide screens, or 30000 otherwise.
    if (GameConfig.screenWidth > 1024) {
      // Only spawn a new person every so-often.
      if (Game.currentTime - lastSpawnTime > 20000) {
        spawnPerson(pickType());
      }
    } else {
      // Only spawn a new person every so-often.
      if (Game.currentTime - lastSpawnTime > 30000) {
        spawnPerson(pickType());
      }
    }
  }

  private static int pickType() {
    int candidateType;
    // useOddSprites is cleared on every call, so on screens up to 1024 wide only odd candidate
    // types pass the parity check.
    useOddSprites = false;
    boolean oddSprites;
    while (true) {
      // This loops until a candidate passes. Types 7 and 8 together, and type 9 alone, are refused
      // once three of them have been constructed since reset.
      candidateType = GLLib.u(1, 10);
      if (GameConfig.screenWidth > 1024) {
        oddSprites = false;
      } else {
        oddSprites = (candidateType % 2 == 0);
      }
      if ((oddSprites && ! useOddSprites) || (! oddSprites && useOddSprites)) {
        continue;
      } else if ((candidateType != 7 && candidateType != 8) || (typeSevenEightCount < 3)) {
        if ((candidateType != 9) || (typeNineCount < 3)) {
          break;
        }
      }
    }
    return candidateType;
  }

  // On low resolutions only one half of the person sprites stays loaded; the other half is released.
  private static void loadSprites() {
    // Wide screens load all eleven sprites, 200-210. Otherwise, with useOddSprites false the even
    // sprites are released and the odd ones loaded; when it is true the halves are swapped.
    int i = 200;
    while (i <= 210) {
      if (GameConfig.screenWidth > 1024) {
        GLLib.an((new StringBuffer()).append("LoadPersonSprites ").append(i).toString());
        Game.loadSprite(i);
      } else if ((i % 2 == 0 && ! useOddSprites) || (i % 2 == 1 && useOddSprites)) {
        Game.releaseSprite(i);
      } else {
        GLLib.an((new StringBuffer()).append("LoadPersonSprites ").append(i).toString());
        Game.loadSprite(i);
      }
      i ++;
    }
  }

  @Override
  final void onEnter() {
    GLLib.bb(18);
    GLLib.bf(Game.graphics);
    parent.paint();
    GLLib.c(18, true);
  }

  // Routines to follow the path of the road.
  @Override
  final void onExit()
  {
    int divider = 0;
    int directionOffsetX = 0;
    int directionOffsetY = 0;
    int mappedDirection = 0;
    CityBuilding aTile = null;
    int startRandomDirection = 0;
    int checkDirection = 0;
    int i = 0;

    // Positions carry 7 fractional bits. A step of 250 moves about 1.95 pixels, and fixedX 12925
    // >> 7 gives x = 100.
    fixedX += stepX;
    fixedY += stepY;

    // If we're not supposed to move, we're stopped.
    if (direction != 0)  {
      // Get the real x, y position of the Person
      setPosition(fixedX >> 7, fixedY >> 7);
      // If we're not on the map, stop
      if (x >= 0 && x <= Game.mapWidth && y >= 0 && y <= Game.mapHeight) {
        // Place the Person within the framework so it will be drawn in the right place.
        directionOffsetX = GLLib.nY;
        parent.updateAnim(directionOffsetX);
        placeAt(parent, x, y);

        // Types that follow the road tiles
        if (usesTileMap) {
          stepCounter ++;

          // A position with no building stops the person, and nothing here restarts it; only
          // spawnPerson resets it.
          aTile = Game.getCityMap().getBuildingAt(x, y);
          if (aTile == null) {
            // We're not on a tile any more.
            direction = 0;
          } else {
            // We changed tiles, so turns are allowed again.
            if (aTile != lastTile) {
              stepCounter = 0;
              justTurned = false;
            }
            lastTile = aTile;

            // Only turn 20 steps into a tile, and not right after a turn.
            if (! justTurned && stepCounter >= 20) {
              // Any building other than id 300 marks the person off the path and clears lastTile.
              // It is then hidden while it keeps moving. onPath is set only after 20 steps on a
              // tile, so a tile walker starts out hidden.
              if (aTile != null && aTile.buildingId == 300) {
                // Bit 26 keeps us going straight.
                if (! CityBuilding.hasBit(aTile.decorFlags, 26)) {
                  // Bits 27-30: a forced turn for one direction, a random turn for the others.
                  if (CityBuilding.hasBit(aTile.decorFlags, 27)) {
                    if (direction == 4) {
                      setDirection(3);
                    } else if (GLLib.u(0, 3) == 0) {
                      setDirection(1);
                    }
                    // justTurned is set even when no turn happened, so each of these tiles gets a
                    // single decision until the next tile.
                    justTurned = true;
                  } else if (CityBuilding.hasBit(aTile.decorFlags, 28)) {
                    if (direction == 1) {
                      setDirection(3);
                    } else if (GLLib.u(0, 3) == 0) {
                      setDirection(4);
                    }
                    justTurned = true;
                  } else if (CityBuilding.hasBit(aTile.decorFlags, 29)) {
                    if (direction == 3) {
                      setDirection(1);
                    } else if (GLLib.u(0, 3) == 0) {
                      setDirection(2);
                    }
                    justTurned = true;
                  } else if (CityBuilding.hasBit(aTile.decorFlags, 30)) {
                    if (direction == 2) {
                      setDirection(1);
                    } else if (GLLib.u(0, 3) == 0) {
                      setDirection(3);
                    }
                    justTurned = true;
                  // Bits 22-25: corners, the turn depends on where we came from.
                  } else if (CityBuilding.hasBit(aTile.decorFlags, 22)) {
                    // Corner tiles set justTurned only through setDirection, so a heading these
                    // bits do not turn is tested again on every step.
                    if (direction == 3) {
                      setDirection(1);
                    } else if (direction == 4) {
                      setDirection(2);
                    }
                  } else if (CityBuilding.hasBit(aTile.decorFlags, 25)) {
                    if (direction == 4) {
                      setDirection(3);
                    } else if (direction == 2) {
                      setDirection(1);
                    }
                  } else if (CityBuilding.hasBit(aTile.decorFlags, 24)) {
                    if (direction == 3) {
                      setDirection(4);
                    } else if (direction == 1) {
                      setDirection(2);
                    }
                  } else if (CityBuilding.hasBit(aTile.decorFlags, 23)) {
                    if (direction == 1) {
                      setDirection(3);
                    } else if (direction == 2) {
                      setDirection(4);
                    }
                  } else if (CityBuilding.hasBit(aTile.decorFlags, 31)) {
                    // Reverse direction
                    switch (direction) {
                    // Each direction maps to its opposite diagonal: 1 and 4, 2 and 3.
                    case 1: setDirection(4); break;
                    case 2: setDirection(3); break;
                    case 3: setDirection(2); break;
                    case 4: setDirection(1); break;
                    }
                  }
                }
                onPath = true;
              } else {
                onPath = false;
                lastTile = null;
              }
            }
          }
        } else {
          // i is reused for the layer-0 value, where 1 means road.
          i = Game.getCityMap().getLayerValue(0, x, y);

          if (i == 1) {
            // We're on the road.
            onPath = true;
            // Check whether a point a few steps ahead is still on the road.
            divider = 3;
            // stepX << 3 looks eight steps ahead. At speed 200 that is 1600, or 12.5 pixels.
            directionOffsetX = (fixedX + (stepX << divider)) >> 7;
            directionOffsetY = (fixedY + (stepY << divider)) >> 7;
            if (Game.getCityMap().getLayerValue(0, directionOffsetX, directionOffsetY) != 1) {
              i = GLLib.u(0, 4);

              // Try the four directions, starting at a random one.
              for (divider = 0; divider < 4; divider ++) {
                // turnOrder entries map to the layer checked: direction 1 uses layer 3, 2 uses
                // layer 1, 3 uses layer 2 and 4 uses layer 4.
                startRandomDirection = (i + divider) % 4;
                switch( turnOrder[startRandomDirection] ) {
                case 1: mappedDirection = 3; break;
                case 2: mappedDirection = 1; break;
                case 3: mappedDirection = 2; break;
                case 4: mappedDirection = 4; break;
                default: mappedDirection = 0; break;
                }
                if (Game.getCityMap().getLayerValue(mappedDirection, x, y) == 1) {
                  checkDirection = turnOrder[startRandomDirection];
                  break;
                }
              }

              // If no direction's layer holds 1, the heading is kept. Picking the current heading
              // is a no-op in setDirection.
              if (checkDirection != 0) {
                setDirection(checkDirection);
              }

            }
          } else {
            onPath = false;
          }
        }
      } else {
        // Leaving the map (bounds inclusive) stops the person. updateVisibility then hides it, and
        // spawnPerson may reuse it.
        direction = 0;
      }
    }
  }

  // Override visibility check, to also include onPath.  If we're stopped or
  // not on a path, we're not drawn.
  @Override
  final boolean updateVisibility()  {
    if (direction == 0 || ! onPath)    {
      return false;
    }
    return super.updateVisibility();
  }
}
