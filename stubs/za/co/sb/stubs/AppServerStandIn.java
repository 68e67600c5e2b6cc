/*
 * STAND-IN for two hosts that are not part of this project, over HTTP on 127.0.0.1:
 * - the application server: it keeps, for each module/function pair, a table of records in memory and
 *   answers the client's requests on it, as the real server's modules would;
 * - at the path /rtt, the round-trip metrics service: it prints each record posted to it and answers
 *   that the post was successful.
 */
package za.co.sb.stubs;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import za.co.sb.core.common.to.ResultTO;
import za.co.sb.core.datamodel.ModuleData;
import za.co.sb.core.datamodel.ModuleDataAggregatedImpl;
import za.co.sb.core.datamodel.ModuleReturnData;
import za.co.sb.core.datamodel.ModuleReturnDataAggregatedImpl;
import za.co.sb.core.datamodel.ModuleReturnDataImpl;
import za.co.sb.core.to.AbstractCRUDTO;
import za.co.sb.core.to.ListQueryTransferObject;
import za.co.sb.core.to.ListTransferObject;
import za.co.sb.core.to.SerializationType;
import za.co.sb.core.to.TransferObject;
import za.co.sb.core.to.TransferObjectSerializer;

/**
 * Stand-in application server: <code>java za.co.sb.stubs.AppServerStandIn PORT</code>.
 */
public class AppServerStandIn {

    private final Map<String, List<AbstractCRUDTO>> tables = new HashMap<>();
    private final List<JSONObject> metrics = new CopyOnWriteArrayList<>();
    private final TransferObjectSerializer serializer = new TransferObjectSerializer();
    private final HttpServer server;
    private long lastId = 0;

    /**
     * Starts the stand-in on 127.0.0.1.
     *
     * @param port the port; 0 for a free one
     * @throws IOException when the port can't be bound
     */
    public AppServerStandIn(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.createContext("/rtt", this::handleMetrics);
        server.start();
    }

    /**
     * @return the server's URL
     */
    public String getUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    /**
     * @return the round-trip records posted to /rtt
     */
    public List<JSONObject> getMetrics() {
        return metrics;
    }

    /**
     * Stops the stand-in.
     */
    public void stop() {
        server.stop(0);
    }

    /**
     * @param args the port
     * @throws IOException when the port can't be bound
     */
    public static void main(String[] args) throws IOException {
        AppServerStandIn standIn = new AppServerStandIn(Integer.parseInt(args[0]));
        System.out.println("Application server stand-in at " + standIn.getUrl());
        System.out.println("Metrics service stand-in at " + standIn.getUrl() + "rtt");
    }

    private void handle(HttpExchange exchange) throws IOException {
        ModuleData request;
        try (ObjectInputStream in = new ObjectInputStream(exchange.getRequestBody())) {
            request = (ModuleData) in.readObject();
        } catch (ClassNotFoundException e) {
            exchange.sendResponseHeaders(400, -1);
            return;
        }
        if (request.isStreamed()) {
            StringBuilder text = new StringBuilder();
            for (AbstractCRUDTO record : table(request)) {
                text.append(record).append('\n');
            }
            reply(exchange, text.toString());
            return;
        }
        exchange.sendResponseHeaders(200, 0);
        try (ObjectOutputStream out = new ObjectOutputStream(exchange.getResponseBody())) {
            out.writeObject(answer(request));
        }
    }

    private void handleMetrics(HttpExchange exchange) throws IOException {
        JSONArray records = new JSONArray(new JSONTokener(
            new InputStreamReader(exchange.getRequestBody(), StandardCharsets.UTF_8)));
        for (int i = 0; i < records.length(); i++) {
            JSONObject record = records.getJSONObject(i);
            metrics.add(record);
            System.out.println(String.format(
                "rtt: %s/%s screen=%s session=%s roundTrip=%dms server=%dms inTransit=%dms",
                record.optString("module"), record.optString("function"), record.optString("screen"),
                record.optString("sessionId"), record.optLong("roundTripTime"), record.optLong("serverTime"),
                record.optLong("inTransitTime")));
        }
        reply(exchange, new JSONObject().put("successful", "Successful").toString());
    }

    private static void reply(HttpExchange exchange, String text) throws IOException {
        byte[] body = text.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private synchronized ModuleReturnData answer(ModuleData request) {
        long received = System.currentTimeMillis();
        ModuleReturnData answer;
        if (request instanceof ModuleDataAggregatedImpl) {
            Map<String, ModuleReturnData> answers = new LinkedHashMap<>();
            for (Map.Entry<String, ModuleData> part : ((ModuleDataAggregatedImpl) request).getModuleMap().entrySet()) {
                answers.put(part.getKey(), answer(part.getValue()));
            }
            answer = new ModuleReturnDataAggregatedImpl(answers);
        } else {
            ResultTO result = result(table(request), (TransferObject) serializer.deserialize(
                request.getSerializedTransferObject(), SerializationType.JAVA, request.getTransferObjectClassName()));
            answer = new ModuleReturnDataImpl(serializer.serialize(result, SerializationType.JAVA), ResultTO.class.getName());
            answer.setInError(result.hasIssues());
        }
        answer.setServerRequestTime(received);
        answer.setServerResponseTime(System.currentTimeMillis());
        return answer;
    }

    private synchronized List<AbstractCRUDTO> table(ModuleData request) {
        return tables.computeIfAbsent(request.getModule() + "/" + request.getFunction(), name -> new ArrayList<>());
    }

    private ResultTO result(List<AbstractCRUDTO> table, TransferObject request) {
        if (request instanceof AbstractCRUDTO) {
            return crud(table, (AbstractCRUDTO) request);
        }
        int from = 0;
        int to = table.size();
        if (request instanceof ListQueryTransferObject) {
            from = Math.min(((ListQueryTransferObject) request).getPosition(), table.size());
            to = Math.min(from + ((ListQueryTransferObject) request).getPageSize(), table.size());
        }
        return new ResultTO(new ListTransferObject<>(new ArrayList<>(table.subList(from, to)), to, to == table.size()));
    }

    private ResultTO crud(List<AbstractCRUDTO> table, AbstractCRUDTO request) {
        if (request.getAction() == AbstractCRUDTO.Action.CREATE) {
            request.setId(++lastId);
            table.add(request);
            return new ResultTO(request);
        }
        for (int i = 0; i < table.size(); i++) {
            if (table.get(i).getId() == request.getId()) {
                if (request.getAction() == AbstractCRUDTO.Action.READ) {
                    return new ResultTO(table.get(i));
                }
                if (request.getAction() == AbstractCRUDTO.Action.UPDATE) {
                    table.set(i, request);
                } else if (request.getAction() == AbstractCRUDTO.Action.DELETE) {
                    table.remove(i);
                }
                return new ResultTO(request);
            }
        }
        ResultTO result = new ResultTO(null);
        result.addMessage(request.getAction() + " of record " + request.getId() + ": no such record");
        return result;
    }
}
