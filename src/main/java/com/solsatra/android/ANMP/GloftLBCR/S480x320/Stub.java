/*
 * An empty final class with no fields or methods.
 */
package com.solsatra.android.ANMP.GloftLBCR.S480x320;

public final class Stub {
}
