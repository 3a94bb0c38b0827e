/*
 * Manages up to 30 pickup items that appear at a building or the screen centre, drift while their
 * spawn animation plays, wait to be tapped, then fly to a HUD target or blink and expire. Each
 * item steps through state6 (0 spawning, 1 landed, 2 blinking, 3 flying) in onExit, called by
 * updateAll, and is painted by drawAll through onEnter. Removing an item pays its reward by kind;
 * kind 8 items add to a 15×4 grid of collection counts that useItem spends and saveItems and
 * loadItems persist. reset must run before any item is created, and loadTables before the id
 * mapping methods.
 */
package com.solsatra.android.ANMP.GloftLBCR.S800x480;

import java.lang.reflect.Array;

public final class FloatingItem extends Widget
{
    /**
     * First ids of the three six-row sections of the collection grid, read by loadTables from
     * column 1 of table rows 0, 6 and 12.
     */
    private static int        sectionStart0;
    private static int        sectionStart1;
    private static int        sectionStart2;
    /**
     * Time the latest kind 8 item was tapped; drawAll times the collection banner fade from it.
     */
    private static long       lastSpawnTime;
    /**
     * Collection grid cell for kind 8 items, -1 for other kinds; slotRow also picks the sprite and
     * the banner, slotColumn the animation sequence and the HUD anchor.
     */
    private int               slotRow;
    private int               slotColumn;
    private int               state6;
    /**
     * Reward type as paid by removeItem: 0 money, 1 cash, 2 to 4 experience, 5 energy, 6
     * reputation, 7 map unlock, 8 collection item.
     */
    private int               kind;
    /**
     * Reward amount paid by removeItem for kinds 0 to 6; -1 for kind 8.
     */
    private int               resId;
    /**
     * Creation time; a tap in the first 500 ms of the spawn phase does not activate the item.
     */
    private long              createdAt;
    private static FloatingItem items[];
    /**
     * Start of the blinking phase, used for the blink cycle and the 3000 ms expiry.
     */
    private long              phaseStart;
    /**
     * Initial horizontal velocities in 1/128 units per update, handed out in turn with the
     * matching vertical start offsets in yOffsets; both have ten entries and share spawnIndex.
     */
    private static int        xOffsets[] = { -700, -550, -400, -250, -100, 100, 
            250, 500, 550, 700 };
    private static int        yOffsets[] = { 20, 30, 40, 50, 55, 55, 50, 40, 
            30, 20 };
    /**
     * Scratch rectangle (left, top, right, bottom) reused by every checkCollision call.
     */
    private static int        screenBounds[] = new int[4];
    /**
     * Set once an item claims the pointer in the current update so items processed later skip
     * their hit test; updateAll clears it after the whole pass.
     */
    private static boolean    checkedFlag = false;
    private static int        spawnIndex = 0;
    /**
     * Time the item entered state 1; after 5000 ms it starts blinking.
     */
    private long              landTime;
    /**
     * Table loaded from "/10"; rows match collection grid rows, column 1 holds section start ids
     * and columns 10 to 12 the cash, experience and money that useItem pays.
     */
    static ArgTypeTable       itemTable;
    /**
     * Item created right after pendingFlag was set; removing it clears notification 13.
     */
    static FloatingItem       pendingItem = null;
    static boolean            pendingFlag = false;
    /**
     * Grid row of the last tapped kind 8 item whose banner is showing, or -1 when none is.
     */
    static int                pendingIndex = -1;
    /**
     * Collection counts per grid row and column, always written through GameState.encodeShort and
     * read through decodeShort, kept within 0 to 99.
     */
    static short              itemCounts[][];
    /**
     * Shared result array of itemCoords; each call overwrites it.
     */
    private static int        idBuffer[] = new int[2];

