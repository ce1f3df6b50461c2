package brown.edu.cosmos;

import java.io.Serializable;

/**
 * 
 * <p>
 * Title: COSMOS : COoperative Server for Managing Objects
 * </p>
 * <p>
 * The InvocationSignature class represents the name of the method being
 * invoked, along with its arguments.
 * </p>
 */

public class InvocationSignature implements Serializable {
	/**
	 * this String represents the name of the method being invoked.
	 */
	String methodName; // Name of the method invoked.

	/**
	 * this Object array stores the arguments used in a remote method call.
	 */
	Object[] args; // Arguments.

	/**
	 * The InvocationSignature constructor creates a representation using a
	 * methodName and an array of arguments.
	 * 
	 * @param methodName
	 *            the name of the method to be invoked.
	 * @param args
	 *            the instantiation arguments provided for the method.
	 */
	public InvocationSignature(String methodName, Object[] args) {
		this.methodName = methodName;
		this.args = args;
	}
}
