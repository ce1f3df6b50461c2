/*
 * Keeps the status, return value and exception of one message under the object's lock so threads
 * can set and read them safely; status starts as WAITING and Set replaces all three together.
 */
package brown.edu.cosmos;

public class MessageHandle {
	public static int WAITING = 1;
	public static int FAILED = 2;
	public static int DONE = 4;
	
	int status = WAITING;
	Object returnValue;
	Exception e;

	public MessageHandle(int status, Object returnValue, Exception e) {
		Set(status, returnValue, e);
	}
	
	public synchronized void Set(int status, Object returnValue, Exception e) {
		this.status = status;
		this.returnValue = returnValue;
		this.e = e;
	}
	
	public synchronized int getStatus() {
		return status;
	}
	
	public synchronized Object getObject() {
		return returnValue;
	}
	
	public synchronized Object getException() {
		return e;
	}
}
