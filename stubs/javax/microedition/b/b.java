// Stand-in for the J2ME-on-Android runtime's media Manager (MMAPI), which this project does not
// ship. Players are silent: there is no sound device here.
package javax.microedition.b;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;

public class b
{
    /** Last value given to X(boolean); its meaning is not visible from the callers. */
    static boolean flag;

    /** Last value given to gd(int) (a sound-system setting); stored only. */
    static int setting;

    /** createPlayer(stream): reads the whole stream into a new player. */
    public static d j(InputStream stream)
    {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        try
        {
            int count;
            while ((count = stream.read(buffer)) != -1)
            {
                bytes.write(buffer, 0, count);
            }
        }
        catch (IOException e)
        {
            // A read failure escapes as an UncheckedIOException here, while MMAPI's createPlayer
            // reports it as a checked IOException.
            throw new UncheckedIOException(e);
        }
        return new d(bytes.toByteArray());
    }

    /** Hook the callers run before creating a player, with a per-sound flag. */
    public static void X(boolean value)
    {
        flag = value;
    }

    public static void gd(int value)
    {
        setting = value;
    }
}
