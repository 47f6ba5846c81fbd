package com.hp.mx.core.tools.swmaintenance;

/**
 * This class is used for translation between the numbers (keys) returned by the
 * Unity Data Layer Server and the secondary representation that is easy to read.
 */
public class DivisionXlate
{
   //  translants for platforms from unity CPR
   public static final String UNITY_DIVISION_DESKTOP = "1";
   public static final String UNITY_DIVISION_NOTEBOOK = "2";
   public static final String UNITY_DIVISION_WORKSTATION = "3";
   public static final String UNITY_DIVISION_CONSUMER = "4";
   public static final String UNITY_DIVISION_ENTERPRISE = "5";
   public static final String UNITY_DIVISION_SERVER = "6";
   public static final String UNITY_DIVISION_DATACENTER = "7";
   public static final String UNITY_DIVISION_HANDHELDS = "8";
   public static final String UNITY_DIVISION_STORAGE = "9";
   public static final String UNITY_DIVISION_SANWORKS = "10";
   public static final String UNITY_DIVISION_ALPHASERVER = "11";
   
  /**
   * Returns a display string for the given integer division constant
   * (1 to 4), or "Other" for any other value.
   */
   public static String getDivisionString (int iDivision)
   {
      String strRet = "Other";
      switch (iDivision)
      {
         case 1: strRet = "Servers"; break;
         case 2: strRet = "Desktops"; break;
         case 3: strRet = "Workstations"; break;
         case 4: strRet = "Portables"; break;
         default: break;
      }
      return strRet;
   }
   /**
   * Transforms a Unity division string key into the integer division
   * used for searches.
    *
    * @param division
    * @return int division key, or -1 if the division is not mapped
    */
   public static int getUnityDivisionKey(String division )
   {
      int iRet = -1;
      if (division.equals(UNITY_DIVISION_SERVER))
         iRet = 1; // division servers
      else if (division.equals(UNITY_DIVISION_DESKTOP))
         iRet = 2; // division desktop/consumer
      else if (division.equals(UNITY_DIVISION_WORKSTATION))
         iRet = 3; // division workstations
      else if (division.equals(UNITY_DIVISION_NOTEBOOK))
         iRet = 4; // division portables
      return iRet;
   }
/**
 * Transforms an integer division into the matching Unity division string key,
 * or null if the division is not mapped.
*/
 public static String getDivisionKey(int iDivision)
 {
   String sRet = null;
   switch (iDivision)
    {
       case 1: sRet = UNITY_DIVISION_SERVER; break;
       case 2: sRet = UNITY_DIVISION_DESKTOP; break;
       case 3: sRet = UNITY_DIVISION_WORKSTATION; break;
       case 4: sRet = UNITY_DIVISION_NOTEBOOK; break;
       default: break;
    }
    return sRet;
  }


}
