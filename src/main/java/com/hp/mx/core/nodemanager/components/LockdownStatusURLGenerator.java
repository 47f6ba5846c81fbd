/*
 * Builds the lockdown link for one device, falling back to an error page. It reads the device's
 * lockdown state from the lockdownStatus table and asks the license manager for a license buffer
 * keyed by the device link name. Only when that buffer has five entries and the first is 0 does it
 * replace the error URL with an SSO https link that carries these values. Failures are printed and
 * swallowed, and displayMode is set at the end either way.
 */
package com.hp.mx.core.nodemanager.components;

import com.hp.mx.core.alertmanager.receivers.SWComponentEventHandler;
import com.hp.mx.core.controllers.MxNodeController;
import com.hp.mx.core.daemon.MxCoreTransaction;
import com.hp.mx.core.nodemanager.Device;
import com.hp.mx.core.nodemanager.MxNode;
import com.hp.mx.core.subjects.usermanager.MxUser;
import com.hp.mx.database.DatabaseManager;
import com.hp.mx.database.GlobalSettings;
import com.hp.mx.portal.applet.view.tableview.UrlObject;
import com.hp.mx.portal.lm.lmAPI;
import com.hp.mx.security.SsoManager;
import com.hp.mx.security.SsoSteSupport;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;

public class LockdownStatusURLGenerator {

	protected static void getLockdownStatusURL(Device device, UrlObject uo, MxUser user) {

		// This local default differs from the static default DeviceListUrlGenerator reads for the
		// same setting; the local value is the one used here.
		String LockdownUrlStr = GlobalSettings.getProperty("LockdownModuleURL","STMHMMO");
		String linkName = device.getDeviceLinkName();
		String ErrorURL = new String("/ui/jsp/LockdownStatusError.jsp");

		MxCoreTransaction myTransaction = null;
		MxNode MyNode = null;
		// Stays -1 when the table has no row for the device, and -1 is then sent in the link.
		int PalisadeState = -1;
		Connection myConnection=null;
		Statement myStatement=null;
		ResultSet myResultSet=null;
		System.out.println("in LockdownStatusURLGenerator.getLockdownStatusUrl");

		try {
			// Set first, so any later failure leaves the error page as the result.
			uo.url=ErrorURL;
			myTransaction = new MxCoreTransaction(user.getObjectID());
			// The node is used only to build the SSO link. If this lookup throws, the query and
			// the license check are both skipped.
			MyNode = MxNodeController.getDefaultController().getNode(myTransaction, device.getObjectID(), false);

			try {
				myConnection = DatabaseManager.getDefaultDatabase().getConnection("Debug String goes here");
				myStatement = myConnection.createStatement();
				// Only the first row is read if several match.
				myResultSet = myStatement.executeQuery("select ldstatus from lockdownStatus where DeviceKey="+device.getDeviceDbKey());
				if (myResultSet.next()) {
					PalisadeState = myResultSet.getInt("ldstatus");
				}
				lmAPI LicenseManager = new lmAPI();
				String[] LicenseBuffer = null;
				try {
					LicenseBuffer = LicenseManager.lmBlueLightLicense(linkName);
					// A buffer of any other length, or a non-zero first entry, leaves the error
					// URL in place.
					if (LicenseBuffer.length == 5) {
						System.out.println("lmBlueLightLicense, [0]: "+LicenseBuffer[0]);
						System.out.println("lmBlueLightLicense, [1]: "+LicenseBuffer[1]);
						System.out.println("lmBlueLightLicense, [2]: "+LicenseBuffer[2]);
						System.out.println("lmBlueLightLicense, [3]: "+LicenseBuffer[3]);
						System.out.println("lmBlueLightLicense, [4]: "+LicenseBuffer[4]);
						if (LicenseBuffer[0].compareToIgnoreCase("0") == 0) {
							// License check succeeded, so build the redirect URL.
							int IsPalisadeLicensed = ((LicenseBuffer[1].compareToIgnoreCase("0") == 0) ? 1 : 0);
							StringBuffer sb = new StringBuffer(250);
							sb.append("https://");
							sb.append(linkName);
							sb.append(SsoSteSupport.mapSslPort(2381));
							sb.append("/"+LockdownUrlStr);
							sb.append("?"+linkName);
							sb.append("?"+IsPalisadeLicensed);
							sb.append("?"+PalisadeState);
							sb.append("?"+LicenseBuffer[2]);
							sb.append("?"+LicenseBuffer[3]);
							sb.append("?"+LicenseBuffer[4]);
							uo.url = SsoManager.createCmsPageSsoUrl( sb.toString(), MyNode );
						}
					}
				}catch (Exception e) {
					System.out.println("in LockdownStatusURLGenerator.getLockdownStatusUrl - error retrieving license: "+e);
				}
			}catch (Exception e) {
				System.out.println("in LockdownStatusURLGenerator.getLockdownStatusUrl - error getting db connection: "+e);
			}
			finally {
				// Runs whether the query and license steps succeed or throw.
				SWComponentEventHandler.closeConnection(myConnection, myStatement, myResultSet);
			}
		}catch (Exception e) {
			System.out.println("in LockdownStatusURLGenerator.getLockdownStatusUrl - error retrieving node: "+e);
		}
		uo.displayMode = 2;
	}
}
