package com.hp.mx.cli.utilities;

import com.hp.mx.cli.exceptions.MxUnknownHostException;
import com.hp.mx.core.nodemanager.MxIPAddress;
import com.hp.mx.core.nodemanager.MxInvalidIPAddressException;
import com.hp.mx.core.nodemanager.MxInvalidNodeNameException;
import com.hp.mx.core.nodemanager.MxNode;
import com.hp.mx.core.nodemanager.MxNodeName;
import com.hp.mx.utilities.MxGetHostName;
import com.hp.mx.utilities.debug.MxTracer;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Iterator;
import java.util.List;

/**
 * Provides Identify functionality for node identity Options: 
 * 0 No options specified 
 * 1 IP Address only 
 * 10 Host Name only 
 * 100 Node Name only
 * 11 IP Address and Host Name 
 * 101 IP Address and Node Name
 * 110 Host Name and Node Name
 * 111 IP Address, Host Name and Node Name
 */
public class MxIdentifyUtility
{

    /**
     * Tracer file debugging information
     */
    private final static String TRACER_NAME = "MxIdentifyUtility";

    /**
     * Debugging options for this class
     */
    private final static MxTracer DEBUG = new MxTracer(TRACER_NAME);

    /**
     * Builds a hostname and ip address of a node given node options
     * 
     * @param node
     *            - an MxNode object
     * @throws MxUnknownHostException
     *             when no node option is set or a host name cannot be resolved
     * @throws MxInvalidIPAddressException
     *             when the ip address is invalid or does not match the host name
     * @throws MxInvalidNodeNameException
     *             when no valid node name can be set
     */
    public static void normalize(MxNode node) throws MxInvalidNodeNameException, MxInvalidIPAddressException, MxUnknownHostException
    {
        final String METHOD_NAME = "normalize(MxNode)";

        DEBUG.enter(METHOD_NAME);

        int nodeOptions = 0;

        // Builds a three-digit flag out of the fields present: hundreds mean a node name, tens a
        // host name, ones an IP. A node name plus an IP gives 101. Only the node name check treats
        // "undefined" as unset.
        if (isSet(node.getNameString(), true))
        {
            nodeOptions += 100;
        }

        if (isSet(node.getHostName()))
        {
            nodeOptions += 10;
        }

        if (isSet(getIpAddress(node)))
        {
            nodeOptions += 1;
        }

        switch (nodeOptions)
        {
        case (0): // Nothing set
            // Nothing is available to resolve, so the empty host name marks that no identity was
            // given.
            throw new MxUnknownHostException("");

        case (1): // IP only
            String ipaddress = getIpAddress(node);
            InetAddress inetAddressForIpAddress = getInetAddressByAddress(ipaddress);
            // resolve the host name of the ip address and use it
            // as the host name when it is known
            if (inetAddressForIpAddress != null)
            {
                String hostNameOfipaddress = inetAddressForIpAddress.getCanonicalHostName().toLowerCase();
                // When reverse lookup fails, the canonical name comes back as the address text
                // itself, so the host name is only replaced when a real name was found.
                if (!hostNameOfipaddress.equals(ipaddress))
                {
                    node.setHostName(hostNameOfipaddress);
                }
                // The node name falls back to the resolved address text whenever the host name is
                // not a valid node name.
                setNodeName(node, node.getHostName(), getIpAddress(inetAddressForIpAddress));
            }
            else
            {
                throw new MxInvalidIPAddressException((getIpAddress(node)), "");
            }
            break;

        // Host Name only
        case (10): // Hostname only
            String hostName = node.getHostName();
            // Only the host name is available, so there is no second lookup to fall back on.
            InetAddress inetAddress = getByName(hostName, null);

            if (inetAddress != null)
            {
                // setting the ip address
                setIpAddress(node, inetAddress);

                // setting the canonical host name
                node.setHostName(inetAddress.getCanonicalHostName().toLowerCase());

                // The name as the user typed it, not the canonical name, is tried first as the
                // node name.
                setNodeName(node, hostName, getIpAddress(inetAddress));
            }
            else
            {
                throw new MxUnknownHostException(hostName);
            }
            break;

        // Ip Address and Host Name, one may never return hostname or
        // ip address
        case (11):
            // The IP is a fallback lookup target only when the host name fails to resolve.
            inetAddress = getByName(node.getHostName(), getIpAddress(node));
            if (inetAddress != null)
            {
                String nodeNameToUse = inetAddress.getHostName();

                // When the lookup returned a name equal to the given IP, the address could not be
                // reverse-resolved, so the user's host name is kept as the node name.
                if (nodeNameToUse.equals(getIpAddress(node)))
                {
                    nodeNameToUse = node.getHostName();
                }
                else if (inetAddress.getHostAddress().equals(getIpAddress(node)))
                {
                    node.setHostName(inetAddress.getCanonicalHostName().toLowerCase());
                }
                else
                {
                    throw new MxInvalidIPAddressException((getIpAddress(node)), "");
                }

                setNodeName(node, nodeNameToUse, getIpAddress(node));
            }
            else
            {
                throw new MxInvalidIPAddressException(getIpAddress(node), "");
            }
            break;

        case (100):
            inetAddress = getByName(node.getNameString(), null);
            if (inetAddress != null)
            {
                node.setHostName(inetAddress.getCanonicalHostName().toLowerCase());
                setIpAddress(node, inetAddress);
            }
            else
            {
                // The host name is filled in before the throw, so the node keeps that change even
                // though normalization fails.
                node.setHostName(node.getNameString());
                throw new MxUnknownHostException(node.getNameString());
            }
            break;

        case (101): // Node name and IP
            ipaddress = getIpAddress(node);
            inetAddressForIpAddress = getInetAddressByAddress(ipaddress);
            // resolve the host name of the ip address and use it
            // as the host name when it is known

            if (inetAddressForIpAddress != null)
            {
                String hostNameOfipaddress = inetAddressForIpAddress.getCanonicalHostName().toLowerCase();
                if (!hostNameOfipaddress.equals(ipaddress))
                {
                    node.setHostName(hostNameOfipaddress);
                }
            }
            else
            {
                throw new MxInvalidIPAddressException((getIpAddress(node)), "");
            }
            // The node name as given is kept unchanged; only the host name is updated here.
            break;

        case (110): // Nodename and hostname
            // When the host name fails to resolve, the node name is tried as the lookup target
            // instead.
            inetAddress = getByName(node.getHostName(), node.getNameString());
            if (inetAddress != null)
            {
                // setting the ip address
                setIpAddress(node, inetAddress);

                String hostName2 = inetAddress.getCanonicalHostName().toLowerCase();
                // setting the canonical host name
                node.setHostName(hostName2);
            }
            else
            {
                throw new MxUnknownHostException(node.getHostName());
            }
            break;

        case (111):
            boolean matchFound = false;
            List ipList = node.getIPAddressList();
            if (ipList != null)
            {
                DEBUG.log(10, "Verify host name and IP are correct " + node.getHostName());
                for (Iterator ipaddressIter = ipList.iterator(); ipaddressIter.hasNext();)
                {
                    String ipaddr = (String) ipaddressIter.next();
                    String hostNameForIpAddress = MxGetHostName.getHostname(ipaddr);
                    DEBUG.log(15, "Looking at host name of " + hostNameForIpAddress + " for " + ipaddr);
                    // This matches when the reverse name equals the host name, ignoring case, or
                    // when the host name is itself that IP.
                    if (hostNameForIpAddress.equalsIgnoreCase(node.getHostName()) || ipaddr.equals(node.getHostName()))
                    {
                        matchFound = true;
                        break;
                    }
                    else if (node.getHostName().startsWith(new StringBuffer().append(hostNameForIpAddress).append(".").toString()))
                    {
                        matchFound = true;
                        break;
                    }
                }
            }

            if (!matchFound)
            {
                // A null or empty address list also ends here, since matchFound stays false.
                throw new MxInvalidIPAddressException(getIpAddress(node), "");
            }
            break;

        default:
            break;
        }

        DEBUG.exit(METHOD_NAME);

    }

