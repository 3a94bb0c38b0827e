/*
 * Computes each position once, when this interface is first initialized, from the screen size in
 * LayoutConstants. Interface fields are implicitly final, so later changes to that size do not
 * recompute them.
 */
package com.solsatra.android.ANMP.GloftLBCR.S480x320;

/**
 * Element positions computed from the screen width/height values.
 */
interface LayoutOffsets
{

  /**
   * Uses the full height difference rather than half of it: at a height of 320 this gives 0 + 156
   * - 7 - 26 = 123.
   */
  public static int buttonRowY = LayoutConstants.screenHeight - 320 + 156 - 7 - 26;
  /**
   * Each centered offset is half the difference from a 480x320 base plus a fixed position, so at a
   * width of 480 panelX is 48.
   */
  public static int panelX = (LayoutConstants.screenWidth - 480) / 2 + 48;
	public static int panelY = (LayoutConstants.screenHeight - 320) / 2 + 114;
	public static int footerY = LayoutConstants.screenHeight - 320 + 53 - 22;
	/**
	 * These two use a 1280x720 base: (480 - 1280) / 2 + 96 = -304 and (320 - 720) / 2 + 93 = -107.
	 */
	public static int bannerX = (LayoutConstants.screenWidth - 1280) / 2 + 96;
	public static int bannerY = (LayoutConstants.screenHeight - 720) / 2 + 93;
	public static int iconX = (LayoutConstants.screenWidth - 480) / 2 + 49;
	public static int iconY = (LayoutConstants.screenHeight - 320) / 2 + 82;
	public static int labelX = (LayoutConstants.screenWidth - 480) / 2 + 49;
	public static int labelY = (LayoutConstants.screenHeight - 320) / 2 + 82;
	public static int valueX = (LayoutConstants.screenWidth - 480) / 2 + 49;
	public static int valueY = (LayoutConstants.screenHeight - 320) / 2 + 78;
	public static int detailX = (LayoutConstants.screenWidth - 480) / 2 + 49 - 67;
	public static int detailY = (LayoutConstants.screenHeight - 320) / 2 + 78 - 40;
	public static int rightX = (LayoutConstants.screenWidth - 480) / 2 + 100;
	public static int rightY = (LayoutConstants.screenHeight - 320) / 2 + 63;
	public static int leftX = (LayoutConstants.screenWidth - 480) / 2 + 48;
	public static int leftY = (LayoutConstants.screenHeight - 320) / 2 + 9;
	public static int farX = (LayoutConstants.screenWidth - 480) / 2 + 109;
  public static int farY = (LayoutConstants.screenHeight - 320) / 2 + 64 + 18;

};
