package com.hp.mx.core.objectmodel;

import com.hp.mx.utilities.debug.MxTracer;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

// Maintain client attribute map.
public class MxClientAttributesMap implements Serializable, Cloneable {

    // Holds the real name and array index of a name written as name[index].
    private static class ParsedName {
        private String myRealName;
        private int myArrayIndex;
    } // ParsedName

    // This class is really only valid for the client attributes map-- it just
    // happens to reside outside of it. The size of the list is 5 for now, since
    // most attributes are only 1 or 2 in number.
    private static class StringList extends ArrayList {
        private static final int DEFAULT_LIST_SIZE = 5;

        private StringList() {
            super(DEFAULT_LIST_SIZE);
        }

        /**
         * Copies one element at a time through add() so each element gets the String cast check;
         * an empty input gives an empty list with zero capacity.
         */
        private StringList(List input) {
            super(input.size());
            for (int i = 0; i < input.size(); i++)
                this.add(input.get(i)); // This is now using our add
        }

        public void add(int index, Object element) {
            String sElement = (String) element;
            super.add(index, sElement);
        }

        /**
         * Casting before the call makes any non-String element fail here with ClassCastException,
         * so the list only ever holds Strings.
         */
        public boolean add(Object element) {
            String sElement = (String) element;
            return super.add(sElement);
        }

        public Object set(int index, Object element) {
            String sElement = (String) element;
            return super.set(index, sElement);
        }

        /**
         * Bulk adds are refused because they would bypass the per-element String cast done in
         * add().
         */
        public boolean addAll(Collection c) {
            throw new UnsupportedOperationException("The addAll() method is not "
                    + "supported for this list.");
        }

        public boolean addAll(int index, Collection c) {
            throw new UnsupportedOperationException("The addAll() method is not "
                    + "supported for this list.");
        }
    } // StringList

    ////////////
    //
    // Member Variables
    //
    ///////////

    // Our map which can contain Strings or Lists of Strings.
    private Map myMap;

    // This is the character that is used to delimit array
    // values in the name of the name/value pair- these should never
    // be allowed to change in release, because this class is the
    // agreed upon mechanism for the format of this information.
    public static final String ARRAY_START = "[";
    public static final String ARRAY_END = "]";

    // trace statics
    private static final String TRACER_NAME = "MxClientAttributeMap";
    private static final MxTracer DEBUG = new MxTracer(TRACER_NAME);

    ////////////
    //
    // Constructors
    //
    ////////////
    
    public MxClientAttributesMap() {
        myMap = new HashMap();
    } // MxClientAttributesMap (constructor)

    ////////////
    //
    // Methods
    //
    ////////////
    
    /** Gets the attribute by the specified name.
     *  @param name Must match the case of the stored attribute.
     *	@return String attribute value.
     */    
    public String get(String name) {
        String result = null;
        Object entry = myMap.get(name);
        // A direct hit on the full name wins; only when nothing is stored under it is the name
        // read as name[index].
        if (null == entry) { // Check for an array reference
            ParsedName pname = parseName(name);
            if (null != pname) {
                entry = myMap.get(pname.myRealName);
                if (entry != null) {
                    List attrList = (List) entry;
                    // The index is not range-checked, so an index past the end throws
                    // IndexOutOfBoundsException, and an unbracketed value stored under the base
                    // name fails the List cast.
                    result = (String) attrList.get(pname.myArrayIndex);
                }
            }
        } else { // See if singular or we had a false start
            if (entry instanceof String)
                result = (String) entry;
            else {
                List attrList = (List) entry;
                // A plain name that maps to a list returns its first element, so get("color")
                // equals get("color[0]").
                result = (String) attrList.get(0);
            }
        }
        return result;
    } // get

