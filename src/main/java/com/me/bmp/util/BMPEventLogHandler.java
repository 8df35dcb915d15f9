/*
 * Turns a JSON description of an event into one EventLog row and inserts it immediately, through a
 * single shared instance; nothing is batched, so each call is its own insert.
 */
package com.me.bmp.util;

import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.persistence.WritableDataObject;

import org.json.JSONObject;

/**
 * Writes the module's entries to the EventLog table.
 */
public class BMPEventLogHandler {

    private static final BMPEventLogHandler INSTANCE = new BMPEventLogHandler();

    public static BMPEventLogHandler getInstance() {
        return INSTANCE;
    }

    /**
     * The entry holds event_id, customer_id, remarks and user_name.
     */
    public void BMPEventLogEntry(JSONObject entry) throws DataAccessException {
        Row row = new Row("EventLog");
        // event_id is read through toString, so both 5 and "5" give 5; a missing key or a
        // non-numeric value throws before any row is written.
        row.set("EVENT_ID", Integer.valueOf(entry.get("event_id").toString()));
        row.set("CUSTOMER_ID", entry.has("customer_id") ? entry.getLong("customer_id") : null);
        row.set("USER_NAME", entry.optString("user_name", null));
        row.set("EVENT_REMARKS", entry.optString("remarks", null));
        row.set("EVENT_TIMESTAMP", System.currentTimeMillis());
        DataObject dataObject = new WritableDataObject();
        dataObject.addRow(row);
        DataAccess.add(dataObject);
    }
}
