package com.hp.mx.core.tools.wakeonlan;

import com.hp.mx.core.nodemanager.Device;
import com.hp.mx.core.protocol.reachable.Reachable;
import com.hp.mx.database.DatabaseManager;
import com.hp.mx.database.GlobalSettings;
import com.hp.mx.utilities.DebugOutput;
import com.hp.mx.utilities.DebugSubsystem;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Enumeration;
import java.util.Vector;

/**
 * mondo interface for (intelligently) waking up remote systems
 *
 *  This class works with a DevKey on receiving a call to wake a device,
 *  sending magic packets to its NICs and pinging it until it answers.
 */

public class RmWaker  {

    // some debug/trace stuff
    private String strMod = "RmWaker.RmWaker.";
    private int avgSysBootUpTime = 120 ;          // estimated boot duration in seconds
    private int bootPreviewTime = 60;              //  first wait after waking, in seconds
    private int shortPingRetries =  1;
    private int shortPingTimeout = 1;
    private int shortPingLatency = (1+shortPingRetries)*shortPingTimeout;
    private int longPingRetries = 2;
    private int longPingTimeout =   4;
    private int longPingLatency = (1+longPingRetries)*longPingTimeout;
    private int safetyMargin = 10;
    /**
     * Default limit: 120 + 3*2 + 2*12 + 10 = 160 seconds. Short latency is (1+1)*1 = 2 s, long is
     * (1+2)*4 = 12 s.
     */
    private int RmWkrTimeLim =
                  avgSysBootUpTime +                // estimated time for it to boot up
                  3*shortPingLatency +             //  quick pings while it wakes
                  2*longPingLatency +               //  double check the reachable address
                  safetyMargin; //                              safety margin sec
    private int RmWkrServiceStartWait = 45; // seconds to wait for services after the host answers
    private int timeLeft = 0;
    /**
     * Captured at field initialization, so it holds the computed 160 before the constructor
     * overrides RmWkrTimeLim.
     */
    private String defaultTimeLimStr = ""+RmWkrTimeLim;




    private String RiGrFailStr = "";
    private static final String RibRiloeGromit = "RIMP";
    private static final String RIMP_DBTABLE = "management_processor_associations";
    private static final String RIMP_DB_DEVKEY = "DeviceKey";
    private static final String RIMP_ON = "on";
    private static final String RIMP_OFF = "off";
    private static final String RIMP_STBY = "standby";
    private static final int TIMESUP = 100;
    private static final int TIMEDOUT = 101;
    private static final int PINGBAD = 201;

    // debug subsystem..
    public static DebugSubsystem RmWkr = DebugOutput.getDebugSubsystem("RmWaker");

    public RmWaker() {
        // read the global settings default first
        Integer value = new Integer
                            (GlobalSettings.getProperty("remoteWakeup_timeout",
                                                            defaultTimeLimStr));
        // Non-numeric settings throw NumberFormatException from the constructor; negative values
        // are clamped to 0, which makes wakeViaMp stop after the first ping of the first NIC.
        RmWkrTimeLim = Math.max(value.intValue(), 0);

        value = new Integer
                     (GlobalSettings.getProperty
                          ("remoteWakeup_servicestartsec", "45"));
        // Seconds slept after a successful wake; clamped at 0 like the timeout.
        RmWkrServiceStartWait = Math.max(value.intValue(), 0);

    }



    /**
     * try to wake a System from a devKey (first)
     * just calls wakeSys(devKey, deflt-timeLim).
     * @param devKey device key of the SM we want to wake up.
     * @return success
     */
    public int wakeSys(int devKey) {
        // Uses the limit read from GlobalSettings, not the field default.
        return wakeSys(devKey, RmWkrTimeLim);
    }

    public int wakeSys(int devKey, int timeLim) {
        String strMeth = strMod+"wakeSys("+devKey+", "+timeLim+") -- ";

        Integer deviceKey = new Integer(devKey);
        Device dev = Device.getDeviceById(deviceKey);
        if (null==dev) {
            DebugOutput.log(RmWkr, 5,
                (strMeth+"null dev based on devkey="+devKey));
            // -4 means no device for this key, the same code wakeViaMp uses when no NIC data
            // exists.
            return -4;
        }

        return wakeViaMp(dev, timeLim);

    }





