// Stand-in for the Aurora stream engine's client API, which no registry serves: tuples for one input box.
package aurora.appapi;

import java.io.IOException;

public class SenderQueue {
  final int boxId;
  Sender sender;

  public SenderQueue(int boxId) {
    this.boxId = boxId;
  }

  /** Hands the tuple to the Sender that carries this queue, in the order sent. */
  public void send(Tuple tuple) throws IOException {
    if (sender == null)
      throw new IOException("queue " + boxId + " is not carried by a Sender");
    sender.send(boxId, tuple);
  }

  public boolean isValid() {
    return sender != null && sender.isConnected();
  }
}
