/*
 * Performs one request per call to start on a new thread. start stores the target, marks the
 * worker busy and spawns the thread. run writes any body, reads the reply in 2048-byte chunks,
 * saves it under label and then clears the busy flag. Callers should read status only once
 * isInProgress returns false.
 */
package com.solsatra.android.ANMP.GloftLBCR.S800x480;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * One worker of RequestQueue. start fetches a URL through the runtime's Connector on a thread of
 * its own, sending the body when there is one, and keeps the reply as the record named label.
 * status is then the reply's length in bytes, or -1 when the request failed.
 */
final class RequestPool implements Runnable
{
  /**
   * Marked volatile so the polling thread sees run's final false, which is written after status.
   */
  private volatile boolean inProgress;
  private String url;
  private byte[] body;
  int status;
  String label;

  RequestPool(boolean inProgress)
  {
    this.inProgress = inProgress;
  }

  final void start(String url, String label, byte[] body)
  {
    this.url = url;
    this.label = label;
    this.body = body;
    inProgress = true;
    new Thread(this).start();
  }

  final boolean isInProgress()
  {
    return inProgress;
  }

  @Override
  public final void run()
  {
    javax.microedition.a.h connection = null;
    try
    {
      connection = android.support.v4.a.a_2.c(url);
      if (body != null) {
        OutputStream out = connection.rF();
        out.write(body);
        out.close();
      }
      InputStream in = connection.rE();
      ByteArrayOutputStream reply = new ByteArrayOutputStream();
      byte[] buffer = new byte[2048];
      // The loop stops on 0 as well as -1, so a read that returns 0 ends the reply.
      for (int n; (n = in.read(buffer)) > 0;) {
        reply.write(buffer, 0, n);
      }
      in.close();
      GLLib.saveRecord(label, reply.toByteArray());
      status = reply.size();
    }
    catch (Exception e)
    {
      status = -1;
    }
    // Errors from close are ignored so that inProgress is cleared even on failure.
    try
    {
      if (connection != null) {
        connection.close();
      }
    }
    catch (Exception e) {}
    inProgress = false;
  }
}
