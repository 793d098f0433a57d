/*
 * Stand-in for the ad web service that the SDK posts its forms to. It is not the real service: a
 * small HTTP server on a loopback port that answers each endpoint the SDK calls from the files in
 * data/ beside it, and keeps every form posted to it so that a run can show them.
 */
package adservice;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;

public class AdService {

    /** One form the SDK posted: its endpoint ("goi/", "savi/", ...) and its fields. */
    public static class Form {
        public final String endpoint;
        public final Map<String, String> fields;

        Form(String endpoint, Map<String, String> fields) {
            this.endpoint = endpoint;
            this.fields = fields;
        }

        @Override
        public String toString() {
            return endpoint + " " + fields;
        }
    }

    public final HttpServer server;
    /** http://<loopback>:<port>/, what AppUtils.webServiceBase is set to. */
    public final String base;
    public final List<Form> forms = Collections.synchronizedList(new ArrayList<>());
    final Path data;
    final Map<String, String> replies = new ConcurrentHashMap<>();

    public AdService(Path data) throws IOException {
        this.data = data;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        base = "http://" + server.getAddress().getHostString() + ":" + server.getAddress().getPort() + "/";
        server.createContext("/", this::handle);
        server.start();
    }

    /** The stand-in with the ad data in stubs/adservice/data. */
    public static AdService start() throws IOException {
        return new AdService(Paths.get("stubs", "adservice", "data"));
    }

    public void stop() {
        server.stop(0);
    }

    /** A data file as the service sends it: "{base}" stands for the service's own address. */
    public String file(String name) throws IOException {
        return new String(Files.readAllBytes(data.resolve(name)), StandardCharsets.UTF_8).replace("{base}", base);
    }

    /** Forgets the forms received and the replies set, as a new run of the service. */
    public void reset() {
        forms.clear();
        replies.clear();
    }

    /** From now on the endpoint answers with this body instead of its data file. */
    public void reply(String endpoint, String body) {
        replies.put(endpoint, body);
    }

    /** The forms posted to the endpoint so far, oldest first. */
    public List<Map<String, String>> received(String endpoint) {
        List<Map<String, String>> found = new ArrayList<>();
        synchronized (forms) {
            for (Form form : forms) {
                if (form.endpoint.equals(endpoint)) {
                    found.add(form.fields);
                }
            }
        }
        return found;
    }

    void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().substring(1);
        byte[] body;
        if (path.startsWith("files/") && Files.isRegularFile(data.resolve(path.substring(6)))) {
            body = Files.readAllBytes(data.resolve(path.substring(6)));
        } else if (exchange.getRequestMethod().equals("POST")) {
            Map<String, String> fields = parseForm(exchange.getRequestBody());
            forms.add(new Form(path, fields));
            body = answer(path, fields).getBytes(StandardCharsets.UTF_8);
        } else {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        exchange.sendResponseHeaders(200, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    String answer(String endpoint, Map<String, String> fields) throws IOException {
        if (replies.containsKey(endpoint)) {
            return replies.get(endpoint);
        }
        switch (endpoint) {
            case "goi/":
                return file("offline.xml");
            case "gsa/":
                return file("splash.xml");
            case "gbm/":
                // The banner code of the package, wrapped as the service sends it: {"d":<code>}
                Properties codes = new Properties();
                codes.load(Files.newBufferedReader(data.resolve("banner.properties")));
                return "{\"d\":" + codes.getProperty(fields.getOrDefault("packageName", ""), "0") + "}";
            default:
                // savi/, saci/, adi/, gacav/, le/: the report is kept; the reply is empty
                return "";
        }
    }

    /** Form fields as HttpPoster and ServerRequest send them: a=1&b=2, the latter with a leading '?'. */
    static Map<String, String> parseForm(InputStream in) throws IOException {
        String text = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        Map<String, String> fields = new LinkedHashMap<>();
        for (String pair : text.replaceFirst("^\\?", "").split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                fields.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return fields;
    }
}
