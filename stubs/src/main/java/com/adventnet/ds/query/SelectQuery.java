/* Stand-in for the host's persistence layer: a SELECT built from tables, joins and criteria. */
package com.adventnet.ds.query;

import java.util.List;

public interface SelectQuery {
    Table getBaseTable();

    void addJoin(Join join);

    List<Join> getJoins();

    void addSelectColumn(Column column);

    void removeSelectColumn(Column column);

    List<Column> getSelectColumns();

    void setCriteria(Criteria criteria);

    Criteria getCriteria();

    void addSortColumn(SortColumn sortColumn);

    List<SortColumn> getSortColumns();

    void setGroupByClause(GroupByClause groupByClause);

    GroupByClause getGroupByClause();

    void addGroupByColumn(Column column);

    void setRange(Range range);

    Range getRange();
}
