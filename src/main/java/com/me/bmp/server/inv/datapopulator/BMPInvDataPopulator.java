/*
 * Persists the inventory sections of a device and its scan status, with one DataAccess read and
 * update per table. Shared data is kept per customer: a browser version, an extension group and an
 * extension version each get a row created once with a new Binaries id. Later scans of any device
 * of that customer find and reuse that row by its natural key. Device rows, such as
 * ResourceToInstalledBrowsers, ResourceToExtensions and the settings tables, are looked up by
 * device and overwritten in place, so repeating a scan updates them rather than duplicating them.
 */
package com.me.bmp.server.inv.datapopulator;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.me.bmp.server.binaries.BSPBinaryUtil;
import com.me.bmp.server.inv.util.ChromeContentSettingsMapper;
import com.me.bmp.server.inv.util.ChromePrivacySettingsMapper;
import com.me.bmp.server.inv.util.ExtensionMapper;
import com.me.bmp.server.inv.util.ExtensionToResourceDetailsMapper;
import com.me.bmp.server.inv.util.ExtensionToResourceMapper;
import com.me.bmp.server.inv.util.InstalledBrowserMapper;
import com.me.bmp.server.inv.util.InstalledExtensions;
import com.me.bmp.server.inv.util.JsonDataPopulator;
import com.me.bmp.server.inv.util.JsonTableMapper;
import com.me.bmp.util.BSPApplicationVersionUtil;

import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stores a device's inventory. Browser versions, extension groups and extension versions are
 * kept once per customer under a Binaries id; the device's rows point at them.
 */
public class BMPInvDataPopulator {
    private static BMPInvDataPopulator populator = null;
    private static Logger logger = Logger.getLogger("BMPInventoryLogger");

    public static synchronized BMPInvDataPopulator getInstance() {
        if (populator == null) {
            populator = new BMPInvDataPopulator();
        }
        return populator;
    }

    /**
     * Fetches the status rows of all ids in one read, then matches each id in memory, and ids
     * without a row get a new one. All ids share one timestamp, and DataAccess errors are logged,
     * not thrown.
     */
    public void updateInvStatusList(List resourceIds, int scanStatus, String remarks) {
        if (resourceIds.isEmpty()) {
            return;
        }
        try {
            DataObject dO = DataAccess.get("BSPInvClientScanStatus", criteria("BSPInvClientScanStatus", "RESOURCE_ID", resourceIds.toArray(), QueryConstants.IN));
            Long now = System.currentTimeMillis();
            for (Object resourceId : resourceIds) {
                Row row = dO.getRow("BSPInvClientScanStatus", criteria("BSPInvClientScanStatus", "RESOURCE_ID", resourceId, QueryConstants.EQUAL));
                boolean isNew = row == null;
                if (isNew) {
                    row = new Row("BSPInvClientScanStatus");
                    row.set("RESOURCE_ID", resourceId);
                }
                row.set("SCAN_STATUS", scanStatus);
                row.set("REMARKS", remarks);
                row.set("PROCESS_START_TIME", now);
                // LAST_SUCCESSFUL_SCAN moves only on a status of 512 or more, so a failed scan
                // keeps the time of the previous success.
                if (scanStatus >= 512) {
                    row.set("LAST_SUCCESSFUL_SCAN", now);
                }
                if (isNew) {
                    dO.addRow(row);
                } else {
                    dO.updateRow(row);
                }
            }
            DataAccess.update(dO);
        } catch (DataAccessException ex) {
            logger.log(Level.SEVERE, "Exception while updating the scan status of " + resourceIds, ex);
        }
    }

