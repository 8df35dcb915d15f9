/*
 * Turns a collection's web sandboxing settings into files. publish first publishes the profile,
 * then collects the sandboxed URLs into the JSON, writes them as WebSandBoxing.xml, and transforms
 * that XML with the bundled XSL into WebSandBoxing.html. The steps share one JSON whose
 * COLLECTION_ID and CUSTOMER_ID choose the folder through getFile. The HTML step reads the XML
 * from disk, so it has to run last.
 */
package com.me.bmp.server.websandboxing;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.me.bmp.server.config.BMPConfigUtil;
import com.me.bmp.server.config.BMPProfileConfigHandler;
import com.me.bmp.server.util.BSPMetaDataUtil;
import com.me.bmp.webclient.inv.webdomains.WebDomainsUtil;
import com.me.devicemanagement.framework.server.util.DBUtil;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

import org.json.JSONArray;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Web sandboxing output of a collection: the URLs of the sites its items sandbox (groups expanded
 * to their current web domains) as XML, and the HTML the shipped XSL makes of that XML, both in
 * the collection's folder under the customer's client data folder.
 */
public class WebSandBoxingHandler {

    private static final Logger LOGGER = Logger.getLogger("BMPConfigurationLogger");

    /** Publishes the collection, then writes its XML and HTML. */
    public void publish(JSONObject json) throws Exception {
        BMPProfileConfigHandler.publishProfile(json);
        // getWebSandBoxingDetails adds sites to this same json and returns it, so json still
        // carries the ids that getFile needs in the HTML step.
        generateXMLForTheData(getWebSandBoxingDetails(json));
        generateHTMLFromXSLandXML(json);
    }

    /** Puts "sites", the URL of each sandboxed web domain of COLLECTION_ID, and returns the same object. */
    public JSONObject getWebSandBoxingDetails(JSONObject json) throws Exception {
        // All configurations of the collection are merged into one DataObject, so the site
        // relations and Sites rows of each can be looked up together.
        DataObject dataObject = DataAccess.constructDataObject();
        for (DataObject configDO : BMPConfigUtil.getConfigurations(json.getLong("COLLECTION_ID"))) {
            dataObject.merge(configDO);
        }
        // The LinkedHashSet drops ids seen twice, such as a domain listed directly and again
        // through a group, and keeps first-seen order for the output.
        Set<Object> domainIds = new LinkedHashSet<Object>();
        Iterator rows = dataObject.getRows("WebSandBoxingSiteRelation");
        while (rows.hasNext()) {
            Object siteId = ((Row) rows.next()).get("SITE_ID");
            Row site = dataObject.getRow("Sites", new Criteria(Column.getColumn("Sites", "SITE_ID"), siteId, QueryConstants.EQUAL));
            // A site with SITE_TYPE 64 is replaced by the web domains that WebDomainGroupMapping
            // maps to it. Any other id, including one with no Sites row, is used as a domain id
            // itself.
            if (site != null && ((Number) site.get("SITE_TYPE")).intValue() == 64) {
                domainIds.addAll(DBUtil.getColumnValuesAsList(DBUtil.getRowsFromDB("WebDomainGroupMapping", "GROUP_ID", siteId), "WEB_DOMAIN_ID"));
            } else {
                domainIds.add(siteId);
            }
        }
        Map urls = new WebDomainsUtil().getWebDomains(new ArrayList<Object>(domainIds));
        JSONArray sites = new JSONArray();
        for (Object id : domainIds) {
            // Ids for which WebDomainsUtil returns no entry are skipped, so sites can be shorter
            // than domainIds.
            if (urls.containsKey(id)) {
                sites.put(((JSONObject) urls.get(id)).getString("url"));
            }
        }
        json.put("sites", sites);
        return json;
    }

    /**
     * Each URL becomes one Site element with a url attribute under a WebSandBoxing root, so an
     * empty list writes only the root. getJSONArray throws unless sites was set first.
     */
    public void generateXMLForTheData(JSONObject details) throws Exception {
        Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
        Element root = doc.createElement("WebSandBoxing");
        doc.appendChild(root);
        JSONArray sites = details.getJSONArray("sites");
        for (int i = 0; i < sites.length(); i++) {
            Element site = doc.createElement("Site");
            site.setAttribute("url", sites.getString(i));
            root.appendChild(site);
        }
        Transformer transformer = TransformerFactory.newInstance().newTransformer();
        transformer.setOutputProperty(OutputKeys.INDENT, "yes");
        File xml = getFile(details, "WebSandBoxing.xml");
        // Creates the collection folder on first use, since the transform writes into it.
        xml.getParentFile().mkdirs();
        transformer.transform(new DOMSource(doc), new StreamResult(xml));
        LOGGER.log(Level.INFO, "Written {0}", xml);
    }

    /** Makes the collection's HTML from its XML with the XSL shipped in the module. */
    public void generateHTMLFromXSLandXML(JSONObject details) throws Exception {
        // The try-with-resources block closes the stylesheet stream once the transform finishes.
        try (InputStream xsl = WebSandBoxingHandler.class.getResourceAsStream("/websandboxing/WebSandBoxing.xsl")) {
            File html = getFile(details, "WebSandBoxing.html");
            TransformerFactory.newInstance().newTransformer(new StreamSource(xsl))
                    .transform(new StreamSource(getFile(details, "WebSandBoxing.xml")), new StreamResult(html));
            LOGGER.log(Level.INFO, "Written {0}", html);
        }
    }

    /** A file of the collection's folder. */
    public File getFile(JSONObject details, String name) {
        // For customer 5 and collection 12 this is the client data parent folder, then
        // 5/WebSandBoxing/12/, then name; getLong throws when CUSTOMER_ID is missing.
        return new File(BSPMetaDataUtil.getInstance().getClientDataDir(details.getLong("CUSTOMER_ID")),
                "WebSandBoxing" + File.separator + details.get("COLLECTION_ID") + File.separator + name);
    }
}
