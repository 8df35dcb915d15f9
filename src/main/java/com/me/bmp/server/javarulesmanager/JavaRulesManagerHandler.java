/*
 * Stores Java rules manager settings in a configuration's DataObject and turns them into a signed
 * deployment rule set. addJavaRulesManagerPayload merges one rule from a form into the DataObject,
 * and getJavaSettings reads all rules back as JSON. Publishing runs createFiles, which expands
 * each rule's web domains and groups into URLs and writes one XML rule per URL plus an optional
 * final block rule. It then packs ruleset.xml into DeploymentRuleSet.jar and signs that jar in
 * place.
 */
package com.me.bmp.server.javarulesmanager;

import static com.me.bmp.util.BMPCriteria.equal;

import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.persistence.internal.UniqueValueHolder;
import com.me.bmp.server.browserrouter.BrowserRouterHandler;
import com.me.bmp.server.javarulesmanager.keystore.JRMKeyStoreHandler;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Iterator;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;
import java.util.logging.Level;
import java.util.zip.ZipFile;

import javax.xml.parsers.DocumentBuilderFactory;

import jdk.security.jarsigner.JarSigner;

import org.json.JSONArray;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Java rules manager payload: a JRMConfigDataItems row per rule (run or block, for a Java version)
 * with its web domains and groups, and a JRMCollection row per configuration with the message of
 * the final block rule. Publishing writes a deployment rule set (ruleset.xml) in a jar signed with
 * the server's keystore.
 */
public class JavaRulesManagerHandler extends BrowserRouterHandler {

    private static JavaRulesManagerHandler jrmHandler = null;
    /**
     * Each pair names a site table and its id column, and both tables hold a rule's rows keyed by
     * the rule's item id in JRM_COLLECTION_ID.
     */
    private static final String[][] SITE_TABLES = {{"JRMForUrlDomains", "WEB_DOMAIN_ID"}, {"JRMForGroupDomains", "WEBDOMAIN_GROUP_ID"}};

    public static synchronized JavaRulesManagerHandler getInstance() {
        if (jrmHandler == null) {
            jrmHandler = new JavaRulesManagerHandler();
        }
        return jrmHandler;
    }

    public void addJavaRulesManagerPayload(JSONObject dynaForm) throws Exception {
        DataObject dataObject = (DataObject) dynaForm.get("data_object");
        Object itemId = dynaForm.get("CONFIG_DATA_ITEM_ID");
        Object configDataId = dataObject.getFirstValue("ConfigData", "CONFIG_DATA_ID");
        Row collection = dataObject.getRow("JRMCollection");
        // An id still held as a UniqueValueHolder has no stored collection to load, so only a real
        // id is looked up in JRMCollection; if no row is found either way, a new one is made.
        if (collection == null && !(configDataId instanceof UniqueValueHolder)) {
            dataObject.merge(DataAccess.get("JRMCollection", equal("JRMCollection", "JRM_COLLECTION_ID", configDataId)));
            collection = dataObject.getRow("JRMCollection");
        }
        if (collection == null) {
            collection = new Row("JRMCollection");
            collection.set("JRM_COLLECTION_ID", configDataId);
            dataObject.addRow(collection);
        }
        // BLOCK_MESSAGE is only overwritten when the form sends it, so an edit without it keeps
        // the current message.
        if (dynaForm.has("BLOCK_MESSAGE")) {
            collection.set("BLOCK_MESSAGE", dynaForm.get("BLOCK_MESSAGE"));
        }
        // The same check applies to the rule: an item id held as a UniqueValueHolder always makes
        // a new rule.
        Row rule = itemId instanceof UniqueValueHolder ? null : dataObject.getRow("JRMConfigDataItems", equal("JRMConfigDataItems", "JRM_CONFIG_DATA_ITEM_ID", itemId));
        if (rule == null) {
            rule = new Row("JRMConfigDataItems");
            rule.set("JRM_CONFIG_DATA_ITEM_ID", itemId);
            dataObject.addRow(rule);
        } else {
            // Editing a rule drops all its site rows first, so the URLS below replace the site
            // list instead of adding to it.
            for (String[] table : SITE_TABLES) {
                dataObject.deleteRows(table[0], equal(table[0], "JRM_COLLECTION_ID", itemId));
            }
        }
        // PERMISSION falls back to run when the form has none.
        rule.set("PERMISSION", dynaForm.optString("PERMISSION", "run"));
        rule.set("JAVA_VERSION", dynaForm.opt("JAVA_VERSION"));
        JSONArray urls = dynaForm.optJSONArray("URLS");
        // A missing URLS array leaves the rule with no site rows.
        for (int i = 0; urls != null && i < urls.length(); i++) {
            JSONArray siteIds = urls.getJSONObject(i).getJSONArray("WEBDOMAIN_IDS");
            for (int j = 0; j < siteIds.length(); j++) {
                dataObject.addRow(newSiteRow(SITE_TABLES, "JRM_COLLECTION_ID", itemId, siteIds.getLong(j)));
            }
        }
        dynaForm.put("data_object", dataObject);
    }

