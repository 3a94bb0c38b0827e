/*
 * Adds no members to SocialSession and only provides a final subclass of it in this package.
 */
package com.solsatra.android.ANMP.GloftLBCR.S480x320;

import com.solsatra.android2d.socialnetwork.SocialSession;

public final class SocialNetworkBridge extends SocialSession
{

}