    /** Creates or replaces the attribute stored with the specified name.
     *  @param name Must match the case of the stored attribute.
     *  @param value String attribute value to set the attribute.
     */    
    public void put(String name, String value) {
        Object entry = myMap.get(name);
        if (null == entry) { // Check for an array reference
            ParsedName pname = parseName(name);
            if (null != pname) {
                List attrList = (List) myMap.get(pname.myRealName);
                if (null == attrList) {
                    attrList = new StringList();
                    myMap.put(pname.myRealName, attrList);
                }
                // An index equal to the current size appends, and -1 always appends; any other
                // index replaces, so "color[5]" on a 2-element list throws instead of growing it.
                if ((attrList.size() == pname.myArrayIndex)
                        || (-1 == pname.myArrayIndex)) {
                    attrList.add(value);
                } else
                    attrList.set(pname.myArrayIndex, value);
            } else
                myMap.put(name, value);
        } else { // See if singular or we had a false start
            if (entry instanceof String)
                myMap.put(name, value);
            else {
                List attrList = (List) entry;
                // A plain name naming a list only replaces element 0; the rest of the list is
                // kept.
                attrList.set(0, value);
            }
        }
    } // put

    /** Adds the attribute to the list of the attribute or creates it if 
     *  necessary.
     *  @param name Must match the case of the stored attribute.
     *  @param value String attribute value to add to the attribute.
     */    
    public void add(String name, String value) {
        Object entry = myMap.get(name);
        // Even if the attribute is for a single item, we still want
        // to allow for multiple adds, which will either pop it to
        // a list, or add to an existing list.
        if (null != parseName(name))
            throw new IllegalArgumentException("The name cannot contain array "
                    + "notation for add()");
        // The first add stores a bare String; the second turns it into a two-element list, so
        // single values never carry a list.
        if (null == entry)
            myMap.put(name, value);
        else {
            if (entry instanceof String) {
                String current = (String) entry;
                List attrList = new StringList();    // This is for the list
                attrList.add(current);
                attrList.add(value);
                myMap.put(name, attrList);
            } else {
                List attrList = (List) entry;
                attrList.add(value);
            }
        }
    } // add
    
    /** Gets the attribute's values as a list.
     *  @param name Must match the case of the stored attribute.
     *	@return List containing String attribute values.
     */    
    public List getList(String name) {
        List result = null;
        Object entry = myMap.get(name);
        if (null != entry) {
            if (entry instanceof String) {
                result = new StringList();   // This is for the list
                // A single value is wrapped in a new list, so changes to the result are not
                // stored; a stored list is returned as is, so changes to it are.
                result.add(0, entry);
            } else {
                result = (List) entry;
            }
        }
        return result;
    } // getList

    /** Sets the attribute values as a list.
     *  @param name Must match the case of the stored attribute.
     *  @param valueList List containing String attribute values to set the 
     *			 attribute.
     */    
    public void putList(String name, List valueList) {
        // Check for array specification
        ParsedName pname = parseName(name);
        if (null != pname)
            throw new IllegalArgumentException("The name cannot contain array "
                    + "notation for putList()");
        else {
            // Just a sanity check
            if (0 != valueList.size()) {
                // A StringList is stored as given, so later changes by the caller show up in this
                // map; other lists are copied with per-element String checks.
                if (valueList instanceof StringList)    // Avoids another copy
                    myMap.put(name, valueList);
                else
                    myMap.put(name, new StringList(valueList));
            }
        }
    } // putList

    /** Removes the attribute stored with the specified name.
     *  Removes the attribute value from the collection specified by the name.
     *  @param name Must match the case of the stored attribute.
     */    
    public String remove(String name) {
        String result = null;
        Object entry = myMap.get(name);
        if (null == entry) { // Check for an array reference
            ParsedName pname = parseName(name);
            if (null != pname) {
                entry = myMap.get(pname.myRealName);
                if (entry != null) {
                    List attrList = (List) entry;
                    result = (String) attrList.get(pname.myArrayIndex);
                    attrList.remove(pname.myArrayIndex);
                    // An entry whose list becomes empty is removed from the map, so no name ever
                    // maps to an empty list.
                    if (0 == attrList.size())
                        myMap.remove(pname.myRealName);
                }
            }
        } else { // See if singular or we had a false start
            if (entry instanceof String) {
                result = (String) entry;
                myMap.remove(name);
            } else {
                List attrList = (List) entry;
                result = (String) attrList.get(0);
                // With a plain name only the first value of a list is removed, as in get().
                attrList.remove(0);
                if (0 == attrList.size())
                    myMap.remove(name);
            }
        }
        return result;
    } // remove