    private FloatingItem( int tileX, int tileY, int kind, int slotRow, int slotColumn, int resId )
    {
        this.kind = kind;
        this.resId = resId;
        this.slotRow = slotRow;
        this.slotColumn = slotColumn;
        // Kind 8 items use a per-row sprite (slotRow + 24); every other kind shares sprite 196.
        if ( kind == 8 )
        {
            parent = GameState.createSprite( slotRow + 24, 1 );
        } else
        {
            parent = GameState.createSprite( 196, 1 );
        }
        // Positions are fixed point with 7 fractional bits, so x holds tileX * 128.
        x = tileX << 7;
        y = ( yOffsets[spawnIndex] + tileY ) << 7;
        clipped = true;
        // alignment starts as the horizontal drift velocity; onExit adds it to x and decays it
        // toward zero.
        alignment = xOffsets[spawnIndex];
        // spawnIndex wraps after the tenth spawn so the offsets repeat in the same order.
        if ( ++spawnIndex >= xOffsets.length )
        {
            spawnIndex = 0;
        }
        // Each reward kind has its own animation sequence; kind 8 uses its grid column as the
        // sequence.
        switch ( kind )
        {
            case 0: // '\0'
                parent.setSequence( 3, 1 );
                break;

            case 1: // '\001'
                parent.setSequence( 0, 1 );
                break;

            case 2: // '\002'
                parent.setSequence( 1, 1 );
                break;

            case 3: // '\003'
                parent.setSequence( 6, 1 );
                break;

            case 4: // '\004'
                parent.setSequence( 7, 1 );
                break;

            case 5: // '\005'
                parent.setSequence( 2, 1 );
                break;

            case 6: // '\006'
                parent.setSequence( 4, 1 );
                break;

            case 7: // '\007'
                parent.setSequence( 5, 1 );
                break;

            case 8: // '\b'
                parent.setSequence( slotColumn, 1 );
                break;
        }
        state6 = 0;
        createdAt = GameState.currentTime;
    }

    /**
     * Creates a kind 8 collection item for grid cell (j, k), with -1 as its amount.
     */
    static FloatingItem spawnItem( Building building, int i, int j, int k )
    {
        return createItem( building, 8, j, k, -1 );
    }

    private static FloatingItem createItem( Building building, int kind, int slotRow, int slotColumn, int resId )
    {
        int tileX;
        int tileY;
        // With no building the item appears at the world point under the screen centre; a building
        // with an image places it at the horizontal middle of frame 0, otherwise at the building's
        // own x and y.
        if ( building == null )
        {
            tileX = GameState.toWorld( GameState.cameraX + ( ( Screen.screenWidth ) / 2 ) );
            tileY = GameState.toWorld( GameState.cameraY + ( ( Screen.screenHeight ) / 2 ) );
        } else if ( building.image != null )
        {
            int i2 = building.image.getFrameWidth( 0 ) / 2;
            tileX = building.x + i2;
            tileY = ( building.y );
        } else
        {
            tileX = ( building.x );
            tileY = ( building.y );
        }
        FloatingItem item = new FloatingItem( tileX, tileY, kind, slotRow, slotColumn, resId );
        // Stores the item in the first free of the 30 slots; when all are taken the item is
        // removed at once, which pays its reward immediately, and it is returned without being
        // stored.
        int i3 = 0;
        do
        {
            if ( i3 >= 30 )
            {
                GLLib.debugLog( "Item delete when AddItem" );
                removeItem( item );
                return item;
            }
            if ( items[i3] == null )
            {
                break;
            }
            i3++;
        } while ( true );
        items[i3] = item;
        // A set pendingFlag marks only the next created item as pendingItem, then clears itself.
        if ( pendingFlag )
        {
            pendingItem = item;
            pendingFlag = false;
        }
        return item;
    }

    private static void removeItem( FloatingItem item )
    {
        // Clears every slot holding the item; an item that was never stored is still paid out
        // below, which createItem depends on when the array is full.
        for ( int i = 0; i < 30; i++ )
        {
            if ( items[i] == item )
            {
                items[i] = null;
            }
        }

        if ( pendingItem != null && pendingItem == item )
        {
            GameState.clearNotification( 13 );
            pendingItem = null;
        }
        // Pays the reward for the item's kind on every removal, including expiry, a full array and
        // clearAll.
        switch ( item.kind )
        {
            case 8: // '\b'
                // Kind 8 adds one to its grid cell and hands its sprite back to GameState.
                incrementCount( item.slotRow, item.slotColumn );
                GameState.releaseSprite( item.parent );
                break;

            case 0: // '\0'
                GameState.addMoney( item.resId, true );
                break;

            case 1: // '\001'
                GameState.addCash( item.resId );
                break;

            case 2: // '\002'
            case 3: // '\003'
            case 4: // '\004'
                GameState.addExperience( item.resId );
                break;

            case 5: // '\005'
                GameState.addEnergy( item.resId );
                break;

            case 6: // '\006'
                GameState.addReputation( item.resId );
                break;

            case 7: // '\007'
                // Kind 7 unlocks ElementPanel.mapIndex only when it is not negative.
                if ( ElementPanel.mapIndex >= 0 )
                {
                    GameState.unlockMap( ElementPanel.mapIndex );
                }
                break;

            default:
                return;
        }
    }

