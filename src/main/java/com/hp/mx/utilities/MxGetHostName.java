package com.hp.mx.utilities;

import com.hp.mx.utilities.debug.MxTracer;

import gnu.getopt.Getopt;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class MxGetHostName {
	public  static String TRACER_NAME = "MxGetHostName";
	private static MxTracer DEBUG 	  = new MxTracer(TRACER_NAME);

	/**
	 * Exit codes passed to System.exit from main.
	 */
	private static final int SUCCESS = 0;
	private static final int FAILURE = 1;

	/**
	 * Returns true if the given host name or IP address resolves to one of the
	 * non-loopback IP addresses of the local host.
	 */
    public static boolean isLocalhost(String name) {
    	
		// Return false immediately if a problem arises
		if (null == name)
			return false;

		// Get the list of all IP addresses for the local host
		//
		
		String localIPs[] = getAllIPs();
		// Copying into an ArrayList only serves the contains lookup. If getAllIPs returned null
		// because resolution failed, Arrays.asList throws NullPointerException here.
		List localIPList = Arrays.asList(localIPs);
		ArrayList localIPArray = new ArrayList(localIPList);
		
		// The given name is resolved to an IP string so it can be compared against the local
		// addresses by exact text. Loopback names never match, because getAllIPs leaves out
		// loopback addresses.
		String givenIP = getIP(name);

		// Is given IP in the list?
		//
		return localIPArray.contains(givenIP);
		
    } // end isLocalhost(String name)
	
	
	/**
	 * @return String - with name localhost
	 */
	public static String getHostname() {
		
		String retval = null;

		try {
			
			InetAddress ia = InetAddress.getLocalHost();
			// The local address is resolved again through getHostname(String), so the result
			// follows the same canonical-or-short, lower-case rules.
			retval = getHostname(ia.getHostAddress());
			
		}
		catch (UnknownHostException e) {
			DEBUG.exception(e);
			// With assertions disabled, resolution failure only logs and returns null, so callers
			// must handle null.
			assert false;
		}

		return retval;
		
	}
	

	public static String getIP() {
		
		String retval = null;
		
		try {
			
			InetAddress ia = InetAddress.getLocalHost();
			retval = ia.getHostAddress();
			
		}
		catch (UnknownHostException e) {
			DEBUG.exception(e);
			assert false;
		}

		return retval;
		
	}
	
	/**
	 * @param hostname - with a name
	 * @return String - with the resolved name in lower case
	 */
	public static String getHostname(String hostname)
	{
		
		String retval = null;

		try {
			
			// Resolve the hostname to an IP address and get its name
			InetAddress ia = InetAddress.getByName(hostname);
			// getCanonicalHostName does a reverse lookup and may fall back to the textual address.
			retval = ia.getCanonicalHostName();
			// The canonical hostname is the IP address itself if the
			// IP address cannot be mapped back to a hostname.
			// In this case, use the short hostname instead.
			if (retval.equals(ia.getHostAddress())) {
				retval = ia.getHostName();
			}
			// The result is lower-cased so callers can compare host names without regard to case.
			retval = retval.toLowerCase();

			
		}
		catch (UnknownHostException e) {
			DEBUG.exception(e);
			System.err.println("ERROR:   Unknown host name: '" + hostname + "'.");
			assert false;
		}

		return retval;
		
	}

	/**
	 * The name is resolved, then its address text is resolved again, so the returned string is
	 * always the normalized textual form of the first address. Null is returned on failure when
	 * assertions are off.
	 */
	public static String getIP(String hostname) {
		
		String retval = null;
		
		try {
			InetAddress ia = null;
			ia = InetAddress.getByName(hostname);
			String ip = ia.getHostAddress();
			ia = InetAddress.getByName(ip);
			retval = ia.getHostAddress();
		}
		catch (UnknownHostException e) {
			DEBUG.exception(e);
			System.err.println("ERROR:   Unknown host name: '" + hostname + "'.");
			assert false;
		}

		return retval;
		
	}
	

	
		
	/**
     * Return a String array containing all the IP addresses for the local host.
     */
    public static String[] getAllIPs() {

        // The logged name differs from this method's name, so trace output shows
        // queryLocalAddresses().
        final String METHOD_NAME = "queryLocalAddresses()";
        DEBUG.enter(METHOD_NAME);
        String[] retAddrs = null;
        try {
            // Get the host name for this host
            InetAddress ia = InetAddress.getLocalHost();
            String hostname = ia.getCanonicalHostName();

            // Get all the IP addresses the hostname resolves to.
            DEBUG.log("Get all local IPs for " + hostname);
            retAddrs = getAllIPs(hostname);
        } // end try
        catch (UnknownHostException e) {
            DEBUG.log("Could not resolve host name to its IP addresses.");
            DEBUG.exception(e);
            assert false;
        } // end catch UnknownHostException
        DEBUG.exit(METHOD_NAME);
        return retAddrs;
    } // end getAllIPs()

    /**
     * Return a String array containing all the IP addresses for the host specified as a string
     */
    public static String[] getAllIPs(String hostname) {

        String[] retAddrs = null;
        try {

            // Resolve the hostname to an IP address and get its full name
            InetAddress ia = InetAddress.getByName(hostname);
            // All addresses are looked up from the canonical name rather than the given name, so
            // aliases give the same set as the full name.
            InetAddress[] allAddrInfo = InetAddress.getAllByName(ia.getCanonicalHostName());

            // Count how many non-loopbacks addresses exist.
            int len = 0;
            for (int i = 0; i < allAddrInfo.length; ++i) {
                if (!allAddrInfo[i].isLoopbackAddress()) {
                    ++len;
                }
            }

            // Allocate the ip array based on the actual number and get the IP addressess
            retAddrs = new String[len];
            int pos = 0;
            for (int i = 0; i < allAddrInfo.length; ++i) {
                if (!allAddrInfo[i].isLoopbackAddress()) {
                    retAddrs[pos] = allAddrInfo[i].getHostAddress();
                    ++pos;
                }
            }
        } // end try
        catch (UnknownHostException e) {
            DEBUG.log("Could not resolve host name to its IP addresses.");
            DEBUG.exception(e);
            assert false;
        } // end catch UnknownHostException
        return retAddrs;
    } // end getAllIPs(String)

    /**
     * Return a String array containing all the hostnames for the local host.
     */
    public static String[] getAllHostnames() {

        String[] retAddrs = null;
        try {
            // Get the host name for this host
            InetAddress ia = InetAddress.getLocalHost();

            retAddrs = getAllHostnames(ia.getCanonicalHostName());
        } // end try
        catch (UnknownHostException e) {
            DEBUG.log("Could not resolve host name to its IP addresses.");
            DEBUG.exception(e);
            assert false;
        } // end catch UnknownHostException
        return retAddrs;
    } // end getAllHostnames()

    /**
     * Return a String array containing all the hostnames for the host specified as a string
     */
    public static String[] getAllHostnames(String hostname) {

        String[] retAddrs = null;
        try {

            // Resolve the hostname to an IP address and get its full name
            InetAddress ia = InetAddress.getByName(hostname);
            // Unlike getAllIPs, loopback addresses are not filtered out here, so the array length
            // equals the number of resolved addresses.
            InetAddress[] allAddrInfo = InetAddress.getAllByName(ia.getCanonicalHostName());

            // Save the number of addresses that exist.
            int len = allAddrInfo.length;

            // Allocate the host array based on the actual number and get the hostnames
            retAddrs = new String[len];
            for (int i = 0; i < len; ++i) {
                retAddrs[i] = allAddrInfo[i].getCanonicalHostName().toLowerCase();
            }
        } // end try
        catch (UnknownHostException e) {
            DEBUG.log("Could not resolve host name to its IP addresses.");
            DEBUG.exception(e);
            assert false;
        } // end catch UnknownHostException
        return retAddrs;
    } // end getAllHostnames(String)

    
    /**
     * Returns the hostname of the first IP address that can be resolved.
     *
     * @param ips	-	array of IP addresses for given host
     */
    public static String getHostname(String[] ips)
    {
    	
    	final String METHOD_NAME = "getHostname";
        DEBUG.enter(METHOD_NAME);
    	
    	
    	String retval = null;    	    

        // Addresses are tried in order. Unresolvable ones are skipped quietly, and null is
        // returned only if none resolves. For a textual IP, getCanonicalHostName may return the
        // address itself, which still counts as a result.
        for(int i=0; i < ips.length; i++)
        {
        	try {
	        	InetAddress ia = InetAddress.getByName(ips[i]);
	            retval = ia.getCanonicalHostName().toLowerCase();
        	}
        	catch (UnknownHostException e) {        		
        	}
        	
        	//if we got our address, exit
        	if (null != retval) break;
        	
        }
        
        DEBUG.exit(METHOD_NAME);
		return retval;
    	
    }
    
	public static void printUsage() {
		System.out.println("USAGE: " + TRACER_NAME.toLowerCase() + " [-h] [-k] [-i] [-n <hostname>]");
		System.out.println("       Print the resolved name of the local host.");
		System.out.println("       Use the -k option to resolve local host same as keystore does.");
		System.out.println("       Use the -i option to print the IP address.");
		System.out.println("       Use the -n option to print information for a given host.");
		System.out.println("       The -h option prints this help message.");
	}
	

	/**
	* Main that exercises the utilities functions.
	*/
	public static void main(String[] args) {
		int result = SUCCESS;
		int opt = -1;
		
		// Debug tracing is set up before the first trace call so that main's entry is captured.
		MxManagerInitialization.initDebug(TRACER_NAME);		
		DEBUG.enter(TRACER_NAME + ".main()");
		boolean ipFlag = false;
		String hostname = null;
		
		// Parse each of the command line arguments
		Getopt parser = new Getopt(TRACER_NAME, args, "hkin:");
		while ((opt = parser.getopt()) != -1) {
			switch (opt) {
				case 'h':
					printUsage();
					// -h and -k exit right away, so any options after them are ignored.
					System.exit(SUCCESS);
					break;
				case 'k':
					System.out.println(getHostname());					
					System.exit(SUCCESS);
					break;
				case 'i': // Print the IP address
					ipFlag = true;
					break;
				case 'n': // Check the host name or IP address
					hostname = parser.getOptarg();
					break;
				case '?':
					printUsage();
					// No break is needed, because System.exit does not return. Without the exit,
					// control would fall into default.
					System.exit(FAILURE);
				default:
					// opt is an int, so the unrecognized option is printed as its character code.
					System.out.println("ERROR:   Unrecognized option: '" + opt + "'.");
					printUsage();
					System.exit(FAILURE);
			} // end switch (opt)
		} // end while ((opt = parser.getopt()) != -1)
		
		try
		{
			
			InetAddress ia = null;
			if (hostname == null) {
				ia = InetAddress.getLocalHost();
			} else {
				// The second lookup by IP text gives an InetAddress without the given name
				// attached, so getHostName below does a reverse lookup instead of echoing the
				// input.
				ia = InetAddress.getByName(hostname);
				String ip = ia.getHostAddress();
				ia = InetAddress.getByName(ip);
			}

			if (ipFlag) {
				String ip = ia.getHostAddress();
				System.out.println(ip);
			} else {
				System.out.println(ia.getHostName());
			}
		}
		catch (UnknownHostException e) {
			DEBUG.exception(e);
			System.err.println("ERROR:   Unknown host name: '" + hostname + "'.");
			result = FAILURE;
		}
		DEBUG.exit("MxGetHostName.main()");
		
		System.exit(result);
		
	}
}
