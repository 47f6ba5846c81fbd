/*
 * Holds one trap's header fields as strings and its varbinds in three parallel Vectors that share
 * an index. The varbind setters grow all three lists when needed, so a caller may fill entries in
 * any order. The getters never grow the lists and throw for an index at or past the count. Header
 * strings start empty, except the stack address, which starts null.
 */
package com.hp.mx.core.protocol.snmp.trap;

import java.util.Vector;

/**
 * One SNMP trap as received by the trap listener or built for forwarding: the agent (stack)
 * address, the destination (trap) address, community, enterprise, generic and specific ids, time
 * and the varbinds (name, type, value).
 */
public class TrapInfo implements java.io.Serializable
{
  private String trapAddress = "";
  private String trapStackAddress = null;
  private String trapCommunity = "";
  private String trapEnterprise = "";
  private String trapGenericId = "";
  private String trapSpecificId = "";
  private String trapTime = "";
  /**
   * Name, type and value of varbind i sit at index i of these three lists, which are always
   * resized together.
   */
  private Vector names = new Vector(), types = new Vector(), values = new Vector();

  public TrapInfo() {}

  public String getTrapAddress() { return trapAddress; }
  public void setTrapAddress(String s) { trapAddress = s; }
  public String getTrapStackAddress() { return trapStackAddress; }
  public void setTrapStackAddress(String s) { trapStackAddress = s; }
  public String getTrapCommunity() { return trapCommunity; }
  public void setTrapCommunity(String s) { trapCommunity = s; }
  public String getTrapEnterprise() { return trapEnterprise; }
  public void setTrapEnterprise(String s) { trapEnterprise = s; }
  public String getTrapGenericId() { return trapGenericId; }
  public void setTrapGenericId(String s) { trapGenericId = s; }
  public String getTrapSpecificId() { return trapSpecificId; }
  public void setTrapSpecificId(String s) { trapSpecificId = s; }
  public String getTrapTime() { return trapTime; }
  public void setTrapTime(String s) { trapTime = s; }

  /**
   * Counted from names alone, which is valid because the three lists never differ in size.
   */
  public int getTrapVarbindCount() { return names.size(); }

  /** Grows or shrinks the varbind list to count entries. */
  public void setTrapVarbindCount(int count)
  {
    // setSize pads with null or cuts from the end; count 2 on a four-entry trap drops entries 2
    // and 3 from all three lists.
    names.setSize(count);
    types.setSize(count);
    values.setSize(count);
  }

  /**
   * An entry created by padding returns null until it is set.
   */
  public String getTrapVarbindName(int i) { return (String)names.elementAt(i); }
  public void setTrapVarbindName(String s, int i) { grow(i); names.setElementAt(s, i); }
  public String getTrapVarbindType(int i) { return (String)types.elementAt(i); }
  public void setTrapVarbindType(String s, int i) { grow(i); types.setElementAt(s, i); }
  public String getTrapVarbindValue(int i) { return (String)values.elementAt(i); }
  public void setTrapVarbindValue(String s, int i) { grow(i); values.setElementAt(s, i); }

  private void grow(int i)
  {
    // Setting index 3 on an empty trap makes the count 4, with entries 0 to 2 still null.
    if (i >= names.size())
      setTrapVarbindCount(i + 1);
  }

  public String toString()
  {
    // Shows "null" as the agent when the stack address was never set.
    return "Trap from " + trapStackAddress + " enterprise " + trapEnterprise + " generic " + trapGenericId
        + " specific " + trapSpecificId + " varbinds " + names.size();
  }
}
