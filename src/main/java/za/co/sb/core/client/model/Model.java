package za.co.sb.core.client.model;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import za.co.sb.core.client.authentication.UserSingleton;
import za.co.sb.core.client.cache.CacheMap;
import za.co.sb.core.client.cache.CacheMapDataItem;
import za.co.sb.core.client.cache.CacheMapTOItem;
import za.co.sb.core.client.comms.JNLPValues;
import za.co.sb.core.client.comms.LoginException;
import za.co.sb.core.client.comms.ServerLinkFactory;
import za.co.sb.core.client.coreexceptions.TanzaniteRuntimeException;
import za.co.sb.core.client.logging.factory.LoggerFactory;
import za.co.sb.core.common.to.ResultTO;
import za.co.sb.core.datamodel.Data;
import za.co.sb.core.datamodel.DownloadingData;
import za.co.sb.core.datamodel.ModuleData;
import za.co.sb.core.datamodel.ModuleDataAggregatedImpl;
import za.co.sb.core.datamodel.ModuleReturnData;
import za.co.sb.core.datamodel.ModuleReturnDataAggregatedImpl;
import za.co.sb.core.datamodel.ModuleReturnDataImpl;
import za.co.sb.core.to.AbstractCRUDTO;
import za.co.sb.core.to.ListQueryTransferObject;
import za.co.sb.core.to.ListTransferObject;
import za.co.sb.core.to.SerializationType;
import za.co.sb.core.to.SerializationUtil;
import za.co.sb.core.to.StreamedTO;
import za.co.sb.core.to.TransferObject;
import za.co.sb.core.to.TransferObjectSerializer;
import za.co.sb.core.to.TransferObjectUtil;
import za.co.sb.core.translator.DataTranslator;

/**
 * This class is part of the model architecture.
 * It holds a model of the data that is to be used by the screen on which it is being used.
 *
 *
 */
public abstract class Model {

    /**
     * This class models an event in the round trip data gathering mechanism.
     */
    private static class RoundTripData {

        /**
         * Snapshot of one server call. The screen name and session id are copied in when the entry
         * is created, so a later screen change does not relabel it.
         */
        private ModuleData moduleData;
        private ModuleReturnData moduleReturnData;
        private String screenName;
        private UUID sessionId;
        private String serverLocation;

        private RoundTripData(ModuleData moduleData, ModuleReturnData moduleReturnData, String screenName, UUID sessionId) {
            super();
            this.moduleData = moduleData;
            this.moduleReturnData = moduleReturnData;
            this.screenName = screenName;
            this.sessionId = sessionId;
        }

        /**
         * The string getters turn missing module data or fields into "", and the timing getters
         * return -1 when there is no return data. Every JSON record therefore carries the same
         * keys with usable values.
         */
        private String getFunction() {
            if (moduleData == null) {
                return "";
            }
            if (moduleData.getFunction() == null) {
                return "";
            }
            return moduleData.getFunction();
        }

        private long getInTransitTime() {
            if (moduleReturnData == null) {
                return -1L;
            }
            return moduleReturnData.getInTransitTime();
        }

        private String getMethod() {
            if (moduleData == null) {
                return "";
            }
            if (moduleData.getMethod() == null) {
                return "";
            }
            return moduleData.getMethod();
        }

        private String getModule() {
            if (moduleData == null) {
                return "";
            }
            if (moduleData.getModule() == null) {
                return "";
            }
            return moduleData.getModule();
        }

        private long getRequestTime() {
            if (moduleReturnData == null) {
                return -1L;
            }
            return moduleReturnData.getRequestTime();
        }

        /**
         * Size in bytes of the serialized response. It is 0 when there is no response or no
         * payload.
         */
        private int getResponseSize() {
            if (moduleReturnData == null) {
                return 0;
            }
            if (moduleReturnData.getSerializedTransferObject() == null) {
                return 0;
            }
            return moduleReturnData.getSerializedTransferObject().length;
        }

        private long getResponseTime() {
            if (moduleReturnData == null) {
                return -1L;
            }
            return moduleReturnData.getResponseTime();
        }

        private long getRoundTripTime() {
            if (moduleReturnData == null) {
                return -1L;
            }
            return moduleReturnData.getRoundTripTime();
        }

        private long getServerRequestTime() {
            if (moduleReturnData == null) {
                return -1L;
            }
            return moduleReturnData.getServerRequestTime();
        }

        private long getServerResponseTime() {
            if (moduleReturnData == null) {
                return -1L;
            }
            return moduleReturnData.getServerResponseTime();
        }

        private long getServerProcessingTime() {
            if (moduleReturnData == null) {
                return -1L;
            }
            return moduleReturnData.getServerProcessingTime();
        }

        /**
         * Read from the system property on first use and kept for this entry. A missing property
         * stays null and is looked up again on the next call.
         */
        private String getServerLocation() {
            if (serverLocation == null) {
                serverLocation = System.getProperty(JNLPValues.SERVER_LOCATION.toString());
            }
            return serverLocation;
        }

        private boolean isBankUser() {
            return UserSingleton.isBankUser();
        }

        private String getScreenName() {
            return screenName;
        }

        private UUID getSessionId() {
            return sessionId;
        }

        /**
         * Return an instance of JSONObject that represents this instance of RoundTripData as JSON.
         */
        JSONObject asJSON() throws JSONException {
            // org.json drops a key whose value is null, so a null session id or server location
            // leaves that key out of the record.
            JSONObject jsonObj = new JSONObject();
            jsonObj.put("function", getFunction());
            jsonObj.put("inTransitTime", getInTransitTime());
            jsonObj.put("method", getMethod());
            jsonObj.put("module", getModule());
            jsonObj.put("responseSize", getResponseSize());
            jsonObj.put("roundTripTime", getRoundTripTime());
            jsonObj.put("screen", getScreenName());
            jsonObj.put("sessionId", getSessionId());
            jsonObj.put("serverTime", getServerProcessingTime());
            jsonObj.put("clientRequestSent", getRequestTime());
            jsonObj.put("clientResponseReceived", getResponseTime());
            jsonObj.put("serverRequestReceived", getServerRequestTime());
            jsonObj.put("serverResponseSent", getServerResponseTime());
            jsonObj.put("serverLocation", getServerLocation());
            jsonObj.put("isBankUser", isBankUser());
            jsonObj.put("channel", "Java");
            return jsonObj;
        }
    }

