package brown.edu.cosmos;

import java.io.Serializable;

/**
 * 
 * <p>
 * Title: COSMOS : COoperative Server for Managing Objects
 * </p>
 * <p>
 * The LookupSignature class represents the name of the class to be looked up,
 * as well as the unique field of the servant threads.
 * </p>
 */

public class LookupSignature implements Serializable {

	/**
	 * this integer is used if there is a servant thread whose unique id field
	 * is meaningful. Otherwise, -1 is the default number.
	 */
	int id = -1; // servant thread index if there is a servant thread,
					// otherwise -1

	/**
	 * this String contains the name of the class to be looked up.
	 */
	String className; // The name of the java lang class that is to be looked
						// up.

	/**
	 * this method sets up the LookupSignature to specify the name of the class
	 * with which the remote server needs to connect as well as the unique field
	 * of the servant threads.
	 * 
	 * @param className
	 *            the name of the class to be found.
	 * @param id
	 *            the specific id of the thread to set up.
	 */
	public LookupSignature(String className, int id) {
		// First parameter illustrates the class name of the Object, the second
		// parameter is the thread index.
		this.className = className;
		this.id = id;
	}

	/**
	 * this method sets up the LookupSignature to specify the name of the class
	 * with which the remote server needs to connect.
	 * 
	 * @param className
	 *            the name of the class to be found.
	 */
	public LookupSignature(String className) {
		// parameter illustrates the class name of the Object
		this.className = className;
	}
}
