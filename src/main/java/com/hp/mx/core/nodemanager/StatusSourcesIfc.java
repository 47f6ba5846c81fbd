package com.hp.mx.core.nodemanager;

/**
 * StatusSourcesIfc.java
 *
 * Defines constants for common status source names.
 */
public interface StatusSourcesIfc
{
  /**
   * These strings are the names status sources are matched by, so changing one breaks any stored
   * or remote value that uses the old text. All share the "compaq.hmma." prefix.
   */
  public final static String DEVICE_STATUS_SOURCE_DMI = "compaq.hmma.DMIStatus";
  public final static String DEVICE_STATUS_SOURCE_SNMP = "compaq.hmma.SNMPStatus";
  public final static String DEVICE_STATUS_SOURCE_INSIGHTAGENT = "compaq.hmma.InsightAgentStatus";
  public final static String DEVICE_STATUS_SOURCE_OVERALL = "compaq.hmma.OverallStatus";
  public final static String DEVICE_STATUS_SOURCE_CMDISK = "compaq.hmma.CM_DISK";
  public final static String DEVICE_STATUS_SOURCE_HTTP = "compaq.hmma.HTTPStatus";
  public final static String DEVICE_STATUS_SOURCE_CMCADMIN = "compaq.hmma.CM_CLUSTERADMIN";
  public final static String DEVICE_STATUS_SOURCE_SOFTWARE = "compaq.hmma.swStatus";
  public final static String DEVICE_STATUS_SOURCE_CMNODE = "compaq.hmma.CM_NODE";
  /**
   * Four other sources carry "CM_" in the name but this one spells CLUSTER_MONITOR out, so build
   * no name from a prefix.
   */
  public final static String DEVICE_STATUS_SOURCE_CM = "compaq.hmma.CLUSTER_MONITOR";
  public final static String DEVICE_STATUS_SOURCE_PING = "compaq.hmma.PingStatus";
  public final static String DEVICE_STATUS_SOURCE_CMMSCS = "compaq.hmma.CM_MSCS";
  public final static String DEVICE_STATUS_SOURCE_CMCPU = "compaq.hmma.CM_CPU";
  public final static String DEVICE_STATUS_SOURCE_CMENV = "compaq.hmma.CM_ENV";
}
