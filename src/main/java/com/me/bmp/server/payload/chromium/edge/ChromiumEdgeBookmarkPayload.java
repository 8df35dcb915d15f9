/*
 * Turns an already loaded bookmark configuration DataObject into a ManagedBookmarks tree; no query
 * runs here. addManagedBookmarkContent makes one top-level node per BookmarkConfigurations row.
 * getBookmark fills each node from BookmarkDetails and recursively adds, as children, the
 * WEB_DOMAIN_ID of every WebDomainGroupMapping row whose GROUP_ID equals the node's id, so a group
 * site nests its member domains.
 */
package com.me.bmp.server.payload.chromium.edge;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.me.bmp.server.payload.CommonPayload;

import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChromiumEdgeBookmarkPayload extends CommonPayload {

    public ChromiumEdgeBookmarkPayload(String payloadVersion, String payloadIdentifier, String payloadDisplayName) throws JSONException {
        super(payloadVersion, "CHROMIUM_EDGE_BOOKMARK_POLICY", payloadIdentifier, payloadDisplayName);
    }

    /**
     * The content holds the bookmark bar flag and one entry per top-level bookmark of the item,
     * each with the columns of its BookmarkDetails row and its members as children.
     */
    public void addManagedBookmarkContent(DataObject dataObject) throws DataAccessException, JSONException {
        JSONObject content = new JSONObject();
        // If BookmarkGlobalSettings has no row, the value is null and org.json leaves the key out.
        content.put("BookmarkBarEnabled", dataObject.getFirstValue("BookmarkGlobalSettings", "BOOKMARK_BAR_ENABLED"));
        JSONArray bookmarks = new JSONArray();
        Iterator<Row> rows = dataObject.getRows("BookmarkConfigurations");
        while (rows.hasNext()) {
            bookmarks.put(getBookmark(dataObject, rows.next().get("SITE_ID")));
        }
        content.put("ManagedBookmarks", bookmarks);
        setPayloadContent(content);
    }

    /**
     * The id is a SITE_ID at the top and a WEB_DOMAIN_ID below, both matched against
     * BookmarkDetails.SITE_ID and WebDomainGroupMapping.GROUP_ID. The mappings must not form a
     * cycle, since every member is expanded again.
     */
    private JSONObject getBookmark(DataObject dataObject, Object siteId) throws DataAccessException, JSONException {
        JSONObject bookmark = new JSONObject();
        Row details = dataObject.getRow("BookmarkDetails", new Criteria(Column.getColumn("BookmarkDetails", "SITE_ID"), siteId, QueryConstants.EQUAL));
        if (details != null) {
            // Each column name becomes a JSON key as it stands; with no details row the node holds
            // only its children, or nothing.
            for (Object column : details.getColumns()) {
                bookmark.put((String) column, details.get((String) column));
            }
        }
        JSONArray children = new JSONArray();
        Iterator<Row> members = dataObject.getRows("WebDomainGroupMapping", new Criteria(Column.getColumn("WebDomainGroupMapping", "GROUP_ID"), siteId, QueryConstants.EQUAL));
        while (members.hasNext()) {
            children.put(getBookmark(dataObject, members.next().get("WEB_DOMAIN_ID")));
        }
        // Leaf nodes get no children key at all rather than an empty array.
        if (children.length() > 0) {
            bookmark.put("children", children);
        }
        return bookmark;
    }
}
