// Replacement of the commons-httpclient 3 members the code calls, on the JDK's HttpURLConnection.
package org.apache.commons.httpclient;

/** An HTTP header: a name and its value. */
public class Header {
    private final String name;
    private final String value;

    public Header(String name, String value) { this.name = name; this.value = value; }
    public String getName() { return name; }
    public String getValue() { return value; }
    public String toString() { return name + ": " + value; }
}
