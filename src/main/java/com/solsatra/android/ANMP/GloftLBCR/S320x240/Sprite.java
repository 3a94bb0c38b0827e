/*
 * Combines three jobs in one class: per-instance sprite animation over a SpriteFrame sequence, a
 * static tile-map layer renderer that keeps visible tiles in a wrapping offscreen cache, and a
 * static multi-channel sound manager. Sound requests such as playSound push seven-int command
 * records into a per-channel ring queue. updateSounds dequeues them, starts or stops players and
 * steps the volume, tempo and rate transitions kept in four-int blocks per channel; it runs either
 * inline or from the background thread whose loop is run(). Layers need initScreen (which sets
 * ready and allocates the per-layer arrays) before initLayer, setLayerOffset and renderLayer, and
 * renderLayer draws only newly exposed tiles into the cache before copying it to the screen.
 * Instances need setSequence before advanceFrame and draw.
 */
package com.solsatra.android.ANMP.GloftLBCR.S320x240;

import android.opengl.GLES20;

import java.io.ByteArrayInputStream;

/**
 * Instance fields hold one sprite's animation state; every sound and layer field is static, so
 * that state is shared by the whole process. Runnable is implemented so one instance can carry the
 * sound thread's update loop.
 */
public final class Sprite implements Runnable {

    /**
     * Creates an instance with no sequence; initSoundSystem uses this form for the sound thread's
     * Runnable.
     */
    public Sprite() {
        initDefaults();
    }

    /**
     * With a non-null sequence, setSequence(-1, -1) runs: finished is true from initDefaults, so
     * sequenceIndex becomes -1, setFrame returns -1 at once and repeatCount becomes -2, leaving
     * the sprite inactive until another setSequence.
     */
    public Sprite( SpriteFrame s, int flags, int singleFrame ) {
        initDefaults();

        offsetX = 0;
        offsetY = 0;

        sequence = s;
        if ( sequence != null ) setSequence( -1, -1 );
        else sequenceIndex = -1;
    }

    // =========================================================================
    // STATIC METHODS
    // =========================================================================

    // Offset of a queued command inside the command queue
    private static final int idxS( int slot, int position ) { return GameConfig.maxLevel * slot * 7 + position * 7; }

    // Stop one sound type on every channel that plays it
    static final void stopSoundChannels( int slot, int slotB ) {
        if ( !GameConfig.SUPPORT_SOUND || !enabled )
            return;

        // A type with its loaded flag set is handled on its own entry in channelPlayers, indexed
        // by type, and is stopped at once. Any other type gets a queued command 3 with delay 0 on
        // each channel whose current sound id matches, for updateSounds to carry out later.
        if ( loaded[ slot ] ) {
            try { channelPlayers[ slot ].stop(); }
            catch ( Exception e ) {}
        }
        else {
            for ( int s = 0; s < channelCount; s ++ )
                if ( soundIds[ s ] == slot ) {
                    // Clearing pendingStart lets updateSounds take a command from this channel on
                    // its next pass.
                    pendingStart[ s ] = false;
                    sendCommand( s, 3, -1, 0 );
                }
        }
    }

    /**
     * Gives channel slot a player for sound type: in the preload path it reuses the preloaded
     * player, otherwise it builds one from the bytes in pendingSounds. On success the channel
     * state becomes 1 and soundIds records the type. If neither source exists, it returns with the
     * channel already emptied by stopPlayer.
     */
    private static void loadSound( int slot, int type ) {
        if ( !GameConfig.SUPPORT_SOUND )
            return;

        // Free the channel before assigning a new player
        stopPlayer( slot );

        if ( GameConfig.SUPPORT_TWITTER_SHARE )
            players[ slot ] = GameConfig.SUPPORT_SOUND ? preloadedPlayers[ type ] : null; // get a stored player

        // Reached when no preloaded player was taken; the method returns with the channel empty
        // when the type has no stored bytes either.
        if ( players[ slot ] == null ) {
            if ( pendingSounds[ type ] == null )
                return;

            javax.microedition.b.b.X( loaded[ type ] );

            // ByteArrayInputStream reads the stored array without copying it, and the bytes stay
            // in pendingSounds, so the same type can be loaded again on another channel.
            ByteArrayInputStream stream = new ByteArrayInputStream( pendingSounds[ type ] );
            GLLib.getMimeType( soundTypes[ type ] );
            players[ slot ] = javax.microedition.b.b.j( stream );
        }

        if ( players[ slot ] != null ) {
            if ( !GameConfig.SUPPORT_SOUND_SMOOTH ) players[ slot ].sg();

            playerStates[ slot ] = 1; // mark channel as ready to play sound
            soundIds[ slot ] = type; // player's current sound
        }
    }

    // Set the volume of a sound type
    static final void setSoundVolume( int type, int level ) {
        // The level goes to the lowest channel that findPlayerChannel reports for the type. That
        // channel may only have a queued play with no player yet, and then applyChannelVolume
        // returns with nothing changed.
        if ( !GameConfig.SUPPORT_SOUND || !enabled )
            return;

        int idx = findPlayerChannel( type );
        if ( idx == -1 ) return;

        try { applyChannelVolume( idx, level ); }
        catch ( Exception e ) {}
    }

    /**
     * The value sent is the global volume scaled by level, both in percent: volume 100 and level
     * 50 give 100*50*100/10000 = 50. channelVolumes keeps the requested level so resetVolumes can
     * apply it again. It is written only when SUPPORT_NAVIGATION is set and the control call did
     * not throw.
     */
    private static void applyChannelVolume( int channel, int level ) {
        if ( !GameConfig.SUPPORT_SOUND || !enabled || players[ channel ] == null )
            return;

        try {
            // Set the new volume for the sound
            if ( players[ channel ] != null && GameConfig.SUPPORT_NAVIGATION ) {
                ( ( javax.microedition.b.a.b ) ( ( javax.microedition.b.a_2 ) players[ channel ] ).em( "VolumeControl" ) ).gf( volume * level * 100 / 10000 );
                channelVolumes[ channel ] = level;
            }
        }
        catch ( Exception e ) {}
    }

    /**
     * True when the channel found for slot exposes a TempoControl and SUPPORT_CITYBUILDING is set;
     * false when sound is disabled or no channel matches.
     */
    private static boolean supportsTempo( int slot, int volLevel ) {
        if ( !enabled )
            return false;

        int idx = findPlayerChannel( slot );
        if ( idx == -1 ) return false;

        return GameConfig.SUPPORT_CITYBUILDING && ( android.support.v4.a.n ) ( ( javax.microedition.b.a_2 ) players[ idx ] ).em( "TempoControl" ) != null;
    }
    /**
     * Layer flags live in int 15 of the layer's state. The test passes if any bit of flag is set,
     * so a mask of several bits such as 273 or 290 matches on any one of them.
     */
    private static boolean hasLayerFlag( int index, int flag ) { return ( layerStates[ index ][ 15 ] & flag ) != 0; }
    /**
     * With flag 8 set, y is flipped against the map's pixel height minus the view height: map 440
     * high, view 240, y 50 gives 440-240-50 = 150. Applying the flip twice gives back the original
     * y.
     */
    private static final int adjustOffsetY( int index, int y ) { return hasLayerFlag( index, 8 ) ? layerStates[ index ][ 6 ] - tileMetrics[ 1 ] - y : y; }
    /**
     * Overload that passes flags 0.
     */
    static int playSound( int type, int loopCount, int volume, int priority, boolean force ) { return playSound( type, loopCount, volume, priority, force, 0 ); }
    // Play a sound, returns the channel used or -1
    private static int playSound( int type, int loopCount, int volume, int priority, boolean force, int flags ) {
        // Two paths. A type with its loaded flag set is handled at once on its own channelPlayers
        // entry and the result is -1. Any other type is queued as command 2 on a chosen channel,
        // and that channel index is returned.
        if ( !enabled || !soundEnabled ) return -1;

        javax.microedition.b.b.X( loaded[ type ] );

        if ( loaded[ type ] ) {
            // Limit the number of loops
            if ( loopCount == 0 ) channelPlayers[ type ].ge( -1 );
            else channelPlayers[ type ].ge( loopCount );

            // rate is 100000 unless a ramp is pending for the type. In that case the ramp's target
            // is used once and all ramp fields are cleared, so updateSounds will not step that
            // ramp further.
            int rate = 100000;
            if ( rampActive[ type ] ) {
                rate = rampTo[ type ];

                // reset
                rampFrom[ type ] = 0;
                rampTo[ type ] = 0;
                rampDuration[ type ] = 0;
                rampStartTimes[ type ] = 0L;
                rampActive[ type ] = false;
            }

            // The middle argument is 15 - priority: priority 0 passes 15, priority 15 passes 0.
            try { channelPlayers[ type ].O( volume, 15 - priority, rate ); }
            catch ( Exception e ) {}

            return -1;
        }

        // Channel choice, in order: a free channel, then a channel holding a lower-ranked sound,
        // then, only with force, a channel of equal priority.
        int channel = -1;
        if ( GameConfig.SUPPORT_SOUND ) {
            // Get the first free channel
            channel = findFreeChannel();

            // If no free channel, get the lowest priority channel
            if ( channel == -1 ) {
                channel = -1;
                // A channel whose stored priority is numerically greater than the new one can be
                // taken, the greatest value first; among equal greater values the one that started
                // earlier wins. Example: new priority 1 and channels at 3, 5, 5 take the first
                // 5-channel, or the second one if its startTimes entry is smaller.
                int best = priority;
                for ( int s = 0; s < channelCount; s ++ ) {
                    byte p = priorities[ s ];
                    if ( best < p ) {
                        channel = s;
                        best = p;
                    }
                    else if ( best == p && best > priority && ( channel == -1 || s != -1 && startTimes[ channel ] > startTimes[ s ] ) )
                        channel = s;
                }

                // If all channels have the same priority
                if ( channel == -1 ) {
                    // Check if new sound can override a playing sound
                    if ( ! force )
                        return -1;

                    // With force, the first channel whose priority equals the new one is replaced.
                    // Without force, or when no channel matches, nothing is queued and -1 is
                    // returned.
                    int s = 0;
                    while ( s < channelCount && priorities[ s ] != priority )
                        s ++;
                    if ( s >= channelCount )
                        return -1;
                    channel = s;
                }
            }

            // pendingIds marks the channel as claimed, so findFreeChannel and findPlayerChannel
            // see it before updateSounds starts the player. A negative type is recorded, but -1 is
            // returned and nothing is queued.
            pendingIds[ channel ] = type;

            if ( type < 0 )
                channel = -1;
            else {
                // Set channel parameters for new sound
                priorities[ channel ] = ( byte ) priority;

                // Cleared so the queued commands below can be taken on updateSounds' next pass.
                pendingStart[ channel ] = false;

                // A channel whose player is in state 400 and is not already stopping gets a
                // command 4 queued ahead of the play, with SoundPriority as its delay argument.
                if ( players[ channel ] != null && players[ channel ].getState() == 400 && ! stopped[ channel ] )
                    sendCommand( channel, 4, -1, SoundPriority );

                // A channel already stopping has its transition state set to 4 at once, with its
                // current volume level as the target.
                if ( stopped[ channel ] ) {
                    try { setCommand( 4, channel, getVolumeLevel( channel ), SoundPriority ); }
                    catch ( Exception e ) {}
                }

                // Record layout for a play: code 2, arg1 type, arg2 priority, arg3 volume, arg4
                // loopCount, arg5 -1, arg6 0 as delay. updateSounds reads these back from
                // pendingCommand[1..6].
                setSoundFlagsAndEnqueue( channel, 2, type, priority, volume, loopCount, -1, 0 );
                // Kept so command 6 can bring the channel back to this volume.
                lastVolumes[ channel ] = volume;
            }
        }

        return channel;
    }

