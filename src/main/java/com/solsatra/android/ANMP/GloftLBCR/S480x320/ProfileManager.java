/*
 * Keeps a player profile that lives on a server, through one instance that exists only while
 * GameConfig.onlineEnabled is true. The request methods start one ProfileTask thread at a time,
 * guarded by the static busy flag, and that thread runs the chosen operation. The operations clear
 * the last response, send a tagged request through DeviceInfoSender, then poll in waitForResponse
 * until onResponse records the matching request id and tag; outcomes go to the static resultCode.
 * The profile is held only as an encrypted, encoded string, and a built-in template decides which
 * field names and value types may be written.
 */
package com.solsatra.android.ANMP.GloftLBCR.S480x320;

import java.io.IOException;

public final class ProfileManager
{
  private static ProfileManager instance = null;
  /**
   * Set by queueTask and cleared by ProfileTask when its run ends; while true, every request
   * method returns false.
   */
  static boolean busy = false;

  /**
   * Operation code ProfileTask reads to choose what to run; the request methods here use 0 for
   * init, 1 for refresh and 4 for update.
   */
  static int pendingOperation = 0;
  /**
   * 0 on success, a negative local code, or a server status above 200; waitForResponse writes it,
   * then ProfileTask overwrites it with the operation's return value.
   */
  static int resultCode = 0;
  /**
   * Written only by onResponse and read by waitForResponse, which matches on both request id and
   * tag.
   */
  private static int lastRequestId = -1;
  private static String lastTag;
  private static String lastResponse;
  private static int lastStatus; private static Exception lastException = null; String credential;
  String encryptedProfile;
  String encryptedTemplate;
  /**
   * Encrypts and decrypts both stored strings; null until requestInit sets it.
   */
  boolean loaded = false; private String key = null;

  // Cleared before each request is sent so that a response recorded for an earlier request and tag
  // is not matched.
  private static void clearLastResponse()
  {
    lastRequestId = -1;
    lastResponse = "";
    lastTag = "";
    lastException = null;
  }

  // Blocks until the response callback has reported the given request, then stores its outcome in resultCode
  private void waitForResponse(int requestId, String tag)
  {
    // Offline, returns at once and leaves resultCode unchanged; otherwise loops until the matching
    // response arrives, sleeping 100 ms between checks, and an interrupt only cuts a sleep short.
    if (GameConfig.onlineEnabled)
    {
      boolean waiting = true;
      do
      {
        if ((lastRequestId == requestId) && (lastTag.equals(tag)))
        {
          // Any status above 200 counts as an error, 201 included; a 404 is stored as 404, which
          // refreshProfile treats as a missing profile.
          if (lastStatus > 200)
          {
            resultCode = lastStatus;
            return;
          }
          // A transport exception maps to -1, printing a message only for IOException or
          // ConnectException.
          if (lastException != null)
          {
            if (("java.io.IOException".equals(lastException.getClass().getName())) || ("java.net.ConnectException".equals(lastException.getClass().getName())))
              GLLib.debugPrint("No Internet connection");
            resultCode = -1;
            return;
          }
          if (lastException != null)
          {
            if (("java.io.IOException".equals(lastException.getClass().getName())) || ("java.net.ConnectException".equals(lastException.getClass().getName())))
              GLLib.debugPrint("No Internet connection");
            resultCode = -1;
            return;
          }
          waiting = false;
        }
        else
        {
          try
          {
            Thread.sleep(100L);
          }
          catch (InterruptedException e)
          {
          }
        }
      }
      while (waiting);
      resultCode = 0;
    }
  }

  public final String getKeyValue()
  {
    return key;
  }

  public final int fetchProfile(JsonObject target)
  {
    if (GameConfig.onlineEnabled)
      return loaded ? decryptProfile(encryptedProfile, target) : -28;
    return -1;
  }

