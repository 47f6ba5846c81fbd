package com.hp.mx.utilities.xml;

import com.hp.mx.utilities.enum_.MxEnum;

/**
 * The formats of the setup XML files, told apart by their root element; each has the binder that
 * reads it. The ordinal indexes FORMATS.
 */
public final class MxXMLFormat extends MxEnum {

    /**
     * getFormat compares this exactly, so the root element name must match it case for case.
     */
    private final String myRootElementTag;

    /**
     * The constructor is private and the class final, so the seven constants below are the only
     * formats.
     */
    private MxXMLFormat(String label, int ordinal, String rootElementTag) {
        super(label, ordinal);
        myRootElementTag = rootElementTag;
    }

    public static final MxXMLFormat MXTOOLBOX = new MxXMLFormat("toolbox", 0, MxXMLRoleBinder.ROOT_ELEMENT_TAG);
    public static final MxXMLFormat MXUSER = new MxXMLFormat("user", 1, MxXMLUserBinder.ROOT_ELEMENT_TAG);
    public static final MxXMLFormat MXTOOL = new MxXMLFormat("tool", 2, MxXMLToolBinder.ROOT_ELEMENT_TAG);
    public static final MxXMLFormat MXRESOURCESTRING = new MxXMLFormat("resourcestring", 3, MxXMLResourceStringBinder.ROOT_ELEMENT_TAG);
    public static final MxXMLFormat MXNODE = new MxXMLFormat("node", 4, MxXMLNodeBinder.ROOT_ELEMENT_TAG);
    public static final MxXMLFormat MXNGROUP = new MxXMLFormat("nodegroup", 5, MxXMLNodeGroupBinder.ROOT_ELEMENT_TAG);
    public static final MxXMLFormat MXAUTH = new MxXMLFormat("authorization", 6, MxXMLAuthorizationBinder.ROOT_ELEMENT_TAG);

    /**
     * Declared after the constants so they are already set when the array is built; entry i must
     * be the format with ordinal i.
     */
    public static final MxXMLFormat[] FORMATS = {
        MXTOOLBOX, MXUSER, MXTOOL, MXRESOURCESTRING, MXNODE, MXNGROUP, MXAUTH };

    /**
     * The format whose root element has the name.
     * @throws MxXMLFileProcessingException for any other root element
     */
    public static MxXMLFormat getFormat(String rootElementTag) throws MxXMLFileProcessingException {
        for (int i = 0; i < FORMATS.length; i++) {
            // A null tag matches nothing and ends in the exception; if two formats share a tag,
            // the first one listed wins.
            if (FORMATS[i].myRootElementTag.equals(rootElementTag)) return FORMATS[i];
        }
        throw new MxXMLFileProcessingException("unknown root element <" + rootElementTag + ">");
    }

    /**
     * A new binder of the format.
     */
    public MxXMLObjectBinder getBinder() {
        if (this == MXTOOLBOX) return new MxXMLRoleBinder();
        if (this == MXUSER) return new MxXMLUserBinder();
        if (this == MXTOOL) return new MxXMLToolBinder();
        if (this == MXRESOURCESTRING) return new MxXMLResourceStringBinder();
        if (this == MXNODE) return new MxXMLNodeBinder();
        if (this == MXNGROUP) return new MxXMLNodeGroupBinder();
        // Reached only by MXAUTH, the one format not tested above.
        return new MxXMLAuthorizationBinder();
    }
}
