/*
 * Runs three largely separate jobs that share static state: a channel-based sound mixer, a
 * scrolling tile layer renderer, and a per-instance frame stepper for one AnimationSet animation.
 * Sound calls such as playSound and stopSound only append seven-int events to a ring per channel.
 * updateSound later dequeues those events, starts and stops the objects in players, and advances
 * volume, tempo and rate fades; it runs either from run() on its own thread or directly from
 * resumeSound. Layer drawing keeps tile columns and rows cached in a wrapping offscreen texture
 * and copies only newly exposed ones before blitting. initChannels must run before any sound call
 * and initLayers before any layer call, because both allocate the arrays those paths index.
 */
package com.solsatra.android.ANMP.GloftLBCR.S480x320;

import android.opengl.GLES20;

import java.io.ByteArrayInputStream;

public final class Sprite implements Runnable {
	/**
	 * Instance whose run() loop calls updateSound on the sound thread; initChannels creates it
	 * once, and only when threaded sound is enabled.
	 */
	private static Sprite runner;

	/**
	 * One offscreen texture per layer, kept at index 0, that caches drawn tiles; initLayerImage
	 * creates it and drawTileRect blits from it.
	 */
	private static Texture[][] textures;

	/**
	 * Tile source for each layer; values read from tileMaps select frames of this set.
	 */
	private static AnimationSet[] animations;

	/**
	 * Per-layer GL buffer used when layer flag 512 is set; drawLayerClipped then draws one
	 * screen-sized quad instead of tiles.
	 */
	private static RenderBufferInfo[] vertexBuffers;

	// master volume in percent
	private static int volume;

	// number of sound resources
	private static int channelCount;

	/**
	 * Guards initChannels so the arrays and the sound thread are created only once.
	 */
	private static boolean initialized;

	/**
	 * Set by initChannels once allocation is done; most sound entry points return early while it
	 * is false.
	 */
	private static boolean ready;

	/**
	 * Encoded bytes per sound id, filled by loadSound; set back to null after a preloaded player
	 * is built from them, and by releaseSound.
	 */
	private static byte[][] soundData;

	/**
	 * Per-sound type code taken from the pack; GLLib.getMimeType turns it into a type string,
	 * which the wav check in updateSound compares.
	 */
	private static int[] mimeTypes;

	/**
	 * Object bound to each channel that receives start, stop and close; null while the channel is
	 * idle.
	 */
	private static javax.microedition.b.d[] players;

	// preloaded player instances
	private static javax.microedition.b.d[] preloadedPlayers;

	/**
	 * Time each channel last started, from GLLib.getTime; startSound uses it to prefer the oldest
	 * channel when preempting.
	 */
	private static long[] startTimes;

	/**
	 * Sound id bound to each channel, -1 when none.
	 */
	private static int[] currentSounds;

	/**
	 * Priority carried by the play event that last started on each channel.
	 */
	private static int[] priorities;

	/**
	 * Channel play state as the code sets it: 0 after stopChannel, 1 after loadChannel, 2 once
	 * started, 3 after a pause fade stops it.
	 */
	private static int[] playStates;

	/**
	 * Last level applied to each channel as a percent of master volume; resetVolume applies these
	 * again.
	 */
	private static int[] volumeLevels;

	/**
	 * Loop count of the last sound started per channel; initChannels fills it with 1.
	 */
	private static int[] loopCounts;

	private static Thread soundThread;

	/**
	 * Start time of a per-sound rate ramp; the ramp fields here are indexed by sound id and apply
	 * only to sounds played through activePlayers.
	 */
	private static long[] rampStartTimes;

	private static boolean[] rampActive;

	/**
	 * Shared layer geometry: [0] and [1] are the visible width and height passed to initLayers,
	 * [2] and [5] the tile cell width 56 and height 28.
	 */
	private static int[] cellSizes;

	/**
	 * One row of ATTRIB_COUNT ints per layer: [0],[1] must both be 1 to draw; [2],[3] column and
	 * row counts; [5],[6] pixel size; [7],[8] buffer size; [9]-[12] cached first column, first
	 * row, last column, last row; [13],[14] scroll; [15] flag bits; [16],[17] extra offset;
	 * [18],[19] draw size.
	 */
	private static int[][] spriteData;

	/**
	 * Per layer, [0] holds one tile value per cell in row-major order and [1] optional per-cell
	 * transform bits, or null.
	 */
	private static byte[][][] tileMaps;

	/**
	 * Graphics target of each layer's texture, written by initLayerImage.
	 */
	private static javax.microedition.lcdui.ad[][] spriteImages;

	/**
	 * Dirty rectangles per layer, four ints each: x, y, width, height in buffer coordinates.
	 */
	private static int[][][] clipRects;

	/**
	 * Count of valid dirty rectangles; one counter for all layers, reset when a layer with flag
	 * 128 is drawn.
	 */
	private static int clipCount;

	// per channel ring buffer of queued events, 7 ints per event
	private static int[] soundEvents;

	/**
	 * Slot of the oldest queued event in each channel's ring.
	 */
	private static int[] queueHeads;

	private static int[] queueSizes;

	/**
	 * Priority of the request that last claimed each channel; startSound takes over channels whose
	 * value is above the new request's, so lower values win.
	 */
	private static byte[] channelPriorities;

	/**
	 * Set during a threaded updateSound pass so a second concurrent call returns at once.
	 */
	private static boolean dispatching;

	/**
	 * Scratch record filled by dequeueSoundEvent: seven event fields plus, at [7], the queue size
	 * seen before removal.
	 */
	private static int[] nextCommand;

	/**
	 * Four ints per channel addressed as channel << 2: [0] fade state, [1] target level, [2]
	 * duration in ms, [3] start level.
	 */
	private static int[] fadeState;

	/**
	 * Four ints per channel read by the tempo step in updateSound: [0] state, [1] target tempo,
	 * [2] change per second.
	 */
	private static int[] volumeFadeState;

	/**
	 * Four ints per channel for a rate fade: [0] state, [1] target rate, [2] duration, [3] start
	 * rate.
	 */
	private static int[] rateFadeState;

	/**
	 * Set in updateSound when the channel's position falls within the elapsed interval; cleared at
	 * the end of each channel's step.
	 */
	private static boolean[] finished;

	/**
	 * True while a fade started by setChannelState runs; updateSound does not dequeue events for
	 * the channel until it clears.
	 */
	private static boolean[] pending;

	// rate ramp state arrays
	private static boolean[] rateRamping;

	private static long[] fadeStartTimes;

	private static long[] rateStartTimes;

	private static long now;

	/**
	 * Sound id that has claimed a channel in startSound but has not started yet, -1 otherwise; it
	 * keeps the channel counted as busy.
	 */
	private static int[] channelOwners;

	/**
	 * Set by stop and fade-out actions; blocks the queue and makes isChannelReady(i, false) treat
	 * the channel as free until the fade completes.
	 */
	private static boolean[] stopped;

	/**
	 * Level of the last play request per channel, reused when action 6 fades back in.
	 */
	private static int[] lastVolume;

	/**
	 * Frame time collected from GLLib.frameDeltaMs and consumed in updateSound.
	 */
	private static int elapsedMs;

	/**
	 * Per sound id: when true the sound plays through activePlayers[n] directly and skips the
	 * channel queues.
	 */
	private static boolean[] loaded;

	private static javax.microedition.b.d[] activePlayers;

	/**
	 * Value returned by the rate control on each ramp step.
	 */
	private static int[] rates2;

	private static int[] rampFrom;

	private static int[] rampTo;

	private static int[] rampDuration;

	/**
	 * Milliseconds per animation duration unit; with ANIMATION_FPS 20 this would be 1000 / 20 =
	 * 50.
	 */
	private static int frameDelayMs = 1000 / GameConfig.ANIMATION_FPS;

	private static final int maxChannels = GameConfig.SOUND_CHANNELS;

	private static final int preemptFadeTime = GameConfig.SOUND_PREEMPT_FADE_TIME;

	private static boolean soundEnabled = GameConfig.SOUND_ENABLED;

	private static boolean paused = false;

	private static boolean layersReady = false;

	private static int layerCount = GameConfig.LAYER_COUNT;

	private static int lastSpriteIndex = -1;

	private static int lastFrameIndex = -1;

	private static int frameCounter = 0;

	/**
	 * Length of each spriteData row.
	 */
	private static final int ATTRIB_COUNT;

	private static final int ATTRIB_COUNT_CLIP;

	/**
	 * Drawing scale in percent; any value but 100 wraps drawing in effect 18 and enlarges the
	 * visible area in drawLayerClipped.
	 */
	private static int scalePercent;

	/**
	 * Milliseconds per duration unit, copied from frameDelayMs when an animation starts.
	 */
	private int frameTime;

	/**
	 * Remaining repeats after the current pass; a negative value never reaches 0, so the animation
	 * never ends.
	 */
	private int loopsLeft;

	/**
	 * Set once the last frame's time has run out with no loops left; advance then does nothing.
	 */
	private boolean atEnd;

	/**
	 * -1 means not set; paint then skips the alpha effect.
	 */
	private int alpha;

	private int opacity;

	/**
	 * Palette index used for painting when not -1; paint restores the previous palette afterwards.
	 */
	private int overrideIndex;

	protected int reserved;

	private int frameIndex;

	/**
	 * Time gathered toward the current frame's duration, in the units passed to advance.
	 */
	private int frameAccumulator;

	protected int drawX;

	protected int drawY;

	protected AnimationSet animation;

	/**
	 * Index of the playing animation, -1 when none.
	 */
	private int animIndex;

	static {
		ATTRIB_COUNT = 20;
		ATTRIB_COUNT_CLIP = GameConfig.MAX_CLIP_RECTS;
		scalePercent = 100;
	}

	/**
	 * Creates a sprite with no animation; initChannels uses such an instance only for its run()
	 * loop.
	 */
	public Sprite() {
		this.initFields();
	}

	/**
	 * With an animation, setAnimationIndex(-1, -1) still leaves animIndex at -1 but clears atEnd;
	 * the two int arguments are not read.
	 */
	public Sprite(final AnimationSet animation,
			final int n, final int n2) {
		this.initFields();
		this.drawX = 0;
		this.drawY = 0;
		if ((this.animation = animation) != null) {
			this.setAnimationIndex(-1, -1);
		} else {
			this.animIndex = -1;
		}
	}

	/**
	 * Offset of one event in soundEvents: each channel owns SOUND_QUEUE_SIZE slots of 7 ints. With
	 * a queue size of 4, channel 2 slot 1 gives 4*2*7 + 7 = 63.
	 */
	private static final int queueIndex(final int channel, final int slot) {
		return GameConfig.SOUND_QUEUE_SIZE * channel * 7 + slot * 7;
	}

	/**
	 * Loaded sounds are stopped on their own object; otherwise every channel holding sound n gets
	 * pending cleared and action 3 queued, so the stop fades through updateSound. n2 is not read.
	 */
	static final void stopSound(final int n, final int n2) {
		if (GameConfig.SOUND_ENABLED && ready) {
			if (Sprite.loaded[n]) {
				try {
					Sprite.activePlayers[n].stop();
				}
				catch (final Exception ex) {}
			} else {
				for (int i = 0; i < maxChannels; ++i) {
					if (Sprite.currentSounds[i] == n) {
						Sprite.pending[i] = false;
						queueCommand(i, 3, -1, 0);
					}
				}
			}
		}
	}

