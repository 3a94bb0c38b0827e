// Stand-in for the runtime's utility class android.support.v4.a.a_2, which this project does not
// ship. Only its J2ME part is here: Connector.open and the "already running" check.
package android.support.v4.a;

import java.io.IOException;

import javax.microedition.a.h;

public class a_2
{
    /**
     * True while the host shows its own screen on top of the game (the callers then do not start
     * another one). The host sets it; nothing here does.
     */
    public static volatile boolean running;

    /** Connector.open(url). */
    public static h c(String url) throws IOException
    {
        return new h(url);
    }

    public static boolean isRunning()
    {
        return running;
    }
}
