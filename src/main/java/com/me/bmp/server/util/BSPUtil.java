/*
 * Gives access to persistence and keeps per-customer parameters as name/value rows in
 * BSPParamsToCustRel, keyed by PARAM_NAME and CUSTOMER_ID; reads and writes find rows through the
 * same criteria.
 */
package com.me.bmp.server.util;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Persistence;
import com.adventnet.persistence.Row;
import com.me.devicemanagement.framework.server.util.SyMUtil;

public class BSPUtil {

    public static Persistence getPersistence() {
        return SyMUtil.getPersistence();
    }

    /**
     * The customer's value of the parameter, or null when it was never stored.
     */
    public static String getBSPParamsToCustRelFromDB(String paramName, Long customerId) throws DataAccessException {
        DataObject dataObject = DataAccess.get("BSPParamsToCustRel", paramCriteria(paramName, customerId));
        if (dataObject == null || dataObject.isEmpty()) {
            return null;
        }
        // When several rows match, the value of the first one is returned.
        return (String) dataObject.getFirstRow("BSPParamsToCustRel").get("PARAM_VALUE");
    }

    /**
     * Adds a row when none matches the name and customer, and otherwise overwrites PARAM_VALUE of
     * the first match only; DataAccess.update saves either case.
     */
    public static void addOrUpadteBSPParamsToCustRel(String paramName, String paramValue, Long customerId) throws DataAccessException {
        DataObject dataObject = DataAccess.get("BSPParamsToCustRel", paramCriteria(paramName, customerId));
        if (dataObject.isEmpty()) {
            Row row = new Row("BSPParamsToCustRel");
            row.set("CUSTOMER_ID", customerId);
            row.set("PARAM_NAME", paramName);
            row.set("PARAM_VALUE", paramValue);
            dataObject.addRow(row);
        } else {
            Row row = dataObject.getFirstRow("BSPParamsToCustRel");
            row.set("PARAM_VALUE", paramValue);
            dataObject.updateRow(row);
        }
        DataAccess.update(dataObject);
    }

    /**
     * The read and the upsert both use this criteria, so a read finds the row a write touched.
     */
    private static Criteria paramCriteria(String paramName, Long customerId) {
        return new Criteria(Column.getColumn("BSPParamsToCustRel", "PARAM_NAME"), paramName, QueryConstants.EQUAL)
                .and(new Criteria(Column.getColumn("BSPParamsToCustRel", "CUSTOMER_ID"), customerId, QueryConstants.EQUAL));
    }
}
