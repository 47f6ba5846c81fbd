/*
 * Clears out whatever is stored under the directory named by the "OUTPUT" path property. Only
 * unconfigure does any work; checkConfig, configure and update just return true. isConfigured is
 * true only when that directory exists and holds at least one entry, meaning there is something to
 * clean.
 */
package com.hp.mx.config;

import com.hp.mx.utilities.MxPathProperty;
import com.hp.mx.utilities.debug.MxTracer;

import java.io.File;

public class MxConfigTask_CleanJobOutput extends MxConfigurableTask {
    private static final MxTracer DEBUG = new MxTracer (MxConfigTask_CleanJobOutput.class);

    public static final String DESCRIPTION = "Task Results Output Cleanup";
    
    /**
     * Returns the ouput directory
     * @return the ouput directory
     */
    private static File getOutputDirectory(){
        String outputDirName = MxPathProperty.getExpandedPath("OUTPUT").getPath();
        return new File(outputDirName);
    }
    
    public boolean update() throws MxConfigException {
        // Nothing to update.
        return true;
    }

    /**
     * Cleanup cannot be configured
	 * @throws MxConfigException 
     */
    public boolean checkConfig() throws MxConfigException {
        return true;
    }

    public boolean isConfigured() {

        final String METHOD_NAME = "isConfigured";
        DEBUG.enter(METHOD_NAME);
        
        boolean result = true;

        File outDir = getOutputDirectory();
        
        // A missing directory gives false, and so does an empty one. A directory holding two
        // result folders gives true.
        if(!outDir.exists()) {
        	result = false;
        } else {
        	File[] contents = outDir.listFiles();
        	result = contents.length > 0;
        }   	
       
        DEBUG.exit(METHOD_NAME);
        return result;
    }

    public boolean configure() throws MxConfigException {
        // Nothing to configure.
        return true;
    }

    public boolean unconfigure() throws MxConfigException {

        final String METHOD_NAME = "unconfigure";
        DEBUG.enter(METHOD_NAME);

        // Only the entries inside the directory are removed; the directory itself stays. Every
        // entry is attempted even after an earlier one fails, and the result is false if any
        // deletion failed.
        File outDir = getOutputDirectory();
        boolean success = true;
        
        if(outDir.exists()) {
	        File[] contents = outDir.listFiles();
	        
	        for(int i=0; i<contents.length; ++i) {
	            File dir = contents[i];
	            if(!delete(dir))
	                success = false;
	        }
        }
        
        DEBUG.exit(METHOD_NAME);
        return success;
    }
    
    /**
     * Implements the abstract <code>getDescription</code> method
     * 
     * @return a description string describing the current task.
     */
    public String getDescription(){
        return DESCRIPTION;
    }


    /**
     * Recursively deletes an entire directory tree.
     * 
     * @param fileOrDir the directory to be deleted.
     * 
     * @return true if successful, false for any problems.
     */
    private boolean delete(File fileOrDir) {
        // Works depth-first, deleting children before their parent, because File.delete fails on a
        // directory that is not empty. A path that does not exist counts as success.
        final String METHOD_NAME = "delete(File)";
        DEBUG.enter(METHOD_NAME);
        
        boolean success = true;
        
        if(fileOrDir.exists()){
            if(fileOrDir.isFile()) {
                if(!fileOrDir.delete()) {
                    myLogger.warn("Can't remove file " + fileOrDir.getAbsolutePath());
                    success = false;
                }
            }
            else{
                File[] contents = fileOrDir.listFiles();
                
                for(int i=0; i<contents.length; ++i) {
                    File dir = contents[i];
                    if(!delete(dir))
                        success = false;
                }
                
                // The directory is deleted only when all of its children are gone. A failure deep
                // in the tree therefore leaves each of its ancestor directories in place.
                if(success) {
                    if(!fileOrDir.delete()) {
                        myLogger.warn("Can't remove directory " + fileOrDir.getAbsolutePath());
                        success = false;
                    }
                }
            }
        }
        
        DEBUG.exit(METHOD_NAME);
        return success;
    }

}
