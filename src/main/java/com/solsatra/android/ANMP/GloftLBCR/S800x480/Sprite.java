/*
 * Plays frame animations for individual sprites, runs a shared pool of sound channels, and draws
 * one scrolling tile map layer. Each sprite instance steps through one animation sequence of its
 * SpriteFrame and accumulates elapsed time; the animation tables themselves live in SpriteFrame.
 * Sounds are posted as seven-int commands into a ring queue per channel. updateChannels, called
 * from the "SoundThread" loop in run or directly by callers, pops those commands and then advances
 * the volume, tempo and rate fades kept in four-int slots per channel. The tile layer is
 * configured by init and loadLayer. It is drawn either straight from the map bytes or through a
 * wrap-around cache texture that only redraws newly exposed rows and columns.
 */
package com.solsatra.android.ANMP.GloftLBCR.S800x480;

import android.opengl.GLES20;

import java.io.ByteArrayInputStream;

public final class Sprite implements Runnable
{

    /**
     * Milliseconds per frame unit, set once in the static block to 1000 / Screen.historySize.
     * setSequence copies it into frameDuration, and getFrameDelay multiplies each frame time by
     * it.
     */
    private static int frameMillis;
    /**
     * Number of player slots ("channels"); it sizes every per-channel array in initChannels and
     * bounds every channel scan.
     */
    private static final int maxChannels;
    private static final int defaultVolume;
    /**
     * Per-layer tables; init sizes them with tileCount entries, but loadLayer and the public layer
     * methods only fill and read index 0.
     */
    private static SpriteFrame frameSources[];
    private static Texture textures[][];
    private static Object vertexBuffers[];
    private static boolean flagged = false;
    /**
     * Player object per channel; null when the channel holds no sound.
     */
    private static javax.microedition.b.d players[];
    /**
     * Players built ahead of time per sound index by loadSound, only when Screen.animationsOn is
     * set; prepareChannel reuses them instead of building new ones.
     */
    private static javax.microedition.b.d preloadedPlayers[];
    /**
     * Sound index each channel holds, or -1 after initChannels or stopChannel.
     */
    private static int channelSounds[];
    private static int channelPriorities[];
    private static boolean soundEnabled;
    /**
     * Channel state codes as the code sets them: 0 after stopChannel or unload, 1 after
     * prepareChannel, 2 after start, 3 after a fade ending in stop.
     */
    private static int channelStates[];
    private static int channelVolumes[];
    private static int channelLoopCounts[];
    private static boolean tilesInitialized = false;
    private static byte sampleData[][];
    private static int sampleTypes[];
    private static int channelCount;
    private static long channelStartTimes[];
    private static int masterVolume;
    private static boolean soundInitialized;
    /**
     * Per-layer record of tileFieldCount ints: [0],[1] must both be 1 to draw, [2],[3] map columns
     * and rows, [5],[6] layer size in pixels, [7],[8] cache texture size, [9]-[12] cached column
     * and row range, [13],[14] scroll, [15] flag bits, [16],[17] extra offset, [18],[19] view
     * size.
     */
    private static int tileParams[][];
    private static int tileCount = Screen.playerCount;
    /**
     * Shared layout: [0],[1] view width and height from init, [2],[5] tile width and height set to
     * 96 and 48.
     */
    private static int layoutValues[];
    private static int lastTileX = -1;
    private static int lastTileY = -1;
    private static int tileCursor = 0;
    private static byte tileData[][][];
    private static javax.microedition.lcdui.Graphics tileImages[][];
    private static final int tileFieldCount;
    /**
     * Rectangles updated in each layer's cache during the current refresh; regionCount gives how
     * many are valid, and drawTileEntry only draws inside them.
     */
    private static int tileRegions[][][];
    private static int regionCount;
    private static final int maxRegions;
    private static int scalePercent;
    /**
     * Scratch buffer for dequeueCommand: slots 0-6 receive a command, slot 7 the queue size before
     * removal.
     */
    private static int popCommand[];
    /**
     * Guards updateChannels against running twice at once in thread mode.
     */
    private static boolean updating;
    /**
     * Four ints per channel at channel << 2: volume fade state, target volume, duration, start
     * volume. pendingVolumes uses the same layout for tempo (state, target, step per second) and
     * pendingRates for rate fades.
     */
    private static int pendingCommands[];
    private static int pendingVolumes[];
    private static int pendingRates[];
    /**
     * Set for one update when the channel's position value is within the elapsed tick window;
     * cleared at the end of each update.
     */
    private static boolean endFlags[];
    /**
     * True while a volume fade state is active; updateChannels pops no queued command for the
     * channel while it is set.
     */
    private static boolean commandFlags[];
    private static boolean rateFlags[];
    private static long commandTimes[];
    private static long rateTimes[];
    private static long now;
    /**
     * Sound index that reserved the channel in playChannel and is not yet started; -1 once the
     * queued play command runs. findChannel matches on it, so a reserved channel counts as playing
     * that sound.
     */
    private static int channelOwners[];
    /**
     * Set by stop commands 3 and 4 until their fade completes; blocks queue processing and makes
     * the channel count as free in findFreeChannel.
     */
    private static boolean channelFinished[];
    /**
     * Volume last passed to playChannel for each channel; command 6 fades back to this value.
     */
    private static int channelPositions[];
    /**
     * Frame time accumulated by updateChannels; normally one frame delta (see the comment inside
     * updateChannels).
     */
    private static int elapsedTicks;
    /**
     * Per sound index: when true, playChannel and stopSound drive tilePlayers[index] directly and
     * no channel or queue is used.
     */
    private static boolean tileActive[];
    private static javax.microedition.b.d tilePlayers[];
    private static int tileRates[];
    /**
     * Rate fade for directly driven sounds, per sound index: start and target value, duration and
     * start time, advanced at the top of updateChannels.
     */
    private static int fadeFrom[];
    private static int fadeTo[];
    private static int fadeDurations[];
    private static long fadeStartTimes[];
    private static boolean fadeActive[];
    /**
     * Ring buffer per channel of Screen.defaultFontSize commands, seven ints each, laid out by
     * queueOffset; queueHeads and queueSizes give each ring's oldest slot and fill.
     */
    private static int eventQueue[];
    private static int queueHeads[];
    private static int queueSizes[];
    /**
     * Priority stored when a channel is taken; playChannel compares it when no channel is free.
     */
    private static byte channelPriorityBytes[];
    private static Sprite soundThreadRunner;
    private static boolean soundReady;
    private static Thread soundThread;
    protected int drawX;
    protected int drawY;
    protected SpriteFrame frameSource;
    /**
     * Index of the running animation in frameSource, or -1 when none is set.
     */
    private int sequenceIndex;
    private int frameIndex;
    protected int flags;
    /**
     * Milliseconds gathered toward the current frame's delay; advance subtracts one delay per
     * frame step.
     */
    private int frameAccumulator;
    /**
     * Remaining repeats after the current pass: 0 finishes at the last frame, a positive value
     * counts down, a negative value loops without end.
     */
    private int repeatCount;
    /**
     * Palette to use while painting, or -1 to keep the frame source's current palette.
     */
    private int overrideFrame;
    private boolean finished;
    private int primaryOffset;
    private int secondaryOffset;
    /**
     * Multiplier applied to each frame time in getFrameDelay; setSequence sets it to frameMillis.
     */
    private int frameDuration;


    // Each queued command takes seven ints: type, sound, priority, volume, loop count, rate, fade time.
    private static final int queueOffset(int channel, int index)
    {
        // Example with a capacity of 8 commands: channel 2, slot 3 starts at 8*2*7 + 3*7 = 133.
        return Screen.defaultFontSize * channel * 7 + index * 7;
    }

    /**
     * Puts the sprite into its idle state: no sequence, finished, one pass; the two effect offsets
     * become -1 (effect off) only when their Screen feature flag is on.
     */
    private void initFields()
    {
        drawX = 0;
        drawY = 0;
        sequenceIndex = -1;
        frameIndex = 0;
        frameSource = null;
        flags = 0;
        frameAccumulator = 0;
        repeatCount = 1;
        overrideFrame = -1;
        finished = true;
        if(Screen.shadowHint)
            primaryOffset = -1;
        if(Screen.hdTextures)
            secondaryOffset = -1;
    }

    public Sprite()
    {
        initFields();
    }

    public final void setPosition(int i, int j)
    {
        drawX = i;
        drawY = j;
    }

    /**
     * Restarts only when the sprite is finished or the sequence changes, so calling this on every
     * frame with the same sequence does not reset the animation. j is the total number of passes:
     * j = 1 sets repeatCount 0 (play once), j = 3 sets 2, and a negative j leaves repeatCount
     * negative, which loops without end. Frame position and accumulator are reset through
     * seekFrame(0).
     */
    public final void setSequence(int i, int j)
    {
        if(frameSource == null)
            GLLib.debugBreak();
        if(i >= frameSource.getAnimationCount())
            GLLib.debugBreak();
        if(j == 0)
            GLLib.debugBreak();
        if(finished || i != sequenceIndex)
        {
            sequenceIndex = i;
            frameDuration = frameMillis;
            seekFrame(0);
            repeatCount = j - 1;
            finished = false;
        }
    }

    /**
     * Draws nothing when no sequence is set, or when the animation has finished and
     * Screen.drawFinished is off.
     */
    public final void paint()
    {
        if(sequenceIndex < 0 || !Screen.drawFinished && finished)
            return;
        // Records whether this call enabled an effect, so resetEffects only undoes what this paint
        // turned on and leaves an effect set by the caller in place.
        boolean flag = false;
        if(Screen.shadowHint || Screen.hdTextures)
        {
            // Effect 18 is used when primaryOffset is set to something other than 100 (and
            // secondaryOffset goes in as its parameter 2); otherwise effect 12 takes
            // secondaryOffset. Neither is applied if that effect is already enabled.
            if(Screen.shadowHint && primaryOffset != -1 && primaryOffset != 100 && !GLLib.isEffectEnabled(18))
            {
                GLLib.enableEffect(18);
                GLLib.setEffectValue(primaryOffset);
                if(Screen.hdTextures && secondaryOffset != -1)
                    GLLib.setEffectParam(18, 2, secondaryOffset);
                flag = true;
            } else
            if(Screen.hdTextures && secondaryOffset != -1 && !GLLib.isEffectEnabled(12))
            {
                GLLib.enableEffect(12);
                GLLib.setEffectParam(12, 1, secondaryOffset);
                flag = true;
            }
        }
        // The palette is swapped only for this draw and then restored, so the shared frame source
        // keeps its palette for other sprites.
        if(overrideFrame != -1)
        {
            int i = frameSource.getPalette();
            frameSource.setPalette(overrideFrame);
            frameSource.paintAnimFrame(GLLib.graphics, sequenceIndex, frameIndex, drawX, drawY, 0);
            frameSource.setPalette(i);
        } else
        {
            frameSource.paintAnimFrame(GLLib.graphics, sequenceIndex, frameIndex, drawX, drawY, 0);
        }
        if((Screen.shadowHint || Screen.hdTextures) && flag)
            GLLib.resetEffects();
    }

