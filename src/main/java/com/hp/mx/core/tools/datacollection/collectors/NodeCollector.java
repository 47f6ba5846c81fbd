package com.hp.mx.core.tools.datacollection.collectors;

import com.hp.mx.utilities.debug.MxTracer;

import java.util.Collection;

/**
 * Holds the collector for one platform between startCollection and the later cleanUp and
 * getUncollectedList calls.
 */
public class NodeCollector {

	
    private Collector currentCollector;
        
    // Constants
    private final static String TRACER_NAME = "NodeCollector";
    private final static MxTracer dbg = new MxTracer(TRACER_NAME);
	
	/**
	 * This method creates the collector for the platform's protocol
	 * and runs the collection with it
	 * 
	 * @return		the result of the collection
	 * 
	 */
	public int startCollection(Platform platform, CollectorControls ctls) {
		
		dbg.enter("startCollection");
		
		try {       
			// Creation failures are logged here and leave currentCollector null.
			currentCollector = CollectorFactory.createCollector(platform);
	    }
		catch (CollectorException e) {
			currentCollector = null;
			dbg.log(1, "Collector creation failed: " + e);
        }
        catch (Exception e) {
			currentCollector = null;
			dbg.log(1, "Collector creation failed: " + e);
        }
        
        try {
            // A null collector throws NullPointerException here, which the catch below logs as a
            // platform error.
            currentCollector.determinePlatform();
        }
        catch (Exception ex) {
            // Platform should be available. This should never happen
            dbg.log(1, "Platform should be available. This should never happen." );
        }
        
        // The diagnostics are logged and the collection fails with an error, as there is no
        // collector to run.
        if (currentCollector == null) {
            dbg.log("Collect HPUXDMI is "+platform.getCollectHPUXDMI());
            dbg.log("Collect HPUXWbem is "+platform.getCollectWBEMHPUX());
            dbg.log("Collect LinuxWbem is "+platform.getCollectWBEMLinux());
            dbg.log("Collect WMI is "+platform.getCollectWMI());
	        dbg.log(1, "Collector was NULL. This should never happen." );
	        dbg.exit("startCollection");
	        return -1;
        }      
        
		int retVal = currentCollector.performCollection(ctls);
		
		dbg.exit("startCollection");

        return retVal;
	}
	
    /**
     * Does nothing when startCollection had no collector.
     */
    public void cleanUp() {
        try {
            if (currentCollector != null)
                currentCollector.cleanUp();
        }
        catch (CollectorException ex)
        {
            
        }
    }
    
    public Collection getUncollectedList()
    {
        return (currentCollector == null) ? null : currentCollector.getUncollectedList();
    }
}