    static void loadTables()
    {
        itemTable = ( new ArgTypeTable() ).load( "/10", 9 );
        sectionStart0 = itemTable.values[0][1];
        sectionStart1 = itemTable.values[6][1];
        sectionStart2 = itemTable.values[12][1];
    }

    public static void incrementCount( int buildingIndex, int itemIndex )
    {
        // The count is raised by one and clamped at 99, so a count of 99 stays 99; the quest hook
        // still runs when the count was already at the cap.
        itemCounts[buildingIndex][itemIndex] = GameState.encodeShort( ( short ) ( GameState.decodeShort( itemCounts[buildingIndex][itemIndex] ) + 1 ) );
        if ( GameState.decodeShort( itemCounts[buildingIndex][itemIndex] ) > 99 )
        {
            itemCounts[buildingIndex][itemIndex] = GameState.encodeShort( ( short ) 99 );
        }
        QuestManager.onCollectItem( buildingIndex, itemIndex );
    }

    public static int slotIndex( int row, int column )
    {
        // Each section covers six rows of four columns, so row 7 column 2 gives sectionStart1 + 4
        // + 2; any row from 12 up, or a negative row, falls to the third section.
        if ( row >= 0 && row < 6 )
        {
            return sectionStart0 + ( row << 2 ) + column;
        } else if ( row >= 6 && row < 12 )
        {
            return sectionStart1 + ( ( row - 6 ) << 2 ) + column;
        } else
        {
            return sectionStart2 + ( ( row - 12 ) << 2 ) + column;
        }

    }

    static FloatingItem spawnWithId( Building building, int i, int j )
    {
        return createItem( building, i, -1, -1, j );
    }

    public static boolean useItem( int slotRow )
    {
        // On success each of the row's four counts drops by one and the row's table columns 10, 11
        // and 12 pay cash, experience and money when positive; on failure nothing changes.
        if ( canUse( slotRow ) )
        {
            for ( int i = 0; i < 4; i++ )
            {
                itemCounts[slotRow][i] = GameState.encodeShort( ( short ) ( GameState.decodeShort( itemCounts[slotRow][i] ) - 1 ) );
                if ( GameState.decodeShort( itemCounts[slotRow][i] ) < 0 )
                {
                    itemCounts[slotRow][i] = GameState.encodeShort( ( short ) 0 );
                }
            }

            if ( itemTable.values[slotRow][10] > 0 )
            {
                GameState.addCash( itemTable.values[slotRow][10] );
            }
            if ( itemTable.values[slotRow][11] > 0 )
            {
                GameState.addExperience( itemTable.values[slotRow][11] );
            }
            if ( itemTable.values[slotRow][12] > 0 )
            {
                GameState.addMoney( itemTable.values[slotRow][12], true );
            }
            return true;
        } else
        {
            return false;
        }
    }

    // True only when every item of the row has a positive count
    static boolean canUse( int i )
    {
        for ( int j = 0; j < 4; j++ )
        {
            if ( GameState.decodeShort( itemCounts[i][j] ) <= 0 )
            {
                return false;
            }
        }

        return true;
    }

    public static int[] itemCoords( int id )
    {
        // Inverse of slotIndex: entry 0 is the grid row plus 21, the same offset activate and
        // drawAll add to a row, and entry 1 is the column. For id = sectionStart1 + 9 the result
        // is {29, 1}, since 9 / 4 + 2 * 6 + 14 + 1 = 29; ids outside the first two ranges,
        // including ids below sectionStart0, use the third section.
        if ( id >= sectionStart0 && id < sectionStart1 )
        {
            idBuffer[0] = ( id - sectionStart0 ) / 4 + 1 * 6 + 14 + 1;
            idBuffer[1] = ( id - sectionStart0 ) % 4;
        } else if ( id >= sectionStart1 && id < sectionStart2 )
        {
            idBuffer[0] = ( id - sectionStart1 ) / 4 + 2 * 6 + 14 + 1;
            idBuffer[1] = ( id - sectionStart1 ) % 4;
        } else
        {
            idBuffer[0] = ( id - sectionStart2 ) / 4 + 3 * 6 + 14 + 1;
            idBuffer[1] = ( id - sectionStart2 ) % 4;
        }
        return idBuffer;
    }

    public static int toResourceId( int id )
    {
        return id + 14 + 1 + 6;
    }

