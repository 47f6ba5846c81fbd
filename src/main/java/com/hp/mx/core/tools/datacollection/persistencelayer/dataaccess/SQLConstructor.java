/*
 * Turns an object into generic SQL text for select, insert, update and delete. Each construct
 * method asks ObjectDissector for the table name and for the populated fields, which come as
 * "column = value" strings. Private helpers then join those strings into clauses. Update splits
 * the populated fields into key conditions for WHERE and the remaining fields for SET, using the
 * table's primary-key names. A construct method returns null when there is nothing to write, and
 * each built statement is logged at level 10.
 */
package com.hp.mx.core.tools.datacollection.persistencelayer.dataaccess;

import com.hp.mx.utilities.DebugOutput;
import com.hp.mx.utilities.DebugSubsystem;

import java.util.ArrayList;

/**
 * This class constructs an SQL String , from the CIM Object Passed 
 * to it based on the request (CRUD - create, Read, Update, Delete)
 * Based on the values populated inside the CIM Object , a construction of SQL string is returned
 * This class constructs generic SQL strings which could be run on any RDBMS
 */
public class SQLConstructor implements SQLConstants{
	/**
	 * Created lazily by getInstance; the class keeps no per-call state, so one shared instance
	 * serves every caller.
	 */
	private static SQLConstructor _instance; 
	
	public static DebugSubsystem log = DebugOutput
	.getDebugSubsystem("DeviceDataCollection");

	private SQLConstructor(){

	}
	/**
	 * 
	 * @return Instance of this class
	 */
	public synchronized static SQLConstructor getInstance(){
		// The method is synchronized on the class, so concurrent first calls still create only one
		// instance.
		if (_instance == null)
			_instance = new SQLConstructor();
		
		return _instance;
	}

	/**
	 * 
	 * @param cimObject The CIM Object generated which will get dissected to create the SQL String
	 * @return A String object which is the completed SQL string
	 */
	public String constructRead(Object cimObject){
		ObjectDissector _ObjectDissector = ObjectDissector.getInstance();
		String tablename = _ObjectDissector.getTableName(cimObject);
		// All fields form the select list, while only populated fields become WHERE conditions, so
		// an object with only its key set reads every column of the matching rows.
		ArrayList fieldArray = _ObjectDissector.getAllFields(cimObject);
		ArrayList stringArray = _ObjectDissector.getPopulatedFields(cimObject);

		StringBuffer selectString = new StringBuffer("SELECT");
		selectString.append(" ");

		selectString.append(convertToConcatString(fieldArray,","));
		selectString.append(" ");

		selectString.append("FROM");
		selectString.append(" ");

		selectString.append(tablename);

		// With no populated fields the WHERE clause is left out and every row of the table is
		// selected.
		if(stringArray.size()>0){ 
			selectString.append(" ");
			selectString.append("WHERE");
			selectString.append(" ");
			selectString.append(convertToConcatString(stringArray, "AND"));
		}
		log.log(10,"The Select String is "+selectString.toString());
		return selectString.toString();
	}
	
	/**
	 * 
	 * @param cimObject 
	 * @return A String object which is the completed SQL string
	 */
	public String constructInsert(Object cimObject){ 
		ObjectDissector _ObjectDissector = ObjectDissector.getInstance();
		String tablename = _ObjectDissector.getTableName(cimObject);
		ArrayList stringArray = _ObjectDissector.getPopulatedFields(cimObject);

		if(stringArray.size()==0) //nothing to insert
			return null;

		StringBuffer insertString = new StringBuffer("INSERT");
		insertString.append(" ");

		insertString.append("INTO");
		insertString.append(" ");

		insertString.append(tablename);
		insertString.append(" ");

		// Example: populated fields "id = 10" and "name = 'x'" on table t give INSERT INTO t ( id
		// , name ) VALUES ( 10 , 'x' ).
		insertString.append(convertToInsertValues(stringArray));
		log.log(10,"The Insert string is"+insertString.toString());
		return insertString.toString();
	}

	/**
	 * 
	 * @param cimObject 
	 * @return A String object which is the completed SQL string
	 */
	public String constructUpdate(Object cimObject){
		ObjectDissector _ObjectDissector = ObjectDissector.getInstance();
		String tablename = _ObjectDissector.getTableName(cimObject);
		ArrayList stringArray = _ObjectDissector.getPopulatedFields(cimObject);
		ArrayList pk = _ObjectDissector.getPrimaryKeys(cimObject);
		String whereValue=null;
		String setValue=null;
		//nothing to update
		if(stringArray.size()==0)
			return null;

		// The WHERE part must be built before the SET part, because convertToUpdateValues removes
		// the key entries from stringArray itself; in the reverse order no key conditions would be
		// left to find.
		whereValue=convertToUpdateWhereValues(stringArray,pk);
		// Null here means no primary-key column is populated, so no update is built.
		if(whereValue==null)
			return null;
		
		setValue= convertToUpdateValues(stringArray,pk);
		// Null here means every populated field was a key, leaving nothing to set.
		if(setValue == null)
			return null;
		
		StringBuffer updateString = new StringBuffer("UPDATE");
		updateString.append(" ");
		
		updateString.append(tablename);
		updateString.append(" ");
		
		updateString.append("SET");
		updateString.append(" ");
		
		updateString.append(setValue);
		updateString.append(" ");
		
		updateString.append("WHERE");
		updateString.append(" ");
		
		updateString.append(whereValue);
		
		log.log(10,"The Update String is "+updateString.toString());
		return updateString.toString();
	}
	
