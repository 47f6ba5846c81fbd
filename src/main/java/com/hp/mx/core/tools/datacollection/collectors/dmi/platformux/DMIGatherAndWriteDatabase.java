package com.hp.mx.core.tools.datacollection.collectors.dmi.platformux;

import com.hp.mx.core.tools.datacollection.collectors.dmi.CollectionListElementDMI;
import com.hp.mx.core.tools.datacollection.dataMapper.DataMapper;

/**
 * What the DMI inserters read: the element being collected, the DMI connection, the data mapper,
 * and the node and snapshot the beans are written for.
 */
public class DMIGatherAndWriteDatabase {
    /**
     * Not set by the constructor; it must be set before insert, which reads it without a null
     * check.
     */
    public CollectionListElementDMI currentDmiCLE;
    public DmiCall dmi;
    public DataMapper dataMapper;
    public boolean writeToDB;
    /**
     * Written into every bean as strings, so a null id becomes the text "null".
     */
    public Long nodeID;
    public Long snapshotID;

    public DMIGatherAndWriteDatabase(Long nodeID, Long snapshotID, boolean writeToDB, DmiCall dmi, DataMapper dataMapper) {
        this.nodeID = nodeID;
        this.snapshotID = snapshotID;
        this.writeToDB = writeToDB;
        this.dmi = dmi;
        this.dataMapper = dataMapper;
    }
}
