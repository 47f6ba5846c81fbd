package com.hp.mx.utilities;

import com.hp.mx.utilities.debug.MxTracer;

import java.io.File;

/**
* Reads, provides access to, and modifies log properties.
* <p>
*/
public class MxLogProperty extends MxPropertyFile implements MxLogPropertyIfc {

   public static final String TRACER_NAME = "MxLogProperty";
   private static final MxTracer DEBUG = new MxTracer(TRACER_NAME);

   static
   {
	   // Tracing for this class is held at level 0 from class load time, before any instance
	   // exists.
	   DEBUG.setLevel(0);
   }

   /**
    * The file name is resolved inside the directory that the CONFIG path property points to.
    */
   private static final String PROPERTY_FILE = "log.properties";
   private static final String PATH_PROPERTY = "CONFIG";


   // Static properties for default values for fail safe
   public static final String DEFAULT_MX_LOG_FILENAME = "mx";
   public static final String DEFAULT_MX_LOG_FILEEXT = "log";
   public static final String DEFAULT_MX_LOG_ROLLFILEEXT = "old";
   public static final String DEFAULT_MX_LOG_FILESIZE = "20";
   public static final String DEFAULT_MX_LOG_QUEUESIZE = "300";


   /**
   * Constructor for MxLogProperty. Sets up the log property file.
   */
   public MxLogProperty() {
   		DEBUG.enter("<init>MxLogProperty()");
   		   	
	   	// Get the pathname of the file
	   	File path = MxPathProperty.getExpandedPath(PATH_PROPERTY);						
	   	File file = new File(path, PROPERTY_FILE);								
   	
   		// Set the file into the property file class so that it can be loaded, saved and read.
   		setFile(file);
   		
   		DEBUG.exit("<init>MxLogProperty()");
   	}
}
