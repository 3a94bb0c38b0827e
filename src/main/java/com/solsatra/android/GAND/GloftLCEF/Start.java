/*
 * Configures a game launch from onCreate: it first writes a long run of static settings into
 * WrapperConfig, DeviceInfo and the classes e and c, and only then calls the parent onCreate.
 * Unless DeviceInfo.shouldSkipLaunch reports true, it prepares LaunchHelper, sets GameLauncher's
 * static screen size and name, constructs a GameLauncher, collects device details and finishes the
 * activity. Both paths then start the license checker. The remaining callbacks call the parent
 * first and then forward resume, pause and activity results to AdManager and IapController.
 */
package com.solsatra.android.GAND.GloftLCEF;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.Display;
import android.view.WindowManager;

import com.solsatra.android.wrapper.DeviceInfo;
import com.solsatra.android.wrapper.LaunchHelper;
import com.solsatra.android.wrapper.WrapperConfig;

import javax.microedition.c.a_2;
import javax.microedition.c.e;
import javax.microedition.lcdui.c;

public class Start extends a_2
{

  @Override
public void onCreate(Bundle savedInstanceState)
  {
    // Stores this activity in e.atW as the very first step, ahead of every setting below.
    e.atW = this;
    WrapperConfig.screenOrientation = "sensorLandscape";
    String modelLine = "Phone Model: " + Build.MODEL;
    String sdkLine = "Phone SDK: " + Build.VERSION.SDK_INT;
    Display display = ((WindowManager)getSystemService("window")).getDefaultDisplay();
    int width = display.getWidth();
    int height = display.getHeight();
    String widthLine = "Phone Width: " + width;
    String heightLine = "Phone Height: " + height;
    c.setScale(1.0F, 1.0F);
    // Compares fixed literals, so the results are constant: "Multiple_axis_auto_align" differs
    // from "Single_axis_auto_align" and gives false here, while the next line compares equal
    // strings, gets 0 and sets true.
    WrapperConfig.singleAxisAutoAlign = "Multiple_axis_auto_align".compareTo("Single_axis_auto_align") == 0;
    WrapperConfig.multipleAxisAutoAlign = "Multiple_axis_auto_align".compareTo("Multiple_axis_auto_align") == 0;
    c.U(false);
    c.W(false);
    c.fZ(-7);
    c.ga(-8);
    e.atZ = false;
    e.auK = false;
    e.aub = false;
    e.auc = false;
    e.auf = false;
    e.auJ = true;
    e.aud = true;
    e.aue = false;
    e.aum = false;
    e.ava = 5;
    WrapperConfig.debugLogs = false;
    WrapperConfig.verboseLogs = false;
    WrapperConfig.showStatusBar = false;
    WrapperConfig.showNavigationBar = false;
    WrapperConfig.useAlternateKeys = (false);
    // Set to false here, which keeps the tracking bridge at the end of onCreate from starting.
    WrapperConfig.trackingEnabled = false;
    DeviceInfo.primaryMode = 2;
    DeviceInfo.secondaryMode = 1;
    DeviceInfo.thirdMode = 1;
    DeviceInfo.fourthMode = 0;
    DeviceInfo.fifthMode = 0;
    e.aun = true;
    e.aus = true;
    e.aut = "USE_IAP_GL_SHOP";
    e.auo = true;
    e.aup = false;
    e.auq = false;
    e.auB = "";
    e.auu = false;
    e.auv = false;
    e.auw = true;
    e.aux = true;
    e.auy = true;
    e.auz = false;
    WrapperConfig.soundEnabled = true;
    WrapperConfig.vibrationEnabled = true;
    e.auA = false;
    e.auj = false;
    e.auk = true;
    WrapperConfig.distributionCode = "GAND";
    WrapperConfig.useDemoMode = false;
    WrapperConfig.useTestServer = false;
    WrapperConfig.extraParams = "";
    WrapperConfig.gameCode = "BFLL";
    WrapperConfig.gameCodeAlt = "BFL4";
    WrapperConfig.useOfflineMode = (false);
    WrapperConfig.useCloudSave = (false);
    WrapperConfig.gameVersion = "14.0";
    WrapperConfig.allowRotation = (true);
    e.auF = false;
    e.auG = false;
    e.aug = true;
    WrapperConfig.distributionCode = WrapperConfig.distributionCode;
    e.VERSION = "40500";
    e.aui = "4.0.5";
    WrapperConfig.buildType = 1;
    WrapperConfig.crashReporting = (false);
    WrapperConfig.analyticsEnabled = (false);
    WrapperConfig.adsEnabled = (false);
    WrapperConfig.pushEnabled = (false);
    WrapperConfig.fullScreen = (true);
    WrapperConfig.startMode = 0;
    e.auY = false;
 // Both branches call the parent onCreate; when the check returns true, launcher setup and finish
 // are skipped, yet the license checker below still starts.
 if(com.solsatra.android.wrapper.DeviceInfo.shouldSkipLaunch(this, ""))
 {
    super.onCreate(savedInstanceState);
  } else
 {
    super.onCreate(savedInstanceState);
    String modelInfo = " Phone model " + Build.MODEL;
    String sdkInfo = " Phone sdk " + Build.VERSION.SDK_INT;
    // API level 19 is Android 4.4 KitKat; on older releases kitKatOrLater keeps whatever value it
    // already had.
    if(Build.VERSION.SDK_INT >= 19)
    WrapperConfig.kitKatOrLater = (true);
	LaunchHelper.prepare(this);
	e.auL = true;
    	com.solsatra.android.wrapper.GameLauncher.screenWidth = 800;
    	com.solsatra.android.wrapper.GameLauncher.screenHeight = 480;
    	com.solsatra.android.wrapper.GameLauncher.gameName = "GloftLCEF";
    	com.solsatra.android.wrapper.GameLauncher.launchEnabled = true;
    // Splitting an empty string on a comma yields a one-element array holding an empty string, not
    // an empty array, and that is what both list arguments receive.
    new com.solsatra.android.wrapper.GameLauncher(this, 0.01F, "".split(","), "".split(","), "com.solsatra.android.GAND.GloftLCEF");
    com.solsatra.android.wrapper.GameLauncher.collectDeviceInfo(getPackageManager(), ((WindowManager)getSystemService("window")).getDefaultDisplay());
    // finish only asks for the activity to close, so the assignments after it and the license
    // check still run in this call.
    finish();
    WrapperConfig.restartRequired = false;
    WrapperConfig.launchArgs = "";
    WrapperConfig.launchReferrer = "";
    WrapperConfig.launchHandled = false;
  }
    com.solsatra.android.ANMP.GloftLBCR.LicenseChecker.start();
    // Tracking runs only when the settings above turn it on.
    if(WrapperConfig.trackingEnabled)
    com.solsatra.android2d.bridge.NativeBridge.init(WrapperConfig.gameCode, WrapperConfig.gameVersion, getString(com.solsatra.android.ANMP.GloftLBCR.R.string.tracking_config_url), WrapperConfig.distributionCode);
  }
	
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
	}
	
	@Override
	protected void onResume()
	{
		super.onResume();
		com.solsatra.android.ANMP.GloftLBCR.AdManager.getInstance().onResume();
		// Blocks the calling thread for one second after the ad manager resumes; any exception,
		// interruption included, is ignored.
		try{
			Thread.sleep(1000);
		}
		catch(Exception e){}
		if(e.auL)
		return;
	}
	
	@Override
	protected void onPause()
	{
		super.onPause();
		com.solsatra.android.ANMP.GloftLBCR.AdManager.getInstance().onPause();
	}
	
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
  {
    super.onActivityResult(requestCode, resultCode, data);
    // Every result reaches the parent first and is then passed unchanged to IapController,
    // whatever the request code.
    com.solsatra.android2d.iap.IapController.handleActivityResult(requestCode, resultCode, data);
  }
}
