/*
 * Keeps a player's cloud profile in memory as an encrypted, encoded string and runs the public
 * operations on it through a background ProfileThread. A call such as init, refreshAsync or
 * saveProfile records an operation code in the static pendingOp and starts the thread; while
 * another operation is busy it returns false. On the thread, each step sends a CloudClient request
 * tagged with a name starting "std" and blocks in waitForResult until onResponse stores a reply
 * with that tag. init must succeed before other operations, which otherwise yield -28, and each
 * final code lands in the static result.
 */
package com.solsatra.android.ANMP.GloftLBCR.S800x480;

import java.io.IOException;

public final class ProfileManager
{
  /**
   * Created lazily, and only while Screen.showWelcome is set.
   */
  private static ProfileManager instance = null;
  /**
   * -1 means no unclaimed reply; onResponse sets it and waitForResult clears it once the reply is
   * taken.
   */
  private static int lastCallId = -1;
  /**
   * These hold only the newest "std" reply, so a second reply that comes before the first is read
   * overwrites it.
   */
  private static String lastResponse;
  private static String lastMethod;
  private static int lastHttpCode;
  private static Exception lastException = null;
  
  /**
   * Static and shared by all instances: startAsync sets it and ProfileThread clears it when its
   * operation ends.
   */
  static boolean busy = false;
  /**
   * The code ProfileThread switches on: 0 init, 1 refresh, 2 delete underscore fields, 3 delete, 4
   * update, 5 merge, 6 set one field.
   */
  static int pendingOp;
  static int result;
  /**
   * The last fetched profile, encrypted with cryptKey and encoded; it is empty after a refresh
   * that got no body.
   */
  String localProfile;
  /**
   * The encrypted template from initProfile, used only to compare field classes when filtering
   * updates.
   */
  String remoteProfile;
  String profileId;
  boolean initialized = false;
  /**
   * Both encryptProfile and decryptInto use this key, so both profile strings depend on the key in
   * force when they were written.
   */
  private String cryptKey = null;
  
  /**
   * Returns null whenever Screen.showWelcome is off, so callers must check the result.
   */
  public static ProfileManager getInstance()
  {
    if (Screen.showWelcome) {
      if (instance == null) {
        instance = new ProfileManager();
      }
      return instance;
    }
    return null;
  }
  
  public static void resetInstance()
  {
    instance = null;
  }
  
  public final boolean isInitialized()
  {
    return initialized;
  }
  
  public final boolean init(String id, String defaultKey)
  {
    if (Screen.showWelcome) {
      Object[] args = { new Integer(0), id };
      // When already initialized or busy, the key is kept as it was; if busy, startAsync refuses
      // and returns false.
      if ((initialized) || (busy)) {
        return startAsync(args);
      }
      // A session key takes precedence over defaultKey.
      String sessionKey = Session.getInstance().getKey();
      if (sessionKey == null) {
        cryptKey = defaultKey;
      } else {
        cryptKey = sessionKey;
      }
      return startAsync(args);
    }
    return false;
  }
  
  // Builds the reference profile whose field types filter later updates, then fetches the stored one.
  int initProfile(String id)
  {
    int i = 0;
    // If already initialized, this returns 0 with no network call; if not logged in, it returns
    // -21.
    if (!initialized)
    {
      if (!CloudClient.isLoggedIn())
      {
        i = -21;
      }
      else
      {
        localProfile = "";
        profileId = id;
        BillingRequest template = new BillingRequest();
        template.put("credential", "gllive:myuser");
        template.put("created", "2012-01-10 13:37:17Z");
        template.put("modified", "2012-01-10 13:37:17Z");
        template.put("last_session", "2012-01-10 13:37:17Z");
        template.putInt("total_spent", 123);
        template.put("total_spent_currency", "eur");
        template.put("last_purchase", "2012-01-10 13:37:17Z");
        template.put("adid", "fsdfsfd");
        template.put("operation", "fasdfsdf");
        
        BillingRequest[] devices = { new BillingRequest() };
        
        devices[0].put("id", "id");
        devices[0].put("model", "Samsung_GT-I9000");
        devices[0].put("carrier", "WIFI Country Operation");
        
        BillingRequest[] stores = new BillingRequest[2];
        stores[0] = new BillingRequest();
        stores[0].put("name", "ios");
        stores[0].put("currency", "usd");
        stores[1] = new BillingRequest();
        stores[1].put("name", "creditcard");
        stores[1].put("currency", "pes");
        devices[0].put("valid_stores", stores);
        devices[0].put("download_code", "12312313");
        
        template.put("devices", devices);
        
        template.putInt("level", 3);
        template.putInt("xp", 1000);
        template.putInt("total_playtime", 144);
        template.put("country", "ca");
        template.put("language", "fr");
        
        BillingRequest inventory = new BillingRequest();
        inventory.putInt("cash", 123);
        inventory.putInt("coins", 123);
        
        template.put("inventory", inventory);
        
        // Only the classes of the template values matter to the filters, not the values
        // themselves.
        remoteProfile = encryptProfile(template);
        
        i = refreshProfile();
        // initialized is set only after a successful fetch, so a failed init can be started again.
        if (i == 0)
        {
          initialized = true;
          Session.onProfileReady();
        }
      }
    }
    return i;
  }
  
