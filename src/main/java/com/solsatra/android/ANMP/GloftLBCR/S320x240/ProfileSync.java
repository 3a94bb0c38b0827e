package com.solsatra.android.ANMP.GloftLBCR.S320x240;

import java.io.IOException;

/**
 * Singleton that keeps the local profile as an encrypted string and runs server calls on a
 * background thread. Every entry point does nothing unless GameConfig.safeAreaInsets is set.
 */
public final class ProfileSync {

	String userId;
	String encryptedProfile;
	String encryptedRemoteProfile;
	boolean initialized = false;

	private String encryptionKey = null;

	static int resultCode;
	static int pendingOperation;
	static boolean busy = false;

	private static ProfileSync instance = null;
	private static int lastCallbackId = -1;
	private static String lastResult;
	private static String lastOperation;
	private static int lastStatus;
	private static Exception lastException = null;

	/**
	 * Receives server responses. Only operations whose name starts with "std" are recorded.
	 * waitForResult polls these static fields, so each new response overwrites the previous one.
	 */
	public static void onResponse(int callbackId, String result, String operation, int status, Exception exception)
	{
		if( operation.startsWith("std") )
		{
			lastCallbackId = callbackId;
			lastResult = result;
			lastOperation = operation;
			lastStatus = status;
			lastException = exception;
		}
	}

	public static int getResultCode()
	{
		return resultCode;
	}

	// initialize(user: String, key: String)
	public final boolean initialize(String userId, String key)
	{
		boolean success = false;

		if( GameConfig.safeAreaInsets )
		{
			final Object[] params = {
					new Integer( 0 ), userId,
			};

			// use the encryption key of the config if there is one
			String _cfgKey = ConfigManager.getInstance().getCryptKey();
			if (_cfgKey == null)
			{
				encryptionKey = key;
			}
			else
			{
				encryptionKey = _cfgKey;
			}

			success = queueOperation( params );
		}

		return success;
	}

	// refreshProfileAsync(): request a refresh to server
	public final boolean refreshProfileAsync()
	{
		boolean success = false;

		if( GameConfig.safeAreaInsets )
		{
			final Object[] params = {
					new Integer( 1 ),
			};
			success = queueOperation( params );
		}
		return success;
	}

	// updateProfileAsync(update: JsonNode): set the values in server
	public final boolean updateProfileAsync(JsonNode update)
	{
		boolean success = false;

		if( GameConfig.safeAreaInsets )
		{
			final Object[] params = {
				new Integer( 4 ), update, null
			};
			success = queueOperation( params );
		}

		return success;
	}

	public final boolean isInitialized()
	{
		return initialized;
	}

	// getProfile(result[]) : get the local store profile into result[]
	public final int getProfile(JsonNode result)
	{
		int r = -1;	// error state

		if( GameConfig.safeAreaInsets )
		{
			r = -28;	// PROFILE_NOT_INIT

			if( initialized)
			{
				r = loadEncryptedProfile(encryptedProfile,result);
			}
		}
		return r;
	}

	// getProfileField(field: String, result[]) : get one field of the local store profile into result[]
  public final int getProfileField(String field, JsonNode result)
  {
      int r = -1;         // error state
      if( GameConfig.safeAreaInsets )
      {
        r = -28;          // PROFILE_NOT_INIT

        if( initialized)
        {
            JsonNode jsonData = new JsonNode();
            r = loadEncryptedProfile(encryptedProfile,jsonData);

            if( r == 0 )
            {
                if (jsonData.get(field) != null)
                {    
                    result.put(field, jsonData.get(field));
                }
                else
                {
                    r = -27; // PROF_SYNC_NODE_DOES_NOT_EXIST
                }
            }
        }
      }
      return r;
  }