    /**
     * This class contains the logic for collecting round trip data and then transmitting it.
     */
    public static class RoundTripDataCollector {

        /**
         * Base class for all workers.
         */
        private abstract static class RoundTripDataWorkerBase implements Runnable {

            protected List<RoundTripData> roundTripList;
            /**
             * This logger is static and shared by both worker types. It is named after whichever
             * worker calls getLog first, and later workers log under that same name.
             */
            private static Logger log;

            protected List<RoundTripData> getRoundTripList() {
                return roundTripList;
            }

            protected Logger getLog() {
                if (log == null) {
                    log = LoggerFactory.getLoggerComponent().getLogger(getClass().getName());
                }
                return log;
            }

            /**
             * Produces one JSON array per flushed batch, with one element per recorded round trip,
             * in recording order.
             */
            protected JSONArray asJSON() throws JSONException {
                List<JSONObject> list = new ArrayList<>();
                for (RoundTripData roundTripData : getRoundTripList()) {
                    list.add(roundTripData.asJSON());
                }
                return new JSONArray(list);
            }
        }

        /**
         * This class executes the logic needed to post round trip data to a file.
         */
        private static class FileRoundTripDataAppendWorker extends RoundTripDataWorkerBase {

            /**
             * One temp file per JVM. It is created on the first write and reused by every later
             * flush.
             */
            private static File rttMetricsFile;

            private FileRoundTripDataAppendWorker(List<RoundTripData> roundTripList) {
                super();
                this.roundTripList = roundTripList;
            }

            /**
             * The class lock makes sure concurrent workers create only one file.
             */
            private File getFile() throws IOException {
                synchronized (FileRoundTripDataAppendWorker.class) {
                    if (rttMetricsFile == null) {
                        rttMetricsFile = File.createTempFile("rtt", ".dat");
                    }
                }
                return rttMetricsFile;
            }

            /**
             * Each call appends one line holding a whole JSON array and then closes the file.
             * Locking on the shared File object keeps lines from two workers from interleaving.
             */
            private void writeMetrics(String jsonText) throws IOException {
                File file = getFile();
                PrintWriter writer = new PrintWriter(new FileWriter(file, true));
                synchronized (file) {
                    try {
                        writer.println(jsonText);
                    } finally {
                        writer.close();
                    }
                }
            }

            /**
             * Failures are logged at WARNING and go no further, since the worker runs on the pool
             * with no caller to report to.
             */
            @Override
            public void run() {
                String JSONText = null;
                try {
                    JSONText = asJSON().toString();
                    writeMetrics(JSONText);
                } catch (IOException | JSONException e) {
                    getLog().logp(  //
                        Level.WARNING, //
                        getClass().getSimpleName(), //
                        "run", "Exception: " + e.getMessage() //
                    );
                }
            }
        }

        /**
         * This class executes the logic needed to post round trip data to AWS.
         */
        private static class AWSRoundTripDataPostWorker extends RoundTripDataWorkerBase {

            private AWSRoundTripDataPostWorker(List<RoundTripData> roundTripList) {
                super();
                this.roundTripList = roundTripList;
            }

            /**
             * Posts the JSON text to the endpoint named by a system property. It returns the
             * parsed reply, or null when no endpoint is set or the call or parsing fails.
             */
            private JSONObject postMetrics(String jsonText) throws IOException {
                String urlText = System.getProperty(JNLPValues.AWS_RTT_METRICS_ENDPOINT.toString());
                if (urlText == null || urlText.trim().isEmpty()) {
                    getLog().logp(  //
                        Level.WARNING, //
                        getClass().getSimpleName(), //
                        "postMetrics", //
                        "No endpoint supplied for round trip metrics service" //
                    );
                    return null;
                }
                OutputStreamWriter out = null;
                BufferedReader reader = null;
                try {
                    URL url = new URL(urlText);
                    HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                    connection.setDoOutput(true);
                    connection.setRequestProperty("Content-Type", "application/json");
                    // Connecting and each read wait at most 5 seconds, which bounds how long a
                    // slow service holds a pool thread.
                    connection.setConnectTimeout(5000);
                    connection.setReadTimeout(5000);
                    connection.setRequestMethod("POST");
                    out = new OutputStreamWriter(connection.getOutputStream());
                    out.write(jsonText);
                    out.flush();
                    //
                    // Read the response.
                    reader = new BufferedReader(new InputStreamReader(connection.getInputStream()));
                    // The body is read before the status code is checked.
                    // HttpURLConnection.getInputStream throws IOException for a 4xx or 5xx status,
                    // so those replies end in the IOException branch, not in the status check
                    // below.
                    String responseText = "", responseLine;
                    while ((responseLine = reader.readLine()) != null) {
                        responseText += responseLine;
                    }
                    // The reply must be a JSON object. An empty body fails here with JSONException
                    // and is logged.
                    JSONObject response = new JSONObject(responseText);
                    int responseCode = connection.getResponseCode();
                    if (responseCode < 200 || responseCode >= 300) {
                        getLog().logp(  //
                            Level.WARNING, //
                            getClass().getSimpleName(), //
                            "postMetrics", //
                            "Response: " + responseCode + " - " + connection.getResponseMessage() //
                        );
                    } else {
                        // A 2xx reply counts as accepted only when its "successful" field is the
                        // string "Successful". Otherwise the full reply text is logged.
                        if (!response.has("successful")) {
                            getLog().logp(  //
                                Level.WARNING,  //
                                getClass().getSimpleName(), //
                                "postMetrics", //
                                "Response: " + responseText //
                            );
                        } else if (!response.getString("successful").equals("Successful")) {
                            getLog().logp(  //
                                Level.WARNING, //
                                getClass().getSimpleName(), //
                                "postMetrics", //
                                "Response: " + responseText //
                            );
                        }
                    }
                    return response;
                } catch (IOException e) {
                    getLog().logp(  //
                        Level.WARNING, //
                        getClass().getSimpleName(), //
                        "postMetrics", //
                        "Exception: " + e.getMessage() //
                    );
                } catch (JSONException e) {
                    getLog().logp(  //
                        Level.WARNING, //
                        getClass().getSimpleName(), //
                        "postMetrics", //
                        "Exception: " + e.getMessage() //
                    );
                } finally {
                    if (out != null) {
                        out.close();
                    }
                }
                return null;
            }