  public final boolean requestInit(String credential, String defaultKey)
  {
    if (GameConfig.onlineEnabled)
    {
      // args[0] is the operation code, args[1] the credential for init. The key is chosen before
      // the thread starts, so init encrypts with it, and it is set even when queueTask refuses
      // because a task is running.
      Object[] args = { new Integer(0), credential };
      String serverKey = ServerConfig.getInstance().getKey();
      if (serverKey == null)
        key = defaultKey;
      else
        key = serverKey;
      return queueTask(args);
    }
    return false;
  }

  public final boolean requestRefresh()
  {
    if (GameConfig.onlineEnabled)
      return queueTask(new Object[] { new Integer(1) });
    return false;
  }

  public final boolean requestUpdate(JsonObject fields)
  {
    // The third slot is the extra argument passed on to updateProfile, null here.
    if (GameConfig.onlineEnabled)
      return queueTask(new Object[] { new Integer(4), fields, null });
    return false;
  }

  public final boolean isLoaded()
  {
    return loaded;
  }

  public final int getProfileField(String name, JsonObject target)
  {
    if (GameConfig.onlineEnabled)
    {
      if (!isLoaded())
        return -28;
      // Decrypts the whole profile on each call; -27 means the field is absent.
      JsonObject profile = new JsonObject();
      int result = decryptProfile(encryptedProfile, profile);
      if (result == 0)
      {
        if (profile.get(name) == null)
          return -27;
        target.put(name, profile.get(name));
      }
      return result;
    }
    return -1;
  }

  public static ProfileManager getInstance()
  {
    if (GameConfig.onlineEnabled)
    {
      // null while offline, so callers must check before use.
      if (instance == null)
        instance = new ProfileManager();
      return instance;
    }
    return null;
  }

  public static int getResult()
  {
    return resultCode;
  }

  public static void onResponse(int requestId, String response, String tag, int status, Exception exception)
  {
    // Responses whose tag does not start with "std" are ignored; every tag sent in this class
    // begins with it.
    if (tag.startsWith("std"))
    {
      lastRequestId = requestId;
      lastResponse = response;
      lastTag = tag;
      lastStatus = status;
      lastException = exception;
    }
  }

  private boolean queueTask(Object[] args)
  {
    if ((GameConfig.onlineEnabled) && (!busy))
    {
      busy = true;
      pendingOperation = ((Integer)args[0]).intValue();
      ProfileTask task = new ProfileTask(this, args);
      task.start();
      return true;
    }
    return false;
  }

  // Builds the sample profile that serves as the field template, then loads the player's profile
  int init(String credential)
  {
    int result = 0;
    // Once loaded, returns 0 without any request; -21 means DeviceInfoSender is not ready.
    if (!loaded)
    {
      if (!DeviceInfoSender.isReady())
      {
        result = -21;
      }
      else
      {
        encryptedProfile = "";
        this.credential = credential;
        // Only the template's keys and value classes matter: filterForMerge and updateProfile
        // check top-level names and classes, so nested objects are compared by class alone.
        JsonObject template = new JsonObject();
        template.put("credential", "gllive:myuser");
        template.put("created", "2012-01-10 13:37:17Z");
        template.put("modified", "2012-01-10 13:37:17Z");
        template.put("last_session", "2012-01-10 13:37:17Z");
        template.putInt("total_spent", 123);
        template.put("total_spent_currency", "eur");
        template.put("last_purchase", "2012-01-10 13:37:17Z");
        template.put("adid", "fsdfsfd");
        template.put("operation", "fasdfsdf");
        JsonObject[] devices = { new JsonObject() };
        devices[0].put("id", "id");
        devices[0].put("model", "Samsung_GT-I9000");
        devices[0].put("carrier", "WIFI Country Operation");
        JsonObject[] stores = new JsonObject[2];
        stores[0] = new JsonObject();
        stores[0].put("name", "ios");
        stores[0].put("currency", "usd");
        stores[1] = new JsonObject();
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
        JsonObject inventory = new JsonObject();
        inventory.putInt("cash", 123);
        inventory.putInt("coins", 123);
        template.put("inventory", inventory);
        encryptedTemplate = encryptProfile(template);
        result = refreshProfile();
        if (result == 0)
        {
          // loaded stays false after a failed refresh, so init can be retried.
          loaded = true;
          ServerConfig.onProfileLoaded();
        }
      }
    }
    return result;
  }

