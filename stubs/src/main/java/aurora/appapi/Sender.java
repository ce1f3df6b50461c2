// Stand-in for the Aurora stream engine's client API, which no registry serves: carries its queues'
// tuples to the server over TCP, each as the box id (an int) followed by the serialized tuple.
package aurora.appapi;

import java.io.IOException;
import java.io.ObjectOutputStream;
import java.net.Socket;

public class Sender {
  private final Socket socket;
  private final ObjectOutputStream out;

  public Sender(String ip, int port, SenderQueue[] queues) throws IOException {
    socket = new Socket(ip, port);
    out = new ObjectOutputStream(socket.getOutputStream());
    for (SenderQueue queue : queues)
      queue.sender = this;
  }

  synchronized void send(int boxId, Tuple tuple) throws IOException {
    out.writeInt(boxId);
    out.writeObject(tuple);
    out.reset();
    out.flush();
  }

  boolean isConnected() {
    return !socket.isClosed();
  }
}
