package za.co.sb.core.client.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.ObjectOutputStream;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;
import java.util.stream.Collectors;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.sun.net.httpserver.HttpServer;

import za.co.sb.core.client.comms.JNLPValues;
import za.co.sb.core.client.coreexceptions.TanzaniteRuntimeException;
import za.co.sb.core.common.to.ResultTO;
import za.co.sb.core.datamodel.Data;
import za.co.sb.core.datamodel.ModuleReturnDataImpl;
import za.co.sb.core.to.AbstractCRUDTO.Action;
import za.co.sb.core.to.ListQueryTransferObject;
import za.co.sb.core.to.ListTransferObject;
import za.co.sb.core.to.SerializationType;
import za.co.sb.core.to.StreamedTO;
import za.co.sb.core.to.TransferObject;
import za.co.sb.core.to.TransferObjectSerializer;
import za.co.sb.example.ClientTO;
import za.co.sb.stubs.AppServerStandIn;

public class GenericModelTest {

    private static AppServerStandIn server;

    @BeforeClass
    public static void startServer() throws Exception {
        // Port 0 lets the system pick a free port, and getUrl then reports the port that was
        // bound.
        server = new AppServerStandIn(0);
        System.setProperty(JNLPValues.SERVER_LOCATION.toString(), server.getUrl());
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    /**
     * Sets the action on the passed object itself before the call, so one ClientTO can be sent
     * again as UPDATE and then as DELETE, as the CRUD test does.
     */
    private static ResultTO send(Model model, ClientTO client, Action action) {
        client.setAction(action);
        return model.doCRUD(client);
    }

    private static ClientTO create(Model model, String name) {
        return (ClientTO) send(model, new ClientTO(name), Action.CREATE).getTransferObject();
    }

    private static ClientTO where(long id) {
        // A lookup needs only the id and the READ action, so the name stays null.
        ClientTO where = new ClientTO(null);
        where.setAction(Action.READ);
        where.setId(id);
        return where;
    }

    /**
     * Assumes the answer is a ListTransferObject of ClientTO; any other answer fails with a
     * ClassCastException.
     */
    private static List<String> names(TransferObject list) {
        return ((ListTransferObject<?>) list).getList().stream()
            .map(client -> ((ClientTO) client).getName()).collect(Collectors.toList());
    }

    private static ListQueryTransferObject query(int pageSize, int displayPageSize) {
        ListQueryTransferObject query = new ListQueryTransferObject();
        query.setPageSize(pageSize);
        // The tests pass -1 here when the whole table is wanted, and a positive value when the
        // result must be cut to that many records.
        query.setDisplayPageSize(displayPageSize);
        return query;
    }

    private static byte[] bytesOf(Object object) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
            out.writeObject(object);
        }
        return bytes.toByteArray();
    }

    /** Runs the call against a server that answers every request with the given object. */
    private static <T> T answeredWith(Object answer, Supplier<T> call) throws IOException {
        HttpServer fixed = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // The handler never reads the request; it serializes the same answer afresh for each call
        // and sends it with its exact length.
        fixed.createContext("/", exchange -> {
            byte[] body = bytesOf(answer);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        fixed.start();
        // Repoints every round trip at this server for the length of the call. The finally block
        // stops the server and restores the shared URL even when the call throws, which two tests
        // expect it to do.
        System.setProperty(JNLPValues.SERVER_LOCATION.toString(), "http://127.0.0.1:" + fixed.getAddress().getPort() + "/");
        try {
            return call.get();
        } finally {
            fixed.stop(0);
            System.setProperty(JNLPValues.SERVER_LOCATION.toString(), server.getUrl());
        }
    }

    @Test
    public void readGivesTheRecordAndKeepsTheIssueOfAMissingOne() throws IOException {
        GenericModel model = new GenericModel("test", "read");
        ClientTO acme = create(model, "Acme");
        assertEquals("Acme", ((ClientTO) model.getTransferObject(where(acme.getId()))).getName());
        assertEquals(Arrays.asList("Acme"), names(model.getTransferObject()));
        assertFalse(model.hasIssues());

        assertNull(model.getTransferObject(where(-1)));
        assertTrue(model.hasIssues());
        assertEquals("READ of record -1: no such record", model.getResultTO().getMessages().get(0));

        // A File is serializable but is not a module answer; it is only serialized here and never
        // created on disk.
        File file = new File("clients.txt");
        assertThrows(TanzaniteRuntimeException.class, () -> answeredWith(file, model::getTransferObject));
        // This answer has the right type, but its payload is a serialized File rather than a
        // transfer object, and it is expected to surface as an UncheckedIOException rather than a
        // TanzaniteRuntimeException.
        ModuleReturnDataImpl fileAnswer = new ModuleReturnDataImpl(bytesOf(file), File.class.getName());
        assertThrows(UncheckedIOException.class, () -> answeredWith(fileAnswer, model::getTransferObject));
    }

    @Test
    public void listsArePagedToTheEndOrToTheDisplayPageSize() {
        GenericModel model = new GenericModel("test", "paging");
        for (String name : new String[] {"A", "B", "C", "D", "E"}) {
            create(model, name);
        }
        // Pages of 2 over five records come back as 2, 2 and 1, with the last page flagged as the
        // end, and all five records are expected.
        assertEquals(5, names(model.getTransferObject(query(2, -1))).size());
        assertEquals(5, names(model.getTransferObject(query(0, -1))).size());
        // No run of 2-record pages can stop at exactly 3 records, yet exactly A, B and C are
        // expected, so the result is cut to the display page size.
        assertEquals(Arrays.asList("A", "B", "C"), names(model.getTransferObject(query(2, 3))));
        // One page of 5 already holds every record, and the display page size still cuts the
        // result to two.
        assertEquals(Arrays.asList("A", "B"), names(model.getTransferObject(query(5, 2))));
    }

    @Test
    public void cacheableModelAnswersFromItsCacheUntilItsRateHasPassed() throws Exception {
        GenericModel writer = new GenericModel("test", "cache");
        GenericModel cached = new GenericModel("test", "cache", null, 1000, false, true);
        create(writer, "A");
        assertEquals(1, names(cached.getTransferObject()).size());
        create(writer, "B");
        // The table now holds two records, but the cached model still answers with the one it
        // kept.
        assertEquals(1, names(cached.getTransferObject()).size());
        // The wait must exceed 1000 ms, so this test depends on wall-clock time.
        Thread.sleep(1100);
        assertEquals(2, names(cached.getTransferObject()).size());
    }

    @Test
    public void tableDataHasARowARecordAndAColumnAProperty() throws IOException {
        GenericModel model = new GenericModel("test", "table");
        create(model, "Acme");
        ClientTO bolt = create(model, "Bolt");
        Data data = model.getTableData();
        assertEquals(2, data.getRowCount());
        // Column 1 holds the id and column 2 holds the name, as the assertions here and below
        // show.
        assertEquals("name", data.getColumnName(2));
        assertEquals("Bolt", data.getValueAt(1, 2));
        // A READ answers with one record rather than a list, and the table is expected to hold
        // that record as row 0.
        assertEquals(bolt.getId(), model.getTableData(where(bolt.getId())).getValueAt(0, 1));

        GenericModel cached = new GenericModel("test", "table", null, 60000, false, true);
        assertEquals(2, cached.getTableData().getRowCount());
        create(model, "Cogs");
        // Cogs goes into the same table, but the cached model built with 60000 still reports two
        // rows.
        assertEquals(2, cached.getTableData().getRowCount());

        ResultTO firstPage = new ResultTO(new ListTransferObject<>(new ArrayList<>(Arrays.asList(bolt)), 1, false));
        ModuleReturnDataImpl pagedAnswer = new ModuleReturnDataImpl(
            new TransferObjectSerializer().serialize(firstPage, SerializationType.JAVA), ResultTO.class.getName());
        // The fixed server answers every call with this same unfinished page, so a table fetch
        // that kept asking for the next page would never end; exactly one row is expected.
        assertEquals(1, answeredWith(pagedAnswer, new GenericModel("test", "paged")::getTableData).getRowCount());
    }

    @Test
    public void crudCreatesUpdatesDeletesAndReportsAMissingRecord() {
        GenericModel model = new GenericModel("test", "crud");
        ClientTO acme = create(model, "Acme");
        assertTrue(acme.getId() > 0);
        acme.setName("Acme Ltd");
        assertFalse(send(model, acme, Action.UPDATE).hasIssues());
        assertEquals("Acme Ltd", ((ClientTO) model.getTransferObject(where(acme.getId()))).getName());
        assertFalse(send(model, acme, Action.DELETE).hasIssues());
        assertTrue(names(model.getTransferObject()).isEmpty());

        ResultTO missing = send(model, acme, Action.DELETE);
        assertTrue(missing.hasIssues());
        assertEquals("DELETE of record " + acme.getId() + ": no such record", missing.getMessages().get(0));
    }

    @Test
    public void downloadStreamsTheRecordsAsTextAndRefusesPaging() throws Exception {
        GenericModel model = new GenericModel("test", "download");
        ClientTO acme = create(model, "Acme");
        ClientTO bolt = create(model, "Bolt");
        try (BufferedReader text = new BufferedReader(
                new InputStreamReader(model.download(new StreamedTO(null)), StandardCharsets.UTF_8))) {
            assertEquals(Arrays.asList(acme.toString(), bolt.toString()),
                         text.lines().collect(Collectors.toList()));
        }
        // A StreamedTO that wraps a list query, which is a paged request, is expected to be
        // refused.
        assertThrows(IllegalArgumentException.class,
            () -> model.download(new StreamedTO(new ListQueryTransferObject())));
    }

    @Test
    public void aggregatedCallAnswersEveryModelInOneRoundTrip() {
        GenericModel clients = new GenericModel("test", "aggregatedA");
        GenericModel paged = new GenericModel("test", "aggregatedB");
        create(clients, "Acme");
        create(paged, "X");
        create(paged, "Y");
        Map<String, Model.ModelWithTO> models = new LinkedHashMap<>();
        // With a null transfer object, the clients model still yields its whole list.
        models.put("clients", new Model.ModelWithTO(clients, null));
        // The page size is 1 over two records, yet both are expected, so the page size does not
        // cut this answer down to X.
        models.put("paged", new Model.ModelWithTO(paged, query(1, -1)));
        // The answers come back under the same keys as the models given here.
        Map<String, TransferObject> answers = Model.getTransferObjectsFromServer(models);
        assertEquals(Arrays.asList("Acme"), names(answers.get("clients")));
        assertEquals(Arrays.asList("X", "Y"), names(answers.get("paged")));
    }

    @Test
    public void refreshSessionIsAnsweredByTheServer() {
        List<String> logged = new ArrayList<>();
        Handler handler = new Handler() {
            @Override
            public void publish(LogRecord record) {
                // LogRecord.getMessage gives the raw message before any parameter is filled in, so
                // the expected text must be logged exactly as written.
                logged.add(record.getMessage());
            }

            @Override
            public void flush() {
            }

            @Override
            public void close() {
            }
        };
        Logger log = Logger.getLogger(Model.class.getName());
        // The handler is removed in the finally block so that it does not outlive this test.
        log.addHandler(handler);
        try {
            new GenericModel("test", "session").refreshSession();
        } finally {
            log.removeHandler(handler);
        }
        assertTrue(logged.contains("Session refreshed true"));
    }

    @Test
    public void withoutServerLocationARoundTripFails() {
        // The property is restored in the finally block because later tests need the shared
        // server's URL.
        System.clearProperty(JNLPValues.SERVER_LOCATION.toString());
        try {
            assertThrows(TanzaniteRuntimeException.class, () -> new GenericModel("test", "none").getTransferObject());
        } finally {
            System.setProperty(JNLPValues.SERVER_LOCATION.toString(), server.getUrl());
        }
    }
}
