// Stand-in for the J2ME-on-Android runtime's media Controllable (MMAPI), which this project does
// not ship.
package javax.microedition.b;

public interface a_2
{
    /**
     * getControl(type): the control named "VolumeControl", "RateControl", "TempoControl" (or the
     * fully qualified name), or null when the player has none of that type.
     */
    Object em(String type);
}