    /**
     * Appends one seven-int record at the tail of the channel's ring. It is synchronized with
     * dequeueCommand because, when started, the sound thread removes records while the game thread
     * adds them. If the same command code is already queued, the new record is dropped, so the
     * earlier record's arguments win.
     */
    private static synchronized void enqueueCommand( int slot, int cmd, int arg1, int arg2, int arg3, int arg4, int arg5, int arg6 ) {
        if ( !enabled ) return;

        int head = queueHead[ slot ];
        int size = queueSize[ slot ];
        // The tail is head plus size, wrapped: with capacity 8, head 6 and size 3 give tail 1.
        int tail = wrapIndex( head + size );

        // check if the command is already in buffer
        for ( int i = 0; i < size; i ++ ) {
            // Walks back from the newest entry and compares only the command code at offset 0.
            if ( commandQueue[ idxS( slot, wrapIndex( tail - i - 1 ) ) ] == cmd )
                return;
        }

        int base = idxS( slot, tail );
        commandQueue[ base ]     = cmd;
        commandQueue[ base + 1 ] = arg1;
        commandQueue[ base + 2 ] = arg2;
        commandQueue[ base + 3 ] = arg3;
        commandQueue[ base + 4 ] = arg4;
        commandQueue[ base + 5 ] = arg5;
        commandQueue[ base + 6 ] = arg6;

        queueSize[ slot ]++;
    }

    // Draw a sprite frame into the cached buffer of a tiled layer
    private static void playSoundOnChannel( int index, int layer, Object source, int unused, int frame, int x, int y, int width, int height, int flags, boolean noClip ) {
        // Only layers with flag 4 have a cache to draw into. Under SUPPORT_TWEMOJI with no regions
        // recorded this frame (clipCount 0), the draw is skipped unless noClip is set.
        if ( !hasLayerFlag( layer, 4 ) || ( GameConfig.SUPPORT_TWEMOJI && clipCount == 0 && !noClip ) )
            return;

        int[] state = layerStates[ layer ];

        // Frame bounds come from the sprite and are scaled by effect 18's percent when that effect
        // is on: at 50 percent a frame 40 wide counts as 20.
        int frameX = ( ( SpriteFrame ) source ).getFrameX( frame );
        int frameY = ( ( SpriteFrame ) source ).getFrameY( frame );
        int frameW = ( ( SpriteFrame ) source ).getFrameWidth( frame );
        int frameH = ( ( SpriteFrame ) source ).getFrameHeight( frame );

        if ( GameConfig.SUPPORT_EMAIL_UPGRADE && GLLib.isEffectEnabled( 18 ) ) {
            int percent = GLLib.getEffectParam( 18, 1 );
            frameX = frameX * percent / 100;
            frameY = frameY * percent / 100;
            frameW = frameW * percent / 100;
            frameH = frameH * percent / 100;
        }

        // Flag 1 mirrors the box about the anchor on X: x 4 with width 10 becomes -14. Flag 2 does
        // the same on Y.
        if ( ( flags & 1 ) != 0 ) {
            frameX = -frameX - frameW;
        }
        if ( ( flags & 2 ) != 0 ) {
            frameY = -frameY - frameH;
        }

        // With flag 4 the box is rotated: the vertical offset takes the old x, the new x is
        // -y-height, and width and height swap.
        int shiftY;
        int spanW;
        if ( ( flags & 4 ) != 0 ) {
            // rotated frame: swap the axes
            shiftY = frameX;
            frameX = -frameY - frameH;
            spanW = frameH;
            frameH = frameW;
        }
        else {
            shiftY = frameY;
            spanW = frameW;
        }

        // localY gets the same vertical flip as the scroll stored by setLayerOffset, so both are
        // in one space.
        int localY = adjustOffsetY( layer, y );
        int scrollX = state[ 13 ];
        int scrollY = state[ 14 ];
        int tileW = tileMetrics[ 2 ];
        int tileH = tileMetrics[ 5 ];

        // get tile coords according to the start of map
        int remX = scrollX % tileW;
        int remY = scrollY % tileH;

        // The origin is the scroll offset rounded down to a tile boundary, also for negatives:
        // scrollX -10 with tiles 44 wide leaves remainder -10, adjusted to 34, so the origin is
        // -44.
        int originX = scrollX - ( remX < 0 ? remX + tileW : remX );
        int originY = scrollY - ( remY < 0 ? remY + tileH : remY );

        // relX and relY place the frame relative to the cache's tile-aligned origin.
        int relX = x - originX;
        int relY = localY - originY;

        // Precalculate the start coords, especially for negative x, y
        int wrapX = hasLayerFlag( layer, 273 ) && originX < 0 ? state[ 7 ] + originX % state[ 7 ] : originX;
        int wrapY = hasLayerFlag( layer, 290 ) && originY < 0 ? state[ 8 ] + originY % state[ 8 ] : originY;

        // srcX and srcY are where that origin falls inside the wrapping cache, and restW and restH
        // are the pixels left before its right and bottom edges. A box that crosses those edges is
        // drawn in up to four drawTileCell pieces.
        int srcX = wrapX % state[ 7 ];
        int srcY = wrapY % state[ 8 ];
        int restW = state[ 7 ] - srcX;
        int restH = state[ 8 ] - srcY;

        // Store current clipping region for the image
        javax.microedition.lcdui.ad canvas = layerCanvases[ layer ][ 0 ];

        // The cache canvas clip is saved here and restored at the end, because every drawTileCell
        // narrows it.
        int clipX = GLLib.getClipX( canvas );
        int clipY = GLLib.getClipY( canvas );
        int clipW = GLLib.getClipWidth( canvas );
        int clipH = GLLib.getClipHeight( canvas );

        // passes is the number of recorded regions under SUPPORT_TWEMOJI, or one pass without
        // region clipping otherwise.
        int passes = GameConfig.SUPPORT_TWEMOJI && !noClip ? clipCount : 1;
        int bufferW = state[ 7 ];
        int bufferH = state[ 8 ];
        int savedW = GLLib.getTargetWidth();
        int savedH = GLLib.getTargetHeight();
        // The target size is switched to the cache size for the draws and set back to the saved
        // size afterwards.
        SpriteFrame.setTargetSize( bufferW, bufferH );

        int left = relX + frameX;
        int top = relY + shiftY;
        int right = left + spanW;
        int bottom = top + frameH;

        for ( int row = 0; row <= 0; row ++ ) {
            for ( int col = 0; col <= 0; col ++ ) {
                // Frames lying wholly outside the cache rectangle are not drawn.
                if ( left <= bufferW && bottom >= 0 && right >= 0 && top <= bufferH ) {
                    int pass = passes;
                    while ( -- pass >= 0 ) {
                        int[] clip = null;
                        if ( GameConfig.SUPPORT_TWEMOJI && !noClip ) {
                            clip = layerClips[ layer ][ pass ];

                            // Each region is moved into cache coordinates relative to srcX and
                            // srcY, adding the cache size when it lies before them. Regions that
                            // the frame box misses on either axis are skipped.
                            int cx = clip[ 0 ] - srcX;
                            if ( clip[ 0 ] < srcX ) cx += state[ 7 ];
                            if ( left >= clip[ 2 ] + cx || right < cx ) continue;

                            int cy = clip[ 1 ] - srcY;
                            if ( clip[ 1 ] < srcY ) cy += state[ 8 ];
                            if ( top >= clip[ 3 ] + cy || bottom < cy ) continue;
                        }

                        // Draw the parts that fall into the wrapped buffer
                        if ( left < restW ) {
                            // Piece before both edges: cache area from (srcX, srcY) of restW by
                            // restH. Subtracting frameX and shiftY undoes the offsets added into
                            // left and top, giving the frame's anchor point.
                            if ( top < restH )
                                drawTileCell( canvas, source, frame, flags, srcX, srcY, restW, restH, srcX + left - frameX,
                                              srcY + top - shiftY, width, height, 0, clipX, clipY, clipW, clipH, clip, noClip );
                            // The part past the bottom edge wraps to cache y 0 and is moved up by
                            // restH; srcY 0 means there is no wrap on Y.
                            if ( bottom >= restH && srcY != 0 )
                                drawTileCell( canvas, source, frame, flags, srcX, 0, restW, srcY, srcX + left - frameX,
                                              top - shiftY - restH, width, height, 0, clipX, clipY, clipW, clipH, clip, noClip );
                        }
                        // The parts past the right edge wrap to cache x 0 and are moved left by
                        // restW; srcX 0 means there is no wrap on X.
                        if ( right >= restW && srcX != 0 ) {
                            if ( top < restH )
                                drawTileCell( canvas, source, frame, flags, 0, srcY, srcX, restH, left - frameX - restW,
                                              srcY + top - shiftY, width, height, 0, clipX, clipY, clipW, clipH, clip, noClip );
                            if ( bottom >= restH && srcY != 0 )
                                drawTileCell( canvas, source, frame, flags, 0, 0, srcX, srcY, left - frameX - restW,
                                              top - shiftY - restH, width, height, 0, clipX, clipY, clipW, clipH, clip, noClip );
                        }
                    }
                }
            }
        }

        // Restore clipping region and target size
        GLLib.setClip( canvas, clipX, clipY, clipW, clipH );
        SpriteFrame.setTargetSize( savedW, savedH );
    }

    // Draw a single image
    public static final void drawImage( int layer, SpriteFrame sprite, int frameIndex, int x, int y, int flags ) {
        // A global scale other than 100 turns on effect 18 with that percent for this draw only
        // and turns it off after.
        if ( scale != 100 ) {
            GLLib.enableEffect( 18 );
            GLLib.setEffectParam( 18, 1, scale );
            GLLib.applyEffects( true );
        }

        // When layer 0 has a cache (flag 4), the frame is drawn into the cache. Otherwise it is
        // painted straight to the screen, shifted by the scroll, with y flipped as in
        // adjustOffsetY when flag 8 is set.
        if ( hasLayerFlag( 0, 4 ) ) playSoundOnChannel( 0, 0, sprite, 0, frameIndex, x, y, 0, 0, flags, false );
        else sprite.paintFrame( GLLib.graphics, frameIndex, x - layerStates[ 0 ][ 13 ], y - ( hasLayerFlag( 0, 8 ) ? layerStates[ 0 ][ 6 ] - tileMetrics[ 1 ] - layerStates[ 0 ][ 14 ] : layerStates[ 0 ][ 14 ] ), flags );

        if ( scale != 100 ) {
            GLLib.applyEffects( false );
            GLLib.disableEffect( 18 );
        }
    }
    /**
     * Sets up layer 0 from a map header and tile bytes; it returns at once until initScreen has
     * set ready. A fresh state array replaces the old one, so scroll, cache bounds and flag 4 are
     * all reset. At the end flags 16 and 32 are set, which make setLayerOffset clamp the scroll
     * and renderTileBlock skip its range trimming, and flags 1, 2 and 8 are cleared.
     */
    public static void initLayer( int index, byte[] header, byte[] tileData, byte[] tileFlags, SpriteFrame sprites, int h, int w, int tW, int tH, boolean flags ) {
        if ( !ready )
            return;

        if ( ready ) {
            // With flag 512 set and a vertex buffer present, the buffer is dropped before the
            // state is replaced.
            if ( hasLayerFlag( 0, 512 ) && layerBuffers[ 0 ] != null ) {
                GLES20.glDeleteBuffers( 2, null, 0 );
                layerBuffers[ 0 ] = null;
            }

            // Prepare layer for rendering tiles
            layerStates[ 0 ] = new int[ commandCapacity ];

            layerTiles[ 0 ] = new byte[ 2 ][];
            layerRenderers[ 0 ] = null;
        }

        // Store view width and height
        layerStates[ 0 ][ 18 ] = 0;
        layerStates[ 0 ][ 19 ] = 0;

        // The view size is copied from the screen size given to initScreen.
        layerStates[ 0 ][ 18 ] = tileMetrics[ 0 ];
        layerStates[ 0 ][ 19 ] = tileMetrics[ 1 ];

        // Store tile indices and attributes
        layerTiles[ 0 ][ 0 ] = tileData;
        layerTiles[ 0 ][ 1 ] = null;

        // Store the map size
        layerStates[ 0 ][ 2 ] = GLLib.readShort( header, 0 );
        // Header bytes 0-1 and 2-3 hold the tile counts. With 30 by 20 tiles of 44 by 22 pixels,
        // the pixel size below becomes 1320 by 440.
        layerStates[ 0 ][ 3 ] = GLLib.readShort( header, 2 );

        // Store the map size in pixels
        layerStates[ 0 ][ 5 ] = layerStates[ 0 ][ 2 ] * tileMetrics[ 2 ];
        layerStates[ 0 ][ 6 ] = layerStates[ 0 ][ 3 ] * tileMetrics[ 5 ];

        // Store sprite sheet
        layerRenderers[ 0 ] = sprites;

        // Clear visible area
        layerStates[ 0 ][  9 ] = -1;
        layerStates[ 0 ][ 10 ] = -1;
        layerStates[ 0 ][ 11 ] = -1;
        layerStates[ 0 ][ 12 ] = -1;

        // renderLayer draws only while states 0 and 1 are both 1. Scroll (13, 14) and extra offset
        // (16, 17) start at 0.
        layerStates[ 0 ][ 0 ] = 1;
        layerStates[ 0 ][ 1 ] = 1;
        layerStates[ 0 ][ 13 ] = 0;
        layerStates[ 0 ][ 14 ] = 0;
        layerStates[ 0 ][ 16 ] = 0;
        layerStates[ 0 ][ 17 ] = 0;

        setFlag( 0, 1, false );
        setFlag( 0, 16, true );
        setFlag( 0, 2, false );
        setFlag( 0, 32, true );
        setFlag( 0, 8, false );
    }

