/*
 * Scheduler task that sets up compliance for one customer from the customerId and userId task
 * properties. When no userId is given, the creator falls back to the first login holding the
 * BSPSettings_Read role. The default, STIG and CIS profiles are populated in turn, then agent
 * settings are rewritten and the customer flag is set. An exception at any step is logged with the
 * customer id, and the steps after it are skipped.
 */
package com.me.bmp.server.addons;

import com.me.bmp.server.agent.settings.AgentSettingsHandler;
import com.me.bmp.server.compliance.profile.ComplianceProfileHandler;
import com.me.bmp.server.util.BSPUtil;
import com.me.devicemanagement.framework.server.authentication.DMUserHandler;
import com.me.devicemanagement.framework.server.scheduler.SchedulerExecutionInterface;

import java.util.List;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONObject;

public class BSPEnableAsyncTask implements SchedulerExecutionInterface {

    private static Logger logger = Logger.getLogger("BSPEnableAsyncTask"); //NO I18N

    /**
     * Populates the default, STIG and CIS compliance profiles for the customer,
     * refreshes its agent settings and marks compliance as enabled in the customer params.
     *
     * @param props - the params values required for the input request
     */
    @Override
    public void executeTask(Properties props) {

        // Declared outside the try with 0 so the catch block can always log it; the log shows 0 if
        // the failure comes before the property is read.
        Long customerId = 0L;
        JSONObject jsonObject = new JSONObject();

        try {
            logger.log(Level.INFO, "*** Inside executeTask() of BSPEnableAsyncTask ***");
            // Both properties must hold Long values; any other type throws ClassCastException,
            // which the catch block logs.
            customerId = (Long) props.get("customerId");
            Long userId = (Long) props.get("userId");
            jsonObject.put("CUSTOMER_ID", customerId);
            if(userId != null){
                jsonObject.put("CREATED_BY", userId);
            } else{
                // If no login has that role, CREATED_BY is left out and the profiles are populated
                // without it.
                List loginIdList = DMUserHandler.getLoginIDsForAAARoleName("BSPSettings_Read",customerId);
                if(loginIdList.size() > 0){
                    Long loginId = (Long) loginIdList.get(0);
                    userId = DMUserHandler.getDCUserID(loginId);
                    jsonObject.put("CREATED_BY", userId);
                }
            }
            ComplianceProfileHandler complianceProfileHandler = new ComplianceProfileHandler();
            // Each populate call gets its own copy, made by reparsing jsonObject, so a change one
            // call makes to its argument cannot reach the next.
            complianceProfileHandler.populateDefaultComplianceProfile(new JSONObject(jsonObject.toString()));
            complianceProfileHandler.populateStigComplianceProfile(new JSONObject(jsonObject.toString()));
            complianceProfileHandler.populateCisComplianceProfile(new JSONObject(jsonObject.toString()));
            JSONObject agentSettings = AgentSettingsHandler.getAgentSettings(customerId);
            agentSettings.put("customer_id", customerId);
            AgentSettingsHandler.updateAgentSettings(agentSettings);
            // Written last, so the customer is flagged as compliance-enabled only when every
            // profile and settings step returned without throwing.
            BSPUtil.addOrUpadteBSPParamsToCustRel("enable_compliance_bsp", "TRUE", customerId);
        } catch(Exception ex){
            logger.log(Level.SEVERE, " *** Exception while updating add on Status to the Customer ***  - Customer ID : " + customerId, ex);
        }
    }
}