  public static void reset()
  {
    // Drops only the instance; the static busy, pendingOperation and resultCode keep their values.
    instance = null;
  }

  final int updateProfile(JsonObject fields, String extra)
  {
    if (!loaded)
      return -28;
    JsonObject profile = new JsonObject();
    JsonObject template = new JsonObject();
    // If either string fails to decode, fields is sent as given; otherwise accepted fields
    // overwrite the current profile and the caller's fields object is replaced by the whole merged
    // profile, so the server receives a full profile with "set".
    if ((decryptProfile(encryptedProfile, profile) == 0) && (decryptProfile(encryptedTemplate, template) == 0))
    {
      int count = fields.count;
      for (int i = 0; i < count; i++)
      {
        String name = fields.keys[i];
        // Example: profile {level:3, xp:1000} with fields {xp:1200, foo:1, _note:"x"} sends
        // {level:3, xp:1200, _note:"x"} when the xp classes agree; foo is dropped because the
        // template lacks it, and an underscore name passes unchecked.
        if ((name != null) && ((name.indexOf("_") == 0) || ((template.get(name) != null) && (fields.get(name).getClass().isAssignableFrom(template.get(name).getClass())))))
          profile.put(name, fields.get(name));
      }
      fields.fromString(profile.toString());
    }
    clearLastResponse();
    DeviceInfoSender.sendProfile(credential, null, fields.toString(), extra, "set", "stdUpdateProfile");
    waitForResponse(RequestCodes.profileSet, "stdUpdateProfile");
    int result = resultCode;
    // A successful write is followed by a fetch so encryptedProfile matches the server.
    if (result == 0)
      result = refreshProfile();
    return result;
  }

  final int refreshProfile()
  {
    clearLastResponse();
    DeviceInfoSender.requestProfile(credential, null, null, "stdRefreshGetProfile");
    waitForResponse(RequestCodes.profileGet, "stdRefreshGetProfile");
    int result = resultCode;
    if (result != 0)
    {
      if (result != 404)
        return result;
      // No profile on the server yet: create an empty one and fetch it again
      JsonObject initial = new JsonObject();
      initial.putInt("total_playtime", 0);
      clearLastResponse();
      DeviceInfoSender.sendProfile(credential, null, initial.toString(), null, "set", "stdRefreshSetProfile");
      waitForResponse(RequestCodes.profileSet, "stdRefreshSetProfile");
      result = resultCode;
      if (result != 0)
        return result;
      clearLastResponse();
      DeviceInfoSender.requestProfile(credential, null, null, "stdRefreshGetProfile");
      waitForResponse(RequestCodes.profileGet, "stdRefreshGetProfile");
      result = resultCode;
      if (result != 0)
        return result;
    }
    // lastResponse holds the body of the last matched get; an empty body clears the stored profile
    // and returns -30.
    String response = lastResponse;
    if ((response != null) && (response.length() > 0))
    {
      encryptedProfile = encryptProfile(new JsonObject(response));
      String debugMode = System.getProperty("DebugMode");
      if (debugMode != null)
        debugMode.equals("true");
    }
    else
    {
      encryptedProfile = "";
      result = -30;
    }
    return result;
  }

  final int resetProfile()
  {
    if (!loaded)
      return -28;
    JsonObject profile = new JsonObject();
    JsonObject kept = new JsonObject();
    // If decoding fails, the profile object is sent as it stands; otherwise names starting with
    // "_" are dropped, so {level:3, _flag:1} becomes {level:3}. The server copy is then deleted,
    // rewritten with kept and fetched again.
    if (decryptProfile(encryptedProfile, profile) != 0)
    {
      kept = profile;
    }
    else
    {
      int count = profile.count;
      for (int i = 0; i < count; i++)
        if ((profile.keys[i] != null) && (profile.keys[i].indexOf("_") != 0))
          kept.put(profile.keys[i], profile.get(profile.keys[i]));
    }
    clearLastResponse();
    DeviceInfoSender.deleteProfile("stdDelCTDelProfile");
    waitForResponse(RequestCodes.profileDelete, "stdDelCTDelProfile");
    int result = resultCode;
    if (result == 0)
    {
      clearLastResponse();
      DeviceInfoSender.sendProfile(credential, null, kept.toString(), null, "set", "stdDelCTSetProfile");
      waitForResponse(RequestCodes.profileSet, "stdDelCTSetProfile");
      result = resultCode;
      if (result == 0)
        result = refreshProfile();
    }
    return result;
  }

