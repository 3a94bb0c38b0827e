package com.solsatra.android.ANMP.GloftLBCR.S800x480;

public final class DataPair
{
  ProductList activeList = new ProductList();
  
  ProductList pendingList = new ProductList();
  
  /** Set when the method lacks its type, name or price. */
  boolean invalid;
  
  final void markInvalid()
  {
    invalid = true;
  }
  
  /**
   * Replaces both lists with new empty ones. References held elsewhere to the old lists keep their
   * contents.
   */
  public final void reset()
  {
    new String();
    new String();
    
    activeList = new ProductList();
    pendingList = new ProductList();
  }
}