    /**
     * Copies the oldest record into arr[0..6] and puts the queue size from before removal in
     * arr[7], so callers test arr[7] > 0. On an empty queue, arr[0..6] keep their old contents.
     */
    private static synchronized void dequeueCommand( int slot, int[] arr ) {
        arr[ 7 ] = queueSize[ slot ];
        if ( queueSize[ slot ] > 0 ) {
            System.arraycopy( commandQueue, idxS( slot, queueHead[ slot ] ), arr, 0, 7 );

            queueHead[ slot ] = wrapIndex( queueHead[ slot ] + 1 );
            queueSize[ slot ] --;
        }
    }

    /**
     * Draws layer 0 at screen position 0, 0.
     */
    public static final void renderLayer( javax.microedition.lcdui.ad g, int index ) { renderLayer( g, 0, 0, 0 ); }
    /**
     * layerIndex -1 draws every layer in order. A layer with flag 512 is drawn as one textured
     * quad covering the screen scaled by 100/scale, and the method returns. Otherwise viewW and
     * viewH are the view size in map pixels: a 320-wide screen at scale 200 covers 160 map pixels.
     */
    private static void renderLayer( javax.microedition.lcdui.ad g, int x, int y, int layerIndex ) {
        if ( !ready ) return;

        if ( layerIndex == -1 ) {
            for ( int a = 0; a < layerCount; a ++ )
                renderLayer( g, x, y, a );

            return;
        }

        if ( g != null && hasLayerFlag( layerIndex, 512 ) ) {
            float v2 = x;
            float v3 = y;
            // Batched drawing is flushed before the blend mode and texture are switched for the
            // quad.
            GLLib.flushBatch();
            GLLib.setBlendMode( GLLib.graphics, 2, 3 );
            GLLib.bindTexture( 0 );

            int[] zK = layerStates[ layerIndex ];

            if ( zK[ 0 ] == 1 && zK[ 1 ] == 1 ) {
                int v4 = zK[ 13 ] + zK[ 16 ];
                int v5 = zK[ 17 ] + zK[ 14 ];
                float left = v2 + v4;
                float top = v3 + v5;

                float[] quad = GLLib.buildQuad( left, GLLib.getScreenWidth() * 100 / scale + left, GLLib.getScreenHeight() * 100 / scale + top, top, 0.0F, GLLib.quadScratch );
                GLLib.drawBuffer( layerBuffers[ layerIndex ], quad );
            }

            return;
        }

        int viewW = layerStates[ layerIndex ][ 18 ] * 100 / scale;
        int viewH = layerStates[ layerIndex ][ 19 ] * 100 / scale;

        // A zero view size falls back to the screen size from initScreen.
        if ( viewW == 0 ) {
            layerStates[ layerIndex ][ 18 ] = tileMetrics[ 0 ];
            viewW = layerStates[ layerIndex ][ 18 ];
        }

        if ( viewH == 0 ) {
            layerStates[ layerIndex ][ 19 ] = tileMetrics[ 1 ];
            viewW = layerStates[ layerIndex ][ 18 ];
        }

        int[] zK = layerStates[ layerIndex ];

        if ( zK[ 0 ] == 1 && zK[ 1 ] == 1 ) {
            int v5 = zK[ 13 ] + zK[ 16 ];
            int v6 = zK[ 14 ] + zK[ 17 ];

            // Cached path (flag 4). States 9 to 12 hold the first column, first row, last column
            // and last row already in the cache; -1 there after initLayer or clearOffsets makes
            // the whole window count as new. Only the rows and columns that entered the window are
            // drawn into the cache, then the cache is copied to g.
            if ( hasLayerFlag( layerIndex, 4 ) ) {
                int v7 = 0;
                int v8 = 0;
                int v9 = 0;
                int v10 = 0;

                // The caller's clip is saved and put back before each copied piece.
                if ( GLLib.hasClip( g ) ) {
                    v7 = GLLib.getClipX( g );
                    v8 = GLLib.getClipY( g );
                    v9 = GLLib.getClipWidth( g );
                    v10 = GLLib.getClipHeight( g );
                }

                // Regions restart for this frame; renderTileBlock appends to them and
                // playSoundOnChannel reads them.
                if ( GameConfig.SUPPORT_TWEMOJI && hasLayerFlag( layerIndex, 128 ) )
                    clipCount = 0;

                // Stepping negative offsets down one tile makes the division round toward minus
                // infinity for offsets off a tile boundary: -10 becomes -54, and -54/44 = -1.
                int v11 = v5 < 0 ? v5 - tileMetrics[ 2 ] : v5;
                int v12 = v6 < 0 ? v6 - tileMetrics[ 5 ] : v6;

                int v13 = v11 / tileMetrics[ 2 ];
                int v14 = v12 / tileMetrics[ 5 ];
                // The last column or row follows from the cache size: a cache 352 wide with tiles
                // 44 wide and first column 3 gives 352/44 + 3 - 1 = 10.
                int v15 = zK[  7 ] / tileMetrics[ 2 ] + v13 - 1;
                int v16 = zK[  8 ] / tileMetrics[ 5 ] + v14 - 1;

                // Rows that became visible since the last update
                int v16b;
                int v14b;

                // New rows v14b..v16b. There are none when the window's rows are unchanged.
                // Scrolling up gives the new first row up to old first minus 1; scrolling down
                // gives old last plus 1 up to the new last; with no overlap it is the whole
                // window. Old rows 2..12 and new rows 4..14 give rows 13..14.
                if ( zK[ 10 ] == v14 && zK[ 12 ] == v16 ) {
                    v16b = 0;
                    v14b = 0;
                }
                else if ( zK[ 10 ] >= v14 && zK[ 12 ] >= v16 ) {
                    if ( zK[ 10 ] > v16 ) {
                        v16b = v16;
                        v14b = v14;
                    }
                    else {
                        v16b = zK[ 10 ] - 1;
                        v14b = v14;
                    }
                }
                else if ( zK[ 12 ] < v14 ) {
                    v16b = v16;
                    v14b = v14;
                }
                else {
                    v14b = zK[ 12 ] + 1;
                    v16b = v16;
                }

                // New columns v21..v22 follow the same rule as rows.
                if ( zK[ 9 ] != v13 || zK[ 11 ] != v15 ) {
                    int v21;
                    int v22;
                    if ( zK[ 9 ] >= v13 && zK[ 11 ] >= v15 ) {
                        if ( zK[ 9 ] > v15 ) {
                            v22 = v15;
                            v21 = v13;
                        }
                        else {
                            v22 = zK[ 9 ] - 1;
                            v21 = v13;
                        }
                    }
                    else if ( zK[ 11 ] < v13 ) {
                        v22 = v15;
                        v21 = v13;
                    }
                    else {
                        v21 = zK[ 11 ] + 1;
                        v22 = v15;
                    }

                    // Column strips skip the rows the row update will draw, so corner tiles are
                    // drawn once. With new rows 4..14 of which 2 are new, v23 becomes 10 - 2 = 8,
                    // so the strips cover rows 4..12.
                    int v23 = v16 - v14;
                    int v17;
                    if ( zK[ 10 ] == v14 && zK[ 12 ] == v16 ) {
                        v17 = v14;
                    }
                    else if ( zK[ 10 ] >= v14 && zK[ 12 ] >= v16 ) {
                        v23 -= v16b - v14b + 1;
                        v17 = v14 + ( v16b - v14b + 1 );
                    }
                    else {
                        v23 -= v16b - v14b + 1;
                        v17 = v14;
                    }

                    // Counts passed to renderTileBlock are one less than the number of tiles,
                    // since its loops run count+1 times; a negative v23 means no strip is left.
                    if ( v23 >= 0 )
                        renderTileBlock( layerCanvases[ layerIndex ][ 0 ], layerIndex, v21, v17, v22 - v21, v23, 0, 0 );

                    zK[  9 ] = v13;
                    zK[ 11 ] = v15;
                }

                if ( zK[ 10 ] != v14 || zK[ 12 ] != v16 ) {
                    renderTileBlock( layerCanvases[ layerIndex ][ 0 ], layerIndex, v13, v14b, v15 - v13, v16b - v14b, 0, 0 );

                    zK[ 10 ] = v14;
                    zK[ 12 ] = v16;
                }

                // Skipped when g is null, as in clearLayer; the cache is still brought up to date
                // above.
                if ( g != null ) {
                    // Without X wrapping, the scroll is clamped to the map and the excess moves
                    // the screen position instead: v5 -10 becomes 0 and x grows by 10. With
                    // wrapping, only negative offsets are brought into range by adding the cache
                    // width.
                    if ( !hasLayerFlag( layerIndex, 273 ) ) {
                        if ( v5 < 0 ) {
                            x -= v5;
                            v5 = 0;
                        }
                        else if ( v5 > zK[ 5 ] - viewW ) {
                            x -= v5 - ( zK[ 5 ] - viewW );
                            v5 = zK[ 5 ] - viewW;
                        }
                    }
                    else {
                        while ( v5 < 0 ) v5 += zK[  7 ];
                    }

                    if ( !hasLayerFlag( layerIndex, 290 ) ) {
                        if ( v6 < 0 ) {
                            y -= v6;
                            v6 = 0;
                        }
                        else if ( v6 > zK[ 6 ] - viewH ) {
                            y -= v6 - ( zK[ 6 ] - viewH );
                            v6 = zK[ 6 ] - viewH;
                        }
                    }
                    else {
                        while ( v6 < 0 ) v6 += zK[  8 ];
                    }

                    // sourceX and sourceY are where the view starts inside the wrapping cache, and
                    // endX and endY are where it ends; an end not past the start means the view
                    // crosses a cache edge. Cache 352 wide, v5 300 and view 160 give source 300
                    // and end 108, so two strips 52 and 108 wide are drawn.
                    int sourceX = v5 % zK[  7 ];
                    int sourceY = v6 % zK[  8 ];
                    int endX = ( v5 + viewW ) % zK[  7 ];
                    int endY = ( v6 + viewH ) % zK[  8 ];

                    // Each drawTileRect narrows the clip, so the saved clip is set again before
                    // every piece and once at the end.
                    GLLib.setClip( g, v7, v8, v9, v10 );

                    if ( endX > sourceX ) {
                        if ( endY > sourceY ) {
                            // draw the cached buffer in one part
                            drawTileRect( g, layerIndex, sourceX, sourceY, viewW, viewH, x + 0, y + 0, v7, v8, v9, v10 );
                        }
                        else {
                            // buffer wraps on Y => draw in two parts
                            drawTileRect( g, layerIndex, sourceX, sourceY, viewW, viewH - endY, x + 0, y + 0, v7, v8, v9, v10 );
                            GLLib.setClip( g, v7, v8, v9, v10 );
                            drawTileRect( g, layerIndex, sourceX, 0, viewW, endY, x + 0, viewH - endY + y, v7, v8, v9, v10 );
                        }
                    }
                    else if ( endY > sourceY ) {
                        // buffer wraps on X => draw in two parts
                        drawTileRect( g, layerIndex, sourceX, sourceY, viewW - endX, viewH, x + 0, y + 0, v7, v8, v9, v10 );
                        GLLib.setClip( g, v7, v8, v9, v10 );
                        drawTileRect( g, layerIndex, 0, sourceY, endX, viewH, viewW - endX + x, y + 0, v7, v8, v9, v10 );
                    }
                    else {
                        // buffer wraps on X & Y
                        drawTileRect( g, layerIndex, sourceX, sourceY, viewW - endX, viewH - endY, x + 0, y + 0, v7, v8, v9, v10 );
                        GLLib.setClip( g, v7, v8, v9, v10 );
                        drawTileRect( g, layerIndex, sourceX, 0, viewW - endX, endY, x + 0, viewH - endY + y, v7, v8, v9, v10 );
                        GLLib.setClip( g, v7, v8, v9, v10 );
                        drawTileRect( g, layerIndex, 0, sourceY, endX, viewH - endY, viewW - endX + x, y + 0, v7, v8, v9, v10 );
                        GLLib.setClip( g, v7, v8, v9, v10 );
                        drawTileRect( g, layerIndex, 0, 0, endX, endY, viewW - endX + x, viewH - endY + y, v7, v8, v9, v10 );
                    }

                    GLLib.setClip( g, v7, v8, v9, v10 );
                }
            }
            else if ( g != null ) {
                // Draw only the tiles that are on screen
                int v5b = v5 < 0 ? v5 - tileMetrics[ 2 ] : v5;
                int v6b = v6 < 0 ? v6 - tileMetrics[ 5 ] : v6;

                // Uncached path drawing straight to g. The first tile comes from the scroll
                // rounded down, the counts cover the view plus a partial tile, and the screen
                // position is the tile's pixel origin minus the scroll: scroll 50 with tiles 44
                // wide draws column 1 at x 44 - 50 = -6.
                int v28 = v5b / tileMetrics[ 2 ];
                int v29 = v6b / tileMetrics[ 5 ];

                int v30 = viewW / tileMetrics[ 2 ];
                int cols = tileMetrics[ 2 ] * v30 < viewW ? v30 + 1 : v30;

                int v31 = viewH / tileMetrics[ 5 ];

                renderTileBlock( g, layerIndex, v28, v29, cols, tileMetrics[ 5 ] * v31 < viewH ? v31 + 1 : v31,
                                 tileMetrics[ 2 ] * v28 - v5 + x, tileMetrics[ 5 ] * v29 - v6 + y );
            }
        }
    }

