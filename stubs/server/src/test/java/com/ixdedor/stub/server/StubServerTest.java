/*
 * Tests of the stand-in for the photo-studio backend that cannot be had: only the server's own
 * computing that client jobs rest on (order paging and summary, publish-spec MD5s, the unpaid 403),
 * plus one store round trip.
 */
package com.ixdedor.stub.server;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

class StubServerTest {

    private static final String AUTH = "Basic "
            + Base64.getEncoder().encodeToString("studio:studio-pass".getBytes(StandardCharsets.UTF_8));
    private final ObjectMapper mapper = new ObjectMapper();
    private final HttpClient client = HttpClient.newHttpClient();
    private StubServer server;
    private String pub;

    @BeforeEach
    void start() throws Exception {
        try (InputStream in = getClass().getResourceAsStream("/seed.json")) {
            server = new StubServer(0, mapper.readTree(in), null);
        }
        server.start();
        pub = "http://127.0.0.1:" + server.getPort() + "/publisher/rest/customer/IXD100/";
    }

    @AfterEach
    void stop() {
        server.stop();
    }

    private HttpResponse<String> send(String method, String url, String body, String... headers) throws Exception {
        HttpRequest.Builder b = HttpRequest.newBuilder(URI.create(url)).header("Authorization", AUTH)
                .method(method, body == null ? HttpRequest.BodyPublishers.noBody() : HttpRequest.BodyPublishers.ofString(body));
        for (int i = 0; i < headers.length; i += 2) {
            b.header(headers[i], headers[i + 1]);
        }
        return client.send(b.build(), HttpResponse.BodyHandlers.ofString());
    }

    @Test
    void ordersArePagedWithOneRowLookAheadAndSummedOverTheWholeFilter() throws Exception {
        // status ids 1,2 = New, Processing: 7 seeded orders, page size 5
        HttpResponse<String> first = send("GET", pub + "order", null, "x-iq-status", "1,2", "x-iq-start", "0");
        assertEquals("5", first.headers().firstValue("x-iq-order-content-size").orElse(null));
        // the client reads the header name case-sensitively
        HttpURLConnection raw = (HttpURLConnection) URI.create(pub + "order").toURL().openConnection();
        raw.setRequestProperty("Authorization", AUTH);
        assertTrue(raw.getHeaderFields().containsKey("x-iq-order-content-size"));
        assertEquals(6, mapper.readTree(first.body()).size());
        JsonNode second = mapper.readTree(send("GET", pub + "order", null, "x-iq-status", "1,2", "x-iq-start", "5").body());
        assertEquals(2, second.size());
        second.forEach(o -> assertTrue(o.get("orderStatus").asText().matches("New|Processing")));
        JsonNode summary = mapper.readTree(send("GET", pub + "order/summary", null, "x-iq-status", "1,2", "x-iq-start", "5").body());
        assertEquals(7, summary.get("totalOrders").asInt());
    }

    @Test
    void gallerySpecListsTheSourceMd5OfEveryStoredImage() throws Exception {
        String url = "http://127.0.0.1:" + server.getPort() + "/publish/customer/IXD100/gallery/201";
        HttpRequest put = HttpRequest.newBuilder(URI.create(url + "/image/IMG%200001.jpg")).header("Authorization", AUTH)
                .header("x-iq-etag-orig", "0123456789abcdef0123456789abcdef")
                .PUT(HttpRequest.BodyPublishers.ofByteArray(new byte[] {1, 2, 3})).build();
        assertEquals(200, client.send(put, HttpResponse.BodyHandlers.ofString()).statusCode());
        put = HttpRequest.newBuilder(URI.create(url + "/image/b.jpg")).header("Authorization", AUTH)
                .PUT(HttpRequest.BodyPublishers.ofByteArray(new byte[] {4, 5})).build();
        client.send(put, HttpResponse.BodyHandlers.ofString());

        JsonNode etags = mapper.readTree(send("GET", url, null).body()).get("etags");
        assertEquals("IMG 0001.jpg", etags.get(0).get("name").asText());
        assertEquals("0123456789abcdef0123456789abcdef", etags.get(0).get("etag").asText());
        assertEquals(StubServer.md5(new byte[] {4, 5}), etags.get(1).get("etag").asText());
    }

    @Test
    void activatingAGalleryIsRefusedUntilThePlanIsPaid() throws Exception {
        assertEquals(403, send("PUT", pub + "gallery/201/status/ACTIVE", null).statusCode());
        assertEquals("PENDING", mapper.readTree(send("GET", pub + "gallery/201", null).body()).get("status").asText());
        server.setPaid("IXD100", true);
        assertEquals(200, send("PUT", pub + "gallery/201/status/ACTIVE", null).statusCode());
    }

    @Test
    void createdDocumentsGetIdsDownToNestedItems() throws Exception {
        HttpResponse<String> created = send("POST", pub + "pricesheet", "{\"id\":0,\"name\":\"Team\",\"items\":[{\"id\":0},{\"id\":0}]}");
        assertEquals(201, created.statusCode());
        String location = created.headers().firstValue("Location").orElseThrow();
        JsonNode sheet = mapper.readTree(send("GET", location, null).body());
        assertTrue(location.endsWith("/" + sheet.get("id").asText()));
        assertNotEquals(0, sheet.get("items").get(1).get("id").asLong());
        assertNotEquals(sheet.get("items").get(0).get("id"), sheet.get("items").get(1).get("id"));
        assertEquals(200, send("DELETE", location, null).statusCode());
        assertEquals(404, send("GET", location, null).statusCode());
    }
}
