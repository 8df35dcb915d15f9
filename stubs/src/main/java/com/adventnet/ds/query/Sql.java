/*
 * Stand-in for the host's persistence layer: turns the query objects into H2 SQL and matches
 * criteria in memory. With a parameter list, values become JDBC parameters; without one
 * (toString), they are written as SQL literals.
 */
package com.adventnet.ds.query;

import java.lang.reflect.Array;
import java.math.BigDecimal;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import com.adventnet.persistence.internal.UniqueValueHolder;

public final class Sql {
    private static final Map<Integer, String> OPS = Map.of(QueryConstants.EQUAL, " = ", QueryConstants.NOT_EQUAL, " <> ",
            QueryConstants.GREATER_EQUAL, " >= ", QueryConstants.GREATER_THAN, " > ", QueryConstants.LESS_THAN, " < ");

    private Sql() {
    }

    public static String select(SelectQuery q, List<Object> params) {
        StringBuilder sb = new StringBuilder("SELECT ");
        List<Column> cols = q.getSelectColumns();
        boolean distinct = false;
        for (Column c : cols) {
            distinct |= "DISTINCT".equals(c.function);
        }
        if (distinct) {
            sb.append("DISTINCT ");
        }
        for (int i = 0; i < cols.size(); i++) {
            Column c = cols.get(i);
            sb.append(i > 0 ? ", " : "").append(column("DISTINCT".equals(c.function) ? (Column) c.args[0] : c, params));
            if (c.getColumnAlias() != null) {
                sb.append(" AS ").append(alias(c.getColumnAlias()));
            }
        }
        if (cols.isEmpty()) {
            sb.append('*');
        }
        sb.append(" FROM ").append(table(q.getBaseTable(), params));
        for (Join j : q.getJoins()) {
            sb.append(j.joinType == Join.LEFT_JOIN ? " LEFT JOIN " : " INNER JOIN ").append(table(j.referenceTable, params)).append(" ON ");
            if (j.criteria != null) {
                sb.append(criteria(j.criteria, params));
            } else {
                for (int i = 0; i < j.baseColumns.length; i++) {
                    sb.append(i > 0 ? " AND " : "").append(j.baseAlias).append('.').append(j.baseColumns[i]).append(" = ")
                            .append(j.referenceTable.getTableAlias()).append('.').append(j.referenceColumns[i]);
                }
            }
        }
        if (q.getCriteria() != null) {
            sb.append(" WHERE ").append(criteria(q.getCriteria(), params));
        }
        if (q.getGroupByClause() != null && !q.getGroupByClause().getGroupByColumns().isEmpty()) {
            sb.append(" GROUP BY ");
            List<Column> group = q.getGroupByClause().getGroupByColumns();
            for (int i = 0; i < group.size(); i++) {
                Column c = group.get(i);
                sb.append(i > 0 ? ", " : "").append(column("DISTINCT".equals(c.function) ? (Column) c.args[0] : c, params));
            }
        }
        for (int i = 0; i < q.getSortColumns().size(); i++) {
            SortColumn s = q.getSortColumns().get(i);
            sb.append(i > 0 ? ", " : " ORDER BY ").append(column(s.getColumn(), params)).append(s.isAscending() ? " ASC" : " DESC");
        }
        Range r = q.getRange();
        if (r != null && r.getNumOfObjects() > 0) {
            sb.append(" LIMIT ").append(r.getNumOfObjects()).append(" OFFSET ").append(Math.max(r.getStartIndex() - 1, 0));
        }
        return sb.toString();
    }

    static String table(Table t, List<Object> params) {
        if (t instanceof DerivedTable) {
            return "(" + select(((DerivedTable) t).getSubQuery(), params) + ") " + t.getTableAlias();
        }
        return t.getTableName().equalsIgnoreCase(t.getTableAlias()) ? t.getTableName() : t.getTableName() + " " + t.getTableAlias();
    }

    static String alias(String alias) {
        return '"' + alias.toUpperCase(Locale.ROOT).replace("\"", "\"\"") + '"';
    }