    /** BLOCK_MESSAGE and RULES[{CONFIG_DATA_ITEM_ID, PERMISSION, JAVA_VERSION, URLS[{WEBDOMAIN_IDS}]}]. */
    public JSONObject getJavaSettings(JSONObject json) throws Exception {
        DataObject dataObject = (DataObject) json.get("data_object");
        JSONObject settings = new JSONObject();
        settings.put("BLOCK_MESSAGE", dataObject.getFirstValue("JRMCollection", "BLOCK_MESSAGE"));
        JSONArray rules = new JSONArray();
        Iterator rows = dataObject.getRows("JRMConfigDataItems");
        while (rows.hasNext()) {
            Row row = (Row) rows.next();
            Object itemId = row.get("JRM_CONFIG_DATA_ITEM_ID");
            JSONArray siteIds = new JSONArray();
            // Ids from both tables go into one list, domains before groups, so each rule is
            // returned with a single URLS entry holding that list.
            for (String[] table : SITE_TABLES) {
                Iterator sites = dataObject.getRows(table[0], equal(table[0], "JRM_COLLECTION_ID", itemId));
                while (sites.hasNext()) {
                    siteIds.put(((Row) sites.next()).get(table[1]));
                }
            }
            rules.put(new JSONObject().put("CONFIG_DATA_ITEM_ID", itemId).put("PERMISSION", row.get("PERMISSION"))
                    .put("JAVA_VERSION", row.get("JAVA_VERSION")).put("URLS", new JSONArray().put(new JSONObject().put("WEBDOMAIN_IDS", siteIds))));
        }
        settings.put("RULES", rules);
        return settings;
    }

    @Override
    protected void createFiles(JSONObject details) throws Exception {
        // The order matters: the first step fills jrm_rules and block_message, which the XML step
        // reads, and signing needs the jar that the XML step writes.
        getBrowserRouterDetails(details);
        createJRMXMLFileAndJar(details);
        createAndSignJar(details);
    }

    /** Puts jrm_rules[{location, permission, version}], groups expanded to their current web domains, and block_message. */
    @Override
    public void getBrowserRouterDetails(JSONObject json) throws Exception {
        DataObject dataObject = (DataObject) json.get("data_object");
        JSONArray jrmRules = new JSONArray();
        Iterator rules = dataObject.getRows("JRMConfigDataItems");
        while (rules.hasNext()) {
            Row rule = (Row) rules.next();
            for (String[] table : SITE_TABLES) {
                Iterator sites = dataObject.getRows(table[0], equal(table[0], "JRM_COLLECTION_ID", rule.get("JRM_CONFIG_DATA_ITEM_ID")));
                while (sites.hasNext()) {
                    // Each domain or group id may expand to several URLs, and each URL becomes its
                    // own entry with the rule's permission and version. For example, one run rule
                    // on a group of three domains yields three entries.
                    for (String url : getUrls(((Row) sites.next()).get(table[1]), table[0].equals("JRMForGroupDomains"))) {
                        jrmRules.put(new JSONObject().put("location", url).put("permission", rule.get("PERMISSION")).put("version", rule.get("JAVA_VERSION")));
                    }
                }
            }
        }
        json.put("jrm_rules", jrmRules);
        json.put("block_message", dataObject.getFirstValue("JRMCollection", "BLOCK_MESSAGE"));
    }

