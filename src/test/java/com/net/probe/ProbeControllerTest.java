/*
 * Runs ProbeController.doProfile against a ProbeServer started before each test and checks the
 * ResultCode for each way a profile can end: success, an unknown host, a host the server's
 * certificate does not name, and a port with nothing listening. Messages passed to the
 * controller's callback are collected in a list, so the tests can check that only a successful
 * profile leaves one.
 */
package com.net.probe;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import com.solsatra.android.MidletTestRunner;

import standin.ProbeServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(MidletTestRunner.class)
public class ProbeControllerTest
{
    /**
     * JUnit makes a new instance for each test, so this list starts empty in every test.
     */
    private final List<String> messages = new ArrayList<>();

    @Before
    public void startServer() throws Exception
    {
        ProbeServer.start();
    }

    private ResultCode profile(String host) throws InterruptedException
    {
        return new ProbeController(host, ProbeServer.HTTPS_PORT, "org1", 3000, messages::add).doProfile("s1", "w1");
    }

    @Test
    public void profileShakesHandsAndProbesTheServer() throws Exception
    {
        // the handshake waits for the server's second reply, which follows the 15 zero chars
        assertEquals(ResultCode.THM_OK, profile("localhost"));
        assertEquals("profiled session s1 of org1", messages.get(0));
    }

    @Test
    public void unknownHostIsHostNotFound() throws Exception
    {
        assertEquals(ResultCode.THM_HostNotFound_Error, profile("nohost.invalid"));
        assertTrue(messages.isEmpty());
    }

    @Test
    public void hostOutsideTheCertificateFailsVerification() throws Exception
    {
        // the certificate names localhost only: the handshake to 127.0.0.1 passes, the HTTPS probe doesn't
        assertEquals(ResultCode.THM_HostVerification_Error, profile("127.0.0.1"));
        assertTrue(messages.isEmpty());
    }

    @Test
    public void probeOnAClosedPortIsAConnectionError() throws Exception
    {
        // Port 1 takes the place of ProbeServer.HTTPS_PORT, so the probe finds no listener.
        assertEquals(ResultCode.THM_Connection_Error,
            new ProbeController("localhost", 1, "org1", 3000, messages::add).doProfile("s1", "w1"));
    }
}
