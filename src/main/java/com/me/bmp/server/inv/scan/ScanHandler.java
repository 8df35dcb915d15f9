/*
 * Counts scan-status records in the BSPInvClientScanStatus table with one aggregate query and
 * returns the four counts as a JSON object. The caller's JSON may carry start_time. When it does,
 * only rows whose PROCESS_START_TIME is later than that value are counted. The query runs on a
 * connection from RelationalAPI, and the finally block closes both the connection and the data
 * set.
 */
package com.me.bmp.server.inv.scan;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ds.query.CaseExpression;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DataSet;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.me.bmp.server.api.common.APIException;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.ws.rs.core.Response;

import org.json.JSONObject;

public class ScanHandler {

    public JSONObject getLastScanSummary(JSONObject json) {
        SelectQuery sq = new SelectQueryImpl(Table.getTable("BSPInvClientScanStatus"));
        // optLong returns -1 when start_time is absent, and -1 turns the time filter off. An
        // explicit start_time of -1 therefore also counts every row.
        Long fromTime=json.optLong("start_time",-1);
        
        Column statusColumn = new Column("BSPInvClientScanStatus", "SCAN_STATUS");
        // Scan success
        CaseExpression success = new CaseExpression("success");
        // Each bucket is a CASE with one WHEN that yields 1, wrapped in a count. A status that
        // matches no WHEN, such as 2 or 511, falls into none of the four counts.
        success.addWhen(new Criteria(statusColumn, 512, QueryConstants.GREATER_EQUAL), 1);
        Column successCount = success.count();
        successCount.setColumnAlias("success");
        // Scan Failed
        CaseExpression failed = new CaseExpression("failed");
        failed.addWhen(new Criteria(statusColumn, 0, QueryConstants.EQUAL), 1);
        Column failedCount = failed.count();
        failedCount.setColumnAlias("failed");

        // Scan Yet to Initiated
        CaseExpression scanInitiated = new CaseExpression("yet_to_scan");
        scanInitiated.addWhen(new Criteria(statusColumn, 1, QueryConstants.EQUAL), 1);
        Column yetToScanCount = scanInitiated.count();
        yetToScanCount.setColumnAlias("yet_to_scan");
        // Scan in progress
        CaseExpression inProgress = new CaseExpression("in_progress");
        inProgress.addWhen(new Criteria(statusColumn, 6, QueryConstants.EQUAL), 1);
        Column inProgressCount = inProgress.count();
        inProgressCount.setColumnAlias("in_progress");
        sq.addSelectColumn(inProgressCount);
        sq.addSelectColumn(successCount);
        sq.addSelectColumn(failedCount);
        sq.addSelectColumn(yetToScanCount);
        if(fromTime != -1L){
        	  // The comparison is strict, so a row that starts exactly at start_time is left out.
        	  // setCriteria makes this the query's only filter.
        	  Criteria cr = new Criteria(new Column("BSPInvClientScanStatus", "PROCESS_START_TIME"), fromTime, QueryConstants.GREATER_THAN);
              sq.setCriteria(cr);
        }
        DataSet ds=null;
        Connection conn=null;
        RelationalAPI rapi=RelationalAPI.getInstance();
        JSONObject scanDetailJSON = new JSONObject();
        try {
            conn=rapi.getConnection();
            ds=rapi.executeQuery(sq, conn);
            // Only the first row is read, and if the query yields no row the returned object stays
            // empty. The yet_to_scan count is exposed under the key scan_initiated.
            if (ds.next()) {
                scanDetailJSON.put("scan_initiated", ds.getValue("yet_to_scan"));
                scanDetailJSON.put("in_progress", ds.getValue("in_progress"));
                scanDetailJSON.put("success", ds.getValue("success"));
                scanDetailJSON.put("failed", ds.getValue("failed"));
            }
            ds.close();
        } catch (Exception ex) {
            // Any failure here, including a failed connection or query, reaches the caller as an
            // APIException with status EXPECTATION_FAILED and the exception's localized message.
            throw new APIException(Response.Status.EXPECTATION_FAILED,null,ex.getLocalizedMessage());
        } finally{
            if(conn != null) {
            try {
                conn.close();
            } catch (SQLException ex) {
                // A SQLException from close is logged to BMPInventoryLogger at SEVERE and not
                // rethrown, so a failed close does not replace the result already built.
                Logger.getLogger("BMPInventoryLogger").log(Level.SEVERE, null, ex);
            }
            }
            if(ds!=null){
                try {
                    ds.close();
                } catch (SQLException ex) {
                    Logger.getLogger("BMPInventoryLogger").log(Level.SEVERE, null, ex);
                }
            }
        }

        return scanDetailJSON;
    }
}
