package com.hp.clustermonitor.mam.mammanager.profiles;

import com.hp.clustermonitor.cmx.CmxRequest;

import java.io.Serializable;

/**
 * A CMX the MAM started for a scope: the request it was started with, its
 * state (RUNNING, or WAITING for the answer to an IsAlive) and the timer
 * count until the next IsAlive.
 */
public class RunningCMX implements Serializable {

   public static final int RUNNING = 300;
   public static final int WAITING = 301;

   private String name;
   private String scopeId;
   private CmxRequest cmx;
   private int runningState = RUNNING;
   private int timerReset;
   private int timerVal;

   public RunningCMX(String name, String scopeId, CmxRequest cmx, int timerReset) {
      this.name = name;
      this.scopeId = scopeId;
      this.cmx = cmx;
      this.timerReset = timerReset;
      this.timerVal = timerReset;
   }

   public String getName() {
      return name;
   }
   public String getScopeId() {
      return scopeId;
   }
   public CmxRequest getCMX() {
      return cmx;
   }
   public int getRunningState() {
      return runningState;
   }
   public void setRunningStateToWaiting() {
      runningState = WAITING;
   }
   public void setRunningStateToRunning() {
      runningState = RUNNING;
   }
   public int getTimerVal() {
      return timerVal;
   }
   public void setTimerVal(int timerVal) {
      this.timerVal = timerVal;
   }
   public void resetTimer() {
      timerVal = timerReset;
   }
}
