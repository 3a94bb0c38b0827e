/*
 * Runs queued requests on three fixed slots, each paired with its own RequestPool. processQueue
 * first moves pending RequestSlot entries into free slots through dispatchQueue, copying their
 * arguments, listener and state, then starts any slot in state 1 or 2 with its three arguments and
 * moves it to state 3. A state 3 slot becomes state 7 once its pool is no longer in progress. init
 * must run first; it builds the pools and slots only once but replaces the pending vector on every
 * call, dropping anything queued.
 */
package com.solsatra.android.ANMP.GloftLBCR.S800x480;

import java.util.Vector;

public final class RequestQueue
{
    private static RequestPool[] pools = null;
    private static RequestSlot[] slots = null;
    private static Vector pending;

    public static void init()
    {
        if ( pools == null )
        {
            pools = new RequestPool[3];
            slots = new RequestSlot[3];
            for ( int i = 0; i < 3; i++ )
            {
                pools[i] = new RequestPool( false );
                slots[i] = new RequestSlot();
            }
        }
        pending = new Vector();
    }

    public static void processQueue( int dt )
    {
        dispatchQueue();
        for ( int i = 0; i < 3; i++ )
        {
            RequestSlot slot = slots[i];
            if ( slot.pool == null )
            {
                continue;
            }
            switch ( slot.state )
            {
                case 1:
                case 2:
                    slot.pool.start( slot.argA, slot.argB, slot.argC );
                    slot.state = 3;
                    break;

                case 3:
                    if ( !slot.pool.isInProgress() )
                    {
                        if ( slot.listener != null && slot.pool != null )
                        {
                            android.support.v4.a.n listener = slot.listener;
                            int           status = slot.pool.status;
                            String        label = slot.pool.label;
                        }
                        slot.state = 7;
                    }
                    break;
            }
        }
    }

    /**
     * Returns the lowest free index, or -1 when all three slots are busy.
     */
    private static synchronized int findFreeSlot()
    {
        for ( int i = 0; i < 3; i++ )
        {
            if ( slots[i].isFree() )
            {
                return i;
            }
        }
        return -1;
    }

    // Moves pending requests into free slots until none are left or all slots are busy
    private static synchronized void dispatchQueue()
    {
        int i;
        do
        {
            i = findFreeSlot();
            if ( pending.size() <= 0 )
            {
                return;
            }
            RequestSlot temp = ( RequestSlot ) pending.elementAt( 0 );
            // Dispatching stops with the request still queued when no slot is free.
            if ( i == -1 || temp == null )
            {
                return;
            }
            RequestPool pool = pools[i];
            RequestSlot slot = slots[i];
            slot.argA = temp.argA;
            slot.argB = temp.argB;
            slot.argC = temp.argC;
            slot.listener = temp.listener;
            slot.argD = temp.argD;
            // The queued state is copied unchanged, so processQueue starts only entries queued in
            // state 1 or 2.
            slot.state = temp.state;
            slot.pool = pool;
            pending.removeElementAt( 0 );
        } while ( true );
    }
}
