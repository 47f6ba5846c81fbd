package com.hp.mx.core.repository;

/**
 * One object of a schema file: its name, its type (table, view, index, ... or null for a plain
 * statement) and the statement that creates it.
 */
public class MxSchemaObj
{
    private final String myName;
    private final String myType;
    private final String mySchema;

    /**
     * type is lower-case as readScripts builds it, or null; schema is the statement without its
     * closing ';'.
     */
    public MxSchemaObj(String name, String type, String schema)
    {
        myName = name;
        myType = type;
        mySchema = schema;
    }

    public String getObjectName() { return myName; }

    public String getObjectType() { return myType; }

    public String getObjectSchema() { return mySchema; }
}
