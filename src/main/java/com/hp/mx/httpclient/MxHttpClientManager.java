package com.hp.mx.httpclient;

import com.hp.mx.utilities.DebugOutput;
import com.hp.mx.utilities.DebugSubsystem;

import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpMethodBase;
import org.apache.commons.httpclient.methods.GetMethod;
import org.apache.commons.httpclient.methods.PostMethod;

import java.io.IOException;

/**
 * Hands out the server's HTTP client (shared by every caller) and the request methods it runs.
 */
public final class MxHttpClientManager {

    private static final DebugSubsystem ourDebug =
        DebugOutput.getDebugSubsystem("HttpClient", "HTTP requests the server makes to managed systems");

    /** connect and read timeout of the shared client, in milliseconds */
    public static final int TIMEOUT_MS = 30000;

    /**
     * Created by setup or by the first getHttpClient, under the class lock.
     */
    private static HttpClient ourClient = null;

    private MxHttpClientManager() {
    }

    /**
     * Creates the shared client. Called once the server's settings are in place; the first
     * getHttpClient() does it otherwise.
     */
    public static synchronized void setup() {
        // Calling setup again replaces the shared client; callers that already hold the old one
        // keep it.
        HttpClient client = new HttpClient();
        client.setConnectionTimeout(TIMEOUT_MS);
        client.setTimeout(TIMEOUT_MS);
        ourClient = client;
        DebugOutput.log(ourDebug, 10, "MxHttpClientManager: client set up");
    }

    public static synchronized HttpClient getHttpClient() {
        if (null == ourClient) setup();
        return ourClient;
    }

    /**
     * A new request of the given method ("GET" or "POST") for the URL.
     * @throws IllegalArgumentException for any other method
     */
    public static HttpMethodBase getMethod(String methodName, String url) {
        // Method names are case-sensitive, so "get" is rejected.
        if ("GET".equals(methodName)) return new GetMethod(url);
        if ("POST".equals(methodName)) return new PostMethod(url);
        throw new IllegalArgumentException("Unsupported HTTP method " + methodName);
    }

    /**
     * Runs the request on the shared client; returns the status code.
     */
    public static int executeMethod(HttpMethodBase method) throws IOException {
        DebugOutput.log(ourDebug, 20, "MxHttpClientManager: " + method.getName() + " " + method.getURI());
        // Returns only the status code. The caller reads the response from the method.
        return getHttpClient().executeMethod(method);
    }
}
