/*
 * Saves and reads agent settings for the current customer, and records event-log entries when the
 * web-tracking or BHO flag changes. updateAgentSettings reads both flags, saves through
 * AgentSettingsHandler, and then reads the flags again. It logs one event for each flag whose
 * value differs. Every attempt, whether it succeeds or not, ends with one security log line
 * holding the request data and a status.
 */
package com.me.bmp.server.agent.settings;

import com.adventnet.i18n.I18N;
import com.me.bmp.server.constants.BMPEventConstants;
import com.me.bmp.server.util.BSPUtil;
import com.me.bmp.util.BMPEventLogHandler;
import com.me.devicemanagement.framework.server.authentication.DMUserHandler;
import com.me.devicemanagement.framework.server.customer.CustomerInfoUtil;
import com.me.devicemanagement.framework.server.logger.seconelinelogger.SecurityOneLineLogger;

import java.util.logging.Level;

import org.json.JSONObject;

public class AgentSettingsFacade {
	public void updateAgentSettings(JSONObject param) throws Exception {
		JSONObject logData = new JSONObject();
		try {
			Long customerId = CustomerInfoUtil.getInstance().getCustomerId();
			// These values are captured before the update and compared below with fresh reads to
			// detect a change.
			String webHistoryDB = BSPUtil.getBSPParamsToCustRelFromDB("enable_web_tracking_bsp", customerId);
			String bhoDB = BSPUtil.getBSPParamsToCustRelFromDB("enable_bho_bsp", customerId);
			// customer_id is added to the caller's param, so it also appears in the security log
			// data.
			param.put("customer_id", customerId);
			logData.put("Agent Setting Data", param);
			AgentSettingsHandler.updateAgentSettings(param);
			// One object is reused for both events. event_id and remarks are set again before each
			// addEventLog, so the BHO entry never carries web-history values.
			JSONObject json = new JSONObject();
			// Logging if Webhistory is enabled or disabled
			String webHistory = BSPUtil.getBSPParamsToCustRelFromDB("enable_web_tracking_bsp", customerId);
			// The comparison ignores case. For example, a value of 0 before and 1 after logs the
			// enabled remark, while an unchanged value logs nothing.
			if (!webHistoryDB.equalsIgnoreCase(webHistory)) {
				// Only the value 1 counts as enabled; any other new value logs the disabled
				// remark.
				if (webHistory.equalsIgnoreCase("1")) {
					json.put("event_id", String.valueOf(BMPEventConstants.BSP_WEB_HISTORY_CHANGED));
					json.put("remarks", I18N.getMsg("bmp.admin.webHistoryEnabled"));
				} else {
					json.put("event_id", String.valueOf(BMPEventConstants.BSP_WEB_HISTORY_CHANGED));
					json.put("remarks", I18N.getMsg("bmp.admin.webHistoryDisabled"));
				}
				addEventLog(json);
			}
			// Logging if BHO is enabled or disabled
			String bho = BSPUtil.getBSPParamsToCustRelFromDB("enable_bho_bsp", customerId);
			if (!bhoDB.equalsIgnoreCase(bho)) {
				if (bho.equalsIgnoreCase("1")) {
					json.put("event_id", String.valueOf(BMPEventConstants.BSP_BHO_CHANGED));
					json.put("remarks", I18N.getMsg("bmp.admin.bhoEnabled"));
				} else {
					json.put("event_id", String.valueOf(BMPEventConstants.BSP_BHO_CHANGED));
					json.put("remarks", I18N.getMsg("bmp.admin.bhoDisabled"));
				}
				addEventLog(json);
			}
			logData.put("Status", "success");
		} catch (Exception e) {
			// Exceptions are not rethrown. A failure shows only as the message stored in Status,
			// and the caller sees a normal return.
			logData.put("Status", e.getMessage());
		} finally {
			SecurityOneLineLogger.log("Browser_Security", "Agent_Setting_Update", String.valueOf(logData), Level.INFO);
		}
	}

	public JSONObject getAgentSettings() throws Exception {
		return AgentSettingsHandler.getAgentSettings(CustomerInfoUtil.getInstance().getCustomerId());
	}

	public void addEventLog(JSONObject json) throws Exception {
		JSONObject logEntryJSON = new JSONObject();
		logEntryJSON.put("event_id", json.getString("event_id"));
		logEntryJSON.put("customer_id", CustomerInfoUtil.getInstance().getCustomerId());
		logEntryJSON.put("remarks", json.getString("remarks"));
		// user_name is resolved from the currently logged-in user's ID.
		logEntryJSON.put("user_name", DMUserHandler.getDCUser(DMUserHandler.getLoginId()));
		BMPEventLogHandler.getInstance().BMPEventLogEntry(logEntryJSON);
	}
}
