/*
 * Makes SocialSession available in this package through a public no-argument constructor and adds
 * no members.
 */
package com.solsatra.android.ANMP.GloftLBCR.S800x480;

public final class SocialNetworkBridge extends com.solsatra.android2d.socialnetwork.SocialSession {

    public SocialNetworkBridge() { }
}
