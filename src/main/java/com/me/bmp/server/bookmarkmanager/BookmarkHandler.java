/*
 * Writes a form's bookmark tree into site rows and reads it back from a data object.
 * addManagedBookmarksInRepo walks the tree recursively through addBookmark: leaves become web
 * domains, found or created by getWebDomainId, and folders get a new site with one mapping row per
 * child. Site rows are saved at once, while the naming rows are handed back in the form for the
 * caller to store. getBookmarkSettings rebuilds the tree from the top-level configuration rows
 * with getBookmark, which tells leaf from folder by whether the naming row has a URL.
 */
package com.me.bmp.server.bookmarkmanager;

import static com.me.bmp.util.BMPCriteria.equal;

import com.adventnet.ds.query.Criteria;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.persistence.internal.UniqueValueHolder;
import com.me.bmp.webclient.inv.webdomains.WebDomainsUtil;
import com.me.devicemanagement.framework.server.customer.CustomerInfoUtil;

import java.net.URI;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Managed bookmarks kept as sites: a bookmark is the web domain of its URL, a folder is a site of
 * type 0x80 whose members (WebDomainGroupMapping) are its entries; BookmarkDetails names each
 * entry of a payload item.
 */
public class BookmarkHandler {

    private static final int FOLDER = 0x80;
    /**
     * PROTOCOL stores a scheme's index in this list: "https" gives 2, "ftp" gives 4, and an
     * unknown or absent scheme gives 0 through the max(0, -1) in getWebDomainId.
     */
    private static final List<String> SCHEMES = Arrays.asList("", "http", "https", "", "ftp");

    /**
     * Stores the sites of the form's BOOKMARKS ([{NAME, URL} or {NAME, CHILDREN}]) and puts
     * bookmark_ids (the top-level sites) and data_object (their BookmarkDetails for
     * config_data_item_id, to be added with the item).
     */
    public void addManagedBookmarksInRepo(JSONObject dynaForm) throws Exception {
        // Two data objects: sites is written in this method, and details is only returned under
        // data_object.
        DataObject sites = DataAccess.constructDataObject();
        DataObject details = DataAccess.constructDataObject();
        JSONArray bookmarks = dynaForm.getJSONArray("BOOKMARKS");
        List<Object> ids = new ArrayList<Object>();
        for (int i = 0; i < bookmarks.length(); i++) {
            // Every naming row, nested ones included, gets the same config_data_item_id.
            ids.add(addBookmark(sites, details, bookmarks.getJSONObject(i), dynaForm.get("config_data_item_id")));
        }
        DataAccess.update(sites);
        JSONArray bookmarkIds = new JSONArray();
        for (Object id : ids) {
            // Ids of rows added in this call may be UniqueValueHolder objects; they are unwrapped
            // after the update so bookmark_ids holds plain values.
            bookmarkIds.put(id instanceof UniqueValueHolder ? ((UniqueValueHolder) id).getValue() : id);
        }
        dynaForm.put("bookmark_ids", bookmarkIds);
        dynaForm.put("data_object", details);
    }

    private Object addBookmark(DataObject sites, DataObject details, JSONObject bookmark, Object itemId) throws Exception {
        Object siteId;
        // A CHILDREN key alone makes a folder, even with an empty array. Children are added before
        // the folder's own naming row, so naming rows come out in post-order.
        if (bookmark.has("CHILDREN")) {
            Row folder = new Row("Sites");
            folder.set("SITE_TYPE", FOLDER);
            sites.addRow(folder);
            siteId = folder.get("SITE_ID");
            JSONArray children = bookmark.getJSONArray("CHILDREN");
            for (int i = 0; i < children.length(); i++) {
                Row member = new Row("WebDomainGroupMapping");
                member.set("GROUP_ID", siteId);
                member.set("WEB_DOMAIN_ID", addBookmark(sites, details, children.getJSONObject(i), itemId));
                sites.addRow(member);
            }
        } else {
            siteId = getWebDomainId(sites, bookmark.getString("URL"));
        }
        Row detail = new Row("BookmarkDetails");
        detail.set("SITE_ID", siteId);
        detail.set("CONFIG_DATA_ITEM_ID", itemId);
        detail.set("NAME", bookmark.getString("NAME"));
        // Folders store a null URL; getBookmark relies on this to tell a folder from a bookmark.
        detail.set("URL", bookmark.optString("URL", null));
        details.addRow(detail);
        return siteId;
    }

