/*
 * Serves a local imitation of the Payme checkout JSON API at /api for tests, keeping created
 * receipts in memory.
 */
package stubs;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the Payme checkout API, a billing service, for tests and tries on 127.0.0.1 only.
 * It serves receipts.create (amount above 0) and receipts.send at /api, keeps its receipts in memory and never pays one.
 */
public class PaymeStub {
    public final Map<String, ObjectNode> receipts = new ConcurrentHashMap<>();
    private final ObjectMapper mapper = new ObjectMapper();
    private final HttpServer server;

    public PaymeStub(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/api", this::handle);
        server.start();
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        JsonNode request = mapper.readTree(exchange.getRequestBody());
        JsonNode params = request.path("params");
        String method = request.path("method").asText();
        ObjectNode answer = mapper.createObjectNode().set("id", request.get("id"));
        // Any X-Auth value passes here, whereas the real service checks the merchant credentials
        // it carries.
        if (exchange.getRequestHeaders().getFirst("X-Auth") == null) {
            answer.putObject("error").put("message", "Unauthorized");
        } else if (method.equals("receipts.create") && params.path("amount").asDouble() > 0) {
            ObjectNode receipt = params.deepCopy();
            receipt.put("_id", UUID.randomUUID().toString()).put("state", 0);
            receipts.put(receipt.get("_id").asText(), receipt);
            answer.putObject("result").set("receipt", receipt);
        } else if (method.equals("receipts.send") && receipts.containsKey(params.path("id").asText())) {
            receipts.get(params.path("id").asText()).put("phone", params.path("phone").asText());
            answer.putObject("result").put("success", true);
        } else {
            answer.putObject("error").put("message", "Invalid request");
        }
        System.out.println(request + " -> " + answer);
        byte[] body = mapper.writeValueAsBytes(answer);
        exchange.sendResponseHeaders(200, body.length);
        exchange.getResponseBody().write(body);
        exchange.close();
    }

    public static void main(String[] args) throws IOException {
        System.out.println("Payme stand-in at http://127.0.0.1:" + new PaymeStub(Integer.parseInt(args[0])).port() + "/api");
    }
}
