/*
 * Drives the CRM client model against the server, stage by stage: create, update and delete
 * records, read one back, fetch a list, print the table, stream a download, send two requests in
 * one call, and refresh the session. Metrics collect calls naming a screen mark the stages.
 */
package za.co.sb.example;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import za.co.sb.core.client.model.GenericModel;
import za.co.sb.core.client.model.Model;
import za.co.sb.core.common.to.ResultTO;
import za.co.sb.core.datamodel.Data;
import za.co.sb.core.to.AbstractCRUDTO.Action;
import za.co.sb.core.to.ListQueryTransferObject;
import za.co.sb.core.to.ListTransferObject;
import za.co.sb.core.to.StreamedTO;
import za.co.sb.core.to.TransferObject;

/**
 * Runs the model's jobs against the application server named by the SERVER_LOCATION property.
 */
public final class Example {

    private Example() {
    }

    /**
     * @param args none
     * @throws IOException when the download can't be read
     * @throws InterruptedException when the wait for the metrics post is interrupted
     */
    public static void main(String[] args) throws IOException, InterruptedException {
        Model.RoundTripDataCollector metrics = Model.RoundTripDataCollector.getInstance();
        // The collector is initialized with a fresh random id before any collect call names a
        // screen.
        metrics.initialize(UUID.randomUUID());
        metrics.collect("ClientEditScreen");
        GenericModel clients = new GenericModel("crm", "clients");
        // Each save returns the transfer object from the server's answer, so acme, bolt and cogs
        // hold what the server gave back, not the objects built here.
        ClientTO acme = save(clients, new ClientTO("Acme"), Action.CREATE);
        ClientTO bolt = save(clients, new ClientTO("Bolt"), Action.CREATE);
        ClientTO cogs = save(clients, new ClientTO("Cogs"), Action.CREATE);
        bolt.setName("Bolt Ltd");
        save(clients, bolt, Action.UPDATE);
        save(clients, cogs, Action.DELETE);
        save(clients, cogs, Action.DELETE);

        metrics.collect("ClientListScreen");
        // The action travels inside the transfer object, so cogs is switched to READ before it is
        // sent again.
        cogs.setAction(Action.READ);
        clients.getTransferObject(cogs);
        System.out.println("READ " + cogs + ": " + clients.getResultTO().getMessages());

        ListQueryTransferObject query = new ListQueryTransferObject();
        query.setPageSize(2);
        // Page size 2 keeps the default display page size of -1, which ListQueryTransferObject
        // documents as every page; the answer is cast to ListTransferObject to print its elements.
        System.out.println("list, pages of 2: " + ((ListTransferObject<?>) clients.getTransferObject(query)).getList());

        Data table = clients.getTableData();
        // Starting at -1 prints a header line of column names before the data rows; two ClientTO
        // rows with columns action, id and name give three lines.
        for (int row = -1; row < table.getRowCount(); row++) {
            StringBuilder line = new StringBuilder("table |");
            for (int column = 0; column < table.getColumnCount(); column++) {
                line.append(' ').append(row < 0 ? table.getColumnName(column) : table.getValueAt(row, column)).append(" |");
            }
            System.out.println(line);
        }

        // Closing the reader at the end of the try also closes the stream that download returned.
        try (BufferedReader download = new BufferedReader(
                new InputStreamReader(clients.download(new StreamedTO(null)), StandardCharsets.UTF_8))) {
            for (String line = download.readLine(); line != null; line = download.readLine()) {
                System.out.println("download: " + line);
            }
        }

        metrics.collect("DashboardScreen");
        acme.setAction(Action.READ);
        Map<String, Model.ModelWithTO> models = new LinkedHashMap<>();
        models.put("all clients", new Model.ModelWithTO(clients, null));
        models.put("client " + acme.getId(), new Model.ModelWithTO(new GenericModel("crm", "clients"), acme));
        for (Map.Entry<String, TransferObject> answer : Model.getTransferObjectsFromServer(models).entrySet()) {
            TransferObject value = answer.getValue();
            // List answers print their elements; any other answer prints through its toString.
            System.out.println("aggregated, " + answer.getKey() + ": "
                + (value instanceof ListTransferObject ? ((ListTransferObject<?>) value).getList() : value));
        }

        clients.refreshSession();
        System.out.println("session refreshed");

        metrics.flush();
        // The metrics are posted by the collector's own threads, which keep running: give the post time, then stop.
        Thread.sleep(2000);
        System.exit(0);
    }

    /**
     * Sets the action on the record, sends it through doCRUD, prints messages or the answer, and
     * returns the answer's transfer object cast to ClientTO.
     */
    private static ClientTO save(GenericModel model, ClientTO client, Action action) {
        client.setAction(action);
        ResultTO result = model.doCRUD(client);
        System.out.println(action + " " + client.getName() + ": "
            + (result.hasIssues() ? result.getMessages() : result.getTransferObject()));
        return (ClientTO) result.getTransferObject();
    }
}
