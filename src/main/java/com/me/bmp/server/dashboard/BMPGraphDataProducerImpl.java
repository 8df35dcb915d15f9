package com.me.bmp.server.dashboard;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.i18n.I18N;
import com.me.bmp.server.constants.BMPDashBoardConstants;
import com.me.bmp.server.rbca.RBCAUtil;
import com.me.bmp.util.BMPCriteria;
import com.me.devicemanagement.framework.server.customer.CustomerInfoUtil;
import com.me.devicemanagement.framework.server.util.DBUtil;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Dial data for the dashboard: [{data:[[label, count]]}].
 */
public class BMPGraphDataProducerImpl {

    public JSONArray getGraphDataForDialMap(String chartName, Map<String, Object> parameterMap) throws Exception {
        if (!BMPDashBoardConstants.POTENTIALLY_HARMFUL_EXTENSIONS.equalsIgnoreCase(chartName)) {
            throw new IllegalArgumentException("No dial data for chart " + chartName);
        }
        JSONArray point = new JSONArray().put(I18N.getMsg("bmp.dashboard." + chartName)).put(getHarmfulExtensionCount());
        return new JSONArray().put(new JSONObject().put("data", new JSONArray().put(point)));
    }

    /** Extensions on the customer's managed computers not installed by the admin or a whitelist (the "dangerous" ones). */
    private Integer getHarmfulExtensionCount() throws Exception {
        SelectQuery query = new SelectQueryImpl(Table.getTable("ResourceToExtensions"));
        query.addJoin(new Join("ResourceToExtensions", "InstalledExtensionDetailsInResource", new String[]{"RES_TO_EXTN_ID"}, new String[]{"RES_TO_EXTN_ID"}, Join.INNER_JOIN));
        query.addJoin(new Join("ResourceToExtensions", "Resource", new String[]{"MANAGED_RESOURCE_ID"}, new String[]{"RESOURCE_ID"}, Join.INNER_JOIN));
        query.addJoin(new Join("Resource", "ManagedComputer", new String[]{"RESOURCE_ID"}, new String[]{"RESOURCE_ID"}, Join.INNER_JOIN));
        query.addJoin(new Join("ManagedComputer", "ManagedResourceBsp", new String[]{"RESOURCE_ID"}, new String[]{"MANAGED_RESOURCE_ID"}, Join.INNER_JOIN));
        query.setCriteria(BMPCriteria.getManagedCriteria()
                .and(new Criteria(Column.getColumn("Resource", "CUSTOMER_ID"), CustomerInfoUtil.getInstance().getCustomerId(), QueryConstants.EQUAL))
                .and(new Criteria(Column.getColumn("InstalledExtensionDetailsInResource", "EXTN_INSTALL_TYPE"), new String[]{"admin", "Whitelist"}, QueryConstants.NOT_IN)));
        query.addSelectColumn(Column.getColumn("ResourceToExtensions", "RES_TO_EXTN_ID").count());
        RBCAUtil.getInstance().getRBCAQuery(query);
        return DBUtil.getRecordCount(query);
    }
}
