/*
 * Turns one raw value of an attribute into parsed results, one per target entry, and adds them to
 * the caller's collection. The parser comes from the attribute's handler class name, and the
 * protocol chooses which parse method runs. Each result carries its entry's table and column, the
 * index and the poll id. setRawAttrVal lets one packer be reused for the next value, and
 * DataMergePacker shares getParser, target and add.
 */
package com.hp.mx.core.tools.datacollection.dataMapper;

import com.hp.mx.core.tools.datacollection.detached.DcAttrCimTableEntry;
import com.hp.mx.core.tools.datacollection.detached.DcAttrUpdateObjEntry;
import com.hp.mx.core.tools.datacollection.detached.DcAttribute;
import com.hp.mx.utilities.debug.MxTracer;

import java.util.Collection;
import java.util.Iterator;

/**
 * Parses one raw attribute value with the attribute's parser and operation and packs one
 * ParsedDetachedData for each of its CIM table entries (or update object entries).
 */
public class DataPacker {
    private final static MxTracer dbg = new MxTracer("DataPacker");
    protected int DevKey;
    protected int Protocol;
    protected String CatName;
    protected String AttrName;
    private String RawAttrVal;

    public DataPacker(int devKey, int protocol, String catName, String attrName, String rawAttrVal) {
        DevKey = devKey;
        Protocol = protocol;
        CatName = catName;
        AttrName = attrName;
        RawAttrVal = rawAttrVal;
    }

    public void setRawAttrVal(String rawAttrVal) {
        RawAttrVal = rawAttrVal;
    }

    /**
     * Creates a new parser by reflection on each call. A blank handler, or one that cannot be
     * loaded, cast or instantiated, falls back to CimBasicParser, so a parser is always returned.
     */
    static CimParserIntf getParser(String handler) {
        try {
            if (handler != null && handler.trim().length() > 0)
                return (CimParserIntf) Class.forName(handler.trim()).newInstance();
        } catch (Exception e) {
            dbg.log("  DataPacker -- cannot create parser " + handler + ": " + e);
        }
        return new CimBasicParser();
    }

    /** Points the data at the entry's table column, or update object attribute. */
    static void target(Object entry, ParsedDetachedData pd) {
        // For an entry of any other type, the table name and column stay null.
        if (entry instanceof DcAttrCimTableEntry) {
            pd.setCimTableName(((DcAttrCimTableEntry) entry).getCimTableName());
            pd.setCimTableCol(((DcAttrCimTableEntry) entry).getCimTableCol());
        } else if (entry instanceof DcAttrUpdateObjEntry) {
            pd.setCimTableName(((DcAttrUpdateObjEntry) entry).getObjName());
            pd.setCimTableCol(((DcAttrUpdateObjEntry) entry).getObjAttr());
        }
    }

    /** Adds the packed data to out: update objects are wrapped, CIM values also go to user storage. */
    static void add(int objType, DataMapper dm, Object entry, ParsedDetachedData pd, Collection out) {
        // For OBJTYPE_UPDATEOBJS the entry is cast to DcAttrUpdateObjEntry and paired with the
        // result. Only OBJTYPE_CIMENTRIES results are also appended to the mapper's user storage.
        if (objType == DataMapper.OBJTYPE_UPDATEOBJS) {
            out.add(new DcAttrUpdateObjEntry((DcAttrUpdateObjEntry) entry, pd));
        } else {
            out.add(pd);
            if (objType == DataMapper.OBJTYPE_CIMENTRIES)
                dm.appendUserStg(pd);
        }
    }

    public void packDataObjs(int objType, DataMapper dm, String parsedIndex, DcAttribute dcAttr,
                             Collection entries, Collection out) {
        CimParserIntf parser = getParser(dcAttr.getHandler());
        String ops = (dcAttr.getOperation() == null) ? "" : dcAttr.getOperation();
        for (Iterator i = entries.iterator(); i.hasNext();) {
            Object entry = i.next();
            // A new result is made for each entry, so two entries parse the same raw value twice
            // and each gets its own value and error code.
            ParsedDetachedData pd = new ParsedDetachedData(RawAttrVal, AttrName, CatName, Protocol);
            pd.setIndexString(parsedIndex);
            pd.setPollid("" + dcAttr.getPollId());
            target(entry, pd);
            int rc;
            switch (Protocol) {
            case DataMapperIntf.PROTOCOL_WMI:
                rc = parser.parseRawWmiData(CatName, AttrName, RawAttrVal, ops, true, pd); break;
            case DataMapperIntf.PROTOCOL_HPUX_WBEM:
                rc = parser.parseRawHpuxWbemData(CatName, AttrName, RawAttrVal, ops, true, pd); break;
            case DataMapperIntf.PROTOCOL_HPUX_DMI:
                rc = parser.parseRawHpuxDmiData(CatName, AttrName, RawAttrVal, ops, true, pd); break;
            default:
                rc = parser.parseRawLinuxWbemData(CatName, AttrName, RawAttrVal, ops, true, pd);
            }
            // A nonzero return only becomes the error code when the parser set none itself; for
            // example, rc 5 with pd already at 3 keeps 3.
            if (rc != 0 && pd.getErrorCode() == 0)
                pd.setErrorCode(rc);
            add(objType, dm, entry, pd, out);
        }
    }
}
