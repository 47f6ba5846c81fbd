package com.hp.mx.utilities;

import com.hp.mx.database.DatabaseManagerInfo;

/**
 * Tells us what operating system and database we're using.
 */
public class MxCMS {

    private static final int WINDOWS = 1;
    private static final int LINUX = 2;
    private static final int HPUX = 3;
    private static final int MSSQL = 1;
    private static final int POSTGRESQL = 2;
    private static int os = 0;
    private static int db = 0;

    public MxCMS(){
    }

	/**
	 * Is this the Windows operating system?
	 * @return	boolean
	 */
    public static boolean isWindows(){
	    return (getOS() == WINDOWS);
    }
	/**
	 * Is this Linux?
	 * @return	boolean
	 */
    public static boolean isLinux(){
	    return (getOS() == LINUX);
    }
	/**
	 * Is this HPUX?
	 * @return	boolean
	 */
    public static boolean isHPUX(){
	    return (getOS() == HPUX);
    }

	/**
	 * Is this PostgreSQL?
	 * @return	boolean
	 */
    public static boolean isPostgreSQL(){
	    return (getDb() == POSTGRESQL);
    }

	/**
	 * Is this Microsoft SQL Server?
	 * @return	boolean
	 */
    public static boolean isMsSQL(){
	    return (getDb() == MSSQL);
    }

	private static synchronized int getOS(){

		if (os == 0){
			// The result is cached after the first call; any name that is neither Windows nor
			// Linux counts as HPUX.
			String osString = System.getProperty("os.name").toUpperCase();

			if (osString.startsWith("WINDOWS")) {
				os = WINDOWS;
			} else if (osString.startsWith("LINUX")) {
				os = LINUX;
			} else {
				os = HPUX;
			}
		}
		return os;
	}

	private static synchronized int getDb(){

		if (db == 0){
			try{

				DatabaseManagerInfo dBInfo = new DatabaseManagerInfo("database.props", false, false);
				String dbJDBCDriver = dBInfo.getJDBCDriver();

				// "> 0" means a driver name starting with "postgresql" is not matched and is taken
				// as MSSQL.
				if (dbJDBCDriver.indexOf("postgresql") > 0) {
					db = POSTGRESQL;
				} else {
					db = MSSQL;
				}
	        }
			catch(Exception e){
	            System.out.println("ERROR:   Unable to load database properties file. "+e);
				// A failure to read the database properties counts as MSSQL and is cached, so it
				// is not tried again.
				db = MSSQL;
        	}
		}
		return db;
	}



}