    public int wakeMpSys(int devKey) {
        // try to wake up this devKey
        // just a wrapper for wakeViaMp(device, default timeLim)
        String strMeth = strMod+"wakeMpSys("+devKey+") -- ";

        int rc = 0;
        Integer deviceKey = new Integer(devKey);
        Device device = Device.getDeviceById(deviceKey);
            
        if (null==device) {
                DebugOutput.log(RmWkr,5,(strMeth+"null device!"));
                return  -4;
        }

        rc  = wakeViaMp(device, RmWkrTimeLim);
        return rc;
    }



    public int wakeMpSys(int devKey, int timeLim) {
        // try to wake up this devKey
        String strMeth = strMod+"wakeMpSys("+devKey+", "+timeLim+") -- ";

        int rc = 0;
        Integer deviceKey = new Integer(devKey);
        Device device = Device.getDeviceById(deviceKey);
            
        if (null==device) {
                DebugOutput.log(RmWkr,5,(strMeth+"null device!"));
                return  -4;
        }

        rc  = wakeViaMp(device, timeLim);
        return rc;
    }



    public int wakeRiGrSys(int devKey) {  // always fails because no RiLOE or Blades
        return wakeRiGrSys(devKey, RmWkrTimeLim);
    }


    public int wakeRiGrSys(int devKey, int timeLim) { // not supported, always fails
        String strMeth = strMod+"wakeRiGrSys("+devKey+", "+timeLim+") -- ";

        DebugOutput.log(RmWkr,5,(strMeth+"always returns RC_WAKE_FAILED_RIGR_NOT_SUPPORTED for XE 3.0 due to RIMP dev couldn't support Remote Wakeup!"));
        // -100 is returned for every key and limit; the device key is not looked up.
        return -100;
    }


    public int getDefaultTimeLimit(){
        return RmWkrTimeLim;
    }

    public String getRiGrFailStr(){
        return RiGrFailStr;
    }



    /** private stuff */
    private int wakeViaMp(Device device, int timeLim) {
        String strMeth = strMod+"wakeViaMp("+", "+timeLim+") -- ";
        int rc = 0;
        // timeLeft is an instance field shared by quickPing and waitAndPing, so concurrent calls
        // on one RmWaker would charge each other's budget.
        timeLeft = timeLim;
        boolean badMacAddr = false;

        // get the all system, (all NIC) IP address values
        // val == vector {"ipaddr", "Macaddr", "IpMask", 'ifType"};
        Vector MPdat = new Vector();
        DebugOutput.log(RmWkr,20,(strMeth+"calling device.getMagPacData() for device "+device.getDeviceName()));
        device.getMagPacData(MPdat);

        DebugOutput.log(RmWkr,20,(strMeth+"returned from device.getMagPacData() for device "+device.getDeviceName()));

        MagicPacket magPac = new MagicPacket();

        int nicCount = 0;

        Enumeration em = MPdat.elements();

        while (em.hasMoreElements()) {
            nicCount++;
            String[] mpd = (String[])em.nextElement();
            DebugOutput.log(RmWkr,25,(strMeth+"  IpAddr="+mpd[0]+", MacAddr="+mpd[1]+", IpMask="+mpd[2]+", IfType="+mpd[3]));
            // Each NIC is pinged first; a host that already answers is not sent a magic packet.
            rc = quickPing(mpd[0]);
            if ( 0 ==  rc ) {
                // success already - no need to wake it
                DebugOutput.log(RmWkr,15,(strMeth+"  received quick ping response from "+mpd[0]+" OK"));
                return 0;
            }
            // quickPing already subtracted its latency, so a budget spent by the ping itself stops
            // the loop here.
            if ( 0 >= timeLeft ) {
                return -10;
            }

            // only one try per NIC
            if ( mpd[1].equals(" ") || mpd[1].equals("") || ( 12 != mpd[1].length() ) ) { // missing or bad macAddr
                badMacAddr = true; // flag silent error
            } else {
                badMacAddr = false;

                // Any send failure aborts all remaining NICs and returns sendIt's own code.
                rc = magPac.sendIt(mpd[0], mpd[1], mpd[2]);
                if (0 != rc) {
                    DebugOutput.log(RmWkr,5,(strMeth+"  magPac.sendIt() failed, returning rc="+rc));
                    return rc;
                }

                rc = waitAndPing(mpd[0]);
                if (0 == rc) {
                    // the host answers, wait for its services to start
                    DebugOutput.log(RmWkr,15,(strMeth+"  received long ping response from "+mpd[0]+" OK will wait for services start "+RmWkrServiceStartWait+" secs"));
                    // Service wait is not charged to timeLeft, so a successful wake can run
                    // RmWkrServiceStartWait seconds past timeLim.
                    try { Thread.sleep(RmWkrServiceStartWait*1000); } catch (InterruptedException iex) { }
                    return 0;
                }
                if ( 0 >= timeLeft ) {
                    return -10;
                }
            }
        }
        // Return codes: -4 no NIC data, -5 the last NIC seen had a bad MAC, -10 packets sent but
        // no answer. Only the last NIC's MAC state decides between -5 and -10.
        if (0 == nicCount) {
            DebugOutput.log(RmWkr,5,(strMeth+"did not wake device "+device.getDeviceName()+" due to no valid IP Addr; timeLeft="+timeLeft));
            return  -4;
        } else if ( badMacAddr ) { //  last NIC had a bad MAC address
            DebugOutput.log(RmWkr,5,(strMeth+"did not wake device "+device.getDeviceName()+" due to its bad MacAddr; timeLeft="+timeLeft));
            return  -5;
        } else { // reported a good MAC, but could not wake
            DebugOutput.log(RmWkr,15,(strMeth+" processed "+nicCount+" set(s) of MagPacDat for device "+device.getDeviceName()+", but did not wake it; timeLeft="+timeLeft));
            return -10;
        }
    } // end wakeViaMp


