/*
 * Stand-in for the photo-studio backend that cannot be had: the order computations of the local
 * stand-in server (filters and paging from the x-iq headers, summary, payout batches, the order
 * report rows). Orders are read from the store; only the fields used here are named.
 */
package com.ixdedor.stub.server;

import java.time.Instant;
import java.time.LocalDate;
import java.time.OffsetDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.function.Function;
import java.util.stream.Collectors;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.JsonNodeFactory;
import com.fasterxml.jackson.databind.node.ObjectNode;

final class Orders {

    private static final JsonNodeFactory F = JsonNodeFactory.instance;
    /** Headers that are no gallery search; any other x-iq-<key> filters the gallery orders' fields. */
    private static final Set<String> KNOWN = new HashSet<>(Arrays.asList("x-iq-orderid", "x-iq-customer-name",
            "x-iq-start-date", "x-iq-end-date", "x-iq-batch-date", "x-iq-job-type", "x-iq-status", "x-iq-start",
            "x-iq-mystudio", "x-iq-external", "x-iq-held", "x-iq-token", "x-iq-user", "x-iq-client-version",
            "x-iq-action", "x-iq-response-details", "x-iq-order-export", "x-iq-items-export",
            "x-iq-include-customer", "x-iq-include-shipping", "x-iq-include-custom-data",
            "x-iq-include-extended-info", "x-iq-include-item-names", "x-iq-include-ref-ids",
            "x-iq-include-options", "x-iq-include-ref-ids-format"));

    private Orders() {
    }

    /**
     * The orders that pass every filter header. h holds the request headers with lower-case names;
     * statuses and job types come as ids and are matched through the named constant lists.
     */
    static List<ObjectNode> filter(List<ObjectNode> orders, Map<String, String> h, List<ObjectNode> statuses,
            List<ObjectNode> jobTypes) {
        List<ObjectNode> out = new ArrayList<>();
        LocalDate from = date(h.get("x-iq-start-date"));
        LocalDate to = date(h.get("x-iq-end-date"));
        String batch = h.get("x-iq-batch-date");
        Set<String> status = names(h.get("x-iq-status"), statuses);
        Set<String> jobType = names(h.get("x-iq-job-type"), jobTypes);
        for (ObjectNode o : orders) {
            String id = h.get("x-iq-orderid");
            if (id != null && !id.equals(o.path("id").asText()) && !id.equals(o.path("orderID").asText())) {
                continue;
            }
            String name = h.get("x-iq-customer-name");
            if (name != null && !(o.path("billingFirstName").asText() + " " + o.path("billingLastName").asText())
                    .toLowerCase(Locale.ROOT).contains(name.toLowerCase(Locale.ROOT))) {
                continue;
            }
            LocalDate day = date(o.path("orderDate"));
            if ((from != null && (day == null || day.isBefore(from))) || (to != null && (day == null || day.isAfter(to)))) {
                continue;
            }
            if (batch != null) {
                LocalDate pay = date(o.path("payDate"));
                if ("-1".equals(batch) ? pay != null : pay == null || !pay.equals(date(batch))) {
                    continue;
                }
            }
            if (status != null && !status.contains(o.path("orderStatus").asText().toLowerCase(Locale.ROOT))) {
                continue;
            }
            if ("true".equals(h.get("x-iq-held")) && !o.path("held").asBoolean()) {
                continue;
            }
            if ("true".equals(h.get("x-iq-external")) && !o.path("external").asBoolean()
                    || "true".equals(h.get("x-iq-mystudio")) && o.path("external").asBoolean()) {
                continue;
            }
            if (jobType != null && !anyGallery(o, g -> jobType.contains(g.path("jobType").asText().toLowerCase(Locale.ROOT)))) {
                continue;
            }
            if (!gallerySearch(o, h)) {
                continue;
            }
            out.add(o);
        }
        return out;
    }

    /** Ids (comma-joined) mapped to the lower-case names and ids they stand for; null when no filter. */
    private static Set<String> names(String ids, List<ObjectNode> constants) {
        if (ids == null) {
            return null;
        }
        Set<String> out = new HashSet<>();
        for (String id : ids.split(",")) {
            out.add(id.trim());
            for (ObjectNode c : constants) {
                if (c.path("id").asText().equals(id.trim())) {
                    out.add(c.path("name").asText().toLowerCase(Locale.ROOT));
                }
            }
        }
        return out;
    }

