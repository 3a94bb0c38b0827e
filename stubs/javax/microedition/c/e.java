// Stand-in for the J2ME-on-Android runtime's MIDlet class (obfuscated name e), which this project
// does not ship: the base of the game's MIDlet, the runtime's static settings that the launcher
// writes, and the MIDP services the game asks of its MIDlet.
package javax.microedition.c;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.view.WindowManager;

import java.io.InputStream;
import java.util.Properties;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.c;

public abstract class e
{
    /** The Activity that hosts the runtime. */
    public static Activity atW;
    /** The running MIDlet. */
    public static e atV;
    public static String VERSION;
    /** Game version. */
    public static String aui;
    /** State of a system dialog shown over the game: 1 shown, 2 dismissed with BACK. */
    public static int auT;
    /** Set once the launcher has prepared the runtime. */
    public static boolean auL;
    public static int ava;
    public static String aut;
    public static String auB;
    public static boolean atZ, auK, aub, auc, auf, auJ, aud, aue, aum, aun, aus, auo, aup, auq, auu, auv, auw,
        aux, auy, auz, auA, auj, auk, auF, auG, aug, auY;

    private static final String RECORDS = "midlet_records";
    private Properties appProperties;

    protected abstract void startApp();

    protected abstract void pauseApp();

    protected abstract void destroyApp(boolean unconditional);

    /** Shows the canvas on the host's screen. */
    public void setCurrent(c canvas)
    {
        ((a_2) atW).show(canvas);
    }

    /** Pauses the application, as the system does when the app leaves the screen. */
    public void stopApp()
    {
        ((a_2) atW).pauseRuntime();
    }

    /** Ends the application. */
    public void exitApp()
    {
        destroyApp(true);
        atW.finish();
    }

    /** A value the runtime stored under a name, or null. */
    public static String a(Context context, String name)
    {
        return context.getSharedPreferences(RECORDS, Context.MODE_PRIVATE).getString(name, null);
    }

    /**
     * "MIDlet://minimize" sends the app to the back, "MIDlet://allowSleep" and "MIDlet://stayAwake"
     * set whether the screen may sleep; any other URL is opened by the system.
     */
    public boolean platformRequest(String url) throws ConnectionNotFoundException
    {
        Log.i("MIDlet", "platformRequest " + url);
        if ("MIDlet://minimize".equals(url))
            atW.moveTaskToBack(true);
        else if ("MIDlet://allowSleep".equals(url))
            atW.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        else if ("MIDlet://stayAwake".equals(url))
            atW.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        else
            try
            {
                Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                atW.startActivity(view);
                Log.i("MIDlet", "started " + view.getAction() + " " + view.getData());
            }
            catch (RuntimeException ex)
            {
                throw new ConnectionNotFoundException(url);
            }
        return false;
    }

    /** A property of the application, from the asset "app.properties"; null when absent. */
    public String getAppProperty(String key)
    {
        if (appProperties == null)
        {
            appProperties = new Properties();
            try (InputStream in = atW.getAssets().open("app.properties"))
            {
                appProperties.load(in);
            }
            catch (Exception ex)
            {
            }
        }
        return appProperties.getProperty(key);
    }
}
