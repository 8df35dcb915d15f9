/* Stands in for the host's upload store: the path of an uploaded file, from the FileDetails table. */
package com.me.ems.framework.common.api.utils;

import com.adventnet.db.api.RelationalAPI;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

public class FileAccess {
    public String getFilePath(long fileId, Long customerId, String moduleName) throws SQLException {
        try (Connection connection = RelationalAPI.getInstance().getConnection();
                PreparedStatement statement = connection.prepareStatement(
                        "SELECT FILE_PATH FROM FileDetails WHERE FILE_ID = ? AND CUSTOMER_ID = ? AND MODULE_NAME = ?")) {
            statement.setLong(1, fileId);
            statement.setObject(2, customerId);
            statement.setString(3, moduleName);
            try (ResultSet rs = statement.executeQuery()) {
                return rs.next() ? rs.getString(1) : null;
            }
        }
    }
}