  private boolean startAsync(Object[] args)
  {
    if ((Screen.showWelcome) && (!busy))
    {
      // busy is set before the thread starts, so a second request during the operation is refused.
      // The thread reads pendingOp, with args[1] and args[2] as parameters.
      busy = true;
      pendingOp = ((Integer)args[0]).intValue();
      new ProfileThread(this, args).start();
      return true;
    }
    return false;
  }
  
  public final boolean refreshAsync()
  {
    if (Screen.showWelcome) {
      return startAsync(new Object[] { new Integer(1) });
    }
    return false;
  }
  
  public static int getResult()
  {
    // waitForResult also writes result in the middle of an operation, so the final code is only
    // available once busy is false.
    return result;
  }
  
  public final int loadProfile(BillingRequest target)
  {
    if (Screen.showWelcome)
    {
      if (!initialized) {
        return -28;
      }
      return decryptInto(localProfile, target);
    }
    return -1;
  }
  
  public final int getField(String key, BillingRequest target)
  {
    int i;
    if (Screen.showWelcome) {
      if (!initialized)
      {
        i = -28;
      }
      else
      {
        BillingRequest profile = new BillingRequest();
        i = decryptInto(localProfile, profile);
        if (i == 0) {
          // Returns -27 when the stored profile lacks the key; a decode failure gives the code
          // from decryptInto.
          if (profile.get(key) != null) {
            target.put(key, profile.get(key));
          } else {
            i = -27;
          }
        }
      }
    }
    else {
      i = -1;
    }
    return i;
  }
  
  public final boolean saveProfile(BillingRequest profile)
  {
    if (Screen.showWelcome) {
      // Runs sendUpdate with null options, which rewrites the caller's profile object with the
      // merged profile before sending it.
      return startAsync(new Object[] { new Integer(4), profile, null });
    }
    return false;
  }
  
  final int mergeProfile(BillingRequest update, String options)
  {
    int i = 0;
    if (!initialized) {
      i = -28;
    } else {
      // The update is filtered in place before the server is asked to merge it.
      filterAgainstRemote(update);
      CloudClient.sendProfile(profileId, null, update.toString(), options, "merge", "stdMergeProfile");
      waitForResult(CloudOps.requestSetProfile, "stdMergeProfile");
      i = result;
      if (i == 0) {
        i = refreshProfile();
      }
    }
    return i;
  }
  
  final int setProfileField(BillingRequest fields, String options)
  {
    int m;
    if (!initialized)
    {
      m = -28;
    }
    else if (fields.count <= 0)
    {
      m = -29;
    }
    else
    {
      // Only the first key is used; any other keys in fields are ignored.
      String key = fields.keys[0];
      
      BillingRequest single = new BillingRequest();
      single.put(key, fields.get(key));
      
      filterAgainstRemote(single);
      
      Object filtered = single.get(key);
      String requested = fields.get(key).toString();
      // -31 means the filter dropped or altered the value. Example: a key "score" absent from the
      // template is dropped, while "_score" is always kept.
      if ((filtered == null) || (filtered.toString().compareTo(requested) != 0))
      {
        m = -31;
      }
      else
      {
        CloudClient.sendProfile(profileId, key, single.get(key).toString(), options, "set", "stdSetProfileField");
        
        waitForResult(CloudOps.requestSetProfile, "stdSetProfileField");
        
        m = result;
        if (m == 0) {
          m = refreshProfile();
        }
      }
    }
    return m;
  }
  
