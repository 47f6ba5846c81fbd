// Replacement of the missing classes of the AdventNet SNMP API package advent.Snmp; values on snmp4j.
package advent.Snmp;

import org.snmp4j.smi.IpAddress;

public class SnmpIpAddress extends SnmpVar {
    public SnmpIpAddress(String value) throws SnmpException {
        super(parse(value));
    }
    private static IpAddress parse(String value) throws SnmpException {
        IpAddress a = new IpAddress();
        if (!a.parseAddress(value)) throw new SnmpException("Invalid IpAddress: " + value);
        return a;
    }
}
