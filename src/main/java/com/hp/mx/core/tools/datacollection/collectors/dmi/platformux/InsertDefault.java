/*
 * Stores the DMI rows of the current collection list element as data beans, one bean per row of
 * each of its groups, and returns the attribute names that could not be stored. Each cell is
 * parsed by the data mapper under its attribute's code. The parsed value goes to that attribute's
 * column, and the bean is written with the node and snapshot ids of dmiWriteDatabase.
 */
package com.hp.mx.core.tools.datacollection.collectors.dmi.platformux;

import com.hp.mx.core.tools.datacollection.collectors.CollectorException;
import com.hp.mx.core.tools.datacollection.collectors.dmi.CollectionListElementContentDMI;
import com.hp.mx.core.tools.datacollection.collectors.dmi.CollectionListElementDMI;
import com.hp.mx.core.tools.datacollection.persistencelayer.databean.DataBean;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Vector;

/**
 * Default DMI inserter: one bean for each row of each group of the element.
 */
public class InsertDefault extends InsertDMIData {

    public Vector insert(DMIGatherAndWriteDatabase dmiWriteDatabase) {
        this.dmiWriteDatabase = dmiWriteDatabase;
        // The Vector is reset on every call, so the result only names attributes missed in this
        // run.
        uncollectedAttributes = new Vector(10, 10);
        CollectionListElementDMI cle = dmiWriteDatabase.currentDmiCLE;
        for (Iterator g = cle.getUniqueGroupNames().iterator(); g.hasNext();) {
            String group = (String) g.next();
            DmiTable table;
            try {
                table = dmiWriteDatabase.dmi.getInformation(cle.getComponentName(), group);
            } catch (CollectorException e) {
                table = null;
            }
            // A missing table gives up on the whole element: all its attributes are marked
            // uncollected, and any groups not yet read are skipped.
            if (table == null || table.tableData == null) {
                putAllAttributesInUncollectedList(cle.getElementContent());
                return uncollectedAttributes;
            }
            for (int r = 0; r < table.tableData.length; r++) {
                DataBean bean;
                try {
                    bean = (DataBean) Class.forName("com.hp.mx.core.tools.datacollection.persistencelayer.databean."
                                                    + cle.getTargetTableName()).newInstance();
                } catch (Exception e) {
                    putAllAttributesInUncollectedList(cle.getElementContent());
                    return uncollectedAttributes;
                }
                for (int c = 0; c < table.tableData[r].length; c++) {
                    // Column c holds attribute id c+1, so for a row {"x","y"} the second cell is
                    // looked up as attribute "2" of the group.
                    CollectionListElementContentDMI content = cle.lookup(group, String.valueOf(c + 1));
                    ArrayList codes = (content == null) ? null : content.getOriginalAttributes();
                    if (codes == null || codes.isEmpty() || table.tableData[r][c] == null)
                        continue;
                    // Only the first original attribute name is used as the mapper code. A cell
                    // that fails to parse leaves its column unset and is not marked as missed.
                    String v = getValueFromDataMapper(dmiWriteDatabase.dataMapper, (String) codes.get(0),
                                                      table.tableData[r][c].trim(), cle.getCategoryName());
                    if (v != null)
                        bean.populateBean(content.getTargetColumnName(), v);
                }
                // When writeToDB is false the && skips write entirely. A failed write marks the
                // element's attributes, but the later rows are still tried.
                if (dmiWriteDatabase.writeToDB && write(bean) < 0)
                    putAllAttributesInUncollectedList(cle.getElementContent());
            }
        }
        return uncollectedAttributes;
    }
}
