/*
 * Wraps an org.json JSONObject and converts on the way out and in: fromJson turns nested objects
 * into BillingRequest and arrays into Object[], recursively, and toJson undoes that and also takes
 * long[]. Every change through put rebuilds keys and count from the object, so they match its
 * current keys. The getters share get, and the ones that need a value throw
 * IllegalArgumentException when the key is missing or holds null.
 */
package com.solsatra.android.ANMP.GloftLBCR.S800x480;

import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A JSON object over the platform's org.json. Values come back as plain Java types: an object as
 * a BillingRequest, an array as Object[], text as String, numbers as Integer, Long or Double, and
 * null for a missing key or a JSON null. keys holds the object's keys in their order and count
 * their number. The typed getters throw when the key is missing or holds another type.
 */
public final class BillingRequest
{
  String[] keys;
  int count;
  private JSONObject object;

  public BillingRequest()
  {
    this(new JSONObject());
  }

  /**
   * Text that holds no JSON object gives an empty one.
   */
  public BillingRequest(String text)
  {
    // parse also fills keys and count.
    parse(text);
  }

  private BillingRequest(JSONObject object)
  {
    // A nested BillingRequest wraps the parent's own JSONObject, so a put on it changes the
    // parent's JSON too.
    this.object = object;
    refreshKeys();
  }

  /**
   * Replaces the content with the object the text holds, or with an empty one.
   */
  public final void parse(String text)
  {
    try
    {
      // Text that is not a JSON object, such as "[1]" or "abc", throws JSONException and gives an
      // empty object.
      object = new JSONObject(text);
    }
    catch (JSONException e)
    {
      object = new JSONObject();
    }
    refreshKeys();
  }

  public final boolean has(String key)
  {
    return object.has(key);
  }

  public final Object get(String key)
  {
    // opt gives null for a missing key and fromJson maps JSONObject.NULL to null, so both look the
    // same to callers.
    return fromJson(object.opt(key));
  }

  public final Object opt(String key)
  {
    return get(key);
  }

  public final Object getValue(String key)
  {
    return get(key);
  }

  public final String getString(String key)
  {
    // Any non-null value is turned into text, e.g. the number 5 gives "5".
    return required(key).toString();
  }

  public final int getInt(String key)
  {
    Object value = required(key);
    // A Double such as 2.9 is truncated to 2; text such as "12" is parsed, and other text throws
    // NumberFormatException.
    return value instanceof Number ? ((Number)value).intValue() : Integer.parseInt(value.toString());
  }

  public final boolean isNumber(String key)
  {
    return get(key) instanceof Number;
  }

  public final boolean isArray(String key)
  {
    // fromJson gives arrays back as Object[], which is how a JSON array is recognised here.
    return get(key) instanceof Object[];
  }

  public final boolean isObjectArray(String key)
  {
    // An empty array counts as an array of objects, since no element fails the test.
    if (!isArray(key)) {
      return false;
    }
    Object[] values = (Object[])get(key);
    for (int i = 0; i < values.length; i++) {
      if (!(values[i] instanceof BillingRequest)) {
        return false;
      }
    }
    return true;
  }

  public final boolean isLongArray(String key)
  {
    if (!isArray(key)) {
      return false;
    }
    Object[] values = (Object[])get(key);
    for (int i = 0; i < values.length; i++) {
      // Any element that is not a whole Integer or Long, e.g. 2.5 in [1, 2.5], makes it false.
      if (!(values[i] instanceof Integer) && !(values[i] instanceof Long)) {
        return false;
      }
    }
    return true;
  }

  public final BillingRequest[] getObjectArray(String key)
  {
    Object[] values = (Object[])required(key);
    BillingRequest[] result = new BillingRequest[values.length];
    // arraycopy checks each element's type and throws ArrayStoreException when one is not a
    // BillingRequest.
    System.arraycopy(values, 0, result, 0, values.length);
    return result;
  }

  public final BillingRequest[] getRequestArray(String key)
  {
    return getObjectArray(key);
  }

  public final BillingRequest[] getArray(String key)
  {
    return getObjectArray(key);
  }

  public final String[] getStringArray(String key)
  {
    Object[] values = (Object[])required(key);
    String[] result = new String[values.length];
    // The same check applies here: an element that is not a String throws ArrayStoreException.
    System.arraycopy(values, 0, result, 0, values.length);
    return result;
  }

  public final long[] getLongArray(String key)
  {
    if (!isLongArray(key)) {
      throw new IllegalArgumentException(key + " holds no array of whole numbers");
    }
    Object[] values = (Object[])get(key);
    long[] result = new long[values.length];
    for (int i = 0; i < values.length; i++) {
      // isLongArray has made sure every element is an Integer or a Long.
      result[i] = ((Number)values[i]).longValue();
    }
    return result;
  }

  /**
   * Takes what get returns, and long[] as well. A null value removes the key.
   */
  public final void put(String key, Object value)
  {
    try
    {
      // org.json removes the key when the value is null and throws JSONException for a NaN or
      // infinite double, which becomes IllegalArgumentException here.
      object.put(key, toJson(value));
    }
    catch (JSONException e)
    {
      throw new IllegalArgumentException(e.getMessage());
    }
    // keys is rebuilt after every put, so a removed key disappears from it and a new one appears.
    refreshKeys();
  }

  public final void putInt(String key, int value)
  {
    put(key, Integer.valueOf(value));
  }

  public final void putString(String key, String value)
  {
    put(key, value);
  }

  public final void putObject(String key, BillingRequest value)
  {
    put(key, value);
  }

  public final void putObjectArray(String key, BillingRequest[] values)
  {
    put(key, values);
  }

  @Override
  public final String toString()
  {
    return object.toString();
  }

  private Object required(String key)
  {
    Object value = get(key);
    if (value == null) {
      throw new IllegalArgumentException("no value for " + key);
    }
    return value;
  }

  private void refreshKeys()
  {
    // keys and count are replaced together, so count always equals keys.length.
    count = object.length();
    keys = new String[count];
    Iterator names = object.keys();
    for (int i = 0; i < count; i++) {
      keys[i] = (String)names.next();
    }
  }

  private static Object fromJson(Object value)
  {
    if (value instanceof JSONObject) {
      return new BillingRequest((JSONObject)value);
    }
    if (value instanceof JSONArray) {
      JSONArray array = (JSONArray)value;
      Object[] values = new Object[array.length()];
      for (int i = 0; i < values.length; i++) {
        // Nested arrays become nested Object[] through the recursive call.
        values[i] = fromJson(array.opt(i));
      }
      return values;
    }
    // Strings, Booleans and numbers pass through as org.json parsed them.
    return value == JSONObject.NULL ? null : value;
  }

  private static Object toJson(Object value)
  {
    if (value instanceof BillingRequest) {
      // The inner object itself is stored, not a copy of it.
      return ((BillingRequest)value).object;
    }
    if (value instanceof Object[]) {
      Object[] values = (Object[])value;
      JSONArray array = new JSONArray();
      for (int i = 0; i < values.length; i++) {
        array.put(toJson(values[i]));
      }
      return array;
    }
    if (value instanceof long[]) {
      long[] values = (long[])value;
      JSONArray array = new JSONArray();
      for (int i = 0; i < values.length; i++) {
        // Each long goes in as a number.
        array.put(values[i]);
      }
      return array;
    }
    // Anything else, such as a String, an Integer or null, goes to org.json as it is.
    return value;
  }
}
