/*
 * Shares one static Hashtable across all instances; the setter replaces it for every user.
 */
package com.hp.mx.devtool.dbupgrade;

import java.util.Hashtable;

public class XEHash
{
  public static Hashtable xMap = new Hashtable();
  
  public XEHash() {}
  
  public Hashtable XEHashGet()
  {
    return xMap;
  }
  
  public void XEMibHashSet(Hashtable xHashTable)
  {
    xMap = xHashTable;
  }
}