    /**
     * Steps frames for the time already stored and only then adds i, so the time passed now takes
     * effect on the next call. Example: frame time 2 and frameDuration 33 give a delay of 66; with
     * 70 stored, one step is taken and 4 remains.
     */
    public final void advance(int i)
    {
        if(finished || sequenceIndex < 0)
            return;
        int j = getFrameDelay();
        // With Screen.stopOnZeroDelay, a frame whose delay is 0 freezes the animation instead of
        // being stepped through.
        if(Screen.stopOnZeroDelay && j == 0)
            return;
        while(frameAccumulator >= j)
        {
            frameAccumulator -= j;
            // Before the last frame the index advances; at the last frame, repeatCount 0 ends the
            // animation, a positive count is reduced by one, and both positive and negative counts
            // wrap to frame 0.
            if(frameIndex < frameSource.getAnimFrameCount(sequenceIndex) - 1)
                frameIndex++;
            else
            if(repeatCount == 0)
            {
                finished = true;
                break;
            } else
            {
                if(repeatCount > 0)
                    repeatCount--;
                frameIndex = 0;
            }
            // The delay is read again because each frame can have its own time.
            j = getFrameDelay();
            if(Screen.stopOnZeroDelay && j == 0)
                break;
        }

        frameAccumulator += i;
    }

    /**
     * Stored only when Screen.shadowHint is on; paint reads it as the value for effect 18.
     */
    public final void setPrimaryOffset(int i)
    {
        if(Screen.shadowHint)
            primaryOffset = i;
    }

    /**
     * Stored only when Screen.hdTextures is on; paint passes it as the parameter of effect 12 or
     * 18.
     */
    public final void setSecondaryOffset(int i)
    {
        if(Screen.hdTextures)
            secondaryOffset = i;
    }

    public final void reset(int i)
    {
        setSequence(-1, -1);
    }

    public final SpriteFrame getFrameSource()
    {
        return frameSource;
    }

    /**
     * Wraps the requested frame into the sequence and clears the accumulated time; for example,
     * frame 7 of a 5-frame sequence becomes 2. Returns -1 when no sequence is set.
     */
    public final int seekFrame(int i)
    {
        int j;
        if(sequenceIndex < 0)
        {
            j = -1;
        } else
        {
            j = frameIndex = i % getFrameCount();
            frameAccumulator = 0;
        }
        return j;
    }

    public final void restartSequence(int i, int j, boolean flag)
    {
        setSequence(i, 1);
    }

    /**
     * Returns 0 rather than the stored value when Screen.shadowHint is off.
     */
    public final int getPrimaryOffset()
    {
        int offset;
        if(Screen.shadowHint)
            offset = primaryOffset;
        else
            offset = 0;
        return offset;
    }

    public final int getSequenceIndex()
    {
        return sequenceIndex;
    }

    public final int getFrameIndex()
    {
        return frameIndex;
    }

    /**
     * Looks up the frame entry stored in frameSource for the current sequence and frame index; -1
     * when there is no source or no sequence.
     */
    public final int getFrameValue()
    {
        int i;
        if(frameSource != null && sequenceIndex != -1)
            i = frameSource.getAnimFrame(sequenceIndex, frameIndex);
        else
            i = -1;
        return i;
    }

    /**
     * Calls GLLib.debugBreak when no sequence is set, then returns -1 in that case.
     */
    public final int getFrameCount()
    {
        int i = sequenceIndex;
        if(i < 0)
            GLLib.debugBreak();
        int j;
        if(i >= 0)
            j = frameSource.getAnimFrameCount(i);
        else
            j = -1;
        return j;
    }

    /**
     * With a frame source, the sprite starts through setSequence(-1, -1); without one, it is left
     * with no sequence.
     */
    public Sprite(SpriteFrame spriteframe, int i, int j)
    {
        initFields();
        drawX = 0;
        drawY = 0;
        frameSource = spriteframe;
        if(frameSource != null)
            setSequence(-1, -1);
        else
            sequenceIndex = -1;
    }

    /**
     * Current frame's time from frameSource times frameDuration; 0 when no sequence is set.
     */
    private int getFrameDelay()
    {
        int i = 0;
        if(sequenceIndex >= 0)
            i = frameSource.getAnimFrameTime(sequenceIndex, frameIndex) * frameDuration;
        return i;
    }

    /**
     * No sequence counts as finished, and an endless loop (negative repeatCount) never counts as
     * finished.
     */
    public final boolean isFinished()
    {
        return sequenceIndex < 0 ? true : repeatCount < 0 ? false : finished;
    }

    /**
     * Body of the "SoundThread": keeps updating channels until soundThread becomes null. Each
     * pause lasts 1000 / Screen.soundUpdateRate ms, for example 50 ms at a rate of 20. An
     * interrupted sleep just starts the next round.
     */
    public final void run()
    {
        while(soundThread != null)
        {
            updateChannels();
            try
            {
                Thread.sleep(1000 / Screen.soundUpdateRate);
            }
            catch(Exception _ex) { }
        }
    }

    /**
     * Loops over the sound indices (channelCount holds the sound count) and sends each one to
     * stopSound. Without the thread the stop commands are processed at once through startUpdates;
     * with the thread they are processed here only while GLLib.paused is set.
     */
    static void stopAll(int i)
    {
        if(!Screen.vibrateShort || !soundReady)
            return;
        for(int j = 0; j < channelCount; j++)
            stopSound(j, 0);

        if(!Screen.rememberLogin)
            startUpdates();
        else
        if(GLLib.paused)
            updateChannels();
    }

    /**
     * Reads entry i of pack s and keeps its bytes and data type under index i. With preloading on,
     * a player is built from the bytes right away and the bytes are dropped, so prepareChannel
     * later finds the player instead of raw data.
     */
    static final void loadSound(String s, int i)
    {
        // Records Screen.animationsOn before the pack read; a player is preloaded only if the flag
        // was on both before and after.
        boolean flag = Screen.animationsOn;
        if(!Screen.vibrateShort || !soundReady)
            return;
        if(i < 0)
            return;
        GLLib.openPack(s);
        byte abyte0[] = GLLib.readPackData(i);
        int j = GLLib.lastDataType;
        // The sound state is checked again after the read; empty or missing data leaves the slot
        // unloaded.
        if(!Screen.vibrateShort || !soundReady || abyte0 == null || abyte0.length <= 0)
            return;
        sampleData[i] = abyte0;
        sampleTypes[i] = j;
        if(Screen.animationsOn && flag)
        {
            ByteArrayInputStream stream = new ByteArrayInputStream(sampleData[i]);
            GLLib.getMimeType(sampleTypes[i]);
            preloadedPlayers[i] = javax.microedition.b.b.j(stream);
            // Calls sg on the new player here when particlesOn and realizeOnLoad are set;
            // prepareChannel skips that call when realizeOnLoad is set.
            if(Screen.particlesOn && Screen.realizeOnLoad)
                preloadedPlayers[i].sg();
            sampleData[i] = null;
        }
    }

    /**
     * A sound counts as loaded if it has raw bytes or a preloaded player; indices past either
     * array count as not loaded.
     */
    static boolean isSoundLoaded(int i)
    {
        return sampleData != null && i < sampleData.length && sampleData[i] != null || preloadedPlayers != null && i < preloadedPlayers.length && preloadedPlayers[i] != null;
    }

    /**
     * Forwards to playChannel; flag lets the sound take a channel of equal priority when none is
     * free.
     */
    static int play(int i, int j, int k, int l, boolean flag)
    {
        return playChannel(i, j, k, l, flag, 0);
    }

    /**
     * Same as play but never takes a channel of equal priority.
     */
    static int playSound(int i, int j, int k, int l)
    {
        return playChannel(i, j, k, l, false, 0);
    }

    /**
     * Directly driven sounds are stopped at once. For the others, every channel holding sound i
     * gets a stop command (type 3) with fade time 0, and its fade-in-progress flag is cleared so
     * updateChannels pops that command on its next pass.
     */
    static final void stopSound(int i, int j)
    {
        if(!Screen.vibrateShort || !soundReady)
            return;
        if(tileActive[i])
            try
            {
                tilePlayers[i].stop();
            }
            catch(Exception _ex) { }
        else
            for(int k = 0; k < maxChannels; k++)
                if(channelSounds[k] == i)
                {
                    commandFlags[k] = false;
                    queueCommand(k, 3, -1, 0);
                }

    }

    /**
     * Finds the first channel holding or reserved by sound i and applies volume j to it; nothing
     * happens if no channel matches.
     */
    static final void setVolume(int i, int j)
    {
        if(!Screen.vibrateShort || !soundReady)
            return;
        int k = findChannel(i);
        if(k != -1)
            try
            {
                applyVolume(k, j);
            }
            catch(Exception _ex) { }
    }

    /**
     * True when some channel is reserved by sound i, or holds it in the condition
     * isChannelActive(…, true) accepts.
     */
    protected static boolean isPlaying(int i)
    {
        return Screen.vibrateShort && soundReady && findChannel(i) != -1;
    }

    /**
     * The level passed on is masterVolume * j / 100: with master 100 and j 70 the level is 70,
     * with master 50 it is 35. Both the level change and the stored channelVolumes entry happen
     * only when Screen.rateAppPrompt is set.
     */
    private static void applyVolume(int i, int j)
    {
        if(!Screen.vibrateShort || !soundReady || players[i] == null)
            return;
        try
        {
            if(players[i] != null && Screen.rateAppPrompt)
            {
                ((javax.microedition.b.a.b)((javax.microedition.b.a_2)players[i]).em("VolumeControl")).gf(masterVolume * j * 100 / 10000);
                channelVolumes[i] = j;
            }
        }
        catch(Exception _ex) { }
    }

    /**
     * Reports whether the channel holding sound i returns a non-null object from em for
     * "TempoControl"; the value j is not passed anywhere.
     */
    private static boolean isTempoSupported(int i, int j)
    {
        if(!soundReady)
            return false;
        int k = findChannel(i);
        if(k == -1)
            return false;
        if(!Screen.showLoadingTips)
            return false;
        return ((android.support.v4.a.n)((javax.microedition.b.a_2)players[k]).em("TempoControl")) != null;
    }

