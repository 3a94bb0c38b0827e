/*
 * Pooled moving figures drawn on the city map, with positions in fixed point using 7 fractional
 * bits. reset sizes the pool, and resetPool works out from a game stat how many slots are active
 * and refreshes the sprites. updateAll is the per-frame driver: it advances every pooled figure
 * through onExit, then spawns or reuses one once enough time has passed since the last spawn.
 * Types 7 to 9 steer along buildings with id 300 using adjacency bits. The other types wander
 * while the road flag under them is 1.
 */
package com.solsatra.android.ANMP.GloftLBCR.S320x240;

public final class Person extends Widget
{
    /**
     * Holds 20 slots on screens wider than 1024 and 8 otherwise; only the first poolLimit slots
     * are used.
     */
    static Person[] pool;
    // direction order used for the random turn search
    private static int[] turnOrder = {1, 3, 4, 2};

    /**
     * Slot where the next newly built Person is stored; reset and resetPool set it back to 0.
     */
    private static int poolIndex = 0;
    /**
     * GameState.currentTime of the last spawn attempt, whether it succeeded or not, or of the last
     * constructed Person.
     */
    private static long lastSpawnTime = 0;
    /**
     * On screens up to 1024 wide, chooses which half of sprites 200 to 210 loadSprites keeps:
     * false frees the even ids, true frees the odd ones.
     */
    private static boolean flipToggle = false;
    /**
     * Persons built as type 7 or 8; pickType stops choosing those types once this reaches 3, and
     * type9Count does the same for type 9.
     */
    private static int type7Count;
    private static int type9Count;
    /**
     * Number of active slots, from 1 up to the pool size, computed by resetPool.
     */
    private static int poolLimit;

    /**
     * Per-update step in 1/128 pixel units, set by setDirection; velocityY is half its magnitude,
     * giving a 2:1 diagonal.
     */
    private int velocityX;
    private int velocityY;
    /**
     * Updates spent on currentCell since entering it or last changing direction; path followers
     * consider a turn once it reaches 20.
     */
    private int stepCounter;
    /**
     * Building the path follower stood on at its last update, used to detect entering a new cell.
     */
    private CityBuilding currentCell;
    /**
     * Values 1 to 4 select one of four diagonal headings. 0 means stopped, which lets spawn reuse
     * the slot.
     */
    private int direction;
    /** Fixed-point position with 7 fractional bits */
    private int fixedX, fixedY;
    /**
     * True for types 7, 8 and 9, which steer by building adjacency bits instead of road flags.
     */
    private boolean followsPath;
    /**
     * Set once a turn decision is made on the current cell, so the decision is not repeated until
     * a new cell is entered.
     */
    private boolean turnPending;
    /**
     * True only while on a road or on an id-300 cell; updateVisibility hides the figure otherwise.
     */
    private boolean moving;
    private int speed;

    private int halfSpeed;

    /**
     * Must run before the other static methods, because it allocates pool. It also zeroes the
     * per-type counts, so existing figures no longer count toward the limit of 3.
     */
    public static void reset()
    {
        // Init pool
        poolIndex = 0;
        type7Count = type9Count = 0;
        lastSpawnTime = (long)0;
        if (GameConfig.screenWidth > 1024)
            pool = new Person[20];
        else
            pool = new Person[8];
    }

    public static void resetPool()
    {
        if (GameConfig.screenWidth > 1024)
        {
            // dynamic limit up to 20
            poolLimit = (20 - (99 - GameState.getStatValue(GameState.activeStat))/10);
            // Each 10 points the stat sits below 99 removes one slot. For example, a stat of 49
            // gives 20 - 5 = 15. At least one slot is always kept.
            if (poolLimit <= 0)
                poolLimit = 1;
            else if (poolLimit > 20)
                poolLimit = 20;
        }
        else
        {
            // dynamic limit up to 8
            poolLimit = (8 - (99 - GameState.getStatValue(GameState.activeStat))/10);
            // Example: a stat of 49 gives 8 - 5 = 3 slots, a stat of 0 gives 8 - 9 = -1 clamped to
            // 1, and 99 gives the full 8.
            if (poolLimit <= 0)
                poolLimit = 1;
            else if (poolLimit > 8)
                poolLimit = 8;
        }

        // With no pool yet, only the sprites are loaded. Otherwise the active slots are emptied so
        // later spawns rebuild their figures.
        if (Person.pool == null)
            Person.loadSprites();
        else
        {
            for (int i = 0; i < poolLimit; i++)
            {
                // clear slot
                if (Person.pool[i] != null)
                {
                    Person.pool[i] = null;
                }
            }
            Person.poolIndex = 0;

            boolean old_flip = flipToggle;
            // A new random half is picked, and the sprites are reloaded only when the half
            // actually changed.
            flipToggle = GLLib.random(0, 2) == 0;
            if (old_flip != flipToggle)
                Person.loadSprites();
        }
    }

