/*
 * Keeps an in-memory copy of one category of objects, indexed by GUID and by object name, with the
 * same instance under both keys. A subclass sets myRepository and calls initialize to load the
 * cache. It routes changes through prepareForAdd or prepareForModify, then addToRepository,
 * modifyInRepository or removeFromRepository, which write the repository before the cache, so a
 * failed write leaves the cache unchanged. Reads look up the maps under the manager's lock and,
 * except readObjectNoClone, return clones.
 */
package com.hp.mx.core.objectmodel;

import com.hp.mx.core.event.MxEvent;
import com.hp.mx.core.event.MxEventListener;
import com.hp.mx.core.event.MxEventSupport;
import com.hp.mx.core.event.MxEventType_t;
import com.hp.mx.core.repository.MxObjectSearch;
import com.hp.mx.core.repository.MxPersistentDataException;
import com.hp.mx.core.repository.MxPersistentDataManagerIfc;
import com.hp.mx.utilities.MxServerProperty;
import com.hp.mx.utilities.debug.MxTracer;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Base of the managers of the object model (nodes, users, tools, ...): keeps every object of one
 * category in memory, by GUID and by name, in front of a repository. Reads hand out clones;
 * changes go to the repository first, then to the cache. Listeners get the manager's events.
 */
public abstract class MxObjectManager
{
    private static final MxTracer DEBUG = new MxTracer("MxObjectManager");

    /** With MX_DEBUG_REPOSITORY_DISABLED=1 the repository is neither read nor written. */
    protected static boolean ourDebugRepositoryDisabled = "1".equals(readRepositoryFlag());

    /** The store behind the cache; subclasses set it before initialize. */
    protected MxPersistentDataManagerIfc myRepository;

    /**
     * An object without a GUID is only in myByName and one without a name only in myByGUID;
     * listObjects and removeFromLocalCache rely on this split.
     */
    private final Map myByGUID = new HashMap();
    private final Map myByName = new HashMap();
    private final MxEventSupport myEventDispatcher = new MxEventSupport();

    private static String readRepositoryFlag()
    {
        // Read once, when the class loads; any failure to read the property counts as not set, so
        // the repository stays enabled.
        try {
            return new MxServerProperty().getProperty("MX_DEBUG_REPOSITORY_DISABLED");
        }
        catch (Exception e) {
            return null;
        }
    }

    /**
     * Fills the cache with every stored object of the prototype's category.
     */
    protected void initialize(MxObject prototype, int minCacheSize) throws MxPersistentDataException
    {
        // Both maps are emptied before loading, so a repeated initialize replaces the cache
        // instead of merging into it.
        synchronized (this) {
            myByGUID.clear();
            myByName.clear();
        }
        if (myRepository != null) {
            // The repository is registered for searches even when MX_DEBUG_REPOSITORY_DISABLED
            // leaves the cache empty.
            MxObjectSearch.register(prototype.getCategoryName(), myRepository);
        }
        if (ourDebugRepositoryDisabled || myRepository == null) {
            return;
        }
        List objects = myRepository.getObjectList(prototype);
        for (Iterator i = objects.iterator(); i.hasNext();) {
            addToLocalCache((MxObject) i.next());
        }
        DEBUG.log("Cached " + objects.size() + " objects of " + prototype.getCategoryName());
    }

    // events

    public void addListener(MxEventListener listener) { myEventDispatcher.addListener(listener); }

    public void removeListener(MxEventListener listener) { myEventDispatcher.removeListener(listener); }

    protected void dispatchEvent(MxEventType_t type, Object payload)
    {
        myEventDispatcher.dispatchEvent(new MxEvent(this, type, payload));
    }

    // the cache

    protected synchronized void addToLocalCache(MxObject object)
    {
        if (object.getGUID() != null) myByGUID.put(object.getGUID(), object);
        if (object.getObjectName() != null) myByName.put(object.getObjectName(), object);
    }

