/*
 * A read-only JTable that lists the skeletons of an ObjectPool created by its own model, with one
 * row per skeleton and columns for id, class name and date. A background thread wakes each second
 * and, while holding the pool's lock, refreshes the table if the pool changed, then clears the
 * flag.
 */
package brown.edu.cosmos;

import java.awt.Insets;

import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableColumnModel;

public class ObjectTable extends JTable {
	public static class DataModel extends AbstractTableModel {
		public ObjectPool objectPool;
		private final ObjectTable table;
		
		DataModel(ObjectTable table) {
			super();
			this.table = table;
			// The model owns the pool, and the pool keeps the table so it can ask for a repaint.
			objectPool = new ObjectPool(table);
		}
		public int getColumnCount() {
			return 3;
		}

		public int getRowCount() {
			return objectPool.skeletons.size();
		}

		public Object getValueAt(int rowIndex, int columnIndex) {

			// Out-of-range cells return null instead of throwing.
			if (rowIndex < 0 || rowIndex >= objectPool.skeletons.size() || columnIndex >= 3 || columnIndex < 0) return null;
			Skeleton skeleton = (Skeleton) objectPool.skeletons.elementAt(rowIndex);
		
			if (columnIndex == 0) {  //id
				return ""+skeleton.id;
			} else if (columnIndex == 1) {
				return ""+skeleton.object.getClass().getName();	
			} else if (columnIndex == 2) {
				return skeleton.date;
			} else return null;
		}
		
		public String getColumnName(int column) {
			if (column == 0) 
				return "id";
			else if (column ==1) 
				return "class";
			else if (column ==2) 
				return "date";
			else return "";
		}
		
		/**
		 * No cell can be edited, so setValueAt below has nothing to store.
		 */
		public boolean isCellEditable(int i, int j){
		  return false;
		 }
		
		public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
		}
	
	
	}

	public ObjectTable() {
		setLayout(null);
		Insets insets = getInsets();

		setModel(new DataModel(this)); //{{ATTRIBUTE_ID(UITABLE_MODEL)}}

		//{{INIT_COLUMNS
		TableColumnModel lColModel = getColumnModel();
		// These are preferred widths, which the table may stretch to fit.
		lColModel.getColumn(0).setPreferredWidth(5);
		lColModel.getColumn(1).setPreferredWidth(70);
		lColModel.getColumn(2).setPreferredWidth(150);
		//}}

		setSize(insets.left + insets.right + 300, insets.top + insets.bottom + 270);
		
		// The updater starts as soon as the table is built, and its loop has no exit condition.
		new UpdateThread(this).start(); 
		
	}

	public DataModel getDataModel() {
		return (DataModel) getModel();
	}

	private static class UpdateThread extends Thread {
		private final ObjectTable table;
		
		private UpdateThread (ObjectTable table) {this.table = table;}
		
		public void run() {
			while (true) {
				try {Thread.sleep(1000); } catch (Exception e) {}
				// Holding the pool's lock keeps createObject or removeSkeleton from setting the
				// flag between the refresh and the reset.
				synchronized (table.getDataModel().objectPool) {
					table.getDataModel().objectPool.updateUI();
					table.getDataModel().objectPool.setUnchanged();
				}
				}
		}
	}
}
