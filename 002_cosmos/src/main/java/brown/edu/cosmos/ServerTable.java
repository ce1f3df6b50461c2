/*
 * A read-only JTable that lists servers in three columns, host, port and date. It is backed by its
 * own DataModel, whose public servers vector holds ServerSpecification entries; the server frame
 * passes this vector to Listener.
 */
package brown.edu.cosmos;

import java.awt.Insets;
import java.util.Vector;

import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableColumnModel;

public class ServerTable extends JTable{
  public static class DataModel extends AbstractTableModel{
    public Vector servers;
    private final ServerTable serverTable;

    public DataModel(ServerTable table){
      serverTable=table;
      servers = new Vector();
    }
    public void add( ServerSpecification serv ){
      servers.add( serv );
    }
    public int getColumnCount(){
      return 3;
    }
    public int getRowCount(){
      return servers.size();
    }
    public Object getValueAt(int row, int column){
      // A row or column out of range yields null. The port is returned as a String, so 1099
      // becomes "1099", while the date comes back as the Date object itself.
      if( (row>=0) && (row<servers.size()) && (column<3) && (column>=0) ){
	ServerSpecification serv = (ServerSpecification) servers.elementAt(row);
	if( column==0 ) return serv.host;
	else if( column==1 ) return ""+serv.port;
	else return serv.date;
      }
      else return null;
    }
    public String getColumnName(int column){
      if( column==0 ) return "host";
      else if( column==1 ) return "port";
      else if( column==2 ) return "date";
      else return "";
    }
    public boolean isCellEditable(int row, int column){
      return false;
    }
    /**
     * Edits are discarded, which, together with isCellEditable returning false, keeps the table
     * read-only.
     */
    public void setValueAt(Object value, int row, int column){
    }
  }
  DataModel dataModel = new DataModel(this);

  public ServerTable(){
    super();
    setLayout(null);


    // The insets are read before the model is set, and the table is then sized to 430 by 270 plus
    // those insets.
    Insets ins = getInsets();

    setModel( dataModel );
    TableColumnModel tableColumnModel = getColumnModel();
    tableColumnModel.getColumn( 0 ).setPreferredWidth( 70 );
    tableColumnModel.getColumn( 1 ).setPreferredWidth( 5 );
    tableColumnModel.getColumn( 2 ).setPreferredWidth( 150 );

    setSize( ins.left+ins.right+430 , ins.top+ins.bottom+270 );
  }
  

}
