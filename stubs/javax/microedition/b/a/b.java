// Stand-in for the J2ME-on-Android runtime's VolumeControl (MMAPI), which this project does not
// ship.
package javax.microedition.b.a;

public interface b
{
    /** setLevel(level), 0..100; returns the level set. */
    int gf(int level);

    int getLevel();
}
