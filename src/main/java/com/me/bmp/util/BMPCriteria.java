package com.me.bmp.util;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;

/**
 * Criteria over ManagedComputer joined to ManagedResourceBsp.
 */
public class BMPCriteria {

    /**
     * TestDb.addDevices writes 61 as a literal, so changing this value means changing that fixture
     * too.
     */
    private static final int MANAGED = 61;
    private static final int YET_TO_INSTALL = 21;
    /** Rules left out of the compliance figures: none is known, so only an id no rule has. */
    private static final Long[] EXCLUDED_RULE_IDS = {-1L};

    /** Computers managed both by the host and by the browser agent. */
    public static Criteria getManagedCriteria() {
        // Both tables must report MANAGED: a computer managed by the host but not by the browser
        // agent does not match.
        return new Criteria(Column.getColumn("ManagedComputer", "MANAGED_STATUS"), MANAGED, QueryConstants.EQUAL)
                .and(new Criteria(Column.getColumn("ManagedResourceBsp", "MANAGED_STATUS"), MANAGED, QueryConstants.EQUAL));
    }

    /** Computers whose browser agent is yet to be installed. */
    public static Criteria getYetToEnableCriteria() {
        // The test fixture installs devices with 22, so those devices never match this criteria.
        return new Criteria(Column.getColumn("ManagedResourceBsp", "INSTALLATION_STATUS"), YET_TO_INSTALL, QueryConstants.EQUAL);
    }

    /** Table.column equal to the value. */
    public static Criteria equal(String table, String column, Object value) {
        return new Criteria(Column.getColumn(table, column), value, QueryConstants.EQUAL);
    }

    /**
     * Drops rows whose RULE_ID is in EXCLUDED_RULE_IDS. The alias must be the one the caller's
     * query gives the table holding RULE_ID.
     */
    public static Criteria getExcludeRuleIdCriteria(String tableAlias) {
        return new Criteria(Column.getColumn(tableAlias, "RULE_ID"), EXCLUDED_RULE_IDS, QueryConstants.NOT_IN);
    }
}
