package com.hp.mx.utilities;

import com.hp.mx.exceptions.MxFileNotFoundException;
import com.hp.mx.exceptions.MxFileUnreadableException;
import com.hp.mx.utilities.debug.MxTracer;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.Map;
import java.util.Properties;
import java.util.StringTokenizer;

/**
 * This class allows multiple applications to share a common property file.
 * No other file format is supported.
 * A header can optionally be inserted comments at the beginning of the file.
 * The header is defined in your and application.
 * 
 * Restrictions:
 *   - This class is not thread-safe.  The methods of this class should be accessed by only one thread.
 *   - Access to the property file is open; the class does not implements a lock.
 * 
 *  This class is general. It should be extended to contain access to given property files and 
 *  to factor out common constants such as header, delimiters, default values, etc.
 *  
 */

public abstract class MxPropertyFile extends Properties {

  // the tracer's name
  public static final String TRACER_NAME = "MxPropertyFile";

  // set up a tracer 
  private static final MxTracer DEBUG = new MxTracer(TRACER_NAME);

  // Default property file header
  public static final String PROPERTY_HEADER = "--- Product Property Definitions ---";

  // delimiter which indicates a place to insert the value of a property
  public static final String DELIMITER = "%";
  
  // Defaults
  public static final String DEFAULT_DELIMITER = DELIMITER;      // "%"

  // The property file
  protected File myFile = null;

  // Information about the file at the time it was read
  protected long myCachedModTime = 0;
  /**
   * The cached time and size together are the staleness test in isCurrent(). Both are refreshed in
   * the finally blocks of load() and store(), so they are updated even when the read or write
   * throws.
   */
  protected long myCachedFileSize = 0;

  // The header displayed when a property file is generated
  protected String myHeader = PROPERTY_HEADER;

  // Flag indicating whether we should cache the file
  private boolean myUseCachedFile = true;


  /**
   * Constructor
   */

  protected MxPropertyFile() 
  {
    // do nothing
  }  
  
  /**
   * Constructor that sets the file
   * @param filespec specifies the property file
   */
  
  protected MxPropertyFile(File filespec) 
  {
    // set the file
    setFile(filespec);  
  }  


  /**
   * Set flag indicating whether to cache the file or not as it is being read.  It's cached
   * by default, but this method allows caching to be prevented or allowed.
   * @param useCache flag to cache or not cache the file as it is being read.
   */
  protected void setUseCachedFile(boolean useCache) 
  {
    // When false, load() rereads the file on every call. store() still checks isCurrent() whatever
    // this flag says.
    myUseCachedFile  = useCache;
  }


  /**
   * Set the debug level for file operations
   * @param debugLevel the level (0 = no debug info, 1 = low level of info, 2 = high level of info)
   */

  protected void setDebugLevel(int debugLevel)
  {
    // DEBUG is static, so this changes the level for every instance.
    DEBUG.setLevel(debugLevel);
  }


  /**
   * Set the property file
   * @param filespec specifies the property file
   */

  protected void setFile(File filespec)
  {
    myFile = filespec;
  }


  /**
   * Returns a File object representing the property file.
   * @return the file representing the property file.
   */
  public File getFile() { return myFile; }


  /**
   * Set the header for the property file.  The header is written in a comment
   * block at the beginning of the property file with the first line written starting 
   * in column 0 regardless of what string is present.
   * The default value is "--- Product Property Definitions ---".
   *
   * @param header the header to use for the property file
   */

  protected void setHeader(String header) { myHeader = header; }


  /**
   * Get the header for this property file
   * The default value is "--- Product Property Definitions ---".
   *
   * @return header String used for the property file
   */

  protected String getHeader() { return myHeader; }


  /**
   * Determine if the file being read is current or not.  This
   * assumes that the file has been read but that no other process 
   * has attempted to write to it since.
   * @return true if current
   */
  public boolean isCurrent() {
  
    // determine the size of the file and time of last modification
    long fileTime = myFile.lastModified();
    // File.lastModified() returns 0 for a missing or unreadable file, which the 0 < fileTime test
    // treats as not current. Because the cached time starts at 0, the first load() always reads
    // the file.
    long fileSize = myFile.length();

    // if the time AND size are the same then assume the file has 
    // not been modified.
    return (0 < fileTime && fileTime <= myCachedModTime && fileSize == myCachedFileSize);
    
  } // isCurrent()






