/*
 * Loads the configuration registry into static maps keyed by config id the first time getInstance
 * succeeds. BSPConfigRegistry supplies the name, bean, payload table and transformer of each id,
 * and BSPConfigTables supplies an ordered list of table links per id. The static getters call
 * getInstance first so the maps are filled before they are read. If loading throws, the error is
 * logged, the instance stays null and the next call tries again.
 */
package com.me.bmp.server.config;

import com.adventnet.db.api.RelationalAPI;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * The configuration registry, read once from BSPConfigRegistry and BSPConfigTables: per
 * configuration id its name, form bean, payload table (tablemapper), transformer and the tables
 * read with its items.
 */
public class ConfigRetriever {

    /**
     * Public and mutable; the code here writes it only while loading.
     */
    public static Map tablemapper = new HashMap();
    static Map<Integer, String> configNames = new HashMap<>();
    static Map<Integer, String> beanNames = new HashMap<>();
    static Map<Integer, String> transformers = new HashMap<>();
    /**
     * Each array is [TABLE_NAME, COLUMN_NAME, PARENT_TABLE, PARENT_COLUMN], in SEQ order per
     * config id.
     */
    static Map<Integer, List<String[]>> configTables = new HashMap<>();
    private static ConfigRetriever configRetriever = null;

    public static synchronized ConfigRetriever getInstance() {
        if (configRetriever == null) {
            // Try-with-resources closes the statement and the connection even when a read fails.
            try (Connection conn = RelationalAPI.getInstance().getConnection(); Statement st = conn.createStatement()) {
                ResultSet rs = st.executeQuery("SELECT * FROM BSPConfigRegistry");
                while (rs.next()) {
                    // getInt gives 0 for a NULL CONFIG_ID, so such rows all land under key 0.
                    Integer configId = rs.getInt("CONFIG_ID");
                    configNames.put(configId, rs.getString("CONFIG_NAME"));
                    beanNames.put(configId, rs.getString("BEAN_NAME"));
                    tablemapper.put(configId, rs.getString("TABLE_NAME"));
                    transformers.put(configId, rs.getString("TRANSFORMER"));
                }
                // The ORDER BY keeps each id's list in SEQ order; running a new query on the same
                // statement closes the first result set.
                rs = st.executeQuery("SELECT * FROM BSPConfigTables ORDER BY CONFIG_ID, SEQ");
                while (rs.next()) {
                    configTables.computeIfAbsent(rs.getInt("CONFIG_ID"), k -> new ArrayList<>()).add(new String[]{
                        rs.getString("TABLE_NAME"), rs.getString("COLUMN_NAME"), rs.getString("PARENT_TABLE"), rs.getString("PARENT_COLUMN")});
                }
                // The instance is created only after both reads succeed, which is what makes a
                // failed load retried on the next call.
                configRetriever = new ConfigRetriever();
            } catch (Exception ex) {
                // The exception is not rethrown, so this call returns null.
                Logger.getLogger("BMPConfigurationLogger").log(Level.SEVERE, "Cannot read the configuration registry", ex);
            }
        }
        return configRetriever;
    }

    public static String getBeanName(Integer configId) {
        // Called only to make sure the maps are loaded; the result is null for an unknown id or
        // when loading failed.
        getInstance();
        return beanNames.get(configId);
    }

    public static String getConfigName(Integer configId) {
        getInstance();
        return configNames.get(configId);
    }
}
