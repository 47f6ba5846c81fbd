package com.hp.mx.core.tools.datacollection.collectors;

import java.util.Collection;

/**
 * A detached collector for one protocol of one node.
 */
public interface Collector {

    /** Sets up what the protocol needs (platform type, mapping tables). */
    void determinePlatform() throws CollectorException;

    /**
     * Collects the attributes of ctls.getDcItemList() and stores them.
     * @return 0 on success, -2 node deleted, -3 timeout, -4 cannot connect, other values error
     */
    int performCollection(CollectorControls ctls);

    /** @return the names of the attributes that could not be collected */
    Collection getUncollectedList();

    /**
     * Releases what the collector holds for its node; failure is reported as a CollectorException,
     * as in determinePlatform.
     */
    void cleanUp() throws CollectorException;
}