	/**
	 * Binds a sound to a channel after stopping whatever the channel held: it prefers the
	 * preloaded object, otherwise assigns the result of j on a stream over the raw bytes, and
	 * returns silently when no bytes exist. A bound channel gets state 1 and records the sound.
	 */
	private static void loadChannel(final int channel, final int sound) {
		if (GameConfig.SOUND_ENABLED) {
			stopChannel(channel);
			if (GameConfig.SOUND_PRELOAD_PLAYERS) {
				players[channel] = GameConfig.SOUND_ENABLED ? preloadedPlayers[sound] : null;
			}
			if (players[channel] == null) {
				if (soundData[sound] == null) {
					return;
				}
				javax.microedition.b.b.X(loaded[sound]);
				final ByteArrayInputStream stream = new ByteArrayInputStream(soundData[sound]);
				GLLib.getMimeType(Sprite.mimeTypes[sound]);
				players[channel] = javax.microedition.b.b.j(stream);
			}
			if (players[channel] != null) {
				if (!GameConfig.SOUND_REALIZE_ON_LOAD) {
					players[channel].sg();
				}
				Sprite.playStates[channel] = 1;
				Sprite.currentSounds[channel] = sound;
			}
		}
	}

	/**
	 * Finds sound n's channel through findChannel and applies level n2; exceptions are swallowed.
	 */
	static final void setVolumeByOwner(final int n, final int n2) {
		if (GameConfig.SOUND_ENABLED && ready) {
			final int index = findChannel(n);
			if (index != -1) {
				try {
					setChannelVolume(index, n2);
				}
				catch (final Exception ex) {
				}
			}
		}
	}

	/**
	 * The applied value is volume * level * 100 / 10000, the level scaled by master volume: master
	 * 80 and level 50 give 40. volumeLevels keeps the unscaled level.
	 */
	private static void setChannelVolume(final int n, final int n2) {
		if (GameConfig.SOUND_ENABLED && ready && players[n] != null) {
			try {
				if (players[n] != null && GameConfig.SOUND_USE_VOLUME_CONTROL) {
					((javax.microedition.b.a.b) ((javax.microedition.b.a_2) players[n]).em("VolumeControl"))
							.gf(volume * n2 * 100 / 10000);
					volumeLevels[n] = n2;
				}
			}
			catch (final Exception ex) {}
		}
	}

	/**
	 * True only when sound n has a channel, media controls are enabled and the channel's em call
	 * with "TempoControl" gives non-null; n2 is not read.
	 */
	private static boolean hasTempoControl(final int n, final int n2) {
		boolean result;
		if (!ready) {
			result = false;
		} else {
			final int channel = findChannel(n);
			result = channel == -1 ? false
					: GameConfig.SOUND_USE_MEDIA_CONTROLS
							&& (android.support.v4.a.n) ((javax.microedition.b.a_2) Sprite.players[channel])
									.em("TempoControl") != null;
		}
		return result;
	}

	/**
	 * Tests mask n against layer int0's flag word at [15]; with a multi-bit mask such as 273
	 * (256|16|1) any one bit set makes it true.
	 */
	private static boolean isSet(final int int0, final int n) {
		return (Sprite.spriteData[int0][15] & n) != 0x0;
	}

	/**
	 * With layer flag 8 the y axis is mirrored: pixel height [6] minus visible height minus y, so
	 * height 560, view 320 and y 40 give 200.
	 */
	private static final int flipY(final int n, final int n2) {
		return isSet(n, 8) ? Sprite.spriteData[n][6] - Sprite.cellSizes[1] - n2 : n2;
	}

	/**
	 * Plays with b true, so a channel of equal priority may be taken when no lower one is found.
	 */
	static int playSound(final int n, final int n2, final int n3, final int n4,
			final boolean b) {
		return startSound(n, n2, n3, n4, b, 0);
	}

	/**
	 * Starts sound n with n2 loops, level n3 and priority n4. Loaded sounds run on their own
	 * object and return -1. Other sounds claim a channel, queue a play event on it and return the
	 * channel index, or -1 when none can be had; b allows taking a channel whose priority equals
	 * n4.
	 */
	private static int startSound(final int n, final int n2, final int n3, final int n4,
			final boolean b, final int n5) {
		int freeChannel;
		if (ready && ready && soundEnabled) {
			javax.microedition.b.b.X(Sprite.loaded[n]);
			if (Sprite.loaded[n]) {
				// A loop count of 0 is passed to ge as -1; the play event in updateSound does the
				// same.
				if (n2 == 0) {
					Sprite.activePlayers[n].ge(-1);
				} else {
					Sprite.activePlayers[n].ge(n2);
				}
				// The third argument to O is 100000 unless a rate ramp is active, in which case
				// its target is used and the ramp is cancelled.
				int e = 100000;
				if (Sprite.rampActive[n]) {
					e = Sprite.rampTo[n];
					Sprite.rampFrom[n] = 0;
					Sprite.rampTo[n] = 0;
					Sprite.rampDuration[n] = 0;
					Sprite.rampStartTimes[n] = 0L;
					Sprite.rampActive[n] = false;
				}
				try {
					// Priority reaches O as 15 minus it, so priority 3 passes 12.
					Sprite.activePlayers[n].O(n3, 15 - n4, e);
				} catch (final Exception ex) {
				}
				freeChannel = -1;
			} else {
				freeChannel = -1;
				if (GameConfig.SOUND_ENABLED) {
					freeChannel = findFreeChannel();
					if (freeChannel == -1) {
						// take over a channel whose priority value is above the requested one
						int n6 = n4;
						// Among channels tied at the highest value above n4, the one with the
						// earliest start time wins: for a request of 2 and channel values 3, 5, 5
						// the older of the two 5s is chosen.
						for (int i = 0; i < Sprite.maxChannels; ++i) {
							final byte b2 = Sprite.channelPriorities[i];
							if (n6 < b2) {
								freeChannel = i;
								n6 = b2;
							} else if (n6 == b2 && n6 > n4 && (freeChannel == -1
									|| i != -1 && Sprite.startTimes[freeChannel] > Sprite.startTimes[i])) {
								freeChannel = i;
							}
						}
						// With no channel above n4, fail unless b, which takes the first channel
						// whose priority equals n4.
						if (freeChannel == -1) {
							if (!b) {
								return -1;
							}
							freeChannel = 0;
							while (freeChannel < Sprite.maxChannels && Sprite.channelPriorities[freeChannel] != n4) {
								++freeChannel;
							}
							if (freeChannel >= Sprite.maxChannels) {
								return -1;
							}
						}
					}
					// Claiming the channel before the play event runs makes isChannelReady count
					// it as busy, so findFreeChannel cannot hand it out twice.
					Sprite.channelOwners[freeChannel] = n;
					if (n < 0) {
						freeChannel = -1;
					} else {
						Sprite.channelPriorities[freeChannel] = (byte) n4;
						Sprite.pending[freeChannel] = false;
						// A channel still in state 400 and not already stopping first gets action
						// 4 with the preempt fade time, so the old sound fades before the play
						// event below runs.
						if (Sprite.players[freeChannel] != null && Sprite.players[freeChannel].getState() == 400
								&& !Sprite.stopped[freeChannel]) {
							queueCommand(freeChannel, 4, -1, preemptFadeTime);
						}
						// A channel already stopping enters fade state 4 toward its current level,
						// which sets pending and holds the queue.
						if (Sprite.stopped[freeChannel]) {
							try {
								setChannelState(4, freeChannel, getVolumeLevel(freeChannel), preemptFadeTime);
							} catch (final Exception ex2) {
							}
						}
						// Play event fields: action 2, sound n, priority n4, level n3, loops n2,
						// rate -1, fade 0.
						queueSoundWithFlag(freeChannel, 2, n, n4, n3, n2, -1, 0);
						Sprite.lastVolume[freeChannel] = n3;
					}
				}
			}
		} else {
			freeChannel = -1;
		}
		return freeChannel;
	}

	/**
	 * Appends one event at the tail of the channel's ring, head plus size wrapped: with a queue
	 * size of 4, head 3 and size 2 the tail is slot 1. Fields are stored in the order updateSound
	 * reads them from nextCommand: [0] action, [1] sound, [2] priority, [3] level, [4] loops, [5]
	 * rate, [6] fade time.
	 */
	private static void queueSoundEvent(final int channel, final int action,
			final int sound, final int priority, final int level, final int loops,
			final int rate, final int fadeTime) {
		if (ready) {
			final int head = queueHeads[channel];
			final int size = queueSizes[channel];
			final int tail = wrapIndex(head + size);
			// an action already waiting in the queue is not queued twice
			for (int j = 0; j < size; ++j) {
				final int index = queueIndex(channel, wrapIndex(tail - j - 1));
				if (soundEvents[index] == action) {
					return;
				}
			}
			final int n6 = queueIndex(channel, tail);
			soundEvents[n6] = action;
			soundEvents[n6 + 1] = sound;
			soundEvents[n6 + 2] = priority;
			soundEvents[n6 + 3] = level;
			soundEvents[n6 + 4] = loops;
			soundEvents[n6 + 5] = rate;
			soundEvents[n6 + 6] = fadeTime;
			++queueSizes[channel];
		}
	}

