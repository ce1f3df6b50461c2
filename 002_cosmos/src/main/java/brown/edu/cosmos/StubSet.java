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
      try{
        ObjectSocket socket = new ObjectSocket( specification.host, specification.port );
	socket.writeObject( new LookupSignature( className ) );
	Object o = socket.readObject();
	if( o==null ) throw new Exception("Remote Lookup Failure");
	else if( o instanceof Exception ) throw (Exception) o;
	int[] stubs = (int[]) o;
	if( stubs!=null )
	for(int j=0;j<stubs.length;j++){
	  set.addElement( new Stub( specification, className, stubs[j], false ) );
	}
      }
      catch(Exception e){
        System.out.println(e);
      }
    }
  }
  
  public StubSet( Vector specifications, String className ){
    for(int i=0;i<specifications.size();i++){
      ServerSpecification specification = (ServerSpecification)specifications.elementAt(i);
      (new LookupThread( this, specification, className ) ).start();
    }
  }
  
}