    /**
     * Returns the value si gives for the channel holding sound i, or -1 when there is no such
     * channel or the call throws.
     */
    private static long getChannelPosition(int i)
    {
        long l = -1L;
        if(!Screen.vibrateShort || !soundReady)
            return l;
        int j = findChannel(i);
        if(j != -1)
            try
            {
                l = players[j].si();
            }
            catch(Exception _ex) { }
        return l;
    }

    /**
     * Returns n() of the "TempoControl" object for the channel holding sound i, or -1 when there
     * is no channel, Screen.showLoadingTips is off, the object is missing or the call throws.
     */
    private static int getChannelRate(int i)
    {
        if(!soundReady)
            return -1;
        int j = findChannel(i);
        if(j == -1)
            return -1;
        if(Screen.showLoadingTips)
            try
            {
                android.support.v4.a.n control = (android.support.v4.a.n)((javax.microedition.b.a_2)players[j]).em("TempoControl");
                if(control != null)
                    return control.n();
            }
            catch(Exception _ex) { }
        return -1;
    }

    /**
     * Unlike the methods above, i is already a channel index. Returns sj() of the "RateControl"
     * object, or -1.
     */
    private static int getChannelRateControl(int i)
    {
        int j = -1;
        if(Screen.vibrateShort && soundReady && i != -1 && Screen.showLoadingTips)
            try
            {
                javax.microedition.b.a.a_2 control = (javax.microedition.b.a.a_2)((javax.microedition.b.a_2)players[i]).em("RateControl");
                j = control != null ? control.sj() : -1;
            }
            catch(Exception _ex) { }
        return j;
    }

    /**
     * Arguments in queue order: channel, command type, sound, priority, volume, loop count, rate,
     * fade time.
     */
    private static void enqueueEvent(int i, int j, int k, int l, int i1, int j1, int k1, int l1)
    {
        enqueueCommand(i, j, k, l, i1, j1, k1, l1);
    }

    /**
     * Builds all sound state once; i is the number of sounds. Per-channel arrays get maxChannels
     * entries and per-sound arrays get i. Later calls return at once because soundInitialized is
     * set.
     */
    static void initChannels(int i)
    {
        if(!Screen.vibrateShort)
            return;
        if(soundInitialized)
            return;
        players = new javax.microedition.b.d[maxChannels];
        if(Screen.animationsOn)
            preloadedPlayers = new javax.microedition.b.d[i];
        channelPositions = new int[maxChannels];
        channelSounds = new int[maxChannels];
        channelPriorities = new int[maxChannels];
        channelStates = new int[maxChannels];
        channelVolumes = new int[maxChannels];
        channelLoopCounts = new int[maxChannels];
        GLLib.fillArray(channelLoopCounts, 1);
        // Room for Screen.defaultFontSize commands of seven ints per channel, matching
        // queueOffset.
        eventQueue = new int[maxChannels * Screen.defaultFontSize * 7];
        queueHeads = new int[maxChannels];
        queueSizes = new int[maxChannels];
        channelPriorityBytes = new byte[maxChannels];
        popCommand = new int[8];
        pendingCommands = new int[maxChannels << 2];
        pendingVolumes = new int[maxChannels << 2];
        pendingRates = new int[maxChannels << 2];
        endFlags = new boolean[maxChannels];
        commandFlags = new boolean[maxChannels];
        rateFlags = new boolean[maxChannels];
        commandTimes = new long[maxChannels];
        rateTimes = new long[maxChannels];
        channelFinished = new boolean[maxChannels];
        channelOwners = new int[maxChannels];
        tileActive = new boolean[i];
        tileRates = new int[i];
        fadeFrom = new int[i];
        fadeTo = new int[i];
        fadeDurations = new int[i];
        fadeStartTimes = new long[i];
        fadeActive = new boolean[i];
        tilePlayers = new javax.microedition.b.d[i];
        javax.microedition.b.b.gd(Screen.batchSize);
        // -1 marks every channel as unreserved.
        GLLib.fillArray(channelOwners, -1);
        for(int j1 = 0; j1 < maxChannels; j1++)
        {
            pendingCommands[j1 << 2] = 0;
            pendingVolumes[j1 << 2] = 0;
            endFlags[j1] = false;
        }

        elapsedTicks = 0;
        for(int i1 = 0; i1 < maxChannels; i1++)
        {
            channelSounds[i1] = -1;
            queueHeads[i1] = 0;
            queueSizes[i1] = 0;
        }

        channelCount = i;
        sampleData = new byte[i][];
        sampleTypes = new int[channelCount];
        channelStartTimes = new long[maxChannels];
        masterVolume = 100;
        // soundReady is set before the thread starts, so the thread's first updateChannels call
        // passes its guard.
        soundReady = true;
        if(Screen.rememberLogin && soundThread == null)
        {
            soundThreadRunner = new Sprite();
            soundThread = new Thread(soundThreadRunner, "SoundThread");
            soundThread.start();
        }
        soundInitialized = true;
    }

    /**
     * Frees sound i's raw bytes and, when preloading, closes its preloaded player. Each channel
     * whose current sound is i is reset to state 0 and its player reference is dropped.
     */
    static void unloadSound(int i)
    {
        if(!Screen.vibrateShort || !soundReady)
            return;
        if(i < 0)
            return;
        sampleData[i] = null;
        if(Screen.animationsOn)
        {
            if(preloadedPlayers != null && preloadedPlayers[i] != null)
                preloadedPlayers[i].close();
            preloadedPlayers[i] = null;
            for(int j = 0; j < maxChannels; j++)
                if(i == getChannelSound(j))
                {
                    channelStates[j] = 0;
                    players[j] = null;
                }

        }
        GLLib.collectGarbage();
    }

    /**
     * Puts the master level back to 100 and reapplies each channel's stored volume so the actual
     * levels match the new master.
     */
    static void resetVolumes(int i)
    {
        if(!Screen.vibrateShort || !soundReady || !soundReady)
            return;
        masterVolume = 100;
        try
        {
            for(int j = 0; j < maxChannels; j++)
                applyVolume(j, channelVolumes[j]);

        }
        catch(Exception _ex) { }
    }

    /**
     * Inverse of applyVolume: getLevel() * 100 / masterVolume, so level 35 with master 50 reads as
     * 70. A missing player, a failing call, or a master of 0 (division by zero is caught) gives 0.
     */
    private static int getChannelVolume(int i)
    {
        if(!Screen.vibrateShort || !soundReady)
            return 0;
        try
        {
            if(players[i] == null)
                return 0;
            javax.microedition.b.a.b b1 = (javax.microedition.b.a.b)((javax.microedition.b.a_2)players[i]).em("VolumeControl");
            return b1.getLevel() * 100 * 100 / (masterVolume * 100);
        }
        catch(Exception _ex)
        {
            return 0;
        }
    }

    /**
     * Returns the first channel either reserved by sound i or holding it while isChannelActive(…,
     * true) accepts it; a channel that throws is skipped. -1 when none matches.
     */
    private static int findChannel(int i)
    {
        for(int j = 0; j < maxChannels; j++)
            try
            {
                if(channelOwners[j] == i)
                    return j;
                if(channelSounds[j] == i && isChannelActive(j, true))
                    return j;
            }
            catch(Exception _ex) { }

        return -1;
    }

    /**
     * False for an index past the channel range, or when the channel has neither a player nor a
     * reservation. Also false when its player exists, reports a state other than 400 and the
     * channel is not reserved. Otherwise true, except that a finished channel counts as inactive
     * when flag is false.
     */
    private static boolean isChannelActive(int i, boolean flag)
    {
        if(!Screen.vibrateShort || !soundReady || i >= maxChannels)
            return false;
        if(players[i] == null && channelOwners[i] == -1)
            return false;
        if(players[i] != null && players[i].getState() != 400 && channelOwners[i] == -1)
            return false;
        return !channelFinished[i] || flag;
    }

    /**
     * A channel is free only when its queue is empty and it is inactive; finished channels count
     * as inactive here.
     */
    private static final int findFreeChannel()
    {
        for(int i = 0; i < maxChannels; i++)
            try
            {
                if(queueSizes[i] == 0 && !isChannelActive(i, false))
                    return i;
            }
            catch(Exception _ex) { }

        return -1;
    }

    /**
     * Does nothing when sound is disabled. In thread mode it starts the thread if it is not alive;
     * otherwise it runs one update synchronously.
     */
    static void startUpdates()
    {
        if(!Screen.vibrateShort || !soundReady)
            return;
        if(!soundEnabled)
            return;
        if(Screen.rememberLogin)
        {
            if(soundThread != null && !soundThread.isAlive())
                soundThread.start();
        } else
        {
            updateChannels();
        }
    }

