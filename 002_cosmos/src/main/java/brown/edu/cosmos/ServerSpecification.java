/*
 * Identifies a server by host and port, with an attached date, and is Serializable so it can
 * travel over object streams.
 */
package brown.edu.cosmos;

import java.io.Serializable;
import java.util.Date;

public class ServerSpecification implements Serializable{
  
  /**
   * Orders by host alone and accepts either a ServerSpecification or a bare host String on each
   * side, so a sorted list can be searched by host name. Any other type throws ClassCastException.
   */
  public class Comparator implements java.util.Comparator{
    public int compare(Object o1, Object o2){
      String s1,s2;
      if( o1 instanceof ServerSpecification )
	s1 = ((ServerSpecification)o1).host;
      else
	s1 = (String) o1;
      if( o2 instanceof ServerSpecification )
	s2 = ((ServerSpecification)o2).host;
      else
	s2 = (String) o2;
      return s1.compareTo( s2 );
      
    }
    public boolean equals( Object o ){
      return (o instanceof Comparator);
    }
  }
  public String host;
  public int port;
  public Date date;
  public ServerSpecification( String host, int port, Date date ){
    this.host=host;
    this.port=port;
    this.date=date;
  }
  public boolean equals(Object o){
    if( o instanceof ServerSpecification ){
      ServerSpecification sspec = (ServerSpecification) o;
      // The date is ignored, so two specifications that differ only in date are equal.
      return (host.equals( sspec.host) && port==sspec.port );
    }
    else
      return false;
    
  }
  
  
}
