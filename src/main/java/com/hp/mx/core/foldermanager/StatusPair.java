package com.hp.mx.core.foldermanager;

import com.hp.mx.core.nodemanager.DeviceStatusType;

/**
    This class help to store overall status and the number of critical devices under a folder
 */

public class StatusPair {
  
  /**
		** overall status of the folder
	 */
	int overallStatus = DeviceStatusType.UNKNOWN.getStatusValue();
  
  /**
		** the number of critical devices under the folder
	 */
	int criticalDeviceNumbers = 0;
  
  /**
   * default constructor
   */
  public StatusPair() {}
  
  /**
   * Since we use integer to represent overall status, the internal programmers
   * should carefully assign a right overall status; only five overall status
   * can be set 
   *
   * @param theStatus the integer value of overall status
   * @return a boolean value showing the result of setting
   */
  public boolean setOverallStatus(int theStatus) {
    // Only UNKNOWN, NORMAL, WARNING, MINOR and MAJOR are accepted. Any other value returns false
    // and leaves the current status unchanged.
    if((theStatus != DeviceStatusType.UNKNOWN.getStatusValue()) &&
       (theStatus != DeviceStatusType.NORMAL.getStatusValue()) &&
       (theStatus != DeviceStatusType.WARNING.getStatusValue()) &&
       (theStatus != DeviceStatusType.MINOR.getStatusValue()) &&
       (theStatus != DeviceStatusType.MAJOR.getStatusValue())) {
      return false; 
    }
    
    // The status starts as UNKNOWN and changes only through a value that passed the check above.
    overallStatus = theStatus;
    return true; 
  }
  
  /**
   * This is to mark how many devices is not under a normal status which
   * means the status can be UNKNOWN, WARNING, MINOR or MAJOR; this number 
   * will be used on the display of a folder
   * 
   * @param statusNumber the number of devices which are not in normal status
   * @return a boolean value showing the result of setting
   */
  public boolean setCriticalDeviceNumbers(int statusNumber) {
    // A negative count is rejected and the previous count is kept. Zero is accepted.
    if(statusNumber < 0)
      return false; 
    
    criticalDeviceNumbers = statusNumber;
    return true; 
  }
  
  /**
   * returns overall status value
   *
   * @return int including UNKNOWN, NORMAL, WARNING, MINOR and MAJOR
   */
  public int getOverallStatus() {
    return overallStatus;
  }
  
  /**
   * returns the number of critical devices under a folder
   * 
   * @return the number of critical devices under a folder
   */
  public int getCriticalDeviceNumbers() {
    return criticalDeviceNumbers;
  }
}
