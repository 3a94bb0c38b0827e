/*
 * Keeps no state; the constructor ignores the action passed in.
 */
package com.solsatra.android.ANMP.GloftLBCR.S800x480;

final class ImpressionLimit
{
	ImpressionLimit(CrmAction action)
	{
	}
}
