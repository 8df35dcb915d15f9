/*
 * Marks an extension disabled on one device when the agent reports it. updateDisabledExtension
 * takes the device id from the message's top level and the extension id from Message.MessageData.
 * It loads the matching installed-details rows in one joined query, changes them in memory and
 * writes them back in a single update.
 */
package com.me.bmp.server.agent.message.extension;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.me.bmp.server.agent.message.MessageProcessor;

import java.util.Iterator;

import org.json.JSONObject;

public class ExtensionMessageProcessor extends MessageProcessor {

    /**
     * Message.MessageData.Id is the extension the agent disabled on the device; its installed
     * rows on that device are marked disabled.
     */
    public void updateDisabledExtension(JSONObject messageJson) throws Exception {
        // getJSONObject, getLong and getString throw JSONException when Message, MessageData,
        // RESOURCE_ID or Id is missing, so nothing is written then.
        JSONObject messageBody = messageJson.getJSONObject("Message").getJSONObject("MessageData");
        SelectQuery sq = new SelectQueryImpl(Table.getTable("ResourceToExtensions"));
        sq.addJoin(new Join("ResourceToExtensions", "ExtensionDetails", new String[]{"EXTENSION_ID"}, new String[]{"EXTENSION_ID"}, Join.INNER_JOIN));
        // The inner joins keep only extensions that have both a details row and installed details;
        // the criteria below narrow them to one device and one extension id.
        sq.addJoin(new Join("ResourceToExtensions", "InstalledExtensionDetailsInResource", new String[]{"RES_TO_EXTN_ID"}, new String[]{"RES_TO_EXTN_ID"}, Join.INNER_JOIN));
        // Only the installed-details columns are fetched, since only those rows change.
        sq.addSelectColumn(Column.getColumn("InstalledExtensionDetailsInResource", "*"));
        sq.setCriteria(new Criteria(Column.getColumn("ResourceToExtensions", "MANAGED_RESOURCE_ID"), messageJson.getLong("RESOURCE_ID"), QueryConstants.EQUAL)
                .and(new Criteria(Column.getColumn("ExtensionDetails", "ID"), messageBody.getString("Id"), QueryConstants.EQUAL)));
        DataObject dO = DataAccess.get(sq);
        Iterator rows = dO.getRows("InstalledExtensionDetailsInResource");
        while (rows.hasNext()) {
            Row row = (Row) rows.next();
            row.set("EXTN_STATE", "disabled");
            // updateRow only records the change in the DataObject. Nothing reaches the database
            // until DataAccess.update, and with no matching rows that update has nothing to write.
            dO.updateRow(row);
        }
        DataAccess.update(dO);
    }
}