    // Draw a block of tiles
    private static void renderTileBlock( javax.microedition.lcdui.ad g, int layerIndex, int mapX, int mapY, int tileCountX, int tileCountY, int posX, int posY ) {
        // Draws tiles from (mapX, mapY), tileCountX+1 columns by tileCountY+1 rows, starting at
        // (posX, posY). For a cached layer (flag 4), positions are cache coordinates that wrap at
        // the cache size in states 7 and 8. Flags 1 and 2 wrap the map indices. Otherwise, unless
        // flag 16 or 32 is set, the range is trimmed to the map.
        boolean lMap = hasLayerFlag( layerIndex, 4 );
        boolean repeatX = hasLayerFlag( layerIndex, 1 );
        boolean repeatY = hasLayerFlag( layerIndex, 2 );

        int mapW = layerStates[ layerIndex ][  2 ];
        int mapH = layerStates[ layerIndex ][ 3 ];
        int tW = tileMetrics[ 2 ];
        int tH = tileMetrics[ 5 ];
        int length = mapW * mapH;

        if ( lMap ) {
            // A tile's cache position is its map pixel position modulo the cache size: column 10
            // with tiles 44 wide in a cache 352 wide lands at 440 % 352 = 88, plus posX.
            posX = ( tileMetrics[ 2 ] * mapX ) % layerStates[ layerIndex ][  7 ] + posX;
            posY = ( tileMetrics[ 5 ] * mapY ) % layerStates[ layerIndex ][  8 ] + posY;

            if ( posX < 0 ) posX += layerStates[ layerIndex ][  7 ];
            if ( posY < 0 ) posY += layerStates[ layerIndex ][  8 ];
        }

        // Handle X repetition (mapX)
        if ( repeatX ) {
            while ( mapX < 0 )
                mapX += mapW;
            while ( mapX >= mapW )
                mapX -= mapW;
        }
        else if ( !hasLayerFlag( layerIndex, 16 ) ) {
            // A negative start column is skipped by moving the start position right and cutting
            // the count: column -2 with count 9 becomes column 0 with count 7, 88 pixels further
            // right.
            if ( mapX < 0 ) {
                posX -= mapX * tW;
                tileCountX += mapX;
                mapX = 0;

                if ( lMap ) {
                    if ( posX >= layerStates[ layerIndex ][  7 ] ) posX = 0;
                }
            }

            // The count is trimmed so the last column is mapW - 1: mapX 25, count 9 and mapW 30
            // give count 4, which covers columns 25..29.
            if ( mapX + tileCountX >= mapW )
                tileCountX = mapW - mapX - 1;

            if ( tileCountX < 0 )
                return;
        }

        // Handle Y repetition (mapY)
        if ( repeatY ) {
            while ( mapY < 0 )
                mapY += mapH;
            while ( mapY >= mapH )
                mapY -= mapH;
        }
        else if ( !hasLayerFlag( layerIndex, 32 ) ) {
            if ( mapY < 0 ) {
                posY -= mapY * tH;
                tileCountY += mapY;
                mapY = 0;

                if ( lMap ) {
                    if ( posY >= layerStates[ layerIndex ][  8 ] ) posY = 0;
                }
            }

            if ( mapY + tileCountY >= mapH )
                tileCountY = mapH - mapY - 1;

            if ( tileCountY < 0 )
                return;
        }

        int currentY = posY;
        int currentX = posX;

        while ( tileCountY -- >= 0 ) {
            int tX = mapX;
            int tXCount = tileCountX;
            currentX = posX;

            while ( tXCount -- >= 0 ) {
                // Tile indices are row-major; an index past the map length is skipped, and tile
                // value 255 is not drawn.
                int tileIndex = tX + mapY * mapW;
                if ( tileIndex < length ) {
                    int oVal = readTile( layerIndex, 0, tileIndex, false );

                    if ( !( oVal == 255 ) ) {
                        int stride = layerStates[ layerIndex ][ 2 ];
                        int column = tileIndex % stride;
                        int row = tileIndex / stride;
                        // The optional second tile array holds per-tile flag bits 1, 2 and 4.
                        // initLayer leaves it null, which gives 0.
                        int oExt = layerTiles[ layerIndex ][ 1 ] == null ? 0 : readTile( layerIndex, 1, tileIndex, false );

                        if ( scale != 100 ) {
                            GLLib.enableEffect( 18 );
                            GLLib.setEffectParam( 18, 1, scale );
                            GLLib.applyEffects( true );
                        }

                        // A renderer without modules paints the tile value at the tile size.
                        // Otherwise the value is a frame number, and the anchor moves to the far
                        // side on each mirrored or rotated axis so the mirrored frame lands in the
                        // same cell.
                        if ( layerRenderers[ layerIndex ].getModuleCount() == 0 )
                            layerRenderers[ layerIndex ].paintTile( g, oVal, currentX, currentY, oExt, tileMetrics[ 2 ], tileMetrics[ 5 ] );
                        else {
                            // Move the anchor to match flip and rotation
                            int drawX;
                            int drawY;
                            // Rotated tiles swap the width and height offsets: a 44 by 22 tile
                            // with only bit 4 set draws at x + 22.
                            if ( ( oExt & 4 ) != 0 ) {
                                if ( ( oExt & 1 ) != 0 && ( oExt & 2 ) != 0 ) {
                                    drawY = currentY + tW;
                                    drawX = currentX;
                                }
                                else if ( ( oExt & 1 ) != 0 ) {
                                    drawX = currentX + tH;
                                    drawY = currentY + tW;
                                }
                                else if ( ( oExt & 2 ) == 0 ) {
                                    drawY = currentY;
                                    drawX = currentX + tH;
                                }
                                else {
                                    drawY = currentY;
                                    drawX = currentX;
                                }
                            }
                            else {
                                drawX = ( oExt & 1 ) != 0 ? currentX + tW : currentX;
                                drawY = ( oExt & 2 ) != 0 ? currentY + tH : currentY;
                            }

                            layerRenderers[ layerIndex ].paintFrame( g, oVal, drawX, drawY, oExt );
                        }

                        if ( scale != 100 ) {
                            GLLib.applyEffects( false );
                            GLLib.disableEffect( 18 );
                        }
                    }
                }

                // After each column the map column wraps to 0 only when flag 1 is set; otherwise
                // the row stops at the map edge. Cache positions wrap to 0 at the cache width.
                currentX += tW;
                tX ++;
                if ( tX >= mapW ) {
                    if ( ! repeatX ) break;
                    tX = 0;
                }

                if ( lMap && currentX >= layerStates[ layerIndex ][ 7 ] ) currentX = 0;
            }

            currentY += tH;
            mapY ++;
            if ( mapY >= mapH ) {
                if ( ! repeatY ) break;
                mapY = 0;
            }

            if ( lMap && currentY >= layerStates[ layerIndex ][ 8 ] ) currentY = 0;
        }

        // Records the cache area just drawn as up to four rectangles: the block from its start
        // position, the part wrapped to cache x 0, the part wrapped to cache y 0, and the corner
        // at 0, 0. A part is recorded only when its wrap happened, that is when wrapW or the
        // wrapped height is nonzero.
        if ( GameConfig.SUPPORT_TWEMOJI && hasLayerFlag( layerIndex, 128 ) ) {
            // Record the regions updated in the cached buffer
            int wrapW;
            if ( currentX > posX ) {
                wrapW = 0;
            }
            else {
                wrapW = currentX;
                currentX = layerStates[ layerIndex ][ 7 ];
            }

            int endY;
            if ( currentY > posY ) {
                endY = currentY;
                currentY = 0;
            }
            else {
                endY = layerStates[ layerIndex ][ 8 ];
            }

            for ( int i = 0; i < 4; i++ ) {
                if ( ( i != 1 && i != 3 || wrapW != 0 ) && ( i != 2 && i != 3 || currentY != 0 ) ) {
                    recordClip( layerIndex,
                                i != 0 && i != 2 ? 0 : posX,
                                i != 0 && i != 1 ? 0 : posY,
                                i != 0 && i != 2 ? wrapW : currentX - posX,
                                i != 0 && i != 1 ? currentY : endY - posY );
                }
            }
        }
    }

    // Draw a single cell of the cached buffer, needed for clipping
    private static void drawTileRect( javax.microedition.lcdui.ad g, int layerIndex, int mapX, int mapY, int cellW, int cellH, int posX, int posY, int clipX, int clipY, int clipW, int clipH ) {
        // Copies one piece of the cache. The piece is skipped when it lies wholly outside the
        // saved clip; otherwise the clip narrows to the piece and the cache image is placed so
        // cache point (mapX, mapY) lands on (posX, posY).
        if ( posX > clipX + clipW || posY > clipY + clipH ) return;
        if ( posX + cellW < clipX || posY + cellH < clipY ) return;

        GLLib.clipRect( g, posX, posY, cellW, cellH );
        GLLib.drawImage( g, layerSprites[ layerIndex ][ 0 ], posX - mapX, posY - mapY, 20 );
    }

    private static void drawTileCell( javax.microedition.lcdui.ad g, Object source, int frame, int flags, int cellX, int cellY, int cellW, int cellH,
                                      int drawX, int drawY, int width, int height, int mode, int clipX, int clipY, int clipW, int clipH, int[] clip, boolean noClip ) {
        // The saved cache clip is set again first, then narrowed to this cell and, when regions
        // are in use, to the current region. mode selects what is drawn: 0 a sprite module, 5 an
        // RGB array, 4 a texture, 1 a filled rectangle, 2 an outline, 3 a line.
        GLLib.setClip( g, clipX, clipY, clipW, clipH );
        GLLib.clipRect( g, cellX, cellY, cellW, cellH );

        if ( GameConfig.SUPPORT_TWEMOJI && !noClip )
            GLLib.clipRect( g, clip[0], clip[1], clip[2], clip[3] );

        if ( mode == 0 )
            ( ( SpriteFrame ) source ).paintModule( g, frame, drawX, drawY, flags );
        else if ( mode == 5 )
            GLLib.drawRgb( g, ( int[] ) source, 0, width, drawX, drawY, width, height, true, false, flags, -1 );
        else if ( mode == 4 )
            GLLib.drawImage( g, ( Texture ) source, drawX, drawY, 20 );
        else if ( mode == 1 )
            GLLib.fillRect( g, drawX, drawY, width, height );
        else if ( mode == 2 )
            GLLib.drawRect( g, drawX, drawY, width, height );
        else if ( mode == 3 )
            GLLib.drawLine( g, drawX, drawY, width, height );
    }

