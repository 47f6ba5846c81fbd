// Replacement of the commons-httpclient 3 members the code calls, on the JDK's HttpURLConnection.
package org.apache.commons.httpclient;

/** HTTP status codes. */
public class HttpStatus {
    /**
     * Only these codes; HttpClient 3 defines every standard status.
     */
    public static final int SC_OK = 200;
    public static final int SC_MOVED_PERMANENTLY = 301;
    public static final int SC_MOVED_TEMPORARILY = 302;
    public static final int SC_SEE_OTHER = 303;
    public static final int SC_TEMPORARY_REDIRECT = 307;
    public static final int SC_NOT_FOUND = 404;
    public static final int SC_REQUEST_TIMEOUT = 408;
}