  /**
   * Resets the time that the file is considered to be the same.  This forces the
   * load method to reload the file the next time it is called.
   */
  public void resetCacheTime() { myCachedModTime = 0; }


  /**
   * Load the property file.  If the file is already loaded then do nothing.
   * Call this method before accessing the properties.  You can use isCurrent() to 
   * determine whether the file has been modified by another process.  If so
   * then call resetCacheTime() and then load() to re-read the file.
   * @throws SecurityException
   */

  public void load() throws SecurityException
  {
    // make sure we have a file
    assert(null != myFile);

    // if file doesn't exist then shouldn't be any properties, so just return
    if (!myFile.exists()) return;

    // if file is present and current then return
    if (myUseCachedFile && isCurrent()) return;

    // open the property file
    DEBUG.enter("load()");
    // The table is emptied before Properties.load, so keys that have left the file are dropped.
    FileInputStream in = null;
    try  {
      in = new FileInputStream(myFile);
      clear();
      super.load(in);
    }

    // process IO errors
    catch (IOException e) {
      // Read failures surface as the unchecked SecurityException, so callers of load() catch that
      // rather than IOException.
      MxFileUnreadableException e1 = new MxFileUnreadableException(e.getMessage());
      throw new SecurityException(e1.getLocalizedMessage());
    }

    // close the input file
    finally  {
      try  {
        if (null != in) in.close();
      }
      catch (Exception e) {
        DEBUG.exception(e);
        DEBUG.log("Ignoring exception");
      }

      // update the last mod time and size
      myCachedModTime = myFile.lastModified();
      // This runs whether or not the read succeeded.
      myCachedFileSize = myFile.length();

      DEBUG.exit("load()");
    }

  } 


  /**
   * Store properties from memory to the property file. Properties may have been previously loaded from properties file. 
   * If this method is called and the property file is out of sync with the in-memory copy 
   * then the operation will fail with an MxSynchronizationException.
   * This method also updates the last mod time and file size
   */

  public synchronized void store()
  {
    DEBUG.enter("store()");

    // make sure we have a file and that it is up-to-date
    assert(null != myFile);
    // A missing file is created and written without the isCurrent() test. An existing file must
    // match the cached time and size, or nothing is written.
    if (!myFile.exists()) {      
      MxFileUtil.create(myFile);
    }
    else if (!isCurrent()) {
      DEBUG.log("The file was modified by another process : " + myFile);
      DEBUG.exit("store()");
      throw new MxSynchronizationException(myFile.getAbsolutePath());
    } 

    // open the property file for output
    FileOutputStream out = null;
    try  {
      out = new FileOutputStream(myFile);
      // Properties.store rewrites the whole file, with the header as a comment line ahead of the
      // entries.
      super.store(out, myHeader);
    }

    // handle File Not Found and IO exceptions
    catch (FileNotFoundException e) {
      MxFileNotFoundException e1 = new MxFileNotFoundException(e.getMessage());
      throw new SecurityException(e1.getLocalizedMessage());
    }  
    catch (IOException e) {
      MxFileUnreadableException e1 = new MxFileUnreadableException(e.getMessage());
      throw new SecurityException(e1.getLocalizedMessage());
    }

    // close the output file
    finally  {
      try  {
        if (null != out) out.close();
      }
      catch (Exception e) {
        DEBUG.exception(e);
        DEBUG.log("Ignoring exception: " + e.getLocalizedMessage());
      }

      // update the last mod time and size
      myCachedModTime = myFile.lastModified();
      // Recording the new time and size here means this instance's own write is not later seen as
      // an outside change.
      myCachedFileSize = myFile.length();

      DEBUG.exit("store() : Ignoring exception");
    }

  } // store()


  /**
   * Delete the property file.  Note that the instance still references the file name.
   */
  
  public void deleteFile() { myFile.delete(); }


  /**
   * Returns a property Map read from the property file.  This method
   * refreshes the properties if the file has changed.
   * @return Map containing all the properties
   */
  public Map getProperty() {
    // A shallow copy of the table is returned, so callers cannot add or remove entries in this
    // instance through the map.
    load();
    return (Map)super.clone();
  }