	/**
	 * Draws a frame of AnimationSet o into the layer's offscreen buffer at layer position x,y, so
	 * it appears when the layer is next blitted. The frame box is scaled by effect 18, flipped by
	 * flag bits 1 and 2 and rotated by bit 4, then placed in the buffer, which wraps at spriteData
	 * [7] by [8]; a frame across the wrap seam is drawn in up to four clipped pieces. n6 and n7
	 * are passed on as width and height.
	 */
	private static void drawCell(final int n, final int layer, final Object o, final int n2,
			final int frame, final int x, final int y, final int n6, final int n7, final int flags,
			final boolean b) {
		// Flag 4 marks a buffered layer; with dirty rectangles enabled nothing is drawn unless a
		// rectangle is recorded or b forces the draw.
		if (isSet(layer, 4) && (!GameConfig.LAYER_DIRTY_RECTS || clipCount != 0 || b)) {
			final int[] array = Sprite.spriteData[layer];
			int offsetX = ((AnimationSet) o).getFrameOffsetX(frame);
			int offsetY = ((AnimationSet) o).getFrameOffsetY(frame);
			int width = ((AnimationSet) o).getFrameWidth(frame);
			int height = ((AnimationSet) o).getFrameHeight(frame);
			if (GameConfig.USE_OPACITY && GLLib.isEffectActive(18)) {
				final int d = GLLib.getEffectParam(18, 1);
				// Scale 150 turns offset -10 and width 40 into -15 and 60.
				offsetX = offsetX * d / 100;
				offsetY = offsetY * d / 100;
				width = width * d / 100;
				height = height * d / 100;
			}
			if ((flags & 0x1) != 0x0) {
				// Mirrors the box about 0: offset -10 with width 40 becomes 10 - 40 = -30.
				offsetX = -offsetX - width;
			}
			if ((flags & 0x2) != 0x0) {
				offsetY = -offsetY - height;
			}
			int drawOffsetY;
			int drawWidth;
			// Rotation swaps width and height and moves the old x offset into y.
			if ((flags & 0x4) != 0x0) {
				drawOffsetY = offsetX;
				offsetX = -offsetY - height;
				drawWidth = height;
				height = width;
			} else {
				drawOffsetY = offsetY;
				drawWidth = width;
			}
			final int flippedY = flipY(layer, y);
			final int scrollX = array[13];
			final int scrollY = array[14];
			final int tileWidth = Sprite.cellSizes[2];
			final int tileHeight = Sprite.cellSizes[5];
			// Rounds the scroll down to a tile boundary, negatives too: scroll -70 with 56-wide
			// tiles gives remainder -14, adjusted to 42, so the aligned value is -112.
			final int remX = scrollX % tileWidth;
			final int remY = scrollY % tileHeight;
			final int alignedX = scrollX - (remX < 0 ? remX + tileWidth : remX);
			final int alignedY = scrollY - (remY < 0 ? remY + tileHeight : remY);
			// Positions relative to the tile-aligned corner, which sits at originX, originY inside
			// the wrapping buffer.
			final int localX = x - alignedX;
			final int localY = flippedY - alignedY;
			// 273 and 290 test the wrap flags of each axis
			final int wrappedX = isSet(layer, 273) && alignedX < 0 ? array[7] + alignedX % array[7] : alignedX;
			final int wrappedY = isSet(layer, 290) && alignedY < 0 ? array[8] + alignedY % array[8] : alignedY;
			final int originX = wrappedX % array[7];
			final int originY = wrappedY % array[8];
			// Pixels left before the buffer edge; anything past it wraps to 0. A 560-wide buffer
			// and aligned x 672 give origin 112 and split 448.
			final int splitX = array[7] - originX;
			final int splitY = array[8] - originY;
			// Saves the buffer's clip so it can be restored after each piece narrows it.
			final javax.microedition.lcdui.ad ad = Sprite.spriteImages[layer][0];
			final int a = GLLib.getClipX(ad);
			final int b2 = GLLib.getClipY(ad);
			final int c = GLLib.getClipWidth(ad);
			final int d2 = GLLib.getClipHeight(ad);
			// One pass when drawing is forced or dirty rectangles are off, otherwise one per
			// recorded rectangle.
			final int rectCount = GameConfig.LAYER_DIRTY_RECTS && !b ? clipCount : 1;
			final int bufferWidth = array[7];
			final int bufferHeight = array[8];
			final int cv = GLLib.getTargetWidth();
			final int cw = GLLib.getTargetHeight();
			// Drawing target size switches to the buffer for the pieces and is restored at the
			// end.
			AnimationSet.setTargetSize(bufferWidth, bufferHeight);
			final int left = localX + offsetX;
			final int top = localY + drawOffsetY;
			final int right = left + drawWidth;
			final int bottom = top + height;
			for (int n25 = 0; n25 <= 0; ++n25) {
				for (int n26 = 0; n26 <= 0; ++n26) {
					// Frames lying wholly outside the buffer area are skipped.
					if (left <= bufferWidth && bottom >= 0 && right >= 0 && top <= bufferHeight) {
						for (int n27 = rectCount - 1; n27 >= 0; --n27) {
							int[] rect = null;
							if (GameConfig.LAYER_DIRTY_RECTS && !b) {
								rect = Sprite.clipRects[layer][n27];
								// Moves the rectangle into the same aligned-relative space, adding
								// a buffer width or height when it lies before the origin because
								// it wrapped; rectangles that miss the frame box are skipped.
								int rectX = rect[0] - originX;
								if (rect[0] < originX) {
									rectX += array[7];
								}
								if (left >= rect[2] + rectX || right < rectX) {
									continue;
								}
								int rectY = rect[1] - originY;
								if (rect[1] < originY) {
									rectY += array[8];
								}
								if (top >= rect[3] + rectY || bottom < rectY) {
									continue;
								}
							}
							// The piece before both splits uses the buffer from the origin to its
							// edges; pieces past splitX or splitY are placed at buffer 0.
							// Positions drop the frame offset because drawFrame applies it again,
							// and the originX or originY nonzero tests skip wrapped pieces that
							// cannot exist.
							if (left < splitX) {
								if (top < splitY) {
									drawWrappedPart(ad, o, frame, flags, originX, originY, splitX, splitY,
											originX + left - offsetX, originY + top - drawOffsetY, n6, n7, 0,
											a, b2, c, d2, rect, b);
								}
								if (bottom >= splitY && originY != 0) {
									drawWrappedPart(ad, o, frame, flags, originX, 0, splitX, originY,
											originX + left - offsetX, top - drawOffsetY - splitY, n6, n7, 0,
											a, b2, c, d2, rect, b);
								}
							}
							if (right >= splitX && originX != 0) {
								if (top < splitY) {
									drawWrappedPart(ad, o, frame, flags, 0, originY, originX, splitY,
											left - offsetX - splitX, originY + top - drawOffsetY, n6, n7, 0,
											a, b2, c, d2, rect, b);
								}
								if (bottom >= splitY && originY != 0) {
									drawWrappedPart(ad, o, frame, flags, 0, 0, originX, originY,
											left - offsetX - splitX, top - drawOffsetY - splitY, n6, n7, 0,
											a, b2, c, d2, rect, b);
								}
							}
						}
					}
				}
			}
			// Restores the saved clip and target size.
			GLLib.setClip(ad, a, b2, c, d2);
			AnimationSet.setTargetSize(cv, cw);
		}
	}

	/**
	 * Draws frame n2 on layer 0: into its buffer through drawCell when the layer is buffered (flag
	 * 4), otherwise straight to the screen shifted by the layer scroll, with y mirrored under flag
	 * 8. Effect 18 wraps the whole call when scalePercent is not 100.
	 */
	public static final void drawAnimation(final int n, final AnimationSet animation,
			final int n2, final int n3, final int n4, final int n5) {
		if (scalePercent != 100) {
			GLLib.beginEffect(18);
			GLLib.setEffectParam(18, 1, scalePercent);
			GLLib.setEffectMode(true);
		}
		if (isSet(0, 4)) {
			drawCell(0, 0, animation, 0, n2, n3, n4, 0, 0, n5, false);
		} else {
			animation.paintFrame(GLLib.graphics, n2, n3 - Sprite.spriteData[0][13],
					n4 - (isSet(0, 8) ? Sprite.spriteData[0][6] - Sprite.cellSizes[1] - Sprite.spriteData[0][14]
							: Sprite.spriteData[0][14]),
					n5);
		}
		if (scalePercent != 100) {
			GLLib.setEffectMode(false);
			GLLib.endEffect(18);
		}
	}

	/**
	 * Resets layer 0 from a tile map: array holds the column and row counts as shorts at bytes 0
	 * and 2, array2 the tile values and array4Pointer the tile frames. Pixel size is the counts
	 * times the 56 by 28 cells, so 20 columns give 1120. Scroll becomes 0, flags 16 and 32 are set
	 * and 1, 2 and 8 cleared. Nothing happens before initLayers; array3 and the int and boolean
	 * arguments are not read.
	 */
	public static void loadSprite(final int n, final byte[] array, final byte[] array2,
			final byte[] array3, final AnimationSet array4Pointer, final int n2, final int n3, final int n4,
			final int n5, final boolean b) {
		if (layersReady) {
			if (layersReady) {
				if (isSet(0, 512) && Sprite.vertexBuffers[0] != null) {
					final RenderBufferInfo buffer = Sprite.vertexBuffers[0];
					GLES20.glDeleteBuffers(2, null, 0);
					Sprite.vertexBuffers[0] = null;
				}
				// A new attribute row zeroes every field, the flag word included, before the
				// fields below are set.
				Sprite.spriteData[0] = new int[ATTRIB_COUNT];
				Sprite.tileMaps[0] = new byte[2][];
				Sprite.animations[0] = null;
			}
			Sprite.spriteData[0][19] = (Sprite.spriteData[0][18] = 0);
			Sprite.spriteData[0][18] = Sprite.cellSizes[0];
			Sprite.spriteData[0][19] = Sprite.cellSizes[1];
			Sprite.tileMaps[0][0] = array2;
			Sprite.tileMaps[0][1] = null;
			Sprite.spriteData[0][2] = GLLib.readShort(array, 0);
			Sprite.spriteData[0][3] = GLLib.readShort(array, 2);
			Sprite.spriteData[0][5] = Sprite.spriteData[0][2] * Sprite.cellSizes[2];
			Sprite.spriteData[0][6] = Sprite.spriteData[0][3] * Sprite.cellSizes[5];
			Sprite.animations[0] = array4Pointer;
			// -1 matches no column or row, so the next buffered draw copies the whole visible
			// range into the buffer.
			Sprite.spriteData[0][12] = (Sprite.spriteData[0][11] = (Sprite.spriteData[0][10] = (Sprite.spriteData[0][9] = -1)));
			// Both values must be 1 for drawLayerClipped to draw the layer.
			Sprite.spriteData[0][1] = (Sprite.spriteData[0][0] = 1);
			Sprite.spriteData[0][14] = (Sprite.spriteData[0][13] = 0);
			Sprite.spriteData[0][17] = (Sprite.spriteData[0][16] = 0);
			setFlag(0, 1, false);
			setFlag(0, 16, true);
			setFlag(0, 2, false);
			setFlag(0, 32, true);
			setFlag(0, 8, false);
		}
	}

	/**
	 * Copies the oldest event into array[0..6] and advances the head; array[7] gets the size
	 * before removal, so a 0 there tells the caller the other fields are stale.
	 */
	private static void dequeueSoundEvent(final int channel, final int[] array) {
		array[7] = Sprite.queueSizes[channel];
		if (Sprite.queueSizes[channel] > 0) {
			System.arraycopy(Sprite.soundEvents, queueIndex(channel, Sprite.queueHeads[channel]), array, 0, 7);
			Sprite.queueHeads[channel] = wrapIndex(Sprite.queueHeads[channel] + 1);
			--Sprite.queueSizes[channel];
		}
	}

	/**
	 * Draws layer 0 at offset 0,0; n is not read.
	 */
	public static final void drawLayer(final javax.microedition.lcdui.ad ad, final int n) {
		drawLayerClipped(ad, 0, 0, 0);
	}

