/*
 * Integer status codes shared across the upgrade tool, grouped by range: 0 and 1 for success, the
 * 100s for upgrade, property and list file errors, 121 to 124 for database access, the 200s for
 * file, setup step and copy results, 221 to 223 for database upgrade and the 300s for the
 * ClusterManager group. findSQLErrCode folds driver error numbers into three of these codes, or
 * the generic one.
 */
package com.hp.mx.devtool.dbupgrade;

public class ErrCode
{
        public static final int ERR_SUCCESS = 0;
        public static final int ERR_SUCCESS_WARNINGS = 1;
	/* DBUpgrade errors */
	
        public static final int ERR_FAIL = 100;
        public static final int ERR_NO_USERMAP = 101;
        public static final int ERR_INVALID_USERMAP = 102;
        public static final int ERR_PROP_KEY_NOTFOUND = 103;
        public static final int ERR_PROP_FILE_NOTFOUND = 104;
        public static final int ERR_PROPS_INVALID_KEY = 105;
        public static final int ERR_PROPS_OPEN_FILE = 106;
        public static final int ERR_INVALID_ARGS = 107;
        public static final int ERR_DB_OPEN = 108;
        public static final int ERR_WRONGVERSION = 109;
        public static final int ERR_LISTFILE_NOTFOUND = 110;
        public static final int ERR_LISTFILE_EMPTY = 111;
        public static final int ERR_TABLECOPY_SEVERE = 112;
	/* DB Access error codes */
	public static final int ERR_SQL_CONNECTION_OVERLIMIT = 121;
	public static final int ERR_SQL_GETCONNECTION =122;
	public static final int ERR_SQL_RELEASECONNECTION = 123;
	public static final int ERR_SQL = 124;
        public static final int ERR_FILE_NOTFOUND = 200;
        public static final int ERR_IO = 201;
        public static final int ERR_DISKFULL = 202;
        public static final int SET_ENV = 203;
        public static final int CREATE_DIRS = 204;
        public static final int UPGRADE_FILES = 205;
        public static final int CREATE_INI = 206;
        public static final int UPGRADE_GET = 207;
        public static final int UPGRADE_PUT = 208;
        public static final int REMOVE_OLD = 209;
        public static final int ERR_TABLECOPY_WARNING = 210;
        public static final int ERR_PROPCOPY_KEY_NOTFOUND = 211;
	static {
		new ErrCode();
	}
	/* Upgrade Database error codes */
	public static final int ERR_SQL_READWRITE = 221;
	public static final int ERR_SQL_OPEN_TABLE =222;
	public static final int ERR_SQL_UPDATE = 223;
	/* ClusterManager related error codes */
	public static final int ERR_CM_DBOPERATIONFAILED = 300;
	public static final int ERR_CM_UPGRADE = 301;
	public ErrCode() 
	{
	}
	/**
	 * Groups of vendor error numbers share a return through fall-through cases; for example 1805
	 * returns ERR_DISKFULL (202), 17142 returns ERR_SQL_GETCONNECTION (122) and 5828 returns
	 * ERR_SQL_CONNECTION_OVERLIMIT (121).
	 */
	public static int findSQLErrCode(int zErr) {
             switch (zErr) {
	case 1703:
	case 1803:
	case 1804:
	case 1805:
	case 1820:
	case 3257: 
	case 7622: return ErrCode.ERR_DISKFULL; 
	case 4003:
	case 16804:
	case 17121:
	case 17142: 
	case 17148:
	  	return ErrCode.ERR_SQL_GETCONNECTION; 
	case 5828:
	case 17302: 
	case 17809: 
	case 17827: 
	  	return ErrCode.ERR_SQL_CONNECTION_OVERLIMIT;
	default: break;
              } /* switch */
	// Any number not listed, 0 included, leaves the switch and maps to the generic ERR_SQL (124).
	return ErrCode.ERR_SQL;
    }
}
