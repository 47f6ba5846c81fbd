package com.hp.mx.core.repository;

import com.hp.mx.core.objectmodel.MxObject;
import com.hp.mx.core.toolmanager.filter.MxNameValueOperator;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Finds stored objects by their attributes. The objects of a category come from the repository
 * registered for it (each MxObjectManager registers its own). A filter list is a list of groups;
 * an object matches when all terms of any one group match, a term reading the attribute through
 * the object's get&lt;name&gt; method.
 */
public class MxObjectSearch
{
    /**
     * Maps category name to repository; it is only read and written under the class lock.
     */
    private static final Map ourRepositories = new HashMap();

    public static synchronized void register(String category, MxPersistentDataManagerIfc repository)
    {
        ourRepositories.put(category, repository);
    }

    /**
     * @return the GUIDs of the matching objects of the prototype's category
     */
    public static List getFilterObject(MxPersistentObjectIfc prototype, List filters) throws MxPersistentDataException
    {
        MxPersistentDataManagerIfc repository;
        // The lock covers only the lookup; the search itself runs without it.
        synchronized (MxObjectSearch.class) {
            repository = (MxPersistentDataManagerIfc) ourRepositories.get(prototype.getCategoryName());
        }
        if (repository == null) {
            // Code 8 is the searching message. A category with no registered repository fails
            // instead of giving an empty list.
            throw new MxDBOperationFailedException(8);
        }
        List result = new ArrayList();
        for (Iterator i = repository.getObjectList(prototype).iterator(); i.hasNext();) {
            MxObject object = (MxObject) i.next();
            // Groups are ORed: the first matching group adds the GUID once and stops. An empty
            // filter list matches nothing; an empty group matches every object.
            for (Iterator g = filters.iterator(); g.hasNext();) {
                if (matchesAll(object, (List) g.next())) {
                    result.add(object.getGUID());
                    break;
                }
            }
        }
        return result;
    }

    private static boolean matchesAll(Object object, List terms) throws MxPersistentDataException
    {
        for (Iterator t = terms.iterator(); t.hasNext();) {
            MxNameValueOperator term = (MxNameValueOperator) t.next();
            Object value;
            try {
                // The term name is appended as it stands, e.g. Name calls getName. A missing or
                // failing getter fails the whole search with code 8.
                Method getter = object.getClass().getMethod("get" + term.getName());
                value = getter.invoke(object);
            }
            catch (Exception e) {
                throw new MxDBOperationFailedException(8, e);
            }
            // Values are compared as strings; a null attribute passes null to matches.
            if (!term.matches(value == null ? null : value.toString())) {
                return false;
            }
        }
        return true;
    }
}
