// A stand-in for the Poster POS cloud API (<account>.joinposter.com/api/<method>), for tests and local runs.
package com.galmevio.shifu.stubs;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.HashMap;
import java.util.Map;
import java.util.function.Predicate;

/**
 * Serves /api/&lt;method&gt; for the methods APIInterfacePoster calls, from an in-memory store seeded
 * from a JSON file whose keys are categories, products, clients, client_groups, loyalty_rules,
 * promotions, storage_leftovers (each with storage_id), tables (each with spot_id and table_seats), transactions
 * (each with its products), incoming_orders and reservations. Answers are {"response": ...};
 * failures are {"error": {"code": .., "message": ..}} with HTTP 200, as Poster does.
 */
public class PosterStub {
    private static final DateTimeFormatter DATE_TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    private final Gson gson = new Gson();
    private final JsonObject store;
    private final HttpServer server;

    public PosterStub(int port, InputStream data) throws IOException {
        store = new JsonParser().parse(new InputStreamReader(data, StandardCharsets.UTF_8)).getAsJsonObject();
        for (String key : new String[]{"categories", "products", "clients", "client_groups", "loyalty_rules", "promotions",
                "storage_leftovers", "tables", "transactions", "incoming_orders", "reservations"}) {
            if (!store.has(key)) store.add(key, new JsonArray());
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/api/", this::handle);
    }

    public PosterStub(int port, Path dataFile) throws IOException {
        this(port, Files.newInputStream(dataFile));
    }

    public PosterStub start() {
        server.start();
        return this;
    }

    public void stop() {
        server.stop(0);
    }

    public int port() {
        return server.getAddress().getPort();
    }

    /** The Poster domain to put in the app's settings; the API is at url() + "/api/". */
    public String url() {
        return "http://127.0.0.1:" + port();
    }

    public synchronized JsonArray clients() {
        return array("clients").deepCopy();
    }

    public synchronized JsonArray incomingOrders() {
        return array("incoming_orders").deepCopy();
    }

    public synchronized JsonArray reservations() {
        return array("reservations").deepCopy();
    }

    public static void main(String[] args) throws IOException {
        PosterStub stub = new PosterStub(Integer.parseInt(args[0]), Path.of(args[1])).start();
        System.out.println("Poster stub serving " + stub.url() + "/api/");
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        String method = exchange.getRequestURI().getPath().substring("/api/".length());
        Map<String, String> params = new HashMap<>();
        parseForm(exchange.getRequestURI().getRawQuery(), params);
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        String contentType = String.valueOf(exchange.getRequestHeaders().getFirst("Content-Type"));
        JsonObject json = null;
        if (contentType.startsWith("application/json") && !body.isEmpty()) {
            json = new JsonParser().parse(body).getAsJsonObject();
        } else {
            parseForm(body, params);
        }
        // The access token is dropped without any check, so a call with a wrong token or no token
        // is still answered, whereas the Poster API authenticates each call by its token.
        params.remove("token");
        JsonObject answer = new JsonObject();
        int status = 200;
        try {
            answer.add("response", call(method, params, json));
        } catch (NoSuchMethodException e) {
            status = 404;
            answer = error(404, "Unknown method " + method);
        } catch (IllegalArgumentException e) {
            answer = error(50, e.getMessage());
        }
        byte[] bytes = gson.toJson(answer).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private JsonElement call(String method, Map<String, String> p, JsonObject json) throws NoSuchMethodException {
        switch (method) {
            case "menu.getCategories": return array("categories");
            case "menu.getProducts": return array("products");
            case "clients.getGroups": return array("client_groups");
            case "clients.getLoyaltyRules": return array("loyalty_rules");
            case "clients.getPromotions": return array("promotions");
            case "clients.getClients":
                return filter("clients", c -> !p.containsKey("phone") || p.get("phone").equals(str(c, "phone_number")));
            case "clients.createClient": return createClient(p);
            case "clients.updateClient": return updateClient(p);
            case "clients.changeClientBonus": {
                JsonObject client = client(p.get("client_id"));
                long bonus = Math.round(Double.parseDouble(str(client, "bonus")) + number(p, "count") * 100);
                client.addProperty("bonus", String.valueOf(bonus));
                return client.get("client_id");
            }
            case "storage.getStorageLeftovers":
                return filter("storage_leftovers", s -> !p.containsKey("storage_id") || p.get("storage_id").equals(str(s, "storage_id")));
            case "incomingOrders.createIncomingOrder": return createIncomingOrder(json != null ? json : gson.toJsonTree(p).getAsJsonObject());
            case "incomingOrders.getIncomingOrders":
                return filter("incoming_orders", o -> inRange(str(o, "created_at"), p.get("date_from"), p.get("date_to"))
                        && (!p.containsKey("status") || p.get("status").equals(str(o, "status"))));
            case "incomingOrders.createReservation": return createReservation(p);
            case "incomingOrders.getTablesForReservation": {
                LocalDateTime start = LocalDateTime.parse(required(p, "date_reservation"), DATE_TIME);
                long duration = (long) number(p, "duration");
                JsonObject answer = new JsonObject();
                answer.add("free_tables", filter("tables", t -> str(t, "spot_id").equals(p.get("spot_id"))
                        && number(p, "guests_count") <= Double.parseDouble(str(t, "table_seats"))
                        && isFree(str(t, "table_id"), p.get("spot_id"), start, duration)));
                return answer;
            }
            case "dash.getTransactions": {
                JsonArray list = filter("transactions", t -> inRange(str(t, "date_close_date"), p.get("dateFrom"), p.get("dateTo"))
                        && (!"clients".equals(p.get("type")) || str(t, "client_id").equals(p.get("id")))
                        && (p.getOrDefault("status", "0").equals("0") || p.get("status").equals(str(t, "status"))));
                JsonArray copies = new JsonArray();
                list.forEach(t -> {
                    JsonObject copy = t.getAsJsonObject().deepCopy();
                    copy.remove("products");
                    copies.add(copy);
                });
                return copies;
            }
            case "dash.getTransactionProducts": {
                JsonArray found = filter("transactions", t -> str(t, "transaction_id").equals(p.get("transaction_id")));
                return found.size() == 0 || !found.get(0).getAsJsonObject().has("products")
                        ? new JsonArray() : found.get(0).getAsJsonObject().get("products");
            }
            default: throw new NoSuchMethodException(method);
        }
    }

    private JsonElement createClient(Map<String, String> p) {
        String phoneNumber = required(p, "phone").replaceAll("\\D", "");
        if (filter("clients", c -> phoneNumber.equals(str(c, "phone_number"))).size() > 0) {
            throw new IllegalArgumentException("A client with phone " + phoneNumber + " already exists");
        }
        JsonObject client = new JsonObject();
        client.addProperty("client_id", String.valueOf(nextId("client_id", "clients")));
        client.addProperty("bonus", "0");
        client.addProperty("total_payed_sum", "0");
        client.addProperty("comment", "");
        p.putIfAbsent("client_name", "");
        p.putIfAbsent("client_groups_id_client", "0");
        applyClientFields(client, p);
        array("clients").add(client);
        return client.get("client_id");
    }

    private JsonElement updateClient(Map<String, String> p) {
        JsonObject client = client(p.get("client_id"));
        applyClientFields(client, p);
        return client.get("client_id");
    }

    /** Poster's client_name is "lastname firstname patronymic"; bonus comes in major units and is kept in minor units. */
    private void applyClientFields(JsonObject client, Map<String, String> p) {
        if (p.containsKey("client_name")) {
            String[] names = p.get("client_name").trim().split("\\s+", 3);
            client.addProperty("lastname", names[0]);
            client.addProperty("firstname", names.length > 1 ? names[1] : "");
            client.addProperty("patronymic", names.length > 2 ? names[2] : "");
        }
        if (p.containsKey("phone")) {
            client.addProperty("phone", p.get("phone"));
            client.addProperty("phone_number", p.get("phone").replaceAll("\\D", ""));
        }
        for (String key : new String[]{"email", "birthday", "city", "card_number", "comment", "client_sex"}) {
            if (p.containsKey(key)) client.addProperty(key, p.get(key));
        }
        if (p.containsKey("bonus")) client.addProperty("bonus", String.valueOf(Math.round(number(p, "bonus") * 100)));
        if (p.containsKey("client_groups_id_client")) {
            String groupId = p.get("client_groups_id_client");
            client.addProperty("client_groups_id", groupId);
            JsonArray groups = filter("client_groups", g -> groupId.equals(str(g, "client_groups_id")));
            JsonObject group = groups.size() > 0 ? groups.get(0).getAsJsonObject() : new JsonObject();
            for (String key : new String[]{"client_groups_name", "client_groups_discount", "loyalty_type"}) {
                client.add(key, group.has(key) ? group.get(key) : null);
            }
        }
    }

    private JsonElement createIncomingOrder(JsonObject order) {
        if (str(order, "spot_id").isEmpty() || !order.has("products") || order.getAsJsonArray("products").size() == 0) {
            throw new IllegalArgumentException("Required field spot_id or products is missing");
        }
        order = order.deepCopy();
        String phoneNumber = order.has("phone") ? str(order, "phone").replaceAll("\\D", "") : "";
        JsonArray clients = filter("clients", c -> !phoneNumber.isEmpty() && phoneNumber.equals(str(c, "phone_number")));
        order.addProperty("incoming_order_id", String.valueOf(nextId("incoming_order_id", "incoming_orders", "reservations")));
        order.addProperty("type", 1);
        order.addProperty("status", 0);
        order.addProperty("client_id", clients.size() > 0 ? str(clients.get(0), "client_id") : "0");
        order.addProperty("created_at", LocalDateTime.now().format(DATE_TIME));
        for (JsonElement product : order.getAsJsonArray("products")) {
            if (!product.getAsJsonObject().has("modification")) product.getAsJsonObject().add("modification", new JsonArray());
        }
        array("incoming_orders").add(order);
        return order;
    }

    private JsonElement createReservation(Map<String, String> p) {
        String spotId = required(p, "spot_id");
        String tableId = required(p, "table_id");
        LocalDateTime start = LocalDateTime.parse(required(p, "date_reservation"), DATE_TIME);
        long duration = (long) number(p, "duration");
        if (filter("tables", t -> tableId.equals(str(t, "table_id")) && spotId.equals(str(t, "spot_id"))).size() == 0) {
            throw new IllegalArgumentException("Table " + tableId + " not found in spot " + spotId);
        }
        if (!isFree(tableId, spotId, start, duration)) {
            throw new IllegalArgumentException("Table " + tableId + " is already reserved at that time");
        }
        JsonObject reservation = gson.toJsonTree(p).getAsJsonObject();
        reservation.addProperty("incoming_order_id", String.valueOf(nextId("incoming_order_id", "incoming_orders", "reservations")));
        reservation.addProperty("type", 2);
        reservation.addProperty("status", 0);
        reservation.addProperty("created_at", LocalDateTime.now().format(DATE_TIME));
        array("reservations").add(reservation);
        return reservation;
    }

    /** A table is free when no stored, not cancelled reservation of it overlaps [start, start + duration seconds). */
    private boolean isFree(String tableId, String spotId, LocalDateTime start, long duration) {
        LocalDateTime end = start.plusSeconds(duration);
        return filter("reservations", r -> tableId.equals(str(r, "table_id")) && spotId.equals(str(r, "spot_id"))
                && !"7".equals(str(r, "status"))
                && LocalDateTime.parse(str(r, "date_reservation"), DATE_TIME).isBefore(end)
                && LocalDateTime.parse(str(r, "date_reservation"), DATE_TIME).plusSeconds(Long.parseLong(str(r, "duration"))).isAfter(start)
        ).size() == 0;
    }

    /** Compares dates given as "Ymd", "Y-m-d" or "Y-m-d H:i:s"; a bound without a time covers the whole day. */
    private static boolean inRange(String value, String from, String to) {
        String v = value == null ? "" : value.replace("-", "");
        String f = from == null ? "" : from.replace("-", "");
        String t = to == null ? "" : to.replace("-", "");
        return (f.isEmpty() || v.compareTo(f) >= 0) && (t.isEmpty() || (t.length() == 8 ? v.substring(0, Math.min(8, v.length())) : v).compareTo(t) <= 0);
    }

    private JsonObject client(String clientId) {
        JsonArray found = filter("clients", c -> str(c, "client_id").equals(clientId));
        if (found.size() == 0) throw new IllegalArgumentException("Client " + clientId + " not found");
        return found.get(0).getAsJsonObject();
    }

    private int nextId(String key, String... arrays) {
        int max = 0;
        for (String name : arrays) {
            for (JsonElement e : array(name)) max = Math.max(max, Integer.parseInt(str(e, key)));
        }
        return max + 1;
    }

    /** The matching stored objects themselves (not copies), in a new array. */
    private JsonArray filter(String name, Predicate<JsonObject> test) {
        JsonArray result = new JsonArray();
        for (JsonElement e : array(name)) {
            if (test.test(e.getAsJsonObject())) result.add(e);
        }
        return result;
    }

    private JsonArray array(String name) {
        return store.getAsJsonArray(name);
    }

    private static String str(JsonElement object, String key) {
        JsonElement value = object.getAsJsonObject().get(key);
        return value == null || value.isJsonNull() ? "" : value.getAsString();
    }

    private static String required(Map<String, String> p, String key) {
        String value = p.get(key);
        if (value == null || value.isEmpty()) throw new IllegalArgumentException("Required field " + key + " is missing");
        return value;
    }

    private static double number(Map<String, String> p, String key) {
        try {
            return Double.parseDouble(required(p, key));
        } catch (NumberFormatException e) {
            throw new IllegalArgumentException("Field " + key + " is not a number");
        }
    }

    private static void parseForm(String raw, Map<String, String> into) {
        if (raw == null || raw.isEmpty()) return;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
            into.put(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
    }

    private static JsonObject error(int code, String message) {
        JsonObject inner = new JsonObject();
        inner.addProperty("code", code);
        inner.addProperty("message", message);
        JsonObject answer = new JsonObject();
        answer.add("error", inner);
        return answer;
    }
}
