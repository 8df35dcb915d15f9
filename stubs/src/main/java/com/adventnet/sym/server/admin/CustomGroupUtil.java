/* Stands in for the host: custom groups nested in custom groups, from CustomGroupMemberRel. */
package com.adventnet.sym.server.admin;

import com.adventnet.db.api.RelationalAPI;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayDeque;
import java.util.Collection;
import java.util.Deque;
import java.util.LinkedHashSet;
import java.util.Set;

public class CustomGroupUtil {
    /** Every group that holds the given group as a member, directly or through other groups. */
    public static Collection<Long> getAllMappedCGParentTree(Long groupId) throws SQLException {
        Set<Long> parents = new LinkedHashSet<>();
        Deque<Long> pending = new ArrayDeque<>();
        pending.add(groupId);
        try (Connection connection = RelationalAPI.getInstance().getConnection();
                PreparedStatement statement = connection.prepareStatement(
                        "SELECT GROUP_RESOURCE_ID FROM CustomGroupMemberRel WHERE MEMBER_RESOURCE_ID = ?")) {
            while (!pending.isEmpty()) {
                statement.setLong(1, pending.poll());
                try (ResultSet rs = statement.executeQuery()) {
                    while (rs.next()) {
                        Long parent = rs.getLong(1);
                        if (!parent.equals(groupId) && parents.add(parent)) {
                            pending.add(parent);
                        }
                    }
                }
            }
        }
        return parents;
    }
}
