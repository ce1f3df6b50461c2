package brown.edu.cosmos;

import java.awt.Frame;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Date;
import java.util.Vector;

import javax.swing.JOptionPane;

/**
 * 
 * <p>
 * Title: COSMOS : COoperative Server for Managing Objects
 * </p>
 * <p>
 * The Listener class extends the Thread class and performs all functions of a
 * server. Specifically, it communicates with multiple clients and initializes
 * incoming communication into actions appropriate to the remote object or
 * server calling.
 * </p>
 */

public class Listener extends Thread // Server that accepts object sockets and
										// process them.
{
	/**
	 * this object pool holds all active java remote objects managed by the
	 * current server, as well as the object references for connected remote
	 * servers.
	 */
	ObjectPool objectPool;

	/**
	 * this Vector stores all remote servers a local server knows about.
	 */
	Vector servers;

	/**
	 * this is the local server associated with the current listener.
	 */
	ServerSpecification thisServer;

	/**
	 * the java server socket being opened on the local machine.
	 */
	ServerSocket server;

	/**
	 * the serverTable stores a history of what servers the current listener has
	 * accessed.
	 */
	ServerTable serverTable;

	/**
	 * the objectTable stores all remote objects the current listener has access
	 * to
	 */
	ObjectTable objectTable;

	/**
	 * this stores the most recently accessed ServerSpecification.
	 */
	ServerSpecification recentlyAccessedServer = null;

	/**
	 * this integer stores the number of milliseconds the listener will wait
	 * before selecting a new server to serve as a peer.
	 */
	public static int probeInterval = 5000; // 5 seconds

	/**
	 * this nested ProbeThread stores and executes the portions of the code used
	 * to actually get the information for a peer.
	 */
	private static class ProbeThread extends Thread {
		private final Listener listener;

		public ProbeThread(Listener listener) {
			this.listener = listener;
		}

		public void run() {
			while (true) {
				try {
					Thread.sleep(probeInterval);
				} catch (Exception exception) {
				}

				// ...:::: Get a random server and try to update the state.
				if (this.listener.servers.size() > 0) {
					int i = (int) (Math.random() * this.listener.servers.size());
					ServerSpecification serverSpecification = (ServerSpecification) this.listener.servers
							.elementAt(i);

					try {
						this.listener.setPeer(serverSpecification);
						this.listener.recentlyAccessedServer = serverSpecification;
					} catch (Exception exception) {
						this.listener.servers.removeElementAt(i);

						// ...:::: IF ITS THE RECENTLY ACCESSSED SERVER, THEN
						// NULLIFY IT
						if (serverSpecification
								.equals(this.listener.recentlyAccessedServer))
							this.listener.recentlyAccessedServer = null;

						// ...:::: UPDATING THE USER INTERFACE ::::...
						this.listener.serverTable.updateUI();
					}
				}
			}
		}
	}

	/**
	 * this nested ListenerThread stores and executes the portions of the code
	 * used to listen for incoming server requests.
	 */
	private static class ListenerThread extends Thread {
		private ObjectSocket socket; // Socket used for communication.
		private Skeleton skel;

		private final Listener listener;

		public ListenerThread(Listener listener, ObjectSocket socket) {
			this.listener = listener;
			this.skel = null;
			this.socket = socket; // Create an ObjectSocket.
		}

		// ...:::: ON CONNECTION LOSS, RELEASE THE REFERENCED SKELETON
		public void run() {
			try {
				while (true)
					handle(socket.readObject());
			} catch (Exception exception) {
				ObjectSocket.closeQuietly(socket);
				if (skel != null) {
					synchronized (listener.objectPool) {
						if (skel.referenceCount == 1)
							listener.objectPool.removeSkeleton(skel);
						else
							skel.referenceCount--;
					}
				}
			}
		}

		// ...:::: THIS HANDLES ALL COMMUNICATION FROM OTHER OBJECTS TO THIS
		// LISTENER ::::...
		protected void handle(Object object) throws Exception {
			// ...:::: USING THE LISTENER TO CHANGE PEERS
			if (object instanceof String) {
				String string = (String) object;

				if (string.equals(Command.SET_PEER)) {
					listener.readPeerInformation(socket);
					listener.writePeerInformation(socket);
				} else if (string.equals(Command.LOCATE_SERVERS))
					listener.writeServers(socket);
			}

			// ...:::: IF THIS IS AN INSTANTIATION SIGNATURE
			else if (object instanceof InstantiationSignature) {
				try {
					InstantiationSignature instantiationSignature = (InstantiationSignature) object;

					skel = listener.objectPool.createObject(null,
							instantiationSignature.className,
							instantiationSignature.args);

					socket.writeObject("Created");
				} catch (Exception exception) {
					try {
						socket.writeObject(exception);
					} catch (Exception exception1) {
					}
				}
			}

			// ...:::: IF THIS IS A LOOKUP SIGNATURE
			else if (object instanceof LookupSignature) {
				try {
					LookupSignature lookupSignature = (LookupSignature) object;

					if (lookupSignature.id == -1)
						socket.writeObject(listener.objectPool
								.lookUp(lookupSignature.className));
					else {
						skel = listener.objectPool.lookUp(
								lookupSignature.className, lookupSignature.id);

						if (skel == null)
							throw new Exception("No corresponding object exists");

						socket.writeObject("Located");
					}
				} catch (Exception exception) {
					try {
						socket.writeObject(exception);
					} catch (Exception exception1) {
					}
				}
			}

			// ...:::: IF THIS IS AN INVOCATION SIGNATURE
			else if (object instanceof InvocationSignature) {
				try {
					InvocationSignature invocationSignature = (InvocationSignature) object;

					Object theObject = listener.objectPool.invoke(skel.object,
							invocationSignature.methodName,
							invocationSignature.args);

					socket.writeObject(theObject);
				} catch (Exception exception) {
					System.out.println(exception);

					try {
						socket.writeObject(exception);
					} catch (Exception exception1) {
						System.out.println(exception1);
					}
				}
			}
		}
	}

	/**
	 * this constructor does the initial set-up for the Listener object,
	 * creating an instance of a port dialog, getting the port number, accessing
	 * the java server server socket, and starting a thread for this object and
	 * a separate one for the remote probe.
	 * 
	 * @param objectPool
	 *            the pool of objects managed by this listener.
	 * @param thisServers
	 *            the Vector of servers that will be associated with this server
	 *            (without passing itself).
	 * @param servers
	 *            the Vector of all servers associated with this server.
	 * @param serverTable
	 *            the table containing server information.
	 * @param objectTable
	 *            the table containing a list of the active remote objects being
	 *            managed by this server.
	 */
	public Listener(ObjectPool objectPool, Vector thisServers, Vector servers,
			ServerTable serverTable, ObjectTable objectTable) {
		PortDialog portDialog = new PortDialog(new Frame());
		portDialog.setModal(true);
		portDialog.show();
		Integer port = new Integer(portDialog.portTextField.getText());

		try {
			server = new ServerSocket(port.intValue());
		} catch (Exception exception) {
			JOptionPane.showConfirmDialog(null, exception, "Exception",
					JOptionPane.DEFAULT_OPTION, JOptionPane.ERROR_MESSAGE);
			System.exit(1);
		}

		try {
			server.getInetAddress();

			thisServer = new ServerSpecification(InetAddress.getLocalHost()
					.getHostAddress(), server.getLocalPort(), new Date(System
					.currentTimeMillis()));

			thisServers.add(thisServer);
		} catch (Exception exception) {
		}

		this.objectPool = objectPool;
		this.servers = servers;
		this.thisServer = thisServer;
		this.serverTable = serverTable;
		this.objectTable = objectTable;

		start();
		new ProbeThread(this).start();
	}

	/**
	 * this method connects to the peer described by the given
	 * ServerSpecification and exchanges peer information with it.
	 * 
	 * @param serverSpecification
	 *            target ServerSpecification, which has some information stored
	 *            about it
	 */
	public void setPeer(ServerSpecification serverSpecification)
			throws Exception {
		setPeer(serverSpecification.host, serverSpecification.port);
	}

	/**
	 * This method writes the ServerSpecification information for the current
	 * thisServer and recentlyAccessedServer objects to the provided socket.
	 * 
	 * @param socket
	 *            the socket from which the server will read.
	 */
	public void writePeerInformation(ObjectSocket socket) throws Exception {
		socket.writeObject(thisServer);
		socket.writeObject(recentlyAccessedServer);
	}

	/**
	 * This method writes the thisServer object and the entire list of servers
	 * to the provided socket.
	 * 
	 * @param socket
	 *            the socket from which the server will read.
	 */
	public void writeServers(ObjectSocket socket) throws Exception {
		socket.writeObject(thisServer);
		socket.writeObject(servers);
	}

	/**
	 * This method reads the ServerSpecification information for the current
	 * thisServer and recentlyAccessedServer objects from the provided socket.
	 * 
	 * @param socket
	 *            the socket from which the client will be passing information.
	 */
	public void readPeerInformation(ObjectSocket socket) throws Exception {
		readPeerInformation((ServerSpecification) socket.readObject());
		readPeerInformation((ServerSpecification) socket.readObject());

		this.serverTable.updateUI();
	}

	/**
	 * This method checks to see whether the given server specification is
	 * already known. If not, it is added to the server list; if so, the stored
	 * access date is updated when the given one is more recent.
	 * 
	 * @param serverSpecification
	 *            the server we are adding to the server list.
	 */
	public void readPeerInformation(ServerSpecification serverSpecification)
			throws Exception {
		if (serverSpecification == null
				|| thisServer.equals(serverSpecification))
			return;

		// ...:::: the Vector's own lock keeps other threads' changes out between look-up and update
		synchronized (servers) {
			int indexOfPeer = servers.indexOf(serverSpecification);

			if (indexOfPeer == -1)
				servers.addElement(serverSpecification);
			else {
				// ...:::: so update the access date.
				ServerSpecification peerSpecification = (ServerSpecification) servers
						.elementAt(indexOfPeer);

				if (peerSpecification.date.compareTo(serverSpecification.date) < 0)
					peerSpecification.date = serverSpecification.date;
			}
		}
	}

	/**
	 * this method sets up a new socket to connect with the server whose
	 * information has been passed, writes this server's information to the
	 * socket, then reads the passed server's information back.
	 * 
	 * @param host
	 *            the machine to which this listener wants to connect.
	 * @param port
	 *            the port number to which this listener wants to connect.
	 * @throws Exception
	 *             an error message if the attempt to to read or write an object
	 *             has a problem.
	 */
	public void setPeer(String host, int port) throws Exception {
		ObjectSocket objectSocket = new ObjectSocket(host, port);

		try {
			objectSocket.writeObject(Command.SET_PEER);
			// ...:::: WRITING THIS SERVER INFORMATION TO THE OTHER MACHINE
			writePeerInformation(objectSocket);
			// ...:::: READING A PEER INFORMATION FROM THE OTHER MACHINE
			readPeerInformation(objectSocket);
		} finally {
			objectSocket.close();
		}
	}

	/**
	 * this method pulls up the server connection dialog and allows the user to
	 * designate a server to be selected. If the user selects OK, then an
	 * attempt is made to use the given information to get peer information from
	 * the server specified.
	 */
	public void setPeer()
	{
		ConnectDialog connectionDialog = new ConnectDialog(new Frame());
		connectionDialog.show();

		if (connectionDialog.pressedButton.equals("OK")) {
			try {
				Integer port = new Integer(connectionDialog.portTextField
						.getText());
				setPeer(connectionDialog.ipTextField.getText(), port.intValue());

				JOptionPane
						.showConfirmDialog(
								null,
								"Successfully got information from the server.",
								"Information", JOptionPane.DEFAULT_OPTION,
								JOptionPane.INFORMATION_MESSAGE);
			} catch (Exception exception) {
				JOptionPane.showConfirmDialog(null, exception, "Exception",
						JOptionPane.DEFAULT_OPTION, JOptionPane.ERROR_MESSAGE);
			}
		}
	}

	/**
	 * the run method for this listener is part of the Thread information. It's
	 * used to keep the listener socket listening continually.
	 */
	public void run()
	{
		while (true) {
			try {
				for (;;) {
					Socket socket = server.accept();
					(new ListenerThread(this, new ObjectSocket(socket))).start();
				}
			} catch (Exception e) {
				System.out.println(e);
			}
		}
	}
}
