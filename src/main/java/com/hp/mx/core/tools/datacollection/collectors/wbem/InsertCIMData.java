package com.hp.mx.core.tools.datacollection.collectors.wbem;

import com.hp.mx.core.tools.datacollection.dataMapper.DataMapper;
import com.hp.mx.core.tools.datacollection.dataMapper.ParsedDetachedData;
import com.hp.mx.core.tools.datacollection.persistencelayer.dataaccess.DataOperations;
import com.hp.mx.core.tools.datacollection.persistencelayer.databean.DataBean;
import com.hp.mx.utilities.debug.MxTracer;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.Vector;

import org.snia.wbem.cim.CIMInstance;
import org.snia.wbem.cim.CIMProperty;

/**
 * Base of the inserters that turn the CIM instances of one collection list element into data
 * beans and write them.
 */
public abstract class InsertCIMData {
    private static final MxTracer dbg = new MxTracer("InsertCIMData");
    protected WbemWriteDatabase myWbemWriteDatabase;
    /**
     * Each attribute name is held once; putAllAttributesInUncollectedList checks for it before
     * adding.
     */
    protected Vector uncollectedAttributes = new Vector();

    /** @return the attribute names that could not be stored */
    public abstract Vector insert(WbemWriteDatabase wbemWriteDatabase);

    /** @return the property's value as text (array values joined by ','), or null */
    protected String extractValueFromInstance(CIMInstance instance, String property) {
        CIMProperty p = instance.getProperty(property);
        if (p == null || p.getValue() == null || p.getValue().getValue() == null)
            return null;
        Object v = p.getValue().getValue();
        // Collection and array values are joined with ','. For example, the values 2 and 4 give
        // "2,4".
        if (v instanceof Collection) {
            StringBuffer sb = new StringBuffer();
            for (Iterator i = ((Collection) v).iterator(); i.hasNext();)
                sb.append(sb.length() == 0 ? "" : ",").append(i.next());
            return sb.toString();
        }
        if (v instanceof Object[]) {
            StringBuffer sb = new StringBuffer();
            Object[] a = (Object[]) v;
            for (int i = 0; i < a.length; i++)
                sb.append(i == 0 ? "" : ",").append(a[i]);
            return sb.toString();
        }
        return v.toString();
    }

    /** @return the parsed values, in the order of the attribute's table entries; null if none */
    protected ArrayList getValuesFromDataMapper(DataMapper dataMapper, String mapperCode, String value, String categoryName) {
        if (value == null)
            return null;
        ArrayList values = new ArrayList();
        for (Iterator i = dataMapper.parseValue(categoryName, mapperCode, value).iterator(); i.hasNext();) {
            ParsedDetachedData pd = (ParsedDetachedData) i.next();
            // Values with a non-zero error code are dropped, so the positions in the result count
            // only the values that parsed.
            if (pd.getErrorCode() == 0)
                values.add(pd.getParsedValue());
        }
        // Callers test for null, not for an empty list.
        return values.isEmpty() ? null : values;
    }

    /** @return the first parsed value of the attribute, or null when it cannot be parsed */
    protected String getValueFromDataMapper(DataMapper dataMapper, String mapperCode, String value, String categoryName) {
        ArrayList values = getValuesFromDataMapper(dataMapper, mapperCode, value, categoryName);
        // Any values after the first are ignored.
        return (values == null) ? null : (String) values.get(0);
    }

    /** Inserts the bean for the node and snapshot of this write. @return 0 written, -1 not */
    protected int write(DataBean bean) {
        // The node and snapshot are set on every bean, so the rows match those that purge cleared
        // before the insert.
        bean.populateBean("nodeID", String.valueOf(myWbemWriteDatabase.getNodeID()));
        bean.populateBean("snapshotID", String.valueOf(myWbemWriteDatabase.getSnapshotID()));
        return insertWithNewKey(bean);
    }

    /** Inserts the bean with a new key in its *_LUID column. @return 0 when written, -1 when not */
    public static int insertWithNewKey(DataBean bean) {
        String luid = null;
        // Only the bean's own declared fields are searched, not inherited ones. If several end in
        // _LUID, the last one found wins. If none does, luid stays null.
        Field[] f = bean.getClass().getDeclaredFields();
        for (int i = 0; i < f.length; i++)
            if (f[i].getName().endsWith("_LUID"))
                luid = f[i].getName();
        try {
            Long key = new DataOperations().insert(bean, luid);
            // A null key or -1 both count as not written.
            return (key == null || key.longValue() == -1L) ? -1 : 0;
        } catch (Exception e) {
            dbg.log(1, "cannot write " + bean + ": " + e);
            return -1;
        }
    }

    /**
     * Adds every original attribute name of the elements. Elements with no list are skipped.
     */
    protected void putAllAttributesInUncollectedList(ArrayList elementContent) {
        for (Iterator i = elementContent.iterator(); i.hasNext();) {
            ArrayList names = ((CollectionListElementContent) i.next()).getOriginalAttributes();
            if (names != null)
                for (Iterator n = names.iterator(); n.hasNext();) {
                    Object name = n.next();
                    if (!uncollectedAttributes.contains(name))
                        uncollectedAttributes.add(name);
                }
        }
    }
}