    /** Removes the attribute values from a specified list.
     *  @param name Must match the case of the stored attribute.
     *  @param value String attribute value to set the attribute.
     *	@return True if a value was removed.
     */    
    public boolean removeValue(String name, String value) {
        boolean result = false;
        Object entry = myMap.get(name);

        // check for array specification
        ParsedName pname = parseName(name);
        if (null != pname)
            throw new IllegalArgumentException("The name cannot contain array "
                    + "notation for removeList()");
        if (null != entry) {
            if (entry instanceof String) {
                String current = (String) entry;
                if (current.equals(value)) {
                    myMap.remove(name);
                    result = true;
                }
            } else {
                List attrList = (List) entry;
                // Return true if any were removed
                if (attrList.contains(value)) {
                    // List.remove(Object) removes one match per call, so this loops until every
                    // copy of the value is gone.
                    while (true == attrList.remove(value))
                        ;
                    result = true;
                }
                if (0 == attrList.size())
                    myMap.remove(name);
            }
        }

        return result;

    } // removeValue

    /** Removes the specified attribute value list.
     *  @param name Must match the case of the stored attribute.
     *	@return the removed list, or null if there was no list.
     */    
    public List removeList(String name) {
        List result = null;
        Object entry = myMap.get(name);
        // Check for array specification
        ParsedName pname = parseName(name);
        if (null != pname)
            throw new IllegalArgumentException("The name cannot contain array "
                    + "notation for removeList()");
        // only return non-null for lists
        if (null != entry) {
            // A single String value is left in place and null is returned; only list values are
            // removed.
            if (!(entry instanceof String)) {
                result = (List) entry;
                myMap.remove(name);
            }
        }
        return result;
    } // removeList

    /** Get the contents of the map as an array (for Serialization) 
     *  If the value is an array, the name will have the index position in
     *  square brackets at the end like so:
     *  
     *	color[0] = RED 
     *	color[1] = Green 
     *	color[2] = Blue
     *
     *	If there is only a single value: 
     *	lone_wolf = Superman
     *
     */
    public MxNameValuePair[] toArray() {
        String methodName = "toArray()";
        DEBUG.enter(methodName);

        // Sized for about two pairs per name; the list grows past that if needed.
        List resultList = new ArrayList(myMap.size() * 2);
        int hpmxIndex = 0;
        Iterator mapIterator = myMap.keySet().iterator();
        while (mapIterator.hasNext()) {
            String name = (String) mapIterator.next();
            Object temp = myMap.get(name);
            if (temp instanceof String) {
                DEBUG.log("Value was a single-valued attribute from the next "
                        + "on the map.");

                MxNameValuePair nameValuePair = new MxNameValuePair(name,
                        (String) temp);
                // Single values get a running position across all single-valued names, while list
                // values below get their position inside the list.
                nameValuePair.setIndex(hpmxIndex++);
                resultList.add(nameValuePair);
            } else {
                List attrList = (List) temp;
                Iterator listIterator = attrList.iterator();
                int listIndex = 0;
                while (listIterator.hasNext()) {
                    String value = (String) listIterator.next();
                    // Builds name[index], e.g. "color" with three values gives color[0], color[1],
                    // color[2], which put() in fromArray() reads back by appending in order.
                    String iName = new StringBuffer().append(name).append(
                            ARRAY_START).append(listIndex).append(ARRAY_END)
                            .toString();

                    DEBUG.log("Value was taken from the next on a list.");
                    MxNameValuePair nameValue = new MxNameValuePair(iName,
                            value);
                    // The iteration order of a HashMap is not fixed, so positions here are only
                    // stable within one call.
                    nameValue.setIndex(listIndex);
                    resultList.add(nameValue);
                    listIndex++;
                } // for a value from the list
            } // else for an array
        } // for a name from the map

        DEBUG.exit(methodName);

        return (MxNameValuePair[]) resultList.toArray(new MxNameValuePair[0]);

    } // toArray

