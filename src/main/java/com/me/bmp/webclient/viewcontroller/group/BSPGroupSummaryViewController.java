/*
 * Builds the query for a group summary table. getSelectQuery narrows rows to groups of type 1
 * outside the ALL_COMPUTER_GROUP category. setCriteria adds two per-group counts of recent
 * profiles, a current-customer filter, and a filter that drops hidden category-2 groups through a
 * NOT IN subquery. The counts come from two grouped subqueries over Profile, left joined as
 * derived tables on RecentProfileForGroup.GROUP_ID, so the outer query must already contain
 * RecentProfileForGroup. The main query and both count subqueries are passed to
 * RBCAUtil.getRBCAQuery.
 */
package com.me.bmp.webclient.viewcontroller.group;

import com.adventnet.client.view.web.ViewContext;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DerivedColumn;
import com.adventnet.ds.query.DerivedTable;
import com.adventnet.ds.query.GroupByClause;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.SortColumn;
import com.adventnet.ds.query.Table;
import com.me.bmp.server.constants.BMPProfileConstant;
import com.me.bmp.server.rbca.RBCAUtil;
import com.me.bmp.webclient.viewcontroller.BSPEmberTableController;
import com.me.devicemanagement.framework.server.customer.CustomerInfoUtil;

import java.util.ArrayList;
import java.util.List;

public class BSPGroupSummaryViewController extends BSPEmberTableController {
    
    /**
     * Group category that getSelectQuery excludes from the summary.
     */
    public static final int ALL_COMPUTER_GROUP = 10;
     
     @Override
     public void setCriteria(SelectQuery sQuery, ViewContext viewCtx) {
        // Left joins keep groups with no matching profiles; such a group gets a null count rather
        // than zero, because the subquery emits no row for it.
        DerivedTable profileTable = new DerivedTable("profiletable", this.getProfileTableSubQuery());
        Join profileTableJoin = new Join(Table.getTable("RecentProfileForGroup"),profileTable, new String [] {"GROUP_ID"}, new String [] {"GROUP_ID"}, Join.LEFT_JOIN );
        sQuery.addJoin(profileTableJoin);
        
        DerivedTable extensionTable = new DerivedTable("extensiontable", this.getExtensionTableQuery());
        Join extensionTableJoin = new Join(Table.getTable("RecentProfileForGroup"),extensionTable, new String [] {"GROUP_ID"}, new String [] {"GROUP_ID"}, Join.LEFT_JOIN );
        sQuery.addJoin(extensionTableJoin);
        
        // The derived-table joins are added before the parent sets its criteria, and the customer
        // filter below is ANDed onto whatever criteria the parent leaves.
        super.setCriteria(sQuery, viewCtx);
        Criteria resourceCustomerCri = null;
        Long customerId = CustomerInfoUtil.getInstance().getCustomerId();
        resourceCustomerCri = new Criteria(Column.getColumn("Resource", "CUSTOMER_ID", "Resource.RESOURCE_ID"), customerId, QueryConstants.EQUAL);
        DerivedColumn dResCol = createDynamicCGNonVisibleCriteria();
        // Drops the resources the subquery returns; e.g. if resource 101 is a hidden category-2
        // group of this customer, the subquery yields 101 and row 101 is excluded.
        Criteria nonVisibleDynamicCGCriteria = new Criteria(Column.getColumn("Resource", "RESOURCE_ID"), dResCol, QueryConstants.NOT_IN);                
        resourceCustomerCri = resourceCustomerCri.and(nonVisibleDynamicCGCriteria);
        sQuery.setCriteria(sQuery.getCriteria() != null ? sQuery.getCriteria().and(resourceCustomerCri) : resourceCustomerCri);
        // A default order by Resource.NAME is applied only when the view has no sort of its own.
        if(sQuery.getSortColumns().size() == 0){
            sQuery.addSortColumn(new SortColumn(Column.getColumn("Resource", "NAME"),true));
        }
        // These table and column names must match the derived-table names and count aliases set in
        // the subqueries, or the references fail.
        Column profileCountColumn = Column.getColumn("profiletable", "profilecount", "ProfileTable.PROFILECOUNT");
        Column extensionCountColumn = Column.getColumn("extensiontable", "extensioncount", "ExtensionTable.EXTENSIONCOUNT");         
        sQuery.addSelectColumn(profileCountColumn);
        sQuery.addSelectColumn(extensionCountColumn);
         // Groups by every column selected so far, including both counts, so rows repeated by the
         // joins collapse into one per distinct combination.
         GroupByClause groupbyClause =  new GroupByClause(sQuery.getSelectColumns());
        sQuery.setGroupByClause(groupbyClause);
        // The return value is ignored, so this relies on the call changing sQuery in place.
        RBCAUtil.getInstance().getRBCAQuery(sQuery);
    }
    
