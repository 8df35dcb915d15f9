/*
 * Handles the browser router payload on two paths. On the form path, addBrowserRouterPayload
 * writes a Router row and one site row per web domain or group into the form's data object, and
 * getRouterSettings reads the first item back into the form's shape. On the publish path,
 * publishBMPRouter publishes, merges the collection's configurations and calls createFiles, which
 * expands rows into URLs and writes an XML site list, then JSON, into a per-collection folder.
 * Site rows are split across the two tables in SITE_TABLES, chosen per id by looking up the site's
 * type in Sites. The protected helpers take their tables and item column as parameters.
 */
package com.me.bmp.server.browserrouter;

import static com.me.bmp.util.BMPCriteria.equal;

import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.persistence.internal.UniqueValueHolder;
import com.me.bmp.server.config.BMPConfigUtil;
import com.me.bmp.server.config.BMPProfileConfigHandler;
import com.me.bmp.server.util.BSPMetaDataUtil;
import com.me.bmp.util.JSONUtil;
import com.me.bmp.webclient.inv.webdomains.WebDomainsUtil;
import com.me.devicemanagement.framework.server.util.DBUtil;

import java.io.File;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.json.JSONArray;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Browser router payload: a Router row per item (the browser its sites open in and the browser
 * mode) with its web domains and web domain groups, each with a document type. Publishing writes
 * the site list the agents are given, as XML and as JSON, per collection.
 */
public class BrowserRouterHandler {

    protected static Logger logger = Logger.getLogger("BMPConfigurationLogger");
    /**
     * Lazily created single instance; getInstance is synchronized so concurrent first calls still
     * create only one.
     */
    private static BrowserRouterHandler routerHandler = null;
    /**
     * Order matters: index 0 is the web domain table and index 1 the group table, as newSiteRow
     * picks them; readers walk both in this order.
     */
    private static final String[][] SITE_TABLES = {{"RouterUrlDomainDetails", "WEB_DOMAIN_ID"}, {"RouterGroupDomainDetails", "WEBDOMAIN_GROUP_ID"}};

    public static synchronized BrowserRouterHandler getInstance() {
        if (routerHandler == null) {
            routerHandler = new BrowserRouterHandler();
        }
        return routerHandler;
    }

    /** Adds or replaces the item's rows in the form's data_object; CONFIG_DATA_ITEM_ID is a holder for a new item. */
    public void addBrowserRouterPayload(JSONObject dynaForm) throws Exception {
        DataObject dataObject = (DataObject) dynaForm.get("data_object");
        Object itemId = dynaForm.get("CONFIG_DATA_ITEM_ID");
        // A UniqueValueHolder id marks an item not yet stored, so there is nothing to look up. An
        // existing item keeps its Router row but loses its site rows, which are then rebuilt from
        // the form, so saving twice does not duplicate them.
        Row router = itemId instanceof UniqueValueHolder ? null : dataObject.getRow("Router", equal("Router", "ROUTER_ID", itemId));
        if (router == null) {
            router = new Row("Router");
            router.set("ROUTER_ID", itemId);
            dataObject.addRow(router);
        } else {
            for (String[] table : SITE_TABLES) {
                dataObject.deleteRows(table[0], equal(table[0], "ROUTER_ID", itemId));
            }
        }
        // opt yields null for a missing key, so an absent setting clears the stored value.
        router.set("OPEN_IN", dynaForm.opt("OPEN_IN"));
        router.set("BROWSER_MODE", dynaForm.opt("BROWSER_MODE"));
        JSONArray urls = dynaForm.getJSONArray("URLS");
        for (int i = 0; i < urls.length(); i++) {
            JSONObject url = urls.getJSONObject(i);
            // Each URLS entry's DOC_TYPE goes on every site row of that entry; newSiteRow reads
            // the database once per id to pick its table.
            JSONArray siteIds = url.getJSONArray("WEBDOMAIN_IDS");
            for (int j = 0; j < siteIds.length(); j++) {
                Row detail = newSiteRow(SITE_TABLES, "ROUTER_ID", itemId, siteIds.getLong(j));
                detail.set("DOC_TYPE", url.opt("DOC_TYPE"));
                dataObject.addRow(detail);
            }
        }
        dynaForm.put("data_object", dataObject);
    }