    /** x-iq-title: "Smith" matches a gallery order whose galleryTitle (or title, titleName, titleID) holds "smith". */
    private static boolean gallerySearch(ObjectNode o, Map<String, String> h) {
        for (Map.Entry<String, String> e : h.entrySet()) {
            if (!e.getKey().startsWith("x-iq-") || KNOWN.contains(e.getKey())) {
                continue;
            }
            String key = norm(e.getKey().substring(5));
            String want = e.getValue().toLowerCase(Locale.ROOT);
            boolean hit = anyGallery(o, g -> {
                for (Map.Entry<String, JsonNode> f : (Iterable<Map.Entry<String, JsonNode>>) g::fields) {
                    String n = norm(f.getKey());
                    if ((n.equals(key) || n.equals("gallery" + key) || n.equals(key + "name") || n.equals(key + "id"))
                            && f.getValue().asText().toLowerCase(Locale.ROOT).contains(want)) {
                        return true;
                    }
                }
                return false;
            });
            if (!hit) {
                return false;
            }
        }
        return true;
    }

    private static String norm(String s) {
        return s.replaceAll("[-_]", "").toLowerCase(Locale.ROOT);
    }

    private static boolean anyGallery(ObjectNode o, java.util.function.Predicate<JsonNode> p) {
        for (JsonNode g : o.path("galleryOrders")) {
            if (p.test(g)) {
                return true;
            }
        }
        return false;
    }

    /** Up to size+1 rows from start: the extra row tells the client there is a next page. start -1 = all. */
    static List<ObjectNode> page(List<ObjectNode> orders, String start, int size) {
        int from = start == null ? 0 : Integer.parseInt(start.trim());
        if (from < 0) {
            return orders;
        }
        return orders.subList(Math.min(from, orders.size()), Math.min(from + size + 1, orders.size()));
    }

    static ObjectNode summary(List<ObjectNode> orders) {
        ObjectNode s = F.objectNode();
        s.put("totalOrders", orders.size());
        s.put("total", sum(orders, "total"));
        s.put("netPay", sum(orders, "photogProceeds"));
        return s;
    }

    /** One entry per payout date of the orders, newest first: the payout and the fees kept in that batch. */
    static ArrayNode batches(List<ObjectNode> orders) {
        Map<LocalDate, List<ObjectNode>> byDate = new TreeMap<>((a, b) -> b.compareTo(a));
        for (ObjectNode o : orders) {
            LocalDate pay = date(o.path("payDate"));
            if (pay != null) {
                byDate.computeIfAbsent(pay, d -> new ArrayList<>()).add(o);
            }
        }
        ArrayNode out = F.arrayNode();
        byDate.forEach((d, list) -> out.addObject().put("batchDate", d.toString())
                .put("payout", sum(list, "photogProceeds")).put("batchFee", sum(list, "ixdeDorProceeds")));
        return out;
    }

    private static double sum(List<ObjectNode> orders, String field) {
        return Math.round(orders.stream().mapToDouble(o -> o.path(field).asDouble()).sum() * 100) / 100.0;
    }