    /**
     * The shared version row is keyed on customer, browser type and the exact ProductVersion
     * string, so any different version string makes a new row with its own Binaries id.
     */
    public boolean addOrUpdateBrowserDetails(JSONObject browser) throws DataAccessException, JSONException {
        Long resourceId = browser.getLong("RESOURCE_ID");
        Object browserType = browser.get("BrowserType");
        Long customerId = getCustomerId(resourceId);
        // The transformed version is added to the same JSON that addNewBinaries and the mapper
        // receive below.
        browser.put("bspBrowserVersion", BSPApplicationVersionUtil.transform(browser.getString("ProductVersion")));
        Criteria versionCri = criteria("InstalledBrowsers", "CUSTOMER_ID", customerId, QueryConstants.EQUAL)
                .and(criteria("InstalledBrowsers", "BROWSER_TYPE", browserType, QueryConstants.EQUAL))
                .and(criteria("InstalledBrowsers", "APPLICATION_VERSION", browser.getString("ProductVersion"), QueryConstants.EQUAL));
        DataObject dO = DataAccess.get("InstalledBrowsers", versionCri);
        Row version;
        if (dO.isEmpty()) {
            // addNewBinaries leaves binary_id in the JSON, which the next line copies to
            // browser_version_id before the row is populated.
            new BSPBinaryUtil().addNewBinaries(browser);
            browser.put("browser_version_id", browser.get("binary_id"));
            version = JsonDataPopulator.populate(new InstalledBrowserMapper(), browser);
            version.set("BROWSER_TYPE", browserType);
            version.set("CUSTOMER_ID", customerId);
            dO.addRow(version);
            DataAccess.update(dO);
        } else {
            version = dO.getFirstRow("InstalledBrowsers");
        }
        // Each device has one link per browser type, so a newer version overwrites the group id of
        // the existing link.
        upsert("ResourceToInstalledBrowsers", criteria("ResourceToInstalledBrowsers", "MANAGED_RESOURCE_ID", resourceId, QueryConstants.EQUAL)
                .and(criteria("ResourceToInstalledBrowsers", "BROWSER_TYPE", browserType, QueryConstants.EQUAL)),
                "MANAGED_RESOURCE_ID", resourceId, "BROWSER_TYPE", browserType, "BROWSER_GROUP_ID", version.get("BROWSER_GROUP_ID"));
        return true;
    }

    public boolean addOrUpdateChromeSettings(JSONObject settings) throws JSONException, DataAccessException {
        for (JsonTableMapper mapper : new JsonTableMapper[]{new ChromeContentSettingsMapper(), new ChromePrivacySettingsMapper()}) {
            String table = (String) mapper.getMapper().get("Table");
            // Both tables are keyed by device and browser type, taken from resource_id and
            // browser_type, and neither gets a Binaries id.
            store(mapper, settings, criteria(table, "MANAGED_RESOURCE_ID", settings.get("resource_id"), QueryConstants.EQUAL)
                    .and(criteria(table, "MANAGED_BROWSER_ID", settings.get("browser_type"), QueryConstants.EQUAL)), null, 0);
        }
        return true;
    }

    public boolean addOrUpdateDefaultBrowser(JSONObject defaultBrowser) throws DataAccessException, JSONException {
        upsert("InvDefaultBrowser", criteria("InvDefaultBrowser", "MANAGED_RESOURCE_ID", defaultBrowser.get("resource_id"), QueryConstants.EQUAL),
                "MANAGED_RESOURCE_ID", defaultBrowser.get("resource_id"), "DEFAULT_BROWSER", defaultBrowser.get("DefaultBrowser"));
        return true;
    }

    /**
     * Builds the chain of group, version, device link and link details in that order, and each
     * step puts its id on the JSON for the next one. Example, versions 1.0 then 1.1 of one
     * extension on a device: the first scan creates group G, version V1, link L and its details.
     * The second scan finds G, creates V2 for 1.1, finds L through G, and updates L and its
     * details instead of adding a second link.
     */
    public boolean addOrUpdateExtensionDetailsInRes(JSONObject extension) throws JSONException, DataAccessException {
        Object resourceId = extension.get("resource_id");
        extension.put("customer_id", getCustomerId(extension.getLong("resource_id")));
        // A new group gets a type 7 Binaries id as its EXTENSION_GROUP_ID, while an existing one
        // keeps its id.
        Row group = store(new ExtensionMapper(), extension, criteria("ExtensionGroups", "ID", extension.get("Id"), QueryConstants.EQUAL)
                .and(criteria("ExtensionGroups", "BROWSER_TYPE", extension.get("browser_type"), QueryConstants.EQUAL))
                .and(criteria("ExtensionGroups", "CUSTOMER_ID", extension.get("customer_id"), QueryConstants.EQUAL)), "EXTENSION_GROUP_ID", 7);
        Object groupId = group.get("EXTENSION_GROUP_ID");
        extension.put("extension_group_id", groupId);
        // Versions are keyed by group and the Version string, and a new one gets a type 8 Binaries
        // id as its EXTENSION_ID.
        Row details = store(new InstalledExtensions(), extension, criteria("ExtensionDetails", "EXTENSION_GROUP_ID", groupId, QueryConstants.EQUAL)
                .and(criteria("ExtensionDetails", "VERSION", extension.opt("Version"), QueryConstants.EQUAL)), "EXTENSION_ID", 8);
        extension.put("extension_id", details.get("EXTENSION_ID"));

        SelectQuery sq = new SelectQueryImpl(Table.getTable("ResourceToExtensions"));
        sq.addJoin(new Join("ResourceToExtensions", "ExtensionDetails", new String[]{"EXTENSION_ID"}, new String[]{"EXTENSION_ID"}, Join.INNER_JOIN));
        sq.addSelectColumn(Column.getColumn("ResourceToExtensions", "*"));
        // The join to ExtensionDetails finds the device's link for any version of this group, not
        // just the current one.
        sq.setCriteria(criteria("ResourceToExtensions", "MANAGED_RESOURCE_ID", resourceId, QueryConstants.EQUAL)
                .and(criteria("ExtensionDetails", "EXTENSION_GROUP_ID", groupId, QueryConstants.EQUAL)));
        DataObject installed = DataAccess.get(sq);
        // With no link yet, a null key makes store insert a new row.
        Criteria linkCri = installed.isEmpty() ? null
                : criteria("ResourceToExtensions", "RES_TO_EXTN_ID", installed.getFirstValue("ResourceToExtensions", "RES_TO_EXTN_ID"), QueryConstants.EQUAL);
        Row link = store(new ExtensionToResourceMapper(), extension, linkCri, null, 0);
        extension.put("res_to_extension", link.get("RES_TO_EXTN_ID"));
        store(new ExtensionToResourceDetailsMapper(), extension,
                criteria("InstalledExtensionDetailsInResource", "RES_TO_EXTN_ID", link.get("RES_TO_EXTN_ID"), QueryConstants.EQUAL), null, 0);
        return true;
    }