    public static int itemRow( int id )
    {
        // Grid row of an id, the inverse of slotIndex: sectionStart2 + 5 gives 5 / 4 + 12 = 13.
        if ( id >= sectionStart0 && id < sectionStart1 )
        {
            return ( id - sectionStart0 ) / 4;
        }
        if ( id >= sectionStart1 && id < sectionStart2 )
        {
            return ( id - sectionStart1 ) / 4 + 1 * 6;
        } else
        {
            return ( id - sectionStart2 ) / 4 + 2 * 6;
        }
    }

    public static int itemColumn( int id )
    {
        // Grid column is the id's offset within its section modulo 4.
        if ( id >= sectionStart0 && id < sectionStart1 )
        {
            return ( id - sectionStart0 ) % 4;
        }
        if ( id >= sectionStart1 && id < sectionStart2 )
        {
            return ( id - sectionStart1 ) % 4;
        } else
        {
            return ( id - sectionStart2 ) % 4;
        }

    }

    public static void saveItems( int saveSlot )
    {
        GLLib.debugLog( "Item.Save " + saveSlot );
        // Writes 15 rows × 4 columns as 60 shorts in row-major order, 120 bytes, which is the 3 *
        // 10 * 4 buffer size; writeShort returns the advanced cursor.
        byte ret[] = new byte[3 * 10 * 4];
        int ptr = 0;
        for ( int i = 0; i < 3 * 5; i++ )
        {
            for ( int j = 0; j < 4; j++ )
            {
                ptr = GLLib.writeShort( ret, ptr, GameState.decodeShort( itemCounts[i][j] ) );
            }

        }

        // Stored under "itemsave" plus the slot number, the record loadItems reads back.
        GameState.saveRecord( "itemsave" + saveSlot, ret );
    }

    public static boolean loadItems( int loadSlot )
    {
        GLLib.debugLog( "Item.Load " + loadSlot );
        // reset runs first, so a missing record leaves an empty item array and an all-zero grid,
        // and the method returns false.
        reset();
        byte data[] = GameState.loadRecord( "itemsave" + loadSlot );
        if ( data != null )
        {
            int iptr = 0;
            for ( int i = 0; i < 3 * 5; i++ )
            {
                for ( int j = 0; j < 4; j++ )
                {
                    // Reads the shorts in the order saveItems wrote them, two bytes each.
                    itemCounts[i][j] = GameState.encodeShort( GLLib.readShort( data, iptr ) );
                    iptr += 2;
                }

            }

            return true;
        } else
        {
            return false;
        }
    }

    static void reset()
    {
        // Drops all live items without paying their rewards, unlike clearAll.
        items = new FloatingItem[30];
        checkedFlag = false;
        spawnIndex = 0;
        // Allocates a fresh 15×4 grid and fills it with the encoded zero, since counts are only
        // ever stored encoded.
        itemCounts = ( short[][] ) Array.newInstance( Short.TYPE, new int[] { 15, 4 } );
        for ( int i = 0; i < 3 * 5; i++ )
        {
            for ( int j = 0; j < 4; j++ )
            {
                itemCounts[i][j] = GameState.encodeShort( ( short ) 0 );
            }

        }

        pendingItem = null;
        pendingFlag = false;
    }

    static void updateAll()
    {
        // Updates from the highest slot down, the reverse of drawAll's painting order, so the item
        // painted on top gets the first chance to claim a touch; checkedFlag is cleared only after
        // the whole pass.
        for ( int i = 29; i >= 0; i-- )
        {
            if ( items[i] != null )
            {
                items[i].onExit();
            }
        }

        checkedFlag = false;
    }

    static void drawAll()
    {
        // Times the banner of the last tapped collection item from lastSpawnTime: the third
        // renderGroup argument falls from 300 to 0 over the first 50 ms (25 ms gives 150), stays 0
        // until 3050 ms, then climbs back toward 300 until 3150 ms (3100 ms gives 150), after
        // which the row's layer images are released and pendingIndex reset.
        if ( pendingIndex != -1 )
        {
            long delta = GameState.currentTime - lastSpawnTime;
            if ( delta < 50L )
            {
                int alpha = 300 - ( int ) ( ( delta * 300L ) / 50L );
                ElementPanel.renderGroup( GLLib.graphics, 37, alpha, 0 );
            } else if ( delta < 3050L )
            {
                ElementPanel.renderGroup( GLLib.graphics, 37, 0, 0 );
            } else if ( delta < 3150L )
            {
                int alpha = ( int ) ( ( ( ( delta - 50L ) - 3000L ) * 300L ) / 100L );
                ElementPanel.renderGroup( GLLib.graphics, 37, alpha, 0 );
            } else
            {
                ElementPanel.releaseLayerImages( pendingIndex + 21 );
                pendingIndex = -1;
            }
        }
        for ( int i = 0; i < 30; i++ )
        {
            if ( items[i] != null )
            {
                items[i].onEnter();
            }
        }
    }

