/*
 * Sets one collection's status and remarks on a list of devices in CollnToResources. It creates a
 * row for any device that has none and commits every change in one update; a null or empty list
 * does nothing.
 */
package com.me.bmp.server.config;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;

import java.util.List;

/**
 * The status of a collection on each of its devices (CollnToResources), added for a device that
 * has none yet.
 */
public class BSPCollectionStatusUpdate {

    /**
     * Set lazily by the synchronized getInstance.
     */
    private static BSPCollectionStatusUpdate statusUpdate = null;

    public static synchronized BSPCollectionStatusUpdate getInstance() {
        if (statusUpdate == null) {
            statusUpdate = new BSPCollectionStatusUpdate();
        }
        return statusUpdate;
    }

    public void updateCollnToResourcesRow(List resourceList, Long collectionId, int status, String remarks) throws DataAccessException {
        if (resourceList == null || resourceList.isEmpty()) {
            return;
        }
        Criteria collection = new Criteria(Column.getColumn("CollnToResources", "COLLECTION_ID"), collectionId, QueryConstants.EQUAL);
        // Loads the existing rows for all listed devices in one query, so the loop below matches
        // each device in memory instead of querying per device.
        DataObject dO = DataAccess.get("CollnToResources", collection.and(new Criteria(Column.getColumn("CollnToResources", "RESOURCE_ID"), resourceList.toArray(), QueryConstants.IN)));
        for (Object resourceId : resourceList) {
            // Searches the fetched DataObject, not the database, so a device with no row yet gets
            // null here.
            Row row = dO.getRow("CollnToResources", new Criteria(Column.getColumn("CollnToResources", "RESOURCE_ID"), resourceId, QueryConstants.EQUAL));
            if (row == null) {
                row = new Row("CollnToResources");
                row.set("COLLECTION_ID", collectionId);
                row.set("RESOURCE_ID", resourceId);
                dO.addRow(row);
            }
            // Applies to existing and new rows alike, so earlier status and remarks are
            // overwritten.
            row.set("STATUS", status);
            row.set("REMARKS", remarks);
        }
        // A single update writes the new rows and the modified ones together.
        DataAccess.update(dO);
    }
}
