/*
 * Static facade that forwards asset, text, task and setting calls to the 800x480 build, reading
 * asset paths and the screen key from ScreenConfig and everything else from ScreenController. When
 * DeviceInfo.resolution lacks that substring, getters return null, the flag check returns true and
 * the void methods do nothing. The federation getters are aliases over the screen-text getters and
 * share their matching and null results, with getScreenTextB's placeholder fallback as the one
 * exception.
 */
package com.solsatra.android.ANMP.GloftLBCR;

import com.solsatra.android.wrapper.DeviceInfo;
import com.solsatra.android2d.iap.IapController;
import com.solsatra.android2d.socialnetwork.SocialSession;

// Forwards each call to the build that matches the device resolution.
public class ResolutionDispatch
{
	/**
	 * Every method matches DeviceInfo.resolution by substring against 800x480, the one build
	 * built. A null resolution throws NullPointerException.
	 */
	public static String getAssetPathA()
	{
		String assetPath = null;
		// indexOf matches anywhere, so a resolution such as "800x480x2" also selects this build,
		// while "480x800" does not.
		if (DeviceInfo.resolution.indexOf("800x480") >= 0)
		{
			assetPath = com.solsatra.android.ANMP.GloftLBCR.S800x480.ScreenConfig.assetPathA();
		}
		return assetPath;
	}

	public static String getAssetPathB()
	{
		String assetPath = null;
		if (DeviceInfo.resolution.indexOf("800x480") >= 0)
		{
			assetPath = com.solsatra.android.ANMP.GloftLBCR.S800x480.ScreenConfig.assetPathB();
		}
		return assetPath;
	}

	public static void initScreenAssets()
	{
		if (DeviceInfo.resolution.indexOf("800x480") >= 0)
		{
			// Callers get no signal when setup is skipped on an unmatched device.
			com.solsatra.android.ANMP.GloftLBCR.S800x480.ScreenController.init();
		}
	}

	public static String getScreenTextA()
	{
		String text = null;
		if (DeviceInfo.resolution.indexOf("800x480") >= 0)
		{
			text = com.solsatra.android.ANMP.GloftLBCR.S800x480.ScreenController.textA();
		}
		return text;
	}

	public static String getScreenTextB()
	{
		String text = null;
		if (DeviceInfo.resolution.indexOf("800x480") >= 0)
		{
			text = com.solsatra.android.ANMP.GloftLBCR.S800x480.ScreenController.textB();
		}
		// An unmatched resolution leaves text null, so the placeholder is used there too; an empty
		// string from the build counts as missing.
		if (text == null || text.equals(""))
		{
			text = IapController.getPlaceholder();
		}
		return text;
	}

	public static String getScreenTextC()
	{
		String text = null;
		if (DeviceInfo.resolution.indexOf("800x480") >= 0)
		{
			text = com.solsatra.android.ANMP.GloftLBCR.S800x480.ScreenController.textC();
		}
		return text;
	}

	public static String getScreenTextD()
	{
		String text = null;
		if (DeviceInfo.resolution.indexOf("800x480") >= 0)
		{
			text = com.solsatra.android.ANMP.GloftLBCR.S800x480.ScreenController.textD();
		}
		return text;
	}

	public static String getScreenTextE()
	{
		String text = null;
		if (DeviceInfo.resolution.indexOf("800x480") >= 0)
		{
			text = com.solsatra.android.ANMP.GloftLBCR.S800x480.ScreenController.textE();
		}
		return text;
	}

	public static void startScreenTask(int type, String name)
	{
		if (DeviceInfo.resolution.indexOf("800x480") >= 0)
		{
			// Arguments pass through unchanged; nothing is checked here.
			com.solsatra.android.ANMP.GloftLBCR.S800x480.ScreenController.startTask(type, name);
		}
	}

	public static void dispatchScreenEvent(int type, String name, int event, int value, String text, String detail)
	{
		if (DeviceInfo.resolution.indexOf("800x480") >= 0)
		{
			// All six values pass through unchanged to the build's event handler.
			com.solsatra.android.ANMP.GloftLBCR.S800x480.ScreenController.dispatchEvent(type, name, event, value, text, detail);
		}
	}