    /**
     * Types 1 to 11 map to sprite ids 200 to 210 (type + 199) and to a speed: 250 for types 1 to
     * 4, 200 for 5, 6, 10 and 11, and 420 for path followers 7 to 9. An unknown type logs an error
     * and loads sprite 0.
     */
    private Person(int index, int mX, int mY)
    {
        moving = false;
        followsPath = false;
        turnPending = false;
        originIndex = 1;
        setPosition(0, 0);
        fixedX = 0;
        fixedY = 0;
        visible = true;
        clipped = false;
        int i = 0;
        switch (index)
        {
        case 1:
            speed = 250;
            halfSpeed = speed >> 1;
            i = 200;
            break;
        case 2:
            speed = 250;
            halfSpeed = speed >> 1;
            i = 201;
            break;
        case 3:
            speed = 250;
            halfSpeed = speed >> 1;
            i = 202;
            break;
        case 4:
            speed = 250;
            halfSpeed = speed >> 1;
            i = 203;
            break;
        case 5:
            speed = 200;
            halfSpeed = speed >> 1;
            i = 204;
            break;
        case 6:
            speed = 200;
            halfSpeed = speed >> 1;
            i = 205;
            break;
        case 7:
            speed = 420;
            halfSpeed = speed >> 1;
            i = 206;
            followsPath = true;
            type7Count++;
            break;
        case 8:
            speed = 420;
            halfSpeed = speed >> 1;
            i = 207;
            followsPath = true;
            type7Count++;
            break;
        case 9:
            speed = 420;
            halfSpeed = speed >> 1;
            i = 208;
            followsPath = true;
            type9Count++;
            break;
        case 10:
            speed = 200;
            halfSpeed = speed >> 1;
            i = 209;
            break;
        case 11:
            speed = 200;
            halfSpeed = speed >> 1;
            i = 210;
            break;
        default:
            GLLib.debugLog("Error: Unknown Person type:" + index);
            i = 0;
            break;
        }
        parent = GameState.loadSprite(i);
        lastSpawnTime = GameState.currentTime;
        state = 3;
    }

    /**
     * Does nothing when d equals the current heading. Otherwise it restarts stepCounter, marks a
     * turn as made and sets velocity and animation. Example: speed 250 and d = 1 gives velocityX
     * 250 and velocityY -125, about 1.95 pixels right and 0.98 up per update. A d outside 1 to 4
     * is stored but leaves velocity and animation unchanged.
     */
    private void setDirection(int d)
    {
        if(direction!=d)
        {
            direction = d;
            stepCounter = 0;
            turnPending = true;
            switch(direction)
            {
            case 1:
                velocityX = speed;
                velocityY = -halfSpeed;
                parent.setAnimation(0, -1);
                break;
            case 2:
                velocityX = -speed;
                velocityY = -halfSpeed;
                parent.setAnimation(1, -1);
                break;
            case 3:
                velocityX = speed;
                velocityY = halfSpeed;
                parent.setAnimation(2, -1);
                break;
            case 4:
                velocityX = -speed;
                velocityY = halfSpeed;
                parent.setAnimation(3, -1);
                break;
            default:
                break;
            }
        }
    }

    /**
     * Scans the first poolLimit slots and uses the first one that is empty or holds a stopped
     * figure. A new figure goes into slot poolIndex, which then advances; a stopped one is placed
     * back at its start. The spawn time is updated even when no slot qualifies, so failed attempts
     * are throttled like successful ones.
     */
    private static boolean spawn(int type)
    {
        boolean ret = false;
        for (int i = 0; i<poolLimit; i++)
        {
            if (Person.pool[i] == null)
            {
                Person person = new Person(type, 0, 0);
                Person.pool[poolIndex++] = person;
                person.placeOnStart();
                Person.lastSpawnTime = GameState.currentTime;
                ret = true;
                break;
            }
            else if ( Person.pool[i].direction == 0)
            {
                Person.pool[i].placeOnStart();
                Person.lastSpawnTime = GameState.currentTime;
                ret = true;
                break;
            }
        }
        Person.lastSpawnTime = GameState.currentTime;
        return ret;
    }

