/*
 * Runs trap forwardings one at a time on a single daemon worker thread. Callers push work onto a
 * shared list. The worker, started when the default queue is first created, takes items from the
 * front in arrival order and runs each one.
 */
package com.hp.mx.core.protocol.snmp.trap.components;

import com.hp.mx.utilities.DebugOutput;

import java.util.LinkedList;

/**
 * The queue of traps waiting to be forwarded; one daemon thread takes each TrapForwarding and
 * runs it.
 */
public class TrapForwardingQueue implements Runnable
{
  private static TrapForwardingQueue ourQueue = null;
  private final LinkedList myQueue = new LinkedList();

  public static synchronized TrapForwardingQueue getDefaultQueue()
  {
    if (ourQueue == null)
    {
      ourQueue = new TrapForwardingQueue();
      Thread t = new Thread(ourQueue, "TrapForwardingQueue");
      t.setDaemon(true);
      t.start();
    }
    return ourQueue;
  }

  public void push(TrapForwarding fwd)
  {
    synchronized (myQueue)
    {
      myQueue.addLast(fwd);
      myQueue.notifyAll();
    }
  }

  public void run()
  {
    while (true)
    {
      TrapForwarding fwd;
      synchronized (myQueue)
      {
        while (myQueue.isEmpty())
        {
          // An interrupt while waiting ends the worker for good, and any items still queued are
          // never run.
          try { myQueue.wait(); } catch (InterruptedException e) { return; }
        }
        fwd = (TrapForwarding)myQueue.removeFirst();
      }
      // A failing forwarding is only logged, so one bad trap does not stop the worker from taking
      // later items.
      try { fwd.run(); }
      catch (Exception e) { DebugOutput.log(TrapProcessor.snmpTrapDebug, 5, "Trap forwarding failed " + e); }
    }
  }
}