  /**
   * Blocks the calling thread, polling every 100 ms, until a response with this callback id and
   * operation name arrives. There is no timeout. It sets resultCode to the status when above 200,
   * to -1 when an exception was reported, and to 0 otherwise.
   */
  private void waitForResult(int requiredCallbackId, String operation)
	{
		if( GameConfig.safeAreaInsets )
		{
			boolean isDone = false;
			do
			{
				if( (lastCallbackId == requiredCallbackId) && lastOperation.equals(operation) )
				{
					isDone = true;
				}
				else
				{
					try {
						Thread.sleep(100);
					}
					catch (InterruptedException e) {}		
				}
			}
			while( !isDone );

			// For example, status 404 becomes resultCode 404, which refreshProfile reads as "no
			// remote profile".
			if( lastStatus > 200 )
			{
				resultCode = lastStatus;
			}
			else
			{
				if( lastException != null )
				{
					if( "java.io.IOException".equals(lastException.getClass().getName()) ||
                        "java.net.ConnectException".equals(lastException.getClass().getName()) )
					{
						GLLib.log("No Internet connection");
					}
					resultCode = -1;
				}
				else
				{
					if( lastException != null )
					{
						if( "java.io.IOException".equals(lastException.getClass().getName()) ||
                            "java.net.ConnectException".equals(lastException.getClass().getName()) )
						{
							GLLib.log("No Internet connection");
						}
						resultCode = -1;
					}
					else
					{
						resultCode = 0;
					}
				}
			}

			// Clears the consumed response so that a stale one cannot end a later wait.
			lastCallbackId = -1;
			lastOperation = "";
			lastException = null;
		}

		return;
	}

	// setProfileField set only requested field
	final int setProfileField(JsonNode pField, final String url)
	{
		int r = -28;
		if( !initialized)
		{ // PROFILE_NOT_INIT
		}
		else
		{
			int nKids = pField.childCount;
			if (nKids > 0)
			{
				String pNodeName = pField.childNames[0];

				JsonNode pFilterField = new JsonNode();
				pFilterField.put(pNodeName, pField.get(pNodeName));
				filterSyncableFields(pFilterField);

				// Values are compared by their string form.
				if (pFilterField.get(pNodeName) != null && pFilterField.get(pNodeName).toString().toString().compareTo(pField.get(pNodeName).toString().toString()) == 0)
				{
					ScreenAssets.sendProfile(userId, pNodeName, pFilterField.get(pNodeName).toString(), url, "set", "stdSetProfileField");

					waitForResult(RequestCodes.SET_PROFILE, "stdSetProfileField");

					r = resultCode;

					if( r == 0 )
					{
						r = refreshProfile();
					}
				}
				else
				{
					r = -31;

				}
			}
			else
			{
				r = -29;
			}
		}
		return r;
	}
	
	// Keeps only the fields of update whose names start with "_" or that exist in the remote profile
	// with a compatible type
	private int filterSyncableFields(JsonNode update)
	{
		int r = -1;
		JsonNode root = new JsonNode();

		r = loadEncryptedProfile(this.encryptedRemoteProfile,root);
		if( r == 0)
		{
			r = -1;

			JsonNode newUpdate = new JsonNode();

			String childName = null;

			for(int i = 0, nKids = update.childCount; i < nKids; i ++)
			{
				childName = update.childNames[i];

				if( childName != null)
				{
					// A name starting with "_" is always kept. Any other name must exist remotely,
					// and the update value's class must be assignable from the remote value's
					// class (&& binds before ||).
					if ( ((childName.indexOf("_") == 0)) || (root.get(childName) != null) && (update.get(childName).getClass().isAssignableFrom(root.get(childName).getClass())) )
					{
						newUpdate.put(childName, update.get(childName));
					}
				}
			}

			// Replaces the content of update by reparsing the filtered copy.
			update.parse(newUpdate.toString());
			r = 0;
		}

		return r;
	}

