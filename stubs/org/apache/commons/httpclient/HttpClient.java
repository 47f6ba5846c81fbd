// Replacement of the commons-httpclient 3 members the code calls, on the JDK's HttpURLConnection.
package org.apache.commons.httpclient;

import java.io.IOException;
import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLSocketFactory;

/** Runs HTTP methods; holds the timeouts and the TLS settings of its connections. */
public class HttpClient {
    int connectionTimeout;
    int timeout;
    SSLSocketFactory sslSocketFactory;
    HostnameVerifier hostnameVerifier;

    public HttpClient() {}
    /** connect timeout in ms, 0 for none */
    public void setConnectionTimeout(int ms) { connectionTimeout = ms; }
    /** read timeout in ms, 0 for none */
    public void setTimeout(int ms) { timeout = ms; }
    /** TLS sockets for https; null uses the JVM's default */
    public void setSSLSocketFactory(SSLSocketFactory factory) { sslSocketFactory = factory; }
    public void setHostnameVerifier(HostnameVerifier verifier) { hostnameVerifier = verifier; }

    /** Sends the request and reads the whole response; returns the status code. */
    public int executeMethod(HttpMethod method) throws IOException {
        return ((HttpMethodBase)method).execute(this);
    }
}