    @Override
    public SelectQuery getSelectQuery(Object customViewId, ViewContext viewCtx) throws Exception {
        SelectQuery sQuery  = super.getSelectQuery(customViewId, viewCtx);
        Criteria categoryNotInCriteria = new Criteria(Column.getColumn("CustomGroup", "GROUP_CATEGORY"), ALL_COMPUTER_GROUP , QueryConstants.NOT_EQUAL);
        Criteria typeCriteria = new Criteria(Column.getColumn("CustomGroup", "GROUP_TYPE"), 1 , QueryConstants.EQUAL);  
        // The type and category filters are ANDed with the parent's criteria, or stand alone when
        // the parent set none.
        Criteria finalCriteria = sQuery.getCriteria() != null ? sQuery.getCriteria().and(typeCriteria.and(categoryNotInCriteria)) : typeCriteria.and(categoryNotInCriteria);
        sQuery.setCriteria(finalCriteria); 
        return sQuery;
    }
    
    private SelectQuery getProfileTableSubQuery(){
        SelectQuery sQuery =new SelectQueryImpl(Table.getTable("Profile"));
        // Because Profile is left joined, profiles with no recent group assignment fall into a
        // null GROUP_ID bucket, which never matches an outer GROUP_ID in the join.
        sQuery.addJoin(new Join("Profile", "RecentProfileForGroup", new String[]{"PROFILE_ID"}, new String[]{"PROFILE_ID"}, Join.LEFT_JOIN));
        sQuery.addJoin(new Join("RecentProfileForGroup","CustomGroup", new String[]{"GROUP_ID"}, new String[]{"RESOURCE_ID"}, Join.LEFT_JOIN));
        // The inner join keeps only profiles linked to a customer, and the criterion below narrows
        // them to the current customer.
        sQuery.addJoin(new Join("Profile","ProfileToCustomerRel", new String[]{"PROFILE_ID"}, new String[]{"PROFILE_ID"}, Join.INNER_JOIN));
        Criteria profileCustomerCriteria = new Criteria(Column.getColumn("ProfileToCustomerRel", "CUSTOMER_ID"),CustomerInfoUtil.getInstance().getCustomerId(),QueryConstants.EQUAL);
        // Counts every profile type except those in BSP_DEFAULT_PROFILE_EXCLUDE, while the
        // extension subquery counts only types in BSP_EXTENSION_TYPES.
        Criteria profileTypeCriteria = new Criteria(Column.getColumn("Profile", "PROFILE_TYPE"),BMPProfileConstant.BSP_DEFAULT_PROFILE_EXCLUDE,QueryConstants.NOT_IN);
        sQuery.setCriteria(profileCustomerCriteria.and(profileTypeCriteria));
        // Distinct count per group: if group 7 lists profiles 1, 1 and 2, profile 1 counts once
        // and group 7 gets profilecount 2.
        Column profileIdCount = Column.getColumn("RecentProfileForGroup", "PROFILE_ID").distinct().count();
        profileIdCount.setColumnAlias("profilecount");
        Column groupIdColumn = Column.getColumn("RecentProfileForGroup", "GROUP_ID", "GROUP_ID");
         sQuery.addSelectColumn(profileIdCount);
         sQuery.addSelectColumn(groupIdColumn);
         List<Column> groupByColumn = new ArrayList<Column>();
         groupByColumn.add(groupIdColumn);
         GroupByClause groupByClause = new GroupByClause(groupByColumn);
         sQuery.setGroupByClause(groupByClause);
         // As in setCriteria, this relies on the call changing the subquery in place.
         RBCAUtil.getInstance().getRBCAQuery(sQuery);
         return sQuery;
     }
     