    /* place the person based on its type */
    private void placeOnStart()
    {
        // Path followers start 32 pixels right of the first id-300 building with adjacency bit 16
        // set, heading in direction 1. Without a map, a building array or such a building, the
        // figure keeps its old position and heading, so a new figure stays stopped.
        if (followsPath)
        {
            if(GameState.getMap()==null)
                return;
            CityBuilding[] buildings = GameState.getMap().buildings;
            if(buildings==null)
                return;
            for (int i = 0; i < buildings.length; i++)
            {
                if(buildings[i]==null)
                    continue;
                if(buildings[i].buildingId==300 && CityBuilding.testBit(buildings[i].adjacencyMask, 16))
                {
                    setPosition(buildings[i].posX + 22 + 10, buildings[i].posY);

                    // The fixed-point copy must follow the new position, or the next onExit would
                    // move on from the old fixed values.
                    fixedX = posX << 7;
                    fixedY = posY << 7;

                    setDirection( 1 );
                    break;
                }
            }
        }
        else
        {
            // place at the center of the screen
            setPosition(GameState.cameraX + GameConfig.screenWidth / 2, GameState.cameraY + GameConfig.screenHeight / 2);    // global pos

            fixedX = posX << 7;
            fixedY = posY << 7;

            // Wanderers start at the screen centre in world coordinates, heading in direction 3.
            setDirection( 3 );
        }
    }

    /**
     * Advances every active figure, then spawns at most one once more than 20000 time units of
     * GameState.currentTime have passed on wide screens, or 30000 on smaller ones.
     */
    public static void updateAll()
    {
        for (int i = 0; i < poolLimit; i++)
        {
            if (Person.pool[i] != null)
                Person.pool[i].onExit();
        }

        if (GameConfig.screenWidth > 1024)
        {
            if ((GameState.currentTime - Person.lastSpawnTime) > 20000)
                Person.spawn(Person.pickType());
        }
        else    // spawn less frequently
        {
            if ((GameState.currentTime - Person.lastSpawnTime) > 30000)
                Person.spawn(Person.pickType());
        }
    }

    /**
     * Clears flipToggle, then draws types until one passes. On screens up to 1024 wide, even types
     * are rejected because cond is true while flipToggle is false; on wider screens any type
     * passes. Types 7 and 8 are rejected once type7Count reaches 3, and type 9 once type9Count
     * reaches 3.
     */
    private static int pickType()
    {
        flipToggle = false;
        int i;
        boolean cond;
        do
        {
            i = GLLib.random(1, 10);
            cond = false;
            if (GameConfig.screenWidth <= 1024 && (i % 2 == 0))
                cond = true;
        } while ((cond && !flipToggle) || (!cond && flipToggle) || (((i == 7) || (i == 8)) && (type7Count >= 3)) || (i == 9 && type9Count >= 3));
        return i;
    }

    /**
     * Wide screens load all eleven sprites; narrower ones free the half chosen by flipToggle and
     * load the other half.
     */
    private static void loadSprites()
    {
        for (int i = 200; i <= 210; i++) // load or free each person sprite
        {
            if (GameConfig.screenWidth > 1024)
            {
                GLLib.debugLog("LoadPersonSprites "+i);
                GameState.loadSprite(i);
            }
            else if ((i % 2 == 0 && !flipToggle) || (i % 2 == 1 && flipToggle))
                GameState.freeSprite(i);
            else
            {
                GLLib.debugLog("LoadPersonSprites "+i);
                GameState.loadSprite(i);
            }

        }
    }

    /**
     * Draws the sprite under the world transform with GLLib state 18 switched off, and turns it
     * back on afterwards.
     */
    @Override
    final void onEnter()
    {
        GLLib.disableState(18);
        GLLib.setTransform(GameState.worldTransform);
        parent.draw();
        GLLib.enableState(18, true);
    }

