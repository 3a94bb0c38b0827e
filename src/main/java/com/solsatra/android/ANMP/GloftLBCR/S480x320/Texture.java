/*
 * Covers three sources: an existing texture id paired with a new 256-entry palette texture, an
 * index image uploaded with a palette, and full-colour pixels uploaded directly. Red and blue are
 * swapped in every ARGB int before upload. release deletes the main texture unless it is marked
 * borrowed, and deletes the palette texture whenever one was created.
 */
package com.solsatra.android.ANMP.GloftLBCR.S480x320;

import android.graphics.Bitmap;
import android.opengl.GLES20;

import java.nio.ByteBuffer;
import java.nio.IntBuffer;

/**
 * OpenGL ES texture wrapper with optional palette support for 8-bit paletted images.
 */
public final class Texture
{

    private int textureId[];
    public int paletteTextureId[];
    public final int texWidth;
    public final int texHeight;
    public int width;
    public int height;
    private javax.microedition.lcdui.ad image;

    /**
     * No texture is generated for id; it is stored as given, and only the palette from pixels is
     * uploaded.
     */
    public Texture(int id, int pixels[], int w, int h)
    {
        GLES20.glActiveTexture(33984);
        textureId = new int[1];
        textureId[0] = id;
        texWidth = width = w;
        texHeight = height = h;
        uploadPalette(pixels);
    }

    /**
     * Uploads one byte per texel, so indices must hold at least w*h bytes.
     */
    public Texture(byte indices[], int palette[], int w, int h)
    {
        textureId = new int[1];
        texWidth = width = w;
        texHeight = height = h;
        GLES20.glActiveTexture(33984);
        GLES20.glGenTextures(1, textureId, 0);
        GLES20.glBindTexture(3553, textureId[0]);
        GLES20.glTexParameteri(3553, 10242, 33071);
        GLES20.glTexParameteri(3553, 10243, 33071);
        GLES20.glTexParameteri(3553, 10241, 9728);
        GLES20.glTexParameteri(3553, 10240, 9728);
        GLES20.glTexImage2D(3553, 0, 6409, texWidth, texHeight, 0, 6409, 5121, ByteBuffer.wrap(indices));
        uploadPalette(palette);
    }

    /**
     * pixels is rewritten in place by the channel swap and must hold at least w*h entries. The
     * filter is chosen once, at creation, from GLLib.useLinearFiltering.
     */
    public Texture(int pixels[], int w, int h)
    {
        textureId = new int[1];
        texWidth = width = w;
        texHeight = height = h;
        GLES20.glGenTextures(1, textureId, 0);
        GLES20.glBindTexture(3553, textureId[0]);
        GLES20.glTexParameterf(3553, 10242, 33071F);
        GLES20.glTexParameterf(3553, 10243, 33071F);
        GLES20.glTexParameterf(3553, 10241, GLLib.useLinearFiltering() ? 9729F : 9728F);
        GLES20.glTexParameterf(3553, 10240, GLLib.useLinearFiltering() ? 9729F : 9728F);
        int i = texHeight * texWidth;
        // swap the red and blue channels (ARGB -> ABGR)
        for(int j = 0; j < i; j++)
        {
            // For example, 0xFF112233 becomes 0xFF332211.
            pixels[j] = (0xff00ff00 & pixels[j]) | ((0xff & pixels[j]) << 16) | ((0xff0000 & pixels[j]) >> 16);
        }

        GLES20.glTexImage2D(3553, 0, 6408, texWidth, texHeight, 0, 6408, 5121, IntBuffer.wrap(pixels));
    }

    /**
     * The fresh bitmap is fully transparent. The buffer from SpriteFrame.getPixelBuffer must hold
     * at least w*h ints, and the constructor then swaps its channels in place.
     */
    public static Texture createBlank(int w, int h)
    {
        Bitmap surface = Bitmap.createBitmap(w, h, android.graphics.Bitmap.Config.ARGB_8888);
        int bw = surface.getWidth();
        int bh = surface.getHeight();
        int pixelBuf[] = SpriteFrame.getPixelBuffer((int[]) null);
        surface.getPixels(pixelBuf, 0, bw, 0, 0, bw, bh);
        return new Texture(pixelBuf, bw, bh);
    }

    public static Texture fromPixels(int pixels[], int w, int h)
    {
        return new Texture(pixels, w, h);
    }


    private void uploadPalette(int srcPixels[])
    {
        paletteTextureId = new int[1];
        GLES20.glGenTextures(1, paletteTextureId, 0);
        GLES20.glBindTexture(3553, paletteTextureId[0]);
        GLES20.glTexParameteri(3553, 10242, 33071);
        GLES20.glTexParameteri(3553, 10243, 33071);
        GLES20.glTexParameteri(3553, 10241, 9728);
        GLES20.glTexParameteri(3553, 10240, 9728);
        // The palette texture is always 256 by 1: a source longer than 256 throws
        // ArrayIndexOutOfBoundsException, and a shorter one leaves the remaining entries at 0.
        int colors[] = new int[256];
        // swap the red and blue channels (ARGB -> ABGR)
        for(int j = 0; j < srcPixels.length; j++)
        {
            colors[j] = (0xff00ff00 & srcPixels[j]) | ((0xff & srcPixels[j]) << 16) | ((0xff0000 & srcPixels[j]) >> 16);
        }

        GLES20.glTexImage2D(3553, 0, 6408, 256, 1, 0, 6408, 5121, IntBuffer.wrap(colors));
    }

    /**
     * Pass true when the main texture id belongs to someone else; the palette texture is deleted
     * either way.
     */
    public final void release(boolean borrowed)
    {
        if(!borrowed)
        {
            GLES20.glDeleteTextures(1, textureId, 0);
        }
        if(hasPalette())
        {
            GLES20.glDeleteTextures(1, paletteTextureId, 0);
        }
    }

    public final boolean hasPalette()
    {
        return paletteTextureId != null;
    }

    public final void dispose()
    {
        release(false);
    }

    public final int getTextureId()
    {
        return textureId[0];
    }

    /**
     * Created once from the main texture id and then returned on every later call.
     */
    public final javax.microedition.lcdui.ad toImage()
    {
        if(image == null)
        {
            image = new javax.microedition.lcdui.ad(textureId[0]);
        }
        return image;
    }


}
