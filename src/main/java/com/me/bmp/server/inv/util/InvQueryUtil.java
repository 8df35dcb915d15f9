package com.me.bmp.server.inv.util;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DMDataSetWrapper;
import com.adventnet.ds.query.GroupByClause;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.Range;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.SortColumn;
import com.adventnet.ds.query.Table;
import com.me.bmp.server.api.paging.PagingUtil;
import com.me.bmp.server.api.util.BSPAPIUtil;
import com.me.bmp.server.rbca.RBCAUtil;
import com.me.bmp.util.BMPCriteria;
import com.me.devicemanagement.framework.server.customer.CustomerInfoUtil;
import com.me.devicemanagement.framework.server.util.DBUtil;

import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Inventory reads for the REST facades: rows of a table joined to the devices of the current
 * customer that the signed-in user may see, returned as JSON keyed by the column aliases.
 */
public class InvQueryUtil {

    /** The table joined to Resource on its device column, scoped to the customer and the user; managed adds the managed-computer criteria. */
    public static SelectQuery scoped(String table, String resourceColumn, boolean managed) {
        // The customer comes from the current request context. With managed, devices lacking
        // ManagedComputer or ManagedResourceBsp rows drop out through the inner joins.
        SelectQuery sq = new SelectQueryImpl(Table.getTable(table));
        sq.addJoin(new Join(table, "Resource", new String[]{resourceColumn}, new String[]{"RESOURCE_ID"}, Join.INNER_JOIN));
        Criteria cri = new Criteria(Column.getColumn("Resource", "CUSTOMER_ID"), CustomerInfoUtil.getInstance().getCustomerId(), QueryConstants.EQUAL);
        if (managed) {
            sq.addJoin(new Join("Resource", "ManagedComputer", new String[]{"RESOURCE_ID"}, new String[]{"RESOURCE_ID"}, Join.INNER_JOIN));
            sq.addJoin(new Join("ManagedComputer", "ManagedResourceBsp", new String[]{"RESOURCE_ID"}, new String[]{"MANAGED_RESOURCE_ID"}, Join.INNER_JOIN));
            cri = cri.and(BMPCriteria.getManagedCriteria());
        }
        sq.setCriteria(cri);
        // Called for its effect on sq; the return value is not used. It runs after setCriteria so
        // the role filter is added to the customer scope.
        RBCAUtil.getInstance().getRBCAQuery(sq);
        return sq;
    }

    public static void join(SelectQuery sq, String base, String column, String table, String refColumn) {
        sq.addJoin(new Join(base, table, new String[]{column}, new String[]{refColumn}, Join.INNER_JOIN));
    }

    public static void and(SelectQuery sq, Criteria cri) {
        // Ands onto any criteria already set, so the customer and role scope from scoped is kept.
        sq.setCriteria(sq.getCriteria() == null ? cri : sq.getCriteria().and(cri));
    }

    /** The number of distinct computers, under the alias computer_count. */
    public static Column computers(String table, String column) {
        Column count = Column.getColumn(table, column).distinct().count();
        count.setColumnAlias("computer_count");
        return count;
    }

    /**
     * Counts distinct values, so join duplicates do not inflate the total. The count column is
     * removed again so the same query can then be used for rows.
     */
    public static int count(SelectQuery sq, Column column) throws Exception {
        Column count = column.distinct().count();
        sq.addSelectColumn(count);
        int total = DBUtil.getRecordCount(sq);
        sq.removeSelectColumn(count);
        return total;
    }

    /** Selects the columns and the aggregate (grouped by the columns when there is one). */
    public static JSONArray rows(SelectQuery sq, Column aggregate, Column... columns) throws Exception {
        for (Column column : columns) {
            sq.addSelectColumn(column);
        }
        if (aggregate != null) {
            // Grouped only when an aggregate is given, by exactly the listed columns.
            sq.setGroupByClause(new GroupByClause(Arrays.asList(columns)));
            sq.addSelectColumn(aggregate);
        }
        DMDataSetWrapper ds = DMDataSetWrapper.executeQuery(sq);
        JSONArray rows = new JSONArray();
        while (ds.next()) {
            JSONObject row = new JSONObject();
            // Every select column, including any the caller added earlier, is read back by its
            // alias.
            for (Column column : sq.getSelectColumns()) {
                row.put(column.getColumnAlias(), ds.getValue(column.getColumnAlias()));
            }
            rows.put(row);
        }
        return rows;
    }

    /** One page of rows, distinct by id and sorted by sort then id, under key, with the paging block when there are rows. */
    public static JSONObject page(SelectQuery sq, Column id, JSONObject request, String key, SortColumn sort, Column aggregate, Column... columns) throws Exception {
        PagingUtil paging = BSPAPIUtil.getNewInstance().getPagingParams(request);
        JSONObject response = new JSONObject();
        // Counted before the sort and range are set, so the total covers all rows, not just the
        // page. Zero rows give no paging block.
        int total = count(sq, id);
        if (total != 0) {
            response.putOpt("paging", paging.getPagingJSON(total));
        }
        sq.addSortColumn(sort);
        // The id tiebreaker keeps the order stable across pages when sort values repeat.
        sq.addSortColumn(new SortColumn(id, true));
        sq.setRange(new Range(paging.getStartIndex(), paging.getLimit()));
        return response.put(key, rows(sq, aggregate, columns));
    }
}
