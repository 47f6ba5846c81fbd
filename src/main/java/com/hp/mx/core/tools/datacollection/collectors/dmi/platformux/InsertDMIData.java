package com.hp.mx.core.tools.datacollection.collectors.dmi.platformux;

import com.hp.mx.core.tools.datacollection.collectors.dmi.CollectionListElementContentDMI;
import com.hp.mx.core.tools.datacollection.collectors.wbem.InsertCIMData;
import com.hp.mx.core.tools.datacollection.dataMapper.DataMapper;
import com.hp.mx.core.tools.datacollection.dataMapper.ParsedDetachedData;
import com.hp.mx.core.tools.datacollection.persistencelayer.databean.DataBean;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Vector;

/**
 * Base of the inserters that turn DMI group rows into data beans and write them.
 */
public abstract class InsertDMIData {
    protected DMIGatherAndWriteDatabase dmiWriteDatabase;
    /**
     * InsertDefault replaces this list at the start of each insert.
     */
    protected Vector uncollectedAttributes = new Vector();

    /** @return the attribute names that could not be stored */
    public abstract Vector insert(DMIGatherAndWriteDatabase dmiWriteDatabase);

    /**
     * Each id must be a decimal integer once trimmed, e.g. " 3" gives 3; anything else throws
     * NumberFormatException.
     */
    protected int[] convertIdstoArray(ArrayList ids) {
        int[] a = new int[ids.size()];
        for (int i = 0; i < a.length; i++)
            a[i] = Integer.parseInt(ids.get(i).toString().trim());
        return a;
    }

    /** @return the first parsed value of the attribute, or null when it cannot be parsed */
    protected String getValueFromDataMapper(DataMapper dataMapper, String mapperCode, String value, String categoryName) {
        // Results with an error code other than 0 are skipped; the first good parse wins and later
        // ones are ignored.
        for (Iterator i = dataMapper.parseValue(categoryName, mapperCode, value).iterator(); i.hasNext();) {
            ParsedDetachedData pd = (ParsedDetachedData) i.next();
            if (pd.getErrorCode() == 0)
                return pd.getParsedValue();
        }
        return null;
    }

    /** Inserts the bean for the node and snapshot of this write. @return 0 written, -1 not */
    protected int write(DataBean bean) {
        // Node and snapshot are set on every bean just before the insert, overwriting any earlier
        // values.
        bean.populateBean("nodeID", String.valueOf(dmiWriteDatabase.nodeID));
        bean.populateBean("snapshotID", String.valueOf(dmiWriteDatabase.snapshotID));
        return InsertCIMData.insertWithNewKey(bean);
    }

    /**
     * Adds each attribute name once; a content with a null name list adds nothing.
     */
    protected void putAllAttributesInUncollectedList(ArrayList elementContent) {
        for (Iterator i = elementContent.iterator(); i.hasNext();) {
            ArrayList names = ((CollectionListElementContentDMI) i.next()).getOriginalAttributes();
            if (names != null)
                for (Iterator n = names.iterator(); n.hasNext();) {
                    Object name = n.next();
                    if (!uncollectedAttributes.contains(name))
                        uncollectedAttributes.add(name);
                }
        }
    }
}
