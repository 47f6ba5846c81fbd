package com.hp.mx.core.tools.datacollection;

import com.hp.mx.core.protocol.snmp.SnmpResponseVarBind;
import com.hp.mx.core.taskmanager.MxRunnableTask;

import java.util.Vector;

/**
 * A polled item's handler (named by the item's HandlerClass): parses what a protocol returned
 * for the item and writes it to the device's collected data.
 */
public interface DataCollectorHandlerInterface
{
	PolledDataResponse parseRetrievedSNMPData(SnmpResponseVarBind vb, DCPolledItems dcObject);

	PolledDataResponse parseRetrievedDMIData(String responseValue, String responseId, DCPolledItems dcObject);

	/** Writes the current value; also adds the response to optStorage when that is not null. */
	boolean writeData(int DeviceKey, PolledDataResponse parsedResponse, DCPolledItems dcObject, Vector optStorage, MxRunnableTask myTask);

	boolean writeHistoricalData(int DeviceKey, PolledDataResponse parsedResponse, DCPolledItems dcObject, Vector optStorage, MxRunnableTask myTask);

	/** Writes the value into the CIM table of the item's CimHandlerInfo, for the snapshot given. */
	boolean writeCimData(int DeviceKey, long snapShotId, PolledDataResponse parsedResponse, DCPolledItems dcObject, Vector optStorage, MxRunnableTask myTask, Vector myKeys);

	void setRetrievedDataError(int errorCode, int protocolType, DCPolledItems dcObject, Vector optStorage, MxRunnableTask myTask);

	/** Marks the item's stored values of the device so that a later clean removes those not rewritten. */
	void markDeviceDataForClean(int DeviceKey, DCPolledItems dcObject, Vector optStorage, MxRunnableTask myTask);

	void cleanMarkedDeviceData(int DeviceKey, DCPolledItems dcObject, Vector optStorage, MxRunnableTask myTask);
}
