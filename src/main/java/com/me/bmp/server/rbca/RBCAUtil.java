package com.me.bmp.server.rbca;

import com.adventnet.client.util.web.WebClientUtil;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.SelectQuery;
import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;

/**
 * Scopes queries to the computers and groups the signed-in user may see: a user holding
 * All_Managed_Computer sees all (its criteria are always true), any other user only what
 * UserResourceMapping and UserCustomGroupMapping give its login.
 */
public class RBCAUtil {

    private static final RBCAUtil INSTANCE = new RBCAUtil();

    public static RBCAUtil getInstance() {
        return INSTANCE;
    }

    /**
     * Any user without the All_Managed_Computer role is restricted.
     */
    private boolean isRestricted() {
        return !WebClientUtil.getAuthImpl().userExists("All_Managed_Computer");
    }

    private Long getLoginId() {
        return ApiFactoryProvider.getAuthUtilAccessAPI().getLoginID();
    }

    /**
     * For a restricted user, joins the query's Resource table to the user's mapped computers.
     */
    public SelectQuery getRBCAQuery(SelectQuery query) {
        if (isRestricted()) {
            // The join starts from Resource.RESOURCE_ID, so the query must already include the
            // Resource table.
            query.addJoin(new Join("Resource", "UserResourceMapping", new String[]{"RESOURCE_ID"}, new String[]{"RESOURCE_ID"}, Join.INNER_JOIN));
            Criteria user = new Criteria(Column.getColumn("UserResourceMapping", "LOGIN_ID"), getLoginId(), QueryConstants.EQUAL);
            // ANDed onto any existing criteria rather than replacing them.
            query.setCriteria(query.getCriteria() == null ? user : query.getCriteria().and(user));
        }
        return query;
    }

    /**
     * Raw SQL fragment, empty when unrestricted. Use it together with getResourceCriteria, whose
     * condition names UserResourceMapping only when this join is present.
     */
    public String getResourceJoin(String tableName, String columnName) {
        return isRestricted() ? " INNER JOIN UserResourceMapping ON UserResourceMapping.RESOURCE_ID=" + tableName + "." + columnName + " " : "";
    }

    public String getResourceCriteria() {
        // "(1=1)" lets callers AND the result into a WHERE clause unchanged.
        return isRestricted() ? "UserResourceMapping.LOGIN_ID=" + getLoginId() : "(1=1)";
    }

    public String getGroupJoin(String tableName, String columnName) {
        return isRestricted() ? " INNER JOIN UserCustomGroupMapping ON UserCustomGroupMapping.GROUP_RESOURCE_ID=" + tableName + "." + columnName + " " : "";
    }

    public String getGroupCriteria() {
        return isRestricted() ? "UserCustomGroupMapping.LOGIN_ID=" + getLoginId() : "(1=1)";
    }
}
