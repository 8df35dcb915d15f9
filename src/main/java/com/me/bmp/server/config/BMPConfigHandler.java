/*
 * Turns a collection's configurations into agent payloads and stores them. Each configuration
 * DataObject in configDOList is merged with the customer's BSPParamsToCustRel rows and passed to a
 * transformer class loaded by name, which returns either JSON (CommonPayload) or plist
 * dictionaries (an IOSPayload array). The JSON payloads are wrapped into one profile JSON, and any
 * plist ones into one Configuration dictionary. Both go into the collection's CollectionPayload
 * row, and the same update sets the collection's CollectionStatus row to published.
 */
package com.me.bmp.server.config;

import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.dd.plist.NSArray;
import com.dd.plist.NSDictionary;
import com.me.bmp.server.payload.CommonPayload;
import com.me.bmp.server.payload.IOSPayload;
import com.me.bmp.server.status.StatusConstants;

import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Publishes a collection: every configuration goes through the transformer the registry names,
 * the payloads are stored with the collection for the agents, and the collection becomes
 * published (status 110).
 */
public class BMPConfigHandler {

    private static final Logger LOGGER = Logger.getLogger("BMPConfigurationLogger");
    private static BMPConfigHandler configHandler = null;

    public static synchronized BMPConfigHandler getInstance() {
        if (configHandler == null) {
            configHandler = new BMPConfigHandler();
        }
        return configHandler;
    }

    /**
     * Only a Boolean TRUE under isMobileConfig counts; a missing value or the string "true" gives
     * false.
     */
    public boolean isMobileConfig(Properties properties) {
        return Boolean.TRUE.equals(properties.get("isMobileConfig"));
    }

    /**
     * Expects the properties collectionId (a Long), CUSTOMER_ID, configDOList and
     * PROFILE_PAYLOAD_IDENTIFIER, plus an existing CollectionStatus row for the collection, which
     * is read and updated below.
     */
    public void persistCollection(Properties properties) throws Exception {
        Long collectionId = (Long) properties.get("collectionId");
        Object customerId = properties.get("CUSTOMER_ID");
        DataObject customerParams = DataAccess.get("BSPParamsToCustRel", new Criteria(Column.getColumn("BSPParamsToCustRel", "CUSTOMER_ID"), customerId, QueryConstants.EQUAL));
        JSONArray payloads = new JSONArray();
        List<NSDictionary> macPayloads = new ArrayList<>();
        ConfigRetriever.getInstance();
        for (DataObject configDO : (List<DataObject>) properties.get("configDOList")) {
            // Configurations whose CONFIG_ID has no transformer in the registry are skipped and
            // add no payload.
            String transformer = ConfigRetriever.transformers.get(configDO.getFirstValue("ConfigData", "CONFIG_ID"));
            if (transformer == null) {
                continue;
            }
            configDO.merge(customerParams);
            // The transformer needs a public no-argument constructor and a public
            // createPayload(DataObject) method; a result of neither payload type is dropped.
            Object transformerObj = Class.forName(transformer).getDeclaredConstructor().newInstance();
            Object payload = transformerObj.getClass().getMethod("createPayload", DataObject.class).invoke(transformerObj, configDO);
            if (payload instanceof CommonPayload) {
                payloads.put(((CommonPayload) payload).getPayloadJSON());
            } else if (payload instanceof IOSPayload[]) {
                for (IOSPayload iosPayload : (IOSPayload[]) payload) {
                    macPayloads.add(iosPayload.getPayloadDict());
                }
            }
        }
        String identifier = (String) properties.get("PROFILE_PAYLOAD_IDENTIFIER");
        JSONObject profilePayload = new JSONObject();
        profilePayload.put("PayloadIdentifier", identifier);
        // The JSON form keeps the collection id as a number, while the plist form below stores it
        // as a string.
        profilePayload.put("PayloadUUID", collectionId);
        profilePayload.put("PayloadContent", payloads);
        Row payloadRow = new Row("CollectionPayload");
        payloadRow.set("COLLECTION_ID", collectionId);
        payloadRow.set("PAYLOAD", profilePayload.toString());
        if (!macPayloads.isEmpty()) {
            NSDictionary profileDict = new NSDictionary();
            profileDict.put("PayloadIdentifier", identifier);
            profileDict.put("PayloadUUID", String.valueOf(collectionId));
            profileDict.put("PayloadType", "Configuration");
            profileDict.put("PayloadContent", new NSArray(macPayloads.toArray(new NSDictionary[0])));
            payloadRow.set("MAC_PAYLOAD", profileDict.toXMLPropertyList());
        }
        payloadRow.set("PUBLISHED_TIME", System.currentTimeMillis());
        DataObject collectionDO = DataAccess.get("CollectionPayload", new Criteria(Column.getColumn("CollectionPayload", "COLLECTION_ID"), collectionId, QueryConstants.EQUAL));
        collectionDO.merge(DataAccess.get("CollectionStatus", new Criteria(Column.getColumn("CollectionStatus", "COLLECTION_ID"), collectionId, QueryConstants.EQUAL)));
        // Reading both tables into one DataObject lets the payload and the status change go out in
        // one update; an existing payload row is replaced, otherwise a new one is added.
        if (collectionDO.containsTable("CollectionPayload")) {
            collectionDO.updateRow(payloadRow);
        } else {
            collectionDO.addRow(payloadRow);
        }
        Row statusRow = collectionDO.getRow("CollectionStatus");
        statusRow.set("PROFILE_COLLECTION_STATUS", StatusConstants.PROFILE_PUBLISHED);
        collectionDO.updateRow(statusRow);
        DataAccess.update(collectionDO);
        // The count adds both payload kinds, so two JSON and three plist payloads log 5.
        LOGGER.log(Level.INFO, "Collection published. CollectionID: {0}; Payloads: {1}", new Object[]{collectionId, payloads.length() + macPayloads.size()});
    }
}
