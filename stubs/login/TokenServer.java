/*
 * Stand-in for the Microsoft identity platform (login.microsoftonline.com), not the real service:
 * it lets the library's two token flows run on this machine, in the tests and the README's example.
 * An HTTPS server on 127.0.0.1:443 with the key in stubs/login.p12 (password changeit), knowing one
 * app by the client id and secret it is started with. It answers msal4j's instance discovery and
 * the client-credentials token request, with a client secret or a client assertion (the signed
 * JWT that msal4j sends for a certificate; its signature is not checked).
 * The code's real URL reaches it through the JVM settings -Djdk.net.hosts.file=stubs/hosts
 * -Djavax.net.ssl.trustStore=stubs/login.p12 -Djavax.net.ssl.trustStorePassword=changeit.
 * Run alone: java stubs/login/TokenServer.java <client-id> <client-secret>
 */
package login;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class TokenServer {
    private static final char[] PASSWORD = "changeit".toCharArray();

    public static void main(String[] args) throws Exception {
        start(args[0], args[1]);
        System.out.println("sign-in stand-in listening on https://127.0.0.1:443");
    }

    /**
     * Starts the stand-in for one app; stop it with stop(0).
     */
    public static HttpsServer start(String clientId, String clientSecret) throws Exception {
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream("stubs/login.p12")) {
            keyStore.load(in, PASSWORD);
        }
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(keyStore, PASSWORD);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(keyManagers.getKeyManagers(), null, null);

        HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            if (path.equals("/common/discovery/instance")) {
                send(exchange, 200, "{\"tenant_discovery_endpoint\":"
                        + "\"https://login.microsoftonline.com/common/v2.0/.well-known/openid-configuration\","
                        + "\"api-version\":\"1.1\",\"metadata\":[{\"preferred_network\":\"login.microsoftonline.com\","
                        + "\"preferred_cache\":\"login.microsoftonline.com\",\"aliases\":[\"login.microsoftonline.com\"]}]}");
            } else if (exchange.getRequestMethod().equals("POST") && path.matches("/[^/]+/oauth2/v2\\.0/token")) {
                Map<String, String> form = readForm(exchange);
                String error = null;
                if (!clientId.equals(form.get("client_id"))) {
                    error = "unknown client id";
                } else if (form.get("client_assertion") == null) {
                    if (form.get("client_secret") == null) {
                        error = "missing client secret";
                    } else if (!clientSecret.equals(form.get("client_secret"))) {
                        error = "wrong client secret";
                    }
                }
                if (error == null) {
                    send(exchange, 200, "{\"token_type\":\"Bearer\",\"expires_in\":3599,\"access_token\":\""
                            + UUID.randomUUID() + "\"}");
                } else {
                    send(exchange, 401, "{\"error\":\"invalid_client\",\"error_description\":\"" + error + "\"}");
                }
            } else {
                send(exchange, 404, "{\"error\":\"not_found\",\"error_description\":\"no such endpoint\"}");
            }
        });
        server.start();
        return server;
    }

    private static Map<String, String> readForm(HttpExchange exchange) throws IOException {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        try (InputStream in = exchange.getRequestBody()) {
            for (int n; (n = in.read(buffer)) > 0; ) {
                body.write(buffer, 0, n);
            }
        }
        Map<String, String> form = new HashMap<>();
        for (String pair : new String(body.toByteArray(), StandardCharsets.UTF_8).split("&")) {
            String[] nameValue = pair.split("=", 2);
            if (nameValue.length == 2) {
                form.put(URLDecoder.decode(nameValue[0], "UTF-8"), URLDecoder.decode(nameValue[1], "UTF-8"));
            }
        }
        return form;
    }

    private static void send(HttpExchange exchange, int status, String json) throws IOException {
        byte[] bytes = json.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
