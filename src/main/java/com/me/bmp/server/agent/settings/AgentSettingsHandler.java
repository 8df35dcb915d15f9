package com.me.bmp.server.agent.settings;

import com.me.bmp.server.util.BSPUtil;

import org.json.JSONObject;

/**
 * A customer's agent settings: on/off flags kept in BSPParamsToCustRel as "1" or "0".
 */
public class AgentSettingsHandler {

    private static final String[] FLAGS = {"enable_web_tracking_bsp", "enable_bho_bsp"};

    public static JSONObject getAgentSettings(Long customerId) throws Exception {
        JSONObject settings = new JSONObject();
        for (String flag : FLAGS) {
            // A flag with no stored value, or any value other than "1", reads as false.
            settings.put(flag, "1".equals(BSPUtil.getBSPParamsToCustRelFromDB(flag, customerId)));
        }
        return settings;
    }

    /**
     * Stores each flag present in the settings (true, "true", 1 or "1" is on) for settings' customer_id.
     */
    public static void updateAgentSettings(JSONObject settings) throws Exception {
        // getLong throws when customer_id is missing, before any flag is written.
        Long customerId = settings.getLong("customer_id");
        for (String flag : FLAGS) {
            if (settings.has(flag)) {
                String value = String.valueOf(settings.get(flag));
                // Anything else stores "0", e.g. "yes", 2 or 1.0 (which reads as "1.0"). An absent
                // flag is left unchanged.
                boolean on = value.equals("1") || value.equalsIgnoreCase("true");
                BSPUtil.addOrUpadteBSPParamsToCustRel(flag, on ? "1" : "0", customerId);
            }
        }
    }
}
