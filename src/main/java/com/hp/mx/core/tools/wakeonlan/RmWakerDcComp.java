package com.hp.mx.core.tools.wakeonlan;

import com.hp.mx.core.nodemanager.Device;
import com.hp.mx.core.tools.datacollection.DCCategories;
import com.hp.mx.core.tools.datacollection.DCPolledItems;
import com.hp.mx.core.tools.datacollection.DcCoordinator;
import com.hp.mx.core.tools.datacollection.PolledDataResponse;
import com.hp.mx.utilities.DebugOutput;
import com.hp.mx.utilities.DebugSubsystem;

import java.util.Enumeration;
import java.util.Vector;

/**
 *
 * The RmWakerDcComp ( Remote Waker Data Collection component) component will
 * issue the data collections, [ SNMP and or DMI ] that make up the iNode data
 * for Remote Waker and process the information in the way that we need to use
 * it. That is create the magic packet data that will be stored on the Mx.
 * </p>
 *
 *
 */
public class RmWakerDcComp {

	public static DebugSubsystem RmWkr = DebugOutput
			.getDebugSubsystem("RmWaker");

	private final int STG_SIZE = 30;
	private final int BREAKER = 10;

	public RmWakerDcComp() {
		super();
	}

	/**
	 *
	 * determine the magic packet data for config views for a device * which
	 * support remote waker.
	 *
	 * @param device
	 *            - the device of interest
	 */
	public boolean determineOutputState(Device device) {
		String IfIndex[] = null;
		String IfType[] = null;
		String MacAddr[] = null;
		String IpAddr[] = null;
		String IpMask[] = null;
		String IpIndex[] = null;
		int proto[] = null;

		String index1[] = null, index2[] = null;
		int count = 0, ecount = 0;

		// use the data collection in the DC Coordinator
		int devKey = (device == null) ? 0 : device.getDeviceDbKey();
		String devId = new StringBuffer().append("device ")
				.append((device == null) ? null : device.getDeviceName())
				.append(" (devKey=")
				.append(devKey).append(")").toString();

		// A null or deleted device returns false; every other exit returns true.
		if ((device == null) || device.isDeviceDeleted()) {
			DebugOutput.log(RmWkr, 5, new StringBuffer()
					.append("RmWakerDC cancelled for ").append(devId).append(
							" due to null or deleted device ..").toString());
			return false;
		}

		Vector RmWkrStg = new Vector(STG_SIZE);

		// create the category for comp to retrieve by invoking
		// DCCategories.findCategoryByName()
		DCCategories dcCat = DCCategories.findCategoryByName("Remote WakeUp");
		// dcCat is used without a null check, so the "Remote WakeUp" category must exist.
		Integer dcCatId = new Integer(dcCat.getClassId());
		Vector dcCatList = new Vector(1);
		dcCatList.addElement(dcCatId);

		DebugOutput.log(RmWkr, 60, new StringBuffer().append(
				"\nRmWakerDC -- setup for category ").append(
				dcCat.getClassName()).append(" (classId=").append(dcCatId)
				.append(") for ").append(devId).toString());

		// create the data collection coordinator and set the options
		DcCoordinator theDc = new DcCoordinator();
		theDc.clear();
		theDc.setDevice(device);
		theDc.setCollectSNMPDataState(true);
		theDc.setCollectDMIDataState(true);
		theDc.setCollectHistoricalDataState(false);
		theDc.setCategoryList(dcCatList);
		theDc.setUserStorage(RmWkrStg);
		// The collection runs without refreshing reporting or updating CIM tables, and its results
		// go only into RmWkrStg.
		theDc.setTellReportingToRefresh(false); // do NOT refresh the device
		theDc.setUpdateCimTables(false); // do NOT update CIM
		theDc.run();

		DebugOutput.log(RmWkr, 20, new StringBuffer().append(
				"RmWakerDC --  process data after returning from ").append(
						"DcCoordinator.run() for ").append(devId).toString());

		// Poll ids are looked up by description after the run and compared to each response's poll
		// id below; each lookup must find its item.
		int idIFIndex = DCPolledItems.findPolledItemByDesc("IFIndex")
				.getPollId();
		int idIFType = DCPolledItems.findPolledItemByDesc("IFType").getPollId();
		int idIFMacAddr = DCPolledItems.findPolledItemByDesc("IFMacAddr")
				.getPollId();
		int idIPAddr = DCPolledItems.findPolledItemByDesc("IPAddr").getPollId();
		int idIPSubnetMask = DCPolledItems.findPolledItemByDesc("IPSubnetMask")
				.getPollId();
		int idIPIndex = DCPolledItems.findPolledItemByDesc("IPAddrIndex")
				.getPollId();
		// add dmi pollid
		int idDmiMacAddr = DCPolledItems.findPolledItemByDesc("DmiMacAddr")
				.getPollId();

		IfIndex = new String[BREAKER];
		IfType = new String[BREAKER];
		MacAddr = new String[BREAKER];
		IpAddr = new String[BREAKER];
		IpMask = new String[BREAKER];
		IpIndex = new String[BREAKER];
		proto = new int[BREAKER];

		index1 = new String[BREAKER];
		index2 = new String[BREAKER];

		PolledDataResponse parsedResp = null;
		for (Enumeration e = RmWkrStg.elements(); e.hasMoreElements()
				&& (STG_SIZE != ++ecount);) {
			parsedResp = (PolledDataResponse) e.nextElement();
			int idPR = parsedResp.getPolledItem().getPollId();
			String x = parsedResp.getIndexString();
			String tmpStr = parsedResp.getParsedResponseString();

			// find the row this response belongs to, or start a new one

			int j;
			// A response joins an existing row when its index string matches either index already
			// recorded there, or when an IFIndex value equals that row's IP index (or an
			// IPAddrIndex value equals its IF index), which pairs interface data with IP data.
			for (j = 0; j < count && j < BREAKER; j++) {
				if (x.equals(index1[j]) || x.equals(index2[j])
						|| ((idPR == idIFIndex)
								&& (null != IpIndex[j])
								&& (tmpStr.equals(IpIndex[j])))
						|| ((idPR == idIPIndex)
								&& (null != IfIndex[j])
								&& (tmpStr.equals(IfIndex[j]))))
					break;
			}

			// count only grows when no row matched; reaching BREAKER ends collection, so at most
			// BREAKER - 1 rows are filled and the response that triggered this is dropped.
			if ((count == j) && (BREAKER <= ++count)) {
				DebugOutput.log(RmWkr, 5, new StringBuffer().append(
						"RmWakerDC -**-  parsedResp PolledItem count (").append(
						count).append(
						") reached or exceeded BREAKER value of ")
						.append(BREAKER).append(" for ").append(devId)
						.toString());
				// exit for loop to process the data
				break;
			}

			// discriminate on idPR where necessary
			if (idPR == idIFIndex) {
				IfIndex[j] = tmpStr;
				index1[j] = x;
			} else if (idPR == idIFType) {
				IfType[j] = tmpStr;
			} else if ((idPR == idIFMacAddr) || (idPR == idDmiMacAddr)) {
				MacAddr[j] = tmpStr;
				proto[j] = parsedResp.getProtocolType();
				if (DCPolledItems.DC_PROTO_DMI == proto[j]) {
					// Marking a DMI row with "skip" in both index slots keeps later SNMP
					// responses, whose index strings differ, from merging into it.
					index1[j] = "skip";
					index2[j] = "skip";
				}
				DebugOutput.log(RmWkr, 55, new StringBuffer().append(
						"RmWakerDC -**-  got MacAddr=").append(tmpStr)
						.append(", proto=").append(proto[j]).append(", for ")
						.append(devId).toString());
			} else if (idPR == idIPIndex) {
				IpIndex[j] = tmpStr;
				index2[j] = x;
			} else if (idPR == idIPAddr) {
				IpAddr[j] = tmpStr;
			} else if (idPR == idIPSubnetMask) {
				IpMask[j] = tmpStr;
			}
		}

		// No row was started, meaning the storage vector was empty; this is still reported as
		// success.
		if (0 == count) {
			DebugOutput.log(RmWkr, 20, new StringBuffer().append(
					"RmWakerDC --  RmWkrStg empty for ").append(devId)
					.toString());
			return true;
		}

		// maybe we just got MAC Address from DMI
		// and need to populate table with what we have, even
		// if no ip data
		if ((1 == count) && (null != MacAddr[0]) && (null == IpAddr[0])
				&& (null == IpMask[0]) && (null == IfType[0])) {
			DebugOutput.log(RmWkr, 20, new StringBuffer().append(
					"\nRmWakerDC --    calling device.saveMagPacData(\" \", ")
					.append(MacAddr[0]).append(", \" \", \" \"), for ").append(
							devId).append(" -- (protocal=").append(proto[0])
					.append(")\n").toString());
			device.saveMagPacData(" ", MacAddr[0], " ", " ");
			return true;
		}

		// Only reached when collection stopped at BREAKER; count equals BREAKER here, and rows 0
		// to count - 2 hold data.
		if (count >= BREAKER) {
			DebugOutput.log(RmWkr, 5, new StringBuffer().append(
					"RmWakerDC -**-       MacAddr[0]=").append(MacAddr[0])
					.append(", IpAddr[0]=").append(IpAddr[0]).append(
							", IpMask[0]=").append(IpMask[0]).append(
							", proto[0]=").append(proto[0]).append(", for ")
					.append(devId).toString());

			// save only the MAC address when every row repeats it without IP data
			if ((null != MacAddr[0]) && (null == IpAddr[0])
					&& (null == IpMask[0])) {
				boolean bSaveMacAddr = true;
				int i;
				// The bound count - 1 skips the last index, which was never filled because
				// collection stopped before writing it. A null MacAddr[i] counts as a
				// mismatch.
				for (i = 1; i < (count - 1); i++) {
					if (!(MacAddr[0].equals(MacAddr[i]))
							|| (null != IpAddr[i]) || (null != IpMask[i])) {
						DebugOutput.log(RmWkr, 5, new StringBuffer().append(
								"RmWakerDC -**-  i=").append(i).append(
								": MacAddr[i]=").append(MacAddr[i]).append(
								", IpAddr[i]=").append(IpAddr[i]).append(
								", IpMask[i]=").append(IpMask[i]).append(
								", proto[i]=").append(proto[i]).append(
								", for ").append(devId).toString());
						bSaveMacAddr = false;
						break;
					}
				}

				if (bSaveMacAddr) {
					DebugOutput.log(RmWkr, 20, new StringBuffer().append(
							"\nRmWakerDC --    calling ").append(
							"device.saveMagPacData(\" \", ").append(
							MacAddr[0]).append(", \" \", ").append(IfType[0])
							.append("), for ").append(devId).append(
									", proto[0]=").append(proto[0]).append(
									"\n").toString());
					device.saveMagPacData(" ", MacAddr[0], " ", IfType[0]);
					return true;
				}
			}
		}

		for (int i = 0; i < count; i++) {

			DebugOutput.log(RmWkr, 50, new StringBuffer().append(
					"RmWakerDC --   ").append(i).append(": IFType=").append(
					IfType[i]).append(", MacAddr=").append(MacAddr[i]).append(
					", IpAddr=").append(IpAddr[i]).append(", IpMask=").append(
					IpMask[i]).append(", IpIndex=").append(IpIndex[i]).append(
					", IFIndex=").append(IfIndex[i]).append(", proto=").append(
					proto[i]).append(", index1=").append(index1[i]).append(
					", index2=").append(index2[i]).toString());

			// Rows without a MAC address or interface type cannot produce a usable entry and are
			// skipped.
			if ((null == MacAddr[i]) || (null == IfType[i])) {
				// MacAddr is required per above
				DebugOutput.log(RmWkr, 20, new StringBuffer().append(
						"RmWakerDC --    ").append(IpAddr[i]).append(
						" discarded due to null MacAddr for ").append(devId)
						.toString());
				continue;
			}

			// keep only the ethernet-like interface types
			if (!IfType[i].equals("6") && !IfType[i].equals("7")
					&& !IfType[i].equals("26") && !IfType[i].equals("62")
					&& !IfType[i].equals("69") && !IfType[i].equals("117")) {
				DebugOutput.log(RmWkr, 20, new StringBuffer().append(
						"RmWakerDC --    discarded non-ethernet (6,7,26) ")
						.append("IFType=").append(IfType[i]).append(
								" IPaddr of ").append(IpAddr[i]).append(
								" for ").append(devId).toString());
			} else if (null == IpAddr[i]) {
				// IpAddr is required for all interfaces, right?
				DebugOutput.log(RmWkr, 20, new StringBuffer().append(
						"RmWakerDC --    IpAddr=").append(IpAddr[i]).append(
						" discarded for ").append(devId).toString());
			} else {
				// save the magic packet data for the device
				DebugOutput.log(RmWkr, 20, new StringBuffer().append(
						"RmWakerDC --    calling device.saveMagPacData(")
						.append(IpAddr[i]).append(", ").append(MacAddr[i])
						.append(", ").append(IpMask[i]).append(", ").append(
								IfType[i]).append("), for ").append(devId)
						.toString());
				device.saveMagPacData(IpAddr[i], MacAddr[i], IpMask[i],
						IfType[i]);
			}
		}

		DebugOutput.log(RmWkr, 30, new StringBuffer().append(
				"RmWakerDC --    completed for ").append(devId).append("\n\n")
				.toString());
		return true;
	}
}
