package com.hp.mx.core.tools.datacollection.collectors.wbem;

/**
 * WBEM defaults of the detached collectors.
 */
public interface WbemConstants {
    /**
     * The default namespace, in the slash-separated form that CIMObjectPath takes.
     */
    String DEFAULT_NAMESPACE = "root/cimv2";
}