    // =========================================================================
    // INTERNAL METHODS
    // =========================================================================
    private static int readTile( int layer, int slot, int tileIndex, boolean wide ) {
        // Reads a tile value unsigned: a single byte, or with wide a 16-bit value at byte offset
        // 2*index. Byte -1 reads as 255.
        return wide ? GLLib.readShort( layerTiles[ layer ][ slot ], tileIndex << 1 ) & 65535 : layerTiles[ layer ][ slot ][ tileIndex ] & 255;
    }

    /**
     * Appends a rectangle at clipCount in this layer's list. The single counter is shared by every
     * layer, and renderLayer resets it.
     */
    private static final void recordClip( int index, int x, int y, int w, int h ) {
        if ( !GameConfig.SUPPORT_TWEMOJI )
            return;

        int[] zK = layerClips[ index ][ clipCount ];
        zK[ 0 ] = x;
        zK[ 1 ] = y;
        zK[ 2 ] = w;
        zK[ 3 ] = h;

        clipCount ++;
    }

    private static void setSoundFlagsAndEnqueue( int slot, int cmd, int arg1, int arg2, int arg3, int arg4, int arg5, int arg6 ) {
        enqueueCommand( slot, cmd, arg1, arg2, arg3, arg4, arg5, arg6 );
    }

    private static void setFlag( int index, int flag, boolean enable ) {
        if ( enable ) layerStates[ index ][ 15 ] |= flag;
        else layerStates[ index ][ 15 ] &= ~flag;
    }

    /**
     * Wraps a ring position into 0..maxLevel-1 by repeated subtraction or addition: with capacity
     * 8, 9 gives 1 and -1 gives 7.
     */
    private static final int wrapIndex( int idx ) {
        while ( idx >= GameConfig.maxLevel ) idx -= GameConfig.maxLevel;
        while ( idx < 0 ) idx += GameConfig.maxLevel;

        return idx;
    }

    /**
     * One-time setup guarded by initialized, and needed before other sound calls, which index
     * these arrays. Arrays sized channelCount are per playback channel; arrays sized playerCount
     * are per sound type. commandStates and rateStates hold four ints per channel at channel*4:
     * state, target, duration and start value. tempoStates uses +1 as the target and +2 as a
     * per-second step.
     */
    static void initSoundSystem( int playerCount ) {
        if ( !GameConfig.SUPPORT_SOUND || initialized )
            return;

        // Allocate arrays for sound channels and playback states
        players = new javax.microedition.b.d[ channelCount ];

        if ( GameConfig.SUPPORT_TWITTER_SHARE )
            preloadedPlayers = new javax.microedition.b.d[ playerCount ];

        lastVolumes = new int[ channelCount ];
        soundIds = new int[ channelCount ];
        loopCounts = new int[ channelCount ];
        playerStates = new int[ channelCount ];
        channelVolumes = new int[ channelCount ];
        channelPitches = new int[ channelCount ];
        // Every channel's entry starts at 1; updateSounds later stores loop counts here.
        GLLib.fill( channelPitches, 1 );

        // maxLevel records of seven ints per channel, addressed through idxS.
        commandQueue = new int[ channelCount * GameConfig.maxLevel * 7 ];
        queueHead = new int[ channelCount ];
        queueSize = new int[ channelCount ];
        priorities = new byte[ channelCount ];

        pendingCommand = new int[ 8 ];
        commandStates = new int[ channelCount << 2 ];
        tempoStates = new int[ channelCount << 2 ];
        rateStates = new int[ channelCount << 2 ];

        soundEnding = new boolean[ channelCount ];
        pendingStart = new boolean[ channelCount ];
        rateActive = new boolean[ channelCount ];

        commandTimes = new long[ channelCount ];
        rateTimes = new long[ channelCount ];

        stopped = new boolean[ channelCount ];
        pendingIds = new int[ channelCount ];

        loaded = new boolean[ playerCount ];
        rateValues = new int[ playerCount ];
        rampFrom = new int[ playerCount ];
        rampTo = new int[ playerCount ];
        rampDuration = new int[ playerCount ];
        rampStartTimes = new long[ playerCount ];
        rampActive = new boolean[ playerCount ];
        channelPlayers = new javax.microedition.b.d[ playerCount ];

        javax.microedition.b.b.gd( GameConfig.fadeSpeed );

        // -1 in pendingIds means no play is queued; isPlayerActive and findPlayerChannel depend on
        // it.
        GLLib.fill( pendingIds, -1 );

        for ( int s = 0; s < channelCount; s ++ ) {
            commandStates[ s << 2 ] = 0;
            tempoStates[ s << 2 ] = 0;
            soundEnding[ s ] = false;
        }

        // Accumulates frame time for the transition block in updateSounds.
        checkVersionCounter = 0;
        for ( int s = 0; s < channelCount; s ++ ) {
            soundIds[ s ] = -1;
            queueHead[ s ] = 0;
            queueSize[ s ] = 0;
        }

        Sprite.playerCount = playerCount;
        pendingSounds = new byte[ playerCount ][];
        soundTypes = new int[ Sprite.playerCount ];
        startTimes = new long[ channelCount ];

        volume = 100;
        enabled = true;

        // Start sound thread
        if ( GameConfig.SUPPORT_HAPTIC && soundThread == null ) {
            // The thread runs run(), which calls updateSounds until soundThread is null. Without
            // SUPPORT_HAPTIC, updates happen only through resumeSounds and stopAllSounds.
            soundThreadInstance = new Sprite();
            soundThread = new Thread( soundThreadInstance, "SoundThread" );
            soundThread.start();
        }

        initialized = true;
    }
    /**
     * True when the type has stored bytes or a preloaded player; a key past either array's length
     * counts as absent.
     */
    static boolean isSoundLoaded( int key ) { return pendingSounds != null && key < pendingSounds.length && pendingSounds[ key ] != null || preloadedPlayers != null && key < preloadedPlayers.length && preloadedPlayers[ key ] != null; }
    // Unload a sound
    static void unloadSound( int index ) {
        // Drops the stored bytes. In the preload path it also closes the preloaded player and
        // detaches it from each channel whose current sound is this type, setting those channels
        // to state 0.
        if ( !GameConfig.SUPPORT_SOUND || !enabled || index < 0 ) return;

        pendingSounds[ index ] = null;

        if ( GameConfig.SUPPORT_TWITTER_SHARE ) {
            if ( preloadedPlayers != null && preloadedPlayers[ index ] != null )
                preloadedPlayers[ index ].close();
            preloadedPlayers[ index ] = null;
            for ( int s = 0; s < channelCount; s ++ )
                if ( index == getChannelSoundId( s ) ) {
                    playerStates[ s ] = 0;
                    players[ s ] = null;
                }
        }

        GLLib.collectGarbage();
    }

    // Reset the volume of sounds
    static void resetVolumes( int index ) {
        // Sets the global volume back to 100 and applies each channel's last requested level
        // again, so a channel at 50 plays at 50.
        if ( !GameConfig.SUPPORT_SOUND || !enabled ) return;

        // Set volume to 100%
        volume = 100;

        try {
            for ( int s = 0; s < channelCount; s ++ )
                applyChannelVolume( s, channelVolumes[ s ] );
        }
        catch ( Exception e ) {}
    }

    /**
     * Turns the player's control level back into a percent of the global volume: control 40 with
     * volume 80 gives 40*10000/8000 = 50. Any exception, for example from a missing player, gives
     * 0.
     */
    private static int getVolumeLevel( int slot ) {
        int level = 0;
        if ( GameConfig.SUPPORT_SOUND && enabled ) {
            try {
                level = ( ( javax.microedition.b.a.b ) ( ( javax.microedition.b.a_2 ) players[ slot ] ).em( "VolumeControl" ) ).getLevel() * 100 * 100 / ( volume * 100 );
            }
            catch ( Exception e ) {}
        }
        return level;
    }

    // Return the channel that is playing a sound
    private static int findPlayerChannel( int soundType ) {
        // A channel matches when a play for the type is queued on it (pendingIds), or when its
        // current sound is the type and isPlayerActive(s, true) holds. The lowest matching channel
        // is returned.
        for ( int s = 0; s < channelCount; s ++ )
            try {
                if ( pendingIds[ s ] == soundType )
                    return s;
                if ( soundIds[ s ] == soundType && isPlayerActive( s, true ) )
                    return s;
            }
            catch ( Exception e ) {}

        // Return -1 if not found
        return -1;
    }

    // Return true if any channel is playing the specified sound type
    protected static boolean isSoundPlaying( int soundType ) {
        return GameConfig.SUPPORT_SOUND && enabled && findPlayerChannel( soundType ) != -1;
    }

    /**
     * Stops and releases the channel's player and marks the channel empty (state 0, id -1). In the
     * preload path, a player that is the type's preloadedPlayers entry is not closed, so it can be
     * used again; unloadSound closes it.
     */
    private static void stopPlayer( int slot ) {
        if ( !GameConfig.SUPPORT_SOUND || !enabled ) return;

        if ( players[ slot ] != null ) {
            players[ slot ].stop();

            if ( !GameConfig.SUPPORT_SOUND_SMOOTH ) players[ slot ].sh();

            int snd;

            // Don't deallocate the player if it was stored
            if ( !GameConfig.SUPPORT_TWITTER_SHARE || ( snd = soundIds[ slot ] ) < 0 || preloadedPlayers[ snd ] == null )
                players[ slot ].close();

            players[ slot ] = null;
        }

        playerStates[ slot ] = 0;
        soundIds[ slot ] = -1;
    }
    /**
     * Requests a stop for every sound type, then runs an update right away when there is no sound
     * thread or the game is paused.
     */
    static void stopAllSounds( int slot ) {
        if ( !GameConfig.SUPPORT_SOUND || !enabled ) return;

        for ( int s = 0; s < playerCount; s ++ )
            stopSoundChannels( s, 0 );

        if ( !GameConfig.SUPPORT_HAPTIC )
            resumeSounds();
        else if ( GLLib.paused )
            updateSounds();
    }

    // Return the sound type which is currently allocated to the channel
    static int getChannelSoundId( int slot ) {
        // -1 before initSoundSystem or while sound is disabled.
        return enabled && soundIds != null ? soundIds[ slot ] : -1;
    }

    /**
     * -1 when no channel matches, sound is off, or the query throws.
     */
    private static long getMediaTime( int type ) {
        long time = -1L;
        if ( GameConfig.SUPPORT_SOUND && enabled ) {
            int idx = findPlayerChannel( type );
            if ( idx != -1 ) {
                try {
                    time = players[ idx ].si();
                }
                catch ( Exception e ) {}
            }
        }
        return time;
    }

    private static int getTempo( int type ) {
        if ( ! enabled ) return -1;

        int idx = findPlayerChannel( type );
        if ( idx == -1 ) return -1;

        if ( GameConfig.SUPPORT_CITYBUILDING ) {
            try {
                android.support.v4.a.n tc = ( android.support.v4.a.n ) ( ( javax.microedition.b.a_2 ) players[ idx ] ).em( "TempoControl" );
                if ( tc != null ) return tc.n();
            }
            catch ( Exception e ) {}
        }

        return -1;
    }

    /**
     * Takes a channel index; -1 when the feature is off, no RateControl exists, or the call
     * throws.
     */
    private static int getRate( int channel ) {
        int rate = -1;
        if ( GameConfig.SUPPORT_SOUND && enabled && channel != -1 && GameConfig.SUPPORT_CITYBUILDING ) {
            try {
                javax.microedition.b.a.a_2 rc = ( javax.microedition.b.a.a_2 ) ( ( javax.microedition.b.a_2 ) players[ channel ] ).em( "RateControl" );
                rate = rc != null ? rc.sj() : -1;
            }
            catch ( Exception e ) {}
        }
        return rate;
    }

