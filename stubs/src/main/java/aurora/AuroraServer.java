// Stand-in for the Aurora stream engine server, a host program that is not rebuilt here: it accepts
// Senders and prints one line per tuple received, the box id and the tuple's toString().
package aurora;

import java.io.BufferedInputStream;
import java.io.EOFException;
import java.io.ObjectInputStream;
import java.net.ServerSocket;
import java.net.Socket;

public class AuroraServer {
  public static void main(String[] args) throws Exception {
    ServerSocket server = new ServerSocket(Integer.parseInt(args[0]));
    System.err.println("Aurora stand-in listening on port " + server.getLocalPort());
    while (true) {
      Socket socket = server.accept();
      new Thread(() -> receive(socket)).start();
    }
  }

  static void receive(Socket socket) {
    try (ObjectInputStream in = new ObjectInputStream(new BufferedInputStream(socket.getInputStream()))) {
      while (true) {
        int boxId = in.readInt();
        Object tuple = in.readObject();
        synchronized (System.out) {
          System.out.println(boxId + " " + tuple);
        }
      }
    } catch (EOFException end) {
    } catch (Exception e) {
      System.err.println(e);
    }
  }
}
