// Stand-in for the school's server, which cannot be had here: it takes the app's save-profile post
// (form fields named as the profile's keys), keeps each profile under its user name, a later save
// of the same user replacing it, and answers with a reply made from what it stored.
// Start it beside the app: java stubs/SchoolServer.java [port]   (8080 by default, loopback only)

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

import static java.nio.charset.StandardCharsets.UTF_8;

public class SchoolServer {

    /** The saved profiles, each a map of its form fields, by user name. */
    static final Map<String, Map<String, String>> profiles = new HashMap<>();

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/saveprofile", exchange -> {
            Map<String, String> profile = new HashMap<>();
            for (String field : new String(exchange.getRequestBody().readAllBytes(), UTF_8).split("&")) {
                String[] nameValue = field.split("=", 2);
                profile.put(URLDecoder.decode(nameValue[0], UTF_8), nameValue.length > 1 ? URLDecoder.decode(nameValue[1], UTF_8) : "");
            }
            String userName = profile.get("UserName");
            profiles.put(userName, profile);
            byte[] reply = ("Profile of " + userName + " saved: " + profile.get("FirstName") + " " + profile.get("LastName")).getBytes(UTF_8);
            exchange.sendResponseHeaders(200, reply.length);
            try (OutputStream body = exchange.getResponseBody()) {
                body.write(reply);
            }
        });
        server.start();
        System.out.println("School server stand-in listening on " + server.getAddress());
    }
}
