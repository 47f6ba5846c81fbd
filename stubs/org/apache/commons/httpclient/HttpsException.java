// Replacement of the commons-httpclient 3 members the code calls, on the JDK's HttpURLConnection.
package org.apache.commons.httpclient;

/** A failure of an HTTPS exchange, with the error code the caller reports as the request status. */
public class HttpsException extends HttpException {
    private final int errorCode;

    public HttpsException(String message, int errorCode) { super(message); this.errorCode = errorCode; }
    public int getErrorCode() { return errorCode; }
}
