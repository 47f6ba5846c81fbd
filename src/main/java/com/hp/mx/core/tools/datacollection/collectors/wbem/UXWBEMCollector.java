package com.hp.mx.core.tools.datacollection.collectors.wbem;

import com.hp.mx.core.tools.datacollection.collectors.CollectorConstants;
import com.hp.mx.core.tools.datacollection.collectors.WBEMCollector;
import com.hp.mx.core.tools.datacollection.dataMapper.DataMapperIntf;
import com.hp.mx.utilities.debug.MxTracer;

/**
 * This is class that implements the collection of information from the HP-UX WBeM agent.
 */

public class UXWBEMCollector extends WBEMCollector implements CollectorConstants  {

    
    private WbemCollectorParser parser ;

    
    
	private static final String TRACER_NAME = "UXWBEMCollector" ;
	private static final MxTracer dbg =  new MxTracer( TRACER_NAME);
    
    
    public void cleanUp() {
        // Nothing to clean up here
    }
    
    
    /**
     * Platform type 1 is passed to the parser and selects the HP-UX WBEM values.
     */
    public void determinePlatform() {
		dbg.enter("UXWBEMCollector.determinePlatform()");
    	platformType =  1;
		mapperPlatform=DataMapperIntf.PROTOCOL_HPUX_WBEM;
    	collectionTable  = CollectionTable.getInstance() ;
		// the HP-UX WBEM values are loaded only once
		if(collectionTable.isUXWBeMHashEmpty())
		{
			// The parser is created only on first load; otherwise the field stays null.
			parser = new WbemCollectorParser() ;
			parser.loadWBeMValues(platformType) ;
			dbg.log(10," HPUX WBEM values loaded");
		}
		else
		dbg.log(10," HPUX WBEM values has already been loaded (in a previous HPUX WBEM DC)");
		dbg.exit("UXWBEMCollector.determinePlatform()");
	}

}
