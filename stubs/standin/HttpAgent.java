// Stand-in for the HTTP agents of managed systems (ports 2301/2381: /xmldata, /vcagent, ...): serves the files of a folder the test or the user gives.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;
import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import javax.net.ssl.SSLContext;

/**
 * GET or POST of /a/b?q answers the file a/b_q of the folder, else a/b ("/" is index.html); 404 when neither exists.
 * With "https" it serves TLS with the JVM's default key store (javax.net.ssl.keyStore).
 * Usage: HttpAgent [address:]port folder [https]
 */
public class HttpAgent {
    private final File root;
    private HttpServer server;

    public HttpAgent(File root) { this.root = root; }

    public synchronized void start(int port, boolean https) throws Exception {
        start("127.0.0.1", port, https);
    }

    /** Serves on the (loopback) address of the managed system. */
    public synchronized void start(String address, int port, boolean https) throws Exception {
        if (https) {
            HttpsServer s = HttpsServer.create(new InetSocketAddress(address, port), 0);
            s.setHttpsConfigurator(new HttpsConfigurator(SSLContext.getDefault()));
            server = s;
        } else server = HttpServer.create(new InetSocketAddress(address, port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public synchronized void stop() { server.stop(0); }

    private void handle(HttpExchange x) throws java.io.IOException {
        x.getRequestBody().readAllBytes();
        String path = x.getRequestURI().getPath(), query = x.getRequestURI().getRawQuery();
        if (path.endsWith("/")) path += "index.html";
        File f = new File(root, path + "_" + query);
        if (query == null || !f.isFile()) f = new File(root, path);
        if (!f.isFile() || !f.getCanonicalPath().startsWith(root.getCanonicalPath() + File.separator)) {
            x.sendResponseHeaders(404, -1);
            x.close();
            return;
        }
        byte[] b = Files.readAllBytes(f.toPath());
        String n = f.getName();
        x.getResponseHeaders().set("Content-Type", n.endsWith(".xml") || n.indexOf('.') < 0 && b.length > 0 && b[0] == '<' ? "text/xml"
            : n.endsWith(".html") || n.endsWith(".htm") ? "text/html" : "text/plain");
        x.sendResponseHeaders(200, b.length);
        OutputStream out = x.getResponseBody();
        out.write(b);
        out.close();
    }

    public static void main(String[] args) throws Exception {
        String address = args[0].indexOf(':') > 0 ? args[0].substring(0, args[0].indexOf(':')) : "127.0.0.1";
        String port = args[0].substring(args[0].indexOf(':') + 1);
        new HttpAgent(new File(args[1])).start(address, Integer.parseInt(port), args.length > 2 && args[2].equals("https"));
        System.out.println("HTTP agent stand-in on " + address + ":" + port + " serving " + args[1]);
    }
}