    /**
     * One update does three things: it advances rate fades of directly driven sounds, pops at most
     * one queued command per channel, and advances that channel's volume, tempo and rate fades.
     */
    private static void updateChannels()
    {
        if(!Screen.vibrateShort || !soundReady)
            return;
        if(Screen.rememberLogin)
        {
            // In thread mode a second caller returns at once instead of running alongside the
            // thread.
            if(updating)
                return;
            updating = true;
        }
        // Rate fades of the sounds that play without a channel
        for(int i = 0; i < channelCount; i++)
        {
            if(!fadeActive[i])
                continue;
            boolean falling = fadeFrom[i] >= fadeTo[i];
            int target = fadeTo[i];
            int start = fadeFrom[i];
            now = GLLib.getCurrentTime();
            int duration = fadeDurations[i];
            int rate;
            if(duration == 0)
                rate = fadeTo[i];
            else
                rate = (int)(start + (target - start) * (now - fadeStartTimes[i]) / duration);
            int value;
            // Values past the target, in either direction, are clamped to it.
            if(falling && rate < target || !falling && rate > target)
                value = target;
            else
                value = rate;
            // The value goes to gg on the "RateControl" object of the direct player, and gg's
            // result is kept in tileRates.
            javax.microedition.b.a.a_2 control = (javax.microedition.b.a.a_2)((javax.microedition.b.a_2)tilePlayers[i]).em("RateControl");
            tileRates[i] = control.gg(value);
            // Once the target is reached, all fade fields are zeroed and the fade stops.
            if(falling && value <= target || !falling && value >= target)
            {
                fadeFrom[i] = 0;
                fadeTo[i] = 0;
                fadeDurations[i] = 0;
                fadeStartTimes[i] = 0L;
                fadeActive[i] = false;
            }
        }

        for(int i = 0; i < maxChannels; i++)
        {
            try
            {
                // A channel that still has a player but no longer counts as active is stopped and
                // emptied.
                if(players[i] != null && !isChannelActive(i, true))
                    stopChannel(i);
            }
            catch(Exception _ex) { }
            // A command is taken only when no volume fade is running, the channel is not finishing
            // a stop, and the current time is past channelStartTimes. At most one command is
            // handled per channel per update.
            if(!commandFlags[i] && !channelFinished[i] && GLLib.getCurrentTime() - channelStartTimes[i] > 0L)
            {
                dequeueCommand(i, popCommand);
                // A popped count above 0 means a command was copied into popCommand; with an empty
                // queue, popCommand still holds stale data and is ignored.
                if(popCommand[7] > 0)
                    try
                    {
                        switch(popCommand[0])
                        {
                        case 0:
                            prepareChannel(i, popCommand[1]);
                            break;

                        case 1:
                            stopChannel(i);
                            break;

                        // Play command. With a fade time the sound starts at volume 0 and a type-2
                        // fade state is set toward the requested volume; without one, the
                        // requested volume is applied at start.
                        case 2:
                            players[i] = null;
                            int volume;
                            if(popCommand[6] == 0)
                                volume = popCommand[3];
                            else
                                volume = 0;
                            int sound = popCommand[1];
                            int priority = popCommand[2];
                            int loops = popCommand[4];
                            if(Screen.vibrateShort && !GLLib.paused)
                            {
                                prepareChannel(i, sound);
                                if(!GLLib.paused)
                                    if(channelStates[i] == 1 && players[i] != null)
                                    {
                                        // A loop count of 0 is passed to ge as -1; any other count
                                        // is passed unchanged.
                                        if(loops == 0)
                                            players[i].ge(-1);
                                        else
                                            players[i].ge(loops);
                                        if(Screen.rateAppPrompt)
                                            ((javax.microedition.b.a.b)((javax.microedition.b.a_2)players[i]).em("VolumeControl")).gf(masterVolume * volume * 100 / 10000);
                                        if(Screen.rewindOnPlay)
                                            players[i].k(0L);
                                        players[i].start();
                                        // The reservation ends here in every branch, so
                                        // findChannel then matches the channel only through
                                        // channelSounds.
                                        channelOwners[i] = -1;
                                        channelStates[i] = 2;
                                        channelVolumes[i] = volume;
                                        channelLoopCounts[i] = loops;
                                        channelPriorities[i] = priority;
                                        channelSounds[i] = sound;
                                        // Start time gates the next command: it is taken only on a
                                        // later update, once the current time exceeds this value.
                                        channelStartTimes[i] = GLLib.getCurrentTime();
                                    } else
                                    {
                                        channelOwners[i] = -1;
                                    }
                            } else
                            {
                                channelOwners[i] = -1;
                            }
                            if(volume == 0 && popCommand[6] != 0)
                                setCommandState(2, i, popCommand[3], popCommand[6]);
                            break;

                        // Types 3 and 4 start a fade to volume 0 and mark the channel finished;
                        // the fade's completion below stops the player and reopens the queue.
                        case 3:
                            setCommandState(3, i, 0, popCommand[6]);
                            channelFinished[i] = true;
                            break;

                        case 4:
                            setCommandState(4, i, 0, popCommand[6]);
                            channelFinished[i] = true;
                            break;

                        // Type 5 fades to 0 and pauses (state 3) when the fade completes.
                        case 5:
                            if(!channelFinished[i])
                                setCommandState(5, i, 0, popCommand[6]);
                            break;

                        // Type 6 sets fade state 7 toward the volume stored in channelPositions;
                        // state 7 restarts a paused player.
                        case 6:
                            if(!channelFinished[i])
                                setCommandState(7, i, channelPositions[i], popCommand[6]);
                            break;

                        // Type 7 passes its rate to gg on the "RateControl" object, only when
                        // Screen.showLoadingTips is on.
                        case 7:
                            if(!channelFinished[i])
                            {
                                int rate = popCommand[5];
                                if(Screen.showLoadingTips)
                                {
                                    javax.microedition.b.a.a_2 control = null;
                                    if(players[i] != null)
                                        control = (javax.microedition.b.a.a_2)((javax.microedition.b.a_2)players[i]).em("RateControl");
                                    if(control != null)
                                        control.gg(rate);
                                }
                            }
                            break;

                        default:
                            break;
                        }
                    }
                    catch(Exception _ex) { }
            }
            // elapsedTicks gains GLLib.frameTime and is reset for each channel, so ticks is
            // normally one frame delta. A negative total skips this channel's fades and carries
            // over.
            if((elapsedTicks += GLLib.frameTime) < 0)
                continue;
            int ticks = elapsedTicks;
            elapsedTicks = 0;
            long position = getChannelPosition(i);
            // endFlags marks a channel whose position value is at most ticks * 1000, that is,
            // within this update's window.
            if(position >= 0L && position <= ticks * 1000)
                endFlags[i] = true;
            int base = i << 2;
            int command = pendingCommands[base];
            try
            {
                // The result is not used; if the check throws, the rest of this channel's update
                // is skipped.
                isChannelActive(i, true);
            }
            catch(Exception _ex)
            {
                continue;
            }
            // Volume fade
            if(command != 0 && command != 1)
            {
                boolean falling = pendingCommands[base + 3] >= pendingCommands[base + 1];
                int target = pendingCommands[base + 1];
                int start = pendingCommands[base + 3];
                int volume;
                try
                {
                    int current = getChannelVolume(i);
                    now = GLLib.getCurrentTime();
                    int duration = pendingCommands[base + 2];
                    // setCommandState always stores a duration of 0 in base + 2, so these fades
                    // take the target volume in a single update.
                    if(duration == 0)
                    {
                        volume = target;
                    } else
                    {
                        // For a stop fade on a sound stored as "audio/x-wav", the volume drops by
                        // 2 per update instead of following the linear formula.
                        if(command == 3 && GLLib.getMimeType(sampleTypes[channelSounds[i]]).compareTo("audio/x-wav") == 0)
                            volume = current - 2;
                        else
                            volume = (int)((target - start) * (now - commandTimes[i]) / duration + (long)start);
                        if(falling && volume < target || !falling && volume > target)
                        {
                            channelVolumes[i] = target;
                            volume = target;
                        }
                    }
                }
                catch(Exception _ex)
                {
                    // If reading or computing the volume throws, the fade jumps to its target so
                    // it still completes.
                    channelVolumes[i] = target;
                    volume = target;
                }
                applyVolume(i, volume);
                // State 7 resumes a paused player first, then switches to a type-2 fade toward the
                // stored volume and records that volume in channelPositions.
                if(command == 7)
                {
                    if(channelStates[i] == 3)
                        try
                        {
                            if(channelStates[i] == 3 && players[i] != null)
                            {
                                players[i].start();
                                channelStates[i] = 2;
                            }
                        }
                        catch(Exception _ex) { }
                    int resumeVolume = pendingCommands[base + 1];
                    if(soundReady)
                    {
                        setCommandState(2, i, resumeVolume, 0);
                        channelPositions[i] = resumeVolume;
                    }
                }
                // On reaching the target: type 2 marks the channel playing; types 3 and 4 stop the
                // player and reset loop count, state and start time; type 5 pauses.
                if(falling && volume <= target || !falling && volume >= target)
                {
                    switch(command)
                    {
                    case 2:
                        channelStates[i] = 2;
                        break;

                    case 3:
                    case 4:
                        try
                        {
                            if(players[i] != null)
                            {
                                stopChannel(i);
                                channelLoopCounts[i] = 1;
                                channelStates[i] = 1;
                                channelStartTimes[i] = 0L;
                            }
                            // Clearing channelFinished lets the queue be read again and returns
                            // the channel to the pool.
                            channelFinished[i] = false;
                        }
                        catch(Exception _ex) { }
                        break;

                    case 5:
                        try
                        {
                            if(players[i] != null)
                            {
                                players[i].stop();
                                channelStates[i] = 3;
                            }
                        }
                        catch(Exception _ex) { }
                        break;

                    default:
                        break;
                    }
                    // setCommandState(0, …) clears the fade state but sets commandFlags true, so
                    // the next line clears it to let the next command pop.
                    setCommandState(0, i, 0, 0);
                    commandFlags[i] = false;
                }
            }
            // Tempo change
            int tempoState = pendingVolumes[base];
            if(tempoState != 0 && tempoState != 1)
            {
                int target = pendingVolumes[base + 1];
                int tempo = -1;
                try
                {
                    tempo = getChannelRate(i);
                    int step;
                    // The step is the per-second rate scaled to this update, at least 1. Example:
                    // 2000 per second over 50 ms gives 100.
                    if(1 > pendingVolumes[base + 2] * ticks / 1000)
                        step = 1;
                    else
                        step = pendingVolumes[base + 2] * ticks / 1000;
                    // Moves tempo one step toward target and lands exactly on target when it is
                    // closer than one step.
                    if(tempo < target)
                    {
                        if(target < tempo + step)
                            tempo = target;
                        else
                            tempo += step;
                    } else
                    if(target > tempo - step)
                        tempo = target;
                    else
                        tempo -= step;
                    isTempoSupported(i, tempo);
                }
                catch(Exception _ex)
                {
                    setPendingState(0, i, 0, 0);
                }
                // A missing tempo (negative) or one within 500 of the target ends the change with
                // state 1, which keeps the target.
                if(tempo < 0 || Math.abs(tempo - target) < 500)
                    setPendingState(1, i, 0, 0);
            } else
            if(endFlags[i] && tempoState == 1)
                try
                {
                    int target = pendingVolumes[base + 1];
                    int tempo = getChannelRate(i);
                    if(Math.abs(tempo - target) >= 500)
                        isTempoSupported(i, target);
                }
                catch(Exception _ex) { }
            // Rate fade
            int rateState = pendingRates[base];
            // Same linear fade as the volume fade, using rateTimes as the start and
            // pendingRates[base + 2] as the duration.
            if(rateState != 0 && rateState != 1)
            {
                boolean falling = pendingRates[base + 3] >= pendingRates[base + 1];
                int target = pendingRates[base + 1];
                int start = pendingRates[base + 3];
                int rate;
                try
                {
                    getChannelRateControl(i);
                    now = GLLib.getCurrentTime();
                    int duration = pendingRates[base + 2];
                    int value;
                    if(duration == 0)
                        value = target;
                    else
                        value = (int)(start + (target - start) * (now - rateTimes[i]) / duration);
                    if(falling && value < target || !falling && value > target)
                        value = target;
                    rate = value;
                }
                catch(Exception _ex)
                {
                    rate = target;
                }
                // Each step sends the rate to gg on the "RateControl" object when the channel has
                // a player.
                if(players[i] != null)
                {
                    javax.microedition.b.a.a_2 control = (javax.microedition.b.a.a_2)((javax.microedition.b.a_2)players[i]).em("RateControl");
                    if(control != null)
                        control.gg(rate);
                }
                // When the target is reached and Screen.showLoadingTips is on, the slots are
                // cleared and the start becomes the current value from getChannelRateControl, or
                // the constant 0x186a0 when that returns -1. rateFlags is left false either way.
                if(falling && rate <= target || !falling && rate >= target)
                {
                    if(Screen.showLoadingTips)
                    {
                        int index = i << 2;
                        pendingRates[index] = 0;
                        pendingRates[index + 1] = 0;
                        pendingRates[index + 2] = 0;
                        pendingRates[index + 3] = getChannelRateControl(i) != -1 ? getChannelRateControl(i) : 0x186a0;
                        rateTimes[i] = GLLib.getCurrentTime();
                        rateFlags[i] = true;
                    }
                    rateFlags[i] = false;
                }
            }
            // endFlags only holds for the update in which it was set.
            endFlags[i] = false;
        }

        if(Screen.rememberLogin)
            updating = false;
    }

