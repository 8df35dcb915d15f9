/*
 * Checks the phishing-filter compliance report by filling its SQL template through getSQLString
 * and running the result directly. Each row is rendered as name:rule:non-compliant count, so a
 * whole result compares as one list.
 */
package com.me.bmp.webclient.compliance;

import static org.junit.Assert.assertEquals;

import com.adventnet.client.view.web.ViewContext;
import com.adventnet.db.api.RelationalAPI;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.BeforeClass;
import org.junit.Test;

public class CompliancePhisingFilterReportTest {

    @BeforeClass
    public static void hostRows() throws Exception {
        try (Connection c = RelationalAPI.getInstance().getConnection(); Statement s = c.createStatement()) {
            s.execute("INSERT INTO CustomerInfo VALUES (2)");
            s.execute("INSERT INTO Resource (RESOURCE_ID, NAME, CUSTOMER_ID) VALUES (101, 'pc-a', 1), (102, 'pc-b', 1), (103, 'pc-c', 2), (104, 'pc-d', 1)");
            s.execute("INSERT INTO ManagedComputer VALUES (101, 61), (102, 61), (103, 61), (104, 60)");
            s.execute("INSERT INTO ManagedResourceBsp (MANAGED_RESOURCE_ID, MANAGED_STATUS) VALUES (101, 61), (102, 61), (103, 61), (104, 61)");
            // For each computer and rule, NCCOUNT counts the FALSE rows. For rule 5, pc-a has one
            // TRUE row, giving 0, and pc-b has one TRUE and one FALSE, giving 1. pc-c belongs to
            // customer 2, and pc-d's ManagedComputer status is 60.
            s.execute("INSERT INTO RuleStatusForResource VALUES (101, 5, 1, TRUE), (102, 5, 1, TRUE), (102, 5, 2, FALSE), (103, 5, 1, FALSE), "
                    + "(104, 5, 1, FALSE), (101, 6, 1, FALSE)");
        }
    }

    /** The report's rows as the host gets them: the template filled by the controller, then run. */
    private static List<String> rows(Map<String, String> params) throws Exception {
        String sql = new CompliancePhisingFilterReport().getSQLString(new ViewContext("BSPCompliancePhishingFilterReport", params, null, 4));
        List<String> rows = new ArrayList<String>();
        try (Connection c = RelationalAPI.getInstance().getConnection(); ResultSet rs = c.createStatement().executeQuery(sql)) {
            while (rs.next()) {
                rows.add(rs.getString("NAME") + ":" + rs.getLong("RULE_ID") + ":" + rs.getInt("NCCOUNT"));
            }
        }
        return rows;
    }

    @Test
    public void listsTheCustomersManagedComputersWithNonCompliantBrowsersForTheDefaultRule() throws Exception {
        // With no rule_id the report uses rule 5. rule_id 6 leaves only pc-a, whose single rule-6
        // row is FALSE.
        assertEquals(List.of("pc-a:5:0", "pc-b:5:1"), rows(Map.of()));
        assertEquals(List.of("pc-a:6:1"), rows(Map.of("rule_id", "6")));
    }

    @Test
    public void statusKeepsCompliantOrNonCompliantComputers() throws Exception {
        assertEquals(List.of("pc-b:5:1"), rows(Map.of("status", "noncompliant")));
        // compliant keeps only the computers whose count is 0.
        assertEquals(List.of("pc-a:5:0"), rows(Map.of("status", "compliant")));
        // The type parameter with value noncompliant filters the same way as status.
        assertEquals(List.of("pc-b:5:1"), rows(Map.of("type", "noncompliant")));
    }
}
