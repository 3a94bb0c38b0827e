package com.solsatra.android.ANMP.GloftLBCR.S480x320;

/**
 * Runs one queued operation off the caller's thread and stores its result in
 * ProfileManager.resultCode.
 */
final class ProfileTask extends Thread
{
  private final ProfileManager manager;
  private Object[] args;

  ProfileTask(ProfileManager manager, Object[] args)
  {
    this.manager = manager;
    this.args = args;
  }

  @Override
  public final void run()
  {
    if (GameConfig.onlineEnabled)
    {
      // The operation comes from the static pendingOperation set in queueTask, not from args[0].
      switch (ProfileManager.pendingOperation)
      {
      case 0:
        ProfileManager.resultCode = manager.init((String)args[1]);
        break;
      case 1:
        ProfileManager.resultCode = manager.refreshProfile();
        break;
      case 2:
        ProfileManager.resultCode = manager.resetProfile();
        break;
      case 3:
        ProfileManager.resultCode = manager.deleteProfile();
        break;
      case 4:
        ProfileManager.resultCode = manager.updateProfile((JsonObject)args[1], (String)args[2]);
        break;
      case 5:
        ProfileManager.resultCode = manager.mergeProfile((JsonObject)args[1], (String)args[2]);
        break;
      case 6:
        ProfileManager.resultCode = manager.setProfileField((JsonObject)args[1], (String)args[2]);
        break;
      default:
        break;
      }
    }
    // Cleared only after resultCode is written, so a caller that sees busy false can read
    // getResult. Unknown codes, and a run with onlineEnabled off, also clear it.
    ProfileManager.busy = false;
    GLLib.debugPrint("oss: thread ended");
  }
}
