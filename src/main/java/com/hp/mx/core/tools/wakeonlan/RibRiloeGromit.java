package com.hp.mx.core.tools.wakeonlan;

import com.hp.mx.core.tools.identification.mgmtproc.MgmtProcessorParser;

import org.jdom.Element;

/**
 * Power control of a host through its management processor. The processor's XML data page
 * (http://mp/xmldata?item=All, see MgmtProcessorParser) tells the host power state from its
 * HSI/PWR element ("on", "off" or "standby"); this product has no command channel to the
 * processor's power control, so wakeHost reports that it cannot switch the host on unless the
 * processor already reports it on.
 */
public class RibRiloeGromit
{
    /** "ok" when the host is on, else the reason it could not be woken. */
    public String wakeHost(String mpAddress)
    {
        String state = getHostPowerState(mpAddress);
        // "ok" only when the host is already on. Nothing here switches it on.
        if ("on".equals(state))
            return "ok";
        return "no power control through the management processor at " + mpAddress + " (host power " + state + ")";
    }

    /** "on", "off", "standby", or "unknown" when the processor gives no power state. */
    public String getHostPowerState(String mpAddress)
    {
        MgmtProcessorParser mpp = new MgmtProcessorParser();
        // Asks the processor for its whole XML data page.
        mpp.setXmlData(mpp.sendTheRequest("http://" + mpAddress + "/xmldata?item=All"));
        Element root = mpp.getXmlRootElement();
        Element hsi = root == null ? null : root.getChild("HSI");
        String pwr = hsi == null ? null : hsi.getChildTextTrim("PWR");
        // No root, no HSI or an empty PWR all give "unknown". Other values are lowercased, so "ON"
        // becomes "on".
        return pwr == null || pwr.length() == 0 ? "unknown" : pwr.toLowerCase();
    }
}
