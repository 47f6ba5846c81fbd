package com.hp.mx.core.subjects.usermanager;

import com.hp.mx.core.objectmodel.MxObject;
import com.hp.mx.core.subjects.MxSubjectPrivilege;

import java.net.InetAddress;
import java.util.Locale;
import java.util.StringTokenizer;

/**
 * A user of the management server: its name, whether it has full rights, the privileges it holds
 * otherwise, the IP address ranges it may log in from (none: any) and its locale.
 */
public class MxUser extends MxObject {
    static final long serialVersionUID = 6719508040520101347L;

    private static final String[] PERSISTENT_ATTRIBUTES = { "FullRights", "Privileges", "IPRanges", "Locale" };

    protected static final String CATEGORY_NAME = "hpmxUser";

    private boolean myFullRights = false;
    private int myPrivileges = 0;
    private String myIPRanges = "";
    private Locale myLocale = Locale.getDefault();

    public MxUser() {
    }

    public MxUser(MxUserName userName) {
        super(userName);
    }

    public MxUserName getName() {
        return (MxUserName) getObjectName();
    }

    /** "domain\\user", or the user alone when there is no domain. */
    public static String createFullNameFromUserAndDomain(String domain, String user) {
        // (" NT ", "bob") gives "NT\bob"; a null or blank domain gives "bob". Only the domain is
        // trimmed.
        return (domain == null || domain.trim().length() == 0) ? user : domain.trim() + "\\" + user;
    }

    public boolean isFullRights() { return myFullRights; }
    public void setFullRights(boolean fullRights) { myFullRights = fullRights; }

    public int getPrivileges() { return myPrivileges; }
    public void setPrivileges(int mask) { myPrivileges = mask; }

    public void addPrivilege(MxSubjectPrivilege priv) {
        // Code 4 sets bit 16 (1 << 4). Java masks int shift counts to five bits, so codes must
        // stay below 32.
        myPrivileges |= 1 << priv.getPrivilegeCode();
    }

    /** A full-rights user holds every privilege; privilege code 0 is held by every user. */
    public boolean hasPrivilege(MxSubjectPrivilege priv) {
        // A null privilege counts as held.
        return priv == null || myFullRights || priv.getPrivilegeCode() == 0
            || (myPrivileges & (1 << priv.getPrivilegeCode())) != 0;
    }

    public String getIPRanges() { return myIPRanges; }
    /**
     * null becomes "", which inIPRange reads as no restriction.
     */
    public void setIPRanges(String ranges) { myIPRanges = (ranges == null) ? "" : ranges.trim(); }

    /**
     * True when the user may log in from the address: no ranges are set, or the address lies in
     * one of the comma-separated ranges "low-high" (or single addresses).
     */
    public boolean inIPRange(InetAddress address) {
        if (myIPRanges.length() == 0) {
            return true;
        }
        long ip = toNumber(address.getHostAddress());
        StringTokenizer st = new StringTokenizer(myIPRanges, ", ");
        while (st.hasMoreTokens()) {
            String range = st.nextToken();
            int dash = range.indexOf('-');
            // A single address serves as both low and high end of its range.
            long low = toNumber(dash < 0 ? range : range.substring(0, dash));
            long high = toNumber(dash < 0 ? range : range.substring(dash + 1));
            if (ip >= low && ip <= high) {
                return true;
            }
        }
        return false;
    }

    private static long toNumber(String address) {
        String[] octets = address.trim().split("\\.");
        if (octets.length != 4) {
            return -1;
        }
        long n = 0;
        for (int i = 0; i < 4; i++) {
            n = n * 256 + Long.parseLong(octets[i]);
        }
        return n;
    }

    public Locale getLocale() { return myLocale; }
    public void setLocale(Locale locale) { myLocale = locale; }

    public String[] getPersistentAttrs() {
        return PERSISTENT_ATTRIBUTES;
    }

    public String getCategoryName() {
        return CATEGORY_NAME;
    }
}
