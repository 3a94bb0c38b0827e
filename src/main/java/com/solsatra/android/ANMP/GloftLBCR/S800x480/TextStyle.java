package com.solsatra.android.ANMP.GloftLBCR.S800x480;

/**
 * The type of GameState.textStyle. The GUI only reads it into locals and calls nothing on it.
 */
final class TextStyle
{
}
