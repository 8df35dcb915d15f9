/*
 * Seeds devices for two customers along with their installed extensions and install types. It then
 * asks the chart generator for the potentially harmful extensions dial. The dial value and its
 * y-axis maximum must both be 2.
 */
package com.me.bmp.server.dashboard;

import static org.junit.Assert.assertEquals;

import com.adventnet.db.api.RelationalAPI;

import java.sql.Connection;
import java.sql.Statement;
import java.util.Map;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.junit.Test;

public class BMPChartJSONGeneratorImplTest {

    @Test
    public void harmfulExtensionsDialReadsItsCountAndScalesToIt() throws Exception {
        try (Connection c = RelationalAPI.getInstance().getConnection(); Statement s = c.createStatement()) {
            s.execute("INSERT INTO Resource (RESOURCE_ID, NAME, CUSTOMER_ID) VALUES (101, 'pc-a', 1), (102, 'pc-b', 1), (103, 'pc-c', 2)");
            s.execute("INSERT INTO ManagedComputer VALUES (101, 61), (102, 61), (103, 61)");
            s.execute("INSERT INTO ManagedResourceBsp (MANAGED_RESOURCE_ID, MANAGED_STATUS, INSTALLATION_STATUS) VALUES (101, 61, 22), (102, 61, 22), (103, 61, 22)");
            s.execute("INSERT INTO ResourceToExtensions (RES_TO_EXTN_ID, MANAGED_RESOURCE_ID, EXTENSION_ID) VALUES (1, 101, 7), (2, 102, 7), (3, 102, 8), (4, 103, 7)");
            // Each install type is tied by RES_TO_EXTN_ID to a device and extension above; 102 has
            // two installs, of types sideload and admin.
            s.execute("INSERT INTO InstalledExtensionDetailsInResource (RES_TO_EXTN_ID, EXTN_INSTALL_TYPE) VALUES (1, 'normal'), (2, 'sideload'), (3, 'admin'), (4, 'normal')");
        }
        // An empty filter map, so the dial uses the generator's defaults.
        JSONObject chart = new BMPChartJSONGeneratorImpl().getChartJSON("potentially_harmful_extensions", "dial", Map.of());

        // The chart is org.json.simple, but chartdata holds an org.json array, so both libraries
        // are needed to read it; the value is the second element of the first point.
        org.json.JSONArray point = ((org.json.JSONArray) ((JSONObject) chart.get("seriesdata")).get("chartdata"))
                .getJSONObject(0).getJSONArray("data").getJSONArray(0);
        assertEquals(2, point.getInt(1));
        JSONObject yAxis = (JSONObject) ((JSONArray) ((JSONObject) ((JSONObject) chart.get("chart")).get("axes")).get("yaxis")).get(0);
        // maxRange equals the count, so the dial's scale follows the value read.
        assertEquals(2, yAxis.get("maxRange"));
    }
}