    static String column(Column c, List<Object> params) {
        if (c instanceof CaseExpression) {
            StringBuilder sb = new StringBuilder("CASE");
            for (Object[] when : ((CaseExpression) c).whens) {
                sb.append(" WHEN ").append(criteria((Criteria) when[0], params)).append(" THEN ")
                        .append(when[1] instanceof Number ? literal(when[1]) : value(when[1], params));
            }
            return sb.append(" END").toString();
        }
        if (c instanceof DerivedColumn) {
            return "(" + select(((DerivedColumn) c).getSubQuery(), params) + ")";
        }
        if (c.function == null) {
            String t = c.getTableAlias() == null ? "" : c.getTableAlias() + ".";
            return t + c.getColumnName();
        }
        switch (c.function) {
            case "DISTINCT":
                return "DISTINCT " + column((Column) c.args[0], params);
            case "COUNT":
                return "COUNT(" + column((Column) c.args[0], params) + ")";
            case "ARRAY_STRING_ARRAY_ARG":
                // the host's aggregate of the first argument's values into one text
                return "LISTAGG(" + column((Column) c.args[0], params) + ", ',')";
            default:
                StringBuilder sb = new StringBuilder(c.function).append('(');
                for (int i = 0; c.args != null && i < c.args.length; i++) {
                    sb.append(i > 0 ? ", " : "").append(value(c.args[i], params));
                }
                return sb.append(')').toString();
        }
    }

    public static String criteria(Criteria c, List<Object> params) {
        if (c.operator != null) {
            return "(" + criteria(c.left, params) + " " + c.operator + " " + criteria(c.right, params) + ")";
        }
        String col = column(c.column, params);
        Object v = unwrap(c.value);
        int cmp = c.comparator;
        if (v == null && (cmp == QueryConstants.EQUAL || cmp == QueryConstants.NOT_EQUAL)) {
            return "(" + col + (cmp == QueryConstants.EQUAL ? " IS NULL)" : " IS NOT NULL)");
        }
        if (!c.caseSensitive && hasText(v)) {
            col = "UPPER(" + col + ")";
            v = upper(v);
        }
        switch (cmp) {
            case QueryConstants.CONTAINS:
                return "(" + col + " LIKE " + value("%" + escapeLike(v) + "%", params) + ")";
            case QueryConstants.IN:
            case QueryConstants.NOT_IN:
                String not = cmp == QueryConstants.NOT_IN ? " NOT" : "";
                if (v instanceof Column) {
                    return "(" + col + not + " IN " + column((Column) v, params) + ")";
                }
                List<Object> list = list(v);
                if (list.isEmpty()) {
                    return cmp == QueryConstants.IN ? "(1 = 0)" : "(1 = 1)";
                }
                StringBuilder sb = new StringBuilder("(").append(col).append(not).append(" IN (");
                for (int i = 0; i < list.size(); i++) {
                    sb.append(i > 0 ? ", " : "").append(value(list.get(i), params));
                }
                return sb.append("))").toString();
            case QueryConstants.BETWEEN:
                List<Object> range = list(v);
                return "(" + col + " BETWEEN " + value(range.get(0), params) + " AND " + value(range.get(1), params) + ")";
            default:
                String op = OPS.get(cmp);
                if (op == null) {
                    throw new IllegalArgumentException("Unknown comparator " + cmp);
                }
                return "(" + col + op + value(v, params) + ")";
        }
    }

    static String value(Object v, List<Object> params) {
        v = unwrap(v);
        if (v instanceof UniqueValueHolder) {
            // a key not generated yet: no stored row holds it, and NULL compares true with none
            return "NULL";
        }
        if (v instanceof Column) {
            return column((Column) v, params);
        }
        if (params == null) {
            return literal(v);
        }
        params.add(v);
        return "?";
    }

    static String literal(Object v) {
        if (v == null) {
            return "NULL";
        }
        if (v instanceof Number) {
            return v.toString();
        }
        if (v instanceof Boolean) {
            return ((Boolean) v) ? "TRUE" : "FALSE";
        }
        return "'" + v.toString().replace("'", "''") + "'";
    }

    private static String escapeLike(Object v) {
        return String.valueOf(v).replace("\\", "\\\\").replace("%", "\\%").replace("_", "\\_");
    }