     private int wakeViaRimp(Device device, int timeLim) {
        // wake the host through its RIMP, waking the RIMP itself first if needed
        String strMeth = strMod+"wakeViaRimp("+", "+timeLim+") -- ";
        int rc = 0;

        // get the RIMP IP address
        String[] rimpIpAddr = new String[1];
        rimpIpAddr =  device.getAllIpAddresses();
        // The first address of getAllIpAddresses is taken as the RIMP address; null or empty goes
        // to the -24 branch.
        if (null != rimpIpAddr && null != rimpIpAddr[0] && !rimpIpAddr[0].equals("")) {
            timeLeft = timeLim;

        // just ping RIMP NIC
        rc = quickPing(rimpIpAddr[0] );
        if (0 == rc ) {
            DebugOutput.log(RmWkr,15,(strMeth+"  received quick ping response from RIMP "+rimpIpAddr[0]+" OK"));
        } else {
          /* go ahead and retry wol */
          if ( 0 >= timeLeft ) {
            return -10;
          }
          else {
            DebugOutput.log(RmWkr,15,(strMeth+" try to wake RIMP ("+rimpIpAddr[0]+") with Magic Packet.."));
            // wakeViaMp resets timeLeft to the value passed, then spends it, so the RIMP wake
            // shares this same budget.
            rc = wakeViaMp(device, timeLeft);

              if (0 != rc) { // unable to wake it via MP
                DebugOutput.log(RmWkr,10,(strMeth+" unable to wake RIMP ("+rimpIpAddr[0]+") with Magic Packet.."));

              // A -4 from wakeViaMp (no NIC data) maps to -24, the same code as an unusable RIMP
              // address; other failures map to -20.
              switch(rc) {
              case -4: return -24;
              default: return  -20;
              }
            } else {  // successfully wake RIMP first
              DebugOutput.log(RmWkr,15,(strMeth+"  RIMP "+rimpIpAddr[0]+" is finally awaken via magic packet!"));
              // fall through to the RIMP wake section
              if ( 0 >= timeLeft ) {
                return -20;
              }
            }
          }
        }

         // try to wake up the host via the RIMP
        RibRiloeGromit rimp = new RibRiloeGromit();
        // wakeHost's string is kept in RiGrFailStr so callers can read it through getRiGrFailStr.
        RiGrFailStr = rimp.wakeHost(rimpIpAddr[0]); // save the return string
        if (!RiGrFailStr.equals("ok") && !RiGrFailStr.equals("")) {
           DebugOutput.log(RmWkr,10,(strMeth+"  received RC_WAKE_FAILED_RIGR_CHECK_DETAILS from RibRiloeGromit.wakeHost("+rimpIpAddr[0]+")"+" => RiGrFailStr=\""+RiGrFailStr+"\""));
           return -28;
        } else {
          // sleep for at least bootPreviewTime anyway
          int t = Math.min(timeLeft, bootPreviewTime) ;
          timeLeft -= t;  //  reduce time left
          try { Thread.sleep(t*1000); } catch (Exception e) {}
          // now check if the host is REALLY at a good power state
          RiGrFailStr = rimp.getHostPowerState(rimpIpAddr[0]);
          DebugOutput.log(RmWkr,10,(strMeth+"  received RiGrFailStr=\""+RiGrFailStr+"\" from RibRiloeGromit.getHostPowerState("+rimpIpAddr[0]+")"));
          // 30 means the RIMP reports the host on; it is positive, unlike the negative failure
          // codes.
          if (RiGrFailStr.equals(RIMP_ON)) {
              return 30;
          } else if (RiGrFailStr.equals(RIMP_OFF) ||
                     RiGrFailStr.equals(RIMP_STBY) ) {
            // wait for the rest of the boot time and check again
            if ( 0 < timeLeft ) {
               // Second wait covers the rest of the estimated boot, 120 - 60 = 60 s by default,
               // again capped by timeLeft.
               t = Math.min(timeLeft, avgSysBootUpTime-bootPreviewTime) ;
               timeLeft -= t;  //  reduce time left
               try { Thread.sleep(t*1000); } catch (Exception e) {}

               RiGrFailStr = rimp.getHostPowerState(rimpIpAddr[0]);
               DebugOutput.log(RmWkr,10,(strMeth+"  received RiGrFailStr=\""+RiGrFailStr+"\" from RibRiloeGromit.getHostPowerState("+rimpIpAddr[0]+")"));
               if (RiGrFailStr.equals(RIMP_ON)) {
                   return 30;
               } else if (RiGrFailStr.equals(RIMP_OFF) ||
                          RiGrFailStr.equals(RIMP_STBY) ) {
                if ( 0 < timeLeft ) {
                    return -30;
                } else {
                    return -30;
                }
               } else {
                // one of our stated conditions failed
                return -38;
               }
            } else {
               return -30;
            }
          }
          return -38;
        }

      } else {
                DebugOutput.log(RmWkr,5,(strMeth+"invalid RIMP IPaddr=\""+rimpIpAddr[0]+"\""));
                return  -24;
      }
     }