  // Keeps only fields starting with "_" or matching the type of the same field in the reference profile.
  private int filterAgainstRemote(BillingRequest update)
  {
    int i = 0;
    BillingRequest remote = new BillingRequest();
    // If decoding fails, this returns -24 and leaves update unfiltered.
    i = decryptInto(remoteProfile, remote);
    if (i == 0)
    {
      BillingRequest filtered = new BillingRequest();
      int count = update.count;
      for (int j = 0; j < count; j++)
      {
        String key = update.keys[j];
        if ((key != null) && 
          ((key.indexOf("_") == 0) || ((remote.get(key) != null) && (update.get(key).getClass().isAssignableFrom(remote.get(key).getClass())))))
        {
          filtered.put(key, update.get(key));
        }
      }
      // update is rewritten from the text of the filtered copy.
      update.parse(filtered.toString());
      i = 0;
    }
    return i;
  }
  
  final int deleteProfileFields()
  {
    if (!initialized) {
      return -28;
    }
    BillingRequest stored = new BillingRequest();
    BillingRequest kept = new BillingRequest();
    int i = decryptInto(localProfile, stored);
    String key;
    // If the stored profile cannot be decoded, whatever stored holds is sent back unchanged.
    if (i != 0) {
      kept = stored;
    } else {
      int count = stored.count;
      for (int j = 0; j < count; j++)
      {
        key = stored.keys[j];
        // Drops the fields starting with "_", which are the same fields the filters always let
        // through.
        if ((key != null) && (key.indexOf("_") != 0)) {
          kept.put(key, stored.get(key));
        }
      }
    }
    // The profile is deleted before the trimmed copy is set, so a failure on the set step leaves
    // it deleted.
    CloudClient.removeProfile("stdDelCTDelProfile");
    waitForResult(CloudOps.requestDeleteProfile, "stdDelCTDelProfile");
    i = result;
    if (i != 0) {
      return i;
    }
    CloudClient.sendProfile(profileId, null, kept.toString(), null, "set", "stdDelCTSetProfile");
    waitForResult(CloudOps.requestSetProfile, "stdDelCTSetProfile");
    i = result;
    if (i != 0) {
      return i;
    }
    return refreshProfile();
  }
  
  final int deleteProfile()
  {
    int i = 0;
    if (!initialized)
    {
      i = -28;
    }
    else
    {
      CloudClient.removeProfile("stdDeleteProfile");
      waitForResult(CloudOps.requestDeleteProfile, "stdDeleteProfile");
      i = result;
      if (i == 0) {
        // If the server then answers 404, refreshProfile creates a fresh profile with
        // total_playtime 0.
        i = refreshProfile();
      }
    }
    return i;
  }
  
  final String encryptProfile(BillingRequest profile)
  {
    // Text to bytes, then encrypt with cryptKey, then encode; decryptInto reverses these steps.
    return GLLib.encode(GLLib.encrypt(profile.toString().getBytes(), cryptKey, true));
  }
  
  int sendUpdate(BillingRequest update, String options)
  {
    int i = 0;
    if (!initialized)
    {
      i = -28;
    }
    else
    {
      BillingRequest local = new BillingRequest();
      BillingRequest remote = new BillingRequest();
      // Allowed fields are laid over a copy of the local profile, so the whole merged profile is
      // sent. Example: local {level:3, xp:10} plus update {xp:20, _tag:"a"} sends {level:3, xp:20,
      // _tag:"a"} when the xp classes match. If either decode fails, update is sent as given.
      if ((decryptInto(localProfile, local) == 0) && (decryptInto(remoteProfile, remote) == 0)) {
        int count = update.count;
        for (int j = 0; j < count; j++)
        {
          String key = update.keys[j];
          if ((key != null) && 
            ((key.indexOf("_") == 0) || ((remote.get(key) != null) && (update.get(key).getClass().isAssignableFrom(remote.get(key).getClass())))))
          {
            local.put(key, update.get(key));
          }
        }
        update.parse(local.toString());
      }
      CloudClient.sendProfile(profileId, null, update.toString(), options, "set", "stdUpdateProfile");
      waitForResult(CloudOps.requestSetProfile, "stdUpdateProfile");
      i = result;
      if (i == 0) {
        i = refreshProfile();
      }
    }
    return i;
  }
  