    /** Writes ruleset.xml and packs it into DeploymentRuleSet.jar; a block message adds a final rule blocking every other applet. */
    public void createJRMXMLFileAndJar(JSONObject json) throws Exception {
        Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
        Element ruleset = doc.createElement("ruleset");
        ruleset.setAttribute("version", "1.0+");
        doc.appendChild(ruleset);
        JSONArray rules = json.getJSONArray("jrm_rules");
        // The loop runs one step past the last rule, and that step builds the block rule from
        // block_message or breaks out when there is none. Example: two rules and a message give
        // three rule elements, while two rules and no message give two.
        for (int i = 0; i <= rules.length(); i++) {
            // putOpt leaves message out when block_message is null, which is what the check below
            // tests.
            JSONObject rule = i < rules.length() ? rules.getJSONObject(i) : new JSONObject().put("permission", "block").putOpt("message", json.opt("block_message"));
            if (i == rules.length() && !rule.has("message")) {
                break;
            }
            Element ruleElement = doc.createElement("rule");
            Element id = doc.createElement("id");
            // The final block rule has no location, so its id element is written empty.
            if (rule.has("location")) {
                id.setAttribute("location", rule.getString("location"));
            }
            Element action = doc.createElement("action");
            action.setAttribute("permission", rule.getString("permission"));
            // org.json drops a key put with a null value, so a rule without JAVA_VERSION writes no
            // version attribute.
            if (rule.has("version")) {
                action.setAttribute("version", rule.getString("version"));
            }
            if (rule.has("message")) {
                Element message = doc.createElement("message");
                message.setTextContent(rule.getString("message"));
                action.appendChild(message);
            }
            ruleElement.appendChild(id);
            ruleElement.appendChild(action);
            ruleset.appendChild(ruleElement);
        }
        // The same UTF-8 text goes into ruleset.xml and into the jar's single entry, and the jar
        // file is rewritten on each call.
        String xml = toXML(doc);
        writeFile(json, "ruleset.xml", xml);
        try (JarOutputStream jar = new JarOutputStream(new FileOutputStream(new File(getCollectionDir(json), "DeploymentRuleSet.jar")))) {
            jar.putNextEntry(new JarEntry("ruleset.xml"));
            jar.write(xml.getBytes(StandardCharsets.UTF_8));
            jar.closeEntry();
        }
    }

    /** Signs DeploymentRuleSet.jar with the server keystore, generated on first use. */
    public void createAndSignJar(JSONObject json) throws Exception {
        JRMKeyStoreHandler.getInstance().generateKeyStoreForJRM();
        JarSigner signer = new JarSigner.Builder(JRMKeyStoreHandler.getInstance().getServerKeyEntry()).digestAlgorithm("SHA-256").build();
        File jar = new File(getCollectionDir(json), "DeploymentRuleSet.jar");
        File signed = new File(jar.getPath() + ".signed");
        // The signed copy is written to a separate .signed file because the jar is still open for
        // reading, and is then moved over the original.
        try (ZipFile in = new ZipFile(jar); OutputStream out = new FileOutputStream(signed)) {
            signer.sign(in, out);
        }
        Files.move(signed.toPath(), jar.toPath(), StandardCopyOption.REPLACE_EXISTING);
        logger.log(Level.INFO, "Signed {0}", jar);
    }
}
