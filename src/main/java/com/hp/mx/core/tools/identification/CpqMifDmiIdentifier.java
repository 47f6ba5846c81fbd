/*
 * Identifies a networked device over DMI by reading its system MIF data, then records a device
 * type, a model name, OS details and a serial number into the shared identification state.
 * identifyNode returns early when the host OS is not Windows, when DMI checks are disabled
 * globally, when the device has no working IP address or when DMI was not detected on the device.
 * Otherwise it sends up to three requests on one connection: a manufacturer, version and product
 * query; a form-factor query; and, only if a product type was found, an OS and serial-number
 * query. The connection is closed in a finally block, and any exception is logged and swallowed,
 * so a failure adds no identification entry.
 */
package com.hp.mx.core.tools.identification;

import com.hp.mx.core.nodemanager.Device;
import com.hp.mx.core.nodemanager.NodeTypeMapper;
import com.hp.mx.core.protocol.dmi.DmiRequest;
import com.hp.mx.core.protocol.dmi.DmiResponse;
import com.hp.mx.core.protocol.dmi.DmiResponseAttr;
import com.hp.mx.database.GlobalSettings;
import com.hp.mx.utilities.DebugOutput;
import com.hp.mx.utilities.MxCMS;
import com.hp.mx.utilities.enum_.MxEnum;

/**
 * 
 * <pre>
 * Implementation for the IdentifierIfc. This plugin only runs on a windows CMS.
 * It sets up the dmi connection and reads the Compaq PC Systems MIF data
 * to identify the device type, OS data and serial number.
 *
 * </pre>
 *
 */
public class CpqMifDmiIdentifier extends BaseIdentifier {

	  


	/**
	 * Dmi objects handles transport data and parsing and all that good stuff
	 * <pre>
	 * </pre>
	 * @param tcpDevice Node Manager device object whose IP we need 
	 * @param stateObject receives the identification results
	 */

