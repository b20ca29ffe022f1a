// Stand-in for the Examplecast web service, on localhost, at the URLs that app.properties names:
// login (POST /login, the credentials as form fields), posts (POST /post) and UI images (GET /images/NAME).
// Usage: java standin.Service UPLOADS_FOLDER IMAGES_FOLDER USER:PASSWORD...
// The port is the system property service.port, 8765 by default, as in app.properties.
package standin;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

public class Service implements HttpHandler {

    private final File uploads;
    private final File images;
    private final Map<String, String> passwords = new HashMap<String, String>();
    /** Session id to user name; a restart forgets them all. */
    private final Map<String, String> sessions = new ConcurrentHashMap<String, String>();

    public Service(File uploads, File images, String... accounts) {
        this.uploads = uploads;
        this.images = images;
        for (String account : accounts) {
            int colon = account.indexOf(':');
            passwords.put(account.substring(0, colon), account.substring(colon + 1));
        }
    }

    public static void main(String[] args) throws IOException {
        new Service(new File(args[0]), new File(args[1]), Arrays.copyOfRange(args, 2, args.length))
                .start(Integer.getInteger("service.port", 8765));
    }

    public void start(int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/", this);
        server.start();
    }

    public void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> query = parseQuery(exchange.getRequestURI().getRawQuery());
        if (path.equals("/login")) {
            Map<String, String> form = parseQuery(new String(readAll(exchange.getRequestBody()), "ISO-8859-1"));
            login(exchange, form.get("username"), form.get("password"));
        } else if (path.equals("/post") && exchange.getRequestMethod().equals("POST")) {
            post(exchange, query);
        } else if (path.startsWith("/images/") && new File(images, path.substring(8)).isFile()) {
            System.out.println("image served: " + path.substring(8));
            send(exchange, 200, Files.readAllBytes(new File(images, path.substring(8)).toPath()));
        } else {
            send(exchange, 404, "not found".getBytes("UTF-8"));
        }
    }

    private void login(HttpExchange exchange, String user, String password) throws IOException {
        if (user == null || user.length() == 0 || password == null || password.length() == 0) {
            answer(exchange, "<error>username and password are required</error>");
        } else if (!password.equals(passwords.get(user))) {
            answer(exchange, "<error>wrong username or password</error>");
        } else {
            String session = UUID.randomUUID().toString();
            sessions.put(session, user);
            exchange.getResponseHeaders().add("Set-Cookie", "session=" + session + "; Path=/");
            answer(exchange, "<success/>");
        }
    }

    private void post(HttpExchange exchange, Map<String, String> query) throws IOException {
        byte[] body = readAll(exchange.getRequestBody());
        String user = sessions.get(String.valueOf(cookie(exchange.getRequestHeaders().getFirst("Cookie"))));
        if (user == null) {
            answer(exchange, "<error>please log in first</error>");
            return;
        }
        File folder = new File(uploads, user);
        folder.mkdirs();
        String name = "post-" + System.currentTimeMillis();
        String fileName = query.get("fileName");
        String line = "user=" + user + " tags=" + query.get("tags") + " description=" + query.get("description")
                + " fileName=" + fileName + " bytes=" + body.length;
        Files.write(new File(folder, name + ".txt").toPath(), (line + "\n").getBytes("UTF-8"));
        if (fileName != null) {
            Files.write(new File(folder, name + "-" + new File(fileName).getName()).toPath(), body);
        }
        System.out.println(line);
        answer(exchange, "<success/>");
    }

    /** The value of the cookie "session" in a Cookie header, or null. */
    private static String cookie(String header) {
        if (header != null) {
            for (String part : header.split(";")) {
                if (part.trim().startsWith("session=")) {
                    return part.trim().substring(8);
                }
            }
        }
        return null;
    }

    /** The app escapes every UTF-8 byte but ASCII letters and digits as % and the byte in hex. */
    private static Map<String, String> parseQuery(String query) throws UnsupportedEncodingException {
        Map<String, String> values = new HashMap<String, String>();
        if (query != null) {
            for (String pair : query.split("&")) {
                int equals = pair.indexOf('=');
                if (equals > 0) {
                    values.put(pair.substring(0, equals), URLDecoder.decode(pair.substring(equals + 1), "UTF-8"));
                }
            }
        }
        return values;
    }

    private static void answer(HttpExchange exchange, String element) throws IOException {
        send(exchange, 200, ("<?xml version=\"1.0\" encoding=\"UTF-8\"?><response>" + element + "</response>").getBytes("UTF-8"));
    }

    private static void send(HttpExchange exchange, int status, byte[] body) throws IOException {
        exchange.sendResponseHeaders(status, body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) != -1; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }
}