            /**
             * The reply from postMetrics is not used. Failures are only logged.
             */
            @Override
            public void run() {
                String JSONText = null;
                try {
                    JSONText = asJSON().toString();
                    postMetrics(JSONText);
                } catch (IOException | JSONException e) {
                    getLog().logp(  //
                        Level.WARNING, //
                        getClass().getSimpleName(), //
                        "run", "Exception: " + e.getMessage() //
                    );
                }
            }
        }

        /**
         * There is no queue. A SynchronousQueue hands each task straight to an idle or new thread,
         * up to 20 per processor plus one (81 on a 4-processor machine). When all of those are
         * busy, execute throws RejectedExecutionException. Idle threads above the single core
         * thread end after 60 seconds.
         */
        private static final ExecutorService pool =
            new ThreadPoolExecutor(1,
                                   20 * Runtime.getRuntime().availableProcessors() + 1,
                                   60, TimeUnit.SECONDS,
                                   new SynchronousQueue<Runnable>()
            );

        private static void execute(Runnable runnable) {
            pool.execute(runnable);
        }

        /**
         * Created on the first getInstance call and shared by every model.
         */
        private static RoundTripDataCollector instance = null;

        public static RoundTripDataCollector getInstance() {
            if (instance == null) {
                instance = new RoundTripDataCollector();
            }
            return instance;
        }

        /**
         * Holds the entries recorded since the last flush. Flush swaps in a new list instead of
         * clearing this one, so the workers keep a list the collector no longer appends to.
         */
        private List<RoundTripData> roundTripDataList = new ArrayList<>();
        private String screenClassName;
        /**
         * Null until initialize. getInitialized reports exactly whether it is set.
         */
        private UUID sessionId = null;

        private RoundTripDataCollector() {
            super();
        }

        /**
         * Only the first non-null session id is kept. Later calls, and calls with null, change
         * nothing.
         */
        public void initialize(UUID sessionId) {
            if (   ! getInitialized()  //
                && sessionId != null) {
                setSessionId(sessionId);
            }
        }

        /**
         * Return <code>true</code> iff this instance has been initialized.
         */
        public boolean getInitialized() {
            return getSessionId() != null;
        }

        /**
         * Called to collect the current round trip data.
         * This API must be called every time the caller changes screens.
         */
        public void collect(String screenClassName) {
            // A null name, or the name of the current screen, is ignored. Repeated calls for the
            // same screen therefore do not send partial batches.
            flush(screenClassName, true);
        }

        /**
         * This API must be called before the session is exited.
         */
        public void flush() {
            // Sends without the screen check and sets the current screen name to null. The next
            // collect with any non-null name will flush again.
            flush(null, false);
        }

        /**
         * Under the lock, the screen name is updated and the pending list is detached and replaced
         * by a new one. Workers are submitted only after the lock is released. An empty batch
         * starts no worker.
         */
        private void flush(String screenClassName, boolean performCheck) {
            List<RoundTripData> persistableData = null;
            synchronized (this) {
                if (   performCheck  //
                    && (screenClassName == null || screenClassName.equals(getScreenClassName()))) {
                    //
                    // Null or same screen name; nothing to do.
                    return;
                } else {
                    // The new name is set before the list is detached, so every entry added from
                    // here on carries it.
                    setScreenClassName(screenClassName);
                }
                persistableData = getRoundTripDataList();
                setRoundTripDataList(new ArrayList<RoundTripData>());
            }
            if (   persistableData != null  //
                && persistableData.size() > 0) {
                //
                // Only transmit data is we have some to transmit.
                //
                List<RoundTripDataWorkerBase> workerList = new ArrayList<>();
                // Both workers receive the same detached list and only read it. The service post
                // is always queued.
                workerList.add(new AWSRoundTripDataPostWorker(persistableData));
                //
                // Check the system property to determine whether file logging must be done.
                //
                final String propText = System.getProperty(JNLPValues.ENABLE_LOCAL_RTT_LOGGING.toString());
                // File logging is added only when the property equals "true", ignoring case and
                // surrounding spaces.
                if (   propText != null  //
                    && propText.toLowerCase().trim().equals("true")) {
                    workerList.add(new FileRoundTripDataAppendWorker(persistableData));
                }
                //
                // Commit worker to pool for execution.
                //
                for (RoundTripDataWorkerBase worker : workerList) {
                    execute(worker);
                }
            }
        }

        /**
         * Add a round trip data instance.
         */
        public void addRoundTripData(ModuleData moduleData, ModuleReturnData moduleReturnData) {
            // Each entry is stamped with the screen name and session id current at this moment.
            // Before initialize, the session id is null.
            roundTripDataList.add(
                new RoundTripData(moduleData, moduleReturnData, getScreenClassName(), getSessionId())
            );
        }

        private String getScreenClassName() {
            return screenClassName;
        }

        private void setScreenClassName(String value) {
            screenClassName = value;
        }

        private UUID getSessionId() {
            return sessionId;
        }

        private void setSessionId(UUID value) {
            sessionId = value;
        }

        private List<RoundTripData> getRoundTripDataList() {
            return roundTripDataList;
        }

        private void setRoundTripDataList(List<RoundTripData> value) {
            roundTripDataList = value;
        }
    }

    /**
     * Pairs a model with the transfer object to send for it in an aggregated submission.
     */
    public static class ModelWithTO {

        private Model model;
        private TransferObject transferObject;

        public ModelWithTO(Model model, TransferObject transferObject) {
            super();
            if (model != null) {
                setModel(model);
            }
            if (transferObject != null) {
                setTransferObject(transferObject);
            }
        }

        public ModelWithTO() {
            super();
        }

        public Model getModel() {
            return model;
        }

        public TransferObject getTransferObject() {
            return transferObject;
        }

        public void setModel(Model model) {
            this.model = model;
        }

        public void setTransferObject(TransferObject transferObject) {
            this.transferObject = transferObject;
        }
    }

