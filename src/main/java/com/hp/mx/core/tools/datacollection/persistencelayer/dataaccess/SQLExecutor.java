/*
 * Runs the statements built by SQLConstructor against a database reached through
 * DefaultConnection, opening and closing a connection on every call. processRequest handles read,
 * delete and update, and maps read rows back onto new instances of the argument's class by
 * reflection. writeRequest handles insert and can first stamp a generated LUID into a named field.
 * executeDirectSQL runs caller-supplied query text and returns a detached row set. SQL errors are
 * logged rather than thrown.
 */
package com.hp.mx.core.tools.datacollection.persistencelayer.dataaccess;

import com.hp.mx.core.objectmodel.MxGUID;
import com.hp.mx.core.objectmodel.MxIdentifiable;
import com.hp.mx.core.tools.datacollection.persistencelayer.connection.DefaultConnection;
import com.hp.mx.utilities.DebugOutput;
import com.hp.mx.utilities.DebugSubsystem;
import com.hp.mx.utilities.debug.MxTracer;

import java.lang.reflect.Field;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Vector;

import javax.sql.rowset.CachedRowSet;
import javax.sql.rowset.RowSetProvider;

/**
 * This class builds a SQL statement . Executes it and returns the CIM Objects 
 * with values populated for further operations
 */
public class SQLExecutor implements SQLConstants  { 
	private String tableName;
	private ObjectDissector	_ObjectDissector = null;
	private SQLConstructor _SQLConstructor = null;
	/**
	 * Holds the statement of the most recent call and is shared by all calls on this instance; an
	 * operationType other than 1, 3 or 4 leaves it as the previous call set it.
	 */
	private String SQLString=null;
	
	private static final String TRACER_NAME = "SQLExecutor";
	  private static final MxTracer dbg = new MxTracer(TRACER_NAME);
	
	public static DebugSubsystem log = DebugOutput
	.getDebugSubsystem("DeviceDataCollection");
			
	/**
	 * 
	 * @param cimObject The Object from which an SQL string has to be constructed
	 * @param operationType The operation (1 Select (Read), 3 Delete, 4 Update)
	 * @return A Collection object of rows retrieved from the table for corressponding operation
	 */
	public Collection processRequest(Object cimObject,int operationType)throws Exception{

		Collection c=null;
		Long luid = new Long(1001);
		MxGUID luidGenerator = null ;
		int returnRows = -1;

		_SQLConstructor=SQLConstructor.getInstance();

		// Only codes 1 (read), 3 (delete) and 4 (update) build a statement here; inserts go
		// through writeRequest instead.
		switch(operationType){
		case 1:
			SQLString = _SQLConstructor.constructRead(cimObject);
			break;
		case 3:
			SQLString = _SQLConstructor.constructDelete(cimObject);
			break;
		case 4:
			SQLString = _SQLConstructor.constructUpdate(cimObject);
			break;
		default:
			break;
		}

		DefaultConnection db = new DefaultConnection();
		ResultSet returnRS = null;

		try{
			// A failed connect is only logged; the statement is still attempted, and its failure
			// is caught below.
			if ( !db.connect() ){
				log.log(40,"Error " + db.getLastError());
			}
			try{
				if(1 == operationType){
					returnRS = db.getStatement().executeQuery(SQLString);
					// Rows are mapped before the result set is closed, because the mapping reads
					// it row by row.
					c = ConvertResultsetToObject(cimObject,returnRS);
					returnRS.close();	
				}else{
					returnRows = db.getStatement().executeUpdate(SQLString);
				}

			}catch(SQLException ex){
				log.log(40," The SQL Exception is " + ex.getMessage());
				log.log(40," The SQL statement is " + SQLString);
				dbg.log(" The SQL Exception is " + ex.getMessage());
				dbg.log(" The SQL statement is " + SQLString);
			} 
			db.disconnect();
		}catch(Exception ex1){
		}
		finally{
			// Disconnect runs again in finally, so the connection is released even when an
			// exception leaves the inner block.
			db.disconnect();
		}
		// Read returns the mapped collection, or null if the query failed. Other operations return
		// a one-element list holding the affected row count; for example, an update touching 3
		// rows gives [3]. Zero rows or a failed statement return null.
		if(1 == operationType)
			return c;
		else if(returnRows> 0){
			ArrayList tempArray  = new ArrayList(1);
			tempArray.add(new Long(returnRows));
			c = tempArray;
		}
		return c;
	}
	