    /** The first item's settings in the shape of the form: OPEN_IN, BROWSER_MODE, URLS[{DOC_TYPE, WEBDOMAIN_IDS}]. */
    public JSONObject getRouterSettings(JSONObject json) throws Exception {
        DataObject dataObject = (DataObject) json.get("data_object");
        JSONObject settings = new JSONObject();
        // Only the first Router row is read; with none the result is an empty object.
        Row router = dataObject.getFirstRow("Router");
        if (router == null) {
            return settings;
        }
        Object routerId = router.get("ROUTER_ID");
        settings.put("OPEN_IN", router.get("OPEN_IN"));
        settings.put("BROWSER_MODE", router.get("BROWSER_MODE"));
        // Sites are grouped by DOC_TYPE in first-seen order, domains before groups. Example:
        // domain 5 (type 1), domain 6 (no type), group 9 (type 1) give [{WEBDOMAIN_IDS:[5,9],
        // DOC_TYPE:"1"}, {WEBDOMAIN_IDS:[6]}]. A null type becomes the key "null" and is left
        // without DOC_TYPE.
        Map<Object, JSONArray> byDocType = new LinkedHashMap<Object, JSONArray>();
        for (String[] table : SITE_TABLES) {
            Iterator rows = dataObject.getRows(table[0], equal(table[0], "ROUTER_ID", routerId));
            while (rows.hasNext()) {
                Row row = (Row) rows.next();
                byDocType.computeIfAbsent(String.valueOf(row.get("DOC_TYPE")), k -> new JSONArray()).put(row.get(table[1]));
            }
        }
        JSONArray urls = new JSONArray();
        for (Map.Entry<Object, JSONArray> entry : byDocType.entrySet()) {
            JSONObject url = new JSONObject().put("WEBDOMAIN_IDS", entry.getValue());
            if (!"null".equals(entry.getKey())) {
                url.put("DOC_TYPE", entry.getKey());
            }
            urls.put(url);
        }
        settings.put("URLS", urls);
        return settings;
    }

    /** Publishes the collection, then writes the files its agents are given. */
    public void publishBMPRouter(JSONObject json) throws Exception {
        // Publishing comes first; if it throws, no files are written.
        BMPProfileConfigHandler.publishProfile(json);
        JSONObject details = new JSONObject();
        details.put("PROFILE_ID", json.get("PROFILE_ID"));
        details.put("COLLECTION_ID", json.get("COLLECTION_ID"));
        details.put("CUSTOMER_ID", json.get("CUSTOMER_ID"));
        DataObject dataObject = DataAccess.constructDataObject();
        // The collection's configurations are merged into one data object so the Router rows of
        // all its items are read together.
        for (DataObject configDO : BMPConfigUtil.getConfigurations(json.getLong("COLLECTION_ID"))) {
            dataObject.merge(configDO);
        }
        details.put("data_object", dataObject);
        createFiles(details);
    }

    protected void createFiles(JSONObject details) throws Exception {
        getBrowserRouterDetails(details);
        createXMLRouterFile(details);
        // Order matters: the XML uses doc_type as compat-mode, then doc_type is removed in place
        // so the JSON file lacks it; swapping the steps would drop compat-mode from the XML.
        JSONUtil.removeKeyFromJSONArray(details.getJSONObject("router_json").getJSONArray("UrlsToRoute"), "doc_type");
        createJSONRouterFile(details);
    }

    /** Puts router_json: UrlsToRoute[{url, open_in, browser_mode, doc_type}], groups expanded to their current web domains. */
    public void getBrowserRouterDetails(JSONObject json) throws Exception {
        DataObject dataObject = (DataObject) json.get("data_object");
        JSONArray urlsToRoute = new JSONArray();
        Iterator routers = dataObject.getRows("Router");
        while (routers.hasNext()) {
            Row router = (Row) routers.next();
            for (String[] table : SITE_TABLES) {
                Iterator rows = dataObject.getRows(table[0], equal(table[0], "ROUTER_ID", router.get("ROUTER_ID")));
                while (rows.hasNext()) {
                    Row row = (Row) rows.next();
                    // The group flag comes from the table name. Groups are expanded to their
                    // members at publish time, so a later membership change reaches the files only
                    // on the next publish.
                    for (String url : getUrls(row.get(table[1]), table[0].startsWith("RouterGroup"))) {
                        // org.json drops null values, so a missing open_in, browser_mode or
                        // doc_type leaves no key, and the XML then skips that element.
                        urlsToRoute.put(new JSONObject().put("url", url).put("open_in", router.get("OPEN_IN"))
                                .put("browser_mode", router.get("BROWSER_MODE")).put("doc_type", row.get("DOC_TYPE")));
                    }
                }
            }
        }
        json.put("router_json", new JSONObject().put("UrlsToRoute", urlsToRoute));
    }

