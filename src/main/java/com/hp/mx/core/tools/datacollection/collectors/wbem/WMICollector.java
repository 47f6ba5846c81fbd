package com.hp.mx.core.tools.datacollection.collectors.wbem;

import com.hp.mx.core.tools.datacollection.collectors.CollectorConstants;
import com.hp.mx.core.tools.datacollection.collectors.WBEMCollector;
import com.hp.mx.core.tools.datacollection.dataMapper.DataMapperIntf;
import com.hp.mx.utilities.debug.MxTracer;

public class WMICollector extends WBEMCollector implements CollectorConstants {

    /** WMI Collector Parser **/
    private WbemCollectorParser parser;
    
    /** Dbg Tracing **/
    private static final String TRACER_NAME ="WMICollector";
    private static final MxTracer dbg = new MxTracer(TRACER_NAME);    
    
	/**
	 * Default Constructor.
	 */
	public WMICollector() {}
	
	/** 
	 * Identifies this as a WMI Collector and loads the WMI values if not loaded yet.
	 */
    public void determinePlatform() {
        dbg.enter ("WMICollector.determinePlatform()");
		collectionTable = CollectionTable.getInstance();
		// Type 2 is the WMI code shared with WbemCollectorParser.loadWBeMValues, where it selects
		// collector-wmi.xml and is the key the attributes are stored under.
		this.platformType = 2;
		this.mapperPlatform = DataMapperIntf.PROTOCOL_WMI;
		
        // No need to invoke the parser each time the data collection module is run.
        if (collectionTable.isWMIHashEmpty()) {
            parser = new WbemCollectorParser();
            parser.loadWBeMValues(2);
            dbg.log (10, " WMI values loaded");
        }
        else {
            dbg.log (10, " WMI values has already been loaded (in a previous WMI DC)");
        }
        dbg.exit ("WMICollector.determinePlatform()");
    }	
	
	/**
	 * Nothing to do.
	 */
	public void cleanUp() {
	
	}
}
// End Of Class
