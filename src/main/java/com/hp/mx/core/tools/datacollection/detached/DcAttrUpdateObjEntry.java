package com.hp.mx.core.tools.datacollection.detached;

import com.hp.mx.core.tools.datacollection.dataMapper.ParsedDetachedData;

import java.io.Serializable;

/**
 * An object attribute of the server (such as a DB_DeviceInfoEx column) that an attribute's value
 * updates. As a definition it has no data; as a result it carries the parsed value.
 */
public class DcAttrUpdateObjEntry implements Serializable {
    private String objName;
    private String objAttr;
    private ParsedDetachedData objAttrData = null;

    public DcAttrUpdateObjEntry(String objName, String objAttr) {
        this.objName = objName;
        this.objAttr = objAttr;
    }

    /**
     * The name and attribute come from the definition, so the shared definition stays without
     * data.
     */
    public DcAttrUpdateObjEntry(DcAttrUpdateObjEntry def, ParsedDetachedData data) {
        this(def.objName, def.objAttr);
        objAttrData = data;
    }

    public String getObjName() { return objName; }
    public String getObjAttr() { return objAttr; }
    public ParsedDetachedData getObjAttrData() { return objAttrData; }

    /**
     * Shows "name.attribute" for a definition and "name.attribute=value" when it carries data.
     */
    public String toString() { return objName + "." + objAttr + (objAttrData == null ? "" : "=" + objAttrData.getParsedValue()); }
}