  /**
   * Get an NMVP property value from the properties file. The methods return an integer.
   * If the value is not a valid integer then the default value stored in this class is used.
   *
   * @param property the name of the property to get
   * @return the property value as an integer.
   */

  public int getIntProperty(String property) {

    DEBUG.enter("getIntProperty()");
    DEBUG.log("Property = " + property);

    // use the pointset as the default if there was a problem
    // NOTE: the property values should be present in the derived classes
    //       if not, then a MxUndefinedPropertyException exception will be thrown
    int intValue = 0;

    try {
      // Only NumberFormatException is caught. An undefined property propagates
      // MxUndefinedPropertyException, and a non-numeric default also propagates
      // NumberFormatException.
      String value = getProperty(property);
      intValue = Integer.parseInt(value);
    }
    catch (NumberFormatException e) {
      // use the default value.
      // NOTE: Need to trace the exception from this method - TBD
      intValue = Integer.parseInt(getDefaultProperty(property));
    }

    DEBUG.exit("getIntProperty()");
    return intValue ;
  }


  /**
   * Retrieve the property value for the given property name. If the property
   * is not in the property file then this method attempts to obtain its value
   * from the System properties.
   *
   * @param property name of property to return
   * @return property value
   * @throws SecurityException
   */

  public String getProperty(String property)
  {
    DEBUG.enter("getProperty()");
    DEBUG.log("Property = " + property);
    String value = null;
    
    // refresh properties, this will not re-read if the file isn't changed
    load();

    // Look up the value in the file
    try  {
      // The lookup order is the file first, then System properties, then the subclass DEFAULT_
      // field.
      if (containsKey(property)) {
        value = super.getProperty(property);
      }
      else {
        // not in the file, look it up in the System properties
        value = getSystemProperty(property);
      }
    }
    catch (SecurityException e) {
      DEBUG.exit("getProperty()");
      throw e;
    }
    
    // value was in neither place, throw an undefined property
    // exception
    catch (MxUndefinedPropertyException e) {
      DEBUG.exit("getProperty()");
      throw e;
    }

    // return the value
    DEBUG.log("Value    = " + value);
    DEBUG.exit("getProperty()");
    return value;

  } // getProperty()


  /**
   * Get a property value from the System properties.  If it is not found there
   * then the default value stored in this class is used.
   *
   * @param property the name of the property to get
   * @return property value
   */

  public String getSystemProperty(String property) {

    DEBUG.enter("getSystemProperty()");
    DEBUG.log("Property = " + property);
    String value = null;

    // retrieve the property value from the system properties
    try {
      // Under a security manager, System.getProperty may throw SecurityException, which is
      // rethrown below.
      value = System.getProperty(property);

      // if not found then use the default value stored in this class
      if (null == value) {
        value = getDefaultProperty(property);
      }
    }

    // if there is a security exception
    catch (SecurityException e) {
      DEBUG.exit("getProperty()");
      throw e;  
    }
    
    // value was in neither place, thorw an undefined property
    // exception
    catch (MxUndefinedPropertyException e) {
      DEBUG.exit("getProperty()");
      throw e;
    }

    // return the value that was found
    DEBUG.log("Value    = " + value);
    DEBUG.exit("getSystemProperty()");
    return value;

  } // getSystemProperty()



  /**
   * Get a property value from the default property values stored
   * in this class.
   *
   * @param property Property name
   * @return property value
   * @throws MxUndefinedPropertyException
   * @throws SecurityException
   */
  public String getDefaultProperty(String property) {

    DEBUG.enter("getDefaultProperty()");
    DEBUG.log("Property = " + property);
    String value = null;
    
    try {
      // getClass() is the runtime subclass, so public DEFAULT_ constants declared there are found.
      // getField sees only public fields, including inherited ones. For example, "DELIMITER"
      // resolves DEFAULT_DELIMITER to "%". The field is static, so the argument to get() is
      // ignored.
      Class clazz = getClass();
      
      // TODO : cache the Field object
      Field field = clazz.getField("DEFAULT_" + property);
      
      // get the value
      value = (String)field.get(clazz);
    }
    
    // field not found for the property, throw an undefined exception
    catch( NoSuchFieldException e ) {
      DEBUG.exception(e);
      DEBUG.exit("getDefaultProperty()");
      throw new MxUndefinedPropertyException(property);  
    }
 
    // field isn't accessible, tag this as a security exception
    catch( IllegalAccessException e ) {
      DEBUG.exception(e);
      DEBUG.exit("getDefaultProperty()");
      throw new SecurityException(e.getLocalizedMessage());  
    }
    
    // field can't be read, treat the property as undefined
    catch( IllegalArgumentException e ) {
      DEBUG.exception(e);
      DEBUG.exit("getDefaultProperty()");
      throw new MxUndefinedPropertyException(property);  
    }
        
    // return the value that was found
    DEBUG.log("Value    = " + value);
    DEBUG.exit("getDefaultProperty()");
    return value;

  } // getDefaultProperty()



