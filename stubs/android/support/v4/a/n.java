// Stand-in for the J2ME-on-Android runtime's TempoControl (MMAPI), which this project does not
// ship, under the name the game's code calls it by.
package android.support.v4.a;

public interface n
{
    /** getTempo() in milli-beats per minute. */
    int n();
}
