package com.hp.mx.devtool.dbupgrade;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.Properties;

/**
* CopyProperties load, gets, sets and save properties from the properties
* file.<br>
* The values from the properties files are stored in the instance settings
* object.
*
*/
public class CopyProperties
{
    Properties  CopyProperties;
    String      sPath;  				// Path of the properties file.
    /**
     * The source and destination settings are static, so every instance shares them and the most
     * recent two-argument construction wins for all copy methods.
     */
    static CopyProperties srcSettings; 
    static CopyProperties destSettings; 
    /**
     * Sticky failure flag: the copy methods only set it and never clear it; callers reset it
     * through setErrorStatus.
     */
    static boolean bError = false;
    /**
     * Starts as null, so the first append in a debug copy method yields text that begins with the
     * word "null".
     */
    static String dbString = null;
    /**
    * Base constructor.
    * Load instance of properties from passed property file.
    *
    * @param pPath          Path of the properties file to be read.
    */
    public CopyProperties(String pPath) throws DBUpgradeException
    {
        // Lookups fall back to the JVM system properties, so a key absent from the file can still
        // resolve through a system property of the same name.
        CopyProperties = new Properties(System.getProperties());    //Keep system props defines.
        sPath = pPath;
        try {
		load(sPath);    // Load properties
        }catch(DBUpgradeException e) {
		throw new DBUpgradeException(e.getMessage(), e.getErrorCode());
        } 
    }
       
	/**
	* Copy constructor.
	* Stores the source and destination settings used by the
	* copy methods.
	* 
	* @param src Source settings for copying properties.
	*
	* @param dest Destination settings for copying properties.
	*/
	public CopyProperties(CopyProperties src, CopyProperties dest) 
	{
		// Assigns the shared static fields, which changes the source and destination for every
		// other instance as well.
		srcSettings = src;
		destSettings = dest;
	} 
    
    /**
    * getSettings
    * Public method to access the settings properties object.
    *
    * @return               Instance of properties in use.
    */
    public Properties getSettings()
    {
        return CopyProperties;
    }
    
    /**
    * getProperty
    * Public method to access a specific file property by name.
    * If property key not found null is returned; the default value is not used.
    *
    * @return               The property value or null.
    *
    * @par key              Property key.
    * @par defValue         Unused default value.
    */
    
    public String getProperty(String key, String defValue)
    {	
        String val = CopyProperties.getProperty(key);
        if(val == null) {
            return null;
        }
        else
            return val;
    }
	
    /**
    * getProperty
    * Public method to access a specific file property by name.
    *
    * @param key            Key to the property field.
    */
    
    public String getProperty(String key) throws DBUpgradeException
    {	
        String val = null;
        try {
            val = CopyProperties.getProperty(key);
        }
	catch(Exception e) {
		throw new DBUpgradeException(e.getMessage(), ErrCode.ERR_PROP_FILE_NOTFOUND);
	} 
        if (val == null) {
	// A missing key is reported here but not thrown; the caller sees only the null return.
	if(dbupgradeApp.getDebug())
	 {
            dbupgradeApp.dblog.write ("DBUpgrade: Error:Property key not found, key = " + key +"\r\n") ; 
	 }
	    System.out.println ("DBUpgrade: Error:Property key not found, key = " + key +"\r\n") ; 
	    dbupgradeApp.ulog.write ("DBUpgrade: Error:Property key not found, key = " + key +"\r\n") ; 
		// Constructed only for its debug output, not thrown.
		new DBUpgradeException(null, ErrCode.ERR_PROPCOPY_KEY_NOTFOUND);
            val = null;
        }
        return val;
    }
    	
    /**
    * setProperty
    * Public method to set a specific file property by name.
    * A null value removes the property.
    *
    * @param key            Key to the property field.
    */
    public void setProperty(String key, String data) throws DBUpgradeException
    {	
        if(data == null) {
            // Properties rejects a null value, so a null is turned into a removal of the key.
            CopyProperties.remove(key);
        }
        else
            CopyProperties.put(key,data);
        String old[] = new String[2];
        old[0] = key;
        old[1] = data;

    }

    /**
    * finalize
    * Overloaded method to capture the finalize call.
    *
    */
    public void finalize()  throws DBUpgradeException, Throwable
    {
        super.finalize();
        // Writes the properties back to sPath when the object is collected, so changes can reach
        // the file without an explicit save.
        save();
    }
        
    /**
    * load. This function loads a properties file .
    * 
    * @param path           The path of the properties file.
    */
    private void load(String path) throws DBUpgradeException
    {

    try 
    {
        String userdir = System.getProperty("user.dir");
        File propfile = null;
        propfile = new File(path);
	// Properties.load reads the stream as ISO 8859-1, so characters outside that set must be
	// written as backslash-u escapes in the file.
	CopyProperties.load(new FileInputStream(propfile));
    } catch (Exception e) 
		{
		throw new DBUpgradeException(e.getMessage(), ErrCode.ERR_PROP_FILE_NOTFOUND);
	} 
    }
 
    /**
    * save. This function saves the instance properties to the properties file
    * when a path is set.
    */
    public void save() throws DBUpgradeException
    {
        try {
            String userdir = System.getProperty("user.dir"); //Get user's working directory.
	    // Instances built by the two-argument constructor have no path, so save does nothing for
	    // them.
	    if (sPath != null) {
                File propfile = null;
                propfile = new File(sPath);
                CopyProperties.save(new FileOutputStream(propfile), "");
	    }
        } catch(Exception e){
                System.out.println("CopyProperties:Save failed " +e);
					if(dbupgradeApp.getDebug())
							 {
                dbupgradeApp.dblog.write ("DBUpgrade: CopyProperties:Save failed " +e +"\r\n");
							 }
		throw new DBUpgradeException(e.getMessage(), ErrCode.ERR_PROP_FILE_NOTFOUND);
	} 
    }

