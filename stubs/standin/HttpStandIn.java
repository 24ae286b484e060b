// Stand-in for the vendor's HTTP services (sign-in, registration, organization list, routes, file
// upload, flight schedule): logs every request and answers a path with the file of that path in the
// folder a run hands it. The fixed host names reach it through -Djdk.net.hosts.file.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.net.ssl.SSLContext;

public final class HttpStandIn {
    public final File folder;
    public final List<String> log = Collections.synchronizedList(new ArrayList<>());
    private final List<HttpServer> servers = new ArrayList<>();

    private HttpStandIn(File folder) {
        this.folder = folder;
    }

    // One listener on 127.0.0.1 for each port; every port answers from the same folder.
    public static HttpStandIn start(File folder, int... ports) throws IOException {
        HttpStandIn standIn = new HttpStandIn(folder);
        for (int port : ports) {
            HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
            server.createContext("/", standIn::answer);
            server.start();
            standIn.servers.add(server);
        }
        return standIn;
    }

    // The same over TLS, for the https:// names; the run's SSLContext holds the key its clients trust.
    public static HttpStandIn startTls(File folder, SSLContext tls, int... ports) throws IOException {
        HttpStandIn standIn = new HttpStandIn(folder);
        for (int port : ports) {
            HttpsServer server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
            server.setHttpsConfigurator(new HttpsConfigurator(tls));
            server.createContext("/", standIn::answer);
            server.start();
            standIn.servers.add(server);
        }
        return standIn;
    }

    public void stop() {
        for (HttpServer server : servers) {
            server.stop(0);
        }
    }

    private void answer(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().replaceAll("/+", "/").replaceAll("^/|/$", "");
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        String line = exchange.getRequestMethod() + " " + exchange.getRequestHeaders().getFirst("Host")
                + exchange.getRequestURI() + (body.isEmpty() ? "" : " " + body);
        log.add(line);
        System.out.println("http stand-in: " + line);
        File file = new File(folder, path);
        byte[] reply = file.isFile() ? Files.readAllBytes(file.toPath()) : new byte[0];
        exchange.sendResponseHeaders(file.isFile() ? 200 : 404, reply.length == 0 ? -1 : reply.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(reply);
        }
    }
}
