/*
 * Helpers shared by the tests. startServer starts StandInServer and takes the port back from
 * another sandbox's copy when it is held. await is the only way the tests let time pass while
 * waiting on other threads: it moves the main looper's clock and also sleeps real time. link pulls
 * an address out of a page's HTML.
 */
package com.solsatra.android;

import android.os.Looper;

import java.io.IOException;
import java.time.Duration;
import java.util.concurrent.Callable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import standin.StandInServer;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** What the tests share: the stand-in server's start, the wait for other threads' work, a page's links. */
public final class TestSupport
{
    /**
     * System properties are one per JVM, so every sandbox's copy of this class reads and writes
     * the same entry.
     */
    private static final String STOP_SERVER = "standin.server.stop";

    private TestSupport()
    {
    }

    /**
     * Starts the stand-in server. Each Robolectric sandbox (one a graphics mode) has its own copy of
     * it: the copy that holds the port is stopped through the hook it left in the system properties,
     * which all copies share. Another run may hold the port for a moment.
     */
    public static void startServer() throws Exception
    {
        // Up to 601 tries. Each failure either runs the holder's stop hook or sleeps 200 ms, so a
        // port that never frees fails after about two minutes of sleeps.
        for (int i = 0;; i++)
            try
            {
                StandInServer.start();
                // The hook is registered only after a successful start, so it always stops a copy
                // that actually holds the port.
                System.getProperties().put(STOP_SERVER, (Runnable) StandInServer::stop);
                return;
            }
            catch (IOException ex)
            {
                if (i == 600)
                    throw ex;
                // remove takes the hook away, so each stop runs once and the next failure sleeps
                // until the holder's port is free.
                Object other = System.getProperties().remove(STOP_SERVER);
                if (other instanceof Runnable)
                    ((Runnable) other).run();
                else
                    Thread.sleep(200);
            }
    }

    /**
     * Lets the main looper run, a frame (33 ms of its clock) at a time, until what is awaited turns
     * up: a value that is neither null nor false. Fails after 10 s.
     */
    public static <T> T await(Callable<T> what) throws Exception
    {
        // The deadline is wall-clock time, while the looper's clock moves 33 ms per try, so the
        // two clocks run apart.
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end)
        {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(33));
            T value = what.call();
            // Any non-null value that is not Boolean.FALSE ends the wait and is returned, for
            // example an Intent from getNextStartedActivity.
            if (value != null && !Boolean.FALSE.equals(value))
                return value;
            // idleFor only moves the looper's clock, so this sleep gives worker threads real time
            // to do their work.
            Thread.sleep(20);
        }
        throw new AssertionError("timed out");
    }

    /** The first href of the page that starts with prefix. */
    public static String link(String page, String prefix)
    {
        // Pattern.quote keeps the prefix literal. The group captures the whole href up to its
        // closing quote, prefix included; for prefix "link:", href="link:x" gives "link:x".
        Matcher matcher = Pattern.compile("href=\"(" + Pattern.quote(prefix) + "[^\"]*)\"").matcher(page);
        // No such href fails the test, with the prefix as the message.
        assertTrue(prefix, matcher.find());
        return matcher.group(1);
    }
}
