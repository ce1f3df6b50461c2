package brown.edu.cosmos;

import java.io.Serializable;

/**
 * 
 * <p>
 * Title: COSMOS : COoperative Server for Managing Objects
 * </p>
 * <p>
 * The InstantiationSignature class represents the name of the class whose
 * object is to be instantiated, as well as its instantiation arguments.
 * </p>
 */

public class InstantiationSignature implements Serializable {
	/**
	 * this String specifies the name of the class whose object is to be
	 * instantiated.
	 */
	String className; // Name of the class whose object is to be instantiated.

	/**
	 * this array of Objects represent the instantiation arguments provided for
	 * the object.
	 */
	Object[] args; // Instantiation arguments.

	/**
	 * this method sets up the InstantiationSignature so it can specify the name
	 * of the class whose object is to be instantiated as well as the
	 * instantiation arguments provided to the object.
	 * 
	 * @param className
	 *            the name of the object to be instantiated.
	 * @param args
	 *            the instantiation arguments provided for the object.
	 */
	public InstantiationSignature(String className, Object[] args) {
		this.className = className;
		this.args = args;
	}
}
