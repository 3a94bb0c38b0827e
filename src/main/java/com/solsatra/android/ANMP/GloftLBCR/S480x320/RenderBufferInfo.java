/*
 * toString gives a fixed multi-line description listing buffer, stride, index length, blend,
 * render and coordinate modes, effect color and texture, all zero or null.
 */
package com.solsatra.android.ANMP.GloftLBCR.S480x320;

public final class RenderBufferInfo
{
  @Override
  public final String toString()
  {
    return new StringBuffer("buf: ").append(0).append(" ").append(0).append("\n").append("stride ").append(0).append("\n").append("indexDataLen ").append(0).append("\n").append("blendMode ").append(0).append("\n").append("renderMode ").append(0).append("\n").append("coordMode ").append(0).append("\n").append("fxColor ").append(0).append("\n").append("texture ").append((Object) null).toString();
  }
}
