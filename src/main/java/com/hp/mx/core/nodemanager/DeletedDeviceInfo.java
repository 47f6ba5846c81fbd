package com.hp.mx.core.nodemanager;

import java.io.Serializable;

/**
 * The result of deleting one device, as sent back in the DeleteDevicesResponse event.
 * Result codes: 0 deleted, 1 the CMS cannot be deleted, 5 delete failed, 7 container not empty.
 */
public class DeletedDeviceInfo implements Serializable {
    static final long serialVersionUID = -2391457006172466016L;

    private Integer myDeviceKey;
    /**
     * One of the codes in the class comment, e.g. 0 for deleted.
     */
    private int myResultCode;

    public DeletedDeviceInfo(Integer deviceKey, int resultCode) {
        myDeviceKey = deviceKey;
        myResultCode = resultCode;
    }

    public Integer getDeviceKey() {
        return myDeviceKey;
    }

    public int getResultCode() {
        return myResultCode;
    }

    public String toString() {
        // e.g. key 12 with code 7 gives "DeletedDeviceInfo[12,7]".
        return "DeletedDeviceInfo[" + myDeviceKey + "," + myResultCode + "]";
    }
}
