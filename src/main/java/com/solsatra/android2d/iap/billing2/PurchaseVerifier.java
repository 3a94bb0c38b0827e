/*
 * Checks a purchase's signed data against a Base64 RSA public key using a SHA1withRSA signature.
 * verifyPurchase rejects missing input, builds the key, then verifies. A malformed key throws to
 * the caller, while any failure during verification yields false.
 */
package com.solsatra.android2d.iap.billing2;

import android.text.TextUtils;

import android.util.Base64;

import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.Signature;
import java.security.SignatureException;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.X509EncodedKeySpec;
import java.util.HashSet;

public final class PurchaseVerifier
{
	private static final SecureRandom RANDOM = new SecureRandom();
    private static HashSet<Long> knownNonces = new HashSet();
    private static final String KEY_FACTORY_ALGORITHM = "RSA";
    private static final String SIGNATURE_ALGORITHM = "SHA1withRSA";

    // An empty signature is rejected without verification.
    public static boolean verifyPurchase(String base64PublicKey, String signedData, String signature)
    {
        // Null signed data fails before the key is parsed.
        if (signedData == null)
            return false;
        if (TextUtils.isEmpty(signature))
            return false;
        // Key errors are not caught here. A bad key string or spec surfaces as
        // IllegalArgumentException, and a missing RSA provider as RuntimeException.
        PublicKey key = generatePublicKey(base64PublicKey);
        return verifySignature(key, signedData, signature);
    }

    private static PublicKey generatePublicKey(String encodedPublicKey)
    {
        try
        {
            // Invalid Base64 throws IllegalArgumentException, which is rewrapped below with the
            // original as cause.
            byte[] decodedKey = Base64.decode(encodedPublicKey, Base64.DEFAULT);
            KeyFactory keyFactory = KeyFactory.getInstance(KEY_FACTORY_ALGORITHM);
            return keyFactory.generatePublic(new X509EncodedKeySpec(decodedKey));
        }
        catch (NoSuchAlgorithmException e)
        {
            throw new RuntimeException(e);
        }
        catch (InvalidKeySpecException e)
        {
            throw new IllegalArgumentException(e);
        }
        catch (IllegalArgumentException e)
        {
            throw new IllegalArgumentException(e);
        }
    }

    private static boolean verifySignature(PublicKey key, String signedData, String signature)
    {
        try
        {
            Signature sig = Signature.getInstance(SIGNATURE_ALGORITHM);
            sig.initVerify(key);
            // The data is hashed as bytes in the platform default charset, so these bytes must
            // match the bytes that were signed.
            sig.update(signedData.getBytes());
            // A signature that is not valid Base64 lands in the IllegalArgumentException catch and
            // returns false, like a mismatch.
            if (sig.verify(Base64.decode(signature, Base64.DEFAULT))){
            	return true;
            }
        }
        catch (NoSuchAlgorithmException e)
        {
        }
        catch (InvalidKeyException e)
        {
        }
        catch (SignatureException e)
        {
        }
        catch (IllegalArgumentException e)
        {
        }
        return false;
    }
}