    /**
     * The fixed position advances on every call, even while stopped, but the integer position and
     * the sprite follow only when direction is nonzero. Leaving the map bounds sets direction 0,
     * which frees the slot for spawn.
     */
    @Override
    final void onExit()
    {
        fixedX += velocityX;
        fixedY += velocityY;

        if (direction != 0)
        {
            setPosition(fixedX>>7,fixedY>>7);
            // set visible if within map dimension
            if (posX >= 0 && posX <= GameState.mapWidth &&
                    posY >= 0 && posY <= GameState.mapHeight )
            {
                parent.update(GLLib.frameTime);
                placeAt( parent, posX, posY);
                if (followsPath)
                {
                    stepCounter++;
                    CityBuilding cell = GameState.getMap().getBuildingAt(posX, posY);

                    // Stepping off every building stops the figure.
                    if (cell == null)
                        direction = 0;
                    else
                    {
                        // A new cell restarts the step count and allows a fresh turn decision.
                        if (cell != currentCell)
                        {
                            stepCounter = 0;
                            turnPending = false;
                        }
                        currentCell = cell;

                        // after enough steps on the same cell, decide on a turn
                        if (!turnPending && stepCounter >= 20)
                        {
                            // Bit 26 suppresses turning but still counts as moving. Bits 27 to 30
                            // force a turn from one heading and otherwise turn only when
                            // GLLib.random(0, 3) returns 0. Bits 22 to 25 turn from two headings,
                            // and bit 31 reverses the heading. The bits are tested in this order
                            // and only the first match applies.
                            if (cell != null && cell.buildingId == 300)
                            {
                                if (!CityBuilding.testBit(cell.adjacencyMask, 26))
                                {
                                    if (CityBuilding.testBit(cell.adjacencyMask, 27))
                                    {
                                        if (direction == 4)
                                            setDirection(3);
                                        else if (GLLib.random(0, 3) == 0)
                                            setDirection(1);
                                        turnPending = true;
                                    }
                                    else if (CityBuilding.testBit(cell.adjacencyMask, 28))
                                    {
                                        if (direction == 1)
                                            setDirection(3);
                                        else if (GLLib.random(0, 3) == 0)
                                            setDirection(4);
                                        turnPending = true;
                                    }
                                    else if (CityBuilding.testBit(cell.adjacencyMask, 29))
                                    {
                                        if (direction == 3)
                                            setDirection(1);
                                        else if (GLLib.random(0, 3) == 0)
                                            setDirection(2);
                                        turnPending = true;
                                    }
                                    else if (CityBuilding.testBit(cell.adjacencyMask, 30))
                                    {
                                        if (direction == 2)
                                            setDirection(1);
                                        else if (GLLib.random(0, 3) == 0)
                                            setDirection(3);
                                        turnPending = true;
                                    }
                                    else if (CityBuilding.testBit(cell.adjacencyMask, 22))
                                    {
                                        if (direction == 3)
                                            setDirection(1);
                                        else if (direction == 4)
                                            setDirection(2);
                                    }
                                    else if (CityBuilding.testBit(cell.adjacencyMask, 25))
                                    {
                                        if (direction == 4)
                                            setDirection(3);
                                        else if (direction == 2)
                                            setDirection(1);
                                    }
                                    else if (CityBuilding.testBit(cell.adjacencyMask, 24))
                                    {
                                        if (direction == 3)
                                            setDirection(4);
                                        else if (direction == 1)
                                            setDirection(2);
                                    }
                                    else if (CityBuilding.testBit(cell.adjacencyMask, 23))
                                    {
                                        if (direction == 1)
                                            setDirection(3);
                                        else if (direction == 2)
                                            setDirection(4);
                                    }
                                    else if (CityBuilding.testBit(cell.adjacencyMask, 31))
                                    {
                                        // turn back
                                        switch (direction)
                                        {
                                        case 1:
                                            setDirection(4);
                                            break;
                                        case 2:
                                            setDirection(3);
                                            break;
                                        case 3:
                                            setDirection(2);
                                            break;
                                        case 4:
                                            setDirection(1);
                                            break;
                                        default:
                                            break;
                                        }
                                    }
                                }
                                moving = true;
                            }
                            else // End of path
                            {
                                // On a cell that is not id 300, the figure keeps drifting on its
                                // heading while updateVisibility hides it.
                                moving = false;
                                currentCell = null;
                            }
                        }
                    }
                }
                else if (GameState.getMap().getRoadFlag(0, posX, posY) == 1)
                {
                    moving = true;
                    // position 8 steps ahead
                    int futureX = (fixedX + (velocityX << 3)) >> 7;
                    int futureY = (fixedY + (velocityY << 3)) >> 7;

                    if (GameState.getMap().getRoadFlag(0, futureX, futureY) != 1)
                    {
                        // Takes the first heading, starting from a random index in turnOrder,
                        // whose road flag layer at the current position is 1. Headings 1, 2, 3 and
                        // 4 map to layers 3, 1, 2 and 4. If no heading qualifies, the current one
                        // is kept.
                        int startIndex = GLLib.random(0,4);	// random start for a round robin over the four directions
                        for (int j = 0; j < 4; j++)
                        {
                            int i = turnOrder[(j + startIndex) % 4];
                            int dir;
                            switch( i )
                            {
                            case 1: dir = 3; break;
                            case 2: dir = 1; break;
                            case 3: dir = 2; break;
                            case 4: dir = 4; break;
                            default: dir = 0; break;
                            }
                            if (GameState.getMap().getRoadFlag(dir, posX, posY) == 1)
                            {
                                setDirection(i);
                                return;
                            }
                        }
                        return;
                    }
                }
                else
                    moving = false;

            }
            else
                direction = 0;
        }
    }

    /**
     * Runs the inherited check only for a figure that has a heading and is moving; any other
     * figure reports not visible.
     */
    @Override
    final boolean updateVisibility()
    {
        // skip the visibility check while not moving
        return direction != 0 && moving ? super.updateVisibility() : false;
    }
}
