// Replacement of the commons-httpclient 3 members the code calls, on the JDK's HttpURLConnection.
package org.apache.commons.httpclient.methods;

import org.apache.commons.httpclient.HttpMethodBase;

/** An HTTP GET; it follows redirects unless told otherwise. */
public class GetMethod extends HttpMethodBase {
    public GetMethod(String uri) {
        super(uri);
        setFollowRedirects(true);
    }
    public String getName() { return "GET"; }
}
