/*
 * Represents one parsed limit entry of a CrmAction; holds no fields.
 */
package com.solsatra.android.ANMP.GloftLBCR.S480x320;

final class FrequencyLimit
{
  FrequencyLimit(CrmAction action)
  {
  }
}
