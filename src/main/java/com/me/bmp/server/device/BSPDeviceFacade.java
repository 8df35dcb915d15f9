/*
 * Serves device requests. It validates a scan request and hands the device ids to the inventory
 * command handler, and it forwards last-scan summaries to ScanHandler. It also turns a period in
 * days into a time window and comparator for later queries.
 */
package com.me.bmp.server.device;

import com.adventnet.ds.query.QueryConstants;
import com.me.bmp.server.api.common.APIException;
import com.me.bmp.server.command.BMPInvCommandHandler;
import com.me.bmp.server.inv.scan.ScanHandler;
import com.me.bmp.util.JSONUtil;

import java.util.List;

import javax.ws.rs.core.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BSPDeviceFacade {
    /**
     * Milliseconds in one day.
     */
    private static final long DAY = 24L * 60 * 60 * 1000;

    /**
     * {resource_ids:[..]}: a scan command for each device not already scanning.
     */
    public void scanDevices(JSONObject request) {
        JSONArray resourceIds = request.optJSONArray("resource_ids");
        // A missing or empty array is rejected with 400 before any scan command is issued.
        if (resourceIds == null || resourceIds.length() == 0) {
            throw new APIException(Response.Status.BAD_REQUEST, null, "resource_ids is required");
        }
        List resourceList = JSONUtil.getInstance().convertLongJSONArrayTOList(resourceIds);
        BMPInvCommandHandler.getInstance().scanDevice(resourceList);
    }

    public JSONObject getLastScanSummary(JSONObject request) {
        return new ScanHandler().getLastScanSummary(request);
    }

    /**
     * A period of "d" days means before d days ago; "d1-d2" means between d2 and d1 days ago.
     */
    public JSONObject getInBetweenTime(String period) throws JSONException {
        // With "30", first is 30 and second 0, so both dates are now minus 30 days and the
        // comparator is LESS_THAN. With "7-30", fromDate is now minus 7 days, toDate is now minus
        // 30 days, and the comparator is BETWEEN.
        String[] days = period.split("-");
        // A non-numeric part throws NumberFormatException; "30-0" behaves like "30" because a
        // second of 0 selects the single-value form.
        long first = Long.parseLong(days[0].trim());
        long second = days.length > 1 ? Long.parseLong(days[1].trim()) : 0;
        long now = System.currentTimeMillis();
        JSONObject interval = new JSONObject();
        interval.put("fromDate", now - first * DAY);
        interval.put("toDate", now - (second != 0 ? second : first) * DAY);
        JSONObject result = new JSONObject();
        // Returned so the caller can tell which form the period took.
        result.put("second", second);
        result.put("comparator", second != 0 ? QueryConstants.BETWEEN : QueryConstants.LESS_THAN);
        result.put("interval", interval);
        return result;
    }
}
