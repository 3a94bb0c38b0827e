/*
 * SpriteFrame subtype adding only an int frameIndex field.
 */
package com.solsatra.android.ANMP.GloftLBCR.S320x240;

public final class CachedSprite extends SpriteFrame
{
	int frameIndex;
}