        public int  quickPing(String IpAddr) {
        String strMeth = strMod+"quickPing("+IpAddr+") -- ";
        boolean bPingOk = false;

        // just figure we can be cute and subtract in advance.
        timeLeft = timeLeft - shortPingLatency;


        try  { // catch the host valid address oriented network ping exception
            // Any exception from the reachability check becomes PINGBAD (201); no answer becomes
            // TIMEDOUT (101).
            bPingOk = Reachable.isAddressReachable(IpAddr, shortPingTimeout, shortPingRetries);
            if (!bPingOk) { //  a failed ping
                DebugOutput.log(RmWkr,10,(strMeth+"  quick ICMP Ping timed out, timeLeft="+timeLeft));
                return TIMEDOUT;
            } else {
                DebugOutput.log(RmWkr,10,(strMeth+"  quick ICMP Ping OK, timeLeft="+timeLeft));
                return 0;
            }
        }
        catch (Exception e)
          {
            DebugOutput.log(RmWkr,5,(strMeth+"  ICMP Ping exception "+e));
            return PINGBAD;
          }
      }

    public int  waitAndPing(String IpAddr) {
        String strMeth = strMod+"waitAndPing("+IpAddr+") -- ";
        int rc;
        // the first wait is bootPreviewTime
        int t = Math.min(timeLeft, bootPreviewTime ) ;

        // later waits cover one long and one short ping
        int shortWait = longPingLatency + shortPingLatency;
        //  while not too much time left
        while ( timeLeft > ( t ) ) {
            // give it another try
            timeLeft -= t;
            try { Thread.sleep(t*1000); } catch (Exception e) {}
            // see if we can ping it finally
            rc = quickPing(IpAddr);
            if (0 == rc) return 0;
            t = Math.min(timeLeft, shortWait ) ;
        }
        // quickPing charges its latency in advance, so timeLeft can already be zero or negative
        // here; report TIMEDOUT without sleeping.
        if (0>=timeLeft) return TIMEDOUT;
        // now do a long ping? only call with what's left
        // btw we are here with t==timeLeft, so why std method call?
        timeLeft -= t;
        try { Thread.sleep(t*1000); } catch (Exception e) {}
        boolean bPingOk = false;

        // just figure we can be cute and subtract in advance.
        timeLeft = timeLeft - longPingLatency;

        try  { // catch host valid oriented network ping exceptions
        // The long ping probes with the short timeout and retry count, yet charges longPingLatency
        // (12 s) against timeLeft before it runs.
        bPingOk = Reachable.isAddressReachable(IpAddr, shortPingTimeout, shortPingRetries);
        if (!bPingOk) { //  a failed ping
                DebugOutput.log(RmWkr,10,(strMeth+"  long ICMP Ping timed out"));
                return TIMEDOUT;
            } else {
                DebugOutput.log(RmWkr,10,(strMeth+"  long ICMP Ping OK"));
                return 0;
            }
        } catch (Exception e) { // catch host valid / basic net exceptions
            DebugOutput.log(RmWkr,5,(strMeth+"  ICMP Ping exception "+e));
                return PINGBAD;
            }
    } // end waitAndPing()