    /** BOOKMARK_BAR_ENABLED and BOOKMARKS of the form's data_object, in the shape of the form. */
    public JSONObject getBookmarkSettings(JSONObject json) throws Exception {
        DataObject dataObject = (DataObject) json.get("data_object");
        JSONArray bookmarks = new JSONArray();
        Iterator rows = dataObject.getRows("BookmarkConfigurations");
        while (rows.hasNext()) {
            Row row = (Row) rows.next();
            bookmarks.put(getBookmark(dataObject, row.get("SITE_ID"), row.get("CONFIG_DATA_ITEM_ID")));
        }
        return new JSONObject().put("BOOKMARK_BAR_ENABLED", dataObject.getFirstValue("BookmarkGlobalSettings", "BOOKMARK_BAR_ENABLED")).put("BOOKMARKS", bookmarks);
    }

    private JSONObject getBookmark(DataObject dataObject, Object siteId, Object itemId) throws Exception {
        // The naming row is matched on both site and item, because the same web domain can be
        // named in more than one item.
        Row detail = dataObject.getRow("BookmarkDetails", equal("BookmarkDetails", "SITE_ID", siteId).and(equal("BookmarkDetails", "CONFIG_DATA_ITEM_ID", itemId)));
        JSONObject bookmark = new JSONObject().put("NAME", detail.get("NAME"));
        if (detail.get("URL") != null) {
            return bookmark.put("URL", detail.get("URL"));
        }
        JSONArray children = new JSONArray();
        // Folder members are read from the same data object, so it must hold the
        // WebDomainGroupMapping rows of every folder it names.
        Iterator members = dataObject.getRows("WebDomainGroupMapping", equal("WebDomainGroupMapping", "GROUP_ID", siteId));
        while (members.hasNext()) {
            children.put(getBookmark(dataObject, ((Row) members.next()).get("WEB_DOMAIN_ID"), itemId));
        }
        return bookmark.put("CHILDREN", children);
    }

    /** The web domain of the URL, added to sites when the customer has none yet. */
    private Object getWebDomainId(DataObject sites, String url) throws Exception {
        URI uri = new URI(url);
        Object[][] values = {{"WEB_DOMAIN_NAME", uri.getHost() == null ? url : uri.getHost()},
            {"URL_PATH", uri.getRawPath() == null || uri.getRawPath().isEmpty() ? null : uri.getRawPath()}, {"URL_PARAMS", uri.getRawQuery()},
            {"PROTOCOL", Math.max(0, SCHEMES.indexOf(String.valueOf(uri.getScheme()).toLowerCase()))}, {"CUSTOMER_ID", CustomerInfoUtil.getInstance().getCustomerId()}};
        Criteria criteria = null;
        for (Object[] value : values) {
            // The match needs all five values, the customer included, so the same host with a
            // different path, query or scheme is a separate web domain.
            criteria = criteria == null ? equal("WebDomains", (String) value[0], value[1]) : criteria.and(equal("WebDomains", (String) value[0], value[1]));
        }
        // Rows already added in this call are searched before the database, so a URL repeated
        // within one form reuses the web domain created for its first occurrence.
        Row domain = sites.getRow("WebDomains", criteria);
        if (domain == null) {
            domain = DataAccess.get("WebDomains", criteria).getRow("WebDomains");
        }
        if (domain == null) {
            // A new web domain gets a Sites row first and takes that row's SITE_ID as its
            // WEB_DOMAIN_ID.
            Row site = new Row("Sites");
            site.set("SITE_TYPE", WebDomainsUtil.domainTYPE);
            sites.addRow(site);
            domain = new Row("WebDomains");
            domain.set("WEB_DOMAIN_ID", site.get("SITE_ID"));
            for (Object[] value : values) {
                domain.set((String) value[0], value[1]);
            }
            sites.addRow(domain);
        }
        return domain.get("WEB_DOMAIN_ID");
    }
}
