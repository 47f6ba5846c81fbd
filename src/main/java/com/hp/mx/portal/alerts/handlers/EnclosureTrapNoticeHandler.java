/*
 * Works out which enclosure device an SNMP trap alert concerns, then hands the rendering of the
 * alert as HTML, e-mail text and raw values to a ContainerTrapNoticeHandler along with that
 * device. The device is found by taking the trap's enclosure serial-number varbind as an agent
 * GUID. When that lookup fails, the device attached to the alert is used instead. Paging text is
 * delegated without a resolved device.
 */
package com.hp.mx.portal.alerts.handlers;

import com.hp.mx.core.alertmanager.AlertObject;
import com.hp.mx.core.nodemanager.Device;
import com.hp.mx.core.subjects.usermanager.MxUser;
import com.hp.mx.utilities.DebugOutput;
import com.hp.mx.utilities.DebugSubsystem;

import java.io.Writer;
import java.util.Hashtable;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.TimeZone;

public class EnclosureTrapNoticeHandler extends GenericTrapNoticeHandler {
	private static final String pagingTokenLineTerminator = "\n";
	private static final String pagingTokenSeparator = ",";
	private static final String emailTokenSeparator = "\n";
	private static final String emailTokenLineTerminator = "\n";
	private static ResourceBundle rb = null;
	public static DebugSubsystem snmpTrapDebug = null;

	static {
		// A single debug subsystem serves all instances, and the level-25 messages below are
		// written only when that level is enabled.
		snmpTrapDebug = DebugOutput.getDebugSubsystem("SNMPTraps");
	}

	private void setRB() {
		try {
			// The bundle is the container handler's, resolved for the JVM default locale rather
			// than the caller's locale.
			rb = ResourceBundle.getBundle("com.hp.mx.portal.alerts.handlers.ContainerTrapNoticeHandler", Locale.getDefault());
		} catch (MissingResourceException mre) {
			// On failure the error is only printed, and rb keeps its previous value, which is null
			// until a load succeeds.
			System.out
					.println("\nERROR In ContainerTrapNoticeHandler - Could not get ResourceBundle containing translated text! \n"
							+ mre);
		}
	}

	public Device getEnclosureFromTrap(AlertObject notice) {
		Device retDev = null;
		TrapDisplayObject TDO = new TrapDisplayObject();
		// The display object is always built with "en", whatever language the caller later asks
		// for.
		boolean TrapObjectOk = initializeTrapDisplayObject(TDO, notice, "en");
		if (TrapObjectOk) {
			int iTotalVarBinds = TDO.getTrapVbCount();
			String sVarBindName = null;
			for (int iNdx = 0; iNdx < iTotalVarBinds; iNdx++) {
				sVarBindName = TDO.getTrapVbName(iNdx);
				// Only the first varbind with this name is used: the method returns there even
				// when no device has that GUID, so later varbinds are never examined.
				if (sVarBindName.equals("cpqRackCommonEnclosureSerialNum")) {
					String sVarbindValue = TDO.getTrapVbValue(iNdx);
					retDev = Device.getDeviceByAgentGuid(sVarbindValue);
					if (retDev != null) {
						if (snmpTrapDebug.check(25))
							DebugOutput.log(snmpTrapDebug, 25, "in getEnclosureFromTrap - serial num: "
											+ sVarbindValue + " - device: " + retDev.getDeviceName());
					}
					return retDev;
				}
			}
		} else {
			return retDev;
		}
		return retDev;
	}

	private Device getEnclosureDevice(AlertObject notice) {
		Device retDev = getEnclosureFromTrap(notice);
		// For example, a trap with no serial-number varbind, or with a serial no device matches,
		// yields the alert's own device.
		if (retDev == null)
			retDev = notice.getDevice();
		return retDev;
	}

	public void getHTML(AlertObject notice, Writer output, Locale locale, TimeZone tz, MxUser user, int msgType)
			throws NullPointerException {
		setRB();
		Device dev = getEnclosureDevice(notice);
		ContainerTrapNoticeHandler trapHandler = new ContainerTrapNoticeHandler();
		trapHandler.getHTML(notice, output, locale, tz, user, msgType, dev);
	}

	public void getEmailText(AlertObject notice, Writer output, String language, MxUser user) {
		Device dev = getEnclosureDevice(notice);
		ContainerTrapNoticeHandler trapHandler = new ContainerTrapNoticeHandler();
		trapHandler.getEmailText(notice, output, language, user, dev);
	}

	public void getPagingText(AlertObject notice, String operationName, Writer output, int maxLength,
			String language, MxUser user) {
		ContainerTrapNoticeHandler trapHandler = new ContainerTrapNoticeHandler();
		// Unlike the other outputs, no enclosure device is resolved or passed here.
		trapHandler.getPagingText(notice, operationName, output, maxLength, language, user);
	}

	public void getRaw(AlertObject notice, Hashtable raw) {
		Device dev = getEnclosureDevice(notice);
		ContainerTrapNoticeHandler trapHandler = new ContainerTrapNoticeHandler();
		trapHandler.getRaw(notice, raw, dev);
	}

}
