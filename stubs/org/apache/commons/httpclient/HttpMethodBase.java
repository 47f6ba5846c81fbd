// Replacement of the commons-httpclient 3 members the code calls, on the JDK's HttpURLConnection.
package org.apache.commons.httpclient;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import javax.net.ssl.HttpsURLConnection;

/** The request line, headers and body of a method, and the status, headers and body of its response. */
public abstract class HttpMethodBase implements HttpMethod {
    private URI uri;
    private final List requestHeaders = new ArrayList();
    private final List responseHeaders = new ArrayList();
    private byte[] responseBody;
    private int statusCode;
    private boolean followRedirects;

    protected HttpMethodBase(String uri) { setURI(uri); }

    public abstract String getName();

    /** the body to send, or null */
    protected byte[] getRequestBody() throws IOException { return null; }

    public URI getURI() { return uri; }
    public void setURI(String uri) { this.uri = URI.create(uri); }
    public String getPath() {
        String p = uri.getRawPath();
        return p == null || p.length() == 0 ? "/" : p;
    }
    public void addRequestHeader(Header header) { requestHeaders.add(header); }
    public void setRequestHeader(String name, String value) {
        for (Iterator i = requestHeaders.iterator(); i.hasNext();)
            if (((Header)i.next()).getName().equalsIgnoreCase(name)) i.remove();
        requestHeaders.add(new Header(name, value));
    }
    public void setFollowRedirects(boolean follow) { followRedirects = follow; }
    /** Strict mode no longer changes anything, as in HttpClient 3. */
    public void setStrictMode(boolean strict) {}

    public int getStatusCode() { return statusCode; }
    /** Sets the status as if a response had given it, for a request that is answered without being sent. */
    public void setStatusCode(int code) { statusCode = code; }
    /**
     * Only the first header of that name is returned; HttpClient 3 joins the values of all headers
     * sharing the name with commas.
     */
    public Header getResponseHeader(String name) {
        for (Iterator i = responseHeaders.iterator(); i.hasNext();) {
            Header h = (Header)i.next();
            if (h.getName().equalsIgnoreCase(name)) return h;
        }
        return null;
    }
    public byte[] getResponseBody() { return responseBody; }
    /**
     * Each call gives a new stream over the body that execute already buffered; HttpClient 3 gives
     * the stream still reading from the connection.
     */
    public InputStream getResponseBodyAsStream() {
        return responseBody == null ? null : new ByteArrayInputStream(responseBody);
    }
    /** The body decoded with the charset of the Content-Type, ISO-8859-1 when it names none. */
    public String getResponseBodyAsString() throws IOException {
        if (responseBody == null) return null;
        String charset = "ISO-8859-1";
        Header ct = getResponseHeader("Content-Type");
        if (ct != null) {
            int i = ct.getValue().toLowerCase().indexOf("charset=");
            if (i >= 0) charset = ct.getValue().substring(i + 8).split(";")[0].replace("\"", "").trim();
        }
        return new String(responseBody, charset);
    }
    /** The whole response is read by execute, so the connection is already free for reuse. */
    public void releaseConnection() {}
    /**
     * The URI and the redirect setting survive here, while HttpClient 3's recycle resets all of a
     * method's state.
     */
    public void recycle() {
        requestHeaders.clear();
        responseHeaders.clear();
        responseBody = null;
        statusCode = 0;
    }

    /**
     * The request is sent once with no retry; HttpClient 3 by default retries some I/O failures up
     * to three times.
     */
    int execute(HttpClient client) throws IOException {
        responseHeaders.clear();
        responseBody = null;
        HttpURLConnection conn = (HttpURLConnection)uri.toURL().openConnection();
        if (conn instanceof HttpsURLConnection) {
            if (client.sslSocketFactory != null) ((HttpsURLConnection)conn).setSSLSocketFactory(client.sslSocketFactory);
            if (client.hostnameVerifier != null) ((HttpsURLConnection)conn).setHostnameVerifier(client.hostnameVerifier);
        }
        conn.setConnectTimeout(client.connectionTimeout);
        conn.setReadTimeout(client.timeout);
        conn.setInstanceFollowRedirects(followRedirects);
        conn.setRequestMethod(getName());
        for (Iterator i = requestHeaders.iterator(); i.hasNext();) {
            Header h = (Header)i.next();
            conn.addRequestProperty(h.getName(), h.getValue());
        }
        byte[] body = getRequestBody();
        if (body != null) {
            conn.setDoOutput(true);
            conn.setFixedLengthStreamingMode(body.length);
            OutputStream out = conn.getOutputStream();
            out.write(body);
            out.close();
        }
        try {
            statusCode = conn.getResponseCode();
            if (statusCode < 0) throw new HttpException("Invalid HTTP response from " + uri);
            for (Iterator i = conn.getHeaderFields().entrySet().iterator(); i.hasNext();) {
                Map.Entry e = (Map.Entry)i.next();
                if (e.getKey() == null) continue;
                for (Iterator v = ((List)e.getValue()).iterator(); v.hasNext();)
                    responseHeaders.add(new Header((String)e.getKey(), (String)v.next()));
            }
            InputStream in = statusCode >= 400 ? conn.getErrorStream() : conn.getInputStream();
            if (in != null) {
                ByteArrayOutputStream buf = new ByteArrayOutputStream();
                in.transferTo(buf);
                in.close();
                responseBody = buf.toByteArray();
            }
        } catch (IOException e) {
            conn.disconnect();
            throw e;
        }
        return statusCode;
    }
}