    /**
     * Loads sound j into channel i: any previous player is stopped first. A preloaded player is
     * reused when there is one; otherwise a new one is built from the raw bytes. Without bytes or
     * a player the channel stays empty, in state 0.
     */
    private static void prepareChannel(int i, int j)
    {
        if(!Screen.vibrateShort)
            return;
        stopChannel(i);
        if(Screen.animationsOn)
            players[i] = Screen.vibrateShort ? preloadedPlayers[j] : null;
        if(players[i] == null)
        {
            if(sampleData[j] == null)
                return;
            javax.microedition.b.b.X(tileActive[j]);
            ByteArrayInputStream stream = new ByteArrayInputStream(sampleData[j]);
            GLLib.getMimeType(sampleTypes[j]);
            players[i] = javax.microedition.b.b.j(stream);
        }
        if(players[i] != null)
        {
            // Calls sg here unless realizeOnLoad is set; in that case loadSound made the call on
            // preloaded players.
            if(!Screen.realizeOnLoad)
                players[i].sg();
            channelStates[i] = 1;
            channelSounds[i] = j;
        }
    }

    /**
     * Stops the channel's player and calls sh when realizeOnLoad is off. The player is closed
     * unless it is the preloaded player of its sound, which has to stay usable for later plays.
     * Either way the channel is reset to state 0 with no sound.
     */
    private static void stopChannel(int i)
    {
        if(!Screen.vibrateShort || !soundReady)
            return;
        if(players[i] != null)
        {
            players[i].stop();
            if(!Screen.realizeOnLoad)
                players[i].sh();
            if(!Screen.animationsOn || channelSounds[i] < 0 || preloadedPlayers[channelSounds[i]] == null)
                players[i].close();
            players[i] = null;
        }
        channelStates[i] = 0;
        channelSounds[i] = -1;
    }

    /**
     * Returns -1 before initChannels has run.
     */
    static int getChannelSound(int i)
    {
        return soundReady && channelSounds != null ? channelSounds[i] : -1;
    }

    /**
     * Only when Screen.notifyOn is set: stops all sounds and, in thread mode while paused,
     * processes the stop commands at once.
     */
    static void refreshSound()
    {
        if(!Screen.vibrateShort || !soundReady || !Screen.notifyOn)
            return;
        try
        {
            stopAll(0);
            if(Screen.rememberLogin && GLLib.paused)
                updateChannels();
        }
        catch(Exception _ex) { }
    }

    /**
     * Starts sound i with loop count j, volume k and priority l. Directly driven sounds play at
     * once and return -1. Other sounds reserve a channel and queue a play command for
     * updateChannels, and the return value is the channel index, or -1 when none can be taken.
     */
    private static int playChannel(int i, int j, int k, int l, boolean flag, int i1)
    {
        if(!soundReady || !soundReady || !soundEnabled)
            return -1;
        javax.microedition.b.b.X(tileActive[i]);
        if(tileActive[i])
        {
            if(j == 0)
                tilePlayers[i].ge(-1);
            else
                tilePlayers[i].ge(j);
            // A running rate fade for the direct player is ended and its target used as the
            // starting rate; otherwise the constant 0x186a0 is used.
            int j1 = 0x186a0;
            if(fadeActive[i])
            {
                j1 = fadeTo[i];
                fadeFrom[i] = 0;
                fadeTo[i] = 0;
                fadeDurations[i] = 0;
                fadeStartTimes[i] = 0L;
                fadeActive[i] = false;
            }
            try
            {
                tilePlayers[i].O(k, 15 - l, j1);
            }
            catch(Exception _ex) { }
            return -1;
        }
        if(!Screen.vibrateShort)
            return -1;
        int k1 = findFreeChannel();
        // With no free channel, the channel with the largest stored priority above l is taken, and
        // among equal values the one started earliest. Example: l = 2 and stored values 1, 3, 5, 5
        // picks whichever 5 has the lower start time.
        if(k1 == -1)
        {
            int l1 = -1;
            int j2 = l;
            for(int k2 = 0; k2 < maxChannels; k2++)
            {
                byte byte0 = channelPriorityBytes[k2];
                if(j2 < byte0)
                {
                    l1 = k2;
                    j2 = byte0;
                    continue;
                }
                if(j2 != byte0 || j2 <= l)
                    continue;
                if(l1 == -1)
                {
                    l1 = k2;
                    continue;
                }
                if(l1 != -1 && channelStartTimes[k2] < channelStartTimes[l1])
                    l1 = k2;
            }

            // If no stored priority is above l, only a flagged call may take a channel, and only
            // the first one whose stored priority equals l.
            if(l1 == -1)
            {
                if(!flag)
                    return -1;
                k1 = -1;
                for(int i2 = 0; i2 < maxChannels; i2++)
                {
                    if(channelPriorityBytes[i2] != l)
                        continue;
                    k1 = i2;
                    break;
                }

                if(k1 == -1)
                    return -1;
            } else
            {
                k1 = l1;
            }
        }
        channelOwners[k1] = i;
        if(i < 0)
            return -1;
        channelPriorityBytes[k1] = (byte)l;
        commandFlags[k1] = false;
        // A channel that is taken while still playing gets a queued stop (type 4, fade
        // defaultVolume) ahead of the new play command; one already finishing gets its fade state
        // reset to type 4.
        if(players[k1] != null && players[k1].getState() == 400 && !channelFinished[k1])
            queueCommand(k1, 4, -1, defaultVolume);
        if(channelFinished[k1])
            try
            {
                setCommandState(4, k1, getChannelVolume(k1), defaultVolume);
            }
            catch(Exception _ex) { }
        // Queues the play command (type 2) with rate -1 and fade time 0; channelPositions keeps
        // the volume for a later type-6 fade.
        enqueueEvent(k1, 2, i, l, k, j, -1, 0);
        channelPositions[k1] = k;
        return k1;
    }

    /**
     * Synchronized with dequeueCommand because the sound thread and callers both touch the queues.
     * A command is dropped when any queued command for the channel already has the same type.
     * Example with capacity 8: head 6 and size 3 give a tail slot of 1.
     */
    private static synchronized void enqueueCommand(int i, int j, int k, int l, int i1, int j1, int k1, int l1)
    {
        if(!soundReady)
            return;
        int i2 = queueHeads[i];
        int j2 = queueSizes[i];
        int k2 = wrapQueueIndex(i2 + j2);
        for(int l2 = 0; l2 < j2; l2++)
        {
            int i3 = queueOffset(i, wrapQueueIndex(k2 - l2 - 1));
            if(eventQueue[i3] == j)
                return;
        }

        int j3 = queueOffset(i, k2);
        eventQueue[j3] = j;
        eventQueue[j3 + 1] = k;
        eventQueue[j3 + 2] = l;
        eventQueue[j3 + 3] = i1;
        eventQueue[j3 + 4] = j1;
        eventQueue[j3 + 5] = k1;
        eventQueue[j3 + 6] = l1;
        queueSizes[i]++;
    }

    /**
     * Brings an index into 0 .. capacity - 1 by repeated subtraction or addition: with capacity 8,
     * 9 becomes 1 and -1 becomes 7.
     */
    private static final int wrapQueueIndex(int i)
    {
        for(; i >= Screen.defaultFontSize; i -= Screen.defaultFontSize);
        for(; i < 0; i += Screen.defaultFontSize);
        return i;
    }

    // Copies the oldest queued command into ai[0..6]; ai[7] receives the queue size before removal.
    private static synchronized void dequeueCommand(int i, int ai[])
    {
        // The size is copied even when the queue is empty, which tells updateChannels whether
        // anything was popped.
        ai[7] = queueSizes[i];
        if(queueSizes[i] > 0)
        {
            int l = queueOffset(i, queueHeads[i]);
            System.arraycopy(eventQueue, l, ai, 0, 7);
            queueHeads[i] = wrapQueueIndex(queueHeads[i] + 1);
            queueSizes[i]--;
        }
    }

    /**
     * Queues a bare command of type j whose only payload is fade time l; the other fields are -1.
     */
    private static final void queueCommand(int i, int j, int k, int l)
    {
        enqueueEvent(i, j, -1, -1, -1, -1, -1, l);
    }

    /**
     * Starts volume fade state i toward volume k from the channel's current volume, timed from
     * now. Setting commandFlags blocks further queue reads for the channel until the fade ends.
     */
    private static void setCommandState(int i, int j, int k, int l)
    {
        int i1 = j << 2;
        pendingCommands[i1] = i;
        pendingCommands[i1 + 1] = k;
        pendingCommands[i1 + 2] = 0;
        pendingCommands[i1 + 3] = getChannelVolume(j);
        commandTimes[j] = GLLib.getCurrentTime();
        commandFlags[j] = true;
    }

    /**
     * State 1 keeps the stored target and step; any other state clears them.
     */
    private static void setPendingState(int i, int j, int k, int l)
    {
        int i1 = j << 2;
        pendingVolumes[i1] = i;
        if(i == 1)
            return;
        pendingVolumes[i1 + 1] = 0;
        pendingVolumes[i1 + 2] = 0;
    }

    /**
     * Allocates tileCount layer slots and sets the tile size to 96 x 48 and the view size to i x
     * j. Must run before loadLayer and drawing, which return early until tilesInitialized is set.
     */
    public static void init(int i, int j, int k, int l)
    {
        vertexBuffers = new Object[tileCount];
        layoutValues = new int[8];
        tileParams = new int[tileCount][tileFieldCount];
        textures = new Texture[tileCount][1];
        tileImages = new javax.microedition.lcdui.Graphics[tileCount][1];
        tileData = new byte[tileCount][2][];
        frameSources = new SpriteFrame[tileCount];
        layoutValues[2] = 96;
        layoutValues[4] = 0;
        layoutValues[5] = 48;
        layoutValues[7] = 0;
        if(Screen.tileClipping)
            tileRegions = new int[tileCount][maxRegions][4];
        layoutValues[0] = i;
        layoutValues[1] = j;
        tilesInitialized = true;
    }

