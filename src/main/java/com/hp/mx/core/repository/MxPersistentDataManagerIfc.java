package com.hp.mx.core.repository;

import java.util.List;
import java.util.Vector;

/**
 * Stores objects of the object model. An object is found by its key attribute (see
 * MxPersistentObjectIfc); the list methods take a prototype of the category to list.
 */
public interface MxPersistentDataManagerIfc
{
    /**
     * Declares MxUndefinedObjectException for when the store holds no object with the key of obj.
     */
    Object readObject(MxPersistentObjectIfc obj)
        throws MxObjectOperationFailedException, MxDBOperationFailedException, MxServerBusyException,
               MxConnectionException, MxUndefinedObjectException;

    void deleteObject(MxPersistentObjectIfc obj)
        throws MxObjectOperationFailedException, MxDBOperationFailedException, MxServerBusyException,
               MxConnectionException, MxUndefinedObjectException;

    /**
     * Only addObject declares MxDuplicateObjectException; the reading, deleting and modifying
     * calls declare MxUndefinedObjectException instead.
     */
    void addObject(MxPersistentObjectIfc obj)
        throws MxObjectOperationFailedException, MxDBOperationFailedException, MxServerBusyException,
               MxConnectionException, MxDuplicateObjectException;

    void modifyObject(MxPersistentObjectIfc obj)
        throws MxObjectOperationFailedException, MxDBOperationFailedException, MxServerBusyException,
               MxConnectionException, MxUndefinedObjectException;

    /**
     * Both list methods take obj only as a prototype naming the category to list.
     */
    String[] listObjects(MxPersistentObjectIfc obj)
        throws MxObjectOperationFailedException, MxDBOperationFailedException, MxServerBusyException,
               MxConnectionException, MxUndefinedObjectException;

    List getObjectList(MxPersistentObjectIfc obj)
        throws MxObjectOperationFailedException, MxDBOperationFailedException, MxServerBusyException,
               MxConnectionException, MxUndefinedObjectException;

    /**
     * openRepository declares only MxConnectionException, and closeRepository declares no
     * exception at all.
     */
    void openRepository() throws MxConnectionException;

    void closeRepository();

    /**
     * Replaces the stored objects that belong to the primary object (told apart by the value of
     * their attribute uniqueAttrName) by the given ones.
     */
    void updateSecondaryObjs(MxPersistentObjectIfc primaryObj, String uniqueAttrName, Vector objs)
        throws MxConnectionException, MxServerBusyException, MxDBOperationFailedException,
               MxObjectOperationFailedException;

    /**
     * Removes the given objects that belong to the primary object.
     */
    void removeSecondaryObjs(MxPersistentObjectIfc primaryObj, String uniqueAttrName, Vector objs)
        throws MxConnectionException, MxServerBusyException, MxObjectOperationFailedException;
}
