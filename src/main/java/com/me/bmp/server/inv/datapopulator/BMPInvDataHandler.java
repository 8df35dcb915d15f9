/*
 * Splits one scan payload into its sections and stores each through the matching BMPInventory
 * implementation, handing every one the same shared populator, device id and user. Sections are
 * handled in the fixed SECTIONS order, and absent ones are skipped. A failing section is logged
 * and marks the scan failed, but the remaining sections are still stored; the device's scan status
 * is written once at the end.
 */
package com.me.bmp.server.inv.datapopulator;

import com.me.bmp.server.inv.datapopulatorimpl.BrowserDetailsBMPInvImpl;
import com.me.bmp.server.inv.datapopulatorimpl.ChromeSettingsImpl;
import com.me.bmp.server.inv.datapopulatorimpl.DefaultSettingsImpl;
import com.me.bmp.server.inv.datapopulatorimpl.ExtensionDetailsImpl;
import com.me.bmp.server.inv.datapopulatorimpl.ZoneDetailsBMPImpl;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Hands each inventory section of a scan to its BMPInventory implementation, then records the
 * device's scan status. "UserName" names the user the data belongs to and "BrowserType" the
 * browser the Chrome settings and extensions come from.
 */
public class BMPInvDataHandler {
    private static final Logger logger = Logger.getLogger("BMPInventoryLogger");
    private static final String[] SECTIONS = {"BrowserDetails", "ChromeSettings", "DefaultBrowser", "ExtensionDetails", "ZoneDetails"};

    public void updateInventoryData(JSONObject inventoryData) throws JSONException {
        Long resourceId = inventoryData.getLong("RESOURCE_ID");
        BMPInvDataPopulator populator = BMPInvDataPopulator.getInstance();
        boolean success = true;
        for (String section : SECTIONS) {
            if (!inventoryData.has(section)) {
                continue;
            }
            JSONObject details = new JSONObject();
            details.put("RESOURCE_ID", resourceId);
            details.put("response_data", inventoryData.get(section));
            // putOpt leaves UserName out entirely when the scan has none, rather than storing
            // null.
            details.putOpt("UserName", inventoryData.opt("UserName"));
            details.put("populatorObj", populator);
            BMPInvdetails invDetails = new BMPInvdetails(details);
            // optInt yields 0 when BrowserType is missing.
            invDetails.browserType = inventoryData.optInt("BrowserType");
            try {
                // &= keeps the result false once any section fails; for example, true, false, true
                // ends false.
                success &= getInventoryImpl(section).populateInventoryData(invDetails);
            } catch (Exception ex) {
                logger.log(Level.SEVERE, "Exception while storing the " + section + " inventory of " + resourceId, ex);
                success = false;
            }
        }
        // 512 is written on success and 0 on failure; a payload with none of the sections still
        // counts as a success.
        populator.updateInvStatusList(new ArrayList(Arrays.asList(resourceId)), success ? 512 : 0, success ? "Scan Success" : "Scan Failed");
    }

    private BMPInventory getInventoryImpl(String section) {
        switch (section) {
            case "BrowserDetails":
                return new BrowserDetailsBMPInvImpl();
            case "ChromeSettings":
                return new ChromeSettingsImpl();
            case "DefaultBrowser":
                return new DefaultSettingsImpl();
            case "ExtensionDetails":
                return new ExtensionDetailsImpl();
            // Only ZoneDetails reaches this branch, since the loop passes nothing outside
            // SECTIONS.
            default:
                return new ZoneDetailsBMPImpl();
        }
    }
}
