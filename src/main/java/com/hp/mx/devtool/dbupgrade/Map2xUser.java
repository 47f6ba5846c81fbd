/*
 * Builds a table from old user names to new ones out of usermap.ini in the new source path, then
 * answers single-name lookups from it. The constructor must run before map2xUserTo30, because the
 * lookup reads the static table the constructor fills, and each construction replaces that table
 * for every instance.
 */
package com.hp.mx.devtool.dbupgrade;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Hashtable;
import java.util.StringTokenizer;

public class Map2xUser {
	static Hashtable uHash;
	public Map2xUser() throws DBUpgradeException
	{
              String v2Name = null;
              String v3Name = null;
              uHash = new Hashtable<String, String>();

	if(dbupgradeApp.getDebug())
	{
		dbupgradeApp.dblog.write ( " Entering Map2xUser  \r\n ");
	}
              String path = dbupgradeApp.dbupgrade.getnewSourcePath();
              path =  path + "/usermap.ini";
              try {
                        File lf = new File(path);
                        FileInputStream inputStream = new FileInputStream(lf);
                        BufferedReader  distream = new BufferedReader(new InputStreamReader(inputStream));
	 		// Reading stops at end of file or at the first empty line, so entries after a blank
	 		// line are not loaded. Runs of '=' count as one separator and any third token is
	 		// dropped, so "a=b=c" maps a to b.
	 		while(true)
				{
				  String Info = distream.readLine();
				  if(Info == null || (Info.length())== 0) 
					break;
					StringTokenizer st1 = new StringTokenizer(Info, "=");
                       		if(st1.hasMoreTokens())
                       		 {
                         	v2Name = st1.nextToken();
                       		 }
                       		if(st1.hasMoreTokens())
                       		 {
                                v3Name = st1.nextToken();
                       		 }
		  	if(v2Name != null && v3Name != null)
			{
		  		uHash.put(new String(v2Name),new String(v3Name));
			}
			
				}
			} catch (FileNotFoundException e) {
                                throw new DBUpgradeException(e.getMessage(), ErrCode.ERR_NO_USERMAP);
 			} catch (IOException e) {
                                throw new DBUpgradeException(e.getMessage(), ErrCode.ERR_IO);
                        }
	}
	/**
	 * oldUser must not be null; any casing of "administrator" is looked up as admin$, the lookup
	 * itself is case-sensitive, and null comes back when no mapping exists.
	 */
	public String map2xUserTo30(String oldUser)
	{
		if(oldUser.compareToIgnoreCase("administrator") == 0)
			oldUser = "admin$";
		
		String newUser = (String)uHash.get(new String(oldUser));
		System.out.println("The V2 user " + oldUser + " is map to " + newUser+"\r\n");
		if(dbupgradeApp.getDebug())
		 {
		dbupgradeApp.dblog.write ( "DBUpgrade: The V2 user " + oldUser + " is map to " + newUser+"\r\n");
		 }
		return newUser;	
	}
}
