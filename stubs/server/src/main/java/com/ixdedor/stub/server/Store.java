/*
 * Stand-in for the photo-studio backend that cannot be had: the in-memory JSON store of the local
 * stand-in server. Documents are kept by path (e.g. "customer/ABC/pricesheet" holds a list,
 * "customer/ABC" one document); nothing here knows the client's model classes.
 */
package com.ixdedor.stub.server;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

final class Store {

    final Map<String, JsonNode> docs = new LinkedHashMap<>();
    private long lastId;

    void put(String key, JsonNode node) {
        docs.put(key, node);
        lastId = Math.max(lastId, maxId(node));
    }

    long newId() {
        return ++lastId;
    }

    /** Gives every object whose "id" is 0 a fresh id; with force the top object gets one anyway. */
    void assignIds(JsonNode node, boolean force) {
        if (node.isObject()) {
            JsonNode id = node.get("id");
            if (force || (id != null && id.isNumber() && id.asLong() == 0)) {
                ((ObjectNode) node).put("id", newId());
            }
        }
        for (JsonNode child : node) {
            if (child.isContainerNode()) {
                assignIds(child, false);
            }
        }
    }

    private static long maxId(JsonNode node) {
        long max = 0;
        if (node.isObject() && node.path("id").isNumber()) {
            max = node.get("id").asLong();
        }
        for (JsonNode child : node) {
            max = Math.max(max, maxId(child));
        }
        return max;
    }

    /** Items of a stored list, or an empty list. */
    List<ObjectNode> list(String key) {
        List<ObjectNode> out = new ArrayList<>();
        JsonNode n = docs.get(key);
        if (n != null && n.isArray()) {
            n.forEach(e -> out.add((ObjectNode) e));
        }
        return out;
    }

    /**
     * Finds what a path names: the longest stored prefix, then list items by id (or folder) and
     * object properties by type name. A path that starts nowhere in the store is taken up at its
     * last numeric segment, looked up by the globally unique id among the services' documents
     * (catalog handles such as service/1/product/31).
     */
    JsonNode resolve(List<String> segs) {
        for (int i = segs.size(); i > 0; i--) {
            JsonNode n = docs.get(String.join("/", segs.subList(0, i)));
            if (n != null && walk(n, segs.subList(i, segs.size())) != null) {
                return walk(n, segs.subList(i, segs.size()));
            }
        }
        for (int i = segs.size() - 1; i >= 0; i--) {
            if (segs.get(i).matches("\\d+")) {
                JsonNode n = findById(Long.parseLong(segs.get(i)));
                if (n != null && walk(n, segs.subList(i + 1, segs.size())) != null) {
                    return walk(n, segs.subList(i + 1, segs.size()));
                }
            }
        }
        return null;
    }

    private static JsonNode walk(JsonNode n, List<String> rest) {
        for (String seg : rest) {
            if (n == null) {
                return null;
            }
            n = n.isArray() ? item(n, seg) : child(n, seg);
        }
        return n;
    }

    static ObjectNode item(JsonNode list, String idOrFolder) {
        for (JsonNode e : list) {
            if (e.path("id").asText().equals(idOrFolder) || e.path("folder").asText().equals(idOrFolder)) {
                return (ObjectNode) e;
            }
        }
        return null;
    }

    /** The property named by a path segment: "productgroup" finds "productGroups", "category" "categories". */
    static JsonNode child(JsonNode obj, String type) {
        String t = type.toLowerCase();
        String[] names = {t, t + "s", t + "es", t.endsWith("y") ? t.substring(0, t.length() - 1) + "ies" : t};
        for (Iterator<String> it = obj.fieldNames(); it.hasNext();) {
            String f = it.next();
            for (String n : names) {
                if (f.equalsIgnoreCase(n)) {
                    return obj.get(f);
                }
            }
        }
        return null;
    }

    ObjectNode findById(long id) {
        for (Map.Entry<String, JsonNode> e : docs.entrySet()) {
            ObjectNode found = e.getKey().startsWith("service") ? findById(e.getValue(), id) : null;
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    static ObjectNode findById(JsonNode n, long id) {
        if (n.isObject() && n.path("id").isNumber() && n.get("id").asLong() == id) {
            return (ObjectNode) n;
        }
        for (JsonNode child : n) {
            ObjectNode found = findById(child, id);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /**
     * A copy trimmed to a view: lists of objects are kept depth levels down and dropped below.
     * Objects and lists of plain values are always kept.
     */
    static JsonNode view(JsonNode n, int depth) {
        if (n.isArray()) {
            ArrayNode out = ((ArrayNode) n).arrayNode();
            n.forEach(e -> out.add(view(e, depth)));
            return out;
        }
        if (!n.isObject()) {
            return n;
        }
        ObjectNode out = ((ObjectNode) n).objectNode();
        n.fields().forEachRemaining(f -> {
            JsonNode v = f.getValue();
            boolean childList = v.isArray() && v.size() > 0 && v.get(0).isObject();
            if (!childList) {
                out.set(f.getKey(), v.isObject() ? view(v, depth) : v);
            } else if (depth > 0) {
                out.set(f.getKey(), view(v, depth - 1));
            }
        });
        return out;
    }

    /** Depth for a view name of the x-iq-response-details header; lists without one get their own fields and child lists. */
    static int depth(String viewName, boolean isList) {
        if (viewName == null) {
            return isList ? 1 : Integer.MAX_VALUE;
        }
        return viewName.endsWith("NESTED") ? Integer.MAX_VALUE : 1;
    }
}
