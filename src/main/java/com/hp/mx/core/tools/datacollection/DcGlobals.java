package com.hp.mx.core.tools.datacollection;

import com.hp.mx.utilities.DebugOutput;
import com.hp.mx.utilities.DebugSubsystem;

/**
 * Debug subsystems shared by the data collection classes.
 */
public class DcGlobals
{
	/**
	 * Looked up once, when the class loads, and shared by every caller.
	 */
	public static DebugSubsystem dcDebug = DebugOutput.getDebugSubsystem("DeviceDataCollection");
	public static DebugSubsystem roDebug = DebugOutput.getDebugSubsystem("DcROManager");
}
