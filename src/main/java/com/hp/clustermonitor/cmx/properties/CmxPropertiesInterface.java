package com.hp.clustermonitor.cmx.properties;

import com.hp.clustermonitor.cmx.CmxRequest;

/**
 * The property set of a CMX: the thresholds it judges a resource by.
 */
public interface CmxPropertiesInterface {

   /**
    * The request allows per-resource thresholds; SnmpThresholdCmx ignores it.
    */
   public CmxPropertyData getPropertyData(CmxRequest request);
}
