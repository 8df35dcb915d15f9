/* Stands in for the host's web-client framework: a table's search columns and typed values. */
package com.adventnet.client.components.table;

public class TableViewState {
    private final String[] searchColumns;
    private final String[] searchValues;

    public TableViewState(String[] searchColumns, String[] searchValues) {
        this.searchColumns = searchColumns;
        this.searchValues = searchValues;
    }

    public String[] getSearchColumns() {
        return searchColumns;
    }

    public String[] getSearchValues() {
        return searchValues;
    }
}
