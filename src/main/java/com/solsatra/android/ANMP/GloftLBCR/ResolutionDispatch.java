package com.solsatra.android.ANMP.GloftLBCR;

import com.solsatra.android.wrapper.DeviceInfo;
import com.solsatra.android2d.iap.IapController;
import com.solsatra.android2d.socialnetwork.SocialSession;

// Forwards each call to the build that matches the device resolution.
public class ResolutionDispatch
{
	/**
	 * Every method matches DeviceInfo.resolution by substring in the order 320x240, 480x320,
	 * 800x480, and the first hit wins. "1320x2400" contains "320x240" and takes the first branch.
	 * A null resolution throws NullPointerException.
	 */
	public static String getAssetPathA()
	{
		// Null when no known resolution matches, so callers must handle null.
		String assetPath = null;
		if (DeviceInfo.resolution.indexOf("320x240") >= 0)
		{
			assetPath = com.solsatra.android.ANMP.GloftLBCR.S320x240.ScreenConfig.assetPathA();
		}
		else if (DeviceInfo.resolution.indexOf("480x320") >= 0)
		{
			assetPath = com.solsatra.android.ANMP.GloftLBCR.S480x320.ScreenConfig.assetPathA();
		}
		else if (DeviceInfo.resolution.indexOf("800x480") >= 0)
		{
			assetPath = com.solsatra.android.ANMP.GloftLBCR.S800x480.ScreenConfig.assetPathA();
		}
		return assetPath;
	}

	/**
	 * Keep the branch order the same in every method, or one device could take assets from one
	 * build and text from another.
	 */
	public static String getAssetPathB()
	{
		String assetPath = null;
		if (DeviceInfo.resolution.indexOf("320x240") >= 0)
		{
			assetPath = com.solsatra.android.ANMP.GloftLBCR.S320x240.ScreenConfig.assetPathB();
		}
		else if (DeviceInfo.resolution.indexOf("480x320") >= 0)
		{
			assetPath = com.solsatra.android.ANMP.GloftLBCR.S480x320.ScreenConfig.assetPathB();
		}
		else if (DeviceInfo.resolution.indexOf("800x480") >= 0)
		{
			assetPath = com.solsatra.android.ANMP.GloftLBCR.S800x480.ScreenConfig.assetPathB();
		}
		return assetPath;
	}

	/**
	 * For an unmatched resolution nothing is initialised and no error is raised.
	 */
	public static void initScreenAssets()
	{
		if (DeviceInfo.resolution.indexOf("320x240") >= 0)
		{
			com.solsatra.android.ANMP.GloftLBCR.S320x240.ScreenController.init();
		}
		else if (DeviceInfo.resolution.indexOf("480x320") >= 0)
		{
			com.solsatra.android.ANMP.GloftLBCR.S480x320.ScreenController.init();
		}
		else if (DeviceInfo.resolution.indexOf("800x480") >= 0)
		{
			com.solsatra.android.ANMP.GloftLBCR.S800x480.ScreenController.init();
		}
	}

	/**
	 * Null for an unmatched resolution.
	 */
	public static String getScreenTextA()
	{
		String text = null;
		if (DeviceInfo.resolution.indexOf("320x240") >= 0)
		{
			text = com.solsatra.android.ANMP.GloftLBCR.S320x240.ScreenController.textA();
		}
		else if (DeviceInfo.resolution.indexOf("480x320") >= 0)
		{
			text = com.solsatra.android.ANMP.GloftLBCR.S480x320.ScreenController.textA();
		}
		else if (DeviceInfo.resolution.indexOf("800x480") >= 0)
		{
			text = com.solsatra.android.ANMP.GloftLBCR.S800x480.ScreenController.textA();
		}
		return text;
	}

	public static String getScreenTextB()
	{
		String text = null;
		if (DeviceInfo.resolution.indexOf("320x240") >= 0)
		{
			text = com.solsatra.android.ANMP.GloftLBCR.S320x240.ScreenController.textB();
		}
		else if (DeviceInfo.resolution.indexOf("480x320") >= 0)
		{
			text = com.solsatra.android.ANMP.GloftLBCR.S480x320.ScreenController.textB();
		}
		else if (DeviceInfo.resolution.indexOf("800x480") >= 0)
		{
			text = com.solsatra.android.ANMP.GloftLBCR.S800x480.ScreenController.textB();
		}
		// Null and empty text both become the IapController placeholder, so this getter never
		// returns null for an unmatched resolution, unlike the other text getters.
		if (text == null || text.equals(""))
		{
			text = IapController.getPlaceholder();
		}
		return text;
	}

