/*
 * Accepts one loopback connection on a free port in a daemon thread. It stores each box id and
 * ImageTuple read from it, so that tests can poll the lists while reading goes on.
 */
package ixnoza;

import java.io.ObjectInputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** A loopback listener that keeps every (box id, tuple) a Sender delivers. */
public class TupleSink extends Thread {
  public final ServerSocket server;
  public final List<Integer> boxIds = new CopyOnWriteArrayList<>();
  public final List<ImageTuple> tuples = new CopyOnWriteArrayList<>();

  public TupleSink() throws Exception {
    // Port 0 lets the system choose a free port; port() reports it.
    server = new ServerSocket(0);
    setDaemon(true);
    start();
  }

  public int port() {
    return server.getLocalPort();
  }

  /**
   * Reads int and object pairs until any exception, such as the end of the stream, ends the loop.
   */
  public void run() {
    try (Socket socket = server.accept();
        ObjectInputStream in = new ObjectInputStream(socket.getInputStream())) {
      while (true) {
        boxIds.add(in.readInt());
        tuples.add((ImageTuple) in.readObject());
      }
    } catch (Exception end) {
    }
  }

  public void awaitCount(int count) throws InterruptedException {
    // Polls up to 400 rounds of 25 ms, about 10 s.
    for (int i = 0; i < 400 && tuples.size() < count; i++)
      Thread.sleep(25);
  }
}