  /**
   * Perform text substitution from property file or a System property file.
   * Get a value. If instance DELIMITER exists within the value then expand it until
   * there are no more instance of DELIMITER remaining to be substituted in.
   * Note that this method assumes that there are no loops (i.e. infinite recursion)
   *
   * @param property: the name of the property to get. If it is not found then returns the property name.
   * @return property value
   */

  public String getExpandedProperty(String property)
  {

    DEBUG.enter("getExpandedProperty()");
    String value = null;

    // get the basic value
    // first make an attempt at the property file
    try {
      // With no file set, only System properties and defaults are consulted, because load()
      // asserts that a file exists.
      if (null == myFile)
        value = getSystemProperty( property );
      else
        value = getProperty( property );
    }
    
    // if there is a problem then just return the property name
    catch (Exception e) {
      DEBUG.log("Property not found : " + property);
    }
    
    // return property name if it wasn't found in either place
    finally {
      // Returning from finally swallows any exception above. An undefined name such as "FOO" comes
      // back as "FOO".
      if (null == value) {
        DEBUG.exit("getExpandedProperty()");
        return property;
      }
    }

    // have to expand the value
    final int INITBUFSIZE = 20; // initial size of buffer to use to accumulate expanded property value
    StringBuffer buf = new StringBuffer(INITBUFSIZE);

    // define a tokenizer that breaks the value into a list of tokens. All
    // delimiters are returned as individual tokens.
    StringTokenizer parser = new StringTokenizer(value, DELIMITER, true);

    // loop through all tokens extracting individual field names to be substituted
    boolean isVariable = false;
    while (parser.hasMoreTokens()) {

      // get the next token
      String token = parser.nextToken();

      // if the delimeter is encountered the toggle the variable processing flag
      if (token.equals(DELIMITER))
      {
          if (isVariable)  // end of variable reference
            isVariable = false;
          else             // begin variable reference
            isVariable = true;        
        continue;
      }

      // if in variable and token is not a delimiter then expand out
      // the token to get its value.  NOTE the token should atleast be
      // the name of a variable.
      else if (isVariable) {
        DEBUG.log("expand " + token);
        // The recursion has no cycle detection, so a value that refers back to itself recurses
        // until the stack overflows.
        buf.append(getExpandedProperty(token));
        continue;
      }

      // need to add the current token to the buffer unchanged
      DEBUG.log("add " + token);
      buf.append(token);

    } // while (has more tokens)

    // convert the buffer into a string and return it
    String retval = buf.toString();
    DEBUG.log("Value    = " + retval);
    DEBUG.exit("getExpandedProperty()");
    return retval;

  } // getExpandedProperty()



  /**
   * Perform a text substitution from property file or the default system properties.
   * Search for instances of DELIMITER within a string.
   * Note that this method assumes that there are no loops (i.e. infinite recursion)
   *
   * @param orig original string containing variables to be expanded
   * @return expanded string.
   */