	// mergeProfile(update: JsonNode): merge the values in server
	int mergeProfile(JsonNode update, final String url)
	{
		int r = -28;
		if( !initialized)
		{
			// PROFILE_NOT_INIT

		}
		else
		{
			filterSyncableFields(update);

			ScreenAssets.sendProfile(userId, null, update.toString(), url, "merge", "stdMergeProfile");

			waitForResult(RequestCodes.SET_PROFILE, "stdMergeProfile");

			r = resultCode;

			if (r == 0)
			{
				r = refreshProfile();
			}
		}
		return r;
	}

	// updateProfile(modifiedNode: JsonNode): send the network request to update (set)
	//   and wait for the result
	int updateProfile(JsonNode update, final String url)
	{
		int r = -28;
		if( !initialized)
		{
			// PROFILE_NOT_INIT

		}
		else
		{
			JsonNode jsonData = new JsonNode();
			JsonNode remoteJsonData = new JsonNode();
			if(loadEncryptedProfile(this.encryptedProfile,jsonData) == 0 && loadEncryptedProfile(this.encryptedRemoteProfile,remoteJsonData) == 0 )
			{ 
				// Now filter the new values so that we avoid unwanted errors later
				int nKids = update.childCount;
				
				for (int j = 0; j < nKids; j++)
				{
					String childName = update.childNames[j];
					
					// keep the child only if its name starts with "_" or it exists in the remote
					// profile with a compatible type
					if( childName != null)
					{
						if ( ((childName.indexOf("_") == 0)) || (remoteJsonData.get(childName) != null) && (update.get(childName).getClass().isAssignableFrom(remoteJsonData.get(childName).getClass())) )
						{
							jsonData.put(childName, update.get(childName));

						}
					}
				}

				//add all elements of 'update' to the original structure
				update.parse(jsonData.toString());
			}

			ScreenAssets.sendProfile(userId, null, update.toString(), url, "set", "stdUpdateProfile");					

			waitForResult(RequestCodes.SET_PROFILE, "stdUpdateProfile");

			r = resultCode;

			if( r == 0 )
			{
				// extracts the result and writes the profile to local
				r = refreshProfile();
			}
		}
		return r;
	}

	// deleteCtProfile: deletes the server profile and sets it again without the fields
	//    whose names start with "_"
	final int deleteCtProfile()
	{
		int r = -28;
		if( !initialized )
		{
			//PROFILE_NOT_INIT

		}
		else
		{
			JsonNode oldJsonData= new JsonNode();;
			JsonNode newJsonData = new JsonNode();
			
			// The delete must succeed before the trimmed profile is sent. If the later set fails,
			// the server profile stays deleted.
			if( loadEncryptedProfile(this.encryptedProfile, oldJsonData) == 0 )
			{
				int nKids = oldJsonData.childCount;

				for (int i = 0; i < nKids; i++)
				{
					String childName = oldJsonData.childNames[i];

					if( childName != null)
					{
						// Keeps only the names that do not start with "_".
						if ((childName.indexOf("_") != 0))
						{
							newJsonData.put(childName, oldJsonData.get(childName));
						}
					}
				}
			}
			else
			{
				// The profile could not be loaded, so it is sent as is
				newJsonData = oldJsonData;
			}
			
			ScreenAssets.requestDelete("stdDelCTDelProfile");

			waitForResult(RequestCodes.DELETE_PROFILE, "stdDelCTDelProfile");

			r = resultCode;

			if (r == 0)
			{
				ScreenAssets.sendProfile(userId, null, newJsonData.toString(), null, "set", "stdDelCTSetProfile");

				waitForResult(RequestCodes.SET_PROFILE, "stdDelCTSetProfile");
				
				r = resultCode;
				
				if( r == 0 )
				{ // extracts the result and writes the profile to local
					r = refreshProfile();
				}
			}
		}
		return r;

	}
	// deleteProfile: delete the profile in server and refresh the local one
	final int deleteProfile()
	{
		int r = -28;
		if( !initialized )
		{
			// PROFILE_NOT_INIT

		}
		else
		{
			ScreenAssets.requestDelete("stdDeleteProfile");

			waitForResult(RequestCodes.DELETE_PROFILE, "stdDeleteProfile");

			r = resultCode;

			if( r == 0 )
			{
				r = refreshProfile();
			}
		}
		return r;
	}   

