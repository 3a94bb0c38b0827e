/*
 * An empty final class with no members.
 */
package com.solsatra.android.ANMP.GloftLBCR.S800x480;

public final class ReservedMarker {
}
