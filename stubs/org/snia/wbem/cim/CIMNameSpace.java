// Replacement of the unavailable SNIA CIM client API (org.snia.wbem), a small CIM-XML over HTTP client of its own.
package org.snia.wbem.cim;

/** Where a CIM server is (scheme, host and port) and which namespace in it, e.g. root/cimv2. */
public class CIMNameSpace implements java.io.Serializable {
    private final String hostURL;
    private final String nameSpace;

    /** @param hostURL http://host:port or https://host:port; a bare host means http on 5988 */
    public CIMNameSpace(String hostURL, String nameSpace) {
        this.hostURL = hostURL.indexOf("://") < 0 ? "http://" + hostURL + ":5988" : hostURL;
        this.nameSpace = nameSpace;
    }
    public String getHostURL() { return hostURL; }
    public String getNameSpace() { return nameSpace; }
    public String toString() { return hostURL + "/" + nameSpace; }
}