	/**
	 * This method is used to insert Data to the tables
	 * Handles the creation of luid also 
	 * @param cimObject
	 * @param fieldWithEmptyLuid Handles the creation of luid for tables through LUID generator,
	 *  the field name with which a LUID has to be generated is requested here inorder to assign it to the Cim Object and insert it to table
	 *  If this param is null then no LUID will be generated and inserted . 
	 * @return LUID Object of the inserted row
	 */
	public Long writeRequest(Object cimObject,String fieldWithEmptyLuid)throws Exception{
		String methodName = "writeRequest";
	    dbg.enter(methodName);
		Long luid = null;
		MxGUID luidGenerator = null ;
		int returnRows = -1;

		_SQLConstructor=SQLConstructor.getInstance();
		// When a field name is given, a LUID is generated from the object, which must be an
		// MxIdentifiable. If generation fails, luid stays null and null is written into that
		// field.
		if(fieldWithEmptyLuid != null){
			try{ 
				luidGenerator = MxGUID.getNewInstance((MxIdentifiable)cimObject);
				luid = new Long(luidGenerator.getLUID());
			}catch(ClassCastException ex){ 
				dbg.log("Class Cast Exception while generating LUID");  
			}catch(Exception ex){
				dbg.log("Problems with generating LUID " + ex.getMessage());  
			}
			cimObject = populateLUID(cimObject,luid,fieldWithEmptyLuid);
			dbg.log("The LUID for "+fieldWithEmptyLuid + " is " + luid); 
		}
		// The insert is built after the LUID is stored, so the LUID column is part of the
		// populated fields it writes.
		SQLString = _SQLConstructor.constructInsert(cimObject);

		DefaultConnection db = new DefaultConnection();
		ResultSet returnRS = null;

		try{
			if ( !db.connect() ){
				log.log(40,"Error " + db.getLastError());
			}
			try{
				returnRows = db.getStatement().executeUpdate(SQLString);

			}catch(SQLException ex){
				log.log(40," The SQL Exception is " + ex.getMessage());
				log.log(40," The SQL statement is " + SQLString);
				dbg.log(" The SQL Exception is " + ex.getMessage());
				dbg.log(" The SQL statement is " + SQLString);
			} 
			db.disconnect();
		}catch(Exception ex1){
		}
		finally{
			db.disconnect();
		}
		// Success means exactly one row was inserted, and the return is then the generated LUID,
		// or null when no field name was given. Any other count, including a failed statement,
		// gives -1.
		if(returnRows==1){ //only one row affected
	           dbg.exit(methodName);
			return luid;
		}else {
			dbg.exit(methodName);
			return new Long(-1L);
		}
	}
	
	/**
	 * 
	 * @param SQLString
	 * @return ResultSet Object of the database, or null if the query failed
	 * @throws SQLException
	 */
	public ResultSet executeDirectSQL(String SQLString)throws SQLException {
			DefaultConnection db = new DefaultConnection();
			ResultSet returnRS = null;
			
			try{
				if ( !db.connect() ){
					log.log(40,"Error " + db.getLastError());
				}
				try{
					// The rows are copied into a CachedRowSet so they stay readable after the
					// connection is closed below.
					CachedRowSet cachedRS = RowSetProvider.newFactory().createCachedRowSet();
					cachedRS.populate(db.getStatement().executeQuery(SQLString));
					returnRS = cachedRS;
				}catch(SQLException ex){
					// This rethrow is caught by the outer handler, so a failing query returns null
					// instead of reaching the caller.
					throw ex;
				} 
				db.disconnect();
			}catch(Exception ex1){
				return returnRS;
			}
			finally{
				db.disconnect();
			}
		
		return returnRS;
	}
	
