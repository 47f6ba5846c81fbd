/*
 * Runs an Ant build file from the web application's help directory to produce merged help for a
 * single locale. initialize stores the locale and creates a project with a console logger. It sets
 * the zd.lang property to the locale and then parses build.xml. createMergedHtml then runs the
 * makesite, mergeindex and xform targets in that order. initialize must be called first, because
 * project is null until it runs.
 */
package com.hp.mx.portal.help;

import com.hp.mx.utilities.DebugOutput;
import com.hp.mx.utilities.DebugSubsystem;
import com.hp.mx.utilities.MxPathProperty;

import java.io.File;

import org.apache.tools.ant.DefaultLogger;
import org.apache.tools.ant.Project;
import org.apache.tools.ant.ProjectHelper;

public class MxCreateMasterHelp 
{
   private Project project = null;
   private String  targetName = "";
   private String  locale = "";

   private static final DebugSubsystem myDebug = DebugOutput.getDebugSubsystem ("MxCreateMasterHelp", "MxCreateMasterHelp");

   public void initialize(String locale)
   {
	  final String METHOD_NAME = "initialize()";
	  myDebug.enter(METHOD_NAME);
      
	  // The locale is stored first so that the log messages in the later steps can name it.
	  setLocale(locale);

      project = new Project();
      project.init();
      DefaultLogger logger = new DefaultLogger();
      logger.setOutputPrintStream(System.out);
      logger.setErrorPrintStream(System.err);
      project.addBuildListener(logger);

      try
      {
         // The path is resolved against the WEBAPP base directory.
         File buildFile = MxPathProperty.getExpandedFilePath ("WEBAPP", "mxhelp" + File.separator + "mxportal" + File.separator + "build.xml");
         // Set the locale
         project.setProperty("zd.lang", locale);
         ProjectHelper.configureProject(project, buildFile);
      
	  	 myDebug.exit (METHOD_NAME);
      }
      catch (Throwable e)
      {
		 // The failure is only logged, so the project may lack the build file's targets when
		 // createMergedHtml runs later.
		 myDebug.log (10, "Failing in " +  METHOD_NAME + " with this exception: " + e);  
         myDebug.exit (METHOD_NAME);
      }
   }

   public void createMergedHtml()
   {
      final String METHOD_NAME = "createMergedHtml()";
	  myDebug.enter (METHOD_NAME);
	  myDebug.log (10, "Now running " + METHOD_NAME + " for " + getLocale());  

      // Each target runs after the one before it. An Ant exception from any target is not caught
      // here, so it skips the targets that follow and reaches the caller.
      executeMakesite();
      executeMergeIndex();
      executeXform();
	  myDebug.exit (METHOD_NAME);
   }

   private void executeMakesite()
   {
      final String METHOD_NAME = "executeMakesite()";
	  myDebug.enter(METHOD_NAME);
      // targetName is shared by the three steps; each one overwrites it with the target it runs.
      targetName = "makesite";

      project.executeTarget(targetName);
	  myDebug.log (10, "Successfully ran " + METHOD_NAME + " for " + getLocale());  
      myDebug.exit(METHOD_NAME);
   }

   private void executeMergeIndex()
   {
      final String METHOD_NAME = "executeMergeIndex()";
	  myDebug.enter(METHOD_NAME);
      targetName = "mergeindex";

      project.executeTarget(targetName);
	  myDebug.log (10, "Successfully ran " + METHOD_NAME + " for " + getLocale());  
      myDebug.exit(METHOD_NAME);
   }
   
   private void executeXform()
   {
      final String METHOD_NAME = "executeXform()";
	  myDebug.enter(METHOD_NAME);
      targetName = "xform";
      
      project.executeTarget(targetName);
	  myDebug.log (10, "Successfully ran " + METHOD_NAME + " for " + getLocale());  
      myDebug.exit(METHOD_NAME);
   }

   /*
    * Getters & Setters
    */
   private String getLocale()
   {
	  return locale;  
   }

   private void setLocale(String szLocale)
   {
	  locale = szLocale;  
   }
}
