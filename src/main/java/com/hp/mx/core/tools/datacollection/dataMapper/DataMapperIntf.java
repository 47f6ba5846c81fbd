package com.hp.mx.core.tools.datacollection.dataMapper;

/**
 * Protocols a DataMapper parses values for.
 */
public interface DataMapperIntf {
    /**
     * DataPacker and DataMergePacker send every code other than 1, 2 and 4 to the Linux WBEM
     * method.
     */
    int PROTOCOL_WMI = 1;
    int PROTOCOL_HPUX_WBEM = 2;
    int PROTOCOL_LINUX_WBEM = 3;
    int PROTOCOL_HPUX_DMI = 4;
}