	/**
	 * 
	 * @param cimObject
	 * @param rs
	 * @return  Collection Object with population a result set object with a CIM Object
	 */
	private Collection ConvertResultsetToObject(Object cimObject, ResultSet rs){
		Object obj = null;
		Object columnValue = null;
		Collection col = new Vector(10,10);
		String columnName = null;
		
		// Only fields declared directly on the object's class are mapped, each to the result
		// column with the same name.
		Field[] fields =cimObject.getClass().getDeclaredFields();
		Class type = null;
		int totalFields =fields.length;
		
		try{
			while(rs.next()){
				try{
					// Each row gets a fresh instance from the no-argument constructor; the
					// argument object serves only as a template for the class.
					obj = cimObject.getClass().newInstance();
				}catch(Exception objex){
									
				}
					for(int i =0; i<totalFields;i++){
						
						columnName = fields[i].getName();
						type = fields[i].getType();
						try{
						
							// Only the boxed types String, Long, Integer, Short, Float, Double and
							// Boolean are filled; fields of any other type, primitives included,
							// keep their defaults.
							if(type == Class.forName("java.lang.String")){
							columnValue = rs.getString(columnName);
							if(columnValue!=null)
								fields[i].set(obj, columnValue);
							}else if(type == Class.forName("java.lang.Long")){
								// Non-String values are converted through their text form, e.g. a
								// numeric column holding 42 becomes "42" and then Long 42; a null
								// column leaves the field unset.
								columnValue = rs.getObject(columnName);
								if(columnValue!=null)
									fields[i].set(obj, new Long(columnValue.toString()));
							}else if(type == Class.forName("java.lang.Integer")){
								columnValue = rs.getObject(columnName);
								if(columnValue!=null)
									fields[i].set(obj, new Integer(columnValue.toString()));
							}else if(type == Class.forName("java.lang.Short")){
								columnValue = rs.getObject(columnName);
								if(columnValue!=null)
									fields[i].set(obj, new Short(columnValue.toString()));
							}else if(type == Class.forName("java.lang.Float")){
								columnValue = rs.getObject(columnName);
								if(columnValue!=null)
									fields[i].set(obj, new Float(columnValue.toString()));
							}else if(type == Class.forName("java.lang.Double")){
								columnValue = rs.getObject(columnName);
								if(columnValue!=null)
									fields[i].set(obj, new Double(columnValue.toString()));
							}else if(type == Class.forName("java.lang.Boolean")){
								columnValue = rs.getObject(columnName);
								if(columnValue!=null)
									fields[i].set(obj, new Boolean(columnValue.toString()));
							}
						}catch (NullPointerException nuEx){
							// A failure on one column is logged and the loop moves on to the next
							// field, so a row may come back partly filled.
							log.log(40,"Null Pointer Excpetion for column "+ columnName +" is "+nuEx.getMessage());
						}catch (IllegalArgumentException iaEx) {
							log.log(40,"Illegal Argument Excpetion for column "+ columnName +" is "+iaEx.getMessage());
						}catch (Exception colEx) {
							log.log(40,"Excpetion for column "+ columnName +" is "+colEx.getMessage());
						}
						columnName = null;
						columnValue = null;
					}
					col.add(obj);
					obj =null;
			}
		}catch(Exception ex){
					// An error while advancing the result set ends the mapping, and the rows
					// already mapped are still returned.
					log.log(40,	" Exception while acessing the resultset"+ex.getMessage());
		}
		
		return col;
	}
	
	/**
	 * 
	 * @param cimObject
	 * @param luid the long value of the luid generated
	 * @param fieldName Variable name of the Luid variable
	 * @return the Object inserted with the LUID
	 */
	private Object populateLUID(Object cimObject,Long luid,String fieldName){
		try{
			Field[] fields =cimObject.getClass().getDeclaredFields();
			int totalFields =fields.length;

			for(int i =0; i<totalFields;i++){
				// The first declared field whose name matches ignoring case receives the value.
				// With no match, or on an exception that is only logged, the object is returned
				// unchanged.
				if(fields[i].getName().equalsIgnoreCase(fieldName)){
					fields[i].set(cimObject,luid);
					return cimObject;
				}
			}
		}catch(Exception ex){   
			log.log(40,"Exception while setting the LUID "+ex.getMessage());
		}
		return cimObject;
	}
	
}
