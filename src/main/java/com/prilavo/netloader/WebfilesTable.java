package com.prilavo.netloader;

import com.prilavo.netloader.parsers.FileParser;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.EventObject;
import java.util.HashMap;
import java.util.Iterator;

import javax.swing.DefaultCellEditor;
import javax.swing.JCheckBox;
import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableCellRenderer;

import org.apache.log4j.Logger;

/**
 * Table containing files availabe for selecting. 
 */
public class WebfilesTable extends JTable {
	/** A Logger object.  */
    private static Logger m_logger = null;

	/** TableModel for table. */
	MyTableModel myTableModel;

	/** File object pointing to folder containing webpages */
	File m_folder = null;

	/** List containing file types that should be hidden, and not displayed. */
	ArrayList m_listFileTypesHide = new ArrayList();

	/** List containing file types that can be compressed (txt, htm, css and js files) */
	ArrayList m_listFileTypeZip = new ArrayList();

	/**
	 * These are compared by identity (==), not by value. A cell holding this instance is read-only
	 * and drawn blank, while any other Boolean(false) stays an editable checkbox. Using
	 * Boolean.FALSE or autoboxed values instead would merge the two cases.
	 */
	final static Boolean boolFalseNoEdit = new Boolean(false);
	final static Boolean boolTrueNoEdit = new Boolean(true);
	
	public WebfilesTable() {
		
		//Add file extensions we should hide
		m_listFileTypesHide.add("mxweb");
		
		//Add file types that can be compressed
		m_listFileTypeZip.add("txt");
		m_listFileTypeZip.add("htm");
		m_listFileTypeZip.add("css");
		m_listFileTypeZip.add("js");

    	myTableModel = new MyTableModel();

		//three columns: select box, compressed and file name
		myTableModel.addColumn("Select");
		myTableModel.addColumn("Compress");
		myTableModel.addColumn("File Name");

		//Set the model
		setModel(myTableModel);

		
		// Caps the two checkbox columns at their preferred width so extra width goes to the file
		// name column.
		getColumnModel().getColumn(0).setMaxWidth(getColumnModel().getColumn(0).getPreferredWidth());
		getColumnModel().getColumn(1).setMaxWidth(getColumnModel().getColumn(1).getPreferredWidth());
	}

    public TableCellRenderer getCellRenderer(int row, int column) {
    	 Object obj = getValueAt(row, column);
    	 // Only the read-only false instance gets a blank renderer. It marks files that can't be
    	 // compressed.
    	 if (obj == boolFalseNoEdit)
    		 return new BlankCellRenderer();
    	 else
    		 return super.getCellRenderer(row, column);
    }
    
    static class BlankCellRenderer extends DefaultTableCellRenderer{
		protected void setValue(Object value) {
        	super.setValue("");
        }
    }
    
    
    
    static class MyTableModel extends DefaultTableModel{
		
        public Class getColumnClass(int columnIndex) {
            // The type is read from row 0, so Boolean columns render as checkboxes. The model
            // needs at least one row when this is called.
            return getValueAt(0, columnIndex).getClass();
        }
        public boolean isCellEditable(int row, int col){
			// Select and Compress are editable unless they hold the read-only instance. The file
			// name never is.
			if(col < 2){
				if(getValueAt(row, col)==boolFalseNoEdit){
				    return false;
				} else{
				    return true;
				}
			} else{
			    return false;
			}
        }
    }
    
	
	static class MyBooleanCellEditor extends DefaultCellEditor {
        public MyBooleanCellEditor(){
        	super(new JCheckBox());
        }
        /**
         * An editor of this type never starts editing from any event.
         */
        public boolean isCellEditable(EventObject anEvent){
          return false;
        }
      }


	protected static Logger getLogger() { 
    	  if (m_logger==null) 
    		  m_logger = Logger.getLogger(WebfilesTable.class);
    	  return m_logger; 
      }

