package com.hp.mx.portal.taskandjob;

import java.util.List;
import java.util.Vector;

import javax.swing.table.AbstractTableModel;

/**
 * MxTaskAndJobTableModel - This class is a concrete subclass of AbstractTableModel 
 *                          that can be used as a TableModel in a JTable. It stores 
 *                          the data as a list of rows, each row a list of cells.
 *
 */
public class MxTaskAndJobTableModel extends AbstractTableModel
{
   /**
    * The column names are copied in the constructor, so later changes to the caller's list do not
    * affect the model.
    */
   protected List myCols = new Vector();
   protected List myData = new Vector();

   /**
    * MxTaskAndJobTableModel Constructor
    * @param columns - Collection of Strings for the column names
    */
   public MxTaskAndJobTableModel(List columns)
   {
      myCols.clear();
      for ( int i = 0; i < columns.size(); i++ )
      {
         myCols.add(columns.get(i));
      }
   }

   /**
    * addRow - Adds a data record to the end of existing data
    */
   public void addRow(List taskInfo)
   {
      // The row list is stored without copying. None of these mutators fire table-change events,
      // so a JTable must be refreshed separately.
      myData.add(taskInfo);
   }
    
   /**
    * clearData - Clears out all current data from the model
    */
   public void clearData()
   { 
      myData.clear();
   }
	
	/**
	 * deleteRow - Delete the record at the given index
	 */
	public void deleteRow(int rowNum)
	{
		// The row index must be in range; otherwise the Vector throws.
		myData.remove(rowNum);
	}

   /**
    * updateRow - Replaces the data record at index
    */
   public void updateRow(int rowNum, List taskInfo)
   {
      myData.set(rowNum, taskInfo);
   }

   /**
    *  Get the number of columns in the model.
    */
   public int getColumnCount() { return myCols.size(); }

   /**
    *  Get the name of the column at columnIndex.
    */
   public String getColumnName(int columnIndex) { return (String)myCols.get(columnIndex); }

   /**
    *  Get the number of rows in the model.
    */
   public int getRowCount() { return myData.size(); }
 
   /**
    *  Get the value of the cell at columnIndex and rowIndex.
    */
   public Object getValueAt(int rowIndex, int columnIndex)
   {
	   // The row index is not guarded, but a bad column index, or an empty or null row, yields
	   // null.
	   List row = (List)myData.get(rowIndex);
       Object ret = null;

       try
       {
    	   ret = (row == null || row.size()==0) ? null : row.get(columnIndex);
       }
       catch ( Throwable e )
       { /* just let it return null */ }

       return ret;
   }
}
