package com.hp.mx.core.protocol.reachable;

import com.hp.mx.core.nodemanager.MxNode;
import com.hp.mx.core.protocol.icmp.IcmpEcho;
import com.hp.mx.database.GlobalSettings;
import com.hp.mx.utilities.DebugOutput;
import com.hp.mx.utilities.DebugSubsystem;

import java.io.IOException;
import java.net.ConnectException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.nio.channels.IllegalBlockingModeException;

/**
 * Reachable determines whether a system responds, either by ICMP echo or
 * by a TCP connect attempt.
 */
public class Reachable
    {
    private static DebugSubsystem reachableDebug =
        DebugOutput.getDebugSubsystem(
            "Reachable",
            "Used to handle is a system responding or not"
        );
    
    private final static int REACHABLE_USE_ICMP = 1;
    public  final static String REACHABLE_USE_ICMP_STR = "icmp";
    private final static int REACHABLE_USE_TCP = 2;
    public  final static String REACHABLE_USE_TCP_STR = "tcp";

    // Node option information
    public final static String REACHABLE_TYPE_SETTING = "NodeReachableCheckType";

    public final static String REACHABLE_TCPPORT_SETTING = "NodeReachableTcpPort";

    public final static int REACHABLE_DEF_TCP_PORT = 80;

    /**
     * Starts as ICMP so a check made before refreshSettings still has a valid mode; the first
     * check through either public entry point calls refreshSettings and replaces it.
     */
    private static int ourReachableTestType = REACHABLE_USE_ICMP;
    private static int ourDefTCPPort = REACHABLE_DEF_TCP_PORT;
    /**
     * Read without the class lock by both public checks, so two threads can each call
     * refreshSettings on first use; that only loads the same settings twice.
     */
    private static boolean settingsRead = false;

    /**
     * This is used to load the settings from the Global Settings if there has
     * been an update. The settings are initialized by calling this method the
     * first time a reachability check is made.
     */

    public static synchronized void refreshSettings()
        {
        String reachType =
            GlobalSettings.getProperty(
                REACHABLE_TYPE_SETTING,
                REACHABLE_USE_ICMP_STR
            );

        // Only "tcp", in any letter case, selects the TCP check; any other value, including a
        // misspelling, quietly falls back to ICMP.
        if (reachType.equalsIgnoreCase(REACHABLE_USE_TCP_STR))
            {
            ourReachableTestType = REACHABLE_USE_TCP;
            } 
        else
            {
            ourReachableTestType = REACHABLE_USE_ICMP;
            }

        // Load the port number
        ourDefTCPPort =
            new Integer(
                GlobalSettings.getProperty(
                    REACHABLE_TCPPORT_SETTING,
                    new Integer(REACHABLE_DEF_TCP_PORT).toString()
                )
            ).intValue();

        // Set last so the flag is only true once both the mode and the port have been loaded; if
        // the port parse throws, the next check tries again.
        settingsRead = true;
        }

    /**
     * Check to see if we can send a PING to the system.
     * @param IPAddress IP of system to check
     * @return true if able to send, false if not.
     */
    private static boolean doICMPPing(
        String IPAddress,
        int timeout,
        int retries
    )
        {
        // The constructor takes retries before timeout, the reverse of this method's parameter
        // order.
        IcmpEcho icmpAttempt = new IcmpEcho(IPAddress, retries, timeout);

        if (icmpAttempt.XmitEcho())
            {
            if (reachableDebug.check(20))
                {
                reachableDebug.log(
                    20,
                    "ICMP Ping OK " + IPAddress
                );
                }
            return true;
            } 
        else
            {
            if (reachableDebug.check(20))
                {
                reachableDebug.log(
                    20,
                    "ICMP Ping fail " + IPAddress
                );
                }
            return false;
            }
        }

    /**
     * Check to see if we can connect to ourDefTCPPort on the system.
     * @param IPAddress  IP of system to check
     * @param timeout    how long to wait, in seconds
     * @param retries    how many connect attempts to make
     * @return true if able to connect, false if not.
     */
    private static boolean doTCPPortPing(
        String IPAddress,
        int timeout,
        int retries
    )
        {
        // Declared outside the loop so the finally block can close whichever socket the current
        // pass created.
        Socket soc = null;

        // the Socket API expects a InetSocketAddress to connect to
        InetSocketAddress sockAddr =
            new InetSocketAddress(IPAddress, ourDefTCPPort);

        // connect again
        int retryCnt = 0;
        // Each pass opens a fresh socket, because a socket that has been connected or closed
        // cannot connect again. With retries of 0 or 1 the body still runs once.
        do
            {
            try
                {
                // A successful connect does not leave the loop early. Every pass connects and
                // closes, so retries 3 makes three full connections to the port before returning
                // true.
                soc = new Socket();
        // Timeout is expected in ms not sec 
                soc.setSoTimeout(timeout * 1000);
                // Both timeouts are in milliseconds, so timeout 3 becomes 3000 ms. A timeout of 0
                // means wait indefinitely for the connect.
                soc.connect(sockAddr, timeout * 1000);       
                } 
            // the address did not answer within the timeout
            catch (SocketTimeoutException ex)
                {
                if (reachableDebug.check(20))
                    {
                    reachableDebug.log(
                        20,
                        "Socket timeout " + IPAddress + " " + ex
                    );
                    }
                // A timeout ends the check as unreachable only on the last pass; an earlier
                // timeout goes on to the next pass.
                if (retryCnt + 1 >= retries)
                    {
                    return false;
                    }
                } 
            catch (IllegalBlockingModeException ex)
                {
                if (reachableDebug.check(20))
                    {
                    reachableDebug.log(
                        20,
                        "Socket block " + IPAddress + " " + ex
                    );
                    }
                return false;
                } 
            // invalid address or port for the connect
            catch (IllegalArgumentException ex)
                {
                if (reachableDebug.check(20))
                    {
                    reachableDebug.log(
                        20,
                        "Socket illegal arg " + IPAddress + " " + ex
                    );
                    }
                return false;
                } 
            // this means that something answered, but it was not
            // a service listening on the port,
            // so it is there and we want to claim it is reachable
            catch (ConnectException ex)
                {
                if (reachableDebug.check(20))
                    {
                    reachableDebug.log(
                        20,
                        "Socket ConnectException ex " + IPAddress + " " + ex
                    );
                    }
                // A refused connection means the host answered with a reset, so a host with the
                // port closed still counts as reachable.
                return true;
                } 
            // don't know that we care about other exceptions, might be a
            // bad address.
            catch (IOException ex)
                {
                if (reachableDebug.check(20))
                    {
                    reachableDebug.log(
                        20,
                        "Socket io ex " + IPAddress + " " + ex
                    );
                    }
                // Any other I/O failure, including an unknown host or unroutable address, is
                // reported as unreachable.
                return false;
                }
            // some other exception type that we had not thought about in
            // implementing thus far
            catch (Exception ex)
                {
                if (reachableDebug.check(20))
                    {
                    reachableDebug.log(
                        20,
                        "Socket other exception " + IPAddress + " " + ex
                    );
                    }
                return true;
                } 
            finally 
                {
                // Counted in finally so that every pass counts, whatever path it takes out of the
                // try.
                retryCnt++;
                if (soc != null)
                    {
                    try 
                        {
                        soc.close(); 
                        }
                    catch (IOException ex)
                        {
                        }
                    }
                }
            }
        while (retryCnt < retries);

        // we get here when we have been succesful
        if (reachableDebug.check(20))
            {
            reachableDebug.log(
                20,
                "System is [tcp]reachable at "
                + IPAddress
            );
            }

        // Reached only when every pass connected without an exception.
        return true;
        }

    /**
     * Check to see if we can send a PING to the system.
     * @param IPAddress IP of system to check
     * @return true if able to send, false if not.
     */
    public static boolean isAddressReachable(
        String IPAddress,
        int timeout,
        int retries
    )
        {
        // Only checked when assertions are enabled; otherwise a null address fails later, inside
        // the chosen check.
        assert IPAddress != null;
        if (!settingsRead)
            {
            refreshSettings();
            }

        // Uses the mode cached by refreshSettings; changes in GlobalSettings take effect only
        // after refreshSettings is called again.
        switch (ourReachableTestType)
            {
        // ICMP test
        case REACHABLE_USE_ICMP :
            return doICMPPing(
                IPAddress,
                timeout,
                retries
            );

        // TCP port check
        case REACHABLE_USE_TCP :
            return doTCPPortPing(
                IPAddress,
                timeout,
                retries
            );

        // should never get here, we have undeterminant status 
        // and check option and type is confusing.
        default :
            // Logged without a check(20) guard, unlike the other debug output, so this message is
            // written whenever the subsystem's level allows.
            reachableDebug.log(
                20,
                "Bad reachable option? "
                + ourReachableTestType
            );
            return false;
            }
        }

    /**
     * Check to see if we can send a PING to the system. This is a convenience
     * routine that grabs the address from a Node
     * @param someNode Node to get the IP address from and check response
     * @return true if able to send, false if not.
     */
    public static boolean isNodeReachable(MxNode someNode)
        {
        assert someNode != null;
        if (!settingsRead)
            {
            refreshSettings();
            }

        // Only the node's first address is tested.
        String IPAddress = someNode.getIPAddress(0);
        // Fixed at 3 seconds per attempt. The node's SNMP retry count is reused as the number of
        // ICMP or TCP attempts.
        int timeout = 3;
        int retries = someNode.getSnmpRetry();

        switch (ourReachableTestType)
            {
        // ICMP test
        case REACHABLE_USE_ICMP :
            return doICMPPing(
                IPAddress,
                timeout,
                retries
            );

        // TCP port check
        case REACHABLE_USE_TCP :
            return doTCPPortPing(
                IPAddress,
                timeout,
                retries
            );

        // should never get here, we have undeterminant status 
        // and check option and type is confusing.
        default :
            reachableDebug.log(
                20,
                "Bad reachable option? "
                + ourReachableTestType
            );
            return false;
            }
        }

    /**
     * <b>ALL TEST CODE</b>
     * Use this to test and debug.
     */
    public static void main(String[] args)
        {
        // Uses args[0] as the address and throws if no argument is given. The result is not
        // printed, so any output comes only from debug logging.
        Reachable.isAddressReachable(args[0], 3, 1);
        }
    }