    /**
     * Configures layer 0 from a header of two shorts (columns at offset 0, rows at offset 2) and
     * one byte per tile in abyte1. Example: 40 columns give a width of 40 * 96 = 3840 px. The
     * record is rebuilt, so cache size and all flags start at 0 before the flags below are set.
     */
    public static void loadLayer(int i, byte abyte0[], byte abyte1[], byte abyte2[], SpriteFrame spriteframe, int j, int k, int l,
            int i1, boolean flag)
    {
        if(!tilesInitialized)
            return;
        if(tilesInitialized)
        {
            // Flag 512 marks a layer drawn from a GL vertex buffer; its buffer is deleted before
            // the record is replaced.
            if(hasFlag(0, 512) && vertexBuffers[0] != null)
            {
                GLES20.glDeleteBuffers(2, null, 0);
                vertexBuffers[0] = null;
            }
            tileParams[0] = new int[tileFieldCount];
            tileData[0] = new byte[2][];
            frameSources[0] = null;
        }
        tileParams[0][18] = 0;
        tileParams[0][19] = 0;
        tileParams[0][18] = layoutValues[0];
        tileParams[0][19] = layoutValues[1];
        tileData[0][0] = abyte1;
        tileData[0][1] = null;
        tileParams[0][2] = GLLib.readShort(abyte0, 0);
        tileParams[0][3] = GLLib.readShort(abyte0, 2);
        tileParams[0][5] = tileParams[0][2] * layoutValues[2];
        tileParams[0][6] = tileParams[0][3] * layoutValues[5];
        frameSources[0] = spriteframe;
        // A cached range of -1 makes the next cached draw refresh every row and column.
        tileParams[0][9] = -1;
        tileParams[0][10] = -1;
        tileParams[0][11] = -1;
        tileParams[0][12] = -1;
        tileParams[0][0] = 1;
        tileParams[0][1] = 1;
        tileParams[0][13] = 0;
        tileParams[0][14] = 0;
        tileParams[0][16] = 0;
        tileParams[0][17] = 0;
        // Clears wrapping (1, 2) and the y flip (8), and sets 16 and 32, which clamp scrolling in
        // setTileOffset and keep drawTiles from trimming columns and rows to the map.
        setTileFlag(0, 1, false);
        setTileFlag(0, 16, true);
        setTileFlag(0, 2, false);
        setTileFlag(0, 32, true);
        setTileFlag(0, 8, false);
    }

    /**
     * Draws frame j at (k, l) relative to layer 0: into the cache through drawTileEntry when the
     * layer is cached (flag 4), or directly shifted by the scroll otherwise. With flag 8, y is
     * measured from the layer bottom.
     */
    public static final void paintFrameInLayer(int i, SpriteFrame spriteframe, int j, int k, int l, int i1)
    {
        // A scale other than 100 is applied through effect 18 for this draw only and turned off
        // afterwards.
        if(scalePercent != 100)
        {
            GLLib.enableEffect(18);
            GLLib.setEffectParam(18, 1, scalePercent);
            GLLib.setEffectState(true);
        }
        if(hasFlag(0, 4))
            drawTileEntry(0, 0, spriteframe, 0, j, k, l, 0, 0, i1, false);
        else
            spriteframe.paintModule(GLLib.graphics, j, k - tileParams[0][13], l - (hasFlag(0, 8) ? tileParams[0][6] - layoutValues[1] - tileParams[0][14] : tileParams[0][14]), i1);
        if(scalePercent != 100)
        {
            GLLib.setEffectState(false);
            GLLib.disableEffect(18);
        }
    }

    // Draws a sprite frame into the layer's wrapped tile cache, split at the cache edges.
    private static void drawTileEntry(int i, int j, Object obj, int k, int l, int i1, int j1, int k1,
            int l1, int i2, boolean flag)
    {
        // Nothing is drawn for a layer that is not cached, or, with region tracking, when no
        // region was updated and flag does not force the draw.
        if(!hasFlag(j, 4) || Screen.tileClipping && regionCount == 0 && !flag)
            return;
        int ai[] = tileParams[j];
        int offX = ((SpriteFrame)obj).getFrameOffsetX(l);
        int offY = ((SpriteFrame)obj).getFrameOffsetY(l);
        int frameW = ((SpriteFrame)obj).getFrameWidth(l);
        int frameH = ((SpriteFrame)obj).getFrameHeight(l);
        // Frame bounds are scaled with the same percentage effect 18 uses for drawing, so the
        // cache split lines up.
        if(Screen.shadowHint && GLLib.isEffectEnabled(18))
        {
            int scale = GLLib.getEffectParam(18, 1);
            offX = offX * scale / 100;
            offY = offY * scale / 100;
            frameW = frameW * scale / 100;
            frameH = frameH * scale / 100;
        }
        // Bit 1 mirrors the bounds horizontally, bit 2 vertically, and bit 4 swaps width and
        // height for a rotated frame.
        if((i2 & 1) != 0)
            offX = -offX - frameW;
        if((i2 & 2) != 0)
            offY = -offY - frameH;
        int drawOffY;
        int drawW;
        if((i2 & 4) != 0)
        {
            drawOffY = offX;
            offX = -offY - frameH;
            drawW = frameH;
            frameH = frameW;
        } else
        {
            drawOffY = offY;
            drawW = frameW;
        }
        int y = adjustY(j, j1);
        int scrollX = ai[13];
        int scrollY = ai[14];
        int tileW = layoutValues[2];
        int tileH = layoutValues[5];
        // Rounds the scroll down to a tile boundary, negatives included: scroll -10 with tile 96
        // gives a remainder of 86 and an aligned value of -96.
        int remX = scrollX % tileW;
        int remY = scrollY % tileH;
        int alignedX = scrollX - (remX < 0 ? remX + tileW : remX);
        int alignedY = scrollY - (remY < 0 ? remY + tileH : remY);
        int relX = i1 - alignedX;
        int relY = y - alignedY;
        // Wrapping layers fold a negative aligned origin into the cache range; cacheX and cacheY
        // are where that origin lies in the cache, and restW and restH the distance to the cache's
        // right and bottom edges.
        int wrapX = hasFlag(j, 273) && alignedX < 0 ? ai[7] + alignedX % ai[7] : alignedX;
        int wrapY = hasFlag(j, 290) && alignedY < 0 ? ai[8] + alignedY % ai[8] : alignedY;
        int cacheX = wrapX % ai[7];
        int cacheY = wrapY % ai[8];
        int restW = ai[7] - cacheX;
        int restH = ai[8] - cacheY;
        javax.microedition.lcdui.Graphics g = tileImages[j][0];
        int clipX = GLLib.getClipX(g);
        int clipY = GLLib.getClipY(g);
        int clipW = GLLib.getClipWidth(g);
        int clipH = GLLib.getClipHeight(g);
        int passes = Screen.tileClipping && !flag ? regionCount : 1;
        int cacheW = ai[7];
        int cacheH = ai[8];
        int oldW = GLLib.getTargetWidth();
        int oldH = GLLib.getTargetHeight();
        // Targets the cache size while drawing; the old size and clip are restored at the end.
        SpriteFrame.setTargetSize(cacheW, cacheH);
        int left = relX + offX;
        int top = relY + drawOffY;
        int right = left + drawW;
        int bottom = top + frameH;
        // Skips frames lying fully outside the cache window.
        if(left <= cacheW && bottom >= 0 && right >= 0 && top <= cacheH)
        {
            int pass = passes;
            // One pass per updated region (or a single pass when not tracking); regions the frame
            // misses are skipped, with a region's x shifted by the cache width when it lies left
            // of the wrap point.
            while(--pass >= 0)
            {
                int region[] = null;
                if(Screen.tileClipping && !flag)
                {
                    region = tileRegions[j][pass];
                    int rx = region[0] - cacheX;
                    if(region[0] < cacheX)
                        rx += ai[7];
                    if(left >= region[2] + rx || right < rx)
                        continue;
                    int ry = region[1] - cacheY;
                    if(region[1] < cacheY)
                        ry += ai[8];
                    if(top >= region[3] + ry || bottom < ry)
                        continue;
                }
                // The frame may span the cache's wrap edges, so it is drawn in up to four pieces:
                // before and after the right edge, and above and below the bottom edge.
                if(left < restW)
                {
                    if(top < restH)
                        drawClippedEntry(g, obj, l, i2, cacheX, cacheY, restW, restH, cacheX + left - offX, cacheY + top - drawOffY, k1, l1, 0,
                                clipX, clipY, clipW, clipH, region, flag);
                    if(bottom >= restH && cacheY != 0)
                        drawClippedEntry(g, obj, l, i2, cacheX, 0, restW, cacheY, cacheX + left - offX, top - drawOffY - restH, k1, l1, 0,
                                clipX, clipY, clipW, clipH, region, flag);
                }
                if(right >= restW && cacheX != 0)
                {
                    if(top < restH)
                        drawClippedEntry(g, obj, l, i2, 0, cacheY, cacheX, restH, left - offX - restW, cacheY + top - drawOffY, k1, l1, 0,
                                clipX, clipY, clipW, clipH, region, flag);
                    if(bottom >= restH && cacheY != 0)
                        drawClippedEntry(g, obj, l, i2, 0, 0, cacheX, cacheY, left - offX - restW, top - drawOffY - restH, k1, l1, 0,
                                clipX, clipY, clipW, clipH, region, flag);
                }
            }
        }
        GLLib.setClip(g, clipX, clipY, clipW, clipH);
        SpriteFrame.setTargetSize(oldW, oldH);
    }

    private static void drawClippedEntry(javax.microedition.lcdui.Graphics g, Object source, int frame, int flags, int clipX, int clipY,
            int clipW, int clipH, int x, int y, int width, int height, int type, int savedX, int savedY, int savedW,
            int savedH, int region[], boolean ignoreRegions)
    {
        // Each piece starts from the saved clip and is narrowed to its cache quadrant and, when
        // tracking, to the current region.
        GLLib.setClip(g, savedX, savedY, savedW, savedH);
        GLLib.clipRect(g, clipX, clipY, clipW, clipH);
        if(Screen.tileClipping && !ignoreRegions)
            GLLib.clipRect(g, region[0], region[1], region[2], region[3]);
        // type selects what source holds: 0 a SpriteFrame frame, 5 an int pixel array, 4 a
        // Texture, and 1-3 only use the rectangle.
        if(type == 0)
            ((SpriteFrame)source).paintFrame(g, frame, x, y, flags);
        else
        if(type == 5)
            GLLib.drawRGB(g, (int[])source, 0, width, x, y, width, height, true, false, flags, -1);
        else
        if(type == 4)
            GLLib.drawImage(g, (Texture)source, x, y, 20);
        else
        if(type == 1)
            GLLib.fillRect(g, x, y, width, height);
        else
        if(type == 2)
            GLLib.drawRect(g, x, y, width, height);
        else
        if(type == 3)
            GLLib.drawOval(g, x, y, width, height);
    }

