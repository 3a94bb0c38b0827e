// Stand-in for the J2ME-on-Android runtime's ConnectionNotFoundException (Generic Connection
// Framework), which this project does not ship.
package javax.microedition.io;

import java.io.IOException;

/** Thrown when a target cannot be reached or its protocol is not supported. */
public class ConnectionNotFoundException extends IOException
{
    public ConnectionNotFoundException()
    {
        super();
    }

    public ConnectionNotFoundException(String message)
    {
        super(message);
    }
}
