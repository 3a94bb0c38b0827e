/*
 * Runs one queued profile operation on its own thread. ProfileSync.queueOperation sets busy and
 * pendingOperation from args[0] before starting the task. run dispatches on pendingOperation to
 * the matching ProfileSync call and stores its return in ProfileSync.resultCode. It then clears
 * busy, since queueOperation refuses a new operation while busy is set.
 */
package com.solsatra.android.ANMP.GloftLBCR.S320x240;

//ProfileSyncTask: 
// should handle the request as new Thread to handle the Asynchronic calls
final class ProfileSyncTask extends Thread
{
	private final ProfileSync profile;
	/**
	 * args[1] is the user id for initialize, or the JsonNode update for codes 4 to 6, with args[2]
	 * as the url.
	 */
	private Object[] args;

  ProfileSyncTask( ProfileSync profile, Object[] operationArgs )
  { 
    this.profile = profile;
	  args = operationArgs;
	}

	@Override
	public final void run()
	{
    if( GameConfig.safeAreaInsets )
    {
      // Codes outside 0 to 6 match no case and leave resultCode unchanged, but busy is still
      // cleared below.
      switch( ProfileSync.pendingOperation )
      {
      case 0:
		  {	// initialize

          int result = 0;
          
          // An already initialized profile is left alone, and the result stays 0.
          if( !profile.initialized )
          {
           // When ScreenAssets is not available, no request is made and the result is -21.
           if( !ScreenAssets.isAvailable() )
            {
              result = -21;
            }
            else
            {
            	profile.encryptedProfile = "";
				      profile.userId = (String) args[ 1 ];

                // dummy remote profile used to filter the synced fields
                JsonNode player = new JsonNode();
                // filterSyncableFields and updateProfile keep an update key only if it starts with
                // "_" or appears in this node with a compatible class, so the keys added here
                // decide what can be synced.
                player.put("credential", "gllive:myuser");
                player.put("created", "2012-01-10 13:37:17Z");
                player.put("modified", "2012-01-10 13:37:17Z");
                player.put("last_session", "2012-01-10 13:37:17Z");
                player.putInt("total_spent", 123);
                player.put("total_spent_currency", "eur");
                player.put("last_purchase", "2012-01-10 13:37:17Z");
                player.put("adid", "fsdfsfd");
                player.put("operation", "fasdfsdf");

                JsonNode[] devices = new JsonNode[1];

                devices[0] = new JsonNode();
                devices[0].put("id", "id");
                devices[0].put("model", "Samsung_GT-I9000");
                devices[0].put("carrier", "WIFI Country Operation");


                JsonNode[] stores = new JsonNode[2];

                stores[0] = new JsonNode();
                stores[0].put("name","ios");
                stores[0].put("currency","usd");

                stores[1] = new JsonNode();
                stores[1].put("name","creditcard");
                stores[1].put("currency","pes");

                devices[0].put("valid_stores", stores);
                devices[0].put("download_code", "12312313");

                player.put("devices", devices);

                player.putInt("level", 3);
                player.putInt("xp", 1000);
                player.putInt("total_playtime", 144);
                player.put("country", "ca");
                player.put("language", "fr");
                
                JsonNode inventory = new JsonNode();
                inventory.putInt("cash", 123);
                inventory.putInt("coins", 123);
                player.put("inventory", inventory);

                // encodeProfile uses the encryptionKey that initialize stored before queuing this
                // task.
                profile.encryptedRemoteProfile = profile.encodeProfile(player);

              result = profile.refreshProfile();

              // initialized is set only after a successful refresh, so a failed attempt leaves it
              // false and a later initialize runs the whole setup again.
              if( result == 0 )
              {
                profile.initialized = true;
                ConfigManager.saveConfig();
              }
            }
          }
        
          ProfileSync.resultCode = result;
        
          break;
		  }
	  case 1:	// refreshProfile
          ProfileSync.resultCode = profile.refreshProfile();
		      break;
      case 2:	// deleteCtProfile
          ProfileSync.resultCode = profile.deleteCtProfile();
		      break;		
      case 3:	// deleteProfile
          ProfileSync.resultCode = profile.deleteProfile();
          break;
  	  case 4:	// updateProfile
          ProfileSync.resultCode = profile.updateProfile((JsonNode)args[1], (String)args[2]);
          break;	
      case 5:	// mergeProfile
          ProfileSync.resultCode = profile.mergeProfile((JsonNode)args[1], (String)args[2]);
          break;
      case 6:	// setProfileField
          ProfileSync.resultCode = profile.setProfileField((JsonNode)args[1], (String)args[2]);
          break;
    }
	}
  
    // Cleared only after resultCode is written, so a caller that waits for busy to drop reads the
    // finished result.
    ProfileSync.busy = false;
  
    GLLib.log("oss: thread ended");

  }
}
