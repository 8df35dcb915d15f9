/* Stands in for the host: the managed-computer count, from the ManagedComputer table (61 = managed). */
package com.adventnet.sym.server.admin;

import com.adventnet.db.api.RelationalAPI;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

public class SoMUtil {
    private static final SoMUtil INSTANCE = new SoMUtil();

    public static SoMUtil getInstance() {
        return INSTANCE;
    }

    /** Counts the managed computers of the given customer, or of all customers when it is null. */
    public int getManagedComputersCount(Long customerId) throws SQLException {
        String sql = "SELECT COUNT(*) FROM ManagedComputer mc WHERE mc.MANAGED_STATUS = 61"
                + (customerId == null ? "" : " AND mc.RESOURCE_ID IN (SELECT RESOURCE_ID FROM Resource WHERE CUSTOMER_ID = ?)");
        try (Connection connection = RelationalAPI.getInstance().getConnection();
                PreparedStatement statement = connection.prepareStatement(sql)) {
            if (customerId != null) {
                statement.setLong(1, customerId);
            }
            try (ResultSet rs = statement.executeQuery()) {
                rs.next();
                return rs.getInt(1);
            }
        }
    }
}