    /**
     * Refreshes layer 0's cache and draws it at the origin of g.
     */
    public static final void paintLayer(javax.microedition.lcdui.Graphics g, int i)
    {
        drawTilesAt(g, 0, 0, 0);
    }

    /**
     * A null target only refreshes layer 0's cache.
     */
    public static final void drawLayer(int i)
    {
        drawTilesAt(null, 0, 0, 0);
    }

    // Refreshes the layer's tile cache and, when a target is given, draws the visible part of it.
    private static void drawTilesAt(javax.microedition.lcdui.Graphics g, int i, int j, int k)
    {
        if(!tilesInitialized)
            return;
        // k = -1 processes every layer slot in order.
        if(k == -1)
        {
            for(int l = 0; l < tileCount; l++)
                drawTilesAt(g, i, j, l);

            return;
        }
        // GL-buffer layers (flag 512) are drawn as one quad covering the screen scaled by
        // scalePercent, offset by scroll plus extra offset.
        if(g != null && hasFlag(k, 512))
        {
            float f = i;
            float f1 = j;
            GLLib.beginGLDraw();
            GLLib.setBlendFunc(GLLib.graphics, 2, 3);
            GLLib.setTextureMode(0);
            int ai[] = tileParams[k];
            if(ai[0] == 1 && ai[1] == 1)
            {
                int sx = ai[13] + ai[16];
                int sy = ai[17] + ai[14];
                float left = f + sx;
                float top = f1 + sy;
                float quad[] = GLLib.buildQuad(left, GLLib.getScreenWidth() * 100 / scalePercent + left, GLLib.getScreenHeight() * 100 / scalePercent + top, top, 0.0F, GLLib.quadVertices);
                GLLib.drawBuffer(vertexBuffers[k], quad);
            }
            return;
        }
        // View size is enlarged by the inverse of the scale: 800 at 50 percent covers 1600 layer
        // pixels. A stored view size of 0 falls back to the init values.
        int viewW = tileParams[k][18] * 100 / scalePercent;
        int viewH = tileParams[k][19] * 100 / scalePercent;
        if(viewW == 0)
        {
            tileParams[k][18] = layoutValues[0];
            viewW = tileParams[k][18];
        }
        if(viewH == 0)
        {
            tileParams[k][19] = layoutValues[1];
            viewH = tileParams[k][19];
        }
        int ai[] = tileParams[k];
        if(ai[0] != 1 || ai[1] != 1)
            return;
        int x = ai[13] + ai[16];
        int y = ai[14] + ai[17];
        if(hasFlag(k, 4))
        {
            int clipX = 0;
            int clipY = 0;
            int clipW = 0;
            int clipH = 0;
            if(GLLib.hasClip(g))
            {
                clipX = GLLib.getClipX(g);
                clipY = GLLib.getClipY(g);
                clipW = GLLib.getClipWidth(g);
                clipH = GLLib.getClipHeight(g);
            }
            if(Screen.tileClipping && hasFlag(k, 128))
                regionCount = 0;
            // For negative x a tile width is subtracted first, so truncating division rounds down:
            // x = -10 with 96-px tiles gives column -1 rather than 0.
            int ax = x < 0 ? x - layoutValues[2] : x;
            int ay = y < 0 ? y - layoutValues[5] : y;
            int col = ax / layoutValues[2];
            int row = ay / layoutValues[5];
            // The cache holds ai[7] / tileWidth columns and ai[8] / tileHeight rows starting at
            // the current column and row.
            int lastCol = ai[7] / layoutValues[2] + col - 1;
            int lastRow = ai[8] / layoutValues[5] + row - 1;
            int rowEnd;
            int rowStart;
            // Picks rows to redraw from how the visible row range moved against the cached one:
            // none if unchanged, the rows entering at the top when it moved up, the rows entering
            // at the bottom when it moved down, or all rows when the ranges no longer overlap.
            if(ai[10] == row && ai[12] == lastRow)
            {
                rowEnd = 0;
                rowStart = 0;
            } else
            if(ai[10] >= row && ai[12] >= lastRow)
            {
                if(ai[10] > lastRow)
                {
                    rowEnd = lastRow;
                    rowStart = row;
                } else
                {
                    rowEnd = ai[10] - 1;
                    rowStart = row;
                }
            } else
            if(ai[12] < row)
            {
                rowEnd = lastRow;
                rowStart = row;
            } else
            {
                rowStart = ai[12] + 1;
                rowEnd = lastRow;
            }
            // When the columns changed, the newly exposed columns are drawn only for rows that the
            // row pass below will not redraw anyway.
            if(ai[9] != col || ai[11] != lastCol)
            {
                int colEnd;
                int colStart;
                if(ai[9] >= col && ai[11] >= lastCol)
                {
                    if(ai[9] > lastCol)
                    {
                        colEnd = lastCol;
                        colStart = col;
                    } else
                    {
                        colEnd = ai[9] - 1;
                        colStart = col;
                    }
                } else
                if(ai[11] < col)
                {
                    colEnd = lastCol;
                    colStart = col;
                } else
                {
                    colStart = ai[11] + 1;
                    colEnd = lastCol;
                }
                int rows = lastRow - row;
                int startRow;
                if(ai[10] == row && ai[12] == lastRow)
                {
                    startRow = row;
                } else
                if(ai[10] >= row && ai[12] >= lastRow)
                {
                    rows -= rowEnd - rowStart + 1;
                    startRow = row + (rowEnd - rowStart + 1);
                } else
                {
                    rows -= rowEnd - rowStart + 1;
                    startRow = row;
                }
                if(rows >= 0)
                    drawTiles(tileImages[k][0], k, colStart, startRow, colEnd - colStart, rows, 0, 0);
                ai[9] = col;
                ai[11] = lastCol;
            }
            // Newly exposed rows are drawn across the full column range; the stored range is
            // updated so the next call only draws new changes.
            if(ai[10] != row || ai[12] != lastRow)
            {
                drawTiles(tileImages[k][0], k, col, rowStart, lastCol - col, rowEnd - rowStart, 0, 0);
                ai[10] = row;
                ai[12] = lastRow;
            }
            if(g != null)
            {
                // Non-wrapping layers clamp the view to the layer bounds and shift the screen
                // offset i by the same amount; wrapping layers move x into the non-negative range
                // by whole cache widths.
                if(!hasFlag(k, 273))
                {
                    if(x < 0)
                    {
                        i -= x;
                        x = 0;
                    } else
                    if(x > ai[5] - viewW)
                    {
                        i -= x - (ai[5] - viewW);
                        x = ai[5] - viewW;
                    }
                } else
                {
                    for(; x < 0; x += ai[7]);
                }
                if(!hasFlag(k, 290))
                {
                    if(y < 0)
                    {
                        j -= y;
                        y = 0;
                    } else
                    if(y > ai[6] - viewH)
                    {
                        j -= y - (ai[6] - viewH);
                        y = ai[6] - viewH;
                    }
                } else
                {
                    for(; y < 0; y += ai[8]);
                }
                // The view is read from the cache starting at (srcX, srcY) and may wrap. Example:
                // cache 960 wide, x 900, view 800 give srcX 900 and endX 740, so the view is drawn
                // as a 60-px piece from 900 and a 740-px piece from 0.
                int srcX = x % ai[7];
                int srcY = y % ai[8];
                int endX = (x + viewW) % ai[7];
                int endY = (y + viewH) % ai[8];
                GLLib.setClip(g, clipX, clipY, clipW, clipH);
                if(endX > srcX)
                {
                    if(endY > srcY)
                    {
                        drawCacheRegion(g, k, srcX, srcY, viewW, viewH, i, j, clipX, clipY, clipW, clipH);
                    } else
                    {
                        drawCacheRegion(g, k, srcX, srcY, viewW, viewH - endY, i, j, clipX, clipY, clipW, clipH);
                        GLLib.setClip(g, clipX, clipY, clipW, clipH);
                        drawCacheRegion(g, k, srcX, 0, viewW, endY, i, viewH - endY + j, clipX, clipY, clipW, clipH);
                    }
                } else
                if(endY > srcY)
                {
                    drawCacheRegion(g, k, srcX, srcY, viewW - endX, viewH, i, j, clipX, clipY, clipW, clipH);
                    GLLib.setClip(g, clipX, clipY, clipW, clipH);
                    drawCacheRegion(g, k, 0, srcY, endX, viewH, viewW - endX + i, j, clipX, clipY, clipW, clipH);
                } else
                {
                    drawCacheRegion(g, k, srcX, srcY, viewW - endX, viewH - endY, i, j, clipX, clipY, clipW, clipH);
                    GLLib.setClip(g, clipX, clipY, clipW, clipH);
                    drawCacheRegion(g, k, srcX, 0, viewW - endX, endY, i, viewH - endY + j, clipX, clipY, clipW, clipH);
                    GLLib.setClip(g, clipX, clipY, clipW, clipH);
                    drawCacheRegion(g, k, 0, srcY, endX, viewH - endY, viewW - endX + i, j, clipX, clipY, clipW, clipH);
                    GLLib.setClip(g, clipX, clipY, clipW, clipH);
                    drawCacheRegion(g, k, 0, 0, endX, endY, viewW - endX + i, viewH - endY + j, clipX, clipY, clipW, clipH);
                }
                // The caller's clip is restored after the pieces have narrowed it.
                GLLib.setClip(g, clipX, clipY, clipW, clipH);
            }
        } else
        if(g != null)
        {
            // Uncached layers draw the visible tiles straight to g; a partial tile adds one column
            // or row, for example 800 / 96 = 8 columns, plus one because 768 < 800.
            int ax = x < 0 ? x - layoutValues[2] : x;
            int ay = y < 0 ? y - layoutValues[5] : y;
            int col = ax / layoutValues[2];
            int row = ay / layoutValues[5];
            int cols = viewW / layoutValues[2];
            int colCount = layoutValues[2] * cols < viewW ? cols + 1 : cols;
            int rows = viewH / layoutValues[5];
            drawTiles(g, k, col, row, colCount, layoutValues[5] * rows < viewH ? rows + 1 : rows, layoutValues[2] * col - x + i,
                    layoutValues[5] * row - y + j);
        }
    }

