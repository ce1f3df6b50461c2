/*
 * A Vector of Stubs covering every object of one class found across a list of servers. The
 * constructor starts one LookupThread per server. Each thread asks its server for the ids it holds
 * and appends a Stub per id. Vector's synchronized methods let the threads append at the same
 * time, so the element order depends on timing.
 */
package brown.edu.cosmos;

import java.util.Vector;

public class StubSet extends Vector{
  
  private static class LookupThread extends Thread{
    private final StubSet set;
    
    String className;
    ServerSpecification specification;
    public LookupThread(StubSet set, ServerSpecification specification, String className){
      this.set = set;
      this.className=className;
      this.specification=specification;
    }
    public void run(){
      ObjectSocket socket = null;
      try{
        socket = new ObjectSocket( specification.host, specification.port );
	socket.writeObject( new LookupSignature( className ) );
	Object o = socket.readObject();
	if( o==null ) throw new Exception("Remote Lookup Failure");
	else if( o instanceof Exception ) throw (Exception) o;
	int[] stubs = (int[]) o;
	if( stubs!=null )
	for(int j=0;j<stubs.length;j++){
	  // Each Stub is created with immediate false and does its own lookup in the background, so it
	  // may still be pending after the constructor returns.
	  set.addElement( new Stub( specification, className, stubs[j], false ) );
	}
      }
      catch(Exception e){
        System.out.println(e);
      }
      // Reached after both success and a caught failure, so the lookup socket is closed either
      // way.
      ObjectSocket.closeQuietly( socket );
    }
  }
  
  /** Looks the class up on every server at once; returns when each has answered. */
  public StubSet( Vector specifications, String className ){
    Thread[] lookups = new Thread[specifications.size()];
    for(int i=0;i<lookups.length;i++){
      ServerSpecification specification = (ServerSpecification)specifications.elementAt(i);
      (lookups[i] = new LookupThread( this, specification, className ) ).start();
    }
    for(int i=0;i<lookups.length;i++){
      try{
        // An interrupted join is ignored, and the loop moves on to the next thread.
        lookups[i].join();
      }
      catch(InterruptedException e){
      }
    }
  }
  
}
