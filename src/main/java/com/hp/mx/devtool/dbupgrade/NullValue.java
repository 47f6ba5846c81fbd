package com.hp.mx.devtool.dbupgrade;

import java.io.Serializable;

/**
 * Records the SQL type of a null column value.
 */
class NullValue implements Serializable {
	    public int sqlType;

	/**
	   Constructs a NullValue of the given SQL type
	*/
	public NullValue(int sqlType) { this.sqlType = sqlType; }
    }
//End of NullValue
