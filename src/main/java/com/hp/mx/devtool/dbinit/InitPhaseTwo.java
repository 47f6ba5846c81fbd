/*
 * Runs the second initialization phase. It loads data collection definitions from dcdata.dat in
 * the DATACOL directory, then registers the default tasks; the 4.1 variant only reloads the
 * definitions. Any exception is printed with its stack trace, and both methods still return true.
 */
package com.hp.mx.devtool.dbinit;

import com.hp.mx.utilities.MxPathProperty;

import java.io.File;

public class InitPhaseTwo
{
    private boolean ran30Init = false;

    public boolean initialize()
    {
		try {
			System.out.println("\n\n========  BEGINNING DATABASE INITIALIZATION  (PART 2)  ========");

			System.out.println("Adding Data Collection definition information");
	    	RegisterDataCollectionIds tmpDcParser = new RegisterDataCollectionIds();
	    	// The file path is resolved fresh on each call from the DATACOL path property.
	    	tmpDcParser.loadData(getDCConfigFileName());
			
	    	System.out.println("Adding Default Tasks");
	    	// The default tasks are registered only when loadData returns without throwing.
	    	InitTaskInfo.RegisterDefaultTasks();

			System.out.println("========  DATABASE INITIALIZATION (PART 2) COMPLETE ========\n\n");
        } catch(Exception e) {
            System.out.println("Error on DB init phase 2 " + e);
            e.printStackTrace();
        } 
    	return true;
    }
	
	//full path of the data collection definition file (in the DATACOL directory)
	private String getDCConfigFileName() {
        // Joins the expanded DATACOL directory with dcdata.dat and returns the absolute path.
        File myPath = MxPathProperty.getExpandedPath("DATACOL");
        File myFile = new File(myPath,"dcdata.dat");
        return(myFile.getAbsolutePath());
    }
    
    public boolean initialize_41(boolean ReleaseCandidateFlag)
    {
        try {
			System.out.println("\n\n========  BEGINNING DATABASE 4.1 INITIALIZATION  (PART 2)  ========");

			System.out.println("Adding Data Collection definition information");
	    	RegisterDataCollectionIds tmpDcParser = new RegisterDataCollectionIds();
			tmpDcParser.loadData(getDCConfigFileName());			
					
            System.out.println("========  DATABASE INITIALIZATION 4.1 (PART 2) COMPLETE ========\n\n");
        } catch(Exception e) {
            System.out.println("Error on 4.1 DB init phase 2 " + e);
            e.printStackTrace();
        }
        return true;
    }
}