	/* copySingleProperty
	* Method to get and set a single property from 2.x to 3.0 env.file
	* 
	* @param key The property that needs to be copied from old environment
	*        file to new environment file. Both key name and values remain
	*        same between the 2 files.      
	*        
	* Exception Handled: ERR_PROPCOPY_KEY_NOTFOUND
	*/
	public boolean copySingleProperty (String key) throws DBUpgradeException {
		boolean bRet = true;
		String pString = null;
		try {
			pString = srcSettings.getProperty(key);
			// A missing key does not throw; getProperty returns null, which takes the else branch
			// below.
			if (pString != null)
				destSettings.setProperty(key, pString);
			else {
				bError = true;
				bRet = false;
			}
		} catch (Exception e) {
			throw new DBUpgradeException(e.getMessage(), ErrCode.ERR_PROPCOPY_KEY_NOTFOUND);
		}
		return bRet;
	}
	/* copySingleProperty
	* Method to get and set a single property from 2.x to 3.0 env.file
	* with debug message
	* 
	* @param key The property that needs to be copied from old environment
	*        file to new environment file. Both key name and values remain
	*        same between the 2 files.      
	*        
	* Exception Handled: ERR_PROPCOPY_KEY_NOTFOUND
	*/
	public boolean copySinglePropertyDebug (String key) throws DBUpgradeException {
		boolean bRet = true;
		String pString = null;
		try {
			pString = srcSettings.getProperty(key);
			if (pString != null)
				destSettings.setProperty(key, pString);
			else {
				bError = true;
				bRet = false;
			}
			// Every key is appended, including missing ones, which are recorded as "key = null".
			dbString += key;
			dbString += " = ";
			dbString += pString;
			dbString += "\r\n";
		} catch (Exception e) {
			throw new DBUpgradeException(e.getMessage(), ErrCode.ERR_PROPCOPY_KEY_NOTFOUND);
		}
		return bRet;
	}
	/* copySingleProperty
	* Method to get and set a single property from 2.x to 3.0 environment 
	* file but name or key value has changed in the new version. Thus a new
	* mapping is needed to copy the values from 2.x key to 3.0 key.
	* 
	* @param oldKey Name of the oldkey from the 2.x version, read when
	*        reading newKey fails.
	* @param newKey Name of the newkey that is read first and receives the
	*        value in the destination.      
	*        
	* Exception Handled: ERR_PROPCOPY_KEY_NOTFOUND
	*/
	public boolean copySinglePropertyWithMapping (String oldKey, 
							String newKey) 
							throws DBUpgradeException {
		boolean bRet = true;
		String pString = null;
		try {
			// The old key is read when the new key is missing or reading the new key throws.
			pString = srcSettings.getProperty(newKey);
			if (pString == null)
				pString = srcSettings.getProperty(oldKey);
			if (pString != null)
				destSettings.setProperty(newKey, pString);
			else {
				bError = true;
				bRet = false;
			}
		} catch (Exception e) {
			try {
				pString = srcSettings.getProperty(oldKey);
				if (pString != null)
					destSettings.setProperty(newKey, pString);
				else {
					bError = true;
					bRet = false;
				}
			} catch (Exception d) {
			throw new DBUpgradeException(d.getMessage(), 
			     ErrCode.ERR_PROPCOPY_KEY_NOTFOUND);
			}
		}
		return bRet;
	}
	/* copySingleProperty
	* Method to get and set a single property from 2.x to 3.0 environment 
	* file but name or key value has changed in the new version with debug messaage. 
	* Thus a new mapping is needed to copy the values from 2.x key to 3.0 key.
	* 
	* @param oldKey Name of the oldkey from the 2.x version, read when
	*        reading newKey fails.
	* @param newKey Name of the newkey that is read first and receives the
	*        value in the destination.      
	*        
	* Exception Handled: ERR_PROPCOPY_KEY_NOTFOUND
	*/
	public boolean copySinglePropertyWithMappingDebug (String oldKey, 
							String newKey) 
							throws DBUpgradeException {
		boolean bRet = true;
		String pString = null;
		try {
			pString = srcSettings.getProperty(newKey);
			if (pString == null)
				pString = srcSettings.getProperty(oldKey);
			if (pString != null)
				destSettings.setProperty(newKey, pString);
			else {
				bError = true;
				bRet = false;
			}
			// The oldKey name is logged next to the value read through newKey.
			dbString += oldKey;
			dbString += " = ";
			dbString += pString;
			dbString += "\r\n";
		} catch (Exception e) {
			try {
				pString = srcSettings.getProperty(oldKey);
				if (pString != null)
					destSettings.setProperty(newKey, pString);
				else {
					bError = true;
					bRet = false;
				}
				dbString += newKey;
				dbString += " = ";
				dbString += pString;
				dbString += "\r\n";
			} catch (Exception d) {
			throw new DBUpgradeException(d.getMessage(), 
			     ErrCode.ERR_PROPCOPY_KEY_NOTFOUND);
			}
		}
		return bRet;
	}
	public static boolean getErrorStatus () 
	{
		return (bError);
	}
	public static void setErrorStatus (boolean b) 
	{
		bError = b;
	}
	public static String getDBSting () 
	{
		return (dbString);
	}
	public static void initDBString () 
	{
		dbString = null;
	}
}