    protected synchronized void removeFromLocalCache(MxObject object)
    {
        // The GUID is tried first; only when it finds nothing does the name select the entry, and
        // then that entry's GUID key is dropped too.
        MxObject cached = object.getGUID() != null ? (MxObject) myByGUID.remove(object.getGUID()) : null;
        if (cached == null && object.getObjectName() != null) {
            cached = (MxObject) myByName.get(object.getObjectName());
            if (cached != null && cached.getGUID() != null) myByGUID.remove(cached.getGUID());
        }
        // The name key comes from the cached object, so an entry stored under an old name is
        // removed even if the passed object carries a new one.
        if (cached != null && cached.getObjectName() != null) myByName.remove(cached.getObjectName());
        // The passed object's own name key is removed only when it still points at the removed
        // instance; another object that now holds that name is left in place.
        if (object.getObjectName() != null && myByName.get(object.getObjectName()) == cached) {
            myByName.remove(object.getObjectName());
        }
    }

    protected synchronized void modifyInLocalCache(MxObject object, MxObjectID oldID)
    {
        // Found by the old ID, so a rename drops the old name key before the new object is
        // indexed.
        MxObject old = lookup(oldID);
        if (old != null) removeFromLocalCache(old);
        addToLocalCache(object);
    }

    public synchronized boolean isDefined(MxGUID guid)
    {
        return guid != null && myByGUID.containsKey(guid);
    }

    public synchronized boolean isDefined(MxObjectName name)
    {
        return name != null && myByName.containsKey(name);
    }

    private synchronized MxObject lookup(MxObjectID id)
    {
        MxObject object = null;
        if (id.getGUID() != null) object = (MxObject) myByGUID.get(id.getGUID());
        // The name is a fallback: it is used when the ID has no GUID or the GUID is not cached.
        if (object == null && id.getObjectName() != null) object = (MxObject) myByName.get(id.getObjectName());
        return object;
    }

    // reads

    public MxObject readObject(MxObjectID id) throws MxUndefinedObjectException
    {
        return (MxObject) readObjectNoClone(id).clone();
    }

    public MxObject readObjectNoClone(MxObjectID id) throws MxUndefinedObjectException
    {
        // Returns the cached instance itself; changing it changes the cache without touching the
        // repository.
        MxObject object = id == null ? null : lookup(id);
        if (object == null) {
            throw new MxUndefinedObjectException(id == null ? "null" : id.logString());
        }
        return object;
    }

    /**
     * @return a clone of the object whose GUID has the key, the GUID's class being that of the
     *         prototype
     */
    public MxObject readObject(MxIdentifiable prototype, int key) throws MxUndefinedObjectException
    {
        return readObject(new MxObjectID(prototype, key));
    }

    public MxObject readObject(MxObjectName name) throws MxUndefinedObjectException
    {
        return readObject(new MxObjectID(name));
    }

    /**
     * @return a clone of the object of the GUID, or null when there is none
     */
    public MxObject readObject(MxGUID guid)
    {
        MxObject object;
        synchronized (this) {
            // Null GUIDs are never stored as keys, so a null GUID finds nothing and null is
            // returned rather than an exception.
            object = (MxObject) myByGUID.get(guid);
        }
        return object == null ? null : (MxObject) object.clone();
    }

    /**
     * @return clones of every cached object
     */
    public List listObjects()
    {
        List result = new ArrayList();
        synchronized (this) {
            // GUID-keyed objects come from myByGUID and only GUID-less ones from myByName, so each
            // cached object appears once.
            result.addAll(myByGUID.values());
            for (Iterator i = myByName.values().iterator(); i.hasNext();) {
                MxObject o = (MxObject) i.next();
                if (o.getGUID() == null) result.add(o);
            }
        }
        for (int i = 0; i < result.size(); i++) {
            result.set(i, ((MxObject) result.get(i)).clone());
        }
        return result;
    }

