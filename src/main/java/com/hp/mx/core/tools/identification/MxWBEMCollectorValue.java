package com.hp.mx.core.tools.identification;

import java.util.Enumeration;
import java.util.Vector;

import org.snia.wbem.cim.CIMInstance;
import org.snia.wbem.cim.CIMObjectPath;
import org.snia.wbem.cim.CIMProperty;
import org.snia.wbem.client.CIMClient;

/** Reads class existence and property values of a CIM class over a connected CIM client. */
public class MxWBEMCollectorValue
{
    public boolean isClassExist(CIMClient client, String ns, String className)
    {
        try
        {
            // Any error reads as false, such as an unknown class or a lost connection.
            return client.getClass(new CIMObjectPath(className, ns), true, false, false, null) != null;
        }
        catch (Exception e)
        {
            return false;
        }
    }

    /** The value of the property in the first instance of the class, or null. */
    public String getPropertyValue(CIMClient client, String ns, String className, String propertyName)
    {
        Vector v = getPropertyValues(client, ns, className, propertyName);
        // getPropertyValues logs its errors and returns what it has, so null here also covers a
        // failed query.
        return v.isEmpty() ? null : (String)v.firstElement();
    }

    /**
     * The values of the property: the elements of an array property of the first instance, or
     * the property of each instance in turn.
     */
    public Vector getPropertyValues(CIMClient client, String ns, String className, String propertyName)
    {
        Vector result = new Vector();
        try
        {
            Enumeration e = client.enumerateInstances(new CIMObjectPath(className, ns), true, false, false, false,
                new String[] { propertyName });
            while (e != null && e.hasMoreElements())
            {
                CIMProperty p = ((CIMInstance)e.nextElement()).getProperty(propertyName);
                // Instances without the property or with a null value are skipped.
                if (p == null || p.getValue() == null || p.getValue().getValue() == null)
                    continue;
                Object val = p.getValue().getValue();
                // An array property ends the walk, and its elements come from the first instance
                // that has one. Scalar values of earlier instances stay in the result before them.
                if (val instanceof Vector)
                {
                    for (int i = 0; i < ((Vector)val).size(); i++)
                        result.add(String.valueOf(((Vector)val).elementAt(i)));
                    break;
                }
                result.add(String.valueOf(val));
            }
        }
        catch (Exception e)
        {
            // Values read before the error are still returned.
            MxWBEMIdentifier.wbemDebug.log(20, "MxWBEMCollectorValue: " + className + "." + propertyName + " " + e);
        }
        return result;
    }
}
