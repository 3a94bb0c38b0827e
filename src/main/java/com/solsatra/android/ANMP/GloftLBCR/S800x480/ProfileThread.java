/*
 * Runs one queued ProfileManager operation off the caller's thread, stores its code in
 * ProfileManager.result, and clears ProfileManager.busy when done.
 */
package com.solsatra.android.ANMP.GloftLBCR.S800x480;

final class ProfileThread extends Thread
{
  private final ProfileManager profile;
  
  ProfileThread(ProfileManager manager, Object[] args)
  {
    profile = manager;
    this.args = args;
  }
  
  private Object[] args = null;
  
  @Override
  public final void run()
  {
    // With showWelcome off, busy is cleared and nothing runs.
    if (!Screen.showWelcome) {
      ProfileManager.busy = false;
      return;
    }
    // The code comes from static pendingOp rather than args[0], and args[1] and args[2] carry the
    // profile and options. An unknown code leaves result unchanged.
    switch (ProfileManager.pendingOp)
    {
    case 0: 
      ProfileManager.result = profile.initProfile((String)args[1]);
      break;
    case 1: 
      ProfileManager.result = profile.refreshProfile();
      break;
    case 2: 
      ProfileManager.result = profile.deleteProfileFields();
      break;
    case 3: 
      ProfileManager.result = profile.deleteProfile();
      break;
    case 4: 
      ProfileManager.result = profile.sendUpdate((BillingRequest)args[1], (String)args[2]);
      
      break;
    case 5: 
      ProfileManager.result = profile.mergeProfile((BillingRequest)args[1], (String)args[2]);
      
      break;
    case 6: 
      ProfileManager.result = profile.setProfileField((BillingRequest)args[1], (String)args[2]);
      break;
    }
    ProfileManager.busy = false;
    GLLib.debugLog("oss: thread ended");
  }
}
