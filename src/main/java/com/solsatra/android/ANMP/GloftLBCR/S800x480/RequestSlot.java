/*
 * Holds one queued request's arguments, listener and state; a slot whose state is 0 or 7 is reused
 * by writing new arguments into it, so isFree alone decides whether it can be reused.
 */
package com.solsatra.android.ANMP.GloftLBCR.S800x480;

/**
 * One request of RequestQueue: the arguments of RequestPool.start (argA the URL, argB the label,
 * argC the body), argD carried along, the listener told of its end, the worker running it, and
 * its state: 1 or 2 waiting to start, 3 running, 7 finished.
 */
final class RequestSlot
{
  RequestPool pool;
  int state;
  android.support.v4.a.n listener;
  String argA;
  String argB;
  byte[] argC;
  Object argD;

  /**
   * A slot takes a new request when it never had one or its last one has finished.
   */
  final boolean isFree()
  {
    return state == 0 || state == 7;
  }
}