	/**
	 * Draws layer n3 to ad at screen offset n,n2, or every layer when n3 is -1. GL layers (flag
	 * 512) draw one quad. Buffered layers (flag 4) first copy newly exposed tile columns and rows
	 * into the offscreen texture, then blit it in up to four pieces across its wrap seam. Other
	 * layers draw the visible tiles straight to ad. A null ad only refreshes the buffer, which
	 * clearLayer depends on.
	 */
	private static void drawLayerClipped(final javax.microedition.lcdui.ad ad, int n,
			int n2, final int n3) {
		if (layersReady) {
			if (n3 == -1) {
				for (int i = 0; i < Sprite.layerCount; ++i) {
					drawLayerClipped(ad, n, n2, i);
				}
			} else if (ad != null && isSet(n3, 512)) {
				final float n4 = n;
				final float n5 = n2;
				GLLib.beginGlDraw();
				GLLib.setBlendMode(GLLib.graphics, 2, 3);
				GLLib.selectShader(0);
				final int[] array = Sprite.spriteData[n3];
				if (array[0] == 1 && array[1] == 1) {
					final int n8 = array[13] + array[16];
					final int n9 = array[17] + array[14];
					final int scalePercent = Sprite.scalePercent;
					final float left = n4 + n8;
					final float top = n5 + n9;
					// The quad spans the viewport divided by the scale: a 480-wide viewport at 150
					// percent covers 320 units.
					final float[] quad = GLLib.buildQuad(left, GLLib.getViewportWidth() * 100 / scalePercent + left,
							GLLib.getViewportHeight() * 100 / scalePercent + top, top, 0.0f, GLLib.vertexScratch);
					GLLib.drawBuffer(Sprite.vertexBuffers[n3], quad);
				}
			} else {
				// Visible size in layer pixels shrinks as scale grows; a stored size of 0 is
				// replaced by cellSizes[0] and [1].
				int n12 = Sprite.spriteData[n3][18] * 100 / Sprite.scalePercent;
				final int n13 = Sprite.spriteData[n3][19] * 100 / Sprite.scalePercent;
				if (n12 == 0) {
					Sprite.spriteData[n3][18] = Sprite.cellSizes[0];
					n12 = Sprite.spriteData[n3][18];
				}
				if (n13 == 0) {
					Sprite.spriteData[n3][19] = Sprite.cellSizes[1];
					n12 = Sprite.spriteData[n3][18];
				}
				final int[] array = Sprite.spriteData[n3];
				if (array[0] == 1 && array[1] == 1) {
					int n16 = array[13] + array[16];
					int n17 = array[14] + array[17];
					if (isSet(n3, 4)) {
						int clipX = 0;
						int clipY = 0;
						int clipWidth = 0;
						int clipHeight = 0;
						if (GLLib.hasClip(ad)) {
							clipX = GLLib.getClipX(ad);
							clipY = GLLib.getClipY(ad);
							clipWidth = GLLib.getClipWidth(ad);
							clipHeight = GLLib.getClipHeight(ad);
						}
						if (GameConfig.LAYER_DIRTY_RECTS && isSet(n3, 128)) {
							clipCount = 0;
						}
						// Negative scroll is lowered by one tile before integer division, which
						// rounds toward zero: scroll -10 with 56-wide tiles becomes -66 / 56 = -1
						// instead of 0.
						final int n22 = (n16 < 0) ? (n16 - Sprite.cellSizes[2]) : n16;
						final int n23 = (n17 < 0) ? (n17 - Sprite.cellSizes[5]) : n17;
						// div..n24 are the columns that fit in the buffer and div2..n25 the rows;
						// a 616-wide buffer starting at column 3 ends at 616 / 56 + 3 - 1 = 13.
						final int div = n22 / Sprite.cellSizes[2];
						final int div2 = n23 / Sprite.cellSizes[5];
						final int n24 = array[7] / Sprite.cellSizes[2] + div - 1;
						final int n25 = array[8] / Sprite.cellSizes[5] + div2 - 1;
						// rows that still have to be redrawn into the buffer
						int n26;
						int n27;
						// Compares the cached rows [10]..[12] with the new range: unchanged means
						// none; scrolled up redraws from the new top to just above the old top;
						// scrolled down redraws from just below the old bottom to the new bottom;
						// without overlap every row is redrawn.
						if (array[10] == div2 && array[12] == n25) {
							n26 = 0;
							n27 = 0;
						} else if (array[10] >= div2 && array[12] >= n25) {
							if (array[10] > n25) {
								n26 = n25;
								n27 = div2;
							} else {
								n26 = array[10] - 1;
								n27 = div2;
							}
						} else if (array[12] < div2) {
							n26 = n25;
							n27 = div2;
						} else {
							n27 = array[12] + 1;
							n26 = n25;
						}
						// Columns are compared the same way, but new columns are drawn only over
						// rows the row pass below will not cover, so a corner changed on both axes
						// is painted once. When every row is redrawn, n30 becomes -1 and the
						// column pass is skipped.
						if (array[9] != div || array[11] != n24) {
							int n28;
							int n29;
							if (array[9] >= div && array[11] >= n24) {
								if (array[9] > n24) {
									n29 = n24;
									n28 = div;
								} else {
									n29 = array[9] - 1;
									n28 = div;
								}
							} else if (array[11] < div) {
								n29 = n24;
								n28 = div;
							} else {
								n28 = array[11] + 1;
								n29 = n24;
							}
							int n30 = n25 - div2;
							int n31;
							if (array[10] == div2 && array[12] == n25) {
								n31 = div2;
							} else if (array[10] >= div2 && array[12] >= n25) {
								n30 -= n26 - n27 + 1;
								n31 = div2 + (n26 - n27 + 1);
							} else {
								n30 -= n26 - n27 + 1;
								n31 = div2;
							}
							if (n30 >= 0) {
								drawTextureClipped(Sprite.spriteImages[n3][0], n3, n28, n31, n29 - n28, n30, 0, 0);
							}
							array[9] = div;
							array[11] = n24;
						}
						if (array[10] != div2 || array[12] != n25) {
							drawTextureClipped(Sprite.spriteImages[n3][0], n3, div, n27, n24 - div, n26 - n27, 0, 0);
							array[10] = div2;
							array[12] = n25;
						}
						if (ad != null) {
							// Without x wrapping the scroll is clamped to the layer and the excess
							// moves the screen offset, so the layer edge stays fixed on screen;
							// with wrapping it is raised into range by whole buffer widths.
							if (!isSet(n3, 273)) {
								if (n16 < 0) {
									n -= n16;
									n16 = 0;
								} else if (n16 > array[5] - n12) {
									n -= n16 - (array[5] - n12);
									n16 = array[5] - n12;
								}
							} else {
								while (n16 < 0) {
									n16 += array[7];
								}
							}
							if (!isSet(n3, 290)) {
								if (n17 < 0) {
									n2 -= n17;
									n17 = 0;
								} else if (n17 > array[6] - n13) {
									n2 -= n17 - (array[6] - n13);
									n17 = array[6] - n13;
								}
							} else {
								while (n17 < 0) {
									n17 += array[8];
								}
							}
							// n33, n34 are where the view starts in the buffer and n35, n36 where
							// it ends; an end at or before its start means the view crosses the
							// seam on that axis. A 616-wide buffer, start 500 and width 480 end at
							// 364, giving pieces 116 and 364 wide.
							final int n33 = n16 % array[7];
							final int n34 = n17 % array[8];
							final int n35 = (n16 + n12) % array[7];
							final int n36 = (n17 + n13) % array[8];
							// The clip is reset before each piece because drawTileRect only
							// narrows it.
							GLLib.setClip(ad, clipX, clipY, clipWidth, clipHeight);
							if (n35 > n33) {
								if (n36 > n34) {
									drawTileRect(ad, n3, n33, n34, n12, n13, n + 0, n2 + 0, clipX, clipY, clipWidth, clipHeight);
								} else {
									drawTileRect(ad, n3, n33, n34, n12, n13 - n36, n + 0, n2 + 0, clipX, clipY, clipWidth, clipHeight);
									GLLib.setClip(ad, clipX, clipY, clipWidth, clipHeight);
									drawTileRect(ad, n3, n33, 0, n12, n36, n + 0, n13 - n36 + n2, clipX, clipY, clipWidth, clipHeight);
								}
							} else if (n36 > n34) {
								drawTileRect(ad, n3, n33, n34, n12 - n35, n13, n + 0, n2 + 0, clipX, clipY, clipWidth, clipHeight);
								GLLib.setClip(ad, clipX, clipY, clipWidth, clipHeight);
								drawTileRect(ad, n3, 0, n34, n35, n13, n12 - n35 + n, n2 + 0, clipX, clipY, clipWidth, clipHeight);
							} else {
								drawTileRect(ad, n3, n33, n34, n12 - n35, n13 - n36, n + 0, n2 + 0, clipX, clipY, clipWidth, clipHeight);
								GLLib.setClip(ad, clipX, clipY, clipWidth, clipHeight);
								drawTileRect(ad, n3, n33, 0, n12 - n35, n36, n + 0, n13 - n36 + n2, clipX, clipY, clipWidth, clipHeight);
								GLLib.setClip(ad, clipX, clipY, clipWidth, clipHeight);
								drawTileRect(ad, n3, 0, n34, n35, n13 - n36, n12 - n35 + n, n2 + 0, clipX, clipY, clipWidth, clipHeight);
								GLLib.setClip(ad, clipX, clipY, clipWidth, clipHeight);
								drawTileRect(ad, n3, 0, 0, n35, n36, n12 - n35 + n, n13 - n36 + n2, clipX, clipY, clipWidth, clipHeight);
							}
							GLLib.setClip(ad, clipX, clipY, clipWidth, clipHeight);
						}
					} else if (ad != null) {
						// Unbuffered layers draw from the first visible tile, with the count
						// rounded up so a partial edge tile is drawn: 480 / 56 is 8 and 8 * 56 <
						// 480, so 9.
						final int n37 = (n16 < 0) ? (n16 - Sprite.cellSizes[2]) : n16;
						final int n38 = (n17 < 0) ? (n17 - Sprite.cellSizes[5]) : n17;
						final int div3 = n37 / Sprite.cellSizes[2];
						final int div4 = n38 / Sprite.cellSizes[5];
						final int n39 = n12 / Sprite.cellSizes[2];
						final int cols = Sprite.cellSizes[2] * n39 < n12 ? n39 + 1 : n39;
						final int n40 = n13 / Sprite.cellSizes[5];
						drawTextureClipped(ad, n3, div3, div4, cols, Sprite.cellSizes[5] * n40 < n13 ? n40 + 1 : n40,
								Sprite.cellSizes[2] * div3 - n16 + n, Sprite.cellSizes[5] * div4 - n17 + n2);
					}
				}
			}
		}
	}

