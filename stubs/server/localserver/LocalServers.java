// Local replacement for the outside config, features, IP-lookup and Drive servers: HTTPS on 127.0.0.1:443, files from a data folder.
package localserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.GeneralSecurityException;
import java.security.KeyStore;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * One server for every host name in stubs/hosts, routed by the Host header. A GET of
 * https://host/path serves DATA/host/path; drive.google.com/uc?id=X serves DATA/drive.google.com/X.json;
 * api.myip.com and api.country.is answer from DATA/ip-countries.txt ("cidr CODE Name" lines).
 * A file "name.status" beside a path makes that path answer its status code with an empty body.
 * Anything else is 404.
 */
public final class LocalServers {

    // Kept in system properties: each Robolectric sandbox loads its own copy of this class, and
    // all of them share the one server of the JVM.
    private static final String STARTED = "localserver.started";
    private static final String SERVED = "localserver.served";

    private LocalServers() {
    }

    /** Starts the server once per JVM; later calls do nothing. */
    public static void start() {
        synchronized (System.getProperties()) {
            if (System.getProperty(STARTED) == null) {
                serve();
                System.setProperty(STARTED, "true");
            }
        }
    }

    private static void serve() {
        try {
            char[] password = "changeit".toCharArray();
            KeyStore keyStore = KeyStore.getInstance("PKCS12");
            try (InputStream in = Files.newInputStream(Paths.get(System.getProperty("localserver.keystore", "target/stubs/server.p12")))) {
                keyStore.load(in, password);
            }
            KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            keyManagers.init(keyStore, password);
            SSLContext ssl = SSLContext.getInstance("TLS");
            ssl.init(keyManagers.getKeyManagers(), null, null);
            HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
            server.setHttpsConfigurator(new HttpsConfigurator(ssl));
            server.createContext("/", LocalServers::handle);
            server.start();
        } catch (IOException | GeneralSecurityException e) {
            throw new IllegalStateException("local server did not start", e);
        }
    }

    /** Serves the given folder from now on (same layout as stubs/data). */
    public static void useData(Path dir) {
        System.setProperty(SERVED, dir.toString());
    }

    /** Serves stubs/data again. */
    public static void reset() {
        System.clearProperty(SERVED);
    }

    private static void handle(HttpExchange exchange) throws IOException {
        Path dir = Paths.get(System.getProperty(SERVED, System.getProperty("localserver.data", "stubs/data")));
        String host = String.valueOf(exchange.getRequestHeaders().getFirst("Host")).replaceFirst(":\\d+$", "");
        String path = exchange.getRequestURI().getPath();
        InetAddress caller = exchange.getRemoteAddress().getAddress();
        int status = 404;
        byte[] body = new byte[0];
        if (host.equals("api.myip.com") || host.equals("api.country.is")) {
            String[] country = lookUp(dir.resolve("ip-countries.txt"), caller);
            if (country != null) {
                String ip = caller.getHostAddress();
                String json = host.equals("api.myip.com")
                        ? "{\"ip\": \"" + ip + "\", \"country\": \"" + country[2] + "\", \"cc\": \"" + country[1] + "\"}"
                        : "{\"ip\": \"" + ip + "\", \"country\": \"" + country[1] + "\"}";
                status = 200;
                body = json.getBytes(StandardCharsets.UTF_8);
            }
        } else {
            Path file = host.equals("drive.google.com") && path.equals("/uc")
                    ? dir.resolve(host).resolve(queryId(exchange.getRequestURI().getQuery()) + ".json")
                    : dir.resolve(host + path);
            Path statusFile = file.resolveSibling(file.getFileName() + ".status");
            if (Files.isRegularFile(statusFile)) {
                status = Integer.parseInt(Files.readString(statusFile).trim());
            } else if (Files.isRegularFile(file)) {
                status = 200;
                body = Files.readAllBytes(file);
            }
        }
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static String queryId(String query) {
        for (String pair : String.valueOf(query).split("&")) {
            if (pair.startsWith("id=")) {
                return pair.substring(3);
            }
        }
        return "";
    }

    /** Returns the table line {cidr, CODE, Name} whose range holds the address, or null. */
    private static String[] lookUp(Path table, InetAddress caller) throws IOException {
        if (!Files.isRegularFile(table)) {
            return null;
        }
        byte[] address = caller.getAddress();
        for (String line : Files.readAllLines(table)) {
            String[] fields = line.trim().split("\\s+", 3);
            if (fields.length < 3) {
                continue;
            }
            String[] cidr = fields[0].split("/");
            byte[] network = InetAddress.getByName(cidr[0]).getAddress();
            int bits = cidr.length > 1 ? Integer.parseInt(cidr[1]) : network.length * 8;
            if (network.length == address.length && samePrefix(address, network, bits)) {
                return fields;
            }
        }
        return null;
    }

    private static boolean samePrefix(byte[] a, byte[] b, int bits) {
        for (int i = 0; i < bits; i++) {
            int mask = 0x80 >> (i % 8);
            if ((a[i / 8] & mask) != (b[i / 8] & mask)) {
                return false;
            }
        }
        return true;
    }
}