	/**
	 * Null for an unmatched resolution.
	 */
	public static String getScreenTextC()
	{
		String text = null;
		if (DeviceInfo.resolution.indexOf("320x240") >= 0)
		{
			text = com.solsatra.android.ANMP.GloftLBCR.S320x240.ScreenController.textC();
		}
		else if (DeviceInfo.resolution.indexOf("480x320") >= 0)
		{
			text = com.solsatra.android.ANMP.GloftLBCR.S480x320.ScreenController.textC();
		}
		else if (DeviceInfo.resolution.indexOf("800x480") >= 0)
		{
			text = com.solsatra.android.ANMP.GloftLBCR.S800x480.ScreenController.textC();
		}
		return text;
	}

	/**
	 * Null for an unmatched resolution.
	 */
	public static String getScreenTextD()
	{
		String text = null;
		if (DeviceInfo.resolution.indexOf("320x240") >= 0)
		{
			text = com.solsatra.android.ANMP.GloftLBCR.S320x240.ScreenController.textD();
		}
		else if (DeviceInfo.resolution.indexOf("480x320") >= 0)
		{
			text = com.solsatra.android.ANMP.GloftLBCR.S480x320.ScreenController.textD();
		}
		else if (DeviceInfo.resolution.indexOf("800x480") >= 0)
		{
			text = com.solsatra.android.ANMP.GloftLBCR.S800x480.ScreenController.textD();
		}
		return text;
	}

	/**
	 * Null for an unmatched resolution.
	 */
	public static String getScreenTextE()
	{
		String text = null;
		if (DeviceInfo.resolution.indexOf("320x240") >= 0)
		{
			text = com.solsatra.android.ANMP.GloftLBCR.S320x240.ScreenController.textE();
		}
		else if (DeviceInfo.resolution.indexOf("480x320") >= 0)
		{
			text = com.solsatra.android.ANMP.GloftLBCR.S480x320.ScreenController.textE();
		}
		else if (DeviceInfo.resolution.indexOf("800x480") >= 0)
		{
			text = com.solsatra.android.ANMP.GloftLBCR.S800x480.ScreenController.textE();
		}
		return text;
	}

	/**
	 * Like every void method here, this silently does nothing when no resolution matches.
	 */
	public static void startScreenTask(int type, String name)
	{
		if (DeviceInfo.resolution.indexOf("320x240") >= 0)
		{
			com.solsatra.android.ANMP.GloftLBCR.S320x240.ScreenController.startTask();
		}
		else if (DeviceInfo.resolution.indexOf("480x320") >= 0)
		{
			com.solsatra.android.ANMP.GloftLBCR.S480x320.ScreenController.startTask();
		}
		else if (DeviceInfo.resolution.indexOf("800x480") >= 0)
		{
			com.solsatra.android.ANMP.GloftLBCR.S800x480.ScreenController.startTask();
		}
	}

	/**
	 * Only event is passed on to the build.
	 */
	public static void dispatchScreenEvent(int type, String name, int event, int value, String text, String detail)
	{
		if (DeviceInfo.resolution.indexOf("320x240") >= 0)
		{
			com.solsatra.android.ANMP.GloftLBCR.S320x240.ScreenController.dispatchEvent(event);
		}
		else if (DeviceInfo.resolution.indexOf("480x320") >= 0)
		{
			com.solsatra.android.ANMP.GloftLBCR.S480x320.ScreenController.dispatchEvent(event);
		}
		else if (DeviceInfo.resolution.indexOf("800x480") >= 0)
		{
			com.solsatra.android.ANMP.GloftLBCR.S800x480.ScreenController.dispatchEvent(event);
		}
	}

	/**
	 * Null for an unmatched resolution.
	 */
	public static String getScreenKeyA()
	{
		String key = null;
		if (DeviceInfo.resolution.indexOf("320x240") >= 0)
		{
			key = com.solsatra.android.ANMP.GloftLBCR.S320x240.ScreenConfig.screenKey();
		}
		else if (DeviceInfo.resolution.indexOf("480x320") >= 0)
		{
			key = com.solsatra.android.ANMP.GloftLBCR.S480x320.ScreenConfig.screenKey();
		}
		else if (DeviceInfo.resolution.indexOf("800x480") >= 0)
		{
			key = com.solsatra.android.ANMP.GloftLBCR.S800x480.ScreenConfig.screenKey();
		}
		return key;
	}

	public static boolean isScreenFlagSet()
	{
		// Starts as true, so an unmatched resolution reports the flag as set.
		boolean flag = true;
		if (DeviceInfo.resolution.indexOf("320x240") >= 0)
		{
			flag = com.solsatra.android.ANMP.GloftLBCR.S320x240.ScreenConfig.isFlagSet();
		}
		else if (DeviceInfo.resolution.indexOf("480x320") >= 0)
		{
			flag = com.solsatra.android.ANMP.GloftLBCR.S480x320.ScreenConfig.isFlagSet();
		}
		else if (DeviceInfo.resolution.indexOf("800x480") >= 0)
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
		// A session is returned even when no resolution matches.
		return new SocialSession();
	}

