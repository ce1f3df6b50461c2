package brown.edu.cosmos;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.Socket;

/**
 * The channel through which clients and servers exchange serialized objects.
 */
public class ObjectSocket {
	Socket socket;
	ObjectOutputStream out;
	ObjectInputStream in;

	public ObjectSocket(String host, int port) throws IOException {
		this(new Socket(host, port));
	}

	public ObjectSocket(Socket socket) throws IOException {
		this.socket = socket;
		// the output stream first, so both ends' stream headers are on their way before either reads
		out = new ObjectOutputStream(socket.getOutputStream());
		out.flush();
		in = new ObjectInputStream(socket.getInputStream());
	}

	/**
	 * sends the object's current state: reset drops the back-references of earlier writes.
	 */
	public synchronized void writeObject(Object object) throws IOException {
		out.reset();
		out.writeObject(object);
		out.flush();
	}

	public Object readObject() throws IOException, ClassNotFoundException {
		return in.readObject();
	}

	public void close() throws IOException {
		socket.close();
	}

	/** closes the socket, if there is one, and lets an error in closing pass */
	static void closeQuietly(ObjectSocket socket) {
		try {
			if (socket != null)
				socket.close();
		} catch (IOException e) {
		}
	}
}
