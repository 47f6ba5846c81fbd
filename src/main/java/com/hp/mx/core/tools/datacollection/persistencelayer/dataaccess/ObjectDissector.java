/*
 * Supports the persistence layer by inspecting data beans through reflection. It takes the table
 * name from the bean's simple class name and lists the bean's own declared fields. It renders each
 * set field as a "column = value" SQL fragment, and fetches primary keys by calling the bean's own
 * getPrimaryKeys method. One lazily created instance is shared, and no method keeps state between
 * calls apart from logging.
 */
package com.hp.mx.core.tools.datacollection.persistencelayer.dataaccess;

import com.hp.mx.utilities.DebugOutput;
import com.hp.mx.utilities.DebugSubsystem;
import com.hp.mx.utilities.InvalidCharCheck;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;

/**
 *
 * Object dissector is the very basic of persistentce layer. This is the place where all reflection act.
 *
 */

public class ObjectDissector {

	/**
	 * Holds the single instance; it is created on the first getInstance call.
	 */
	private static ObjectDissector _instance = null;
        public static DebugSubsystem log = DebugOutput.getDebugSubsystem("DeviceDataCollection");

	private ObjectDissector() {

	}

	/**
	 * Synchronized, so concurrent first calls cannot create two instances.
	 */
	public static synchronized ObjectDissector getInstance() {

		if (_instance == null) {
			_instance = new ObjectDissector();
		}

		return _instance;
	}

	/**
	 * gets the underlying Table Name for the object
	 * 
	 * @param cimObject
	 * @return String
	 * 
	 */

	public String getTableName(Object cimObject) {
		// Strips the package, so "a.b.CIM_Chassis" yields "CIM_Chassis". A class in the default
		// package splits into one element and comes back whole.
		String classname = cimObject.getClass().getName();
		String[] parsedName = classname.split("\\.");
		if (parsedName.length > 0) {
			return parsedName[parsedName.length - 1];
		}
		return classname;
	}

	/**
	 * gets an array of fields in the cimObject
	 * 
	 * @param cimObject
	 * @return Field[]
	 * 
	 */

	public Field[] getFields(Object cimObject) {
		// Declared fields only, so fields inherited from a superclass are not included.
		return cimObject.getClass().getDeclaredFields();
	}

	/**
	 * gets an ArrayList of field names in the cimObject
	 * 
	 * @param cimObject
	 * @return ArrayList
	 * 
	 */

	public ArrayList getAllFields(Object cimObject) {
		ArrayList fieldArray = new ArrayList();
		Field[] f = cimObject.getClass().getDeclaredFields();

		int totalFields = f.length;
		for (int i = 0; i < totalFields; i++) {
			fieldArray.add(f[i].getName());
		}

		return fieldArray;
	}

	/**
	 * gets an ArrayList of
         * <colname> = <colvalue> 
	 * of all populated fields in the cimObject
	 * 
	 * @param cimObject
	 * @return ArrayList
	 * 
	 */

	public ArrayList getPopulatedFields(Object cimObject) {
		Field[] f = cimObject.getClass().getDeclaredFields();
		String ColumnName = null;
		String ColumnValue = null;
		Object valueObject = null;

                // One buffer is reused for every field and is cleared after each fragment is
                // added.
                ArrayList filledFields = new ArrayList(10);
                StringBuffer sb = new StringBuffer(10);

		for (int i = 0; i < f.length; i++) {
			try {
				ColumnName = f[i].getName();
				Class type = f[i].getType();
				// Strings are wrapped in single quotes after InvalidCharCheck.sqlSafeThis
				// processes them. A null String adds nothing.
				if (type == Class.forName("java.lang.String")) {

					valueObject = f[i].get(cimObject);
					if (valueObject != null) {
                                                ColumnValue = "'";
						ColumnValue += InvalidCharCheck
								.sqlSafeThis(valueObject.toString());
                                                ColumnValue += "'";
                                                valueObject = null;
					}
                                }
                                else if (type == long.class) {
					// Primitive fields always produce a fragment, even when zero or false, because
					// they cannot be null.
					ColumnValue = new Long(f[i].getLong(cimObject)).toString();
                                        
				} else if (type == int.class) {					
                                        ColumnValue = new Integer(f[i].getInt(cimObject)).toString();                                                                                
				} else if (type == short.class) {
					ColumnValue = new Short(f[i].getShort(cimObject)).toString();
				} else if (type == float.class) {
					ColumnValue = new Float(f[i].getFloat(cimObject)).toString();
				} else if (type == double.class) {
					ColumnValue = new Double(f[i].getDouble(cimObject))
							.toString();
				} else if (type == byte.class) {
					ColumnValue = new Byte(f[i].getByte(cimObject)).toString();
				} else if (type == boolean.class) {
					ColumnValue = new Boolean(f[i].getBoolean(cimObject))
							.toString();
				} else if (type == char.class) {
					ColumnValue = new Character(f[i].getChar(cimObject))
							.toString();
				}
                                else if (type == Class.forName("java.lang.Boolean"))
				{
					valueObject = f[i].get(cimObject);
					if (valueObject != null)
					{
						// A Boolean wrapper becomes '1' for any case of "true" and '0' otherwise.
						// A null Boolean is skipped.
						if (valueObject.toString().equalsIgnoreCase("true"))
                                                   ColumnValue = "'1'";
						else
                                                   ColumnValue = "'0'";
					}
				}
				else {
					// Any other reference type uses its toString unquoted, so field int count = 3
					// gives "count = 3 " with a trailing space.
					valueObject = f[i].get(cimObject);
					if (valueObject != null) {
						ColumnValue = valueObject.toString();
					}
				}
			} catch (Exception ex) {
                                // A failure while reading a field is logged and the loop goes on.
                                // The field is added only if its value was set before the error.
                                log.log(40, 
                                " Column Name " + ColumnName);
                                log.log(40, 
                                " Column Value " + ColumnValue);
                                log.log(40, "Exception is "
						+ ex.getMessage());
			}

			// The value is reset only here, after a fragment is added, so each field starts with a
			// null value.
			if (ColumnValue != null) {
                                sb.append(ColumnName);
                                sb.append(" = ");
                                sb.append(ColumnValue);
                                sb.append(" ");
                                filledFields.add(sb.toString());
				ColumnName = null;
				ColumnValue = null;
                                sb.setLength(0);
			}
		}
		return filledFields;
	}

	/**
	 * Calls the bean's public no-argument getPrimaryKeys through reflection. It returns null and
	 * logs if the method is missing or fails, or if the result is not an ArrayList, so callers
	 * must handle null.
	 */
	public ArrayList getPrimaryKeys(Object cimObject) {
                ArrayList pk = null;
                try {
                    Class[] param = new Class[0];
                    Object[] arglist = new Object[0];
                    Class cls = Class.forName(cimObject.getClass().getName());
                    Method m = cls.getMethod("getPrimaryKeys",param);
                    pk = (ArrayList)m.invoke(cimObject,arglist);
                 }catch(Exception ex){
                     log.log(20, 
                        "Exception in getPrimaryKeys");
                 }
                    return pk;
	}

}
