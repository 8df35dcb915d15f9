/*
 * Recomputes per-group apply counts for the given collections. For each RecentProfileForGroup row
 * of those collections, it reads the group's members from CustomGroupMemberRel and tallies their
 * CollnToResources rows for that collection. It then writes the totals into the group's
 * GroupCollnStatusSummary row, creating the row when absent. Each group is saved with its own
 * DataAccess.update.
 */
package com.me.bmp.server.status;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.me.bmp.agent.handlers.command.CollectionCommandResponseHandler;
import com.me.devicemanagement.framework.server.exception.SyMException;
import com.me.devicemanagement.framework.server.util.DBUtil;

import java.util.Iterator;
import java.util.List;

/**
 * For each group holding a collection (RecentProfileForGroup), the count of its members' statuses
 * for it (CollnToResources: 6 applied, 7 failed, any other yet to apply) and the last time a
 * member applied it, in GroupCollnStatusSummary.
 */
public class GroupCollectionStatusSummary {

    /**
     * Created lazily by the synchronized getInstance, so at most one instance exists.
     */
    private static GroupCollectionStatusSummary summary = null;

    public static synchronized GroupCollectionStatusSummary getInstance() {
        if (summary == null) {
            summary = new GroupCollectionStatusSummary();
        }
        return summary;
    }

    public void computeAndUpdateGroupCollectionStatusSummary(List collectionIds) throws SyMException, DataAccessException {
        // Null or empty input returns at once, which also keeps an empty array out of the IN
        // criteria.
        if (collectionIds == null || collectionIds.isEmpty()) {
            return;
        }
        Iterator groups = DataAccess.get("RecentProfileForGroup", new Criteria(Column.getColumn("RecentProfileForGroup", "COLLECTION_ID"), collectionIds.toArray(), QueryConstants.IN)).getRows("RecentProfileForGroup");
        while (groups.hasNext()) {
            Row group = (Row) groups.next();
            Object groupId = group.get("GROUP_ID");
            Object collectionId = group.get("COLLECTION_ID");
            List members = DBUtil.getColumnValuesAsList(DBUtil.getRowsFromDB("CustomGroupMemberRel", "GROUP_RESOURCE_ID", groupId), "MEMBER_RESOURCE_ID");
            int total = 0, applied = 0, failed = 0;
            Long lastApplied = null;
            // A group with no members skips the status query and is written with every count zero
            // and LAST_APPLIED_TIME null.
            if (!members.isEmpty()) {
                Iterator statuses = DataAccess.get("CollnToResources", new Criteria(Column.getColumn("CollnToResources", "COLLECTION_ID"), collectionId, QueryConstants.EQUAL)
                        .and(new Criteria(Column.getColumn("CollnToResources", "RESOURCE_ID"), members.toArray(), QueryConstants.IN))).getRows("CollnToResources");
                while (statuses.hasNext()) {
                    Row status = (Row) statuses.next();
                    // TOTAL_COUNT counts status rows, not members, so a member with no
                    // CollnToResources row for the collection is counted nowhere.
                    total++;
                    // A null STATUS is counted in the total but as neither applied nor failed, so
                    // it ends up in yet to apply.
                    Integer code = (Integer) status.get("STATUS");
                    applied += code != null && code == CollectionCommandResponseHandler.APPLIED ? 1 : 0;
                    failed += code != null && code == StatusConstants.FAILED ? 1 : 0;
                    Long time = (Long) status.get("AGENT_APPLIED_TIME");
                    // Keeps the largest AGENT_APPLIED_TIME among all status rows, whatever their
                    // status; rows without a time are ignored.
                    if (time != null && (lastApplied == null || time > lastApplied)) {
                        lastApplied = time;
                    }
                }
            }
            Criteria key = new Criteria(Column.getColumn("GroupCollnStatusSummary", "GROUP_ID"), groupId, QueryConstants.EQUAL)
                    .and(new Criteria(Column.getColumn("GroupCollnStatusSummary", "COLLECTION_ID"), collectionId, QueryConstants.EQUAL));
            DataObject dO = DataAccess.get("GroupCollnStatusSummary", key);
            Row row = dO.getRow("GroupCollnStatusSummary");
            if (row == null) {
                row = new Row("GroupCollnStatusSummary");
                row.set("GROUP_ID", groupId);
                row.set("COLLECTION_ID", collectionId);
                dO.addRow(row);
            }
            row.set("TOTAL_COUNT", total);
            row.set("APPLIED_COUNT", applied);
            row.set("FAILED_COUNT", failed);
            // Derived rather than counted: with total 5, applied 2 and failed 1, this stores 2.
            row.set("YET_TO_APPLY_COUNT", total - applied - failed);
            row.set("LAST_APPLIED_TIME", lastApplied);
            DataAccess.update(dO);
        }
    }
}
