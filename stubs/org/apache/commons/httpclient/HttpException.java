// Replacement of the commons-httpclient 3 members the code calls, on the JDK's HttpURLConnection.
package org.apache.commons.httpclient;

import java.io.IOException;

/** A failure of the HTTP protocol itself. */
public class HttpException extends IOException {
    public HttpException() { super(); }
    public HttpException(String message) { super(message); }
}
