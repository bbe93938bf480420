/*
 * Stand-in for the maker's backends (auth, offer, attendance, SKU list, crash report and login
 * servers), which cannot be had. It answers each request path from a data folder, keeps every
 * request it receives so a run or a test can read it back, and listens on 127.0.0.1 only. The app
 * finds it through manifest meta-data; nothing in the code names its address.
 *
 * Data folder: the file at the request path (query left out) is the body, answered with 200;
 * "<path>.status" holds another status code, "<path>.headers" holds "Name: value" lines. A path
 * with no file answers 404.
 */
package standin;

import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.zip.GZIPInputStream;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class StandInServer implements HttpHandler {
    /** The ports the manifest's settings name. */
    public static final int HTTP_PORT = 18480;
    public static final int HTTPS_PORT = 18443;
    /** The key store (CN=localhost, SAN localhost and 127.0.0.1) kept beside this file. */
    public static final String KEY_STORE = "stubs/standin-keystore.p12";
    public static final String KEY_STORE_PASSWORD = "standin";

    /** One request as it arrived. */
    public static class Exchange {
        public final String method;
        public final String path;
        public final String query;
        public final Headers headers;
        public final byte[] body;

        Exchange(String method, String path, String query, Headers headers, byte[] body) {
            this.method = method;
            this.path = path;
            this.query = query;
            this.headers = headers;
            this.body = body;
        }

        /** The body as text, unzipped when it was sent gzip-encoded. */
        public String text() {
            byte[] data = body;
            if ("gzip".equalsIgnoreCase(headers.getFirst("Content-Encoding"))
                    || (data.length > 1 && (data[0] & 0xff) == 0x1f && (data[1] & 0xff) == 0x8b)) {
                try {
                    data = readAll(new GZIPInputStream(new java.io.ByteArrayInputStream(data)));
                } catch (IOException e) {
                    data = body;
                }
            }
            return new String(data, StandardCharsets.UTF_8);
        }

        /** The query's parameters, URL-decoded. */
        public Map<String, String> queryParams() {
            return decodeForm(query);
        }

        /** The body's form parameters, URL-decoded. */
        public Map<String, String> form() {
            return decodeForm(text());
        }
    }

    private final File dataDir;
    private final List<Exchange> received = new ArrayList<Exchange>();
    private HttpServer http;
    private HttpsServer https;

    public StandInServer(File dataDir) {
        this.dataDir = dataDir;
    }

    /** Starts on the ports the settings name. */
    public StandInServer start() throws IOException {
        return start(HTTP_PORT, HTTPS_PORT);
    }

    /** Starts HTTP on httpPort and HTTPS on httpsPort; 0 picks a free port, -1 none. */
    public StandInServer start(int httpPort, int httpsPort) throws IOException {
        InetAddress loopback = InetAddress.getByName("127.0.0.1");
        if (httpPort >= 0) {
            http = HttpServer.create(new InetSocketAddress(loopback, httpPort), 0);
            http.createContext("/", this);
            http.setExecutor(Executors.newCachedThreadPool());
            http.start();
        }
        if (httpsPort >= 0) {
            https = HttpsServer.create(new InetSocketAddress(loopback, httpsPort), 0);
            https.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
            https.createContext("/", this);
            https.setExecutor(Executors.newCachedThreadPool());
            https.start();
        }
        return this;
    }

    public void stop() {
        if (http != null)
            http.stop(0);
        if (https != null)
            https.stop(0);
        http = null;
        https = null;
    }

    public String httpUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    public String httpsUrl() {
        return "https://localhost:" + https.getAddress().getPort();
    }

    /** Every request received so far, oldest first. */
    public synchronized List<Exchange> received() {
        return new ArrayList<Exchange>(received);
    }

    /** The requests received on one path, oldest first. */
    public synchronized List<Exchange> received(String path) {
        List<Exchange> list = new ArrayList<Exchange>();
        for (Exchange exchange : received) {
            if (exchange.path.equals(path))
                list.add(exchange);
        }
        return list;
    }

    /** Waits up to timeoutMillis for the count-th request on path (1 = the first); null if none came. */
    public synchronized Exchange await(String path, int count, long timeoutMillis) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMillis;
        while (true) {
            List<Exchange> list = received(path);
            if (list.size() >= count)
                return list.get(count - 1);
            long left = end - System.currentTimeMillis();
            if (left <= 0)
                return null;
            wait(left);
        }
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        byte[] body = readAll(exchange.getRequestBody());
        synchronized (this) {
            received.add(new Exchange(exchange.getRequestMethod(), path, exchange.getRequestURI().getRawQuery(),
                    exchange.getRequestHeaders(), body));
            notifyAll();
        }

        File file = new File(dataDir, path);
        boolean inside = file.getCanonicalPath().startsWith(dataDir.getCanonicalPath() + File.separator);
        byte[] answer;
        int status;
        if (inside && file.isFile()) {
            answer = Files.readAllBytes(file.toPath());
            File statusFile = new File(file.getPath() + ".status");
            status = statusFile.isFile() ? Integer.parseInt(read(statusFile).trim()) : 200;
            File headerFile = new File(file.getPath() + ".headers");
            if (headerFile.isFile()) {
                for (String line : read(headerFile).split("\n")) {
                    int colon = line.indexOf(':');
                    if (colon > 0)
                        exchange.getResponseHeaders().add(line.substring(0, colon).trim(), line.substring(colon + 1).trim());
                }
            }
            String text = new String(answer, StandardCharsets.UTF_8).trim();
            boolean json = text.startsWith("{") || text.startsWith("[");
            exchange.getResponseHeaders().add("Content-Type", json ? "application/json; charset=utf-8" : "text/html; charset=utf-8");
        } else {
            answer = ("no data for " + path).getBytes(StandardCharsets.UTF_8);
            status = 404;
        }
        exchange.sendResponseHeaders(status, answer.length == 0 ? -1 : answer.length);
        OutputStream out = exchange.getResponseBody();
        out.write(answer);
        out.close();
    }

    private static SSLContext sslContext() throws IOException {
        try {
            KeyStore keyStore = KeyStore.getInstance("PKCS12");
            InputStream in = new FileInputStream(KEY_STORE);
            try {
                keyStore.load(in, KEY_STORE_PASSWORD.toCharArray());
            } finally {
                in.close();
            }
            KeyManagerFactory factory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            factory.init(keyStore, KEY_STORE_PASSWORD.toCharArray());
            SSLContext context = SSLContext.getInstance("TLS");
            context.init(factory.getKeyManagers(), null, null);
            return context;
        } catch (Exception e) {
            throw new IOException("key store " + KEY_STORE + ": " + e, e);
        }
    }

    private static String read(File file) throws IOException {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) > 0)
            out.write(buffer, 0, n);
        in.close();
        return out.toByteArray();
    }

    private static Map<String, String> decodeForm(String text) {
        Map<String, String> map = new LinkedHashMap<String, String>();
        if (text == null || text.isEmpty())
            return map;
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            try {
                String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
                map.put(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            } catch (IllegalArgumentException | java.io.UnsupportedEncodingException e) {
                map.put(pair, "");
            }
        }
        return map;
    }
}