     private SelectQuery getExtensionTableQuery(){
        SelectQuery sQuery =new SelectQueryImpl(Table.getTable("Profile"));
        sQuery.addJoin(new Join("Profile", "RecentProfileForGroup", new String[]{"PROFILE_ID"}, new String[]{"PROFILE_ID"}, Join.LEFT_JOIN));
        sQuery.addJoin(new Join("RecentProfileForGroup","CustomGroup", new String[]{"GROUP_ID"}, new String[]{"RESOURCE_ID"}, Join.LEFT_JOIN));
        sQuery.addJoin(new Join("Profile","ProfileToCustomerRel", new String[]{"PROFILE_ID"}, new String[]{"PROFILE_ID"}, Join.INNER_JOIN));
        Criteria profileCustomerCriteria = new Criteria(Column.getColumn("ProfileToCustomerRel", "CUSTOMER_ID"),CustomerInfoUtil.getInstance().getCustomerId(),QueryConstants.EQUAL);
        // Same shape as the profile subquery, differing only in this IN type filter and the
        // extensioncount alias.
        Criteria profileTypeCriteria = new Criteria(Column.getColumn("Profile", "PROFILE_TYPE"),BMPProfileConstant.BSP_EXTENSION_TYPES,QueryConstants.IN);
        sQuery.setCriteria(profileCustomerCriteria.and(profileTypeCriteria));
        Column profileIdCount = Column.getColumn("RecentProfileForGroup", "PROFILE_ID").distinct().count();
        profileIdCount.setColumnAlias("extensioncount");
        Column groupIdColumn = Column.getColumn("RecentProfileForGroup", "GROUP_ID", "GROUP_ID");
         sQuery.addSelectColumn(profileIdCount);
         sQuery.addSelectColumn(groupIdColumn);
         List<Column> groupByColumn = new ArrayList<Column>();
         groupByColumn.add(groupIdColumn);
         GroupByClause groupByClause = new GroupByClause(groupByColumn);
         sQuery.setGroupByClause(groupByClause);
         RBCAUtil.getInstance().getRBCAQuery(sQuery);
         return sQuery;
     }

     // Sub-query selecting the customer's dynamic groups that are not visible
     private DerivedColumn createDynamicCGNonVisibleCriteria() {
        SelectQuery subSQ = new SelectQueryImpl(Table.getTable("Resource"));
        subSQ.addSelectColumn(Column.getColumn("Resource", "RESOURCE_ID"));
        Join customgroupJoin =
            new Join("Resource", "CustomGroup", new String[] { "RESOURCE_ID" },
                     new String[] { "RESOURCE_ID" }, Join.INNER_JOIN);
        // Inner joins keep only resources that are custom groups with a DCGSQLQueryRel row.
        Join dcgSQLQueryRelJoin =
            new Join("CustomGroup", "DCGSQLQueryRel", new String[] { "RESOURCE_ID" },
                     new String[] { "GROUP_RESOURCE_ID" }, Join.INNER_JOIN);

        subSQ.addJoin(customgroupJoin);
        subSQ.addJoin(dcgSQLQueryRelJoin);
        // Keeps category-2 groups whose DCGSQLQueryRel row is marked not visible and whose
        // resource belongs to the current customer.
        Criteria criteria =
            new Criteria(Column.getColumn("CustomGroup", "GROUP_CATEGORY"), 2, QueryConstants.EQUAL);
        criteria =
            criteria.and(new Criteria(Column.getColumn("DCGSQLQueryRel", "IS_VISIBLE"), false,
                                      QueryConstants.EQUAL));
        criteria =
            criteria.and(new Criteria(Column.getColumn("Resource", "CUSTOMER_ID"), CustomerInfoUtil.getInstance()
                                      .getCustomerId(), QueryConstants.EQUAL));
        subSQ.setCriteria(criteria);
        // Wrapped as a DerivedColumn so it can serve as the NOT IN operand in setCriteria.
        return new DerivedColumn("RESOURCE_ID", subSQ);
    }
}
