/*
 * Wraps OpenGL ES 2.0 textures for sprites. One constructor adopts an existing texture id, one
 * uploads an 8-bit index image as GL_LUMINANCE with a separate 256×1 RGBA palette texture, and one
 * uploads 32-bit ARGB pixels as GL_RGBA after swapping red and blue; create and createBlank build
 * the last kind. release and dispose delete the GL textures, and getImage lazily wraps the main id
 * in a Graphics object.
 */
package com.solsatra.android.ANMP.GloftLBCR.S800x480;

import android.graphics.Bitmap;
import android.opengl.GLES20;

import java.nio.ByteBuffer;
import java.nio.IntBuffer;

public final class Texture
{
    private int textureId[];
    public final int width;
    public final int height;
    /**
     * Palette texture name, or null when no palette was loaded; hasPalette tests this.
     */
    public int paletteTexture[];
    private javax.microedition.lcdui.Graphics image;
    /**
     * srcWidth and srcHeight start equal to width and height but, unlike them, can be reassigned.
     */
    public int srcWidth;
    public int srcHeight;

    public Texture( int id, int pixels[], int w, int h )
    {
        // Selects texture unit GL_TEXTURE0 and adopts the given id without uploading any pixels;
        // only the palette is created here.
        GLES20.glActiveTexture( 33984 );
        textureId = new int[1];
        textureId[0] = id;
        srcWidth = w;
        width = w;
        srcHeight = h;
        height = h;
        loadPalette( pixels );
    }

    public Texture( byte pixels[], int palette[], int w, int h )
    {
        textureId = new int[1];
        srcWidth = w;
        width = w;
        srcHeight = h;
        height = h;
        GLES20.glActiveTexture( 33984 );
        GLES20.glGenTextures( 1, textureId, 0 );
        GLES20.glBindTexture( 3553, textureId[0] );
        // Clamp to edge and nearest filtering, with one unsigned byte per texel, so index values
        // are never blended between neighbouring texels.
        GLES20.glTexParameteri( 3553, 10242, 33071 );
        GLES20.glTexParameteri( 3553, 10243, 33071 );
        GLES20.glTexParameteri( 3553, 10241, 9728 );
        GLES20.glTexParameteri( 3553, 10240, 9728 );
        GLES20.glTexImage2D( 3553, 0, 6409, width, height, 0, 6409, 5121, ByteBuffer.wrap( pixels ) );
        loadPalette( palette );
    }

    public Texture( int pixels[], int w, int h )
    {
        textureId = new int[1];
        srcWidth = w;
        srcHeight = h;
        GLES20.glGenTextures( 1, textureId, 0 );
        GLES20.glBindTexture( 3553, textureId[0] );
        GLES20.glTexParameterf( 3553, 10242, 33071F );
        GLES20.glTexParameterf( 3553, 10243, 33071F );
        GLES20.glTexParameterf( 3553, 10241, GLLib.isLinearFiltering() ? 9729F : 9728F );
        GLES20.glTexParameterf( 3553, 10240, GLLib.isLinearFiltering() ? 9729F : 9728F );
        width = w;
        height = h;
        int i = height * width;
        // Swap red and blue channels (ARGB -> ABGR)
        for ( int i1 = 0; i1 < i; i1++ )
        {
            // For example 0xFF112233 becomes 0xFF332211; the caller's array is rewritten in place.
            int j1 = pixels[i1];
            pixels[i1] = j1 & 0xff00ff00 | ( j1 & 0xff ) << 16 | ( j1 >> 16 ) & 0xff;
        }

        GLES20.glTexImage2D( 3553, 0, 6408, width, height, 0, 6408, 5121, IntBuffer.wrap( pixels ) );
    }

    public static Texture createBlank( int w, int h )
    {
        // A new ARGB_8888 bitmap is fully transparent, so this uploads a w×h texture of zero
        // pixels, read through the buffer from SpriteFrame.getPixelBuffer.
        android.graphics.Bitmap bitmap = android.graphics.Bitmap.createBitmap( w, h, android.graphics.Bitmap.Config.ARGB_8888 );
        int                     w2 = bitmap.getWidth();
        int                     h2 = bitmap.getHeight();
        int                     pixels[] = SpriteFrame.getPixelBuffer( ( int[] ) null );
        bitmap.getPixels( pixels, 0, w2, 0, 0, w2, h2 );
        return create( pixels, w2, h2 );
    }

    private void loadPalette( int pixels[] )
    {
        paletteTexture = new int[1];
        GLES20.glGenTextures( 1, paletteTexture, 0 );
        GLES20.glBindTexture( 3553, paletteTexture[0] );
        GLES20.glTexParameteri( 3553, 10242, 33071 );
        GLES20.glTexParameteri( 3553, 10243, 33071 );
        GLES20.glTexParameteri( 3553, 10241, 9728 );
        GLES20.glTexParameteri( 3553, 10240, 9728 );
        // The palette always has 256 entries; entries past the end of pixels stay 0, and each
        // copied entry gets the same red and blue swap as image pixels.
        int pixels2[] = new int[256];
        for ( int i = 0; i < pixels.length; i++ )
        {
            int s = pixels[i];
            pixels2[i] = s & 0xff00ff00 | ( s & 0xff ) << 16 | ( s >> 16 ) & 0xff;
        }

        GLES20.glTexImage2D( 3553, 0, 6408, 256, 1, 0, 6408, 5121, IntBuffer.wrap( pixels2 ) );
    }

    public static Texture create( int pixels[], int w, int h )
    {
        return new Texture( pixels, w, h );
    }

    public final void release( boolean tex )
    {
        // Passing true keeps the main texture and deletes only the palette; dispose passes false
        // to delete both.
        if ( !tex )
        {
            GLES20.glDeleteTextures( 1, textureId, 0 );
        }
        if ( hasPalette() )
        {
            GLES20.glDeleteTextures( 1, paletteTexture, 0 );
        }
    }

    public final javax.microedition.lcdui.Graphics getImage()
    {
        // One Graphics wrapper is created for textureId[0] on first use and returned on later
        // calls.
        if ( image == null )
        {
            image = new javax.microedition.lcdui.Graphics( textureId[0] );
        }
        return image;
    }

    public final boolean hasPalette()
    {
        return paletteTexture != null;
    }

    public final void dispose()
    {
        release( false );
    }

    public final int getTextureId()
    {
        return textureId[0];
    }
}
