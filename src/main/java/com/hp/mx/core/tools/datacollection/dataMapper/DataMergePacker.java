/*
 * Works like DataPacker, except the parser merges a collection of raw values into each entry's
 * value instead of parsing a single one. Both packDataObjs overloads, for one attribute or for an
 * ingredient set, reduce to pack with that object's handler, operation and poll id. pack adds one
 * result per entry. trimMergingDataObjs removes this attribute's unindexed results from a result
 * collection.
 */
package com.hp.mx.core.tools.datacollection.dataMapper;

import com.hp.mx.core.tools.datacollection.detached.DcAttrUpdateObjEntry;
import com.hp.mx.core.tools.datacollection.detached.DcAttribute;
import com.hp.mx.core.tools.datacollection.detached.DcIngrAttrSet;

import java.util.Collection;
import java.util.Iterator;

/**
 * Merges several raw values of one attribute (or of an ingredient set) into one value per CIM
 * table entry, with the parser's merge operation.
 */
public class DataMergePacker extends DataPacker {
    private Collection RawAttrVals;

    public DataMergePacker(int devKey, int protocol, String catName, String attrName, Collection rawAttrVals) {
        // The inherited single raw value is null, so each ParsedDetachedData made here has a null
        // raw value, and the merge reads RawAttrVals instead.
        super(devKey, protocol, catName, attrName, null);
        RawAttrVals = rawAttrVals;
    }

    public void packDataObjs(int objType, DataMapper dm, String parsedIndex, DcAttribute dcAttr, boolean isAttr,
                             Collection entries, Collection out) {
        pack(objType, dm, parsedIndex, dcAttr.getHandler(), dcAttr.getOperation(), "" + dcAttr.getPollId(), entries, out);
    }

    public void packDataObjs(int objType, DataMapper dm, String parsedIndex, DcIngrAttrSet dcSet, boolean isAttr,
                             Collection entries, Collection out) {
        pack(objType, dm, parsedIndex, dcSet.getHandler(), dcSet.getOperation(), dcSet.getPollId(), entries, out);
    }

    private void pack(int objType, DataMapper dm, String parsedIndex, String handler, String ops, String pollId,
                      Collection entries, Collection out) {
        CimParserIntf parser = getParser(handler);
        // A null operation reaches the parser as "", the same as in DataPacker.
        if (ops == null)
            ops = "";
        for (Iterator i = entries.iterator(); i.hasNext();) {
            Object entry = i.next();
            ParsedDetachedData pd = new ParsedDetachedData(null, AttrName, CatName, Protocol);
            pd.setIndexString(parsedIndex);
            pd.setPollid(pollId);
            target(entry, pd);
            int rc;
            // PROTOCOL_LINUX_WBEM, and any protocol without its own case, goes to
            // mergeRawLinuxWbemData.
            switch (Protocol) {
            case DataMapperIntf.PROTOCOL_WMI:
                rc = parser.mergeRawWmiData(CatName, AttrName, RawAttrVals, ops, pd); break;
            case DataMapperIntf.PROTOCOL_HPUX_WBEM:
                rc = parser.mergeRawHpuxWbemData(CatName, AttrName, RawAttrVals, ops, pd); break;
            case DataMapperIntf.PROTOCOL_HPUX_DMI:
                rc = parser.mergeRawHpuxDmiData(CatName, AttrName, RawAttrVals, ops, pd); break;
            default:
                rc = parser.mergeRawLinuxWbemData(CatName, AttrName, RawAttrVals, ops, pd);
            }
            // An error code the parser already set on pd wins. The return code only fills in when
            // pd still reads 0.
            if (rc != 0 && pd.getErrorCode() == 0)
                pd.setErrorCode(rc);
            add(objType, dm, entry, pd, out);
        }
    }

    /**
     * Drops from out the merged (unindexed) values of this attribute, before the values are packed
     * one by one with their positions as index.
     */
    public void trimMergingDataObjs(int objType, DataMapper dm, DcAttribute dcAttr, Collection entries, Collection out) {
        // Matches on attribute name and an empty index string, which ParsedDetachedData keeps in
        // place of null. Update object entries are unwrapped first. Removal goes through the
        // iterator, so out must support Iterator.remove.
        for (Iterator i = out.iterator(); i.hasNext();) {
            Object o = i.next();
            ParsedDetachedData pd = (o instanceof DcAttrUpdateObjEntry) ? ((DcAttrUpdateObjEntry) o).getObjAttrData() : (ParsedDetachedData) o;
            if (pd != null && AttrName.equals(pd.getAttrName()) && pd.getIndexString().length() == 0)
                i.remove();
        }
    }
}
