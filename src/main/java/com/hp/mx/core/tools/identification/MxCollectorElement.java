/*
 * Holds the query-result strings for one collected element, together with a list of
 * MxCollectorMappedAttr entries, each keyed by a matched value and grouping node attributes.
 * setQueryResult pushes one value to the front, setQueryResults replaces all values in the given
 * order, and getQueryResult reads the front value. The getters hand out the live vectors rather
 * than copies.
 */
package com.hp.mx.core.tools.identification;

import com.hp.mx.utilities.debug.MxTracer;

import java.util.Iterator;
import java.util.Vector;

public class MxCollectorElement
{
    private static final String TRACER_NAME="MxCollectorElement";
    /**
     * Most methods bracket their work with enter and exit calls on this tracer.
     */
    private static final MxTracer DEBUG=new MxTracer(TRACER_NAME);

    /**
     * Starts false and can only be set to true; it is read by isMultiValued and dump.
     */
    protected boolean m_isMultiValued;
    protected Vector  m_queryResults;
    protected Vector  m_mappedAttrs;

    public MxCollectorElement ()
    {
        String METHOD_NAME = "MxCollectorElement";
        DEBUG.enter(METHOD_NAME);
        
        m_queryResults = new Vector();
        m_mappedAttrs = new Vector();
        m_isMultiValued = false;
        
        DEBUG.exit(METHOD_NAME);
    }
    
    

    public boolean isMultiValued()
    {
        return m_isMultiValued;
    }


    public void setMultiValued()
    {
        m_isMultiValued = true;
    }



    // always just return the first query result
    public String getQueryResult()
    {
        String METHOD_NAME = "getQueryResult";
        DEBUG.enter(METHOD_NAME);
        
        // Returns null when no result has been stored.
        String result = null;
        if(!m_queryResults.isEmpty())
        {
            result = (String)m_queryResults.firstElement();
        }
        
        DEBUG.log("return result = " + result);
        DEBUG.exit(METHOD_NAME);
        
        return result;
    }

    
    public void setQueryResult(String qresult)
    {
        // Inserting at index 0 makes the newest value the one getQueryResult returns: after "a"
        // then "b" it returns "b", and "a" is kept behind it.
        m_queryResults.add(0, qresult);
    }


    
    public Vector getQueryResults()
    {
        // Callers receive the live vector, so any change they make also changes this element.
        return m_queryResults;
    }
    
    

    public void setQueryResults(Vector newresults)
    {
        String METHOD_NAME = "setQueryResults";
        DEBUG.enter(METHOD_NAME);
        
        // newresults must not be null, because toString is called on it, and every element must be
        // a String or the cast below throws.
        DEBUG.log("newresults : " + newresults.toString());
        // The old results are removed outside the synchronized block, and only the copying loop
        // holds the lock.
        m_queryResults.removeAllElements();
        DEBUG.log("m_queryResults : " + m_queryResults.toString());
        synchronized (m_queryResults)
        {
            Iterator itr = newresults.iterator();
            while(itr.hasNext())
            {
                m_queryResults.add((String) itr.next());
            }
        }
        DEBUG.log("m_queryResults : " + m_queryResults.toString());
        
        DEBUG.exit(METHOD_NAME);
    }



    public Vector getMappedAttrs()
    {
        return m_mappedAttrs;
    }


    /**
     * Returns the first entry whose matched value equals the argument, or null. An entry with a
     * null matched value never matches, so a null argument always returns null.
     */
    public MxCollectorMappedAttr findMappedAttr(String matchedValue)
    {
        final String METHOD_NAME = "MxCollectorElement: findMappedAttr()";
        DEBUG.enter(METHOD_NAME);
        
        Iterator itr = m_mappedAttrs.iterator();
        while(itr.hasNext())
        {
            MxCollectorMappedAttr mappedattr = (MxCollectorMappedAttr)itr.next();
            String savedvalue = mappedattr.getMatchedValue();
            if(null!=savedvalue && savedvalue.equals(matchedValue))
            {
                DEBUG.log("found match: " + matchedValue);
                DEBUG.exit(METHOD_NAME);
                return mappedattr;
            }
        }
        DEBUG.exit(METHOD_NAME);
        return null;
    }



    /**
     * A matching entry receives the node attribute. With no match, a new entry is created for it.
     * This keeps one entry per non-null matched value, while each call with a null value adds a
     * new entry.
     */
    public void addMappedAttr(String matchedValue, 
                              MxCollectorNodeAttr nodeAttr)
    {
        final String METHOD_NAME = "MxCollectorElement: addMappedAttr()";
        DEBUG.enter(METHOD_NAME);
        
        boolean foundit = false;
        Iterator itr = m_mappedAttrs.iterator();
        while(itr.hasNext())
        {
            MxCollectorMappedAttr mappedattr = (MxCollectorMappedAttr)itr.next();
            String savedvalue = mappedattr.getMatchedValue();
            if(null!=savedvalue && savedvalue.equals(matchedValue))
            {
                DEBUG.log("found match: " + matchedValue);
                mappedattr.addNodeAttr(nodeAttr);
                foundit = true;
                break;
            }
        }
        
        if(!foundit)
        {
            MxCollectorMappedAttr mappedattr = new MxCollectorMappedAttr();
            DEBUG.log("create a new MxCollectorMappedAttr object");
            mappedattr.setMatchedValue(matchedValue);
            mappedattr.addNodeAttr(nodeAttr);
            m_mappedAttrs.add(mappedattr);
        }
        
        DEBUG.exit(METHOD_NAME);
    }



    /**
     * Dump the elements representing this attribute.
     */
    public void dump()
    { 
        // All output goes to standard output, followed by each mapped entry's own dump.
        if (m_isMultiValued)
        {
            System.out.println("query result is multi-valued");
        }
        else
        {
            System.out.println("query result is single-valued");
        }
        
        Iterator itr = m_queryResults.iterator();
        while(itr.hasNext())
        {
            String qresult = (String)itr.next();
            System.out.println("\tquery result = " + qresult);
        }
        
        Iterator it = m_mappedAttrs.iterator();
        while(it.hasNext())
        {
            MxCollectorMappedAttr mat = (MxCollectorMappedAttr)it.next();
            mat.dump();
        }
    }
    


}