    /**
     * Given the parameters, retrieve the TransferObjects from the server.
     *
     * @param modelWithTOMap input parameter that is set to the needed {@link ModelWithTO}-instances.
     * @return the server-returned transfer objects
     */
    public static Map<String, TransferObject> getTransferObjectsFromServer(Map<String, ModelWithTO> modelWithTOMap) {

        HashMap<String, TransferObject> responseMap = new HashMap<>();
        ModelWithTO modelWithTO;
        // A LinkedHashMap keeps the request order.
        LinkedHashMap<String, ModuleData> requestMap = new LinkedHashMap<>();
        CacheMapTOItem cachedItem;
        // Null entries are skipped. Entries with a fresh cache hit are answered from the cache and
        // are not sent to the server.
        for (Iterator<String> modelIterator = modelWithTOMap.keySet().iterator(); modelIterator.hasNext(); ) {
            String key = modelIterator.next();
            modelWithTO = modelWithTOMap.get(key);
            if (modelWithTO == null) {
                continue;
            }
            // Every non-null entry needs a non-null model, because its FunctionActionMessage is
            // read before any other check.
            Model model = modelWithTO.getModel();
            TransferObject transferObject = modelWithTO.getTransferObject();
            cachedItem = (CacheMapTOItem) CacheMap.getInstance()
                .getCacheItem(CacheMap.getCacheMapKey(transferObject, model.functionActionMessage));
            if (   cachedItem != null  //
                && !cachedItem.mustRefreshNow()) {
                responseMap.put(key, cachedItem.getCachedResult());
                continue;
            }
            ModuleData moduleData = null;
            if (transferObject != null) {
                if (transferObject instanceof ListQueryTransferObject) {
                    // Page size rules, the same as in getTransferObjectFromServer. A page size of
                    // 0 becomes 500. A display page size other than -1 that is smaller then caps
                    // it. Example: page size 0 and display size 20 becomes 500, then 20. This
                    // changes the caller's transfer object.
                    if (0 == ((ListQueryTransferObject) transferObject).getPageSize()) {
                        ((ListQueryTransferObject) transferObject).setPageSize(500);
                    }
                    if (-1 != ((ListQueryTransferObject) transferObject).getDisplayPageSize()
                        && (((ListQueryTransferObject) transferObject).getDisplayPageSize()
                        < ((ListQueryTransferObject) transferObject).getPageSize())) {
                        ((ListQueryTransferObject) transferObject)
                            .setPageSize(((ListQueryTransferObject) transferObject).getDisplayPageSize());
                    }
                }
                moduleData = DataTranslator.getModuleDataFromTransferObject(model.functionActionMessage, transferObject,
                                                                            model.getSerializationType());
                //
                // Serialize the transfer object and set it on the ModuleData
                //
                final byte[] transferObjectBytes = new TransferObjectSerializer().serialize(transferObject, model.getSerializationType());
                moduleData.setSerializedTransferObject(transferObjectBytes,
                                                       transferObject != null ? transferObject.getClass().getName() : Object.class.getName());
            } else {
                // Without a transfer object, the message's own module data is sent.
                moduleData = model.functionActionMessage.getModuleData();
            }
            requestMap.put(key, moduleData);
        }
        ResultTO resultTO = null;
        //
        // Need to create a new aggregated module data
        //
        ModuleDataAggregatedImpl aggregatedModuleData = new ModuleDataAggregatedImpl();
        // All uncached entries travel in one request, keyed like the input map. If every entry
        // came from the cache, the request still goes out with an empty map.
        aggregatedModuleData.setModuleMap(requestMap);
        try {
            // processAggregated must return a ModuleReturnDataAggregatedImpl, or the cast below
            // fails. The whole batch is recorded as a single round trip.
            ModuleReturnData retData = ServerLinkFactory.getInstance().getServerLink().processAggregated(aggregatedModuleData);
            RoundTripDataCollector.getInstance().addRoundTripData(aggregatedModuleData, retData);
            for (Iterator<Map.Entry<String, ModuleReturnData>> entryIterator =
                 ((ModuleReturnDataAggregatedImpl) retData).getResponseMap().entrySet().iterator();
                    entryIterator.hasNext();) {
                Map.Entry<String, ModuleReturnData> entry = entryIterator.next();
                // Response keys are matched back to the input map. Keys with no entry or no model
                // are left out of the result.
                modelWithTO = modelWithTOMap.get(entry.getKey());
                if (   modelWithTO == null  //
                    || modelWithTO.getModel() == null) {
                    continue;
                }
                resultTO = (ResultTO) DataTranslator.getTransferObjectFromModuleReturnData(entry.getValue(),
                                                                    modelWithTO.getModel().getSerializationType());
                // currentResultTO is replaced only when this response has issues. A clean response
                // leaves an earlier problem in place.
                if (resultTO.hasIssues()) {
                    modelWithTO.getModel().currentResultTO = resultTO;
                }
                // A partial list causes further calls for the remaining pages before caching, so
                // both the cache and the result hold the merged list.
                if (   resultTO.getTransferObject() instanceof ListTransferObject  //
                    &&  !((ListTransferObject) resultTO.getTransferObject()).getLastPage()
                    && (modelWithTO.getTransferObject() instanceof ListQueryTransferObject)) {
                    resultTO = modelWithTO.getModel().getPagedElements(
                                          (ListQueryTransferObject) modelWithTO.getTransferObject(),
                                          resultTO,
                                          modelWithTO.getModel().getSerializationType());
                }
                if (modelWithTO.getModel().functionActionMessage.isCacheable()) {
                    CacheMap.getInstance()
                        .putCachedItem(modelWithTO.getModel().functionActionMessage,
                                       modelWithTO.getTransferObject(),
                                       resultTO.getTransferObject());
                }
                responseMap.put(entry.getKey(), resultTO.getTransferObject());
                //
                // Logging areas
                //
                if (resultTO.getTransferObject() instanceof ListTransferObject) {
                    if ((   resultTO.getTransferObject() != null  //
                         && ((ListTransferObject<?>) resultTO.getTransferObject()).getList() != null)) {
                        modelWithTO.getModel().log.logp(  //
                            Level.FINE, //
                            modelWithTO.getModel().className, //
                            "getTransferObjectFromServer()", "[List size] "
                                + ((ListTransferObject<?>) resultTO.getTransferObject()).getList().size() //
                        );

                    } else {
                        modelWithTO.getModel().log.logp(  //
                            Level.FINE, //
                            modelWithTO.getModel().className, //
                            "getTransferObjectFromServer()", "[List] is null" //
                        );
                    }
                }
            }
            return responseMap;
        } catch (InstantiationException e) {
            throw new TanzaniteRuntimeException("INI", e);
        } catch (LoginException ex) {
            throw new TanzaniteRuntimeException("ERRLoginError", ex);
        }
    }


