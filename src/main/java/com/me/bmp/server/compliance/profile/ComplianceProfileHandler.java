/*
 * Creates a customer's predefined compliance profiles. Each public method passes its profile type,
 * name and description to populate. populate does nothing when the customer already has a profile
 * of that type; otherwise it adds the profile and its collection through BSPProfileHandler.
 */
package com.me.bmp.server.compliance.profile;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.me.bmp.server.profiles.BSPProfileHandler;
import com.me.devicemanagement.framework.server.util.DBUtil;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONObject;

/**
 * The predefined compliance profiles of a customer (default 64500, STIG 64501, CIS 64502), each
 * created once with its collection.
 */
public class ComplianceProfileHandler {

    private static final Logger logger = Logger.getLogger("BSPEnableAsyncTask");

    public void populateDefaultComplianceProfile(JSONObject json) throws Exception {
        populate(json, 64500, "Default Compliance", "Browser settings every computer is expected to keep");
    }

    public void populateStigComplianceProfile(JSONObject json) throws Exception {
        populate(json, 64501, "STIG Compliance", "Browser settings of the DISA Security Technical Implementation Guides");
    }

    public void populateCisComplianceProfile(JSONObject json) throws Exception {
        populate(json, 64502, "CIS Compliance", "Browser settings of the CIS Benchmarks");
    }

    private void populate(JSONObject json, int profileType, String name, String description) throws Exception {
        // json must carry CUSTOMER_ID; populate also writes the profile fields into the same
        // object, so a json reused across calls holds the last profile's values.
        Long customerId = json.getLong("CUSTOMER_ID");
        SelectQuery sq = new SelectQueryImpl(Table.getTable("Profile"));
        sq.addJoin(new Join("Profile", "ProfileToCustomerRel", new String[]{"PROFILE_ID"}, new String[]{"PROFILE_ID"}, Join.INNER_JOIN));
        sq.setCriteria(new Criteria(Column.getColumn("Profile", "PROFILE_TYPE"), profileType, QueryConstants.EQUAL)
                .and(new Criteria(Column.getColumn("ProfileToCustomerRel", "CUSTOMER_ID"), customerId, QueryConstants.EQUAL)));
        // Counting this type's profiles joined to the customer keeps each type to at most one per
        // customer; a second call returns here.
        sq.addSelectColumn(Column.getColumn("Profile", "PROFILE_ID").count());
        if (DBUtil.getRecordCount(sq) > 0) {
            return;
        }
        json.put("PROFILE_TYPE", profileType);
        json.put("PROFILE_NAME", name);
        json.put("PROFILE_DESCRIPTION", description);
        // PROFILE_ID is put into json before the collection call, which receives the same object.
        json.put("PROFILE_ID", BSPProfileHandler.addOrUpdateProfile(json));
        BSPProfileHandler.addOrUpdateProfileCollectionDO(json);
        logger.log(Level.INFO, "Compliance profile {0} added for customer {1}", new Object[]{profileType, customerId});
    }
}
