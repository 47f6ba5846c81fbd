package com.hp.clustermonitor.cmx.properties;

import java.io.Serializable;

/**
 * The thresholds of a resource: a value at or above major (minor) makes it
 * major (minor); it stays so until the value falls to the reset value.
 */
public class CmxPropertyData implements Serializable {

   private double major;
   private double majorReset;
   private double minor;
   private double minorReset;

   /**
    * Order is major, majorReset, minor, minorReset; all are doubles, so a swapped pair still
    * compiles.
    */
   public CmxPropertyData(double major, double majorReset, double minor, double minorReset) {
      this.major = major;
      this.majorReset = majorReset;
      this.minor = minor;
      this.minorReset = minorReset;
   }

   public double getMajor() {
      return major;
   }
   public double getMajorReset() {
      return majorReset;
   }
   public double getMinor() {
      return minor;
   }
   public double getMinorReset() {
      return minorReset;
   }
}