    /**
     * Creates the layer's offscreen cache at the size in states 7 and 8 and keeps its graphics in
     * layerCanvases; if an exception is thrown, the old entries stay.
     */
    private static void createLayerImage( int index ) {
        try {
            // Create an offscreen image for tile drawing
            layerSprites[ index ][ 0 ] = Texture.createImage( layerStates[ index ][  7 ], layerStates[ index ][  8 ] );
            layerCanvases[ index ][ 0 ] = layerSprites[ index ][ 0 ].getGraphics();
        }
        catch ( Exception e ) {}
    }

    /**
     * Runs the cache update for layer 0 with no target graphics: new rows and columns reach the
     * cache, but nothing is drawn to the screen.
     */
    public static final void clearLayer( int index ) { renderLayer( null, 0, 0, 0 ); }
    /**
     * Percent used by renderLayer, drawImage and renderTileBlock; at 200 the view covers half as
     * many map pixels.
     */
    public static final void setScale( int percent ) { Sprite.scale = percent; }
    /**
     * These getters read layer 0: states 5 and 6 are the map size in pixels, 2 and 3 the map size
     * in tiles.
     */
    public static final int getWidth( int index ) { return layerStates[ 0 ][ 5 ]; }
    public static final int getHeight( int index ) { return layerStates[ 0 ][ 6 ]; }
    public static final int getTileWidth( int index ) { return layerStates[ 0 ][ 2 ]; }
    public static final int getTileHeight( int index ) { return layerStates[ 0 ][ 3 ]; }
    /**
     * Bounds of -1 make the next renderLayer treat every visible row and column as new, so the
     * whole window is drawn into the cache.
     */
    public static void clearOffsets( int index ) {
        if ( !ready )
            return;

        // Force the cached tiles to be redrawn
        layerStates[ 0 ][  9 ] = -1;
        layerStates[ 0 ][ 10 ] = -1;
        layerStates[ 0 ][ 11 ] = -1;
        layerStates[ 0 ][ 12 ] = -1;
    }

    /**
     * Resets the animation fields: no sequence, finished true, repeat 1, no alternate palette
     * (-1). The transition values start at -1, which draw treats as not applied, but only when
     * their feature flags are on.
     */
    private void initDefaults() {
        offsetX = 0;
        offsetY = 0;

        sequenceIndex = -1;
        frameIndex = 0;
        sequence = null;
        anchor = 0;
        frameTime = 0;
        repeatCount = 1;
        alternateIndex = -1;
        finished = true;

        if ( GameConfig.SUPPORT_EMAIL_UPGRADE )
            transitionXFlag = -1;

        if ( GameConfig.guestLogin )
            transitionYFlag = -1;
    }

    /**
     * A channel counts as active when a play is queued for it or its player is in state 400. A
     * channel that is stopping counts as active only when requireActive is true. A channel with
     * neither a player nor a pending id is idle.
     */
    private static boolean isPlayerActive( int slot, boolean requireActive ) {
        if ( !GameConfig.SUPPORT_SOUND || !enabled || slot >= channelCount ||
                ( players[ slot ] == null && pendingIds[ slot ] == -1 ) )
            return false;

        return ( players[ slot ] == null || players[ slot ].getState() == 400 || pendingIds[ slot ] != -1 ) && ( !stopped[ slot ] || requireActive );
    }
    // Return first free channel
    private static final int findFreeChannel() {
        // A channel is free when its queue is empty and it is not active. Because isPlayerActive
        // gets false here, a channel in a stop transition counts as free once its queue is empty.
        for ( int s = 0; s < channelCount; s ++ )
            try {
                if ( queueSize[ s ] == 0 && !isPlayerActive( s, false ) )
                    return s;
            }
            catch ( Exception e ) {}

        // Return -1 if no free channel
        return -1;
    }

    /**
     * With the sound thread configured, starts the thread only if it is not alive; otherwise runs
     * one update pass inline.
     */
    static void resumeSounds() {
        if ( !GameConfig.SUPPORT_SOUND || !enabled || !soundEnabled )
            return;

        if ( GameConfig.SUPPORT_HAPTIC ) {
            if ( soundThread != null && !soundThread.isAlive() )
                soundThread.start();
        }
        else updateSounds();
    }

    /**
     * One pass of the sound engine. It first steps the rate ramps of directly played types, then
     * for each channel releases an inactive player, runs at most one queued command, and steps the
     * volume, tempo and rate transitions. When the thread is used, the updating flag returns early
     * from a call made while a pass is running.
     */
    private static void updateSounds() {
        if ( !GameConfig.SUPPORT_SOUND || !enabled )
            return;

        if ( GameConfig.SUPPORT_HAPTIC ) {
            if ( updating )
                return;

            updating = true;
        }

        // Update the rate ramps of the directly played sounds
        for ( int s = 0; s < playerCount; s++ ) {
            // Linear ramp: rate = start + (target-start)*elapsed/duration, clamped to the target.
            // From 100000 to 50000 over 1000 ms, 400 ms in gives 80000. Once the target is
            // reached, the ramp fields are cleared.
            if ( rampActive[ s ] ) {
                boolean rampDown = rampFrom[ s ] >= rampTo[ s ];
                int target = rampTo[ s ];
                int start = rampFrom[ s ];

                deltaTime = GLLib.getCurrentTime();
                int duration = rampDuration[ s ];

                int current;
                if ( duration == 0 ) current = rampTo[ s ];
                else current = ( int ) ( start + ( target - start ) * ( deltaTime - rampStartTimes[ s ] ) / duration );

                // Clamp result
                int rate;
                if ( rampDown && current < target || !rampDown && current > target ) rate = target;
                else rate = current;

                javax.microedition.b.a.a_2 rc = ( javax.microedition.b.a.a_2 ) ( ( javax.microedition.b.a_2 ) channelPlayers[ s ] ).em( "RateControl" );
                rateValues[ s ] = rc.gg( rate );

                if ( rampDown && rate <= target || !rampDown && rate >= target ) {
                    // reset
                    rampFrom[ s ] = 0;
                    rampTo[ s ] = 0;
                    rampDuration[ s ] = 0;
                    rampStartTimes[ s ] = 0L;
                    rampActive[ s ] = false;
                }
            }
        }

        // update the sound channels
        for ( int s = 0; s < channelCount; s ++ ) {
            try {
                // A player that is no longer active is released before new commands run.
                if ( players[ s ] != null && !isPlayerActive( s, true ) ) stopPlayer( s );
            }
            catch ( Exception e ) {}

            // Check if a new sound command is waiting for delayed start
            if ( !pendingStart[ s ] && ! stopped[ s ] && GLLib.getCurrentTime() - startTimes[ s ] > 0L ) {
                // A command is taken only when no transition is pending, the channel is not
                // stopping and its start time has passed. At most one command per channel is taken
                // in each pass.
                dequeueCommand( s, pendingCommand );

                if ( pendingCommand[ 7 ] > 0 ) {
                    try {
                        switch ( pendingCommand[ 0 ] ) {
                            case 0:
                                loadSound( s, pendingCommand[ 1 ] );
                                break;

                            case 1:
                                stopPlayer( s );
                                break;

                            case 2: {
                                players[ s ] = null;

                                // With a nonzero delay in arg6 the sound starts at level 0 and a
                                // state-2 transition toward the requested volume is set after it
                                // starts; without a delay it starts at the requested volume.
                                int level = pendingCommand[ 6 ] == 0 ? pendingCommand[ 3 ] : 0;

                                int type = pendingCommand[ 1 ];
                                int priority = pendingCommand[ 2 ];
                                int loops = pendingCommand[ 4 ];

                                // While paused, nothing is loaded or started, and the pending id
                                // is cleared so the channel counts as free again.
                                if ( GameConfig.SUPPORT_SOUND && !GLLib.paused ) {
                                    loadSound( s, type );
                                    if ( !GLLib.paused ) {
                                        if ( playerStates[ s ] == 1 && players[ s ] != null ) {
                                            if ( loops == 0 ) players[ s ].ge( -1 );
                                            else players[ s ].ge( loops );

                                            // Set the new volume for the sound
                                            if ( GameConfig.SUPPORT_NAVIGATION )
                                                ( ( javax.microedition.b.a.b ) ( ( javax.microedition.b.a_2 ) players[ s ] ).em( "VolumeControl" ) ).gf( volume * level * 100 / 10000 );

                                            if ( GameConfig.SUPPORT_SMILEY_UPGRADE ) players[ s ].k( 0L );

                                            players[ s ].start();

                                            pendingIds[ s ] = -1;

                                            playerStates[ s ] = 2;

                                            // The channel stores level in channelVolumes, loops in
                                            // channelPitches, priority in loopCounts and the type
                                            // in soundIds.
                                            channelVolumes[ s ] = level;
                                            channelPitches[ s ] = loops;
                                            loopCounts[ s ] = priority;
                                            soundIds[ s ] = type;

                                            // This start time is what playSound compares when
                                            // choosing among equal priorities.
                                            startTimes[ s ] = GLLib.getCurrentTime();
                                        }
                                        else pendingIds[ s ] = -1;
                                    }
                                }
                                else pendingIds[ s ] = -1;

                                if ( level == 0 && pendingCommand[ 6 ] != 0 ) setCommand( 2, s, pendingCommand[ 3 ], pendingCommand[ 6 ] );
                                break;
                            }

                            // Commands 3 and 4 start a stop transition and mark the channel
                            // stopping. That blocks further commands until the transition ends and
                            // clears stopped.
                            case 3:
                                setCommand( 3, s, 0, pendingCommand[ 6 ] );
                                stopped[ s ] = true;
                                break;

                            case 4:
                                setCommand( 4, s, 0, pendingCommand[ 6 ] );
                                stopped[ s ] = true;
                                break;

                            // Command 5 starts a pause transition: when it completes, the player
                            // is stopped and the channel state is 3. Command 6 starts transition
                            // state 7, which restarts a paused player and returns to lastVolumes.
                            case 5:
                                if ( ! stopped[ s ] )
                                    setCommand( 5, s, 0, pendingCommand[ 6 ] );
                                break;

                            case 6:
                                if ( ! stopped[ s ] ) setCommand( 7, s, lastVolumes[ s ], pendingCommand[ 6 ] );
                                break;

                            // Command 7 sets the channel's rate from arg5 directly, with no ramp.
                            case 7:
                                if ( !stopped[ s ] ) {
                                    int rate = pendingCommand[ 5 ];
                                    if ( GameConfig.SUPPORT_CITYBUILDING ) {
                                        javax.microedition.b.a.a_2 rc = null;
                                        if ( players[ s ] != null ) rc = ( javax.microedition.b.a.a_2 ) ( ( javax.microedition.b.a_2 ) players[ s ] ).em( "RateControl" );
                                        if ( rc != null ) rc.gg( rate );
                                    }
                                }
                                break;

                            default:
                                break;
                        }
                    }
                    catch ( Exception e ) {}
                }
            }

            // Update the volume, tempo and rate transitions of the channel
            if ( ( checkVersionCounter += GLLib.frameDeltaTime ) >= 0 ) {
                int dt = checkVersionCounter;
                checkVersionCounter = 0;

                // A media time within dt*1000 marks the channel as ending, which lets the tempo
                // block below apply its target; the flag is cleared at the end of the block.
                long rem = getMediaTime( s );
                if ( rem >= 0L && rem <= dt * 1000 ) soundEnding[ s ] = true;

                int v8 = s << 2;
                int state = commandStates[ v8 ];

                try {
                    isPlayerActive( s, true );
                }
                catch ( Exception e ) {
                    continue;
                }

                // Volume transition; states 0 and 1 are idle. The level follows start +
                // (target-start)*elapsed/duration, clamped to the target. setCommand stores
                // duration 0, so a transition it starts jumps to the target on the first pass.
                if ( state != 0 && state != 1 ) {
                    boolean down = commandStates[ v8 + 3 ] >= commandStates[ v8 + 1 ];
                    int target = commandStates[ v8 + 1 ];
                    int start = commandStates[ v8 + 3 ];

                    int lvl;
                    try {
                        int cur = getVolumeLevel( s );

                        deltaTime = GLLib.getCurrentTime();
                        int len = commandStates[ v8 + 2 ];

                        if ( len == 0 ) lvl = target;
                        else {
                            if ( state == 3 && GLLib.getMimeType( soundTypes[ soundIds[ s ] ] ).compareTo( "audio/x-wav" ) == 0 ) lvl = cur - 2;
                            else lvl = ( int ) ( ( target - start ) * ( deltaTime - commandTimes[ s ] ) / len + ( long ) start );

                            if ( down && lvl < target || !down && lvl > target ) {
                                channelVolumes[ s ] = target;
                                lvl = target;
                            }
                        }
                    }
                    catch ( Exception e ) {
                        channelVolumes[ s ] = target;
                        lvl = target;
                    }

                    applyChannelVolume( s, lvl );

                    // State 7 restarts a paused player (state 3), then sets a state-2 transition
                    // toward the stored target and records that level in lastVolumes.
                    if ( state == 7 ) {
                        if ( playerStates[ s ] == 3 ) {
                            try {
                                if ( playerStates[ s ] == 3 && players[ s ] != null ) {
                                    players[ s ].start();
                                    playerStates[ s ] = 2;
                                }
                            }
                            catch ( Exception e ) {}
                        }

                        int resumeLevel = commandStates[ v8 + 1 ];

                        if ( enabled ) {
                            setCommand( 2, s, resumeLevel, 0 );
                            lastVolumes[ s ] = resumeLevel;
                        }
                    }

                    // Reached volume target
                    if ( down && lvl <= target || !down && lvl >= target ) {
                        // On reaching the target, state 2 marks the player as playing (2). States
                        // 3 and 4 release the player and clear stopped, so the channel takes
                        // commands again. State 5 stops the player and marks it paused (3). The
                        // transition then goes idle and pendingStart is cleared.
                        switch ( state ) {
                            case 2:
                                playerStates[ s ] = 2;
                                break;

                            case 3:
                            case 4:
                                try {
                                    if ( players[ s ] != null ) {
                                        stopPlayer( s );
                                        channelPitches[ s ] = 1;
                                        playerStates[ s ] = 1;
                                        startTimes[ s ] = 0L;
                                    }

                                    stopped[ s ] = false;
                                }
                                catch ( Exception e ) {}
                                break;

                            case 5:
                                try {
                                    if ( players[ s ] != null ) {
                                        players[ s ].stop();
                                        playerStates[ s ] = 3; // pause
                                    }
                                }
                                catch ( Exception e ) {}
                                break;

                            default:
                                break;
                        }

                        setCommand( 0, s, 0, 0 );

                        pendingStart[ s ] = false;
                    }
                }

                // Update tempo
                int tempState = tempoStates[ v8 ];

                // Tempo moves toward the target by rate*dt/1000 per pass, at least 1, and snaps to
                // the target once within one step: rate 1000 per second with dt 50 moves 50 a
                // pass. The transition ends in state 1 when the tempo is within 500 of the target
                // or unavailable (-1).
                if ( tempState != 0 && tempState != 1 ) {
                    int val = tempoStates[ v8 + 1 ];
                    int tVal = -1;

                    try {
                        tVal = getTempo( s );

                        int steps = 1 > tempoStates[ v8 + 2 ] * dt / 1000 ? 1 : tempoStates[ v8 + 2 ] * dt / 1000;

                        if ( tVal < val ) {
                            if ( val < tVal + steps ) tVal = val;
                            else tVal += steps;
                        }
                        else if ( val > tVal - steps ) tVal = val;
                        else tVal -= steps;

                        supportsTempo( s, tVal );
                    }
                    catch ( Exception e ) {
                        setTempoCommand( 0, s, 0, 0 );
                    }

                    if ( tVal < 0 || ( tVal - val < 0 ? -( tVal - val ) : tVal - val ) < 500 ) setTempoCommand( 1, s, 0, 0 );
                }
                // Update tempo before song ends
                else if ( soundEnding[ s ] && tempState == 1 ) {
                    // An idle tempo state on a channel near its end applies the target again when
                    // the tempo has drifted by 500 or more.
                    try {
                        int val = tempoStates[ v8 + 1 ];
                        int tVal = getTempo( s );

                        if ( ( tVal - val < 0 ? -( tVal - val ) : tVal - val ) >= 500 )
                            supportsTempo( s, val );
                    }
                    catch ( Exception e ) {}
                }

                // Update rate
                int rateState = rateStates[ v8 ];

                // Rate transition with the same interpolation and clamp as volume. When it
                // completes under SUPPORT_CITYBUILDING, the state is reset with the current rate,
                // or 100000, as the new start value; rateActive ends false in either case.
                if ( rateState != 0 && rateState != 1 ) {
                    boolean down = rateStates[ v8 + 3 ] >= rateStates[ v8 + 1 ];
                    int target = rateStates[ v8 + 1 ];
                    int start = rateStates[ v8 + 3 ];
                    int rate;

                    try {
                        getRate( s );

                        deltaTime = GLLib.getCurrentTime();
                        int dur = rateStates[ v8 + 2 ];
                        int lvl;

                        if ( dur == 0 ) lvl = target;
                        else lvl = ( int ) ( start + ( target - start ) * ( deltaTime - rateTimes[ s ] ) / dur );

                        if ( down && lvl < target || !down && lvl > target )
                            lvl = target;

                        rate = lvl;
                    }
                    catch ( Exception e ) {
                        rate = target;
                    }

                    if ( players[ s ] != null ) {
                        javax.microedition.b.a.a_2 rc = ( javax.microedition.b.a.a_2 ) ( ( javax.microedition.b.a_2 ) players[ s ] ).em( "RateControl" );
                        if ( rc != null ) rc.gg( rate );
                    }

                    if ( down && rate <= target || !down && rate >= target ) {
                        if ( GameConfig.SUPPORT_CITYBUILDING ) {
                            int v8_2 = s << 2;

                            rateStates[ v8_2 ] = 0;
                            rateStates[ v8_2 + 1 ] = 0;
                            rateStates[ v8_2 + 2 ] = 0;
                            rateStates[ v8_2 + 3 ] = getRate( s ) != -1 ? getRate( s ) : 100000;

                            rateTimes[ s ] = GLLib.getCurrentTime();
                            rateActive[ s ] = true;
                        }

                        rateActive[ s ] = false;
                    }
                }

                soundEnding[ s ] = false;
            }
        }

        if ( GameConfig.SUPPORT_HAPTIC ) updating = false;
    }