    /**
     * This is always the Model class name, not the subclass name, so every model logs under the
     * same name.
     */
    private final String className = (Model.class).getName();
    private FunctionActionMessage functionActionMessage = null;
    /**
     * Replaced only by a later result that has issues. Nothing here sets it back to null.
     */
    private ResultTO currentResultTO = null;
    private Logger log = LoggerFactory.getLoggerComponent().getLogger(className);

    /**
     * Creates an instance of the Model.
     *
     * @param method the function method
     */
    public Model(String method) {
        functionActionMessage = new FunctionActionMessage(method);
    }

    /**
     * This class represents a Model that allows the creation of method-name-less access to a server module/function.<br>
     * The assumption is that the caller will call the correct one of the {@link #doCRUD(AbstractCRUDTO)}/{@link #getTransferObject()} methods.<br>
     * Also note that a server-function name/method is <b>not</b> required to use this class.
     *
     * @param module the server module name
     * @param function the server function name
     */
    public Model(final String module, final String function) {
        this.functionActionMessage = new FunctionActionMessage(module, function);
    }

    /**
     * This class represents a Model that allows the creation of method-name-less access to a server module/function.<br>
     * The assumption is that the caller will call the correct one of the {@link #doCRUD(AbstractCRUDTO)}/{@link #getTransferObject()} methods.<br>
     * Also note that a server-function name/method is <b>not</b> required to use this class.
     *
     * @param module the server module name
     * @param function the server function name
     * @param method the method to execute
     * @param isCacheable should the item be cached in the cache
     */
    public Model(final String module, final String function, final String method, final boolean isCacheable) {
        this.functionActionMessage = new FunctionActionMessage(module, function, method, isCacheable);
    }

    /**
     * This class represents a Model that allows the creation of method-name-less access to a server module/function.<br>
     * The assumption is that the caller will call the correct one of the {@link #doCRUD(AbstractCRUDTO)}/{@link #getTransferObject()} methods.<br>
     * Also note that a server-function name/method is <b>not</b> required to use this class.
     *
     * @param module the server module name
     * @param function the server function name
     * @param refreshRate the time in ms after which it is ok to access the server
     * @param isCacheable should the item be cached in the cache
     */
    public Model(final String module, final String function, final long refreshRate, final boolean isCacheable) {
        this.functionActionMessage = new FunctionActionMessage(module, function, refreshRate, isCacheable);
    }

    /**
     * Creates an instance of the Model.
     *
     * @param module the server module name
     * @param function the server side function name
     * @param method the method to execute on the server side
     * @param refreshRate the time in ms after which it is ok to access the server
     * @param isModal whether the screen is modal
     * @param isCacheable should the item be cached in the cache
     */
    public Model(final String module, final String function,  final String method, final long refreshRate, final boolean isModal, final boolean isCacheable) {
        this.functionActionMessage = new FunctionActionMessage(module, function, method, refreshRate, isModal, isCacheable);
    }

    /**
     * Return the transfer object that is used to retrieve the list of records.
     *
     * @return the transfer object used with {@link #getTableData()} and {@link #getTableData(za.co.sb.core.to.TransferObject)}
     */
    public abstract TransferObject getTransferObject();

    /**
     * Return the transfer object that is used to retrieve the data.
     *
     * @return the transfer object that represents the data
     */
    public abstract TransferObject getTransferObject(TransferObject baseTO);

    /**
     * Return the information populated into a <code>TableModel</code> for use by a <code>table</code> in a screen.<br>
     * This is created with the transfer object in {@link #getTransferObject()}.
     *
     * @return <code>TableModel</code> instance for use within a table.
     */
    public abstract Data getTableData();

    /**
     * Return the information populated into a <code>TableModel</code> for use by a <code>table</code> in a screen.<br>
     * This is created with the transfer object that is specified in the parameter.
     *
     * @return <code>TableModel</code> instance for use within a table.
     */
    public abstract Data getTableData(TransferObject baseTO);

    /**
     * Perform the given crud action on the given CRUD transfer object.
     *
     * @param crudTO the transfer object to perform CRUD on.
     * @return the modified transfer object and results.
     */
    public abstract ResultTO doCRUD(AbstractCRUDTO crudTO);

    /**
     * Download the content of the TO.
     *
     * @param downloadTO the transfer object that represents the data for the download location
     * @return the downloadableData as an inputStream
     */
    public DownloadingData download(StreamedTO downloadTO) {
        // Downloads are never answered from the cache. A fresh cached entry under the same key
        // makes this throw IllegalStateException.
        CacheMapTOItem cachedItem = null;
        cachedItem = (CacheMapTOItem) CacheMap.getInstance()
            .getCacheItem(CacheMap.getCacheMapKey(downloadTO, functionActionMessage));
        if   (   cachedItem != null //
              && !cachedItem.mustRefreshNow()) {
            throw new IllegalStateException("Download request can't be cached");
        }
        //
        // Reject pagination, which downloads don't support.

        if (downloadTO.getTransferObject() instanceof ListQueryTransferObject) {
            throw new IllegalArgumentException("Download doesn't support pagination");
        }

        // First get the module data so that we can pass this to the server
        // to get the downloaded data.
        ModuleData moduleData = DataTranslator.getModuleDataFromTransferObject(functionActionMessage, downloadTO,
                                                                               getSerializationType());
        moduleData.setStreamed(true);
        try {
            // Download calls are not recorded as round trips.
            return ServerLinkFactory.getInstance().getServerLink().download(moduleData);
        } catch (InstantiationException e) {
            throw new TanzaniteRuntimeException("INI", e);
        }
    }


