// The README's probe example: starts the profiling server stand-in (ProbeServer) and runs a profile
// through the network-probe SDK's ProbeController for each host given (by default the stand-in's
// "localhost" and an unknown host), printing the server's messages and the result codes.
package standin;

import com.net.probe.MessageListener;
import com.net.probe.ProbeController;

public final class ProbeRun
{
    private ProbeRun()
    {
    }

    public static void main(String[] args) throws Exception
    {
        ProbeServer.start();
        MessageListener print = message -> System.out.println("  message: " + message);
        for (String host : args.length > 0 ? args : new String[] { "localhost", "nohost.invalid" })
        {
            System.out.println(host + ":");
            System.out.println("  " + new ProbeController(host, ProbeServer.HTTPS_PORT, "org1", 5000, print).doProfile("session1", "w1"));
        }
        ProbeServer.stop();
    }
}