  public String expand(String orig)
  {
    DEBUG.enter("expand()");

    final int INITBUFSIZE = 20; // initial size of buffer to use to accumulate expanded property value
    StringBuffer buf = new StringBuffer(INITBUFSIZE);

    // define a tokenizer that breaks the value into a list of tokens. All
    // delimiters are returned as individual tokens.
    StringTokenizer parser = new StringTokenizer(orig, DELIMITER, true);

    // loop through all tokens extracting individual field names to be substituted
    boolean isVariable = false;
    while (parser.hasMoreTokens()) {

      // get the next token
      String token = parser.nextToken();

      // if the delimeter is encountered the toggle the variable processing flag
      if (token.equals(DELIMITER))
      {
          if (isVariable)  // end of variable reference
            isVariable = false;
          else             // begin variable reference
            isVariable = true;
        continue;
      }

      // if in variable and token is not a delimiter then expand out
      // the token to get its value.  NOTE the token should atleast be
      // the name of a variable.
      else if (isVariable) {
        DEBUG.log("expand " + token);
        // A name that cannot be resolved is inserted bare, so "%X%" becomes "X".
        buf.append(getExpandedProperty(token));
        continue;
      }

      // need to add the current token to the buffer unchanged
      DEBUG.log("add " + token);
      buf.append(token);

    } // while (has more tokens)

    // convert the buffer into a string and return it
    String retval = buf.toString();
    DEBUG.log("Expanded string = " + retval);
    DEBUG.exit("expand()");
    return retval;

  } // expand()



  /**
   * Verify an NMVP property in a property file against a specified value.
   *
   * @param  property property to check
   * @param  value value to check property for
   * @return true, if property in file = to value
   */

  public boolean verifyProperty(String property, String value)
  {
    DEBUG.enter("verifyProperty()");
    DEBUG.log("Property = " + property );
    DEBUG.log("Value    = " + value );

    // use a flag to see if a property is found or not
    boolean retval = false;

    // refresh the properties. Will cause an exception if problem
    load();

    // Only entries read from the file are compared. System and default values are never matched
    // here, unlike getProperty().
    if (containsKey(property)) {
      String propValue = super.getProperty(property);
      retval = propValue.equals(value);
    }

    // return the status
    DEBUG.exit("verifyProperty()");
    return retval;

  } // verifyProperty()



  /**
   * Add a NMVP property/value to the in-memory copy of the property file
   * and write it to the file. If this method is called and the property file
   * is out of sync with the in-memory copy then the attempt to write to the
   * property file will fail with an MxSynchronizationException.
   *
   * @param property NMVP property to add
   * @param value value of NMVP property
   * @throws MxSynchronizationException
   * @throws MxDefinedPropertyException
   */
  
  public synchronized void addProperty(String property, String value) throws MxSynchronizationException
  {
    DEBUG.enter("addProperty()");
    DEBUG.log("Property = " + property);
    DEBUG.log("Value    = " + value);

    // refresh properties. May cause an exception
    load();

    // perform logic inside a monitor
    if (!containsKey(property)) 
    {
      DEBUG.log("Adding property...");
      // The entry is set in memory before store(). If store() throws, the entry stays in the
      // in-memory table until the next load() rereads the file.
      super.setProperty(property, value);
            
      // update the file. Will cause a synchronization exception
      // if any changes other than the one we made is made
      // to the file previously.
      store();
    }
    
    // tried to add property that already exists so throw
    // an exception
    else {      
      DEBUG.exit("addProperty()");
      throw new MxDefinedPropertyException(property);
    }

    // return
    DEBUG.exit("addProperty()");

  } // addProperty()


  /**
   * Modify an NMVP property in a property file. Note that the old
   * value is returned if the property existed. If the property
   * is NOT in the file then this method throws an MxUndefinedPropertyException().
   *
   * @param  property property to modify
   * @param  value value of property
   * @return old value (if any).
   * @exception MxSynchronizationException
   * @exception MxUndefinedPropertyException
   */

  public synchronized Object modifyProperty(String property, String value) throws MxSynchronizationException
  {
    DEBUG.enter("modifyProperty()");
    DEBUG.log("Property = " + property);
    DEBUG.log("Value    = " + value);

    // refresh the properties from the property file. If the
    // property file is NOT found, nothing is loaded.
    load();

    // perform logic inside a monitor
    String oldvalue = null;
    if (containsKey(property)) 
    {
      DEBUG.log("Changing value...");
      // super.setProperty returns the previous value, which is known to exist here.
      oldvalue = (String)super.setProperty(property, value);
      
      // update the file. Will cause a synchronization exception
      // if property has been modified via another process
      store();
    }
    
    // tried to modify a property that doesn't exist
    else {
      DEBUG.exit("modifyProperty()");
      throw new MxUndefinedPropertyException(property);
    }

    DEBUG.exit("modifyProperty()");
    return oldvalue;

  } // modifyProperty()