    public int isAwake (String IpAddr, int timLim) {
            // Sets the shared budget, then runs the same wait-and-ping sequence as after a magic
            // packet; nonzero means no answer in time.
            timeLeft = timLim;
            return  waitAndPing(IpAddr);  //  non zero means it did not answer in time
    }




    /**
     * @param - system ID integer (not a string)
     * isRimp method checks the ManagementProcessorAssociation table in the DB
     * for this device key.  If we find it, this is a remote Rimp, otherwise its not.
     * @return true/false to represent if this is a RIMP or not
     */
    public boolean isRimp(int devKey) {
        String strMeth = strMod+"isRimp("+devKey+") -- ";

        boolean bRimp = false;

        Connection conn = null;
        Statement stmt = null;
        ResultSet rSet = null;
        try {

            conn = DatabaseManager.getDefaultDatabase().getConnection(strMeth);
            stmt = conn.createStatement();
            // devKey is an int, so the concatenated query contains only digits.
            rSet = stmt.executeQuery("select * from " + RIMP_DBTABLE +
                            " where "+ RIMP_DB_DEVKEY +" = " + devKey);

            // Any matching row makes the device count as a RIMP; row contents are not read.
            if (rSet.next()) {
                DebugOutput.log(RmWkr,25,(strMeth+"returns true!"));
                bRimp =  true;
            }

        } catch ( SQLException sqle ) {
            // On SQL failure the result stays false, so a database error looks like "not a RIMP".
            DebugOutput.log(RmWkr,5,(strMeth+"SQLException="+sqle));
        } finally {
            try {
                if (rSet!=null) rSet.close();
                if (stmt!=null) stmt.close();
            } catch (SQLException sqle) { } // swallow exception here
            if (conn!=null) {
                try {
                    DatabaseManager.getDefaultDatabase().releaseConnection(conn);
                } catch (SQLException sqle) { }  // swallow exception here
            }
            DebugOutput.log(RmWkr,25,(strMeth+"returns false!"));
            // Returning from finally discards any unchecked exception from the try block, and the
            // "returns false" log is written even when true is returned.
            return bRimp;
        }
    }


    public Vector getAssociatees(String RibRiloeGromit) {
        Vector AssociateeDevKeys = new Vector();
        Integer DevKey = new Integer(199);
        AssociateeDevKeys.addElement(DevKey);
        return AssociateeDevKeys;
    }
} // end RmWkr class
