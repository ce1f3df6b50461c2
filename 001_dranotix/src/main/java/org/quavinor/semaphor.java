package org.quavinor;

/* Hands control back and forth between two threads. */
public class semaphor {
  private boolean ready;
  private boolean stopped;

  /**
   * Returns once the other side sets ready, via toggle0 or buhBye0.
   */
  public synchronized void toggle1() throws InterruptedException {
    ready = false;
    notify();                   // wake up others that were waiting under ready==true
    while (!ready)
      {
	// Timed wait so a stop(), which sends no notify, still ends the loop within 500 ms.
	wait(500);
	if (stopped) 
	  throw new InterruptedException();
      }
  }

  public synchronized void toggle0() throws InterruptedException {
    ready = true;
    notify();
    while (ready)
      {
	wait(500);
	if (stopped)
	  throw new InterruptedException();
      }
  }

  public synchronized void waitStartup() throws InterruptedException {
    while (!ready)
      {
	wait(50);			// Wait until the other side has signalled ready
	if (stopped)
	  throw new InterruptedException();
      }
  }

  public synchronized void stop() {
    stopped = true;
  }

  public synchronized void buhBye0() {
    ready = true;
    notify();			// Wake up anyone still waiting
  }
}
