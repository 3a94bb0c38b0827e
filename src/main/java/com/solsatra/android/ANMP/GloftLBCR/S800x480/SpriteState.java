package com.solsatra.android.ANMP.GloftLBCR.S800x480;

/**
 * A SpriteFrame with one extra counter, which nothing shown reads.
 */
public final class SpriteState extends SpriteFrame {

	int extraCount;
}
