package brown.edu.cosmos;

/**
 * 
 * <p>
 * Title: COSMOS : COoperative Server for Managing Objects
 * </p>
 * <p>
 * The Command class encapsulates several kinds of commands that can be passed
 * between active remote servers using the ObjectSocket. These commands relate
 * to network communications to collect and distribute server information.
 * </p>
 */

public class Command {

	/**
	 * this command is used to set up communications between remote servers and
	 * pass initial information between servers. A socket is opened, and the
	 * command identifier of the operation is written to that socket. On the
	 * other end of the socket, a Listener that is ready to process commands
	 * checks the values of read objects against this String value.
	 */
	static String SET_PEER = "setPeer";// COSMOS command. Used to log on to an
										// existing server.

	/**
	 * this command is used to set up communications between remote servers and
	 * fully initialize the list of all remote servers. A socket is opened, and
	 * the command identifier of the operation is written to that socket. On the
	 * other end of the socket, a Listener that is ready to process commands
	 * checks the values of read objects against this String value.
	 */
	static String LOCATE_SERVERS = "LocateServers";// COSMOS command. Used to
													// find existing servers.
}