    public boolean addorUpdateZoneDetails(Long resourceId, JsonTableMapper mapper, JSONObject zoneSettings) throws DataAccessException, JSONException {
        String table = (String) mapper.getMapper().get("Table");
        // With no primaryKey in the JSON, the key is null and a new row is always inserted.
        store(mapper, zoneSettings, zoneSettings.has("primaryKey") ? criteria(table, "PRIMARY_ID", zoneSettings.get("primaryKey"), QueryConstants.EQUAL) : null, null, 0);
        return true;
    }

    /**
     * Writes the mapped keys of json into the row matching key (none when key is null), or into
     * a new row; a new row's binaryColumn gets a new Binaries id of binaryType.
     */
    private Row store(JsonTableMapper mapper, JSONObject json, Criteria key, String binaryColumn, int binaryType) throws DataAccessException, JSONException {
        String table = (String) mapper.getMapper().get("Table");
        // A null key skips the read and starts from an empty DataObject, so the row is always new.
        DataObject dO = key == null ? DataAccess.constructDataObject() : DataAccess.get(table, key);
        Row row;
        if (dO.isEmpty()) {
            row = JsonDataPopulator.populate(mapper, json);
            // Only new rows get a Binaries id; an existing row keeps the one it has.
            if (binaryColumn != null) {
                JSONObject binary = new JSONObject().put("binary_type", binaryType);
                new BSPBinaryUtil().addNewBinaries(binary);
                row.set(binaryColumn, binary.get("binary_id"));
            }
            dO.addRow(row);
        } else {
            // The existing row goes to the populator under the row key and is removed right after.
            // This keeps it from carrying into the next store call on the same JSON, which
            // addOrUpdateExtensionDetailsInRes makes four times.
            json.put("row", dO.getFirstRow(table));
            row = JsonDataPopulator.populate(mapper, json);
            json.remove("row");
            dO.updateRow(row);
        }
        DataAccess.update(dO);
        return row;
    }

    /**
     * columnValues alternate column name and value, so its length must be even; an odd length
     * throws ArrayIndexOutOfBoundsException at the last pair.
     */
    private static void upsert(String table, Criteria key, Object... columnValues) throws DataAccessException {
        DataObject dO = DataAccess.get(table, key);
        Row row = dO.isEmpty() ? new Row(table) : dO.getFirstRow(table);
        for (int i = 0; i < columnValues.length; i += 2) {
            row.set((String) columnValues[i], columnValues[i + 1]);
        }
        // A new row is only added here, so dO is still empty and this check agrees with the one
        // above.
        if (dO.isEmpty()) {
            dO.addRow(row);
        } else {
            dO.updateRow(row);
        }
        DataAccess.update(dO);
    }

    /**
     * Returns null when the device has no Resource row.
     */
    private Long getCustomerId(Long resourceId) throws DataAccessException {
        DataObject dO = DataAccess.get("Resource", criteria("Resource", "RESOURCE_ID", resourceId, QueryConstants.EQUAL));
        return dO.isEmpty() ? null : (Long) dO.getFirstValue("Resource", "CUSTOMER_ID");
    }

    private static Criteria criteria(String table, String column, Object value, int comparator) {
        return new Criteria(Column.getColumn(table, column), value, comparator);
    }
}