    /** Sets the contents of the map based on the information from an array.
     *  For examples see the toArray method.
     *  @param pairs an array containing the name/value pairs from which to
     *		   set the contents of the map.
     */
    public void fromArray(MxNameValuePair[] pairs) {
        for (int i = 0; i < pairs.length; i++) {
            MxNameValuePair pair = pairs[i];
            // Pairs go through put(), so name[i] pairs must arrive in index order from 0 for each
            // name; a gap makes set() throw.
            put(pair.getName(), pair.getValue());
        }
    } // fromArray

    //////////////////
    //
    // private Helper Methods
    //
    ///////////////

    private ParsedName parseName(String name) {
        ParsedName result = null;
        int indexOffset = name.indexOf(ARRAY_START);
        // Only the first "[" and the first "]" count, and at least one character must lie between
        // them, so "a[]" is a plain name.
        if (-1 != indexOffset) { // Check to make sure there is one element
            int indexEndOffset = name.indexOf(ARRAY_END);
            if (indexEndOffset > indexOffset + 1) {
                String indexString = name.substring(indexOffset + 1,
                        indexEndOffset);
                result = new ParsedName();
                // A non-numeric index such as "a[x]" throws NumberFormatException; "-1" parses and
                // means append in put().
                result.myArrayIndex = Integer.parseInt(indexString);
                result.myRealName = name.substring(0, indexOffset);
            }
        }

        return result;
    } // parseName

    /**
     * The copy goes through toArray() and fromArray(), so lists are rebuilt and not shared with
     * this map; a single-element list comes back as one value under name[0].
     */
    public Object clone() {
        MxClientAttributesMap copy = new MxClientAttributesMap();

        // This may be a bit less efficient since it creates the
        // intermediary array.
        MxNameValuePair[] contents = toArray();

        copy.fromArray(contents);

        return copy;
    } // clone

    public synchronized int size() {

        int count = 0;
        Iterator mapIterator = myMap.keySet().iterator();
        while (mapIterator.hasNext()) {
            String name = (String) mapIterator.next();

            Object temp = myMap.get(name);
            if (temp instanceof String) {
                count++;
            } else {
                List list = (List) temp;
                // Counts each list value separately, e.g. a single value plus a three-element list
                // gives 4.
                count += list.size();
            }
        }

        return count;
    } // size

    public boolean equals(Object obj) {
        boolean result = false;
        // A different class gives a ClassCastException rather than false, and a null argument
        // gives a NullPointerException.
        if (getClass() != obj.getClass())
            throw new ClassCastException("Expected : " + getClass().getName()
                    + " but got : " + obj.getClass().getName());

        MxClientAttributesMap that = (MxClientAttributesMap) obj;

        // First the easy comparison
        if (this.size() == that.size()) {

            // Now the heavy comparison by obtaining each element
            MxNameValuePair[] pairs = this.toArray();

            result = true;
            for (int i = 0; i < pairs.length; i++) {
                String name = pairs[i].getName();
                String value = pairs[i].getValue();

                // Uses get() so that both name[i] pairs and plain names are looked up the same way
                // as they were written.
                String thatValue = that.get(name);
                if (null == thatValue || !thatValue.equals(value)) {
                    result = false;
                    break;
                }
            }
        }
        return result;
    } // equals
} //MxClientAttributesMap
