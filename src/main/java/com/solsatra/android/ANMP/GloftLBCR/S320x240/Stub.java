/*
 * Declares an empty final class with no fields or methods.
 */
package com.solsatra.android.ANMP.GloftLBCR.S320x240;

public final class Stub
{
}
