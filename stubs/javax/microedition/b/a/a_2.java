// Stand-in for the J2ME-on-Android runtime's RateControl (MMAPI), which this project does not
// ship.
package javax.microedition.b.a;

public interface a_2
{
    /** setRate(rate) in milli-percent (100000 = normal speed); returns the rate set. */
    int gg(int rate);

    /** getRate(). */
    int sj();
}