	/**
	 * Paints an inclusive block of tiles, columns n2..n2+n4 and rows n3..n3+n5, of layer n onto ad
	 * starting at pixel n6,n7. On buffered layers the position moves into the wrapping buffer and
	 * wraps as tiles advance. Flags 1 and 2 take indices modulo the map size; otherwise, unless
	 * flag 16 or 32, the block is clipped to the map and dropped if empty. With dirty rectangles
	 * and flag 128 the covered buffer area is recorded.
	 */
	private static void drawTextureClipped(final javax.microedition.lcdui.ad ad, final int n, int n2, int n3,
			int n4, int n5, int n6, int n7) {
		final boolean set = isSet(n, 4);
		final boolean set2 = isSet(n, 1);
		final boolean set3 = isSet(n, 2);
		final int n8 = Sprite.spriteData[n][2];
		final int n9 = Sprite.spriteData[n][3];
		final int n10 = Sprite.cellSizes[2];
		final int n11 = Sprite.cellSizes[5];
		final int tileCount = n8 * n9;
		if (set) {
			// Column times tile width, modulo buffer width, gives each column a fixed buffer
			// position: column 13 in a 616-wide buffer lands at 728 % 616 = 112.
			n6 = Sprite.cellSizes[2] * n2 % Sprite.spriteData[n][7] + n6;
			n7 = Sprite.cellSizes[5] * n3 % Sprite.spriteData[n][8] + n7;
			if (n6 < 0) {
				n6 += Sprite.spriteData[n][7];
			}
			if (n7 < 0) {
				n7 += Sprite.spriteData[n][8];
			}
		}
		if (set2) {
			while (n2 < 0) {
				n2 += n8;
			}
			while (n2 >= n8) {
				n2 -= n8;
			}
		} else if (!isSet(n, 16)) {
			// A negative first column drops the off-map columns and moves the position right by
			// their width: column -2 adds 112 pixels and shortens the count by 2.
			if (n2 < 0) {
				n6 -= n2 * n10;
				n4 += n2;
				n2 = 0;
				if (set && n6 >= Sprite.spriteData[n][7]) {
					n6 = 0;
				}
			}
			// n4 is an inclusive last offset, so the largest allowed is n8 - n2 - 1.
			if (n2 + n4 >= n8) {
				n4 = n8 - n2 - 1;
			}
			if (n4 < 0) {
				return;
			}
		}
		if (set3) {
			while (n3 < 0) {
				n3 += n9;
			}
			while (n3 >= n9) {
				n3 -= n9;
			}
		} else if (!isSet(n, 32)) {
			if (n3 < 0) {
				n7 -= n3 * n11;
				n5 += n3;
				n3 = 0;
				if (set && n7 >= Sprite.spriteData[n][8]) {
					n7 = 0;
				}
			}
			if (n3 + n5 >= n9) {
				n5 = n9 - n3 - 1;
			}
			if (n5 < 0) {
				return;
			}
		}
		// Rows run n5 + 1 times and columns n4 + 1 times because both counts are inclusive.
		int n18 = n7;
		int n19 = n6;
		while (n5-- >= 0) {
			int n16 = n2;
			n19 = n6;
			for (int n17 = n4; n17 >= 0; --n17) {
				// Row-major index into the map; indices past its end are skipped.
				final int n21 = n16 + n3 * n8;
				if (n21 < tileCount) {
					final int tile = readTileValue(n, 0, n21, false);
					// 255 marks an empty cell
					if (tile != 255) {
						int n26;
						if (Sprite.tileMaps[n][1] == null) {
							n26 = 0;
						} else {
							n26 = readTileValue(n, 1, n21, false);
						}
						if (scalePercent != 100) {
							GLLib.beginEffect(18);
							GLLib.setEffectParam(18, 1, scalePercent);
							GLLib.setEffectMode(true);
						}
						// Tile mode 0 draws at fixed cell size; otherwise paintFrame is used and
						// the position is shifted by a cell dimension to make up for flips (bits
						// 1, 2) and rotation (bit 4).
						if (Sprite.animations[n].getTileMode() == 0) {
							Sprite.animations[n].paintFrameSized(ad, tile, n19, n18,
									n26, Sprite.cellSizes[2], Sprite.cellSizes[5]);
						} else {
							int n28;
							int n29;
							if ((n26 & 0x4) != 0x0) {
								if ((n26 & 0x1) != 0x0 && (n26 & 0x2) != 0x0) {
									n28 = n18 + n10;
									n29 = n19;
								} else if ((n26 & 0x1) != 0x0) {
									n29 = n19 + n11;
									n28 = n18 + n10;
								} else if ((n26 & 0x2) == 0x0) {
									n28 = n18;
									n29 = n19 + n11;
								} else {
									n28 = n18;
									n29 = n19;
								}
							} else {
								if ((n26 & 0x1) != 0x0) {
									n29 = n19 + n10;
								} else {
									n29 = n19;
								}
								if ((n26 & 0x2) != 0x0) {
									n28 = n18 + n11;
								} else {
									n28 = n18;
								}
							}
							Sprite.animations[n].paintFrame(ad, tile, n29, n28, n26);
						}
						if (scalePercent != 100) {
							GLLib.setEffectMode(false);
							GLLib.endEffect(18);
						}
					}
				}
				n19 += n10;
				++n16;
				// Past the last column the row ends unless x wraps, in which case it continues
				// from column 0.
				if (n16 >= n8) {
					if (!set2) {
						break;
					}
					n16 = 0;
				}
				if (set && n19 >= Sprite.spriteData[n][7]) {
					n19 = 0;
				}
			}
			n18 += n11;
			++n3;
			if (n3 >= n9) {
				if (!set3) {
					break;
				}
				n3 = 0;
			}
			if (set && n18 >= Sprite.spriteData[n][8]) {
				n18 = 0;
			}
		}
		// Rectangle 0 covers the run from the start to the buffer edge or its end, 1 the part
		// wrapped to x 0, 2 the part wrapped to y 0, and 3 the corner wrapped on both; wrapped
		// pieces of zero size are skipped. A run starting at x 560 in a 616 buffer and ending at x
		// 56 gives a 56-wide piece at 560 and another at 0.
		if (GameConfig.LAYER_DIRTY_RECTS && isSet(n, 128)) {
			int n27;
			if (n19 > n6) {
				n27 = 0;
			} else {
				final int bufferWidth = Sprite.spriteData[n][7];
				n27 = n19;
				n19 = bufferWidth;
			}
			int n29;
			if (n18 > n7) {
				n29 = n18;
				n18 = 0;
			} else {
				n29 = Sprite.spriteData[n][8];
			}
			for (int n31 = 0; n31 < 4; ++n31) {
				if ((n31 != 1 && n31 != 3 || n27 != 0) && (n31 != 2 && n31 != 3 || n18 != 0)) {
					setClipRect(n, n31 != 0 && n31 != 2 ? 0 : n6, n31 != 0 && n31 != 1 ? 0 : n7,
							n31 != 0 && n31 != 2 ? n27 : n19 - n6, n31 != 0 && n31 != 1 ? n18 : n29 - n7);
				}
			}
		}
	}

	/**
	 * Shows the part of layer n's buffer texture at n2,n3 of size n4 by n5 at screen n6,n7: the
	 * clip is narrowed to the destination box and the whole texture is drawn shifted so that
	 * buffer point lands there. Boxes that miss the area n8..n11 are skipped.
	 */
	private static void drawTileRect(final javax.microedition.lcdui.ad ad, final int n,
			final int n2, final int n3, final int n4,
			final int n5, final int n6, final int n7,
			final int n8, final int n9, final int n10,
			final int n11) {
		if (n6 <= n8 + n10 && n7 <= n9 + n11		// intersect x
				&& n6 + n4 >= n8 && n7 + n5 >= n9) {	// intersect y
			GLLib.clipRect(ad, n6, n7, n4, n5);
			GLLib.drawImage(ad, Sprite.textures[n][0], n6 - n2, n7 - n3, 20);
		}
	}

	/**
	 * Restores the saved clip r, g, b2, a2, narrows it to one buffer piece and, when dirty
	 * rectangles apply, to the rectangle, then draws by type: 0 animation frame, 5 pixel array, 4
	 * texture, 1 filled rectangle, 2 outline, 3 line. drawCell passes type 0 only.
	 */
	private static void drawWrappedPart(final javax.microedition.lcdui.ad ad,
			final Object o, final int frame, final int flags, final int clipX, final int clipY,
			final int clipWidth, final int clipHeight, final int x, final int y,
			final int width, final int height, final int type, final int r, final int g,
			final int b2, final int a2, final int[] array, final boolean b3) {
		GLLib.setClip(ad, r, g, b2, a2);
		GLLib.clipRect(ad, clipX, clipY, clipWidth, clipHeight);
		if (GameConfig.LAYER_DIRTY_RECTS && !b3) {
			GLLib.clipRect(ad, array[0], array[1], array[2], array[3]);
		}
		if (type == 0) {
			((AnimationSet) o).drawFrame(ad, frame, x, y, flags);
		} else if (type == 5) {
			GLLib.drawRgb(ad, (int[]) o, 0, width, x, y, width, height, true, false, flags, -1);
		} else if (type == 4) {
			GLLib.drawImage(ad, (Texture) o, x, y, 20);
		} else if (type == 1) {
			GLLib.fillRect(ad, x, y, width, height);
		} else if (type == 2) {
			GLLib.drawRect(ad, x, y, width, height);
		} else if (type == 3) {
			GLLib.drawLine(ad, x, y, width, height);
		}
	}

	/**
	 * Reads a tile entry unsigned: with b a 16-bit value at byte offset 2 * n3, otherwise one
	 * byte, so 255 reads as 255 rather than -1.
	 */
	private static int readTileValue(
			final int n, final int n2, final int n3, final boolean b) {
		return b ? (GLLib.readShort(Sprite.tileMaps[n][n2],
				(n3 << 1)) & 0xFFFF) : (Sprite.tileMaps[n][n2][n3] & 0xFF);
	}

	/**
	 * Appends at index clipCount; each layer has room for ATTRIB_COUNT_CLIP rectangles.
	 */
	private static final void setClipRect(final int n, final int clipX, final int clipY,
			final int width, final int height) {
		if (GameConfig.LAYER_DIRTY_RECTS) {
			final int[] array = Sprite.clipRects[n][Sprite.clipCount];
			array[0] = clipX;
			array[1] = clipY;
			array[2] = width;
			array[3] = height;
			++Sprite.clipCount;
		}
	}

	private static void queueSoundWithFlag(final int n, final int n2, final int n3, final int n4,
			final int n5, final int n6, final int n7, final int n8) {
		queueSoundEvent(n, n2, n3, n4, n5, n6, n7, n8);
	}

	private static void setFlag(final int int0, final int n,
			final boolean b) {
		if (b) {
			Sprite.spriteData[int0][15] |= n;
		} else {
			Sprite.spriteData[int0][15] &= ~n;
		}
	}

	/**
	 * Steps an index into 0..SOUND_QUEUE_SIZE-1, negatives included: with size 4, -1 becomes 3 and
	 * 5 becomes 1.
	 */
	private static final int wrapIndex(int n) {
		while (n >= GameConfig.SOUND_QUEUE_SIZE) {
			n -= GameConfig.SOUND_QUEUE_SIZE;
		}
		while (n < 0) {
			n += GameConfig.SOUND_QUEUE_SIZE;
		}
		return n;
	}

	/**
	 * Allocates all sound state: per-channel arrays of maxChannels, per-sound arrays of soundCount
	 * and a 7-int event ring per channel; owners and current sounds start at -1 and master volume
	 * at 100. ready is set before the sound thread starts so its first updateSound pass does not
	 * return early.
	 */
	static void initChannels(final int soundCount) {
		if (GameConfig.SOUND_ENABLED && !initialized) {
			Sprite.players = new javax.microedition.b.d[maxChannels];
			if (GameConfig.SOUND_PRELOAD_PLAYERS) {
				preloadedPlayers = new javax.microedition.b.d[soundCount];
			}
			Sprite.lastVolume = new int[maxChannels];
			Sprite.currentSounds = new int[maxChannels];
			Sprite.priorities = new int[maxChannels];
			Sprite.playStates = new int[maxChannels];
			Sprite.volumeLevels = new int[maxChannels];
			Sprite.loopCounts = new int[maxChannels];
			GLLib.fillArray(Sprite.loopCounts, 1);
			Sprite.soundEvents = new int[maxChannels * GameConfig.SOUND_QUEUE_SIZE * 7];
			Sprite.queueHeads = new int[maxChannels];
			Sprite.queueSizes = new int[maxChannels];
			Sprite.channelPriorities = new byte[maxChannels];
			// Seven event fields plus the queue size written by dequeueSoundEvent.
			Sprite.nextCommand = new int[8];
			Sprite.fadeState = new int[maxChannels << 2];
			Sprite.volumeFadeState = new int[maxChannels << 2];
			Sprite.rateFadeState = new int[maxChannels << 2];
			Sprite.finished = new boolean[maxChannels];
			Sprite.pending = new boolean[maxChannels];
			Sprite.rateRamping = new boolean[maxChannels];
			Sprite.fadeStartTimes = new long[maxChannels];
			Sprite.rateStartTimes = new long[maxChannels];
			Sprite.stopped = new boolean[maxChannels];
			Sprite.channelOwners = new int[maxChannels];
			Sprite.loaded = new boolean[soundCount];
			Sprite.rates2 = new int[soundCount];
			Sprite.rampFrom = new int[soundCount];
			Sprite.rampTo = new int[soundCount];
			Sprite.rampDuration = new int[soundCount];
			Sprite.rampStartTimes = new long[soundCount];
			Sprite.rampActive = new boolean[soundCount];
			Sprite.activePlayers = new javax.microedition.b.d[soundCount];
			javax.microedition.b.b.gd(GameConfig.SOUND_MANAGER_MODE);
			GLLib.fillArray(Sprite.channelOwners, -1);
			for (int i = 0; i < maxChannels; ++i) {
				Sprite.fadeState[i << 2] = 0;
				Sprite.volumeFadeState[i << 2] = 0;
				Sprite.finished[i] = false;
			}
			Sprite.elapsedMs = 0;
			for (int j = 0; j < maxChannels; ++j) {
				Sprite.currentSounds[j] = -1;
				Sprite.queueHeads[j] = 0;
				Sprite.queueSizes[j] = 0;
			}
			Sprite.channelCount = soundCount;
			Sprite.soundData = new byte[soundCount][];
			Sprite.mimeTypes = new int[Sprite.channelCount];
			Sprite.startTimes = new long[maxChannels];
			volume = 100;
			ready = true;
			if (GameConfig.SOUND_THREADED && soundThread == null) {
				runner = new Sprite();
				soundThread = new Thread(runner, "SoundThread");
				soundThread.start();
			}
			initialized = true;
		}
	}