    /**
     * Only when dailyBonusEnabled: stops every sound and, with the sound thread in use and the
     * game paused, processes the queued stops at once.
     */
    static void replaySounds() {
        if ( !GameConfig.SUPPORT_SOUND || !enabled || !GameConfig.dailyBonusEnabled ) return;

        try {
            // Stop all sounds
            stopAllSounds( 0 );
            if ( GameConfig.SUPPORT_HAPTIC && GLLib.paused )
                updateSounds();
        }
        catch ( Exception e ) {
        }
    }

    /**
     * Frame length is the sequence's frame time times frameDelay, which is 1000/frameRateCap ms: 3
     * units with a cap of 30 give 3*33 = 99. It is 0 with no active sequence.
     */
    private int getFrameDuration() { return sequenceIndex >= 0 ? sequence.getAnimFrameTime( sequenceIndex, frameIndex ) * frameDelay : 0; }

    // =========================================================================
    // SOUND COMMANDS
    // =========================================================================

    private static final void sendCommand( int slot, int cmd, int unused, int delay ) { setSoundFlagsAndEnqueue( slot, cmd, -1, -1, -1, -1, -1, delay ); }
    /**
     * Same as playSound without force: when only channels of equal priority are busy, -1 is
     * returned and nothing plays.
     */
    static int playSoundDirect( int type, int loopCount, int volume, int priority ) { return playSound( type, loopCount, volume, priority, false, 0 ); }
    /**
     * Starts a volume transition: stores the state, the target level, duration 0 and the current
     * level as start, records the time, and sets pendingStart so updateSounds takes no new command
     * for the channel until the transition completes.
     */
    private static void setCommand( int state, int slot, int volLevel, int playCount ) {
        int base = slot << 2;

        commandStates[ base ] = state;
        commandStates[ base + 1 ] = volLevel;
        commandStates[ base + 2 ] = 0;
        commandStates[ base + 3 ] = getVolumeLevel( slot );
        commandTimes[ slot ] = GLLib.getCurrentTime();
        pendingStart[ slot ] = true;
    }

    /**
     * Reads entry index from the named pack and stores its bytes and data type under that index,
     * which playSound then uses as the sound type. In the preload path a player is created at once
     * and the bytes are released, so loadSound uses preloadedPlayers. Missing or empty data is
     * ignored.
     */
    static final void loadSoundFromAsset( String packName, int index ) {
        boolean preload = GameConfig.SUPPORT_TWITTER_SHARE;

        if ( !GameConfig.SUPPORT_SOUND || !enabled || index < 0 ) return;

        // Get an asset as a byte array
        GLLib.openPack( packName );
        byte[] data = GLLib.getPackData( index );

        // Get type of asset
        int type = GLLib.packDataType;

        // Only load valid sounds
        if ( GameConfig.SUPPORT_SOUND && enabled && data != null && data.length > 0 ) {
            pendingSounds[ index ] = data;
            soundTypes[ index ] = type;

            // Create the player now if sounds are cached
            if ( GameConfig.SUPPORT_TWITTER_SHARE && preload ) {
                ByteArrayInputStream stream = new ByteArrayInputStream( pendingSounds[ index ] );
                GLLib.getMimeType( soundTypes[ index ] );
                preloadedPlayers[ index ] = javax.microedition.b.b.j( stream );

                if ( GameConfig.SUPPORT_GLU_3D ) {
                    if ( GameConfig.SUPPORT_SOUND_SMOOTH )
                        preloadedPlayers[ index ].sg();
                }

                pendingSounds[ index ] = null;
            }
        }
    }

    /**
     * Sets the tempo state; any state other than 1 also clears the target and the step.
     */
    private static void setTempoCommand( int state, int slot, int volLevel, int playCount ) {
        int base = slot << 2;

        Sprite.tempoStates[ base ] = state;

        if ( state != 1 ) {
            Sprite.tempoStates[ base + 1 ] = 0;
            Sprite.tempoStates[ base + 2 ] = 0;
        }
    }


    /**
     * Allocates the per-layer arrays for layerCount layers, fixes tiles at 44 by 22 pixels
     * (tileMetrics 2 and 5) and stores the screen size as the view size (tileMetrics 0 and 1). It
     * sets ready last, and initLayer, renderLayer and clearOffsets return early until then.
     */
    public static void initScreen( int w, int h, int scaleMode, int flags ) {
        layerBuffers = new VertexBuffer[ layerCount ];

        tileMetrics = new int[ 8 ];
        layerStates = new int[ layerCount ][ commandCapacity ];
        layerSprites = new Texture[ layerCount ][ 1 ];
        layerCanvases = new javax.microedition.lcdui.ad[ layerCount ][ 1 ];
        layerTiles = new byte[ layerCount ][ 2 ][];
        layerRenderers = new SpriteFrame[ layerCount ];

        // Tile size
        tileMetrics[ 2 ] = 44;
        tileMetrics[ 4 ] = 0;

        tileMetrics[ 5 ] = 22;
        tileMetrics[ 7 ] = 0;

        if ( GameConfig.SUPPORT_TWEMOJI ) {
            // Each layer gets clipCapacity rectangles of x, y, width, height for recordClip.
            layerClips = new int[ layerCount ][ clipCapacity ][ 4 ];
        }

        tileMetrics[ 0 ] = w;
        tileMetrics[ 1 ] = h;
        ready = true;
    }

    // Scroll layer
    public static final void setLayerOffset( int index, int x, int y ) {
        // Sets layer 0's scroll; y goes through adjustOffsetY, so flipped layers scroll from the
        // bottom. With flag 16 or 32 the offset is clamped to 0..map size minus view size minus 1:
        // map 1320 wide, view 320 and x 1100 give 999.
        layerStates[ 0 ][ 13 ] = x;
        layerStates[ 0 ][ 14 ] = adjustOffsetY( 0, y );

        // Limit layer offset if layer is not looping
        if ( hasLayerFlag( 0, 16 ) ) {
            if ( layerStates[ 0 ][ 13 ] < 0 ) layerStates[ 0 ][ 13 ] = 0;
            else if ( layerStates[ 0 ][ 13 ] + tileMetrics[ 0 ] >= layerStates[ 0 ][ 5 ] )
                layerStates[ 0 ][ 13 ] = layerStates[ 0 ][ 5 ] - tileMetrics[ 0 ] - 1;
        }

        if ( hasLayerFlag( 0, 32 ) ) {
            if ( layerStates[ 0 ][ 14 ] < 0 ) layerStates[ 0 ][ 14 ] = 0;
            else if ( layerStates[ 0 ][ 14 ] + tileMetrics[ 1 ] >= layerStates[ 0 ][ 6 ] )
                layerStates[ 0 ][ 14 ] = layerStates[ 0 ][ 6 ] - tileMetrics[ 1 ] - 1;
        }
    }

