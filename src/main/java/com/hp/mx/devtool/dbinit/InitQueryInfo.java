/*
 * Seeds the data the query manager lists and filters by. Category names and criterion ids are
 * stored as English resource strings through ApiUtility on the given connection. Default queries
 * go through Query.addQuery, owned by the full-rights user. Each type query is a
 * ProductTypeCriteria including one system type ordinal. addQuery skips names already present, so
 * these methods can run again without duplicating queries.
 */
package com.hp.mx.devtool.dbinit;

import com.hp.mx.core.querymanager.InvalidQueryException;
import com.hp.mx.core.querymanager.Query;
import com.hp.mx.core.querymanager.QueryType;
import com.hp.mx.core.querymanager.criteria.AllClusterCriteria;
import com.hp.mx.core.querymanager.criteria.AllDeviceCriteria;
import com.hp.mx.core.querymanager.criteria.AllEventTypeCriteria;
import com.hp.mx.core.querymanager.criteria.CriteriaDataBuilder;
import com.hp.mx.core.querymanager.criteria.CriteriaDataObject;
import com.hp.mx.core.querymanager.criteria.OperationMode;
import com.hp.mx.core.querymanager.criteria.ProductTypeCriteria;
import com.hp.mx.core.subjects.usermanager.MxUserManager;
import com.hp.mx.utilities.ApiUtility;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.List;

/**
 * Registers the view categories (the folders queries are listed under, as strings of the
 * QueryCategories class), the filter criteria of the query builder, and the default queries.
 */
public class InitQueryInfo
{
    /**
     * These strings serve both as registered category names and as the category of the queries
     * below, so the two uses must stay identical.
     */
    static final String SYSTEMS = "Systems";
    static final String SYSTEMS_BY_TYPE = "Systems by Type";
    static final String EVENTS = "Events";
    static final String CLUSTERS = "Clusters";
    static final String RACKS_AND_ENCLOSURES = "Racks and Enclosures";

    /**
     * A criterion's position plus one becomes its id, so reordering this array renumbers the
     * stored criteria.
     */
    private static final String[] CRITERIA = {
        CriteriaDataBuilder.EVENT_BY_ALL_EVENT_TYPES_NAME, CriteriaDataBuilder.EVENT_BY_CLEARED_STATUS_NAME,
        CriteriaDataBuilder.EVENT_BY_TIME_NAME, CriteriaDataBuilder.EVENT_BY_SEVERITY_NAME,
        CriteriaDataBuilder.EVENTS_BY_ASSIGNEE_NAME };

    public void registerViewCategories(Connection c)
    {
        addCategories(new String[] {SYSTEMS, SYSTEMS_BY_TYPE, EVENTS, CLUSTERS}, c);
    }

    public void registerViewCategories_32(Connection c)
    {
        addCategories(new String[] {RACKS_AND_ENCLOSURES}, c);
    }

    /** Numbers the query builder's criteria and lists them as strings of the QueryCriteria class. */
    public void registerFilterCriteria(Connection c)
    {
        CriteriaDataBuilder builder = new CriteriaDataBuilder();
        for (int i = 0; i < CRITERIA.length; i++) {
            // A criterion the builder does not know is skipped but keeps its number; if the second
            // is missing, the third still gets id 3.
            if (builder.getCriteriaData(CRITERIA[i]) != null) {
                builder.setCriteriaID(CRITERIA[i], i + 1);
                ApiUtility.addResourceString("QueryCriteria", "id", CRITERIA[i], "en", String.valueOf(i + 1), c);
            }
        }
    }

    public void registerDefaultQueries()
    {
        addQuery("All Systems", SYSTEMS, QueryType.DEVICE, new AllDeviceCriteria());
        addQuery("All Events", EVENTS, QueryType.EVENT, new AllEventTypeCriteria());
        addQuery("All Clusters", CLUSTERS, QueryType.CLUSTER, new AllClusterCriteria());
    }

    /** One query a common system type, by the type's ordinal (see NodeTypeMapper). */
    public void registerAdditionalDefaultQueries()
    {
        // Ordinals are passed as strings and must match the type ordinals, e.g. 1 is "Server" and
        // 7 "Printer" in InitUI.TYPE_NAMES.
        addTypeQuery("All Servers", SYSTEMS_BY_TYPE, "1");
        addTypeQuery("All Desktops", SYSTEMS_BY_TYPE, "2");
        addTypeQuery("All Workstations", SYSTEMS_BY_TYPE, "3");
        addTypeQuery("All Printers", SYSTEMS_BY_TYPE, "7");
        addTypeQuery("All Switches", SYSTEMS_BY_TYPE, "8");
        addTypeQuery("All Unmanaged Systems", SYSTEMS_BY_TYPE, "0");
    }

    /** 4.1: the rack, enclosure and management processor queries. */
    public void initialize_41(Connection c)
    {
        // The Racks and Enclosures category is added before the two queries filed under it.
        registerViewCategories_32(c);
        addTypeQuery("All Management Processors", SYSTEMS_BY_TYPE, "12");
        addTypeQuery("All Racks", RACKS_AND_ENCLOSURES, "13");
        addTypeQuery("All Enclosures", RACKS_AND_ENCLOSURES, "14");
    }

    private static void addCategories(String[] names, Connection c)
    {
        for (int i = 0; i < names.length; i++) {
            // The category string is both the resource key and its English text.
            ApiUtility.addResourceString("QueryCategories", "name", names[i], "en", names[i], c);
        }
    }

    private static void addTypeQuery(String name, String category, String productType)
    {
        ProductTypeCriteria criteria = new ProductTypeCriteria();
        criteria.addCriteriaValue(productType, OperationMode.INCLUDE);
        addQuery(name, category, QueryType.DEVICE, criteria);
    }

    private static void addQuery(String name, String category, QueryType type, CriteriaDataObject criteria)
    {
        // Only the name is checked, so an existing query of that name keeps its old category and
        // criteria.
        if (Query.getQuery(name) != null) {
            return;
        }
        List list = new ArrayList();
        list.add(criteria);
        Query q = new Query(name, category, type, list);
        q.setOwner(MxUserManager.DEFAULT_FULL_RIGHTS_USER_NAME);
        try {
            // A rejected query is printed, not thrown, so the remaining default queries are still
            // added.
            Query.addQuery(q);
        } catch (InvalidQueryException e) {
            System.out.println("Error adding query " + name + ": " + e);
        }
    }
}
