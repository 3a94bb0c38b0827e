package com.solsatra.android.ANMP.GloftLBCR.S800x480;

/**
 * An AnimatedSprite with one extra counter, which nothing shown reads.
 */
public final class SpriteState extends AnimatedSprite {

	int extraCount;
}