	/**
	 * 
	 * @param cimObject 
	 * @return A String object which is the completed SQL string
	 */
	public String constructDelete(Object cimObject){
		ObjectDissector _ObjectDissector = ObjectDissector.getInstance();
		String tablename = _ObjectDissector.getTableName(cimObject);
		ArrayList stringArray = _ObjectDissector.getPopulatedFields(cimObject);
		StringBuffer deleteString = new StringBuffer("DELETE");
		deleteString.append(" ");
		
		deleteString.append("FROM");
		deleteString.append(" ");
		
		deleteString.append(tablename);
		
		// As in constructRead, an object with no populated fields yields a DELETE with no WHERE
		// clause, which applies to every row of the table.
		if(stringArray.size()>0){
			deleteString.append(" ");
			deleteString.append("WHERE");
			deleteString.append(" ");
			deleteString.append(convertToConcatString(stringArray,"AND"));
		}
		log.log(10,"The Delete string is "+ deleteString.toString());
		return deleteString.toString();
	}
	
	/**
	 * 
	 * @param fields , list of field objects from which a SQL string has to be constructed
	 * @param separator, the separator between a field and value pairs 
	 * @return SQL string for select statement
	 */
	private String  convertToConcatString(ArrayList fields,String separator){ 
		
		StringBuffer sb = new StringBuffer(20);
		for(int i=0;i<fields.size();i++){
			sb.append(fields.get(i));
			sb.append(" ");
			sb.append(separator);
			sb.append(" ");
		}
		// Each element was followed by a space, the separator and a space, so this cuts the last
		// separator. Example: "a = 1" and "b = 2" with "AND" build "a = 1 AND b = 2 AND ", and
		// removing 2+3 = 5 characters leaves "a = 1 AND b = 2". The list must hold at least one
		// element, since the cut assumes a trailing separator exists.
		sb.delete(sb.length()-(2+separator.length()),sb.length());
		log.log(10,"Joined String "+sb.toString());
		return sb.toString();
	}
	
	/**
	 * 
	 * @param fields , list of field objects from which a SQL string has to be constructed
	 * @return SQL string Values for the insert statements
	 */
	private String  convertToInsertValues(ArrayList fields){ 
		
		StringBuffer columnNames = new StringBuffer(20);
		StringBuffer columnValues = new StringBuffer(20);
		String arrayString = null;
	
		String[] tempvalues=null;
		
		columnNames.append("(");
		columnValues.append("(");
		for(int i=0;i<fields.size();i++){
			arrayString  = (String)fields.get(i);
		
			// Each entry must contain " = ": the left part becomes the column name and the right
			// part its value.
			tempvalues = arrayString.split(" = "); //arrayString firstcolumn = 10
			
			columnNames.append(" ");
			columnNames.append(tempvalues[0]);
			columnNames.append(" ");
			columnNames.append(",");
			
			columnValues.append(" ");
			columnValues.append(tempvalues[1]);
			columnValues.append(" ");
			columnValues.append(",");
			tempvalues=null;
		}
		// Only the final comma is dropped, so each list ends with a space before its closing
		// parenthesis, as in "( id , name )".
		columnNames.delete(columnNames.length()-1,columnNames.length());
		columnValues.delete(columnValues.length()-1,columnValues.length());
		
		columnNames.append(")");
		columnValues.append(")");
		columnNames.append(" ");
		columnNames.append("VALUES");
		columnNames.append(" ");
		columnNames.append(columnValues.toString());
		
		log.log(10,"The Insert string is "+columnNames.toString());
		return columnNames.toString();
	}
	
	/**
	 * 
	 * @param fields All the set of objects , from which a subset has to be filtered out 
	 * @param pk  Primary keys of this table 
	 * @return the String object which is values of all the fields other than Primary keys
	 */
	private String  convertToUpdateValues(ArrayList fields,ArrayList pk){
		String key= null;
		String arrayval=null;
		ArrayList tempArray= new ArrayList();
		for(int i=0;i<pk.size();i++){
			key= (String)pk.get(i);
			for(int j=0; j<fields.size();j++){
				arrayval = (String)fields.get(j);
				// The match is a case-insensitive test for the prefix "key = ", and only the first
				// matching entry per key is removed; the removal acts on the caller's list, not on
				// a copy.
				if((arrayval.toLowerCase()).startsWith(key.toLowerCase()+" = ")){ //drop the strings with primary keys 
					fields.remove(j);
					break;
				}
			}
		}
		if(fields.size()>0){
			// The remaining non-key fields are joined with commas, e.g. "name = 'x' , size = 3".
			return convertToConcatString(fields,",");			
		}
		return null;
	}
	
	/**
	 * 
	 * @param fields All the set of objects , from which a subset has to be filtered out 
	 * @param pk  Primary keys of this table 
	 * @return the String object which is used in the where conditions of SQL
	 */
	private String convertToUpdateWhereValues(ArrayList fields,ArrayList pk) {
		String key =null;
		String arrayval= null;
		ArrayList keyValues = new ArrayList();
		for(int i=0;i<pk.size();i++){
			key= (String)pk.get(i);
			for(int j=0; j<fields.size();j++){
				arrayval = (String)fields.get(j);
				// Uses the same case-insensitive prefix test as convertToUpdateValues, but entries
				// are only copied, so fields stays whole for the SET step; keys with no populated
				// value are skipped.
				if((arrayval.toLowerCase()).startsWith(key.toLowerCase()+" = ")){ //get only those string with primary keys 
					keyValues.add(arrayval);
					break;
				}
			}
		}
		if(keyValues.size()>0)
			return convertToConcatString(keyValues,"AND");
		
		return null;
		
	}
	
}
