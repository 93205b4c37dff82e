// Small stand-in for the messaging (UMS) and call-settings (XSI) servers the app talks to, which
// cannot be had here: one HTTPS server on loopback (TLS, self-signed certificate of
// stubs/stubserver.p12), UMS calls under /ums/, XSI calls under /xsi/. It keeps what it is sent
// (messages per conversation, joined rooms, passwords) and answers fetches from what it holds,
// starting from the initial state the caller seeds:
// {"config":{..}, "branding":{<DynamicBrandingResponse>}, "users":{"<userId>":{"token","password","profile":{..},"callPull":{..},"callSettings":{..},
//  "voicemail":[{"id","time","content"}..]}}, "rooms":{"<roomId>":{"owner":"<contactId>","roomId","type","url",..}}, "presence":{"<user>":{"showValue",..}},
//  "messages":{"<windowId>":[<message with createdTs>..]}, "contacts":{"<userId>":[<contact as the app stores it>..]}}; the test JVM trusts the certificate through
// -Djavax.net.ssl.trustStore=stubs/stubserver.p12 (password KEYSTORE_PASSWORD).
package org.belrito.iris.stubserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.Map;
import java.util.UUID;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class StubServer {

    public static final String KEYSTORE = "stubs/stubserver.p12";
    public static final String KEYSTORE_PASSWORD = "stubserver";
    private static final Gson GSON = new Gson();

    private final HttpsServer server;
    /** Everything the server holds; the handlers run one at a time on the server thread. */
    private final JsonObject state;

    private StubServer(HttpsServer server, JsonObject state) {
        this.server = server;
        this.state = state;
        for (String part : new String[]{"config", "users", "rooms", "presence", "messages", "contacts"}) {
            if (!state.has(part)) {
                state.add(part, new JsonObject());
            }
        }
        server.createContext("/ums/", exchange -> respond(exchange, ums(exchange)));
        server.createContext("/xsi/", exchange -> respond(exchange, xsi(exchange)));
    }

    /** Starts on 127.0.0.1 at port (0: a free one) with a copy of initialState. */
    public static StubServer start(int port, JsonObject initialState) throws IOException, GeneralSecurityException {
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(KEYSTORE)) {
            keyStore.load(in, KEYSTORE_PASSWORD.toCharArray());
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(keyStore, KEYSTORE_PASSWORD.toCharArray());
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(keys.getKeyManagers(), null, null);
        HttpsServer https = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(tls));
        StubServer stub = new StubServer(https, initialState.deepCopy());
        https.start();
        return stub;
    }

    public void stop() {
        server.stop(0);
    }

    public String umsBaseUrl() {
        return "https://127.0.0.1:" + server.getAddress().getPort() + "/ums/";
    }

    public String xsiBaseUrl() {
        return "https://127.0.0.1:" + server.getAddress().getPort() + "/xsi/";
    }

    /** An answer: status and JSON (or plain text) body. */
    private static final class Reply {
        final int status;
        final String body;

        Reply(int status, Object body) {
            this.status = status;
            this.body = body instanceof String ? (String) body : GSON.toJson((JsonElement) body);
        }
    }

    private static final Reply NOT_FOUND = new Reply(404, new JsonObject());

    private Reply ums(HttpExchange exchange) throws IOException {
        String[] path = exchange.getRequestURI().getPath().substring("/ums/".length()).split("/");
        String method = exchange.getRequestMethod();
        JsonObject conversations = state.getAsJsonObject("messages");
        if (path[0].equals("config")) {
            return new Reply(200, state.get("config"));
        } else if (path[0].equals("branding")) {
            return state.has("branding") ? new Reply(200, state.get("branding")) : NOT_FOUND;
        } else if (path[0].equals("presence")) {
            JsonObject answer = new JsonObject();
            answer.add("presence", state.get("presence"));
            return new Reply(200, answer);
        } else if (path[0].equals("messages") && method.equals("POST")) {
            JsonObject message = readBody(exchange).getAsJsonObject("message");
            if (message == null) {
                return new Reply(400, new JsonObject());
            }
            // isSender and failed are the sending client's view of its copy
            message.remove("isSender");
            message.remove("failed");
            if (!message.has("createdTs") || message.get("createdTs").getAsLong() == 0) {
                message.addProperty("createdTs", System.currentTimeMillis());
            }
            String window = message.has("windowId") ? message.get("windowId").getAsString() : message.get("to").getAsString();
            if (!conversations.has(window)) {
                conversations.add(window, new JsonArray());
            }
            conversations.getAsJsonArray(window).add(message);
            JsonArray stored = new JsonArray();
            stored.add(message);
            JsonObject answer = new JsonObject();
            answer.add("messages", stored);
            return new Reply(200, answer);
        } else if (path[0].equals("messages")) {
            long since = Long.parseLong(query(exchange, "since", "0"));
            JsonArray found = new JsonArray();
            for (Map.Entry<String, JsonElement> conversation : conversations.entrySet()) {
                for (JsonElement message : conversation.getValue().getAsJsonArray()) {
                    if (message.getAsJsonObject().get("createdTs").getAsLong() >= since) {
                        found.add(message);
                    }
                }
            }
            JsonObject answer = new JsonObject();
            answer.add("messages", found);
            return new Reply(200, answer);
        } else if (path[0].equals("contacts") && path.length == 2) {
            // the user's contacts; the vCard of each one with a conference bridge carries bridge and PIN
            JsonArray contacts = state.getAsJsonObject("contacts").has(path[1])
                    ? state.getAsJsonObject("contacts").getAsJsonArray(path[1]) : new JsonArray();
            JsonObject vcards = new JsonObject();
            for (JsonElement contact : contacts) {
                // keyed by nickname, else login name, as the app looks vCards up
                JsonObject profile = contact.getAsJsonObject().getAsJsonObject("profile");
                JsonElement key = profile == null ? null : profile.has("nickname") ? profile.get("nickname") : profile.get("loginName");
                if (key != null && profile.has("confCallId")) {
                    JsonObject vcard = new JsonObject();
                    vcard.addProperty("confCall", profile.get("confCallId").getAsString()
                            + (profile.has("confCallPin") ? ";" + profile.get("confCallPin").getAsString() : ""));
                    vcards.add(key.getAsString(), vcard);
                }
            }
            JsonObject answer = new JsonObject();
            answer.add("contacts", contacts);
            answer.add("vcards", vcards);
            return new Reply(200, answer);
        } else if (path[0].equals("rooms") && path.length == 2) {
            // the own room of a contact
            for (Map.Entry<String, JsonElement> room : state.getAsJsonObject("rooms").entrySet()) {
                JsonElement owner = room.getValue().getAsJsonObject().get("owner");
                if (owner != null && owner.getAsString().equals(path[1])) {
                    return new Reply(200, room.getValue());
                }
            }
            return NOT_FOUND;
        } else if (path[0].equals("rooms") && path.length == 3) {
            JsonObject room = state.getAsJsonObject("rooms").getAsJsonObject(path[1]);
            if (room == null) {
                return NOT_FOUND;
            }
            if (path[2].equals("join") || path[2].equals("leave")) {
                room.addProperty("active", path[2].equals("join"));
            }
            if (!room.has("active")) {
                room.addProperty("active", false);
            }
            return new Reply(200, room);
        }
        return NOT_FOUND;
    }

    private Reply xsi(HttpExchange exchange) throws IOException {
        // user/{userId}/{what}
        String[] path = exchange.getRequestURI().getPath().substring("/xsi/".length()).split("/");
        JsonObject user = path.length == 3 ? state.getAsJsonObject("users").getAsJsonObject(path[1]) : null;
        if (user == null) {
            return NOT_FOUND;
        }
        if (!("Bearer " + user.get("token").getAsString()).equals(exchange.getRequestHeaders().getFirst("Authorization"))) {
            return new Reply(401, new JsonObject());
        }
        switch (path[2]) {
            case "profile":
                return user.has("profile") ? new Reply(200, user.get("profile")) : NOT_FOUND;
            case "callpull":
                return user.has("callPull") ? new Reply(200, user.get("callPull")) : NOT_FOUND;
            case "callsettings":
                // the user's call settings (forwarding, rings, do-not-disturb ...): a PUT sets the keys it sends
                if (!user.has("callSettings")) {
                    user.add("callSettings", new JsonObject());
                }
                if (exchange.getRequestMethod().equals("PUT")) {
                    for (Map.Entry<String, JsonElement> change : readBody(exchange).entrySet()) {
                        user.getAsJsonObject("callSettings").add(change.getKey(), change.getValue());
                    }
                }
                return new Reply(200, user.get("callSettings"));
            case "voicemail":
                // the voice messages left for the user: id, time (epoch millis), content (WAV, base64)
                return new Reply(200, user.has("voicemail") ? user.get("voicemail") : new JsonArray());
            case "logintoken":
                return new Reply(200, UUID.randomUUID().toString());
            case "logindetails":
                JsonObject details = new JsonObject();
                details.addProperty("xspAddress", xsiBaseUrl());
                return new Reply(200, details);
            case "password":
                JsonObject change = readBody(exchange);
                if (!change.get("oldPassword").getAsString().equals(user.get("password").getAsString())) {
                    return new Reply(403, new JsonObject());
                }
                user.add("password", change.get("newPassword"));
                return new Reply(200, new JsonObject());
            default:
                return NOT_FOUND;
        }
    }

    private static JsonObject readBody(HttpExchange exchange) throws IOException {
        try (InputStreamReader reader = new InputStreamReader(exchange.getRequestBody(), StandardCharsets.UTF_8)) {
            JsonObject body = GSON.fromJson(reader, JsonObject.class);
            return body != null ? body : new JsonObject();
        }
    }

    private static String query(HttpExchange exchange, String name, String defaultValue) {
        String query = exchange.getRequestURI().getQuery();
        if (query != null) {
            for (String pair : query.split("&")) {
                if (pair.startsWith(name + "=")) {
                    return pair.substring(name.length() + 1);
                }
            }
        }
        return defaultValue;
    }

    private static void respond(HttpExchange exchange, Reply reply) throws IOException {
        byte[] body = reply.body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", reply.body.startsWith("{") ? "application/json" : "text/plain");
        exchange.sendResponseHeaders(reply.status, body.length);
        exchange.getResponseBody().write(body);
        exchange.close();
    }
}