    private boolean checkCollision()
    {
        // Hit testing works only while input is unlocked or no popup is showing.
        if ( GameState.inputUnlocked || GameState.activePopup == null || GameState.activePopup.isPopupHidden() )
        {
            // Builds the current frame's bounds in screen space, the frame rectangle shifted by
            // the item's screen position minus the camera plus the frame offset, then tests the
            // pointer with width and height taken from opposite corners.
            int i = parent.getFrameSource().getOffsetX( parent.getSequenceIndex(), parent.getFrameIndex() );
            int j = parent.getFrameSource().getOffsetY( parent.getSequenceIndex(), parent.getFrameIndex() );
            parent.getFrameSource().getFrameBounds( screenBounds, parent.getFrameIndex(), 0, 0, 0 );
            screenBounds[0] += GameState.toScreen( x >> 7 ) - GameState.cameraX + i;
            screenBounds[1] += GameState.toScreen( y >> 7 ) - GameState.cameraY + j;
            screenBounds[2] += GameState.toScreen( x >> 7 ) - GameState.cameraX + i;
            screenBounds[3] += GameState.toScreen( y >> 7 ) - GameState.cameraY + j;
            return GLLib.isPointerInRect( 2, screenBounds[0], screenBounds[1], screenBounds[2] - screenBounds[0], screenBounds[3] - screenBounds[1] );
        } else
        {
            return false;
        }
    }

    private void activate()
    {
        // Switches to flying; the velocity set below covers a tenth of the screen-space gap to the
        // target per update in 1/128 units, so a target x of 400 and drawn x of 100 give (300 /
        // 10) << 7 = 3840.
        state6 = 3;
        if ( kind == 8 )
        {
            int slot = slotRow;
            // Starts the banner timer that drawAll reads, releasing any banner still showing for
            // an earlier row.
            lastSpawnTime = GameState.currentTime;
            if ( pendingIndex != -1 )
            {
                ElementPanel.releaseLayerImages( pendingIndex + 21 );
            }
            pendingIndex = slot;
            slot += 21;
            ElementPanel.checkSlot( slot, 1 );
            alignment = ( ( ( ElementPanel.anchorX[slotColumn] - parent.drawX ) / 10 ) << 7 );
            anchor = ( ( ( ElementPanel.anchorY[slotColumn] - parent.drawY ) / 10 ) << 7 );
        } else
        {
            int offset = 0;
            GameState.updateHudState();
            // With the HUD visible, the cash, reputation and energy targets shift by
            // ElementPanel.hitOffsets.
            if ( !GameState.hudHidden )
            {
                if ( kind == 1 )
                {
                    offset = ElementPanel.hitOffsets[0];
                } else if ( kind == 6 )
                {
                    offset = ElementPanel.hitOffsets[1];
                } else if ( kind == 5 )
                {
                    offset = ElementPanel.hitOffsets[2];
                }
            }
            // Other kinds fly toward ElementPanel.levelCosts[kind] as x and
            // ElementPanel.levelTimes[kind] as y.
            alignment = ( ( ( ElementPanel.levelCosts[kind] + offset ) - parent.drawX ) / 10 ) << 7;
            anchor = ( ( ElementPanel.levelTimes[kind] - parent.drawY ) / 10 ) << 7;
        }
        // Cash and reputation play sound 17, every other kind sound 21.
        if ( kind == 1 || kind == 6 )
        {
            GameState.playSound( 17, 1 );
        } else
        {
            GameState.playSound( 21, 1 );
        }
    }

    public static boolean hasCollision()
    {
        // Reports whether the pointer is over any item in states 0 to 2; flying items are skipped
        // and checkedFlag is left untouched.
        for ( int i = 29; i >= 0; i-- )
        {
            if ( items[i] != null )
            {
                FloatingItem item = items[i];
                boolean checked = false;
                switch ( item.state6 )
                {
                    case 0: // '\0'
                    case 1: // '\001'
                    case 2: // '\002'
                        checked = item.checkCollision();
                        break;
                }
                if ( checked )
                {
                    return true;
                }
            }
        }

        return false;
    }