	/**
	 * True while raw bytes are held or, once preloading has dropped them, while a preloaded object
	 * exists; ids past either array give false.
	 */
	static boolean hasSoundData(final int n) {
		if (Sprite.soundData != null && n < Sprite.soundData.length) {
			if (Sprite.soundData[n] != null) {
				return true;
			}
		}
		return preloadedPlayers != null && n < preloadedPlayers.length && preloadedPlayers[n] != null;
	}

	/**
	 * Drops sound n's bytes and preloaded object and clears any channel bound to it, so
	 * stopChannel will not reach the closed object later.
	 */
	static void releaseSound(final int n) {
		if (GameConfig.SOUND_ENABLED && ready && n >= 0) {
			soundData[n] = null;
			if (GameConfig.SOUND_PRELOAD_PLAYERS) {
				if (preloadedPlayers != null && preloadedPlayers[n] != null) {
					preloadedPlayers[n].close();
				}
				preloadedPlayers[n] = null;
				for (int i = 0; i < maxChannels; ++i) {
					if (n == getChannelSound(i)) {
						playStates[i] = 0;
						players[i] = null;
					}
				}
			}
			GLLib.collectGarbage();
		}
	}

	/**
	 * Master volume goes back to 100 and each channel's stored level is applied again at that
	 * scale.
	 */
	static void resetVolume(final int n) {
		if (GameConfig.SOUND_ENABLED && ready && ready) {
			Sprite.volume = 100;
			try {
				for (int i = 0; i < maxChannels; ++i) {
					setChannelVolume(i, volumeLevels[i]);
				}
			} catch (final Exception ex) {
			}
		}
	}

	/**
	 * Inverse of setChannelVolume: control level * 100 * 100 / (volume * 100), so a control level
	 * of 40 at master 80 reads back as 50. Any exception, division by zero at master 0 included,
	 * yields 0.
	 */
	private static int getVolumeLevel(final int n) {
		int level = 0;
		if (GameConfig.SOUND_ENABLED && ready) {
			try {
				level = ((javax.microedition.b.a.b) ((javax.microedition.b.a_2) players[n]).em("VolumeControl"))
						.getLevel() * 100 * 100 / (Sprite.volume * 100);
			}
			catch (final Exception ex) {
			}
		}
		return level;
	}

	/**
	 * First channel either claimed by sound n and not yet started, or holding n and counted busy
	 * by isChannelReady; -1 if none.
	 */
	private static int findChannel(final int n) {
		for (int i = 0; i < Sprite.maxChannels; ++i) {
			try {
				if (Sprite.channelOwners[i] == n) {
					return i;
				}
				if (Sprite.currentSounds[i] == n && isChannelReady(i, true)) {
					return i;
				}
			} catch (final Exception ex) {
			}
		}
		return -1;
	}

	protected static boolean isPlaying(final int n) {
		return GameConfig.SOUND_ENABLED && ready && findChannel(n) != -1;
	}

	/**
	 * Stops and releases the channel's object; it is closed unless it is the preloaded one for its
	 * sound, which stays reusable. State and sound are reset even when nothing was bound.
	 */
	private static void stopChannel(final int i) {
		if (GameConfig.SOUND_ENABLED && ready) {
			if (players[i] != null) {
				players[i].stop();
				if (!GameConfig.SOUND_REALIZE_ON_LOAD) {
					players[i].sh();
				}
				int sound;
				if (!GameConfig.SOUND_PRELOAD_PLAYERS || (sound = currentSounds[i]) < 0
						|| preloadedPlayers[sound] == null) {
					players[i].close();
				}
				players[i] = null;
			}
			playStates[i] = 0;
			currentSounds[i] = -1;
		}
	}

	/**
	 * Requests a stop of every sound id, then runs the queue at once when not threaded, or when
	 * threaded and GLLib.interrupted is set.
	 */
	static void stopAll(final int n) {
		if (GameConfig.SOUND_ENABLED && ready) {
			for (int n2 = 0; n2 < channelCount; ++n2) {
				stopSound(n2, 0);
			}
			if (!GameConfig.SOUND_THREADED) {
				resumeSound();
			} else if (GLLib.interrupted) {
				updateSound();
			}
		}
	}

	static int getChannelSound(final int i) {
		return ready && currentSounds != null ? currentSounds[i] : -1;
	}

	/**
	 * Returns -1 when sound n has no channel or the call throws.
	 */
	private static long getPosition(final int n) {
		long position = -1L;
		if (GameConfig.SOUND_ENABLED && ready) {
			final int channel = findChannel(n);
			if (channel != -1) {
				try {
					position = players[channel].si();
				}
				catch (final Exception e) {
				}
			}
		}
		return position;
	}

	private static int getTempo(final int n) {
		if (!ready) {
			return -1;
		}
		final int channel = findChannel(n);
		if (channel == -1) {
			return -1;
		}
		if (GameConfig.SOUND_USE_MEDIA_CONTROLS) {
			try {
				final android.support.v4.a.n n2 = (android.support.v4.a.n) ((javax.microedition.b.a_2) Sprite.players[channel])
						.em("TempoControl");
				if (n2 != null) {
					return n2.n();
				}
			} catch (final Exception ex) {
			}
		}
		return -1;
	}

	/**
	 * n here is a channel index, not a sound id; -1 when no rate control is found or on error.
	 */
	private static int getRate(final int n) {
		int n4 = -1;
		if (GameConfig.SOUND_ENABLED && ready && n != -1 && GameConfig.SOUND_USE_MEDIA_CONTROLS) {
			try {
				final javax.microedition.b.a.a_2 rateControl = (javax.microedition.b.a.a_2) ((javax.microedition.b.a_2) Sprite.players[n])
						.em("RateControl");
				n4 = rateControl != null ? rateControl.sj() : -1;
			} catch (final Exception ex) {
			}
		}
		return n4;
	}

	/**
	 * Creates the layer's buffer texture at spriteData [7] by [8] and its graphics target; a
	 * failure leaves both unset.
	 */
	private static void initLayerImage(final int n) {
		try
		{
			textures[n][0] = Texture.createBlank(Sprite.spriteData[n][7], Sprite.spriteData[n][8]);
			spriteImages[n][0] = textures[n][0].getGraphics();
		}
		catch (Exception ex)
		{
		}
	}

	/**
	 * Runs the layer-0 draw with a null target, which refreshes the buffer without blitting.
	 */
	public static final void clearLayer(final int n) {
		drawLayerClipped(null, 0, 0, 0);
	}

	public static final void setScalePercent(final int scalePercent) {
		Sprite.scalePercent = scalePercent;
	}

	/**
	 * Pixel width of layer 0; n is not read, as in the three getters below.
	 */
	public static final int getLayerWidth(final int n) {
		return Sprite.spriteData[0][5];
	}

	public static final int getLayerHeight(final int n) {
		return Sprite.spriteData[0][6];
	}

	/**
	 * Returns the column count of layer 0, spriteData[0][2].
	 */
	public static final int getTileWidth(final int n) {
		return Sprite.spriteData[0][2];
	}

	public static final int getTileHeight(final int n) {
		return Sprite.spriteData[0][3];
	}

	/**
	 * Invalidating the cached ranges makes the next buffered draw copy every visible tile again.
	 */
	public static void resetTileCache(final int n) {
		if (Sprite.layersReady) {
			Sprite.spriteData[0][9] = -1;
			Sprite.spriteData[0][10] = -1;
			Sprite.spriteData[0][11] = -1;
			Sprite.spriteData[0][12] = -1;
		}
	}

	private void initFields() {
		this.drawX = 0;
		this.drawY = 0;
		this.animIndex = -1;
		this.frameIndex = 0;
		this.animation = null;
		this.reserved = 0;
		this.frameAccumulator = 0;
		this.loopsLeft = 1;
		this.overrideIndex = -1;
		this.atEnd = true;
		if (GameConfig.USE_OPACITY) {
			this.opacity = -1;
		}
		if (GameConfig.USE_ALPHA) {
			this.alpha = -1;
		}
	}

	/**
	 * True when the channel is claimed by an owner, or when its object is in state 400; b false
	 * also rejects channels marked stopped.
	 */
	private static boolean isChannelReady(final int n, final boolean b) {
		return GameConfig.SOUND_ENABLED && ready && n < maxChannels
				&& (Sprite.players[n] != null || Sprite.channelOwners[n] != -1) && (Sprite.players[n] == null ||
						Sprite.players[n].getState() == 400 || Sprite.channelOwners[n] != -1)
				&& (b || !Sprite.stopped[n]);
	}

	/**
	 * First channel with an empty queue that isChannelReady(i, false) rejects, so an idle channel
	 * or one fading out after a stop counts as free.
	 */
	private static final int findFreeChannel() {
		for (int i = 0; i < maxChannels; ++i) {
			try {
				if (Sprite.queueSizes[i] == 0 && !isChannelReady(i, false)) {
					return i;
				}
			} catch (final Exception ex) {
			}
		}
		return -1;
	}

	static void resumeSound() {
		if (GameConfig.SOUND_ENABLED && ready && soundEnabled) {
			if (GameConfig.SOUND_THREADED) {
				if (soundThread != null && !soundThread.isAlive()) {
					soundThread.start();
				}
			} else {
				updateSound();
			}
		}
	}

