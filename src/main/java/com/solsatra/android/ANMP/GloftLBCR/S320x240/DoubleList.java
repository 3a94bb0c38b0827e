/*
 * Holds two EntryList objects; reset replaces both with newly constructed ones, exactly as the
 * constructor does.
 */
package com.solsatra.android.ANMP.GloftLBCR.S320x240;

public final class DoubleList
{
  EntryList primaryList;
  EntryList secondaryList;

  public DoubleList()
  {
    primaryList = new EntryList();
    secondaryList = new EntryList();
  }
  
  public final void reset()
  {
    String str1 = new String();
    String str2 = new String();
    
    primaryList = new EntryList();
    secondaryList = new EntryList();
  }
}
