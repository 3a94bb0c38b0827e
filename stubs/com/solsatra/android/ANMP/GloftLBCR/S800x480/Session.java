// Stand-in for the cloud service SDK's session, which this project does not ship. It loads the
// game's named feed (its remote settings) for a language from the cloud service (CloudClient's
// serviceUrl), keeps the last answer as JSON and tells how its refresh stands. Its key is the one
// the service gave at login.
package com.solsatra.android.ANMP.GloftLBCR.S800x480;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

public final class Session
{
    private static Session instance;
    /** 0 after the last load, else its HTTP status, or -1 when the service could not be reached. */
    private static volatile int errorCode;
    /** 0: a refresh is due; 2: one runs; 1: one has ended (reported once); 3: up to date. */
    private volatile int refreshState;
    private volatile boolean feedReady;
    private volatile BillingRequest response;
    private String feedName;
    private String feedPath;
    private String feedLanguage;

    private Session()
    {
    }

    public static synchronized Session getInstance()
    {
        if (instance == null)
            instance = new Session();
        return instance;
    }

    public static int getErrorCode()
    {
        return errorCode;
    }

    public int getRefreshState()
    {
        int state = refreshState;
        if (state == 1)
            refreshState = 3;
        return state;
    }

    public BillingRequest getResponse()
    {
        return response;
    }

    public boolean isFeedReady()
    {
        return feedReady;
    }

    public String getKey()
    {
        return CloudClient.key;
    }

    /** The player's profile is ready: the feed is due a refresh. */
    public static synchronized void onProfileReady()
    {
        if (instance != null)
            instance.refreshState = 0;
    }

    /**
     * Loads the feed on a thread of its own. While the service can't give it, the copy the game
     * ships in its data at path (JSON text, read as GLLib reads the data), if there is one, stands in.
     */
    public void loadFeed(String name, String path, String language)
    {
        feedName = name;
        feedPath = path;
        feedLanguage = language;
        new Thread(() -> {
            if (fetch(1) || loadShippedCopy())
                feedReady = true;
        }, "feed load").start();
    }

    /** Loads the feed again on a thread of its own, trying up to attempts times. */
    public void refresh(int attempts)
    {
        refreshState = 2;
        new Thread(() -> {
            fetch(attempts);
            refreshState = 1;
        }, "feed refresh").start();
    }

    private boolean fetch(int attempts)
    {
        for (int i = 0; i < attempts; i++)
        {
            try
            {
                String[] answer = CloudClient.exchange("GET", "feed/" + CloudClient.encode(feedName)
                        + "?lang=" + CloudClient.encode(feedLanguage), null);
                errorCode = answer[0].equals("200") ? 0 : Integer.parseInt(answer[0]);
                if (errorCode == 0)
                {
                    response = new BillingRequest(answer[1]);
                    return true;
                }
            }
            catch (IOException e)
            {
                errorCode = -1;
            }
        }
        return false;
    }

    private boolean loadShippedCopy()
    {
        byte[] data = GLLib.readAsset(feedPath);
        if (data == null)
            return false;
        response = new BillingRequest(new String(data, StandardCharsets.UTF_8));
        return true;
    }
}
