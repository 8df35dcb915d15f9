/*
 * Stands in for the host's web-client framework: a table view's query, built from its view
 * definition in views.properties ("<view>.table", "<view>.joins" as "A.X=B.Y" inner or
 * "+A.X=B.Y" left, "<view>.columns" as "T.C", each aliased "T.C"), and its search values as
 * case-insensitive "contains" criteria.
 */
package com.adventnet.client.components.table;

import com.adventnet.client.view.web.ViewContext;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;

import java.util.Properties;

public class CSRTableController {
    public SelectQuery getSelectQuery(Object customViewId, ViewContext viewCtx) throws Exception {
        ViewContext.Model model = viewCtx.getModel();
        SelectQuery query = new SelectQueryImpl(Table.getTable(model.get("table")));
        for (String join : model.list("joins")) {
            boolean left = join.startsWith("+");
            String[] p = join.substring(left ? 1 : 0).split("[.=]");
            query.addJoin(new Join(p[0], p[2], new String[] {p[1]}, new String[] {p[3]}, left ? Join.LEFT_JOIN : Join.INNER_JOIN));
        }
        for (String column : model.list("columns")) {
            String[] p = column.split("\\.");
            query.addSelectColumn(Column.getColumn(p[0], p[1], column));
        }
        return query;
    }

    public void setCriteria(SelectQuery query, ViewContext viewCtx) {
        Criteria search = searchCriteria(viewCtx);
        if (search != null) {
            query.setCriteria(query.getCriteria() == null ? search : query.getCriteria().and(search));
        }
    }

    public Properties getCustomRedactConfiguration(ViewContext viewCtx) {
        return new Properties();
    }

    static Criteria searchCriteria(ViewContext viewCtx) {
        TableViewState state = (TableViewState) viewCtx.getViewState();
        Criteria criteria = null;
        for (int i = 0; state != null && i < state.getSearchColumns().length; i++) {
            String value = state.getSearchValues()[i];
            if (value != null && !value.isEmpty()) {
                String[] p = state.getSearchColumns()[i].split("\\.");
                Criteria c = new Criteria(Column.getColumn(p[0], p[1]), value, QueryConstants.CONTAINS, false);
                criteria = criteria == null ? c : criteria.and(c);
            }
        }
        return criteria;
    }
}
