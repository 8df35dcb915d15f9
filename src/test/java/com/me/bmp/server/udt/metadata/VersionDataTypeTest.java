/*
 * Runs a BSPVERSIONTYPE column through the host's steps. On write, values are transformed,
 * validated and then bound with the adapter's SQL type; on read, they pass through the result-set
 * adapter and are untransformed. The first test shows that the stored form sorts in version order
 * inside SQL. The second shows that range comparators are refused in criteria, while IN is
 * evaluated in memory.
 */
package com.me.bmp.server.udt.metadata;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.adventnet.db.adapter.ResultSetAdapter;
import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.QueryConstants;
import com.me.bmp.server.udt.adapter.DefaultVersionDTAdapter;
import com.me.bmp.server.udt.adapter.DefaultVersionDTResultSetAdapter;
import com.me.bmp.server.udt.adapter.DefaultVersionDTTransformer;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class VersionDataTypeTest {
    private static final String TYPE = "BSPVERSIONTYPE";

    /** What the host does with a BSPVERSIONTYPE column: validate, transform and bind on write; read and untransform. */
    @Test
    public void storedVersionsSortInVersionOrder() throws Exception {
        VersionDataType type = new VersionDataType();
        DefaultVersionDTTransformer transformer = new DefaultVersionDTTransformer();
        try (Connection c = RelationalAPI.getInstance().getConnection()) {
            PreparedStatement insert = c.prepareStatement("INSERT INTO InstalledBrowsers (BROWSER_GROUP_ID, BSP_APPLICATION_VERSION) VALUES (?, ?)");
            // As plain strings these would sort 1.10.0, 1.9.12, 1.9.3, 10.0. The expected order
            // 1.9.3, 1.9.12, 1.10.0, 10.0 compares each dot-separated part as a number.
            String[] versions = {"1.10.0", "1.9.3", "10.0", "1.9.12"};
            for (int i = 0; i < versions.length; i++) {
                Object stored = transformer.transform("InstalledBrowsers", "BSP_APPLICATION_VERSION", versions[i], TYPE);
                type.validate(stored, 250, 0);
                // The loop index gives each row a different BROWSER_GROUP_ID.
                insert.setLong(1, i);
                insert.setObject(2, stored, new DefaultVersionDTAdapter().getJavaSQLType());
                insert.executeUpdate();
            }
            List<Object> read = new ArrayList<Object>();
            // ORDER BY runs on the stored, transformed values, so the order checked below is the
            // database's own.
            ResultSet rs = c.createStatement().executeQuery("SELECT BSP_APPLICATION_VERSION FROM InstalledBrowsers ORDER BY BSP_APPLICATION_VERSION");
            while (rs.next()) {
                Object value = new DefaultVersionDTResultSetAdapter().getValue(new ResultSetAdapter(rs), 1, TYPE);
                read.add(transformer.unTransform("InstalledBrowsers", "BSP_APPLICATION_VERSION", value, TYPE));
            }
            assertEquals(List.of("1.9.3", "1.9.12", "1.10.0", "10.0"), read);
        }
    }

    @Test
    public void rangeComparatorsAreRefusedAndInMatchesInMemory() {
        VersionDataType type = new VersionDataType();
        try {
            type.validateCriteriaInput(Column.getColumn("InstalledBrowsers", "BSP_APPLICATION_VERSION"), "1.2", QueryConstants.GREATER_THAN, true);
            // An AssertionError is not an IllegalArgumentException, so it escapes the catch and
            // fails the test if GREATER_THAN is accepted.
            throw new AssertionError("GREATER_THAN accepted");
        } catch (IllegalArgumentException expected) {
            assertTrue(expected.getMessage().contains(TYPE));
        }
        // IN is true when the value equals any element of the array, here the second one.
        assertTrue(type.matches(QueryConstants.IN, "a", new String[] {"b", "a"}, true));
    }
}
