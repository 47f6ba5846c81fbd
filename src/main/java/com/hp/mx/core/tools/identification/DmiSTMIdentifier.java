/*
 * Identifies a Windows-managed device's product type, subtype and model by matching its DMI data
 * against the rows of DmiDeviceIdentifyTable. It runs only on a Windows server, with DMI checking
 * enabled globally, a working address, and a nonzero DMI flag on the device, which is the flag
 * DmiProtocolIdentifier writes; that detection must therefore have succeeded first. Over one
 * connection, each table row is turned into a request for up to three attributes. The returned
 * values are tested with the row's match rules, and the matching row with the lowest priority
 * number is kept. The winning row supplies the type, subtype, model and management URL recorded on
 * the state object.
 */
package com.hp.mx.core.tools.identification;

import com.hp.mx.core.nodemanager.Device;
import com.hp.mx.core.nodemanager.NodeSubTypeMapper;
import com.hp.mx.core.nodemanager.NodeTypeMapper;
import com.hp.mx.core.protocol.dmi.DmiRequest;
import com.hp.mx.core.protocol.dmi.DmiResponse;
import com.hp.mx.core.protocol.dmi.DmiResponseAttr;
import com.hp.mx.core.tools.identification.systypmgr.STMUtil;
import com.hp.mx.database.GlobalSettings;
import com.hp.mx.utilities.DebugOutput;
import com.hp.mx.utilities.MxCMS;
import com.hp.mx.utilities.enum_.MxEnum;

public class DmiSTMIdentifier extends BaseIdentifier
{
	public DmiSTMIdentifier()
	{
	}

