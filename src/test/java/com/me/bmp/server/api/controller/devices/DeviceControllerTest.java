/*
 * Drives DeviceController against the test database: it seeds scan-status rows at fixed ages and
 * asks for a scan of three devices. It then checks which devices got an AssetScan command and how
 * their status rows changed. Last, it checks how getLastScanSummary counts statuses, with and
 * without a start_time filter.
 */
package com.me.bmp.server.api.controller.devices;

import static com.me.bmp.TestDb.sql;
import static org.junit.Assert.assertEquals;

import com.adventnet.db.api.RelationalAPI;
import com.me.bmp.server.api.common.APIException;
import com.me.bmp.server.api.controller.TestUriInfo;

import java.sql.Connection;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;

public class DeviceControllerTest {

    @Test
    public void scanSkipsDevicesScannedInTheLastTenMinutesAndTheSummaryCountsStatuses() throws Exception {
        // now is read once so the seeded ages and the later ">= now" check share one reference
        // point: 402 is 3 minutes old, 403 is 20 minutes old, and 404 and 405 are an hour old.
        long now = System.currentTimeMillis();
        try (Connection c = RelationalAPI.getInstance().getConnection()) {
            c.createStatement().execute("INSERT INTO BSPInvClientScanStatus (RESOURCE_ID, SCAN_STATUS, REMARKS, PROCESS_START_TIME) VALUES "
                    + "(402, 1, 'Scan Initiated', " + (now - 3 * 60000) + "), (403, 1, 'Scan Initiated', " + (now - 20 * 60000) + "), "
                    + "(404, 512, 'Scan Success', " + (now - 60 * 60000) + "), (405, 0, 'Scan Failed', " + (now - 60 * 60000) + ")");
        }
        DeviceController controller = new DeviceController();
        Map<String, Object> body = new HashMap<String, Object>();
        // 401 has no status row, 402 was scanned 3 minutes ago and 403 20 minutes ago, so only 401
        // and 403 are expected to get a command.
        body.put("resource_ids", Arrays.asList(401, 402, 403));
        assertEquals(204, controller.scanDevices(body).getStatus());

        assertEquals(2L, sql("SELECT COUNT(*) FROM MdCommandsToDevice d JOIN MdCommands c ON c.COMMAND_ID = d.COMMAND_ID "
                + "WHERE c.COMMAND_UUID = 'AssetScan' AND d.RESOURCE_ID IN (401, 403)"));
        assertEquals(0L, sql("SELECT COUNT(*) FROM MdCommandsToDevice WHERE RESOURCE_ID = 402"));
        // The skipped device keeps its original start time rather than being restamped.
        assertEquals(now - 3 * 60000, sql("SELECT PROCESS_START_TIME FROM BSPInvClientScanStatus WHERE RESOURCE_ID = 402"));
        assertEquals(2L, sql("SELECT COUNT(*) FROM BSPInvClientScanStatus WHERE SCAN_STATUS = 1 AND PROCESS_START_TIME >= " + now));

        // With no filter, 401, 402 and 403 count as initiated (status 1), 404 as success and 405
        // as failed.
        JSONObject summary = controller.getLastScanSummary(TestUriInfo.of("devices/scan/summary"));
        assertEquals(3, summary.getInt("scan_initiated"));
        assertEquals(1, summary.getInt("success"));
        assertEquals(1, summary.getInt("failed"));
        assertEquals(0, summary.getInt("in_progress"));
        // A start_time of now-1 keeps only the rows the scan wrote, 401 and 403, so the hour-old
        // success drops out.
        summary = controller.getLastScanSummary(TestUriInfo.of("devices/scan/summary", "start_time", String.valueOf(now - 1)));
        assertEquals(2, summary.getInt("scan_initiated"));
        assertEquals(0, summary.getInt("success"));
    }

    @Test(expected = APIException.class)
    public void aScanWithoutDevicesIsRefused() throws Exception {
        // A body without resource_ids must raise APIException.
        new DeviceController().scanDevices(new HashMap<String, Object>());
    }
}
