// Replacement of the commons-httpclient 3 members the code calls, on the JDK's HttpURLConnection.
package org.apache.commons.httpclient.methods;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import org.apache.commons.httpclient.HttpMethodBase;

/** An HTTP POST with a body read from a stream. */
public class PostMethod extends HttpMethodBase {
    private InputStream body;
    private int contentLength = -1;
    private byte[] bytes;

    public PostMethod(String uri) { super(uri); }
    public String getName() { return "POST"; }
    public void setRequestBody(InputStream body) { this.body = body; bytes = null; }
    /** the number of body bytes to send; -1 sends the whole stream */
    public void setRequestContentLength(int length) { contentLength = length; }

    protected byte[] getRequestBody() throws IOException {
        if (body == null) return bytes;
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        byte[] b = new byte[4096];
        // HttpClient 3 sends -1 chunked; this stub sends a buffered fixed length.
        int n, left = contentLength < 0 ? Integer.MAX_VALUE : contentLength;
        while (left > 0 && (n = body.read(b, 0, Math.min(b.length, left))) > 0) {
            buf.write(b, 0, n);
            left -= n;
        }
        body = null;
        return bytes = buf.toByteArray();
    }
}
