/*
 * Builds the summary of one custom group for the REST layer: the group's id, name and type,
 * followed by four counts, each run as its own query. The group lookup is limited to the current
 * customer. Member counts start from InvQueryUtil.scoped, so they include only computers the
 * signed-in user may see. Profile counts read RecentProfileForGroup and leave out profiles moved
 * to trash.
 */
package com.me.bmp.server.group;

import com.me.bmp.util.BMPCriteria;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.me.bmp.server.api.common.APIException;
import com.me.bmp.server.constants.BMPProfileConstant;
import com.me.bmp.server.inv.util.InvQueryUtil;
import com.me.devicemanagement.framework.server.customer.CustomerInfoUtil;

import javax.ws.rs.core.Response;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Summary of a custom group of the customer: its computers the user may see (and how many are
 * managed), and the profiles and extension profiles recently deployed to it.
 */
public class GroupFacade {

    public JSONObject getGroupSummary(JSONObject request) throws Exception {
        Object groupId = request.get("group_id");
        SelectQuery sq = new SelectQueryImpl(Table.getTable("Resource"));
        InvQueryUtil.join(sq, "Resource", "RESOURCE_ID", "CustomGroup", "RESOURCE_ID");
        // Matching on CUSTOMER_ID as well as the id is what turns a group of another customer into
        // the 404 below.
        sq.setCriteria(BMPCriteria.equal("Resource", "RESOURCE_ID", groupId)
                .and(BMPCriteria.equal("Resource", "CUSTOMER_ID", CustomerInfoUtil.getInstance().getCustomerId())));
        // A null aggregate means no GROUP BY, and the aliases become the keys of the returned
        // object, so the summary starts out holding group_id, group_name and group_type.
        JSONArray groups = InvQueryUtil.rows(sq, null, Column.getColumn("Resource", "RESOURCE_ID", "group_id"),
                Column.getColumn("Resource", "NAME", "group_name"), Column.getColumn("CustomGroup", "GROUP_TYPE", "group_type"));
        if (groups.isEmpty()) {
            throw new APIException(Response.Status.NOT_FOUND, null, "Group not found");
        }
        JSONObject summary = groups.getJSONObject(0);
        // Both counts use the same group, but the managed one adds the ManagedComputer joins and
        // managed criteria, so it is never larger than computer_count.
        summary.put("computer_count", countMembers(groupId, false));
        summary.put("managed_computer_count", countMembers(groupId, true));
        // The exclude list is used with NOT_IN and the extension types with IN, so profile_count
        // leaves out the listed types while extension_count counts only those types.
        summary.put("profile_count", countProfiles(groupId, BMPProfileConstant.BSP_DEFAULT_PROFILE_EXCLUDE, QueryConstants.NOT_IN));
        summary.put("extension_count", countProfiles(groupId, BMPProfileConstant.BSP_EXTENSION_TYPES, QueryConstants.IN));
        return summary;
    }

    private int countMembers(Object groupId, boolean managed) throws Exception {
        SelectQuery sq = InvQueryUtil.scoped("CustomGroupMemberRel", "MEMBER_RESOURCE_ID", managed);
        InvQueryUtil.and(sq, BMPCriteria.equal("CustomGroupMemberRel", "GROUP_RESOURCE_ID", groupId));
        return InvQueryUtil.count(sq, Column.getColumn("CustomGroupMemberRel", "MEMBER_RESOURCE_ID"));
    }

    private int countProfiles(Object groupId, Integer[] types, int comparator) throws Exception {
        SelectQuery sq = new SelectQueryImpl(Table.getTable("RecentProfileForGroup"));
        InvQueryUtil.join(sq, "RecentProfileForGroup", "PROFILE_ID", "Profile", "PROFILE_ID");
        sq.setCriteria(BMPCriteria.equal("RecentProfileForGroup", "GROUP_ID", groupId)
                .and(new Criteria(Column.getColumn("Profile", "PROFILE_TYPE"), types, comparator))
                .and(BMPCriteria.equal("Profile", "IS_MOVED_TO_TRASH", false)));
        return InvQueryUtil.count(sq, Column.getColumn("Profile", "PROFILE_ID"));
    }
}