	/**
	 * Set the selected folder containing the webfiles.
	 * This methid clears the old table, and adds files in the current folder.
	 * @param folder
	 * @param mapSelectedFiles
	 */
	void setSelectedWebfilesFolder(File folder, HashMap mapSelectedFiles) {
	   	m_folder = folder;

	   MyTableModel m = (MyTableModel)getModel();

	   //First remove all old rows
	   int rows = m.getRowCount();
	   // Removing index 0 repeatedly empties the model without index shifts.
	   while(rows-- > 0)
		   m.removeRow(0);

	   // The folder must be a readable directory, since File.listFiles returns null otherwise.
	   File[] arrFiles = folder.listFiles(new MyFileFilter());
	   for (int i=0; i < arrFiles.length; i++) {
		   String strFileName = arrFiles[i].getName();

		   //Check if we should hide this file
		   boolean hide = false;

		   for (Iterator iter = m_listFileTypesHide.iterator(); iter.hasNext(); ) {
			   String strFileType = (String)iter.next();
			   // This is a suffix match without a dot, so any name ending in these letters counts.
			   if (strFileName.endsWith(strFileType)) {
				   hide = true;
				   break;
			   }
		   }
		   if (!hide) {

			   //Check if file can be compressed
			   boolean bNotZip = true;
			   for (Iterator iter = m_listFileTypeZip.iterator(); iter.hasNext(); ) {
				   String strFileType = (String)iter.next();
				   if (strFileName.endsWith(strFileType)) {
					   bNotZip = false;
					   break;
				   }
			   }

			   Webfile wf=null;
			   
			   //Check if file selcted / in webfiles.ini
			   if (mapSelectedFiles.containsKey(strFileName)) {
				   // Selected files keep their stored compress setting. Files outside the
				   // selection default to compressed.
				   wf = (Webfile)mapSelectedFiles.get(strFileName);

				   //Add file to model, automatically add a new row, and a checkbox
				   m.addRow(new Object[]{new Boolean(true), (bNotZip ? boolFalseNoEdit : new Boolean(wf.isCompressed())) , strFileName});
			   }
			   else {
				   //Add file to model, automatically add a new row, and a checkbox
				   m.addRow(new Object[]{new Boolean(false), (bNotZip ? boolFalseNoEdit : new Boolean(true)), strFileName});
			   }

		   }
	   }
   }


   /**
    * Creates and returns a HashMap of Webfile items for all selected files.
    * @return HashMap of selected files
    */
   HashMap getSelectedFiles() {
	   HashMap map = new HashMap();
	   for (int i=0; i<myTableModel.getRowCount(); i++) {
		   // The cast relies on column 0 always holding a Boolean.
		   if ((Boolean)myTableModel.getValueAt(i, 0)) {

			   String strFileName = (String)myTableModel.getValueAt(i, 2);
			   
			   // Names resolve against the folder last passed to setSelectedWebfilesFolder. Keys
			   // are plain file names, the same keys WebfilesProp uses.
			   Webfile wf = new Webfile(new File(m_folder, strFileName));
			   
			   Boolean bool = (Boolean)myTableModel.getValueAt(i, 1);
			   // The read-only instance maps to zip "0". Other values follow their checkbox state.
			   if (bool == boolFalseNoEdit)
				   wf.addAttribute(FileParser.ATTR_ZIP, "0");
			   else if (bool == boolTrueNoEdit)
				   wf.addAttribute(FileParser.ATTR_ZIP, "1");
			   else
				   wf.addAttribute(FileParser.ATTR_ZIP, (bool.booleanValue() ? "1" : "0"));
			   
			   map.put(strFileName, wf);
		   }
	   }

	   return map;
   }


    /*
     * This inner class implements the selection of files 
     */
	class MyFileFilter implements FileFilter {
		public boolean accept(File pathname) {
			//Accept only files (no folders) that have an extension of at most 3 characters
			 if ( pathname.isFile()) {
				 String strName = pathname.getName();
				 
				//Check if format of file is ok
				   int indexDot = strName.lastIndexOf('.');
				   // Rejects extensions longer than three letters: "index.htm" (dot at 5, length
				   // 9) passes, "page.html" (dot at 4, length 9) fails. Without a dot, only names
				   // up to three characters pass.
				   if (strName.length() > indexDot+4)
					   return false;
				   return true;								 
				}
				else return false;
		 }

		}
	}