    /** The CSV rows (a header row first): one per order with the columns the include flags ask for, or one per item. */
    static ArrayNode report(List<ObjectNode> orders, Map<String, String> h) {
        ArrayNode rows = F.arrayNode();
        if ("true".equals(h.get("x-iq-items-export"))) {
            row(rows, "Order ID", "Order Date", "Gallery", "Item", "Quantity", "Price");
            for (ObjectNode o : orders) {
                for (JsonNode g : o.path("galleryOrders")) {
                    for (JsonNode i : g.path("items")) {
                        row(rows, o.path("id").asText(), day(o.path("orderDate")), g.path("galleryTitle").asText(),
                                i.path("name").asText(), i.path("quantity").asText(), i.path("price").asText());
                    }
                }
            }
            return rows;
        }
        List<String> head = new ArrayList<>(List.of("Order ID", "Order Date", "Status", "Galleries", "Total", "Tax",
                "Shipping", "Handling", "Discount"));
        boolean customer = flag(h, "customer"), shipping = flag(h, "shipping"), custom = flag(h, "custom-data"),
                extended = flag(h, "extended-info"), names = flag(h, "item-names"), refs = flag(h, "ref-ids"),
                options = flag(h, "options");
        if (customer) {
            head.addAll(List.of("First Name", "Last Name", "Email"));
        }
        if (shipping) {
            head.addAll(List.of("Ship To", "Address", "City", "State", "Zip"));
        }
        if (extended) {
            head.addAll(List.of("Photographer Proceeds", "Service Proceeds", "Pay Date"));
        }
        if (names) {
            head.add("Items");
        }
        if (refs) {
            head.add("Ref IDs");
        }
        if (options) {
            head.add("Options");
        }
        if (custom) {
            head.add("Custom Data");
        }
        row(rows, head.toArray(new String[0]));
        for (ObjectNode o : orders) {
            List<String> r = new ArrayList<>(List.of(o.path("id").asText(), day(o.path("orderDate")),
                    o.path("orderStatus").asText(), galleries(o, g -> g.path("galleryTitle").asText()),
                    o.path("total").asText(), o.path("tax").asText(), o.path("shipping").asText(),
                    o.path("handling").asText(), o.path("discount").asText()));
            if (customer) {
                r.addAll(List.of(o.path("billingFirstName").asText(), o.path("billingLastName").asText(),
                        o.path("email").asText()));
            }
            if (shipping) {
                JsonNode s = o.path("shippingAddress");
                r.addAll(List.of(s.path("name").asText(), s.path("street").asText(), s.path("city").asText(),
                        s.path("state").asText(), s.path("zip").asText()));
            }
            if (extended) {
                r.addAll(List.of(o.path("photogProceeds").asText(), o.path("ixdeDorProceeds").asText(),
                        day(o.path("payDate"))));
            }
            if (names) {
                r.add(items(o, i -> i.path("quantity").asText() + " x " + i.path("name").asText()));
            }
            if (refs) {
                String format = h.getOrDefault("x-iq-include-ref-ids-format", "");
                r.add(items(o, i -> format.toLowerCase(Locale.ROOT).contains("name")
                        ? i.path("refID").asText() + " (" + i.path("name").asText() + ")" : i.path("refID").asText()));
            }
            if (options) {
                r.add(items(o, i -> join(i.path("options"), JsonNode::asText)));
            }
            if (custom) {
                r.add(galleries(o, g -> join(g.path("customFields"), JsonNode::asText)));
            }
            row(rows, r.toArray(new String[0]));
        }
        return rows;
    }

    private static boolean flag(Map<String, String> h, String name) {
        return "true".equals(h.get("x-iq-include-" + name));
    }

    private static void row(ArrayNode rows, String... cells) {
        ArrayNode r = rows.addArray();
        for (String c : cells) {
            r.add(c);
        }
    }

    private static String galleries(JsonNode o, Function<JsonNode, String> f) {
        return join(o.path("galleryOrders"), f);
    }

    private static String items(JsonNode o, Function<JsonNode, String> f) {
        List<String> out = new ArrayList<>();
        o.path("galleryOrders").forEach(g -> g.path("items").forEach(i -> out.add(f.apply(i))));
        return String.join("; ", out);
    }

    private static String join(JsonNode list, Function<JsonNode, String> f) {
        List<String> out = new ArrayList<>();
        if (list.isObject()) {
            list.fields().forEachRemaining(e -> out.add(e.getKey() + "=" + e.getValue().asText()));
        } else {
            list.forEach(e -> out.add(f.apply(e)));
        }
        return out.stream().filter(s -> !s.isEmpty()).collect(Collectors.joining("; "));
    }

    static String day(JsonNode n) {
        LocalDate d = date(n);
        return d == null ? "" : d.toString();
    }

    static LocalDate date(JsonNode n) {
        if (n == null || n.isNull() || n.isMissingNode()) {
            return null;
        }
        if (n.isNumber()) {
            return Instant.ofEpochMilli(n.asLong()).atZone(ZoneOffset.UTC).toLocalDate();
        }
        return date(n.asText());
    }

    /** Dates as the client and the seed write them: yyyy-MM-dd, ISO date-times, MM-dd-yyyy, MM/dd/yyyy, yyyyMMdd or epoch millis. */
    static LocalDate date(String s) {
        if (s == null || s.isBlank()) {
            return null;
        }
        s = s.trim();
        if (s.matches("\\d{9,}")) {
            return Instant.ofEpochMilli(Long.parseLong(s)).atZone(ZoneOffset.UTC).toLocalDate();
        }
        if (s.length() > 10 && s.charAt(10) == 'T') {
            return OffsetDateTime.parse(s.replaceAll("([+-]\\d\\d)(\\d\\d)$", "$1:$2"),
                    DateTimeFormatter.ISO_OFFSET_DATE_TIME).toLocalDate();
        }
        for (String p : new String[] {"yyyy-MM-dd", "MM-dd-yyyy", "MM/dd/yyyy", "yyyyMMdd", "yyyy-MM-dd HH:mm:ss"}) {
            try {
                return LocalDate.parse(s, DateTimeFormatter.ofPattern(p));
            } catch (RuntimeException e) {
                // try the next form
            }
        }
        throw new IllegalArgumentException("Unreadable date: " + s);
    }
}