	/**
	 * One sound tick. It advances rate ramps of loaded sounds, then for each channel releases
	 * objects no longer busy, runs at most one queued event unless a fade is pending or a stop is
	 * in progress, and steps the volume fade, the tempo fade in volumeFadeState and the rate fade.
	 * In threaded mode dispatching keeps a concurrent call from running a second tick.
	 */
	private static void updateSound() {
		if (GameConfig.SOUND_ENABLED && ready) {
			if (GameConfig.SOUND_THREADED) {
				if (dispatching) {
					return;
				}
				dispatching = true;
			}
			for (int j = 0; j < channelCount; ++j) {
				if (rampActive[j]) {
					// n is 1 for a falling ramp, and the linear value is clamped at the target:
					// 100000 to 50000 over 1000 ms, 400 ms in, gives 80000.
					final int n = (rampFrom[j] >= rampTo[j]) ? 1 : 0;
					final int n2 = rampTo[j];
					final int n3 = rampFrom[j];
					now = GLLib.getTime();
					final int n5 = rampDuration[j];
					int n4;
					if (n5 == 0) {
						n4 = rampTo[j];
					} else {
						n4 = (int) (n3 + (n2 - n3) * (now - rampStartTimes[j]) / n5);
					}
					int rate;
					if ((n != 0 && n4 < n2) || (n == 0 && n4 > n2)) {
						rate = n2;
					} else {
						rate = n4;
					}
					final javax.microedition.b.a.a_2 rateControl = (javax.microedition.b.a.a_2) ((javax.microedition.b.a_2) activePlayers[j])
							.em("RateControl");
					rates2[j] = rateControl.gg(rate);
					if ((n != 0 && rate <= n2) || (n == 0 && rate >= n2)) {
						rampFrom[j] = 0;
						rampTo[j] = 0;
						rampDuration[j] = 0;
						rampStartTimes[j] = 0L;
						rampActive[j] = false;
					}
				}
			}
			for (int k = 0; k < maxChannels; ++k) {
				try {
					// Releases objects that are no longer busy so their channels can be reused.
					if (Sprite.players[k] != null && !isChannelReady(k, true)) {
						stopChannel(k);
					}
				} catch (final Exception ex2) {
				}
				// Events wait while a fade holds pending or a stop is in progress, so a play
				// queued behind a stop starts only after the old sound has faded out.
				if (!Sprite.pending[k] && !Sprite.stopped[k] && GLLib.getTime() - Sprite.startTimes[k] > 0L) {
					dequeueSoundEvent(k, nextCommand);
					if (nextCommand[7] > 0) {
						try {
							switch (nextCommand[0]) {
							case 0: {
								loadChannel(k, nextCommand[1]);
								break;
							}
							case 1: {
								stopChannel(k);
								break;
							}
							// A nonzero fade time starts playback at level 0 and then fades to the
							// requested level through state 2; otherwise it starts at that level.
							// The owner is released once the attempt ends, even when it fails.
							case 2: {
								players[k] = null;
								int level;
								if (nextCommand[6] == 0) {
									level = nextCommand[3];
								} else {
									level = 0;
								}
								final int sound = nextCommand[1];
								final int priority = nextCommand[2];
								final int loops = nextCommand[4];
								if (GameConfig.SOUND_ENABLED && !GLLib.interrupted) {
									loadChannel(k, sound);
									if (!GLLib.interrupted) {
										if (Sprite.playStates[k] == 1 && Sprite.players[k] != null) {
											if (loops == 0) {
												Sprite.players[k].ge(-1);
											} else {
												Sprite.players[k].ge(loops);
											}
											if (GameConfig.SOUND_USE_VOLUME_CONTROL) {
												((javax.microedition.b.a.b) ((javax.microedition.b.a_2) Sprite.players[k])
														.em("VolumeControl")).gf(volume * level * 100 / 10000);
											}
											if (GameConfig.SOUND_REWIND_ON_PLAY) {
												Sprite.players[k].k(0L);
											}
											Sprite.players[k].start();
											Sprite.channelOwners[k] = -1;
											Sprite.playStates[k] = 2;
											Sprite.volumeLevels[k] = level;
											Sprite.loopCounts[k] = loops;
											Sprite.priorities[k] = priority;
											Sprite.currentSounds[k] = sound;
											Sprite.startTimes[k] = GLLib.getTime();
										} else {
											Sprite.channelOwners[k] = -1;
										}
									}
								} else {
									Sprite.channelOwners[k] = -1;
								}
								if (level == 0 && nextCommand[6] != 0) {
									setChannelState(2, k, nextCommand[3], nextCommand[6]);
								}
								break;
							}
							// Actions 3 and 4 fade toward 0 and mark the channel stopped; when the
							// fade completes, the channel is stopped and stopped is cleared.
							case 3: {
								setChannelState(3, k, 0, nextCommand[6]);
								Sprite.stopped[k] = true;
								break;
							}
							case 4: {
								setChannelState(4, k, 0, nextCommand[6]);
								Sprite.stopped[k] = true;
								break;
							}
							// Action 5 fades to 0 and then pauses (state 3); action 6 fades back
							// to lastVolume through state 7, which restarts a paused channel.
							case 5: {
								if (!Sprite.stopped[k]) {
									setChannelState(5, k, 0, nextCommand[6]);
								}
								break;
							}
							case 6: {
								if (!Sprite.stopped[k]) {
									setChannelState(7, k, Sprite.lastVolume[k], nextCommand[6]);
								}
								break;
							}
							// Action 7 applies the event's rate field directly through the
							// channel's rate control.
							case 7: {
								if (!Sprite.stopped[k]) {
									final int rate = nextCommand[5];
									if (GameConfig.SOUND_USE_MEDIA_CONTROLS) {
										javax.microedition.b.a.a_2 rateControl = null;
										if (Sprite.players[k] != null) {
											rateControl = (javax.microedition.b.a.a_2) ((javax.microedition.b.a_2) Sprite.players[k])
													.em("RateControl");
										}
										if (rateControl != null) {
											rateControl.gg(rate);
										}
									}
								}
								break;
							}
							default: {
								break;
							}
							}
						} catch (final Exception ex) {
						}
					}
				}
				// elapsedMs gathers frame time and is used up here; a position no larger than
				// elapsedMs * 1000 flags the channel as finished.
				if ((Sprite.elapsedMs += GLLib.frameDeltaMs) >= 0) {
					final int elapsedMs = Sprite.elapsedMs;
					Sprite.elapsedMs = 0;
					final long position = getPosition(k);
					if (position >= 0L && position <= elapsedMs * 1000) {
						Sprite.finished[k] = true;
					}
					final int base = k << 2;
					final int n11 = Sprite.fadeState[base];
					try {
						isChannelReady(k, true);
					}
					catch (final Exception ex3) {
						continue;
					}
					// States other than 0 and 1 are active: the level moves linearly from start
					// [3] to target [1] over duration [2], clamped at the target, so 100 to 0 over
					// 500 ms reads 50 at 250 ms. State 3 on audio/x-wav steps down 2 per tick
					// instead.
					if (n11 != 0 && n11 != 1) {
						final int n = (Sprite.fadeState[base + 3] >= Sprite.fadeState[base + 1]) ? 1 : 0;
						final int n2 = Sprite.fadeState[base + 1];
						final int n3 = Sprite.fadeState[base + 3];
						int n3Local;
						try {
							final int bI = getVolumeLevel(k);
							now = GLLib.getTime();
							final int duration = Sprite.fadeState[base + 2];
							if (duration == 0) {
								n3Local = n2;
							} else {
								if (n11 == 3 && GLLib.getMimeType(mimeTypes[currentSounds[k]]).compareTo("audio/x-wav") == 0) {
									n3Local = bI - 2;
								} else {
									final long start = n3;
									n3Local = (int) ((n2 - n3) * (now - Sprite.fadeStartTimes[k]) / duration + start);
								}
								if ((n != 0 && n3Local < n2) || (n == 0 && n3Local > n2)) {
									Sprite.volumeLevels[k] = n2;
									n3Local = n2;
								}
							}
						}
						catch (final Exception ex4) {
							Sprite.volumeLevels[k] = n2;
							n3Local = n2;
						}
						setChannelVolume(k, n3Local);
						// State 7 resumes a paused channel, then switches to state 2 at the target
						// so it completes like a fade-in.
						if (n11 == 7) {
							if (Sprite.playStates[k] == 3) {
								try {
									if (Sprite.playStates[k] == 3 && Sprite.players[k] != null) {
										Sprite.players[k].start();
										Sprite.playStates[k] = 2;
									}
								} catch (final Exception ex5) {
								}
							}
							final int n12 = Sprite.fadeState[base + 1];
							if (ready) {
								setChannelState(2, k, n12, 0);
								Sprite.lastVolume[k] = n12;
							}
						}
						// At the target, state 2 marks the channel playing, states 3 and 4 stop it
						// and clear stopped, and state 5 pauses it; the fade then returns to state
						// 0 and pending is cleared so queued events can run again.
						if ((n != 0 && n3Local <= n2) || (n == 0 && n3Local >= n2)) {
							switch (n11) {
							case 2: {
								Sprite.playStates[k] = 2;
								break;
							}
							case 3:
							case 4: {
								try {
									if (Sprite.players[k] != null) {
										stopChannel(k);
										Sprite.loopCounts[k] = 1;
										Sprite.playStates[k] = 1;
										Sprite.startTimes[k] = 0L;
									}
									Sprite.stopped[k] = false;
								}
								catch (final Exception ex6) {
								}
								break;
							}
							case 5: {
								try {
									if (Sprite.players[k] != null) {
										Sprite.players[k].stop();
										Sprite.playStates[k] = 3;
									}
								}
								catch (final Exception ex7) {
								}
								break;
							}
							default: {
								break;
							}
							}
							setChannelState(0, k, 0, 0);
							Sprite.pending[k] = false;
						}
					}
					final int tempoState = Sprite.volumeFadeState[base];
					// Tempo steps toward the target by [2] per second times the elapsed time, at
					// least 1 per tick, and snaps to it within one step: 2000 per second over 50
					// ms is a step of 100. The fade goes to state 1 once within 500 of the target
					// or when no tempo can be read.
					if (tempoState != 0 && tempoState != 1) {
						final int n12 = Sprite.volumeFadeState[base + 1];
						int n15 = -1;
						try {
							n15 = getTempo(k);
							int n14;
							if (1 > Sprite.volumeFadeState[base + 2] * elapsedMs / 1000) {
								n14 = 1;
							} else {
								n14 = Sprite.volumeFadeState[base + 2] * elapsedMs / 1000;
							}
							if (n15 < n12) {
								if (n12 < n15 + n14) {
									n15 = n12;
								} else {
									n15 += n14;
								}
							} else if (n12 > n15 - n14) {
								n15 = n12;
							} else {
								n15 -= n14;
							}
							hasTempoControl(k, n15);
						}
						catch (final Exception ex8) {
							setChannelFade(0, k, 0, 0);
						}
						if (n15 < 0 || Math.abs(n15 - n12) < 500) {
							setChannelFade(1, k, 0, 0);
						}
					} else if (Sprite.finished[k] && tempoState == 1) {
						try {
							final int targetTempo = Sprite.volumeFadeState[base + 1];
							final int tempo3 = getTempo(k);
							if (Math.abs(tempo3 - targetTempo) >= 500) {
								hasTempoControl(k, targetTempo);
							}
						}
						catch (final Exception ex9) {
						}
					}
					final int rateState = Sprite.rateFadeState[base];
					// Rate fades move linearly from start [3] to target [1] over duration [2] like
					// the volume fade, clamped at the target, and stop ramping once it is reached.
					if (rateState != 0 && rateState != 1) {
						final int n = (Sprite.rateFadeState[base + 3] >= Sprite.rateFadeState[base + 1]) ? 1 : 0;
						final int n2 = Sprite.rateFadeState[base + 1];
						final int n3 = Sprite.rateFadeState[base + 3];
						int n3Local;
						try {
							getRate(k);
							now = GLLib.getTime();
							final int duration = Sprite.rateFadeState[base + 2];
							int value;
							if (duration == 0) {
								value = n2;
							} else {
								value = (int) (n3 + (n2 - n3) * (now - rateStartTimes[k]) / duration);
							}
							if ((n != 0 && value < n2) || (n == 0 && value > n2)) {
								value = n2;
							}
							n3Local = value;
						}
						catch (final Exception ex10) {
							n3Local = n2;
						}
						if (Sprite.players[k] != null) {
							final javax.microedition.b.a.a_2 rateControl = (javax.microedition.b.a.a_2) ((javax.microedition.b.a_2) Sprite.players[k])
									.em("RateControl");
							if (rateControl != null) {
								rateControl.gg(n3Local);
							}
						}
						if ((n != 0 && n3Local <= n2) || (n == 0 && n3Local >= n2)) {
							if (GameConfig.SOUND_USE_MEDIA_CONTROLS) {
								final int index = k << 2;
								rateFadeState[index] = 0;
								rateFadeState[index + 1] = 0;
								rateFadeState[index + 2] = 0;
								rateFadeState[index + 3] = getRate(k) != -1 ? getRate(k) : 100000;
								rateStartTimes[k] = GLLib.getTime();
								rateRamping[k] = true;
							}
							rateRamping[k] = false;
						}
					}
					Sprite.finished[k] = false;
				}
			}
			if (GameConfig.SOUND_THREADED) {
				dispatching = false;
			}
		}
	}

	/**
	 * Only when SOUND_STOP_ON_INTERRUPT is set: stops all sounds and, when threaded and
	 * interrupted, runs one tick at once so the stops take effect.
	 */
	static void suspendSound() {
		if (GameConfig.SOUND_ENABLED && ready && GameConfig.SOUND_STOP_ON_INTERRUPT) {
			try {
				stopAll(0);
				if (GameConfig.SOUND_THREADED && GLLib.interrupted) {
					updateSound();
				}
			} catch (final Exception ex) {
			}
		}
	}

	/**
	 * Current frame's duration times frameTime; 0 without an animation.
	 */
	private int currentFrameTicks() {
		if (this.animIndex >= 0) {
			return this.animation.getFrameDuration(this.animIndex, this.frameIndex) * this.frameTime;
		}
		return 0;
	}