	/**
	 * One DmiRequest connection serves every row. clearRequest() resets the attribute list per
	 * row, and the finally block closes the connection on every exit, including the early return
	 * after a failed connect.
	 */
	public void identifyNode(Device deviceObject, DeviceIdentificationData stateObject)
	{
		String modelName = "";
        String deviceTypeStr = null;

        dbgIdStr = "ID#" + myThreadIdentifier + " " + deviceObject.getDeviceName();

		if(!MxCMS.isWindows())
		{
			myDebug.log(15, "non-windows dmi cms ");
			return;
		}
		
		String dmiEnabled = GlobalSettings.getProperty("dmi_check_state", "checked");
		
		if(!dmiEnabled.equals("checked"))
		{
			DebugOutput.log(IdentificationComponent.identificationDebug, 20, "DMI Device Identification skiped (DMI DISABLED GLOBALLY) on " + dbgIdStr);
			return;
		}
		
		if (deviceObject.getIpAddressCount() == 0 || deviceObject.getWorkingAddress() == null) {
			DebugOutput.log(IdentificationComponent.identificationDebug, 20, "DMI Device Identification skiped no IP address for " + dbgIdStr);
			return;
		}

		// A flag of 0 means protocol detection found no DMI, so querying the identification table
		// would be pointless.
		int nDmiFlag = deviceObject.getDmiEnabled();
		if(nDmiFlag == 0)
		{
			DebugOutput.log(IdentificationComponent.identificationDebug, 20, "DMI Device Identification skiped dmi not detected on " + dbgIdStr);
			return;
		}

		myDebug.log(15, "DMI STM Device Identification starting for " + dbgIdStr);

		DmiRequest dmiReq = new DmiRequest ();
		dmiReq.setNetAddress(deviceObject.getWorkingAddress());
		dmiReq.setRpcType       ("dce");
		dmiReq.setTransportType ("ncacn_ip_tcp");
		dmiReq.setUseEnumStrings(true);

		DmiResponse dmiRespObj = null;

		try
		{
			//Connect to the device and make the request.
			boolean dmiInstrumented = dmiReq.connect();
			if(!dmiInstrumented)
			{
				DebugOutput.log(IdentificationComponent.identificationDebug, 5, "DMI STM Identification: Failed to connect.");
				return;
			}

			//Look for DMI values that uniquely identify the MIF,
			//reading the identifying entries from the database table.
			boolean				productTypeFound = false;
			int					productType     = 2;
			String				productName     = "";
			
			String dmiKEYHolder = "";
			//Sentinel priority; bestPriority holds the best (lowest number) priority matched so far.
			int lowestPriority = 10000;

			// bestPriority starts at the sentinel 10000. A matching row wins only with a priority
			// strictly below it and not -1, so a row with priority 10000 or more can never be
			// chosen.
			int bestPriority = lowestPriority;
			int newPriority = -1;


			int iCount = DmiDeviceIdentifyTable.GetDmiDevIDTableEntryCount();

			// Rows are addressed by the string keys "1" through iCount. A count of 0 sends no
			// request and leaves the device unidentified.
			for(int i=1; i<=iCount; i++)
			{
				dmiReq.clearRequest();
				boolean bGotDmiMifRequest1 = false;
				boolean bGotDmiMifRequest2 = false;
				boolean bGotDmiMifRequest3 = false;

				String dmiKEY = i + ""; // start with 1 and keep incrementing
				String sValue1 = "";
				int    iIndex1 = 0;
				String sValue2 = "";
				int    iIndex2 = 0;
				String sValue3 = "";
				int    iIndex3 = 0;

				//extract information for getting the component, group, subgroup, attribute and value if necessary.
				String sComponent = DmiDeviceIdentifyTable.GetComp1(dmiKEY);
				String sGroup = DmiDeviceIdentifyTable.GetGroup1(dmiKEY);
				String sSGroup = DmiDeviceIdentifyTable.GetSGroup1(dmiKEY);
				String sAttrib = DmiDeviceIdentifyTable.GetAttrib1(dmiKEY);
				String sIndex = DmiDeviceIdentifyTable.GetIndex1(dmiKEY);

				// The first attribute is mandatory. A null in any of its five fields, or all four
				// names being empty, skips the row; an index alone does not make it usable.
				if (null == sComponent || null == sGroup || null == sSGroup || null == sAttrib || null == sIndex)
				{
					DebugOutput.log(IdentificationComponent.identificationDebug, 5, "DMI Identification: Probable database error as MIF element has null components.");
					continue;
				}
				if( 0    == sComponent.length() &&
					0    == sGroup.length() &&
					0    == sSGroup.length()  &&
					0    == sAttrib.length() )
				{
					DebugOutput.log(IdentificationComponent.identificationDebug, 5, "DMI Identification: Probable database error as MIF element has all null length components.");
					continue;
				}

				sValue1 = DmiDeviceIdentifyTable.GetVal1(dmiKEY);

				//Ensure that indexed elements are counted correctly.
				if(sIndex.length()!= 0)
				{
					try{
						// A non-numeric index is logged and leaves the index at 0, meaning
						// non-indexed. For example, "3" gives iIndex1 = 3, so the attribute is
						// requested as a table and its value is later taken from the table item
						// whose index id is 3.
						iIndex1 = Integer.valueOf(sIndex).intValue();
					}
					catch(java.lang.NumberFormatException e) {
						DebugOutput.log(IdentificationComponent.identificationDebug, 10, "DMI DEV ID REQ " + e);
					}
				}

				bGotDmiMifRequest1 = true;
				dmiReq.addDmiAttribute(sComponent, sGroup, sSGroup, sAttrib, iIndex1>0);

				sComponent = DmiDeviceIdentifyTable.GetComp2(dmiKEY);
				sGroup = DmiDeviceIdentifyTable.GetGroup2(dmiKEY);
				sSGroup = DmiDeviceIdentifyTable.GetSGroup2(dmiKEY);
				sAttrib = DmiDeviceIdentifyTable.GetAttrib2(dmiKEY);
				sIndex = DmiDeviceIdentifyTable.GetIndex2(dmiKEY);

				// The second attribute is added only when all five fields are non-null and at
				// least one name is non-empty. The third requires the second, so a row cannot use
				// slot 3 while leaving slot 2 empty.
				if(null != sComponent && null != sGroup && null != sSGroup && null != sAttrib && null != sIndex)
				{
					if(bGotDmiMifRequest1)
					{
						if(sComponent.length()!= 0 ||
						   sGroup.length()    != 0 ||
						   sSGroup.length()   != 0 ||
						   sAttrib.length()   != 0)
						{
							sValue2 = DmiDeviceIdentifyTable.GetVal2(dmiKEY);

							//Ensure that indexed elements are counted correctly.
							if(sIndex.length()!= 0)
							{
								try{
									iIndex2 = Integer.valueOf(sIndex).intValue();
								}
								catch(java.lang.NumberFormatException e) {
									DebugOutput.log(IdentificationComponent.identificationDebug, 10, "DMI DEV ID REQ " + e);
								}
							}

							bGotDmiMifRequest2 = true;
							dmiReq.addDmiAttribute(sComponent, sGroup, sSGroup, sAttrib, iIndex2>0);
						}
					}
				}

				sComponent = DmiDeviceIdentifyTable.GetComp3(dmiKEY);
				sGroup = DmiDeviceIdentifyTable.GetGroup3(dmiKEY);
				sSGroup = DmiDeviceIdentifyTable.GetSGroup3(dmiKEY);
				sAttrib = DmiDeviceIdentifyTable.GetAttrib3(dmiKEY);
				sIndex = DmiDeviceIdentifyTable.GetIndex3(dmiKEY);

				if(null != sComponent && null != sGroup && null != sSGroup && null != sAttrib && null != sIndex)
				{
					if(bGotDmiMifRequest2)
					{
						if(sComponent.length()!= 0 ||
						   sGroup.length()    != 0 ||
						   sSGroup.length()   != 0 ||
						   sAttrib.length()   != 0)
						{

							sValue3 = DmiDeviceIdentifyTable.GetVal3(dmiKEY);

							//Ensure that indexed elements are counted correctly.
							if(sIndex.length()!= 0)
							{
								try{
									iIndex3 = Integer.valueOf(sIndex).intValue();
								}
								catch(java.lang.NumberFormatException e) {
									myDebug.log(10, "DMI DEV ID REQ " + e);
								}
							}

							bGotDmiMifRequest3 = true;
							dmiReq.addDmiAttribute(sComponent, sGroup, sSGroup, sAttrib, iIndex3>0);
						}
					}
				}

				// Exceptions from Send or parsing are not caught per row. They leave the loop
				// through the outer catch, which abandons the whole scan.
				dmiReq.Send();
				dmiRespObj = dmiReq.parseResponseData();

				//Make sure that the request was answered
				if(dmiRespObj == null || dmiRespObj.getIsError() || dmiRespObj.getFirst() == null)
				{
					// An unanswered or failed request skips only this row; the scan continues with
					// the next key.
					continue;
				}

				String	sDmiRespValue1 = null;
				String	sDmiRespValue2 = null;
				String	sDmiRespValue3 = null;
				DmiResponseAttr dmiRespAttr = null;
				DmiResponseAttr	dmiTabRespAttr = null;
				int iTabIndex;

				// Values are paired with attributes by position: getFirst() for the first
				// attribute added, then two successive getNext() calls for the second and third.
				dmiRespAttr = dmiRespObj.getFirst();

				if(dmiRespAttr != null)
				{
					if(dmiRespAttr.getIsTable() == true)
					{
						dmiTabRespAttr = dmiRespAttr.getFirstTableItem();
						while(dmiTabRespAttr != null)
						{
							// For a table attribute, only the item whose index id equals the
							// requested index supplies the value. If no item matches, the value
							// stays null.
							iTabIndex = dmiTabRespAttr.getIndexId();
							if(iTabIndex == iIndex1)
							{
								sDmiRespValue1 = dmiTabRespAttr.getValue();
								break;
							}
							dmiTabRespAttr = dmiRespAttr.getNextTableItem();
						}
					}
					else
					{
						sDmiRespValue1 = dmiRespAttr.getValue();
					}
				}

				dmiRespAttr = dmiRespObj.getNext();

				if(dmiRespAttr != null)
				{
					if(dmiRespAttr.getIsTable() == true)
					{
						dmiTabRespAttr = dmiRespAttr.getFirstTableItem();
						while(dmiTabRespAttr != null)
						{
							iTabIndex = dmiTabRespAttr.getIndexId();
							if(iTabIndex == iIndex2)
							{
								sDmiRespValue2 = dmiTabRespAttr.getValue();
								break;
							}
							dmiTabRespAttr = dmiRespAttr.getNextTableItem();
						}
					}
					else
					{
						sDmiRespValue2 = dmiRespAttr.getValue();
					}
				}

				dmiRespAttr = dmiRespObj.getNext();

				if(dmiRespAttr != null)
				{
					if(dmiRespAttr.getIsTable() == true)
					{
						dmiTabRespAttr = dmiRespAttr.getFirstTableItem();
						while(dmiTabRespAttr != null)
						{
							iTabIndex = dmiTabRespAttr.getIndexId();
							if(iTabIndex == iIndex3)
							{
								sDmiRespValue3 = dmiTabRespAttr.getValue();
								break;
							}
							dmiTabRespAttr = dmiRespAttr.getNextTableItem();
						}
					}
					else
					{
						sDmiRespValue3 = dmiRespAttr.getValue();
					}
				}

				// Each match starts as true, so an attribute that was not requested, a null
				// response or table value, or a rule outside 1–4 never rules a row out.
				boolean bMatch1 = true;
				boolean bMatch2 = true;
				boolean bMatch3 = true;

				int dmiRule = 0;

				if(bGotDmiMifRequest1)
				{
					if(null != sDmiRespValue1 && null != sValue1)
					{
						dmiRule = DmiDeviceIdentifyTable.GetRule1(dmiKEY);
						// Rules: 1 is a prefix match, 2 a substring match, 3 exact equality and 4
						// a suffix match. For response "ProLiant DL380" and table value "DL380",
						// rules 2 and 4 match while rules 1 and 3 do not.
						if(1 == dmiRule)
						{
							bMatch1 = sDmiRespValue1.startsWith(sValue1);
						}
						else if(2 == dmiRule)
						{
							if(-1 == sDmiRespValue1.indexOf(sValue1))
								bMatch1 = false;
						}
						else if(3 == dmiRule)
						{
							bMatch1 = sDmiRespValue1.equals(sValue1);
						}
						else if(4 == dmiRule)
						{
							bMatch1 = sDmiRespValue1.endsWith(sValue1);
						}
					}
				}

				if(bGotDmiMifRequest2)
				{
					if(null != sDmiRespValue2 && null != sValue2)
					{
						dmiRule = DmiDeviceIdentifyTable.GetRule2(dmiKEY);
						if(1 == dmiRule)
						{
							bMatch2 = sDmiRespValue2.startsWith(sValue2);
						}
						else if(2 == dmiRule)
						{
							if(-1 == sDmiRespValue2.indexOf(sValue2))
								bMatch2 = false;
						}
						else if(3 == dmiRule)
						{
							bMatch2 = sDmiRespValue2.equals(sValue2);
						}
						else if(4 == dmiRule)
						{
							bMatch2 = sDmiRespValue2.endsWith(sValue2);
						}
					}
				}

				if(bGotDmiMifRequest3)
				{
					if(null != sDmiRespValue3 && null != sValue3)
					{
						dmiRule = DmiDeviceIdentifyTable.GetRule3(dmiKEY);
						if(1 == dmiRule)
						{
							bMatch3 = sDmiRespValue3.startsWith(sValue3);
						}
						else if(2 == dmiRule)
						{
							if(-1 == sDmiRespValue3.indexOf(sValue3))
								bMatch3 = false;
						}
						else if(3 == dmiRule)
						{
							bMatch3 = sDmiRespValue3.equals(sValue3);
						}
						else if(4 == dmiRule)
						{
							bMatch3 = sDmiRespValue3.endsWith(sValue3);
						}
					}
				}

				if(bMatch1 && bMatch2 && bMatch3)
				{
					//remember the best priority match found so far
					newPriority = DmiDeviceIdentifyTable.GetPriority(dmiKEY) ;
					// Ties keep the earlier row because the comparison is strict. A priority of -1
					// never replaces the current best.
					if(newPriority < bestPriority && -1 != newPriority)
					{
						bestPriority = newPriority;
						dmiKEYHolder = dmiKEY;
					}
					// priority 1 cannot be beaten, stop searching
					if(1 == newPriority)
					{
						break;
					}
				}
			}

			// True only if some row matched with a usable priority, in which case dmiKEYHolder
			// holds that row's key.
			if(lowestPriority > bestPriority)
			{
				productType = DmiDeviceIdentifyTable.GetProductType(dmiKEYHolder);
				int productSubType = DmiDeviceIdentifyTable.GetProductSubType(dmiKEYHolder);
				productName = DmiDeviceIdentifyTable.GetProductModel(dmiKEYHolder);
				
				// A row that won but has type -1 or an empty model records nothing.
				if(-1 != productType && null != productName && 0 != productName.length())
				{
					if(myDebug.check(15))
					{
					}

					// Setting up the Node Type

					MxEnum curEnum = NodeTypeMapper.getDefaultMapper().getByOrdinal(productType);

					// The stored ordinals are turned into names through the default node type and
					// subtype mappers before being recorded.
					String productTypeStr = curEnum.toString();


					curEnum = NodeSubTypeMapper.getDefaultMapper().getByOrdinal(productSubType);

					String productSubTypeStr = curEnum.toString();

					// A failure while adding the URL is logged, and the identification is still
					// recorded afterwards.
					try
					{
						// if there was any STM URL found, add it too
						STMUtil.addUrl(deviceObject, DmiDeviceIdentifyTable.GetMgmtUrl(dmiKEYHolder), "");		
					}
					catch (Exception e)
					{
						myDebug.exception(e);
						myDebug.log(15, "could not add stm url");
					}
					
					
					stateObject.addIdStateInfo(productTypeStr, productSubTypeStr, productName, 50);
					myDebug.log(15, "DMI STM Identification on " + dbgIdStr + " is " + productName);
				}
			}
		}

		catch(Exception ex)
		{
			// An exception anywhere in the scan or in recording ends identification with only a
			// log entry; state is added only at the very end, so no partial result is stored.
			DebugOutput.log(IdentificationComponent.identificationDebug, 2, "EXCEPTION in DMI Device Identification, get data  " + ex);
		}
		finally
		{
			//disconnect the object
			dmiReq.close();
		}
    }
}