  final int refreshProfile()
  {
    CloudClient.requestProfile(profileId, null, null, "stdRefreshGetProfile");
    waitForResult(CloudOps.requestGetProfile, "stdRefreshGetProfile");
    int i = result;
    if (i != 0) {
      // Any code other than 0 and 404 ends the refresh immediately.
      if (i != 404) {
        return i;
      }
    }
    BillingRequest request;
    // No stored profile yet: create one, then fetch it again.
    if (i == 404)
    {
      request = new BillingRequest();
      request.putInt("total_playtime", 0);
      CloudClient.sendProfile(profileId, null, request.toString(), null, "set", "stdRefreshSetProfile");
      waitForResult(CloudOps.requestSetProfile, "stdRefreshSetProfile");
      i = result;
      if (i != 0) {
        return i;
      }
      CloudClient.requestProfile(profileId, null, null, "stdRefreshGetProfile");
      waitForResult(CloudOps.requestGetProfile, "stdRefreshGetProfile");
      i = result;
      if (i != 0) {
        return i;
      }
    }
    // lastResponse is the body of the last reply stored by onResponse.
    if ((lastResponse != null) && (lastResponse.length() > 0))
    {
      request = new BillingRequest(lastResponse);
      
      localProfile = encryptProfile(request);
      String str = System.getProperty("DebugMode");
      if (str != null) {
        str.equals("true");
      }
    }
    else
    {
      // An empty body gives -30 and clears the local profile.
      i = -30;
      localProfile = "";
    }
    return i;
  }
  
  // Polls every 100 ms until onResponse delivers the answer for this request.
  private void waitForResult(int requestId, String tag)
  {
    // When showWelcome is off, this returns at once and leaves result unchanged.
    if (Screen.showWelcome)
    {
      // A reply may arrive before this wait starts, so it is kept. The call id is cleared once the
      // reply is taken, so a match left from an earlier call is not taken for this one.
      int waiting = 1;
      // There is no timeout, so an unanswered request keeps the thread waiting and busy stays
      // true.
      while (waiting != 0) {
        if ((lastCallId == requestId) && (lastMethod.equals(tag)))
        {
          lastCallId = -1;
          // Any HTTP code above 200, such as 404, becomes the result; a code of 200 or less with
          // no exception ends the wait with 0.
          if (lastHttpCode > 200) {
            result = lastHttpCode;
            return;
          }
          if (lastException != null) {
            // Classes are matched by exact name for the log message only; any exception sets the
            // result to -1.
            if (("java.io.IOException".equals(lastException.getClass().getName())) || ("java.net.ConnectException".equals(lastException.getClass().getName()))) {
              GLLib.debugLog("No Internet connection");
            }
            result = -1;
            return;
          }
          if (lastException != null) {
            if (("java.io.IOException".equals(lastException.getClass().getName())) || ("java.net.ConnectException".equals(lastException.getClass().getName()))) {
              GLLib.debugLog("No Internet connection");
            }
            result = -1;
            return;
          }
          waiting = 0;
        }
        else
        {
          try
          {
            Thread.sleep(100L);
          }
          catch (InterruptedException e) {}
        }
      }
      result = 0;
    }
  }
  
  public static void onResponse(int callId, String response, String method, int httpCode, Exception exception)
  {
    // Replies whose tag does not start with "std" are ignored.
    if (method.startsWith("std"))
    {
      lastCallId = callId;
      lastResponse = response;
      lastMethod = method;
      lastHttpCode = httpCode;
      lastException = exception;
    }
  }
  
  private int decryptInto(String encrypted, BillingRequest target)
  {
    byte[] encoded;
    // Decode failure gives -24; once decoding succeeds, this returns 0 whatever decrypt and parse
    // produce.
    try { encoded = GLLib.decode(encrypted);
    } catch (IOException e) { return -24;
    }
    byte[] decrypted = GLLib.decrypt(encoded, cryptKey, true);
    target.parse(new String(decrypted));
    return 0;
  }
  
  public final String getCryptKey()
  {
    // Null until init picks a key.
    return cryptKey;
  }
}
