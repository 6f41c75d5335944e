/*
 * Stand-in for the payment backend, which can't be had here. Written from the SDK's own calls: it
 * checks each /v1 request's HMAC signature against its one API key, keeps payers and their payment
 * instruments in memory, signs each response as the SDK checks it, serves the card-brand table
 * from card-brands.json beside this file and prints the events posted to /fapi/v1/logs.
 */
package de.talnetec.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import fi.iki.elonen.NanoHTTPD;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class PaymentBackendStandIn extends NanoHTTPD {

    private final byte[] secret;
    private final String cardBrands;
    private final Map<String, String> tokensByEmail = new HashMap<>();
    private final Map<String, Payer> payersByToken = new HashMap<>();
    private final List<String> receivedEvents = new ArrayList<>();
    private int nextId = 1;

    /**
     * Listens on 127.0.0.1 at the given port (0: a free one) and accepts requests signed with apiKey.
     */
    public PaymentBackendStandIn(int port, String apiKey) throws IOException {
        super("127.0.0.1", port);
        this.secret = apiKey.getBytes(StandardCharsets.UTF_8);
        try (InputStream in = PaymentBackendStandIn.class.getResourceAsStream("/card-brands.json")) {
            this.cardBrands = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    public String url() {
        return "http://127.0.0.1:" + getListeningPort();
    }

    /**
     * Names and data of the events received so far, as printed.
     */
    public synchronized List<String> receivedEvents() {
        return new ArrayList<>(receivedEvents);
    }

    @Override
    public synchronized Response serve(IHTTPSession session) {
        try {
            Map<String, String> headers = session.getHeaders();
            int length = headers.containsKey("content-length") ? Integer.parseInt(headers.get("content-length")) : 0;
            byte[] body = new byte[length];
            int read = 0;
            while (read < length) {
                read += session.getInputStream().read(body, read, length - read);
            }
            String uri = session.getUri();
            if (uri.startsWith("/fapi/v1/logs")) {
                return logEvents(body);
            }
            String bodyHash = hash(body);
            String signed = session.getMethod().name() + "\n" + "http://" + headers.get("host") + uri + "\n"
                    + headers.get("x-applicationid") + "\n" + bodyHash + "\n" + headers.get("x-hmac-timestamp");
            if (!bodyHash.equals(headers.get("x-body-hash")) || !hmac(signed).equals(headers.get("x-hmac"))) {
                return signed(Response.Status.UNAUTHORIZED, "{\"error\":\"signature\"}");
            }
            String json = new String(body, StandardCharsets.UTF_8);
            return signed(Response.Status.OK, route(session.getMethod(), uri.split("/"), json));
        } catch (NotFound e) {
            return signedOrPlain(Response.Status.NOT_FOUND, "{\"error\":\"not found\"}");
        } catch (Exception e) {
            return signedOrPlain(Response.Status.BAD_REQUEST, "{\"error\":\"" + e + "\"}");
        }
    }

    /**
     * path is the URI split at "/", so path[1] is "v1".
     */
    private String route(Method method, String[] path, String json) throws NotFound {
        if (path.length == 3 && path[2].equals("card-brands") && method == Method.GET) {
            return cardBrands;
        }
        if (path.length < 4 || !path[2].equals("payers")) {
            throw new NotFound();
        }
        if (path.length == 4 && path[3].equals("users") && method == Method.POST) {
            String email = JsonParser.parseString(json).getAsJsonObject().get("email").getAsString();
            if (!tokensByEmail.containsKey(email)) {
                String token = "token-" + (nextId++);
                tokensByEmail.put(email, token);
                payersByToken.put(token, new Payer());
            }
            JsonObject answer = new JsonObject();
            answer.addProperty("userToken", tokensByEmail.get(email));
            return answer.toString();
        }
        Payer payer = payersByToken.get(path[3]);
        if (payer == null || path.length < 5 || !path[4].equals("payment-instruments")) {
            throw new NotFound();
        }
        if (path.length == 5 && method == Method.POST) {
            JsonObject request = JsonParser.parseString(json).getAsJsonObject();
            String id = "pi-" + (nextId++);
            payer.instruments.put(id, request.getAsJsonObject("paymentInstrument"));
            Map<String, Integer> useCase = payer.useCase(request.get("useCase").getAsString());
            useCase.put(id, useCase.size());
            JsonObject answer = new JsonObject();
            answer.addProperty("identifier", id);
            return answer.toString();
        }
        if (path.length == 7 && path[5].equals("use-case") && method == Method.GET) {
            JsonArray list = new JsonArray();
            for (Map.Entry<String, Integer> entry : payer.useCase(path[6]).entrySet()) {
                if (!payer.disabled.contains(entry.getKey())) {
                    JsonObject instrument = payer.instruments.get(entry.getKey()).deepCopy();
                    instrument.addProperty("identifier", entry.getKey());
                    instrument.addProperty("sortIndex", entry.getValue());
                    list.add(instrument);
                }
            }
            JsonObject answer = new JsonObject();
            answer.add("paymentInstruments", list);
            return answer.toString();
        }
        if (path.length == 8 && path[5].equals("use-case") && path[7].equals("sort-index") && method == Method.POST) {
            Map<String, Integer> useCase = payer.useCase(path[6]);
            int reordered = 0;
            for (JsonElement element : JsonParser.parseString(json).getAsJsonObject().getAsJsonArray("paymentInstruments")) {
                String id = element.getAsJsonObject().get("identifier").getAsString();
                if (useCase.containsKey(id)) {
                    useCase.put(id, element.getAsJsonObject().get("sortIndex").getAsInt());
                    reordered++;
                }
            }
            JsonObject answer = new JsonObject();
            answer.addProperty("reordered", reordered);
            return answer.toString();
        }
        if (method == Method.DELETE && path.length >= 6 && payer.instruments.containsKey(path[5])) {
            if (path.length == 6) {
                payer.disabled.add(path[5]);
                return "{}";
            }
            if (path.length == 8 && path[6].equals("use-case") && payer.useCase(path[7]).remove(path[5]) != null) {
                return "{}";
            }
        }
        throw new NotFound();
    }

    private Response logEvents(byte[] body) {
        JsonArray events = JsonParser.parseString(new String(body, StandardCharsets.UTF_8)).getAsJsonObject().getAsJsonArray("events");
        for (JsonElement element : events) {
            JsonObject event = element.getAsJsonObject();
            String line = event.get("name").getAsString() + " " + event.get("data");
            receivedEvents.add(line);
            System.out.println("stand-in received event: " + line);
        }
        return newFixedLengthResponse(Response.Status.OK, "application/json", "{}");
    }

    private Response signedOrPlain(Response.Status status, String json) {
        try {
            return signed(status, json);
        } catch (Exception e) {
            return newFixedLengthResponse(status, "application/json", json);
        }
    }

    /**
     * Signs status, body hash and timestamp as HmacConstructor.constructHmacForResponse does.
     */
    private Response signed(Response.Status status, String json) throws Exception {
        byte[] bytes = json.getBytes(StandardCharsets.UTF_8);
        String bodyHash = hash(bytes);
        String timestamp = Long.toString(System.currentTimeMillis() / 1000L);
        Response response = newFixedLengthResponse(status, "application/json; charset=UTF-8", new ByteArrayInputStream(bytes), bytes.length);
        response.addHeader("X-Body-Hash", bodyHash);
        response.addHeader("X-HMAC-Timestamp", timestamp);
        response.addHeader("X-HMAC", hmac(status.getRequestStatus() + "\n" + bodyHash + "\n" + timestamp));
        return response;
    }

    private static String hash(byte[] bytes) throws Exception {
        return Base64.getUrlEncoder().encodeToString(MessageDigest.getInstance("SHA-256").digest(bytes));
    }

    private String hmac(String content) throws Exception {
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec(secret, "HmacSHA256"));
        return Base64.getUrlEncoder().encodeToString(mac.doFinal(content.getBytes(StandardCharsets.UTF_8)));
    }

    private static class Payer {
        private final Map<String, JsonObject> instruments = new LinkedHashMap<>();
        private final Set<String> disabled = new HashSet<>();
        private final Map<String, Map<String, Integer>> useCases = new HashMap<>();

        /**
         * Identifier to sort index, in the order the instruments were added.
         */
        private Map<String, Integer> useCase(String name) {
            if (!useCases.containsKey(name)) {
                useCases.put(name, new LinkedHashMap<String, Integer>());
            }
            return useCases.get(name);
        }
    }

    private static class NotFound extends Exception {
    }
}