    /**
     * Method used by modelimpl classes to return a list of data from the server.
     * This is the same method used by the model itself to return data from the server.
     *
     * @return the transfer object returned as received (no conversion).
     */
    protected TransferObject getTransferObjectFromServer() {
        return getTransferObjectFromServer(null);
    }

    /**
     * This method is called to perform operations needed to complete the action.
     * This is the main access point to the server.
     *
     * @param crudTO this is the CRUD object used on the server for perform the create update delete operation on the server.
     * @return the serializable transfer object that is sent from the server to the client
     */
    protected ResultTO doCRUDServer(AbstractCRUDTO crudTO) {
        ModuleData moduleData = null;
        if (crudTO != null) {
            moduleData = DataTranslator.getModuleDataFromTransferObject(functionActionMessage, crudTO,
                                                                        getSerializationType());
        } else {
            moduleData = functionActionMessage.getModuleData();
        }
        ResultTO crudStatusTO = null;
        try {
            ModuleReturnData moduleReturnData = ServerLinkFactory.getInstance().getServerLink().process(moduleData);
            RoundTripDataCollector.getInstance().addRoundTripData(moduleData, moduleReturnData);
            // Unlike the read paths, this does not update currentResultTO.
            crudStatusTO = (ResultTO) DataTranslator.getTransferObjectFromModuleReturnData(moduleReturnData,
                                                                                           getSerializationType());
        } catch (InstantiationException e) {
            throw new TanzaniteRuntimeException("INI", e);
        } catch (LoginException ex) {
            throw new TanzaniteRuntimeException("ERRLoginError", ex);
        }
        // There is no cache lookup on this path. When the message is cacheable, the whole ResultTO
        // is stored under the CRUD object's key, while the read paths store only the inner
        // transfer object.
        if (functionActionMessage.isCacheable()) {
            CacheMap.getInstance()
                .putCachedItem(functionActionMessage, crudTO, crudStatusTO);
        }
        return crudStatusTO;
    }

    /**
     * Method used by modelimpl classes to return a list of data from the server.
     * This is the same method used by the model itself to return data from the server.
     *
     * @return the transfer object returned as received (no conversion).
     */
    protected TransferObject getTransferObjectFromServer(TransferObject baseTO) {
        CacheMapTOItem cachedItem = null;
        cachedItem = (CacheMapTOItem) CacheMap.getInstance()
            .getCacheItem(CacheMap.getCacheMapKey(baseTO, functionActionMessage));
        if   (   cachedItem != null //
              && !cachedItem.mustRefreshNow()) {
            return cachedItem.getCachedResult();
        }
        ModuleData moduleData = null;
        if (baseTO != null) {
            if (baseTO instanceof ListQueryTransferObject) {
                // Same page size rules as the aggregated path: 0 becomes 500, then a smaller
                // display page size other than -1 caps it. The caller's object is changed.
                if (0 == ((ListQueryTransferObject) baseTO).getPageSize()) {
                    ((ListQueryTransferObject) baseTO).setPageSize(500);
                }
                if (   -1 != ((ListQueryTransferObject) baseTO).getDisplayPageSize()  //
                     && (((ListQueryTransferObject) baseTO).getDisplayPageSize()
                         < ((ListQueryTransferObject) baseTO).getPageSize())) {
                    ((ListQueryTransferObject) baseTO).setPageSize(((ListQueryTransferObject) baseTO).getDisplayPageSize());
                }
            }
            moduleData = DataTranslator.getModuleDataFromTransferObject(functionActionMessage, baseTO,
                    getSerializationType());
            //
            // Serialize the transfer object and set it on the ModuleData
            //
            final byte[] transferObjectBytes = new TransferObjectSerializer().serialize(baseTO, getSerializationType());
            moduleData.setSerializedTransferObject(transferObjectBytes,
                                                   baseTO != null ? baseTO.getClass().getName() : Object.class.getName());
        } else {
            moduleData = functionActionMessage.getModuleData();
        }
        ResultTO resultTO = null;
        try {
            ModuleReturnData retData = ServerLinkFactory.getInstance().getServerLink().process(moduleData);
            RoundTripDataCollector.getInstance().addRoundTripData(moduleData, retData);
            resultTO = (ResultTO) DataTranslator.getTransferObjectFromModuleReturnData(retData, getSerializationType());
            if (resultTO.hasIssues()) {
                currentResultTO = resultTO;
            }
            // Paging happens only when the reply is not the last page and the request was a list
            // query. Otherwise a partial list is returned as received.
            if (   resultTO.getTransferObject() instanceof ListTransferObject  //
                && !((ListTransferObject) resultTO.getTransferObject()).getLastPage()
                && baseTO instanceof ListQueryTransferObject) {
                resultTO = getPagedElements((ListQueryTransferObject) baseTO, resultTO, getSerializationType());
            }

        } catch (InstantiationException e) {
            throw new TanzaniteRuntimeException("INI", e);
        } catch (LoginException ex) {
            throw new TanzaniteRuntimeException("ERRLoginError", ex);
        }
        // Stored after paging, so a later cache hit returns the complete list.
        if (functionActionMessage.isCacheable()) {
            CacheMap.getInstance().putCachedItem(functionActionMessage, baseTO, resultTO.getTransferObject());
        }
        if (resultTO.getTransferObject() instanceof ListTransferObject) {
            if (   resultTO.getTransferObject() != null  //
                && ((ListTransferObject<?>) resultTO.getTransferObject()).getList() != null) {
                log.logp(  //
                    Level.FINE, //
                    className, //
                    "getTransferObjectFromServer()", "[List size] "
                        + ((ListTransferObject<?>) resultTO.getTransferObject()).getList().size() //
                );

            } else {
                log.logp(  //
                    Level.FINE, //
                    className, //
                    "getTransferObjectFromServer()", "[List] is null");
            }

        }
        return resultTO.getTransferObject();
    }
    /**
     * Fetches one page for getPagedElements. It does no cache lookup, no cache store and no paging
     * of its own. Only a page size of -1 is replaced with 500 here. The page size set by
     * getPagedElements, including a shortened last page, is sent unchanged.
     */
    private TransferObject getListDataFromServer(TransferObject baseTO, SerializationType serializationType) {
        ModuleData moduleData = null;
        if (baseTO != null) {
            if (baseTO instanceof ListQueryTransferObject) {
                if (-1 == ((ListQueryTransferObject) baseTO).getPageSize()) {
                    ((ListQueryTransferObject) baseTO).setPageSize(500);
                }
            }
            moduleData = DataTranslator.getModuleDataFromTransferObject(functionActionMessage, baseTO, serializationType);
            //
            // Serialize the transfer object and set it on the ModuleData
            //
            final byte[] transferObjectBytes = new TransferObjectSerializer().serialize(baseTO, serializationType);
            moduleData.setSerializedTransferObject(transferObjectBytes,
                                                   baseTO != null ? baseTO.getClass().getName() : Object.class.getName());
        } else {
            moduleData = functionActionMessage.getModuleData();
        }
        ResultTO resultTO = null;
        try {
            ModuleReturnData retData = ServerLinkFactory.getInstance().getServerLink().process(moduleData);
            RoundTripDataCollector.getInstance().addRoundTripData(moduleData, retData);
            resultTO = (ResultTO) DataTranslator.getTransferObjectFromModuleReturnData(retData, getSerializationType());
            if (resultTO.hasIssues()) {
                currentResultTO = resultTO;
            }
        } catch (InstantiationException e) {
            throw new TanzaniteRuntimeException("INI", e);
        } catch (LoginException ex) {
            throw new TanzaniteRuntimeException("ERRLoginError", ex);
        }
        return resultTO.getTransferObject();
    }

