/*
 * A client-side handle to one remote object over an ObjectSocket. One constructor asks a server to
 * create the object from a class name and arguments; the other attaches to an existing object by
 * class name and id. Each runs on the caller's thread or on a background thread, setting the
 * volatile status from PENDING to INSTANTIATED or FAILED. The socket kept on success then carries
 * each invoke request, and the reply later fills the MessageHandle that invoke returned.
 */
package brown.edu.cosmos;

public class Stub{
  
  private static class InstantiationThread extends Thread{
    private final Stub stub;

    public InstantiationThread(Stub stub){
      this.stub = stub;
    }

    public void run(){
      stub.creationHandler();
    }
  }
  
  private static class LookupThread extends Thread{
    private final Stub stub;
    public LookupThread(Stub stub){
      this.stub = stub;
    }
    
    public void run(){
      stub.lookupHandler();
    }
  }
  
  private static class InvocationThread extends Thread{
    private final Stub stub;
    
    public InvocationThread(Stub stub){
      this.stub = stub;
    }
    
    public void run(){
      stub.invocationHandler();
      
    }
  }
  
  
  ServerSpecification specification;
  MessageHandle handle=null;
  ObjectSocket socket=null;
  /**
   * The status values are compared by equality, not as bit flags.
   */
  static int PENDING=1, FAILED=2, INSTANTIATED=4;
  volatile int status = PENDING;
  Exception instantiationException = null;
  volatile boolean isInvocationPending=false;
  String className = null;
  Object[] args = null;
  int id = 0;
  public Stub( ServerSpecification specification, String className, Object[] args, boolean immediate ){
    this.specification = specification;
    this.className = className;
    this.args = args;
    if( immediate )
      creationHandler();
    else
      new InstantiationThread(this).start();
  }
  private void creationHandler(){
    ObjectSocket socket = null;
    try{
      socket = new ObjectSocket( getHost(), getPort() );
      socket.writeObject( new InstantiationSignature( className, args ) );
      Object o = socket.readObject();
      // A null reply and a returned Exception both count as failure: the socket is closed and the
      // exception kept for getInstantiationException.
      if( o==null )
        throw new Exception("Remote Instantiation Failure");
      else if( o instanceof Exception )
        throw (Exception) o;
      setSocket( socket );
      status = INSTANTIATED;
    }
    catch(Exception e){
      ObjectSocket.closeQuietly( socket );
      status = FAILED;
      instantiationException = e;
      System.out.println( e );
    }
  }
  public Stub( ServerSpecification specification, String className, int id, boolean immediate ){
    this.specification = specification;
    this.className = className;
    this.id = id;
    if( immediate )
      lookupHandler();
    else
      new LookupThread(this).start();
  }
  private void lookupHandler(){
    // Makes up to three attempts, each after a random wait of 0 to 999 ms. Status reads FAILED
    // between attempts and stays FAILED only if all three fail.
    for(int i=0;i<3;i++){
      ObjectSocket socket = null;
      try{
        Thread.sleep( (int) (Math.random()*1000) );
	socket = new ObjectSocket( getHost(), getPort() );
	socket.writeObject( new LookupSignature( className, id ) );
	Object o = socket.readObject();
	if( o==null ) throw new Exception("Remote Instantiation Failure");
	else if( o instanceof Exception ) throw (Exception) o;
	setSocket( socket );
	status = INSTANTIATED;
	return;
      }
      catch( Exception e ){
	ObjectSocket.closeQuietly( socket );
	status = FAILED;
	instantiationException = e;
	System.out.println( e );
      }
    }
  }
  public synchronized MessageHandle invoke( String methodName, Object[] args, boolean immediate ){
    // Only one call may be outstanding on the shared socket. A second call before the reply is
    // read returns a FAILED handle and also marks the whole stub FAILED.
    if( isInvocationPending ){
      status = FAILED;
      return new MessageHandle( MessageHandle.FAILED, null, new Exception() );     
    }
    isInvocationPending=true;
    try{
      // If the stub never reached INSTANTIATED, socket is null, and the resulting exception
      // produces a FAILED handle.
      socket.writeObject( new InvocationSignature( methodName, args ) );
      handle = new MessageHandle( MessageHandle.WAITING, null, null );
      if( immediate ) invocationHandler();
      else new InvocationThread(this).start();
      return handle;
    }
    catch( Exception e ){
      status = FAILED;
      isInvocationPending=false;
      return new MessageHandle( MessageHandle.FAILED, null, e );
    }
  }
  private void invocationHandler(){
    try{
      // Replies are read in send order on this one socket, so the pending flag is what ties each
      // reply to its request.
      Object o = socket.readObject();
      isInvocationPending=false;
      handle.Set( MessageHandle.DONE, o, null );
    }
    catch( Exception e ){
      System.out.println( e );
      status = FAILED;
      isInvocationPending=false;
      handle.Set( MessageHandle.FAILED, null, e );
    }
  }
  public String	getHost(){ return specification.host;       }
  public int	getPort(){ return specification.port;       }
  public boolean	isFailed(){ return status==FAILED;          }
  public boolean	isInstantiated(){
    return status==INSTANTIATED;
  }
  public Exception	getInstantiationException(){
    return instantiationException;
  }
  public void	setSocket( ObjectSocket socket ){ this.socket=socket;  }
  public void finalize(){
    try{
      socket.close();
    }
    catch( Exception e ){
    }
  }
  
}
