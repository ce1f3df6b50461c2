package brown.edu.cosmos;

import java.awt.Frame;
import java.util.Vector;

import javax.swing.JOptionPane;

/**
 * 
 * <p>
 * Title: COSMOS : COoperative Server for Managing Objects
 * </p>
 * <p>
 * The Environment class keeps track of all information that a server keeps
 * about remote servers.
 * </p>
 */

public class Environment // Globalization for this environment
{
	/**
	 * this vector stores all available servers.
	 */
	Vector servers = new Vector(); // Vector of ServerSpecification.

	Vector stubs = new Vector();

	/**
	 * this method gets a random server from the server list.
	 * 
	 * @return a randomly-selected server, or null if no server is known.
	 */
	public ServerSpecification getServer() // Get a random server.
	{ // ...:::: DO THIS FOR BALANCING ::::...
		int i = (int) (Math.random() * servers.size());

		if (i >= servers.size())
			return null;

		// ...:::: ONE SERVER TO MANAGE ::::...
		else
			return (ServerSpecification) servers.elementAt(i);
	}

	/**
	 * this method requests the creation of a new stub that will represent
	 * client connections to a remote server.
	 * 
	 * @param className
	 *            the name of the class whose object is to be created.
	 * @param args
	 *            an array of instantiation arguments provided to the object.
	 * @param preferSameMachine
	 *            a boolean specifying whether or not a remote server is to be
	 *            preferred over a local server.
	 * @return the newly-created stub.
	 * @throws Exception
	 *             an error message if the attempt to create a remote server
	 *             bombed out on the server end.
	 */
	public synchronized Stub create(String className, Object[] args,
			boolean preferSameMachine) throws Exception {
		ServerSpecification selectedServer = getServer();

		if (selectedServer == null)
			throw new Exception(
					"No server to instantiate a remote object of the requested type");

		return new Stub(selectedServer, className, args, preferSameMachine);
	}

	/**
	 * this method sets up the StubSet so a client stub can establish a
	 * connection with a remote object.
	 * 
	 * @param className
	 *            the name of the class of the remote object.
	 * @return the StubSet to be used.
	 * @throws Exception
	 *             an error message if the attempt to connect to a remote server
	 *             has a problem.
	 */
	public synchronized StubSet lookup(String className) throws Exception {
		return new StubSet(this.servers, className);
	}

	/**
	 * this method displays a dialog box that allows the user to specify the IP
	 * address and port number to which the program should attempt to
	 * communicate.
	 * 
	 * @return a boolean value that indicates whether the user attempted to get
	 *         information from the server or not.
	 */
	public boolean locateServers() {
		ConnectDialog connectionDialog = new ConnectDialog(new Frame());
		connectionDialog.show();

		if (connectionDialog.getResponse().equals("OK")) {
			try {
				Integer port = new Integer(connectionDialog.portTextField
						.getText());
				locateServers(connectionDialog.ipTextField.getText(), port
						.intValue());

				JOptionPane
						.showConfirmDialog(
								null,
								"Successfully located servers via the specified server.",
								"Information", JOptionPane.DEFAULT_OPTION,
								JOptionPane.INFORMATION_MESSAGE);

				return true;
			} catch (Exception exception) {
				JOptionPane.showConfirmDialog(null, exception, "Exception",
						JOptionPane.DEFAULT_OPTION, JOptionPane.ERROR_MESSAGE);

				return false;
			}
		}

		return false;
	}

	/**
	 * this method takes an ip address and port number, deposits a new object
	 * socket in it, and passes the information to the ObjectSocket version of
	 * the locateServers method.
	 * 
	 * @param ip
	 *            the IP address to which we want to connect.
	 * @param port
	 *            the port number to which we want to connect.
	 * @throws Exception
	 *             an error message if the attempt to connect to the remote
	 *             server has a problem.
	 */
	public void locateServers(String ip, int port) throws Exception {
		ObjectSocket socket = new ObjectSocket(ip, port);
		try {
			socket.writeObject(Command.LOCATE_SERVERS);
			locateServers(socket);
		} finally {
			socket.close();
		}
	}

	/**
	 * this method reads a server's serverSpecification and adds that to its own
	 * list. Then it does the same thing with each of their server's list of
	 * connected servers.
	 * 
	 * @param socket
	 *            the socket to be read.
	 * @throws Exception
	 *             an error message if the attempt to to read or write an object
	 *             has a problem.
	 */
	public void locateServers(ObjectSocket socket) throws Exception {
		addServer((ServerSpecification) socket.readObject());

		Vector serversVector = (Vector) socket.readObject();

		for (int i = 0; i < serversVector.size(); i++)
			addServer((ServerSpecification) serversVector.elementAt(i));
	}

	/**
	 * this method adds a new server to the stored list of servers, but only if
	 * that server is not already in the list. If the server is there, then the
	 * only thing that changes is the date, which is updated to reflect the most
	 * recent access.
	 * 
	 * @param server
	 *            the server to be added.
	 */
	public void addServer(ServerSpecification server) {
		if (server == null)
			return;

		int indexOfPeer = servers.indexOf(server);

		if (indexOfPeer == -1)
			servers.addElement(server);
		else {
			// ...:::: UPDATE ACCESS DATE ::::...
			ServerSpecification serverSpecification = (ServerSpecification) servers
					.elementAt(indexOfPeer);

			if (serverSpecification.date.compareTo(server.date) < 0)
				serverSpecification.date = server.date;
		}
	}
}
