/*
 * Picks the collector class for a node from the platform's protocol flags, checking them in a
 * fixed priority order, and builds it by reflection through its no-argument constructor. The
 * concrete collector classes are therefore loaded by name only at run time. Any reflection
 * failure, including a class that does not implement Collector, reaches the caller wrapped in a
 * CollectorException.
 */
package com.hp.mx.core.tools.datacollection.collectors;

import com.hp.mx.utilities.debug.MxTracer;

public final class CollectorFactory implements CollectorConstants {
	
    // Constants
    private final static String TRACER_NAME = "CollectorFactory";
    private final static MxTracer dbg = new MxTracer(TRACER_NAME);
    
	private CollectorFactory() {}

	/**
	 * This method creates data collectors for one node
	 * 
	 * @param		platform containing IP address and data collection 
     *              protocols
	 * @return		the collector for the first enabled protocol
	 * 
	 */
	public static Collector createCollector(Platform platform)  
		throws CollectorException {
		
		String classCreate = null;

		// Only the first true flag counts: a platform with both HP-UX DMI and WMI enabled gets the
		// DMI collector.
		if (platform.getCollectHPUXDMI().equals(Boolean.TRUE)) {
			classCreate = "com.hp.mx.core.tools.datacollection.collectors.dmi.UXDMICollector";
		}
		else if (platform.getCollectWMI().equals(Boolean.TRUE)) {
			classCreate = "com.hp.mx.core.tools.datacollection.collectors.wbem.WMICollector";
		}
		else if (platform.getCollectWBEMHPUX().equals(Boolean.TRUE)) {
			classCreate = "com.hp.mx.core.tools.datacollection.collectors.wbem.UXWBEMCollector";
		}
		else if (platform.getCollectWBEMLinux().equals(Boolean.TRUE)) {
			classCreate = "com.hp.mx.core.tools.datacollection.collectors.wbem.LinWBEMCollector";
		}
        dbg.log(10," classCreate=" + classCreate );
		
        // With no flag set, classCreate stays null, and this check stops that only when assertions
        // are enabled.
        assert classCreate != null;
        try {
			return (Collector)Class.forName(classCreate).newInstance();
        } catch (ClassNotFoundException cnfex) {
            throw new CollectorException(cnfex);
        } catch (InstantiationException ieex) {
            throw new CollectorException(ieex);
        } catch (IllegalAccessException iaex) {
            throw new CollectorException(iaex);
        } catch (ClassCastException ccex) {
            throw new CollectorException(ccex);
		}
	}
}