	/**
	 * Only index is passed on; for an unmatched resolution this does nothing.
	 */
	public static void setScreenIndex(int index, String name)
	{
		if (DeviceInfo.resolution.indexOf("320x240") >= 0)
		{
			com.solsatra.android.ANMP.GloftLBCR.S320x240.ScreenController.setIndex(index);
		}
		else if (DeviceInfo.resolution.indexOf("480x320") >= 0)
		{
			com.solsatra.android.ANMP.GloftLBCR.S480x320.ScreenController.setIndex(index);
		}
		else if (DeviceInfo.resolution.indexOf("800x480") >= 0)
		{
			com.solsatra.android.ANMP.GloftLBCR.S800x480.ScreenController.setIndex(index);
		}
	}

	/**
	 * Only value is passed on; for an unmatched resolution this does nothing.
	 */
	public static void setScreenValue(int value, String name)
	{
		if (DeviceInfo.resolution.indexOf("320x240") >= 0)
		{
			com.solsatra.android.ANMP.GloftLBCR.S320x240.ScreenController.setValue(value);
		}
		else if (DeviceInfo.resolution.indexOf("480x320") >= 0)
		{
			com.solsatra.android.ANMP.GloftLBCR.S480x320.ScreenController.setValue(value);
		}
		else if (DeviceInfo.resolution.indexOf("800x480") >= 0)
		{
			com.solsatra.android.ANMP.GloftLBCR.S800x480.ScreenController.setValue(value);
		}
	}

	/**
	 * The build is notified with no arguments; for an unmatched resolution nothing happens.
	 */
	public static void notifyScreenChange(String name, String value)
	{
		if (DeviceInfo.resolution.indexOf("320x240") >= 0)
		{
			com.solsatra.android.ANMP.GloftLBCR.S320x240.ScreenController.notifyChange();
		}
		else if (DeviceInfo.resolution.indexOf("480x320") >= 0)
		{
			com.solsatra.android.ANMP.GloftLBCR.S480x320.ScreenController.notifyChange();
		}
		else if (DeviceInfo.resolution.indexOf("800x480") >= 0)
		{
			com.solsatra.android.ANMP.GloftLBCR.S800x480.ScreenController.notifyChange();
		}
	}

	/**
	 * For an unmatched resolution the enabled state is not passed anywhere.
	 */
	public static void setScreenEnabled(boolean enabled)
	{
		if (DeviceInfo.resolution.indexOf("320x240") >= 0)
		{
			com.solsatra.android.ANMP.GloftLBCR.S320x240.ScreenController.setEnabled(enabled);
		}
		else if (DeviceInfo.resolution.indexOf("480x320") >= 0)
		{
			com.solsatra.android.ANMP.GloftLBCR.S480x320.ScreenController.setEnabled(enabled);
		}
		else if (DeviceInfo.resolution.indexOf("800x480") >= 0)
		{
			com.solsatra.android.ANMP.GloftLBCR.S800x480.ScreenController.setEnabled(enabled);
		}
	}

	/**
	 * The build toggles with no argument.
	 */
	public static void toggleScreenMode(boolean mode)
	{
		if (DeviceInfo.resolution.indexOf("320x240") >= 0)
		{
			com.solsatra.android.ANMP.GloftLBCR.S320x240.ScreenController.toggleMode();
		}
		else if (DeviceInfo.resolution.indexOf("480x320") >= 0)
		{
			com.solsatra.android.ANMP.GloftLBCR.S480x320.ScreenController.toggleMode();
		}
		else if (DeviceInfo.resolution.indexOf("800x480") >= 0)
		{
			com.solsatra.android.ANMP.GloftLBCR.S800x480.ScreenController.toggleMode();
		}
	}

	/**
	 * For an unmatched resolution the level is not passed anywhere.
	 */
	public static void setScreenLevel(int level)
	{
		if (DeviceInfo.resolution.indexOf("320x240") >= 0)
		{
			com.solsatra.android.ANMP.GloftLBCR.S320x240.ScreenController.setLevel(level);
		}
		else if (DeviceInfo.resolution.indexOf("480x320") >= 0)
		{
			com.solsatra.android.ANMP.GloftLBCR.S480x320.ScreenController.setLevel(level);
		}
		else if (DeviceInfo.resolution.indexOf("800x480") >= 0)
		{
			com.solsatra.android.ANMP.GloftLBCR.S800x480.ScreenController.setLevel(level);
		}
	}

	/**
	 * The build is called with no argument.
	 */
	public static void setScreenName(String name)
	{
		if (DeviceInfo.resolution.indexOf("320x240") >= 0)
		{
			com.solsatra.android.ANMP.GloftLBCR.S320x240.ScreenController.setName();
		}
		else if (DeviceInfo.resolution.indexOf("480x320") >= 0)
		{
			com.solsatra.android.ANMP.GloftLBCR.S480x320.ScreenController.setName();
		}
		else if (DeviceInfo.resolution.indexOf("800x480") >= 0)
		{
			com.solsatra.android.ANMP.GloftLBCR.S800x480.ScreenController.setName();
		}
	}
}
