// Stand-in for the wrapper library's device and host information class, which this project does
// not ship. The runtime host fills in the resolution and attaches its activity and root layout;
// ids come from the platform; links are built from one base URL (System property
// "app.links.base") because the real ones would come from the app's own string resources.
package com.solsatra.android.wrapper;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.ViewGroup;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.UUID;

public class DeviceInfo
{
    /** Screen size such as "800x480"; set by the runtime host before game code runs. */
    public static String resolution = "";

    /** Launch settings written by Start. */
    public static int primaryMode;
    public static int secondaryMode;
    public static int thirdMode;
    public static int fourthMode;
    public static int fifthMode;

    /** Base of every link returned below. */
    public static String linkBase = System.getProperty("app.links.base", "http://localhost:18080/links/");

    /** Last values reported through setOptionCode / setAmountCode. */
    public static String optionCode;
    public static String amountCode;

    /** Timeout of httpGet in milliseconds. */
    public static final int TIMEOUT = 15000;

    private static Activity activity;
    private static ViewGroup rootLayout;

    /** Called by the runtime host: the activity and the root layout the game view sits in. */
    public static void attach(Activity hostActivity, ViewGroup root)
    {
        activity = hostActivity;
        rootLayout = root;
    }

    public static Activity getActivity()
    {
        return activity;
    }

    public static Context getContext()
    {
        return activity;
    }

    public static ViewGroup getRootLayout()
    {
        return rootLayout;
    }

    /**
     * True when no launcher step is needed: no extra data is named, or the app already has it
     * as an asset (file or folder).
     */
    public static boolean shouldSkipLaunch(Activity launching, String extraData)
    {
        if (extraData == null || extraData.length() == 0)
        {
            return true;
        }
        try
        {
            launching.getAssets().open(extraData).close();
            return true;
        }
        catch (IOException notAFile)
        {
            // may still be a folder
        }
        try
        {
            String[] entries = launching.getAssets().list(extraData);
            return entries != null && entries.length > 0;
        }
        catch (IOException e)
        {
            return false;
        }
    }

    // ---- ids ----

    /** Settings.Secure.ANDROID_ID, "" when unknown. */
    public static String getAndroidId()
    {
        Context context = getContext();
        if (context == null)
        {
            return "";
        }
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return id == null ? "" : id;
    }

    /** The telephony device id when the app may read it, else the Android id. */
    @SuppressWarnings("deprecation")
    public static String getDeviceId()
    {
        Context context = getContext();
        if (context != null)
        {
            try
            {
                TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                String id = tm == null ? null : tm.getDeviceId();
                if (id != null && id.length() > 0)
                {
                    return id;
                }
            }
            catch (RuntimeException notAllowed)
            {
                // no READ_PHONE_STATE permission, or not a phone
            }
        }
        return getAndroidId();
    }

    /** An id for this device and this app (name-based UUID of the Android id and package). */
    public static String getHdidfv()
    {
        Context context = getContext();
        String pkg = context == null ? "" : context.getPackageName();
        try
        {
            return UUID.nameUUIDFromBytes((getAndroidId() + ":" + pkg).getBytes("UTF-8")).toString();
        }
        catch (UnsupportedEncodingException e)
        {
            throw new IllegalStateException(e);
        }
    }

    public static String getDeviceName()
    {
        return Build.MODEL;
    }

    public static String getDeviceModel()
    {
        return Build.DEVICE;
    }

    @SuppressWarnings("deprecation")
    public static boolean isNetworkAvailable()
    {
        Context context = getContext();
        if (context == null)
        {
            return false;
        }
        ConnectivityManager cm =
            (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        android.net.NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /** Blocking GET; the body as UTF-8 text, or null on any failure or non-2xx status. */
    public static String httpGet(String url)
    {
        URLConnection connection = null;
        try
        {
            connection = new URL(url).openConnection();
            connection.setConnectTimeout(TIMEOUT);
            connection.setReadTimeout(TIMEOUT);
            if (connection instanceof HttpURLConnection
                    && ((HttpURLConnection) connection).getResponseCode() / 100 != 2)
            {
                return null;
            }
            InputStream in = connection.getInputStream();
            try
            {
                ByteArrayOutputStream body = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                int count;
                while ((count = in.read(buffer)) != -1)
                {
                    body.write(buffer, 0, count);
                }
                return body.toString("UTF-8");
            }
            finally
            {
                in.close();
            }
        }
        catch (IOException e)
        {
            return null;
        }
        finally
        {
            if (connection instanceof HttpURLConnection)
            {
                ((HttpURLConnection) connection).disconnect();
            }
        }
    }

    // ---- links: linkBase + role, with the language as a query ----

    public static String getStoreUrl()
    {
        return link("store", null);
    }

    public static String getSupportLink(String lang)
    {
        return link("support", lang);
    }

    public static String getInfoLink(String lang)
    {
        return link("info", lang);
    }

    public static String getExtraLink(String lang)
    {
        return link("extra", lang);
    }

    public static String getPrimaryUrl(String lang)
    {
        return link("primary", lang);
    }

    public static String getSecondaryUrl(String lang)
    {
        return link("secondary", lang);
    }

    public static String getTertiaryUrl(String lang)
    {
        return link("tertiary", lang);
    }

    public static void setOptionCode(String code)
    {
        optionCode = code;
    }

    public static void setAmountCode(String code)
    {
        amountCode = code;
    }

    private static String link(String role, String lang)
    {
        if (lang == null)
        {
            return linkBase + role;
        }
        try
        {
            return linkBase + role + "?lang=" + URLEncoder.encode(lang, "UTF-8");
        }
        catch (UnsupportedEncodingException e)
        {
            throw new IllegalStateException(e);
        }
    }
}
