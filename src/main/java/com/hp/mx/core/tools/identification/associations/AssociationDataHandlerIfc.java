package com.hp.mx.core.tools.identification.associations;

import com.hp.mx.core.nodemanager.Device;

/**
 * This is the internal interface for the classes that know how to identify or deal with
 * association data of a device.
 */
public interface AssociationDataHandlerIfc {
    /**
     * Finds the association data for the device.
     */
    public void getAssociationData(Device deviceObject);

    /**
     * Removes association data held for the device.
     */
    public void cleanUpAssociationData(Device deviceObject);

    /**
     * Fills the device's association data from the database.
     */
    public void loadAssociationDataFromDb(Device deviceObject);

    /**
     * Sets the association type.
     */
    void setAssociationType(String associationType);
}