    public void createXMLRouterFile(JSONObject json) throws Exception {
        Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
        Element siteList = doc.createElement("site-list");
        siteList.setAttribute("version", "1");
        doc.appendChild(siteList);
        JSONArray urls = json.getJSONObject("router_json").getJSONArray("UrlsToRoute");
        for (int i = 0; i < urls.length(); i++) {
            JSONObject url = urls.getJSONObject(i);
            Element site = doc.createElement("site");
            site.setAttribute("url", url.getString("url"));
            // Pairs of JSON key and XML element name; a key missing from the site entry yields no
            // element.
            for (String[] key : new String[][]{{"doc_type", "compat-mode"}, {"open_in", "open-in"}, {"browser_mode", "browser-mode"}}) {
                if (url.has(key[0])) {
                    Element child = doc.createElement(key[1]);
                    child.setTextContent(url.get(key[0]).toString());
                    site.appendChild(child);
                }
            }
            siteList.appendChild(site);
        }
        writeFile(json, "BrowserRouter.xml", toXML(doc));
    }

    public void createJSONRouterFile(JSONObject json) throws Exception {
        writeFile(json, "BrowserRouter.json", json.getJSONObject("router_json").toString());
    }

    protected static String toXML(Document doc) throws Exception {
        Transformer transformer = TransformerFactory.newInstance().newTransformer();
        transformer.setOutputProperty(OutputKeys.INDENT, "yes");
        StringWriter out = new StringWriter();
        transformer.transform(new DOMSource(doc), new StreamResult(out));
        return out.toString();
    }

    /** The collection's folder under the customer's client data folder. */
    protected File getCollectionDir(JSONObject json) {
        // The folder is named after the runtime class minus "Handler" ("BrowserRouter" here), with
        // a subfolder named for the collection id under the customer's client data folder.
        return new File(BSPMetaDataUtil.getInstance().getClientDataDir(json.getLong("CUSTOMER_ID")),
                getClass().getSimpleName().replace("Handler", "") + File.separator + json.get("COLLECTION_ID"));
    }

    protected void writeFile(JSONObject json, String name, String content) throws Exception {
        File file = new File(getCollectionDir(json), name);
        // Missing folders are created, and Files.write with no options replaces an existing file
        // of the same name.
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), content.getBytes(StandardCharsets.UTF_8));
        logger.log(Level.INFO, "Written {0}", file);
    }

    /**
     * A new row of the item's site: in the web domain table, or in the group table when the site is
     * a web domain group (siteTables: {table, site column} of each, web domains first).
     */
    protected static Row newSiteRow(String[][] siteTables, String itemColumn, Object itemId, long siteId) throws Exception {
        // An id whose Sites type is not found counts as a web domain and goes to the first table.
        String[] table = siteTables[isGroup(siteId) ? 1 : 0];
        Row row = new Row(table[0]);
        row.set(itemColumn, itemId);
        row.set(table[1], siteId);
        return row;
    }

    private static boolean isGroup(Object siteId) throws Exception {
        Object type = DBUtil.getValueFromDB("Sites", "SITE_ID", siteId, "SITE_TYPE");
        return type != null && ((Number) type).intValue() == 64;
    }

    /** The URL of a web domain, or of each web domain now in a group. */
    protected static List<String> getUrls(Object siteId, boolean group) throws Exception {
        List ids = new ArrayList();
        if (group) {
            // Group members are read from the database at call time.
            ids.addAll(DBUtil.getColumnValuesAsList(DBUtil.getRowsFromDB("WebDomainGroupMapping", "GROUP_ID", siteId), "WEB_DOMAIN_ID"));
        } else {
            ids.add(siteId);
        }
        // Ids that getWebDomains does not return are skipped; URLs follow the order of ids.
        Map domains = new WebDomainsUtil().getWebDomains(ids);
        List<String> urls = new ArrayList<String>();
        for (Object id : ids) {
            if (domains.containsKey(id)) {
                urls.add(((JSONObject) domains.get(id)).getString("url"));
            }
        }
        return urls;
    }
}
