/*
 * Pairs an item name with a code kept through GameState.encodeCode and a text kept through
 * GameState.encodeText, so the constructors store those two only in encoded form.
 */
package com.solsatra.android.ANMP.GloftLBCR.S320x240;

/**
 * Record holding an item name together with an encoded code,
 * an encoded text and extra information.
 */
public final class PurchaseRecord
{
    String itemName = "";
    int encodedCode = GameState.encodeCode(0);
    String secureText = "";
    String extraInfo = "";
    private long timestamp = 0L;
    String extraData = "";

    public PurchaseRecord()
    {
    }

    public PurchaseRecord(PurchaseRecord other)
    {
        itemName = other.itemName;
        // Decodes the source code and encodes it again instead of copying the stored int.
        encodedCode = GameState.encodeCode(GameState.decodeCode(other.encodedCode));
        setSecureText(other.secureText);
        extraInfo = other.extraInfo;
        timestamp = other.timestamp;
    }

    public PurchaseRecord(String itemName, int code, String text, String info)
    {
        this.itemName = itemName;
        encodedCode = GameState.encodeCode(code);
        setSecureText(text);
        extraInfo = info;
    }

    public PurchaseRecord(String itemName, int code, String text, String info, String extra)
    {
        this.itemName = itemName;
        encodedCode = GameState.encodeCode(code);
        setSecureText(text);
        extraInfo = info;
        extraData = extra;
    }

    private void setSecureText(String text)
    {
        // A null text leaves secureText at its empty default.
        if (text != null)
        {
            secureText = GameState.encodeText(text);
        }
    }
}