    public static Object unwrap(Object v) {
        if (v instanceof UniqueValueHolder && ((UniqueValueHolder) v).getValue() != null) {
            return ((UniqueValueHolder) v).getValue();
        }
        return v;
    }

    static List<Object> list(Object v) {
        List<Object> out = new ArrayList<Object>();
        if (v instanceof Collection) {
            for (Object o : (Collection<?>) v) {
                out.add(unwrap(o));
            }
        } else if (v != null && v.getClass().isArray()) {
            for (int i = 0; i < Array.getLength(v); i++) {
                out.add(unwrap(Array.get(v, i)));
            }
        } else {
            out.add(v);
        }
        return out;
    }

    private static boolean hasText(Object v) {
        for (Object o : list(v)) {
            if (o instanceof String) {
                return true;
            }
        }
        return false;
    }

    private static Object upper(Object v) {
        if (v instanceof String) {
            return ((String) v).toUpperCase(Locale.ROOT);
        }
        List<Object> out = new ArrayList<Object>();
        for (Object o : list(v)) {
            out.add(o instanceof String ? ((String) o).toUpperCase(Locale.ROOT) : o);
        }
        return out;
    }

    public static void bind(PreparedStatement ps, List<Object> params) throws SQLException {
        for (int i = 0; i < params.size(); i++) {
            Object p = params.get(i);
            ps.setObject(i + 1, p instanceof Character ? p.toString() : p);
        }
    }

    /** In-memory counterpart of criteria(): does the column value a satisfy the comparison. */
    static boolean matches(Object a, Object v, int cmp, boolean caseSensitive) {
        a = unwrap(a);
        v = unwrap(v);
        switch (cmp) {
            case QueryConstants.EQUAL:
                return v == null ? a == null : equal(a, v, caseSensitive);
            case QueryConstants.NOT_EQUAL:
                return v == null ? a != null : a != null && !equal(a, v, caseSensitive);
            case QueryConstants.IN:
            case QueryConstants.NOT_IN:
                boolean found = false;
                for (Object o : list(v)) {
                    found |= equal(a, o, caseSensitive);
                }
                return a != null && found == (cmp == QueryConstants.IN);
            case QueryConstants.BETWEEN:
                List<Object> r = list(v);
                return a != null && compare(a, r.get(0), caseSensitive) >= 0 && compare(a, r.get(1), caseSensitive) <= 0;
            case QueryConstants.GREATER_EQUAL:
                return a != null && v != null && compare(a, v, caseSensitive) >= 0;
            case QueryConstants.GREATER_THAN:
                return a != null && v != null && compare(a, v, caseSensitive) > 0;
            case QueryConstants.LESS_THAN:
                return a != null && v != null && compare(a, v, caseSensitive) < 0;
            case QueryConstants.CONTAINS:
                return a != null && v != null && (caseSensitive ? a.toString().contains(v.toString())
                        : a.toString().toUpperCase(Locale.ROOT).contains(v.toString().toUpperCase(Locale.ROOT)));
            default:
                throw new IllegalArgumentException("Unknown comparator " + cmp);
        }
    }

    private static boolean equal(Object a, Object b, boolean caseSensitive) {
        if (a == b) {
            return true;
        }
        if (a == null || b == null) {
            return false;
        }
        if (a instanceof UniqueValueHolder || b instanceof UniqueValueHolder) {
            return false;
        }
        if (a instanceof Number && b instanceof Number) {
            return compare(a, b, true) == 0;
        }
        if (a instanceof String || b instanceof String) {
            return caseSensitive ? a.toString().equals(b.toString()) : a.toString().equalsIgnoreCase(b.toString());
        }
        return a.equals(b);
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static int compare(Object a, Object b, boolean caseSensitive) {
        if (a instanceof Number && b instanceof Number) {
            return new BigDecimal(a.toString()).compareTo(new BigDecimal(b.toString()));
        }
        if (a instanceof String || b instanceof String) {
            return caseSensitive ? a.toString().compareTo(b.toString()) : a.toString().compareToIgnoreCase(b.toString());
        }
        return ((Comparable) a).compareTo(b);
    }
}
