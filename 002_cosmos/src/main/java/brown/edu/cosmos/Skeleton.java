/*
 * A record of one object held by a server: its id, the object, a date, a host and port, and a
 * reference count that starts at zero. The inner Comparator orders records by id.
 */
package brown.edu.cosmos;

import java.util.Date;

public class Skeleton{
  public class Comparator implements java.util.Comparator{
    public int compare(Object o1, Object o2){
      int i1,i2;
      i1=0;i2=0;
      if( o1 instanceof Skeleton )
	i1 = ((Skeleton)o1).id;
      if( o2 instanceof Skeleton )
	i2 = ((Skeleton)o2).id;
      // An argument that is not a Skeleton counts as id 0. Ids 7 and 3 give 4, so 7 sorts after 3.
      return i1-i2;
      
    }
    public boolean equals( Object o ){
      return (o instanceof Comparator);
    }
  }
  public int id;
  public Object object;
  public Date date;
  public String host;
  public int port;
  public int referenceCount=0;
  public Skeleton( int id, Object object, Date date, String host, int port ){
    this.id=id;
    this.object=object;
    this.date = date;
    this.host = host;
    this.port = port;
  }
}