  final String encryptProfile(JsonObject profile)
  {
    // getBytes here and new String in decryptProfile both use the platform default charset, so
    // both ends rely on the same one.
    byte[] plain = profile.toString().getBytes();
    byte[] encrypted = GLLib.encrypt(plain, key, true);
    return GLLib.encode(encrypted);
  }

  final int deleteProfile()
  {
    if (!loaded)
      return -28;
    clearLastResponse();
    DeviceInfoSender.deleteProfile("stdDeleteProfile");
    waitForResponse(RequestCodes.profileDelete, "stdDeleteProfile");
    int result = resultCode;
    // If the server then reports 404, refreshProfile recreates a profile holding only
    // total_playtime 0.
    if (result == 0)
      result = refreshProfile();
    return result;
  }

  final int setProfileField(JsonObject fields, String extra)
  {
    if (!loaded)
      return -28;
    // -29 for no fields; only the first key is used and any others are ignored.
    if (fields.count <= 0)
      return -29;
    String name = fields.keys[0];
    JsonObject filtered = new JsonObject();
    filtered.put(name, fields.get(name));
    filterForMerge(filtered);
    // The value is sent only if filtering kept it unchanged, otherwise -31; for example a name
    // absent from the template is dropped and gives -31.
    if ((filtered.get(name) != null) && (filtered.get(name).toString().toString().compareTo(fields.get(name).toString().toString()) == 0))
    {
      clearLastResponse();
      DeviceInfoSender.sendProfile(credential, name, filtered.get(name).toString(), extra, "set", "stdSetProfileField");
      waitForResponse(RequestCodes.profileSet, "stdSetProfileField");
      int result = resultCode;
      if (result == 0)
        result = refreshProfile();
      return result;
    }
    return -31;
  }

  int mergeProfile(JsonObject fields, String extra)
  {
    if (!loaded)
      return -28;
    // Unlike updateProfile, only the filtered fields are sent, in "merge" mode, without the rest
    // of the stored profile.
    filterForMerge(fields);
    clearLastResponse();
    DeviceInfoSender.sendProfile(credential, null, fields.toString(), extra, "merge", "stdMergeProfile");
    waitForResponse(RequestCodes.profileSet, "stdMergeProfile");
    int result = resultCode;
    if (result == 0)
      result = refreshProfile();
    return result;
  }

  private int decryptProfile(String data, JsonObject target)
  {
    byte[] decoded;
    try
    {
      // -24 only when decoding throws IOException; any other outcome returns 0.
      decoded = GLLib.decode(data);
    }
    catch (IOException e)
    {
      return -24;
    }
    byte[] plain = GLLib.decrypt(decoded, key, true);
    target.fromString(new String(plain));
    return 0;
  }

  // Keeps only internal fields ("_" prefix) and fields the template has with a compatible type
  private int filterForMerge(JsonObject fields)
  {
    JsonObject template = new JsonObject();
    int result = decryptProfile(encryptedTemplate, template);
    if (result == 0)
    {
      JsonObject filtered = new JsonObject();
      int count = fields.count;
      for (int i = 0; i < count; i++)
      {
        String name = fields.keys[i];
        if ((name != null) && ((name.indexOf("_") == 0) || ((template.get(name) != null) && (fields.get(name).getClass().isAssignableFrom(template.get(name).getClass())))))
          filtered.put(name, fields.get(name));
      }
      // The string round-trip replaces the caller's fields in place; if the template fails to
      // decode, fields is left as is and -24 is returned.
      fields.fromString(filtered.toString());
      result = 0;
    }
    return result;
  }
}
