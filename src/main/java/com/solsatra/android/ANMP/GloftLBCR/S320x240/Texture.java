/*
 * Creates and owns OpenGL ES 2.0 textures in two forms. One is a one-byte-per-pixel image (either
 * new or an existing texture id) paired with a 256 by 1 palette texture built from an int palette.
 * The other is a full-colour image uploaded from int pixels. The red and blue bytes of every
 * colour are swapped before upload. textureWidth and textureHeight are fixed at creation, while
 * width and height stay writable.
 */
package com.solsatra.android.ANMP.GloftLBCR.S320x240;

import android.graphics.Bitmap;
import android.opengl.GLES20;

import java.nio.ByteBuffer;
import java.nio.IntBuffer;

public final class Texture {
    private javax.microedition.lcdui.ad glTexture;
    public int[] paletteTexture;
    private int[] textureId;
    public final int textureHeight;
    public final int textureWidth;
    public int height;
    public int width;

    /**
     * Adopts an existing texture id without generating or uploading image data; only the palette
     * texture is created here.
     */
    public Texture(int id, int[] palette, int w, int h) {
        GLES20.glActiveTexture(33984);
        this.textureId = new int[1];
        this.textureId[0] = id;
        this.textureWidth = w;
        this.width = w;
        this.textureHeight = h;
        this.height = h;
        uploadPalette(palette);
    }

    /**
     * Uploads the pixels as one byte per texel, so the array must hold at least w*h bytes, then
     * builds the palette texture.
     */
    public Texture(byte[] pixels, int[] palette, int w, int h) {
        this.textureId = new int[1];
        this.textureWidth = w;
        this.width = w;
        this.textureHeight = h;
        this.height = h;
        GLES20.glActiveTexture(33984);
        GLES20.glGenTextures(1, this.textureId, 0);
        GLES20.glBindTexture(3553, this.textureId[0]);
        GLES20.glTexParameteri(3553, 10242, 33071);
        GLES20.glTexParameteri(3553, 10243, 33071);
        GLES20.glTexParameteri(3553, 10241, 9728);
        GLES20.glTexParameteri(3553, 10240, 9728);
        GLES20.glTexImage2D(3553, 0, 6409, this.textureWidth, this.textureHeight, 0, 6409, 5121, ByteBuffer.wrap(pixels));
        uploadPalette(palette);
    }

    /**
     * Reorders the pixels in place, so the caller's array is changed, and it must hold at least
     * w*h values. Filtering follows GLLib.useLinearFilter().
     */
    public Texture(int[] pixels, int w, int h) {
        this.textureId = new int[1];
        this.width = w;
        this.height = h;
        GLES20.glGenTextures(1, this.textureId, 0);
        GLES20.glBindTexture(3553, this.textureId[0]);
        GLES20.glTexParameterf(3553, 10242, 33071.0f);
        GLES20.glTexParameterf(3553, 10243, 33071.0f);
        GLES20.glTexParameterf(3553, 10241, GLLib.useLinearFilter() ? 9729.0f : 9728.0f);
        GLES20.glTexParameterf(3553, 10240, GLLib.useLinearFilter() ? 9729.0f : 9728.0f);
        this.textureWidth = w;
        this.textureHeight = h;
        int count = this.textureHeight * this.textureWidth;
        // Swap the red and blue channels for the RGBA upload
        for (int i = 0; i < count; i++) {
            int pixel = pixels[i];
            // For example, 0xFF112233 becomes 0xFF332211: alpha and green stay put while red and
            // blue swap.
            pixels[i] = (((pixel & 255) << 16) | (-16711936 & pixel)) | ((16711680 & pixel) >> 16);
        }
        IntBuffer wrap = IntBuffer.wrap(pixels);
        GLES20.glTexImage2D(3553, 0, 6408, this.textureWidth, this.textureHeight, 0, 6408, 5121, wrap);
    }

    /**
     * Reads a new transparent w by h bitmap into the buffer from SpriteFrame.allocPixels, which
     * must hold at least w*h ints, and uploads the result as a full-colour texture.
     */
    public static Texture createBlank(int w, int h) {
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] pixels = SpriteFrame.allocPixels((int[]) null);
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        return new Texture(pixels, width, height);
    }

    /**
     * Builds the 256 by 1 palette lookup texture. Entries past palette.length stay 0, and a
     * palette longer than 256 entries throws ArrayIndexOutOfBoundsException.
     */
    private void uploadPalette(int[] palette) {
        this.paletteTexture = new int[1];
        GLES20.glGenTextures(1, this.paletteTexture, 0);
        GLES20.glBindTexture(3553, this.paletteTexture[0]);
        GLES20.glTexParameteri(3553, 10242, 33071);
        GLES20.glTexParameteri(3553, 10243, 33071);
        GLES20.glTexParameteri(3553, 10241, 9728);
        GLES20.glTexParameteri(3553, 10240, 9728);
        int[] colors = new int[256];
        for (int i = 0; i < palette.length; i++) {
            colors[i] = (((palette[i] & 255) << 16) | (palette[i] & -16711936)) | ((palette[i] & 16711680) >> 16);
        }
        IntBuffer wrap = IntBuffer.wrap(colors);
        GLES20.glTexImage2D(3553, 0, 6408, 256, 1, 0, 6408, 5121, wrap);
    }

    public static Texture fromPixels(int[] pixels, int w, int h) {
        return new Texture(pixels, w, h);
    }

    /**
     * The two deletions are independent: keepTexture spares only the image texture, and the
     * palette texture is deleted whenever one exists.
     */
    public final void release(boolean keepTexture) {
        if (!keepTexture) {
            GLES20.glDeleteTextures(1, this.textureId, 0);
        }
        if (hasPalette()) {
            GLES20.glDeleteTextures(1, this.paletteTexture, 0);
        }
    }

    /**
     * Built from the texture id on the first call and returned unchanged afterwards.
     */
    public final javax.microedition.lcdui.ad getGlTexture() {
        if (this.glTexture == null) {
            this.glTexture = new javax.microedition.lcdui.ad(this.textureId[0]);
        }
        return this.glTexture;
    }

    /**
     * False for textures built from int pixels, since that constructor never creates a palette.
     */
    public final boolean hasPalette() {
        return this.paletteTexture != null;
    }

    /**
     * Deletes the image texture and any palette texture.
     */
    public final void dispose() {
        release(false);
    }

    public final int getTextureId() {
        return this.textureId[0];
    }
}