    // Draws a block of map tiles; cached layers wrap the target position inside the cache image.
    private static void drawTiles(javax.microedition.lcdui.Graphics g, int i, int col, int row, int cols, int rows, int x, int y)
    {
        boolean cached = hasFlag(i, 4);
        boolean wrapX = hasFlag(i, 1);
        boolean wrapY = hasFlag(i, 2);
        int mapW = tileParams[i][2];
        int mapH = tileParams[i][3];
        int tileW = layoutValues[2];
        int tileH = layoutValues[5];
        int tileTotal = mapW * mapH;
        if(cached)
        {
            // In a cached layer the target position wraps inside the cache image, so tiles land
            // where the cache window expects them.
            x = layoutValues[2] * col % tileParams[i][7] + x;
            y = layoutValues[5] * row % tileParams[i][8] + y;
            if(x < 0)
                x += tileParams[i][7];
            if(y < 0)
                y += tileParams[i][8];
        }
        // Wrapping layers fold indices into the map; non-wrapping layers without flag 16 (or 32
        // for rows) drop columns left of the map, moving x to match, and trim the count at the
        // right edge.
        if(wrapX)
        {
            for(; col < 0; col += mapW);
            for(; col >= mapW; col -= mapW);
        } else
        if(!hasFlag(i, 16))
        {
            if(col < 0)
            {
                x -= col * tileW;
                cols += col;
                col = 0;
                if(cached && x >= tileParams[i][7])
                    x = 0;
            }
            if(col + cols >= mapW)
                cols = mapW - col - 1;
            if(cols < 0)
                return;
        }
        if(wrapY)
        {
            for(; row < 0; row += mapH);
            for(; row >= mapH; row -= mapH);
        } else
        if(!hasFlag(i, 32))
        {
            if(row < 0)
            {
                y -= row * tileH;
                rows += row;
                row = 0;
                if(cached && y >= tileParams[i][8])
                    y = 0;
            }
            if(row + rows >= mapH)
                rows = mapH - row - 1;
            if(rows < 0)
                return;
        }
        int curY = y;
        int curX = x;
        // cols and rows are counted inclusively: the loops draw cols + 1 columns and rows + 1
        // rows.
        while(rows-- >= 0)
        {
            int c = col;
            curX = x;
            for(int n = cols; n >= 0; n--)
            {
                int index = c + row * mapW;
                if(index < tileTotal)
                {
                    int tile = readTileValue(i, 0, index, false);
                    // A tile byte of 255 leaves the cell undrawn.
                    if(tile != 255)
                    {
                        int tileFlags;
                        // Tile flags come from the second data plane when present; loadLayer
                        // leaves it null, so they are 0.
                        if(tileData[i][1] == null)
                            tileFlags = 0;
                        else
                            tileFlags = readTileValue(i, 1, index, false);
                        if(scalePercent != 100)
                        {
                            GLLib.enableEffect(18);
                            GLLib.setEffectParam(18, 1, scalePercent);
                            GLLib.setEffectState(true);
                        }
                        if(frameSources[i].getModuleMode() == 0)
                        {
                            frameSources[i].paintModuleSized(g, tile, curX, curY, tileFlags, layoutValues[2], layoutValues[5]);
                        } else
                        {
                            int drawY;
                            int drawX;
                            // With module mode other than 0, the anchor is moved by the tile size
                            // for mirrored or rotated tiles; for example, bit 1 alone shifts x by
                            // one tile width.
                            if((tileFlags & 4) != 0)
                            {
                                if((tileFlags & 1) != 0 && (tileFlags & 2) != 0)
                                {
                                    drawY = curY + tileW;
                                    drawX = curX;
                                } else
                                if((tileFlags & 1) != 0)
                                {
                                    drawX = curX + tileH;
                                    drawY = curY + tileW;
                                } else
                                if((tileFlags & 2) == 0)
                                {
                                    drawY = curY;
                                    drawX = curX + tileH;
                                } else
                                {
                                    drawY = curY;
                                    drawX = curX;
                                }
                            } else
                            {
                                if((tileFlags & 1) != 0)
                                    drawX = curX + tileW;
                                else
                                    drawX = curX;
                                if((tileFlags & 2) != 0)
                                    drawY = curY + tileH;
                                else
                                    drawY = curY;
                            }
                            frameSources[i].paintModule(g, tile, drawX, drawY, tileFlags);
                        }
                        if(scalePercent != 100)
                        {
                            GLLib.setEffectState(false);
                            GLLib.disableEffect(18);
                        }
                    }
                }
                curX += tileW;
                c++;
                // Non-wrapping rows stop at the map edge; wrapping ones continue from column 0.
                if(c >= mapW)
                {
                    if(!wrapX)
                        break;
                    c = 0;
                }
                // In the cache the draw position wraps back to 0 at the cache width, and to 0 at
                // the cache height for rows below.
                if(cached && curX >= tileParams[i][7])
                    curX = 0;
            }

            curY += tileH;
            row++;
            if(row >= mapH)
            {
                if(!wrapY)
                    break;
                row = 0;
            }
            if(cached && curY >= tileParams[i][8])
                curY = 0;
        }
        // With region tracking, the updated area is recorded as up to four rectangles, split where
        // drawing wrapped across the cache's right or bottom edge.
        if(Screen.tileClipping && hasFlag(i, 128))
        {
            int wrapW;
            if(curX > x)
            {
                wrapW = 0;
            } else
            {
                int full = tileParams[i][7];
                wrapW = curX;
                curX = full;
            }
            int endY;
            if(curY > y)
            {
                endY = curY;
                curY = 0;
            } else
            {
                endY = tileParams[i][8];
            }
            for(int part = 0; part < 4; part++)
                if((part != 1 && part != 3 || wrapW != 0) && (part != 2 && part != 3 || curY != 0))
                    addTileRegion(i, part != 0 && part != 2 ? 0 : x, part != 0 && part != 1 ? 0 : y,
                            part != 0 && part != 2 ? wrapW : curX - x, part != 0 && part != 1 ? curY : endY - y);

        }
    }

    /**
     * Skips pieces outside the clip; otherwise it clips to the piece and draws the cache texture
     * shifted so cache pixel (srcX, srcY) lands at (x, y).
     */
    private static void drawCacheRegion(javax.microedition.lcdui.Graphics g, int i, int srcX, int srcY, int width, int height, int x, int y,
            int clipX, int clipY, int clipW, int clipH)
    {
        if(x <= clipX + clipW && y <= clipY + clipH && x + width >= clipX && y + height >= clipY)
        {
            GLLib.clipRect(g, x, y, width, height);
            GLLib.drawImage(g, textures[i][0], x - srcX, y - srcY, 20);
        }
    }

    /**
     * Percentage used for layer drawing and view size; 100 means unscaled.
     */
    public static final void setScale(int i)
    {
        scalePercent = i;
    }

    /**
     * Reads layer 0's record for any argument.
     */
    public static final int getLayerWidth(int i)
    {
        return tileParams[0][5];
    }

    public static final int getLayerHeight(int i)
    {
        return tileParams[0][6];
    }

    public static final int getLayerColumns(int i)
    {
        return tileParams[0][2];
    }

    public static final int getLayerRows(int i)
    {
        return tileParams[0][3];
    }

    /**
     * Sets layer 0's scroll; y goes through adjustY. With flags 16 and 32 the scroll is clamped to
     * 0 .. size - view - 1; for example, width 3840 and view 800 turn x = 3100 into 3039.
     */
    public static final void setTileOffset(int i, int j, int k)
    {
        tileParams[0][13] = j;
        tileParams[0][14] = adjustY(0, k);
        if(hasFlag(0, 16))
        {
            if(tileParams[0][13] < 0)
                tileParams[0][13] = 0;
            else
            if(tileParams[0][13] + layoutValues[0] >= tileParams[0][5])
                tileParams[0][13] = tileParams[0][5] - layoutValues[0] - 1;
        }
        if(hasFlag(0, 32))
            if(tileParams[0][14] < 0)
                tileParams[0][14] = 0;
            else
            if(tileParams[0][14] + layoutValues[1] >= tileParams[0][6])
                tileParams[0][14] = tileParams[0][6] - layoutValues[1] - 1;
    }

    /**
     * Tests bits of the layer's flag word at tileParams[i][15].
     */
    private static boolean hasFlag(int i, int j)
    {
        return (tileParams[i][15] & j) != 0;
    }

    /**
     * With flag 8, y is measured from the bottom: height 1200, view 480 and y 0 give 720.
     */
    private static final int adjustY(int i, int j)
    {
        return hasFlag(i, 8) ? (tileParams[i][6] - layoutValues[1]) - j : j;
    }

    /**
     * Appends a rectangle for layer i at regionCount; regionCount is shared by all layers and
     * reset in drawTilesAt when flag 128 is set.
     */
    private static final void addTileRegion(int i, int j, int k, int l, int i1)
    {
        if(Screen.tileClipping)
        {
            int region[] = tileRegions[i][regionCount];
            region[0] = j;
            region[1] = k;
            region[2] = l;
            region[3] = i1;
            regionCount++;
        }
    }

    private static void setTileFlag(int i, int j, boolean flag)
    {
        if(flag)
            tileParams[i][15] |= j;
        else
            tileParams[i][15] &= ~j;
    }

    /**
     * Invalidates layer 0's cached range so the next draw redraws the whole cache when the visible
     * row and column are not negative.
     */
    public static void resetTextureCache(int i)
    {
        if(!tilesInitialized)
            return;
        tileParams[0][9] = -1;
        tileParams[0][10] = -1;
        tileParams[0][11] = -1;
        tileParams[0][12] = -1;
    }

    /**
     * Creates the cache texture at the size in fields 7 and 8 and keeps its drawing target; on
     * failure the slots stay as they were.
     */
    private static void createTile(int i)
    {
        try
        {
            textures[i][0] = Texture.createBlank(tileParams[i][7], tileParams[i][8]);
            tileImages[i][0] = textures[i][0].getImage();
        }
        catch(Exception _ex) { }
    }

    /**
     * flag true reads an unsigned 16-bit value at byte offset k * 2; false reads one unsigned
     * byte, 0 to 255.
     */
    private static int readTileValue(int i, int j, int k, boolean flag)
    {
        if(flag)
            return GLLib.readShort(tileData[i][j], k << 1) & 0xffff;
        else
            return tileData[i][j][k] & 0xff;
    }

    static
    {
        // Example: a Screen.historySize of 30 gives 33 ms per frame unit.
        frameMillis = 1000 / Screen.historySize;
        maxChannels = Screen.maxRetries;
        defaultVolume = Screen.maxItems;
        soundEnabled = Screen.vibrateShort;
        tileFieldCount = 20;
        maxRegions = Screen.maxTileRegions;
        scalePercent = 100;
    }
}
