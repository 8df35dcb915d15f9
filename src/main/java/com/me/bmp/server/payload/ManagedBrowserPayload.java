/*
 * Builds a managed-browser payload. It collects the executable names of the browsers linked to one
 * configuration item, then hands that content to the common payload. setManagedBrowserData fills
 * the local payload object, and setPayloadContent must follow it so the content reaches the
 * parent.
 */
package com.me.bmp.server.payload;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.me.devicemanagement.framework.server.util.DBUtil;

import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ManagedBrowserPayload extends CommonPayload {

    /**
     * This holds the APPS and WHITELIST content until setPayloadContent passes it to the parent.
     */
    JSONObject payload = new JSONObject();

    public ManagedBrowserPayload(String payloadVersion, String payloadIdentifier, String payloadDisplayName) throws JSONException {
        super(payloadVersion, "MANAGED_BROWSER", payloadIdentifier, payloadDisplayName);

    }

    public void setManagedBrowserData(Long configdataItem, int browser_permission, DataObject dataObject) throws JSONException, DataAccessException {
        
        // Only ManagedBrowserDetails rows for this config data item are used, and their BROWSER_ID
        // values become the IN list.
        Iterator itr = dataObject.getRows("ManagedBrowserDetails", new Criteria(Column.getColumn("ManagedBrowserDetails", "CONFIG_DATA_ITEM_ID"), configdataItem, QueryConstants.EQUAL));
        JSONObject apps = new JSONObject();
        List browserList = DBUtil.getColumnValuesAsList(itr, "BROWSER_ID");
        Iterator iter = null;
        DataObject browserExtnDO = DataAccess.get("BrowserExtnRel", new Criteria(Column.getColumn("BrowserExtnRel", "BROWSER_ID"), browserList.toArray(), QueryConstants.IN));
        // iter stays null when no browser extension rows match, so APPS is written as an empty
        // object.
        if (!browserExtnDO.isEmpty()) {
            iter = browserExtnDO.getRows("BrowserExtnRel");
        }
        while (iter != null && iter.hasNext()) {
           Row row = (Row) iter.next();
           JSONObject app = new JSONObject();

           String name = (String) row.get("BROWSER_EXE_NAME");
           app.put("BLOCK_METHOD",1);
           app.put("EXEC_NAME",name);
           // Entries are keyed by executable name, so two rows with the same name leave a single
           // entry.
           apps.put(name,app);
        }

        payload.put("APPS", apps);
        // browser_permission is stored unchanged as the WHITELIST value.
        payload.put("WHITELIST", browser_permission);
    }

    public void setPayloadContent() throws JSONException {
        super.setPayloadContent(payload);
    }

}
