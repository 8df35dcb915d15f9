/* Stand-in for the host's persistence layer: a GROUP BY clause. */
package com.adventnet.ds.query;

import java.util.ArrayList;
import java.util.List;

public class GroupByClause {
    private final List<Column> columns;

    public GroupByClause(List columns) {
        this.columns = new ArrayList<Column>(columns);
    }

    public List<Column> getGroupByColumns() {
        return columns;
    }
}
