/*
 * Stand-in for the offer-wall server and its purchase-tracking service: outside ad services that
 * cannot be reached here. It listens on 127.0.0.1 only; the library is pointed at it with the
 * system property "w3i.server" (com.w3i.common.Request.SERVER_PROPERTY) set to getUrl(). It keeps
 * in memory the sessions it opened, the offers a caller adds, the clicks, the device balance that
 * taken actions credit, the history of completed offers and the purchase reports, and answers
 * from that state. With failing set, every call answers 500.
 */
package offerwall;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class OfferwallServer implements HttpHandler {

    private final HttpServer server;
    private long nextSessionId = 1;
    private final Set<Long> openSessions = new HashSet<Long>();
    private final List<JsonObject> offers = new ArrayList<JsonObject>();
    /** Offer id to the currency chosen at its last click. */
    private final Map<Long, JsonObject> clicks = new HashMap<Long, JsonObject>();
    /** Currency id to {Id, DisplayName, Amount}. */
    private final Map<Long, JsonObject> balance = new LinkedHashMap<Long, JsonObject>();
    private final JsonArray history = new JsonArray();
    /** Each call as "route body", in order of arrival. */
    public final List<String> calls = Collections.synchronizedList(new ArrayList<String>());
    public volatile boolean failing = false;

    private OfferwallServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this);
        server.start();
    }

    public static OfferwallServer start() throws IOException {
        return new OfferwallServer();
    }

    public String getUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /**
     * An offer as the wall lists it (Id, DisplayName, Currencies, IsFeatured...), plus "Url" (where
     * a click leads) and "CTAOffers" ([{Id, DisplayName, Url}]).
     */
    public synchronized void addOffer(String json) {
        offers.add(JsonParser.parseString(json).getAsJsonObject());
    }

    @Override
    public synchronized void handle(HttpExchange exchange) throws IOException {
        String route = exchange.getRequestURI().getPath().replaceFirst("^.*\\.svc/", "")
                .replaceFirst("^/", "");
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        calls.add(route + " " + body);
        if (failing) {
            send(exchange, HttpURLConnection.HTTP_INTERNAL_ERROR, null);
            return;
        }
        JsonObject in = body.isEmpty() ? new JsonObject() : JsonParser.parseString(body)
                .getAsJsonObject();
        JsonObject session = in.getAsJsonObject("Session");
        boolean open = session != null && openSessions.contains(session.get("SessionId").getAsLong());
        JsonObject out = new JsonObject();

        if (route.equals("Session/Create")) {
            if (in.get("AppId").getAsLong() <= 0) {
                send(exchange, HttpURLConnection.HTTP_BAD_REQUEST, violation("UnknownApp"));
                return;
            }
            JsonObject created = new JsonObject();
            created.addProperty("SessionId", nextSessionId);
            openSessions.add(nextSessionId++);
            out.add("Session", created);
            out.addProperty("IsAfppOfferwallEnabled", true);
        } else if (route.startsWith("ActionTaken/")) {
            JsonObject offer = find(offers, Long.parseLong(route.substring(12)));
            if (offer == null) {
                send(exchange, HttpURLConnection.HTTP_NOT_FOUND, null);
                return;
            }
            credit(offer);
            send(exchange, HttpURLConnection.HTTP_NO_CONTENT, null);
            return;
        } else if (route.equals("InAppPurchase/Put")) {
            out.addProperty("IsSuccessful", in.has("ProductId"));
        } else if (!open) {
            send(exchange, HttpURLConnection.HTTP_UNAUTHORIZED, violation("NoSession"));
            return;
        } else if (route.equals("Session/End")) {
            openSessions.remove(session.get("SessionId").getAsLong());
            out.add("Session", session);
        } else if (route.equals("Offers/GetQualified")) {
            out.add("Offers", page(offers, in.getAsJsonObject("GetQualifiedOffersInputs")));
        } else if (route.equals("History/Get")) {
            List<JsonObject> done = new ArrayList<JsonObject>();
            for (JsonElement item : history) {
                done.add(item.getAsJsonObject());
            }
            out.add("History", page(done, in.getAsJsonObject("HistoryInputs")));
        } else if (route.equals("Offers/GetFeatured")) {
            out = null;
            for (JsonObject offer : offers) {
                if (offer.has("IsFeatured") && offer.get("IsFeatured").getAsBoolean()) {
                    out = offer;
                    break;
                }
            }
            if (out == null) {
                send(exchange, HttpURLConnection.HTTP_NO_CONTENT, null);
                return;
            }
        } else if (route.equals("Offers/Click") || route.equals("CTAOffers/Click")) {
            boolean cta = route.startsWith("CTA");
            long id = in.get(cta ? "CTAOfferId" : "OfferId").getAsLong();
            JsonObject offer = find(cta ? ctaOffers() : offers, id);
            if (offer == null) {
                send(exchange, HttpURLConnection.HTTP_NOT_FOUND, null);
                return;
            }
            if (!cta) {
                clicks.put(id, in.getAsJsonObject("Currency"));
            }
            out.addProperty("RedirectUrl", offer.get("Url").getAsString());
        } else if (route.equals("CTAOffers/Get")) {
            JsonObject offer = find(offers, in.get("OfferId").getAsLong());
            out.add("Offers", offer != null && offer.has("CTAOffers") ? offer.get("CTAOffers")
                    : new JsonArray());
        } else if (route.equals("Balance/Get")) {
            JsonArray held = new JsonArray();
            for (JsonObject currency : balance.values()) {
                if (currency.get("Amount").getAsLong() > 0) {
                    held.add(currency.deepCopy());
                }
            }
            out.add("Balances", held);
        } else if (route.equals("Balance/Redeem")) {
            JsonArray redeemed = new JsonArray();
            for (JsonElement asked : in.getAsJsonArray("Balances")) {
                JsonObject held = balance.get(asked.getAsJsonObject().get("Id").getAsLong());
                long amount = held == null ? 0 : Math.min(held.get("Amount").getAsLong(),
                        asked.getAsJsonObject().get("Amount").getAsLong());
                if (amount > 0) {
                    held.addProperty("Amount", held.get("Amount").getAsLong() - amount);
                    JsonObject taken = held.deepCopy();
                    taken.addProperty("Amount", amount);
                    redeemed.add(taken);
                }
            }
            out.add("Balances", redeemed);
        } else {
            send(exchange, HttpURLConnection.HTTP_NOT_FOUND, null);
            return;
        }
        send(exchange, HttpURLConnection.HTTP_OK, out.toString());
    }

    /** An action taken completes the offer: its currency (chosen at the click) is credited. */
    private void credit(JsonObject offer) {
        long id = offer.get("Id").getAsLong();
        JsonObject paid = clicks.get(id);
        if (paid == null) {
            paid = offer.getAsJsonArray("Currencies").get(0).getAsJsonObject();
        }
        JsonObject held = balance.get(paid.get("Id").getAsLong());
        if (held == null) {
            held = paid.deepCopy();
            held.addProperty("Amount", 0);
            held.remove("IsDefault");
            balance.put(paid.get("Id").getAsLong(), held);
        }
        held.addProperty("Amount", held.get("Amount").getAsLong() + paid.get("Amount").getAsLong());
        JsonObject done = offer.deepCopy();
        JsonArray currencies = new JsonArray();
        currencies.add(paid);
        done.add("Currencies", currencies);
        history.add(done);
    }

    private List<JsonObject> ctaOffers() {
        List<JsonObject> all = new ArrayList<JsonObject>();
        for (JsonObject offer : offers) {
            if (offer.has("CTAOffers")) {
                for (JsonElement cta : offer.getAsJsonArray("CTAOffers")) {
                    all.add(cta.getAsJsonObject());
                }
            }
        }
        return all;
    }

    private static JsonObject find(List<JsonObject> list, long id) {
        for (JsonObject item : list) {
            if (item.get("Id").getAsLong() == id) {
                return item;
            }
        }
        return null;
    }

    /** Items OfferIndexStart to OfferIndexStop (both included) of the list. */
    private static JsonArray page(List<JsonObject> list, JsonObject inputs) {
        JsonArray page = new JsonArray();
        int stop = Math.min(inputs.get("OfferIndexStop").getAsInt(), list.size() - 1);
        for (int i = inputs.get("OfferIndexStart").getAsInt(); i <= stop; i++) {
            page.add(list.get(i));
        }
        return page;
    }

    private static String violation(String code) {
        JsonObject violation = new JsonObject();
        violation.addProperty("Code", code);
        JsonArray violations = new JsonArray();
        violations.add(violation);
        JsonObject out = new JsonObject();
        out.add("Violations", violations);
        return out.toString();
    }

    private static void send(HttpExchange exchange, int status, String body) throws IOException {
        byte[] bytes = body == null ? new byte[0] : body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        OutputStream os = exchange.getResponseBody();
        os.write(bytes);
        os.close();
    }
}