    /**
     * Return if string is set to something
     * 
     * @param value
     *            Value's state to check
     * @return false if not set
     */
    public static boolean isSet(String value)
    {
        return isSet(value, false);
    }

    /**
     * Return if string is set to something
     * 
     * @param value
     *            to check
     * @param nodeName
     *            If true, we will also check if it isn't equal to 'undefined'
     * @return false if not set
     */
    public static boolean isSet(String value, boolean nodeName)
    {
        // The literal "undefined" counts as unset only when nodeName is true.
        return (value != null && !value.equals("") && (nodeName == false || !value.equals("undefined")));
    }

    /**
     * Get IP Address
     * 
     * @param node
     *            Node from which we want to get the ip address
     * @return null if not set
     */
    public static String getIpAddress(MxNode node)
    {
        // Only the first address is treated as the node's address; with an empty array this
        // returns null, and isSet then reports it as not set.
        return (node.getIPAddressArray().length > 0) ? node.getIPAddressArray()[0] : null;
    }

    /**
     * Set the IP Address in position 0
     * 
     * @param node
     *            to assign the address to
     * @param inetAddress
     *            An InetAddress object
     */
    public static void setIpAddress(MxNode node, InetAddress inetAddress)
    {
        setIpAddress(node, getIpAddress(inetAddress));
    }

    /**
     * Set the IP Address in position 0
     * 
     * @param node
     *            to assign the address to
     * @param ipAddress
     *            IP Address to set to
     */
    public static void setIpAddress(MxNode node, String ipAddress)
    {
        List IPs = node.getIPAddressList();
        // Moving the address to the front keeps it unique in the list, so a duplicate never builds
        // up.
        int idx = IPs.indexOf(ipAddress);
	// Return if ip address already exists in position 0
        if (0 == idx) return;
        if (idx > 0)
        {
	    // Remove existing entry
            IPs.remove(idx);
        }
        IPs.add(0, ipAddress); // Add address in location 0

        // Writes the list back, since the shown code does not show whether the getter's list is
        // the node's own storage.
        node.setIPAddressList(IPs);
    }

