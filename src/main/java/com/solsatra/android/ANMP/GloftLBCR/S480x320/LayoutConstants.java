package com.solsatra.android.ANMP.GloftLBCR.S480x320;

/**
 * Screen size and a few constant values used for layout.
 */
final class LayoutConstants
{
  /**
   * These are not final. LayoutOffsets copies them once when it initializes, so later changes here
   * do not move those offsets.
   */
  public static int   screenWidth = 480;
	public static int   screenHeight = 320;
	public static int   buttonIconA = 23;
	public static int   buttonIconB = 19;
	public static int   buttonIconC = 20;
	public static int   buttonIconD = 21;
	public static int   buttonIconE = 22;
};