  /**
   * Sets the property in the property file.  The difference between this method and 
   * modifyProperty is that this one adds the property to the file if it's not found, 
   * whereas modifyProperty throws a MxUndefinedproperty exception if the property isn't
   * found.
   *
   * @param  property property to add to file
   * @param  value value of property
   * @return old value (if any).
   * @exception MxSynchronizationException
   */

  public synchronized Object setProperty(String property, String value) throws MxSynchronizationException
  {
    // This overrides Properties.setProperty, so any code calling setProperty on this object also
    // triggers load() and a write to the file.
    DEBUG.enter("setProperty()");
    DEBUG.log("Property = " + property);
    DEBUG.log("Value    = " + value);

    // refresh the properties from the property file. If the
    // property file is NOT found, nothing is loaded.
    load();

    // add the property
    String oldvalue = (String)super.setProperty(property, value);
    
    // update the file -- with a synchronization test
    store();

    // return value indicates whether the property was in the file already
    DEBUG.exit("setProperty()");  
    return oldvalue;

  } // setProperty()



  /**
   * Remove a NMVP property from a property file. Will cause an exception
   * if the property doesn't exist in the file.
   *
   * @param property name of property to remove
   * @exception MxSynchronizationException, MxUndefinedPropertyException
   * @return old value of property
   */

  public synchronized Object removeProperty(String property) throws MxSynchronizationException
  {
    DEBUG.enter("removeProperty()");  
    DEBUG.log("Property = " + property);

    // refresh the properties from the property file. If the
    // property file is NOT found, nothing is loaded.
    load();

    // use a null value to compare with.
    String retval = null;

    // perform logic inside a monitor
    // the user calling the property
    if (containsKey(property)) 
    {      
      // remove the property from the symbol table
      retval = (String)super.remove(property);
      
      // will cause a synchronization exception
      // if properties have been modified externally since load() was
      // last called.
      store();
    }
    else {
      DEBUG.exit("removeProperty()");
      throw new MxUndefinedPropertyException(property);
    }

    // return the value
    DEBUG.exit("removeProperty()");
    return retval;

  } // removeProperty()



  /**
   * Remove an NMVP property from a property file. Will cause an exception
   * if the property doesn't exist in the file, or if its value doesn't match
   * the current property value.
   *
   * @param property name of property to remove
   * @param value value of property
   * @exception MxSynchronizationException, MxValueMismatchException, MxUndefinedPropertyException
   * @return old value of property 
   */

  public synchronized Object removeProperty(String property, String value) throws MxSynchronizationException
  {
    DEBUG.enter("removeProperty()");  
    DEBUG.log("Property = " + property );
    DEBUG.log("Value    = " + value );

    // refresh the properties from the property file. If the
    // property file is NOT found, nothing is loaded.
    load();

    // use a null value to compare with.
    String retval = null;

    // perform logic inside a monitor
    // the user calling the property
    if (containsKey(property)) 
    {      
      // make sure old values match
      String getValue = getProperty(property);
      // value must be non-null. The comparison uses getProperty(), which reads the file entry here
      // because containsKey held.
      if (value.equals(getValue)) 
      {
        // remove the property from the symbol table
        retval = (String)super.remove(property);
        
        // will cause a synchronization exception
        // if properties have been modified externally since load() was
        // last called.
        store();
      }
      
      // old value didn't match so throw an exception
      else {
        DEBUG.exit("removeProperty()");
        throw new MxValueMismatchException(property + "=" + value); 
      }
    }
    else {
      DEBUG.exit("removeProperty()");
      throw new MxUndefinedPropertyException(property);
    }

    // return the value
    DEBUG.exit("removeProperty()");
    return retval;

  } // removeProperty()



  /**
   * hasProperty queries an NMVP property, to see if it is in the NMVP property file.
   *
   * @param property NMVP property to query
   * @return true, if the property exists, otherwise false.
   */

  public synchronized boolean hasProperty(String property)
  {
    // synchronized serializes callers on this instance only. Other processes are detected only
    // through the time and size check in store().
    DEBUG.enter("hasProperty()");
    DEBUG.log("Property = " + property);

    // refresh the properties from the property file. If the
    // property file is NOT found, nothing is loaded.
    load();

    // perform logic inside a monitor
    return containsKey(property);

  } // hasProperty()

}
