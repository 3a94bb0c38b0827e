/*
 * Holds no state; the package-visible constructor only delegates to the private one.
 */
package com.solsatra.android.ANMP.GloftLBCR.S320x240;

final class ImpressionLimit
{
  private ImpressionLimit(CrmAction action)
  {
  }

  ImpressionLimit(CrmAction action, byte unused)
  {
    this(action);
  }
}