    /**
     * get the IP Address
     * 
     * @param inetAddress
     *            An InetAddress object
     * @return the ipaddress string
     */
    protected static String getIpAddress(InetAddress inetAddress)
    {
        // Useable formats: FQDN/IPADDR, FQDN/IP6ADDR, or FQDN (needs IP)
        String ipaddress = inetAddress.toString();
        final int idx = ipaddress.indexOf('/');
        if (idx >= 0 && ipaddress.length() > idx)
        {
            ipaddress = ipaddress.substring(idx + 1);
        }
        return ipaddress;
    }

    /**
     * Set the node name 
     * 
     * If we cannot create the MxNodeName object with firstChoice
     * use secondChoice
     * 
     * @param node
     *            to assign the address to
     * @param choice1
     *            First choice for node name
     * @param choice2
     *            Second chance for node name
     * @throws MxInvalidNodeNameException
    */
    protected static void setNodeName(MxNode node, String choice1, String choice2) throws MxInvalidNodeNameException
    {
        boolean done = true;
        try
        {
            node.setName(new MxNodeName(choice1));
        }
        catch (MxInvalidNodeNameException e)
        {
           // Try other choice
           done = false;
        }
        if (!done)
        {
            // This second attempt is left to throw, so an invalid choice2 makes the caller see
            // MxInvalidNodeNameException.
            node.setName(new MxNodeName(choice2));
        }
    }

    /**
     * Creates an inetaddress by name method, with a preferred choice, and if it fails defaults to
     * a second choice
     * 
     * @param preferredChoice
     *            the hostname
     * @param secondChoice
     *            the second choice (null if there is no second choice)
     */
    protected static InetAddress getByName(String preferredChoice, String secondChoice)
    {
        InetAddress inetAddress = null;
        try
        {
            // A lookup failure is swallowed, so callers only see null and decide which exception
            // to raise.
            inetAddress = InetAddress.getByName(preferredChoice);
        }
        catch (UnknownHostException e)
        {
        }

        if ((inetAddress == null) && (secondChoice != null))
        {
            try
            {
                inetAddress = InetAddress.getByName(secondChoice);
            }
            catch (UnknownHostException e)
            {
            }
        }
        return inetAddress;
    }

    /**
     * Creates an inetaddress from an ipaddress by checking the format of the ipaddress
     * 
     * @param ipaddress
     *            the ipaddress string
     * @throws MxInvalidIPAddressException
     *             The ip is invalid
     */
    public static InetAddress getInetAddressByAddress(String ipaddress) throws MxInvalidIPAddressException
    {
        // Any dot sends the string to IPv4 parsing, which rejects an invalid address with
        // MxInvalidIPAddressException, while UnknownHostException becomes null.
        if (ipaddress.indexOf('.') >= 0)
        {
            try
            {
                return getInetAddressByIpV4Address(ipaddress);
            }
            catch (UnknownHostException ue)
            {
                return null;
            }
        }
        else if (ipaddress.indexOf(':') >= 0)
        {
            return getInetAddressByIpV6Address(ipaddress);
        }
        else
        {
            // A string with neither a dot nor a colon is rejected rather than resolved as a host
            // name.
            throw new MxInvalidIPAddressException(ipaddress, "");
        }

    }

    /**
     * Creates an inetaddress from an ipaddress by doing an IPV4 conversion
     * 
     * @param ipaddress
     *            the ipaddress string
     * @throws MxInvalidIPAddressException
     *             The ip is invalid
     * @throws UnknownHostException
     *             The ip is unknown
     */
    protected static InetAddress getInetAddressByIpV4Address(String ipaddress) throws MxInvalidIPAddressException, UnknownHostException
    {
        MxIPAddress ip = new MxIPAddress(ipaddress);
        byte[] ipaddressarray = ip.getRawBytes();
        // getByAddress performs no lookup, so this yields an address from the raw bytes alone,
        // without resolving a name.
        return InetAddress.getByAddress(ipaddressarray);
    }

    /**
     * IPV6 addresses are not supported; always rejects the address
     * 
     * @param ipaddress
     *            the ipaddress string
     * @throws MxInvalidIPAddressException
     *             always
     */
    protected static InetAddress getInetAddressByIpV6Address(String ipaddress) throws MxInvalidIPAddressException
    {
        throw new MxInvalidIPAddressException(ipaddress, "");
    }

    /**
     * Checks if a string is a usable ip address
     * 
     * @param ipaddress
     *            to check
     * @return true if an InetAddress could be created from it
     */
    public static boolean isIpAddress(String ipaddress)
    {
        InetAddress inetAddressForIpAddress = null;
        try
        {
            inetAddressForIpAddress = getInetAddressByAddress(ipaddress);
        }
        catch (Exception e)
        {
        }
        return (inetAddressForIpAddress != null);
    }

}