    /**
     * Method used by modelimpl classes to return a data object from the server.
     *
     * @return a {@link za.co.sb.core.datamodel.Data}-object as received from the server (no conversion).
     */
    protected Data getDataObjectFromServer() {
        return getDataObjectFromServer(null);
    }

    /**
     * Method used by modelimpl classes to return a data object from the server.
     *
     * @return a {@link za.co.sb.core.datamodel.Data}-object as received from the server (no conversion).
     */
    protected Data getDataObjectFromServer(TransferObject baseTO) {
        // Only a CacheMapDataItem counts as a hit here. Any other item type under the same key is
        // ignored and the server is called.
        CacheMapDataItem cachedItem = null;
        if (CacheMap.getInstance().getCacheItem(CacheMap.getCacheMapKey(baseTO, functionActionMessage)) instanceof CacheMapDataItem) {
            cachedItem = (CacheMapDataItem) CacheMap.getInstance().getCacheItem(CacheMap.getCacheMapKey(baseTO, functionActionMessage));
        }
        if (   cachedItem != null  //
            && !cachedItem.mustRefreshNow()) {
            return cachedItem.getCachedResult();
        }
        ModuleData moduleData = null;
        if (baseTO != null) {
            if (baseTO instanceof ListQueryTransferObject) {
                if (0 == ((ListQueryTransferObject) baseTO).getPageSize()) {
                    ((ListQueryTransferObject) baseTO).setPageSize(500);
                }
                if (   -1 != ((ListQueryTransferObject) baseTO).getDisplayPageSize()  //
                     && (((ListQueryTransferObject) baseTO).getDisplayPageSize()
                         < ((ListQueryTransferObject) baseTO).getPageSize())) {
                    ((ListQueryTransferObject) baseTO).setPageSize(((ListQueryTransferObject) baseTO).getDisplayPageSize());
                }
            }
            moduleData = DataTranslator.getModuleDataFromTransferObject(functionActionMessage, baseTO, getSerializationType());
            //
            // Serialize the transfer object and set it on the ModuleData
            //
            final byte[] transferObjectBytes = new TransferObjectSerializer().serialize(baseTO, getSerializationType());
            moduleData.setSerializedTransferObject(transferObjectBytes,
                                                   baseTO != null ? baseTO.getClass().getName() : Object.class.getName());
        } else {
            moduleData = functionActionMessage.getModuleData();
        }
        ModuleReturnData moduleReturnData;
        try {
            moduleReturnData = ServerLinkFactory.getInstance().getServerLink().process(moduleData);
            RoundTripDataCollector.getInstance().addRoundTripData(moduleData, moduleReturnData);
            TransferObject transObj = DataTranslator
                .getTransferObjectFromModuleReturnData(moduleReturnData, getSerializationType());
            // When the reply wraps a partial list, the remaining pages are fetched into it. The
            // merged ResultTO is then serialized again into a new ModuleReturnDataImpl, so the
            // caching and conversion below see the full list. Any other reply passes through
            // unchanged.
            if (   transObj instanceof ResultTO  //
                && (((ResultTO) transObj).getTransferObject() instanceof ListTransferObject)) {
                ResultTO resultTO = (ResultTO) transObj;
                if (((ListTransferObject) resultTO.getTransferObject()).getLastPage()) {
                    log.logp(  //
                        Level.FINE, //
                        className, //
                        "getDataObjectFromServer()", "last page - no need to continue");
                } else if (baseTO instanceof ListQueryTransferObject) {
                    ((ListQueryTransferObject) baseTO).setPosition(
                        ((ListTransferObject) resultTO.getTransferObject()).getPostition());
                    // The return value is not needed, because getPagedElements appends to
                    // resultTO's list in place.
                    getPagedElements((ListQueryTransferObject) baseTO, resultTO, getSerializationType());
                }
                //
                // Serialize outgoing TO with the same format as the request was received in
                //
                final byte[] resultBytes = new TransferObjectSerializer().serialize(resultTO, getSerializationType());
                moduleReturnData = new ModuleReturnDataImpl(resultBytes, //
                        resultTO != null ? resultTO.getClass().getName() : Object.class.getName());
                log.logp(  //
                    Level.FINE, //
                    className, //
                    "getDataObjectFromServer()", "Current list size post query: "
                        + ((ListTransferObject) resultTO.getTransferObject()).getList().size());
            }
        } catch (InstantiationException e) {
            throw new TanzaniteRuntimeException("ERRInstantiation", e);
        } catch (LoginException ex) {
            throw new TanzaniteRuntimeException("ERRLoginError", ex);
        }
        // The cache gets its own deserialized copy, separate from the object returned below.
        if (functionActionMessage.isCacheable()) {
            //
            // Deserialize the returned transfer object for the cache
            //
            TransferObject transObj = (TransferObject) new TransferObjectSerializer()
                .deserialize(moduleReturnData.getSerializedTransferObject(), getSerializationType(), moduleReturnData.getTransferObjectClassName());
            CacheMap.getInstance().putCachedItem(functionActionMessage, baseTO, transObj);
        }
        //
        // Deserialize using the serialization type, keeping the Data model
        // isolated from the serialization mechanism.
        //
        TransferObject tmpTO = (TransferObject) new TransferObjectSerializer()
            .deserialize(moduleReturnData.getSerializedTransferObject(), getSerializationType(), moduleReturnData.getTransferObjectClassName() );
        return TransferObjectUtil.returnAsData(tmpTO);
    }

