/*
 * Carries one render buffer's drawing settings; toString prints the first two entries of buf and
 * then each setting on its own line, so buf needs at least two elements.
 */
package com.solsatra.android.ANMP.GloftLBCR.S800x480;

public final class BufferInfo
{
  int[] buf;
  int stride;
  int indexDataLen;
  int blendMode;
  int renderMode;
  int coordMode;
  int fxColor;
  Object texture;
  
  @Override
  public final String toString()
  {
    String str = "buf: ";
    str = str + buf[0] + " " + buf[1];
    str = str + "\nstride " + stride;
    str = str + "\nindexDataLen " + indexDataLen;
    str = str + "\nblendMode " + blendMode;
    str = str + "\nrenderMode " + renderMode;
    str = str + "\ncoordMode " + coordMode;
    str = str + "\nfxColor " + fxColor;
    str = str + "\ntexture " + texture;
    return str;
  }
}
