/*
 * Stand-in for the two servers the app talks to, which can't be had here:
 * - the stories host (api.stories-host.example), a small working replacement of the app's content
 *   server: /files/<name> serves the files of the stories folder (story N is the file N.mp3) and
 *   /quran-stories/?id=N&alternative=URL answers with the url of story N's file;
 * - the ads host (ads.example), a plain stand-in for the ad service: /api/register,
 *   /api/unregister and /api/click check the parameters the app sends and print each request.
 * Both names are served on 127.0.0.1, port 80 (http) and 443 (https, with the certificate the
 * build makes); stubs/hosts points the names here. Started in-process by the tests and the start,
 * or on its own: mvn compile exec:exec@stubs
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class StubServers {

    public static final String STORIES_HOST = "http://api.stories-host.example";

    /** Each request the ads host got, as "<scheme> <path>?<query>". */
    public static final List<String> adRequests = new CopyOnWriteArrayList<String>();

    private static final Map<String, String[]> REQUIRED_AD_PARAMETERS = new HashMap<String, String[]>();
    static {
        REQUIRED_AD_PARAMETERS.put("/api/register", new String[] { "registration_id", "device_id", "package" });
        REQUIRED_AD_PARAMETERS.put("/api/unregister", new String[] { "registration_id" });
        REQUIRED_AD_PARAMETERS.put("/api/click", new String[] { "id", "device_id" });
    }

    private static File storiesFolder;

    private StubServers() {
    }

    public static void main(String[] args) throws Exception {
        start(new File(args[0]), new File(System.getProperty("stubs.keystore")));
        System.out.println("Stand-in servers listening on 127.0.0.1:80 and 127.0.0.1:443, stories from " + storiesFolder);
    }

    /** Starts both servers once; the settings stubs.stories and stubs.keystore name their files. */
    public static void start() throws Exception {
        start(new File(System.getProperty("stubs.stories")), new File(System.getProperty("stubs.keystore")));
    }

    public static synchronized void start(File stories, File keystore) throws Exception {
        if (storiesFolder != null)
            return;
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
        HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(sslContext(keystore)));
        for (HttpServer server : new HttpServer[] { http, https }) {
            server.createContext("/files/", StubServers::serveFile);
            server.createContext("/quran-stories/", StubServers::findStory);
            server.createContext("/api/", StubServers::answerAdRequest);
            server.setExecutor(Executors.newCachedThreadPool());
            server.start();
        }
        storiesFolder = stories;
    }

    private static SSLContext sslContext(File keystore) throws Exception {
        char[] password = "changeit".toCharArray();
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(keystore)) {
            keyStore.load(in, password);
        }
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(keyStore, password);
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(keyManagers.getKeyManagers(), null, null);
        return context;
    }

    private static void serveFile(HttpExchange exchange) throws IOException {
        String name = exchange.getRequestURI().getPath().substring("/files/".length());
        File file = new File(storiesFolder, name);
        if (name.contains("/") || !file.isFile()) {
            notFound(exchange);
            return;
        }
        String type = name.endsWith(".mp3") ? "audio/mpeg" : URLConnection.guessContentTypeFromName(name);
        reply(exchange, 200, type != null ? type : "application/octet-stream", Files.readAllBytes(file.toPath()));
    }

    private static void findStory(HttpExchange exchange) throws IOException {
        Map<String, String> query = parseQuery(exchange.getRequestURI().getRawQuery());
        String id = query.get("id");
        if (id == null || !id.matches("\\d+") || !new File(storiesFolder, id + ".mp3").isFile()) {
            notFound(exchange);
            return;
        }
        String url = STORIES_HOST + "/files/" + id + ".mp3";
        String xml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><roqias><roqia><url>" + url + "</url><alternative>"
                + !url.equals(query.get("alternative")) + "</alternative></roqia></roqias>";
        reply(exchange, 200, "text/xml", xml.getBytes(StandardCharsets.UTF_8));
    }

    private static void answerAdRequest(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String rawQuery = exchange.getRequestURI().getRawQuery();
        String request = (exchange instanceof com.sun.net.httpserver.HttpsExchange ? "https " : "http ") + path
                + (rawQuery != null ? "?" + rawQuery : "");
        System.out.println("ads stand-in: " + exchange.getRequestMethod() + " " + request);
        adRequests.add(request);
        String[] required = REQUIRED_AD_PARAMETERS.get(path);
        if (required == null) {
            notFound(exchange);
            return;
        }
        Map<String, String> query = parseQuery(rawQuery);
        String error = "NO_ERROR";
        for (String name : required) {
            if (query.get(name) == null || query.get(name).isEmpty())
                error = "MISSING_PARAMETER";
        }
        reply(exchange, 200, "text/xml", ("<?xml version=\"1.0\" encoding=\"UTF-8\"?><response><error>" + error
                + "</error></response>").getBytes(StandardCharsets.UTF_8));
    }

    private static Map<String, String> parseQuery(String rawQuery) {
        Map<String, String> query = new HashMap<String, String>();
        if (rawQuery != null) {
            for (String pair : rawQuery.split("&")) {
                int equals = pair.indexOf('=');
                if (equals > 0)
                    query.put(URLDecoder.decode(pair.substring(0, equals), StandardCharsets.UTF_8),
                            URLDecoder.decode(pair.substring(equals + 1), StandardCharsets.UTF_8));
            }
        }
        return query;
    }

    private static void notFound(HttpExchange exchange) throws IOException {
        reply(exchange, 404, "text/plain", "Not found".getBytes(StandardCharsets.UTF_8));
    }

    private static void reply(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