    /**
     * Screen offsets where draw paints the current frame.
     */
    public final void setPosition( int offsetX, int offsetY ) {
        this.offsetX = offsetX;
        this.offsetY = offsetY;
    }

    //--------------------------------------------------------------------------
    public final void setSequence( int index, int repeatCount ) {
        // Asserts that a sequence exists, that index is below the animation count and that
        // repeatCount is not 0. It restarts only when finished or when the index changes, so
        // calling it again with the running index keeps the current frame. repeatCount 1 plays
        // once, 3 plays three times, and -1 is stored as -2, which advanceFrame never counts down
        // to 0, so the animation loops.
        if ( sequence == null ) GLLib.assertFailed();
        if ( index >= sequence.getAnimCount() ) GLLib.assertFailed();
        if ( repeatCount == 0 ) GLLib.assertFailed();

        if ( finished || index != sequenceIndex ) {
            sequenceIndex = index;
            frameDelay = frameDelayMs;

            setFrame( 0 );
            this.repeatCount = repeatCount - 1;
            finished = false;
        }
    }

    //--------------------------------------------------------------------------
    public final void setSequenceAndReset( int index, int repeatCount, boolean restart ) {
        // Calls setSequence with a repeat count of 1, so the sequence plays once.
        setSequence( index, 1 );
    }

    //--------------------------------------------------------------------------
    public final void advanceFrame( int deltaTime ) {
        // Time gathers in frameTime and is used one frame duration at a time, so a long gap can
        // skip several frames. deltaTime is added after stepping and takes effect on the next
        // call. With frames of 100 and frameTime 250, two frames advance, 50 remains, then
        // deltaTime is added.
        if ( finished || sequenceIndex < 0 ) return;

        int cycleTime = getFrameDuration();

        // In lowPowerMode a frame with zero duration stops stepping, and no time is added.
        if ( !GameConfig.lowPowerMode || cycleTime != 0 ) {
            while ( frameTime >= cycleTime ) {
                frameTime -= cycleTime;

                // At the last frame, repeatCount 0 finishes the sequence on that frame, a positive
                // count is lowered by one, and a negative count keeps looping; the sequence then
                // restarts at frame 0.
                if ( frameIndex < sequence.getAnimFrameCount( sequenceIndex ) - 1 ) frameIndex ++;
                else {
                    if ( repeatCount == 0 ) {
                        finished = true;
                        break;
                    } else if ( repeatCount > 0 ) repeatCount --;
                    frameIndex = 0;
                }

                cycleTime = getFrameDuration();
                if ( GameConfig.lowPowerMode && cycleTime == 0 ) break;
            }

            frameTime += deltaTime;
        }
    }

    //==========================================================================
    public final void setTransitionXFlag( int value ) {
        if ( GameConfig.SUPPORT_EMAIL_UPGRADE ) transitionXFlag = value;
    }
    public final void setTransitionYFlag( int value ) {
        if ( GameConfig.guestLogin ) transitionYFlag = value;
    }
    //--------------------------------------------------------------------------
    public final int setFrame( int frameIndex ) {
        // Wraps the requested frame into the sequence length (7 in a 5-frame sequence gives 2) and
        // resets the frame time; returns -1 when no sequence is active.
        if ( this.sequenceIndex < 0 ) return -1;

        frameIndex = frameIndex % getFrameCount();

        this.frameIndex = frameIndex;
        this.frameTime = 0;

        return frameIndex;
    }

    public final int getTransitionXFlag() { return GameConfig.SUPPORT_EMAIL_UPGRADE ? transitionXFlag : 0; }
    public final SpriteFrame getSequence() { return sequence; }
    public final int getSequenceIndex() { return sequenceIndex; }
    public final int getFrameIndex() { return frameIndex; }

    /**
     * -1 when there is no sequence or index; otherwise the frame id of the current animation
     * frame.
     */
    public final int getFrameId() {
        if ( sequence == null || sequenceIndex == -1 )
            return -1;

        return sequence.getAnimFrameId( sequenceIndex, frameIndex );
    }
    /**
     * Asserts that a sequence index is set; returns -1 if the assert returns.
     */
    public final int getFrameCount() { if ( sequenceIndex < 0 ) GLLib.assertFailed(); return sequenceIndex >= 0 ? sequence.getAnimFrameCount( sequenceIndex ) : -1; }

    /**
     * True with no sequence index. A negative repeat count, which means looping, always reports
     * false; otherwise the finished flag is returned.
     */
    public final boolean isFinished() {
        if ( sequenceIndex < 0 ) return true;

        if ( repeatCount < 0 ) return false;
        return finished;
    }

    // Draw the current frame at the sprite position
    public final void draw() {
        // A finished sprite is not drawn unless performanceMode is set. Effect 18 takes
        // transitionXFlag (values -1 and 100 skip it) with transitionYFlag as a second parameter;
        // otherwise effect 12 takes transitionYFlag. An effect is turned on only if it is not
        // already on, and resetEffects runs only when this call turned one on.
        if ( sequenceIndex < 0 || !GameConfig.performanceMode && finished ) return;

        boolean effectApplied;
        if ( GameConfig.SUPPORT_EMAIL_UPGRADE || GameConfig.guestLogin ) {
            if ( GameConfig.SUPPORT_EMAIL_UPGRADE && transitionXFlag != -1 && transitionXFlag != 100 && !GLLib.isEffectEnabled( 18 ) ) {
                GLLib.enableEffect( 18 );
                GLLib.setEffectValue( transitionXFlag );

                if ( GameConfig.guestLogin && transitionYFlag != -1 ) GLLib.setEffectParam( 18, 2, transitionYFlag );

                effectApplied = true;
            }
            else if ( !GameConfig.guestLogin || transitionYFlag == -1 || GLLib.isEffectEnabled( 12 ) ) {
                effectApplied = false;
            }
            else {
                GLLib.enableEffect( 12 );
                GLLib.setEffectParam( 12, 1, transitionYFlag );

                effectApplied = true;
            }
        }
        else effectApplied = false;

        // The alternate palette is set only for this draw, and the sequence's previous palette is
        // put back afterwards.
        if ( alternateIndex != -1 ) {
            int palette = sequence.getPalette();
            sequence.setPalette( alternateIndex );
            sequence.paintAnimFrame( GLLib.graphics, sequenceIndex, frameIndex, offsetX, offsetY, 0 );
            sequence.setPalette( palette );
        }
        else sequence.paintAnimFrame( GLLib.graphics, sequenceIndex, frameIndex, offsetX, offsetY, 0 );

        if ( ( GameConfig.SUPPORT_EMAIL_UPGRADE || GameConfig.guestLogin ) && effectApplied ) GLLib.resetEffects();
    }

    @Override
    public final void run() {
        // Loops while soundThread is set, running updateSounds and then sleeping
        // 1000/soundUpdateRate ms: a rate of 20 gives 50 ms.
        while ( soundThread != null ) {
            updateSounds();
            try {
                Thread.sleep( 1000 / GameConfig.soundUpdateRate );
            }
            catch ( Exception e ) {}
        }
    }

    // =========================================================================
    // FIELDS
    // =========================================================================
    private int frameDelay;
    /**
     * Repeats left after the current pass: 0 ends the sequence at its last frame, and a negative
     * value loops forever.
     */
    private int repeatCount;
    private boolean finished;
    private int transitionYFlag;
    private int transitionXFlag;
    private int alternateIndex;
    protected int anchor;
    private int frameIndex;
    /**
     * Milliseconds gathered toward the next frame step.
     */
    private int frameTime;
    protected int offsetX;
    protected int offsetY;
    protected SpriteFrame sequence;
    private int sequenceIndex;

    /**
     * Milliseconds per frame-time unit, taken from the frame rate cap.
     */
    private static int frameDelayMs = 1000 / GameConfig.frameRateCap;
    /**
     * Number of playback channels; it sizes every per-channel array.
     */
    private static final int channelCount = GameConfig.threadPoolSize;
    /**
     * Passed as the delay argument of the stop commands queued by playSound.
     */
    private static final int SoundPriority = GameConfig.coinRewardBase;
    private static int volume;
    private static int playerCount;
    private static boolean initialized;
    private static boolean soundEnabled = GameConfig.SUPPORT_SOUND;
    /**
     * Set by initSoundSystem; most sound methods return early while it is false.
     */
    private static boolean enabled;
    private static byte[][] pendingSounds;
    private static int[] soundTypes;
    private static boolean muted = false;
    private static javax.microedition.b.d[] players;
    private static javax.microedition.b.d[] preloadedPlayers;
    private static long[] startTimes;
    /**
     * Sound type loaded on each channel, or -1 when the channel is empty.
     */
    private static int[] soundIds;
    private static int[] loopCounts;
    /**
     * Per channel: 0 empty, 1 loaded, 2 playing, 3 paused, as assigned by stopPlayer, loadSound
     * and updateSounds.
     */
    private static int[] playerStates;
    private static int[] channelVolumes;
    private static int[] channelPitches;
    private static Thread soundThread;
    private static Sprite soundThreadInstance;
    /**
     * Ring buffers of seven-int records (code plus six arguments), maxLevel per channel, with head
     * and size in queueHead and queueSize.
     */
    private static int[] commandQueue;
    private static int[] queueHead;
    private static int[] queueSize;
    private static byte[] priorities;
    private static boolean updating;
    private static int[] pendingCommand;
    private static int[] commandStates;
    private static int[] tempoStates;
    private static int[] rateStates;
    private static boolean[] soundEnding;
    /**
     * True while a volume transition runs on the channel; it blocks taking commands.
     */
    private static boolean[] pendingStart;
    private static boolean[] rateActive;
    private static long[] commandTimes;
    private static long[] rateTimes;
    private static long deltaTime;
    /**
     * Type of a queued play that has not started yet, or -1.
     */
    private static int[] pendingIds;
    /**
     * True from a stop command until its transition completes.
     */
    private static boolean[] stopped;
    private static int[] lastVolumes;
    private static int checkVersionCounter;
    /**
     * Per type: handled on its own entry in channelPlayers instead of through the channel queue.
     */
    private static boolean[] loaded;
    private static javax.microedition.b.d[] channelPlayers;
    private static int[] rateValues;
    /**
     * Per-type rate ramp: start, target, duration, start time and an active flag, stepped at the
     * top of updateSounds.
     */
    private static int[] rampFrom;
    private static int[] rampTo;
    private static int[] rampDuration;
    private static long[] rampStartTimes;
    private static boolean[] rampActive;

    private static boolean ready = false;
    private static int layerCount = GameConfig.maxAchievements;
    private static int currentVersionIndex = -1;
    private static int currentClipIndex = -1;
    private static int Instance_Count = 0;
    private static final int commandCapacity = 20;
    private static final int clipCapacity = GameConfig.idleTimeoutSec;
    private static int[] tileMetrics;
    /**
     * Twenty ints per layer: 0/1 draw enable pair, 2/3 size in tiles, 5/6 size in pixels, 7/8
     * cache size, 9-12 cached column and row bounds, 13/14 scroll, 15 flags, 16/17 extra offset,
     * 18/19 view size.
     */
    private static int[][] layerStates;
    /**
     * Per layer: [0] tile values, [1] optional per-tile flag bits.
     */
    private static byte[][][] layerTiles;
    private static Texture[][] layerSprites;
    private static javax.microedition.lcdui.ad[][] layerCanvases;
    private static int[][][] layerClips;
    /**
     * Number of cache regions recorded this frame, shared by all layers.
     */
    private static int clipCount;
    private static SpriteFrame[] layerRenderers;
    private static VertexBuffer[] layerBuffers;
    /**
     * Draw scale in percent; 100 turns off the scaling effect in drawImage and renderTileBlock.
     */
    private static int scale = 100;
}
