/*
 * Builds the dial data for the potentially-harmful-extensions chart and rejects any other chart
 * name. The single point pairs a translated label with a count from an inventory query. That query
 * counts extension rows whose install type is neither "admin" nor "Whitelist".
 */
package com.me.bmp.server.dashboard;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.i18n.I18N;
import com.me.bmp.server.constants.BMPDashBoardConstants;
import com.me.bmp.server.inv.util.InvQueryUtil;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Dial data for the dashboard: [{data:[[label, count]]}].
 */
public class BMPGraphDataProducerImpl {

    public JSONArray getGraphDataForDialMap(String chartName, Map<String, Object> parameterMap) throws Exception {
        // Compared case-insensitively; any other name throws IllegalArgumentException.
        if (!BMPDashBoardConstants.POTENTIALLY_HARMFUL_EXTENSIONS.equalsIgnoreCase(chartName)) {
            throw new IllegalArgumentException("No dial data for chart " + chartName);
        }
        // The i18n key is built from the chart name as the caller spelled it, not from the
        // constant.
        JSONArray point = new JSONArray().put(I18N.getMsg("bmp.dashboard." + chartName)).put(getHarmfulExtensionCount());
        // The result has the form [{"data":[["<label>", 3]]}] for a count of 3.
        return new JSONArray().put(new JSONObject().put("data", new JSONArray().put(point)));
    }

    /** Extensions on the customer's managed computers not installed by the admin or a whitelist (the "dangerous" ones). */
    private Integer getHarmfulExtensionCount() throws Exception {
        SelectQuery query = InvQueryUtil.scoped("ResourceToExtensions", "MANAGED_RESOURCE_ID", true);
        // The join restricts the count to extension rows that have install details.
        InvQueryUtil.join(query, "ResourceToExtensions", "RES_TO_EXTN_ID", "InstalledExtensionDetailsInResource", "RES_TO_EXTN_ID");
        InvQueryUtil.and(query, new Criteria(Column.getColumn("InstalledExtensionDetailsInResource", "EXTN_INSTALL_TYPE"), new String[]{"admin", "Whitelist"}, QueryConstants.NOT_IN));
        // Counts RES_TO_EXTN_ID over the scoped, joined and filtered rows through InvQueryUtil.
        return InvQueryUtil.count(query, Column.getColumn("ResourceToExtensions", "RES_TO_EXTN_ID"));
    }
}
