package za.co.sb.core.client.model;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

import za.co.sb.core.client.comms.JNLPValues;
import za.co.sb.stubs.AppServerStandIn;

public class RoundTripMetricsTest {

    private static List<JSONObject> ofSession(List<JSONObject> records, UUID session) {
        List<JSONObject> found = new ArrayList<>();
        for (JSONObject record : records) {
            // optString gives an empty string for a record without a sessionId, so such records
            // never match.
            if (session.toString().equals(record.optString("sessionId"))) {
                found.add(record);
            }
        }
        return found;
    }

    private static List<JSONObject> inRttFiles() throws Exception {
        List<JSONObject> records = new ArrayList<>();
        for (File file : new File(System.getProperty("java.io.tmpdir"))
                .listFiles((dir, name) -> name.startsWith("rtt") && name.endsWith(".dat"))) {
            for (String line : Files.readAllLines(file.toPath(), StandardCharsets.UTF_8)) {
                JSONArray array = new JSONArray(line);
                for (int i = 0; i < array.length(); i++) {
                    records.add(array.getJSONObject(i));
                }
            }
        }
        return records;
    }

    private static List<JSONObject> await(Callable<List<JSONObject>> records, int count) throws Exception {
        // Polls every 50 ms for at most ten seconds, then returns one last reading, which may
        // still hold fewer than count records; the assertions then report the shortfall.
        long giveUp = System.currentTimeMillis() + 10000;
        while (records.call().size() < count && System.currentTimeMillis() < giveUp) {
            Thread.sleep(50);
        }
        return records.call();
    }

    @Test
    public void collectAndFlushPostTheRoundTripsAndLogThemLocally() throws Exception {
        AppServerStandIn server = new AppServerStandIn(0);
        System.setProperty(JNLPValues.SERVER_LOCATION.toString(), server.getUrl());
        System.setProperty(JNLPValues.AWS_RTT_METRICS_ENDPOINT.toString(), server.getUrl() + "rtt");
        System.setProperty(JNLPValues.ENABLE_LOCAL_RTT_LOGGING.toString(), "true");
        try {
            UUID session = UUID.randomUUID();
            Model.RoundTripDataCollector collector = Model.RoundTripDataCollector.getInstance();
            collector.initialize(session);
            // Names the screen that the later records are expected to carry.
            collector.collect("MetricsScreen");
            GenericModel model = new GenericModel("metrics", "clients");
            // Two round trips, the read and the session refresh, so two records are expected.
            model.getTransferObject();
            model.refreshSession();
            collector.flush();

            List<JSONObject> posted = await(() -> ofSession(server.getMetrics(), session), 2);
            assertEquals(2, posted.size());
            for (JSONObject record : posted) {
                assertEquals("metrics", record.getString("module"));
                assertEquals("clients", record.getString("function"));
                assertEquals("MetricsScreen", record.getString("screen"));
            }
            // The local files must hold the same records as the metrics service received, compared
            // as text.
            assertEquals(posted.toString(), await(() -> ofSession(inRttFiles(), session), 2).toString());
        } finally {
            System.clearProperty(JNLPValues.AWS_RTT_METRICS_ENDPOINT.toString());
            System.clearProperty(JNLPValues.ENABLE_LOCAL_RTT_LOGGING.toString());
            server.stop();
        }
    }
}