	public void identifyNode(Device tcpDevice, DeviceIdentificationData stateObject) {
		String modelName = "";
		String deviceTypeStr = null;

		// Built before the first check so that every log line below can name the thread and the
		// device.
		dbgIdStr = new StringBuffer("ID#").append(this.myThreadIdentifier)
			.append(" ").append(tcpDevice.getDeviceName()).toString();
		
		if (MxCMS.isWindows() == false) {
			myDebug.log(15,  
					"non-windows dmi cms ");
			return;
		}
	
		
		
		// now allow user a global way to turn off the dmi identification for systems that
		// have mis functioning data set such that the subsequently computed data is null
		// or otherwise corrupted
		String dmiEnabled = GlobalSettings.getProperty("dmi_check_state", "checked");
	      
	    // A missing setting defaults to "checked", so only an explicit different value disables
	    // this plugin.
	    if (!dmiEnabled.equals("checked")) {
	    	DebugOutput.log(IdentificationComponent.identificationDebug, 
	    			20,
	    			new StringBuffer().
	    				append("DMI Device Identification skiped (DMI DISABLED GLOBALLY) on ")
	    					.append(dbgIdStr).toString());
	    	return;
	    }


		
		

		// Identification for IP addressed devices only
		if (tcpDevice.getIpAddressCount() ==0 || tcpDevice.getWorkingAddress() ==null) {
			// Every request below is sent to the working address, so a device without one cannot
			// be queried.
			DebugOutput.log(IdentificationComponent.identificationDebug,
							20, 
							new StringBuffer().
									append("DMI Device Identification skiped no IP address for ")
									.append(dbgIdStr).toString());
			return;
		}

		
		// a dmi flag of 0 means dmi was not detected on the device, so bail
		int nDmiFlag = tcpDevice.getDmiEnabled();
		if (nDmiFlag == 0) {
			DebugOutput.log(IdentificationComponent.identificationDebug,
				20, 
				new StringBuffer().append("DMI Device Identification skiped dmi not detected on ")
						.append(dbgIdStr).toString());

			return;
		}
		myDebug.log(15,  
			"CPQ DMI Device Identification starting for " +  dbgIdStr);

			// Settings must be applied before connect, which happens inside the try block so the
			// finally block closes the request on every path.
			DmiRequest dmiReq = new DmiRequest();
			
			dmiReq.setNetAddress(tcpDevice.getWorkingAddress());			

			dmiReq.setRpcType("dce");
			dmiReq.setTransportType("ncacn_ip_tcp");
			dmiReq.setUseEnumStrings(true);

			DmiResponse dmiRespObj = null;

		
			try {
				// The default ordinal used when no keyword below matches, passed later to the node
				// type mapper.
				int productType = 2;
				String productName = "";
				boolean productTypeFound = false;
				
				// This return still runs the finally block, so close is called even when the
				// connection failed.
				boolean dmiInstrumented = dmiReq.connect();
				if (!dmiInstrumented) {
					DebugOutput.log(IdentificationComponent.identificationDebug, 5, 
							"Cpq DMI Identification: Failed to connect.");
					return;
					
				}					
			

				//	DMI ID info
				dmiReq.clearRequest();

				//Now try for products type
				dmiReq.addDmiAttribute("Compaq PC Systems MIF",
					"DMTF|ComponentID",
					"",
					"Manufacturer",
					false);
			
				dmiReq.addDmiAttribute("Compaq PC Systems MIF",
					"DMTF|ComponentID",
					"",
					"Version",
					false);
				
				dmiReq.addDmiAttribute("Compaq PC Systems MIF",
						"DMTF|ComponentID",
						"",
						"Product",
						false);
			
				//	Attribute Values Test:

				dmiReq.Send();
				// Response attributes come back in the order they were added, so getFirst gives
				// the manufacturer and each getNext gives the next of version and product.
				dmiRespObj = dmiReq.parseResponseData();

				String sProductName = null;
				String sVersion = null;
				String sProduct = null;

				productType = 2;
				// Values For display
				if (dmiRespObj !=null && 
						dmiRespObj.getIsError() == false &&
							dmiRespObj.getFirst() != null)	{
					DmiResponseAttr dmiRespAttr = dmiRespObj.getFirst();

					if (dmiRespAttr != null && dmiRespAttr.getIsTable() == false) {				
						sProductName = dmiRespAttr.getValue();
						if (sProductName != null && sProductName.length()> 0) {
							// Any non-empty manufacturer sets the vendor flag, but model and type
							// are derived only when it starts with the expected manufacturer
							// prefix.
							stateObject.setIsCompaqAndHpDevice(true);
							//Product Name is Compaq
							if (sProductName.startsWith("Compaq")) {
								dmiRespAttr = dmiRespObj.getNext();
								if (dmiRespAttr != null && dmiRespAttr.getIsTable() == false) {
									sVersion = dmiRespAttr.getValue();
									if (sVersion != null) {
										//Test Version Values
										if (-1 != sVersion.indexOf("Deskpro")) {
											// A version string containing the desktop-line marker
											// is taken as the model name, and the product
											// attribute is not read.
											productName = sVersion;
											productTypeFound = true;
										}
										else {
											//Version not Deskpro, test for Product Values
											dmiRespAttr = dmiRespObj.getNext();
											if (dmiRespAttr != null && dmiRespAttr.getIsTable() == false) {
												sProduct = dmiRespAttr.getValue();
												if (sProduct != null) {
													//Test Product Values
													if ((5 >= sProduct.length()) &&
															(-1 == sProduct.indexOf("iPaq"))) {
														// A product string of five characters or fewer
														// without the handheld marker is replaced by a
														// generic client name; for example "12345" becomes
														// the generic name, while a longer string is kept as
														// is.
														productName = "Compaq client";
													}
													else {
														productName = sProduct;
													}
													productTypeFound = true;
												}
											}
										}
									}
								}
								//Product Description
								sProduct = productName.toUpperCase();

								// Keywords are tested in order, and the first match sets the
								// ordinal. An empty productName matches none of them, so the type
								// stays at 2; for example "SERVER WORKSTATION" gives 1, not 3.
								if (-1 != sProduct.indexOf("SERVER") ||
									-1 != sProduct.indexOf("PROLIANT")) {
									productType = 1;
								}
								else if (-1 != sProduct.indexOf("DESKTOP")) {
									productType = 2;
								}
								else if (-1 != sProduct.indexOf("LAPTOP") ||
									-1 != sProduct.indexOf("NOTEBOOK") ||
									-1 != sProduct.indexOf("PORTABLE")) {
									productType = 4;
								}
								else if (-1 != sProduct.indexOf("WORKSTATION")) {
									productType = 3;
								}
								
							}							
						}
					}
				}

				//Now Check FORM FACTOR for well known portables that don't generally have portable in their string
				dmiReq.clearRequest();
					// The wildcard group and attribute "1" read the enclosure form factor for any
					// component. This query runs even when the manufacturer check above failed.
					dmiReq.addDmiAttribute("*",
					"DMTF|System Enclosure|*",
					"",
					"1",
					false);

				dmiReq.Send();
				dmiRespObj = dmiReq.parseResponseData();
			
				

				String sFormFactor = null;
			
				if (dmiRespObj != null && 
						dmiRespObj.getIsError() == false &&	
						dmiRespObj.getFirst() != null)	{

					DmiResponseAttr dmiRespAttr = dmiRespObj.getFirst();

					if (dmiRespAttr != null && dmiRespAttr.getIsTable() == false) {
						sFormFactor = dmiRespAttr.getValue();
						if (sFormFactor != null &&
								(sFormFactor.equalsIgnoreCase("portable") || 
										sFormFactor.equalsIgnoreCase("laptop") || 
										sFormFactor.equalsIgnoreCase("notebook"))) {			
							
							// The model name is kept if one was already found, and a default is
							// used only when it is still empty.
							if (0 == productName.length()) {
								productName = "Laptop";
							}
							// A portable form factor overrides any type set from keywords, and it
							// alone is enough for the device to count as identified.
							productType = 4;
							productTypeFound = true;

							DebugOutput.log(IdentificationComponent.identificationDebug, 25, 
									"Cpq DMI Identification :  " +  this.dbgIdStr
									+  " is actually a PORTABLE because its formfactor returned " 
									+ sFormFactor);

						}
					}			
				}

				// When nothing was found, no entry is added, so other plugins' results stand
				// alone.
				if (true == productTypeFound) {

					//Now get OS Data
					dmiReq.clearRequest();
			
					// The four attributes are read back in this order: OS name, OS version, OS
					// description, then serial number.
					dmiReq.addDmiAttribute("Compaq PC Systems MIF",
						"DMTF|Operating System|*",
						"",
						"Operating System Name",
						false);

					dmiReq.addDmiAttribute("Compaq PC Systems MIF",
						"DMTF|Operating System|*",
						"",
						"Operating System Version",
						false);

					dmiReq.addDmiAttribute("Compaq PC Systems MIF",
						"DMTF|Operating System|*",
						"",
						"Operating System Description",
						false);
				
					//Now Get The Serial Number
					dmiReq.addDmiAttribute("Compaq PC Systems MIF",
						"DMTF|ComponentID",
						"",
						"Serial Number",
						false);
					
					dmiReq.Send();
					dmiRespObj = dmiReq.parseResponseData();
	
					if (dmiRespObj != null &&	
							dmiRespObj.getIsError() == false && 
								dmiRespObj.getFirst() != null) {																	
						// OsName
						DmiResponseAttr dmiRespAttr = dmiRespObj.getFirst();
						if (dmiRespAttr != null && 
								dmiRespAttr.getIsTable() == false) {
							String osName = dmiRespAttr.getValue();
							if (osName != null && 
									osName.length() > 0) {
								// Fills each field only if it is still null or empty, so a value
								// already stored in the state object is never overwritten here.
								if (stateObject.getOSName() == null || 
										stateObject.getOSName().length() == 0) { 
									stateObject.setOSName(osName);
									
									String osNameLc = osName.toLowerCase();
									
									// The substring tests run in order against the lower-cased
									// name, so the first match sets vendor and type; a name
									// matching none of them gets only the OS name.
									if (osNameLc.indexOf("windows") !=  -1) {
										stateObject.setOSVendor("Microsoft");
										stateObject.setOSType("WINNT");
									} else if (osNameLc.indexOf("red") !=  -1) {
										stateObject.setOSVendor("RedHat");
										stateObject.setOSType("LINUX");
									}else if (osNameLc.indexOf("debian") !=  -1) {
										stateObject.setOSVendor("Debian");
										stateObject.setOSType("LINUX");
									}else if (osNameLc.indexOf("novel") !=  -1) {
										stateObject.setOSVendor("Novel");
										stateObject.setOSType("NOVEL");
									}else if (osNameLc.indexOf("tru64") !=  -1) {
										stateObject.setOSVendor("HP");
										stateObject.setOSType("Tru64");
									}else if (osNameLc.indexOf("hp") !=  -1) {
										stateObject.setOSVendor("HP");
									}else if (osNameLc.indexOf("compaq") !=  -1) {
										stateObject.setOSVendor("HP");
									}
									
										
								 }
							}					
						}

						// OsVersion					
						dmiRespAttr = dmiRespObj.getNext();
						// Each following attribute is read with getNext, so this position-based
						// read depends on the request order above.
						if (dmiRespAttr != null && 
								dmiRespAttr.getIsTable() == false) {
							String osVer = dmiRespAttr.getValue();
							if (osVer != null && 
									osVer.length() > 0) {
								if (stateObject.getOSVersion() == null || 
										stateObject.getOSVersion().length() == 0) { 
									stateObject.setOSVersion(osVer);
								 }
							}
						}

						//	OsDescription
						dmiRespAttr = dmiRespObj.getNext();
						if (dmiRespAttr != null && 
								dmiRespAttr.getIsTable() == false) {
							String osDesc = dmiRespAttr.getValue();
							if (osDesc != null && osDesc.length() > 0) {
								if (stateObject.getOSDescription() == null || 
										stateObject.getOSDescription().length() == 0) { 
									stateObject.setOSDescription(osDesc);
								 }
							}
						}

						//	Serial Number
						dmiRespAttr = dmiRespObj.getNext();
						// The serial number is the fourth attribute, added to the same request as
						// the OS fields.
						if (dmiRespAttr != null && dmiRespAttr.getIsTable() == false) {
							String serNum = dmiRespAttr.getValue();
							if (serNum != null && serNum.length() > 0) {
								if (stateObject.getSerialNumber() == null || 
										stateObject.getSerialNumber().length() == 0) { 
									stateObject.setSerialNumber(serNum);
								 }
							}
						}
					}
			
					DebugOutput.log(IdentificationComponent.identificationDebug, 15, 
							new StringBuffer().append("CPQ  DMI Identification on ").append(dbgIdStr)
								.append(" is ").append(productName).toString());
				
					// The keyword or form-factor ordinal (1 to 4) is turned into the mapper's type
					// name, which is then stored as the device type.
					MxEnum curEnum = NodeTypeMapper.getDefaultMapper().getByOrdinal(productType);
				
					String productTypeStr = curEnum.toString();
				
					// The sub-type is passed as null, so IdStateInfo stores it as an empty string.
					stateObject.addIdStateInfo(productTypeStr, null, productName, DeviceIdentificationData.ID_CONFIDENCE_HIGH);								
				}
				else {									
						DebugOutput.log(IdentificationComponent.identificationDebug, 15, 
							new StringBuffer().append("CPQ  DMI Identification on ").append(dbgIdStr)
								.append(" did not work").toString());

				}
				
			} catch (Exception ex) {
				// The exception is logged and swallowed, so a DMI failure never reaches the
				// caller.
				DebugOutput.log(IdentificationComponent.identificationDebug, 
						2,
						new StringBuffer().append("EXCEPTION in DMI Device Identification, get data  ")
							.append(ex).toString());			
			}
			finally {
				// Runs on every exit from the try block, including the early return after a failed
				// connect.
				dmiReq.close();
			}
	}

}
