/*
 * Builds a labelled, newline-separated text of buffer settings; every label is followed by null or
 * 0, so each call returns the same string.
 */
package com.solsatra.android.ANMP.GloftLBCR.S320x240;

public final class BufferInfo {

	@Override
	public final String toString()
	{
		return new StringBuffer("buf: ").append((Object) null).append(" ").append((Object) null).append("\nstride ").append(0).append("\nindexDataLen ").append(0).append("\nblendMode ").append(0).append("\nrenderMode ").append(0).append("\ncoordMode ").append(0).append("\nfxColor ").append(0).append("\ntexture ").append((Object) null).toString();
	}
}
