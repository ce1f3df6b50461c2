import brown.edu.cosmos.Environment;
import brown.edu.cosmos.MessageHandle;
import brown.edu.cosmos.Stub;
import brown.edu.cosmos.StubSet;

/** Uses the COSMOS client library against a running server: java ... ClientExample.java host port */
public class ClientExample {
  public static void main(String[] args) throws Exception {
    Environment environment = new Environment();
    environment.locateServers(args[0], Integer.parseInt(args[1]));

    Stub stub = environment.create("java.lang.StringBuffer", null, true);
    MessageHandle handle = stub.invoke("append", new Object[] { "Hello, COSMOS" }, true);
    System.out.println("append: " + handle.getObject());
    handle = stub.invoke("toString", null, true);
    System.out.println("toString: " + handle.getObject());

    StubSet found = environment.lookup("StringBuffer");
    Thread.sleep(2000); // each stub found connects from a thread of its own
    for (int i = 0; i < found.size(); i++)
      System.out.println("found: " + ((Stub) found.elementAt(i)).invoke("toString", null, true).getObject());
    System.exit(0);
  }
}
