package com.hp.mx.core.tools.identification;

import java.util.StringTokenizer;

/**
 * One web server to look for on a system: its port and its definition from wsdisc.props, a
 * comma list "link description, path, use page title, is this product's own server[, GET
 * instructions...]" (a blank path is "/"; a path starting with "https:" asks for TLS), and an
 * optional parser class that examines the server further (MgmtProcessorParser).
 */
public class WebServerDiscoveryObject
{
    private String myPort;
    private String myDescription = "";
    private String myPath = "/";
    private boolean myUseTitle = false;
    private boolean myIsXe = false;
    private String myGetInstructions = "";
    private String myParserClassName;

    public WebServerDiscoveryObject(String port, String definition, String parserClassName)
    {
        // A null port becomes "", so equals and hashCode never see null.
        myPort = port == null ? "" : port.trim();
        myParserClassName = parserClassName;
        if (definition == null)
            return;
        // StringTokenizer skips empty fields: ",," shifts every later field one place left, so a
        // blank path needs a space between its commas.
        StringTokenizer st = new StringTokenizer(definition, ",");
        if (st.hasMoreTokens()) myDescription = st.nextToken().trim();
        if (st.hasMoreTokens())
        {
            String p = st.nextToken().trim();
            // "index.htm" becomes "/index.htm"; a path starting "https:" is kept whole.
            if (p.length() > 0) myPath = p.startsWith("/") || p.startsWith("https:") ? p : "/" + p;
        }
        // Only "true", in any case, gives true; any other text is false.
        if (st.hasMoreTokens()) myUseTitle = Boolean.valueOf(st.nextToken().trim()).booleanValue();
        if (st.hasMoreTokens()) myIsXe = Boolean.valueOf(st.nextToken().trim()).booleanValue();
        StringBuffer rest = new StringBuffer();
        // GET instructions may hold commas; their pieces are rejoined with ",", each trimmed, and
        // empty pieces are lost.
        while (st.hasMoreTokens())
            rest.append(rest.length() > 0 ? "," : "").append(st.nextToken().trim());
        myGetInstructions = rest.toString();
    }

    public String getPort() { return myPort; }
    public String getDescription() { return myDescription; }
    public String getPath() { return myPath; }
    public boolean getUseTitle() { return myUseTitle; }
    public boolean getIsXe() { return myIsXe; }
    public String getGetInstructions() { return myGetInstructions; }
    public String getParserClassName() { return myParserClassName; }

    /** Definitions are the same web server when their ports are. */
    public boolean equals(Object o)
    {
        return o instanceof WebServerDiscoveryObject && ((WebServerDiscoveryObject)o).myPort.equals(myPort);
    }

    public int hashCode() { return myPort.hashCode(); }
}
