package com.hp.mx.core.tools.identification;

/**
 * One wbemquery of mxwbemcollector.xml: the namespace, class and property to read (index -1
 * for a scalar, else the element of an array property), whether the walk ends after it (end=1)
 * and an optional post-processing class. A post-processing class has a public method
 * String postProcess(String queryResult, String hostOrIp).
 */
public class MxWBEMQuery
{
    private String m_nameSpace, m_className, m_propertyName, m_postProcessClassName;
    private int m_propertyAtIndex = -1;
    private int m_end = 0;

    public MxWBEMQuery(String nameSpace, String className, String propertyName, int propertyAtIndex, int end, String postProcessClassName)
    {
        m_nameSpace = nameSpace;
        m_className = className;
        m_propertyName = propertyName;
        m_propertyAtIndex = propertyAtIndex;
        m_end = end;
        // An empty name is stored as null, so getPostProcessClassName is null whenever there is no
        // post-processing.
        m_postProcessClassName = postProcessClassName == null || postProcessClassName.length() == 0 ? null : postProcessClassName;
    }

    public String getNameSpace() { return m_nameSpace; }
    public String getClassName() { return m_className; }
    public String getPropertyName() { return m_propertyName; }
    public int getPropertyAtIndex() { return m_propertyAtIndex; }
    public int getM_end() { return m_end; }
    public String getPostProcessClassName() { return m_postProcessClassName; }

    /** The query result passed through the post-processing class; null when it fails. */
    public String postProcessQueryResult(String queryResult, String hostOrIp)
    {
        try
        {
            // A new instance for each call, made through the public no-argument constructor.
            Object pp = Class.forName(m_postProcessClassName).newInstance();
            // The method is found by name, so the class needs no shared type. A non-String result
            // fails the cast and also yields null.
            return (String)pp.getClass().getMethod("postProcess", new Class[] { String.class, String.class })
                .invoke(pp, new Object[] { queryResult, hostOrIp });
        }
        catch (Exception e)
        {
            // Also reached when no post-processing class is set, since Class.forName(null) throws.
            MxWBEMIdentifier.wbemDebug.log(5, "MxWBEMQuery: post-processing by " + m_postProcessClassName + " failed " + e);
            return null;
        }
    }
}
