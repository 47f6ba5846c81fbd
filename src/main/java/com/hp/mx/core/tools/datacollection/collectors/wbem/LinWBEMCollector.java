/*
 * Sets up the Linux WBEM platform for the inherited collector. determinePlatform sets the platform
 * type and mapper protocol, then has a parser load the Linux WBEM values into the shared
 * CollectionTable singleton while its Linux hash is empty. Later collectors then reuse those
 * values.
 */
package com.hp.mx.core.tools.datacollection.collectors.wbem;

import com.hp.mx.core.tools.datacollection.collectors.CollectorConstants;
import com.hp.mx.core.tools.datacollection.collectors.WBEMCollector;
import com.hp.mx.core.tools.datacollection.dataMapper.DataMapperIntf;
import com.hp.mx.utilities.debug.MxTracer;

public class LinWBEMCollector extends WBEMCollector implements CollectorConstants  {

    
    private WbemCollectorParser parser ;
    
	private static final String TRACER_NAME = "LinWBEMCollector" ;
	private static final MxTracer dbg =  new MxTracer( TRACER_NAME);
    
    public void cleanUp() {
        // Nothing to clean up here
    }

    public void determinePlatform() {
		dbg.enter("LinWBEMCollector.determinePlatform()");
    	// Must be set before loading, because the parser reads this value.
    	platformType =  3;
		mapperPlatform=DataMapperIntf.PROTOCOL_LINUX_WBEM;
    	collectionTable  = CollectionTable.getInstance() ;
		// the Linux WBEM values are loaded only once
		if(collectionTable.isLinWBeMHashEmpty())
		{
			// A new parser is created only when values are loaded, so the field can stay null.
			parser = new WbemCollectorParser() ;
			parser.loadWBeMValues(platformType) ;
			dbg.log(10," Linux WBEM values loaded");
		}
		else
		dbg.log(10," Linux WBEM values has already been loaded (in a previous Linux WBEM DC)");
		dbg.exit("LinWBEMCollector.determinePlatform()");

    }

}