	public static String getScreenKeyA()
	{
		String key = null;
		if (DeviceInfo.resolution.indexOf("800x480") >= 0)
		{
			key = com.solsatra.android.ANMP.GloftLBCR.S800x480.ScreenConfig.screenKey();
		}
		return key;
	}

	public static boolean isScreenFlagSet()
	{
		// The true default means an unmatched device reports the flag as set, unlike the string
		// getters, which report null.
		boolean flag = true;
		if (DeviceInfo.resolution.indexOf("800x480") >= 0)
		{
			flag = com.solsatra.android.ANMP.GloftLBCR.S800x480.ScreenConfig.isFlagSet();
		}
		return flag;
	}

	public static SocialSession createSocialSession()
	{
		// every resolution uses the same session type
		if (DeviceInfo.resolution.indexOf("320x240") < 0 && DeviceInfo.resolution.indexOf("480x320") < 0)
		{
			DeviceInfo.resolution.indexOf("800x480");
		}
		return new SocialSession();
	}

	/**
	 * For an unmatched resolution this does nothing.
	 */
	public static void setScreenIndex(int index, String name)
	{
		if (DeviceInfo.resolution.indexOf("800x480") >= 0)
		{
			com.solsatra.android.ANMP.GloftLBCR.S800x480.ScreenController.setIndex(index, name);
		}
	}

	public static void setScreenValue(int value, String name)
	{
		if (DeviceInfo.resolution.indexOf("800x480") >= 0)
		{
			com.solsatra.android.ANMP.GloftLBCR.S800x480.ScreenController.setValue(value);
		}
	}

	public static void notifyScreenChange(String name, String value)
	{
		if (DeviceInfo.resolution.indexOf("800x480") >= 0)
		{
			com.solsatra.android.ANMP.GloftLBCR.S800x480.ScreenController.notifyChange();
		}
	}

	public static void setScreenEnabled(boolean enabled)
	{
		if (DeviceInfo.resolution.indexOf("800x480") >= 0)
		{
			com.solsatra.android.ANMP.GloftLBCR.S800x480.ScreenController.setEnabled(enabled);
		}
	}

	public static void toggleScreenMode(boolean mode)
	{
		if (DeviceInfo.resolution.indexOf("800x480") >= 0)
		{
			com.solsatra.android.ANMP.GloftLBCR.S800x480.ScreenController.toggleMode(mode);
		}
	}

	public static void setScreenLevel(int level)
	{
		// Levels pass through as given; no range is applied here.
		if (DeviceInfo.resolution.indexOf("800x480") >= 0)
		{
			com.solsatra.android.ANMP.GloftLBCR.S800x480.ScreenController.setLevel(level);
		}
	}

	public static void setScreenName(String name)
	{
		if (DeviceInfo.resolution.indexOf("800x480") >= 0)
		{
			com.solsatra.android.ANMP.GloftLBCR.S800x480.ScreenController.setName();
		}
	}

	/**
	 * The federation values the purchase layer sends in CRM mode, from the build's screen texts:
	 * the cloud service's address, the session key, the account, the profile id and the device id.
	 * No data centre is known; the federation is online while a session key is held.
	 */
	public static String getServerUrl()
	{
		// The server address is textC, so it is null wherever the build is not selected.
		return getScreenTextC();
	}

	public static String getAccessToken()
	{
		// The session key is textE; isFederationOnline tests the same value.
		return getScreenTextE();
	}

	public static String getCredentials()
	{
		// Credentials come from textA, which has no fallback, so they are null on an unmatched
		// device.
		return getScreenTextA();
	}

	public static String getFedClientId()
	{
		return getScreenTextD();
	}

	public static String getFederationDc()
	{
		// Returns null on every device, whatever the resolution.
		return null;
	}

	public static String getDeviceId()
	{
		// Through getScreenTextB's fallback this can be non-null even on an unmatched device,
		// unlike the other federation getters.
		return getScreenTextB();
	}

	public static boolean isFederationOnline()
	{
		// An unmatched device has a null getScreenTextE, so it always reports offline.
		return getScreenTextE() != null;
	}
}