	// refreshProfile(): downloads the server profile and stores it encrypted
	final int refreshProfile()
	{
		ScreenAssets.requestProfile(userId, null, null, "stdRefreshGetProfile");

		waitForResult(RequestCodes.GET_PROFILE, "stdRefreshGetProfile");

		int r = resultCode;

		if( r == 404 )
		{
			// Could be a user that has no remote profile, create one

			JsonNode initialValues = new JsonNode();
			initialValues.putInt("total_playtime", 0);
			
			ScreenAssets.sendProfile(userId, null, initialValues.toString(), null, "set", "stdRefreshSetProfile");
			waitForResult(RequestCodes.SET_PROFILE, "stdRefreshSetProfile");
			r = resultCode;

			if(r == 0)
			{
				// was able to create the profile, now we do the sync for the
				// local store
				ScreenAssets.requestProfile(userId, null, null, "stdRefreshGetProfile");
				waitForResult(RequestCodes.GET_PROFILE, "stdRefreshGetProfile");
				r = resultCode;
			}
		}

		if( r == 0 )
		{
			// Store the downloaded profile encrypted
			String response = lastResult;
			if( response != null && response.length() > 0)
			{
				encryptedProfile = encodeProfile(new JsonNode(response));

				String debugMode = java.lang.System.getProperty("DebugMode");

				if( debugMode != null && debugMode.equals("true") )
				{

				}
			}
			else
			{
				encryptedProfile = "";
				r = -30; // PROF_SYNC_EMPTY_SYNC_STORE_DOWNLOAD
			}
		}

		return r;    
	}

	public final String getCryptKey()
	{
		return encryptionKey;
	}

	// encodeProfile: Get a JsonNode and turns it into an encrypted string
	final String encodeProfile(JsonNode profile)
	{
		String result = null;

		byte[] byteProfile = GLLib.encrypt(profile.toString().getBytes(),encryptionKey,true);
		result = GLLib.encode(byteProfile);

		return result;
	}

	/**
	 * Allows one operation at a time. busy is set here and cleared by ProfileSyncTask when it
	 * finishes. pop[0] must be an Integer operation code.
	 */
	private boolean queueOperation( Object[] pop )
	{
		boolean queued = false;
		if( GameConfig.safeAreaInsets)
		{
			if( !busy )
			{
				busy = true;
				pendingOperation = ((Integer)pop[0]).intValue();
				ProfileSyncTask t = new ProfileSyncTask( this, pop);
				t.start();
				queued = true;
			}
		}
		return queued;
	}

	/**
	 * Returns -24 when data cannot be decoded, or 0 after parsing into jsproot. Decrypt and parse
	 * errors are not caught here.
	 */
	private int loadEncryptedProfile(String data,JsonNode jsproot)
	{
		int result = -24;

		byte[] input;
		try { 
			input = GLLib.decode(data); 
		}
		catch( IOException e )
		{ 
			return result; 
		}

		byte[] out = GLLib.decrypt(input,encryptionKey,true);
		jsproot.parse(new String(out));
		result = 0;

		return result;
	}

	/**
	 * Creates the instance on first use and returns null when the feature is off. After
	 * resetInstance the next call builds a fresh, uninitialized instance.
	 */
	public static ProfileSync getInstance()
	{
		if( GameConfig.safeAreaInsets )
		{
			if( ProfileSync.instance == null )
			{
				ProfileSync.instance = new ProfileSync();
			}

			return ProfileSync.instance;
		}
		else
		{
			return null;
		}

	}

	public static void resetInstance()
	{
		ProfileSync.instance = null;
	}
}
