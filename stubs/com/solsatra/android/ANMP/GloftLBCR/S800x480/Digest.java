// Stand-in for the message digest of the crypto library the game was built with, which this
// project does not ship, over java.security.MessageDigest. Kind 0 is SHA-1.
package com.solsatra.android.ANMP.GloftLBCR.S800x480;

import java.security.DigestException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public final class Digest
{
    private static final String[] ALGORITHMS = { "SHA-1" };
    private final MessageDigest digest;

    public Digest(int kind)
    {
        try
        {
            digest = MessageDigest.getInstance(ALGORITHMS[kind]);
        }
        catch (NoSuchAlgorithmException e)
        {
            throw new IllegalStateException(e);
        }
    }

    public int getDigestSize()
    {
        return digest.getDigestLength();
    }

    public void update(byte b)
    {
        digest.update(b);
    }

    public void update(byte[] bytes, int offset, int length)
    {
        digest.update(bytes, offset, length);
    }

    /** Writes the digest of what was fed in at out[offset] and starts over; returns its size. */
    public int doFinal(byte[] out, int offset)
    {
        try
        {
            return digest.digest(out, offset, out.length - offset);
        }
        catch (DigestException e)
        {
            throw new IllegalArgumentException(e);
        }
    }
}
