package com.hp.mx.core.tools.polling;

import com.hp.mx.core.taskmanager.TaskUserParameters;
import com.hp.mx.core.utilities.xmlserialize.XeXmlException;
import com.hp.mx.core.utilities.xmlserialize.XeXmlHelper;

import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import org.w3c.dom.Node;

/**
 * The parameters of a status polling task: the polling protocols it runs (PollingProtocols, in
 * order). An empty list runs every loaded polling plug-in. Only the names of the enabled
 * protocols are kept in the task's XML form.
 */
public class HardwareStatusPollingTaskModel extends TaskUserParameters
{
    static final long serialVersionUID = 1L;
    private Vector pollingProtocols = new Vector();

    public Vector getPollingProtocols() { return pollingProtocols; }
    /**
     * Null becomes an empty list, which runs every loaded plug-in.
     */
    public void setPollingProtocols(Vector v) { pollingProtocols = v == null ? new Vector() : v; }

    public String writeXeXmlDataString()
    {
        Vector names = new Vector();
        for (Iterator it = pollingProtocols.iterator(); it.hasNext(); )
        {
            PollingProtocols pp = (PollingProtocols)it.next();
            // Disabled protocols are not written, so a list with none enabled reads back empty and
            // then runs every plug-in.
            if (pp.isEnabled())
                names.add(pp.getProtocolName());
        }
        StringBuffer sb = new StringBuffer();
        sb.append(XeXmlHelper.classHeader(this.getClass().getName(), "1.0"));
        sb.append(XeXmlHelper.stringListProperty("pollingProtocols", names));
        sb.append(XeXmlHelper.classTrailer());
        return sb.toString();
    }

    /** Takes the named protocols from the loaded polling plug-ins; unknown names are dropped. */
    public void readXeXmlData(Node n) throws XeXmlException
    {
        List names = XeXmlHelper.getStringListByName("pollingProtocols", n);
        pollingProtocols = new Vector();
        // No stored property leaves the list empty.
        if (names == null)
            return;
        Vector loaded = PollingProtocolsUtility.getDefaultManager().getProtocolObjects();
        for (Iterator it = names.iterator(); it.hasNext(); )
        {
            String name = (String)it.next();
            // Names match case-insensitively and follow the stored order; a name matching several
            // loaded protocols adds each of them.
            for (int i = 0; i < loaded.size(); i++)
                if (((PollingProtocols)loaded.get(i)).getProtocolName().equalsIgnoreCase(name))
                    pollingProtocols.add(loaded.get(i));
        }
    }
}
