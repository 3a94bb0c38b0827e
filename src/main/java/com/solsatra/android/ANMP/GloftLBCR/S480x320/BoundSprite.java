/*
 * An AnimationSet that also carries a sprite index.
 */
package com.solsatra.android.ANMP.GloftLBCR.S480x320;

public final class BoundSprite extends AnimationSet {
  int spriteIndex;
};