	/**
	 * Queues action n2 carrying only the fade time n4; n3 is not stored and the other fields are
	 * -1.
	 */
	private static final void queueCommand(final int n, final int n2, final int n3, final int n4) {
		queueSoundWithFlag(n, n2, -1, -1, -1, -1, -1, n4);
	}

	/**
	 * Same as playSound but with b false, so channels of equal priority are never taken.
	 */
	static int playSoundAsync(final int n, final int n2, final int n3, final int n4) {
		return startSound(n, n2, n3, n4, false, 0);
	}

	/**
	 * Starts fade state n on channel n2 toward level n3, takes the current level as the start and
	 * the current time as the start time, and sets pending so the queue waits until updateSound
	 * completes the fade.
	 */
	private static void setChannelState(final int n, final int n2, final int n3, final int n4) {
		final int n5 = n2 << 2;
		Sprite.fadeState[n5] = n;
		Sprite.fadeState[n5 + 1] = n3;
		Sprite.fadeState[n5 + 2] = 0;
		Sprite.fadeState[n5 + 3] = getVolumeLevel(n2);
		Sprite.fadeStartTimes[n2] = GLLib.getTime();
		Sprite.pending[n2] = true;
	}

	/**
	 * Reads entry n from pack s and stores its bytes and type code. With preloading the object is
	 * built at once and the bytes dropped, so only the object holds the sound. Missing or empty
	 * entries are ignored.
	 */
	static final void loadSound(final String s, final int n) {
		final boolean preload = GameConfig.SOUND_PRELOAD_PLAYERS;
		if (GameConfig.SOUND_ENABLED && ready && n >= 0) {
			GLLib.openPack(s);
			final byte[] aj = GLLib.readPackData(n);
			final int mimeType = GLLib.lastMimeType;
			if (GameConfig.SOUND_ENABLED && ready && aj != null && aj.length > 0) {
				Sprite.soundData[n] = aj;
				Sprite.mimeTypes[n] = mimeType;
				if (GameConfig.SOUND_PRELOAD_PLAYERS && preload) {
					final ByteArrayInputStream stream = new ByteArrayInputStream(soundData[n]);
					GLLib.getMimeType(mimeTypes[n]);
					preloadedPlayers[n] = javax.microedition.b.b.j(stream);
					if (GameConfig.SOUND_PREFETCH) {
						if (GameConfig.SOUND_REALIZE_ON_LOAD) {
							preloadedPlayers[n].sg();
						}
					}
					soundData[n] = null;
				}
			}
		}
	}

	/**
	 * Any state but 1 also clears the target and rate.
	 */
	private static void setChannelFade(final int state, final int n, final int n2, final int n3) {
		final int n4 = n << 2;
		Sprite.volumeFadeState[n4] = state;
		if (state != 1) {
			Sprite.volumeFadeState[n4 + 1] = 0;
			Sprite.volumeFadeState[n4 + 2] = 0;
		}
	}

	/**
	 * Allocates per-layer arrays for layerCount layers and sets tile cells to 56 by 28 and the
	 * visible area to n by n2; it must run before any layer call. Buffer textures are not created
	 * here.
	 */
	public static void initLayers(final int n, final int n2, final int n3, final int n4) {
		vertexBuffers = new RenderBufferInfo[layerCount];
		cellSizes = new int[8];
		spriteData = new int[Sprite.layerCount][ATTRIB_COUNT];
		textures = new Texture[Sprite.layerCount][1];
		spriteImages = new javax.microedition.lcdui.ad[Sprite.layerCount][1];
		tileMaps = new byte[Sprite.layerCount][2][];
		animations = new AnimationSet[Sprite.layerCount];
		cellSizes[2] = 56;
		cellSizes[4] = 0;
		cellSizes[5] = 28;
		cellSizes[7] = 0;
		if (GameConfig.LAYER_DIRTY_RECTS) {
			clipRects = new int[Sprite.layerCount][Sprite.ATTRIB_COUNT_CLIP][4];
		}
		cellSizes[0] = n;
		cellSizes[1] = n2;
		layersReady = true;
	}

	/**
	 * Sets layer 0 scroll to n2 and the mirrored n3; flags 16 and 32 clamp each axis so the view
	 * stays inside: a 1120-wide layer with a 480-wide view allows at most 639.
	 */
	public static final void setScroll(
			final int n, final int n2, final int n3) {
		Sprite.spriteData[0][13] = n2;
		Sprite.spriteData[0][14] = flipY(0, n3);
		if (isSet(0, 16)) {
			if (Sprite.spriteData[0][13] < 0) {
				Sprite.spriteData[0][13] = 0;
			} else if (Sprite.spriteData[0][13] + Sprite.cellSizes[0] >= Sprite.spriteData[0][5]) {
				Sprite.spriteData[0][13] = Sprite.spriteData[0][5] - Sprite.cellSizes[0] - 1;
			}
		}
		if (isSet(0, 32)) {
			if (Sprite.spriteData[0][14] < 0) {
				Sprite.spriteData[0][14] = 0;
			} else if (Sprite.spriteData[0][14] + Sprite.cellSizes[1] >= Sprite.spriteData[0][6]) {
				Sprite.spriteData[0][14] = Sprite.spriteData[0][6] - Sprite.cellSizes[1] - 1;
			}
		}
	}

	public final void setDrawOffset(final int drawX,
			final int drawY) {
		this.drawX = drawX;
		this.drawY = drawY;
	}

	/**
	 * Restarts only when the previous run ended or the index changes, so a repeated call with the
	 * current index does not rewind. n is the total play count: 3 leaves loopsLeft 2 and plays
	 * three times, -1 leaves -2 and repeats endlessly; 0 calls GLLib.debugTrap.
	 */
	public final void setAnimationIndex(final int animIndex, final int n) {
		if (this.animation == null) {
			GLLib.debugTrap();
		}
		if (animIndex >= this.animation.getAnimationCount()) {
			GLLib.debugTrap();
		}
		if (n == 0) {
			GLLib.debugTrap();
		}
		if (this.atEnd || animIndex != this.animIndex) {
			this.animIndex = animIndex;
			this.frameTime = frameDelayMs;
			this.seekFrame(0);
			this.loopsLeft = n - 1;
			this.atEnd = false;
		}
	}

	public final void setAnimation(final int n, final int n2,
			final boolean b) {
		// Plays the animation once; n2 and b are not read.
		this.setAnimationIndex(n, 1);
	}

	/**
	 * Whole frame durations are consumed before n is added, so time passed now shows on the next
	 * call: with 100-tick frames and 250 gathered, two frames are stepped and 50 carries over. At
	 * the last frame it restarts while loops remain, or sets atEnd.
	 */
	public final void advance(final int n) {
		if (this.atEnd || this.animIndex < 0) {
			return;
		}
		int currentFrameTicks = this.currentFrameTicks();
		if (GameConfig.SKIP_ZERO_DURATION_FRAMES) {
			if (currentFrameTicks == 0) {
				return;
			}
		}
		while (this.frameAccumulator >= currentFrameTicks) {
			this.frameAccumulator -= currentFrameTicks;
			if (this.frameIndex < this.animation.getFrameCount(this.animIndex) - 1) {
				this.frameIndex += 1;
			} else {
				if (this.loopsLeft == 0) {
					this.atEnd = true;
					break;
				}
				if (this.loopsLeft > 0) {
					this.loopsLeft -= 1;
				}
				this.frameIndex = 0;
			}
			currentFrameTicks = this.currentFrameTicks();
			if (GameConfig.SKIP_ZERO_DURATION_FRAMES) {
				if (currentFrameTicks == 0) {
					break;
				}
			}
		}
		this.frameAccumulator += n;
	}

	public final void setOpacity(final int opacity) {
		if (GameConfig.USE_OPACITY) {
			this.opacity = opacity;
		}
	}

	public final void setAlpha(final int alpha) {
		if (GameConfig.USE_ALPHA) {
			this.alpha = alpha;
		}
	}

	/**
	 * Frame number taken modulo the frame count, so 7 in a 5-frame animation gives 2; the
	 * accumulator is cleared, and -1 comes back without an animation.
	 */
	public final int seekFrame(final int n) {
		if (this.animIndex < 0) {
			return -1;
		}
		this.frameIndex = n % this.getFrameCount();
		this.frameAccumulator = 0;
		return this.frameIndex;
	}

	public final int getOpacity() {
		if (GameConfig.USE_OPACITY) {
			return this.opacity;
		}
		return 0;
	}

	public final int getAnimIndex() {
		return this.animIndex;
	}

	public final int getFrameIndex() {
		return this.frameIndex;
	}

	public final int getFrameId() {
		if (this.animation == null || this.animIndex == -1) {
			return -1;
		}
		return this.animation.getFrameId(this.animIndex, this.frameIndex);
	}

	public final int getFrameCount() {
		GLLib.debugTrap();
		if (this.animIndex >= 0) {
			return this.animation.getFrameCount(this.animIndex);
		}
		return -1;
	}

	/**
	 * True with no animation, or once a finite loop count has run out; endless animations keep
	 * loopsLeft negative and never finish.
	 */
	public final boolean isFinished() {
		return this.animIndex < 0 || (this.loopsLeft >= 0 && this.atEnd);
	}

	/**
	 * Draws the current frame at drawX, drawY, skipping ended animations unless configured
	 * otherwise. Opacity other than -1 and 100 uses effect 18 with alpha as its second parameter,
	 * otherwise a set alpha uses effect 12, each only when not already active; effects are reset
	 * only if this call began one. overrideIndex swaps the palette for this draw only.
	 */
	public final void paint() {
		if (this.animIndex >= 0) {
			if (GameConfig.PAINT_FINISHED_ANIMATIONS || !this.atEnd) {
				boolean b = false;
				if (GameConfig.USE_OPACITY || GameConfig.USE_ALPHA) {
					if (GameConfig.USE_OPACITY && this.opacity != -1 && this.opacity != 100
							&& !GLLib.isEffectActive(18)) {
						GLLib.beginEffect(18);
						GLLib.setEffectOpacity(this.opacity);
						b = true;
						if (GameConfig.USE_ALPHA && this.alpha != -1) {
							GLLib.setEffectParam(18, 2, this.alpha);
						}
					} else if (GameConfig.USE_ALPHA && this.alpha != -1
							&& !GLLib.isEffectActive(12)) {
						GLLib.beginEffect(12);
						GLLib.setEffectParam(12, 1, this.alpha);
						b = true;
					}
				}
				if (this.overrideIndex != -1) {
					final int bg = this.animation.getPalette();
					this.animation.setPalette(this.overrideIndex);
					this.animation.paintAnimFrame(GLLib.graphics, this.animIndex,
							this.frameIndex, this.drawX, this.drawY, 0);
					this.animation.setPalette(bg);
				} else {
					this.animation.paintAnimFrame(GLLib.graphics, this.animIndex,
							this.frameIndex, this.drawX, this.drawY, 0);
				}
				if ((GameConfig.USE_OPACITY || GameConfig.USE_ALPHA) && b) {
					GLLib.resetEffects();
				}
			}
		}
	}

	/**
	 * Sets the animation index to -1, so nothing is drawn or advanced; n is not read.
	 */
	public final void reset(final int n) {
		this.setAnimationIndex(-1, -1);
	}

	public final AnimationSet getAnimation() {
		return this.animation;
	}

	@Override
	public final void run() {
		// Ticks the sound system SOUND_UPDATE_RATE times per second while soundThread is non-null:
		// a rate of 20 sleeps 50 ms between ticks.
		while (soundThread != null) {
			updateSound();
			try {
				Thread.sleep(1000 / GameConfig.SOUND_UPDATE_RATE);
			}
			catch (final Exception ex) {
			}
		}
	}
}
