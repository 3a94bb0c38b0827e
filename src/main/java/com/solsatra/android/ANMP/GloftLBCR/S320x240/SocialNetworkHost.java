package com.solsatra.android.ANMP.GloftLBCR.S320x240;

import com.solsatra.android2d.socialnetwork.SocialSession;

/**
 * Game-specific subclass of {@link com.solsatra.android2d.socialnetwork.SocialSession}.
 */
public final class SocialNetworkHost extends SocialSession { }
