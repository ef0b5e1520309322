/*
 * Imitates the UP OAuth and workout endpoints in memory, on a loopback port that the system picks,
 * so the calls must run in this order: authorize stores a random code under its client id, token
 * trades that code once for a random bearer token, and workouts keeps a posted form only when it
 * carries such a token. All three handlers read their request fields through parse. The state
 * lives only in this object's maps and list.
 */
package com.jawbone.upplatform.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the UP API, which can't be reached here: a small server on a loopback port of this
 * machine (JDK only). It issues authorization codes, exchanges a code for a token, and keeps the
 * workouts POSTed with a known token, answering with what it stored; an unknown token is refused.
 */
public class UpApiServer {
    private final HttpServer mServer;
    private final Map<String, String> mCodes = new ConcurrentHashMap<>();   // code -> client id
    private final Set<String> mTokens = ConcurrentHashMap.newKeySet();
    private final List<Map<String, String>> mWorkouts = new CopyOnWriteArrayList<>();

    public UpApiServer() throws IOException {
        mServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        mServer.createContext("/auth/oauth2/auth", this::authorize);
        mServer.createContext("/auth/oauth2/token", this::token);
        mServer.createContext("/nudge/api/v.1.1/users/@me/workouts", this::workouts);
        mServer.start();
    }

    /** The base address to give the app, such as http://127.0.0.1:41234 */
    public String getAddress() {
        return "http://" + mServer.getAddress().getHostString() + ":" + mServer.getAddress().getPort();
    }

    public List<Map<String, String>> getWorkouts() {
        return Collections.unmodifiableList(mWorkouts);
    }

    public void stop() {
        mServer.stop(0);
    }

    /** A signed-in user's consent: redirects to redirect_uri with a new code. */
    private void authorize(HttpExchange exchange) throws IOException {
        Map<String, String> query = parse(exchange.getRequestURI().getRawQuery());
        String clientId = query.get("client_id");
        String redirect = query.get("redirect_uri");
        if (clientId == null || redirect == null || !"code".equals(query.get("response_type"))) {
            send(exchange, 400, "{\"error\":\"invalid_request\"}");
            return;
        }
        String code = UUID.randomUUID().toString();
        mCodes.put(code, clientId);
        exchange.getResponseHeaders().set("Location", redirect + "?code=" + code);
        exchange.sendResponseHeaders(302, -1);
        exchange.close();
    }

    /** Exchanges a code, once, for a bearer token. */
    private void token(HttpExchange exchange) throws IOException {
        Map<String, String> form = parse(new String(exchange.getRequestBody().readAllBytes(),
                StandardCharsets.UTF_8));
        String code = form.get("code");
        String clientId = code == null ? null : mCodes.get(code);
        if (!"POST".equals(exchange.getRequestMethod())
                || !"authorization_code".equals(form.get("grant_type"))
                || clientId == null || !clientId.equals(form.get("client_id"))) {
            send(exchange, 400, "{\"error\":\"invalid_grant\"}");
            return;
        }
        mCodes.remove(code);
        String token = UUID.randomUUID().toString();
        mTokens.add(token);
        send(exchange, 200, "{\"access_token\":\"" + token + "\",\"token_type\":\"Bearer\"}");
    }

    /** Keeps a workout posted with a known token and answers with it. */
    private void workouts(HttpExchange exchange) throws IOException {
        String authorization = exchange.getRequestHeaders().getFirst("Authorization");
        if (authorization == null || !authorization.startsWith("Bearer ")
                || !mTokens.contains(authorization.substring(7))) {
            send(exchange, 401, "{\"error\":\"invalid_token\"}");
            return;
        }
        Map<String, String> workout = parse(new String(exchange.getRequestBody().readAllBytes(),
                StandardCharsets.UTF_8));
        if (!"POST".equals(exchange.getRequestMethod()) || !workout.containsKey("sub_type")
                || !workout.containsKey("time_created") || !workout.containsKey("time_completed")) {
            send(exchange, 400, "{\"error\":\"invalid_request\"}");
            return;
        }
        mWorkouts.add(workout);
        StringBuilder json = new StringBuilder("{\"data\":{");
        for (Map.Entry<String, String> field : workout.entrySet()) {
            if (json.charAt(json.length() - 1) != '{') {
                json.append(',');
            }
            json.append('"').append(escape(field.getKey())).append("\":\"")
                    .append(escape(field.getValue())).append('"');
        }
        send(exchange, 201, json.append("}}").toString());
    }

    private static Map<String, String> parse(String form) {
        Map<String, String> result = new LinkedHashMap<>();
        if (form != null && !form.isEmpty()) {
            for (String pair : form.split("&")) {
                int eq = pair.indexOf('=');
                String key = eq < 0 ? pair : pair.substring(0, eq);
                String value = eq < 0 ? "" : pair.substring(eq + 1);
                result.put(URLDecoder.decode(key, StandardCharsets.UTF_8),
                        URLDecoder.decode(value, StandardCharsets.UTF_8));
            }
        }
        return result;
    }

    private static String escape(String text) {
        return text.replace("\\", "\\\\").replace("\"", "\\\"");
    }

    private static void send(HttpExchange exchange, int status, String json) throws IOException {
        byte[] body = json.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
