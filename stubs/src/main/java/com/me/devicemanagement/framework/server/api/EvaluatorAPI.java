/*
 * Stands in for the host's evaluator tracking: while the licence is a trial ("T"), each click is
 * counted in the EvaluatorClickCount table.
 */
package com.me.devicemanagement.framework.server.api;

import com.adventnet.db.api.RelationalAPI;
import com.me.devicemanagement.framework.server.license.LicenseProvider;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.logging.Level;
import java.util.logging.Logger;

public class EvaluatorAPI {
    public void addOrIncrementClickCountForTrialUsers(String moduleName, String pageName) {
        if (!"T".equals(LicenseProvider.getInstance().getLicenseType())) {
            return;
        }
        try (Connection connection = RelationalAPI.getInstance().getConnection()) {
            PreparedStatement update = connection.prepareStatement(
                    "UPDATE EvaluatorClickCount SET CLICK_COUNT = CLICK_COUNT + 1 WHERE MODULE_NAME = ? AND PAGE_NAME = ?");
            update.setString(1, moduleName);
            update.setString(2, pageName);
            if (update.executeUpdate() == 0) {
                PreparedStatement insert = connection.prepareStatement(
                        "INSERT INTO EvaluatorClickCount (MODULE_NAME, PAGE_NAME, CLICK_COUNT) VALUES (?, ?, 1)");
                insert.setString(1, moduleName);
                insert.setString(2, pageName);
                insert.executeUpdate();
            }
        } catch (SQLException ex) {
            Logger.getLogger("EvaluatorAPI").log(Level.SEVERE, "Cannot record the click", ex);
        }
    }
}
