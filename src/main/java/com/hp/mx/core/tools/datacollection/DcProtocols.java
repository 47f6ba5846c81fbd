/*
 * Records which detached CIM protocols apply to a device. The four flags are set only in the
 * constructor and have no setters, so they are fixed from then on. DcCoordinator always passes
 * false for HP-UX DMI and sets Linux WBEM only when neither WMI nor HP-UX applies.
 */
package com.hp.mx.core.tools.datacollection;

import java.io.Serializable;

/**
 * Which detached (CIM) collection protocols apply to a device.
 */
public class DcProtocols implements Serializable
{
	private boolean wmi;
	private boolean linuxWbem;
	private boolean hpuxWbem;
	private boolean hpuxDmi;

	public DcProtocols(boolean wmi, boolean linuxWbem, boolean hpuxWbem, boolean hpuxDmi)
	{
		this.wmi = wmi;
		this.linuxWbem = linuxWbem;
		this.hpuxWbem = hpuxWbem;
		this.hpuxDmi = hpuxDmi;
	}

	public boolean getWmiState() { return wmi; }
	public boolean getLinuxWbemState() { return linuxWbem; }
	public boolean getHpuxWbemState() { return hpuxWbem; }
	public boolean getHpuxDmiState() { return hpuxDmi; }
}
