/*
 * Stand-in for the host's persistence layer: a condition on columns, combined with and/or.
 * The case flag is "case sensitive" (default true): false compares strings ignoring case.
 * toString() gives SQL text with literals.
 */
package com.adventnet.ds.query;

public class Criteria {
    final Column column;
    final Object value;
    final int comparator;
    final boolean caseSensitive;
    final Criteria left;
    final Criteria right;
    final String operator;

    public Criteria(Column column, Object value, int comparator) {
        this(column, value, comparator, true);
    }

    public Criteria(Column column, Object value, int comparator, boolean caseSensitive) {
        this.column = column;
        this.value = value;
        this.comparator = comparator;
        this.caseSensitive = caseSensitive;
        this.left = null;
        this.right = null;
        this.operator = null;
    }

    private Criteria(Criteria left, String operator, Criteria right) {
        this.column = null;
        this.value = null;
        this.comparator = -1;
        this.caseSensitive = true;
        this.left = left;
        this.right = right;
        this.operator = operator;
    }

    public Criteria and(Criteria other) {
        return other == null ? this : new Criteria(this, "AND", other);
    }

    public Criteria or(Criteria other) {
        return other == null ? this : new Criteria(this, "OR", other);
    }

    /** The column of this condition, or of the first condition of a combination. */
    public Column getColumn() {
        return column != null ? column : left.getColumn();
    }

    /** Whether a row matches, its column values read through the given lookup. */
    public boolean matches(java.util.function.Function<Column, Object> lookup) {
        if (operator != null) {
            return "AND".equals(operator) ? left.matches(lookup) && right.matches(lookup)
                    : left.matches(lookup) || right.matches(lookup);
        }
        Object v = value instanceof Column ? lookup.apply((Column) value) : value;
        return Sql.matches(lookup.apply(column), v, comparator, caseSensitive);
    }

    @Override
    public String toString() {
        return Sql.criteria(this, null);
    }
}
