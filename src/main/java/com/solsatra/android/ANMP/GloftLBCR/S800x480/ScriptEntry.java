/*
 * The constructor sets the limits once, and update changes only the offset without clamping it, so
 * the caller keeps the offset between scrollPos and scrollRange.
 */
package com.solsatra.android.ANMP.GloftLBCR.S800x480;

/**
 * The scroll state of one GUI element, kept in ElementPanel's entryCache. data is the element's
 * array and identifies the entry. offset is the current scroll offset, between scrollPos (the
 * lowest, a negative overflow) and scrollRange (the highest, 0).
 */
final class ScriptEntry
{
  short[] data;
  int scrollPos;
  int scrollRange;
  int offset;

  ScriptEntry(short[] data, int scrollPos, int scrollRange, int offset)
  {
    this.data = data;
    this.scrollPos = scrollPos;
    this.scrollRange = scrollRange;
    this.offset = offset;
  }

  final void update(int offset)
  {
    this.offset = offset;
  }
}