    /**
     * @return clones of the objects of the given IDs; IDs of no object are left out
     */
    public Collection listObjectsByID(Collection ids)
    {
        List result = new ArrayList(ids.size());
        for (Iterator i = ids.iterator(); i.hasNext();) {
            MxObject object = lookup((MxObjectID) i.next());
            if (object != null) result.add(object.clone());
        }
        return result;
    }

    // changes

    /**
     * Checks that no object of the same name exists and stamps the creation and modification times.
     */
    protected void prepareForAdd(MxObject object) throws MxDuplicateObjectException
    {
        // Only the name is checked against the cache; duplicates that the repository reports are
        // converted in addToRepository.
        if (object.getObjectName() != null && isDefined(object.getObjectName())) {
            throw new MxDuplicateObjectException("The specified object already exists.", "DEFAULT_OBJECT_TYPE",
                object.getObjectName().toString());
        }
        long now = System.currentTimeMillis();
        // A nonzero creation time is kept; only 0 is treated as unset.
        if (object.getCreatedTime() == 0) object.setCreatedTime(now);
        object.setModifiedTime(now);
    }

    /**
     * Checks that the object exists and keeps its creation facts.
     * @return the object as it is now
     */
    protected MxObject prepareForModify(MxObject object)
        throws MxUndefinedObjectException, MxInvalidObjectException, MxInvalidOperationException
    {
        if (object.getGUID() == null && object.getObjectName() == null) {
            throw new MxInvalidObjectException();
        }
        // The GUID is preferred so that an object whose name is being changed is still found under
        // its stored entry.
        MxObject old = readObjectNoClone(object.getGUID() != null
            ? new MxObjectID(object.getGUID()) : object.getObjectID());
        // Creation time and creator always come from the cached object, whatever the caller set.
        object.setCreatedTime(old.getCreatedTime());
        object.setCreatedBy(old.getCreatedBy());
        object.setModifiedTime(System.currentTimeMillis());
        return old;
    }

    protected void addToRepository(MxObject object) throws MxPersistentDataException, MxDuplicateObjectException
    {
        if (!ourDebugRepositoryDisabled) {
            try {
                // The repository is written first; if it throws, the cache is not changed.
                myRepository.addObject(object);
            }
            catch (com.hp.mx.core.repository.MxDuplicateObjectException e) {
                MxDuplicateObjectException dup = new MxDuplicateObjectException("The specified object already exists.",
                    "DEFAULT_OBJECT_TYPE", object.getNameString());
                dup.initCause(e);
                throw dup;
            }
        }
        // A clone is cached so the caller's object can change afterwards without altering the
        // cache.
        addToLocalCache((MxObject) object.clone());
    }

    protected void modifyInRepository(MxObject object) throws MxPersistentDataException, MxDuplicateObjectException
    {
        MxObject old;
        synchronized (this) {
            // Example: the object with GUID G is renamed from "a" to "b" while another cached
            // object holds "b". Here old is G's entry and sameName is the other object, so the
            // change is refused. When old is null, no name check is made.
            old = object.getGUID() != null ? (MxObject) myByGUID.get(object.getGUID()) : null;
            MxObject sameName = object.getObjectName() == null ? null : (MxObject) myByName.get(object.getObjectName());
            if (sameName != null && old != null && sameName != old) {
                throw new MxDuplicateObjectException("The specified object already exists.", "DEFAULT_OBJECT_TYPE",
                    object.getNameString());
            }
        }
        if (!ourDebugRepositoryDisabled) {
            myRepository.modifyObject(object);
        }
        // The old entry's ID is passed so its GUID and previous name keys are removed before the
        // clone is indexed.
        modifyInLocalCache((MxObject) object.clone(), old != null ? old.getObjectID() : object.getObjectID());
    }

    protected void removeFromRepository(MxObject object) throws MxPersistentDataException
    {
        if (!ourDebugRepositoryDisabled) {
            myRepository.deleteObject(object);
        }
        removeFromLocalCache(object);
    }
}