    public static void clearAll()
    {
        GLLib.debugLog( "Item.ClearRemains" );
        // Does nothing before reset has allocated the array; each remaining item goes through
        // removeItem, so its reward is paid out.
        if ( items != null )
        {
            for ( int i = 29; i >= 0; i-- )
            {
                if ( items[i] != null )
                {
                    removeItem( items[i] );
                }
            }

        }
    }

    @Override
    public final void onEnter()
    {
        // Converts the fixed-point world position to screen coordinates relative to the camera.
        int scrX = GameState.toScreen( x >> 7 ) - GameState.cameraX;
        int scrY = GameState.toScreen( y >> 7 ) - GameState.cameraY;
        parent.setPosition( scrX, scrY );
        switch ( state6 )
        {
            default:
                break;

            case 0: // '\0'
            case 1: // '\001'
            case 3: // '\003'
                parent.paint();
                break;

            case 2: // '\002'
                // Blink before the item disappears
                if ( ( GameState.currentTime - phaseStart ) / 100L % 3L != 0L )
                {
                    // The sprite is skipped for the first 100 ms of every 300 ms, so at 250 ms
                    // elapsed, where (250 / 100) % 3 = 2, it is drawn.
                    parent.setPrimaryOffset( 127 );
                    parent.paint();
                    parent.setPrimaryOffset( -1 );
                }
                break;
        }
    }

    @Override
    public final void onExit()
    {
        // Tap tests run only while no other item has claimed the pointer in this update, and a hit
        // sets checkedFlag for the rest of the pass.
        switch ( state6 )
        {
            default:
                break;

            case 0: // '\0'
            {
                boolean checked = false;
                if ( !checkedFlag )
                {
                    checked = checkCollision();
                    checkedFlag = checked;
                }
                // A tap in the first 500 ms still sets checkedFlag without activating, so items
                // processed after it cannot take that touch either.
                long delta = GameState.currentTime - createdAt;
                if ( checked && delta > 500L )
                {
                    activate();
                } else
                {
                    // The item lands when its spawn animation reaches its last frame.
                    if ( parent.getFrameIndex() == parent.getFrameCount() - 1 )
                    {
                        state6 = 1;
                        landTime = GameState.currentTime;
                    }
                    // x grows by alignment, which moves one step toward zero each update, so an
                    // offset of 250 moves 250, 249, 248 and so on in 1/128 units until the item
                    // lands.
                    x += alignment;
                    if ( alignment > 0 )
                    {
                        alignment--;
                        if ( alignment < 0 )
                        {
                            alignment = 0;
                        }
                    } else if ( alignment < 0 )
                    {
                        alignment++;
                        if ( alignment > 0 )
                        {
                            alignment = 0;
                        }
                    }
                }
                break;
            }

            case 1: // '\001'
            {
                boolean checked = false;
                if ( !checkedFlag )
                {
                    checked = checkCollision();
                    checkedFlag = checked;
                }
                if ( checked )
                {
                    activate();
                } else if ( GameState.currentTime - landTime > 5000L )
                {
                    state6 = 2;
                    phaseStart = GameState.currentTime;
                }
                break;
            }

            case 2: // '\002'
            {
                // After 3000 ms of blinking the item is removed, which still pays its reward.
                if ( GameState.currentTime - phaseStart > 3000L )
                {
                    removeItem( this );
                    break;
                }
                boolean checked = false;
                if ( !checkedFlag )
                {
                    checked = checkCollision();
                    checkedFlag = checked;
                }
                if ( checked )
                {
                    activate();
                }
                break;
            }

            case 3: // '\003'
                // doubleSpeed doubles each flight step.
                if ( GameState.doubleSpeed )
                {
                    x += alignment << 1;
                    y += anchor << 1;
                } else
                {
                    x += alignment;
                    y += anchor;
                }
                // The item is removed, and paid, once its drawn y drops below its target y plus 25
                // for kind 8 or plus 50 for other kinds.
                if ( kind == 8 )
                {
                    if ( parent.drawY < 25 + ElementPanel.anchorY[slotColumn] )
                    {
                        removeItem( this );
                        GLLib.debugLog( "DELETE" );
                    }
                } else if ( parent.drawY < 50 + ElementPanel.levelTimes[kind] )
                {
                    removeItem( this );
                }
                break;
        }
        // The animation advances in every state, including the update in which the item was
        // removed.
        parent.advance( GLLib.frameTime );
    }
}
