// Replacement of the commons-httpclient 3 members the code calls, on the JDK's HttpURLConnection.
package org.apache.commons.httpclient;

import java.io.IOException;
import java.io.InputStream;
import java.net.URI;

/** One HTTP request and, once executed, its response. */
public interface HttpMethod {
    String getName();
    String getPath();
    URI getURI();
    void addRequestHeader(Header header);
    void setFollowRedirects(boolean follow);
    void setStrictMode(boolean strict);
    int getStatusCode();
    Header getResponseHeader(String name);
    InputStream getResponseBodyAsStream() throws IOException;
    String getResponseBodyAsString() throws IOException;
    void releaseConnection();
    void recycle();
}
