/*
 * Copies the XML files from the TOOL and XMLRES directories into the SETUP directory, creating
 * SETUP if it is missing; update simply runs configure again. unconfigure deletes the XML files
 * found in SETUP, and isConfigured reports true in every case.
 */
package com.hp.mx.config;

import com.hp.mx.utilities.MxFile;
import com.hp.mx.utilities.MxFileUtil;
import com.hp.mx.utilities.MxPathProperty;
import com.hp.mx.utilities.MxSuffixFilter;
import com.hp.mx.utilities.debug.MxTracer;

import java.io.File;

public class MxConfigTask_DBContent extends MxConfigurableTask{
	
    private static final MxTracer DEBUG = new MxTracer (MxConfigTask_DBContent.class);

    public static final String DESCRIPTION = "Database Content"; 
    
    public boolean checkConfig() throws MxConfigException {
            return true;
    }
    
    public boolean configure() throws MxConfigException {
    	final String METHOD_NAME = "configure";
        DEBUG.enter(METHOD_NAME);
        
        //copying the xml setup files from tool dir --> setup dir
        
        // Get the setup directory
        File setupDir = MxPathProperty.getExpandedPath("SETUP");
        
        // A SETUP path that exists but is not a directory fails the task. A path that does not
        // exist is created with a single mkdir, so its parent must already exist.
        if(!setupDir.isDirectory()) {
            
            // Safety check
            if(setupDir.exists()) {
                myLogger.error("Setup directory incorrect " + setupDir.getAbsolutePath());
                DEBUG.exit(METHOD_NAME);
                return false;
            }
            
            // Create the directory
            setupDir.mkdir();
        }
        
        File toolDir = MxPathProperty.getExpandedPath("TOOL");
        // A missing TOOL directory stops the task before anything is copied. A missing XMLRES
        // directory stops it later, after the TOOL files have already been copied.
        if(!toolDir.isDirectory()){
            myLogger.error("No Tools directory  " + toolDir.getAbsolutePath());
            DEBUG.exit(METHOD_NAME);
            return false;
        }

        File[] xmlFiles = toolDir.listFiles(MxSuffixFilter.XMLFILEFILTER);
        int fileCount = xmlFiles.length;
        
        for(int i=0; i<fileCount; i++) {
            File destFile = new File(setupDir, xmlFiles[i].getName());
            System.out.println("Copied to Tools directory  " + destFile.getAbsolutePath());
            try {
                // A SecurityException for one file is passed over, and the loop goes on with the
                // next file.
                MxFileUtil.copy(xmlFiles[i], destFile, true);
            } catch (SecurityException e) {
            }
        }
        
        //copying XMLRES dir
        File resXmlDir = MxPathProperty.getExpandedPath("XMLRES");
        if(!resXmlDir.isDirectory()){
            myLogger.error("No XML Resource Strings directory  " + resXmlDir.getAbsolutePath());
            DEBUG.exit(METHOD_NAME);
            return false;
        }
        
        // The XMLRES files are copied after the TOOL files. If both directories hold a file with
        // the same name, the XMLRES copy is the last one written to SETUP.
        xmlFiles = resXmlDir.listFiles(MxSuffixFilter.XMLFILEFILTER);
        fileCount = xmlFiles.length;

        for(int i=0; i<fileCount; i++) {
            File destFile = new File(setupDir, xmlFiles[i].getName());
            System.out.println("Copied xml resource file to startup directory  " + destFile.getAbsolutePath());
            try {
                MxFileUtil.copy(xmlFiles[i], destFile, true);
            } catch (SecurityException e) {
            }
        }
        
        DEBUG.exit(METHOD_NAME);
		return true;
	}

    public boolean unconfigure() throws MxConfigException {
    	File setupDir = MxPathProperty.getExpandedPath("SETUP");

        // This deletes every XML file in SETUP, including files that configure did not copy. Each
        // delete result is not checked, and the method returns true.
        File[] xmlFiles = MxFile.getFilesByExt(setupDir, MxSuffixFilter.XMLFILEFILTER);

        int fileCount = xmlFiles.length;
        for (int i = 0; i < fileCount; i++) {
            DEBUG.log("Deleting file : " + xmlFiles[i].getName());
            xmlFiles[i].delete();
        }

		return true;
	}
    
    public boolean update() throws MxConfigException {
		return configure();
	}
    
    public String getDescription() {
        return DESCRIPTION;
    }
    
    public boolean isConfigured() {
        // Always reported as configured.
        return true;
    }

}