    /**
     * This method returns <code>true</code> if errors or informational messages were encountered
     * during the latest server operation that reported issues.
     *
     * @return <code>true</code> if errors or informational messages were returned from the server.
     */
    public boolean hasIssues() {
        // This reflects the latest response that had issues, not the latest response. A later
        // clean response does not reset it.
        if (currentResultTO != null) {
            return currentResultTO.hasIssues();
        }
        return false;
    }

    /**
     * Method to return a {@link ResultTO} that's the result of the latest server operation that reported issues.
     * @return <code>null</code> if there is no result, otherwise the result is returned.
     */
    public ResultTO getResultTO() {
        return currentResultTO;
    }

    /**
     * Fetches the remaining pages into resultTO's own list, moving baseTO's position forward after
     * each call. A display page size of -1 means fetch every page until the server reports the
     * last one. Any other value means fetch until the list holds that many rows, with the final
     * request shortened to fit. Example: display size 120, page size 50, first reply holding 50
     * rows. At i=50 it fetches 50. At i=100 it shrinks the page size to 50 - (50 + 100 - 120) = 20
     * and fetches 20. At i=120 the loop ends with 120 rows. The shortened page size stays on
     * baseTO afterwards.
     */
    private ResultTO getPagedElements(ListQueryTransferObject baseTO, ResultTO resultTO,
            SerializationType serializationType) {
        // Continue from the position where the first reply ended.
        baseTO.setPosition(((ListTransferObject) resultTO.getTransferObject()).getPostition());
        ListTransferObject currResult = null;
        // Unbounded case: the do-while always makes at least one more call, then repeats until a
        // reply is marked as the last page.
        if (-1 == baseTO.getDisplayPageSize()) {
            do {
                log.logp(  //
                    Level.FINER, //
                    className, //
                    "getTransferObjectFromServer()", "[Calling server for position] "
                        + ((ListTransferObject) resultTO.getTransferObject()).getPostition() //
                );

                currResult = (ListTransferObject) getListDataFromServer(baseTO, serializationType);
                ((ListTransferObject) resultTO.getTransferObject()).incrementList(currResult.getList());
                baseTO.setPosition(currResult.getPostition());
                ((ListTransferObject) resultTO.getTransferObject()).setPostition(currResult.getPostition());
            } while (!currResult.getLastPage());
        } else {
           log.logp(  //
               Level.FINE, //
                className, //
                 "getPagedElements()", "Current list size: "
                     + ((ListTransferObject<?>) resultTO.getTransferObject()).getList().size());
            // i counts the rows already held. It advances by the page size just requested, which
            // may have been shortened in this pass, so it lands exactly on the display size.
            for (int i = ((ListTransferObject<?>) resultTO.getTransferObject()).getList().size();
                 i < baseTO.getDisplayPageSize();
                 i = i + baseTO.getPageSize()) {
                // The next full page would overshoot the display size, so the page size is cut to
                // the rows still missing. For example, 50 - (50 + 100 - 120) = 20.
                if ((i + baseTO.getPageSize()) > baseTO.getDisplayPageSize()) {
                    log.logp(  //
                        Level.FINE, //
                        className, //
                        "getPagedElements()", "TransferObject: " + i + " " + baseTO.getDisplayPageSize() + " " + baseTO.getPageSize());
                    baseTO.setPageSize(
                        baseTO.getPageSize() -
                            (baseTO.getPageSize() + i - baseTO.getDisplayPageSize()));
                }
                log.logp(  //
                    Level.FINE,
                    className,
                    "getPagedElements()",
                    "Calling limited page results: " + i);
                log.logp(  //
                    Level.FINER, //
                    className,  //
                    "getTransferObjectFromServer()",
                        "[Calling server for position] "
                        + ((ListTransferObject) resultTO.getTransferObject()).getPostition());
                currResult = (ListTransferObject) getListDataFromServer(baseTO, serializationType);
                ((ListTransferObject) resultTO.getTransferObject()).incrementList(currResult.getList());
                baseTO.setPosition(currResult.getPostition());
                ((ListTransferObject) resultTO.getTransferObject()).setPostition(currResult.getPostition());
            }
        }
        log.logp(  //
            Level.FINE,
            className,
            "getPagedElements()",
            "Current list size post query: " + ((ListTransferObject) resultTO.getTransferObject()).getList().size());
        return resultTO;
    }

    /**
     * Read from the system property on every call, so each request uses the setting current at
     * that moment.
     */
    private SerializationType getSerializationType() {
        return SerializationUtil.getSerializationType(System.getProperty(JNLPValues.DEFAULT_CONTENT_TYPE.toString()));
    }

    /**
     * Sends this model's {@link ModuleData} instance to the server, so that this session can be 'extended'.<br>
     * In other words, this will notify the server that this instance is still in-use.
     */
    public void refreshSession() {
        // The reply is only logged. An error reply shows as "Session refreshed false" and does not
        // throw.
        try {
            final ModuleData moduleData = functionActionMessage.getModuleData();
            final ModuleReturnData retData = ServerLinkFactory.getInstance().getServerLink().process(moduleData);
            RoundTripDataCollector.getInstance().addRoundTripData(functionActionMessage.getModuleData(), retData);
            log.info("Session refreshed " + (!retData.isInError()));
        } catch (InstantiationException e) {
            throw new TanzaniteRuntimeException("INI", e);
        } catch (LoginException ex) {
            throw new TanzaniteRuntimeException("ERRLoginError", ex);
        }
    }
}
