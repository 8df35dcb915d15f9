/* Stand-in for the host's persistence layer: a join of a query, on column pairs or a Criteria. */
package com.adventnet.ds.query;

public class Join {
    public static final int LEFT_JOIN = 1;
    public static final int INNER_JOIN = 2;

    final String baseAlias;
    final Table referenceTable;
    final String[] baseColumns;
    final String[] referenceColumns;
    final Criteria criteria;
    final int joinType;

    public Join(String baseTable, String referenceTable, String[] baseColumns, String[] referenceColumns, int joinType) {
        this(Table.getTable(baseTable), Table.getTable(referenceTable), baseColumns, referenceColumns, joinType);
    }

    public Join(String baseTable, String referenceTable, String[] baseColumns, String[] referenceColumns,
            String baseAlias, String referenceAlias, int joinType) {
        this(new Table(baseTable, baseAlias), new Table(referenceTable, referenceAlias), baseColumns, referenceColumns, joinType);
    }

    public Join(Table baseTable, Table referenceTable, String[] baseColumns, String[] referenceColumns, int joinType) {
        this.baseAlias = baseTable.getTableAlias();
        this.referenceTable = referenceTable;
        this.baseColumns = baseColumns;
        this.referenceColumns = referenceColumns;
        this.criteria = null;
        this.joinType = joinType;
    }

    public Join(String baseTable, String referenceTable, Criteria criteria, int joinType) {
        this.baseAlias = baseTable;
        this.referenceTable = Table.getTable(referenceTable);
        this.baseColumns = null;
        this.referenceColumns = null;
        this.criteria = criteria;
        this.joinType = joinType;
    }

    public Table getReferencedTable() {
        return referenceTable;
    }
}
