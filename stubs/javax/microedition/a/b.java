// Stand-in for the J2ME-on-Android runtime's obfuscated ConnectionNotFoundException, which this
// project does not ship. It extends the standard-named class so that catch sites of either name
// accept it.
package javax.microedition.a;

import javax.microedition.io.ConnectionNotFoundException;

public class b extends ConnectionNotFoundException
{
    public b()
    {
        super();
    }

    public b(String message)
    {
        super(message);
    }
}
