/*
 * Stand-in for the photo-studio backend that cannot be had. A small local HTTP server (JDK
 * HttpServer + Jackson) that answers the REST calls of the IxdeDor client on 127.0.0.1: discovery,
 * health, HTTP Basic login, a JSON store keyed by path seeded from seed.json, and the endpoints that
 * compute (gallery status and expiry, apply/archive, publish specs, image bytes, orders, albums,
 * terms, invoices). The customer plan stays unpaid; only a test's own call to setPaid changes that.
 *
 * Start: java -jar ixdedor-stub-server.jar <port> [seed file] [update site folder]
 */
package com.ixdedor.stub.server;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneOffset;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HexFormat;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public final class StubServer {

    private static final List<String> GALLERY_STATUS = Arrays.asList("ACTIVE", "ARCHIVED", "DRAFT", "DRAFT_ACTIVE",
            "MIGRATING", "PENDING", "PURGED");
    /** Path segment of a gallery "apply" call → the customer's collection and the gallery field it sets. */
    private static final Map<String, String[]> APPLY = Map.of(
            "pricesheet", new String[] {"pricesheet", "priceSheetHandle"},
            "customdata", new String[] {"spec", "customDataSpecHandle"},
            "galleryconfig", new String[] {"galleryconfig", "galleryConfigHandle"},
            "marketing", new String[] {"marketing", "marketingCampaignHandle"});

    private final ObjectMapper mapper = new ObjectMapper();
    private final Store store = new Store();
    private final Map<String, Blob> blobs = new LinkedHashMap<>();
    private final Map<String, JsonNode> accounts = new LinkedHashMap<>();
    private final JsonNode settings;
    private final Path updates;
    private final HttpServer http;
    private final String base;

    private record Blob(byte[] bytes, String type, String etagOrig) {
    }

    private record Req(String method, List<String> segs, String path, Map<String, String> headers, byte[] body) {
        String header(String name) {
            return headers.get(name);
        }
    }

    private record Resp(int status, String type, byte[] body, Map<String, String> headers) {
    }

    public StubServer(int port, JsonNode seed, Path updates) throws IOException {
        this.updates = updates;
        this.settings = seed.path("settings");
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        base = "http://127.0.0.1:" + http.getAddress().getPort() + "/";
        seed.path("accounts").forEach(a -> accounts.put(a.path("user").asText(), a));
        seed.path("store").fields().forEachRemaining(e -> store.put(e.getKey(), e.getValue().deepCopy()));
        // the plan is the server's to say: the stand-in answers unpaid whatever the seed holds
        store.docs.forEach((k, v) -> {
            if (k.matches("customer/[^/]+") && v.isObject()) {
                ((ObjectNode) v).withObject("/plan").put("active", false);
            }
        });
        ArrayNode wallpapers = mapper.createArrayNode();
        for (JsonNode w : seed.path("wallpapers")) {
            String key = "wallpaper/" + w.path("name").asText() + ".png";
            blobs.put(key, new Blob(png(Color.decode(w.path("color").asText())), "image/png", null));
            wallpapers.addObject().put("name", w.path("name").asText()).put("url", fileUrl(key, true));
        }
        store.put("wallpaper", wallpapers);
        backgroundImages(seed.path("store"));
        http.setExecutor(Executors.newCachedThreadPool());
        http.createContext("/", this::exchange);
    }

    public static void main(String[] args) throws IOException {
        if (args.length < 1) {
            System.err.println("usage: java -jar ixdedor-stub-server.jar <port> [seed file] [update site folder]");
            System.exit(2);
        }
        ObjectMapper mapper = new ObjectMapper();
        JsonNode seed;
        if (args.length > 1) {
            seed = mapper.readTree(Paths.get(args[1]).toFile());
        } else {
            try (InputStream in = StubServer.class.getResourceAsStream("/seed.json")) {
                seed = mapper.readTree(in);
            }
        }
        String site = args.length > 2 ? args[2] : System.getProperty("ixdedor.updates");
        StubServer server = new StubServer(Integer.parseInt(args[0]), seed, site == null ? null : Paths.get(site));
        server.start();
        System.out.println("Stand-in server on " + server.base + " (discovery " + server.base + "catalog/rest/url)");
    }

    public void start() {
        http.start();
    }

    public void stop() {
        http.stop(0);
    }

    public int getPort() {
        return http.getAddress().getPort();
    }

    /** For tests only: the purchase check stays in force for every other caller. */
    public synchronized void setPaid(String customerId, boolean paid) {
        ((ObjectNode) store.docs.get("customer/" + customerId)).withObject("/plan").put("active", paid);
    }

    // ------------------------------------------------------------------------
    // plumbing

    private void exchange(HttpExchange ex) throws IOException {
        Resp resp;
        try {
            List<String> segs = new ArrayList<>();
            for (String s : ex.getRequestURI().getRawPath().split("/")) {
                if (!s.isEmpty()) {
                    segs.add(decode(s));
                }
            }
            Map<String, String> headers = new LinkedHashMap<>();
            ex.getRequestHeaders().forEach((k, v) -> headers.put(k.toLowerCase(Locale.ROOT), v.get(0)));
            byte[] body = ex.getRequestBody().readAllBytes();
            String path = String.join("/", Arrays.stream(ex.getRequestURI().getRawPath().split("/"))
                    .filter(s -> !s.isEmpty()).toList());
            Req req = new Req(ex.getRequestMethod(), segs, path, headers, body);
            synchronized (this) {
                resp = route(req);
            }
        } catch (IllegalArgumentException | JsonProcessingException e) {
            resp = error(400, "Bad Request");
        } catch (Exception e) {
            e.printStackTrace();
            resp = error(500, "Internal Server Error");
        }
        resp.headers().forEach((k, v) -> exactHeader(ex.getResponseHeaders(), k, v));
        if (resp.type() != null) {
            ex.getResponseHeaders().set("Content-Type", resp.type());
        }
        boolean noBody = resp.body().length == 0 || "HEAD".equals(ex.getRequestMethod());
        ex.sendResponseHeaders(resp.status(), noBody ? -1 : resp.body().length);
        if (!noBody) {
            ex.getResponseBody().write(resp.body());
        }
        ex.close();
    }

    /**
     * Sets a response header with its name as given. The JDK server writes every name with its first
     * letter upper-cased, while the client looks "x-iq-order-content-size" up case-sensitively, so
     * the name goes straight into the header map (the jar's manifest opens that package; without it
     * the name is written the JDK's way).
     */
    @SuppressWarnings("unchecked")
    private static void exactHeader(Headers headers, String name, String value) {
        try {
            Field map = Headers.class.getDeclaredField("map");
            map.setAccessible(true);
            ((Map<String, List<String>>) map.get(headers)).put(name, new ArrayList<>(List.of(value)));
        } catch (ReflectiveOperationException | RuntimeException e) {
            headers.set(name, value);
        }
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return s;
        }
    }

    private Resp json(int status, JsonNode node) throws IOException {
        return new Resp(status, "application/json; charset=UTF-8", mapper.writeValueAsBytes(node), new LinkedHashMap<>());
    }

    private static Resp error(int status, String reason) {
        String html = "<html><body><h1>HTTP Status " + status + " - " + reason + "</h1></body></html>";
        return new Resp(status, "text/html; charset=UTF-8", html.getBytes(StandardCharsets.UTF_8), new LinkedHashMap<>());
    }

    private static Resp bytes(byte[] b, String type) {
        return new Resp(200, type, b, new LinkedHashMap<>());
    }

    private JsonNode body(Req r) throws IOException {
        if (r.body().length == 0) {
            throw new IllegalArgumentException("empty body");
        }
        JsonNode n = mapper.readTree(r.body());
        if (!n.isObject()) {
            throw new IllegalArgumentException("not an object");
        }
        return n;
    }

    private static List<String> tail(List<String> l, int from) {
        return l.subList(Math.min(from, l.size()), l.size());
    }

    private static String now() {
        return Instant.now().truncatedTo(ChronoUnit.MILLIS).toString();
    }

    // ------------------------------------------------------------------------
    // routing

    private Resp route(Req r) throws IOException {
        List<String> s = r.segs();
        String top = s.isEmpty() ? "" : s.get(0);
        switch (top) {
            case "health":
                return bytes("OK".getBytes(StandardCharsets.UTF_8), "text/plain");
            case "updates":
                return updates(tail(s, 1));
            case "files":
                return files(tail(s, 1));
            case "images":
                return images(r, tail(s, 1));
            case "resource":
                return resource(tail(s, 1));
            case "catalog":
            case "publisher":
                if (s.size() < 2 || !s.get(1).equals("rest")) {
                    break;
                }
                if (top.equals("catalog") && s.size() == 3 && s.get(2).equals("url")) {
                    return discovery();
                }
                return authed(r, top);
            case "publish":
            case "invoice":
                return authed(r, top);
            default:
        }
        return error(404, "Not Found");
    }

    private Resp authed(Req r, String top) throws IOException {
        JsonNode account = account(r.header("authorization"));
        if (account == null) {
            Resp resp = error(401, "Unauthorized");
            resp.headers().put("WWW-Authenticate", "Basic realm=\"iq\"");
            return resp;
        }
        List<String> rest = tail(r.segs(), top.equals("publish") || top.equals("invoice") ? 1 : 2);
        // a customer's documents are only for the accounts that hold that customer
        boolean scoped = !top.equals("invoice") && rest.size() > 1
                && (rest.get(0).equals("customer") || top.equals("publish") && rest.get(0).equals("album"));
        if (scoped && !customers(account).contains(rest.get(1))) {
            return error(404, "Not Found");
        }
        switch (top) {
            case "publish":
                return publish(r, rest);
            case "invoice":
                return invoice(account, rest);
            default:
                return api(r, account, rest);
        }
    }

    private JsonNode account(String authorization) {
        if (authorization == null || !authorization.startsWith("Basic ")) {
            return null;
        }
        String[] up = new String(Base64.getDecoder().decode(authorization.substring(6).trim()), StandardCharsets.UTF_8)
                .split(":", 2);
        JsonNode a = accounts.get(up[0]);
        return a != null && up.length == 2 && a.path("password").asText().equals(up[1]) ? a : null;
    }

    private static List<String> customers(JsonNode account) {
        List<String> out = new ArrayList<>();
        account.path("customers").forEach(c -> out.add(c.asText()));
        return out;
    }

    private Resp discovery() throws IOException {
        ObjectNode u = mapper.createObjectNode();
        u.put("URL_CATALOG_BASE", base + "catalog/rest/").put("URL_CATALOG_BASE_READ", base + "catalog/rest/")
                .put("URL_PUB_BASE", base + "publisher/rest/").put("URL_PUB_BASE_READ", base + "publisher/rest/")
                .put("URL_PUBLISH_SERVICE", base + "publish/").put("URL_INVOICE_SERVICE", base + "invoice/")
                .put("URL_GALLERY_IMAGE", base + "images/").put("URL_CATALOG_RESOURCE", base + "resource/")
                .put("URL_CATALOG_HEALTH_CHECK", base + "health/catalog")
                .put("URL_PUBLISHER_HEALTH_CHECK", base + "health/publisher").put("URL_VANDO", base + "viewer");
        return json(200, u);
    }

    // ------------------------------------------------------------------------
    // catalog and publisher REST

    private Resp api(Req r, JsonNode account, List<String> rest) throws IOException {
        if (rest.size() == 1 && rest.get(0).equals("auth") && r.method().equals("GET")) {
            ArrayNode refs = mapper.createArrayNode();
            for (String c : customers(account)) {
                JsonNode doc = store.docs.get("customer/" + c);
                if (doc != null) {
                    refs.addObject().put("customerID", c).put("studioName", doc.path("studio").path("name").asText());
                }
            }
            return refs.isEmpty() ? error(404, "Not Found") : json(200, refs);
        }
        if (rest.size() > 1 && rest.get(0).equals("customer")) {
            return customer(r, account, rest.get(1), rest);
        }
        if (rest.size() == 5 && rest.get(0).equals("service") && r.method().equals("PUT")
                && (rest.get(4).equals("status") || rest.get(4).equals("release"))) {
            return serviceOrder(r, account, rest);
        }
        if (rest.contains("catalogdump") || rest.contains("dump")) {
            List<String> segs = new ArrayList<>();
            for (String seg : rest) {
                if (!seg.equals("dump")) {
                    segs.add(seg.equals("catalogdump") ? "catalog" : seg);
                }
            }
            return generic(r, segs, "FULL_NESTED");
        }
        return generic(r, rest, r.header("x-iq-response-details"));
    }

    private Resp customer(Req r, JsonNode account, String c, List<String> rest) throws IOException {
        String key = "customer/" + c;
        String sub = rest.size() > 2 ? rest.get(2) : "";
        int n = rest.size();
        String m = r.method();
        ObjectNode doc = (ObjectNode) store.docs.get(key);
        if (doc == null) {
            return error(404, "Not Found");
        }
        if (n == 2 && m.equals("PUT")) {
            ObjectNode in = (ObjectNode) body(r);
            // the fields the client's model does not carry stay as the server holds them
            for (String held : List.of("plan", "termsAccepted", "customerID", "name", "serviceIDs", "studio", "payout", "contact")) {
                if (doc.has(held)) {
                    in.set(held, doc.get(held));
                }
            }
            store.assignIds(in, false);
            store.put(key, in);
            return json(200, in);
        }
        if (n == 3 && (sub.equals("terms") || sub.equals("showTerms"))) {
            if (m.equals("PUT")) {
                doc.put("termsAccepted", true);
            }
            ObjectNode t = mapper.createObjectNode();
            t.put("terms-accepted", doc.path("termsAccepted").asBoolean());
            t.put("terms-content", settings.path("terms").asText());
            return json(200, t);
        }
        if (n == 3 && sub.equals("clientdata") && m.equals("PUT")) {
            store.put(key + "/clientdata", body(r));
            return json(200, mapper.createObjectNode());
        }
        if (n == 3 && sub.equals("service") && m.equals("GET")) {
            return json(200, Store.view(services(doc), Store.depth(r.header("x-iq-response-details"), true)));
        }
        if (n == 3 && sub.equals("catalog") && m.equals("GET")) {
            boolean retired = "yes".equalsIgnoreCase(r.header("x-iq-include-retired"));
            ArrayNode out = mapper.createArrayNode();
            for (JsonNode service : services(doc)) {
                for (ObjectNode cat : store.list("service/" + service.path("id").asText() + "/catalog")) {
                    if (retired || cat.path("retiredOn").isNull() || cat.path("retiredOn").isMissingNode()) {
                        out.add(cat);
                    }
                }
            }
            return json(200, Store.view(out, Store.depth(r.header("x-iq-response-details"), true)));
        }
        if (n == 4 && sub.equals("gallery") && m.equals("PUT")) {
            // a replaced gallery keeps the count of the images already stored for it
            Resp put = generic(r, rest, null);
            ObjectNode gallery = Store.item(store.docs.get(key + "/gallery"), rest.get(3));
            if (gallery != null) {
                gallery.put("imageCount", imageCount(key + "/gallery/" + rest.get(3)));
            }
            return put;
        }
        if (n == 6 && sub.equals("gallery") && m.equals("PUT")) {
            return gallery(r, c, rest.get(3), rest.get(4), rest.get(5));
        }
        if (n == 5 && List.of("pricesheet", "galleryconfig", "spec").contains(sub) && m.equals("PUT")
                && (rest.get(4).equals("archive") || rest.get(4).equals("unarchive"))) {
            ObjectNode item = Store.item(store.docs.getOrDefault(key + "/" + sub, mapper.createArrayNode()), rest.get(3));
            if (item == null) {
                return error(404, "Not Found");
            }
            item.put("archived", rest.get(4).equals("archive"));
            item.put("active", !rest.get(4).equals("archive"));
            return json(200, item);
        }
        if (n <= 4 && (sub.equals("spec") || sub.equals("galleryconfig"))) {
            return usedSettings(r, key + "/" + sub, rest);
        }
        if (n == 3 && sub.equals("pricesheet") && m.equals("GET")) {
            // a sheet's numGalleries counts the galleries whose priceSheetHandle names it
            for (ObjectNode ps : store.list(key + "/pricesheet")) {
                long used = store.list(key + "/gallery").stream().filter(g -> g.path("priceSheetHandle").asText()
                        .endsWith("pricesheet/" + ps.path("id").asText())).count();
                ps.put("numGalleries", used);
            }
        }
        if ((sub.equals("order") && n <= 4 || sub.equals("serviceorder") && n == 3) && m.equals("GET")) {
            return orders(r, rest, n == 4 ? rest.get(3) : "");
        }
        if (sub.equals("album")) {
            Resp a = album(r, c, rest);
            if (a != null) {
                return a;
            }
        }
        return generic(r, rest, r.header("x-iq-response-details"));
    }

    /**
     * Custom data specs and gallery configs: a list counts the galleries whose handle names each one
     * ("galleries"); a saved one gets its modification time.
     */
    private Resp usedSettings(Req r, String coll, List<String> rest) throws IOException {
        String field = coll.endsWith("/spec") ? "customDataSpecHandle" : "galleryConfigHandle";
        List<ObjectNode> galleries = store.list(coll.substring(0, coll.lastIndexOf('/')) + "/gallery");
        for (ObjectNode item : store.list(coll)) {
            String own = coll + "/" + item.path("id").asText();
            item.put("galleries", galleries.stream().map(g -> g.path(field).asText())
                    .filter(h -> h.equals(own) || h.endsWith("/" + own)).count());
        }
        Resp resp = generic(r, rest, r.header("x-iq-response-details"));
        if (resp.status() / 100 == 2 && (r.method().equals("POST") || r.method().equals("PUT"))) {
            String id = r.method().equals("PUT") ? rest.get(rest.size() - 1)
                    : resp.headers().get("Location").substring(resp.headers().get("Location").lastIndexOf('/') + 1);
            ObjectNode saved = Store.item(store.docs.get(coll), id);
            if (saved != null) {
                saved.put("lastModifiedDate", now());
            }
        }
        return resp;
    }

    /** The services a customer document names in serviceIDs. */
    private ArrayNode services(JsonNode customer) {
        ArrayNode out = mapper.createArrayNode();
        for (ObjectNode s : store.list("service")) {
            for (JsonNode id : customer.path("serviceIDs")) {
                if (id.asText().equals(s.path("id").asText())) {
                    out.add(s);
                }
            }
        }
        return out;
    }

    /** Status, expiry date and the apply calls of one gallery: PUT customer/{c}/gallery/{g}/{what}/{value}. */
    private Resp gallery(Req r, String c, String g, String what, String value) throws IOException {
        ObjectNode gallery = Store.item(store.docs.getOrDefault("customer/" + c + "/gallery", mapper.createArrayNode()), g);
        if (gallery == null) {
            return error(404, "Not Found");
        }
        if (what.equals("status")) {
            String status = value.toUpperCase(Locale.ROOT).replace('-', '_');
            if (!GALLERY_STATUS.contains(status)) {
                return error(400, "Unknown gallery status " + value);
            }
            if (status.equals("ACTIVE") && !store.docs.get("customer/" + c).path("plan").path("active").asBoolean()) {
                return error(403, "Not enough upload credits: the plan is not active");
            }
            gallery.put("status", status);
            return json(200, gallery);
        }
        if (what.equals("expiration")) {
            LocalDate day = Orders.date(value);
            gallery.put("expirationDate", day.atStartOfDay(ZoneOffset.UTC).toInstant().toString());
            return json(200, gallery);
        }
        String[] apply = APPLY.get(what);
        if (apply == null) {
            return error(404, "Not Found");
        }
        if (what.equals("marketing") && value.equals("0")) {
            gallery.remove(apply[1]);
            return json(200, gallery);
        }
        String coll = "customer/" + c + "/" + apply[0];
        if (Store.item(store.docs.getOrDefault(coll, mapper.createArrayNode()), value) == null) {
            return error(404, "Not Found");
        }
        gallery.put(apply[1], coll + "/" + value);
        return json(200, gallery);
    }

    /** Order and service-order lists filtered and paged by the x-iq headers, their summary, payout batches and report. */
    private Resp orders(Req r, List<String> rest, String what) throws IOException {
        List<ObjectNode> all = store.list(String.join("/", rest.subList(0, 3)));
        List<ObjectNode> filtered = Orders.filter(all, r.headers(), store.list("constants/OrderStatus"),
                store.list("constants/JobType"));
        switch (what) {
            case "":
                int size = settings.path("orderPageSize").asInt(100);
                ArrayNode page = mapper.createArrayNode();
                Orders.page(filtered, r.header("x-iq-start"), size).forEach(page::add);
                Resp resp = json(200, page);
                resp.headers().put("x-iq-order-content-size", String.valueOf(size));
                return resp;
            case "summary":
                return json(200, Orders.summary(filtered));
            case "batchinformation":
                return json(200, Orders.batches(all));
            case "report":
                // x-iq-start counts here too: the rows begin at that order, -1 = from the first
                String start = r.header("x-iq-start");
                int from = start == null ? 0 : Math.max(0, Integer.parseInt(start.trim()));
                return json(200, Orders.report(filtered.subList(Math.min(from, filtered.size()), filtered.size()), r.headers()));
            default:
                return generic(r, rest, r.header("x-iq-response-details"));
        }
    }

    /** PUT service/{s}/{type}/{id}/status with {"orderStatus": name}, or .../release for an order and its batch. */
    private Resp serviceOrder(Req r, JsonNode account, List<String> rest) throws IOException {
        String id = rest.get(3);
        List<ObjectNode> hits = new ArrayList<>();
        for (String c : customers(account)) {
            for (ObjectNode o : store.list("customer/" + c + "/serviceorder")) {
                boolean sameService = !o.has("serviceID") || o.path("serviceID").asText().equals(rest.get(1));
                boolean release = rest.get(4).equals("release");
                if (sameService && (o.path("id").asText().equals(id) || release && o.path("batchOrderID").asText().equals(id))) {
                    hits.add(o);
                }
            }
        }
        if (hits.isEmpty()) {
            return error(404, "Not Found");
        }
        if (rest.get(4).equals("release")) {
            hits.forEach(o -> o.put("held", false).put("releaseDate", now()));
            return json(200, mapper.valueToTree(hits));
        }
        String wanted = body(r).path("orderStatus").asText();
        for (ObjectNode s : store.list("constants/OrderStatus")) {
            if (s.path("name").asText().equalsIgnoreCase(wanted)) {
                hits.get(0).put("orderStatus", s.path("name").asText());
                return json(200, hits.get(0));
            }
        }
        return error(400, "Unknown order status " + wanted);
    }

    /** Album create (folder kept or assigned), page upload slots, activation and removal; null for plain store calls. */
    private Resp album(Req r, String c, List<String> rest) throws IOException {
        String coll = "customer/" + c + "/album";
        if (rest.size() == 3 && r.method().equals("POST")) {
            ObjectNode album = (ObjectNode) body(r);
            store.assignIds(album, true);
            if (album.path("folder").asText().isEmpty()) {
                album.put("folder", "album" + album.get("id").asText());
            }
            ((ArrayNode) store.docs.computeIfAbsent(coll, k -> mapper.createArrayNode())).add(album);
            Resp resp = json(201, album);
            resp.headers().put("Location", base + r.path() + "/" + album.get("folder").asText());
            return resp;
        }
        if (rest.size() != 5 || !r.method().equals("PUT")) {
            return null;
        }
        JsonNode list = store.docs.getOrDefault(coll, mapper.createArrayNode());
        ObjectNode album = Store.item(list, rest.get(3));
        if (album == null) {
            return error(404, "Not Found");
        }
        String folder = album.path("folder").asText();
        switch (rest.get(4)) {
            case "page":
                String file = body(r).path("filename").asText();
                ObjectNode slots = mapper.createObjectNode();
                for (String size : new String[] {"large", "small"}) {
                    slots.putObject(size).put("upload-url", base + "publish/album/" + enc(c) + "/" + enc(folder) + "/"
                            + size + "/" + enc(file)).putObject("http-headers");
                }
                return json(200, slots);
            case "activate":
                album.put("active", true).put("activationDate", now());
                return json(200, album);
            case "remove":
                ((ArrayNode) list).remove(indexOf(list, album));
                blobs.keySet().removeIf(k -> k.startsWith("album/" + c + "/" + folder + "/"));
                return json(200, mapper.createObjectNode());
            default:
                return null;
        }
    }

    private static int indexOf(JsonNode list, JsonNode item) {
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i) == item) {
                return i;
            }
        }
        return -1;
    }

    /** The JSON store: GET what a path names (in the asked view), POST into a list, PUT to replace, DELETE. */
    private Resp generic(Req r, List<String> segs, String view) throws IOException {
        if (segs.isEmpty()) {
            return error(404, "Not Found");
        }
        String key = String.join("/", segs);
        JsonNode parent = segs.size() > 1 ? store.resolve(segs.subList(0, segs.size() - 1)) : null;
        ObjectNode item = parent != null && parent.isArray() ? Store.item(parent, segs.get(segs.size() - 1)) : null;
        switch (r.method()) {
            case "GET":
                JsonNode n = store.resolve(segs);
                return n == null ? error(404, "Not Found") : json(200, baseUrls(Store.view(n, Store.depth(view, n.isArray()))));
            case "POST":
                JsonNode list = store.docs.get(key);
                if (list != null && !list.isArray()) {
                    return error(405, "Method Not Allowed");
                }
                JsonNode doc = body(r);
                store.assignIds(doc, true);
                ((ArrayNode) store.docs.computeIfAbsent(key, k -> mapper.createArrayNode())).add(doc);
                Resp resp = json(201, doc);
                resp.headers().put("Location", base + r.path() + "/" + doc.get("id").asText());
                return resp;
            case "PUT":
                JsonNode in = body(r);
                if (item != null) {
                    ((ObjectNode) in).set("id", item.get("id"));
                    store.assignIds(in, false);
                    ((ArrayNode) parent).set(indexOf(parent, item), in);
                } else if (store.docs.get(key) != null && store.docs.get(key).isObject()) {
                    store.assignIds(in, false);
                    store.put(key, in);
                } else {
                    return error(404, "Not Found");
                }
                return json(200, in);
            case "DELETE":
                if (item != null) {
                    ((ArrayNode) parent).remove(indexOf(parent, item));
                } else if (store.docs.remove(key) == null) {
                    return error(404, "Not Found");
                }
                return json(200, mapper.createObjectNode());
            default:
                return error(405, "Method Not Allowed");
        }
    }

    // ------------------------------------------------------------------------
    // publish service: specs and uploads

    /** Background sets are read with the address their images are served from (the images route below). */
    private JsonNode baseUrls(JsonNode n) {
        String parent = n.path("parentHandle").asText();
        if (n.path("backgrounds").isArray() && parent.startsWith("service/")) {
            ((ObjectNode) n).put("baseUrl", base + "images/background/service/" + parent.split("/")[1] + "/set/" + n.path("id").asText());
        }
        n.forEach(this::baseUrls);
        return n;
    }

    /** The seeded backgrounds that name a colour get a plain image of it, stored where an uploaded one would be. */
    private void backgroundImages(JsonNode n) throws IOException {
        for (JsonNode bg : n.path("backgrounds")) {
            if (bg.has("color")) {
                blobs.put("service/" + n.path("parentHandle").asText().split("/")[1] + "/background/" + n.path("id").asText() + "/"
                        + bg.path("id").asText() + ".jpg", new Blob(png(Color.decode(bg.path("color").asText())), "image/png", null));
            }
        }
        for (JsonNode child : n) {
            backgroundImages(child);
        }
    }

    private Resp publish(Req r, List<String> rest) throws IOException {
        int n = rest.size();
        if (r.method().equals("GET")) {
            ObjectNode spec = settings.path("publishSpec").deepCopy();
            if (n == 4 && rest.get(2).equals("gallery")) {
                if (Store.item(store.docs.getOrDefault("customer/" + rest.get(1) + "/gallery", mapper.createArrayNode()),
                        rest.get(3)) == null) {
                    return error(404, "Not Found");
                }
                String prefix = String.join("/", rest) + "/image/";
                ArrayNode etags = spec.putArray("etags");
                blobs.forEach((k, b) -> {
                    if (k.startsWith(prefix)) {
                        etags.addObject().put("name", k.substring(prefix.length())).put("etag", b.etagOrig());
                    }
                });
            }
            return n == 2 || n == 4 ? json(200, spec) : error(404, "Not Found");
        }
        if (!r.method().equals("PUT") || r.body().length == 0 || n < 2) {
            return error(400, "Bad Request");
        }
        String key = String.join("/", rest);
        String orig = r.header("x-iq-etag-orig");
        blobs.put(key, new Blob(r.body(), r.header("content-type"), orig != null ? orig : md5(r.body())));
        ObjectNode owner = null;
        String field = null;
        String url = fileUrl(key, true);
        if (rest.get(0).equals("customer")) {
            String c = rest.get(1);
            ObjectNode customer = (ObjectNode) store.docs.get("customer/" + c);
            if (n == 3) {
                owner = customer;
                field = "logo";
            } else if (n == 6 && rest.get(2).equals("gallery") && rest.get(4).equals("image")) {
                owner = Store.item(store.docs.getOrDefault("customer/" + c + "/gallery", mapper.createArrayNode()), rest.get(3));
                if (owner != null) {
                    owner.put("imageCount", imageCount(String.join("/", rest.subList(0, 4))));
                }
                owner = null;
            } else if (n == 6 && rest.get(2).equals("config")) {
                owner = Store.item(store.docs.getOrDefault("customer/" + c + "/galleryconfig", mapper.createArrayNode()), rest.get(3));
                field = rest.get(4);
            } else if (n == 8 && rest.get(2).equals("pricesheet")) {
                ObjectNode sheet = Store.item(store.docs.getOrDefault("customer/" + c + "/pricesheet", mapper.createArrayNode()), rest.get(3));
                owner = sheet == null ? null : Store.findById(sheet, Long.parseLong(rest.get(5)));
                field = "displayImageURL";
            }
        } else if (rest.get(0).equals("service") && rest.get(n - 1).startsWith("display.")) {
            // product resources and option images: service/{s}/product/{p}/resource/display.x, service/{s}/option/{g}/{o}/display.x
            boolean product = n == 6 && rest.get(2).equals("product");
            if (product || n == 6 && rest.get(2).equals("option")) {
                owner = store.findById(Long.parseLong(rest.get(product ? 3 : 4)));
                field = "displayImageURL";
                url = product ? base + "resource/" + rest.get(1) + "/product/" + rest.get(3) + "/" + enc(rest.get(5))
                        : base + "resource/" + rest.get(1) + "/option/" + rest.get(3) + "/" + rest.get(4) + "/" + enc(rest.get(5));
            }
        }
        if (owner != null && field != null) {
            owner.put(field, url);
        }
        return json(200, mapper.createObjectNode());
    }

    // ------------------------------------------------------------------------
    // read routes without credentials: images, resources, files, update site

    private long imageCount(String gallery) {
        return blobs.keySet().stream().filter(k -> k.startsWith(gallery + "/image/")).count();
    }

    private Resp images(Req r, List<String> s) throws IOException {
        String key;
        if (s.size() == 7 && s.get(0).equals("background")) {
            // background/service/{s}/set/{set}/{size}/{file}: the background whose fileName it is
            ObjectNode set = store.findById(Long.parseLong(s.get(4)));
            String file = s.get(6);
            if (set != null) {
                for (JsonNode bg : set.path("backgrounds")) {
                    if (bg.path("fileName").asText().equals(file)) {
                        file = bg.path("id").asText() + ".jpg";
                    }
                }
            }
            key = "service/" + s.get(2) + "/background/" + s.get(4) + "/" + file;
        } else if (s.size() == 5 && s.get(1).equals("gallery")) {
            key = "customer/" + s.get(0) + "/gallery/" + s.get(2) + "/image/" + s.get(4);
        } else {
            return error(404, "Not Found");
        }
        Blob b = blobs.get(key);
        if (b == null) {
            return error(404, "Not Found");
        }
        if ("url".equalsIgnoreCase(r.header("x-iq-image-response-type"))) {
            ObjectNode u = mapper.createObjectNode();
            u.put("url", fileUrl(key, false));
            return json(200, u);
        }
        return bytes(b.bytes(), b.type());
    }

    private Resp resource(List<String> s) {
        String key = null;
        if (s.size() == 4 && s.get(1).equals("product")) {
            key = "service/" + s.get(0) + "/product/" + s.get(2) + "/resource/" + s.get(3);
        } else if (s.size() == 6 && s.get(1).equals("product") && s.get(3).equals("node")) {
            key = "service/" + s.get(0) + "/product/" + s.get(2) + "/node/" + s.get(4) + "/resource/" + s.get(5);
        } else if (s.size() == 5 && s.get(1).equals("option")) {
            key = "service/" + s.get(0) + "/option/" + s.get(2) + "/" + s.get(3) + "/" + s.get(4);
        }
        Blob b = key == null ? null : blobs.get(key);
        return b == null ? error(404, "Not Found") : bytes(b.bytes(), b.type());
    }

    private Resp files(List<String> s) {
        Blob b = blobs.get(String.join("/", s));
        if (b == null) {
            // the gallery image viewer encodes the file name once more
            b = blobs.get(String.join("/", s.stream().map(StubServer::decode).toList()));
        }
        return b == null ? error(404, "Not Found") : bytes(b.bytes(), b.type());
    }

    private Resp updates(List<String> s) throws IOException {
        if (updates == null) {
            return error(404, "Not Found");
        }
        Path root = updates.toAbsolutePath().normalize();
        Path f = root.resolve(String.join("/", s)).normalize();
        if (!f.startsWith(root) || !Files.isRegularFile(f)) {
            return error(404, "Not Found");
        }
        String name = f.getFileName().toString();
        return bytes(Files.readAllBytes(f), name.endsWith(".jar") ? "application/java-archive"
                : name.endsWith(".txt") ? "text/plain; charset=UTF-8" : "application/octet-stream");
    }

    // ------------------------------------------------------------------------
    // invoices

    private Resp invoice(JsonNode account, List<String> s) {
        if (s.size() != 2 || !(s.get(0).equals("order") || s.get(0).equals("fulfillment"))) {
            return error(404, "Not Found");
        }
        boolean order = s.get(0).equals("order");
        for (String c : customers(account)) {
            for (ObjectNode o : store.list("customer/" + c + (order ? "/order" : "/serviceorder"))) {
                if (o.path("id").asText().equals(s.get(1))) {
                    return bytes(Pdf.page(document(o, order, store.docs.get("customer/" + c))), "application/pdf");
                }
            }
        }
        return error(404, "Not Found");
    }

    private static List<String> document(ObjectNode o, boolean order, JsonNode customer) {
        List<String> lines = new ArrayList<>();
        lines.add(customer.path("studio").path("name").asText());
        lines.add((order ? "Invoice for order " : "Fulfillment ") + o.path("id").asText() + "    "
                + Orders.day(o.path("orderDate")) + "    " + o.path("orderStatus").asText());
        if (order) {
            lines.add("Bill to: " + o.path("billingFirstName").asText() + " " + o.path("billingLastName").asText());
        } else {
            lines.add("Order " + o.path("orderID").asText() + "   lab order " + o.path("labOrderID").asText()
                    + "   ship via " + o.path("shipVia").asText() + " " + o.path("trackingNumber").asText());
        }
        lines.add("");
        for (JsonNode g : o.path("galleryOrders")) {
            lines.add("Gallery " + g.path("galleryID").asText() + ": " + g.path("galleryTitle").asText());
            for (JsonNode i : g.path("items")) {
                lines.add("    " + i.path("quantity").asText() + " x " + i.path("name").asText()
                        + (order ? String.format("    %.2f", i.path("price").asDouble() * i.path("quantity").asInt()) : ""));
            }
        }
        if (order) {
            lines.add("");
            for (String f : new String[] {"shipping", "handling", "tax", "discount", "total"}) {
                lines.add(String.format("%-10s %10.2f", f, o.path(f).asDouble()));
            }
        }
        return lines;
    }

    // ------------------------------------------------------------------------

    private String fileUrl(String key, boolean encodeLast) {
        String[] segs = key.split("/");
        StringBuilder sb = new StringBuilder(base).append("files");
        for (int i = 0; i < segs.length; i++) {
            sb.append('/').append(encodeLast || i < segs.length - 1 ? enc(segs[i]) : segs[i]);
        }
        return sb.toString();
    }

    private static String enc(String s) {
        return URLEncoder.encode(s, StandardCharsets.UTF_8).replace("+", "%20");
    }

    static String md5(byte[] bytes) {
        try {
            return HexFormat.of().formatHex(MessageDigest.getInstance("MD5").digest(bytes));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static byte[] png(Color color) throws IOException {
        BufferedImage img = new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < img.getHeight(); y++) {
            for (int x = 0; x < img.getWidth(); x++) {
                img.setRGB(x, y, color.getRGB());
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }
}
