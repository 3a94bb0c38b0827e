// Stand-in for the social-network SDK's session class, which this project does not ship: the game
// only creates sessions and calls none of its members.
package com.solsatra.android2d.socialnetwork;

public class SocialSession
{
}
